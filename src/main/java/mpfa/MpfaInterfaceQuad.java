package mpfa;

import java.util.ArrayList;

public class MpfaInterfaceQuad extends MpfaInterface {
	/**
	 * Quadrilateral face; all setup runs in the base constructor.
	 */
	public MpfaInterfaceQuad(ArrayList<MpfaVertex> verticesface) {
		super(verticesface);
	}
	private void calculateCenterNormalArea() {
		System.out.println("calculate normal should not be called from this class");
	}
}

package mpfa;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

public class MpfaInterface {
	public static int IBC_NONE=-1;
	public static int IBC_DIRICHLET=1;
	public static int IBC_FLUX=2;

	double area=0;  // area of interface
	Vector3d center=null;
	Vector3d normal=null;
	ArrayList<MpfaVertex> vertices=new ArrayList<MpfaVertex>();
	double[] subareas=null; // area of the parts of the interface belonging to each vertex
	ArrayList<MpfaCell> cells =new ArrayList<MpfaCell>(); // neighbouring cells at interface
	/**
	 * -1 is the same value as IBC_NONE.
	 */
	int bccode=-1;
	double bcval=0;
	public MpfaInterface() {
		
	}
	public MpfaInterface(ArrayList<MpfaVertex> vertices) {		
		this.vertices=vertices;
		calculateCenterNormalArea();
		// Registration lets the factory find this interface again through any of its vertices.
		for (MpfaVertex v: vertices) {
			v.getInterfaces().add(this);
		}
	}
	protected void calculateCenterNormalArea() { // specific routines in derived classes, depending on interface type
		System.out.println("calculate normal should not be called from this class");
	}
	/**
	 * Set comparison that ignores order. MpfaVertex has no equals override, so matching is by
	 * vertex identity.
	 */
	public boolean equalsV(ArrayList<MpfaVertex> verticesface) {
		if (vertices.size()!=verticesface.size()) return false;
		for (MpfaVertex v: verticesface) {
			if (!vertices.contains(v)) return false;
		}
		return true;
	}
	public void addCell(MpfaCell mpfaCell) {
		cells.add(mpfaCell);
	}
}

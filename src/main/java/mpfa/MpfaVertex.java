/*
 * A mesh node whose position is matched with a tolerance.
 */
package mpfa;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

public class MpfaVertex {
	Vector3d x=new Vector3d(); // vertex
	ArrayList<MpfaInterface> interfaces=new ArrayList<MpfaInterface>();
	public ArrayList<MpfaInterface> getInterfaces() { return interfaces;  }
	public MpfaVertex(Vector3d x) {
		this.x=x;
	}
	/**
	 * Compares the squared distance with TINY=0.001, so points up to about 0.0316 apart count as
	 * equal.
	 */
	public boolean equalsV(Vector3d n) {
		double dist=MpfaFactory.dist2(n,x);
		return dist<MpfaFactory.TINY;
	}
}

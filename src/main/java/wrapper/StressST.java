package wrapper;

import javax.vecmath.Vector3d;

/**
 * Stress state of a fault patch that kept failing: patch index and grid position (i, j), centre,
 * load time, principal stresses and their directions p1, p2, p3, and the values getST gives for
 * the patch plane (stnormal) and for the most favourable plane (stfav). Rows of StressSTData.
 */
public class StressST {
	private final int id, i, j;
	private final Vector3d x, stresses, p1, p2, p3;
	private final double time, stnormal, stfav;

	public StressST(int id, int i, int j, Vector3d x, double time, Vector3d stresses, Vector3d p1, Vector3d p2, Vector3d p3,
			double stnormal, double stfav) {
		this.id = id;
		this.i = i;
		this.j = j;
		this.x = new Vector3d(x);
		this.time = time;
		this.stresses = stresses;
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.stnormal = stnormal;
		this.stfav = stfav;
	}

	public int getId() {
		return id;
	}

	public int getI() {
		return i;
	}

	public int getJ() {
		return j;
	}

	public double getTime() {
		return time;
	}

	public Vector3d getX() {
		return x;
	}

	public Vector3d getStresses() {
		return stresses;
	}

	public Vector3d getP1() {
		return p1;
	}

	public Vector3d getP2() {
		return p2;
	}

	public Vector3d getP3() {
		return p3;
	}

	public double getStnormal() {
		return stnormal;
	}

	public double getStfav() {
		return stfav;
	}
}

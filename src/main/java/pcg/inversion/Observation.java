package pcg.inversion;

import javax.vecmath.Vector3d;

import pcg.PCG3DBand;

/**
 * A measured value in column (i,j), compared with the model averaged over layers k1 to k2. doffset
 * is the model value without the parameters, gm0 the model value at the current parameters.
 */
public class Observation {

	/** the solved field itself (temperature) */
	public static final int POTENTIAL = 0;

	int i, j, k1, k2, type;
	double value, uncertainty;
	Vector3d loc;
	int nd = 0;
	double doffset = 0;
	double gm0 = 0;

	public Observation(int i, int j, int k1, int k2, int type, double value, double uncertainty, Vector3d loc) {
		this.i = i;
		this.j = j;
		this.k1 = k1;
		this.k2 = k2;
		this.type = type;
		this.value = value;
		this.uncertainty = uncertainty;
		this.loc = loc;
	}

	public void setNdOffset(int nd) {
		this.nd = nd;
	}

	public double getModeledValue(PCG3DBand pcg) {
		double sum = 0;
		for (int k = k1; k <= k2; k++) {
			sum += pcg.getValue(i, j, k);
		}
		return sum / (k2 - k1 + 1);
	}

	public void setDoffset(double doffset) {
		this.doffset = doffset;
	}

	public void setGm0(double gm0) {
		this.gm0 = gm0;
	}

	/** its row of the data: value less the offset, variance uncertainty² */
	public void constructD(double[] d0, double[] cd) {
		d0[nd] = value - doffset;
		cd[nd] = uncertainty * uncertainty;
	}
}

package pcg.inversion;

import java.util.Vector;

import javax.vecmath.Vector3d;

public class ObservationData extends Vector<Observation> {

	private static final long serialVersionUID = 1L;

	public Observation getObservation(int i) {
		return get(i);
	}

	/** true when an observation lies within imindist cells of (i,j,k) in each direction */
	public boolean contains(int i, int j, int k, int imindist) {
		for (Observation o : this) {
			if (Math.abs(o.i - i) <= imindist && Math.abs(o.j - j) <= imindist && k >= o.k1 - imindist
					&& k <= o.k2 + imindist) {
				return true;
			}
		}
		return false;
	}

	/** the measured values */
	public double[] getValues() {
		double[] v = new double[size()];
		for (int n = 0; n < size(); n++) {
			v[n] = get(n).value;
		}
		return v;
	}

	/** model (at the current parameters) less measured value */
	public double[] getModMisfit() {
		double[] v = new double[size()];
		for (int n = 0; n < size(); n++) {
			v[n] = get(n).gm0 - get(n).value;
		}
		return v;
	}

	public Vector3d[] getLocations() {
		Vector3d[] v = new Vector3d[size()];
		for (int n = 0; n < size(); n++) {
			v[n] = get(n).loc;
		}
		return v;
	}

	public double[] getDoffset() {
		double[] v = new double[size()];
		for (int n = 0; n < size(); n++) {
			v[n] = get(n).doffset;
		}
		return v;
	}
}

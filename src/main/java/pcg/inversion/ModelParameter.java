package pcg.inversion;

import pcg.PCG3DBand;

/**
 * A block of size model parameters that act on the boundary conditions of the model pcg. They take
 * the slots nmOffset to nmOffset+size-1 of the Kalman vectors.
 */
public abstract class ModelParameter {

	protected PCG3DBand pcg = null;
	protected int size = 0;
	protected int nmOffset = 0;

	public void setNmOffset(int nmOffset) {
		this.nmOffset = nmOffset;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Puts m0 into the boundary conditions; with fillm0 the prior is put in and copied into m0.
	 */
	public abstract void initBC(double[] m0, boolean fillm0);

	/**
	 * Sets parameter ibc (a global index) to val; returns true when the matrix changes with it.
	 */
	protected abstract boolean perturbBC(int ibc, double val);

	/** fills this block of the covariance cm and the relative perturbations mper */
	public abstract void constructM(double[] m0, double[][] cm, double[] mper);

	/**
	 * Columns of the Jacobian by finite differences: each parameter is set to m0·(1+mper), the
	 * model solved, and the change of every observation against its value at m0 (gm0) divided by
	 * m0·mper; the parameter is then restored.
	 */
	public void constructG(ObservationData od, double[] m0, double[] mper, double[][] g) {
		boolean restoredA = false;
		for (int n = 0; n < size; n++) {
			int nm = nmOffset + n;
			boolean rA = perturbBC(nm, m0[nm] * (1 + mper[nm])) || restoredA;
			pcg.doPCGrestart(KalmanFilterPCG3DBand.PCGmaxiter, KalmanFilterPCG3DBand.PCGminiter, rA, true, true);
			for (int i = 0; i < od.size(); i++) {
				Observation o = od.getObservation(i);
				g[o.nd][nm] = (o.getModeledValue(pcg) - o.gm0) / (m0[nm] * mper[nm]);
			}
			restoredA = perturbBC(nm, m0[nm]);
		}
	}
}

package pcg;

import java.util.Arrays;

/**
 * Band PCG for the pressure of the cells of a model grid (quamevan.AquiferProject). Equation n
 * balances the flow c·(x_m − x_n) from each neighbour m over the conductance c of their face,
 * a diagonal term d_n·x_n (storage over the time step, a fixed neighbour) and the right-hand
 * side b_n (sources, stored volume, flow from fixed neighbours):
 * (d_n + Σc)·x_n − Σ c·x_m = b_n. The matrix is symmetric positive definite when every group of
 * connected equations has some d_n > 0.
 */
public class PCGPressureBand extends PCGBand {

	/** per equation the neighbouring equations and the conductances of the faces between them */
	private final int[][] neighbours;
	private final double[][] conductances;
	private final double[] diagonal, rhs;

	public PCGPressureBand(int[][] neighbours, double[][] conductances, double[] diagonal, double[] rhs) {
		this.neighbours = neighbours;
		this.conductances = conductances;
		this.diagonal = diagonal;
		this.rhs = rhs;
		nx = rhs.length;
	}

	/** solves from the start vector and returns the solution */
	public double[] solve(double[] start, int maxiter, int miniter) {
		x0 = start.clone();
		doPCG(maxiter, miniter, true, true);
		return getX();
	}

	@Override
	public void setupstartvalue() {
		x0 = new double[nx];
	}

	/** row n: the diagonal, then the neighbours with a higher number in rising order */
	@Override
	void APrepare(int mode) {
		int nfill = 0;
		for (int n = 0; n < nx; n++) {
			symband.idiag[n] = nfill;
			int ndiag = nfill++;
			double sum = diagonal[n];
			int[] order = new int[neighbours[n].length];
			for (int m = 0; m < order.length; m++) {
				sum += conductances[n][m];
				order[m] = neighbours[n][m] * order.length + m;
			}
			Arrays.sort(order);
			for (int o : order) {
				int m = o % neighbours[n].length;
				if (neighbours[n][m] <= n)
					continue;
				if (mode == PREPMODE_FILLA) {
					symband.a[nfill] = -conductances[n][m];
					symband.ix[nfill] = neighbours[n][m];
				}
				nfill++;
			}
			if (mode == PREPMODE_FILLA) {
				symband.a[ndiag] = sum;
				symband.ix[ndiag] = n;
			}
		}
		symband.idiag[nx] = nfill;
		symband.nfill = nfill;
	}

	@Override
	public void initializeRHS(double[] b) {
		System.arraycopy(rhs, 0, b, 0, nx);
	}

	@Override
	void calculateOverVrhocp() {
	}
}

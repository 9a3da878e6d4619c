package pcg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import tno.geoenergy.data.Voxet;

public class PCG3DBandTest {

	public static Voxet voxet(int nx, int ny, int nz, float value) {
		Voxet v = new Voxet(nx, ny, nz, 100f, "v", "v", Voxet.UNKNOWN);
		for (float[][] layer : v.getValues())
			for (float[] row : layer)
				Arrays.fill(row, value);
		return v;
	}

	/** a model of 100 m cells, k 2.5 W/m/K, A 2 µW/m3, surface at 10 °C, ready for boundary values */
	public static PCG3DBand model(int nx, int ny, int nz) {
		PCG3DBand g = new PCG3DBand();
		g.initGeometryProp(voxet(nx, ny, nz, 2f), voxet(nx, ny, nz, 2f), voxet(nx, ny, nz, 2.5f),
				voxet(nx, ny, nz, 2f), null, 1, 2.7e6, nz);
		g.initializeValTemperatureBASEHF0();
		g.setDefaultvalue(1);
		g.initializeDirichlet(null);
		return g;
	}

	/**
	 * With no lateral change the cells form a column: the heat flow through the face below cell m
	 * is q + A·dz·(NZ-1-m), and the temperature rises by that times dz/k from centre to centre.
	 */
	public static double columnTemperature(int k, int nz, double q) {
		double t = PCG3DBand.TSURFACE;
		for (int m = 0; m < k; m++)
			t += (q + 2e-6 * 100 * (nz - 1 - m)) * 100 / 2.5;
		return t;
	}

	@Test
	void basalHeatFlowGivesTheColumnTemperatures() {
		PCG3DBand g = model(3, 2, 6);
		assertEquals(3 * 2 * 5, g.nx);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 2; j++)
				g.bcval[i][j][5] = 0.06 * g.dx[i] * g.dy[j];
		g.initializeDefaultValue();
		g.setDefaultvalue(0);
		g.setupstartvalue();
		g.doPCGrestart(1000, 1, true, true, true);
		for (int k = 0; k < 6; k++)
			assertEquals(columnTemperature(k, 6, 0.06), g.getValue(2, 1, k), 1e-5);
		assertEquals(columnTemperature(3, 6, 0.06), g.getValues(3, true)[0][1], 1e-5);
		assertEquals(1.0, g.getValues(3, false)[0][1]); // start field of the free cells
	}

	/* doPCG scales A and b; a restart with only a new b solves against that A and gives the same field */
	@Test
	void restartWithANewRightHandSideAfterAScaledSolve() {
		PCG3DBand g = model(3, 2, 6);
		g.doPCG(1000, 1);
		double t = g.getValue(2, 1, 4);
		g.doPCGrestart(1000, 1, false, true, true);
		assertEquals(t, g.getValue(2, 1, 4), 1e-5);
	}

	/* a zero right-hand side from a zero start is solved as zero, not as 0/0 */
	@Test
	void zeroRightHandSideGivesZero() {
		PCGPressureBand g = new PCGPressureBand(new int[][] { { 1 }, { 0 } }, new double[][] { { 1 }, { 1 } }, new double[] { 1, 1 }, new double[2]);
		assertArrayEquals(new double[2], g.solve(new double[2], 100, 1));
	}

	@Test
	void cellsOfPointsNearestCentre() {
		PCG3DBand g = model(3, 2, 6);
		assertEquals(1, g.getI(140));
		assertEquals(-1, g.getI(-60));
		assertEquals(-1, g.getJ(160));
		assertEquals(2, g.getK(1, 1, 249));
		assertEquals(49, g.getZres(1, 1, 2, 249), 1e-12);
		assertEquals(0, g.getK(1, 1, -80));
		assertEquals(5, g.getK(1, 1, 900));
	}
}

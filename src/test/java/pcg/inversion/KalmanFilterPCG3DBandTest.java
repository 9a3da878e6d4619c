/*
 * Tests the Kalman filter in three ways: on a small two-parameter system with a known posterior,
 * on the recovery of a uniform basal heat flow from synthetic temperatures in a PCG3DBand model,
 * and on how ModelBaseHF divides the base layer into BCStamps. The heat-flow test reuses
 * PCG3DBandTest.model and columnTemperature, so its observations follow the same column solution
 * the solver tests check.
 */
package pcg.inversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pcg.PCG3DBand;
import pcg.PCG3DBandTest;
import tno.geoenergy.data.InputXyzPropData;

class KalmanFilterPCG3DBandTest {

	@Test
	void kalmanUpdateEqualsTheLeastSquaresPosterior() {
		// KalmanFilter.main's data: m = m0 + C G'(G C G' + I)^-1 (d - G m0) = (0.0159111, 4.9985032)
		double[] m0 = { 1, 1 };
		double[][] cm = { { 1000, 500 }, { 500, 1000 } };
		// doKalmanFilter writes the posterior into m0 in place; the test reads it there.
		KalmanFilter.doKalmanFilter(2, 2, new double[] { 0, 10 }, new double[] { 1, 1 }, m0, cm,
				new double[][] { { 0.5, 0 }, { 0, 2 } });
		assertEquals(0.01591115, m0[0], 1e-8);
		assertEquals(4.99850315, m0[1], 1e-8);
	}

	/*
	 * Temperatures at cell centres of a 6 x 6 x 10 model made with 70 mW/m2; from the prior 50 the
	 * filter finds 70 in all nine stamps (LOD 2: columns 0-1, 2-4, 5).
	 */
	@Test
	void basalHeatFlowIsRecoveredFromTemperatures(@TempDir Path dir) throws IOException {
		Path wells = dir.resolve("wells.txt");
		try (PrintWriter w = new PrintWriter(wells.toFile())) {
			w.println("X(m)\tY(m)\tZ(m)\tproperty");
			// Six columns with k = 3, 5, 7, 9 give 6 * 4 = 24 observations, the count checked
			// below.
			int[][] columns = { { 0, 0 }, { 1, 4 }, { 3, 2 }, { 5, 5 }, { 4, 0 }, { 0, 5 } };
			for (int[] c : columns)
				for (int k = 3; k < 10; k += 2)
					w.println(c[0] * 100 + "\t" + c[1] * 100 + "\t" + k * 100 + "\t"
							+ PCG3DBandTest.columnTemperature(k, 10, 0.07));
		}
		PCG3DBand g = PCG3DBandTest.model(6, 6, 10);
		KalmanFilterPCG3DBand km = new KalmanFilterPCG3DBand(g);
		km.setObservationsfromdata(new InputXyzPropData(wells.toString()), 2, false, 0, 0.031);
		assertEquals(24, km.od.size());
		// The start field is prepared as in PCG3DBandTest, before the parameter is added.
		g.initializeDefaultValue();
		g.setDefaultvalue(0);
		g.setupstartvalue();
		// The prior basal heat flow is 0.05; the data were made with 0.07.
		ModelBaseHF mp = new ModelBaseHF(g, 0.05, null, 0.02, 100000.0, 2);
		km.addModelParameter(mp);
		km.doKalman(false);
		// At LOD 2 on 6 columns each direction splits into 0-1, 2-4 and 5, giving 3 * 3 = 9
		// parameters.
		assertEquals(9, km.getM0().length);
		for (double m : km.getM0())
			assertEquals(0.07, m, 2e-4);
		for (double misfit : km.od.getModMisfit())
			assertEquals(0, misfit, 0.1);
	}

	/* LOD 2 on 12 columns: centres 0, 3, 6, 9, 12; the last is clipped to column 11. */
	@Test
	void stampsTileTheBaseLayerOnce() {
		PCG3DBand g = PCG3DBandTest.model(12, 12, 3);
		ModelBaseHF mp = new ModelBaseHF(g, 0.05, null, 0.02, 1000.0, 2);
		// On 12 columns the stamp centres are 0, 3, 6, 9 and 12, five per direction, so 25 stamps.
		assertEquals(25, mp.getSize());
		int[][] cover = new int[12][12];
		for (int n = 0; n < mp.getSize(); n++) {
			BCStamp s = mp.bcStamp[n];
			for (int i = s.imin; i <= s.imax; i++)
				for (int j = s.jmin; j <= s.jmax; j++)
					cover[i][j]++;
		}
		// Every base cell is counted exactly once, so the stamps neither overlap nor leave gaps.
		for (int[] c : cover)
			for (int v : c)
				assertEquals(1, v);
		assertEquals(11, mp.bcStamp[mp.getSize() - 1].getIstamp());
		// A stamp placed at 13, 15, outside the 12 by 12 grid, gives null from getIJK.
		assertNull(new BCStamp(13, 15, 0, 2, 2, 2, g).getIJK(g));
	}
}

/*
 * Tests two Gaussian smoothers and two spectral simulators by the statistics of their output, not
 * by exact values. spike builds a grid of zeros with 1000 in one cell, and sum adds up every cell
 * of a grid. The smoothing test compares the two smoothers with each other. The simulation tests
 * check mean, variance and correlation over many realisations, and check the 1D variogram against
 * the spherical formula.
 */
package tno.geoenergy.fft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.VariogramModel;
import tno.geoenergy.data.VariogramStructure;
import tno.geoenergy.util.GaussianSmoothingGrid;

class FftTest {

	static Grid spike() {
		Grid g = new Grid(0f, 0f, 0f, 250f, 250f, 64, 48, -9999f);
		for (int i = 0; i < 64; i++)
			for (int j = 0; j < 48; j++)
				g.values[i][j] = 0;
		// The spike sits in the centre cell of the 64 by 48 grid, so the spread can be compared on
		// either side of it.
		g.values[32][24] = 1000;
		return g;
	}

	static double sum(Grid g) {
		double s = 0;
		for (float[] col : g.values)
			for (float v : col)
				s += v;
		return s;
	}

	@Test
	void gaussianSmoothingSpreadsAndKeepsTheTotal() {
		GaussSmooth2D s = new GaussSmooth2D(spike());
		// The checks are: the total stays 1000 within 10, the peak drops below 100, and the cell
		// four columns away is lower than the peak but still above 1.
		s.smooth(1000);
		Grid r = s.asGrid();
		assertEquals(1000, sum(r), 10);
		assertTrue(r.values[32][24] < 100 && r.values[32][24] > r.values[36][24] && r.values[36][24] > 1);

		Grid g = spike();
		GaussianSmoothingGrid.smoothGrid(g, 1000);
		assertEquals(1000, sum(g), 10);
		// The two smoothers need only agree at the peak, within 20 percent of the first result.
		assertEquals(r.values[32][24], g.values[32][24], 0.2 * r.values[32][24]);
	}

	@Test
	void spectralSimulationHasTheAskedMeanSpreadAndCorrelation() {
		SpectralSimulation2D s = new SpectralSimulation2D(64, 64, 1., 1.);
		s.setVariogram(new VariogramModel(new VariogramStructure(VariogramStructure.SPHERICAL, 10, 0., 1., 1.)));
		s.setNumSamples(20);
		s.runSimulations();
		// The asserts expect mean 5 and variance 4, which is 2 squared, from these two arguments.
		double[][][] r = s.getRealisations(5, 2);
		double m = 0, m2 = 0, lag1 = 0, lag30 = 0;
		int n = 0, nl = 0;
		for (double[][] real : r)
			for (int i = 0; i < 64; i++)
				for (int j = 0; j < 64; j++) {
					m += real[i][j];
					m2 += real[i][j] * real[i][j];
					n++;
					// i < 33 keeps i + 30 at most 62, inside the 64 rows. Both lags therefore use
					// the same 33 * 64 * 20 = 42240 pairs, counted in nl.
					if (i < 33) {
						lag1 += (real[i][j] - 5) * (real[i + 1][j] - 5);
						lag30 += (real[i][j] - 5) * (real[i + 30][j] - 5);
						nl++;
					}
				}
		m /= n;
		double var = m2 / n - m * m;
		assertEquals(5, m, 0.5);
		assertEquals(4, var, 1.5);
		// Neighbours one cell apart must keep over 0.6 of the variance as covariance, while cells
		// 30 apart must be nearly uncorrelated.
		assertTrue(lag1 / nl > 0.6 * var && Math.abs(lag30 / nl) < 0.3 * var);
	}

	@Test
	void spectralSimulation1DHasTheSillAsVarianceAndFollowsTheVariogram() {
		Random rnd = new Random(7);
		// The phase comes from a Random seeded with 7, so every run draws the same realisations.
		SpectralSimulation1D s = new SpectralSimulation1D(512, 1.) {
			@Override
			protected double getRandomPhase() {
				return rnd.nextDouble() * 2 * Math.PI;
			}
		};
		s.setVariogram(new VariogramModel(new VariogramStructure(VariogramStructure.SPHERICAL, 20, 0., 1., 1.)));
		s.setNumSamples(40);
		s.runSimulations();
		double[][] r = s.getRealisations(0, 1);
		double m2 = 0, g5 = 0, g10 = 0;
		for (double[] x : r)
			for (int i = 0; i < 500; i++) {
				m2 += x[i] * x[i];
				g5 += (x[i + 5] - x[i]) * (x[i + 5] - x[i]) / 2;
				g10 += (x[i + 10] - x[i]) * (x[i + 10] - x[i]) / 2;
			}
		// 20000 is 40 realisations times 500 positions. With mean 0 asked for, m2 / 20000
		// estimates the variance, which should equal the sill of 1.
		assertEquals(1, m2 / 20000, 0.15);
		// With a = 20, h = 5 gives 0.375 - 0.0078 = 0.367, and h = 10 gives 0.75 - 0.0625 =
		// 0.6875.
		assertEquals(0.367, g5 / 20000, 0.06);   // spherical model: 1.5 h/a - 0.5 (h/a)^3
		assertEquals(0.688, g10 / 20000, 0.1);
	}
}

package galmedex.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import galmedex.model.ModelComponentContainer;
import galmedex.model.ModelRealisation;

class M3rkTest {

	/** dy/dt = c (y[i-1] - 2 y[i] + y[i+1]) on nodes 1..N with y = 0 beyond, c per year */
	static class Heat extends Ftool {
		final int N;
		final double c;

		Heat(M3rk m, int N, double cPerYear) {
			super(m);
			id = "heat";
			this.N = N;
			c = cPerYear / ModelRealisation.fys;
		}

		@Override
		public void f(double[] y) {
			double[] d = new double[N + 2];
			for (int i = 1; i <= N; i++) d[i] = c * ((i > 1 ? y[i - 1] : 0) - 2 * y[i] + (i < N ? y[i + 1] : 0));
			System.arraycopy(d, 1, y, 1, N);
		}
	}

	/*
	 * A stiff system (spectral radius 4000 per year) with a known solution: the lowest discrete
	 * mode decays as exp(-4c sin^2(pi/2(N+1)) t). Two steps of 0.25 year follow one another.
	 */
	@Test
	void integratesAStiffDiffusionModeOverTwoSteps() {
		int N = 100;
		double c = 1000;
		M3rk m = new M3rk(1.e-5);
		m.addftool(new Heat(m, N, c));
		ModelRealisation g = new ModelRealisation(new ModelComponentContainer(), 0);
		g.maxnodes = N;
		for (int i = 1; i <= N; i++) g.geotherm[i] = Math.sin(Math.PI * i / (N + 1));
		Step s = new Step();
		for (double t = 0.25; t <= 0.5; t += 0.25) {
			s.update(g, g.timepres, 0.25, t, "heat");
			m.dostepForward(s, g);
			assertEquals(t, g.timepres, 0);
			double lambda = -4 * c * Math.pow(Math.sin(Math.PI / (2 * (N + 1))), 2);
			for (int i = 1; i <= N; i++)
				assertEquals(Math.sin(Math.PI * i / (N + 1)) * Math.exp(lambda * t), g.geotherm[i], 2.e-4);
		}
		// an explicit method of fixed stability would need over 2000 steps here
		assertTrue(M3rk.info[8] < 100, "accepted steps " + M3rk.info[8]);
	}

	/* the Ftool "decay": y' = -y^2 per year */
	private static Ftool decay(M3rk m) {
		return new Ftool(m) {
			{ id = "decay"; }

			@Override
			public void f(double[] y) {
				y[1] = -y[1] * y[1] / ModelRealisation.fys;
			}
		};
	}

	/* y' = -y^2 from y(10)=1 with time running backwards (Step3D): y = 1/(1+|t-10|) */
	@Test
	void integratesANonlinearOdeWithBackwardTime() {
		M3rk m = new M3rk(1.e-6);
		m.addftool(decay(m));
		ModelRealisation g = new ModelRealisation(new ModelComponentContainer(), 10);
		g.geotherm[1] = 1;
		m.dostepForward(new Step3D(g, 10, 7, "decay"), g);
		assertEquals(0.25, g.geotherm[1], 1e-4);
		assertEquals(7, g.timepres, 0);
	}

	/* a backup taken between steps brings the state back, so a step can be taken again */
	@Test
	void backupRestoresTheStateForARepeatedStep() {
		M3rk m = new M3rk(1.e-5);
		m.addftool(new Heat(m, 20, 10));
		ModelRealisation g = new ModelRealisation(new ModelComponentContainer(), 0);
		g.maxnodes = 20;
		for (int i = 1; i <= 20; i++) g.geotherm[i] = i * (21 - i);
		Step s = new Step();
		s.update(g, 0, 1, 1, "heat");
		m.dostepForward(s, g);
		M3rkBackup b = new M3rkBackup(1, m);
		s.update(g, 1, 1, 2, "heat");
		m.dostepForward(s, g);
		double[] first = g.geotherm.clone();
		b.restore(m);
		g.timepres = 1;
		s.update(g, 1, 1, 2, "heat");
		m.dostepForward(s, g);
		for (int i = 1; i <= 20; i++) assertEquals(first[i], g.geotherm[i], 1e-3);
	}

	/* a tolerance no step can meet: the integration stops at once, and the time stays with the state */
	@Test
	void aStalledStepKeepsTheTimeOfItsState() {
		M3rk m = new M3rk(1.e-300);
		m.addftool(decay(m));
		ModelRealisation g = new ModelRealisation(new ModelComponentContainer(), 0);
		g.geotherm[1] = 1;
		Step s = new Step();
		s.update(g, 0, 1, 1, "decay");
		m.dostepForward(s, g);
		assertEquals(1, g.geotherm[1], 0);
		assertEquals(0, g.timepres, 0);
		assertTrue(!s.finish);
	}
}

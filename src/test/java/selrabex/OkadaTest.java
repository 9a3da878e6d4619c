package selrabex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OkadaTest {

	private static final double E = 3e10, NU = 0.25;

	private static void elastic() {
		DCCON2.LAMBDA = E * NU / ((1 + NU) * (1 - 2 * NU));
		DCCON2.MYU = E / (2 * (1 + NU));
		DCCON2.ALPHA = (DCCON2.LAMBDA + DCCON2.MYU) / (DCCON2.LAMBDA + 2 * DCCON2.MYU);
	}

	/** displacement, strain (xx yy zz xy xz yz) and stress at a point, of a rectangle or a point source */
	private static double[] eval(boolean rect, double[] s, double x, double y, double z) {
		if (rect) {
			DC3D.calculateAtObservation(x, y, z, 4, -1.5, 1.5, -1, 1, s[0], s[1], s[2]);
			return new double[] {DC3D.UX, DC3D.UY, DC3D.UZ, DC3D.exx, DC3D.eyy, DC3D.UZZ, DC3D.exy, DC3D.exz, DC3D.eyz,
					DC3D.Sxx, DC3D.Syy, DC3D.Szz, DC3D.Sxy, DC3D.Sxz, DC3D.Syz};
		}
		SelrabexDC3DPointNonStatic p = new SelrabexDC3DPointNonStatic();
		p.calculateAtObservation(x, y, z, 4, s[0], s[1], s[2], s[3], DCCON2.ALPHA, E, NU);
		return new double[] {p.UX, p.UY, p.UZ, p.exx, p.eyy, p.ezz, p.exy, p.exz, p.eyz, p.Sxx, p.Syy, p.Szz, p.Sxy, p.Sxz, p.Syz};
	}

	private static double[][] gradient(boolean rect, double[] s, double[] x) {
		double h = 1e-4;
		double[][] g = new double[3][];
		for (int j = 0; j < 3; j++) {
			double[] a = x.clone(), b = x.clone();
			a[j] += h;
			b[j] -= h;
			double[] fa = eval(rect, s, a[0], a[1], a[2]), fb = eval(rect, s, b[0], b[1], b[2]);
			g[j] = new double[15];
			for (int i = 0; i < 15; i++) g[j][i] = (fa[i] - fb[i]) / (2 * h);
		}
		return g;
	}

	/**
	 * For every slip and potency component: the strain is the symmetric gradient of the
	 * displacement, the stress is in equilibrium, and the surface is free of traction.
	 */
	@Test
	void solutionsAreElasticAndTractionFreeAtTheSurface() {
		elastic();
		DC3D.initializeSource(0, 0, -4, 0, 110, 3, 2);
		SelrabexDC3DPointNonStatic.DIP = 70;
		double[] x = {0.7, -2.5, -3.1};
		for (int k = 0; k < 7; k++) {
			boolean rect = k < 3;
			double[] s = new double[4];
			s[rect ? k : k - 3] = 1;
			double[] c = eval(rect, s, x[0], x[1], x[2]);
			double[][] g = gradient(rect, s, x);
			double es = 0, ss = 0;
			for (int i = 3; i < 9; i++) es = Math.max(es, Math.abs(c[i]));
			for (int i = 9; i < 15; i++) ss = Math.max(ss, Math.abs(c[i]));
			double tol = 1e-5 * es;
			for (int i = 0; i < 3; i++) assertEquals(g[i][i], c[3 + i], tol, "normal strain " + i + " of source " + k);
			assertEquals(0.5 * (g[1][0] + g[0][1]), c[6], tol, "exy of source " + k);
			assertEquals(0.5 * (g[2][0] + g[0][2]), c[7], tol, "exz of source " + k);
			assertEquals(0.5 * (g[2][1] + g[1][2]), c[8], tol, "eyz of source " + k);
			assertEquals(0, g[0][9] + g[1][12] + g[2][13], 1e-5 * ss, "equilibrium x of source " + k);
			assertEquals(0, g[0][12] + g[1][10] + g[2][14], 1e-5 * ss, "equilibrium y of source " + k);
			assertEquals(0, g[0][13] + g[1][14] + g[2][11], 1e-5 * ss, "equilibrium z of source " + k);
			double[] surf = eval(rect, s, 2, 3, 0);
			assertEquals(0, surf[11], 1e-9 * ss, "szz at the surface of source " + k);
			assertEquals(0, surf[13], 1e-9 * ss, "sxz at the surface of source " + k);
			assertEquals(0, surf[14], 1e-9 * ss, "syz at the surface of source " + k);
		}
	}

	/** Across the plane the displacement jumps by the slip: strike, up-dip and opening. */
	@Test
	void rectangleDisplacementJumpsByTheSlip() {
		elastic();
		DC3D.initializeSource(0, 0, -4, 0, 60, 3, 2);
		// the plane rises toward -y: up-dip (0, -cos 60, sin 60), normal (0, -sin 60, -cos 60)
		double c = Math.cos(Math.PI / 3), s = Math.sin(Math.PI / 3);
		double[][] expected = {{1, 0, 0}, {0, -c, s}, {0, -s, -c}};
		double[] p = {0.3, -0.2 * c, -4 + 0.2 * s};
		double e = 1e-5;
		for (int k = 0; k < 3; k++) {
			double[] slip = new double[3];
			slip[k] = 1;
			double[] a = eval(true, slip, p[0], p[1] - e * s, p[2] - e * c);
			double[] b = eval(true, slip, p[0], p[1] + e * s, p[2] + e * c);
			for (int i = 0; i < 3; i++) assertEquals(expected[k][i], a[i] - b[i], 1e-4, "jump " + i + " of slip " + k);
		}
	}

	/**
	 * A long vertical strike-slip fault from 1 to 11 km depth with 1 m slip: the antiplane surface
	 * displacement (1/pi)(atan(11/y) - atan(1/y)).
	 */
	@Test
	void strikeSlipFarFieldMatchesTheAntiplaneSolution() {
		elastic();
		DC3D.initializeSource(0, 0, -6000, 0, 90, 2e6, 10000);
		double[][] yu = {{1000, 0.2211}, {5000, 0.3014}, {20000, 0.1442}};
		for (double[] v : yu) {
			DC3D.calculateAtObservation(0, -v[0], 0, 6000, -1e6, 1e6, -5000, 5000, 1, 0, 0);
			assertEquals(v[1], DC3D.UX, 2e-4, "at " + v[0] + " m");
			assertEquals(0, DC3D.UZ, 1e-9);
		}
	}

	/** The point source equals a small rectangle of the same potency; the inflation one is Mogi's. */
	@Test
	void pointSourceMatchesSmallRectangleAndMogi() {
		elastic();
		SelrabexDC3DPointNonStatic.DIP = 70;
		DC3D.initializeSource(0, 0, -40, 0, 110, 0.01, 0.01);
		SelrabexDC3DPointNonStatic p = new SelrabexDC3DPointNonStatic();
		for (int k = 0; k < 3; k++) {
			double[] d = new double[3];
			d[k] = 1;
			DC3D.calculateAtObservation(-13, 22, -60, 40, -0.005, 0.005, -0.005, 0.005, d[0], d[1], d[2]);
			p.calculateAtObservation(-13, 22, -60, 40, d[0] * 1e-4, d[1] * 1e-4, d[2] * 1e-4, 0, DCCON2.ALPHA, E, NU);
			assertEquals(DC3D.UX, p.UX, 1e-6 * Math.abs(DC3D.UX), "ux of slip " + k);
			assertEquals(DC3D.UZ, p.UZ, 1e-6 * Math.abs(DC3D.UZ), "uz of slip " + k);
			assertEquals(DC3D.Sxz, p.Sxz, 1e-6 * Math.abs(DC3D.Sxz), "sxz of slip " + k);
		}
		// uplift (1-2v)/(2 pi) POT4 c / R^3
		SelrabexDC3DPoint.calculateAtObservation(1000, 0, 0, 2000, 0, 0, 0, 1, DCCON2.ALPHA, E, NU);
		assertEquals(0.5 / (2 * Math.PI) * 2000 / Math.pow(5e6, 1.5), SelrabexDC3DPoint.UZ, 1e-15);
	}
}

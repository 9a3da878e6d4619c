package wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HalfSpaceSourcesTest {

	@AfterEach
	void clearSources() {
		SourceFactory.getStressSourceData().clear();
	}

	private static ObservationPoint evaluate(double x, double y, double z) {
		ObservationPointData opd = new ObservationPointData();
		ObservationPoint op = new ObservationPoint(new Vector3d(x, y, z));
		opd.add(op);
		SourceFactory.getStressSourceData().calculateAll(opd);
		return op;
	}

	/**
	 * TestDisclocation: three by three rectangles tiling the plane give what the whole rectangle
	 * gives, anywhere off the plane.
	 */
	@Test
	void tiledRectanglesEqualTheWholeRectangle() {
		RectangularSource.setStressParameters(1e10, 0.35);
		Vector3d u = new Vector3d(0, -1, 0);
		double[][] points = {{300, 0, -1000}, {-500, 200, -2500}, {0, 30, 0}};
		SetupSources.setRectStressSources(0, 0, 2000, 40, 2000, 3, 3, 0, 90, 60, u, StressSource.SOURCE_RECTANGULAR, 0, 0);
		ObservationPoint[] tiled = new ObservationPoint[points.length];
		for (int k = 0; k < points.length; k++) tiled[k] = evaluate(points[k][0], points[k][1], points[k][2]);
		SourceFactory.getStressSourceData().clear();
		SetupSources.setRectStressSources(0, 0, 2000, 40, 2000, 1, 1, 0, 90, 60, u, StressSource.SOURCE_RECTANGULAR, 0, 0);
		for (int k = 0; k < points.length; k++) {
			ObservationPoint whole = evaluate(points[k][0], points[k][1], points[k][2]);
			assertTrue(whole.u.length() > 1e-4);
			assertEquals(0, distance(whole.u, tiled[k].u), 1e-9 * whole.u.length());
			assertEquals(0, distance(whole.sii, tiled[k].sii), 1e-9 * whole.sii.length());
		}
	}

	private static double distance(Vector3d a, Vector3d b) {
		Vector3d d = new Vector3d(a);
		d.sub(b);
		return d.length();
	}

	/**
	 * A rectangle lies in the plane of its patch frame (init_v): opening moves the vnormal side by
	 * vnormal, dip slip moves it up the dip, for both azimuths the faults use.
	 */
	@Test
	void rectangleSlipsAlongItsPatchFrame() {
		RectangularSource.setStressParameters(1e10, 0.25);
		for (double azim : new double[] {90, 270}) {
			for (int k = 1; k < 3; k++) {
				Vector3d u = new Vector3d(0, k == 1 ? 1 : 0, k == 2 ? 1 : 0);
				StressSource ss = SourceFactory.createSource(StressSource.SOURCE_RECTANGULAR, new Vector3d(0, 0, -1000), azim, 60, 200, 100, 0, u, 0, false);
				Vector3d p = new Vector3d(ss.x);
				p.scaleAdd(10, ss.vstrike, p);
				p.scaleAdd(5, ss.vdip, p);
				Vector3d a = new Vector3d(p);
				a.scaleAdd(1e-4, ss.vnormal, a);
				Vector3d b = new Vector3d(p);
				b.scaleAdd(-1e-4, ss.vnormal, b);
				Vector3d jump = new Vector3d(evaluate(a.x, a.y, a.z).u);
				jump.sub(evaluate(b.x, b.y, b.z).u);
				jump.sub(k == 1 ? ss.vdip : ss.vnormal);
				assertEquals(0, jump.length(), 1e-3, "azim " + azim + " slip " + k);
				SourceFactory.getStressSourceData().clear();
			}
		}
	}
}

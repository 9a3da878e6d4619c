package wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.Grid;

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
	 * TestCompaction's reservoir (2 km square at 2 km depth, 0.16 m compaction, v 0.18): the
	 * surface subsidence of the Geertsma nucleus-of-strain solution.
	 */
	@Test
	void compactingReservoirSubsidesAsGeertsma() {
		PointSource.setStressParameters(1.8e10, 0.18);
		SetupSources.setPointStressSources(0, 0, 2000, 2000, 100, 100, 0.16, null, 0);
		assertEquals(-0.033637, evaluate(0, 0, 0).u.z, 2e-5);
		assertEquals(-0.0269, evaluate(1000, 0, 0).u.z, 1e-4);
		assertEquals(-0.0150, evaluate(2000, 0, 0).u.z, 1e-4);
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

	/**
	 * outputPlane writes one grid per component under the names EllipticFault reads back, laid out
	 * on the map (IDIR 2) or in the plane of the points (IDIR 3).
	 */
	@Test
	void outputPlaneWritesTheGridsReadBack(@TempDir Path dir) throws Exception {
		ObservationPointData opd = new ObservationPointData();
		ObservationPoint[][] gop = ObservationPoint.getObservationPointArray(new Vector3d(-100, 50, -2000), new Vector3d(200, 250, -2000), 2, 4, 3, opd);
		assertEquals(12, opd.size());
		for (int i = 0; i < 4; i++) for (int j = 0; j < 3; j++) gop[i][j].setPf(10 * i + j, 0, 0);
		String basename = dir.toString() + File.separator;
		ObservationPointData.outputPlane(gop, 2, basename, "ruptureplane", 1);
		ObservationPointData.outputPlane(gop, 3, basename, "ruptureplane", 1);
		for (int idir = 2; idir < 4; idir++) {
			Grid g = new Grid(basename + "ruptureplane/1_IDIR" + idir + "_pf_PF.grd");
			assertEquals(4, g.nx);
			assertEquals(3, g.ny);
			assertEquals(100, g.dx, 1e-3);
			assertEquals(21, g.values[2][1], 1e-6);
		}
		assertTrue(new File(basename + "ruptureplane/1_IDIR2_u_UZ.grd").exists());
	}
}

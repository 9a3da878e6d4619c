/*
 * Builds small rectangular faults through SetupSources and the shared SourceFactory source list,
 * then drives them load step by load step and checks where ruptures nucleate, how far they spread,
 * whether the fault is stable afterwards and what gets written to file. Each step keeps the same
 * order: add a stress increment to ssdr.opd, mark all patches healed, recompute total stress and
 * pf, then let checkPfSeedStack slip the failing patches, with a PatchStack as the rupture front.
 * Static state is shared between tests: the source list, the TectonicStress.initraction sign
 * reference and the elastic parameters of both source types. The before and after methods reset
 * these, and the Groningen test also saves and restores four TectonicStress constants.
 */
package wrapper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import selrabex.DC3D0;
import tno.geoenergy.data.Grid;

/**
 * The rupture tests (TestDynamicRupture, TestTectonicRupture, TestPressureDiffussion) on small
 * faults: the same calls as the mains, load step by load step.
 */
class RuptureTest {

	@BeforeEach
	void freshRun() {
		// the sign reference of the first traction seen, as at the start of a run
		TectonicStress.initraction = null;
		// Reset before every test because the Groningen test sets 1.8e10 and 0.18 on both source
		// types.
		RectangularSource.setStressParameters(1e10, 0.35);
		PointSource.setStressParameters(1e10, 0.35);
	}

	@AfterEach
	void clearSources() {
		// Sources are added to one static list, so clearing it keeps one test's patches out of the
		// next test.
		SourceFactory.getStressSourceData().clear();
	}

	/**
	 * Leaves the nx by ny patches in the shared list after wrapping them, so a caller that builds
	 * further sources must clear the list first.
	 */
	private static StressSourceDataRupture fault(double depth, double length, double width, int nx, int ny, double dip, int nobs) {
		SetupSources.setRectStressSources(0, 0, depth, length, width, nx, ny, 0, 90, dip, new Vector3d(), StressSource.SOURCE_RECTANGULAR);
		return new StressSourceDataRupture(SourceFactory.getStressSourceData(), nx, ny, nobs);
	}

	/** checkPfSeedStack leaves no patch that its failure rule would still let fail */
	private static void assertStable(StressSourceDataRupture ssdr) {
		for (int i = 0; i < ssdr.size(); i++) {
			double pf = ssdr.get(i).pf;
			// Patches not yet in an event (indexevent -1) fail at the threshold itself, while
			// patches already in an event fail only at 0.01 above it in absolute value.
			boolean fails = ssdr.indexevent[i] == -1 ? pf >= PatchDislocation.ITER_TRESHOLD
					: Math.abs(pf) >= PatchDislocation.ITER_TRESHOLD + 0.01;
			// Patches flagged as not converged are exempt from the stability check.
			assertFalse(fails && ssdr.didnotconverge[i] == -1, "patch " + i + " still failing, pf " + pf);
		}
	}

	private static Vector<SeismicEvent> events(StressSourceDataRupture ssdr) {
		return ssdr.sed.getSeismicEventContainer();
	}

	/**
	 * TestDynamicRupture: two columns of the fault slip a little each step. Ruptures nucleate on
	 * the loaded patches and spread over several, the fault is stable after each check, and the
	 * events and (no) patch problems are written.
	 */
	@Test
	void shearLoadedFaultRupturesStepByStep(@TempDir Path dir) throws Exception {
		int n = 10;
		StressSourceDataRupture ssdr = fault(2000, 500, 500, n, n, 63.5, 6);
		// A second model over the same patches; its observation data is where the load's stress
		// change is computed and then added to ssdr.
		StressSourceDataRupture copy = new StressSourceDataRupture(SourceFactory.getStressSourceData(), n, n, 6);
		SourceFactory.getStressSourceData().clear();
		// Copies the patches of columns n/2 and n/2+1 (5 and 6 for n = 10) between indices 2 and n
		// - 2 as sources slipping by (0, -0.002, 0); these form the load.
		SetupSources.setRectStressSourcesCopyRow(ssdr, n, n, n / 2, n / 2 + 1, 2, n - 2, new Vector3d(0, -0.002, 0));
		StressSourceData load = new StressSourceData(SourceFactory.getStressSourceData());
		SourceFactory.getStressSourceData().clear();
		// Computed once; each step adds the same change with factor 1.0, so after step i the load
		// is i + 1 times this change.
		load.calculateAll(copy.getObservationData());
		ssdr.setSfricDfricConstant(35, 33.5);
		ssdr.getTectonicStresses();
		PatchStack ps = new PatchStack();
		for (int i = 0; i < 6; i++) {
			ssdr.opd.incrementStressChange(copy.getObservationData(), 1.0, 0.0);
			// Healing must come before pf is recomputed, and the check must come after it, or the
			// check would see the previous step's pf.
			ssdr.setAllHealed();
			ssdr.updateTotalStressPF();
			ssdr.checkPfSeedStack(i, 2000, ps);
			assertStable(ssdr);
		}
		assertTrue(events(ssdr).size() >= 2, "events " + events(ssdr).size());
		// A 500 m square cut into 10 by 10 patches gives 50 m by 50 m patches, so an area above
		// 2500 m² means more than one patch slipped.
		double patch = 50 * 50;
		for (SeismicEvent se : events(ssdr)) {
			assertTrue(se.getArea() > patch, "a rupture of one patch only");
			double y = se.getY();
			// Seeds must fall within 100 m on the negative-y side, where the loaded patches lie.
			assertTrue(y < 0 && y > -100, "seed off the loaded columns: " + y);
			// Mw = 2/3 log10(Mo) - 6.07; for example, Mo = 1e12 gives 8 - 6.07 = 1.93.
			assertEquals(Math.log10(se.getMoment()) * 2 / 3 - 6.07, se.getMw(), 1e-6);
		}
		// Used as a prefix, so the files become 5_seismicevents.csv, 5_patchProblems.txt and
		// 5_patchstdata.txt.
		String base = dir.resolve("5_").toString();
		ssdr.writeSeismicEvents(0, 0, base);
		ssdr.writePatchProblems(base);
		List<String> csv = Files.readAllLines(Path.of(base + "seismicevents.csv"));
		assertEquals("X,Y,Z,ZAVE,TIME,AREA,DISPLACEMENT,MO,SUM_MO,MW,DISTANCE,RANK", csv.get(0));
		// The file holds a header row plus one row per event.
		assertEquals(events(ssdr).size() + 1, csv.size());
		// Both problem tables hold only their header row, because no patch problem was recorded.
		assertEquals(List.of(String.join("\t", PatchProblemData.colNames)), Files.readAllLines(Path.of(base + "patchProblems.txt")));
		assertEquals(List.of(String.join("\t", StressSTData.colNames)), Files.readAllLines(Path.of(base + "patchstdata.txt")));
	}

	/**
	 * TestTectonicRupture: uniform extension. The rupture nucleates at the one weaker patch, and
	 * later a rupture runs over most of the fault.
	 */
	@Test
	void tectonicExtensionNucleatesAtTheWeakPatchAndSpreads() {
		StressSourceDataRupture ssdr = fault(10000, 14000, 4000, 7, 3, 62, 6);
		SourceFactory.getStressSourceData().clear();
		ssdr.setSfricDfricConstant(34.5, 33);
		// (3, 1) is the middle patch of the 7 by 3 grid; its lower sfric lets it fail before the
		// others.
		StressSource weak = ssdr.get(ssdr.getIseed(3, 1));
		weak.sfric = 33.5;
		ssdr.getTectonicStresses();
		Matrix3d extension = new Matrix3d();
		// Only the xx component is set; four steps of factor 1.0 add 4e5 in total.
		extension.m00 = 1e5;
		PatchStack ps = new PatchStack();
		for (int i = 0; i < 4; i++) {
			ssdr.opd.incrementTectonicStress(extension, 1.0);
			ssdr.setAllHealed();
			ssdr.updateTotalStressPF();
			ssdr.checkPfSeedStack(i, 1000, ps);
			assertStable(ssdr);
		}
		SeismicEvent first = events(ssdr).get(0);
		assertArrayEquals(new double[] {weak.x.x, weak.x.y, weak.x.z}, new double[] {first.getX(), first.getY(), first.getZ()}, 1e-6);
		double largest = 0;
		for (SeismicEvent se : events(ssdr)) largest = Math.max(largest, se.getArea());
		// The largest rupture must cover more than half of 14000 m by 4000 m, that is, more than
		// 2.8e7 m².
		assertTrue(largest > 0.5 * 14000 * 4000, "largest rupture " + largest);
	}

	/**
	 * TestMultipleLoad's checkPf on a new fault: the patches brought to failure slip until none is
	 * at the threshold.
	 */
	@Test
	void checkPfOnANewFaultSolvesTheFailingPatches() {
		StressSourceDataRupture ssdr = fault(10000, 14000, 4000, 7, 3, 62, 6);
		SourceFactory.getStressSourceData().clear();
		ssdr.setSfricDfricConstant(34.5, 33);
		ssdr.getTectonicStresses();
		Matrix3d extension = new Matrix3d();
		extension.m00 = 1e5;
		// A single increment of factor 6, so the middle patch is already past the threshold before
		// checkPf runs.
		ssdr.opd.incrementTectonicStress(extension, 6.0);
		ssdr.setAllHealed();
		ssdr.updateTotalStressPF();
		assertTrue(ssdr.get(ssdr.getIseed(3, 1)).pf >= PatchDislocation.ITER_TRESHOLD);
		// Afterwards every patch must lie strictly below the threshold, which is stricter than
		// assertStable.
		ssdr.checkPf(0);
		for (int i = 0; i < ssdr.size(); i++)
			assertTrue(ssdr.get(i).pf < PatchDislocation.ITER_TRESHOLD, "patch " + i + " pf " + ssdr.get(i).pf);
	}

	/**
	 * TestPressureDiffussion: the pressure of a well at the centre patch raises pf there until it
	 * slips; the events start at the well.
	 */
	@Test
	void wellPressureTriggersEventsAtTheWell() {
		int n = 10;
		StressSourceDataRupture ssdr = fault(5000, 200, 200, n, n, 63.5, 6);
		SourceFactory.getStressSourceData().clear();
		ssdr.setSfricDfricConstant(41, 40);
		ssdr.getTectonicStresses();
		ssdr.opd.clearOutput();
		PressureWell pw = PressureWell.getTypicalWell();
		PatchStack ps = new PatchStack();
		StressSource well = ssdr.get(ssdr.getIseed(n / 2, n / 2));
		for (int i = 0; i < 8; i++) {
			// Times run 0, 0.2, up to 1.4, with the well at the centre patch (n/2, n/2).
			ssdr.updatePressure(pw, 50, i * 0.2, n / 2, n / 2);
			ssdr.setAllHealed();
			ssdr.updateTotalStressPF();
			// At time 0 the centre patch is clearly below failure, so any later slip comes from
			// the pressure.
			if (i == 0) assertTrue(well.pf < -0.1);
			ssdr.checkPfSeedStack(i, 2000, ps);
			assertStable(ssdr);
		}
		assertTrue(well.pressure > 8e6);
		assertTrue(events(ssdr).size() >= 2);
		for (SeismicEvent se : events(ssdr)) {
			assertEquals(well.x.z, se.getZ(), 1e-6);
			assertEquals(well.x.y, se.getY(), 1e-6);
		}
	}

	/**
	 * TestDynamicRupture_Groningen: a rough fault beside a compacting reservoir. Ruptures nucleate
	 * on the fault at the reservoir's depth; the movie frames and the in-plane maps are written.
	 */
	@Test
	void compactingReservoirTriggersRupturesAtItsDepth(@TempDir Path dir) throws Exception {
		// setTectonicStress overwrites these statics; the finally block puts them back for the
		// other tests.
		double[] saved = {TectonicStress.SHMIN, TectonicStress.SHMAX, TectonicStress.HYDROSTAT, TectonicStress.ROCKDENS};
		try {
			TestDynamicRupture_Groningen.setTectonicStress();
			RectangularSource.setStressParameters(1.8e10, 0.18);
			PointSource.setStressParameters(1.8e10, 0.18);
			String base = dir.toString() + "/";
			int nx = 16, ny = 32;
			FaultRoughness fr = SetupSources.setRectStressSources(0, 0, 2800, 400, 800, nx, ny, 0, 270, 70, new Vector3d(),
					StressSource.SOURCE_RECTANGULAR, null, 0.01, 1.0, 1, base, true);
			StressSourceDataRupture ssdr = new StressSourceDataRupture(SourceFactory.getStressSourceData(), nx, ny, 0);
			// ssdr carries no observation points, and copy carries the points at which the
			// reservoir's effect is computed.
			StressSourceDataRupture copy = new StressSourceDataRupture(SourceFactory.getStressSourceData(), nx, ny, 6);
			SourceFactory.getStressSourceData().clear();
			Grid load = DC3D0.getGrid(-640, -320, 25, 25, 26, 26, base + "compaction.grd");
			// Sets every grid value to 0.16 / 100 = 0.0016, a uniform value over the whole grid.
			for (float[] col : load.values) java.util.Arrays.fill(col, 0.16f / 100);
			// Takes the roughness returned above, so the reservoir sources follow the rough fault.
			SetupSources.setPointStressSourcesCompactAtZSplit(-320, 0, 2800, 270, 70, 2800, 640, 640, 25, 25, 150, 1, load, 0, fr, true, base, 1);
			StressSourceData reservoir = new StressSourceData(SourceFactory.getStressSourceData());
			SourceFactory.getStressSourceData().clear();
			reservoir.calculateAll(copy.getObservationData());
			ssdr.setSfricDfricConstant(33, 30);
			ssdr.getTectonicStresses();
			ObservationPoint[][] gop = ssdr.getObservationPointArray();
			PatchStack ps = new PatchStack();
			// Stops at the first step that gives an event, or after 60 steps.
			for (int i = 0; i < 60 && events(ssdr).isEmpty(); i++) {
				ssdr.opd.incrementStressChange(copy.getObservationData(), 1.0, 0.0);
				ssdr.setAllHealed();
				ssdr.updateTotalStressPF();
				ssdr.checkPfSeedStack(i, 8000, ps);
			}
			assertFalse(events(ssdr).isEmpty());
			SeismicEvent first = events(ssdr).get(0);
			// The first event must lie within 75 m of the 2800 m depth given to both the fault and
			// the reservoir.
			assertTrue(first.getZ() < -2725 && first.getZ() > -2875, "nucleated at z " + first.getZ());
			assertTrue(Math.abs(first.getX()) < 50, "off the fault: x " + first.getX());
			// Frame 9 is written as ruptureplane_movie_9.csv: a header, then one row per patch, 16
			// × 32 = 512 rows.
			ObservationPoint.writeOutputGridCSV(gop, base + "ruptureplane_movie", 9, new int[] {6, 7}, new int[] {2, 1});
			List<String> frame = Files.readAllLines(Path.of(base + "ruptureplane_movie_9.csv"));
			assertEquals("X[m],Y[m],Z[m],DCS,FAULT_DP", frame.get(0));
			assertEquals(nx * ny + 1, frame.size());
			ObservationPointData.outputPlane(gop, 3, base, "ruptureplane", 9);
			Grid pf = new Grid(base + "ruptureplane/9_IDIR3_pf_PF.grd");
			assertEquals(nx, pf.nx);
			assertEquals(ny, pf.ny);
		} finally {
			TectonicStress.SHMIN = saved[0];
			TectonicStress.SHMAX = saved[1];
			TectonicStress.HYDROSTAT = saved[2];
			TectonicStress.ROCKDENS = saved[3];
		}
	}

	/**
	 * The stress-state table of a patch that kept failing: the shear to normal stress ratio on the
	 * patch plane under STNORMAL, on the most favourable plane (45 + phi/2 from the largest
	 * principal stress) under STFAV.
	 */
	@Test
	void stressStateTableHoldsTheRatioOfEachPlane(@TempDir Path dir) throws Exception {
		// A diagonal stress tensor with principal values 1e6, 2.6e7 and 4.2e7.
		Matrix3d stress = new Matrix3d(1e6, 0, 0, 0, 2.6e7, 0, 0, 0, 4.2e7);
		Vector3d normal = TectonicStress.getNormal(90, 70);
		Vector3d p1 = new Vector3d(), p2 = new Vector3d(), p3 = new Vector3d(), s = new Vector3d();
		TectonicStress.getEig(stress, p1, p2, p3, s);
		double stnormal = TectonicStress.getST(stress, normal, 1, 33, new Vector3d());
		double stfav = TectonicStress.getST(stress, null, 1, 33, new Vector3d());
		StressSTData table = new StressSTData();
		table.add(new StressST(7, 0, 0, new Vector3d(1, 2, -3), 5, s, p1, p2, p3, stnormal, stfav));
		String file = dir.resolve("patchstdata.txt").toString();
		table.SaveFile(file);
		String[] row = Files.readAllLines(Path.of(file)).get(1).split("\t");
		// With phi = 33 the angle is 45 + 16.5 = 61.5 degrees.
		double a = Math.toRadians(45 + 33 / 2.0);
		double fav = (4.2e7 - 1e6) * Math.sin(a) * Math.cos(a) / (4.2e7 * Math.cos(a) * Math.cos(a) + 1e6 * Math.sin(a) * Math.sin(a));
		// For a diagonal tensor the traction on a plane is each principal value times the matching
		// normal component.
		Vector3d t = new Vector3d(1e6 * normal.x, 2.6e7 * normal.y, 4.2e7 * normal.z);
		double sn = t.dot(normal);
		// The shear part is the traction with its normal component removed, sqrt(|t|² - sn²),
		// divided by the normal stress sn.
		double onPlane = Math.sqrt(t.lengthSquared() - sn * sn) / sn;
		// Columns 10 and 11 of the first data row hold the plane ratio and the favourable-plane
		// ratio.
		assertEquals(onPlane, Double.parseDouble(row[10]), 1e-9 * onPlane, "STNORMAL");
		assertEquals(fav, Double.parseDouble(row[11]), 1e-9 * fav, "STFAV");
	}

	/** The rupture front: patches come back in the order they were added, each once. */
	@Test
	void patchStackHandsBackEachWaitingPatchOnceInOrder() {
		PatchStack ps = new PatchStack();
		// An empty stack gives -1.
		assertEquals(-1, ps.getNextIndexFromStack(true));
		ps.add2Stack(null, 4);
		ps.add2Stack(null, 7);
		// Adding 4 a second time while it waits changes nothing, so NSTACK stays 2.
		ps.add2Stack(null, 4);
		assertEquals(2, ps.NSTACK);
		// With false the next index is only read; with true it is also taken off the stack.
		assertEquals(4, ps.getNextIndexFromStack(false));
		assertEquals(4, ps.getNextIndexFromStack(true));
		// Once taken off, 4 can be added again and now queues behind 7.
		ps.add2Stack(null, 4);
		assertEquals(7, ps.getNextIndexFromStack(true));
		assertEquals(4, ps.getNextIndexFromStack(true));
		assertEquals(-1, ps.getNextIndexFromStack(true));
		ps.add2Stack(null, 1);
		// The forced clean drops the waiting patch 1 and sets the count back to 0.
		ps.forecedCleanStack();
		assertEquals(-1, ps.getNextIndexFromStack(true));
		assertEquals(0, ps.NSTACK);
	}
}

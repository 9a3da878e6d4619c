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

/**
 * The rupture tests (TestDynamicRupture, TestTectonicRupture, TestPressureDiffussion) on small
 * faults: the same calls as the mains, load step by load step.
 */
class RuptureTest {

	@BeforeEach
	void freshRun() {
		// the sign reference of the first traction seen, as at the start of a run
		TectonicStress.initraction = null;
		RectangularSource.setStressParameters(1e10, 0.35);
		PointSource.setStressParameters(1e10, 0.35);
	}

	@AfterEach
	void clearSources() {
		SourceFactory.getStressSourceData().clear();
	}

	private static StressSourceDataRupture fault(double depth, double length, double width, int nx, int ny, double dip, int nobs) {
		SetupSources.setRectStressSources(0, 0, depth, length, width, nx, ny, 0, 90, dip, new Vector3d(), StressSource.SOURCE_RECTANGULAR);
		return new StressSourceDataRupture(SourceFactory.getStressSourceData(), nx, ny, nobs);
	}

	/** checkPfSeedStack leaves no patch that its failure rule would still let fail */
	private static void assertStable(StressSourceDataRupture ssdr) {
		for (int i = 0; i < ssdr.size(); i++) {
			double pf = ssdr.get(i).pf;
			boolean fails = ssdr.indexevent[i] == -1 ? pf >= PatchDislocation.ITER_TRESHOLD
					: Math.abs(pf) >= PatchDislocation.ITER_TRESHOLD + 0.01;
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
		StressSourceDataRupture copy = new StressSourceDataRupture(SourceFactory.getStressSourceData(), n, n, 6);
		SourceFactory.getStressSourceData().clear();
		SetupSources.setRectStressSourcesCopyRow(ssdr, n, n, n / 2, n / 2 + 1, 2, n - 2, new Vector3d(0, -0.002, 0));
		StressSourceData load = new StressSourceData(SourceFactory.getStressSourceData());
		SourceFactory.getStressSourceData().clear();
		load.calculateAll(copy.getObservationData());
		ssdr.setSfricDfricConstant(35, 33.5);
		ssdr.getTectonicStresses();
		PatchStack ps = new PatchStack();
		for (int i = 0; i < 6; i++) {
			ssdr.opd.incrementStressChange(copy.getObservationData(), 1.0, 0.0);
			ssdr.setAllHealed();
			ssdr.updateTotalStressPF();
			ssdr.checkPfSeedStack(i, 2000, ps);
			assertStable(ssdr);
		}
		assertTrue(events(ssdr).size() >= 2, "events " + events(ssdr).size());
		double patch = 50 * 50;
		for (SeismicEvent se : events(ssdr)) {
			assertTrue(se.getArea() > patch, "a rupture of one patch only");
			double y = se.getY();
			assertTrue(y < 0 && y > -100, "seed off the loaded columns: " + y);
			assertEquals(Math.log10(se.getMoment()) * 2 / 3 - 6.07, se.getMw(), 1e-6);
		}
		String base = dir.resolve("5_").toString();
		ssdr.writeSeismicEvents(0, 0, base);
		ssdr.writePatchProblems(base);
		List<String> csv = Files.readAllLines(Path.of(base + "seismicevents.csv"));
		assertEquals("X,Y,Z,ZAVE,TIME,AREA,DISPLACEMENT,MO,SUM_MO,MW,DISTANCE,RANK", csv.get(0));
		assertEquals(events(ssdr).size() + 1, csv.size());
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
		StressSource weak = ssdr.get(ssdr.getIseed(3, 1));
		weak.sfric = 33.5;
		ssdr.getTectonicStresses();
		Matrix3d extension = new Matrix3d();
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
		assertTrue(largest > 0.5 * 14000 * 4000, "largest rupture " + largest);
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
			ssdr.updatePressure(pw, 50, i * 0.2, n / 2, n / 2);
			ssdr.setAllHealed();
			ssdr.updateTotalStressPF();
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

	/** The rupture front: patches come back in the order they were added, each once. */
	@Test
	void patchStackHandsBackEachWaitingPatchOnceInOrder() {
		PatchStack ps = new PatchStack();
		assertEquals(-1, ps.getNextIndexFromStack(true));
		ps.add2Stack(null, 4);
		ps.add2Stack(null, 7);
		ps.add2Stack(null, 4);
		assertEquals(2, ps.NSTACK);
		assertEquals(4, ps.getNextIndexFromStack(false));
		assertEquals(4, ps.getNextIndexFromStack(true));
		ps.add2Stack(null, 4);
		assertEquals(7, ps.getNextIndexFromStack(true));
		assertEquals(4, ps.getNextIndexFromStack(true));
		assertEquals(-1, ps.getNextIndexFromStack(true));
		ps.add2Stack(null, 1);
		ps.forecedCleanStack();
		assertEquals(-1, ps.getNextIndexFromStack(true));
		assertEquals(0, ps.NSTACK);
	}
}

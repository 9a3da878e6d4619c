/*
 * Runs ROSIM's calculations that start outside programs on a scenario that each test reloads from
 * an XML resource into PropertyFactory's shared properties and then adjusts through set and
 * string. prepareAndRun fixes the main order: GenStaticModelDeck writes the static deck and
 * connection factors, which are checked against Java's WiCalc, and only then does OpmFlow run flow
 * on the same scenario directory. A Recorder handed to each calculation keeps its progress, log
 * and errors for the assertions. The class is skipped when the programs are not on PATH.
 */
package tno.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.rosim.CompdatLine;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.data.rosim.WiCalc;
import tno.geoenergy.gui.ProgressTrackerConsole;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.StringProperty;
import tno.gui.RosimFilesUtil;
import tno.gui.RosimProperties;

/**
 * ROSIM's outside programs on a small scenario (src/test/resources/outside/scenario.xml): OPM Flow
 * (Debian's flow) and the stand-ins of stubs/bin (cmd, wsl, docker, wicalc_app, resinsight), which
 * must be first on PATH.
 */
class OpmFlowTest {

	/** A water-only thermal deck of three cells, for the custom-deck option. */
	static final String DECK = "RUNSPEC\nDIMENS\n 3 1 1 /\nTHERMAL\nWATER\nMETRIC\nUNIFOUT\nSTART\n 1 'JAN' 2015 /\n"
			+ "WELLDIMS\n 2 1 1 2 /\nGRID\nINIT\nDX\n 3*100 /\nDY\n 3*100 /\nDZ\n 3*50 /\nTOPS\n 3*1000 /\nPORO\n 3*0.2 /\n"
			+ "PERMX\n 3*500 /\nPERMY\n 3*500 /\nPERMZ\n 3*50 /\nTHCROCK\n 3*200 /\nTHCWATER\n 3*50 /\n"
			+ "PROPS\nPVTW\n 100 1.0 4.4E-5 0.5 0 /\nSPECHEAT\n 0 0.5 4.2 0.25\n 200 0.5 4.2 0.25 /\nDENSITY\n 850 1000 0.85 /\n"
			+ "ROCK\n 100 1E-5 /\nSPECROCK\n 0 2000\n 200 2000 /\nSOLUTION\nEQUIL\n 1025 100 /\nTEMPI\n 3*60 /\n"
			+ "SUMMARY\nWBHP\n '*' /\nSCHEDULE\nWELSPECS\n 'INJ1' 'G1' 1 1 1* 'WAT' /\n 'PROD1' 'G1' 3 1 1* 'WAT' /\n/\n"
			+ "COMPDAT\n 'INJ1' 1 1 1 1 'OPEN' 1* 20.0 0.2 /\n 'PROD1' 3 1 1 1 'OPEN' 1* 20.0 0.2 /\n/\n"
			+ "WCONINJE\n 'INJ1' 'WAT' 'OPEN' 'RATE' 500 1* 300 /\n/\nWCONPROD\n 'PROD1' 'OPEN' 'WRAT' 1* 500 1* 1* 1* 50 /\n/\n"
			+ "WTEMP\n 'INJ1' 30 /\n/\nTSTEP\n 2*30 /\nEND\n";

	/**
	 * A new temporary directory per test, which scenario() makes the output directory.
	 */
	@TempDir
	Path dir;

	/**
	 * Set to dir/scen.rosim to match the output name set in scenario(); RosimFilesUtil derives
	 * every deck and result path from it.
	 */
	File scenDir;

	/** Records what the calculations report. */
	static class Recorder extends ProgressTrackerConsole {
		/**
		 * Holds every setProgress1 value in call order, so customDeck can compare the exact
		 * sequence.
		 */
		final List<Double> progress = new ArrayList<>();
		final StringBuilder log = new StringBuilder();
		/**
		 * Holds the setLogError messages; the runs expect none, and viewers expects exactly two.
		 */
		final List<String> errors = new ArrayList<>();

		@Override
		public void setProgress1(double p) {
			progress.add(p);
		}

		/**
		 * Synchronized with log() because command output can still arrive after calculate returns,
		 * which is why callers wait before reading.
		 */
		@Override
		public synchronized void addLogText(String text) {
			log.append(text);
		}

		@Override
		public synchronized void setLogError(String message) {
			errors.add(message);
		}

		synchronized String log() {
			return log.toString();
		}
	}

	/**
	 * True when some PATH directory holds an executable file with exactly this name; no extension
	 * is added.
	 */
	static boolean onPath(String program) {
		for (String p : System.getenv("PATH").split(File.pathSeparator))
			if (new File(p, program).canExecute())
				return true;
		return false;
	}

	/**
	 * A failed assumption here marks every test of the class as skipped rather than failed.
	 */
	@BeforeAll
	static void outsidePrograms() {
		assumeTrue(onPath("cmd") && onPath("wicalc_app"), "stubs/bin is not first on PATH");
		assumeTrue(onPath("flow"), "OPM Flow is not installed");
	}

	/**
	 * The separator is set before the resource is read, and the overrides come after it so they
	 * replace the file's values.
	 */
	@BeforeEach
	void scenario() throws Exception {
		PropertyFactory.setXMLSEPARATOR(";");
		new RosimProject(new File(getClass().getResource("/outside/scenario.xml").toURI()));
		string(RosimProperties.IOUTPUTDIR, dir.toString());
		string(RosimProperties.IOUTPUTSCENNAME, "scen");
		scenDir = dir.resolve("scen.rosim").toFile();
		set(RosimProperties.IUSELINUXOPMANDWICALC, 1);
		set(RosimProperties.IINPUTDECKRESIN, 0);
		set(RosimProperties.IOUTPUTRESIN3DMODEL, 0);
		set(RosimProperties.IOUTPUTRESINWELLS, 0);
		set(RosimProperties.IFLOWSIMULATOROPTION, 1);
	}

	static void set(int property, double value) {
		PropertyFactory.getProperty(property).setDefaultValue(value);
	}

	static void string(int property, String value) {
		((StringProperty) PropertyFactory.getProperty(property)).setInput(value);
	}

	/** Prepare Flow Model through OPM (NOSIM deck) and wicalc_app, then a flow run of the scenario deck. */
	private Recorder prepareAndRun(int environment, int mode) throws Exception {
		set(RosimProperties.IOPMRUNENV, environment);
		set(RosimProperties.IOPMFLOWMODE, mode);
		Recorder tracker = new Recorder();
		GenStaticModelDeck prepare = new GenStaticModelDeck();
		prepare.calculate(tracker);

		// wicalc_app's connections come back into the model and its decks
		RosimData model = prepare.getRosimData();
		// The injector must come back with exactly two connection lines, the producer with at
		// least two.
		List<CompdatLine> inj = model.findEclWell("INJ").compdatLines;
		assertEquals(2, inj.size());
		assertTrue(model.findEclWell("PROD").compdatLines.size() >= 2);
		// wicalc_app's factors are saved first because WiCalc then writes its vertical-only
		// factors into the same lines; each pair must agree within 1e-4 of the saved one.
		List<Float> wicalc = new ArrayList<>();
		for (CompdatLine l : inj)
			wicalc.add(l.conFact);
		WiCalc.wiCalcRosimWellsVerticalOnly(model, tracker);
		for (int n = 0; n < 2; n++)
			assertEquals(model.findEclWell("INJ").compdatLines.get(n).conFact, wicalc.get(n), 1e-4 * wicalc.get(n));
		String deck = Files.readString(RosimFilesUtil.getOpmDeckFile(scenDir, "scen").toPath());
		// The deck must hold the first factor as String.valueOf prints the float.
		assertTrue(deck.contains(String.valueOf(wicalc.get(0))), deck);
		assertTrue(RosimFilesUtil.getStaticEgridFile(scenDir, "scen").exists());

		tracker = new Recorder();
		new OpmFlow().calculate(tracker);
		Thread.sleep(200); // the last lines of the commands' output
		// Mode 1 gives the full OPM case and any other mode the one-phase case; its UNRST and
		// UNSMRY paths come from the EGRID path by swapping the extension.
		File egrid = mode == 1 ? RosimFilesUtil.getOpmEgridFile(scenDir, "scen") : RosimFilesUtil.getOpmOnePhaseEgridFile(scenDir, "scen");
		assertTrue(new File(egrid.getPath().replace("EGRID", "UNRST")).exists(), tracker::log);
		assertTrue(tracker.log().contains(egrid.getPath().replace("EGRID", "UNSMRY")));
		// The last progress value must lie within 0.75..1.25.
		assertEquals(1.0, tracker.progress.get(tracker.progress.size() - 1), 0.25);
		assertTrue(tracker.errors.isEmpty(), tracker.errors::toString);
		return tracker;
	}

	@Test
	void onePhaseEnergyInWsl() throws Exception {
		Recorder tracker = prepareAndRun(0, 0);
		assertTrue(tracker.log().contains("WSL process started with ID"));
	}

	@Test
	void threePhaseInDocker() throws Exception {
		// Environment 1 with mode 1 runs in docker, and environment 0 with mode 0 (above) runs
		// through WSL; each leaves its own log line.
		Recorder tracker = prepareAndRun(1, 1);
		assertTrue(tracker.log().contains("Removing docker container"));
	}

	/** Option 2: a deck of the user's; a broken one gives the code's OPM error. */
	@Test
	void customDeck() throws Exception {
		set(RosimProperties.IFLOWSIMULATOROPTION, 2);
		set(RosimProperties.IOPMRUNENV, 0);
		set(RosimProperties.IOPMFLOWMODE, 0);
		// Results go to a folder named after the deck file, here dir/case with upper-case CASE
		// files.
		Files.writeString(dir.resolve("case.data"), DECK);
		string(RosimProperties.IOPMINPUTFILE, dir.resolve("case.data").toString());
		Recorder tracker = new Recorder();
		new OpmFlow().calculate(tracker);
		assertEquals(List.of(0.05, 0.5), tracker.progress);
		assertTrue(Files.exists(dir.resolve("case/CASE.UNSMRY")));
		assertTrue(tracker.log().contains(dir.resolve("case/CASE.UNSMRY").toString()), tracker::log);
		assertTrue(tracker.errors.isEmpty(), tracker.errors::toString);

		// An INCLUDE of a file that does not exist, inserted after INIT, makes the deck fail;
		// switching to environment 1 checks the error path in docker too.
		Files.writeString(dir.resolve("BAD.DATA"), DECK.replace("INIT\n", "INIT\nINCLUDE\n 'MISSING.GRDECL' /\n"));
		string(RosimProperties.IOPMINPUTFILE, dir.resolve("BAD.DATA").toString());
		set(RosimProperties.IOPMRUNENV, 1);
		tracker = new Recorder();
		new OpmFlow().calculate(tracker);
		assertTrue(tracker.errors.contains(tno.geoenergy.util.CMD.OPM_ERROR_STRING));
		assertFalse(Files.exists(dir.resolve("BAD/BAD.UNSMRY")));
	}

	/** The View buttons reach the viewer with the scenario's case; a missing case is logged. */
	@Test
	void viewers() throws Exception {
		// Only empty files are made: the static EGRID and the OPM case's SMSPEC and UNSMRY, but
		// not the OPM EGRID.
		File static_ = RosimFilesUtil.getStaticEgridFile(scenDir, "scen");
		static_.getParentFile().mkdirs();
		Files.writeString(static_.toPath(), "");
		File summary = new File(RosimFilesUtil.getOpmEgridFile(scenDir, "scen").getPath().replace("EGRID", "SMSPEC"));
		summary.getParentFile().mkdirs();
		Files.writeString(summary.toPath(), "");
		Files.writeString(new File(summary.getPath().replace("SMSPEC", "UNSMRY")).toPath(), "");

		Recorder tracker = new Recorder();
		new ViewStaticModel().calculate(tracker);
		new ViewOpmResults(1).calculate(tracker);
		new ViewPostProcResults().calculate(tracker);
		Thread.sleep(500);
		String log = tracker.log();
		assertTrue(log.contains("would show the 3D grid of case 'SCEN_STATIC_MODEL'"), log);
		assertTrue(log.contains("would plot the summary vectors WWIR* WWPR* WTPCHEA* WBHP* of 'SCEN_OPM_FLOW'"), log);
		assertTrue(log.contains("case 'SCEN_OPM_FLOW' not found"), log);
		// Exactly two errors come back in this order, for the OPM EGRID and the post-processing
		// EGRID that were never made; the static viewer's file exists, so it reports none.
		assertEquals(List.of("The following file could not be read: " + RosimFilesUtil.getOpmEgridFile(scenDir, "scen").getAbsolutePath(),
				"The following file could not be read: " + RosimFilesUtil.getPostProcEgridFile(scenDir, "scen").getAbsolutePath()),
				tracker.errors);
	}
}

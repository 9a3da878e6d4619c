package tno.geoenergy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.concurrent.Task;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.gui.FxTest;
import tno.geoenergy.gui.ProgressTrackerConsole;
import tno.test.UbuntuTest;

/**
 * The outside-program commands ROSIM builds, run through cmd /c, wsl -e and docker (stubs/bin
 * first on PATH) with OPM Flow on a three-cell water-only thermal deck.
 */
class CMDTest {

	static final String DECK = "RUNSPEC\nDIMENS\n 3 1 1 /\nTHERMAL\nWATER\nMETRIC\nUNIFOUT\nSTART\n 1 'JAN' 2015 /\n"
			+ "WELLDIMS\n 2 1 1 2 /\nGRID\nINIT\nDX\n 3*100 /\nDY\n 3*100 /\nDZ\n 3*50 /\nTOPS\n 3*1000 /\nPORO\n 3*0.2 /\n"
			+ "PERMX\n 3*500 /\nPERMY\n 3*500 /\nPERMZ\n 3*50 /\nTHCROCK\n 3*200 /\nTHCWATER\n 3*50 /\n"
			+ "PROPS\nPVTW\n 100 1.0 4.4E-5 0.5 0 /\nSPECHEAT\n 0 0.5 4.2 0.25\n 200 0.5 4.2 0.25 /\nDENSITY\n 850 1000 0.85 /\n"
			+ "ROCK\n 100 1E-5 /\nSPECROCK\n 0 2000\n 200 2000 /\nSOLUTION\nEQUIL\n 1025 100 /\nTEMPI\n 3*60 /\n"
			+ "SUMMARY\nWBHP\n '*' /\nSCHEDULE\nWELSPECS\n 'INJ1' 'G1' 1 1 1* 'WAT' /\n 'PROD1' 'G1' 3 1 1* 'WAT' /\n/\n"
			+ "COMPDAT\n 'INJ1' 1 1 1 1 'OPEN' 1* 20.0 0.2 /\n 'PROD1' 3 1 1 1 'OPEN' 1* 20.0 0.2 /\n/\n"
			+ "WCONINJE\n 'INJ1' 'WAT' 'OPEN' 'RATE' 500 1* 300 /\n/\nWCONPROD\n 'PROD1' 'OPEN' 'WRAT' 1* 500 1* 1* 1* 50 /\n/\n"
			+ "WTEMP\n 'INJ1' 30 /\n/\nTSTEP\n 2*30 /\nEND\n";

	@TempDir
	Path dir;

	/** Records what CMD reports. */
	static class Recorder extends ProgressTrackerConsole {
		final List<Double> progress = new ArrayList<>();
		final StringBuilder log = new StringBuilder();
		final List<String> errors = new ArrayList<>();

		@Override
		public void setProgress1(double p) {
			progress.add(p);
		}

		@Override
		public synchronized void addLogText(String text) {
			log.append(text);
		}

		@Override
		public synchronized void setLogError(String message) {
			errors.add(message);
		}
	}

	static boolean onPath(String program) {
		for (String p : System.getenv("PATH").split(File.pathSeparator))
			if (new File(p, program).canExecute())
				return true;
		return false;
	}

	@BeforeAll
	static void outsidePrograms() {
		assumeTrue(onPath("cmd") && onPath("docker"), "stubs/bin is not first on PATH");
		assumeTrue(onPath("flow"), "OPM Flow is not installed");
	}

	/** OpmFlow's WSL command: the process ID, the progress of each report step and the results. */
	@Test
	void wslRunsFlowAndReportsProgress() throws Exception {
		Files.writeString(dir.resolve("CASE.DATA"), DECK);
		Recorder tracker = new Recorder();
		CMD cmd = new CMD(Runtime.getRuntime(), tracker);
		cmd.runCommands("cmd /c " + CMDCommands.testWslFlowWithErrorMessage, true, false);
		cmd.runCommands("cmd /c wsl -e  which flow_onephase_energy >nul 2>nul  && wsl -e  sh -c \"echo $$; exec "
				+ CMDCommands.opmFlowCommand("CASE.DATA", "OUT", dir.toString(), 0, true) + "\"", true, false, true);
		Thread.sleep(200);
		assertTrue(cmd.wslProcessID > 0, tracker.log::toString);
		assertTrue(tracker.log.toString().contains("WSL process started with ID: " + cmd.wslProcessID));
		assertEquals(List.of(0.05, 0.5), tracker.progress);
		assertFalse(cmd.opmTerminatedAbruptly);
		assertTrue(tracker.errors.isEmpty(), tracker.errors::toString);
		assertTrue(Files.exists(dir.resolve("OUT/CASE.UNSMRY")));
	}

	/** OpmFlow's Docker commands: container with the deck folder mounted, flow in it, removal. */
	@Test
	void dockerContainerRunsFlowOnTheMountedFolder() throws Exception {
		Files.writeString(dir.resolve("CASE.DATA"), DECK);
		Recorder tracker = new Recorder();
		CMD cmd = new CMD(Runtime.getRuntime(), tracker);
		String container = "rosim-container-test" + ProcessHandle.current().pid();
		String ready = "cmd /c docker info >nul 2>nul  && docker image inspect opm_wicalc_2021.05 >nul 2>nul  && ";
		cmd.runCommands("cmd /c " + DockerCommands.testDockerWithErrorMessage, true, false);
		cmd.runCommands(ready + DockerCommands.createContainer(dir.toString(), container, "rosim-data"), true, false);
		cmd.runCommands(ready + DockerCommands.testContainer(container) + " && "
				+ DockerCommands.opmSimulation("CASE.DATA", "OUT", container, "rosim-data", 1), true, false, true);
		cmd.runCommands(ready + DockerCommands.removeContainer(container), true, true);
		Thread.sleep(200);
		assertTrue(tracker.log.toString().contains("Flow simulation finished"), tracker.log::toString);
		assertTrue(tracker.errors.isEmpty(), tracker.errors::toString);
		assertTrue(Files.exists(dir.resolve("OUT/CASE.UNSMRY")));

		// the removed container is gone: its test logs the code's error
		cmd.runCommands("cmd /c " + DockerCommands.testContainerWithErrorMessage(container), true, false);
		Thread.sleep(200);
		assertTrue(cmd.opmErrorOccurred);
		assertTrue(tracker.log.toString().contains("ERROR: Container '" + container + "' is not running"));
	}

	/** An OPM error in a broken deck aborts with the code's message. */
	@Test
	void flowErrorIsReported() throws Exception {
		Files.writeString(dir.resolve("BAD.DATA"), DECK.replace("INIT\n", "INIT\nINCLUDE\n 'MISSING.GRDECL' /\n"));
		Recorder tracker = new Recorder();
		CMD cmd = new CMD(Runtime.getRuntime(), tracker);
		cmd.runCommands("cmd /c wsl -e  sh -c \"echo $$; exec "
				+ CMDCommands.opmFlowCommand("BAD.DATA", "OUT", dir.toString(), 1, true) + "\"", true, false, true);
		Thread.sleep(200);
		assertTrue(cmd.opmErrorOccurred);
		assertTrue(tracker.errors.contains(CMD.OPM_ERROR_STRING));
	}

	/** UbuntuTest's task: a WSL program that is not there is logged, then dir, wsl echo and echo run. */
	@Test
	void ubuntuTestTask() throws Exception {
		FxTest.start();
		Task<Object> task = UbuntuTest.createTask();
		new Thread(task).start();
		assertEquals("", task.get(60, TimeUnit.SECONDS));
		String log = FxTest.waitFor(() -> task.getMessage().contains("hello\nhello") ? task.getMessage() : null);
		assertTrue(log.contains("flow_one_phase_energy: command not found"), log);
		assertTrue(log.contains("pom.xml"), log);
	}
}

package tno.geoenergy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.concurrent.Task;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.gui.FxTest;
import tno.gui.RosimFilesUtil;
import tno.test.UbuntuTest;

/** Windows command lines (cmd /c, wsl -e, attrib) run through the stand-ins of stubs/bin. */
class CMDTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void standIns() {
		boolean found = false;
		for (String p : System.getenv("PATH").split(File.pathSeparator))
			found |= new File(p, "cmd").canExecute();
		assumeTrue(found, "stubs/bin is not first on PATH");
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

	/** On Windows a new scenario folder gets the ROSIM icon: desktop.ini and the icon, read-only. */
	@Test
	void scenarioFolderIcon() throws Exception {
		Class.forName("tno.gui.RosimDialog"); // loaded (and the process launcher set up) as on this OS
		Runtime.getRuntime().exec("cmd /c echo").waitFor();
		File scen = dir.resolve("scen.rosim").toFile();
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		try {
			RosimFilesUtil.createNewScenarioFolderStatic(scen, null);
		} finally {
			System.setProperty("os.name", os);
		}
		List<String> ini = Files.readAllLines(new File(scen, "desktop.ini").toPath());
		assertEquals(List.of("[.ShellClassInfo]", "IconResource=\"ROSIM_icon.ico\"", "IconIndex=0",
				"InfoTip=Renaming this directory, or altering its content, might corrupt this ROSIM project."), ini);
		for (String f : new String[] { "desktop.ini", "ROSIM_icon.ico" })
			assertFalse(Files.getPosixFilePermissions(scen.toPath().resolve(f)).contains(PosixFilePermission.OWNER_WRITE), f);
		assertTrue(Files.getPosixFilePermissions(scen.toPath()).contains(PosixFilePermission.OWNER_WRITE));
	}

	/** Without a progress tracker a command that writes more than a pipe holds still ends. */
	@Test
	void muchOutputWithoutTracker() {
		assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> new CMD(Runtime.getRuntime(), null).runCommands("cmd /c seq 1 200000", true, false));
	}
}

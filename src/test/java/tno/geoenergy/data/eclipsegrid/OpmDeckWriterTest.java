/*
 * Builds a two-well RosimData on the small test grid, reads connections from a COMPDAT file, and
 * writes the grid and four DATA decks through OpmDeckWriter with different writeFile arguments.
 * The text of one deck is checked. When a "flow" executable is on the PATH, each deck is then run
 * and must finish with exit code 0.
 */
package tno.geoenergy.data.eclipsegrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.data.rosim.RosimWell;

/** The deck variants of a custom grid and compdat file; OPM Flow runs them when it is installed. */
class OpmDeckWriterTest {

	@TempDir
	Path dir;

	@Test
	void deckVariantsRunInFlow() throws Exception {
		RosimData rosimData = new RosimData(null);
		rosimData.startDate = LocalDate.of(2015, 1, 1);
		rosimData.endDate = LocalDate.of(2016, 1, 1);
		RosimWell prod = rosimData.addWell("PROD1", "G1", 50, 50, 0, 1010, 1110, 7, 0, 0, 0);
		prod.addFlowConstraintChange(LocalDate.of(2015, 1, 1), -20, 50, -1);
		RosimWell inj = rosimData.addWell("INJ1", "G1", 250, 50, 0, 1030, 1130, 7, 0, 0, 0);
		inj.addFlowConstraintChange(LocalDate.of(2015, 1, 1), 20, 300, 30);
		rosimData.initRefDepth = 1050;
		rosimData.initRefPres = 150;
		// The grid comes from a copy of small.GRDECL rather than from model layers.
		rosimData.addCustomGrdeclFile(new File(EclipseGridTest.copySmallGrid(dir)));
		// as in GenStaticModelDeck, a custom grid is not built from layers
		rosimData.calcInitPressures();
		Path compdat = dir.resolve("compdat.txt");
		Files.writeString(compdat, "COMPDAT\n 'PROD1' 1 1 1 2 'OPEN' 1* 20.0 0.1778 /\n 'INJ1' 3 1 1 2 'OPEN' 1* 20.0 0.1778 /\n/\n");
		// Both wells connect in layers 1 to 2 of their column.
		rosimData.readCompdatFile(compdat.toFile(), false);
		new EclipseGridWriter(dir.resolve("CASE.GRDECL").toString(), rosimData.eclipseGrid, EclipseGridWriter.OPM, null);

		String[] decks = { "FULL3", "FULL1", "STATIC", "WICALC" };
		int[][] variants = { { 0, 1 }, { 0, 0 }, { 1, 1 }, { 2, 1 } };
		for (int n = 0; n < decks.length; n++)
			new OpmDeckWriter(dir.resolve(decks[n] + ".DATA").toString(), "CASE.GRDECL", rosimData).writeFile(variants[n][0], variants[n][1]);
		// WELLDIMS: 2 wells, 2 connections in one compdat line each
		assertTrue(Files.readString(dir.resolve("FULL1.DATA")).contains("\r\n2 2 1 2 /"));

		boolean flow = false;
		// Scans every PATH entry for an executable named flow; if none is found, assumeTrue skips
		// the rest rather than failing the test.
		for (String p : System.getenv("PATH").split(File.pathSeparator))
			flow |= new File(p, "flow").canExecute();
		assumeTrue(flow, "OPM Flow is not installed");
		for (String deck : decks) {
			// Each deck writes to its own output folder, and its combined console output goes to a
			// log that is shown in the failure message.
			Process run = new ProcessBuilder("flow", deck + ".DATA", "--output-dir=out_" + deck).directory(dir.toFile())
					.redirectErrorStream(true).redirectOutput(dir.resolve(deck + ".log").toFile()).start();
			assertTrue(run.waitFor(5, TimeUnit.MINUTES), deck);
			assertEquals(0, run.exitValue(), deck + ": " + Files.readString(dir.resolve(deck + ".log")));
		}
		// Besides exiting cleanly, the FULL1 run must have produced a restart file.
		assertTrue(Files.exists(dir.resolve("out_FULL1/FULL1.UNRST")));
	}
}

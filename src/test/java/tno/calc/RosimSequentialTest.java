package tno.calc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quamevan.AquiferProject;
import tno.ROSIMBatchTest;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;

/** The sequential DoubletCalc API on the batch test's model. */
class RosimSequentialTest {

	@AfterEach
	void staticFlags() {
		AquiferProject.useDynamicProps = false;
		EclipseGrid.directLoadGlobalCoords = false;
	}

	@Test
	void stepsAndReversesTheDoubletModel(@TempDir Path dir) throws Exception {
		File xml = dir.resolve("settings.xml").toFile();
		Files.writeString(xml.toPath(), ROSIMBatchTest.SETTINGS.replace("WICALC", "0.0").replace("FLOW", "0.0"));
		RosimSequential seq = new RosimSequential(xml, false, 5);
		double[] inject = { 100, -100 }, temps = { 30, -1 };
		double[] first = seq.getTempsNextTimeStep(inject, temps, 24 * 30);
		double[] second = seq.getTempsNextTimeStep(inject, temps, 24 * 30);
		// the injector at its injection temperature, the producer still at the aquifer's 11 + 34 x 2.2 C
		assertEquals(30, first[0], 1e-6);
		assertEquals(85.8, first[1], 0.1);
		// the step taken again from the state before it gives the same temperatures
		seq.reverseTimeSteps(1);
		assertArrayEquals(second, seq.getTempsNextTimeStep(inject, temps, 24 * 30), 1e-9);
		// the wells' flows must balance
		assertThrows(Exception.class, () -> seq.getTempsNextTimeStep(new double[] { 100, -90 }, temps, 24));
	}
}

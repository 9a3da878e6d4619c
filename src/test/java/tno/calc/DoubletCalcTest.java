package tno.calc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quamevan.AquiferProject;
import tno.geoenergy.data.eclbin.EclBinIO;
import tno.geoenergy.data.eclbin.EclBinKeyword;
import tno.geoenergy.data.eclbin.EclBinKeywordContainer;
import tno.geoenergy.data.eclipsegrid.EclipseGridWriter;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.data.rosim.RosimWell;
import tno.geoenergy.gui.ProgressTrackerConsole;
import tno.geoenergy.properties.Grid2DProperty;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.StringProperty;
import tno.gui.RosimProperties;

/**
 * ROSIM's Java flow simulation on a scenario of 12 x 10 cells of 100 m: a 100 m aquifer of two
 * layers with an injector (150 m3/h at 35 C) and a producer 500 m apart.
 */
class DoubletCalcTest {

	@TempDir
	Path dir;

	@AfterEach
	void staticFlags() {
		AquiferProject.useDynamicProps = false;
		RosimData.consoleOutput = true;
	}

	private RosimData scenario() throws Exception {
		RosimData r = new RosimData(new ProgressTrackerConsole());
		RosimData.consoleOutput = false;
		r.nx = 12;
		r.ny = 10;
		r.dx = r.dy = 100;
		r.modelTopDepthProperty = new Grid2DProperty(2000);
		r.model3DDir = dir.toFile();
		r.startDate = LocalDate.of(2020, 1, 1);
		r.endDate = LocalDate.of(2021, 1, 1);
		r.reportStepTimeUnit = RosimData.MONTH;
		r.reportStepIncr = 3;
		r.initRefDepth = 2050;
		r.initRefPres = 205;
		r.waterViscTempDep = r.waterDensTempDep = r.wellCellsInjTemp = true;
		r.addModelLayer(Arrays.asList("aquifer;2;thickness;100;1;11;31;0.2;1;500;500;50;3;0.6;70000;1000;2650".split(";")));
		double[][] xy = { { 350, 450 }, { 850, 450 } };
		for (int w = 0; w < 2; w++) {
			RosimWell well = r.addWell(w == 0 ? "INJ" : "PROD", "G1", xy[w][0], xy[w][1], 0, 2000, 2100, 8.5, 0, 100, 0);
			well.addDeviationPoint(0, 0, 0);
			well.addDeviationPoint(2500, 0, 0);
			well.addFlowConstraintChange(r.startDate, w == 0 ? 150 : -150, w == 0 ? 400 : 50, w == 0 ? 35 : -1);
		}
		r.calcXYZMdPerfs();
		r.buildEclipseGrid();
		r.calcInitPressures();
		r.wiCalcAllWells();
		return r;
	}

	/*
	 * DoubletCalc's run as it calls the project: from the serialized scenario and its GRDECL to
	 * the ECL files, report step by report step; ROSIM's own properties are back afterwards.
	 */
	@Test
	void scenarioToEclFiles() throws Exception {
		RosimData r = scenario();
		File grdecl = dir.resolve("S_DOUBLETCALC.GRDECL").toFile(), input = dir.resolve("S_DOUBLETCALC.DCINPUT").toFile();
		new EclipseGridWriter(grdecl.getPath(), r.eclipseGrid, 0, null);
		r.writeDoubletCalcInputFile(input);
		RosimData read;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(input))) {
			read = (RosimData) in.readObject();
		}
		PropertyFactory.clearAllProperties();
		int host = PropertyFactory.generateProperty("rosim setting", "-", PropertyFactory.ISCALAR, 7.0, 0, true);
		PropertyFactory.setITYPEGEOM(2);

		AquiferProject p = new AquiferProject(3);
		p.initiateAquiferProperties(read, grdecl, new ProgressTrackerConsole());
		File voxets = dir.resolve("voxet").toFile(), egrid = dir.resolve("S_DOUBLETCALC.EGRID").toFile();
		voxets.mkdirs();
		p.calculate3D(voxets, new ProgressTrackerConsole(), null, egrid, false);

		assertEquals(7.0, PropertyFactory.getProperty(host).getDefaultValue(), 0);
		assertEquals(2, PropertyFactory.getITYPEGEOM());
		assertTrue(new File(voxets, "temp4.vo").exists());
		EclBinKeywordContainer c = new EclBinKeywordContainer();
		EclBinIO.readAllEclFiles(egrid, c);
		EclBinKeyword params = c.findKeyword("PARAMS", EclBinKeywordContainer.UNSMRY);
		assertEquals(5, params.valuesFloat.size());
		float[] last = params.valuesFloat.get(4);
		// TIME YEARS, then per vector INJ and PROD: WWIR WWIT WWPR WWPT WBHP WTPCHEA
		assertEquals(366, last[0], 0);
		assertEquals(3600, last[2], 1e-3);
		assertEquals(3600, last[7], 1e-3);
		float pref = r.eclipseGrid.getPropertyVoxet("PRESSURE").getValues()[0][4][3];
		assertTrue(last[10] > pref + 1 && last[11] < pref - 1, "injector above, producer below the initial pressure");
		float[] temp = c.findKeyword("TEMP", EclBinKeywordContainer.UNRST).valuesFloat.get(4);
		assertEquals(35, temp[4 * 12 + 3], 1e-4);
		assertEquals(r.eclipseGrid.getPropertyVoxet("TEMPI").getValues()[0][0][11], temp[11], 0.05);
	}

	/* a scenario whose DoubletCalc input can't be read stops the calculation */
	@Test
	void unreadableInputStopsTheCalculation() throws Exception {
		PropertyFactory.setXMLSEPARATOR(";");
		new RosimProject(new File(getClass().getResource("/outside/scenario.xml").toURI()));
		((StringProperty) PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR)).setInput(dir.toString());
		((StringProperty) PropertyFactory.getProperty(RosimProperties.IOUTPUTSCENNAME)).setInput("scen");
		Files.createDirectories(dir.resolve("scen.rosim"));
		Files.writeString(dir.resolve("scen.rosim/scen_DOUBLETCALC.DCINPUT"), "no object stream");
		assertThrows(StreamCorruptedException.class, () -> new DoubletCalc().readPropertyValues());
	}

	/*
	 * RosimSequential's calls on DoubletCalc: weekly steps of given rates, the temperatures of the
	 * wells after each, and steps taken back from memory and done again.
	 */
	@Test
	void sequentialStepsAndReversal() throws Exception {
		RosimData r = scenario();
		r.sequentialNrOfTimeStepsInMemory = 3;
		DoubletCalc dc = new DoubletCalc(true);
		dc.initializeSequential(r);
		double[][] temps = new double[5][];
		for (int s = 0; s < 5; s++) {
			dc.setFlowsTempsNextSeqTimeStep(new double[] { 150, -150 }, new double[] { 35, -1 }, 24 * 7);
			dc.calcNextSeqTimeStep();
			temps[s] = dc.getTempsLastSeqTimeStep();
		}
		assertEquals(35, temps[4][0], 1e-9);
		assertEquals(11 + 31 * 2.05, temps[4][1], 0.1);
		// taking back no step leaves the model as it is
		dc.reverseTimeSteps(0);
		assertArrayEquals(temps[4], dc.getTempsLastSeqTimeStep(), 0);
		dc.reverseTimeSteps(2);
		dc.setFlowsTempsNextSeqTimeStep(new double[] { 150, -150 }, new double[] { 35, -1 }, 24 * 7);
		dc.calcNextSeqTimeStep();
		assertArrayEquals(temps[3], dc.getTempsLastSeqTimeStep(), 1e-9);
		// a producer whose rate is reversed stops being held at the injection temperature
		dc.setFlowsTempsNextSeqTimeStep(new double[] { -150, 150 }, new double[] { -1, 35 }, 24 * 7);
		dc.calcNextSeqTimeStep();
		assertTrue(dc.getTempsLastSeqTimeStep()[0] > 35);
		assertThrows(Exception.class, () -> dc.reverseTimeSteps(4));
	}
}

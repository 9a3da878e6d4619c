package tno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.calc.PostProcCalc;
import tno.geoenergy.data.eclbin.EclBinIO;
import tno.geoenergy.data.eclbin.EclBinKeyword;
import tno.geoenergy.data.eclbin.EclBinKeywordContainer;

/**
 * The batch command on a model of 20 x 15 cells of 100 m and three layers (8 cells), an injector
 * and a producer, two years of flow: run as its users do, in its own JVM (it ends with
 * System.exit), from the folder that holds the settings file.
 */
public class ROSIMBatchTest {

	public static final String SETTINGS = """
			<?xml version="1.0" encoding="UTF-8"?>
			<project type_id="2">
			  <select_output_scenario>base</select_output_scenario>
			  <for_static_model_use_linux_opm_wicalc>WICALC</for_static_model_use_linux_opm_wicalc>
			  <flow_simulator_option>FLOW</flow_simulator_option>
			  <opm_flow_mode>1.0</opm_flow_mode>
			  <x_spacing__grid_cell_size_>100.0</x_spacing__grid_cell_size_>
			  <x_number_of_cells>20.0</x_number_of_cells>
			  <y_spacing__grid_cell_size_>100.0</y_spacing__grid_cell_size_>
			  <y_number_of_cells>15.0</y_number_of_cells>
			  <model3d_layers>
			    <row>top layer;2;thickness;100;1;11;34;0.12;0.9;20;20;2;4.0;0.6;70000;1000;2700</row>
			    <row>aquifer;4;thickness;200;1;11;34;0.2;0.9;400;400;40;4.0;0.6;70000;1000;2700</row>
			    <row>bottom layer;2;thickness;100;1;11;34;0.12;0.9;20;20;2;4.0;0.6;70000;1000;2700</row>
			  </model3d_layers>
			  <simulation_end_date>18993.0</simulation_end_date>
			  <well_name>INJ;PROD</well_name>
			  <x_coordinate_well_head>525.0;1475.0</x_coordinate_well_head>
			  <y_coordinate_well_head>725.0;725.0</y_coordinate_well_head>
			  <top_open_section_measured_depth__along_hole_>2100.0;2100.0</top_open_section_measured_depth__along_hole_>
			  <base_open_section_measured_depth__along_hole_>2300.0;2300.0</base_open_section_measured_depth__along_hole_>
			  <flow_profile>
			    <well><row>2020;1;1;100;300;30</row><row>2021;1;1;50;300;30</row></well>
			    <well><row>2020;1;1;-100;150;-1</row><row>2021;1;1;-50;150;-1</row></well>
			  </flow_profile>
			  <post_proc_layer_properties>
			    <row>1;20;0.25;1e-5;1;0.6;0.9;30;-1</row>
			    <row>2;15;0.2;1e-5;1;0.6;0.9;30;60</row>
			    <row>3;20;0.25;1e-5;1;0.6;0.9;30;-1</row>
			  </post_proc_layer_properties>
			  <lithostatic_gradient__mpa_km_>23.0</lithostatic_gradient__mpa_km_>
			</project>
			""";

	@TempDir
	Path dir;

	/** runs ROSIMBatch with args in dir, stubs/bin first on PATH; returns the exit code, fills out */
	private int batch(StringBuilder out, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "tno.ROSIMBatch"));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
		pb.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		out.append(new String(p.getInputStream().readAllBytes()));
		return p.waitFor();
	}

	private void settings(String wicalc, String flow) throws Exception {
		Files.writeString(dir.resolve("settings.xml"), SETTINGS.replace("WICALC", wicalc).replace("FLOW", flow));
	}

	private static boolean onPath(String program) {
		for (String p : System.getenv("PATH").split(File.pathSeparator))
			if (new File(p, program).canExecute())
				return true;
		return false;
	}

	/** Java only: the static model, the decks, the DoubletCalc input and its results. */
	@Test
	void prepareThenDoubletCalc() throws Exception {
		settings("0.0", "0.0");
		Files.createDirectory(dir.resolve("out"));
		StringBuilder out = new StringBuilder();
		assertEquals(0, batch(out, "-f", "settings.xml", "-o", "out/Case.rosim"), out::toString);
		// -o names the scenario: the folder name, lower-cased, without .rosim
		Path scen = dir.resolve("out/case.rosim");
		for (String f : new String[] { "case_OPM_FLOW.DATA", "case_OPM_FLOW_ONEPHASE.DATA", "case_DOUBLETCALC.GRDECL",
				"case_DOUBLETCALC.DCINPUT", "case_last_run_settings.xml", "case_STATIC_MODEL/CASE_STATIC_MODEL.EGRID",
				"case_DOUBLETCALC/CASE_DOUBLETCALC.EGRID", "case_DOUBLETCALC/CASE_DOUBLETCALC.UNRST" })
			assertTrue(Files.exists(scen.resolve(f)), f + "\n" + out);
		assertTrue(out.toString().contains("ROSIM finished"), out::toString);
		// the batch saves the project it ran, with the auto-show options off
		String lastRun = Files.readString(scen.resolve("case_last_run_settings.xml"));
		assertTrue(lastRun.contains("<select_output_scenario>case</select_output_scenario>"), lastRun);
		assertTrue(lastRun.contains("<auto_show_3d_model_in_resinsight>0.0</"), lastRun);
	}

	/**
	 * Three-phase OPM Flow, given the scenario folder by a relative -o (OPM runs elsewhere, so it
	 * gets absolute paths), and the stress post processing (4- and 3-argument forms) of its results.
	 */
	@Test
	void prepareThenOpmFlowThenPostProcessing() throws Exception {
		assumeTrue(onPath("flow"), "OPM Flow is not installed");
		settings("0.0", "1.0");
		Files.createDirectory(dir.resolve("out"));
		StringBuilder out = new StringBuilder();
		batch(out, "-f", "settings.xml", "-o", "out/opm.rosim", "-d");
		Path scen = dir.resolve("out/opm.rosim");
		Path egrid = scen.resolve("opm_OPM_FLOW/OPM_OPM_FLOW.EGRID");
		assertTrue(Files.exists(egrid.resolveSibling("OPM_OPM_FLOW.UNRST")), out::toString);

		Files.createDirectory(dir.resolve("pp"));
		String xml = dir.resolve("settings.xml").toString();
		PostProcCalc.main(new String[] { xml, scen.resolve("opm_DOUBLETCALC.GRDECL").toString(), egrid.toString(),
				dir.resolve("pp/PP.EGRID").toString() });
		EclBinKeywordContainer pp = new EclBinKeywordContainer();
		EclBinIO.readAllEclFiles(dir.resolve("pp/PP.EGRID").toFile(), pp);
		EclBinKeyword pres = pp.findKeyword("PRESSURE", "UNRST"), szz = pp.findKeyword(PostProcCalc.SZZ, "UNRST"),
				shmin = pp.findKeyword(PostProcCalc.SHMIN, "UNRST");
		float[] depth = pp.findKeyword("DEPTH", "INIT").valuesFloat.get(0);
		assertEquals(3, pres.valuesFloat.size());
		for (int t = 0; t < 3; t++)
			for (int i : new int[] { 0, 1200, depth.length - 1 }) {
				// vertical stress: 23 MPa/km lithostatic less the step 0 pressure, less its rise since step 0 (MPa)
				float p = pres.valuesFloat.get(t)[i], p0 = pres.valuesFloat.get(0)[i];
				assertEquals(0.023 * depth[i] - 0.1 * p0 - 0.1 * (p - p0), szz.valuesFloat.get(t)[i], 1e-3);
			}
		assertEquals(0.6 * szz.valuesFloat.get(0)[0], shmin.valuesFloat.get(0)[0], 1e-3);

		PostProcCalc.main(new String[] { xml, egrid.toString(), dir.resolve("pp/PP3.EGRID").toString() });
		assertTrue(Files.exists(dir.resolve("pp/PP3.UNRST")));
		Exception missing = assertThrows(Exception.class, () -> PostProcCalc.main(new String[] { xml,
				dir.resolve("NONE.EGRID").toString(), dir.resolve("pp/PP0.EGRID").toString() }));
		assertTrue(missing.getMessage().contains("simulation results are not available"), missing::toString);
	}

	/** the settings file's relative output directory, no -o: OPM Flow (one-phase) and wicalc_app get its absolute path */
	@Test
	void relativeOutputDirectoryOpmFlow() throws Exception {
		assumeTrue(onPath("flow"), "OPM Flow is not installed");
		Files.writeString(dir.resolve("settings.xml"), SETTINGS.replace("WICALC", "1.0").replace("FLOW", "1.0").replace(
				"<opm_flow_mode>1.0", "<output__results__directory>out</output__results__directory><opm_flow_mode>0.0"));
		Files.createDirectory(dir.resolve("out"));
		StringBuilder out = new StringBuilder();
		batch(out, "-f", "settings.xml");
		Path scen = dir.resolve("out/base.rosim");
		assertTrue(Files.exists(scen.resolve("base_WICALC/base_WICALC_compdat.txt")), out::toString);
		assertTrue(Files.exists(scen.resolve("base_OPM_FLOW_ONEPHASE/BASE_OPM_FLOW_ONEPHASE.UNRST")), out::toString);
	}

	/** an absolute path is taken as it is, also while its folder does not exist yet */
	@Test
	void absolutePathWithNewFolderKept() {
		File f = dir.resolve("new/Case.rosim").toFile();
		assertEquals(f, ROSIMBatch.absolutePathFile(f.getPath()));
	}

	/** -h and a missing -f print the usage; an unreadable settings file names itself. */
	@Test
	void helpAndInputErrors() throws Exception {
		StringBuilder help = new StringBuilder(), noFile = new StringBuilder(), bad = new StringBuilder();
		assertEquals(1, batch(help, "-h"));
		assertTrue(help.toString().contains("-f,--rosim-settings-file <arg>"), help::toString);
		batch(noFile, "-d");
		assertTrue(noFile.toString().startsWith("Missing required option: f"), noFile::toString);
		assertTrue(noFile.toString().contains("usage:"));
		Files.writeString(dir.resolve("bad.xml"), "<project><x_number_of_cells>");
		batch(bad, "-f", "bad.xml");
		assertTrue(bad.toString().contains("Error reading ROSIM settings xml file: " + dir.resolve("bad.xml")), bad::toString);
	}
}

package tno.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tno.geoenergy.gui.FxTest.onFx;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.ROSIMAPP;
import tno.ROSIMAPPBeta;
import tno.ROSIMBatchTest;
import tno.geoenergy.gui.FxTest;
import tno.geoenergy.properties.PropertyFactory;

/** The beta main window, as ROSIMAPPBeta starts it, with a project loaded and a button pressed. */
class RosimDialogTest {

	@TempDir
	Path dir;

	@AfterEach
	void release() {
		ROSIMAPP.isBetaVersion = false;
	}

	private static List<String> texts(TabPane pane) {
		return pane.getTabs().stream().map(Tab::getText).collect(Collectors.toList());
	}

	private static Node visible(Stage stage, String selector, String text) {
		return stage.getScene().getRoot().lookupAll(selector).stream().filter(n -> n.isVisible()
				&& (text == null || text.equals(((javafx.scene.control.Labeled) n).getText()))).reduce((a, b) -> b).orElseThrow();
	}

	/** the beta main window with the test project loaded, its scenario folder made */
	private Stage load() throws Exception {
		Path project = dir.resolve("project.xml");
		Files.writeString(project, ROSIMBatchTest.SETTINGS.replace("WICALC", "0.0").replace("FLOW", "0.0")
				.replace("<select_output_scenario>", "<output__results__directory>" + dir
						+ "</output__results__directory><auto_show_static_model_in_resinsight>0</auto_show_static_model_in_resinsight><select_output_scenario>"));
		Files.createDirectory(dir.resolve("base.rosim"));
		FxTest.start();
		return onFx(() -> {
			ROSIMAPP.isBetaVersion = true;
			PropertyFactory.setXMLSEPARATOR(";");
			ROSIMAPP.createRosimProperties();
			Stage s = new Stage();
			RosimDialog dialog = new RosimDialog(s, new ROSIMAPPBeta());
			ROSIMAPP.setDialog(dialog);
			dialog.loadProject(project.toFile());
			return s;
		});
	}

	@Test
	void loadsAProjectIntoItsTabsAndPreparesTheFlowModel() throws Exception {
		Stage stage = load();
		// the one tab pane shown: it and all its parents visible (loading replaces the pane, the well tabs nest one)
		TabPane tabs = onFx(() -> (TabPane) stage.getScene().getRoot().lookupAll(".tab-pane").stream().filter(n -> {
			for (Node p = n; p != null; p = p.getParent()) if (!p.isVisible()) return false;
			return true;
		}).findFirst().orElseThrow());
		onFx(() -> {
			assertEquals(List.of("Input 3D Static Model", "Input Wells", "Other Settings", "Input Flow Simulator",
					"Input Post Processing"), texts(tabs));
			tabs.getSelectionModel().select(1);
			return null;
		});
		// the well tabs, shown once their tab is
		TabPane wells = FxTest.waitFor(() -> (TabPane) tabs.getTabs().get(1).getContent().lookup(".tab-pane"));
		onFx(() -> {
			assertEquals(List.of("INJ", "PROD", "+"), texts(wells));
			assertTrue(((Button) visible(stage, ".button", "Run Post Processing")).isDisabled());
			Button prepare = (Button) visible(stage, ".button", "Prepare Flow Model");
			assertFalse(prepare.isDisabled());
			prepare.fire();
			return null;
		});
		Path scen = dir.resolve("base.rosim");
		FxTest.waitFor(() -> Files.exists(scen.resolve("base_STATIC_MODEL/BASE_STATIC_MODEL.EGRID")) ? true : null);
		// the GUI keeps the settings the model was prepared with, to compare before a flow run
		assertTrue(Files.readString(scen.resolve("base_last_run_settings.xml")).contains("<x_number_of_cells>20.0</"));
		assertTrue(Files.exists(scen.resolve("base_OPM_FLOW.DATA")));

		// with a custom COMPDAT file the well geometry is locked, also that of a well added then
		onFx(() -> {
			ComboBox<?> customCompdat = (ComboBox<?>) tabs.getTabs().get(1).getContent().lookupAll(".combo-box").stream()
					.filter(n -> !n.isDisabled() && ((ComboBox<?>) n).getItems().equals(List.of("no", "yes"))).findFirst().orElseThrow();
			customCompdat.getSelectionModel().select(1);
			wells.getSelectionModel().selectLast();
			return null;
		});
		List<Node> fields = FxTest.waitFor(() -> wells.getTabs().size() == 4
				? new ArrayList<>(wells.getTabs().get(2).getContent().lookupAll(".text-field")) : null);
		onFx(() -> {
			assertEquals("well_3", ((TextField) fields.get(0)).getText());
			assertFalse(fields.get(0).isDisabled());
			assertTrue(fields.stream().skip(1).allMatch(Node::isDisabled));
			return null;
		});
	}

	// while the flow model is prepared no project can be made, loaded or saved; once done again
	@Test
	void locksTheProjectButtonsWhileTheFlowModelIsPrepared() throws Exception {
		Stage stage = load();
		List<String> names = List.of("New Project", "Load Project Settings", "Save Project Settings");
		onFx(() -> {
			((Button) visible(stage, ".button", "Prepare Flow Model")).fire();
			names.forEach(name -> assertTrue(visible(stage, ".button", name).isDisabled(), name));
			return null;
		});
		FxTest.waitFor(() -> visible(stage, ".button", "Prepare Flow Model").isDisabled() ? null : true);
		onFx(() -> {
			names.forEach(name -> assertFalse(visible(stage, ".button", name).isDisabled(), name));
			return null;
		});
	}

	// a row deleted since the last run is one of the settings that differ
	@Test
	void deletedRowDiffersFromTheLastRun() throws Exception {
		Path gui = dir.resolve("gui.xml"), last = dir.resolve("last.xml");
		Files.writeString(gui, "<project>\n  <layers>\n    <row>a</row>\n  </layers>\n</project>\n");
		Files.writeString(last, "<project>\n  <layers>\n    <row>a</row>\n    <row>b</row>\n  </layers>\n</project>\n");
		Method diff = RosimDialog.class.getDeclaredMethod("settingsFilesDifference", File.class, File.class);
		diff.setAccessible(true);
		assertTrue(diff.invoke(null, gui.toFile(), last.toFile()).toString().contains("row:\n            b"));
	}
}

/*
 * Checks each JavaFX property widget the way the program's dialog uses it. A widget is placed on a
 * GridPane by PanelsUtil and shown, filled with PropertyFactory.updateGUIFromProject, edited, and
 * written back with updateProjectFromGUI. The registry is cleared first, so the global updates
 * reach only the properties a test creates. The tests cover single-value widgets, per-well fields
 * and spreadsheets, keyboard choice in a sheet, a cleared date, the scenario combo, and cancelling
 * the property selector. Every check on FX controls runs on the FX thread through onFx.
 */
package tno.geoenergy.gui.componentfx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tno.geoenergy.gui.FxTest.onFx;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.animation.PauseTransition;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;
import javafx.util.Duration;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.gui.FxTest;
import tno.geoenergy.gui.RecordingDialog;
import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;
import tno.geoenergy.gui.panelutilfx.PanelsUtil;
import tno.geoenergy.properties.Grid2DProperty;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.SpreadsheetProperty;
import tno.geoenergy.properties.WellProperty;
import tno.geoenergy.properties.WellSpreadsheetProperty;
import tno.geoenergy.properties.WellStringProperty;
import tno.geoenergy.tableutil.TableFD;
import tno.gui.spreadsheet.Model3DRow;
import tno.gui.spreadsheet.WellDeviationRow;

/**
 * Each widget, placed on a pane by PanelsUtil and shown, shows its property after
 * updateGUIFromProject and hands an edit back through updateProjectFromGUI, as ROSIM's dialog does
 * on load and save.
 */
class PropertyWidgetsTest {

	@BeforeEach
	void fresh() {
		// Clearing the registry stops properties from earlier tests from being updated through the
		// global calls below. A separator of ';' and two wells give each test the same start.
		FxTest.start();
		PropertyFactory.clearAllProperties();
		PropertyFactory.setXMLSEPARATOR(";");
		PropertyFactory.setITYPEVECTOR(2);
	}

	private static Property prop(String name, int geom, double value) {
		// Registers a numeric property with unit "m" and returns the registered object.
		return PropertyFactory.getProperty(PropertyFactory.generateProperty(name, "m", geom, value, PropertyFactory.UNKNOWN, true));
	}

	private static Property text(String name, int geom, String value) {
		// Registers a text property with no unit.
		return PropertyFactory.getProperty(PropertyFactory.generateProperty(name, "", geom, value, true));
	}

	/* cancelling the property selector keeps the property already chosen */
	@Test
	void cancelledPropertySelectorKeepsTheSelection() throws Exception {
		GuiPropertyButtonRadio model = new GuiPropertyButtonRadio();
		// model stands for the model file. The radio's fileName pairs that file with a property
		// after a '*'.
		model.fileName = "model.GRDECL";
		String chosen = onFx(() -> {
			GuiPropertyFieldButtonRadio radio = new GuiPropertyFieldButtonRadio(prop("permeability", PropertyFactory.IGRID2D, 500), 1, model);
			radio.options = new String[] { "PERMX", "PORO" };
			radio.fileName = "model.GRDECL*PORO";
			// The pause runs on the FX thread while getInput's dialog is open, and it fires Cancel
			// in every dialog pane it finds. The window list is copied first, because firing
			// Cancel closes a window while the list is being walked.
			PauseTransition cancel = new PauseTransition(Duration.millis(300));
			cancel.setOnFinished(e -> new ArrayList<>(Window.getWindows()).stream().map(w -> w.getScene().lookup(".dialog-pane"))
					.filter(p -> p != null).forEach(p -> ((Button) ((DialogPane) p).lookupButton(ButtonType.CANCEL)).fire()));
			cancel.play();
			// getInput returns only after the dialog closes, and the pause above is what closes
			// it.
			radio.getInput();
			return radio.fileName;
		});
		assertEquals("model.GRDECL*PORO", chosen);
	}

	@Test
	void singleValueWidgets(@TempDir File dir) throws Exception {
		File grid = new File(dir, "top.grd");
		// A Surfer ASCII grid of 3 by 2 nodes, with its x, y and z ranges, followed by the node
		// values.
		Files.writeString(grid.toPath(), "DSAA\n3 2\n0 100\n0 50\n1990 2010\n2000 2001 2002\n1990 1995 2010\n");
		Property dx = prop("x spacing", PropertyFactory.ISCALAR, 50);
		Property yesNo = prop("no flow boundary", PropertyFactory.ISCALAR, 1);
		// Dates are held as an epoch-day number.
		Property start = prop("start date", PropertyFactory.ISCALAR, LocalDate.of(2020, 1, 1).toEpochDay());
		Property xmax = prop("x maximum", PropertyFactory.ISCALAR, 3000);
		Property top = prop("model top depth", PropertyFactory.IGRID2D, 2000);
		Property compdat = text("compdat file", PropertyFactory.ISTRING, "none");
		Property outDir = text("output dir", PropertyFactory.ISTRING, "/data/rosim");
		Property notes = text("notes", PropertyFactory.ISTRING, "first run");
		Property table = text("stress table", PropertyFactory.ISTRING, "none");

		onFx(() -> {
			GuiPropertyField field = new GuiPropertyField(dx);
			GuiPropertyCombo combo = new GuiPropertyCombo(yesNo);
			GuiDate date = new GuiDate(start);
			GuiPropertyLabel label = new GuiPropertyLabel(xmax);
			GuiPropertyFieldButtonRadio radio = new GuiPropertyFieldButtonRadio(top);
			GuiFileLocation file = new GuiFileLocation(compdat);
			GuiDirectoryLocation directory = new GuiDirectoryLocation(outDir);
			GuiTextArea area = new GuiTextArea(notes, 3);
			GuiPropertyTableFD tableFD = new GuiPropertyTableFD(table, new TableFD());
			GridPane pane = new GridPane();
			int row = 1;
			for (tno.geoenergy.properties.guicomponents.GuiProperty gp : new tno.geoenergy.properties.guicomponents.GuiProperty[] {
					field, combo, date, label, radio, file, directory, area, tableFD })
				PanelsUtil.add2GridRowGuiProperty(pane, gp, 1, row++);
			// Showing the pane gives the controls their skins, as on screen.
			FxTest.show(pane);
			PropertyFactory.updateGUIFromProject();

			// Unlike the Swing field, this field shows 50 without a decimal part.
			assertEquals("50", field.valueTextField.getText());
			assertEquals(1, combo.comboBox.getSelectionModel().getSelectedIndex());
			assertEquals(LocalDate.of(2020, 1, 1), date.datePicker.getValue());
			assertEquals("3000", label.valueLabel.getText());
			assertEquals("2000", radio.valueTextField.getText());
			assertFalse(radio.useGridButton.isSelected());
			// "none" shows as an empty file label marked input-missing. The table widget below
			// shows "none" as it is.
			assertEquals("", file.fileLabel.getText());
			assertTrue(file.fileLabel.getStyleClass().contains("input-missing"));
			assertEquals("/data/rosim", directory.directoryLabel.getText());
			assertEquals("first run", area.textArea.getText());
			assertEquals("none", tableFD.fileLabel.getText());

			field.valueTextField.setText("75.5");
			combo.comboBox.getSelectionModel().select(0);
			date.datePicker.setValue(LocalDate.of(2030, 6, 1));
			label.valueLabel.setText("3050");
			radio.valueTextField.setText("2100");
			// The button switches top to grid mode. fileName is set by hand because no file
			// chooser runs.
			radio.useGridButton.fire();
			radio.fileName = grid.getPath(); // as the file chooser leaves it
			file.fileLabel.setText("/data/compdat.txt");
			directory.directoryLabel.setText("/data/other");
			area.textArea.setText("second run");
			tableFD.fileLabel.setText("/data/stress.csv");
			PropertyFactory.updateProjectFromGUI();

			assertEquals(75.5, dx.getDefaultValue());
			// Combo index 0 writes back 0.
			assertEquals(0.0, yesNo.getDefaultValue());
			assertEquals(LocalDate.of(2030, 6, 1).toEpochDay(), (long) start.getDefaultValue());
			assertEquals(3050.0, xmax.getDefaultValue());
			// The typed value is still stored even though the grid is now in use.
			assertEquals(2100.0, top.getDefaultValue());
			assertTrue(((Grid2DProperty) top).isUsegrid());
			assertEquals(grid.getPath(), ((Grid2DProperty) top).getInput().getPath());
			assertEquals("/data/compdat.txt", compdat.getInput());
			assertEquals("/data/other", outDir.getInput());
			assertEquals("second run", notes.getInput());
			assertEquals("/data/stress.csv", table.getInput());

			// a label showing no value leaves the property as it was; the grid file shows with View on
			label.valueLabel.setText("=====");
			PropertyFactory.updateProjectFromGUI();
			PropertyFactory.updateGUIFromProject();
			assertEquals(3050.0, xmax.getDefaultValue());
			// After a round trip in grid mode, the file label shows the grid path, View is enabled
			// and the value field is disabled.
			assertEquals(grid.getPath(), radio.fileLabel.getText());
			assertFalse(radio.viewButton.isDisabled());
			assertTrue(radio.valueTextField.isDisabled());
			return null;
		});
	}

	@Test
	void clearedDateKeepsTheLastDate() throws Exception {
		Property start = prop("start date", PropertyFactory.ISCALAR, LocalDate.of(2020, 1, 1).toEpochDay());

		onFx(() -> {
			GuiDate date = new GuiDate(start);
			// A null date is not written, so the property keeps 1 January 2020.
			date.updateValuesFromProperty(start);
			date.datePicker.setValue(null); // the text cleared and confirmed
			PropertyFactory.setGuiProperty(start, date); // as on save

			assertEquals(LocalDate.of(2020, 1, 1).toEpochDay(), (long) start.getDefaultValue());
			return null;
		});
	}

	@Test
	void perWellWidgetsAndSpreadsheets() throws Exception {
		// Per-well names come from this default plus a suffix, so the second well shows "well_2".
		Property names = text("well name", PropertyFactory.IVECSTRING, "well");
		Property x = prop("x well head", PropertyFactory.IVECTOR, 0);
		((WellProperty) x).setValues(new double[] { 1025, 1975 });
		Property open = prop("open", PropertyFactory.IVECTOR, 0);
		((WellProperty) open).setValues(new double[] { 0, 1 });
		SpreadsheetProperty layers = (SpreadsheetProperty) prop("model3d layers", PropertyFactory.ISPREADSHEET, 0);
		layers.setValues(Model3DRow.getNewProjectValues());
		WellSpreadsheetProperty deviation = (WellSpreadsheetProperty) prop("well deviation", PropertyFactory.IWELLSPREADSHEET, 0);
		deviation.setValues(WellDeviationRow.getNewProjectValues(true));
		// After this call both wells have a row at index 1, which the asserts below read.
		deviation.addRowValues(WellDeviationRow.getNewProjectValues().get(0).get(0));

		onFx(() -> {
			GuiWellPropertyField nameFields = new GuiWellPropertyField(names, 6);
			GuiWellPropertyField xFields = new GuiWellPropertyField(x);
			GuiWellPropertyCombo openCombos = new GuiWellPropertyCombo(open);
			GuiSpreadsheet<Row> layerSheet = new GuiSpreadsheet<Row>(layers, new Model3DRow());
			GuiWellSpreadsheet<Row> deviationSheets = new GuiWellSpreadsheet<Row>(deviation, new WellDeviationRow());
			GridPane pane = new GridPane();
			for (int well = 0; well < 2; well++) {
				// Every per-well widget gets the well index and a grid row of its own for each
				// well.
				PanelsUtil.add2GridRowGuiProperty(pane, nameFields, well, well + 1, 1);
				PanelsUtil.add2GridRowGuiProperty(pane, xFields, well, well + 1, 2);
				PanelsUtil.add2GridRowGuiProperty(pane, openCombos, well, well + 1, 3);
				PanelsUtil.add2GridRowGuiProperty(pane, deviationSheets, well, well + 1, 4, 200);
			}
			PanelsUtil.add2GridRowGuiProperty(pane, layerSheet, 1, 5, 200, "long");
			FxTest.show(pane);
			PropertyFactory.updateGUIFromProject();

			assertEquals("well_2", nameFields.valueTextFieldsVector.get(1).getText());
			assertEquals("1975.0", xFields.valueTextFieldsVector.get(1).getText());
			assertEquals(1, openCombos.comboBoxesVector.get(1).getSelectionModel().getSelectedIndex());
			List<Row> rows = layerSheet.spreadsheet.getTableView().getItems();
			// Three default layer rows. Add line appends a fourth row named "default layer", which
			// is why four rows come back.
			assertEquals(3, rows.size());
			assertEquals("default layer", rows.get(1).getColProperty(0).getValue());
			List<Row> well2 = deviationSheets.spreadsheetVector.get(1).getTableView().getItems();
			assertEquals("3000", well2.get(1).getColProperty(4).getValue());

			nameFields.valueTextFieldsVector.get(1).setText("PROD");
			xFields.valueTextFieldsVector.get(0).setText("1100");
			openCombos.comboBoxesVector.get(0).getSelectionModel().select(1);
			rows.get(1).getColProperty(1).setValue("25");
			for (Node n : layerSheet.getVBox().lookupAll(".button"))
				if ("Add line".equals(((Button) n).getText()))
					((Button) n).fire();
			well2.get(1).getColProperty(0).setValue("2800");
			PropertyFactory.updateProjectFromGUI();

			assertArrayEquals(new String[] { "well_1", "PROD" }, ((WellStringProperty) names).getValues());
			assertArrayEquals(new double[] { 1100, 1975 }, ((WellProperty) x).getValues());
			// Selecting index 1 for the first well gives 1, and the second well was already 1.
			assertArrayEquals(new double[] { 1, 1 }, ((WellProperty) open).getValues());
			assertEquals(4, layers.getValues().size());
			assertEquals("25", layers.getValues().get(1).get(1));
			assertEquals("default layer", layers.getValues().get(3).get(0));
			assertEquals("2800", deviation.getValues().get(1).get(1).get(0));
			assertEquals("3000", deviation.getValues().get(0).get(1).get(0));

			// rows the project changes (as the trajectory handler does) show in the sheet
			deviation.getValues().get(1).get(1).set(4, "2801.2");
			PropertyFactory.updateGUIFromProject();
			assertEquals("2801.2", well2.get(1).getColProperty(4).getValue());
			return null;
		});
	}

	@Test
	void typingALetterInAChoiceColumnPicksTheOptionStartingWithIt() throws Exception {
		SpreadsheetProperty layers = (SpreadsheetProperty) prop("model3d layers", PropertyFactory.ISPREADSHEET, 0);
		layers.setValues(Model3DRow.getNewProjectValues());

		onFx(() -> {
			GuiSpreadsheet<Row> sheet = new GuiSpreadsheet<Row>(layers, new Model3DRow());
			sheet.updateValuesFromProperty(layers);
			TableView<Row> table = sheet.spreadsheet.getTableView();
			// Selects the cell in the column whose options are thickness or base.
			table.getSelectionModel().select(0, table.getColumns().get(2)); // geometry option: thickness or base
			// A real keystroke gives both a pressed and a typed event. "b" picks base, and "t"
			// then goes back to thickness.
			table.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "b", KeyCode.B, false, false, false, false));
			table.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, "b", "", KeyCode.UNDEFINED, false, false, false, false));
			assertEquals("base", table.getItems().get(0).getColProperty(2).getValue());
			table.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "t", KeyCode.T, false, false, false, false));
			table.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, "t", "", KeyCode.UNDEFINED, false, false, false, false));
			assertEquals("thickness", table.getItems().get(0).getColProperty(2).getValue());
			return null;
		});
	}

	@Test
	void scenarioCombo(@TempDir File outputDir) throws Exception {
		// Only beta has a last-run settings file, so the load button is enabled for beta and
		// disabled once alpha is chosen.
		new File(outputDir, "alpha.rosim").mkdir();
		new File(outputDir, "beta.rosim").mkdir();
		new File(outputDir, "beta.rosim/beta_last_run_settings.xml").createNewFile();
		Property scen = text("select output scenario", PropertyFactory.ISTRING, "beta");
		Property out = text("output dir", PropertyFactory.ISTRING, outputDir.getPath());
		Property silent = prop("silent overwrite", PropertyFactory.ISCALAR, 0);
		// The dialog is installed before the widgets are created, so the combo reports to it.
		RecordingDialog dialog = RecordingDialog.install();

		onFx(() -> {
			GuiDirectoryLocation outGui = new GuiDirectoryLocation(out);
			GuiScenarioCombo combo = new GuiScenarioCombo(scen, out, outGui, ".rosim", "_last_run_settings.xml");
			combo.setSilentOverwriteProp(silent);
			GridPane pane = new GridPane();
			PanelsUtil.add2GridRowGuiProperty(pane, outGui, 1, 1, "long");
			PanelsUtil.add2GridRowGuiProperty(pane, combo, 1, 2, "long");
			FxTest.show(pane);
			PropertyFactory.updateGUIFromProject();

			// The combo lists folder names with the ".rosim" suffix removed, and starts on the
			// saved scenario.
			assertEquals(List.of("alpha", "beta"), combo.scenComboBox.getItems());
			assertEquals("beta", combo.scenComboBox.getValue());
			assertFalse(combo.loadScenSettingsButton.isDisabled());

			combo.scenComboBox.getSelectionModel().select("alpha");
			combo.silentOverwriteButton.fire();
			PropertyFactory.updateProjectFromGUI();

			assertEquals("alpha", scen.getInput());
			// Saving with alpha selected reports the alpha.rosim folder to the dialog.
			assertEquals(new File(outputDir, "alpha.rosim"), dialog.scenDir);
			assertTrue(combo.loadScenSettingsButton.isDisabled());
			// Firing the silent-overwrite button turns the property from 0 to 1.
			assertEquals(1.0, silent.getDefaultValue());
			return null;
		});
	}
}

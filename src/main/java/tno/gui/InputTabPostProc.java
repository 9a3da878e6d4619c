/*
 * Builds the post-processing input tab (flow-result source, the g_lithgrad field, an editable
 * per-layer properties spreadsheet and an output switch) and appends it to the given TabPane
 * during construction. All controls are bound to properties fetched from PropertyFactory by key.
 * The spreadsheet receives a handler that renumbers its first column by a round trip through the
 * main program: it copies the GUI into the project, edits the layer property's value lists in
 * place, then copies the project back into the GUI.
 */
package tno.gui;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.gui.componentfx.GuiPropertyCombo;
import tno.geoenergy.gui.componentfx.GuiPropertyField;
import tno.geoenergy.gui.componentfx.GuiSpreadsheet;
import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;
import tno.geoenergy.gui.panelutilfx.PanelsUtil;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.SpreadsheetProperty;
import tno.gui.spreadsheet.PostProcPropsRow;

public class InputTabPostProc {
	private String tabText;
	private String tabColor;

	private GuiPropertyCombo g_postprocsimversion;
	private GuiPropertyCombo g_outputresinpostproc;
	private GuiPropertyField g_lithgrad;
	private GuiSpreadsheet<Row> g_layerpostprocprops;

	private TabPane tabPane;
	private Tab tab;

	public InputTabPostProc(TabPane tabPane, String tabText) {
		this(tabPane, tabText, "unchanged");
	}

	public InputTabPostProc(TabPane tabPane, String tabText, String color) {
		this.tabPane = tabPane;
		this.tabText = tabText;
		this.tabColor = color;

		initialize();
	}

	private void initialize() {
		GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 10, 10, 10));

		if (!"unchanged".equals(tabColor)) {
			gridPane.setStyle("-fx-background-color: " + tabColor);
		}

		GridPane gridPaneInclSpreadsheet = new GridPane();
		gridPaneInclSpreadsheet.setPadding(new Insets(10, 10, 10, 10));

		if (!"unchanged".equals(tabColor)) {
			gridPaneInclSpreadsheet.setStyle("-fx-background-color: " + tabColor);
		}

		gridPaneInclSpreadsheet.add(gridPane, 1, 1);

		g_postprocsimversion = new GuiPropertyCombo(
				PropertyFactory.getProperty(RosimProperties.IPOSTPROCSIMVERSION));
		g_postprocsimversion.setSwitchoptions(RosimDialog.flowResultsTexts);
		
		
		// renumbers the layer column of the spreadsheet after rows change
		EventHandler<ActionEvent> updateLayerNumberHandler = new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {
				// The handler is passed to the GuiSpreadsheet constructor; when the spreadsheet
				// fires it is decided there.
				try {
					(MainDialogFX.getMainprogram()).updateProjectFromGUI();

					// The GUI was written into the project just before, so this value list
					// reflects the rows currently shown, including ones just added or removed.
					List<List<String>> postProcPropList = ((SpreadsheetProperty) PropertyFactory
							.getProperty(RosimProperties.ILAYERPOSTPROCPROPS)).getValues();

					// Each row list must be non-empty and allow set, since column 0 is overwritten
					// in place; three rows end up numbered "1", "2" and "3" whatever they held
					// before.
					for (int iLayer = 0; iLayer < postProcPropList.size(); iLayer++) {
						postProcPropList.get(iLayer).set(0, String.valueOf(iLayer + 1));
					}

					(MainDialogFX.getMainprogram()).updateGUIFromProject();

				} catch (Exception e2) {
				}
			}
		};

		
		// The same key, ILAYERPOSTPROCPROPS, backs both this spreadsheet and the list the handler
		// renumbers, which is why the handler edits the property and then refreshes the GUI
		// instead of touching the control.
		g_layerpostprocprops = new GuiSpreadsheet<Row>(PropertyFactory.getProperty(RosimProperties.ILAYERPOSTPROCPROPS),
				new PostProcPropsRow(), updateLayerNumberHandler);
		
		
		g_outputresinpostproc = new GuiPropertyCombo(
				PropertyFactory.getProperty(RosimProperties.IOUTPUTRESINPOSTPROC));

		// Rows advance with irow++, so row 1 holds an empty spacer line and the simulation-data
		// heading lands on row 2.
		int irow = 1;
		g_lithgrad = new GuiPropertyField(PropertyFactory.getProperty(RosimProperties.IPOSTPROCLITHGRAD), 1);

		PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);
		PanelsUtil.add2GridRowLine(gridPane, "INPUT SIMULATION DATA", 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_postprocsimversion, 1, irow++, "long");
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_lithgrad, 1, irow++, "long");

		PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);
		PanelsUtil.add2GridRowLine(gridPane, "LAYER PROPERTIES", 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_layerpostprocprops, 1, irow++, 350, "long");

		PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);
		PanelsUtil.add2GridRowLine(gridPane, "OUTPUT", 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_outputresinpostproc, 1, irow++);

		ScrollPane scrollPane = new ScrollPane();
		scrollPane.setFitToWidth(true);
		// The outer grid, with the settings grid nested at (1,1), is what the ScrollPane displays.
		scrollPane.setContent(gridPaneInclSpreadsheet);

		tab = new Tab();
		tab.setText(tabText);
		tab.setContent(scrollPane);

		if (!"unchanged".equals(tabColor)) {
			tab.setStyle("-fx-base: " + tabColor);
		}

		tabPane.getTabs().add(tab);
	}

	public Tab getTab() {
		return tab;
	}

}

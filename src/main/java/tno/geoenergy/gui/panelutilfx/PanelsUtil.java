package tno.geoenergy.gui.panelutilfx;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import tno.geoenergy.gui.componentfx.GuiDate;
import tno.geoenergy.gui.componentfx.GuiDirectoryLocation;
import tno.geoenergy.gui.componentfx.GuiFileLocation;
import tno.geoenergy.gui.componentfx.GuiPropertyCombo;
import tno.geoenergy.gui.componentfx.GuiPropertyField;
import tno.geoenergy.gui.componentfx.GuiPropertyFieldButtonRadio;
import tno.geoenergy.gui.componentfx.GuiPropertyLabel;
import tno.geoenergy.gui.componentfx.GuiPropertyTableFD;
import tno.geoenergy.gui.componentfx.GuiScenarioCombo;
import tno.geoenergy.gui.componentfx.GuiSpreadsheet;
import tno.geoenergy.gui.componentfx.GuiTextArea;
import tno.geoenergy.gui.componentfx.GuiWellPropertyCombo;
import tno.geoenergy.gui.componentfx.GuiWellPropertyField;
import tno.geoenergy.gui.componentfx.GuiWellSpreadsheet;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * Places the controls of the property widgets in a GridPane. A pane has two column blocks side by
 * side (col 1 and 2); in a block a widget fills one row: name, input, units, then its buttons,
 * which run on to the pane's right edge. "long" gives the input the rest of the row.
 */
public class PanelsUtil {

	/** grid columns per block: name, input, units, buttons */
	private static final int BLOCK = 4;

	/** section header over both blocks; "" gives an empty line */
	public static void add2GridRowLine(GridPane gridPane, String text, int col, int row) {
		Label label = new Label(text);
		label.setStyle("-fx-font-weight: bold");
		label.setMinHeight(20);
		gridPane.add(label, first(gridPane, col), row, 2 * BLOCK, 1);
	}

	public static void add2GridRowGuiProperty(GridPane gridPane, GuiProperty gp, int col, int row) {
		add2GridRowGuiProperty(gridPane, gp, col, row, "");
	}

	public static void add2GridRowGuiProperty(GridPane gridPane, GuiProperty gp, int col, int row, String width) {
		boolean wide = "long".equals(width);
		if (gp instanceof GuiPropertyFieldButtonRadio) {
			GuiPropertyFieldButtonRadio g = (GuiPropertyFieldButtonRadio) gp;
			place(gridPane, col, row, wide, g.nameLabel, g.valueTextField, g.unitsLabel, g.useGridButton, g.fileLabel,
					g.browseButton, g.viewButton);
		} else if (gp instanceof GuiPropertyTableFD) {
			GuiPropertyTableFD g = (GuiPropertyTableFD) gp;
			place(gridPane, col, row, wide, g.nameLabel, g.fileLabel, g.fcButton, g.viewButton);
		} else if (gp instanceof GuiPropertyField) {
			GuiPropertyField g = (GuiPropertyField) gp;
			place(gridPane, col, row, wide, g.nameLabel, g.valueTextField, g.unitsLabel);
		} else if (gp instanceof GuiPropertyLabel) {
			GuiPropertyLabel g = (GuiPropertyLabel) gp;
			place(gridPane, col, row, wide, g.nameLabel, g.valueLabel, g.unitsLabel);
		} else if (gp instanceof GuiPropertyCombo) {
			GuiPropertyCombo g = (GuiPropertyCombo) gp;
			place(gridPane, col, row, wide, g.nameLabel, g.comboBox);
		} else if (gp instanceof GuiScenarioCombo) {
			GuiScenarioCombo g = (GuiScenarioCombo) gp;
			place(gridPane, col, row, wide, g.nameLabel, g.scenComboBox, g.newScenButton, g.loadScenSettingsButton,
					g.silentOverwriteButton);
		} else if (gp instanceof GuiDate) {
			GuiDate g = (GuiDate) gp;
			place(gridPane, col, row, wide, g.nameLabel, g.datePicker);
		} else if (gp instanceof GuiFileLocation) {
			GuiFileLocation g = (GuiFileLocation) gp;
			place(gridPane, col, row, wide, g.nameLabel, g.fileLabel, g.fcButton);
		} else if (gp instanceof GuiDirectoryLocation) {
			GuiDirectoryLocation g = (GuiDirectoryLocation) gp;
			place(gridPane, col, row, wide, g.nameLabel, g.directoryLabel, g.dcButton);
		} else if (gp instanceof GuiTextArea) {
			GuiTextArea g = (GuiTextArea) gp;
			place(gridPane, col, row, wide, g.nameLabel, g.textArea, g.unitsLabel);
		} else if (gp instanceof GuiSpreadsheet) {
			add2GridRowGuiProperty(gridPane, gp, col, row, -1, width);
		}
	}

	/** a spreadsheet of the given height (-1: its own) over one block, or both when "long" */
	public static void add2GridRowGuiProperty(GridPane gridPane, GuiProperty gp, int col, int row, int height, String width) {
		if (gp instanceof GuiSpreadsheet)
			placeBlock(gridPane, ((GuiSpreadsheet<?>) gp).getVBox(), col, row, height, "long".equals(width) ? 2 : 1);
		else
			add2GridRowGuiProperty(gridPane, gp, col, row, width);
	}

	/** any node (e.g. a tab pane) over both blocks */
	public static void add2GridRowGuiProperty(GridPane gridPane, Node node, int col, int row) {
		gridPane.add(node, first(gridPane, col), row, 2 * BLOCK, 1);
	}

	/** the controls of well wellIndex of a per-well widget */
	public static void add2GridRowGuiProperty(GridPane gridPane, GuiProperty gp, int wellIndex, int col, int row) {
		if (gp instanceof GuiWellPropertyField) {
			GuiWellPropertyField g = (GuiWellPropertyField) gp;
			place(gridPane, col, row, false, g.nameLabelsVector.get(wellIndex), g.valueTextFieldsVector.get(wellIndex),
					g.unitsLabelsVector.get(wellIndex));
		} else if (gp instanceof GuiWellPropertyCombo) {
			GuiWellPropertyCombo g = (GuiWellPropertyCombo) gp;
			place(gridPane, col, row, false, g.nameLabelsVector.get(wellIndex), g.comboBoxesVector.get(wellIndex));
		} else if (gp instanceof GuiWellSpreadsheet) {
			add2GridRowGuiProperty(gridPane, gp, wellIndex, col, row, -1);
		}
	}

	/** the spreadsheet of well wellIndex, of the given height, over one block */
	public static void add2GridRowGuiProperty(GridPane gridPane, GuiProperty gp, int wellIndex, int col, int row, int height) {
		if (gp instanceof GuiWellSpreadsheet)
			placeBlock(gridPane, ((GuiWellSpreadsheet<?>) gp).spreadsheetVector.get(wellIndex).getVBox(), col, row, height, 1);
		else
			add2GridRowGuiProperty(gridPane, gp, wellIndex, col, row);
	}

	private static int first(GridPane gridPane, int col) {
		gridPane.setHgap(5);
		gridPane.setVgap(5);
		return (col - 1) * BLOCK;
	}

	// name, input, units, then the rest in one box to the right edge; when wide, all but the name
	private static void place(GridPane gridPane, int col, int row, boolean wide, Node... nodes) {
		int c = first(gridPane, col);
		// names, units and buttons keep their full text; inputs and file names give way
		for (int i = 0; i < nodes.length; i++)
			if (i != 1 && nodes[i] instanceof Region && !nodes[i].getStyleClass().contains("input-filename"))
				((Region) nodes[i]).setMinWidth(Region.USE_PREF_SIZE);
		gridPane.add(nodes[0], c, row);
		int boxFrom = wide ? 1 : 3;
		for (int i = 1; i < Math.min(boxFrom, nodes.length); i++)
			gridPane.add(nodes[i], c + i, row);
		if (nodes.length > boxFrom) {
			HBox box = new HBox(5, java.util.Arrays.copyOfRange(nodes, boxFrom, nodes.length));
			// a control that asks for all the width (the scenario combo) takes what the row leaves
			for (Node n : box.getChildren())
				if (n instanceof Region && ((Region) n).getPrefWidth() == Double.MAX_VALUE) {
					((Region) n).setPrefWidth(Region.USE_COMPUTED_SIZE);
					HBox.setHgrow(n, Priority.ALWAYS);
				}
			box.setAlignment(Pos.CENTER_LEFT);
			if (wide) // a GridPane gives a box over otherwise empty columns only its minimum
				box.setMinWidth(Region.USE_PREF_SIZE);
			gridPane.add(box, c + boxFrom, row, 2 * BLOCK - c - boxFrom, 1);
		}
	}

	private static void placeBlock(GridPane gridPane, Region region, int col, int row, int height, int blocks) {
		if (height > 0)
			region.setPrefHeight(height);
		gridPane.add(region, first(gridPane, col), row, blocks * BLOCK, 1);
	}
}

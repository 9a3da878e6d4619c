/*
 * Builds the tab of remaining simulation settings (output options, equilibrium initialisation,
 * boundary conditions, water properties and a licence-outline shapefile) and appends it to the
 * given TabPane during construction. Each control wraps a property fetched from PropertyFactory by
 * key, so the tab stores no values itself. The settings grid is nested at cell (1,1) of an outer
 * grid, and the outer grid is what the ScrollPane shows. A further block of WICALC and DoubletCalc
 * controls is laid out only when ROSIMAPP.isBetaVersion is set; those controls are created either
 * way but placed only then.
 */
package tno.gui;

import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

import tno.ROSIMAPP;
import tno.geoenergy.gui.componentfx.GuiFileLocation;
import tno.geoenergy.gui.componentfx.GuiPropertyCombo;
import tno.geoenergy.gui.componentfx.GuiPropertyField;
import tno.geoenergy.gui.panelutilfx.PanelsUtil;
import tno.geoenergy.properties.PropertyFactory;

public class InputTabOtherSettings {
	private String tabText;
	private String tabColor;

	/**
	 * These controls are assigned and placed only in initialize and no getter exposes them, so
	 * they are reached only through the properties they wrap.
	 */
	private GuiPropertyCombo g_inputdeckresin, g_uselinuxopmandwicalc, g_usewicalcverticalwells;
	private GuiPropertyCombo g_watervisctempdep, g_waterdenstempdep, g_noflowboundary, g_temptopbottomoption, g_wellcellsinjtemp, g_force9point, g_dcadditionaloutput;
	private GuiPropertyField g_initrefdepth, g_initrefpres, g_dcNrOfCalcIntervals;
	private GuiFileLocation g_licenseshapefile;


	private TabPane tabPane;
	private Tab tab;


	public InputTabOtherSettings(TabPane tabPane, String tabText) {
		this(tabPane, tabText, "unchanged");
	}

	public InputTabOtherSettings(TabPane tabPane, String tabText, String color) {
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

		// Both grids are tinted, so the outer grid's 10-pixel padding around the inner one carries
		// the same colour.
		if (!"unchanged".equals(tabColor)) {
			gridPaneInclSpreadsheet.setStyle("-fx-background-color: " + tabColor);
		}
		
		// The settings grid sits at column 1, row 1 of the outer grid; the outer grid, not this
		// one, becomes the scroll content.
		gridPaneInclSpreadsheet.add(gridPane, 1, 1);



		g_inputdeckresin = new GuiPropertyCombo(PropertyFactory.getProperty(RosimProperties.IINPUTDECKRESIN));
		g_initrefdepth = new GuiPropertyField(PropertyFactory.getProperty(RosimProperties.IINITREFDEPTH), 1);
		g_initrefpres = new GuiPropertyField(PropertyFactory.getProperty(RosimProperties.IINITREFPRES), 1);
		g_uselinuxopmandwicalc = new GuiPropertyCombo(
				PropertyFactory.getProperty(RosimProperties.IUSELINUXOPMANDWICALC));
		g_usewicalcverticalwells = new GuiPropertyCombo(
				PropertyFactory.getProperty(RosimProperties.IUSEWICALCVERTICALWELLS));
		g_watervisctempdep = new GuiPropertyCombo(PropertyFactory.getProperty(RosimProperties.IWATERVISCTEMPDEP));
		g_waterdenstempdep = new GuiPropertyCombo(PropertyFactory.getProperty(RosimProperties.IWATERDENSTEMPDEP));
		g_noflowboundary = new GuiPropertyCombo(PropertyFactory.getProperty(RosimProperties.INOFLOWBOUNDARY));
		g_temptopbottomoption = new GuiPropertyCombo(
				PropertyFactory.getProperty(RosimProperties.ITEMPTOPBOTTOMOPTION));
		String[] tempTopBottomOptions = { "no heat flow", "fix top/bottom temp", "wall cooling" };
		g_temptopbottomoption.setSwitchoptions(tempTopBottomOptions);
		g_wellcellsinjtemp = new GuiPropertyCombo(PropertyFactory.getProperty(RosimProperties.IWELLCELLSINJTEMP));
		g_dcNrOfCalcIntervals = new GuiPropertyField(PropertyFactory.getProperty(RosimProperties.IDCNROFCALCINTERVALS), 3);
		g_force9point = new GuiPropertyCombo(PropertyFactory.getProperty(RosimProperties.IFORCE9POINT));
		g_dcadditionaloutput = new GuiPropertyCombo(PropertyFactory.getProperty(RosimProperties.IDCADDITIONALOUTPUT));
		
		
		
		g_licenseshapefile = new GuiFileLocation(PropertyFactory.getProperty(RosimProperties.ILICENSESHAPEFILE));
		String[] shapeExtensions = { "*.shp" };
		g_licenseshapefile.addExtensionFilter("shape files (*.shp)", shapeExtensions);

		// Rows start at 1 and advance with irow++; controls placed in column 2 do not advance irow
		// but reuse rows already taken by subtracting from it.
		int irow = 1;
		

		PanelsUtil.add2GridRowLine(gridPane, "OUTPUT OPTIONS", 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_inputdeckresin, 1, irow++);

		PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);
		PanelsUtil.add2GridRowLine(gridPane, "EQUILIBRIUM INITIALIZATION DATA AND BOUNDARY CONDITIONS", 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_initrefdepth, 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_initrefpres, 1, irow++);

		// After the depth and pressure fields irow is 7, so irow - 2 = 5 and irow - 1 = 6 place
		// the no-flow boundary and top/bottom temperature combos beside those two fields.
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_noflowboundary, 2, irow - 2);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_temptopbottomoption, 2, irow - 1,"long");

		
		PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);
		PanelsUtil.add2GridRowLine(gridPane, "WATER PROPERTIES", 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_watervisctempdep, 1, irow++);
		// irow - 1 is the row the viscosity combo just took, so the density combo shares it in
		// column 2.
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_waterdenstempdep, 2, irow-1);
		
		PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);
		PanelsUtil.add2GridRowLine(gridPane, "LICENSE OUTLINE", 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_licenseshapefile, 1, irow++,"long");
		
		// The beta block continues irow from where the licence row ended, so it always appears
		// below the standard sections.
		if (ROSIMAPP.isBetaVersion){
			PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);
			PanelsUtil.add2GridRowLine(gridPane, "WICALC MODE", 1, irow++);
			PanelsUtil.add2GridRowGuiProperty(gridPane, g_uselinuxopmandwicalc, 1, irow++);
			PanelsUtil.add2GridRowGuiProperty(gridPane, g_usewicalcverticalwells, 2, irow-1);

			PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);
			PanelsUtil.add2GridRowLine(gridPane, "DOUBLETCALC SETTINGS", 1, irow++);
			PanelsUtil.add2GridRowGuiProperty(gridPane, g_wellcellsinjtemp, 1, irow++);
			PanelsUtil.add2GridRowGuiProperty(gridPane, g_dcNrOfCalcIntervals, 1, irow++);
			// Right after the injection-temperature and interval rows, irow - 2 and irow - 1 point
			// back at them, pairing the 9-point and extra-output combos with those two fields.
			PanelsUtil.add2GridRowGuiProperty(gridPane, g_force9point, 2, irow-2);
			PanelsUtil.add2GridRowGuiProperty(gridPane, g_dcadditionaloutput,2, irow-1);

			PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);
			PanelsUtil.add2GridRowLine(gridPane, "FAULTS (TO COME)", 1, irow++);
		}
		

		ScrollPane scrollPane = new ScrollPane();
		scrollPane.setFitToWidth(true);
		scrollPane.setContent(gridPaneInclSpreadsheet);

		tab = new Tab();
		tab.setText(tabText);
		tab.setContent(scrollPane);

		if (!"unchanged".equals(tabColor)) {
			tab.setStyle("-fx-base: " + tabColor);
		}

		// The tab is appended to the end of the pane's tab list, so tab order follows the order in
		// which the tab classes are constructed.
		tabPane.getTabs().add(tab);
	}

	public Tab getTab() {
		return tab;
	}

}

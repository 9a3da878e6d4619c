/*
 * Builds the wells input tab (simulation period and reporting step, an optional custom COMPDAT
 * file with its NTG switch, and a WellTabs pane of per-well fields) and appends it to the given
 * TabPane during construction. The custom-COMPDAT combo is coupled to the file and NTG controls
 * and to ten well geometry fields held by WellTabs. Those geometry fields are new objects after
 * each "+" rebuild, so a listener on the WellTabs tab list runs the coupling again and refreshes
 * the coupled state whenever that happens. Coupling the well fields is therefore repeated rather
 * than done once.
 */
package tno.gui;

import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.gui.componentfx.GuiDate;
import tno.geoenergy.gui.componentfx.GuiFileLocation;
import tno.geoenergy.gui.componentfx.GuiPropertyCombo;
import tno.geoenergy.gui.componentfx.GuiPropertyField;
import tno.geoenergy.gui.panelutilfx.PanelsUtil;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.guicomponents.GuiProperty;

public class InputTabWells {
	int fieldwith = 50;
	int fieldheight = 20;
	String tabText;
	String tabColor;
	boolean is3D = false;

	private GuiDate g_startdate, g_enddate;
	private GuiPropertyCombo g_reportingsteptimeunit, g_usecustomcompdat, g_compdatntgincluded;
	private GuiPropertyField g_reportstepincrement;
	private GuiFileLocation g_compdatFile;

	private TabPane tabPane;
	private Tab tab;

	public InputTabWells(TabPane tabPane, String tabText) {
		this(tabPane, tabText, "unchanged");
	}

	public InputTabWells(TabPane tabPane, String tabText, String color) {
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

		g_startdate = new GuiDate(PropertyFactory.getProperty(RosimProperties.ISTARTDATE));
		g_enddate = new GuiDate(PropertyFactory.getProperty(RosimProperties.IENDDATE));
		g_reportingsteptimeunit = new GuiPropertyCombo(
				PropertyFactory.getProperty(RosimProperties.IREPORTINGSTEPTIMEUNIT));
		g_reportingsteptimeunit.setSwitchoptions(RosimData.timeUnitOptions);

		g_reportstepincrement = new GuiPropertyField(
				PropertyFactory.getProperty(RosimProperties.IREPORTSTEPINCREMENT), 3);

		g_usecustomcompdat = new GuiPropertyCombo(PropertyFactory.getProperty(RosimProperties.IUSECUSTOMCOMPDAT));
		g_compdatFile = new GuiFileLocation(PropertyFactory.getProperty(RosimProperties.ICOMPDATFILE));

		g_compdatntgincluded = new GuiPropertyCombo(
				PropertyFactory.getProperty(RosimProperties.ICOMPDATNTGINCLUDED));

		// Both controls are coupled with false, whereas the ten well geometry fields in
		// coupleWellFields are coupled with true.
		g_usecustomcompdat.coupleGuiProperty(g_compdatFile, false);
		g_usecustomcompdat.coupleGuiProperty(g_compdatntgincluded, false);

		// Rows advance with irow++; after the end date irow is 4, so the column-2 calls below use
		// irow - 2 = 2 and irow - 1 = 3 to put the time unit and step increment beside the start
		// and end dates.
		int irow = 1;
		PanelsUtil.add2GridRowLine(gridPane, "SIMULATION PERIOD", 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_startdate, 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_enddate, 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_reportingsteptimeunit, 2, irow - 2);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_reportstepincrement, 2, irow - 1);

		PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);
		PanelsUtil.add2GridRowLine(gridPane, "OPTIONAL CUSTOM COMPDAT", 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_usecustomcompdat, 1, irow++);
		// irow - 1 is the row of the custom-COMPDAT combo, so the NTG combo shares it and the file
		// picker takes the next full row.
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_compdatntgincluded, 2, irow - 1);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_compdatFile, 1, irow++, "long");


		PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);
		PanelsUtil.add2GridRowLine(gridPane, "WELLS", 1, irow++);
		// The colour string is handed on as received, the "unchanged" sentinel included.
		WellTabs wellTabs = new WellTabs(this.tabColor);
		PanelsUtil.add2GridRowGuiProperty(gridPane, wellTabs.getWellTabs(), 1, irow++);

		// This first coupling must follow the WellTabs construction, since coupleWellFields reads
		// the field objects WellTabs holds at that moment.
		coupleWellFields(wellTabs);
		// "+" rebuilds every well field (WellTabs.initialize, which adds the "+" tab again), so the
		// new fields are coupled too
		wellTabs.getWellTabs().getTabs().addListener((ListChangeListener<Tab>) change -> {
			// Only the first tab of each added batch is checked, and wasAdded guarantees that
			// batch is non-empty; adding any other tab leaves the couplings as they are.
			while (change.next())
				if (change.wasAdded() && "+".equals(change.getAddedSubList().get(0).getText())) {
					coupleWellFields(wellTabs);
					// The refresh comes after the new couplings exist, so it reaches the rebuilt
					// fields as well as the file and NTG controls.
					g_usecustomcompdat.updateCoupled();
				}
		});

		ScrollPane scrollPane = new ScrollPane();
		scrollPane.setFitToWidth(true);
		scrollPane.setContent(gridPane);

		tab = new Tab();
		tab.setText(tabText);
		tab.setContent(scrollPane);

		if (!"unchanged".equals(tabColor)) {
			tab.setStyle("-fx-base: " + tabColor);
		}

		tabPane.getTabs().add(tab);
	}

	/**
	 * Reads the ten fields straight from the given WellTabs, so it couples whatever objects they
	 * hold when called; objects that replace them later stay uncoupled until this runs again.
	 */
	private void coupleWellFields(WellTabs wellTabs) {
		// well geometry fields are coupled to the custom COMPDAT switch
		GuiProperty[] customGrdeclLinked = { wellTabs.g_wellheadx, 
											 wellTabs.g_wellheady,
											 wellTabs.g_kellybushing, 
											 wellTabs.g_tvdsstopperf, 
											 wellTabs.g_tvdssbaseperf,
											 wellTabs.g_deviation,
											 wellTabs.g_resoltarget,
											 wellTabs.g_resolrange,
											 wellTabs.g_welldiameter,
											 wellTabs.g_wellskin };

		for (GuiProperty gp : customGrdeclLinked) {
			g_usecustomcompdat.coupleGuiProperty(gp, true);
		}
	}

	public Tab getTab() {
		return tab;
	}

}

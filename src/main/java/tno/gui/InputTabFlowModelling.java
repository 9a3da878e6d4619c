/*
 * Builds the flow-modelling input tab and appends it to the given TabPane during construction.
 * Each control wraps a property fetched from PropertyFactory by key, so the values live in those
 * properties and not in this class. The simulator-option combo is coupled to the OPM mode combo
 * and the OPM input-file picker by option index. initialize lays every control out row by row in
 * one GridPane, puts that in a ScrollPane and only then wraps it in the Tab.
 */
package tno.gui;

import java.util.Arrays;

import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

import tno.geoenergy.data.eclipsegrid.OpmDeckWriter;
import tno.geoenergy.gui.componentfx.GuiFileLocation;
import tno.geoenergy.gui.componentfx.GuiPropertyCombo;
import tno.geoenergy.gui.panelutilfx.PanelsUtil;
import tno.geoenergy.properties.PropertyFactory;

public class InputTabFlowModelling {
	int fieldwith   = 50;
	int fieldheight = 20;
	private String tabText;
	private String tabColor;
	boolean is3D = false;

	
	private GuiPropertyCombo g_flowsimulatoroption;
	private GuiPropertyCombo g_opmmode;
	private GuiPropertyCombo g_outputresin3dmodel;
	private GuiPropertyCombo g_outputresinwells;
	private GuiFileLocation g_opminputfile;

	
	private TabPane tabPane;
	private Tab tab;

	/**
	 * The string "unchanged" is the sentinel for no colour styling; initialize checks for it
	 * before touching any style.
	 */
	public InputTabFlowModelling(TabPane tabPane, String tabText){
		this(tabPane, tabText, "unchanged");
	}

	/**
	 * The arguments are stored before initialize runs because it reads all three; the Tab is added
	 * to tabPane inside this call, so constructing an instance changes that pane.
	 */
	public InputTabFlowModelling(TabPane tabPane, String tabText, String color){
		this.tabPane = tabPane;
		this.tabText = tabText;
		this.tabColor  = color;

		initialize();
	}

	private void initialize() {
		GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 10, 10, 10));
		
		// Any colour other than "unchanged" is pasted into CSS as given, e.g. "#ffeecc" becomes
		// "-fx-background-color: #ffeecc".
		if (!"unchanged".equals(tabColor)){
			gridPane.setStyle("-fx-background-color: "+tabColor);           		
		}

		
		
		g_flowsimulatoroption = new GuiPropertyCombo(PropertyFactory.getProperty(RosimProperties.IFLOWSIMULATOROPTION));
		g_flowsimulatoroption.setSwitchoptions(RosimDialog.flowSimulatorOptionsTexts);
		g_flowsimulatoroption.setAlternativeFlowModelingIndex(2);
		
		g_opmmode = new GuiPropertyCombo (PropertyFactory.getProperty(RosimProperties.IOPMFLOWMODE));
		g_opmmode.setSwitchoptions(OpmDeckWriter.opmModesTexts);
		
		g_opminputfile = new GuiFileLocation (PropertyFactory.getProperty(RosimProperties.IOPMINPUTFILE));
		

		// couple the OPM controls to the selected flow simulator options
		g_flowsimulatoroption.coupleGuiProperty(g_opmmode, Arrays.asList(1,2) );
		// Option index 1 appears only in the OPM mode list, while index 2 appears in both lists,
		// so the file picker is tied to index 2 alone.
		g_flowsimulatoroption.coupleGuiProperty(g_opminputfile, Arrays.asList(2) );

		
		g_outputresin3dmodel = new GuiPropertyCombo (PropertyFactory.getProperty(RosimProperties.IOUTPUTRESIN3DMODEL));
		g_outputresinwells = new GuiPropertyCombo (PropertyFactory.getProperty(RosimProperties.IOUTPUTRESINWELLS));


		// irow is post-incremented on each add, so every item takes the next row in column 1:
		// heading at row 1, simulator combo 2, OPM mode 3, input file 4, spacer 5, output heading
		// 6.
		int irow = 1;
		PanelsUtil.add2GridRowLine(gridPane, "FLOW INPUT DECK", 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_flowsimulatoroption, 1, irow++, "long");
		
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_opmmode, 1, irow++, "long");

		PanelsUtil.add2GridRowGuiProperty(gridPane, g_opminputfile, 1, irow++, "long");
		
		String[] inputDeckExtensions = {"*.DATA"}; 
		g_opminputfile.addExtensionFilter("OPM input deck (*.DATA)", inputDeckExtensions);

		PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);

		//OUTPUT
		PanelsUtil.add2GridRowLine(gridPane, "OUTPUT", 1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_outputresin3dmodel, 1, irow++);

		PanelsUtil.add2GridRowGuiProperty(gridPane, g_outputresinwells, 1, irow++);
		
		
		
		ScrollPane scrollPane = new ScrollPane();
 		scrollPane.setFitToWidth(true);
 		scrollPane.setContent(gridPane);

 		tab = new Tab();
 		tab.setText(tabText);
 		tab.setContent(scrollPane);
 		
 		if (!"unchanged".equals(tabColor)){
 			// -fx-base is the colour JavaFX's default stylesheet derives the tab header's shades
 			// from, so the header is tinted along with the grid background.
 			tab.setStyle("-fx-base: "+tabColor);
 		}
 		
 		tabPane.getTabs().add(tab);
	}
	
	public TabPane getTabPane(){
		return tabPane;
	}
	
	public Tab getTab(){
		return tab;
	}

}

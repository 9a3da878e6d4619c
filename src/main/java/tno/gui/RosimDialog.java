/*
 * Main JavaFX window of the application: a two-row button bar, a general-input pane and input
 * tabs, with handlers that create, load and save project XML files, open grid viewers and launch
 * calculations on a background thread. Shared flags (appBusy, calcAvailable, projectLoaded,
 * scenarioSelected and the per-result EgridFileExists flags) decide which controls are enabled.
 * Each handler sets these flags and then pushes them to the controls through
 * updateEnablingCalcButtons or updateEnablingAllButtons. Project values move between controls and
 * properties through PropertyFactory: updateProjectFromGUI runs before saving or calculating, and
 * updateGUIFromProject runs after loading or after a run, when it also rechecks which scenario
 * result files exist. onCalculate resolves the requested mode, compares the current settings with
 * those saved by the last preparation run, asks before overwriting results, deletes old outputs,
 * and then runs a Calculation in a Task shown by a ProgressWindow.
 */
package tno.gui;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileDeleteStrategy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import tno.ROSIMAPP;
import tno.ROSIMBatch;
import tno.calc.DoubletCalc;
import tno.calc.GenStaticModelDeck;
import tno.calc.OpmFlow;
import tno.calc.PostProcCalc;
import tno.calc.RosimProject;
import tno.calc.ViewDoubletCalcResults;
import tno.calc.ViewOpmResults;
import tno.calc.ViewPostProcResults;
import tno.calc.ViewStaticModel;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.SmartVoxet;
import tno.geoenergy.gui.Calculation;
import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.gui.MainProgramFX;
import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.gui.ProgressTrackerFX;
import tno.geoenergy.gui.ProgressWindow;
import tno.geoenergy.gui.gridview.RawGridViewControl;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.StringProperty;
import tno.geoenergy.util.FileUtil;

/**
 * Implements the MainDialogFX hooks marked with Override; mainStage and the static app field used
 * below are inherited from that superclass.
 */
public class RosimDialog extends MainDialogFX  {
	
	/**
	 * Single error and confirmation dialog, created in the constructor and reused by setWarning
	 * for every message.
	 */
	private Alert alert;
	
	private Button newProjectButton;
	private Button loadProjectButton;
	private Button saveProjectButton;
	private Button viewGridButton;
	private Button aboutButton;
	private Button genGridDeckButton;
	private Button viewStaticModelButton;
	private Button runFlowButton;
	private Button runPostProcButton;
	private MenuButton viewFlowResultsMenuButton;
	private MenuItem viewOpmResultsMenuItem;
	private MenuItem viewOpmOnephaseResultsMenuItem;
	private MenuItem viewDoubletcalcResultsMenuItem;
	private MenuItem viewPostProcResultsMenuItem;
	
	/**
	 * A new chooser is built each time it is used, so extension filters never pile up across
	 * calls.
	 */
	private FileChooser fc; // file chooser for input and output
	
	private Scene mainScene;
	private ScrollPane scrollPane;
	private GridPane menuBar;
	private GridPane generalPane;
	private GridPane mainGrid;
	private TabPane tabPane;
	private Tab inputStaticModelTab;
	private Tab inputOtherSettingsTab;
	private Tab inputWellParametersTab;
	private Tab inputDynamicModelTab;
	private Tab inputPostProcTab;
	
	/**
	 * Task of the most recent calculation; it is replaced on each onCalculate and is null until
	 * the first one.
	 */
	private Task<Object> calcTask;
	
	/**
	 * State read by the enabling methods: appBusy blocks every button while a dialog, load or run
	 * is in progress; calcAvailable becomes true once a project is loaded or created and is false
	 * during a run; the EgridFileExists flags mirror which result files exist in the current
	 * scenario folder.
	 */
	private boolean projectLoaded = false;
	private boolean appBusy = false;
	private boolean calcAvailable = false;
	private boolean calcTaskRunning = false;
	private boolean scenarioSelected = true;
	private boolean staticEgridFileExists = false;
	private boolean opmEgridFileExists = false;
	private boolean opmOnephaseEgridFileExists = false;
	private boolean dcEgridFileExists = false;
	private boolean postProcEgridFileExists = false;
	
	/**
	 * True when the flow simulator option is the custom OPM deck; in that mode the static-model
	 * inputs and most buttons are locked.
	 */
	private boolean alternativeFlowModeling = false;
	

	/**
	 * Per-user preference node for this package, assigned in the two-argument constructor; it
	 * stores the last folders used by the file choosers under the PREFS keys below.
	 */
	private static Preferences prefs;
	public static final String PREFS_LAST_PROJECT_DIR = "LAST_PROJECT_DIR";
	public static final String PREFS_LAST_OUTPUT_DIR = "LAST_OUTPUT_DIR";
	public static final String PREFS_LAST_VIEW_DIR = "LAST_VIEW_DIR";
	
	private ProgressWindow progressWindow;
	
	/**
	 * Calculation modes; each value is also the index of its label in calcmodeText, so the two
	 * must change together.
	 */
	public static final int CALCMODE_GENINPUTDECK = 0;
	public static final int CALCMODE_FLOW_SIMULATION = 1; //will convert to either FLOW_SIM_OPM or FLOW_SIM_DOUBLETCALC
	public static final int CALCMODE_FLOW_SIM_OPM = 2;
	public static final int CALCMODE_FLOW_SIM_DOUBLETCALC = 3;
	public static final int CALCMODE_POST_PROC = 4;
	public static final int CALCMODE_VIEWSTATICMODEL = 5;
	public static final int CALCMODE_VIEWOPMFLOWRESULTS = 6;
	public static final int CALCMODE_VIEWOPMFLOWONEPHASERESULTS = 7;
	public static final int CALCMODE_VIEWDOUBLETCALCRESULTS = 8;
	public static final int CALCMODE_VIEWPOSTPROCRESULTS = 9;
	
	public static String[] calcmodeText = {"Prepare Flow Model",
			                               "Run Flow Simulation",
			                               "Run OPM simulation",
			                               "Run DoubletCalc simulation",
			                               "Run Post Processing",
			                               "View Static Model",
			                               "View OPM results",
			                               "View OPM onephase results",
			                               "View DoubletCalc results",
			                               "View Post Processing results"
			                               };
	
	/**
	 * Mode actually run by the last onCalculate call, with CALCMODE_FLOW_SIMULATION already
	 * replaced by the OPM or DoubletCalc mode.
	 */
	private int calcModeFinal;
	/**
	 * Indexes into opmRunEnvironmentOptionsTexts.
	 */
	public static final int WSL_ENVIRONMENT = 0;
	public static final int DOCKER_CONTAINER = 1;
	public static String[] opmRunEnvironmentOptionsTexts = {"WSL Environment",
                                                            "Docker Container"};
	/**
	 * Values of the flow simulator option property and indexes into flowSimulatorOptionsTexts;
	 * onCalculate and updateGUIFromProject compare the property with 0 (DoubletCalc) and 2.0
	 * (custom deck).
	 */
	public static final int FLOW_DOUBLETCALC = 0;
	public static final int FLOW_OPM = 1;
	public static final int FLOW_OPM_CUSTOM = 2;
	public static String[] flowSimulatorOptionsTexts = {"DoubletCalc",
			                                             "OPM flow",
			                                             "OPM flow custom deck"};
	/**
	 * Indexes into flowResultsTexts.
	 */
	public static final int FLOW_RESULTS_DOUBLETCALC = 0;
	public static final int FLOW_RESULTS_OPM_ONEPHASE = 1;
	public static final int FLOW_RESULTS_OPM_3PHASE = 2;
	public static String[] flowResultsTexts = {"DoubletCalc",
			                                                "OPM flow one phase",
			                                                "OPM flow 3 phase"};
	
	private static final String textTab1="Input 3D Static Model";
	private static final String textTab2="Input Wells";
	private static final String textTab3="Other Settings";
	private static final String textTab4="Input Flow Simulator";
	private static final String textTab5="Input Post Processing";
	
	public final static String cssFilePath = "tno/geoenergy/gui/fxstyles.css";
	/**
	 * Colour values passed as -fx-base: colorCalc1 marks the static-model tabs and buttons,
	 * colorCalc2 the flow tab and flow buttons, and colorCalc3 post processing.
	 */
	private String colorInputGeneral = "dcdcdc";
	private String colorCalc1 = "e0eee0";
	private String colorCalc2 = "d1eeee";
	private String colorCalc3 = "eee9bf"; //lemonchiffon2

	/**
	 * Swing grid viewers opened from this window; disposed ones are pruned whenever a new viewer
	 * opens, and the rest are disposed by closeOpenJFrames.
	 */
	private List<JFrame> openJFrames;
	
	
	/**
	 * Leaves the stage, controls and preferences unset; the UI methods need the two-argument
	 * constructor.
	 */
	public RosimDialog() {
	}

	/**
	 * Builds the window on mainGrid: the menu bar goes on row 0, the general pane on row 1 and the
	 * tabs on row 2, in one column set to grow to the full width. The panes start hidden and every
	 * calculation control starts disabled until a project is loaded or created.
	 */
	public RosimDialog(Stage stage, MainProgramFX app) {
		prefs = Preferences.userNodeForPackage(this.getClass());
		openJFrames = new ArrayList<JFrame>();
		
		mainStage = stage;
		RosimDialog.app = app;
		mainStage.getIcons().add(new Image(MainDialogFX.getMainprogram().getIconPngPath()));
		
		scrollPane = new ScrollPane();
		scrollPane.setFitToWidth(true);

		renewTabPanels();
		
		mainGrid = new GridPane();
		mainGrid.add(this.menuBar(), 0, 0);
		mainGrid.add(renewGeneralInputPane(), 0, 1);
		mainGrid.add(renewTabPanels(), 0, 2);
		ColumnConstraints columnConstraints = new ColumnConstraints();
		columnConstraints.setHgrow(Priority.ALWAYS);
		mainGrid.getColumnConstraints().addAll(columnConstraints);
        mainScene = new Scene(mainGrid, 800.0, 750.0);
        mainScene.getStylesheets().add(RosimDialog.cssFilePath);
		mainStage.setScene(mainScene);
		mainStage.show();
		
		// The alert is created after the stage is shown and is owned by it, so dialogs stay in
		// front of the main window; setError needs this step to have run.
		alert = new Alert(AlertType.ERROR);
		alert.initOwner(mainStage);
		
		System.out.println(ROSIMAPP.getApplicationName() + " v" + app.getVersionName() + " started");
		
	}
	
	
	
	/**
	 * Creates a fresh tab pane and tabs and overwrites the tab fields; callers must remove the
	 * previous pane from mainGrid themselves. The post-processing tab exists only in beta builds,
	 * so inputPostProcTab is otherwise null, and each use of it sits behind
	 * ROSIMAPP.isBetaVersion.
	 */
	public TabPane renewTabPanels() {
		tabPane = new TabPane();
		tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
		inputWellParametersTab = new InputTabWells(tabPane, textTab2, colorCalc1).getTab();
    	inputStaticModelTab = new InputTab3DStaticModel(tabPane, textTab1, colorCalc1).getTab();
    	inputOtherSettingsTab = new InputTabOtherSettings(tabPane, textTab3, colorCalc1).getTab();
    	inputDynamicModelTab = new InputTabFlowModelling(tabPane, textTab4, colorCalc2).getTab();
    	if(ROSIMAPP.isBetaVersion){
        	inputPostProcTab = new InputTabPostProc(tabPane, textTab5, colorCalc3).getTab();
    	}
		tabPane.getSelectionModel().select(0);
		tabPane.setTabMinWidth(175);
		// Stays hidden until a project is loaded or created; those handlers make it visible.
		tabPane.setVisible(false);
		return tabPane;
	}
			
	/**
	 * Follows the same replace-and-hide pattern as renewTabPanels, here for the general input
	 * pane.
	 */
	public Pane renewGeneralInputPane() {
	    generalPane = new InputPaneGeneral(colorInputGeneral).getPane();
		generalPane.setVisible(false);
		return generalPane;
	}
	
	
	/**
	 * Builds the two-row bar: file and utility buttons go on row 0, calculation buttons and the
	 * results menu on row 1. Each calculation control calls onCalculate with its CALCMODE constant
	 * and takes its label from calcmodeText at that index.
	 */
	public Pane menuBar() {
		menuBar = new GridPane();
		menuBar.setHgap(10);
		menuBar.setVgap(10);
		menuBar.setPadding(new Insets(10, 10, 10, 10));
		
		//File
		newProjectButton = new Button("New Project");
		newProjectButton.setMaxWidth(Double.MAX_VALUE);  // make the buttons to fill the entire column width 
		newProjectButton.setOnAction(event -> onNewProject());
		loadProjectButton = new Button("Load Project Settings");
		loadProjectButton.setMaxWidth(Double.MAX_VALUE);  // make the buttons to fill the entire column width 
		loadProjectButton.setOnAction(event -> onLoadProject());
		saveProjectButton = new Button("Save Project Settings");
		saveProjectButton.setMaxWidth(Double.MAX_VALUE);  // make the buttons to fill the entire column width 
		saveProjectButton.setOnAction(event -> onSaveProject());
		
		//Calculations
		genGridDeckButton = new Button(calcmodeText[CALCMODE_GENINPUTDECK]);
		genGridDeckButton.setMaxWidth(Double.MAX_VALUE);  // make the buttons to fill the entire column width 
		genGridDeckButton.setOnAction(event -> onCalculate(CALCMODE_GENINPUTDECK));
		genGridDeckButton.setStyle("-fx-base: "+colorCalc1);
		viewStaticModelButton = new Button(calcmodeText[CALCMODE_VIEWSTATICMODEL]);
		viewStaticModelButton.setMaxWidth(Double.MAX_VALUE);  // make the buttons to fill the entire column width 
		viewStaticModelButton.setOnAction(event -> onCalculate(CALCMODE_VIEWSTATICMODEL));
		viewStaticModelButton.setStyle("-fx-base: "+colorCalc1);
		runFlowButton = new Button(calcmodeText[CALCMODE_FLOW_SIMULATION]);
		runFlowButton.setMaxWidth(Double.MAX_VALUE);  // make the buttons to fill the entire column width 
		runFlowButton.setOnAction(event -> onCalculate(CALCMODE_FLOW_SIMULATION));
		runFlowButton.setStyle("-fx-base: "+colorCalc2);
		runPostProcButton = new Button(calcmodeText[CALCMODE_POST_PROC]);
		runPostProcButton.setMaxWidth(Double.MAX_VALUE);  // make the buttons to fill the entire column width 
		runPostProcButton.setOnAction(event -> onCalculate(CALCMODE_POST_PROC));
		runPostProcButton.setStyle("-fx-base: "+colorCalc3);

		// The trailing spaces widen this first item, and with it the drop-down list.
		viewDoubletcalcResultsMenuItem = new MenuItem(calcmodeText[CALCMODE_VIEWDOUBLETCALCRESULTS]+"                                 ");
		viewDoubletcalcResultsMenuItem.setOnAction(event -> onCalculate(CALCMODE_VIEWDOUBLETCALCRESULTS));
		viewOpmOnephaseResultsMenuItem = new MenuItem(calcmodeText[CALCMODE_VIEWOPMFLOWONEPHASERESULTS]);
		viewOpmOnephaseResultsMenuItem.setOnAction(event -> onCalculate(CALCMODE_VIEWOPMFLOWONEPHASERESULTS));
		viewOpmResultsMenuItem = new MenuItem(calcmodeText[CALCMODE_VIEWOPMFLOWRESULTS]);
		viewOpmResultsMenuItem.setOnAction(event -> onCalculate(CALCMODE_VIEWOPMFLOWRESULTS));
		viewPostProcResultsMenuItem = new MenuItem(calcmodeText[CALCMODE_VIEWPOSTPROCRESULTS]);
		viewPostProcResultsMenuItem.setOnAction(event -> onCalculate(CALCMODE_VIEWPOSTPROCRESULTS));
		
		viewFlowResultsMenuButton = new MenuButton("View Simulation Output"); 
		viewFlowResultsMenuButton.getItems().addAll(viewDoubletcalcResultsMenuItem, viewOpmOnephaseResultsMenuItem, viewOpmResultsMenuItem);
		viewFlowResultsMenuButton.setMaxWidth(Double.MAX_VALUE);  // make the buttons to fill the entire column width 	
		viewFlowResultsMenuButton.setAlignment(Pos.CENTER);
		viewFlowResultsMenuButton.setStyle("-fx-base: "+colorCalc2);
		
		//Utility
		viewGridButton = new Button("View Grid");
		viewGridButton.setMaxWidth(Double.MAX_VALUE);  // make the buttons to fill the entire column width 
		viewGridButton.setOnAction(event -> onViewGrid());
		aboutButton = new Button("About");
		aboutButton.setMaxWidth(Double.MAX_VALUE);  // make the buttons to fill the entire column width 
		aboutButton.setOnAction(event -> onAbout());
	    
		//fill the buttons BarView GridPane
		menuBar.add(newProjectButton,        0, 0);
		menuBar.add(loadProjectButton,       1, 0);
		menuBar.add(saveProjectButton,       2, 0);
		menuBar.add(viewGridButton,          3, 0);
		menuBar.add(aboutButton,             4, 0);
		menuBar.add(genGridDeckButton,        0, 1);
		menuBar.add(viewStaticModelButton, 1, 1);
		menuBar.add(runFlowButton,         2, 1);
		menuBar.add(viewFlowResultsMenuButton,       3, 1);

		// The post-processing run button and results item are placed only in beta builds.
		if(ROSIMAPP.isBetaVersion){
			menuBar.add(runPostProcButton,      4, 1);
			viewFlowResultsMenuButton.getItems().addAll(viewPostProcResultsMenuItem);
		}
		// Five equal columns: the integer division 100/5 gives 20 percent each, and one constraint
		// object is shared by all five columns.
		int nButtonCols = 5;
		
		ColumnConstraints percConstraint;
		percConstraint = new ColumnConstraints();
		percConstraint.setPercentWidth(100/nButtonCols);
		for(int i = 0; i < nButtonCols; i++){
			menuBar.getColumnConstraints().add(percConstraint);
		}
		
		// appBusy starts true here and calcAvailable is still false, so updateEnablingCalcButtons
		// disables every calculation control.
		saveProjectButton.setDisable(true);
		appBusy=true;
		updateEnablingCalcButtons();
		return menuBar;
	}

	// lists up to three settings that differ between both files; null when none differ
	private static StringBuilder settingsFilesDifference(File guiSettingsFile, File lastRunSettingsFile){
		
		// The parser features turn off external general entities, external parameter entities and
		// external DTD loading; a failure to set one is only printed, and parsing goes on.
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {e.printStackTrace();
		}
		dbFactory.setXIncludeAware(false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder;
		Document guiDocument, lastRunDocument; 
		Element guiRoot = null;
		NodeList lastRunList = null, guiList;
		Node lastRunNode, guiNode;
		try {
			dBuilder = dbFactory.newDocumentBuilder();
			guiDocument = dBuilder.parse(guiSettingsFile);
			guiRoot = guiDocument.getDocumentElement();
			lastRunDocument = dBuilder.parse(lastRunSettingsFile);
			Element lastRunRoot = lastRunDocument.getDocumentElement();
			lastRunList = lastRunRoot.getChildNodes();
		} catch (ParserConfigurationException e) {e.printStackTrace();
		} catch (SAXException e) {e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();		
		}
		
		int nrOfDiffs = 0;
    	StringBuilder sb = new StringBuilder();
    	
    	// Walks the direct children of the last-run root, text nodes included, and looks each one
    	// up by tag name anywhere under the GUI root, taking the first match. Settings missing
    	// from the GUI file are skipped, and settings found only in the GUI file are never
    	// visited. Each top-level setting counts once however many nested values differ, and the
    	// loop stops after the third.
    	for(int iNode=0; iNode<lastRunList.getLength() && nrOfDiffs<3; iNode++){
    		lastRunNode = lastRunList.item(iNode);

    		guiList = guiRoot.getElementsByTagName(lastRunNode.getNodeName());
    		if(guiList.getLength()>0){
        		guiNode = guiList.item(0);
        		if(addNodeOutput(sb, guiNode, lastRunNode, "\n", "      ", false)){
        			nrOfDiffs++;
        		}
        	}
    	}
    	
    	if(nrOfDiffs==0) return null;
    	else return sb;
	}
	
	/**
	 * Recursively compares one last-run element with its GUI counterpart and appends the last-run
	 * value of each differing leaf under a header naming its parent groups. Returns whether any
	 * difference was found; non-element nodes such as whitespace return false. nodeString carries
	 * the header still to be printed, and followingChild tells that a sibling in the same group
	 * has already printed it.
	 */
	private static boolean addNodeOutput(StringBuilder sb, Node guiNode, Node lastRunNode, String nodeString, String indent, boolean followingChild) {
		boolean diffFound = false;
		if(lastRunNode.getNodeType() == Node.ELEMENT_NODE){
			// An element with more than one child node is treated as a group and recursed into; an
			// element holding only a text value has a single child and is compared as a leaf.
			if(lastRunNode.getChildNodes().getLength()>1){
				nodeString += indent + lastRunNode.getNodeName() + ":\n";
				followingChild = false;
				for(int i=0; i<lastRunNode.getChildNodes().getLength(); i++){
					// Children are paired by index, so both files must list the children of this
					// element in the same order; one the GUI file lacks, such as a deleted row,
					// differs.
					Node guiChild = guiNode == null ? null : guiNode.getChildNodes().item(i);
					Node lastRunChild = lastRunNode.getChildNodes().item(i);
					// Once any child reports a difference, followingChild stays true for the rest
					// of the loop, so later siblings leave out the group header.
					followingChild = addNodeOutput(sb, guiChild, lastRunChild, nodeString, indent + "   ", followingChild)?true:followingChild;
					diffFound = followingChild?true:diffFound;
				}
			}
			else{
				// A leaf differs when the GUI counterpart is absent or its text differs. Example:
				// a last-run group wells holding well1 = a;b, against a;c in the GUI file, appends
				// a newline, then six spaces and wells:, then nine spaces and well1:, then twelve
				// spaces and a ; b. A second differing sibling would append only its own two
				// lines.
				if(guiNode == null || !guiNode.getTextContent().equals(lastRunNode.getTextContent())){
					if(followingChild) nodeString = "";
					sb.append(nodeString + indent + lastRunNode.getNodeName() + ":\n   " 
							+ indent + lastRunNode.getTextContent().replaceAll(";", " ; ") + "\n");
					diffFound = true;
				}	
			}
		}
		return diffFound;
	}
	
	/**
	 * Lets the user pick a 2D grid or 3D voxet, stores its folder under PREFS_LAST_VIEW_DIR and
	 * opens it in a viewer.
	 */
	private void onViewGrid() {
		File file;
		
		fc = new FileChooser();
		// Falls back to the working directory when no folder is stored; a stored folder that no
		// longer exists is ignored.
		File initDir = new File(prefs.get(PREFS_LAST_VIEW_DIR, "."));
		if (initDir.exists()) {
			fc.setInitialDirectory(initDir);
		}
	    
		fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("2D grids & 3D voxets", "*.vo", "*.grd", "*.asc", "*.zmap", "*.tif", "*.tiff"));
		fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("3D voxets (*.vo)", "*.vo"));
		fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("2D grids (*.grd, *.asc, *.zmap)", "*.grd", "*.asc", "*.zmap", "*.tif", "*.tiff"));
		file = fc.showOpenDialog(mainStage);
		if (file != null) {
			prefs.put(PREFS_LAST_VIEW_DIR, file.getParent());
			// The loaded objects are thrown away; building them first means a file that fails to
			// load reaches the catch and shows an error instead of opening a viewer. Files ending
			// in .vo load as voxets, and all others load as grids.
			try {
				if (file.getPath().endsWith(".vo")) {
					new SmartVoxet(file.getPath(), file.getPath(), false);
				} else {					
					new SmartGrid(file.getPath(), "name", true);
				}
				makeRawGridView(file.getPath());
			} catch (Exception e) {
				e.printStackTrace();
				setError("Unable to read file: " + file.getPath());
			}
			
		}
	}
	
	/**
	 * Opens a Swing grid viewer centred on the main stage. A name containing * skips the existence
	 * check and is passed on to the viewer as it is.
	 */
	@Override
	public void makeRawGridView(String filename) {
		try {
			//first perform some checks on the file
			File file = new File(filename);
			if(!file.exists() && !filename.contains("*")){
				setError("file does not exist\n" + filename);
			}
			
			else{
				double stageCenterX = mainStage.getX() + mainStage.getWidth()/2;
				double stageCenterY = mainStage.getY() + mainStage.getHeight()/2;
				// Drops frames that are no longer displayable, so the list holds only viewers that
				// are still open.
				openJFrames.removeIf(jFrame -> !jFrame.isDisplayable());
				openJFrames.add(new RawGridViewControl(filename, null, null, null, null, true, stageCenterX, stageCenterY));
			}
	    }
	    catch (Exception e) {
	        System.out.println(e.toString());
	        e.printStackTrace();
	    }
	}
	
	private void onAbout() {
		new RosimAboutDialog(mainStage);
	}
	
	/**
	 * Passing null makes loadProject ask the user for the file.
	 */
	private void onLoadProject() {
		loadProject(null);
	}
	
	/**
	 * Loads a project XML, either the given file or one the user picks, into ROSIMBatch, rebuilds
	 * the input panes and refreshes the controls. appBusy blocks the buttons during the load and
	 * is cleared at the end whether the load succeeds, fails or is cancelled; projectLoaded and
	 * calcAvailable are set only on success.
	 */
	@Override
	public void loadProject(File file) {

		appBusy = true;
		updateEnablingAllButtons();

		// project file to be imported
		if(file == null){
			fc = new FileChooser();
			File initDir = new File(prefs.get(PREFS_LAST_PROJECT_DIR, "."));
			if (initDir.exists()) {
				fc.setInitialDirectory(initDir);
			}	
		    
			fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("projects (*.xml)", "*.xml"));
			file = fc.showOpenDialog(mainStage);
			if (file != null) {
				prefs.put(PREFS_LAST_PROJECT_DIR, file.getParent());
			}	
		}
		
		if (file != null){

			String filename = file.getPath();
			try{
				if (file.exists()){
					ROSIMBatch.read(file);
					// The old panes are removed before new ones are added at the same rows, so the
					// grid holds only one general pane and one tab pane.
					mainGrid.getChildren().removeAll(generalPane, tabPane);
					mainGrid.add(renewGeneralInputPane(), 0, 1);
					mainGrid.add(renewTabPanels(), 0, 2);
				    // Fills the new controls from the loaded properties and checks which result
				    // files exist in the scenario folder.
				    updateGUIFromProject();
				    
				    generalPane.setVisible(true);
					tabPane.setVisible(true);
					projectLoaded = true;
					appBusy = false;
					updateEnablingCalcButtons();
					mainStage.setTitle(app.getProductName() + " : " + filename);
					// Set after the updateEnablingCalcButtons call above; the final
					// updateEnablingAllButtons call applies it.
					calcAvailable = true;
				}	
				else setError("file does not exist\n" + filename);
			}
			catch (Exception e){
				e.printStackTrace();
				setError(e.getMessage());				
			}
		}
		appBusy = false;
		updateEnablingAllButtons();
	}

	private void onSaveProject() {
		saveProject(null);
	}
	
	/**
	 * Writes the project to the given file, or to one the user picks, after first copying the
	 * control values into the properties. The previous appBusy value is restored rather than
	 * cleared, because onCalculate calls this while busy to write the temporary and last-run
	 * settings files.
	 */
	private void saveProject(File file) {

		boolean wasBusy = appBusy;
		appBusy = true;
		updateEnablingAllButtons();
		
		if(file == null){
			fc = new FileChooser();
			File initDir = new File(prefs.get(PREFS_LAST_PROJECT_DIR, "."));
			if (initDir.exists()) {
				fc.setInitialDirectory(initDir);
			}	
		    
			fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("projects (*.xml)", "*.xml"));
			file = fc.showSaveDialog(mainStage);
			if (file != null) {
				prefs.put(PREFS_LAST_PROJECT_DIR, file.getParent());
				// The title follows the chosen file only for saves the user starts, not for the
				// settings files written by onCalculate.
				mainStage.setTitle(app.getProductName() + " : " + file.getPath());
			}	
		}
		
		// Runs even when the dialog was cancelled, so the properties match the controls
		// afterwards.
		updateProjectFromGUI();
		
	    if (file != null){
			
			try{
				// Saves the shared ROSIMBatch.project; on error the message is shown together with
				// the target path.
				ROSIMBatch.project.saveProject(file.getPath());
			}
			catch (Exception e){
				e.printStackTrace();
	    		setError(e.getMessage() +"\n"+ file.getPath() );				
			}
		}
		appBusy = wasBusy;
		updateEnablingAllButtons();
	}
	
	/**
	 * Runs one calculation or viewer for the current scenario. It resolves the mode, checks the
	 * settings against the last preparation run, asks before overwriting results, deletes the
	 * outputs the run replaces and starts the work on a daemon thread. Each exit resets
	 * calcAvailable, appBusy and calcTaskRunning, either directly or in the task handlers.
	 */
	private void onCalculate(int calcMode){
		calcTaskRunning = true;
		calcAvailable = false;
		
		updateProjectFromGUI();
		appBusy = true;
		updateEnablingAllButtons();
		
		// The scenario folder is the output directory plus the scenario name and the output folder
		// extension, the same rule used by updateGUIFromProject and createNewScenarioFolder.
		File projectOutputDir = new File(PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR).getInput().toString());
		String scenName = PropertyFactory.getProperty(RosimProperties.IOUTPUTSCENNAME).getInput().toString();
		File scenDir = new File(projectOutputDir, scenName + RosimFilesUtil.getOutputFolderExtension());
		File opmDeckFile = RosimFilesUtil.getOpmOnePhaseDeckFile(scenDir, scenName);
		// Option values are read through getDefaultValue; a value of 1.0 turns off every overwrite
		// question below.
		Boolean silentOverwriteOutput = (Boolean) (PropertyFactory.getProperty(RosimProperties.ISCENSILENTOVERWRITE).getDefaultValue() == 1.0);
		int flowSimulatorOption = (int) (PropertyFactory.getProperty(RosimProperties.IFLOWSIMULATOROPTION).getDefaultValue());
		// Example: with the flow simulator option at FLOW_OPM (1) or FLOW_OPM_CUSTOM (2),
		// CALCMODE_FLOW_SIMULATION becomes CALCMODE_FLOW_SIM_OPM (2); only FLOW_DOUBLETCALC (0)
		// gives CALCMODE_FLOW_SIM_DOUBLETCALC (3). All other modes pass through unchanged.
		calcModeFinal = (calcMode==CALCMODE_FLOW_SIMULATION)?
				(flowSimulatorOption==FLOW_DOUBLETCALC?CALCMODE_FLOW_SIM_DOUBLETCALC:CALCMODE_FLOW_SIM_OPM):
				calcMode;
		int opmFlowMode = (int) (PropertyFactory.getProperty(RosimProperties.IOPMFLOWMODE).getDefaultValue());
		
		File lastRunSettingsFile = RosimFilesUtil.getLastRunSettingsFile(scenDir, scenName);
		
		boolean continueWithCalc = true;
		boolean customFlowDeck = (PropertyFactory.getProperty(RosimProperties.IFLOWSIMULATOROPTION).getDefaultValue() == 2.0);
		// Modes that use an already prepared static model and deck compare the current settings
		// with those saved by the last preparation run; custom-deck runs skip this check.
		if(!customFlowDeck && (calcMode==CALCMODE_FLOW_SIMULATION 
				|| calcMode==CALCMODE_VIEWSTATICMODEL
				|| calcMode==CALCMODE_VIEWOPMFLOWRESULTS
				|| calcMode==CALCMODE_VIEWOPMFLOWONEPHASERESULTS
				|| calcMode==CALCMODE_VIEWDOUBLETCALCRESULTS)){
			// The current settings are written into the scenario folder under a temporary name,
			// compared, and then deleted whichever button is pressed.
			File guiSettingsFile = new File(scenDir, scenName + "_gui_settings.xml");
			saveProject(guiSettingsFile);
			StringBuilder settingsDiffWriter = settingsFilesDifference(guiSettingsFile, lastRunSettingsFile);
			if(settingsDiffWriter!=null){
				String headerMessage = "The GUI input settings are not equal to the settings used to calculate the static model and flow input deck.\n" +
						"\nTo recalculate the static model and flow input deck: run 'Prepare flow model'." + 
						"\nTo load the setting used to calculate the current static model and flow input deck: click 'load run settings' under 'GENERAL SETTINGS'." + 
						"\n\nContinue with the existing static model and input deck?"; 
				String contextMessage = "\nDifferent GUI settings compared to those used to calculate the static model and flow input deck (first 3 only):\n" + settingsDiffWriter.toString();
				Optional<ButtonType> buttonType = setWarning(headerMessage, contextMessage, AlertType.CONFIRMATION);
				// Pressing Cancel or closing the dialog stops the run.
				continueWithCalc = buttonType.get() == ButtonType.OK;
			}
			guiSettingsFile.delete();
		}
		
		// Overwrite questions are asked only when silent overwrite is off; the view modes have no
		// case here and never ask.
		if(continueWithCalc && !silentOverwriteOutput){
			switch(calcModeFinal){
			case CALCMODE_GENINPUTDECK:
				// The one-phase OPM deck serves as the marker that a previous preparation exists.
				if (opmDeckFile.exists()){	
					Optional<ButtonType> buttonType = setWarning("Overwrite previous calculation results (Static model, OPM flow and DoubletCalc results) for scenario '" + scenName + "'?", "", AlertType.CONFIRMATION);
					continueWithCalc = buttonType.get() == ButtonType.OK;
				}
				break;
			case CALCMODE_FLOW_SIM_OPM:
				// opmFlowMode 1 pairs with the OPM egrid and folder, and 0 with the one-phase
				// ones; the same pairing is used for deletion below and by ViewOpmResults(1) and
				// ViewOpmResults(0).
				if(opmFlowMode == 1){
					File opmEgridFile = RosimFilesUtil.getOpmEgridFile(scenDir, scenName);
					if(opmEgridFile.exists()){
						Optional<ButtonType> buttonType = setWarning("Overwrite previous 'OPM flow' Modelling results for scenario '" + scenName + "'?", "", AlertType.CONFIRMATION);
						continueWithCalc = buttonType.get() == ButtonType.OK;
					}
				}
				else if(opmFlowMode == 0){
					File opmOnePhaseEgridFile = RosimFilesUtil.getOpmOnePhaseEgridFile(scenDir, scenName);
					if(opmOnePhaseEgridFile.exists()){
						Optional<ButtonType> buttonType = setWarning("Overwrite previous 'OPM flow_onephase_energy' Modelling results for scenario '" + scenName + "'?", "", AlertType.CONFIRMATION);
						continueWithCalc = buttonType.get() == ButtonType.OK;
					}
				}
				break;
			case CALCMODE_FLOW_SIM_DOUBLETCALC:
				File dcEgridFile = RosimFilesUtil.getDoubletCalcEgridFile(scenDir, scenName);
				if(dcEgridFile.exists()){
						Optional<ButtonType> buttonType = setWarning("Overwrite previous 'DoubletCalc' Modelling results for scenario '" + scenName + "'?", "", AlertType.CONFIRMATION);
						continueWithCalc = buttonType.get() == ButtonType.OK;
				}
				break;
			case CALCMODE_POST_PROC:
				File postProcEgridFile = RosimFilesUtil.getPostProcEgridFile(scenDir, scenName);
				if(postProcEgridFile.exists()){
						Optional<ButtonType> buttonType = setWarning("Overwrite previous 'Post Processing' results for scenario '" + scenName + "'?", "", AlertType.CONFIRMATION);
						continueWithCalc = buttonType.get() == ButtonType.OK;
				}
				break;
			}
		}
		
	
		if(continueWithCalc){
	
			try{
				switch(calcModeFinal){
				// Preparing a new deck removes the decks, the grdecl files, the one-phase egrid,
				// the last-run settings and the static model, OPM, one-phase OPM, DoubletCalc and
				// wicalc folders, so flow results from the older model do not remain beside the
				// new one. The post-processing folder is left in place.
				case CALCMODE_GENINPUTDECK:
					FileDeleteStrategy.FORCE.delete(RosimFilesUtil.getOpmDeckFile(scenDir, scenName));
					FileDeleteStrategy.FORCE.delete(RosimFilesUtil.getOpmOnePhaseDeckFile(scenDir, scenName));
					FileDeleteStrategy.FORCE.delete(RosimFilesUtil.getDoubletCalcInputFile(scenDir, scenName));
					FileDeleteStrategy.FORCE.delete(RosimFilesUtil.getOpmGrdeclFile(scenDir, scenName));
					FileDeleteStrategy.FORCE.delete(RosimFilesUtil.getOpmOnePhaseEgridFile(scenDir, scenName));
					FileDeleteStrategy.FORCE.delete(RosimFilesUtil.getDoubletCalcGrdeclFile(scenDir, scenName));
					FileDeleteStrategy.FORCE.delete(RosimFilesUtil.getLastRunSettingsFile(scenDir, scenName));
					FileUtil.deleteDirectoryAndContent(RosimFilesUtil.getWicalcDir(scenDir, scenName), false, true);
					FileUtil.deleteDirectoryAndContent(RosimFilesUtil.getStaticModelDir(scenDir, scenName), false, true);
					FileUtil.deleteDirectoryAndContent(RosimFilesUtil.getOpmDir(scenDir, scenName), false, true);
					FileUtil.deleteDirectoryAndContent(RosimFilesUtil.getOpmOnePhaseDir(scenDir, scenName), false, true);
					FileUtil.deleteDirectoryAndContent(RosimFilesUtil.getDoubletCalcDir(scenDir, scenName), false, true);
					break;
				case CALCMODE_FLOW_SIM_OPM:
					if(opmFlowMode == 1) FileUtil.deleteDirectoryAndContent(RosimFilesUtil.getOpmDir(scenDir, scenName), false, true);
					else if(opmFlowMode == 0) FileUtil.deleteDirectoryAndContent(RosimFilesUtil.getOpmOnePhaseDir(scenDir, scenName), false, true);
					break;
				case CALCMODE_FLOW_SIM_DOUBLETCALC:
					FileUtil.deleteDirectoryAndContent(RosimFilesUtil.getDoubletCalcDir(scenDir, scenName), false, true);
					break;
				case CALCMODE_POST_PROC:
					FileUtil.deleteDirectoryAndContent(RosimFilesUtil.getPostProcDir(scenDir, scenName), false, true);
					break;
				}
			}
			catch(IOException ioe){
				ioe.printStackTrace();
				setError("Previous results could not be deleted.\n" + ioe.getMessage());
				calcAvailable = true;
				appBusy = false;
				calcTaskRunning = false;
				updateEnablingAllButtons();
				return;
			}
			
	
			// calcModeFinal is passed because createCalcTask has no case for
			// CALCMODE_FLOW_SIMULATION.
			calcTask = createCalcTask(calcModeFinal);
			calcTask.setOnSucceeded(event -> {
				try {
					// The task catches its own exceptions and returns their message, or an empty
					// string on success, so failed calculations arrive here and not in
					// setOnFailed; get returns at once because the task has already succeeded.
					String taskMessage = (String) calcTask.get();
					if(taskMessage != ""){
						System.err.println("ERROR\n" + taskMessage);
						progressWindow.setFinished(false); 	
					}
					else{
						progressWindow.setFinished(true); 
					}
					
					// After the run, the property objects are re-instantiated and synced both
					// ways. updateGUIFromProject also rechecks which result files now exist, so
					// the view controls for the new results become enabled.
					ROSIMBatch.getRosimProperties().instantiateProperties();
			        updateProjectFromGUI();
			        updateGUIFromProject();
					
					calcAvailable = true;
					appBusy = false;
					calcTaskRunning = false;
					updateEnablingAllButtons();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}
				
				// Runs again even when reading the task result above threw.
				updateGUIFromProject();
			});
			
			calcTask.setOnCancelled(event -> {
				System.out.println("Calculation task state: cancelled");
				progressWindow.close();
				calcAvailable = true;
				appBusy = false;
				calcTaskRunning = false;
				updateEnablingAllButtons();
			});
			
			// Reached only for throwables that the task body does not catch.
			calcTask.setOnFailed(event -> {
				System.out.println("Calculation task state: failed");
				progressWindow.close();
				calcAvailable = true;
				appBusy = false;
				calcTaskRunning = false;
				updateEnablingAllButtons();
			});
			
			Thread calcThread = new Thread(calcTask);
			// Daemon thread, so a running calculation does not keep the JVM alive after the window
			// closes.
			calcThread.setDaemon(true);
			
			progressWindow = new ProgressWindow(mainStage, calcTask, calcThread);
			// Replaces the stage's close handler on each run, so closing the main window also
			// closes the current progress window.
			mainStage.setOnCloseRequest(event -> progressWindow.close());
			
			try{
				calcThread.start();
				progressWindow.setLogDisplay();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// Written after the old copy was deleted above, so the last-run settings file holds
			// the settings of this preparation, which later runs compare against. The static flag
			// is set only around this one save and reset straight after.
			if(calcModeFinal==CALCMODE_GENINPUTDECK){
				RosimProject.saveInputDeckParamsOnly = true;
				saveProject(RosimFilesUtil.getLastRunSettingsFile(scenDir, scenName));
				RosimProject.saveInputDeckParamsOnly = false;
			}
		}
		else{
			calcAvailable = true;
			appBusy = false;
			calcTaskRunning = false;
			updateEnablingAllButtons();
		}
	}	
	
	/**
	 * Derives each calculation control's disabled state from the flags. The base state disables
	 * when no calculation is available, the application is busy or no scenario folder exists. The
	 * flow run and the static view also need the static egrid, and each results item also needs
	 * its own egrid. In custom-deck mode every control is disabled except the flow button, which
	 * then needs only calcAvailable and not busy.
	 */
	private void updateEnablingCalcButtons(){
		//buttons are used to perform calculations, so all disabled when application busy
		
		boolean buttonDisable = calcAvailable?appBusy:true;
		buttonDisable = buttonDisable?true:!scenarioSelected;
		
		genGridDeckButton.setDisable(alternativeFlowModeling?true:buttonDisable);
		viewFlowResultsMenuButton.setDisable(alternativeFlowModeling?true:buttonDisable);

		buttonDisable = buttonDisable?buttonDisable:!staticEgridFileExists;
		runFlowButton.setDisable(alternativeFlowModeling?(calcAvailable?appBusy:true):buttonDisable);
		viewStaticModelButton.setDisable(alternativeFlowModeling?true:buttonDisable);

		boolean viewOpmMenuItemDisable = buttonDisable?buttonDisable:!opmEgridFileExists;
		viewOpmResultsMenuItem.setDisable(alternativeFlowModeling?true:viewOpmMenuItemDisable);
		boolean viewOpmOnephaseMenuItemDisable = buttonDisable?buttonDisable:!opmOnephaseEgridFileExists;
		viewOpmOnephaseResultsMenuItem.setDisable(alternativeFlowModeling?true:viewOpmOnephaseMenuItemDisable);
		boolean viewDCMenuItemDisable = buttonDisable?buttonDisable:!dcEgridFileExists;
		viewDoubletcalcResultsMenuItem.setDisable(alternativeFlowModeling?true:viewDCMenuItemDisable);

		// Example: not busy, scenario and static egrid present, and only the DoubletCalc egrid
		// exists. The DoubletCalc item and the post-processing button are enabled, while both OPM
		// items stay disabled; post processing needs at least one flow results item enabled.
		if(ROSIMAPP.isBetaVersion){
			boolean viewPostProcMenuItemDisable = buttonDisable?buttonDisable:!postProcEgridFileExists;
			viewPostProcResultsMenuItem.setDisable(alternativeFlowModeling?true:viewPostProcMenuItemDisable);
			runPostProcButton.setDisable(true);
			if(!viewOpmMenuItemDisable || !viewOpmOnephaseMenuItemDisable || !viewDCMenuItemDisable){
				runPostProcButton.setDisable(alternativeFlowModeling?true:buttonDisable); 
			}
		}
	}
	
	/**
	 * Applies the calculation rules plus the file and utility buttons; saving also needs a loaded
	 * project.
	 */
	private void updateEnablingAllButtons(){
		updateEnablingCalcButtons();
		
		newProjectButton.setDisable(appBusy);
		loadProjectButton.setDisable(appBusy);
		saveProjectButton.setDisable(appBusy||!projectLoaded);
		viewGridButton.setDisable(appBusy);
		aboutButton.setDisable(appBusy);
	}
	
	/**
	 * Asks for confirmation when a project already exists, then gets an output location from
	 * NewRosimProjectDialog. It starts a fresh RosimProject with that output directory and
	 * rebuilds the panes in the same way as loadProject. The title shows * in place of a file
	 * name, since no project file exists yet.
	 */
	private void onNewProject() {

		appBusy = true;
		updateEnablingAllButtons();

		boolean overwrite = true;
		if(ROSIMBatch.project != null){
			Optional<ButtonType> buttonType = setWarning("Any unsaved changes will be lost. Continue?", "", AlertType.CONFIRMATION);
			overwrite = buttonType.get() == ButtonType.OK;
		}
		
		if(overwrite){
			
			Optional<File> newProjOutputFileOptional = new NewRosimProjectDialog(mainStage, prefs).getProject();
			
			if(newProjOutputFileOptional.isPresent()){
				PropertyFactory.setITYPEVECTOR(2);
				ROSIMBatch.project = new RosimProject();
				((StringProperty)PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR)).setInput(newProjOutputFileOptional.get().getAbsolutePath());
				mainGrid.getChildren().removeAll(generalPane, tabPane);
				
				mainGrid.add(renewGeneralInputPane(), 0, 1);
				mainGrid.add(renewTabPanels(), 0, 2);
			    updateGUIFromProject();
			    
			    generalPane.setVisible(true);
				tabPane.setVisible(true);
				projectLoaded = true;
				appBusy = false;
				updateEnablingCalcButtons();
				mainStage.setTitle(app.getProductName() + " - *");
				calcAvailable = true;
			}
			else{
				System.out.println("No new project");
			}
		}
		appBusy = false;
		updateEnablingAllButtons();
	}
	
	/**
	 * Creates the folder for a scenario under the current output directory, passing along the
	 * application icon resource; a failure is shown as an error dialog.
	 */
	@Override
	public void createNewScenarioFolder(String scenarioName){
		
		File projectOutputDir = new File(PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR).getInput().toString());
		File outputDir = new File(projectOutputDir, scenarioName + RosimFilesUtil.getOutputFolderExtension());
		
		URL iconURL = this.getClass().getResource(MainDialogFX.getMainprogram().getIconIcoPath());
		try {
			RosimFilesUtil.createNewScenarioFolderStatic(outputDir, iconURL);
		} catch (Exception e) {
			e.printStackTrace();
    		setError("New Scenario folder could not be created.\n" + e.getMessage());
		}
		
	}
	
	/**
	 * Copies the control values into the project properties; called before every save and every
	 * calculation.
	 */
	public void updateProjectFromGUI(){	

		PropertyFactory.updateProjectFromGUI();
		
	}
	
	/**
	 * Refreshes the controls from the properties, then the scenario file flags and the custom-deck
	 * mode; an option value of 2.0 is FLOW_OPM_CUSTOM.
	 */
	public void updateGUIFromProject(){
		
		PropertyFactory.updateGUIFromProject();
		updateEnablingCalcButtons();
		
		File projectOutputDir = new File(PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR).getInput().toString());
		String scenName = PropertyFactory.getProperty(RosimProperties.IOUTPUTSCENNAME).getInput().toString();
		File outputDir = new File(projectOutputDir, scenName + RosimFilesUtil.getOutputFolderExtension());
		if(outputDir.exists()){
			setScenarioBaseFileWithoutExt(outputDir, scenName);
		}
		else{
			setScenarioBaseFileWithoutExt(null, null);
		}
		setAlternativeFlowModeling(PropertyFactory.getProperty(RosimProperties.IFLOWSIMULATOROPTION).getDefaultValue() == 2.0);
		
	}
	
	/**
	 * Records whether a scenario folder is selected and which result egrids exist in it; a null
	 * folder clears every flag, which disables all calculation controls.
	 */
	@Override
	public void setScenarioBaseFileWithoutExt(File scenDir, String scenName) {
		
		if(scenDir==null){
			scenarioSelected = false;
			staticEgridFileExists = false;
			opmEgridFileExists = false;
			opmOnephaseEgridFileExists = false;
			dcEgridFileExists = false;
			postProcEgridFileExists = false;
		}
		else{
			scenarioSelected = true;
			staticEgridFileExists = RosimFilesUtil.getStaticEgridFile(scenDir, scenName).exists();
			opmEgridFileExists = RosimFilesUtil.getOpmEgridFile(scenDir, scenName).exists();
			opmOnephaseEgridFileExists = RosimFilesUtil.getOpmOnePhaseEgridFile(scenDir, scenName).exists();
			dcEgridFileExists = RosimFilesUtil.getDoubletCalcEgridFile(scenDir, scenName).exists();
			postProcEgridFileExists = RosimFilesUtil.getPostProcEgridFile(scenDir, scenName).exists();
		}
				
		updateEnablingCalcButtons();
	}
	
	@Override
	public void setAlternativeFlowModeling(boolean alternativeFlowModeling){
		this.alternativeFlowModeling = alternativeFlowModeling;
		updateGuiForAlternativeFlowModeling();
	}
	
	/**
	 * In custom-deck mode only the flow modelling tab stays usable, and it is selected; leaving
	 * the mode enables the other tabs again but keeps the current tab.
	 */
	private void updateGuiForAlternativeFlowModeling(){
		if(alternativeFlowModeling){
			generalPane.setDisable(true);
			inputStaticModelTab.setDisable(true);
			inputOtherSettingsTab.setDisable(true);
			inputWellParametersTab.setDisable(true);
			tabPane.getSelectionModel().select(inputDynamicModelTab);
			if(ROSIMAPP.isBetaVersion){
				inputPostProcTab.setDisable(true);
			}
		}
		else{
			generalPane.setDisable(false);
			inputStaticModelTab.setDisable(false);
			inputOtherSettingsTab.setDisable(false);
			inputWellParametersTab.setDisable(false);
			if(ROSIMAPP.isBetaVersion){
				inputPostProcTab.setDisable(false);
			}
		}
		updateEnablingCalcButtons();
	}
	
	/**
	 * Builds a Task that runs the Calculation for a resolved mode. It forwards the tracker's
	 * title, progress and message to the task's own properties, so the ProgressWindow bound to the
	 * task shows them. Progress is reported against 1.0, so the tracker supplies a fraction; the
	 * result is an empty string on success or the exception message.
	 */
	public Task<Object> createCalcTask(int calcMode) {
	    return new Task<Object>() {
	        @Override
	        protected Object call() throws Exception {
	        	try{
		        	
	        		ProgressTracker progressTracker = new ProgressTrackerFX();
	        		
					((ProgressTrackerFX) progressTracker).getTitleProperty().addListener(
							(obs, oldTitle, newTitle) -> updateTitle(newTitle));
					progressTracker.setTitle(calcmodeText[calcMode] + " ...");
					
					((ProgressTrackerFX) progressTracker).getProgressProperty().addListener(
							(obs, oldProg, newProg) -> updateProgress((Double) newProg,1.0d));	
					((ProgressTrackerFX) progressTracker).getMessageProperty().addListener(
				            (obs, oldMessage, newMessage) -> updateMessage(newMessage));
		
		        	progressTracker.setLine1("Initializing...\n");
	
		        
		        	Calculation calculation = null;
		        	
					// Only resolved modes have a case here; CALCMODE_FLOW_SIMULATION must be
					// mapped first, as onCalculate does.
					switch(calcMode){
					case CALCMODE_GENINPUTDECK:
						calculation = new GenStaticModelDeck();
					break;
					case CALCMODE_FLOW_SIM_OPM:
						calculation = new OpmFlow();
					break;
					case CALCMODE_FLOW_SIM_DOUBLETCALC:
						calculation = new DoubletCalc();
					break;
					case CALCMODE_POST_PROC:
						calculation = new PostProcCalc();
					break;
					case CALCMODE_VIEWSTATICMODEL:
						calculation = new ViewStaticModel();
					break;
					case CALCMODE_VIEWOPMFLOWRESULTS:
						calculation = new ViewOpmResults(1);
					break;
					case CALCMODE_VIEWOPMFLOWONEPHASERESULTS:
						calculation = new ViewOpmResults(0);
					break;
					case CALCMODE_VIEWDOUBLETCALCRESULTS:
						calculation = new ViewDoubletCalcResults();
					break;
					case CALCMODE_VIEWPOSTPROCRESULTS:
						calculation = new ViewPostProcResults();
					break;
					}
					
					calculation.calculate(progressTracker);
					
					return "";
	            
	           }catch(Exception e) {
	        	   e.printStackTrace();
	        	   return e.getMessage();
	        	}
	            
	            
	        }
	    };
	}
	
	/**
	 * Returns the task from the last onCalculate, or null before any has run.
	 */
	public Task getCalcTask(){
		return calcTask;
	}
	
	/**
	 * Error dialog with no detail area.
	 */
	@Override
	public Optional<ButtonType> setError(String message) {

		return setWarning(message, "", AlertType.ERROR);
	}
	
	/**
	 * Shows the shared alert modally and returns the button that was pressed. A non-empty context
	 * appears in a read-only, wrapping text area; an empty one clears any content left from an
	 * earlier call.
	 */
	@Override
	public Optional<ButtonType> setWarning(String headerMessage, String contextMessage, AlertType alertType) {
		alert.setAlertType(alertType);
		alert.setHeaderText(headerMessage);
		
		if(!contextMessage.equals("")){
			TextArea textArea = new TextArea(contextMessage);
			textArea.setWrapText(true);
			textArea.setEditable(false);
			alert.getDialogPane().setContent(textArea);
		}
		else{
			alert.getDialogPane().setContent(null);
		}
		alert.setResizable(true);

		return alert.showAndWait();
	}

	/**
	 * Closes the progress window, if a calculation was ever started, and disposes the viewer
	 * frames.
	 */
	@Override
	public void closeOpenJFrames(){
		if(progressWindow != null){
			progressWindow.close();
		}
		for(JFrame jFrame : openJFrames){
			jFrame.dispose();
		}
	}
	
	/**
	 * True from the start of onCalculate until its run finishes, fails or is cancelled, or until
	 * the run is declined or aborted.
	 */
	public boolean isCalcRunning(){
		return calcTaskRunning;
	}
	
	/**
	 * Standalone entry that only creates a scenario folder at a fixed local directory, without an
	 * icon; it does not open the window.
	 */
	public static void main(String[] args) {
		
		File dir = new File("C:\\Users\\user\\Documents\\PROJECTS\\ROSIM\\batch\\testScen");

		try {
			RosimFilesUtil.createNewScenarioFolderStatic(dir, null);
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
		}
	}
	
}

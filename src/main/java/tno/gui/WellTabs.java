package tno.gui;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

import tno.geoenergy.data.rosim.WellDeviationPoint;
import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.gui.componentfx.GuiWellPropertyField;
import tno.geoenergy.gui.componentfx.GuiWellSpreadsheet;
import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;
import tno.geoenergy.gui.panelutilfx.PanelsUtil;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.WellProperty;
import tno.geoenergy.properties.WellSpreadsheetProperty;
import tno.gui.spreadsheet.FlowProfileRow;
import tno.gui.spreadsheet.WellDeviationRow;

/**
 * Well tab guicomponent for configuring and managing wells
 */
public class WellTabs {
    /**
     * Tabs per well
     */
    private TabPane wellTabPane;
    
    /**
     * Background color
     */
    private String color;
    
    /**
     * Selection listener that adds a well when the "+" tab is chosen
     */
    private ChangeListener<Tab> addTabListener;
    
    // all properties per well
    
    /**
     * Reference to all well name fields
     */
    public GuiWellPropertyField g_wellname;
    /**
     * Reference to all well group fields
     */
    public GuiWellPropertyField g_wellgroup;
    /**
     * Reference to all well head x coordinate fields
     */
    public GuiWellPropertyField g_wellheadx;
    /**
     * Reference to all well head y coordinate fields
     */
    public GuiWellPropertyField g_wellheady;
    /**
     * Reference to all well rotary kelly bushing fields
     */
    public GuiWellPropertyField g_kellybushing;
    /**
     * Reference to all well perforation depth fields
     */
    public GuiWellPropertyField g_tvdsstopperf; 
    /**
     * Reference to all well perforation depth fields
     */
    public GuiWellPropertyField g_tvdssbaseperf;
    /**
     * Reference to all well diameter fields
     */
    public GuiWellPropertyField g_welldiameter;
    /**
     * Reference to all well skin factor fields
     */
    public GuiWellPropertyField g_wellskin;
    /**
     * Reference to all well refinement target fields 
     */
    public GuiWellPropertyField g_resoltarget;
    /**
     * Reference to all well refinement range fields
     */
    public GuiWellPropertyField g_resolrange;
    /**
     * Reference to all well trajectory spreadsheet fields
     */
    public GuiWellSpreadsheet<Row> g_deviation;
    /**
     * Reference to all well flow profile spreadsheet fields
     */
    public GuiWellSpreadsheet<Row> g_flowprofile;

	public WellTabs(String color) {
		this.color = color;
		wellTabPane = new TabPane();
        // Each setStyle call replaces the whole inline style, so the second call appends to the
        // existing style to keep both settings on the pane.
        wellTabPane.setStyle("-fx-base: " + color);
        wellTabPane.setStyle(wellTabPane.getStyle() + "; -fx-background-base: " + color);
        wellTabPane.getStyleClass().add("input-ok");

		// Builds all per-well fields and one tab per well, followed by the "+" tab.
		initialize();
	}

	/**
	 * Recreates every field object and all tabs from PropertyFactory. It runs again each time a
	 * well is added, so fields always match the current well count.
	 */
	public void initialize() {
		
        // Clearing first keeps a rerun from adding a second set of well tabs and a second "+" tab.
        wellTabPane.getTabs().clear();

	    // construction
		g_wellname = new GuiWellPropertyField(
				PropertyFactory.getProperty(RosimProperties.IWELLNAME), 6);
		g_wellgroup = new GuiWellPropertyField(
				PropertyFactory.getProperty(RosimProperties.IWELLGROUP), 6);

		g_wellheadx = new GuiWellPropertyField(
				PropertyFactory.getProperty(RosimProperties.IWELLHEADX));
		
		g_wellheady = new GuiWellPropertyField(
				PropertyFactory.getProperty(RosimProperties.IWELLHEADY));

		// eventhandler for event that update MD from TVDSS in trajectory
		EventHandler<ActionEvent> updateMDEventHandler = new EventHandler<ActionEvent>() {
			// Recomputes the Z and MD columns (indices 3 and 4) of every trajectory row of every
			// well, then writes the results back to the GUI.
			public void handle(ActionEvent actionEvent) {
				// update project from GUI, to make sure well KB is up to date
				try {
					// The project must hold the current GUI values before the properties are read
					// below. Otherwise a just-edited kelly bushing or trajectory would be ignored.
					MainDialogFX.getMainprogram().updateProjectFromGUI();
					
					// The English symbols make the decimal separator '.', which Double.parseDouble
					// reads back. For example, 1234.56 is written as "1234.6".
					DecimalFormat singleDecimal = new DecimalFormat("#0.0");
					singleDecimal.setDecimalFormatSymbols(DecimalFormatSymbols
							.getInstance(Locale.ENGLISH));

					Vector<List<List<String>>> wellsValues = ((WellSpreadsheetProperty) PropertyFactory
							.getProperty(RosimProperties.IWELLDEVIATION))
							.getValues();

					// Indexed by well in step with wellsValues. Fewer kelly bushing entries than
					// wells ends the whole recalculation in the outer catch.
					double[] kellyBushingArray = ((WellProperty) PropertyFactory
							.getProperty(RosimProperties.IWELLKELLYBUSHING))
							.getValues();

					// calculate for each well
					for (int iWell = 0; iWell < wellsValues.size(); iWell++) {
						double prevX = 0.0;
						double prevY = 0.0;
						// The first point is measured from the kelly bushing. For example, a KB of
						// 12.5 starts with prevZ = -12.5 and MD 0.
						double prevZ = -kellyBushingArray[iWell];
						double prevMd = 0.0;
						// Each point is derived from the previous one, so once a row fails to
						// parse, every later row of this well is marked too. The flag resets for
						// the next well.
						boolean errorFound = false;
						// now do it sequentially per well for each deviation
						// survey point:
						for (int iPoint = 0; iPoint < wellsValues.get(iWell)
								.size(); iPoint++) {
							// Columns follow WellDeviationRow: 0 vertical depth, 1 X offset, 2 Y
							// offset, 3 Z, 4 MD. A row with fewer than five entries makes set()
							// throw, which the outer catch handles.
							List<String> dpData = wellsValues.get(iWell).get(
									iPoint);
							WellDeviationPoint wdp;
							try {
								if (!errorFound) {
									wdp = new WellDeviationPoint(Double
											.parseDouble(dpData.get(0)), Double
											.parseDouble(dpData.get(1)), Double
											.parseDouble(dpData.get(2)));
									// Results are read back from wdp.x, y, z and md.
									wdp.calcXYZMD(prevX, prevY, prevZ, prevMd,
											kellyBushingArray[iWell]);
									dpData.set(3, singleDecimal.format(wdp.z));
									dpData.set(4, singleDecimal.format(wdp.md));
									// Carried forward so the next survey point is computed from
									// this one.
									prevX = wdp.x;
									prevY = wdp.y;
									prevZ = wdp.z;
									prevMd = wdp.md;
								} else {
									// Sends the remaining rows down the same marking path as a
									// parse failure.
									throw new NumberFormatException();
								}
							} catch (NumberFormatException e) {
								// if there is an error at one point, simply
								// remove MD and Z for all following points
								dpData.set(3, "=====");
								dpData.set(4, "=====");
								errorFound = true;
							}
						}
					}
					
					// Pushes the rewritten Z and MD values into the spreadsheets.
					MainDialogFX.getMainprogram().updateGUIFromProject();
					
				} catch (Exception e) {
					// Any other failure stops the recalculation for all wells and is only printed.
					System.out.println("md calc not ok");
					e.printStackTrace();
				}

			}
		};

		// Editing the kelly bushing triggers the recalculation, because Z starts at -KB.
		g_kellybushing = new GuiWellPropertyField(
				PropertyFactory.getProperty(RosimProperties.IWELLKELLYBUSHING),
				updateMDEventHandler);

		// construct deviations field
		g_deviation = new GuiWellSpreadsheet<Row>(
				PropertyFactory.getProperty(RosimProperties.IWELLDEVIATION),
				new WellDeviationRow(), updateMDEventHandler);		

		g_tvdsstopperf = new GuiWellPropertyField(
				PropertyFactory.getProperty(RosimProperties.IWELLTOPPERFMD));
		
		g_tvdssbaseperf = new GuiWellPropertyField(
				PropertyFactory.getProperty(RosimProperties.IWELLBASEPERFMD));
		
		g_welldiameter = new GuiWellPropertyField(
				PropertyFactory.getProperty(RosimProperties.IWELLDIAMETER));
		
		g_wellskin = new GuiWellPropertyField(
				PropertyFactory.getProperty(RosimProperties.IWELLSKIN));

		// construct flow profile spreadsheet 
		g_flowprofile = new GuiWellSpreadsheet<Row>(
				PropertyFactory.getProperty(RosimProperties.IWELLFLOWPROFILE), new FlowProfileRow());		

		g_resoltarget = new GuiWellPropertyField(
				PropertyFactory.getProperty(RosimProperties.IWELLREFINETARGET));
		
		g_resolrange = new GuiWellPropertyField(	
				PropertyFactory.getProperty(RosimProperties.IWELLREFINERANGE), 2);
		
		// add a + tab
		final Tab addTab = new Tab("+");
		// The "+" tab can't be closed, so it always stays last and addTab can insert before it.
		addTab.setClosable(false);
		wellTabPane.getTabs().add(addTab);
		// selecting the + tab adds a new well
		if (addTabListener != null)
			wellTabPane.getSelectionModel().selectedItemProperty().removeListener(addTabListener);
		addTabListener = 
				new ChangeListener<Tab>() {
					@Override
					public void changed(
							ObservableValue<? extends Tab> observable,
							Tab oldSelectedTab, Tab newSelectedTab) {

						// if + is pressed do this
						if (newSelectedTab == addTab) {
							// GUI edits are stored before the well count grows and the fields are
							// rebuilt; otherwise they would be lost.
							MainDialogFX.getMainprogram().updateProjectFromGUI();
							// One more well; updateVector resizes the per-well property vectors
							// before initialize reads the count.
							PropertyFactory.setITYPEVECTOR(PropertyFactory
									.getITYPEVECTOR() + 1);
							PropertyFactory.updateVector();
							initialize();
							MainDialogFX.getMainprogram().updateGUIFromProject();
						}

					}
				};
		wellTabPane.getSelectionModel().selectedItemProperty().addListener(addTabListener);

		// Add tabs foreach well before the + tab
		for (int i = 0; i < PropertyFactory.getITYPEVECTOR(); i++) {
			// Titles start as well_1, well_2, …. The well-name listener in addTab replaces them as
			// soon as a name changes.
			String wellName = "well_" + (i + 1);
			addTab(wellName, i);
		}

		// select the last well tab
		wellTabPane.getSelectionModel().select(
				wellTabPane.getTabs().size() - 2);		
		
	}

	
	/**
	 * Adds a tab with all fields of one well, placed before the + tab.
	 *
	 * @param tabText initial tab title
	 * @param wellIndex index of the well shown in the tab
	 */
	public void addTab(String tabText, int wellIndex) {

		GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 10, 10, 10));
		if (!"unchanged".equals(color))
			gridPane.setStyle("-fx-background-color: " + color);

		// The left column takes rows 1–6, after which irow is 7. irow-6 to irow-3 then put the
		// right-column fields in rows 1–4.
		int irow = 1;
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_wellname, wellIndex,
				1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_wellheadx, wellIndex,
				1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_wellheady, wellIndex,
				1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_kellybushing, wellIndex,
				1, irow++);

		PanelsUtil.add2GridRowGuiProperty(gridPane, g_tvdsstopperf, wellIndex,
				1, irow++);
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_tvdssbaseperf, wellIndex,
				1, irow++);

		// different column for rightside are of grid pane:
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_resoltarget, wellIndex, 2,
				irow - 6);

		PanelsUtil.add2GridRowGuiProperty(gridPane, g_resolrange, wellIndex, 2,
				irow - 5);

		PanelsUtil.add2GridRowGuiProperty(gridPane, g_welldiameter, wellIndex,
				2, irow - 4);
		PanelsUtil
				.add2GridRowGuiProperty(gridPane, g_wellskin, wellIndex, 2, irow - 3);
		
		// Both spreadsheets share row 7: deviation uses irow (then 8) in column 1, and the flow
		// profile uses irow-1 in column 2.
		PanelsUtil.add2GridRowGuiProperty(gridPane, g_deviation, wellIndex, 1,
				irow++, 300);

		PanelsUtil.add2GridRowGuiProperty(gridPane, g_flowprofile, wellIndex,
				2, irow - 1, 300);

		final Tab tab = new Tab();
		tab.setText(tabText);
		// Closable only while the pane holds more than one well tab plus the "+" tab, so the last
		// well can't be closed.
		tab.closableProperty().bind(
				Bindings.size(wellTabPane.getTabs()).greaterThan(2));
		tab.setContent(gridPane);
		if (!"unchanged".equals(color))
			tab.setStyle("-fx-base: " + color);

		// change title when the well title is changed:
		ChangeListener<String> listener = new ChangeListener<String>() {
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				try {
					tab.setText(newValue);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	
		// on close remove in property factory and update on closing
		tab.setOnCloseRequest(new EventHandler<Event>() {
			@Override
			public void handle(Event arg0) {
				
				// Lowers the well count before the per-well data is removed.
				PropertyFactory.setITYPEVECTOR(PropertyFactory.getITYPEVECTOR() - 1);

				// Tabs are inserted in well order before "+", so the tab position equals the well
				// index.
				int index = wellTabPane.getTabs().indexOf(tab);
				
				// Every field drops the same index so the per-well vectors stay aligned.
				g_wellname.removeWell(index);
				g_wellgroup.removeWell(index);
				g_wellheadx.removeWell(index);
				g_wellheady.removeWell(index);
				g_kellybushing.removeWell(index);
				g_tvdsstopperf.removeWell(index);
				g_tvdssbaseperf.removeWell(index);
				g_welldiameter.removeWell(index);
				g_wellskin.removeWell(index);
				g_resoltarget.removeWell(index);			
				g_resolrange.removeWell(index);
				g_deviation.removeWell(index);
				g_flowprofile.removeWell(index);
				
				// Stores the reduced well set in the project.
				MainDialogFX.getMainprogram().updateProjectFromGUI();

			}
		});		
		
		// Keeps the tab title equal to the well name field; wellIndex must already exist in
		// valueTextFieldsVector.
		g_wellname.valueTextFieldsVector
				.get(wellIndex).textProperty().addListener(listener);

		// Add tab before the + tab
		wellTabPane.getTabs().add(wellTabPane.getTabs().size() - 1, tab);
	}

	/**
	 * The pane to embed in the dialog; it is rebuilt in place whenever initialize runs.
	 */
	public TabPane getWellTabs() {
		return wellTabPane;
	}
	
}

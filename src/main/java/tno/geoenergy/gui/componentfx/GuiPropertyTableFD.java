package tno.geoenergy.gui.componentfx;

import java.io.File;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;

import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.properties.Property;
import tno.geoenergy.tableutil.TableDlg;
import tno.geoenergy.tableutil.TableFD;

/**
 * Property to get input parameters from a table used
 * in Finite Difference codes (first column as axis data)
 */

public class GuiPropertyTableFD  extends GuiPropertyField  {
	
	static protected int ALLGEOM=-1;
	/** FileChooser */
	protected FileChooser fc;
	/** button to define filename */
	public Button fcButton= new Button();
	/** button to open viewer for table data */
	public Button viewButton=new Button();
	/** Label for filename */
	public Label fileLabel= new Label();
	/** functionality for reading and setting data */
	private TableFD tableFDclass = null;

	/**
	 * Constructor of tab, to get table for finite difference codes
	 * @param property
	 */
	public GuiPropertyTableFD(Property property, TableFD tfd){
		// Format 5 is one of the text formats, for which the base class keeps the text in
		// fileName.
		super(property,5);
		tableFDclass = tfd;
		nameLabel.setText(name);
		nameLabel.getStyleClass().add("input-text");
		fcButton.setText("choose file");
		fcButton.getStyleClass().add("input-button");
		fcButton.setOnAction(e -> getFileName());
		viewButton.setText("view");
		viewButton.setMaxWidth(Double.MAX_VALUE);
		viewButton.setOnAction(e -> onView());
		fileLabel.setText(toDisplayString(fileName));
		fileLabel.getStyleClass().addAll("input-filename","label-like-textbox","input-ok");		
	}	
	
	/**
	 * For updating values
	 */
	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);

		fileLabel.setText(fileName);
		nameLabel.setText(name);
		unitsLabel.setText(units);
		// View is available only once a file other than "none" is set.
		viewButton.setDisable(fileName.equals("none"));
	
		updateHightlighting();
		fileLabel.setTooltip(new Tooltip(fileLabel.getText()));
	}
	
	private void updateHightlighting(){
		//put css on unset filenames
		if(!fcButton.isDisabled() && toDisplayString(fileName).equals("")){
			fileLabel.getStyleClass().removeAll("input-filename","label-like-textbox","input-ok");
			fileLabel.getStyleClass().addAll("input-filename","label-like-textbox","input-missing");
		}else{
			fileLabel.getStyleClass().removeAll("input-filename","label-like-textbox","input-missing");
			fileLabel.getStyleClass().addAll("input-filename","label-like-textbox","input-ok");
		}
	}
	
	public void getFileName() {
		//choose File from dialog
		fc = new FileChooser();
        File lastTableDir = new File(MainDialogFX.prefs.get("LAST_TABLE_DIR", "."));
        if(lastTableDir.exists())
            fc.setInitialDirectory(lastTableDir);
        fc.setTitle("Select File for " + name);
			
        File file = fc.showOpenDialog(MainDialogFX.mainStage);
        // A cancelled dialog leaves fileName unchanged, but the label and the project update below
        // still run.
        if (file!=null) {
        	fileName = file.getPath();
	        MainDialogFX.prefs.put("LAST_TABLE_DIR", file.getParent());
	        try {
	        	// A missing file is stored as "none", which disables View.
	        	if (!file.exists()){
	        		Alert alert = new Alert(Alert.AlertType.ERROR);
	        		alert.setTitle("File not found");
	        		alert.setContentText(fileName + " could not be opened");
	        		alert.showAndWait();
	    			fileName="none";
	    		}
	        } catch (Exception fe) {
		    	fileName="none";
	        }
			 
        }
        fileLabel.setText(toDisplayString(fileName));
	        
        //call project and gui update
      	MainDialogFX.getMainprogram().updateProjectFromGUI();
      	MainDialogFX.getMainprogram().updateGUIFromProject();
	}
	
	/**
	 * Show dialog for a table view
	 */
	public void onView() { 
		//call update
		MainDialogFX.getMainprogram().updateProjectFromGUI();
		makeTableView(fileName);
	}
	
	/** display the table view
	 * @param filename
	 */
	private void makeTableView(String filename){
		try {
			//check if file exists, then display view
			File file = new File(filename);	   
			if(file.exists()){
				MainDialogFX.getMainprogram().updateProjectFromGUI();
				// tableFDclass must be non-null here, since the constructor stores tfd unchecked.
				TableFD fd = tableFDclass.getTableFD(filename);
				// A null owner is Swing's shared hidden frame, so no frame is left behind per view.
				TableDlg tabledialog = new TableDlg(null,fd,filename, true);
				tabledialog.connectdata(fd);
				tabledialog.showDialog();
			}else{
        		Alert alert = new Alert(Alert.AlertType.ERROR);
        		alert.setTitle("File not found");
        		alert.setContentText(filename + " could not be opened");
        		alert.showAndWait();
			}
		} catch (Exception ex1) {
			// Failures are printed and reported to the user in a dialog.
			System.out.println(ex1.toString());
			ex1.printStackTrace();
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Table could not be shown");
			alert.setContentText(filename + " could not be displayed: " + ex1.getMessage());
			alert.showAndWait();
		}
	}

	public void setItemsEnabled(Boolean enabled){
		nameLabel.setDisable(!enabled);
		fcButton.setDisable(!enabled);
		fileLabel.setDisable(!enabled);
		if(enabled){
			viewButton.setDisable(fileName.equals("none"));
		}else{
			viewButton.setDisable(!enabled);
		}
		updateHightlighting();
	}
	
	@Override
	public void updateEnabled() {
		if(overridden){			
			setItemsEnabled(false);											
		}else{
			setItemsEnabled(enabled);
		}
	}
	
	@Override
	public void updatePropertyFromGui() {
		// The label is the source for both value and fileName; updateValuesFromProperty fills it
		// from fileName.
		value=fileLabel.getText();
		fileName=fileLabel.getText();
	}

	@Override
	public boolean isEnabled() {
		return !nameLabel.isDisabled();
	}
}

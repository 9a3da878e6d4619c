package tno.geoenergy.gui.componentfx;

import java.io.File;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;

import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * Numeric field that can be replaced by a grid or voxet file, toggled with the radio button.
 */
public class GuiPropertyFieldButtonRadio  extends GuiPropertyField {
	
	private FileChooser fc;
	
	/** button to open viewer for rawgrids */
	public Button viewButton = new Button();
	/** button to select filename */
	public Button browseButton = new Button();
	/** option to use rectgrid instead, if available */
	public RadioButton useGridButton = new RadioButton();
	/** label to display filename or indicator */
	public Label fileLabel = new Label();
	/** hack to force grid or voxet if IGRID is not in requested format - use grid instead of voxet if set to 2 */
	private int geometry_override = -1;
	/** options to for selector - this is to get around a limitation of the simple propertyfield interface */
	String []options = new String[0];

	public GuiPropertyFieldButtonRadio(Property property){
		this(property,1);
	}
	
	public GuiPropertyFieldButtonRadio(Property property,int format){
		super(property,format);
		nameLabel.setText(name);
		useGridButton.setOnAction(e -> onUseGrid());
		browseButton.setText("Browse");
		browseButton.getStyleClass().add("input-button");
		browseButton.setOnAction(e -> getInput());
		viewButton.setText("View");
		viewButton.getStyleClass().add("input-button");
		viewButton.setOnAction(e -> onView());
		fileLabel.setText(toDisplayString(fileName));
		fileLabel.getStyleClass().addAll("input-filename","label-like-textbox","input-ok");		
		updateUseGrid();
	}	
	
	public GuiPropertyFieldButtonRadio(Property property,int format,GuiProperty cgp){
		this(property,format);
		// Throws ClassCastException unless cgp is a GuiPropertyButtonRadio.
		coupled=(GuiPropertyButtonRadio)cgp;
	}
	
	public GuiPropertyFieldButtonRadio(Property property,int format,GuiProperty cgp,int geom){
		this(property,format,cgp);
		// This is set after updateUseGrid has already run with -1, so the "use grid" label appears
		// only on a later refresh.
		geometry_override=geom;
	}
	
	public void setItemsEnabled(Boolean enabled){
		nameLabel.setDisable(!enabled);
		valueTextField.setDisable(!enabled);
		unitsLabel.setDisable(!enabled);	
		browseButton.setDisable(!enabled);
		fileLabel.setDisable(!enabled);
		// When enabled, View stays disabled until a file other than "none" has been chosen.
		if(enabled)
			viewButton.setDisable(fileName.equals("none"));
		else
			viewButton.setDisable(!enabled);
		if(enabled)
			updateUseGrid();
		// An override of 2 forces "use grid" even when the global geometry is 3.
		if(PropertyFactory.getITYPEGEOM()==2||geometry_override==2)
			useGridButton.setText("use grid");
		else if(PropertyFactory.getITYPEGEOM()==3)
			useGridButton.setText("use voxet");
		useGridButton.setDisable(!enabled);
		
		updateHighlighting();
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
	public void setVisible(Boolean b) {
		super.setVisible(b);
		browseButton.setVisible(b);
		useGridButton.setVisible(b);			
		viewButton.setVisible(b);
		fileLabel.setVisible(b);
		updateHighlighting();
	}
	
	private void updateHighlighting(){
			//change css if necessary
		if(useGrid && toDisplayString(fileName).equals("")){
			fileLabel.getStyleClass().removeAll("input-filename","label-like-textbox","input-ok");
			fileLabel.getStyleClass().addAll("input-filename","label-like-textbox","input-missing");
		}else {
			fileLabel.getStyleClass().removeAll("input-filename","label-like-textbox","input-missing");
			fileLabel.getStyleClass().addAll("input-filename","label-like-textbox","input-ok");
		}
		
	}

	/**
	 * Updates the status of the elements.
	 */
	@Override
	public void updateUseGrid() {
		// Every control is enabled first, then useGrid decides which side stays active, so no
		// earlier disable remains.
		valueTextField.setDisable(false);
		useGridButton.setDisable(false);
		browseButton.setDisable(false);
		fileLabel.setDisable(false);
		if(PropertyFactory.getITYPEGEOM()==2 || geometry_override==2)
			useGridButton.setText("use grid");
		else if(PropertyFactory.getITYPEGEOM()==3)
			useGridButton.setText("use voxet");
		valueTextField.setDisable(useGrid);
		useGridButton.setSelected(useGrid);
		// View needs both useGrid and a chosen file.
		viewButton.setDisable(fileName.equals("none") || !useGrid);
		browseButton.setDisable(!useGrid);
		fileLabel.setDisable(!useGrid);
		updateHighlighting();
		// The tooltip repeats the label text so a long path can still be read in full.
		fileLabel.setTooltip(new Tooltip(fileLabel.getText()));
	}

	/**
	 * Updates the values for the elements. Sets the values first, then enables or 
	 * disables the fields depending on the state of the name label.
	 */
	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		try{
			useGridButton.setSelected(useGrid);
			fileLabel.setText(toDisplayString(fileName));
			updateHighlighting();
			fileLabel.setTooltip(new Tooltip(fileLabel.getText()));
			// The name label's disabled state acts as the overall enabled flag, as set by
			// setItemsEnabled.
			if(nameLabel.isDisabled()){
	    			useGridButton.setDisable(true);
	    			valueTextField.setDisable(true);
	    			unitsLabel.setDisable(true);
	    			fileLabel.setDisable(true);
	    			browseButton.setDisable(true);
	    			viewButton.setDisable(true);
			}else{
				valueTextField.setDisable(useGrid);
				fileLabel.setDisable(!useGrid);
				browseButton.setDisable(!useGrid);
				viewButton.setDisable(fileName.equals("none") || !useGrid);
			}
		}catch(Exception e){
			// Any failure while refreshing is only logged, and the remaining controls keep their
			// previous state.
			System.out.println("no file for " + name);
		}

		//enable or disable, if necessary
		if(!valueTextField.isDisabled())
			updateUseGrid();
	}
	
	/**
	 * If selected: read fileName and display. 
	 */
	
	public void onUseGrid() {
		// The radio button's own selection is reset from useGrid in updateUseGrid.
		useGrid=!useGrid;
		fileLabel.setText(toDisplayString(fileName));		
		updateUseGrid();
	}
	
	/**
	 * Gets filename of grid/voxet, or opens additional dialog to 
	 * choose an eclipse property and apply the name of the coupled grid,
	 * if a coupled property and selector options are present.
	 */
	
	public void getInput(){
		
		// With a coupled property and options, the name is built from the coupled file name; for
		// example "base" becomes "base*TOPGRID" or "base*PORO".
		if(coupled!=null && options.length>0){
				if(geometry_override==2)
					fileName=coupled.fileName+"*"+"TOPGRID";
				else{
					//get selection of property
					String res=getSelector();
					// A cancelled selector keeps the current selection, as the file chooser does.
					if(res!="none")
						fileName=coupled.fileName+res;
				}
		}else	
		//otherwise, this is the grid, get selection directly
			getFileName();
		
		updateUseGrid();		
	}
	
	public void getFileName() {
		fc = new FileChooser();
		// Opens in the last used directory, falling back to "." if none is stored or that
		// directory no longer exists.
		File lastPropertyFileDir = new File(MainDialogFX.prefs.get("LAST_PROPERTYFILE_DIR", "."));
		if(lastPropertyFileDir.exists())
			fc.setInitialDirectory(lastPropertyFileDir);
	    fc.setTitle("Select File for " + name);
	    
	    FileChooser.ExtensionFilter filter2d = new FileChooser.ExtensionFilter("2D grids (*.grd, *.asc, *.zmap, *.tif, *.tiff)", "*.grd", "*.asc","*.zmap","*.tif","*.tiff");
	    FileChooser.ExtensionFilter filter3d = new FileChooser.ExtensionFilter("3D voxets (*.vo)", "*.vo");
	    
	    //set file filter according to dimension of grid
		if(PropertyFactory.getITYPEGEOM()==2 || geometry_override==2)
			fc.getExtensionFilters().add(filter2d);
		else if(PropertyFactory.getITYPEGEOM()==3 && geometry_override!=2)
			fc.getExtensionFilters().add(filter3d);

	    File file = fc.showOpenDialog(MainDialogFX.mainStage);
	    
	    if (file!=null) {
	    	fileName = file.getPath();
	    	MainDialogFX.prefs.put("LAST_PROPERTYFILE_DIR", file.getParent());
	        try {
	        	// A missing file is stored as "none", which keeps View disabled.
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
	        fileLabel.setText(toDisplayString(fileName));
			
	        updateUseGrid();
	        
	        //call projectdata update and gui
	        MainDialogFX.getMainprogram().updateProjectFromGUI();
	        MainDialogFX.getMainprogram().updateGUIFromProject();
	    }
	}
	
	/**
	 * Display a dialog to choose an Eclipse (or similar) property. Return "none"
	 * if this property has been cancelled. 
	 * @return the selected property prefixed with "*", or "none"
	 */
	
	public String getSelector(){
	      // options[0] needs a non-empty array; getInput calls this only when options.length > 0.
	      ChoiceDialog<String> dialog = new ChoiceDialog<>(options[0], options);
	      dialog.initOwner(MainDialogFX.mainStage);
	      dialog.setTitle("Select Eclipse property");
	      dialog.setContentText("Available properties:");
	      Optional<String> result = dialog.showAndWait();
	      // Cancel yields null and an empty choice yields ""; both return "none", otherwise the
	      // result is "*" plus the choice.
	      String s=result.orElse(null);
	      if(s!=null && s.length()>0)
	    	  return "*"+s;
	      else
	    	  return "none";
	}
	
	/**
	 * Send grid to viewer
	 */
	public void onView() {
		MainDialogFX md=MainDialogFX.getMainprogram().getDialog();
		md.makeRawGridView(fileName);
	}

	@Override
	public boolean isEnabled() {
		return !nameLabel.isDisabled();
	}
}

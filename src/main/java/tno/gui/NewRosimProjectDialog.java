/*
 * Shows a dialog that asks the user for an output directory and returns it. The Browse handler
 * stores the choice in outputDir, and the result converter reads that same field when the dialog
 * closes. Finish starts disabled; setInputOK enables it once Browse returns an existing directory.
 * The directory chooser opens in the directory stored under LAST_OUTPUT_DIR in MainDialogFX.prefs
 * if that exists, and each choice is saved to the prefs given to the constructor. getProject shows
 * the dialog and blocks until it closes.
 */
package tno.gui;

import java.io.File;
import java.util.Optional;
import java.util.prefs.Preferences;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Separator;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import tno.geoenergy.gui.MainDialogFX;

public class NewRosimProjectDialog {
	Stage mainStage;
	Preferences prefs;
	Dialog<File> dialog;
	File outputDir;
	Label outputDirLabel;
	Label errorLabel;
	
	private final static double totalWidth=450;
	private final static double descrWidth=100;
	private final static double buttonWidth=75;
	
	public NewRosimProjectDialog(Stage mainStage,Preferences prefs){
		this.mainStage=mainStage;
		this.prefs=prefs;
		dialog= new Dialog<>();
		dialog.setTitle("New Project");
		dialog.setResizable(true);
		dialog.initOwner(mainStage);
		
		Label projectDirDescr = new Label("Output Directory:");
		projectDirDescr.setMinWidth(descrWidth);projectDirDescr.setMaxWidth(descrWidth);
		
		outputDirLabel = new Label("");
		outputDirLabel.setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);
		// With the constants, 450-75-100 gives 275, so this label, the description and the button
		// fill the row's total width; long paths are shortened in the middle.
		outputDirLabel.setMinWidth(totalWidth-buttonWidth-descrWidth);
		outputDirLabel.setMaxWidth(totalWidth-buttonWidth-descrWidth);
		// It starts with the input-missing style; setInputOK swaps that for input-ok.
		outputDirLabel.getStyleClass().addAll("label-like-textbox","input-missing");
		
		Button outputDirButton = new Button("Browse");
		outputDirButton.setMaxWidth(Double.MAX_VALUE);
		outputDirButton.setOnAction((e)->{
			outputDir=getOutputDirectory();
			// The label text changes for any returned file, but only an existing directory enables
			// Finish and clears the error text.
			if(outputDir!=null){
				outputDirLabel.setText(outputDir.getPath());
				if(outputDir.isDirectory()){
					setInputOK();
				}
			}
		});
		outputDirButton.setMinWidth(buttonWidth);
		outputDirButton.setMaxWidth(buttonWidth);
		
		errorLabel=new Label("Select output (results) directory");
		errorLabel.setMinWidth(totalWidth);
		errorLabel.setMaxWidth(totalWidth);
		errorLabel.getStyleClass().add("error-label");
		
		int rowNr=0;

		GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 10, 10, 10));
		gridPane.add(projectDirDescr,0,rowNr);
		gridPane.add(outputDirLabel,1,rowNr);
		gridPane.add(outputDirButton,2,rowNr);
		rowNr++;

		// An empty label acts as a spacer row between the input row and the separator.
		gridPane.add(new Label(), 0, rowNr);
		rowNr++;
		
		gridPane.add(new Separator(), 0, rowNr, 4, 1);
		rowNr++;
		gridPane.add(errorLabel,0,rowNr,3,1);
		
		dialog.getDialogPane().setContent(gridPane);
		dialog.getDialogPane().getButtonTypes().setAll(ButtonType.FINISH, ButtonType.CANCEL);
		// Finish stays disabled until setInputOK runs, so the dialog cannot finish before a
		// directory has been chosen.
		dialog.getDialogPane().lookupButton(ButtonType.FINISH).setDisable(true);
		
		dialog.setResultConverter(new Callback<ButtonType, File>() {
		    @Override
		    public File call(ButtonType b) {
		        if (b == ButtonType.CANCEL)return null;
		        if (b == ButtonType.FINISH) {
		            // The directory is checked again at closing time. Any other way of closing the
		            // dialog falls through to null.
		            if(outputDir!=null && outputDir.isDirectory()){
		             return outputDir;
		            }
		        }
		        return null;
		    }
		});
	}
	private void setInputOK(){
		dialog.getDialogPane().lookupButton(ButtonType.FINISH).setDisable(false);
		// Both classes are removed before being added again, so the list holds input-ok instead of
		// input-missing, with no duplicate entries.
		outputDirLabel.getStyleClass().removeAll("label-like-textbox","input-missing");outputDirLabel.getStyleClass().addAll("label-like-textbox","input-ok");
		// The tooltip shows the full path, since the label may elide it.
		outputDirLabel.setTooltip(new Tooltip(outputDirLabel.getText()));
		errorLabel.setText("");
	}
	private File getOutputDirectory(){
		DirectoryChooser dc=new DirectoryChooser();
		// If no LAST_OUTPUT_DIR is stored, the key falls back to "."; the existence check keeps
		// the chooser from being given a missing folder.
		File lastProjectDir= new File(MainDialogFX.prefs.get("LAST_OUTPUT_DIR", "."));
		if(lastProjectDir.exists()){
			dc.setInitialDirectory(lastProjectDir);
		}
		dc.setTitle("Select project directory");
		File file=dc.showDialog(mainStage);
		if(file!=null){
			prefs.put("LAST_OUTPUT_DIR", file.getPath());
		}
		return file;
	}
	
	public Optional<File> getProject(){
		// The Optional is empty when the result converter returns null, for example on Cancel.
		return dialog.showAndWait();
		
	}
}

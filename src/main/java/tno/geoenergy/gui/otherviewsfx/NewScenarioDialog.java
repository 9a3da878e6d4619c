/*
 * Asks the user for a new scenario name in a dialog owned by the main window, with a text field,
 * an error label and Finish and Cancel buttons. The constructor builds everything: a focus
 * listener that selects the text, a validator that keeps Finish disabled and shows a message while
 * the name cannot become a new file in outputDir, and a result converter. getScenName then shows
 * the dialog and waits until it closes, giving the typed name only when Finish was pressed.
 */
package tno.geoenergy.gui.otherviewsfx;

import java.io.File;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.util.Callback;

import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.util.FileUtil;

public class NewScenarioDialog {
	Stage mainStage;
	Dialog<String> dialog = new Dialog<>();
	private static final double descrWidth = 100;

	public NewScenarioDialog(File outputDir, String scenExtension) {
		// Create the custom dialog.
		dialog.setTitle("New Project");

		dialog.setResizable(true);
		dialog.initOwner(MainDialogFX.mainStage);
		
		Label dimDescr = new Label("Scenario name:");
		dimDescr.setMinWidth(descrWidth);
		dimDescr.setMaxWidth(descrWidth);
		TextField scenTextField = new TextField("new scenario name");
		Label errorLabel = new Label();
		errorLabel.getStyleClass().addAll("error-label-left");
		
		
		scenTextField.focusedProperty().addListener(new ChangeListener<Boolean>(){
		    @Override
		    public void changed(ObservableValue<? extends Boolean> observable, 
		            Boolean oldValue, Boolean newValue) {		        
		        // Selection is deferred with runLater so it happens after the focus change has
		        // been handled; the listener also fires when focus is lost, hence the isFocused
		        // check.
		        Platform.runLater(new Runnable() {
		            public void run() {
		            	if( scenTextField.isFocused() && ! scenTextField.getText().isEmpty()){
		            		scenTextField.selectAll();
		            	}
		            }
		        });
		    }
		});
		
		// Validation runs on edits and once for the initial name, after the button types below exist,
		// so lookupButton finds Finish. The checks run in order and only the first failure is reported.
		// Finish is enabled only when all pass.
		ChangeListener<String> nameValidator = (observable, oldValue, newValue) -> {
			
			Optional<String> firstIllegalCharacter = FileUtil.findFirstIllegalCharacterForFilename(newValue);
			
			if(firstIllegalCharacter.isPresent()) {
				dialog.getDialogPane().lookupButton(ButtonType.FINISH).setDisable(true);
				errorLabel.setText("Character '" + firstIllegalCharacter.get() + "' not allowed");
				
			}else if (newValue.contains(".")) { 
				dialog.getDialogPane().lookupButton(ButtonType.FINISH).setDisable(true);
				errorLabel.setText("Character '" + "." + "' not allowed");
			
			}else if (newValue.equals("")) { 
				dialog.getDialogPane().lookupButton(ButtonType.FINISH).setDisable(true);
				errorLabel.setText("empty name not allowed");
				
			
			}else if (new File(outputDir, newValue + scenExtension).exists()) {		

				dialog.getDialogPane().lookupButton(ButtonType.FINISH).setDisable(true);
				errorLabel.setText("scenario name already exists");			
			}else {
				dialog.getDialogPane().lookupButton(ButtonType.FINISH).setDisable(false);
				errorLabel.setText("");
			}
		};
		scenTextField.textProperty().addListener(nameValidator);
		
		GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 10, 10, 10));
		int rowNr = 0;
		gridPane.add(dimDescr, 0, rowNr);
		gridPane.add(scenTextField, 1, rowNr++);		
		// The error label sits on the second row and spans both columns, so long messages are not
		// cut to the caption width.
		gridPane.add(errorLabel, 0, rowNr++, 2, 1);
			
		

		dialog.getDialogPane().setContent(gridPane);

		// Set the button types.
		dialog.getDialogPane().getButtonTypes().setAll(ButtonType.FINISH,ButtonType.CANCEL);
		nameValidator.changed(scenTextField.textProperty(), null, scenTextField.getText());

		// Convert the result to a scenario name when the finish button is clicked.
		dialog.setResultConverter(new Callback<ButtonType, String>() {
		    @Override
		    public String call(ButtonType buttonType) {
		        // Any button other than Finish yields null, which showAndWait reports as an empty
		        // Optional.
		        if (buttonType == ButtonType.CANCEL) {
		            return null;
		        }
		        if (buttonType == ButtonType.FINISH) {
		        	return scenTextField.getText();
		        }
		        return null;
		    }
		});
	}

	/**
	 * Waits until the dialog closes; a returned name has passed validation, because Finish stays
	 * disabled otherwise.
	 */
	public Optional<String> getScenName() {	
		return dialog.showAndWait();
	}

}

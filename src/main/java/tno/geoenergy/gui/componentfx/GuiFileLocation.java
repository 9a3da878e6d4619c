package tno.geoenergy.gui.componentfx;

import java.io.File;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;

import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * Lets the user pick a file for a property. Browse opens a FileChooser, optionally limited by one
 * extension filter, and the chosen path is stored in the inherited fileName. It is shown through
 * toDisplayString in a text-box-styled label, with a tooltip of the same text.
 * updatePropertyFromGui copies the label text back into fileName, and after each pick the project
 * takes the GUI values and the GUI is then refreshed from the project. An empty display string
 * marks the label input-missing instead of input-ok.
 */
public class GuiFileLocation extends GuiProperty {
	/**
	 * Class that handles the gui aspects and data connection of  properties, using a FileChooser
	 */

		protected static int ALLGEOM = -1;
		private FileChooser fc;
		/**
		 * At most one filter is kept; each addExtensionFilter call replaces it, and each new
		 * chooser gets it.
		 */
		private FileChooser.ExtensionFilter extensionFilter;
		public Label nameLabel = new Label();
		public Label fileLabel = new Label();
		public Button fcButton = new Button();

		public GuiFileLocation(Property property) {
			super(property);
			nameLabel.setText(name);
			nameLabel.getStyleClass().add("input-text");
			fcButton.setText("Browse");
			fcButton.getStyleClass().add("input-button");
			fcButton.setOnAction(event -> getFileName());
			fileLabel.setText(toDisplayString(fileName));

			fileLabel.getStyleClass().addAll("input-filename", "label-like-textbox", "input-ok");
		}

		@Override
		public void updateValuesFromProperty(Property p) {
			super.updateValuesFromProperty(p);
			fileLabel.setText(toDisplayString(fileName));
			nameLabel.setText(name);
			updateHightlighting();
			fileLabel.setTooltip(new Tooltip(fileLabel.getText()));
		}

		private void updateHightlighting() {
			if (toDisplayString(fileName).equals("")) {
				fileLabel.getStyleClass().removeAll("input-filename", "label-like-textbox", "input-ok");
				fileLabel.getStyleClass().addAll("input-filename", "label-like-textbox", "input-missing");
			} else {
				fileLabel.getStyleClass().removeAll("input-filename", "label-like-textbox", "input-missing");
				fileLabel.getStyleClass().addAll("input-filename", "label-like-textbox", "input-ok");
			}
		}

		public void getFileName() {
			fc = new FileChooser();
			// Opens in the folder of the last picked file, defaulting to the working directory; a
			// folder that no longer exists is skipped.
			File lastFileDir = new File(MainDialogFX.prefs.get("LAST_FILE_DIR", "."));
			if (lastFileDir.exists())
				fc.setInitialDirectory(lastFileDir);
			fc.setTitle("Select File for " + name);

			if (extensionFilter != null)
				fc.getExtensionFilters().add(extensionFilter);

			File file = fc.showOpenDialog(MainDialogFX.mainStage);
			if (file != null) {
				fileName = file.getPath();
				// Stores the file's folder, not the file, for the next chooser.
				MainDialogFX.prefs.put("LAST_FILE_DIR", file.getParent());
				try {
					// A missing file is reported and the field reset to "none"; an exception
					// during the check gives "none" without a message.
					if (!file.exists()) {
						Alert alert = new Alert(Alert.AlertType.ERROR);
						alert.setTitle("File not found");
						alert.setContentText(fileName + " could not be opened");
						alert.showAndWait();
						fileName = "none";
					}
				} catch (Exception e) {
					fileName = "none";
				}
				// Set before the project sync, since updatePropertyFromGui reads fileName back
				// from this label.
				fileLabel.setText(toDisplayString(fileName));

				MainDialogFX.getMainprogram().updateProjectFromGUI();
				MainDialogFX.getMainprogram().updateGUIFromProject();
			}
		}

		public void addExtensionFilter(String description, String[] extensions) {
			extensionFilter = new FileChooser.ExtensionFilter(description, extensions);
		}

		@Override
		public void updateEnabled() {
			if (overridden) {
				nameLabel.setDisable(true);
				fcButton.setDisable(true);
				fileLabel.setDisable(true);
			} else {
				nameLabel.setDisable(!enabled);
				fcButton.setDisable(!enabled);
				fileLabel.setDisable(!enabled);
			}
			updateHightlighting();
		}

		@Override
		public void updatePropertyFromGui() {
			fileName = fileLabel.getText();
		}

		@Override
		public boolean isEnabled() {
			return (!nameLabel.isDisabled());
		}

	}

package tno.geoenergy.gui.componentfx;

import java.io.File;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.stage.DirectoryChooser;

import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * Lets the user pick a directory for a property. A Browse button opens a DirectoryChooser, and the
 * chosen path goes into the inherited fileName and, through toDisplayString, into a label styled
 * as a text box. On the way back the label is what counts, since updatePropertyFromGui copies its
 * text into fileName. After a pick the project is refreshed from the GUI and the GUI from the
 * project; an empty display string switches the label style from input-ok to input-missing.
 */
public class GuiDirectoryLocation extends GuiProperty {
	/**
	 * Class that handles the gui aspects and data connection of  properties, using a DirectoryChooser
	 */

		protected static int ALLGEOM = -1;
		private DirectoryChooser dc;
		public Label nameLabel = new Label();
		public Label directoryLabel = new Label();
		public Button dcButton = new Button();

		public GuiDirectoryLocation(Property property) {
			super(property);
			nameLabel.setText(name);
			dcButton.setText("Browse");
			dcButton.getStyleClass().add("input-button");
			dcButton.setOnAction(event -> getDirectoryName());
			directoryLabel.setText(toDisplayString(fileName));
			directoryLabel.getStyleClass().addAll("input-filename", "label-like-textbox", "input-ok");
		}

		public void linkScenarioCombo(GuiScenarioCombo guiScenarioCombo) {
		}

		@Override
		public void updateValuesFromProperty(Property p) {
			super.updateValuesFromProperty(p);
			directoryLabel.setText(toDisplayString(fileName));
			nameLabel.setText(name);
			updateHightlighting();
			directoryLabel.setTooltip(new Tooltip(directoryLabel.getText()));
		}

		/**
		 * Removes and re-adds the whole style set rather than one class, so the label never
		 * carries both input-ok and input-missing.
		 */
		private void updateHightlighting() {
			if (toDisplayString(fileName).equals("")) {
				directoryLabel.getStyleClass().removeAll("input-filename", "label-like-textbox", "input-ok");
				directoryLabel.getStyleClass().addAll("input-filename", "label-like-textbox", "input-missing");
			} else {
				directoryLabel.getStyleClass().removeAll("input-filename", "label-like-textbox", "input-missing");
				directoryLabel.getStyleClass().addAll("input-filename", "label-like-textbox", "input-ok");
			}
		}

		public void getDirectoryName() {
			dc = new DirectoryChooser();
			// Starts in the last stored directory, or the working directory when none is stored; a
			// stored path that no longer exists is skipped, leaving the chooser's own default.
			File lastDirectoryDir = new File(MainDialogFX.prefs.get("LAST_DIRECTORY_DIR", "."));
			if (lastDirectoryDir.exists())
				dc.setInitialDirectory(lastDirectoryDir);
			dc.setTitle("Select directory for " + name);

			File file = dc.showDialog(MainDialogFX.mainStage);
			if (file != null) {
				fileName = file.getPath();
				// The parent is stored, so the next chooser opens one level above the chosen
				// directory; a root directory has no parent and is stored itself.
				MainDialogFX.prefs.put("LAST_DIRECTORY_DIR", file.getParent() != null ? file.getParent() : file.getPath());
				try {
					// A missing directory is reported and the field set to "none"; an exception
					// from the check also gives "none", without a message.
					if (!file.exists()) {
						Alert alert = new Alert(Alert.AlertType.ERROR);
						alert.setTitle("Directory not found");
						alert.setContentText(fileName + " could not be opened");
						alert.showAndWait();
						fileName = "none";
					}
				} catch (Exception e) {
					fileName = "none";
				}
				// The label is set before the project sync, since updatePropertyFromGui takes
				// fileName from this label.
				directoryLabel.setText(toDisplayString(fileName));

				MainDialogFX.getMainprogram().updateProjectFromGUI();
				MainDialogFX.getMainprogram().updateGUIFromProject();
			}
		}
		@Override
		public void updateEnabled() {
			if (overridden) {
				nameLabel.setDisable(true);
				dcButton.setDisable(true);
				directoryLabel.setDisable(true);
			} else {
				nameLabel.setDisable(!enabled);
				dcButton.setDisable(!enabled);
				directoryLabel.setDisable(!enabled);
			}
			// Highlighting is recomputed on every enable change as well as on value updates.
			updateHightlighting();
		}

		@Override
		public void updatePropertyFromGui() {
			fileName = directoryLabel.getText();
		}

		@Override
		public boolean isEnabled() {
			return (!nameLabel.isDisabled());
		}

	}

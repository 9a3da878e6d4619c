/*
 * install replaces the static app with an anonymous MainProgramFX. It returns this dialog and
 * fixed resource paths, and passes GUI updates straight to PropertyFactory. The dialog's own file,
 * scenario and window actions do nothing, except that the scenario folder and name are kept in
 * fields. setError goes through setWarning, so errors land in warning too.
 */
package tno.geoenergy.gui;

import java.io.File;
import java.util.Optional;

import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import tno.geoenergy.properties.PropertyFactory;

/**
 * Test double of a program's main dialog: answers OK to every question and records what the widgets
 * ask of it.
 */
public class RecordingDialog extends MainDialogFX {

	public File scenDir;
	public String scenName;
	public String warning;

	/** makes this the dialog of the running program */
	public static RecordingDialog install() {
		RecordingDialog dialog = new RecordingDialog();
		// Each install replaces app, so widgets created afterwards reach the newest dialog.
		app = new MainProgramFX() {
			public MainDialogFX getDialog() { return dialog; }
			public String getVersionName() { return "test"; }
			public String getIconPngPath() { return "/tno/geoenergy/gui/icons/ROSIM_icon.png"; }
			public String getIconIcoPath() { return "/tno/geoenergy/gui/icons/ROSIM_icon.ico"; }
			public String getLogoPngPath() { return "/tno/geoenergy/gui/icons/ROSIM_logo_small.png"; }
			public String getTnoIconSloganName() { return "/tno/geoenergy/gui/icons/TNOinnovationforlife_small.png"; }
			public String getProductName() { return "test"; }
			public void updateProjectFromGUI() { PropertyFactory.updateProjectFromGUI(); }
			public void updateGUIFromProject() { PropertyFactory.updateGUIFromProject(); }
		};
		return dialog;
	}

	public void makeRawGridView(String filename) {}
	public void loadProject(File file) {}
	public void createNewScenarioFolder(String scenarioName) {}
	public void setScenarioBaseFileWithoutExt(File scenDir, String scenName) {
		this.scenDir = scenDir;
		this.scenName = scenName;
	}
	public void setAlternativeFlowModeling(boolean alternativeFlowModeling) {}
	public Optional<ButtonType> setError(String message) { return setWarning(message, "", AlertType.ERROR); }
	public Optional<ButtonType> setWarning(String header, String context, AlertType type) {
		warning = header;
		// Always answering OK lets confirmation prompts go ahead with no user present.
		return Optional.of(ButtonType.OK);
	}
	public void closeOpenJFrames() {}
}

package tno.geoenergy.gui;

import java.io.File;
import java.util.Optional;
import java.util.prefs.Preferences;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

/**
 * Main window of a JavaFX program. The widgets reach the program and its dialog through the static
 * members: the stage owns their dialogs and prefs remembers their last folders.
 */
public abstract class MainDialogFX {

	public static Stage mainStage;
	protected static MainProgramFX app;
	/** last folders used by the browse buttons (LAST_FILE_DIR, LAST_DIRECTORY_DIR, ...) */
	public static Preferences prefs = Preferences.userNodeForPackage(MainDialogFX.class);

	public MainDialogFX() {
	}

	/** the running program; null until a dialog has set it */
	public static MainProgramFX getMainprogram() {
		return app;
	}

	public abstract void makeRawGridView(String filename);

	public abstract void loadProject(File file);

	public abstract void createNewScenarioFolder(String scenarioName);

	public abstract void setScenarioBaseFileWithoutExt(File scenDir, String scenName);

	public abstract void setAlternativeFlowModeling(boolean alternativeFlowModeling);

	public abstract Optional<ButtonType> setError(String message);

	public abstract Optional<ButtonType> setWarning(String headerMessage, String contextMessage, Alert.AlertType alertType);

	public abstract void closeOpenJFrames();
}

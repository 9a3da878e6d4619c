/*
 * Opens a JavaFX window and runs a sequence of shell commands on a background thread while a
 * ProgressWindow shows their progress. The task from createTask relays title, progress and message
 * changes from a ProgressTrackerFX to its own properties, which the window observes.
 */
package tno.test;

import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.concurrent.Task;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.gui.ProgressTrackerFX;
import tno.geoenergy.gui.ProgressWindow;
import tno.geoenergy.util.CMD;

public class UbuntuTest extends Application {
	private static Stage mainStage;

	@Override
	public void start(final Stage stage) {
		mainStage = stage;
		stage.setWidth(1040);
		stage.setHeight(1000);
		stage.getIcons().add(new Image("/tno/geoenergy/gui/icons/ROSIM_icon.png"));
		stage.show();
		Task<Object> task = createTask();
		Thread calcThread = new Thread(task);
		ProgressWindow progressWindow = new ProgressWindow(mainStage, task, calcThread);
		try {
			// Blocks the JavaFX application thread for three seconds after the stage is shown,
			// before the calculation thread starts.
			TimeUnit.SECONDS.sleep(3L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		calcThread.start();
		progressWindow.setLogDisplay();
	}

	public static Task<Object> createTask() {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				try {
					ProgressTracker progressTracker = new ProgressTrackerFX();
					((ProgressTrackerFX) progressTracker).getTitleProperty().addListener((obs, oldTitle,
							newTitle) -> {
						updateTitle(newTitle);
					});
					// The listeners are attached first, so this title already reaches the task's
					// title property.
					progressTracker.setTitle("Task ...");
					((ProgressTrackerFX) progressTracker).getProgressProperty().addListener((obs, oldProg, newProg) -> {
						// Progress is reported on a 0 to 1 scale.
						updateProgress((Double) newProg, 1.0);
					});

					((ProgressTrackerFX) progressTracker).getMessageProperty()
							.addListener((obs, oldMessage, newMessage) -> {
								updateMessage(newMessage);
							});

					String commands = "";
					progressTracker.setLine1("Initializing...\n");
					CMD cmd = new CMD(Runtime.getRuntime(), progressTracker);

					// Each command runs through the Windows cmd shell, and the first and third run
					// inside wsl.
					commands = "cmd /c wsl -e flow_one_phase_energy \"/mnt/c/Users/sampleuser/OneDrive - Example/PROJECTS/ROSIM/OUTPUT/newName1.rosim/newName1_OPM_FLOW_ONEPHASE.DATA\"";
					cmd.runCommands(commands, true, false);

					commands = "cmd /c dir";
					cmd.runCommands(commands, true, false);

					commands = "cmd /c wsl -e echo hello";
					cmd.runCommands(commands, true, false);

					commands = "cmd /c echo hello";
					cmd.runCommands(commands, true, false);

				} catch (Exception e) {
					e.printStackTrace();
					// A failure in any command skips the remaining ones and becomes the task's
					// result; success yields an empty string.
					return e.getMessage();
				}
				return "";
			}
		};
	}

	public static void main(String args[]) throws Exception {
		launch(args);
	}
}

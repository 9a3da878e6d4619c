/*
 * A calculation task running on its own daemon thread reports through a ProgressTrackerFX, whose
 * listeners pass every change on to the Task's title, progress and message. A ProgressWindow,
 * built on the FX thread, shows these in a stage owned by mainStage. Two latches hold the
 * calculation halfway, so the test can inspect the window mid-run and then let the task finish
 * with an error. The second test closes the window mid-run instead, to check that the run is
 * aborted.
 */
package tno.geoenergy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tno.geoenergy.gui.FxTest.onFx;
import static tno.geoenergy.gui.FxTest.waitFor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.concurrent.Task;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A calculation task reports through a ProgressTrackerFX, wired to the task as ROSIM's dialog does,
 * and a ProgressWindow shows it.
 */
class ProgressWindowTest {

	private Stage mainStage;
	private Thread thread;

	@BeforeEach
	void mainWindow() throws Exception {
		FxTest.start();
		mainStage = onFx(() -> {
			Stage s = FxTest.show(new Pane());
			// Each test gets a fresh main stage, which also serves to find the progress stage by
			// its owner.
			s.getIcons().add(new Image("/tno/geoenergy/gui/icons/ROSIM_icon.png"));
			return s;
		});
	}

	private static Task<Object> calculation(CountDownLatch halfway, CountDownLatch resume) {
		return new Task<Object>() {
			@Override
			protected Object call() {
				try {
					ProgressTrackerFX tracker = new ProgressTrackerFX();
					// Task.updateTitle, updateProgress and updateMessage publish to the Task's
					// properties, which the window can watch. Progress is given against a maximum
					// of 1.0.
					tracker.getTitleProperty().addListener((obs, o, n) -> updateTitle(n));
					tracker.getProgressProperty().addListener((obs, o, n) -> updateProgress((Double) n, 1.0d));
					tracker.getMessageProperty().addListener((obs, o, n) -> updateMessage(n));
					tracker.setTitle("Prepare Flow Model ...");
					tracker.setLine1("building grid");
					tracker.setProgress1(0.5);
					halfway.countDown();
					// This blocks until the test counts resume down. In the abort test that never
					// happens, so the thread waits here until it is stopped.
					resume.await();
					tracker.setLogError("no flow constraints found");
					return "";
				} catch (Exception e) {
					// The test expects task.get to return "no flow constraints found", so
					// setLogError must end in an exception carrying that message, which then
					// becomes the result here.
					return e.getMessage();
				}
			}
		};
	}

	/** starts the calculation in a ProgressWindow, as the dialog does, and waits until it is halfway */
	private ProgressWindow start(Task<Object> task, CountDownLatch halfway) throws Exception {
		// The window is built before the thread starts, so no update arrives before the window
		// exists.
		thread = new Thread(task);
		thread.setDaemon(true);
		ProgressWindow window = onFx(() -> new ProgressWindow(mainStage, task, thread));
		thread.start();
		assertTrue(halfway.await(10, TimeUnit.SECONDS));
		return window;
	}

	/**
	 * Returns null until the progress stage is open, which lets waitFor keep polling.
	 */
	private Stage progressStage() {
		for (Window w : Window.getWindows())
			if (w instanceof Stage && ((Stage) w).getOwner() == mainStage)
				return (Stage) w;
		return null;
	}

	@Test
	void showsProgressThenTheError() throws Exception {
		CountDownLatch halfway = new CountDownLatch(1), resume = new CountDownLatch(1);
		Task<Object> task = calculation(halfway, resume);
		ProgressWindow window = start(task, halfway);

		// Updates reach the FX thread later, so the test polls until the title has arrived before
		// checking the controls.
		Stage stage = waitFor(() -> {
			Stage s = progressStage();
			return s != null && "Prepare Flow Model ...".equals(s.getTitle()) ? s : null;
		});
		onFx(() -> {
			assertEquals(0.5, ((ProgressBar) stage.getScene().lookup(".progress-bar")).getProgress(), 1e-9);
			assertEquals("building grid", ((Label) stage.getScene().lookup(".label")).getText());
			// This switches to the log view, where the error is shown once the task resumes.
			window.setLogDisplay();
			return null;
		});

		resume.countDown();
		assertEquals("no flow constraints found", task.get(10, TimeUnit.SECONDS));
		// the log shows the error in red
		Text error = waitFor(() -> stage.getScene().getRoot().lookupAll(".scroll-pane").stream()
				.map(n -> ((ScrollPane) n).getContent()).filter(c -> c instanceof TextFlow)
				.flatMap(c -> ((TextFlow) c).getChildren().stream())
				.filter(n -> ((Text) n).getText().contains("ERROR: no flow constraints found"))
				.map(n -> (Text) n).findFirst().orElse(null));
		onFx(() -> {
			assertTrue(error.getStyle().contains("red"));
			assertEquals(ProgressWindow.ERRORHEADER, stage.getTitle());
			// Once the task has finished with an error, the title is ERRORHEADER, and
			// setFinished(false) gives a Close button that hides the stage.
			window.setFinished(false);
			Button close = (Button) stage.getScene().lookup(".button");
			assertEquals("Close", close.getText());
			close.fire();
			assertFalse(stage.isShowing());
			return null;
		});
	}

	@Test
	void abortStopsTheCalculation() throws Exception {
		CountDownLatch halfway = new CountDownLatch(1), never = new CountDownLatch(1);
		// calcUserAbort is static and may still be set from an earlier run.
		MainProjectFX.calcUserAbort = false;
		ProgressWindow window = start(calculation(halfway, never), halfway);
		onFx(() -> {
			// These are checked right after close returns. The flag must already be set, the
			// worker thread must no longer be alive and the title must read ABORTEDHEADER.
			window.close();
			assertTrue(MainProjectFX.calcUserAbort);
			assertFalse(thread.isAlive());
			assertEquals(ProgressWindow.ABORTEDHEADER, progressStage().getTitle());
			return null;
		});
	}
}

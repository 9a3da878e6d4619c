package tno.geoenergy.gui;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Runs test code on the JavaFX thread. JavaFX needs a display: CI runs Maven under xvfb-run; without
 * one the tests are skipped.
 */
public final class FxTest {

	private static boolean started = false;

	public static synchronized void start() {
		assumeTrue(System.getenv("DISPLAY") != null, "JavaFX tests need a display (xvfb-run)");
		if (!started) {
			Platform.startup(() -> {
			});
			Platform.setImplicitExit(false);
			started = true;
		}
	}

	public static <T> T onFx(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		Platform.runLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	/** shows root in a window (call on the FX thread): controls get their skins, as on screen */
	public static Stage show(Parent root) {
		Stage stage = new Stage();
		stage.setScene(new Scene(root));
		stage.show();
		return stage;
	}

	/** polls (on the FX thread) until c gives a non-null value */
	public static <T> T waitFor(Callable<T> c) throws Exception {
		for (int i = 0; i < 200; i++) {
			T t = onFx(c);
			if (t != null)
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}

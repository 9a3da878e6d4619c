/*
 * Checks the new-scenario dialog by driving its controls on the JavaFX thread while the test
 * thread waits for the name it returns. open starts the dialog inside a FutureTask queued with
 * Platform.runLater; shownDialogPane then finds the dialog's DialogPane among the open windows.
 * Assertions on controls run through onFx. The test ends with FutureTask.get, which returns only
 * after Finish or Cancel closes the dialog, so each test must press one of them.
 */
package tno.geoenergy.gui.otherviewsfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tno.geoenergy.gui.FxTest.onFx;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.gui.FxTest;

class NewScenarioDialogTest {

	/** shows the dialog for outputDir on the FX thread; the task gives the chosen name */
	private static FutureTask<Optional<String>> open(File outputDir) throws Exception {
		FxTest.start();
		// The task wraps the whole getScenName call, so its result becomes available only once the
		// user has closed the dialog.
		FutureTask<Optional<String>> dialog = new FutureTask<>(() -> new NewScenarioDialog(outputDir, ".rosim").getScenName());
		Platform.runLater(dialog);
		return dialog;
	}

	private static DialogPane shownDialogPane() throws Exception {
		// The lookup yields null until some window's scene root is a DialogPane; FxTest.waitFor is
		// handed that lookup so it can wait for the dialog to appear.
		return FxTest.waitFor(() -> Window.getWindows().stream()
				.filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
				.map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
	}

	@Test
	void returnsTheTypedNameAndRefusesBadOnes(@TempDir File outputDir) throws Exception {
		// The folder base.rosim makes "base" a taken name, because the dialog was given the
		// ".rosim" suffix when open created it.
		new File(outputDir, "base.rosim").mkdir();
		FutureTask<Optional<String>> dialog = open(outputDir);
		DialogPane pane = shownDialogPane();

		// Setting the text triggers validation at once, so each assertion that follows sees the
		// state for the name just typed.
		onFx(() -> {
			TextField name = (TextField) pane.lookup(".text-field");
			Button finish = (Button) pane.lookupButton(ButtonType.FINISH);
			Label error = (Label) pane.lookup(".error-label-left");
			name.setText("base");
			assertTrue(finish.isDisabled());
			assertEquals("scenario name already exists", error.getText());
			name.setText("deep.v2");
			assertEquals("Character '.' not allowed", error.getText());
			name.setText("");
			assertTrue(finish.isDisabled());
			name.setText("deep");
			assertFalse(finish.isDisabled());
			finish.fire();
			return null;
		});
		// Twenty seconds bounds the wait for the FX task; an empty text and a taken name leave
		// Finish disabled, so only "deep" can come back.
		assertEquals(Optional.of("deep"), dialog.get(20, TimeUnit.SECONDS));
	}

	@Test
	void anExistingDefaultNameCantBeFinished(@TempDir File outputDir) throws Exception {
		// Taking the dialog's default name in advance means Finish is already disabled before
		// anything is typed; Cancel then yields an empty Optional.
		new File(outputDir, "new scenario name.rosim").mkdir();
		FutureTask<Optional<String>> dialog = open(outputDir);
		DialogPane pane = shownDialogPane();

		onFx(() -> {
			assertTrue(pane.lookupButton(ButtonType.FINISH).isDisabled());
			((Button) pane.lookupButton(ButtonType.CANCEL)).fire();
			return null;
		});
		assertEquals(Optional.empty(), dialog.get(20, TimeUnit.SECONDS));
	}
}

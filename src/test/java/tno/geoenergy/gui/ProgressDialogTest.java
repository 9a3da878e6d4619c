package tno.geoenergy.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** Needs a display (CI: Maven under xvfb-run); skipped when headless. */
class ProgressDialogTest {

	@Test
	void runsTheTaskWhileModalAndKeepsItsResult() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		JFrame owner = new JFrame();
		ProgressDialog dialog = new ProgressDialog(owner, "Running Simulation");
		Thread[] worker = new Thread[1];
		dialog.setTask(() -> {
			worker[0] = Thread.currentThread();
			dialog.setMaximum(10);
			dialog.setProgress(5);
			dialog.setResult("stopped at 5");
		});
		dialog.setShowCancelButton(false);
		// shown from the event thread, as the buttons of a program do; returns when the task has ended
		SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
		assertFalse(dialog.isVisible());
		assertNotSame(Thread.currentThread(), worker[0]);
		assertEquals("stopped at 5", dialog.getResult());
		owner.dispose();
	}
}

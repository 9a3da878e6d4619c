package tno.geoenergy.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** Needs a display (CI: Maven under xvfb-run); skipped when headless. */
class MainDialogTest {

	@Test
	void choosersOpenInTheLastFolderStored() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		String old = MainDialog.prefs.get("LAST_OUTPUT_DIR", null);
		SwingHost[] host = new SwingHost[1];
		SwingUtilities.invokeAndWait(() -> host[0] = new SwingHost());
		assertSame(host[0], MainDialog.getMainprogram());
		String dir = System.getProperty("java.io.tmpdir") + "/chosen";
		try {
			MainDialog.prefs.put("LAST_OUTPUT_DIR", dir); // as a file chooser of a widget does
			assertEquals(dir, MainDialog.getlastOutputDir());
			for (int i = 0; i < 100 && !dir.equals(host[0].lastOutputDir); i++)
				Thread.sleep(20); // preference events arrive on their own thread
			assertEquals(dir, host[0].lastOutputDir);
		} finally {
			if (old == null)
				MainDialog.prefs.remove("LAST_OUTPUT_DIR");
			else
				MainDialog.prefs.put("LAST_OUTPUT_DIR", old);
			host[0].dispose();
		}
	}
}

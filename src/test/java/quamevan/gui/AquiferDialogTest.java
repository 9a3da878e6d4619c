/*
 * Drives the real main dialog of AQUIFERMAIN from the test thread: `all` flattens the component
 * tree, and `click`, `type` and `choose` find widgets by button text, label row or chooser and act
 * on them on the event thread. The test launches the app, waits for the dialog, then fills in a
 * new 2D project, saves, calculates, reads the output tabs and loads the saved XML back. The
 * finally block disposes the dialog and restores the LAST_OUTPUT_DIR preference the run may
 * change.
 */
package quamevan.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import properties.AquiferProperties;
import quamevan.AQUIFERMAIN;
import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.properties.PropertyFactory;

/** Needs a display (CI: Maven under xvfb-run); skipped when headless. */
class AquiferDialogTest {

	/**
	 * Depth-first list of all descendants, each parent before its children; recursion is needed
	 * because a dialog's widgets sit several containers deep.
	 */
	private static List<Component> all(Container c) {
		List<Component> l = new ArrayList<Component>();
		for (Component x : c.getComponents()) {
			l.add(x);
			if (x instanceof Container)
				l.addAll(all((Container) x));
		}
		return l;
	}

	/**
	 * Acts on the first button whose text matches exactly; if none matches it returns silently,
	 * and the later assertions fail instead.
	 */
	private static void click(Container c, String text, boolean wait) throws Exception {
		for (Component x : all(c))
			if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText())) {
				// With wait the click runs and returns after its listeners; without it the click
				// is only queued, so a modal file chooser it opens cannot block the test thread.
				if (wait)
					SwingUtilities.invokeAndWait(((AbstractButton) x)::doClick);
				else
					SwingUtilities.invokeLater(((AbstractButton) x)::doClick);
				return;
			}
	}

	/** types into the text field in the row of the label */
	private static void type(Container c, String label, String value) throws Exception {
		for (Component x : all(c))
			if (x instanceof Label && label.equals(((Label) x).getText())) {
				// Assumes the label's parent uses GridBagLayout; every text field with the same
				// gridy gets the value.
				GridBagLayout gl = (GridBagLayout) x.getParent().getLayout();
				for (Component f : x.getParent().getComponents())
					if (f instanceof JTextField && gl.getConstraints(f).gridy == gl.getConstraints(x).gridy)
						SwingUtilities.invokeAndWait(() -> ((JTextField) f).setText(value));
			}
	}

	/** picks the file in the chooser the dialog opens */
	private static void choose(File f) throws Exception {
		// Polls up to 200 times with 50 ms pauses (about 10 s) for a showing JDialog that holds a
		// JFileChooser; if none appears it returns without choosing.
		for (int n = 0; n < 200; n++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					for (Component x : all((JDialog) w))
						if (x instanceof JFileChooser) {
							JFileChooser fc = (JFileChooser) x;
							SwingUtilities.invokeAndWait(() -> {
								fc.setSelectedFile(f);
								fc.approveSelection();
							});
							// The pause and the empty invokeAndWait let the save or load started
							// by approveSelection finish on the event thread before the caller
							// checks files or properties.
							Thread.sleep(300);
							SwingUtilities.invokeAndWait(() -> {});
							return;
						}
			Thread.sleep(50);
		}
	}

	/*
	 * New 2D Project, inputs typed in the tabs, a well added, Save project, Calculate with the
	 * progress dialog, the well results and maps in the output tabs, and Load Project.
	 */
	@Test
	void newProjectEditSaveCalculateLoad(@TempDir Path dir) throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		// Remembered so the finally block can put the preference back, or remove it if it was
		// unset.
		String old = MainDialog.prefs.get("LAST_OUTPUT_DIR", null);
		AQUIFERMAIN.setProject(null);
		AQUIFERMAIN.setCurrentDir(dir.toString());
		AQUIFERMAIN.m = null;
		AQUIFERMAIN.main(new String[0]);
		// Waits up to about 10 s for main to create and show the dialog.
		for (int n = 0; n < 200 && (AQUIFERMAIN.m == null || !AQUIFERMAIN.m.isShowing()); n++)
			Thread.sleep(50);
		AquiferDialog[] d = { AQUIFERMAIN.m };
		AQUIFERMAIN app = (AQUIFERMAIN) MainDialog.getMainprogram();
		try {
			click(d[0], "New 2D Project", true);
			type(d[0], "aquifer thickness", "80");
			type(d[0], "number of cells x", "31");
			type(d[0], "number of cells y", "21");
			type(d[0], "number of time steps", "3");
			type(d[0], "grid output interval", "1");
			click(d[0], "add well", true);
			assertEquals(3, PropertyFactory.getITYPEVECTOR());
			assertEquals(80, PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).getDefaultValue(), 0);

			File xml = dir.resolve("p.xml").toFile();
			// Not waited: Save opens a modal chooser that choose then fills in.
			click(d[0], "Save project", false);
			choose(xml);
			assertTrue(xml.exists());

			click(d[0], "Calculate", true);
			JTable wells = (JTable) all(d[0].outputWellsTab).stream().filter(c -> c instanceof JTable).findFirst().get();
			assertEquals(4, wells.getRowCount());
			assertEquals("35.000", wells.getValueAt(3, 1));
			JComboBox<?> maps = (JComboBox<?>) all(d[0].outputGridTab).stream().filter(c -> c instanceof JComboBox).findFirst().get();
			JSlider steps = (JSlider) all(d[0].outputGridTab).stream().filter(c -> c instanceof JSlider).findFirst().get();
			assertEquals("temp", maps.getSelectedItem());
			assertEquals(3, steps.getMaximum());
			// Three time steps with output interval 1 give a slider maximum of 3 and a temp3.grd
			// in the directory set by setCurrentDir.
			assertTrue(dir.resolve("temp3.grd").toFile().exists());

			// A fresh project first, so geometry type 2, three wells and 31 x-cells can only come
			// from the loaded XML.
			AQUIFERMAIN.setProject(new quamevan.AquiferProject(3));
			click(d[0], "Load Project", false);
			choose(xml);
			assertEquals(2, PropertyFactory.getITYPEGEOM());
			assertEquals(3, app.getProject().getWellsX().length);
			assertEquals(31, PropertyFactory.getProperty(AquiferProperties.INX).getDefaultValue(), 0);
		} finally {
			// Disposed on the event thread even when an assertion failed, so no dialog outlives
			// the test.
			SwingUtilities.invokeAndWait(d[0]::dispose);
			if (old == null)
				MainDialog.prefs.remove("LAST_OUTPUT_DIR");
			else
				MainDialog.prefs.put("LAST_OUTPUT_DIR", old);
		}
	}
}

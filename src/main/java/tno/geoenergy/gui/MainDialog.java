package tno.geoenergy.gui;

import java.awt.Frame;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 * Main window of a Swing MainProgram. Subclasses open grids in the viewer and refresh the wells
 * panel; the Swing widgets and the voxet tools call these through getMainprogram().getDialog().
 */
public abstract class MainDialog extends JFrame {

	protected static MainProgram mainprogram = null;

	/**
	 * Key LAST_OUTPUT_DIR holds the folder of the last file chosen.
	 */
	public static Preferences prefs = Preferences.userNodeForPackage(MainDialog.class);

	/**
	 * Folder the file choosers of this dialog open in: the last one stored under LAST_OUTPUT_DIR.
	 */
	protected String lastOutputDir = getlastOutputDir();

	public MainDialog(String title) {
		super(title);
		// the choosers store the folder they were left in; open the next one there
		prefs.addPreferenceChangeListener(e -> {
			if ("LAST_OUTPUT_DIR".equals(e.getKey()) && e.getNewValue() != null)
				lastOutputDir = e.getNewValue();
		});
	}

	/**
	 * Null until a dialog has set it.
	 */
	public static MainProgram getMainprogram() {
		return mainprogram;
	}

	public static String getlastOutputDir() {
		return prefs.get("LAST_OUTPUT_DIR", ".");
	}

	/**
	 * Opens the grid or voxet file (a name with '*' picks an Eclipse property) in the grid viewer.
	 */
	public abstract void makeRawGridView(String filename, Frame parent);

	public abstract void refreshWells();
}

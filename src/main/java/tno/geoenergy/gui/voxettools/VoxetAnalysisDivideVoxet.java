/*
 * Builds a panel where two voxet files and a property name are chosen, then divides the property
 * of the first voxet by that of the second at the topmost cell of each ID layer of the first.
 * Button clicks arrive through action. The choose buttons store paths in inputKXName and
 * inputKYName through loadeditButtonFile. The calculate button reads both voxets into v1 and v2,
 * collects the sorted IDs with getUniqueValues, finds each column's top cell per ID with
 * findIndexk, and writes one ASCII grid per ID into a scalegrids directory next to the first
 * voxet's directory. getUniqueValues reads v1's dimensions, so it works only after calculate has
 * loaded v1.
 */
package tno.geoenergy.gui.voxettools;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.GridBagLayout;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetReader;
import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.gui.panelutil.PanelsUtil;

/**
 * Divide a property of voxet 1 by the same property of voxet 2 per ID layer and
 * write one scale grid per ID
 */
public class VoxetAnalysisDivideVoxet extends JPanel {
	/**
	 * Selector values passed to loadeditButtonFile: 0 stores the chosen path as voxet 1, 1 as
	 * voxet 2.
	 */
	static final int INPUTKX = 0, INPUTKY = 1;
	/**
	 * The initial text is replaced when initialize calls updateGUIFromProject, so the field first
	 * shows the property value KV.
	 */
	JTextField propStringField = new JTextField("0");
	String property = "KV";

	public String getPropertyStringField() {
		return property;
	}

	public void setPropertyStringField(String property) {
		this.property = property;
	}

	Button inputKXNameField = new Button("choose file");
	/**
	 * Holds the placeholder text until a file is chosen; the button label and the view button
	 * state are derived from it.
	 */
	String inputKXName = "choose file";
	Button inputKXNameFieldView = new Button("view");
	Button inputKYNameField = new Button("choose file");
	String inputKYName = "choose file";
	Button inputKYNameFieldView = new Button("view");
	Button calculate = new Button("calculate");
	VoxetAnalysisDialog parent;

	public String getInputkxname() {
		return inputKXName;
	}

	public void setInputkxname(String inputkxname) {
		this.inputKXName = inputkxname;
	}

	public String getInputkyname() {
		return inputKYName;
	}

	public void setInputkyname(String inputkyname) {
		this.inputKYName = inputkyname;
	}

	public VoxetAnalysisDivideVoxet(VoxetAnalysisDialog parent) {
		this.parent = parent;
		initialize();
	}

	// v1 is main voxet
	private Voxet v1, v2;

	private void initialize() {
		// create internal panel
		JPanel west = new JPanel(new BorderLayout());
		JPanel west2 = new JPanel(new GridBagLayout());
		west.add(west2, BorderLayout.CENTER);
		Border paneEdge = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
		west2.setBorder(paneEdge);

		JLabel label = new JLabel("");
		label.setPreferredSize(new Dimension(30, PanelsUtil.fieldheight));

		int irow = 1;
		PanelsUtil.add2GridBagRowButton(west2, "input voxet 1", inputKXNameField, inputKXNameFieldView, 1, irow++);
		PanelsUtil.add2GridBagRowButton(west2, "input voxet 2", inputKYNameField, inputKYNameFieldView, 1, irow++);
		PanelsUtil.add2GridBagRow(west2, "Property (KV or A)", propStringField, "name", 1, irow++);

		PanelsUtil.add2GridBagRowButton(west2, "calculate voxet 1/ voxet 2 per IDlayer ", calculate, 1, irow++);
		add(west);

		// Syncs the field text and button labels with the stored values before the panel is shown.
		updateGUIFromProject();
	}

	@Override
	public boolean action(Event evt, Object obj) {

		if (evt.target.equals(inputKXNameField)) {
			loadeditButtonFile(INPUTKX);
		}
		if (evt.target.equals(inputKXNameFieldView)) {
			MainDialog.getMainprogram().getDialog().makeRawGridView(inputKXName, parent);
		}
		if (evt.target.equals(inputKYNameField)) {
			loadeditButtonFile(INPUTKY);
		}
		if (evt.target.equals(inputKYNameFieldView)) {
			MainDialog.getMainprogram().getDialog().makeRawGridView(inputKYName, parent);
		}
		if (evt.target.equals(calculate)) {
			// The dialog refreshes its settings from the GUI before the stored property name is
			// used.
			parent.updateProjectFromGUI();
			calculate(getInputkxname(), getInputkyname(), property);
		}

		// Every event, matched or not, is handed on to the superclass.
		return super.action(evt, obj);
	}

	// k=0 is the top layer - returns the first occurrence, -1 if none
	public int findIndexk(float[][][] vvalues, int vID, int i, int j, int nz) {
		// Arrays are indexed [layer][row][column], and vID is widened to float for the equality
		// test. Example: a column holding IDs 5, 3, 3 from the top gives 1 for vID 3 and -1 for
		// vID 7.
		int kindex = -1;
		for (int k = 0; k < nz; k++) {
			if (vvalues[k][j][i] == vID) {
				kindex = k;
				return kindex;
			}
		}
		return kindex;
	}

	private static void createPathIfnecessary(String workdir) {
		Path tilepath = Paths.get(workdir);
		// Files.createDirectory creates only the last path element; an exception is printed and
		// not rethrown.
		if (Files.notExists(tilepath)) {
			try {
				Files.createDirectory(tilepath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sorted unique values in voxet values float array (99999 excluded) - where
	 * valuearray voxet.getPropertyValues(String propertName)
	 * 
	 */
	public float[] getUniqueValues(float[][][] IDvalues) {
		ArrayList<Float> UniqueIDs = new ArrayList<Float>();

		// Loop bounds come from v1, so IDvalues must have v1's dimensions. Each value is kept
		// once, cells equal to Voxet.UNKNOWN are skipped, and the list is sorted ascending; for
		// example, cell IDs 3, 1, 3 and UNKNOWN give [1, 3].
		for (int i = 0; i < v1.getNx(); i++) {
			for (int j = 0; j < v1.getNy(); j++) {
				for (int k = 0; k < v1.getNz(); k++) {
					float checkVal = IDvalues[k][j][i];
					if (UniqueIDs.contains(checkVal) == false) {
						if (checkVal != Voxet.UNKNOWN)
							UniqueIDs.add(IDvalues[k][j][i]);
					}
				}
			}

		}
		Collections.sort(UniqueIDs);
		float[] vID_array = new float[UniqueIDs.size()];
		int p = 0;
		for (Float f : UniqueIDs)
			vID_array[p++] = (f != null ? f : Float.NaN);
		return vID_array;
	}

	// calculate voxel_v1 / voxel_v2 in the top cell of each ID layer of v1
	private void calculate(String v1name, String v2name, String property) {
		v1 = VoxetReader.read(v1name);
		v2 = VoxetReader.read(v2name);
		Grid outputGrid = null;
		Grid MaskGrid = null;
		String ext = ".asc";
		// fbase is the directory holding voxet 1 and also forms the name passed to getGrid.
		// savePath is a scalegrids folder beside that directory; for example, /data/model/v1.vo
		// gives /data/scalegrids.
		String fbase = new File(v1.getFileName()).getParent();
		String savePath = new File(v1.getFileName()).getParentFile().getParent() + "/scalegrids";
		createPathIfnecessary(savePath);
		int index = 2;
		// outputGrid and MaskGrid come from identical getGrid calls. outputGrid is overwritten for
		// each ID, while MaskGrid is left untouched and serves as the mask after interpolation.
		outputGrid = v1.getGrid(fbase + "_" + property + ext, Voxet.KDIR, index);
		MaskGrid = v1.getGrid(fbase + "_" + property + ext, Voxet.KDIR, index);
		float[][][] v1values = v1.getPropertyValues(property);
		float[][][] v2values = v2.getPropertyValues(property);
		float[][][] IDvalues = v1.getPropertyValues("ID");
		float[] vID_array = getUniqueValues(IDvalues);
		int kindex;

		// One output grid is produced per ID; each ID is cast to int, so 2.0 gives the file suffix
		// ID2.
		for (int p = 0; p < vID_array.length; p++) {
			int vID = (int) vID_array[p];
			for (int i = 0; i < v1.getNx(); i++) {
				// Every column is assigned either the ratio or unknown, so values from the
				// previous ID never carry over into the next grid.
				for (int j = 0; j < v1.getNy(); j++) {
					// find first index (from top) in group == vID
					kindex = findIndexk(IDvalues, vID, i, j, v1.getNz());
					if (kindex != -1) {
						// The ratio uses the same indices in both voxets, so voxet 2 must be at
						// least as large as voxet 1; for example, 4.0 / 2.0 stores 2.0.
						float propValue = v1values[kindex][j][i] / (v2values[kindex][j][i]);
						outputGrid.values[i][j] = propValue;
					} else {
						outputGrid.values[i][j] = outputGrid.unknown;
					}
				}
			}
			// Columns without the ID are filled by the nearest interpolation method and then
			// masked. A failure for one ID is printed, and the loop goes on with the next ID.
			try {
				outputGrid.interpolate("nearest");
				outputGrid.mask(MaskGrid);
				// For example, property KV and ID 3 give scalegrids/scale_KV_ID3.asc.
				outputGrid.setFileName(savePath + "/scale_" + property + "_ID" + vID + ext);
				outputGrid.write();
				System.out.print(" written to output: ID= " + vID + "\n");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		System.out.print("saved in File: " + savePath);

	}

	public void loadeditButtonFile(int inputfile) {
		// Show a dialog to accept file name
		FileDialog fd = new FileDialog(parent, "Load File", FileDialog.LOAD);
		fd.setVisible(true);
		// A cancelled dialog returns null for the file and leaves the stored names unchanged.
		if (fd.getFile() == null)
			return;
		String filename = fd.getDirectory() + "/" + fd.getFile();
		try {
			File file = new File(filename);
			if (file.exists()) { // Make sure it exists
				// Other selector values store nothing but still refresh the panel; a nonexistent
				// file shows a message, and exceptions are swallowed.
				if (inputfile == 0)
					setInputkxname(filename);
				if (inputfile == 1)
					setInputkyname(filename);

				updateGUIFromProject();
			} else {
				JOptionPane.showMessageDialog(this, "file does not exist\n" + filename);
			}
		} catch (Exception e) {
		}
	}

	public void updateProjectFromGUI() {
		try {
			// Any text is accepted as the property name passed to calculate.
			setPropertyStringField(new String(propStringField.getText()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateGUIFromProject() {
		propStringField.setText("" + getPropertyStringField());
		// The buttons show only the file name, and the view buttons stay disabled while the
		// placeholder is still the stored name.
		inputKXNameField.setLabel(new File(getInputkxname()).getName());
		inputKYNameField.setLabel(new File(getInputkyname()).getName());
		inputKXNameFieldView.setEnabled(inputKXName != "choose file");
		inputKYNameFieldView.setEnabled(inputKYName != "choose file");

		updateUI();
	}
}

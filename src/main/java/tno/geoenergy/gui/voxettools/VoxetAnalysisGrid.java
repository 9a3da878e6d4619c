/*
 * Builds a panel that samples every property of the dialog's selected voxet at the cells of a
 * chosen grid, then writes one grid per property next to the input grid. action sends the choose
 * button to loadeditButtonFile, which stores the path, the view button to viewGrid, and the
 * calculate button to calculateGrid. The sampling depth for each grid cell is the constant
 * zprofile in metres, or, when zprofile is 1 or -1, the grid's own value or its negation.
 */
package tno.geoenergy.gui.voxettools;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetProperty;
import tno.geoenergy.data.VoxetReader;
import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.gui.panelutil.PanelsUtil;

/**
 * Sample every voxet property at the grid locations and write one grid per
 * property
 * 
 */
public class VoxetAnalysisGrid extends JPanel {

	Button inputGridNameField = new Button("choose file");
	JTextField zProfileField = new JTextField("0");
	/**
	 * Also acts as the z selector: exactly 1 or -1 switches to the grid values. The text field
	 * starts at 0, but initialize replaces it with this value.
	 */
	double zprofile = 1000.0; // in m

	public double getZprofile() {
		return zprofile;
	}

	public void setZprofile(double zprofile) {
		this.zprofile = zprofile;
	}

	Button inputGridNameFieldView = new Button("view");

	Button calculate = new Button("calculate Grid");

	public String getInputGridname() {
		return inputGridName;
	}

	public void setInputGridname(String inputxyzname) {
		this.inputGridName = inputxyzname;
	}

	String inputGridName = "choose file";

	VoxetAnalysisDialog parent;

	public VoxetAnalysisGrid(VoxetAnalysisDialog parent) {
		this.parent = parent;
		initialize();
	}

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
		PanelsUtil.add2GridBagRowButton(west2, "input grid name", inputGridNameField, inputGridNameFieldView, 1,
				irow++);
		irow++;
		PanelsUtil.add2GridBagRow(west2, "zprofile (z==-1/1) use -z/z in grid instead ", zProfileField, "m", 1, irow++);
		irow++;
		PanelsUtil.add2GridBagRowButton(west2, "calculate (overwrites grid) ", calculate, 1, irow++);

		add(west);

		updateGUIFromProject();
	}

	@Override
	public boolean action(Event evt, Object obj) {

		if (evt.target.equals(inputGridNameField)) {
			loadeditButtonFile(0);
		}
		if (evt.target.equals(inputGridNameFieldView)) {
			viewGrid(inputGridName, this.parent);
		}
		if (evt.target.equals(calculate)) {
			parent.updateProjectFromGUI();
			calculateGrid(getInputGridname(), zprofile);
		}

		return super.action(evt, obj);
	}

	/**
	 * Opens the raw grid view only for an existing file and otherwise shows a message; exceptions
	 * are swallowed.
	 */
	public static void viewGrid(String filename, Frame f) {
		try {
			File file = new File(filename);
			if (file.exists()) { // Make sure it exists
				MainDialog.getMainprogram().getDialog().makeRawGridView(filename, f);
			} else {
				JOptionPane.showMessageDialog(f, "file does not exist\n" + filename);
			}
		} catch (Exception e) {
		}
	}

	private void calculateGrid(String name, double zprofile) {
		updateProjectFromGUI();
		// depthGrid supplies the cell positions and depths; outputGrid receives the sampled values
		// and is rewritten for each property.
		Grid depthGrid = new Grid(name);
		Grid outputGrid = new Grid(depthGrid);
		Voxet v = VoxetReader.read(parent.getVoxetname());
		// A second reader of the same voxet keeps Z as its active property while v switches
		// through the others, and it is passed to getCellValueXyz for each sample.
		Voxet vZvoxet = VoxetReader.read(parent.getVoxetname());
		
        int nprops = v.getPropertyList().size();
		String[] colnames = new String[nprops + 3];

		// Properties are visited in the order of the property map's values; the output file names
		// depend only on the property names.
		VoxetProperty[] vactive = v.getPropertyList().values().toArray(new VoxetProperty[1]);
		String namenoext = depthGrid.getFileNameNoExtension();

		// surfer, esri, zycor
		String ext;
		// The output extension follows the input grid format: SURFER gives .grd, ARC .asc, ZYCOR
		// .dat, and anything else .notknown.
		if (depthGrid.getDataFormat().equals("SURFER")) {
			ext = ".grd";
		} else if (depthGrid.getDataFormat().equals("ARC")) {
			ext = ".asc";
		} else if (depthGrid.getDataFormat().equals("ZYCOR")) {
			ext = ".dat";
		} else {
			ext = ".notknown";
		}
		vZvoxet.setActiveProperty("Z");

		// loop over props
		for (int iprop = 0; iprop < nprops; iprop++) {
			String propName = vactive[iprop].getPropname();
			v.setActiveProperty(propName);

			for (int i = 0; i < depthGrid.nx; i++) {
				for (int j = 0; j < depthGrid.ny; j++) {
					// Undefined grid cells are skipped and keep whatever outputGrid held before.
					if (depthGrid.defined(i, j)) {
						float x = depthGrid.getx(i);
						float y = depthGrid.gety(j);
						float z;
						// For example, a grid value of 1500 samples at z 1500 with zprofile 1 and
						// at -1500 with -1, while zprofile 2000 samples every cell at 2000.
						if (zprofile == 1)
							z = depthGrid.values[i][j];
						else if (zprofile == -1)
							z = -depthGrid.values[i][j];
						else
							z = (float) zprofile;

						float propValue = (float) v.getCellValueXyz(x, y, z, vZvoxet);
						// Samples the voxet cannot supply become the depth grid's unknown value.
						if (v.defined(propValue)) {
							outputGrid.values[i][j] = propValue;
						} else {
							outputGrid.values[i][j] = depthGrid.unknown;
						}
					}
				}
			}
			try {
				// For example, input depth.grd and property T give depth_T.grd. A write error is
				// printed, and the next property is still processed.
				outputGrid.setFileName(namenoext + "_" + propName + ext);
				outputGrid.write();
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void loadeditButtonFile(int inputfile) {
		// Show a dialog to accept file name
		FileDialog fd = new FileDialog(parent, "Load File", FileDialog.LOAD);
		fd.setVisible(true);
		if (fd.getFile() == null)
			return;
		// Cancel leaves the stored name unchanged; a nonexistent file shows a message, and
		// exceptions are swallowed.
		String filename = fd.getDirectory() + "/" + fd.getFile();
		try {
			File file = new File(filename);
			if (file.exists()) { // Make sure it exists
				setInputGridname(filename);
				updateGUIFromProject();
			} else {
				JOptionPane.showMessageDialog(this, "file does not exist\n" + filename);
			}
		} catch (Exception e) {
		}
	}

	public void updateProjectFromGUI() {
		try {
			// Non-numeric text prints a trace and keeps the previous zprofile.
			setZprofile(new Double(zProfileField.getText()).doubleValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateGUIFromProject() {
		// Also refreshes the dialog's voxet button label from the dialog's stored voxet name.
		parent.voxetNameField.setLabel(new File(parent.getVoxetname()).getName());
		inputGridNameField.setLabel(new File(getInputGridname()).getName());
		zProfileField.setText("" + getZprofile());
		inputGridNameFieldView.setEnabled(inputGridName != "choose file");
		updateUI();
	}
}

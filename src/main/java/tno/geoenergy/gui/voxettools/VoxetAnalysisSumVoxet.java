/*
 * Builds a panel that subtracts a residual voxet from a main voxet cell by cell and writes the
 * difference as a new voxet named temperature_merged in the main voxet's directory. action stores
 * the two chosen paths through loadeditButtonFile and runs calculate. calculate needs no GUI
 * fields, so updateProjectFromGUI has nothing to copy.
 */
package tno.geoenergy.gui.voxettools;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetProperty;
import tno.geoenergy.data.VoxetReader;
import tno.geoenergy.data.VoxetWriter;
import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.gui.panelutil.PanelsUtil;

/**
 * Subtract the residual voxet from the temperature voxet and write the result
 * as a merged temperature voxet
 */
public class VoxetAnalysisSumVoxet extends JPanel {
	/**
	 * Selector values for loadeditButtonFile: 0 sets the main voxet path, 1 the residual path.
	 */
	static final int INPUTKX = 0, INPUTKY = 1;

	Button inputKXNameField = new Button("choose file");
	String inputKXName = "choose file";
	Button inputKXNameFieldView = new Button("view");
	Button inputKYNameField = new Button("choose file");
	String inputKYName = "choose file";
	Button inputKYNameFieldView = new Button("view");
	Button calculate = new Button("calculate sum (main-residual)");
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

	public VoxetAnalysisSumVoxet(VoxetAnalysisDialog parent) {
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

		PanelsUtil.add2GridBagRowButton(west2, "input Temperature voxet", inputKXNameField, inputKXNameFieldView, 1,
				irow++);
		PanelsUtil.add2GridBagRowButton(west2, "input Residual voxet", inputKYNameField, inputKYNameFieldView, 1,
				irow++);		
		PanelsUtil.add2GridBagRowButton(west2, "calculate ", calculate, 1, irow++);
		add(west);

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
			// Runs directly with the stored paths; no settings are read from the dialog first.
			calculate(getInputkxname(), getInputkyname());
		}

		return super.action(evt, obj);
	}

	// subtract residual values where both voxets are defined
	private void calculate(String kxname, String kyname) {
		Voxet kx = VoxetReader.read(kxname); // main (temperature) voxet
		Voxet ky = VoxetReader.read(kyname); // residual voxet
		String fbase = new File(kx.getFileName()).getParent();
		
		Voxet vtemp = null;
		// The result voxet is built from the main voxet under the path fbase/temperature_merged;
		// it is the only voxet modified and written.
		vtemp = new Voxet(kx, fbase + "/temperature_merged", "temperature_merged");
		// Properties of the residual and result voxets are paired by position in their map order,
		// so both need the same properties in the same order. Loop bounds come from the residual
		// voxet, whose size must not exceed the result's.
		VoxetProperty[] vactiveky = ky.getPropertyList().values().toArray(new VoxetProperty[1]);
		VoxetProperty[] vactivetemp = vtemp.getPropertyList().values().toArray(new VoxetProperty[1]);

		int nprops = vactiveky.length;

		for (int iprop = 0; iprop < nprops; iprop++) {
			for (int k = 0; k < ky.getNz(); k++) {
				for (int i = 0; i < ky.getNx(); i++) {
					for (int j = 0; j < ky.getNy(); j++) {
						// Subtracts only where both cells are defined and leaves the result cell
						// as it is elsewhere; for example, 85.0 minus 2.5 gives 82.5, while an
						// undefined residual leaves 85.0.
						if (vtemp.defined(vactivetemp[iprop].getValues()[k][j][i])
								&& ky.defined(vactiveky[iprop].getValues()[k][j][i]))

							vactivetemp[iprop].getValues()[k][j][i] -= vactiveky[iprop].getValues()[k][j][i];
					}
				}
			}
		}

		// Writes the result once, after all properties are processed.
		VoxetWriter.write(vtemp);
	}

	public void loadeditButtonFile(int inputfile) {
		// Show a dialog to accept file name
		FileDialog fd = new FileDialog(parent, "Load File", FileDialog.LOAD);
		fd.setVisible(true);
		// Cancel leaves both paths unchanged, and other selector values store nothing; a
		// nonexistent file shows a message, and exceptions are swallowed.
		if (fd.getFile() == null)
			return;
		String filename = fd.getDirectory() + "/" + fd.getFile();
		try {
			File file = new File(filename);
			if (file.exists()) { // Make sure it exists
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

	/**
	 * Empty because calculate uses only the two stored paths.
	 */
	public void updateProjectFromGUI() {

	}

	public void updateGUIFromProject() {
		parent.voxetNameField.setLabel(new File(parent.getVoxetname()).getName());
		inputKXNameField.setLabel(new File(getInputkxname()).getName());
		inputKYNameField.setLabel(new File(getInputkyname()).getName());

		// The view buttons stay disabled while a name still holds the placeholder.
		inputKXNameFieldView.setEnabled(inputKXName != "choose file");
		inputKYNameFieldView.setEnabled(inputKYName != "choose file");

		updateUI();
	}
}

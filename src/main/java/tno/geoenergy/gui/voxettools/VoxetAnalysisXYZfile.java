/*
 * Builds a panel that selects an xyz point file and hands it, with the dialog's chosen voxet, to
 * the dialog's calculate method, which does the work. The view button opens the file in the
 * dialog's table editor. updateGUIFromProject labels both the dialog's voxet button and this
 * panel's file button with the bare file names.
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

import tno.geoenergy.gui.panelutil.PanelsUtil;

/**
 * Select an xyz file and calculate the voxet values at its points
 */
public class VoxetAnalysisXYZfile extends JPanel {
	
	Button calculate = new Button("calculate XYZ");
	Button calculateSection = new Button("overwrite XYZ");

	public String getInputxyzname() {
		return inputXyzName;
	}

	public void setInputxyzname(String inputxyzname) {
		this.inputXyzName = inputxyzname;
	}
	Button inputXyzNameField = new Button("choose file");
	/**
	 * Placeholder until a file is chosen; the button label and the view button state follow it.
	 */
	String inputXyzName = "choose file";
	Button inputXyzNameFieldView = new Button("view");
	VoxetAnalysisDialog parent;

	public VoxetAnalysisXYZfile(VoxetAnalysisDialog parent) {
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

		PanelsUtil.add2GridBagRowButton(west2, "input xy name", inputXyzNameField, inputXyzNameFieldView, 1, irow++);
	
		PanelsUtil.add2GridBagRowButton(west2, "calculate ", calculate, 1, irow++);
		add(west);

		updateGUIFromProject();
	}

	@Override
	public boolean action(Event evt, Object obj) {

		if (evt.target.equals(inputXyzNameField)) {
			loadeditButtonFile(0);
		}
		if (evt.target.equals(inputXyzNameFieldView)) {
			// Opens the table editor in mode 0 on the chosen file.
			parent.viewEditTableFile(new File(inputXyzName), 0);
		}
		if (evt.target.equals(calculate)) {
			// Both paths are passed as stored; no settings are read from the GUI first.
			parent.calculate(getInputxyzname(), parent.getVoxetname());
		}

		return super.action(evt, obj);
	}
	
	public void loadeditButtonFile(int inputfile) {
		// Show a dialog to accept file name
		FileDialog fd = new FileDialog(parent, "Load File", FileDialog.LOAD);
		fd.setVisible(true);
		// Cancel leaves the stored name unchanged; a nonexistent file shows a message, and
		// exceptions are swallowed.
		if (fd.getFile() == null)
			return;
		String filename = fd.getDirectory() + "/" + fd.getFile();
		try {
			File file = new File(filename);
			if (file.exists()) { // Make sure it exists
				setInputxyzname(filename);
				updateGUIFromProject();
			} else {
				JOptionPane.showMessageDialog(this, "file does not exist\n" + filename);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Empty because the panel has no editable fields to copy.
	 */
	public void updateProjectFromGUI() {
	}

	public void updateGUIFromProject() {
		parent.voxetNameField.setLabel(new File(parent.getVoxetname()).getName());
		inputXyzNameField.setLabel(new File(getInputxyzname()).getName());
		inputXyzNameFieldView.setEnabled(inputXyzName != "choose file");
		updateUI();
	}
}

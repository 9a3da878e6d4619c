package tno.geoenergy.gui.component;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.properties.Grid3DProperty;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * Button variant of GuiPropertyButtonRadio: picks an Eclipse grid (GRDECL) read for its geometry,
 * with a button that toggles its use. A GuiPropertyFieldButton coupled to it offers the grid's
 * property names (getEclipseProperties) instead of a file.
 */
public class GuiPropertyButton extends GuiProperty implements ActionListener {

	public JButton grid = new JButton();
	public JButton usegrid = new JButton();
	public Label pname = new Label("");
	Vector<String> eclipseproperties = new Vector<String>();
	Frame parent;

	public GuiPropertyButton(Frame parent) {
		super();
		this.parent = parent;
		grid.addActionListener(this);
		usegrid.addActionListener(this);
		grid.setText(fileName.equals("none") ? "choose file" : new File(fileName).getName());
		updateUseGrid();
	}

	/** the grid is read for its geometry and property names only */
	@Override
	public boolean isGeometryOnly() {
		return true;
	}

	@Override
	public void setEnabled(Boolean b) {
		super.setEnabled(b);
		grid.setEnabled(b && useGrid);
		usegrid.setEnabled(b);
	}

	@Override
	public void updateUseGrid() {
		usegrid.setText(useGrid ? "use value" : "use grid");
		grid.setEnabled(useGrid && usegrid.isEnabled());
		grid.setBackground(useGrid ? Color.YELLOW : Color.LIGHT_GRAY);
	}

	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		pname.setText(name);
		grid.setText(fileName.equals("none") ? "choose file" : new File(fileName).getName());
		if (p instanceof Grid3DProperty && ((Grid3DProperty) p).getInput() != null
				&& ((Grid3DProperty) p).getInput().getVoxetProperyNames() != null) {
			eclipseproperties = ((Grid3DProperty) p).getInput().getVoxetProperyNames();
		}
		updateUseGrid();
	}

	public Vector<String> getEclipseProperties() {
		return eclipseproperties;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == usegrid) {
			useGrid = !useGrid;
			updateUseGrid();
			MainDialog.getMainprogram().updateProjectFromGUI();
		}
		if (e.getSource() == grid) {
			JFileChooser fc = new JFileChooser(MainDialog.getlastOutputDir());
			fc.setFileFilter(new FileNameExtensionFilter("Eclipse (*.GRDECL)", "GRDECL"));
			if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
				fileName = fc.getSelectedFile().getPath();
				MainDialog.prefs.put("LAST_OUTPUT_DIR", fc.getSelectedFile().getParent());
				// the project reads the grid; its property names come back with the GUI update
				MainDialog.getMainprogram().updateProjectFromGUI();
				MainDialog.getMainprogram().getProject().updateInput();
				MainDialog.getMainprogram().updateGUIFromProject();
			}
		}
	}
}

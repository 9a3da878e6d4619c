/*
 * Shows a grid-file property as a radio button toggling grid use, a file button picking the file
 * and a view button opening it in a raw-grid view. updateUseGrid redraws the buttons from the
 * inherited useGrid and fileName fields and then calls updateCoupled, which enables or disables
 * registered properties according to whether the file button is enabled. Toggling grid use or
 * picking a file pushes the GUI into the project through MainDialog. Names from geometry-only
 * Grid3DProperty inputs are kept for getEclipseProperties.
 */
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
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.properties.Grid3DProperty;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.guicomponents.GuiProperty;

public class GuiPropertyButtonRadio extends GuiProperty implements ActionListener {
	public static int ALLGEOM = -1;

	public JButton show = new JButton("view");
	public JButton grid = new JButton();
	public JRadioButton usegrid = new JRadioButton();
	public Label pname = new Label("");
	/**
	 * Parallel lists: entry i of each describes one coupling, and both couple methods append to
	 * all three so they keep the same length.
	 */
	Vector<GuiProperty> coupledgp = new Vector<GuiProperty>();
	Vector<Boolean> inverse = new Vector<Boolean>();
	Vector<Integer> geomtype = new Vector<Integer>();
	Vector<String> eclipseproperties;
	Frame parent;

	public GuiPropertyButtonRadio(Frame parent) {
		super();
		this.parent = parent;
		show.addActionListener(this);
		grid.addActionListener(this);
		usegrid.addActionListener(this);
		grid.setText(toNiceName(fileName));
		updateUseGrid();
	}

	/**
	 * True once any property is coupled; the loaded file is not inspected.
	 */
	public boolean isGeometryOnly() {
		return coupledgp.size() > 0;
	}

	public void setEnabled(Boolean b) {
		super.setEnabled(b);
		grid.setEnabled(b);
		usegrid.setEnabled(b);
		show.setEnabled(b);
		// Enabling re-runs updateUseGrid so the file and view buttons fall back to what useGrid
		// allows.
		if (b) {
			updateUseGrid();
		}
	}

	public void coupleGuiProperty(GuiProperty gp, Boolean inv) {
		coupledgp.add(gp);
		inverse.add(inv);
		// -1 is ALLGEOM, so this coupling applies under every geometry type.
		geomtype.add(-1);
		updateCoupled();
	}

	public void coupleGuiProperty(GuiProperty gp, Boolean inv, int geom) {
		coupledgp.add(gp);
		inverse.add(inv);
		geomtype.add(geom);
		updateCoupled();
	}

    @Override
	public void updateCoupled() {
		for (int i = 0; i < coupledgp.size(); i++) {
			// Couplings for another geometry type are skipped. Example: file button enabled and
			// inverse false enables the property and lets its own updateCoupled cascade; inverse
			// true disables it with no cascade.
			if ((geomtype.get(i) == ALLGEOM) || (geomtype.get(i) == PropertyFactory.getITYPEGEOM())) {
				if (inverse.get(i)) {
					coupledgp.get(i).setEnabled(!grid.isEnabled());
				} else {
					coupledgp.get(i).setEnabled(grid.isEnabled());
				}
				if (((grid.isEnabled()) && (!inverse.get(i))) || ((!grid.isEnabled()) && (inverse.get(i)))) {
					coupledgp.get(i).updateCoupled();
				}
			}
		}
	}

    @Override
	public void updateUseGrid() {
        // enable the use-raw-grid button and select/deselect it
		grid.setEnabled(true);
        usegrid.setEnabled(true);
        if (PropertyFactory.getITYPEGEOM() == 2) {
            usegrid.setText("use grid");
        } else {
            if (PropertyFactory.getITYPEGEOM() == 3)
                usegrid.setText("use voxet");
        }
		if (useGrid) {
			grid.setBackground(Color.YELLOW);
        } else {
			grid.setBackground(Color.LIGHT_GRAY);
        }
        // Overrides the earlier setEnabled(true): the file button ends enabled only in grid mode.
        grid.setEnabled(useGrid);
        // "choose file" is the label for fileName "none", so the view button also waits for a
        // chosen file.
        show.setEnabled((!grid.getText().equals("choose file")) && (useGrid ? true : false));
		usegrid.setSelected(useGrid);
        if (!coupledgp.isEmpty()) {
			updateCoupled();
        }
	}

    @Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		pname.setText(name);
		File f = new File(fileName);
		grid.setText(toNiceName(f.getName()));
		updateUseGrid();

		// Errors are only printed; eclipseproperties keeps its earlier value, which is null if it
		// was never set.
		if (p instanceof Grid3DProperty) {
			try {
				if (((Grid3DProperty) p).getInput().isGeometry_only()) {
					eclipseproperties = ((Grid3DProperty) p).getInput().getVoxetProperyNames();
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	public Vector<String> getEclipseProperties() {
		return eclipseproperties;
	}

	/**
	 * Returns the picked path, the unchanged fileName on cancel, or "none" if the picked file is
	 * missing; a pick also saves its folder under LAST_OUTPUT_DIR.
	 */
	public String getFileName() {
		JFileChooser fc = new JFileChooser(MainDialog.getlastOutputDir());

		FileFilter file3dEcl = new FileNameExtensionFilter("Eclipse (*.GRDECL)", "GRDECL");
        FileFilter file2d = new FileNameExtensionFilter("2D grids (*.grd, *.asc, *.dat)", "grd", "asc", "dat");
        if (PropertyFactory.getITYPEGEOM() == 2) {
			fc.addChoosableFileFilter(file2d);
        }

        if (PropertyFactory.getITYPEGEOM() == 3) {
			fc.addChoosableFileFilter(file3dEcl);
        }
		int returnVal = fc.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			fileName = fc.getSelectedFile().getPath();
			MainDialog.prefs.put("LAST_OUTPUT_DIR", fc.getSelectedFile().getParent());
		} else {
			return fileName;
		}

        try {
			File file = new File(fileName);
            if (!file.exists()) {
				JOptionPane.showMessageDialog(parent, "file does not exist\n" + fileName);
				return "none";
            } else {
				return fileName;
            }
		} catch (Exception e) {
			return "none";
		}
	}

    @Override
	public void actionPerformed(ActionEvent e) {
        if (e.getSource() == usegrid) {
			useGrid = !useGrid;
			updateUseGrid();
			MainDialog.getMainprogram().updateProjectFromGUI();
		}
		if (e.getSource() == show) {
			MainDialog.getMainprogram().getDialog().makeRawGridView(fileName, parent);
        }
        if (e.getSource() == grid) {
			// The name is set before updateProjectFromGUI reads it; the input is then reloaded,
			// the GUI refreshed, and updateUseGrid drawn last.
			fileName = getFileName();
			File f = new File(fileName);
			grid.setText(toNiceName(f.getName()));
			MainDialog.getMainprogram().updateProjectFromGUI();
			MainDialog.getMainprogram().getProject().updateInput();
			MainDialog.getMainprogram().updateGUIFromProject();
			updateUseGrid();
		}
	}

	/**
	 * Example: "/data/m.GRDECL*PORO" gives "*PORO", the text after the first "*" of the last path
	 * element up to any next one.
	 */
	private String toNiceName(String name) {
		if (name.equals("none"))
			return "choose file";
		if (name.contains("*")) {
			File f = new File(name);
			return "*" + f.getName().split("\\*")[1];
		}
		File f = new File(name);
		return f.getName();
	}
}

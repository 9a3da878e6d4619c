/*
 * Extends the text field with a choice between a typed value and a grid file, picked by the
 * inherited useGrid flag: updateUseGrid enables either the text field or the file and view
 * buttons, and the toggle button names the mode it switches to. When coupled to a
 * GuiPropertyButton that lists Eclipse property names, the file button appends a chosen name after
 * "*" to the coupled file name instead of opening a chooser. geometry_override 2 forces the 2D
 * labels and filter and, with names available, picks "TOPGRID" without asking.
 */
package tno.geoenergy.gui.component;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.guicomponents.GuiProperty;

public class GuiPropertyFieldButton extends GuiPropertyField implements ActionListener {

    /**
     * -1 means no override; only the value 2 is tested.
     */
    private int geometry_override = -1;
    /**
     * Filled from the coupled button in updateValuesFromProperty; while empty, the file button
     * opens a file chooser.
     */
    String[] options = new String[0];

	public JButton show = new JButton("view");
	public JButton grid = new JButton();
	public JButton usegrid = new JButton();
	Frame parent;

	public GuiPropertyFieldButton(Frame parent) {
		super(parent);
		this.parent = parent;
		show.addActionListener(this);
		grid.addActionListener(this);
		usegrid.addActionListener(this);
		grid.setText(toNiceName(fileName));
		updateUseGrid();
	}

	/**
	 * The cast requires a GuiPropertyButton; unlike the one-argument constructor, the file button
	 * text stays blank until updateValuesFromProperty.
	 */
	public GuiPropertyFieldButton(Frame parent, GuiProperty cgp, int geom) {
		super(parent);
		this.parent = parent;
        geometry_override = geom;
		coupled = ((GuiPropertyButton) cgp);
		show.addActionListener(this);
		grid.addActionListener(this);
		usegrid.addActionListener(this);
		updateUseGrid();
	}

	public GuiPropertyFieldButton(Frame parent, GuiProperty cgp) {
		super(parent);
		this.parent = parent;
		coupled = ((GuiPropertyButton) cgp);
		show.addActionListener(this);
		grid.addActionListener(this);
		usegrid.addActionListener(this);
		updateUseGrid();
	}

    @Override
	public void setEnabled(Boolean b) {
		super.setEnabled(b);
		grid.setEnabled(b);
		usegrid.setEnabled(b);
		show.setEnabled(b);
		// Enabling re-applies the mode so only the text field or the file buttons stay usable.
		if (b) {
			updateUseGrid();
		}
	}

    @Override
	public void setVisible(Boolean b) {
		super.setVisible(b);
		grid.setVisible(b);
		usegrid.setVisible(b);
		show.setVisible(b);
	}

    @Override
	public void updateUseGrid() {
		grid.setEnabled(useGrid);
		textValue.setEnabled(!useGrid);
		show.setEnabled(useGrid);
		if (useGrid) {
			// The label shows the mode a click switches to, not the current one.
			usegrid.setText("use value");
			grid.setBackground(Color.YELLOW);
			textValue.setBackground(Color.LIGHT_GRAY);
        } else {
            // Geometry types other than 2 and 3 keep the previous label.
            if (PropertyFactory.getITYPEGEOM() == 2 || geometry_override == 2) {
				usegrid.setText("use grid");
            } else {
                if (PropertyFactory.getITYPEGEOM() == 3) {
					usegrid.setText("use voxet");
                }
            }
			grid.setBackground(Color.LIGHT_GRAY);
			textValue.setBackground(Color.YELLOW);
		}
	}

    @Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
        try {
			grid.setText(toNiceName(fileName));
        } catch (Exception e) {
			System.out.println("no file for " + name);
		}
        // A missing coupled property or name list is ignored; options keep their earlier contents.
        try {
            if (((GuiPropertyButton) coupled).getEclipseProperties().size() > 0) {
				options = ((GuiPropertyButton) coupled).getEclipseProperties()
						.toArray(new String[0]);
			}
		} catch (Exception e) {
		}
        // The text field is disabled in grid mode and after setEnabled(false); skipping then keeps
        // a disabled control from being re-enabled.
        if (textValue.isEnabled()) {
			updateUseGrid();
		}
	}

	public String getFileName() {
		JFileChooser fc = new JFileChooser(MainDialog.getlastOutputDir());
		FileFilter file3d = new FileNameExtensionFilter("3D voxets (*.vo)", "vo");
        FileFilter file2d = new FileNameExtensionFilter("2D grids (*.grd, *.asc, *.dat)", "grd", "asc", "dat");

        // Override 2 picks the 2D filter even when the geometry type is 3.
        if (PropertyFactory.getITYPEGEOM() == 2 || geometry_override == 2) {
			fc.addChoosableFileFilter(file2d);
        } else {
            if (PropertyFactory.getITYPEGEOM() == 3) {
				fc.addChoosableFileFilter(file3d);
            }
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

	/**
	 * Returns "*" plus the chosen name so it can follow a file name; cancel or an empty choice
	 * gives "none".
	 */
	public String getSelector() {

		String s = (String) JOptionPane.showInputDialog(parent, "Available properties:",
				"Select Eclipse property", JOptionPane.PLAIN_MESSAGE, null, options, null);

		if ((s != null) && (s.length() > 0)) {
			return "*" + s;
		}
		return "none";
	}

    @Override
	public void actionPerformed(ActionEvent e) {
        if (e.getSource() == usegrid) {
			useGrid = !useGrid;
			updateUseGrid();
		}
		if (e.getSource() == show) {
			MainDialog md = MainDialog.getMainprogram().getDialog();
			md.makeRawGridView(fileName, parent);
		}
        if (e.getSource() == grid) {
            if (coupled != null) {
                if (options.length > 0) {
                    if (geometry_override == 2) {
						// Example: coupled file "/d/m.GRDECL" gives "/d/m.GRDECL*TOPGRID", shown
						// as "*TOPGRID".
						fileName = coupled.fileName + "*" + "TOPGRID";
                    } else {
						String res = getSelector();
                        // A cancelled selector keeps the current selection, as the file chooser does.
                        if (res != "none") {
							fileName = coupled.fileName + res;
                        }
                    }
				} else {
					fileName = getFileName();
				}
			} else {
				fileName = getFileName();
			}

			grid.setText(toNiceName(fileName));
			updateUseGrid();
		}
	}

	/**
	 * Unlike the radio variant, "none" is shown as "none".
	 */
	private String toNiceName(String name) {
		if (name.contains("*")) {
			File f = new File(name);
			return "*" + f.getName().split("\\*")[1];
		}
		File f = new File(name);
		return f.getName();
	}
}

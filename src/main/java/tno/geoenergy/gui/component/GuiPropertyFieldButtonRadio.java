/*
 * A value-or-grid field with a radio button that also remembers the last file across mode changes.
 * In value mode fileName is "none" and storedFileName holds the file; returning to grid mode
 * restores it. updateUseGrid enables every control and then narrows them by useGrid, keeping the
 * view button off until a file is chosen. Selector names come sorted from a coupled
 * GuiPropertyButtonRadio; without them the file button opens a chooser filtered by geometry type.
 */
package tno.geoenergy.gui.component;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.guicomponents.GuiProperty;

public class GuiPropertyFieldButtonRadio extends GuiPropertyField
		implements ActionListener {

	/**
	 * -1 means no override; only 2 is tested, forcing 2D labels, the 2D filter and the "TOPGRID"
	 * pick.
	 */
	private int geometry_override = -1;
	String[] options = new String[0];
	/**
	 * "none" means no file is remembered and is shown as "choose file".
	 */
	String storedFileName = "none";

	public JButton show = new JButton("view");
	public JButton grid = new JButton("");
	public JRadioButton usegrid = new JRadioButton();
	Frame parent;

	public GuiPropertyFieldButtonRadio(Frame parent) {
		super(parent);
		this.parent = parent;
		show.addActionListener(this);
		grid.addActionListener(this);
		usegrid.addActionListener(this);
		grid.setText(toNiceName(fileName));
		updateUseGrid();
	}

	public GuiPropertyFieldButtonRadio(Frame parent, GuiProperty cgp, int geom) {
		super(parent);
		this.parent = parent;
		geometry_override = geom;
		// The cast requires a GuiPropertyButtonRadio; the file button text is set later by
		// updateValuesFromProperty or a click.
		coupled = ((GuiPropertyButtonRadio) cgp);
		show.addActionListener(this);
		grid.addActionListener(this);
		usegrid.addActionListener(this);
		updateUseGrid();
	}

	public GuiPropertyFieldButtonRadio(Frame parent, GuiProperty cgp) {
		super(parent);
		this.parent = parent;
		coupled = ((GuiPropertyButtonRadio) cgp);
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
		if (b) {
			updateUseGrid();
		}

		// Set after updateUseGrid so a disabled control also gets the geometry label.
		if (PropertyFactory.getITYPEGEOM() == 2 || geometry_override == 2) {
			usegrid.setText("use grid");
		} else {
			if (PropertyFactory.getITYPEGEOM() == 3)
				usegrid.setText("use voxet");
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
		// Everything is enabled first and narrowed at the end, so the final calls decide the
		// state.
		textValue.setEnabled(true);
		usegrid.setEnabled(true);
		grid.setEnabled(true);
		if (PropertyFactory.getITYPEGEOM() == 2 || geometry_override == 2) {
			usegrid.setText("use grid");
		} else {
			if (PropertyFactory.getITYPEGEOM() == 3)
				usegrid.setText("use voxet");
		}
		if (useGrid) {
			grid.setBackground(Color.YELLOW);
			textValue.setBackground(Color.LIGHT_GRAY);
		} else {
			grid.setBackground(Color.LIGHT_GRAY);
			textValue.setBackground(Color.YELLOW);
		}
		textValue.setEnabled(!useGrid);
		usegrid.setSelected(useGrid);
		// Off outside grid mode and while the button reads "choose file", i.e. no file is known.
		show.setEnabled((grid.getText() != "choose file") && (useGrid ? true : false));
		grid.setEnabled(useGrid);
	}

	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		try {
			// A set fileName replaces the stored name. In value mode fileName is "none", so the
			// remembered file stays on the button.
			if (!"none".equals(fileName)) {
				storedFileName = fileName;
			}
			grid.setText(toNiceName(storedFileName));
		} catch (Exception e) {
			System.out.println("no file for " + name);
		}
		try {
			// Errors, such as no coupled property or no names yet, are ignored; options keep their
			// earlier contents.
			if (((GuiPropertyButtonRadio) coupled).getEclipseProperties().size() > 0) {
				options = ((GuiPropertyButtonRadio) coupled).getEclipseProperties()
						.toArray(new String[0]);
				// Sorted so the selector lists names alphabetically.
				Arrays.sort(options);
			}
		} catch (Exception e) {
		}
		// Skipped while the text field is disabled, so a control turned off by setEnabled(false)
		// is not re-enabled.
		if (textValue.isEnabled()) {
			updateUseGrid();
		}
	}

	/**
	 * Returns the picked path, the unchanged fileName on cancel, or "none" if the file is missing;
	 * a pick saves its folder under LAST_OUTPUT_DIR.
	 */
	public String getFileName() {
		JFileChooser fc = new JFileChooser(MainDialog.getlastOutputDir());
		FileFilter file3d = new FileNameExtensionFilter("3D voxets (*.vo)", "vo");
		FileFilter file2d = new FileNameExtensionFilter("2D grids (*.grd, *.asc, *.dat)", "grd", "asc", "dat");
		if (PropertyFactory.getITYPEGEOM() == 2 || geometry_override == 2) {
			fc.addChoosableFileFilter(file2d);
		} else if (PropertyFactory.getITYPEGEOM() == 3) {
			fc.addChoosableFileFilter(file3d);
		}
		int returnVal = fc.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			fileName = fc.getSelectedFile().getPath();
			MainDialog.prefs.put("LAST_OUTPUT_DIR",
					fc.getSelectedFile().getParent());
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
	 * Returns "*" plus the chosen name, ready to append to the coupled file name; cancel or an
	 * empty choice gives "none".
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
			// Example: fileName "/d/a.grd" toggled off gives storedFileName "/d/a.grd" and
			// fileName "none", with the button still reading "a.grd"; toggling on restores
			// "/d/a.grd".
			if (!useGrid) {
				storedFileName = fileName;
				fileName = "none";
			} else {
				fileName = storedFileName;
			}
			grid.setText(toNiceName(storedFileName));
			updateUseGrid();
		}
		if (e.getSource() == show) {
			MainDialog md = MainDialog.getMainprogram().getDialog();

			md.makeRawGridView(fileName, parent);
		}
		// A pick updates fileName only; storedFileName catches up at the next switch to value mode
		// or property update.
		if (e.getSource() == grid) {
			if (coupled != null) {
				if (options.length > 0) {
					if (geometry_override == 2) {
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

	private String toNiceName(String name) {
		// Example: "/d/m.GRDECL*PORO" is shown as "*PORO".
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

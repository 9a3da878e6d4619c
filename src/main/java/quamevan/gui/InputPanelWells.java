/*
 * Shows one row per well property and one column per well, and includes the add and remove buttons
 * for wells. refresh rebuilds the whole table from the project, creating one field per property
 * that holds all the wells' values. updateProjectFromGUI writes each field back to the property at
 * the same position in iprops(). The two methods rely on fields and iprops() having the same
 * order.
 */
package quamevan.gui;

import quamevan.AquiferProject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import properties.AquiferProperties;

import tno.geoenergy.gui.component.GuiWellButton;
import tno.geoenergy.gui.component.GuiWellPropertyField;
import tno.geoenergy.properties.PropertyFactory;

/**
 * The "Input Wells" tab: a column per well (name, position, rate, positive for injection,
 * injection temperature, radius, skin) and the buttons that add or remove a well.
 */
public class InputPanelWells extends JPanel {

	/** the per-well properties, one row each (their indices are set once a project exists) */
	static int[] iprops() {
		// The order of this array is the row order of the table and pairs position n with fields
		// entry n when saving.
		return new int[] { AquiferProperties.IWELLNAME, AquiferProperties.IWELLX, AquiferProperties.IWELLY,
				AquiferProperties.IWELLRATE, AquiferProperties.IWELLTINJ, AquiferProperties.IWELLRADIUS,
				AquiferProperties.IWELLSKIN };
	}

	private final AquiferDialog owner;
	private final GuiWellButton buttons;
	/**
	 * Filled only by refresh, in the order of iprops().
	 */
	private final List<GuiWellPropertyField> fields = new ArrayList<GuiWellPropertyField>();

	public InputPanelWells(AquiferDialog owner) {
		this.owner = owner;
		buttons = new GuiWellButton(owner);
		setLayout(new BorderLayout());
	}

	/** rebuilds the columns for the present number of wells and fills them from the project */
	public void refresh() {
		// The old fields are dropped, so a save after refresh writes only the newly built ones.
		fields.clear();
		JPanel table = new JPanel(new GridBagLayout());
		// Column 0 holds the property names, so the header for well w goes into column w + 1.
		for (int w = 0; w < PropertyFactory.getITYPEVECTOR(); w++)
			add(table, new JLabel("well " + (w + 1)), w + 1, 0);
		int[] iprops = iprops();
		for (int n = 0; n < iprops.length; n++) {
			GuiWellPropertyField f = new GuiWellPropertyField(owner);
			f.updateValuesFromProperty(PropertyFactory.getProperty(iprops[n]));
			fields.add(f);
			add(table, f.pname, 0, n + 1);
			// Each well value gets its own column, in the order of the field's column data,
			// matching the headers above.
			for (int w = 0; w < f.columndata.size(); w++)
				add(table, f.columndata.get(w), w + 1, n + 1);
			// The units follow the last well column, so their position moves with the number of
			// wells.
			add(table, f.punits, f.columndata.size() + 1, n + 1);
		}
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bar.add(buttons.waddbutton);
		bar.add(buttons.wrembutton);
		bar.add(new JLabel("flow rate: positive for injection, negative for production"));
		// The table sits at WEST inside a NORTH panel, so it keeps its natural size and stays at
		// the top left.
		JPanel rows = new JPanel(new BorderLayout()), top = new JPanel(new BorderLayout());
		rows.add(bar, BorderLayout.NORTH);
		rows.add(table, BorderLayout.WEST);
		top.add(rows, BorderLayout.NORTH);
		removeAll();
		add(new JScrollPane(top), BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * Position n of fields and of iprops() refer to the same property; before any refresh, fields
	 * is empty and nothing is written.
	 */
	public void updateProjectFromGUI(AquiferProject project) {
		int[] iprops = iprops();
		for (int n = 0; n < fields.size(); n++)
			PropertyFactory.setGuiProperty(PropertyFactory.getProperty(iprops[n]), fields.get(n));
	}

	/**
	 * Cells keep their preferred size and align left; unlike the aquifer tab, no column stretches.
	 */
	private static void add(JPanel panel, java.awt.Component c, int col, int row) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 5, 2, 5);
		panel.add(c, gbc);
	}
}

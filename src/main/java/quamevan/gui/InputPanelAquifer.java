/*
 * Lays out one labelled row per project property in a grid-bag panel and keeps each widget paired
 * with the index of the property it edits. updateGUIFromProject discards the old rows, calls the
 * overridable build for the project's geometry, and then fills every widget from its property.
 * updateProjectFromGUI walks the same pairs in reverse direction, writing each widget back into
 * its property. Subclasses change only build, using the section, grid, field and combo helpers,
 * which place components and advance the shared row counter.
 */
package quamevan.gui;

import quamevan.AquiferProject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import properties.AquiferProperties;

import tno.geoenergy.gui.component.GuiPropertyCombo;
import tno.geoenergy.gui.component.GuiPropertyField;
import tno.geoenergy.gui.component.GuiPropertyFieldButtonRadio;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * The "Input Aquifer" tab: the aquifer's grid properties (a value or a grid/voxet file each), the
 * rock and water properties, the model grid and the time steps. The rows are rebuilt for each
 * project, as the properties of a 2D and a 3D project differ.
 */
public class InputPanelAquifer extends JPanel {

	protected final AquiferDialog owner;
	/** the widgets and the index of the property each shows */
	private final List<GuiProperty> widgets = new ArrayList<GuiProperty>();
	/**
	 * Runs parallel to widgets: entry n is the property index for widget n, and both lists grow
	 * together only in link.
	 */
	private final List<Integer> iprops = new ArrayList<Integer>();
	/**
	 * Replaced on every rebuild; the add helper places every component into it.
	 */
	private JPanel rows;
	/**
	 * The next free grid-bag row; each helper advances it after placing its components.
	 */
	private int row;

	public InputPanelAquifer(AquiferDialog owner) {
		this.owner = owner;
		setLayout(new BorderLayout());
	}

	/** the rows of this tab for the geometry of the present project */
	protected void build(boolean is3D) {
		section("Aquifer");
		grid(AquiferProperties.IAQUIFERDEPTH);
		grid(AquiferProperties.ITHICKNESS);
		grid(AquiferProperties.IPOROSITY);
		grid(AquiferProperties.ING);
		grid(AquiferProperties.IPERMEABILITYI);
		if (is3D)
			grid(AquiferProperties.IPERMEABILITYK);
		grid(AquiferProperties.IINITIALTEMPERATURE);
		section("Rock and water");
		field(AquiferProperties.IROCKDENSITY);
		field(AquiferProperties.IROCKHEATCAPACITY);
		field(AquiferProperties.IROCKCONDUCTIVITY);
		field(AquiferProperties.IWATERCONDUCTIVITY);
		field(AquiferProperties.IWATERSALINITY);
		section("Model grid (cell centres)");
		field(AquiferProperties.IORIGINX);
		field(AquiferProperties.IORIGINY);
		field(AquiferProperties.INX);
		field(AquiferProperties.INY);
		if (is3D)
			field(AquiferProperties.INZ);
		field(AquiferProperties.IDX);
		field(AquiferProperties.IDY);
		section("Time");
		field(AquiferProperties.INUMBEROFTIMESTEPS);
		combo(AquiferProperties.ITIMESTEPUNIT, PropertyFactory.TIMESTEPUNIT);
		field(AquiferProperties.IOUTPUTINTERVAL);
	}

	/**
	 * The lists, the counter and the panel are reset before build, so rows from a previous project
	 * never mix with the new ones.
	 */
	public void updateGUIFromProject(AquiferProject project) {
		widgets.clear();
		iprops.clear();
		row = 0;
		rows = new JPanel(new GridBagLayout());
		// A geometry type of 3 selects the 3D rows; any other value builds the 2D set.
		build(PropertyFactory.getITYPEGEOM() == 3);
		for (int n = 0; n < widgets.size(); n++)
			widgets.get(n).updateValuesFromProperty(PropertyFactory.getProperty(iprops.get(n)));
		// The rows sit at NORTH of a BorderLayout so they keep their preferred height at the top
		// instead of being stretched over the scroll area.
		JPanel top = new JPanel(new BorderLayout());
		top.add(rows, BorderLayout.NORTH);
		// The previous scroll pane is removed first; revalidate and repaint are needed because
		// components change after the panel is shown.
		removeAll();
		add(new JScrollPane(top), BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * Writes back only the widgets of the last rebuild; before the first updateGUIFromProject both
	 * lists are empty and nothing is written.
	 */
	public void updateProjectFromGUI(AquiferProject project) {
		for (int n = 0; n < widgets.size(); n++)
			PropertyFactory.setGuiProperty(PropertyFactory.getProperty(iprops.get(n)), widgets.get(n));
	}

	protected void section(String title) {
		JLabel l = new JLabel(title);
		l.setFont(l.getFont().deriveFont(Font.BOLD));
		// A heading spans the three name, value and units columns; its width above 1 gives it the
		// larger top inset in add.
		add(l, 0, row++, 3);
	}

	/** a value or a grid (2D) or voxet (3D) file */
	protected void grid(int iprop) {
		GuiPropertyFieldButtonRadio g = new GuiPropertyFieldButtonRadio(owner);
		link(iprop, g, g.pname, g.textValue, g.punits);
		add(g.usegrid, 3, row, 1);
		add(g.grid, 4, row, 1);
		add(g.show, 5, row++, 1);
	}

	protected void field(int iprop) {
		GuiPropertyField f = new GuiPropertyField(owner);
		link(iprop, f, f.pname, f.textValue, f.punits);
		row++;
	}

	/**
	 * The chosen option list is set before link, so the combo can show its options when it is
	 * later filled from the property.
	 */
	protected void combo(int iprop, String[] options) {
		GuiPropertyCombo c = new GuiPropertyCombo(owner);
		c.setSwitchoptions(options);
		// A combo has no units, so an empty label keeps column 2 filled like the other rows.
		link(iprop, c, c.pname, c.switchcalc, new JLabel(""));
		row++;
	}

	/**
	 * Registers the widget, places the first three columns of the current row, and leaves
	 * advancing the row to the caller, because grid adds further columns first.
	 */
	private void link(int iprop, GuiProperty gp, Component name, Component value, Component units) {
		widgets.add(gp);
		iprops.add(iprop);
		add(name, 0, row, 1);
		add(value, 1, row, 1);
		add(units, 2, row, 1);
	}

	private void add(Component c, int col, int r, int width) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = r;
		gbc.gridwidth = width;
		gbc.anchor = GridBagConstraints.WEST;
		// Only the value column stretches horizontally; names, units and buttons keep their
		// preferred width.
		gbc.fill = col == 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		// Headings (width above 1) get 10 pixels above and ordinary cells 2, so a width-3 heading
		// starts a visibly separated block.
		gbc.insets = new Insets(width > 1 ? 10 : 2, 5, 2, 5);
		rows.add(c, gbc);
	}
}

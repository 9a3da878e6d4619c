/*
 * Lays out rows of a Swing GridBagLayout panel as a label followed by one or two controls, or a
 * text field and its units; every component goes through the private add helper, which turns a
 * column group and a position within it into a grid column.
 */
package tno.geoenergy.gui.panelutil;

import java.awt.Button;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Rows of labelled controls in a GridBagLayout panel (Swing). Column group col (1, 2, ...) takes
 * four grid columns: name, control, units or second control, and a spacer.
 */
public class PanelsUtil {

	public static int fieldwidth = 120;
	public static int fieldheight = 22;

	private static void add(JPanel panel, Component c, int col, int pos, int row) {
		GridBagConstraints gbc = new GridBagConstraints();
		// Each group spans four grid columns, so group 2, position 1 lands in grid column 5.
		gbc.gridx = (col - 1) * 4 + pos;
		gbc.gridy = row;
		// The label keeps its natural width against the left edge; the other components stretch
		// horizontally over their column.
		gbc.anchor = pos == 0 ? GridBagConstraints.WEST : GridBagConstraints.CENTER;
		gbc.fill = pos == 0 ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 5, 2, 5);
		panel.add(c, gbc);
	}

	public static void add2GridBagRowButton(JPanel panel, String label, Button b1, Button b2, int col, int row) {
		add(panel, new JLabel(label), col, 0, row);
		add(panel, b1, col, 1, row);
		add(panel, b2, col, 2, row);
	}

	public static void add2GridBagRowButton(JPanel panel, String label, Button b, int col, int row) {
		add(panel, new JLabel(label), col, 0, row);
		add(panel, b, col, 1, row);
	}

	public static void add2GridBagRow(JPanel panel, String label, JTextField field, String units, int col, int row) {
		add(panel, new JLabel(label), col, 0, row);
		add(panel, field, col, 1, row);
		add(panel, new JLabel(units), col, 2, row);
	}
}

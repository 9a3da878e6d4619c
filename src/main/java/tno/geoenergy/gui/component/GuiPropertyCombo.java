/*
 * A combo box whose selected index, stored as text in the property value, drives other GUI
 * properties. Coupled properties are enabled at index 1, or at index 0 when their inverse flag is
 * set. Overridden properties, which must be GuiWellPropertyField instances, are forced off in one
 * state and given back a remembered enabled state in the other. updateCoupled applies both rules
 * after each coupling call and each selection change.
 */
package tno.geoenergy.gui.component;

import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.guicomponents.GuiProperty;

public class GuiPropertyCombo extends GuiProperty implements ActionListener {

	String[] switchoptions = { "no", "yes" };
	DefaultComboBoxModel cmodel = new DefaultComboBoxModel(switchoptions);

	public JComboBox switchcalc = new JComboBox(cmodel);

	Vector<GuiProperty> coupledgp = new Vector<GuiProperty>();
	Vector<Boolean> inverse = new Vector<Boolean>();
	Vector<GuiProperty> overriddengp = new Vector<GuiProperty>();
	Vector<Boolean> inverseoverridden = new Vector<Boolean>();
	Vector<Boolean> previousoverridden = new Vector<Boolean>();

	public Label pname = new Label("");

    public GuiPropertyCombo(Frame parent) {
		super();

		switchcalc.addActionListener(this);
	}

    @Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
        // value holds a number as text, so "1.0" selects index 1.
        switchcalc.setSelectedIndex((int) Double.parseDouble(value));
		pname.setText(name);
	}

	public void setSwitchoptions(String[] options) {
		cmodel.removeAllElements();
		for (int i = 0; i < options.length; i++) {
			cmodel.addElement(options[i]);
		}
	}

	public void coupleGuiProperty(GuiProperty gp, Boolean inv) {
		coupledgp.add(gp);
		inverse.add(inv);
		updateCoupled();
	}

	public void overrideGuiProperty(GuiProperty gp, Boolean inv) {
		overriddengp.add(gp);
		inverseoverridden.add(inv);
		// Remembers the field's enabled state before any override; the cast needs a
		// GuiWellPropertyField.
		previousoverridden.add(
				((GuiWellPropertyField) (overriddengp.get(overriddengp.size() - 1))).isEnabled());
		updateCoupled();
	}

    @Override
	public void updateCoupled() {
		for (int i = 0; i < coupledgp.size(); i++) {
			if (inverse.get(i)) {
				coupledgp.get(i).setEnabled(switchcalc.getSelectedIndex() == 0);
			} else {
				coupledgp.get(i).setEnabled(switchcalc.getSelectedIndex() == 1);
			}
		}
		for (int i = 0; i < overriddengp.size(); i++) {
			// The override applies when the yes state equals the flag, e.g. inverse false at index
			// 0. The remembered state is only ever raised to true here, never lowered.
			if ((switchcalc.getSelectedIndex() == 1) == inverseoverridden.get(i)) {
				if (((GuiWellPropertyField) overriddengp.get(i)).isEnabled()) {
					previousoverridden.set(i, true);
				}
				overriddengp.get(i).setEnabled(false);
			} else {
				overriddengp.get(i).setEnabled(previousoverridden.get(i));
			}
		}
	}

    @Override
	public void setEnabled(Boolean b) {
		switchcalc.setEnabled(b);
	}

    @Override
	public void setVisible(Boolean b) {
		pname.setVisible(b);
		switchcalc.setVisible(b);
	}

    @Override
	public void actionPerformed(ActionEvent e) {
        if (e.getSource() == switchcalc) {
            value = "" + switchcalc.getSelectedIndex();
            if (!coupledgp.isEmpty() || !overriddengp.isEmpty()) {
				updateCoupled();
            }
        }
	}
}

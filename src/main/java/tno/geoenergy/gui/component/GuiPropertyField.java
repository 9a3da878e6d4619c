/*
 * Shows one property as a name label, a right-aligned text field and a units label, copying the
 * inherited name, value and units in through updateValuesFromProperty and the typed text back
 * through updatePropertyFromGui. The field is yellow when editable and light grey when disabled.
 */
package tno.geoenergy.gui.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;

import javax.swing.JTextField;

import tno.geoenergy.gui.panelutil.PanelsUtil;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.guicomponents.GuiProperty;

public class GuiPropertyField extends GuiProperty {

	public JTextField textValue = new JTextField("");
	public Label pname = new Label("");
	public Label punits = new Label("");

	public GuiPropertyField(Frame parent) {
		super();
		// Shows the inherited defaults until updateValuesFromProperty is called.
		textValue.setText(value);
		textValue.setHorizontalAlignment(JTextField.RIGHT);
		textValue.setBackground(Color.YELLOW);
		textValue.setPreferredSize(new Dimension(PanelsUtil.fieldwidth, PanelsUtil.fieldheight));
		pname.setText(name);
		punits.setText(units);
	}

    @Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		textValue.setText(value);
		pname.setText(name);
		punits.setText(units);
	}

    @Override
	public void setEnabled(Boolean b) {
		textValue.setEnabled(b);
        if (b) {
			textValue.setBackground(Color.YELLOW);
        } else {
			textValue.setBackground(Color.LIGHT_GRAY);
        }
    }

    @Override
	public void setVisible(Boolean b) {
		textValue.setVisible(b);
		pname.setVisible(b);
		punits.setVisible(b);
	}

    @Override
	public void updatePropertyFromGui() {
		// Stores the text as typed, without parsing or checks.
		value = textValue.getText();
	}
}

package tno.geoenergy.gui.componentfx;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.scene.control.Label;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * Read-only display of a value the program derives from other input (e.g. the grid's maximum x).
 */
public class GuiPropertyLabel extends GuiProperty {

	public Label valueLabel = new Label("");
	public Label nameLabel = new Label("");
	public Label unitsLabel = new Label("");

	public GuiPropertyLabel(Property property) {
		super(property);
		nameLabel.setText(name);
		unitsLabel.setText(units);
		valueLabel.getStyleClass().addAll("label-like-textbox", "input-ok");
	}

	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		// plain digits, no exponent: 3000.0 shows as 3000, 1.2E7 as 12000000
		DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		df.setMaximumFractionDigits(340);
		valueLabel.setText(df.format(p.getDefaultValue()));
		nameLabel.setText(name);
		unitsLabel.setText(units);
	}

	@Override
	public void updatePropertyFromGui() {
		// the label can show "=====" for input it cannot derive a value from; value stays a number
		try {
			Double.parseDouble(valueLabel.getText());
			value = valueLabel.getText();
		} catch (NumberFormatException e) {
		}
	}

	public void setInputOk(boolean ok) {
		valueLabel.getStyleClass().removeAll("input-ok", "input-missing");
		valueLabel.getStyleClass().add(ok ? "input-ok" : "input-missing");
	}

	@Override
	public void updateEnabled() {
		boolean disable = overridden || !enabled;
		nameLabel.setDisable(disable);
		valueLabel.setDisable(disable);
		unitsLabel.setDisable(disable);
	}

	@Override
	public void setVisible(Boolean b) {
		nameLabel.setVisible(b);
		valueLabel.setVisible(b);
		unitsLabel.setVisible(b);
	}

	@Override
	public boolean isEnabled() {
		return !nameLabel.isDisabled();
	}
}

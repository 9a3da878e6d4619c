package tno.geoenergy.gui.componentfx;

import java.time.LocalDate;

import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * Edits a date property through a DatePicker, storing the date in the inherited value as a count
 * of days since 1970-01-01, so 1970-01-11 becomes "10". Reading back parses the value as a double
 * and truncates it, so "10.0" also gives 1970-01-11. An empty picker leaves the stored value
 * unchanged, both on selection and when the GUI is written back. When overridden, both controls
 * are disabled whatever enabled says, and the enabled state is read back from the name label.
 */
public class GuiDate extends GuiProperty {
	/**
	 * Class that handles the gui aspects and data connection of  properties, using a DatePicker
	 */

		protected static int ALLGEOM = -1;
		public DatePicker datePicker = new DatePicker();
		public Label nameLabel = new Label();

		public GuiDate(Property property) {
			super(property);
			nameLabel.setText(name);
			nameLabel.getStyleClass().add("input-text");
			datePicker.setOnAction(event -> onSelect());
		}

		public void onSelect() {
			LocalDate picked = datePicker.getValue();
			if (picked == null) {
				return;
			}
			value = String.valueOf(picked.toEpochDay());
		}

		@Override
		public void updateValuesFromProperty(Property p) {
			super.updateValuesFromProperty(p);
			datePicker.setValue(LocalDate.ofEpochDay((long) Double.parseDouble(value)));
			nameLabel.setText(name);
		}

		@Override
		public void updateEnabled() {
			if (overridden) {
				nameLabel.setDisable(true);
				datePicker.setDisable(true);
			} else {
				nameLabel.setDisable(!enabled);
				datePicker.setDisable(!enabled);
			}
		}

		@Override
		public void setVisible(Boolean b) {
			nameLabel.setVisible(b);
			datePicker.setVisible(b);
		}

		@Override
		public void updatePropertyFromGui() {
			// A cleared picker keeps the last date.
			if (datePicker.getValue() != null)
				value = String.valueOf(datePicker.getValue().toEpochDay());
		}

		@Override
		public boolean isEnabled() {
			return (!nameLabel.isDisabled());
		}
	}

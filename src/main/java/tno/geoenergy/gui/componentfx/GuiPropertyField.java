package tno.geoenergy.gui.componentfx;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.StringProperty;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * GUI representation of a basic property
 */
public class GuiPropertyField extends GuiProperty {
	
	/** field to set the value */
	public TextField valueTextField = new TextField("");
	/** display name */
	public Label nameLabel = new Label("");
	/** optional units display */
	public Label unitsLabel = new Label("");
	/** whether this is numerical or textual */
	private int format;

	/**
	 * Plain numerical field
	 * @param property
	 */
	public GuiPropertyField(Property property){
		// The default format 1 is numeric, so updatePropertyFromGui stores the text in value
		// rather than in fileName.
		this(property, 1);
	}

	/**
	 * Property for numerical or string input
	 * @param property
	 * @param format
	 */
	public GuiPropertyField(Property property,int format){
		super(property);
		this.format = format;
		// This replaces the TextField created by the field initializer, so callers must read
		// valueTextField only after construction.
		valueTextField=GuiUtils.getRestrictedTextField(format);
		// name and units are filled in by super(property), so these lines must come after it.
		nameLabel.setText(name);
		unitsLabel.setText(units);
	}

	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		if(p instanceof StringProperty){
			valueTextField.setText(fileName);
			valueTextField.getStyleClass().remove("input-number");
			valueTextField.getStyleClass().add("input-text");	
		}else{
			// Trailing zeros after a final point are dropped: "12.000" and "12." show as "12",
			// while "12.50" stays unchanged.
			valueTextField.setText(value.replaceAll("\\.0*$", ""));			
		}

		nameLabel.setText(name);
		unitsLabel.setText(units);	
	} 
	
	@Override
	public void updateEnabled() {
		
		// overridden takes precedence, so the fields stay disabled even when enabled is true.
		if(overridden){
			nameLabel.setDisable(true);
			valueTextField.setDisable(true);
			unitsLabel.setDisable(true);							
		}else{
			nameLabel.setDisable(!enabled);
			valueTextField.setDisable(!enabled);
			unitsLabel.setDisable(!enabled);	
		}
		
	}

	@Override
	public void setVisible(Boolean b) {
		valueTextField.setVisible(b);
		nameLabel.setVisible(b);
		unitsLabel.setVisible(b);
	}

	@Override
	public void updatePropertyFromGui() {
		// formats 0, 4 and 5 hold text in fileName, all others a value
		if(format!=0 && format!=4 && format!=5)
			value=valueTextField.getText();
		else
			fileName=valueTextField.getText();
	}
	
	public void setInputOk(boolean ok){
		if(ok){
			// Both classes are removed first, so exactly one of "input-ok" or "input-missing" is
			// left in the style list.
			valueTextField.getStyleClass().removeAll("input-ok","input-missing");
			valueTextField.getStyleClass().addAll("input-ok");
		}else{
			valueTextField.getStyleClass().removeAll("input-ok","input-missing");
			valueTextField.getStyleClass().addAll("input-missing");
		}
			
	}

	@Override
	public boolean isEnabled() {
		// The enabled state is read back from the name label, which setDisable calls keep in step
		// with the other controls.
		return !nameLabel.isDisabled();
	}
	
}

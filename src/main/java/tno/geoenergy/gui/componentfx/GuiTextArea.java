/*
 * Edits a text property in a wrapped multi-line TextArea with name and units labels. A
 * StringProperty is shown through fileName and any other property through value, while writing
 * back copies the text into both fields.
 */
package tno.geoenergy.gui.componentfx;

import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.text.Font;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.StringProperty;
import tno.geoenergy.properties.guicomponents.GuiProperty;

public class GuiTextArea extends GuiProperty {

    public TextArea textArea = new TextArea("");
    public Label nameLabel = new Label("");
    public Label unitsLabel = new Label("");

    public GuiTextArea(Property property, int nrRows) {
        // Default format 5 is one of the formats that restrictTextInputControl styles as
        // "input-text" instead of as a number.
        this(property, nrRows, 5);
    }


    /**
     * nrRows sets only the preferred height in text rows; wrapping is on, so long lines fold
     * instead of scrolling sideways.
     */
    public GuiTextArea(Property property, int nrRows, int format) {
        super(property);

        textArea.setText(value);
        GuiUtils.restrictTextInputControl(textArea, format);
        textArea.setPrefRowCount(nrRows);
        textArea.setFont(Font.font("Segoe UI", 10));
        textArea.setWrapText(true);

        nameLabel.setText(name);
        nameLabel.setWrapText(true);

        unitsLabel.setText(units);
        }

    
    @Override
    public void updateValuesFromProperty(Property p) {
        super.updateValuesFromProperty(p);

        if (p instanceof StringProperty) {
            // String properties keep their text in fileName, not value.
            textArea.setText(fileName);
        } else {
            textArea.setText(value);
        }

        nameLabel.setText(name);
        unitsLabel.setText(units);
    }


    @Override
    public void setEnabled(Boolean b) {
        nameLabel.setDisable(!b);
        textArea.setDisable(!b);
        unitsLabel.setDisable(!b);
    }
    
    @Override
    public void updateEnabled() {
        // overridden wins over enabled and disables all three controls.
        if(overridden) {
            nameLabel.setDisable(true);
            textArea.setDisable(true);
            unitsLabel.setDisable(true);
        } else {
            nameLabel.setDisable(!enabled);
            textArea.setDisable(!enabled);
            unitsLabel.setDisable(!enabled);
        }
    }

    @Override
    public void setVisible(Boolean b) {
        textArea.setVisible(b);
        nameLabel.setVisible(b);
        unitsLabel.setVisible(b);
    }
    
    @Override
    public void updatePropertyFromGui() {
        // Both fields get the same text whatever the property type, so either read path sees the
        // edit.
        value = textArea.getText();
        fileName = textArea.getText();
    }
    
    @Override
    public boolean isEnabled() {
        // Enabled state is read back from the name label, which every enabling method changes
        // together with the text area.
        return !nameLabel.isDisabled();
    }

}

/*
 * Edits a per-well string array as one restricted TextField with name and units labels per slot,
 * PropertyFactory.getITYPEVECTOR() slots created up front. updateValuesFromProperty copies value
 * into the fields and updatePropertyFromGui copies them back by index, so the three vectors need
 * at least value.length entries. removeWell drops the same index from value and all three vectors
 * so they stay aligned.
 */
package tno.geoenergy.gui.componentfx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.guicomponents.GuiWellProperty;

public class GuiWellPropertyField extends GuiWellProperty {

    
    public Vector<TextField> valueTextFieldsVector = new Vector<>();
    public Vector<Label> nameLabelsVector = new Vector<>();
    public Vector<Label> unitsLabelsVector = new Vector<>();

    public GuiWellPropertyField(Property property) {
        // Default format 1 is the float format, whose text is parse-checked to colour the field
        // background.
        this(property, 1);
    }
    
    public GuiWellPropertyField(Property property, EventHandler<ActionEvent> eventHandler) {
        this(property, 1, eventHandler);
    }
    
    public GuiWellPropertyField(Property property, int format) {
        this(property, format, null);
    }

    public GuiWellPropertyField(Property property, int format, EventHandler<ActionEvent> eventHandler) {
        super(property);

        // Fields are built before the handler loop below, which attaches to each of them.
        initialize(format);
        
        if (eventHandler != null) {
            for (TextField textField : valueTextFieldsVector) {
                textField.setOnAction(eventHandler);

                // also catch focus loss events
                textField.focusedProperty().addListener((observable, wasFocused, isNowFocused) -> {
                    if (!isNowFocused) {
                        textField.fireEvent(new ActionEvent());
                    }
                });
            }
        }
        
    }
    

    public void initialize(int format) {
        valueTextFieldsVector.clear();
        for (int i = 0; i < PropertyFactory.getITYPEVECTOR(); i++) {
            nameLabelsVector.add(new Label(name));
            unitsLabelsVector.add(new Label(units));
            // format selects the input filter and styling that GuiUtils applies to each field.
            valueTextFieldsVector.add(GuiUtils.getRestrictedTextField(format));
        }
    }

    
    @Override
    public void updateValuesFromProperty(Property p) {
        super.updateValuesFromProperty(p);
        
        for (int i = 0; i < value.length; i++) {
            nameLabelsVector.get(i).setText(name);
            unitsLabelsVector.get(i).setText(units);
            valueTextFieldsVector.get(i).setText(value[i]);
        }
    }

    
    @Override
    public void updatePropertyFromGui() {
        for (int i = 0; i < value.length; i++) {
            value[i] = valueTextFieldsVector.get(i).getText();
        }
    }
    
    @Override
    public void setEnabled(Boolean enabled) {
        // Acts on every slot at once, unlike the indexed overload below that changes a single
        // well.
        for (int index = 0; index < valueTextFieldsVector.size(); index++) {
            valueTextFieldsVector.get(index).setDisable(!enabled);
            nameLabelsVector.get(index).setDisable(!enabled);
            unitsLabelsVector.get(index).setDisable(!enabled);
        }
    }
    
    @Override
    public void setEnabled(Boolean b, int index) {
        valueTextFieldsVector.get(index).setDisable(!b);
        nameLabelsVector.get(index).setDisable(!b);
        unitsLabelsVector.get(index).setDisable(!b);
    }
    
    /**
     * Reads the name label, which both setEnabled overloads disable together with the field.
     */
    public boolean isEnabled(int index) {
        return !nameLabelsVector.get(index).isDisabled();
    }

    @Override
    public void removeWell(int wellIndex) {
        // Removes entry wellIndex from value and its text field and labels, shifting later wells down one
        // index.
        List<String> list = new ArrayList<>(Arrays.asList(value));
        // Removal is by position, e.g. value {"a","b","c"} with wellIndex 1 becomes {"a","c"}; an
        // index outside the array throws IndexOutOfBoundsException.
        list.remove(wellIndex);
        value = list.toArray(new String[0]);
        
        // Removing the same index from each vector keeps slot i of every vector matched to
        // value[i].
        valueTextFieldsVector.remove(wellIndex);
        nameLabelsVector.remove(wellIndex);
        unitsLabelsVector.remove(wellIndex);
    }
    
}

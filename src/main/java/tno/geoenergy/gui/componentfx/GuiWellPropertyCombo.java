/*
 * Shows one combo box and name label per well slot, PropertyFactory.getITYPEVECTOR() of them, all
 * sharing one options list. The inherited value array holds each slot's selected index as a
 * string. Coupled well properties are enabled or disabled slot by slot from these choices: a
 * non-inverse coupling enables a slot when index 1 is chosen, an inverse one when index 0 is
 * chosen.
 */
package tno.geoenergy.gui.componentfx;

import java.util.Vector;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.guicomponents.GuiWellProperty;

public class GuiWellPropertyCombo extends GuiWellProperty {

    /**
     * Shared by every combo in comboBoxesVector, so setSwitchoptions changes the options of all
     * slots at once.
     */
    protected ObservableList<String> comboBoxData = FXCollections.observableArrayList("no", "yes");
    public Vector<ComboBox<String>> comboBoxesVector = new Vector<>();
    public Vector<Label> nameLabelsVector = new Vector<>();
    /**
     * coupledgp and inverse are parallel: entry i of inverse gives the direction for coupled
     * property i.
     */
    protected Vector<GuiWellProperty> coupledgp = new Vector<>(); // the coupled GuiProperty
    protected Vector<Boolean> inverse = new Vector<>();

    public GuiWellPropertyCombo(Property property) {
        super(property);
        
        initialize();

    }
    

    public void initialize() {
        comboBoxesVector.clear();
        for (int i = 0; i < PropertyFactory.getITYPEVECTOR(); i++) {
            nameLabelsVector.add(new Label(name));
            ComboBox<String> comboBox = new ComboBox<String>(comboBoxData);
            comboBox.setMaxWidth(Double.MAX_VALUE);
            comboBox.getStyleClass().add("center-aligned");
            // A final copy of the loop index is needed for the lambda to capture, so each combo
            // reports its own slot.
            final int index = i;
            comboBox.setOnAction(e -> onSelect(index));
            comboBoxesVector.add(comboBox);
        }
    }


    @Override
    public void updateValuesFromProperty(Property p) {
        super.updateValuesFromProperty(p);

        for (int i = 0; i < value.length; i++) {
            nameLabelsVector.get(i).setText(name);
            // Stored values are parsed as doubles and truncated, e.g. "1.0" selects index 1; value
            // must not be longer than comboBoxesVector.
            comboBoxesVector.get(i).getSelectionModel().select((int) Double.parseDouble(value[i]));
        }

        updateCoupled();
    }
    
    
    public void setSwitchoptions(String[] options) {
        comboBoxData.clear();
        for (int i = 0; i < options.length; i++) {
            comboBoxData.add(options[i]);
        }
    }

    /*
     * Couple this GuiProperty to a certain other GuiProperty with boolean inv noninv
     */
    public void coupleGuiProperty(GuiWellProperty gp, Boolean inv) {
        coupledgp.add(gp);
        inverse.add(inv);
        // The coupling takes effect at once from the current selections, not only at the next
        // change.
        updateCoupled();
        
    }

    /*
     * Enable or disable (depending on the Boolean inv noninv) the coupled
     * GuiProperty when the value is nonzero and vice versa
     */
    @Override
    public void updateCoupled() {
        for (int i = 0; i < coupledgp.size(); i++) {
            if (inverse.get(i)) {
                for (int index = 0; index < PropertyFactory.getITYPEVECTOR(); index++) {
                    // With inverse true, a slot whose combo shows index 0 enables that slot of the
                    // coupled property; any other index disables it.
                    coupledgp.get(i).setEnabled(comboBoxesVector.get(index).getSelectionModel().getSelectedIndex() == 0,
                            index);
                }
            } else {
                for (int index = 0; index < PropertyFactory.getITYPEVECTOR(); index++) {
                    coupledgp.get(i).setEnabled(comboBoxesVector.get(index).getSelectionModel().getSelectedIndex() == 1,
                            index);
                }
            }
        }
    }
    

    @Override
    public void setEnabled(Boolean b, int index) {
        nameLabelsVector.get(index).setDisable(!b);
        comboBoxesVector.get(index).setDisable(!b);
    }
    
    public void setVisible(Boolean b, int index) {
        nameLabelsVector.get(index).setVisible(b);
        comboBoxesVector.get(index).setVisible(b);
    }
    
    public void onSelect(int index) {
        // A combo with nothing selected has index -1, which is stored as "-1".
        value[index] = "" + comboBoxesVector.get(index).getSelectionModel().getSelectedIndex();
        if(!coupledgp.isEmpty()) {
            updateCoupled();
        }
    }
    
    public boolean isEnabled(int index) {
        return !nameLabelsVector.get(index).isDisabled();
    }

}

/*
 * Edits a choice property with a ComboBox whose selected index is stored as a string in the
 * inherited value and drives other properties. Coupled properties are enabled or disabled from the
 * index. Overridden properties get their overridden flag set and then refresh their own enabled
 * state. The coupling runs on each selection and whenever values are read from the property, and
 * one chosen index can also switch alternative flow modeling on the main dialog.
 */
package tno.geoenergy.gui.componentfx;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * Class that handles the gui aspects and data connection of properties, using a ComboBox
 */

public class GuiPropertyCombo extends GuiProperty {
	
    /**
     * Default options; setSwitchoptions replaces them, and positions in this list are the stored
     * values.
     */
    protected ObservableList<String> comboBoxData = FXCollections.observableArrayList("no", "yes");
    public ComboBox<String> comboBox = new ComboBox<String>(comboBoxData);
    protected Vector<GuiProperty> coupledgp = new Vector<GuiProperty>();
    protected Vector<Boolean> inverse = new Vector<>();
    /**
     * coupledgp, inverse and coupledIndices are parallel lists with one entry per coupling, read
     * together by position in updateCoupled.
     */
    protected Vector<List<Integer>> coupledIndices = new Vector<>();
    Vector<GuiProperty> overriddengp = new Vector<GuiProperty>();
    Vector<Boolean> overriddenInverse = new Vector<Boolean>();
    Vector<List<Integer>> overriddenIndices = new Vector<List<Integer>>();
    public Label nameLabel = new Label("");
    /**
     * Index that turns alternative flow modeling on. At -1, and also at 0 because of the check in
     * onSelect, the dialog is left untouched.
     */
    private int alternativeFlowModelingIndex =-1;
    
    public GuiPropertyCombo(Property property) {
    	super(property);  	
    	
    	comboBox.setMaxWidth(Double.MAX_VALUE);
    	comboBox.getStyleClass().add("center-aligned");
    	comboBox.setOnAction(event -> onSelect());
    }
    
    @Override
    public void updateValuesFromProperty(Property p){
        super.updateValuesFromProperty(p);
        try{
            // The value may be written as a double, so "2.0" selects item 2; a parse failure is
            // only printed and the selection stays.
            comboBox.getSelectionModel().select( (int) Double.parseDouble(value));
        } catch (Exception e){
            System.out.println("parse double combobox exception");
        }
        nameLabel.setText(name);
        updateCoupled();
    }
    
    public void setSwitchoptions(String[] options){
        comboBoxData.remove(0, comboBoxData.size());
        for (int i=0;i<options.length;i=i+1) {
        	comboBoxData.add(options[i]);
        }
    }

    public void coupleGuiProperty(GuiProperty gp, Boolean inv){
        // Without explicit indices, a coupled property is enabled only when item 1 is selected.
        List<Integer> defaultIndex = Arrays.asList(1);
        this.coupleGuiProperty(gp, inv, defaultIndex);
    }   

    public void coupleGuiProperty(GuiProperty gp, List<Integer> indices) {
        coupleGuiProperty(gp, false, indices);
    }
    
    private void coupleGuiProperty(GuiProperty gp, Boolean inv, List<Integer> indices){   
        coupledgp.add(gp);
        inverse.add(inv);
        coupledIndices.add(indices);
    }

    public void overrideGuiProperty(GuiProperty gp, Boolean inv){   
        overriddengp.add(gp);
        overriddenInverse.add(inv);
        // Index list for overridden entries, kept parallel to overriddengp and read by
        // updateCoupled.
        overriddenIndices.add(Arrays.asList(1));
    }    
    
    @Override
    public void updateCoupled(){
        for (int i=0;i<coupledgp.size();i=i+1) {
            if (inverse.get(i)) {
                // Inverse couplings ignore the index list and enable only while item 0 is
                // selected.
                coupledgp.get(i).setEnabled(comboBox.getSelectionModel().getSelectedIndex()==0);
            } else {
            	coupledgp.get(i).setEnabled(coupledIndices.get(i).contains(comboBox.getSelectionModel().getSelectedIndex()));
            }
        }
        for (int i=0;i<overriddengp.size();i=i+1) {
           // overridden is true when membership in the index list equals the inverse flag. With
           // inverse false and the list [1], selecting item 0 gives false == false, so the
           // property is overridden, and item 1 clears it; inverse true flips this.
           overriddengp.get(i).overridden = (overriddenIndices.get(i).contains(comboBox.getSelectionModel().getSelectedIndex()) == overriddenInverse.get(i));
           overriddengp.get(i).updateEnabled();
        }
        
    }
    
    @Override
    public void updateEnabled() {
        if (overridden) {
            nameLabel.setDisable(true);
            comboBox.setDisable(true);
        } else {
            nameLabel.setDisable(!enabled);
            comboBox.setDisable(!enabled);
        }
    }

    @Override
    public void setVisible(Boolean b) {
        nameLabel.setVisible(b);
        comboBox.setVisible(b);
    }
    
    public void onSelect() {
    	value = "" + comboBox.getSelectionModel().getSelectedIndex();
    	// Coupling runs only when something is coupled; the flow-modeling switch below runs either
    	// way.
    	if (!coupledgp.isEmpty() || !overriddengp.isEmpty()) {
    		updateCoupled();
    	} 
        if (alternativeFlowModelingIndex>0) {
            if ((Integer.parseInt(value)==alternativeFlowModelingIndex)) {
                    MainDialogFX.getMainprogram().getDialog().setAlternativeFlowModeling(true);
            } else {
                    MainDialogFX.getMainprogram().getDialog().setAlternativeFlowModeling(false);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return (!nameLabel.isDisabled() );
    }

    public void setAlternativeFlowModelingIndex(int alternativeFlowModelingSwitch) {
        alternativeFlowModelingIndex=alternativeFlowModelingSwitch;  		
    }

}

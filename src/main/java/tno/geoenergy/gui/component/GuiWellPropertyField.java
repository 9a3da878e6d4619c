/*
 * Shows one property with a value per well: a name label, a units label and one yellow text field
 * per well, created for the well count PropertyFactory reports when initialize runs. Values move
 * between the inherited value array and the text fields by index in both directions. Enabling
 * tints all fields yellow, disabling tints them light gray.
 */
package tno.geoenergy.gui.component;

import java.awt.Frame;
import java.awt.Label;
import java.util.Vector;

import javax.swing.JTextField;

import tno.geoenergy.gui.panelutil.PanelsUtil;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.guicomponents.GuiWellProperty;

/**
 * Class that handles the gui aspects and data connection of field properties, using Labels and JTextFields
 */
public class GuiWellPropertyField extends GuiWellProperty {
   
   public Vector<javax.swing.JTextField> columndata=  new Vector<javax.swing.JTextField>();
   public Label pname =  new Label("");
   public Label punits =  new Label("");
    
    public GuiWellPropertyField(Frame parent){
        initialize();
        pname.setText(name);
        punits.setText(units);
    } 
    
    /**
     * Rebuilds the fields from scratch, discarding the old ones and their text. The count is read
     * at call time, so after a well-count change this must run before values are copied in.
     */
    public void initialize() {
        columndata.clear();
        for (int i=0;i<PropertyFactory.getITYPEVECTOR();i=i+1) {
            JTextField textValue = new JTextField("");
            textValue.setHorizontalAlignment(JTextField.RIGHT);
            textValue.setBackground(java.awt.Color.YELLOW);
            textValue.setPreferredSize(new java.awt.Dimension(PanelsUtil.fieldwidth, PanelsUtil.fieldheight));
            columndata.add(textValue);
        }   
    }

    @Override
    public void updateValuesFromProperty(Property p){
        super.updateValuesFromProperty(p);
        // Loops over value.length, so there must be at least that many text fields, or get throws.
        for (int i=0;i<value.length;i=i+1) {      
            columndata.get(i).setText(value[i]);
        }
        pname.setText(name);
        punits.setText(units);
    }   
     
    @Override
    public void updatePropertyFromGui(){
        for (int i=0;i<value.length;i=i+1) {      
            value[i]=columndata.get(i).getText();
        }
    }
    
    @Override
    public boolean isEnabled(){
        // Judged by the first field alone, which must exist.
        return(columndata.get(0).isEnabled());
    }
    
    @Override
    public void setEnabled(Boolean b){
    for (int i=0;i<columndata.size();i=i+1) {
        columndata.get(i).setEnabled(b);
        if (b) {
                  columndata.get(i).setBackground(java.awt.Color.YELLOW);
        } else {
                  columndata.get(i).setBackground(java.awt.Color.LIGHT_GRAY);
        }
    }
    }
}

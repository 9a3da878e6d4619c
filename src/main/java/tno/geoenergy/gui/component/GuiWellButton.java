/*
 * Adds or removes a well. Either button first copies GUI values into the project, then shifts the
 * shared well count kept in PropertyFactory by one and rebuilds its vectors, and finally asks the
 * main dialog to rebuild its well rows.
 */
package tno.geoenergy.gui.component;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.properties.PropertyFactory;

/**
 * Class that handles the add and subtract well gui button and the connection to the main program
 */
public class GuiWellButton implements ActionListener {
    
    public JButton waddbutton=new JButton("add well");
    public JButton wrembutton=new JButton("remove well");
    Frame parent;

    public GuiWellButton(Frame parent) {
        this.parent=parent;
        waddbutton.addActionListener(this);
        wrembutton.addActionListener(this);
    }

    // event handling
    @Override
    public void actionPerformed(ActionEvent e){
        if (e.getSource() == waddbutton) {
            MainDialog.getMainprogram().updateProjectFromGUI();
            PropertyFactory.setITYPEVECTOR(PropertyFactory.getITYPEVECTOR()+1);
            PropertyFactory.updateVector();
        }
        if (e.getSource() == wrembutton) {
            MainDialog.getMainprogram().updateProjectFromGUI();
            PropertyFactory.setITYPEVECTOR(PropertyFactory.getITYPEVECTOR()-1);
            PropertyFactory.updateVector();
        }
        // Runs after an event from either button, so the rows are rebuilt for the new count.
        MainDialog.getMainprogram().getDialog().refreshWells();
    }
    
}

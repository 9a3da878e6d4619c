/*
 * Wraps a field-table property in two Swing buttons: one picks a table file, the other opens the
 * chosen table in a dialog. The path lives in the inherited fileName, and toNiceName turns it into
 * the pick button's caption, with "choose file" meaning no file is set; that caption also decides
 * whether the view button is enabled. Picking a file test-loads it through the TableFD given at
 * construction. It then pushes GUI values into the project, lets the project update its input and
 * refreshes the GUI, in that order.
 */
package tno.geoenergy.gui.component;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.properties.Property;
import tno.geoenergy.tableutil.TableDlg;
import tno.geoenergy.tableutil.TableFD;

/**
 * Class that handles the gui aspects and data connection of field table properties, using JButtons
 */
public class GuiPropertyTableFD extends GuiPropertyField implements ActionListener {
    
    public JButton show = new JButton("view");
    public JButton tablefd = new JButton();
    /**
     * Table reader used to check a picked file and to load it for viewing; it also supplies the
     * chooser's filter description and extensions.
     */
    private TableFD tableFDclass=null;
    Frame parent;
    
    public GuiPropertyTableFD(Frame parent, TableFD tableFDclass) {
        super(parent);
        this.parent=parent;
        this.tableFDclass=tableFDclass;
        show.addActionListener(this);
        tablefd.addActionListener(this);
        tablefd.setText(toNiceName(fileName));
    }

    /**
     * Builds a short caption for a path. "none" gives "choose file". If the file name holds a "*",
     * only the text after the first "*" is kept, with a leading "*": for "dir/a*b.txt" the name is
     * "a*b.txt", the split gives "b.txt" and the result is "*b.txt". Any other path gives its bare
     * file name.
     */
    private String toNiceName(String name){
        if(name.equals("none")){
            return("choose file");
        }
        if(name.contains("*")) {
            File f = new File(name);
            return("*" + f.getName().split("\\*")[1]);
        } else {
            File f = new File(name);
            return(f.getName());        
        }
    }

    @Override
    public void updateValuesFromProperty(Property p){
        super.updateValuesFromProperty(p);
        tablefd.setText(toNiceName(fileName));
        pname.setText(name);
        punits.setText(units);
        show.setEnabled(!(toNiceName(fileName).equals("choose file")));
    }
    
    @Override
    public void setEnabled(Boolean b){
        tablefd.setEnabled(b);
        // The view button stays disabled whenever no file is set, even while the field as a whole
        // is enabled.
        show.setEnabled(b && !(toNiceName(fileName).equals("choose file")));
    } 
   
    public String getFileName(){
        // Create a file chooser
        JFileChooser fc = new JFileChooser(MainDialog.getlastOutputDir());
        // The format array holds a description followed by one or two extensions; a length of 3
        // means two extensions, otherwise only the first is used.
        String[] sfilter = tableFDclass.getFileformatString();
        FileFilter filetab1 = new FileNameExtensionFilter(sfilter[0], sfilter[1]);
        if (sfilter.length == 3) filetab1 = new FileNameExtensionFilter(sfilter[0], sfilter[1],sfilter[2]);
        fc.addChoosableFileFilter(filetab1);
 
        // Make it the default
        fc.setFileFilter(filetab1);

        // Show it.
        int returnVal = fc.showOpenDialog(parent);

        // Process the results.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            fileName = fc.getSelectedFile().getPath();     
            MainDialog.prefs.put("LAST_OUTPUT_DIR", fc.getSelectedFile().getParent());
            try{
                File file = new File(fileName);
                if (file.exists()) {
                  // Loading the table is the type check: a reader exception lands in the catch and
                  // yields "none", and the loaded table itself is dropped here.
                  tableFDclass.getTableFD(fileName);
                  return(fileName);
                } else {
                  JOptionPane.showMessageDialog(parent, "file does not exist\n" + fileName); 
                  return("none");
                }
            }catch (Exception e){
                JOptionPane.showMessageDialog(parent, "file is not of correct type \n" + tableFDclass.getClass().getName()); 
                e.printStackTrace();
                return("none");
            }
                 
        }
        // Cancelling the chooser returns the current file name, so the selection stays unchanged.
        return(fileName);
    }

    // event handling
    @Override
    public void actionPerformed(ActionEvent e){
        if(e.getSource()==show){
            MainDialog.getMainprogram().updateProjectFromGUI();
            makeTableView(fileName, parent);
        }
        if (e.getSource() == tablefd) {
            fileName = getFileName();
            tablefd.setText(toNiceName(fileName));
            show.setEnabled(!(tablefd.getText().equals("choose file")));
            // GUI values go into the project first so the new file name is included, then the
            // project recomputes its input, then all fields are refreshed from the project.
            MainDialog.getMainprogram().updateProjectFromGUI();
            MainDialog.getMainprogram().getProject().updateInput();
            MainDialog.getMainprogram().updateGUIFromProject();
        }   
    }
    
    private void makeTableView(String filename, Frame f){
       try{
          File file = new File(filename);
          if (file.exists()) {
             MainDialog.getMainprogram().updateProjectFromGUI();
             TableFD fd= tableFDclass.getTableFD(filename);
             TableDlg tabledialog=new TableDlg(f,fd,filename,true);
             tabledialog.connectdata(fd);
             tabledialog.showDialog();
          } else {
             JOptionPane.showMessageDialog(f, "file does not exist\n" +  filename); 
          }
        }catch(Exception e){
           System.out.println(e.toString());
           e.printStackTrace();
        }
    }
    
    @Override
    public void setVisible(Boolean b){
        textValue.setVisible(b);
        pname.setVisible(b);
        punits.setVisible(b);
        show.setVisible(b);
        tablefd.setVisible(b);
    }
    

}

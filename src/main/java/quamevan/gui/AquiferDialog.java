/*
 * Main window of the aquifer tool, with a row of buttons on top and five tabs in the centre:
 * aquifer, advanced and well input, plus well and grid results. Every button click arrives in
 * actionPerformed, which routes it to new, load, save, calculate, grid view or About. The tabs
 * stay hidden and Save and Calculate stay disabled until newFile or loadFile has set a project.
 * The main program reached through MainDialog.getMainprogram() is refreshed from the GUI before
 * saving, calculating or viewing wells, and pushes the project back to the GUI after loading,
 * creating or calculating. This class's own two update methods move data between the input tabs
 * and an AquiferProject.
 */
package quamevan.gui;

import quamevan.AQUIFERMAIN;
import quamevan.AquiferProject;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import logging.Logger;

import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.gui.MainProgram;
import tno.geoenergy.gui.ProgressDialog;
import tno.geoenergy.gui.gridview.DisplayPolygon;
import tno.geoenergy.gui.gridview.RawGridViewControl;
import tno.geoenergy.properties.PropertyFactory;

public class AquiferDialog extends MainDialog implements ActionListener {

    /**
     * These mode values are passed to setupMenuBar; only GUIMODE2D3D adds the New 3D Project
     * button.
     */
    public static int GUIMODE2D = 0;
    public static int GUIMODE2D3D = 1;
    public static final int GUIMODEBATCH = 2;

    /**
     * Stores the given program in the mainprogram field inherited from MainDialog, the same field
     * the constructor sets.
     */
    public void setMainprogram(AQUIFERMAIN mainprogram) {
        this.mainprogram = mainprogram;
    }
    private static Logger logger = Logger.getLogger(AquiferDialog.class.getName());
    JButton new2DProject, new3DProject, loadProject, saveproject, calculate, viewGrid, help;
    JFileChooser fc;
    /**
     * Holds the path last picked in any chooser; load, save and grid view each overwrite it.
     */
    String filename;
    JTabbedPane tabPane;
    JPanel menuBar;
    InputPanelAquifer inputAquiferTab;
    InputPanelAdvanced inputAdvancedTab;
    public InputPanelWells inputWellsTab;
    OutputPanelWells outputWellsTab;
    OutputPanelGrid outputGridTab;

    /**
     * Creates the five tabs in a fixed order at indexes 0 to 4, each given this dialog as its
     * owner. The pane starts hidden and is shown by newFile or loadFile.
     */
    public void setupTabPanels() {
        tabPane = new JTabbedPane();
        inputAquiferTab = new InputPanelAquifer(this);
        tabPane.addTab("Input Aquifer", inputAquiferTab);
        tabPane.setComponentAt(0, inputAquiferTab);
        inputAdvancedTab = new InputPanelAdvanced(this);
        tabPane.addTab("Advanced Settings", inputAdvancedTab);
        tabPane.setComponentAt(1, inputAdvancedTab);
        inputWellsTab = new InputPanelWells(this);
        tabPane.addTab("Input Wells", inputWellsTab);
        tabPane.setComponentAt(2, inputWellsTab);
        outputWellsTab = new OutputPanelWells(this);
        tabPane.addTab("Well Results", outputWellsTab);
        tabPane.setComponentAt(3, outputWellsTab);
        outputGridTab = new OutputPanelGrid(this);
        tabPane.addTab("Grid Results", outputGridTab);
        tabPane.setComponentAt(4, outputGridTab);
        tabPane.setVisible(false);
        getContentPane().add(tabPane, BorderLayout.CENTER);
    }

    public void setupMenuBar(int guiMode) {
        menuBar = new JPanel();
        // GridLayout ignores the column count when the row count is non-zero. The six buttons, or
        // seven with the 3D button, therefore all sit in one row with 20 pixel gaps.
        menuBar.setLayout(new GridLayout(1, 5, 20, 20));
        new2DProject = new JButton("New 2D Project");
        new2DProject.addActionListener(this);
        new3DProject = new JButton("New 3D Project");
        new3DProject.addActionListener(this);
        loadProject = new JButton("Load Project");
        loadProject.addActionListener(this);
        saveproject = new JButton("Save project");
        saveproject.addActionListener(this);
        // Save and Calculate start disabled because they need a project; newFile or loadFile
        // enables them.
        saveproject.setEnabled(false);
        calculate = new JButton("Calculate");
        calculate.addActionListener(this);
        calculate.setEnabled(false);
        viewGrid = new JButton("View Grid");
        viewGrid.addActionListener(this);
        help = new JButton("About");
        help.addActionListener(this);
        menuBar.add(new2DProject);
        if (guiMode == GUIMODE2D3D) {
            menuBar.add(new3DProject);
        }
        menuBar.add(loadProject);
        menuBar.add(saveproject);
        menuBar.add(calculate);
        menuBar.add(viewGrid);
        menuBar.add(help);
        getContentPane().add(menuBar, BorderLayout.NORTH);
    }

    public AquiferDialog(String t, int guiMode, MainProgram mp) {
        super(t);
        mainprogram = mp;
        // Closing this window ends the whole application.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // The icon name is looked up through MainDialog.getMainprogram(), which must return a
        // program at this point.
        URL iconURL = getClass().getResource(MainDialog.getMainprogram().getIconName());
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(iconURL));

        // The menu row goes to the north of the content pane and the tab pane to the centre.
        setupMenuBar(guiMode);
        setupTabPanels();

        // Sets a static EclipseGrid flag, which stays in effect for every grid read in the process
        // after this point.
        EclipseGrid.directLoadGlobalCoords = true;
    }

    public void About() {
        AboutDialog dlg = new AboutDialog();
        dlg.setVisible(true);
    }

    public void loadFile() {
        // The chooser opens in lastOutputDir and shows only *.xml project files by default.
        fc = new JFileChooser(lastOutputDir);
        FileFilter prjf = new FileNameExtensionFilter("projects (*.xml)", "xml");
        fc.addChoosableFileFilter(prjf);
        fc.setFileFilter(prjf);
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            filename = fc.getSelectedFile().getPath();
            // The folder is stored in preferences before the file is read, so it is remembered
            // even when reading fails.
            prefs.put("LAST_OUTPUT_DIR", fc.getSelectedFile().getParent());
            try {
                File file = new File(filename);
                if (file.exists()) {
                    // After reading, the working directory becomes the file's folder, which
                    // calculate later requires to be set.
                    AQUIFERMAIN.read(file, this);
                    AQUIFERMAIN.setCurrentDir(file.getParent());
                    // updates all gui components from the project
                    MainDialog.getMainprogram().getProject().updateInput();
                    MainDialog.getMainprogram().updateGUIFromProject();
                    tabPane.setVisible(true);
                    saveproject.setEnabled(true);
                    calculate.setEnabled(true);
                    // The title shows the geometry type from PropertyFactory; for example, type 2
                    // gives a title ending in ": 2D project | " followed by the path.
                    setTitle(AQUIFERMAIN.getProductName() + " : "
                            + tno.geoenergy.properties.PropertyFactory.getITYPEGEOM() + "D project | "
                            + filename);
                } else {
                    JOptionPane.showMessageDialog(this, "file does not exist\n" + filename, "Read file error",
                            JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                // A read failure is printed and shown in a dialog.
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, e.getMessage() + "\n" + filename, "Read file error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void saveFile() {
        fc = new JFileChooser(lastOutputDir);
        FileFilter prjf = new FileNameExtensionFilter("projects (*.xml)", "xml");
        fc.addChoosableFileFilter(prjf);
        fc.setFileFilter(prjf);
        int returnVal = fc.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            filename = fc.getSelectedFile().getPath();
            // The extension is appended only when missing, so "run1" becomes "run1.xml". The check
            // is case-sensitive, so "RUN.XML" becomes "RUN.XML.xml".
            if (!filename.endsWith(".xml")) {
                filename += ".xml";
            }
            prefs.put("LAST_OUTPUT_DIR", fc.getSelectedFile().getParent());
            try {
                // write project
                MainDialog.getMainprogram().updateProjectFromGUI();
                MainDialog.getMainprogram().getProject().saveProject(filename, this);
                // Saving also makes the chosen folder the working directory that calculate uses.
                AQUIFERMAIN.setCurrentDir(fc.getSelectedFile().getParent());
                setTitle(AQUIFERMAIN.getProductName() + " : "
                        + tno.geoenergy.properties.PropertyFactory.getITYPEGEOM() + "D project | "
                        + filename);
            } catch (Exception e) {
                // Any failure, including one during the GUI refresh, leaves the title unchanged
                // and shows the exception message.
                JOptionPane.showMessageDialog(this, e.getMessage() + "\n" + filename, "Message",
                        JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
     * Runs the simulation through a ProgressDialog. The task refreshes the project from the GUI,
     * calls AQUIFERMAIN.calculate in the current directory, then refreshes the GUI. A null current
     * directory, as happens before any load, save or directory choice, stops the run with a
     * message.
     */
    private void calculate() {
        Object error = null;
        final ProgressDialog progressDialog = new ProgressDialog(this, "Running Simulation");
        String file = AQUIFERMAIN.getCurrentDir();
        if (file == null) {
            JOptionPane.showMessageDialog(this, "SAVE PROJECT BEFORE RUN");
        } else {
            Runnable task = new Runnable() {
                public void run() {
                    // The task casts the main program to AQUIFERMAIN to call calculate, so a
                    // different MainProgram type would throw a ClassCastException inside the task.
                    String curdir = AQUIFERMAIN.getCurrentDir();
                    MainDialog.getMainprogram().updateProjectFromGUI();
                    ((AQUIFERMAIN) MainDialog.getMainprogram()).calculate(curdir, progressDialog);
                    MainDialog.getMainprogram().updateGUIFromProject();
                }
            };
            progressDialog.setTask(task);
            progressDialog.setShowCancelButton(false);
            progressDialog.setVisible(true);
            // The result is read after setVisible returns. A non-null value is treated as the
            // error, logged and shown to the user.
            error = progressDialog.getResult();
            if (null != error) {
                logger.info("Error while running samples: " + error);
                String title = "Error while running simulation!";
                JOptionPane.showMessageDialog(this, error, title, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * igeom is the geometry type, 2 or 3 from the buttons. It is passed to the new AquiferProject
     * and shown in the title.
     */
    private void newFile(int igeom) {
        boolean ok = true;
        // With no working directory yet, the user is first asked to pick one.
        if (AQUIFERMAIN.getCurrentDir() == null) {
            setWorkingDirectory();
        }
        if (MainDialog.getMainprogram().getProject() != null) {
            // When a project already exists, only YES (index 0) keeps the current directory. NO,
            // CANCEL or closing the box (-1) all lead to a new directory choice, and the project
            // is created in every case.
            int i = JOptionPane.showConfirmDialog(this,
                    "Use current working directory and overwrite existing project?");
            // 0 = YES
            // 1 = NO
            // 2 = CANCEL
            
            ok = (i == 0);
        }

        if (!ok) {
            setWorkingDirectory();
            ok = true;
        }
        if (ok) {
            System.out.println("project type " + igeom);
            // The new project replaces any current one, and its values are then pushed into the
            // tabs.
            AQUIFERMAIN.setProject(new AquiferProject(igeom)); // use correct project type here
            MainDialog.getMainprogram().updateGUIFromProject();

            tabPane.setVisible(true);
            saveproject.setEnabled(true);
            calculate.setEnabled(true);
            // Unlike load and save, the title shows the working directory followed by "*", since
            // there is no file name yet.
            setTitle(AQUIFERMAIN.getProductName() + " : "
                    + igeom + "D project | "
                    + AQUIFERMAIN.getCurrentDir() + "*");
        }
    }

    /** Update the project-object from all tabpanels
     * 
     * @param currentProject 
     */
    public void updateProjectFromGUI(AquiferProject currentProject) {
        // Only the three input tabs write into the project; the result tabs are not involved.
        inputAquiferTab.updateProjectFromGUI(currentProject);
        inputAdvancedTab.updateProjectFromGUI(currentProject);
        inputWellsTab.updateProjectFromGUI(currentProject);
    }

    /** Update all tabpanels with the project-object
     * 
     * @param currentProject
     */
    public void updateGUIFromProject(AquiferProject currentProject) {
        inputAquiferTab.updateGUIFromProject(currentProject);
        inputAdvancedTab.updateGUIFromProject(currentProject);
        // The wells tab gets refresh() rather than the project object.
        inputWellsTab.refresh();
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Buttons are told apart by the identity of the event source; a source matching none of
        // them is ignored.
        if (evt.getSource() == new2DProject) {
            newFile(2);
        } else if (evt.getSource() == new3DProject) {
            newFile(3);
        } else if (evt.getSource() == loadProject) {
            loadFile();
        } else if (evt.getSource() == saveproject) {
            saveFile();
        } else if (evt.getSource() == calculate) {
            calculate();
        } else if (evt.getSource() == viewGrid) {
            makeRawGridView();
        } else if (evt.getSource() == help) {
            About();
        }
    }

    public void updateGUIResults(AquiferProject currentProject) {
        outputWellsTab.update();
        // Grid results are refreshed only for geometry type 2. For type 3 or any other value, only
        // the well results tab is updated.
        if (tno.geoenergy.properties.PropertyFactory.getITYPEGEOM() == 2) {
            outputGridTab.update();
        } else if (tno.geoenergy.properties.PropertyFactory.getITYPEGEOM() == 3) {
        }
    }
    /* ====================== RawGrid View ================ */

    public void makeRawGridView() {
        fc = new JFileChooser(lastOutputDir);
        FileFilter file3d = new FileNameExtensionFilter("3D voxets (*.vo)", "vo");
        FileFilter file2d = new FileNameExtensionFilter("2D grids (*.grd, *.asc)", "grd", "asc");
        FileFilter file23d = new FileNameExtensionFilter("2D grids & 3D voxets", "vo", "grd", "asc");
        fc.addChoosableFileFilter(file3d);
        fc.addChoosableFileFilter(file2d);
        fc.addChoosableFileFilter(file23d);
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            filename = fc.getSelectedFile().getPath();
            prefs.put("LAST_OUTPUT_DIR", fc.getSelectedFile().getParent());
            // Delegates to the two-argument overload, with this window as the parent for error
            // dialogs.
            makeRawGridView(filename, this);
        }
    }

    public void setWorkingDirectory() {
        fc = new JFileChooser(lastOutputDir);
        // Only directories can be picked. Cancelling leaves the current directory as it was,
        // possibly still null.
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fc.showDialog(this, "Select working directory");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            AQUIFERMAIN.setCurrentDir(fc.getSelectedFile().getPath());
            prefs.put("LAST_OUTPUT_DIR", fc.getSelectedFile().getPath());
        }
    }

    /**
     * Open a grid file and show the raw grid viewer
     */
    public void makeRawGridView(String filename, Frame f) {
        try {
            File file = new File(filename);
            if (!file.exists() && !filename.contains("*")) { // if no * is given in the filename, then show error
                JOptionPane.showMessageDialog(f, "file does not exist\n" + filename, "Read file error",
                        JOptionPane.ERROR_MESSAGE);
            } else {
                // Without a project, the viewer opens with no wells or polygons. Otherwise the
                // project is refreshed from the GUI and well coordinates and names are read from
                // it.
                if (MainDialog.getMainprogram().getProject() == null) {
                    new RawGridViewControl(filename, null, null, null, true);
                } else {
                    // load wells into project
                    MainDialog.getMainprogram().updateProjectFromGUI();
                    float[] xwells, ywells;
                    String[] wells;
                    xwells = ((AquiferProject) MainDialog.getMainprogram().getProject()).getWellsX();
                    ywells = ((AquiferProject) MainDialog.getMainprogram().getProject()).getWellsY();
                    wells = ((AquiferProject) MainDialog.getMainprogram().getProject()).getWellsStrings();
                    // When getPolyList returns null, the viewer constructor without polygons is
                    // used instead.
                    ArrayList<DisplayPolygon> polygons = ((AquiferProject) MainDialog.getMainprogram().getProject()).getPolyList(true, true);
                    if (polygons != null) {
                        new RawGridViewControl(filename, xwells, ywells, wells, polygons, true);
                    } else {
                        new RawGridViewControl(filename, xwells, ywells, wells, true);
                    }
                }
            }
        } catch (Exception e) {
            // Viewer errors are printed to standard output and shown in a dialog.
            System.out.println(e.toString());
            // Errors are shown through toString, which includes the exception class, whereas
            // loadFile shows only the message.
            JOptionPane.showMessageDialog(f, e.toString() + "\n" + filename, "Read file error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    public void refreshWells() {
        // Lets other code redisplay the wells tab without a full project update.
        inputWellsTab.refresh();
    }
}

/*
 * Runs the steps that build a static model for one project and write it as an EGRID file. It sets
 * the XML separator and console output, then loads the project from its settings file and reads
 * the property values into a deck object. It adjusts the well options on the deck's RosimData and
 * calls that data's steps in order: perforation positions, the grid (only without a custom
 * GRDECL), initial pressures, well calculations and the EGRID output. Any exception is printed and
 * ends the run.
 */
package tno.test;

import java.io.File;
import java.util.Arrays;

import tno.calc.GenStaticModelDeck;
import tno.calc.RosimProject;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.properties.PropertyFactory;

public class TestCreateRosimStaticModel {

    public static void main(String[] args) {


        // The separator is set before the settings file is read.
        PropertyFactory.setXMLSEPARATOR(";");

        RosimData.consoleOutput = true;
        String workingDirPath = "C:\\Users\\sampleuser\\OneDrive - Example\\PROJECTS\\ROSIM\\TestEgrid\\Creator\\";

        String rosimSettingsFilename = "customGrdecl.xml";

        String compdatFilename = "newProjectCompdat.txt";

        String testOutputEgridFilename = "TEST.EGRID";

        File rosimSettingsFile = new File(workingDirPath, rosimSettingsFilename);
        
        File compdatFile = new File(workingDirPath, compdatFilename);
        
        File testOutputFile = new File(workingDirPath, testOutputEgridFilename);

        boolean useLinuxOpmAndWicalc = false;
        boolean useVerticalWellsWicalc = true;

        try {

        	RosimProject rosimProject = new RosimProject(rosimSettingsFile);

        	GenStaticModelDeck genStaticModelDeck = new GenStaticModelDeck();

        	genStaticModelDeck.readPropertyValues();

            RosimData rosimData = genStaticModelDeck.getRosimData();
            
            // in case we want to test with the Linux version of OPM-flow and WICALC.
            rosimData.useLinuxOpmAndWicalc = useLinuxOpmAndWicalc;
            
            rosimData.useWicalcVerticalWells = useVerticalWellsWicalc;
            
            rosimData.calcXYZMdPerfs();
            
            // The grid is built here only when the settings do not supply a custom GRDECL.
            if (rosimData.useCustomGrdecl == false) {
            	
                rosimData.buildEclipseGrid();
            }

            rosimData.calcInitPressures();

            rosimData.wiCalcAllWells();

            Arrays.asList(new String[] {"ICON    ","SCON    "});

            rosimData.writeEgrid(testOutputFile);

        } catch (Exception e) {
            // A failure at any step skips all steps after it, including writing the EGRID file.
            e.printStackTrace();
        }
    }
}

/*
 * Loads a project XML file into the property set shared through ROSIMBatch, and saves it again,
 * extending MainProjectFX. Loading builds or resets the properties, reads the XML values into them
 * and then updates the automatic ones; saving writes all properties or only the input-deck subset,
 * depending on a static flag.
 */
package tno.calc;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import tno.ROSIMBatch;
import tno.geoenergy.gui.MainProjectFX;
import tno.gui.RosimProperties;

/** Saves/reads selected Rosim parameters and associated values to/from an XML-file.
 * 
 * Based on MainProjectFX.
 * 
 */
public class RosimProject extends MainProjectFX {

    /**
     * Static, so it affects every instance; when true, saveProject writes only the input-deck
     * properties.
     */
    public static boolean saveInputDeckParamsOnly = false;

    /**
     * Starts a project with fresh properties and no file.
     */
    public RosimProject() {
        super();
        initiateProperties();
        updateAutoProperties();
    }

    public void initiateProperties() {
        if (ROSIMBatch.getRosimProperties() == null) {
            ROSIMBatch.createRosimProperties();
        }
        ROSIMBatch.getRosimProperties().instantiateProperties();
    }

    public void updateAutoProperties() {
        ROSIMBatch.getRosimProperties().updateAutoProperties();
    }

    /**
     * Any failure while reading is rethrown as an IOException that names the file and carries the
     * original message.
     */
    public RosimProject(File file) throws IOException {
        try {
            readxml(file);
        } catch (Exception e) {
            throw new IOException("Cannot read project file:\n" + file.getAbsolutePath() + "\n\n" + e.getMessage());
        }
    }

    /**
     * Properties are instantiated before values are read into them, and automatic ones are updated
     * afterwards so they reflect the loaded values.
     */
    public void readxml(File xmlFile) throws ParserConfigurationException, SAXException, IOException {
        Element rootElement = this.getRootElement(xmlFile);
        initiateProperties();
        readProperties(rootElement);
        updateAutoProperties();
    }

    @Override
    public void saveProject(String filename) throws IOException
    {
        // only save the input deck parameters
        if( saveInputDeckParamsOnly)
        {
            writeXml(filename, RosimProperties.inputDeckProperties);
        }
        else
        {
            writeXml(filename);
        }

    }

}

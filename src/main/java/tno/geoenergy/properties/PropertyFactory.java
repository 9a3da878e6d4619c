package tno.geoenergy.properties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.SmartVoxet;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetWriter;
import tno.geoenergy.properties.guicomponents.GuiFracProperty;
import tno.geoenergy.properties.guicomponents.GuiProperty;
import tno.geoenergy.properties.guicomponents.GuiSpreadsheetProperty;
import tno.geoenergy.properties.guicomponents.GuiWellProperty;
import tno.geoenergy.properties.guicomponents.GuiWellSpreadsheetProperty;

/**
 * The Class PropertyFactory.
 */
public class PropertyFactory {

  /** The logger. */
  private static Logger logger = Logger.getLogger(PropertyFactory.class
      .getName());

  /** The Constant SURFER. */
  public static final int SURFER = 0;

  /** The Constant ARCINFO. */
  public static final int ARCINFO = 1;

  /** The Constant ZYCOR. */
  public static final int ZYCOR = 2;

  /** The Constant GMT. */
  public static final int GMT = 3;

  /** The Constant CSV. */
  public static final int CSV = 4;
  
  /** The Constant NETCDF. */
  public static final int NETCDF = 5;

  /** The Constant GRIDEXTENSION. */
  public static final String GRIDEXTENSION[] = { ".grd", ".asc", ".dat", ".txt",
      ".csv", ".nc" };

  /** The Constant GRIDDATAFORMAT. */
  public static final String GRIDDATAFORMAT[] = { "SURFER", "ARC", "ZYCOR",
      "GMT", "CSV","NETCDF" };

  /** The Constant TIMESTEPUNIT. */
  public static final String TIMESTEPUNIT[] = { "year", "month", "week", "day",
      "hour" };

  /** The Constant UNKNOWN. */
  public static final double UNKNOWN = -999.25;

  
  /** The Constant ISCALAR. */
  public static final int ISCALAR = 0;
  
  /** The Constant IGRID1D. */
  public static final int IGRID1D = 1;

  /** The Constant IGRID2D. */
  public static final int IGRID2D = 2;

  /** The Constant IGRID3D. */
  public static final int IGRID3D = 3;

  /** The Constant ISTRING. */
  public static final int ISTRING = 4;

  /** The Constant IVECTOR. */
  public static final int IVECTOR = 5;

  /** The Constant IARRAY. */
  public static final int IARRAY = 6;

  /** The Constant IFRAC. */
  public static final int IFRAC = 7;

  /** The Constant IVECSTRING. */
  public static final int IVECSTRING = 8;

  /** The Constant ISPREADSHEET. */
  public static final int ISPREADSHEET = 9;
  
  /** The Constant IWELLSPREADSHEET. */
  public static final int IWELLSPREADSHEET = 10;

  /**
   * Saved as the type_id attribute of the project file and restored by readxml.
   */
  private static int ITYPEGEOM = 2;

  /**
   * Well count. It sizes the well arrays in setGuiProperty and is overwritten whenever a well
   * property is loaded from XML.
   */
  private static int ITYPEVECTOR = 2;

  /**
   * Number of fracture values copied from the GUI in setGuiProperty.
   */
  private static int ITYPEFRAC = 1;

  /**
   * Used both to join values when saving and, as a regular expression, to split them when loading.
   * Changing it between save and load breaks the parsing.
   */
  private static String XMLSEPARATOR = " ";

  /**
   * Sets the XMLSEPARATOR.
   *
   * @param _XMLSEPARATOR the new XMLSEPARATOR
   */
  public static void setXMLSEPARATOR(String _XMLSEPARATOR) {
    XMLSEPARATOR = _XMLSEPARATOR;
  }

  /**
   * Gets the XMLSEPARATOR.
   *
   * @return the XMLSEPARATOR
   */
  public static String getXMLSEPARATOR() {
    return XMLSEPARATOR;
  }

  /**
   * Gets the ITYPEGEOM.
   *
   * @return the ITYPEGEOM
   */
  public static int getITYPEGEOM() {
    return ITYPEGEOM;
  }

  /**
   * Sets the new ITYPEGEOM.
   *
   * @param newITYPEGEOM the new new ITYPEGEOM
   */
  public static void setITYPEGEOM(int newITYPEGEOM) {
    ITYPEGEOM = newITYPEGEOM;
  }

  /**
   * Gets the ITYPEVECTOR.
   *
   * @return the ITYPEVECTOR
   */
  public static int getITYPEVECTOR() {
    return ITYPEVECTOR;
  }

  /**
   * Sets the new ITYPEVECTOR.
   *
   * @param newITYPEVECTOR the new new ITYPEVECTOR
   */
  public static void setITYPEVECTOR(int newITYPEVECTOR) {
    ITYPEVECTOR = newITYPEVECTOR;
  }

  /**
   * Gets the ITYPEFRAC.
   *
   * @return the ITYPEFRAC
   */
  public static int getITYPEFRAC() {
    return ITYPEFRAC;
  }

  /**
   * Sets the new ITYPEFRAC.
   *
   * @param newITYPEFRAC the new new ITYPEFRAC
   */
  public static void setITYPEFRAC(int newITYPEFRAC) {
    ITYPEFRAC = newITYPEFRAC;
  }

  /** all main results properties. */
  private static Vector<Property> ALLPROPERTIES = new Vector<Property>();

  /** run properties. */
  private static Vector<Property> RUNPROPERTIES = new Vector<Property>();


  private static Map<Integer, GuiProperty> linkedGUIProperties = new HashMap<Integer, GuiProperty>();
  
  /**
   * Prints the all properties.
   */
  public static void printAllProperties() {
    Property p = null;
    for (int i = 0; i < ALLPROPERTIES.size(); i++) {
      p = getProperty(i);
      if (p instanceof StringProperty)
        System.out.println(p.getName() + " " + p.getInput());
      else
        System.out.println(p.getName() + " " + p.getDefaultValue());
    }
  }

  /**
   * Adds the property.
   *
   * @param p the property
   * @return index new property added
   */
  public static int addProperty(Property p) {
    // The returned index is the position at the time of adding. It shifts if an earlier entry is
    // removed.
    int i = ALLPROPERTIES.size();
    ALLPROPERTIES.add(p);
    return i;
  }

  public static int addRunProperty(Property p){
    int i = RUNPROPERTIES.size();
    RUNPROPERTIES.add(p);
    return i;
  }

  /**
   * Gets the property.
   *
   * @param i the index
   * @return the property
   */
  public static Property getProperty(int i) {
    // Out-of-range indices are logged with a stack trace and return null. The callers' loops stay
    // within size().
    if (i >= 0 && i < ALLPROPERTIES.size())
      return ALLPROPERTIES.get(i);
    else {
      logger.log(Level.SEVERE, "index out of bound " + i);
      new Exception().printStackTrace();
      return null;
    }
  }
  public static Property getRunProperty(int i) {
    if (i >= 0 && i < RUNPROPERTIES.size())
      return RUNPROPERTIES.get(i);
    else {
      logger.log(Level.SEVERE, "run property index out of bound " + i);
      new Exception().printStackTrace();
      return null;
    }
  }
  
  /**
   * Looks up a variant named base name plus v, for example "porosity" plus "_2" gives
   * "porosity_2". It falls back to the base property when no variant exists.
   */
  public static Property getProperty(int i, String v){
    if (i >= 0 && i < ALLPROPERTIES.size()){
      Property base = ALLPROPERTIES.get(i);
      String name = base.getName()+v;
      Property new_base = findProperty(name);
      if (new_base == null) new_base = base;
      return new_base;
    }
    else {
      logger.log(Level.SEVERE, "index out of bound " + i);
      new Exception().printStackTrace();
      return null;
    }
  
  }
  /**
   * Gets the aLLPROPERTIES.
   *
   * @return the aLLPROPERTIES
   */
  public static Vector<Property> getALLPROPERTIES() {
    // Returns the live list, not a copy.
    return ALLPROPERTIES;
  }

  /**
   * Clears the ALLPROPERTIES.
   */
  public static void clearAllProperties() {
    ALLPROPERTIES.clear();
  }

  /**
   * Gets the rUNPROPERTIES.
   *
   * @return the rUNPROPERTIES
   */
  public static Vector<Property> getRUNPROPERTIES() {
    return RUNPROPERTIES;
  }

  /**
   * @ Clears the runProperties.
   */
  public static void clearRunProperties() {
    RUNPROPERTIES.clear();
  }

  /**
   * Find property.
   *
   * @param name the name
   * @return the property
   */
  public static Property findProperty(String name) {
    // The first property with a matching name wins. null is returned when none matches.
    Property p = null;
    for (int i = 0; i < ALLPROPERTIES.size(); i++) {
      p = getProperty(i);
      if (p.getName().equals(name))
        return p;
    }
    return null;
  }

  public static int removePropertyFromList(String name) {
    Property p = null;
    for (int i = ALLPROPERTIES.size()-1; i >= 0; i--) {
      p = getProperty(i);
      if (p.getName().equals(name)){
    	  ALLPROPERTIES.remove(i);
    	  return i;
      }
    }
    return -1;
  }
  
  /**
   * Find property by tag.
   *
   * @param node the node
   * @return the property
   */
  public static Property findPropertyByTag(String node) {
    // The first property with a matching tag wins. null is returned when none matches.
    Property p = null;
    for (int i = 0; i < ALLPROPERTIES.size(); i++) {
      p = getProperty(i);
      if (p.getTag().equals(node))
        return p;
    }
    return null;
  }

  /**
   * Find properties run by Tag.
   *
   * @param node the node
   * @return the property
   */
  public static Property findRunPropertyByTag(String node) {
    Property p = null;
    for (int i = 0; i < RUNPROPERTIES.size(); i++) {
      p = getRunProperty(i);
      if (p.getTag().equals(node))
        return p;
    }
    return null;
  }

  /**
   * Update geometry.
   *
   * @param g the grid
   */
  public static void updateGeometry(BaseModelGrid g) {
    for (int i = 0; i < ALLPROPERTIES.size(); i++) {
      getProperty(i).updateGeometry(g);
    }
  }

  /**
   * Update vector.
   */
  public static void updateVector() {
    for (int i = 0; i < ALLPROPERTIES.size(); i++) {
      if(i >= 88){
        getProperty(i);
        getProperty(i).updateVector();
        getProperty(i);
      }
      else{
        getProperty(i).updateVector();
      }
    }
  }


  /**
   * Update fracs.
   *
   */
  public static void updateFrac() {
    for (int i = 0; i < ALLPROPERTIES.size(); i++) {
      getProperty(i).updateFrac();
    }
  }

  /**
   * Generate property.
   *
   * @param name the name
   * @param units the units
   * @param geomtype the geometry type
   * @param defaultValue the default value
   * @param save the save
   * @return the iProperty
   */
  public static int generateProperty(String name, String units, int geomtype,
      String defaultValue, boolean save) {
    Property p = null;
    if (geomtype == ISTRING)
      p = new StringProperty(name, units, null, defaultValue, save);
    else if (geomtype == IVECSTRING)
      p = new WellStringProperty(name, units, null, defaultValue, save);
    // geomtype must be ISTRING or IVECSTRING here. Any other value leaves p null.
    return p.getIentry();
  }

  /**
   * Generate property.
   *
   * @param name the name
   * @param units the units
   * @param geomtype the geometry type
   * @param defaultValue the default value
   * @param unknown the unknown
   * @param save the save
   * @return the iProperty
   */
  public static int generateProperty(String name, String units, int geomtype,
      double defaultValue, double unknown, boolean save) {
    return generateProperty(name, units, geomtype, defaultValue, unknown, save,
        false);
  }

  /**
   * Generate property.
   *
   * @param name the name
   * @param units the units
   * @param geomtype the geometry type
   * @param defaultValue the default value
   * @param unknown the unknown
   * @param save the save
   * @param runProp the runProp
   * @return the iProperty
   */
  public static int generateProperty(String name, String units, int geomtype,
      double defaultValue, double unknown, boolean save, boolean runProp) {
    Property p;
    if (geomtype == ISCALAR) {
      if (runProp) {
        // The run-property flag takes effect only for scalar properties.
        p = new Property(name, units, null, defaultValue, save, true);
      } else
        p = new Property(name, units, null, defaultValue, save);
    } else if (geomtype == IGRID1D)
      p = new Grid1DProperty(name, units, null, defaultValue, save);
    else if (geomtype == IGRID2D)
      p = new Grid2DProperty(name, units, null, defaultValue, unknown, save);
    else if (geomtype == IGRID3D)
      p = new Grid3DProperty(name, units, null, defaultValue, save);
    else if (geomtype == IVECTOR)
      p = new WellProperty(name, units, null, defaultValue, save);
    else if (geomtype == IFRAC)
      p = new FracProperty(name, units, null, defaultValue, save);
    else if (geomtype == IARRAY)
      p = new ArrayProperty(name, units, null, defaultValue, save);
    else if (geomtype == ISPREADSHEET)
      p = new SpreadsheetProperty(name, units, null, defaultValue, save);
    else if (geomtype == IWELLSPREADSHEET)
      p = new WellSpreadsheetProperty(name, units, null, defaultValue, save);
    else
      p = new Property(name, units, null, defaultValue, save);
    return p.getIentry();
  }

  /**
   * Gets the double[][] values.
   *
   * @param p the property
   * @return the values[][]
   */
  public static double[][] getValues(Property p) {
    // Only 2D grid properties have a values[][]. Other types log an error and return null.
    if (p instanceof Grid2DProperty)
      return ((Grid2DProperty) p).getValues();
    else {
      logger.log(Level.SEVERE, "can not retrieve values[][] in "
          + "property" + p.getName());
      return null;
    }
  }

  /**
   * Sets the values.
   *
   * @param p the property
   * @param values for grid 2D the value is added to the properties[iProperty]' surface
   */
  public static void setValues(Property p, double[][] values) {
    if (p instanceof Grid2DProperty)
      ((Grid2DProperty) p).setValues(values);
    else {
      logger.log(Level.SEVERE, "can not fill values[][] in "
          + "property" + p.getName());
    }
  }

  /**
   * Sets the values.
   *
   * @param p the property
   * @param values for grid 3D the value is added to the properties[iProperty]' volume
   */
  public static void setValues(Property p, double[][][] values) {
    if (p instanceof Grid3DProperty)
      ((Grid3DProperty) p).setValues(values);
    else
      logger.log(Level.SEVERE, "can not fill values[][][] in "
          + "property" + p.getName());
  }

  /**
   * Sets the gui property.
   *
   * @param p the property
   * @param gp the gui property information
   */
  public static void setGuiProperty(Property p, GuiProperty gp) {
    gp.updatePropertyFromGui();
    if (p instanceof Grid2DProperty) {
      p.setDefaultValue(new Double(gp.value));
      ((Grid2DProperty) p).setUsegrid(gp.useGrid);
      SmartGrid grid = null;
      // "none" marks the absence of a file. A null grid clears the property's input.
      if (!gp.fileName.equals("none"))
        grid = new SmartGrid(gp.fileName, new File(gp.fileName).getName());
      ((Grid2DProperty) p).setInput(grid);
    } else if (p instanceof Grid3DProperty) {
      p.setDefaultValue(new Double(gp.value));
      ((Grid3DProperty) p).setUsegrid(gp.useGrid);
      SmartVoxet vox = null;
      if (!gp.fileName.equals("none")){
        boolean isGeometryonly = gp.isGeometryOnly();
        ((Grid3DProperty) p).setGeometryOnly(isGeometryonly);
        vox = new SmartVoxet(gp.fileName, new File(gp.fileName).getName(), isGeometryonly);
      }
      ((Grid3DProperty) p).setInput(vox);
    } else if (p instanceof StringProperty) {
      ((StringProperty) p).setInput(gp.fileName);
    } else if (p instanceof WellProperty) {
      gp.updatePropertyFromGui();
      // The GUI must hold at least ITYPEVECTOR values, and gp must be a GuiWellProperty in this
      // branch.
      double[] res = new double[ITYPEVECTOR];
      for (int iWell = 0; iWell < ITYPEVECTOR; iWell++)
        res[iWell] = (new Double(((GuiWellProperty) gp).value[iWell]));
      ((WellProperty) p).setValues(res);

    } else if (p instanceof WellStringProperty) {
      gp.updatePropertyFromGui();
      String[] res = new String[ITYPEVECTOR];
      for (int iWell = 0; iWell < ITYPEVECTOR; iWell++)
        res[iWell] = ((GuiWellProperty) gp).value[iWell];
      ((WellStringProperty) p).setValues(res);
    }
    else if (p instanceof SpreadsheetProperty){
      gp.updatePropertyFromGui();
      ((SpreadsheetProperty) p).setValues(((GuiSpreadsheetProperty) gp).getValues());
    }
    else if (p instanceof WellSpreadsheetProperty){
      gp.updatePropertyFromGui();
      ((WellSpreadsheetProperty) p).setValues(((GuiWellSpreadsheetProperty) gp).getValues());
    }
    else
      p.setDefaultValue(new Double(gp.value));
  }

  /**
   * Sets the gui property.
   *
   * @param p the property
   * @param gwp the well gui property information
   */
  public static void setGuiProperty(Property p, GuiWellProperty gwp) {
    if (p instanceof WellProperty) {
      gwp.updatePropertyFromGui();
      // The result length follows the current global well count, not the length of gwp.value.
      double[] res = new double[ITYPEVECTOR];
      for (int i = 0; i < ITYPEVECTOR; i++)
        res[i] = new Double(gwp.value[i]);
      ((WellProperty) p).setValues(res);
    }
    if (p instanceof WellStringProperty) {
      gwp.updatePropertyFromGui();
      String[] res = new String[ITYPEVECTOR];
      for (int i = 0; i < ITYPEVECTOR; i++)
        res[i] = gwp.value[i];
      ((WellStringProperty) p).setValues(res);
    }
  }

  /**
   * Sets the gui property.
   *
   * @param p the property
   * @param fp the frac gui property information
   */
  public static void setGuiProperty(Property p, GuiFracProperty fp) {
    if (p instanceof FracProperty) {
      fp.updatePropertyFromGui();
      // The result length follows ITYPEFRAC, so fp.value needs at least that many entries.
      double[] res = new double[ITYPEFRAC];
      for (int i = 0; i < ITYPEFRAC; i++)
        res[i] = new Double(fp.value[i]);
      ((FracProperty) p).setValues(res);
    }
  }

  /**
   * Gets the gui property from property.
   *
   * @param p the property
   * @return the gui property
   */
  public static GuiProperty getGuiProperty(Property p) {
    String t = new Double(p.getDefaultValue()).toString();
    String f = "none";
    boolean u = false;
    String n = p.getName();
    String unit = p.getUnits();
    // Only 2D grid properties carry a file and usegrid flag into the GUI. All other types get
    // "none" and false.
    if (p instanceof Grid2DProperty) {
      u = ((Grid2DProperty) p).isUsegrid();
      if (((Grid2DProperty) p).getInput() != null)
        f = ((Grid2DProperty) p).getInput().getPath();
    }
    return new GuiProperty(t, f, u, n, unit);
  }

  /**
   * Sets default gui property
   * @param p the property
   * @param value is double
   */
  public static void setGuiProperty(Property p, double value) {
    p.setDefaultValue(value);
  }

  /**
   * Gets the property result tag to construct XML.
   *
   * @param p the property
   * @return the property result tag
   */
  public static String getPropertyResultTag(Property p) {
    // Well and row both default to index 0.
    return getPropertyResultTag(p, 0, 0);
  }

  /**
   * Gets the XML tag of a specific well property, ITYPEVECTOR.
   *
   * @param p the property
   * @param iWell the well
   * @param iRow the spreadsheet row
   * @return the property result tag
   */
  public static String getPropertyResultTag(Property p, int iWell, int iRow) {
    String res = "";
    if (p instanceof SpreadsheetProperty) {
      // Only the row iRow, or the row iRow of well iWell, is written. The one-argument overload
      // passes 0 and 0. savexml writes each row of a spreadsheet as its own element.
      List<String> pres = ((SpreadsheetProperty) p).getValues().get(iRow);
      for (int i = 0; i < pres.size(); i++) {
        res = res + pres.get(i);
        if (i < pres.size() - 1)
          res += XMLSEPARATOR;
      }
    } else if (p instanceof WellSpreadsheetProperty) {
      List<String> pres = ((WellSpreadsheetProperty) p).getValues().get(iWell).get(iRow);
      for (int i = 0; i < pres.size(); i++) {
        res = res + pres.get(i);
        if (i < pres.size() - 1)
          res += XMLSEPARATOR;
      }
    }
    else if (p instanceof WellStringProperty) {
      String[] pres = ((WellStringProperty) p).getValues();
      for (int i = 0; i < pres.length; i++) {
        res = res + pres[i];
        if (i < pres.length - 1)
          res += XMLSEPARATOR;
      }
    } 
    else if (p instanceof WellProperty) {
      double[] pres = ((WellProperty) p).getValues();
      for (int i = 0; i < pres.length; i++) {
        res = res + pres[i];
        if (i < pres.length - 1)
          res += XMLSEPARATOR;
      }
    } else if (p instanceof ArrayProperty) {
      double[] pres = ((ArrayProperty) p).getValues();
      for (int i = 0; i < pres.length; i++) {
        res = res + pres[i];
        if (i < pres.length - 1)
          res += XMLSEPARATOR;
      }
    } else if (p instanceof StringProperty) {

      res = "" + ((StringProperty) p).getInput();

    } else {
      // Scalars and any type not matched above are written as their default value alone.
      res = "" + p.getDefaultValue();
      if (p instanceof Grid2DProperty) {
        int k = 0;
        if (((Grid2DProperty) p).isUsegrid())
          k = 1;
        String name = "none";
        if (!(((Grid2DProperty) p).getInput() == null)) {
          name = ((Grid2DProperty) p).getInput().getPath();
          // A path containing a space is quoted so that the reader's three-way split keeps it
          // whole. The reader strips the quotes again.
          if (name.contains(" "))
            name = '"' + name + '"';
        }
        // The written form is default, usegrid flag (0 or 1) and path, joined by XMLSEPARATOR, for
        // example "20.0 1 none". setPropertyResultTag parses this same layout back.
        res = p.getDefaultValue() + XMLSEPARATOR + k + XMLSEPARATOR + name;
      } else if (p instanceof Grid3DProperty) {
        int k = 0;
        if (((Grid3DProperty) p).isUsegrid())
          k = 1;
        String name = "none";
        if (!(((Grid3DProperty) p).getInput() == null)) {
          name = ((Grid3DProperty) p).getInput().getPath();
          if (name.contains(" "))
            name = '"' + name + '"';
        }
        res = p.getDefaultValue() + XMLSEPARATOR + k + XMLSEPARATOR + name;
      }
    }
    return res;
  }

  /**
   * Sets the property result tag.
   *
   * @param tag the XML tag
   * @param input the input
   * @throws IOException 
   */
  public static void setPropertyResultTag(String tag, String input)
      throws IOException {
    setPropertyResultTag(tag, input, false, 0);
  }

  /**
   * Sets the property result tag for a specific well
   *
   * @param tag the XML tag
   * @param input the input
   * @param runProp the run property bool
   * @param iWell the well index
   * @throws IOException Signals that an I/O exception may have occurred.
   */
  public static void setPropertyResultTag(String tag, String input,
      boolean runProp, int iWell) throws IOException {
    Property prop;
    if (runProp)
      prop = findRunPropertyByTag(tag);
    else
      prop = findPropertyByTag(tag);
    // Trimming first drops surrounding whitespace, such as indentation from the saved XML, which
    // would otherwise produce empty leading or trailing fields.
    input = input.trim();
	if (null!=prop){
	  if (prop instanceof SpreadsheetProperty) {
	    // XMLSEPARATOR is used here as a regular expression. Two consecutive separators therefore
	    // yield an empty field.
	    String[] splitinput = input.split(XMLSEPARATOR);
	    List<String> res = new ArrayList<>();
	    // Splitting an empty string still yields one empty field. This check keeps such input from
	    // adding a row with a single blank cell.
	    if(!input.isEmpty()){
          for (int i = 0; i < splitinput.length; i++) {
            res.add(splitinput[i]);
          }
          ((SpreadsheetProperty) prop).addRowValues(res);
	    }
	  }
	  else if (prop instanceof WellSpreadsheetProperty) {
	    String[] splitinput = input.split(XMLSEPARATOR);
	    List<String> res = new ArrayList<>();
	    if(!input.isEmpty()){
	      for (int i = 0; i < splitinput.length; i++) {
		    res.add(splitinput[i]);
		  }
		  ((WellSpreadsheetProperty) prop).addRowValues(iWell, res);
	    }
	  }
	  else if (prop instanceof WellStringProperty) {
		String[] splitinput = input.split(XMLSEPARATOR);
		// Loading a well property resets the global well count to the number of fields read. For
		// example, "1.5 2.0 3.0" sets ITYPEVECTOR to 3 for every well property and for later
		// setGuiProperty calls.
		setITYPEVECTOR(splitinput.length);
		String[] res = new String[ITYPEVECTOR];
		for (int i = 0; i < ITYPEVECTOR; i++) {
		  res[i] = splitinput[i];
		}
		((WellStringProperty) prop).setValues(res);
	  }
	  else if (prop instanceof WellProperty) {
		String[] splitinput = input.split(XMLSEPARATOR);
		setITYPEVECTOR(splitinput.length);
		double[] res = new double[ITYPEVECTOR];
		for (int i = 0; i < ITYPEVECTOR; i++) {
		  res[i] = Double.parseDouble(splitinput[i]);
		}
		((WellProperty) prop).setValues(res);
	  }
	  else if (prop instanceof ArrayProperty) {
		String[] splitinput = input.split(XMLSEPARATOR);
		double[] res = new double[splitinput.length];
		for (int i = 0; i < splitinput.length; i++) {
		  res[i] = Double.parseDouble(splitinput[i]);
		}
		((ArrayProperty) prop).setValues(res);
	  }
	  else if (prop instanceof StringProperty) {
		((StringProperty) prop).setInput(input);
	  }
	  else {
		// The limit of 3 keeps a grid path that contains separators in one piece. For example,
		// "25.0 1 \"C:/my data/top.grd\"" splits into "25.0", "1" and the quoted path. Grid2D
		// entries are expected to carry all three fields, in the form getPropertyResultTag writes.
		String[] splitinput = input.split(XMLSEPARATOR, 3);
		prop.setDefaultValue(Double.parseDouble(splitinput[0]));
		if (prop instanceof Grid2DProperty) {
		  ((Grid2DProperty) prop).setUsegrid(Double
				  .parseDouble(splitinput[1]) >= 1.0);
		  String gridname = splitinput[2];
		  SmartGrid grid = null;
		  gridname = gridname.replace("\"", "");
		  // A grid is attached only when the named file exists. A missing file leaves the property
		  // without input rather than failing the load.
		  if (!gridname.equals("none") && new File(gridname).exists()) {
			grid = new SmartGrid(gridname, new File(gridname).getName());
		  }
		  ((Grid2DProperty) prop).setInput(grid);
      } else if (prop instanceof Grid3DProperty) {
    	  // An entry holding only a default value leaves the usegrid flag and input of the 3D
    	  // property unchanged.
    	  if(splitinput.length>1) {
			((Grid3DProperty) prop).setUsegrid(Double
					.parseDouble(splitinput[1]) >= 1.0);
			// The geometry-only flag comes from the property itself, not from the file, so it must
			// already be set before the voxet is built.
			boolean isGeometryOnly = ((Grid3DProperty) prop).isGeometryOnly();
			String gridname = splitinput[2];
			SmartVoxet vox = null;
			if (!gridname.equals("none") ){
				gridname = gridname.replace("\"", "");
				vox = new SmartVoxet(gridname, new File(gridname).getName(), isGeometryOnly);
			}
			((Grid3DProperty) prop).setInput(vox);
    	  
          }
		}
	  }
	}
  }

  /**
   * Output property values to grid.
   *
   * @param p the property
   * @param dir the directory
   * @param name the property name
   * @param format the grid format
   */
  public static void outputGrid(Property p, String dir, String name, int format) {
    SmartGrid grid = null;
    // This overload joins dir and name with the separator. The other output methods concatenate them
    // directly, so their dir needs its own trailing separator.
    String fname = dir + File.separator + name;
    if (p instanceof Grid2DProperty) {
      grid = ((Grid2DProperty) p).getGridValues();
      // format indexes both tables, which line up with SURFER..NETCDF. For example, CSV=4 gives
      // ".csv" and "CSV". Valid values are 0 to 5.
      grid.m_Grid.setFileName(fname + GRIDEXTENSION[format]);
      grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
      try {
        grid.m_Grid.write();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Output property values to grid.
   *
   * @param p the property
   * @param dir the directory
   * @param name the property name
   * @param format the grid format
   * @param k the slice
   */
  public static void outputGrid(Property p, String dir, String name,
      int format, int k) {
    SmartGrid grid = null;
    String fname = dir + name;
    if (p instanceof Grid3DProperty) {
      grid = ((Grid3DProperty) p).getGridValues(k);
      grid.m_Grid.setFileName(fname + GRIDEXTENSION[format]);
      grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
      try {
        grid.m_Grid.write();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Output grid axi.
   *
   * @param p the property
   * @param dir the directory
   * @param name the property name
   * @param format the grid format
   * @param j the slice
   * @param axisumdx the axixymdx
   * @param aquiferstopcell the stopcell
   */
  public static void outputGridAxi(Property p, String dir, String name,
      int format, int j, double[] axisumdx, int aquiferstopcell) {
    SmartGrid grid = null;
    String fname = dir + name;
    if (p instanceof Grid3DProperty) {
      grid = ((Grid3DProperty) p).getGridValuesAxi(j, axisumdx, aquiferstopcell);
      grid.m_Grid.setFileName(fname + GRIDEXTENSION[format]);
      grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
      try {
        System.out.println(" writing gridfile " + fname + ".grd");
        grid.m_Grid.write();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Gets the all property size.
   *
   * @return the all property size
   */
  public static int getAllPropertySize() {
    return ALLPROPERTIES.size();
  }

  /**
   * Gets the run property size.
   *
   * @return the run property size
   */
  public static int getRunPropertySize() {
    return RUNPROPERTIES.size();
  }

  /**
   * Set default grid value.
   *
   * @param p the property
   * @param grid the grid
   */
  public static void setDefaultGridValues(Property p, SmartGrid grid) {
    if (p instanceof Grid2DProperty) {
      Grid2DProperty prop = (Grid2DProperty) p;
      prop.setInput(grid);
      prop.setUsegrid(true);
    }
  }

  /**
   * Set default grid value.
   *
   * @param p the property
   * @param vox the voxet
   */
  public static void setDefaultGridValues(Property p, SmartVoxet vox) {
    if (p instanceof Grid3DProperty) {
      Grid3DProperty prop = (Grid3DProperty) p;
      prop.setInput(vox);
      prop.setUsegrid(true);
    }
  }

  /**
   * Gets the double[][] values.
   *
   * @param p the property
   * @param v the v
   * @return the values[][]
   */
  public static double[][] getValues(Property p, double[][] v) {
    if (p instanceof Grid2DProperty)
      return ((Grid2DProperty) p).getValues();
    logger.log(Level.SEVERE, "can not retrieve values[][] in "
        + "property " + p.getName());
    return null;
  }

  /**
   * Gets the double[][][] values.
   *
   * @param p the property
   * @param v the v
   * @return the values[][][]
   */
  public static double[][][] getValues(Property p, double[][][] v) {
    if (p instanceof Grid3DProperty) {
      Grid3DProperty pg = (Grid3DProperty) p;
      int nx = pg.getGeom().getNx();
      int ny = pg.getGeom().getNy();
      int nz = pg.getGeom().getNz();
      return pg.getValues();
    }
    logger.log(Level.SEVERE, "can not retrieve values[][][] in "
        + "property " + p.getName());
    return null;
  }

  /**
   * Gets the voxet.
   *
   * @param dir the directory
   * @param voxetname the voxet props name
   * @param g the grid
   * @param values the values[][][]
   * @return the voxet
   */
  public static Voxet getVoxet(String dir, String voxetname, BaseModelGrid g,
      double[][][] values) {
    Voxet voxet = new Voxet();
    voxet.setFileName(dir + "/" + voxetname);
    voxet.setOriginx((float) g.getOrx());
    voxet.setOriginy((float) g.getOry());
    voxet.setOriginz((float) g.getOrz());
    voxet.setDx((float) g.getDx());
    voxet.setDy((float) g.getDy());
    voxet.setDz((float) g.getDz());
    voxet.setNx(g.getNx());
    voxet.setNy(g.getNy());
    voxet.setNz(g.getNz());
    // This voxet's unknown marker is -999999.25, not the class constant UNKNOWN.
    voxet.setUnknown(-999999.25f);
    voxet.setPropName(voxetname);

    // The voxet stores values as [z][y][x], while the source array is [x][y][z]. With nx=2, ny=3,
    // nz=4 this is float[4][3][2], and values[1][2][3] lands in voval[3][2][1]. Values are
    // narrowed from double to float.
    float[][][] voval = new float[voxet.getNz()][voxet.getNy()][voxet.getNx()];
    voxet.setValues(voval);

    for (int i = 0; i < voxet.getNx(); i++)
      for (int j = 0; j < voxet.getNy(); j++)
        for (int k = 0; k < voxet.getNz(); k++)
          voxet.getValues()[k][j][i] = (float) values[i][j][k];

    return voxet;
  }

  /**
   * Write voxet.
   *
   * @param iprop the iProperty
   * @param dir the directory to write voxix
   * @param voxetname the voxet props name
   * @param g the grid geometry
   * @param val the values[][][]
   * @return the values
   */
  public static double[][][] writeVoxet(int iprop, String dir,
      String voxetname, BaseModelGrid g, double[][][] val) {
    val = getValues(getProperty(iprop), val);
    Voxet v = getVoxet(dir, voxetname, g, val);
    VoxetWriter.write(v);
    return val;
  }

  /**
   * Gets the grid.
   *
   * @param gridname the grid name
   * @param orx the orx
   * @param ory the ory
   * @param dx the dx
   * @param dy the dy
   * @param unknown the unknown
   * @param values the values[][]
   * @return the grid
   */
  public static Grid getGrid(String gridname, double orx, double ory,
      double dx, double dy, double unknown, float[][] values) {
    Grid grid = new Grid();
    int nx = values.length;
    // The grid is taken as rectangular, with nx from the first dimension and ny from the second.
    // An empty array fails here.
    int ny = values[0].length;
    // The caller's array is stored directly, so later changes to it show up in the grid.
    grid.values = values;
    grid.originx = (float) orx;
    grid.originy = (float) ory;
    grid.dx = (float) dx;
    grid.dy = (float) dy;
    grid.nx = nx;
    grid.ny = ny;
    // Grids built here are always in SURFER format.
    grid.setDataFormat("SURFER");
    grid.setFileName(gridname);
    grid.unknown = (float) unknown;
    return grid;
  }

  /**
   * Write values.
   *
   * @param iprop the iProperty
   * @param dir the directory
   * @param name the name
   * @param g the grid
   * @param iformat the grid format
   */
  public static void write(int iprop, String dir, String name,
      BaseModelGrid g, int iformat) {
    Property p = getProperty(iprop);
    if (p instanceof Grid2DProperty) {
      outputGrid(p, dir, name, iformat);
    } else if (p instanceof Grid3DProperty) {
      double[][][] val = null;
      val = getValues(p, val);
      writeVoxet(iprop, dir, name, g, val);
    }
  }

  /**
   * Write axi.
   *
   * @param iprop the iProperty
   * @param dir the directory
   * @param name the name
   * @param g the grid
   * @param iformat the grid format
   * @param axisumdx the axixymdx
   * @param aquiferstopcell the stop cell
   */
  public static void writeAxi(int iprop, String dir, String name,
      BaseModelGrid g, int iformat, double[] axisumdx, int aquiferstopcell) {
    Property p = getProperty(iprop);
    if (p instanceof Grid3DProperty) {
      // Only slice 0 is written.
      outputGridAxi(p, dir, name, iformat, 0, axisumdx, aquiferstopcell);
    }
  }

  /**
   * Read XML file (saved project).
   *
   * @param xmlFile the xml XML file
   * @throws ParserConfigurationException the parser configuration exception
   * @throws SAXException the SAX exception
   * @throws IOException Signals that an I/O exception may have occurred.
   */
  public static void readxml(File xmlFile) throws ParserConfigurationException,
      SAXException, IOException {

    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    // project files carry no DTD; refuse doctypes so external entities are never resolved
    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    dbFactory.setExpandEntityReferences(false);
    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    Document doc = dBuilder.parse(xmlFile);

    Element root = doc.getDocumentElement();
    // The geometry type is read before any property. A missing type_id attribute gives an empty
    // string, and parseInt then throws NumberFormatException.
    int igeom = Integer.parseInt(root.getAttribute("type_id"));
    setITYPEGEOM(igeom);

    NodeList nList = root.getChildNodes();

    for (int i = 0; i < nList.getLength(); i++) {

      Node nNode = nList.item(i);
      // Only element children are applied. Whitespace text between elements is skipped.
      if (nNode.getNodeType() == Node.ELEMENT_NODE) {
        // Every element is looked up among ALLPROPERTIES, with well 0. Tags that match no property
        // are ignored without a message.
        setPropertyResultTag(nNode.getNodeName(), nNode.getTextContent());
        System.out.println(nNode.getNodeName() + "," + nNode.getTextContent());
      }
    }

  }

  /**
   * Save XML file (saved project).
   *
   * @param filename the file name
   */
  public static void savexml(String filename) {
    try {
      DocumentBuilderFactory docFactory = DocumentBuilderFactory
          .newInstance();
      DocumentBuilder docBuilder;

      docBuilder = docFactory.newDocumentBuilder();
      // root elements
      Document doc = docBuilder.newDocument();
      // The root name and its type_id attribute are the same ones readxml reads back.
      Element rootElement = doc.createElement("project");
      doc.appendChild(rootElement);

      Attr attr = doc.createAttribute("type_id");
      attr.setValue(Integer.toString(getITYPEGEOM()));
      rootElement.setAttributeNode(attr);

      // all properties from base model
      Element node1;
      Property p = null;
      for (int i = 0; i < getALLPROPERTIES().size(); i++) {
        p = getProperty(i);
        // Only properties with a save tag are written. The tag becomes the element name, so it
        // must be a valid XML name.
        if (p.hasSaveTag()) {
          if (p instanceof SpreadsheetProperty || p instanceof WellSpreadsheetProperty) {
            int nRows = p instanceof SpreadsheetProperty
                ? ((SpreadsheetProperty) p).getValues().size()
                : (((WellSpreadsheetProperty) p).getValues().isEmpty() ? 0
                    : ((WellSpreadsheetProperty) p).getValues().get(0).size());
            for (int r = 0; r < nRows; r++) {
              node1 = doc.createElement(p.getTag());
              node1.appendChild(doc.createTextNode(getPropertyResultTag(p, 0, r)));
              rootElement.appendChild(node1);
            }
          } else {
            node1 = doc.createElement(p.getTag());
            node1.appendChild(doc.createTextNode(getPropertyResultTag(p)));
            rootElement.appendChild(node1);
          }
        }
      }

      // write the content into XML file
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer;

      transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      DOMSource source = new DOMSource(doc);

      StreamResult result = new StreamResult(new File(filename));

      transformer.transform(source, result);
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure while building or writing the file ends here. Nothing is rethrown to the
      // caller.
      JOptionPane.showMessageDialog(null, "file cannot be written\n"+filename);
    }

  }

  /**
   * From IProperties[] get the Properties.
   *
   * @param iprops the iprops
   * @return the properties
   */
  public static ArrayList<Property> getProperties(String[] iprops) {
    ArrayList<Property> props = new ArrayList<Property>();
    for (int i = 0; i < iprops.length; i++) {
      // A name with no match adds null to the result, so the result always has iprops.length
      // entries.
      props.add(findProperty(iprops[i]));
    }
    return props;
  }

  /**
   * Adds the properties back to properties.
   *
   * @param propstokeep the propertiesto keep
   */
  public static void addProps(ArrayList<Property> propstokeep) {
    for (Property p : propstokeep) {
      // Kept properties are appended at the end, so their positions may differ from before.
      addProperty(p);
    }
  }

  /**
   * Get the all properties.
   *
   * @return the Properties
   */
  public static Vector<Property> getcopyProperties() {
    // Only the list is copied. The Property objects are shared with ALLPROPERTIES.
    Vector<Property> props = new Vector<Property>();
    for (int i = 0; i < ALLPROPERTIES.size(); i++) {
      props.add(ALLPROPERTIES.get(i));
    }
    return props;
  }

  /**
   * Sets the new ALLPROPERTIES.
   *
   * @param copyprop the vector< property>
   */
  public static void setALLPROPERTIES(Vector<Property> copyprop) {
    // Replaces the list itself. Lists obtained earlier from getALLPROPERTIES no longer reflect the
    // factory.
    ALLPROPERTIES = copyprop;
  }

  public static void linkGuiProperty(Property property, GuiProperty guiProp) {
    // Links are keyed by entry number and read back through getProperty(entry), so the entry
    // number must equal the property's position in ALLPROPERTIES. Linking a property again
    // replaces its earlier GUI link.
    linkedGUIProperties.put(property.getIentry(), guiProp);
  }

  public static void updateProjectFromGUI() {
    // HashMap order is undefined, so properties are updated in no particular order.
    for (int iProperty : linkedGUIProperties.keySet()) {
      setGuiProperty(getProperty(iProperty), linkedGUIProperties.get(iProperty));
    }
  }

  public static void updateGUIFromProject() {
    for (int iProperty : linkedGUIProperties.keySet()) {
      linkedGUIProperties.get(iProperty).updateValuesFromProperty(getProperty(iProperty));
    }    
  }
}

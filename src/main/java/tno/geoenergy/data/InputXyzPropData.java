package tno.geoenergy.data;

import java.util.Vector;

import tno.geoenergy.tableutil.TableFD;

/**
 * Table Format Object describing x, y, z, property input data
 */
public class InputXyzPropData extends tno.geoenergy.tableutil.TableFD
{
  /** column lables */
  public static String[] colNames = {
    "X(m)", "Y(m)", "Z(m)", "property"};
  /** types are all doubles */
  public static int[] colTypes = {
    TableFD.DOUBLE, TableFD.DOUBLE, TableFD.DOUBLE, TableFD.DOUBLE};
  /** editability of columns */
  public static boolean[] editable = {
    true, true, true, true};

  /**
   * The column arrays are public static and shared by every instance, so changing them changes all
   * tables of this type.
   */
  @Override
  public int[] getColTypes ()
  {
    return colTypes;
  }

  @Override
  public String[] getColNames ()
  {
    return colNames;
  }

  @Override
  public boolean[] getEditable ()
  {
    return editable;
  }

  @Override
  public Vector[] getCategories ()
  {
    // Null means none of the columns has categories.
    return null;
  }

  /**
   * Constructor with the name of the file whose contents are to analyzed
   *
   * @param fileName file to read an analyze
   */
  public InputXyzPropData (String fileName)
  {
    // The file is read in ASCII mode.
    super (fileName, TableFD.ASCII);

  }

  @Override
  public TableFD getTableFD (String filename)
  {
    // Factory that lets TableFD create a new table of this same type for another file.
    return new InputXyzPropData (filename);
  }

  public InputXyzPropData ()
  {
    setReadwritemode (TableFD.ASCII);

  }

  public static void main (String[] args)
  {

  }

}

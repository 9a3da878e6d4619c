package tno.geoenergy.data;

import java.util.Vector;

import tno.geoenergy.tableutil.TableFD;

/**
 * Table Format Object describing x, y, z, property, error and name input data
 */
public class InputXyzPropErrorData extends tno.geoenergy.tableutil.TableFD
{
  /** column lables */
  public static String[] colNames = {
    "X(m)", "Y(m)", "Z(m)", "property", "error", "name"};
  /** types are doubles, except the name column */
  public static int[] colTypes = {
    TableFD.DOUBLE, TableFD.DOUBLE, TableFD.DOUBLE, TableFD.DOUBLE, TableFD.DOUBLE, TableFD.STRING};
  /** editability of columns */
  public static boolean[] editable = {
    true, true, true, true, true, true};

  /**
   * The column arrays are public static and shared by every instance. The name column is the only
   * one of STRING type.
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
    return null;
  }

  /**
   * Constructor with the name of the file whose contents are to analyzed
   *
   * @param fileName file to read an analyze
   */
  public InputXyzPropErrorData (String fileName)
  {
    // No read mode is passed here. Only the no-argument constructor sets ASCII mode.
    super (fileName);

  }

  @Override
  public TableFD getTableFD (String filename)
  {
    // Factory that lets TableFD create a new table of this same type for another file.
    return new InputXyzPropErrorData (filename);
  }

  public InputXyzPropErrorData ()
  {
    setReadwritemode (TableFD.ASCII);
  }

  public static void main (String[] args)
  {

  }

}

package tno.geoenergy.properties;

/**
 * Static entry points that pass every call to PropertyFactory. Each generate method returns the
 * registry index of the new property.
 */
public class Properties
{
	/**
	 * This marker is -999999.25, while Property.DEFAULTUNKNOWN is -999.25. Overloads that take no
	 * unknown argument pass this one to the factory.
	 */
	public static final double DEFAULTUNKNOWN = -999999.25;

	/***************************************
	 * generate a new property and return its index
	 * 
	 * @param name
	 * @param units
	 * @param geomtype
	 * @param defaultvalue
	 * @return
	 ***************************************/
	public static int generateProperty(String name, String units, int geomtype, String defaultvalue, boolean save)
	{
		// The string-valued variant passes no unknown marker.
		return PropertyFactory.generateProperty(name, units, geomtype, defaultvalue, save);
	}

	/***************************************
	 * generate a new numeric property and return its index
	 * 
	 * @param name
	 * @param units
	 * @param geomtype
	 * @param defaultvalue
	 * @return
	 ***************************************/
	public static int generateProperty(String name, String units, int geomtype, double defaultvalue)
	{
		return PropertyFactory.generateProperty(name, units, geomtype, defaultvalue, DEFAULTUNKNOWN, false);
	}

	/***************************************
	 * generate a new numeric property and return its index
	 * 
	 * @param name
	 * @param units
	 * @param geomtype
	 * @param defaultvalue
	 * @return
	 ***************************************/
	public static int generateProperty(String name, String units, int geomtype, double defaultvalue, boolean save)
	{
		return PropertyFactory.generateProperty(name, units, geomtype, defaultvalue, DEFAULTUNKNOWN, save);
	}

	/***************************************
	 * generate a new numeric run property and return its index
	 * 
	 * @param name
	 * @param units
	 * @param geomtype
	 * @param defaultvalue
	 * @return
	 ***************************************/
	public static int generateRunProperty(String name, String units, int geomtype, double defaultvalue, boolean save)
	{
		// Same as generateProperty except for the trailing true flag.
		return PropertyFactory.generateProperty(name, units, geomtype, defaultvalue, DEFAULTUNKNOWN, save, true);
	}

	/***************************************
	 * generate a new numeric property and return its index
	 * 
	 * @param name
	 * @param units
	 * @param geomtype
	 * @param defaultvalue
	 * @return
	 ***************************************/
	public static int generateProperty(String name, String units, int geomtype, double defaultvalue, double unknown, boolean save)
	{
		return PropertyFactory.generateProperty(name, units, geomtype, defaultvalue, unknown, save);
	}

	/***************************************
	 * remove a property, the removed property index should never be used again
	 * 
	 * @param pname name of the property
	 ***************************************/
	public static void removePropertyFromList(String pname)
	{
		PropertyFactory.removePropertyFromList(pname);
	}
}

package tno.geoenergy.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a spreadsheet property.
 */
public class SpreadsheetProperty extends Property
{
	
	/**
	 * List with a list with values of each row.
	 */
	protected List<List<String>> values = new ArrayList<List<String>>();
	
	/**
	 * Constructs a new property.
	 * @param name Name of the property.
	 * @param units Units of the property.
	 * @param g Geometry of the property.
	 * @param defaultValue Default value.
	 * @param save True if the property is saved.
	 */
	public SpreadsheetProperty(String name, String units, BaseModelGrid g, double defaultValue, boolean save)
	{
		super(name, units, g, defaultValue, save);
	}
	
	/**
	 * Sets values of each row.
	 * @param values List with a list with values of each row.
	 */
	public void setValues(List<List<String>> values)
	{
		// Keeps the caller's list, so later clear and add calls change that same list.
		this.values = values;
	}
	
	/**
	 * Adds values to one row.
	 * @param values Values to add.
	 */
	public void addRowValues(List<String> values)
	{
		// The row list is stored as given, not copied.
		this.values.add(values);
	}
	
	/**
	 * Clears values of all rows.
	 */
	public void clearValues()
	{
		this.values.clear();
	}
	
	/**
	 * Set default values for one row and clears other possible values.
	 * @param defaultValues List with values of one row.
	 */
	public void setDefaultValues(List<String> defaultValues)
	{
		this.values.clear();
		// Afterwards exactly one row remains.
		this.values.add(defaultValues);
	}
	
	/**
	 * Gets values of each row.
	 * @return List with a list with values of each row.
	 */
	public List<List<String>> getValues()
	{
		return this.values;
	}
}

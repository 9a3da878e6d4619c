package tno.geoenergy.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Represents a well spreadsheet property.
 */
public class WellSpreadsheetProperty extends Property
{
	
	/**
	 * Values of the property. This vector maps to the vector of wells.
	 * Each entry represents a spreadsheet with a list of rows. Each row represents a list of values.
	 */
	protected Vector<List<List<String>>> values = new Vector<List<List<String>>>();
	
	/**
	 * Constructs a new well property.
	 * @param name Name of the property.
	 * @param units Units of the property.
	 * @param g Geometry of the property.
	 * @param defaultValue Default value.
	 * @param save True if the property is saved.
	 */
	public WellSpreadsheetProperty(String name, String units, BaseModelGrid g, double defaultValue, boolean save)
	{
		super(name, units, g, defaultValue, save);
	}
	
	/**
	 * Sets properties of each well.
	 * @param values Values of the property. This vector maps to the vector of wells.
	 * Each entry represents a spreadsheet with a list of rows. Each row represents a list of values.
	 */
	public void setValues(Vector<List<List<String>>> values)
	{
		this.values = values;
	}
	
	/**
	 * Adds values to one row for all wells.
	 * @param values Values to add.
	 */
	public void addRowValues(List<String> values)
	{
		// The same row list object goes to every well, so a later change to it shows in all wells.
		for (int iWell = 0; iWell < PropertyFactory.getITYPEVECTOR(); iWell++)
			addRowValues(iWell, values);
	}
	
	/**
	 * Adds values to one row for a specific well.
	 * @param iWell Index of the well to add the values to.
	 * @param values Values to add.
	 */
	public void addRowValues(int iWell, List<String> values)
	{
		// Add the well if it's not yet in the list of properties.
		if (iWell >= this.values.size())
		{
			// Vector.add(index, …) needs iWell to equal the current size. A larger index throws
			// ArrayIndexOutOfBoundsException.
			this.values.add(iWell, new ArrayList<List<String>>());
		}
		
		// Add values.
		this.values.get(iWell).add(values);
	}
	
	/**
	 * Clears all values.
	 */
	public void clearValues()
	{
		// Empties each well's rows but keeps the number of wells. Wells that share one list are
		// cleared together.
		for (List<List<String>> values : this.values)
			values.clear();
	}
	
	/**
	 * Update the amount of wells when it changed.
	 */
	@Override
	public void updatewp()
	{
		// Get the values of the first well so new values can be taken from them.
		List<List<String>> firstWellValues = this.values.isEmpty() ? new ArrayList<List<String>>() : this.values.get(0);

		// Store a copy of the current values because the values vector will be modified.
		Vector<List<List<String>>> oldValues = new Vector<List<List<String>>>(this.values);

		// Make a new vector of values because the amount of wells might have changed.
		this.values = new Vector<List<List<String>>>();
		// With no wells yet, added wells start empty. Added wells get their own copy of the first
		// well's row list. Shrinking
		// drops wells beyond the new count.
		for (int iWell = 0; iWell < PropertyFactory.getITYPEVECTOR(); iWell++)
		{
			if (iWell < oldValues.size())
			{
				// There are already values for this well. Copy them.
				this.values.add(oldValues.get(iWell));
			}
			else
			{
				// There were no values for this well. Use the values of the first well.
				this.values.add(new ArrayList<List<String>>(firstWellValues));
			}			
		}
	}
	
	/**
	 * Returns properties so they can be displayed in the user interface.
	 * @return
	 * Values of the property. This vector maps to the vector of wells.
	 * Each entry represents a spreadsheet with a list of rows. Each row represents a list of values.
	 */
	public Vector<List<List<String>>> getValues()
	{
		return values;
	}
}

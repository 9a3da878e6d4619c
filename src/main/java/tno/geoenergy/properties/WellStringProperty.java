package tno.geoenergy.properties;

/**
 * Represents a property for each well. The property is a string.
 */
public class WellStringProperty extends Property
{

	/**
	 * One string per well. The length follows PropertyFactory.getITYPEVECTOR().
	 */
	String values[];
	String defaultvalues[];
	String defaultString;

	// Indicates whether the same value (defaultString) should be used for all wells (true).
	// Or whether a unique value should be used for each well (false).
	boolean initConst = false;

	@Override
	public int getGeomType()
	{
		return PropertyFactory.IVECTOR;
	}

	@Override
	/*************************************************************
	 * to make copies of the property values
	 *************************************************************/
	public void copyValuesFrom(Property property)
	{
		this.defaultvalue= property.defaultvalue;
		this.values=((WellStringProperty) property).values.clone();
		// The cast fails unless the source is a WellStringProperty. A null defaultvalues
		// is copied as null.
		String[] srcDefaults=((WellStringProperty) property).defaultvalues;
		this.defaultvalues= srcDefaults==null ? null : srcDefaults.clone();
	}

	public String[] getValues()
	{
		return values;
	}

	public void setValues(String[] values)
	{
		this.values = values;
	}

	public void setDefaultValues(String[] values)
	{
		defaultvalues=values;
	}
	public WellStringProperty()
	{

	}
	public void initializewp()
	{
		values=new String [PropertyFactory.getITYPEVECTOR()];
		// Per-well defaults win. Otherwise, with initConst false, names are numbered from 1: "W"
		// gives "W_1", "W_2".
		for (int i=0;i<values.length;i++)
		{
			if (defaultvalues!=null)
			{
				if (i<defaultvalues.length) values[i]=defaultvalues[i];
				else values[i]= initConst ? defaultString : defaultString + "_" + (i+1);
			}
			else values[i]= initConst ? defaultString : defaultString + "_" + (i+1);
		}
	}
	@Override
	public void updatewp()
	{
		// Existing names are kept. Added wells are named from their position, so the third well
		// gets "_3".
		String oldvalues[]=values.clone();
		values=new String [PropertyFactory.getITYPEVECTOR()];
		for (int i=0;i<values.length;i++)
		{
			// apply the old values when existing
			if (i<oldvalues.length) values[i]=oldvalues[i];
			// fill up with the default values when nonexisting
			else values[i]= initConst ? defaultString : defaultString + "_" + (i+1);    			
		}

	}
	public WellStringProperty(String name, String units, BaseModelGrid g, String defaultValue, boolean save)
	{
		super(name,units,g,0.0f,save);
		// Must be set before initializewp, which builds every name from it.
		defaultString=defaultValue;
		initializewp();
	}

	/**
	 * Sets whether the same value (defaultString) should be used for all wells (true).
	 * Or whether a unique value should be used for each well (false).
	 */
	public void setInitConstAndReinitialize(boolean initConst)
	{
		this.initConst = initConst;
		// Rebuilds all values, replacing any edits made since with defaults.
		initializewp();
	}
}

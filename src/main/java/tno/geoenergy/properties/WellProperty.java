/*
 * Holds one double per well, sized by PropertyFactory.getITYPEVECTOR(). The constructor fills the
 * array through initializewp; updatewp resizes it while keeping existing entries, and
 * copyValuesFrom clones the arrays so a copy shares no storage.
 */
package tno.geoenergy.properties;

public class WellProperty extends Property
{
	double values[];
	double defaultvalues[];

	@Override
	public int getGeomType()
	{
		return PropertyFactory.IVECTOR;
	}

	@Override
	/*************************************************************
	 * to make copies of numerical property (to be generalized)
	 *************************************************************/
	public void copyValuesFrom(Property property)
	{
		this.defaultvalue= property.defaultvalue;
		// The cast fails unless the source is a WellProperty. Unset per-well
		// defaults are copied as null.
		this.values=((WellProperty) property).values.clone();
		this.defaultvalues=((WellProperty) property).defaultvalues==null ? null : ((WellProperty) property).defaultvalues.clone();
	}

	public double[] getValues()
	{
		return values;
	}

	public void setValues(double[] values)
	{
		this.values = values;
	}

	public void setDefaultValues(double[] values)
	{
		defaultvalues=values;
	}
	public WellProperty()
	{

	}
	public void initializewp()
	{
		values=new double [PropertyFactory.getITYPEVECTOR()];
		// Per-well defaults fill the leading wells and the scalar default fills the rest, e.g. 4
		// wells, defaultvalues {1,2}, default 0 gives {1,2,0,0}.
		for (int i=0;i<values.length;i++)
		{
			if (defaultvalues!=null)
			{
				if (i<defaultvalues.length) values[i]=defaultvalues[i];
				else values[i]=defaultvalue;
			}
			else values[i]=defaultvalue;
		}
	}
	@Override
	public void updatewp()
	{
		// The old array is kept so that when the count shrinks, trailing wells are dropped, and
		// when it grows, new wells get the scalar default rather than the per-well defaults.
		double oldvalues[]=values.clone();
		values=new double [PropertyFactory.getITYPEVECTOR()];
		for (int i=0;i<values.length;i++)
		{
			if (i<oldvalues.length) values[i]=oldvalues[i];
			else values[i]=defaultvalue;			
		}

	}
	public WellProperty(String name, String units, BaseModelGrid g, double defaultValue, boolean save)
	{
		super(name,units,g,defaultValue,save);
		initializewp();
	}

	public double getSumValue()
	{
		double sum=0.0;
		// Sums over all wells; returns 0 when there are no wells.
		for (int i=0;i<values.length;i++)
		{
			sum+=values[i];
		}
		return sum;
	}
}

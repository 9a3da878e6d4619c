/*
 * Holds a property as a flat array of doubles, with optional per-entry defaults. The constructor
 * starts it as a one-entry array holding the default value, and getSumValue adds every entry.
 */
package tno.geoenergy.properties;

public class ArrayProperty extends Property{

	double values[];
	double defaultvalues[];
	
	@Override
	public int getGeomType() {	
		return PropertyFactory.IARRAY;
	}
	
	public void copyValuesFrom(Property p){
		defaultvalue=p.defaultvalue;
		// Both casts require p to be an ArrayProperty. The arrays are cloned so that the two
		// properties do not share storage.
		values=((ArrayProperty)p).values.clone();
		double[] src=((ArrayProperty)p).defaultvalues;
		defaultvalues=(src==null)?null:src.clone();
	}

	public double[] getValues() {
		return values;
	}

	public void setValues(double[] values) {
		this.values = values;
	}

	public void setDefaultValues(double values[]){
		defaultvalues=values;
	}
	
	public ArrayProperty(){

	}
	
	public ArrayProperty(String name,
			String units,
			BaseModelGrid g,
			double defaultValue,
			boolean save) {
		super(name,units,g,defaultValue,save);
		values=new double[1];
		values[0]=defaultValue;
		
	}
	
	public double getSumValue() {
		double sum=0;
		for (int i=0;i<values.length;i++) sum+=values[i];
		return sum;
	}

}

/*
 * Holds one double per frac type, sized by PropertyFactory.getITYPEFRAC(). The constructor fills
 * the array from the per-entry defaults or the single default. Calling updatefp after that count
 * changes resizes the array and keeps the existing entries.
 */
package tno.geoenergy.properties;

public class FracProperty extends Property{

	double values[];
	double defaultvalues[];
	
	@Override
	public int getGeomType() {	
		return PropertyFactory.IFRAC;
	}
	
	public void copyValuesFrom(Property p){
		defaultvalue=p.defaultvalue;
		values=((FracProperty)p).values.clone();
		defaultvalues=((FracProperty)p).defaultvalues!=null ? ((FracProperty)p).defaultvalues.clone() : null;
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
	public FracProperty(){

	}
	
	public void initializefp() {
		
		// Entries past the end of defaultvalues, or every entry when defaultvalues is null, get
		// defaultvalue. For example, 3 types with defaultvalues {1,2} give {1,2,defaultvalue}.
		values=new double[PropertyFactory.getITYPEFRAC()];
		for (int i=0;i<values.length;i++) {
			if (defaultvalues!=null) {
				if (i<defaultvalues.length) {
					values[i]=defaultvalues[i];
				}else{
					values[i]=defaultvalue;
				}
			}else{
				values[i]=defaultvalue;
			}
		}
	
	}
	
	public void updatefp() {
		// The old array is cloned first because values is replaced next. Shrinking drops trailing
		// entries, and growing pads them with defaultvalue.
		double oldvalues[]=values.clone();
		
		values=new double[PropertyFactory.getITYPEFRAC()];
		for (int i=0;i<values.length;i++) {
			if (i<oldvalues.length) {
				values[i]=oldvalues[i];
			}else{
				values[i]=defaultvalue;
			}
		}
	
	}
	public FracProperty(String name,
			String units,
			BaseModelGrid g,
			double defaultValue,
			boolean save
			) {
		super(name,units,g,defaultValue,save);
		initializefp();
	}
	
	public double getSumValue() {
		double sum=0;
		for (int i=0;i<values.length;i++) sum+=values[i];
		return sum;
	}
	


}

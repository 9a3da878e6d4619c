/*
 * Stores a property as one value per cell along x, taking the cell count, origin and spacing from
 * the geometry. initialize must run before any value method, because it allocates the array. The j
 * and k indices are ignored.
 */
package tno.geoenergy.properties;

import tno.geoenergy.data.SmartGrid;

public class Grid1DProperty extends Property {

	SmartGrid input=null;

	double values[];
	int nx;
	double orx;
	double dx;

	BaseModelGrid geometry=null;

	public Grid1DProperty(String name,
			String units,
			BaseModelGrid g,
			double defaultValue,
			boolean save) {
		super(name,units,g,defaultValue,save);
	}

	public void initialize() {
		geometry=geom;
		if (geometry!=null) {
			nx=geometry.getNx();
			orx=geometry.getOrx();
			dx=geometry.getDx();
			
			this.values=new double[nx];			
			setValue(defaultvalue);
		}
	}

	public double[] getValues() {
		return values;
	}

	public void setValues(double[] values) {
		this.values = values;
	}
	public void setValue(double value) {
		for (int i=0;i<nx;i++) {
			values[i]=value;
		}
	}
	public void setValue(int ii,int jj,int kk,double value) {
		values[ii]= value;
	}

	@Override
	public double getValue(int i,int j,int k) {				
		return values[i];
	}

	@Override
	public double getValue(double x,double y,double z) {				
		// Truncates (x-orx)/dx to a cell index and clamps it to 0..nx-1. For example, orx=0 and
		// dx=10 give cell 2 for x=25, and cell nx-1 for any x past the end.
		int i=(int) ((x-orx)/dx);
		i=Math.max(0, Math.min(i,nx-1));		
		return values[i];
	}

	@Override
	public int getGeomType() {	
		return PropertyFactory.IGRID1D;
	}
	public void copyValuesFrom(Property p){
		defaultvalue=p.defaultvalue;
		for (int i=0;i<nx;i++){
			this.getValues()[i]=p.getValue(i,0,0);
		}
	}


}

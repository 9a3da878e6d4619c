package tno.geoenergy.properties;

/*****************************************************
 * base class for all properties in the simulator properties can be grid or list properties depending on relation between properties and geometry
 ******************************************************/
public class Property
{
	// contains the default values, values of this property can be added depending on the availability
	public static double DEFAULTUNKNOWN=-999.25;
	/**
	 * Marker for undefined values, used by defined(). Grid3DProperty replaces it with its input
	 * voxet's marker.
	 */
	double unknown=DEFAULTUNKNOWN;

	public boolean defined(double value)
	{
		// Markers below 10 in magnitude use an absolute tolerance of 1e-5. Larger markers use a
		// relative one, so the tolerance scales with the marker. With -999.25, the value -999.2
		// gives 5.0e-5 and counts as defined.
		if (Math.abs(unknown)<10) return (Math.abs(value-unknown)>1.e-5);
		double test=Math.abs(value/unknown-1);
		return test>1.e-5;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getUnits()
	{
		return units;
	}
	public void setUnits(String units)
	{
		this.units = units;
	}
	public double getDefaultValue()
	{
		return defaultvalue;
	}
	public int getIentry()
	{
		return ientry;
	}
	public void setIentry(int ientry)
	{
		this.ientry = ientry;
	}
	public BaseModelGrid getGeom()
	{
		return geom;
	}
	public void setGeom(BaseModelGrid geom)
	{
		this.geom = geom;
	}
	public String getTag()
	{
		return tag;
	}

	private String name="";
	private String units="-";
	protected double defaultvalue =0.0f;
	private boolean savetag=false;
	private String tag="";
	int ientry=0;
	BaseModelGrid geom=null;

	public Property()
	{
	}
	public Property (String name,double value)
	{
		this.name=name;
		defaultvalue=value;
	}
	public Property (String name,String units,BaseModelGrid g,double defaultValue,boolean makeSavable)
	{
		this(name, units, g, defaultValue, makeSavable, false);
	}
	public Property (String name,String units,BaseModelGrid g,double defaultValue,boolean makeSavable,boolean runProp)
	{
		this.name=name;
		this.units=units;
		geom=g;
		defaultvalue=defaultValue;
		savetag=makeSavable;
		// Every non-alphanumeric character becomes an underscore: "Well Rate (m3/h)" gives
		// "well_rate__m3_h_". name must not be null.
		tag=name.replaceAll("[^a-zA-Z0-9]","_").toLowerCase();
		// Every property built through this constructor registers itself, and ientry is its
		// registry index. The no-argument and (name, value) constructors do not register.
		if (runProp)  ientry=PropertyFactory.addRunProperty(this);
		else ientry=PropertyFactory.addProperty(this);
	}

	public boolean hasSaveTag()
	{
		return savetag;
	}
	public void initialize()
	{

	}
	public void updatewp()
	{

	}
	public void setDefaultValue(double value)
	{
		defaultvalue=value;
	}

	// set the geometry of this property
	public void updateGeometry(BaseModelGrid g)
	{
		// geom must be set before initialize, because subclasses read it there.
		geom=g;
		this.initialize();

	}
	// set the number of wells for this property
	public void updateVector()
	{
		this.updatewp();
	}
	public void updateFrac()
	{
		this.updatefp();
	}

	public void updatefp()
	{

	}
	public double getValue(int i,int j,int k)
	{
		return defaultvalue;
	}
	public double getValue(double x,double y, double z)
	{
		return defaultvalue;
	}
	public void setValue(int ii,int jj, int kk,double d)
	{
		// A scalar property ignores the indices, so any write replaces defaultvalue.
		defaultvalue=d;
	}
	public void setValue(int ii,int jj, int kk,int i)
	{
		defaultvalue=i; 
	}
	/*************************************************************
	 * return the input used for the grid
	 * @return
	 *************************************************************/
	public Object getInput()
	{
		return null;
	}
	/*************************************************************
	 * create a new property and return the new property with a given name
	 * @return
	 *************************************************************/
	public Property copy(String namecopy)
	{
		Property p=null;

		// An existing property with this name is reused and overwritten, whatever its geometry
		// type.
		p=PropertyFactory.findProperty(namecopy);
		if (p==null)
		{
			// The source's marker is passed in the unknown position.
			int index=PropertyFactory.generateProperty(namecopy, this.getUnits(), this.getGeomType(), this.getDefaultValue(), this.getUnknown(), this.hasSaveTag());
			p=PropertyFactory.getProperty(index);
			p.setGeom(geom);
			// initialize must run after setGeom so that grid arrays exist before copyValuesFrom
			// writes into them.
			p.initialize();
		}

		p.copyValuesFrom(this);
		return p;
	}

	/*************************************************************
	 * to make copies of numerical property (to be generalized)
	 *************************************************************/
	public void copyValuesFrom(Property property)
	{
		this.defaultvalue= property.defaultvalue;
	}

	public int getGeomType()
	{
		return PropertyFactory.ISCALAR;
	}
	/*********************************
	 * get the unknown parameter
	 * @return
	 *********************************/
	public double getUnknown()
	{
		return unknown;
	}	
}

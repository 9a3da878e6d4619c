package galmedex.model;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.properties.Property;

//this class contains the Geothermal aquifer special properties
public class GAPropertiesPres extends ModelComponent {

	/**
	 * One bar is 1E5 pascal, so a pressure in Pa divided by this gives bar.
	 */
	public static final double PA2BAR = 1E5;
	public static final double GRAVITY = 9.8;
	double permeability; //homogeneous permeability
	public double viscosityinjection;
	double tempinjection;
	public double viscosityproduction;
	double tempproduction;
	//viscosity behaviour due to temperature?
	double viscoalfa;
	// k coefficient for adding molecular diffusion coefficient
	double k;
	// c coefficient for adding molecular diffusion coefficient
	double c;
	public double getK() {
		return k;
	}

	public void setK(double k) {
		this.k = k;
	}

	public double getC() {
		return c;
	}

	public void setC(double c) {
		this.c = c;
	}


	//rosim viscosity properties
	double salinity = 0;
	double aquiferdepth = 0;
	double aquiferpressure = 0;


	public GAPropertiesPres(Property pmodel, Property pinitial) {
		super(pmodel, pinitial);
		
		
	}
	
	/**
	 * Plain ratio of permeability to viscosity, with no density or gravity term.
	 */
	public double getHydraulicConductivity(double permeability, double viscosity)
	{
		
		double result = permeability / viscosity;
		return result;
	}

	public double getViscosityRatioOld(double temperature)
	{
		return (1+viscoalfa*(temperature-tempinjection));
	}
	
	// with a known aquifer pressure the viscosity comes from the water properties,
	// otherwise a linear temperature dependence is used
	public double getViscosityRatio(double temperature)
	{
		double v = 0;
		// A pressure of zero or below selects the linear form, e.g. viscoalfa -0.02 at 20 degrees
		// above tempinjection gives 0.6.
		if (aquiferpressure > 0)
		{
			v = TnoWaterProperties.Viscosity(aquiferpressure, temperature, salinity);
			return v/viscosityinjection;
		}
		else
		return (1+viscoalfa*(temperature-tempinjection));

	}

	public static void main(String args[]) {

	}
}

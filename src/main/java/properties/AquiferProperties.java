package properties;

import tno.geoenergy.properties.Properties;
import tno.geoenergy.properties.PropertyFactory;

/**
 * Registers the aquifer model's properties with PropertyFactory. Each static int holds the index
 * returned by generateProperty and stays -1 until instantiateProperties has run. Grid properties
 * are 2D or 3D grids after the geometry type igeom.
 */
public class AquiferProperties extends Properties {

	public static int IAQUIFERDEPTH=-1, ITHICKNESS=-1, IPOROSITY=-1, ING=-1;
	public static int IPERMEABILITYI=-1, IPERMEABILITYK=-1, IACTNUM=-1, IACTNUMFLOW=-1;
	public static int IINITIALTEMPERATURE=-1, IMODELTEMPERATURE=-1, IMODELPRESSURE=-1, ISUBSIDENCE=-1;
	public static int IROCKDENSITY=-1, IROCKHEATCAPACITY=-1, IROCKCONDUCTIVITY=-1;
	public static int IWATERCONDUCTIVITY=-1, IWATERSALINITY=-1;
	public static int IROCKYOUNGSMODULUS=-1, IROCKPOISSONSRATIO=-1, IROCKCOMPACTION=-1, IROCKTHERMALCOMPACTION=-1;
	public static int ITIMESTEPUNIT=-1;
	public static int ICALC_RANFACTORS=-1;
	public static int ICALC_T_C=-1, ICALC_T_OVERC=-1, ICALC_T_RATIORHOCP=-1, ICALC_T_CONDUC=-1;
	public static int ICALC_T_CONDUCTANCEI=-1, ICALC_T_CONDUCTANCEJ=-1;

	/**
	 * Clears every registered property, sets the geometry type (2 or 3) and registers the
	 * aquifer properties anew.
	 */
	public static void instantiateProperties(int igeom) {
		PropertyFactory.clearAllProperties();
		PropertyFactory.setITYPEGEOM(igeom);
		int iscalar=PropertyFactory.ISCALAR;
		int igrid=igeom==3 ? PropertyFactory.IGRID3D : PropertyFactory.IGRID2D;

		IAQUIFERDEPTH=generateProperty("aquifer top depth","m",igrid,2000.0,true);
		ITHICKNESS=generateProperty("aquifer thickness","m",igrid,100.0,true);
		IPOROSITY=generateProperty("porosity","-",igrid,0.2,true);
		ING=generateProperty("net to gross","-",igrid,1.0,true);
		IPERMEABILITYI=generateProperty("horizontal permeability","mD",igrid,500.0,true);
		IPERMEABILITYK=generateProperty("vertical permeability","mD",igrid,50.0,true);
		IACTNUM=generateProperty("active cells","-",igrid,1.0,true);
		IACTNUMFLOW=generateProperty("active flow cells","-",igrid,1.0,false);
		IINITIALTEMPERATURE=generateProperty("initial aquifer temperature","C",igrid,75.0,true);

		IROCKDENSITY=generateProperty("rock density","kg/m3",iscalar,2650.0,true);
		IROCKHEATCAPACITY=generateProperty("rock heat capacity","J/kg/K",iscalar,880.0,true);
		IROCKCONDUCTIVITY=generateProperty("rock conductivity","W/m/K",iscalar,3.0,true);
		IWATERCONDUCTIVITY=generateProperty("water conductivity","W/m/K",iscalar,0.65,true);
		IWATERSALINITY=generateProperty("water salinity","ppm",iscalar,100000.0,true);
		IROCKYOUNGSMODULUS=generateProperty("rock Young's modulus","Pa",iscalar,1.e10,true);
		IROCKPOISSONSRATIO=generateProperty("rock Poisson's ratio","-",iscalar,0.25,true);
		IROCKCOMPACTION=generateProperty("rock compaction coefficient","1/bar",iscalar,1.e-5,true);
		IROCKTHERMALCOMPACTION=generateProperty("rock thermal compaction coefficient","1/C",iscalar,1.e-5,true);
		// index into PropertyFactory.TIMESTEPUNIT (year, month, week, day, hour)
		ITIMESTEPUNIT=generateProperty("time step unit","-",iscalar,0.0,true);

		// results and work grids of the calculation
		IMODELTEMPERATURE=generateProperty("model temperature","C",igrid,75.0,false);
		IMODELPRESSURE=generateProperty("model pressure","bar",igrid,0.0,false);
		ISUBSIDENCE=generateProperty("subsidence","mm",igrid,0.0,false);
		ICALC_RANFACTORS=generateProperty("permeability multipliers","-",igrid,1.0,false);
		ICALC_T_C=generateProperty("heat capacity","J/m3/K",igrid,0.0,false);
		ICALC_T_OVERC=generateProperty("inverse cell heat capacity","K/J",igrid,0.0,false);
		ICALC_T_RATIORHOCP=generateProperty("water to bulk heat capacity","-",igrid,0.0,false);
		ICALC_T_CONDUC=generateProperty("thermal conductivity","W/m/K",igrid,0.0,false);
		ICALC_T_CONDUCTANCEI=generateProperty("thermal conductance i","W/K",igrid,0.0,false);
		ICALC_T_CONDUCTANCEJ=generateProperty("thermal conductance j","W/K",igrid,0.0,false);
	}
}

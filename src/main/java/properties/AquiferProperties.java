/*
 * Every model setting, input map, well column and result grid is registered with PropertyFactory
 * in one fixed sequence. For each entry the sequence gives a name, a unit, a kind (scalar, 2D or
 * 3D grid, well vector, well strings), a default and a flag. The flag is false only for the active
 * flow cells and for the result and work grids. AquiferProject reads values and writes results
 * through the static indices. After any call to instantiateProperties, those indices must be read
 * again from the fields, because the call rebuilds the registry from empty.
 */
package properties;

import tno.geoenergy.properties.Properties;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.WellProperty;
import tno.geoenergy.properties.WellStringProperty;

/**
 * Registers the aquifer model's properties with PropertyFactory. Each static int holds the index
 * returned by generateProperty and stays -1 until instantiateProperties has run. Grid properties
 * are 2D or 3D grids after the geometry type igeom.
 */
public class AquiferProperties extends Properties {

	/**
	 * Each call assigns every one of these fields. They are static, so every project sees the
	 * indices of the last registration.
	 */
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
	public static int IORIGINX=-1, IORIGINY=-1, INX=-1, INY=-1, INZ=-1, IDX=-1, IDY=-1;
	public static int INUMBEROFTIMESTEPS=-1, IOUTPUTINTERVAL=-1, IGRIDFORMAT=-1;
	public static int INOFLOWBOUNDARY=-1, IBOUNDARYLMULT=-1, IINTEGRATIONTOLERANCE=-1;
	public static int ICALCSUBSIDENCE=-1, ISUBSIDENCELOD=-1;
	public static int IWELLNAME=-1, IWELLX=-1, IWELLY=-1, IWELLRATE=-1, IWELLTINJ=-1, IWELLRADIUS=-1, IWELLSKIN=-1;

	/**
	 * Clears every registered property, sets the geometry type (2 or 3) and registers the
	 * aquifer properties anew.
	 */
	public static void instantiateProperties(int igeom) {
		// This wipes whatever an earlier call or a host program had registered.
		PropertyFactory.clearAllProperties();
		// The geometry type is set before any property is generated.
		PropertyFactory.setITYPEGEOM(igeom);
		int iscalar=PropertyFactory.ISCALAR;
		// igeom 3 selects 3D grids. Any other value, such as 2, gives 2D grids.
		int igrid=igeom==3 ? PropertyFactory.IGRID3D : PropertyFactory.IGRID2D;

		// AquiferProject also uses these defaults for undefined cells, so a hole in the top-depth
		// map becomes 2000 m. With the default 5 layers of 20 m, the 3D aquifer is 100 m thick,
		// the same as the 2D default.
		IAQUIFERDEPTH=generateProperty("aquifer top depth","m",igrid,2000.0,true);
		// in 3D the thickness of each layer of cells
		ITHICKNESS=generateProperty("aquifer thickness","m",igrid,igeom==3 ? 20.0 : 100.0,true);
		IPOROSITY=generateProperty("porosity","-",igrid,0.2,true);
		ING=generateProperty("net to gross","-",igrid,1.0,true);
		IPERMEABILITYI=generateProperty("horizontal permeability","mD",igrid,500.0,true);
		// In 2D, AquiferProject uses the horizontal permeability for the vertical one, so this
		// value only matters in 3D.
		IPERMEABILITYK=generateProperty("vertical permeability","mD",igrid,50.0,true);
		IACTNUM=generateProperty("active cells","-",igrid,1.0,true);
		IACTNUMFLOW=generateProperty("active flow cells","-",igrid,1.0,false);
		IINITIALTEMPERATURE=generateProperty("initial aquifer temperature","C",igrid,75.0,true);

		// AquiferProject multiplies the rock density by the rock heat capacity: 2650 × 880 =
		// 2.332e6 J/m3/K.
		IROCKDENSITY=generateProperty("rock density","kg/m3",iscalar,2650.0,true);
		IROCKHEATCAPACITY=generateProperty("rock heat capacity","J/kg/K",iscalar,880.0,true);
		IROCKCONDUCTIVITY=generateProperty("rock conductivity","W/m/K",iscalar,3.0,true);
		IWATERCONDUCTIVITY=generateProperty("water conductivity","W/m/K",iscalar,0.65,true);
		IWATERSALINITY=generateProperty("water salinity","ppm",iscalar,100000.0,true);
		IROCKYOUNGSMODULUS=generateProperty("rock Young's modulus","Pa",iscalar,1.e10,true);
		IROCKPOISSONSRATIO=generateProperty("rock Poisson's ratio","-",iscalar,0.25,true);
		// The water compressibility of 4.5e-5 is added to this, which gives a default storage
		// coefficient of 5.5e-5 1/bar.
		IROCKCOMPACTION=generateProperty("rock compaction coefficient","1/bar",iscalar,1.e-5,true);
		IROCKTHERMALCOMPACTION=generateProperty("rock thermal compaction coefficient","1/C",iscalar,1.e-5,true);
		// index into PropertyFactory.TIMESTEPUNIT (year, month, week, day, hour)
		ITIMESTEPUNIT=generateProperty("time step unit","-",iscalar,0.0,true);

		// model grid (cell centres at origin + i*dx), time steps and output
		IORIGINX=generateProperty("grid origin x","m",iscalar,0.0,true);
		IORIGINY=generateProperty("grid origin y","m",iscalar,0.0,true);
		// By default the cell centres span 40 × 100 = 4000 m in x and 30 × 100 = 3000 m in y.
		INX=generateProperty("number of cells x","-",iscalar,41.0,true);
		INY=generateProperty("number of cells y","-",iscalar,31.0,true);
		INZ=generateProperty("number of layers","-",iscalar,igeom==3 ? 5.0 : 1.0,true);
		IDX=generateProperty("cell size x","m",iscalar,100.0,true);
		IDY=generateProperty("cell size y","m",iscalar,100.0,true);
		// With an output interval of 5, result maps are written at steps 0, 5, 10 and so on up to
		// 30. The last step is always written.
		INUMBEROFTIMESTEPS=generateProperty("number of time steps","-",iscalar,30.0,true);
		IOUTPUTINTERVAL=generateProperty("grid output interval","time steps",iscalar,5.0,true);
		// index into PropertyFactory.GRIDDATAFORMAT
		IGRIDFORMAT=generateProperty("grid output format","-",iscalar,0.0,true);
		// Only the value 1.0 closes the boundary. The default of 0 fixes the pressure of the
		// boundary flow cells.
		INOFLOWBOUNDARY=generateProperty("no flow boundary","-",iscalar,0.0,true);
		IBOUNDARYLMULT=generateProperty("boundary cell length multiplier","-",iscalar,1.0,true);
		IINTEGRATIONTOLERANCE=generateProperty("temperature integration tolerance","-",iscalar,1.e-3,true);
		// Subsidence is computed only when this equals 1.0 and the geometry is 2D. The upscaling
		// factor is raised to at least 1.
		ICALCSUBSIDENCE=generateProperty("calculate subsidence","-",iscalar,0.0,true);
		ISUBSIDENCELOD=generateProperty("subsidence upscaling factor","cells",iscalar,4.0,true);

		// wells: a rate is positive for injection, negative for production
		IWELLNAME=generateProperty("well name","",PropertyFactory.IVECSTRING,"well",true);
		((WellStringProperty) PropertyFactory.getProperty(IWELLNAME)).setDefaultValues(new String[] { "INJ", "PROD" });
		// With the default x values of 1500 and 2500 and y of 1500, the wells fall in cells
		// (15,15) and (25,15).
		IWELLX=generateProperty("well x","m",PropertyFactory.IVECTOR,2000.0,true);
		IWELLY=generateProperty("well y","m",PropertyFactory.IVECTOR,1500.0,true);
		// AquiferProject divides the rate by 3600. The default of 150 m3/h therefore becomes about
		// 0.0417 m3/s of injection, and −150 m3/h the same production.
		IWELLRATE=generateProperty("well flow rate","m3/h",PropertyFactory.IVECTOR,0.0,true);
		IWELLTINJ=generateProperty("well injection temperature","C",PropertyFactory.IVECTOR,35.0,true);
		IWELLRADIUS=generateProperty("well radius","m",PropertyFactory.IVECTOR,0.1,true);
		IWELLSKIN=generateProperty("well skin","-",PropertyFactory.IVECTOR,0.0,true);
		((WellProperty) PropertyFactory.getProperty(IWELLX)).setDefaultValues(new double[] { 1500.0, 2500.0 });
		((WellProperty) PropertyFactory.getProperty(IWELLRATE)).setDefaultValues(new double[] { 150.0, -150.0 });
		// initializewp is called only for the three properties that were given default arrays
		// above.
		for (int i : new int[] { IWELLNAME, IWELLX, IWELLRATE }) {
			Property p = PropertyFactory.getProperty(i);
			// Of these three, IWELLNAME is the only one that is not a WellProperty.
			if (p instanceof WellProperty) ((WellProperty) p).initializewp();
			else ((WellStringProperty) p).initializewp();
		}

		// results and work grids of the calculation
		IMODELTEMPERATURE=generateProperty("model temperature","C",igrid,75.0,false);
		// The pressure is stored relative to the initial hydrostatic pressure, so the default is
		// 0.
		IMODELPRESSURE=generateProperty("model pressure","bar",igrid,0.0,false);
		ISUBSIDENCE=generateProperty("subsidence","mm",igrid,0.0,false);
		// solvePressure multiplies each cell's permeability by this value, and the default of 1
		// leaves the permeability unchanged.
		ICALC_RANFACTORS=generateProperty("permeability multipliers","-",igrid,1.0,false);
		ICALC_T_C=generateProperty("heat capacity","J/m3/K",igrid,0.0,false);
		ICALC_T_OVERC=generateProperty("inverse cell heat capacity","K/J",igrid,0.0,false);
		ICALC_T_RATIORHOCP=generateProperty("water to bulk heat capacity","-",igrid,0.0,false);
		ICALC_T_CONDUC=generateProperty("thermal conductivity","W/m/K",igrid,0.0,false);
		ICALC_T_CONDUCTANCEI=generateProperty("thermal conductance i","W/K",igrid,0.0,false);
		ICALC_T_CONDUCTANCEJ=generateProperty("thermal conductance j","W/K",igrid,0.0,false);
	}
}

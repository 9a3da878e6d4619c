/*
 * Registers the simulation settings in the shared PropertyFactory store, seeds their starting
 * values and derives the grid values that depend on other settings. instantiateProperties clears
 * the store, registers each setting through the inherited generateProperty and saves the returned
 * index in the matching static field. It then gathers a fixed subset into inputDeckProperties and,
 * if asked, calls setDefaultProperties. setDefaultProperties and updateAutoProperties look
 * properties up by those static indices, so they need instantiateProperties to have run first.
 * updateAutoProperties computes grid extents and cell counts from the spacing, count and layer
 * settings, then refreshes the per-well properties.
 */
package tno.gui;

import java.time.LocalDate;
import java.util.List;
import java.util.Vector;

import tno.geoenergy.properties.Properties;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.SpreadsheetProperty;
import tno.geoenergy.properties.WellProperty;
import tno.geoenergy.properties.WellSpreadsheetProperty;
import tno.geoenergy.properties.WellStringProperty;
import tno.gui.spreadsheet.FlowProfileRow;
import tno.gui.spreadsheet.Model3DRow;
import tno.gui.spreadsheet.PostProcPropsRow;
import tno.gui.spreadsheet.WellDeviationRow;

public class RosimProperties extends Properties {

	/**
	 * Index fields are static, so every instance shares one set. Each holds -1 until
	 * instantiateProperties stores the index that generateProperty returns, and each later call
	 * overwrites it.
	 */
	public static int IOUTPUTDIR=-1;
		public static int IOUTPUTSCENNAME=-1;	
		public static int ISCENSILENTOVERWRITE=-1;	
	public static int IOPMRUNENV=-1;
	/**
	 * IXMAX, IYMAX, INZ and INUMBERGRIDCELLS are overwritten by updateAutoProperties from the
	 * other grid settings, so editing their values directly does not persist past the next update.
	 */
	public static int IXMIN=-1, IDX=-1, INX=-1, IXMAX=-1, IYMIN=-1, IDY=-1, INY=-1, IYMAX=-1, INZ=-1, INUMBERGRIDCELLS=-1;	
	public static int IINPUTDECKRESIN=-1;
	public static int IUSECUSTOMGRDECL=-1, ICUSTOMGRDECLFILE=-1;
	public static int ITEMPINIT=-1;
	public static int IMODEL3DTOPDEPTH=-1, IMODEL3DDIR=-1, IMODEL3DLAYERS=-1;
	public static int IINITREFDEPTH=-1, IINITREFPRES=-1; 	
	public static int IWATERVISCTEMPDEP=-1, IWATERDENSTEMPDEP=-1, INOFLOWBOUNDARY=-1, ITEMPTOPBOTTOMOPTION=-1;
	public static int IUSELINUXOPMANDWICALC=-1, IUSEWICALCVERTICALWELLS=-1;
	public static int IWELLCELLSINJTEMP=-1;
	public static int IDCNROFCALCINTERVALS=-1;
	public static int ICALCSUBSIDENCE=-1;
	public static int IFORCE9POINT=-1;
	public static int IDCADDITIONALOUTPUT=-1;
	public static int ILICENSESHAPEFILE=-1;
	public static int ISTARTDATE=-1;
	public static int IENDDATE=-1;
	public static int IREPORTINGSTEPTIMEUNIT=-1;
	public static int IREPORTSTEPINCREMENT=-1;
	public static int IUSECUSTOMCOMPDAT=-1;
	public static int ICOMPDATFILE=-1;
	public static int ICOMPDATNTGINCLUDED=-1;
	public static int IWELLNAME=-1;
	public static int IWELLGROUP=-1;
	public static int IWELLHEADX=-1, IWELLHEADY=-1;
	public static int IWELLKELLYBUSHING=-1; 	
	public static int IWELLTOPPERFMD=-1, IWELLBASEPERFMD=-1;
	public static int IWELLDEVIATION=-1;
	public static int IWELLDIAMETER=-1;
	public static int IWELLSKIN=-1;
	public static int IWELLFLOWPROFILE=-1;
	public static int IWELLREFINETARGET=-1;
	public static int IWELLREFINERANGE=-1;
	public static int IFLOWSIMULATOROPTION=-1;
    public static int IOPMFLOWMODE=-1;
	public static int IOPMINPUTFILE=-1;
	
	public static int IOUTPUTRESIN3DMODEL=-1;
	public static int IOUTPUTRESINWELLS=-1;
    
    public static int IPOSTPROCSIMVERSION=-1;
	public static int ILAYERPOSTPROCPROPS=-1;
	public static int IOUTPUTRESINPOSTPROC=-1;
	public static int IPOSTPROCLITHGRAD=-1; //lithostatic gradient
    
    /**
     * Rebuilt from scratch on every instantiateProperties call. It holds the Property objects in
     * the order of the index array built there, not in registration order.
     */
    public static Vector<Property> inputDeckProperties;  
    
	/**
	 * Same as instantiateProperties(true), so the spreadsheet and well defaults are always filled
	 * in.
	 */
	public void instantiateProperties() { this.instantiateProperties(true); }
    
	/**
	 * Clearing the factory first discards every property and value registered earlier, so the
	 * static indices from a previous call are only valid again once this method has run.
	 */
	public void instantiateProperties(boolean setdefault) {
		PropertyFactory.clearAllProperties();
    
    	// Geometry type codes passed to generateProperty. The per-well types vector, vector string
    	// and well spreadsheet are the ones updateAutoProperties tests.
    	int iscalar=PropertyFactory.ISCALAR;
    	int ivector=PropertyFactory.IVECTOR;
    	int ivecstring=PropertyFactory.IVECSTRING;
    	int istring=PropertyFactory.ISTRING;
    	int ispreadsheet=PropertyFactory.ISPREADSHEET; 
		int iwellspreadsheet=PropertyFactory.IWELLSPREADSHEET;
		int igrid2d=PropertyFactory.IGRID2D;
    	
    	// The final flag is false only for x maximum, y maximum and the grid cell count, all of
    	// which updateAutoProperties recomputes. INZ, also recomputed there, is passed true.
    	IOUTPUTDIR=generateProperty("output (results) directory",""
    			,istring, "none", true);    	
    	IOUTPUTSCENNAME=generateProperty("select output scenario",""
    			,istring, "scenario 1", true);
    	ISCENSILENTOVERWRITE=generateProperty("silent overwrite scenario output",""
    			,iscalar, 0.0, true);
    	IINPUTDECKRESIN=generateProperty("auto-show static model in resinsight",""
    			,iscalar, 1.0, true);
    	IUSECUSTOMGRDECL=generateProperty("use custom grdecl file",""
    			,iscalar, 0.0, true);
    	ICUSTOMGRDECLFILE=generateProperty("custom grdecl file",""
    			,istring, "none", true);
    	IOPMRUNENV=generateProperty("opm run environment",""
    			,iscalar, 0.0, true);
    	
    	IXMIN=generateProperty("x minimum (edge of grid cell)","m",iscalar,0.0, true); 
    	IDX=generateProperty("x spacing (grid cell size)","m",iscalar,50.0, true);
    	INX=generateProperty("x number of cells","-",iscalar,60.0,true);
    	// This default matches autoXYZMAX for the defaults above: 0 + 50 * 60 = 3000.
    	IXMAX=generateProperty("x maximum (edge of grid cell)","m",iscalar,3000.0,false);
    	
    	IYMIN=generateProperty("y minimum (edge of grid cell)","m",iscalar,0.0,true);
    	IDY=generateProperty("y spacing (grid cell size)","m",iscalar,50.0,true);
    	INY=generateProperty("y number of cells","-",iscalar,60.0,true);
    	// This default matches autoXYZMAX for the defaults above: 0 + 50 * 60 = 3000.
    	IYMAX=generateProperty("y maximum (edge of grid cell)","m",iscalar,3000.0,false);
    	    	
    	INZ=generateProperty("z number of cells","-",iscalar,1.0,true); //normally autogenerated, default 1

    	// Stays 0 until updateAutoProperties sets nx*ny*nz. With the defaults and one single-cell
    	// layer that gives 60*60*1 = 3600.
    	INUMBERGRIDCELLS=generateProperty("number of grid cells (excluding grid refinement)","-",iscalar,0.0,false);
    	IMODEL3DTOPDEPTH=generateProperty("model top depth","m",igrid2d,2000.0, true);    	
    	IMODEL3DDIR=generateProperty("directory for layer grids (optional)","",istring, "none", true);
    	
    	IMODEL3DLAYERS=generateProperty("model3d layers","",ispreadsheet, 0.0, true);

    	IINITREFDEPTH=generateProperty("initialization reference depth","m",iscalar,2200.0,true);
    	IINITREFPRES=generateProperty("initialization reference pressure","Bar",iscalar,220.0,true);    	
    	IWATERVISCTEMPDEP=generateProperty("temperature dependent viscosity","",iscalar,1.0, true);
    	IWATERDENSTEMPDEP=generateProperty("temperature dependent density","",iscalar,1.0, true);
    	INOFLOWBOUNDARY=generateProperty("no fluid flow boundary (doubletcalc)","",iscalar,1.0, true);
                        
    	IUSELINUXOPMANDWICALC=generateProperty("for static model use linux opm/wicalc","",iscalar,1.0,true);
    	IUSEWICALCVERTICALWELLS=generateProperty("use 'vertical wells' wicalc (faster)","",iscalar,1.0, true);
    	
		ITEMPTOPBOTTOMOPTION=generateProperty("model top/bottom temperature (doubletcalc)",""
    			,iscalar, 0.0, true);    	
		
    	IWELLCELLSINJTEMP=generateProperty("set well grid cells to injection temperature",""
    			,iscalar,1.0, true);
    	IDCNROFCALCINTERVALS=generateProperty("nr of calc intervals per timestep",""
    			,iscalar,1.0, true);
    	ICALCSUBSIDENCE=generateProperty("calculate subsidence",""
    			,iscalar,0.0, true);
    	IFORCE9POINT=generateProperty("force 9point scheme",""
    			,iscalar,0.0, true);
    	IDCADDITIONALOUTPUT=generateProperty("additional 3D output",""
    			,iscalar,0.0, true);
    	    	    	
    	ILICENSESHAPEFILE=generateProperty("license shape file (optional)","",istring, "none", true);      	
    	    	
    	// The dates are stored in a scalar property as a day count since the epoch, passed as a
    	// double. LocalDate.ofEpochDay on the cast value turns it back into a date.
    	ISTARTDATE=generateProperty("simulation start date", "", iscalar, LocalDate.of(2020,1,1).toEpochDay(), true);
    	IENDDATE=generateProperty("simulation end date", "", iscalar, LocalDate.of(2050,1,1).toEpochDay(), true);

    	IREPORTINGSTEPTIMEUNIT=generateProperty("reporting step time unit","-", 
    			iscalar, 0.0, true);
    	IREPORTSTEPINCREMENT=generateProperty("reporting step increment (= doubletcalc calc step)","-", 
    			iscalar, 1.0, true);

    	IUSECUSTOMCOMPDAT=generateProperty("use custom compdat file","",iscalar,0.0, true);
    	ICOMPDATFILE=generateProperty("compdat file","",istring,"none", true);
    	ICOMPDATNTGINCLUDED=generateProperty("net to gross included in compdat connection factor","",iscalar,0.0,true);    	
    	
    	// Vector-string and vector properties hold one entry per well. The string given here is
    	// the starting value of each entry.
    	IWELLNAME=generateProperty("well name","",ivecstring, "well", true);
    	IWELLGROUP=generateProperty("well group","",ivecstring, "G1", true);
    		((WellStringProperty)PropertyFactory.getProperty(IWELLGROUP)).setInitConstAndReinitialize(true);
    	IWELLHEADX=generateProperty("x coordinate well head","m",ivector, 0.0, true);
    	IWELLHEADY=generateProperty("y coordinate well head","m",ivector, 0.0, true);
    	IWELLKELLYBUSHING=generateProperty("rotary kelly bushing (RKB height above msl)","m",ivector, 0.0, true);	    	
    	IWELLTOPPERFMD=generateProperty("top open section measured depth (along hole)","m"
    			,ivector,2200.0, true); 
    	IWELLBASEPERFMD=generateProperty("base open section measured depth (along hole)","m"
    			,ivector,2250.0, true);
    	
    	IWELLDEVIATION=generateProperty("well deviation",""
    			,iwellspreadsheet,0.0, true);
    	IWELLDIAMETER=generateProperty("diameter","inch",ivector,8.5, true);
    	IWELLSKIN=generateProperty("skin","-",ivector,0.0, true);

    	IWELLFLOWPROFILE=generateProperty("flow profile","",
    			iwellspreadsheet,0.0, true);
    	IWELLREFINETARGET=generateProperty("xy grid size target (0=no grid refinement)","m",ivector,
    			0.0, true);
    	IWELLREFINERANGE=generateProperty("grid refinement range","grid cells",ivector,3.0, true);
		
		IFLOWSIMULATOROPTION=generateProperty("flow simulator option",""
    			,iscalar, 0.0, true);
		IOPMFLOWMODE=generateProperty("opm flow mode","",iscalar,0.0, true);
		IOPMINPUTFILE=generateProperty("opm flow custom input deck file","",istring, "none", true);

		IOUTPUTRESIN3DMODEL=generateProperty("auto-show 3D model in resinsight","",iscalar,1.0, true);
		IOUTPUTRESINWELLS=generateProperty("auto-show well plot in resinsight","",iscalar,1.0, true);	

        IPOSTPROCSIMVERSION=generateProperty("simulation result version", "", iscalar, 1.0, true);
    	ILAYERPOSTPROCPROPS=generateProperty("post proc layer properties","",ispreadsheet,0.0, true);
    	IOUTPUTRESINPOSTPROC=generateProperty("auto-show post proc in resinsight", "", iscalar, 1.0, true);
        IPOSTPROCLITHGRAD=generateProperty("lithostatic gradient [MPa/km]", "", iscalar, 24.0, true);

    	// Indices are read when this array is built, so it must come after every generateProperty
    	// call above. Settings left out of it are not collected into inputDeckProperties, such as
    	// the run environment, silent overwrite, flow simulator and post-processing options.
    	int[] inputDeckPropertiesInts = new int[] { IOUTPUTDIR, IOUTPUTSCENNAME, IUSECUSTOMGRDECL, ICUSTOMGRDECLFILE,
			IXMIN, IDX, INX, IXMAX, IYMIN, IDY, INY, IYMAX, INZ, INUMBERGRIDCELLS,
			IMODEL3DTOPDEPTH, IMODEL3DDIR, IMODEL3DLAYERS, IINITREFDEPTH, IINITREFPRES, 
			IWATERVISCTEMPDEP, IWATERDENSTEMPDEP, INOFLOWBOUNDARY, 
			ITEMPTOPBOTTOMOPTION,  
			IUSELINUXOPMANDWICALC, IUSEWICALCVERTICALWELLS,
			IWELLCELLSINJTEMP, IDCNROFCALCINTERVALS, ICALCSUBSIDENCE, IFORCE9POINT, 
			ISTARTDATE, IENDDATE, IREPORTINGSTEPTIMEUNIT, IREPORTSTEPINCREMENT, IWELLNAME,
			IWELLGROUP, IWELLHEADX, IWELLHEADY, IWELLKELLYBUSHING, IWELLTOPPERFMD, IWELLBASEPERFMD, 
			IWELLDEVIATION, IWELLDIAMETER, IWELLSKIN, IWELLFLOWPROFILE, IWELLREFINETARGET, IWELLREFINERANGE	     
		};
		// A new Vector replaces the old one, so earlier holders of the previous list keep the
		// stale Property objects.
		inputDeckProperties=new Vector<Property>();
		for (int iProp : inputDeckPropertiesInts) {
			inputDeckProperties.add(PropertyFactory.getProperty(iProp));
		}

		if (setdefault) setDefaultProperties(); 
    }
    
    /**
     * Relies on instantiateProperties having registered every index used here, and on each
     * property having the cast type. Layer, flow profile and post-processing rows come from the
     * row classes' new-project values. The deviation table is set from getNewProjectValues(true),
     * then gets one extra row: the first cell of getNewProjectValues().
     */
    public void setDefaultProperties() {    	
    	/* layer properties */    
    	((SpreadsheetProperty)PropertyFactory.getProperty(IMODEL3DLAYERS))
    		.setValues(Model3DRow.getNewProjectValues()); 
    	
    	/*well properties */
    	double[] wellHeadXs=new double[] {1025,1975};
    	// Arrays are indexed by well, so these defaults describe two wells. Both lie at y 1525 and
    	// at x 1025 and 1975, inside the default 0–3000 grid.
    	double[] wellHeadYs=new double[] {1525,1525};
    	// Each array here must have the same length as the well head arrays, because each entry
    	// belongs to the well at that index.
    	double[] kellyBushings=new double[] {0,0};
    	// Top and base depths match the scalar defaults of 2200 and 2250 given at registration,
    	// for both wells.
    	double[] topPerfs=new double[] {2200,2200};
    	double[] basePerfs=new double[] {2250,2250};
    	
    	((WellProperty)PropertyFactory.getProperty(IWELLHEADX)).setValues(wellHeadXs);   
    	((WellProperty)PropertyFactory.getProperty(IWELLHEADX))
    		.setDefaultValues(wellHeadXs);    	
    	
    	((WellProperty)PropertyFactory.getProperty(IWELLHEADY)).setValues(wellHeadYs);   
    	((WellProperty)PropertyFactory.getProperty(IWELLHEADY))
    		.setDefaultValues(wellHeadYs);  
    	
    	((WellProperty)PropertyFactory.getProperty(IWELLKELLYBUSHING)).setValues(kellyBushings);     	    	    	
    	((WellProperty)PropertyFactory.getProperty(IWELLKELLYBUSHING))
    		.setDefaultValues(kellyBushings);
    	
		((WellProperty)PropertyFactory.getProperty(IWELLTOPPERFMD)).setValues(topPerfs);   
		((WellProperty)PropertyFactory.getProperty(IWELLTOPPERFMD))
			.setDefaultValues(topPerfs);  

		((WellProperty)PropertyFactory.getProperty(IWELLBASEPERFMD)).setValues(basePerfs);   
		((WellProperty)PropertyFactory.getProperty(IWELLBASEPERFMD))
			.setDefaultValues(basePerfs);  

	   	((WellSpreadsheetProperty)PropertyFactory.getProperty(IWELLDEVIATION)).setValues(
    			WellDeviationRow.getNewProjectValues(true));
    	((WellSpreadsheetProperty)PropertyFactory.getProperty(IWELLDEVIATION)).addRowValues(
    			WellDeviationRow.getNewProjectValues().get(0).get(0));
    	
    	((WellSpreadsheetProperty)PropertyFactory.getProperty(IWELLFLOWPROFILE)).setValues(
    			FlowProfileRow.getNewProjectValues());  
		
		((SpreadsheetProperty)PropertyFactory.getProperty(ILAYERPOSTPROCPROPS)).setValues(
    			PostProcPropsRow.getNewProjectValues());
    }

    /**
     * Inputs are read with getDefaultValue, and results are written with setDefaultValue. The
     * (int) casts truncate fractional cell counts, so 60.9 becomes 60.
     */
    public void updateAutoProperties() {
    	double xmin = PropertyFactory.getProperty(IXMIN).getDefaultValue();
    	double dx = PropertyFactory.getProperty(IDX).getDefaultValue();
    	int nx = (int)PropertyFactory.getProperty(INX).getDefaultValue();
    	double ymin = PropertyFactory.getProperty(IYMIN).getDefaultValue();
    	double dy = PropertyFactory.getProperty(IDY).getDefaultValue();
    	int ny = (int)PropertyFactory.getProperty(INY).getDefaultValue();
    	List<List<String>> modelLayersLists = 
				((SpreadsheetProperty)PropertyFactory.getProperty(IMODEL3DLAYERS)).getValues();
		// An empty layer list leaves nz at 0, which also makes the grid cell count 0. A
		// non-numeric cell count throws NumberFormatException before any derived value is written.
		int nz=0;      	
		for (List<String> modelLayerParamsList : modelLayersLists) {
			// column 1 holds the number of cells of the layer
			nz+=Integer.parseInt(modelLayerParamsList.get(1));
		}
    	PropertyFactory.getProperty(INZ).setDefaultValue(nz);
    	// For example, xmin 0, dx 50 and nx 60 set x maximum to 3000. A negative spacing gives a
    	// maximum below the minimum, since no check is made.
    	PropertyFactory.getProperty(IXMAX).setDefaultValue(autoXYZMAX(xmin,dx,nx));
    	PropertyFactory.getProperty(IYMAX).setDefaultValue(autoXYZMAX(ymin,dy,ny));    	
    	// The product is computed in int arithmetic and widened only when passed, so a very large
    	// grid wraps around before it is stored.
    	PropertyFactory.getProperty(INUMBERGRIDCELLS).setDefaultValue(nx*ny*nz);
		// Runs after the grid values are set, over every registered property. Scalar, string,
		// spreadsheet and 2D-grid properties are skipped.
		for (Property prop : PropertyFactory.getALLPROPERTIES()) {
			// only per-well properties (vector, vector string, well spreadsheet)
			if (prop.getGeomType()==PropertyFactory.IVECTOR 
					|| prop.getGeomType()==PropertyFactory.IVECSTRING 
					|| prop.getGeomType()==PropertyFactory.IWELLSPREADSHEET) {
				prop.updatewp();
			}
		}    	
    }
    
    /**
     * Returns the far edge of a grid axis as the start edge plus spacing times cell count. For
     * example, min 0, d 50 and n 60 give 3000, while n 0 returns min unchanged.
     */
    public static double autoXYZMAX(double min, double d, int n) {
    	return min+d*n;
    }

}

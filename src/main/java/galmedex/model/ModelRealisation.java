package galmedex.model;

import java.io.File;

import tno.geoenergy.data.rosim.RosimData;

/*
 * this class should describe the geometric representation of maximum nodes in the model
 * the maximum node is the maximum possible value for one dimension and multiplication of
 * all dimensions allow to find out the maximum possible cells within the model
 */

public class ModelRealisation extends MaxNodes {

	ModelComponentContainer gpContainer = null; // keeps the model components
	WellPerforationContainer wpContainer = null; // keeps the well
													// perforationss

	FaultLineContainer flContainer = null; // keeps the fault lines

	/**
	 * 365.25 days times 86400 seconds gives 31557600.
	 */
	public static double fys = 31557600; // year in seconds

	/**
	 * Counts getGeotar calls for the console message; shared by all instances.
	 */
	public static int icount = 0;
	
	public static double[] getGeotar() {
		if (RosimData.consoleOutput)
		System.out.println("getGeotar" + (icount++) +", MAXNODES "+ MAXNODES);
		// Each call allocates MAXNODES doubles, which is 3000000 entries or about 24 MB by
		// default.
		return new double[MAXNODES];
	}

	public static int[] getiGeotar() {
		return new int[MAXNODES];
	}

	File fout;
	public int maxnodes;

	public double[] getInigeotherm() {
		return inigeotherm;
	}

	public double[] getGeotherm() {
		return geotherm;
	}

	// declare additional variables to use for z axis
	// replace the dy,dz with an array. at this stage we assume that dy and dz
	// has no gradient
	public double dz;

	
	public double[] inigeotherm = getGeotar();

	public double[] geotherm = getGeotar();
	
	//to control the length of DT
	public double timepres;

	public ModelRealisation(ModelComponentContainer gp,double starttime) {
		super();
		// Both arrays hold MAXNODES entries, whatever the actual grid size.
		inigeotherm = getGeotar();
		geotherm = getGeotar();
		time0 = starttime;
		// The pressure time starts at the same value as the model start time.
		timepres = time0;
		gpContainer = gp;
		maxnodes = 1;
		wpContainer = new WellPerforationContainer();
		flContainer = new FaultLineContainer();
		

	}

	public ModelComponentContainer getGpContainer() {
		return gpContainer;
	}



	public void setGpContainer(ModelComponentContainer gp) {
		this.gpContainer = gp;
	}

	public void addWellPerforation(WellPerforation wp) {
		wpContainer.addWellPerforation(wp);

	}
	public WellPerforationContainer getWpContainer() {
		return wpContainer;
	}
	
	public void addFaultLine(FaultLine fl) {
		flContainer.addFaultLine(fl);

	}
	public FaultLineContainer getFlContainer() {
		return flContainer;
	}
	protected double time0;
	
}

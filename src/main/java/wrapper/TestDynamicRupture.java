package wrapper;

import java.util.logging.Level;

import javax.vecmath.Vector3d;

import logging.Logging;

/**
 * Generates a rupture plane of NX x NY rectangular sources and loads it in NLOAD small steps. Each
 * step checks for failure against static and dynamic friction and writes stress maps and seismic
 * events.
 */
public class TestDynamicRupture
{
	public static double E = 1.e10;
	public static double v = 0.35;
	public static int JSTART = 5;
	public static double NOISE_FRICTIONANGLE = 3.0; // noise in friction angle in seg 1 for boundaries and relative to others
	public static double NOISE_STRESSINCREMENT = 0.e0;
	public static double MINU = 1.0; // minimum slip
	public static double MAXU = 1.0;
	public static double SFRIC = 35; // static friction
	public static double DFRIC = 33.5; // dynamic friction
	public static double MAXDIST = 2000.0;
	public static int CALCMODE_SHEAR = 0; // strike-slip movements
	public static int CALCMODE_COMPACTION = 1; //  compaction loading - gas depletion
	public static int CALCMODE = CALCMODE_SHEAR;
  
	public static int NOBSPLANE = 6;

	public static void testb()
	{

		ObservationPointData opd = new ObservationPointData();
		String basename = "C:/Users/Public/modeler/data/tests/selrabex/dynamicrupture/";
		double sfric = SFRIC;
		double dfric = DFRIC;

		double length = 2000.0, width = 2000.0,
				azim = 90.0, dip = 63.5, depth = 2000.0;

		Vector3d u = new Vector3d();

		u.x = 0;
		u.y = 0; // left lateral strike slip = 1
		u.z = 0;

		int NX = 40;// grid dimensions
		int NY = 40;// grid dimensions

		RectangularSource.setStressParameters(E, v);
		PointSource.setStressParameters(E, v);

		Vector3d rupturePlane = new Vector3d(0.,0., depth);
		double length_width = 2000.;
		// 40 x 40 sources over 2000 x 2000 m give 50 m cells.
		SetupSources.setRectStressSources(rupturePlane.x, rupturePlane.y, rupturePlane.z,
				length, width,
				NX, NY, 
				0.0,//xcompaction, not used here 
				azim, dip, u,
				StressSource.SOURCE_RECTANGULAR, 0.0, 0.0);

		System.out.println("----------------------- generated ruputure plane ------------------");

		// copy source data
		// sources are on rupture plane,internal sources will be replaced by dislocations
		// copy is kept for computing and restraining stress changes summed over all sources
		StressSourceDataRupture ssdr = new StressSourceDataRupture(
			SourceFactory.getStressSourceData(), NX, NY, NOBSPLANE);  
		ssdr.getObservationData();
		 // a different copy created removed source points
		StressSourceDataRupture ssdrcopy = new StressSourceDataRupture(
			SourceFactory.getStressSourceData(), NX, NY, NOBSPLANE);
			
		// These points of the second copy get the load stress below, and that stress feeds every
		// step's increment.
		ObservationPointData opd_rupture_copy = ssdrcopy.getObservationData(); 
		 

		
		// clear the original data to make a new loading input
		SourceFactory.getStressSourceData().clear();

	//Edit here
		int NLOAD = 5000; // number of load steps
		// fault slip dislocation
		Vector3d ureservoir = new Vector3d(0, -1.0, 0.);
		// compaction dislocations
		Vector3d ucompaction = new Vector3d(0, -0.5, -1.0);

		// In shear mode each step carries 1/NLOAD of the slip: -1.0 / 5000 = -0.0002.
		if (CALCMODE == CALCMODE_SHEAR)
		{
			// EDIT THIS
			ureservoir.scale(1. / (1. * NLOAD)); 
			// edit here
			// split sources in edges and set a minimum dislocation
			int j1 = JSTART;
			// With JSTART = 5 and NY = 40 the copied row runs from 5 to 35, clear of both edges.
			// Columns NX / 2 and NX / 2 + 1 are 20 and 21.
			int j2 = NY - JSTART;
			System.out.println("j1 " + j1);

			SetupSources.setRectStressSourcesCopyRow(ssdr, NX, NY, NX / 2, NX / 2 + 1, j1, j2, ureservoir);

		} else if (CALCMODE == CALCMODE_COMPACTION)
		{
			ucompaction.scale(1. / (1. * NLOAD)); // EDIT THIS
			double xcompaction = 90;//degrees
		}

		System.out.println("----------------------- faults onreservoir ------------------");

		// This needs at least one source in the global list, otherwise get is called with index
		// -1.
		Vector3d reservoir = SourceFactory.getStressSourceData().get(SourceFactory.getStressSourceData().size() - 1).x;


		// opd 'referrs' to x and s 
		// calculated at rupture plane by summing up all sources (not the split edges)
		// used for incrementations of sigma total (s) - tectonic stress (sigma0) = sigma prime



		StressSourceData compaction_sources = new StressSourceData(SourceFactory.getStressSourceData());// copy all original sources as reservoir sources
		// After this clear the global list is empty, so the load sources are evaluated only
		// through compaction_sources.
		SourceFactory.getStressSourceData().clear(); // and delete them

		//OUTPUT compaction sources as separated info
		// EDIT HERE OUTPUT
		SetupSources.setScale(compaction_sources, MINU, MAXU);
		// This is the stress of one load step at the rupture points; each loop pass adds it once
		// with factor 1.0.
		compaction_sources.calculateAll(opd_rupture_copy);


		ObservationPoint[][] gopRuptureRef = ssdrcopy.getObservationPointArray();
		//edit here
		int loadnumber = 1;
		ssdrcopy.setSfricDfricConstant(sfric, dfric);
		// The reference copy uses zero friction noise, unlike ssdr below.
		ssdrcopy.generateNoiseFriction(0.0);
		ssdrcopy.getTectonicStresses();
		ssdrcopy.setAllHealed();
		ssdrcopy.updateTotalStressPF();
		// EDIT
		ObservationPointData.outputPlane(gopRuptureRef, 2, basename, "ruptureplanereference", loadnumber);


		// VERTICAL XZ
		opd.clear();  
		//Edit absolute coordinates
		// XZ x - z
		Vector3d xzs = new Vector3d(-500., 0, -2500.);
		Vector3d xze = new Vector3d(500., 0, -1500.);
		// opd was cleared above, so only these 40 x 40 points are computed by the next
		// calculateAll.
		ObservationPoint[][] gopXZ = ObservationPoint.getObservationPointArray
				(xzs, xze,
						0, 40, 40, opd);

		compaction_sources.calculateAll(opd);
		ObservationPointData.outputPlane(gopXZ, 0, basename, "XZ", loadnumber); 


		ssdr.setSfricDfricConstant(sfric, dfric);
		ssdr.generateNoiseFriction(NOISE_FRICTIONANGLE);
 

		ssdr.getTectonicStresses(); // initial setup, after each incrementation repeat only updatePf
		ObservationPoint[][] gopRupture = ssdr.getObservationPointArray();
		String subdir = "ruptureplane";
 
		double start = 0.0;
	 	ssdr.opd.incrementStressChange(opd_rupture_copy,start,0.0);// load tectonics stresses at bc ofr inner grid
	 	PatchStack ps=new PatchStack();
		// Each step adds the increment, heals all, updates total stress and only then checks
		// failure. The check therefore sees the stress of the finished increment.
		for (int i = 0; i < NLOAD; i++)
		{
			System.out.println("------------ NEW loading step " + i + " ------------------"); 
			ssdr.opd.incrementStressChange(opd_rupture_copy,1.0, NOISE_STRESSINCREMENT);// load tectonics stresses at bc ofr inner grid
			// checks also with compaction source - sources only from original datta, not affected by rupture
			ssdr.setAllHealed();
			ssdr.updateTotalStressPF();
			// Writes at i = 0 and i = 99, 199, ..., 4999, giving 51 maps.
			if (i == 0 || (i + 1) % 100 == 0)
			{
				ObservationPointData.outputPlane(gopRupture, 2, basename, subdir, i);
			}
			// rectangular source can be split in multiple to properly account for slip variation along the edge
			// but this has to be done independent of what's on the grid - otherwise grid size is enlarged
			
			ssdr.checkPfSeedStack(i,MAXDIST,ps);
			System.out.println("------------ STABELIZED STRESS  ------------------");
			System.out.println("---------- --END LOAD STEP " + i + " ------------------------");
			System.out.println();

			// Runs at i = 99, 199, ..., 4999, giving 50 outputs; each event file is prefixed with
			// the step number.
			if ((i + 1) % 100 == 0)
			{
				ObservationPointData.outputPlane(gopRupture, 2, basename, "ruptureplane_afterrupture", i);
				
				ssdr.writeSeismicEvents(0.0, 0.0, basename + i + "_");
				ssdr.writePatchProblems(basename + i + "_");

			}

		}

		SourceFactory.getStressSourceData().clear();
		if (CALCMODE == CALCMODE_SHEAR)
		{

			// -0.0002 x 5000 gives back -1.0. The sources are rebuilt here only for the section
			// plots below.
			ureservoir.scale(NLOAD);  // return source to original value within Nload steps
			// edit here
			// split sources in edges and set a minimum dislocation
			int j1 = JSTART;
			int j2 = NY - JSTART;
			System.out.println("j1 " + j1);
			SetupSources.setRectStressSourcesCopyRow(ssdr, NX, NY, NX / 2, NX / 2 + 1, j1, j2, ureservoir);

		} else if (CALCMODE == CALCMODE_COMPACTION)
		{
			ucompaction.scale(NLOAD); // return source to original value within Nload steps
			// The compaction sources are horizontal (dip 0) and shifted 1000 m toward -x.
			SetupSources.setRectStressSources(rupturePlane.x-1000., rupturePlane.y, rupturePlane.z,
				length, width,
				NX, NY,
				0.0, 
				azim, 0.0, 
				ucompaction,
				StressSource.SOURCE_RECTANGULAR, 0.0, 0.0);
		}


		ssdr.plotSectionXZ(basename, "XZdislocation", -2000., 2000., 0., -4000., 100,null);

		// The first plot passes null and shows only the dislocations; this one adds the rebuilt
		// load sources.
		ssdr.plotSectionXZ(basename, "XZdislocationPLUSreservoir", -2000., 2000.,0., -4000., 100,SourceFactory.getStressSourceData());
 
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args)
	{
		Logging.setLogHandler(Level.FINE); 
		testb();
	}

}

package wrapper;

import java.util.logging.Level;

import javax.vecmath.Vector3d;

import logging.Logging;

import selrabex.DC3D0;

import tno.geoenergy.data.Grid;

/**
 * Builds a rough rupture plane loaded by a compaction zone below it and steps the load NLOAD2
 * times. Failure is checked each step, and maps, CSV frames and seismic events are written.
 */
public class TestDynamicRupture_Groningen
{
	 
		private static final int LINEAR = 0; 
		private static final int SPHERICALCAP = 1;// at a decreasing confining pressure the width of the spherical cap should increase 
		private static final int CONSTANT = 2;

	//static allow to set these values externally
	  public static double E = 1.8e10;
	  public static double v = 0.18;
	  private static final boolean FOLLOWROUGHNESS = true;

	  /// Environmental Parameters
      public static double GH = 0.e0;// EQ deviatoric shear factor  1: SIG1=1km,SIG2=0, SIG3~0.8km, 0.93: SIG2~0.9km: sig3~0.7km,
      public static double SHMIN = 0.75;// EQ deviatoric shear factor  1: SIG1=1km,SIG2=0, SIG3~0.8km,
      public static double SHMAX = 0.90;// EQ deviatoric shear factor  1: SIG1=1km,SIG2=0, SIG3~0.8km,

      private static final double R = 1.0e0;// length scale - dependent on grid size because finer grid samples more detail
      /**
       * H = (1 + 0.01) / 2 = 0.505.
       */
      private static final double BETA = 0.01;// gives Hurst exponent H = (1+beta)/2
      /**
       * Also passed to shapeGload as imode, where 1 is SPHERICALCAP.
       */
      private static final int IMODE = 1;		// 0=path length, 1=height

      public static int JSTART		= 5; 
      public static double NOISE_FRICTIONANGLE = 0.0; // noise in friction angle in seg 1 for boundaries and relative to others
      public static double NOISE_STRESSINCREMENT = 0.e0;
      public static double NOISE_AZIM = 0.; // noise level in azimuth (of ruptures)
      public static double NOISE_DIP = 0.; // noise level in dip angle (of ruptures)
      public static double SFRIC = 33; // static friction
      public static double DFRIC = 30; // dynamic friction
      
      public static double XSHIFT = 0.0; // shift of compaction zone - compaction crossing boundaries
      public static double ZSHIFT = 0.0; // shift of compaction zone - compaction crossing boundaries
      public static double MAXDIST = 8000.0;  
      
      public static double COMPACTION = 0.16;
      
      public static int CALCMODE_SHEAR = 0; // strike-slip movements
      public static int CALCMODE_COMPACTION = 1; //  compaction loading - gas depletion
      public static int CALCMODE= CALCMODE_COMPACTION;
  
	/**
	 * Only ssdrcopy gets these planes; ssdr is built with 0.
	 */
	public static int NOBSPLANE = 6;
	//  4-5 slot1,slot2,
	// 3 loadplanes
	// 2 maximum loadplane
	// 1 accumulated Mohr stress PF map
	// 0 most adjacent PF open
	public static double DXYCELL = 25.0;

	/**
	 * Sets the static TectonicStress fields. testb calls this first so they are in place before
	 * any getTectonicStresses.
	 */
	public static void setTectonicStress()
	{
			TectonicStress.SHMIN=SHMIN;
        	TectonicStress.SHMAX=SHMAX;
			TectonicStress.COHESION=0.e0;
			TectonicStress.HYDROSTAT=11500.0;
			TectonicStress.ROCKDENS=2.263e0;
	}

		public static Grid getCompactionLoad(
		double orx, double ory, double dx, double dy, int nx, int ny,String filename)
		{
		Grid g=DC3D0.getGrid(orx, ory, dx, dy, nx, ny,  filename);
		return g;
				
		}

	public static void testb()
	{
 
		setTectonicStress();
		ObservationPointData opd = new ObservationPointData();
		String basename = "C:/Users/Public/modeler/testdata/selrabex/dynamicrupture_groningen/";
		double sfric = SFRIC;
		double dfric = DFRIC;

		double LENGTH = 2000.0, width = 4000.0,
				azim = 270., dip = 70, reservoirdepth = 2800., reservoirthickness = 150.,
				depth = 3600.0;

		Vector3d u = new Vector3d();

		u.x = 0;
		u.y = 0;
		u.z = 0;
 		// 2000 / 25 = 80 columns and 4000 / 25 = 160 rows; the int cast truncates when the size is
 		// not a multiple of DXYCELL.
 		int NX	= (int)(LENGTH/DXYCELL);
 		int NY	= (int)(width/DXYCELL);

		RectangularSource.setStressParameters(E, v);
		PointSource.setStressParameters(E, v);

		// HEre the ruptureplane
		Vector3d rupturePlane = new Vector3d(0.,0., depth);
		FaultRoughness fr=null;
		// The roughness returned here goes to the compaction sources, so they can follow the same
		// rough plane when FOLLOWROUGHNESS is set.
		fr=SetupSources.setRectStressSources(rupturePlane.x, rupturePlane.y, rupturePlane.z,
				LENGTH, width,
				NX, NY, 
				0.0,//xcompaction, not used here 
				azim, dip, u,
				StressSource.SOURCE_RECTANGULAR, 
				null, BETA, R,IMODE,
				basename,FOLLOWROUGHNESS);
 

		System.out.println("----------------------- generated ruputure plane ------------------");

		// copy source data
		// sources are on rupture plane,internal sources will be replaced by dislocations
		// copy is kept for computing and restraining stress changes summed over all sources
		StressSourceDataRupture ssdr = new StressSourceDataRupture(
			SourceFactory.getStressSourceData(), NX, NY,0);
		ssdr.getObservationData();
			 // a different copy created with possibly removed source points
		StressSourceDataRupture ssdrcopy = new StressSourceDataRupture(
			SourceFactory.getStressSourceData(), NX, NY, NOBSPLANE);
			
		ObservationPointData opd_rupture_copy = ssdrcopy.getObservationData(); 

		// clear the original data to make a new loading input
		SourceFactory.getStressSourceData().clear();

 		int NLOAD = 5000; // number of load steps
		int NLOAD2 = 5000; // number of load steps

		// fault slip dislocation
		Vector3d ureservoir = new Vector3d(0, -COMPACTION, 0.);

		double COMPACTFAC = 0.8e0; // absolute ideal length of compaction zone

		// 4000 x 0.8 = 3200 m, which at 25 m is 128 cells each way.
		double lengthcompact = width * COMPACTFAC; // absolute size compaction zone EDIT
		double dxdycompact = 25.;
		int NXCOMPACT		= (int)(lengthcompact/dxdycompact);
		int NYCOMPACT		= (int)(lengthcompact/dxdycompact);
				
	 	 
  		// The origin is (-3200, -1600). With 129 x 129 nodes the grid covers x -3200..0 and y
  		// -1600..1600.
  		double orx=rupturePlane.x-lengthcompact;
 		double ory=rupturePlane.y-lengthcompact/2.;
		// Recomputed so the grid spans exactly lengthcompact even when it does not divide by
		// dxdycompact.
		double dx=lengthcompact/NXCOMPACT;
		double dy=lengthcompact/NYCOMPACT;
		
		Grid gload=DC3D0.getGrid(
		 orx, ory,  dx,  dy,  NXCOMPACT+1,  NYCOMPACT+1, basename+"compaction.grd");
		 
		 
		 // maxval = 0.16 / 5000 = 3.2e-5. radius0 = 1.0E38 exceeds every finite distance, so every
		 // node gets the full value and imode has no effect.
		 shapeGload(gload, 0, NXCOMPACT, NYCOMPACT/2,
		 (float)(COMPACTION/NLOAD), IMODE, //imode 1: spherical cap under flat roof
		 1.0E38, 1.0E38);

		// A failed write is only printed; the run goes on with the grid in memory.
		try
		{
			gload.write();

		} catch (Exception e)
        {
           e.printStackTrace();
        }
		

		if (CALCMODE == CALCMODE_SHEAR)
		{
			// EDIT THIS
			ureservoir.scale(1. / (1. * NLOAD)); 
			// split sources in edges and set a minimum dislocation
			int j1 = JSTART;
			int j2 = NY - JSTART;
			System.out.println("j1 " + j1);

			SetupSources.setRectStressSourcesCopyRow(ssdr, NX, NY, NX / 2, NX / 2 + 1, j1, j2, ureservoir);

		} else if (CALCMODE == CALCMODE_COMPACTION)
		{
		
			 
	  // These are built with factor 1 on a grid holding COMPACTION / NLOAD. The rebuild after the
	  // loop passes NLOAD2 instead, and both counts are 5000 here.
	  SetupSources.setPointStressSourcesCompactAtZSplit(
		rupturePlane.x - 0.5 * lengthcompact, 
		rupturePlane.y, 
		rupturePlane.z,
		azim, dip, 
		reservoirdepth, 
		lengthcompact, 
		lengthcompact,
		 
		NXCOMPACT, NYCOMPACT, 
		reservoirthickness, 1., 
		gload,
		XSHIFT, fr, FOLLOWROUGHNESS,basename,IMODE);
		}

		System.out.println("----------------------- faults onreservoir ------------------");

		Vector3d reservoir = SourceFactory.getStressSourceData().get(SourceFactory.getStressSourceData().size() - 1).x;


		// opd 'referrs' to x and s 
		// calculated at rupture plane by summing up all sources (not the split edges)
		// used for incrementations of sigma total (s) - tectonic stress (sigma0) = sigma prime



		StressSourceData compaction_sources = new StressSourceData(SourceFactory.getStressSourceData());// copy all original sources as reservoir sources
		SourceFactory.getStressSourceData().clear(); // and delete them

		//OUTPUT compaction sources as separated info
 	 	compaction_sources.calculateAll(opd_rupture_copy);


		ObservationPoint[][] gopRuptureRef = ssdrcopy.getObservationPointArray();
		//edit here
		int loadnumber = 1;
		ssdrcopy.setSfricDfricConstant(sfric, dfric);
		ssdrcopy.generateNoiseFriction(NOISE_FRICTIONANGLE);
		ssdrcopy.getTectonicStresses();
		ssdrcopy.setAllHealed();
		ssdrcopy.updateTotalStressPF();
		// EDIT
		ObservationPointData.outputPlane(gopRuptureRef, 2, basename, "ruptureplanereference", loadnumber);
		ObservationPointData.outputPlane(gopRuptureRef, 3, basename, "ruptureplanereference", loadnumber);


		// VERTICAL XZ
		opd.clear();  
		// XZ x - z
		Vector3d xzs = new Vector3d(-1000., 0, -3300.);
		Vector3d xze = new Vector3d( 0, 0, -2300.);
		ObservationPoint[][] gopXZ = ObservationPoint.getObservationPointArray
				(xzs, xze,
						0, 40, 40, opd);

		compaction_sources.calculateAll(opd);
		ObservationPointData.outputPlane(gopXZ, 0, basename, "XZ", loadnumber); 


		 
		ssdr.getTectonicStresses(); // initial setup, after each incrementation repeat only updatePf
		ObservationPoint[][] gopRupture = ssdr.getObservationPointArray();
		String subdir = "ruptureplane";
 
		double start = 0.0;
	 	ssdr.opd.incrementStressChange(opd_rupture_copy,start,0.0);// load tectonics stresses at bc ofr inner grid
	 	PatchStack ps=new PatchStack();
		
		for (int i = 0; i < NLOAD2; i++)
		{
			System.out.println("------------ NEW loading step " + i + " ------------------"); 
			ssdr.opd.incrementStressChange(opd_rupture_copy,1.0, NOISE_STRESSINCREMENT);// load tectonics stresses at bc ofr inner grid
			// checks also with compaction source - sources only from original datta, not affected by rupture
			ssdr.setAllHealed();
			ssdr.updateTotalStressPF();
			if (i == 0 || (i + 1) % 100 == 0) 
			{
				ObservationPointData.outputPlane(gopRupture, 3, basename, subdir, i);//sigma
			}
	 
			ssdr.checkPfSeedStack(i,MAXDIST,ps);
			System.out.println("------------ STABELIZED STRESS  ------------------");
			System.out.println("---------- --END LOAD STEP " + i + " ------------------------");
			System.out.println();

			// output to individual files per step
			int [] outputs			={ 6, 7};
			int [] outputs_subindex	={ 2, 1};
			// Runs at i = 9, 19, ..., 4999, giving 500 CSV frames and event files.
			if ((i + 1) % 10 == 0)
			{
				ObservationPoint.writeOutputGridCSV(
					gopRupture, 
					basename+"ruptureplane_movie", 
					i,
					outputs,outputs_subindex);
				ssdr.writeSeismicEvents(0.0, 0.0,	basename + i + "_");
				ssdr.writePatchProblems(basename + i + "_");
			}

			if ((i + 1) % 100 == 0)
			{
				ObservationPointData.outputPlane(gopRupture, 3, basename, "ruptureplane_afterrupture", i);

			}

		}

		SourceFactory.getStressSourceData().clear();
		if (CALCMODE == CALCMODE_SHEAR)
		{

			ureservoir.scale(NLOAD);  // return source to original value within Nload steps
			// split sources in edges and set a minimum dislocation
			int j1 = JSTART;
			int j2 = NY - JSTART;
			System.out.println("j1 " + j1);
			SetupSources.setRectStressSourcesCopyRow(ssdr, NX, NY, NX / 2, NX / 2 + 1, j1, j2, ureservoir);

		} else if (CALCMODE == CALCMODE_COMPACTION)
		{
			SetupSources.setPointStressSourcesCompactAtZSplit(
				rupturePlane.x - 0.5 * lengthcompact, 
				rupturePlane.y, 
				rupturePlane.z,
				azim, dip, 
				reservoirdepth, 
				lengthcompact, 
				lengthcompact,
				NXCOMPACT, NYCOMPACT, 
				reservoirthickness, NLOAD2, 
				gload,
				XSHIFT, fr, FOLLOWROUGHNESS,basename,IMODE);
				
		}


		ssdr.plotSectionXZ(basename, "XZdislocation", -2000., 2000., 0., -4000., 100,null);

		ssdr.plotSectionXZ(basename, "XZdislocationPLUSreservoir", -2000., 2000.,0., -4000., 100,SourceFactory.getStressSourceData());
 
	}

	/**
	 * Adds a load to the grid around the line from ipos1 to ipos2 at row jpos:
	 * the full value within radius0, a mode dependent decreasing value up to radius.
	 * 
	 * @param g grid to load
	 * @param ipos1 first column of the loaded line
	 * @param ipos2 last column of the loaded line
	 * @param jpos row of the loaded line
	 * @param maxval maximum load value
	 * @param imode shape of the load beyond radius0 (LINEAR, SPHERICALCAP or CONSTANT)
	 * @param radius0 distance up to which the full value is added
	 * @param radius distance beyond which nothing is added
	 */
	private static void shapeGload(Grid g, int ipos1, int ipos2, int jpos, float maxval, int imode, double radius0, double radius)
	{
		// amount =zero outside radius value inside value
		for (int i = 0; i < g.nx; ++i)
		{
			for (int j = 0; j < g.ny; ++j)
			{
				// Every branch below overwrites this.
				double r = 1.0e20;
				if (i < ipos1)
				{
					// Before ipos1 the distance is measured from the segment end (ipos1, jpos),
					// after ipos2 from (ipos2, jpos). With dx = dy = 25, three columns before and
					// four rows off gives sqrt(75² + 100²) = 125.
					r = Math.pow(Math.pow((i - ipos1) * g.dx, 2) + Math.pow((j - jpos) * g.dy, 2), 0.5);
						
				} else if (i > ipos2)
				{
					r = Math.pow(Math.pow((i - ipos2) * g.dx, 2) + Math.pow((j - jpos) * g.dy, 2), 0.5);

				} else
				{
					// Between the ends only the row offset counts; pow(x², 0.5) is |x|.
					r = Math.pow(Math.pow(((j - jpos) * g.dy), 2), 0.5);
				}

				if (r <= radius0)
				{
					// Values are added, so the load accumulates on what the grid already holds.
					g.values[i][j] += maxval;
				} else if (r < radius)
				{
					// CONSTANT is handled only here; LINEAR and SPHERICALCAP go through the
					// separate if below.
					if (imode == CONSTANT )
					{
						g.values[i][j] += maxval;
							
					}
					if(imode == LINEAR)
					{
					// Falls to zero at r = radius; at r = radius / 2 it adds maxval / 2.
					g.values[i][j] += (float)(maxval * ((1.0 - r / radius)));
					} else if (imode == SPHERICALCAP)
					{
					
					double startangle=1.049291946298991;
					double scale=0.5*Math.PI-startangle;
					
					double refy=Math.sin(startangle);
					// scale2 normalises the term to 1 at r = 0 and 0 at r = radius, whatever
					// startangle is.
					double scale2=1.0/(1.0-refy);
					
					g.values[i][j] += (float)(maxval * (Math.sin(0.5*Math.PI-scale * r / radius  ) -refy)*scale2    );
					
					
				}
				}
			}
		}
		// Refreshes the grid's low and high after the values changed and before it is written.
		g.determine_low_high();

	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args)
	{
		Logging.setLogHandler(Level.INFO); 
		testb();
	}

}

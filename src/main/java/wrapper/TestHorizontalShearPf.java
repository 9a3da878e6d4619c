/*
 * Computes the stress that one 40 by 40 rectangular source with displacement vector (0,0,-1)
 * causes on a horizontal 200 by 200 rupture plane at depth 2000, and on a vertical XZ section
 * around it, then writes both as plane output. The static SourceFactory list serves as a staging
 * area: the rupture patches are generated into it and wrapped by two StressSourceDataRupture
 * objects, then it is cleared and refilled with the single source, which is wrapped in its own
 * StressSourceData before the next clear. The copy's observation points get the source stresses
 * first, then friction, tectonic stress, healed state and updated totals, in that order.
 */
package wrapper;

import javax.vecmath.Vector3d;

public class TestHorizontalShearPf {
	
	// variables
		public static double E = 10.e9;
		public static double v = 0.35;
		public static double NOISE_FRICTIONANGLE = 0.0;
		public static double NOISE_STRESSINCREMENT = 0.0;
		/**
		 * Equal bounds, so setScale is given a range of exactly 1.0.
		 */
		public static double MINU = 1.0, MAXU = 1.0;
		public static double SFRIC = 37.0, DFRIC = 33.0;
		public static double MAXDIST = 2000;
		public static int NOBSPLANE = 6;
				
		public static void testb(){
			// observationpointdata
			ObservationPointData observationPointData = new ObservationPointData();
			String basename = "C:/Users/Public/wees/data/tests/selrabex/horizontalshear/";
			double sfric = 37.0, dfric = 33.0;
									
			// rupture plane
			double length = 2E2, width = 2E2,
					azim = 90.0, dip = 0.0, depth=2000.0;
			Vector3d u = new Vector3d();
			u.x = 0.0; u.y = 0.0; u.z = 0.0;
			// NX also sets the XZ grid resolution in both directions, so changing it changes both
			// the 40 by 40 = 1600 rupture patches and the section grid.
			int NX = 40, NY=NX;
			
			//sources
			RectangularSource.setStressParameters(E, v);
			PointSource.setStressParameters(E, v);
			
			Vector3d rupturePlane = new Vector3d(0.0, 0.0, depth);
			double length_width = 2E2;
			// Fills the global SourceFactory list with the NX by NY rupture patches, all with zero
			// displacement; both StressSourceDataRupture objects below are built from this list
			// before it is cleared.
			SetupSources.setRectStressSources(rupturePlane.x, rupturePlane.y, rupturePlane.z,
				length, width, NX, NY, 0.0, azim, dip, u, StressSource.SOURCE_RECTANGULAR);
			System.out.println("----------------------- generated ruputure plane ------------------");
			StressSourceDataRupture ssdr = new StressSourceDataRupture(SourceFactory.getStressSourceData(),
					NX, NY, NOBSPLANE);
			ObservationPointData opd_rupture = ssdr.getObservationData();
			StressSourceDataRupture ssdrcopy = new StressSourceDataRupture(SourceFactory.getStressSourceData(),
					NX, NY, NOBSPLANE);
			ObservationPointData  opd_rupture_copy = ssdrcopy.getObservationData();
			
			//volume sources
			SourceFactory.getStressSourceData().clear();
			Vector3d ureservoir = new Vector3d(0.0, 0.0, -1.0);
			double lengthsource = 40.0, widthsource=40.0;
			// Negates the shared centre vector, so the source sits at z = -2000, and the XZ grid
			// below spans x from -500 to 500 and z from -2500 to -1500.
			rupturePlane.z *= -1.0;
			SourceFactory.createSource(StressSource.SOURCE_RECTANGULAR, rupturePlane, 
					azim, dip, lengthsource, widthsource, 0.0, ureservoir, 0.0, true);
			System.out.println("----------------------- faults onreservoir ------------------");
			
			// create source data
			Vector3d reservoir = SourceFactory.getStressSourceData().get(
					SourceFactory.getStressSourceData().size()-1
					).x;
			// Wraps the new source before the global list is cleared again; from here on the
			// source is reached only through compaction_sources.
			StressSourceData compaction_sources = new StressSourceData(SourceFactory.getStressSourceData());
			SourceFactory.getStressSourceData().clear();
			// scale the sources
			SetupSources.setScale(compaction_sources, MINU, MAXU);
			// Must come before the friction and stress updates so that the copy's observation
			// points already hold the source stresses.
			compaction_sources.calculateAll(opd_rupture_copy);
			ObservationPoint gop_rupture_ref[][] = ssdrcopy.getObservationPointArray();			

			// calculate stress build up along rupture plane
			int loadnumber = 1;
			ssdrcopy.setSfricDfricConstant(sfric, dfric);
			ssdrcopy.generateNoiseFriction(TestHorizontalShearPf.NOISE_FRICTIONANGLE);
			ssdrcopy.getTectonicStresses();
			ssdrcopy.setAllHealed();
			ssdrcopy.updateTotalStressPF();
			ObservationPointData.outputPlane(gop_rupture_ref, 2, basename, 
						"ruptureplanereference", loadnumber);

			Vector3d xzs = new Vector3d(rupturePlane.x-500.0,0.0,rupturePlane.z-500.0);
			Vector3d xze = new Vector3d(rupturePlane.x+500.0,0.0,rupturePlane.z+500.0);
			// The grid is built with observationPointData, which is the object the next
			// calculateAll evaluates.
			ObservationPoint gopXZ[][] = ObservationPoint.getObservationPointArray(xzs, xze, 0, NX, NX,
					observationPointData);
			compaction_sources.calculateAll(observationPointData);
			ObservationPointData.outputPlane(gopXZ, 0, basename, 
						"XZ", loadnumber);

									
		}
		
		
		public static void main(String[] args){
			testb();
		}		
}

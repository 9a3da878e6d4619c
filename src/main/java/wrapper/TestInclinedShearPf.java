/*
 * Runs the same check as the horizontal shear case, but for a rupture plane dipping 63.5 degrees
 * with 50 by 50 patches: it stresses the plane with one 40 by 40 rectangular source of
 * displacement vector (0,0.0,-0.01)…
 */
package wrapper;

import javax.vecmath.Vector3d;

public class TestInclinedShearPf {
	
	public static double E = 10.e9;
	public static double v = 0.35;
	public static double NOISE_FRICTIONANGLE = 0.0;
	public static double NOISE_STRESSINCREMENT = 0.0;
	public static double MINU = 1.0, MAXU = 1.0;
	public static double SFRIC = 37.0, DFRIC = 33.0;
	public static double MAXDIST = 2000;
	public static int NOBSPLANE = 6;
			
	public static void testb(){
		// observationpointdata
		ObservationPointData observationPointData = new ObservationPointData();
		String basename = "C:/Users/Public/wees/data/tests/selrabex/inclinedshear/";
		double sfric = 37.0, dfric = 33.0;
								
		// rupture plane
		double length = 2E2, width = 2E2,
				azim = 90.0, dip = 63.5, depth=2000.0;
		Vector3d u = new Vector3d();
		u.x = 0.0; u.y = 0.0; u.z = 0.0;
		// 50 by 50 gives 2500 rupture patches, each evaluated by calculateAll below.
		int NX = 50, NY=NX;
		
		//sources
		RectangularSource.setStressParameters(E, v);
		PointSource.setStressParameters(E, v);
		
		Vector3d rupturePlane = new Vector3d(0.0, 0.0, depth);
		SetupSources.setRectStressSources(rupturePlane.x, rupturePlane.y, rupturePlane.z,
			length, width, NX, NY, 0.0, azim, dip, u, StressSource.SOURCE_RECTANGULAR);
		System.out.println("----------------------- generated ruputure plane ------------------");
		StressSourceDataRupture ssdr = new StressSourceDataRupture(SourceFactory.getStressSourceData(),
				NX, NY, NOBSPLANE);
		ObservationPointData opd_rupture = ssdr.getObservationData();
		// Built from the same global list as ssdr; both must exist before the list is cleared on
		// the next lines.
		StressSourceDataRupture ssdrcopy = new StressSourceDataRupture(SourceFactory.getStressSourceData(),
				NX, NY, NOBSPLANE);
		ObservationPointData  opd_rupture_copy = ssdrcopy.getObservationData();
		
		SourceFactory.getStressSourceData().clear();
		Vector3d ureservoir = new Vector3d(0.0, -0.01, 0.0);
		double lengthsource = 40, widthsource=40, compaction = 0.0;
		// Flips the centre to z = -2000 for the source, while the rupture patches were generated
		// with +2000.
		rupturePlane.z = -rupturePlane.z;
		SourceFactory.createSource(StressSource.SOURCE_RECTANGULAR, rupturePlane, 
				azim, dip, lengthsource, widthsource, 0.0, ureservoir, 0.0, true);
		System.out.println("----------------------- faults onreservoir ------------------");
		
		Vector3d reservoir = SourceFactory.getStressSourceData().get(
				SourceFactory.getStressSourceData().size()-1
				).x;
		// Captures the only source in the global list before the clear that follows.
		StressSourceData compaction_sources = new StressSourceData(SourceFactory.getStressSourceData());
		SourceFactory.getStressSourceData().clear();
		// scale the sources
		SetupSources.setScale(compaction_sources, MINU, MAXU);
		// Source stresses must be on the copy's points before friction and totals are set.
		compaction_sources.calculateAll(opd_rupture_copy);
		ObservationPoint gop_rupture_ref[][] = ssdrcopy.getObservationPointArray();			
		
		int loadnumber = 1;
		ssdrcopy.setSfricDfricConstant(sfric, dfric);
		ssdrcopy.generateNoiseFriction(NOISE_FRICTIONANGLE);
		ssdrcopy.getTectonicStresses();
		ssdrcopy.setAllHealed();
		// Combines the stresses set by the preceding calls; the order friction, noise, tectonic,
		// healed, update is kept in every case in this package.
		ssdrcopy.updateTotalStressPF();
		ObservationPointData.outputPlane(gop_rupture_ref, 
					  2, basename,
					  "ruptureplanereference", loadnumber);
		
		//set observation grid in XZ plane
		Vector3d xzs = new Vector3d(-1000, 0.0, -4000.0);
		Vector3d xze = new Vector3d(1000, 0.0, 0.0);
		ObservationPoint gopXZ[][] = ObservationPoint.getObservationPointArray(xzs, xze, 0, 20, 40,
				observationPointData);
		compaction_sources.calculateAll(observationPointData);
		ObservationPointData.outputPlane(gopXZ, 0, basename, 
					"XZ", loadnumber);
		
		
		
		
			
	}
	
	
	public static void main(String[] args){
		testb();
	}		
}

/*
 * Loads a 3 by 3 rupture plane, 2000 by 2000 and dipping 60 degrees, in NLOAD equal steps with the
 * stress change from a 27 by 27 reservoir source grid, built either as point sources or as flat
 * rectangular sources. The static SourceFactory list first holds the rupture patches, which are
 * wrapped in ssdr and ssdrcopy, and then holds the reservoir sources, which are wrapped in
 * compaction_sources. ssdrcopy's observation data receives the full reservoir stress once; ssdr
 * then takes that stress in fractions, and after each fraction it is set healed, its totals are
 * updated, checkPf runs and the plane is written.
 */
package wrapper;

import javax.vecmath.Vector3d;

public class TestMultipleLoad {
	
	public static double E = 10.e9;
	public static double v = 0.35;

	public static int NOBSPLANE = 6;
	
	/**
	 * NLOAD must be positive: the loop divides 1.0 by it, and zero gives no load steps at all.
	 */
	public static void testRect(int NLOAD, boolean pointsource, boolean plotsection){
		// observationpointdata
		ObservationPointData observationPointData = new ObservationPointData();
		String basename = "C:/Users/Public/wees/data/tests/selrabex/multipleload/";
		double sfric = 37.0, dfric = 33.0;
								
		// rupture plane
		double length = 2E3, width = 2E3,
				azim = 90.0, dip = 60.0, depth=2000.0;
		Vector3d u = new Vector3d();
		u.x = 0.0; u.y = 0.0; u.z = 0.0;
		int NX = 3, NY=NX;
		
		//sources
		RectangularSource.setStressParameters(E, v);
		PointSource.setStressParameters(E, v);
		
		Vector3d rupturePlane = new Vector3d(0.0, 0.0, depth);
		double length_width = 2E3;
		// Uses length_width for both sides; length and width are not passed here.
		SetupSources.setRectStressSources(rupturePlane.x, rupturePlane.y, rupturePlane.z,
			length_width, length_width, NX, NY, 0.0, azim, dip, u, StressSource.SOURCE_RECTANGULAR);
		StressSourceDataRupture ssdr = new StressSourceDataRupture(SourceFactory.getStressSourceData(),
				NX, NY, NOBSPLANE);
		ObservationPointData opd_rupture = ssdr.getObservationData();
		StressSourceDataRupture ssdrcopy = new StressSourceDataRupture(SourceFactory.getStressSourceData(),
				NX, NY, NOBSPLANE);
		ObservationPointData  opd_rupture_copy = ssdrcopy.getObservationData();
		SourceFactory.getStressSourceData().clear();
		
		// compaction source
		Vector3d reservoir = new Vector3d(-500.0, 0.0, depth);
		// Reassigns NX and NY, so the rupture objects keep the 3 by 3 size they were built with
		// while the reservoir grid gets 27 by 27.
		length_width = 950; NY = 27; NX = NY;
		double compaction = 1.0;
		if (pointsource){
			SetupSources.setPointStressSources(
				reservoir.x, reservoir.y, reservoir.z,
				length_width, NX, NY, compaction,
				null, 0.0
			);
		} else {
			// Mutates the same u vector that was passed for the rupture patches, only after those
			// patches were created.
			u.y = 0.1;
			SetupSources.setRectStressSources(reservoir.x, reservoir.y, reservoir.z,
				length_width, length_width, NX, NY, 0.0, 90.0, 0.0,
				u, StressSource.SOURCE_RECTANGULAR);
		}
		StressSourceData compaction_sources = new StressSourceData(SourceFactory.getStressSourceData());
		
		compaction_sources.calculateAll(opd_rupture_copy);
		ObservationPoint gop_rupture_ref[][] = ssdrcopy.getObservationPointArray();			
		int loadnumber = 1;
		
		if (plotsection){
			Vector3d xzs = new Vector3d(-2000,0.0,-4000.0);
			Vector3d xze = new Vector3d(2000,0.0,0.0);
			ObservationPoint gopXZ[][] = ObservationPoint.getObservationPointArray(xzs, xze, 0, 40, 40,
					observationPointData);
			compaction_sources.calculateAll(observationPointData);
			ObservationPointData.outputPlane(gopXZ, 0, basename, 
						"XZ", loadnumber);
		} else compaction_sources.calculateAll(observationPointData);
		
		ObservationPointData.outputPlane(gop_rupture_ref, 
						  2, basename,
						  "ruptureplanereference", loadnumber);
		// The global list still holds the reservoir sources here; it is cleared right after.
		SourceFactory.getStressSourceData().calculateAll(observationPointData);

		SourceFactory.getStressSourceData().clear();
		
		// ssdr evaluates its own sources at its own observation data before friction and tectonic
		// stress are set and before any load step.
		ssdr.calculateAll(opd_rupture);
		ssdr.setSfricDfricConstant(sfric, dfric);
		ssdr.getTectonicStresses();
		ObservationPoint gopRupture[][] = ssdr.getObservationPointArray();
		String subdir = "ruptureplane";
		
		for (int i=0; i<NLOAD; i++){
			// Adds 1.0/NLOAD of the copy's stress change per step; with NLOAD = 4 each step passes
			// 0.25, and the four factors sum to 1.0.
			ssdr.opd.incrementStressChange(opd_rupture_copy, 1.0/NLOAD, 0.0);
			// set state to healed
			ssdr.setAllHealed();
			ssdr.updateTotalStressPF();
		
			ssdr.checkPf(0);
			
			// output observation data along the rupture plane
			ObservationPointData.outputPlane(gopRupture,
				   2,basename, "ruptureplane", i);
		}
	}		

	
	
	public static void main(String[] args){
		boolean pointsource = true;
		boolean plotsection = true;
		int NLOAD = 1;
		// The negations give rectangular reservoir sources and no section plot, with a single load
		// step.
		testRect(NLOAD, !pointsource, !plotsection); 
	}		

}

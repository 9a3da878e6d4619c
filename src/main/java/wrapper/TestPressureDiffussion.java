/*
 * Drives a pressure-injection run on a 1200 by 1200 rupture plane, 60 by 60 patches, dipping 63.5
 * degrees at depth 5000. The plane is built from the static SourceFactory list, which is then
 * cleared; friction, friction noise and tectonic stress are set once per Monte Carlo pass. Each
 * load step updates the pressure from a typical PressureWell centred on patch (30,30) at the
 * current time, sets all patches healed, updates totals and runs checkPfSeedStack with one
 * PatchStack that persists across steps. Plane snapshots are written before and after the check at
 * fixed step intervals, together with seismic events and patch problems, and an XZ section is
 * plotted at the end.
 */
package wrapper;

import java.util.logging.Level;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import logging.Logging;

public class TestPressureDiffussion {
	
	// variables
	public static double E = 10.e9;
	public static double v = 0.35;
	public static int JSTART = 5, RANDOMSEED = 1, NOBSPLANE = 6;
	public static double NOISE_FRICTIONANGLE = 2.0, SFRIC = 41.0, DFRIC = 40.0;
	public static double MAXDIST = 2000;
	public static int CALCMODE_PRESSURE = 1;
	/**
	 * CALCMODE equals CALCMODE_PRESSURE, so the pressure branch below is always taken.
	 */
	public static int CALCMODE = CALCMODE_PRESSURE;
	
	
	public static void testb(){
		// observationpointdata
		ObservationPointData observationPointData = new ObservationPointData();
		String basename = "C:/Users/Public/wees/data/tests/selrabex/pressure/";
		double sfric = SFRIC, dfric = DFRIC;
								
		// rupture plane
		double length = 1200E0, width = 1200E0,
				azim = 90.0, dip = 63.5, depth=5000.0;
		Vector3d u = new Vector3d();
		u.x = 0.0; u.y = 0.0; u.z = 0.0;
		int NX = 60, NY=NX;
		
		//sources
		RectangularSource.setStressParameters(E, v);
		PointSource.setStressParameters(E, v);
		
		Vector3d rupturePlane = new Vector3d(0.0, 0.0, depth);
		SetupSources.setRectStressSources(rupturePlane.x, rupturePlane.y, rupturePlane.z,
			length, width, NX, NY, 0.0, azim, dip, u, StressSource.SOURCE_RECTANGULAR);
		System.out.println("----------------------- generated ruputure plane ------------------");
		StressSourceDataRupture ssdr = new StressSourceDataRupture(SourceFactory.getStressSourceData(),
				NX, NY, NOBSPLANE);
		
		SourceFactory.getStressSourceData().clear();
		int NLOAD = 3600, DLOAD = 1;
		double endtime = 1.0;
		double Qwell = 0.0;
		Matrix3d deltaStress = new Matrix3d();
		if (CALCMODE==CALCMODE_PRESSURE){
			Qwell = 50.0; endtime = 50.0;
			// Compound assignment casts back to int: 3600 * 50.0 / 1 gives 180000 steps, so
			// NLOAD/endtime in the loop is 3600.0 steps per time unit.
			NLOAD *= endtime/(double)DLOAD;
		}
		
		System.out.println("----------------------- faults onreservoir ------------------");
		
		// runmultiple times (Monte Carlo)
		for (int iran = 0; iran < 1; iran ++){
			ssdr.setSfricDfricConstant(sfric, dfric);
			ssdr.generateNoiseFriction(NOISE_FRICTIONANGLE);
			ssdr.getTectonicStresses();
			ssdr.opd.clearOutput();
			// get structure of observation points along rupture plane
			// for output
			ObservationPoint gopRupture[][] = ssdr.getObservationPointArray();
			String subdir = "ruptureplane";
			double start = 0.0;
						
			// Created once per pass and handed to every checkPfSeedStack call, so its contents
			// carry over from one load step to the next.
			PatchStack ps = new PatchStack();
			
			PressureWell pw = PressureWell.getTypicalWell();
			
			// select central patch for pressure increase
			int icentral = NX/2, jcentral = NY/2;
			
			for (int i = 0; i < NLOAD; i ++){
				System.out.println("------------ NEW loading step "
						+ i
						+ " ------------------");
				
				// i*DLOAD is divided by the steps per time unit, NLOAD/endtime; for example,
				// i = 3600 gives time 1.0.
				double time = i*DLOAD/(NLOAD/endtime);
				
				// update pressures
				ssdr.updatePressure(pw, Qwell, time, icentral, jcentral);
				// set state to healed
				ssdr.setAllHealed();
				ssdr.updateTotalStressPF();
							
				// Written before checkPfSeedStack; i = 0 gives index (0+1)/3600 = 0, then i = 3599
				// gives index 1, i = 7199 index 2, and so on.
				if (i==0 || (i*DLOAD+1) % 3600 == 0){
					ObservationPointData.outputPlane(gopRupture,
							2, basename, "ruptureplane", ((i*DLOAD+1)/3600));
				}				
				
				// MAXDIST 2000 and the shared PatchStack are passed on every step.
				ssdr.checkPfSeedStack(i, MAXDIST, ps);
				
				System.out.println("------------ STABELIZED STRESS  ------------------");			
				System.out.println("---------- --END LOAD STEP "
					+ i
					+ " ------------------------");
				System.out.println();
							
				// Same steps as the pre-check snapshot, but after the check; the plane file uses
				// the raw step i (3599, 7199, ...), while the event and problem files use the
				// prefix (i*DLOAD+1)/3600 (1, 2, ...).
				if ((i*DLOAD+1)%3600 == 0){
					ObservationPointData.outputPlane(gopRupture, 2, basename,
					"ruptureplane_afterrupture", i);
					
					// write all seismic events for this time step
					ssdr.writeSeismicEvents(0,0,basename+((i*DLOAD+1)/3600)+"_");
					ssdr.writePatchProblems(basename+((i*DLOAD+1)/3600)+"_");
				}							

					
			} // end load loop
			
			//set observation grid in XZ plane
			ssdr.plotSectionXZ(basename, "XZdislocation", -1000,1000,0.,-6000,20,null);
			
		}
	}

		public static void main(String[] args) {
			Logging.setLogHandler(Level.FINE);
			testb();
		}
		

}

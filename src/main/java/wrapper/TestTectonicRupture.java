/*
 * Loads a 14000 by 4000 rupture plane, 30 by 10 patches, dipping 62 degrees at depth 10000, with a
 * uniform stress increment in 15000 steps and resolves failures after each step. The static
 * SourceFactory list holds the rupture patches only while ssdr is built, then it is cleared.
 * Friction, friction noise and tectonic stress are set once; each step adds deltaStress to the
 * tectonic stress, sets all patches healed, updates totals and runs checkPfSeedStack with one
 * PatchStack that persists across steps. Plane snapshots before and after the check, seismic
 * events and patch problems are written every 100 steps, and an XZ section is plotted at the end.
 */
package wrapper;

import java.util.logging.Level;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import logging.Logging;

public class TestTectonicRupture {
	
	// variables
	public static double E = 10.e9;
	public static double v = 0.35;
	public static int JSTART = 5;
	public static double NOISE_FRICTIONANGLE = 3.0;
	public static double NOISE_STRESSINCREMENT = 0.0;
	public static double MINU = 1.0, MAXU = 1.0;
	public static double SFRIC = 34.5, DFRIC = 33.0;
	public static double MAXDIST = 1000;
	public static int CALCMODE_EXTENSION = 1;
	/**
	 * CALCMODE equals CALCMODE_EXTENSION, so the stress increment is always set.
	 */
	public static int CALCMODE = CALCMODE_EXTENSION;
	public static int NOBSPLANE = 6;
	
	
	public static void testb(){
		// observationpointdata
		ObservationPointData observationPointData = new ObservationPointData();
		String basename = "C:/Users/Public/wees/data/tests/selrabex/tectonicrupture/";
		double sfric = SFRIC, dfric = DFRIC;
								
		// rupture plane
		double length = 14000.0, width = 4000.0,
				azim = 90.0, dip = 62.0, depth=10000.0;
		Vector3d u = new Vector3d();
		u.x = 0.0; u.y = 0.0; u.z = 0.0;
		int NX = 30, NY=10;
		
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
		int NLOAD = 15000;
		// A new Matrix3d is all zeros, so only m00 becomes nonzero.
		Matrix3d deltaStress = new Matrix3d();
		if (CALCMODE==CALCMODE_EXTENSION){
			double totalload = -6.0; // MPa
			deltaStress.m00 = totalload*1.0e6;
			// Scales every element by -1/15000: m00 = -6e6 * -1/15000 = 400 per step, and over
			// 15000 steps the increments sum to 6e6.
			deltaStress.mul(-1.0/(double)NLOAD);
		}
		
		System.out.println("----------------------- faults onreservoir ------------------");
		ssdr.setSfricDfricConstant(sfric, dfric);
		ssdr.generateNoiseFriction(TestTectonicRupture.NOISE_FRICTIONANGLE);
		ssdr.getTectonicStresses();
		// get structure of observation points along rupture plane
		// for output
		ObservationPoint gopRupture[][] = ssdr.getObservationPointArray();
		String subdir = "ruptureplane";
		double start = 0.0;
					
		PatchStack ps = new PatchStack();
		
		// With start = 0.0 the factor is 0.0 * 15000 = 0, so no stress is added before the loop; a
		// start of 0.5 would add the first half of the load at once.
		ssdr.opd.incrementTectonicStress(deltaStress, start*NLOAD);
		
		for (int i = 0; i < NLOAD; i ++){
			System.out.println("------------ NEW loading step "
					+ i
					+ " ------------------");
			
			ssdr.opd.incrementTectonicStress(deltaStress, 1.0);
			// set state to healed
			ssdr.setAllHealed();
			ssdr.updateTotalStressPF();
						
			// Written before the check, at i = 0 and then at i = 99, 199, ..., each file named by
			// i.
			if (i==0 || (i+1) % 100 == 0){
				ObservationPointData.outputPlane(gopRupture,
						2, basename, "ruptureplane", i);
			}				
			
			ssdr.checkPfSeedStack(i, MAXDIST, ps);
			
			System.out.println("------------ STABELIZED STRESS  ------------------");			
			System.out.println("---------- --END LOAD STEP "
				+ i
				+ " ------------------------");
			System.out.println();
						
			// Same steps as the pre-check snapshot, so before and after files for a step share the
			// index i, and the event and problem files use i as their prefix.
			if ((i+1)%100 == 0){
				ObservationPointData.outputPlane(gopRupture, 2, basename,
				"ruptureplane_afterrupture", i);
				
				// write all seismic events for this time step
				ssdr.writeSeismicEvents(0,0,basename+i+"_");
				ssdr.writePatchProblems(basename+i+"_");
			}							

				
		} // end load loop
		//set observation grid in XZ plane
		ssdr.plotSectionXZ(basename, "XZdislocation", -10000,10000,0,-15000,100,null);
	}
	
	
	public static void main(String[] args) {
		Logging.setLogHandler(Level.FINE);
		testb();
	}
	

}

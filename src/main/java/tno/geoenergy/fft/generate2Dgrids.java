/*
 * Drives SpectralSimulation2D from static settings. Each call builds a simulator from NX, NY, DX
 * and DY, runs SAMPLES realisations and writes them as FORMAT files with extension EXT, so
 * changing a field affects every later call.
 */
package tno.geoenergy.fft;

import tno.geoenergy.data.VariogramModel;
import tno.geoenergy.data.VariogramStructure;

public class generate2Dgrids {

	public static int SAMPLES = 1;
	public static int NX = 128;
	public static int NY = 128;
	public static double DX = 10.;
	public static double DY = 10.;	
	public static String FORMAT = "ARC";
	public static String EXT = "asc";

	public static void generateRealisations(String name, String path, VariogramModel vm, double mean, double sd, boolean log) {
		SpectralSimulation2D sim2D = new SpectralSimulation2D(NX, NY, DX, DY);
		sim2D.setVariogram(vm);
		sim2D.setNumSamples(SAMPLES);
		sim2D.runSimulations();
		sim2D.writeRealisationsToGrid(name, EXT, FORMAT, path, mean, sd, log);
	}

	/**
	 * Runs the simulation once and writes the same realisations once per name. All outputs
	 * therefore share one underlying field and differ only in mean, sd and log, and each of those
	 * arrays needs at least name.length entries.
	 */
	public static void generateCoupledRealisations(String[] name, String path, VariogramModel vm, double[] mean, double[] sd, boolean[] log) {
		SpectralSimulation2D sim2D = new SpectralSimulation2D(NX, NY, DX, DY);
		sim2D.setVariogram(vm);
		sim2D.setNumSamples(SAMPLES);
		sim2D.runSimulations();
		for(int i=0; i<name.length; i++) {
			sim2D.writeRealisationsToGrid(name[i], EXT, FORMAT, path, mean[i], sd[i], log[i]);
		}
	}
	
	public static void main(String[] args) {

		String filepath = "D:/temp/sandbox/FFT/";
		for(int i =1;i<4;i++) {
			// The loop index is passed as the structure type code, and each model adds a nugget
			// structure; outputs are named like variogram_1[0].asc.
			VariogramModel vm = new VariogramModel(new VariogramStructure(i,500.,45.,4.,.9));
			vm.addStructure(new VariogramStructure(VariogramStructure.NUGGET, 1.,.1));
			generateRealisations("variogram_" + i, filepath, vm, 0., 1., false);
		}
	}
}

/*
 * Generates two-dimensional Gaussian random fields by the spectral method. A centred, zero-mean
 * covariance map built from the variogram model is transformed once with a real forward FFT, and
 * each realisation copies that spectrum, replaces its phases with random ones and inverts it.
 * runSimulations must run before any getter or writer, since they all read the realisations array
 * it fills. The writers turn each realisation into a Grid from an nx by ny window offset by
 * nxshift and nyshift, applying mean, standard deviation and an optional exponential.
 */
package tno.geoenergy.fft;

import java.util.Random;

import org.jtransforms.fft.DoubleFFT_2D;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.VariogramModel;
import tno.geoenergy.data.VariogramStructure;

public class SpectralSimulation2D extends SpectralSimulation {

	/**
	 * Optional template grid: when set, output grids copy it instead of being built from nx, ny,
	 * dx and dy.
	 */
	Grid mask;
	/**
	 * Indexed [realisation][i][j] over the simulation size nxs by nys, which can differ from the
	 * output size nx by ny.
	 */
	double[][][] realisations;
	/**
	 * Holds the covariance map, then its scaled spectrum, which every realisation copies before
	 * changing it.
	 */
	double[][] fftarray;
	double[][] samplearray;
	
	public SpectralSimulation2D(int nx, int ny, double dx, double dy) {
		this.nx = nx;
		this.ny = ny;		
		this.dx = dx; 
		this.dy = dy;
	}

	public SpectralSimulation2D(Grid g) {
		mask = g;
		nx = g.nx;
		ny = g.ny;
		dx = g.dx;
		dy = g.dy;
	}

	static Random random = new Random();
	/**
	 * Fills every cell of each realisation with one standard normal draw, so each field is
	 * constant in space but differs between realisations; init is not called and no spectrum is
	 * built.
	 */
	public void runCorrelatedSimulations() {
		generateNrOfSimulationsPoints();
		realisations = new double[numSamples][nxs][nys];
		for(int k=0; k<numSamples;k++){
			double s = random.nextGaussian();
			for(int i=0; i<nxs; i++) {
				for(int j=0; j<nys; j++) {
					realisations[k][i][j]=s;
				}
			}
		}		
	}
	
	public void runSimulations() {
		
		init();
		generateNrOfSimulationsPoints();
		realisations = new double[numSamples][nxs][nys];
		fftarray = new double[nxs][nys];
		
		DoubleFFT_2D fft2 = new DoubleFFT_2D(nxs, nys); 
		fillCovariance();
		fft2.realForward(fftarray);
		scaleShiftFrequency();
		// Dropping the transform and requesting garbage collection lets the transform object be
		// reclaimed before the loop below allocates new ones.
		fft2=null;System.gc();

		// generate realizations
		for (int r=0; r<numSamples;r++) {
			fft2 = new DoubleFFT_2D(nxs, nys);
			// A fresh array is needed each time because realisations[r] keeps a reference to it;
			// reusing one array would make every realisation the same.
			samplearray = new double[nxs][nys];
			// reset
			for(int i=0; i<nxs; i++)
				for(int j=0; j<nys; j++)
					samplearray[i][j] = fftarray[i][j];
			randomphasespectum();
			// The inverse is unscaled (false), so no division by nxs*nys happens here; the only
			// size scaling is the one scaleShiftFrequency applied to the shared spectrum.
			fft2.realInverse(samplearray, false);
			realisations[r] = samplearray;	
			fft2=null;System.gc();
		}	
	}

	/**
	 * Sets each packed complex coefficient to the square root of its modulus with a phase from
	 * getRandomPhase; e.g. re 3 and im 4 give (9+16)^(1/4) = sqrt(5), about 2.236.
	 */
	private void randomphasespectum() {

		for(int i=0; i<nxs; i++) {
			for(int j=0; j< nys/2; j++) {
				double phi = getRandomPhase();
				// Only the [0][0] and [0][1] slots get this branch: each is taken as a real value,
				// given the square root of its magnitude and multiplied by the cosine of its own
				// phase, so its sign can flip.
				if (i==0 && j==0) {
					double amplitude = Math.pow(Math.abs(samplearray[i][0]), 0.5);
					samplearray[i][0] = amplitude*Math.cos(phi);
					phi = getRandomPhase();
					amplitude = Math.pow(Math.abs(samplearray[i][1]), 0.5);
					samplearray[i][1] = amplitude*Math.cos(phi);
				}
				else {
					double amplitude = Math.pow(Math.pow(samplearray[i][2*j], 2) + Math.pow(samplearray[i][2*j+1], 2), 1./4);
					samplearray[i][2*j] = amplitude*Math.cos(phi);
					samplearray[i][2*j+1] = -amplitude*Math.sin(phi);
				}
			}
		}
	}
	
	/**
	 * Divides every coefficient by nxs*nys/4, e.g. 262144 for a 1024 by 1024 simulation grid.
	 */
	private void scaleShiftFrequency() {
		for(int i=0; i<nxs; i++)
			for(int j=0; j<nys;j++)
					fftarray[i][j] /= 1./4 * nxs * nys;
	}

	/**
	 * Sums the covariance of every structure at each cell's offset from (xshift, yshift), after
	 * mapping the offset through that structure's caa, cac and cab coefficients as a symmetric 2
	 * by 2 matrix.
	 */
	private void fillCovariance() {
	
		double covarmean = 0.;
		for(int i=0; i<nxs; i++) {
			for(int j=0; j<nys;j++) {
				double dx_s = i*dx - xshift;
				double dy_s = j*dy - yshift;

				double cov = 0.;					
				for( VariogramStructure vs : variogramModel.structures) {
					double dx_sa = dx_s*vs.caa + dy_s*vs.cac;
					double dy_sa = dx_s*vs.cac + dy_s*vs.cab;
					double h = Math.sqrt(Math.pow(dx_sa, 2) + Math.pow(dy_sa, 2)); 
					cov+= vs.getCovariance(h);
				}
				fftarray[i][j] = cov; 							
				covarmean += cov;
				}
			}
		covarmean /= (double)(nxs*nys);
		// After the mean is removed, this scale keeps a cell equal to totalsill at totalsill: with
		// sill 1 and mean 0.2 the scale is 1.25, and (1-0.2)*1.25 = 1. If the mean equals
		// totalsill, the scale is infinite.
		double scale = variogramModel.totalsill / (variogramModel.totalsill - covarmean);
		for(int i=0; i<nxs; i++) { 
			for(int j=0; j<nys;j++) {
				fftarray[i][j] = (fftarray[i][j]-covarmean)*scale;
			}
		}
	}


	
	/**
	 * Writes realisation 0 unscaled (mean 0, sd 1, no log) in ARC format to exactly the given
	 * path.
	 */
	private void resampleToGrid(String path){
		resampleToGrid("","ARC",path,0,0.,1.,false);	
	}
	
	public void writeRealisationsToGrid(String name, String ext, String format, String path, double mean, double sd, boolean log) {
		for(int r=0; r<numSamples; r++) {
			// prepare filename
			String newName = name+"["+r+"]."+ext;
			resampleToGrid(newName, format, path, r, mean, sd, log);
		}
	}	
	
	private void resampleToGrid(String name, String format, String path, int r, double mean,  double sd, boolean islog){
		Grid g_out;
		if(this.mask!=null)
			g_out = new Grid(this.mask);
		else {
			g_out = new Grid(0,0,0,(float) dx, (float) dy,nx,ny,-999.25F);
		}
		g_out.setDataFormat(format);
		g_out.setFileName(path+name);
		// Output cell (i,j) reads simulation cell (i+nxshift, j+nyshift), so each shift plus its
		// output size must stay within nxs or nys. With islog the scaled value is exponentiated,
		// giving a lognormal field.
		for (int i=0; i<nx; i++) {
			for (int j=0; j<ny; j++) {
				if(islog) 
					g_out.values[i][j] =(float) Math.exp(realisations[r][i+nxshift][j+nyshift]*sd + mean);
				else 
					g_out.values[i][j] = (float) (realisations[r][i+nxshift][j+nyshift]*sd + mean);	
			}
		}
		// Write failures are printed and not rethrown, so writeRealisationsToGrid goes on with the
		// next realisation.
		try {
			g_out.write();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes any rectangular array as an ARC grid with the simulation cell sizes. Unlike the
	 * writer above, it rethrows a write failure as a RuntimeException, and val must be non-empty
	 * because val[0] gives the column count.
	 */
	public void gridOutput(String path, double[][] val) {
		Grid out = new Grid(0,0,0,(float) dx, (float) dy,val.length,val[0].length,-999.25F);
		out.setDataFormat("ARC");
		out.setFileName(path);
		for (int i=0; i<val.length; i++) {
			for (int j=0; j<val[0].length; j++) {
				out.values[i][j] = (float) val[i][j];
			}
		}
		try {
			out.write();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}		
	}

	/**
	 * Scales the realisations to the given mean and standard deviation
	 * @param mean
	 * @param sd
	 */
	public double[][][] getRealisations(double mean, double sd) {
		// Copies cells from index 0 in each dimension, without the nxshift and nyshift offsets
		// that the grid writer uses.
		double[][][] results = new double[numSamples][nx][ny];
		for(int r=0; r<numSamples; r++) {
			for(int i=0; i<nx; i++) {
				for(int j=0; j<ny; j++) {
					results[r][i][j] = realisations[r][i][j]*sd + mean;	
				}
			}			
		}
		return results;
	}

	public double[][] getRealisations_flat(double mean, double sd) {
		double[][] results = new double[numSamples][nx*ny];
		for(int r=0; r<numSamples; r++) {
			for(int i=0; i<nx; i++) {
				for(int j=0; j<ny; j++) {
					// Row-major flattening: with ny = 4, cell (2,1) lands at 2*4+1 = 9.
					results[r][i*ny+j] = realisations[r][i][j]*sd + mean;	
				}
			}
		}
		return results;
	}
		
	/**
	 * Prints the mean and population variance (dividing by the cell count) of a non-empty
	 * rectangular array; the row length is taken from the first row.
	 */
	public static void calcMeanVar(double[][] a) {
		double mean = 0.;
		double variance = 0.;
		
		for (int i=0; i<a.length; i++) {
			for (int j=0; j<a[0].length; j++) {
				mean += a[i][j];
			}
		}
		mean /= a.length*a[0].length;
		for (int i=0; i<a.length; i++) {
			for (int j=0; j<a[0].length; j++) {
				variance+= Math.pow((mean-a[i][j]), 2);
			}
		}	
		variance/= a.length*a[0].length;
		System.out.println("mean "+mean +" variance "+ variance);
	}
	
	/**
	 * Times one 1024 by 1024 realisation with a single spherical structure of range 500 and writes
	 * it as an ARC grid.
	 */
	public static void main(String[] args) {
		long startTime = System.currentTimeMillis();


		// Tests
		int range = 500;
		SpectralSimulation2D app = new SpectralSimulation2D(1024,1024,1.,1.);

		VariogramModel vm = new VariogramModel(
				new VariogramStructure(VariogramStructure.SPHERICAL, range, 0., 1., 1.));
		app.setVariogram(vm);
		app.setNumSamples(1);
		app.runSimulations();
		app.resampleToGrid("C:\\Users\\user\\TMP\\spec2D"+range+".asc");
		
		long estimatedTime = System.currentTimeMillis() - startTime;
        System.out.println(estimatedTime+ " ms");
	}

}

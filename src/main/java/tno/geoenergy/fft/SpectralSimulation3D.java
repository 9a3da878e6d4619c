/*
 * Generates three-dimensional Gaussian random fields by the same spectral method as the 2D class,
 * on a grid sized from a Voxet or from explicit dimensions. fillCovariance builds a zero-mean
 * covariance volume centred at the maximum variogram range, and one forward real FFT turns it into
 * a shared spectrum. Each realisation is then a random-phase copy of that spectrum, inverted
 * without normalisation. runSimulations must fill realisations before the getters rescale them by
 * mean and standard deviation.
 */
package tno.geoenergy.fft;

import org.jtransforms.fft.DoubleFFT_3D;

import tno.geoenergy.data.VariogramModel;
import tno.geoenergy.data.VariogramStructure;
import tno.geoenergy.data.Voxet;

public class SpectralSimulation3D extends SpectralSimulation {

    Voxet mask; 
    /**
     * Indexed [realisation][i][j][k] over the simulation size nxs, nys and nzs.
     */
    double[][][][] realisations;
    double[][][] fftarray;
    double[][][] samplearray;
    
    public SpectralSimulation3D(int nx, int ny, int nz, double dx, double dy, double dz) {
		this.nx = nx;
		this.ny = ny;		
		this.nz = nz;		
		this.dx = dx; 
		this.dy = dy;
		this.dz = dz;
	}

    public SpectralSimulation3D(Voxet v) {
    	mask = v;
		nx = v.getNx();
		ny = v.getNy();
		nz = v.getNz();
		dx = v.getDx();
		dy = v.getDy();
		dz = v.getDz();
	}

    public void runSimulations() {
		init();
		generateNrOfSimulationsPoints();
		realisations = new double[numSamples][nxs][nys][nzs];
		fftarray = new double[nxs][nys][nzs];
		
		DoubleFFT_3D fft3 = new DoubleFFT_3D(nxs, nys, nzs); 
		System.out.println("fft size "+nxs*nys*nzs+ " realisations: " +numSamples);

		fillCovariance();
		fft3.realForward(fftarray);
		scaleShiftFrequency();
		fft3=null;System.gc();

		// generate realizations
		for (int r=0; r<numSamples;r++) {
			fft3 = new DoubleFFT_3D(nxs, nys, nzs);
			// A new array is needed each time because realisations[r] stores the reference.
			samplearray = new double[nxs][nys][nzs];
			// reset
			for(int i=0; i<nxs; i++)
				for(int j=0; j<nys; j++)
					for(int k=0; k<nzs; k++)
						samplearray[i][j][k] = fftarray[i][j][k];
			randomphasespectum();
			fft3.realInverse(samplearray, false);
			realisations[r] = samplearray;	
			fft3=null;System.gc();
		}	
	}

	/**
	 * Sets each packed coefficient to the square root of its modulus with a random phase; e.g. re
	 * 3 and im 4 give amplitude sqrt(5), about 2.236.
	 */
	private void randomphasespectum() {

		for(int i=0; i<nxs; i++) {
			for(int j=0; j<nys;j++) {
				for(int k=0; k< nzs/2; k++) {
					double phi = getRandomPhase();
					// At k=0, the four (i,j) pairs made from 0 and half each size treat slots 0
					// and 1 as separate real values. Each gets the square root of twice its
					// magnitude, so a value of 8 becomes 4 times the cosine of its own phase.
					if ((i==0 || i==nxs/2) && (j==0||j==nys/2) && k==0) {
						double amplitude = Math.pow(Math.abs(2.*samplearray[i][j][0]), 0.5);
						samplearray[i][j][0] = amplitude*Math.cos(phi);
						phi = getRandomPhase();
						amplitude = Math.pow(Math.abs(2.*samplearray[i][j][1]), 0.5);
						samplearray[i][j][1] = amplitude*Math.cos(phi);
					}
					else {
						double amplitude = Math.pow(Math.pow(samplearray[i][j][2*k], 2) + Math.pow(samplearray[i][j][2*k+1], 2), 1./4);
						samplearray[i][j][2*k] = amplitude*Math.cos(phi);
						samplearray[i][j][2*k+1] = -amplitude*Math.sin(phi);
					}
				}
			}
		}
	}
	
	/**
	 * Divides by nxs*nys*nzs/4, e.g. 65536 when each simulation dimension is 64.
	 */
	private void scaleShiftFrequency() {
		for(int i=0; i<nxs; i++) {
			for(int j=0; j<nys;j++) {
				for(int k=0; k<nzs; k++) {
					fftarray[i][j][k] /= 1./4 * nxs * nys * nzs;			
				}
			}
		}
	}


	/**
	 * Unlike the 2D version, distance here is isotropic, with no anisotropy coefficients applied,
	 * and this method sets the three shifts itself before using them.
	 */
	private void fillCovariance() {
		// shift the covariance origin by the maximum variogram range
		xshift = variogramModel.maxrange;
		yshift = variogramModel.maxrange;
		zshift = variogramModel.maxrange;
		
		double covarmean = 0.;
		for(int i=0; i<nxs; i++) {
			for(int j=0; j<nys;j++) {
				for(int k=0; k<nzs; k++) {
					double dx_s = i*dx - xshift;
					double dy_s = j*dy - yshift;
					double dz_s = k*dz - zshift;					
					double h = Math.sqrt( 
							(Math.pow(dx_s, 2) + Math.pow(dy_s, 2) + Math.pow(dz_s, 2)));

					double cov = 0.;					
					for( VariogramStructure vs : variogramModel.structures) {
						cov+= vs.getCovariance(h);
					}
					fftarray[i][j][k] = cov;
					covarmean += cov;
				}
			}
		}
		covarmean /= (double)(nxs*nys*nzs);
		// As in 2D, this scale maps a cell equal to totalsill back to totalsill after the mean is
		// removed; sill 1 and mean 0.1 give scale 1/0.9, and (1-0.1)/0.9 = 1.
		double scale = (variogramModel.totalsill)/ (variogramModel.totalsill - covarmean);
		for(int i=0; i<nxs; i++) {
			for(int j=0; j<nys;j++) {
				for(int k=0; k<nzs; k++) {
					fftarray[i][j][k] = (fftarray[i][j][k]-covarmean)*scale;
				}
			}
		}
		

	}

	
	/**
	 * Scales the realisations to the given mean and standard deviation
	 * @param mean
	 * @param sd
	 */
	public double[][][][] getRealisations(double mean, double sd) {
		
		// Copies cells from index 0 in each dimension and applies value*sd + mean.
		double[][][][] results = new double[numSamples][nx][ny][nz];
		for(int r=0; r<numSamples; r++) {
			for(int i=0; i<nx; i++) {
				for(int j=0; j<ny; j++) {
					for(int k=0; k<nz; k++) {
						results[r][i][j][k] = realisations[r][i][j][k]*sd + mean;
					}
				}
			}
		}
		
		return results;
	}
	
	public double[][] getRealisations_flat(double mean, double sd) {
		double[][] results = new double[numSamples][nx*ny*nz];
		for(int r=0; r<numSamples; r++) {
			for(int i=0; i<nx; i++) {
				for(int j=0; j<ny; j++) {
					for(int k=0; k<nz; k++) {
						// Row-major order with k fastest: with ny = nz = 4, cell (1,2,3) goes to
						// 16+8+3 = 27.
						results[r][i*ny*nz+j*nz+k] = realisations[r][i][j][k]*sd + mean;
					}
				}
			}	
		}
		return results;
	}
	
	/**
	 * Runs 100 realisations on a 64-cubed grid with one spherical structure and discards the
	 * rescaled result.
	 */
	public static void main(String[] args) {

		// Tests
		SpectralSimulation3D app = new SpectralSimulation3D(64, 64, 64, 1., 1., 1.);
		VariogramModel vm = new VariogramModel(new VariogramStructure(VariogramStructure.SPHERICAL, 50., 1.));
		app.setVariogram(vm);
		app.setNumSamples(100);
		app.runSimulations();
		app.getRealisations(0., 1.);

		
	}

}

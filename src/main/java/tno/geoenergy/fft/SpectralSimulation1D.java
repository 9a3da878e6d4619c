package tno.geoenergy.fft;

import org.jtransforms.fft.DoubleFFT_1D;

import tno.geoenergy.data.VariogramModel;
import tno.geoenergy.data.VariogramStructure;

/**
 * One-dimensional simulation that keeps the amplitudes of the covariance spectrum and draws new
 * random phases for every realisation.
 */
public class SpectralSimulation1D extends SpectralSimulation{

	double realisations[][];
	double fftarray[];
	double samplearray[];

	public SpectralSimulation1D(int nx,double dx){
		this.nx=nx;
		this.dx=dx;
	}


	public void runSimulations(){
		init();
		generateNrOfSimulationsPoints();
		// Rows are nxs long, but getRealisations returns only the first nx points of each.
		realisations = new double[numSamples][nxs];
		fftarray  = new double[nxs];
		DoubleFFT_1D fft1 = new DoubleFFT_1D(nxs);

		System.out.println("fft size: "+nxs+" realisations: "+numSamples);

		// calculate the covariance
		// as vector : indices there are 1D
		fillCovariance();

		fft1.realForward(fftarray);

		scaleShiftFrequency();
		
		
		fft1 = null;
		// The transform is dropped and collection is requested to limit memory use; results do not
		// depend on it.
		System.gc();


		for(int r = 0; r< numSamples; r++){

			fft1 = new DoubleFFT_1D(nxs);

			samplearray = new double[nxs];
			// The spectrum is copied so that every realisation starts from the same amplitudes.
			for(int i = 0 ; i < nxs;i++){
				samplearray[i] = fftarray[i];
			}


			randomphasespectum();

			// The inverse is not scaled; the division in scaleShiftFrequency is the only
			// normalisation.
			fft1.realInverse(samplearray, false);

			// samplearray is allocated anew in each pass, so stored rows are never overwritten.
			realisations[r]=samplearray;

			fft1 = null;
			System.gc();

		}
	}

	public static void outputDebug(double[] values,String header){
		double mean = 0;
		System.out.println(header);
		for(int i = 0 ; i< values.length;i++){
			mean+=values[i];
		}
		mean /=values.length;
		System.out.println("mean of covar "+mean);
	}

	/**
	 * Scales the forward transformed array by a quarter of the fft length.
	 */
	private void scaleShiftFrequency(){

		for(int  i = 0 ;i < nxs;i++){
			// For example, nxs=2048 divides every value by 512.
			fftarray[i] = fftarray[i] / (0.25*nxs);
		}

	}

	/**
	 * Fills the fft array with covariance values of the variogram model,
	 * with the mean removed and rescaled by the total sill.
	 */ 
	private void fillCovariance(){

		double covarmean = 0;
		for(int i = 0; i < nxs;i++){
			// Distance to lag 0 at index xshift/dx: with xshift 50 and dx 1, index 0 is at 50 and
			// index 50 at 0. The offset only changes phase, which is randomised later.
			double h = Math.abs(i*dx-xshift);
			double cov = 0;
			// sum the effect of nested structures
			for(VariogramStructure vs : variogramModel.structures){
				cov += vs.getCovariance(h);
			}
			fftarray[i] = cov;
			covarmean +=cov;
		}
		covarmean /=nxs;

		// remove the mean and rescale by the total sill
		double scale = (variogramModel.totalsill / (variogramModel.totalsill-covarmean));
		for(int i = 0; i < nxs;i++){
			fftarray[i]=(fftarray[i]-covarmean)*scale;			
		}

	}	
	
	private void randomphasespectum(){

		// each coefficient
		for(int i = 0 ;i < nxs/2;i++){
			double phi = getRandomPhase();
			if(i==0){
				// the first two entries hold the real valued zero and highest frequency terms
				double amplitude = Math.pow(Math.abs(2*samplearray[i]),0.5d);

				samplearray[i]= amplitude * Math.cos(phi);

				phi = getRandomPhase();
				amplitude = Math.pow(Math.abs(2*samplearray[i+1]),0.5d);

				samplearray[i+1]= amplitude * Math.cos(phi);
			} else {		
				// amplitude from the complex pair, new random phase
				double amplitude = Math.pow((Math.pow(samplearray[2*i],2) + Math.pow(samplearray[2*i+1],2)),0.25d);
				
				samplearray[2*i]= amplitude * Math.cos(phi);
				samplearray[2*i+1]= -amplitude * Math.sin(phi);
			}
		}
	}

	/**
	 * Maps the realisations to the given mean and standard deviation, keeping only the first nx
	 * points. runSimulations must have run first.
	 */
	public double[][] getRealisations(double mean, double sd){
		double[][] results = new double[numSamples][nx];
		for(int r = 0; r< numSamples; r++){
			for(int i = 0 ; i < nx;i++){
				results[r][i]=realisations[r][i]*sd+mean;
			}	
		}
		return results;
	}

	/**
	 * Population statistics, dividing by n, over everything, per realisation and per position.
	 * values must be non-empty and rectangular.
	 */
	public static void SimulationStatistic(double[][] values){
		double mean = 0;
		double variance = 0;
		double[] meanr = new double[values.length];
		double[] variancer = new double[values.length];
		double[] meanl = new double[values[0].length];
		double[] variancel = new double[values[0].length];

		for(int i = 0 ; i < values.length;i++){
			for(int k = 0 ; k < values[0].length;k++){
				mean +=values[i][k];
				meanr[i] +=values[i][k];
				meanl[k] +=values[i][k];
			}
			meanr[i]/=values[0].length;
		}
		mean/=(values.length*values[0].length);

		for(int k = 0 ; k < values[0].length;k++){
			meanl[k]/=values.length;
		}

		for(int i = 0 ; i < values.length;i++){
			for(int k = 0 ; k < values[0].length;k++){
				variance += Math.pow(mean-values[i][k],2);
				variancer[i] += Math.pow(meanr[i]-values[i][k],2);
				variancel[k] +=Math.pow(meanl[k] - values[i][k],2);
			}
			variancer[i]/=values[0].length;

		}
		variance/=(values.length*values[0].length);
		for(int k = 0 ; k < values[0].length;k++){
			variancel[k]/=values.length;
		}

		System.out.println("all realisations mean "+mean+" variance "+ variance);
		for(int i = 0 ; i< meanr.length;i++){
			System.out.println("realisation "+i+" mean "+ meanr[i]+" variance "+variancer[i]);
		}
		for(int i = 0 ; i< meanl.length;i++){
			System.out.println("position "+i+" realisation mean "+ meanl[i]+" realisation variance "+variancel[i]);
		}
	}

	public static void main(String[] args){
		
		long startTime = System.currentTimeMillis();
		// 1D test
		
		int nx =(int) Math.pow(2,10);
		SpectralSimulation1D app = new SpectralSimulation1D(nx,1d);

		VariogramModel vm = new VariogramModel(
				new VariogramStructure(VariogramStructure.SPHERICAL,50d,0d,2,1d)
				);
		
		app.setVariogram(vm);
		app.setNumSamples(100);
		app.runSimulations();

		long estimatedTime = System.currentTimeMillis() - startTime;
		System.out.println(estimatedTime + " ms");
		
	}
	
}

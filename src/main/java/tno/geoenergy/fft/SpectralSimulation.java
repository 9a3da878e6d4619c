package tno.geoenergy.fft;

import org.jtransforms.utils.ConcurrencyUtils;

import tno.geoenergy.data.VariogramModel;

/**
 * Base class for FFT spectral simulation. It holds the grid size, padding taken from the variogram
 * range, and the number of realisations.
 */
public class SpectralSimulation {

	private static int  nthread = 1;
	private static int  threadsBegin3D = 1;
	
	int numSamples = 100;

	int nx,ny,nz,nxs,nys,nzs;
	double dx,dy,dz;
	/** additional range in x to be considered*/
	double xshift=0;
	/** additional range in y to be considered*/
	double yshift=0;
	/** additional range in z to be considered*/
	double zshift=0;
	/** additional grid points in x to be considered*/
	int nxshift=0;
	/** additional grid points in y to be considered*/
	int nyshift=0;


	VariogramModel variogramModel;

	protected void init(){
		// These settings are global to JTransforms and affect every transform in the process.
		ConcurrencyUtils.setNumberOfThreads(nthread);
		ConcurrencyUtils.setThreadsBeginN_3D(threadsBegin3D);
	}

	protected void generateNrOfSimulationsPoints() {
		// regenerate nxs, nys and nzs
		nxs=getPower2Value(nx+nxshift);
		nys=getPower2Value(ny+nyshift);
		nzs=getPower2Value(nz);
	}

	private int getPower2Value(int v){
		if(v>0){
			int n=0;
			double num = 0;
			while(v>num){
				num=Math.pow(2,n);
				n++;
			}
			return (int)num;
		} else
			return 0;
	}

	protected double getRandomPhase(){
		// Uniform in [0, 2π).
		return Math.random()*2*Math.PI;
	}


	public void setVariogram(VariogramModel vm){
		variogramModel = vm;
		
		// the grid space needs to be larger than the largest range
		xshift = vm.maxrange;
		yshift = vm.maxrange;
 
		// dx and dy must already be set, because the range is converted to cell counts here.
		nxshift=(int)(xshift/dx);
		nyshift=(int)(yshift/dy);
	}	
	
	/**
	 * @return the numSamples
	 */
	public int getNUMSAMPELS()
	{
		return numSamples;
	}

	/**
	 * @param numSamples the numSamples to set
	 */
	public void setNumSamples(int numSamples)
	{
		this.numSamples = numSamples;
	}
	
	
}

package tno.geoenergy.fft;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Standalone demo that smooths a unit spike at index NSIZE/4 with a Gaussian applied in the
 * frequency domain and prints the result as CSV.
 */
public class GaussSmooth1D {
	
	public static void main(String[] args) {
		int NSIZE = 128;
		double DX = 10;
		double SIGMA = 300;

		double realval[] = new double[NSIZE]; // real valued data signal of length NSIZE

		// a dummy function
		realval[NSIZE/4]=1;

		double origval[] = new double[NSIZE];		
		for(int i = 0 ; i<NSIZE;i++){
			origval[i]= realval[i];
		}

		// gauss define it in the wave number domain

		double gausswinfft[] = new double[NSIZE];
		for(int i = 0 ;i<NSIZE/2;i++){			
			double wavenumber = i;
			// Values are written as pairs in the realForward packing, where slot 1 holds the
			// highest-frequency term. That is why i==0 uses a different wavenumber for the odd
			// slot.
			gausswinfft[i*2]=  Math.exp(-wavenumber*wavenumber/(2* SIGMA*SIGMA / (DX*DX)));
			if(i==0) wavenumber = Math.PI*2*NSIZE*0.5; 
			gausswinfft[i*2+1]=  Math.exp(-wavenumber*wavenumber/(2* SIGMA*SIGMA / (DX*DX)));
		}

		double gausswin[] = new double[NSIZE];
		for(int i = 0 ;i<NSIZE;i++)
			gausswin[i]= gausswinfft[i];

		// With this flag true, the wave-number window above is overwritten by the transform of the
		// spatial window.
		boolean FROMGAUSSWIN=true;
		if(FROMGAUSSWIN){
			for(int i = 0 ; i<NSIZE;i++){
				double n =i-NSIZE/2;
				// this is the matlab gausswin
				double alpha=8;
				// With NSIZE 128 this gives stdev = 127/16, about 7.9 samples, with the window
				// centred at index NSIZE/2.
				double stdev=(NSIZE-1)/(2*alpha);
				double scale = 1/(stdev*Math.sqrt(2*Math.PI));  
				gausswin[i]= scale*Math.exp(-0.5*Math.pow((n/stdev),2) );
			}

			// make gausswinfft lie in the other domain

			for(int i = 0 ;i<NSIZE;i++){			
				gausswinfft[i]=  gausswin[i];
			}
		}

		DoubleFFT_1D fft = new DoubleFFT_1D(NSIZE);

		// original information
		fft.realForward(realval);

		if(FROMGAUSSWIN){
			// fill the gausswinfft from the gausswin information

			fft.realForward(gausswinfft);

			// scale
			double scale = 1 / gausswinfft[0];
			// replace each complex coefficient pair by its magnitude
			for(int i = 1 ;i<NSIZE/2;i++){		
				// Only the magnitude is kept, which drops the phase caused by centring the window
				// at NSIZE/2. Because of this the smoothed spike is not shifted by half the
				// length.
				gausswinfft[i*2]= Math.sqrt(Math.pow(gausswinfft[i*2],2)+Math.pow(gausswinfft[i*2+1],2));
				gausswinfft[i*2+1]=  gausswinfft[i*2];
			}
		} else{		
			fft.realInverse(gausswin, true);
		}


		for(int i = 0 ; i<NSIZE;i++){
			realval[i]= realval[i]*gausswinfft[i];
		}

		// inverse
		fft.realInverse(realval, true);

		System.out.println("x,gausswinfft,gausswin, signal,smoothed");
		for(int i = 0 ; i<NSIZE;i++){
			System.out.println(i*DX+","+gausswinfft[i]+","+gausswin[i]+", "+ origval[i]+","+ realval[i]);
		}

	}
}

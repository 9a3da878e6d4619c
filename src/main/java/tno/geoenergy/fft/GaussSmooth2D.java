/*
 * Smooths a Grid with a Gaussian kernel by multiplying in the frequency domain with JTransforms.
 * The constructor copies the grid's size, spacing and unknown marker. smooth() zero-pads the
 * values into power-of-two arrays, transforms both the data and a centred Gaussian kernel, turns
 * the kernel's coefficient pairs into magnitudes, multiplies the two, and inverts the result.
 * saveGrid() and asGrid() read fftresult, so smooth() must run before either of them.
 */
package tno.geoenergy.fft;

import org.jtransforms.fft.DoubleFFT_2D;

import tno.geoenergy.data.Grid;

public class GaussSmooth2D {
	private static int  nthread = 1;
	private static int  threadsBegin3D = 1;

	Grid mask;

	double sigma = 2000;

	double[][] fftarray;
	double[][] fftkernel;
	double[][] fftresult;

	int nx,ny,nxs,nys;
	double dx,dy;
	double unknown;

	public static void main(String []args){
		String name = "D:\\Projects\\ERP-Complexity\\groningen\\modeloutput_31082015\\psha\\seismic_moment_loadstep2013.asc";
		String name2 = "D:\\Projects\\ERP-Complexity\\groningen\\modeloutput_31082015\\psha\\seismic_moment_loadstep1992.asc";

		Grid grd = new Grid(name);
		GaussSmooth2D g = new GaussSmooth2D(grd);
		g.smooth(2000);
		g.saveGrid();
	}




	public GaussSmooth2D(Grid g){
		mask = g;
		nx=g.nx;
		ny=g.ny;
		dx=g.dx;
		dy=g.dy;

		unknown = g.unknown;

	}

	public void setUnknown(double v){
		unknown=v;
	}


	public void smooth(double sigma){
		init();
		generateNrOfSimulationsPoints();

		this.sigma=sigma;

		// generate data array placing mask in the first quadrant of the array fill remainder of data array with zeros
		double sumin=0;
		fftarray = new double[nxs][nys];
		for(int  j= 0;j<nys;j++){
			for(int i = 0 ; i<nxs;i++){
				if(i<nx && j< ny){
					double val =mask.values[i][j];
					// Cells holding the grid's own unknown marker take the value from setUnknown.
					// That value defaults to the same marker, so by default no-data values still
					// enter the sum and the smoothing.
					if(val==mask.unknown) val=unknown;

					// initiate value
					fftarray[i][j]=val;
					sumin +=val;
				}
			}
		}

		DoubleFFT_2D fft2 = new DoubleFFT_2D(nxs,nys);

		// in place fft
		fft2.realForward(fftarray);

		// kernel width in grid cells
		double sigmak = sigma/dx;
		fftkernel = new double[nxs][nys];
		for (int i = 0; i<nxs;i++){
			for (int j = 0; j<nys;j++){
				// The peak sits at the array middle, for example index 4 when nxs is 8. That shift
				// only flips coefficient signs, which the magnitude step below removes.
				fftkernel[i][j] = gauss2d(i-nxs/2,j-nys/2,sigmak);
			}
		}
		fft2.realForward(fftkernel);

		// keep the zeroth, but overwrite the rest
		for (int i = 0; i<nxs;i++){
			// each even value in the row
			for (int j = 0; j<nys/2;j++){
				// Both entries of the first pair in row 0 keep their transformed values.
				if(!(i==0 && j == 0)){
					// take the amplitude of the complex coefficient for both channels
					// todo : check if this related to the standard deviation of signal and kernel
					fftkernel[i][j*2] = Math.sqrt(Math.pow(fftkernel[i][j*2],2)+Math.pow(fftkernel[i][j*2+1],2));
					fftkernel[i][j*2+1]= fftkernel[i][j*2];
				}
			}
		}

		// apply the kernel in the frequency domain and invert again
		fftresult = new double[nxs][nys];
		for(int i = 0; i<nxs;i++){
			for (int j = 0; j<nys;j++){
				// Each kernel pair holds its magnitude twice, so the real and imaginary parts of a
				// data coefficient are scaled by the same real factor.
				fftresult[i][j]=(fftarray[i][j]* fftkernel[i][j]);
			}
		}

		// inverse fourier transform
		fft2.realInverse(fftresult, true);

		// total after smoothing, compared with the input total
		double sumout=0;
		for(int i = 0; i<nxs;i++){
			for (int j = 0; j<nys;j++){
				sumout+=fftresult[i][j];
			}
		}

		// Warns when the totals differ by more than 0.1%; for example, 1000 in and 998.5 out gives
		// 0.0015.
		if(Math.abs((sumout-sumin)/sumin)>0.001)
		{
			System.out.println("Warning smooth distance of "+sigma +" to large, consider smaller value");
			System.out.println("in "+sumin+" out "+sumout+" diff "+(sumout-sumin));
		}	

	}

	public void saveGrid() {
		Grid g = new Grid(mask);
		for(int j = 0 ;j< ny;j++){
			for(int i =0 ; i<nx;i++){
				float r = (float)fftresult[i][j];
				g.values[i][j]=r;
			}
		}

		// The last four characters are dropped, so a.asc with sigma 2000 is written as
		// a_smooth2000.asc and then as a.txt in CSV.
		g.setFileName(mask.getFileName().substring(0 , mask.getFileName().length()-4)+"_smooth"+(int)(sigma)+".asc");
		g.setDataFormat("ARC");
		try{ g.write(); }catch(Exception e){throw new RuntimeException(e);}
		
		g.setFileName(mask.getFileName().substring(0 , mask.getFileName().length()-4)+".txt");
		g.setDataFormat("CSV");
		try{ g.write(); }catch(Exception e){throw new RuntimeException(e);}		
	}

	public double getSigma() {
		return sigma;
	}

	public void setSigma(double sigma) {
		this.sigma = sigma;
	}


	public int getNx(){
		return nx;
	}

	public int getNy(){
		return ny;
	}


	public Grid asGrid() {
		Grid g = new Grid(mask);
		for(int j = 0 ;j< ny;j++){
			for(int i =0 ; i<nx;i++){
				float r = (float)fftresult[i][j];
				g.values[i][j]=r;
			}
		}
		return g;
	}
	protected void init(){
	}

	protected void generateNrOfSimulationsPoints() {
		// regenerate nxs and nys
		nxs=getPower2Value(nx);
		nys=getPower2Value(ny);
	}

	private int getPower2Value(int v){
		if(v>0){
			int n=0;
			double num = 0;
			// Returns the smallest power of two not below v: 100 gives 128 and 128 gives 128.
			// Non-positive input gives 0.
			while(v>num){
				num=Math.pow(2,n);
				n++;
			}
			return (int)num;
		} else
			return 0;
	}

	public void gridOutput(String path, double[][] val){
		Grid out = new Grid(0,0,0,(float)dx,(float)dy,val.length,val[0].length,-999.25f);
		out.setDataFormat("ARC");
		out.setFileName(path);
		for(int i = 0; i< val.length;i++){
			for(int j = 0 ; j<val[0].length;j++){
				out.values[i][j]=(float)val[i][j];
			}
		}
		try{ out.write(); }catch(Exception e){throw new RuntimeException(e);}

	}	
	

	public void gridOutputf(String path, double[][] val){
		Grid out = new Grid(0,0,0,(float)dx,(float)dy,val.length,val[0].length,-999.25f);
		out.setDataFormat("ARC");
		out.setFileName(path);
		int shiftx = val.length/2;
		int shifty = val[0].length/2;

		for(int i = 0; i< val.length;i++){
			for(int j = 0 ; j<val[0].length;j++){
				// Swaps the halves in both directions so the zero-frequency corner lands in the
				// centre; with length 8, index 0 maps to 4 and index 5 maps to 1.
				int ii = (i<shiftx) ? shiftx+i : i-shiftx;
				int jj = (j<shifty) ? shifty+j : j-shifty;			
				out.values[ii][jj]=(float)val[i][j];
			}
		}
		try{ out.write(); }catch(Exception e){throw new RuntimeException(e);}

	}	
	

	private double gauss2d(double x,double y,double std) {
		// Normalised 2D Gaussian in cell units: with std 2 the value at the origin is 1/(8π),
		// about 0.0398.
		return 1 / (2 * Math.PI * std * std) * Math.exp(-((x * x + y * y) / (2 * std * std)));			
	}
}

package galmedex.model.model3d;

import galmedex.model.ModelComponentContainer;

import java.util.Arrays;

import properties.AquiferProperties;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.properties.PropertyFactory;

/**
 * Axisymmetric grid. Column 0 is the well with radius rwell, and further columns are rings whose
 * widths grow logarithmically from dmin to dmax.
 */
public class Grid3Daxi extends Grid3Dregular {



	double[] cellvolume;	// by cell
	double aquiferthickness;
	double axitopdepth;
	int[] idx;
	double[] xcoords;

	public Grid3Daxi(ModelComponentContainer gp, double starttime,
			double orx, double ory, double orz, int nx, int ny, int nz, double dx, double dy, double dz, int ncols, double rwell, double dmin, double dmax, int aquiferstartcell, int aquiferstopcell, double permeabilityfraction) {
		super(gp, starttime, orx, ory, orz, nx, ny, nz, dx, dy, dz);

		this.nx = nx;
		this.ny = ny;
		this.nz = nz;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.orx = orx;
		this.ory = ory;
		this.orz = orz;

		// Axisymmetric details
		axisymmetricmodel = true;   //Make axisymmetric model
		if (!axisymmetricmodel) {
			System.out.println("Axisymmetricmodel = false: no changes are applied to object g in Grid2Daxi Class");
		}else {
			System.out.println("Writing Axisymmetric model grid properties ");
			//Axisymmetric model details
			AquiferStartCell=aquiferstartcell	;
			AquiferStopCell=aquiferstopcell			;
			PermeabilityFraction=permeabilityfraction			;

			//set grid structure
			axinx = nx;
			axiny = 1;
			axinz = nz;

			axidy = 1.0;
			axidz=dz;
			axiorx = 0.5*rwell; //position of the center of the well
			axiory = 0.5*axidy;
			axiorz = 0.5*axidz;  //(0,0,0) ligt er bovenaan de put op halve dikte;

			axiRwell = rwell;

			// Permeability and conductivity parameters
			//compute thermal conductivity of a cell
			double POR = PropertyFactory.getProperty(
					AquiferProperties.IPOROSITY).getDefaultValue();
			double rockconduc = PropertyFactory.getProperty(
					AquiferProperties.IROCKCONDUCTIVITY).getDefaultValue();
			double waterconduc = PropertyFactory.getProperty(
					AquiferProperties.IWATERCONDUCTIVITY).getDefaultValue();
			// One bulk conductivity for every cell, mixed from the default porosity and the rock
			// and water conductivities.
			double KT = TnoWaterProperties.getMixedLithologyConductivity(
					waterconduc, rockconduc, POR);


			double logdmin = Math.log10(dmin); // logarithmically increasing cell length
			double logdmax = Math.log10(dmax); // logarithmically increasing cell length
			// Widths for columns 1..nx-1, while column 0 takes rwell. Example dmin=1, dmax=100,
			// nx=4: logspace gives [1,10,100], so axidx=[rwell,1,10,100]. nx below 2 fails inside
			// logspace, and dmin and dmax must be positive for log10.
			double[] axiarray = logspace(logdmin,logdmax,axinx-1,10);
			axidx = new double[nx];
			for (int i=0; i<nx; i++) {
				if (i == 0) {
					axidx[i] = rwell;
				}else {
					axidx[i] = axiarray[i-1];
				}
			}

			// Outer radius of each column. With rwell=0.1 and the example above this is
			// [0.1,1.1,11.1,111.1].
			axisumdx = CumSum(axidx);


			//ARAY properties by Cell
			axicellh = new double[axinz];
			axicellmiddepth = new double[axinz];
			axifactor = new double[axinx];
			axicellmid = new double[axinx];
			axitoparea = new double[axinx];
			axiPOR = new double[axinx];

			axiCX = new double[axinx][axiny][axinz];
			axiCY = new double[axinx][axiny][axinz];
			axiCZ = new double[axinx][axiny][axinz];
			axiTCX = new double[axinx];
			axiTCY = new double[axinx];
			axiTCZ = new double[axinx];

			//Compute Axisymmetric cell size
			axitopdepth = 0.0;

			Arrays.fill(axicellh,axidz);
			for (int k=0; k<axinz; k++) {
				// Layer mid-depth (k+0.5)*dz, e.g. dz=2 gives 1, 3, 5.
				axicellmiddepth[k] = 0.0-0.5*dz + (k+1)*dz;
			}

			for (int i=0; i<axinx; i++) {
				// Radius of the cell mid-point to the well
				axicellmid[i] = axisumdx[i]-0.5*axidx[i];
				if (i == 0) {
					// Column 0 is a full disk of radius rwell, which equals axisumdx[0].
					axitoparea[i] = Math.PI*axidx[i]*axidx[i];
				} else {		// Area of the concentric circle between axisumdx[i-1] and axisumdx[i]
					axitoparea[i] = Math.PI*axisumdx[i]*axisumdx[i] - Math.PI*axisumdx[i-1]*axisumdx[i-1];
				}
				axifactor[i] = 2*Math.PI*axicellmid[i]; // Help variable containing the factor 2*pi*r for easier readablity
				axiPOR[i]=axifactor[i]*POR;

				if(i>0)
				{
					// Radial conductance between the mid-points of columns i-1 and i, stored at
					// index i-1.
					axiTCX[i-1] = (2*Math.PI*KT*axidz)/Math.log(axicellmid[i]/axicellmid[i-1]);
					axiTCY[i-1]= (2*Math.PI*KT*axidz)/Math.log(axicellmid[i]/axicellmid[i-1]);
				}

				if (i==axinx-1)
				{
					axiTCX[i]=axiTCX[axinx-1];
					axiTCY[i]=axiTCY[axinx-1];
				}


				// Vertical conductance: ring area over the thermal resistance dz/KT.
				axiTCZ[i] = (axitoparea[i] )/(axidz/KT);


			}

			System.out.println("Axisymmetric Arrays are written:");
			System.out.println("Array axidx      (size "+axidx.length+") is: "+ Arrays.toString(axidx));
			System.out.println("Array axisumdx   (size "+axisumdx.length+") is: "+ Arrays.toString(axisumdx));
			System.out.println("Array axicellmid (size "+axicellmid.length+") is: "+ Arrays.toString(axicellmid));
			System.out.println("Array axifactor  (size "+axifactor.length+") is: "+ Arrays.toString(axifactor));
			System.out.println("Array axiPOR     (size "+axiPOR.length+") is: "+ Arrays.toString(axiPOR));

			System.out.println("Array axiTCX      (size "+axiTCX.length+") is: "+ Arrays.toString(axiTCX));
			System.out.println("Array axiTCY      (size "+axiTCY.length+") is: "+ Arrays.toString(axiTCY));
			System.out.println("Array axiTCZ      (size "+axiTCZ.length+") is: "+ Arrays.toString(axiTCZ));

		}
	}

	/**
	 * xcoords are mid-points of an even grid with spacing dx (dx/2, 3dx/2, ...). idx[i] is the
	 * first column whose outer radius exceeds xcoords[i]. idx[0] is always 0, and a point beyond
	 * the last radius keeps 0. Example dx=2 with outer radii [0.1,1.1,11.1,111.1]: xcoords [1,3,5]
	 * give idx [0,2,2].
	 */
	public void findGridindex(double[] axisumdelr, int xgrids, double dx) {
		//relate any pipe_ID to the corrosponding grid index of axisumdelr @ a pipe_id (m)
		//fills the xgrids sized array idx

		int rlength = axisumdelr.length;
		this.idx = new int[xgrids];
		this.xcoords = new double[xgrids];

		double halfdx = dx/2.0;
		for(int i=0; i<xgrids; i++) {
			if (i==0) {
				xcoords[i] = halfdx;
			}else {
				xcoords[i] = halfdx + i*dx;
			}
		}

		for(int i=0; i<xgrids; i++) {
			for(int j=0; j<rlength; j++) {
				if (i == 0) {
					idx[i] = 0;
				} else {
					if((xcoords[i]<axisumdelr[j])) {
						idx[i] = j;
						break;
					}
				}
			}
		}

		System.out.println("Array axisumdelr      (size "+axisumdelr.length+") is: "+ Arrays.toString(axisumdelr));
		System.out.println("Array xcoords         (size "+xcoords.length+") is: "+ Arrays.toString(xcoords));
		System.out.println("Array idx             (size "+idx.length+") is: "+ Arrays.toString(idx));
	}


	public static double[] cellmid(double[] delr,double[] sumdelr) {
		//INPUT: delr and sumdelr
		//OUTPUT: the cellradius of each element in array delr
		double[] cellradius = new double[delr.length];
		//setup an array with only the radius per element.
		for (int i=0; i<delr.length; i++) {
			cellradius[i] = sumdelr[i]-0.5*delr[i];
		}
		return cellradius;
	}

	public static strictfp double[] linspace(double start, double stop, double num) {
		//Help tool for logspace

		double y [];		// output vector with size int (num)
		double step; 		//stepsize

		y  = new double[(int)num];
		// With num equal to 1 this divides by zero and the single value is NaN. logspace
		// overwrites its last element, so it still returns base^stop.
		step = (stop - start) / (num - 1) ;

		for (int i = 0; i<num; i++) {
			// value[i] equals the start plus the step*index
			y[i] =  start + step * i;
		}

		return y;
	}

	/**
	 * Exponents are evenly spaced from start to stop: logspace(0,2,3,10) gives [1,10,100].
	 */
	public static strictfp double[] logspace(double start, double stop, int n, double base) {
		//Function alignes to the Python LOGSPACE function
		// help function is linspace
		// INPUT: start(in 10log),stop(in 10log),n and base

		double y[] = new double[n];				// output vector set with size of int n
		double powers[];						// exponents for each element of the output
		powers = linspace(start,stop,n);			// invokes the help method linspace


		for (int i=0; i<y.length-1; i++) { 		// calculate the heart of logspace
			y[i]=Math.pow(base, powers[i]);
		}
		// Set from stop directly because start+step*(n-1) can miss stop by rounding. n=0 throws
		// here.
		y[y.length-1]=Math.pow(base,stop);		// making sure that the stop is used properly

		return y;
	}

	public double[] CalcVolume(double delz, double delrow, double[] delr, double[] sumdelr) {

		// MODULE: provides an array containing the volume of all the cells inn M3RK
		// INPUT: size of the delz, delrow, delr cells and sumdelr
		// OUTPUT: an array containing the volume of all the cells in M3RK

		double[] Volume = new double[delr.length];
		for (int i = 0; i < (delr.length); i++) {
			if (i == 0){
				// Column 0 is a full cylinder, and later columns are shells of volume
				// pi*(R_i^2-R_{i-1}^2)*delz.
				Volume[i] = Math.PI * sumdelr[i] * sumdelr[i] * delz;
			}else{
				Volume[i] = Math.PI * Math.pow(sumdelr[i],2)*delz - Math.PI * sumdelr[i-1]*sumdelr[i-1]*delz;
			}
		}
		return Volume;
	}

	public double[] CumSum (double[] inputarr) {
		//Help tool to return the cumulative sum of the input array generating the SumArr
		//i.e., Cum(array[1,2,3,4]) = [1,3,6,10]

		double[] SumArr = new double[inputarr.length];
		for (int i=0; i<inputarr.length; i++) {
			if (i == 0){
				SumArr[i]=inputarr[i];
			}else {
				SumArr[i]= SumArr[i-1]+inputarr[i];
			}
		}
		return SumArr;
	}
}

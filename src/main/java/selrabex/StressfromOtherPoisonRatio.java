package selrabex;

import javax.vecmath.Matrix3d;

/**
 * Turns stress into strain using E0 and v0, then back into stress with other elastic constants.
 * Every call reuses the scratch arrays, so one instance must not be shared across threads.
 */
public class StressfromOtherPoisonRatio {

	/**
	 * Sentinel for vSV, compared with ==, so callers must pass exactly this value.
	 */
	public static double noSV = 1.0e32;
	double E0 = 0;
	double v0 = 0.2;
	double overG0;
	double v0overE0;
	double overE0;
	
	double ALPHA0=0.0;
	
	double[] oldstress = new double[6];
	double[] newstress = new double[6];
	double[] strain = new double[6];

	public StressfromOtherPoisonRatio(double E0, double v0) {
		this.E0 = E0; this.v0 = v0;
		// (1+v0)/E0 equals 1/(2G0), so shear strains are tensor components, half the engineering
		// strain.
		this.overG0 = (1 + v0) / E0;
		this.overE0 = 1.0 / E0;
		this.v0overE0 = v0 * overE0;

		double LAMBDA0 = E0 * v0   /   ((1 + v0) * (1 - 2 * v0));
		double MYU0 = E0 / (2 * (1 + v0));
		
		ALPHA0 = (LAMBDA0 + MYU0)/(LAMBDA0 + 2*MYU0);
	}
	
	/***   get the elastic constants   ***/
	public double getV0() 
	{
	  return v0;
	}

	/**
	 * Only the upper triangle is read, so stressMatrix is treated as symmetric; a new matrix is
	 * returned.
	 */
	public Matrix3d getStrainFromStress(Matrix3d stressMatrix) {
		// copy stress matrix
		oldstress[0] = stressMatrix.m00;
		oldstress[1] = stressMatrix.m11;
		oldstress[2] = stressMatrix.m22;
		oldstress[3] = stressMatrix.m01;
		oldstress[4] = stressMatrix.m02;
		oldstress[5] = stressMatrix.m12;

		// calculate strain
		strain[0] = overE0 * oldstress[0] - v0overE0 * oldstress[1] - v0overE0
				* oldstress[2];
		strain[1] = overE0 * oldstress[1] - v0overE0 * oldstress[0] - v0overE0
				* oldstress[2];
		strain[2] = overE0 * oldstress[2] - v0overE0 * oldstress[0] - v0overE0
				* oldstress[1];
		for (int i = 0; i < 3; i++)
			strain[3 + i] = overG0 * oldstress[3 + i];
		
		Matrix3d e = new Matrix3d();
		e.m00 = strain[0];
		e.m11 = strain[1];
		e.m22 = strain[2];
		e.m10=e.m01 = strain[3];
		e.m20=e.m02 = strain[4];
		e.m12=e.m21 = strain[5];
		
		return e;
	}
	
	/***   get new stress with altered poison ratio  v0  ***/
	public void getStress(Matrix3d stressMatrix, double v) {
		// copy stress matrix
		oldstress[0] = stressMatrix.m00;
		oldstress[1] = stressMatrix.m11;
		oldstress[2] = stressMatrix.m22;
		oldstress[3] = stressMatrix.m01;
		oldstress[4] = stressMatrix.m02;
		oldstress[5] = stressMatrix.m12;

		// calculate strain
		strain[0] = overE0 * oldstress[0] - v0overE0 * oldstress[1] - v0overE0
				* oldstress[2];
		strain[1] = overE0 * oldstress[1] - v0overE0 * oldstress[0] - v0overE0
				* oldstress[2];
		strain[2] = overE0 * oldstress[2] - v0overE0 * oldstress[0] - v0overE0
				* oldstress[1];
		for (int i = 0; i < 3; i++)
			strain[3 + i] = overG0 * oldstress[3 + i];

		// calculate new stress
		double vol = strain[0] + strain[1] + strain[2];
		// sk*gk is the Lamé lambda and sk is 2G, so passing v = v0 returns the input stress
		// unchanged.
		double sk = E0/(1+v), gk = v/(1-2.0*v);

		newstress[0] = sk * ( gk * vol + strain[0]);
		newstress[1] = sk * ( gk * vol + strain[1]);
		newstress[2] = sk * ( gk * vol + strain[2]);
		newstress[3] = E0 / (1.0 + v) * strain[3];
		newstress[4] = E0 / (1.0 + v) * strain[4];
		newstress[5] = E0 / (1.0 + v) * strain[5];
		
		stressMatrix.m00 = newstress[0];
		stressMatrix.m11 = newstress[1];
		stressMatrix.m22 = newstress[2];
		stressMatrix.m10=stressMatrix.m01 = newstress[3];
		stressMatrix.m20=stressMatrix.m02 = newstress[4];
		stressMatrix.m12=stressMatrix.m21 = newstress[5];
	}

	/*
	**** get new stress with altered poison ratio  v / new SV elast. const
	**** NOTE: assuming that v actually refers to the horizontal poison's ratio, for the SVRatio (given v_h)
	**** note that the formula for strain is asymmetric to SVratio, so all the 'SV stuff' has to be in the newstress computation
    */
	
	/*Forking of the above for the special case of a two component cloud where a different elastic response is due to 
	 * new Poisson and Youngs modulus, but also if the SV is needed (in this case of 2 component cloud, the different properties
	 * refer only to the P- component) */
	
	public void getStress(Matrix3d stressMatrix, double v, double Escale, double vSV,
			double EscaleSV) {
		// copy stress matrix
		oldstress[0] = stressMatrix.m00;
		oldstress[1] = stressMatrix.m11;
		oldstress[2] = stressMatrix.m22;
		oldstress[3] = stressMatrix.m01;
		oldstress[4] = stressMatrix.m02;
		oldstress[5] = stressMatrix.m12;

		// calculate strain (based on old stress and old properties)
		strain[0] = overE0 * oldstress[0] - v0overE0 * oldstress[1] - v0overE0
				* oldstress[2];
		strain[1] = overE0 * oldstress[1] - v0overE0 * oldstress[0] - v0overE0
				* oldstress[2];
		strain[2] = overE0 * oldstress[2] - v0overE0 * oldstress[0] - v0overE0
				* oldstress[1];
		for (int i = 0; i < 3; i++)
			strain[3 + i] = overG0 * oldstress[3 + i];

		// calculate new stress
		double vol = strain[0] + strain[1] + strain[2];
		// Strain still comes from E0 and v0; only the new stress uses the scaled modulus.
		double E=E0 * Escale;
		double sk = E/(1+v), gk = v/(1-2.0*v);
		

		newstress[0] = sk * ( gk * vol + strain[0]);
		newstress[1] = sk * ( gk * vol + strain[1]);	
		// The shear terms below use E and v even when the vertical entry uses the SV constants.
		if(vSV == noSV) {
			// Keep old vertical stress. I.e. this region does not behave as a SV
			newstress[2] = oldstress[2];
		}
		else {
			// if the vSV is given, this region behaves as a SV
			double ESV = E0 * EscaleSV;
			double gkSV = vSV/(1-2.0*vSV);
			double skSV = ESV / (1 + vSV);
			
			newstress[2] = skSV * ( gkSV * vol + strain[2]);
		}


		newstress[3] = E / (1.0 + v) * strain[3];
		newstress[4] = E / (1.0 + v) * strain[4];
		newstress[5] = E / (1.0 + v) * strain[5];
		
		
		stressMatrix.m00 = newstress[0];
		stressMatrix.m11 = newstress[1];
		stressMatrix.m22 = newstress[2];
		stressMatrix.m10=stressMatrix.m01 = newstress[3];
		stressMatrix.m20=stressMatrix.m02 = newstress[4];
		stressMatrix.m12=stressMatrix.m21 = newstress[5];
	} // getStress(...)

	/***   get new stress with altered poison ratio  v    ***/
	double[] getStress(double[] stress, double v) {

		// calculate strain (based on old stress and old properties)
		strain[0] = overE0 * stress[0] - v0overE0 * stress[1] - v0overE0
				* stress[2];
		strain[1] = overE0 * stress[1] - v0overE0 * stress[0] - v0overE0
				* stress[2];
		strain[2] = overE0 * stress[2] - v0overE0 * stress[0] - v0overE0
				* stress[1];
		for (int i = 0; i < 3; i++)
			strain[3 + i] = overG0 * stress[3 + i];

		// calculate new stress
		double vol = strain[0] + strain[1] + strain[2];

		double sk = E0/(1+v), gk = v/(1-2.0*v);

		newstress[0] = sk * ( gk * vol + strain[0]);
		newstress[1] = sk * ( gk * vol + strain[1]);	
		newstress[2] = sk * ( gk * vol + strain[2]);

		newstress[3] = E0 / (1.0 + v) * strain[3];
		newstress[4] = E0 / (1.0 + v) * strain[4];
		newstress[5] = E0 / (1.0 + v) * strain[5];

		return newstress;
	}


public static void main(String[] args) {
	
    double[] stress={0.1, 0.5, 1.0, 0.2, 0.2, 0.2};
    double v0=0.2;
    double E0=1.0e10;
    StressfromOtherPoisonRatio sfoPR=new StressfromOtherPoisonRatio(E0, v0);
    // New Poisson ratio 0.2 * 0.8 = 0.16.
    double[] newstress = sfoPR.getStress(stress, v0*0.8);
    for(int i=0; i<newstress.length; i++){
    	System.out.print(","+newstress[i]);    		
    }
	
}

	
	
	
}

/*
 * Evaluates how close a fault plane at a given depth and orientation is to frictional failure. It
 * combines a depth-scaled tectonic tensor, a depth-linear pressure term and a rotated internal
 * stress tensor. The constructor sets the shared tectonic tensor, and stressCalculation then runs
 * getNormal, getStress (through calcSigma and stressTensor) and getProximityToFailure in that
 * order and prints the result. Most state is static: calcSigma leaves insitu_stress and
 * stress_change behind, getProximityToFailure leaves sn, ss, critstress, vperp and vparalel
 * behind, and ColoumbStressChange reads whatever stress_change the latest calcSigma call stored.
 */
package wrapper;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import selrabex.DCCON2;

public class StressChange extends StressSource {
	/**
	 * Rotated internal stress from the latest calcSigma call, read later by ColoumbStressChange.
	 */
	static Matrix3d stress_change = new Matrix3d();
	static Vector3d normVector = new Vector3d();
	/**
	 * Unit-depth tectonic tensor, replaced by every constructor call; calcSigma copies and scales
	 * it, so creating a new StressChange changes the results of all static methods.
	 */
	static Matrix3d sigma_tectonic = new Matrix3d();

	public static Vector3d vparalel = new Vector3d();
	public static Vector3d vperp = new Vector3d();

	static Matrix3d sigma = new Matrix3d();
	static Matrix3d insitu_stress = new Matrix3d();
	/**
	 * Coefficients of p = -(press_coeff[0]·|depth| + press_coeff[1]); calcSigma forces [0] to
	 * 10000 and getStress resets [1] to 0 on each call.
	 */
	private static double press_coeff[] = new double[2];
	/**
	 * Factor applied to degree angles before trigonometric calls, close to π/180.
	 */
	private static double PI8 = 0.01745329238474369;
	private static double rockdens = 2.3;
	public static double ss = 0.0;
	public static double sn = 0.0;
	public static double tow = 0.0;
	/**
	 * Set only when |sn| exceeds 0.001; the near-zero branch of getProximityToFailure reuses the
	 * value left by an earlier call.
	 */
	static float critstress = 0.0f;
	public static double CFF;
	public static double pf;


	public StressChange(double sh, double sH, double azimsh, double rockdens) {
		sigma_tectonic = new Matrix3d();


		
		Matrix3d teta = new Matrix3d();
		sigma_tectonic.m00=sh;
		sigma_tectonic.m11=sH;
		sigma_tectonic.m22=1;
		double rot=azimsh;
		// Rotation about the vertical axis by π/2 minus the azimuth in radians; azimsh 90 gives
		// angle 0, so teta is the identity and sh stays on x and sH on y.
		teta.rotZ(Math.PI/2 - 2*Math.PI*rot/360);
		
		Matrix3d tetaT=new Matrix3d(teta);
        tetaT.transpose();
       
        // The right product by the transpose runs first, and the left product by teta runs on that
        // result, giving teta·S·tetaᵀ with unchanged principal values.
        sigma_tectonic.mul(sigma_tectonic,tetaT);
        sigma_tectonic.mul(teta,sigma_tectonic);
        

		press_coeff[0] = 10000;
		press_coeff[1] = 0.0;
		
	}

	
	public Vector3d getNormal(double azim, double dip) {
		Vector3d norm = new Vector3d();
		// Works with the complement of the dip: the z component is sin(90-dip) and the horizontal
		// length is cos(90-dip), so the result has unit length. Dip 90 gives a horizontal normal
		// and dip 0 a vertical one. Azimuth turns clockwise from +y: azim 0 points along +y and
		// azim 90 along +x.
		double ddip = 90 - dip;
		norm.z = Math.sin(ddip * PI8);
		double rh=Math.cos(ddip * PI8);
		double rotradians = Math.PI/2 - azim * PI8;		
		norm.x = Math.cos(rotradians)*rh;
		norm.y =Math.sin(rotradians)*rh;
		return norm;
	}




	/**
	 * Fixes sh 0.35, sH 0.6, azimuth 90, and zero pressure, cohesion and drop, then rebuilds the
	 * shared tectonic tensor before computing. fricangle arrives in degrees and is converted
	 * before use.
	 */
	public static void stressCalculation(double depth, double azim,double dip,Matrix3d internalStress,double fricangle){
		double sh=0.35;
		double sH=0.6;
		double azim_sh=90;
		double pressure=0;
		double frictionangle=fricangle*PI8;
		double coh=0;
		double ssdrop=0;
		
		StressChange s=new StressChange( sh,  sH,  azim_sh,  rockdens);
	
		Vector3d norm=s.getNormal(azim,dip);
		// azim goes in as radians because stressTensor applies cos and sin to it directly.
		Vector3d t=getStress( norm,  depth,  azim*PI8,internalStress);
		pf=s.getProximityToFailure( t,  norm,  depth,  pressure,  frictionangle,  coh,ssdrop);
		System.out.println("dip "+dip+" sn "+sn+" ss "+ss+" crict "+critstress+" "+norm.length()+"  prox failure "+pf);
		// ss and sn are read here because getProximityToFailure has just updated them.
		double ratio=ss/sn;
		System.out.println("ss/sn "+ratio);
		
		
	}
	
	public void StressDrop(Vector3d vperp, Vector3d vparalel, double sfricangle, double dfricangle, double G) {
		
		// Scales vperp by 1/|vparalel| and then by sn·(tan(sfricangle)−tan(dfricangle))/G, so the
		// angles are in radians; the local sn and tow shadow the static fields, and a zero-length
		// vparalel makes the scale infinite.
		Vector3d u=new Vector3d();
		double inversemode=1/vparalel.length();
		u.scale(inversemode,vperp);
				
		double sn = vperp.length();
		double tow = vparalel.length();
		
		double myu=G;
		
		double stressdrop = sn * (Math.tan(sfricangle) - Math.tan(dfricangle)) / myu;
		Vector3d d=new Vector3d();
		d.scale(stressdrop,u);
	}

	/**
	 * Splits traction t into a normal part sn·norm and the remaining shear vector, so norm must be
	 * a unit vector. Example: t=(3,0,10), norm=(0,0,1), p=0, friction 45° in radians gives sn=10,
	 * ss=3 and critstress=10, so the result is (3−10)/10=−0.7. A negative result means ss is below
	 * critstress.
	 */
	public double getProximityToFailure(Vector3d t, Vector3d norm, double depth, double p, double frictionangle,
			double c,double ssdrop) {
		sn = t.dot(norm);
		vperp.scale(sn, norm);
		vparalel.sub(t, vperp);
		ss = vparalel.length()-ssdrop;
		sn -= p;
		// Dividing by a near-zero critical stress would blow up, so this branch divides by
		// cohesion c instead, or returns the raw shear when c is near zero too.
		if (Math.abs(sn) > 0.001) {
			critstress = (float) (Math.tan(frictionangle) * sn);
			return (ss - critstress) / Math.abs(critstress);
		} else {
			if (c > 0.001) {
				return (ss - critstress) / c;
			} else
				return ss;
		}
	}


	/**
	 * The mean stress skk/3 comes from the static stress_change, so getStress or calcSigma must
	 * run first. B mixes a modulus built from DCCON2.E and DCCON2.MYU with the constant kw and
	 * DCCON2.phi, and CFF weights the normal term by 0.9.
	 */
	public static void ColoumbStressChange(double ShearChange, double normChange) {

		Matrix3d stressTensor = new Matrix3d(stress_change);
		double skk = stressTensor.m00 + stressTensor.m11 + stressTensor.m22;
		double k_skel = DCCON2.E / (3 * (1 - 2 * DCCON2.MYU));
		double kw = 22000;
		double a = 1 - k_skel / kw;
		double B = (1 / k_skel) / ((1 / k_skel) + (DCCON2.phi / a) * (1 / kw));

		double u=0.9;
		CFF = (ShearChange + u * (normChange - B * skk / 3));
	}

	public static Vector3d getStress(Vector3d norm, double depth, double azim,Matrix3d internalStress) {

		// Clearing the offset makes the pressure depend on depth alone.
		press_coeff[1] = 0.0;


		Matrix3d sigma=calcSigma(depth, azim,internalStress);
		Vector3d v = new Vector3d();
		Vector3d row = new Vector3d();
		double prod = 0;
		// The switch cases fall through, but later iterations overwrite y and z, so each component
		// ends as its own row of sigma dotted with norm.
		for (int i = 0; i < 3; i++) {
			row = new Vector3d();
			sigma.getRow(i, row);
			prod = row.dot(norm);
			switch (i) {
			case 0:
				v.x = prod;
			case 1:
				v.y = prod;
			case 2:
				v.z = prod;
			}
		}
		return v;
	}



/**
 * Example at depth 1000: the tectonic tensor is scaled by 2.3·1000·9.8·1000 = 22,540,000, and p =
 * -10,000,000 is added to each diagonal entry.
 */
public static Matrix3d  calcSigma(double depth, double azim,Matrix3d internalStress) {
	Matrix3d ts=new Matrix3d(sigma_tectonic);
	
	press_coeff[0] = 10000.0; 
	double p = -(press_coeff[0] * Math.abs(depth) + press_coeff[1]);
	ts.mul(rockdens * Math.abs(depth) * 9.8 * 1000);

	// Side effect: the static insitu_stress keeps the in-situ part.
	insitu_stress.add(ts,new Matrix3d(p,0,0,0,p,0,0,0,p));
	
	
		// Also updates the static stress_change that ColoumbStressChange reads.
		stress_change =stressTensor(azim,internalStress);
		
		
		Matrix3d final_stress=new Matrix3d();
		final_stress.add(stress_change,insitu_stress);
		
	
	return final_stress;
}

/**
 * Returns Rᵀ·T·R, where R has cos(azim) on its first two diagonal entries and +sin(azim) at m01;
 * azim is in radians, and 0 returns a tensor equal to internalStress.
 */
public static Matrix3d stressTensor(double azim,Matrix3d internalStress) {
	Matrix3d R = new Matrix3d();
	R.m00 = R.m11 = Math.cos(azim);
	R.m22 = 1.0;
	R.m01 = Math.sin(azim);
	R.m10 = -1.0 * R.m01;
	R.m21 = 0.0;
	R.m20 = 0.0;
	R.m12 = 0.0;
	R.m02 = 0.0;
	Matrix3d Rt = new Matrix3d();
	Rt.transpose(R);
		
	Matrix3d stress_change = new Matrix3d();
	

	stress_change.mul(internalStress, R);
	stress_change.mul(Rt, stress_change);
	
	return stress_change;
}

}

/*
 * Builds a depth-dependent 3D stress tensor from two horizontal stress factors rotated to an
 * azimuth, then rates how close a plane is to Coulomb slip. getNormal turns azimuth and dip into a
 * unit normal, getStress multiplies calcSigma's tensor by it to get the traction, and
 * getProximityToFailure splits that traction into normal and shear parts. Intermediate results are
 * left in shared fields that main reads after each call.
 */
package selrabex;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

public class Stress3D {

	Matrix3f sigma_tectonic = new Matrix3f();
	Matrix3f sigma = new Matrix3f();
	float[] press_coeffs=new float[2];
	
	float transDepth = 0;
	float rockdens=0;
	
	public Stress3D(float sh, float sH, float azimsh, float rockdens) {
		sigma_tectonic = new Matrix3f();
		Matrix3f teta = new Matrix3f();
		sigma_tectonic.m00=sh;
		sigma_tectonic.m11=sH;
		sigma_tectonic.m22=1;
		float rot = azimsh; // azimuth in degrees from north, turned into an angle from the x axis
		// A north azimuth becomes an angle from the x axis: azimsh 90 gives 0, so teta is the
		// identity and the tensor stays diag(sh, sH, 1).
		teta.rotZ((float) (Math.PI/2 - 2*Math.PI*rot/360));
		
		Matrix3f tetaT = new Matrix3f(teta); tetaT.transpose();
		// These two products form teta * diag * teta^T.
		sigma_tectonic.mul(sigma_tectonic, tetaT);
		sigma_tectonic.mul(teta, sigma_tectonic);
		
		press_coeffs[0]=0.1f;
		
		
		press_coeffs[1]=0;
		this.rockdens = rockdens;
		
		
	}

	public float getProximityToFailure(Vector3f norm, float depth, 
			float p, float frictionangle, float c, float ssdrop) {
		
		critstress = c;
		Vector3f t = getStress(norm, depth);
		sn = t.dot(norm);
		vperp.scale(sn, norm);
		vparalel.sub(t, vperp);
		// the shear stress is the length of the parallel part
		ss = vparalel.length()-ssdrop;
		sn-=p;
		// If the effective normal stress is near zero, the friction term is skipped; the margin is
		// then scaled by cohesion, or the raw shear is returned when cohesion is also near zero.
		if (Math.abs(sn) >0.001){
		     critstress+=(float) Math.tan(frictionangle*Math.PI/180)*sn;
		     return (ss-critstress)/Math.abs(critstress);
		}
		else {
			if (c>0.001)   return (ss-critstress)/c;
			else return ss;
		}
	}

	public Vector3f getStress(Vector3f norm, float depth) {
		press_coeffs[1]=0;
		sigma=calcSigma(depth);
		Vector3f v = new Vector3f();
		for (int j = 0; j < 3; j++) {
			Vector3f row = new Vector3f();
			sigma.getRow(j, row);
			float prod = row.dot(norm);
			switch (j) {
			case 0:
				v.x = prod;
				break;
			case 1:
				v.y = prod;
				break;
			case 2:
				v.z = prod;
				break;
			}
			
		}
		return v;
	}

	public Matrix3f calcSigma(float depth) {
		Matrix3f total_stress = new Matrix3f();
		Matrix3f ts = new Matrix3f(sigma_tectonic);
		float P=-(press_coeffs[0]*Math.abs(depth)+press_coeffs[1]);
		
		// With rockdens 2.3 and depth 1000, the factor is 230 and P is -100, so diag(0.35, 0.6, 1)
		// becomes diag(-19.5, 38, 130).
		ts.mul(rockdens*depth*0.1f);
		total_stress.add(ts, new Matrix3f(P, 0, 0, 0, P, 0, 0, 0, P));
		return total_stress;
	}

	Vector3f vparalel = new Vector3f();
	Vector3f vperp = new Vector3f();;
	float ss = 0;
	float sn = 0;
	float critstress = 0;
	public Vector3f getNormal(float azim, float dip) {
		Vector3f norm = new Vector3f();
		// Turns dip into an angle from the horizontal, so dip 0 gives the normal (0,0,1).
		dip = 90-dip;
		norm.z = (float) Math.sin( dip *Math.PI/180);
		float rh = (float) Math.cos(dip *Math.PI/180);
		float rotradians = (float) (Math.PI/2 - 2 *Math.PI*azim/360);
		norm.x = (float) Math.cos(rotradians) * rh;
		norm.y = (float) Math.sin(rotradians) * rh;
		return norm;
	}

	
	public static void main(String[] args){
		float sh=.35f;
		float sH=.6f;
		float azim_sh=90;
		float rockdens=2.3f;
		float frictionangle=30;
		float cohesion=0;
		float azim_fault=90;
		float depth=1000;
		float pressure=0;
		
		Stress3D s = new Stress3D(sh, sH, azim_sh, rockdens);
		for (int i=0; i<90; i++){
			float dip_fault = i;
			Vector3f normal = s.getNormal(azim_fault, dip_fault);
			float pf = s.getProximityToFailure(normal, depth, 
					pressure, frictionangle, cohesion, 0);
			System.out.println("dip "+dip_fault+"  "+s.sn+"  "+s.ss+" "+s.critstress+" "+normal.length()+"  prox failure "+pf);
			
		}
		System.out.println(s.sigma.toString());
	}
}

/*
 * Computes fault traction attributes on a triangulated surface under a depth-scaled, rotated
 * tectonic stress plus a depth-dependent pressure, and writes them out as GOCAD. main reads one
 * surface and copies it into a second Tsurf. It shifts the copy's nodes horizontally and flips its
 * normals. For every node of both surfaces it appends mu, alfa, Force and F_shear values built
 * from the traction sigma·n. calcSigma supplies the stress tensor for each node's depth.
 */
package tno.geoenergy.tsurf;

import java.io.FileNotFoundException;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

import tno.geoenergy.util.ProcessException;

public class Stress3D {	
	public static void main (String[] args) throws FileNotFoundException, ProcessException {
		String finformat = "GOCAD";
	    String faultname = "C:\\Users\\someuser\\data\\TSurf\\Edit3D_AntiguaFault.ts";
		// Principal stresses 0.4, 0.6 and 1.0 on the diagonal, before rotation about the vertical
		// axis.
		Matrix3f sigma_tectonic = new Matrix3f();
		Matrix3f sigma = new Matrix3f();
		float press_coeffs[] = new float[3];
		float transDepth = 0;
		try {
			Matrix3f teta = new Matrix3f();
			sigma_tectonic.m00 = 0.40f;
			sigma_tectonic.m11 = 0.60f;
			sigma_tectonic.m22 = 1.0f;
			float rot = 40.f;
	
			// With rot = 40 degrees the rotation angle is 90 − 40 = 50 degrees, in radians.
			teta.rotZ(  (float) ((Math.PI/2) - 2*Math.PI*rot/360)    );
				// a rotation matrix should be unitary, and it also transforms gloabal stress into local coordinates
			Matrix3f tetaT = new Matrix3f(teta); tetaT.transpose();
			// The two multiplications form teta·sigma·tetaTᵀ: first sigma·tetaT, then teta times
			// that result.
			sigma_tectonic.mul(sigma_tectonic, tetaT);
			sigma_tectonic.mul(teta, sigma_tectonic);
			
			press_coeffs[0] = 0; press_coeffs[1] = 0; press_coeffs[2] = 0;
			transDepth = 1000.f;
		    
		} catch (Exception e) {
			e.printStackTrace();  
			System.exit(1);
		}
		Tsurf surf[] = new Tsurf[2];
		if (args.length > 0) faultname = args[0];
	    surf[0] = new Tsurf(1.f,1.f,1.f, finformat, faultname);
	    surf[1] = new Tsurf(surf[0], true);
		TsurfProperty normal = surf[0].props.getNormal();
		if (normal == null) {
			surf[0].generateNormals();
			normal = surf[0].props.getNormal();
		}
		TsurfProperty normal2 = surf[1].props.getNormal();
		if (normal2 == null) {
			surf[1].generateNormals();
			normal2 = surf[1].props.getNormal();
		}
		// For each tface, the node normals are summed, normalized, then stripped of z. The
		// resulting horizontal offset is subtracted from the copy's nodes.
		for (int k=0 ; k<surf[0].nrOfTfaces() ; k++ ) {
			Tface tf = surf[0].getTface(k);
			Vector3f average = new Vector3f();
			for (int j=tf.nodelow; j<=tf.nodehigh; j++) {
				average.add( normal.getAsVector(j) );
			}
			average.normalize();
			average.z = 0;
			for (int i=tf.nodelow; i<=tf.nodehigh; i++) {
				// For a 3-D vector property, getAsVector returns the stored object, so negate
				// changes the second surface's normal in place.
				normal2.getAsVector(i).negate();
				surf[1].getNode(i).sub(average);
			}
		}
		for (int N=0 ; N<2 ; N++ ) { 
			// Each add appends, so the new property is fetched at index size()-1.
			surf[N].props.add("mu","Scalar", 1, 1.0e-30f);
			TsurfProperty mu = surf[N].props.getProp( surf[N].props.size()-1 );
			surf[N].props.add("alfa","Scalar", 1, 1.0e-30f);
			TsurfProperty alfa = surf[N].props.getProp(surf[N].props.size()-1);
			surf[N].props.add("Force","Scalar", 1, 1.0e-30f);
			TsurfProperty force = surf[N].props.getProp( surf[N].props.size()-1 );
			surf[N].props.add("F_shear","Vector", 3, 1.0e-30f);
			TsurfProperty vpar = surf[N].props.getProp( surf[N].props.size()-1 );
			TsurfProperty normal1 = surf[N].props.getNormal();
			
			// Values are appended in the order nodes are visited, nodelow to nodehigh inclusive
			// per tface. That order ties each entry to its node.
			for (int k=0 ; k<surf[N].nrOfTfaces() ; k++ ) {//loop over all tfaces
				Tface tf = surf[N].getTface(k);
				for (int i=tf.nodelow; i<=tf.nodehigh; i++) {//loop over the nodes within each tface
					Vector3f v = new Vector3f(); 	//initialize the working space outside the loop over each direction j
					Vector3f norm = normal1.getAsVector(i);  		
					sigma = calcSigma(surf[N].getNode(i).z, press_coeffs, sigma_tectonic, transDepth);
	
					// Traction v = sigma·n, one row dot product per component.
					for (int j=0; j<3; j++) { //j loops over the 3 directions for the sigma matrix
						Vector3f row = new Vector3f();
						sigma.getRow(j,row);
						float prod = row.dot(norm);
						switch (j) {
						   case 0: v.x = prod; break;
						   case 1: v.y = prod; break;
						   case 2: v.z = prod; break;
						}
					}
					Vector3f vparalel = new Vector3f();
					Vector3f vperp = new Vector3f();
					Vector3f dip = new Vector3f();
					// Splits the traction into its normal part (v·n)n and the in-plane shear
					// remainder. This assumes norm has unit length.
					vperp.scale( v.dot(norm), norm );
					vparalel.sub(v,vperp);
					
					if (norm.z == 0)  { //normal with no z-component gives problems calculating the dip
						dip.z = -1;
					} else {
					    // For a unit normal, n − (0,0,1/nz) has zero dot product with n. It
					    // therefore lies in the plane along the steepest slope. A vertical plane
					    // (nz = 0) uses straight down instead.
					    dip.sub(norm , new Vector3f(0,0,1/norm.z) );
					}
					if (dip.z>0) dip.negate();
					
					// mu is the shear-to-normal magnitude ratio, negative when the traction points
					// along the normal.
					if (v.dot(norm)>= 0 )  	mu.add( -vparalel.length() / vperp.length() );  
					else mu.add( vparalel.length() / vperp.length() );
					Vector3f temp = new Vector3f();
					if (vparalel.length() !=  0.f) {
						temp.cross( dip, vparalel );
						boolean angle_positive; 
						// The sign of (dip × shear)·n picks the turning direction. For example, a
						// 90-degree angle gives alfa 90 when positive and 360 − 90 = 270
						// otherwise. Zero shear gives 0.
						if (temp.dot(norm) >= 0) { angle_positive=true; } else { angle_positive=false; }
						if ( angle_positive ) {
							alfa.add( 360.0f*vparalel.angle(dip) / ( (float)Math.PI*2.0f) );  
						} else {
							alfa.add( 360.0f*(2.0f*(float)Math.PI - vparalel.angle(dip)) / ( 2.0f*(float)Math.PI)    ); 
						}
					} else {
						alfa.add( 0 );
					}
					vpar.add( vparalel);
					force.add( v.length() );
				} //for each node
			} //for each TFace
			// Appends the surface index and ".ts" to each name, so the two outputs get distinct
			// files.
			surf[N].setFileName( surf[N].getFileName() + N + ".ts");
		} //for each tsurf in surf[]
		Tsurf.writeGocad(surf);
		
		return;
	}
	
	
	/**
	 * Returns the tectonic tensor scaled by depth, plus a diagonal pressure term. P = −(C0·d² +
	 * C1·|d| + C2), with d the depth taken as absolute.
	 */
	public static Matrix3f calcSigma( float depth, float C[], Matrix3f tectonic_stress, float transition_depth ) {
		Matrix3f total_stress = new Matrix3f();
		Matrix3f ts = new Matrix3f(tectonic_stress);

		//quadratic pressure calculation example:
		float P = - (float)( C[0] * Math.pow( Math.abs(depth), 2 ) + C[1] * Math.abs(depth) + C[2] );
		
		float punishment = 1f;
		// Above the transition depth the tectonic part ramps linearly. For example, depth −500
		// with transition 1000 gives a factor of 0.5, and deeper nodes get 1.
		if (Math.abs(depth)<transition_depth ) {
			punishment = 1f/transition_depth * Math.abs(depth);
		}
		ts.mul(punishment);
		total_stress.add( ts , new Matrix3f( 1f/3f*P,0,0, 0,0f*P,0, 0,0, P));

		return total_stress;
	}

}

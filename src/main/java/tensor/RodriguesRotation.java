/*
 * Builds the rotation matrix R = I + sin(theta) K + (1 - cos(theta)) K² for an angle in radians
 * about an axis, and rotates vectors in place with it.
 */
package tensor;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class RodriguesRotation {
    Matrix3d r= null; // rotation matrix
    
    public RodriguesRotation(Vector3d axis, double theta) {
        Matrix3d omega= new Matrix3d();
        // K·v equals axis × v; R is a pure rotation only for a unit-length axis.
        omega.m01= -axis.z;
        omega.m02=  axis.y;
        omega.m12= -axis.x;
        omega.m10= -omega.m01;  
        omega.m20= -omega.m02; 
        omega.m21= -omega.m12;  
        
        Matrix3d omega2= new Matrix3d(omega);
        omega2.mul(omega);
        
        r= new Matrix3d();
        r.setIdentity();
        omega.mul( Math.sin(theta) );
        omega2.mul( 1.0 - Math.cos(theta) );  
        r.add(omega);
        r.add(omega2);
    }
    
    /** Rotates v in place with the rotation matrix */
    public void rotate(Vector3d v) {
    	 r.transform(v);
        
    }
}

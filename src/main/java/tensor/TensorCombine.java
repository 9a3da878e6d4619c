package tensor;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * Blends two tensors given with their normal vectors into one tensor, using a frame built from
 * both normals.
 */
public class TensorCombine {
    TensorTransformation tt= null;  // uses same class as transform
    
    public TensorCombine( Vector3d norm_n, Vector3d norm_v) {
        // Flipping works in place, so the caller's norm_n vector is changed.
        if( norm_n.dot(norm_v) < 0.0 ) // switch sign of one of them if required
            norm_n.scale( -1.0);
        
        // rotate a copy of norm_n towards norm_v about the vector perpendicular to both
        Vector3d un= new Vector3d( norm_n );
        un.normalize();
        Vector3d uv= new Vector3d( norm_v );
        uv.normalize();
        Vector3d outn= new Vector3d();
        // Zero, or rounding noise, when the normals are parallel; then any axis perpendicular to them.
        outn.cross( un, uv);  // perpendicular to norm_n and norm_v
        if( outn.length() < 1e-8 )
            outn.cross( un, Math.abs( un.x ) < 0.5 ? new Vector3d( 1, 0, 0 ) : new Vector3d( 0, 1, 0 ) );
        if( outn.length() > 0.0 )
            outn.normalize();
        
        double dotproduct= un.dot(uv);
        
        double rot= 0.0;
        Vector3d norm_n_rot= new Vector3d( un );
        // Normals within about 0.06 degrees of perpendicular are left unrotated.
        if( dotproduct > 0.001 ) {
            // Half of (90 degrees minus the angle between the normals). For example, dot 1 gives
            // pi/4, and dot 0.5 gives pi/12.
            rot= 0.5*(Math.PI/2 - Math.acos(Math.min(dotproduct, 1.0)));
            RodriguesRotation rr= new RodriguesRotation( outn, rot);
            rr.rotate( norm_n_rot );
        }
        // outn becomes the frame z axis and the rotated norm_n becomes the frame y axis.
        tt= new TensorTransformation( outn, norm_n_rot );
    }
    
    /**
     * 
     * @param e_n:  tensor for norm_n vector
     * @param e_v:  tensor for norm_v vector
     * @return weighted sum tensor which is symmetrical with respect to norm_n and norm_v and does
     *         not alter tensors e_n and e_v
     */
    public Matrix3d getWeightedSumTensor( Matrix3d e_n, Matrix3d e_v ) {
        Matrix3d e= new Matrix3d();
        // Work on copies so e_n and e_v stay unchanged.
        Matrix3d ec1= new Matrix3d(e_n);
        tt.transformTensor( false, ec1);
        Matrix3d ec2= new Matrix3d(e_v);
        tt.transformTensor( false, ec2);
        
        // multiply the combine tensors
        Matrix3d w1= new Matrix3d();
        // Element-wise weights, not a matrix product. w1 + w2 is 1 in every cell, so each
        // component comes wholly from one tensor or is their average (0.5 each).
        w1.m00= 0.0; w1.m11= 1.0;w1.m20= 0.0;
        w1.m02= 0.0; w1.m21= 1.0;w1.m12= 1.0;
        w1.m10= 0.5; w1.m01= 0.5;w1.m22= 0.5;
        mulcomponents(w1,ec1);
        
        // w2 keeps the 0.5 entries of w1 at m01, m10 and m22.
        Matrix3d w2= new Matrix3d(w1);
        w2.m00= 1.0; w2.m11= 0.0; w2.m20= 1.0;
        w2.m02= 1.0; w2.m21= 0.0; w2.m12= 0.0;
        mulcomponents( w2, ec2 );
        
        // total
        e.add( ec1, ec2 );
        
        // rotate e into global
        tt.transformTensor( true, e);
        
        return e;
    }

    /**
     * Multipy components of e with w (e.g. e00*= w00; etc, etc );
     * @param w
     * @param e 
     */
    private void mulcomponents(Matrix3d w, Matrix3d e) {
        // In-place element-by-element multiply; only e changes.
        e.m00*= w.m00;  e.m01*= w.m01;  e.m02*= w.m02;
        e.m10*= w.m10;  e.m11*= w.m11;  e.m12*= w.m12;
        e.m20*= w.m20;  e.m21*= w.m21;  e.m22*= w.m22;
    }
    
    /**
     * Demo: perpendicular normals, so the frame is built from the unrotated n.
     */
    public static void main( String [] args ) {
        Vector3d n= new Vector3d( 0,1,0);
        Vector3d v= new Vector3d( 1f,0f,0f);
        
        Matrix3d e1= new Matrix3d();
        e1.m00= 0.0; e1.m22=1.0; e1.m11=1.0;
        // e2 = rotate e1 90 degree about n
        Matrix3d e2= new Matrix3d();
        e2.m11= 0.0; e2.m22=1.0; e2.m00=1.0;
        
        System.out.println( " input E1 "+e1.toString() );
        System.out.println( " input E2 "+e2.toString() );
        
        TensorCombine tc= new TensorCombine(n, v);
        Matrix3d e= tc.getWeightedSumTensor(e1, e2);
        
        System.out.println( " resulting E "+e.toString() );
    }
}

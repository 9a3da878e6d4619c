/*
 * Keeps a pair of 3x3 matrices, global-to-frame and frame-to-global, that are inverses of each
 * other. They are built either from azimuth and dip angles in degrees or from two frame axes given
 * in global coordinates. The transform methods apply one matrix or the other in place to vectors,
 * normals and second-order tensors, and the boolean argument chooses which. The empty constructor
 * leaves both as all-zero matrices.
 */
package tensor;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import wrapper.AzimDip;

public class TensorTransformation {
    /**
     * A readable value for the direction argument, where true means frame to global; the methods'
     * parameter of the same name shadows it.
     */
    public static final boolean F2G= true;
    public Matrix3d getTransformG2F() {
        return transformG2F;
    }

    public Matrix3d getTransformF2G() {
        return transformF2G;
    }
    Matrix3d transformG2F= new Matrix3d();
    Matrix3d transformF2G= new Matrix3d();
    
    public TensorTransformation ( ) {
        // empty constructor
    }
    
    public TensorTransformation( AzimDip ad ) {
        Matrix3d result = new Matrix3d();
        Matrix3d r1 = new Matrix3d();
        
        // Frame to global applies the dip as a rotation about x first, then the negative azimuth
        // about z, since result = r2·r1.
        r1.rotX( ad.getDip()*(Math.PI/180.0) );
        
        Matrix3d r2 = new Matrix3d( );
        r2.rotZ( -ad.getAzim()*(Math.PI/180.0) );
        
        result.mul(r2, r1);
        
        transformF2G= result;
        transformG2F.invert(transformF2G);
    }
    
    public TensorTransformation( Vector3d zaxis, Vector3d yaxis ) {
        // forward transformation, from G to F
        Matrix3d invresult= new Matrix3d();
        
        // calculate cross product
        Vector3d xaxis= new Vector3d();
        // y × z gives the x axis of a right-handed frame; with orthonormal axes the rows form a
        // rotation, so the transpose below is its inverse.
        xaxis.cross(yaxis, zaxis);
        
        // forward transform is easy, rows are x, y and z components
        invresult.m00 = xaxis.x; invresult.m01= xaxis.y; invresult.m02= xaxis.z;
        invresult.m10 = yaxis.x; invresult.m11= yaxis.y; invresult.m12= yaxis.z;
        invresult.m20 = zaxis.x; invresult.m21= zaxis.y; invresult.m22= zaxis.z;

        transformG2F= invresult;
        transformF2G.transpose(transformG2F);
    }
    
    private static Vector3d vtrans= new Vector3d();
    
    public void transformVector (boolean F2G, Vector3d v) {
        if (F2G)
            transformF2G.transform(v);
        else
            transformG2F.transform(v);
    }
    
    public void transformTensor (boolean F2G, Matrix3d m) {
        // The copy keeps m's values while m is overwritten: false gives G2F·m·F2G, and true gives
        // F2G·m·G2F.
        Matrix3d copy= new Matrix3d(m);
        if (!F2G) {
            copy.mul(m, transformF2G);
            m.mul(transformG2F, copy);
        } else {
            copy.mul(m, transformG2F);
            m.mul(transformF2G, copy);
        }
    }
    
    public void transformNormal(boolean F2G, Vector3d v) {
        // inverse and transpose is same when taking norm_v , takes much less space
        transformVector( F2G, v );
    }

    public static void main( String [] args ) {
        AzimDip ad= new AzimDip( 90.0, 20.0 );
        
        TensorTransformation t= new TensorTransformation(ad);
        
        System.out.println("t matrix:  " + t.toString());
        
        Vector3d vad = new Vector3d(0.0, 100.0, 0.0);
        Vector3d v = new Vector3d();
        // Round trip: vad goes to global in v, then back into vad, which should come out as (0,
        // 100, 0) up to rounding.
        t.getTransformF2G().transform( vad, v );
        t.getTransformG2F().transform( v, vad );
        
        System.out.println("vector v  in glocal coordinates " + v.toString());
        System.out.println("vector vad in local coordinates " + vad.toString());
        
        Vector3d vn = new Vector3d(0.0, 0.0, 1.0);
        // forward to G
        t.transformNormal( F2G, vn);
        System.out.println("normal vector vn in global coordinates " + vn.toString());
        
        Vector3d v1= new Vector3d( vad.x, vad.y, vad.z ); // has to be F
        t.transformVector( F2G, v1 );
        System.out.println("vector v1 " + v1.toString());
        
        Vector3d vad2= new Vector3d( v.x, v.y, v.z ); // has to be G
        t.transformVector( !F2G, vad2 );
        System.out.println("vector vad " + vad2.toString());
    }
    

}

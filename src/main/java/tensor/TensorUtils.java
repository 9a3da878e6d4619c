package tensor;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Helpers that pack a symmetric tensor into a Matrix3d and back.
 */
public class TensorUtils {
    /**
     * Put the diagonal and offdiagonal elements in a Matrix3d
     * 
     * @param diagonal: x,y,z values on diagonal
     * @param offdiagonal: xy, xz, yz values off diagonal in that order, lower triangle is the same because symetrical
     * @return Matrix3d for the corredponding anisotropy tensor
     */
    public static Matrix3d symetricTensor(Vector3d diagonal, Vector3d offdiagonal) {
	// The upper triangle is mirrored into the lower one, so the result is always symmetric.
	Matrix3d a = new Matrix3d();
	a.m00 = diagonal.x;
	a.m11 = diagonal.y;
	a.m22 = diagonal.z;
	a.m01 = offdiagonal.x; // xy
	a.m02 = offdiagonal.y; // xz
	a.m12 = offdiagonal.z; // yz
	a.m10 = offdiagonal.x; // xy
	a.m20 = offdiagonal.y; // xz
	a.m21 = offdiagonal.z; // yz
	return a;
    }

    /**
     * Utility to use symetricTensor for OutPutauxTable table where information is delivered as vectors
     * @param a Matrix3d of anisotropy tensor
     * @return Vector3d array with length 2 [diagonal, offdiagonal] where  diagonal.x= matrix m00, offdiagonal.x= matrix m01
     */
    public static Vector3d [] symetricTensorAsVectors( Matrix3d a ) {
	// Only the upper triangle is read. For a non-symmetric matrix, symetricTensor on this output
	// will not return the same matrix.
	Vector3d diagonal= new Vector3d( a.m00, a.m11, a.m22 );
	Vector3d offdiagonal= new Vector3d( a.m01, a.m02, a.m12 );

	Vector3d [] vectors= new Vector3d [2];
	vectors[0]= diagonal; vectors[1]= offdiagonal;
	return vectors;
    }
    
    /**
     * Utility to use with OutPutauxTable table where information is delivered as points to be converted to symetrictensor Matrix3d
     * @param a Matrix3d of anisotropy tensor
     * @return Point3d array with length 2 [diagonal, offdiagonal] where diagonal.x= matrix m00, offdiagonal.x= matrix m01
     */
        public static Point3d [] symetricTensorAsPoints( Matrix3d a ) {
	// Same layout as symetricTensorAsVectors, but returned as new Point3d objects.
	Point3d diagonal= new Point3d( a.m00, a.m11, a.m22 );
	Point3d offdiagonal= new Point3d( a.m01, a.m02, a.m12 );

	Point3d [] points= new Point3d [2];
	points[0]= diagonal; points[1]= offdiagonal;
	return points;
    }
}

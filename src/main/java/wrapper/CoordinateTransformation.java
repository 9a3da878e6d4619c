/*
 * Builds a 4x4 homogeneous transform from a fault frame to global coordinates, out of an azimuth,
 * a dip and an origin, together with its inverse. transformVector moves points, so the origin
 * offset is applied, while transformNormal only rotates directions.
 */
package wrapper;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

public class CoordinateTransformation {

	public static final boolean F2G = true;

	public Matrix4d getTransformG2F() {
		return transformG2F;
	}

	public Matrix4d getTransformF2G() {
		return transformF2G;
	}

	// transfer fault reference frame <-> global coordinate system
	Matrix4d transformG2F = new Matrix4d();
	Matrix4d transformF2G = new Matrix4d();
	
	


	public CoordinateTransformation(AzimDip ad, Vector3d ad_origin) {
		Matrix4d result = new Matrix4d();
		Matrix4d resultrotation = new Matrix4d();
		Matrix4d trans = new Matrix4d();
		trans.setIdentity();
		trans.setTranslation(ad_origin);
		Matrix4d r1 = new Matrix4d();
		r1.rotX(ad.getDip() * AzimDip.GRRAD);// rotate in x-axis
		Matrix4d r2 = new Matrix4d();
		r2.rotZ(-ad.getAzim() * AzimDip.GRRAD);
		
		// Fault-frame points are first tilted by dip about the x-axis, then turned by minus the
		// azimuth about z, then shifted by ad_origin.
		resultrotation.mul(r2, r1);
		
		result.mul(trans,resultrotation);

		
		transformF2G=result;// matrix from fault -> global coords
		transformG2F.invert(transformF2G);
	}

	

	/**
	 * This is one static buffer for all instances, so calls to transformVector must not overlap
	 * across threads.
	 */
	private static Vector4d vtrans=new Vector4d();//temporary in function transformVector(...)
	// rotating a vector expressed in one coordinate system to the other
	public void transformVector(boolean F2G, Vector3d v) {
		vtrans.w = 1.0;
		vtrans.x = v.x;
		vtrans.y = v.y;
		vtrans.z = v.z;
		if (F2G) {
			
			transformF2G.transform(vtrans);// vtrans=transF2G*vtrans
		} else {
			
			transformG2F.transform(vtrans);
		}
		v.x = vtrans.x;
		v.y = vtrans.y;
		v.z = vtrans.z;
	}
	
	

	public void transformNormal(boolean F2G, Vector3d v) {
		if (F2G) {
			// Matrix4d.transform on a Vector3d ignores the translation column, so the origin has
			// no effect here.
			transformF2G.transform(v);
		} else {
			transformG2F.transform(v);
		}

	}

	public static void main(String[] args) {
		AzimDip ad = new AzimDip(90., 20);
		Vector3d or = new Vector3d(1000, 0, 0);// fault center at origin of
												// faultplane
		// calculate transformation fault to global coordinates
		CoordinateTransformation t = new CoordinateTransformation(ad, or);
		System.out.println("t matrix:  "+t.toString());
		Vector4d vad = new Vector4d(100, 0, 0,1);
		Vector4d v = new Vector4d();
		// With azimuth 90, dip 20 and origin (1000,0,0), the point (100,0,0) maps to
		// (1000,-100,0), and the G2F step returns (100,0,0).
		t.getTransformF2G().transform(vad, v);
		t.getTransformG2F().transform(v, vad);
		System.out.println("vector v "+v.toString());
		System.out.println("vector vad "+vad.toString());

 		Vector3d vn = new Vector3d(0,0,1);
		// (0,0,1) becomes about (-0.342,0,0.940): dip tilts it and azimuth turns it, with no
		// shift.
		t.transformNormal(true, vn);
		System.out.println("vector vn "+vn.toString());
		Vector3d v1 = new Vector3d(vad.x, vad.y, vad.z);
		t.transformVector(true, v1);
		System.out.println("vector v1 "+v1.toString());
		Vector3d vad2 = new Vector3d(v.x, v.y, v.z);
		t.transformVector(false, vad2);
		System.out.println("vector vad "+vad2.toString());
	}
}

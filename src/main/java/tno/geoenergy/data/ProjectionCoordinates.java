/*
 * Builds affine 4x4 matrices that move points between two frames, each set by three points: origin
 * at the first, axes toward the second and third, plus their normal. v2w keeps a point's local
 * coordinates when moving from the v frame to the w frame, w2v undoes it, and transformVector
 * applies either in place.
 */
package tno.geoenergy.data;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

/** class to project coordinates, using three points projected to an other plane
 * 
 *
 */
public class ProjectionCoordinates {
	Matrix4d v2w=null;
	Matrix4d w2v=null;
	
	/**
	 * @param v1,v2,v3 three points in global coordinates
	 * @param w1,w2,w3 three other points in global coordinates
	 * (so transformation is from a temporary general coordinate system defined by v1,v2,v3 )
	 * 
	 */
	public ProjectionCoordinates(Vector3d v1, Vector3d v2, Vector3d v3,
			Vector3d w1, Vector3d w2, Vector3d w3) {
    	Matrix4d v2world=new Matrix4d();
    	Matrix4d w1project=getProject(v1, v2, v3);
    	Matrix4d w2project=getProject(w1, w2, w3);
    	w2project.invert();
    	
    	v2w=new Matrix4d(w2project);
    	// v2w = inverse(Pw) * Pv: first into the v frame, then out of the w frame.
    	v2w.mul(w1project);
    	
    	w2v= new Matrix4d(v2w);
    	w2v.invert();
    	
	}
	
	
	public void transformVector(Vector3d v, boolean dov2w) {
     Vector4d v4=new Vector4d(v.x,v.y,v.z,1);
     if (dov2w) this.v2w.transform(v4);
     else this.w2v.transform(v4);
     v.x=v4.x;
     v.y=v4.y;
     v.z=v4.z;
    }
	
	private Matrix4d getProject(Vector3d w1, Vector3d w2, Vector3d w3){
	 	Matrix4d wor=getOrgininTranslation(w1);
	 	
	 	Matrix4d wbasis=new Matrix4d();
	 	wbasis.setIdentity();
	 	Vector3d w12dif=new Vector3d(w2);
	 	w12dif.sub(w1);
	 	w12dif.normalize();
	 	// Axis rows are unit length but not made orthogonal, so distances are not kept in general;
	 	// collinear points give a zero normal.
	 	wbasis.setRow(0, w12dif.x, w12dif.y,w12dif.z, 0);
	    
		 		
	 	Vector3d w13dif=new Vector3d(w3);
	 	w13dif.sub(w1);
	 	w13dif.normalize();
	 	wbasis.setRow(1, w13dif.x, w13dif.y,w13dif.z, 0);
		    
	 	Vector3d w1normal=new Vector3d();
	 	w1normal.cross(w12dif,w13dif);
	 	w1normal.normalize();
	 	wbasis.setRow(2, w1normal.x, w1normal.y,w1normal.z, 0);
	    
	    wbasis.mul(wor);
	 	return wbasis;
	 }
	
	
	public  Matrix4d getOrgininTranslation(Vector3d origin){
    	Matrix4d wor=new Matrix4d();
    	wor.setIdentity();
    	
    	wor.setTranslation(origin);
    	wor.invert();
    	return wor;
    }

	public static void main(String[] args) {
		
		//different coordinate systems
		Vector3d v1=new Vector3d(1000,1500,0);
		Vector3d v2=new Vector3d(2500,1500,0);
		Vector3d v3=new Vector3d(1000,1600,0);
		
		Vector3d w1=new Vector3d(1500,1000,0);
		Vector3d w2=new Vector3d(1500,2500,0);
		Vector3d  w3=new Vector3d(1400,1000,0);
		ProjectionCoordinates project=new ProjectionCoordinates(v1,v2,v3,w1,w2,w3);
		Vector3d test=new Vector3d(v2);
		// v2 lies 1500 along the v frame's first axis, so it maps to w1 plus 1500 along (0,1,0),
		// giving (1500,2500,0), which is w2.
		project.transformVector(test,true);
		
	}
}

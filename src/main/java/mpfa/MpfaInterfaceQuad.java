package mpfa;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

public class MpfaInterfaceQuad extends MpfaInterface {
	/**
	 * Quadrilateral face; all setup runs in the base constructor.
	 */
	public MpfaInterfaceQuad(ArrayList<MpfaVertex> verticesface) {
		super(verticesface);
	}
	/**
	 * Vertices are taken in their order around the face. The centre is their mean, the area and
	 * normal follow from the diagonals (exact for a plane quad, 3D, unlike the triangle's projected
	 * area), and subareas[i] is the part between vertex i, the midpoints of its two edges and the
	 * centre: a quarter each for a parallelogram.
	 */
	protected void calculateCenterNormalArea() {
		center=new Vector3d();
		for (int i=0; i<4; i++) center.add(vertices.get(i).x);
		center.scale(0.25);
		Vector3d d1=new Vector3d(), d2=new Vector3d();
		d1.sub(vertices.get(2).x,vertices.get(0).x);
		d2.sub(vertices.get(3).x,vertices.get(1).x);
		normal=new Vector3d();
		normal.cross(d1,d2);
		area=0.5*normal.length();
		normal.normalize();
		subareas=new double[4];
		for (int i=0; i<4; i++) {
			Vector3d x=vertices.get(i).x;
			Vector3d prev=new Vector3d(), next=new Vector3d();
			prev.interpolate(x,vertices.get((i+3)%4).x,0.5);
			next.interpolate(x,vertices.get((i+1)%4).x,0.5);
			subareas[i]=triangleArea(x,next,center)+triangleArea(x,prev,center);
		}
	}
	private static double triangleArea(Vector3d a, Vector3d b, Vector3d c) {
		Vector3d ab=new Vector3d(), ac=new Vector3d(), n=new Vector3d();
		ab.sub(b,a);
		ac.sub(c,a);
		n.cross(ab,ac);
		return 0.5*n.length();
	}
}

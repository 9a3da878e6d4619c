/*
 * A triangular interface between cells that computes its area, centroid and normal, plus the share
 * of its area owned by each vertex.
 */
package mpfa;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.Triangle;

public class MpfaInterfaceTriangle extends MpfaInterface {
	public MpfaInterfaceTriangle(ArrayList<MpfaVertex> verticesface) {
		super(verticesface);
	}
	/**
	 * Called from the superclass constructor after the vertices are assigned.
	 */
	protected void calculateCenterNormalArea() { // specific routines in derived classes, depending on interface type
		Triangle t=new Triangle(vertices.get(0).x,vertices.get(1).x,vertices.get(2).x);
		area=t.getArea();
		center=new Vector3d();
		for (int i=0; i<3; i++) {
			Vector3d x=vertices.get(i).x;
			center.add(x);
		}
		center.scale(1.0/3);
		Vector3d [] xmid=new Vector3d[3];  // to obtain sub areas for Neumann scaling
		for (int i=0; i<3; i++) {
			xmid[i]=new Vector3d();
			// xmid[i] is the midpoint of the edge from vertex i to vertex i-1, wrapping to vertex
			// 2 for i=0.
			if (i>0) xmid[i].add(vertices.get(i).x,vertices.get(i-1).x);
			else xmid[i].add(vertices.get(i).x,vertices.get(2).x);
			xmid[i].scale(0.5);
		}
		subareas=new double[3];
		// Each part joins vertex i, its two edge midpoints and the centroid, so each of the 3
		// parts is always a third of the area.
		for (int i=0; i<3; i++) {
			Triangle t1=new Triangle(vertices.get(i).x,xmid[i],center);
			Triangle t2=new Triangle(vertices.get(i).x,xmid[(i+1)%3],center);
			subareas[i]=t1.getArea()+t2.getArea();
		}
		normal=t.getNormal();
	}	
}

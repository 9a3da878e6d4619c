package tno.geoenergy.tsurf;

import javax.vecmath.Point3i;

/*
 * Triangle.java
 * Keeps track of the nodes making up the triangle, and of the properties
 * associated with the triangle.
 */

public class Triangle {

	protected Point3i nodes;					//the nodes making up this triangle
	protected TsurfProperties props;  	//The properties of this triangle itself
	
	public Triangle() {
		props = new TsurfProperties();
		nodes = new Point3i();
	}
	 
	/**
	 * Stores the given Point3i itself, so later changes by the caller show in this triangle.
	 */
	public Triangle(Point3i n) {
		nodes=n;
		props = new TsurfProperties();
	}
	
	public Triangle(int nodenr1, int nodenr2, int nodenr3) {
		nodes = new Point3i(nodenr1, nodenr2, nodenr3);
		props = new TsurfProperties();
	}
	
	/**
	 * Returns the stored object, so changes alter the triangle.
	 */
	public Point3i getNodes() {		// returns the triangle as Point3i. other option would be to return an array of three integers
		return nodes;
	}
	/**
	 * Returns a new array; changing it leaves the triangle as it is.
	 */
	public int[] getNodesArray() {	// this function returns the triangle as an array of three nodes
		int n[] = new int[3]; 
		n[0] = nodes.x;
		n[1] = nodes.y;
		n[2] = nodes.z;
		return n;
	}
	
	public static void main(String[] args) {
	}
	
}

/*
 * Holds the eight corner points of a cell by reference, not copied, both as separate fields and,
 * in the same order, as the array getCornerpoints returns; changing a point through either view
 * changes it in the other.
 */
package tno.geoenergy.data;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class Voxel {
	Point3f p1;
	Point3f p2;
	Point3f p3;
	Point3f p4;
	Point3f p5;
	Point3f p6;
	Point3f p7;
	Point3f p8;
	Point3f center;
	Vector3f halfwidth;
	double volume;
	Point3f[] cornerpoints = new Point3f[8];

	public Voxel(Point3f p1, Point3f p2, Point3f p3, Point3f p4, Point3f p5,
			Point3f p6, Point3f p7, Point3f p8) {
		this.p1 = p1;
		this.cornerpoints[0] = this.p1;
		this.p2 = p2;
		this.cornerpoints[1] = this.p2;
		this.p3 = p3;
		this.cornerpoints[2] = this.p3;
		this.p4 = p4;
		this.cornerpoints[3] = this.p4;
		this.p5 = p5;
		this.cornerpoints[4] = this.p5;
		this.p6 = p6;
		this.cornerpoints[5] = this.p6;
		this.p7 = p7;
		this.cornerpoints[6] = this.p7;
		this.p8 = p8;
		this.cornerpoints[7] = this.p8;
	}

	public Point3f[] getCornerpoints() {
		return this.cornerpoints;
	}
}

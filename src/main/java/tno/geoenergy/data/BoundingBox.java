/*
 * Holds the extremes of a point set and tests two boxes for overlap on closed intervals, so boxes
 * that share only a face, edge or corner count as touching.
 */
package tno.geoenergy.data;

import javax.vecmath.Point3d;

/**
 * Axis-aligned box around a set of points.
 */
public class BoundingBox {

	/**
	 * Starts inverted so the first point sets both corners; an empty array leaves min above max,
	 * and that box touches no finite box.
	 */
	private final Point3d min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
	private final Point3d max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

	public BoundingBox(Point3d[] pts) {
		for (Point3d p : pts) {
			min.x = Math.min(min.x, p.x);
			min.y = Math.min(min.y, p.y);
			min.z = Math.min(min.z, p.z);
			max.x = Math.max(max.x, p.x);
			max.y = Math.max(max.y, p.y);
			max.z = Math.max(max.z, p.z);
		}
	}

	/**
	 * True when the boxes overlap or touch.
	 */
	public boolean touchesBoundingBox(BoundingBox o) {
		return min.x <= o.max.x && o.min.x <= max.x && min.y <= o.max.y && o.min.y <= max.y
				&& min.z <= o.max.z && o.min.z <= max.z;
	}
}

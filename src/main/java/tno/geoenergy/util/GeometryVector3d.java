package tno.geoenergy.util;

import javax.vecmath.Vector3d;

/**
 * Distances between points and lines in 3-D.
 */
public class GeometryVector3d {

	public static double distance(Vector3d a, Vector3d b) {
		Vector3d d = new Vector3d();
		d.sub(b, a);
		return d.length();
	}

	/**
	 * Distance from p to the line through a and b; with segmentOnly the nearest point is kept
	 * between a and b.
	 */
	public static double getDistanceLine(Vector3d a, Vector3d b, Vector3d p, boolean segmentOnly) {
		Vector3d ab = new Vector3d();
		ab.sub(b, a);
		double len2 = ab.lengthSquared();
		if (len2 == 0)
			return distance(a, p);
		Vector3d ap = new Vector3d();
		ap.sub(p, a);
		double t = ap.dot(ab) / len2;
		if (segmentOnly)
			t = Math.max(0, Math.min(1, t));
		Vector3d nearest = new Vector3d(a);
		nearest.scaleAdd(t, ab, a);
		return distance(nearest, p);
	}
}

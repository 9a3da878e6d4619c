/*
 * Clips a segment to an axis-parallel rectangle by outcodes: each endpoint gets one bit per side
 * it lies beyond, and the loop moves one outside endpoint onto a boundary at a time until the
 * segment lies wholly inside or wholly beyond one side.
 */
package tno.geoenergy.data;

/**
 * Cohen-Sutherland clipping of a line segment against a rectangular window.
 */
public class CohenSutherland {

	/**
	 * Bits combine, so a corner region beyond the left and top sides has code 9.
	 */
	private static final int INSIDE = 0, LEFT = 1, RIGHT = 2, BOTTOM = 4, TOP = 8;

	private final double xmin, ymin, xmax, ymax;

	public CohenSutherland(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}

	private int code(double x, double y) {
		int c = INSIDE;
		if (x < xmin)
			c |= LEFT;
		else if (x > xmax)
			c |= RIGHT;
		if (y < ymin)
			c |= BOTTOM;
		else if (y > ymax)
			c |= TOP;
		return c;
	}

	/**
	 * Clips l in place to the window; false when no part of it lies inside.
	 */
	public boolean clip(LineSegment l) {
		double x0 = l.p[0].x, y0 = l.p[0].y, x1 = l.p[1].x, y1 = l.p[1].y;
		int c0 = code(x0, y0), c1 = code(x1, y1);
		while (true) {
			if ((c0 | c1) == 0) {
				l.p[0].x = x0;
				l.p[0].y = y0;
				l.p[1].x = x1;
				l.p[1].y = y1;
				return true;
			}
			if ((c0 & c1) != 0)
				return false;
			// The other endpoint is moved only once the first is inside.
			int out = c0 != 0 ? c0 : c1;
			double x, y;
			if ((out & TOP) != 0) {
				// No division by zero: TOP is set here but not in the other code, so y1 differs
				// from y0; the same holds for the other sides.
				x = x0 + (x1 - x0) * (ymax - y0) / (y1 - y0);
				y = ymax;
			} else if ((out & BOTTOM) != 0) {
				x = x0 + (x1 - x0) * (ymin - y0) / (y1 - y0);
				y = ymin;
			} else if ((out & RIGHT) != 0) {
				y = y0 + (y1 - y0) * (xmax - x0) / (x1 - x0);
				x = xmax;
			} else {
				y = y0 + (y1 - y0) * (xmin - x0) / (x1 - x0);
				x = xmin;
			}
			if (out == c0) {
				x0 = x;
				y0 = y;
				c0 = code(x0, y0);
			} else {
				x1 = x;
				y1 = y;
				c1 = code(x1, y1);
			}
		}
	}
}

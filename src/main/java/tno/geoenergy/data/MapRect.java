package tno.geoenergy.data;

import javax.vecmath.Point2f;

/**
 * An axis-parallel map rectangle, used to cut layer models out of grids. It holds the grid nodes
 * from xymin up to, not including, xymax.
 */
public class MapRect {

	private final Point2f xymin;
	private final Point2f xymax;

	public MapRect(float xmin, float ymin, float xmax, float ymax) {
		xymin = new Point2f(xmin, ymin);
		xymax = new Point2f(xmax, ymax);
	}

	public Point2f getXymin() {
		return xymin;
	}

	public Point2f getXymax() {
		return xymax;
	}

	/**
	 * Index of x in a grid with the given origin, spacing and node count, rounded to a multiple
	 * of ires and kept within 0..n.
	 */
	public static int getI(float x, float origin, float d, int n, int ires) {
		int i = Math.round((x - origin) / d);
		i = Math.round((float) i / ires) * ires;
		return Math.max(0, Math.min((n / ires) * ires, i));
	}

	public static int getJ(float y, float origin, float d, int n, int ires) {
		return getI(y, origin, d, n, ires);
	}

	/**
	 * Cuts the rectangle to the nodes of g and moves its sides inward onto steps of res from
	 * the grid origin.
	 */
	public void shrink2Grid(Grid g, float res) {
		clip(g.originx, g.originy, g.originx + g.nx * g.dx, g.originy + g.ny * g.dy, g.originx, g.originy, res);
	}

	/**
	 * Cuts the rectangle to target, its sides kept on steps of res from its own lower corner.
	 */
	public void shrink2target(MapRect target, float res) {
		clip(target.xymin.x, target.xymin.y, target.xymax.x, target.xymax.y, xymin.x, xymin.y, res);
	}

	private void clip(float xlo, float ylo, float xhi, float yhi, float x0, float y0, float res) {
		xymin.x = snap(Math.max(xymin.x, xlo), x0, res, true);
		xymin.y = snap(Math.max(xymin.y, ylo), y0, res, true);
		xymax.x = snap(Math.min(xymax.x, xhi), x0, res, false);
		xymax.y = snap(Math.min(xymax.y, yhi), y0, res, false);
	}

	private static float snap(float v, float origin, float res, boolean up) {
		double steps = (v - origin) / res;
		steps = up ? Math.ceil(steps - 1e-4) : Math.floor(steps + 1e-4);
		return (float) (origin + steps * res);
	}

	/**
	 * A grid of the rectangle's nodes at spacing res, every node unknown.
	 */
	public Grid getDefaultGrid(float res) {
		int nx = Math.max(1, Math.round((xymax.x - xymin.x) / res));
		int ny = Math.max(1, Math.round((xymax.y - xymin.y) / res));
		return new Grid(xymin.x, xymin.y, 0f, res, res, nx, ny, -999999f);
	}
}

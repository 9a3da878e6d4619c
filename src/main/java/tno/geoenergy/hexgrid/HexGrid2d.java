package tno.geoenergy.hexgrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.VTKwriter;

/**
 * A structured 2D grid of N_x by M_y nodes over the quadrilateral P (P[0][0], P[1][0], P[1][1],
 * P[0][1]), placed by bilinear interpolation. grid2d holds the node columns: grid2d.get(i) is the
 * grid line i, and its node j is node (i,j). refine makes the node rows and columns finer around
 * wells, which changes N_x and M_y.
 */
public class HexGrid2d {

	/** Cell size growth with distance from a refined zone: spacing grows by half the distance. */
	private static final double GROWTH = 0.5;

	public int N_x, M_y;
	public ArrayList<PolyLine> grid2d;

	private final Vector3d[][] P;
	/** Node positions along the two sides, as fractions 0..1. */
	private double[] s, t;
	private HexGrid2dCell[][] cells;
	/** Node counts the grid was made with. */
	private final int N_x0, M_y0;

	public HexGrid2d(Vector3d[][] P, int N_x, int M_y) {
		this.P = P;
		this.N_x0 = N_x;
		this.M_y0 = M_y;
		s = uniform(N_x);
		t = uniform(M_y);
		build();
	}

	private static double[] uniform(int n) {
		double[] u = new double[n];
		for (int i = 0; i < n; i++)
			u[i] = i / (double) (n - 1);
		return u;
	}

	private void build() {
		N_x = s.length;
		M_y = t.length;
		grid2d = new ArrayList<>();
		for (int i = 0; i < N_x; i++) {
			PolyLine column = new PolyLine(PolyLine.GRIDLINE, i);
			for (int j = 0; j < M_y; j++)
				column.add(new HexNode(point(s[i], t[j]), column, j));
			grid2d.add(column);
		}
		cells = new HexGrid2dCell[N_x - 1][M_y - 1];
		for (int i = 0; i < N_x - 1; i++)
			for (int j = 0; j < M_y - 1; j++)
				cells[i][j] = new HexGrid2dCell(i, j, this);
	}

	private Vector3d point(double u, double v) {
		Vector3d x = new Vector3d();
		x.scaleAdd((1 - u) * (1 - v), P[0][0], x);
		x.scaleAdd(u * (1 - v), P[1][0], x);
		x.scaleAdd(u * v, P[1][1], x);
		x.scaleAdd((1 - u) * v, P[0][1], x);
		return x;
	}

	public HexNode getVertex(int i, int j) {
		return grid2d.get(i).get(j);
	}

	public HexGrid2dCell getCell(int i, int j) {
		return cells[i][j];
	}

	/** The four corners of cell i,j: (i,j), (i+1,j), (i+1,j+1), (i,j+1). */
	public Vector3d[] getCellVectors(int i, int j) {
		return cells[i][j].p;
	}

	/** The cell that holds the node's xy position, or null. */
	public HexGrid2dCell findCell(HexNode n) {
		for (HexGrid2dCell[] column : cells)
			for (HexGrid2dCell cell : column)
				if (cell.inside(n.x))
					return cell;
		return null;
	}

	/** The mean cell size of the grid as it was made. */
	public double getResolution() {
		return 0.5 * (length(P[1][0], P[0][0]) / (N_x0 - 1) + length(P[0][1], P[0][0]) / (M_y0 - 1));
	}

	/**
	 * Around each well (x[w], y[w]) the columns and rows within range[w] of it get the spacing
	 * targetRes[w], with the well in the middle of a cell; away from there the spacing grows back to
	 * the grid's own. A target of 0, or not finer than defaultRes, leaves the grid as it is.
	 */
	public void refine(double[] x, double[] y, double[] targetRes, double defaultRes, double[] range) {
		Vector3d ex = new Vector3d(), ey = new Vector3d();
		ex.sub(P[1][0], P[0][0]);
		ey.sub(P[0][1], P[0][0]);
		double lx = ex.length(), ly = ey.length();
		ex.normalize();
		ey.normalize();
		double[] px = new double[x.length], py = new double[y.length];
		for (int w = 0; w < x.length; w++) {
			Vector3d d = new Vector3d(x[w], y[w], P[0][0].z);
			d.sub(P[0][0]);
			px[w] = d.dot(ex);
			py[w] = d.dot(ey);
		}
		double[] sNew = refineAxis(px, lx, lx / (N_x - 1), targetRes, defaultRes, range);
		double[] tNew = refineAxis(py, ly, ly / (M_y - 1), targetRes, defaultRes, range);
		if (sNew == null && tNew == null)
			return;
		if (sNew != null)
			s = sNew;
		if (tNew != null)
			t = tNew;
		build();
	}

	/**
	 * Node positions (fractions of length) along one side: fixed nodes half a target spacing and
	 * more from each well, then the gaps filled with cells that grow towards spacing h. Null when no
	 * well refines.
	 */
	private static double[] refineAxis(double[] pos, double length, double h, double[] targetRes, double defaultRes,
			double[] range) {
		TreeMap<Double, Double> fixed = new TreeMap<>();
		for (int w = 0; w < pos.length; w++) {
			double tw = targetRes[w];
			if (tw <= 0 || tw >= defaultRes)
				continue;
			for (int m = 0; m == 0 || (m + 0.5) * tw <= range[w]; m++)
				for (double p : new double[] { pos[w] - (m + 0.5) * tw, pos[w] + (m + 0.5) * tw })
					if (p > 0 && p < length)
						fixed.merge(p, tw, Math::min);
		}
		if (fixed.isEmpty())
			return null;
		fixed.put(length, h);
		// nodes with their spacing; a node closer to the one before than half their spacing is left out
		List<double[]> nodes = new ArrayList<>();
		nodes.add(new double[] { 0, h });
		for (Map.Entry<Double, Double> e : fixed.entrySet()) {
			double[] last = nodes.get(nodes.size() - 1);
			if (e.getKey() - last[0] < 0.5 * Math.min(e.getValue(), last[1])) {
				if (e.getKey() < length)
					continue;
				if (nodes.size() > 1)
					nodes.remove(nodes.size() - 1);
			}
			nodes.add(new double[] { e.getKey(), e.getValue() });
		}
		List<Double> out = new ArrayList<>();
		out.add(0.0);
		int steps = 1000;
		for (int n = 0; n + 1 < nodes.size(); n++) {
			double a = nodes.get(n)[0], ha = nodes.get(n)[1], b = nodes.get(n + 1)[0], hb = nodes.get(n + 1)[1];
			double dx = (b - a) / steps;
			double[] cumulative = new double[steps + 1];
			for (int k = 0; k < steps; k++) {
				double xm = a + (k + 0.5) * dx;
				double spacing = Math.min(h, Math.min(ha + GROWTH * (xm - a), hb + GROWTH * (b - xm)));
				cumulative[k + 1] = cumulative[k] + dx / spacing;
			}
			int ncells = (int) Math.max(1, Math.ceil(cumulative[steps] - 1e-6));
			for (int c = 1, k = 0; c < ncells; c++) {
				double target = c * cumulative[steps] / ncells;
				while (cumulative[k + 1] < target)
					k++;
				out.add((a + (k + (target - cumulative[k]) / (cumulative[k + 1] - cumulative[k])) * dx) / length);
			}
			out.add(b / length);
		}
		double[] u = new double[out.size()];
		for (int n = 0; n < u.length; n++)
			u[n] = out.get(n);
		return u;
	}

	private static double length(Vector3d a, Vector3d b) {
		Vector3d d = new Vector3d(a);
		d.sub(b);
		return d.length();
	}

	/** The cells as quads, with their i and j, in VTK format (filename + ".vtk"). */
	public void writeVTK(String filename) {
		List<Vector3d[]> quads = new ArrayList<>();
		HashMap<String, List<Float>> props = new HashMap<>();
		List<Float> pi = new ArrayList<>(), pj = new ArrayList<>();
		props.put("i", pi);
		props.put("j", pj);
		for (int i = 0; i < N_x - 1; i++)
			for (int j = 0; j < M_y - 1; j++) {
				quads.add(getCellVectors(i, j));
				pi.add((float) i);
				pj.add((float) j);
			}
		VTKwriter.saveFloatProp(filename, quads, props);
	}
}

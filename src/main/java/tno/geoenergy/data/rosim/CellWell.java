package tno.geoenergy.data.rosim;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.eclipsegrid.EclipseGridIntersect;

/**
 * The piece of a well path inside grid cell i,j,k, from xs to xe. The flags tell whether an end is
 * a crossing of a cell face (or else an end of the well path inside the cell); order is the
 * segment number plus the fraction along that segment where the well enters the cell.
 */
public class CellWell {
	private int i, j, k;
	private Vector3d xs, xe;
	private boolean xsIsIntersection, xeIsIntersection;
	private double order;

	public CellWell(int i, int j, int k, Vector3d xs, boolean xsIsIntersection, Vector3d xe, boolean xeIsIntersection,
			double order) {
		this.i = i;
		this.j = j;
		this.k = k;
		this.xs = new Vector3d(xs);
		this.xsIsIntersection = xsIsIntersection;
		this.xe = new Vector3d(xe);
		this.xeIsIntersection = xeIsIntersection;
		this.order = order;
	}

	public int getI() {
		return i;
	}

	public int getJ() {
		return j;
	}

	public int getK() {
		return k;
	}

	public Vector3d getXs() {
		return xs;
	}

	public Vector3d getXe() {
		return xe;
	}

	public double getLength() {
		Vector3d d = new Vector3d(xe);
		d.sub(xs);
		return d.length();
	}

	/** Same start and same end, within EclipseGridIntersect.TINY. */
	public boolean equalsXsXe(CellWell other) {
		return distance(xs, other.xs) < EclipseGridIntersect.TINY && distance(xe, other.xe) < EclipseGridIntersect.TINY;
	}

	/**
	 * The well goes on in this cell with a later piece (the next segment of the path, or a
	 * re-entry): the piece keeps its start and now ends where the later one ends.
	 */
	public void updateXsXe(Vector3d xs, boolean xsIsIntersection, Vector3d xe, boolean xeIsIntersection) {
		this.xe = new Vector3d(xe);
		this.xeIsIntersection = xeIsIntersection;
	}

	/** The cell wells in the order the well passes them. */
	public static Map<Integer, CellWell> sortValues(Map<Integer, CellWell> cellWells) {
		List<Map.Entry<Integer, CellWell>> entries = new ArrayList<>(cellWells.entrySet());
		entries.sort(Comparator.comparingDouble(e -> e.getValue().order));
		Map<Integer, CellWell> sorted = new LinkedHashMap<>();
		for (Map.Entry<Integer, CellWell> e : entries)
			sorted.put(e.getKey(), e.getValue());
		return sorted;
	}

	private static double distance(Vector3d a, Vector3d b) {
		Vector3d d = new Vector3d(a);
		d.sub(b);
		return d.length();
	}
}

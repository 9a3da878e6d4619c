package tno.geoenergy.gui.gridview;

/**
 * A named polyline (or closed polygon) in map coordinates, drawn over the map views of
 * RawGridView.
 */
public class DisplayPolygon {
	private final double[] x;
	private final double[] y;
	private final String name;
	private final boolean closed;

	/**
	 * Copies the vertices istart..iend (both inclusive) of x and y.
	 */
	public DisplayPolygon(double[] x, double[] y, int istart, int iend, String name, boolean closed) {
		int n = iend - istart + 1;
		this.x = new double[n];
		this.y = new double[n];
		System.arraycopy(x, istart, this.x, 0, n);
		System.arraycopy(y, istart, this.y, 0, n);
		this.name = name;
		this.closed = closed;
	}

	public double[] getX() {
		return x;
	}

	public double[] getY() {
		return y;
	}

	public String getName() {
		return name;
	}

	public boolean isClosed() {
		return closed;
	}
}

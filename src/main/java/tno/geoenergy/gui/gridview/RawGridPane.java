/*
 * Renders a Grid in a Swing panel by turning its values once into a cached image of one pixel per
 * cell, which each paint stretches over the plot rectangle and then overlays with axes, a colour
 * legend, dashed cross-hair lines and, on map views, polygons and wells. Setters that change
 * colours (grid, map type, scaling) drop the cached image so the next paint rebuilds it, while the
 * cross-hair setters only repaint. Drawing, world-to-screen transforms and the click lookup in
 * cellAt all derive from plotArea and extent, so what is drawn and what is clicked agree.
 */
package tno.geoenergy.gui.gridview;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPanel;

import tno.geoenergy.data.Grid;

/**
 * Draws a grid as a colour map with axes, a colour scale, wells, polygons and the cross-hair of
 * the current section. Node (i,j) is the centre of its cell when the grid is cell centred, else
 * its lower left corner. Cross-hair indices are 1-based, as RawGridViewControl keeps them.
 */
public class RawGridPane extends JPanel {

	/**
	 * The index into this array is the maptype used by colour(): 0 falls to the rainbow default, 1
	 * is grey, 2 is blue-red.
	 */
	static final String[] MAPTYPES = { "rainbow", "grey", "blue-red" };

	/**
	 * Pixel margins around the plot; RIGHT leaves room for the legend bar, which starts 20 px
	 * right of the plot, is 20 px wide and carries tick labels.
	 */
	private static final int LEFT = 70, RIGHT = 110, TOP = 20, BOTTOM = 50;

	private Grid grid;
	private final String xLabel, yLabel;
	private final boolean isCellCentered;
	private final boolean isMap;
	private final float[] xwell, ywell;
	private final String[] namewell;
	private final ArrayList<DisplayPolygon> polys;

	private int maptype = 0;
	private boolean fixedScale = false;
	private float min, max;
	/**
	 * NaN until setScaling is called; NaN equals nothing, so until then only NaN values and the
	 * grid's own definition exclude cells.
	 */
	private float unknown = Float.NaN;
	/**
	 * -1 means no line; paintComponent draws a line only for 1..nx and 1..ny.
	 */
	private int icolumn = -1, jlineRow = -1;
	/**
	 * Cached rendering of the colours; null forces makeImage on the next paint.
	 */
	private BufferedImage image;

	RawGridPane(Grid g, float[] xwell, float[] ywell, String[] namewell, ArrayList<DisplayPolygon> polys,
			String xLabel, String yLabel, boolean isCellCentered) {
		this.xwell = xwell;
		this.ywell = ywell;
		this.namewell = namewell;
		this.polys = polys;
		this.xLabel = xLabel;
		this.yLabel = yLabel;
		this.isCellCentered = isCellCentered;
		// wells and polygons are map positions, drawn on the I-J views only
		this.isMap = "I".equals(xLabel) && "J".equals(yLabel);
		setBackground(Color.WHITE);
		setGrid(g);
	}

	void setGrid(Grid g) {
		grid = g;
		image = null;
		repaint();
	}

	Grid getGrid() {
		return grid;
	}

	void setMaptype(int type) {
		maptype = type;
		image = null;
		repaint();
	}

	/**
	 * Colours min..max, or with auto each grid's own range (the default); cells holding unknown,
	 * or the grid's own unknown value, are left blank.
	 */
	public void setScaling(float min, float max, boolean auto, float unknown) {
		this.min = min;
		this.max = max;
		this.unknown = unknown;
		fixedScale = !auto;
		image = null;
		repaint();
	}

	/** vertical line through column col (1-based) */
	public void setM_icolumn(int col) {
		icolumn = col;
		repaint();
	}

	/**
	 * Horizontal line through row (1-based); an inverted view counts rows from the top, as its
	 * values were filled in reverse.
	 */
	public void setM_jlineRow(int row, boolean inverted) {
		// Needs a grid already set; for example ny 10, inverted, row 3 stores 8.
		jlineRow = inverted ? grid.ny + 1 - row : row;
		repaint();
	}

	boolean defined(int i, int j) {
		float v = grid.values[i][j];
		// A cell counts only if the grid defines it, it differs from the chosen unknown value and
		// it is not NaN.
		return grid.defined(i, j) && v != unknown && !Float.isNaN(v);
	}

	private float[] range() {
		if (fixedScale)
			return new float[] { min, max };
		float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
		for (int i = 0; i < grid.nx; i++)
			for (int j = 0; j < grid.ny; j++)
				if (defined(i, j)) {
					lo = Math.min(lo, grid.values[i][j]);
					hi = Math.max(hi, grid.values[i][j]);
				}
		// If no cell is defined, lo stays above hi and the range falls back to 0..1.
		return lo > hi ? new float[] { 0, 1 } : new float[] { lo, hi };
	}

	Color colour(double f) {
		// f is clamped to 0..1; grey runs black to white, blue-red runs blue (0) through white
		// (0.5) to red (1), and rainbow runs hue 0.7 (blue) at 0 to hue 0 (red) at 1.
		f = Math.max(0, Math.min(1, f));
		switch (maptype) {
		case 1:
			return new Color((float) f, (float) f, (float) f);
		case 2:
			return f < 0.5 ? new Color((float) (2 * f), (float) (2 * f), 1f)
					: new Color(1f, (float) (2 - 2 * f), (float) (2 - 2 * f));
		default:
			return Color.getHSBColor((float) (0.7 * (1 - f)), 1f, 1f);
		}
	}

	// world extent of the drawn cells: xmin, xmax, ymin, ymax
	private double[] extent() {
		// Cell-centred nodes sit mid-cell, so the drawn area starts half a cell earlier; for
		// example originx 100, dx 10, nx 5 gives 95..145.
		double sx = isCellCentered ? -0.5 : 0;
		return new double[] { grid.originx + sx * grid.dx, grid.originx + (grid.nx + sx) * grid.dx,
				grid.originy + sx * grid.dy, grid.originy + (grid.ny + sx) * grid.dy };
	}

	/** the plot rectangle; map views keep x and y at the same scale */
	Rectangle plotArea() {
		int w = Math.max(1, getWidth() - LEFT - RIGHT), h = Math.max(1, getHeight() - TOP - BOTTOM);
		if (isMap) {
			double[] e = extent();
			// Height-to-width ratio of the world extent; the longer screen side is shrunk to
			// match, e.g. a 400 by 400 area with ratio 0.5 becomes 400 wide and 200 high.
			double ratio = Math.abs((e[3] - e[2]) / (e[1] - e[0]));
			if (h > w * ratio)
				h = Math.max(1, (int) (w * ratio));
			else
				w = Math.max(1, (int) (h / ratio));
		}
		return new Rectangle(LEFT, TOP, w, h);
	}

	private double toScreenX(Rectangle r, double x) {
		double[] e = extent();
		return r.x + (x - e[0]) / (e[1] - e[0]) * r.width;
	}

	private double toScreenY(Rectangle r, double y) {
		double[] e = extent();
		// Screen y grows downward, so world y is flipped against the bottom edge of the plot.
		return r.y + r.height - (y - e[2]) / (e[3] - e[2]) * r.height;
	}

	/** 0-based column and row of the cell under screen point p, or null outside the grid */
	Point cellAt(Point p) {
		Rectangle r = plotArea();
		if (!r.contains(p))
			return null;
		// The long cast keeps pixel offset times cell count from overflowing int; e.g. width 400,
		// nx 50, offset 399 gives column 49.
		int i = (int) ((p.x - r.x) * (long) grid.nx / r.width);
		int j = (int) ((r.y + r.height - p.y) * (long) grid.ny / r.height);
		// The top pixel row (p.y equal to r.y) yields j equal to ny, which the clamp turns into
		// ny-1.
		return new Point(Math.min(i, grid.nx - 1), Math.min(j, grid.ny - 1));
	}

	private void makeImage() {
		float[] mm = range();
		// One pixel per cell; undefined cells are never set and stay transparent, so the white
		// background shows through.
		image = new BufferedImage(grid.nx, grid.ny, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < grid.nx; i++)
			for (int j = 0; j < grid.ny; j++)
				if (defined(i, j)) {
					// A flat range gives every defined cell the middle colour.
					double f = mm[1] > mm[0] ? (grid.values[i][j] - mm[0]) / (mm[1] - mm[0]) : 0.5;
					// Row j goes to image row ny-1-j because image rows run top-down while grid
					// rows run bottom-up.
					image.setRGB(i, grid.ny - 1 - j, colour(f).getRGB());
				}
	}

	@Override
	protected void paintComponent(Graphics g0) {
		super.paintComponent(g0);
		if (grid == null || grid.values == null)
			return;
		Graphics2D g = (Graphics2D) g0;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (image == null)
			makeImage();
		Rectangle r = plotArea();
		g.drawImage(image, r.x, r.y, r.width, r.height, null);
		g.setColor(Color.BLACK);
		g.draw(r);
		drawAxes(g, r);
		drawLegend(g, r);
		g.setColor(Color.BLACK);
		// Dashed stroke, 4 px on and 4 px off, for the cross-hair lines.
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f));
		if (icolumn >= 1 && icolumn <= grid.nx) {
			// 1-based column col is drawn through its cell's centre, (col - 0.5) cell widths from
			// the left edge.
			int x = (int) (r.x + (icolumn - 0.5) * r.width / grid.nx);
			g.drawLine(x, r.y, x, r.y + r.height);
		}
		if (jlineRow >= 1 && jlineRow <= grid.ny) {
			int y = (int) (r.y + r.height - (jlineRow - 0.5) * r.height / grid.ny);
			g.drawLine(r.x, y, r.x + r.width, y);
		}
		if (isMap) {
			// The clip is set last because it stays on the Graphics; it keeps polygons and wells
			// off the axes and legend.
			g.setClip(r);
			drawPolygons(g, r);
			drawWells(g, r);
		}
	}

	private void drawAxes(Graphics2D g, Rectangle r) {
		double[] e = extent();
		ScaleObject sx = new ScaleObject(Math.min(e[0], e[1]), Math.max(e[0], e[1]), true);
		// ScaleObject supplies nGrids tick values from GridMin in steps of GridInt; ticks that
		// fall outside the plot are skipped.
		for (int k = 0; k < sx.nGrids; k++) {
			double v = sx.GridMin + k * sx.GridInt;
			int x = (int) toScreenX(r, v);
			if (x >= r.x && x <= r.x + r.width) {
				g.drawLine(x, r.y + r.height, x, r.y + r.height + 4);
				String s = tick(v);
				g.drawString(s, x - g.getFontMetrics().stringWidth(s) / 2, r.y + r.height + 17);
			}
		}
		ScaleObject sy = new ScaleObject(Math.min(e[2], e[3]), Math.max(e[2], e[3]), true);
		for (int k = 0; k < sy.nGrids; k++) {
			double v = sy.GridMin + k * sy.GridInt;
			int y = (int) toScreenY(r, v);
			if (y >= r.y && y <= r.y + r.height) {
				g.drawLine(r.x - 4, y, r.x, y);
				String s = tick(v);
				g.drawString(s, r.x - 6 - g.getFontMetrics().stringWidth(s), y + 4);
			}
		}
		g.drawString(xLabel + " (" + grid.nx + ")", r.x + r.width / 2 - 10, r.y + r.height + 36);
		// The y label sits above the plot, with its baseline at least 12 so it is not cut off at
		// the top.
		g.drawString(yLabel + " (" + grid.ny + ")", 4, r.y - 6 < 12 ? 12 : r.y - 6);
	}

	private static String tick(double v) {
		// Whole numbers print without decimals and the rest with 3 significant digits: 2.0000001
		// prints as 2, 0.12345 as 0.123.
		return Math.abs(v - Math.rint(v)) < 1e-6 ? String.valueOf((long) Math.rint(v)) : String.format("%.3g", v);
	}

	private void drawLegend(Graphics2D g, Rectangle r) {
		float[] mm = range();
		ScaleObject so = new ScaleObject(mm[0], mm[1], true);
		// The bar is as high as the plot but at most 300 px.
		int x = r.x + r.width + 20, w = 20, h = Math.min(r.height, 300), y0 = r.y;
		for (int k = 0; k < h; k++) {
			// Row 0 at the top gets colour(1), the maximum; dividing by h - 1 gives the bottom row
			// colour(0).
			g.setColor(colour(1.0 - (double) k / (h - 1)));
			g.drawLine(x, y0 + k, x + w, y0 + k);
		}
		g.setColor(Color.BLACK);
		g.drawRect(x, y0, w, h);
		for (int k = 0; k < so.nGrids; k++) {
			double v = so.GridMin + k * so.GridInt;
			// Ticks outside the value range (with a small tolerance) are skipped, as are all ticks
			// when the range is flat, which would otherwise divide by zero.
			if (v < mm[0] - 1e-9 * Math.abs(so.GridInt) || v > mm[1] + 1e-9 * Math.abs(so.GridInt) || mm[1] <= mm[0])
				continue;
			// For example range 0..100, h 300 and v 25 gives y0 + 225.
			int y = (int) (y0 + h - (v - mm[0]) / (mm[1] - mm[0]) * h);
			g.drawLine(x + w, y, x + w + 4, y);
			g.drawString(tick(v), x + w + 6, y + 4);
		}
	}

	private void drawPolygons(Graphics2D g, Rectangle r) {
		if (polys == null)
			return;
		g.setStroke(new BasicStroke(2f));
		for (DisplayPolygon p : polys) {
			double[] x = p.getX(), y = p.getY();
			// An empty polyline has no first vertex to move to or label, so it is skipped; the
			// name is drawn at the first vertex.
			if (x.length == 0)
				continue;
			Path2D.Double path = new Path2D.Double();
			path.moveTo(toScreenX(r, x[0]), toScreenY(r, y[0]));
			for (int k = 1; k < x.length; k++)
				path.lineTo(toScreenX(r, x[k]), toScreenY(r, y[k]));
			if (p.isClosed())
				path.closePath();
			g.setColor(Color.BLACK);
			g.draw(path);
			if (p.getName() != null)
				g.drawString(p.getName(), (int) toScreenX(r, x[0]) + 4, (int) toScreenY(r, y[0]) - 4);
		}
	}

	private void drawWells(Graphics2D g, Rectangle r) {
		if (xwell == null || ywell == null)
			return;
		// Wells are drawn up to the shorter coordinate array; a name is drawn only when it exists
		// for that index.
		for (int k = 0; k < Math.min(xwell.length, ywell.length); k++) {
			int x = (int) toScreenX(r, xwell[k]), y = (int) toScreenY(r, ywell[k]);
			g.setColor(Color.WHITE);
			g.fillOval(x - 5, y - 5, 10, 10);
			g.setColor(Color.BLACK);
			g.drawOval(x - 5, y - 5, 10, 10);
			if (namewell != null && k < namewell.length && namewell[k] != null)
				g.drawString(namewell[k], x + 7, y - 7);
		}
	}
}

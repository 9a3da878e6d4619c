/*
 * Writes each well as tab-separated line sections between its perforation points, one row per
 * consecutive pair, after a header line. When a hex grid is present, addWell first nudges each
 * point's x and y off nearby cell faces. It then shifts in z any section whose two ends fall in
 * the same Eclipse cell, logging a warning for each change. The shifts are written back into the
 * shared point objects, so each later section starts from the already moved previous point. Output
 * goes to the buffer set up by openFileOutput and is flushed by closeFileOutput, so those calls
 * bracket all writing.
 */
package tno.geoenergy.data.rosim;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.Quadrangle;
import tno.geoenergy.data.eclipsegrid.DeckWriter;
import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.hexgrid.HexGrid2dCell;
import tno.geoenergy.hexgrid.HexNode;

public class WicalcWellGeomWriter extends DeckWriter {
	ProgressTracker progressTracker;
	private RosimData rosimData;
	/**
	 * Upper limit, in grid units, on how far a point is kept from a cell face; each cell reduces
	 * it to half its width or height.
	 */
	public static final double MINDISTFROMGRIDLINE = 1.0;

	public WicalcWellGeomWriter(String filename, RosimData rosimData, ProgressTracker progressTracker) {
		super();
		this.progressTracker = progressTracker;
		this.filename = filename;
		this.rosimData = rosimData;
	}

	public void writeFile() throws Exception {
		openFileOutput();

		// The header has no trailing newline because every row starts with one, so the buffer ends
		// without a newline.
		strBuff.append("# well name\tx1\ty1\tz1\tx2\ty2\tz2\tMD1\tMD2\tradius\tskin");

		for (RosimWell opmWell : rosimData.wells) {
			addWell(opmWell);
		}

		closeFileOutput();
	}

	// writes one line per well section between consecutive perforation points
	private void addWell(RosimWell opmWell) throws Exception {
		// An English locale forces a dot as the decimal separator in log messages, whatever the
		// default locale is.
		DecimalFormat singleDecimal = new DecimalFormat("#0.0");
		singleDecimal.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		for (int iDevPoint = 0; iDevPoint < opmWell.perfPoints.size(); iDevPoint++) {
			WellDeviationPoint wdp = opmWell.perfPoints.get(iDevPoint);
			HexGrid2dCell hexGrid2dCell = null;
			if (rosimData.hexGrid2d != null) {
				// move points that are on, or very near, a grid cell face away from it
				hexGrid2dCell = rosimData.hexGrid2d.findCell(new HexNode(new Vector3d(wdp.x, wdp.y, 0)));
				if (hexGrid2dCell == null) {
					progressTracker.setLogError("For well '" + opmWell.name + "' the point 'x=" + singleDecimal.format(wdp.x) + ",y=" + singleDecimal.format(wdp.y)
							+ ",z=" + singleDecimal.format(wdp.z) + ",md=" + singleDecimal.format(wdp.md) + "' is outside the grid XY extent");
					// Stops this well only: rows already appended for earlier sections stay in the
					// output, and later wells are still written.
					return;
				}
				// The cell width is taken from corners 0 and 1 and the height from corners 0 and
				// 2.
				double dx = hexGrid2dCell.p[1].x - hexGrid2dCell.p[0].x;
				double dy = hexGrid2dCell.p[2].y - hexGrid2dCell.p[0].y;
				// Capping at half the cell size keeps a moved point inside its cell; a 1.5-wide
				// cell gives 0.75 instead of 1.0.
				double xMinDistFromGridLine = (dx / 2) > MINDISTFROMGRIDLINE ? MINDISTFROMGRIDLINE : dx / 2;
				double yMinDistFromGridLine = (dy / 2) > MINDISTFROMGRIDLINE ? MINDISTFROMGRIDLINE : dy / 2;
				double xDistToGridLine = wdp.x - hexGrid2dCell.p[0].x;
				// Picks the nearer of the two vertical faces, negative when the right face is
				// nearer; with dx=100, p[0].x=0 and x=99.5 this gives -0.5.
				xDistToGridLine = (xDistToGridLine < (dx - xDistToGridLine)) ? xDistToGridLine : xDistToGridLine - dx;
				double yDistToGridLine = wdp.y - hexGrid2dCell.p[0].y;
				yDistToGridLine = (yDistToGridLine < (dy - yDistToGridLine)) ? yDistToGridLine : yDistToGridLine - dy;
				double wdpXOrig = wdp.x;
				double wdpYOrig = wdp.y;
				double newX = 0;
				double newY = 0;
				boolean xUpdated = false;
				boolean yUpdated = false;
				if (Math.abs(xDistToGridLine) < xMinDistFromGridLine) {
					// The point lands exactly the minimum distance from that face: -0.5 moves
					// x=99.5 to 99.0, and a distance of 0.3 moves x=0.3 to 1.0.
					newX = xDistToGridLine < 0 ? (wdp.x - xMinDistFromGridLine - xDistToGridLine) : wdp.x + xMinDistFromGridLine - xDistToGridLine;
					if (wdp.x != newX) {
						xUpdated = true;
						wdp.x = newX;
					}
				}
				if (Math.abs(yDistToGridLine) < yMinDistFromGridLine) {
					newY = yDistToGridLine < 0 ? (wdp.y - yMinDistFromGridLine - yDistToGridLine) : wdp.y + yMinDistFromGridLine - yDistToGridLine;
					if (wdp.y != newY) {
						yUpdated = true;
						wdp.y = newY;
					}
				}
				if (xUpdated | yUpdated) {
					progressTracker.addLogWarning("For well '" + opmWell.name + "' the point 'x=" + singleDecimal.format(wdpXOrig) + ",y="
							+ singleDecimal.format(wdpYOrig) + ",z=" + singleDecimal.format(wdp.z) + ",md=" + singleDecimal.format(wdp.md)
							+ "' was moved to x=" + singleDecimal.format(wdp.x) + ",y=" + singleDecimal.format(wdp.y)
							+ " to avoid having the point on, or very near, a grid cell face");
				}
			}

			if (iDevPoint > 0) {
				WellDeviationPoint wdpPrev = opmWell.perfPoints.get(iDevPoint - 1);
				if (rosimData.hexGrid2d != null) {
					// a section lying within a single cell is shifted in z so that it touches a cell face
					int[] ijkprev = null;
					rosimData.eclipseGrid.initBoundingBox();
					int[] ijk = rosimData.eclipseGrid.findCell(wdp.x, wdp.y, wdp.z, 100000, -hexGrid2dCell.icel, -hexGrid2dCell.jcel);
					if (ijk != null) {
						ijkprev = rosimData.eclipseGrid.findCell(wdpPrev.x, wdpPrev.y, wdpPrev.z, 100000, -hexGrid2dCell.icel, -hexGrid2dCell.jcel);
						if (ijkprev != null && ijk[0] == ijkprev[0] && ijk[1] == ijkprev[1] && ijk[2] == ijkprev[2]) {
							System.out.println("ijk: " + ijk[0] + ", " + ijk[1] + ", " + ijk[2]);
							int[] singleCellK = new int[] { 0, 1 };
							double[] intersections = Quadrangle.intersections(rosimData.eclipseGrid.getQuadrangles(ijk, singleCellK), wdp.x, wdp.y);
                            // The first and the last section move both ends by the same shift, so they keep
                            // their length and direction. A section in between starts where the line before it
                            // ended, so only its end moves, towards the next point.
                            double zShift = intersections[1] - wdp.z;
                            // A zero shift leaves the previous end where the earlier row already
                            // put it.
                            double zShiftPrev = (iDevPoint == 1 || iDevPoint == opmWell.perfPoints.size() - 1) ? zShift : 0;
							progressTracker.addLogWarning("For well '" + opmWell.name + "' the section from 'x=" + singleDecimal.format(wdpPrev.x) + ",y="
									+ singleDecimal.format(wdpPrev.y) + ",z=" + singleDecimal.format(wdpPrev.z) + ",md=" + singleDecimal.format(wdpPrev.md) + "' to 'x="
									+ singleDecimal.format(wdp.x) + ",y=" + singleDecimal.format(wdp.y) + ",z=" + singleDecimal.format(wdp.z) + ",md=" + singleDecimal.format(wdp.md)
									+ "' was moved to z=" + singleDecimal.format((wdpPrev.z + zShiftPrev)) + " and z=" + singleDecimal.format((wdp.z + zShift))
									+ " to avoid a WICALC bug occurring when a well section does not touch any grid cell faces");
							// The section's md per unit z, taken before the shift. A horizontal section
							// keeps its md values.
							double mdFactor = (wdp.z != wdpPrev.z) ? (wdp.md - wdpPrev.md) / (wdp.z - wdpPrev.z) : 0;
							// The md values are updated from the z shifts, so measured depth stays
							// consistent with the new z: a factor of 1.5 with zShift 4 adds 6 to
							// md.
							wdpPrev.z += zShiftPrev;
							wdp.z += zShift;
							wdpPrev.md += mdFactor * zShiftPrev;
							wdp.md += mdFactor * zShift;
						}
					}
				}
				// The written radius is half the well diameter; a well with n points yields n-1
				// rows.
				strBuff.append("\n" + opmWell.name + "\t" + wdpPrev.x + "\t" + wdpPrev.y + "\t" + wdpPrev.z + "\t" + wdp.x + "\t" + wdp.y
						+ "\t" + wdp.z + "\t" + wdpPrev.md + "\t" + wdp.md + "\t" + (opmWell.diameter / 2) + "\t" + opmWell.skin);
			}
		}
	}
}

package tno.geoenergy.staircase;

import javax.vecmath.Point3d;

import tno.geoenergy.data.eclipsegrid.CoordLine;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;

/**
 * Smooths a stair-stepped piece of a fault trace: the corner lines between its two ends are moved
 * sideways onto the straight line between the ends (taken at the pillar tops), top and bottom by
 * the same shift, so that the ZCORN depths along them stay valid. A corner further from that line
 * than three quarters of the face before it is a real bend of the fault, not a step, and stays.
 */
public class ProcessStairCaseCorners {

	public ProcessStairCaseCorners(FaultCorners fs, EclipseGrid egr) {
		if (fs.size() < 3)
			return;
		Point3d a = pillar(egr, fs.get(0)).p1, b = pillar(egr, fs.get(fs.size() - 1)).p1;
		double ux = b.x - a.x, uy = b.y - a.y, length = Math.hypot(ux, uy);
		if (length == 0)
			return;
		ux /= length;
		uy /= length;
		// the shifts are all found before any corner moves
		double[][] shift = new double[fs.size()][2];
		for (int c = 1; c < fs.size() - 1; c++) {
			Point3d p = pillar(egr, fs.get(c)).p1, prev = pillar(egr, fs.get(c - 1)).p1;
			double t = (p.x - a.x) * ux + (p.y - a.y) * uy;
			double dx = a.x + t * ux - p.x, dy = a.y + t * uy - p.y;
			if (Math.hypot(dx, dy) <= 0.75 * Math.hypot(p.x - prev.x, p.y - prev.y))
				shift[c] = new double[] { dx, dy };
		}
		for (int c = 1; c < fs.size() - 1; c++) {
			CoordLine cl = pillar(egr, fs.get(c));
			cl.p1.x += shift[c][0];
			cl.p1.y += shift[c][1];
			cl.p2.x += shift[c][0];
			cl.p2.y += shift[c][1];
		}
	}

	private static CoordLine pillar(EclipseGrid egr, int corner) {
		int[] ij = FaultCorners.convertIndex2CornerLine(corner);
		return egr.coordLine[ij[0]][ij[1]];
	}
}

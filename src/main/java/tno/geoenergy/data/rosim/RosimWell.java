/*
 * Holds one well's inputs and turns its surveyed trajectory into perforation points. Survey points
 * are appended with addDeviationPoint. calcXYZMDs must then give each point absolute x, y, z and
 * md, and only after that can calcPerfTrajectory clip the trajectory to the perforation interval.
 * The resulting perfPoints feed getCenterPerforationPoint and the connection calculation in
 * WiCalc, which fills compdatLines; flow constraint changes are kept per date.
 */
package tno.geoenergy.data.rosim;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tno.geoenergy.gui.ProgressTracker;

public class RosimWell implements Serializable {
	private static final long serialVersionUID = 1L;
	private transient ProgressTracker progressTracker;
	public String name;
	public String group;
	public double skin;
	public double diameter;
	public double wellHeadX;
	public double wellHeadY;
	public double kellyBushing;
	public double topPerfMD;
	public double basePerfMD;
	public List<WellDeviationPoint> deviationPoints;
	public List<WellDeviationPoint> perfPoints;
	public List<CompdatLine> compdatLines;
	public double refinement_targetres = 5;
	public int refinement_ijrange = 3;
	public boolean wconInitiated;
	/**
	 * One constraint per date; a HashMap keeps no date order.
	 */
	public Map<LocalDate, WellConstraint> constraintsMap;

	public RosimWell(String name, String group, double wellHeadX, double wellHeadY, double kellyBushing,
			double topPerfMD, double basePerfMD, double diameterInch, double skin, double refineTarget, int refineRange,
			ProgressTracker progressTracker) {
		this.progressTracker = progressTracker;
		this.name = name;
		this.group = group;
		this.wellHeadX = wellHeadX;
		this.wellHeadY = wellHeadY;
		this.kellyBushing = kellyBushing;
		this.topPerfMD = topPerfMD;
		this.basePerfMD = basePerfMD;
		// Example: 8.5 in gives 8.5 * 0.0254 = 0.2159 m.
		this.diameter = diameterInch * 2.54 * 0.01; // inches to meters
		this.skin = skin;
		this.refinement_targetres = refineTarget;
		this.refinement_ijrange = refineRange;
		wconInitiated = false;
		this.deviationPoints = new ArrayList<>();
		this.constraintsMap = new HashMap<>();
	}

	public void addDeviationPoint(double depthRKB, double xOffset, double yOffset) throws Exception {
		WellDeviationPoint wellDeviationPoint = new WellDeviationPoint(depthRKB, xOffset, yOffset);
		// A point with the same depth and both offsets as the last point is logged and dropped,
		// not thrown.
		if (deviationPoints.size() > 0 && wellDeviationPoint.equals(deviationPoints.get(deviationPoints.size() - 1))) {
			progressTracker.setLogError("Problem reading well trajectory for well: '" + name
					+ "', point same as previous point: '" + depthRKB + ", " + xOffset + ", " + yOffset + "'");
			return;
		}
		deviationPoints.add(wellDeviationPoint);
	}

	public void calcPerfTrajectory(ProgressTracker progressTracker) throws Exception {
		perfPoints = new ArrayList<>();
		WellDeviationPoint prevDeviationPoint = null;
		// Needs md from calcXYZMDs; an empty deviation list makes this throw.
		double maxMD = deviationPoints.get(deviationPoints.size() - 1).md;
		if (topPerfMD >= maxMD || basePerfMD > maxMD) {
			progressTracker.setLogError("For well: '" + name + "' the perforation interval '" + topPerfMD + "-"
					+ basePerfMD + "' (MD) not covered by the well trajectory");
		}
		Boolean startFound = false;
		Boolean endFound = false;
		for (WellDeviationPoint deviationPoint : deviationPoints) {
			if (prevDeviationPoint != null) {
				if (!startFound) {
					// Example with md 0, 100, 200, 300 and perforations 150-250: segment 0-100
					// adds nothing. Segment 100-200 adds an interpolated point at 150 plus the
					// point at 200 and sets startFound. Segment 200-300 adds an interpolated point
					// at 250 and returns false, so endFound ends the loop.
					startFound = addMDDeviationPoint(prevDeviationPoint, deviationPoint);
					// A first qualifying segment that already reaches the base got both top and
					// base points, so the loop stops.
					if (deviationPoint.md >= basePerfMD) {
						startFound = endFound = true;
					}
				} else {
					endFound = !addMDDeviationPoint(prevDeviationPoint, deviationPoint);
				}
				if (startFound && endFound) {
					break;
				}
			}
			// With the base beyond the last md, prev is reset every time, so no segment is
			// examined and perfPoints stays empty.
			prevDeviationPoint = (basePerfMD > maxMD) ? null : deviationPoint;
		}
	}

	private boolean addMDDeviationPoint(WellDeviationPoint prevDevPoint, WellDeviationPoint devPoint) {
		// True means the segment ends inside the interval; false means the base was just added, or
		// the segment ends at or above the top.
		if (devPoint.md > topPerfMD) {
			if (perfPoints.size() == 0)
				perfPoints.add(getPointOnTrajectory(prevDevPoint, devPoint, topPerfMD));
			if (devPoint.md < basePerfMD) {
				perfPoints.add(devPoint);
				return true;
			}
			perfPoints.add(getPointOnTrajectory(prevDevPoint, devPoint, basePerfMD));
		}
		return false;
	}

	private WellDeviationPoint getPointOnTrajectory(WellDeviationPoint deviationPoint1,
			WellDeviationPoint devPoint2, double mdPoint) {
		// Example: md 150 between 100 and 200 gives fraction 0.5. Offsets and zRKB stay zero on
		// the new point.
		double fraction = (mdPoint - deviationPoint1.md) / (devPoint2.md - deviationPoint1.md);
		double x = (deviationPoint1.x + fraction * (devPoint2.x - deviationPoint1.x));
		double y = (deviationPoint1.y + fraction * (devPoint2.y - deviationPoint1.y));
		double z = (deviationPoint1.z + fraction * (devPoint2.z - deviationPoint1.z));
		double md = (deviationPoint1.md + fraction * (devPoint2.md - deviationPoint1.md));
		return new WellDeviationPoint(x, y, z, md);
	}

	public WellDeviationPoint getCenterPerforationPoint() {
		WellDeviationPoint midPoint = new WellDeviationPoint(0, 0, 0);
		// This is the chord midpoint of the first and last perforation points, not necessarily on
		// a curved trajectory; perfPoints must be non-empty.
		midPoint.md = (perfPoints.get(0).md + perfPoints.get(perfPoints.size() - 1).md) / 2;
		midPoint.z = (perfPoints.get(0).z + perfPoints.get(perfPoints.size() - 1).z) / 2;
		midPoint.zRKB = (perfPoints.get(0).zRKB + perfPoints.get(perfPoints.size() - 1).zRKB) / 2;
		midPoint.xOffset = (perfPoints.get(0).xOffset + perfPoints.get(perfPoints.size() - 1).xOffset) / 2;
		midPoint.yOffset = (perfPoints.get(0).yOffset + perfPoints.get(perfPoints.size() - 1).yOffset) / 2;
		midPoint.x = (perfPoints.get(0).x + perfPoints.get(perfPoints.size() - 1).x) / 2;
		midPoint.y = (perfPoints.get(0).y + perfPoints.get(perfPoints.size() - 1).y) / 2;
		return midPoint;
	}

	/**
	 * Offsets are incremental, so points must be processed in list order. The first point starts
	 * from the wellhead, with md 0 and the rig floor, z = -kellyBushing (depth positive down), as
	 * the previous z.
	 */
	public void calcXYZMDs() {
		for (int iDevPoint = 0; iDevPoint < deviationPoints.size(); iDevPoint++) {
			if (iDevPoint == 0) {
				deviationPoints.get(iDevPoint).calcXYZMD(wellHeadX, wellHeadY, -kellyBushing, 0, kellyBushing);
			} else {
				deviationPoints.get(iDevPoint).calcXYZMD(deviationPoints.get(iDevPoint - 1).x, 
						deviationPoints.get(iDevPoint - 1).y,deviationPoints.get(iDevPoint - 1).z, 
						deviationPoints.get(iDevPoint - 1).md, kellyBushing);
			}
		}
	}

	public LocalDate addFlowConstraintChange(LocalDate date, double targetRate, double minOrMaxBhp,
			double injTemperature) {
		// A repeated date keeps the first constraint and returns null.
		if (constraintsMap.containsKey(date))
			return null;
		constraintsMap.put(date, new WellConstraint(targetRate, minOrMaxBhp, injTemperature));
		return date;
	}

	public int getNumberOfConnectedCells() {
		int nrOfConnectedCells = 0;
		for (CompdatLine compdatline : compdatLines)
			nrOfConnectedCells += (compdatline.k2 - compdatline.k1 + 1);
		return nrOfConnectedCells;
	}
}

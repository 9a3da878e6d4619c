/*
 * Stores one survey point, first as depth below the rig floor plus offsets from the previous
 * point, then as absolute x, y, z and md once calcXYZMD has run.
 */
package tno.geoenergy.data.rosim;

import java.io.Serializable;

public class WellDeviationPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	public double xOffset;
	public double yOffset;
	public double zRKB;
	public double x;
	public double y;
	public double z;
	public double md;

	public WellDeviationPoint(double zRKB, double xOffset, double yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.zRKB = zRKB;
	}
	
	public WellDeviationPoint(double x, double y, double z, double md) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.md = md;
	}
	
	public boolean equals(WellDeviationPoint otherPoint) {
		if (xOffset == otherPoint.xOffset && yOffset == otherPoint.yOffset && zRKB == otherPoint.zRKB)
			return true;
		else
			return false;
	}
	
	public void calcXYZMD(double prevX, double prevY, double prevZ, double prevMd, double kellyBushing) {
		x = prevX + xOffset;
		y = prevY + yOffset;
		z = zRKB - kellyBushing;
		// md grows by the 3D segment length: offsets 3 and 4 with no depth change add 5.
		md = prevMd + Math.sqrt(xOffset * xOffset + yOffset * yOffset + (z - prevZ) * (z - prevZ));
	}
}

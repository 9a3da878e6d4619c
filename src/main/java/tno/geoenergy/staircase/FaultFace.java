package tno.geoenergy.staircase;

import tno.geoenergy.data.FaultPillar;

/**
 * A fault face found in a grid or read as a fault pillar. Making one registers it with
 * FaultFacesCorner as the edge between the two corner lines that the face spans, so that
 * FaultFacesCorner.findFault can trace the faults.
 */
public class FaultFace extends tno.geoenergy.data.eclipsegrid.faults.FaultFace {

	/** The face of cell i,j towards its "X" (i+1) or "Y" (j+1) neighbour. */
	public FaultFace(int i, int j, int k1, int k2, String face) {
		super("", i, j, k1, k2, face);
		FaultFacesCorner.addFace(this);
	}

	/** The face of the pillar, between its hanging-wall and foot-wall cells. */
	public FaultFace(FaultPillar fp) {
		this(Math.min(fp.ih, fp.ift), Math.min(fp.jh, fp.jft), fp.kt, fp.kb, fp.connectiontype.substring(0, 1));
	}

	/** The corner index of the first end of the face: the lower (j, or i) one. */
	int getCornerStart() {
		return face.equals("X") ? FaultCorners.convertCornerLine2Index(i + 1, j) : FaultCorners.convertCornerLine2Index(i, j + 1);
	}

	int getCornerEnd() {
		return FaultCorners.convertCornerLine2Index(i + 1, j + 1);
	}
}

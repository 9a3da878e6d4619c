package tno.geoenergy.staircase;

import java.util.ArrayList;

/**
 * A fault trace: the corner lines (pillars) it runs along, in order, each as a corner index
 * (see convertCornerLine2Index).
 */
public class FaultCorners extends ArrayList<Integer> {
	private static final long serialVersionUID = 1L;

	/** Corner indices are i + MAXI * j. */
	static final int MAXI = 1 << 16;

	public static int convertCornerLine2Index(int i, int j) {
		return i + MAXI * j;
	}

	/** The pillar {i,j} of a corner index. */
	public static int[] convertIndex2CornerLine(int index) {
		return new int[] { index % MAXI, index / MAXI };
	}

	/**
	 * The trace cut into pieces of at most maxNodesPerSegment corners; each piece starts at the
	 * last corner of the one before. For example 9 corners and at most 5 give corners 0-4 and 4-8.
	 */
	public ArrayList<FaultCorners> splitFault(int maxNodesPerSegment) {
		ArrayList<FaultCorners> segments = new ArrayList<>();
		int step = Math.max(1, maxNodesPerSegment - 1);
		for (int start = 0; start < size() - 1; start += step) {
			FaultCorners segment = new FaultCorners();
			segment.addAll(subList(start, Math.min(size(), start + step + 1)));
			segments.add(segment);
		}
		return segments;
	}
}

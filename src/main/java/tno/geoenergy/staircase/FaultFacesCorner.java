package tno.geoenergy.staircase;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The registered fault faces as a graph of corner lines: a face is the edge between the two
 * corner lines it spans. findFault walks the edges not yet traversed into fault traces.
 */
public class FaultFacesCorner {

	/** The neighbouring corners of each corner, sorted so that the traces come out the same each run. */
	private static Map<Integer, TreeSet<Integer>> edges = new TreeMap<>();
	private static Set<Long> traversed = new HashSet<>();

	static void addFace(FaultFace face) {
		int a = face.getCornerStart(), b = face.getCornerEnd();
		edges.computeIfAbsent(a, c -> new TreeSet<>()).add(b);
		edges.computeIfAbsent(b, c -> new TreeSet<>()).add(a);
	}

	/** Forgets all registered faces (a new detection). */
	static void clear() {
		edges.clear();
		traversed.clear();
	}

	/** Marks every registered face as not traversed, so that findFault starts over. */
	public static void clearTraverse() {
		traversed.clear();
	}

	/**
	 * The next fault trace, or null when all faces are traversed. A trace starts at a corner where
	 * a fault ends or branches (or, for a closed fault, anywhere) and follows untraversed faces
	 * until it reaches an end, a branch or its start.
	 */
	public static FaultCorners findFault() {
		Integer start = null;
		for (int corner : edges.keySet()) {
			if (untraversed(corner) == null)
				continue;
			if (start == null)
				start = corner;
			if (edges.get(corner).size() != 2) {
				start = corner;
				break;
			}
		}
		if (start == null)
			return null;
		FaultCorners trace = new FaultCorners();
		trace.add(start);
		int corner = start;
		Integer next;
		while ((next = untraversed(corner)) != null) {
			traversed.add(key(corner, next));
			trace.add(next);
			corner = next;
			if (edges.get(corner).size() > 2)
				break;
		}
		return trace;
	}

	private static Integer untraversed(int corner) {
		for (int other : edges.get(corner))
			if (!traversed.contains(key(corner, other)))
				return other;
		return null;
	}

	private static long key(int a, int b) {
		return Math.min(a, b) * (long) Integer.MAX_VALUE + Math.max(a, b);
	}
}

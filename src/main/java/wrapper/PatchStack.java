package wrapper;

import java.util.ArrayDeque;
import java.util.HashSet;

/**
 * The patches waiting to be checked while a rupture spreads over a fault: StressSourceDataRupture
 * pushes the neighbours of each patch that slipped and takes them back in the order they came
 * (first in, first out), so the rupture grows outward from its seed. A patch that is already
 * waiting is not added twice.
 */
public class PatchStack {

	/** number of patches waiting */
	public int NSTACK = 0;
	/** number of patches added since the stack was made */
	public int NTOTALADDED = 0;

	private final ArrayDeque<Integer> stack = new ArrayDeque<Integer>();
	private final HashSet<Integer> waiting = new HashSet<Integer>();

	/** Adds the patch index (of source ss) unless it is already waiting. */
	public void add2Stack(StressSource ss, int index) {
		if (waiting.add(index)) {
			stack.addLast(index);
			NSTACK = stack.size();
			NTOTALADDED++;
		}
	}

	/** The next patch index, taken off the stack when remove is set; -1 when none waits. */
	public int getNextIndexFromStack(boolean remove) {
		if (stack.isEmpty()) {
			return -1;
		}
		if (!remove) {
			return stack.peekFirst();
		}
		int i = stack.pollFirst();
		waiting.remove(i);
		NSTACK = stack.size();
		return i;
	}

	/** Drops every waiting patch. */
	public void forecedCleanStack() {
		stack.clear();
		waiting.clear();
		NSTACK = 0;
	}
}

/*
 * Groups output references by base name, each key holding its references in insertion order, and
 * answers time-step queries for one name.
 */
package quamevan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JLabel;

public class OutputReferenceContainer extends HashMap<String, ArrayList<OutputReference>>{

	public void add(OutputReference ref) {
		if (this.containsKey(ref.getName())){
			this.get(ref.getName()).add(ref);
		} else {
			ArrayList<OutputReference>reftypelist = new ArrayList<OutputReference>();
			reftypelist.add(ref);
			this.put(ref.getName(), reftypelist);
		}
	}

	/**
	 * Returns the key's steps in ascending order, with -1 for entries without a step; an unknown
	 * key throws NullPointerException in the loop.
	 */
	public List<Integer> getTimeSteps(String key) {
		List<Integer>res=new ArrayList<Integer>();
		for (OutputReference ref : this.get(key)) {
			res.add(ref.timestep);
		}
		Collections.sort(res);
		return res;
	}
	
	/**
	 * Keys are positions 0..n-1 in sorted order and labels show step values: steps 5 and 1005 give
	 * 0 to "5" and 1 to "1005".
	 */
	public Hashtable<Integer, JLabel> getTimeStepLabels(String key) {
		Hashtable<Integer, JLabel>res=new Hashtable<Integer, JLabel>();
		List<Integer>steps = getTimeSteps(key);
		for (int i=0; i<steps.size(); i++ ) {
			res.put(new Integer(i), new JLabel(steps.get(i).toString()));
		}
		return res;
	}

	/**
	 * Returns the first entry that has no time step or matches timestep, so a stepless entry ahead
	 * of a match wins; null when the key is absent or nothing matches.
	 */
	public OutputReference getMap(String key, int timestep) {
		if (this.containsKey(key)) {
			ArrayList<OutputReference>reflist = this.get(key);
			for (OutputReference ref : reflist) {
				if (!ref.isTimeStepped()) {
					return ref;
				} else if (ref.timestep==timestep) {
					return ref;
			}
			}
		}
		return null;
	}

}

/*
 * Collects variogram structures with running totals of the largest cutoff distance and the summed
 * sill. These stay right only if structures are added through addStructure, not to the public list
 * directly.
 */
package tno.geoenergy.data;

import java.util.ArrayList;

public class VariogramModel {

	public double maxrange = 0.0D;
	public double totalsill = 0.0D;
	public ArrayList<VariogramStructure> structures = new ArrayList();

	public VariogramModel() {
	}

	public VariogramModel(VariogramStructure structure) {
		addStructure(structure);
	}

	public void addStructure(VariogramStructure structure) {
		this.structures.add(structure);
		this.maxrange = Math.max(this.maxrange, structure.maxrange);
		this.totalsill += structure.sill;
	}
}

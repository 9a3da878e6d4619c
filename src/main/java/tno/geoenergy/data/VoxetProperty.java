/*
 * Keeps one named voxet property as its own copy of a [z][y][x] value grid, sized from the parent
 * voxet's counts, with the minimum and maximum passed in.
 */
package tno.geoenergy.data;

public class VoxetProperty {
	Voxet parent = null;
	float[][][] values = (float[][][]) null;
	String propname;
	public float min;
	public float max;

	public float[][][] getValues() {
		return this.values;
	}

	public String getPropname() {
		return this.propname;
	}

	VoxetProperty(Voxet voxet, String name, float[][][] src, float vmin,
			float vmax) {
		this.parent = voxet;
		this.propname = name;
		// src must be at least nz by ny by nx; larger arrays are cut to these counts.
		this.values = new float[voxet.getNz()][voxet.getNy()][voxet.getNx()];
		for (int i = 0; i < voxet.getNx(); i++) {
			for (int j = 0; j < voxet.getNy(); j++) {
				for (int k = 0; k < voxet.getNz(); k++) {
					this.values[k][j][i] = src[k][j][i];
				}
			}
		}
		this.min = vmin;
		this.max = vmax;
	}
}

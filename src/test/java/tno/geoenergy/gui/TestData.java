package tno.geoenergy.gui;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetWriter;

/** Small voxets and grids written for the Swing tests. */
public class TestData {

	public static final int NX = 4, NY = 3, NZ = 5;

	/** cell (i,j,k) holds scale*(100k + 10j + i); property "Z" holds the depth and "ID" 1 + k/3 */
	public static float value(int i, int j, int k, float scale) {
		return scale * (100 * k + 10 * j + i);
	}

	/**
	 * Voxet base.vo: origin (1000,2000,1000), dx = dy = 100, dz = 10, depth z = 1000 + 10k.
	 */
	public static String voxet(String base, float scale, String... props) {
		Voxet v = new Voxet(NX, NY, NZ, 100f, base, props[0], 99999f);
		v.setOriginx(1000);
		v.setOriginy(2000);
		v.setOriginz(1000);
		v.setDz(10);
		for (String p : props) {
			float[][][] a = new float[NZ][NY][NX];
			for (int k = 0; k < NZ; k++)
				for (int j = 0; j < NY; j++)
					for (int i = 0; i < NX; i++)
						a[k][j][i] = p.equals("Z") ? 1000 + 10 * k : p.equals("ID") ? 1 + k / 3 : value(i, j, k, scale);
			v.setPropName(p);
			v.setValues(a);
			v.addPropertyToList();
		}
		VoxetWriter.write(v);
		return base + ".vo";
	}

	/** ARC grid on the voxet's cell centres (cell centred at 1000,2000), value 1005 + 5i + 5j (depths inside the voxet) */
	public static String grid(String file) throws Exception {
		Grid g = new Grid(1000f, 2000f, 0f, 100f, 100f, NX, NY, 99999f);
		for (int i = 0; i < NX; i++)
			for (int j = 0; j < NY; j++)
				g.values[i][j] = 1005 + 5 * i + 5 * j;
		g.setDataFormat("ARC");
		g.setFileName(file);
		g.write();
		return file;
	}
}

/*
 * Checks BinIO's path from surface grids to layer models: ASCII grids are converted to binary
 * grids, a layer file listing those grids with colors is turned into a model file, and that file
 * is read back as colored layers, whole or inside a map window. It also checks that a binary grid
 * resampled from UTM into RD keeps its values, and that depth and elevation input give the same
 * model. convert takes no arguments and finds inputconvert.txt through the static modelPath, which
 * the first test points at its temp directory.
 */
package tno.geoenergy.data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BinIOTest {

	@TempDir
	Path dir;

	@Test
	void layerModelFromSurfaceGrids() throws Exception {
		BinIO.modelPath = dir.toString();
		for (String[] s : new String[][] { { "top", "1000" }, { "base", "1200" } }) {
			Grid g = new Grid(100000f, 400000f, 0f, 100f, 100f, 20, 20, -9999f);
			for (int i = 0; i < 20; i++)
				for (int j = 0; j < 20; j++)
					g.values[i][j] = Float.parseFloat(s[1]) + i + 0.5f * j;
			g.setFileName(dir.resolve(s[0] + ".asc").toString());
			g.setDataFormat("ARC");
			g.write();
		}
		Files.writeString(dir.resolve("inputconvert.txt"), "2 1 top.asc base.asc\n");
		BinIO.convert();
		assertEquals(1005f, Grid.readBinGrid(dir.resolve("top.bin").toString()).values[3][4]);

		Files.writeString(dir.resolve("layers.txt"), "2 1\ntop.bin 255 0 0\nbase.bin 0 0 255\n");
		assertTrue(BinIO.create3DBIN("model.3d", "layers.txt", dir.toString(), 0f, 300000f, 300000f, 650000f, 200f));
		ColoredObject[] layers = BinIO.readCustomlayers(dir.resolve("model.3d").toFile());
		Grid base = layers[1].getGrid();
		assertEquals("base.bin", base.getFileName());
		assertEquals(java.awt.Color.BLUE, layers[1].getColor());
		assertEquals(10, base.nx); // 20 nodes at 100 m taken every 200 m
		assertEquals(200f, base.dx);
		// Base node (1,2) at 200 m is original node (2,4): 1200 + 2 + 2 = 1204, stored as -1204.
		assertEquals(-1204f, base.values[1][2]); // depths turned into elevations

		File res = dir.resolve("200").toFile();
		res.mkdir();
		dir.resolve("model.3d").toFile().renameTo(new File(res, "model.3d"));
		// The window's first node is original top node (4,4), 1000 + 4 + 2 = 1006, so it reads
		// -1006.
		layers = BinIO.readCustomlayers(res, new MapRect(100400f, 400400f, 101000f, 401000f));
		Grid window = layers[0].getGrid();
		assertEquals(3, window.nx);
		assertEquals(100400f, window.originx);
		assertEquals(-1006f, window.values[0][0]);
	}

	@Test
	void binGridResampledIntoRD() throws Exception {
		Grid utm = new Grid(640000f, 5770000f, 0f, 1000f, 1000f, 11, 11, -9999f);
		for (int i = 0; i < 11; i++)
			for (int j = 0; j < 11; j++)
				utm.values[i][j] = i + 100 * j;
		utm.writeBinGrid(dir.resolve("utm.bin").toString());
		Files.writeString(dir.resolve("rd.txt"), "1 1 " + dir.resolve("utm.bin") + "\n");
		BinIO.convertBin2RD(dir.resolve("rd.txt").toString(), "ARC", "");
		Grid rd = Grid.readBinGrid(dir.resolve("utm.binRD").toString());
		double[] p = tno.geoenergy.projection.UTM2RD.convert2RD(645300, 5774700);
		// Values at the same point before and after reprojection must agree within 2.0.
		assertEquals(utm.getValueAtxy(645300f, 5774700f), rd.getValueAtxy((float) p[0], (float) p[1]), 2.0);
	}

	@Test
	void depthsAndElevationsGiveTheSameLayerModel() throws Exception {
		float[][] depth = { { 1000, 1000, 1000 }, { 900, -9999, 1200 } }; // the base crosses the top and has a hole
		float[][][][] model = new float[2][2][][];
		for (int mode = 0; mode < 2; mode++) { // 0 elevations, 1 positive depths
			for (int s = 0; s < 2; s++) {
				Grid g = new Grid(100000f, 400000f, 0f, 100f, 100f, 3, 2, -9999f);
				for (int i = 0; i < 3; i++)
					g.values[i][0] = g.values[i][1] = mode == 1 || depth[s][i] == -9999 ? depth[s][i] : -depth[s][i];
				g.writeBinGrid(dir.resolve(mode + "s" + s + ".bin").toString());
			}
			Files.writeString(dir.resolve("layers.txt"), "2 " + mode + "\n" + mode + "s0.bin 255 0 0\n" + mode + "s1.bin 0 0 255\n");
			assertTrue(BinIO.create3DBIN("m.3d", "layers.txt", dir.toString(), 0f, 300000f, 300000f, 650000f, 100f));
			ColoredObject[] layers = BinIO.readCustomlayers(dir.resolve("m.3d").toFile());
			for (int s = 0; s < 2; s++)
				model[mode][s] = layers[s].getGrid().values;
		}
		// Both modes must give identical layer values, including where the base crosses the top
		// and at the hole.
		assertArrayEquals(model[0], model[1]);
	}
}

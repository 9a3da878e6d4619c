/*
 * Writes a small grid in each supported format, reads it back, and compares size, georeference,
 * undefined nodes and values. It also reads a GeoTIFF written with Java's image I/O to check where
 * its nodes fall.
 */
package tno.geoenergy.data;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.color.ColorSpace;
import java.awt.image.*;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.*;
import javax.imageio.plugins.tiff.*;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GridFormatsTest {

	@TempDir
	Path dir;

	/** 4 x 3 nodes from (1000,2000) at 100 m, all negative, node (2,1) undefined */
	static Grid sample() {
		// The value is -(10i + j + 0.5), so node (0,0) is -0.5 and node (3,2) is -32.5.
		Grid g = new Grid(1000f, 2000f, 0f, 100f, 100f, 4, 3, -999f);
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 3; j++)
				g.values[i][j] = -(10 * i + j + 0.5f);
		g.values[2][1] = -999f;
		return g;
	}

	/**
	 * Georeference is compared within 1e-3. The defined mask must match node by node, and values
	 * are compared only at defined nodes, so an undefined node may hold anything.
	 */
	static void assertSameGrid(String what, Grid e, Grid r) {
		assertEquals(e.nx, r.nx, what);
		assertEquals(e.ny, r.ny, what);
		assertEquals(e.originx, r.originx, 1e-3, what);
		assertEquals(e.originy, r.originy, 1e-3, what);
		assertEquals(e.dx, r.dx, 1e-3, what);
		assertEquals(e.dy, r.dy, 1e-3, what);
		for (int i = 0; i < e.nx; i++)
			for (int j = 0; j < e.ny; j++) {
				assertEquals(e.defined(i, j), r.defined(i, j), what + " " + i + "," + j);
				if (e.defined(i, j))
					assertEquals(e.values[i][j], r.values[i][j], 1e-4, what + " " + i + "," + j);
			}
	}

	@Test
	void writeThenReadEveryFormat() throws Exception {
		// Each format is read back both through Grid's file constructor and through SmartGrid.
		String[][] formats = { { "SURFER", "g.grd" }, { "ARC", "g.asc" }, { "ZYCOR", "g.dat" }, { "NETCDF", "g.nc" } };
		for (String[] f : formats) {
			Grid g = sample();
			g.setFileName(dir.resolve(f[1]).toString());
			g.setDataFormat(f[0]);
			g.write();
			assertSameGrid(f[0], g, new Grid(g.getFileName()));
			assertSameGrid(f[0], g, new SmartGrid(g.getFileName(), "g", true).m_Grid);
		}
		Grid g = sample();
		g.setFileName(dir.resolve("g.xyz").toString());
		g.setDataFormat(Grid.FORMAT_GMT);
		g.write();
		assertSameGrid("GMT", g, new Grid(1f, 1f, 1f, Grid.FORMAT_GMT, g.getFileName()));
		g.writeBinGrid(dir.resolve("g.bin").toString());
		assertSameGrid("BIN", g, new Grid(dir.resolve("g.bin").toString()));

		Grid surfer = new Grid(1f, 1f, 1f, Grid.FORMAT_SURFER, dir.resolve("g.grd").toString());
		// The header range skips the -999 node: its low is node (3,2) and its high is node (0,0).
		assertEquals(-32.5f, surfer.zlow); // z range of the header
		assertEquals(-0.5f, surfer.zhigh);
	}

	@Test
	void xyzGridAtUtmCoordinatesKeepsItsSpacing() throws Exception {
		// With coordinates in the millions at 100 m spacing and two holes, the reader must still
		// recover 100 m and put each remaining point on its node.
		Grid g = new Grid(500000f, 5800000f, 0f, 100f, 100f, 5, 4, -999f);
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 4; j++)
				g.values[i][j] = 10 * i + j;
		g.values[1][2] = g.values[3][0] = -999f;
		g.setFileName(dir.resolve("utm.xyz").toString());
		g.setDataFormat(Grid.FORMAT_GMT);
		g.write();
		assertSameGrid("GMT at UTM", g, new Grid(1f, 1f, 1f, Grid.FORMAT_GMT, g.getFileName()));
	}

	@Test
	void geoTiffNodesLieAtThePixelCentres() throws Exception {
		int w = 4, h = 3;
		WritableRaster raster = Raster.createWritableRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_FLOAT, w, h, 1, w, new int[] { 0 }), null);
		for (int i = 0; i < w; i++)
			for (int row = 0; row < h; row++)
				raster.setSample(i, row, 0, 10 * i + (h - 1 - row) + 0.5f);
		BufferedImage img = new BufferedImage(new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), false, false,
				java.awt.Transparency.OPAQUE, DataBuffer.TYPE_FLOAT), raster, false, null);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		TIFFDirectory tags = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), writer.getDefaultWriteParam()));
		// The scale gives 100 m pixels, and the tie puts the top-left corner of raster pixel (0,0)
		// at (950, 2250).
		tags.addTIFFField(new TIFFField(new TIFFTag("scale", 33550, 1 << TIFFTag.TIFF_DOUBLE), TIFFTag.TIFF_DOUBLE, 3, new double[] { 100, 100, 0 }));
		tags.addTIFFField(new TIFFField(new TIFFTag("tie", 33922, 1 << TIFFTag.TIFF_DOUBLE), TIFFTag.TIFF_DOUBLE, 6, new double[] { 0, 0, 0, 950, 2250, 0 }));
		File tif = dir.resolve("g.tif").toFile();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tif)) {
			writer.setOutput(out);
			writer.write(new IIOImage(img, null, tags.getAsMetadata()));
		}
		// Nodes lie at pixel centres, half a pixel in: the bottom-left centre is (950 + 50, 2250 -
		// 300 + 50) = (1000, 2000).
		Grid e = new Grid(1000f, 2000f, 0f, 100f, 100f, 4, 3, -999f);
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 3; j++)
				e.values[i][j] = 10 * i + j + 0.5f;
		assertSameGrid("GEOTIFF", e, new Grid(tif.getPath()));
	}
}

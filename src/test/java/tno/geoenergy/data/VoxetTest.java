/*
 * Exercises the voxet model and its writers and readers in a JUnit temporary folder. A voxet with
 * two properties is written to disk, read back whole or by a single property, and exported to CSV,
 * VTK and GRDECL text. Further cases check the VTK corner coordinates, the handling of awkward
 * base names and folder names, the maximum value, and printing of values. The last two tests write
 * layered surface grids as an Sgrid header with a binary points file, and as ASCII and binary VTK
 * files.
 */
package tno.geoenergy.data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoxetTest {

	@TempDir
	Path dir;

	@Test
	void voxetWriteReadAndExports() throws Exception {
		String base = dir.resolve("model").toString();
		// The "perm_x" voxet is built from this one, so it shares the 3 x 2 x 2 geometry, and its
		// property is then added to this voxet's property list.
		Voxet v = new Voxet(3, 2, 2, 10f, base, "temp", Voxet.UNKNOWN);
		Voxet perm = new Voxet(v, base, "perm_x");
		for (int k = 0; k < 2; k++)
			for (int j = 0; j < 2; j++)
				for (int i = 0; i < 3; i++) {
					// Each value encodes its own indices as 100 k + 10 j + i, so any value read
					// back shows which cell it came from; perm holds the same numbers negated.
					v.getValues()[k][j][i] = 100 * k + 10 * j + i;
					perm.getValues()[k][j][i] = -(100 * k + 10 * j + i);
				}
		v.getPropertyList().put("perm_x", perm.getPropertyList().get("perm_x"));
		VoxetWriter.write(v);

		Voxet r = VoxetReader.read(base + ".vo");
		assertEquals(2, r.getPropertyList().size());
		// Nx, Ny and Nz are compared as floats together with the spacing, which is 10 along all
		// three axes.
		assertArrayEquals(new float[] { 3, 2, 2, 10, 10, 10 }, new float[] { r.getNx(), r.getNy(), r.getNz(), r.getDx(), r.getDy(), r.getDz() });
		r.setActiveProperty("temp");
		// 112 decodes to k 1, j 1, i 2, which matches the index order [k][j][i].
		assertEquals(112f, r.getValues()[1][1][2]);
		r.setActiveProperty("perm_x");
		// -101 decodes to k 1, j 0, i 1 in the negated perm_x values.
		assertEquals(-101f, r.getValues()[1][0][1]);
		// Reading with a base name and one property name loads that property alone; a "*perm_x"
		// suffix on the .vo path has the same effect for SmartVoxet.
		assertEquals(1, VoxetReader.read(base, "perm_x").getPropertyList().size());
		assertEquals(2, new SmartVoxet(base + ".vo", "m", false).getVoxetProperyNames().size());
		assertEquals("[perm_x]", new SmartVoxet(base + ".vo*perm_x", "m", false).getVoxetProperyNames().toString());

		VoxetWriter.SaveFileCSV(r, dir.resolve("m.csv").toString());
		// One header line plus one line per cell: 3 x 2 x 2 = 12.
		assertEquals(1 + 12, Files.readAllLines(dir.resolve("m.csv")).size());
		VoxetWriter.saveVTK(r, dir.resolve("m").toString(), 0, 0, false, "temp", null, null, null);
		// Each of the 12 cells is written with its own 8 corners, giving 96 points.
		assertTrue(Files.readString(dir.resolve("m.vtk")).contains("POINTS 96 float"));
		r.setActiveProperty("temp");
		VoxetWriter.SaveEclProperty(r, false); // through CsvWriter
		String grdecl = Files.readString(Path.of(base + ".GRDECL"));
		// The GRDECL text starts with the upper-cased property name, lists cell (k 1, j 1) as 110
		// 111 112, and ends with a slash.
		assertTrue(grdecl.startsWith("TEMP") && grdecl.contains("110.0 111.0 112.0") && grdecl.trim().endsWith("/"));
	}

	@Test
	void vtkCellSpansOneVoxetCell() throws Exception {
		Voxet v = new Voxet(1, 1, 1, 100f, dir.resolve("c").toString(), "p", Voxet.UNKNOWN);
		v.setOriginx(1000f);
		v.getValues()[0][0][0] = 1;
		VoxetWriter.saveVTK(v, dir.resolve("c").toString(), 0, 0, false, null, null, null, null);
		java.util.List<String> vtk = Files.readAllLines(dir.resolve("c.vtk"));
		int p = vtk.indexOf("POINTS 8 float");
		assertEquals("950.0 -50.0 -50.0", vtk.get(p + 1)); // corner 0
		// The 100 m cell is centred on the node at x 1000, so its corners lie 50 m to each side of
		// it: x runs from 950 to 1050, and y and z run from -50 to 50.
		assertEquals("1050.0 50.0 -50.0", vtk.get(p + 3)); // corner 2
	}

	@Test
	void vtkCellsTakeTheirOwnColumnsDepths() throws Exception {
		String base = dir.resolve("z").toString();
		Voxet v = new Voxet(2, 1, 2, 10f, base, "p", Voxet.UNKNOWN);
		Voxet z = new Voxet(v, base, "Z");
		float[] centers = { 100, 110, 200, 240 }; // column 0: h 10, column 1: h 40
		for (int i = 0; i < 2; i++)
			for (int k = 0; k < 2; k++) {
				v.getValues()[k][0][i] = 1;
				// centers[2 i + k] gives the depths 100, 110 for column 0 and 200, 240 for column
				// 1.
				z.getValues()[k][0][i] = centers[2 * i + k];
			}
		v.getPropertyList().put("Z", z.getPropertyList().get("Z"));
		VoxetWriter.saveVTK(v, base, 0, 0, false, null, null, null, null);
		java.util.List<String> vtk = Files.readAllLines(dir.resolve("z.vtk"));
		int p = vtk.indexOf("POINTS 32 float");
		assertEquals("-5.0 -5.0 -105.0", vtk.get(p + 1)); // cell (0,0,0), corner 0
		// Cell (1,0,0) is centred at depth 200 and is 40 m tall, so its corner 0 lies at -(200 +
		// 20); its x is the node at 10 less half the 10 m spacing.
		assertEquals("5.0 -5.0 -220.0", vtk.get(p + 17)); // cell (1,0,0), corner 0
	}

	/* the property name is what follows the base name, which may hold a "_" or a blank itself */
	@Test
	void voxetWithAnUnderscoreOrABlankInItsBaseName() throws Exception {
		for (String name : new String[] { "temp_init", "temp run1" }) {
			String base = dir.resolve(name).toString();
			VoxetWriter.write(new Voxet(2, 1, 1, 10f, base, "temp", Voxet.UNKNOWN));
			assertEquals("temp", VoxetReader.read(base + ".vo").getPropName());
		}
	}

	@Test
	void voxetReadFromAFolderWithVoInItsName() throws Exception {
		// The folder name itself contains ".vo", and the reader must still find the header of
		// model.vo inside it.
		Files.createDirectory(dir.resolve("run.vol"));
		String base = dir.resolve("run.vol").resolve("model").toString();
		VoxetWriter.write(new Voxet(2, 1, 1, 10f, base, "temp", Voxet.UNKNOWN));
		assertEquals(2, VoxetReader.read(base + ".vo").getNx());
	}

	@Test
	void maxValueSkipsAnUndefinedFirstCell() {
		Voxet v = new Voxet(2, 1, 1, 10f, dir.resolve("s").toString(), "SATNUM", Voxet.UNKNOWN);
		v.getValues()[0][0][1] = 3;
		// Cell i 0 is never set, so the maximum of 3 has to come from cell i 1.
		assertEquals(3f, v.getMaxValue());
	}

	@Test
	void printValuesListsTheNodeCoordinates() {
		Voxet v = new Voxet(2, 2, 2, 100f, dir.resolve("l").toString(), "p", Voxet.UNKNOWN);
		v.setOriginx(1000f);
		v.setOriginy(2000f);
		v.setOriginz(500f);
		v.getValues()[1][1][1] = 7;
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		// printValues writes to System.out, so the stream is captured here and restored in the
		// finally block, which keeps later tests printing normally.
		System.setOut(new java.io.PrintStream(b));
		try {
			v.printValues();
		} finally {
			System.setOut(out);
		}
		// Node (1,1,1) with 100 m spacing from origin (1000, 2000, 500) lies at (1100, 2100, 600)
		// and carries the value 7.
		assertTrue(b.toString().lines().toList().contains("1100.0  2100.0 600.0  7.0"), b.toString());
	}

	@Test
	void sgridAndVtkGridWriters() throws Exception {
		Grid top = new Grid(100f, 200f, 0f, 10f, 10f, 3, 2, -999f);
		Grid h = new Grid(100f, 200f, 0f, 10f, 10f, 3, 2, -999f);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 2; j++) {
				top.values[i][j] = 1000 + i;
				h.values[i][j] = 50;
			}
		// The grid has 3 x 2 cells, so the header declares 4 x 3 nodes in plane and 2 node layers,
		// AXIS_N 4 3 2.
		Sgrid sg = new Sgrid(top, h, dir.resolve("layer").toString());
		sg.addProperty(top, "depth");
		SgridWriter.write(sg);
		assertTrue(Files.readString(dir.resolve("layer.sg")).contains("AXIS_N 4 3 2"));
		try (DataInputStream in = new DataInputStream(new FileInputStream(dir.resolve("layer__points@@").toFile()))) {
			assertEquals(4 * 3 * 2 * 12, in.available());
			// Each point is three 4-byte floats. The first point lies 5 m (half a cell) before the
			// origin in x and y, and at 975, which is 25 m (half the 50 m thickness) above the
			// value 1000.
			assertArrayEquals(new float[] { 95, 195, 975 }, new float[] { in.readFloat(), in.readFloat(), in.readFloat() });
		}

		VTKgrid vg = new VTKgrid(top, h, dir.resolve("a").toString());
		vg.addProperty(h, "thick");
		VTKgridWriter.writeVTK(vg);
		String ascii = Files.readString(dir.resolve("a.vtk"));
		assertTrue(ascii.contains("POINTS 24 float\n95.0 195.0 975.0"));
		// Six cells of 9 numbers each (a count of 8 followed by 8 point indices) make 54.
		assertTrue(ascii.contains("CELLS 6 54"));
		vg.setFileName(dir.resolve("b").toString());
		VTKgridWriter.writeVTKBinary(vg);
		byte[] b = Files.readAllBytes(dir.resolve("b.vtk"));
		String text = new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
		int p = text.indexOf("POINTS 24 float\n") + 16;
		// In the binary file the points start right after the 16 characters of "POINTS 24
		// float\n", and ByteBuffer reads them big-endian.
		assertEquals(95f, java.nio.ByteBuffer.wrap(b, p, 4).getFloat());
	}

	@Test
	void sgridHeaderNumbersEachProperty() throws Exception {
		Grid top = new Grid(100f, 200f, 0f, 10f, 10f, 2, 2, -999f);
		Sgrid sg = new Sgrid(top, top, dir.resolve("two").toString());
		sg.addProperty(top, "depth");
		sg.addProperty(top, "thick");
		SgridWriter.write(sg);
		String header = Files.readString(dir.resolve("two.sg"));
		// The second property added gets number 2 in the header, with an element size of 4 bytes.
		assertTrue(header.contains("PROPERTY_CLASS 2 \"thick\"") && header.contains("PROP_ESIZE 2 4"), header);
	}
}

/*
 * Tests EclipseGrid on the small.GRDECL resource and on grids built inline. The tests cover
 * reading the corner-point geometry, the derived cell centers, volumes and DX, and locating cells.
 * They write the grid back in the DOUBLETCALC and OPM layouts and reread it, and check how MAPAXES
 * is applied and kept. A well path is cut into the cells it crosses, a synthetic faulted grid is
 * built from parameters, and the lighter EclipseGridReader is used.
 */
package tno.geoenergy.data.eclipsegrid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.rosim.CellWell;

/**
 * small.GRDECL: 3 x 2 x 2 cells of 100 x 100 x 50 m on vertical pillars, the top at 1000 + 10 i +
 * 5 j at pillar (i,j), cell (2,1,0) inactive.
 */
class EclipseGridTest {

	@TempDir
	Path dir;

	/**
	 * Copies the resource into the temporary folder because the readers take a file path. It is
	 * static and takes the folder as a parameter so OpmDeckWriterTest can reuse it.
	 */
	static String copySmallGrid(Path dir) throws IOException {
		Path p = dir.resolve("small.GRDECL");
		try (InputStream in = EclipseGridTest.class.getResourceAsStream("/eclipse/small.GRDECL")) {
			Files.copy(in, p);
		}
		return p.toString();
	}

	@Test
	void grdeclGeometryByHandAndWrittenBack() throws IOException {
		EclipseGrid eg = new EclipseGrid(copySmallGrid(dir));
		assertEquals(List.of(3, 2, 2), List.of(eg.nx, eg.ny, eg.nz));
		assertEquals("ACTNUM", eg.keywords.get(0));
		assertEquals(11, eg.getNactnum());
		// cell (2,1,1): top corners 1025 1035 1030 1040, 50 m below the top of layer 0
		assertEquals(1107.5, eg.getCenterz_f()[1][1][2], 1e-3);
		assertEquals(50, eg.getPropertyVoxet("THICKNESS").getValues()[1][1][2], 1e-4);
		// a sheared box: 100 x 100 x 50, its i axis climbing 10 m over 100 m
		assertEquals(500000, eg.bulkvolume_f[0][0][0], 1);
		// Along i the top climbs 10 m per 100 m, so DX is the slanted length hypot(100, 10).
		assertEquals(Math.hypot(100, 10), eg.getPropertyVoxet("DX").getValues()[0][0][1], 1e-3);
		// At (150, 50) the top of layer 0 in column (1,0) is the mean of 1010, 1020, 1015, 1025,
		// that is 1017.5, and layer 0 ends at 1067.5; depth 1070 therefore falls in k 1, and 1010
		// lies above the grid.
		assertArrayEquals(new int[] { 1, 0, 1 }, eg.findCell(150, 50, 1070, 1000, 0, 0));
		assertNull(eg.findCell(150, 50, 1010, 1000, 0, 0));

		String f0 = dir.resolve("dc.GRDECL").toString(), f1 = dir.resolve("opm.GRDECL").toString();
		new EclipseGridWriter(f0, eg, EclipseGridWriter.DOUBLETCALC, null);
		new EclipseGridWriter(f1, eg, EclipseGridWriter.OPM, null);
		// Only the DOUBLETCALC file is read back here; the OPM file is checked as text below.
		EclipseGrid back = new EclipseGrid(f0);
		assertEquals(eg.keywords, back.keywords);
		for (int k = 0; k < 2; k++)
			for (int j = 0; j < 2; j++)
				for (int i = 0; i < 3; i++) {
					assertEquals(eg.getCenterz_f()[k][j][i], back.getCenterz_f()[k][j][i], 1e-4);
					assertEquals(eg.bulkvolume_f[k][j][i], back.bulkvolume_f[k][j][i], 1);
					assertEquals(eg.getPropertyVoxet("PORO").getValues()[k][j][i], back.getPropertyVoxet("PORO").getValues()[k][j][i]);
				}
		String opm = Files.readString(Path.of(f1));
		assertTrue(opm.contains("PORO") && opm.contains("THCWATER"));
		// These keywords appear in neither the OPM output's names nor anything else in that file.
		for (String notInOpmGrid : new String[] { "SALINITY", "ROCKDENSITY", "TEMPI", "ACTNUMFLOW", "ECHO" })
			assertFalse(opm.contains(notInOpmGrid), notInOpmGrid);
	}

	@Test
	void mapaxesMapThePillarsAndTheOpmGridKeepsThem() throws IOException {
		// x axis towards +y, y axis towards -x, origin (1000,2000): local (x,y) is (1000-y, 2000+x)
		Path p = dir.resolve("m.GRDECL");
		Files.writeString(p, "MAPAXES\n 900 2000 1000 2000 1000 2100 /\nSPECGRID\n 1 1 1 1 F /\nCOORD\n"
				+ " 0 0 0 0 0 10\n 10 0 0 10 0 10\n 0 20 0 0 20 10\n 10 20 0 10 20 10 /\nZCORN\n 4*0 4*10 /\n");
		EclipseGrid eg = new EclipseGrid(p.toString());
		// Pillar (1,1) is at local (10, 20), which maps to (1000 - 20, 2000 + 10).
		assertEquals(980, eg.coordLine[1][1].p1.x, 1e-9);
		assertEquals(2010, eg.coordLine[1][1].p1.y, 1e-9);
		new EclipseGridWriter(dir.resolve("o.GRDECL").toString(), eg, EclipseGridWriter.OPM, null);
		new EclipseGridWriter(dir.resolve("d.GRDECL").toString(), eg, EclipseGridWriter.DOUBLETCALC, null);
		EclipseGrid opm = new EclipseGrid(dir.resolve("o.GRDECL").toString());
		EclipseGrid dc = new EclipseGrid(dir.resolve("d.GRDECL").toString());
		// The OPM file keeps MAPAXES, while the DOUBLETCALC file does not use it yet still yields
		// x 980 and y 2010, so its coordinates are written already mapped.
		assertTrue(opm.use_mapaxes && !dc.use_mapaxes);
		assertEquals(980, opm.coordLine[1][1].p1.x, 1e-9);
		assertEquals(980, dc.coordLine[1][1].p1.x, 1e-9);
		assertEquals(2010, dc.coordLine[1][1].p1.y, 1e-9);
	}

	@Test
	void wellPathIsCutIntoTheCellsItCrosses() throws IOException {
		EclipseGridIntersect gi = new EclipseGridIntersect(new EclipseGrid(copySmallGrid(dir)));
		// enters the top (1007.5 + 25 t along the path) at t = 0.3286, leaves the base at t = 0.9
		gi.findintersect(new Vector3d(50, 50, 950), new Vector3d(250, 150, 1150), 0);
		List<int[]> cells = new ArrayList<int[]>();
		double length = 0;
		// sortValues orders the crossed cells along the path, which is why the expected list runs
		// from entry to exit.
		for (CellWell cw : CellWell.sortValues(gi.getCellWells()).values()) {
			cells.add(new int[] { cw.getI(), cw.getJ(), cw.getK() });
			length += cw.getLength();
		}
		assertArrayEquals(new int[][] { { 1, 0, 0 }, { 1, 1, 0 }, { 1, 1, 1 }, { 2, 1, 1 } }, cells.toArray(new int[0][]));
		// The path vector (200, 100, 200) is 300 m long, and the part inside the grid is that
		// length times the fraction between entry and exit.
		assertEquals((0.9 - 57.5 / 175) * 300, length, 1e-3);
	}

	@Test
	void synthesizedFaultGridDropsTheHangingWall() {
		EclipseGrid eg = new EclipseGrid(70, 0, 2400, 80, 50, 4, 2, 2, 10, 3);
		// In row j 0 the center depth jumps from 2405 at i 1 to 2485 at i 2.
		assertEquals(2405, eg.getCenterz_f()[0][0][1], 1e-3);
		assertEquals(2485, eg.getCenterz_f()[0][0][2], 1e-3);
		assertTrue(eg.getXfaults()[1][0]);
		assertFalse(eg.getXfaults()[0][0]);
		// pillars parallel to the fault plane: 30 + 80 m long, leaning (30 + 80) / tan 70 towards +x
		CoordLine cl = eg.coordLine[0][0];
		// The pillar's horizontal offset over 110 m of height is 110 / tan 70°.
		assertEquals(110 / Math.tan(Math.toRadians(70)), cl.p2.x - cl.p1.x, 1e-9);
	}

	@Test
	void readerJobReadsTheFixedLayout() throws IOException {
		EclipseGridReader r = new EclipseGridReader(copySmallGrid(dir));
		assertEquals(List.of(3, 2, 2), List.of(r.nx, r.ny, r.nz));
		assertTrue(r.getPropertyNames().contains("THICKNESS") && r.getPropertyNames().contains("PORO"));
		// The top of cell (0,0) is the mean of its corner depths 1000, 1010, 1005 and 1015.
		assertEquals(1007.5, r.getTopGrid().values[0][0], 1e-3);
	}

	@Test
	void readerKeepsThePillarsItMeasuresSpacingOn() throws IOException {
		EclipseGridReader r = new EclipseGridReader(copySmallGrid(dir));
		// Pillar index 3 in i and 2 in j are the last pillars of a 3 x 2 grid, so the reader keeps
		// all nx + 1 by ny + 1 pillars.
		assertEquals(900, r.coordLine[3][0].p1.z, 1e-3);
		assertEquals(900, r.coordLine[0][2].p1.z, 1e-3);
	}
}

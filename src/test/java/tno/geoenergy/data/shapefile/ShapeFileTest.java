/*
 * Tests ShapeFile on polygon resources. It checks point containment including a hole, overlap
 * areas of a grid cell per feature, with and without a filter on the secondary attribute, and
 * overlap with a second copy of the file. It also checks the errors raised for a non-polygon file,
 * an absent attribute column and a missing file.
 */
package tno.geoenergy.data.shapefile;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * lic.shp: feature A = square 0..1000, attributes NAME A, AQUIFERS "AQ1,AQ2"; feature B =
 * 500..1500 x 0..1000 with a hole 1000..1400 x 400..600, NAME B, AQUIFERS AQ2.
 */
class ShapeFileTest {

	/**
	 * Resolves a classpath resource under /geodata to a file path for the ShapeFile constructor.
	 */
	static String res(String name) {
		return ShapeFileTest.class.getResource("/geodata/" + name).getPath();
	}

	@Test
	void licenceAreaContainsAndOverlaps() throws Exception {
		ShapeFile s = new ShapeFile(res("lic.shp"), "NAME", null, "AQUIFERS");
		s.initialize();
		assertTrue(s.containsPoint(100, 100));
		// A point on the corner of A counts as inside.
		assertTrue(s.containsPoint(0, 0));
		assertTrue(s.containsPoint(1450, 500));
		assertFalse(s.containsPoint(1200, 500)); // in B's hole
		assertFalse(s.containsPoint(2000, 500));

		ShapeFileOverlap o = s.gridCellOverlap(1250, 500, 1000, 1000); // cell 750..1750 x 0..1000
		assertEquals(250000, o.getOverlaps().get("A"), 100);
		// B covers x 750 to 1500 of the cell, giving 750000, less its 400 x 200 hole.
		assertEquals(750000 - 80000, o.getOverlaps().get("B"), 100);
		// A's part of the cell, x 750 to 1000, lies inside B, so the total equals B's share and
		// not A plus B.
		assertEquals(750000 - 80000, o.getTotalOverlap(), 100);
		assertEquals("AQ2", o.getSecondaryAttributes().get("B"));
		// Filtering on AQ1 keeps only A.
		assertEquals(250000, s.gridCellOverlap(1250, 500, 1000, 1000, "AQ1").getTotalOverlap(), 100);

		ShapeFile other = new ShapeFile(res("lic.shp"));
		other.initialize();
		assertEquals(1000000 + 500000 + 500000 + 920000, s.overlapShapefile(other), 1); // A∩A, A∩B, B∩A, B∩B
	}

	@Test
	void featuresInsideTheCellAreCounted() throws Exception {
		ShapeFile s = new ShapeFile(res("lic.shp"), "NAME", null, "AQUIFERS");
		s.initialize();
		ShapeFileOverlap o = s.gridCellOverlap(750, 500, 2000, 2000); // cell -250..1750 x -500..1500
		assertEquals(1000000, o.getOverlaps().get("A"), 100);
		// The whole of B lies inside the cell: 1000 x 1000 less the 80000 hole.
		assertEquals(1000000 - 80000, o.getOverlaps().get("B"), 100);
	}

	@Test
	void nonPolygonFileMissingColumnAndMissingFileAreErrors() throws Exception {
		IOException e = assertThrows(IOException.class, () -> new ShapeFile(res("points.shp")).initialize());
		assertTrue(e.getMessage().contains("Polygon"));
		ShapeFile s = new ShapeFile(res("lic.shp"), "OWNER");
		s.initialize();
		// The OWNER column is absent, but the error only comes once an overlap is asked for.
		assertThrows(IOException.class, () -> s.gridCellOverlap(0, 0, 10, 10));
		assertThrows(IOException.class, () -> new ShapeFile(res("lic.shp").replace("lic", "nothere")).initialize());
	}
}

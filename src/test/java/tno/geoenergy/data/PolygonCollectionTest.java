/*
 * Checks PolygonCollection's binary .bis files: polygons written with names and colors are read
 * back whole, or only those inside a coordinate box. It also checks that latitude-longitude
 * polygons are converted to RD and that KML placemarks are read into RD or Web Mercator
 * coordinates.
 */
package tno.geoenergy.data;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PolygonCollectionTest {

	@TempDir
	Path dir;

	@Test
	void bisPolygonsWriteReadAndBoxSelection() throws Exception {
		PolygonData ll = new PolygonData(new float[] { 5.0f, 5.1f, 5.1f, 5.0f }, new float[] { 52.0f, 52.0f, 52.1f, 52.1f }, null,
				Color.RED, 2, new Color(0, 255, 0, 128), "A");
		ll.convertLL2RD();
		PolygonData rd = new PolygonData(new float[] { 200000f, 201000f, 201000f }, new float[] { 500000f, 500000f, 501000f }, null,
				Color.BLUE, 1, Color.YELLOW, "B");
		PolygonCollection pc = new PolygonCollection(new File("unused"), false, PolygonCollection.CoordSystem.RD);
		// pd is replaced with the two polygons, so those are what writeBin stores.
		pc.pd = new PolygonData[] { ll, rd };
		String bis = dir.resolve("p.bis").toString();
		pc.writeBin(bis);

		PolygonData[] all = new PolygonCollection(new File(bis), true, PolygonCollection.CoordSystem.RD).getPd();
		assertEquals("A", all[0].name);
		// A was converted before writing, so its vertices are stored in RD.
		assertEquals(128410, all[0].xcoor[0], 20); // 5.0 E 52.0 N in RD
		assertEquals(445806, all[0].ycoor[0], 20);
		assertEquals(new Color(0, 255, 0, 128), all[0].getFillColor());
		assertEquals(3, all[1].ncoor);
		// The box bounds are x 150000..250000 and y 480000..520000: B at (200000, 500000) lies
		// inside, while A near (128410, 445806) lies outside.
		PolygonData[] inBox = new PolygonCollection(new File(bis), 150000f, 250000f, 480000f, 520000f).getPd();
		assertEquals(1, inBox.length);
		assertEquals("B", inBox[0].name);
	}

	@Test
	void convertedPolygonHasItsBoxInTheNewCoordinates() {
		PolygonData p = new PolygonData(new float[] { 5.0f, 5.1f, 5.1f }, new float[] { 52.0f, 52.0f, 52.1f }, "A");
		p.convertLL2RD();
		assertTrue(p.inBox(128000f, 129000f, 445000f, 446500f)); // 5.0 E 52.0 N in RD
		// After conversion the box test works in RD only, so the old degree box misses.
		assertFalse(p.inBox(4f, 6f, 51f, 53f));
	}

	@Test
	void kmlPlacemarksConvertedToRdAndWebMercator() throws Exception {
		File kml = dir.resolve("p.xml").toFile();
		Files.writeString(kml.toPath(), "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
				+ "<Placemark><name>Amersfoort</name><Polygon><outerBoundaryIs><LinearRing><coordinates>"
				+ "5.387206,52.155174,0 5.40,52.155174,0 5.40,52.17,0 5.387206,52.155174,0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
				+ "<Placemark><name>far</name><Polygon><outerBoundaryIs><LinearRing><coordinates>"
				+ "4.0,51.0 4.1,51.0 4.1,51.1 4.0,51.0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
				+ "</Document></kml>");
		String bis = dir.resolve("k.bis").toString();
		new PolygonCollection(kml, false, PolygonCollection.CoordSystem.RD).writeBin(bis);
		// Only Amersfoort lies in the box; the far placemark, at 4 E 51 N, falls outside.
		PolygonData[] inBox = new PolygonCollection(new File(bis), 150000f, 160000f, 460000f, 470000f).getPd();
		assertEquals(1, inBox.length);
		assertEquals("Amersfoort", inBox[0].name);
		assertEquals(155000, inBox[0].xcoor[0], 2);
		assertEquals(463000, inBox[0].ycoor[0], 2); // Amersfoort, the RD origin
		// The same KML is read in Web Mercator, and its first vertex is checked within 1 m.
		PolygonData wm = new PolygonCollection(kml, false, PolygonCollection.CoordSystem.WEB_MERC).getPd()[0];
		assertEquals(599701, wm.xcoor[0], 1);
		assertEquals(6828232, wm.ycoor[0], 1);
	}
}

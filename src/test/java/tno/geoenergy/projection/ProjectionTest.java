/*
 * Checks the coordinate converters by round trips and against known points. One trip goes from
 * latitude and longitude through UTM to RD and back; another goes from UTM to Web Mercator and
 * back. The projection factory is compared with the UTM converter, and the Web Mercator converter
 * with the standard spherical formula.
 */
package tno.geoenergy.projection;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProjectionTest {

	// the RD New origin point Amersfoort: 52.15517440 N, 5.38720621 E is x 155000, y 463000
	@Test
	void amersfoortThroughUtmToRdAndBack() {
		// Latitude comes before longitude here, whereas the factory call below takes the
		// longitudes first.
		double[] utm = UTM2RD.convertLatLong2UTM(52.15517440, 5.38720621);
		double[] rd = UTM2RD.convert2RD(utm[0], utm[1]);
		assertEquals(155000, rd[0], 1.0);
		assertEquals(463000, rd[1], 1.0);
		// The false flag runs convert2RD in reverse, from RD back to UTM.
		double[] back = UTM2RD.convert2RD(rd[0], rd[1], false);
		assertEquals(utm[0], back[0], 0.01);
		assertEquals(utm[1], back[1], 0.01);
		double[] wm = UTM2RD.convertUTM2WebMercator(utm[0], utm[1]);
		double[] utm2 = UTM2RD.convertWebMercator2UTM(wm[0], wm[1]);
		assertEquals(utm[0], utm2[0], 0.01);
	}

	@Test
	void factoryProjectsDegreesAndBackAsTheConverterDoes() {
		// With false the factory projects degrees to metres; row 0 of the result holds the
		// eastings, row 1 the northings.
		double[][] xy = TnoProjectionFactory.convert(ProjectionConverter.getProjection(ProjectionConverter.UTM31N),
				new double[] { 5.0 }, new double[] { 52.0 }, false);
		double[] utm = UTM2RD.convertLatLong2UTM(52.0, 5.0);
		assertEquals(utm[0], xy[0][0], 0.01);
		assertEquals(utm[1], xy[1][0], 0.01);
		double[][] ll = TnoProjectionFactory.convert(ProjectionConverter.getProjection(ProjectionConverter.UTM31N), xy[0], xy[1], true);
		assertEquals(5.0, ll[0][0], 1e-8);
		assertEquals(52.0, ll[1][0], 1e-8);

		// The first array holds the longitudes and the second the latitudes; point 1 is 5 E, 52 N.
		ProjectionConverter pc = ProjectionConverter.LL2WebMercartor(new double[] { 0, 5 }, new double[] { 0, 52 });
		pc.getTransformedCoords();
		// Spherical Web Mercator puts x at 6378137 * 5 * pi / 180 = 556597.45.
		assertEquals(556597.45, pc.getCoordinates(1)[0], 0.01);
		assertEquals(6800125.45, pc.getCoordinates(1)[1], 0.01);
		// The inverse converter is built with null coordinate arrays and transforms a single
		// point; p[0] is the longitude.
		float[] p = ProjectionConverter.webMercartor2LL(null, null).transformCoordinates(556597.45, 6800125.45);
		assertEquals(5f, p[0], 1e-5f);
	}
}

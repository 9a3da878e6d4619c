/*
 * Checks Grid's processing on planes whose exact values are known: filling holes, spreading
 * differences between two grids, interpolation with the default and the nearest-neighbour gridder,
 * and reprojection between UTM, RD, latitude-longitude and Web Mercator.
 */
package tno.geoenergy.data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import tno.geoenergy.projection.UTM2RD;

class GridProcessingTest {

	/** n x n nodes, value ax*i + ay*j */
	static Grid plane(float x0, float y0, float d, int n, float ax, float ay) {
		Grid g = new Grid(x0, y0, 0f, d, d, n, n, -999f);
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				g.values[i][j] = ax * i + ay * j;
		g.determine_low_high();
		return g;
	}

	@Test
	void holesAreFilledFromAllFourNeighbours() {
		// The values are 10i, so the holes' true values are 10 and 30.
		Grid g = plane(0, 0, 1, 5, 10, 0);
		g.values[1][2] = -999f; // next to column 0
		g.values[3][1] = -999f; // next to row 0
		g.fillHoles(1, 0);
		assertEquals(10f, g.values[1][2], 1e-5);
		assertEquals(30f, g.values[3][1], 1e-5);
	}

	@Test
	void concatSpreadsOnlyDifferencesWhereBothGridsAreDefined() {
		Grid top = new Grid(0f, 0f, 0f, 1f, 1f, 4, 2, -999f);
		Grid gin = new Grid(0f, 0f, 0f, 1f, 1f, 4, 2, -999f);
		for (int j = 0; j < 2; j++)
			for (int i = 0; i < 4; i++) {
				top.values[i][j] = i < 2 ? 10f : -999f;
				gin.values[i][j] = i == 1 ? -999f : 8f;
			}
		// At column 0, top exceeds gin by 10 - 8 = 2; gin's column 3, where top is undefined, is
		// still raised from 8 to 10.
		top.concat(gin, 1, 10);
		assertEquals(10f, gin.values[0][0], 1e-4);
		assertEquals(10f, gin.values[3][1], 1e-4);
	}

	@Test
	void interpolateUsesTheGridderAskedFor() {
		Grid g = plane(0, 0, 1, 5, 10, 1);
		g.values[2][2] = -999f;
		g.values[3][3] = -999f;
		g.interpolate();
		assertEquals(22f, g.values[2][2], 0.01); // Sibson on a plane
		g = plane(0, 0, 1, 5, 10, 1);
		g.values[3][3] = -999f;
		g.interpolate("nearest");
		float v = g.values[3][3];
		// On the plane 10i + j, the hole's four neighbours hold 23, 43, 32 and 34.
		assertTrue(v == 23f || v == 43f || v == 32f || v == 34f, "nearest gave " + v);
	}

	@Test
	void reprojectedGridsSampleTheSameField() {
		// The value is i + 100j at 1000 m, so point (645000, 5775000), node (5,5), holds 505, the
		// value checked after each round trip.
		Grid utm = plane(640000, 5770000, 1000, 11, 1, 100);
		Grid rd = Grid.convertUTM2RD(utm, true);
		double[] p = UTM2RD.convert2RD(645300, 5774700);
		assertEquals(utm.getValueAtxy(645300f, 5774700f), rd.getValueAtxy((float) p[0], (float) p[1]), 2.0);

		Grid ll = Grid.convertUTM2LL(utm, 0.01f);
		ll.determine_low_high();
		double[] q = UTM2RD.convertLatLong2UTM(52.1, 5.1);
		assertEquals(utm.getValueAtxy((float) q[0], (float) q[1]), ll.getValueAtxy(5.1f, 52.1f), 2.0);
		Grid back = Grid.convertLL2UTM(ll, 1000f);
		assertEquals(505f, back.getValueAtxy(645000f, 5775000f), 5.0);

		Grid wm = Grid.convertProjection(32631, 3857, utm, 1000f);
		double[] w = UTM2RD.convertUTM2WebMercator(645000, 5775000);
		assertEquals(505f, wm.getValueAtxy((float) w[0], (float) w[1]), 5.0);
	}
}

/*
 * Tests HexGrid2d refinement around wells and the bulk volumes of an EclipseGridHexGrid built on
 * such a grid. The helper grid spans x 1000 to 2000 and y 0 to 500 with 11 by 6 nodes, giving a
 * spacing of 1000 / 10 = 100 m. After refinement, the test walks the cells along the first row and
 * checks their widths, the steps between neighbouring widths, and the outer edge.
 */
package tno.geoenergy.hexgrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

class HexGrid2dTest {

	private static HexGrid2d grid() {
		Vector3d[][] p = { { new Vector3d(1000, 0, 0), new Vector3d(1000, 500, 0) },
				{ new Vector3d(2000, 0, 0), new Vector3d(2000, 500, 0) } };
		return new HexGrid2d(p, 11, 6);
	}

	@Test
	void refinedAroundWellsGradingBackToTheGridSpacing() {
		HexGrid2d g = grid();
		// 1000 m over 10 intervals along x gives a resolution of 100.
		assertEquals(100, g.getResolution(), 1e-9);
		// target 0 (no refinement) or not finer than the grid: unchanged
		g.refine(new double[] { 1250 }, new double[] { 250 }, new double[] { 0 }, 100, new double[] { 300 });
		g.refine(new double[] { 1250 }, new double[] { 250 }, new double[] { 100 }, 100, new double[] { 300 });
		// Neither call added nodes, and neighbouring cell centres still lie one 100 m spacing
		// apart.
		assertEquals(11, g.N_x);
		assertEquals(200, g.getCell(2, 0).getCenter().x - g.getCell(0, 0).getCenter().x, 1e-9);

		// a well near the edge and one whose zone overlaps it
		g.refine(new double[] { 1033, 1250 }, new double[] { 250, 260 }, new double[] { 10, 20 }, 100, new double[] { 50, 200 });
		// findCell locates the cell containing a point; this is the well with target 20, so its
		// cell is 20 m wide and centred on the well.
		HexGrid2dCell c = g.findCell(new HexNode(new Vector3d(1250, 260, 0)));
		assertEquals(20, c.p[1].x - c.p[0].x, 1e-6);
		assertEquals(1250, c.getCenter().x, 1e-6);
		c = g.findCell(new HexNode(new Vector3d(1033, 250, 0)));
		assertEquals(10, c.p[1].x - c.p[0].x, 1e-6);
		double previous = 0;
		// The loop checks that widths stay between 5 m and the 100 m grid spacing, and that
		// neighbours differ by less than a factor 1.6.
		for (int i = 0; i < g.N_x - 1; i++) {
			double w = g.getCell(i, 0).p[1].x - g.getCell(i, 0).p[0].x;
			assertTrue(w > 5 && w <= 100 + 1e-9, "width " + w);
			assertTrue(previous == 0 || (w < 1.6 * previous && previous < 1.6 * w), "jump " + previous + " " + w);
			previous = w;
		}
		// Refinement moves no outer vertex: the last vertex stays at x 2000.
		assertEquals(2000, g.getVertex(g.N_x - 1, 0).x.x, 1e-9);
		// A point left of x 1000 lies outside the grid, and findCell gives null.
		assertNull(g.findCell(new HexNode(new Vector3d(900, 250, 0))));
	}

	@Test
	void eachLayerOfAPlainGridHoldsItsShareOfTheColumnVolume() {
		// 100 m x 100 m cells, a column 200 m thick in 4 layers
		EclipseGridHexGrid egr = new EclipseGridHexGrid(grid(), 1., 1500., 4, 200.);
		for (int k = 0; k < 4; k++)
			assertEquals(100 * 100 * 50, egr.bulkvolume_f[k][0][0], 1e-3);
	}
}

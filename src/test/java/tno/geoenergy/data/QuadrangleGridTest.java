/*
 * Checks the cells a straight line crosses in a grid wrapped by SmartGrid and QuadrangleGrid, and
 * Cohen-Sutherland clipping of segments to a square window.
 */
package tno.geoenergy.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class QuadrangleGridTest {

	@Test
	void lineCellsAndClipping() {
		Grid g = new Grid(0f, 0f, 0f, 500f, 500f, 12, 10, -999f);
		QuadrangleGrid q = new QuadrangleGrid(new SmartGrid(g));
		ArrayList<int[]> cells = q.getCellsLine(2000, 2000, 4000, 3000); // cells (4,4) to (8,6)
		assertEquals(5, cells.size()); // one cell per column along the steeper x direction
		assertArrayEquals(new int[] { 4, 4 }, cells.get(0));
		assertArrayEquals(new int[] { 8, 6 }, cells.get(4));

		// The segment at y 250 runs from x -100 to 600, so clipping cuts both ends back to the
		// window edges 0 and 500.
		LineSegment l = new LineSegment(-100, 250, 600, 250);
		assertTrue(new CohenSutherland(0, 0, 500, 500).clip(l));
		assertEquals(0, l.getX1(), 1e-9);
		assertEquals(500, l.getX2(), 1e-9);
		// This segment lies right of x 500 along its whole length, so nothing is left and clip
		// returns false.
		assertFalse(new CohenSutherland(0, 0, 500, 500).clip(new LineSegment(600, 0, 700, 600)));
	}
}

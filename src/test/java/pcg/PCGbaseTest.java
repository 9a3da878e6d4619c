package pcg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class PCGbaseTest {

	/*
	 * nx = 3, trans = {1, 2, 3}, b = {-10, 0, -10}: the three-point system
	 * -2x0 + x1 = -10, x0 - 3x1 + 2x2 = 0, 2x1 - 5x2 = -10 gives x = {130, 90, 70} / 17.
	 */
	private static final double[] EXPECTED = { 130.0 / 17, 90.0 / 17, 70.0 / 17 };

	private static PCGbase threeCells() {
		PCGbase g = new PCGbase();
		g.initParameters(3);
		g.initializetrans();
		return g;
	}

	@Test
	void preconditionedAndPlainCGSolveTheThreePointSystem() {
		PCGbase g = threeCells();
		g.doPCG(100, 1);
		assertArrayEquals(EXPECTED, g.getX(), 1e-4);

		PCGbase c = threeCells();
		c.doCG(100, 1);
		assertArrayEquals(EXPECTED, c.getX(), 1e-4);
	}

	/* one cell: -2x0 = -10 gives x0 = 5 */
	@Test
	void singleCellSolves() {
		PCGbase g = new PCGbase();
		g.initParameters(1);
		g.initializetrans();
		g.doPCG(100, 1);
		assertArrayEquals(new double[] { 5 }, g.getX(), 1e-4);
	}
}

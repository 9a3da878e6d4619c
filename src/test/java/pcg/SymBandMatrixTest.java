package pcg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SymBandMatrixTest {

	private static final double[][] A = { { 24, 0, 6, 0, 0 }, { 0, 8, 2, 0, 0 }, { 6, 2, 8, -6, 2 },
			{ 0, 0, -6, 24, 0 }, { 0, 0, 2, 0, 8 } };

	/*
	 * The example of SymBandMatrix.main. By hand, with the diagonal shifted by 1.5: U00 = sqrt(36) = 6,
	 * U02 = 6/6 = 1, U11 = sqrt(12), U22 = sqrt(12 - 1 - 1/3), U33 = sqrt(36 - U23²); the stored
	 * zero (3,4) is updated too, U34 = -U23*U24/U33. The dense constructor stores the full upper
	 * triangle, so U'U is the shifted matrix itself and the back-substitution solves it.
	 */
	@Test
	void incompleteCholeskyOfTheExampleAndItsInverse() {
		SymBandMatrix m = new SymBandMatrix(A);
		double[] ax = new double[5];
		m.Atimesb(new double[] { 1, 1, 1, 1, 1 }, ax);
		assertArrayEquals(new double[] { 30, 10, 12, 18, 10 }, ax, 1e-12);

		m.IncompleteCholeskyFactorization();
		double u22 = Math.sqrt(12 - 1 - 1 / 3.0);
		double u23 = -6 / u22;
		double u33 = Math.sqrt(36 - u23 * u23);
		double u34 = -u23 * (2 / u22) / u33;
		assertArrayEquals(new double[] { 6, 0, 1, 0, 0, Math.sqrt(12), 2 / Math.sqrt(12), 0, 0, u22, u23, 2 / u22,
				u33, u34, Math.sqrt(12 - 4 / (u22 * u22) - u34 * u34) }, m.icf, 1e-12);

		double[] x = { 1, 2, 3, 4, 5 };
		double[] r = new double[5];
		m.BacksubSym(x, r);
		assertArrayEquals(new double[] { -1 / 72.0, 0.125, 0.25, 11 / 72.0, 0.375 }, r, 1e-8);
		double[] back = new double[5];
		m.ICFtimesb(r, back);
		assertArrayEquals(x, back, 1e-12);
	}

	@Test
	void definitenessFromTheDiagonalSigns() {
		assertEquals(SymBandMatrix.POSDEF, new SymBandMatrix(A).checkPosdef());
		assertEquals(SymBandMatrix.NEGDEF, new SymBandMatrix(new double[][] { { -1, 0 }, { 0, -2 } }).checkPosdef());
		SymBandMatrix mixed = new SymBandMatrix(new double[][] { { 1, 0 }, { 0, -2 } });
		assertEquals(SymBandMatrix.NOTDEF, mixed.checkPosdef());
		assertEquals(false, mixed.IncompleteCholeskyFactorization());
	}
}

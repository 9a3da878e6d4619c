package pcg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SymBandMatrixTest {

	private static final double[][] A = { { 24, 0, 6, 0, 0 }, { 0, 8, 2, 0, 0 }, { 6, 2, 8, -6, 2 },
			{ 0, 0, -6, 24, 0 }, { 0, 0, 2, 0, 8 } };

	/*
	 * The example of SymBandMatrix.main. By hand, with the diagonal shifted by 1.5: U00 = sqrt(36) = 6,
	 * U02 = 6/6 = 1, U11 = sqrt(12), U22 = sqrt(12 - 1 - 1/3), U33 = sqrt(36 - U23²); the zero
	 * entry (3,4) gets no fill. The back-substitution inverts U'U.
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
		assertArrayEquals(new double[] { 6, 0, 1, 0, 0, Math.sqrt(12), 2 / Math.sqrt(12), 0, 0, u22, u23, 2 / u22,
				Math.sqrt(36 - u23 * u23), 0, Math.sqrt(12 - 4 / (u22 * u22)) }, m.icf, 1e-12);

		double[] x = { 1, 2, 3, 4, 5 };
		double[] r = new double[5];
		m.BacksubSym(x, r);
		assertArrayEquals(new double[] { -0.01463914, 0.12424975, 0.25450153, 0.16570881, 0.38978495 }, r, 1e-8);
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

/*
 * Combining a tensor with itself must return it entry by entry within 1e-12 when the two normals
 * are parallel, including equal normals.
 */
package tensor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

class TensorCombineTest {

	/** two equal tensors with parallel normals combine to that same tensor, whole and without NaN */
	@Test
	void parallelNormalsGiveTheTensorBack() {
		Matrix3d e = new Matrix3d(2.0, 0.3, 0.1, 0.3, 1.0, 0.2, 0.1, 0.2, 3.0);
		// Each row holds two normals, entries 0-2 and 3-5; in the last row the second is seven
		// times the first (0.1*7 = 0.7, 0.3*7 = 2.1).
		double[][] normals = { { 0, 0, 1, 0, 0, 1 }, { 1, 1, 1, 1, 1, 1 }, { 0.1, 0.7, 0.3, 0.7, 4.9, 2.1 } };
		for (double[] n : normals) {
			TensorCombine tc = new TensorCombine(new Vector3d(n[0], n[1], n[2]), new Vector3d(n[3], n[4], n[5]));
			assertArrayEquals(entries(e), entries(tc.getWeightedSumTensor(e, e)), 1e-12);
		}
	}

	/**
	 * Row-major flattening so assertArrayEquals can compare all nine entries.
	 */
	private static double[] entries(Matrix3d m) {
		return new double[] { m.m00, m.m01, m.m02, m.m10, m.m11, m.m12, m.m20, m.m21, m.m22 };
	}
}

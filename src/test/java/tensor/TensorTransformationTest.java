package tensor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import wrapper.AzimDip;

class TensorTransformationTest {

	/** a tensor v(x)v in frame coordinates maps frame to global as (F2G v)(x)(F2G v), the way its vector maps */
	@Test
	void tensorMapsFrameToGlobalAsItsVector() {
		TensorTransformation t = new TensorTransformation(new AzimDip(30.0, 40.0));
		Vector3d v = new Vector3d(1.0, 2.0, 3.0);
		Matrix3d m = outer(v);
		t.transformTensor(TensorTransformation.F2G, m);
		t.transformVector(TensorTransformation.F2G, v);
		assertTrue(outer(v).epsilonEquals(m, 1e-12), m.toString());
	}

	private static Matrix3d outer(Vector3d v) {
		return new Matrix3d(v.x * v.x, v.x * v.y, v.x * v.z, v.y * v.x, v.y * v.y, v.y * v.z, v.z * v.x, v.z * v.y, v.z * v.z);
	}
}

/*
 * Tests how MpfaFactory.addCell builds a cube and a triangular prism that touch at x = 1. Vertices
 * given twice at the same position become one, so 8 + 6 - 4 = 10 remain, and the shared face
 * becomes a single interface listing both cells. Face areas, centres, normals and the per-vertex
 * subareas are checked on a triangle and on a slanted rectangle.
 */
package mpfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

class MpfaFactoryTest {

	private static ArrayList<Vector3d> nodes(double[][] c) {
		ArrayList<Vector3d> n = new ArrayList<>();
		for (double[] p : c) n.add(new Vector3d(p));
		return n;
	}

	/*
	 * A unit cube and a triangular prism beside it share the face x = 1: 8 + 2 vertices and
	 * 6 + 5 - 1 interfaces, two of them triangles.
	 */
	@Test
	void cubeAndPrismShareOneFaceAndGetTheirGeometry() {
		MpfaFactory f = new MpfaFactory();
		MpfaCell cube = f.addCell(nodes(new double[][] { { 0, 0, 0 }, { 1, 0, 0 }, { 1, 1, 0 }, { 0, 1, 0 },
				{ 0, 0, 1 }, { 1, 0, 1 }, { 1, 1, 1 }, { 0, 1, 1 } }),
				new ArrayList<>(List.of(new int[] { 0, 1, 2, 3 }, new int[] { 4, 5, 6, 7 }, new int[] { 0, 1, 5, 4 },
						new int[] { 1, 2, 6, 5 }, new int[] { 2, 3, 7, 6 }, new int[] { 3, 0, 4, 7 })));
		MpfaCell prism = f.addCell(nodes(new double[][] { { 1, 0, 0 }, { 2, 0, 0 }, { 1, 1, 0 }, { 1, 0, 1 },
				{ 2, 0, 1 }, { 1, 1, 1 } }),
				new ArrayList<>(List.of(new int[] { 0, 1, 2 }, new int[] { 3, 4, 5 }, new int[] { 0, 1, 4, 3 },
						new int[] { 1, 2, 5, 4 }, new int[] { 2, 0, 3, 5 })));

		assertEquals(10, f.allvertices.size());
		assertEquals(10, f.allinterfaces.size());
		// Cube face 3 is {1,2,6,5} and prism face 4 is {2,0,3,5}: both span the unit square at x =
		// 1, listed in a different vertex order.
		MpfaInterface shared = cube.interfaces.get(3);
		assertSame(shared, prism.interfaces.get(4));
		// The shared interface lists its cells in the order they were added.
		assertEquals(List.of(cube, prism), shared.cells);
		assertEquals(1.0, shared.area, 1e-12);

		MpfaInterface bottom = prism.interfaces.get(0);
		assertEquals(MpfaInterfaceTriangle.class, bottom.getClass());
		// The prism's bottom triangle (1,0,0), (2,0,0), (1,1,0) has area 0.5 and centroid (4/3,
		// 1/3, 0).
		assertEquals(0.5, bottom.area, 1e-12);
		assertEquals(new Vector3d(4 / 3.0, 1 / 3.0, 0), bottom.center);
		assertEquals(1.0, Math.abs(bottom.normal.z), 1e-12);
		// Each of the triangle's three vertices gets a third of its area, 0.5 / 3.
		assertEquals(0.5 / 3, bottom.subareas[1], 1e-12);

		MpfaInterface slanted = prism.interfaces.get(3);
		// The face from (2,0,0) to (1,1,0) is sqrt(2) long and 1 high, so its normal lies in the
		// xy plane at 45 degrees.
		assertEquals(Math.sqrt(2), slanted.area, 1e-12);
		assertEquals(0, slanted.normal.z, 1e-12);
		assertEquals(Math.abs(slanted.normal.x), Math.abs(slanted.normal.y), 1e-12);
		// Each of its four vertices gets a quarter of that area, sqrt(2) / 4.
		assertEquals(Math.sqrt(2) / 4, slanted.subareas[2], 1e-12);
	}
}

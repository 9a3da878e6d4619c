package boris;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wrapper.SourceFactory;

class HexaTetTestTest {

	private static double[] row(List<String> lines, double z) {
		for (String line : lines.subList(1, lines.size())) {
			String[] c = line.split(",");
			if (Math.abs(Double.parseDouble(c[2]) - z) < 1e-6) {
				double[] v = new double[c.length];
				for (int i = 0; i < c.length; i++) v[i] = Double.parseDouble(c[i]);
				return v;
			}
		}
		throw new AssertionError("no row at z " + z);
	}

	/**
	 * The cooled slab as tetrahedra (depth positive) and as point compaction sources (z negative)
	 * give the same stress away from the layer.
	 */
	@Test
	void tetrahedraAndPointSourcesAgreeAwayFromTheSlab(@TempDir Path dir) throws Exception {
		String base = dir.resolve("slab").toString();
		HexaTetTest.testStressThermalCompaction(base);
		SourceFactory.getStressSourceData().clear();
		List<String> boris = Files.readAllLines(Path.of(base + "_boris.csv"));
		List<String> okada = Files.readAllLines(Path.of(base + "_selrabex.csv"));
		for (double depth : new double[] {2500, 1600}) {
			double[] b = row(boris, depth);
			double[] o = row(okada, -depth);
			assertEquals(b[14], o[14], 0.03 * Math.abs(b[14]), "SZZ at depth " + depth);
			assertEquals(b[12], o[12], 0.03 * Math.abs(b[12]), "SXX at depth " + depth);
		}
	}

	/**
	 * Away from it, a cube of six tetrahedra (the second branch, as HexaTetTest runs it) acts as a
	 * point of the same volume, V (3 r_i r_j - r^2 delta_ij) / r^5, off-diagonal terms included;
	 * for one tetrahedron both branches agree.
	 */
	@Test
	void bothBranchesAgreeAndACubeActsAsAPointSource() {
		Vector3d p = new Vector3d(60, -30, 1950);
		TetSource[] cube = TetSource.getTetSource(HexaTetTest.getTetrahedrons(new Vector3d(0, 0, 2000), new Vector3d(20, 20, 10)));
		Matrix3d phi = new Matrix3d();
		for (TetSource ts : cube)
			phi = ts.calcphi_ij(p, false, phi);
		double[] r = {-60, 30, 50};
		double r2 = 60 * 60 + 30 * 30 + 50 * 50, v = 40 * 40 * 20;
		Matrix3d one = cube[0].calcphi_ij(p, true, null);
		one.sub(cube[0].calcphi_ij(p, false, null));
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) {
				double point = v * (3 * r[i] * r[j] - (i == j ? r2 : 0)) / Math.pow(r2, 2.5);
				assertEquals(point, phi.getElement(i, j), 0.005, "cube " + i + j);
				assertEquals(0, one.getElement(i, j), 1e-9, "tetrahedron " + i + j);
			}
	}
}

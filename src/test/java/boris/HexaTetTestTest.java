package boris;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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
}

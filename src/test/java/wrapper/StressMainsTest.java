package wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.Grid;

/**
 * The example mains of the stress models, each run in a JVM of its own from a scratch folder
 * holding its relative output folder.
 */
class StressMainsTest {

	private static Grid grid(Path dir, String folder, String name) {
		return new Grid(dir.resolve(folder).resolve(name).toString());
	}

	/** the numbers of the line after the one starting with header */
	private static double[] lineAfter(String out, String header) {
		String[] lines = out.split("\n");
		for (int i = 0; i < lines.length - 1; i++) {
			if (lines[i].trim().startsWith(header)) {
				String[] c = lines[i + 1].trim().split("[ ,]+");
				double[] v = new double[c.length];
				for (int k = 0; k < c.length; k++) v[k] = Double.parseDouble(c[k]);
				return v;
			}
		}
		throw new AssertionError("no line " + header);
	}

	/** TestCompaction: the vertical line at the reservoir centre starts with Geertsma's subsidence. */
	@Test
	void compactionPrintsGeertsmaSubsidence(@TempDir Path dir) throws Exception {
		String out = Mains.run(dir, "wrapper.TestCompaction");
		String mid = out.substring(out.indexOf("MIDRES_VERT"));
		double[] first = lineAfter(mid, "x[m]");
		assertEquals(0, first[2], 1e-9);
		assertEquals(-3.3637, first[3], 0.002);
		Grid uz = grid(dir, "C:/Users/Public/wees/data/tests/selrabex/compaction/XZ", "1_IDIR0_u_UZ.grd");
		assertEquals(20, uz.nx);
	}

	/** TestHorizontalShearPf: the closing rectangle pulls the rock above down and below up. */
	@Test
	void horizontalShearClosesTheSource(@TempDir Path dir) throws Exception {
		Mains.run(dir, "wrapper.TestHorizontalShearPf");
		Grid uz = grid(dir, "C:/Users/Public/wees/data/tests/selrabex/horizontalshear/XZ", "1_IDIR0_u_UZ.grd");
		// 40 by 40 points over x -500..500 and z -2500..-1500: j 19 and 20 lie 13 m below and above
		assertTrue(uz.values[20][20] < -0.3, "above " + uz.values[20][20]);
		assertTrue(uz.values[20][19] > 0.3, "below " + uz.values[20][19]);
	}

	/** TestInclinedShearPf: the slipped rectangle changes pf near it only. */
	@Test
	void inclinedShearChangesPfNearTheSource(@TempDir Path dir) throws Exception {
		Mains.run(dir, "wrapper.TestInclinedShearPf");
		Grid pf = grid(dir, "C:/Users/Public/wees/data/tests/selrabex/inclinedshear/ruptureplanereference", "1_IDIR2_pf_PF.grd");
		assertEquals(-0.103, pf.values[0][0], 0.002);
		assertEquals(-0.103, pf.values[49][49], 0.002);
		float max = -1;
		for (float[] col : pf.values) for (float v : col) max = Math.max(max, v);
		assertTrue(max > 0.1, "max pf " + max);
	}

	/** TestMultipleLoad: the load does not bring the 3 by 3 patch fault to failure. */
	@Test
	void multipleLoadLeavesTheFaultBelowFailure(@TempDir Path dir) throws Exception {
		String out = Mains.run(dir, "wrapper.TestMultipleLoad");
		assertTrue(out.contains("iteration converged in #iterations 0"));
		Grid pf = grid(dir, "C:/Users/Public/wees/data/tests/selrabex/multipleload/ruptureplane", "0_IDIR2_pf_PF.grd");
		for (float[] col : pf.values) for (float v : col) assertTrue(v < 0 && v > -0.2, "pf " + v);
	}

	/** CompactionFaultKernel: the fault beside a compacting block moves toward it, most at its centre. */
	@Test
	void faultKernelMovesTowardTheBlock(@TempDir Path dir) throws Exception {
		Mains.run(dir, "wrapper.CompactionFaultKernel");
		Grid ux = grid(dir, "C:/Users/Public/wees/data/tests/selrabex/differential_compaction/faultkernel", "1_IDIR3_u_UX.grd");
		assertEquals(160, ux.nx);
		float min = 0;
		for (float[] col : ux.values) for (float v : col) {
			assertTrue(v < 0);
			min = Math.min(min, v);
		}
		assertEquals(min, ux.values[80][80], 0.2 * Math.abs(min));
	}

	/** FaultRoughness: a rough 160 by 40 cell fault and its tile are written. */
	@Test
	void faultRoughnessWritesRoughGrids(@TempDir Path dir) throws Exception {
		String folder = "C:/Users/Public/wees/data/tests/selrabex/dynamicrupture_groningen";
		Files.createDirectories(dir.resolve(folder));
		Mains.run(dir, "wrapper.FaultRoughness");
		Grid g = grid(dir, folder, "gfault_r1.00_b_0.03.grd");
		assertEquals(161, g.nx);
		assertTrue(g.values[80][20] != g.values[0][0] || g.values[160][40] != g.values[0][0]);
		assertTrue(Files.exists(dir.resolve(folder).resolve("gtile_r1.00_b_0.03.grd")));
	}

	/**
	 * EllipticFault on 50 m cells: the slipped band along strike raises pf on itself and lowers it
	 * beside it; the missing reference grids are reported, not fatal.
	 */
	@Test
	void ellipticFaultSlipsABand(@TempDir Path dir) throws Exception {
		String folder = "C:/Users/Public/wees/testdata/madariaga";
		Files.createDirectories(dir.resolve(folder));
		Mains.run(dir, "fenrevia.EllipticFault", "DXYCELL=50");
		Grid pf = grid(dir, folder + "/ruptureplane", "1_IDIR3_pf_PF.grd");
		assertEquals(40, pf.nx);
		assertEquals(10, pf.ny);
		float far = pf.values[20][0];
		assertTrue(pf.values[20][5] > far, "band " + pf.values[20][5] + " far " + far);
		assertTrue(pf.values[20][4] < far && pf.values[20][6] < far);
	}

	/** Elvinor: the heat flow after 10 days is that of a wall cooled at once, λΔT/√(πκt), within 5 %. */
	@Test
	void elvinorHeatFlowFollowsTheHalfSpaceSolution(@TempDir Path dir) throws Exception {
		String out = Mains.run(dir, "elvinor.Elvinor");
		double q = 0;
		for (String line : out.split("\n")) {
			String[] c = line.trim().split(" ");
			if (c.length == 5 && Math.abs(Double.parseDouble(c[0]) - 10) < 0.01) q = Double.parseDouble(c[1]);
		}
		double exact = 3.0 * 150 / Math.sqrt(Math.PI * 1e-6 * 10 * 86400);
		assertEquals(exact, q, 0.05 * exact);
	}

	/** PressureInfiltrationGroningen: the change spreads from the wall, more near it than farther. */
	@Test
	void pressureInfiltrationSpreadsFromTheWall(@TempDir Path dir) throws Exception {
		String[] lines = Mains.run(dir, "elvinor.PressureInfiltrationGroningen").split("\n");
		assertEquals("time[y],DP@x_1.0,DP@x_2.0,DP@x_5.0,DP@x_10.0,DP", lines[0].trim());
		String[] last = lines[lines.length - 1].trim().split(",");
		double x1 = Double.parseDouble(last[1]), x2 = Double.parseDouble(last[2]), x5 = Double.parseDouble(last[3]);
		assertTrue(x1 > x2 && x2 > x5 && x5 > 0 && x1 < 1, String.join(",", last));
	}
}

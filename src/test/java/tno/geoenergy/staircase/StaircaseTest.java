/*
 * Tests staircase fault handling on a small corner-point grid in which a diagonal throw runs in
 * steps. The faults are first detected, then traced into chains of corner lines through
 * FaultFacesCorner. That state is static, so traces clears it before each trace. The chains are
 * split into pieces, turned into faces, written to and read back from a FAULTS file, and finally
 * smoothed by moving the coordinate lines.
 */
package tno.geoenergy.staircase;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.FaultGeometry;
import tno.geoenergy.data.FaultPillar;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.eclipsegrid.ZcornLine;

/** 6 x 6 x 2 cells of 100 x 100 x 10 m; the cells with i > j lie 30 m deeper: a diagonal fault in steps. */
class StaircaseTest {

	@TempDir
	Path dir;

	private static EclipseGrid steppedFault() {
		EclipseGrid egr = new EclipseGrid(90, 0, 2000, 0, 100, 6, 6, 6, 10, 2);
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < i; j++) {
				ZcornLine z = egr.zcornLine[i][j];
				for (double[] zc : new double[][] { z.zc1, z.zc2, z.zc3, z.zc4 })
					for (int k = 0; k < zc.length; k++)
						zc[k] += 30;
			}
		return egr;
	}

	private static ArrayList<FaultCorners> traces() {
		FaultFacesCorner.clearTraverse();
		ArrayList<FaultCorners> flist = new ArrayList<>();
		// findFault returns null once every fault has been traced, which ends the loop.
		for (FaultCorners f = FaultFacesCorner.findFault(); f != null; f = FaultFacesCorner.findFault())
			flist.add(f);
		return flist;
	}

	private static int[][] ij(FaultCorners f) {
		int[][] ij = new int[f.size()][];
		for (int n = 0; n < f.size(); n++)
			ij[n] = FaultCorners.convertIndex2CornerLine(f.get(n));
		return ij;
	}

	@Test
	void stairStepsFoundTracedAndSmoothed() {
		EclipseGrid egr = steppedFault();
		new FindandSmoothFaults().detectFaults(egr, false);
		ArrayList<FaultCorners> flist = traces();
		assertEquals(1, flist.size());
		FaultCorners f = flist.get(0);
		// The trace alternates one step in i and one in j, the stair shape of the diagonal.
		assertArrayEquals(new int[][] { { 1, 0 }, { 1, 1 }, { 2, 1 }, { 2, 2 }, { 3, 2 }, { 3, 3 }, { 4, 3 }, { 4, 4 },
				{ 5, 4 }, { 5, 5 }, { 6, 5 } }, ij(f));
		// The 11 corners split into 0-4, 4-8 and 8-10, so neighbouring pieces share their end
		// corner and the last piece has 3.
		ArrayList<FaultCorners> pieces = f.splitFault(5);
		assertEquals(3, pieces.size());
		assertEquals(f.get(4), pieces.get(1).get(0));
		assertEquals(3, pieces.get(2).size());

		ArrayList<tno.geoenergy.data.eclipsegrid.faults.FaultFace> faces = FindandSmoothFaults.FaultCornersToFaces(flist, 2);
		// 11 corners joined in a chain give 10 faces, the first along X and the next along Y.
		assertEquals(10, faces.size());
		assertEquals("X 0 0", faces.get(0).face + " " + faces.get(0).i + " " + faces.get(0).j);
		assertEquals("Y 1 0", faces.get(1).face + " " + faces.get(1).i + " " + faces.get(1).j);

		// the FAULTS file read back as fault pillars gives the same trace
		String file = dir.resolve("faults.grdecl").toString();
		FindandSmoothFaults.writefaults(file, egr, flist);
		// Clearing the traced state lets the faults read back from the file be traced from
		// scratch.
		FaultFacesCorner.clear();
		egr.readFaults(file, false);
		for (FaultGeometry fg : egr.getEclipseFaults())
			for (FaultPillar fp : fg)
				new FaultFace(fp);
		assertArrayEquals(ij(f), ij(traces().get(0)));

		// Each piece is smoothed on its own, moving inner corners onto the line between the
		// piece's ends.
		for (FaultCorners piece : pieces)
			new ProcessStairCaseCorners(piece, egr);
		// inner corners onto the line from (100,0) to (300,200); the outer corner (2,1) is on it
		assertEquals(150, egr.coordLine[1][1].p1.x, 1e-9);
		assertEquals(50, egr.coordLine[1][1].p2.y, 1e-9);
		assertEquals(200, egr.coordLine[2][1].p1.x, 1e-9);
		assertEquals(0, egr.coordLine[1][0].p1.y, 1e-9);
		FindandSmoothFaults.calcBulkVolmes(egr);
		// The cell cut by the smoothed diagonal keeps half of 100 * 100 * 10 = 100000, which is
		// 50000.
		assertEquals(100 * 100 * 10 / 2, egr.bulkvolume_f[0][0][1], 1e-2);
	}

	@Test
	void bendsStayAndInactiveCellsCountNoFault() {
		EclipseGrid egr = steppedFault();
		// The column at (0, 0) is made inactive in both layers; the trace then starts at corner
		// line (1, 1) instead of (1, 0).
		for (int k = 0; k < 2; k++)
			egr.actnum_f[k][0][0] = 0;
		new FindandSmoothFaults().detectFaults(egr, true);
		assertArrayEquals(new int[] { 1, 1 }, FaultCorners.convertIndex2CornerLine(traces().get(0).get(0)));

		// an L: two faces along j, then two along i; its corner is 1.4 cells off the chord
		FaultCorners l = new FaultCorners();
		for (int[] c : new int[][] { { 1, 0 }, { 1, 1 }, { 1, 2 }, { 2, 2 }, { 3, 2 } })
			l.add(FaultCorners.convertCornerLine2Index(c[0], c[1]));
		// The L's corner lies too far off its chord, so the coordinate line at (1, 2) stays at
		// (100, 200).
		new ProcessStairCaseCorners(l, egr);
		assertEquals(100, egr.coordLine[1][2].p1.x, 1e-9);
		assertEquals(200, egr.coordLine[1][2].p1.y, 1e-9);
	}

	/* a fault of one vertical pillar gets a vertical plane striking along x, not NaN */
	@Test
	void onePillarFaultHasAStrikeAndDip() {
		FaultPillar fp = new FaultPillar();
		fp.top = new Point3d(100, 100, 2000);
		fp.base = new Point3d(100, 100, 2100);
		fp.mid = new Point3d(100, 100, 2050);
		FaultGeometry fg = new FaultGeometry();
		fg.add(fp);
		fg.calcPillarStrikeDip();
		assertEquals(1, Math.abs(fp.strike.x), 1e-12);
		assertEquals(1, Math.abs(fp.dip.z), 1e-12);
	}
}

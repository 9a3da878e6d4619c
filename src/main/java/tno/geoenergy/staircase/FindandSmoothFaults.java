package tno.geoenergy.staircase;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import tno.geoenergy.data.eclipsegrid.DeckWriter;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.eclipsegrid.ZcornLine;

/**
 * Finds the fault faces of a corner-point grid (faces where the corner depths of the two
 * neighbouring cells differ) and turns the traces that FaultFacesCorner makes of them into Eclipse
 * FAULTS records.
 */
public class FindandSmoothFaults {

	/** Corner depths that differ by more than this (m) make a fault. */
	public static final double ZTOLERANCE = 0.001;

	public FindandSmoothFaults() {
	}

	/**
	 * Registers every face between neighbouring cells whose shared corner depths differ as a fault
	 * face (replacing the faces registered before), over the layers where they differ. With
	 * limitToActnum only layers in which both cells are active count.
	 */
	public void detectFaults(EclipseGrid egr, boolean limitToActnum) {
		FaultFacesCorner.clear();
		int nfaces = 0;
		for (int j = 0; j < egr.ny; j++)
			for (int i = 0; i < egr.nx; i++) {
				ZcornLine z = egr.zcornLine[i][j];
				if (i + 1 < egr.nx && detectFace(egr, limitToActnum, i, j, i + 1, j, z.zc2, z.zc4,
						egr.zcornLine[i + 1][j].zc1, egr.zcornLine[i + 1][j].zc3, "X"))
					nfaces++;
				if (j + 1 < egr.ny && detectFace(egr, limitToActnum, i, j, i, j + 1, z.zc3, z.zc4,
						egr.zcornLine[i][j + 1].zc1, egr.zcornLine[i][j + 1].zc2, "Y"))
					nfaces++;
			}
		System.out.println("fault faces detected: " + nfaces);
	}

	/** Sides a1,a2 of cell i,j against b1,b2 of cell in,jn. */
	private boolean detectFace(EclipseGrid egr, boolean limitToActnum, int i, int j, int in, int jn, double[] a1,
			double[] a2, double[] b1, double[] b2, String face) {
		int kmin = -1, kmax = -1;
		for (int k = 0; k < egr.nz; k++) {
			if (limitToActnum && (egr.actnum_f[k][j][i] <= 0 || egr.actnum_f[k][jn][in] <= 0))
				continue;
			boolean differ = false;
			for (int t = 2 * k; t <= 2 * k + 1; t++)
				differ |= Math.abs(a1[t] - b1[t]) > ZTOLERANCE || Math.abs(a2[t] - b2[t]) > ZTOLERANCE;
			if (differ) {
				if (kmin < 0)
					kmin = k;
				kmax = k;
			}
		}
		if (kmin < 0)
			return false;
		new FaultFace(i, j, kmin, kmax, face);
		return true;
	}

	/**
	 * The faces between consecutive corners of each trace, over all nz layers, named F1, F2, ... in
	 * the order of the list.
	 */
	public static ArrayList<tno.geoenergy.data.eclipsegrid.faults.FaultFace> FaultCornersToFaces(
			ArrayList<FaultCorners> flist, int nz) {
		ArrayList<tno.geoenergy.data.eclipsegrid.faults.FaultFace> faces = new ArrayList<>();
		for (int n = 0; n < flist.size(); n++) {
			FaultCorners f = flist.get(n);
			for (int c = 0; c + 1 < f.size(); c++) {
				int[] a = FaultCorners.convertIndex2CornerLine(f.get(c));
				int[] b = FaultCorners.convertIndex2CornerLine(f.get(c + 1));
				// A face along j lies between cells i-1 and i, one along i between j-1 and j.
				if (a[0] == b[0])
					faces.add(new tno.geoenergy.data.eclipsegrid.faults.FaultFace("F" + (n + 1), a[0] - 1,
							Math.min(a[1], b[1]), 0, nz - 1, "X"));
				else
					faces.add(new tno.geoenergy.data.eclipsegrid.faults.FaultFace("F" + (n + 1), Math.min(a[0], b[0]),
							a[1] - 1, 0, nz - 1, "Y"));
			}
		}
		return faces;
	}

	/** Recomputes the bulk volume of every cell from its corners. */
	public static void calcBulkVolmes(EclipseGrid egr) {
		if (egr.bulkvolume_f == null)
			egr.bulkvolume_f = new float[egr.nz][egr.ny][egr.nx];
		for (int k = 0; k < egr.nz; k++)
			for (int j = 0; j < egr.ny; j++)
				for (int i = 0; i < egr.nx; i++)
					egr.bulkvolume_f[k][j][i] = (float) EclipseGrid
							.cellVolume(egr.determineXi(new int[] { i, j, k }, new int[] { 0, 1 }));
	}

	/** Writes the traces as an Eclipse FAULTS keyword (1-based cell indices). */
	public static void writefaults(String file, EclipseGrid egr, ArrayList<FaultCorners> flist) {
		try (PrintStream ps = new PrintStream(file)) {
			ps.print("FAULTS" + DeckWriter.NEXTLINE);
			for (tno.geoenergy.data.eclipsegrid.faults.FaultFace f : FaultCornersToFaces(flist, egr.nz))
				ps.print(" '" + f.name + "' " + (f.i + 1) + " " + (f.i + 1) + " " + (f.j + 1) + " " + (f.j + 1) + " "
						+ (f.k1 + 1) + " " + (f.k2 + 1) + " '" + f.face + "' /" + DeckWriter.NEXTLINE);
			ps.print("/" + DeckWriter.NEXTLINE);
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException("Error opening output file: " + file, e);
		}
	}
}

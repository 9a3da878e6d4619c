package wrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * A point at which the sources are evaluated. It adds up the displacement, strain, stress and
 * stress-change tensor of every source evaluated at it, and keeps the failure values of the fault
 * patch it may stand for. Stress follows the sources' convention, tension positive.
 */
public class ObservationPoint {

	/** Names of the output groups in outputs, and of their x, y and z components. */
	public static final String[] OUTPUTNAMES = {"x", "u", "eii", "eij", "sii", "sij", "pf", "cs"};
	public static final String[][] COMPONENTNAMES = {
			{"X", "Y", "Z"}, {"UX", "UY", "UZ"}, {"EXX", "EYY", "EZZ"}, {"EXY", "EXZ", "EYZ"},
			{"SXX", "SYY", "SZZ"}, {"SXY", "SXZ", "SYZ"}, {"PF", "PRESSURE", "DCS"}, {"CS", "FAULT_DP", "DP_FW"}};

	public Vector3d x;
	public Vector3d u = new Vector3d();
	public Vector3d eii = new Vector3d();
	public Vector3d eij = new Vector3d();
	public Vector3d sii = new Vector3d();
	public Vector3d sij = new Vector3d();
	public Matrix3d stress_change = new Matrix3d();

	/** Coulomb stress at the first evaluation of the patch; above 1e30 it is not set yet. */
	public double cs = 1e37;
	/** pressure on the fault */
	public double fault_dp = 0;
	/** pressure change of the footwall */
	public double dp_fw = 0;

	/** proximity to failure, pressure and Coulomb stress change, as set by setPf */
	Vector3d pf = new Vector3d();

	/**
	 * The output groups (see OUTPUTNAMES): position, displacement, strain and stress diagonal and
	 * off-diagonal, (pf, pressure, dcs) and (cs, fault_dp, dp_fw). Refreshed by updateOutputs.
	 */
	public Vector3d[] outputs = new Vector3d[OUTPUTNAMES.length];

	public ObservationPoint(Vector3d x) {
		this.x = x;
		updateOutputs();
	}

	/** Points outputs at the current vectors, which callers may have replaced. */
	public Vector3d[] updateOutputs() {
		outputs[0] = x;
		outputs[1] = u;
		outputs[2] = eii;
		outputs[3] = eij;
		outputs[4] = sii;
		outputs[5] = sij;
		outputs[6] = pf;
		outputs[7] = new Vector3d(cs, fault_dp, dp_fw);
		return outputs;
	}

	public void calculate(StressSource ss) {
		calculate(ss, 0);
	}

	/**
	 * Evaluates the source here. Mode 0 adds the result to this point; other modes leave it in the
	 * source (output_* and stress_change).
	 */
	public void calculate(StressSource ss, int cumulationmode) {
		ss.ActivateSource();
		ss.calculateAtObservation(x);
		ss.rotateOutputGetStressChangeTensor();
		ss.copyStressChange();
		if (cumulationmode == 0) {
			ss.getCumulativeOutput(u, eii, eij, sii, sij, stress_change);
		}
	}

	public void setPf(double pf, double pressure, double dcs) {
		this.pf.set(pf, pressure, dcs);
	}

	public void clearOutput() {
		u.set(0, 0, 0);
		eii.set(0, 0, 0);
		eij.set(0, 0, 0);
		sii.set(0, 0, 0);
		sij.set(0, 0, 0);
		stress_change.setZero();
		pf.set(0, 0, 0);
	}

	/**
	 * An n1 by n2 array of points from start to end, both included, on the plane IDIR (0 = XZ at
	 * y = start.y, 1 = YZ at x = start.x, 2 = XY at z = start.z); every point is also added to opd.
	 */
	public static ObservationPoint[][] getObservationPointArray(Vector3d start, Vector3d end, int IDIR, int n1, int n2, ObservationPointData opd) {
		Vector3d stepX = new Vector3d();
		Vector3d stepY = new Vector3d();
		initializeStepXY(start, end, IDIR, n1, n2, stepX, stepY, new double[2], new double[2]);
		ObservationPoint[][] gop = new ObservationPoint[n1][n2];
		for (int i = 0; i < n1; i++) {
			for (int j = 0; j < n2; j++) {
				Vector3d p = new Vector3d(start);
				p.scaleAdd(i, stepX, p);
				p.scaleAdd(j, stepY, p);
				gop[i][j] = new ObservationPoint(p);
				opd.add(gop[i][j]);
			}
		}
		return gop;
	}

	/**
	 * Steps between neighbouring points of an n1 by n2 array from start to end on the plane IDIR:
	 * stepX along the first index, stepY along the second; sxsy gets the start and dxdy the spacing
	 * in the two plane coordinates.
	 */
	public static void initializeStepXY(Vector3d start, Vector3d end, int IDIR, int n1, int n2, Vector3d stepX, Vector3d stepY, double[] sxsy, double[] dxdy) {
		double[] s = {start.x, start.y, start.z};
		double[] e = {end.x, end.y, end.z};
		int ia = (IDIR == 1) ? 1 : 0;     // first plane coordinate: x, or y for YZ
		int ib = (IDIR == 2) ? 1 : 2;     // second plane coordinate: z, or y for XY
		double[] a = new double[3];
		double[] b = new double[3];
		a[ia] = (n1 > 1) ? (e[ia] - s[ia]) / (n1 - 1) : 0;
		b[ib] = (n2 > 1) ? (e[ib] - s[ib]) / (n2 - 1) : 0;
		stepX.set(a);
		stepY.set(b);
		sxsy[0] = s[ia];
		sxsy[1] = s[ib];
		dxdy[0] = a[ia];
		dxdy[1] = b[ib];
	}

	/**
	 * Writes one CSV file, basename_frame.csv, with the position of every point of the array and
	 * the components subindex[k] (0 = x, 1 = y, 2 = z) of the output groups outputs[k].
	 */
	public static void writeOutputGridCSV(ObservationPoint[][] gop, String basename, int frame, int[] outputs, int[] subindex) {
		File file = new File(basename + "_" + frame + ".csv");
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(file)) {
			StringBuilder header = new StringBuilder("X[m],Y[m],Z[m]");
			for (int k = 0; k < outputs.length; k++) header.append(",").append(COMPONENTNAMES[outputs[k]][subindex[k]]);
			out.println(header);
			for (int i = 0; i < gop.length; i++) {
				for (int j = 0; j < gop[i].length; j++) {
					ObservationPoint op = gop[i][j];
					Vector3d[] v = op.updateOutputs();
					StringBuilder line = new StringBuilder(op.x.x + "," + op.x.y + "," + op.x.z);
					for (int k = 0; k < outputs.length; k++) {
						double[] c = new double[3];
						v[outputs[k]].get(c);
						line.append(",").append(c[subindex[k]]);
					}
					out.println(line);
				}
			}
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException("Error opening output file: " + file, e);
		}
	}
}

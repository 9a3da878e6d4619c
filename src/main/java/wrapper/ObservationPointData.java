package wrapper;

import java.util.Random;
import java.util.Vector;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import tno.geoenergy.tableutil.TableFD;

/**
 * A list of observation points, and the table of their results (position, displacement, strain
 * and stress).
 */
public class ObservationPointData extends TableFD {

	/**
	 * colNames, colTypes, editable and the columns filled in convert2Data must keep the same order
	 * and length.
	 */
	static public String[] colNames = {"X[m]", "Y[m]", "Z[m]", "UX[m]", "UY[m]", "UZ[m]",
			"EXX", "EYY", "EZZ", "EXY", "EXZ", "EYZ",
			"SXX[Pa]", "SYY[Pa]", "SZZ[Pa]", "SXY[Pa]", "SXZ[Pa]", "SYZ[Pa]"};
	public static int[] colTypes = new int[colNames.length];
	public static boolean[] editable = new boolean[colNames.length];

	static {
		java.util.Arrays.fill(colTypes, TableFD.DOUBLE);
	}

	private static Random ran = new Random();

	private Vector<ObservationPoint> points = new Vector<ObservationPoint>();

	@Override
	public int[] getColTypes() {
		return colTypes;
	}

	@Override
	public String[] getColNames() {
		return colNames;
	}

	@Override
	public boolean[] getEditable() {
		return editable;
	}

	@Override
	public Vector[] getCategories() {
		return CATEGORIES;
	}

	public ObservationPointData() {
		this.setReadwritemode(TableFD.CSV);
	}

	public int size() {
		return points.size();
	}

	public ObservationPoint get(int i) {
		return points.get(i);
	}

	public void add(ObservationPoint op) {
		points.add(op);
	}

	public void clear() {
		points.clear();
	}

	public void clearOutput() {
		for (ObservationPoint op : points) op.clearOutput();
	}

	public void convert2Data() {
		String[][] s = new String[size()][getColNames().length];
		this.setData(s);
		for (int i = 0; i < size(); i++) {
			Vector3d[] v = get(i).updateOutputs();
			for (int k = 0; k < 6; k++) {
				s[i][3 * k] = "" + v[k].x;
				s[i][3 * k + 1] = "" + v[k].y;
				s[i][3 * k + 2] = "" + v[k].z;
			}
		}
	}

	/** Prints the table to the console. */
	public void output() {
		convert2Data();
		System.out.println(String.join(", ", getColNames()));
		for (String[] row : getData()) System.out.println(String.join(", ", row));
	}

	/**
	 * Adds scale times the stress change of the matching point of ref to every point, each with a
	 * random relative deviation of at most noise.
	 */
	public void incrementStressChange(ObservationPointData ref, double scale, double noise) {
		Matrix3d d = new Matrix3d();
		for (int i = 0; i < size(); i++) {
			d.mul(scale * (1 + noise * (2 * ran.nextDouble() - 1)), ref.get(i).stress_change);
			get(i).stress_change.add(d);
		}
	}

	/** Adds scale times the (tectonic) stress change d to every point. */
	public void incrementTectonicStress(Matrix3d d, double scale) {
		Matrix3d s = new Matrix3d();
		s.mul(scale, d);
		for (int i = 0; i < size(); i++) get(i).stress_change.add(s);
	}
}

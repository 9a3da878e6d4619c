package wrapper;

import java.io.File;
import java.util.Random;
import java.util.Vector;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import selrabex.DC3D0;

import tno.geoenergy.data.Grid;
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

	/**
	 * One point per source, in the same order, at the source centre: a plain point (nobs 0), a
	 * plane of nobs by nobs sub-points (nobs &gt; 0) or of -nobs Gauss-Legendre points (nobs &lt; 0)
	 * over the source.
	 */
	public ObservationPointData(StressSourceData ssd, int nobs) {
		this();
		for (int i = 0; i < ssd.size(); i++) {
			StressSource ss = ssd.get(i);
			Vector3d x = new Vector3d(ss.x);
			if (nobs > 0) {
				add(new ObservationPointPlane(x, ss.azim, ss.dip, ss.length, ss.width, nobs));
			} else if (nobs < 0) {
				add(new ObservationPointPlaneGL(x, ss.azim, ss.dip, ss.length, ss.width, -nobs));
			} else {
				add(new ObservationPoint(x));
			}
		}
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

	/**
	 * Writes the results on an array of points as Surfer grids, one per component, to
	 * basename/subdir/[loadnumber]_IDIR[IDIR]_[group]_[COMPONENT].grd (groups u, eii, eij, sii, sij
	 * and pf, see ObservationPoint.OUTPUTNAMES). IDIR 0, 1 and 2 map the points on the XZ, YZ or
	 * XY plane; IDIR 3 lays them out in their own plane, along the first and the second index.
	 */
	public static void outputPlane(ObservationPoint[][] gop, int IDIR, String basename, String subdir, int loadnumber) {
		int n1 = gop.length;
		int n2 = gop[0].length;
		Vector3d x0 = gop[0][0].x;
		Vector3d ei = new Vector3d(gop[n1 - 1][0].x);
		ei.sub(x0);
		Vector3d ej = new Vector3d(gop[0][n2 - 1].x);
		ej.sub(x0);
		if (ei.length() > 0) ei.normalize();
		if (ej.length() > 0) ej.normalize();
		double[] di = planeCoordinates(gop[n1 - 1][0].x, IDIR, x0, ei, ej);
		double[] dj = planeCoordinates(gop[0][n2 - 1].x, IDIR, x0, ei, ej);
		double[] p0 = planeCoordinates(x0, IDIR, x0, ei, ej);
		for (int k = 0; k < 2; k++) {
			di[k] -= p0[k];
			dj[k] -= p0[k];
		}
		// the grid's x axis follows the first index, unless the second runs along it
		boolean iAlongX = Math.abs(di[0]) + Math.abs(dj[1]) >= Math.abs(di[1]) + Math.abs(dj[0]);
		int nx = iAlongX ? n1 : n2;
		int ny = iAlongX ? n2 : n1;
		double stepx = iAlongX ? di[0] : dj[0];
		double stepy = iAlongX ? dj[1] : di[1];
		stepx = (nx > 1) ? stepx / (nx - 1) : 1;
		stepy = (ny > 1) ? stepy / (ny - 1) : 1;
		double orx = Math.min(p0[0], p0[0] + (nx - 1) * stepx);
		double ory = Math.min(p0[1], p0[1] + (ny - 1) * stepy);

		File dir = new File(basename + subdir);
		dir.mkdirs();
		for (int g = 1; g <= 6; g++) {
			for (int c = 0; c < 3; c++) {
				String name = loadnumber + "_IDIR" + IDIR + "_" + ObservationPoint.OUTPUTNAMES[g] + "_" + ObservationPoint.COMPONENTNAMES[g][c] + ".grd";
				Grid grid = DC3D0.getGrid(orx, ory, Math.abs(stepx), Math.abs(stepy), nx, ny, new File(dir, name).getPath());
				for (int gi = 0; gi < nx; gi++) {
					for (int gj = 0; gj < ny; gj++) {
						int a = (stepx >= 0) ? gi : nx - 1 - gi;
						int b = (stepy >= 0) ? gj : ny - 1 - gj;
						ObservationPoint op = iAlongX ? gop[a][b] : gop[b][a];
						double[] v = new double[3];
						op.updateOutputs()[g].get(v);
						grid.values[gi][gj] = (float) v[c];
					}
				}
				try {
					grid.write();
				} catch (Exception e) {
					throw new RuntimeException("cannot write grid file " + name, e);
				}
			}
		}
	}

	/** the two coordinates of v on the plane IDIR (for IDIR 3: along ei and ej from x0) */
	private static double[] planeCoordinates(Vector3d v, int IDIR, Vector3d x0, Vector3d ei, Vector3d ej) {
		switch (IDIR) {
		case 0:
			return new double[] {v.x, v.z};
		case 1:
			return new double[] {v.y, v.z};
		case 2:
			return new double[] {v.x, v.y};
		default:
			Vector3d d = new Vector3d(v);
			d.sub(x0);
			return new double[] {d.dot(ei), d.dot(ej)};
		}
	}
}

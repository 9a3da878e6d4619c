package tno.geoenergy.data.eclipsegrid;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import tno.geoenergy.data.BoundingBox;
import tno.geoenergy.data.FaultGeometry;
import tno.geoenergy.data.FaultPillar;
import tno.geoenergy.data.Grid;
import tno.geoenergy.data.Quadrangle;
import tno.geoenergy.data.Triangle;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.eclbin.EclBinIO;
import tno.geoenergy.data.eclbin.EclBinKeyword;
import tno.geoenergy.data.eclbin.EclBinKeywordContainer;
import tno.geoenergy.util.EclipseAsciiStream;

/**
 * A corner-point grid: pillars (COORD), corner depths (ZCORN), ACTNUM and cell properties. It is
 * read from a GRDECL file or from EGRID/INIT/UNRST files, built as a synthetic fault model, or set
 * up by a subclass that then calls the protected hooks. Depth is positive down. Property arrays are
 * indexed [k][j][i]; pillars [i][j] with p1 the top end.
 *
 * A block of cells (getTriangles, getQuadrangles, determineXi, calcXYZfromIsoparametric) is the
 * column i,j from layer centerijk[2]+kminmax[0] down to layer centerijk[2]+kminmax[1]-1. Its corners
 * are numbered di + 2*dj + 4*dk, and the isoparametric coordinates run from -1 to 1: +1 is the i+1
 * side, the j+1 side and the bottom.
 */
public class EclipseGrid {

	/** Take the COORD x,y as map coordinates, also when the file has MAPAXES. */
	public static boolean directLoadGlobalCoords = false;

	public int nx, ny, nz;
	public double dz;
	/** The grid has MAPAXES, which its OPM grid file then holds too. */
	public boolean use_mapaxes = false;
	/** Names of the stored 3D properties, in file and write order; ACTNUM first. */
	public Vector<String> keywords = new Vector<String>();
	public CoordLine[][] coordLine;
	public ZcornLine[][] zcornLine;
	public float[][][] actnum_f;
	public float[][][] bulkvolume_f;
	public BoundingBox[][] boundboxPillar;
	public boolean alignFaultPillarDirection = false;
	/** i counts from the west, j from the south. */
	public boolean origin_I_0 = true, origin_J_0 = true;
	public String filename;

	/** MAPAXES: a point on the y axis, the origin, a point on the x axis. */
	protected double[] mapaxes;
	/** The COORD x,y were mapped from the MAPAXES axes to map coordinates on reading. */
	protected boolean mapaxesApplied;
	protected HashMap<String, float[][][]> properties = new HashMap<String, float[][][]>();
	protected float unknown = -999.25f;
	protected double dx, dy;
	protected float[][] topgrid_f;
	/** Fault flags of the face between (i,j) and (i+1,j), and between (i,j) and (i,j+1). */
	protected boolean[][] xfaults, yfaults;
	protected EclipseFaults eclipseFaults;

	private static final int[][] FACES = { { 0, 2, 6, 4 }, { 1, 3, 7, 5 }, { 0, 1, 5, 4 }, { 2, 3, 7, 6 },
			{ 0, 1, 3, 2 }, { 4, 5, 7, 6 } };

	public EclipseGrid() {
	}

	public EclipseGrid(String grdeclPath) {
		this(grdeclPath, !directLoadGlobalCoords);
	}

	/**
	 * Reads a GRDECL file: SPECGRID (or DIMENS), MAPAXES, COORD, ZCORN and any number of 3D property
	 * keywords such as ACTNUM and PORO, in any order. FAULTS and the unit keywords are skipped.
	 *
	 * @param applyMapaxes map the COORD x,y of a file with MAPAXES from its axes to map coordinates
	 */
	public EclipseGrid(String grdeclPath, boolean applyMapaxes) {
		filename = grdeclPath;
		float[] coord = null, zcorn = null;
		try (EclipseAsciiStream ast = new EclipseAsciiStream(new FileInputStream(grdeclPath), 4098)) {
			ast.setCommentType("--");
			String key;
			while ((key = ast.readString()) != null) {
				switch (key) {
				case "ECHO":
				case "NOECHO":
				case "GRID":
					break;
				case "SPECGRID":
				case "DIMENS":
					nx = Math.round(ast.readFloat());
					ny = Math.round(ast.readFloat());
					nz = Math.round(ast.readFloat());
					ast.skipTag("/");
					break;
				case "MAPAXES":
					float[] m = readValues(ast, 6);
					mapaxes = new double[6];
					for (int n = 0; n < 6; n++)
						mapaxes[n] = m[n];
					break;
				case "COORD":
					coord = readValues(ast, 6 * (nx + 1) * (ny + 1));
					break;
				case "ZCORN":
					zcorn = readValues(ast, 8 * nx * ny * nz);
					break;
				case "FAULTS":
					// records end with "/", the list with an empty record
					boolean empty = true;
					String t;
					while ((t = ast.readString()) != null && !(t.equals("/") && empty))
						empty = t.equals("/");
					break;
				case "MAPUNITS":
				case "GRIDUNIT":
				case "COORDSYS":
				case "GDORIENT":
					ast.skipTag("/");
					break;
				default:
					float[] v = readValues(ast, nx * ny * nz);
					putProperty(key, toGrid(v));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("reading " + grdeclPath, e);
		}
		if (coord == null || zcorn == null)
			throw new IllegalArgumentException(grdeclPath + " has no COORD or ZCORN");
		use_mapaxes = mapaxes != null;
		mapaxesApplied = use_mapaxes && applyMapaxes;
		actnum_f = properties.get("ACTNUM");
		setGeometry(coord, zcorn);
		initGeometry();
	}

	/**
	 * A synthetic grid of nx*ny*nz cells of dxdy by dxdy by dz with one fault. The top of the
	 * reservoir lies at resdepth along j=0 and deepens with the dip resdip along j. All pillars lie
	 * parallel to the fault plane, which dips faultdip degrees towards +x; the cells from i=ifault
	 * on (the hanging wall) are resthrow deeper.
	 */
	public EclipseGrid(double faultdip, double resdip, double resdepth, double resthrow, double dxdy, int nx,
			int ifault, int ny, double dz, int nz) {
		this.nx = nx;
		this.ny = ny;
		this.nz = nz;
		this.dz = dz;
		double slope = Math.tan(Math.toRadians(resdip));
		double shift = 1.0 / Math.tan(Math.toRadians(faultdip));
		double length = nz * dz + Math.abs(resthrow) + Math.abs(slope) * ny * dxdy;
		coordLine = new CoordLine[nx + 1][ny + 1];
		for (int j = 0; j <= ny; j++)
			for (int i = 0; i <= nx; i++)
				coordLine[i][j] = new CoordLine(i * dxdy, j * dxdy, resdepth, i * dxdy + shift * length, j * dxdy,
						resdepth + length);
		zcornLine = new ZcornLine[nx][ny];
		for (int j = 0; j < ny; j++)
			for (int i = 0; i < nx; i++) {
				double[][] zc = new double[4][2 * nz];
				for (int c = 0; c < 4; c++)
					for (int k = 0; k < 2 * nz; k++)
						zc[c][k] = resdepth + slope * (j + c / 2) * dxdy + ((k + 1) / 2) * dz
								+ (i >= ifault ? resthrow : 0.0);
				zcornLine[i][j] = new ZcornLine(nz, zc[0], zc[1], zc[2], zc[3]);
			}
		initGeometry();
	}

	private static float[] readValues(EclipseAsciiStream ast, int n) throws IOException {
		float[] v = new float[n];
		for (int i = 0; i < n; i++)
			v[i] = ast.readFloat();
		ast.skipTag("/");
		return v;
	}

	/** Pillars from COORD and corner lines from ZCORN, both in file order. */
	private void setGeometry(float[] coord, float[] zcorn) {
		coordLine = new CoordLine[nx + 1][ny + 1];
		int n = 0;
		for (int j = 0; j <= ny; j++)
			for (int i = 0; i <= nx; i++, n += 6) {
				double[] p1 = mapaxesTransform(coord[n], coord[n + 1], false);
				double[] p2 = mapaxesTransform(coord[n + 3], coord[n + 4], false);
				coordLine[i][j] = new CoordLine(p1[0], p1[1], coord[n + 2], p2[0], p2[1], coord[n + 5]);
			}
		double[][][] zc = new double[2 * nx][2 * ny][2 * nz];
		n = 0;
		for (int k = 0; k < 2 * nz; k++)
			for (int j = 0; j < 2 * ny; j++)
				for (int i = 0; i < 2 * nx; i++)
					zc[i][j][k] = zcorn[n++];
		zcornLine = new ZcornLine[nx][ny];
		for (int j = 0; j < ny; j++)
			for (int i = 0; i < nx; i++)
				zcornLine[i][j] = new ZcornLine(nz, zc[2 * i][2 * j], zc[2 * i + 1][2 * j], zc[2 * i][2 * j + 1],
						zc[2 * i + 1][2 * j + 1]);
	}

	/**
	 * Maps x,y given along the MAPAXES axes to map coordinates, or back when inverse is set. Without
	 * applied MAPAXES it returns x,y unchanged.
	 */
	protected double[] mapaxesTransform(double x, double y, boolean inverse) {
		if (!mapaxesApplied)
			return new double[] { x, y };
		double ox = mapaxes[2], oy = mapaxes[3];
		double ux = mapaxes[4] - ox, uy = mapaxes[5] - oy, vx = mapaxes[0] - ox, vy = mapaxes[1] - oy;
		double lu = Math.hypot(ux, uy), lv = Math.hypot(vx, vy);
		ux /= lu;
		uy /= lu;
		vx /= lv;
		vy /= lv;
		if (!inverse)
			return new double[] { ox + x * ux + y * vx, oy + x * uy + y * vy };
		double det = ux * vy - uy * vx, rx = x - ox, ry = y - oy;
		return new double[] { (rx * vy - ry * vx) / det, (ux * ry - uy * rx) / det };
	}

	/** The derived data, in the order a subclass calls the hooks after building its geometry. */
	private void initGeometry() {
		initVprops();
		calcdxdyandtopgrid();
		calc_centers();
		constructActnumFlow();
		constructConnectivityMatrices();
	}

	/** Registers ACTNUM (all active when none is given) as the first property. */
	protected void initVprops() {
		if (actnum_f == null) {
			actnum_f = new float[nz][ny][nx];
			for (float[][] a : actnum_f)
				for (float[] b : a)
					Arrays.fill(b, 1f);
		}
		properties.put("ACTNUM", actnum_f);
		keywords.remove("ACTNUM");
		keywords.add(0, "ACTNUM");
	}

	/** Mean cell spacing, DX, DY and THICKNESS per cell, and the depth of the top of each column. */
	protected void calcdxdyandtopgrid() {
		Point3d p0 = coordLine[0][0].p1, pi = coordLine[nx][0].p1, pj = coordLine[0][ny].p1;
		dx = Math.hypot(pi.x - p0.x, pi.y - p0.y) / nx;
		dy = Math.hypot(pj.x - p0.x, pj.y - p0.y) / ny;
		origin_I_0 = pi.x >= p0.x;
		origin_J_0 = pj.y >= p0.y;
		float[][][] dxv = new float[nz][ny][nx], dyv = new float[nz][ny][nx], thick = new float[nz][ny][nx];
		topgrid_f = new float[nx][ny];
		for (int j = 0; j < ny; j++)
			for (int i = 0; i < nx; i++) {
				ZcornLine z = zcornLine[i][j];
				topgrid_f[i][j] = (float) (0.25 * (z.zc1[0] + z.zc2[0] + z.zc3[0] + z.zc4[0]));
				for (int k = 0; k < nz; k++) {
					Vector3d[] b = getBaseVec(i, j, k);
					dxv[k][j][i] = (float) b[0].length();
					dyv[k][j][i] = (float) b[1].length();
					thick[k][j][i] = (float) (0.25 * (z.zc1[2 * k + 1] + z.zc2[2 * k + 1] + z.zc3[2 * k + 1]
							+ z.zc4[2 * k + 1] - z.zc1[2 * k] - z.zc2[2 * k] - z.zc3[2 * k] - z.zc4[2 * k]));
				}
			}
		properties.put("DX", dxv);
		properties.put("DY", dyv);
		properties.put("THICKNESS", thick);
	}

	/** CENTERZ, the mean depth of the eight corners, and the bulk volume when not yet set. */
	protected void calc_centers() {
		float[][][] centerz = new float[nz][ny][nx];
		boolean volume = bulkvolume_f == null;
		if (volume)
			bulkvolume_f = new float[nz][ny][nx];
		for (int j = 0; j < ny; j++)
			for (int i = 0; i < nx; i++)
				for (int k = 0; k < nz; k++) {
					double s = 0;
					for (int c = 0; c < 4; c++)
						s += zcornLine[i][j].get(c & 1, c >> 1)[2 * k] + zcornLine[i][j].get(c & 1, c >> 1)[2 * k + 1];
					centerz[k][j][i] = (float) (s / 8);
					if (volume)
						bulkvolume_f[k][j][i] = (float) cellVolume(determineXi(new int[] { i, j, k }, new int[] { 0, 1 }));
				}
		properties.put("CENTERZ", centerz);
	}

	/** The volume of the trilinear cell, by 2x2x2 Gauss quadrature of its Jacobian (exact). */
	public static double cellVolume(Point3d[] p) {
		double g = 1 / Math.sqrt(3), v = 0;
		for (int q = 0; q < 8; q++) {
			double[] c = { sign(q, 0) * g, sign(q, 1) * g, sign(q, 2) * g };
			double[][] jac = new double[3][3];
			for (int n = 0; n < 8; n++) {
				double[] s = { sign(n, 0), sign(n, 1), sign(n, 2) };
				for (int a = 0; a < 3; a++) {
					double d = 0.125 * s[a] * (1 + s[(a + 1) % 3] * c[(a + 1) % 3]) * (1 + s[(a + 2) % 3] * c[(a + 2) % 3]);
					jac[a][0] += d * p[n].x;
					jac[a][1] += d * p[n].y;
					jac[a][2] += d * p[n].z;
				}
			}
			v += jac[0][0] * (jac[1][1] * jac[2][2] - jac[1][2] * jac[2][1])
					- jac[0][1] * (jac[1][0] * jac[2][2] - jac[1][2] * jac[2][0])
					+ jac[0][2] * (jac[1][0] * jac[2][1] - jac[1][1] * jac[2][0]);
		}
		return Math.abs(v);
	}

	/** -1 or 1: the side of corner n along axis a (0 i, 1 j, 2 k). */
	private static int sign(int n, int a) {
		return ((n >> a) & 1) == 0 ? -1 : 1;
	}

	/**
	 * ACTNUMTEMP marks the cells with a thickness, which take part in heat transport; ACTNUMFLOW the
	 * active ones among them, which also take part in flow.
	 */
	protected void constructActnumFlow() {
		float[][][] thick = properties.get("THICKNESS");
		float[][][] flow = new float[nz][ny][nx], temp = new float[nz][ny][nx];
		for (int k = 0; k < nz; k++)
			for (int j = 0; j < ny; j++)
				for (int i = 0; i < nx; i++) {
					temp[k][j][i] = thick[k][j][i] > 0 ? 1 : 0;
					flow[k][j][i] = thick[k][j][i] > 0 && actnum_f[k][j][i] > 0 ? 1 : 0;
				}
		putProperty("ACTNUMFLOW", flow);
		putProperty("ACTNUMTEMP", temp);
	}

	/** Marks the faces between neighbouring columns whose corner depths differ as faults. */
	protected void constructConnectivityMatrices() {
		xfaults = new boolean[nx + 1][ny + 1];
		yfaults = new boolean[nx + 1][ny + 1];
		for (int j = 0; j < ny; j++)
			for (int i = 0; i < nx; i++) {
				ZcornLine z = zcornLine[i][j];
				if (i + 1 < nx)
					xfaults[i][j] = differ(z.zc2, zcornLine[i + 1][j].zc1) || differ(z.zc4, zcornLine[i + 1][j].zc3);
				if (j + 1 < ny)
					yfaults[i][j] = differ(z.zc3, zcornLine[i][j + 1].zc1) || differ(z.zc4, zcornLine[i][j + 1].zc2);
			}
	}

	private static boolean differ(double[] a, double[] b) {
		for (int k = 0; k < a.length; k++)
			if (Math.abs(a[k] - b[k]) > 0.001)
				return true;
		return false;
	}

	/** Stores a property under key, added once to the keywords. */
	protected void putProperty(String key, float[][][] values) {
		properties.put(key, values);
		if (!keywords.contains(key))
			keywords.add(key);
	}

	public void addPropConstant(String key, float v) {
		float[][][] values = new float[nz][ny][nx];
		for (float[][] a : values)
			for (float[] b : a)
				Arrays.fill(b, v);
		putProperty(key, values);
	}

	public void setUnknown(float unknown) {
		this.unknown = unknown;
	}

	/**
	 * A voxet over the grid's map extent (origin at the centre of cell 0,0; dz 1, so z is the
	 * layer) holding the stored array itself, so changes to its values change the grid. Besides the
	 * keywords it serves DX, DY, THICKNESS and CENTERZ. An unknown key gives null values; a null key
	 * the geometry only.
	 */
	public Voxet getPropertyVoxet(String propertyKey) {
		Voxet v = new Voxet();
		v.setNx(nx);
		v.setNy(ny);
		v.setNz(nz);
		Point3d p0 = coordLine[0][0].p1;
		v.setOriginx((float) (p0.x + 0.5 * dx));
		v.setOriginy((float) (p0.y + 0.5 * dy));
		v.setOriginz(0.0f);
		v.setDx((float) dx);
		v.setDy((float) dy);
		v.setDz(1.0f);
		v.setUnknown(unknown);
		v.setValues(new float[nz][ny][nx]);
		if (propertyKey != null) {
			v.setPropName(propertyKey);
			v.setFileName("*" + propertyKey);
			v.setValues(properties.get(propertyKey));
		}
		return v;
	}

	public Voxet getGeomVoxet() {
		return getPropertyVoxet(null);
	}

	/** Depth of the top of each column (mean of its four corners), as a grid like the voxets. */
	public Grid getTopGrid() {
		Grid g = new Grid();
		g.nx = nx;
		g.ny = ny;
		g.originx = (float) (coordLine[0][0].p1.x + 0.5 * dx);
		g.originy = (float) (coordLine[0][0].p1.y + 0.5 * dy);
		g.dx = (float) dx;
		g.dy = (float) dy;
		g.unknown = unknown;
		g.values = topgrid_f;
		return g;
	}

	/** Depth of the base of each column, on the geometry of top. */
	public Grid getBaseGrid(Grid top) {
		Grid g = new Grid(top);
		for (int j = 0; j < ny; j++)
			for (int i = 0; i < nx; i++) {
				ZcornLine z = zcornLine[i][j];
				int kb = 2 * nz - 1;
				g.values[i][j] = (float) (0.25 * (z.zc1[kb] + z.zc2[kb] + z.zc3[kb] + z.zc4[kb]));
			}
		return g;
	}

	public float[][][] getCenterz_f() {
		return properties.get("CENTERZ");
	}

	public float[][][] getActnum_f() {
		return actnum_f;
	}

	/** Number of active cells; Eclipse lists them i fastest, then j, then k. */
	public int getNactnum() {
		int n = 0;
		for (float[][] a : actnum_f)
			for (float[] b : a)
				for (float v : b)
					if (v > 0)
						n++;
		return n;
	}

	public int getCompoundIndex(int i, int j, int k) {
		return i + nx * (j + ny * k);
	}

	public int[] getCompoundIndexReverse(int index) {
		return new int[] { index % nx, (index / nx) % ny, index / (nx * ny) };
	}

	public CoordLine[][] getCoordLine() {
		return coordLine;
	}

	public boolean[][] getXfaults() {
		return xfaults;
	}

	public boolean[][] getYfaults() {
		return yfaults;
	}

	public EclipseFaults getEclipseFaults() {
		return eclipseFaults;
	}

	/** Corner (di,dj,dk) of cell (i,j,k): on pillar (i+di,j+dj) at its top (dk 0) or bottom depth. */
	private Point3d getCorner(int i, int j, int k, int di, int dj, int dk) {
		double z = zcornLine[i][j].get(di, dj)[2 * k + dk];
		return coordLine[i + di][j + dj].getCoordLineIntersection(z, new Point3d());
	}

	/** The eight corners of the block, numbered di + 2*dj + 4*dk. */
	public Point3d[] determineXi(int[] centerijk, int[] kminmax) {
		int[] kk = { centerijk[2] + kminmax[0], centerijk[2] + kminmax[1] - 1 };
		Point3d[] p = new Point3d[8];
		for (int n = 0; n < 8; n++)
			p[n] = getCorner(centerijk[0], centerijk[1], kk[n >> 2], n & 1, (n >> 1) & 1, n >> 2);
		return p;
	}

	/**
	 * Puts the point at isoparametric coordinates cxyz of the block into result (trilinear) and
	 * returns the block corners.
	 */
	public Point3d[] calcXYZfromIsoparametric(int[] centerijk, int[] kminmax, double[] cxyz, Vector3d result) {
		Point3d[] p = determineXi(centerijk, kminmax);
		result.set(0, 0, 0);
		for (int n = 0; n < 8; n++) {
			double w = 0.125;
			for (int a = 0; a < 3; a++)
				w *= 1 + sign(n, a) * cxyz[a];
			result.x += w * p[n].x;
			result.y += w * p[n].y;
			result.z += w * p[n].z;
		}
		return p;
	}

	/** The six faces of the block as twelve triangles. */
	public Triangle[] getTriangles(int[] centerijk, int[] kminmax) {
		Point3d[] p = determineXi(centerijk, kminmax);
		Triangle[] t = new Triangle[12];
		for (int f = 0; f < 6; f++) {
			int[] q = FACES[f];
			t[2 * f] = new Triangle(p[q[0]], p[q[1]], p[q[2]]);
			t[2 * f + 1] = new Triangle(p[q[0]], p[q[2]], p[q[3]]);
		}
		return t;
	}

	/** The six faces of the block: i-, i+, j-, j+, top, bottom. */
	public Quadrangle[] getQuadrangles(int[] ijk, int[] kminmax) {
		Point3d[] p = determineXi(ijk, kminmax);
		Quadrangle[] quads = new Quadrangle[6];
		for (int f = 0; f < 6; f++) {
			int[] q = FACES[f];
			quads[f] = new Quadrangle(p[q[0]], p[q[1]], p[q[2]], p[q[3]]);
		}
		return quads;
	}

	/** The cell axes in i, j and k: from the centre of one face to the centre of the opposite face. */
	public Vector3d[] getBaseVec(int i, int j, int k) {
		Point3d[] p = determineXi(new int[] { i, j, k }, new int[] { 0, 1 });
		Vector3d[] v = new Vector3d[3];
		for (int a = 0; a < 3; a++) {
			v[a] = new Vector3d();
			for (int n = 0; n < 8; n++) {
				double w = 0.25 * sign(n, a);
				v[a].x += w * p[n].x;
				v[a].y += w * p[n].y;
				v[a].z += w * p[n].z;
			}
		}
		return v;
	}

	/** Bounding box of each cell column over all its corner depths. */
	public void initBoundingBox() {
		boundboxPillar = new BoundingBox[nx][ny];
		for (int j = 0; j < ny; j++)
			for (int i = 0; i < nx; i++) {
				Point3d[] pts = new Point3d[8];
				for (int c = 0; c < 4; c++) {
					double[] zc = zcornLine[i][j].get(c & 1, c >> 1);
					double zmin = zc[0], zmax = zc[0];
					for (double z : zc) {
						zmin = Math.min(zmin, z);
						zmax = Math.max(zmax, z);
					}
					CoordLine cl = coordLine[i + (c & 1)][j + (c >> 1)];
					pts[2 * c] = cl.getCoordLineIntersection(zmin, new Point3d());
					pts[2 * c + 1] = cl.getCoordLineIntersection(zmax, new Point3d());
				}
				boundboxPillar[i][j] = new BoundingBox(pts);
			}
	}

	/**
	 * The cell {i,j,k} that holds the point, or null. Column (|istart|,|jstart|) is tried first,
	 * then the others whose bounding box holds the point; at most maxIter cells are tested.
	 */
	public int[] findCell(double x, double y, double z, int maxIter, int istart, int jstart) {
		if (boundboxPillar == null)
			initBoundingBox();
		Point3d pt = new Point3d(x, y, z);
		BoundingBox box = new BoundingBox(new Point3d[] { pt });
		float[][][] thick = properties.get("THICKNESS");
		int tested = 0;
		for (int n = -1; n < nx * ny; n++) {
			int i = n < 0 ? Math.abs(istart) : n % nx, j = n < 0 ? Math.abs(jstart) : n / nx;
			if (i >= nx || j >= ny || !boundboxPillar[i][j].touchesBoundingBox(box))
				continue;
			for (int k = 0; k < nz; k++) {
				if (thick[k][j][i] <= 0)
					continue;
				if (tested++ >= maxIter)
					return null;
				if (inside(i, j, k, new Vector3d(pt)))
					return new int[] { i, j, k };
			}
		}
		return null;
	}

	/** A downward ray from the point crosses an odd number of the cell's faces. */
	private boolean inside(int i, int j, int k, Vector3d p) {
		Triangle[] t = getTriangles(new int[] { i, j, k }, new int[] { 0, 1 });
		Vector3d down = new Vector3d(0, 0, 1);
		int crossed = 0;
		for (int f = 0; f < 6; f++) {
			Double t0 = t[2 * f].intersectRay(p, down, false), t1 = t[2 * f + 1].intersectRay(p, down, false);
			if ((t0 != null && t0 > 0) || (t1 != null && t1 > 0))
				crossed++;
		}
		return crossed % 2 == 1;
	}

	/**
	 * Reads the FAULTS records of a file ('name' i1 i2 j1 j2 k1 k2 'face' /) as fault pillars on
	 * this grid, one fault geometry per name.
	 */
	public void readFaults(String file, boolean alignFaultPillarDirection) {
		this.alignFaultPillarDirection = alignFaultPillarDirection;
		eclipseFaults = new EclipseFaults();
		HashMap<String, FaultGeometry> byName = new HashMap<String, FaultGeometry>();
		try (EclipseAsciiStream ast = new EclipseAsciiStream(new FileInputStream(file), 4098)) {
			ast.setCommentType("--");
			ast.skipTag("FAULTS");
			String name;
			while ((name = ast.readString()) != null && !name.equals("/")) {
				int[] r = new int[6];
				for (int n = 0; n < 6; n++)
					r[n] = Math.round(ast.readFloat()) - 1;
				String face = ast.readString().replace("'", "");
				ast.skipTag("/");
				name = name.replace("'", "");
				FaultGeometry fg = byName.get(name);
				if (fg == null) {
					fg = new FaultGeometry();
					fg.name = name;
					byName.put(name, fg);
					eclipseFaults.add(fg);
				}
				for (int i = r[0]; i <= r[1]; i++)
					for (int j = r[2]; j <= r[3]; j++)
						if (!face.startsWith("Z"))
							fg.add(new FaultPillar(i, j, r[4], r[5], face, this, 20.0, fg.size() == 0));
			}
		} catch (IOException e) {
			throw new UncheckedIOException("reading " + file, e);
		}
	}

	/**
	 * Values of all cells, or of the active cells only (i fastest, then j, then k), as a [k][j][i]
	 * array; inactive cells then get the unknown value.
	 */
	protected float[][][] toGrid(float[] values) {
		boolean all = values.length == nx * ny * nz;
		float[][][] g = new float[nz][ny][nx];
		int n = 0;
		for (int k = 0; k < nz; k++)
			for (int j = 0; j < ny; j++)
				for (int i = 0; i < nx; i++)
					g[k][j][i] = all || actnum_f[k][j][i] > 0 ? values[n++] : unknown;
		return g;
	}

	public void readGeomFromEGRID(String egridPath) throws IOException {
		EclBinKeywordContainer container = new EclBinKeywordContainer();
		EclBinIO.readEclFile(new File(egridPath), container);
		filename = egridPath;
		readGeomFromEGRID(container);
	}

	/** GRIDHEAD, COORD, ZCORN and, when there, ACTNUM and MAPAXES of the EGRID keywords. */
	public void readGeomFromEGRID(EclBinKeywordContainer container) {
		int[] gridhead = container.findKeyword("GRIDHEAD", EclBinKeywordContainer.EGRID).valuesInteger.get(0);
		nx = gridhead[1];
		ny = gridhead[2];
		nz = gridhead[3];
		EclBinKeyword map = container.findKeyword("MAPAXES", EclBinKeywordContainer.EGRID);
		use_mapaxes = map != null;
		if (use_mapaxes) {
			float[] m = map.getValuesAsFloat(0);
			mapaxes = new double[6];
			for (int n = 0; n < 6; n++)
				mapaxes[n] = m[n];
		}
		mapaxesApplied = use_mapaxes && !directLoadGlobalCoords;
		keywords = new Vector<String>();
		properties = new HashMap<String, float[][][]>();
		boundboxPillar = null;
		actnum_f = null;
		bulkvolume_f = null;
		EclBinKeyword act = container.findKeyword("ACTNUM", EclBinKeywordContainer.EGRID);
		if (act != null)
			actnum_f = toGrid(act.getValuesAsFloat(0));
		setGeometry(container.findKeyword("COORD", EclBinKeywordContainer.EGRID).getValuesAsFloat(0),
				container.findKeyword("ZCORN", EclBinKeywordContainer.EGRID).getValuesAsFloat(0));
		initGeometry();
	}

	/** INIT arrays (per active cell, or per cell as PORV) as properties under their trimmed names. */
	public void readPropertyFromEGRID(EclBinKeywordContainer container, String[] names) {
		if (names == null)
			return;
		for (String name : names) {
			EclBinKeyword kw = container.findKeyword(name, EclBinKeywordContainer.INIT);
			if (kw != null)
				putProperty(name.trim(), toGrid(kw.getValuesAsFloat(0)));
		}
	}

	/**
	 * UNRST arrays as one property per report step, named by the trimmed name and the step number;
	 * with convertDelta the change since step 0.
	 */
	public void readSequencePropertyFromEGRID(EclBinKeywordContainer container, String[] names, boolean convertDelta) {
		if (names == null)
			return;
		for (String name : names) {
			EclBinKeyword kw = container.findKeyword(name, EclBinKeywordContainer.UNRST);
			if (kw == null)
				continue;
			int steps = kw.valuesFloat != null ? kw.valuesFloat.size()
					: kw.valuesDouble != null ? kw.valuesDouble.size() : kw.valuesInteger.size();
			float[] first = kw.getValuesAsFloat(0).clone();
			for (int t = 0; t < steps; t++) {
				float[] v = kw.getValuesAsFloat(t).clone();
				if (convertDelta)
					for (int n = 0; n < v.length; n++)
						v[n] -= first[n];
				putProperty(name.trim() + t, toGrid(v));
			}
		}
	}

	/** Report step step of the named UNRST arrays as properties called outNames. */
	public void readGridPropsFromBin(String unrstPath, String[] names, int step, String[] outNames) throws IOException {
		EclBinKeywordContainer container = new EclBinKeywordContainer();
		EclBinIO.readEclFile(new File(unrstPath), container);
		for (int n = 0; n < names.length; n++) {
			EclBinKeyword kw = container.findKeyword(names[n], EclBinKeywordContainer.UNRST);
			putProperty(outNames[n], toGrid(kw.getValuesAsFloat(step).clone()));
		}
	}

	/**
	 * A table of the active cells: i j k, the centre x y z, the static properties and every step of
	 * the dynamic ones (as read by readSequencePropertyFromEGRID).
	 */
	public void saveXYZ(String file, String[] staticKeywords, String[] dynamicKeywords) throws IOException {
		List<String> columns = new ArrayList<String>();
		if (staticKeywords != null)
			for (String name : staticKeywords)
				if (properties.containsKey(name.trim()))
					columns.add(name.trim());
		if (dynamicKeywords != null)
			for (String name : dynamicKeywords)
				for (int t = 0; properties.containsKey(name.trim() + t); t++)
					columns.add(name.trim() + t);
		try (PrintStream ps = new PrintStream(file)) {
			ps.println("I J K X Y Z " + String.join(" ", columns));
			Vector3d c = new Vector3d();
			for (int k = 0; k < nz; k++)
				for (int j = 0; j < ny; j++)
					for (int i = 0; i < nx; i++) {
						if (actnum_f[k][j][i] <= 0)
							continue;
						calcXYZfromIsoparametric(new int[] { i, j, k }, new int[] { 0, 1 }, new double[3], c);
						StringBuilder sb = new StringBuilder((i + 1) + " " + (j + 1) + " " + (k + 1) + " " + c.x + " " + c.y + " " + c.z);
						for (String col : columns)
							sb.append(" ").append(properties.get(col)[k][j][i]);
						ps.println(sb);
					}
		}
	}
}

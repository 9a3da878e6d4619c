package pcg;

import java.io.File;
import java.util.Arrays;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.Voxet;

/**
 * Heat conduction on the cells of a voxet, solved with the band PCG of PCGBand. Cell (i,j,k) sits
 * at the voxet node x = originx + i·dx, and so on; z is depth, so k = 0 is the surface layer and
 * k = NZ-1 the base. Each free cell balances the conduction to its six neighbours (harmonic
 * conductances, no flow through the sides) against its heat production A·V and a boundary input:
 * bccodes 1 (Dirichlet) fixes a cell at bcval and leaves it out of the equations, code 2 adds bcval
 * (W, e.g. a basal heat flow times the cell area) to the cell.
 */
public class PCG3DBand extends PCGBand {

	public static final int BC_NONE = 0;
	public static final int BC_DIRICHLET = 1;
	public static final int BC_FLUX = 2;

	/** surface temperature (°C) set by initializeValTemperatureBASEHF0 */
	public static double TSURFACE = 10.0;

	/** heat production voxets hold µW/m3 */
	public static double ASCALE = 1.e-6;

	/** forward neighbours first, in rising equation order */
	private static final int[][] NEIGHBOURS = { { 0, 0, 1 }, { 0, 1, 0 }, { 1, 0, 0 }, { 0, 0, -1 }, { 0, -1, 0 },
			{ -1, 0, 0 } };

	public int NX, NY, NZ;
	public double[] dx, dy, dz;
	double originx, originy;
	double[] zc = null; // depth of the layer centres

	double[][][] kx, ky, kz, A, rhocp;
	public int[][][] bccodes = null;
	public double[][][] bcval = null;
	double[][][] values = null; // start field
	int[][][] eq = null; // equation of each cell, -1 when fixed
	double defaultvalue = 0;

	public void initGeometryProp(Voxet kx, Voxet ky, Voxet kz, Voxet A, Voxet rhocp, double rhocpscale,
			double rhocpconst, int nz) {
		initGeometryProp(kx, ky, kz, A, rhocp, rhocpscale, rhocpconst, nz, 0.0, nz);
	}

	public void initGeometryProp(Voxet kx, Voxet ky, Voxet kz, Voxet A, double rhocpscale, double rhocpconst, int NZ1,
			double DZ2, int NZclip) {
		initGeometryProp(kx, ky, kz, A, null, rhocpscale, rhocpconst, NZ1, DZ2, NZclip);
	}

	/**
	 * The first NZ1 layers (at most the voxet's) come from the voxets; below them, down to NZclip
	 * layers in all, layers DZ2 thick repeat layer NZ1-1. rhocp is a voxet scaled by rhocpscale, or
	 * when null the constant rhocpconst·rhocpscale.
	 */
	private void initGeometryProp(Voxet vkx, Voxet vky, Voxet vkz, Voxet vA, Voxet vrhocp, double rhocpscale,
			double rhocpconst, int NZ1, double DZ2, int NZclip) {
		NX = vkx.getNx();
		NY = vkx.getNy();
		NZ = NZclip;
		NZ1 = Math.min(NZ1, vkx.getNz());
		originx = vkx.getOriginx();
		originy = vkx.getOriginy();
		dx = new double[NX];
		dy = new double[NY];
		dz = new double[NZ];
		zc = new double[NZ];
		Arrays.fill(dx, vkx.getDx());
		Arrays.fill(dy, vkx.getDy());
		for (int k = 0; k < NZ; k++) {
			dz[k] = k < NZ1 ? vkx.getDz() : DZ2;
			zc[k] = k == 0 ? vkx.getOriginz() : zc[k - 1] + 0.5 * (dz[k - 1] + dz[k]);
		}
		kx = layers(vkx, NZ1, 1);
		ky = layers(vky, NZ1, 1);
		kz = layers(vkz, NZ1, 1);
		A = layers(vA, NZ1, ASCALE);
		rhocp = layers(vrhocp, NZ1, rhocpscale);
		if (vrhocp == null) {
			for (double[][] r : rhocp)
				for (double[] rr : r)
					Arrays.fill(rr, rhocpconst * rhocpscale);
		}
	}

	private double[][][] layers(Voxet v, int NZ1, double scale) {
		double[][][] p = new double[NX][NY][NZ];
		for (int i = 0; v != null && i < NX; i++)
			for (int j = 0; j < NY; j++)
				for (int k = 0; k < NZ; k++)
					p[i][j][k] = scale * v.getValues()[Math.min(k, NZ1 - 1)][j][i];
		return p;
	}

	/**
	 * Surface layer fixed at TSURFACE, base layer a heat-flow boundary carrying no heat yet.
	 */
	public void initializeValTemperatureBASEHF0() {
		bccodes = new int[NX][NY][NZ];
		bcval = new double[NX][NY][NZ];
		values = new double[NX][NY][NZ];
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				bccodes[i][j][0] = BC_DIRICHLET;
				bcval[i][j][0] = TSURFACE;
				values[i][j][0] = TSURFACE;
				bccodes[i][j][NZ - 1] = BC_FLUX;
			}
		}
	}

	/**
	 * Numbers the cells that are not fixed (nx becomes their count) and sets the start vector. A
	 * surface-temperature grid, when given, replaces the fixed values of the surface layer.
	 */
	public void initializeDirichlet(Grid tsurface) {
		eq = new int[NX][NY][NZ];
		int n = 0;
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				for (int k = 0; k < NZ; k++) {
					if (bccodes[i][j][k] == BC_DIRICHLET) {
						if (tsurface != null && k == 0)
							bcval[i][j][k] = tsurface.getValueAtxy((float) getX(i, j), (float) getY(i, j));
						values[i][j][k] = bcval[i][j][k];
						eq[i][j][k] = -1;
					} else {
						eq[i][j][k] = n++;
					}
				}
			}
		}
		nx = n;
		setupstartvalue();
	}

	/** the start field of the free cells becomes the default value */
	public void initializeDefaultValue() {
		for (int i = 0; i < NX; i++)
			for (int j = 0; j < NY; j++)
				for (int k = 0; k < NZ; k++)
					if (eq[i][j][k] >= 0)
						values[i][j][k] = getDefaultvalue();
	}

	public void setDefaultvalue(double v) {
		defaultvalue = v;
	}

	@Override
	double getDefaultvalue() {
		return defaultvalue;
	}

	/** the solver starts from the default value in every equation */
	@Override
	public void setupstartvalue() {
		x0 = new double[nx];
		Arrays.fill(x0, getDefaultvalue());
	}

	private boolean inside(int i, int j, int k) {
		return i >= 0 && i < NX && j >= 0 && j < NY && k >= 0 && k < NZ;
	}

	/** W/K between two neighbouring cells */
	private double conductance(int i, int j, int k, int i2, int j2, int k2) {
		if (i2 != i)
			return dy[j] * dz[k] / (0.5 * dx[i] / kx[i][j][k] + 0.5 * dx[i2] / kx[i2][j][k]);
		if (j2 != j)
			return dx[i] * dz[k] / (0.5 * dy[j] / ky[i][j][k] + 0.5 * dy[j2] / ky[i][j2][k]);
		return dx[i] * dy[j] / (0.5 * dz[k] / kz[i][j][k] + 0.5 * dz[k2] / kz[i][j][k2]);
	}

	/**
	 * Row n holds the diagonal, then the free forward neighbours k+1, j+1, i+1, whose equation
	 * numbers rise in that order.
	 */
	@Override
	void APrepare(int mode) {
		int nfill = 0;
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				for (int k = 0; k < NZ; k++) {
					int n = eq[i][j][k];
					if (n < 0)
						continue;
					symband.idiag[n] = nfill;
					int ndiag = nfill++;
					double sum = 0;
					for (int m = 0; m < NEIGHBOURS.length; m++) {
						int i2 = i + NEIGHBOURS[m][0], j2 = j + NEIGHBOURS[m][1], k2 = k + NEIGHBOURS[m][2];
						if (!inside(i2, j2, k2))
							continue;
						double c = conductance(i, j, k, i2, j2, k2);
						sum += c;
						if (m < 3 && eq[i2][j2][k2] >= 0) {
							if (mode == PREPMODE_FILLA) {
								symband.a[nfill] = -c;
								symband.ix[nfill] = eq[i2][j2][k2];
							}
							nfill++;
						}
					}
					if (mode == PREPMODE_FILLA) {
						symband.a[ndiag] = sum;
						symband.ix[ndiag] = n;
					}
				}
			}
		}
		symband.idiag[nx] = nfill;
		symband.nfill = nfill;
	}

	/** heat production and boundary inputs (W), and the conduction from fixed neighbours */
	@Override
	public void initializeRHS(double[] b) {
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				for (int k = 0; k < NZ; k++) {
					int n = eq[i][j][k];
					if (n < 0)
						continue;
					b[n] = A[i][j][k] * dx[i] * dy[j] * dz[k];
					if (bccodes[i][j][k] == BC_FLUX)
						b[n] += bcval[i][j][k];
					for (int[] nb : NEIGHBOURS) {
						int i2 = i + nb[0], j2 = j + nb[1], k2 = k + nb[2];
						if (inside(i2, j2, k2) && eq[i2][j2][k2] < 0)
							b[n] += conductance(i, j, k, i2, j2, k2) * bcval[i2][j2][k2];
					}
				}
			}
		}
	}

	@Override
	void calculateOverVrhocp() {
		for (int i = 0; i < NX; i++)
			for (int j = 0; j < NY; j++)
				for (int k = 0; k < NZ; k++)
					if (eq[i][j][k] >= 0)
						overVrhocp[eq[i][j][k]] = 1. / (dx[i] * dy[j] * dz[k] * rhocp[i][j][k]);
	}

	/** temperature of a cell: its fixed value, the solution, or before a solve the start field */
	public double getValue(int i, int j, int k) {
		int n = eq[i][j][k];
		if (n < 0)
			return bcval[i][j][k];
		return x != null ? x[n] : values[i][j][k];
	}

	/** layer k as [NX][NY]: the solution (getValue) or the start field */
	public double[][] getValues(int k, boolean solution) {
		double[][] v = new double[NX][NY];
		for (int i = 0; i < NX; i++)
			for (int j = 0; j < NY; j++)
				v[i][j] = solution ? getValue(i, j, k) : values[i][j][k];
		return v;
	}

	public double getX(int i, int j) {
		return originx + i * dx[0];
	}

	public double getY(int i, int j) {
		return originy + j * dy[0];
	}

	/** nearest column, -1 outside the model */
	public int getI(double x) {
		int i = (int) Math.floor((x - originx) / dx[0] + 0.5);
		return i < 0 || i >= NX ? -1 : i;
	}

	public int getJ(double y) {
		int j = (int) Math.floor((y - originy) / dy[0] + 0.5);
		return j < 0 || j >= NY ? -1 : j;
	}

	/** layer holding depth z; above the model 0, below it NZ-1 */
	public int getK(int i, int j, double z) {
		for (int k = NZ - 1; k > 0; k--)
			if (z >= zc[k] - 0.5 * dz[k])
				return k;
		return 0;
	}

	/** depth of z below the centre of layer k */
	public double getZres(int i, int j, int k, double z) {
		return z - zc[k];
	}

	/** an undefined grid with the model's columns as nodes */
	public SmartGrid getTemplateXYGrid() {
		return new SmartGrid(new Grid((float) originx, (float) originy, 0f, (float) dx[0], (float) dy[0], NX, NY,
				Voxet.UNKNOWN));
	}

	/**
	 * Writes each layer as an ARC grid into the template's folder: the start field as
	 * temperature_initial_k.asc, or the solution as temperature_k.asc.
	 */
	public void outputAsGrids(Voxet template, boolean initial) {
		File dir = new File(template.getFileName()).getParentFile();
		for (int k = 0; k < NZ; k++) {
			Grid g = getTemplateXYGrid().m_Grid;
			double[][] v = getValues(k, !initial);
			for (int i = 0; i < NX; i++)
				for (int j = 0; j < NY; j++)
					g.values[i][j] = (float) v[i][j];
			g.setDataFormat(Grid.FORMAT_ARC);
			g.setFileName(new File(dir, "temperature_" + (initial ? "initial_" : "") + k + ".asc").getPath());
			try {
				g.write();
			} catch (Exception e) {
				throw new RuntimeException("could not write " + g.getFileName(), e);
			}
		}
	}
}

package quamevan;

import galmedex.integration.Ftool;
import galmedex.integration.M3rk;
import galmedex.integration.M3rkBackup;
import galmedex.integration.M3rkBackupContainer;
import galmedex.integration.M3rkDyn;
import galmedex.integration.Step;
import galmedex.model.GAPropertiesPres;
import galmedex.model.GAPropertiesTemp;
import galmedex.model.ModelBC;
import galmedex.model.ModelBCContainer;
import galmedex.model.ModelComponent;
import galmedex.model.ModelComponentContainer;
import galmedex.model.ModelGrid;
import galmedex.model.ModelRealisation;
import galmedex.model.Tran;
import galmedex.model.WellFunctions;
import galmedex.model.WellPerforation;
import galmedex.model.WellPerforationContainer;
import galmedex.model.model2d.Grid2D;
import galmedex.model.model2d.Grid2Dregular;
import galmedex.model.model3d.Grid3D;
import galmedex.model.model3d.Grid3Dregular;

import java.awt.Frame;
import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import logging.Logger;

import pcg.PCGPressureBand;

import properties.AquiferProperties;
import properties.DynamicProperties;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.data.Grid;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.VoxetWriter;
import tno.geoenergy.data.eclbin.EclBinIO;
import tno.geoenergy.data.eclbin.EclBinKeywordContainer;
import tno.geoenergy.data.eclbin.EclKeywordCreator;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.rosim.CompdatLine;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.data.rosim.RosimWell;
import tno.geoenergy.data.rosim.WellConstraint;
import tno.geoenergy.gui.MainProject;
import tno.geoenergy.gui.ProgressDialog;
import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.gui.gridview.DisplayPolygon;
import tno.geoenergy.properties.Grid2DProperty;
import tno.geoenergy.properties.Grid3DProperty;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.WellProperty;
import tno.geoenergy.properties.WellStringProperty;

/**
 * The doublet engine of the aquifer tool and of ROSIM's DoubletCalc simulator. The model is a
 * regular grid of cells (one layer in 2D) with wells as perforated cells. Each time step takes
 * the water viscosity from the present temperature, the transmissibilities from Tran, the
 * pressure (relative to the initial hydrostatic pressure, bar) from a band PCG with the well rates
 * as sources and a small storage term, the well rates and pressures from WellFunctions, and then
 * integrates the temperature with M3rk: conduction, upwind advection by the Darcy fluxes, injection
 * temperature in the injector cells. Rates are m3/s inside, positive for injection.
 */
public class AquiferProject implements MainProject {

	private static Logger logger = Logger.getLogger(AquiferProject.class.getName());

	/** set by tno.calc.DoubletCalc: each project keeps its own changing properties */
	public static boolean useDynamicProps = false;

	/** hours in a time step of each PropertyFactory.TIMESTEPUNIT, as in the well summary file */
	static final double[] HOURSINSTEP = { 365 * 24., 30.4 * 24., 7 * 24., 24., 1. };
	/** water compressibility [1/bar], with the rock compaction the storage of the pressure equation */
	static final double WATERCOMPRESSIBILITY = 4.5e-5;
	static final double GRAVITY = 9.80665;
	static final int PCGMAXITER = 5000, PCGMINITER = 1;
	/** THCROCK and THCWATER of a ROSIM grid are kJ/m/day/K */
	static final double KJPERDAY = 86.4;

	private int igeom;
	/** the properties of the program that created this project, and this project's own */
	private Vector<Property> hostProperties, ownProperties;
	private int hostGeom, hostWells;
	private DynamicProperties dynamicProps = null;
	private String outputDir = null;
	private final OutputReferenceContainer outputReferences = new OutputReferenceContainer();

	ModelGrid grid;
	int nx, ny, nz;
	GAPropertiesTemp gpTemp;
	GAPropertiesPres gpPres;
	M3rk m3rk;
	TemperatureFtool ftool;
	final Step step = new Step();

	/** cell arrays [i][j][k]: sizes and centre depth [m], porosity, net to gross, permeabilities [mD] */
	double[][][] dx, dy, dz, depth, poro, ntg, permh, permv;
	/** initial temperature [C], initial and relative pressure [bar], viscosity [Pa s] */
	double[][][] tinit, pinit, pres, visc;
	/** rock and water conductivity [W/m/K], rock heat capacity [J/m3/K], salinity [ppm] */
	double[][][] rockCond, waterCond, rockRhoCp, salinity;
	boolean[][][] active, flowActive, fixedPressure;
	/** flux through the face to the next cell in i, j and k [m3/s] */
	double[][][] flowI, flowJ, flowK;
	double storageCompressibility = 1.e-5 + WATERCOMPRESSIBILITY, lmult = 1;
	boolean noFlowBoundary = false, wellCellsInjTemp = true, tempTopBottomFixed = false;
	boolean viscTempDep = true, densTempDep = true;

	/** per well (rosimData.wells order in ROSIM) its perforation, null when it is outside the grid */
	final List<WellPerforation> wells = new ArrayList<WellPerforation>();
	final List<Double> wellRadius = new ArrayList<Double>(), wellSkin = new ArrayList<Double>();

	// ROSIM
	private RosimData rosimData = null;
	private EclipseGrid egr = null;
	private ProgressTracker tracker = null;
	// sequential
	private double[] seqFlows = null, seqTemps = null, lastTemps = null;
	private int seqHours = 0;
	private final M3rkBackupContainer backups = new M3rkBackupContainer();
	private final List<double[][]> backupStates = new ArrayList<double[][]>();

	/** a new project of geometry 2 or 3 with the default properties */
	public AquiferProject(int igeom) {
		hostProperties = PropertyFactory.getcopyProperties();
		hostGeom = PropertyFactory.getITYPEGEOM();
		hostWells = PropertyFactory.getITYPEVECTOR();
		this.igeom = igeom;
		PropertyFactory.setITYPEVECTOR(2);
		AquiferProperties.instantiateProperties(igeom);
	}

	/** a project read from its XML file */
	public AquiferProject(File xml) {
		this(xml, null);
	}

	/** a project read from its XML file; a read error is shown over parent */
	public AquiferProject(File xml, Frame parent) {
		this(readGeometry(xml));
		try {
			PropertyFactory.readxml(xml);
			PropertyFactory.updateVector();
		} catch (Exception e) {
			e.printStackTrace();
			if (parent != null)
				JOptionPane.showMessageDialog(parent, "problem reading project\n" + e.getMessage(), "Read file error",
						JOptionPane.ERROR_MESSAGE);
		}
	}

	/** the type_id of the project file (2 when it can't be read) */
	private static int readGeometry(File xml) {
		try {
			return Integer.parseInt(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
					.getDocumentElement().getAttribute("type_id"));
		} catch (Exception e) {
			return 2;
		}
	}

	/** sizes the per-well properties to the number of wells after a read */
	@Override
	public void updateInput() {
		PropertyFactory.updateVector();
	}

	@Override
	public void saveProject(String filename, Frame parent) throws Exception {
		PropertyFactory.savexml(filename);
	}

	public String getOutputDir() {
		return outputDir;
	}

	/** the result maps of the last calculation (2D) */
	public OutputReferenceContainer getOutputReferences() {
		return outputReferences;
	}

	/** the well perforations of the last calculation */
	public WellPerforationContainer getWellPerforations() {
		return grid == null ? null : grid.getWpContainer();
	}

	public float[] getWellsX() {
		return toFloat(((WellProperty) prop(AquiferProperties.IWELLX)).getValues());
	}

	public float[] getWellsY() {
		return toFloat(((WellProperty) prop(AquiferProperties.IWELLY)).getValues());
	}

	public String[] getWellsStrings() {
		return ((WellStringProperty) prop(AquiferProperties.IWELLNAME)).getValues();
	}

	/** the project holds no polygons */
	public ArrayList<DisplayPolygon> getPolyList(boolean a, boolean b) {
		return null;
	}

	private static float[] toFloat(double[] v) {
		float[] f = new float[v.length];
		for (int i = 0; i < v.length; i++)
			f[i] = (float) v[i];
		return f;
	}

	private static Property prop(int i) {
		return PropertyFactory.getProperty(i);
	}

	private static double value(int i) {
		return prop(i).getDefaultValue();
	}

	/* ====================== the aquifer tool ====================== */

	/**
	 * Runs the project of the aquifer tool and writes grids (or voxets), well files and the
	 * energy summary into curdir. Errors go to the progress dialog (batch: printed).
	 */
	public void calculate(String curdir, ProgressDialog pd) {
		try {
			outputDir = curdir == null ? "." : curdir;
			setupFromProperties();
			int nsteps = (int) value(AquiferProperties.INUMBEROFTIMESTEPS);
			int unit = (int) value(AquiferProperties.ITIMESTEPUNIT);
			int interval = Math.max(1, (int) value(AquiferProperties.IOUTPUTINTERVAL));
			if (pd != null)
				pd.setMaximum(nsteps);
			outputReferences.clear();
			writeInputMaps();
			recordWells(0);
			writeResultMaps(0);
			for (int it = 1; it <= nsteps; it++) {
				if (pd != null) {
					if (pd.isCanceled())
						break;
					pd.setNote("time step " + it + " of " + nsteps);
					pd.setProgress(it);
				}
				doTimeStep(HOURSINSTEP[unit] * 3600.);
				recordWells(it);
				if (it % interval == 0 || it == nsteps)
					writeResultMaps(it);
			}
			WellPerforationContainer wpc = grid.getWpContainer();
			if (wpc.size() > 0) {
				wpc.outputWells2File(outputDir);
				wpc.outputHtoEfficiency2File(outputDir);
			}
			logger.info("aquifer calculation finished, results in " + outputDir);
		} catch (Exception e) {
			e.printStackTrace();
			if (pd != null)
				pd.setResult(e.toString());
		}
	}

	/** grid, cell properties and wells of the aquifer tool's project */
	private void setupFromProperties() {
		igeom = PropertyFactory.getITYPEGEOM();
		nx = (int) value(AquiferProperties.INX);
		ny = (int) value(AquiferProperties.INY);
		nz = igeom == 3 ? (int) value(AquiferProperties.INZ) : 1;
		double orx = value(AquiferProperties.IORIGINX), ory = value(AquiferProperties.IORIGINY);
		double ddx = value(AquiferProperties.IDX), ddy = value(AquiferProperties.IDY);
		// z is depth; the grid's nodes are the cell centres, the first layer's at the aquifer top plus half a layer
		createGrid(orx, ory, value(AquiferProperties.IAQUIFERDEPTH) + 0.5 * value(AquiferProperties.ITHICKNESS), ddx, ddy,
				value(AquiferProperties.ITHICKNESS));
		PropertyFactory.updateGeometry(grid);

		dz = cells(AquiferProperties.ITHICKNESS, 0);
		double[][][] top = cells(AquiferProperties.IAQUIFERDEPTH, value(AquiferProperties.IAQUIFERDEPTH));
		poro = cells(AquiferProperties.IPOROSITY, value(AquiferProperties.IPOROSITY));
		ntg = cells(AquiferProperties.ING, value(AquiferProperties.ING));
		permh = cells(AquiferProperties.IPERMEABILITYI, 0);
		permv = igeom == 3 ? cells(AquiferProperties.IPERMEABILITYK, 0) : permh;
		tinit = cells(AquiferProperties.IINITIALTEMPERATURE, value(AquiferProperties.IINITIALTEMPERATURE));
		double[][][] act = cells(AquiferProperties.IACTNUM, 1);
		dx = filled(ddx);
		dy = filled(ddy);
		rockCond = filled(value(AquiferProperties.IROCKCONDUCTIVITY));
		waterCond = filled(value(AquiferProperties.IWATERCONDUCTIVITY));
		rockRhoCp = filled(value(AquiferProperties.IROCKDENSITY) * value(AquiferProperties.IROCKHEATCAPACITY));
		salinity = filled(value(AquiferProperties.IWATERSALINITY));
		storageCompressibility = value(AquiferProperties.IROCKCOMPACTION) + WATERCOMPRESSIBILITY;
		noFlowBoundary = value(AquiferProperties.INOFLOWBOUNDARY) == 1.0;
		lmult = value(AquiferProperties.IBOUNDARYLMULT);

		depth = new double[nx][ny][nz];
		pinit = new double[nx][ny][nz];
		active = new boolean[nx][ny][nz];
		flowActive = new boolean[nx][ny][nz];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++) {
				double z = top[i][j][0];
				for (int k = 0; k < nz; k++) {
					depth[i][j][k] = z + 0.5 * dz[i][j][k];
					z += dz[i][j][k];
					double rho = TnoWaterProperties.Density(1.e5, 15., salinity[i][j][k] * 1.e-6);
					pinit[i][j][k] = 1.01325 + rho * GRAVITY * depth[i][j][k] * 1.e-5;
					active[i][j][k] = dz[i][j][k] > 0 && act[i][j][k] > 0;
					flowActive[i][j][k] = active[i][j][k] && permh[i][j][k] > 0;
				}
			}
		grid.setDzarray(dz);
		grid.setDeptharray(depth);

		// vertical wells through all layers
		String[] names = getWellsStrings();
		double[] x = ((WellProperty) prop(AquiferProperties.IWELLX)).getValues();
		double[] y = ((WellProperty) prop(AquiferProperties.IWELLY)).getValues();
		double[] rate = ((WellProperty) prop(AquiferProperties.IWELLRATE)).getValues();
		double[] tinj = ((WellProperty) prop(AquiferProperties.IWELLTINJ)).getValues();
		double[] radius = ((WellProperty) prop(AquiferProperties.IWELLRADIUS)).getValues();
		double[] skin = ((WellProperty) prop(AquiferProperties.IWELLSKIN)).getValues();
		wells.clear();
		wellRadius.clear();
		wellSkin.clear();
		for (int w = 0; w < names.length; w++) {
			int i = (int) Math.round((x[w] - orx) / ddx), j = (int) Math.round((y[w] - ory) / ddy);
			if (i < 0 || i >= nx || j < 0 || j >= ny)
				throw new IllegalArgumentException("well " + names[w] + " lies outside the grid");
			addWell(new WellPerforation(names[w], x[w], y[w], i, j, rate[w] / 3600., tinj[w]), radius[w], skin[w]);
		}
		finishSetup(value(AquiferProperties.IINTEGRATIONTOLERANCE));
	}

	private void createGrid(double orx, double ory, double orz, double ddx, double ddy, double ddz) {
		ModelComponentContainer mcc = new ModelComponentContainer();
		gpTemp = new GAPropertiesTemp(prop(AquiferProperties.IMODELTEMPERATURE), prop(AquiferProperties.IINITIALTEMPERATURE));
		mcc.add(gpTemp);
		// the pressure holds the wells' rate conditions; it is solved by the band PCG, not by M3rk
		gpPres = new GAPropertiesPres(prop(AquiferProperties.IMODELPRESSURE), prop(AquiferProperties.IMODELPRESSURE));
		if (igeom == 2)
			grid = new Grid2Dregular(mcc, 0., orx, ory, nx, ny, ddx, ddy, ddz);
		else
			grid = new Grid3Dregular(mcc, 0., orx, ory, orz, nx, ny, nz, ddx, ddy, ddz);
	}

	private void addWell(WellPerforation wp, double radius, double skin) {
		// each perforated cell gets the rate q*scale/ncells: its source in the pressure equation
		wp.cellvolume = 1.;
		wp.rwell = radius;
		grid.addWellPerforation(wp);
		wells.add(wp);
		wellRadius.add(radius);
		wellSkin.add(skin);
	}

	/** state, integrator and the fixed-pressure boundary of a grid whose cells are filled */
	private void finishSetup(double tolerance) {
		pres = new double[nx][ny][nz];
		visc = new double[nx][ny][nz];
		fixedPressure = new boolean[nx][ny][nz];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					fixedPressure[i][j][k] = !noFlowBoundary && flowActive[i][j][k]
							&& (i == 0 || j == 0 || i == nx - 1 || j == ny - 1);
		if (grid instanceof Grid2Dregular)
			((Grid2Dregular) grid).initializeValues();
		else
			((Grid3Dregular) grid).initializeValues();
		m3rk = useDynamicProps ? new M3rkDyn(tolerance) : new M3rk(tolerance);
		ftool = new TemperatureFtool(m3rk);
		m3rk.addftool(ftool);
		updateViscosity();
		updateModelProperties();
	}

	/** a copy of a grid property's cell values; undefined values (holes of an input grid) become def */
	private double[][][] cells(int iprop, double def) {
		Property p = prop(iprop);
		double[][][] v = new double[nx][ny][nz];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++) {
					double d = p.getValue(i, j, k);
					v[i][j][k] = p.defined(d) ? d : def;
				}
		return v;
	}

	private double[][][] filled(double d) {
		double[][][] v = new double[nx][ny][nz];
		for (double[][] a : v)
			for (double[] b : a)
				Arrays.fill(b, d);
		return v;
	}

	/** index of the temperature of cell (i,j,k) in the integrated state */
	int index(int i, int j, int k) {
		return grid instanceof Grid2D ? ((Grid2D) grid).getM3rkIndex(0, i, j) : ((Grid3D) grid).getM3rkIndex(0, i, j, k);
	}

	double temperature(int i, int j, int k) {
		return grid.geotherm[index(i, j, k)];
	}

	/* ====================== one time step ====================== */

	/**
	 * One step of the given length with the present well rates and injection temperatures.
	 */
	void doTimeStep(double seconds) {
		WellPerforationContainer wpc = grid.getWpContainer();
		for (WellPerforation wp : wpc)
			wp.setDischargemode(wp.getQ() * wp.getScale() == 0 ? WellPerforation.INACTIVE : WellPerforation.RATE);
		gpPres.getBcContainer().clear();
		gpTemp.getBcContainer().clear();
		wpc.initializeWellBC(gpPres, nz);
		wpc.initializeWellBC(gpTemp, nz);

		updateViscosity();
		solvePressure(seconds);
		updateWellData();
		ftool.prepare();
		step.update(grid, grid.timepres, seconds / ModelRealisation.fys, grid.timepres + seconds / ModelRealisation.fys,
				ftool.id);
		m3rk.dostepForward(step, grid);
		updateModelProperties();
	}

	private void updateViscosity() {
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++) {
					double t = viscTempDep ? temperature(i, j, k) : tinit[i][j][k];
					visc[i][j][k] = TnoWaterProperties.Viscosity((pinit[i][j][k] + pres[i][j][k]) * 1.e5, t,
							salinity[i][j][k] * 1.e-6);
				}
	}

	/** water density times heat capacity [J/m3/K] of a cell */
	double waterRhoCp(int i, int j, int k) {
		double t = densTempDep ? temperature(i, j, k) : tinit[i][j][k];
		double p = (pinit[i][j][k] + pres[i][j][k]) * 1.e5, s = salinity[i][j][k] * 1.e-6;
		return TnoWaterProperties.Density(p, t, s) * TnoWaterProperties.HeatCapacity(p, t, s);
	}

	/**
	 * The conductances of the faces to the next cell in i, j and k by Tran: cell values c[i][j][k]
	 * per direction (thickness-weighted in 2D, with the boundary cells' length times lmult).
	 */
	private double[][][][] conductances(double[][][] ch, double[][][] cv, double mult) {
		double[][][] ci = new double[nx][ny][nz], cj = new double[nx][ny][nz], ck = new double[nx][ny][nz];
		double[][][] one = filled(1.);
		if (igeom == 2)
			Tran.get_seawatTran(grid, mult, null, one, one, one, ch, ch, cv, ci, cj, ck);
		else
			Tran.get_OldTran(grid, mult, null, one, one, one, ch, ch, cv, ci, cj, ck);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++) {
					ci[i][j][k] = face(ci[i][j][k], i + 1 < nx && active[i][j][k] && active[i + 1][j][k]);
					cj[i][j][k] = face(cj[i][j][k], j + 1 < ny && active[i][j][k] && active[i][j + 1][k]);
					ck[i][j][k] = face(ck[i][j][k], k + 1 < nz && active[i][j][k] && active[i][j][k + 1]);
				}
		return new double[][][][] { ci, cj, ck };
	}

	private static double face(double c, boolean inside) {
		return inside && !Double.isNaN(c) && !Double.isInfinite(c) ? c : 0.;
	}

	private void solvePressure(double seconds) {
		double[][][] mh = new double[nx][ny][nz], mv = new double[nx][ny][nz], mult = permMultipliers();
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					if (flowActive[i][j][k]) {
						mh[i][j][k] = Tran.getConduc_Perm(permh[i][j][k] * mult[i][j][k], ntg[i][j][k], visc[i][j][k]);
						mv[i][j][k] = Tran.getConduc_Perm(permv[i][j][k] * mult[i][j][k], 1., visc[i][j][k]);
					}
		double[][][][] c = conductances(mh, mv, lmult);
		flowI = c[0];
		flowJ = c[1];
		flowK = c[2];
		// equations of the free cells
		int[][][] eq = new int[nx][ny][nz];
		int neq = 0;
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					eq[i][j][k] = flowActive[i][j][k] && !fixedPressure[i][j][k] ? neq++ : -1;
		double[] src = new double[neq], diag = new double[neq], x = new double[neq];
		int[][] nb = new int[neq][];
		double[][] cnb = new double[neq][];
		for (ModelBC bc : conditions(gpPres)) {
			int n = eq[bc.getIlow()][bc.getJlow()][bc.getKlow()];
			if (bc.getType() == ModelBC.SOURCEVALUE && n >= 0)
				src[n] += bc.getValue();
		}
		int[][] d = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++) {
					int n = eq[i][j][k];
					if (n < 0)
						continue;
					double v = dx[i][j][k] * dy[i][j][k] * dz[i][j][k];
					double s = poro[i][j][k] * ntg[i][j][k] * v * storageCompressibility / seconds;
					diag[n] = s;
					src[n] += s * pres[i][j][k];
					x[n] = pres[i][j][k];
					List<int[]> list = new ArrayList<int[]>();
					for (int m = 0; m < 6; m++) {
						int s1 = m < 3 ? 1 : -1, dd = m % 3;
						int i2 = i + s1 * d[dd][0], j2 = j + s1 * d[dd][1], k2 = k + s1 * d[dd][2];
						if (i2 < 0 || j2 < 0 || k2 < 0 || i2 >= nx || j2 >= ny || k2 >= nz)
							continue;
						double cf = c[dd][Math.min(i, i2)][Math.min(j, j2)][Math.min(k, k2)];
						if (cf <= 0)
							continue;
						if (eq[i2][j2][k2] >= 0)
							list.add(new int[] { eq[i2][j2][k2], dd, Math.min(i, i2), Math.min(j, j2), Math.min(k, k2) });
						else if (fixedPressure[i2][j2][k2])
							diag[n] += cf; // the fixed neighbour keeps its initial pressure
					}
					nb[n] = new int[list.size()];
					cnb[n] = new double[list.size()];
					for (int m = 0; m < list.size(); m++) {
						int[] e = list.get(m);
						nb[n][m] = e[0];
						cnb[n][m] = c[e[1]][e[2]][e[3]][e[4]];
					}
				}
		if (neq > 0) {
			double[] sol = new PCGPressureBand(nb, cnb, diag, src).solve(x, PCGMAXITER, PCGMINITER);
			for (int i = 0; i < nx; i++)
				for (int j = 0; j < ny; j++)
					for (int k = 0; k < nz; k++)
						pres[i][j][k] = eq[i][j][k] >= 0 ? sol[eq[i][j][k]] : 0.;
		}
		// the conductances become the fluxes to the next cell
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++) {
					double p = pres[i][j][k];
					flowI[i][j][k] *= i + 1 < nx ? p - pres[i + 1][j][k] : 0;
					flowJ[i][j][k] *= j + 1 < ny ? p - pres[i][j + 1][k] : 0;
					flowK[i][j][k] *= k + 1 < nz ? p - pres[i][j][k + 1] : 0;
				}
	}

	@SuppressWarnings("unchecked")
	private static List<ModelBC> conditions(ModelComponent mc) {
		return new ArrayList<ModelBC>(mc.getBcContainer());
	}

	private double[][][] permMultipliers() {
		Property p = dynamicProps != null ? dynamicProps.permMultiplierProp : prop(AquiferProperties.ICALC_RANFACTORS);
		double[][][] m = new double[nx][ny][nz];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					m[i][j][k] = p.getValue(i, j, k);
		return m;
	}

	/**
	 * Connection factors of the perforated cells [m3/s/bar] (Peaceman for the vertical wells, the
	 * COMPDAT factor over the viscosity for ROSIM wells), then the rate and the well pressure of
	 * each well from WellFunctions, one perforated cell at a time: the well pressure (total, bar)
	 * at the depth of its shallowest perforated cell, as a simulator reports it.
	 */
	private void updateWellData() {
		WellPerforationContainer wpc = grid.getWpContainer();
		boolean compdat = wpc.getOpmWells() != null;
		double[][] ones = new double[nx][ny], prel = new double[nx][ny];
		for (double[] a : ones)
			Arrays.fill(a, 1.);
		double[] q = new double[wpc.size()], pw = new double[wpc.size()], cw = new double[wpc.size()];
		double[] top = new double[wpc.size()], pref = new double[wpc.size()];
		Arrays.fill(top, Double.MAX_VALUE);
		ModelBCContainer one = new ModelBCContainer();
		for (ModelBC bc : conditions(gpPres)) {
			int i = bc.getIlow(), j = bc.getJlow(), k = bc.getKlow(), w = bc.getWellid();
			if (compdat) {
				bc.setCwc(bc.getCwc() / (visc[i][j][k] * 1000. * 86400.));
			} else {
				double mob = Tran.getConduc_Perm(permh[i][j][k], ntg[i][j][k], visc[i][j][k]) * dz[i][j][k];
				double r0 = 0.14 * Math.hypot(dx[i][j][k], dy[i][j][k]);
				bc.setCwc(2 * Math.PI * mob / (Math.log(r0 / wellRadius.get(w)) + wellSkin.get(w)));
			}
			if (depth[i][j][k] < top[w]) {
				top[w] = depth[i][j][k];
				pref[w] = pinit[i][j][k];
			}
			one.clear();
			one.add(bc);
			prel[i][j] = pres[i][j][k];
			WellFunctions.getCalculatedWellData(one, wpc, 1., 1., ones, prel, true);
			WellPerforation wp = wpc.getWellPerforation(w);
			q[w] += wp.getQ_calculated();
			pw[w] += bc.getCwc() * wp.getPwell_calculated();
			cw[w] += bc.getCwc();
		}
		for (int w = 0; w < wpc.size(); w++) {
			WellPerforation wp = wpc.getWellPerforation(w);
			wp.setQ_calculated(q[w]);
			wp.setPwell_calculated(cw[w] > 0 ? pref[w] + pw[w] / cw[w] : 0.);
		}
	}

	/** model temperature and pressure properties from the state */
	private void updateModelProperties() {
		Property t = prop(AquiferProperties.IMODELTEMPERATURE), p = prop(AquiferProperties.IMODELPRESSURE);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++) {
					t.setValue(i, j, k, temperature(i, j, k));
					p.setValue(i, j, k, pres[i][j][k]);
				}
	}

	/**
	 * dT/dt of the cells: conduction and upwind advection over the faces, inflow of injected water
	 * and of water entering through the fixed-pressure boundary; cells held at the injection
	 * temperature (or the top and base layers when fixed) don't change.
	 */
	class TemperatureFtool extends Ftool {
		int[] fa, fb;
		/** thermal conductance and advective coefficient rho*c*Q (positive from a to b) [W/K] */
		double[] fg, ff;
		/** 1/heat capacity of the cell [K/J], inflow coefficient rho*c*q [W/K], inflow temperature */
		double[] overcap, inflow, tin;
		boolean[] fixed;
		double[] t;

		TemperatureFtool(M3rk m3rk) {
			super(m3rk);
			id = igeom == 2 ? galmedex.model.model2d.FtoolNames.GRID2DREGULAR_TEMP
					: galmedex.model.model3d.FtoolNames.GRID3DREGULAR_TEMP;
		}

		/** the coefficients for the coming step, from the present state */
		void prepare() {
			int n = grid.maxnodes + 1;
			overcap = new double[n];
			inflow = new double[n];
			tin = new double[n];
			fixed = new boolean[n];
			t = new double[n];
			double[][][] rhoc = new double[nx][ny][nz], lambda = new double[nx][ny][nz];
			for (int i = 0; i < nx; i++)
				for (int j = 0; j < ny; j++)
					for (int k = 0; k < nz; k++) {
						int c = index(i, j, k);
						rhoc[i][j][k] = waterRhoCp(i, j, k);
						if (!active[i][j][k]) {
							fixed[c] = true;
							continue;
						}
						double phi = poro[i][j][k] * ntg[i][j][k];
						lambda[i][j][k] = TnoWaterProperties.getMixedLithologyConductivity(waterCond[i][j][k],
								rockCond[i][j][k], phi);
						double cap = phi * rhoc[i][j][k] + (1 - phi) * rockRhoCp[i][j][k];
						overcap[c] = 1. / (cap * dx[i][j][k] * dy[i][j][k] * AquiferProject.this.dz[i][j][k]);
						fixed[c] = tempTopBottomFixed && nz > 1 && (k == 0 || k == nz - 1);
						if (fixedPressure[i][j][k]) {
							// water from outside the model enters at the initial temperature
							double qin = -flowI[i][j][k] - flowJ[i][j][k] - flowK[i][j][k];
							if (i > 0)
								qin += flowI[i - 1][j][k];
							if (j > 0)
								qin += flowJ[i][j - 1][k];
							if (k > 0)
								qin += flowK[i][j][k - 1];
							if (qin < 0) {
								inflow[c] = -qin * rhoc[i][j][k];
								tin[c] = tinit[i][j][k];
							}
						}
					}
			// injected water: the cell takes the injection temperature, or gets it as inflow
			for (ModelBC bc : conditions(gpTemp)) {
				int c = index(bc.getIlow(), bc.getJlow(), bc.getKlow());
				if (wellCellsInjTemp) {
					fixed[c] = true;
					grid.geotherm[c] = bc.getValue();
				}
			}
			if (!wellCellsInjTemp) {
				for (ModelBC bc : conditions(gpPres)) {
					int i = bc.getIlow(), j = bc.getJlow(), k = bc.getKlow(), c = index(i, j, k);
					WellPerforation wp = grid.getWpContainer().getWellPerforation(bc.getWellid());
					if (bc.getValue() > 0) {
						inflow[c] += bc.getValue() * rhoc[i][j][k];
						tin[c] = wp.tinj;
					}
				}
			}
			double[][][][] g = conductances(lambda, lambda, 1.);
			double[][][][] f = { flowI, flowJ, flowK };
			List<double[]> faces = new ArrayList<double[]>();
			for (int i = 0; i < nx; i++)
				for (int j = 0; j < ny; j++)
					for (int k = 0; k < nz; k++)
						for (int d = 0; d < 3; d++) {
							int i2 = i + (d == 0 ? 1 : 0), j2 = j + (d == 1 ? 1 : 0), k2 = k + (d == 2 ? 1 : 0);
							if (g[d][i][j][k] <= 0 && f[d][i][j][k] == 0)
								continue;
							double q = f[d][i][j][k];
							double rc = q > 0 ? rhoc[i][j][k] : rhoc[i2][j2][k2];
							faces.add(new double[] { index(i, j, k), index(i2, j2, k2), g[d][i][j][k], q * rc });
						}
			fa = new int[faces.size()];
			fb = new int[faces.size()];
			fg = new double[faces.size()];
			ff = new double[faces.size()];
			for (int m = 0; m < faces.size(); m++) {
				fa[m] = (int) faces.get(m)[0];
				fb[m] = (int) faces.get(m)[1];
				fg[m] = faces.get(m)[2];
				ff[m] = faces.get(m)[3];
			}
		}

		@Override
		public void f(double[] y) {
			int n = t.length;
			System.arraycopy(y, 0, t, 0, n);
			Arrays.fill(y, 0, n, 0.);
			for (int m = 0; m < fa.length; m++) {
				int a = fa[m], b = fb[m];
				double heat = fg[m] * (t[b] - t[a]);
				y[a] += heat;
				y[b] -= heat;
				if (ff[m] > 0)
					y[b] += ff[m] * (t[a] - t[b]);
				else
					y[a] -= ff[m] * (t[b] - t[a]);
			}
			for (int c = 1; c < n; c++)
				y[c] = fixed[c] ? 0. : (y[c] + inflow[c] * (tin[c] - t[c])) * overcap[c];
		}
	}

	/* ====================== output of the aquifer tool ====================== */

	private int gridFormat() {
		return (int) value(AquiferProperties.IGRIDFORMAT);
	}

	/** the input maps, once: top depth, thickness, porosity, net to gross, permeability, initial temperature */
	private void writeInputMaps() {
		int[] props = { AquiferProperties.IAQUIFERDEPTH, AquiferProperties.ITHICKNESS, AquiferProperties.IPOROSITY,
				AquiferProperties.ING, AquiferProperties.IPERMEABILITYI, AquiferProperties.IINITIALTEMPERATURE };
		String[] names = { OutputReference.topdepth, OutputReference.thickness, OutputReference.poro,
				OutputReference.ntg, OutputReference.permx, OutputReference.temperatureinitial };
		for (int n = 0; n < props.length; n++) {
			PropertyFactory.write(props[n], outputDir, names[n], grid, gridFormat());
			if (igeom == 2)
				outputReferences.add(new OutputReference(props[n], outputDir, names[n], gridFormat()));
		}
	}

	/** temperature and pressure (and subsidence when asked) after time step it */
	private void writeResultMaps(int it) {
		boolean subsidence = igeom == 2 && value(AquiferProperties.ICALCSUBSIDENCE) == 1.0;
		if (subsidence) {
			AquiferCalculateSubsidence.E = value(AquiferProperties.IROCKYOUNGSMODULUS);
			AquiferCalculateSubsidence.v = value(AquiferProperties.IROCKPOISSONSRATIO);
			AquiferCalculateSubsidence.cm = value(AquiferProperties.IROCKCOMPACTION);
			AquiferCalculateSubsidence.ct = value(AquiferProperties.IROCKTHERMALCOMPACTION);
			AquiferCalculateSubsidence.calculate2D(grid.getOrx(), grid.getOry(), grid.getDx(), grid.getDy(),
					Math.max(1, (int) value(AquiferProperties.ISUBSIDENCELOD)),
					outputDir + File.separator + OutputReference.subsidenceprefix + "_sources" + it + ".txt");
		}
		int[] props = { AquiferProperties.IMODELTEMPERATURE, AquiferProperties.IMODELPRESSURE, AquiferProperties.ISUBSIDENCE };
		String[] names = { OutputReference.temperatureprefix, OutputReference.presureprefix,
				OutputReference.subsidenceprefix };
		for (int n = 0; n < (subsidence ? 3 : 2); n++) {
			PropertyFactory.write(props[n], outputDir, names[n] + it, grid, gridFormat());
			if (igeom == 2)
				outputReferences.add(new OutputReference(props[n], outputDir, names[n], it, gridFormat()));
		}
	}

	/** the wells' temperature, pressure, rate and well pressure at the present time */
	private void recordWells(double time) {
		WellPerforationContainer wpc = grid.getWpContainer();
		double[][][] dens = new double[nx][ny][nz], tem = new double[nx][ny][nz];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++) {
					tem[i][j][k] = temperature(i, j, k);
					dens[i][j][k] = TnoWaterProperties.Density((pinit[i][j][k] + pres[i][j][k]) * 1.e5, tem[i][j][k],
							salinity[i][j][k] * 1.e-6);
				}
		if (igeom == 2) {
			Grid g = new Grid((float) grid.getOrx(), (float) grid.getOry(), 0f, (float) grid.getDx(), (float) grid.getDy(),
					nx, ny, (float) PropertyFactory.UNKNOWN);
			double[][] ptot = new double[nx][ny], vis = new double[nx][ny];
			for (int i = 0; i < nx; i++)
				for (int j = 0; j < ny; j++) {
					ptot[i][j] = pinit[i][j][0] + pres[i][j][0];
					g.values[i][j] = (float) ptot[i][j];
					vis[i][j] = visc[i][j][0];
				}
			wpc.setOutput(0, new SmartGrid(g), null, salinity[0][0][0], null);
			wpc.setOutput(WellPerforation.TEMPERATURECOMPONENT,
					((Grid2DProperty) prop(AquiferProperties.IMODELTEMPERATURE)).getGridValues(), vis, salinity[0][0][0], ptot);
		} else {
			wpc.setOutput(tem, visc, dens, salinity, pres, pinit);
		}
		wpc.setOutputTime(time);
	}

	/* ====================== ROSIM: DoubletCalc ====================== */

	/**
	 * Builds the model of a ROSIM scenario: the grid and cell properties from the DoubletCalc
	 * GRDECL (or the scenario's grid when grdeclFile is null), the wells from their COMPDAT
	 * connections, the options from rosimData.
	 */
	public void initiateAquiferProperties(RosimData rosimData, File grdeclFile, ProgressTracker progressTracker)
			throws Exception {
		this.rosimData = rosimData;
		tracker = progressTracker;
		if (tracker != null)
			tracker.addLogText("Initializing DoubletCalc model\n");
		try {
			buildRosimModel(grdeclFile);
		} finally {
			ownProperties = PropertyFactory.getALLPROPERTIES();
			restoreHostProperties();
		}
	}

	private void buildRosimModel(File grdeclFile) {
		egr = grdeclFile != null ? new EclipseGrid(grdeclFile.getAbsolutePath()) : rosimData.eclipseGrid;
		rosimData.eclipseGrid = egr;
		igeom = 3;
		nx = egr.nx;
		ny = egr.ny;
		nz = egr.nz;
		noFlowBoundary = rosimData.noFlowBoundary;
		wellCellsInjTemp = rosimData.wellCellsInjTemp;
		tempTopBottomFixed = rosimData.tempTopBottomOption;
		viscTempDep = rosimData.waterViscTempDep;
		densTempDep = rosimData.waterDensTempDep;

		double[][][] ddx = voxet("DX", 1), ddy = voxet("DY", 1);
		createGrid(egr.getPropertyVoxet(null).getOriginx(), egr.getPropertyVoxet(null).getOriginy(), 0, mean(ddx), mean(ddy), 1);
		String[] keys = { "PORO", "NTG", "PERMX", "PERMZ", "ACTNUM", "TEMPI", "THICKNESS" };
		int[] props = { AquiferProperties.IPOROSITY, AquiferProperties.ING, AquiferProperties.IPERMEABILITYI,
				AquiferProperties.IPERMEABILITYK, AquiferProperties.IACTNUM, AquiferProperties.IINITIALTEMPERATURE,
				AquiferProperties.ITHICKNESS };
		for (int n = 0; n < keys.length; n++)
			((Grid3DProperty) prop(props[n])).setInputFromEclgrid(egr, keys[n], prop(props[n]).getDefaultValue());
		PropertyFactory.updateGeometry(grid);
		if (useDynamicProps) {
			dynamicProps = new DynamicProperties();
			grid.getWpContainer().setDynamicProps(dynamicProps);
		}
		// flow in the active cells
		ConvectionTest.modifyEclGridActnum((Grid3Dregular) grid, dynamicProps);
		Property flow = dynamicProps != null ? dynamicProps.actnumflowProp : prop(AquiferProperties.IACTNUMFLOW);

		dx = ddx;
		dy = ddy;
		dz = cells(AquiferProperties.ITHICKNESS, 0);
		depth = voxet("CENTERZ", 1);
		poro = cells(AquiferProperties.IPOROSITY, 0);
		ntg = cells(AquiferProperties.ING, 1);
		permh = cells(AquiferProperties.IPERMEABILITYI, 0);
		permv = cells(AquiferProperties.IPERMEABILITYK, 0);
		tinit = cells(AquiferProperties.IINITIALTEMPERATURE, 0);
		pinit = voxet("PRESSURE", 1);
		rockCond = voxet("THCROCK", 1. / KJPERDAY);
		waterCond = voxet("THCWATER", 1. / KJPERDAY);
		rockRhoCp = voxet("HEATCR", 1);
		double[][][] dens = voxet("ROCKDENSITY", 1);
		salinity = voxet("SALINITY", 1);
		active = new boolean[nx][ny][nz];
		flowActive = new boolean[nx][ny][nz];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++) {
					rockRhoCp[i][j][k] *= dens[i][j][k];
					active[i][j][k] = dz[i][j][k] > 0;
					flowActive[i][j][k] = active[i][j][k] && flow.getValue(i, j, k) > 0 && permh[i][j][k] > 0;
				}
		grid.setDxarray(dx);
		grid.setDyarray(dy);
		grid.setDzarray(dz);
		grid.setDeptharray(depth);

		wells.clear();
		ArrayList<RosimWell> inGrid = new ArrayList<RosimWell>();
		for (RosimWell w : rosimData.wells) {
			if (w.compdatLines == null || w.compdatLines.isEmpty()) {
				wells.add(null);
				continue;
			}
			CompdatLine c = w.compdatLines.get(0);
			// a unit rate, scaled to the rate of each time step
			WellPerforation wp = new WellPerforation(w.name, w.wellHeadX, w.wellHeadY, c.i - 1, c.j - 1, 1., 0.);
			addWell(wp, 0.5 * w.diameter, w.skin);
			wp.setScale(0.);
			inGrid.add(w);
		}
		// addWell lists every perforation; here the list follows rosimData.wells
		List<WellPerforation> perforations = new ArrayList<WellPerforation>(grid.getWpContainer());
		wells.clear();
		for (RosimWell w : rosimData.wells)
			wells.add(inGrid.contains(w) ? perforations.get(inGrid.indexOf(w)) : null);
		grid.getWpContainer().setRosimWells(inGrid);
		finishSetup(1.e-3);
	}

	/** a property of the Eclipse grid as [i][j][k] times scale (0 when the grid lacks it) */
	private double[][][] voxet(String key, double scale) {
		double[][][] v = new double[nx][ny][nz];
		float[][][] f = key.equals("CENTERZ") ? egr.getCenterz_f()
				: egr.keywords.contains(key) || key.startsWith("D") ? egr.getPropertyVoxet(key).getValues() : null;
		for (int i = 0; i < nx && f != null; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					v[i][j][k] = f[k][j][i] * scale;
		return v;
	}

	private double mean(double[][][] v) {
		double s = 0;
		for (double[][] a : v)
			for (double[] b : a)
				for (double d : b)
					s += d;
		return s / (nx * ny * nz);
	}

	private void useOwnProperties() {
		hostProperties = PropertyFactory.getcopyProperties();
		hostGeom = PropertyFactory.getITYPEGEOM();
		hostWells = PropertyFactory.getITYPEVECTOR();
		PropertyFactory.setALLPROPERTIES(ownProperties);
		PropertyFactory.setITYPEGEOM(3);
	}

	/** hands the property list back to ROSIM, whose project goes on using it */
	private void restoreHostProperties() {
		PropertyFactory.setALLPROPERTIES(hostProperties);
		PropertyFactory.setITYPEGEOM(hostGeom);
		PropertyFactory.setITYPEVECTOR(hostWells);
	}

	/**
	 * Runs the ROSIM scenario from its start date to its end date, report step by report step
	 * (each in rosimData.dcNrOfCalcIntervals steps), and writes the EGRID, INIT, UNRST, SMSPEC and
	 * UNSMRY beside egridFile and temperature and pressure voxets into voxetOutputDir. In
	 * sequential mode it only takes the step set by setFlowTempNextSeqTimeStep.
	 */
	public void calculate3D(File voxetOutputDir, ProgressTracker progressTracker, File staticModelEgrid, File egridFile,
			boolean sequential) throws Exception {
		useOwnProperties();
		try {
			if (sequential) {
				sequentialStep();
				return;
			}
			if (progressTracker != null)
				tracker = progressTracker;
			EclBinKeywordContainer ecl = new EclKeywordCreator(rosimData).getKeywordContainer();
			if (staticModelEgrid != null && staticModelEgrid.exists()) {
				// the grid as the static model has it
				EclBinKeywordContainer stat = new EclBinKeywordContainer();
				EclBinIO.readEclFile(staticModelEgrid, stat);
				List<tno.geoenergy.data.eclbin.EclBinKeyword> g = ecl.getKeywords(EclBinKeywordContainer.EGRID);
				if (!stat.getKeywords(EclBinKeywordContainer.EGRID).isEmpty()) {
					g.clear();
					g.addAll(stat.getKeywords(EclBinKeywordContainer.EGRID));
				}
			}
			float[] initialPressure = ecl.getInitialPressureValues();
			List<LocalDate> dates = rosimData.getReportDates();
			int intervals = Math.max(1, rosimData.dcNrOfCalcIntervals);
			writeVoxets(voxetOutputDir, 0);
			recordWells(0);
			for (int n = 1; n < dates.size(); n++) {
				setScheduledRates(dates.get(n - 1));
				double seconds = ChronoUnit.DAYS.between(dates.get(n - 1), dates.get(n)) * 86400.;
				for (int s = 0; s < intervals; s++)
					doTimeStep(seconds / intervals);
				ecl.appendTimeStepWithLastValues(dates.get(n));
				ecl.setPTValuesLastReportStep(initialPressure, activeValues(pres), activeValues(temperatures()));
				float[] rate = new float[wells.size()], pw = new float[wells.size()], tw = new float[wells.size()];
				double[] t = wellTemperatures();
				for (int w = 0; w < wells.size(); w++) {
					if (wells.get(w) == null)
						continue;
					rate[w] = (float) (wells.get(w).getQ_calculated() * 86400.);
					pw[w] = (float) wells.get(w).getPwell_calculated();
					tw[w] = (float) t[w];
				}
				ecl.setWellDataLastReportStep(rate, pw, tw, (float) seconds);
				recordWells(ChronoUnit.DAYS.between(dates.get(0), dates.get(n)) / 365.25);
				writeVoxets(voxetOutputDir, n);
				if (tracker != null) {
					tracker.setProgress1((double) n / (dates.size() - 1));
					tracker.setLine2("DoubletCalc: " + dates.get(n));
				}
			}
			EclBinIO.writeAllEclFiles(egridFile, ecl);
			if (rosimData.dcAdditionalOutput && grid.getWpContainer().size() > 0) {
				grid.getWpContainer().outputWells2File(egridFile.getParent());
				grid.getWpContainer().outputHtoEfficiency2File(egridFile.getParent());
			}
		} finally {
			restoreHostProperties();
		}
	}

	/** the rate [m3/h, positive injection] and injection temperature of each well at date */
	private void setScheduledRates(LocalDate date) {
		for (int w = 0; w < wells.size(); w++) {
			WellPerforation wp = wells.get(w);
			if (wp == null)
				continue;
			LocalDate last = null;
			for (LocalDate d : rosimData.wells.get(w).constraintsMap.keySet())
				if (!d.isAfter(date) && (last == null || d.isAfter(last)))
					last = d;
			WellConstraint c = last == null ? null : rosimData.wells.get(w).constraintsMap.get(last);
			wp.setScale(c == null ? 0. : c.maxRate / 3600.);
			if (c != null)
				wp.tinj = c.injTemperature;
		}
	}

	private double[][][] temperatures() {
		double[][][] t = new double[nx][ny][nz];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					t[i][j][k] = temperature(i, j, k);
		return t;
	}

	/** the values of the active cells of the Eclipse grid, i fastest, then j, then k */
	private float[] activeValues(double[][][] v) {
		float[] a = new float[egr.getNactnum()];
		int n = 0;
		for (int k = 0; k < nz; k++)
			for (int j = 0; j < ny; j++)
				for (int i = 0; i < nx; i++)
					if (egr.actnum_f[k][j][i] > 0)
						a[n++] = (float) v[i][j][k];
		return a;
	}

	/** temperature of the perforated cells of each well weighted by their connection factors, -1 for a well outside the grid */
	private double[] wellTemperatures() {
		double[] t = new double[wells.size()];
		for (int w = 0; w < wells.size(); w++) {
			WellPerforation wp = wells.get(w);
			if (wp == null) {
				t[w] = -1;
				continue;
			}
			double s = 0, n = 0;
			for (CompdatLine c : rosimData.wells.get(w).compdatLines)
				for (int k = c.k1; k <= c.k2; k++) {
					s += c.conFact * temperature(c.i - 1, c.j - 1, k - 1);
					n += c.conFact;
				}
			t[w] = s / n;
		}
		return t;
	}

	private void writeVoxets(File dir, int step) {
		if (dir == null)
			return;
		VoxetWriter.write(PropertyFactory.getVoxet(dir.getPath(), OutputReference.temperatureprefix + step, grid, temperatures()));
		VoxetWriter.write(PropertyFactory.getVoxet(dir.getPath(), OutputReference.presureprefix + step, grid, pres));
	}

	/* ====================== ROSIM: sequential ====================== */

	/**
	 * The rates [m3/h, positive for injection] and injection temperatures of the wells
	 * (rosimData.wells order) for the next sequential step of nrOfHours.
	 */
	public void setFlowTempNextSeqTimeStep(double[] flows, double[] temps, int nrOfHours) {
		seqFlows = flows.clone();
		seqTemps = temps.clone();
		seqHours = nrOfHours;
	}

	/** mean temperature of the perforated cells of each well after the last sequential step */
	public double[] getTempsLastSeqTimeStep() {
		return lastTemps;
	}

	/** one sequential step; the first call (no rates set yet) only starts the model */
	private void sequentialStep() {
		if (seqFlows == null) {
			lastTemps = wellTemperatures();
			return;
		}
		backups.add(new M3rkBackup(grid.timepres, m3rk));
		double[][] state = new double[nx * ny * nz + 1][];
		state[0] = Arrays.copyOf(grid.geotherm, grid.maxnodes + 1);
		int n = 1;
		for (double[][] a : pres)
			for (double[] b : a)
				state[n++] = b.clone();
		backupStates.add(state);
		int keep = rosimData.sequentialNrOfTimeStepsInMemory;
		while (keep > 0 && backups.size() > keep) {
			backups.remove(0);
			backupStates.remove(0);
		}
		for (int w = 0; w < wells.size(); w++) {
			if (wells.get(w) == null)
				continue;
			wells.get(w).setScale(seqFlows[w] / 3600.);
			if (seqFlows[w] > 0)
				wells.get(w).tinj = seqTemps[w];
		}
		doTimeStep(seqHours * 3600.);
		lastTemps = wellTemperatures();
	}

	/** goes back nrOfTimeSteps sequential steps (at most the steps kept in memory) */
	public void reverseTimeSteps(int nrOfTimeSteps) throws Exception {
		if (nrOfTimeSteps == 0)
			return;
		if (nrOfTimeSteps > backups.size())
			throw new Exception("cannot reverse " + nrOfTimeSteps + " time steps, " + backups.size() + " kept in memory");
		int first = backups.size() - nrOfTimeSteps;
		M3rkBackup b = backups.getM3rkBackup(first);
		b.restore(m3rk);
		double[][] state = backupStates.get(first);
		System.arraycopy(state[0], 0, grid.geotherm, 0, state[0].length);
		int n = 1;
		for (double[][] a : pres)
			for (int j = 0; j < a.length; j++)
				a[j] = state[n++].clone();
		grid.timepres = b.getStarttime();
		while (backups.size() > first) {
			backups.remove(first);
			backupStates.remove(first);
		}
		lastTemps = wellTemperatures();
	}
}

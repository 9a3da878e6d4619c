package tno.geoenergy.data.rosim;

import java.io.File;
import java.util.List;

import javax.vecmath.Point3d;

import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.properties.Grid2DProperty;

/**
 * One layer of the ROSIM model: a row of the "model3d layers" spreadsheet (tno.gui.spreadsheet.Model3DRow),
 * or the whole of a custom GRDECL grid. The layer spans nz cells from k topKLayer on; its cells
 * take the region number layerId (SATNUM, PVTNUM).
 */
public class ModelLayer {

	/** W/(m K) to kJ/(m day K), the unit of THCROCK and THCWATER. */
	public static final double CONDUCTIVITY_CONVERSION = 24 * 60 * 60 * 1e-3;

	public String name;
	public int nz, layerId, topKLayer;
	/** ppm, kg/m3, J/(kg K) */
	public double salinity, rockDensity, rockHeatCapacity;
	public Grid2DProperty topDepthProp, baseDepthProp, thicknessProp, actnumProp, tempInitProp, tempGradientProp,
			poroProp, ntgProp, permXProp, permYProp, permZProp, rockConductivityProp, waterConductivityProp;

	private RosimData rosimData;
	/** The custom grid the layer is made of, or null. */
	private EclipseGrid customGrid;

	/**
	 * A layer from a spreadsheet row: name; vertical cells; geometry option "thickness" or "base";
	 * thickness or base depth [m]; actnum; initial (surface) temperature [C]; gradient [C/km];
	 * porosity; net to gross; perm x, y, z [mD]; rock and water thermal conductivity [W/(m K)];
	 * salinity [ppm]; rock heat capacity [J/(kg K)]; rock density [kg/m3]. Columns 3 to 13 hold a
	 * number or the name of a grid file in rosimData.model3DDir.
	 */
	public ModelLayer(List<String> params, Grid2DProperty topDepthProp, int layerId, int topKLayer, RosimData rosimData)
			throws Exception {
		this.rosimData = rosimData;
		this.topDepthProp = topDepthProp;
		this.layerId = layerId;
		this.topKLayer = topKLayer;
		name = params.isEmpty() ? "" : params.get(0);
		if (params.size() < 17)
			throw new Exception("Model layer '" + name + "': 17 values are needed, " + params.size() + " found");
		try {
			nz = Integer.parseInt(params.get(1).trim());
		} catch (NumberFormatException e) {
			nz = 0;
		}
		if (nz < 1)
			throw new Exception("Model layer '" + name + "': the number of vertical cells must be a positive integer: '"
					+ params.get(1) + "'");
		String option = params.get(2).trim();
		if (option.equals("thickness")) {
			thicknessProp = gridOrValue(params, 3);
			baseDepthProp = topDepthProp.copy();
			baseDepthProp.setGridValuesToAtimesThisPropPlusBtimesOtherProp(1.f, 1.f, thicknessProp);
		} else if (option.equals("base")) {
			baseDepthProp = gridOrValue(params, 3);
			thicknessProp = baseDepthProp.copy();
			thicknessProp.setGridValuesToAtimesThisPropPlusBtimesOtherProp(1.f, -1.f, topDepthProp);
			// where the base lies above the top the layer has no thickness
			thicknessProp.removeNegativeGridValues(true);
		} else
			throw new Exception("Model layer '" + name + "': geometry option must be 'thickness' or 'base': '" + option + "'");
		actnumProp = gridOrValue(params, 4);
		tempInitProp = gridOrValue(params, 5);
		tempGradientProp = gridOrValue(params, 6);
		poroProp = gridOrValue(params, 7);
		ntgProp = gridOrValue(params, 8);
		permXProp = gridOrValue(params, 9);
		permYProp = gridOrValue(params, 10);
		permZProp = gridOrValue(params, 11);
		rockConductivityProp = gridOrValue(params, 12);
		waterConductivityProp = gridOrValue(params, 13);
		salinity = value(params, 14);
		rockHeatCapacity = value(params, 15);
		rockDensity = value(params, 16);
	}

	/**
	 * The single layer of a custom grid, which holds the properties itself; salinity, rock density
	 * and heat capacity are the means of its SALINITY, ROCKDENSITY and HEATCR over the active cells.
	 * The grid gets those it lacks of PRESSURE (0, for RosimData.calcInitPressures), SATNUM and
	 * PVTNUM (1), as the model is not built from layers then.
	 */
	public ModelLayer(String name, EclipseGrid eg) {
		this.name = name;
		customGrid = eg;
		nz = eg.nz;
		layerId = 1;
		topKLayer = 0;
		salinity = average(eg, "SALINITY");
		rockDensity = average(eg, "ROCKDENSITY");
		rockHeatCapacity = average(eg, "HEATCR");
		array(eg, "PRESSURE");
		if (!eg.keywords.contains("SATNUM"))
			eg.addPropConstant("SATNUM", layerId);
		if (!eg.keywords.contains("PVTNUM"))
			eg.addPropConstant("PVTNUM", layerId);
	}

	private Grid2DProperty gridOrValue(List<String> params, int column) throws Exception {
		String value = params.get(column).trim();
		try {
			return new Grid2DProperty(Double.parseDouble(value));
		} catch (NumberFormatException e) {
			// a grid file name
		}
		File file = new File(rosimData.model3DDir, value);
		SmartGrid grid;
		try {
			grid = new SmartGrid(file.getPath(), value, true);
		} catch (Exception e) {
			grid = null;
		}
		if (grid == null || grid.m_Grid == null || grid.m_Grid.values == null)
			throw new Exception("Model layer '" + name + "': the grid file in column " + (column + 1) + " could not be read: "
					+ file.getPath());
		Grid2DProperty prop = new Grid2DProperty(0.);
		prop.setUsegrid(true);
		prop.setInput(grid);
		return prop;
	}

	private double value(List<String> params, int column) throws Exception {
		try {
			return Double.parseDouble(params.get(column).trim());
		} catch (NumberFormatException e) {
			throw new Exception("Model layer '" + name + "': column " + (column + 1) + " must be a number: '"
					+ params.get(column) + "'");
		}
	}

	/**
	 * Fills the properties of the layer's cells kFirst..kLast (inclusive) of the model grid, each
	 * taken at the centre of the cell column: PORO, NTG, PERMX/Y/Z, THCROCK, THCWATER, TEMPI (at the
	 * cell centre depth), SATNUM and PVTNUM (the layer id), SALINITY, ROCKDENSITY, HEATCR and an
	 * initial PRESSURE of 0. A custom grid keeps its own properties.
	 */
	public void fillEclipseGridProps(int kFirst, int kLast) {
		if (customGrid != null)
			return;
		EclipseGrid eg = rosimData.eclipseGrid;
		String[] keys = { "PORO", "NTG", "PERMX", "PERMY", "PERMZ", "THCROCK", "THCWATER" };
		Grid2DProperty[] props = { poroProp, ntgProp, permXProp, permYProp, permZProp, rockConductivityProp,
				waterConductivityProp };
		double[] factors = { 1, 1, 1, 1, 1, CONDUCTIVITY_CONVERSION, CONDUCTIVITY_CONVERSION };
		float[][][][] arrays = new float[keys.length][][][];
		for (int n = 0; n < keys.length; n++)
			arrays[n] = array(eg, keys[n]);
		float[][][] tempi = array(eg, "TEMPI"), satnum = array(eg, "SATNUM"), pvtnum = array(eg, "PVTNUM"),
				sal = array(eg, "SALINITY"), dens = array(eg, "ROCKDENSITY"), heatcr = array(eg, "HEATCR");
		array(eg, "PRESSURE");
		float[][][] centerz = eg.getCenterz_f();
		for (int j = 0; j < eg.ny; j++)
			for (int i = 0; i < eg.nx; i++) {
				float x = 0, y = 0;
				for (int c = 0; c < 4; c++) {
					Point3d p = eg.coordLine[i + (c & 1)][j + (c >> 1)].p1;
					x += 0.25 * p.x;
					y += 0.25 * p.y;
				}
				double[] v = new double[keys.length];
				for (int n = 0; n < keys.length; n++)
					v[n] = factors[n] * props[n].getGridValue(x, y);
				double surfaceTemp = tempInitProp.getGridValue(x, y), gradient = tempGradientProp.getGridValue(x, y);
				for (int k = kFirst; k <= kLast; k++) {
					for (int n = 0; n < keys.length; n++)
						arrays[n][k][j][i] = (float) v[n];
					tempi[k][j][i] = (float) (surfaceTemp + gradient * centerz[k][j][i] / 1000.);
					satnum[k][j][i] = layerId;
					pvtnum[k][j][i] = layerId;
					sal[k][j][i] = (float) salinity;
					dens[k][j][i] = (float) rockDensity;
					heatcr[k][j][i] = (float) rockHeatCapacity;
				}
			}
	}

	/** The property array of the grid, made (all 0) when the grid lacks it. */
	private static float[][][] array(EclipseGrid eg, String key) {
		if (!eg.keywords.contains(key))
			eg.addPropConstant(key, 0f);
		return eg.getPropertyVoxet(key).getValues();
	}

	/** Mean PRESSURE [bar] of the layer's active cells. */
	public double getAveragePressure(EclipseGrid eg) {
		return layerAverage(eg, "PRESSURE", topKLayer, topKLayer + nz - 1);
	}

	/** Mean TEMPI [C] of the layer's active cells. */
	public double getAverageTemperature(EclipseGrid eg) {
		return layerAverage(eg, "TEMPI", topKLayer, topKLayer + nz - 1);
	}

	private static double average(EclipseGrid eg, String key) {
		return layerAverage(eg, key, 0, eg.nz - 1);
	}

	private static double layerAverage(EclipseGrid eg, String key, int kFirst, int kLast) {
		float[][][] values = eg.getPropertyVoxet(key).getValues();
		float[][][] actnum = eg.getActnum_f();
		double sum = 0;
		int n = 0;
		for (int k = kFirst; k <= kLast; k++)
			for (int j = 0; j < eg.ny; j++)
				for (int i = 0; i < eg.nx; i++)
					if (actnum[k][j][i] > 0) {
						sum += values[k][j][i];
						n++;
					}
		return n == 0 ? 0 : sum / n;
	}
}

/*
 * RosimData gathers the settings and model state of a reservoir simulation: grid dimensions,
 * stacked model layers, wells, initial pressure, report timing and license outline. It builds an
 * Eclipse-style grid, either from a custom grdecl file or by letting each layer fill its k range.
 * It then fills hydrostatic start pressures, reads compdat connection lines into the wells, and
 * derives the sorted report dates. Layers must be added before buildEclipseGrid. calcInitPressures
 * and readCompdatFile need a built grid carrying PRESSURE, SALINITY and NTG. Results leave through
 * writeEgrid or through Java serialization of the object itself.
 */
package tno.geoenergy.data.rosim;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Vector3d;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.data.Grid;
import tno.geoenergy.data.eclbin.EclBinIO;
import tno.geoenergy.data.eclbin.EclBinKeywordContainer;
import tno.geoenergy.data.eclbin.EclKeywordCreator;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.shapefile.ShapeFile;
import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.hexgrid.EclipseGridHexGrid;
import tno.geoenergy.hexgrid.HexGrid2d;
import tno.geoenergy.properties.Grid2DProperty;

/**
 * Fields marked transient (tracker, layers, grids, start pressures, license data) are skipped when
 * writeDoubletCalcInputFile serializes the object.
 */
public class RosimData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public transient ProgressTracker progressTracker;

	// eclipse grid dimensions
	public int nx, ny, nz;
	/**
	 * layerId is the 1-based id given to the next added layer, and topKLayer is that layer's first
	 * k index; addModelLayer advances both after each successful layer.
	 */
	public int layerId, topKLayer;
	public double dx, dy;
	public double originX, originY;

	public transient Grid2DProperty modelTopDepthProperty;
	public transient File model3DDir;
	public transient List<ModelLayer> modelLayers;
	public transient HexGrid2d hexGrid2d;
	public transient EclipseGrid eclipseGrid;
	public transient double[][][] initPres3D;

	public boolean useCustomGrdecl, useCustomCompdat;
	public boolean waterViscTempDep, waterDensTempDep, includeWall, noFlowBoundary, tempTopBottomOption;
	public boolean calcSubsidence, wellCellsInjTemp, force9point, dcAdditionalOutput;
	/**
	 * Every keyword here must be present in a custom grdecl file, and each one is loaded as a
	 * voxet in addCustomGrdeclFile.
	 */
	public List<String> customGrdeclRequiredKeywords = Arrays.asList(new String[]{
			"ACTNUM", "HEATCR", "NTG",
			"PERMX", "PERMY", "PERMZ",
			"PORO", "ROCKDENSITY",
			"SALINITY", "TEMPI",
			"THCROCK", "THCWATER"
	});

	public double initRefDepth;
	public double initRefPres;

	public LocalDate startDate, endDate;
	public List<RosimWell> wells;
	public int nrOfWellsInGrid = 0;
	public int maxNrOfConnectionsPerWell = 0;

	public boolean useLinuxOpmAndWicalc = true;
	public boolean useWicalcVerticalWells = true;
	/**
	 * Must be one of YEAR, MONTH, WEEK or DAY below, and reportStepIncr must be positive for
	 * getReportDates to step past endDate.
	 */
	public int reportStepTimeUnit = 0; // 0 = year, 1 = month, 2 = week, 3 = day
	public int reportStepIncr = 1;

	public int dcNrOfCalcIntervals;

	public static final int YEAR = 0;
	public static final int MONTH = 1;
	public static final int WEEK = 2;
	public static final int DAY = 3;
	public static String[] timeUnitOptions = {"year","month","week","day"};

	public transient File licenseShapeFile = null;
	public transient float[][] licenseIJValues = null;

	// console logging on/off (for use in batch mode)
	public static boolean consoleOutput = true;
	public int sequentialNrOfTimeStepsInMemory = -1;



	/**
	 * Starts with no wells and layer id 1, and switches a static flag on TnoWaterProperties that
	 * applies to every later water property call.
	 */
	public RosimData(ProgressTracker progressTracker)
	{
		this.progressTracker = progressTracker;

		wells = new ArrayList<RosimWell>();
		layerId = 1;
		TnoWaterProperties.useKestinCorrelation = true;
	}

	/**
	 * Replaces layer building: the whole grid comes from the file, missing required keywords are
	 * logged, and the grid is wrapped in one ModelLayer, so nz is that layer's nz and topKLayer
	 * restarts at 0.
	 */
	public void addCustomGrdeclFile(File grdeclFile) throws Exception
	{
		// use custom grdecl file

		eclipseGrid = new EclipseGridHexGrid(grdeclFile.getAbsolutePath());

		// check grdecl file keywords
		if (!eclipseGrid.keywords.containsAll(customGrdeclRequiredKeywords))
		{
			progressTracker.setLogError("One or more required 3D property keywords are missing.\n"
					+ "- Required 3D property keywords: " + customGrdeclRequiredKeywords.toString()+"\n"
					+ "- "+"ACTNUM" + " must be the first 3D property keyword");
		}

		// get 3d Voxet properties
		for (String keyWordNameString : customGrdeclRequiredKeywords)
			eclipseGrid.getPropertyVoxet(keyWordNameString);

		eclipseGrid.keywords.remove("ACTNUMFLOW");
		eclipseGrid.keywords.remove("ACTNUMTEMP");

		modelLayers = new ArrayList<>();
		ModelLayer modelLayer = new ModelLayer(grdeclFile.getName(), eclipseGrid);
		modelLayers.add(modelLayer);

		nz = modelLayers.get(0).nz;
		topKLayer = 0;
	}


	/** Generate model layer and move layer top down, updating nz. */
	public void addModelLayer(List<String> modelLayerParamsList) throws Exception
	{
		// set top depth,
		Grid2DProperty layerTopDepthProperty;
		// The first layer hangs from modelTopDepthProperty, which must be set by then; each later
		// layer starts at the base depth of the previous one.
		if (modelLayers == null)
		{
			modelLayers = new ArrayList<>();
			layerTopDepthProperty = modelTopDepthProperty;
		}
		else
			layerTopDepthProperty = modelLayers.get(modelLayers.size()-1).baseDepthProp;

		// On failure the error is logged and layerId and topKLayer stay put. Example: layers of nz
		// 5 and 3 get topKLayer 0 and 5, leaving 8 for the next.
		try
		{
			ModelLayer modelLayer = new ModelLayer(modelLayerParamsList, layerTopDepthProperty, layerId, topKLayer, this);
			modelLayers.add(modelLayer);
			layerId++;
			topKLayer += modelLayer.nz;
		}
		catch (Exception e) {
			progressTracker.setLogError(e.getMessage());
		}

		updateNz();
	}

	/**
	 * Requires modelLayers to exist; nz is the plain sum of the layer nz values.
	 */
	public void updateNz()
	{
		nz = 0;
		for (ModelLayer modelLayer : modelLayers)
			nz += modelLayer.nz;
	}



	/**
	 * A grid that already exists (custom grdecl or an earlier build) is reused, not rebuilt. Each
	 * layer fills an inclusive k range; nz 5 then 3 gives 0-4 and 5-7.
	 */
	public void buildEclipseGrid() throws Exception
	{
		if (eclipseGrid == null)
			eclipseGrid = new EclipseGridHexGrid(this);

		int layerFirstK = 0;
		for (ModelLayer modelLayer : modelLayers)
		{
			modelLayer.fillEclipseGridProps(layerFirstK, layerFirstK+modelLayer.nz-1);
			layerFirstK += modelLayer.nz;
		}
	}




	/**
	 * Voxets are indexed [k][j][i] while initPres3D is [i][j][k]; both receive the same value.
	 * Pressure is rho*g*dz in Pa times 1e-5, so with density 1000 a cell 100 m below the reference
	 * depth gets initRefPres + 9.81.
	 */
	public void calcInitPressures() throws Exception
	{
		float[][][] presValues = eclipseGrid.getPropertyVoxet("PRESSURE").getValues();
		float[][][] depths_kji = eclipseGrid.getCenterz_f();

		Grid topGrid = eclipseGrid.getTopGrid();
		Grid baseGrid = eclipseGrid.getBaseGrid(topGrid);
		double minDepth = topGrid.getMinValue();
		double maxDepth = baseGrid.getMaxValue();

		// The allowed range runs from the shallowest point of the top surface to the deepest point
		// of the base surface.
		if (initRefDepth < minDepth || initRefDepth > maxDepth)
			progressTracker.setLogError("The initialization reference depth (Other Settings Tab) '"
				+ initRefDepth + "' should be inside the depth range of the 3D model: '"+minDepth+"'-'"+ maxDepth + "'.");

		// The salinity of cell (0,0,0) stands for the whole grid in the density used below.
		double salinity = eclipseGrid.getPropertyVoxet("SALINITY").getValues()[0][0][0];

		initPres3D = new double[eclipseGrid.nx][eclipseGrid.ny][eclipseGrid.nz];
		for (int i=0; i<eclipseGrid.nx; i++)
		{
			for (int j=0; j<eclipseGrid.ny; j++)
			{
				for (int k=0; k<eclipseGrid.nz; k++)
				{
					// simplified hydrostatic pressure with a fixed water density at surface conditions, relative to the reference depth
					double waterDensity = TnoWaterProperties.Density(0.1e6, 15.0, salinity*1.0e-6);
					initPres3D[i][j][k] = initRefPres + (depths_kji[k][j][i]-initRefDepth) * waterDensity * 9.80665 * 1e-5;
					presValues[k][j][i] = (float)initPres3D[i][j][k];
				}
			}
		}
	}

	/**
	 * Wells keep the order of these calls; setAquiferPropsForThermogisHto relies on that by
	 * editing the first two wells.
	 */
	public RosimWell addWell(String name, String group, double wellHeadX, double wellHeadY,
			double kellyBushing, double topPerf, double basePerf,
			double diameterInch,
			double skin, double refineTarget, int refineRange)
			throws Exception
	{
		if (topPerf < 0)
			progressTracker.setLogError("Negative top perforation measured depth found for well '"+name+"'");
		if (basePerf < 0)
			progressTracker.setLogError("Negative base perforation measured depth found for well '"+name+"'");

		RosimWell opmWell = new RosimWell(name, group, wellHeadX, wellHeadY, kellyBushing, topPerf, basePerf, diameterInch, skin, refineTarget, refineRange, progressTracker);
		wells.add(opmWell);
		return opmWell;
	}

	/**
	 * Each well's name is checked against the names of the wells before it, so names A, B, A log
	 * one error, at the third well.
	 */
	public void checkWellNameDuplicates() throws Exception
	{
		List<String> names = new ArrayList<>();
		// check for well names that are used twice
		for (RosimWell opmWell : wells)
		{
			names.add(opmWell.name);
			Set<String> namesSet = new HashSet<>(names.subList(0, names.size()-1));
			if (namesSet.contains(opmWell.name))
				progressTracker.setLogError("Duplicate well name: '"+opmWell.name+"'");
		}
	}

	/**
	 * Returns the first well whose name matches exactly, or null when none does.
	 */
	public RosimWell findEclWell(String name)
	{
		for (RosimWell opmWell : wells)
			if (opmWell.name.contentEquals(name))
				return opmWell;
		return null;
	}

	public int getNrOfWellsInGrid()
	{
		return nrOfWellsInGrid;
	}

	/** Get all unique well constraint dates of all wells, sorted. */
	public List<LocalDate> getConstraintDates()
	{
		List<LocalDate> constraintDatesList = new ArrayList<LocalDate>();
		for (RosimWell opmWell : wells)
		{
			for (LocalDate date : opmWell.constraintsMap.keySet())
			{
				// The linear contains check keeps a date shared by several wells to one entry.
				if (!constraintDatesList.contains(date))
					constraintDatesList.add(date);
			}
		}
		// Sorts ascending, the natural LocalDate order.
		Collections.sort(constraintDatesList, new Comparator<LocalDate>() {
			public int compare(LocalDate date1, LocalDate date2)
			{
				return date1.compareTo(date2);
			}
		});
		return constraintDatesList;
	}


	/**
	 * For each well, calcXYZMDs runs before calcPerfTrajectory.
	 */
	public void calcXYZMdPerfs() throws Exception
	{
		for (RosimWell opmWell : wells)
		{
			opmWell.calcXYZMDs();
			opmWell.calcPerfTrajectory(progressTracker);
		}
	}


	/** Create a sorted list of all unique report dates, based on the start and end date and the
	 * regular timestep settings (year/month/week/day and the increment). The start date is
	 * included as the first date. All constraint dates before the end date are
	 * added, also when they are not included in the regular dates. */
	public List<LocalDate> getReportDates()
	{
		// Requires startDate and endDate. Example: 2020-01-01 to 2022-06-30 yearly gives
		// 2020-01-01, 2021-01-01 and 2022-01-01, then constraint dates are merged in.
		List<LocalDate> reportDatesList = new ArrayList<LocalDate>();
		LocalDate date = startDate;
		while(!date.isAfter(endDate))
		{
			reportDatesList.add(date);
			// Steps build on the previous date, so monthly from Jan 31 clamps to the end of
			// February and continues from that day.
			switch(reportStepTimeUnit)
			{
			// 0 = year, 1 = month, 2 = week, 3 = day
			case RosimData.YEAR:
				date = date.plusYears(reportStepIncr);
				break;
			case RosimData.MONTH:
				date = date.plusMonths(reportStepIncr);
				break;
			case RosimData.WEEK:
				date = date.plusWeeks(reportStepIncr);
				break;
			case RosimData.DAY:
				date = date.plusDays(reportStepIncr);
				break;
			}
		}

		// add additional dates: constraints from wells
		for (LocalDate constraintDate : getConstraintDates())
		{
			// Constraint dates equal to or after endDate are dropped unless already a regular
			// date; dates before startDate are still added.
			if (!reportDatesList.contains(constraintDate))
				if (constraintDate.isBefore(endDate))
					reportDatesList.add(constraintDate);
		}

		Collections.sort(reportDatesList);
		return reportDatesList;
	}


	/**
	 * Counters are reset and rebuilt per call. Wells without compdat lines are logged, skipped and
	 * not counted as in the grid.
	 */
	public void readCompdatFile(File compdatFile, boolean fixNtgBug) throws Exception
	{
		WicalcCompdatReader wcr = new WicalcCompdatReader(compdatFile);
		nrOfWellsInGrid = 0;
		maxNrOfConnectionsPerWell = 0;

		float[][][] ntgValues = eclipseGrid.getPropertyVoxet("NTG").getValues();
		for (RosimWell rosimWell : wells)
		{
			int nrOfConnections = 0;
			List<CompdatLine> compdatLines = wcr.wellsCompdatLines.get(rosimWell.name);
			if (compdatLines == null)
			{
				progressTracker.setLogError("The open hole (perforated) section of well '"+rosimWell.name+"' is outside the 3D grid (no Compdat lines found).\n"
						+ "- When using 'custom grdecl file' make sure that the well trajectories are inside the grid and not on a grid cell edge"
						+ ".\n- When using a custom compdat file, make sure that the well names match");
				continue;
			}
			rosimWell.compdatLines = compdatLines;
			for (CompdatLine compdatLine : compdatLines)
			{
				float ntgSum = 0;
				// Compdat indices are 1-based and k1..k2 is inclusive; each k counts as one
				// connection. Example: k1=3, k2=5 with NTG 0.8, 0.6, 1.0 gives 3 connections, sum
				// 2.4, mean 0.8, so CF is multiplied by 0.8.
				for (int k=compdatLine.k1-1; k<compdatLine.k2; k++)
				{
					ntgSum += ntgValues[k][compdatLine.j-1][compdatLine.i-1];
					nrOfConnections++;
				}
				// scale the connection factor (CF), which each connection of the line gets, once by
				// the mean NTG of its layers
				if (fixNtgBug && compdatLine.k2 >= compdatLine.k1)
					compdatLine.conFact *= ntgSum / (compdatLine.k2 - compdatLine.k1 + 1);
			}
			nrOfWellsInGrid ++;
			maxNrOfConnectionsPerWell = maxNrOfConnectionsPerWell < nrOfConnections ? nrOfConnections : maxNrOfConnectionsPerWell;
		}
	}




	/**
	 * Counts compdat lines, not connections, since one line can span several k layers; wells
	 * without lines are ignored and the result is 0 when there are none.
	 */
	public int getMaxNumberOfGridBlocksInAnyWell()
	{
		int maxNumberOfGridBlocks = 0;
		for (RosimWell opmWell : wells)
			if (opmWell.compdatLines != null)
				maxNumberOfGridBlocks = opmWell.compdatLines.size() > maxNumberOfGridBlocks ? opmWell.compdatLines.size() : maxNumberOfGridBlocks;
		return maxNumberOfGridBlocks;
	}





	/**
	 * Arguments come in i, j, k order, but voxet arrays are stored [k][j][i].
	 */
	public float getPropertyValue(String propertyName, int i, int j, int k) throws Exception
	{
		return eclipseGrid.getPropertyVoxet(propertyName).getValues()[k][j][i];
	}



	/**
	 * useWicalcVerticalWells picks the vertical-only well index calculation.
	 */
	public void wiCalcAllWells() throws Exception
	{
		if (useWicalcVerticalWells)
			WiCalc.wiCalcRosimWellsVerticalOnly(this, progressTracker);
		else
			WiCalc.wiCalcRosimWells(this, progressTracker);
	}




	/**
	 * Needs hexGrid2d and licenseShapeFile set. The array has one entry per cell, hence node
	 * counts minus one.
	 */
	public void calcLicenseIJValues() throws Exception
	{
		progressTracker.addLogText("Processing license outline...\n");
		// read shapefile here to determine which i-j blocks in the core area are inside the license block
		if (!licenseShapeFile.exists())
			progressTracker.setLogError("The 'license shape file' (Other Settings tab) cannot be found: "
					+ licenseShapeFile.getPath());
		ShapeFile shapefile = new ShapeFile(licenseShapeFile.getAbsolutePath());
		shapefile.initialize(progressTracker);
		// 0 = all corners outside, 1 = all corners inside, 2 = partly inside
		int licIndex = -1;
		licenseIJValues = new float[hexGrid2d.N_x-1][hexGrid2d.M_y-1];
		for (int i=0; i<hexGrid2d.N_x-1; i++)
		{
			for (int j=0; j<hexGrid2d.M_y-1; j++)
			{
				boolean firstCorner = true;
				for (Vector3d vector : hexGrid2d.getCellVectors(i, j))
				{
					boolean cornerInside = shapefile.containsPoint(vector.x, vector.y);

					// The first corner sets 0 or 1; any later corner that disagrees sets 2, which
					// no later corner can undo.
					if (firstCorner) { licIndex = cornerInside ? 1 : 0; firstCorner = false; }
					else if ((cornerInside && licIndex == 0) || (!cornerInside && licIndex == 1))
						licIndex = 2;
				}
				licenseIJValues[i][j] = licIndex;
			}
		}
	}




	/**
	 * The finally block closes the file stream even when writeObject fails.
	 */
	public void writeDoubletCalcInputFile(File file) throws Exception
	{
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try
		{
			//Wrap the FileOutputStream with a ObjectOutputStream
			ObjectOutputStream objectOutputStream = new ObjectOutputStream( fileOutputStream );

			objectOutputStream.writeObject( this );

			objectOutputStream.close();
		}
		finally
		{
			fileOutputStream.close();
		}
	}



	/**
	 * Places the aquifer top at depth by starting the model at depth minus the default thicknesses
	 * of the layers above it. Example: depth 2000 under layers of 500 and 300 gives a model top at
	 * 1200. initRefPres becomes 200 there.
	 */
	public void setAquiferPropsForThermogisHto(double depth, double h, double tres,
			double ntg, double phi, double k, double anisotropy, double salinity,
			double wellDistance, double filterFraction)
		throws Exception
{
	double overburdenThickness = 0;
		ModelLayer aquiferLayer = getAquiferModelLayer();

		for (ModelLayer modelLayer : modelLayers)
		{
			if (modelLayer == aquiferLayer)
				break;
			overburdenThickness += modelLayer.thicknessProp.getDefaultValue();
		}
		// set top depth of first layer
		modelTopDepthProperty.setDefaultValue(depth-overburdenThickness);
		aquiferLayer.thicknessProp.setDefaultValue(h);

		initRefDepth = depth;
		initRefPres = depth/10.;

		Grid2DProperty layerTopDepthProp = modelTopDepthProperty;

		// update depths
		for (ModelLayer modelLayer : modelLayers)
		{
			modelLayer.topDepthProp = layerTopDepthProp;
			modelLayer.baseDepthProp = layerTopDepthProp.copy();
			modelLayer.baseDepthProp.setGridValuesToAtimesThisPropPlusBtimesOtherProp(1.f, 1.f, modelLayer.thicknessProp);
			layerTopDepthProp = modelLayer.baseDepthProp;
		}

		// The start temperature is chosen so the mid-aquifer reaches tres with a per-km gradient.
		// Example: tres 80, gradient 31, depth 2000, h 100 gives 80-31*2.05 = 16.45.
		double tempGradient = aquiferLayer.tempGradientProp.getDefaultValue();
		aquiferLayer.tempInitProp.setDefaultValue(tres-tempGradient*(depth+h/2.)/1000.);

		aquiferLayer.ntgProp.setDefaultValue(ntg);
		aquiferLayer.poroProp.setDefaultValue(phi);
		aquiferLayer.permXProp.setDefaultValue(k);
		aquiferLayer.permYProp.setDefaultValue(k);
		aquiferLayer.permZProp.setDefaultValue(k/anisotropy);

		aquiferLayer.salinity = salinity;

		// update well locations and perforation depths
		double topBottomClosedSection = h*(1.-filterFraction)/2.;
		wells.get(1).wellHeadX = wells.get(0).wellHeadX + wellDistance;
		wells.get(0).topPerfMD = depth + wells.get(0).kellyBushing + topBottomClosedSection;
		wells.get(0).basePerfMD = depth + h + wells.get(0).kellyBushing-topBottomClosedSection;
		wells.get(1).topPerfMD = depth + wells.get(1).kellyBushing + topBottomClosedSection;
		wells.get(1).basePerfMD = depth + h + wells.get(1).kellyBushing-topBottomClosedSection;

		// Clearing the grid makes buildEclipseGrid build a new one from the changed layers.
		eclipseGrid = null;
	}



	/**
	 * Returns {rock density, rock heat capacity} of the aquifer layer.
	 */
	public double[] getAquiferRockDensHeatCap() throws Exception
	{
		double[] rockDensHeatCap = new double[2];
		ModelLayer aquiferLayer = getAquiferModelLayer();
		rockDensHeatCap[0] = aquiferLayer.rockDensity;
		rockDensHeatCap[1] = aquiferLayer.rockHeatCapacity;
		return rockDensHeatCap;
	}




	/**
	 * Matches the first layer named "aquifer" in any letter case; without one, setError is called
	 * and null is returned.
	 */
	private ModelLayer getAquiferModelLayer() throws Exception
	{
		ModelLayer aquiferLayer = null;
		for (ModelLayer modelLayer : modelLayers)
			if (modelLayer.name.toLowerCase().equals("aquifer"))
			{
				aquiferLayer = modelLayer;
				break;
			}

		if (aquiferLayer == null)
			progressTracker.setError("No layer found with name 'aquifer': such a layer has to exist in the input ROSIM .xml file");
		return aquiferLayer;
	}



	/**
	 * Writes the files without printing any keywords.
	 */
	public void writeEgrid(File file) throws Exception
	{
		writeEgrid(file, 0, 0, 0, null);
	}



	// optionally print keywords to screen when maxValuesToPrint > 0
	// optionally print specific keywords when list of keywords is added
	public void writeEgrid(File file, int maxKeywordsToPrint, int maxValuesToPrint, int maxReportStepsToPrint, List<String> keywordsToPrint)
			throws Exception
	{
		// The keyword container is built from this object's current state; printing happens only
		// when maxValuesToPrint is above 0.
		EclKeywordCreator eclKeywordCreator = new EclKeywordCreator(this);
		EclBinKeywordContainer eclBinKeywordContainer = eclKeywordCreator.getKeywordContainer();
		EclBinIO.writeAllEclFiles(file, eclBinKeywordContainer);
		if (maxValuesToPrint > 0)
			EclBinIO.printAllKeywords(eclBinKeywordContainer, maxKeywordsToPrint, maxValuesToPrint, maxReportStepsToPrint, keywordsToPrint);
	}


}

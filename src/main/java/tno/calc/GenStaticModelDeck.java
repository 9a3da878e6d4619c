/*
 * Turns the property inputs held by PropertyFactory into a RosimData model and writes the static
 * simulation input from it. calculate() stores the tracker, creates a fresh RosimData and calls
 * readPropertyValues(), which fills the model and sets the output file fields. It then builds the
 * grid, writes the GRDECL grids, obtains well indices, writes the OPM decks and DoubletCalc input,
 * and produces a static-model EGRID. The private steps share rosimData, the file fields and
 * progressTracker, so they only work after readPropertyValues() has run in that order. Each step
 * returns the paths it created, and these are joined into one summary that goes to the log.
 */
package tno.calc;

import java.io.File;
import java.nio.file.AccessDeniedException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

import tno.ROSIMAPP;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.eclipsegrid.EclipseGridWriter;
import tno.geoenergy.data.eclipsegrid.OpmDeckWriter;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.data.rosim.RosimWell;
import tno.geoenergy.data.rosim.WicalcWellGeomWriter;
import tno.geoenergy.gui.Calculation;
import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.gui.ProgressTrackerConsole;
import tno.geoenergy.properties.Grid2DProperty;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.SpreadsheetProperty;
import tno.geoenergy.properties.WellProperty;
import tno.geoenergy.properties.WellSpreadsheetProperty;
import tno.geoenergy.properties.WellStringProperty;
import tno.gui.RosimFilesUtil;
import tno.gui.RosimProperties;

/**
 * Runs as a Calculation: readPropertyValues() loads the inputs and calculate() runs the whole
 * pipeline, so callers normally use only calculate().
 */
public class GenStaticModelDeck implements Calculation {
	/**
	 * Set only by calculate(); while it is null, setLogError throws instead of logging and
	 * setLogWarning prints to the console.
	 */
	private ProgressTracker progressTracker;
	private RosimData rosimData;
	private File scenDir;	
	private File customGrdeclFile;
	private File opmDeckFile;
	private File opmOnephaseDeckFile;
	private File grdeclOpmFile;
	private File grdeclDoubletCalcFile;
	/**
	 * Read from the property's numeric value and passed unchanged to every OpmFlow run.
	 */
	private int opmRunEnvironment;	
	private String scenName;
	/**
	 * When null, calculate() computes well indices; a file here, set by setCompdatFile or by the
	 * custom-compdat option, replaces that computation.
	 */
	private File compdatFile = null;
	/**
	 * Passed to readCompdatFile for a user compdat file; true when the input says NTG is not
	 * already included.
	 */
	boolean fixNtgCompdat = false;
	private boolean showInResInsight;

	/**
	 * Caps the combined warnings for flow-constraint dates outside the start–end range, counted
	 * over all wells together.
	 */
	public static final int MAX_FLOWCONSTRAINT_DATE_MESSAGES = 3;
	
	/**
	 * OPM mode to be used for WICALC file creation and QC calculation
	 */
	public static final int OPM_MODE_FOR_WICALC_QC = 1;

	public GenStaticModelDeck() {

	}

	/**
	 * Each property is read by key; a numeric value of 1.0 stands for true and any other value for
	 * false, and counts are cast from the stored double.
	 */
	@Override
	public void readPropertyValues() throws Exception {

		opmRunEnvironment = (int) PropertyFactory.getProperty(RosimProperties.IOPMRUNENV).getDefaultValue();

		// determine scenario(study) folder		
		File projectOutputDir = new File(PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR).getInput().toString());
		// The scenario folder is the output directory plus the scenario name and the folder
		// extension, for example "run1" plus that extension.
		scenName = PropertyFactory.getProperty(RosimProperties.IOUTPUTSCENNAME).getInput().toString();
		scenDir = new File(projectOutputDir, scenName + RosimFilesUtil.getOutputFolderExtension());

		// create rosimData object and create scenario folder if needed
		if (rosimData == null ) {
			// With no model yet, a console-backed RosimData is made and the scenario folder is not
			// created here; calculate() always supplies a model first, so it goes through the
			// branch below instead.
			rosimData = new RosimData(new ProgressTrackerConsole());
		}
		else if (!scenDir.exists()) {
			RosimFilesUtil.createNewScenarioFolderStatic(scenDir, null);
		}
		
		// These four paths all derive from scenDir and scenName and are used later by the writer
		// steps.
		opmDeckFile         		  = RosimFilesUtil.getOpmDeckFile(scenDir, scenName);
		opmOnephaseDeckFile 		  = RosimFilesUtil.getOpmOnePhaseDeckFile(scenDir, scenName);
		grdeclOpmFile               = RosimFilesUtil.getOpmGrdeclFile(scenDir, scenName);
		grdeclDoubletCalcFile      	  = RosimFilesUtil.getDoubletCalcGrdeclFile(scenDir, scenName);		
		
		// Get custom grid file to be able to use your own grid file
		customGrdeclFile =new File(PropertyFactory.getProperty(RosimProperties.ICUSTOMGRDECLFILE).getInput().toString());
		// Read use custom grdecl file flag
		rosimData.useCustomGrdecl = PropertyFactory.getProperty(RosimProperties.IUSECUSTOMGRDECL).getDefaultValue()==1.0;
		// Get license shape file
		File licenseShapeFile;
		String licenseFileString = (String) PropertyFactory.getProperty(RosimProperties.ILICENSESHAPEFILE).getInput();
		// An empty string, null or the literal "none" all mean no license shape; a path that does
		// not exist is reported and leaves the previous licenseShapeFile value unchanged.
		if (licenseFileString!=null && !licenseFileString.isEmpty() && !licenseFileString.equals("none") ) {
			if (new File(licenseFileString).exists()) {
				licenseShapeFile = new File(licenseFileString);
				rosimData.licenseShapeFile=licenseShapeFile;
			}
			else
				progressTracker.setLogError("License shape file could not be found:\n"+licenseFileString);
		}
		else {
			rosimData.licenseShapeFile=null; // no license shape file given
		}

		// A custom GRDECL supplies the geometry, so origin, spacing, cell counts and layers are
		// read only when the grid is built from properties.
		if (rosimData.useCustomGrdecl) {
			rosimData.addCustomGrdeclFile(customGrdeclFile);
		}
		else {
			// Initialize model grid data
			rosimData.originX = PropertyFactory.getProperty(RosimProperties.IXMIN).getDefaultValue();
			rosimData.originY = PropertyFactory.getProperty(RosimProperties.IYMIN).getDefaultValue();
			rosimData.dx = PropertyFactory.getProperty(RosimProperties.IDX).getDefaultValue();
			rosimData.dy = PropertyFactory.getProperty(RosimProperties.IDY).getDefaultValue();
			rosimData.nx = (int) PropertyFactory.getProperty(RosimProperties.INX).getDefaultValue();
			rosimData.ny = (int) PropertyFactory.getProperty(RosimProperties.INY).getDefaultValue();

			rosimData.modelTopDepthProperty = (Grid2DProperty) PropertyFactory.getProperty(RosimProperties.IMODEL3DTOPDEPTH);

			// Initialize model grid layers
			String model3DDirFilepath = PropertyFactory.getProperty(RosimProperties.IMODEL3DDIR).getInput().toString();
			rosimData.model3DDir = new File(model3DDirFilepath); 

			// Each spreadsheet row is one model layer, added in row order.
			List<List<String>> modelLayersLists = ((SpreadsheetProperty)PropertyFactory.getProperty(RosimProperties.IMODEL3DLAYERS)).getValues();

			for (List<String> modelLayerParamsList : modelLayersLists) {
				rosimData.addModelLayer(modelLayerParamsList);
			}
		}

		// Initialize reservoir parameters
		rosimData.initRefDepth = PropertyFactory.getProperty(RosimProperties.IINITREFDEPTH).getDefaultValue();
		rosimData.initRefPres = PropertyFactory.getProperty(RosimProperties.IINITREFPRES).getDefaultValue();
		rosimData.waterViscTempDep = PropertyFactory.getProperty(RosimProperties.IWATERVISCTEMPDEP).getDefaultValue()==1.0;
		rosimData.waterDensTempDep = PropertyFactory.getProperty(RosimProperties.IWATERDENSTEMPDEP).getDefaultValue()==1.0;

		double tempTopBottomOption = PropertyFactory.getProperty(RosimProperties.ITEMPTOPBOTTOMOPTION).getDefaultValue();
		rosimData.noFlowBoundary = PropertyFactory.getProperty(RosimProperties.INOFLOWBOUNDARY).getDefaultValue() == 1.0;

		// Both flags are cleared first: option 1 sets tempTopBottomOption, option 2 sets
		// includeWall, and any other value leaves both false.
		rosimData.tempTopBottomOption=false;
		rosimData.includeWall=false;
		if(tempTopBottomOption==1.0)
			rosimData.tempTopBottomOption=true;
		else if (tempTopBottomOption==2.0)
			rosimData.includeWall=true;
		
		// Only beta builds read these settings from the inputs; other builds force fixed values,
		// including the OPM-based well index path.
		if (ROSIMAPP.isBetaVersion) {
			rosimData.useLinuxOpmAndWicalc = PropertyFactory.getProperty(RosimProperties.IUSELINUXOPMANDWICALC).getDefaultValue()==1.0; 
			rosimData.useWicalcVerticalWells = PropertyFactory.getProperty(RosimProperties.IUSEWICALCVERTICALWELLS).getDefaultValue()==1.0; 
			rosimData.wellCellsInjTemp = PropertyFactory.getProperty(RosimProperties.IWELLCELLSINJTEMP).getDefaultValue()==1.0; 
			rosimData.dcNrOfCalcIntervals = (int) PropertyFactory.getProperty(RosimProperties.IDCNROFCALCINTERVALS).getDefaultValue();
			rosimData.calcSubsidence = PropertyFactory.getProperty(RosimProperties.ICALCSUBSIDENCE).getDefaultValue()==1.0;
			rosimData.force9point = PropertyFactory.getProperty(RosimProperties.IFORCE9POINT).getDefaultValue()==1.0;
			rosimData.dcAdditionalOutput = PropertyFactory.getProperty(RosimProperties.IDCADDITIONALOUTPUT).getDefaultValue()==1.0;
		} else {
			// set parameters to default values for non-beta versions
			rosimData.useLinuxOpmAndWicalc = true;
			rosimData.useWicalcVerticalWells = true;
			rosimData.wellCellsInjTemp = true;
			rosimData.dcNrOfCalcIntervals = 1;
			rosimData.calcSubsidence = false;
			rosimData.force9point = false;
			rosimData.dcAdditionalOutput = false;
		}
		
		// Initialize time parameters
		rosimData.startDate = LocalDate.ofEpochDay((long) PropertyFactory.getProperty(RosimProperties.ISTARTDATE).getDefaultValue());
		rosimData.endDate = LocalDate.ofEpochDay((long) PropertyFactory.getProperty(RosimProperties.IENDDATE).getDefaultValue());
		rosimData.reportStepTimeUnit = (int) PropertyFactory.getProperty(RosimProperties.IREPORTINGSTEPTIMEUNIT).getDefaultValue();
		rosimData.reportStepIncr = (int) PropertyFactory.getProperty(RosimProperties.IREPORTSTEPINCREMENT).getDefaultValue();

		rosimData.useCustomCompdat = PropertyFactory.getProperty(RosimProperties.IUSECUSTOMCOMPDAT).getDefaultValue()==1.0;
		// The compdat path is only checked when the custom-compdat option is on; otherwise
		// compdatFile keeps whatever setCompdatFile gave it.
		if (rosimData.useCustomCompdat) {
			String compdatFileString = (String) PropertyFactory.getProperty(RosimProperties.ICOMPDATFILE).getInput();
			if (new File(compdatFileString).exists()) {
				compdatFile = new File(compdatFileString);
			}
			else
				progressTracker.setLogError("Compdat file could not be found:\n"+compdatFileString);
			
			// A flag value of 0.0 gives true and any other value gives false.
			fixNtgCompdat = PropertyFactory.getProperty(RosimProperties.ICOMPDATNTGINCLUDED).getDefaultValue() == 0.0 ? true : false;
		}
	
		// create list of wells
		WellStringProperty wellNameProp = (WellStringProperty) PropertyFactory.getProperty(RosimProperties.IWELLNAME);
		WellStringProperty wellGroupProp = (WellStringProperty) PropertyFactory.getProperty(RosimProperties.IWELLGROUP);
		WellProperty wellHeadXProp = (WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLHEADX);
		WellProperty wellHeadYProp = (WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLHEADY);
		WellProperty wellKellyBushingProp = (WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLKELLYBUSHING);
		WellProperty wellTopPerfProp = (WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLTOPPERFMD);
		WellProperty wellBasePerfProp = (WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLBASEPERFMD);
		WellProperty wellDiameterProp = (WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLDIAMETER);
		WellProperty wellSkinProp = (WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLSKIN);
		WellProperty wellRefineTarget = (WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLREFINETARGET);
		WellProperty wellRefineRange = (WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLREFINERANGE);
		
		int nrOfDatesBeforeOrAfter=0;
		boolean maxFlowConstraintsWarningGiven=false;
		// The well count comes from getITYPEVECTOR(), and every per-well property array is indexed
		// by the same iWell.
		for (int iWell=0; iWell<PropertyFactory.getITYPEVECTOR(); iWell++) {
			RosimWell opmWell = rosimData.addWell(wellNameProp.getValues()[iWell], wellGroupProp.getValues()[iWell], 
					wellHeadXProp.getValues()[iWell], wellHeadYProp.getValues()[iWell],
					wellKellyBushingProp.getValues()[iWell], wellTopPerfProp.getValues()[iWell],
					wellBasePerfProp.getValues()[iWell], wellDiameterProp.getValues()[iWell], 
					wellSkinProp.getValues()[iWell], wellRefineTarget.getValues()[iWell],
					(int)wellRefineRange.getValues()[iWell]);
			
			Vector<List<List<String>>> deviationData = ((WellSpreadsheetProperty)PropertyFactory.getProperty(RosimProperties.IWELLDEVIATION)).getValues();
			// Fewer than two deviation points is reported, but any points present are still added
			// below.
			if (deviationData.get(iWell).size()<2) {
				setLogError("Problem reading well trajectory for well: '" + opmWell.name + "', specify at least two deviation points");
			}
			// Each row holds three numeric columns; a row that does not parse is reported and
			// skipped, and the remaining rows are still added.
			for (List<String> deviationPoint : deviationData.get(iWell)) {
				try {
					opmWell.addDeviationPoint(Double.parseDouble(deviationPoint.get(0)), Double.parseDouble(deviationPoint.get(1)), Double.parseDouble(deviationPoint.get(2)) );
				}
				catch (NumberFormatException e) {
					setLogError("Problem reading well trajectory for well: '" + opmWell.name +
							"', deviation point: '" + deviationPoint.get(0) +", "+deviationPoint.get(1)+", "+deviationPoint.get(2)+"'");
				}
			}

			Vector<List<List<String>>> flowConstraintsData = ((WellSpreadsheetProperty)PropertyFactory.getProperty(RosimProperties.IWELLFLOWPROFILE)).getValues();
			// Columns 0–2 give year, month and day, and columns 3–5 give the three values of the
			// constraint change.
			for (List<String> flowConstraint : flowConstraintsData.get(iWell)) {
				try {
					LocalDate date = LocalDate.of(Integer.parseInt(flowConstraint.get(0)), Integer.parseInt(flowConstraint.get(1)), Integer.parseInt(flowConstraint.get(2)) );
					// Dates outside the start–end range are counted and dropped, and only in-range
					// dates reach the well.
					if (date.isBefore(rosimData.startDate)) {
						nrOfDatesBeforeOrAfter++;
						if (nrOfDatesBeforeOrAfter<=MAX_FLOWCONSTRAINT_DATE_MESSAGES) {
							setLogWarning("flow constraint date '"+date.toString()+"' is before start date and will be ignored");
						}
					}
					else if (date.isAfter(rosimData.endDate)) {
						nrOfDatesBeforeOrAfter++;
						if (nrOfDatesBeforeOrAfter<=MAX_FLOWCONSTRAINT_DATE_MESSAGES) {
							setLogWarning("flow constraint date '"+date.toString()+"' is after end date and will be ignored");
						}
					}
					else {
						opmWell.addFlowConstraintChange(date, Double.parseDouble(flowConstraint.get(3)), Double.parseDouble(flowConstraint.get(4)), Double.parseDouble(flowConstraint.get(5)) );
					}
					// The suppression notice fires once, right after the third out-of-range date.
					// With five such dates, three warnings and the notice appear, and the last two
					// are silent.
					if (nrOfDatesBeforeOrAfter==MAX_FLOWCONSTRAINT_DATE_MESSAGES && !maxFlowConstraintsWarningGiven) {
						setLogWarning("Maximum number of flow constraint date warning messages reached.\nFurther messages will be suppressed.");
						maxFlowConstraintsWarningGiven=true;
					}
				}
				catch (DateTimeException e) {
					setLogError("Invalid date for well '" + opmWell.name +
							"': '" + flowConstraint.get(0)+"-"+flowConstraint.get(1)+"-"+flowConstraint.get(2)+"'");
				}
			}
		}
		// Runs only after every well has been added, so duplicates across the whole list are
		// caught.
		rosimData.checkWellNameDuplicates();

		// An error is raised when no well has any in-range flow constraint.
		if (rosimData.getConstraintDates().size()==0) {
			setLogError("No flow constraints found");
		}

		showInResInsight = PropertyFactory.getProperty(RosimProperties.IINPUTDECKRESIN).getDefaultValue()==1.0;
	}

	/**
	 * With a tracker the error is only recorded and control returns to the caller; without one the
	 * message becomes an exception.
	 */
	private void setLogError(String errorMessage) throws Exception {
		if (progressTracker==null)
			throw new Exception(errorMessage);
		progressTracker.setError(errorMessage);
	}

	private void setLogWarning(String warningMessage) throws Exception {
		if (progressTracker==null)
			System.out.println("WARNING: "+warningMessage);
		else
			progressTracker.addLogWarning(warningMessage);
	}
	
	/**
	 * Needs progressTracker, so it is valid only inside calculate().
	 */
	private void addLogText(String text) {
		progressTracker.addLogText(text);
	}
	
	
	/**
	 * The order matters: well positions and the grid must exist before initial pressures and
	 * GRDECL writing, and well indices must be computed or loaded before the decks are written.
	 */
	@Override
	public void calculate(ProgressTracker progressTracker) throws Exception {
		this.progressTracker = progressTracker;
		progressTracker.setProgress1(0.01);
		progressTracker.addLogText("Initializing static model\n\n");
		// A fresh model per run means readPropertyValues() takes the branch that creates a missing
		// scenario folder.
		rosimData = new RosimData(progressTracker);
		readPropertyValues();
		progressTracker.setProgress1(0.1);

		rosimData.calcXYZMdPerfs();
		// A custom GRDECL was already loaded by addCustomGrdeclFile, so the grid is built only
		// from the properties.
		if (!rosimData.useCustomGrdecl)
			rosimData.buildEclipseGrid();
		rosimData.calcInitPressures();

		progressTracker.setProgress1(0.2);
		String outputString = "\nThe following output has been created:\n" + generateGRDECLFiles();

		progressTracker.setProgress1(0.3);
		// With no compdat file, indices are computed; otherwise the given file is read with the
		// fixNtgCompdat flag.
		if (compdatFile==null) {
			outputString += calcWellIndices();
			progressTracker.setProgress1(0.4);
		}
		else {
			rosimData.readCompdatFile(compdatFile, fixNtgCompdat);	
		}
		outputString += generateFlowInputFiles();
		
		progressTracker.setProgress1(0.6);
		outputString +=  generateStaticModel();

		progressTracker.setProgress1(0.8);
		// The settings file that RosimDialog and ROSIMBatch write after this step.
		outputString +=  RosimFilesUtil.getLastRunSettingsFile(scenDir, scenName).getAbsolutePath()+"\n";
		
		progressTracker.addLogText(outputString+"\n");
		if(RosimData.consoleOutput)
			System.out.println("===== GenStaticModelDeck.java finished =====\n");

		// Pauses 10 ms before the tracker is marked finished.
		TimeUnit.MILLISECONDS.sleep(10);
		progressTracker.setFinished();
	}

	/**
	 * Writes the same in-memory grid twice, to the OPM path and to the DoubletCalc path, each with
	 * a different third writer argument.
	 */
	private String generateGRDECLFiles() throws Exception {
		addLogText("Creating 3D GRDECL grid\n");
		new EclipseGridWriter(grdeclOpmFile.getAbsolutePath(), rosimData.eclipseGrid, 1, null);
		// write the same grdecl file for the DoubletCalc geometry
		new EclipseGridWriter(grdeclDoubletCalcFile.getAbsolutePath(), rosimData.eclipseGrid, 0, null);
		return grdeclOpmFile.getAbsolutePath()+"\n" + grdeclDoubletCalcFile.getAbsolutePath()+"\n";
	}
	
	/**
	 * On the OPM path the indices come from a separate OPM run; otherwise wiCalcAllWells computes
	 * them in process. The returned text also lists the two deck paths.
	 */
	private String calcWellIndices() throws Exception {
		addLogText("Calculating well indices\n");
		String wicalcOutputString="";
		if (rosimData.useLinuxOpmAndWicalc) {
			addLogText("\n===== OPM run for well indices calculation =====\n");
			wicalcOutputString = wicalcUsingOpm();
		}
		else
			rosimData.wiCalcAllWells();
		return wicalcOutputString + opmDeckFile.getAbsolutePath()+"\n" + opmOnephaseDeckFile.getAbsolutePath()+"\n";
	}
	
	/**
	 * Both decks refer to the grid by its bare file name, not by a full path. The one-phase deck
	 * differs from the other only in the second writeFile argument (0 instead of 1).
	 */
	private String generateFlowInputFiles() throws Exception {		
		addLogText("Creating flow input files\n");
		new OpmDeckWriter(opmDeckFile.getAbsolutePath(), grdeclOpmFile.getName(), rosimData ).writeFile(0, 1);
		new OpmDeckWriter(opmOnephaseDeckFile.getAbsolutePath(), grdeclOpmFile.getName(), rosimData ).writeFile(0, 0);
		// The DoubletCalc input is placed in the same folder as the OPM deck.
		File doubletCalcInputFile = RosimFilesUtil.getDoubletCalcInputFile(opmDeckFile.getParentFile(), scenName);
		rosimData.writeDoubletCalcInputFile(doubletCalcInputFile);
		return opmDeckFile.getAbsolutePath()+"\n" + opmOnephaseDeckFile.getAbsolutePath()+"\n"+
			   doubletCalcInputFile.getPath()+"\n";
	}
	
	/**
	 * On the OPM path a deck run by OpmFlow produces the EGRID; otherwise RosimData writes the
	 * EGRID directly and ResInsight is opened only when requested.
	 */
	private String generateStaticModel() throws Exception {
		addLogText("Creating Static Model EGRID files \n");
		File staticModelDir = RosimFilesUtil.getStaticModelDir(scenDir, scenName);
		// The return value of mkdir is ignored, so a folder that already exists is simply reused.
		staticModelDir.mkdir();
		File staticModelOpmDeckFile = new File (staticModelDir, scenName + "_STATIC_MODEL" + ".DATA");
		File staticModelGrdeclFile = new File (staticModelDir, scenName + "_STATIC_MODEL" + ".GRDECL");
		File staticModelEgrdFile = RosimFilesUtil.getStaticEgridFile(scenDir, scenName);
		if (rosimData.useLinuxOpmAndWicalc) {
			progressTracker.addLogText("\n===== OPM STATIC MODEL run =====\n");
			try {
				// The grid is copied next to the static deck because the deck names it by file
				// name only.
				FileUtils.copyFile(grdeclOpmFile, staticModelGrdeclFile);
			} catch (AccessDeniedException ade) {
				setLogError("File not accessible, check if (old) static model file folder is use");
			}
			new OpmDeckWriter(staticModelOpmDeckFile.getAbsolutePath(), staticModelGrdeclFile.getName(), rosimData).writeFile(1, 1);
			OpmFlow opmFlow = new OpmFlow();
			opmFlow.setInput(opmRunEnvironment, ".", staticModelOpmDeckFile, showInResInsight, false, staticModelEgrdFile, 1);
			opmFlow.calculate(progressTracker);
		}
		else {
			rosimData.writeEgrid(staticModelEgrdFile);
			if (showInResInsight) {
				ViewModel viewModel = new ViewModel();
				viewModel.setInput(staticModelEgrdFile, showInResInsight, false);
				viewModel.calculate(progressTracker);
			}
		}
		return staticModelDir.toPath()+ " (directory)\n";
	}
	
	/**
	 * Sets up a separate wicalc folder holding a grid copy, a mode-2 deck and a well geometry
	 * file, then runs OPM. The compdat file that run produces is read back into the model.
	 */
	private String wicalcUsingOpm() throws Exception{
		File wicalcDir = RosimFilesUtil.getWicalcDir(scenDir, scenName);
		wicalcDir.mkdir();
		File wicalcOpmDeckFile = new File (wicalcDir, scenName + "_WICALC" + ".DATA");
		File wicalcGrdeclFile = new File (wicalcDir, scenName + "_WICALC" + ".GRDECL");
		try {
			// An access-denied copy failure is routed to setLogError; other I/O failures propagate
			// out of the method.
			FileUtils.copyFile(grdeclOpmFile, wicalcGrdeclFile);
		} catch (AccessDeniedException ade) {
			setLogError("File not accessible, check if (old) wicalc file or folder is use");
		}
		new OpmDeckWriter(wicalcOpmDeckFile.getAbsolutePath(), wicalcGrdeclFile.getName(), rosimData).writeFile(2, 1);
		OpmFlow opmFlow = new OpmFlow();
		opmFlow.setInput(opmRunEnvironment, ".", wicalcOpmDeckFile, false, false, null, 1 );
		File wellGeomFile = new File(wicalcDir,scenName + "_WICALC" + "_well_geom" + ".txt");
		// The geometry file must exist before opmFlow.calculate, because it is handed to the run
		// as an input.
		new WicalcWellGeomWriter(wellGeomFile.getAbsolutePath(), rosimData, progressTracker).writeFile();
		// This local variable shadows the compdatFile field, so the field stays unchanged by this
		// step.
		File compdatFile = new File(wicalcDir,scenName + "_WICALC" + "_compdat" + ".txt");
		opmFlow.setWicalcFiles(wellGeomFile, compdatFile);
		opmFlow.calculate(progressTracker);
		
		// load global coordinates directly before reading the compdat file
		EclipseGrid.directLoadGlobalCoords = true;
		rosimData.readCompdatFile(compdatFile, true);	
		
		return wicalcDir.toPath()+ " (directory)\n";
	}

	/**
	 * Returns the model filled by the last readPropertyValues() or calculate(), or null if neither
	 * has run.
	 */
	public RosimData getRosimData()	{
		return rosimData;
	}

	/**
	 * Must be called before calculate(): a non-null file there skips the well index calculation.
	 */
	public void setCompdatFile(File compdatFile) {
		this.compdatFile = compdatFile;
	}
	
}

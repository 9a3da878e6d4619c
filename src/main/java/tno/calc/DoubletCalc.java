/*
 * Runs a doublet aquifer calculation, either once from scenario files or period by period for
 * sequential coupling. The one-off path reads output locations and a serialized RosimData from the
 * scenario directory, then builds an AquiferProject. It runs a 3D calculation that writes voxet
 * and EGRID output, then optionally passes the EGRID to ViewModel. The sequential path takes
 * RosimData directly and keeps one AquiferProject in a field. initializeSequential must run before
 * the other sequential methods, because they all use that field.
 */
package tno.calc;

import quamevan.AquiferProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import pcg.SymBandMatrix;

import tno.geoenergy.data.eclbin.EclBinKeywordContainer;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.gui.Calculation;
import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.properties.PropertyFactory;
import tno.gui.RosimFilesUtil;
import tno.gui.RosimProperties;

/**
 * Calculates the doublet model
 */
public class DoubletCalc implements Calculation {
	private RosimData rosimData;
	private File grdeclFile;
	private File voxetOutputDir;
	private File staticModelEgridFile;
	private File egridFile;
	private boolean show3DModelInResInsight;
	private boolean showWellsInResInsight;
	
	/**
	 * Set only by initializeSequential; every sequential method reads it without a null check.
	 */
	private AquiferProject seqAquiferProject;

	public DoubletCalc() {this(false);};
	
	public DoubletCalc(boolean dynamicProps) {
		// This is a static flag, so the choice applies to every AquiferProject, not only the one
		// this object creates.
		AquiferProject.useDynamicProps = dynamicProps;
	}
	
	@Override
	public void readPropertyValues() throws Exception {
		File projectOutputDir = new File(PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR).getInput().toString());
		String scenName = PropertyFactory.getProperty(RosimProperties.IOUTPUTSCENNAME).getInput().toString();
		// The scenario directory is the output directory joined with the scenario name plus the
		// output folder extension; the file getters below resolve inside it.
		File scenDir = new File(projectOutputDir, scenName + RosimFilesUtil.getOutputFolderExtension());
		
		grdeclFile = RosimFilesUtil.getDoubletCalcGrdeclFile(scenDir, scenName);
		File doubletCalcDir = RosimFilesUtil.getDoubletCalcDir(scenDir, scenName);
		if (!doubletCalcDir.exists()) {
			doubletCalcDir.mkdirs();
		}
		voxetOutputDir = new File(doubletCalcDir, "voxet");
		voxetOutputDir.mkdirs();
		staticModelEgridFile = RosimFilesUtil.getStaticEgridFile(scenDir, scenName);
		// A null value tells calculate3D that there is no static model file to use.
		if (!staticModelEgridFile.exists()) {
			staticModelEgridFile = null;
		}
		egridFile = RosimFilesUtil.getDoubletCalcEgridFile(scenDir, scenName);
		// Both flags read the property's default value, not its input. They are true only when
		// that value equals exactly 1.0.
		show3DModelInResInsight = PropertyFactory.getProperty(RosimProperties.IOUTPUTRESIN3DMODEL).getDefaultValue() == 1.0;
		showWellsInResInsight = PropertyFactory.getProperty(RosimProperties.IOUTPUTRESINWELLS).getDefaultValue() == 1.0;

		// Read errors stop the calculation.
		try (FileInputStream fileInputStream = new FileInputStream(RosimFilesUtil.getDoubletCalcInputFile(scenDir, scenName))) {
			// The file must hold one serialized RosimData object; any other type fails the cast
			// and stops the calculation.
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			rosimData = (RosimData) objectInputStream.readObject();
			objectInputStream.close();
		}
	}

	@Override
	public void calculate(ProgressTracker progressTracker) throws Exception {
		// When the data is null, properties are read again only if grdeclFile is still null,
		// meaning readPropertyValues has not yet run.
		AquiferProject aquiferProject = getAquiferProject(progressTracker);
		if (RosimData.consoleOutput) {
			PropertyFactory.printAllProperties();
		}
		// The last argument false selects the one-off mode. The sequential methods pass true with
		// null output locations instead.
		aquiferProject.calculate3D(voxetOutputDir, progressTracker, staticModelEgridFile, egridFile, false);

		if (show3DModelInResInsight || showWellsInResInsight) {
			ViewModel viewModel = new ViewModel();
			viewModel.setInput(egridFile, show3DModelInResInsight, showWellsInResInsight);
			viewModel.calculate(progressTracker);
		}
		System.out.println(" === DoubletCalc.java finished ===");
		if (progressTracker!=null) {
			progressTracker.addLogText("\nThe following output has been created:\n"+filesWrittenListString());
			progressTracker.setLogFinished();
		}
	}
	
	private AquiferProject getAquiferProject(ProgressTracker progressTracker) throws Exception {
		return getAquiferProject(progressTracker, null);
	}

	private AquiferProject getAquiferProject(ProgressTracker progressTracker, RosimData rosimData) throws Exception {
		// Property files are read only when no data is passed and no grid file is set yet;
		// otherwise a non-null argument replaces the stored data.
		if (rosimData==null && grdeclFile==null)
			readPropertyValues();
		else if (rosimData!=null)
			this.rosimData = rosimData;
		
		// These static switches are set before every project build, so they stay in force for any
		// later grid or matrix work in the process.
		EclipseGrid.directLoadGlobalCoords = true;
		SymBandMatrix.SINGLECORE = true;
		
		AquiferProject aquiferProject = new AquiferProject(3);
		aquiferProject.initiateAquiferProperties(this.rosimData, grdeclFile, progressTracker);
		return aquiferProject;
	} 
	
	// METHODES FOR SEQUENTIAL EXICUTION
	
	/**
	 * Initialize the object for sequential execution
	 * @throws Exception
	 */
	public void initializeSequential(RosimData rosimData) throws Exception {
	
		// initialize aquiferProject
		seqAquiferProject = getAquiferProject(null, rosimData);
		
		// the first calculation of 3D aquifer model
		seqAquiferProject.calculate3D(null, null, null, null, true);
	}
	
	/**
	 * calculate 3D aquifermodel for next timeperiod (for sequential simulation)
	 * @throws Exception 
	 */
	public void calcNextSeqTimeStep() throws Exception {

		// Each call advances one period, using the flows and temperatures last given to
		// setFlowsTempsNextSeqTimeStep.
		seqAquiferProject.calculate3D(null, null, null, null, true);
	}
	
	/**
	 * Set well flow and well temperature, to be used in the next sequential calculation
	 * @param flows
	 * @param temps
	 * @param nrOfHours
	 */
	public void setFlowsTempsNextSeqTimeStep(double[] flows, double[] temps, int nrOfHours) {
		seqAquiferProject.setFlowTempNextSeqTimeStep(flows, temps, nrOfHours);
	}

	public double[] getTempsLastSeqTimeStep() {
		return seqAquiferProject.getTempsLastSeqTimeStep();
	}

	public void reverseTimeSteps(int nrOfTimeSteps) throws Exception {
		seqAquiferProject.reverseTimeSteps(nrOfTimeSteps);
	}
	
	public String filesWrittenListString() {
		String filesWrittenMessage = "";
		// egridFile must be set, which readPropertyValues does. For each extension, "EGRID" in the
		// file name is replaced and the whole name is upper-cased, so lower-case letters in the
		// scenario name appear upper-case in the listed paths.
		for(String ext : EclBinKeywordContainer.EGRID_EXTENSIONS)
			filesWrittenMessage += new File(egridFile.getParentFile(), egridFile.getName().replace("EGRID", ext).toUpperCase()).getPath()+"\n";
		filesWrittenMessage += "\n";
	return filesWrittenMessage;
	}
}

/*
 * Runs a reservoir flow simulation on an input deck, either inside a Docker container or under
 * WSL, optionally followed by a well-completion step, and can then hand the grid file to a viewer
 * step. Input comes either from GUI properties, which readPropertyValues reads when calculate
 * starts, or from setInput, which turns that reading off. calculate builds each shell command as a
 * string first, then runs the environment checks, the simulation and the well step in that order.
 * Once the commands start, a finally block removes the container or kills the WSL process.
 */
package tno.calc;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.NoSuchElementException;
import java.util.Optional;

import tno.geoenergy.gui.Calculation;
import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.util.CMD;
import tno.geoenergy.util.CMDCommands;
import tno.geoenergy.util.DockerCommands;
import tno.gui.RosimFilesUtil;
import tno.gui.RosimProperties;

public class OpmFlow implements Calculation {  
	
	private ProgressTracker progressTracker;
	private File opmDeckFile;
	private String outputDirName;
	private File wellGeomFile = null;
	private File outputCompdatFile = null;
	private File egridFile = null;
	private CMD cmd;
	/**
	 * Default deck extension. Only the branch for a user-supplied deck in readPropertyValues
	 * overrides it, so scenario decks and setInput callers rely on it to derive the grid and
	 * output file names.
	 */
	private String opmDeckExt = ".DATA";
	/**
	 * 1 selects the full flow mode and its scenario files; any other value selects the one-phase
	 * variants. The value is also passed to the command builders.
	 */
	private int opmMode;
	/**
	 * 1 runs in Docker and 0 runs under WSL; any other value builds and runs no
	 * environment-specific commands.
	 */
	private int opmRunEnvironment;
	public static final String WSL_ENVIRONMENT="WSL Environment";
    public static final String DOCKER_CONTAINER="Docker Container";
	
    /**
     * Stays true until setInput is called. It decides whether calculate reads properties and
     * writes the final log lines, and it is passed to the simulation run.
     */
    private boolean inputFromGui = true; 
    private boolean show3DModelInResInsight;
	private boolean showWellsInResInsight;
	
	public OpmFlow(){
		
	}
	
	@Override
	public void readPropertyValues() throws Exception{
		opmRunEnvironment = (int)PropertyFactory.getProperty(RosimProperties.IOPMRUNENV).getDefaultValue();   
		opmMode = (int)PropertyFactory.getProperty(RosimProperties.IOPMFLOWMODE).getDefaultValue(); 
		
		// A value of 2 means the user names a deck file directly; otherwise the deck and grid
		// files are located in the scenario output folder.
		if (PropertyFactory.getProperty(RosimProperties.IFLOWSIMULATOROPTION).getDefaultValue()==2.0){
			opmDeckFile = new File(PropertyFactory.getProperty(RosimProperties.IOPMINPUTFILE).getInput().toString());
			
			// The extension is taken from the last dot. For example, case.data gives .data, output
			// folder case and grid file <deck dir>/case/CASE.EGRID.
			Optional<String> optExtension = Optional.ofNullable(opmDeckFile.getName())
					  .filter(f -> f.contains("."))
					  .map(f -> f.substring(opmDeckFile.getName().lastIndexOf(".")));
			try {
				// get() throws when the name has no dot; the error is logged and rethrown, so
				// the calculation stops.
				opmDeckExt = optExtension.get();
				outputDirName = opmDeckFile.getName().replace(opmDeckExt, "");
				egridFile = new File(new File(opmDeckFile.getParent(), outputDirName), opmDeckFile.getName().replace(optExtension.get(), ".EGRID").toUpperCase());
			}catch (NoSuchElementException e) {
				// Relies on progressTracker, which calculate assigns before calling this method.
				progressTracker.setLogError("flow input deck file must contain a dot followed by an extension");
				throw e;
			}
		}else{
			File projectOutputDir = new File(PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR).getInput().toString());
			String scenName = PropertyFactory.getProperty(RosimProperties.IOUTPUTSCENNAME).getInput().toString();
			File scenDir = new File(projectOutputDir, scenName+RosimFilesUtil.getOutputFolderExtension());
			if(opmMode==1) {
				outputDirName = scenName+"_OPM_FLOW";
				opmDeckFile = RosimFilesUtil.getOpmDeckFile(scenDir, scenName);
				egridFile = RosimFilesUtil.getOpmEgridFile(scenDir, scenName);
			}else {
				outputDirName = scenName+"_OPM_FLOW_ONEPHASE";
				opmDeckFile = RosimFilesUtil.getOpmOnePhaseDeckFile(scenDir, scenName);
				egridFile = RosimFilesUtil.getOpmOnePhaseEgridFile(scenDir, scenName);
			}
		}
		
		show3DModelInResInsight = PropertyFactory.getProperty(RosimProperties.IOUTPUTRESIN3DMODEL).getDefaultValue()==1.0;
		showWellsInResInsight = PropertyFactory.getProperty(RosimProperties.IOUTPUTRESINWELLS).getDefaultValue()==1.0;
	}
	
	public void setInput(int opmRunEnvironment,String outputDirName, File opmDeckFile, boolean show3DModelInResInsight, boolean showWellsInResInsight, File egridFile, int flowMode){
		this.opmRunEnvironment = opmRunEnvironment;
		// Marks the input as programmatic, so calculate skips readPropertyValues and the GUI log
		// output; opmDeckExt keeps its default .DATA.
		this.inputFromGui = false;
		this.outputDirName = outputDirName;
		this.opmDeckFile = opmDeckFile;
		this.show3DModelInResInsight = show3DModelInResInsight;
		this.showWellsInResInsight = showWellsInResInsight; 
		this.egridFile = egridFile;
		this.opmMode = flowMode;
	}
	
	/**
	 * A non-null wellGeomFile enables the well step. The deck file and outputCompdatFile must then
	 * also be non-null, because both are dereferenced when that command is built.
	 */
	public void setWicalcFiles(File wellGeomFile, File outputCompdatFile){
		this.wellGeomFile  = wellGeomFile;
		this.outputCompdatFile = outputCompdatFile;
	}
	
	@Override
	public void calculate(ProgressTracker progressTracker) throws Exception {
		this.progressTracker = progressTracker;
		if (inputFromGui) {
			readPropertyValues();
		}

		// Epoch seconds at a fixed +01:00 offset give each run its own container name; two runs
		// started in the same second would share a name.
		Long timeStamp = LocalDateTime.now().toEpochSecond(ZoneOffset.of("+01:00"));
		String containerName="rosim-container-"+timeStamp;
		String containerDataFolder = "rosim-data";
		
		String cmdTestDocker = "cmd /c " + DockerCommands.testDockerWithErrorMessage;
		
		String cmdTestImage = "cmd /c docker info >nul 2>nul "
				+ " && "
				+ DockerCommands.testImageWithErrorMessage;
		String cmdOPMAbruptTerminationMessage = "cmd /c "	+ CMDCommands.OPMABRUPTTERMINATIONMESSAGE;
		
		// Each docker step is prefixed with docker info and image inspect checks joined by &&, so
		// it runs only when the daemon and the image are available. The output of the checks is
		// discarded.
		String cmdRemoveContainer = "cmd /c docker info >nul 2>nul "
				+ " && docker image inspect opm_wicalc_2021.05 >nul 2>nul "
				+ " && "
				+ DockerCommands.removeContainer(containerName);
		
		String cmdTestWslFlow = "cmd /c "	+ CMDCommands.testWslFlowWithErrorMessage;
		String cmdTestWslWicalc = "cmd /c "	+ CMDCommands.testWslWicalcWithErrorMessage;
		
		String cmdCreateContainer = "";
		String cmdOpmSimulation = "";
		// With no deck file, the container and simulation commands stay empty strings.
		if (opmDeckFile != null) {
			if(opmRunEnvironment == 1) {
				cmdCreateContainer = "cmd /c docker info >nul 2>nul "
						+ " && docker image inspect opm_wicalc_2021.05 >nul 2>nul "
						+ " && "
						+ DockerCommands.createContainer(opmDeckFile.getParent(), containerName, containerDataFolder);
				cmdOpmSimulation = "cmd /c docker info >nul 2>nul "
						+ " && docker image inspect opm_wicalc_2021.05 >nul 2>nul "
						+ " && "
						+ DockerCommands.testContainer(containerName)
						+ " && "
						+ DockerCommands.opmSimulation(opmDeckFile.getName(), outputDirName, containerName, containerDataFolder, opmMode);
			}else if(opmRunEnvironment == 0) {
				// The deck folder becomes a WSL path, e.g. C:\runs\a turns into mnt/c/runs/a. echo
				// $$ prints the shell's PID, and exec replaces the shell with the simulator under
				// that same PID, which the finally block later kills through cmd.wslProcessID.
				cmdOpmSimulation = "cmd /c wsl -e  which flow_onephase_energy >nul 2>nul "
						+ " && "
						+ "wsl -e  sh -c \"echo $$; exec "
						+ CMDCommands.opmFlowCommand(opmDeckFile.getName(), outputDirName, opmDeckFile.getParent().replace("C:", "mnt/c").replace("\\", "/"), opmMode, true)
						+ "\"";
			}
		}
				
		String cmdWicalc = "";
		
		if (wellGeomFile != null){
			if(opmRunEnvironment == 1) {
				// The well step reads the grid written by the simulation, named after the deck
				// with its extension replaced by .EGRID and upper-cased.
				cmdWicalc = "cmd /c " + DockerCommands.wicalcRun(opmDeckFile.getName().replace(opmDeckExt, ".EGRID").toUpperCase(), wellGeomFile.getName(), outputCompdatFile.getAbsolutePath(), containerName, containerDataFolder);
			}else if(opmRunEnvironment == 0) {
				cmdWicalc = "cmd /c wsl -e  which wicalc_app >nul 2>nul "
						+ " && " 
						+ "wsl -e  sh -c \"echo $$; exec "
						+ CMDCommands.wicalcCommand(opmDeckFile.getName().replace(opmDeckExt, ".EGRID").toUpperCase(), wellGeomFile.getName(), outputCompdatFile.getAbsolutePath(), opmDeckFile.getParent().replace("C:", "mnt/c").replace("\\", "/"), true);
			}
		}
		cmd = new CMD (Runtime.getRuntime(), progressTracker);
		
		
		
		try{
			
			// The Docker branch must create the container here, because the simulation command
			// first tests that this container exists.
			if(opmRunEnvironment == 1) {
				cmd.runCommands(cmdTestDocker, true, false); //Test if docker exists. 
				
				cmd.runCommands(cmdTestImage, true, false); // Test if opm image for docker exists.
				
				cmd.runCommands(cmdCreateContainer, true, false); // Create a docker container and mount directory that contains the input deck
			
			}else if(opmRunEnvironment == 0) {
				cmd.runCommands(cmdTestWslFlow, true, false);

				if (wellGeomFile != null){
					cmd.runCommands(cmdTestWslWicalc, true, false);
				}
				
			}
			
			cmd.runCommands(cmdOpmSimulation, true, false, inputFromGui); //OPM simulation
			// After an abrupt end, a message is shown and opmErrorOccurred is set on cmd, but the
			// well step below still runs.
			if (cmd.opmTerminatedAbruptly) {
				cmd.runCommands(cmdOPMAbruptTerminationMessage, true, false); // show message that OPM has terminated abruptly
				cmd.opmErrorOccurred = true;
			}
			if (wellGeomFile!=null) {
				cmd.runCommands(cmdWicalc, true, false); // wicalc run if a well geometry file has been set
			}
		}finally {
			
			// The finally block runs even when a step throws, so the file list is logged and the
			// cleanup is attempted after every run that got this far.
			if (inputFromGui) {
				progressTracker.addLogText("\nThe following output has been created:\n" + filesWrittenListString());
			}
			if(opmRunEnvironment == 1) { 
				cmd.runCommands(cmdRemoveContainer, true, true); // remove docker container
			}else if(opmRunEnvironment == 0) {
				cmd.runCommands("cmd /c wsl -e  kill -9 "+cmd.wslProcessID + " >nul 2>nul " + " && " +
					CMD.progressTrackerLogErrorMessage("WSL process, ID "+cmd.wslProcessID + ", was killed."), true, true); //kill the WSL process
			}
		}

		// Reached only if no step threw; the viewer step takes the grid file from egridFile.
		if (show3DModelInResInsight || showWellsInResInsight) {
			ViewModel viewModel = new ViewModel();
			viewModel.setInput(egridFile, show3DModelInResInsight, showWellsInResInsight);
			viewModel.calculate(progressTracker);
		}
		System.out.println(" === OpmFlow.java finished ===");
		if (inputFromGui) {
			progressTracker.setLogFinished();
		}

	}

	
	
	/**
	 * Lists one expected output path per extension, e.g. deck case.DATA and extension .EXT give
	 * <deck dir>/<outputDirName>/CASE.EXT. The names are predicted from the deck name and are not
	 * checked on disk.
	 */
	public String filesWrittenListString() {

		String filesWrittenMessage = "";
		for (String ext : RosimFilesUtil.OPM_OUTPUT_FILES_EXTENSIONS) {
			filesWrittenMessage += new File(opmDeckFile.getParent(), outputDirName).getAbsolutePath() + File.separator
					+ opmDeckFile.getName().replace(opmDeckExt, ext).toUpperCase() + "\n";
		}		

		filesWrittenMessage += "\n";
		return filesWrittenMessage;
	}
}

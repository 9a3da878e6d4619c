/*
 * Finds an EGRID file and shows it in ResInsight through Windows cmd commands. A subclass's
 * readPropertyValues first calls this one to derive the scenario name and directory from the
 * output properties, then picks its own EGRID file and plot flags; setInput supplies these
 * directly instead. calculate reads the properties only when setInput was never called, then tests
 * for ResInsight before running the plot commands.
 */
package tno.calc;

import java.io.File;

import tno.geoenergy.gui.Calculation;
import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.util.CMD;
import tno.geoenergy.util.CMDCommands;
import tno.gui.RosimFilesUtil;
import tno.gui.RosimProperties;

public class ViewModel implements Calculation {
	/**
	 * Cleared by setInput so that calculate keeps the supplied file and flags instead of
	 * overwriting them from the properties.
	 */
	private boolean inputFromGui = true;
	
	protected boolean plot3DModel;
	protected boolean plotWellOutput;
	protected String scenName;
	protected File scenDir;
	protected File egridFile;

	@Override
	public void readPropertyValues() throws Exception {
		File projectOutputDir = new File(PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR).getInput().toString());
		scenName = PropertyFactory.getProperty(RosimProperties.IOUTPUTSCENNAME).getInput().toString();
		// The scenario directory sits inside the project output directory and is named from the
		// scenario name plus the output folder extension.
		scenDir = new File(projectOutputDir, scenName +	RosimFilesUtil.getOutputFolderExtension());
	}

	public void setInput(File egridFile, boolean plot3DModel, boolean plotWellOutput) {
		inputFromGui = false;
		
		this.egridFile = egridFile;
		this.plot3DModel = plot3DModel;
		this.plotWellOutput = plotWellOutput;
	}
	
	@Override
	public void calculate(ProgressTracker progressTracker)
			throws Exception {
		if(inputFromGui) {
			readPropertyValues();
		}
				
		if(!egridFile.exists()) {
			if(progressTracker != null) {
				progressTracker.setLogError("The following file could not be read: " + egridFile.getAbsolutePath());
			} else {
				System.err.println("The following file could not be read: " + egridFile.getAbsolutePath());
			}
		}
		
		String cmdTestResinsight = "cmd /c " + CMDCommands.testResinsightWithErrorMessage;
		// "where resinsight" exits with an error when ResInsight is not on the path, so "&&" skips
		// the show command that follows it.
		String cmdShow3DModelResInsight = "cmd /c where resinsight >nul 2>nul && " +
				CMDCommands.show3DModelResInsight(egridFile);
		String cmdShowWellsResInsight = "cmd /c where resinsight >nul 2>nul && " + 
				CMDCommands.showWellsResInsight(egridFile); 
		
		CMD cmd = new CMD(Runtime.getRuntime(), progressTracker);
		
		// Test ResInsight and give an error when not available
		cmd.runCommands(cmdTestResinsight, true, false);
		
		// If ResInsight not available, nothing will be plotted (cmd's start with "where resinsight && ...")
		if(plot3DModel) {
			cmd.runCommands(cmdShow3DModelResInsight, false, false);
		}
		if(plotWellOutput) {
			cmd.runCommands(cmdShowWellsResInsight, false, false);
		}

		System.out.println(" === ViewModel.java finished ===");
		
		if(progressTracker != null) {
			progressTracker.setLogFinished();
		}
	}
}

/*
 * Runs a simulation without the GUI, driven by command-line arguments. main builds the options and
 * parses once with only -h known, then parses again with the required -f. It reads the settings
 * file into the static project and writes -o, -d and some model options into the global
 * PropertyFactory properties. Finally it generates the static model and flow input deck, saves the
 * run's settings and runs one flow calculation. The steps share the static options, formatter and
 * project and those global properties, so they must run in this order.
 */
package tno;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import tno.calc.DoubletCalc;
import tno.calc.GenStaticModelDeck;
import tno.calc.OpmFlow;
import tno.calc.RosimProject;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.gui.ProgressTrackerConsole;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.StringProperty;
import tno.gui.RosimFilesUtil;
import tno.gui.RosimProperties;

/**
 * Command Line Interface Version of ROSIM Application
 * 
 * - Not using the JavaFX GUI
 * 
 * - uses Apache Commons CLI library https://commons.apache.org/proper/commons-cli/usage.html
 * 
 */
public class ROSIMBatch {

	/**
	 * Set by read, and saved into the scenario folder by runCalculation.
	 */
	public static RosimProject project= null;
	private static RosimProperties rosimProp= null;
	
	/**
	 * Both are created in setupCommandLineOptions, which must run before the help printer uses
	 * them.
	 */
	private static HelpFormatter formatter;
	private static Options options;
	
	public static void read(File file) throws IOException {
		project= new RosimProject(file);
	}

	public static void createRosimProperties() {
	    rosimProp= new RosimProperties();
		rosimProp.instantiateProperties();
	}

	public static void main( String[] args ) {

		PropertyFactory.setXMLSEPARATOR( ";" );
		ROSIMBatch rosimBatch = new ROSIMBatch();
		CommandLine cmd = rosimBatch.setupCommandLineOptions(args);
		rosimBatch.readCommandLineOptions(args, cmd);
		rosimBatch.runCalculation(args, cmd);
		
	}
	
	private CommandLine setupCommandLineOptions(String[] args) {
		
		formatter = new HelpFormatter();
		CommandLine cmd = null;
		options= new Options();

		Option helpArg = new Option("h", "help", false, "Print this help message and exit" );
		helpArg.setRequired(false);
		options.addOption(helpArg);
		
		// first parse with only the help option, before the required options are added
		try {
		CommandLineParser firstParser = new DefaultParser();
		// With only the help option known, "-h" parses with help set, while "-f a.xml" throws; the
		// error is swallowed and cmd stays null.
		cmd = firstParser.parse( options, args);
		} catch (Exception e) {};
		
		Option rosimXMLFileArg = new Option("f", "rosim-settings-file", true, "ROSIM settings xml file (required)" );
		rosimXMLFileArg.setRequired(true);
		options.addOption(rosimXMLFileArg);

		Option outputDirArg = new Option("o", "output-dir", true, "output directory, if not given use directory and scenario name in settings file" );
		outputDirArg.setRequired(false);
		options.addOption(outputDirArg);

		Option debugArg = new Option("d", "debug", false, "Write additional output to screen" );
		debugArg.setRequired(false);
		options.addOption(debugArg);
		
		// The result of the help-only pass, or null when that pass failed.
		return cmd;
	}

	private void readCommandLineOptions(String[] args, CommandLine cmd) {

		// print help and exit if no argument given
                if( args.length == 0 ) {
                	// Help and no arguments both end the process with status 1.
                	batchPrintHelpAndExit();
                } else {
                	// also if option help is present
                	if( cmd != null ) {
                		if( cmd.hasOption("help")) {
		            		batchPrintHelpAndExit();
                		}
                	}
                }

		// check input arguments
		CommandLineParser parser = new DefaultParser();

		try {
			// Full parse: a missing -f, an unknown option or a missing value throws, which prints
			// the message and the help and exits.
			cmd = parser.parse( options, args );
		} catch (ParseException e) {
			System.err.println( e.getMessage() );
			batchPrintHelpAndExit();
		}

		// read ROSIM settings file
		File inputFile = absolutePathFile( cmd.getOptionValue( "rosim-settings-file" ));
		try {
			read( inputFile );
		} catch (IOException ioe) {
			System.err.println( "Error reading ROSIM settings xml file: " + inputFile.getAbsolutePath() );
			System.exit(1);
		}

		// set output directory of cmd-line argument
		if (cmd.hasOption("output-dir")) {
			// For example "-o out/Case1<ext>" makes the absolute out folder the output directory
			// and "case1" the scenario name: the name is lower-cased, then the folder extension is
			// removed.
			File outputDir = absolutePathFile( cmd.getOptionValue( "output-dir" ));
			((StringProperty)PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR)).setInput(outputDir.getParent());
			String scenarioName = outputDir.getName().toLowerCase().replace(RosimFilesUtil.getOutputFolderExtension(), "");
			((StringProperty)PropertyFactory.getProperty(RosimProperties.IOUTPUTSCENNAME)).setInput(scenarioName);
		} else {
			// the settings file's output directory, made absolute as -o is
			StringProperty outputDirProp = (StringProperty)PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR);
			outputDirProp.setInput(absolutePathFile(outputDirProp.getInput()).getPath());
		}

		// command line debug argument
                RosimData.consoleOutput = false;
		if (cmd.hasOption("debug")) {
			RosimData.consoleOutput = true;
		}
		
		// set model options, always reset during cmdline use
		PropertyFactory.getProperty(RosimProperties.IINPUTDECKRESIN).setDefaultValue(0.0);
		PropertyFactory.getProperty(RosimProperties.IOUTPUTRESIN3DMODEL).setDefaultValue(0.0);
		PropertyFactory.getProperty(RosimProperties.IOUTPUTRESINWELLS).setDefaultValue(0.0);
	}

	private void runCalculation(String[] args, CommandLine cmd) {
		// get output folder
		File projectOutputDir = new File( PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR).getInput().toString() );
		String scenName = PropertyFactory.getProperty(RosimProperties.IOUTPUTSCENNAME).getInput().toString();
		File scenDir = new File( projectOutputDir, scenName + RosimFilesUtil.getOutputFolderExtension() );
		System.out.println( "OUTPUT FOLDER: " +scenDir.getPath());
		
		// calculate
		int exitStatus = 0;
		try {
			ProgressTracker progressTracker = new ProgressTrackerConsole();
			// generate static model and flow input deck
			System.out.println("=====  generate static model and flow input deck  =====");
			ROSIMAPP.isBetaVersion = true;
			GenStaticModelDeck genStaticModelDeck = new GenStaticModelDeck();
			genStaticModelDeck.calculate( progressTracker );
			// The settings used for this run are saved into the scenario folder after the deck is
			// generated and before flow runs.
			project.saveProject( RosimFilesUtil.getLastRunSettingsFile( scenDir, scenName ).toString() );

			// flow simulation
			System.out.println("=====  flow modeling  =====");
			// The option is read from the property's default value and truncated to int: 0 runs
			// DoubletCalc, and any other value runs OpmFlow.
			int flowSimulatorOption = (int)PropertyFactory.getProperty(RosimProperties.IFLOWSIMULATOROPTION).getDefaultValue();
			if (flowSimulatorOption == 0) {
				DoubletCalc doubletCalc = new DoubletCalc();
				doubletCalc.calculate( progressTracker );
			} else {
				OpmFlow flowCalc = new OpmFlow();
				flowCalc.calculate( progressTracker );
			}
		} catch( Exception e ) {
			// An exception from either stage is printed and turns into status 1; the finish banner
			// still prints.
			e.printStackTrace();
			System.err.println("ERROR occurred during ROSIM run.");
			exitStatus = 1;
		}
		System.out.println("\n==========  ROSIM finished  ==========");
		// The process exits with status 0 on success and 1 on the error path.
		System.exit(exitStatus);
	}
	
	/**
	 * A relative path whose parent is null or missing is joined to user.dir, e.g. "a.xml" becomes
	 * <user.dir>/a.xml; the returned file is absolute in every case.
	 */
	public static File absolutePathFile(String filePath) {
		File file = new File( filePath );
		if (!file.isAbsolute() && (file.getParentFile() == null || !file.getParentFile().exists()) ) {
			file = new File(  System.getProperty("user.dir"), filePath );
		}
		return file.getAbsoluteFile();
	}
	
	/**
	 * Prints usage and all registered options, then exits with status 1; formatter and options
	 * must already exist.
	 */
	public void batchPrintHelpAndExit() {
		formatter.printHelp( "java -jar <rosim jar> -f <rosim settings xml file> [options]\n"+
				"Run GUI application: java -jar <rosim jar>.\n"+
				"ROSIM, an Example Org geothermal subsurface model builder and reservoir simulator.\n\n"+
				"Recognized options:", options );
		System.exit(1);
	}

	/**
	 * Null until createRosimProperties runs, which the GUI start does; main does not call it
	 * directly.
	 */
	public static RosimProperties getRosimProperties() {
	    return rosimProp;
	}
}

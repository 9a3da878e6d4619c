/*
 * Builds Windows cmd command strings without running them. They check that the WSL tools and
 * ResInsight can be found, start OPM flow and the well indices calculation, and give a folder an
 * icon through desktop.ini. Each check constant has the form "(check || echoed error block)": a
 * failing check echoes a block made by CMD.progressTrackerLogErrorMessage, which CMD's reader
 * threads mark as an OPM error. Linux-side paths are built as "/" + data folder + "/" + name and
 * wrapped by quoteString.
 */
package tno.geoenergy.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CMDCommands {

	public static final String START = "cmd /c ";
	public static final String AND = " & ";
	public static final String ANDIFOK = " && ";
	public static final String ANDIFNOTOK = " || ";
	
	/**
	 * Discards both standard output and standard error, so only the exit code reaches the || in
	 * the check constants.
	 */
	public static final String SUPPRESOUTPUT = " >nul 2>nul ";

	public static final String UBUN_FILE_SEP = "/";

	public static final String UBUN_CHECK_COMMAND = " which ";

	public static final String RUN_ON_WSL = "wsl -e ";
	/**
	 * Opens a double-quoted sh -c argument and echoes the shell's process ID ($$) first, and CMD
	 * stores it as wslProcessID. exec makes the command take over that process.
	 */
	public static final String RUN_IN_NEW_SHELL =  " sh -c \"echo $$; exec ";
	
	public static final String OPMFLOWAPP = "flow";
	public static final String OPMFLOWONEPHASEAPP = "flow_onephase_energy";
	public static final String WICALCAPP = "wicalc_app";
	
	public static final String WSLFLOWERRORMESSAGE =
			CMD.progressTrackerLogErrorMessage("'" + OPMFLOWONEPHASEAPP + "' could not be found on the WSL:\n" +
			"- make sure OPM is properly installed\n" +
			"- make that the right WSL option is set as default\n" +
			"See 'ROSIM manual, Installation' for more details");	

	/**
	 * which exits non-zero when the program is not found, and that triggers the error block in
	 * testWslFlowWithErrorMessage.
	 */
	public static final String testWslFlow =
			RUN_ON_WSL +
			UBUN_CHECK_COMMAND + OPMFLOWONEPHASEAPP +
			SUPPRESOUTPUT;

	public static final String testWslFlowWithErrorMessage =
			"(" +
			testWslFlow +
			ANDIFNOTOK + WSLFLOWERRORMESSAGE +
			")";
			
			
	public static final String WSLFWICALCERRORMESSAGE = 
			CMD.progressTrackerLogErrorMessage("'" + WICALCAPP + "' could not be found on the WSL:\n" +
			"- make sure WICALC is properly installed\n" +
			"- make that the right WSL option is set as default\n" +
			"see ROSIM manual, Installation for more details");
	
	public static final String testWslWicalc = 
			RUN_ON_WSL +
			UBUN_CHECK_COMMAND + WICALCAPP + 
			SUPPRESOUTPUT;
	
	
	public static final String testWslWicalcWithErrorMessage =
			"(" +
			testWslWicalc +
			ANDIFNOTOK + WSLFWICALCERRORMESSAGE +
			")";
			
	public static final String OPMABRUPTTERMINATIONMESSAGE =
			CMD.progressTrackerLogErrorMessage("The OPM flow calculation seems to have terminated abruptly, this could be due to:\n" + 
			"- running an (custom) OPM deck with the wrong OPM version (flow vs " +
			OPMFLOWONEPHASEAPP + ")'\n" +
			"- memory issues, try lowering the number of grid cells");
	
	public static final String RESINSIGHTERRORMESSAGE = 
			CMD.progressTrackerLogErrorMessage("Resinsight could not be opened:\n" + 
					"- make sure resinsight is installed\n" +
					"- make sure that the folder containing 'resinsight.exe' is added to the path variable: see windows environment variables");

	
	public static final String testResinsight = "where resinsight >nul 2>nul";
	
	public static final String testResinsightWithErrorMessage =
			"(" +
			testResinsight +
			ANDIFNOTOK + RESINSIGHTERRORMESSAGE +
			")";			
	
	/**
	 * Copies the icon into outputDir from the stream, or from iconFile when in is null. Files.copy
	 * without options throws FileAlreadyExistsException if the icon is already there. The returned
	 * && chain stops at the first step that fails.
	 */
	public static String addIconToFolder(File outputDir, File iconFile, String infoTip, InputStream in) throws IOException {
	
		File desktopIniFile = new File(outputDir, "desktop.ini");

		File iconInNewDirFile = new File(outputDir, iconFile.getName());
	
		if (in == null) {
			Files.copy(Paths.get(iconFile.getPath()), iconInNewDirFile.toPath());
		} else {
			Files.copy(in, iconInNewDirFile.toPath());
		}

		String s = "";
	
		// The single > creates or overwrites desktop.ini and the later >> lines append to it.
		// IconResource holds only the file name, relative to the folder.
		s += "echo [.ShellClassInfo] >" + quotePath(desktopIniFile) + " && ";
	
		s += "echo IconResource=" + quotePath(new File(iconInNewDirFile.getName())) + ">>" + quotePath(desktopIniFile) + " && ";
		s += "echo IconIndex=0 >>" + quotePath(desktopIniFile) + " && ";
		s += "echo InfoTip=" + infoTip + ">>" + quotePath(desktopIniFile) + " && ";
		// mark desktop.ini and the icon as system/hidden/read-only, and the folder as system/read-only
		s += "attrib +s +h +r " + quotePath(desktopIniFile) + " && ";		
		s += "attrib +s +h +r " + quotePath(iconInNewDirFile) + " && ";			
		s += "attrib +s +r " + quotePath(outputDir);
	
		return s;
	
	}

	public static String show3DModelResInsight(File egridFile) {
		// cd /d also switches drive, so ResInsight can open the case by name relative to the grid
		// file's folder.
		return "echo Showing 3D model in ResInsight... && cd /d " + quoteString(egridFile.getParent()) +" && " + resInsightShow3DModelCommand(egridFile);
	}

	public static String showWellsResInsight(File egridFile) {
		return "echo Showing well plot in ResInsight... && cd /d " + quoteString(egridFile.getParent()) +" && " + resInsightShowWellsCommand(egridFile);
	}

	private static String resInsightShow3DModelCommand(File egridFile) {
		// Removes every ".EGRID" case-sensitively, so "CASE.EGRID" becomes "CASE" while a
		// lower-case extension stays.
		return "resinsight --case " + quoteString(egridFile.getName().replace(".EGRID", ""));
	}

	private static String resInsightShowWellsCommand(File egridFile) {
		return "resinsight --summaryplot " + quoteString(egridFile.getName().replace(".EGRID", "")) + " WWIR* WWPR* WTPCHEA* WBHP* -s";
	}

	public static String quotePath(File file) {
		return quotePath(file, false);
	}

	public static String quotePath(File file, boolean singleQuote) {
		return quoteString(file.getPath(), singleQuote);
	}

	public static String quoteString(String string) {
		return quoteString(string, false);
	}

	/**
	 * Wraps the text in quotes as it is, without escaping quotes inside it.
	 */
	public static String quoteString(String string, boolean singleQuote) {
		String quote = singleQuote ? "'" : "\"";
		return quote + string + quote;
	}

	public static String opmFlowCommand (String inputName, String outputFolderName, String dataFolder, int opmMode, boolean useSingleQuote) {
		// opmMode 1 selects flow and any other value selects flow_onephase_energy. With
		// "CASE.DATA", "out" and "data", the paths become "/data/CASE.DATA" and
		// --output-dir="/data/out". The trailing echo runs only if flow succeeds, and its text
		// matches an entry of CMD.OPM_FINISHED_STRINGS.
		String opmApp = (opmMode == 1) ? OPMFLOWAPP : OPMFLOWONEPHASEAPP;
		return opmApp + " " + quoteString(UBUN_FILE_SEP + dataFolder + UBUN_FILE_SEP + inputName, useSingleQuote) +
				" --output-dir=" + quoteString(UBUN_FILE_SEP + dataFolder + UBUN_FILE_SEP + outputFolderName, useSingleQuote) +
				" && echo =====  Flow simulation finished  =====";
	}

	public static String wicalcCommand (String egridFileName, String wellGeomFileName, String compdatFileAbsolutePath, String dataFolder, boolean useSingleQuote) {
		// With single quotes, this double quote closes the sh -c argument opened by
		// RUN_IN_NEW_SHELL. The > that follows is then read by cmd, which writes the compdat
		// output to the always double-quoted Windows path.
		String endShellCommand = useSingleQuote ? "\"" : "";
		return WICALCAPP + " --grid " + quoteString(UBUN_FILE_SEP + dataFolder + UBUN_FILE_SEP + egridFileName, useSingleQuote) +
				" --well-filedef " + quoteString(UBUN_FILE_SEP + dataFolder + UBUN_FILE_SEP + wellGeomFileName, useSingleQuote) +
				" --compdat" + endShellCommand +
				" >" + quoteString(compdatFileAbsolutePath) +
				" && echo =====  Well indices calculation finished  =====";
	}
}

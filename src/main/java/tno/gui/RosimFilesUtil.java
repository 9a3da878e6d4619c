package tno.gui;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tno.geoenergy.util.CMD;
import tno.geoenergy.util.CMDCommands;

/**
 * Names every scenario artefact as scenario name plus tool suffix plus extension, so any file can
 * be located again from the folder and name alone.
 */
public class RosimFilesUtil {
	public static final String WICALC_SUFFIX="_WICALC";
	public static final String WELLGEOM_FILE_SUFFIX="_well_geom.txt";
	public static final String COMPDAT_FILE_SUFFIX="_compdat.txt";
	
	public static final String STATICMODEL_SUFFIX="_STATIC_MODEL";
	
	public static final String OPMFLOW_SUFFIX="_OPM_FLOW";
	public static final String OPMFLOW_ONEPHASE_SUFFIX="_OPM_FLOW_ONEPHASE";
	
	public static final String DOUBLETCALC_SUFFIX="_DOUBLETCALC";
	public static final String DOUBLETCALC_VOXET_DIR="voxet";
	
	public static final String POST_PROC_SUFFIX="_POST_PROC";
	
	//Extensions
	public static final String ROSIM_OPM_DECK_EXTENSION=".DATA";
	public static final String GRDECL_EXTENTION=".GRDECL";
	public static final String EGRID_EXTENSION=".EGRID";
	public static final String DOUBLETCALC_INPUT_EXTENSION=".DCINPUT";
	/**
	 * This is appended straight to the scenario name, e.g. "S1" gives S1_last_run_settings.xml.
	 */
	public static final String LAST_RUN_SETTINGS_FILE_EXTENSION="_last_run_settings.xml";
	
	public static final String[] OPM_OUTPUT_FILES_EXTENSIONS={".EGRID",".INIT",".DBG",".PRT",".SMSPEC",".UNSMRY",".UNRST",".INFOSTEP"};
	
	public static File getOpmDeckFile(File scenDir,String scenName){
		// For scenario "S1" this gives scenDir/S1_OPM_FLOW.DATA, directly in the scenario folder.
		return new File(scenDir, scenName+OPMFLOW_SUFFIX+ROSIM_OPM_DECK_EXTENSION);
	}
	
	public static File getOpmOnePhaseDeckFile(File scenDir,String scenName){
		return new File(scenDir, scenName+OPMFLOW_ONEPHASE_SUFFIX+ROSIM_OPM_DECK_EXTENSION);
	}

	public static File getOpmGrdeclFile(File scenDir,String scenName){
		return new File(scenDir, scenName+OPMFLOW_SUFFIX+GRDECL_EXTENTION);
	}
	
	public static File getDoubletCalcInputFile(File scenDir,String scenName){
		return new File(scenDir, scenName+DOUBLETCALC_SUFFIX+DOUBLETCALC_INPUT_EXTENSION);
	}
	
	public static File getDoubletCalcGrdeclFile(File scenDir,String scenName){
		return new File(scenDir, scenName+DOUBLETCALC_SUFFIX+GRDECL_EXTENTION);
	}
	
	/**
	 * Get static model grid file
	 * @param scenDir Scenario folder
	 * @param scenName Scenario name
	 * @return grid file
	 */
	public static File getStaticEgridFile(File scenDir,String scenName){
		return getEgridFile(scenDir, scenName,STATICMODEL_SUFFIX);
	}
	
	/**
	 * Get OPM grid file
	 * @param scenDir Scenario folder
	 * @param scenName Scenario name
	 * @return grid file
	 */
	public static File getOpmEgridFile(File scenDir,String scenName){
		return getEgridFile(scenDir, scenName,OPMFLOW_SUFFIX);
	}
	
	public static File getOpmOnePhaseEgridFile(File scenDir,String scenName){
		return getEgridFile(scenDir, scenName,OPMFLOW_ONEPHASE_SUFFIX);
	}
	
	/**
	 * Get DoubletCalc grid file
	 * @param scenDir Scenario folder
	 * @param scenName Scenario name
	 * @return grid file
	 */
	public static File getDoubletCalcEgridFile(File scenDir,String scenName){
		return getEgridFile(scenDir, scenName,DOUBLETCALC_SUFFIX);
	}
	
	/**
	 * Get Post Processing grid file
	 * @param scenDir Scenario folder
	 * @param scenName Scenario name
	 * @return file
	 */
	public static File getPostProcEgridFile(File scenDir,String scenName){
		return getEgridFile(scenDir, scenName,POST_PROC_SUFFIX);
	}
	
	public static File getEgridFile(File scenDir,String scenName,String suffix){
		// The grid lives inside the tool's subfolder, and only the file name is upper-cased: "s1"
		// with _OPM_FLOW gives scenDir/s1_OPM_FLOW/S1_OPM_FLOW.EGRID.
		return new File(new File(scenDir,scenName+suffix), (scenName+suffix+EGRID_EXTENSION).toUpperCase());
	}
	
	public static File getLastRunSettingsFile(File scenDir,String scenName){
		return new File(scenDir, scenName+LAST_RUN_SETTINGS_FILE_EXTENSION);
	}
	
	public static File getWicalcDir(File scenDir, String scenName){
		return new File(scenDir,scenName+WICALC_SUFFIX);
	}
	public static File getStaticModelDir(File scenDir, String scenName){
		return new File(scenDir,scenName+STATICMODEL_SUFFIX);
	}
	public static File getOpmDir(File scenDir, String scenName){
		return new File(scenDir,scenName+OPMFLOW_SUFFIX);
	}
	
	public static File getOpmOnePhaseDir(File scenDir, String scenName){
		return new File(scenDir,scenName+OPMFLOW_ONEPHASE_SUFFIX);
	}
	
	public static File getDoubletCalcDir(File scenDir, String scenName){
		return new File(scenDir,scenName+DOUBLETCALC_SUFFIX);
	}
	
	public static File getPostProcDir(File scenDir, String scenName){
		return new File(scenDir,scenName+POST_PROC_SUFFIX);
	}
	/**
	 * Get the extension of each ROSiM Project Folder
	 * @return extension
	 */
	public static String getOutputFolderExtension(){
		// This suffix marks a folder as a project folder.
		return ".rosim";
	}
	
	/**
	 * Give the resource path of the ROSIM icon (built into the project)
	 * @return icon path
	 */
	public static String getIconIcoPath(){
		return "/tno/geoenergy/gui/icons/ROSIM_icon.ico";
	}
	
	/**
	 * Create a new scenario folder; on Windows the ROSIM icon is added to it.
	 * STATIC CONTEXT
	 * @param dir folder what is created
	 * @param iconURL icon url, can be null then iconPath is used
	 * @throws Exception error
	 */
	public static void createNewScenarioFolderStatic(File dir,URL iconURL)throws Exception{
        // Fails if the folder already exists or its parent is missing, so an existing scenario is
        // never reused silently.
        Files.createDirectory(dir.toPath());
        // The folder icon is only applied on Windows, and the OS name is compared
        // case-insensitively.
        if(System.getProperty("os.name").toLowerCase().contains("windows")){
        	if(iconURL==null)iconURL=RosimDialog.class.getResource(RosimFilesUtil.getIconIcoPath());
	        // URL paths are percent-encoded; decoding turns e.g. %20 back into a space to get a
	        // usable file path.
	        File iconFile = new File(URLDecoder.decode(iconURL.getPath(),StandardCharsets.UTF_8.name()));
	        InputStream inputStream=null;
			// Inside a jar the decoded path is not a real file, so the icon is also passed as a
			// resource stream.
			if(iconURL==null || iconURL.getProtocol().equals("jar")){
				inputStream = RosimDialog.class.getResourceAsStream(RosimFilesUtil.getIconIcoPath());
			}
			CMD cmd=new CMD(Runtime.getRuntime(),null);
			// The icon command is run through cmd /c together with the warning text shown for the
			// folder.
			cmd.runCommands("cmd /c "+CMDCommands.addIconToFolder(dir, iconFile,"Renaming this directory, or altering its content, might corrupt this ROSIM project.",inputStream), true, false);
        }
	}
	
	
}

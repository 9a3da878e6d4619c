/*
 * Starts the desktop application on JavaFX. main stores an instance in mainProgram and launches.
 * start prepares the shared settings and properties, sizes and titles the window, builds the
 * RosimDialog and registers a close handler. The other methods supply names, version and icon
 * paths for the MainProgramFX interface and forward project/GUI syncing to the static dialog, so
 * they need start to have run first.
 */
package tno;

import javafx.application.Application;
import javafx.stage.Stage;

import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.gui.MainProgramFX;
import tno.geoenergy.gui.PomPropertiesReader;
import tno.geoenergy.properties.PropertyFactory;
import tno.gui.RosimDialog;
import tno.gui.RosimFilesUtil;

public class ROSIMAPP extends Application implements MainProgramFX {

	private static RosimDialog dialog= null;
	protected static ROSIMAPP mainProgram= null;
	private static Stage mainStage;
	public static boolean isBetaVersion= false;
	public static boolean consoleOutput= false;

	public static void createRosimProperties() {
	    ROSIMBatch.createRosimProperties();
	}

	public static void main(String[] args) {
		mainProgram= new ROSIMAPP();
		// launch creates its own instance and calls start on it, while the dialog is handed
		// mainProgram, the instance made here.
		Application.launch( args);
	}

	@Override
	public void start(Stage stage) {
		try {
			RosimData.consoleOutput= consoleOutput;
			PropertyFactory.setXMLSEPARATOR( ";" );
			// Shares the property setup with the batch runner, so both create their properties the
			// same way.
			createRosimProperties();

			mainStage= stage;
			mainStage.setWidth(1040);
			mainStage.setHeight(1000);
			mainStage.setTitle( getProductName() );

			dialog= new RosimDialog(stage, mainProgram);
			
			mainStage.show();
			
			// Runs when the window hides; a running calculation is only reported here, and frames
			// opened by the dialog are closed.
			mainStage.setOnHiding( ev -> {
				if( dialog.getCalcTask() != null && dialog.getCalcTask().isRunning() ) {
					System.out.println("\n=====  Calculation aborted by application close  =====");
				}
				dialog.closeOpenJFrames();
				System.out.println("\n----------  Exiting "+getApplicationName()+"  ----------" );
			});
		} catch (Exception e) {
			// Setup errors are only printed, and show may not have been reached.
			e.printStackTrace();
		}
	}

	@Override
	public RosimDialog getDialog() {
		return dialog;
	}
	public static void setDialog( RosimDialog dialog ) {
		ROSIMAPP.dialog= dialog;
	}

	@Override
	public String getVersionName() {
	    // Reads the version from the packaged pom properties on every call.
	    return new PomPropertiesReader("rosim").getProperty("version");
	}

	@Override
	public String getIconPngPath() {
		return "/tno/geoenergy/gui/icons/ROSIM_icon.png";
	}

	@Override
	public String getIconIcoPath() {
		return RosimFilesUtil.getIconIcoPath();
	}

	@Override
	public String getLogoPngPath() {
		return "/tno/geoenergy/gui/icons/ROSIM_logo_small.png";
	}

	@Override
	public String getTnoIconSloganName() {
		return "/tno/geoenergy/gui/icons/TNOinnovationforlife_small.png";
	}

	public static String getApplicationName() {
		return new PomPropertiesReader("rosim").getProperty("name");
	}

	@Override
	public String getProductName() {
		// For example, name N and version V give "N vV".
		return getApplicationName() + " v"+ getVersionName();
	}

	public static String getCopyright() {
		return "© Example Org 2022 all rights reserved";
	}

	public static String getAuthor() {
		return "Alex Example\nSam Sample\nsupport@maker.example\n";
	}

	public static String getAboutText() {
		return getApplicationName() + " is a tool to calculate the subsurface pressure and temperature evolution around geothermal wells.\n"
		+ "It makes use of OPM flow (opm-project.org) and ResInsight (resinsight.org).";
	}


	@Override
	public void updateProjectFromGUI() {
		dialog.updateProjectFromGUI();
	}

	@Override
	public void updateGUIFromProject() {
		dialog.updateGUIFromProject();
	}

}

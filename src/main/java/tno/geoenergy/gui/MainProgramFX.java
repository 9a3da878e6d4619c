package tno.geoenergy.gui;

/**
 * A JavaFX program built on this framework (ROSIM): its main dialog, names and art, and the
 * two-way update between the screens and the project.
 */
public interface MainProgramFX {

	MainDialogFX getDialog();

	String getVersionName();

	/** classpath path of the window icon */
	String getIconPngPath();

	/** classpath path of the icon given to output folders */
	String getIconIcoPath();

	String getLogoPngPath();

	String getTnoIconSloganName();

	String getProductName();

	void updateProjectFromGUI();

	void updateGUIFromProject();
}

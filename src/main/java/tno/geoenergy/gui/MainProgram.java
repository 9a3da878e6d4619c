package tno.geoenergy.gui;

/**
 * A Swing application built on MainDialog (the aquifer tool's AQUIFERMAIN). The Swing widgets
 * reach it through MainDialog.getMainprogram().
 */
public interface MainProgram {

	MainProject getProject();

	MainDialog getDialog();

	/**
	 * Class-path resource of the window icon, e.g. "/icons/TNO_icon.png".
	 */
	String getIconName();

	void updateGUIFromProject();

	void updateProjectFromGUI();
}

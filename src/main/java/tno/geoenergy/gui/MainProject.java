package tno.geoenergy.gui;

import java.awt.Frame;

/**
 * The project of a Swing MainProgram (the aquifer tool's AquiferProject): what the shell and the
 * component widgets call on it.
 */
public interface MainProject {

	/**
	 * Re-reads the input (grids, voxets, tables) that the properties point to.
	 */
	void updateInput();

	/**
	 * Writes the project to filename; parent owns any message the project shows.
	 */
	void saveProject(String filename, Frame parent) throws Exception;
}

package tno.geoenergy.gui;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

/**
 * A Swing MainProgram for the tests: program, dialog and project in one. It records what the
 * widgets and tools ask of the shell; updateProjectFromGUI and updateGUIFromProject run the
 * given actions.
 */
public class SwingHost extends MainDialog implements MainProgram, MainProject {

	public final List<String> viewed = new ArrayList<>();
	public int wellRefreshes = 0, inputUpdates = 0;
	public Runnable toProject = () -> {}, toGui = () -> {}, onRefreshWells = () -> {};

	public SwingHost() {
		super("host");
		mainprogram = this;
	}

	public MainProject getProject() { return this; }
	public MainDialog getDialog() { return this; }
	public String getIconName() { return "/tno/geoenergy/gui/icons/TNO_icon.png"; }
	public void updateGUIFromProject() { toGui.run(); }
	public void updateProjectFromGUI() { toProject.run(); }
	public void updateInput() { inputUpdates++; }
	public void saveProject(String filename, Frame parent) {}
	public void makeRawGridView(String filename, Frame parent) { viewed.add(filename); }
	public void refreshWells() { wellRefreshes++; onRefreshWells.run(); }
}

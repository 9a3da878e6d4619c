package tno.geoenergy.gui.componentfx;

import java.util.Vector;

import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * Holds coupling lists only; it creates no controls of its own.
 */
public class GuiPropertyButtonRadio extends GuiProperty {
	/**
	 * Class that handles the gui aspects and data connection of properties
	 */

	protected static int ALLGEOM = -1;
	Vector<GuiProperty> coupledgp = new Vector<GuiProperty>();
	Vector<Boolean> inverse = new Vector<Boolean>();
	Vector<Integer> geomtype = new Vector<Integer>();
	Vector<String> eclipseproperties;

}

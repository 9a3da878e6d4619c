package tno.geoenergy.properties.guicomponents;

import tno.geoenergy.properties.Grid2DProperty;
import tno.geoenergy.properties.Grid3DProperty;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.StringProperty;

/**
 * State of one property as a screen shows it: the widgets of componentfx (JavaFX) and component
 * (Swing) extend this class. PropertyFactory moves the state between screen and project through
 * updateValuesFromProperty and updatePropertyFromGui.
 */
public class GuiProperty {

	/**
	 * Input accepted per text format, indexed by format: 0 any text, 1 real number, 2 integer,
	 * 3 natural number, 4 text, 5 text, number or grid file name, 6 well name (no blanks, quotes or
	 * slashes, which end a deck record). Texts hold no ';', the separator of the settings file. The
	 * number formats also accept what is typed on the way ("", "-", "1.", "1e-").
	 */
	public static String[] FILTER_REGEXES = {
			"(?s).*",
			"-?(\\d*\\.?\\d*|(\\d+\\.?\\d*|\\.\\d+)[eE][-+]?\\d*)",
			"-?\\d*",
			"\\d*",
			"[^;]*",
			"[^;]*",
			"[^;\\s'\"/]*" };

	/** value as text: a number, a combo index, an epoch day or a name */
	public String value = "0.0";
	/** file or text of string and grid properties; "none" when not set */
	public String fileName = "none";
	public String name = "";
	public String units = "";
	/** grid properties: the file is used instead of value */
	public boolean useGrid = false;
	public boolean enabled = true;
	/** set by an overriding combo: the widget stays disabled whatever enabled says */
	public boolean overridden = false;
	/** widget whose file this one refers to (Eclipse property of a coupled grid) */
	public GuiProperty coupled = null;

	public GuiProperty() {
	}

	/**
	 * Takes the property's state and links this widget to it, so that
	 * PropertyFactory.updateProjectFromGUI and updateGUIFromProject move its values.
	 */
	public GuiProperty(Property p) {
		fill(p);
		PropertyFactory.linkGuiProperty(p, this);
	}

	public GuiProperty(String value, String fileName, boolean useGrid, String name, String units) {
		this.value = value;
		this.fileName = fileName;
		this.useGrid = useGrid;
		this.name = name;
		this.units = units;
	}

	// not overridable: the constructor runs it before subclass fields exist
	private void fill(Property p) {
		name = p.getName();
		units = p.getUnits();
		value = String.valueOf(p.getDefaultValue());
		if (p instanceof StringProperty) {
			String input = ((StringProperty) p).getInput();
			fileName = input == null ? "none" : input;
		} else if (p instanceof Grid2DProperty) {
			Grid2DProperty g = (Grid2DProperty) p;
			useGrid = g.isUsegrid();
			fileName = g.getInput() == null ? "none" : g.getInput().getPath();
		} else if (p instanceof Grid3DProperty) {
			Grid3DProperty g = (Grid3DProperty) p;
			useGrid = g.isUsegrid();
			fileName = g.getInput() == null ? "none" : g.getInput().getPath();
		}
	}

	public void updateValuesFromProperty(Property p) {
		fill(p);
	}

	/** copies the widgets' state into value, fileName and useGrid */
	public void updatePropertyFromGui() {
	}

	public void setEnabled(Boolean b) {
		enabled = b;
		updateEnabled();
	}

	public void updateEnabled() {
	}

	public void setVisible(Boolean b) {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void updateCoupled() {
	}

	public void updateUseGrid() {
	}

	/** a voxet read for its geometry only (Grid3DProperty) */
	public boolean isGeometryOnly() {
		return false;
	}

	/** "none" (no file) shows as an empty text */
	public String toDisplayString(String s) {
		if (s == null || s.equals("none"))
			return "";
		return s;
	}
}

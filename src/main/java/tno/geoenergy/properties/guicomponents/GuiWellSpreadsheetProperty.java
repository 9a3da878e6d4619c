package tno.geoenergy.properties.guicomponents;

import java.util.List;
import java.util.Vector;

import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.WellSpreadsheetProperty;

/**
 * State of a per-well spreadsheet property: the rows shown for each well.
 */
public class GuiWellSpreadsheetProperty<T extends Row> extends GuiProperty {

	protected T rowInstance;
	/** rows shown per well (a widget puts each well's table items here) */
	protected Vector<List<T>> values = new Vector<List<T>>();

	public GuiWellSpreadsheetProperty(Property p) {
		super(p);
	}

	/**
	 * Per well, the rows as new lists of cell texts, for WellSpreadsheetProperty.setValues.
	 */
	public Vector<List<List<String>>> getValues() {
		Vector<List<List<String>>> wells = new Vector<List<List<String>>>();
		for (List<T> rows : values)
			wells.add(GuiSpreadsheetProperty.toLists(rows, rowInstance));
		return wells;
	}

	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		if (p instanceof WellSpreadsheetProperty) {
			Vector<List<List<String>>> wells = ((WellSpreadsheetProperty) p).getValues();
			for (int i = 0; i < values.size() && i < wells.size(); i++)
				GuiSpreadsheetProperty.setRows(values.get(i), wells.get(i), rowInstance);
		}
	}

	public void setEnabled(Boolean b, int well) {
	}

	public void removeWell(int well) {
	}
}

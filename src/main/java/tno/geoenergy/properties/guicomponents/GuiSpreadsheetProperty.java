package tno.geoenergy.properties.guicomponents;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.SpreadsheetProperty;

/**
 * State of a spreadsheet property: the rows shown, one Row per line.
 */
public class GuiSpreadsheetProperty<T extends Row> extends GuiProperty {

	/** kind of row shown; sets the number of columns */
	protected T rowInstance;
	/** rows shown (a widget puts its table's items here) */
	protected List<T> values = new ArrayList<T>();

	public GuiSpreadsheetProperty(Property p) {
		super(p);
	}

	/**
	 * The rows as new lists of cell texts, for SpreadsheetProperty.setValues.
	 */
	public List<List<String>> getValues() {
		return toLists(values, rowInstance);
	}

	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		if (p instanceof SpreadsheetProperty)
			setRows(values, ((SpreadsheetProperty) p).getValues(), rowInstance);
	}

	static <T extends Row> List<List<String>> toLists(List<T> rows, T rowInstance) {
		int nCol = rowInstance.getNamesList().size();
		List<List<String>> lists = new ArrayList<List<String>>();
		for (T row : rows) {
			List<String> cells = new ArrayList<String>();
			for (int c = 0; c < nCol; c++)
				cells.add(row.getColProperty(c).getValue());
			lists.add(cells);
		}
		return lists;
	}

	/**
	 * Shows the lists in rows: with as many rows as lists the cells change in place, otherwise the
	 * rows are replaced.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Row> void setRows(List<T> rows, List<List<String>> lists, T rowInstance) {
		if (rows.size() == lists.size()) {
			int nCol = rowInstance.getNamesList().size();
			for (int r = 0; r < rows.size(); r++)
				for (int c = 0; c < nCol && c < lists.get(r).size(); c++)
					rows.get(r).getColProperty(c).setValue(lists.get(r).get(c));
			return;
		}
		List<T> newRows = new ArrayList<T>();
		for (List<String> list : lists)
			newRows.add((T) rowInstance.newRow(list));
		if (rows instanceof ObservableList)
			((ObservableList<T>) rows).setAll(newRows);
		else {
			rows.clear();
			rows.addAll(newRows);
		}
	}
}

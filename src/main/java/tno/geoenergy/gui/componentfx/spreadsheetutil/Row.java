package tno.geoenergy.gui.componentfx.spreadsheetutil;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * @class Row
 * Row in the spreadsheet
 */

public class Row {
	
	/**
	 * Columns are stored as parallel lists, all indexed by column number.
	 */
	protected String title;
	protected List<SimpleStringProperty> colProperties; 
	protected List<String> defaultValues; // Example: for 0 for int, 0.0 for double,  "male" if it is a COMBO_BOX, empty "" in string. 
	protected List<ObservableList<String>> comboOptionsList;
	protected List<Integer> formatsList;
	protected List<Boolean> isGridColumnList;
	protected List<Boolean> isEditableColumnList;
	
	/**
	 * Constructor to create a Row object
	 * 
	 * @param myTitle          String specifying the name of the column
	 * @param myColNames       String array specifying the names of the columns that
	 *                         build the row
	 * @param myDefaultValues  String array specifying the default values for the columns			   
	 * @param myComboOptions   String 2D array specifying the editable strings for
	 *                         the combo options
	 * @param myFormats        integer array specifying the formats in the GUI
	 * 
	 */
	public Row (String myTitle, String[] myColNames, String[] myDefaultValues, String[][] myComboOptions, int[] myFormats) {		
		this(myTitle,myColNames, myDefaultValues, myComboOptions, myFormats, null, null);
		
	}
	public Row (String myTitle, String[] myColNames, String[] myDefaultValues, String[][] myComboOptions, int[] myFormats, boolean[] isGridColumns, boolean[] isEditableColumns) {
		title = myTitle;
		colProperties = new ArrayList<>();
		defaultValues = new ArrayList<>();
		comboOptionsList = new ArrayList<>();
		formatsList = new ArrayList<>();
		isGridColumnList = new ArrayList<>();
		isEditableColumnList = new ArrayList<>();
		// Every array passed in must have at least myColNames.length entries. Each myComboOptions
		// entry must be non-null.
		for (int i=0;i<myColNames.length;i++) {
			// The properties start out holding the column names, which getNamesList reads back.
			// setValues later overwrites them with cell values.
			colProperties.add( new SimpleStringProperty(myColNames[i]));
			defaultValues.add(myDefaultValues[i]);
			// A null entry marks a column without combo options; an empty option array produces
			// it.
			if (myComboOptions[i].length == 0) {
				comboOptionsList.add(null);
			} else {
				comboOptionsList.add(FXCollections.observableArrayList(myComboOptions[i]));
			}
			formatsList.add(myFormats[i]);
			// Without flag arrays, every column is a non-grid column and is editable.
			if (isGridColumns!=null) {
			isGridColumnList.add(isGridColumns[i]);
			} else {
				isGridColumnList.add(false);
			}
			if (isEditableColumns!=null) {
			isEditableColumnList.add(isEditableColumns[i]);
			} else {
				isEditableColumnList.add(true);
			}
		}
	}
	
	/**
	 * Utility method to instantiate an empty row with the default values. Meant to be used at startup.
	 * 
	 * @return  Row instance with default values
	 */
	public Row defaultRow() {
		// This class always returns null here.
		return null;
	}
	
	/**
	 * Utility method to instantiate a new row based on list of values
	 * 
	 * @param values  List with the values for the columns
	 * @return        requested Row instance
	 */
	public Row newRow(List<String> values) {
		return null;
	}
	
	/*
	 * Sets the column values from the list; columns beyond the size of the list
	 * get their default values.
	 * 
	 * @param values List with the values for the columns
	 */
	protected void setValues(List<String> values) {
		int i = 0;
		for (SimpleStringProperty prop : colProperties) {
			// Missing values fall back to defaults. With 4 columns and 2 values, columns 2 and 3
			// get their defaults. Extra values beyond the column count are ignored.
			if (i >= values.size()) {
				prop.setValue(defaultValues.get(i));
			} else {
				prop.setValue(values.get(i));
			}
			i++;
		}
	}

	/**
	 * Getter of the names of columns
	 * 
	 * @return  List of String instances specifying the names of columns
	 */
	public List<String> getNamesList() {
		List<String> names = new ArrayList<>();
		for (SimpleStringProperty prop: colProperties) {
			names.add(prop.getValue());
		}
		return names;
	}
	
	/**
	 * Getter of the ObservableList with the comboOption for the whole row
	 * 
	 * @return  List of ObservableList of String instances
	 */
	public List<ObservableList<String>> getComboOptionsList()
	{  
		return comboOptionsList;
	}
	
	/**
	 * Getter of the list with the formats for the whole row
	 * 
	 * @return  List of integer instances
	 */
	public List<Integer> getFormatsList()
	{  
		return formatsList;
	}

	/**
	 * Getter of the list with boolean indicators on columns to be included in grid property
	 * 
	 * @return  List of Boolean instances
	 */
	public List<Boolean> getIsGridColumnsList()
	{  
		return isGridColumnList;
	}
	/**
	 * Getter of the list with boolean indicators on columns to be editable in the spreadsheet
	 * 
	 * @return  List of Boolean instances
	 */
	public List<Boolean> getIsEditableColumnsList()
	{  
		return isEditableColumnList;
	}
	
	/**
	 * Getter of the column property
	 * 
	 * @param colInt  integer column index
	 * @return        StringProperty requested
	 */
	public StringProperty getColProperty(int colInt) {
		return colProperties.get(colInt);
	}
	
	/**
	 * Setter of the column property
	 * 
	 * @param colInt  integer column index
	 * @param value   String specifying the value set
	 */
	public void setColProperty(int colInt, String value) {
		 // Replaces the property object itself. Anything bound to the old property keeps the old
		 // value, while getColProperty returns the new one.
		 colProperties.set(colInt, new SimpleStringProperty(value));
	}
	
	@Override
	public String toString() {
		String output="";
		for (SimpleStringProperty prop : this.colProperties) {
			// Every value, a null one printing as "null", is followed by a space, including the
			// last.
			output =output+ prop.getValue()+" ";
		}
		return output;
	}
}

/*
 * Describes one row of the model-layer spreadsheet. Parallel static arrays hold the column titles,
 * the defaults for a new row, the combo choices, the per-column format codes and the grid and
 * editable flags, and all of them are handed to the Row superclass. A row is built either empty
 * through the no-argument constructor or from a list of strings, where missing trailing cells fall
 * back to the matching default. defaultRow and newRow let code that only knows Row create rows of
 * this type, and getNewProjectValues supplies the three starting layers of a new project.
 */
package tno.gui.spreadsheet;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;

public class Model3DRow extends Row {

    private static final String myTitle = "model layers";
    private static final String[] myColNames =
        {   "layer name",     "vertical\n  cells", "geometry\n  option",  "thickness\n/base [m]",           "actnum", " initial (surface)\ntemperature [°C]", "gradient\n [°C/km]",  " porosity\n[fraction]", "net to gross\n  [fraction]", "perm x\n [mD]",     "perm y\n [mD]",         "perm z\n [mD]",    "rock matrix thermal\n  conduct [W/Km]",  "  water thermal\nconduct [W/Km]", "salinity\n [ppm]",          "rock matrix heat\ncapacity [J/kgK]", " rock matrix\ndens [kg/m3]"     };
    private static final String[] myDefaultValues =
        {   "default layer",  "20",                 "thickness",            "100",                            "1",      "11",                           "34",               "0.12",                 "0.9",                     "400",              "400",                           "40",                "4.0",                                "0.6",                               "70000",                      "1000",                            "2700"     };
    /**
     * The top and bottom layer defaults are identical except for the name, and both differ from
     * the middle layer in vertical cells (7 vs 20), thickness (175 vs 100) and permeabilities
     * (20/20/2 vs 400/400/40).
     */
    private static final String[] myDefaultValuesAbove =
        {   "top layer",      "7",                  "thickness",            "175",                            "1",      "11",                           "34",               "0.12",                 "0.9",                     "20",               "20",                            "2",                 "4.0",                                "0.6",                               "70000",                      "1000",                            "2700"     };
    private static final String[] myDefaultValuesBelow =
        {   "bottom layer",   "7",                  "thickness",            "175",                            "1",      "11",                           "34",               "0.12",                 "0.9",                     "20",               "20",                            "2",                 "4.0",                                "0.6",                               "70000",                      "1000",                            "2700"     };
    /**
     * Only the geometry option column offers a combo, and its two choices, thickness and base,
     * match the two readings named in the next column's header.
     */
    private static final String[][] myComboOptions =
        {   {},               {},                   { "thickness", "base"}, {},                               {},       {},                             {},                 {},                     {},                        {},                 {},                              {},                  {},                                   {},                                  {},                           {},                               {}      };
    private static final int[] myFormats =
        { 5,                  3,                    5,                      5,                                5,        5,                              5,                  5,                      5,                         5,                  5,                               5,                   1,                                    1,                                   1,                            1,                                1                         };
    private static final boolean[] isGridColumns =
        { false,              false,                false,                  true,                             true,     true,                           true,               true,                   true,                      true,               true,                            true,                true,                                 true,                                false,                        false,                            false                     };
    private static final boolean[] isEditableColumns =
        { true,               true,                 true,                   true,                             true,     true,                           true,               true,                   true,                      true,               true,                            true,                true,                                 true,                                true,                         true,                             true,                     true };

    
    /**
     * All arrays are passed to Row by position, so an entry's index in each array is its column
     * index.
     */
    public Model3DRow() {
    	super(myTitle,myColNames,myDefaultValues,myComboOptions,myFormats,isGridColumns,isEditableColumns);
    }

    public Model3DRow(List<String> values){
    	this();
    	// Copies the given cells over the column properties in order, and when the list is shorter
    	// than the row the rest take the middle-layer defaults. For example, a list of three
    	// strings fills layer name, vertical cells and geometry option, after which the thickness
    	// column gets 100 and actnum gets 1. Values past the number of column properties are
    	// ignored.
    	int i=0;
    	for(SimpleStringProperty prop : colProperties){
    		if(i<values.size()) prop.setValue(values.get(i));
    		else                prop.setValue(myDefaultValues[i]);
    		i++;
    	}
    }

    /**
     * Creates a new row object from the inherited defaultValues instead of reusing this row's
     * properties.
     */
    public Row defaultRow(){
    	return new Model3DRow(defaultValues);
    }

    /**
     * Lets code holding any Row build another row of the same type from a list of cell strings.
     */
    public Row newRow(List<String> values){
    	return new Model3DRow(values);
    }

    /**
     * Returns the starting layer stack in order: top layer, then default layer, then bottom layer,
     * each as its own list of strings in column order.
     */
    public static List<List<String>> getNewProjectValues(){
        List<List<String>> list = new ArrayList<List<String>>();
        list.add(new ArrayList<String>());
        list.add(new ArrayList<String>());
        list.add(new ArrayList<String>());

        for(int i=0; i<myDefaultValuesAbove.length; i++){
        	list.get(0).add(myDefaultValuesAbove[i]);
        }
        for(int i=0; i<myDefaultValues.length; i++){
        	list.get(1).add(myDefaultValues[i]);
        }
        for(int i=0; i<myDefaultValuesBelow.length; i++){
        	list.get(2).add(myDefaultValuesBelow[i]);
        }
        return list;
    }
    
}

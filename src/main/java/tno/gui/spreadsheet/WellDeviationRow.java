/*
 * Defines the well trajectory spreadsheet row. The user types the vertical depth below RKB and the
 * X and Y offsets, while Z and MD are read-only and are written by the MD update handler in
 * WellTabs, which parses columns 0 to 2 and sets columns 3 and 4. getNewProjectValues builds the
 * starting trajectory for the two wells of a new project.
 */
package tno.gui.spreadsheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;

/**
 * Row for well trajectory spreadsheet
 */
public class WellDeviationRow extends Row {

    private static final String myTitle = "well trajectory (deviation survey)";
    private static final String[] myColNames =
        { " vertical depth\n(below RKB) [m]",        "X offset [m]",  "Y offset [m]",  "Z [m]",         "MD [m]"     };
    private static final String[] myDefaultValues =
        { "3000",                                    "0",             "0",             "3000",          "3000"       };
    private static final String[][] myComboOptions =
        { {},                                        {},              {},              {},              {}           };
    private static final int[] myFormats =
        { 1,                                         1,               1,               1,               1            };
    private static final boolean[] isGridColumns =
        { false,                                     false,           false,           false,           false        };
    /**
     * Z and MD are locked because the handler recomputes them from the first three columns each
     * time it runs, and it would overwrite any manual edit.
     */
    private static final boolean[] isEditableColumns =
        { true,                                      true,            true,            false,           false        };
    /**
     * This all-zero row is used as the single point of each well when getNewProjectValues is
     * called with true.
     */
    private static final String[] topRowValues =
        { "0",                                       "0",             "0",             "0",             "0"          };
    
    public WellDeviationRow() {
    	super(myTitle,myColNames,myDefaultValues,myComboOptions,myFormats,isGridColumns,isEditableColumns);
    }

    public WellDeviationRow(List<String> values){
    	this();
    	setValues(values);
    }

    public Row defaultRow(){
    	return new WellDeviationRow(defaultValues);
    }

    public Row newRow(List<String> values){
    	return new WellDeviationRow(values);
    }

    
    public static Vector<List<List<String>>> getNewProjectValues(){
    	return getNewProjectValues(false);
    }
    
    /**
     * Each of the two wells gets its own list holding one new row list, so editing one well's row
     * leaves the other unchanged. With topRow false, the row has depth 3000, offsets 0, Z 3000 and
     * MD 3000.
     */
    public static Vector<List<List<String>>> getNewProjectValues(boolean topRow){

    	Vector<List<List<String>>> list = new Vector<List<List<String>>>();
        list.add(new ArrayList<List<String>>());
        list.get(0).add(new ArrayList<String>());
        list.add(new ArrayList<List<String>>());
        list.get(1).add(new ArrayList<String>());
        
        String[] values;
        if(topRow){
        	values = topRowValues;
        } else {
        	values = myDefaultValues;
        }

        for(int i=0; i<values.length; i++){
        	list.get(0).get(0).add(values[i]);
        }
        for(int i=0; i<values.length; i++){
        	list.get(1).get(0).add(values[i]);
        }
        return list;
    }
    
}

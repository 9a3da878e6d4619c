/*
 * Describes one row of the layer-properties spreadsheet used for post-processing. Parallel static
 * arrays give the nine column titles, defaults, format codes and flags, and they are passed to
 * Row. The list constructor fills cells in order and takes defaults for any missing trailing
 * cells. getNewProjectValues gives a new project a single layer.
 */
package tno.gui.spreadsheet;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;

public class PostProcPropsRow extends Row {

    /**
     * The title tells the user that the row count has to equal the layer count of the model-layer
     * spreadsheet, and nothing in this class checks it.
     */
    private static final String myTitle = "layer properties (number of layers must match number of 3D static model layers)                    ";
    private static final String[] myColNames =
        { "  layer\nnumber",  "Young's modulus\n         [GPa]",   "poison's\n ratio [-]", "uniaxial thermal\n   expansion [-]", "Cohesion\n   [MPa]",   "K0\n[-]",     "K1\n[-]",          "friction angle\n   [degrees]",        "fault dip\n   [degrees]" };
    private static final String[] myDefaultValues =
        { "1",            "20",                       "0.25",                 "1e-5",                       "1",                   "0.6",         "0.9",           "30",                             "-1" };
    private static final String[][] myComboOptions =
        { {},             {},                         {},                     {},                           {},                    {},            {},              {},                               {}};
    private static final int[] myFormats =
        { 3,              1,                          1,                      1,                            1,                     1,             1,               1,                                1          };
    private static final boolean[] isGridColumns =
        { false,          false,                      false,                  false,                        false,                 false,         false,           false,                            false      };
    /**
     * The layer number column is the only read-only one, and no column is a grid column.
     */
    private static final boolean[] isEditableColumns =
        { false,          true,                       true,                   true,                         true,                  true,          true,            true,                             true       };

    public PostProcPropsRow() {
    	super(myTitle,myColNames,myDefaultValues,myComboOptions,myFormats,isGridColumns,isEditableColumns);
    }

    public PostProcPropsRow(List<String> values){
    	this();
    	int i=0;
    	// A list of two strings, for example, sets the layer number and Young's modulus, and the
    	// remaining seven columns take their defaults, such as 0.25 for the ratio and 30 for the
    	// friction angle.
    	for(SimpleStringProperty prop : colProperties){
    		if(i<values.size()) prop.setValue(values.get(i));
    		else                prop.setValue(myDefaultValues[i]);
    		i++;
    	}
    }

    public Row defaultRow(){
    	return new PostProcPropsRow(defaultValues);
    }

    public Row newRow(List<String> values){
    	return new PostProcPropsRow(values);
    }

    /**
     * Builds one row with layer number 1 and every other column at its default.
     */
    public static List<List<String>> getNewProjectValues(){
        List<List<String>> list = new ArrayList<List<String>>();
        list.add(new ArrayList<String>());

        for(int i=0; i<myDefaultValues.length; i++){
        	list.get(0).add(myDefaultValues[i]);
        }
        return list;
    }
    
}

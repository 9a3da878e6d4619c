package tno.gui.spreadsheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;

/**
 * Row for flow profile spreadsheet
 */
public class FlowProfileRow extends Row {

    private static final String myTitle = "flow constraints schedule";
    /**
     * Index i of each array describes the same column; all five hold six entries.
     */
    private static final String[] myColNames =
        { "year",     "month",     "day",        " target flow rate\n(+ve: inj) [m3/h]", " bhp min (prod)\nor max (inj) [Bar]", "injection temp\n(prod: -1) [°C]" };
    /**
     * A positive rate means injection, so this row sets up an injecting well at 300 m3/h and 30
     * °C.
     */
    private static final String[] myDefaultValues =
        { "2020",     "1",         "1",          "300",                                   "260",                                 "30"};
    /**
     * A negative rate means production, and -1 is the temperature marker for producers.
     */
    private static final String[] myDefaultValues2 =
        { "2020",     "1",         "1",          "-300",                                  "175",                                 "-1"};
    private static final String[][] myComboOptions =
        { {},         {},          {},           {},                                      {},                                    {}};
    private static final int[] myFormats =
        { 2,          2,           2,            1,                                       1,                                     1 };         
    
    public FlowProfileRow() {
    	super(myTitle,myColNames,myDefaultValues,myComboOptions,myFormats);
    }

    public FlowProfileRow(List<String> values){
    	this();
    	setValues(values);
    }

    /**
     * defaultValues is what the superclass stored from myDefaultValues.
     */
    public Row defaultRow(){
    	return new FlowProfileRow(defaultValues);
    }

    public Row newRow(List<String> values){
    	return new FlowProfileRow(values);
    }  

    /**
     * Static function to return the default values for new project.
     * The default data contains two wells, one producer and one injector.
     * 
     * @return List of default values in a Vector of length 2 (2 wells), in which the corresponding data for the first and second well are returned, respectively.
     */
    public static Vector<List<List<String>>> getNewProjectValues(){
        // Index 0 gets the positive-rate row, index 1 the negative-rate row; each well starts with
        // exactly one schedule row.
        Vector<List<List<String>>> list = new Vector<List<List<String>>>();
        list.add(new ArrayList<List<String>>());
        list.get(0).add(new ArrayList<String>());
        list.add(new ArrayList<List<String>>());
        list.get(1).add(new ArrayList<String>());

        for(int i=0; i<myDefaultValues.length; i++){
        	list.get(0).get(0).add(myDefaultValues[i]);
        }
        for(int i=0; i<myDefaultValues2.length; i++){
        	list.get(1).get(0).add(myDefaultValues2[i]);
        }
        return list;
    }
    
}

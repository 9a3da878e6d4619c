/*
 * Keeps SeismicEvent objects in a list and turns them into rows of a twelve-column TableFD table.
 * SaveFile runs the steps in order: calculateMoment turns each moment into its log10 and sets
 * logMoments. convert2Data then builds running moment sums in the current list order, sorts by MW
 * to fill the rows with a rank, and sorts the list back by time. The base class then writes the
 * file.
 */
package wrapper;

import java.util.Comparator;
import java.util.Vector;

import tno.geoenergy.tableutil.TableFD;

/**
 * Class protects information on individual seismic events.
 */
public class SeismicEventData  extends TableFD {

    /**
     * Holds events in the order they were added until convert2Data leaves them sorted by time.
     */
    Vector<SeismicEvent> seismicEventContainer = new Vector<SeismicEvent>();
    // set once calculateMoment has turned each moment into its log10
    private boolean logMoments = false;

    public Vector<SeismicEvent> getSeismicEventContainer() {
        return seismicEventContainer;
    }

    /**
     * Column order matches the indices that convert2Data fills; RANK is the 1-based position by
     * falling MW.
     */
    public static String[] colNames = {"X",  "Y",  "Z", "ZAVE",   "TIME", "AREA", "DISPLACEMENT", "MO","SUM_MO", "MW",  "DISTANCE", "RANK"};
    public static int[] colTypes =    {DOUBLE, DOUBLE, DOUBLE, DOUBLE,  DOUBLE, DOUBLE, DOUBLE, DOUBLE, DOUBLE, DOUBLE, DOUBLE,  INT};

    private static final boolean[] editable = {false, false, false, false, false, false, false, false, false, false, false, false};

    @Override
    public int[] getColTypes() {
        return colTypes;
    }

    @Override
    public String[] getColNames() {
        return colNames;
    }

    @Override
    public boolean[] getEditable() {
        return editable;
    }

    @Override
    public Vector[] getCategories() {
        return CATEGORIES;
    }

    public SeismicEventData(String fileName) {
        super(fileName, TableFD.ASCII);
    }

    public SeismicEventData(String fileName, int readwritemode) {
        super(fileName, readwritemode);
    }

    public SeismicEventData() {
        super();
        setReadwritemode(TableFD.ASCII);
    }




    /**
     * The returned index is only valid until a sort in convert2Data reorders the list.
     */
    public int add(SeismicEvent se) {
        seismicEventContainer.add(se);
        return seismicEventContainer.size()-1;
    }
    public SeismicEvent get(int i){
        return seismicEventContainer.get(i);
    }


    class SortbyMW implements Comparator<SeismicEvent>
    {
        // Sorting in descending order of magnitude
        @Override
        public int compare(SeismicEvent a, SeismicEvent b)
        {
            // Comparing b to a gives falling order, so MW 2.1 comes before MW 1.3.
            return Double.compare(b.MW, a.MW);
        }
    }
    class SortbyTime implements Comparator<SeismicEvent>
    {
        // Sorting in ascending order of time
        @Override
        public int compare(SeismicEvent a, SeismicEvent b)
        {
            return Double.compare(a.time, b.time);
        }
    }



    public void convert2Data(float refx, float refy) {
        String[][] s = new String[seismicEventContainer.size()][getColNames().length];
        double cummoment = 0.0;
        double prevmoment = 0.0;

        for (int i = 0;i < seismicEventContainer.size(); i++) {
            SeismicEvent se = seismicEventContainer.get(i);
            // Log10 moments go back to linear before summing: logs 3 and 4 give 1000 + 10000 =
            // 11000, stored as log10 of about 4.04.
            cummoment = logMoments ? Math.pow(10, se.getMoment()) : se.getMoment();
            // prevmoment is the linear running total, so each event gets its own moment plus all
            // earlier ones in list order.
            if (i > 0) cummoment += prevmoment;
            se.setCummoment(logMoments ? Math.log10(cummoment) : cummoment);
            prevmoment = cummoment;
        }

        // The sums are set before this sort, so they follow list order, not magnitude.
        seismicEventContainer.sort(new SortbyMW()); // sort in magnitude rank
        setData(s);
        for (int i = 0;i < seismicEventContainer.size(); i++) {
            SeismicEvent se = seismicEventContainer.get(i);
            // Horizontal distance only, with Z ignored: an event at (3,4) with reference (0,0)
            // gives 5.
            float distance = (float) Math.pow(Math.pow(se.getX() - refx, 2) + Math.pow(se.getY() - refy, 2), 0.5);
            s[i][0] = ""+se.getX();
            s[i][1] = ""+se.getY();
            s[i][2] = ""+se.getZ();
            s[i][3] = ""+se.getRuptureCentroid().z;

            s[i][4] = ""+se.getTime();
            s[i][5] = ""+se.getArea();
            s[i][6] = ""+se.getD();
            s[i][7] = ""+se.getMoment();
            s[i][8] = ""+se.getCummoment();
            s[i][9] = ""+se.MW;
            s[i][10] = ""+distance;
            s[i][11] = ""+(i + 1);
        }
        // List.sort is stable, so events with equal time keep their magnitude order.
        seismicEventContainer.sort(new SortbyTime()); // sort back to time

    }


    public void SaveFile(String filename, float refx, float refy) {
        // This replaces each moment with its log10 and recomputes d, so the MO and DISPLACEMENT
        // columns hold those values and SUM_MO the log10 of the running sum of the moments. The
        // MW column holds what calculateSI_MW last set, or 0.
        calculateMoment();
        convert2Data(refx, refy);
        setFilename(filename);
        super.SaveFile();
    }

    /**
     * The flag is never cleared, so every later convert2Data reads the moments as log10.
     */
    private void calculateMoment(){
        logMoments = true;
        for (int i = 0 ; i < seismicEventContainer.size(); i++){
            SeismicEvent se =  seismicEventContainer.get(i);
            se.calculateMoment();
        }
    }



    public static void main(String[] args) {
    }

    }

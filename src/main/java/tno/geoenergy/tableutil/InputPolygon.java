/*
 * Reads a two-column CSV table of X/Y coordinates into vertex arrays and cuts them into
 * DisplayPolygon pieces. After the TableFD base reads the table, initAfterRead parses each row
 * into vertex_x and vertex_y and gives every vertex id 0. getPolygons then groups consecutive
 * vertices with equal ids and builds each group through subPolygon. A subclass can override
 * initAfterRead to fill vert_id from the file.
 */
package tno.geoenergy.tableutil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import tno.geoenergy.gui.gridview.DisplayPolygon;

public class InputPolygon extends TableFD {
	
	/**
	 * The column metadata is static, so it is shared by every instance.
	 */
	public static String[] colNames={"X coordinate","Y coordinate"};
	public static int[] colTypes={DOUBLE,DOUBLE};
	public static boolean[] editable={true,true};
   int[] vert_id=null;
   double[] vertex_x=null;
   double[] vertex_y=null;


public int[] getColTypes() {	return colTypes;}
public String[] getColNames() { return colNames;}
public boolean[] getEditable() { return editable;}
public Vector[] getCategories() {              return null;}

public InputPolygon(String fileName)
{
   super(fileName, CSV);
   initAfterRead();
    }

/**
 * readmode is not used; this behaves like the one-argument constructor.
 */
public InputPolygon(String fileName,int readmode){
   super(fileName, CSV);
   initAfterRead();
    }


@Override
public TableFD getTableFD(String filename) {
   // The constructor already calls initAfterRead, so the data is parsed twice here.
   InputPolygon p=new InputPolygon(filename);
   p.initAfterRead();
   return  p;
}

/**
 * The vertex arrays stay null until initAfterRead runs.
 */
public InputPolygon() {
  this.setReadwritemode(CSV);
}
   
/**
 * A row that fails to parse prints the trace and stops the loop. Later rows are dropped, so the
 * arrays hold only the rows parsed before it.
 */
public void initAfterRead() {
   int n=0;
   try {
      String s[][]=getData();
      vertex_x=new double[getNumberOfLines()];
      vertex_y=new double[getNumberOfLines()];
      vert_id=new int[getNumberOfLines()];
      for (int i=0;i<getNumberOfLines();i++){
         vertex_x[i]=Double.parseDouble(s[i][0]);
         vertex_y[i]=Double.parseDouble(s[i][1]);
         vert_id[i] = 0;
         n++;
      }
   } catch (Exception e) {      e.printStackTrace();
      vertex_x=(n>0)?Arrays.copyOf(vertex_x,n):new double[0];
      vertex_y=(n>0)?Arrays.copyOf(vertex_y,n):new double[0];
      vert_id=new int[n];
   }
}


public DisplayPolygon subPolygon(int istart,int iend,String name,boolean closed){
   // Takes the full arrays with start and end indices, where the end is inclusive as getPolygons
   // passes it.
   DisplayPolygon p=new DisplayPolygon(vertex_x,vertex_y,istart,iend,name,closed);
   return p;
}

// splits the vertices into one polygon per run of equal vertex ids
public  ArrayList<DisplayPolygon> getPolygons(ArrayList<DisplayPolygon> aslist,String name,boolean closed){
   if (aslist==null){
      aslist=new ArrayList<DisplayPolygon>();
   }
   int istart=0;
   int idstart=0;
   // Each id change closes the previous run at i-1 and starts a new one at i; the id is appended
   // to the name only when it is positive. For example, ids {0,0,1,1,1} with name "F" give "F" for
   // 0..1 and "F1" for 2..4.
   for (int i=0;i<vert_id.length;i++){
      if (i==0){
         istart=0;
         idstart=vert_id[istart];
      }else{
         if (idstart!=vert_id[i]){
            String namedisplay=name;
            if (idstart>0) namedisplay=namedisplay+idstart;
            DisplayPolygon p=subPolygon(istart,i-1,namedisplay,closed);
            aslist.add(p);
            istart=i;
            idstart=vert_id[i];
         }
      }
   }
   int iend=vert_id.length-1;
   // The last run is added only if it spans at least two vertices, so a trailing single vertex or
   // an empty vert_id adds nothing; earlier runs are added at any length.
   if (istart<iend) {
      String namedisplay=name;
      if (idstart>0) namedisplay=namedisplay+idstart;
      DisplayPolygon p=subPolygon(istart,iend,namedisplay,closed);
      aslist.add(p);
   }
   return aslist;
}


   public static void main(String[] args) {
  }

}

/*
 * Variant of InputPolygon for five-column fault tables (X, Y, vertex id, dip, mult). Its
 * initAfterRead also reads the third column into vert_id, so getPolygons yields one polygon per
 * run of equal fault ids. The dip and mult columns are declared but not parsed here.
 */
package tno.geoenergy.tableutil;

import java.util.Vector;

public class InputPolygonFault extends InputPolygon {
	
	public static String[] colNames={"X","Y","Vert","dip","mult"};
	public static int[] colTypes={DOUBLE,DOUBLE,INT,DOUBLE,DOUBLE};
	public static boolean[] editable={true,true,true,true,true};

public int[] getColTypes() {	return colTypes;}
public String[] getColNames() { return colNames;}
public boolean[] getEditable() { return editable;}
public Vector[] getCategories() {              return null;}

public InputPolygonFault(String fileName)
{
   // InputPolygon's two-argument constructor calls initAfterRead, and Java dispatch runs this
   // class's override.
   super(fileName, CSV);
    }
public TableFD getTableFD(String filename) {
   return new InputPolygonFault(filename);
}

public InputPolygonFault() {
	  this.setReadwritemode(CSV);
   }

@Override
public void initAfterRead() {
	   // Unlike the parent, a bad row leaves the arrays at full length, with the rows after the
	   // failure left at 0.
	   try {
	      String s[][]=getData();
	      vertex_x=new double[getNumberOfLines()];
	      vertex_y=new double[getNumberOfLines()];
	      vert_id=new int[getNumberOfLines()];
	      for (int i=0;i<getNumberOfLines();i++){
	         vertex_x[i]=Double.parseDouble(s[i][0]);
	         vertex_y[i]=Double.parseDouble(s[i][1]);
	         vert_id[i] = Integer.parseInt(s[i][2]);
	      }
	   } catch (Exception e) {      e.printStackTrace();   }
	}

	   public static void main(String[] args) {
  }

}

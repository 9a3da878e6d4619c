/*
 * Collects StressST records and flattens them into a 21-column string table, which the TableFD
 * base writes in ASCII mode. Callers add records, and SaveFile then runs convert2Data, sets the
 * file name and delegates the write, so the saved table reflects the container at that moment.
 */
package wrapper;

import java.util.Vector;

import tno.geoenergy.tableutil.TableFD;

public class StressSTData extends TableFD {
	/**
	 * Records in insertion order; the index returned by add is the one get accepts.
	 */
	Vector<StressST> stressSTContainer = new Vector<StressST>();

	public Vector<StressST> getStressSTContainer() {
		return stressSTContainer;
	}

	/**
	 * This order fixes the cell positions convert2Data writes, and colTypes gives one type per
	 * name in the same order.
	 */
	public static String[] colNames = {"ID","I","J","TIME", "X", "Y", "Z", "S1", "S2", "S3","STNORMAL","STFAV","p1x","p1y","p1z","p2x","p2y","p2z","p3x","p3y","p3z"};

	public static int[] colTypes = {TableFD.INT,
		TableFD.INT,TableFD.INT,TableFD.DOUBLE, 
		TableFD.DOUBLE, TableFD.DOUBLE, TableFD.DOUBLE,
		TableFD.DOUBLE, TableFD.DOUBLE, TableFD.DOUBLE,TableFD.DOUBLE,TableFD.DOUBLE,
		TableFD.DOUBLE,TableFD.DOUBLE,TableFD.DOUBLE,
		TableFD.DOUBLE,TableFD.DOUBLE,TableFD.DOUBLE,
		TableFD.DOUBLE,TableFD.DOUBLE,TableFD.DOUBLE};

	private static final boolean[] editable = {false, false, false,false, false, false,false,false, false, false,false,false,
		false,false,false,false, false, false};

	public int[] getColTypes() {
		return colTypes;
	}

	public String[] getColNames() {
		return colNames;
	}

	public boolean[] getEditable() {
		return editable;
	}
	public Vector[] getCategories() {
		return CATEGORIES;
	}

	/**
	 * Uses the named file in ASCII mode.
	 */
	public StressSTData(String fileName) {
		super(fileName, TableFD.ASCII);
	}

	public StressSTData() {
		super();
		setReadwritemode(TableFD.ASCII);
	}

	/**
	 * Returns the new record's position, e.g. 0 after the first add.
	 */
	public int add(StressST se) {
		stressSTContainer.add(se);
		return stressSTContainer.size()-1;
	}

	public StressST get(int i) {
		return stressSTContainer.get(i);
	}

	/**
	 * Allocates one row per record and one cell per column name, passes the array to setData, then
	 * fills it in place, turning each value into a string by concatenation. Position, principal
	 * stresses and p1 to p3 each take three consecutive x, y, z columns.
	 */
	public void convert2Data() {
		String [][] s=new String[stressSTContainer.size()][getColNames().length];
		this.setData(s);
		float cummoment = 0.0f;
		for (int i = 0; i < stressSTContainer.size(); i++) {
			int j=0;
			StressST se=stressSTContainer.get(i);
			s[i][0]=""+se.getId();
			s[i][1]=""+se.getI();
			s[i][2]=""+se.getJ();
			s[i][3]=""+se.getTime();
			s[i][4]=""+se.getX().x;
			s[i][5]=""+se.getX().y;
			s[i][6]=""+se.getX().z;
			s[i][7]=""+se.getStresses().x;
			s[i][8]=""+se.getStresses().y;
			s[i][9]=""+se.getStresses().z;
			s[i][10]=""+se.getStnormal();
			s[i][11]=""+se.getStfav();
			s[i][12]=""+se.getP1().x;
			s[i][13]=""+se.getP1().y;
			s[i][14]=""+se.getP1().z;
			s[i][15]=""+se.getP2().x;
			s[i][16]=""+se.getP2().y;
			s[i][17]=""+se.getP2().z;
			s[i][18]=""+se.getP3().x;
			s[i][19]=""+se.getP3().y;
			s[i][20]=""+se.getP3().z;
			
		}
	}

	/**
	 * convert2Data runs first so that the base save writes the current records.
	 */
	public void SaveFile( String filename ) {
		convert2Data();
		setFilename(filename);
		super.SaveFile();
	}
	public static void main(String[] args) {
	}



}

/*
 * Holds PatchProblem records in an in-memory list and flattens them into a table of eight columns:
 * ID, X, Y, Z, TIME, TX, TY and TZ. Records are added with add, turned into the string grid of the
 * base table by convert2Data, and written in ASCII mode through SaveFile.
 */
package wrapper;

import java.util.Vector;

import tno.geoenergy.tableutil.TableFD;


public class PatchProblemData extends TableFD {
    Vector<PatchProblem> PatchProblemContainer = new Vector<PatchProblem>();

    public Vector<PatchProblem> getPatchProblemContainer() {
        return PatchProblemContainer;
    }

    static public String [] colNames = {"ID", "X","Y", "Z","TIME", "TX", "TY","TZ"};
    public static int [] colTypes = {
        TableFD.INT,
        TableFD.DOUBLE,
        TableFD.DOUBLE,
        TableFD.DOUBLE,
        TableFD.DOUBLE,
        TableFD.DOUBLE,
        TableFD.DOUBLE,
        TableFD.DOUBLE
    };

    private static final boolean[] editable =
        {false,
        false,
        false,
        false,
        false,
        false,
        false,
        false};

    @Override
    public int[] getColTypes()
    {
        return  colTypes;
    }
    @Override
    public String[] getColNames()
    {
        return  colNames;
    }
    @Override
    public boolean[] getEditable()
    {
        return  editable;
    }


    @Override
    public Vector[] getCategories()
    {
        return  CATEGORIES;
    }


    public PatchProblemData(String fileName) {
        super(fileName,TableFD.ASCII);
     }
    public PatchProblemData() {
            this.setReadwritemode(TableFD.ASCII);
}



    /**
     * Returns the new record's index, size minus one, so the first record gets 0 and get(i) finds
     * it again.
     */
    public int add(PatchProblem se) {
      PatchProblemContainer.add(se);
      return PatchProblemContainer.size()-1;
    }

    public PatchProblem get(int i) {
      return PatchProblemContainer.get(i);
    }

 /**
  * Builds a fresh grid on every call, with one row per record in list order and columns in
  * colNames order; an empty list gives zero rows.
  */
 public void convert2Data() {
   String[][] s = new String[PatchProblemContainer.size()][getColNames().length];
   this.setData(s);
   float cummoment = 0;
   for (int i=0;i < PatchProblemContainer.size();i++) {
     PatchProblem se = PatchProblemContainer.get(i);
     s[i][0] = ""+se.getId();
     s[i][1] = ""+se.getX();
     s[i][2] = ""+se.getY();
     s[i][3] = ""+se.getZ();
     s[i][4] = ""+se.getTime();
     s[i][5] = ""+se.getTx();
     s[i][6] = ""+se.getTy();
     s[i][7] = ""+se.getTz();
  }
}

    /**
     * Sets the file name first because the base save takes no name argument.
     */
    public void SaveFile(String filename){  // set the filename, then save
      this.setFilename(filename);
      super.SaveFile();
    }


   public static void main(String[] args) {

 }
}

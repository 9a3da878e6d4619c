package tno.geoenergy.tableutil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Table file of string cells: a header line with the column names, then one row per line. CSV
 * separates the cells by commas, ASCII by blanks or tabs (and writes tabs); a cell in double
 * quotes keeps its separators, and is so written where it holds one. Blank lines
 * and lines starting with '#' are skipped. Subclasses fix the columns through getColNames and
 * getColTypes; for them the header line is optional. The plain table takes its columns from the
 * header, all of type STRING.
 */
public class TableFD {

   public static final int DOUBLE=0;
   public static final int INT=1;
   public static final int STRING=2;
   public static final int BOOLEAN=3;
   public static final int CATEGORY=4;

   public static final int ASCII=0;
   public static final int CSV=1;

   private static final Pattern CSV_CELL=Pattern.compile("(?<=^|,)(\"[^\"]*\"(?=,|$)|[^,]*)");
   private static final Pattern ASCII_CELL=Pattern.compile("\"[^\"]*\"(?=\\s|$)|\\S+");
   private static final Pattern BLANK=Pattern.compile("\\s");

   /** Choices per column for CATEGORY columns; null when no column has any. */
   protected Vector[] CATEGORIES=null;

   private String[] header=null;
   private String[][] data=new String[0][];
   private String filename=null;
   private int readwritemode=ASCII;

   public TableFD() {
   }

   /**
    * Reads the file; a name ending in .csv is read as CSV, any other as ASCII.
    */
   public TableFD(String fileName) {
      this(fileName, fileName.toLowerCase().endsWith(".csv") ? CSV : ASCII);
   }

   /**
    * Reads the file in the given mode. Throws UncheckedIOException when the file can't be read and
    * IllegalArgumentException when a row is short or a DOUBLE or INT cell is no number.
    */
   public TableFD(String fileName, int mode) {
      filename=fileName;
      readwritemode=mode;
      read();
   }

   private void read() {
      ArrayList<String[]> rows=new ArrayList<String[]>();
      ArrayList<Integer> lineNumbers=new ArrayList<Integer>();
      try (BufferedReader in=new BufferedReader(new FileReader(filename))) {
         String line;
         int n=0;
         while ((line=in.readLine())!=null) {
            n++;
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            rows.add(split(line));
            lineNumbers.add(n);
         }
      } catch (IOException e) {
         throw new UncheckedIOException(filename+": "+e.getMessage(), e);
      }
      int[] types=getColTypes();
      int first=0;
      if (types==null) {
         // plain table: the header names the columns
         if (rows.isEmpty()) throw new IllegalArgumentException(filename+": no header line");
         header=rows.get(0);
         types=getColTypes();
         first=1;
      } else if (!rows.isEmpty() && badCell(rows.get(0), types)>=0) {
         header=rows.get(0);
         first=1;
      }
      data=new String[rows.size()-first][];
      for (int i=first;i<rows.size();i++) {
         String[] row=rows.get(i);
         if (row.length<types.length) {
            throw new IllegalArgumentException(filename+" line "+lineNumbers.get(i)+": "+row.length
                  +" columns, "+types.length+" expected");
         }
         int c=badCell(row, types);
         if (c>=0) {
            throw new IllegalArgumentException(filename+" line "+lineNumbers.get(i)+": column "
                  +getColNames()[c]+" is not a number: "+row[c]);
         }
         data[i-first]=row;
      }
   }

   private String[] split(String line) {
      // a cell that starts and ends with a quote keeps the separators in it
      ArrayList<String> found=new ArrayList<String>();
      Matcher m=(readwritemode==CSV ? CSV_CELL : ASCII_CELL).matcher(readwritemode==CSV ? line : line.trim());
      while (m.find()) found.add(m.group());
      String[] cells=found.toArray(new String[0]);
      for (int i=0;i<cells.length;i++) {
         String s=cells[i].trim();
         if (s.length()>=2 && s.startsWith("\"") && s.endsWith("\"")) s=s.substring(1, s.length()-1);
         cells[i]=s;
      }
      return cells;
   }

   /** index of the first DOUBLE or INT cell of the row that is no number, or -1 */
   private static int badCell(String[] row, int[] types) {
      for (int i=0;i<types.length && i<row.length;i++) {
         try {
            if (types[i]==DOUBLE) Double.parseDouble(row[i]);
            if (types[i]==INT) Integer.parseInt(row[i]);
         } catch (NumberFormatException e) {
            return i;
         }
      }
      return -1;
   }

   /** STRING for each column of the header read; null before one is read. */
   public int[] getColTypes() {
      if (header==null) return null;
      int[] t=new int[header.length];
      Arrays.fill(t, STRING);
      return t;
   }

   /** the header read from the file */
   public String[] getColNames() {
      return header;
   }

   public boolean[] getEditable() {
      if (header==null) return null;
      boolean[] e=new boolean[header.length];
      Arrays.fill(e, true);
      return e;
   }

   public Vector[] getCategories() {
      return CATEGORIES;
   }

   /**
    * A table of the same type read from another file.
    */
   public TableFD getTableFD(String filename) {
      return new TableFD(filename);
   }

   /** hook for subclasses that derive fields from the rows read */
   public void initAfterRead() {
   }

   /** {description, extension[, extension]} for a file chooser */
   public String[] getFileformatString() {
      if (readwritemode==CSV) return new String[] {"CSV (*.csv)", "csv"};
      return new String[] {"text (*.txt,*.dat)", "txt", "dat"};
   }

   /** The table keeps the array itself, so cells filled in later are saved too. */
   public void setData(String[][] data) {
      this.data=data;
   }

   /** rows [row][column], header excluded */
   public String[][] getData() {
      return data;
   }

   public int getNumberOfLines() {
      return data==null ? 0 : data.length;
   }

   public void setFilename(String filename) {
      this.filename=filename;
   }

   public String getFilename() {
      return filename;
   }

   public void setReadwritemode(int mode) {
      readwritemode=mode;
   }

   public int getReadwritemode() {
      return readwritemode;
   }

   /**
    * Values of the named column (found among getColNames, ignoring case when ignoreCase is set).
    */
   public double[] parseDouble(String colName, boolean ignoreCase) throws Exception {
      int c=column(colName, ignoreCase);
      double[] v=new double[getNumberOfLines()];
      for (int i=0;i<v.length;i++) v[i]=Double.parseDouble(data[i][c]);
      return v;
   }

   public int[] parseInt(String colName, boolean ignoreCase) throws Exception {
      int c=column(colName, ignoreCase);
      int[] v=new int[getNumberOfLines()];
      for (int i=0;i<v.length;i++) v[i]=Integer.parseInt(data[i][c]);
      return v;
   }

   private int column(String colName, boolean ignoreCase) throws Exception {
      String[] names=getColNames();
      for (int i=0;names!=null && i<names.length;i++) {
         if (ignoreCase ? names[i].trim().equalsIgnoreCase(colName.trim()) : names[i].equals(colName)) return i;
      }
      throw new Exception("column "+colName+" not found in "+filename);
   }

   /** Writes the header and the rows to the file name, in the read/write mode. */
   public void SaveFile() {
      save(readwritemode==CSV ? "," : "\t");
   }

   public void SaveFileCSV() {
      save(",");
   }

   private void save(String separator) {
      try (PrintWriter out=new PrintWriter(filename)) {
         if (getColNames()!=null) out.println(join(separator, getColNames()));
         for (int i=0;i<getNumberOfLines();i++) out.println(join(separator, data[i]));
      } catch (IOException e) {
         throw new UncheckedIOException(filename+": "+e.getMessage(), e);
      }
   }

   /** the cells joined, each that the reader would split, or in ASCII drop, in quotes */
   private static String join(String separator, String[] cells) {
      String[] c=cells.clone();
      for (int i=0;i<c.length;i++) {
         if (c[i]!=null && (c[i].contains(separator) || (!separator.equals(",") && (c[i].isEmpty() || BLANK.matcher(c[i]).find())))) c[i]="\""+c[i]+"\"";
      }
      return String.join(separator, c);
   }
}

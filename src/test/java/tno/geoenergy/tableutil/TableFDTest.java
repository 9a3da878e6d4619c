/*
 * Tests TableFD and its typed subclasses on whitespace-, tab- and comma-separated tables, on
 * malformed files, and on writing tables back. Each test writes its input into the JUnit temporary
 * folder through write, reads it, saves under another name, and compares the two getData arrays of
 * cell strings. The seismic-event tests build their tables from events in memory instead of from a
 * file.
 */
package tno.geoenergy.tableutil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.InputXyzPropData;
import tno.geoenergy.data.InputXyzPropErrorData;
import tno.geoenergy.data.Polygon;
import wrapper.SeismicEvent;
import wrapper.SeismicEventData;

class TableFDTest {

   @TempDir
   Path dir;

   /**
    * Returns the path as a string because the table classes take file names, not Paths.
    */
   String write(String name, String text) throws Exception {
      Path p = dir.resolve(name);
      Files.writeString(p, text);
      return p.toString();
   }

   @Test
   void xyzPropertyFileRoundTrip() throws Exception {
      // The empty second line and the mix of double spaces and a tab check that blank lines are
      // skipped and that any run of whitespace separates cells.
      String f = write("wells.txt", "X(m) Y(m) Z(m) property\n\n100 200 -1500 65.5\n110  210\t-1600 70\n");
      InputXyzPropData d = new InputXyzPropData(f);
      // Two data rows: the header and the blank line are not counted.
      assertEquals(2, d.getNumberOfLines());
      // The column is looked up by the name the reader itself reports for the fourth column.
      assertArrayEquals(new double[] {65.5, 70}, d.parseDouble(d.getColNames()[3], true));

      String out = dir.resolve("copy.txt").toString();
      // The new name must be set before SaveFile, so the input file stays as it was and the copy
      // is what gets read back.
      d.setFilename(out);
      d.SaveFile();
      assertArrayEquals(d.getData(), new InputXyzPropData(out).getData());
      // the header line is optional for a typed table
      String noHeader = write("noheader.txt", "100 200 -1500 65.5\n110 210 -1600 70\n");
      // Without a header the same numbers give the same cells, so the reader does not take the
      // first row as column names.
      assertArrayEquals(d.getData(), new InputXyzPropData(noHeader).getData());
   }

   @Test
   void xyzErrorFileKeepsNameColumn() throws Exception {
      String f = write("obs.txt", "X(m)\tY(m)\tZ(m)\tproperty\terror\tname\n1\t2\t3\t4\t0.5\twellA\n");
      TableFD d = new InputXyzPropErrorData().getTableFD(f);
      assertTrue(d instanceof InputXyzPropErrorData);
      assertEquals("wellA", d.getData()[0][5]);
      d.setFilename(dir.resolve("obs2.txt").toString());
      d.SaveFile();
      assertArrayEquals(d.getData(), new InputXyzPropErrorData(d.getFilename()).getData());
   }

   @Test
   void malformedFilesAreRefused() throws Exception {
      // The second row has three values against four columns, and the error message must give its
      // line number.
      String shortRow = write("short.txt", "1 2 3 4\n1 2 3\n");
      IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new InputXyzPropData(shortRow));
      assertTrue(e.getMessage().contains("line 2"), e.getMessage());
      // The header uses other names than the typed table, and the error for "abc" names the
      // table's own column, Z(m), not the header's Z.
      String text = write("text.txt", "X Y Z P\n1 2 3 4\n1 2 abc 4\n");
      e = assertThrows(IllegalArgumentException.class, () -> new InputXyzPropData().getTableFD(text));
      assertTrue(e.getMessage().contains("Z(m)"), e.getMessage());
      // A missing file surfaces as the unchecked UncheckedIOException, so callers need no throws
      // clause.
      assertThrows(UncheckedIOException.class, () -> new TableFD(dir.resolve("none.csv").toString()));
      TableFD plain = new TableFD(write("ids.csv", "ID,X,Y\n1,0,0\n"));
      // Asking for a column the header does not have fails rather than returning an empty array.
      assertThrows(Exception.class, () -> plain.parseInt("Vert", true));
   }

   @Test
   void polygonReadsVertTableByColumnName() throws Exception {
      // The vertices, in Vert order, make the square from (0,0) to (10,10), so (5,5) lies inside
      // and (15,5) to its right.
      String f = write("field.csv", "X,Y,Vert\n0,0,1\n10,0,2\n10,10,3\n0,10,4\n");
      Polygon p = new Polygon(f);
      assertTrue(p.isInside(5, 5));
      assertFalse(p.isInside(15, 5));
   }

   /* a cell holding the separator, or in ASCII a blank, is written quoted and read back whole; a lone quote stays */
   @Test
   void cellsHoldingTheSeparatorRoundTrip() throws Exception {
      // Each mode writes with its own separator and is read back with the same mode.
      for (int mode : new int[] {TableFD.ASCII, TableFD.CSV}) {
         TableFD t = new TableFD(write("plain.csv", "name,size,value\nx,1,2\n"));
         // The embedded comma is the CSV separator, and the blank is the ASCII separator.
         t.getData()[0][0] = "Well A, B";
         // A single quote with no partner must survive as an ordinary character.
         t.getData()[0][1] = "12\"";
         t.setFilename(dir.resolve("copy.txt").toString());
         t.setReadwritemode(mode);
         t.SaveFile();
         assertArrayEquals(t.getData(), new TableFD(t.getFilename(), mode).getData());
      }
   }

   @Test
   void seismicEventsSavedAsCsv() throws Exception {
      SeismicEventData sed = new SeismicEventData();
      sed.add(new SeismicEvent(0, 0, -3000, 1.0, 100, 0.01));
      sed.add(new SeismicEvent(30, 40, -3000, 2.0, 400, 0.02));
      String f = dir.resolve("run_seismicevents.csv").toString();
      sed.setFilename(f);
      // Turns the added events into table rows, so SaveFile has data to write.
      sed.convert2Data(0f, 0f);
      sed.setReadwritemode(TableFD.CSV);
      sed.SaveFile();
      assertTrue(Files.readAllLines(Path.of(f)).get(0).startsWith("X,Y,Z,ZAVE,TIME"));
      SeismicEventData back = new SeismicEventData(f, TableFD.CSV);
      assertArrayEquals(sed.getData(), back.getData());
      // RANK reads back as 1 and 2 for the two events, in the order they were added.
      assertArrayEquals(new int[] {1, 2}, back.parseInt("RANK", true));
   }

   /* with the moments saved as log10, SUM_MO is the log10 of the summed moments */
   @Test
   void seismicEventsSumTheirMoments() throws Exception {
      SeismicEventData sed = new SeismicEventData();
      for (int i = 1; i <= 2; i++) {
         SeismicEvent se = new SeismicEvent(0, 0, -3000, i, 1e4 * i, 0.01);
         se.setStressdrop(10);
         sed.add(se);
      }
      String f = dir.resolve("events.txt").toString();
      sed.SaveFile(f, 0f, 0f);
      double[] mo = new SeismicEventData(f).parseDouble("MO", false);
      // Row 1 is the second event, so its SUM_MO covers both moments: with MO values a and b it
      // must equal log10(10^a + 10^b).
      assertEquals(Math.log10(Math.pow(10, mo[0]) + Math.pow(10, mo[1])), new SeismicEventData(f).parseDouble("SUM_MO", false)[1], 1e-9);
   }
}

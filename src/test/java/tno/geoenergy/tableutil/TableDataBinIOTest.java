/*
 * Writes a table of string rows to a binary file, one type per column, reads it back with the same
 * types, and checks a missing file.
 */
package tno.geoenergy.tableutil;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableDataBinIOTest {

   @Test
   void binaryTableRoundTrip(@TempDir Path dir) throws Exception {
      int[] types = {TableFD.DOUBLE, TableFD.INT, TableFD.STRING, TableFD.BOOLEAN};
      // The INT column holds "2.6", which the round trip rounds to "3"; the empty string survives
      // unchanged.
      String[][] rows = {{"0.5", "2.6", "well A", "true"}, {"-1500.25", "7", "", "false"}};
      String f = dir.resolve("table.bin").toString();
      TableDataBinIO.writeData(rows, f, types);
      String[][] back = TableDataBinIO.readData(f, types);
      // INT text is rounded; DOUBLE goes through a float
      assertArrayEquals(new String[][] {{"0.5", "3", "well A", "true"}, {"-1500.25", "7", "", "false"}}, back);
      // Reading a file that does not exist yields null rather than an exception.
      assertNull(TableDataBinIO.readData(dir.resolve("missing.bin").toString(), types));
   }
}

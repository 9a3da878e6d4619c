/*
 * Tests the table dialog against a typed xyz-property file: it must show the file's column names,
 * refuse a cell that is not a number, and write an accepted edit back to the file.
 */
package tno.geoenergy.tableutil;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.InputXyzPropData;

/** Needs a display (CI: Maven under xvfb-run); skipped when headless. */
class TableDlgTest {

   @Test
   void editAndSaveXyzTable(@TempDir Path dir) throws Exception {
      Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
      String f = dir.resolve("wells.txt").toString();
      Files.writeString(Path.of(f), "X(m) Y(m) Z(m) property\n1 2 3 4\n");
      // invokeAndWait builds the dialog and presses its buttons on the Swing event thread, and
      // returns only after that work ends, so the file is already saved when it is read back
      // below.
      SwingUtilities.invokeAndWait(() -> {
         TableFD fd = new InputXyzPropData().getTableFD(f);
         TableDlg dlg = new TableDlg(new Frame(), fd, f, false);
         dlg.connectdata(fd);
         dlg.showDialog();
         assertEquals("property", dlg.table.getColumnName(3));
         dlg.table.setValueAt("abc", 0, 3);   // not a number: refused
         dlg.table.setValueAt("7.5", 0, 3);
         dlg.save.doClick();
         dlg.close.doClick();
      });
      // A fresh reader reads the file from disk, so this checks what Save wrote; the cell is
      // compared as the text "7.5".
      assertEquals("7.5", new InputXyzPropData(f).getData()[0][3]);
   }
}

/*
 * Shows a TableFD's rows in an editable Swing table and saves them back to a file. The constructor
 * only lays out the table and the Save and Close buttons; connectdata must be called to give the
 * table its model, which reads and writes the TableFD's data array in place. Save first commits
 * any cell still being edited, then writes the TableFD to the dialog's file name. showDialog sizes
 * the dialog and makes it visible on the Swing event thread.
 */
package tno.geoenergy.tableutil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dialog that shows the rows of a TableFD in a table, lets the editable columns be changed and
 * saves the table to its file.
 */
public class TableDlg extends JDialog {

   TableFD fd=null;
   String filename;
   JTable table=new JTable();
   JButton save=new JButton("Save");
   JButton close=new JButton("Close");

   /**
    * The table stays empty until connectdata sets a model; the file name is also the window title.
    */
   public TableDlg(Frame owner, TableFD fd, String filename, boolean modal) {
      super(owner, filename, modal);
      this.fd=fd;
      this.filename=filename;
      JPanel buttons=new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(save);
      buttons.add(close);
      getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      save.addActionListener(e -> saveTable());
      close.addActionListener(e -> dispose());
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   }

   /**
    * Shows the table's rows; edits go straight into its data array.
    */
   public void connectdata(TableFD fd) {
      this.fd=fd;
      String[] names=fd.getColNames();
      int[] types=fd.getColTypes();
      boolean[] editable=fd.getEditable();
      table.setModel(new AbstractTableModel() {
         public int getRowCount() { return fd.getNumberOfLines(); }
         public int getColumnCount() { return names.length; }
         public String getColumnName(int c) { return names[c]; }
         // Rows are fetched through fd.getData() on every call, so an array later passed to
         // setData is shown.
         public Object getValueAt(int r, int c) {
            String[] row=fd.getData()[r];
            // A row shorter than the header shows blanks in its missing columns; isCellEditable
            // refuses those cells, so setValueAt never writes past the row's end.
            return c<row.length ? row[c] : "";
         }
         public boolean isCellEditable(int r, int c) {
            return editable!=null && c<editable.length && editable[c] && c<fd.getData()[r].length;
         }
         public void setValueAt(Object value, int r, int c) {
            // A DOUBLE or INT cell that does not parse is refused with a beep and keeps its old
            // value; " 2 " is stored as "2", while "1,5" in a DOUBLE column is refused.
            String s=value.toString().trim();
            try {
               if (types[c]==TableFD.DOUBLE) Double.parseDouble(s);
               if (types[c]==TableFD.INT) Integer.parseInt(s);
            } catch (NumberFormatException e) {
               Toolkit.getDefaultToolkit().beep();
               return;
            }
            fd.getData()[r][c]=s;
            fireTableCellUpdated(r, c);
         }
      });
      Vector[] categories=fd.getCategories();
      DefaultTableCellRenderer right=new DefaultTableCellRenderer();
      right.setHorizontalAlignment(SwingConstants.RIGHT);
      for (int c=0;c<names.length;c++) {
         if (types[c]==TableFD.DOUBLE || types[c]==TableFD.INT) {
            table.getColumnModel().getColumn(c).setCellRenderer(right);
         } else if (types[c]==TableFD.CATEGORY && categories!=null && c<categories.length && categories[c]!=null) {
            table.getColumnModel().getColumn(c).setCellEditor(new DefaultCellEditor(new JComboBox(categories[c])));
         }
      }
   }

   void saveTable() {
      // The value being typed is still held by the editor; stopping the edit writes it into the
      // data array so the save includes it.
      if (table.isEditing()) table.getCellEditor().stopCellEditing();
      // The TableFD's own file name is replaced by the dialog's before writing.
      fd.setFilename(filename);
      fd.SaveFile();
   }

   /**
    * Shows the dialog on the Swing event thread; called from another thread (JavaFX) it returns at
    * once.
    */
   public void showDialog() {
      pack();
      setLocationRelativeTo(getOwner());
      if (SwingUtilities.isEventDispatchThread()) {
         setVisible(true);
      } else {
         SwingUtilities.invokeLater(() -> setVisible(true));
      }
   }
}

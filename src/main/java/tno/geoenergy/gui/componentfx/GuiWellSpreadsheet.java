package tno.geoenergy.gui.componentfx;

import java.util.Vector;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;
import tno.geoenergy.gui.componentfx.spreadsheetutil.Spreadsheet;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.guicomponents.GuiWellSpreadsheetProperty;

/**
 * @class GuiWellSpreadsheet
 * Gui object for a vector of spreadsheet tables
 */
public class GuiWellSpreadsheet<T extends Row> extends GuiWellSpreadsheetProperty<T> {
   /**
    * Vector of spreadsheets
    */
   public Vector<Spreadsheet<T>> spreadsheetVector = new Vector<Spreadsheet<T>>();

   protected EventHandler<ActionEvent> eventHandler;
   protected boolean disableAddRemoveRows;

   /**
    * Constructor
    * 
    * @param property      property representing the data
    * @param rowInstanceIn instance of row used to build the spreadsheet
    */
   public GuiWellSpreadsheet(Property property, T rowInstanceIn) {
      // No event handler, and rows can be added and removed.
      this(property, rowInstanceIn, null, false);
   }

   /**
    * Constructor with Action listener
    * 
    * @param property      property representing the data
    * @param rowInstanceIn instance of row used to build the spreadsheet
    * @param eventHandler  Action listener passed to every spreadsheet that is
    *                      built.
    */
   public GuiWellSpreadsheet(Property property, T rowInstanceIn, EventHandler<ActionEvent> eventHandler) {
      this(property, rowInstanceIn, eventHandler, false);
   }

   /**
    * Constructor with Action listener
    * 
    * @param property      property representing the data
    * @param rowInstanceIn instance of row used to build the spreadsheet
    * @param eventHandler  Action listener passed to every spreadsheet that is
    *                      built.
    */
   public GuiWellSpreadsheet(Property property, T rowInstanceIn, EventHandler<ActionEvent> eventHandler,
         boolean disableAddRemoveRows) {
      super(property);
      rowInstance = rowInstanceIn;
      this.eventHandler = eventHandler;
      this.disableAddRemoveRows = disableAddRemoveRows;
      initialize();
   }

   /**
    * function that constructs the gui object given the property and row instance
    */
   public void initialize() {
      // Builds one spreadsheet per type index. The table's live item list goes into values, so
      // edits in a table show up in values without a copy step.
      spreadsheetVector.clear();
      for (int i = 0; i < PropertyFactory.getITYPEVECTOR(); i++) {
         spreadsheetVector.add(new Spreadsheet<T>(rowInstance, eventHandler, disableAddRemoveRows));
         // Index i in values matches index i in spreadsheetVector only when values starts out
         // empty.
         values.add(spreadsheetVector.get(i).getTableView().getItems());
      }
   }

   @Override
   public void updateValuesFromProperty(Property p) {
      super.updateValuesFromProperty(p);
   }

   @Override
   public void updatePropertyFromGui() {
      // no implementation required, updates are handled by the events
   }

   @Override
   public void setEnabled(Boolean enabled, int iType) {
      // iType must be a valid index into spreadsheetVector, otherwise Vector.get throws.
      spreadsheetVector.get(iType).getVBox().setDisable(!enabled);
   }

   @Override
   public void setEnabled(Boolean enabled) {
      for (Spreadsheet<T> spreadsheet : spreadsheetVector) {
         spreadsheet.setEnabled(enabled);
      }
   }

   @Override
   public void removeWell(int wellIndex) {
      this.values.remove(wellIndex);
      spreadsheetVector.remove(wellIndex);
   }

   public void addWell() {
      spreadsheetVector.add(new Spreadsheet<T>(rowInstance, eventHandler, disableAddRemoveRows));
      // The new spreadsheet is the last element, so its item list is appended to values and both
      // lists grow together.
      values.add(spreadsheetVector.get(spreadsheetVector.size() - 1).getTableView().getItems());
   }

}

/*
 * Wraps a Spreadsheet of rows of type T as a property editor. values is assigned the table view's
 * own item list, so table edits already sit in values and updatePropertyFromGui has nothing to
 * copy. Enabled state is held on the spreadsheet's VBox.
 */
package tno.geoenergy.gui.componentfx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.layout.VBox;

import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;
import tno.geoenergy.gui.componentfx.spreadsheetutil.Spreadsheet;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.guicomponents.GuiSpreadsheetProperty;

public class GuiSpreadsheet<T extends Row> extends GuiSpreadsheetProperty<T> {

    public Spreadsheet<T> spreadsheet;
    protected VBox vBox;
    
    public GuiSpreadsheet(Property property, T t) {
        this(property, t, null, false);
    }

    public GuiSpreadsheet(Property property, T t, EventHandler<ActionEvent> eventHandler) {
        this(property, t, eventHandler, false);
    }

    public GuiSpreadsheet(Property property, T t, EventHandler<ActionEvent> eventHandler, boolean disableAddRemoveRows) {
        super(property);
        // rowInstance is the same template row handed to the Spreadsheet.
        rowInstance = t;
        spreadsheet = new Spreadsheet<T>(t, eventHandler, disableAddRemoveRows);
        values = spreadsheet.getTableView().getItems();
        vBox = spreadsheet.getVBox();

    }
    
    public void setGridDirProperty(Property property, GuiDirectoryLocation g_model3Ddir) {
        spreadsheet.setGridDirProperty(property, g_model3Ddir);
    }

    @Override
    public void updateEnabled() {
        // An overridden property stays disabled whatever enabled says.
        if(overridden) vBox.setDisable(true);
        else vBox.setDisable(!enabled);
    }
    
    @Override
    public void updatePropertyFromGui() {
    };

    @Override
    public void updateValuesFromProperty(Property p) {
        super.updateValuesFromProperty(p);
        // The grid file menu is refreshed after the base class has loaded the new values.
        spreadsheet.updateMenuGridFiles();
    }
    
    public VBox getVBox() {
        return vBox;
    }
    
    @Override
    public boolean isEnabled() {
        // Reads the VBox state, so an overridden property reports not enabled.
        return !vBox.isDisabled();
    }
}

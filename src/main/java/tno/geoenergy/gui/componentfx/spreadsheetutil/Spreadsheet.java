/*
 * Builds an editable JavaFX table, with a title and optional add/delete-row buttons, stacked in a
 * VBox. A prototype row supplies the column names, combo options, number formats, editability and
 * grid-file flags, and it creates each new row. Every add, insert or delete fires an ActionEvent
 * on the table, which reaches the handler passed to the constructor. A right-click opens a context
 * menu; the grid variant, whose file list comes from a directory, appears only after
 * setGridDirProperty has been called and the clicked column is flagged as a grid column.
 */
package tno.geoenergy.gui.componentfx.spreadsheetutil;

import java.io.File;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.gui.componentfx.GuiDirectoryLocation;
import tno.geoenergy.properties.Property;

/**
 * The rowInstance prototype is used twice: for the per-column metadata lists and, through
 * defaultRow, as the source of every inserted row.
 */
public class Spreadsheet<T extends Row> {
  protected TableView<T> tableView;
  protected Label titleLabel;
  protected Button addLineButton;
  protected Button removeLineButton;
  protected VBox vbox;
  protected Property gridDirProperty;
  protected GuiDirectoryLocation g_model3Ddir;
  /**
   * Indexed by column number; read by the right-click handler and by updateMenuGridFiles, and may
   * be null.
   */
  protected List<Boolean> isGridColumnsList;
  /**
   * Submenu whose items are rebuilt from the grid directory listing; it stays null when row
   * editing is disabled, so updateMenuGridFiles then does nothing.
   */
  protected Menu menu4grid;
  /**
   * Its action first asks g_model3Ddir for a directory and is switched to showGrid once a valid
   * directory has been listed.
   */
  protected MenuItem mi5grid;
  protected T rowInstance;
  
  public Spreadsheet(T rowInstance, EventHandler<ActionEvent> eventHandler, boolean disableAddRemoveRows) {
    this.rowInstance = rowInstance;
    
    // Spreadsheet table
    tableView = new TableView<T>();
    tableView.setEditable(true);
    tableView.getSelectionModel().setCellSelectionEnabled(true);
    tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    // Every change to the cell selection sets the table id to "newEdit", replacing any earlier id.
    tableView.getSelectionModel().getSelectedCells().addListener(new ListChangeListener() {
      @Override
      public void onChanged(ListChangeListener.Change c) {
        tableView.setId("newEdit");
      }
    });
    
    // Add columns to spreadsheet (depending on entries in the specific Row class)
    List<String> columnNames = rowInstance.getNamesList();
    List<ObservableList<String>> comboOptionsList = rowInstance.getComboOptionsList();
    List<Integer> formats = rowInstance.getFormatsList();
    List<Boolean> isEditableList = rowInstance.getIsEditableColumnsList();
    isGridColumnsList = rowInstance.getIsGridColumnsList(); // List of Booleans indicating which columns refer to 3D grid files
    for (int i=0; i<columnNames.size(); i++) {
      // Copy of the loop counter, because the lambdas below may only capture an effectively final
      // variable.
      int finalIdx = i;
      Callback<TableColumn<T, String>, TableCell<T, String>> cellFactory;
      // Non-editable takes precedence over combo options, and a null isEditableList makes every
      // column editable; comboOptionsList needs one entry per column, with null meaning no
      // combobox.
      if (isEditableList != null && !isEditableList.get(finalIdx)) {
        cellFactory = (TableColumn<T, String> p) -> new AutoCell<T>();  // Not editable column
      } else if (comboOptionsList.get(finalIdx) == null) {
        cellFactory = (TableColumn<T, String> p) -> {
          return new EditingCell<T>(formats.get(finalIdx), eventHandler);    // Editable column with number or open text
        };                                         
      } else {
        cellFactory = (TableColumn<T, String> p) -> { 
          return new ComboEditingCell<T>(comboOptionsList.get(finalIdx));    // Editable column with combobox 
        };                                         
      }
      final TableColumn<T, String> column = new TableColumn<>(columnNames.get(i));
      // Each cell is bound by index to the row's column property, so edits write straight into the
      // row object.
      column.setCellValueFactory(cellData -> cellData.getValue().getColProperty(finalIdx));
      column.setCellFactory(cellFactory);
      column.setSortable(false);
      tableView.getColumns().add(column);
    }
    
    // Title, Add line and Delete line button in HBox
    titleLabel = new Label(rowInstance.title);
    HBox titleHBox = new HBox(titleLabel);
    titleHBox.setPadding(new Insets(5.0, 0.0, 0.0, 0.0));
    AnchorPane apLeft = new AnchorPane(titleHBox);
    HBox.setHgrow(apLeft, Priority.ALWAYS);
    HBox headerHBox = new HBox();
    // With rows fixed, only the title is shown and both buttons stay null, which setEnabled checks
    // for.
    if (disableAddRemoveRows) {
      headerHBox.getChildren().addAll(apLeft);
    }
    else {
      // Create add line button, remove line button
      addLineButton = new Button("Add line");
      addLineButton.setOnAction((event) -> {
        // Appends a fresh default row at the end; the cast to T is unchecked.
        tableView.getItems().add((T) rowInstance.defaultRow());
        // The event goes to the handler registered for ActionEvent.ANY further down.
        tableView.fireEvent(new ActionEvent());
      });
      removeLineButton = new Button("Delete selected line(s)");
      removeLineButton.setOnAction((event) -> {
        // Removes the selected rows, then clears the selection.
        tableView.getItems().removeAll(tableView.getSelectionModel().getSelectedItems());
        tableView.getSelectionModel().clearSelection();
        tableView.fireEvent(new ActionEvent());
      });
      HBox buttonsHBox = new HBox(addLineButton, removeLineButton);
      buttonsHBox.setSpacing(5);
      AnchorPane apRight = new AnchorPane(buttonsHBox);
      headerHBox.getChildren().addAll(apLeft, apRight);
    } // END ELSE
    headerHBox.setAlignment(Pos.CENTER);
    
    // Spreadsheet
    vbox = new VBox();
    vbox.setSpacing(5.0);
    vbox.setPadding(new Insets(5.0, 5.0, 5.0, 2.0));
    vbox.getChildren().addAll(headerHBox, tableView);

    // Enable copy/paste and autofit columns
    SpreadsheetUtils.installCopyPasteHandler((TableView<Row>) (TableView) tableView, rowInstance.getComboOptionsList(), rowInstance.getFormatsList(), rowInstance.getIsEditableColumnsList());
    tableView.refresh();
    SpreadsheetUtils.addAutoFitTableListener(tableView);
    if (eventHandler != null) {
      tableView.addEventHandler(ActionEvent.ANY, eventHandler);
    }
    
    // Context menu
    if (!disableAddRemoveRows) {
      // Regular
      MenuItem mi1 = new MenuItem("Insert line above");
      mi1.setOnAction(event -> relInsertLine(true));
      MenuItem mi2 = new MenuItem("Insert line below");
      mi2.setOnAction(event -> relInsertLine(false));
      MenuItem mi3 = new MenuItem("Delete selected line(s)");
      mi3.setOnAction(event -> deleteSelectedLines());
      // When one of the cells allows URL for grid file
      MenuItem mi1grid = new MenuItem("Insert line above");
      mi1grid.setOnAction(event -> relInsertLine(true));
      MenuItem mi2grid = new MenuItem("Insert line below");
      mi2grid.setOnAction(event -> relInsertLine(false));
      MenuItem mi3grid = new MenuItem("Delete selected line(s)");
      mi3grid.setOnAction(event -> deleteSelectedLines());
      menu4grid = new Menu("Select grid");
      MenuItem mi4grid = new MenuItem("Select directory for layer grids");
      mi4grid.setOnAction(event -> g_model3Ddir.getDirectoryName());
      menu4grid.getItems().addAll(mi4grid);
      mi5grid = new MenuItem("View grid");
      mi5grid.setOnAction(event -> g_model3Ddir.getDirectoryName());

      final ContextMenu menu = new ContextMenu();
      menu.getItems().addAll(mi1, mi2, mi3);
      final ContextMenu menuWithGrid = new ContextMenu();
      menuWithGrid.getItems().addAll(mi1grid, mi2grid, mi3grid, menu4grid, mi5grid);
      tableView.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent t) {
          // Acts only on a right-click with a non-empty selection; the column of the first
          // selected cell decides which menu appears.
          if (t.getButton() == MouseButton.SECONDARY && !tableView.getSelectionModel().isEmpty()) {
            int columnNr = tableView.getSelectionModel().getSelectedCells().get(0).getColumn();
            // Shows the grid menu only when a grid directory property has been set and the column
            // is flagged true.
            if (gridDirProperty != null && isGridColumnsList != null && isGridColumnsList.get(columnNr)) {
              menuWithGrid.show(tableView, t.getScreenX(), t.getScreenY());
            } else {
              menu.show(tableView, t.getScreenX(), t.getScreenY());
            }
          }
        }
      });
    } // END IF    
  } // END CONSTRUCTOR

  /**
   * Reached only from the context menu, which opens only with a non-empty selection, so reading
   * the last index cannot fail on an empty list.
   */
  private void relInsertLine(boolean above) {
    ObservableList<Integer> selectedIndices = tableView.getSelectionModel().getSelectedIndices();
    // SelectedIndices: e.g. [1, 2, 3]
    int index = selectedIndices.get(selectedIndices.size()-1);
    // Above: e.g. 3; below: 4
    index = above? index : index+1;
    tableView.getItems().add(index, (T) rowInstance.defaultRow());
    tableView.fireEvent(new ActionEvent());
  }
  
  private void deleteSelectedLines() {
    tableView.getItems().removeAll(tableView.getSelectionModel().getSelectedItems());
    tableView.getSelectionModel().clearSelection();
    tableView.fireEvent(new ActionEvent());  
  }
  
  /**
   * Joins the directory property's text with the file name in the first selected cell; the
   * SmartGrid is built only to check that the file reads. On failure the error dialog is shown and
   * the view is skipped.
   */
  private void showGrid() {
    String dirString = gridDirProperty.getInput().toString();
    TablePosition<Integer, T> pos = tableView.getSelectionModel().getSelectedCells().get(0);
    String fileString = tableView.getItems().get(pos.getRow()).getColProperty(pos.getColumn()).getValue();
    try {
      new SmartGrid(dirString + File.separator + fileString, "name", true);
    } catch (Exception e) {
      e.printStackTrace();
      MainDialogFX.getMainprogram().getDialog().setWarning("Unable to read file: " + dirString + File.separator + fileString, "", Alert.AlertType.ERROR);
      return;
    }
    // This runs only when the read above succeeded.
    MainDialogFX.getMainprogram().getDialog().makeRawGridView(dirString + File.separator + fileString);
  }
  
  /**
   * Writes the chosen file name into the property of the first selected cell, which updates the
   * displayed cell through its binding.
   */
  private void selectGrid(String fileName) {
    System.out.println("SELECT GRID: " + fileName);
    TablePosition<Integer, T> pos = tableView.getSelectionModel().getSelectedCells().get(0);
    tableView.getItems().get(pos.getRow()).getColProperty(pos.getColumn()).setValue(fileName);
  }
  
  /**
   * Disables or enables the title, any buttons and the whole table together.
   */
  public void setEnabled(boolean enabled) {
    titleLabel.setDisable(!enabled);
    // The buttons only exist when adding/removing rows is allowed
    if (addLineButton != null) {
      addLineButton.setDisable(!enabled);
    }
    if (removeLineButton != null) {
      removeLineButton.setDisable(!enabled);
    }
    tableView.setDisable(!enabled);
  }

  public TableView<T> getTableView() {
    return tableView;
  }

  public VBox getVBox() {
    return vbox;
  }
  
  /**
   * Stores both objects and then rebuilds the grid menu from the new directory at once.
   */
  public void setGridDirProperty(Property gridDirProperty, GuiDirectoryLocation g_model3Ddir) {
    this.gridDirProperty = gridDirProperty;
    this.g_model3Ddir = g_model3Ddir;
    this.updateMenuGridFiles();
  }
  
  /**
   * Updates the menu for the context menu: regenerate Menuitems based on the grid file directory.
   *
   */
  public void updateMenuGridFiles() {
    // For "none", an empty string or a path that is not an existing directory, the menu keeps its
    // previous items.
    if (this.gridDirProperty != null && this.isGridColumnsList != null && this.menu4grid != null
        && !this.gridDirProperty.getInput().toString().equals("none") && !this.gridDirProperty.getInput().toString().equals("") && (new File(this.gridDirProperty.getInput().toString()).isDirectory())) {
      // Every directory entry, subdirectories included, becomes one menu item labelled with its
      // bare name.
      File[] fileList = new File(this.gridDirProperty.getInput().toString()).listFiles();
      MenuItem[] menuItems = new MenuItem[fileList.length];
      for (int iFile=0; iFile<fileList.length; iFile++) {
        String fileName = fileList[iFile].getName();
        MenuItem menuItem = new MenuItem(fileName);
        menuItem.setOnAction(event -> selectGrid(fileName));
        menuItems[iFile] = menuItem;
      }
      // setAll replaces any items from an earlier directory, such as the initial
      // directory-selection item.
      this.menu4grid.getItems().setAll(menuItems);
      // Once a valid listing exists, "View grid" opens the file named in the selected cell.
      this.mi5grid.setOnAction(event -> showGrid());
    } // END IF

  } // END METHOD
  
}

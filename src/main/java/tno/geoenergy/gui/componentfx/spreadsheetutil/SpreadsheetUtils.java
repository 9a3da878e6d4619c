package tno.geoenergy.gui.componentfx.spreadsheetutil;

import javafx.scene.control.skin.TableColumnHeader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

import tno.geoenergy.properties.guicomponents.GuiProperty;

public class SpreadsheetUtils {

    private static HashMap<Integer, List<Integer>> formatsListHashMap = new HashMap<Integer, List<Integer>>();
    private static HashMap<Integer, List<ObservableList<String>>> comboOptionsListHashMap = new HashMap<Integer, List<ObservableList<String>>>();
    private static HashMap<Integer, List<Boolean>> editableListHashMap = new HashMap<Integer, List<Boolean>>();
    private static boolean catchTypedEvent = false;
    private static Method columnToFitMethod;
    
    public static void installCopyPasteHandler(TableView<Row> tableView, List<ObservableList<String>> comboOptionsList, List<Integer> formatsList, List<Boolean> editableColumnsList) {

        // Install copy/paste keyboard handler
        tableView.setOnKeyPressed(new TableKeyEventHandler());
        tableView.setOnKeyTyped(new TableKeyEventHandler());
        comboOptionsListHashMap.put(tableView.hashCode(), comboOptionsList);
        formatsListHashMap.put(tableView.hashCode(), formatsList);
        editableListHashMap.put(tableView.hashCode(), editableColumnsList);
    }

    public static class TableKeyEventHandler implements EventHandler<KeyEvent> {

        KeyCodeCombination copyKeyCodeCombination = new KeyCodeCombination(KeyCode.C, KeyCombination.CONTROL_DOWN);
        KeyCodeCombination pasteKeyCodeCombination = new KeyCodeCombination(KeyCode.V, KeyCombination.CONTROL_DOWN);

        public void handle(final KeyEvent keyEvent) {
            if (keyEvent.getSource() instanceof TableView) {
                TableView<Row> tableView = (TableView<Row>) keyEvent.getSource();
                KeyCode keyCode = keyEvent.getCode();

                if (tableView.getSelectionModel().getSelectedCells().size() > 0) {

                    if (copyKeyCodeCombination.match(keyEvent)) {
                        copySelectionToClipboard(tableView);
                        keyEvent.consume();
                    } else if (pasteKeyCodeCombination.match(keyEvent)) {
                        ObservableList<TablePosition> origSelectedCells = FXCollections.observableArrayList();
                        List<Boolean> isEditableColumnList = new ArrayList<Boolean>(tableView.getSelectionModel().getSelectedItem().getIsEditableColumnsList());

                        for (int[] rowCol : pasteFromClipboard(tableView)) {
                            origSelectedCells.add(new TablePosition(tableView, rowCol[0], tableView.getColumns().get(rowCol[1])));
                        }
                        keyEvent.consume();
                        tableView.fireEvent(new javafx.event.ActionEvent());
                        moveToCell(origSelectedCells, isEditableColumnList, tableView, keyCode);
                    } else if (keyCode == KeyCode.ENTER || keyCode == KeyCode.UP || keyCode == KeyCode.DOWN || keyCode == KeyCode.LEFT || keyCode == KeyCode.RIGHT) {
                        ObservableList<TablePosition> origSelectedCells = FXCollections.observableArrayList(tableView.getSelectionModel().getSelectedCells());
                        List<Boolean> isEditableColumnList = new ArrayList<Boolean>(tableView.getSelectionModel().getSelectedItem().getIsEditableColumnsList());
                        keyEvent.consume();
                        tableView.fireEvent(new javafx.event.ActionEvent());
                        moveToCell(origSelectedCells, isEditableColumnList, tableView, keyCode);
                    } else if (keyCode.isDigitKey() || keyCode.isLetterKey() || keyCode == KeyCode.MINUS || keyCode == KeyCode.SUBTRACT || keyCode == KeyCode.PERIOD || keyCode == KeyCode.DECIMAL) {
                        catchTypedEvent = true;
                    } else if (keyCode == KeyCode.DELETE || keyCode == KeyCode.BACK_SPACE || keyCode == KeyCode.ESCAPE) {
                        typeInCell(tableView, keyEvent);
                        keyEvent.consume();
                        tableView.fireEvent(new javafx.event.ActionEvent());
                    } else if (keyEvent.getEventType() == KeyEvent.KEY_TYPED) {
                        if (catchTypedEvent) {
                            typeInCell(tableView, keyEvent);
                            keyEvent.consume();
                            tableView.fireEvent(new javafx.event.ActionEvent());
                            catchTypedEvent = false;
                        }
                    }
                }

            }
        }

    }

    public static void typeInCell(final TableView<?> tableView, KeyEvent keyEvent) {
        TablePosition cellPosition = tableView.getSelectionModel().getSelectedCells().get(0);
        int rowIndex = cellPosition.getRow();
        int colIndex = cellPosition.getColumn();
        TableColumn tableColumn = tableView.getColumns().get(colIndex);
        ObservableValue observableValue = tableColumn.getCellObservableValue(rowIndex);
        ObservableList<String> comboOptionsList = comboOptionsListHashMap.get(tableView.hashCode()).get(colIndex);
        int format = formatsListHashMap.get(tableView.hashCode()).get(colIndex);

        if (comboOptionsList == null) {
        	StringProperty cellStringProp = (StringProperty) observableValue;
        	if (tableView.getId().toString().equals("newEdit")) {
        		tableView.setUserData(cellStringProp.getValue());
        	}
        	
        	if (keyEvent.getCode() == KeyCode.DELETE) {
        		if (cellStringProp.getValue().length() > 0) {
        			cellStringProp.set(cellStringProp.getValue().substring(1, cellStringProp.getValue().length()));
        		}
        	} else if (keyEvent.getCode() == KeyCode.ESCAPE) {
        		cellStringProp.set(tableView.getUserData().toString());
        	} else if (keyEvent.getCode() == KeyCode.BACK_SPACE ) {
        		if (cellStringProp.getValue().length() > 0) {
        			cellStringProp.set(cellStringProp.getValue().substring(0, cellStringProp.getValue().length()-1));
        		}
        	} else {
        		if (tableView.getId().toString().equals("newEdit")) {
        			cellStringProp.setValue("");	
        		}
        		if (keyEvent.getEventType() == KeyEvent.KEY_TYPED) {
        			if ((cellStringProp.getValue()+ keyEvent.getCharacter()).matches(GuiProperty.FILTER_REGEXES[format])) {
        				cellStringProp.set(cellStringProp.getValue() + keyEvent.getCharacter());
        			}
        		}
        	}
        } else {
            SortedList<String> list = comboOptionsList.sorted();
            int nrPrevFound = 0;
            Character prevChar = null;
            String typedText = keyEvent.getEventType() == KeyEvent.KEY_TYPED ? keyEvent.getCharacter() : keyEvent.getText();
            if (!tableView.getId().toString().equals("newEdit")) {
            	prevChar =  tableView.getUserData().toString().charAt(0);
            	if (typedText.toCharArray()[0] == prevChar) {
                    nrPrevFound = tableView.getUserData().toString().charAt(1) - 48;	
            	}
            }
            
            int nrFound = 0;
            String option;
            for (int iOption = 0; nrFound <= nrPrevFound && iOption < list.size(); iOption++) {
                option = list.get(iOption);

                if (option.startsWith(typedText)) {
                    nrFound++;
                    if (nrFound > nrPrevFound) {
                        ((StringProperty) observableValue).set(option);
                        int prevPlus1 = nrPrevFound + 1;
                        tableView.setUserData(typedText + prevPlus1);
                    }
                }
                
                
            }
        }
        tableView.setId("editing");
    }

    public static void moveToCell(final TableView<Row> tableView, KeyCode keyCode) {
        moveToCell(null, null, tableView, keyCode);
    }

    public static void moveToCell(ObservableList<TablePosition> selectedCells, List<Boolean> isEditableColumnList, final TableView<Row> tableView, KeyCode keyCode) {
        if (selectedCells == null) {
            selectedCells = tableView.getSelectionModel().getSelectedCells();
        }
        if (isEditableColumnList == null) {
            isEditableColumnList = tableView.getSelectionModel().getSelectedItem().getIsEditableColumnsList();
        }

        tableView.requestFocus();
        tableView.getSelectionModel().clearSelection();

        if (selectedCells.size() == 1) {
            TablePosition selectedCell = selectedCells.get(0);
            int rowIndex = selectedCell.getRow();
            int colIndex = selectedCell.getColumn();
            TableColumn tableColumn = tableView.getColumns().get(colIndex);
            ObservableValue observableValue = tableColumn.getCellObservableValue(rowIndex);
            StringProperty cellStringProp = (StringProperty) observableValue;

            // Make sure that the last edit is saved
            if (cellStringProp.getValue().equals("")) {
            	cellStringProp.setValue(tableView.getUserData().toString());
            }
            
            if ((keyCode == KeyCode.ENTER || keyCode == KeyCode.DOWN) && tableView.getItems().size() - 1 > selectedCell.getRow()) {
                rowIndex++;
            } else if (keyCode == KeyCode.UP && selectedCell.getRow() != 0) {
                rowIndex--;
            } else if (keyCode == KeyCode.RIGHT && tableView.getColumns().size() - 1 > selectedCell.getColumn()) {
                if (isEditableColumnList.get(colIndex + 1)) {
                    colIndex++;
                }
            } else if (keyCode == KeyCode.LEFT && selectedCell.getColumn() != 0 && isEditableColumnList.get(colIndex - 1)) {
                colIndex--;
            }

            tableView.getSelectionModel().select(rowIndex, tableView.getColumns().get(colIndex));
            tableView.scrollTo(rowIndex);
            tableView.scrollToColumnIndex(colIndex);
        } else {
            for (TablePosition tablePosition : selectedCells) {
                tableView.getSelectionModel().select(tablePosition.getRow(), tablePosition.getTableColumn());
            }
        }
    }

    public static void copySelectionToClipboard(final TableView<?> tableView) {

        // Create string from selection
        StringBuilder clipboardString = new StringBuilder();
        ObservableList<TablePosition> positionList = tableView.getSelectionModel().getSelectedCells();
        int prevRow = -1;
        for (TablePosition position : positionList) {
            int row = position.getRow();
            int col = position.getColumn();

            // Determine whether we advance in a row (tab) or a column (newline).
            if (prevRow == row) {
                clipboardString.append('\t');
            } else if (prevRow != -1) {
                clipboardString.append('\n');
            }

            String text = "";

            Object observableValue = (ObservableValue) tableView.getColumns().get(col).getCellObservableValue(row);

            // Null-check: provide empty string for nulls   
            if (observableValue == null) {
                text = "";
            } else if (observableValue instanceof StringProperty) {
                text = ((StringProperty) observableValue).get();
            } else {
                System.out.println("Unsupported observable value: " + observableValue);
            }

            // Add new item to clipboard
            clipboardString.append(text);
            // Remember previous
            prevRow = row;
        }

        // Create client-side Clipboard
        ClipboardContent clipboardContent = new ClipboardContent();
        clipboardContent.putString(clipboardString.toString());
        Clipboard.getSystemClipboard().setContent(clipboardContent);
    }

    public static ObservableList<int[]> pasteFromClipboard(TableView<Row> tableView) {
        ObservableList<int[]> origSelectedIndices = FXCollections.observableArrayList();
        if (tableView.getSelectionModel().getSelectedCells().size() == 0) {
            return null;
        }

        int tableHashCode = tableView.hashCode();
        TablePosition pasteCellPosition = tableView.getSelectionModel().getSelectedCells().get(0);
        tableView.getSelectionModel().clearSelection();

        String pasteString = Clipboard.getSystemClipboard().getString();

        int rowClipboard = -1;
        StringTokenizer rowTokenizer = new StringTokenizer(pasteString == null ? "" : pasteString, "\n");
        while (rowTokenizer.hasMoreTokens()) {
            rowClipboard++;
            String rowString = rowTokenizer.nextToken();
            StringTokenizer columnTokenizer = new StringTokenizer(rowString, "\t");
            // Start pasting into first column

            int colClipboard = -1;
            while (columnTokenizer.hasMoreTokens()) {
                colClipboard++;
                String clipboardCellContent = columnTokenizer.nextToken().replaceAll("(\\r|\\n)", "" );
                int rowTable = pasteCellPosition.getRow() + rowClipboard;
                int colTable = pasteCellPosition.getColumn() + colClipboard;

                if (rowTable >= tableView.getItems().size()) {
                    tableView.getItems().addAll(tableView.getItems().get(0).defaultRow());
                }

                if (colTable >= tableView.getColumns().size()) {
                } else {

                    if (editableListHashMap.get(tableHashCode).get(colTable)) { // do not edit uneditable columns

                        ObservableList<String> comboOptionsList = comboOptionsListHashMap.get(tableHashCode).get(colTable);
                        int format = formatsListHashMap.get(tableHashCode).get(colTable);

                        TableColumn tableColumn = tableView.getColumns().get(colTable);
                        ObservableValue observableValue = tableColumn.getCellObservableValue(rowTable);

                        origSelectedIndices.add(new int[]{rowTable, colTable});

                        if (comboOptionsList == null) {
                            if (!clipboardCellContent.matches("")) { // do not reset cell if paste cell is empty

                                if (clipboardCellContent.matches(GuiProperty.FILTER_REGEXES[format])) {
                                    ((StringProperty) observableValue).set(clipboardCellContent);
                                } else if (clipboardCellContent.replaceAll("\\.0*$", "").matches(GuiProperty.FILTER_REGEXES[format])) { // parse decimals
                                	((StringProperty) observableValue).set(clipboardCellContent.replaceAll("\\.0*$", ""));
                                }
                            }
                        } else {
                            if (comboOptionsList.contains(clipboardCellContent.toLowerCase())) {
                                ((StringProperty) observableValue).set(clipboardCellContent.toLowerCase());
                            }
                        }
                    }
                }
            }
        }
        return origSelectedIndices;
    }
    
    public static void autoFitColumns(final TableView<?> tableView) {
        for (javafx.scene.Node column : tableView.lookupAll(".column-header")) {
            try {
                if (column instanceof TableColumnHeader && ((TableColumnHeader) column).getTableColumn() != null) columnToFitMethod.invoke(column, -1);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            }
        }
    }
    
    static {
        try {
            columnToFitMethod = TableColumnHeader.class.getDeclaredMethod("resizeColumnToFitContent", int.class);
            columnToFitMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    
    public static void addAutoFitTableListener(final TableView<?> tableView){
    	 tableView.getItems().addListener(new ListChangeListener<Object>() {
             @Override
             public void onChanged(ListChangeListener.Change<?> c) {
            	 autoFitColumns(tableView);
             }
         });		
	}

}

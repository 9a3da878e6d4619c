package tno.geoenergy.gui.componentfx.spreadsheetutil;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;

import tno.geoenergy.gui.componentfx.GuiUtils;

/**
 * Text-field cell whose input is restricted by format. It commits on Enter or on focus loss, then
 * fires an ActionEvent to the optional handler.
 */
public class EditingCell<T> extends TableCell<T, String> {

	public TextField textField;
	private int format;
	/**
	 * Row and column of the cell where the last drag selection started
	 */
	public static int selInitRow, selInitCol;

	/**
	 * False while the Enter key commits an edit; the focus listener then skips its
	 * own commit and the selection moves to the next row
	 */
	private boolean mouseExit = true;

	/**
	 * Constructor to create a EditingCell object
	 * 
	 * @param format integer specifying the format in the GUI
	 */
	public EditingCell(int format, EventHandler<ActionEvent> eventHandler) {
		this.format = format;
		setOnDragDetected(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				startFullDrag();
				getTableColumn().getTableView().getSelectionModel().select(getIndex(), getTableColumn());
				selInitRow = getTableView().getFocusModel().getFocusedCell().getRow();
				selInitCol = getTableView().getFocusModel().getFocusedCell().getColumn();
			}
		});

		setOnMouseDragEntered(new EventHandler<MouseDragEvent>() {
			@Override
			public void handle(MouseDragEvent event) {
				getTableColumn().getTableView().getSelectionModel().select(getIndex(), getTableColumn());
				int selRow = getTableView().getFocusModel().getFocusedCell().getRow();
				int selCol = getTableView().getFocusModel().getFocusedCell().getColumn();
				int minRow, maxRow, minCol, maxCol;

				if (selRow < selInitRow) {
					minRow = selRow;
					maxRow = selInitRow;
				} else {
					minRow = selInitRow;
					maxRow = selRow;
				}

				if (selCol < selInitCol) {
					minCol = selCol;
					maxCol = selInitCol;
				} else {
					minCol = selInitCol;
					maxCol = selCol;
				}

				getTableColumn().getTableView().getSelectionModel().clearSelection(); // remove all.
				getTableColumn().getTableView().getSelectionModel().selectRange(minRow,
						getTableView().getColumns().get(minCol), maxRow, getTableView().getColumns().get(maxCol));
			}
		});

		if (eventHandler != null) {
			// The handler receives the ActionEvent fired after every commit.
			super.addEventHandler(ActionEvent.ANY, eventHandler);
		}
	}

	@Override
	public void startEdit() {
		if (!isEmpty()) {
			super.startEdit();
			// The text field is created once per cell and reused on later edits.
			if (textField == null)
				createTextField();
			setText(null);
			setGraphic(textField);
			// Selecting all lets typing replace the old value.
			textField.selectAll();
			textField.requestFocus();
		}
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		setText(getItem());
		setGraphic(null);
	}

	@Override
	public void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText(item);
			setGraphic(null);
		} else {
			if (isEditing()) {
				if (textField != null)
					textField.setText(getString());
				setText(null);
				setGraphic(textField);
			} else {
				setText(getString());
				setGraphic(null);
			}
		}
	}

	private void createTextField() {
		textField = GuiUtils.getRestrictedTextField(format, getString());
		textField.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
		textField.setOnAction((e) -> {
			// Cleared before committing so that commitEdit moves the selection one row down and
			// the focus listener skips a second commit. It is restored afterwards so later focus
			// losses commit again.
			mouseExit = false;
			if (textField.getText().equals(""))
				textField.setText(GuiUtils.prevString); // to not commit an empty item
			commitEdit(textField.getText());
			mouseExit = true;
		});

		// This code allows the commit edit to happen in the table even if clicked
		// outside the text field
		textField.focusedProperty().addListener((obs, wasFocused, isNowFocused) -> {

			// On gaining focus, load the current value of the focused cell
			if (isNowFocused) {
				// The text comes from the table's focused cell, not from this cell's item.
				@SuppressWarnings("unchecked")
				TableView<Row> tableView = (TableView<Row>) getTableView();

				// Obtén la celda seleccionada actualmente
				TablePosition selectedCell = tableView.getFocusModel().getFocusedCell();

				// Obtén el índice de fila y columna de la celda seleccionada
				int rowIndex = selectedCell.getRow();
				int colIndex = selectedCell.getColumn();

				// Obtén la columna correspondiente a la celda seleccionada
				@SuppressWarnings("unchecked")
				TableColumn<Row, String> tableColumn = (TableColumn<Row, String>) tableView.getColumns().get(colIndex);

				// Obtén el valor observable de la celda seleccionada
				ObservableValue<String> cellObservableValue = tableColumn.getCellObservableValue(rowIndex);
				// Obtén el valor actual de la celda seleccionada
				String value = cellObservableValue.getValue();

				textField.setText(value);
			}

			// Losing focus commits whatever was typed, so clicking elsewhere keeps the edit.
			if (!isNowFocused && mouseExit) {
				commitEdit(textField.getText());
			}
		});
	}

	/**
	 * A null item is shown and edited as an empty string.
	 */
	private String getString() {
		return getItem() == null ? "" : getItem();
	}

	@Override
	public void commitEdit(String item) {
		@SuppressWarnings("unchecked")
		TableView<Row> tableView = (TableView<Row>) getTableView();
		TablePosition<Row, ?> selectedCell = tableView.getFocusModel().getFocusedCell();
		int rowIndex = selectedCell.getRow();
		int colIndex = selectedCell.getColumn();

		if (!mouseExit) {
			// Enter moves down only when a row exists below. With 10 items, committing on row 9
			// stays on row 9.
			if (tableView.getItems().size() - 1 > selectedCell.getRow()) {
				rowIndex++;
			}
		}

		// super.commitEdit does nothing once the cell has left edit mode. In that case the edit
		// commit event is fired to the column directly, but only when the value changed.
		if (!isEditing() && !item.equals(getItem())) {
			if (tableView != null) {
				@SuppressWarnings("unchecked")
				TableColumn<Row, String> column = (TableColumn<Row, String>) getTableColumn();
				TableColumn.CellEditEvent<Row, String> event = new TableColumn.CellEditEvent<>(tableView,
						new TablePosition<>(tableView, getIndex(), column), TableColumn.editCommitEvent(), item);
				Event.fireEvent(column, event);
			}
		}

		super.commitEdit(item);
		if (tableView != null) {
			// Column widths are refitted to the new content after each commit.
			SpreadsheetUtils.autoFitColumns(tableView);
		}
		super.fireEvent(new ActionEvent());

		tableView.requestFocus();
		// Resets the selection to a single cell: the edited cell, or the one below after Enter.
		tableView.getSelectionModel().clearSelection();
		tableView.getSelectionModel().select(rowIndex, tableView.getColumns().get(colIndex));
		tableView.scrollTo(rowIndex);
		tableView.scrollToColumnIndex(colIndex);
	}

}

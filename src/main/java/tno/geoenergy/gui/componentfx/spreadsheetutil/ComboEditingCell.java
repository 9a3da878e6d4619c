/*
 * A table cell that shows a string and, while editing, swaps in a combo box of fixed options. The
 * edit commits the chosen option, or an empty string when the selection is not one of them. Mouse
 * drags across cells select a rectangle of cells. The drag's start cell is kept in EditingCell's
 * static fields, so a drag begun in a text cell and carried over combo cells, or the other way
 * round, shares one anchor.
 */
package tno.geoenergy.gui.componentfx.spreadsheetutil;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TableCell;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;

public class ComboEditingCell<T> extends TableCell<T, String> {

	 /**
	  * Stays null until the first edit, which is why updateItem checks it before use.
	  */
	 private ComboBox<String> comboBox;
	 private ObservableList<String> comboOptions;
	
	 /**
	  * Constructor to create a ComboEditingCell object
	  * 
	  * @param comboOptions  ObservableList containing String choices to be presented in the combo box
	  */
	 public ComboEditingCell(ObservableList<String> comboOptions) {
         this.comboOptions = comboOptions;      
		 setOnDragDetected(new EventHandler<MouseEvent>() {
			@Override public void handle(MouseEvent event) 
			{
				// The full drag is what delivers MouseDragEntered events to the other cells; this
				// cell's position becomes the anchor.
				startFullDrag();
				getTableColumn().getTableView().getSelectionModel().select(getIndex(), getTableColumn());
				EditingCell.selInitRow = getTableView().getFocusModel().getFocusedCell().getRow();
		        EditingCell.selInitCol = getTableView().getFocusModel().getFocusedCell().getColumn();
			}
		 });
		 
		 setOnMouseDragEntered(new EventHandler<MouseDragEvent>() {
	          @Override
	          public void handle(MouseDragEvent event) {
	        	  getTableColumn().getTableView().getSelectionModel().select(getIndex(), getTableColumn());	      
  	              int selRow = getTableView().getFocusModel().getFocusedCell().getRow();
  	              int selCol = getTableView().getFocusModel().getFocusedCell().getColumn();
  	              int minRow, maxRow, minCol, maxCol;
		          
		          // Puts the anchor and the current cell in min/max order; for example, an anchor
		          // at row 5 dragged up to row 2 gives rows 2 to 5.
		          if (selRow < EditingCell.selInitRow) {
	                minRow = selRow; maxRow = EditingCell.selInitRow;
		          }
		          else {
	                minRow = EditingCell.selInitRow; maxRow = selRow;
		          }
		          
		          if (selCol < EditingCell.selInitCol) {
	                minCol = selCol; maxCol = EditingCell.selInitCol;
		          }
		          else {
	              	minCol = EditingCell.selInitCol; maxCol = selCol;
		          }
		          	          
  	              // Clearing first leaves exactly the current rectangle, rather than adding to the
  	              // cells selected by earlier drag-entered events.
  	              getTableColumn().getTableView().getSelectionModel().clearSelection(); // remove all.
  	              getTableColumn().getTableView().getSelectionModel().selectRange(minRow, getTableView().getColumns().get(minCol),
  	            		  maxRow, getTableView().getColumns().get(maxCol) );
	          }
	      });
		 
	 }

	 @Override
	 public void startEdit() {
	     // Empty rows past the table's items never enter edit mode.
	     if (!isEmpty()) {
	         super.startEdit();
	         createComboBox();
	         setText(null);
	         setGraphic(comboBox);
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
	         setText(null);
	         setGraphic(null);
	     } else {
	         if (isEditing()) {
	             if (comboBox != null) {
	            	 comboBox.setValue(getItem());
	             }
	             setText(getItem());
	             setGraphic(comboBox);
	         } else {
	             setText(getItem());
	             setGraphic(null);
	         }
	     }
	 }

	 private void createComboBox() {		 
	     // A new combo box is built on every edit, backed by the options list given to the
	     // constructor.
	     comboBox = new ComboBox(comboOptions);
	     comboBoxConverter(comboBox);
	     comboBox.valueProperty().set(getItem());
	     // Keeps the box inside the cell by subtracting the graphic-text gap on both sides.
	     comboBox.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
	     // Commits the selected option, or an empty string if it is not one of the options
	     comboBox.setOnAction((e) -> {
                 String itemString = comboBox.getSelectionModel().getSelectedItem();
                 // A null selection is not in the options, so it commits "".
                 if(!comboOptions.contains(itemString)) {
                        itemString = "";
                 }
                 commitEdit(itemString);
	     });
	 }
	 
	 private void comboBoxConverter(ComboBox<String> comboBox) {
		 // Reused list cells get null text when empty or null, so they do not show a stale option.
		 comboBox.setCellFactory(listView ->  new ListCell<String>() {
	            @Override
	            protected void updateItem(String item, boolean empty) {
	                super.updateItem(item, empty);
	                if(item != null && !empty)
	                	setText(item);	                
	                else
	                	setText(null);
	            }        
	       });      
	 }
	
}

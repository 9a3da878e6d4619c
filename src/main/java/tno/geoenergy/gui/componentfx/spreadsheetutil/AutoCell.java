package tno.geoenergy.gui.componentfx.spreadsheetutil;

import javafx.scene.control.TableCell;

/**
 * Read-only cell of a column whose values the program computes (e.g. Z and MD of a well
 * trajectory).
 */
public class AutoCell<T> extends TableCell<T, String> {

	@Override
	public void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		setText(empty ? null : item);
		setGraphic(null);
	}
}

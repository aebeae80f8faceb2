package renvolia.mobile.app.ui;

import java.util.Vector;

/**
 * A composite that offers a context menu to its screen (ADDList, ADDMenu).
 */
public interface IADDMenuProvider {
	/**
	 * The menu entries as MenuCellItem objects, or null when there is no menu.
	 */
	Vector GetContextMenuItems();
}

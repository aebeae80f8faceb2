package renvolia.mobile.app.ui;

import renvolia.mobile.framework.ui.IDevContainer;

/**
 * The table view the factory hands out through GetTableView: a list (ADDList) of the table's rows.
 */
public class ADDTable extends ADDList {

	/**
	 * Adds nothing to ADDList; the container goes straight to it.
	 */
	public ADDTable(IDevContainer container) {
		super(container);
	}
}

package renvolia.mobile.app.ui;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The action popup of a composite (ADDComposite._quickActionWindow), closed with dismiss() before
 * the actions are redrawn or one of them runs.
 */
public class QuickAction extends PopupWindow {

	/**
	 * Only passes the context to PopupWindow; this class adds no behaviour.
	 */
	public QuickAction(Context context) {
		super(context);
	}
}

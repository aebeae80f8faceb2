package renvolia.mobile.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of an indexed table (@id/listviewindexed in list_view_indexed.xml). Its index is the
 * fast-scroll section index of the adapter ADDList sets; ADDComposite recognises list rows by this
 * type.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context) {
		super(context);
	}

	/**
	 * The AttributeSet constructors are the ones the layout inflater calls when this class is
	 * named in an XML layout.
	 */
	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

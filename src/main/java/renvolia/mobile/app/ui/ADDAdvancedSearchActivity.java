/*
 * Shows a list of filter conditions built by a composite handed over through the launching intent,
 * and returns the values entered to the caller. onCreate fetches the composite from ADDMainScreen
 * using the integer "composite" extra, lets it build the list, and wires both buttons to one click
 * handler that tells them apart by tag. Search puts the adapter's values in the "conditionValues"
 * extra and finishes with RESULT_OK, while Clear resets the values and keeps the screen open.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ui.component.FilterConditionListAdapter;

import com.tordetec.MTS2023.R;

/**
 * Android implementation of the Advanced Search screen.
 */
public class ADDAdvancedSearchActivity extends Activity implements View.OnClickListener {

	final static String BTN_TAG_SEARCH = "SEARCH";
	final static String BTN_TAG_CLEAR = "CLEAR";

	ListView conditionListView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras with a "composite" int, because getExtras()
		// returns null when there are none and the chained getInt would throw.
		ADDComposite com = (ADDComposite) ADDMainScreen.remove(getIntent()
				.getExtras().getInt("composite"));

		setContentView(ADDConstants.CustomR.layout.advanced_search_view());

		conditionListView = (ListView) findViewById(R.id.advSearchConditionList);
		// The ListView returned by createList replaces the one from the layout, and onClick casts
		// its adapter to FilterConditionListAdapter, so createList must install that adapter type.
		conditionListView = com.createList(this, conditionListView);

		// Lets focusable views inside list rows take focus instead of the row itself.
		conditionListView.setItemsCanFocus(true);

		Button searchBtn = (Button) findViewById(R.id.btnAdvSearch);
		searchBtn.setTag(BTN_TAG_SEARCH);
		searchBtn.setOnClickListener(this);

		Button clearBtn = (Button) findViewById(R.id.btnAdvSearchClear);
		clearBtn.setTag(BTN_TAG_CLEAR);
		clearBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons tagged in onCreate are registered with this listener.
		String tag = (String) v.getTag();
		if (tag.equals(BTN_TAG_SEARCH)) {
			Intent result = new Intent();
			result.putExtra("conditionValues", ((FilterConditionListAdapter) conditionListView
					.getAdapter()).getValues());
			setResult(RESULT_OK, result);
			finish();
		} else if (tag.equals(BTN_TAG_CLEAR)) {
			((FilterConditionListAdapter) conditionListView.getAdapter())
					.clearValues();
		}
	}

}

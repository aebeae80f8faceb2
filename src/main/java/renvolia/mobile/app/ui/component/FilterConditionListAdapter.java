package renvolia.mobile.app.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.ui.FilterConditionListDelegate;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The filter conditions of a list, as one list: each condition's title row followed by a row per
 * option (OptionLabels/OptionValues; tap to choose, tap again to clear), or by a text box when the
 * condition has no options.
 * The chosen value of a condition is a String ("" = any). The delegate gets them as TableView's
 * condition values: a Vector of
 * DAOFilterConditionValue (Ordinal, Value), one per condition in order. In the filter popup each
 * choice goes straight to the delegate; in advanced search (ADDAdvancedSearchActivity) the values
 * are collected and read with getValues(), a String[] in condition order that toConditionValues
 * turns back into that Vector.
 */
public class FilterConditionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * ROW_TITLE and ROW_OPTION double as view types 0 and 1, which is why getViewTypeCount returns
	 * 2.
	 */
	private static final int ROW_TITLE = 0;
	private static final int ROW_OPTION = 1;
	private static final int ROW_TEXT = 2;

	/** One list row: its kind, its condition and, for an option row, the option's index. */
	private static class Row {
		final int kind;
		final int condition;
		final int option;

		Row(int kind, int condition, int option) {
			this.kind = kind;
			this.condition = condition;
			this.option = option;
		}
	}

	private final Context _context;
	private final FilterCondition[] _conditions;
	/**
	 * Indexed like _conditions. Each entry starts as "" or as a non-null stored value.
	 */
	private final String[] _values;
	private final FilterConditionListDelegate _delegate;
	private final boolean _advancedMode;
	private final int _checkedColor;
	/**
	 * Condition i gives its title row, then either one row per option or a single text row. For
	 * example, one condition with 3 options and one with none give 6 rows: title, 3 options,
	 * title, text. The rows never change after construction.
	 */
	private final Vector<Row> _rows = new Vector<Row>();
	/** The text boxes of option-less conditions, kept so their text survives list redraws. */
	private final Hashtable<Integer, EditText> _textBoxes = new Hashtable<Integer, EditText>();

	public FilterConditionListAdapter(Context context, FilterCondition[] conditions, Vector conditionValues,
			FilterConditionListDelegate delegate, int eventId, boolean advancedMode) {
		_context = context;
		_conditions = conditions;
		_delegate = delegate;
		_advancedMode = advancedMode;
		_checkedColor = StoreMgr.getConferenceMgr(eventId).GetThemeColors().getColor("THEME_COLOR1");

		_values = new String[conditions.length];
		for (int i = 0; i < conditions.length; i++) {
			_values[i] = "";
			// A condition's current value is the one with its Ordinal.
			for (int v = 0; conditionValues != null && v < conditionValues.size(); v++) {
				DAOFilterConditionValue value = (DAOFilterConditionValue) conditionValues.elementAt(v);
				if (value.Ordinal == conditions[i].Ordinal && value.Value != null)
					_values[i] = value.Value;
			}

			_rows.add(new Row(ROW_TITLE, i, -1));
			String[] options = conditions[i].OptionValues;
			// A null or empty OptionValues gives a text box instead of option rows. OptionLabels
			// is read with the same index, so it must be at least as long.
			if (options != null && options.length > 0) {
				for (int o = 0; o < options.length; o++)
					_rows.add(new Row(ROW_OPTION, i, o));
			} else
				_rows.add(new Row(ROW_TEXT, i, -1));
		}
	}

	/** The chosen value of each condition, in the order of the conditions ("" = any). */
	public String[] getValues() {
		// Returns a copy, so callers cannot change the adapter's values through it.
		return _values.clone();
	}

	/**
	 * Condition values as TableView takes them: DAOFilterConditionValue (the condition's Ordinal,
	 * its value) for each condition, from values in condition order (as getValues gives them).
	 */
	public static Vector toConditionValues(FilterCondition[] conditions, String[] values) {
		// values must be at least as long as conditions. Each value is stored as given, ""
		// included.
		Vector result = new Vector();
		for (int i = 0; i < conditions.length; i++) {
			DAOFilterConditionValue value = new DAOFilterConditionValue();
			value.Ordinal = conditions[i].Ordinal;
			value.Value = values[i];
			result.addElement(value);
		}
		return result;
	}

	public void clearValues() {
		// Clearing the text boxes also fires their watchers, which write "" again. The delegate is
		// not told.
		Arrays.fill(_values, "");
		for (EditText et : _textBoxes.values())
			et.setText("");
		notifyDataSetChanged();
	}

	private Vector valuesVector() {
		return toConditionValues(_conditions, _values);
	}

	private boolean isChosen(Row row) {
		// An option is picked when the condition's value equals its OptionValues entry; "" matches
		// only an option whose value is empty.
		return _values[row.condition].equals(_conditions[row.condition].OptionValues[row.option]);
	}

	@Override
	public int getCount() {
		return _rows.size();
	}

	@Override
	public Object getItem(int position) {
		Row row = _rows.elementAt(position);
		// Option rows give their label; title and text rows give the FilterCondition itself.
		return row.kind == ROW_OPTION ? _conditions[row.condition].OptionLabels[row.option] : _conditions[row.condition];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** Title and option rows are recycled; each text box stays with its condition. */
	@Override
	public int getItemViewType(int position) {
		int kind = _rows.elementAt(position).kind;
		// Text rows use ITEM_VIEW_TYPE_IGNORE, so the list never passes them as convertView to
		// another row or recycles them.
		return kind == ROW_TEXT ? AdapterView.ITEM_VIEW_TYPE_IGNORE : kind;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/** Only option rows can be picked. */
	@Override
	public boolean isEnabled(int position) {
		return _rows.elementAt(position).kind == ROW_OPTION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = _rows.elementAt(position);
		LayoutInflater inflater = LayoutInflater.from(_context);
		switch (row.kind) {
			case ROW_TITLE: {
				// convertView only comes from a row of the same view type, so a reused view here
				// is a title view.
				TextView title = (TextView) (convertView != null ? convertView
						: inflater.inflate(ADDConstants.CustomR.layout.condition_title_list_item, parent, false));
				title.setText(_conditions[row.condition].Name);
				return title;
			}
			case ROW_OPTION: {
				CheckedTextView option = (CheckedTextView) (convertView != null ? convertView
						: inflater.inflate(ADDConstants.CustomR.layout.condition_option_list_item, parent, false));
				// The layout's own text colours, kept to undo the highlight of a picked option.
				if (convertView == null)
					option.setTag(option.getTextColors());
				boolean checked = isChosen(row);
				option.setText(_conditions[row.condition].OptionLabels[row.option]);
				option.setChecked(checked);
				// A reused row may still carry the highlight, so the colour is set in both cases.
				if (checked)
					option.setTextColor(_checkedColor);
				else
					option.setTextColor((ColorStateList) option.getTag());
				return option;
			}
			default:
				return getTextBox(row.condition, position);
		}
	}

	private EditText getTextBox(final int condition, final int position) {
		// The same EditText comes back each time, so its listeners are added once and typed text
		// stays.
		EditText et = _textBoxes.get(Integer.valueOf(condition));
		if (et != null)
			return et;
		et = new EditText(_context);
		et.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		et.setSingleLine(true);
		et.setHint(_conditions[condition].Name);
		et.setText(_values[condition]);
		et.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Every edit stores the trimmed text; in advanced search this is how typed values
				// reach getValues.
				_values[condition] = s.toString().trim();
			}
		});
		if (!_advancedMode) {
			// In the popup the typed value applies when the keyboard's Done is pressed.
			et.setImeOptions(EditorInfo.IME_ACTION_DONE);
			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// position is the text row's position when the box was made. The box is
						// cached per condition and the rows never change, so it stays valid.
						_delegate.filterConditionListSelectedConditionValues(valuesVector(), position);
						return true;
					}
					return false;
				}
			});
		}
		_textBoxes.put(Integer.valueOf(condition), et);
		return et;
	}

	/** Picks the tapped option for its condition, or clears it when it was already picked. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Row row = _rows.elementAt(position);
		// Tapping the picked option clears it, so at most one option per condition is picked.
		_values[row.condition] = isChosen(row) ? "" : _conditions[row.condition].OptionValues[row.option];
		notifyDataSetChanged();
		// In advanced search nothing is sent here; the caller reads getValues().
		if (!_advancedMode)
			_delegate.filterConditionListSelectedConditionValues(valuesVector(), position);
	}
}

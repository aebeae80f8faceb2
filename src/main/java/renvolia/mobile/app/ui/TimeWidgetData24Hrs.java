package renvolia.mobile.app.ui;

import android.app.Activity;
import android.widget.Button;

/**
 * Time picker dialog bound to a button, in 24-hour form ("HH:mm"), for devices set to 24-hour
 * time; see TimeWidgetData12Hrs.
 */
class TimeWidgetData24Hrs extends TimeWidgetData12Hrs {

	/**
	 * Same dialog and tag handling as the 12-hour form; only the picker and the text use 24 hours.
	 */
	TimeWidgetData24Hrs(Activity context, Button time, ADDComposite c) {
		super(context, time, c, true);
	}
}

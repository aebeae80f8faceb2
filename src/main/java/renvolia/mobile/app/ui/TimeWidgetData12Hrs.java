package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.TimePicker;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.StoreMgr;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Time picker dialog bound to a button, in 12-hour form ("hh:mm AM"); TimeWidgetData24Hrs is the
 * 24-hour form. As in DateWidgetData, the button's tag holds the time as epoch milliseconds in a
 * string ("0" = unset) and its text shows it; picking a time keeps the tag's date and changes its
 * hour and minute.
 */
class TimeWidgetData12Hrs {

	/** Dialog id for ADDScreenActivity.showDialog (the date picker uses 1). */
	static final int TIME_DIALOG_ID = 2;

	private final ADDComposite _addcomposite;
	private final Button _timeBtn;
	private final boolean _is24Hours;
	private final Calendar _calendar;

	TimeWidgetData12Hrs(Activity context, Button time, ADDComposite c) {
		this(context, time, c, false);
	}

	/**
	 * Constructing this shows the picker at once; the dialog is handed to the screen before
	 * showDialog.
	 */
	protected TimeWidgetData12Hrs(Activity context, Button time, ADDComposite c, boolean is24Hours) {
		_addcomposite = c;
		_timeBtn = time;
		_is24Hours = is24Hours;

		// As the date picker does: times are in GMT unless the event uses the device time zone.
		TimeZone tz = TimeZone.getTimeZone("GMT");
		if (StoreMgr.getGlobalConfig(_addcomposite._composite.GetLayout().getEventId()).GetMCUseDeviceTZ() == 1)
			tz = TimeZone.getDefault();
		_calendar = new GregorianCalendar(tz);

		long current = 0;
		String currentValue = (String) time.getTag();
		try {
			// With useCtxTZ "true" the tag goes through ConvertToLongUTC; otherwise it must
			// already be epoch milliseconds. Any exception, including one from a null tag, leaves
			// 0.
			if (_addcomposite._composite.getCDValue("useCtxTZ").equals("true"))
				current = ADDComposite.ConvertToLongUTC(currentValue).longValue();
			else
				current = Long.parseLong(currentValue);
		} catch (Exception e) {
			current = 0;
		}
		// A zero or unreadable value opens the picker on the current time.
		if (current > 0 && currentValue != null && !currentValue.equals("0")) {
			_calendar.setTimeInMillis(current);
			// This also rewrites the tag as the calendar's epoch milliseconds, so a converted
			// useCtxTZ value is stored in its converted form.
			updateDisplay();
		} else {
			_calendar.setTimeInMillis(System.currentTimeMillis());
		}

		TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Only the time of day changes. The date from the tag, or today, stays, in the
				// calendar's time zone.
				_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				_calendar.set(Calendar.MINUTE, minute);
				// Seconds and milliseconds are zeroed so the stored value is a whole minute.
				_calendar.set(Calendar.SECOND, 0);
				_calendar.set(Calendar.MILLISECOND, 0);
				updateDisplay();
				_addcomposite.setDirty(true);
				((ADDScreenActivity) context).endDialog(0);
			}
		};

		Dialog d = new TimePickerDialog(context, timeSetListener, _calendar.get(Calendar.HOUR_OF_DAY),
				_calendar.get(Calendar.MINUTE), _is24Hours);
		ADDScreenActivity screen = (ADDScreenActivity) context;
		screen.setCurrentDialog(d);
		screen.showDialog(TIME_DIALOG_ID);
	}

	/** Shows the calendar's time on the button and stores it in the tag. */
	private void updateDisplay() {
		int hour = _calendar.get(Calendar.HOUR_OF_DAY);
		int minute = _calendar.get(Calendar.MINUTE);
		String text;
		if (_is24Hours) {
			text = pad(hour) + ":" + pad(minute);
		} else {
			// Hour 0 shows as 12 AM, 12 as 12 PM and 13 as 01 PM.
			int hour12 = hour % ADDConstants.DateConstants.TWELVE;
			if (hour12 == 0)
				hour12 = ADDConstants.DateConstants.TWELVE;
			text = pad(hour12) + ":" + pad(minute) + " "
					+ (hour < ADDConstants.DateConstants.TWELVE ? ADDConstants.DateConstants.AM : ADDConstants.DateConstants.PM);
		}
		_timeBtn.setText(text);
		_timeBtn.setTag(Long.toString(_calendar.getTimeInMillis()));
	}

	private static String pad(int c) {
		// Pads to two digits: 7 becomes "07".
		return c >= 10 ? String.valueOf(c) : "0" + c;
	}
}

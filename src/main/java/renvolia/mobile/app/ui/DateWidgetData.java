/*
 * Opens a date picker for a date button of an ADDComposite and writes the chosen date back to that
 * button. The constructor reads the button's tag as the current value, either converting it from
 * GMT form or reading plain milliseconds. From that value it sets the held year, month name, day
 * and weekday and shows the date on the button. It then builds a DatePickerDialog with
 * CreateDialog and hands it to the ADDScreenActivity to show. When a date is picked, the listener
 * stores its milliseconds in the tag and a formatted label in the text, marks the composite dirty
 * and ends the dialog.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.StoreMgr;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class DateWidgetData extends Dialog {

    private int mYear;
    private String mMonth;
    private int mDay;
    private String mDayOfWeek;

    private ADDComposite _addcomposite = null;

    private Button dateBtn;
    private Context context;

    DateWidgetData(Activity context, Button date, ADDComposite c)
    {
        super(context);
        String currentValue;
        this.context = context;
        _addcomposite = c;

        try
        {
            currentValue = (String) date.getTag();
            Long ts = null;
            // With useCtxTZ, or when the event keeps dates in GMT (as the listener below builds
            // them), the tag is converted through ADDComposite.ConvertToLongUTC, so initialize's
            // device-zone calendar shows its GMT date; otherwise the tag is already in
            // milliseconds. A null or unparsable tag falls into the catch, which uses the current
            // time.
            if (_addcomposite._composite.getCDValue("useCtxTZ").equals("true")
                    || StoreMgr.getGlobalConfig(_addcomposite._composite.GetLayout().getEventId()).GetMCUseDeviceTZ() != 1)
            {
                ts = ADDComposite.ConvertToLongUTC(currentValue);
            }
            else
            {
                    ts = Long.parseLong(currentValue);
            }

            Date d;
            // A tag of "0" or a non-positive time opens the picker on today but leaves
            // currentValue unchanged, so the button is not relabelled below.
            if (ts.longValue() > 0 && currentValue != null && !currentValue.equals("0"))
            {
                d = new Date(ts.longValue());
            }
            else
            {
                d = new Date();
            }

            initialize(d);   //this sets holding day,month,year from d
        }
        catch (Exception e)
        {
            // On any failure reading the tag, the date falls back to now and currentValue becomes
            // now's milliseconds, so the parse below succeeds and the button shows today.
            Date d = new Date();
            Calendar calendar = initialize(d);
            currentValue = Long.toString(calendar.getTime().getTime());
        }

        dateBtn = date;

        dateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int month, int day)
            {
                mYear = year;
                mMonth = Constants.DateConstants.MONTHS[month];

                mDay = day;

                // Dates are built in GMT unless the event's GetMCUseDeviceTZ setting is 1, which
                // selects the device time zone; this matches the constructor's choice of how to
                // read the tag.
                TimeZone tzLocal = TimeZone.getTimeZone("GMT");

                switch(StoreMgr.getGlobalConfig(_addcomposite._composite.GetLayout().getEventId()).GetMCUseDeviceTZ())
                {
                    case 1:
                        tzLocal = TimeZone.getDefault();
                        break;
                    default:
                        break;
                }

                Calendar c = new GregorianCalendar(tzLocal);

                // set changes only the year, month and day, so the stored milliseconds keep the
                // time of day from when the calendar was created.
                c.set(year, month, day);
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so DAYSOFWEEK is indexed from 1.
                mDayOfWeek = Constants.DateConstants.DAYSOFWEEK[c.get(Calendar.DAY_OF_WEEK)];
                long newCurrentValue = c.getTime().getTime();

                updateDisplay(newCurrentValue);
                _addcomposite.setDirty(true);
                ((ADDScreenActivity)context).endDialog(0);
            }
        };

        if (Long.parseLong(currentValue) != 0)
        {
            updateDisplay(Long.parseLong(currentValue));
        }

        ADDScreenActivity screen = (ADDScreenActivity)context;
        Dialog d = CreateDialog(Constants.Dialog.DATE_DIALOG_ID);
        screen.setCurrentDialog(d);
        screen.showDialog(Constants.Dialog.DATE_DIALOG_ID);
    }

    DatePickerDialog.OnDateSetListener dateSetListener;




    /**
     * Starts from a device-zone calendar at the current time and moves it to date unless date is
     * the epoch. The held fields are read from that calendar, which is returned for the fallback
     * path in the constructor.
     */
    private Calendar initialize (Date date) {
        Calendar cal = Calendar.getInstance();

        if (date.compareTo(new Date(0)) != 0)
        {
            cal.setTime(date);
        }

        mYear = cal.get(Calendar.YEAR);
        mMonth = Constants.DateConstants.MONTHS[cal.get(Calendar.MONTH)];
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        mDayOfWeek = Constants.DateConstants.DAYSOFWEEK[cal.get(Calendar.DAY_OF_WEEK)];

        return cal;
    }

    @Override

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * The label reads weekday, month name, two-digit day and year, with a trailing space. The tag
     * gets the milliseconds as a decimal string, which the constructor reads the next time the
     * picker opens.
     */
    protected void updateDisplay(long newCurrentValue)
    {
        dateBtn.setText(
                new StringBuilder()
                        .append(mDayOfWeek).append(", ")
                        .append(mMonth).append(" ")
                        .append(pad(mDay)).append(", ")
                        .append(mYear)
                        .append(" "));
        dateBtn.setTag(Long.toString(newCurrentValue));
    }

    /**
     * Day 5 gives "05"; day 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }


    /**
     * Only DATE_DIALOG_ID yields a dialog, opened on the held year, month index and day; any other
     * id returns null.
     */
    protected Dialog CreateDialog(int id) {
        Dialog dp = null;

        switch(id) {
            case Constants.Dialog.DATE_DIALOG_ID:

                dp = new DatePickerDialog(context,

                        dateSetListener,

                        mYear, getMonth(mMonth),mDay);

                break;
        }

        return dp;

    }

    /**
     * Moves an existing picker to the held year, month and day.
     */
    protected void PrepareDialog(int id, Dialog dialog) {

        switch(id) {
            case Constants.Dialog.DATE_DIALOG_ID:

                ((DatePickerDialog)dialog).updateDate(mYear, getMonth(mMonth), mDay);

                break;
        }

    }

    /**
     * Case-insensitive lookup of a month name in MONTHS; a name that is not found returns the
     * array length, one past the last index.
     */
    static int getMonth(String month)
    {
        int m = 0;
        for (m=0; m < Constants.DateConstants.MONTHS.length ; m++)
        {
            if (Constants.DateConstants.MONTHS[m].equalsIgnoreCase(month))
            {
                break;
            }
        }
        return m;
    }
}

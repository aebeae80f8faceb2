/*
 * Exercises list layouts and the profile form in the running app against the test backend. It
 * covers refreshing a list from the store, the row layout of sessions, speakers and exhibitors,
 * opening records, and editing, saving and syncing the profile. Layout checks compare window
 * coordinates from at(). Row helpers climb from a text view to its ListView row with parentRow,
 * then search only that row. The date picker test changes the JVM default time zone and restores
 * it in finally. Another test serves a copy of the sample data with a list action's icon set to
 * null.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.ase.widget.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import backend.Backend;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;

@RunWith(RobolectricTestRunner.class)
public class ListsAndFormsJobTest {
    final AppDriver app = new AppDriver();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void listsOpenRecordsAndTheProfileIsEditedAndSynced() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");

        // Sessions: the synced rows; pulled down after a row changed in the store, it redraws from the store.
        openTile("Sessions");
        assertTrue(app.texts().toString(), app.waitForText("Fleet Telematics Deep Dive", 30000));
        // Changes the row straight in event 100's store, not on the backend, so only a redraw from
        // the store can show the new name.
        StoreMgr.getDevStore(100).execRawSql("UPDATE Agenda SET Name = 'Fleet Telematics Today' WHERE Id = 2", null, null);
        // The pull goes to the list that holds the Opening Keynote row.
        pull((ListView) parentList(app.viewWithText("Opening Keynote")));
        assertTrue(app.texts().toString(), app.waitForText("Fleet Telematics Today", 30000));
        // The name is the row's title; track and room read on their own line under it.
        View name = app.viewWithText("Fleet Telematics Today");
        android.widget.TextView room = (android.widget.TextView) app.viewWithText("Room 2");
        // The room stays on one line, and its top lies at or below the name's bottom edge, so the
        // two never share a line.
        assertTrue(UiSteps.await(app, () -> room.getLineCount() == 1 && at(room)[1] >= at(name)[1] + name.getHeight(), 30000));

        // A row opens its own record.
        app.tapRow("Safety on the Road");
        assertTrue(app.texts().toString(), app.waitForText("What the safety data tells us.", 30000));
        back();
        back();

        // Speakers: an indexed list with a section per letter; each row a round photo at its size
        // beside the name, the company under the name.
        openTile("Speakers");
        assertTrue(app.texts().toString(), app.waitForText("Ana Costa", 30000));
        // The single-letter text B is a letter section header.
        assertTrue(app.texts().toString(), app.texts().contains("B"));
        assertTrue(UiSteps.await(app, () -> photoBeside("Ana Costa", "Tordetec"), 30000));
        ListView speakers = (ListView) parentList(app.viewWithText("Ana Costa"));
        speakers.scrollListBy(speakers.getHeight()); // the last row is below the screen
        assertTrue(UiSteps.await(app, () -> photoBeside("Carla Mendes", "RoadSafe"), 30000));
        app.tapRow("Carla Mendes");
        assertTrue(app.texts().toString(), app.waitForText("Carla studies road safety.", 30000));
        back();
        back();

        // Exhibitors: each row has its one Details action, whose icon the server serves as a picture.
        openTile("Exhibitors");
        assertTrue(app.texts().toString(), app.waitForText("RoadSafe", 30000));
        assertTrue(UiSteps.await(app, () -> actionIconShown("FleetWorks", true) && actionIconShown("RoadSafe", true), 30000));
        back();

        // My Profile: a mandatory field left empty is refused; then name, date, time and guests are saved.
        openTile("My Profile");
        // The form is ready once an editable field holds the stored first name Dana.
        assertTrue(app.texts().toString(), app.waitFor(() -> field("Dana") != null, 30000));
        android.widget.EditText firstName = field("Dana");
        firstName.setText("");
        app.click("Save");
        // Checked at once after Save, with no wait.
        assertTrue(app.texts().toString(), app.hasText("Please enter First name."));
        firstName.setText("Dina");
        List<Button> buttons = new ArrayList<>();
        // Buttons are gathered in tree order, so index 0 and 1 are the date and time buttons.
        all(app.current().getWindow().getDecorView(), Button.class, buttons);
        buttons.get(0).performClick(); // the arrival date, then the arrival time
        app.settle(100);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based: (2030, 0, 2) is 2 January 2030, stored below as 1893542400000 ms.
        date.updateDate(2030, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        buttons.get(1).performClick();
        app.settle(100);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 is 14.5 hours, which is why the stored time reads 52,200,000 ms.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NumberPicker guests = AppDriver.find(app.current().getWindow().getDecorView(), NumberPicker.class);
        // Taps inside the number picker's third child; the saved guest count then reads 2.
        tapIn(guests.getChildAt(2));
        app.click("Save");

        assertEquals("Dina", local("FirstName"));
        assertEquals("1893542400000", local("ArrivalDate"));
        assertEquals("52200000", local("ArrivalTime"));
        assertEquals("2", local("Guests"));
        // local() reads the app's own store; the backend value is polled here because it only
        // arrives with the sync.
        assertTrue(app.waitFor(() -> "Dina".equals(app.backend.value(100, "Attendee", "5001", "FirstName")), 30000));
        assertEquals("1893542400000", app.backend.value(100, "Attendee", "5001", "ArrivalDate"));
        assertEquals("2", app.backend.value(100, "Attendee", "5001", "Guests"));
        // The form still shows the saved name afterwards.
        assertTrue(app.texts().toString(), field("Dina") != null);
    }

    @Test
    public void westOfGmtTheDatePickerOpensOnTheStoredDayAndKeepsIt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone west of GMT puts a midnight-GMT date on the previous local day, which is the case
        // under test; the old zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            app.backend = new Backend(Backend.sampleData()).start();
            app.backend.update(100, "GlobalConfig", "2650", "cValue", "0"); // dates in GMT, not the device's zone
            app.start();
            app.signInHome("demo", "demo123");
            openTile("My Profile");
            assertTrue(app.texts().toString(), app.waitFor(() -> field("Dana") != null, 30000));
            List<Button> buttons = new ArrayList<>();
            all(app.current().getWindow().getDecorView(), Button.class, buttons);
            buttons.get(0).performClick(); // the arrival date: 2029-12-30 (GMT)
            app.settle(100);
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months are zero-based, so 2029-11-30 is the 30 December named in the
            // comment above.
            assertEquals("2029-11-30", date.getDatePicker().getYear() + "-" + date.getDatePicker().getMonth() + "-" + date.getDatePicker().getDayOfMonth());
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.click("Save");
            // Accepting without a change keeps the day: 1893283200000 is 259,200,000 ms, three
            // days, before the 2 January value of the other test.
            assertEquals("1893283200000", local("ArrivalDate"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aListActionWithoutAnIconStillShowsOnEachRow() throws Exception {
        File data = UiSteps.sampleDataCopy();
        // In a copy of the sample data, the Exhibitors layout's action icon path becomes JSON
        // null.
        UiSteps.replace(data, "layouts/12100003.json", "\"./images/menu/about.png\"", "null");
        app.backend = new Backend(data).start();
        app.start();
        app.signInHome("demo", "demo123");
        openTile("Exhibitors");
        assertTrue(app.texts().toString(), app.waitForText("RoadSafe", 30000));
        // The action still shows once per row, without a bitmap drawable.
        assertTrue(UiSteps.await(app, () -> actionIconShown("FleetWorks", false) && actionIconShown("RoadSafe", false), 30000));
    }

    /** The user's Attendee row in the app's store. */
    String local(String column) {
        // The column name is concatenated into the SQL, so only the fixed names used in this class
        // are passed. It returns the first row's first column, or null.
        return Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(
                "SELECT " + column + " FROM Attendee WHERE Id = 5001", null, 100), 0, 0, null);
    }

    android.widget.EditText field(String text) {
        // Returns the first editable field whose text equals the argument, or null.
        for (android.widget.EditText f : app.fields())
            if (text.equals(f.getText().toString()))
                return f;
        return null;
    }

    void back() {
        app.current().onBackPressed();
        // The pause gives the previous screen time to come back before the next step.
        app.settle(300);
    }

    /** Taps the home grid's tile above the label, as a user does. */
    void openTile(String label) {
        // The label's parent is the tile, and tapIn clicks the first view in it that has a click
        // listener.
        tapIn((View) app.viewWithText(label).getParent());
        app.settle(100);
    }

    static View parentList(View v) {
        // Precondition: v sits inside a ListView row.
        return (View) parentRow(v).getParent();
    }

    static View parentRow(View v) {
        // Climbs until the parent is the ListView, so the result is the row view itself.
        while (!(v.getParent() instanceof ListView))
            v = (View) v.getParent();
        return v;
    }

    /** Pulls the list down from its top and lets go. */
    void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // A DOWN at y=10, eight MOVEs from y=60 to 410 in steps of 50 (each stamped y ms after the
        // down), and an UP at 410 after 500 ms. Together they make a 400-pixel drag from near the
        // list's top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 410; y += 50)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
        app.settle(100);
    }

    /** The row that shows the name has a square photo left of the name, and the company under it. */
    boolean photoBeside(String name, String company) {
        View n = app.viewWithText(name), c = app.viewWithText(company);
        if (n == null || c == null)
            return false;
        List<ImageView> photos = new ArrayList<>();
        all(parentRow(n), ImageView.class, photos);
        // all() does not skip hidden views, so hidden photos and photos without a drawable are
        // dropped here.
        photos.removeIf(p -> !p.isShown() || p.getDrawable() == null);
        // There must be exactly one photo, laid out with a non-zero width, and square.
        if (photos.size() != 1 || photos.get(0).getWidth() == 0 || photos.get(0).getWidth() != photos.get(0).getHeight())
            return false;
        // The photo's right edge lies at or left of the name. The company starts at the name's x
        // and at or below the name's bottom.
        return at(photos.get(0))[0] + photos.get(0).getWidth() <= at(n)[0] && at(c)[0] == at(n)[0] && at(c)[1] >= at(n)[1] + n.getHeight();
    }

    /** The row that shows the text has one action icon, showing its picture or (picture false) none. */
    boolean actionIconShown(String text, boolean picture) {
        List<View> actions = new ArrayList<>();
        all(parentRow(app.viewWithText(text)), View.class, actions);
        // Keeps only shown views tagged ListAction.
        actions.removeIf(a -> !"ListAction".equals(a.getTag()) || !a.isShown());
        // Tagged actions are cast to ImageView. With picture true the drawable must be a
        // BitmapDrawable; with false it must be anything else, including null.
        return actions.size() == 1 && ((ImageView) actions.get(0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable == picture;
    }

    static int[] at(View v) {
        int[] p = new int[2];
        // Window coordinates, [0] for x and [1] for y, so views in different rows compare
        // directly.
        v.getLocationInWindow(p);
        return p;
    }

    static <T> void all(View v, Class<T> type, List<T> out) {
        // Adds the view itself and hidden views alike; callers filter.
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                all(((ViewGroup) v).getChildAt(i), type, out);
    }


    /** Taps the first view under v that takes taps. */
    static boolean tapIn(View v) {
        // Depth-first: a view with click listeners is clicked and that result returned. Otherwise
        // its children are tried in order until one is clicked.
        if (v.hasOnClickListeners())
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (tapIn(((ViewGroup) v).getChildAt(i)))
                    return true;
        return false;
    }
}

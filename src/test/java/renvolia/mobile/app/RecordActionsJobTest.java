/*
 * Drives the record actions in the app, each reaching a device service the tests stand up. Those
 * actions are calling, mailing, opening a web page, locating, adding to the calendar, scanning a
 * QR code and viewing a camera. A Geocoder shadow answers with the places a test puts in a static
 * map. An in-memory calendar provider, registered under the calendar authority before the app
 * starts, keeps the events the app writes for later queries. The camera helpers register a back
 * camera and feed the scanner one preview frame that shows a generated QR code. The started
 * intents are read from the application's record of started activities rather than followed.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.vending.billing.MarketBillingStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOInstanceData;

/** Issue #14: actions on a record, locate, calendar, QR scan and the camera viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordActionsJobTest.DeviceGeocoder.class)
public class RecordActionsJobTest {
    /**
     * One driver per test.
     */
    final AppDriver app = new AppDriver();

    /**
     * Clears any purchase a test set on the billing side, then stops the app.
     */
    @After
    public void stop() {
        MarketBillingStandIn.clearTestPurchase();
        app.stop();
    }

    /** The device's geocoding service: it knows the places a test gives it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Maps a place name to latitude and longitude; tests fill it before the app geocodes.
         */
        static final Map<String, double[]> places = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            double[] p = places.get(name);
            if (p != null) {
                Address a = new Address(Locale.getDefault());
                a.setLatitude(p[0]);
                a.setLongitude(p[1]);
                found.add(a);
            }
            return found;
        }
    }

    /** The device's calendar provider, in memory: the rows the app inserts, queries and deletes. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * The provider's own in-memory database; tests read it directly through event.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null to create gives an in-memory database that lasts as long as the
            // provider object.
            db = SQLiteDatabase.create(null);
            // The columns mirror the calendar columns the app writes; most are untyped, and
            // deleted defaults to 0.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name, account_type, calendar_displayName, calendar_color, calendar_access_level, ownerAccount, sync_events)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, eventLocation, dtstart INTEGER, dtend INTEGER, eventTimezone, hasAlarm, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The table is the URI's first path segment, so a query on the events URI reads the
            // events table; group by and having are not used.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Removes any query parameters from the URI before appending the new row id. If the
            // insert fails, db.insert returns -1 and the returned URI ends in -1.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Ignores the selection and deletes only the row whose _id is the URI's last segment.
            // For example, a URI ending in /events/7 deletes row 7, and the bare events URI
            // matches no row.
            return db.delete(uri.getPathSegments().get(0), "_id = ?", new String[] { uri.getLastPathSegment() });
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports no rows changed and stores nothing.
            return 0;
        }

        /**
         * No MIME type is reported for any URI.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Returns the first AdapterView that is shown, found in a depth-first walk of the current
     * screen, or null if there is none. Callers wait until the result is non-null before using it.
     */
    AdapterView<?> list() {
        for (View v : views(app.current().getWindow().getDecorView(), new ArrayList<>()))
            if (v instanceof AdapterView && v.isShown())
                return (AdapterView<?>) v;
        return null;
    }

    /**
     * Adds the view and then its children recursively, in pre-order, to out, and returns that same
     * list.
     */
    static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Signs in and opens the first exhibitor (FleetWorks) from the Exhibitors list. */
    void openExhibitor() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");
        app.tapTile("Exhibitors");
        // Waits until a shown list exists and has at least one row.
        assertTrue(app.waitFor(() -> list() != null && list().getCount() > 0, 30000));
        // Clicking the first row with position 0 opens the first exhibitor; the item id passed is
        // 0.
        list().performItemClick(list().getChildAt(0), 0, 0);
        // The exhibitor's address text shows that its detail screen has opened.
        assertTrue(app.texts().toString(), app.waitForText("Av. da Liberdade 1, Lisbon", 30000));
    }

    static Intent nextStarted() {
        // Returns the oldest activity start not read yet, so each call takes one entry from the
        // application's queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void callMailAndWebsiteOfAnExhibitorStartTheirIntents() throws Exception {
        openExhibitor();
        // The screen is kept so that the permission result can be delivered to it.
        Activity screen = app.current();

        app.viewWithText("+351210000021").performClick();
        // Tapping the phone number first asks for the phone-state permission.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the permission dialog's start off the queue, so that the next start read is the
        // dial.
        nextStarted(); // the permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Delivers the grant to the screen as the system would after the dialog; the dial intent
        // starts only once this result arrives.
        screen.onRequestPermissionsResult(3, new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_GRANTED });
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is trimmed before comparing it, so surrounding spaces in the data URI do not
        // matter.
        assertEquals("+351210000021", dial.getData().getSchemeSpecificPart().trim());

        app.viewWithText("info@fleetworks.example").performClick();
        // Mail starts a chooser, and the send intent is carried in its EXTRA_INTENT.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@fleetworks.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.hasExtra(Intent.EXTRA_SUBJECT));

        app.viewWithText("http://fleetworks.example").performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://fleetworks.example"), web.getData());
    }

    @Test
    public void locateShowsTheExhibitorsPlaceAndHandsItToTheMapApp() throws Exception {
        openExhibitor();
        // Reads the exhibitor's address and coordinates from the server's row and teaches them to
        // the Geocoder shadow.
        String address = app.backend.value(100, "Exhibitor", "21", "Address");
        DeviceGeocoder.places.put(address, new double[] { Double.parseDouble(app.backend.value(100, "Exhibitor", "21", "Lat")),
                Double.parseDouble(app.backend.value(100, "Exhibitor", "21", "Lng")) });

        // The map button is the second child of the address text's parent.
        View mapButton = ((ViewGroup) app.viewWithText(address).getParent()).getChildAt(1); // the address's map button
        mapButton.performClick();
        // No device location has been simulated yet, so Direction cannot build a route and shows
        // an error toast.
        app.click("Direction"); // the device knows no location of its own yet
        assertTrue(app.waitFor(() -> "An error occured.".equals(ShadowToast.getTextOfLatestToast()), 30000));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.7369);
        here.setLongitude(-9.1427);
        // Simulates a GPS fix, which the next Direction uses as the route's start.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        mapButton.performClick();
        app.viewWithText("Direction").performClick();
        Intent route = null;
        // Polls every 25 ms for up to 30 seconds, running the main looper each time, until the
        // route's start is recorded. If it never comes, route stays null and the assertion below
        // fails.
        for (long end = System.currentTimeMillis() + 30000; route == null && System.currentTimeMillis() < end; Thread.sleep(25)) {
            shadowOf(Looper.getMainLooper()).idle(); // the maps app is not on the device: its intent is read, not followed
            route = nextStarted();
        }
        // The route's start is the simulated position, and its destination is the exhibitor's
        // coordinates from the server.
        assertEquals("http://maps.google.com/maps?saddr=38.7369,-9.1427&daddr=38.7223,-9.1393", route.getDataString());

        mapButton.performClick();
        app.click("Location");
        assertTrue(app.texts().toString(), app.waitFor(() -> app.current() instanceof renvolia.mobile.app.ui.ADDLocator, 30000));
        // The locator screen shows the address and the coordinates to six decimals.
        assertTrue(app.texts().toString(), app.hasText(address) && app.hasText("38.722300, -9.139300"));

        app.viewWithText("Open in Maps").performClick();
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Open in Maps hands off a geo URI that begins with the same coordinates.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:38.722300,-9.139300"));
    }

    /** The device's calendar, there before the app starts. */
    static DeviceCalendar calendar() {
        // Registering the provider under the calendar authority sends the app's calendar calls to
        // it. It must be created before the app starts.
        ProviderInfo info = new ProviderInfo();
        info.authority = CalendarContract.AUTHORITY;
        return Robolectric.buildContentProvider(DeviceCalendar.class).create(info).get();
    }

    /** "title, location, start, end" of the calendar's copy of a record ("type-id"), or null. */
    static String event(DeviceCalendar calendar, String record) {
        // Each event's description ends with ***type-id***; for example, record "10058-1" matches
        // the pattern %***10058-1***.
        Cursor c = calendar.db.rawQuery("SELECT title, eventLocation, dtstart, dtend FROM events WHERE description LIKE ?", new String[] { "%***" + record + "***" });
        try {
            // Returns null when no event matches, and the first match when one does.
            return c.moveToFirst() ? c.getString(0) + ", " + c.getString(1) + ", " + c.getLong(2) + ", " + c.getLong(3) : null;
        } finally {
            c.close();
        }
    }

    /** A server row's title, place, start and end as the calendar keeps them (in the device's time zone, as the sample event sets it). */
    String expected(String table, String id, String title, String place) {
        // Builds the expected line from the server's title and place columns for the row.
        StringBuilder out = new StringBuilder(app.backend.value(100, table, id, title) + ", " + app.backend.value(100, table, id, place));
        for (String column : new String[] { "StartTime", "EndTime" })
            out.append(", ").append(app.backend.value(100, table, id, column).replaceAll("\\D", ""));
        return out.toString();
    }

    /** Signs in as demo and opens the Opening Keynote from the Sessions list. */
    void openKeynote() {
        // The test has already started the app before this helper runs.
        app.signInHome("demo", "demo123");
        app.tapTile("Sessions");
        UiSteps.tapRow(app, "Opening Keynote");
        // The Add to My Schedule action shows that the session's screen is ready.
        assertTrue(app.texts().toString(), UiSteps.awaitText(app, "Add to My Schedule", 30000));
    }

    @Test
    public void aSessionIsAddedToTheCalendarAndRemovedAgainAndASyncCopiesTheSchedule() throws Exception {
        // The provider exists before the app starts, so the sign-in sync can write to it.
        DeviceCalendar calendar = calendar();
        app.start();
        openKeynote();
        // the sign-in sync copied demo's accepted appointment and her calendar event (session 2)
        assertEquals(expected("Appointment", "1", "Subject", "Location"), event(calendar, "10058-1"));
        assertEquals(expected("CalendarEvent", "1", "Title", "Location"), event(calendar, "23003-2"));

        UiSteps.tap(app, "Add to My Schedule");
        // Adding the session writes its name, room and times as an event.
        assertEquals(expected("Agenda", "1", "Name", "Room"), event(calendar, "23003-1"));
        UiSteps.tap(app, "Remove from My Schedule");
        // Removing the session deletes its event.
        assertNull(event(calendar, "23003-1"));
        // The two events copied at sign-in remain, so the removal deleted only the session's
        // event.
        assertEquals(2, DatabaseUtils.queryNumEntries(calendar.db, "events"));
    }

    @Test
    public void aSessionTimedAsTwelveHourTextOffersItsActionsAndIsAddedAtThatTime() throws Exception {
        DeviceCalendar calendar = calendar();
        app.backend = new Backend(Backend.sampleData()).start();
        // The start and end are stored as twelve-hour text with pm.
        app.backend.update(100, "Agenda", "4", "StartTime", "2029-12-31 01:00 pm");
        app.backend.update(100, "Agenda", "4", "EndTime", "2029-12-31 02:00 pm");
        app.start();
        app.signInHome("demo", "demo123");
        app.tapTile("Sessions");
        assertTrue(app.texts().toString(), app.waitForText("Opening Keynote", 30000) && list() != null);
        ((AbsListView) list()).scrollListBy(list().getHeight()); // the last row is below the screen
        assertTrue(app.texts().toString(), app.waitForText("Electric Buses in Practice", 30000));
        UiSteps.tapRow(app, "Electric Buses in Practice");
        assertTrue(app.texts().toString(), UiSteps.awaitText(app, "Add to My Schedule", 30000));
        // Feedback's condition (Track=Business&&Room=Hall A||Track=Technology) holds for a technology session
        assertTrue(app.texts().toString(), app.hasText("Feedback"));
        UiSteps.tap(app, "Add to My Schedule");
        // End minus start is 3,600,000 ms, the one hour between 01:00 pm and 02:00 pm, so the pm
        // text was read as afternoon.
        assertEquals("Electric Buses in Practice, Room 3, 1893416400000, 1893420000000", event(calendar, "23003-4"));
    }

    @Test
    public void withCalendarCopyOffNothingIsWrittenForTheSessionOrTheAppointment() throws Exception {
        DeviceCalendar calendar = calendar();
        app.backend = new Backend(Backend.sampleData()).start();
        // Config row 2039 is set to "0" before start; the test name ties this value to calendar
        // copying.
        app.backend.update(100, "GlobalConfig", "2039", "cValue", "0");
        app.start();
        openKeynote();
        UiSteps.tap(app, "Add to My Schedule");
        // Neither the added session nor the synced appointment reaches the calendar.
        assertNull(event(calendar, "23003-1"));
        assertNull(event(calendar, "10058-1"));
    }

    @Test
    public void anAppointmentCancelledOnTheServerLeavesTheCalendarAtTheNextSync() throws Exception {
        DeviceCalendar calendar = calendar();
        app.start();
        app.signInHome("demo", "demo123");
        // The sign-in sync has already copied the appointment.
        assertNotNull(event(calendar, "10058-1"));

        // Status 3 is written to the server's appointment row; the test name calls this cancelled.
        app.backend.update(100, "Appointment", "1", "Status", 3);
        UiSteps.header(app, "SLIDEMENU").performClick();
        assertTrue(app.texts().toString(), UiSteps.awaitText(app, "Sync Now", 10000));
        // The second Sync Now, inside the dialog, runs the sync.
        UiSteps.tap(app, "Sync Now"); // the settings dialog
        assertTrue(app.texts().toString(), UiSteps.awaitText(app, "The app synchronizes automatically", 10000));
        UiSteps.tap(app, "Sync Now");
        // The sync removes the appointment's event.
        assertTrue(UiSteps.await(app, () -> event(calendar, "10058-1") == null, 30000));
        // The synced calendar event stays, so only the appointment's event was removed.
        assertNotNull(event(calendar, "23003-2"));
    }

    /** A preview frame (NV21) of the camera's preview size showing the QR code of text. */
    static byte[] frame(String text, int width, int height) throws Exception {
        // The QR matrix is asked for at half the frame's height in both directions, which leaves a
        // margin around it.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        // NV21 holds a full-size Y plane plus half as many chroma bytes; a 640x480 frame, for
        // example, needs 460,800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // A value of 128 is neutral chroma; the loop below overwrites the Y plane.
        java.util.Arrays.fill(nv21, (byte) 128);
        // Centres the code: with a 640x480 frame and a 240-pixel matrix, left is 200 and top is
        // 120.
        int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && y >= top && x < left + qr.getWidth() && y < top + qr.getHeight() && qr.get(x - left, y - top);
                // Only the Y plane is written: 0 for dark modules and 255 for everything else.
                nv21[y * width + x] = (byte) (dark ? 0 : 255);
            }
        return nv21;
    }

    /** The device's back camera, which the app may use. */
    static void camera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera as id 0.
        ShadowCamera.addCameraInfo(0, back);
        // The CAMERA permission is granted up front, so the scanner can open the camera without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens Scan QR and holds a QR code of text before the camera. */
    void scan(String text) throws Exception {
        app.tapTile("Scan QR");
        // Waits until the scanner screen is current before reaching into its views.
        assertTrue(app.waitFor(() -> app.current() instanceof ADDCamera, 30000));
        ADDCamera scanner = (ADDCamera) app.current();
        for (View v : views(scanner.getWindow().getDecorView(), new ArrayList<>()))
            if (v instanceof SurfaceView)
                scanner.surfaceCreated(((SurfaceView) v).getHolder()); // the preview surface is ready
        // Reads the scanner's private camera field, which holds the camera it opened.
        Camera camera = ReflectionHelpers.getField(scanner, "_camera");
        // The frame must match the preview size set on the camera, so the scanner reads it with
        // the dimensions it expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Delivers one frame to the scanner's preview callback.
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
    }

    @Test
    public void aScannedExhibitorCodeAddsALeadAndCancelReturnsWithout() throws Exception {
        // The camera must be registered before the scanner opens it.
        camera();
        app.start();
        app.signInHome("demo", "demo123");

        app.tapTile("Scan QR");
        assertTrue(app.waitFor(() -> app.current() instanceof ADDCamera, 30000));
        // Cancelling goes back home and must leave no Lead row.
        app.click("Cancel");
        assertTrue(app.waitFor(() -> app.current() instanceof ADDHomeScreenActivity, 30000));
        String leads = "SELECT ExhibitorId, Source, AttendeeId FROM Lead";
        assertEquals(0, StoreMgr.FilterResultStore.GetRowsForRawSQL(leads, null, 100).RecordList.size());

        // The scanned URL's l parameter carries the exhibitor id, 21 here.
        scan("https://mts2023.example/ResolveExhibitor.aspx?l=21");
        assertTrue(app.waitFor(() -> app.current() instanceof ADDHomeScreenActivity, 30000));

        DAOInstanceData lead = StoreMgr.FilterResultStore.GetRowsForRawSQL(leads, null, 100);
        assertEquals(1, lead.RecordList.size());
        // Column 0 holds the exhibitor id, taken from the scanned URL.
        assertEquals("21", Utilities.getValuefromInstanceData(lead, 0, 0, ""));
        // Column 2 holds the signed-in attendee's id, 5001; the Source column is not checked.
        assertEquals("5001", Utilities.getValuefromInstanceData(lead, 0, 2, ""));
    }

    @Test
    public void aLeadScannerGoesBackWithoutALeadFromACodeWithTheShQrPrefix() throws Exception {
        // Scan QR set up as the event's lead scanner; its SH QR codes begin with "SHQR"
        File data = UiSteps.sampleDataCopy();
        // Edits a copy of the sample data so that Scan QR's layout carries the lead scan type.
        UiSteps.replace(data, "layouts/12100008.json", "\"CompositeData\": [", "\"CompositeData\": [ { \"Name\": \"ScanType\", \"Value\": \"lead\" },");
        // Adds the config row that gives the SH QR prefix.
        UiSteps.replace(data, "events/100/GlobalConfig.json", "\"rows\": [", "\"rows\": [ [2188, \"MCSHQRCodePreFix\", \"SHQR\"],");
        // The backend serves the edited copy, so the changes are in place at sign-in.
        app.backend = new Backend(data).start();
        camera();
        app.start();
        app.signInHome("demo", "demo123");

        // The scanned text starts with the configured prefix.
        scan("SHQR|7|Hall A");
        assertTrue(app.waitFor(() -> app.current() instanceof ADDHomeScreenActivity, 30000));
        // No lead is written for such a code.
        assertEquals(0, StoreMgr.FilterResultStore.GetRowsForRawSQL("SELECT ExhibitorId FROM Lead", null, 100).RecordList.size());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theCameraViewerOpensFromTheCamerasListWithTheImageOrTheDisabledImage() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");
        UiSteps.tap(app, "Cameras");
        assertTrue(app.texts().toString(), UiSteps.awaitText(app, "Hall A", 30000));
        // the viewer needs a subscription: after the first purchase check, the test's own purchase
        assertTrue(app.waitFor(() -> Application.getThePurchaseManager().getSubscriptionStatus() == 0, 30000));
        MarketBillingStandIn.setTestPurchase("GPA.1234-5678", "c2lnbmVk");
        UiSteps.tap(app, "Subscribe");
        // Status 1 means the subscription is verified, and with it the camera viewer stays open.
        assertTrue(app.waitFor(() -> Application.getThePurchaseManager().getSubscriptionStatus() == 1, 30000));

        UiSteps.tapRow(app, "Hall A");
        assertTrue(app.waitFor(() -> app.current() instanceof ADDCameraViewActivity && ((ADDCameraViewActivity) app.current())._imView.getBackground() != null, 30000));
        ADDCameraViewActivity on = (ADDCameraViewActivity) app.current();
        // The viewer opened for camera 1, whose status is 1, so it shows the live image URL.
        assertEquals(1, on.cameraId);
        assertEquals(1, on.cameraStatus);
        assertTrue(on.imageUrl, on.imageUrl.endsWith("/images/camera.png"));
        // the image fits the screen (2 px a dp here)
        Bitmap shown = ((BitmapDrawable) on._imView.getBackground()).getBitmap();
        DisplayMetrics screen = on.getResources().getDisplayMetrics();
        // With xhdpi at 2 px per dp, the bitmap's pixel size must stay within the screen's pixel
        // size.
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() <= screen.widthPixels && shown.getHeight() <= screen.heightPixels);
        // the camera goes off: the next status check (the viewer's timer) switches to the disabled image
        app.backend.update(100, "Camera", "1", "Status", 0);
        // Calls the timer's status check directly instead of waiting for the timer to fire.
        on.checkCameraStatusInBackground();
        // The disabled image is a bitmap whose top-left pixel is the opaque grey 0xff808080.
        assertTrue(app.waitFor(() -> on.cameraStatus == 0 && on.bitmap.getPixel(0, 0) == 0xff808080, 30000));
        on.onBackPressed();
        assertTrue(app.waitFor(() -> !(app.current() instanceof ADDCameraViewActivity), 10000));

        UiSteps.tapRow(app, "Room 2");
        // Room 2's camera is off, so the viewer opens on the disabled image.
        assertTrue(app.waitFor(() -> app.current() instanceof ADDCameraViewActivity && ((ADDCameraViewActivity) app.current())._imView.getBackground() != null, 30000));
        ADDCameraViewActivity off = (ADDCameraViewActivity) app.current();
        assertEquals(0, off.cameraStatus);
        // The disabled image's URL is resolved relative to the image URL.
        assertTrue(off.offImageUrl, off.offImageUrl.endsWith("/../images/cam_disabled.png"));

        // a status check still running when the viewer closes schedules no further check
        app.backend.update(100, "Camera", "2", "Status", 1);
        // Records the request count so the wait below can tell when the stalled check has been
        // answered.
        int checks = app.backend.received("EZREADER_RUN_FILTER").size();
        synchronized (app.backend) { // the backend answers only after the viewer has closed
            off.checkCameraStatusInBackground();
            off.onBackPressed();
            assertTrue(app.waitFor(() -> !(app.current() instanceof ADDCameraViewActivity), 10000));
        }
        // Waits after the monitor is released until the status request has been answered.
        assertTrue(app.waitFor(() -> app.backend.received("EZREADER_RUN_FILTER").size() > checks, 30000));
        // Allows time for any check the late answer might schedule.
        app.settle(1000);
        // The timer stays null, so a reply that arrives after the viewer closes does not schedule
        // a new check.
        assertNull(off.timerCameraStatus);
    }
}

/*
 * Changes records on the backend and then reads the device store (raw SQL through StoreMgr, store
 * 100) and the screen to see whether and when the change arrives. Tests that need changed config
 * build their own Backend from sample data and set it on the driver before app.start(). The
 * offline test stops the backend and clears the network info. The tour guide tests page through
 * the guide shown on the first visit, check its audit row, and check that it does not show again
 * when the app launches again.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renvolia.mobile.app.UiSteps.await;
import static renvolia.mobile.app.UiSteps.awaitText;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import renvolia.mobile.app.ui.ADDTourGuideActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/** Issue #12: Sync Now from the settings dialog, periodic sync, working offline, and the tour guide. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {
    /**
     * Backend tests write this name to Agenda record 1, and it showing on screen or in the store
     * is the sign that a sync happened.
     */
    static final String MOVED = "Opening Keynote (Hall B)";
    final AppDriver app = new AppDriver();

    @After
    public void stop() {
        // The schedulers are cancelled through a static call, not through this driver, so they are
        // cancelled before the driver stops.
        Application.cancelSchedulers();
        app.stop();
    }

    @Test
    public void settingsDialogSyncNowFetchesAServerChangeAndCancelJustCloses() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");
        tap("Sessions");
        assertTrue(app.texts().toString(), awaitText(app, "Fleet Telematics Deep Dive", 30000));
        // Only the server copy changes here, so the device keeps "Opening Keynote" until a sync.
        app.backend.update(100, "Agenda", "1", "Name", MOVED);

        openSettings();
        assertTrue(app.hasText("The app synchronizes automatically. Typically you do not need to manually sync."));
        // The dialog offers no mode options, only Sync Now and Cancel.
        assertFalse(app.texts().toString(), app.hasText("Periodic Sync") || app.hasText("Work Online") || app.hasText("Work Offline"));
        tap("Cancel");
        assertTrue(await(app, () -> !app.hasText("The app synchronizes automatically"), 5000));
        // Waiting on a condition that is never true just lets the clock and the screen run for a
        // second, so a sync started by Cancel would have time to land before the store is read.
        await(app, () -> false, 1000);
        assertEquals("Opening Keynote", storedName());
        assertFalse(app.hasText(MOVED));

        openSettings();
        tap("Sync Now");
        assertTrue(app.texts().toString(), awaitText(app, MOVED, 30000));
    }

    @Test
    public void periodicSyncBringsAServerChangeWithoutUserAction() throws Exception {
        // The backend is created and its config changed before start, so the app reads the
        // 2-second interval from its first sync on.
        app.backend = new Backend(Backend.sampleData()).start();
        app.backend.update(100, "GlobalConfig", "2043", "cValue", "2"); // sync every 2 seconds
        app.start();
        app.signInHome("demo", "demo123");

        app.backend.update(100, "Agenda", "1", "Name", MOVED);
        // No open screen shows the record, so the test polls the store. openSession then checks
        // that the list and the detail read the synced name.
        assertTrue(await(app, () -> MOVED.equals(storedName()), 30000));
        openSession();
        assertTrue(app.texts().toString(), app.hasText(MOVED));
    }

    @Test
    public void offlineTheAppWorksFromItsStoreEvenOnScreensNeverOpened() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");
        openSession();
        // Two backs: detail to list, then list to home.
        back(2);

        app.backend.stop();
        // With no active network info the app sees itself as offline, and the backend is already
        // stopped.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        openSession(); // the list and the record come from the store
        assertTrue(app.hasText("Hall A"));
        back(2);
        tap("Speakers"); // never opened: the first run fetched its layout
        assertTrue(app.texts().toString(), awaitText(app, "Bruno Silva", 30000));
    }

    /** Signs in as demo (terms accepted if asked) and waits for the tour guide's first page. */
    void signInToTheTourGuide() {
        app.signIn("demo", "demo123");
        // On a fresh store the terms may come first. Either they or the guide appear, and the
        // terms are accepted if they show.
        assertTrue(await(app, () -> app.hasText("Accept") || app.current() instanceof ADDTourGuideActivity, 60000));
        if (app.hasText("Accept"))
            app.click("Accept");
        assertTrue(await(app, () -> app.current() instanceof ADDTourGuideActivity && app.hasText("Welcome"), 60000));
    }

    @Test
    public void tourGuideShowsItsPagesOnTheFirstVisitOnly() throws Exception {
        app.start();
        signInToTheTourGuide();
        assertTrue(app.hasText("Tap a tile to open that part of the event."));
        assertTrue(await(app, () -> UiSteps.imageShown(app), 10000));
        tap("Next");
        assertTrue(awaitText(app, "Side menu", 5000));
        assertTrue(app.hasText("Open the side menu for settings and sync.") && app.hasText("Previous"));
        tap("OK");
        assertTrue(await(app, () -> app.current() instanceof ADDHomeScreenActivity, 10000));
        // The audit row holds the layout id and the attendee id joined by one space.
        assertEquals("12002367 5001", query("SELECT cLayoutId || ' ' || cAttendeeId FROM TourGuideAudit"));

        // the next visit of home (the app started again) shows no guide
        for (int i = app.screens.size() - 1; i >= 0; i--)
            app.screens.get(i).get().finish();
        // Finishing every screen from the top down empties app.screens, and launch then starts the
        // app again on the same store.
        assertTrue(app.waitFor(() -> app.screens.isEmpty(), 10000));
        app.launch();
        assertTrue(await(app, () -> app.current() instanceof ADDHomeScreenActivity, 60000));
        // After a second on home, the test checks again so that a guide opening late would still
        // fail it.
        await(app, () -> false, 1000);
        assertTrue(String.valueOf(app.current()), app.current() instanceof ADDHomeScreenActivity);
    }

    @Test
    public void aTourGuidePageShowsOnlyItsOwnImageAndGoesOnWithoutOne() throws Exception {
        app.backend = new Backend(Backend.sampleData()).start();
        // Page one's image path points to a file the server does not have.
        app.backend.update(100, "TourGuide", "1", "cImageAndroid", "./images/none.png"); // not on the server
        app.start();
        signInToTheTourGuide();
        // Next and at once Previous: the second page's image comes while the first page shows
        app.viewWithText("Next").performClick();
        app.viewWithText("Previous").performClick();
        // The test waits until page two's image is in the image store, so its late arrival has
        // happened before it checks that page one shows no image.
        assertTrue(await(app, () -> StoreMgr.ImageStore.GetImage("./images/tour2.png", StoreMgr.getDevStore(100)) != null, 10000));
        await(app, () -> false, 500);
        assertTrue(app.hasText("Welcome") && !UiSteps.imageShown(app));
        tap("Next");
        assertTrue(await(app, () -> app.hasText("Side menu") && UiSteps.imageShown(app), 10000));
    }

    /** Sessions tile, then the first session: its detail. */
    void openSession() {
        tap("Sessions");
        // tapRow is needed because the row's text does not take the tap itself.
        UiSteps.tapRow(app, "Opening Keynote");
        assertTrue(app.texts().toString(), await(app, () -> app.hasText("Opening Keynote") && app.hasText("Feedback"), 30000));
    }

    /** The slide menu from the header, then its Sync Now row: the settings dialog. */
    void openSettings() {
        UiSteps.header(app, "SLIDEMENU").performClick();
        assertTrue(app.texts().toString(), awaitText(app, "Sync Now", 10000));
        tap("Sync Now");
        assertTrue(app.texts().toString(), awaitText(app, "The app synchronizes automatically", 10000));
    }

    void back(int times) {
        for (int i = 0; i < times; i++) {
            app.current().onBackPressed();
            // step() lets the change of screen run before the next back.
            app.step();
        }
    }

    String storedName() {
        return query("SELECT Name FROM Agenda WHERE Id = 1");
    }

    static String query(String sql) {
        DAOInstanceData rows = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, 100);
        if (rows == null || rows.RecordList == null || rows.RecordList.size() == 0)
            return null;
        // The result is the first column of the first row as a string. The method returns null
        // when the query gives no rows.
        return ((DAOPropertyData) ((DAOInstanceData) rows.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
    }

    void tap(String text) {
        UiSteps.tap(app, text);
    }
}

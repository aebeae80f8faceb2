/*
 * Checks how the app handles an announcement push, both in the background and in the foreground.
 * The push helper builds the data payload and passes it straight to the app's messaging service,
 * as the push host would. The first test covers registration and then leaves the app. It checks
 * the notification that results, then replays the tap on it: the started intent goes to the root
 * screen, and the announcement must appear. The second test delivers the push while the app is in
 * use. It checks the in-app alert, the sync the push triggers, and the View action that opens the
 * updated announcement.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** Issue #15: push registration, the notification and its deep link, the in-app alert. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * One driver per test.
     */
    final AppDriver app = new AppDriver();

    /**
     * Stops the app after every test.
     */
    @After
    public void stop() {
        app.stop();
    }

    /** The announcement push as the push host delivers it (collapse key 23016). */
    static void push(String title, String message, String count) {
        // The payload names the conference, instance and attendee that the notification's deep
        // link is built from, and count becomes the notification's number.
        Map<String, String> data = new HashMap<>();
        data.put("conference", "100");
        data.put("title", title);
        data.put("message", message);
        data.put("count", count);
        data.put("instance", "501");
        data.put("attendee", "5001");
        // A fresh service instance handles each push; the second argument is the collapse key.
        Robolectric.setupService(ADDFCMIntentService.class).onMessageReceived(new RemoteMessage(data, "23016"));
    }

    @Test
    public void inTheBackgroundAPushIsANotificationThatOpensTheAnnouncement() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");
        // The token the messaging library hands out is the one the registration request has to
        // carry.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(app.waitFor(() -> !app.backend.received("CU_REGISTER_PN").isEmpty(), 30000));
        // The registration params carry the token at index 1 and the attendee id at index 2.
        JSONArray reg = app.backend.received("CU_REGISTER_PN").get(0).getJSONArray("params");
        assertEquals(token, reg.getString(1));
        assertEquals(5001, reg.getInt(2));

        // Pausing and stopping every screen puts the app in the background, so the push must
        // become a system notification and not an in-app alert.
        for (ActivityController<? extends Activity> c : app.screens) // the user leaves the app
            c.pause().stop();
        push("Room change", "The opening keynote moves to Hall B.", "3");

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the single push.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification goes to the channel named PushChannel.
        assertEquals("PushChannel", n.getChannelId());
        assertEquals("Room change", shadowOf(n).getContentTitle().toString());
        assertEquals("The opening keynote moves to Hall B.", shadowOf(n).getContentText().toString());
        // The payload's count of "3" becomes the notification's number.
        assertEquals(3, n.number);
        // The app's own counter for instance 501 has recorded this first push.
        assertEquals("1", ADDApp.getTheApp().getEventPNCount("501"));
        // a push without instance and attendee, and one without a collapse key, are notified too
        Map<String, String> data = new HashMap<>();
        // This payload has no instance or attendee.
        data.put("conference", "100");
        data.put("title", "Welcome");
        data.put("message", "Registration opens at 8:00.");
        Robolectric.setupService(ADDFCMIntentService.class).onMessageReceived(new RemoteMessage(data, "23016"));
        // The same payload gains an instance and an attendee and is sent again, this time with no
        // collapse key.
        data.put("instance", "502");
        data.put("attendee", "5001");
        Robolectric.setupService(ADDFCMIntentService.class).onMessageReceived(new RemoteMessage(data, null));
        // Both extra pushes posted notifications, which makes three in total.
        assertEquals(3, shadowOf(nm).getAllNotifications().size());

        // the user taps the first: CLEAR_TOP closes the screens above ADDActivity, which gets the intent
        n.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ADDActivity.class.getName(), tap.getComponent().getClassName());
        // The selected-push extra joins the collapse key, instance, conference and attendee with
        // underscores: 23016, 501, 100 and 5001 give "23016_501_100_5001".
        assertEquals("23016_501_100_5001", tap.getStringExtra(renvolia.mobile.framework.ConstantString.Misc.SELECTED_PN));
        // Finishing the screens from the top down to index 1 does by hand what CLEAR_TOP would do,
        // leaving only the root screen.
        for (int i = app.screens.size() - 1; i > 0; i--)
            app.screens.get(i).get().finish();
        app.step();
        // The root screen receives the tap's intent as a new intent, then restarts and resumes as
        // it would on returning to the foreground.
        app.screens.get(0).newIntent(tap).restart().resume();
        String announced = "The opening keynote moves to Hall B.";
        // The result of this wait is not checked; it only waits until either the announcement or
        // the tour guide is showing.
        app.waitFor(() -> app.hasText(announced) || app.current() instanceof renvolia.mobile.app.ui.ADDTourGuideActivity, 30000);
        // The guide, if it showed, is closed so that the announcement underneath can be checked.
        if (app.current() instanceof renvolia.mobile.app.ui.ADDTourGuideActivity) // the home's guide, shown again
            app.current().finish();
        assertTrue(app.texts().toString(), app.waitForText(announced, 30000));
    }

    @Test
    public void inTheAppAPushIsAnAlertWhoseViewOpensTheSyncedAnnouncement() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");
        // The server's announcement changes before the push, so only a sync can bring the new text
        // into the app.
        app.backend.update(100, "Announcement", "501", "Message", "The opening keynote now starts at 10:00.");

        push("Room change", "Keynote at 10:00", "1");
        // The in-app alert shows the push's title and message on two lines.
        assertTrue(app.texts().toString(), app.waitForText("Room change\nKeynote at 10:00", 10000));
        // the collapse key made the app sync: the changed announcement is in the local store
        assertTrue(app.waitFor(() -> "The opening keynote now starts at 10:00.".equals(renvolia.mobile.framework.Utilities.getValuefromInstanceData(
                renvolia.mobile.framework.StoreMgr.FilterResultStore.GetRowsForRawSQL("SELECT Message FROM Announcement WHERE Id = 501", null, 100), 0, 0, "")), 30000));
        // View is tapped only after the sync, so the screen it opens must show the synced text.
        app.click("View");
        assertTrue(app.texts().toString(), app.waitForText("The opening keynote now starts at 10:00.", 30000));
    }
}

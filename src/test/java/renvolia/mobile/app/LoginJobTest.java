/*
 * Runs login flows on the sample event through AppDriver and checks screens, toasts, stored user
 * ids and tokens, and what the backend received. Helpers wait for home past the tour guide and
 * open the side drawer without animation. They also run a manual sync through its dialog and
 * restart the app by finishing every screen and launching again. One test installs a Resources
 * shadow so the anonymous-login flag reads true while every other boolean resource reads as usual.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tordetec.MTS2023.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import renvolia.mobile.app.ui.ADDTourGuideActivity;
import renvolia.mobile.framework.Application;

/**
 * Log in, wrong and empty credentials, terms and conditions, forgot password, log out and restart,
 * expired and revoked sessions, and the anonymous login: each as a user runs it on the sample event.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    final AppDriver app = new AppDriver();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void signInSyncsAndShowsTheHomeMenu() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");
        assertTrue(app.texts().toString(), app.hasText("Sessions") && app.hasText("Speakers"));
        // The master event's user id is 5001, the Attendee row the profile tests edit.
        assertEquals(5001, Application.getUserId(Application.getMasterEventId()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() throws Exception {
        app.start();
        app.signIn("demo", "");
        // The empty password is refused with a toast, which is read from Robolectric's toast
        // record.
        app.settle(1000);
        assertEquals("Please enter Password.", ShadowToast.getTextOfLatestToast());
        app.signIn("demo", "wrong");
        assertTrue(app.waitFor(() -> "Invalid user name or password.".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(app.texts().toString(), app.hasText("Sign In"));
    }

    @Test
    public void termsAreAskedUntilAcceptedAndCancelGoesBackToLogin() throws Exception {
        app.start();
        app.signIn("newuser", "welcome1");
        assertTrue(app.waitForText("Accept", 60000));
        app.click("Cancel");
        // Cancel returns to the form, and the prompt is gone.
        assertTrue(app.waitFor(() -> app.hasText("Sign In") && !app.hasText("Accept"), 30000));
        app.signIn("newuser", "welcome1");
        assertTrue(app.waitForText("Accept", 60000));
        app.click("Accept");
        home();
        // By now the backend has received two terms-status requests, with first params 0 then 1.
        assertEquals("[0, 1]", statuses());
        logOut();
        app.signIn("newuser", "welcome1");
        home();
        // Still the same two entries after logging out and in again, so no further terms status
        // was sent.
        assertEquals("[0, 1]", statuses());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        app.start();
        assertTrue(app.waitForText("Forgot Password", 60000));
        app.fields().get(0).setText("demo");
        app.click("Forgot Password");
        assertTrue(app.waitForText("Your password has been sent to demo@example.com.", 30000));
        // The backend records each mail it sends: exactly one, to the demo address.
        assertEquals(Arrays.asList("demo@example.com"), app.backend.mails);
    }

    @Test
    public void logOutReturnsToLoginAndOnlyThenARestartAsksToLogIn() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");
        // A restart while signed in goes straight home; only after logging out does a restart show
        // the form.
        restart();
        home();
        logOut();
        restart();
        assertTrue(app.texts().toString(), app.waitFor(() -> app.hasText("Sign In") && app.fields().size() >= 2, 60000));
    }

    @Test
    public void anExpiredSessionLogsInAgainSilentlyAndARevokedUserIsToldAndLoggedOut() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");
        String token = Application.getUserToken(Application.getMasterEventId());
        // The backend drops its sessions, so the next sync must obtain a new token with no user
        // action.
        app.backend.expireSessions();
        syncNow();
        assertTrue(app.waitFor(() -> !token.equals(Application.getUserToken(Application.getMasterEventId())), 30000));
        assertTrue(app.current() instanceof ADDHomeScreenActivity);
        app.backend.revoke("demo");
        syncNow();
        // showedToast checks every toast shown, not only the latest.
        assertTrue(app.waitFor(() -> ShadowToast.showedToast("Sorry, unrecognized username or password."), 30000));
        assertTrue(app.texts().toString(), app.waitFor(() -> app.hasText("Sign In") && app.fields().size() >= 2, 60000));
        assertTrue(app.hasText("Renvolia Support"));
        app.signInHome("newuser", "welcome1");
        // Another user can sign in after the revoke and receives a non-empty token.
        assertFalse(Application.getUserToken(Application.getMasterEventId()).isEmpty());
    }

    @Test
    @Config(shadows = AnonymousLoginResources.class)
    public void anAnonymousLoginAppGoesHomeWithoutTheLoginScreen() throws Exception {
        app.start();
        assertTrue(app.waitForText("Accept", 60000));
        app.click("Accept");
        home();
        assertFalse(app.hasText("Sign In"));
        assertTrue(Application.getUserId(Application.getMasterEventId()) > 0);
    }

    /** The app as built with R.bool.APP_ANONYMOUS_LOGIN true; every other value reads as shipped. */
    @Implements(Resources.class)
    public static class AnonymousLoginResources extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            // Only this flag is forced; other ids go through the real resource lookup.
            if (id == R.bool.APP_ANONYMOUS_LOGIN)
                return true;
            TypedValue value = new TypedValue();
            // Resolves references and reads the raw data; a boolean resource is true when its data
            // is non-zero.
            real.getValue(id, value, true);
            return value.data != 0;
        }
    }

    /** Waits for the home screen, closing the tour guide when it is shown over it. */
    void home() {
        assertTrue(app.texts().toString(), app.waitFor(() -> app.current() instanceof ADDHomeScreenActivity || app.current() instanceof ADDTourGuideActivity, 60000));
        // The pause lets a tour guide that follows the home screen come to the front before the
        // check below.
        app.settle(500);
        // Finishing the guide uncovers the home screen beneath it.
        if (app.current() instanceof ADDTourGuideActivity)
            app.current().finish();
        assertTrue(app.texts().toString(), app.waitFor(() -> app.current() instanceof ADDHomeScreenActivity, 30000));
    }

    String statuses() {
        StringBuilder out = new StringBuilder();
        // Joins the first param of each CU_SAVE_TANDC_STATUS request, in the order received, as
        // "[a, b]"; with none it gives "[]".
        app.backend.received("CU_SAVE_TANDC_STATUS").forEach(o -> out.append(out.length() == 0 ? "" : ", ").append(o.optJSONArray("params").opt(0)));
        return "[" + out + "]";
    }

    void logOut() {
        slideMenu();
        app.click("Log Out");
        // At least two fields mark the login form.
        assertTrue(app.texts().toString(), app.waitFor(() -> app.hasText("Sign In") && app.fields().size() >= 2, 30000));
    }

    /** Every screen closes (back from home), then the launcher starts the app again. */
    void restart() {
        // Finishes from the last screen to the first, then waits for the driver's list to empty
        // before launching.
        for (int i = app.screens.size() - 1; i >= 0; i--)
            app.screens.get(i).get().finish();
        assertTrue(app.waitFor(() -> app.screens.isEmpty(), 10000));
        app.launch();
    }

    /** Taps the header's side-menu button; the drawer's slide is run to its end (Robolectric draws no frames). */
    void slideMenu() {
        View root = app.current().getWindow().getDecorView();
        root.findViewWithTag("SLIDEMENU").performClick();
        // The drawer's second child gains children once the menu is built. The wait's result is
        // ignored, and openDrawer with animate false opens the drawer at once.
        app.waitFor(() -> drawer(root).getChildAt(1) instanceof ViewGroup && ((ViewGroup) drawer(root).getChildAt(1)).getChildCount() > 0, 30000);
        drawer(root).openDrawer(Gravity.RIGHT, false);
        assertTrue(app.texts().toString(), app.waitForText("Log Out", 10000));
    }

    /** The side menu's Sync Now row (once no sync runs), then Sync Now in the settings dialog: a call to the server. */
    void syncNow() {
        // Waits out any running sync, so the drawer row reads Sync Now and not Sync In Progress.
        assertTrue(app.waitFor(() -> !Application.getTheVM().isSyncInProgress(), 30000));
        slideMenu();
        app.click("Sync Now");
        assertTrue(app.texts().toString(), app.waitForText("The app synchronizes automatically", 10000));
        // The second Sync Now is the dialog's button, which starts the call.
        app.click("Sync Now");
    }

    static DrawerLayout drawer(View v) {
        // Depth-first search for the first DrawerLayout; for a non-group the loop runs zero times
        // and null is returned.
        if (v instanceof DrawerLayout)
            return (DrawerLayout) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DrawerLayout d = drawer(((ViewGroup) v).getChildAt(i));
            if (d != null)
                return d;
        }
        return null;
    }
}

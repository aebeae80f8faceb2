/*
 * Drives the app under Robolectric as a stack of ActivityControllers. start() makes sure a backend
 * exists, points the app at it and launches ADDActivity. Every waitFor() poll calls step(), which
 * idles the main looper, builds activities for the intents the app started, pauses covered
 * screens, destroys finishing ones and resumes a newly exposed top. Text lookups and clicks search
 * the top activity's window plus the latest showing dialog, matching each shown TextView by its
 * text or hint. start() must come first and stop() last, and step() and stop() keep screens and
 * covered consistent.
 */
package renvolia.mobile.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import renvolia.mobile.framework.ConfigStrings;

/**
 * Runs the app as its users run it, under Robolectric: starts the backend stand-in, points
 * ConfigStrings.STR_URL at it, launches ADDActivity and keeps the main looper turning, starting the
 * activities the app starts and dropping the ones it finishes.
 */
public class AppDriver {
    /**
     * Kept across start() calls once set, so a second start() only relaunches screens against the
     * same server.
     */
    public Backend backend;
    /**
     * Stack of activities, bottom first; current() treats the last entry as the top screen.
     */
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Screens covered by another one: paused, as a device pauses them, and resumed when uncovered. */
    final java.util.Set<Activity> covered = new java.util.HashSet<>();

    public AppDriver start() throws Exception {
        if (backend == null)
            backend = new Backend(Backend.sampleData()).start();
        // The global URL is set before launch so the first activity already talks to this backend.
        ConfigStrings.STR_URL = backend.url();
        return launch();
    }

    /** Starts ADDActivity as the launcher does (again, for a restart of the app's screens). */
    public AppDriver launch() {
        screens.add(Robolectric.buildActivity(ADDActivity.class, new Intent(RuntimeEnvironment.getApplication(), ADDActivity.class)).setup());
        return this;
    }

    /** Types the user name and password on the login screen and taps Sign In. */
    public void signIn(String user, String password) {
        // Field 0 is taken as the user name and field 1 as the password, by layout order.
        if (!waitFor(() -> fields().size() >= 2 && hasText("Sign In"), 60000))
            throw new AssertionError("no login screen: " + texts());
        fields().get(0).setText(user);
        fields().get(1).setText(password);
        click("Sign In");
    }

    /** Signs in, accepts the terms when they are asked, closes the tour guide and waits for home. */
    public void signInHome(String user, String password) {
        signIn(user, password);
        // The terms prompt may or may not appear, so this waits for either outcome and clicks
        // Accept only when it is shown.
        waitFor(() -> hasText("Accept") || current() instanceof ADDHomeScreenActivity, 60000);
        if (hasText("Accept"))
            click("Accept");
        waitFor(() -> current() instanceof ADDHomeScreenActivity || current() instanceof renvolia.mobile.app.ui.ADDTourGuideActivity, 60000);
        // The pause lets a tour guide that appears just after home come up before the check;
        // finishing it lets step() destroy it and resume home.
        settle(500);
        if (current() instanceof renvolia.mobile.app.ui.ADDTourGuideActivity)
            current().finish();
        if (!waitFor(() -> current() instanceof ADDHomeScreenActivity, 30000))
            throw new AssertionError("not home: " + current() + " " + texts());
    }

    public void stop() {
        for (ActivityController<? extends Activity> c : screens)
            if (!c.get().isDestroyed())
                (covered.remove(c.get()) ? c : c.pause()).stop().destroy();
        screens.clear();
        if (backend != null)
            backend.stop();
    }

    /** Turns the main looper, starting and finishing activities, until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        // At least one step and one check run even with zero millis, and the check after the
        // deadline catches a condition met during the last sleep.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            if (condition.getAsBoolean())
                return true;
            sleep(25);
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    public boolean waitForText(String text, long millis) {
        return waitFor(() -> hasText(text), millis);
    }

    /** Lets the app settle: turns the looper for the given time. */
    public void settle(long millis) {
        // A condition that never holds makes waitFor run for the full time.
        waitFor(() -> false, millis);
    }

    void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as a browser VIEW, are consumed here and never
            // launched.
            if (next.getComponent() == null)
                continue;
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity top = current();
                // covered.add returns false for a screen already covered, so each screen is paused
                // only once.
                if (top != null && !top.isFinishing() && covered.add(top))
                    screens.get(screens.size() - 1).pause();
                screens.add(Robolectric.buildActivity(cls, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Idling again lets the new activity's posted work start further activities within the
            // same loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Walking from the top down lets a finishing screen hand its result to the one below it,
        // and keeps indexes valid while entries are removed.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (a.isFinishing() && !a.isDestroyed()) {
                if (i > 0)
                    deliverResult(screens.get(i - 1).get(), a);
                if (covered.remove(a))
                    screens.get(i).stop().destroy();
                else
                    screens.get(i).pause().stop().destroy();
            }
            // Any destroyed entry is dropped, not only the ones destroyed just above.
            if (a.isDestroyed())
                screens.remove(i);
        }
        // Removing the new top from covered before resuming it keeps it from being resumed twice.
        if (current() != null && covered.remove(current()))
            screens.get(screens.size() - 1).resume();
    }

    /** Hands a finished activity's result to the one below it, when that one started it for a result. */
    private static void deliverResult(Activity opener, Activity finished) {
        try {
            // A RuntimeException from receiveResult is swallowed, so finishing an activity that
            // was not started for a result does not fail the step.
            shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
        }
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** The root views on screen: the top activity's window and any dialog shown over it. */
    List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (current() != null)
            roots.add(current().getWindow().getDecorView());
        // Only the most recent dialog counts, and only while it is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing())
            roots.add(d.getWindow().getDecorView());
        return roots;
    }

    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots())
            collect(root, out, null);
        return out;
    }

    public boolean hasText(String text) {
        for (String t : texts())
            if (t.contains(text))
                return true;
        // Toasts are outside the view roots, so the latest toast text is checked separately.
        String toast = ShadowToast.getTextOfLatestToast();
        return toast != null && toast.contains(text);
    }

    public View viewWithText(String text) {
        List<View> found = new ArrayList<>();
        for (View root : roots())
            collect(root, null, found, text);
        // The last match in traversal order wins, so a view in a dialog beats one in the activity
        // window, because dialog roots come last.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public void click(String text) {
        View v = viewWithText(text);
        if (v == null)
            throw new AssertionError("no view shows \"" + text + "\" on " + texts());
        // Climbs to the nearest clickable ancestor, since the matched text is often a label inside
        // a clickable row or button; if none is found it stops at the window root.
        while (v != null && !v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        step();
    }

    /** Taps a home tile: its icon frame above the label (the label itself takes no taps). */
    public void tapTile(String label) {
        View v = viewWithText(label);
        ((ViewGroup) ((ViewGroup) v.getParent()).getChildAt(0)).getChildAt(0).performClick();
        step();
    }

    /** Taps the list row that shows the text. */
    public void tapRow(String text) {
        View v = viewWithText(text);
        // Climbs until the parent is the AdapterView, so v becomes the row itself, which
        // getPositionForView needs.
        while (!(v.getParent() instanceof android.widget.AdapterView))
            v = (View) v.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        step();
    }

    /** The first view of the type in the tree under v. */
    public static <T> T find(View v, Class<T> type) {
        // Depth-first in pre-order: a view is tested before its children.
        if (type.isInstance(v))
            return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null)
                return t;
        }
        return null;
    }

    /** The editable fields on screen, in layout order. */
    public List<EditText> fields() {
        List<View> all = new ArrayList<>();
        for (View root : roots())
            all(root, all);
        List<EditText> out = new ArrayList<>();
        for (View v : all)
            if (v instanceof EditText && v.isShown())
                out.add((EditText) v);
        return out;
    }

    public File screenshot(File file) throws Exception {
        View root = current().getWindow().getDecorView();
        // Uses 480 x 800 when the window has not been laid out and has zero size.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void all(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                all(((ViewGroup) v).getChildAt(i), out);
    }

    private static void collect(View root, List<String> texts, List<View> views, String match) {
        List<View> all = new ArrayList<>();
        all(root, all);
        for (View v : all) {
            if (!(v instanceof TextView) || !v.isShown())
                continue;
            CharSequence t = ((TextView) v).getText();
            // Empty text falls back to the hint, so a field showing only a placeholder still
            // counts.
            if (t == null || t.length() == 0)
                t = ((TextView) v).getHint();
            if (t == null || t.length() == 0)
                continue;
            if (texts != null)
                texts.add(t.toString());
            // The match is tested only when views is non-null; texts() passes null for both views
            // and match.
            if (views != null && t.toString().contains(match))
                views.add(v);
        }
    }

    private static void collect(View root, List<String> texts, Object unused) {
        collect(root, texts, null, null);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers still see it; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }
}

package renvolia.mobile.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Picture;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.Backend;

/**
 * Steps a user takes that need more than AppDriver's: waiting while the clock moves and the screen
 * is drawn (lists fill their rows in layout passes), and tapping what shows a text when the text
 * itself does not take the tap (a menu tile's label, a list row).
 */
class UiSteps {

    /** Waits for the condition while the main looper's clock moves on and the top screen is drawn. */
    static boolean await(AppDriver app, BooleanSupplier condition, long millis) {
        return app.waitFor(() -> {
            // Each poll moves the main looper's clock on 50 ms, so delayed posts and timers run
            // while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View root = app.current() == null ? null : app.current().getWindow().getDecorView();
            // A view with zero width has not been laid out yet. Drawing into a throwaway Picture
            // runs a full draw pass, so lists fill in their rows.
            if (root != null && root.getWidth() > 0) {
                Picture frame = new Picture();
                root.draw(frame.beginRecording(root.getWidth(), root.getHeight()));
                frame.endRecording();
            }
            return condition.getAsBoolean();
        }, millis);
    }

    static boolean awaitText(AppDriver app, String text, long millis) {
        return await(app, () -> app.hasText(text), millis);
    }

    /**
     * Taps what shows the text: the nearest clickable view holding it, else the part of its grid
     * or list cell that takes taps, else the cell as a list item.
     */
    static void tap(AppDriver app, String text) {
        View v = app.viewWithText(text);
        if (v == null)
            throw new AssertionError("no view shows \"" + text + "\" on " + app.texts());
        // Climb to the nearest clickable ancestor, but stop below an AdapterView: its rows take
        // taps through the list, not through performClick.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
            v = (View) v.getParent();
        // If nothing on the way up is clickable, look for a listener inside the reached view, such
        // as a tile's inner button.
        View target = v.isClickable() ? v : withListener(v);
        if (target != null)
            target.performClick();
        else {
            // Here the climb stopped below an AdapterView, so v is one of its cells.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        }
        // Gives the tap's posted work 100 ms of looper time to run.
        await(app, () -> false, 100);
    }

    /** Taps the list row that shows the text. */
    static void tapRow(AppDriver app, String text) {
        if (!awaitText(app, text, 30000))
            throw new AssertionError("no row \"" + text + "\" on " + app.texts());
        View v = app.viewWithText(text);
        // Climbs from the text to the list's direct child, which is the view performItemClick
        // expects.
        while (!(v.getParent() instanceof AdapterView))
            v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        await(app, () -> false, 100);
    }

    /** True when an image view on screen shows a picture. */
    static boolean imageShown(AppDriver app) {
        for (View root : app.roots())
            if (hasImage(root))
                return true;
        return false;
    }

    private static boolean hasImage(View v) {
        // A hidden view hides its whole subtree, so none of its images counts.
        if (!v.isShown())
            return false;
        if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null)
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasImage(((ViewGroup) v).getChildAt(i)))
                    return true;
        return false;
    }

    /** A header button by its tag (HOME, SLIDEMENU). */
    static View header(AppDriver app, String tag) {
        for (View root : app.roots()) {
            View found = root.findViewWithTag(tag);
            // Screens lower in the stack may hold the same tag; only a button that is shown is
            // returned.
            if (found != null && found.isShown())
                return found;
        }
        throw new AssertionError("no header button " + tag);
    }

    private static View withListener(View v) {
        if (v.hasOnClickListeners())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withListener(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A copy of the sample data for a test to change. */
    static File sampleDataCopy() throws Exception {
        Path from = Backend.sampleData().toPath(), data = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits a directory before its contents, so each folder exists before its
            // files are copied into it; the root maps onto data itself.
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, data.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        return data.toFile();
    }

    static void replace(File data, String file, String text, String replacement) throws Exception {
        Path path = data.toPath().resolve(file);
        // Replaces every occurrence, reading and writing UTF-8; if the text is not found, the file
        // keeps its contents.
        Files.write(path, new String(Files.readAllBytes(path), "UTF-8").replace(text, replacement).getBytes("UTF-8"));
    }
}

/*
 * Runs the home menu and its navigation against the test backend: grid tiles with badges and
 * icons, list and tab styles, back and HOME, the side drawer with its sync row, and the events
 * list that moves the app to a second event with its own store. Helpers find views by walking the
 * view trees of every root the driver reports. They skip any subtree that is not shown, so screens
 * behind the front one never match. Navigation helpers step the driver after each tap. Most checks
 * poll with await up to a timeout, since screens and data arrive after the tap returns.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tordetec.MTS2023.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.Backend;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;

/**
 * Issue 8: the home menu (grid, list and tab styles, icons, badge counts), navigation between
 * layouts (tap, back, home), the slide menu, and more than one event (events list, select, switch).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuJobTest {
    /**
     * JUnit makes a new instance per test method, so each test has its own driver.
     */
    final AppDriver app = new AppDriver();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void homeShowsTheMenuWithIconsAndBadgesAndTheListAndTabStylesRender() {
        home();
        assertTrue(app.hasText("MTS 2023"));
        // badges: the count SQL of Sessions (4 Agenda rows) and Exhibitors (2 rows); none on Speakers
        assertEquals(" 4 ", badge("Sessions"));
        assertEquals(" 2 ", badge("Exhibitors"));
        assertEquals(null, badge("Speakers"));
        // icons come from the server (GET_IMAGE) and stay in the image store
        assertTrue(await(() -> icon("Sessions") != null, 30000));
        // Reads the icon back from event 100's device store, showing it was kept and not only
        // drawn.
        assertNotNull(StoreMgr.ImageStore.GetImage("./images/menu/sessions.png", StoreMgr.getDevStore(100)));

        tapTile("Quick Links");
        assertTrue(await(() -> !views(ListView.class, v -> true).isEmpty() && app.hasText("Speakers"), 30000));
        // The list row opens layout 12100002, the same layout the Speakers tile opens in another
        // test.
        UiSteps.tap(app, "Speakers"); // a list-style row opens its layout; back returns to the list
        assertTrue(app.texts().toString(), await(() -> shows(12100002, "SPEAKERS"), 30000));
        back();
        // Back from the Speakers layout returns to the list layout 12100100, not home; the next
        // back leaves the list.
        assertTrue(await(() -> Application.getTheLM().getActiveLayout().getId() == 12100100 && app.hasText("Speakers"), 30000));
        back();
        tapTile("Topics");
        // The tab style is recognised by a shown TabLayout whose tab titles are on screen.
        assertTrue(await(() -> !views(TabLayout.class, v -> true).isEmpty() && app.hasText("SPEAKERS"), 30000));
        app.click("SPEAKERS");
        assertTrue(app.texts().toString(), await(() -> shows(12100002, "SPEAKERS"), 30000));
    }

    @Test
    public void menuColoursComeFromTheConfigEvenWhenARowHasNoValueOrTheThemeCannotBeRead() throws Exception {
        // Set before home() starts the app, so the app syncs with the changed config rows. One row
        // gets a JSON null value, and the other a theme holding only a C1 colour.
        app.backend = new Backend(Backend.sampleData()).start();
        app.backend.update(100, "GlobalConfig", "2060", "cValue", JSONObject.NULL);
        app.backend.update(100, "GlobalConfig", "2819", "cValue", "{\"DEFAULT\":{\"CL\":{\"C1\":\"#0c0e46\"}}}");
        home();
        // the dashboard colours (config 2362) still colour the home labels
        assertEquals(0xFF0C0E46, label("Sessions").getCurrentTextColor());
        // the default theme stays in place of the unreadable one: list labels are not transparent
        tapTile("Quick Links");
        assertTrue(await(() -> !views(ListView.class, v -> true).isEmpty() && app.hasText("Speakers"), 30000));
        // 0xFF0C0E46 is #0c0e46 with alpha FF, i.e. fully opaque, here on a list-style label.
        assertEquals(0xFF0C0E46, label("Speakers").getCurrentTextColor());
    }

    @Test
    public void tappingAnItemOpensItsLayoutBackReturnsAndHomeGoesHome() {
        home();
        tapTile("Sessions");
        assertTrue(app.texts().toString(), await(() -> shows(12100001, "SESSIONS"), 30000));
        back();
        assertTrue(await(() -> app.current() instanceof ADDHomeScreenActivity && app.hasText("Topics"), 30000));

        tapTile("Speakers");
        assertTrue(app.texts().toString(), await(() -> shows(12100002, "SPEAKERS"), 30000));
        // The header button is found by its HOME tag and clicked directly.
        header("HOME").performClick();
        assertTrue(await(() -> app.current() instanceof ADDHomeScreenActivity && app.hasText("Topics"), 30000));
    }

    @Test
    public void slideMenuOpensFromTheHeaderOpensItsItemsAndShowsTheSyncState() {
        home();
        header("SLIDEMENU").performClick();
        assertTrue(app.texts().toString(), await(() -> app.hasText("Switch Event") && app.hasText("Log Out") && app.hasText("Sync Now"), 30000));

        // Flips the sync flag on the view manager with no real sync, to check that the drawer
        // row's label follows it both ways.
        Application.getTheVM().setSyncInProgress(true);
        assertTrue(await(() -> app.hasText("Sync In Progress"), 10000));
        Application.getTheVM().setSyncInProgress(false);
        assertTrue(await(() -> app.hasText("Sync Now") && !app.hasText("Sync In Progress"), 10000));

        // back (once the drawer is open) closes the drawer and stays home
        assertTrue(await(() -> drawerOpen(), 10000));
        back();
        // Switch Event no longer being shown proves the drawer closed, while the home screen stays
        // in front.
        assertTrue(await(() -> !app.hasText("Switch Event") && app.current() instanceof ADDHomeScreenActivity, 10000));

        header("SLIDEMENU").performClick();
        assertTrue(await(() -> app.hasText("Switch Event"), 30000));
        // A drawer item opens the same layout as its grid tile.
        app.click("Sessions");
        assertTrue(app.texts().toString(), await(() -> shows(12100001, "SESSIONS"), 30000));
    }

    @Test
    public void eventsListSelectsAnEventWithItsOwnStoreAndSwitchEventReturnsToTheList() {
        home();
        // After the switch the current event is 101 and a device store exists for it.
        enterPartnerDay();
        assertEquals(101, Application.getCurrentEventId());
        assertNotNull(StoreMgr.getDevStore(101));

        // the event's side menu shows the user's alias and picture
        header("SLIDEMENU").performClick();
        assertTrue(app.texts().toString(), await(() -> app.hasText("Dana Demo") && app.hasText("Switch Event"), 30000));
        // A shown RoundedImageView with a drawable is the user's picture in the drawer.
        assertTrue(await(() -> !views(RoundedImageView.class, v -> ((ImageView) v).getDrawable() != null).isEmpty(), 30000));
        // the alias row opens the user's profile
        UiSteps.tap(app, "Dana Demo");
        // The profile layout is open and one editable field holds the first name Dana.
        assertTrue(app.texts().toString(), await(() -> shows(12000755, "MY PROFILE") && app.fields().stream()
                .anyMatch(f -> "Dana".contentEquals(f.getText())), 30000));
        back();

        header("SLIDEMENU").performClick();
        assertTrue(await(() -> app.hasText("Switch Event"), 30000));
        app.click("Switch Event");
        // Switch Event goes back to the events list showing both events.
        assertTrue(app.texts().toString(), await(() -> shows(12001314, "EVENTS") && eventRows() == 2, 30000));
    }

    /** From home: the events list, then its second row (ORDER BY Id), event 101, signed in as demo. */
    void enterPartnerDay() {
        tapTile("Events");
        assertTrue(app.texts().toString(), await(() -> shows(12001314, "EVENTS") && eventRows() == 2, 30000));

        // The first shown ListView is the events list.
        ListView events = (ListView) views(ListView.class, v -> true).get(0);
        // Clicks the second row (position 1) through the list's own item click, as a tap on the
        // row would.
        events.performItemClick(events.getChildAt(1), 1, events.getItemIdAtPosition(1));
        app.signIn("demo", "demo123");
        // Either the terms prompt or the event's home may come first. The wait's result is ignored
        // and the branch below handles both. Because && binds tighter than ||, the condition is
        // Accept, or both PARTNER DAY and Topics.
        await(() -> app.hasText("Accept") || app.hasText("PARTNER DAY") && app.hasText("Topics"), 60000);
        if (app.hasText("Accept"))
            app.click("Accept");
        assertTrue(app.texts().toString(), await(() -> app.hasText("PARTNER DAY") && app.hasText("Topics"), 60000));
    }

    @Test
    public void theSyncRowShowsWithoutItsIconAtTheTopAndUnderASection() throws Exception {
        // the server names a Sync Now icon the app does not ship; in the event's menu Sync Now sits under a section
        Path data = UiSteps.sampleDataCopy().toPath();
        // Rewrites two layout files in a copy of the sample data; in both, side_sync.png becomes
        // side_refresh.png.
        for (int id : new int[] { 12002384, 12002383 }) {
            Path file = data.resolve("layouts/" + id + ".json");
            JSONObject layout = new JSONObject(new String(Files.readAllBytes(file), "UTF-8").replace("side_sync.png", "side_refresh.png"));
            if (id == 12002383) {
                // CO[0].M is the menu: its M.MenuCells holds the cells and IT holds the items.
                JSONObject menu = layout.getJSONArray("CO").getJSONObject(0).getJSONObject("M");
                JSONArray cells = menu.getJSONObject("M").getJSONArray("MenuCells");
                // put("Level", 1) changes cell 5 in place before it is copied to the end, so the
                // appended copy carries Level 1. Index 5 is then overwritten by a level-0 cell for
                // new item 107, whose IT entry has key SETTINGS. That places the moved row under a
                // new section.
                cells.put(new JSONObject(cells.getJSONObject(5).put("Level", 1).toString()));
                cells.put(5, new JSONObject().put("MenuId", id).put("MenuItemId", 107).put("Order", 6).put("Level", 0).put("Visible", 1));
                menu.getJSONArray("IT").put(new JSONObject().put("I", 107).put("N", "Settings").put("M", "").put("D", "0").put("T", 1).put("K", "SETTINGS"));
            }
            Files.write(file, layout.toString().getBytes("UTF-8"));
        }
        // Serves the rewritten copy; set before home() starts the app.
        app.backend = new Backend(data.toFile()).start();
        home();
        header("SLIDEMENU").performClick();
        assertTrue(app.texts().toString(), await(() -> app.hasText("Log Out") && app.hasText("Sync Now") && drawerOpen(), 30000));
        // Closes the open drawer before enterPartnerDay taps the Events tile.
        back();

        enterPartnerDay();
        header("SLIDEMENU").performClick();
        // Under the new section the Sync Now row still shows, along with the section's SETTINGS
        // text.
        assertTrue(app.texts().toString(), await(() -> app.hasText("SETTINGS") && app.hasText("Sync Now"), 30000));
    }

    // ---------------------------------------------------------------- helpers

    void home() {
        // app.start throws checked exceptions; wrapping them lets test methods without a throws
        // clause call home().
        try {
            app.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        app.signInHome("demo", "demo123");
        assertTrue(app.texts().toString(), app.waitForText("Topics", 30000));
    }

    boolean await(BooleanSupplier condition, long millis) {
        return UiSteps.await(app, condition, millis);
    }

    /** The screen in front shows the layout (its header title). */
    boolean shows(int layoutId, String title) {
        // Three things must agree: the layout manager's active layout, the layout in the front
        // ADDScreenActivity's container, and a shown title. The instanceof check comes before the
        // cast, so the cast cannot fail while another screen is in front.
        return Application.getTheLM().getActiveLayout().getId() == layoutId && app.current() instanceof ADDScreenActivity
                && ((ADDScreenActivity) app.current()).get_screen().getADDContainer().getLayout().getId() == layoutId && app.hasText(title);
    }

    boolean drawerOpen() {
        List<View> drawers = views(DrawerLayout.class, v -> true);
        // Looks only at the first shown DrawerLayout and its END edge.
        return !drawers.isEmpty() && ((DrawerLayout) drawers.get(0)).isDrawerOpen(GravityCompat.END);
    }

    int eventRows() {
        List<View> lists = views(ListView.class, v -> true);
        // Gives -1 when no list is shown, so a missing list never equals an expected count such as
        // 2.
        return lists.isEmpty() ? -1 : ((ListView) lists.get(0)).getCount();
    }

    void back() {
        app.current().onBackPressed();
        // Steps the driver once after the press, as tapTile does after its click.
        app.step();
    }

    /** The grid cell showing the label. */
    View tile(String label) {
        // The label's parent is the tile cell; badge and icon lookups search from there.
        return (View) label(label).getParent();
    }

    /** The menu item's label. */
    TextView label(String label) {
        // Matches only shown TextViews with the menuItemLabel id and exactly this text, so other
        // text with the same words is not picked; the first match wins.
        List<View> labels = views(TextView.class, v -> v.getId() == R.id.menuItemLabel && label.contentEquals(((TextView) v).getText()));
        assertTrue("no tile " + label + " on " + app.texts(), !labels.isEmpty());
        return (TextView) labels.get(0);
    }

    /** Taps the tile as the user does: its icon area (inside the circular frame) takes the click. */
    void tapTile(String label) {
        ((ViewGroup) tile(label).findViewById(R.id.ItemLayout)).getChildAt(0).performClick();
        // Steps the driver so the opened layout can start before checks run.
        app.step();
    }

    String badge(String label) {
        TextView badge = tile(label).findViewById(R.id.TextViewNotification);
        // Returns the text only while the badge is shown, so a tile without a count gives null
        // rather than a hidden view's text.
        return badge.isShown() ? badge.getText().toString() : null;
    }

    Drawable icon(String label) {
        // Null until the icon is set on the ImageView; the first test polls for that.
        return ((ImageView) tile(label).findViewById(R.id.menuItemImage)).getDrawable();
    }

    /** A header button by its tag (HOME, SLIDEMENU). */
    View header(String tag) {
        // Searches every shown view for a tag equal to the string and returns the first.
        List<View> found = views(View.class, v -> tag.equals(v.getTag()));
        assertTrue("no header button " + tag, !found.isEmpty());
        return found.get(0);
    }

    List<View> views(Class<?> cls, Predicate<View> p) {
        // Gathers matches from each root in turn, in tree order.
        List<View> out = new ArrayList<>();
        for (View root : app.roots())
            collect(root, cls, p, out);
        return out;
    }

    static void collect(View v, Class<?> cls, Predicate<View> p, List<View> out) {
        // A hidden view hides its whole subtree, so recursion stops here; isShown also accounts
        // for hidden ancestors.
        if (!v.isShown())
            return;
        if (cls.isInstance(v) && p.test(v))
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), cls, p, out);
    }
}

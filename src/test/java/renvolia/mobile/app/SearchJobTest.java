/*
 * Checks that the search screen and the advanced search conditions narrow the sessions shown to a
 * signed-in demo user. The one test types texts into the search box and reads which session titles
 * appear. It then opens the advanced search from the sessions list header, picks options and reads
 * the list again. The helpers all act on the driver's current screen, so each step works only on
 * the screen the step before it left showing.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.tordetec.MTS2023.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.app.ui.ADDAdvancedSearchActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    final AppDriver app = new AppDriver();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void searchAndAdvancedSearchShowTheMatchingSessions() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");

        // Search: part of a session's name, part of a speaker's name, then a text nothing matches.
        ListsAndFormsJobTest.tapIn((View) app.viewWithText("Search").getParent());
        // The tap only starts the change of screen. Waiting for the edit box makes sure search()
        // finds it, because search() casts and uses it without a null check.
        assertTrue(app.texts().toString(), app.waitFor(() -> app.current().findViewById(R.id.search_editbox) != null, 30000));
        search("safety");
        assertTrue(app.texts().toString(), app.waitForText("Safety on the Road", 30000));
        // A title outside the match proves the list was filtered rather than shown whole.
        assertFalse(app.texts().toString(), app.hasText("Opening Keynote"));
        search("bruno");
        assertTrue(app.texts().toString(), app.waitForText("Electric Buses in Practice", 30000));
        assertTrue(app.texts().toString(), app.hasText("Fleet Telematics Deep Dive"));
        // The results style sets Technology sessions in bold, also in the rows the last search filled.
        assertTrue(UiSteps.await(app, () -> bold("Fleet Telematics Deep Dive") && bold("Electric Buses in Practice"), 30000));
        assertFalse(app.texts().toString(), app.hasText("Safety on the Road"));
        search("no such session");
        // An empty result has no row text to wait for, so this waits for the earlier rows to go
        // away.
        assertTrue(app.texts().toString(), app.waitFor(() -> !app.hasText("Fleet Telematics"), 30000));
        assertFalse(app.texts().toString(), app.hasText("Electric Buses"));
        // Going back to home brings the Sessions tile on screen again.
        app.current().onBackPressed();
        app.settle(300);

        // Advanced search from the sessions list's header: Business sessions of day 2, then cleared.
        ListsAndFormsJobTest.tapIn((View) app.viewWithText("Sessions").getParent());
        assertTrue(app.texts().toString(), app.waitForText("Fleet Telematics Deep Dive", 30000));
        advancedSearch();
        tapOption("Business");
        tapOption("Day 2");
        app.click("Search");
        // With Business and Day 2 chosen, Safety on the Road stays and the other three titles drop
        // out.
        assertTrue(app.texts().toString(), app.waitFor(() -> !app.hasText("Opening Keynote") && app.hasText("Safety on the Road"), 30000));
        assertFalse(app.texts().toString(), app.hasText("Electric Buses in Practice") || app.hasText("Fleet Telematics Deep Dive"));
        advancedSearch();
        // Clear removes both conditions, so this search brings back the full list.
        app.click("Clear");
        app.click("Search");
        assertTrue(app.texts().toString(), app.waitFor(() -> app.hasText("Opening Keynote") && app.hasText("Fleet Telematics Deep Dive"), 30000));
    }

    boolean bold(String text) {
        android.graphics.Typeface face = ((android.widget.TextView) app.viewWithText(text)).getTypeface();
        // A null typeface counts as not bold. The bit mask also accepts BOLD_ITALIC.
        return face != null && (face.getStyle() & android.graphics.Typeface.BOLD) != 0;
    }

    void search(String text) {
        ((EditText) app.current().findViewById(R.id.search_editbox)).setText(text);
        app.current().findViewById(R.id.image_btn_search).performClick();
        // This step does not wait for results, so each caller waits for a text it expects.
        app.settle(100);
    }

    /** The search button in the list's header opens the conditions. */
    void advancedSearch() {
        app.current().getWindow().getDecorView().findViewWithTag("ADVSEARCH").performClick();
        // The Track label shows that the conditions screen has been built, not just that the
        // activity has started.
        assertTrue(app.waitFor(() -> app.current() instanceof ADDAdvancedSearchActivity && app.hasText("Track"), 30000));
    }

    void tapOption(String label) {
        View v = app.viewWithText(label);
        android.widget.ListView list = (android.widget.ListView) ListsAndFormsJobTest.parentList(v);
        // The loop climbs from the label to the list's direct child, because getPositionForView
        // and performItemClick need the row view.
        while (v.getParent() != list)
            v = (View) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        // The short settle lets the selection take effect before the next tap.
        app.settle(50);
    }
}

/*
 * Drives the signed-in poll screens through the app driver against the backend's sample data. Each
 * test first changes backend rows, then starts the app, signs in and taps through the screens. It
 * then checks two things: the texts shown, and the requests the backend recorded. The tests cover
 * four cases: a session feedback poll answered question by question, a live poll vote, answers
 * stored on the device that survive a new question added on the server, and a live question whose
 * stored JSON is cut short. The helpers at the end find screens and views by their visible text.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static renvolia.mobile.app.UiSteps.await;
import static renvolia.mobile.app.UiSteps.awaitText;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import backend.Backend;

/** Issue #11: a session's feedback poll and a live poll, answered by a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class PollsJobTest {
    /**
     * Each test gets a fresh driver; a test that sets its backend does so before start, so the
     * changed rows are in the first sync.
     */
    final AppDriver app = new AppDriver();

    /**
     * Stops the app and its backend after every test, including a failed one.
     */
    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void feedbackPollTakesAnswersQuestionByQuestionAndSubmitsThem() throws Exception {
        // The epoch-seconds value written on the next line marks session 2 as finished, and that
        // is what later hides its Submit.
        app.backend = new Backend(Backend.sampleData()).start();
        // The organiser's data says session 2 is over (EndTimeTicks are seconds).
        app.backend.update(100, "Agenda", "2", "EndTimeTicks", 1577836800L);
        // Start comes after the backend edits so that the sign-in sync downloads the changed
        // session row.
        app.start();
        app.signInHome("demo", "demo123");

        openFeedback("Opening Keynote");
        tap("Next"); // nothing chosen: refused
        assertTrue(awaitText(app, "Please select a response before you proceed.", 5000));
        // The refusal keeps the poll on its first question.
        assertTrue(app.hasText("Question 1 of 3"));

        tap("Good");
        tap("Next");
        assertTrue(app.texts().toString(), awaitText(app, "Which topics should we cover next year?", 5000));
        tap("Telematics");
        tap("Electric fleets");
        tap("Next");
        assertTrue(app.texts().toString(), awaitText(app, "Any comments?", 5000));
        // The third question's only input field is its free-text answer.
        app.fields().get(0).setText("More on charging");
        tap("Previous");
        assertTrue(awaitText(app, "Question 2 of 3", 5000));
        // Going back must restore both checked topics and leave the unticked one unchecked.
        assertTrue(checkBox("Telematics").isChecked() && !checkBox("Safety").isChecked() && checkBox("Electric fleets").isChecked());
        tap("Next");
        assertTrue(awaitText(app, "Any comments?", 5000));
        // The typed comment also survives the round trip through the previous question.
        assertEquals("More on charging", app.fields().get(0).getText().toString());

        tap("Submit");
        // The wait requires exactly one submit request, so a double submission fails it.
        assertTrue(await(app, () -> app.backend.received("CU_SUBMIT_FEEDBACK").size() == 1, 30000));
        assertTrue(awaitText(app, "Thank you for your feedback.", 10000));
        // The first three params are compared as one space-joined string, and the fourth param
        // holds the answer objects.
        JSONArray p = app.backend.received("CU_SUBMIT_FEEDBACK").get(0).getJSONArray("params");
        assertEquals("23003 1 301", p.getString(0) + " " + p.getString(1) + " " + p.getString(2));
        // A TreeSet sorts the answers, so the order in which the app sends them does not matter.
        // Each answer is written as QuestionId:OptionId, plus :Data when Data is not null. The two
        // ticked topics give two entries for question 3012, and the free text comes with option
        // -1.
        Set<String> answers = new TreeSet<>();
        for (int i = 0; i < p.getJSONArray(3).length(); i++) {
            JSONObject v = p.getJSONArray(3).getJSONObject(i);
            answers.add(v.getInt("QuestionId") + ":" + v.getInt("OptionId") + (v.isNull("Data") ? "" : ":" + v.getString("Data")));
        }
        assertEquals("[3011:2, 3012:4, 3012:6, 3013:-1:More on charging]", answers.toString());

        // Session 2's poll ended with the session: its last question offers no Submit.
        for (int i = 0; i < 3 && !(app.current() instanceof ADDHomeScreenActivity); i++) {
            // Backs out one screen at a time, up to three times, stopping as soon as the home
            // screen is current; step lets the back press take effect before the next check.
            app.current().onBackPressed();
            app.step();
        }
        // The same poll opened for the finished session is answered through to its last question.
        openFeedback("Fleet Telematics Deep Dive");
        tap("Fair");
        tap("Next");
        assertTrue(awaitText(app, "Which topics should we cover next year?", 5000));
        tap("Safety");
        tap("Next");
        assertTrue(awaitText(app, "Any comments?", 5000));
        // Only the missing Submit is checked, since this session's poll has closed.
        assertFalse(app.texts().toString(), app.hasText("Submit"));
    }

    @Test
    public void livePollVoteIsSentAndTheQuestionShowsAnswered() throws Exception {
        // No backend is set here, so the driver's own start supplies the data for this vote.
        app.start();
        app.signInHome("demo", "demo123");

        tap("Live Poll");
        UiSteps.tapRow(app, "Which talk did you like most today?");
        assertTrue(app.texts().toString(), awaitText(app, "Which talk did you like most today?", 30000));
        // The vote is one option chosen and then submitted.
        tap("Fleet Telematics");
        tap("Submit");
        // The thank-you text carries the vote count the server returned, which is one for this
        // first vote.
        assertTrue(awaitText(app, "Thank you for voting. Votes so far: 1.", 30000));
        JSONArray p = app.backend.received("CU_SUBMIT_LIVE_FEEDBACK").get(0).getJSONArray("params");
        // The params are the live question's id and a JSON array of the chosen option ids, printed
        // here as [2].
        assertEquals("401 [2]", p.getString(0) + " " + p.getJSONArray(1));

        // back on the list: the question opens as answered, with no Submit
        assertTrue(app.texts().toString(), awaitText(app, "LIVE POLL", 10000));
        // Reopening the same question after the vote must show it as already answered.
        UiSteps.tapRow(app, "Which talk did you like most today?");
        assertTrue(app.texts().toString(), awaitText(app, "You have already answered this question.", 30000));
        // No Submit is shown, so a second vote cannot be sent.
        assertFalse(app.hasText("Submit"));
    }

    @Test
    public void answersKeptOnTheDeviceStayWithTheirQuestionsWhenTheOrganiserAddsOne() throws Exception {
        app.backend = new Backend(Backend.sampleData()).start();
        // This config row is changed before start, so the sign-in sync already carries it.
        app.backend.update(100, "GlobalConfig", "2814", "cValue", "0"); // answers are kept on the device
        app.start();
        app.signInHome("demo", "demo123");
        openFeedback("Opening Keynote");
        tap("Good");
        tap("Next");
        assertTrue(awaitText(app, "Which topics should we cover next year?", 5000));
        tap("Telematics");
        tap("Next");
        assertTrue(awaitText(app, "Any comments?", 5000));
        app.fields().get(0).setText("More on charging");
        // The submitted answers stay stored on the device, and the later checks read them back.
        tap("Submit");
        assertTrue(awaitText(app, "Thank you for your feedback.", 10000));

        // The organiser puts a new first question into the poll; Sync Now brings it.
        JSONObject poll = new JSONObject(app.backend.value(100, "Poll", "301", "Json"));
        // Parsing the first question's text again makes an independent copy, so setting the new Id
        // and Text leaves the original question unchanged.
        JSONArray questions = new JSONArray().put(new JSONObject(poll.getJSONArray("Questions").getJSONObject(0).toString())
                .put("Id", 3010).put("Text", "Was the room comfortable?"));
        // The three original questions follow the new one.
        for (int i = 0; i < 3; i++)
            questions.put(poll.getJSONArray("Questions").getJSONObject(i));
        // Renumbers Order to 1 through 4, making the new question first and moving each old
        // question one place down.
        for (int i = 0; i < 4; i++)
            questions.getJSONObject(i).put("Order", i + 1);
        // Writes the rebuilt poll back into the server's Poll row.
        app.backend.update(100, "Poll", "301", "Json", poll.put("Questions", questions).toString());
        // Returns to the home screen, where the slide menu's header is.
        for (int i = 0; i < 3 && !(app.current() instanceof ADDHomeScreenActivity); i++) {
            app.current().onBackPressed();
            app.step();
        }
        UiSteps.header(app, "SLIDEMENU").performClick();
        assertTrue(app.texts().toString(), awaitText(app, "Sync Now", 10000));
        // The first Sync Now opens the sync dialog, and the second, inside it, runs the sync.
        tap("Sync Now");
        assertTrue(app.texts().toString(), awaitText(app, "The app synchronizes automatically", 10000));
        tap("Sync Now");
        // Waits until the local Poll row contains the new question's id, which shows the sync
        // stored the new JSON.
        assertTrue(await(app, () -> String.valueOf(SyncJobTest.query("SELECT Json FROM Poll WHERE Id = 301")).contains("3010"), 30000));

        tap("Sessions");
        UiSteps.tapRow(app, "Opening Keynote");
        assertTrue(app.texts().toString(), awaitText(app, "Feedback", 30000));
        tap("Feedback");
        assertTrue(app.texts().toString(), awaitText(app, "Was the room comfortable?", 30000));
        // The count now shows four questions.
        assertTrue(app.hasText("Question 1 of 4"));
        tap("Excellent");
        tap("Next");
        assertTrue(awaitText(app, "How would you rate this session?", 5000));
        // The stored answer Good now sits on question 2, so answers follow the question they were
        // given for and not its position.
        assertTrue(((CompoundButton) app.viewWithText("Good")).isChecked());
        tap("Next");
        assertTrue(awaitText(app, "Which topics should we cover next year?", 5000));
        // The stored topic selection also followed its question to the third place.
        assertTrue(checkBox("Telematics").isChecked() && !checkBox("Safety").isChecked());
        tap("Next");
        assertTrue(awaitText(app, "Any comments?", 5000));
        // The free-text answer is now on the fourth question and still holds the typed comment.
        assertEquals("More on charging", app.fields().get(0).getText().toString());
    }

    @Test
    public void aLiveQuestionStoredCutShortShowsTheLoadFailure() throws Exception {
        app.backend = new Backend(Backend.sampleData()).start();
        // The question's stored JSON breaks off in the middle of a string, so it cannot be parsed.
        app.backend.update(100, "Question", "401", "cJson", "{\"Id\": 401, \"Text\": \"Which talk did you");
        app.start();
        app.signInHome("demo", "demo123");

        tap("Live Poll");
        UiSteps.tapRow(app, "Which talk did you like most today?");
        // Opening the question shows the load-failure message rather than a question.
        assertTrue(app.texts().toString(), awaitText(app, "Failed to load the poll.", 30000));
    }

    /** Sessions tile, the session's row, then its Feedback action: the poll's first question. */
    void openFeedback(String session) {
        // Goes from the Sessions tile to the named session's row, then to its Feedback action.
        tap("Sessions");
        UiSteps.tapRow(app, session);
        // Waits up to 30 seconds for the session's own screen before looking for Feedback.
        assertTrue(app.texts().toString(), awaitText(app, session, 30000));
        assertTrue(app.texts().toString(), awaitText(app, "Feedback", 30000));
        tap("Feedback");
        assertTrue(app.texts().toString(), awaitText(app, "How would you rate this session?", 30000));
        // All callers start on the poll's first question of three, before the new question is
        // added.
        assertTrue(app.hasText("Question 1 of 3"));
    }

    void tap(String text) {
        // Taps the view that shows the given text.
        UiSteps.tap(app, text);
    }

    CheckBox checkBox(String text) {
        // The cast fails with a ClassCastException if the matching view is not a CheckBox.
        return (CheckBox) app.viewWithText(text);
    }
}

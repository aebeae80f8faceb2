/*
 * Drives the running app through AppDriver against the test backend and checks the screens it
 * reaches. It covers the login form's support link, the About HTML composite, a PDF from the
 * documents list opened three ways, and a session's recording. Each test starts the app itself and
 * the @After hook stops it. backTo pairs a back press with a wait for the expected screen class,
 * so the next tap lands on the right screen.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.github.barteksc.pdfviewer.PDFView;
import com.tordetec.MTS2023.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOInstanceData;

/** Job #13: the support page, an HTML composite, and a PDF from the documents list (downloaded, reopened, missing). */
@RunWith(RobolectricTestRunner.class)
public class DocumentsJobTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver.
     */
    final AppDriver app = new AppDriver();

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Presses back on the front screen and fails unless a screen of the given class is in front
     * within 20 seconds.
     */
    void backTo(Class<?> screen) {
        app.current().onBackPressed();
        assertTrue(app.waitFor(() -> screen.isInstance(app.current()), 20000));
    }

    @Test
    public void supportPageHtmlViewAndPdfDocuments() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.start();

        // The login form's support action opens the backend's support page in the app's browser.
        assertTrue(app.waitForText("Renvolia Support", 60000));
        app.click("Renvolia Support");
        assertTrue(app.waitFor(() -> app.current() instanceof ADDHTMLFileViewActivity, 20000));
        String support = shadowOf(AppDriver.find(app.current().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertEquals(app.backend.url() + "/zendeskchat.html?device=android&app=MTS2023", support);
        // Fetches the same URL from the backend and reads the whole body as one token, since the
        // \A delimiter matches only at input start. This checks the page content, not just the
        // address.
        try (InputStream in = new URL(support).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("MTS 2023 Support"));
        }
        // Leaves the browser so the login form is in front again before signing in.
        app.current().onBackPressed();
        app.signInHome("demo", "demo123");

        // The HTML composite shows its HTML.
        app.tapTile("About");
        // Waits both for a WebView to exist and for it to have received loadDataWithBaseURL, which
        // may come after the view is shown.
        assertTrue(app.waitFor(() -> AppDriver.find(app.current().getWindow().getDecorView(), WebView.class) != null
                && shadowOf(AppDriver.find(app.current().getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL() != null, 20000));
        assertTrue(shadowOf(AppDriver.find(app.current().getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data.contains("MTS 2023 Summit"));
        backTo(ADDHomeScreenActivity.class);

        // A document is downloaded, recorded in the Download table and shown with its page count.
        app.tapTile("Documents");
        assertTrue(app.waitForText("Event Guide", 20000));
        app.tapRow("Event Guide");
        assertTrue(app.waitFor(() -> app.current() instanceof ADDFileViewActivity, 20000));
        assertTrue(app.waitFor(() -> ((PDFView) app.current().findViewById(R.id.pdf_viewer)).getPageCount() == 2, 20000));
        String shown = app.current().getIntent().getStringExtra("fileUrlKey");
        // Looks up the Download row by the document's relative URI. Index 1 of the first row, the
        // selected cStatus column, must read "2".
        DAOInstanceData row = StoreMgr.FilterResultStore.GetRowsForRawSQL("SELECT cLocalPath, cStatus FROM Download WHERE cUri = ?",
                new String[] { "./docs/guide.pdf" }, 100);
        assertEquals("2", Utilities.getValuefromInstanceData(row, 0, 1, ""));
        assertTrue(shown, shown.startsWith("file://"));
        backTo(ADDScreenActivity.class);

        // Opening it again shows the local copy at once, with no download.
        app.tapRow("Event Guide");
        // Checked straight after the tap with no wait: the local copy opens the viewer at once,
        // with the same file URL as the first time.
        assertTrue(app.current() instanceof ADDFileViewActivity);
        assertEquals(shown, app.current().getIntent().getStringExtra("fileUrlKey"));
        backTo(ADDScreenActivity.class);

        // A document the backend does not have gives the app's error.
        app.tapRow("Missing Handout");
        assertTrue(app.waitForText("The document could not be downloaded.", 20000));
    }

    @Test
    public void sessionRecordingOpensTheVideoScreenOnItsStream() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");
        app.tapTile("Sessions");
        assertTrue(app.waitForText("Opening Keynote", 30000));
        app.tapRow("Opening Keynote");
        // On failure the message lists the texts on screen, showing where the session screen
        // stopped.
        assertTrue(app.texts().toString(), app.waitForText("Watch Recording", 30000));
        app.click("Watch Recording");
        assertTrue(app.waitFor(() -> app.current() instanceof ADDViewVideoActivity, 20000));
        // Only the stream URL handed to ADDViewVideoActivity in its intent is checked; the stream
        // itself is not fetched.
        assertEquals("http://media.example/mts2023/keynote.mp4", app.current().getIntent().getStringExtra("fileUrlKey"));
    }
}

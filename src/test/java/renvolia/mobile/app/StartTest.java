/*
 * Starts the app against its backend and checks that the screen it builds from the backend's
 * layout shows Sign In within 30 seconds.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    final AppDriver app = new AppDriver();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void startShowsTheLoginScreenFromTheBackendsLayout() throws Exception {
        app.start();
        assertTrue(app.texts().toString(), app.waitForText("Sign In", 30000));
    }
}

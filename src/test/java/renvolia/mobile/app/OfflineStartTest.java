/*
 * Checks that launching the app with its server address pointed at a local port that nothing
 * listens on ends on the cannot-connect message, waiting up to 30 seconds for it.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import renvolia.mobile.framework.ConfigStrings;

@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {
    final AppDriver app = new AppDriver();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void startWithTheBackendUnreachableSaysItCannotConnect() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves
        // that port very likely without a listener, so the app's connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The address has to be set before launch so that the app's first server call already uses
        // the dead port.
        ConfigStrings.STR_URL = "http://127.0.0.1:" + port + "/app/web";
        app.launch();
        // The message argument lists every text on screen, so a failure shows what the app
        // displayed instead.
        assertTrue(app.texts().toString(), app.waitForText("Unable to connect to the server", 30000));
    }
}

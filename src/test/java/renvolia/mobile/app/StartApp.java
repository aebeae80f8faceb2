package renvolia.mobile.app;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command's program (scripts/start.sh): starts the backend stand-in and the app under
 * Robolectric, lets the start sequence run to the first screen, writes a screenshot and prints the
 * texts on screen. Given a user name and password it signs in and does the same for the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) {
        // Robolectric runs the test in its own class loader, so the credentials travel as
        // system properties, not as static fields of this class.
        if (args.length >= 2) {
            System.setProperty("start.user", args[0]);
            System.setProperty("start.password", args[1]);
        }
        // Runs only the run method, through JUnit, so that the Robolectric runner sets up the
        // Android environment first.
        Result r = new JUnitCore().run(Request.method(StartApp.class, "run"));
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code is 0 only when run passed, so the start script can check the result.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String user = System.getProperty("start.user"), password = System.getProperty("start.password");
        AppDriver app = new AppDriver();
        try {
            app.start();
            System.out.println("Backend stand-in at " + app.backend.url());
            // The result is ignored: after 60 s the first screen is shown and captured in whatever
            // state it has reached.
            app.waitFor(() -> !app.fields().isEmpty(), 60000);
            show(app, "first");
            // Without credentials, only the first screen is reported.
            if (user != null) {
                app.signInHome(user, password);
                app.settle(2000);
                show(app, "home");
            }
        } finally {
            app.stop();
        }
    }

    static void show(AppDriver app, String name) throws Exception {
        File shot = app.screenshot(new File("target/start/" + name + ".png"));
        System.out.println("Screen " + name + " (" + app.current().getClass().getSimpleName() + "), screenshot: " + shot.getAbsolutePath());
        for (String t : app.texts())
            System.out.println("  " + t);
    }
}

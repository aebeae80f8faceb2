/*
 * Signs in through AppDriver, opens the Sponsors tile and waits until exactly two banner-shaped
 * images are shown. It checks that the header banner fires a VIEW intent for AD_LINK and that the
 * ad cell opens ADDHTMLFileViewActivity loading the same link. It then returns home and checks
 * that Settings shows "Sync Now" and that Scan QR opens ADDCamera. back() and banners() are
 * helpers for these steps, and stop() tears down the driver after each test.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.framework.Application;

/** Job #17: the sponsors' ad cell and header banner, and the custom view cells (QR scan, settings). */
@RunWith(RobolectricTestRunner.class)
public class AdsCustomViewJobTest {
    static final String AD_LINK = "http://fleetworks.example/offer";
    final AppDriver app = new AppDriver();

    /**
     * Destroys the activities still alive and stops the backend, so each test begins with a fresh
     * driver.
     */
    @After
    public void stop() {
        app.stop();
    }

    /**
     * Callers use this from a screen one step above home, since it waits up to 20 s for home to be
     * on top.
     */
    void back() {
        app.current().onBackPressed();
        assertTrue(app.waitFor(() -> app.current() instanceof ADDHomeScreenActivity, 20000));
    }

    /** The shown ImageViews whose bitmap has the backend's banner.png shape (320 x 50). */
    static void banners(View v, List<ImageView> out) {
        if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            // Cross-multiplying compares the aspect ratio without division, so scaled copies also
            // match: 640 x 100 gives 640*50 = 32000 and 100*320 = 32000.
            if (b != null && b.getWidth() * 50 == b.getHeight() * 320)
                out.add((ImageView) v);
        }
        // Children are searched whether or not the group matched, so banners at any depth are
        // collected in traversal order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                banners(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void sponsorBannerOpensItsLinkAndCustomViewsStartScanAndSettings() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");

        app.tapTile("Sponsors");
        List<ImageView> found = new ArrayList<>();
        assertTrue(app.waitFor(() -> {
            // banners() only appends, so without clearing, repeated polls would pile up entries
            // and never equal exactly 2.
            found.clear();
            banners(app.current().getWindow().getDecorView(), found);
            return found.size() == 2;
        }, 20000));
        // the ad cell's banner sits in the screen's ads strip; the other is the header ad
        ViewGroup adsStrip = ((ADDContainer) Application.getTheLM().getActiveLayout().getContainer()).getmainpanel().getAdsFieldManger();
        // Traversal order does not tell which banner is which, so the one whose direct parent is
        // the ads strip is taken as the cell.
        ImageView cell = found.get(0).getParent() == adsStrip ? found.get(0) : found.get(1);
        ImageView header = cell == found.get(0) ? found.get(1) : found.get(0);

        header.performClick();
        // The intent is read straight from the shadow application; no step() runs in between, so
        // nothing has consumed it yet.
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(AD_LINK, browse.getDataString());

        cell.performClick();
        assertTrue(app.waitFor(() -> app.current() instanceof ADDHTMLFileViewActivity, 20000));
        assertEquals(AD_LINK, shadowOf(AppDriver.find(app.current().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // The first back leaves the viewer for the Sponsors screen, and back() then returns home.
        app.current().onBackPressed();
        assertTrue(app.waitFor(() -> !(app.current() instanceof ADDHTMLFileViewActivity), 20000));
        back();

        app.tapTile("Settings");
        // On failure the message lists every visible text.
        assertTrue(app.texts().toString(), app.waitForText("Sync Now", 20000));
        back();

        app.tapTile("Scan QR");
        assertTrue(app.waitFor(() -> app.current() instanceof ADDCamera, 20000));
    }
}

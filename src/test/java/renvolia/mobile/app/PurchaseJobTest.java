package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.android.vending.billing.MarketBillingStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.PurchaseManager;

/**
 * Issue #16 and #24: home, Cameras, Subscribe buys the premium access product (product id 1005405,
 * provider 1002301) through ADDPurchaseManager and the Play billing stand-in; the camera viewer
 * stays open only with a verified subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {
    final AppDriver app = new AppDriver();
    PurchaseManager purchases;

    @After
    public void stop() {
        // A test purchase set here would otherwise still be there when the next test starts.
        MarketBillingStandIn.clearTestPurchase();
        app.stop();
    }

    /** Signs in and opens Cameras: the product with its Subscribe action, and the cameras. */
    void openCameras() throws Exception {
        app.start();
        app.signInHome("demo", "demo123");
        purchases = Application.getThePurchaseManager();
        UiSteps.tap(app, "Cameras");
        assertTrue(app.texts().toString(), UiSteps.awaitText(app, "Premium access: live camera views", 30000) && app.hasText("Hall A"));
        // the first purchase check: the backend answers unsubscribed for a device it has no subscription of
        assertTrue(app.waitFor(() -> purchases.getSubscriptionStatus() == 0, 30000));
    }

    /** Taps Subscribe; waits for the outcome. */
    void subscribe() {
        UiSteps.tap(app, "Subscribe");
        // Reads the private paymentInProgress flag by reflection; the purchase flow is over once
        // it is false.
        assertTrue(app.waitFor(() -> !(Boolean) ReflectionHelpers.getField(purchases, "paymentInProgress"), 30000));
    }

    /** How many times the camera viewer checked a camera's status (filter 10325). */
    int cameraChecks() {
        int n = 0;
        // Counts only runs of filter 10325 among all the filter requests the backend received.
        for (JSONObject o : app.backend.received("EZREADER_RUN_FILTER"))
            if (o.optJSONArray("params").optJSONObject(0).optInt("FilterId") == 10325)
                n++;
        return n;
    }

    @Test
    public void unpaidTheSubscriptionStaysLockedAndTheCameraViewerCloses() throws Exception {
        openCameras();
        UiSteps.tap(app, "Subscribe");
        // The progress dialog shows at once; it closing with no purchase set ends the flow.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(app.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000));
        // With nothing bought, no verification request is sent.
        assertTrue(app.backend.received("CU_VERIFY_PURCHASE_ANDROID").isEmpty());
        assertEquals(0, purchases.getSubscriptionStatus());

        UiSteps.tapRow(app, "Hall A");
        // The viewer checks the camera once and then closes without a subscription.
        assertTrue(app.waitFor(() -> cameraChecks() == 1 && !(app.current() instanceof ADDCameraViewActivity), 30000));
    }

    @Test
    public void aPurchaseUnlocksOnlyWhenTheBackendVerifiesIt() throws Exception {
        openCameras();
        MarketBillingStandIn.setTestPurchase("GPA.1234-5678", ""); // unsigned: the backend refuses it
        subscribe();
        assertEquals(1, app.backend.received("CU_VERIFY_PURCHASE_ANDROID").size());
        // Any status but 1 counts as still locked.
        assertNotEquals(1, purchases.getSubscriptionStatus());

        MarketBillingStandIn.setTestPurchase("GPA.1234-5678", "c2lnbmVk");
        subscribe();
        // The second verification request; param 3 is the order id and param 4 the product id.
        JSONArray sent = app.backend.received("CU_VERIFY_PURCHASE_ANDROID").get(1).getJSONArray("params");
        assertEquals("GPA.1234-5678", sent.getString(3));
        assertEquals("premium_access", sent.getString(4));
        assertTrue(app.texts().toString(), app.waitForText("Thank you for your purchase.", 10000));
        assertEquals(1, purchases.getSubscriptionStatus());

        // so the camera viewer stays open with the camera's image
        UiSteps.tapRow(app, "Hall A");
        assertTrue(app.waitFor(() -> app.current() instanceof ADDCameraViewActivity && ((ADDCameraViewActivity) app.current())._imView.getBackground() != null, 30000));
    }
}

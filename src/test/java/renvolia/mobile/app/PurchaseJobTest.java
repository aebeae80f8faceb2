package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.MarketBillingStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.PurchaseManager;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * Issue #16: in-app purchase through ADDPurchaseManager and the Play billing stand-in. No screen
 * of the app starts a purchase (purchaseProdcut has no caller), so the tests call the purchase
 * manager the app started.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {
    final AppDriver app = new AppDriver();
    final List<Response> answers = new ArrayList<>();
    PurchaseManager purchases;

    @After
    public void stop() {
        MarketBillingStandIn.clearTestPurchase();
        app.stop();
    }

    /** Signs in and buys the item (product id 1005405, provider 1002301); waits for the outcome. */
    void buy() throws Exception {
        if (purchases == null) {
            app.start();
            app.signInHome("demo", "demo123");
            purchases = Application.getThePurchaseManager();
        }
        DAOInstanceData item = new DAOInstanceData();
        item.DataList = new Vector();
        item.DataList.add(new DAOPropertyData(1005405, "", "premium_access"));
        item.DataList.add(new DAOPropertyData(1002301, "", "2"));
        purchases.purchaseProdcut("premium", (context, response) -> answers.add(response), item);
        assertTrue(app.waitFor(() -> !(Boolean) ReflectionHelpers.getField(purchases, "paymentInProgress"), 30000));
    }

    @Test
    public void unpaidTheItemStaysLocked() throws Exception {
        buy();
        assertTrue(answers.isEmpty());
        assertNotEquals(1, purchases.getSubscriptionStatus());
        assertTrue(app.backend.received("CU_VERIFY_PURCHASE_ANDROID").isEmpty());
    }

    int purchaseChecks() throws Exception {
        int n = 0;
        for (JSONObject o : app.backend.received("EZREADER_RUN_FILTER"))
            if (o.getJSONArray("params").getJSONObject(0).getInt("FilterId") == 12001332)
                n++;
        return n;
    }

    @Test
    public void aPurchaseUnlocksOnlyWhenTheBackendVerifiesIt() throws Exception {
        MarketBillingStandIn.setTestPurchase("GPA.1234-5678", ""); // unsigned: the backend refuses it
        buy();
        assertEquals(1, app.backend.received("CU_VERIFY_PURCHASE_ANDROID").size());
        assertTrue(answers.isEmpty());
        assertNotEquals(1, purchases.getSubscriptionStatus());

        MarketBillingStandIn.setTestPurchase("GPA.1234-5678", "c2lnbmVk");
        buy();
        JSONArray sent = app.backend.received("CU_VERIFY_PURCHASE_ANDROID").get(1).getJSONArray("params");
        assertEquals("GPA.1234-5678", sent.getString(3));
        assertEquals("premium_access", sent.getString(4));
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).getError().getErrorCode());
        assertTrue(answers.get(0).getError().getErrorMsg().startsWith("Thank you for your purchase."));
        assertEquals(1, purchases.getSubscriptionStatus());

        // the periodic purchase check asks the backend again and keeps the item unlocked
        int checks = purchaseChecks();
        assertTrue(app.waitFor(() -> { try { return purchaseChecks() > checks; } catch (Exception e) { return false; } }, 30000));
        app.settle(200);
        assertEquals(1, purchases.getSubscriptionStatus());
    }
}

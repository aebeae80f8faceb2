package renvolia.mobile.app.market;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * A {@link PurchaseObserver} receives in-app billing callbacks, such as
 * changes to {@link MarketConstants.PurchaseState}.
 */
public abstract class PurchaseObserver {
	
    /**
     * The default tag used for logging.
     */
    private static final String TAG = "PurchaseObserver";
    
    /**
     * Parameter types of Activity.startIntentSender, used for the reflective lookup.
     */
    private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
            IntentSender.class, Intent.class, int.class, int.class, int.class
    };

    private final Handler mHandler;
    private final Activity mActivity;
    private Method mStartIntentSender;
    /**
     * One shared argument array is reused for each call, so concurrent calls would overwrite each
     * other.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];
    
    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        initCompatibilityLayer();
    }
    
    /**
     * Looks up startIntentSender on the activity by reflection, since it may
     * not be available on the running platform.
     */
    private void initCompatibilityLayer() {
        try {
            mStartIntentSender = mActivity.getClass().getMethod(
                    "startIntentSender", START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            // When the lookup fails, the field stays null and startBuyPageActivity falls back to
            // PendingIntent.send.
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }
    
    /**
     * This is called when a purchase state changes.
     * 
     * @param purchaseState the new purchase state
     * @param itemId the id of the item whose state changed
     */
    public abstract void onPurchaseStateChange(MarketConstants.PurchaseState purchaseState,
            String itemId, String orderId, int quantity, long purchaseTime, String developerPayload, String signedData, String signature);
    
    /**
     * This is called when an in-app billing service connection is established
     * or closed. Some devices do not support in-app billing.
     * 
     * @param supported true if in-app billing is supported, false if it isn't
     */
    public abstract void onBillingSupported(boolean supported);

    public abstract void onRequestPurchaseResponse(MarketBillingService.RequestPurchase request, MarketConstants.ResponseCode responseCode);
    public abstract void onRestoreTransactionsResponse(MarketBillingService.RestoreTransactions request, MarketConstants.ResponseCode responseCode);
    
    /**
     * Starts a "Buy" page activity for the in-app billing purchase.
     * @param pendingIntent a {@code PendingIntent} from a {@code PURCHASE_INTENT}
     *      {@code Bundle}
     * @param intent a fill-in {@code Intent} based on the information required by a
     *      {@code PURCHASE_INTENT} {@code Bundle}
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        if (mStartIntentSender != null) {
            // Uses reflection to do the following:
            //     mActivity.startIntentSender(intent.getIntentSender(), intentToSend,
            //              0, 0, 0);
            try {
                // The order must match START_INTENT_SENDER_SIG: sender, fill-in intent, then three
                // zero int values for the flag mask, flag values and extra flags.
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                // Reflection failures are only logged, so the buy page may never appear and no
                // callback reports it.
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
            } catch (Exception e) {
                Log.e(TAG, "error starting activity", e);
            }
        } else {
            // startIntentSender is not available, so use PendingIntent.send to start the
            // activity.
            try {
                pendingIntent.send(mActivity, 0, intent);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "error starting activity", e);
            }
        }
    }

    /**
     * This is a callback to be executed when a purchase state changes.
     * Callbacks are posted on the specified {@link Handler}.
     * @param purchaseState the new purchase state
     * @param itemId the id of the item whose state changed
     */
    void postPurchaseStateChange(final MarketConstants.PurchaseState purchaseState, final String itemId,
            final String orderId, final int quantity, final long purchaseTime, final String developerPayload, final String signedData, final String signature) {
        // Posts to the handler so the subclass callback runs on that handler's thread, not on the
        // caller's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, orderId, quantity, purchaseTime, developerPayload, signedData, signature);
            }
        });
    }
}

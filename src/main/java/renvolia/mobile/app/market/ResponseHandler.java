package renvolia.mobile.app.market;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Hands what the billing service answers to the registered PurchaseObserver (ADDPurchaseManager's
 * observer): billing support, the buy page to show, a request's response code and purchase state
 * changes.
 */
public class ResponseHandler {

	/**
	 * One observer at a time: register replaces the previous one, and null stops delivery.
	 */
	private static PurchaseObserver sPurchaseObserver;

	/**
	 * All methods share the class lock, so registering and dispatching are serialized and the
	 * observer is never swapped in the middle of a call.
	 */
	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/** The billing service wants its buy page shown; the observer starts it from its activity. */
	public static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		// With no observer registered, the answer is dropped.
		if (sPurchaseObserver != null)
			sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
	}

	/** The state of an order changed; the observer gets it on its own handler. */
	public static synchronized void purchaseResponse(Context context, MarketConstants.PurchaseState purchaseState,
			String productId, String orderId, int quantity, long purchaseTime, String developerPayload,
			String signedData, String signature) {
		if (sPurchaseObserver != null)
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, orderId, quantity, purchaseTime,
					developerPayload, signedData, signature);
	}

	public static synchronized void responseCodeReceived(Context context, MarketBillingService.RequestPurchase request,
			MarketConstants.ResponseCode responseCode) {
		if (sPurchaseObserver != null)
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
	}

	public static synchronized void responseCodeReceived(Context context, MarketBillingService.RestoreTransactions request,
			MarketConstants.ResponseCode responseCode) {
		if (sPurchaseObserver != null)
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
	}
}

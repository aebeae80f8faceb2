package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for Google Play in-app billing: the Market billing service (API version 2) that apps
 * bind to with "com.android.vending.billing.MarketBillingService.BIND". Google has shut that
 * service down and no Play store is available here, so this class takes its place for the app's
 * MarketBillingService.
 *
 * It ALWAYS ANSWERS UNPAID: a purchase request is accepted and then answered RESULT_USER_CANCELED,
 * and no order ever reaches the PURCHASED state. The only way to get a purchase reported is a
 * test's own call to setTestPurchase, which covers the next purchase request only. Nothing in the
 * app calls it, and no start, setting or other class can turn purchases on.
 *
 * As the real service does, it answers a request at once (accepted or not, with a request id) and
 * reports the outcome later, on the main thread: the request's response code, then for a
 * purchase the signed purchase data ({"nonce","orders":[{"orderId","packageName","productId",
 * "purchaseTime","purchaseState","developerPayload"}]}) with its signature.
 */
public final class MarketBillingStandIn {

	/** How the billing service reaches the app (the real one sends broadcasts to the app). */
	public interface Listener {
		void onResponseCode(long requestId, int responseCode);

		void onPurchaseStateChanged(String signedData, String signature);
	}

	public static final String ACTION_BIND = "com.android.vending.billing.MarketBillingService.BIND";

	// Response codes of the billing API
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	// Purchase state of a bought order
	private static final int PURCHASED = 0;

	/** A purchase a test has asked to be reported for the next purchase request. */
	private static final class TestPurchase {
		final String orderId;
		final String signature;

		TestPurchase(String orderId, String signature) {
			this.orderId = orderId;
			this.signature = signature;
		}
	}

	private static TestPurchase sTestPurchase;
	private static long sNextRequestId = 1;

	private final Context mContext;
	private final Listener mListener;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private MarketBillingStandIn(Context context, Listener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * FOR TESTS ONLY: the next purchase request is answered RESULT_OK and reported PURCHASED with
	 * this order id and signature. Without this call every purchase request ends unpaid.
	 */
	public static synchronized void setTestPurchase(String orderId, String signature) {
		sTestPurchase = new TestPurchase(orderId, signature);
	}

	/** FOR TESTS ONLY: forgets a purchase set with setTestPurchase that was not requested yet. */
	public static synchronized void clearTestPurchase() {
		sTestPurchase = null;
	}

	private static synchronized TestPurchase takeTestPurchase() {
		TestPurchase p = sTestPurchase;
		sTestPurchase = null;
		return p;
	}

	private static synchronized long nextRequestId() {
		return sNextRequestId++;
	}

	/** Binds to the billing service; null when the intent does not name it. */
	public static MarketBillingStandIn bind(Context context, Intent intent, Listener listener) {
		if (intent == null || !ACTION_BIND.equals(intent.getAction()))
			return null;
		return new MarketBillingStandIn(context, listener);
	}

	/**
	 * Takes a billing request (keys BILLING_REQUEST, ITEM_ID, DEVELOPER_PAYLOAD) and answers with
	 * RESPONSE_CODE and REQUEST_ID. Only REQUEST_PURCHASE is served; anything else is
	 * RESULT_DEVELOPER_ERROR.
	 */
	public Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		// Only REQUEST_PURCHASE is served. The real service also served CHECK_BILLING_SUPPORTED,
		// RESTORE_TRANSACTIONS and the other request types, which get RESULT_DEVELOPER_ERROR here.
		if (!"REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			response.putLong("REQUEST_ID", -1);
			return response;
		}
		final long requestId = nextRequestId();
		final String productId = request.getString("ITEM_ID");
		final String payload = request.getString("DEVELOPER_PAYLOAD");
		final TestPurchase purchase = takeTestPurchase();
		// No PURCHASE_INTENT is put in the response, unlike the real service, which returns one
		// for the app to start checkout.
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);

		mMainHandler.post(new Runnable() {
			public void run() {
				if (purchase == null) {
					// Unpaid: the user did not buy.
					mListener.onResponseCode(requestId, RESULT_USER_CANCELED);
					return;
				}
				mListener.onResponseCode(requestId, RESULT_OK);
				mListener.onPurchaseStateChanged(signedData(purchase, productId, payload), purchase.signature);
			}
		});
		return response;
	}

	private String signedData(TestPurchase purchase, String productId, String payload) {
		try {
			JSONObject order = new JSONObject();
			order.put("orderId", purchase.orderId);
			order.put("packageName", mContext.getPackageName());
			order.put("productId", productId);
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("purchaseState", PURCHASED);
			if (payload != null)
				order.put("developerPayload", payload);
			JSONObject data = new JSONObject();
			// The nonce is always 0 here, while the real service returns the nonce the app sent.
			data.put("nonce", 0);
			data.put("orders", new JSONArray().put(order));
			return data.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

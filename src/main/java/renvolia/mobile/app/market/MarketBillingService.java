package renvolia.mobile.app.market;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.MarketBillingStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import renvolia.mobile.framework.Trace;

/**
 * The app's side of Google Play in-app billing (Market billing API version 2): binds to the
 * billing service, sends purchase requests, and passes the service's later answers (the response
 * code of a request, the signed purchase data of an order) to ResponseHandler. The billing service
 * itself is com.android.vending.billing.MarketBillingStandIn (see its class comment). It is used
 * as a plain object (ADDPurchaseManager creates it and calls setContext), not started as a service.
 */
public class MarketBillingService extends Service implements MarketBillingStandIn.Listener {

	private static final String TAG = "MarketBillingService";

	/** The bound billing service, null until the first request. */
	private MarketBillingStandIn mService;

	/** Requests sent and not yet answered, by the request id the billing service gave them. */
	private final HashMap<Long, RequestPurchase> mSentRequests = new HashMap<Long, RequestPurchase>();

	/**
	 * Service lifecycle callbacks are never run on this object; setContext supplies the context.
	 */
	public MarketBillingService() {
	}

	public void setContext(Context context) {
		// Must come before any request, since getPackageName and the bind use this context. A
		// ContextWrapper's base can be set only once, so a second call throws
		// IllegalStateException.
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the object is only used directly.
		return null;
	}

	/**
	 * Asks the billing service to buy the product. True when the request was accepted; the outcome
	 * comes later (ResponseHandler.responseCodeReceived, and purchaseResponse for a bought item).
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).run();
	}

	private boolean bindToMarketBilling() {
		// Binds once and reuses the connection. When bind returns null, the next request tries
		// again.
		if (mService == null)
			mService = MarketBillingStandIn.bind(this, new Intent(MarketConstants.MARKET_BILLING_SERVICE_ACTION), this);
		return mService != null;
	}

	/** A purchase request: the product and the payload that comes back with its purchase data. */
	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;
		long mRequestId = MarketConstants.BILLING_RESPONSE_INVALID_REQUEST_ID;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		boolean run() {
			if (!bindToMarketBilling())
				return false;
			Bundle request = new Bundle();
			request.putString(MarketConstants.BILLING_REQUEST_METHOD, MarketConstants.METHOD_REQUEST_PURCHASE);
			// Market billing API version 2, the version these keys and codes belong to.
			request.putInt(MarketConstants.BILLING_REQUEST_API_VERSION, 2);
			request.putString(MarketConstants.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			request.putString(MarketConstants.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null)
				request.putString(MarketConstants.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);

			Bundle response = mService.sendBillingRequest(request);
			MarketConstants.ResponseCode code = MarketConstants.ResponseCode.valueOf(
					response.getInt(MarketConstants.BILLING_RESPONSE_RESPONSE_CODE));
			Trace.WriteInfo(TAG, "requestPurchase " + mProductId + ": " + code);
			// A refused request is not tracked, so no response code is delivered for it.
			if (code != MarketConstants.ResponseCode.RESULT_OK)
				return false;

			// -1 when the reply carries no request id.
			mRequestId = response.getLong(MarketConstants.BILLING_RESPONSE_REQUEST_ID,
					MarketConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
			synchronized (mSentRequests) {
				// Recorded before the buy page is handed over, so the answer to this request finds
				// it.
				mSentRequests.put(Long.valueOf(mRequestId), this);
			}
			// A billing service with a buy page hands it over to be shown from the app's activity.
			PendingIntent buyPage = response.getParcelable(MarketConstants.BILLING_RESPONSE_PURCHASE_INTENT);
			if (buyPage != null)
				ResponseHandler.buyPageIntentResponse(buyPage, new Intent());
			return true;
		}
	}

	/** A restore-transactions request, the type restore answers are reported for. */
	public static class RestoreTransactions {
		long mNonce;
	}

	/** The billing service's answer to a request it accepted. */
	@Override
	public void onResponseCode(long requestId, int responseCode) {
		RequestPurchase request;
		synchronized (mSentRequests) {
			// Removed on the first answer; a repeated or unknown request id is ignored.
			request = mSentRequests.remove(Long.valueOf(requestId));
		}
		if (request != null)
			ResponseHandler.responseCodeReceived(this, request, MarketConstants.ResponseCode.valueOf(responseCode));
	}

	/**
	 * An order changed: signedData is the JSON the billing service signed ({"orders":[{orderId,
	 * productId, purchaseTime, purchaseState, developerPayload}]}); it goes to the server with its
	 * signature to be verified (ADDPurchaseManager).
	 */
	@Override
	public void onPurchaseStateChanged(String signedData, String signature) {
		try {
			JSONArray orders = new JSONObject(signedData).optJSONArray(MarketConstants.JSON_ORDERS);
			// No "orders" array means nothing is reported. An order missing a required field
			// throws, which skips the orders after it; the ones before it were already passed on.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// Every order gets the whole signedData and signature, because the signature
				// covers the full string. Quantity is always 1.
				ResponseHandler.purchaseResponse(this,
						MarketConstants.PurchaseState.valueOf(order.getInt(MarketConstants.JSON_PURCHASE_STATE)),
						order.getString(MarketConstants.JSON_PRODUCT_ID),
						order.optString(MarketConstants.JSON_ORDER_ID, ""),
						1,
						order.getLong(MarketConstants.JSON_PURCHASE_TIME),
						order.optString(MarketConstants.JSON_DEVELOPER_PAYLOAD, null),
						signedData, signature);
			}
		} catch (JSONException e) {
			Trace.WriteInfo(TAG, "bad purchase data: " + e.getMessage());
		}
	}
}

package renvolia.mobile.app.market;

/**
 * Constants of Google Play in-app billing (version 2 of the Market billing API): the request and
 * reply keys, the purchase states and the response codes, whose ordinals are the numbers the
 * billing service sends.
 */
public class MarketConstants {

	/** The purchase state of an order, as numbered in the signed purchase data. */
	public enum PurchaseState {
		/**
		 * Order matters: the ordinal is the number in the purchase data, so constants must not be
		 * reordered or inserted.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** The state for its number; an unknown number is CANCELED. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length)
				return CANCELED;
			return values[index];
		}
	}

	/** The answer code of a billing request, as numbered by the billing service. */
	public enum ResponseCode {
		/**
		 * Ordinals are the codes the billing service sends (RESULT_OK is 0). Keep this order.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** The code for its number; an unknown number is RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length)
				return RESULT_ERROR;
			return values[index];
		}
	}

	/** Intent action of the billing service the app binds to. */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	// Keys of a billing request
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

	// Request methods
	public static final String METHOD_REQUEST_PURCHASE = "REQUEST_PURCHASE";

	// Keys of the reply to a billing request
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	/**
	 * Stands for no request id; it is the default when a reply lacks REQUEST_ID.
	 */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

	// Keys of the signed purchase data (JSON)
	public static final String JSON_ORDERS = "orders";
	/**
	 * These names must match the JSON the billing service signs, or optString falls back and
	 * getString throws.
	 */
	public static final String JSON_ORDER_ID = "orderId";
	public static final String JSON_PRODUCT_ID = "productId";
	public static final String JSON_PURCHASE_TIME = "purchaseTime";
	public static final String JSON_PURCHASE_STATE = "purchaseState";
	public static final String JSON_DEVELOPER_PAYLOAD = "developerPayload";
}

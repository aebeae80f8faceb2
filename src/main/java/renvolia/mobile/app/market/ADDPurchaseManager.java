/*
 * Runs in-app purchases and polls the server for subscription status. init wires a Handler, a
 * purchase observer registered with ResponseHandler and a MarketBillingService, then starts
 * polling, so it must run before any purchase. purchaseProdcut starts one purchase at a time and
 * stores its caller under lock. The observer's callbacks verify a completed purchase with the
 * server, then call informDelegate, which notifies that caller and clears the stored state. A
 * one-shot timer runs checkSubscriptionStatus, which reschedules itself through the activity's UI
 * thread.
 */
package renvolia.mobile.app.market;

import android.app.Activity;
import android.os.Handler;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.PurchaseManager;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ADDPurchaseManager extends PurchaseManager {

	private static final String TAG = "ADDPurchaseManager";

	private RenvoliaPurchaseObserver po;
	private MarketBillingService mbs;
	Handler handler;
	
	// following subscriptionStatus and timer has been added to refresh the app for subscription expiration
	int subscriptionStatus;	
	/**
	 * Delay in seconds before the next status check; it is 5 until a server reply supplies an
	 * interval in minutes.
	 */
	int subscriptionCheckInterval;
	Timer timer;
	
	@Override
	public void init()
	{
		super.init();
		handler = new Handler();
		po = new RenvoliaPurchaseObserver(handler);
		mbs = new MarketBillingService();
		mbs.setContext(ADDApp.getTheApp());
		ResponseHandler.register(po);
		
		// The value -1 marks the status as not yet known, so the first server reply records it
		// without triggering a refresh.
		subscriptionStatus = -1;
		subscriptionCheckInterval = 5;	// start with a few sec interval to initialize subscriptionStatus 
		scheduleTimer();
	}

	private Object lock = new Object();
	/**
	 * These fields are guarded by lock and describe the single purchase in flight; informDelegate
	 * resets them.
	 */
	private boolean paymentInProgress;
	private Object activePaymentRequest;
	private INotify activePaymentDelegate;
	private String activePaymentProductId;
	private int activePaymentProviderId;
	
	@Override
	public void purchaseProdcut(Object userData, INotify caller,
			DAOInstanceData productSelected) {
		if(productSelected == null )
			return;
		String productId = null;
		int providerId = -1;
		// Get the product id and its provider id
		for(DAOPropertyData p : (Vector<DAOPropertyData>) productSelected.DataList)
		{
			if(1005405 == p.Id)
			{
				productId = p.Value;
				continue;
			}
			if(1002301 == p.Id)
			{
				providerId = Integer.parseInt(p.Value);
				continue;
			}
		}

		// Without a positive provider id, nothing is requested and the caller is never notified.
		if(providerId<=0)
			return;
		
		String errorString = null;
		int errCode = 0;
		synchronized(lock)
		{
			// A second request while one is in flight returns without notifying its caller.
			if(paymentInProgress == true)
				return; // We can not buy two products at the same time

			Date now = new Date();
			// The payload joins provider, product and the current time in ms: provider 3 and
			// product abc give "3;abc;" followed by the millisecond count.
			String payload = Integer.toString(providerId) + ";" + productId + ";" + Long.toString(now.getTime()); // developerPayload
			 			
	    	boolean purchaseResult = mbs.requestPurchase(productId, payload);
	    	if(purchaseResult == false)
			{
				errCode = -1;
				errorString = "Your device is not authorized to make purchases.";
			}
			
			// Report the error if the purchase request could not be made
			if(0 != errCode)
			{
				ErrorObject error = new ErrorObject(errCode, errorString);
				Response resp = new Response(error, null);
				caller.Notify(new ExecutionContext(userData, caller), resp);
				return;
			}
			else
			{
				// Set the flag
				this.paymentInProgress = true;
				// Remember the active payment
				this.activePaymentProviderId = providerId;
				this.activePaymentProductId = productId;
				this.activePaymentRequest = userData;
				this.activePaymentDelegate = caller;
				Application.getTheApp().showProgress("");
			}
		}
	}
	
	
	private class RenvoliaPurchaseObserver extends PurchaseObserver {
	    public RenvoliaPurchaseObserver(Handler handler) {
	        super(((ADDApp)Application.getTheApp()).getActivity(), handler);
	    }

	    @Override
	    public void onBillingSupported(boolean supported) {
	        Trace.WriteInfo(TAG, "supported: " + supported);
	    }

	    @Override
	    public void onPurchaseStateChange(MarketConstants.PurchaseState purchaseState, String itemId,
	            String orderId, int quantity, long purchaseTime, String developerPayload, String signedData, String signature) {
	    	Trace.WriteInfo(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
	    	// Only PURCHASED is acted on; any other state is logged and leaves the purchase in
	    	// flight.
	    	if(purchaseState == MarketConstants.PurchaseState.PURCHASED)
	    	{
	    		boolean verified = recordTransaction(itemId, orderId, quantity, purchaseTime, developerPayload, signedData, signature);
	    		informDelegate(verified); 
	    	}
	    }

	    @Override
	    public void onRequestPurchaseResponse(MarketBillingService.RequestPurchase request,
	            MarketConstants.ResponseCode responseCode) {
	    	Trace.WriteInfo(TAG, request.mProductId + ": " + responseCode);
	        if (responseCode == MarketConstants.ResponseCode.RESULT_OK) {
		    	Trace.WriteInfo(TAG, "purchase was successfully sent to server");
	        } else if (responseCode == MarketConstants.ResponseCode.RESULT_USER_CANCELED) {
		    	Trace.WriteInfo(TAG, "user canceled purchase");
	        } else {
		    	Trace.WriteInfo(TAG, "purchase failed");
	        }
	        // Any response other than RESULT_OK, a user cancel included, ends the purchase in
	        // flight without a success notice.
	        if(MarketConstants.ResponseCode.RESULT_OK != responseCode)
	        	informDelegate(false);
	    }

	    @Override
	    public void onRestoreTransactionsResponse(MarketBillingService.RestoreTransactions request,
	            MarketConstants.ResponseCode responseCode) {
	        if (responseCode == MarketConstants.ResponseCode.RESULT_OK) {
	        	Trace.WriteInfo(TAG, "completed RestoreTransactions request");
	        } else {
	        	Trace.WriteInfo(TAG, "RestoreTransactions error: " + responseCode);
	        }
	    }
	}
	
	/**
	 * Asks the server synchronously to verify the signed purchase data. The user is found through
	 * the current event, or the master event when none is set. Returns true only when the call
	 * returns an Integer equal to 0; any exception, a non-Integer result included, gives false.
	 */
	private boolean recordTransaction(String itemId, String orderId, int quantity, long purchaseTime, String developerPayload, String signedData, String signature)
	{
		Cookie cookie = new Cookie("CU_VERIFY_PURCHASE_ANDROID", -1);
		boolean verified = false;
		try
		{
			int activeEventId = Application.getCurrentEventId();
			if(activeEventId <= 0)
				activeEventId = Application.getMasterEventId();
			int userId = Application.getUserId(activeEventId);
			String devId = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
			// Falls back to 0 when no purchase is in flight, for example when a purchase is
			// reported after informDelegate has reset the state.
			int prodProvider = (activePaymentProviderId > 0) ? activePaymentProviderId : 0;
			Response response = CommMgr.executeSynchronous(false, cookie, "CU_VERIFY_PURCHASE_ANDROID", new Object[] 
			         	{     userId, devId, prodProvider, orderId, itemId, signature, signedData, purchaseTime, developerPayload, 0 });

			int errCode = ((Integer)response.getRetObject()).intValue();
			if(errCode == 0)
				verified = true;
		}
		catch(Exception e)
		{
			Trace.WriteInfo("PurchaseManager", "Verify failed");
		}		
		return verified;
	}
	
	/**
	 * On success, the stored caller receives a DAOOpResult carrying a thank-you message. The
	 * progress indicator is hidden only when a caller was stored, and all purchase state is then
	 * reset. When no purchase is in flight, only a log line is written.
	 */
	private void informDelegate(boolean success)
	{
		synchronized(lock)
		{
			if(paymentInProgress == true)
			{
				// now inform the calling delegate
				if(success && activePaymentDelegate != null)
				{
					ExecutionContext exC = new ExecutionContext(activePaymentRequest, activePaymentDelegate);
					DAOOpResult result = new DAOOpResult();
					result.ID = 0;
					String message = "Thank you for your purchase. You may now select 'View the Dogs' to view your pet.";
					result.setMessage(message, Application.getMasterEventId());
					result.Error = 0;
					Response resp = new Response(new ErrorObject(0, message), result);
					activePaymentDelegate.Notify(exC, resp);			
				}
				if(activePaymentDelegate != null)
					Application.getTheApp().hideProgress();
				
				// reset it to their default values
				activePaymentDelegate = null;
				activePaymentProductId = null;
				activePaymentProviderId = 0;
				activePaymentRequest = null;
				
				paymentInProgress = false;
			}
			else
				Trace.WriteInfo(TAG, "Unhandled case in informDelegate method");
			
			// Success sets the status to 1 at once, even when no purchase was in flight; the next
			// poll compares its result against this value.
			if(success)
				subscriptionStatus = 1;
		}
	}
	
	private void scheduleTimer()
	{
		if (timer == null)
			timer = new Timer();
		
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				checkSubscriptionStatus();
			}
		};
		
		// The task runs once, and each run of checkSubscriptionStatus schedules the next one with
		// the latest interval: 5 seconds gives a 5000 ms delay.
		timer.schedule(task, subscriptionCheckInterval * 1000);
	}
	
	/**
	 * Runs on the timer thread and queries filter 12001332 with the device id as condition 1. It
	 * expects exactly one record whose first property is the status and whose second is the
	 * interval in minutes. Any other reply keeps the old status and interval.
	 */
	private void checkSubscriptionStatus()
	{
		try
		{
			DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
			int filterId = 12001332;
			runInfo.FilterId = filterId;
			
			DAOFilterConditionValue conditionValue = new DAOFilterConditionValue();
			conditionValue.Ordinal = 1;
			conditionValue.Value = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
			Vector<DAOFilterConditionValue> vec = new Vector<DAOFilterConditionValue>(1);
			vec.addElement(conditionValue);
			runInfo.ConditionValues = vec;
						
			Response response = CommMgr.executeSynchronous(false, new Cookie("EZREADER_RUN_FILTER", -1), "EZREADER_RUN_FILTER", new Object[] {runInfo});
			if (response.getError().getErrorCode() == 0)
			{				
				DAOInstanceData returnData = (DAOInstanceData)response.getRetObject();
				if (returnData != null &&
					returnData.RecordList != null &&
					returnData.RecordList.size() == 1)
				{
					DAOInstanceData record = (DAOInstanceData)returnData.RecordList.elementAt(0);
					DAOPropertyData statusProp = (DAOPropertyData)record.DataList.elementAt(0);
					DAOPropertyData statusCheckIntervalProp = (DAOPropertyData)record.DataList.elementAt(1);
					
					int newStatus = Integer.parseInt(statusProp.Value);
					
 					// A refresh happens only when an already known status changes, for example
 					// from 0 to 1.
 					if (-1 != this.subscriptionStatus &&
						newStatus != this.subscriptionStatus)
					{
						// subscription status changed: go to the home panel and refresh
						final ADDApp app = (ADDApp) Application.getTheApp();
						Activity activity = app.getActivity();
						if( activity != null )
							activity.runOnUiThread(
								new Runnable() 
								{
			                        public void run()
			                        {
			                        	int eventId = Application.getCurrentEventId();
			                        	if( eventId <= 0)
			                        		eventId = Application.getMasterEventId();
			                        	Application.getTheLM().goHomeAndRefresh(eventId);
			                        }
			                    });			                
		             }
					
					this.subscriptionStatus = newStatus;					
					int checkIntervalInMin = Integer.parseInt(statusCheckIntervalProp.Value);
					// Converts minutes to seconds: 15 gives 900, which is scheduled as 900000 ms.
					this.subscriptionCheckInterval = checkIntervalInMin * 60;
				}
			}
		}
		catch(Exception e)
		{
			Trace.WriteInfo(TAG, e.getMessage());
		}
		finally
		{
			// Rescheduling is posted to the UI thread whether or not the check succeeded. When
			// there is no activity, no further check is scheduled.
			final ADDApp app = (ADDApp) Application.getTheApp();
			Activity activity = app.getActivity();
			if( activity != null )
				activity.runOnUiThread(new Runnable() 
				{ 
	                public void run() 
	                { 
	                	scheduleTimer();
	                }
	            });			
		}
	}
	
	@Override
	public int getSubscriptionStatus()
	{
		return this.subscriptionStatus;
	}
}

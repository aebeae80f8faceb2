package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * In-app purchases (implemented by ADDPurchaseManager). init makes this the manager
 * Application.getThePurchaseManager returns; subclasses call super.init().
 */
public abstract class PurchaseManager
{
	public void init()
	{
		// The manager registers here, not in a constructor. A subclass that skips super.init() is
		// never returned, and the last init called wins.
		Application.purchaseManager = this;
	}

	/** caller is notified with the outcome; userData comes back as the ExecutionContext's cookie. */
	public abstract void purchaseProdcut(Object userData, INotify caller, DAOInstanceData product);

	public abstract int getSubscriptionStatus();
}

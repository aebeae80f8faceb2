package renvolia.mobile.framework;

import renvolia.mobile.app.ADDNotification;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

/**
 * Creates the device side of the framework (implemented by ADDFactory): stores, config, util,
 * containers, composites, dialogs and the device managers.
 */
public interface IDevFactory
{
	IDevThread GetThread();

	IDevEncryption GetEncryption();

	IDevUtil GetUtil();

	ADDNotification GetNotif();

	IDevConfig GetConfig() throws Exception;

	IDevStore GetStore(int eventId) throws Exception;

	void ResetEventStore(int eventId);

	IDevContainer GetContainer(int id, int displayType, String parentViewName, String message, int errorCode, String msgCode, String entityName, ICallBack callBack, Layout layout);

	/** The device composite for a composite type (1 list, 2 form, 4 menu, 7 html, 9 search, ...). */
	IDevComposite GetComposite(IDevContainer container, int dataType);

	IDevComposite GetTableView(IDevContainer container, int dataType);

	IDevConfirmation GetConfirmation();

	IDevEventManager GetEventManager();

	PurchaseManager GetPurchaseManager();

	void ResetPN(int eventId, boolean lastEvent);

	IDevTAndC GetTermsnConditions();
}

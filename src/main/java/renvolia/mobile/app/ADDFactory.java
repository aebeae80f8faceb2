/*
 * Supplies the platform-side objects the framework asks for through IDevFactory. Most getters
 * build a new object on every call, while the util, the notification object, the purchase manager
 * and the two stores are kept in fields and handed out again. Stores are split between one
 * long-lived master store and a single event store slot that follows whichever event was requested
 * last. ResetEventStore empties that slot so the next request builds a fresh store.
 */
package renvolia.mobile.app;

import renvolia.mobile.app.market.ADDPurchaseManager;
import renvolia.mobile.app.ui.ADDAdView;
import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.app.ui.ADDCustomView;
import renvolia.mobile.app.ui.ADDForm;
import renvolia.mobile.app.ui.ADDHTMLView;
import renvolia.mobile.app.ui.ADDList;
import renvolia.mobile.app.ui.ADDMenu;
import renvolia.mobile.app.ui.ADDPollView;
import renvolia.mobile.app.ui.ADDSearch;
import renvolia.mobile.app.ui.ADDTAndC;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevConfig;
import renvolia.mobile.framework.IDevEncryption;
import renvolia.mobile.framework.IDevEventManager;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.IDevThread;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.PurchaseManager;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

public class ADDFactory implements IDevFactory {
	private ADDUtil addUtil;
	private PurchaseManager purchaseManager = null;
    /**
     * Created with the factory and returned by every GetNotif call, so all callers of this factory
     * share one notification object.
     */
    private ADDNotification addNotif = new ADDNotification();
    /**
     * masterStore is built once for the master event id, and eventStore holds at most one other
     * event's store at a time.
     */
    private ADDStore masterStore, eventStore;
    public ADDFactory() {
        addUtil = new ADDUtil();
    }

    @Override
    public IDevThread GetThread() {
        return new ADDThread();
    }

    @Override
    public IDevEncryption GetEncryption() {
        return new ADDEncryption();
    }

    @Override
    public IDevUtil GetUtil() {
        return addUtil;
    }

    @Override
    public ADDNotification GetNotif() {
        return addNotif;
    }

    @Override
    public IDevConfig GetConfig() throws Exception {
        return new ADDConfig();
    }

    /**
     * Example: with both stores empty, GetStore(7) builds and keeps a store for 7, a second
     * GetStore(7) returns that same object, and GetStore(9) replaces it with a new store for 9, so
     * the store for 7 is no longer held here. A request for the master id never touches the
     * eventStore slot.
     */
    @Override
    public IDevStore GetStore(int event_id) throws Exception {
        if (event_id == Application.getMasterEventId()) {
            if (masterStore == null)
                masterStore = new ADDStore(Constants.StoreLimit.Layout, Constants.StoreLimit.Image, Constants.StoreLimit.Advt, event_id);
            return masterStore;
        } else if (eventStore != null)
            if (eventStore.GetEventId() == event_id)
                return eventStore;
        // The event store keeps the same limits as the master store.
        eventStore = new ADDStore(Constants.StoreLimit.Layout, Constants.StoreLimit.Image, Constants.StoreLimit.Advt, event_id);
        return eventStore;
    }

    @Override
    public void ResetEventStore(int event_id) {
        if (eventStore != null) {
            if (eventStore.GetEventId() == event_id)
                eventStore = null;
        }
    }

    @Override
    public IDevContainer GetContainer(int _id, int _displayType, String _parentViewName, String _message, int _errorcode, String _msgCode, String _entityName, ICallBack _iCallBack, Layout _layout) {
        return new ADDContainer(_id, _displayType, _parentViewName, _message, _errorcode, _msgCode, _entityName, _iCallBack, _layout);
    }

    /**
     * Maps the layout data type to a view class. Types 2, 5 and 10 and every unlisted value become
     * ADDForm, which receives the type so it can tell them apart; for example, type 3 falls to the
     * default and yields ADDForm(container, 3). Among the other cases, only 25 passes the type on
     * as well.
     */
    @Override
    public IDevComposite GetComposite(IDevContainer _container, int _dataType) {
        switch (_dataType) {
            case 1:
                return new ADDList(_container);
            case 2:
                return new ADDForm(_container, _dataType);
            case 4:
                return new ADDMenu(_container);
            case 5:
                return new ADDForm(_container, _dataType);
            case 7:
                return new ADDHTMLView(_container);
            case 9:
                return new ADDSearch(_container);
            case 10:
                return new ADDForm(_container, _dataType);
            case 16:
               return new ADDPollView(_container);
            case 18:
                return new ADDAdView(_container);
            case 25:
                return new ADDCustomView(_container, _dataType);
            default:
                return new ADDForm(_container, _dataType);
        }
    }

    /**
     * Every table request gets an ADDTable, and the data type is not passed on.
     */
    @Override
    public IDevComposite GetTableView(IDevContainer _container, int _dataType) {
        return new ADDTable(_container);
    }

    @Override
    public IDevConfirmation GetConfirmation() {
        return new ADDConfirmation();
    }

    @Override
    public IDevEventManager GetEventManager() {
        return new ADDEventManager();
    }

    @Override
    public PurchaseManager GetPurchaseManager() {
        // Built on first use and then reused for the life of this factory.
        if (purchaseManager == null) {
            purchaseManager = new ADDPurchaseManager();
        }
        return purchaseManager;
    }

    @Override
    public void ResetPN(int eventID, boolean LastEvent) {
        if (Application.getTheApp().GetDeviceFactory().GetNotif().GetSetisCallInProgress() == false) {
            Application.getTheApp().GetDeviceFactory().GetNotif().RefreshNotifications(eventID,LastEvent);
        }
    }

    @Override
    public IDevTAndC GetTermsnConditions() {
        return new ADDTAndC();
    }

}

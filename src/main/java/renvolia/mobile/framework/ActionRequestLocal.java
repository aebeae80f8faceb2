package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.HashMap;
import java.util.Vector;

/**
 * Actions the device runs by itself, without the server: periodic sync on/off, log out, and the
 * event attributes and settings the screens read from the local store.
 */
public class ActionRequestLocal
{
	private String _actionName;
	private Object _action;
	private Object _instanceData;
	private Object _params;
	private int _eventId;

	/**
	 * The action name ("LogoutOrSwitchUser", or "" for the sync switches); action, instance data
	 * and params are kept for the action's context and may be null.
	 */
	public ActionRequestLocal(String actionName, Object action, Object instanceData, Object params, int eventId)
	{
		_actionName = actionName;
		_action = action;
		_instanceData = instanceData;
		_params = params;
		_eventId = eventId;
	}

	/**
	 * Turns periodic sync on: the setting is kept in GlobalConfig 2042 (MCAutoSync) and the sync
	 * scheduler restarts.
	 */
	public DAOOpResult EnableSync(ErrorObject err)
	{
		// setAutoSync does nothing when the master has no GlobalConfig, but the in-memory flag and
		// the schedulers below still change.
		setAutoSync(1);
		Application.setAutoSyncEnabled(true);
		Application.resetSchedulers();
		return result(0, "Periodic sync is now on.");
	}

	/**
	 * Turns periodic sync off: GlobalConfig 2042 (MCAutoSync) = 0 and the sync scheduler stops.
	 */
	public DAOOpResult DisableSync(ErrorObject err)
	{
		setAutoSync(0);
		Application.setAutoSyncEnabled(false);
		Application.cancelSchedulers();
		return result(0, "Periodic sync is now off.");
	}

	/**
	 * Logs the user of the event out: token, user id, saved login data and the credential store
	 * are cleared, then the login screen is shown again. For the master every screen closes and
	 * the login layout loads (an anonymous-login app logs in anonymously again), and the periodic
	 * sync stops; for an event the screens above the master home close and the event's login
	 * layout (or its anonymous login) follows.
	 */
	public DAOOpResult LogoutOrSwitchUser(ErrorObject err)
	{
		int eventId = _eventId;
		try
		{
			// The credential store is reset only when the event has a store; the session values
			// below are cleared either way.
			IDevStore store = StoreMgr.getDevStore(eventId);
			if (store != null)
				StoreMgr.CredentialStore.Reset(store);

			// These are cleared before any screen changes, since the master branch relies on
			// nobody being logged in any more.
			Application.setUserToken("", eventId);
			Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_SESSION_USERID, "", eventId);
			Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_SESSION_LOGGEDIN, "", eventId);
			// The saved login data becomes null, not "", unlike the two session values above.
			Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_LOGIN_DATA, null, eventId);

			if (eventId == Application.getMasterEventId())
			{
				// Only the master's logout stops periodic sync; an event's logout leaves it
				// running.
				Application.cancelSchedulers();
				if (Application.getTheApp().GetDeviceFactory().GetUtil().getAppAnonymousLogin())
					Application.init2();
				else
					// nobody is logged in now, so this closes every screen and loads the login layout
					Application.getTheLM().goMasterHomeAndRefresh(eventId);
			}
			else
			{
				// the event's screens close; its login layout (or anonymous login) follows
				Application.getTheLM().manageStackForRevertToMasterHome();
				Application.selectEventCompletion(eventId, false, false);
			}
		}
		catch (Exception ex)
		{
			// Steps already done before the exception stay done; the caller only sees Error -1.
			RenvoliaException.InnerException(ex);
			return result(-1, "Logout failed.");
		}
		return result(0, "You have been logged out.");
	}

	private static String _currentLeadID = "";

	/**
	 * The id of the lead being worked on (votes on object type 12000074 are keyed by it); "" when
	 * there is none.
	 */
	public static String GetCurrentLeadID()
	{
		return _currentLeadID;
	}

	/**
	 * 1 when appointments are copied to the device calendar for the event (GlobalConfig 2039,
	 * MCCopyApptToCal), else 0.
	 */
	public static int getCalendarSyncEnabled(int appId)
	{
		// No GlobalConfig for the event counts as "not copied".
		Constants.GlobalConfig config = StoreMgr.getGlobalConfig(appId);
		if (config == null)
			return 0;
		return config.CopyApptToCal() ? 1 : 0;
	}

	/**
	 * The event's attributes from filter 12002396 (run on the master store, where the Conference
	 * rows of all events live; @Pm1 = the event id): every column of its row by upper-case column
	 * name, with "TNCTITLE" and "TNCMESSAGE" always present ("" when the filter has no such column).
	 * Empty, never null, when the event has no row. Event id 0 (no event selected yet, as the
	 * T&C screen asks on the master) means the master event.
	 */
	public static HashMap getEventAttributes(int eventId)
	{
		HashMap<String, String> attributes = new HashMap<String, String>();
		// Any id <= 0, such as 0 or -1, means the master event.
		if (eventId <= 0)
			eventId = Application.getMasterEventId();
		try
		{
			Vector arguments = new Vector();
			arguments.addElement(Integer.toString(eventId));
			DAOInstanceData result = FilterRequestLocal.RunFilter(Constants.Filter.FID_BEE_MC_EVENT_ATTRIBUTES, arguments, Application.getMasterEventId());
			// No result or no row leaves the map empty, which callers read as "the event has no
			// row".
			if (result != null && result.RecordList != null && result.RecordList.size() > 0)
			{
				DAOInstanceData instance = (DAOInstanceData) result.RecordList.elementAt(0);
				for (int i = 0; i < instance.DataList.size(); i++)
				{
					DAOPropertyData column = (DAOPropertyData) instance.DataList.elementAt(i);
					// Columns without a name cannot be keyed and are skipped.
					if (column.Path == null)
						continue;
					// Keys are upper-cased, so a later column whose name differs only in case
					// overwrites an earlier one; null values become "".
					attributes.put(column.Path.toUpperCase(), (column.Value == null) ? "" : column.Value);
				}
			}
		}
		catch (Exception e)
		{
			// Columns read before the failure stay in the map.
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.getEventAttributes", e.getMessage());
		}
		// The defaults are added only when a row was read, so an empty map still means no row.
		if (!attributes.isEmpty())
		{
			if (!attributes.containsKey("TNCTITLE"))
				attributes.put("TNCTITLE", "");
			if (!attributes.containsKey("TNCMESSAGE"))
				attributes.put("TNCMESSAGE", "");
		}
		return attributes;
	}

	private void setAutoSync(int value)
	{
		// The switch is always kept in the master's GlobalConfig, whatever event this action was
		// made for.
		Constants.GlobalConfig config = StoreMgr.getGlobalConfig(Application.getMasterEventId());
		if (config == null)
			return;
		config.SetMCAutoSync(value);
		// SetMCAutoSync changes the value in memory; this stores it as "1" or "0" under id 2042.
		config.SetGlobalConfig(2042, "MCAutoSync", Integer.toString(value));
	}

	/**
	 * Error 0 means success and -1 means failure; the message is tied to this action's event.
	 */
	private DAOOpResult result(int error, String message)
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = error;
		result.setMessage(message, _eventId);
		return result;
	}
}

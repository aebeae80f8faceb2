/*
 * Holds the process-wide static state of a mobile event app: the device config manager, the layout
 * and version managers, the sync schedulers, per-event session values and the master event id used
 * for app-wide settings. Startup runs initEssential, then init, while a launch-delay scheduler
 * calls runTask, and the two meet on a flag guarded by that scheduler's lock so that init2 or a
 * schema check starts exactly once. init2 chooses between a login screen, an anonymous login and
 * didLogin, and didLogin either restores a saved post-login layout or syncs and loads the event.
 * Selecting an event persists the choice, builds its store on an AsyncTask background thread and
 * then finishes on the UI thread in selectEventCompletion. A lock-guarded stack of requests and a
 * map of pending object syncs are shared through static methods.
 */
package renvolia.mobile.framework;

import android.os.AsyncTask;

import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.LayoutManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements ICustomRunnable so the launch-delay scheduler built in initEssential can call runTask
 * on this instance. Nearly everything else is static and shared by every caller.
 */
public class Application implements ICustomRunnable {
	static Config _Config;
	static IDevApp devApp;
	static IDevConfig configMgr;
	/**
	 * Set equal to masterEventId in initEssential and replaced by setupEvent whenever an event is
	 * opened.
	 */
	static int currentEventId;
	/**
	 * Read from the device util in initEssential. It is passed as the event id whenever a config
	 * value belongs to the app as a whole rather than to one event.
	 */
	static int masterEventId;
	static boolean trackSessionLoad;
	static LayoutManager lm;
	static VersionMgr vMgr;
	static AdMgr am;
	static EventLabelMgr el;
	static ConfPropertyMgr cp;
	static ConfMenuItemMgr cm;
	static NotifyMgr nm;
	static DocumentManager dMgr;

	static OfflineHelper offlinehelper;
	private static Object _homeScreen;
	private static Object homeScreenInfo;
	/**
	 * Monitor for every read and change of customStack made through the stack methods below.
	 */
	public static Object _syncCustomStack = new Object();

	/**
	 * Created in initEssential, so the stack methods need initEssential to have run first.
	 */
	private static Vector customStack;

	public static boolean showSplash = false;

	/**
	 * Starts true. didSyncData loads a home layout only when this has been set to false.
	 */
	private static boolean _autoSyncEnabled = true;
	/**
	 * Built by didRegister and loadHomeScreen with vMgr as its task. resetSchedulers and
	 * cancelSchedulers do nothing while it is still null.
	 */
	private static Scheduler VMScheduler = null;

	/**
	 * Serves both as the launch delay timer and as the lock around _init1Done that init and
	 * runTask share.
	 */
	private static Scheduler _launchDelayScheduler = null;
	private long _schedulerThrdId = -1;

	/**
	 * Starts true and is only read in this class. While true, the master event requires a token, a
	 * user id and a home layout before it counts as logged in.
	 */
	private static boolean appNeedsLogin = true;

	static String attendeeType;

	private static boolean appAnonymousLogin;
	private static boolean appAllowRegister;
	private static boolean isEventApp;
	private static boolean appSkipMasterLogin;

	private static boolean useSQLiteEncryption = false;

	/**
	 * Becomes true in init, under the launch scheduler's lock. Until then getUserToken returns
	 * null for every event.
	 */
	static boolean _init1Done;

	static PurchaseManager purchaseManager;

	/**
	 * Cache of the master event's home layout id, where 0 means it has not been read from config
	 * yet.
	 */
	static int homeLayoutId;

	// Pending Object Sync
	public static Map<Integer, List<Integer>> pendingObjSync = new java.util.HashMap<Integer, List<Integer>>();

	/**
	 * Returns true when the offline-mode value is unset or exactly "1". Any other value, such as
	 * "0" or "", gives false.
	 */
	public static boolean WorkConnected() {
		String configValue = Application.getTheConfigMgr().getValue(
				Constants.ConfigId.CONFIG_ID_OFFLINE_MODE,
				Application.getMasterEventId());
		return (null == configValue || configValue.compareTo("1") == 0);
	}

	/**
	 * Converts the live end to a tick string and compares it with the current milliseconds. For
	 * example, an end in the future with status 0 gives true, while status 2 gives false whatever
	 * the date.
	 */
	public static boolean AppEnabled() {
		String endDate = StoreMgr.getConferenceMgr(
				Application.getMasterEventId()).GetLiveEnd();
		int status = StoreMgr.getConferenceMgr(Application.getMasterEventId())
				.GetAppStatus();
		String endDateTicks = Utilities.jsonStringToDateTicks(endDate);
		long currTicks = Application.getCurrenTimeinUTC();
		return (Long.parseLong(endDateTicks) >= currTicks && status != 2);
	}

	/**
	 * Uses the same status value 2 that AppEnabled treats as disabled.
	 */
	public static boolean IsAppDisabled() {

		int status = StoreMgr.getConferenceMgr(Application.getMasterEventId())
				.GetAppStatus();
		return (status == 2);
	}

	/**
	 * Reads System.currentTimeMillis directly, which is the same value getCurrenTimeinUTC returns.
	 */
	public static boolean IsEventOver() {
		String endDate = StoreMgr.getConferenceMgr(
				Application.getMasterEventId()).GetLiveEnd();
		String endDateTicks = Utilities.jsonStringToDateTicks(endDate);
		long currTicks = System.currentTimeMillis();
		return (Long.parseLong(endDateTicks) < currTicks);
	}

	/**
	 * Offline use is allowed only when filterId is not found among the master event's online
	 * filters.
	 */
	public static boolean AllowOffline(String filterId) {
		return StoreMgr.getGlobalConfig(Application.getMasterEventId())
				.GetMCOnlineFilters().indexOf(filterId) == -1;
	}

	public static boolean getSkipMasterLogin() {
		return appSkipMasterLogin;

	}

	// UTCNow-
	public static long getCurrenTimeinUTC() {
		// currentTimeMillis already counts from the UTC epoch whatever the device time zone is, so
		// no conversion is needed.
		return System.currentTimeMillis();
	}

	// this event id is used for master device app configuration
	public static int getMasterEventId() {
		return masterEventId;
	}

	public static int getCurrentEventId() {
		return currentEventId;
	}

	/**
	 * For the master event the token is cached in userToken and loaded from config only while the
	 * cache is null or empty, so an empty stored token is read again on each call. Other events
	 * read config on every call.
	 */
	public static String getUserToken(int eventId) {
		if (!isInitialized())
			return null;

		if (eventId == getMasterEventId()) {
			if (appNeedsLogin == false)
				return null;

			if (userToken == null || userToken.length() == 0)
				userToken = configMgr.getValue(
						Constants.ConfigId.CONFIG_ID_SESSION_TOKEN, eventId);

			return userToken;
		} else {
			return configMgr.getValue(Constants.ConfigId.CONFIG_ID_SESSION_TOKEN, eventId);
		}
	}

	static String userToken;

	/**
	 * Always persists the token for the given event, and also refreshes the master cache so that
	 * getUserToken does not return a stale value.
	 */
	public static void setUserToken(String value, int eventId) {
		if (eventId == getMasterEventId())
			userToken = value;
		configMgr.setValue(Constants.ConfigId.CONFIG_ID_SESSION_TOKEN, value, eventId);
	}

	/**
	 * Both branches read the same config key. An unset or empty value gives -1, and a non-numeric
	 * value makes Integer.parseInt throw NumberFormatException.
	 */
	public static int getUserId(int eventId) {
		if (eventId == getMasterEventId()) {
			String userId = configMgr.getValue(Constants.ConfigId.CONFIG_ID_SESSION_USERID,
					eventId);
			return (userId == null || userId.length() == 0) ? -1 : Integer
					.parseInt(userId);
		} else {
			String userId = configMgr.getValue(Constants.ConfigId.CONFIG_ID_SESSION_USERID,
					eventId);
			return (userId == null || userId.length() == 0) ? -1 : Integer
					.parseInt(userId);
		}
	}

	/**
	 * Writes two separate values: userId under the session user key, and loggedInUserId under the
	 * key that loggedInForEvent reads back.
	 */
	public static void setUserId(int userId, int loggedInUserId, int eventId) {
		configMgr.setValue(Constants.ConfigId.CONFIG_ID_SESSION_USERID,
				Integer.toString(userId), eventId);
		configMgr.setValue(Constants.ConfigId.CONFIG_ID_SESSION_LOGGEDIN,
				Integer.toString(loggedInUserId), eventId);
	}

	// Use this configType to put logged in user id
	public static int loggedInForEvent(int eventId) {
		// Returns the second argument last passed to setUserId for this event, or -1 when nothing
		// is stored.
		if (eventId == getMasterEventId()) {
			String userId = configMgr.getValue(
					Constants.ConfigId.CONFIG_ID_SESSION_LOGGEDIN, eventId);
			return (userId == null || userId.length() == 0) ? -1 : Integer
					.parseInt(userId);
		} else {
			String userId = configMgr.getValue(
					Constants.ConfigId.CONFIG_ID_SESSION_LOGGEDIN, eventId);
			return (userId == null || userId.length() == 0) ? -1 : Integer
					.parseInt(userId);
		}
	}

	/**
	 * For the master event the config value is cached in homeLayoutId. A missing value becomes -1
	 * and is cached, so it is not read again until setHomeLayoutId runs, while a stored "0" leaves
	 * the cache at 0 and is re-read on every call.
	 */
	public static int getHomeLayoutId(int eventId) {
		int retId = -1;
		if (eventId == getMasterEventId()) {
			if (appNeedsLogin == false)
				return Constants.Layout.LAYOUT_ID_NO_LOGIN_HOME_LAYOUT;

			if (homeLayoutId == 0) {

				String layoutId = configMgr.getValue(
						Constants.ConfigId.CONFIG_ID_HOME_LAYOUT_ID, eventId);
				retId = ((null == layoutId) ? -1 : Integer.parseInt(layoutId));
				homeLayoutId = retId;

			}
			retId = homeLayoutId;
		} else {
			String layoutId = configMgr.getValue(
					Constants.ConfigId.CONFIG_ID_HOME_LAYOUT_ID, eventId);
			retId = ((null == layoutId) ? -1 : Integer.parseInt(layoutId));
		}
		// A case in which the error handling layout for 400 is coming, which
		// needs a homelayoutId.
		if (Constants.Layout.LAYOUT_BEE_MC_EVENT_HOME == retId)
			retId = Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD;

		return retId;

	}

	public static void setHomeLayoutId(int layoutId, int eventId) {

		// When the master login is skipped, the master home layout is forced to the events list
		// whatever layoutId was passed.
		if ((eventId == getMasterEventId()) && getSkipMasterLogin()) {
			layoutId = Constants.Layout.LAYOUT_BEE_MC_EVENTS;
		}
		if (eventId == getMasterEventId())
			homeLayoutId = layoutId;

		configMgr.setValue(Constants.ConfigId.CONFIG_ID_HOME_LAYOUT_ID,
				Integer.toString(layoutId), eventId);
	}

	public static String getAttendeeType(int eventId) {
		// The master event refreshes the cached attendeeType from config. The current event reads
		// config directly, and any other event id gets back the last cached master value.
		if (eventId == getMasterEventId())
			attendeeType = configMgr.getValue(Constants.ConfigId.CONFIG_ID_ATTENDEETYPE,
					eventId);
		else if (eventId == getCurrentEventId())
			return configMgr.getValue(Constants.ConfigId.CONFIG_ID_ATTENDEETYPE, eventId);
		return attendeeType;
	}

	public static void setAttendeeType(String eventAudienceId, int eventId) {
		// Only the master value is cached, but the config write happens for every event.
		if (eventId == getMasterEventId())
			attendeeType = eventAudienceId;
		configMgr.setValue(Constants.ConfigId.CONFIG_ID_ATTENDEETYPE, eventAudienceId,
				eventId);
	}

	public static Scheduler getScheduler(int type) {
		// Only type 1 is mapped. It returns VMScheduler, which stays null until a home screen has
		// been loaded or didRegister has run.
		switch (type) {
		case 1:
			return VMScheduler;
		default:
			return null;
		}
	}

	public static boolean isAlive() {
		return true;
	}

	public static Config getTheConfig() {
		return _Config;
	}

	public static IDevApp getTheApp() {
		return devApp;
	}

	public static IDevConfig getTheConfigMgr() {
		return configMgr;
	}

	public static LayoutManager getTheLM() {
		return lm;
	}

	/**
	 * The per-event managers here come from StoreMgr on every call. The static manager fields
	 * above are not read by these getters.
	 */
	public static AdMgr getTheAM(int eventId) {
		return StoreMgr.getAdMgr(eventId);
	}

	public static EventLabelMgr getTheEL(int eventId) {
		return StoreMgr.getEventLabelMgr(eventId);
	}

	public static ConfPropertyMgr getTheCP(int eventId) {
		return StoreMgr.getConfPropertyMgr(eventId);
	}

	public static ConfActionMgr getTheCA(int eventId) {
		return StoreMgr.getConfActionMgr(eventId);
	}

	public static ConfMenuItemMgr getTheCM(int eventId) {
		return StoreMgr.getConfMenuItemMgr(eventId);
	}

	public static NotifyMgr getTheNM(int eventId) {
		return StoreMgr.getNotifyMgr(eventId);
	}

	public static Constants.ConferenceMgr getTheConM(int eventId) {
		return StoreMgr.getConferenceMgr(eventId);
	}

	public static VersionMgr getTheVM() {
		return vMgr;
	}

	public static DocumentManager getTheDM() {
		return dMgr;
	}

	public static OfflineHelper getTheOfflineHelper() {
		return offlinehelper;
	}

	public static void setAutoSyncEnabled(boolean value) {
		_autoSyncEnabled = value;
	}

	public static boolean isAutoSyncEnabled() {
		return _autoSyncEnabled;
	}

	public static PurchaseManager getThePurchaseManager() {
		return purchaseManager;
	}

	public static boolean isAppAllowRegister() {
		return appAllowRegister;
	}

	// Saves the list of objects to be synced for a pending silent push from
	// the server or to be synced when the device is offline.
	// lstObjToSync will hold list of Object Ids which need to be sync For
	// objIdToNotify's event
	public static void addPendingObjectSync(int objId, int objIdToNotify) {
		// A fresh list is used when objIdToNotify has no entry yet, and the put below then stores
		// it in the map.
		List<Integer> lstObjToSync = new java.util.ArrayList<Integer>();

		if (pendingObjSync.containsKey(objIdToNotify))
			lstObjToSync = pendingObjSync.get(objIdToNotify);

		int count = lstObjToSync.size();
		boolean isAdded = false;
		// Linear duplicate check: calling addPendingObjectSync(5, 10) twice leaves the list for 10
		// as [5].
		for (int pndObjIndex = 0; pndObjIndex < count; pndObjIndex++) {
			if (objId == lstObjToSync.get(pndObjIndex)) {
				isAdded = true;
				break;
			}
		}
		if (!isAdded) {
			lstObjToSync.add(objId);
			pendingObjSync.put(objIdToNotify, lstObjToSync);
		}
	}

	// This method will return the object ids which need to sync; array length
	// will be 0 in case of an empty list. When objects are pending, the ids to
	// sync are read from the master global config.
	public static Integer[] getPendingObjectSync(int objIdToNotify) {
		List<Integer> lstObjToSync = new java.util.ArrayList<Integer>();
		String strIdToSyncFromMaster = "";

		if (pendingObjSync.containsKey(objIdToNotify))
			lstObjToSync = pendingObjSync.get(objIdToNotify);

		// Sized to the list, so it has length 0 on the only path that returns it.
		Integer arrNotifiedId[] = new Integer[lstObjToSync.size()];

		// The stored ids only decide whether anything is pending. The ids actually returned are
		// the comma-separated global config value, so pending [5, 7] with a config value of "3,4"
		// yields the ids 3 and 4.
		if (null != lstObjToSync && lstObjToSync.size() > 0) {
			strIdToSyncFromMaster = StoreMgr
					.getGlobalConfig(getMasterEventId()).GetValue(
							Integer.toString(Constants.GlobalConfigId.GCID_PN_SYNC_OBJECTS));
			return Utilities.split_Int(strIdToSyncFromMaster, ",");
		} else {
			return arrNotifiedId;
		}

	}

	// This method will reset pending objects to sync for a given object id
	public static void resetPendingObjectSync(int objIdToNotify) {
		pendingObjSync.remove(objIdToNotify);
	}

	public void initEssential(IDevApp devApp) throws Exception {

		// Must come first, because every getTheApp() call that follows reads this static field.
		this.devApp = devApp;

		Application.masterEventId = getTheApp().GetDeviceFactory().GetUtil()
				.getMasterEventId();
		currentEventId = masterEventId;

		Application.appAnonymousLogin = getTheApp().GetDeviceFactory()
				.GetUtil().getAppAnonymousLogin();
		Application.appAllowRegister = getTheApp().GetDeviceFactory().GetUtil()
				.getappAllowRegister();

		Application.isEventApp = getTheApp().GetDeviceFactory().GetUtil()
				.getIsStandaloneEventApp();

		Application.appSkipMasterLogin = getTheApp().GetDeviceFactory()
				.GetUtil().getSkipMasterApp();

		// Receives this instance as its ICustomRunnable, so runTask fires once the launch delay
		// has elapsed.
		_launchDelayScheduler = new Scheduler(this, Constants.Global.LaunchDelayMsec);

		customStack = new Vector();

		configMgr = getTheApp().GetDeviceFactory().GetConfig();
		Trace.Init();

		lm = new LayoutManager();
		_Config = new Config();
		CommMgr.init();
	}

	public void init(IDevApp app) throws Exception {
		// StoreMgr has to be ready before the config writes and the managers that follow use the
		// stores.
		StoreMgr.init();

		// Make sure we sync offline mode.
		configMgr.setValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE,
				Integer.toString(configMgr
						.getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE)),
				getMasterEventId());

		offlinehelper = new OfflineHelper();

		vMgr = new VersionMgr();

		dMgr = new DocumentManager();
		dMgr.initiatePendingDownloads();
		// Load the last selected event id if there was one
		int selectedEventId = getSelectedEvent();
		if (selectedEventId > 0)
			setupEvent(selectedEventId);

		IDevUtil.ConnectStatus connectStatus = getTheApp().isConnected();
		// This is the handshake with runTask. If the delay fired before this point, runTask saw
		// the flag false and cancelled the scheduler, so init continues startup here. Otherwise
		// runTask does it later, and either way startup happens once.
		synchronized (_launchDelayScheduler) {
			setInit1Done(true);

			if (_launchDelayScheduler.isCancelled()) {

				if (_init1Done) {
					if (connectStatus.isConnected()) {
						checkSchema();
					} else {
						init2();
					}
				}
			}
		}

		return;
	}

	public static boolean isEventApp() {
		return isEventApp;
	}

	void checkSchema() {
		vMgr.checkSchemaOnLaunch();
		return;
	}

	/**
	 * Copies app features into the master store. When online, an event app first flushes the
	 * pending object sync for the master event and then requests objects modified since the last
	 * launch. When offline, it falls through to init2.
	 */
	public static void didCheckSchema() {
		AppFeatures.updateAppFeaturesToStore(StoreMgr
				.getDevStore(getMasterEventId()));

		IDevUtil.ConnectStatus connectStatus = getTheApp().isConnected();
		if (connectStatus.isConnected()) {
			if (Application.isEventApp()
					&& Application.getPendingObjectSync(
							getMasterEventId()).length > 0) {
				getTheVM().SyncDataOnPN(
						Application.getPendingObjectSync(getMasterEventId()),
						getMasterEventId());
				// Clearing after the sync keeps the same pending ids from being synced again on
				// the next launch.
				Application.resetPendingObjectSync(getMasterEventId());
			}
			vMgr.getModifiedObjects(Constants.SyncKey.EVERYLAUNCH);
		} else {
			init2();
		}
		return;
	}

	static void setInit1Done(boolean value) {
		// Takes the same lock that init and runTask take, so the flag and the scheduler's
		// cancelled state are seen together.
		synchronized (_launchDelayScheduler) {
			_init1Done = value;
		}
	}

	public static boolean isInitialized() {
		return _init1Done;
	}

	static boolean isFirstRun() {
		return StoreMgr.isFirstRun();
	}

	static void onFirstRun() {

		lm.fillStoreManager();
		return;
	}

	/**
	 * Called by the launch-delay scheduler. If init has not finished, it cancels the scheduler and
	 * leaves startup to init, which checks isCancelled. Otherwise the schema check or init2 is
	 * queued on the app's own queue instead of running on the scheduler's thread.
	 */
	public void runTask(long id) {
		synchronized (_launchDelayScheduler) {
			if (_init1Done == false) {
				_launchDelayScheduler.cancel();
				return;
			}
		}

		Runnable runInit2 = new Runnable() {
			public void run() {
				IDevUtil.ConnectStatus connectStatus = getTheApp().isConnected();
				if (connectStatus.isConnected()) {
					checkSchema();
				} else {
					init2();
				}
			}
		};

		getTheApp().Enqueue(runInit2);
	}

	/**
	 * A non-empty token always skips login. Without one, the master event always asks for login,
	 * and other events ask only when eventNeedsLogin is true.
	 */
	public static boolean showLoginScreen(int eventId) {
		if (Application.getUserToken(eventId) != null
				&& Application.getUserToken(eventId).length() != 0) {
			return false;
		}

		if (eventId == getMasterEventId())
			return true;
		else
			return eventNeedsLogin(eventId);
	}

	public static boolean showFirstScreen(int eventId) {
		return appNeedsLogin && shouldLogin(eventId);
	}

	/**
	 * When login is required, anonymous apps log in right away if connected or show a dialog that
	 * ends the app if not. Other apps show the first screen. When login is not required,
	 * processing continues as if the master event had just logged in.
	 */
	public static void init2() {

		showSplash = false;

		Trace.WriteInfo("App", "init2");
		if (appNeedsLogin && shouldLogin()) {
			{
				showSplash = true;

				if (appAnonymousLogin) {
					if (!getTheApp().isConnected().isConnected()) {
						getTheApp()
								.GetDeviceFactory()
								.GetConfirmation()
								.showDialog(
										"Unable to connect to the server. Please try again when there is network coverage.",
										Constants.Dialog.OK, new ICallBack() {
											@Override
											public void Call(CallContext cc,
													Object target) {
												ADDUtil.EndApp();
											}
										});
					} else {
						doAnonymousLogin(getMasterEventId());
					}
				} else {
					loadFirstScreen();
				}
			}

		} else {
			// this event id is used for master device app configuration
			Application.didLogin(Application.getMasterEventId());
		}
	}

	/**
	 * Any missing session piece forces login. For example, token "abc", user id 12 and home layout
	 * -1 still return true.
	 */
	static boolean shouldLogin() {

		String userToken = getUserToken(getMasterEventId());
		int userId = getUserId(getMasterEventId());
		int homeLayoutId = getHomeLayoutId(getMasterEventId());

		if (userToken == null || userToken.length() == 0 || userId <= 0
				|| homeLayoutId <= 0)
			return true;

		return false;
	}

	// This flag will be set to hide or show Track Session in Profile if its
	// flag has been set to Enabled in filter.
	public static void setFlagForSessionTrackLoad(boolean flag) {
		trackSessionLoad = flag;
	}

	public static boolean getFlagForSessionTrackLoad() {
		return trackSessionLoad;
	}

	public static boolean shouldLogin(int eventId) {

		String userToken = Application.getUserToken(eventId);
		int userId = Application.getUserId(eventId);
		int homeLayoutId = Application.getHomeLayoutId(eventId);

		if (userToken == null || userToken.length() == 0 || userId <= 0
				|| homeLayoutId <= 0)
			return true;

		return false;
	}
	

	/**
	 * A stored master user id of 0 or less, including the -1 returned when none is stored, means
	 * registration is needed.
	 */
	private static boolean shouldRegister() {

		int userId = Application.getUserId(Application.getMasterEventId());

		if (userId <= 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Only rebuilds an existing scheduler. The interval is configured in seconds and used as both
	 * the first delay and the period, so 300 becomes 300000 ms.
	 */
	public static void resetSchedulers() {
		if (VMScheduler == null)
			return;
		VMScheduler.cancel();
		VMScheduler = new Scheduler(vMgr,
				StoreMgr.getGlobalConfig(Application.getMasterEventId())
						.GetMCAutoSyncInterval() * 1000,
				StoreMgr.getGlobalConfig(Application.getMasterEventId())
						.GetMCAutoSyncInterval() * 1000);
		return;
	}

	public static void cancelSchedulers() {
		if (VMScheduler == null)
			return;
		VMScheduler.cancel();
	}

	/**
	 * Poll targets are resolved first. Then, for on-demand-login events with a saved post-login
	 * layout above 0, that layout is loaded with its saved context; otherwise the event is synced
	 * and loaded from scratch.
	 */
	public static void didLogin(int eventId) {

		Trace.WriteInfo("App", "didLogin");
		ResolvePollWithTarget(eventId);

		int retId = -1;

		if (Application.getMasterEventId() != eventId) {
			retId = getCurrentEventId();
		}

		LayoutManager lm = Application.getTheLM();

		if ((eventNeedsOnDemandLogin(eventId))
				&& (lm.getPostLoginLayout() > 0)) {
			int targetLayout = lm.getPostLoginLayout();
			Vector targetData = lm.getPostLoginContext();
			try {
				Application.getTheLM().Load(targetLayout, targetData, eventId);
			} catch (RenvoliaException e) {
				RenvoliaException.InnerException(e);
				e.printStackTrace();
			}
		} else {
			loadEventAfterFirstTimeLogin(eventId);
		}

		return;
	}

	/**
	 * When online, pending pushed object syncs for this event are flushed first. A sync check runs
	 * only for a first load while connected; otherwise the launch processing runs on local data
	 * with a null response.
	 */
	public static void loadEvent(int eventId, boolean firstLoad) {
		IDevUtil.ConnectStatus connectStatus = getTheApp().isConnected();
		if (connectStatus.isConnected()) {
			if (Application.getPendingObjectSync(eventId).length > 0) {
				getTheVM().SyncDataOnPN(Application.getPendingObjectSync(eventId), eventId);
				Application.resetPendingObjectSync(eventId);
			}
		}
		
		if (firstLoad == true && connectStatus.isConnected()) {
			
			getTheVM().syncCheckOnLaunch(eventId);
		} else
			getTheVM().processSyncCheckOnLaunch(null, eventId);

	}

	/**
	 * Instance callback that always treats the event as a first load.
	 */
	void didSyncDataOnSetupEvent(int eventId, Cookie pData) {
		loadEvent(eventId, true);
	}

	public static void loadEventAfterFirstTimeLogin(int eventId) {
		// The cookie carries an empty name and the event id into the setup-event sync.
		Cookie context = new Cookie("", eventId);
		vMgr.syncDataOnSetupEvent(eventId, context);

	}

	/**
	 * The layout id is the master login layout only for the master event of an app that is not a
	 * standalone event app, and the client login layout otherwise. It travels both in the cookie
	 * and as the first call argument together with "app" and the device IMEI. Failures are only
	 * printed.
	 */
	public static void doAnonymousLogin(int eventId) {
		int layoutIdtobeRecurivelyLoadedForAnonymousEzReader = -1;
		if (eventId == Application.getMasterEventId() && !Application.isEventApp())
			layoutIdtobeRecurivelyLoadedForAnonymousEzReader = Constants.Layout.LAYOUT_ID_BEE_MC_MASTER_LOGIN;
		else 
			layoutIdtobeRecurivelyLoadedForAnonymousEzReader = Constants.Layout.LAYOUT_BB_CLIENT_LOGIN;
			
		String IMEIId = getTheApp().getDeviceInfo().getDeviceIMEIId();
		Cookie context = new Cookie("EZREADER_LOGIN_ANONYMOUS", null,
				Integer.toString(layoutIdtobeRecurivelyLoadedForAnonymousEzReader), eventId);
		try {

			CommMgr.execute(true, context, "EZREADER_LOGIN_ANONYMOUS",
					new LoginHandler(),
					new Object[] {
							Integer.toString(layoutIdtobeRecurivelyLoadedForAnonymousEzReader),
							"app", IMEIId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts auto sync with no initial delay and then shows the home screen.
	 */
	public static void didRegister() {
		if (VMScheduler != null)
			VMScheduler.cancel();
		VMScheduler = new Scheduler(vMgr, 0, StoreMgr.getGlobalConfig(
				Application.getMasterEventId()).GetMCAutoSyncInterval() * 1000);
		loadHomeScreen();
		return;
	}

	public static void didSyncData(int eventId) {
		Trace.WriteInfo("App", "before didSyncData");

		// Marks the app as launched at master level whatever eventId is passed.
		Application.getTheConfigMgr().setValue(
				Constants.ConfigId.CONFIG_ID_APP_LAUNCHED, "1",
				Application.getMasterEventId());

		// With auto sync enabled nothing is loaded here; with it disabled, the master gets the
		// full home screen path and other events load their own home layout.
		if (!isAutoSyncEnabled()) {
			if (eventId == getMasterEventId())
				loadHomeScreen();
			else {
				try {
					Application.getTheLM().Load(getHomeLayoutId(eventId), null,
							eventId);
				} catch (RenvoliaException e) {
					e.printStackTrace();
				}
			}
		}
		return;
	}

	public static Object getHomeScreenInfo() {
		return homeScreenInfo;
	}

	public static void setHomeScreenInfo(Object _homeScreenInfo) {
		homeScreenInfo = _homeScreenInfo;
	}

	public static Object getHomeScreen() {
		return _homeScreen;
	}

	public static void setHomeScreen(Object _updatedScreen) {
		_homeScreen = _updatedScreen;
	}

	/**
	 * Defaults to the client login layout and switches to the pre-login layout only when
	 * registration is allowed and no user name is stored.
	 */
	private static void loadFirstScreen() {
		int layoutId = Constants.Layout.LAYOUT_BB_CLIENT_LOGIN;
		try {
			// Show the registration screen when registering is allowed and no
			// user is stored yet.
			if (appAllowRegister) {
				String userName = StoreMgr.CredentialStore.GetUser(StoreMgr.getDevStore(getMasterEventId()));
				if (userName == null || userName.equals("")) {
					layoutId = Constants.Layout.LAYOUT_PRELOGIN;
				}
			}
			lm.Load(layoutId, null, Application.getMasterEventId());
		} catch (RenvoliaException e) {
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Registers for push only while connected, then replaces any running auto-sync scheduler, and
	 * finally opens either the events list or the master home layout.
	 */
	static void loadHomeScreen() {
		// Call the below method for registering for PushNotication.
		if (getTheApp().isConnected().isConnected()) {
			getTheApp().registerForPN();
		}
		// Get the data refresh interval and set the timer.
		if (VMScheduler != null)
			VMScheduler.cancel();
		VMScheduler = new Scheduler(vMgr, StoreMgr.getGlobalConfig(
				Application.getMasterEventId()).GetMCAutoSyncInterval() * 1000,
				StoreMgr.getGlobalConfig(Application.getMasterEventId())
						.GetMCAutoSyncInterval() * 1000);

		if (appSkipMasterLogin) {
			skipMasterAppAndGoToEventsList(true);
		} else {
			try {
				getTheLM().Load(
						getHomeLayoutId(Application.getMasterEventId()), null,
						Application.getMasterEventId());
			} catch (RenvoliaException e) {
				RenvoliaException.InnerException(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects exactly one record with four properties in filter order. Anything else returns an
	 * empty map, and a property that does not parse becomes 0 through IntegerFromString.
	 */
	public static HashMap<String, Integer> getEnabledEventsInfo() {

		HashMap<String, Integer> eventInfo = new HashMap<String, Integer>();

		DAOInstanceData result;
		int masterEventId = getMasterEventId();
		int filterId = Constants.Filter.FID_BEE_MC_GET_ENABLED_EVENTS;
		Vector arguments = new Vector();

		try {
			result = FilterRequestLocal.RunFilter(filterId, arguments,
					masterEventId);

			if (result == null || result.RecordList == null
					|| result.RecordList.size() != 1) {
				return eventInfo;
			}

			DAOInstanceData instance = (DAOInstanceData) result.RecordList
					.elementAt(0);
			if (instance.DataList == null || instance.DataList.size() != 4) {
				// Should not happen
				return eventInfo;
			}

			// Add properties in one by one because they are
			// in the same order as in the filter.

			eventInfo.put(
					"eventActiveInServer",
					Utilities.IntegerFromString(
							((DAOPropertyData) instance.DataList.elementAt(0)).Value,
							0));
			eventInfo.put(
					"eventSelectedInDevice",
					Utilities.IntegerFromString(
							((DAOPropertyData) instance.DataList.elementAt(1)).Value,
							0));
			eventInfo
					.put("numberOfEnabledEvents",
							Utilities.IntegerFromString(
									((DAOPropertyData) instance.DataList
											.elementAt(2)).Value, 0));
			eventInfo.put(
					"eventIdOfEnabledEvent",
					Utilities.IntegerFromString(
							((DAOPropertyData) instance.DataList.elementAt(3)).Value,
							0));
		} catch (Exception e) {
			e.printStackTrace();

			Trace.WriteInfo("ActionRequestLocal.getEventAttributes",
					e.getMessage());
		}
		return eventInfo;
	}

	/**
	 * With masterLevel true the events list is always shown. Otherwise an event is opened
	 * directly: for example, an active 42 that is also selected 42 opens 42, and active 0 with
	 * exactly one enabled event 7 opens 7.
	 */
	static void skipMasterAppAndGoToEventsList(Boolean masterLevel) {

		if (!masterLevel) {
			HashMap<String, Integer> eventInfo = getEnabledEventsInfo();

			int eventActiveInServer = -1;
			int eventSelectedInDevice = -1;
			int numberOfEnabledEvents = 0;
			int eventIdOfEnabledEvent = -1;

			// An empty or short map keeps the -1 and 0 defaults, so neither shortcut matches and
			// the events list is loaded.
			if (eventInfo != null && eventInfo.size() == 4) {
				eventActiveInServer = eventInfo.get("eventActiveInServer");
				eventSelectedInDevice = eventInfo.get("eventSelectedInDevice");
				numberOfEnabledEvents = eventInfo.get("numberOfEnabledEvents");
				eventIdOfEnabledEvent = eventInfo.get("eventIdOfEnabledEvent");
			}

			if (eventActiveInServer > 0
					&& eventActiveInServer == eventSelectedInDevice) {
				selectEvent(eventActiveInServer);
				return;
			} else if (1 == numberOfEnabledEvents && eventIdOfEnabledEvent > 0) {
				selectEvent(eventIdOfEnabledEvent);
				return;
			}
		}

		try {
			Application.getTheLM().Load(
					Constants.Layout.LAYOUT_BEE_MC_EVENTS,
					null, Application.getMasterEventId());
		} catch (RenvoliaException e) {
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}

	}

	/**
	 * Rewinds the layout stack to the master home first, then always shows the events list.
	 */
	public static void switchEvent() {
		Application.getTheLM().manageStackForRevertToMasterHome();
		skipMasterAppAndGoToEventsList(true);
	}

	// /////////////////// Custom Runnable stack of DAORequest's begins //////

	public static Vector getCustomStack() {
		return customStack;
	}

	/**
	 * Peeks at the top of the stack without removing it, returning null when the stack is empty.
	 */
	public static Object LastElementofCustomStack() {
		Object returnValue = null;
		synchronized (_syncCustomStack) {
			int lastRequestId = customStack.size() - 1;
			if (lastRequestId < 0) {
				return returnValue;
			} else {
				returnValue = customStack.elementAt(lastRequestId);
			}
		}
		return returnValue;
	}

	/**
	 * Pops the top of the stack under the lock, returning null when the stack is empty.
	 */
	public static Object RemoveFromCustomStack() {
		Object returnValue = null;
		synchronized (_syncCustomStack) {
			int lastRequestId = customStack.size() - 1;
			if (lastRequestId < 0) {
				return returnValue;
			} else {
				returnValue = customStack.elementAt(lastRequestId);
				customStack.removeElementAt(lastRequestId);

			}
			return returnValue;
		}
	}

	/**
	 * Removes by index only when the index is below the size and the element there is not null,
	 * and returns null otherwise. The index must not be negative.
	 */
	public static Object RemoveFromCustomStack(int lastRequestId) {
		Object returnValue = null;
		synchronized (_syncCustomStack) {
			if (customStack.size() > lastRequestId
					&& customStack.elementAt(lastRequestId) != null) {
				returnValue = customStack.elementAt(lastRequestId);
				customStack.removeElementAt(lastRequestId);
			}
			return returnValue;
		}
	}

	/**
	 * Pushes onto the top, which the two methods above read from.
	 */
	public static void addToCustomStack(Object lastRequest) {
		synchronized (_syncCustomStack) {
			customStack.addElement(lastRequest);
		}
	}

	@Override
	public long getSchdeulerThrdId() {
		// _schedulerThrdId is not reassigned in this class, so this returns -1.
		return _schedulerThrdId;
	}

	// //////////////////// Custom Runnable stack ends ///////////

	/* Switching Events Code */
	private static String CONFIGSELECT = "select id, value from config where id in (3, 4, 6) ";
	private static String CONFATTRIBUTELOGIN = "SELECT NeedsLogin FROM Conference WHERE Id = @Pm1";
	private static String CONFATTRIBUTESPONSOR = "SELECT HasSponsor FROM Conference WHERE Id = @Pm1";
	private static String CONFATTRIBUTEAPPNAME = "SELECT MobileAppName FROM Conference WHERE Id = @Pm1";

	/**
	 * Returns the first column of the first row, or "" when the event has no row.
	 */
	public static String eventAppName(int eventId) {
		DAOInstanceData result = StoreMgr.FilterResultStore
				.GetRowsForRawSQL(
						CONFATTRIBUTEAPPNAME,
						new String[] { Integer.toString(eventId) },
						Application.getMasterEventId());
		if (result.RecordList != null && result.RecordList.size() > 0) {
			DAOInstanceData instance = (DAOInstanceData) result.RecordList
					.elementAt(0);
			return ((DAOPropertyData) instance.DataList.elementAt(0)).Value;
		}
		return "";
	}

	public static String eventNeedsLoginValue(int eventId) {
		DAOInstanceData result = StoreMgr.FilterResultStore.GetRowsForRawSQL(
				Application.getTheOfflineHelper().getLocalSQL(
						Constants.Filter.FID_BEE_MC_EVENT_NEEDS_LOGIN),
				new String[] { Integer.toString(eventId) },
				Application.getMasterEventId());
		if (result.RecordList != null && result.RecordList.size() > 0) {
			DAOInstanceData instance = (DAOInstanceData) result.RecordList
					.elementAt(0);
			return ((DAOPropertyData) instance.DataList.elementAt(0)).Value;
		}
		// An event with no row is treated as value "1".
		return "1"; // default
	}

	/**
	 * "0" and "2" mean no upfront login; any other value, including the default "1", requires it.
	 */
	public static boolean eventNeedsLogin(int eventId) {
		String needsLogin = eventNeedsLoginValue(eventId);
		boolean retValue = true;
		if (needsLogin.equals("0") || needsLogin.equals("2"))
			retValue = false;
		return retValue;
	}

	// OnDemand login
	public static boolean eventNeedsOnDemandLogin(int eventId) {
		String needsLogin = eventNeedsLoginValue(eventId);
		boolean retValue = false;
		if (needsLogin.equals("2"))
			retValue = true;
		return retValue;
	}

	public static boolean eventIsActive(int eventId) {
		DAOInstanceData result = StoreMgr.FilterResultStore
				.GetRowsForRawSQL(
						getTheOfflineHelper().getLocalSQL(
								Constants.Filter.FID_BEE_MC_EVENT_ATTRIBUTES),
						new String[] { Integer.toString(eventId) },
						Application.getMasterEventId());
		// The active flag is read from the sixth column, and only a value of exactly 1 counts as
		// active.
		if (result.RecordList != null && result.RecordList.size() > 0) {
			DAOInstanceData instance = (DAOInstanceData) result.RecordList
					.elementAt(0); 
			// the sixth column must be 1 for an active event
			return (Integer.parseInt(((DAOPropertyData) instance.DataList
					.elementAt(5)).Value) == 1) ? true : false;
		}
		return false;
	}

	/**
	 * Sets currentEventId before building the store, so code running during the schema check sees
	 * the new event. selectEvent runs this on a background thread.
	 */
	static void setupEvent(int eventId) {
		currentEventId = eventId;
		if (StoreMgr.getDevStore(eventId) == null)
			StoreMgr.initEventStore(eventId);
		vMgr.checkSchemaForEvent(eventId);
		AppFeatures.updateAppFeaturesToStore(StoreMgr.getDevStore(eventId));
	}

	//for ADD Mobile App registration
	public static void selectEventForRegistration(int eventId) {
		// Non-positive ids are ignored; otherwise selection proceeds with registration requested.
		if (eventId <= 0)
			return;
		selectEvent(eventId, true);
	}

	public static void selectEvent(int eventId) {
		selectEvent(eventId, false);

	}
	

	// click on event
	public static void selectEvent(final int eventId, final boolean shouldRegister)// shouldRegister
																					// for
																					// ADD
																					// Mobile
																					// App
	{

		if (eventId <= 0)
			return;

		// Make sure there is no post login layout
		getTheLM().setPostLoginLayout(-1);
		getTheLM().setPostLoginContext(null);

		boolean firstLoad = false;
		try {
			firstLoad = StoreMgr.checkDataBaseFileExistence(eventId);
			if (firstLoad == true) {
				firstLoad = false;
			} else {
				firstLoad = true;
				if (!getTheApp().isConnected().isConnected()) {
					getTheApp()
							.GetDeviceFactory()
							.GetConfirmation()
							.showDialog(
									"Unable to connect to the server. Please try again when there is network coverage.",
									Constants.Dialog.OK, new ICallBack() {
										@Override
										public void Call(CallContext cc,
												Object target) {
										}
									});
				}

			}
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
		final boolean firstLoadFinal = firstLoad;
		// setupEvent runs in doInBackground, and onPostExecute runs on the UI thread, so
		// selectEventCompletion can load layouts.
		AsyncTask<Void, Void, Void> bgTask = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... arg0) {
				setupEvent(eventId);
				return null;
			}
			
			@Override
		    protected void onPostExecute(Void result) 
		    {
		    	selectEventCompletion(eventId, shouldRegister, firstLoadFinal);
		    	return;
		    }
	    };
	    
	    bgTask.execute();
	}

	/**
	 * Persists the selection at master level and clears the sync-in-progress flag. It then loads
	 * the event if the session is complete, shows the client login when the event needs login, and
	 * logs in anonymously otherwise.
	 */
	public static void selectEventCompletion(final int eventId, 
			final boolean shouldRegister, final boolean firstLoad) {
		
		configMgr.setValue(Constants.ConfigId.CONFIG_ID_BEE_SELECTED_EVENT_ID,
				Integer.toString(eventId),
				Application.getMasterEventId());

		vMgr.setSyncInProgress(false);

		boolean eventNeedsLogin = Application.eventNeedsLogin(eventId);

		// If the user token is set we load the event; otherwise we show the
		// login screen when the event needs login, or log in anonymously.
		if (!Application.shouldLogin(eventId)) {
			loadEvent(eventId, firstLoad);
		} else {// need login
			if (eventNeedsLogin) {
				try {
					Application.getTheLM().Load(Constants.Layout.LAYOUT_BB_CLIENT_LOGIN,
							null, eventId);
				} catch (RenvoliaException e) {
					e.printStackTrace();
				}
			} else {// anonymous
					// this is anonymous login let's do it
				Application.doAnonymousLogin(eventId);
			}
		}
	}

	/**
	 * An unset or non-numeric value makes Integer.parseInt throw, and the catch turns that into
	 * -1.
	 */
	public static int getSelectedEvent() {
		// retrieve the last selected event
		String event = configMgr.getValue(
				Constants.ConfigId.CONFIG_ID_BEE_SELECTED_EVENT_ID,
				Application.getMasterEventId());
		int selectedEventId = -1;
		try {
			selectedEventId = Integer.parseInt(event);
		} catch (Exception e) {
		}
		return selectedEventId;
	}

	/**
	 * Returns true only for a first-column value of 1. Missing rows and any exception both give
	 * false.
	 */
	public static boolean eventHasSponsor(int eventId) {
		try {
			DAOInstanceData result = StoreMgr.FilterResultStore
					.GetRowsForRawSQL(
							CONFATTRIBUTESPONSOR,
							new String[] { Integer.toString(eventId) },
							Application.getMasterEventId());
			if (result.RecordList != null && result.RecordList.size() > 0) {
				DAOInstanceData instance = (DAOInstanceData) result.RecordList
						.elementAt(0);
				return (Integer.parseInt(((DAOPropertyData) instance.DataList
						.elementAt(0)).Value) == 1) ? true : false;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean useSQLiteEncryption() {
		return useSQLiteEncryption;
	}
	
	/**
	 * Each row holds an attendee id, a filter expression and a target id. Each distinct expression
	 * is evaluated once and cached in mStatus, and the result adds or removes the user for that
	 * attendee. An exception on any row ends processing of the rows after it silently.
	 */
	public static void ResolvePollWithTarget(int eventId) {
		try {
			Vector parm = new Vector();
			parm.addElement(Integer.toString(getUserId(
					eventId)));
			DAOInstanceData result = FilterRequestLocal.RunFilter(Constants.Filter.FID_MC_UNRESOLVED_SURVEYS_WITH_TARGET,
					parm, eventId);
			HashMap<String,Integer> mStatus = new HashMap<String,Integer>();
			if (result != null && result.RecordList != null && result.RecordList.size() > 0) {
				for (int i = 0; i < result.RecordList.size(); i++) {
					DAOInstanceData dItem= (DAOInstanceData) result.RecordList.elementAt(i);
					int iAttendeeId = Integer.parseInt(((DAOPropertyData)dItem.DataList.elementAt(0)).Value);
					String strFilter = ((DAOPropertyData)dItem.DataList.elementAt(1)).Value;
					int iTargetId =Integer.parseInt(((DAOPropertyData)dItem.DataList.elementAt(2)).Value);
					if( ! mStatus.containsKey(strFilter) )
					{
						mStatus.put(strFilter, ResolveTargetFilter(strFilter,eventId));
					}
					
					AddRemoveTargetUser(23009,iAttendeeId, mStatus.get(strFilter), eventId );
				}
			}
			return ;
		} catch (Exception e) {
			return;
		}
	}
	
	private static int ResolveTargetFilter(String strFilter, int eventId) {
		String sqlTest="SELECT Id FROM Attendee WHERE Id = @Pm1 AND (" + strFilter + ")";
		int Status = -1;
		try {
			DAOInstanceData result = StoreMgr.FilterResultStore
					.GetRowsForRawSQL(
							sqlTest,
							new String[] { Integer.toString(getUserId(eventId)) },
							eventId);
			if (result.RecordList != null && result.RecordList.size() > 0 && (Integer.parseInt(((DAOPropertyData)((DAOInstanceData) result.RecordList.elementAt(0)).DataList.elementAt(0)).Value) == getUserId(eventId) ))
			{
				Status = 1;
			}
			
		} catch (Exception e) {
			Status = -1;
		}
		return Status;
	}
	
	/**
	 * Parameters go in the order filter id, target, current user id. A Value of 1 adds, -1
	 * removes, any other value does nothing, and exceptions are ignored.
	 */
	public static void AddRemoveTargetUser(int iFilterId, int iTarget, int Value,
			int eventId) {
		try
		{
			Vector vParms = new Vector();
			vParms.addElement(Integer.toString(iFilterId));
			vParms.addElement(Integer.toString(iTarget));
			vParms.addElement(Integer.toString(getUserId(eventId)));
			if( Value == 1 )
			{
				FilterRequestLocal.RunFilter(Constants.Filter.FID_MC_ADD_NOTIFY_USER,vParms,eventId);
			}
			else if( Value == -1 )
			{
				FilterRequestLocal.RunFilter(Constants.Filter.FID_MC_REMOVE_NOTIFY_USER,vParms,eventId);
			}
		} 
		catch (Exception e) {
		}
	}
}

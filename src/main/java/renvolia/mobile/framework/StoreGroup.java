package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * The per-event bundle StoreMgr keeps for the master event and for the selected event: the
 * device store and the managers that cache that event's configuration (global config, conference,
 * properties, menu items, ads, labels, actions, badge counts).
 */
public class StoreGroup
{
	int _eventId;
	IDevStore _devStore;
	AdMgr _adMgr;
	ConfPropertyMgr _confPropMgr;
	ConfActionMgr _confActionMgr;
	EventLabelMgr _eventLableMgr;
	ConfMenuItemMgr _confMenuMgr;
	Constants.GlobalConfig _globalConfig;
	Constants.ConferenceMgr _conferenceMgr;
	NotifyMgr _notifyMgr;

	StoreGroup(int eventId)
	{
		_eventId = eventId;
	}

	/**
	 * Each field is set before its Init runs, because the Inits reach this group through
	 * StoreMgr (the store first of all). The NotifyMgr exists before GlobalConfig.Init, which
	 * refreshes it when the notification config (2080) is present.
	 */
	void init(int eventId) throws Exception
	{
		_eventId = eventId;
		_devStore = Application.getTheApp().GetDeviceFactory().GetStore(eventId);

		_notifyMgr = new NotifyMgr(eventId);

		// GlobalConfig and ConferenceMgr are inner classes of Constants, so one Constants instance
		// encloses both.
		Constants constants = new Constants();
		_globalConfig = constants.new GlobalConfig();
		_globalConfig.Init(eventId);
		// This comes after GlobalConfig.Init because the conference manager also reads its theme
		// and dashboard colours from GlobalConfig.
		_conferenceMgr = constants.new ConferenceMgr();
		_conferenceMgr.Init(eventId);

		_confPropMgr = new ConfPropertyMgr();
		_confPropMgr.Init(eventId);
		_confMenuMgr = new ConfMenuItemMgr();
		_confMenuMgr.init(eventId);

		_adMgr = new AdMgr();
		_adMgr.Init(eventId);
		_eventLableMgr = new EventLabelMgr();
		_eventLableMgr.Init(eventId);
		_confActionMgr = new ConfActionMgr();
	}

	/**
	 * True when the event's store has the table. Tables such as Advert, EventLabel and ConfAction
	 * arrive with the server's schema scripts, so a manager checks before it reads one.
	 */
	static boolean hasTable(String table, int eventId)
	{
		// The table name is bound, not spliced into the SQL. SQLite's default "=" compares it
		// case-sensitively.
		DAOInstanceData rs = StoreMgr.FilterResultStore.GetRowsForRawSQL(
				"SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table }, eventId);
		return rs != null && rs.RecordList != null && rs.RecordList.size() > 0;
	}
}

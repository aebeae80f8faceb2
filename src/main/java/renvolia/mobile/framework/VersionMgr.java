package renvolia.mobile.framework;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDEventManager;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutManager;

import android.os.Looper;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The sync engine. Keeps each event's local store in step with the server: schema scripts
 * (GET_SCHEMA, applied to MCSchema and run), changed rows (GET_MODIFIED_OBJECTS, applied with
 * INSERT OR REPLACE / DELETE; the server's change counter is kept per event in the versionstore)
 * and local changes going up (FORWARD_SYNC). It drives the launch and event-setup sequence back
 * into Application and is the periodic task of the auto-sync Scheduler. The payload shapes are in
 * CommMgr's class comment.
 *
 * Network work runs on worker threads, one sync at a time; Application and UI callbacks are posted
 * to the UI thread.
 */
public class VersionMgr implements ICustomRunnable
{
	/** versionstore key "-1_<eventId>": the server change counter last applied for the event. */
	private static final int SYNC_COUNTER_TYPE = -1;
	/** versionstore key "-2_<cid>": the QnResult row as it was last sent with FORWARD_SYNC. */
	private static final int QNRESULT_SENT_TYPE = -2;

	/**
	 * Every sync step that talks to the server or writes synced rows runs while holding this lock,
	 * so only one sync runs at a time. UI callbacks are posted after it is released.
	 */
	private final Object _syncLock = new Object();
	/**
	 * Volatile because worker threads write it and the UI thread reads it through
	 * isSyncInProgress.
	 */
	private volatile boolean _syncInProgress = false;
	/**
	 * Set to the timer thread's id by each runTask call; -1 until the first run.
	 */
	private long _schedulerThrdId = -1;

	public VersionMgr()
	{
	}

	// ------------------------------------------------------------------ launch and event setup

	/** Launch: brings the master store's schema up to date, then Application.didCheckSchema(). */
	public void checkSchemaOnLaunch()
	{
		runInBackground(new Runnable()
		{
			public void run()
			{
				synchronized (_syncLock)
				{
					if (isConnected())
						syncSchema(Application.getMasterEventId());
				}
				// Posted whether or not the schema step ran or succeeded, so launch goes on when
				// offline.
				enqueue(new Runnable()
				{
					public void run()
					{
						Application.didCheckSchema();
					}
				});
			}
		});
	}

	/** Brings an event store's schema up to date; returns when done (callers go on with the event). */
	public void checkSchemaForEvent(int eventId)
	{
		// Runs on the caller's thread and blocks it while another sync holds the lock. When
		// offline it returns at once and the event keeps its current schema.
		if (!isConnected())
			return;
		synchronized (_syncLock)
		{
			syncSchema(eventId);
		}
	}

	/**
	 * Syncs the master event's data (local changes up, server changes down); on the launch path
	 * (EVERYLAUNCH) the start then goes on with Application.init2(), after Application.onFirstRun()
	 * when this sync is the first to fill the master store.
	 */
	public void getModifiedObjects(final int syncKey)
	{
		runInBackground(new Runnable()
		{
			public void run()
			{
				int masterEventId = Application.getMasterEventId();
				// Read before the sync fills the store, so the value reflects the state the sync
				// started from.
				final boolean firstRun = Application.isFirstRun();
				synchronized (_syncLock)
				{
					if (isConnected())
					{
						// Upload comes before download. A downloaded row replaces the local row
						// with the same key whole, which would drop an unsent change and its mark.
						forwardSync(masterEventId);
						syncModified(masterEventId, null);
					}
				}
				// Only EVERYLAUNCH continues the launch; other keys just sync.
				if (syncKey == Constants.SyncKey.EVERYLAUNCH)
				{
					enqueue(new Runnable()
					{
						public void run()
						{
							if (firstRun)
								Application.onFirstRun();
							Application.init2();
						}
					});
				}
			}
		});
	}

	/** After a login: syncs the event's data, then Application's didSyncDataOnSetupEvent. */
	public void syncDataOnSetupEvent(final int eventId, final Cookie cookie)
	{
		runInBackground(new Runnable()
		{
			public void run()
			{
				synchronized (_syncLock)
				{
					if (isConnected())
					{
						forwardSync(eventId);
						syncModified(eventId, null);
					}
				}
				enqueue(new Runnable()
				{
					public void run()
					{
						ADDApp.getTheApp().getFrameworkApp().didSyncDataOnSetupEvent(eventId, cookie);
					}
				});
			}
		});
	}

	/** Asks the server for the event's changes, then processSyncCheckOnLaunch with them. */
	public void syncCheckOnLaunch(final int eventId)
	{
		runInBackground(new Runnable()
		{
			public void run()
			{
				DAOInstanceData changes = null;
				// Set here and cleared in processSyncCheckOnLaunch, which is reached on every path
				// because fetchModified catches its own exceptions.
				setSyncInProgress(true);
				synchronized (_syncLock)
				{
					if (isConnected())
						changes = fetchModified(eventId, null);
				}
				// Called outside the lock; it takes the lock again to apply the changes.
				processSyncCheckOnLaunch(changes, eventId);
			}
		});
	}

	/**
	 * Applies the changes of a sync check (a DAOInstanceData from GET_MODIFIED_OBJECTS; null when
	 * there was none, e.g. offline), then shows the event's home screen: Application.didSyncData
	 * does that only when auto sync is off, so with auto sync on it is loaded here.
	 */
	public void processSyncCheckOnLaunch(Object changes, final int eventId)
	{
		// instanceof also rejects null (offline or failed fetch), in which case only the flag is
		// cleared and the home screen loaded.
		if (changes instanceof DAOInstanceData)
		{
			synchronized (_syncLock)
			{
				applyModified((DAOInstanceData) changes, eventId, true);
			}
		}

		setSyncInProgress(false);
		enqueue(new Runnable()
		{
			public void run()
			{
				Application.didSyncData(eventId);
				if (Application.isAutoSyncEnabled())
					loadHome(eventId);
			}
		});
	}

	// ------------------------------------------------------------------ other syncs

	/**
	 * A push named objects to sync: syncs those object types of the event (all when none is
	 * named). When offline or when the event's store is not open, they are kept as pending
	 * (Application.addPendingObjectSync) for the next load of the event.
	 */
	public void SyncDataOnPN(Integer[] objectIds, final int eventId)
	{
		// With an empty objectIds nothing is kept pending.
		if (!isConnected() || StoreMgr.getDevStore(eventId) == null)
		{
			for (int i = 0; i < objectIds.length; i++)
				Application.addPendingObjectSync(objectIds[i].intValue(), eventId);
			return;
		}

		// An empty list means all types (null). Only then is the counter kept, because changes for
		// some types must not move the counter past the others.
		final Integer[] objectTypes = (objectIds.length > 0) ? objectIds : null;
		runInBackground(new Runnable()
		{
			public void run()
			{
				synchronized (_syncLock)
				{
					setSyncInProgress(true);
					try
					{
						syncModified(eventId, objectTypes);
					}
					finally
					{
						setSyncInProgress(false);
					}
				}
			}
		});
	}

	/** Sync Now: syncs every event in use, then refreshes the active layout. */
	public void syncDataUser()
	{
		// Checked on the calling thread so the user sees the status at once.
		if (!isConnected())
		{
			Application.getTheApp().GetDeviceFactory().GetConfirmation()
					.showStatus("Unable to connect to the server. Please try again when there is network coverage.");
			return;
		}

		runInBackground(new Runnable()
		{
			public void run()
			{
				// syncAll takes the lock itself. The refresh is posted even when some steps
				// failed.
				syncAll();
				enqueue(new Runnable()
				{
					public void run()
					{
						try
						{
							Application.getTheLM().setRefreshLayout(true);
							Application.getTheLM().refreshLayout(null);
						}
						catch (Exception e)
						{
							RenvoliaException.InnerException(e);
						}
					}
				});
			}
		});
	}

	/** Uploads the event's local changes (ratings, profile and poll answers) now. */
	public void DoForwardSync(final int eventId)
	{
		runInBackground(new Runnable()
		{
			public void run()
			{
				synchronized (_syncLock)
				{
					if (isConnected())
						forwardSync(eventId);
				}
			}
		});
	}

	/** The periodic auto sync (the Scheduler's task): skipped while auto sync is off or offline. */
	public void runTask(long id)
	{
		_schedulerThrdId = id;
		if (!Application.isAutoSyncEnabled() || !isConnected())
			return;
		// Runs synchronously on the Timer thread. Timer runs its tasks one after another, so a
		// long sync delays the next period.
		syncAll();
	}

	public long getSchdeulerThrdId()
	{
		return _schedulerThrdId;
	}

	public void setSyncInProgress(boolean inProgress)
	{
		_syncInProgress = inProgress;
		// showSync gets true once the sync has ended.
		final boolean synched = !inProgress;
		enqueue(new Runnable()
		{
			public void run()
			{
				LayoutManager lm = Application.getTheLM();
				Layout active = (lm == null) ? null : lm.getActiveLayout();
				if (active != null && active.getContainer() != null)
					active.getContainer().showSync(synched);
			}
		});
	}

	public boolean isSyncInProgress()
	{
		return _syncInProgress;
	}

	/** Writes the attendee row that came with the login (AttData: Path = column, Value) into Attendee. */
	public void saveAttendeeDataFromLogin(DAOInstanceData attData, int eventId)
	{
		if (attData == null || attData.DataList == null || attData.DataList.size() == 0)
			return;

		StringBuffer columns = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		Vector binds = new Vector();
		for (int i = 0; i < attData.DataList.size(); i++)
		{
			DAOPropertyData prop = (DAOPropertyData) attData.DataList.elementAt(i);
			// The column name comes from Path and goes into the SQL text; values are bound.
			if (prop.Path == null || prop.Path.length() == 0)
				continue;
			if (binds.size() > 0)
			{
				columns.append(", ");
				marks.append(", ");
			}
			columns.append(prop.Path);
			marks.append("?");
			binds.addElement(prop.Value);
		}
		if (binds.size() == 0)
			return;

		try
		{
			// INSERT OR REPLACE replaces an existing row with the same key whole, so columns
			// missing from AttData take their defaults.
			StoreMgr.getDevStore(eventId).execRawSql(
					"INSERT OR REPLACE INTO Attendee (" + columns + ") VALUES (" + marks + ")", binds, null);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	// ------------------------------------------------------------------ sync steps

	/** Schema, local changes up and server changes down, for every event in use. */
	private void syncAll()
	{
		synchronized (_syncLock)
		{
			// Inside the lock, so the indicator turns on only once this sync actually runs.
			setSyncInProgress(true);
			try
			{
				Vector events = eventsInUse();
				for (int i = 0; i < events.size(); i++)
				{
					int eventId = ((Integer) events.elementAt(i)).intValue();
					// Schema comes first so the tables and columns the changed rows need exist.
					// Then local changes go up before server changes come down.
					syncSchema(eventId);
					forwardSync(eventId);
					syncModified(eventId, null);
				}
			}
			finally
			{
				setSyncInProgress(false);
			}
		}
	}

	/** The master event, and the selected event when its store is open. */
	private Vector eventsInUse()
	{
		Vector events = new Vector();
		int masterEventId = Application.getMasterEventId();
		events.addElement(Integer.valueOf(masterEventId));
		int currentEventId = Application.getCurrentEventId();
		// The master is never listed twice, and an event whose store is not open is skipped.
		if (currentEventId > 0 && currentEventId != masterEventId && StoreMgr.getDevStore(currentEventId) != null)
			events.addElement(Integer.valueOf(currentEventId));
		return events;
	}

	/** GET_SCHEMA with the store's schema version; runs the new scripts in version order. */
	private boolean syncSchema(int eventId)
	{
		IDevStore store = StoreMgr.getDevStore(eventId);
		if (store == null)
			return false;
		try
		{
			int version = StoreMgr.schemaVersionForEvent(eventId);
			Response rs = CommMgr.executeSynchronous(false, new Cookie("GET_SCHEMA", eventId), "GET_SCHEMA",
					new Object[] { Integer.valueOf(version) });
			if (rs.getError().getErrorCode() != 0)
			{
				Trace.WriteError("VersionMgr.syncSchema", rs.getError().getErrorMsg());
				return false;
			}

			DAOInstanceData scripts = (DAOInstanceData) rs.getRetObject();
			// No scripts means nothing to apply, which counts as success.
			if (scripts == null || scripts.RecordList == null)
				return true;

			// lowest version first
			Vector ordered = new Vector();
			for (int i = 0; i < scripts.RecordList.size(); i++)
			{
				DAOInstanceData script = (DAOInstanceData) scripts.RecordList.elementAt(i);
				int v = Utilities.IntegerFromString(propValue(script, Constants.Property.PROPID_MC_SCHEMA_VERSION), 0);
				int at = 0;
				// Insertion sort. "<=" moves past equal versions, so they keep the server's order:
				// versions 3, 1, 3 run as 1, 3, 3. A missing or non-numeric version counts as 0
				// and runs first.
				while (at < ordered.size() && Utilities.IntegerFromString(
						propValue((DAOInstanceData) ordered.elementAt(at), Constants.Property.PROPID_MC_SCHEMA_VERSION), 0) <= v)
					at++;
				ordered.insertElementAt(script, at);
			}

			for (int i = 0; i < ordered.size(); i++)
				applySchemaScript(store, (DAOInstanceData) ordered.elementAt(i));
			return true;
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			return false;
		}
	}

	/** Runs the script's statements, then records it in MCSchema (so its version counts as applied). */
	private void applySchemaScript(IDevStore store, DAOInstanceData script) throws Exception
	{
		String sql = propValue(script, Constants.Property.PROPID_MC_SCHEMA_SCRIPT);
		// Split at every ";", so a script may use ";" only between statements.
		String[] statements = Utilities.split_Str(sql, ";");
		for (int i = 0; i < statements.length; i++)
		{
			String statement = statements[i].trim();
			if (statement.length() > 0)
				store.execRawSql(statement, null, null);
		}

		Vector binds = new Vector();
		binds.addElement(propValue(script, Constants.Property.PROPID_MC_SCHEMA_ID));
		binds.addElement(propValue(script, Constants.Property.PROPID_MC_SCHEMA_VERSION));
		binds.addElement(propValue(script, Constants.Property.PROPID_MC_SCHEMA_TYPE));
		// The whole script text is recorded, not each statement.
		binds.addElement(sql);
		binds.addElement(propValue(script, Constants.Property.PROPID_MC_SCHEMA_OBJECT_TYPE));
		// Recorded only after every statement ran, so a failed script is not marked applied.
		store.execRawSql("INSERT OR REPLACE INTO MCSchema (cId, cVersion, cType, cScript, cObjectType) VALUES (?, ?, ?, ?, ?)",
				binds, null);
	}

	/** GET_MODIFIED_OBJECTS and apply; the counter is kept only for a sync of all object types. */
	private void syncModified(int eventId, Integer[] objectTypes)
	{
		DAOInstanceData changes = fetchModified(eventId, objectTypes);
		// A null result (failure or store not open) changes nothing.
		if (changes != null)
			applyModified(changes, eventId, objectTypes == null);
	}

	/** The server's changes since the event's counter, or null when the call failed. */
	private DAOInstanceData fetchModified(int eventId, Integer[] objectTypes)
	{
		IDevStore store = StoreMgr.getDevStore(eventId);
		if (store == null)
			return null;
		try
		{
			String since = StoreMgr.VersionStore.Get(counterKey(eventId), store);
			// With no counter yet, as on the first sync, the request asks with "0".
			if (since == null || since.length() == 0)
				since = "0";
			Response rs = CommMgr.executeSynchronous(false, new Cookie("GET_MODIFIED_OBJECTS", eventId),
					"GET_MODIFIED_OBJECTS", new Object[] { since, objectTypes });
			if (rs.getError().getErrorCode() != 0)
			{
				Trace.WriteError("VersionMgr.fetchModified", rs.getError().getErrorMsg());
				return null;
			}
			return (DAOInstanceData) rs.getRetObject();
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			return null;
		}
	}

	/**
	 * Applies each table record, keeps the server counter (when keepCounter) and reloads the
	 * managers that cache a changed table. When a table record fails the others are still applied,
	 * but the counter is not kept, so the next sync asks for those changes again.
	 */
	private void applyModified(DAOInstanceData changes, int eventId, boolean keepCounter)
	{
		IDevStore store = StoreMgr.getDevStore(eventId);
		if (store == null)
			return;

		Hashtable changedTables = new Hashtable();
		boolean allApplied = true;
		if (changes.RecordList != null)
		{
			for (int i = 0; i < changes.RecordList.size(); i++)
			{
				try
				{
					String table = applyTableRecord(store, (DAOInstanceData) changes.RecordList.elementAt(i), eventId);
					// Keyed by lower-case name because reloadManagers looks tables up in lower
					// case, whatever case the server sends.
					if (table != null)
						changedTables.put(table.toLowerCase(), table);
				}
				catch (Exception e)
				{
					allApplied = false;
					RenvoliaException.InnerException(e);
				}
			}
		}
		// The counter stored is changes.InstanceId.
		if (keepCounter && allApplied)
			StoreMgr.VersionStore.Persist(counterKey(eventId), Integer.toString(changes.InstanceId), store);

		// Runs even when some records failed, for the tables that were applied.
		reloadManagers(eventId, changedTables);
	}

	/** One table record: INSERT OR REPLACE its rows (or DELETE them by the first column). Returns the table. */
	private String applyTableRecord(IDevStore store, DAOInstanceData record, int eventId) throws Exception
	{
		String table = null;
		String columnList = null;
		boolean deletion = false;
		if (record.DataList != null)
		{
			for (int i = 0; i < record.DataList.size(); i++)
			{
				DAOPropertyData prop = (DAOPropertyData) record.DataList.elementAt(i);
				// T is the table, C the comma-separated columns, and D "1" for a deletion; this is
				// the same shape tableRecord builds for upload.
				if ("T".equals(prop.Path))
					table = prop.Value;
				else if ("C".equals(prop.Path))
					columnList = prop.Value;
				else if ("D".equals(prop.Path))
					deletion = "1".equals(prop.Value);
			}
		}
		// A record lacking any of these is skipped. It returns null and does not count as a
		// failure.
		if (table == null || columnList == null || record.RecordList == null)
			return null;

		String[] columns = Utilities.split_Str(columnList, ",");
		for (int i = 0; i < columns.length; i++)
			columns[i] = columns[i].trim();

		String sql;
		int bindCount;
		if (deletion)
		{
			// A deletion keys on the first column only; each row's first value is bound.
			sql = "DELETE FROM " + table + " WHERE " + columns[0] + " = ?";
			bindCount = 1;
		}
		else
		{
			StringBuffer names = new StringBuffer();
			StringBuffer marks = new StringBuffer();
			for (int i = 0; i < columns.length; i++)
			{
				if (i > 0)
				{
					names.append(", ");
					marks.append(", ");
				}
				names.append(columns[i]);
				marks.append("?");
			}
			// Table and column names from the server go into the SQL text; only values are bound.
			sql = "INSERT OR REPLACE INTO " + table + " (" + names + ") VALUES (" + marks + ")";
			bindCount = columns.length;
		}

		boolean isLayoutTable = table.equalsIgnoreCase("MCLayout");
		int modifiedColumn = -1;
		// The last cModified column wins. Without one the index stays -1, valueAt gives null, and
		// every changed layout is removed.
		for (int i = 0; i < columns.length; i++)
			if (columns[i].equalsIgnoreCase("cModified"))
				modifiedColumn = i;

		for (int r = 0; r < record.RecordList.size(); r++)
		{
			DAOInstanceData row = (DAOInstanceData) record.RecordList.elementAt(r);
			Vector binds = new Vector();
			for (int k = 0; k < bindCount; k++)
				binds.addElement(valueAt(row, k));

			// Checked before the row is written; the row's first value is the layout id. A
			// deletion passes null, so the layout is always removed.
			if (isLayoutTable)
				layoutChanged(valueAt(row, 0), deletion ? null : valueAt(row, modifiedColumn), eventId);

			// A failing row throws out of the loop and marks the sync as not fully applied; rows
			// already written stay.
			store.execRawSql(sql, binds, null);
		}
		return table;
	}

	/**
	 * A layout changed on the server: LayoutManager.removeLayout drops it from its cache and the
	 * layout store, so the next Load fetches it with GET_LAYOUT. A layout whose stored version
	 * ("17_<id>", the layout's M) equals the row's cModified is kept.
	 */
	private void layoutChanged(String id, String modified, final int eventId)
	{
		if (id == null)
			return;
		// A non-numeric id throws here and fails the whole table record.
		final int layoutId = Integer.parseInt(id.trim());
		// The stored layout version is always read from the master store, whatever the event.
		String storedVersion = StoreMgr.VersionStore.Get(Integer.toString(17) + "_" + layoutId,
				StoreMgr.getDevStore(Application.getMasterEventId()));
		if (modified != null && storedVersion != null && storedVersion.equals(modified))
			return;

		enqueue(new Runnable()
		{
			public void run()
			{
				Application.getTheLM().removeLayout(layoutId, eventId);
			}
		});
	}

	/** The event's managers read their tables once; they read them again when those tables changed. */
	private void reloadManagers(int eventId, Hashtable changedTables)
	{
		try
		{
			boolean globalConfig = changedTables.containsKey("globalconfig");
			// Managers are null for an event whose group is not loaded.
			if (globalConfig && StoreMgr.getGlobalConfig(eventId) != null)
				StoreMgr.getGlobalConfig(eventId).Init(eventId);
			// the conference manager also reads its theme and dashboard colours from GlobalConfig
			if ((globalConfig || changedTables.containsKey("conference")) && StoreMgr.getConferenceMgr(eventId) != null)
				StoreMgr.getConferenceMgr(eventId).Init(eventId);
			if (changedTables.containsKey("confproperty") && StoreMgr.getConfPropertyMgr(eventId) != null)
				StoreMgr.getConfPropertyMgr(eventId).Init(eventId);
			if (changedTables.containsKey("confmenuitem") && StoreMgr.getConfMenuItemMgr(eventId) != null)
				StoreMgr.getConfMenuItemMgr(eventId).init(eventId);
			// the device calendar copies appointments, calendar events and schedules
			if (changedTables.containsKey("appointment"))
				ADDEventManager.updateAppointmentsInCalendar(calendarRecords(Constants.ObjectIds.OBJID_APPOINTMENT, eventId), eventId);
			if (changedTables.containsKey("calendarevent"))
				ADDEventManager.updateCalendarEventInCalendar(calendarRecords(Constants.ObjectIds.OBJID_CALENDAREVENT, eventId), eventId);
			if (changedTables.containsKey("ashschedule"))
				ADDEventManager.updateASHScheduleInCalendar(calendarRecords(Constants.ObjectIds.OBJID_ASH_SCHEDULE, eventId), eventId);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	/**
	 * The object's records through its local filter, the filter of the object's id, whose columns
	 * are named by property id (the ids the calendar reads); null when the event has no such filter.
	 */
	private static DAOInstanceData calendarRecords(int objectType, int eventId) throws Exception
	{
		DAOInstanceData records = FilterRequestLocal.RunFilter(objectType, null, eventId);
		for (int i = 0; records != null && i < records.RecordList.size(); i++)
		{
			Vector props = ((DAOInstanceData) records.RecordList.elementAt(i)).DataList;
			// Path must be a numeric property id. Otherwise parseInt throws, the exception is
			// logged by reloadManagers, and the remaining calendar updates are skipped.
			for (int j = 0; j < props.size(); j++)
				((DAOPropertyData) props.elementAt(j)).Id = Integer.parseInt(((DAOPropertyData) props.elementAt(j)).Path);
		}
		return records;
	}

	/**
	 * FORWARD_SYNC of the event's local changes, for a signed-in user only: SessionRatings and
	 * Attendee (profile) rows marked cFwdSyncRequired (the mark is cleared after the upload unless
	 * the row changed again meanwhile) and QnResult rows that differ from what was last sent.
	 */
	private void forwardSync(int eventId)
	{
		IDevStore store = StoreMgr.getDevStore(eventId);
		String token = Application.getUserToken(eventId);
		// Without a user token nothing is uploaded and no marks change.
		if (store == null || token == null || token.length() == 0)
			return;

		try
		{
			DAOInstanceData upload = new DAOInstanceData();
			upload.RecordList = new Vector();

			// IFNULL makes a null mark count as 0 (not marked).
			Vector ratings = rowsOf(StoreMgr.FilterResultStore.GetRowsForRawSQL(
					"SELECT * FROM SessionRatings WHERE IFNULL(cFwdSyncRequired, 0) > 0", null, eventId));
			if (ratings.size() > 0)
				upload.RecordList.addElement(tableRecord("SessionRatings", ratings, "cId", "cFwdSyncRequired"));
			Vector attendees = rowsOf(StoreMgr.FilterResultStore.GetRowsForRawSQL(
					"SELECT * FROM Attendee WHERE IFNULL(cFwdSyncRequired, 0) > 0", null, eventId));
			if (attendees.size() > 0)
				upload.RecordList.addElement(tableRecord("Attendee", attendees, "Id", "cFwdSyncRequired"));

			Vector answers = new Vector();
			Vector answerKeys = new Vector();
			Vector answerStates = new Vector();
			Vector results = rowsOf(StoreMgr.FilterResultStore.GetRowsForRawSQL("SELECT * FROM QnResult", null, eventId));
			for (int i = 0; i < results.size(); i++)
			{
				DAOInstanceData row = (DAOInstanceData) results.elementAt(i);
				String key = sentKey(columnValue(row, "cid"));
				String state = rowState(row);
				// state is never null, so a row with no recorded state is always sent. A row whose
				// state equals the one last sent is skipped.
				if (state.equals(StoreMgr.VersionStore.Get(key, store)))
					continue;
				answers.addElement(row);
				answerKeys.addElement(key);
				answerStates.addElement(state);
			}
			if (answers.size() > 0)
				upload.RecordList.addElement(tableRecord("QnResult", answers, "cid", null));

			// Nothing changed, so no request is made.
			if (upload.RecordList.size() == 0)
				return;

			Response rs = CommMgr.executeSynchronous(false, new Cookie("FORWARD_SYNC", eventId), "FORWARD_SYNC",
					new Object[] { upload });
			if (rs.getError().getErrorCode() != 0)
			{
				Trace.WriteError("VersionMgr.forwardSync", rs.getError().getErrorMsg());
				// On a server error nothing is cleared or recorded, so the same rows go up with
				// the next sync.
				return;
			}

			// Marks are cleared and QnResult states recorded only after the server accepted the
			// upload.
			clearUploadMarks(store, "SessionRatings", "cId", ratings);
			clearUploadMarks(store, "Attendee", "Id", attendees);
			for (int i = 0; i < answerKeys.size(); i++)
				StoreMgr.VersionStore.Persist((String) answerKeys.elementAt(i), (String) answerStates.elementAt(i), store);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	/** Clears the sent rows' cFwdSyncRequired mark, unless a row changed again meanwhile (its mark moved on). */
	private static void clearUploadMarks(IDevStore store, String table, String keyColumn, Vector rows) throws Exception
	{
		for (int i = 0; i < rows.size(); i++)
		{
			DAOInstanceData row = (DAOInstanceData) rows.elementAt(i);
			Vector binds = new Vector();
			binds.addElement(columnValue(row, keyColumn));
			binds.addElement(columnValue(row, "cFwdSyncRequired"));
			// The mark must still hold the value read before upload. A row read with mark 3 and
			// edited to 4 meanwhile matches nothing, so it keeps its mark and goes up again.
			store.execRawSql("UPDATE " + table + " SET cFwdSyncRequired = 0 WHERE " + keyColumn + " = ? AND cFwdSyncRequired = ?",
					binds, null);
		}
	}

	/**
	 * A table record for FORWARD_SYNC from query rows (DataList Path = column name): the key column
	 * first, then the others in query order, without skipColumn.
	 */
	private DAOInstanceData tableRecord(String table, Vector rows, String keyColumn, String skipColumn)
	{
		// Column order comes from the first row; every row is taken to have the same columns in
		// the same order. Callers pass only non-empty lists.
		DAOInstanceData first = (DAOInstanceData) rows.elementAt(0);
		Vector order = new Vector();
		for (int k = 0; k < first.DataList.size(); k++)
		{
			String name = ((DAOPropertyData) first.DataList.elementAt(k)).Path;
			if (skipColumn != null && skipColumn.equalsIgnoreCase(name))
				continue;
			// The key goes first, since a deletion applied by applyTableRecord keys on the first
			// column. A missing key column leaves the query order unchanged.
			if (keyColumn.equalsIgnoreCase(name))
				order.insertElementAt(Integer.valueOf(k), 0);
			else
				order.addElement(Integer.valueOf(k));
		}

		StringBuffer names = new StringBuffer();
		for (int c = 0; c < order.size(); c++)
		{
			if (c > 0)
				names.append(",");
			names.append(((DAOPropertyData) first.DataList.elementAt(((Integer) order.elementAt(c)).intValue())).Path);
		}

		DAOInstanceData record = new DAOInstanceData();
		record.DataList = new Vector();
		// Paths T and C are what applyTableRecord reads; the ids are not used there.
		record.DataList.addElement(new DAOPropertyData(1, "T", table));
		record.DataList.addElement(new DAOPropertyData(2, "C", names.toString()));
		record.RecordList = new Vector();
		for (int r = 0; r < rows.size(); r++)
		{
			DAOInstanceData row = (DAOInstanceData) rows.elementAt(r);
			DAOInstanceData out = new DAOInstanceData();
			out.DataList = new Vector();
			for (int c = 0; c < order.size(); c++)
			{
				DAOPropertyData prop = (DAOPropertyData) row.DataList.elementAt(((Integer) order.elementAt(c)).intValue());
				out.DataList.addElement(new DAOPropertyData(c, prop.Path, prop.Value));
			}
			record.RecordList.addElement(out);
		}
		return record;
	}

	// ------------------------------------------------------------------ helpers

	/** The event's home screen, as Application.didSyncData loads it. */
	private void loadHome(int eventId)
	{
		if (eventId == Application.getMasterEventId())
		{
			Application.loadHomeScreen();
			return;
		}
		try
		{
			Application.getTheLM().Load(Application.getHomeLayoutId(eventId), null, eventId);
		}
		catch (RenvoliaException e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	private static String counterKey(int eventId)
	{
		// Event 42 gives "-1_42".
		return Integer.toString(SYNC_COUNTER_TYPE) + "_" + eventId;
	}

	private static String sentKey(String cid)
	{
		// The "-2_" prefix keeps these keys apart from the "-1_" counter keys in the same
		// versionstore.
		return Integer.toString(QNRESULT_SENT_TYPE) + "_" + cid;
	}

	/** The row's values in column order, as one unambiguous string ("<length>:<value>" each, "-1:" for null). */
	private static String rowState(DAOInstanceData row)
	{
		// The length prefixes keep ["a,b"] ("3:a,b") apart from ["a", "b"] ("1:a1:b"), and null
		// ("-1:") apart from "" ("0:").
		StringBuffer state = new StringBuffer();
		for (int k = 0; k < row.DataList.size(); k++)
		{
			String value = ((DAOPropertyData) row.DataList.elementAt(k)).Value;
			if (value == null)
				state.append("-1:");
			else
				state.append(value.length()).append(':').append(value);
		}
		return state.toString();
	}

	private static Vector rowsOf(DAOInstanceData result)
	{
		if (result == null || result.RecordList == null)
			return new Vector();
		// Returns the result's own Vector, not a copy.
		return result.RecordList;
	}

	/** The value of the row's column with that name (any case), or null. */
	private static String columnValue(DAOInstanceData row, String column)
	{
		for (int k = 0; k < row.DataList.size(); k++)
		{
			DAOPropertyData prop = (DAOPropertyData) row.DataList.elementAt(k);
			if (column.equalsIgnoreCase(prop.Path))
				return prop.Value;
		}
		return null;
	}

	/** The k-th value of a row, or null. */
	private static String valueAt(DAOInstanceData row, int k)
	{
		if (k < 0 || row.DataList == null || row.DataList.size() <= k)
			return null;
		return ((DAOPropertyData) row.DataList.elementAt(k)).Value;
	}

	/** The value of the property with that id, or null. */
	private static String propValue(DAOInstanceData record, int propId)
	{
		if (record.DataList == null)
			return null;
		for (int k = 0; k < record.DataList.size(); k++)
		{
			DAOPropertyData prop = (DAOPropertyData) record.DataList.elementAt(k);
			// The first property with that id wins.
			if (prop.Id == propId)
				return prop.Value;
		}
		return null;
	}

	private static boolean isConnected()
	{
		return Application.getTheApp().isConnected().isConnected();
	}

	private static void enqueue(Runnable r)
	{
		Application.getTheApp().Enqueue(r);
	}

	private static void runInBackground(final Runnable r)
	{
		// A new thread per call; only _syncLock orders the calls against each other.
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				// A Looper, as CommMgr's workers have: CommRequest.Run shows a status (a toast) on -104.
				Looper.prepare();
				try
				{
					r.run();
				}
				catch (Exception e)
				{
					RenvoliaException.InnerException(e);
				}
			}
		}, "VersionMgr");
		// Daemon, so a sync in progress does not keep the process alive.
		t.setDaemon(true);
		t.start();
	}
}

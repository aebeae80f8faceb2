package renvolia.mobile.framework;

import renvolia.mobile.framework.common.FilterConditionQuery;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Offline SQL registry keyed by filter (DataSource) id: the local SQL, section SQL, attachment SQL
 * and group metadata registered by composites (DAOADTComposite, ADDSearch). A filter no composite
 * registered is looked up in the MCFilter table (cId, cSQL) of the event in use, then of the master.
 *
 * A filter's SQL may carry optional clauses: the statement holds tags "[Q=<id>]" and ends with one
 * definition per tag, "[QD=<id>;<ordinals>]<clause>", for example
 * "SELECT Id FROM Agenda WHERE 1=1 [Q=1][QD=1;1,2]AND Track=@Pm1". The definitions are cut off the
 * SQL here; StoreMgr.FilterResultStore puts a clause in place of its tag when one of the listed
 * condition values (1-based ordinals) is non-empty, and drops the tag otherwise.
 */
public class OfflineHelper
{
	private static final String QUERYDEF = "[QD=";
	private static final String MCFILTERSELECT = "SELECT cSQL FROM MCFilter WHERE cId=?";

	/**
	 * Holds each filter's SQL with the "[QD=" definitions already cut off. _conditionQueries holds
	 * the parsed definitions for the same ids, and setLocalSQL keeps the two maps in step.
	 */
	private Hashtable<Integer, String> _localSQL = new Hashtable<Integer, String>();
	private Hashtable<Integer, String> _sectionSQL = new Hashtable<Integer, String>();
	private Hashtable<Integer, String> _sectionWhereSQL = new Hashtable<Integer, String>();
	private Hashtable<Integer, String> _attLocalSQL = new Hashtable<Integer, String>();
	private Hashtable<Integer, DAOADTGroup> _groups = new Hashtable<Integer, DAOADTGroup>();
	private Hashtable<Integer, FilterConditionQuery[]> _conditionQueries = new Hashtable<Integer, FilterConditionQuery[]>();

	public OfflineHelper()
	{
	}

	public void setLocalSQL(int id, String sql)
	{
		synchronized (this)
		{
			// Null unregisters the filter and its clauses, so both getters fall back to the
			// MCFilter table again.
			if (sql == null)
			{
				_localSQL.remove(id);
				_conditionQueries.remove(id);
				return;
			}
			// The stored text ends before the first "[QD=", but the definitions are parsed from
			// the full text on the next line.
			_localSQL.put(id, stripQueryDefinitions(sql));
			FilterConditionQuery[] queries = parseQueryDefinitions(sql);
			// Removed rather than left alone, so re-registering a filter without definitions drops
			// the clauses of the earlier SQL.
			if (queries == null)
				_conditionQueries.remove(id);
			else
				_conditionQueries.put(id, queries);
		}
	}

	/**
	 * The registered SQL, else the MCFilter row of the current event's store, else the master's;
	 * null when none of them knows the filter.
	 */
	public String getLocalSQL(int id)
	{
		synchronized (this)
		{
			String sql = _localSQL.get(id);
			if (sql != null)
				return sql;
		}
		// The MCFilter lookup runs outside the lock and its result is not cached, so every call
		// for an unregistered filter queries the store again.
		String sql = getMCFilterSQL(id);
		if (sql == null)
			return null;
		return stripQueryDefinitions(sql);
	}

	public void setSectionSQL(int id, String sql)
	{
		put(_sectionSQL, id, sql);
	}

	public void setSectionWhereSQL(int id, String sql)
	{
		put(_sectionWhereSQL, id, sql);
	}

	/**
	 * Attachment SQL: statements separated by "@#", run after the filter's main query.
	 */
	public void setAttLocalSQL(int id, String sql)
	{
		put(_attLocalSQL, id, sql);
	}

	public String getAttLocalSQL(int id)
	{
		synchronized (this)
		{
			return _attLocalSQL.get(id);
		}
	}

	public void setGroup(int id, DAOADTGroup group)
	{
		synchronized (this)
		{
			if (group == null)
				_groups.remove(id);
			else
				_groups.put(id, group);
		}
	}

	public DAOADTGroup getGroup(int id)
	{
		synchronized (this)
		{
			return _groups.get(id);
		}
	}

	/**
	 * The optional clauses of the filter's SQL (see the class comment), or null when it has none.
	 */
	public FilterConditionQuery[] getConditionQueryInfo(int filterId)
	{
		synchronized (this)
		{
			// This tests _localSQL, not _conditionQueries: a registered filter without definitions
			// gives null here and never reaches the MCFilter row.
			if (_localSQL.containsKey(filterId))
				return _conditionQueries.get(filterId);
		}
		String sql = getMCFilterSQL(filterId);
		if (sql == null)
			return null;
		return parseQueryDefinitions(sql);
	}

	private void put(Hashtable<Integer, String> map, int id, String sql)
	{
		synchronized (this)
		{
			if (sql == null)
				map.remove(id);
			else
				map.put(id, sql);
		}
	}

	/**
	 * The store of the event in use (the selected event, when its store is open), then the master.
	 */
	private String getMCFilterSQL(int id)
	{
		String[] binds = new String[] { Integer.toString(id) };
		int currentEventId = Application.getCurrentEventId();
		// A current event id of 0 or below, or one equal to the master, goes straight to the
		// master store.
		if (currentEventId > 0 && currentEventId != Application.getMasterEventId())
		{
			// An event store that is not open gives null here, which falls through to the master
			// store.
			String sql = getMCFilterSQL(StoreMgr.getDevStore(currentEventId), binds);
			if (sql != null)
				return sql;
		}
		return getMCFilterSQL(StoreMgr.getDevStore(Application.getMasterEventId()), binds);
	}

	private static String getMCFilterSQL(IDevStore store, String[] binds)
	{
		if (store == null)
			return null;
		try
		{
			DAOInstanceData rs = store.getRowsForRawSQL(MCFILTERSELECT, binds);
			if (rs == null || rs.RecordList == null || rs.RecordList.size() == 0)
				return null;
			DAOInstanceData row = (DAOInstanceData) rs.RecordList.elementAt(0);
			String sql = ((DAOPropertyData) row.DataList.elementAt(0)).Value;
			// An empty cSQL counts the same as no row.
			if (sql == null || sql.length() == 0)
				return null;
			return sql;
		}
		catch (Exception ex)
		{
			// A failing query is logged and treated as "no such filter".
			RenvoliaException.InnerException(ex);
		}
		return null;
	}

	private static String stripQueryDefinitions(String sql)
	{
		// Only the first "[QD=" counts. "SELECT Id FROM Agenda WHERE 1=1 [Q=1][QD=1;1,2]AND
		// Track=@Pm1" keeps "SELECT Id FROM Agenda WHERE 1=1 [Q=1]", and the tag stays in place
		// for the store to fill.
		int pos = sql.indexOf(QUERYDEF);
		if (pos < 0)
			return sql;
		return sql.substring(0, pos);
	}

	/**
	 * "[QD=1;1,2]AND a=@Pm1 [QD=2;3]AND b=@Pm3" gives {Id "1", pmList {1,2}, sql "AND a=@Pm1 "} and
	 * {Id "2", pmList {3}, sql "AND b=@Pm3"}. Null when the SQL has no definition.
	 */
	private static FilterConditionQuery[] parseQueryDefinitions(String sql)
	{
		int pos = sql.indexOf(QUERYDEF);
		if (pos < 0)
			return null;

		Vector queries = new Vector();
		while (pos >= 0)
		{
			// A definition runs up to the next "[QD=" or the end of the text, so a clause cannot
			// itself contain "[QD=".
			int next = sql.indexOf(QUERYDEF, pos + QUERYDEF.length());
			String def = (next < 0) ? sql.substring(pos + QUERYDEF.length()) : sql.substring(pos + QUERYDEF.length(), next);
			pos = next;

			int close = def.indexOf(']');
			// A definition without "]" is skipped. pos already moved on, so the loop still ends.
			if (close < 0)
				continue;
			String head = def.substring(0, close);
			int semi = head.indexOf(';');
			String queryId = (semi < 0) ? head.trim() : head.substring(0, semi).trim();
			// Without ";" the ordinal list is empty and pmList has length 0.
			String ordinals = (semi < 0) ? "" : head.substring(semi + 1);

			Vector ordinalList = new Vector();
			String[] parts = ordinals.split(",");
			for (int i = 0; i < parts.length; i++)
			{
				try
				{
					int ordinal = Integer.parseInt(parts[i].trim());
					// Zero, negative and non-numeric ordinals are dropped. " 2" is trimmed to 2.
					if (ordinal > 0)
						ordinalList.addElement(Integer.valueOf(ordinal));
				}
				catch (NumberFormatException ex)
				{
					// not an ordinal; skipped
				}
			}
			int[] pmList = new int[ordinalList.size()];
			for (int i = 0; i < pmList.length; i++)
				pmList[i] = ((Integer) ordinalList.elementAt(i)).intValue();

			FilterConditionQuery query = new FilterConditionQuery();
			query.Id = queryId;
			query.pmList = pmList;
			query.sql = def.substring(close + 1);
			queries.addElement(query);
		}

		// If every definition was malformed, the result is null, the same as having none.
		if (queries.size() == 0)
			return null;
		FilterConditionQuery[] result = new FilterConditionQuery[queries.size()];
		queries.copyInto(result);
		return result;
	}
}

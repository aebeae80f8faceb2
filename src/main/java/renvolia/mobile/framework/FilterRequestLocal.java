package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

/**
 * Runs a filter against the local store: the parameters become condition values with ordinals
 * 1..n (the @Pm1..n of the filter's SQL), and StoreMgr.FilterResultStore runs the filter's offline
 * SQL. Used for queries and for local inserts/updates alike.
 */
public class FilterRequestLocal
{
	/**
	 * params holds Strings, Integers or nulls; a null stays a null value. Returns null when the
	 * filter's SQL is unknown.
	 */
	public static DAOInstanceData RunFilter(int filterId, Vector params, int eventId) throws Exception
	{
		DAOFilterRunInfo info = new DAOFilterRunInfo();
		info.FilterId = filterId;
		info.ConditionValues = new Vector();
		if (params != null)
		{
			for (int i = 0; i < params.size(); i++)
			{
				Object param = params.elementAt(i);
				DAOFilterConditionValue value = new DAOFilterConditionValue();
				value.Ordinal = i + 1;
				value.Value = (param == null) ? null : param.toString();
				info.ConditionValues.addElement(value);
			}
		}
		return StoreMgr.FilterResultStore.GetResult(info, null, eventId);
	}

	/**
	 * The first column of the first row, or "" when the result has no value.
	 */
	public static String GetReturnValue(DAOInstanceData result)
	{
		if (result == null || result.RecordList == null || result.RecordList.size() == 0)
			return "";
		DAOInstanceData row = (DAOInstanceData) result.RecordList.elementAt(0);
		if (row.DataList == null || row.DataList.size() == 0)
			return "";
		String value = ((DAOPropertyData) row.DataList.elementAt(0)).Value;
		return (value == null) ? "" : value;
	}
}

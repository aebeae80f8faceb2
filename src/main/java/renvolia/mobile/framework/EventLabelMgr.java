package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;

/**
 * Per-event relabelling of layout and menu names: the EventLabel rows (object type 12000133,
 * columns Name = the text the layout carries, Label = the event's text for it). A name without a
 * row, or with an empty label, is shown as it is.
 */
public class EventLabelMgr
{
	static Object _Lock = new Object();

	Hashtable<String, String> _mapLabels = new Hashtable<String, String>();

	static String ELSELECT = "SELECT Name, Label FROM EventLabel";

	public String GetCompositeString(String label)
	{
		if (label == null)
			return null;
		synchronized (_Lock)
		{
			String mapped = _mapLabels.get(label);
			if (mapped != null && mapped.length() > 0)
				return mapped;
		}
		return label;
	}

	public void Init(int conferenceId)
	{
		synchronized (_Lock)
		{
			_mapLabels.clear();
		}
		try
		{
			if (!StoreGroup.hasTable("EventLabel", conferenceId))
				return;

			DAOInstanceData rs = StoreMgr.FilterResultStore.GetRowsForRawSQL(ELSELECT, null, conferenceId);
			if (rs == null || rs.RecordList == null)
				return;

			synchronized (_Lock)
			{
				for (int i = 0; i < rs.RecordList.size(); i++)
				{
					DAOInstanceData did = (DAOInstanceData) rs.RecordList.elementAt(i);
					String name = ((DAOPropertyData) did.DataList.elementAt(0)).Value;
					String value = ((DAOPropertyData) did.DataList.elementAt(1)).Value;
					if (name != null && value != null)
						_mapLabels.put(name, value);
				}
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}
}

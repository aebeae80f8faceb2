package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Caches the conference's action labels (ConfAction rows, object type 12000214: ActionId, Label,
 * Visible) by action id for one conference; Init replaces the whole set. Hidden actions
 * (Visible "0") are left out, as ConfMenuItemMgr does for menu items.
 */
public class ConfActionMgr
{
	static Object _Lock = new Object();

	Hashtable<String, String> _mapConfAction = new Hashtable<String, String>();

	static String CASELECT = "SELECT ActionId, Label, Visible FROM ConfAction";

	/**
	 * The configured label of a visible action, or null when the conference has none.
	 */
	public String GetActionLabel(int actionId)
	{
		String skey = String.format(Locale.US, "%d", actionId);
		synchronized (_Lock)
		{
			return _mapConfAction.get(skey);
		}
	}

	public void Init(int conferenceId)
	{
		synchronized (_Lock)
		{
			_mapConfAction.clear();
		}
		try
		{
			if (!StoreGroup.hasTable("ConfAction", conferenceId))
				return;

			DAOInstanceData rs = StoreMgr.FilterResultStore.GetRowsForRawSQL(CASELECT, null, conferenceId);
			if (rs == null || rs.RecordList == null)
				return;

			synchronized (_Lock)
			{
				for (int i = 0; i < rs.RecordList.size(); i++)
				{
					DAOInstanceData did = (DAOInstanceData) rs.RecordList.elementAt(i);
					int actionId = Integer.parseInt(((DAOPropertyData) did.DataList.elementAt(0)).Value);
					String label = ((DAOPropertyData) did.DataList.elementAt(1)).Value;
					String visible = ((DAOPropertyData) did.DataList.elementAt(2)).Value;
					if ("0".equals(visible))
						continue;
					_mapConfAction.put(String.format(Locale.US, "%d", actionId), (label == null) ? "" : label);
				}
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}
}

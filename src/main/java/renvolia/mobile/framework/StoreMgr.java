/*
 * Keeps two store groups, one for the master event created by init and one for the currently
 * loaded event, and routes every store or manager lookup by event id to whichever of them matches.
 * Nested static helpers each wrap one named sub-store fetched from a device store: credentials,
 * ads, layouts, images, version dates and filter results. Layout access and isFirstRun read the
 * master group directly, so init must have run first. Filter results come from rewriting stored
 * SQL with the caller's condition values before running it in the event's filterresstore.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDStore;
import renvolia.mobile.framework.common.FilterConditionQuery;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTLayout;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.serialization.JSONSerializer;
import renvolia.mobile.framework.ui.Layout;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

public class StoreMgr {
	/**
	 * Must run before any master-store access; an exception from the group's init reaches the
	 * caller with the field already holding the new group.
	 */
	public static void init() throws Exception
	{
		_masterStoreGroup = new StoreGroup(Application.getMasterEventId());
		_masterStoreGroup.init(Application.getMasterEventId());
		
	}
	
	/**
	 * Replaces any previously loaded event group, so at most one event group is reachable besides
	 * the master.
	 */
	public static void initEventStore(int eventId)
	{
		try
		{
			_eventStoreGroup = new StoreGroup(eventId);
			_eventStoreGroup.init(eventId);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// The failed group is discarded through ResetEventStore, which acts only when the held
			// group's _eventId equals eventId, so if the constructor itself threw, a previous
			// group for another event stays in place.
			ResetEventStore(eventId);
		}
	}
	
	/**
	 * Does nothing unless the loaded event group belongs to eventId; otherwise it drops the
	 * reference, so the getters below return null for that id, and asks the device factory to
	 * reset that event's storage.
	 */
	public static void ResetEventStore(int eventId)
	{
		if(_eventStoreGroup != null && _eventStoreGroup._eventId == eventId) {
			_eventStoreGroup = null;
			Application.getTheApp().GetDeviceFactory().ResetEventStore(eventId);
		}
	}
	
	/**
	 * Keeps login details under fixed keys in the credentialstore sub-store of the given device
	 * store; the readers return an empty string rather than null when a key is absent.
	 */
	public static class CredentialStore
	{
		private static String CREDKEY = "credential";
		
		public static void Reset(IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("credentialstore");
			store.Reset();
		}
		public static void StoreUser(String user, IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("credentialstore");
			store.Set("UserName", user);
		}

		public static void StorePassword(String pass, IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("credentialstore");
			store.Set("Password", pass);
		}

		public static void UpdatePassword(String pass, IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("credentialstore");
			store.Update("Password", pass);
		}
		
		public static String GetUser(IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("credentialstore");
			String user = (String)store.Get("UserName");
			if (user == null) return "";
			return user;
		}

		public static String GetPassword(IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("credentialstore");
			String pass = (String)store.Get("Password");
			if (pass == null) return "";
			return pass;
		}
		
		public static void StoreLoginStatus(String LoginMsg, IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("credentialstore");
			store.Update("LoginStatus", LoginMsg);
		}
		
		public static String LastLoginStatus(IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("credentialstore");
			String status = (String)store.Get("LoginStatus");
			
			if(status == null)
				return "";
			return status;
		}
	}
	/**
	 * Each ad is kept as its JSON text under the decimal ad id, e.g. ad 7 under key "7", and is
	 * rebuilt through JSONSerializer on every read.
	 */
	public static class AdvtStore
	{

		public static void Persist(int adId, DAOAdData adt, IDevStore storegr)
		{
			IDevStore advstore = (IDevStore)storegr.Get("advtstore");
			String data = adt.toJSONString();
			advstore.Set(Integer.toString(adId), data);
		}

		public static DAOAdData  GetAdvt(int adId, IDevStore storegr)
		{
			IDevStore advstore = (IDevStore)storegr.Get("advtstore");
			Object value = advstore.Get(Integer.toString(adId));
			if (value == null) return null;
			return (DAOAdData)JSONSerializer.constructObjectFromWebResponse((String)value, "DAOAdData"); 
		}

		public static void Drop(int adId, IDevStore storegr)
		{
			IDevStore advstore = (IDevStore)storegr.Get("advtstore");
			advstore.Drop(Integer.toString(adId));
		}
		
		public static void UpdateImage(int adId, byte[] imgstream, IDevStore storegr)
		{
			// The ad is read back, its image bytes replaced and the whole record rewritten under
			// the same key, so the ad must already be stored.
			DAOAdData adt = GetAdvt(adId, storegr);
			adt._imgdata = imgstream;
			Drop(adId, storegr);
			Persist(adId, adt, storegr);
		}

		public static Vector GetAds(IDevStore storegr)
		{
			IDevStore advstore = (IDevStore)storegr.Get("advtstore");
			// The returned ads follow the Hashtable's key enumeration, which has no defined order;
			// entries with null values are skipped.
			Hashtable ht = (Hashtable) advstore.GetAll();
			Vector l = new Vector();
			Enumeration keys = ht.keys();
			
			while(keys.hasMoreElements())
			{
				Object value = ht.get(keys.nextElement());
				if (value == null) continue;
				DAOAdData ad = (DAOAdData)JSONSerializer.constructObjectFromWebResponse((String)value, "DAOAdData"); 
				l.addElement(ad);
			}
			
			return l;
		}

	}
	/**
	 * Layouts always live in the master store group whatever the event, keyed by the decimal
	 * layout id.
	 */
	public static class LayoutStore
	{
		public static void Persist(int layoutId, String json) {
			IDevStore storegr = _masterStoreGroup._devStore;
			IDevStore store = (IDevStore)storegr.Get("layoutstore");
			store.Set(Integer.toString(layoutId), json);
		}
		
		public static boolean hasLayout(String objectId)
		{
			IDevStore storegr = _masterStoreGroup._devStore;
			IDevStore store = (IDevStore)storegr.Get("layoutstore");
			if (store.hasKey(objectId))  return true;
			return false;
		}
		
		public static void Drop(int layoutId)
		{
			IDevStore storegr = _masterStoreGroup._devStore;
			IDevStore store = (IDevStore)storegr.Get("layoutstore");
			store.Drop(Integer.toString(layoutId));
		}
		
		public static int GetLayoutStoreSize()
		{
			IDevStore storegr = _masterStoreGroup._devStore;
			IDevStore store = (IDevStore)storegr.Get("layoutstore");
			return store.GetStoreSize();
		}
			
		/**
		 * Parses the stored JSON into a Layout bound to eventId and registers it with the layout
		 * manager before returning it; returns null both when nothing is stored and when parsing
		 * fails.
		 */
		public static Layout getLayoutFromStore(String strLayoutId, int eventId)
		{
			IDevStore storegr = _masterStoreGroup._devStore;
			IDevStore store = (IDevStore)storegr.Get("layoutstore");
			String _layout = (String)store.Get(strLayoutId);
			if (_layout == null) return null;
			
			try
			{
				DAOADTLayout adtLayout = new DAOADTLayout();
				adtLayout.fromString(_layout);
				Layout newlayout = new Layout(adtLayout.Layout, adtLayout.Composites, eventId);
				Application.getTheLM().addLayout(newlayout, eventId);
				return newlayout;
			}
			catch(org.json.me.JSONException ex)
			{ 
				RenvoliaException.InnerException(ex);
				ex.printStackTrace();
				//To invalidate the persisted version that cannot be reloaded from storage, 
				// drop these corrupted information from store
				StoreMgr.VersionStore.Drop(Integer.toString(17) + "_" + strLayoutId, _masterStoreGroup._devStore); //update master store
				// strLayoutId must be numeric here because the layout key is rebuilt with
				// parseInt; the version entry dropped just above is the master-store key made of
				// "17_" followed by the same id.
				Drop(Integer.parseInt(strLayoutId));
			}
			return null;
		}

	}
	
	/**
	 * Image bytes are stored as the string from Utilities.Encode and turned back with
	 * Utilities.Decode; an exception while encoding or storing goes to
	 * RenvoliaException.InnerException and nothing is stored or thrown.
	 */
	public static class ImageStore
	{
		public static void Persist(String Id, byte[] value, IDevStore storegr)
		{
			try
			{
				String svalue = Utilities.Encode(value);
				IDevStore store = (IDevStore)storegr.Get("imagestore");
				store.Set(Id, svalue);
			}
			catch(Exception ex) { RenvoliaException.InnerException(ex); }
		}
		
		public static byte[] GetImage(String Id, IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("imagestore");
			String svalue = (String)store.Get(Id);
			if (svalue == null) return null;
			return (byte[])Utilities.Decode(svalue);
		}

		public static void Drop(String Id, IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("imagestore");
			store.Drop(Id);
		}
		
	}

	/**
	 * Holds only a date string per key in the versionstore sub-store; keys have the form
	 * "<objectType>_<id>", which GetVersionInfoTable parses back.
	 */
	public static class VersionStore
	{
		/**
		 * Declared as an inner, non-static class, so each instance needs an enclosing
		 * VersionStore; the shared _vs supplies one for CreateVersionInfo.
		 */
		public class VersionInfo extends WebRequestParam implements IWebResponseParam
		{
			public int _objectType;
	        public int _id;
	        public String _date;
	        
	        public VersionInfo(){}
	        
	        public VersionInfo(int objectType, int id, String date)
	        {
	        	_objectType = objectType;
	            _id = id;
	            _date = date;
	        }
	        
	        /**
	         * Writes the three fields under their own names; fromJSON reads the same names back,
	         * so the two must change together.
	         */
	        public JSONObject toJSON()
		    	      throws org.json.me.JSONException
			{

			    	      JSONObject  vi = new JSONObject();
			    	      vi.put("_objectType", _objectType);
			    	      vi.put("_id", _id);
			    	      vi.put("_date", _date);
			    	    return vi;
			 }
			
		     public void fromJSON(JSONObject obj)
		        			throws org.json.me.JSONException
		     {  
		    	 _objectType =obj.getInt("_objectType");
		    	 _id = obj.getInt("_id");
		    	 _date = obj.getString2("_date");
		     }
		}
		
		static VersionStore _vs = new VersionStore();
		public static VersionInfo CreateVersionInfo()
		{
			return _vs.new VersionInfo();
		}
		
		/**
		 * Only _date is written; the object type and id must already be encoded in Id.
		 */
		public static void Persist(String Id, VersionInfo vi, IDevStore storegr)
		{
			Persist(Id, vi._date, storegr);
		}
		
		public static void Persist(String Id, String date, IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("versionstore");
			store.Set(Id, date);
		}
		
		/**
		 * Fills only _date, which is null when the key is absent; _objectType and _id stay 0.
		 */
		public static VersionInfo GetVersionInfo(String Id, IDevStore storegr)
		{
			VersionStore vs = new VersionStore();
			VersionInfo  vi = vs.new VersionInfo();
			vi._date = Get(Id, storegr);
			return vi;
		}
		
		public static String Get(String key, IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("versionstore");
			return (String)store.Get(key);
		}
		
		public static void Drop(String Id, IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("versionstore");
			store.Drop(Id);
		}
		
		/**
		 * Scans every entry and keeps those whose key prefix equals objectType, rebuilding type
		 * and id from the key; e.g. with objectType 3, key "3_12" holding date d yields a
		 * VersionInfo of type 3, id 12, date d.
		 */
		public static Vector GetVersionInfoTable(int objectType, IDevStore storegr)
		{
			IDevStore store = (IDevStore)storegr.Get("versionstore");
			Hashtable ht = (Hashtable)store.GetAll();
			Vector l = new Vector();
			
			Enumeration keys = ht.keys();
			
			while(keys.hasMoreElements())
			{	
				String key = (String)keys.nextElement();
				String value = (String)ht.get(key);
				if(value == null)
					continue;
				
				// keys have the form "<objectType>_<id>"
				String[] keyParts = Utilities.split_Str(key, "_");
				
				// Every key needs a numeric first part, and matching keys a numeric second part,
				// or parsing throws out of this method.
				int objectTypeId = Integer.parseInt(keyParts[0]);
				if((objectTypeId != objectType))
					continue;
				int id = Integer.parseInt(keyParts[1]);
	            
	           	VersionInfo vi = CreateVersionInfo();
	           	vi._date = value;
	           	vi._objectType = objectTypeId;
	           	vi._id = id;
	           	
	           	l.addElement(vi);
		    }
		    return l;
		}
		
	}

	public static class FilterResultStore
	{
		public static void Persist(DAOFilterRunInfo info, String Id)
		{
		}
		
		/**
		 * For each query in infoList, checks the 1-based condition positions in its pmList and
		 * replaces the tag "[Q=<Id>]" with the query's own SQL when any of those positions holds a
		 * non-empty Value, otherwise with an empty string. Positions are read by index, so
		 * conditionValue must already be sorted with gaps filled, as reOrderConditionalValues
		 * leaves it. E.g. pmList {2} with values ["", "abc"] keeps the query; with a single value
		 * or an empty second one the tag is removed.
		 */
		public static String updateSqlWithQueryInfo(Vector conditionValue, String sql, FilterConditionQuery[] infoList)
		{
			int infoCount = infoList.length;
			String resultSql = sql;
			boolean applyQuery;
			for (int i=0; i<infoCount; i++)
			{
				applyQuery = false;
				//Member Query will be drop if not value exist for member variable session
				FilterConditionQuery queryInfo = infoList[i];
				foreach: for (int mv : queryInfo.pmList)
				{
					// A null list or a position past its end counts as having no value.
					if (conditionValue!=null && conditionValue.size()>(mv-1))
					{
						String memberVar = ((DAOFilterConditionValue)conditionValue.elementAt(mv-1)).Value;
						if (memberVar!=null && memberVar.length()>0)
						{
							applyQuery = true;
							break foreach;
						}
					}
				}
				
				String tagId = String.format("[Q=%s]", queryInfo.Id);
				resultSql = resultSql.replace(tagId, applyQuery ? queryInfo.sql : "");
			}
			
			return resultSql;
		}

		/**
		 * Sorts list in place by Ordinal, then returns a new Vector in which index i holds ordinal
		 * i+1, inserting entries with an empty Value for skipped ordinals. E.g. ordinals [3, 1]
		 * give [1, empty 2, 3]. A repeated ordinal keeps only its first occurrence after sorting,
		 * and ordinals below 1 are dropped, since neither matches current_ordinal.
		 */
		public static Vector reOrderConditionalValues(Vector list)
		{
			list.sort(new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					DAOFilterConditionValue iv1 = (DAOFilterConditionValue)o1; 
					DAOFilterConditionValue iv2 = (DAOFilterConditionValue)o2; 
					
					return Integer.valueOf(iv1.Ordinal).compareTo(iv2.Ordinal);
				}
			});
	
			// fill gaps in the ordinal sequence with empty values
			Vector result = new Vector();
			int current_ordinal = 1;
			for (int i = 0; i < list.size(); i++)
			{
				DAOFilterConditionValue cv = (DAOFilterConditionValue)list.elementAt(i);
				
				while (cv.Ordinal > current_ordinal)
				{
					DAOFilterConditionValue dummy = new DAOFilterConditionValue();
					dummy.Ordinal = current_ordinal;
					dummy.Value = "";
					result.addElement(dummy);
					current_ordinal++;
				}
				if (cv.Ordinal == current_ordinal)
				{
					result.addElement(cv);
					current_ordinal++;
				}
	        }
			return result;
		}
		
		/**
		 * Picks runpresql when non-empty, else the filter's local SQL, strips [SW] markers,
		 * expands conditional query tags, runs the result in the event's filterresstore and then
		 * runs any attribute SQL. Returns null when no SQL is found; an exception goes to
		 * RenvoliaException.InnerException and whatever rows were already fetched are returned, so
		 * a failure in the attribute step still yields the main result.
		 */
		public  static DAOInstanceData GetResult(DAOFilterRunInfo info, String runpresql, int eventId)
		{
			IDevStore devStore = StoreMgr.getDevStore(eventId);
			IDevStore filterStore = (IDevStore)devStore.Get("filterresstore");
			
			String sql="";
			if( (runpresql == null) || (runpresql.length() == 0) ) {
				sql = Application.getTheOfflineHelper().getLocalSQL(info.FilterId);
			} else {
				sql = runpresql;
			}
			if (sql == null)
			{
				return null;
			}

			sql = Utilities.replace(sql, "[SW]", "");
			FilterConditionQuery[] queryInfoList = Application.getTheOfflineHelper().getConditionQueryInfo(info.FilterId);
			
			if (queryInfoList !=null)
			{
				//Re-order conditional values with the ordinal values
				info.ConditionValues = reOrderConditionalValues(info.ConditionValues);
				sql = updateSqlWithQueryInfo(info.ConditionValues, sql, queryInfoList);
			}


			DAOADTGroup group = Application.getTheOfflineHelper().getGroup(info.FilterId);
			String attrSql = Application.getTheOfflineHelper().getAttLocalSQL(info.FilterId);
			
			DAOInstanceData instancedata = null;
			try
			{
				//Contain sub-query calls
				if (sql.indexOf("ACT:") == 0)
				{
					// A leading "ACT:<queryId>;SQL:<query>" is cut down to just <query>; e.g.
					// "ACT:5;SQL:SELECT a" becomes "SELECT a".
					int actPrefixLength = "ACT:".length();
					int sqlMarkerLength = ";SQL:".length();
					int sqlMarkerPos = sql.indexOf(";SQL:");
					
					String queryId = sql.substring(actPrefixLength,sqlMarkerPos);
					sql = sql.substring(sqlMarkerPos+sqlMarkerLength); //Query to be executed
				}

				 instancedata = filterStore.getRowsForLocalSQL(sql, info, group);
				 
				 if (attrSql != null)
				 {
					 // Several attribute statements are joined by "@#"; each is executed in order
					 // after the main rows are fetched.
					 String[] attSqls = Utilities.split_Str(attrSql, "@#");
	                 for (int idx = 0; idx < attSqls.length; idx++)
	                 {
	                     String singlesql = attSqls[idx];
	                     devStore.execRawSql(singlesql, null, info);
	                 }
				 }
			}
			catch(Exception ex) { RenvoliaException.InnerException(ex); }
			
			
			return instancedata;	

		}
		
		/**
		 * Returns null when eventId matches neither loaded group or when the query throws, the
		 * exception going to RenvoliaException.InnerException.
		 */
		public static DAOInstanceData GetRowsForRawSQL(String SQL, String[] dataElements, int eventId)
		{
			IDevStore devStore = StoreMgr.getDevStore(eventId);
			
			if(null == devStore) {
				return null;
			}
			IDevStore filterresstore = (IDevStore)devStore.Get("filterresstore");
			try{
				return filterresstore.getRowsForRawSQL(SQL, dataElements);
			}
			catch(Exception ex) { RenvoliaException.InnerException(ex); }
			
			return null;
		}
		
		/**
		 * Same group lookup and failure handling as GetRowsForRawSQL, with group passed on to the
		 * local-SQL query.
		 */
		public static DAOInstanceData GetRowsForRawLocalSQL(String SQL, String[] dataElements, DAOADTGroup group, int eventId)
		{
			
			IDevStore devStore = StoreMgr.getDevStore(eventId);
			
			if(null == devStore) {
				return null;
			}
				
			IDevStore filterresstore = (IDevStore)devStore.Get("filterresstore");
			try{
				return filterresstore.getRowsForRawLocalSQL(SQL, dataElements, group);
			}
			catch(Exception ex) { RenvoliaException.InnerException(ex); }
			
			return null;
		}
	}
	
	/**
	 * An empty master device store counts as the first launch.
	 */
	public static boolean isFirstRun()
	{
		IDevStore devstore = _masterStoreGroup._devStore;
		if(devstore.GetStoreSize() <= 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Each getter below follows one rule: the master group answers the master event id, the loaded
	 * event group answers its own id, and any other id, including an event id after
	 * ResetEventStore, yields null.
	 */
	public static AdMgr getAdMgr(int eventId)
	{
		if(eventId == Application.getMasterEventId())
			return _masterStoreGroup._adMgr;
		if(_eventStoreGroup != null && eventId == _eventStoreGroup._eventId)
			return _eventStoreGroup._adMgr;
		return null;
	}
	
	public static ConfPropertyMgr getConfPropertyMgr(int eventId)
	{
		if(eventId == Application.getMasterEventId())
			return _masterStoreGroup._confPropMgr;
		if(_eventStoreGroup != null && eventId == _eventStoreGroup._eventId)
			return _eventStoreGroup._confPropMgr;
		return null;
	}
	
	public static ConfActionMgr getConfActionMgr(int eventId)
	{
		if(eventId == Application.getMasterEventId())
			return _masterStoreGroup._confActionMgr;
		if(_eventStoreGroup != null && eventId == _eventStoreGroup._eventId)
			return _eventStoreGroup._confActionMgr;
		return null;
	}
	
	public static EventLabelMgr getEventLabelMgr(int eventId)
	{
		if(eventId == Application.getMasterEventId())
			return _masterStoreGroup._eventLableMgr;
		if(_eventStoreGroup != null && eventId == _eventStoreGroup._eventId)
			return _eventStoreGroup._eventLableMgr;
		return null;
	}
	
	public static ConfMenuItemMgr getConfMenuItemMgr(int eventId)
	{
		if(eventId == Application.getMasterEventId())
			return _masterStoreGroup._confMenuMgr;
		if(_eventStoreGroup != null && eventId == _eventStoreGroup._eventId)
			return _eventStoreGroup._confMenuMgr;
		return null;
	}
	
	public static IDevStore getDevStore(int eventId)
	{
		if(eventId == Application.getMasterEventId())
			return _masterStoreGroup._devStore;
		if(_eventStoreGroup != null && eventId == _eventStoreGroup._eventId)
			return _eventStoreGroup._devStore;
		return null;
	}
	
	public static Constants.GlobalConfig getGlobalConfig(int eventId)
	{
		if(eventId == Application.getMasterEventId())
			return _masterStoreGroup._globalConfig;
		if(_eventStoreGroup != null && eventId == _eventStoreGroup._eventId)
			return _eventStoreGroup._globalConfig;
		return null;
	}
	
	public static Constants.ConferenceMgr getConferenceMgr(int eventId)
	{
		if(eventId == Application.getMasterEventId())
			return _masterStoreGroup._conferenceMgr;
		if(_eventStoreGroup != null && eventId == _eventStoreGroup._eventId)
			return _eventStoreGroup._conferenceMgr;
		return null;
	}
	
	public static NotifyMgr getNotifyMgr(int eventId)
	{
		if (eventId == Application.getMasterEventId()) {
			return _masterStoreGroup._notifyMgr;
			}
		if(_eventStoreGroup != null && eventId == _eventStoreGroup._eventId)
			return _eventStoreGroup._notifyMgr;
		return null;
	}

	public static boolean checkDataBaseFileExistence(int eventId) {
		return ADDStore.checkIfDataBaseFileExists(eventId);
	}
	
	/**
	 * Reads the highest cVersion from MCSchema in the event's database. A null result, e.g. when
	 * no loaded group matches eventId, raises an exception; an empty table yields 0. The value is
	 * the first field of the first record, parsed as an int.
	 */
	public static int schemaVersionForEvent(int eventId) throws Exception
	{
		DAOInstanceData ins = FilterResultStore.GetRowsForRawSQL("SELECT cVersion FROM MCSchema ORDER BY cVersion DESC LIMIT 1", null, eventId);
		
		if(ins == null)
			throw new Exception("failed to get schema version");
		return Integer.parseInt(
				(ins.RecordList != null && ins.RecordList.size() > 0)?
						((DAOPropertyData)((DAOInstanceData)ins.RecordList.elementAt(0)).DataList.elementAt(0)).Value
						:"0");
	}
	
	/**
	 * Set only by init and never cleared in this class.
	 */
	static StoreGroup _masterStoreGroup;
	/**
	 * The single loaded event group, replaced by initEventStore and set to null by
	 * ResetEventStore.
	 */
	static StoreGroup _eventStoreGroup;
}

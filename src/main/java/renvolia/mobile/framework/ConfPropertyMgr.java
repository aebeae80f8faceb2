/*
 * Keeps an in-memory map of conference properties keyed by property id. Init fills the map from
 * one SQL query, and the lookup methods read it under a static lock shared by all instances.
 * Selection and visibility are stored as booleans that are false only when the column holds 0.
 * Until Init has loaded a property, lookups treat it as absent, but GetPropertySelection still
 * reports it as selected.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOConfProperty;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class ConfPropertyMgr
{
    /**
     * Static, so every instance locks on the same object although each has its own map.
     */
    private static Object    _Lock        = new Object();

    private Hashtable<String, DAOConfProperty> _mapConfProperty    = new Hashtable<String, DAOConfProperty>();

    private static String CPSELECT = "SELECT PropertyID, Selected, PropOrder, Label, ListAlias, Visible, cSection, cIcon from ConfProperty ORDER BY ConferenceID";
    
    public boolean HasProperty(int propID) {
    	String skey = String.format(Locale.US, "%d", propID);
        synchronized(_Lock) {
            if (_mapConfProperty.containsKey(skey))
            	return true;
        }
        return false;
    }
    
    /**
     * Defaults to true for an unknown id, so a missing property reads as selected.
     */
    public boolean GetPropertySelection(int propID) {
    	String skey = String.format(Locale.US, "%d", propID);
        synchronized(_Lock) {
            if (_mapConfProperty.containsKey(skey))
            	return _mapConfProperty.get(skey).isSelected();
        }
        return true;
    }
    
    public DAOConfProperty GetConfProperty(int propID) {
    	String skey = String.format(Locale.US, "%d", propID);
        synchronized(_Lock) {
            if (_mapConfProperty.containsKey(skey))
            	return _mapConfProperty.get(skey);
        }
        return null;
    }
    
    /**
     * Scans every entry for an exact, case-sensitive alias match and returns the first one found,
     * or -1 if none matches. Hashtable order is unspecified, so when aliases are duplicated, which
     * id comes back is not fixed.
     */
    public int GetPropertyID(String listAlias) {
    	// Formatting with %s turns a null argument into the text null, which is then compared as
    	// an ordinary string.
    	String listAliasKey = String.format(Locale.US, "%s", listAlias);
        synchronized(_Lock) {
        	Enumeration<String> keys = _mapConfProperty.keys();
        	while (keys.hasMoreElements()) {
        		String k = keys.nextElement();
        		DAOConfProperty confProp = _mapConfProperty.get(k);
        		if (confProp.getListAlias() != null && confProp.getListAlias().equals(listAliasKey)) {
        			return confProp.getPropertyId();
        		}
        	}
        }
        return -1;
    }
    
    /**
     * Errors are printed and swallowed, and the map is cleared only after the query succeeds. A
     * later row with the same id replaces an earlier one.
     */
    public void Init(int confId) {
    	try {
    	DAOInstanceData rs;
		rs = StoreMgr.FilterResultStore.GetRowsForRawSQL(CPSELECT, null, confId);
    	
        synchronized(_Lock) {
            _mapConfProperty.clear();
        	if (rs.RecordList != null) {
        		int recCnt = rs.RecordList.size();
        		for (int i = 0; i < recCnt; i++) {
        			DAOInstanceData did = (DAOInstanceData)rs.RecordList.elementAt(i);
        			// Columns are read by position in the order of CPSELECT; a null or non-numeric
        			// id throws, ends the load, and leaves the rows before it in the map.
        			int propId = Integer.parseInt(((DAOPropertyData)did.DataList.elementAt(0)).Value);
        			DAOPropertyData s = ((DAOPropertyData)did.DataList.elementAt(1));
        			// Example: Selected holding null or 1 gives true, and 0 gives false.
        			boolean sel = (s.Value == null || !s.Value.equals("0"));
        			int ord = Integer.parseInt(((DAOPropertyData)did.DataList.elementAt(2)).Value);
        			String label = ((DAOPropertyData)did.DataList.elementAt(3)).Value;
        			String listAlias = ((DAOPropertyData)did.DataList.elementAt(4)).Value;
        			DAOPropertyData v = ((DAOPropertyData)did.DataList.elementAt(5));
        			boolean visible = (v.Value == null || !v.Value.equals("0"));
        			String section = ((DAOPropertyData)did.DataList.elementAt(6)).Value;
        			String icon = ((DAOPropertyData)did.DataList.elementAt(7)).Value;
        			
        			DAOConfProperty confProp = new DAOConfProperty(propId, sel, ord, label, listAlias, visible, section, icon);
        			String skey = String.format(Locale.US, "%d", propId);
        			_mapConfProperty.put(skey, confProp);
        		}
        	}
        }
    	} catch(Exception e) { e.printStackTrace(); }
    }
}

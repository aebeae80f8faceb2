/*
 * Caches a conference's visible menu items in memory, grouped by menu id, and answers lookups from
 * that cache. init runs one SQL query through the filter result store, rebuilds the map under a
 * shared static lock, and starts an image request for each item that has an icon. The getters read
 * the map under the same lock and return null until init has stored items for that menu. Items
 * keep the query's order, which sorts by menu and then by item order.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOConfMenuItem;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class ConfMenuItemMgr
{
    /**
     * Static, so all instances share one lock even though each instance has its own map.
     */
    static Object	_Lock	= new Object();

    /**
     * Keys are menu ids written as decimal strings; each Vector holds DAOConfMenuItem objects in
     * item order.
     */
    Hashtable<String, Vector> _mapConfMenuItem	= new Hashtable<String, Vector>();
    
    static String CMSELECT = "SELECT MenuId, MenuItemKey, ItemOrder, " +
    		"Label, Icon, ItemData, Visible " +
    		"from ConfMenuItem ORDER BY ConferenceId, MenuId, ItemOrder";
    
    /**
     * Returns the cached Vector itself, so any change the caller makes affects the cache; returns
     * null if the menu has no visible items.
     */
    public Vector<DAOConfMenuItem> getMenuItems(int menuId)
    {
    	String skey = String.format(Locale.US, "%d", menuId);
    	synchronized(_Lock) {
    		if (_mapConfMenuItem.containsKey(skey)) {
    			return _mapConfMenuItem.get(skey);
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Compares keys without regard to case; a null menuItemKey argument matches nothing.
     */
    public DAOConfMenuItem getMenuItem(int menuId, String menuItemKey) {
    	String skey = String.format(Locale.US, "%d", menuId);
    	synchronized(_Lock) {
    		if (_mapConfMenuItem.containsKey(skey)) {
    			Vector lMenuItems = _mapConfMenuItem.get(skey);
    			for (int i = 0; i < lMenuItems.size(); i++) {
    				DAOConfMenuItem menuItem = (DAOConfMenuItem) lMenuItems.get(i);
    				if (menuItem.getMenuItemKey().equalsIgnoreCase(menuItemKey)) {
    					return menuItem;
    				}
    			}
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Any failure, such as a non-numeric id, is printed and swallowed. The map is cleared only
     * after the query returns, so a failing query leaves the old items in place, while a failure
     * partway through the loop leaves a partial map.
     */
    public void init(int conferenceId) {
    	try {
    	DAOInstanceData rs;
		rs = StoreMgr.FilterResultStore.GetRowsForRawSQL(CMSELECT, null, conferenceId);
    	
        synchronized(_Lock) {
            _mapConfMenuItem.clear();
        	if (rs.RecordList != null) {
        		int recCnt = rs.RecordList.size();
        		for (int i = 0; i < recCnt; i++) {
        			DAOInstanceData did = (DAOInstanceData)rs.RecordList.elementAt(i);
        			// Columns are read by position and must follow the column order of CMSELECT.
        			int menuId = Integer.parseInt(((DAOPropertyData)did.DataList.elementAt(0)).Value);
        			String menuItemKey = ((DAOPropertyData)did.DataList.elementAt(1)).Value;
        			int itemOrder = Integer.parseInt(((DAOPropertyData)did.DataList.elementAt(2)).Value);
        			String label = ((DAOPropertyData)did.DataList.elementAt(3)).Value;
        			String icon = ((DAOPropertyData)did.DataList.elementAt(4)).Value;
        			String itemData = ((DAOPropertyData)did.DataList.elementAt(5)).Value;
        			String v = ((DAOPropertyData)did.DataList.elementAt(6)).Value;
        			
        			// Only the exact string 0 hides an item; null or any other value keeps it.
        			if (confMenuItemVisible(v) == 0) { continue; }
        			
        			if (icon != null && icon.length() > 0) {
        			    // The empty callback ignores the result of the image request.
        			    final INotify notify = new INotify() {
        			    	public void Notify(ExecutionContext context, Response rs) { }
        			    };
    					ImageMgr.getImage(new Cookie("GET_IMAGE", conferenceId), icon, notify);
        			}
        			
        			DAOConfMenuItem menuItem = new DAOConfMenuItem(menuId, menuItemKey, itemOrder, label, icon, itemData);
        			String skey = String.format(Locale.US, "%d", menuId);
        			Vector lMenuItems = _mapConfMenuItem.get(skey);
        			if (lMenuItems == null) {
        				lMenuItems = new Vector<DAOConfMenuItem>();
        				_mapConfMenuItem.put(skey, lMenuItems);
        			}
        			lMenuItems.add(menuItem);
        		}
        	}
        }
    	} catch(Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Returns 0 only for the string 0 and 1 otherwise. Example: 0 gives 0, while 1, yes or null
     * give 1.
     */
    int confMenuItemVisible(String value) {
    	if (value != null) {
    		if (value.equals("0")) {
    			return 0;
    		}
    	}
    	
    	// Valid value or null value.
    	return 1;
    }
}

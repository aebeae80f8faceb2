/*
 * Parses menu metadata: the menu from "M" and its items from "IT", kept both as the parsed array
 * and in Items, keyed by each item's Id written as a decimal string.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import java.util.Hashtable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTMenu implements IWebResponseParam {
  public Hashtable Items = new Hashtable();
  
  public DAOLayoutMenu Menu;
  
  public DAOLayoutMenuItem[] menuItems = null;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Menu = new DAOLayoutMenu();
    this.Menu.fromJSON(json.getJSONObject("M"));
    this.menuItems = (DAOLayoutMenuItem[])json.optArray("IT", "DAOLayoutMenuItem");
    DAOLayoutMenuItem[] items = this.menuItems;
    if (items != null) {
      int count = items.length;
      for (int index = 0;; index++) {
        if (index < count) {
          DAOLayoutMenuItem item = items[index];
          // Hashtable keys are unique, so two items with the same Id leave only the later one in
          // Items, while menuItems still holds both.
          this.Items.put(Integer.toString(item.Id), item);
          continue;
        } 
        return;
      } 
    } 
  }
}

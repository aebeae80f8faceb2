package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One cell of a menu, {"MenuId":int,"MenuItemId":int,"Order":int,"Level":int,"Visible":int}:
 * MenuItemId is the Id of a DAOLayoutMenuItem of the same menu; Visible 0 hides it.
 */
public class DAOLayoutMenuCell implements IWebResponseParam {
  public int MenuId;
  
  public int MenuItemId;
  
  public int Order;
  
  public int Level;
  
  public int Visible;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.MenuId = json.optInt("MenuId");
    this.MenuItemId = json.optInt("MenuItemId");
    this.Order = json.optInt("Order");
    this.Level = json.optInt("Level");
    // A missing Visible reads as 0, so a cell without the key is hidden.
    this.Visible = json.optInt("Visible");
  }
}

package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * What a login form field is used for, {"PropertyId":int,"PropUsageType":int}: 1 user name,
 * 2 or 4 password, 5 device id.
 */
public class DAOLoginSchemeMapping implements IWebResponseParam {
  public int PropertyId;
  
  public int PropUsageType;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.PropertyId = json.optInt("PropertyId");
    // A missing PropUsageType reads as 0, which matches none of the listed uses.
    this.PropUsageType = json.optInt("PropUsageType");
  }
}

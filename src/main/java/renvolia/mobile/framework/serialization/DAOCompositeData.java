package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One named setting of a composite, {"Name":str,"Value":str} (Constants.CompositeData names the
 * keys).
 */
public class DAOCompositeData implements IWebResponseParam {
  public String Name;
  
  public String Value;
  
  /**
   * Both values default to "". Composite.getCDValue matches Name case-insensitively.
   */
  public void fromJSON(JSONObject json) throws JSONException {
    this.Name = json.optString2("Name", "");
    this.Value = json.optString2("Value", "");
  }
}

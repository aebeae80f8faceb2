/*
 * Carries one key/value pair in both directions. The two-argument constructor or fromJSON fills
 * it, and toJSON writes it back as {"Key","Value"}.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A key/value pair, {"Key":str,"Value":str}; the request context's Data list is made of these.
 */
public class DAOKVP extends WebRequestParam implements IWebResponseParam {
  public String Key;
  
  public String Value;
  
  public DAOKVP() {}
  
  /**
   * Both strings are kept as given, without checks.
   */
  public DAOKVP(String key, String value) {
    this.Key = key;
    this.Value = value;
  }
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Key = json.optString2("Key");
    this.Value = json.optString2("Value");
  }
  
  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("Key", this.Key);
    // A missing Value is sent as JSON null, so the "Value" key always appears in the output.
    json.put("Value", (this.Value == null) ? JSONObject.NULL : this.Value);
    return json;
  }
}

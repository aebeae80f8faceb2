/*
 * Carries one positional parameter of a filter run in both directions: fromJSON fills Ordinal and
 * Value from a reply, and toJSON writes them back for a request.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One condition value of a filter run, {"Ordinal":int,"Value":str|null}: Ordinal is 1-based and
 * fills the filter's @Pm<Ordinal>.
 */
public class DAOFilterConditionValue extends WebRequestParam implements IWebResponseParam {
  public int Ordinal;
  
  public String Value;
  
  public DAOFilterConditionValue() {}
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Ordinal = json.optInt("Ordinal");
    this.Value = json.optString2("Value");
  }
  
  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("Ordinal", this.Ordinal);
    // A null Value is written as JSON null, so the key stays in the object; a plain null would
    // remove the key instead.
    json.put("Value", (this.Value == null) ? JSONObject.NULL : this.Value);
    return json;
  }
}

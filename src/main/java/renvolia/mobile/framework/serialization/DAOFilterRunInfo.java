package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A filter to run with its condition values: {"FilterId":int,"ConditionValues":[<DAOFilterConditionValue>..]}.
 * It is the parameter of EZREADER_RUN_FILTER and the input of local filter runs.
 */
public class DAOFilterRunInfo extends WebRequestParam implements IWebResponseParam {
  public int FilterId;
  
  /**
   * DAOFilterConditionValue elements; may be null.
   */
  public Vector ConditionValues;
  
  public DAOFilterRunInfo() {}
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.FilterId = json.optInt("FilterId");
    // Elements are built as DAOFilterConditionValue, and the list may be null when the key is
    // missing.
    this.ConditionValues = json.optVector("ConditionValues", "DAOFilterConditionValue");
  }
  
  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("FilterId", this.FilterId);
    json.put("ConditionValues", this.ConditionValues);
    return json;
  }
}

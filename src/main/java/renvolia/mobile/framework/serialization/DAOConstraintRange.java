package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The allowed range of a numeric field, {"Min":int,"Max":int} (becomes an IntRange). ConstraintId
 * is set by DAOConstraint.
 */
public class DAOConstraintRange implements IWebResponseParam {
  /**
   * This is not in the JSON, so it stays 0 until DAOConstraint sets it.
   */
  public int ConstraintId;
  
  public int Min;
  
  public int Max;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Min = json.optInt("Min");
    this.Max = json.optInt("Max");
  }
}

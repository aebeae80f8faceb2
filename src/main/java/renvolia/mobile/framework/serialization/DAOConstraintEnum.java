package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One option of an enumerated field, {"Value":int,"Text":str} (becomes an EnumOption).
 * ConstraintID is set by DAOConstraint.
 */
public class DAOConstraintEnum implements IWebResponseParam {
  /**
   * This is not in the JSON, so it stays 0 until DAOConstraint sets it.
   */
  public int ConstraintID;
  
  public int Value;
  
  public String Text;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Value = json.optInt("Value");
    this.Text = json.optString2("Text", "");
  }
}

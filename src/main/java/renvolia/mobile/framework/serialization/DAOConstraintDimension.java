package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The display size of an image field, {"Width":int,"Height":int} in dp. ConstraintId is set by
 * DAOConstraint.
 */
public class DAOConstraintDimension implements IWebResponseParam {
  /**
   * This is not in the JSON, so it stays 0 until DAOConstraint sets it.
   */
  public int ConstraintId;
  
  public int Width;
  
  public int Height;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Width = json.optInt("Width");
    this.Height = json.optInt("Height");
  }
}

package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A dynamic cell of a layout; the app uses only the layout it belongs to (set by DAOLayout).
 */
public class DAOLayoutDynamicCell implements IWebResponseParam {
  public int LayoutId;
  
  public void fromJSON(JSONObject json) throws JSONException {
    // This is 0 when the JSON has no LayoutId.
    this.LayoutId = json.optInt("LayoutId");
  }
}

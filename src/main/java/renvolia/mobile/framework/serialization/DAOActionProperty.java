package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A property of an action (DAOAction.Properties, key "PR"). The app reads none of its values.
 */
public class DAOActionProperty implements IWebResponseParam {
  /**
   * Nothing is read. The class exists so that arrays of it can be built by type name.
   */
  public void fromJSON(JSONObject json) throws JSONException {}
}

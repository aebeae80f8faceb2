package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * An attachment of an instance (DAOInstanceData.Attachments). The app reads none of its values.
 */
public class DAOAttachmentInfo implements IWebResponseParam {
  /**
   * Nothing is read. The class exists so that arrays of it can be built by type name.
   */
  public void fromJSON(JSONObject json) throws JSONException {}
}

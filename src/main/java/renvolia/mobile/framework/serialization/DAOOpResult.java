package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.EventLabelMgr;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The result of an operation, {"ID":int,"Error":int,"Message":str}: Error 0 means success, and
 * Message is shown to the user.
 */
public class DAOOpResult implements IWebResponseParam {
  public int ID;
  
  public int Error;
  
  private String Message;
  
  public DAOOpResult() {}
  
  /**
   * The message is shown in the event's wording (EventLabelMgr) when the event has a label for it.
   */
  public void setMessage(String message, int eventId) {
    EventLabelMgr labels = Application.getTheEL(eventId);
    // Without labels for the event, the message is kept as given.
    this.Message = (labels != null) ? labels.GetCompositeString(message) : message;
  }
  
  public String getMessage() {
    return this.Message;
  }
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.ID = json.optInt("ID");
    this.Error = json.optInt("Error");
    // Taken raw, without the event's wording. setMessage applies that.
    this.Message = json.optString2("Message");
  }
}

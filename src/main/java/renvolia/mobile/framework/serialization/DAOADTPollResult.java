package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The server's answer to a poll submission, {"Message":str,"ErrorCode":int}: the message is shown;
 * ErrorCode 0 is success and -100 sends the user back.
 */
public class DAOADTPollResult implements IWebResponseParam {
  /**
   * Shown to the user as it arrives.
   */
  public String Message;
  
  public int ErrorCode;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Message = json.optString2("Message");
    // A missing ErrorCode reads as 0, so a reply without one counts as success.
    this.ErrorCode = json.optInt("ErrorCode");
  }
}

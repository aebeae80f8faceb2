/*
 * Parses an authentication result: error code and message, registration and login state, token,
 * user id and name, next layout id, key field id and a data string, each read under a key spelled
 * like its field.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAuthResult implements IWebResponseParam {
  public DAOInstanceData AttData;
  
  public String Data;
  
  public int ErrorCode;
  
  public String ErrorMsg;
  
  public int IsRegistered;
  
  public int KeyFieldID;
  
  public int LoggedIn;
  
  public int NextLayoutId;
  
  public int RegStatus;
  
  public String Token;
  
  public int UserId;
  
  public String UserName;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.ErrorCode = json.getInt("ErrorCode");
    this.ErrorMsg = json.getString2("ErrorMsg");
    this.IsRegistered = json.getInt("IsRegistered");
    this.LoggedIn = json.getInt("LoggedIn");
    this.KeyFieldID = json.getInt("KeyFieldID");
    this.NextLayoutId = json.getInt("NextLayoutId");
    this.Token = json.getString2("Token");
    this.UserId = json.getInt("UserId");
    this.UserName = json.getString2("UserName");
    this.Data = json.getString2("Data");
    // AttData is always created, so callers get an empty instance instead of null when the
    // response has no "AttData" object.
    this.AttData = new DAOInstanceData();
    if (json.optJSONObject("AttData") != null)
      this.AttData.fromJSON(json.getJSONObject("AttData")); 
  }
}

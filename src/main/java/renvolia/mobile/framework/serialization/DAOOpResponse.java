package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The server's reply envelope, {"Ret":int,"Msg":str,"Obj":...}: Ret 0 means success. fromJSON keeps
 * Obj as the raw JSON value (null for JSON null); JSONSerializer then builds it as the call's type.
 */
public class DAOOpResponse implements IWebResponseParam {
  public int Ret;
  
  public String Msg;
  
  public Object Obj;
  
  public void fromJSON(JSONObject json) throws JSONException {
    // getInt rather than optInt: a missing or non-numeric Ret throws, so Ret is required.
    this.Ret = json.getInt("Ret");
    this.Msg = json.optString2("Msg", "");
    Object obj = json.opt("Obj");
    // JSON null becomes Java null, so JSONSerializer sees "no object".
    this.Obj = (obj == JSONObject.NULL) ? null : obj;
  }
}

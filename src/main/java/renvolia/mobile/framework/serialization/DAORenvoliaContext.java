/*
 * Serializes the request context: the profile and session GUIDs plus a Data list of key/value
 * pairs describing the device, the event and the app, and, when available, the schema version and
 * cookie values.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAORenvoliaContext extends WebRequestParam {
  public Object Cookie;
  
  public Vector Data;
  
  public int EventId;
  
  public String InvokeCallContext;
  
  public String ProfileGUID;
  
  public int SchemaVersion;
  
  public String SessionGUID;
  
  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    int deviceType = Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE);
    json.put("ProfileGUID", this.ProfileGUID);
    json.put("SessionGUID", this.SessionGUID);
    // Pairs are added in a fixed order: mc holding the configured device type, then imei, ev and
    // ap, then sv only when SchemaVersion is above zero.
    Vector<DAOKVP> vector = new Vector();
    DAOKVP mcPair = new DAOKVP("mc", Integer.toString(deviceType));
    String str = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
    DAOKVP imeiPair = new DAOKVP("imei", str);
    DAOKVP eventPair = new DAOKVP("ev", Integer.toString(this.EventId));
    str = ADDApp.getTheApp().getAppInfo();
    DAOKVP appPair = new DAOKVP("ap", str);
    vector.addElement(mcPair);
    vector.addElement(imeiPair);
    vector.addElement(eventPair);
    vector.addElement(appPair);
    if (this.SchemaVersion > 0)
      vector.addElement(new DAOKVP("sv", Integer.toString(this.SchemaVersion))); 
    // getClass().equals matches only an exact Cookie, not a subclass; in that case context1 is
    // always sent and userid only when it is positive.
    if (this.Cookie.getClass().equals(Cookie.class)) {
      Cookie cookie = (Cookie)this.Cookie;
      vector.addElement(new DAOKVP("context1", cookie.getContext1()));
      if (cookie.getUserId() > 0)
        vector.addElement(new DAOKVP("userid", Integer.toString(cookie.getUserId()))); 
    } 
    json.put("Data", vector);
    return json;
  }
}

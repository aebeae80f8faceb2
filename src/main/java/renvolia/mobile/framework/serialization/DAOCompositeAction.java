package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * An action placed on a composite, {"ActionId":int,"Name":str,"Style":int,"Position":int,
 * "ConditionKey":str}: ActionId is a DAOAction Id of the layout response, Name an optional label
 * ("" = the action's name), Style 3 hides it, and ConditionKey ("" = always) is "expr=value" or
 * "0=<sql>" (shown when the SQL gives 1).
 */
public class DAOCompositeAction implements IWebResponseParam {
  public int ActionId;
  
  public String Name;
  
  public int Style;
  
  public int Position;
  
  public String ConditionKey;
  
  /**
   * Name and ConditionKey default to "", which means "use the action's name" and "always shown".
   */
  public void fromJSON(JSONObject json) throws JSONException {
    this.ActionId = json.optInt("ActionId");
    this.Name = json.optString2("Name", "");
    this.Style = json.optInt("Style");
    this.Position = json.optInt("Position");
    this.ConditionKey = json.optString2("ConditionKey", "");
  }
}

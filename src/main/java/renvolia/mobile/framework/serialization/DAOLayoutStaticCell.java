package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One fixed cell of a layout, {"Ordinal":int,"CompositeType":int,"Visible":int,"ConditionKey":str}:
 * the k-th visible cell shows the layout's k-th composite. ConditionKey (null = always) is an
 * expression over the layout's instance data that decides whether the cell is rendered. LayoutId
 * is set by DAOLayout.
 */
public class DAOLayoutStaticCell implements IWebResponseParam {
  public int LayoutId;
  
  public int Ordinal;
  
  public int CompositeType;
  
  public int Visible;
  
  public String ConditionKey;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.LayoutId = json.optInt("LayoutId");
    this.Ordinal = json.optInt("Ordinal");
    this.CompositeType = json.optInt("CompositeType");
    this.Visible = json.optInt("Visible");
    // No default here, because null means the cell is always rendered.
    this.ConditionKey = json.optString2("ConditionKey");
  }
}

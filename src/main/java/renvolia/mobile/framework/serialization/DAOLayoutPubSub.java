package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A pub/sub route of a layout, {"EventType":int,"SourceOrdinal":int,"TargetOrdinal":int,
 * "TargetLayoutId":int,"Action":int}: when cell SourceOrdinal raises EventType, Action 1 loads
 * layout TargetLayoutId (or, when it is 0, the layout whose id is the event's scope value), and
 * Action 2 refreshes cell TargetOrdinal of the same layout with the event's contexts. LayoutId is
 * set by DAOLayout.
 */
public class DAOLayoutPubSub implements IWebResponseParam {
  public int LayoutId;
  
  public int EventType;
  
  public int SourceOrdinal;
  
  public int TargetOrdinal;
  
  public int TargetLayoutId;
  
  public int Action;
  
  public void fromJSON(JSONObject json) throws JSONException {
    // This is read from the JSON here and is also set by DAOLayout.
    this.LayoutId = json.optInt("LayoutId");
    this.EventType = json.optInt("EventType");
    this.SourceOrdinal = json.optInt("SourceOrdinal");
    this.TargetOrdinal = json.optInt("TargetOrdinal");
    // 0 means "use the event's scope value" for Action 1.
    this.TargetLayoutId = json.optInt("TargetLayoutId");
    // A missing Action reads as 0, which neither loads nor refreshes.
    this.Action = json.optInt("Action");
  }
}

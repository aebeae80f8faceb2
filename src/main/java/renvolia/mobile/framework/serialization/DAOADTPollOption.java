package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One choice of a poll question, {"Id":int,"Text":str,"Order":int}; a vote's OptionId is this Id.
 */
public class DAOADTPollOption implements IWebResponseParam {
  public int Id;
  
  public String Text;
  
  public int Order;
  
  public void fromJSON(JSONObject json) throws JSONException {
    // A vote's OptionId matches this Id. OptionId -1 marks a free text answer instead of any
    // option.
    this.Id = json.optInt("Id");
    this.Text = json.optString2("Text");
    this.Order = json.optInt("Order");
  }
}

/*
 * Parses a layout response: keeps the raw JSON text in webResponse, the layout definition from
 * "LT" and its composites from "CO", each parsed as a DAOADTComposite. fromString parses text
 * first and then delegates to fromJSON.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTLayout implements IWebResponseParam {
  public DAOADTComposite[] Composites;
  
  public DAOLayout Layout;
  
  public String webResponse;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.webResponse = json.toString();
    this.Layout = new DAOLayout();
    this.Layout.fromJSON(json.getJSONObject("LT"));
    this.Composites = (DAOADTComposite[])json.optArray("CO", "DAOADTComposite");
  }
  
  public void fromString(String text) throws JSONException {
    fromJSON(new JSONObject(text));
  }
}

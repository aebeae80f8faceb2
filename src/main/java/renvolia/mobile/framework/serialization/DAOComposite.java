package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A composite definition (the "C" of a layout response's composite): {"Id":int,"Name":str,
 * "CompositeType":int,"DataSource":int,"Height":str,"CompositeActions":[..],"CompositeData":[..]}.
 * CompositeType: 1 table, 2 form, 4 menu, 5 login, 7 html, 9 search, 10 password, 16 poll, 18 ad,
 * 25 custom. DataSource is the filter id of its data. Height is an optional screen ratio ("0.5").
 * Name is "" and the arrays are empty when not given.
 */
public class DAOComposite implements IWebResponseParam {
  public int Id;
  
  public String Name;
  
  public int CompositeType;
  
  public int DataSource;
  
  public String Height;
  
  public DAOCompositeAction[] CompositeActions;
  
  public DAOCompositeData[] CompositeData;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Id = json.optInt("Id");
    // Name defaults to "", but Height has no default and may be left unset.
    this.Name = json.optString2("Name", "");
    this.CompositeType = json.optInt("CompositeType");
    this.DataSource = json.optInt("DataSource");
    this.Height = json.optString2("Height");
    this.CompositeActions = (DAOCompositeAction[])json.optArray("CompositeActions", "DAOCompositeAction");
    // Both arrays are replaced by empty ones, so callers can loop over them without a null check.
    if (this.CompositeActions == null)
      this.CompositeActions = new DAOCompositeAction[0]; 
    this.CompositeData = (DAOCompositeData[])json.optArray("CompositeData", "DAOCompositeData");
    if (this.CompositeData == null)
      this.CompositeData = new DAOCompositeData[0]; 
  }
}

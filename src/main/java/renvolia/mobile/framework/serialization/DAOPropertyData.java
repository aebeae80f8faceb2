package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One property value of an instance: {"Id":int,"Path":str,"Value":str|null}. In query results Id is
 * the column index and Path the column name.
 */
public class DAOPropertyData extends WebRequestParam implements IWebResponseParam {
  public int Id;
  
  public String Path;
  
  public String Value;
  
  public DAOPropertyData() {}
  
  public DAOPropertyData(int id, String path, String value) {
    this.Id = id;
    this.Path = path;
    this.Value = value;
  }
  
  /**
   * The field id: the property id, followed by "_" and the path when there is one ("2300101" or
   * "2300101_12000345").
   */
  public String getUId() {
    // An empty Path is treated like no Path, so the id alone is returned.
    if (this.Path == null || this.Path.length() == 0)
      return Integer.toString(this.Id); 
    return Integer.toString(this.Id) + "_" + this.Path;
  }
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Id = json.optInt("Id");
    this.Path = json.optString2("Path");
    this.Value = json.optString2("Value");
  }
  
  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("Id", this.Id);
    json.put("Path", this.Path);
    // A null Value is written as JSON null, so the "Value" key is always present.
    json.put("Value", (this.Value == null) ? JSONObject.NULL : this.Value);
    return json;
  }
}

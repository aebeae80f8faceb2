package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One field of a group (form, list, login, search): {"Id":int,"Path":str,"Name":str,"Type":int,
 * "Mandatory":int,"ReadOnly":int,"Visible":int,"ConstraintId":int}. Id is the property id, Path the
 * related property it is reached through (empty for a property of the object itself), Name the
 * label and Type the data type (5 enumerated, 7/13/14 dates, ...). Mandatory and ReadOnly are 1
 * when set; Visible is 1 unless given; ConstraintId (0 = none) names the DAOConstraint in the
 * group's Constraints that holds the field's options, range or image dimensions.
 */
public class DAOADTGroupProperty implements IWebResponseParam {
  public int Id;
  
  public String Path;
  
  public String Name;
  
  public int Type;
  
  public int Mandatory;
  
  public int ReadOnly;
  
  public int Visible;
  
  public int ConstraintId;
  
  /**
   * The field id: the property id (the Path is the field's column; list styles and rows name the
   * field by its id alone).
   */
  public String getUId() {
    // Path is left out, so fields with the same Id reached through different paths share one field
    // id.
    return Integer.toString(this.Id); 
  }
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Id = json.optInt("Id");
    // Empty rather than null when absent, so Path can be compared or joined directly.
    this.Path = json.optString2("Path", "");
    this.Name = json.optString2("Name", "");
    this.Type = json.optInt("Type");
    this.Mandatory = json.optInt("Mandatory");
    this.ReadOnly = json.optInt("ReadOnly");
    // Defaults to 1, while Mandatory and ReadOnly default to 0, so a field without the key is
    // shown.
    this.Visible = json.optInt("Visible", 1);
    this.ConstraintId = json.optInt("ConstraintId");
  }
}

/*
 * Parses a constraint with its optional ranges, enumerated values and dimensions, then stamps the
 * constraint's Id into every child so each child refers back to its owner.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOConstraint implements IWebResponseParam {
  public DAOConstraintDimension[] Dimensions;
  
  public DAOConstraintEnum[] Enums;
  
  public int Id;
  
  public String Name;
  
  public DAOConstraintRange[] Ranges;
  
  public int Type;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Id = json.getInt("I");
    this.Name = json.getString("N");
    this.Type = json.getInt("T");
    this.Ranges = (DAOConstraintRange[])json.optArray("R", "DAOConstraintRange");
    // Absent child lists stay null, so each back-link loop is guarded; Id has to be read first
    // because the loops copy it.
    if (this.Ranges != null) {
      for (int j = 0; j < this.Ranges.length; j++)
        this.Ranges[j].ConstraintId = this.Id; 
    } 
    this.Enums = (DAOConstraintEnum[])json.optArray("E", "DAOConstraintEnum");
    if (this.Enums != null)
      for (int j = 0; j < this.Enums.length; j++)
        this.Enums[j].ConstraintID = this.Id;  
    this.Dimensions = (DAOConstraintDimension[])json.optArray("D", "DAOConstraintDimension");
    if (this.Dimensions != null)
      for (int j = 0; j < this.Dimensions.length; j++)
        this.Dimensions[j].ConstraintId = this.Id;  
  }
}

package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The field metadata of a form, list, login, search or password composite (the "M" of composite
 * types 1, 2, 5, 9, 10): {"ObjectType":int,"Fields":[<DAOADTGroupProperty>..],
 * "LoginSchemeMapping":[<DAOLoginSchemeMapping>..],"Constraints":[<DAOConstraint>..]}. The arrays
 * are never null after parsing.
 */
public class DAOADTGroup implements IWebResponseParam {
  public int ObjectType;
  
  public DAOADTGroupProperty[] Fields;
  
  public DAOLoginSchemeMapping[] LoginSchemeMapping;
  
  public DAOConstraint[] Constraints;
  
  public void fromJSON(JSONObject json) throws JSONException {
    // An absent "ObjectType" reads as 0 through optInt.
    this.ObjectType = json.optInt("ObjectType");
    this.Fields = (DAOADTGroupProperty[])json.optArray("Fields", "DAOADTGroupProperty");
    // A missing "Fields" key becomes an empty array, which keeps the rule that no array is null
    // after parsing.
    if (this.Fields == null)
      this.Fields = new DAOADTGroupProperty[0]; 
    // The same null-to-empty rule applies to the mappings and the constraints.
    this.LoginSchemeMapping = (DAOLoginSchemeMapping[])json.optArray("LoginSchemeMapping", "DAOLoginSchemeMapping");
    if (this.LoginSchemeMapping == null)
      this.LoginSchemeMapping = new DAOLoginSchemeMapping[0]; 
    this.Constraints = (DAOConstraint[])json.optArray("Constraints", "DAOConstraint");
    if (this.Constraints == null)
      this.Constraints = new DAOConstraint[0]; 
  }
}

package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One poll question: {"Id","ObjectType","InstanceId","SelectionType","Type","Text","Order",
 * "Options":[<DAOADTPollOption>..]}. Type 1 choice, 2 choice with comment, 3 text, 4 list;
 * SelectionType 1 single, 2 multiple. ObjectType/InstanceId name the object asked about.
 */
public class DAOADTPollQuestion implements IWebResponseParam, Cloneable {
  public int Id;
  
  public int ObjectType;
  
  public int InstanceId;
  
  public int SelectionType;
  
  public int Type;
  
  public String Text;
  
  public int Order;
  
  /**
   * Never null after parsing: empty when the question has no options.
   */
  public DAOADTPollOption[] Options;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Id = json.optInt("Id");
    this.ObjectType = json.optInt("ObjectType");
    this.InstanceId = json.optInt("InstanceId");
    this.SelectionType = json.optInt("SelectionType");
    this.Type = json.optInt("Type");
    this.Text = json.optString2("Text");
    this.Order = json.optInt("Order");
    this.Options = (DAOADTPollOption[])json.optArray("Options", "DAOADTPollOption");
    // Empty, never null, for a question sent without options, such as a text question.
    if (this.Options == null)
      this.Options = new DAOADTPollOption[0]; 
  }
  
  /**
   * A shallow copy: the options are shared.
   */
  public DAOADTPollQuestion clone() {
    try {
      // Object.clone copies field by field, so Options is the same array, and changing it changes
      // the original.
      return (DAOADTPollQuestion)super.clone();
    } catch (CloneNotSupportedException e) {
      // Cannot happen, because the class implements Cloneable. The catch only satisfies the
      // checked exception.
      throw new AssertionError(e);
    } 
  }
}

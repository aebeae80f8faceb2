package renvolia.mobile.framework.serialization;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One answer to a poll question (a QnResult row): {"Id","LocalId","QuestionId","OptionId","Data",
 * "IsDeleted","ObjectType","InstanceId","RecordList"}. OptionId -1 means a free text answer in
 * Data; a multiple choice answer holds one child vote per chosen option in RecordList. ObjectType
 * and InstanceId name the object the poll is about.
 */
public class DAOADTVote extends DAOInstanceData {
  public String Id;
  
  public String LocalId;
  
  public Integer QuestionId;
  
  public int OptionId;
  
  public String Data;
  
  public int IsDeleted;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Id = json.optString2("Id");
    this.LocalId = json.optString2("LocalId");
    // Integer rather than int, so a missing or JSON-null QuestionId stays null instead of becoming
    // 0.
    this.QuestionId = json.has("QuestionId") && !json.isNull("QuestionId") ? Integer.valueOf(json.optInt("QuestionId")) : null;
    // A missing OptionId reads as 0, not -1, so it does not mark a free text answer.
    this.OptionId = json.optInt("OptionId");
    this.Data = json.optString2("Data");
    this.IsDeleted = json.optInt("IsDeleted");
    // ObjectType, InstanceId and RecordList are inherited from DAOInstanceData.
    this.ObjectType = json.optInt("ObjectType");
    this.InstanceId = json.optInt("InstanceId");
    // Child votes are built as DAOADTVote again, so a multiple choice answer nests one level of
    // votes.
    this.RecordList = json.optVector("RecordList", "DAOADTVote");
  }
  
  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("Id", this.Id);
    json.put("LocalId", this.LocalId);
    json.put("QuestionId", this.QuestionId);
    json.put("OptionId", this.OptionId);
    json.put("Data", this.Data);
    json.put("IsDeleted", this.IsDeleted);
    json.put("ObjectType", this.ObjectType);
    json.put("InstanceId", this.InstanceId);
    json.put("RecordList", this.RecordList);
    return json;
  }
}

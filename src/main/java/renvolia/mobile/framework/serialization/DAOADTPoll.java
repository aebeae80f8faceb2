package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A poll (the Json column of the Poll table): {"Id","EndTime":"/Date(ms)/","Type","VoteType",
 * "ResultType","QnrId","Questions":[<DAOADTPollQuestion>..]}. Type 6 saves the answers locally,
 * VoteType 2 does not load stored votes, ResultType 2 shows the result after voting.
 */
public class DAOADTPoll implements IWebResponseParam {
  public int Id;
  
  public String EndTime;
  
  public int Type;
  
  public int VoteType;
  
  public int ResultType;
  
  public int QnrId;
  
  /**
   * Never null after parsing: empty when the poll has no questions.
   */
  public DAOADTPollQuestion[] Questions;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Id = json.optInt("Id");
    // Kept as the raw "/Date(ms)/" text and not parsed here.
    this.EndTime = json.optString2("EndTime");
    this.Type = json.optInt("Type");
    this.VoteType = json.optInt("VoteType");
    this.ResultType = json.optInt("ResultType");
    this.QnrId = json.optInt("QnrId");
    this.Questions = (DAOADTPollQuestion[])json.optArray("Questions", "DAOADTPollQuestion");
    // With no "Questions" key, the array has length 0 rather than being null.
    if (this.Questions == null)
      this.Questions = new DAOADTPollQuestion[0]; 
  }
}

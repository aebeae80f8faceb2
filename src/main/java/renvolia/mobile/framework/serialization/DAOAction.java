/*
 * Holds one action definition read from compact JSON keys. After parsing, it rewrites the top icon
 * name for a fixed set of action ids. Each rewrite applies only when IconTop currently holds one
 * specific generic name, compared without regard to case; otherwise the value is kept.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAction implements IWebResponseParam {
  public String ConfirmMessage;
  
  public int Confirmation;
  
  public int DefaultActionAudit;
  
  public String Description;
  
  public int EventId;
  
  public int ExternalComponentId;
  
  public String Icon;
  
  public String IconTop;
  
  public int Id;
  
  public boolean IsPreDefined;
  
  public String MethodName;
  
  public int Mode;
  
  public String Name;
  
  public int Options;
  
  public String Params;
  
  public DAOActionProperty[] Properties;
  
  public String ServiceName;
  
  public String ServiceUrl;
  
  public int Type;
  
  /**
   * Seven mappings: view survey turns ic_checklist into ic_survey; vendor add and remove schedule
   * turn ic_check into ic_addtodo and ic_cancel into ic_removetodo; event add and remove give
   * ic_plus and ic_cross; add and remove my contacts give ic_addcontact and ic_removecontact.
   */
  private void correctIconNames() {
    try {
      int id = this.Id;
      if (id != Constants.ActionId.ACTION_M_CONNECT_VIEW_SURVEY) {
        if (id != Constants.ActionId.ACTION_M_CONNECT_VENDOR_ADD_TO_SCHEDULE_LOCAL) {
          if (id != Constants.ActionId.ACTION_M_CONNECT_VENDOR_REMOVE_FROM_SCHEDULE_LOCAL) {
            switch (id) {
              default:
                switch (id) {
                  default:
                    return;
                  case Constants.ActionId.ACTION_MC_REMOVE_FROM_MY_CONTACTS:
                    if (this.IconTop.equalsIgnoreCase("ic_cancel.png"))
                      this.IconTop = "ic_removecontact.png"; 
                    return;
                  case Constants.ActionId.ACTION_MC_ADD_TO_MY_CONTACTS:
                    // The add-contact case breaks out of the inner switch to reach the check test
                    // below; the event-add case does the same for the outer switch.
                    break;
                } 
                if (this.IconTop.equalsIgnoreCase("ic_check.png"))
                  this.IconTop = "ic_addcontact.png"; 
                return;
              case Constants.ActionId.ACTION_M_CONNECT_EVENT_REMOVE_FROM_SCHEDULE_LOCAL:
                if (this.IconTop.equalsIgnoreCase("ic_cancel.png"))
                  this.IconTop = "ic_cross.png"; 
                return;
              case Constants.ActionId.ACTION_M_CONNECT_EVENT_ADD_TO_SCHEDULE_LOCAL:
                break;
            } 
            if (this.IconTop.equalsIgnoreCase("ic_check.png"))
              this.IconTop = "ic_plus.png"; 
            return;
          } 
          if (this.IconTop.equalsIgnoreCase("ic_cancel.png"))
            this.IconTop = "ic_removetodo.png"; 
          return;
        } 
        if (this.IconTop.equalsIgnoreCase("ic_check.png"))
          this.IconTop = "ic_addtodo.png"; 
        return;
      } 
      if (this.IconTop.equalsIgnoreCase("ic_checklist.png"))
        this.IconTop = "ic_survey.png"; 
      return;
    } catch (Exception exception) {
      return;
    } 
  }
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Id = json.getInt("I");
    this.Name = json.getString("N");
    this.Type = json.getInt("T");
    this.IsPreDefined = json.getBoolean("PD");
    this.Mode = json.getInt("MO");
    this.ServiceUrl = json.getString("SU");
    this.ServiceName = json.getString("S");
    this.MethodName = json.getString("M");
    this.Params = json.getString("P");
    this.Icon = json.getString2("IC");
    this.EventId = json.getInt("E");
    this.Confirmation = json.getInt("C");
    this.Options = json.getInt("O");
    this.DefaultActionAudit = json.getInt("DA");
    this.Properties = (DAOActionProperty[])json.optArray("PR", "DAOActionProperty");
    this.IconTop = json.getString2("ICT");
    this.Description = json.getString2("D");
    // Must come after IconTop is read, since the rewrite tests the parsed value; for an
    // add-to-my-contacts action with ICT "IC_CHECK.png", IconTop ends as "ic_addcontact.png".
    correctIconNames();
  }
}

/*
 * Parses one menu item. It lowercases the image name, picks the count SQL by database type and
 * then remaps outdated layout ids held in ItemData to their replacements.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutMenuItem implements IWebResponseParam {
  public String CountSql;
  
  public String ExpressionSql;
  
  public int Id;
  
  public String Image;
  
  public String ItemData;
  
  public String ItemKey;
  
  public String Name;
  
  public int Type;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Image = json.getString2("M");
    if (this.Image != null && this.Image.length() > 0)
      this.Image = this.Image.toLowerCase(); 
    this.ItemData = json.getString2("D");
    this.Name = json.getString2("N");
    this.Type = json.getInt("T");
    // Sqlite reads only "S"; other databases prefer "SU" and fall back to "S" when that is null.
    if (Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DBTYPE) == Constants.Database.Sqlite) {
      this.CountSql = json.getString2("S");
    } else {
      this.CountSql = json.getString2("SU");
      if (this.CountSql == null)
        this.CountSql = json.getString2("S"); 
    } 
    this.ExpressionSql = json.getString2("E");
    this.ItemKey = json.getString2("K");
    this.Id = json.getInt("I");
    upgradeLayouts();
  }
  
  /**
   * The checks run in sequence on the updated value, so an item pointing at the old my-schedule
   * layout passes through the new my-schedule id and ends at the indexed my-schedule layout. The
   * agenda-dates id maps to the agenda-by-date layout. ItemData must be non-null.
   */
  public void upgradeLayouts() {
    if (this.ItemData.equalsIgnoreCase(Integer.toString(Constants.Layout.LAYOUT_M_CONNECT_MY_SCHEDULE)))
      this.ItemData = Integer.toString(Constants.Layout.LAYOUT_M_CONNECT_MY_SCHEDULE_NEW); 
    if (this.ItemData.equalsIgnoreCase(Integer.toString(Constants.Layout.LAYOUT_M_CONNECT_MY_SCHEDULE_NEW)))
      this.ItemData = Integer.toString(Constants.Layout.LAYOUT_MC_MY_SCHEDULE_WITH_INDEX); 
    if (this.ItemData.equalsIgnoreCase(Integer.toString(Constants.Layout.LAYOUT_M_CONNECT_AGENDA_DATES)))
      this.ItemData = Integer.toString(Constants.Layout.LAYOUT_PFS_AGENDA_BY_DATE); 
  }
}

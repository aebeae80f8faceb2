/*
 * Parses one composite definition from a web response: the composite, its actions, local and
 * section SQL, type-dependent metadata and an optional style object. Which local SQL key is read
 * depends on the configured database type. When metadata is present, the local SQL is split into a
 * main part and an attachment part and, except for composite type 9, registered with the offline
 * helper under the composite's data source, along with the section SQL and any group metadata.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTComposite implements IWebResponseParam {
  public DAOAction[] Actions;
  
  public DAOComposite Composite;
  
  public String LocalSQL;
  
  public String LocalSQLBB;
  
  public Object Meta;
  
  public String SectionSQL;
  
  public String SectionWhereSQL;
  
  public JSONObject StyleJson;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Composite = new DAOComposite();
    this.Composite.fromJSON(json.getJSONObject("C"));
    this.Actions = (DAOAction[])json.optArray("A", "DAOAction");
    this.Meta = null;
    this.LocalSQL = "";
    // Ultralite databases take their local SQL from "LB"; every other database type reads "L".
    if (Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DBTYPE) == Constants.Database.Ultralite) {
      this.LocalSQL = json.getString2("LB");
    } else {
      this.LocalSQL = json.getString2("L");
    } 
    this.SectionSQL = json.getString2("SC");
    this.SectionWhereSQL = json.getString2("SW");
    JSONObject metaJson = json.optJSONObject("M");
    if (metaJson != null) {
      int compositeType = this.Composite.CompositeType;
      IWebResponseParam meta;
      // Types 1, 2, 5, 9 and 10 carry group metadata and type 4 carries menu metadata; any other
      // type leaves Meta null even when "M" is present.
      if (compositeType != 1 && compositeType != 2) {
        if (compositeType != 4) {
          if (compositeType == 5 || compositeType == 9 || compositeType == 10) {
            meta = new DAOADTGroup();
          } else {
            meta = null;
          } 
        } else {
          meta = new DAOADTMenu();
        } 
      } else {
        meta = new DAOADTGroup();
      } 
      if (meta != null) {
        meta.fromJSON(metaJson);
        this.Meta = meta;
      } 
      String localSql = this.LocalSQL;
      // Null or blank local SQL skips both the split and the registration with the offline helper.
      if (localSql != null && localSql.trim().length() > 0) {
        String attSql;
        // the attachment SQL follows an "@#" separator
        if (this.LocalSQL.indexOf("@#") >= 0) {
          // For LocalSQL "SELECT a@#SELECT b", attSql becomes "SELECT b" and localSql "SELECT a";
          // both separator characters are dropped.
          attSql = this.LocalSQL.substring(this.LocalSQL.indexOf("@#") + 2);
          localSql = this.LocalSQL.substring(0, this.LocalSQL.indexOf("@#"));
        } else {
          attSql = null;
        } 
        // Type 9 keeps the raw "LB" text in LocalSQLBB and registers nothing with the offline
        // helper.
        if (this.Composite.CompositeType == 9) {
          this.LocalSQLBB = json.getString2("LB");
        } else {
          Application.getTheOfflineHelper().setLocalSQL(this.Composite.DataSource, localSql);
          Application.getTheOfflineHelper().setSectionSQL(this.Composite.DataSource, this.SectionSQL);
          Application.getTheOfflineHelper().setSectionWhereSQL(this.Composite.DataSource, this.SectionWhereSQL);
          Application.getTheOfflineHelper().setAttLocalSQL(this.Composite.DataSource, attSql);
          // Only group metadata is registered; a menu (type 4) registers no group.
          Application.getTheOfflineHelper().setGroup(this.Composite.DataSource, (meta instanceof DAOADTGroup) ? (DAOADTGroup)meta : null);
          if (attSql != null)
            Application.getTheOfflineHelper().setAttLocalSQL(this.Composite.DataSource, attSql); 
        } 
      } 
      // Style is read only inside the metadata branch, so without "M" StyleJson is never assigned
      // here.
      this.StyleJson = null;
      String style = json.getString2("S");
      if (style != null && style.length() > 0)
        this.StyleJson = new JSONObject(style); 
    } 
  }
}

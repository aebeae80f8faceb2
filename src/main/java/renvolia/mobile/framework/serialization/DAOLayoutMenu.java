package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A menu's layout (the "M" of DAOADTMenu), {"Style":int,"MenuCells":[<DAOLayoutMenuCell>..]}:
 * Style 1 horizontal (tabs), 2 vertical (list), 3 grid, 4 context menu.
 */
public class DAOLayoutMenu implements IWebResponseParam {
  public int Style;
  
  public DAOLayoutMenuCell[] MenuCells;
  
  public void fromJSON(JSONObject json) throws JSONException {
    this.Style = json.optInt("Style");
    // Unlike DAOComposite, there is no empty default, so MenuCells can be null and callers must
    // check it.
    this.MenuCells = (DAOLayoutMenuCell[])json.optArray("MenuCells", "DAOLayoutMenuCell");
  }
}

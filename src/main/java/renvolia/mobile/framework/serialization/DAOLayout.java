/*
 * Parses a layout definition: grid size, orientation, security and tracking settings, name,
 * modification stamp, static and dynamic cells and publish/subscribe entries, each child getting
 * the layout's Id as its LayoutId. The volatile flag and layout type are read under a guard, the
 * filter and instance property ids are optional, and one layout's type may be overridden at the
 * end.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayout implements IWebResponseParam {
	public int Columns;

	public String DefaultCell;

	public int DefaultFocusCell;

	public DAOLayoutDynamicCell[] DynamicCells;

	public int FilterId;

	public int Id;

	public int InstancePropId;

	public int IsMobile;

	public int IsSecure;

	public int IsVolatile;

	public int LayoutType;

	public String Name;

	public String Orientation;

	public DAOLayoutPubSub[] PubSub;

	public int Rows;

	public int SecurityLevel;

	public int Sink;

	public DAOLayoutStaticCell[] StaticCells;

	public int Trackable;

	public String modifiedAt;

	public void fromJSON(JSONObject json) throws JSONException {
		this.Id = json.getInt("I");
		this.Columns = json.getInt("C");
		this.IsSecure = json.getInt("S");
		this.Name = json.optString2("N");
		this.Orientation = json.getString("O");
		this.Rows = json.getInt("R");
		this.SecurityLevel = json.getInt("SL");
		this.Trackable = json.getInt("T");
		this.StaticCells = (DAOLayoutStaticCell[]) json.optArray("SC",
				"DAOLayoutStaticCell");
		for (int j = 0; j < this.StaticCells.length; j++)
			this.StaticCells[j].LayoutId = this.Id;
		this.modifiedAt = json.getString2("M");
		this.DynamicCells = (DAOLayoutDynamicCell[]) json.optArray("DC",
				"DAOLayoutDynamicCell");
		for (int j = 0; j < this.DynamicCells.length; j++)
			this.DynamicCells[j].LayoutId = this.Id;
		this.PubSub = (DAOLayoutPubSub[]) json.optArray("PS",
				"DAOLayoutPubSub");
		if (this.PubSub != null)
			for (int j = 0; j < this.PubSub.length; j++)
				this.PubSub[j].LayoutId = this.Id;
		// "V" is read before "TP", so if either read fails the exception goes to
		// RenvoliaException.InnerException and parsing continues; a failure on "V" leaves
		// LayoutType unread as well.
		try {
			this.IsVolatile = json.getInt("V");
			this.LayoutType = json.getInt("TP");
		} catch (Exception exception) {
			RenvoliaException.InnerException(exception);
		}
		this.FilterId = json.optInt("FI");
		this.InstancePropId = json.optInt("IP");
		// Runs last so it overrides the parsed "TP": when master login is skipped, the events
		// layout is treated as the home layout.
		if (Application.getSkipMasterLogin() && this.Id == Constants.Layout.LAYOUT_BEE_MC_EVENTS)
			this.LayoutType = Constants.LayoutType.Home;
	}
}

/*
 * Carries one data instance in both directions. fromJSON reads ids, property data, nested records,
 * attachments and reserved values. toJSON writes back the ids, the data and record lists and the
 * relation fields. removePropertyData edits DataList in place.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOInstanceData extends WebRequestParam implements IWebResponseParam {
	public DAOAttachmentInfo[] Attachments;

	public Vector DataList;

	public int InstanceId;

	public int ObjectType;

	public Vector RecordList;

	public int RelationInfo;

	public String RelationToParent;

	public Object[] Reserved;

	public boolean UseCtxTZ;

	public void fromJSON(JSONObject json) throws JSONException {
		this.InstanceId = json.getInt("InstanceId");
		this.ObjectType = json.getInt("ObjectType");
		this.DataList = json.optVector("DataList",
				"DAOPropertyData");
		this.RecordList = json.optVector("RecordList",
				"DAOInstanceData");
		// The relation fields and UseCtxTZ are not read from the response; parsing resets them to
		// 0, null and false.
		this.RelationInfo = 0;
		this.RelationToParent = null;
		this.UseCtxTZ = false;
		this.Attachments = (DAOAttachmentInfo[]) json.optArray(
				"Attachments", "DAOAttachmentInfo");
		this.Reserved = json.optArray("Reserved", "Object");
	}

	/**
	 * Finds the first entry whose UId equals uid and removes it after the loop, so the Vector is
	 * not changed while it is iterated; a null list or no match changes nothing. Every entry must
	 * be a DAOPropertyData.
	 */
	public void removePropertyData(String uid) {
		if (this.DataList == null)
			return;
		Object found = null;
		for (Object item : this.DataList) {
			if (uid.equals(((DAOPropertyData) item).getUId())) {
				found = item;
				break;
			}
		}
		if (found != null)
			this.DataList.remove(found);
	}

	/**
	 * Attachments and Reserved are not written, so parsing and then calling toJSON drops them.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("InstanceId", this.InstanceId);
		json.put("ObjectType", this.ObjectType);
		json.put("DataList", this.DataList);
		json.put("RecordList", this.RecordList);
		json.put("RelationInfo", this.RelationInfo);
		json.put("RelationToParent", this.RelationToParent);
		json.put("UseCtxTZ", this.UseCtxTZ);
		return json;
	}
}

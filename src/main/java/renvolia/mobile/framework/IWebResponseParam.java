package renvolia.mobile.framework;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A DAO read from JSON. Classes created by name (JSONSerializer, org.json.me optArray/optVector)
 * also need a public no-argument constructor.
 */
public interface IWebResponseParam
{
	void fromJSON(JSONObject json) throws JSONException;
}

package renvolia.mobile.framework;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Base of the DAOs that are written as JSON (request parameters and stored objects). Subclasses
 * override toJSON; org.json.me writes a WebRequestParam value through it.
 */
public class WebRequestParam
{
	public WebRequestParam()
	{
	}

	/** The base class has no fields: an empty object. */
	public JSONObject toJSON() throws JSONException
	{
		return new JSONObject();
	}

	/** The JSON text of toJSON, or null when it cannot be built. */
	public String toJSONString()
	{
		try
		{
			return toJSON().toString();
		}
		catch (JSONException e)
		{
			RenvoliaException.InnerException(e);
			// Callers get null instead of an exception, so they must check for null before sending
			// or storing the text.
			return null;
		}
	}
}

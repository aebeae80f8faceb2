/*
 * Stand-in for org.json.me, the Java ME JSON library the app was built with (not served by any
 * registry): JSONArray with the Java ME API the app calls. The work is handed to the platform's
 * org.json.JSONArray, which this array wraps.
 */
package org.json.me;

import java.util.Vector;

/**
 * A JSON array. Values are converted as in JSONObject: nested objects and arrays come back as
 * org.json.me objects sharing their content, and put writes WebRequestParams, Vectors and arrays
 * as JSON.
 */
public class JSONArray
{
	final org.json.JSONArray inner;

	public JSONArray()
	{
		inner = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException
	{
		try
		{
			inner = new org.json.JSONArray(source);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
		catch (NullPointerException e)
		{
			throw new JSONException("No JSON text");
		}
	}

	JSONArray(org.json.JSONArray inner)
	{
		this.inner = inner;
	}

	public int length()
	{
		return inner.length();
	}

	/** The value, or null when the index is out of range (JSON null is JSONObject.NULL). */
	public Object opt(int index)
	{
		return JSONObject.toOuter(inner.opt(index));
	}

	public JSONObject getJSONObject(int index) throws JSONException
	{
		try
		{
			return new JSONObject(inner.getJSONObject(index));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public JSONObject optJSONObject(int index)
	{
		org.json.JSONObject value = inner.optJSONObject(index);
		return (value == null) ? null : new JSONObject(value);
	}

	public String getString(int index) throws JSONException
	{
		try
		{
			return inner.getString(index);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public int getInt(int index) throws JSONException
	{
		try
		{
			return inner.getInt(index);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/**
	 * Appends a value; null is written as JSON null. A WebRequestParam whose toJSON fails is
	 * reported as an IllegalArgumentException.
	 */
	public JSONArray put(Object value)
	{
		try
		{
			inner.put(JSONObject.toInnerElement(value));
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return this;
	}

	public String toString()
	{
		return inner.toString();
	}

}

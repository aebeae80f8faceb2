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

	/** An array of the Vector's elements. */
	public JSONArray(Vector values) throws JSONException
	{
		inner = (org.json.JSONArray) JSONObject.toInner(values);
	}

	JSONArray(org.json.JSONArray inner)
	{
		this.inner = inner;
	}

	public int length()
	{
		return inner.length();
	}

	public boolean isNull(int index)
	{
		return inner.isNull(index);
	}

	public Object get(int index) throws JSONException
	{
		try
		{
			return JSONObject.toOuter(inner.get(index));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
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

	public JSONArray getJSONArray(int index) throws JSONException
	{
		try
		{
			return new JSONArray(inner.getJSONArray(index));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public JSONArray optJSONArray(int index)
	{
		org.json.JSONArray value = inner.optJSONArray(index);
		return (value == null) ? null : new JSONArray(value);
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

	public String optString(int index)
	{
		return inner.optString(index);
	}

	public String optString(int index, String defaultValue)
	{
		return inner.optString(index, defaultValue);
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

	public int optInt(int index)
	{
		return inner.optInt(index);
	}

	public int optInt(int index, int defaultValue)
	{
		return inner.optInt(index, defaultValue);
	}

	public long getLong(int index) throws JSONException
	{
		try
		{
			return inner.getLong(index);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public long optLong(int index)
	{
		return inner.optLong(index);
	}

	public boolean getBoolean(int index) throws JSONException
	{
		try
		{
			return inner.getBoolean(index);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public boolean optBoolean(int index)
	{
		return inner.optBoolean(index);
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

	public JSONArray put(boolean value)
	{
		inner.put(value);
		return this;
	}

	public JSONArray put(int value)
	{
		inner.put(value);
		return this;
	}

	public JSONArray put(long value)
	{
		inner.put(value);
		return this;
	}

	public JSONArray put(double value) throws JSONException
	{
		try
		{
			inner.put(value);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
		return this;
	}

	/** Sets the value at index, padding with JSON null. */
	public JSONArray put(int index, Object value) throws JSONException
	{
		try
		{
			inner.put(index, JSONObject.toInnerElement(value));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
		return this;
	}

	public String toString()
	{
		return inner.toString();
	}

	public String toString(int indentFactor) throws JSONException
	{
		try
		{
			return inner.toString(indentFactor);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}
}

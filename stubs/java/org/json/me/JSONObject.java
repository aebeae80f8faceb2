/*
 * Stand-in for org.json.me, the Java ME JSON library the app was built with (not served by any
 * registry): JSONObject with the Java ME API the app calls (Hashtable/Enumeration based) plus the
 * app's own additions getString2/optString2 and optArray/optVector. The work is handed to the
 * platform's org.json.JSONObject, which this object wraps.
 */
package org.json.me;

import renvolia.mobile.framework.WebRequestParam;
import renvolia.mobile.framework.serialization.JSONSerializer;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A JSON object. Nested objects and arrays are returned as org.json.me objects that share their
 * content with this one, so changing a nested object changes this object too. put writes a
 * WebRequestParam through its toJSON(), and Vectors, other collections and arrays as JSON arrays
 * (their elements by the same rules); a null value removes the key.
 */
public class JSONObject
{
	/** The JSON null value. */
	public static final Object NULL = org.json.JSONObject.NULL;

	final org.json.JSONObject inner;

	public JSONObject()
	{
		inner = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException
	{
		try
		{
			inner = new org.json.JSONObject(source);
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

	JSONObject(org.json.JSONObject inner)
	{
		this.inner = inner;
	}

	/** An object with the map's entries. */
	public JSONObject(java.util.Hashtable map)
	{
		// Entries are copied and a null map throws; the Java ME class keeps the map itself as its
		// storage and makes null an empty object.
		inner = new org.json.JSONObject();
		Enumeration keys = map.keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			try
			{
				inner.put(key.toString(), toInner(map.get(key)));
			}
			catch (org.json.JSONException e)
			{
				// only a NaN or infinite number is refused; it is left out
			}
			catch (JSONException e)
			{
				// a WebRequestParam whose toJSON failed; it is left out
			}
		}
	}

	// ---- reading

	public boolean has(String key)
	{
		return inner.has(key);
	}

	/** True when the key is missing or its value is JSON null. */
	public boolean isNull(String key)
	{
		return inner.isNull(key);
	}

	public int length()
	{
		return inner.length();
	}

	public Enumeration keys()
	{
		final Iterator it = inner.keys();
		return new Enumeration()
		{
			public boolean hasMoreElements()
			{
				return it.hasNext();
			}

			public Object nextElement()
			{
				return it.next();
			}
		};
	}

	public Object get(String key) throws JSONException
	{
		try
		{
			return toOuter(inner.get(key));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/** The value, or null when the key is missing (JSON null is NULL). */
	public Object opt(String key)
	{
		return toOuter(inner.opt(key));
	}

	public String getString(String key) throws JSONException
	{
		try
		{
			return inner.getString(key);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/** The value as text; "" when the key is missing (JSON null gives "null"). */
	public String optString(String key)
	{
		return inner.optString(key);
	}

	public String optString(String key, String defaultValue)
	{
		return inner.optString(key, defaultValue);
	}

	/** The value as text, or null when the key is missing or its value is JSON null. */
	public String getString2(String key)
	{
		return optString2(key);
	}

	/** The value as text, or null when the key is missing or its value is JSON null. */
	public String optString2(String key)
	{
		return optString2(key, null);
	}

	/** The value as text, or defaultValue when the key is missing or its value is JSON null. */
	public String optString2(String key, String defaultValue)
	{
		Object value = inner.opt(key);
		if (value == null || value == NULL)
			return defaultValue;
		return value.toString();
	}

	public int getInt(String key) throws JSONException
	{
		try
		{
			return inner.getInt(key);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public int optInt(String key)
	{
		return inner.optInt(key);
	}

	public int optInt(String key, int defaultValue)
	{
		return inner.optInt(key, defaultValue);
	}

	public boolean getBoolean(String key) throws JSONException
	{
		try
		{
			return inner.getBoolean(key);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException
	{
		try
		{
			return new JSONObject(inner.getJSONObject(key));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/** null when the key is missing or its value is not an object. */
	public JSONObject optJSONObject(String key)
	{
		org.json.JSONObject value = inner.optJSONObject(key);
		return (value == null) ? null : new JSONObject(value);
	}

	public JSONArray getJSONArray(String key) throws JSONException
	{
		try
		{
			return new JSONArray(inner.getJSONArray(key));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/** null when the key is missing or its value is not an array. */
	public JSONArray optJSONArray(String key)
	{
		org.json.JSONArray value = inner.optJSONArray(key);
		return (value == null) ? null : new JSONArray(value);
	}

	/**
	 * The array under key as a typed array of typeName (a DAO class name of the serialization
	 * package, "Integer", "String", or "Object" for the raw values), built by JSONSerializer; null
	 * when the key is missing or not an array.
	 */
	public Object[] optArray(String key, String typeName) throws JSONException
	{
		JSONArray array = optJSONArray(key);
		if (array == null)
			return null;
		return (Object[]) JSONSerializer.createArray(array, typeName);
	}

	/** Like optArray, as a Vector. */
	public Vector optVector(String key, String typeName) throws JSONException
	{
		JSONArray array = optJSONArray(key);
		if (array == null)
			return null;
		return JSONSerializer.createVector(array, typeName);
	}

	// ---- writing

	public JSONObject put(String key, boolean value) throws JSONException
	{
		return put(key, Boolean.valueOf(value));
	}

	public JSONObject put(String key, int value) throws JSONException
	{
		return put(key, Integer.valueOf(value));
	}

	/** A null value removes the key. */
	public JSONObject put(String key, Object value) throws JSONException
	{
		if (key == null)
			throw new JSONException("Null key.");
		try
		{
			inner.put(key, toInner(value));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
		return this;
	}

	// ---- text

	public String toString()
	{
		return inner.toString();
	}

	// ---- value conversion between this API and the wrapped org.json objects

	/** A value as org.json holds it. */
	static Object toInner(Object value) throws JSONException
	{
		if (value == null)
			return null;
		if (value instanceof JSONObject)
			return ((JSONObject) value).inner;
		if (value instanceof JSONArray)
			return ((JSONArray) value).inner;
		if (value instanceof WebRequestParam)
		{
			JSONObject json = ((WebRequestParam) value).toJSON();
			return (json == null) ? NULL : json.inner;
		}
		if (value instanceof Collection)
		{
			org.json.JSONArray array = new org.json.JSONArray();
			for (Object item : (Collection) value)
				array.put(toInnerElement(item));
			return array;
		}
		if (value.getClass().isArray())
		{
			org.json.JSONArray array = new org.json.JSONArray();
			int length = Array.getLength(value);
			for (int i = 0; i < length; i++)
				array.put(toInnerElement(Array.get(value, i)));
			return array;
		}
		if (value instanceof Map)
		{
			org.json.JSONObject object = new org.json.JSONObject();
			for (Object entry : ((Map) value).entrySet())
			{
				Map.Entry e = (Map.Entry) entry;
				try
				{
					object.put(String.valueOf(e.getKey()), toInner(e.getValue()));
				}
				catch (org.json.JSONException ex)
				{
					throw new JSONException(ex);
				}
			}
			return object;
		}
		return value;
	}

	/** An array element as org.json holds it: null becomes JSON null. */
	static Object toInnerElement(Object value) throws JSONException
	{
		Object converted = toInner(value);
		return (converted == null) ? NULL : converted;
	}

	/** A value org.json returned, as this API gives it out. */
	static Object toOuter(Object value)
	{
		if (value instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) value);
		if (value instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) value);
		return value;
	}
}

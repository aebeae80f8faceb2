package renvolia.mobile.framework;

import java.util.Hashtable;

/**
 * Identifies a call and carries the caller's data back to its Notify handler: the method tag (or,
 * for the cookie CommMgr hands to CommRequest, the full URL posted to), the event, two context
 * values (context1 is sent to the server as "context1"; context2 is typically the view or data the
 * reply is for) and named extras ("URL", "Dimension", "contentUri", "localPath", "localFileName").
 * The user id is the event's user at the time the cookie is made.
 */
public class Cookie
{
	/**
	 * A tag chosen by the caller, or the full URL for a cookie made by CommMgr.transportCookie.
	 */
	private String _method;
	private String _context1;
	private Object _context2;
	private int _eventId;
	private int _userId;
	/**
	 * Hashtable rejects null values, which is why addExtra removes the key instead of storing
	 * null.
	 */
	private Hashtable<String, Object> _extras = new Hashtable<String, Object>();

	public Cookie(String method, int eventId)
	{
		this(method, null, null, eventId);
	}

	public Cookie(String method, String context1, Object context2, int eventId)
	{
		_method = method;
		_context1 = context1;
		_context2 = context2;
		_eventId = eventId;
		// Taken once when the cookie is made, so a later login or logout does not change it.
		_userId = Application.getUserId(eventId);
	}

	public String getMethod()
	{
		return _method;
	}

	public int getEventId()
	{
		return _eventId;
	}

	public String getContext1()
	{
		return _context1;
	}

	public Object getContext2()
	{
		return _context2;
	}

	public int getUserId()
	{
		return _userId;
	}

	/** A null value removes the extra. */
	public void addExtra(String key, Object value)
	{
		if (value == null)
			_extras.remove(key);
		else
			_extras.put(key, value);
	}

	public Object getExtra(String key)
	{
		// Null when the key was never added or was removed.
		return _extras.get(key);
	}
}

package renvolia.mobile.framework;

/**
 * Carries the caller's cookie (usually a Cookie, sometimes any user object) and its INotify back to
 * the Notify handler of an asynchronous call.
 */
public class ExecutionContext
{
	private Object _cookie;
	private INotify _notify;

	public ExecutionContext(Object cookie, INotify notify)
	{
		_cookie = cookie;
		_notify = notify;
	}

	public Object getCookie()
	{
		return _cookie;
	}
}

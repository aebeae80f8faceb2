package renvolia.mobile.framework;

/**
 * What a call hands back to its caller: the error (code 0 = success) and the returned object, whose
 * type depends on the call (byte[] for images, the DAO named by the server method, ...).
 */
public class Response
{
	private ErrorObject _error;
	private Object _retObject;

	public Response(ErrorObject error, Object retObject)
	{
		_error = error;
		_retObject = retObject;
	}

	public ErrorObject getError()
	{
		return _error;
	}

	public Object getRetObject()
	{
		return _retObject;
	}

	/**
	 * Only the returned object can be replaced after construction; the error stays as given.
	 */
	public void setRetObject(Object retObject)
	{
		_retObject = retObject;
	}
}

package renvolia.mobile.framework;

/**
 * The outcome of a call: code 0 means success, any other code is an error described by the message.
 */
public class ErrorObject
{
	private int _errorCode;
	private String _errorMsg;

	public ErrorObject(int errorCode, String errorMsg)
	{
		_errorCode = errorCode;
		_errorMsg = errorMsg;
	}

	public int getErrorCode()
	{
		return _errorCode;
	}

	public String getErrorMsg()
	{
		return _errorMsg;
	}
}

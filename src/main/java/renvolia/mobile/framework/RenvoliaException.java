package renvolia.mobile.framework;

/**
 * The framework's checked exception, carrying an error code. InnerException is the central
 * "log and go on" for exceptions that are caught and not passed on.
 */
public class RenvoliaException extends Exception
{
	private int _errorCode;

	public RenvoliaException(int errorCode, String message)
	{
		super(message);
		_errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return _errorCode;
	}

	/**
	 * Logs the exception and swallows it. It prints the stack trace rather than going through
	 * Trace, because Trace itself reports its own failures here.
	 */
	public static void InnerException(Exception e)
	{
		// Null is ignored, so callers can pass whatever they caught without a check.
		if (e != null)
			e.printStackTrace();
	}
}

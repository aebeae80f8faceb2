/*
 * Stand-in for org.json.me, the Java ME JSON library the app was built with (not served by any
 * registry): its checked JSONException.
 */
package org.json.me;

/**
 * Thrown when JSON text cannot be parsed or a value is missing or of the wrong type.
 */
public class JSONException extends Exception
{
	public JSONException(String message)
	{
		super(message);
	}

	JSONException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}

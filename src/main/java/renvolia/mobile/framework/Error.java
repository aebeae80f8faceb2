package renvolia.mobile.framework;

/**
 * Transport error codes set by the device layer (ADDUtil) and CommRequest. They are negative and
 * differ from 0 (success) and from the server's -101 (session expired) and -104 (unknown user).
 */
public class Error
{
	/** The request failed or there was no usable response. */
	public static final int ERROR_GENERAL = -2;

	/** The server answered with an HTTP status other than 200; the message holds the status. */
	public static final int ERROR_HTTPERROR = -3;

	/** An image request returned no bytes. */
	public static final int ERROR_NOIMAGEBYTECODES = -4;

	/** A layout was cloned that is not a master layout. */
	public static final int ERROR_INVALIDMASTER = -5;
}

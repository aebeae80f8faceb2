package renvolia.mobile.framework;

/**
 * Client configuration: the server base URL every request and download is built from.
 */
public class Config
{
	public Config()
	{
	}

	/**
	 * The server base URL (no trailing slash), e.g. "https://server.example/app/web".
	 */
	public String getUrl()
	{
		// The same constant for every call and every event.
		return ConfigStrings.STR_URL;
	}
}

package renvolia.mobile.framework;

import java.util.Date;

/**
 * Device utilities (implemented by ADDUtil): HTTP transport, logging, app flags, dates, images,
 * documents, browser launchers, the video screen and permissions.
 */
public interface IDevUtil
{
	/**
	 * The result of an HTTP request: errorCode 0 on success (else an Error code, with the message),
	 * the text body (content) or the raw bytes (byteContent), and the reply's content type.
	 */
	class CommResponse
	{
		public int errorCode;
		public String errorMessage;
		public String content;
		public String contentType;
		public byte[] byteContent;

		public CommResponse()
		{
		}
	}

	/** Whether the device has a network connection. */
	class ConnectStatus
	{
		private boolean _connected;

		public ConnectStatus(boolean connected)
		{
			_connected = connected;
		}

		public boolean isConnected()
		{
			return _connected;
		}
	}

	// App flags
	int getMasterEventId();

	boolean getAppAnonymousLogin();

	boolean getappAllowRegister();

	boolean getIsStandaloneEventApp();

	boolean getSkipMasterApp();

	// HTTP
	/** POSTs the JSON message to the address. */
	CommResponse getCommunicationStream(String address, String message);

	CommResponse uploadFile(String address, String json);

	/** GETs the bytes at the address (byteContent). */
	CommResponse getImageStream(String address);

	// Logging
	void WriteInfo(String tag, String msg);

	void WriteError(String tag, String msg);

	// Dates and text
	String getDateTimeString(String dateTimeFormat, Date date);

	Date parseDate(String date);

	/** 1 when date is after date2. */
	int CompareDates(Date date, Date date2);

	String safeFileNameForKey(String key);

	// Images
	Object decodeByteArray(byte[] data);

	/** 1 means large images. */
	int getImageMode();

	String prepareImageUrl(String urlPath);

	// Documents
	Response downloadDocument(String url, Cookie c, int userID);

	void openPdfFile(String filePathOrURL);

	String getMIMETypeOfaFile(String url);

	// Launchers
	void launchBrowser(String urlPath);

	void launchUrlInBrowser(String url);

	void launchFileInBrowser(String url);

	void launchPdfInBrowser(String urlPath);

	void launchZendeskChat();

	void viewSessionRecording(String sessionStreamURL, int conferenceId, int ceCreditId);

	void showCamera(int cameraID, String title, String path);

	// Permissions
	/** Permission 2 = camera, 3 = phone state; cb gets the answer. */
	void requestPermission(int permission, ICallBack cb);
}

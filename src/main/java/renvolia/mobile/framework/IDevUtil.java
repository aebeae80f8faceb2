package renvolia.mobile.framework;

import java.io.File;
import java.util.Date;
import java.util.Vector;

/**
 * Device utilities (implemented by ADDUtil): HTTP transport, logging, app flags, dates, images,
 * documents, browser/e-mail/map launchers and permissions.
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

	String[] stringToWords(String str);

	String safeFileNameForKey(String key);

	String getUUID();

	// Images
	Object getBitmapResource(String name);

	Object getImageFromBytes(byte[] imageBytes);

	Object decodeByteArray(byte[] data);

	Object getBitmap(byte[] imgByteCode);

	void getOrientedAds(Vector bitmapVerHor, String adnurl);

	/** 1 means large images. */
	int getImageMode();

	boolean isTablet();

	String prepareImageUrl(String urlPath);

	// Documents
	Response downloadDocument(String url, Cookie c, int userID);

	Response downloadFile(String url, Object[] args, int userID);

	Response writeResponse(int responseCode, String errorMsg, int httpStatusCode, int userID);

	boolean shouldDownloadFile(String contentUri, File localFile, int userID);

	boolean SDCardMounted();

	void openPdfFile(String filePathOrURL);

	void openPdf(String filePathNForDownloadFileUrl, int userID) throws Exception;

	String getMIMETypeOfaFile(String url);

	void saveFile(String url, String fileName, String content) throws Exception;

	// Launchers
	void launchBrowser(String urlPath);

	void launchUrlInBrowser(String url);

	void launchFileInBrowser(String url);

	void launchPdfInBrowser(String urlPath);

	void launchZendeskChat();

	void launchEmailClient(String to, String subject, String message);

	void emailContent(String subject, String body);

	void launchVideoPlayer(String path);

	void viewSessionRecording(String sessionStreamURL, int conferenceId, int ceCreditId);

	void showCamera(int cameraID, String title, String path);

	void loadMap(String url, int userID);

	void stratActivityforGPS(String title, double lat, double lon, String src, String dst, String ad, String action);

	void stratActivityforMAP(String title, double lat, double lon);

	void stratActivityforURL(String title, double lat, double lon);

	// Permissions
	boolean checkCalendarPermission();

	boolean hasPermission(int permission);

	/** Permission 2 = camera, 3 = phone state; cb gets the answer. */
	void requestPermission(int permission, ICallBack cb);
}

package renvolia.mobile.framework;

import android.view.View;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Offline copies of documents (PDFs and images) named by URL. The Download table of each event
 * store holds (cUri, cLocalPath, cStatus): 0 not downloaded, 1 downloading, 2 downloaded. The
 * status map the lists read holds the same statuses by URL, plus "-1" for a download that failed
 * in this session (the lists show a warning for it). A click opens the local copy when there is
 * one, otherwise downloads the document (IDevUtil.downloadDocument, into the "others" folder) and
 * then opens it.
 */
public class DocumentManager
{
	private static final String DOWNLOADSELECT = "SELECT cUri, cLocalPath, cStatus FROM Download";
	private static final String PENDINGSELECT = "SELECT cUri, cLocalPath FROM Download WHERE cStatus = 1";

	/** HashMaps, so that the lists may look up a row without a URL (a null key) */
	private Map<String, String> _urlsStatus = Collections.synchronizedMap(new HashMap<String, String>());
	private Map<String, String> _urlsPath = Collections.synchronizedMap(new HashMap<String, String>());
	/** event ids whose Download rows are in the maps */
	private Hashtable<Integer, Boolean> _loadedEvents = new Hashtable<Integer, Boolean>();

	public DocumentManager()
	{
	}

	/**
	 * Downloads cut off when the app last ended (still status 1 in the master store) start again.
	 */
	public void initiatePendingDownloads()
	{
		int masterEventId = Application.getMasterEventId();
		ensureLoaded();
		DAOInstanceData rs = StoreMgr.FilterResultStore.GetRowsForRawSQL(PENDINGSELECT, null, masterEventId);
		if (rs == null || rs.RecordList == null)
			return;
		for (int i = 0; i < rs.RecordList.size(); i++)
		{
			DAOInstanceData row = (DAOInstanceData) rs.RecordList.elementAt(i);
			String url = ((DAOPropertyData) row.DataList.elementAt(0)).Value;
			if (url != null && url.length() > 0)
				startDownload(url, masterEventId, false);
		}
	}

	/**
	 * True for the document types a download keeps (the content types downloadDocument accepts).
	 */
	public static boolean offlineDownloadSupported(String url)
	{
		if (url == null)
			return false;
		String path = url.toLowerCase();
		int query = path.indexOf('?');
		if (query >= 0)
			path = path.substring(0, query);
		return path.endsWith(".pdf") || path.endsWith(".jpg") || path.endsWith(".jpeg")
				|| path.endsWith(".png") || path.endsWith(".svg");
	}

	/**
	 * url -> status "0", "1", "2" or "-1" for the master and the selected event.
	 */
	public Map getUrlsStatusMap()
	{
		ensureLoaded();
		return _urlsStatus;
	}

	/**
	 * 2 downloaded, 1 downloading, -1 failed, 0 otherwise.
	 */
	public int getDownloadStatus(String url)
	{
		ensureLoaded();
		if (url == null)
			return 0;
		String status = _urlsStatus.get(url);
		if (status == null || status.length() == 0)
			return 0;
		try
		{
			return Integer.parseInt(status);
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	/**
	 * The local file of the URL's download, or null.
	 */
	public String getDownloadedPath(String url)
	{
		ensureLoaded();
		if (url == null)
			return null;
		return _urlsPath.get(url);
	}

	/**
	 * A downloaded document opens from its local copy; one being downloaded only says so; any
	 * other is downloaded and opened when the download completes.
	 */
	public void handleResourceClick(View v, String url, int downloadStatus, int eventId, String propId)
	{
		if (url == null || url.length() == 0)
			return;

		String localPath = getDownloadedPath(url);
		if (downloadStatus == 2 && localPath != null && new File(localPath).exists())
		{
			open(localPath);
			return;
		}
		if (downloadStatus == 1 && "1".equals(_urlsStatus.get(url)))
		{
			showStatus("The document is being downloaded.");
			return;
		}
		if (!Application.getTheApp().isConnected().isConnected())
		{
			showStatus("Unable to connect to the server. Please try again when there is network coverage.");
			return;
		}
		startDownload(url, eventId, true);
	}

	private void startDownload(final String url, final int eventId, final boolean openWhenDone)
	{
		final IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
		final String contentUri = util.prepareImageUrl(url);
		final String localFileName = util.safeFileNameForKey(url);
		final String localPath;
		try
		{
			localPath = new File(ADDConstants.Path.getPathForOthers(null), localFileName).getPath();
		}
		catch (RenvoliaException ex)
		{
			RenvoliaException.InnerException(ex);
			return;
		}

		setStatus(url, localPath, "1", "1", eventId);
		refreshLayout();

		Thread worker = new Thread(new Runnable()
		{
			public void run()
			{
				Cookie cookie = new Cookie("DOWNLOAD_DOCUMENT", eventId);
				cookie.addExtra("contentUri", contentUri);
				cookie.addExtra("localPath", localPath);
				cookie.addExtra("localFileName", localFileName);

				boolean ok = false;
				try
				{
					Response response = util.downloadDocument(contentUri, cookie, eventId);
					ok = response != null && response.getError() != null && response.getError().getErrorCode() == 0;
				}
				catch (Exception ex)
				{
					RenvoliaException.InnerException(ex);
				}

				final boolean downloaded = ok;
				if (downloaded)
					setStatus(url, localPath, "2", "2", eventId);
				else
					setStatus(url, localPath, "0", "-1", eventId);

				Application.getTheApp().Enqueue(new Runnable()
				{
					public void run()
					{
						refreshLayout();
						if (!openWhenDone)
							return;
						if (downloaded)
							open(localPath);
						else
							showStatus("The document could not be downloaded.");
					}
				});
			}
		}, "DocumentManager");
		worker.start();
	}

	/**
	 * The table keeps 0/1/2; the map may say "-1" for a failure in this session.
	 */
	private void setStatus(String url, String localPath, String tableStatus, String mapStatus, int eventId)
	{
		ADDUtil.updateFileDownloadStatus(url, localPath, tableStatus, eventId);
		_urlsStatus.put(url, mapStatus);
		_urlsPath.put(url, localPath);
	}

	private void open(String localPath)
	{
		IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
		if (localPath.toLowerCase().endsWith(".pdf"))
			util.openPdfFile(localPath);
		else
			util.launchFileInBrowser(localPath);
	}

	private void showStatus(final String msg)
	{
		Application.getTheApp().Enqueue(new Runnable()
		{
			public void run()
			{
				Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(msg);
			}
		});
	}

	/**
	 * Lists redraw their download marks.
	 */
	private void refreshLayout()
	{
		try
		{
			if (Application.getTheLM() != null && Application.getTheLM().getActiveLayout() != null)
			{
				Application.getTheLM().setRefreshLayout(true);
				Application.getTheLM().refreshLayout(null);
			}
		}
		catch (Exception ex)
		{
			RenvoliaException.InnerException(ex);
		}
	}

	/**
	 * Reads the Download rows of the master and of the selected event the first time they are
	 * needed; afterwards the maps follow every status this manager writes.
	 */
	private void ensureLoaded()
	{
		load(Application.getMasterEventId());
		int currentEventId = Application.getCurrentEventId();
		if (currentEventId > 0)
			load(currentEventId);
	}

	private void load(int eventId)
	{
		synchronized (_loadedEvents)
		{
			if (_loadedEvents.containsKey(eventId))
				return;
			if (StoreMgr.getDevStore(eventId) == null)
				return;
			_loadedEvents.put(eventId, Boolean.TRUE);
		}
		DAOInstanceData rs = StoreMgr.FilterResultStore.GetRowsForRawSQL(DOWNLOADSELECT, null, eventId);
		if (rs == null || rs.RecordList == null)
			return;
		for (int i = 0; i < rs.RecordList.size(); i++)
		{
			DAOInstanceData row = (DAOInstanceData) rs.RecordList.elementAt(i);
			String url = ((DAOPropertyData) row.DataList.elementAt(0)).Value;
			String path = ((DAOPropertyData) row.DataList.elementAt(1)).Value;
			String status = ((DAOPropertyData) row.DataList.elementAt(2)).Value;
			if (url == null)
				continue;
			_urlsStatus.put(url, (status == null) ? "0" : status);
			if (path != null)
				_urlsPath.put(url, path);
		}
	}
}

package renvolia.mobile.framework;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Delivers image bytes to an INotify: from the event's image store when the image was fetched
 * before, otherwise fetched on a worker thread (a name relative to the server goes through
 * IDevUtil.prepareImageUrl), persisted, and delivered on the UI thread. The Response carries the
 * byte[] and error code 0, or an ErrorObject (Error.ERROR_GENERAL, ERROR_HTTPERROR or
 * ERROR_NOIMAGEBYTECODES) and no bytes. The ExecutionContext carries the caller's own cookie.
 */
public class ImageMgr
{
	/**
	 * Fetches in flight, by store and image name: the callers waiting for each one. A list asking
	 * for the same icon on every row starts one fetch.
	 */
	private static Hashtable<String, Vector<Object[]>> _pending = new Hashtable<String, Vector<Object[]>>();

	public static void getImage(final Cookie cookie, final String imageNameOrUrl, final INotify notify)
	{
		int eventId = cookie.getEventId();
		IDevStore store = StoreMgr.getDevStore(eventId);
		if (store == null)
		{
			eventId = Application.getMasterEventId();
			store = StoreMgr.getDevStore(eventId);
		}

		if (imageNameOrUrl == null || imageNameOrUrl.length() == 0)
		{
			deliver(cookie, notify, new Response(new ErrorObject(Error.ERROR_NOIMAGEBYTECODES, "No image name."), null));
			return;
		}

		byte[] cached = null;
		try
		{
			cached = StoreMgr.ImageStore.GetImage(imageNameOrUrl, store);
		}
		catch (Exception ex)
		{
			RenvoliaException.InnerException(ex);
		}
		if (cached != null && cached.length > 0)
		{
			// From the store the callback runs at once, on the caller's thread.
			notify.Notify(new ExecutionContext(cookie, notify), new Response(new ErrorObject(0, ""), cached));
			return;
		}

		final String key = eventId + "|" + imageNameOrUrl;
		synchronized (_pending)
		{
			Vector<Object[]> waiting = _pending.get(key);
			if (waiting != null)
			{
				waiting.addElement(new Object[] { cookie, notify });
				return;
			}
			waiting = new Vector<Object[]>();
			waiting.addElement(new Object[] { cookie, notify });
			_pending.put(key, waiting);
		}

		final IDevStore imageStore = store;
		Thread worker = new Thread(new Runnable()
		{
			public void run()
			{
				Response response = fetch(imageNameOrUrl, imageStore);
				Vector<Object[]> waiting;
				synchronized (_pending)
				{
					waiting = _pending.remove(key);
				}
				for (int i = 0; i < waiting.size(); i++)
				{
					Object[] caller = waiting.elementAt(i);
					deliver((Cookie) caller[0], (INotify) caller[1], response);
				}
			}
		}, "ImageMgr");
		worker.start();
	}

	/**
	 * Runs on the worker thread: GET the image and keep it in the image store.
	 */
	private static Response fetch(String imageNameOrUrl, IDevStore store)
	{
		try
		{
			IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
			String url = util.prepareImageUrl(imageNameOrUrl);
			IDevUtil.CommResponse commResponse = util.getImageStream(url);

			if (commResponse.errorCode != 0)
			{
				String msg = (commResponse.errorMessage == null) ? "Could not get the image." : commResponse.errorMessage;
				return new Response(new ErrorObject(commResponse.errorCode, msg), null);
			}

			byte[] data = commResponse.byteContent;
			// A page that is not an image (an error page answered with 200) is not kept.
			if (data == null || data.length == 0 || commResponse.contentType == null
					|| !commResponse.contentType.toLowerCase().startsWith("image"))
			{
				return new Response(new ErrorObject(Error.ERROR_NOIMAGEBYTECODES, "Could not get the bytecodes for the image."), null);
			}

			StoreMgr.ImageStore.Persist(imageNameOrUrl, data, store);
			return new Response(new ErrorObject(0, ""), data);
		}
		catch (Exception ex)
		{
			RenvoliaException.InnerException(ex);
			return new Response(new ErrorObject(Error.ERROR_GENERAL, ex.toString()), null);
		}
	}

	private static void deliver(final Cookie cookie, final INotify notify, final Response response)
	{
		Application.getTheApp().Enqueue(new Runnable()
		{
			public void run()
			{
				notify.Notify(new ExecutionContext(cookie, notify), response);
			}
		});
	}
}

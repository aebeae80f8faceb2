package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAORenvoliaContext;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Looper;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Sends the app's JSON calls to the server: builds the request, runs a CommRequest (on a worker
 * thread for execute, inline for executeSynchronous) and hands the Response to the caller's
 * INotify on the UI thread.
 *
 * WIRE FORMAT (the one place it is written down)
 *
 * Request: HTTP POST to Config.getUrl() + "/" + method (Config.getUrl() is ConfigStrings.STR_URL,
 * e.g. https://server.example/app/web/EZREADER_LOGIN), headers Content-Type: application/json,
 * body UTF-8 JSON:
 *   {"context": {"SessionGUID": <session token of the event, config 3; absent before login>,
 *                "Data": [{"Key":"mc","Value":<device type>}, {"Key":"imei","Value":<device id>},
 *                         {"Key":"ev","Value":<event id>}, {"Key":"ap","Value":<app info>},
 *                         {"Key":"sv","Value":<schema version>} (only when > 0),
 *                         {"Key":"context1","Value":<caller cookie's context1>},
 *                         {"Key":"userid","Value":<user id>} (only when > 0)]},
 *    "params": [p0, p1, ...]}
 * Members whose value is null (ProfileGUID, a missing token) are left out. The event is the
 * caller cookie's event id (the master event when the cookie's id is <= 0). The server reads
 * SessionGUID (the token) and the Data key "ev". Params are written by type: String as a string,
 * Integer/Long as a number, Boolean as a boolean, org.json.me.JSONObject as it is,
 * WebRequestParam (DAO classes) via toJSON(), Object arrays and Vectors as JSON arrays of the
 * same rules, null as null.
 *
 * Reply: HTTP 200, Content-Type: application/json, ASCII-only JSON (non-ASCII as \\uXXXX):
 *   {"Ret": <int, 0 = ok>, "Msg": <string, never null>, "Obj": <payload or null>}
 * Ret -101 (or Msg "Session expired") = session expired: CommRequest logs in again silently with
 * the saved login data (config 5) and repeats the call. Ret -104 = unknown or revoked user: the
 * user is logged out and sent home. "Obj" is parsed as the method's payload type (retType):
 *
 *   method                                        params                                   Obj
 *   EZREADER_LOGIN                                DAOInstanceData login data, "app"        DAOAuthResult
 *   EZREADER_LOGIN_ANONYMOUS                      layout id string, "app", device id        DAOAuthResult
 *   CU_EMAILMEMYPASSWORD                          DAOInstanceData login data               DAOOpResult
 *   CU_SAVE_TANDC_STATUS                          int status (1 accept, 0 cancel)          null
 *   CU_SUBMIT_FEEDBACK                            objType, instId, qnrId, DAOADTVote[], Integer userId   DAOADTPollResult or null
 *   CU_SUBMIT_LIVE_FEEDBACK                       questionId, Integer[] optionIds, userId  DAOADTPollResult
 *   EZREADER_RUN_FILTER                           DAOFilterRunInfo                         DAOInstanceData
 *   CU_VERIFY_PURCHASE_ANDROID                    userId, devId, providerId, orderId, itemId, signature, signedData, purchaseTime, payload, 0   Integer (0 = verified)
 *   CU_REGISTER_PN                                int type, String token, int userId, int eventId   null
 *   GET_LAYOUT                                    int layoutId                             DAOADTLayout {"LT":{..},"CO":[..]}
 *   GET_SCHEMA                                    int client schema version                DAOInstanceData, below
 *   GET_MODIFIED_OBJECTS                          String counter ("0" first), Integer[] objectTypes or null   DAOInstanceData, below
 *   FORWARD_SYNC                                  DAOInstanceData table records, below     null
 *   auditAction, auditUrlProperty (executeCL)     actionId, propId or "0", "", objType, instanceId (strings)   null
 *
 * DAOInstanceData is {"InstanceId":int, "ObjectType":int, "DataList":[{"Id":int,"Path":str,"Value":str|null}..],
 * "RecordList":[<DAOInstanceData>..]}.
 * GET_SCHEMA answers only the scripts whose version is above the client's: one record each, its
 * DataList values by Id: 1200015901 script id, 1200015902 version, 1200015903 type (1 schema),
 * 1200015904 SQL script (statements separated by ";"), 1200015905 object type. The client runs
 * the statements in version order and stores each script as a row of MCSchema.
 * GET_MODIFIED_OBJECTS answers what changed after the counter the client sends (the InstanceId of
 * its previous answer, "0" at first; with objectTypes the server may limit the answer to those
 * types, and the client then keeps its old counter): InstanceId = the server's current counter,
 * RecordList = one table record per changed table: DataList [{"Id":1,"Path":"T","Value":<table>},
 * {"Id":2,"Path":"C","Value":"col1,col2,.."}] (+ {"Id":3,"Path":"D","Value":"1"} when the rows are
 * deletions), RecordList = the rows, each a DataList whose Values are in column order (for
 * deletions only the first column, the key). The client applies INSERT OR REPLACE (or DELETE by
 * the first column). Rows of table MCLayout (cId = layout id) make the client drop that layout, so
 * its next use fetches it again with GET_LAYOUT.
 * FORWARD_SYNC sends local rows in the same table-record shape (first column = the key):
 * SessionRatings rows marked cFwdSyncRequired (that column is not sent) and QnResult rows that
 * are new or changed since they were last sent.
 */
public class CommMgr
{
	/**
	 * Null until init runs; execute and executeCL need init first.
	 */
	private static ExecutorService _executor;

	public static void init()
	{
		// A cached pool uses one thread per call running at the same time, and reuses idle
		// threads.
		_executor = Executors.newCachedThreadPool(new ThreadFactory()
		{
			public Thread newThread(final Runnable r)
			{
				// Each worker has a Looper: CommRequest.Run shows a status (a toast) itself on -104.
				Thread t = new Thread(new Runnable()
				{
					public void run()
					{
						// Each thread runs its runnable only once, so Looper.prepare is called
						// only once per thread.
						Looper.prepare();
						r.run();
					}
				}, "CommMgr");
				// Daemon threads do not keep the process alive after the app's other threads end.
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * Sends method with params on a worker thread; notify (when not null) gets
	 * Notify(new ExecutionContext(cookie, notify), response) on the UI thread. With showProgress the
	 * app's progress indicator is shown while the call runs.
	 */
	public static void execute(boolean showProgress, Cookie cookie, String method, INotify notify, Object[] params)
			throws Exception
	{
		send(showProgress, cookie, method, notify, false, params);
	}

	/** Sends method with params on the calling thread and returns the server's Response. */
	public static Response executeSynchronous(boolean showProgress, Cookie cookie, String method, Object[] params)
			throws Exception
	{
		// No notify: the Response is returned to the caller instead.
		CommRequest request = new CommRequest(transportCookie(cookie, method), retTypeFor(method),
				buildRequest(cookie, params), (INotify) null);

		// Showing and hiding are both posted to the UI thread, in that order.
		if (showProgress)
			showProgress();
		try
		{
			// A null from Run becomes a general error, so callers never get null.
			return checkedResponse(request.Run());
		}
		finally
		{
			// In finally, so the indicator is hidden even when Run throws.
			if (showProgress)
				hideProgress();
		}
	}

	/**
	 * Client-logged actions (audit of ad and link clicks): sent to the server like execute, under
	 * the method name given ("auditAction", "auditUrlProperty"). The unnamed slots (service url,
	 * service name, method name of a server action) are not used; notify may be an INotify or null.
	 */
	public static void executeCL(boolean showProgress, Cookie cookie, Object notify, String method,
			Object serviceUrl, Object serviceName, Object methodName, boolean isFileUpload, Object[] params)
			throws Exception
	{
		// A notify that is not an INotify is dropped. serviceUrl, serviceName and methodName are
		// not read.
		send(showProgress, cookie, method, (notify instanceof INotify) ? (INotify) notify : null, isFileUpload, params);
	}

	private static void send(final boolean showProgress, final Cookie cookie, String method, final INotify notify,
			boolean isFileUpload, Object[] params) throws Exception
	{
		// The request body is built on the calling thread, so the token and schema version are the
		// ones at call time, not when the worker runs.
		final CommRequest request = new CommRequest(transportCookie(cookie, method), retTypeFor(method),
				buildRequest(cookie, params), notify, isFileUpload);

		if (showProgress)
			showProgress();

		_executor.execute(new Runnable()
		{
			public void run()
			{
				// Runs on the worker; the Response crosses to the UI thread through Enqueue.
				final Response response = checkedResponse(request.Run());

				Application.getTheApp().Enqueue(new Runnable()
				{
					public void run()
					{
						// The indicator hides before the handler runs, even when there is no
						// handler.
						if (showProgress)
							Application.getTheApp().hideProgress();
						if (notify == null)
							return;
						try
						{
							// A handler's exception is logged and swallowed, so the UI queue
							// carries on.
							notify.Notify(new ExecutionContext(cookie, notify), response);
						}
						catch (Exception e)
						{
							RenvoliaException.InnerException(e);
						}
					}
				});
			}
		});
	}

	/** A null result (the request threw) becomes a general error, so handlers always get a Response. */
	private static Response checkedResponse(Response response)
	{
		if (response != null)
			return response;
		return new Response(new ErrorObject(Error.ERROR_GENERAL, "No response"), null);
	}

	private static void showProgress()
	{
		Application.getTheApp().Enqueue(new Runnable()
		{
			public void run()
			{
				Application.getTheApp().showProgress("Loading...");
			}
		});
	}

	private static void hideProgress()
	{
		Application.getTheApp().Enqueue(new Runnable()
		{
			public void run()
			{
				Application.getTheApp().hideProgress();
			}
		});
	}

	/** The event a call belongs to: the cookie's, or the master event when the cookie has none (-1). */
	private static int eventOf(Cookie cookie)
	{
		// An event id <= 0, e.g. -1 or 0, means the master event.
		return (cookie.getEventId() > 0) ? cookie.getEventId() : Application.getMasterEventId();
	}

	/** CommRequest posts to the transport cookie's method, so it carries the full URL. */
	private static Cookie transportCookie(Cookie cookie, String method)
	{
		return new Cookie(Application.getTheConfig().getUrl() + "/" + method, eventOf(cookie));
	}

	/** The payload class JSONSerializer builds "Obj" as, per method. */
	static String retTypeFor(String method)
	{
		if (method.equals("EZREADER_LOGIN") || method.equals("EZREADER_LOGIN_ANONYMOUS"))
			return "DAOAuthResult";
		if (method.equals("EZREADER_RUN_FILTER") || method.equals("GET_SCHEMA")
				|| method.equals("GET_MODIFIED_OBJECTS"))
			return "DAOInstanceData";
		if (method.equals("CU_EMAILMEMYPASSWORD"))
			return "DAOOpResult";
		if (method.equals("CU_SUBMIT_FEEDBACK") || method.equals("CU_SUBMIT_LIVE_FEEDBACK"))
			return "DAOADTPollResult";
		if (method.equals("CU_VERIFY_PURCHASE_ANDROID"))
			return "Integer";
		if (method.equals("GET_LAYOUT"))
			return "DAOADTLayout";
		// Methods whose Obj is null (CU_SAVE_TANDC_STATUS, CU_REGISTER_PN, FORWARD_SYNC, the audit
		// calls) and unknown names fall through to "Object".
		return "Object";
	}

	/** {"context": <DAORenvoliaContext>, "params": [...]} */
	private static JSONObject buildRequest(Cookie cookie, Object[] params) throws JSONException
	{
		int eventId = eventOf(cookie);

		DAORenvoliaContext context = new DAORenvoliaContext();
		context.Cookie = cookie;
		context.EventId = eventId;
		context.SessionGUID = Application.getUserToken(eventId);
		try
		{
			// A value of 0 here leaves "sv" out of the request.
			context.SchemaVersion = StoreMgr.schemaVersionForEvent(eventId);
		}
		catch (Exception e)
		{
			// No store (or no MCSchema table) for this event yet: no schema version is sent.
			context.SchemaVersion = 0;
		}

		JSONObject request = new JSONObject();
		request.put("context", context.toJSON());
		request.put("params", toJSONValue(params));
		return request;
	}

	private static Object toJSONValue(Object value) throws JSONException
	{
		// A null becomes JSON null, so an element in an array keeps its place.
		if (value == null)
			return JSONObject.NULL;
		// DAO params are checked first, so they are sent in their own toJSON shape.
		if (value instanceof WebRequestParam)
			return ((WebRequestParam) value).toJSON();
		// This covers the params array itself and typed arrays: Integer[]{3, 4} becomes [3,4].
		if (value instanceof Object[])
		{
			Object[] items = (Object[]) value;
			JSONArray array = new JSONArray();
			for (int i = 0; i < items.length; i++)
				array.put(toJSONValue(items[i]));
			return array;
		}
		if (value instanceof Vector)
		{
			Vector items = (Vector) value;
			JSONArray array = new JSONArray();
			for (int i = 0; i < items.size(); i++)
				array.put(toJSONValue(items.elementAt(i)));
			return array;
		}
		// String, Integer, Long, Boolean, JSONObject, JSONArray go in as they are.
		return value;
	}
}

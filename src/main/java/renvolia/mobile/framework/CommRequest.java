/*
 * Sends one JSON request through the device utility layer and turns the reply into a Response made
 * of an ErrorObject and a result object. Run chooses between a file upload and a normal request.
 * When a normal request reports an expired session, Run logs in again with the stored login data,
 * writes the new token into the request's context and sends the request once more. When the reply
 * is an invalid-login error, Run instead clears the user, returns to the home screen and shows a
 * status message. The static SyncloginFailed monitor makes that invalid-login handling run on one
 * thread at a time across all instances.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOOpResponse;
import renvolia.mobile.framework.serialization.JSONSerializer;
import renvolia.mobile.framework.ui.Login;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CommRequest
    implements IRunnable
{
    /**
     * Builds an ordinary request with an INotify callback; isFileUpload stays false, so Run takes
     * the RunInternal path.
     */
    CommRequest(Cookie cookie, String retType,
            JSONObject requestData,
            INotify notify)
    {
        this.cookie = cookie;
        this.retType = retType;
        this.requestData = requestData;
        this.notify = notify;
    }

    /**
     * Works like the first constructor but lets the caller set isFileUpload; when it is true, Run
     * sends the request to UploadFile.
     */
    CommRequest(Cookie cookie, String retType,
            JSONObject requestData,
            INotify notify,
            boolean isFileUpload)
    {
        this.cookie = cookie;
        this.retType = retType;
        this.requestData = requestData;
        this.notify = notify;
        this.isFileUpload = isFileUpload;
    }

    /**
     * Stores the callback in notifyForSlideMenu and leaves notify null.
     */
    CommRequest(Cookie cookie, String retType,
            JSONObject requestData,
            INotifyForSlideMenu notify)
    {
        this.cookie = cookie;
        this.retType = retType;
        this.requestData = requestData;
        this.notifyForSlideMenu = notify;
    }

    /**
     * Posts the serialized request as a file upload and reads the reply the same way RunInternal
     * does. The transport's error code and message stand unless the code is 0 and the content type
     * begins with application/json; in that case the decoded DAOOpResponse supplies Ret, Msg and
     * Obj.
     */
    public Response UploadFile( )
    {
    	Object resObj = null;
    	// Clears the flag so that a later Run on this same object goes to RunInternal instead of
    	// uploading again.
    	isFileUpload = false;
        String sRequestData = requestData.toString();

        Trace.WriteInfo("CommRequest.Upload", "Before getCommunicationStream for " + cookie.getMethod());
        IDevUtil.CommResponse commResponse = Application.getTheApp().GetDeviceFactory().GetUtil().uploadFile(cookie.getMethod(),
                sRequestData);
        Trace.WriteInfo("CommRequest.Upload", "After getCommunicationStream");

        // A null content type counts as non-JSON, so the body is not parsed.
        boolean bJSONContentType = ((commResponse.contentType != null) && (commResponse.contentType.startsWith("application/json")));

        int iRet = commResponse.errorCode;
        String sMsg = commResponse.errorMessage;

        if ((iRet == 0) && (bJSONContentType))
        {
            DAOOpResponse dResp = (DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(commResponse.content,
                    retType);

            // A body that does not decode gives ERROR_GENERAL with the message No response.
            if (dResp != null)
            {
                iRet = dResp.Ret;
                sMsg = dResp.Msg;
                resObj = dResp.Obj;
            }
            else
            {
                iRet = Error.ERROR_GENERAL;
                sMsg = "No response";
            }
        }
        ErrorObject error = new ErrorObject(iRet, sMsg);
        return new Response(error, resObj);
    }

    /**
     * Returns null if an exception escapes before any response is built, for example from inside
     * RunInternal, so callers must check for null.
     */
    public Response Run( )
    {
        Response response = null;

        try
        {
            if (isFileUpload == true)
            {
                return UploadFile();
            }
            else
            {
                response = RunInternal();

                // Either the SESSION_EXPIRED code or the exact message Session expired starts a
                // silent re-login.
                if (Constants.ErrorCodes.SESSION_EXPIRED == response.getError().getErrorCode()
                        || response.getError().getErrorMsg().equals("Session expired"))
                {
                    // The saved login data for this event becomes the body of the re-login; if
                    // there is none, the expired response is returned unchanged.
                    String infoToken = Application.getTheConfigMgr().getValue(Constants.ConfigId.CONFIG_ID_LOGIN_DATA,
                            cookie.getEventId());
                    if (infoToken != null)
                    {
                        try
                        {
                            JSONObject jsonInfoToken = new JSONObject(infoToken);

                            String loginMethod = "EZREADER_LOGIN";
                            // This local Cookie shadows the field; this.cookie keeps the original
                            // method for the retry.
                            Cookie cookie = new Cookie(loginMethod, this.cookie.getEventId());
                            Object[] params = new Object[2];
                            params[0] = jsonInfoToken;
                            params[1] = "app";
                            // The login runs synchronously on this thread, so the retry below
                            // already uses the fresh token.
                            Response loginResponse = CommMgr.executeSynchronous(true, cookie, loginMethod, params);
                            // Only one retry is made; if the retried request also reports an
                            // expired session, that response is returned as it is.
                            if (handleLoginRetryResponse(loginResponse))
                            {
                                /* Login successful, just update the token and
                                   retry the request */
                                response = RunInternal();
                            }
                        }
                        catch (Exception e)
                        {
                            RenvoliaException.InnerException(e);
                        }
                    }
                }
                else if (Constants.ErrorCodes.INVALIDLOGINDETAILS == response.getError().getErrorCode())
                {
                    // Runs this block on one thread at a time across all requests; the UI steps
                    // run only when a user token existed before invalidateUser.
                    synchronized (SyncloginFailed)
                    {
                        String userToken = Application.getUserToken(cookie.getEventId());
                        Login.invalidateUser(cookie.getEventId());

                        if (userToken != null)
                        {
                            Application.getTheLM().setPostLoginLayout(-1);
                            Application.loadHomeScreen();

                            final IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory()
                                    .GetConfirmation();
                            // The message is shown once on this thread and once more from a
                            // runnable queued on the application.
                            confirmation.showStatus("Sorry, unrecognized username or password.");

                            Application.getTheApp().Enqueue(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    confirmation.showStatus("Sorry, unrecognized username or password.");
                                }
                            });
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            RenvoliaException.InnerException(e);
        }

        return response;
    }

    /**
     * Sends one request over getCommunicationStream with no session handling, using the same
     * outcome rules as UploadFile. Example: transport code 0, content type application/json;
     * charset=utf-8, and a body that decodes to Ret 5 give an ErrorObject with code 5, plus that
     * body's Msg and Obj.
     */
    public Response RunInternal( )
    {
        String sRequestData = requestData.toString();

        Trace.WriteInfo("CommRequest.Run", "Before getCommunicationStream for " + cookie.getMethod());
        IDevUtil.CommResponse commResponse = Application.getTheApp().GetDeviceFactory().GetUtil().getCommunicationStream(
                cookie.getMethod(),
                sRequestData);
        Trace.WriteInfo("CommRequest.Run", "After getCommunicationStream");

        boolean bJSONContentType = ((commResponse.contentType != null) && (commResponse.contentType.startsWith("application/json")));

        int iRet = commResponse.errorCode;
        String sMsg = commResponse.errorMessage;
        Object resObj = null;

        if ((iRet == 0) && (bJSONContentType))
        {
            DAOOpResponse dResp = (DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(commResponse.content,
                    retType);

            if (dResp != null)
            {
                iRet = dResp.Ret;
                sMsg = dResp.Msg;
                resObj = dResp.Obj;
            }
            else
            {
                iRet = Error.ERROR_GENERAL;
                sMsg = "No response";
            }
        }

        ErrorObject error = new ErrorObject(iRet, sMsg);

        return new Response(error, resObj);
    }

    /**
     * Returns true only when both the login call and its DAOAuthResult report 0. In that case the
     * new token is saved for the event and copied into the context object of requestData as
     * SessionGUID, which the retry then sends. A non-zero auth code counts as an expired session
     * and clears the stored user. A failed login call simply returns false.
     */
    private boolean handleLoginRetryResponse(Response resp)
    {
        boolean ret = true;
        boolean sessionExpired = false;
        String token = null;

        if (0 == resp.getError().getErrorCode())
        {
            // Expects a successful login response to carry a DAOAuthResult; any other type throws
            // ClassCastException, which is caught in Run.
            DAOAuthResult authResp = (DAOAuthResult) resp.getRetObject();
            if (0 == authResp.ErrorCode)
            {
                token = authResp.Token;
            }
            else
            {
                sessionExpired = true;
                ret = false;
            }
        }
        else
        {
            ret = false;
        }

        if (ret)
        {
            Application.setUserToken(token, cookie.getEventId());
            try
            {
                // requestData is changed in place, so the token stays in this request for any
                // later send. A missing context key throws JSONException and makes the retry fail,
                // even though the token was already saved.
                JSONObject contextData = (JSONObject) requestData.get("context");
                contextData.put("SessionGUID", token);
                requestData.put("context", contextData);
            }
            catch (JSONException e)
            {
                RenvoliaException.InnerException(e);
                ret = false;
            }
        }
        else if (sessionExpired)
        {
            showLoginFailureMessageAndGoHome("Session expired", cookie);
        }

        return ret;
    }

    /**
     * Clears the stored credentials and sets the user id and token to empty values for the event.
     * Only if a user id above 0 was set before, it queues navigation to the master event's home
     * screen.
     */
    void showLoginFailureMessageAndGoHome(String sMsg, Cookie cookie)
    {
        // Read before the reset, because setUserId below sets the id to 0 and the check further
        // down would then always fail.
        int userId = Application.getUserId(cookie.getEventId());

        StoreMgr.CredentialStore.Reset(StoreMgr.getDevStore(cookie.getEventId()));

        Application.setUserId(0, 0, cookie.getEventId());
        Application.setUserToken("", cookie.getEventId());

        if (userId > 0)
        { /* User was logged in and now session expired/terminated */
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    Application.getTheLM().goMasterHomeAndRefresh(Application.getMasterEventId());
                }
            };
            Application.getTheApp().Enqueue(runnable);
        }
    }

    /**
     * Set by the five-argument constructor and cleared by UploadFile.
     */
    boolean isFileUpload = false;
    Cookie cookie;
    String retType;
    JSONObject requestData;
    INotify notify;
    INotifyForSlideMenu notifyForSlideMenu;
    /**
     * Shared by every instance; guards the invalid-login handling in Run.
     */
    static Object SyncloginFailed = new Object();
}

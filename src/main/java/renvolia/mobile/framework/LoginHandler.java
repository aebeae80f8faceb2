package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOAuthResult;

import java.util.HashMap;

/**
 * Handles the reply to EZREADER_LOGIN_ANONYMOUS (Application.doAnonymousLogin): the anonymous
 * counterpart of Login.handleLogin, storing the session as attendee type "12".
 */
public class LoginHandler implements INotify
{
	public LoginHandler()
	{
	}

	@Override
	public void Notify(ExecutionContext ec, Response rs)
	{
		Cookie cookie = (Cookie) ec.getCookie();
		final int eventId = cookie.getEventId();

		if (rs.getError().getErrorCode() != 0)
		{
			showStatus("Login failed.");
			return;
		}

		final DAOAuthResult auth = (DAOAuthResult) rs.getRetObject();
		if (auth.ErrorCode != 0)
		{
			showStatus(auth.ErrorMsg);
			return;
		}

		// Terms and conditions, as after a normal login: shown unless accepted before (config 9),
		// and the login goes on only when they are accepted.
		String tncAccepted = Application.getTheConfigMgr().getValue(Constants.ConfigId.CONFIG_ID_TERMSNCONDITION, eventId);
		if (tncAccepted == null || !tncAccepted.equals("1"))
		{
			HashMap result = ActionRequestLocal.getEventAttributes(eventId);
			String termsAndConditions = "";
			if (!result.isEmpty() && result.get("TNCTITLE") != null)
				termsAndConditions = result.get("TNCTITLE").toString();
			if (termsAndConditions.length() > 0)
			{
				IDevTAndC devTAndC = Application.getTheApp().GetDeviceFactory().GetTermsnConditions();
				devTAndC.setCallback(new ICallBack()
				{
					@Override
					public void Call(CallContext cc, Object returnVal)
					{
						if (Integer.parseInt(returnVal.toString()) == 1)
							handleLogin(auth, eventId);
						else
							Application.setUserToken("", eventId);
					}
				});
				Application.setUserToken(auth.Token, eventId);
				devTAndC.show();
				return;
			}
		}

		handleLogin(auth, eventId);
	}

	void handleLogin(DAOAuthResult auth, int eventId)
	{
		try
		{
			StoreMgr.CredentialStore.StoreLoginStatus("Success", StoreMgr.getDevStore(eventId));
			Application.getTheApp().handlePNRegRequest(0, "-1", auth.UserId, eventId);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}

		Application.setUserToken(auth.Token, eventId);
		Application.setUserId(auth.UserId, auth.LoggedIn, eventId);
		Application.setAttendeeType(Constants.ConfigId.Config_Attendeetype.Anonymous, eventId);

		if (auth.AttData != null)
			Application.getTheVM().saveAttendeeDataFromLogin(auth.AttData, eventId);
		StoreMgr.getAdMgr(eventId).Init(eventId);

		Application.setHomeLayoutId(auth.NextLayoutId, eventId);

		Application.didLogin(eventId);
	}

	private void showStatus(String msg)
	{
		Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(msg);
	}
}

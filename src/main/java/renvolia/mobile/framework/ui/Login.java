/*
 * Drives a login form: it draws the form with fixed and configured actions, gathers credentials,
 * sends them to the server and completes the session when the reply is good. Render picks the path
 * through ReRender, which draws the fields and then the buttons. A button press reaches
 * notifyAction, which starts DoLogin or the email-my-password request. Each server reply comes
 * back through Notify, which dispatches on the cookie's method name. A successful login goes
 * through terms-and-conditions, when the event asks for it, and then through the handleLogin
 * overload that takes a DAOAuthResult, which stores the credentials, user state and home layout
 * for the event.
 */
package renvolia.mobile.framework.ui;

import android.widget.Toast;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConfigStrings;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLoginSchemeMapping;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.HashMap;
import java.util.Vector;

public class Login extends FormView implements INotify 
{
	/**
	 * Set on each DoLogin call to record whether the credentials came from the store (true) or
	 * from the form (false).
	 */
	boolean _autoLogin = false;
	// Login composite data source properties
	boolean _showResetPassword = false;
	/**
	 * Optional link shown above the actions. It is read by LoadLoginCompData with its URL
	 * placeholder already replaced.
	 */
	private String _MCAlternateLink;
	
	/**
	 * Bare constructor used by Clone, which then fills in the composite, layout and cell by hand.
	 */
	public Login (){
	}
	public Login (Layout aLayout, LayoutCell cell, DAOADTComposite daoComposite)
	{
		super( aLayout,  cell, daoComposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell cell) {
		// The clone shares the same _daoADTComposite reference and takes the new layout and cell.
		// The login flags are not copied because Render rebuilds them through LoadLoginCompData.
		Login anotherLogin = new Login();
		anotherLogin._daoADTComposite = _daoADTComposite;
		anotherLogin._layout = layout;
		anotherLogin._layoutCell = cell;
		return anotherLogin;
	}

	/**
	 * Looks only at the first DataList entry, which is the first field matched by the login
	 * mapping order. It expects that entry to exist whenever DataList is non-null. A null record,
	 * or a blank or whitespace-only first value, counts as no credential.
	 */
	private boolean isCredentialPresent(DAOInstanceData instanceData)
	{
		boolean ret = false;
		if(instanceData!=null && instanceData.DataList!=null){
		DAOPropertyData data = (DAOPropertyData)instanceData.DataList.elementAt(0);
		
		if(data != null
		 &&data.Value != null
		 && data.Value.trim().length() > 0){
			ret = true;
		}
		}
		return ret;
	}
	@Override
	public void Render(Vector data) 
	{
		// _group and the composite data flags must be loaded before ReRender draws the actions
		// that depend on them.
		_group = (DAOADTGroup)_daoADTComposite.Meta;
		this.LoadLoginCompData();
		try {
		// Every branch ends in ReRender. A stored credential only adds the post-login layout load
		// for on-demand-login events that have not logged in yet.
		if (isCredentialPresent(GetLoginCredential())) 
			{
				if(Application.eventNeedsOnDemandLogin(this._layout.getEventId())){
				if (Application.loggedInForEvent(this._layout.getEventId())==0)
				{
					// Not yet logged in for this event: load the post-login layout
					Application.getTheLM().getPostLoginLayout();
				}
				this.ReRender(null);
				}else{
				this.ReRender(null);
				}

			}
			else 
			{
					this.ReRender(null);
			}
		}catch (Exception e) {RenvoliaException.InnerException(e);}
	}
	public void ReRender(Vector data) {
		// Configured actions are removed before super.Render so the base form does not draw them.
		// This lets the built-in buttons come first, and the configured list is then put back.
		DAOCompositeAction[] actions = this._daoADTComposite.Composite.CompositeActions;
		this._daoADTComposite.Composite.CompositeActions = null;			
		super.Render(data);
		if(_MCAlternateLink!=null&&_MCAlternateLink!="")
			_devComposite.addLink(_MCAlternateLink);
		// The built-in buttons are added in a fixed order: support chat, Sign In, then Reset
		// Password when the data source enables it.
		this._devComposite.addAction("Renvolia Support", null, Constants.PredefAction.ZenDeskChat);
		this._devComposite.addAction("Sign In", null, Constants.PredefAction.Login);
		if(_showResetPassword)
			this._devComposite.addAction("Reset Password", null, Constants.PredefAction.ResetPwd);
		this._daoADTComposite.Composite.CompositeActions = actions;
		if ( actions != null && actions.length>0 )
		{
			for(int i = 0 ; i < actions.length ; i++)
			{
				String name = actions[i].Name;
				// An unnamed composite action borrows the name of the composite action whose Id
				// equals its ActionId. If none matches, it is added with its empty or null name.
				if ( name == null || name.equalsIgnoreCase("") )
				{
					for ( int j = 0 ; j < this._daoADTComposite.Actions.length ; j++ )
						if ( this._daoADTComposite.Actions[j].Id == actions[i].ActionId )
						{
							name = this._daoADTComposite.Actions[j].Name;
							break;
						}
				}
				this._devComposite.addAction(name, null, actions[i].ActionId);
			}
		}
		// Actions are redrawn once, after all of them have been added.
		this._devComposite.redrawActions();

		// set login loaded flag
		Application.getTheConfigMgr().setValue ( Constants.ConfigId.CONFIG_ID_LOGIN_DISPLAYED, "1", _layout.getEventId() );
	}
	
	/** A refresh reads the record again and keeps the actions that ReRender drew. */
	@Override
	public void Refresh(Cookie cookie)
	{
		loadInstanceData();
	}

	public void LoadLoginCompData ()
	{
		// Both values come from the composite data source with defaults, so a missing
		// "ResetPassword" hides that button and a missing link stays empty.
		_showResetPassword =	getCDValue("ResetPassword", false); 
		_MCAlternateLink = 		getCDValue("MCAlternateLink", "");
		// Replaces only the first occurrence of the literal placeholder text. For example,
		// "ConstantString.STR_URL/help" becomes ConfigStrings.STR_URL followed by "/help".
		_MCAlternateLink = Utilities.replaceFirst(_MCAlternateLink, "ConstantString.STR_URL", ConfigStrings.STR_URL);
	}

	@Override
	public void Notify(ExecutionContext ec, Response rs) 
	{
		// The cookie is the one built in DoLogin or emailMeMyPassword. Its method name matches the
		// string passed to CommMgr.execute, and replies with any other method are ignored.
		Cookie cookie = (Cookie)ec.getCookie();

		String method = cookie.getMethod();
		if ( method.equals("EZREADER_LOGIN") ) 
			handleLogin(rs, cookie);
		else if ( method.equals("CU_EMAILMEMYPASSWORD") )
			handleEmailMeMyPassword(rs, cookie);
	}

	@Override
	public void notifyAction(int aId, Object data)
	{
		// Only reset password, support chat, guest redirect and email-my-password are handled
		// apart. Any other id, including the Sign In button and every configured composite action,
		// validates the form and starts a manual login.
		if (aId == Constants.PredefAction.ResetPwd)
		{
			//Show reset password layout
			try {Application.getTheLM().Load(Constants.Layout.LAYOUT_MC_RESET_PASSWORD, null, _layout.getEventId());}
			catch (RenvoliaException e) {RenvoliaException.InnerException(e);e.printStackTrace();}
		}
		else if (aId == Constants.PredefAction.ZenDeskChat)
		{
			Application.getTheApp().GetDeviceFactory().GetUtil().launchZendeskChat();
		}
		else if ( aId==Constants.ActionId.ACTION_PHS_GUEST_REDIRECT )
		{
			super.notifyAction(aId, data);
		}
		else if (aId == Constants.PredefAction.EmailMeMyPwd)
		{
			// Send email request to server.
			emailMeMyPassword(aId);
		}
		else
		{
			// Validation failure stops here, so no request is sent with missing mandatory fields.
			if (!validateMandatoryFields())
				return;
			this.DoLogin(false);
		}
	}
	
	protected void emailMeMyPassword(int actionId) 
	{
		DAOOpResult returnVal = new DAOOpResult();
		// The username is taken as the first entry of the mapped record, so the login mapping must
		// list the username field before the others.
		DAOInstanceData aInstanceData = this.getInstanceData(true);
		DAOPropertyData lProperty = (DAOPropertyData)aInstanceData.DataList.elementAt( 0 );
		String UserName = lProperty.Value;
		if (UserName.equals ( "" ))
		{
			Toast.makeText(ADDApp.getTheApp(),"Please provide email address", Toast.LENGTH_LONG).show();
			return;
		}
		try
		{
			// The request runs through CommMgr with this form as listener. Its result arrives
			// later through Notify and handleEmailMeMyPassword, not as a return value.
			CommMgr.execute(true, new Cookie("CU_EMAILMEMYPASSWORD", null, aInstanceData, _layout.getEventId()), "CU_EMAILMEMYPASSWORD", this, new Object[]{aInstanceData});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("emailMeMyPassword", e.getMessage());
			// Only a failure to send the request lands here. A server-side error comes back as the
			// message shown by handleEmailMeMyPassword.
			returnVal.setMessage("An error occured.", _layout.getEventId() );
			Confirmation.showStatus(returnVal.getMessage());
		}
	}
	
	@Override
	protected boolean validateMandatoryFields() 
	{
		return super.validateMandatoryFields();
	}
		
	@Override
	protected DAOInstanceData getInstanceData(boolean aValidate)
	{
		// The base record is still read with validation, but only as a value source. The record
		// returned is rebuilt from the login scheme mappings.
		DAOInstanceData lused = super.getInstanceData(aValidate);
		DAOInstanceData lInstanceData = new DAOInstanceData();;			
		lInstanceData.InstanceId = this._daoADTComposite.Composite.DataSource;
		lInstanceData = new DAOInstanceData();	
		lInstanceData.InstanceId = this._daoADTComposite.Composite.DataSource;
		lInstanceData.DataList = new Vector();
		DAOADTGroup aDAOADTGroup = (DAOADTGroup)this._daoADTComposite.Meta;
		DAOLoginSchemeMapping[] loginSchemeMappings = aDAOADTGroup.LoginSchemeMapping;
		if (aDAOADTGroup != null && aDAOADTGroup.Fields != null){
			// Output order follows the group's Fields order, then the mapping order. A field gets
			// one entry for each mapping with its property id, and fields without a mapping are
			// left out.
			for ( int i = 0 ; i < aDAOADTGroup.Fields.length ; i++ )
			{
				DAOADTGroupProperty prop = aDAOADTGroup.Fields[i];
				
			for (int j = 0; j < loginSchemeMappings.length; j++)
			{
				String value = null;
				if(prop.Id == loginSchemeMappings[j].PropertyId)
				{
					if (loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.USERNAME)//if user id type is username get username from composite layout
					{
						// Username and password values are copied from the form entry with the
						// same property id. If no entry matches, the value stays null but the
						// entry is still added.
						for(int k=0;k<lused.DataList.size();k++){
							DAOPropertyData propData = (DAOPropertyData)lused.DataList.elementAt( k );
							if(propData.Id == prop.Id){
								value = propData.Value;
								break;
							}
						}

					}
					else if (loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.PASSWORD||loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.EXTERNAL_PASSWORD)//if user id type is password get password from composite layout
					{
						for(int k=0;k<lused.DataList.size();k++){
							DAOPropertyData propData = (DAOPropertyData)lused.DataList.elementAt( k );
							if(propData.Id == prop.Id){
								value = propData.Value;
								break;
							}
						}
					}
					else if (loginSchemeMappings[j].PropUsageType == 5)//if user id type is DevId get IMEI no. 
					{
						for(int k=0;k<lused.DataList.size();k++){
							DAOPropertyData propData = (DAOPropertyData)lused.DataList.elementAt( k );
							if(propData.Id == prop.Id){
								value = propData.Value;
								break;
							}
						}
						if (value == null || "".equals(value))
						{
							if(prop.Id ==Constants.Property.PROPID_CONF_REGISTRATION_DEVICE_IMEI)
								value = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
							if(prop.Id ==Constants.Property.PROPID_CONF_REG_EVENT)
								value = Integer.toString(_layout.getEventId());
						}
						
					}
					
					// Any other usage type also reaches this line, so its field is sent with a
					// null value.
					lInstanceData.DataList.addElement(new DAOPropertyData(prop.Id, prop.Path, value));
				}
			}
			}
		}	
		return lInstanceData;
	}
	
	public void DoLogin(boolean aAutoLogin)
	{
		DAOInstanceData loginData;
		_autoLogin = aAutoLogin;
		// A manual login reads the form. An auto login reads the credential store, which gives
		// null after a login that was marked "Failed".
		if(!aAutoLogin)
			loginData = this.getInstanceData(true);
		else loginData = this.GetLoginCredential();
		
		Cookie loginCookie = new Cookie ("EZREADER_LOGIN", null, loginData, _layout.getEventId());
		 
		try
		{
			// The request is sent under the method name "EZREADER_LOGIN", which Notify uses to
			// route the reply to handleLogin(Response, Cookie).
			CommMgr.execute (true, loginCookie, "EZREADER_LOGIN", this, new Object[] { loginData,"app"});	
		}
		catch (Exception e) 
		{
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	}

	private void handleLogin(Response rs, Cookie cookie) 
	{
		ErrorObject errObj = rs.getError ();
		HashMap result = new HashMap();;
		// A transport or request error stops the flow before the auth result is read. Nothing is
		// stored, and only a status message is shown.
		if (errObj.getErrorCode() != 0 )
		{
			Confirmation.showStatus("Login failed.");
			return;
		}
		// Login success
		else
		{
			
			DAOAuthResult lDAOAuthResult = (DAOAuthResult)rs.getRetObject();
			// The server may answer without a transport error yet reject the credentials. Its own
			// message is shown in that case.
			if(lDAOAuthResult.ErrorCode != 0){
				Confirmation.showStatus(lDAOAuthResult.ErrorMsg);
				return;
			}
			else
			{
				result = ActionRequestLocal.getEventAttributes(this._layout.getEventId());

				String tncEnabled = Application.getTheConfigMgr().getValue(Constants.ConfigId.CONFIG_ID_TERMSNCONDITION, this._layout.getEventId());
				// The terms-and-conditions check runs unless the config value is exactly "1". In
				// that case the event attribute TNCTITLE decides whether a dialog is needed, and
				// an empty title skips it.
				if (tncEnabled == null || tncEnabled== "" || !tncEnabled.equals("1"))
				{
				String termsAndConditions = "";
				boolean bTnCNeeded = true;
				if(!result.isEmpty()) termsAndConditions=result.get("TNCTITLE").toString();
				if(termsAndConditions == "" || termsAndConditions.length() <= 0) bTnCNeeded = false;
				if (bTnCNeeded)
				{
					// Stored credentials are cleared before the dialog is shown, so they are saved
					// again only if the user agrees, through PersistCredential.
					StoreMgr.CredentialStore.Reset(StoreMgr.getDevStore(this._layout.getEventId()));
				
					IDevTAndC devTAndC = Application.getTheApp().GetDeviceFactory().GetTermsnConditions();
					
					devTAndC.setCallback(new MyCallBack()
					{
						@Override
						public void Call(CallContext cc, Object returnVal)
						{
							
							// if agree
							if ( Integer.parseInt (returnVal.toString()) == 1 ){
								// On agreement the credentials are read again from the form with
								// validation, not taken from the cookie. They are still saved as
								// login data from the cookie's record.
								handleLogin(lDAOAuthResult, cookie, getInstanceData(true));
							}
							else {
								//reset 
								Application.setUserToken("",_layout.getEventId());
							}
						}
					});
					// The token is set before the dialog opens. Declining resets it to an empty
					// string, so no session is left behind.
					Application.setUserToken( lDAOAuthResult.Token,_layout.getEventId());
					devTAndC.show();
					
				}
				else {
					// With no terms to accept, the login completes with the record that was sent,
					// as carried by the cookie.
					handleLogin ( lDAOAuthResult, cookie, (DAOInstanceData)cookie.getContext2());						
				}
				}
				// T&C already accepted on this device (config 9): the login goes on
				else {
					handleLogin ( lDAOAuthResult, cookie, (DAOInstanceData)cookie.getContext2());
				}
			}
		}
	}

	private void handleEmailMeMyPassword(Response rs, Cookie cookie) 
	{
		rs.getError ();
		// Whatever message the server put in the result is shown as the status, whether the
		// request succeeded or not.
		DAOOpResult oRet = (DAOOpResult)rs.getRetObject();
		Confirmation.showStatus(oRet.getMessage());
	}

	void handleLogin(final DAOAuthResult lDAOAuthResult, Cookie cookie,  DAOInstanceData aDaoInstance ) 
	{
		// Store credential into device store.
		try
		{
			 // Failures while storing credentials, setting the login status or registering for
			 // push are caught here. The session steps below still run.
			 this.PersistCredential (aDaoInstance);
			// Set login status as "Success"
			 StoreMgr.CredentialStore.StoreLoginStatus ("Success", StoreMgr.getDevStore(this._layout.getEventId()) );
			// do appropriate notification registration here
			 Application.getTheApp().handlePNRegRequest( 0, "-1",  lDAOAuthResult.UserId, this._layout.getEventId());
		}
		catch (Exception e){RenvoliaException.InnerException(e);}
		//save the Login Data			
		String loginData = ((DAOInstanceData)cookie.getContext2()).toJSONString();
		// The record saved as login data is the one carried by the cookie, even when aDaoInstance
		// was read again from the form.
		Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_LOGIN_DATA, loginData, _layout.getEventId());
		Application.setUserToken( lDAOAuthResult.Token, _layout.getEventId());
		// The user id and its login flag come straight from the auth result.
		Application.setUserId( lDAOAuthResult.UserId,lDAOAuthResult.LoggedIn, _layout.getEventId());
		Application.setAttendeeType( Constants.ConfigId.Config_Attendeetype.NormalLogin, _layout.getEventId());
		
		// Attendee Data from AuthResult, populates into VM
		if ( lDAOAuthResult.AttData != null )
			Application.getTheVM().saveAttendeeDataFromLogin ( lDAOAuthResult.AttData, _layout.getEventId());
		// Ads are set up for the event only once the user is known.
		StoreMgr.getAdMgr(this._layout.getEventId()).Init(_layout.getEventId());
		
		Application.setHomeLayoutId(lDAOAuthResult.NextLayoutId, _layout.getEventId());
		
		// Called last, so the token, user id, home layout and attendee data are all in place
		// before the login is reported as successful.
		Application.didLogin(_layout.getEventId()); //Mark login successful
	}
	
	public DAOInstanceData GetLoginCredential()
	{
		DAOInstanceData lInstanceData = null;
		
		//First check if previous login failed
		boolean isLoginFailed = StoreMgr.CredentialStore.LastLoginStatus(StoreMgr.getDevStore(this._layout.getEventId())).compareTo("Failed") == 0 ? true : false; 
		if(!isLoginFailed)
		{		
		String lUserName = null;
		String lPassword = null;
		lInstanceData = new DAOInstanceData();	
		lInstanceData.InstanceId = this._daoADTComposite.Composite.DataSource;
		lInstanceData.DataList = new Vector();
		DAOADTGroup aDAOADTGroup = (DAOADTGroup)this._daoADTComposite.Meta;
		DAOLoginSchemeMapping[] loginSchemeMappings = aDAOADTGroup.LoginSchemeMapping;
		if (aDAOADTGroup != null && aDAOADTGroup.Fields != null){
			for (int i = 0 ; i < aDAOADTGroup.Fields.length ; i++ )
			{
				DAOADTGroupProperty prop = aDAOADTGroup.Fields[i];
				
			// The record is built like getInstanceData, but values come from the credential store
			// first and fall back to the layout manager's field value when the store is empty.
			for (int j = 0; j < loginSchemeMappings.length; j++)
			{
				if(prop.Id == loginSchemeMappings[j].PropertyId)
				{
					String value = null;
					if (loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.USERNAME)//if user id type is username get username from credential store
					{
						lUserName = StoreMgr.CredentialStore.GetUser (StoreMgr.getDevStore(this._layout.getEventId()));
						if (lUserName == null || "".equals(lUserName))
							lUserName = Application.getTheLM().getData (prop.Id);//Get the username from the text box
						value = lUserName;

					}
					else if (loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.PASSWORD||loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.EXTERNAL_PASSWORD)//if user id type is password get password from credential store
					{
						lPassword = StoreMgr.CredentialStore.GetPassword (StoreMgr.getDevStore(this._layout.getEventId()));
						if (lPassword == null || "".equals(lPassword))
							lPassword = Application.getTheLM().getData (prop.Id);//Get the password from the password text box
						value = lPassword;
					}
					else if (loginSchemeMappings[j].PropUsageType == 5)//if user id type is DevId get IMEI no. 
					{
						// Usage type 5 never reads the store here. Only the IMEI or the event id
						// is filled, and any other property id stays null.
						value = null;
						if(prop.Id ==Constants.Property.PROPID_CONF_REGISTRATION_DEVICE_IMEI)
							value = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
						if(prop.Id ==Constants.Property.PROPID_CONF_REG_EVENT)
							value = Integer.toString(_layout.getEventId());
						
					}
					
					lInstanceData.DataList.addElement(new DAOPropertyData(prop.Id, prop.Path, value));
				}
			}
			}
		}	
	}
	else lInstanceData=null;
	
	return lInstanceData;
	}
	/**
	 * Marks the last login as failed and clears the stored user and password. The token is set to
	 * empty and the user id to 0.
	 */
	public static void resetCredentials(int _eventId)
	{
		IDevStore store = StoreMgr.getDevStore(_eventId);
		StoreMgr.CredentialStore.StoreLoginStatus ("Failed",store );
		Application.setUserToken("",_eventId);
		Application.setUserId(0, 0,_eventId);
		StoreMgr.CredentialStore.StoreUser("", store );
		StoreMgr.CredentialStore.UpdatePassword(null, store );
	}
	
	/**
	 * Unlike resetCredentials, this sets the token to null and clears the saved login data, but
	 * leaves the user id unchanged.
	 */
	public static void invalidateUser(int _eventId)
	{
		IDevStore store = StoreMgr.getDevStore(_eventId);
		Application.setUserToken(null, _eventId);
		StoreMgr.CredentialStore.StoreLoginStatus ("Failed",store );
		StoreMgr.CredentialStore.StoreUser("", store );
		StoreMgr.CredentialStore.UpdatePassword(null, store );
		Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_LOGIN_DATA, null,_eventId);
	}
	
	/**
	 * Only entries whose id has a username or password mapping are written, and each write goes to
	 * the event's device store. A null record, or one with no DataList, writes nothing. When
	 * several entries map to the same usage, the last one wins.
	 */
	@Override
	public void PersistCredential(DAOInstanceData aInstanceData)
	{
			DAOLoginSchemeMapping[] loginSchemeMappings = ((DAOADTGroup)this._daoADTComposite.Meta).LoginSchemeMapping;
		if(aInstanceData!=null&&aInstanceData.DataList!=null)
		for(int i=0;i<aInstanceData.DataList.size();i++)
		{
		DAOPropertyData data = (DAOPropertyData)aInstanceData.DataList.elementAt(i);
		for (int j = 0; j < loginSchemeMappings.length; j++)
		{
			if(data.Id == loginSchemeMappings[j].PropertyId)
			{
				if (loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.USERNAME)//if user id type is username store username in credential store
				{
					StoreMgr.CredentialStore.StoreUser (data.Value, StoreMgr.getDevStore(this._layout.getEventId()));
				}
				else if (loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.PASSWORD||loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.EXTERNAL_PASSWORD)//if user id type is password store password in credential store
				{
					StoreMgr.CredentialStore.UpdatePassword (data.Value, StoreMgr.getDevStore(this._layout.getEventId()));
				}
			}
		}
		}
		
	}
	
	/**
	 * Abstract and non-static, so the callback in handleLogin can be an anonymous subclass that
	 * reaches this form's getInstanceData and _layout.
	 */
	abstract class MyCallBack implements ICallBack {}
}

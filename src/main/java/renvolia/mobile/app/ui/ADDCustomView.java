/*
 * Lets a composite view open the camera or a settings panel, and turns the code the camera reports
 * back into instance data for the composite. showView starts the camera activity with an id
 * obtained by registering this view with ADDMainScreen. Notify later picks a parsing path from the
 * composite's ScanType setting, stores the result in _id and scannedInstData, and raises an action
 * id on the composite, which can read the result back through getValue and getInstanceData.
 * SHQRCode scans navigate back; every other call of Notify finishes the hosting activity.
 */
package renvolia.mobile.app.ui;

import android.content.Intent;
import android.text.TextUtils;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDCamera;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.composite.IDevCustomView;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.CustomView;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Vector;
import java.util.regex.Pattern;

public class ADDCustomView extends ADDComposite implements IDevCustomView {
	
	/**
	 * Filter ids for FilterRequestLocal.RunFilter: the first resolves a link id inside Notify, the
	 * second is run by AddToVirtualLead.
	 */
	static int FID_VENDOR_EXTID_EXISTS = 12001765;
	static int FID_MC_ADD_VIRTUAL_LEAD = 12001766;
	
	/**
	 * Last value taken from a scan; getValue returns it whatever id is asked for, and showView
	 * empties it before each camera launch.
	 */
	private String _id = "";
	/**
	 * Replaced by each scan that builds data and returned as is by getInstanceData; null until one
	 * has.
	 */
	DAOInstanceData scannedInstData=null;

	public ADDCustomView(IDevContainer container, int modelId) 
	{
		super(container, modelId);
	}

	@Override
	public void addHeader(String name, String value) 
	{
	}

	@Override
	public void addLink(String name) {
	}

	@Override
	public void showView(CustomView view) 
	{		
						
		// Component id 1 opens the camera and id 2 the settings panel; any other id does nothing.
		if(view.GetComponentId() == 1)
		{//Camera
			
			Intent intent = new Intent(ADDApp.getTheApp(), ADDCamera.class);
			intent.putExtra("id", ADDMainScreen.put(this));
			
			ADDScreenActivity._currentActivity.startActivity(intent);
			
			// Cleared so a scan that yields nothing does not leave the previous scan's value in
			// getValue.
			_id="";
			
		}
		else if(view.GetComponentId() == 2)
		{//Settings
			
			_panel = new ADDPanel((ADDContainer)_container, -1 );
								
			ADDSettings cs = new ADDSettings();
				cs.Show(_panel);			
			
			((ADDContainer)_container).addPanel(_panel);
		}	
	}

		
	@Override
	public String getValue(String id) 
	{
		return _id;
	}

	private void prepareSimpleInstanceData()
	{
		// One-property record keyed to the composite's own object type and instance, with property
		// 1200007315 holding _id.
		DAOInstanceData	retInstData = new DAOInstanceData();

		retInstData.ObjectType = _composite.getObjectType();
		retInstData.InstanceId = _composite.getInstanceId();
		retInstData.DataList = new Vector<DAOPropertyData>();

		DAOPropertyData propertyData=new DAOPropertyData(1200007315,"",_id);
		retInstData.DataList.add(propertyData);

		retInstData.RecordList = null ;
		
		scannedInstData=retInstData;
	}

	public void Notify(int e, String code, String symDes ) 
	{
		// Only e == 0 is parsed; any other value falls through to finishing the activity at the
		// end.
		if (e == 0) 			
		{
			if(_composite.getCDValue("ScanType","").compareToIgnoreCase("session")==0)
			{
				if(symDes.compareToIgnoreCase("QR_CODE")==0)
				{
					try
					{
						// The raw code becomes _id; an empty code only shows a status message and
						// raises no action.
						_id = code;						
						
						if(_id.compareTo("") == 0)
							ADDApp.getTheApp().GetDeviceFactory().GetConfirmation().showStatus("Unable to retrieve information. Please check the code you are scanning.");
						else
						{						
							DAOInstanceData newInstData = new DAOInstanceData();
							newInstData.DataList = new Vector<DAOPropertyData>();
							
							// Object type and instance come from LM data; if either fails to
							// parse, the catch skips the action and scannedInstData keeps its old
							// value.
							newInstData.ObjectType = Integer.parseInt(Application.getTheLM().getData(1200007203));
							newInstData.InstanceId = Integer.parseInt( Application.getTheLM().getData(1200007207));
							
							DAOPropertyData propertyData=new DAOPropertyData(2300537,"",_id);
							newInstData.DataList.add(propertyData);
							
							newInstData.RecordList = null ;
							
							scannedInstData=newInstData;

							_composite.notifyAction(Integer.toString(13000510));
						}
					}
					catch (Exception ex)
					{
			
					}
				}
			}
			else if(_composite.getCDValue("ScanType","").compareToIgnoreCase("apptbadge")==0)
			{
				// Badge scans send the code with the current user and event ids, each formatted as
				// a decimal string.
				if(!"".equals(code))
				{
					if(symDes.compareToIgnoreCase("QR_CODE")==0)
					{
						try
						{
							DAOInstanceData	retInstData = new DAOInstanceData();
							retInstData.DataList = new Vector<DAOPropertyData>();
							
							int eventId = _composite.GetLayout().getEventId();
							DAOPropertyData NewDaoData=null;
							NewDaoData = new DAOPropertyData(1200007315, null, code);
							retInstData.DataList.add(NewDaoData);
							
							int userId = Application.getUserId(eventId);
							NewDaoData = new DAOPropertyData(1200007316, null, String.format("%d", userId));
							retInstData.DataList.add(NewDaoData);
							
							NewDaoData = new DAOPropertyData(1200007317, null, String.format("%d", eventId));
							retInstData.DataList.add(NewDaoData);
							
							
							scannedInstData=retInstData;
						}
						catch (Exception ex)
						{
							
						}
						
						// Raised after the try, so it fires even if building the data threw, and
						// getInstanceData then returns the previous scannedInstData.
						_composite.notifyAction(Integer.toString(13000435));
					}			
				}
			}
			else if(_composite.getCDValue("ScanType","").compareToIgnoreCase("lead")!=0 && _composite.getCDValue("ScanType","").compareToIgnoreCase("SHQRCode")!=0 )
			{
				// Reached for any ScanType other than session, apptbadge, lead or SHQRCode.
				if(symDes.compareToIgnoreCase("QR_CODE")==0)
				{
					try
					{				
						int start = code.indexOf("EMAIL:");
						
						if(start != -1)
						{
							String id = code.substring(start + 6);
							_id = id.split(";", 2)[0];					
						}
						
						start = code.indexOf("ResolveExhibitor.aspx?l=");
						
						if(start != -1)
						{
							// Skips the 24 characters of the marker so extid is everything after
							// "l=".
							start += 24;
							String extid =  code.substring(start);
							Vector<Object> params = new Vector<Object>();
							params.add(extid);							
							String value = FilterRequestLocal.GetReturnValue(FilterRequestLocal.RunFilter(FID_VENDOR_EXTID_EXISTS,params, _composite.GetLayout().getEventId()));
							
							// The filter's answer replaces _id; an empty answer clears it, even if
							// an email was found above.
							if(value.compareTo("") == 0)
							{
								_id = "";
							}
							else
							{						
								_id = value;					
							}
						}
					}
					catch (Exception ex)
					{
						
					}
					
					// Built even when _id is empty, so getInstanceData then returns a record with
					// an empty value.
					prepareSimpleInstanceData();
					
					if(_id.compareTo("") == 0)
						ADDApp.getTheApp().GetDeviceFactory().GetConfirmation().showStatus("Unable to retrieve information. Please check the code you are scanning.");
					else
					{
						AddToVirtualLead(_id);
						_composite.notifyAction(17, "");
					}
				}
			}//Lead
			// Read for every e == 0 scan; only the lead and SHQRCode branches use it.
			String prefix = StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetMCSHQRCodePreFix();
			
			if(_composite.getCDValue("ScanType","").compareToIgnoreCase("lead")==0)
			{				
				if(symDes.compareToIgnoreCase("QR_CODE")==0)
				{
					_id = code;
					
					// TextUtils.split takes a regular expression, so the caret is quoted to be
					// split on literally.
					String[] tokens = TextUtils.split(code, Pattern.quote("^"));
					
					if (tokens[0].startsWith(prefix))
					{
					
						// A lead code whose first token starts with the configured prefix is
						// not a lead: without tokens the block below is skipped.
						tokens = null;
					} 
					
					if(tokens!=null && tokens.length>0)
					{
						DAOInstanceData newInstData = new DAOInstanceData();
						newInstData.DataList = new Vector<DAOPropertyData>();
					
						// Tokens map by position, e.g. "k=42^a^b" gives 1200007315="42",
						// 1200007309="a", 1200007310="b".
						for (int cntr=0; cntr<tokens.length; cntr++)
						{
							
							String token = tokens[cntr];
							
							int ID = -1;
							
							if(cntr == 0 )
							{
								// Only a first token with exactly one "=" is reduced to its right
								// side; "k=4=2" stays whole.
								String[] inner2Tokens = TextUtils.split(token, "=");
								
								if (inner2Tokens != null && inner2Tokens.length == 2)
								{
									token = inner2Tokens[1];
								}
								
								ID = 1200007315;
							}
							
							
							else if(1 == cntr)
								ID = 1200007309;
							
							else if(2 == cntr)
								ID = 1200007310;
							
							else if(3 == cntr)
								ID = 1200007313;
							
							else if(4 == cntr)
								ID = 1200007320;
							
							else if(5 == cntr)
								ID = 1200007312;
							
							else if(6 == cntr)
								ID = 1200007311;
							
		
							// Tokens past index 6 keep ID -1 and are dropped.
							if (ID > 0)
							{
								DAOPropertyData propertyData	=	new DAOPropertyData(ID,null,token);
								newInstData.DataList.add(propertyData);
							}
						}
						 
						scannedInstData=newInstData;
						
						// Setting the flag depends on LM data 1200007203 being exactly 23003; a
						// non-numeric value throws here.
						if(23003 == Integer.parseInt(Application.getTheLM().getData(1200007203)))
						{
							Application.setFlagForSessionTrackLoad(true);
						}
						
						_composite.notifyAction( Integer.toString(12000617));
					}
				}
			}
					
			if(_composite.getCDValue("ScanType","").compareToIgnoreCase("SHQRCode")==0)
			{
				if(symDes.compareToIgnoreCase("QR_CODE")==0)
				{
					_id = code;
					
					// The bar is quoted for the same reason as the caret above.
					String[] tokens = TextUtils.split(code, Pattern.quote("|"));
					
					if (!tokens[0].startsWith(prefix))
					{
					
						// An SHQRCode scan without the configured prefix is dropped the same way,
						// so no properties are sent.
						tokens = null;
					} 
					
					if(tokens!=null && tokens.length>0)
					{
						DAOInstanceData newInstData = new DAOInstanceData();
						newInstData.DataList = new Vector<DAOPropertyData>();
						
						for (int cntr=0; cntr<tokens.length; cntr++)
						{
							
							String token = tokens[cntr];
							
							int ID = -1;
							
							// Token 0 is the prefix and is not sent; e.g. "P|x|y|z" with prefix
							// "P" gives 1200020702="x" and 1200020703="y".
							if(1 == cntr)
							{
								ID = 1200020702;
							}
							else if(2 == cntr)
							{
								ID = 1200020703;
								
							}								
		
							if (ID > 0)
							{
								DAOPropertyData propertyData	=	new DAOPropertyData(ID,null,token);
								newInstData.DataList.add(propertyData); 
							}
						}
						 
						scannedInstData=newInstData;
						
						
						_composite.notifyAction( Integer.toString(13000022));
					}
				}
				// Runs for every SHQRCode scan, matched or not, and the return skips finishing the
				// activity.
				Application.getTheLM().goBack(true);
				
				return;
			}				
				
		}
	
		_activity.finish();
	}
	
	 public void AddToVirtualLead(String extid) 
	 { 
	     Vector<Object> _lUpdateVector = new Vector<Object>();
	     
	     try
	     {
	    	 
	    	 Vector<Object> _lFilterInputParamList; 
	         _lFilterInputParamList = new Vector<Object>();
	         
	         _lFilterInputParamList.add(extid);					
	         _lFilterInputParamList.add(32);
			
				// The filter's return value is not read; only the call's side effects matter.
				FilterRequestLocal.RunFilter(FID_MC_ADD_VIRTUAL_LEAD,_lFilterInputParamList, _composite.GetLayout().getEventId());
			
		 }
         catch (Exception ie)
         {
        	 ie.printStackTrace();

             // Failures are logged under the Notify name, since Notify is the only caller shown.
             Trace.WriteInfo("ADDCustomView.Notify",ie.getMessage());
         }
		 
	 }

	@Override
	public DAOInstanceData getInstanceData(boolean withDtls) 
	{
		// withDtls makes no difference; callers get whatever the last scan stored.
		return scannedInstData;
	}
	
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setDirty(boolean dirty) {
		
	}
	
	/**
	 * Ignored, so _id changes only through showView and Notify.
	 */
	@Override
	public void setValue(String id, String value) {
		
		
	}

	@Override
	public void createActionPanel(IDevContainer container) {
		
	}

	
	@Override
	public boolean validateFields() {
		// No fields to check, so validation always passes, just as isDirty always reports false.
		return true;
	}
	
	@Override
	public void addAction(String label,String actionId,int placementId) {
		
		
	}

}

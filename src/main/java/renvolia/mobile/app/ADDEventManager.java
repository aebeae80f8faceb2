/*
 * Copies app records of several object kinds into the device calendar through the Android calendar
 * content provider, replacing any earlier copy of the same record. The batch entry points and
 * addEventDataToCalendar pick which records to act on, then call RemoveFromGoogleCalendar followed
 * by AddToGoogleCalendar while holding one static lock. Both workers scan a record's property list
 * and map property ids onto an id, a title, a location, a description and start and end times.
 * Each added event's description ends with a marker built from the event type and record id, and
 * removal finds old copies by that marker among events near the record's time window. Events go
 * into a local calendar looked up by a fixed account name and type, which is created the first
 * time it is missing.
 */
package renvolia.mobile.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.IDevEventManager;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Enumeration;
import java.util.TimeZone;

/**
 * All calendar work is done by static methods; the only state they share is the lock below.
 */
public class ADDEventManager implements IDevEventManager {
	
	/**
	 * Property ids compared against DAOPropertyData.Id. Ids from different object kinds are
	 * grouped into the same cases in the switch statements below, so each record kind fills the
	 * same set of calendar fields.
	 */
	static final int PROPID_CONF_EVENT_ID = 2300201;
	static final int PROPID_CONF_EVENT_TOPIC = 2300202;
	static final int PROPID_CONF_EVENT_DESC = 2300206;
	static final int PROPID_CONF_EVENT_ENDDATE = 2300209;
	static final int PROPID_CONFERENCE_EVENT_MAP = 2300221;
	static final int PROPID_CONFERENCE_EVENT_LOCATION = 2300222;
	static final int PROPID_CONFERENCE_EVENT_LOCATION_COMPUTED = 2300540;
	static final int PROPID_CONFERENCE_EVENT_START_DATETIME = 2300232;

	static final int PROPID_GENERALEVENT_ID = 1200004301;
	static final int PROPID_GENERALEVENT_TITLE = 1200004302;
	static final int PROPID_GENERALEVENT_DESCRIPTION = 1200004303;
	static final int PROPID_GENERALEVENT_START_DATETIME = 1200004304;
	static final int PROPID_GENERALEVENT_END_DATETIME = 1200004305;
	static final int PROPID_GENERALEVENT_DATE = 1200004306; 
	static final int PROPID_GENERALEVENT_START_TIME = 1200004307;
	static final int PROPID_GENERALEVENT_END_TIME = 1200004308;

	static final int PROPID_CALENDAREVENT_START = 1200004202;
	static final int PROPID_CALENDAREVENT_END = 1200004203;
	static final int PROPID_CALENDAREVENT_EVENTOBJECTTYPE = 1200004204;
	static final int PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE = 1200004205;
	static final int PROPID_CALENDAREVENT_STARTTIMETICKS = 1200004242;
	static final int PROPID_CALENDAREVENT_ENDTIMETICKS = 1200004243;
	static final int PROPID_CALENDAREVENT_LOCATION = 1200004236;
	static final int PROPID_CALENDAREVENT_TITLE = 1200004214;
	static final int PROPID_CALENDAREVENT_DESCRIPTION = 1200004215;

	static final int PROPID_CONFEX_PAPER_PROP1 = 1200011017;
	static final int PROPID_CONFEX_PAPER_PROP21 = 1200011030;
	static final int PROPID_CONFEX_PAPER_DTEND = 1200011033;
	static final int PROPID_CONFEX_PAPER_DTSTART = 1200011032;
	static final int PROPID_CONFEX_PAPER_ENDTIMETICKS = 1200011086;
	static final int PROPID_CONFEX_PAPER_STARTTIMETICKS = 1200011085;
	static final int PROPID_CONFEX_PAPER_CONFEX_PAPER_ID = 1200011002;
	static final int PROPID_CONFEX_PAPER_TITLE = 1200011006;
	static final int PROPID_CONFEX_PAPER_AUTHORS = 1200011009;

	static final int PROPID_APPOINTMENT_ID = 1005701;
	static final int PROPID_APPOINTMENT_LOCATION = 1005705;
	static final int PROPID_APPOINTMENT_COMMENTS = 1005707;
	static final int PROPID_APPOINTMENT_END_DATE_TIME = 1005713;
	static final int PROPID_APPOINTMENT_END_TIME_VIRTUAL = 1005717;
	static final int PROPID_APPOINTMENT_SUBJECT = 1005706;
	static final int PROPID_APPOINTMENT_START_DATE_TIME = 1005712;
	static final int PROPID_APPOINTMENT_START_TIME_VIRTUAL = 1005716;
	static final int PROPID_APPOINTMENT_STATUS = 1005709;
	static final int PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL = 1005738;
	static final int PROPID_APPOINTMENT_PROP1 = 1005741;
	static final int PROPID_ATTENDEE_ALIAS = 2300014;
	
	static final int PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID = 1200012804;
	static final int PROPID_ASH_SCHEDULE_TITLE = 1200012807;
	static final int PROPID_ASH_SCHEDULE_DTSTART = 1200012808;
	static final int PROPID_ASH_SCHEDULE_DTEND = 1200012809;
	static final int PROPID_ASH_SCHEDULE_LOCATION = 1200012810;
	static final int PROPID_ASH_SCHEDULE_ADDPAPERSTODEVICECALENDAR = 1200012811;
	static final int PROPID_ASH_SCHEDULE_STARTTIMETICKS = 1200012817;
	static final int PROPID_ASH_SCHEDULE_ENDTIMETICKS = 1200012818;

	/**
	 * Held around each remove-then-add pair. Without it, two threads could both remove and then
	 * both insert, leaving two copies of one record in the device calendar.
	 */
	private static Object eventManagerLock = new Object();

	/**
	 * Acts only when the app's calendar sync setting returns 1. Removing first means that
	 * re-adding a record that already has a copy replaces the copy instead of duplicating it.
	 */
	public static void addEventDataToCalendar(int eventType, DAOInstanceData event, int appId){
		if (ActionRequestLocal.getCalendarSyncEnabled(appId)==1){
			synchronized (eventManagerLock) {
				RemoveFromGoogleCalendar(eventType, event, appId);
				AddToGoogleCalendar(eventType, event, appId);			
			}
		}
	}
	
	/**
	 * Returns without work on a null or empty batch, or when copying appointments to the calendar
	 * is turned off in the global config. Each record's status property decides whether it is
	 * re-added, removed or skipped.
	 */
	public static void updateAppointmentsInCalendar(DAOInstanceData events, int appId){
		if (events==null) return;
		if (events.RecordList==null || events.RecordList.size()==0) return;

		if (StoreMgr.getGlobalConfig(appId).CopyApptToCal() == false)
			return;

		Enumeration<DAOInstanceData> e = events.RecordList.elements();
		int index = -1;

		while (e.hasMoreElements()) {
			DAOInstanceData event = e.nextElement();

			// The status position is found in the first record only and reused for every later
			// record, so all records are expected to list their properties in the same order. If
			// the first record has no status property, the loop ends and nothing is done.
			if (index == -1) {
				for(int i = 0; i < event.DataList.size(); ++i) {
					DAOPropertyData dataElement = (DAOPropertyData)event.DataList.elementAt(i);
					if (PROPID_APPOINTMENT_STATUS == dataElement.Id) {
						index = i;
						break;
					}			
				}

				if (-1 == index) {
					break;
				}
			}

			DAOPropertyData statusElement = (DAOPropertyData)event.DataList.elementAt(index);
			// A non-numeric status throws NumberFormatException, which is not caught here and ends
			// the whole batch.
			int status = Integer.parseInt(statusElement.Value);

	        // Status 1 is skipped, 2 is removed and re-added, 3 and 4 are only removed. Any other
	        // value falls through and does nothing.
	        if (status == 1)
	            continue;

	        if (status == 2) {
	          synchronized (eventManagerLock) {
	            RemoveFromGoogleCalendar(Constants.ObjectIds.OBJID_APPOINTMENT, event, appId);
	            AddToGoogleCalendar(Constants.ObjectIds.OBJID_APPOINTMENT, event, appId);    
	          }
	          continue;
	        }

	        if (status == 3)
	          {
	    	  	synchronized (eventManagerLock) {
	    	  		RemoveFromGoogleCalendar(Constants.ObjectIds.OBJID_APPOINTMENT, event, appId);	    	  		
	    	  	}
	    	  	continue;
	        }

	        if (status == 4)
	          {
	    	  	synchronized (eventManagerLock) {
	    	  		RemoveFromGoogleCalendar(Constants.ObjectIds.OBJID_APPOINTMENT, event, appId);	    	  		
	    	  	}
	    	  	continue;
	        }
	       }
	}
	
	/**
	 * Uses each record's event object type property as the event type. That keeps the description
	 * marker consistent with the value the remove step searches for. As with appointments, the
	 * property position comes from the first record only, and a first record without it ends the
	 * loop.
	 */
	public static void updateCalendarEventInCalendar(DAOInstanceData events, int appId){
		if (events==null) return;
		if (events.RecordList==null || events.RecordList.size()==0) return;
		
		Enumeration<DAOInstanceData> e = events.RecordList.elements();
		int index = -1;
		int eventType;

		while (e.hasMoreElements()) {
			DAOInstanceData event = e.nextElement();

			if (index == -1) {
				for(int i = 0; i < event.DataList.size(); ++i) {
					DAOPropertyData dataElement = (DAOPropertyData)event.DataList.elementAt(i);
					if (PROPID_CALENDAREVENT_EVENTOBJECTTYPE == dataElement.Id) {
						index = i;
						break;
					}			
				}

				if (-1 == index) {
					break;
				}
			}

			DAOPropertyData eventObjectTypeElement = (DAOPropertyData)event.DataList.elementAt(index);
			eventType = Integer.parseInt(eventObjectTypeElement.Value);

	        // Only these event object types are copied to the device calendar
			if(eventType == Constants.ObjectIds.OBJID_CONFERENCE_EVENT || eventType == Constants.ObjectIds.OBJID_GENERALEVENT){
	          synchronized (eventManagerLock) {
	            RemoveFromGoogleCalendar(eventType, event, appId);
	            AddToGoogleCalendar(eventType, event, appId);    				
	          }
	        }
	        else
	        {
	          // Other types are skipped
	          continue;
	        }
	    }
	}
	
	/**
	 * Schedule records are written to the calendar as OBJID_CONFEX_PAPER. The start and end
	 * positions accept either the schedule ids or the paper ids.
	 */
	public static void updateASHScheduleInCalendar(DAOInstanceData events, int appId){
		if (events==null) return;
		if (events.RecordList==null || events.RecordList.size()==0) return;
		
		Enumeration<DAOInstanceData> e = events.RecordList.elements();
		int indexStart     = -1;
		int indexEnd       = -1;
		int indexAddPapers = -1;
		int addPapers      = 0;
		String startTime="";
		String endTime="";

		while (e.hasMoreElements()) {
			DAOInstanceData event = e.nextElement();

			// Indexes are taken from the first record only. Only missing start or end stops
			// processing; a missing add-papers property leaves its index at -1, and the flag is
			// then taken as 0.
			if (indexStart==-1) {
				for(int i = 0; i < event.DataList.size(); ++i) {
					DAOPropertyData dataElement = (DAOPropertyData)event.DataList.elementAt(i);
					// The loop does not break on a match, so if a record holds both a schedule
					// start and a paper start, the one later in the list wins.
					if (PROPID_ASH_SCHEDULE_DTSTART==dataElement.Id || PROPID_CONFEX_PAPER_DTSTART== dataElement.Id) {
						indexStart = i;
					}
					else if (PROPID_ASH_SCHEDULE_DTEND==dataElement.Id || PROPID_CONFEX_PAPER_DTEND== dataElement.Id) {
						indexEnd = i;
					}
					else if (PROPID_ASH_SCHEDULE_ADDPAPERSTODEVICECALENDAR==dataElement.Id ) {
						indexAddPapers = i;
					}			
				}

				if (-1 == indexStart || -1 == indexEnd) {
					break;
				}
			}

			DAOPropertyData startTimeElement = (DAOPropertyData)event.DataList.elementAt(indexStart);
			DAOPropertyData endTimeElement = (DAOPropertyData)event.DataList.elementAt(indexEnd);
			DAOPropertyData addPapersElement = (indexAddPapers == -1) ? null : (DAOPropertyData)event.DataList.elementAt(indexAddPapers);

			startTime = startTimeElement.Value;
			endTime = endTimeElement.Value;
			addPapers = (addPapersElement == null) ? 0 : Integer.parseInt(addPapersElement.Value);
			
			// A null start or end returns; a length is never below 0.
			if(startTime==null || startTime.length()<0 || endTime==null || endTime.length()<0){
				// This return ends the whole batch, not just this record.
				return ;
			}

	        // Records whose flag is 0 or missing are left as they are, so an existing calendar
	        // copy of such a record is not removed.
	        if (addPapers==1 ){
	        	  synchronized (eventManagerLock) {
		            RemoveFromGoogleCalendar(Constants.ObjectIds.OBJID_CONFEX_PAPER, event, appId);
		            AddToGoogleCalendar(Constants.ObjectIds.OBJID_CONFEX_PAPER, event, appId);    				
		          }
				}
	    }
	}

	/**
	 * Builds one calendar event from the record's properties and inserts it, along with an
	 * optional reminder. It returns without inserting when start or end did not resolve to a
	 * positive value. Any exception is logged and swallowed, so a batch caller goes on to its next
	 * record.
	 */
	public static void AddToGoogleCalendar(int eventType, DAOInstanceData event, int appId)
	{
		try{

			int useDeviceTZ = 0;
			// In device time zone mode, appointment, paper, calendar-event and schedule times come
			// only from the tick properties, in seconds. Conference and general event date-time
			// properties are parsed in both modes.
			if (StoreMgr.getGlobalConfig(appId).GetMCUseDeviceTZ()==1)
				useDeviceTZ = 1;

			String[] event_projection = new String[] { Calendars._ID, Calendars.NAME};
			
			String configuredTimeZoneID = StoreMgr.getGlobalConfig(appId).GetMCiPhoneConfTZ();
			// With UTC as the zone, the offset subtraction below is zero, and the event is stored
			// with a UTC time zone.
			if (useDeviceTZ != 0)
				configuredTimeZoneID = "Etc/UTC";
			
			TimeZone confTZ = TimeZone.getTimeZone(configuredTimeZoneID);
			if (confTZ==null)
				return;
			
			String timeZoneToUse = confTZ.getDisplayName();

			//Reminder
			int reminder = StoreMgr.getGlobalConfig(appId).GetMCApptReminder();
			// Integer division: a configured 900 gives 15 minutes, and 90 gives 1.
			int reminderInterval = StoreMgr.getGlobalConfig(appId).GetMCApptReminderInterval() / 60; //minutes
			
			Activity currentActivity = ADDApp.getTheApp().getActivity();

			long startTimeDate = -1,endTimeDate = -1;
			
			String apptWith = null, topic = null, loc = null, desc = null;
			// If the record has no id property, id stays -1 and the marker becomes "type--1". If
			// there are several id properties, the last one in the list wins.
			int id = -1;
			for (int i = 0; i < event.DataList.size(); ++i) {
				DAOPropertyData dataElement = (DAOPropertyData)event.DataList.elementAt(i);

				int propID = dataElement.Id;
				String value = dataElement.Value;

	          switch (propID)
	          {
	          case  PROPID_APPOINTMENT_ID:
	          case  PROPID_CONF_EVENT_ID:	          
	          case  PROPID_GENERALEVENT_ID:
	          case  PROPID_CONFEX_PAPER_CONFEX_PAPER_ID:
	          case  PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE:
	          case  PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID:
	        	id = Integer.parseInt(value);
	            break;

	          case PROPID_APPOINTMENT_PROP1:
	          case PROPID_ATTENDEE_ALIAS:
	          case PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL:
	        	apptWith = value;
	            break;
	            
	          case  PROPID_APPOINTMENT_LOCATION:
	          case  PROPID_CONFERENCE_EVENT_MAP:
	          case  PROPID_CONFERENCE_EVENT_LOCATION_COMPUTED:
	          case  PROPID_CONFERENCE_EVENT_LOCATION:
	          case  PROPID_CONFEX_PAPER_PROP1:
	          case  PROPID_CONFEX_PAPER_PROP21:
	          case  PROPID_CALENDAREVENT_LOCATION:
	          case  PROPID_ASH_SCHEDULE_LOCATION:
	        	// Keeps only the text after the first URL delimiter, if there is one. For example,
	        	// a delimiter at index 4 keeps the text from index 5 on. A null or empty value
	        	// leaves any earlier location in place.
	        	if(value!=null && value.length()>0){
		            int pos = value.indexOf(ConstantString.STR_URL_DELIMETER);				
		            if(pos>=0){loc = value.substring(pos+1);}
	        		else{loc = value;}		        		
	        	}
	        	break;	 

	          case  PROPID_CONFEX_PAPER_TITLE:
	          case  PROPID_APPOINTMENT_SUBJECT:
	          case  PROPID_CONF_EVENT_TOPIC:
	          case  PROPID_GENERALEVENT_TITLE:
	          case  PROPID_ASH_SCHEDULE_TITLE:
	          case  PROPID_CALENDAREVENT_TITLE:
	        	topic = value;
	            break;

	          case  PROPID_APPOINTMENT_COMMENTS:
	          case  PROPID_CONF_EVENT_DESC:
	          case  PROPID_CALENDAREVENT_DESCRIPTION:
	          case  PROPID_GENERALEVENT_DESCRIPTION:
	          case  PROPID_CONFEX_PAPER_AUTHORS:
	        	desc = value;
	            break;

	          // Start Date/Time values
	          case  PROPID_APPOINTMENT_START_DATE_TIME:
	          case  PROPID_CONFEX_PAPER_DTSTART:
	          case  PROPID_CALENDAREVENT_START:
	          case  PROPID_ASH_SCHEDULE_DTSTART:
	        	if(useDeviceTZ==0){
		            // Handles the "/Date(ms)/" form: removing "/Date" and ")/" and then everything
		            // up to "(" leaves only the digits, so "/Date(1500000000000)/" becomes
		            // "1500000000000". The configured zone's offset at that instant is then
		            // subtracted; an offset of +2h takes off 7200000. Any extra text such as a
		            // zone suffix makes parseLong throw, the catch below logs it, and nothing is
		            // inserted.
		            String startTimeDateStr = value.replaceAll("/Date", "");
		            startTimeDateStr = startTimeDateStr.replace(")/", "");
		            startTimeDateStr = startTimeDateStr.substring(startTimeDateStr.indexOf("(")+1);
		            startTimeDate = Long.parseLong(startTimeDateStr);
		            startTimeDate -= confTZ.getOffset(startTimeDate);
		        }
	            break;

	          case  PROPID_CONFERENCE_EVENT_START_DATETIME:
	          case  PROPID_GENERALEVENT_START_DATETIME:
	          {
		        	String startTimeDateStr = value;
		        	// Accepts three forms: the "/Date(ms)/" wrapper, a plain number, or any other
		        	// text, which is handed to the device util's parseDate and converted to epoch
		        	// milliseconds.
		        	if(startTimeDateStr.startsWith("/Date")){
			            startTimeDateStr = startTimeDateStr.replaceAll("/Date", "");
			            startTimeDateStr = startTimeDateStr.replace(")/", "");
			            startTimeDateStr = startTimeDateStr.substring(startTimeDateStr.indexOf("(")+1);
		        	}else if(value.matches("\\d+(?:\\.\\d+)?")){
		        		// whole milliseconds: a decimal part is dropped
		        		startTimeDateStr = startTimeDateStr.replaceAll("\\..*", "");
		        	}else{
		        		// A parseDate failure throws or yields null, and either way the catch
		        		// below swallows it, so no event is inserted.
		        		startTimeDateStr= String.valueOf(Application.getTheApp().GetDeviceFactory().GetUtil().parseDate(startTimeDateStr).getTime());
		        	}
		            startTimeDate = Long.parseLong(startTimeDateStr);
		            startTimeDate -= confTZ.getOffset(startTimeDate);
	          }
	            break;

	          // End Date/Time values
	          case  PROPID_APPOINTMENT_END_DATE_TIME:
	          case  PROPID_CONFEX_PAPER_DTEND:
	          case  PROPID_CALENDAREVENT_END:
	          case PROPID_ASH_SCHEDULE_DTEND:
	        	if(useDeviceTZ==0){
		            String endTimeDateStr = value.replaceAll("/Date", "");
		            endTimeDateStr = endTimeDateStr.replace(")/", "");
		            endTimeDateStr = endTimeDateStr.substring(endTimeDateStr.indexOf("(")+1);
		            endTimeDate = Long.parseLong(endTimeDateStr);
		            endTimeDate -= confTZ.getOffset(endTimeDate);
	        	}
	            break;

	          case  PROPID_CONF_EVENT_ENDDATE:
	          case  PROPID_GENERALEVENT_END_DATETIME:
	          {
		        	String endTimeDateStr = value;
		        	if(endTimeDateStr.startsWith("/Date")){
			            endTimeDateStr = endTimeDateStr.replaceAll("/Date", "");
			            endTimeDateStr = endTimeDateStr.replace(")/", "");
			            endTimeDateStr = endTimeDateStr.substring(endTimeDateStr.indexOf("(")+1);
		        	}else if(value.matches("\\d+(?:\\.\\d+)?")){
		        		endTimeDateStr = endTimeDateStr.replaceAll("\\..*", "");
		        	}else{
		        		endTimeDateStr= String.valueOf(Application.getTheApp().GetDeviceFactory().GetUtil().parseDate(endTimeDateStr).getTime());
		        	}
		            endTimeDate = Long.parseLong(endTimeDateStr);
		            endTimeDate -= confTZ.getOffset(endTimeDate);
	          }
	            break;

	          // Time ticks in seconds, used with the device time zone
	          case  PROPID_APPOINTMENT_START_TIME_VIRTUAL:
	          case  PROPID_CONFEX_PAPER_STARTTIMETICKS:
	          case  PROPID_CALENDAREVENT_STARTTIMETICKS:
	          case  PROPID_ASH_SCHEDULE_STARTTIMETICKS:
	        		if(useDeviceTZ!=0){
	        		// Seconds become milliseconds: 1500000000 gives 1500000000000. No zone shift
	        		// is applied, since this path runs only in device time zone mode.
	        		startTimeDate = Long.parseLong(value)*1000;
	        		}
	            break;

	          case  PROPID_APPOINTMENT_END_TIME_VIRTUAL:
	          case  PROPID_CONFEX_PAPER_ENDTIMETICKS:
	          case  PROPID_CALENDAREVENT_ENDTIMETICKS:
	          case  PROPID_ASH_SCHEDULE_ENDTIMETICKS:
	        		if(useDeviceTZ!=0){
	        		endTimeDate = Long.parseLong(value)*1000;
	        		}
	            break;

	        // These ids are recognised but not used for the calendar entry.
	        case  PROPID_GENERALEVENT_DATE:
        	case  PROPID_GENERALEVENT_START_TIME:
        	case  PROPID_GENERALEVENT_END_TIME:
	          default:
	            break;
	          }
			}

			if (apptWith != null && apptWith.length() != 0)
			{
			// The remove step builds the title the same way, because it compares titles when
			// looking for older copies. A null topic is formatted as the text "null" after the
			// prefix.
			topic = String.format("%s\n%s",String.format("Appointment with: %s", apptWith), topic);
			}

			// Only the two <= 0 tests can fire. Start and end default to -1, so a record that is
			// missing either time is never inserted.
			if (String.valueOf(startTimeDate) == null || String.valueOf(startTimeDate).length() < 0 || endTimeDate <= 0 || String.valueOf(endTimeDate) == null || String.valueOf(endTimeDate).length() < 0 || startTimeDate <= 0){
				return;
			}
			
			String calendars = null;
			String calendarEvents = null;
			String calendarReminders = null;

			// Platforms up to API 7 expose the calendar provider under the older authority; later
			// ones use com.android.calendar.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
			{    	
				calendars = "content://calendar/calendars";
				calendarEvents = "content://calendar/events";
				calendarReminders = "content://calendar/reminders";
			}
			else                                                                                  // SDK 8+
			{
				calendars = "content://com.android.calendar/calendars";    
				calendarEvents = "content://com.android.calendar/events";
				calendarReminders = "content://com.android.calendar/reminders";
			}
			
			Uri CALENDARS_URI = Uri.parse(calendars);
			
			String ls = System.getProperty("line.separator");
			
			if (desc == null)
				desc = "";

			// Appends four line breaks, a notice, and a marker "***type-id***". For example, event
			// type 5 with id 42 gives "***5-42***". RemoveFromGoogleCalendar searches for exactly
			// this text, so changing the format would stop existing copies from being found and
			// removed.
			desc = String.format("%s%s%s%s%s%s%s%s%s", desc, ls, ls, ls, ls, "---Do not modify anything below---", ls, "***", String.format("%s-%s", Integer.toString(eventType), Integer.toString(id)));

			desc += "***";

			// The calendar is created on first use and then looked up again to get its row id.
			long calID = GetCalendarId(currentActivity);
			if (calID == -1)
			{
				CreateCalendar(currentActivity);
			    calID = GetCalendarId(currentActivity);
			}
			
			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, calID);
			values.put(Events.TITLE, topic);
			values.put(Events.DESCRIPTION, desc);
			values.put(Events.EVENT_LOCATION,loc);
			values.put(Events.DTSTART, startTimeDate);
			values.put(Events.DTEND, endTimeDate);
			// The stored zone is the configured zone id, or UTC in device time zone mode, matching
			// the zone the times were shifted by.
			values.put(Events.EVENT_TIMEZONE, configuredTimeZoneID);
			values.put(Events.HAS_ALARM, 1);
			Uri uri = currentActivity.getContentResolver().insert(Uri.parse(calendarEvents), values);
			// The new event's row id is the last segment of the returned URI. A null URI throws
			// here, and the catch skips the reminder.
			long eventID = Long.parseLong(uri.getLastPathSegment());
		
			// A single alert reminder is added only when the reminder setting is 1; it fires
			// reminderInterval minutes before the start.
			if (reminder == 1)
			{
			  values = new ContentValues();
			  values.put(Reminders.EVENT_ID, eventID);
			  values.put(Reminders.MINUTES, reminderInterval);
			  values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			  currentActivity.getContentResolver().insert(Uri.parse(calendarReminders), values);
			}
			
		}catch (Exception e)
		  {
		    e.printStackTrace();
		    Trace.WriteInfo("ADDCalendarEvent.AddToGoogleCalendar()", "Exception");
		  }
	}

    /**
     * Removes the calendar copy of one record. It rebuilds the title and times the same way as
     * AddToGoogleCalendar, with one difference: here, date-string start and end properties are
     * parsed in both time zone modes, and tick properties are ignored. It deletes the event whose
     * description holds the exact type-id marker. Failing that, it deletes an event with the same
     * title and times whose marker has the same type but any id.
     */
    public static void RemoveFromGoogleCalendar(int eventType, DAOInstanceData eventData, int appId)
    {
    	String calendars = null;
    	String calendarEvents = null;
    	
    	Activity currentActivity = null;
        Cursor cur = null;     
        
        try{

        String[] event_projection = new String[] { Calendars._ID, Calendars.NAME};
        
        int useDeviceTZ = 0;
			if (StoreMgr.getGlobalConfig(appId).GetMCUseDeviceTZ()==1)
				useDeviceTZ = 1;

        String configuredTimeZoneID = StoreMgr.getGlobalConfig(appId).GetMCiPhoneConfTZ();

        
        // In device time zone mode, UTC makes the offset zero, so date strings are read as plain
        // epoch milliseconds.
        TimeZone confTZ = TimeZone.getTimeZone(useDeviceTZ!=0?"Etc/UTC":configuredTimeZoneID);
        currentActivity = ADDApp.getTheApp().getActivity();

        long startTimeDate = -1,endTimeDate = -1;
        String apptWith = null, topic = null;
        int id = -1;
        for (int i = 0; i < eventData.DataList.size(); ++i) {
        	DAOPropertyData dataElement = (DAOPropertyData)eventData.DataList.elementAt(i);

        	int propID = dataElement.Id;
        	String value = dataElement.Value;

          switch (propID)
          {
          case  PROPID_APPOINTMENT_ID:
          case  PROPID_CONF_EVENT_ID:	          
          case  PROPID_GENERALEVENT_ID:
          case  PROPID_CONFEX_PAPER_CONFEX_PAPER_ID:
          case  PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE:
          case  PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID:
        	id = Integer.parseInt(value);
            break;

          case PROPID_APPOINTMENT_PROP1:
          case PROPID_ATTENDEE_ALIAS:
          case PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL:
        	apptWith = value;
            break;
            
          case  PROPID_APPOINTMENT_LOCATION:
          case  PROPID_CONFERENCE_EVENT_MAP:
          case  PROPID_CONFERENCE_EVENT_LOCATION_COMPUTED:
          case  PROPID_CONFERENCE_EVENT_LOCATION:
          case  PROPID_CONFEX_PAPER_PROP1:
          case  PROPID_CONFEX_PAPER_PROP21:
          case  PROPID_CALENDAREVENT_LOCATION:
          case  PROPID_ASH_SCHEDULE_LOCATION:
        	// Location and description are not used for matching, so they are read past here.
        	break;	 

          case  PROPID_CONFEX_PAPER_TITLE:
          case  PROPID_APPOINTMENT_SUBJECT:
          case  PROPID_CONF_EVENT_TOPIC:
          case  PROPID_GENERALEVENT_TITLE:
          case  PROPID_ASH_SCHEDULE_TITLE:
          case  PROPID_CALENDAREVENT_TITLE:
        	topic = value;
            break;

          case  PROPID_APPOINTMENT_COMMENTS:
          case  PROPID_CONF_EVENT_DESC:
          case  PROPID_CALENDAREVENT_DESCRIPTION:
          case  PROPID_GENERALEVENT_DESCRIPTION:
          case  PROPID_CONFEX_PAPER_AUTHORS:
            break;

          // Start Date/Time values
          case  PROPID_APPOINTMENT_START_DATE_TIME:
          case  PROPID_CONFEX_PAPER_DTSTART:
          case  PROPID_CALENDAREVENT_START:
          case  PROPID_ASH_SCHEDULE_DTSTART:
          {
        	String startTimeDateStr = value.replaceAll("/Date", "");
            startTimeDateStr = startTimeDateStr.replace(")/", "");
            startTimeDateStr = startTimeDateStr.substring(startTimeDateStr.indexOf("(")+1);
            startTimeDate = Long.parseLong(startTimeDateStr);
            startTimeDate -= confTZ.getOffset(startTimeDate);
          }
            break;

          case  PROPID_CONFERENCE_EVENT_START_DATETIME:
          case  PROPID_GENERALEVENT_START_DATETIME:
          {
          	String startTimeDateStr = value;
        	if(startTimeDateStr.startsWith("/Date")){
	            startTimeDateStr = startTimeDateStr.replaceAll("/Date", "");
	            startTimeDateStr = startTimeDateStr.replace(")/", "");
	            startTimeDateStr = startTimeDateStr.substring(startTimeDateStr.indexOf("(")+1);
        	}else if(value.matches("\\d+(?:\\.\\d+)?")){
        		startTimeDateStr = startTimeDateStr.replaceAll("\\..*", "");
        	}else{
        		startTimeDateStr= String.valueOf(Application.getTheApp().GetDeviceFactory().GetUtil().parseDate(startTimeDateStr).getTime());
        	}
            
            startTimeDate = Long.parseLong(startTimeDateStr);
            startTimeDate -= confTZ.getOffset(startTimeDate);
          }
            break;

          // End Date/Time values
          case  PROPID_APPOINTMENT_END_DATE_TIME:
          case  PROPID_CONFEX_PAPER_DTEND:
          case  PROPID_CALENDAREVENT_END:
          case PROPID_ASH_SCHEDULE_DTEND:
          {
          	String endTimeDateStr = value.replaceAll("/Date", "");
            endTimeDateStr = endTimeDateStr.replace(")/", "");
            endTimeDateStr = endTimeDateStr.substring(endTimeDateStr.indexOf("(")+1);
            endTimeDate = Long.parseLong(endTimeDateStr);
            endTimeDate -= confTZ.getOffset(endTimeDate);
          }
            break;

          case  PROPID_CONF_EVENT_ENDDATE:
          case  PROPID_GENERALEVENT_END_DATETIME:
          {
          	String endTimeDateStr = value;
        	if(endTimeDateStr.startsWith("/Date")){
	            endTimeDateStr = endTimeDateStr.replaceAll("/Date", "");
	            endTimeDateStr = endTimeDateStr.replace(")/", "");
	            endTimeDateStr = endTimeDateStr.substring(endTimeDateStr.indexOf("(")+1);
        	}else if(value.matches("\\d+(?:\\.\\d+)?")){
        		endTimeDateStr = endTimeDateStr.replaceAll("\\..*", "");
        	}else{
        		endTimeDateStr= String.valueOf(Application.getTheApp().GetDeviceFactory().GetUtil().parseDate(endTimeDateStr).getTime());
        	}
            
            endTimeDate = Long.parseLong(endTimeDateStr);
            endTimeDate -= confTZ.getOffset(endTimeDate);
          }
            break;

          case  PROPID_GENERALEVENT_DATE:
          case  PROPID_GENERALEVENT_START_TIME:
          case  PROPID_GENERALEVENT_END_TIME:
          default:
            break;
          }
        }

        if (apptWith != null && apptWith.length() != 0)
        {
        topic = String.format("%s\n%s",String.format("Appointment with: %s", apptWith), topic);
        }

        // Start is not checked here; a missing start (-1) is caught by the dayBefore test below.
        if (String.valueOf(startTimeDate) == null || String.valueOf(startTimeDate).length() < 0 || endTimeDate <= 0 || String.valueOf(endTimeDate) == null || String.valueOf(endTimeDate).length() < 0){
			return;
		}

        
        //Search for matching events within a week around the event
        long week = 604800000; //7 days
        // The query window runs from one week before the start to one week after the end. For
        // start S and end E, it keeps rows with dtstart >= S-604800000 and dtend <= E+604800000.
        long dayBefore = startTimeDate - week;
		long dayAfter = endTimeDate + week;
        if (dayBefore <= 0) return;
	
        
        
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1){
			calendars = "content://calendar/calendars";
	    	calendarEvents = "content://calendar/events";
		} else{
			calendars = "content://com.android.calendar/calendars";
	    	calendarEvents = "content://com.android.calendar/events";
		}
				
		// The exact marker matches only this record. The wildcard "type-" matches any record of
		// the same type and is used for the older-copy fallback.
		String uniqueIdentifier = String.format("%s-%s", Integer.toString(eventType), Integer.toString(id));
		String uniqueIdentifierWildCard = String.format("%s-", Integer.toString(eventType)); //Older entries might be cleared out
		
		boolean remove = false;
		// The window bounds are formatted straight into the selection as numbers. The query covers
		// every calendar, not only the app's local one, and skips rows flagged deleted.
		String selection = String.format("(dtstart >= %s AND dtend <= %s AND (deleted != 1))",dayBefore,dayAfter);
		Uri uriEvents = Uri.parse(calendarEvents);
		String[] projection  = new String[]{"_id","title","dtstart","dtend","description"};
        cur = currentActivity.getContentResolver().query(uriEvents,projection , selection,null,null);
		
		
		Uri wildCardApptUri = null;
		        
        if (cur.moveToFirst()) {
     
        	
		  String rowId;
		  String dtStart;
		  String dtEnd;
		  String title;
		  String description;

		  int idColumn = cur.getColumnIndex("_id");		  
		  int titleColumn = cur.getColumnIndex("title");
		  int dtStartColumn = cur.getColumnIndex("dtstart");
		  int dtEndColumn = cur.getColumnIndex("dtend");
		  int descriptionColumn = cur.getColumnIndex("description");
		  
		  do {
            rowId = cur.getString(idColumn);
            title = cur.getString(titleColumn);
            dtStart = cur.getString(dtStartColumn);
            dtEnd = cur.getString(dtEndColumn);
            description = cur.getString(descriptionColumn);

            // The first row with the exact marker is deleted and the scan stops, so at most one
            // exact copy is removed per call.
            if (  (description != null) && (description.indexOf(String.format("***%s***", uniqueIdentifier)) > -1) ){
                Uri eventUri = ContentUris.withAppendedId(uriEvents, Long.parseLong(rowId));
                // eventUri is : content://com.android.calendar/events/[EVENT_ID]

                int rows = currentActivity.getContentResolver().delete(eventUri, null, null);
                Log.d("CAL",Integer.toString(rows));

                remove = true;
                wildCardApptUri = null;
                break;
            }
            else if( (title != null) && (title.equals(topic)) && (dtStart.equals(String.valueOf(startTimeDate))) && (dtEnd.equals(String.valueOf(endTimeDate))) && (description != null) && (description.indexOf(String.format("***%s", uniqueIdentifierWildCard)) > -1) ){
            	wildCardApptUri = ContentUris.withAppendedId(uriEvents, Long.parseLong(rowId));
            }
            
      }while (cur.moveToNext());

		}
        cur.close();
		
        // The fallback row is deleted only when no exact-marker row was found.
        if (false == remove){
        	//Is this perhaps an older event? Same start, end and title?
        	if (wildCardApptUri != null){
        		currentActivity.getContentResolver().delete(wildCardApptUri, null, null);
        	}
        }
		
		
        }catch (Exception e){
        	e.printStackTrace();
        	Trace.WriteInfo("ADDCalendarEvent.RemoveFromGoogleCalendar()", "Exception");
        }finally{
        	  // Closes the cursor when an exception skipped the close above.
        	  if(cur!=null && !cur.isClosed()){
        		  cur.close();
        	  }
        }
    }

	/**
	 * Creates the app's local calendar. Inserting a calendar requires acting as a sync adapter,
	 * hence the query parameters. The account name and type must match the ones GetCalendarId
	 * selects on; otherwise the lookup keeps failing and every add would try to create another
	 * calendar.
	 */
	public static void CreateCalendar(Activity currentActivity)
	{
		ContentValues values = new ContentValues();
		values.put(Calendars.ACCOUNT_NAME, "RenvoliaApp");
		values.put(Calendars.ACCOUNT_TYPE, "LOCAL");
		values.put(Calendars.CALENDAR_DISPLAY_NAME, "Events");
		values.put(Calendars.CALENDAR_COLOR, 0xff4169e1);
		values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
		values.put(Calendars.OWNER_ACCOUNT, "RenvoliaApp");
		values.put(Calendars.SYNC_EVENTS, 1);

		Uri calendarUri = Calendars.CONTENT_URI;
		calendarUri = calendarUri.buildUpon()
		.appendQueryParameter(Calendars.ACCOUNT_NAME, "RenvoliaApp")
		.appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL")
		.appendQueryParameter(
				android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,
				"true").build();

		Uri result = currentActivity.getContentResolver().insert(calendarUri, values);
	}

	public static void GetAccounts(Activity currentActivity)
	{
		AccountManager mgr = AccountManager.get(currentActivity);
		String accountType = "com.google";
		Account[] accts = mgr.getAccountsByType(accountType);

		if (accts.length > 0)
		{
			String name = accts[0].name;
			String type = accts[0].type;
		}
	}
	
	/**
	 * Returns the id of the app's local calendar, or -1 when none exists.
	 */
	public static long GetCalendarId(Activity currentActivity)
	{
		String[] projection = { Calendars._ID };
        String   selection = Calendars.ACCOUNT_NAME + " = ? AND "+ Calendars.ACCOUNT_TYPE + " = ? ";
        String[] selectionArgs = new String[] { "RenvoliaApp", "LOCAL"};

		Cursor cur = currentActivity.getContentResolver().query(Calendars.CONTENT_URI, projection, selection, selectionArgs, null);
		
		// If several calendars match the account name and type, the first row returned is used.
		if (cur.moveToFirst()) {
			long calId = cur.getLong(0);
			cur.close();
			return calId;
        }
		cur.close();
		return -1;
	}

	@Override
	public void syncCalendar(DAOInstanceData eventData) {
	}

}

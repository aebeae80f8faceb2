/*
 * Gathers the app's constant ids, codes and UI defaults in nested holder classes, and adds three
 * stateful helpers that load per-event settings from the local store. ConferenceMgr.Init reads one
 * Conference row for status, live-end text and the sponsor flag. It then installs a built-in
 * colour theme and calls InitDashboardColors, which reads a comma-separated dashboard colour list
 * and may swap in a stored theme. GetThemeColors turns a JSON palette of the shape DEFAULT → CL →
 * C1..C4 into a map of named Android colour ints. GlobalConfig.Init reads every GlobalConfig row
 * into typed fields plus a map keyed by id text, and writes back the local device type when no row
 * carries it. Each helper guards its fields with a private lock object that every typed getter
 * takes, and returns its field defaults until Init has run.
 */
package renvolia.mobile.framework;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.me.JSONObject;

/**
 * Most nested classes only hold constants and are read as Constants.X.Y without creating anything.
 * Inner classes declared without static may still hold these static final fields because each one
 * is a compile-time constant. ConferenceMgr and GlobalConfig, which carry instance state, are
 * inner classes, so creating one needs an enclosing Constants instance, as in outer.new
 * GlobalConfig().
 */
public class Constants
{
	public class BBMis
	{
		public class Keypad
		{
			public static final int HW_LAYOUT_TOUCHSCREEN_12 = 1414738226;
			public static final int HW_LAYOUT_TOUCHSCREEN_24 = 1414738484;
			public static final int HW_LAYOUT_TOUCHSCREEN_29 = 1414738489;
		}
	}

	public class Poll
	{
		public class SelectionType
		{
			public static final int Single = 1;
			public static final int Multiple = 2;
		}

		public class QuestionType
		{
			public static final int Regular = 1;
			public static final int Comment = 2;
			public static final int CommentOnly = 3;
		}

		public class DisplayStyle
		{
			public static final int Radio = 1;
			public static final int DropDown = 2;
		}

		public class ResultType
		{
			public static final int PostCompletion = 1;
			public static final int Dynamic = 2;
		}

		/**
		 * Holds the same two numbers as SelectionType, Single 1 and Multiple 2, so a bare int
		 * cannot tell which of the two classes it was taken from.
		 */
		public class VoteType
		{
			public static final int Single = 1;
			public static final int Multiple = 2;
		}

		/**
		 * Five distinct codes from 1 to 5; zero is not among them.
		 */
		public class PollType
		{
			public static final int Poll = 1;
			public static final int SessionFeedback = 2;
			public static final int SpeakerFeedback = 3;
			public static final int ConferenceFeedback = 4;
			public static final int Trivia = 5;
		}
	}

	public class Database
	{
		public static final int Sqlite	= 1;
		public static final int Ultralite	= 2;
	}
	
	/**
	 * GlobalConfig.Init compares the stored device type against the literals 1 and 2 for ids 2102,
	 * 2063 and 2064, which are the same numbers as ADD and BB here.
	 */
	public class Device
	{
		public static final int ADD	= 1; // ADT Device specific Screen Type
		public static final int BB		= 2; // BlackBerry Device Specific Screen Type
	}
	
	public class Global
	{
		/**
		 * 40*1000 is folded at compile time into 40000, which is forty seconds if read as
		 * milliseconds as the name says.
		 */
		public static final int SchedulerRunIntervalmsec  = 40*1000;
		/**
		 * 00 is an octal literal in Java and equals zero; a leading zero on a nonzero value, such
		 * as 010, would mean eight rather than ten.
		 */
		public static final int SchedulerInitialRunmsec   = 00;
		public static final int LaunchDelayMsec			  = 1000;	//delay on launch
	}
	
	public class Misc
	{
		/**
		 * Kept as a String, so callers compare it with equals against counter text, not with ==.
		 */
		public static final String MenuItem_Counter_Default = "0";
	}
	
	public class ActionsUi
	{			
		public static final int MAX_PREDEF_ACTIONS_BUTTONS = 2;	// max. predefined action buttons visible on screen for action right now
	}

	public class SyncKey
	{			
		/**
		 * Eleven distinct codes from 1 to 11, declared in ascending order.
		 */
		public static final int FIRSTLAUNCH = 1;
		public static final int EVERYLAUNCH = 2;
		public static final int USER = 3;
		public static final int CUSTOMACTION = 4;
		public static final int SYNC_CHECK_AUTO = 5;
		public static final int SCHEMACHECK_LAUNCH = 6;
		public static final int SCHEMACHECK_AUTO = 7;
		public static final int SCHEMACHECK_USER = 8;
		public static final int SCHEMACHECK_EVENT = 9;
		public static final int SCHEMACHECK_CUSTOMACTION = 10;
		public static final int KEY_DATASYNC_SETUPEVENT = 11;
	}

	public class IdNumber
	{		
		public static final int RESETCACHE = 1;
		public static final int ENDTASK = 2;		
		public static final int SET = 3;		
	}

	public static class Login
	{
		public static class Anonymous
		{
			/**
			 * GlobalConfig.GetAnonymousLoginValue defaults to 1 before Init, the same number as
			 * AnonymousAllowed here.
			 */
			public static final int AnonymousNotAllowed = 0;
			public static final int AnonymousAllowed = 1;
			public static final int AnonymousAuto  = 2;
		}
	}

	public static class Text
	{
		/**
		 * Uses the same member names as IdNumber (RESETCACHE, ENDTASK, SET) and holds display text
		 * for those three items, so a name lookup in one class pairs with the other.
		 */
		public static final String RESETCACHE = "Reset cache";
		public static final String ENDTASK = "End Application";
		public static final String SET = "Set";
		public static final String WELCOME_MESSAGE = "Please wait while the application loads...";
	}
	
	public static class Dialog
	{

		/**
		 * Six distinct ids (0, 1, 2, 4, 6, 7); any new id must differ from these if dialogs are
		 * told apart by id.
		 */
		public static final int TIME_DIALOG_ID = 0;	
		public static final int DATE_DIALOG_ID = 1;	
		public static final int PROGRESS = 2;	
		public static final int OKCANCEL = 4;
		public static final int OK = 6;
		public static final int CONTINUECANCEL = 7;	
	}
	
	   public static class DateConstants {
           /**
            * Indexed from zero with "Jan" at 0, matching java.util.Calendar.MONTH where JANUARY is
            * 0; for example MONTHS[11] is "Dec".
            */
           public static final String[] MONTHS = { "Jan", "Feb", "Mar",
                   "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
                   "Dec" };
           /**
            * Slot 0 is an empty string so that indices 1 to 7 give "Sun" to "Sat", the same
            * numbering as Calendar.DAY_OF_WEEK (SUNDAY 1, SATURDAY 7); index 0 yields "".
            */
           public static final String[] DAYSOFWEEK = { "", "Sun", "Mon",
                   "Tue", "Wed", "Thu", "Fri", "Sat" };
           public static final String NOON = "Noon";
   }	
	
	/**
	 * Only Right is nonzero; Left, Top and Bottom are all zero.
	 */
	public static class Padding
	{
		public static final int Left = 0;
		public static final int Right = 1;
		public static final int Top = 0;
		public static final int Bottom = 0;
	}
	
	public static class ColumnWidths
	{
		/**
		 * Column1 plus Column2 is 0.98 and Column3 plus Column4 is 0.93; multiplied by a width of
		 * 400, Column1 gives 140 and Column2 gives 252.
		 */
		public static final double Column1 = .35;
		public static final double Column2 = .63;

		public static final double Column3 = .20;
		public static final double Column4 = .73;
		public static final double Column5 = .25;
		
		public static class Login
		{
			/**
			 * These three sum to exactly 1.00 (0.90 + 0.05 + 0.05).
			 */
			public static final double Column1 = .90;
			public static final double Column2 = .05;
			public static final double Column3 = .05;
		}
		
	}
	
	public static class Image
	{
		public static final int dimX = 60;
		public static final int dimY = 60;
		/**
		 * A mutable static shared by the whole process; every reader sees the last value written,
		 * and nothing here synchronizes access.
		 */
		public static boolean isImageCached = false;
	}
	
	public static class Screens
	{
		/**
		 * Not final, so any code can change it; it starts at 2.
		 */
		public static int screenCount = 2;
	}
	
	public static class PropertySize
	{
		/**
		 * Same name as PropertyType.PT_TEXT but a different value (2000 here, 11 there), so the
		 * two are not interchangeable.
		 */
		public static final int PT_TEXT = 2000;
	}
	
	public static class AppDimension
	{
		public static final int NotifyWidth = 25;
		public static final int SyncIconWidth = 20;
		public static final int LytTitleWidth = 335;
		public static final int LogoWidth = 300;
	}
	
	public static class AdDimension
	{
		/**
		 * Not final and never set here, so it reads 0 until some code assigns it.
		 */
		public static int AdWidth;
	}
	
	public static class Alignment
	{
		/**
		 * These fields are not final and can be reassigned; as Strings they are compared with
		 * equals.
		 */
		public static String CENTER = "center";
		public static String LEFT = "left";
		public static String RIGHT = "right";
		public static String TOP = "top";
		public static String BOTTOM = "bottom";
	}
	
	public static class ConfigId
	{		
		/**
		 * Ids of values read through the application's config manager; GlobalConfig.Init reads
		 * CONFIG_ID_DEVICETYPE (7) with getIntValue. The ids are not declared in numeric order,
		 * and the 1001 to 1006 block sits apart from the small ones.
		 */
		public static final int CONFIG_ID_LOGIN_DATA=5;		
		public static final int CONFIG_ID_SESSION_TOKEN=3;		
		public static final int CONFIG_ID_SESSION_USERID=4;	
		public static final int CONFIG_ID_SESSION_LOGGEDIN=15;	
		public static final int CONFIG_ID_APP_LAUNCHED= 2;
		public static final int CONFIG_ID_HOME_LAYOUT_ID = 6;	
		public static final int CONFIG_ID_DBTYPE = 8;	
		public static final int CONFIG_ID_BEE_MASTER_EVENT_ID = 1003;
		public static final int CONFIG_ID_BEE_SELECTED_EVENT_ID = 1004;
		public static final int CONFIG_ID_BEE_CUSTOMER_ID = 1001;
		public static final int CONFIG_ID_BEE_APP_ID = 1002;
		public static final int CONFIG_ID_BEE_MASTER_TOKEN = 1005;
		public static final int CONFIG_ID_BEE_MASTER_USERID = 1006;
		public static final int CONFIG_ID_DEVICETYPE = 7;
		public static final int CONFIG_ID_TERMSNCONDITION = 9;
		public static final int CONFIG_ID_ATTENDEETYPE = 10;
		public static final int CONFIG_ID_OFFLINE_MODE = 11;
		public static final int CONFIG_ID_LOGIN_DISPLAYED = 102;
		public static final int CONFIG_ID_DB_VERSION = 101;
		public static class Config_Attendeetype
		{
			/**
			 * The attendee type codes are the strings "11", "12" and "13", not ints, so they match
			 * stored text with equals.
			 */
			public static final String NormalLogin = "11";
			public static final String Anonymous = "12";
			public static final String RegisteredLogin = "13";
		}
	}

	public static class GlobalConfigId
	{
		//Bee related globalconfig
		public static final int GCID_BEE_MC_SESSION_WAITLIST = 2764;
		public static final int GCID_BEE_MC_FIND_MATCH_URL = 2715;
		public static final int GCID_BEE_MC_CE_CREDITS_MENU_URL = 2786;
		public static final int GCID_BEE_EVENT_SKIP_LOGIN_HINT = 2228;
		public static final int GCID_PN_SYNC_OBJECTS = 2215; 
		public static final int GCID_SHOW_DEFAULT_SPONSOR = 2360;
		public static final int GCID_ADV_SER_IS_CONFEX = 2367;
		public static final int GCID_ADV_SER_CONDITIONS_JSON_CONFEX = 2368;
		public static final int GCID_ADV_SER_DEFAULT_CONDITIONS_JSON = 2369;
		public static final int GCID_SESSIONS_IN_SESSIONDETAILS = 2408;
 		public static final int GCID_LIVEPOLL_OPTION_KEYPAD = 2397;
		public static final int GCID_TRIVIA_URL = 2398;
		public static final int GCID_MC_SURVEY_ONLINE = 2814;
		public static final int GCID_FACEBOOK_ACCESSTOKEN = 2253;
		public static final int GCID_TWITTER_ACCESSTOKEN = 2262;
		public static final int GCID_ACTIVITY_FEED_URL = 2519;
		/**
		 * The only id in this class that GlobalConfig.Init uses as a case label; a case label must
		 * be a compile-time constant, which this static final int is.
		 */
		public static final int GCID_TRACK_URL_PROPERTIES = 2692;
	}
	
	public static class ErrorCodes
	{
		/**
		 * Negative codes; GENERAL_ERROR (-1) has the same value as PropertyFailure.GENERALERROR.
		 */
		public static final int SESSION_EXPIRED=-101;
		public static final int INVALIDLOGINDETAILS = -104;
		public static final int SESSION_CAPACITY_EXCEED = -141;
		public static final int GENERAL_ERROR = -1;	
	}
	
	public static class PropertyFailure
	{
		/**
		 * Codes run from -1001 to -1008 plus -1010 and are declared out of numeric order; only
		 * GENERALERROR (-1) overlaps ErrorCodes.
		 */
		public static final int MANDATORYPROPERTYFAILURE = -1001;
		public static final int PATTERNPROPERTYFAILURE = -1003;
		public static final int PROPERTYSIZEFAILURE = -1004;
		public static final int FORMATPROPERTYFAILURE = -1005;
		public static final int OUTOFENUMPROPERTYFAILURE = -1007;
		public static final int OUTOFRANGEPROPERTYFAILURE = -1006;
		public static final int PASSWORDMISMATCHFAILURE = -1008;
		public static final int UNIQUEPROPERTYFAILURE = -1002;
		public static final int INSTANCEDATAINVALID = -1010;
		public static final int GENERALERROR = -1;
	}
	
	//***********
	//App Status
	//***********
	
	public class ConferenceMgr
	{
		/**
		 * Empty until Init stores the conference's live-end text or a computed fallback.
		 */
		private String _LiveEnd="";
		/**
		 * -1 until Init, which sets it from the row's State column or to 1 when no row exists.
		 */
		private int _AppStatus=-1;
		/**
		 * The single lock for every field of ConferenceMgr; Init writes under it and each getter
		 * reads under it, so a getter on another thread sees the values Init stored.
		 */
		private Object _syncobj =new Object();
		
		/**
		 * -1 until Init stores the event id it was given.
		 */
		private int eventId=-1;
		private boolean _isSponsorOnTop =false;
		
		/**
		 * As Android colour ints, -1 is 0xFFFFFFFF, the same as Color.WHITE, and 0 is
		 * Color.TRANSPARENT; these are what the dashboard getters return until InitDashboardColors
		 * parses a stored list.
		 */
		int _menuIconFillColor = -1;
		int _menuItemTextColor = -1;
		int _menuItemTileBGColor = 0;
		int _listBackgroundColor = 0;
		int _listTextColor = -1;
		int _dashboardCustomBackgroundColor = -1;

		/**
		 * Null until Init; after Init returns normally it holds at least the built-in default
		 * theme.
		 */
		GetThemeColors themeColors = null;

		public String GetLiveEnd()
		{
			synchronized(_syncobj)
			{
				return this._LiveEnd;
			}
		}
		
		public int GetAppStatus()
		{
			synchronized(_syncobj)
			{
				return this._AppStatus;
			}
		}
		
		public boolean GetSponsorOnTop() {
			synchronized (_syncobj)
			{
				return this._isSponsorOnTop;
			}
		}

		/**
		 * One-line getters that take the same lock as Init, each returning one dashboard colour
		 * int.
		 */
		public int GetDashboardMenuIconFillColor() { synchronized (_syncobj) { return this._menuIconFillColor; } }
		public int GetDashboardMenuItemTextColor() { synchronized (_syncobj) { return this._menuItemTextColor; } }
		public int GetDashboardMenuItemTileBGColor() { synchronized (_syncobj) { return this._menuItemTileBGColor; } }
		public int GetDashboardListBackColor() { synchronized (_syncobj) { return this._listBackgroundColor; } }
		public int GetDashboardListTextColor() { synchronized (_syncobj) { return this._listTextColor; } }
		public int GetDashboardCustomBackgroundColor() { synchronized (_syncobj) { return this._dashboardCustomBackgroundColor; } }

		public GetThemeColors GetThemeColors()
		{
			synchronized(_syncobj)
			{
				return this.themeColors;
			}
		}

		/**
		 * Column order matters: Init reads DataList positions 0, 1 and 2 as State, LiveEnd and
		 * IsSponsorOnTop, so reordering the SELECT list would shift every value.
		 */
		private String CONFERENCESELECT = "SELECT State, LiveEnd, IsSponsorOnTop from Conference where id = ?";
		
		/**
		 * Loads the conference status, then the theme, then the dashboard colours, in that order.
		 * Nothing here catches exceptions, so a failing query or a non-numeric State escapes
		 * before the theme is set, while failures inside InitDashboardColors are caught there.
		 */
		public void Init(int eventId)
		{
			this.eventId = eventId;
			
			String[] params = new String[1];
			// The event id is bound as decimal text to the single ? placeholder; for event 42 the
			// parameter is "42".
			params[0] = Integer.toString(eventId);
			DAOInstanceData result = StoreMgr.FilterResultStore.GetRowsForRawSQL(CONFERENCESELECT, params, this.eventId);
			// Only the first row is used; any further rows for the same id are ignored.
			if(result.RecordList!=null && result.RecordList.size()>0)
			{
				
				synchronized(_syncobj)
				{		
					DAOInstanceData ins = (DAOInstanceData)result.RecordList.elementAt(0);
					DAOPropertyData data = (DAOPropertyData)ins.DataList.elementAt(0);
					if (data.Value!=null)
					{
						// Integer.parseInt throws NumberFormatException for text such as "abc",
						// which leaves Init before the theme and dashboard colours are loaded; a
						// null State keeps the previous value.
						this._AppStatus = Integer.parseInt(data.Value);
					}
	
					data = (DAOPropertyData)ins.DataList.elementAt(1);
					if (data.Value!=null)
					{
						this._LiveEnd = data.Value;
					}
	
					// get 3rd column from ResultSet
					data = (DAOPropertyData)ins.DataList.elementAt(2);
					if(data.Value!=null)
					{
						// Only the exact text "1" makes the flag true; "true", "01" or " 1" give
						// false, and null keeps the current value, which starts as false.
						this._isSponsorOnTop = data.Value.equals("1");
					}
				}				
			}	
			else
			{
				synchronized(_syncobj)
				{
					// Fallback when the conference has no row: status 1 and a live-end text built
					// from the current time plus 1000000. If getCurrenTimeinUTC returned 5000,
					// _LiveEnd would be "/Date(1005000)/".
					this._AppStatus=1;
					this._LiveEnd="/Date(" + Long.toString(Application.getCurrenTimeinUTC()+1000000L) + ")" + "/";
				}
			}
			// set default
			synchronized(_syncobj)
			{
				// The default theme is installed first so GetThemeColors returns a non-null object
				// even when no stored theme exists or it fails to parse.
				themeColors = loadDefaultTheme(eventId);
			}

			// Must run after the default theme is set: InitDashboardColors may replace themeColors
			// with the stored theme, and reversing the order would let the default overwrite it.
			InitDashboardColors(eventId);
		}

		/**
		 * Reads one fixed GlobalConfig entry (2362) whose value is a comma-separated list of
		 * colours.
		 */
		private String SELECTDASHBOARDCOLORS = "SELECT cValue FROM GlobalConfig WHERE cGlobalConfigId = 2362";

		/**
		 * Reads the dashboard colour list, then tries to replace the theme with the stored one.
		 * The two steps have separate try blocks, so a bad colour list does not stop the theme
		 * load, and a failed theme load leaves the current themeColors.
		 */
		public void InitDashboardColors(int eventId)
		{
			String[] params = new String[1];
			params[0] = Integer.toString(eventId);
			try
			{
				DAOInstanceData results = StoreMgr.FilterResultStore.GetRowsForRawSQL(SELECTDASHBOARDCOLORS, params, eventId);
				if (results.RecordList != null && results.RecordList.size() > 0)
				{
					synchronized (_syncobj)
					{
						DAOInstanceData ins = (DAOInstanceData)results.RecordList.elementAt(0);
						DAOPropertyData data = (DAOPropertyData)ins.DataList.elementAt(0);
						String value = data.Value;
						// An empty or null value leaves every dashboard colour at its field
						// default.
						if (value != null && !TextUtils.isEmpty(value))
						{
							String[] colors = value.split(",");
							// At least four entries are needed; with three or fewer nothing is
							// assigned. For "#112233,#445566,#778899,#aabbcc,#ddeeff", five
							// entries set the first five fields, and _menuItemTileBGColor stays 0
							// because a sixth entry is missing.
							if (colors != null && colors.length > 3)
							{
								// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a few colour
								// names, and throws IllegalArgumentException otherwise. split
								// keeps surrounding spaces, so " #112233" fails. On a failure the
								// fields already assigned keep their new values, and the rest are
								// skipped by the catch below.
								_menuIconFillColor = Color.parseColor(colors[0]);
								_menuItemTextColor = Color.parseColor(colors[1]);
								_listBackgroundColor = Color.parseColor(colors[2]);
								_listTextColor = Color.parseColor(colors[3]);
								if (colors.length > 4)
								{
									_dashboardCustomBackgroundColor = Color.parseColor(colors[4]);
								}
								if(colors.length > 5)
								{
									_menuItemTileBGColor = Color.parseColor(colors[5]);
								}
							}
						}
					}
				}
			}
			catch (Exception ess)
			{
				// Logged and swallowed so the theme step below still runs.
				Log.e("ConfMgr", "InitDashboardColors", ess);
			}

			try
			{
				synchronized (_syncobj)
				{
					// Built and tested before assignment, so themeColors is replaced only when the
					// stored theme was read to its last entry (TEXT_BG). Otherwise the default theme
					// from loadDefaultTheme stays.
					GetThemeColors colors = new GetThemeColors(eventId);
					if(colors.colors != null && colors.colors.containsKey("TEXT_BG"))
						themeColors = colors;
				}
			}
			catch (Exception ess)
			{
				Log.e("ConfMgr", "GetThemeColors", ess);
			}
		}

		/**
		 * Builds the fallback theme from a fixed JSON string in the DEFAULT → CL → C1..C4 shape
		 * that InitThemeColorsFromJson expects; the colour values carry no '#', which convertToHex
		 * adds.
		 */
		private GetThemeColors loadDefaultTheme(int eventId)
		{

			String json = "{\"DEFAULT\":{\"CL\":{\"C1\":\"0c0e46\",\"C2\":\"ffed07\",\"C3\":\"f1f1f1\",\"C4\":\"4b4b4b\"}}}";

			return new GetThemeColors(eventId, json);
		}
	}

	// get colors from json data
	public static class GetThemeColors
    {
        /**
         * -1 until a constructor stores the event whose store InitThemeColors queries.
         */
        int eventId = -1;
		/**
		 * Filled in place by InitThemeColorsFromJson; when parsing stops early it keeps only the
		 * entries put before the failure.
		 */
		public HashMap<String, Integer> colors = new HashMap<String, Integer>();
        /**
         * Loads the theme from the event's stored GlobalConfig entry; with no row or on any error,
         * the map stays empty or partly filled.
         */
        public GetThemeColors(int eventId)
        {
            this.eventId = eventId;
            InitThemeColors();
        }

		/**
		 * Loads the theme straight from the given JSON text without touching the store.
		 */
		public GetThemeColors(int eventId, String data)
		{
			this.eventId = eventId;
			InitThemeColorsFromJson(data);
		}

		/**
		 * Returns 0 when the name is null or not in the map, so an unknown or misspelled key
		 * yields Color.TRANSPARENT rather than an error; a found Integer is unboxed.
		 */
		public int getColor(String cName)
		{
			int retVal = 0;
			if (cName != null && colors != null && colors.containsKey(cName))
			{
				retVal = colors.get(cName);
			}
			return retVal;
		}

		/**
		 * Fixed GlobalConfig entry (2819) whose value holds the theme JSON.
		 */
		private static String SELECTTHEMECOLORS = "SELECT cValue FROM GlobalConfig WHERE cGlobalConfigId = 2819";
        /**
         * Queries the stored theme and hands the first row's first column to
         * InitThemeColorsFromJson; with no rows the map stays empty.
         */
        public void InitThemeColors()
        {
            String[] params = new String[1];
            params[0] = Integer.toString(eventId);
            try
            {
                DAOInstanceData results = StoreMgr.FilterResultStore.GetRowsForRawSQL(SELECTTHEMECOLORS, params, eventId);

                if (results.RecordList != null && results.RecordList.size() > 0)
                {
                    DAOInstanceData ins =  (DAOInstanceData)results.RecordList.elementAt(0);
                    DAOPropertyData data =  (DAOPropertyData)ins.DataList.elementAt(0);
                    String dataValue =  data.Value;
					InitThemeColorsFromJson(dataValue);
                }
            }
            catch (Exception ess)
            {
                // Covers only the query and row access; JSON and colour errors are caught inside
                // InitThemeColorsFromJson.
                Log.e("e", String.valueOf(ess));
            }
        }


		/**
		 * Walks DEFAULT → CL, adds '#' to each palette value, then puts named colours built from
		 * C1 to C4 or from fixed values. Any exception stops the puts where it happens and is only
		 * logged, so the map keeps the entries already made and lacks the rest.
		 */
		private void InitThemeColorsFromJson(String jsonData)
		{
			try
			{
				JSONObject object = new JSONObject(jsonData);
				// opt returns null for a missing key, and the cast of null succeeds; the following
				// opt call then throws NullPointerException, which the catch below logs, leaving
				// the map empty.
				JSONObject platformObject = (JSONObject) object.opt("DEFAULT");
				JSONObject colorObject = (JSONObject) platformObject.opt("CL");

				// Every palette value gains a leading '#' so parseColor can read it; "ff0000"
				// becomes "#ff0000".
				JSONObject colorsHexObject  = convertToHex(colorObject);

				// Entries that use fixed colours do not depend on the palette and are put whether
				// or not C1 to C4 exist, as long as no earlier line threw.
				colors.put("APP_BG_COLOR",Color.WHITE);
				// A missing C1 gives optString "" and so "#", which parseColor rejects; the
				// exception stops here and every later key, TEXT_BG included, is absent.
				colors.put("THEME_COLOR1", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("THEME_COLOR2", Color.parseColor(colorsHexObject.optString("C2")));
				// Java accepts hex int literals up to 0xFFFFFFFF, so this opaque colour is stored
				// as a negative int without a cast.
				colors.put("THEME_GRAY", 0xFF888888);
				colors.put("THEME_DKGRAY", Color.rgb(80, 80, 80));
				colors.put("THEME_BLACK", Color.BLACK);
				//Default
				colors.put("LIST_SECTION_HEADER_BG", 0x00000000);
				colors.put("LYTHDR_BGCOLOR", Color.parseColor(colorsHexObject.optString("C3")));
				colors.put("LIST_BG_NORMAL", Color.parseColor(colorsHexObject.optString("C3")));
				colors.put("LIST_BG_FOCUSED", Color.parseColor(colorsHexObject.optString("C2")));
				colors.put("TABLE_DEFAULT_ACTION_ICON_BG", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("TABLE_DEFAULT_ACTION_ICON_TINT", Color.WHITE);
				colors.put("ACTION_BORDER_COLOR", 0);
				colors.put("APPTITLEBGCOLOR", Color.WHITE);
				colors.put("APPTITLECOLOR", Color.BLACK);
				colors.put("APPFOOTERBGCOLOR", Color.DKGRAY);
				colors.put("APPFOOTERCOLOR", Color.WHITE);
				colors.put("GRID_TEXT", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("DASHBOARD_GRID_TEXT", Color.WHITE);
				colors.put("GRID_MENU_TILE_BG", Color.parseColor(colorsHexObject.optString("C3")));
				colors.put("GRID_BG", Color.WHITE);
				colors.put("DASHBOARD_GRID_BG", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR", 0x00000000);
				colors.put("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR_WITH_DOWNLOAD_FAILURE", Color.WHITE);
				colors.put("DASHBOARD_GRID_WITHBG_IMAGE_MENU_FILL_COLOR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("DASHBOARD_GRID_WITHBG_IMAGE_TEXT_COLOR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("DASHBOARD_GRID_WITHBG_IMAGE_LIST_TEXT_COLOR", Color.WHITE);
				colors.put("DASHBOARD_GRID_WITHBG_IMAGE_LIST_BG_COLOR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("GRID_MENU_BG", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("GRID_MENU_OUTLINE", Color.WHITE);
				colors.put("COMPTITLECOLOR", Color.WHITE);
				colors.put("COMPOSITETITLEBGCOLOR", 0xFF0000FF);
				colors.put("HMENUBG", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("HMENUBG_FOCUSED", 0xFF0C1F89);
				colors.put("ACTION_TEXT_COLOR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("ACTION_FILL_COLOR", Color.parseColor(colorsHexObject.optString("C3")));
				colors.put("BOTTON_ACTION_BG_COLOR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("LIST_MENU_ICON_COLOR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("LIST_MENU_LABEL_COLOR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("BODYCOLOR", Color.BLACK);
				colors.put("ACTIONBODYCOLOR", Color.BLACK);
				colors.put("BUTTONCOLOR", 0xFF0C4F99);
				colors.put("TextCOLORForTitleFields", Color.WHITE);
				colors.put("BORDERCOLOR", Color.GRAY);
				colors.put("LYTHDR_BGCOLOR2", Color.rgb(94, 97, 103));
				colors.put("SCROLL_HDR_BG", 0xFF336699);
				colors.put("SCROLL_HDR_TXT", Color.WHITE);
				colors.put("SCROLL_HDR_OTHER_TXT", Color.rgb(32, 32, 32));
				colors.put("SCROLL_HDR_SELECTED_DATE", Color.BLACK);
				colors.put("SCROLL_HDR_OTHER_DATES", Color.GRAY);
				colors.put("SCROLL_HDR_CENTER_BAR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("AD_SEPARATOR_BG_COLOR", Color.GRAY);
				colors.put("ADS_BG_COLOR", Color.WHITE);
				colors.put("POLLQUESION_LABEL_COLOR", Color.GRAY);
				colors.put("POLLQUESTION_COLOR", Color.rgb(76, 130, 180));
				colors.put("ACTION_DESC_COLOR", Color.rgb(128, 0, 12));
				colors.put("LID_COMPOSITEHEADERBG", Color.rgb(30,74,161));//table view composite indexed list header bg color on dashboard
				colors.put("DASHBOARD_COMPOSITEHEADERBG", 0x00000000);
				colors.put("LIST_COLOR_BAND", Color.rgb(192,0,0));
				colors.put("COMPOSITEHEADER_FONT_COLOR", Color.WHITE);
				colors.put("DASHBOARD_COMPOSITEHEADER_FONT_COLOR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("FORM_VIEW_TITLE_BG_COLOR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("FORM_VIEW_SECTION_HEADER_BG_COLOR", Color.rgb(128,128,128));
				//Side menu
				colors.put("SIDE_MENU_BG_COLOR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("SIDE_MENU_ITEM_BG_COLOR", Color.parseColor(colorsHexObject.optString("C1")));
				colors.put("SIDE_MENU_ITEM_TEXT_COLOR", Color.WHITE);
				colors.put("SIDE_MENU_SECTION_NAME_COLOR", Color.GRAY);
				colors.put("SIDE_MENU_SEPARATOR_COLOR", Color.parseColor(colorsHexObject.optString("C1")));

				//Text Color
				colors.put("TEXT_COLOR", Color.parseColor(colorsHexObject.optString("C4")));
				// Put last on purpose: its presence shows that every earlier put succeeded.
				colors.put("TEXT_BG", Color.WHITE);
			}
			catch (Exception ess)
			{
				Log.e("e", String.valueOf(ess));
			}
		}

		/**
		 * Returns a copy of the object in which each value is "#" plus its text, for example
		 * {"C1":"ff0000"} becomes {"C1":"#ff0000"}; null input returns null. A value that already
		 * starts with '#' becomes "##ff0000", which parseColor rejects.
		 */
		public static JSONObject convertToHex(JSONObject jsonObject)
		{
			JSONObject result = null;
			// A raw Hashtable is used because this JSON library builds an object from one; key
			// order is unspecified, which does not matter for lookups.
			Hashtable hashtable = new Hashtable();

			if (jsonObject != null)
			{
				Enumeration e = jsonObject.keys();
				while (e.hasMoreElements())
				{
					String key = (String) e.nextElement();
					String value = jsonObject.optString(key);
					hashtable.put(key, "#" + value);
				}
				result = new JSONObject(hashtable);
			}
			return result;
        }
    }

	//***********
	//Global Config for Conference/AppConfig
	//***********
	
	public class GlobalConfig
	{
		/**
		 * INSERT OR REPLACE is SQLite syntax that replaces a conflicting row instead of failing,
		 * so calling it twice for one id keeps one row only if cGlobalConfigId is a key of the
		 * table.
		 */
		private static final String SETCONFIGSQL = "INSERT OR REPLACE INTO GlobalConfig(cGlobalConfigId, cName, cValue) VALUES (?, ?, ?)";
		private int eventId;
		/**
		 * Holds each row's value as read by Init, keyed by the decimal id text, such as "2081";
		 * Hashtable's own methods are synchronized and reject null keys or values.
		 */
		private Hashtable _globalconfig=new Hashtable();
		
		/**
		 * The fields from here down hold defaults that Init overwrites only for ids that have a
		 * row; the getters return these defaults before Init or when a row is missing.
		 */
		private String _MCDateFormat = "EEEE, dd MMMM yyyy";
		private String _MCTimeFormat = "HH:mm";

		/**
		 * Static constants inside an instance holder; they do not change with Init and are read
		 * without a lock.
		 */
		public static final int _ShowTourGuideOnLayoutLaunch = 1;
		public static final int _SyncDataPromptAlways = 1;

		private int _MCCopyApptToCal = 1;
		private int _MCApptReminder = 0;
		private int _MCApptReminderInterval = 300;
		private int _MCAutoSync = 1;
		private int _MCAutoSyncInterval = 180;
		private String _MCAppName = "MCApp";
		private int _MCSplashDuration = 500;
		private int _MCDefaultPageSize = 25;
		private String _MCTnCMessage = "";
		private String _MCTnCUrl = "";
		private String _MCTnCTitle = "";
		private int _MCAppointmentsActive = 1;
		private String _MCiPhoneConfTZ = "America/Chicago";
		private int _MCAllowOffline = 3;
		private int _MCSleepModulo = 25;
		private int _MCSleepInterval = 0;
		private String _MCOnlineFilters = "";
		private String _MCAlternateLink = "";
		private String _MCNotifications = "";		
		private int _MCFwdSyncInterval = 180;		
		private int _AnonymousLogin =1;
		private String _MCApptDates = "";
		private int _SurveyStartOffset =0;
		private int _SurveyEndOffset =0;
		private String _MCTrackFilters = "";
		private String _MCTrackLayouts = "";
		private String _MCLayoutsNeedLogin="";
		private String _MCAutoSync_MCObject="";
		private int _SyncAsSynchronous=0;
		private int _AdTimerdelay =0;
		public String _Appfooter = "";
		public String _urlDelimiter = "";
		public int _ColorCode = 1;
		private String _MCCleanUpScript="";
		private int _hideAgendaSectionHeader =1;
		public String _McSHQRCodePreFix = "";
		public String _tzDisplayName = "";

		/**
		 * Lock shared by every typed getter and by the loop in Init.
		 */
		private Object _syncobj=new Object();
		
		/**
		 * Writes one row through the store and does not touch the fields or _globalconfig, so the
		 * new value is seen only after the next Init. It uses the eventId stored by Init, which is
		 * 0 before Init has run.
		 */
		public void SetGlobalConfig(int config, String Name, String Value) {
			String[] SqlParams = new String[3];
			SqlParams[0] = Integer.toString(config);
			SqlParams[1] = Name;
			SqlParams[2] = Value;
			StoreMgr.FilterResultStore.GetRowsForRawSQL(SETCONFIGSQL, SqlParams, eventId);
		}
		
		public String GetMCiPhoneConfTZ() {
			synchronized (_syncobj) {
				return this._MCiPhoneConfTZ;
			}
		}

		public String GetTimeZoneName() {
			synchronized (_syncobj)
			{
				return this._tzDisplayName;
			}
		}
		
		public String GetMCDateFormat() {
			synchronized (_syncobj)
			{
				return this._MCDateFormat;
			}
		}
		
		public String GetTnCMessage() {
			synchronized (_syncobj)
			{
				return this._MCTnCMessage;
			}
		}
		
		public String GetTnCUrl() {
			synchronized (_syncobj)
			{
				return this._MCTnCUrl;
			}
		}
		
		public String GetTnCTitle() {
			synchronized (_syncobj)
			{
				return this._MCTnCTitle;
			}
		}
		
		public long GetMCSplashDuration() {
			synchronized (_syncobj)
			{
				return this._MCSplashDuration;
			}
		}
		
		public int GetMCDefaultPageSize() {
			synchronized (_syncobj)
			{
				return this._MCDefaultPageSize;
			}
		}
		
		public String GetMCAppName() {
			synchronized (_syncobj)
			{
				return this._MCAppName;
			}
		}
		
		public String GetMCTimeFormat() {
			synchronized (_syncobj)
			{
				return this._MCTimeFormat;
			}
		}
		
		/**
		 * Any nonzero value counts as true; 2 gives true, only 0 gives false.
		 */
		public boolean CopyApptToCal() {
			synchronized (_syncobj)
			{
				if(this._MCCopyApptToCal==0) {
					return false;
				}
				return true;
			}
		}

		/**
		 * Defaults to 1, so it returns true until a row for 2236 stores 0.
		 */
		public boolean hideAgendaSectionHeader() {
			synchronized (_syncobj)
			{
				if(this._hideAgendaSectionHeader==0) {
					return false;
				}
				return true;
			}
		}
		
		/**
		 * Reads only: returns whether _MCApptReminder is nonzero, and writes nothing.
		 */
		public boolean SetApptReminder() {
			synchronized (_syncobj)
			{
				if(this._MCApptReminder==0) {
					return false;
				}
				return true;
			}
		}
		
		public int GetMCApptReminder() {
			synchronized (_syncobj)
			{
				return this._MCApptReminder;
			}
		}
		
		public int GetMCApptReminderInterval() {
			synchronized (_syncobj)
			{
				return this._MCApptReminderInterval;
			}
		}
		
		
		public int GetMCAutoSync() {
			synchronized (_syncobj)
			{
				return this._MCAutoSync;
			}
		}
		
		/**
		 * Changes only the in-memory value; the next Init overwrites it again if a row for 2042
		 * exists.
		 */
		public void SetMCAutoSync(int AutoSync) {
			synchronized (_syncobj)
			{
				this._MCAutoSync=AutoSync;
			}
		}
		
		public int GetMCAutoSyncInterval() {
			synchronized (_syncobj)
			{
				return this._MCAutoSyncInterval;
			}
		}

		public int GetMCFSyncInterval() {
			synchronized (_syncobj)
			{
				return this._MCFwdSyncInterval;
			}
		}
		
		public int GetMCAllowOffline() {
			synchronized (_syncobj)
			{
				return this._MCAllowOffline;
			}
		}
		
		public int GetMCSleepModulo() {
			synchronized (_syncobj)
			{
				return this._MCSleepModulo;
			}
		}
		
		public int GetMCSleepInterval() {
			synchronized (_syncobj)
			{
				return this._MCSleepInterval;
			}
		}
		
		public String GetMCOnlineFilters() {
			synchronized (_syncobj)
			{
				return this._MCOnlineFilters;
			}
		}
		
		public String GetMCAlternateLink() {
			synchronized (_syncobj)
			{
				return this._MCAlternateLink;
			}
		}
		
		public String GetMCNotifications() {
			synchronized (_syncobj)
			{
				return this._MCNotifications;
			}
		}
		
		/**
		 * Looks up the raw text stored by Init for an id given as decimal text; GetValue("2081")
		 * returns the footer text, and an id with no row returns "".
		 */
		public String GetValue(String Key)
		{
			String value = "";
			if(_globalconfig.containsKey(Key))
			{
				value=(String)_globalconfig.get(Key);				
			}
			return value;
		}
				
		
		
		public int GetAdTimervalue()
		{						
			synchronized(_syncobj)
			{
				return this._AdTimerdelay;
			}
		}
		
		public int GetAnonymousLoginValue()
		{			
			synchronized(_syncobj)
			{
				return this._AnonymousLogin;
			}
		}
		
		public String GetApptDates() {
			synchronized (_syncobj)
			{
				return this._MCApptDates;
			}
		}
		
		public int GetSurveyStartOffset() {
			synchronized (_syncobj)
			{
				return this._SurveyStartOffset;
			}
		}
		
		public int GetSurveyEndOffset() {
			synchronized (_syncobj)
			{
				return this._SurveyEndOffset;
			}
		}
		
		public String GetMCTrackFilters() {
			synchronized (_syncobj)
			{
				return this._MCTrackFilters;
			}
		}
		
		public String GetMCTrackLayouts() {
			synchronized (_syncobj)
			{
				return this._MCTrackLayouts;
			}
		}
		
		
		public String GetMCLayoutsNeedLogin()
		{
			synchronized(_syncobj)
			{
				return _MCLayoutsNeedLogin;
			}
		}

		public String GetMCAutoSync_MCObject()
		{
			synchronized(_syncobj)
			{
				return _MCAutoSync_MCObject;
			}
		}

		public int GetMCSyncAsSynchronous()
		{
			synchronized(_syncobj)
			{
				return _SyncAsSynchronous;
			}
		}
		
		public int GetColorcode()
		{
			synchronized(_syncobj)
			{
				return this._ColorCode;
			}
		}
		
		public String GetAppfooter()
		{
			synchronized(_syncobj)
			{
				return this._Appfooter;
			}
		}

		/**
		 * Returns the stored delimiter, or the single character U+FFFD when the stored value is
		 * null or empty.
		 */
		public String GeturlDelimiter() {
			synchronized (_syncobj) {
				if(_urlDelimiter!=null && _urlDelimiter.length()>0) {
					return this._urlDelimiter;
				}
				return "\uFFFD";
			}
		}
				
		public String GetMCCleanUpScripts()
		{
			synchronized(_syncobj)
			{
				return this._MCCleanUpScript;
			}
		}

		public String GetMCSHQRCodePreFix() { synchronized (_syncobj){return this._McSHQRCodePreFix;}}

		/**
		 * Defaults to 1; a row for 2650 with a null value sets it to 0 instead.
		 */
		public int GetMCUseDeviceTZ() {
			synchronized (_syncobj)
			{
				return this._useDeviceTZ;
			}
		}
		public String GetTrackURLProps(){ synchronized (_syncobj){return this._trackURLProps;}}
		/**
		 * Fields may be declared after the methods that read them; their initializers still run
		 * when the object is built, before any method call.
		 */
		private int _useDeviceTZ = 1;
		private String _trackURLProps="";

		/**
		 * No WHERE clause, so every row is read; column 0 must be the numeric id and column 1 its
		 * value text.
		 */
		private String GLOBOBJSELECT = "SELECT cGlobalConfigID, cValue from globalconfig";
		
		/**
		 * Maps each GlobalConfig row to its typed field by id, caches its text in _globalconfig,
		 * and finally stores the local device type if no 2066 row exists. Nothing here catches
		 * exceptions, so a failing parse leaves the rows after it unread.
		 */
		public void Init(int eventId)
		{
			this.eventId = eventId;
			// Null parameters because the query has no placeholders.
			DAOInstanceData result = StoreMgr.FilterResultStore.GetRowsForRawSQL(GLOBOBJSELECT, null, this.eventId);
			// A null RecordList skips everything, the device-type write included; an empty list
			// skips the loop but still writes the device type.
			if (result.RecordList!=null)
			{
				int rowCount = result.RecordList.size();

				DAOPropertyData data;
				DAOInstanceData ins;

				// The whole loop runs under the lock, so getters on other threads wait until Init
				// ends; the calls into Application and the store write below also run while it is
				// held.
				synchronized(_syncobj)
				{
					boolean isDeviceTypeSet = false;
					for( int i = 0; i < rowCount; i++){
						ins = (DAOInstanceData)result.RecordList.elementAt(i);
						data = (DAOPropertyData)ins.DataList.elementAt(0);
						// The id must be decimal text; anything else throws NumberFormatException
						// here.
						int globalConfigId = Integer.parseInt(data.Value);
						data = (DAOPropertyData)ins.DataList.elementAt(1);
						String value = data.Value;									
						switch(globalConfigId)
						{
						//Global config
						case 2080:
							this._MCNotifications = value;
							// After storing the notification text, the event's notification
							// manager, when one exists, is asked to refresh.
							if(Application.getTheNM(eventId)!=null) {
								Application.getTheNM(eventId).refresh(eventId);
							}
							break;
						case 2081:
							if(value==null) {
								value = "";
							}
							this._Appfooter = value;
							break;
						case 2111:
							// The numeric cases parse with Integer.parseInt, which throws
							// NumberFormatException for null or non-digit text, so these rows must
							// hold plain decimal text.
							this._SurveyStartOffset = Integer.parseInt(value);
							break;
						case 2112:
							this._SurveyEndOffset = Integer.parseInt(value);
							break;
						case 2026: 
							this._AnonymousLogin = Integer.parseInt(value);
							break;
						case 2121: 
							if(value==null) {
								value = "";
							}							
							this._MCTrackFilters=value;
							break;
						case 2106: 
							if(value==null) {
								value = "";
							}							
							this._MCApptDates=value;
							break;
						case 2141: 
							if(value==null){
								value = "";
							}							
							this._MCTrackLayouts=value;
							break;
						case 2190:
							this._AdTimerdelay=Integer.parseInt(value);
							break;
						case 2173:
							this._ColorCode = Integer.parseInt(value);
							break;
						case 2102:
							 // The link is kept only when the stored device type is 1; otherwise
							 // the row is cached in _globalconfig only.
							 if(Application.getTheConfigMgr().getIntValue(ConfigId.CONFIG_ID_DEVICETYPE) == 1){
								 this._MCAlternateLink = value;
							 }
							break;
						//MCConfig	
						case 2037: 
							this._MCDateFormat=value;
							break;
						case 2038:
							this._MCTimeFormat=value;
							break;
						case 2039: 
							this._MCCopyApptToCal=Integer.parseInt(value);
							break;
						case 2040:
							this._MCApptReminder=Integer.parseInt(value);
							break;
						case 2041:
							this._MCApptReminderInterval=Integer.parseInt(value);
							break;
						case 2042:
							this._MCAutoSync=Integer.parseInt(value);
							break;
						case 2093:
							this._MCFwdSyncInterval=Integer.parseInt(value);
							break;
						case 2043:
							// Stored either way, but schedulers are reset only when the value
							// changes for the master event; with 180 stored and a row of "300" for
							// the master event, the field becomes 300 and the schedulers restart.
							int syncInterval = Integer.parseInt(value);
							//for managing more than one event.Sync interval should not be reset for MC/Bee event
							if(_MCAutoSyncInterval != syncInterval && eventId == Application.getMasterEventId()){
								this._MCAutoSyncInterval=syncInterval; 
								Application.resetSchedulers();
							} else {
								this._MCAutoSyncInterval=syncInterval; 
							}							
							break;
						case 2044:
							this._MCAppointmentsActive=Integer.parseInt(value);
							break;
						case 2045:
							if(value==null) {
								value = "";
							}							
							this._MCTnCMessage=value;
							break;
						case 2046:
							this._MCDefaultPageSize=Integer.parseInt(value);
							break;
						case 2047:
							if(value==null) {
								value = "";
							}							
							this._MCTnCTitle=value;
							break;
						case 2048:
							if(value==null) {
								value = "";
							}							
							this._MCTnCUrl=value;
							break;
						case 2049:
							if(value==null) {
								value = "";
							}							
							this._MCiPhoneConfTZ=value;
							break;
						case 2060:
							if(value==null) {
								value = "";
							}							
							// Null becomes "" and keeps the previous setting. Cases 2061 and 2062
							// follow the same pattern.
							if(value.length() > 0)
								this._MCAllowOffline=Integer.parseInt(value);
							break;
						case 2061:
							if(value==null) {
								value = "";
							}							
							if(value.length() > 0)
								this._MCSleepModulo= Integer.parseInt(value);
							break;
						case 2062: 
							if(value==null) {
								value = "";
							}							
							if(value.length() > 0)
								this._MCSleepInterval = Integer.parseInt(value);
							break;
						case 2064:
							 if(Application.getTheConfigMgr().getIntValue(ConfigId.CONFIG_ID_DEVICETYPE) == 1){
								 this._MCOnlineFilters = value;
							 }
							break;
						case 2063:
							 // Ids 2064 and 2063 both feed _MCOnlineFilters, chosen by device type
							 // 1 or 2; a device of type 1 keeps only the 2064 value.
							 if(Application.getTheConfigMgr().getIntValue(ConfigId.CONFIG_ID_DEVICETYPE) == 2){
								 this._MCOnlineFilters = value;
							 }
							break;
						case 2236:
							this._hideAgendaSectionHeader = Integer.parseInt(value);
							break;
						case 2066:
							//mark device type set so dont override locally
							isDeviceTypeSet = true;
							break;
						case 2145:
							if(value==null) {
								value = "";
							}							
							_MCLayoutsNeedLogin=value;
							break;
						case 2146:
							if(value==null) {
								value = "";
							}						
							_MCAutoSync_MCObject=value;
							break;
						// A null value keeps the current setting rather than parsing.
						case 2138:
							if(value!=null) {
								_SyncAsSynchronous=Integer.parseInt(value);
							}
							break;
						case 2104: 
							// May store null; GeturlDelimiter treats null and "" alike.
							_urlDelimiter = value;
							break;
						case 2536:
							if(value==null) {
								value = "";
							}
							_tzDisplayName = value;
							break;
						case 2184:
							if(value==null) {
								value = "";
							}
							_MCCleanUpScript = value;
							break;
						case 2188:
							if(value==null){
								value = "";
							}
							_McSHQRCodePreFix = value;
							break;
						case 2650:
							if(value==null) {
								// A null value becomes "0" here, so the result is 0, unlike the
								// field default of 1.
								value = "0";
							}
							_useDeviceTZ = Integer.parseInt(value);
							break;
						case GlobalConfigId.GCID_TRACK_URL_PROPERTIES:
							if(value==null) {
								value = "";
							}
							_trackURLProps=value;
							break;
						// Ids with no case reach _globalconfig only, readable through GetValue.
						default:
							if(value==null) {
								value = "";
							}
							break;
						}
						// Stores each row's text under its decimal id; a later row with the same
						// id overwrites an earlier one. Hashtable rejects null values, so a case
						// that leaves value null makes this put throw NullPointerException.
						_globalconfig.put(Integer.toString(globalConfigId), value);
					}
					
					// store the local device type when no row for it was found
					if(isDeviceTypeSet == false)
					{
						// Runs while the lock is held and writes only to the store; _globalconfig
						// gains the 2066 entry on the next Init.
						int nDeviceType = Application.getTheConfigMgr().getIntValue(ConfigId.CONFIG_ID_DEVICETYPE);
						SetGlobalConfig(2066, "MCDeviceType", Integer.toString(nDeviceType));
					}
				}
			}
		}			
	}
	
	public class MCSchemaType
	{
		/**
		 * Three distinct codes, 1 to 3.
		 */
		public static final int MCSCHEMATYPE_SCHEMA = 1;
		public static final int MCSCHEMATYPE_MCSYNCOBJECT = 2;
		public static final int MCSCHEMATYPE_DATA = 3;
	}
	
	public class VirtualLeadType
	{
		/**
		 * Each value is a distinct power of two, so several can be combined in one int: View |
		 * Appointment is 5, and (mask & Contact) != 0 tests for one flag.
		 */
		public static final int View = 1;
		public static final int Message = 2;
		public static final int Appointment = 4;
		public static final int AddedtoToDolist = 8;
		public static final int Contact = 16;
		public static final int Scanned = 32;
		public static final int Lookup = 64;				
	}
	
	public class SecurityLevel
	{
		/**
		 * Values rise from None at 0 to Authenticated at 3.
		 */
		public static final int None = 0;
		public static final int Anonymous = 1;
		public static final int Identified = 2;
		public static final int Authenticated = 3;
	}
	
	public class Layout
	{
		/**
		 * Plain int ids; if they are used as switch case labels, two equal values in one switch
		 * would fail to compile, so new ids must stay distinct.
		 */
		public static final int LAYOUT_MOBILE_CLIENT_NOTIFICATIONS			= 12000610;
		public static final int LAYOUT_ID_NO_LOGIN_HOME_LAYOUT				= 12000747;
		public static final int LAYOUT_SCAN_SH_QR_CODE = 12002120;
		public static final int LAYOUT_SCAN_BADGE = 12001322;
		public static final int LAYOUT_VFW_PRELOGIN_LAYOUT = 12002636;

		//**********************
		//LAYOUTS
		//**********************
		public static final int LAYOUT_MC_CHANGE_PASSWORD = 12000835;
		public static final int LAYOUT_MC_RESET_PASSWORD = 12000834;
		public static final int LAYOUT_PRELOGIN = 12001154;
		public static final int LAYOUT_REGISTRATION = 12001155;
		public static final int LAYOUT_MY_PROFILE = 12000755;
		public static final int LAYOUT_AFFICONNECT_MC_MY_STUFF = 12000797;
		public static final int LAYOUT_M_CONNECT_MY_SCHEDULE = 12000754;
		public static final int LAYOUT_M_CONNECT_MY_SCHEDULE_NEW = 12001912;
		public static final int LAYOUT_M_CONNECT_AGENDA_DATES = 12000749;
		public static final int LAYOUT_M_CONNECT_CAL_EVENT_DETAILS = 12000802;
		public static final int LAYOUT_M_CONNECT_MY_SCHEDULE_BY_DATE = 12001596;
		public static final int LAYOUT_M_CONNECT_AGENDA_BY_TRACK_AND_DATE = 12001597;
		public static final int LAYOUT_PFS_AGENDA_BY_DATE = 12001592;
		public static final int LAYOUT_BB_CLIENT_LOGIN = 12000584;
		public static final int LAYOUT_BB_ATTENDEE_LIST = 12000588;
		public static final int LAYOUT_BB_ATTENDEE_LIST_NEW = 12002877;
		public static final int LAYOUT_BB_CLIENT_ACTIVATION = 12000592;
		public static final int LAYOUT_MOBILE_CLIENT_EXHIBITORS = 12000657;
		public static final int LAYOUT_MOBILE_CLIENT_EXHIBITORS_NEW = 12002878;
		public static final int LAYOUT_SETTINGS = 12000622;
		public static final int LAYOUT_NEW_EVENT = 12001025;
		public static final int LAYOUT_MC_AGENDA_SEARCH = 12001610;
		//Supporting Layouts
		public static final int LAYOUT_APPOINTMENTS = 12000612;

		public static final int LAYOUT_NCLIENT_NEW_APPOINTMENT = 12000602;
		public static final int LAYOUT_BEE_FLOORPLAN = 12002165;
		public static final int LAYOUT_BEE_FLOOR_PLAN_BOOTH = 12002170;
		public static final int LAYOUT_BEE_MC_EVENTS = 12001314;
		public static final int LAYOUT_BEE_MC_EVENT_DETAILS = 12001315;
		public static final int LAYOUT_ID_BEE_MC_MASTER_LOGIN = 12001316;
		public static final int LAYOUT_BEE_MC_EVENT_HOME = 12001317;
		public static final int LAYOUT_BEE_MC_MASTER_HOME = 12001313;
		public static final int LAYOUT_BEE_MC_MASTER_SIDE_MENU = 12002384;
		public static final int LAYOUT_BEE_MC_EVENT_SIDE_MENU = 12002383;
		public static final int LAYOUT_BEE_MC_MASTER_EVENT_SHORTCUT = 12001960;
		public static final int LAYOUT_BEE_MC_MASTER_SELECTED_EVENT_DETAILS = 12001661;
		public static final int LAYOUT_AGENDA_MY_SCHEDULE_WITH_INDEX = 12002423;
		public static final int LAYOUT_BEE_AGENDA_ADVANCED_SEARCH = 12002459;
		public static final int LAYOUT_MC_AGENDA_BY_DATE_WITH_INDEX = 12002379;
		public static final int LAYOUT_MC_AGENDA_BY_TRACK_AND_DATE_WITH_INDEX = 12002380;
		public static final int LAYOUT_BEE_MC_TRACKING_AGENDA_DETAILS = 12002403;
		public static final int LAYOUT_MC_MY_SCHEDULE_WITH_INDEX = 12002416;
		public static final int LAYOUT_MC_EVENT_DASHBOARD = 12002367;
		public static final int LAYOUT_SOCIAL_MEDIA = 12001670;
		public static final int LAYOUT_MC_SCAN_APPOINTMENT_BRIDGE = 12003194;
		public static final int LAYOUT_BEE_MC_ACTIVITY_FEED = 12003234;
		public static final int LAYOUT_MC_NEW_EXH_VIRTUAL_APPT = 12003263;
		public static final int LAYOUT_MC_NEW_EXH_INPERSON_APPT = 12003264;
		public static final int LAYOUT_BEE_MC_SESSION_REVERSE_TRACK = 12003282;
		public static final int LAYOUT_SCAN_ATTENDEE = 12002000;
		public static final int LAYOUT_BEE_MC_FIND_MATCH = 12003281;

		public static final int LAYOUT_BEE_MC_GDPR               = 12003276;
		public static final int LAYOUT_BEE_MC_MY_CE_CREDITS      = 12003315;
		// pn layout
		public static final int LAYOUT_BEE_MC_PN_ANNOUNCEMENTS = 12003291;
		public static final int LAYOUT_BEE_MC_PN_ANNOUNCEMENT_DETAILS = 12003292;
	}

	public class Filter
	{
		public static final int FID_MC_INSERT_CE_CREDITS_LOCAL = 12007204;
		public static final int FID_MC_UPDATE_CE_CREDITS_LOCAL = 12007205;
		public static final int FID_BEE_MC_GET_SHOW_GDPR = 12007304;
		public static final int FID_BEE_MC_GET_SESSION_CHECKIN_CODE = 12006573;
		public static final int FID_MC_REMOVE_NOTIFY_USER = 12004974;
		public static final int FID_MC_ADD_NOTIFY_USER = 12004884;
		public static final int FID_MC_UNRESOLVED_SURVEYS_WITH_TARGET = 12004883;
		public static final int FID_BEE_FLOORPLAN = 12003505;
		public static final int FID_GETLICENSEFEATURE = 12003547;
		public static final int FID_BEE_MC_GET_ENABLED_EVENTS = 12003885;
		public static final int FID_BEE_MC_EVENT_NEEDS_LOGIN = 12002326;
		public static final int FID_BEE_MC_EVENT_ATTRIBUTES = 12002396;
		public static final int FID_CHECK_SUBSCRIPTION_STATUS = 12001332;
		public static final int FID_MOBILE_CLIENT_NOTIFICATIONS		= 12000886;
		public static final int FID_MC_GET_LAYOUT_IDS_TO_DOWNLOAD = 12005016;
		public static final int FID_IS_CAMERA_ON = 10325;
	}
	
	/**
	 * All ids here are ints except PROPID_OFFLINEDOCUMENT_URL, which is a String.
	 */
	public class Property
	{
		
		public static final int PROPID_CALENDAREVENT_TZ_STRING = 1200004269;
		public static final int PROPID_CALENDAREVENT_EVENTOBJECTTYPE = 1200004204;
		public static final int PROPID_OBJECTID = 1200007203;
		public static final int PROPID_MODIFIEDAT = 1200007205;
		public static final int PROPID_GROUPID = 501;
		public static final int PROPID_INSTANCEID = 1200007207;
		public static final int PROPID_TOTEBAGATTENDEE_EMAIL = 2001881;
		public static final int PROPID_CONFERENCE_EVENT_COLORCODE = 2301233;
		public static final int PROPID_CONFERENCE_EVENT_HSCROLL_DATEID = 2300957;
		public static final int PROPID_CONFERENCE_EVENT_AGENDAHANDOUT1 = 2301355;
		public static final int PROPID_CONFERENCE_EVENT_ONDEMANDVIDEO = 2302414;
		public static final int PROPID_CONFERENCE_EVENT_PARENTSESSION_ID1 = 2301313;
		public static final int PROPID_CONFERENCE_EVENT_START_DATETIME = 2300232;
		public static final int PROPID_CONFEX_PAPER_ONDEMANDVIDEO = 1200011132;
		public static final int PROPID_CONFEX_PAPER_RECORDING_URL = 1200011135;
		public static final int PROPID_CONF_TRACK_NAME = 2301102;
		public static final int PROPID_CONF_EVENT_ENDDATE = 2300209;
		public static final int PROPID_CONF_EVENT_TIME = 2300204;
		public static final int PROPID_CONF_REG_CODE_DUMMY = 2300305;
		public static final int PROPID_CONF_MESSAGE_TEXT = 2300505;
		public static final int PROPID_CONF_MESSAGE_SUBJECT = 2300504;
		public static final int PROP_USERID = 3104;
		public static final int PROPID_MC_SCHEMA_ID = 1200015901;
		public static final int PROPID_MC_SCHEMA_VERSION = 1200015902;
		public static final int PROPID_MC_SCHEMA_TYPE = 1200015903;
		public static final int PROPID_MC_SCHEMA_SCRIPT = 1200015904;
		public static final int PROPID_MC_SCHEMA_OBJECT_TYPE = 1200015905;
		public static final int PROPID_NOTES_OBJECTTYPE = 1200025003;
		public static final int PROPID_NOTES_NOTE = 1200025005;
		public static final int PROPID_NOTES_INSTANCEID = 1200025004;
		public static final int PROPID_NOTES_USERID = 1200025002;
		public static final int PROPID_CONF_ID = 2300101;
		public static final int PROPID_CONF_MESSAGE_RCPTLIST = 2300510;
		public static final int PROPID_CONFEX_PAPER_ABSTRACT = 1200011012;
		public static final int PROPID_CEALERT_ID = 2301501;
		public static final int PROPID_MENU_ITEM_KEY = 3011;
		public static final int PROPID_MENUITEM_NAME = 3002;
		public static final int PROPID_DUMMY_IS_INSTANT_ON = 2001825;
		public static final int PROPID_DUMMY_ID = 2001801;
		public static final int PROPID_CAMERA_ID = 1003901;
		public static final int PROPID_CAMERA_NAME = 1003902;
		public static final int PROPID_CAMERA_IMAGE_NAME = 1003904;
		public static final int PROPID_ATTENDEE_ID = 2300001;


		/**
		 * Declared as text, so it matches a property id only in its string form, for example with
		 * equals against "1200020102".
		 */
		public static final String PROPID_OFFLINEDOCUMENT_URL = "1200020102";
		public static final int PROPID_PROVIDER_ID = 1002301;
		public static final int PROPID_PROVIDER_RATE_NAME = 1005406;
		public static final int PROPID_PROVIDER_RATE_DAYS = 1005402;
		public static final int PROPID_PROVIDER_RATE_PRICE = 1005403;
		public static final int PROPID_PROVIDER_RATE_PRICE_STRING = 1005408;
		public static final int PROPID_PROVIDER_RATE_APPLE_PRODUCT_ID = 1005405;
		public static final int PROPID_PROVIDER_RATE_DESCRIPTION = 1005407;
		public static final int PROPID_ATTENDEE_ALIAS = 2300014;
		public static final int PROPID_ATTENDEE_CONFERENCE = 2300700;
		public static final int PROPID_ATTENDEE_SCHEDULE_OVERLAP = 2300704;
		public static final int PROPID_ATTENDEE_EMAIL = 2300006;

		public static final int PROPID_ATTENDEE_TZSTRING = 2302354;
		public static final int PROPID_CONF_REGISTRATION_DEVICE_IMEI = 2300306;
		public static final int PROPID_CONF_REG_EVENT = 2300304;

		public static final int PROPID_CONDITIONSET_ID                 = 2101;
		public static final int PROPID_CONDITIONSET_CONDITION          = 2106;
		
		/**
		 * Nested under Property, so these are read as Constants.Property.Appointment.X.
		 */
		public class Appointment
		{
			public static final int PROPID_APPOINTMENT_STATUS = 1005709;
			public static final int PROPID_APPOINTMENT_SUBJECT = 1005706;
			public static final int PROPID_APPOINTMENT_LOCATION = 1005705;
			public static final int PROPID_APPOINTMENT_START_DATE_TIME = 1005712;
			public static final int PROPID_APPOINTMENT_END_DATE_TIME = 1005713;
			public static final int PROPID_APPOINTMENT_COMMENTS = 1005707;
			public static final int PROPID_APPOINTMENT_DUMMY = 1005724;
			public static final int PROPID_APPOINTMENT_TZ_STRING = 1005809;
		}
	}

	public class ObjectIds
	{
		/**
		 * final static and static final declare the same thing; the order of modifiers has no
		 * effect.
		 */
		public final static int OBJID_ADVANCED_SEARCH = 12000120;
		public static final int FILTER = 21;
		public static final int LAYOUT = 17;
		public static final int OBJID_CONFERENCE_TRACK = 23012;
		public static final int OBJID_CONF_MESSAGE = 23006;
		public static final int OBJID_POLL = 23009;
		public static final int OBJID_CEALERT = 23016;
		public static final int OBJID_TEAM = 12000087;
		public static final int OBJID_SPEAKER = 10067;
		public static final int OBJID_COMPANY = 12000052;

		public static final int OBJID_APPOINTMENT				= 10058; 
		public static final int OBJID_ATTENDEE					= 23001; 
		public static final int OBJID_INSIGHTPROVIDER			= 10024; 
		public static final int OBJID_GENERALINFORMATION	= 12000091 ; 
		public static final int OBJID_QUESTION					= 10046; 
		public static final int OBJID_CAMERASCHEDULE		= 10053; 
		public static final int OBJID_ATTENDEETOODO 		= 12000099;	//Attendee Todo 
        public static final int OBJID_VENDOR 					= 10062; 
        public static final int OBJID_VENDORMATERIAL  	= 10063; 
        public static final int OBJID_CAMERA						= 10040; 
        public static final int OBJID_WEBCAMSERVER			= 10052; 
        public static final int OBJID_CALENDAREVENT		= 12000043; 
        public static final int OBJID_GENERALEVENT 		= 12000044;
        public static final int OBJID_ASH_SCHEDULE 		= 12000129;
        
        public static final int OBJID_OFFLINEDOCUMENT 				= 12000202;
        public static final int OBJID_PROVIDERRATE 					= 10055; 
        public static final int OBJID_SUBSCRIBER 					= 20004; 
        public static final int OBJID_CONFEX_PAPER 					= 12000111;
        public static final int OBJID_CONFEX_ABSTRACT 			= 12000116;
        public static final int OBJID_ABSTRACT 						= 12000107;
        public static final int OBJID_LEAD  = 12000074; 
        public static final int OBJID_CONFEXROLE 						= 12000134; 
        public static final int OBJID_USERWAITLIST 					= 12000472;
        public static final int OBJID_AGROJOURNALS							= 12000118;
        public static final int OBJID_AGROMYFAV									= 12000122;
        public static final int OBJID_AGROPUBS									= 12000123;
        public static final int OBJID_AGROARTICLES							= 12000119;
        public static final int OBJID_AGRO_ABSTRACTS						= 12000124;
      
        
        public static final int OBJID_GLOBAL_CONFIG 						= 30; 
        public static final int OBJID_ADVERTISEMENT 						= 20012; 
        public static final int OBJID_CONFERENCE_DATES  				= 23013; 
        public static final int OBJID_CONFERENCE_MENUITEM  			= 12000153; 
        
        
        public static final int OBJID_AUDITINSTANCE	= 12000004;
        public static final int OBJID_EVENTLABEL  	= 12000133; 
        public static final int OBJID_MCSYNCOBJECTEXT						= 12000104; 
        public static final int OBJID_CONF_PROPERTY  			= 12000132;
        public static final int OBJID_CONFERENCE_ACTIONS  			= 12000214;
        public static final int OBJID_ATTENDEE_MSG  			= 23007;
        public static final int OBJID_CONFERENCE_EVENT = 23003;
        public static final int OBJID_CONFERENCE = 23002;

        public static final int OBJID_NOTIFY_USER_LIST  			= 12000222;
		
	}
	
	public class Operator
	{
		/**
		 * Operator codes 9 and 10 do not overlap NodeOperators, whose values run from 1 to 6.
		 */
		public static final int OPERATOR_CONTAINS = 9;
		public static final int OPERATOR_STARTSWITH = 10;
	}
	/**
	 * Codes are not declared in numeric order (27 to 32 come last), and 6 and 23 to 26 are not
	 * declared here; PT_TEXT here is 11, unlike PropertySize.PT_TEXT.
	 */
	public class PropertyType
	{
		public static final int PT_INTEGER = 1;
		public static final int PT_DECIMAL = 2;
		public static final int PT_FLOAT = 3;		
		public static final int PT_STRING = 4;
		public static final int PT_DROPDOWN = 5;
		public static final int PT_DATETIME = 7;
		public static final int PT_OBJECT = 8;		
		public static final int PT_OBJECTLIST = 9;
		public static final int PT_IDENTITY = 10;
		public static final int PT_TEXT  = 11; // multi line.
		public static final int PT_FILEBROWSE = 12;
		public static final int PT_TIME=13;
		public static final int PT_DATE=14;		
		public static final int PT_EMAIL=15;
		public static final int PT_CHECKBOX=16;
		public static final int PT_URL=17;		
		public static final int PT_BINARY=18;
		public static final int PT_INLINE=19;
		public static final int PT_INLINEATTACHMENTURL=20;
		public static final int PT_ICONATTACHMENTURL=21;
		public static final int PT_FSATTACHMENT=22;
		public static final int PT_ADDRESS=32;
		public static final int PT_HTML=31;
		public static final int PT_CATEGORY=28;
		public static final int PT_PERCENTAGE=29;
		public static final int PT_PHONE=30;
		public static final int PT_PASSWORD=27;		
	}
	public class ConstraintType
	{
		/**
		 * Three codes; 2 is not declared.
		 */
		public static final int CT_INTRANGE = 1;
		public static final int CT_ENUM = 3;
		public static final int CT_DIMENSION = 4;
	}
	
	
	
	public class PredefAction
	{
		/**
		 * All negative, while every ActionId value shown is positive, so the two sets never share
		 * a number.
		 */
		public static final int New					= -1;
		public static final int Save					= -2;
		public static final int Cancel				= -3;
		public static final int Delete			= -4;
		public static final int Login				= -5;
		public static final int Open				= -6;
		public static final int SkipLogin = -7;
		public static final int ResetPwd				= -8;
		public static final int ChangePwd		= -9;
		public static final int EmailMeMyPwd			= -10;
		public static final int ZenDeskChat		= -100;
	}
	
	public class Style
	{
		/**
		 * Each value is a single bit, so styles combine with |: AllowCreate | AllowEdit is 0x18.
		 * AllowClone (0x400) is declared before FlowLayout (0x80), out of numeric order.
		 */
		public static final int Admin					= 0x00000001;
		public static final int User					= 0x00000002;
		public static final int ReadOnly 			= 0x00000004;
		public static final int AllowCreate		= 0x00000008;
		public static final int AllowEdit			= 0x00000010;
		public static final int AllowDelete		= 0x00000020;
		public static final int AllowNavigate	= 0x00000040;
		public static final int AllowClone	= 0x00000400;
		public static final int FlowLayout	= 0x00000080;
		public static final int Print				= 0x00000100;
		public static final int ShowAll			= 0x00000200;
		public static final int LeftPaneHorizontal			= 0x00000800;
	}

	public class ConfirmationResponse
		{
			/**
			 * Three distinct codes from 0 to 2.
			 */
			public static final int OK = 0;
			public static final int CANCEL = 1;
			public static final int CLOSE = 2;
		}
	
	public class DISPLAYMESSAGE
	{
		/**
		 * 15000 and 3000 are fifteen and three seconds when read as milliseconds, as the names
		 * say.
		 */
		public static final int MILLISECONDSTODISPLAYMESSAGE = 15000;
		public static final int MILLISECONDSTODISPLAYMESSAGE2 = 3000;
	}
	
	public class ConfirmationMode 
	{
		/**
		 * YESNO (3) has the bits of both SAVE and DELETE, so (mode & SAVE) != 0 is also true for
		 * YESNO; comparing with == tells the modes apart.
		 */
		public static final int SAVE					= 0x00000001;
		public static final int DELETE				= 0x00000002;
		public static final int YESNO					= 0x00000003;
		public static final int ACCEPTCANCEL	= 0x00000005;
	}

	public class ConfirmationFor
	{
		public static final int ACTION_UNSAVED_CONFIRMATION = 2;
	}

	public class StoreLimit
	{				
		/**
		 * Three small counts; Image allows 50, Layout 25 and Advt 10.
		 */
		public static final int Layout			= 25;
		public static final int Image			= 50;
		public static final int Advt			= 10;
	}

	public class PredefActionType
	{
		/**
		 * Positive codes 1 to 14, unrelated to the negative PredefAction values: Delete is 2 here
		 * and -4 there.
		 */
		public static final int Load					= 1;
		public static final int Delete				= 2;
		public static final int Save					= 3;
		public static final int New					= 4;
		public static final int Cancel				= 5;
		public static final int Search				= 6;
		public static final int Previous			= 7;
		public static final int Next					= 8;
		public static final int Set						= 9;
		public static final int ModalRet			= 10;
		public static final int ModalClose		= 11;
		public static final int CustomAction	= 12;
		public static final int Back					= 13;
		public static final int AddRecord			= 14;
	}
	
	public class ActionDisplayLocation
	{		
		/**
		 * TopAndBottom (3) equals Top | Bottom (1 | 2).
		 */
		public static final int Top						= 1;
		public static final int Bottom				= 2;
		public static final int TopAndBottom	= 3;
	}

	public class ActionMode
	{		
		/**
		 * None is 1 here, not 0, so a zero mode matches no member.
		 */
		public static final int None					= 1;
		public static final int WebSvc				= 2;
		public static final int WebPage				= 3;
		public static final int JS						= 4;
		public static final int ClFilterAction = 5;
		public static final int ClAction			= 6;
	}
	
	public class ActionStyle
	{
		public static final int Button				= 1;
		public static final int Link					= 2;
		public static final int Hidden				= 3;
	}
	
	public class ActionId
	{
		/**
		 * Every id here is positive, which keeps them apart from the negative PredefAction values.
		 */
		public static final int ACTION_READ					= 102;
		public static final int ACTION_LAYOUT_VISIT	= 107;
		public static final int ACTION_ADCLICK				= 108;
		public static final int ACTION_VIEW						= 110;
		public static final int ACTION_DOWNLOAD			= 111;
		
		public static final int ACTION_M_CONNECT_EVENT_ADD_TO_SCHEDULE = 21029; 
		public static final int ACTION_M_CONNECT_EVENT_REMOVE_FROM_SCHEDULE = 21030;
		public static final int ACTION_M_CONNECT_EVENT_ADD_TO_SCHEDULE_LOCAL = 12000562; 
		public static final int ACTION_M_CONNECT_EVENT_REMOVE_FROM_SCHEDULE_LOCAL = 12000563;
		public static final int ACTION_M_CONNECT_VENDOR_ADD_TO_SCHEDULE = 21031; 
		public static final int ACTION_M_CONNECT_VENDOR_REMOVE_FROM_SCHEDULE = 21032;
		public static final int ACTION_M_CONNECT_GENEVENT_ADD_TO_SCHEDULE = 21034;
		public static final int ACTION_M_CONNECT_GENEVENT_REMOVE_FROM_SCHEDULE = 21035;
		public static final int ACTION_M_CONNECT_VENDOR_ADD_TO_SCHEDULE_LOCAL = 12000560; 
		public static final int ACTION_M_CONNECT_VENDOR_REMOVE_FROM_SCHEDULE_LOCAL = 12000561;

		public static final int ACTION_NCLIENT_SEND_MESSAGE					= 12000226;
		public static final int ACTION_NCLIENT_REQUEST_APPOINTMENT	= 12000227;
		public static final int ACTION_NCLIENT_CANCEL_APPOINTMENT 	= 12000234;
		public static final int ACTION_MCLIENT_ACCEPT_APPOINTMENT		= 12000236;
		public static final int ACTION_MCLIENT_REJECT_APPOINTMENT		= 12000237;
		public static final int ACTION_MC_OPEN_ZENDESK_CHAT = 13000498;

		public static final int ACTION_MC_BEE_SELECT_EVENT = 12000600;
		public static final int ACTION_PHS_GUEST_REDIRECT = 12000549;
		
		public static final int ACTION_M_INSIGHT_RENEW_SUBSCRIPTION = 12000350;
		public static final int ACTION_M_INSIGHT_VIEW_PET = 12000349;
		public static final int ACTION_M_INSIGHT_PROVIDER_SEARCH = 12000353;		
		public static final int ACTION_M_INSIGHT_PURCHASE_SUBSCRIPTION_WITH_TNC = 12000358;
		public static final int ACTION_M_CONNECT_VIEW_SURVEY= 12000409;
		
		public static final int ACTION_M_CONNECT_SAVE_APPT_DETAILS = 12000346;
		public static final int ACTION_M_CONNECT_SESSION_ADD_TO_WAITLIST = 13000549;
		public static final int ACTION_M_CONNECT_SESSION_REMOVE_FROM_WAITLIST = 13000545;
		public static final int ACTION_MC_ADD_TO_MY_CONTACTS = 12000828;
		public static final int ACTION_MC_REMOVE_FROM_MY_CONTACTS = 12000829;
		public static final int ACTION_MC_SEND_ALL_NOTES_AS_EMAIL = 12000751;
		public static final int ACTION_MC_BEE_EMAIL_MY_TOTE_BAG = 13000212;
		public static final int ACTION_MC_EMAIL_MYSCHEDULE = 12000840;
		public static final int ACTION_ASH_VIEW_ABSTRACT = 12000438;
		public static final int ACTION_MC_EDIT_NEW_EVENT = 12000805;
		public static final int ACTION_MC_TEAMS_APPT_SCAN = 13000435;
		public static final int ACTION_BEE_MC_SET_LEAD_TRACKING_YES_FOR_LOGGEDIN_USER = 13000294;
		public static final int ACTION_BEE_MC_JOIN_ZOOM_WEBINAR = 13000503;
		public static final int ACTION_BEE_MC_JOIN_ZOOM_WEBINAR2 = 13000514;
		public static final int ACTION_BEE_MC_JOIN_BM_WEBINAR = 13000504;
		public static final int ACTION_BEE_MC_JOIN_ZOOM_NW_SESSION = 13000505;

		public static final int ACTION_MC_VIEW_SESSION_RECORDING	= 13000494;
		public static final int ACTION_MC_VIEW_PRESENTER_VIDEO	= 13000495;
		public static final int ACTION_MC_EXHIBITOR_APPT_REQ = 13000493;
		public static final int ACTION_MC_DOWNLOAD_VM_HS				= 13999001;
		public static final int ACTION_BEE_MC_UPLOAD_IMAGE=13000178;
		public static final int ACTION_BEE_MC_EMAIL_ALL_MY_MEETING_ITEMS_COLLECTIVELY=13000313;
		public static final int ACTION_BEE_MC_SAVE_MY_KEYWORDS=13000512;
		public static final int ACTION_BEE_MC_SESSION_SELF_CHECKIN=13000448;
		public static final int ACTION_BEE_MC_SESSION_CHECKIN_ONLINE = 13000510;

		//GDPR
		public static final int ACTION_BEE_MC_SAVE_GDPR = 13000501;
	}
	
	
	
	public class LayoutType
	{
		public static final int Home = 1;
		public static final int Login = 2;
	}	
	
	
	public class ListType 
	{					
		public static final int SIMPLE						= 1;
		public static final int STYLE_LIST				= 2;
	}
	
	public class PageDirection 
	{					
		/**
		 * One-letter codes; "N" and "P" are compared as strings.
		 */
		public static final String Next				= "N";
		public static final String Prev				= "P";
	}
	
	public class SearchCmd 
	{					
		/**
		 * These strings pair by member name with SearchType's ints (Free 1, Global 2, FreeWithTag
		 * 3, Structured 4); None exists only in SearchType.
		 */
		public static final String Free							= "free";
		public static final String Global						= "freeglobal";
		public static final String Structured				= "structured";
		public static final String FreeWithTag				= "freewithtag";
	}
	
	public class SearchType 
	{					
		/**
		 * Structured is 4 here although it is declared third in SearchCmd, so positions in the two
		 * classes do not match.
		 */
		public static final int None							= 0;
		public static final int Free							= 1;
		public static final int Global						= 2;
		public static final int FreeWithTag				= 3;
		public static final int Structured			    = 4;
	}
	
	public class NodeType
	{
		/**
		 * Eight distinct node kinds from 1 to 8.
		 */
		public static final int Group							= 1;
		public static final int TextPropValue			= 2;
		public static final int TextPropName			= 3;
		public static final int TextStatic				= 4;
		public static final int ImagePropValue    = 5;
		public static final int ImageStatic    		= 6;
		public static final int Action						= 7;
		public static final int ColorBand					= 8;
	}

	public class NodeKey
	{
		/**
		 * Short JSON keys compared case-sensitively; Color's "CL" is the same text as the palette
		 * key that InitThemeColorsFromJson reads as a literal.
		 */
		public static final String Node					    = "ND"; //Node  - represents an Expression or SubExpression
		public static final String Operator 	          	= "OP";
		public static final String Type 	          		= "TP";
		public static final String ID						= "ID";
		public static final String RightOperand             = "RO"; //RightOperand - represents an Expression or Value returned as part of Conditions
		public static final String LeftOperand              = "LO"; //LeftOperand - represents an Expression or Value used as part of Conditions
		public static final String Expression				= "EX"; //Expression - represents an Expression in SQL expression format
		public static final String Value                    = "VL"; //Value  - represents an Expression or Value returned as part of Conditions
		public static final String Visible                  = "VI";
		public static final String Attribute                = "AT";
		public static final String HTML_String              = "HTML";
		public static final String Foreground               = "FG";
		public static final String Background               = "BG";
		public static final String AltForeground            = "AFG";
		public static final String AltBackground            = "ABG";
		public static final String FontSize                 = "FS";
		public static final String Bold                     = "BL";
		public static final String Italic                   = "IT";
		public static final String Underline                = "UL";
		public static final String DefaultStyle				= "DF";
		public static final String WidthPercent				= "WP";
		public static final String HeightPercent			= "HP";
		public static final String Padding                  = "PD";
		public static final String CircularImg    			= "MS";
		public static final String Orientation	      		= "OR";
		public static final String VerticalAlignment		= "VA";
		public static final String HorizontalAlignment		= "HA";
		public static final String Color                	= "CL";
		public static final String WidthPixels    			= "WX"; //Width in Pixels from Run Time
		public static final String HeightPixels    			= "HX"; //Height in Pixels from Run Time
		public static final String MinHeightLines         	= "HLMn"; //Text Minimum Height Lines from Run Time
		public static final String MaxHeightLines           = "HLMx";//Text Maximum Height Lines from Run Time
		
		public class PaddingKeys
		{
			/**
			 * Full upper-case words, unlike the two-letter keys above.
			 */
			public static final String Left						= "LEFT";
			public static final String Right				    = "RIGHT";
			public static final String Top				    	= "TOP";
			public static final String Bottom				    = "BOTTOM";
		}
	}	
	
	public class NodeOperators
	{
		/**
		 * Comparison operator codes 1 to 6, distinct from the Operator class's 9 and 10.
		 */
		public static final int Equals						= 1;
		public static final int NotEquals					= 2;
		public static final int GreaterThan					= 3;
		public static final int LessThan					= 4;
		public static final int GreaterThanEquals			= 5;
		public static final int LessThanEquals				= 6;
	}
	
	public class MenuStyle
	{
		/**
		 * GRID (3) has the bits of both HORIZONTAL and VERTICAL, so a bit test for either also
		 * matches GRID; compare with == to tell them apart.
		 */
		public static final int HORIZONTAL					= 0x00000001;
		public static final int VERTICAL    				= 0x00000002;
		public static final int GRID    					= 0x00000003;
		public static final int CONTEXT						= 0x00000004;
	}

	public class PropertyUsageType
	{
		/**
		 * Five distinct codes from 1 to 5.
		 */
		public static final int USERNAME = 1;
		public static final int PASSWORD = 2;
		public static final int EXTERNAL_USERNAME = 3;
		public static final int EXTERNAL_PASSWORD = 4;
		public static final int INVISIBLE = 5;
	}
	
	public class CompositeType
	{
		/**
		 * INVALID is -1; the other codes are not declared in numeric order (TAGCLOUD 20 comes
		 * before NOTIFICATION 19 and AD 18).
		 */
		public static final int	INVALID	     		            =-1;
		public static final int TABLEVIEW       				= 1;
		public static final int FORMVIEW       					= 2;
		public static final int ITEMVIEW       					= 3;
		public static final int MENU								= 4;
		public static final int LOGIN								= 5;
		public static final int SEARCHVIEW					= 6;
		public static final int HTMLVIEW						= 7;
		public static final int REPORT								= 8;
		public static final int GOTOVIEW							= 9;
		public static final int LAYOUTMGR        			= 12;
		public static final int CATEGORYVIEW					= 13;
		public static final int LISTVIEW							= 14;
		public static final int CUSTOMWIZ							= 15;
		public static final int POLL							    = 16;
		public static final int TAGCLOUD							= 20;
		public static final int NOTIFICATION					= 19;
		public static final int AD										= 18;
		public static final int NWHEADER              = 21;
		public static final int BREADCRUMBS						= 22;
		public static final int CUSTOM								= 25;
	}

	public class CompositeData
	{
		/**
		 * Keys are compared as exact, case-sensitive text; for example "BaseSize" and "basesize"
		 * are different keys.
		 */
		public static final String CD_BASESIZE ="BaseSize";
		public static final String CD_FONTSIZE ="FontSize";
		public static final String CD_ROUND_TITLE_ICON ="RoundTitleIcon";
		public static final String CD_MENU_COLORSCHEME ="MenuColorScheme";
		public static final String CD_SHOWHEADER ="ShowHeader";
		public static final String CD_SHOWRATING ="ShowRating";
		public static final String CD_SHOWHEADERSCROLLED ="ShowHeaderScrolled";	
		public static final String CD_SHOWIFP ="ShowIFP";	
		public static final String CD_SHOW_DEFAULT_LIST_ACTION = "ListAction";
		public static final String CD_TITLE_PROP = "TP";
		public static final String CD_TITLE_IMAGE_PROP = "TIP";
		public static final String CD_COMPOSITE_TITLE = "CompositeTitle";
		public static final String CD_MCLIST_FILTER_OPTION = "McAgendaListFilterOption";
		public static final String CD_FORM_IN_MATERIAL_DESIGN = "FormInMaterialDesign";
		public static final String CD_PROP_COLORS = "PropColors";

		public static final String CD_MC_TZ_HEADER = "TimezoneHeader";
		public static final String CD_ADVANCED_SEARCH = "ADVSEARCH";
		public static final String CD_RESETPASSWORD = "ResetPassword";
		public static final String CD_SHOW_CHANGEPWD = "ShowChangePwd";
		
		public static final String CD_SEARCHCMD = "SearchCmd";
		public static final String CD_FREESEARCH = "FreeSearch";
		public static final String CD_USECTXINFILTER = "UseCtxInFilter";
		public static final String CD_HDRTXT = "HdrTxt";
		public static final String CD_TITLE_PROPS = "TitleProps";
		public static final String CD_BUTTONWIDTH = "ButtonWidth";		
		public static final String CD_ACTION_ALIGN = "ActionAlign";
		public static final String CD_DATEWITHPREVNEXT = "DateWithPrevNext";
		public static final String CD_DATEWITHPREVNEXT2 = "DateWithPrevNext2";
		public static final String CD_FORMATSEARCHSTRING= "FormatSearchString";
		public static final String CD_LIST_MENU = "ListMenu";
		public static final String CD_LIST_FAST_SCROLL = "ListFastScroll";

		public static final String CD_SEARCH_HINT = "SearchHint";
		public static final String CD_CONDITIONS_JSON = "CND";
		public static final String CD_CONDITIONS_QUERY_JSON = "QRY";

		/* Purpose: New Key for Displaying Scroll Dates from Filter
		Eg of Key values: [20|W]
		Explaination:
		First Parameter is the #of days to show
		Second Value is D - For Day i.e. F or more Dates in scroll and W for Week- i.e. Weeks starting day.*/
		public static final String CD_AGENDA_SCROLL_DATES = "AgendaScrollDates";

		/*
		Bee&MC-Allow list to display itself with no selection.
		No selection means the app is not in anyway navigated
		*/
		public static final String CD_ALLOW_NO_ROW_SELECT = "AllowNoRowSelect";

		/*
		Bee&MC-Allow list autorefresh(eg. when date is changed or tabs are switched)
		*/
		public static final String CD_AUTOREFRESH = "AutoRefresh";

		public static final String CD_AUTOREFRESH_LISTVIEW = "AutoRefreshListView";

		/*Bee&MC-Pass Alternate filterid*/
		public static final String CD_ALTFILTER = "AltFilter";

		/*Bee&MC-Pass second alternate filterid*/
		public static final String CD_ALTFILTER2 = "AltFilter2";

		/*Bee&MC-Pass MCSchemaObjectType Id*/
		public static final String CD_MCALTERNATELINK = "MCAlternateLink";

		/* 
		- Ordinal of the paramter that has IndexId in QueryString
		Note: IndexId has to be the First letter in QueryString
		*/
		public static final String CD_INDEXIDORDINAL = "IndexIdOrdinal";

		//Never dirty the screen
		public static final String CD_NEVER_DIRTY = "NeverDirty";

		//More than one page to the list with the filter rows filter defaulted to 50 rows
		public static final String CD_PAGESIZE = "PageSize";

		// Rating Object that is used on the composite
		public static final String CD_RATINGOBJ = "RatingObj";

		/*
		Parameter is the value thatindicates if we have a set of properties that we should render in a line.
		Property are rendered only for MCClient in a line.Label Value pairs separated by a pipe.
		L1,P1|L2,P2
		Label can be blank in case they are omitted.
		*/
		public static final String CD_RENDERLABELVALUEINLINE = "RenderLabelValueInLine";
		public static final String CD_HEADER_ICON = "HeaderIcon";

		/*
		Composite Description :Shows no instance data.
		*/
		public static final String CD_NOINSTANCE = "NotTiedToInstance";

		/*
		Label and Value width ratio factor view(Range is 0-1.0)
		*/
		public static final String CD_LABELWIDTHFACTOR = "LabelWidthFactor";

		public static final String CD_ROW_SELECT_PROP = "RowSelectProp";
		public static final String CD_SHOWBADGEINLIST = "ShowBadgeInList";

		//First row is not displayed till they scrll.
		public static final String CD_SHOWPROGRESS = "ShowProgress";
		//Defaults to GFM in form view.Note: Rendered only in Form View
		public static final String CD_USEGFM = "useGfm";

		/*
		Default to the first Option if the selection is required
		*/
		public static final String CD_DEFAULT_TO_FIRST_OPTION ="DFO";

		public static final String CD_LIST_EVENT_DATA = "ListEventData";
		public static final String CD_INSTANT_SEARCHFILTER = "InstantSearchFilter";	
		public static final String CD_LIST_SHOW_NAVIGATE_IMG = "ListShowNavigateImg"; 
		
		/**
		 * "IL" is a prefix of "IL_CUSTOM" and "IL_ID", so a startsWith check would match all
		 * three; compare whole strings.
		 */
		public static final String CD_INDEXED_LIST = "IL";
		// indexed list pageIndex configuration
		public static final String CD_INDEXED_LIST_CUSTOM = "IL_CUSTOM";
		public static final String CD_INDEXED_LIST_ID = "IL_ID";
		public static final String CD_LISTMULTISELECT = "MultiSelect";
		public static final String CD_COUNTSQLFILTER="CountSQLFilter";
		public static final String CD_FILTERACTION_METHOD="FilterActionMethod";
		public static final String CD_USE_SCROLLVIEW_FOR_HEADER="UseScrollViewHeader";
		public static final String CD_USE_CTX_TZ="UseCtxTZ";
		public static final String CD_FLOORPLANRESOLVERFILTER="FloorplanResolverFilter";
		public static final String CD_USE_FIELD_SECTIONS="UFS";
		public static final String CD_USE_FIRST_FIELD_STYLE="UFFS";
		public static final String CD_SCAN_TYPE="ScanType";
		public static final String CD_FLOORPLANBOOTHRESOLVERFILTER="FloorplanBoothResolverFilter";
		public static final String CD_FLOORPLANSEARCHFILTER="FloorplanSearchFilter";
		public static final String CD_FLOORPLANPATHFILTER="FloorplanPathFilter";
		public static final String CD_USE_OLD_TABLEVIEW="UseOldTableView";
		public static final String CD_FLOORPLANPROPERTY="FloorplanProperty";
		public static final String CD_HEADERSCROLLFILTER="HeaderScrollFilter";
		public static final String CD_LAYOUT_TITLE="LayoutTitle";
	}	

	public class COMPONENT
   	{
		public static final int CAMERA				= 1;
		public static final int SETTINGS			= 2;
   	}
	 
	public class ADT_CONTEXT
	{
		public static final int All				= 1;
		public static final int Changed					= 2;
		public static final int Default				  	= 3;
		public static final int None			  	= 4;
		public static final int MultiselectDefault			  	= 5;
		public static final int FilterActionDefault			  	= 6; 
		///Do not add values here add them to the Related ConvertContext in ActionInput.cs
	}
		
	public class COLOR
	{
		public static final int QUICKSEARCHLABEL			  	= 0x00FFFFFF;
		public static final int QUICKSEARCHLABELALT			  	= 0x00D3D3D3;
	}
	
	public class PANELTYPE
	{
		/**
		 * ROOT is 0, and the other panel types follow at 1 to 3.
		 */
		public static final int ROOT				  	= 0;
		public static final int BODY	  			    = 1;
		public static final int ACTION		  			= 2;
		public static final int ADS			  			= 3;
	}
	
	public class LAYOUTEVENT
	{
		public static final int LAYOUT_EVENT_TYPE_MENUCLICK 		     = 1;//Used to load a new layout
		public static final int LAYOUT_EVENT_TYPE_ROWCLICK 			     = 2;//Used to load a new screen on current layout
		public static final int LAYOUT_EVENT_TYPE_SAVE 				     = 3;
		public static final int LAYOUT_EVENT_TYPE_CANCEL 			     = 4;
		public static final int LAYOUT_EVENT_TYPE_NEW 				     = 5;
		public static final int LAYOUT_EVENT_TYPE_REFRESH	 		     = 7;
		public static final int LAYOUT_EVENT_TYPE_LOAD	 				 = 8;
		public static final int LAYOUT_EVENT_TYPE_RESET 			     = 9;
		public static final int LAYOUT_EVENT_TYPE_PERSIST 		         = 16;
		public static final int LAYOUT_EVENT_TYPE_SET				     = 17;
		public static final int LAYOUT_EVENT_TYPE_OPEN				     = 20;
		public static final int LAYOUT_EVENT_TYPE_URLCLICK 			     = 23;
		public static final int LAYOUT_EVENT_TYPE_BACK 				     = 29;
		public static final int LAYOUT_EVENT_TYPE_SET_TITLE 		     = 32;
		public static final int LAYOUT_EVENT_TYPE_BACK_REFRESH 		     = 33;
		public static final int LAYOUT_EVENT_TYPE_SHOW_IMAGE 		     = 34;
		public static final int LAYOUT_EVENT_TYPE_HOME_REFRESH 		     = 35;
		public static final int LAYOUT_EVENT_TYPE_VOTE_POLL 		     = 36;
		public static final int LAYOUT_EVENT_TYPE_OPEN_URL 			     = 37;
		public static final int LAYOUT_EVENT_TYPE_OPEN_EMAILCLIENT 	     = 38;
		public static final int LAYOUT_EVENT_TYPE_OPEN_VIDEO 		     = 39;
		public static final int LAYOUT_EVENT_TYPE_OPEN_MAP               = 40;
		public static final int LAYOUT_EVENT_TYPE_INVOKE_SEARCH	         = 41;
		public static final int LAYOUT_EVENT_TYPE_SHOW_ALL 		         = 42;
		/**
		 * 10008 lies well outside the small range the other event types use.
		 */
		public static final int LAYOUT_EVENT_TYPE_SET_VALUE_WITH_COMPOSITE  = 10008;
	}

	public class PermissionCode
	{
		/**
		 * Distinct request codes; PERMISSION_ACTIVITY_FEED (101) is set apart from 1 to 4.
		 */
		public static final int PERMISSION_APP_LAUNCH = 1;
		public static final int PERMISSION_CAMERA_SCAN = 2;
		public static final int PERMISSION_READ_PHONE_STATE = 3;
		public static final int PERMISSION_EXTERNAL_STORAGE = 4;
        public static final int PERMISSION_ACTIVITY_FEED = 101;
	}
}

/*
 * Collects the app's fixed values in nested classes. CustomR wraps ids from generated R classes
 * and reads a few boolean and integer flags from resources through the current activity. The other
 * classes hold sizes, colors, date labels and a result code as constants. The only changing state
 * is in Path, whose setPath fills two static File fields: one for the database folder and one for
 * the download folder. getDBPath runs setPath on every call, while getPathForOthers runs it only
 * while the download folder is unset; both the flag readers and setPath need ADDApp.getTheApp() to
 * return an activity.
 */
package renvolia.mobile.app;

import android.graphics.Color;
import android.os.Environment;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.RenvoliaException;

import com.tordetec.MTS2023.R;

import java.io.File;

/**
 * Holds only nested types and an empty public constructor, so everything is reached through the
 * class name. The nested classes declared without static (DialogConstants, PANEL, SIZE) still let
 * their constants be read as ADDConstants.PANEL.X without an instance.
 */
public class ADDConstants {

	/**
	 * Wraps ids from the generated R classes. Most entries are methods that return the id when
	 * called; a few are static final fields, so callers use parentheses for some names and not for
	 * others. Several names differ from the resource they return (CK_ancId gives R.id.anc,
	 * popup_arrowup gives R.id.arrow_up), so search by the returned id when renaming resources.
	 */
	public static final class CustomR {
		public static final class string {
			public static final int RenvoliaStore_onCreate() {
				return R.string.RenvoliaStore_onCreate;
			}

			public static final int RenvoliaStore_onUpgrade() {
				return R.string.RenvoliaStore_onUpgrade;
			}

			/**
			 * Unlike its neighbours, this reads app_name from the com.shockwave.pdfium R class
			 * rather than the app's own R, so it returns whatever id that class holds for the
			 * name.
			 */
			public static final int app_name() {
				return com.shockwave.pdfium.R.string.app_name;
			}

			public static final int enable_periodic_sync() {
				return R.string.enable_periodic_sync;
			}

			public static final int disable_periodic_sync() {
				return R.string.disable_periodic_sync;
			}

			public static final int work_connected() {
				return R.string.work_connected;
			}

			public static final int work_disconnected() {
				return R.string.work_disconnected;
			}
			
			/**
			 * Turning the resource boolean into a string and comparing it with "true", ignoring
			 * case, yields the same value as the boolean itself. The call needs a live activity
			 * from ADDApp, and Path.setPath picks its folders by the result.
			 */
			public static final boolean test_Build () {
				return Boolean.toString(ADDApp.getTheApp().getActivity().getResources().getBoolean(R.bool.testBuild)).equalsIgnoreCase("true");
			}
		}

		public static final class style {
			public static final int ADDTheme() {
				return R.style.ADDTheme;
			}
		}

		public static final class id {
			/**
			 * These six are fields copied from R.id when CustomR.id is first loaded, unlike the
			 * method entries. The three checkin_ names point at the plain btn_okay, btn_cancel and
			 * txt_input ids.
			 */
			public static final int advSearchConditionList = R.id.advSearchConditionList;

			public static final int checkin_btn_okay = R.id.btn_okay;

			public static final int checkin_btn_cancel = R.id.btn_cancel;

			public static final int checkin_txt_input = R.id.txt_input;

			public static final int btnAdvSearchClear = R.id.btnAdvSearchClear;

			public static final int btnAdvSearch = R.id.btnAdvSearch;

			/**
			 * Besides view ids, this class reads app settings from resources through the current
			 * activity. This method and the four boolean readers below all need
			 * ADDApp.getTheApp().getActivity() to return an activity when called. Here the
			 * resource text goes through Integer.parseInt, so text that is not a whole number
			 * throws NumberFormatException.
			 */
			public static final int GetMasterEventID() {
				return Integer.parseInt(ADDApp.getTheApp().getActivity().getString(R.integer.BEE_Master_Event_ID));
			}

			public static final boolean IsStandaloneEventApp() {
				return ADDApp.getTheApp().getActivity()
						.getResources()
						.getBoolean(R.bool.BEE_Standalone_Event_App);
			}
			
			public static final boolean IsAppAnonymousLogin() {
				return ADDApp.getTheApp().getActivity()
						.getResources()
						.getBoolean(R.bool.APP_ANONYMOUS_LOGIN);
			}
			
			
			public static final boolean SkipMasterApp() {
				return ADDApp.getTheApp().getActivity()
						.getResources()
						.getBoolean(R.bool.BEE_SKIP_MASTER_APP);
			}
			
			public static final boolean IsappAllowRegister() {
				return ADDApp.getTheApp().getActivity().getResources()
						.getBoolean(R.bool.APP_ALLOW_REGISTER);

			}

			public static final int ButtonPrev() {
				return R.id.ButtonPrev;
			}

			public static final int ButtonNext() {
				return R.id.ButtonNext;
			}

			public static final int textActionButtons() {
				return R.id.textActionButtons;
			}

			public static final int tabsText() {
				return R.id.tabsText;
			}

			public static final int listMenuItemImage() {
				return R.id.listMenuItemImage;
			}

			public static final int menuItemLabel() {
				return R.id.menuItemLabel;
			}

			public static final int menuItemImage() {
				return R.id.menuItemImage;
			}

			public static final int GuideMenuIcon() {
				return R.id.GuideMenuIcon;
			}

			public static final int SlideMenuIcon() {
				return R.id.SlideMenuIcon;
			}

			public static final int CK_ancId() {
				return R.id.anc;
			}

			public static final int CK_msgId() {
				return R.id.msg;
			}

			public static final int CK_notifId() {
				return R.id.notifId;
			}

			public static final int TRPager() {
				return R.id.TRPager;
			}

			public static final int ImageTitleHeader() {
				return R.id.ImageTitleHeader;
			}

			public static final int TextViewNotification() {
				return R.id.TextViewNotification;
			}

			public static final int TextView01() {
				return R.id.TextView01;
			}

			public static final int listImageTagKey() {
				return R.id.ListImageTagKey;
			}

			public static final int ListItemRightArrow() {
				return R.id.ListItemRightArrow;
			}

			public static final int ListItem() {
				return R.id.ListItem;
			}

			public static final int ListImage() {
				return R.id.ListImage;
			}

			public static final int ItemInnerLayout() {
				return R.id.ItemInnerLayout;
			}

			public static final int ItemData() {
				return R.id.ItemData;
			}

			public static final int ListLayout() {
				return R.id.ListLayout;
			}

			public static final int ItemLayout() {
				return R.id.ItemLayout;
			}

			public static final int MenuImage() {
				return R.id.MenuImage;
			}

			/**
			 * Returns R.id.ItemLayout, the same id as ItemLayout above, so both find the same
			 * view.
			 */
			public static final int gridViewItem() {
				return R.id.ItemLayout;
			}

			public static final int timepicker_input() {
				return R.id.timepicker_input;
			}

			public static final int circularView() {
				return R.id.circularView;
			}

			public static final int myLocationText() {
				return R.id.myLocationText;
			}

			public static final int colorBandWx() {
				return R.id.colorBandWx;
			}

			public static final int renvoliaSupport() {
				return R.id.renvoliaSupport;
			}

			public static final int increment() {
				return R.id.increment;
			}

			public static final int decrement() {
				return R.id.decrement;
			}

			public static final int map_view() {
				return R.id.map_view;
			}

			public static final int listviewindexed() {
				return R.id.listviewindexed;
			}

			public static final int image_btn_search() {
				return R.id.image_btn_search;
			}

			public static final int search_editbox() {
				return R.id.search_editbox;
			}

			public static final int optButton() {
				return R.id.optButton;
			}

			public static final int optText() {
				return R.id.optText;
			}

			public static final int homegridmenu() {
				return R.id.homegridmenu;
			}

			/**
			 * The popup entries map to shorter resource names: arrow_up, arrow_down, tracks and
			 * scroller.
			 */
			public static final int popup_arrowup() {
				return R.id.arrow_up;
			}

			public static final int popup_arrowdown() {
				return R.id.arrow_down;
			}

			public static final int popupTracks() {
				return R.id.tracks;
			}

			public static final int popupScroller() {
				return R.id.scroller;
			}

			public static final int action_item_image() {
				return R.id.action_item_image;

			}

			public static final int action_item_text() {
				return R.id.action_item_text;
			}

			public static final int emailMeMyPassword() {
				return R.id.emailMeMyPassword;
			}

			/**
			 * Returns tv_title, while actionItemIcon below returns iv_icon; neither name matches
			 * its method.
			 */
			public static final int actionItemTitle() {
				return R.id.tv_title;
			}

			public static final int actionItemIcon() {
				return R.id.iv_icon;
			}

			/**
			 * Groups ids by the dialog that uses them. cancelButton here and cancelButton in
			 * DocumentDownloadDialog both return R.id.cancelButton, while MapsDialog uses its own
			 * mapcancelButton.
			 */
			public static class SettingsDialog {
				public static final int syncnowButton() {
					return R.id.syncnowButton;
				}

				public static final int cancelButton() {
					return R.id.cancelButton;
				}

				public static final int autosyncButton() {
					return R.id.autosyncButton;
				}

				public static final int Explanation() {
					return R.id.explanation;
				}

				public static final int connectionButton() {
					return R.id.connectionButton;
				}
			}

			public static class MapsDialog {
				public static final int Explanation() {
					return R.id.mapexplanation;
				}

				public static final int cancelButton() {
					return R.id.mapcancelButton;
				}

				public static final int directionButton() {
					return R.id.directionButton;
				}

				public static final int locationButton() {
					return R.id.locationButton;
				}

			}

			public static class DocumentDownloadDialog {

				public static final int openDocButton() {
					return R.id.openDocButton;
				}

				public static final int emailDocButton() {
					return R.id.emailDocButton;
				}

				public static final int deleteButton() {
					// Returns deleteDocButton; the method name drops the Doc part.
					return R.id.deleteDocButton;
				}

				public static final int cancelButton() {
					return R.id.cancelButton;
				}

				public static final int downloadDocButton() {
					return R.id.downloadDocButton;
				}

			}

			public static class ScrollViewHeader {

				public static final int hsView() {
					return R.id.HSView;
				}

				public static final int scrollHeader() {
					return R.id.ScrollHeader;
				}

				public static final int scrollLayout() {
					return R.id.ScrollLayout;
				}

				public static final int imgFloorPlan() {
					return R.id.ImgFloorPlan;
				}

				public static final int imgFloorPlanLabel() {
					return R.id.ImgFloorPlanLabel;
				}

				public static final int vpFilter() {
					return R.id.VPfilter;
				}

				public static final int vpFilterLabel() {
					return R.id.VPfilterLabel;
				}

				public static final int centerBar() {
					return R.id.CenterBar;
				}

				public static final int hsvStartOffset() {
					return R.id.HSVStartOffset;
				}

				public static final int hsvEndOffset() {
					return R.id.HSVEndOffset;
				}

				public static final int showTimeZone() {
					return R.id.ShowTimeZone;
				}

			}

			public static class ListView {
				public static final int listViewHeader() {
					return R.id.ListViewHeader;
				}

			}
		}

		public static final class layout {

			public static int listmenulayout() {
				return R.layout.listmenulayout;
			}

			public static final int advanced_search_view() {
				return R.layout.advanced_search_view;
			}

			public static final int action_item_horizontal() {
				return R.layout.action_item_horizontal;
			}

			public static final int condition_option_list_item = R.layout.condition_option_list_item;

			public static final int condition_title_list_item = R.layout.condition_title_list_item;

			public static final int simple_spinner_dropdown_item = R.layout.simple_spinner_dropdown_item;

			public static final int simple_spinner_item = R.layout.simple_spinner_item;

			/**
			 * Layout names also differ from their methods here: horizontal_separator gives
			 * horiz_separator and vertical_separator gives separator.
			 */
			public static final int horizontal_separator() {
				return R.layout.horiz_separator;
			}

			public static final int vertical_separator() {
				return R.layout.separator;
			}

			public static final int action_view() {
				return R.layout.action_view;
			}

			public static final int list_view_indexed() {
				return R.layout.list_view_indexed;
			}

			public static final int seachcontrol() {
				return R.layout.seachcontrol;
			}

			public static final int number_picker_edit() {
				return R.layout.number_picker_edit;
			}

			public static final int number_picker() {
				return R.layout.number_picker;
			}

			public static final int tabhost() {
				return R.layout.tabhost;
			}

			public static final int listmenu() {
				return R.layout.listmenu;
			}

			public static final int pager() {
				return R.layout.pager;
			}

			public static final int settingsdialog() {
				return R.layout.settingsdialog;
			}

			public static final int offlinedocumentdialog() {
				return R.layout.offline_document_dialog;
			}

			public static final int mapsdialog() {
				return R.layout.mapsdialog;
			}

			/**
			 * check_in_dialog is a field, read without parentheses, and refers to the
			 * checkin_dialog layout.
			 */
			public static final int check_in_dialog = R.layout.checkin_dialog;

			public static final int maplayout() {
				return R.layout.maplayout;
			}

			public static final int optionButtonLayout() {
				return R.layout.option_button;
			}

			public static final int list_position() {
				return R.layout.list_position;
			}

			public static final int tabs_bg() {
				return R.layout.tabs_bg;
			}

			public static final int popup_horizontal() {
				return R.layout.popup_horizontal;
			}

			public static final int popup_vertical() {
				return R.layout.popup_vertical;
			}

			public static final int livePollLayout() {
				return R.layout.livepoll;
			}

			public static final int homegridmenu() {
				return R.layout.homegridmenu;
			}

			public static final int gridmenulayout() {
				return R.layout.gridmenulayout;
			}

			public static final int action_item_vertical() {
				return R.layout.action_item_vertical;
			}

		}

		public static final class integer {
			public static final int noOfColumns() {
				return R.integer.noOfColumns;
			}
		}

		public static final class color {
			public static final int bright_text_dark_focused() {
				return R.color.bright_text_dark_focused;
			}
		}

		public static final class attr {

		}
	};

	public class DialogConstants {

	}

	/**
	 * RESULT_CLOSE_ALL is a compile-time constant, so javac copies 1 into each class that reads
	 * it; changing it means recompiling those classes.
	 */
	public static class REASON {
		public static final int RESULT_CLOSE_ALL = 1;
	}

	public static class ScrollHeader {
		public ScrollHeader () {

		}

		/**
		 * Because this is a constant false, the compiler may drop code guarded by it in other
		 * classes. A change here only takes effect once those classes are recompiled.
		 */
		public static final boolean SHOW_SELECTED_DATE = false;
	}

	/**
	 * Landscape is 0 and Portrait is 1. These are this class's own codes, so compare them with
	 * values taken from this class.
	 */
	public static class Orientation {
		public static final int Landscape = 0;
		public static final int Portrait = 1;
	}

	public static class Path {
		String type = null;
		/**
		 * Public and writable. setPath rewrites it on each call, and until then it holds the text
		 * built by the static block below.
		 */
		static public String PATH_FOR_OTHER_FILES;
		/**
		 * File name that getDBPath joins onto the database folder.
		 */
		private final static String DATABASE_NAME = "RenvoliaStore.sqlite";
		/**
		 * Both folders are null until the first setPath call. They are static, so every caller
		 * shares them.
		 */
		private static File filePathForOthers;
		private static File filePathForDb;
		static {
			// The static initializer runs when Path is first loaded, before setPath can have run,
			// so filePathForOthers is still null here and this holds "null/" until setPath sets it
			// to the live folder (as getPathForOthers returns it).
			PATH_FOR_OTHER_FILES = Path.filePathForOthers + "/";
		}

		/**
		 * Picks the database and download folders and stores them in static fields. Every call
		 * overwrites both fields, so the last type passed decides the folders for all later
		 * callers. Throws RenvoliaException, after showing a status message, when a folder cannot
		 * be created.
		 */
		static void setPath(final String type) throws RenvoliaException {
			String folder;
			// A non-empty type adds one folder level: type "events" gives "events/". Null or ""
			// adds no level, so the database sits directly in the base folder.
			folder = (type != null && type.length() > 0) ? type + "/" : "";
			// Test builds keep their files under a "Renvolia/<package>" folder on shared external
			// storage; other builds use the app-specific external files folder.
			if (CustomR.string.test_Build() == true) {				
				// With package p and type "events" this gives <external
				// storage>/Renvolia/p//Database/events/. java.io.File collapses the repeated
				// slashes when it builds the path.
				filePathForDb = new File (Environment.getExternalStorageDirectory().toString() +
						"/Renvolia/" + ADDApp.getTheApp().getPackageName() + "//Database/" + folder);
				//Only create the folder, and throw the error for this, because the top create will create if that folder does not exist 
				if (!filePathForDb.exists () ? !filePathForDb.mkdirs() : false) {
					// Reached only when the folder was missing and mkdirs returned false. The
					// ternary yields false for an existing folder, so nothing is created or
					// checked then.
					String msg = "Could not create the files in SDCard";
					ADDConfirmation.showStatus1(msg);
					throw new RenvoliaException(-1, msg);
				}
				// The download folder is <external storage>/Renvolia/<package>. It leaves out the
				// type folder, so type changes only the database path.
				filePathForOthers = new File (Environment.getExternalStorageDirectory().toString() +
						"/Renvolia/", ADDApp.getTheApp().getPackageName() + "/");

				//Create the folder for other path, if we cannot create it, we don't have read/write
				//permission allowed, do the same for db path
				if (!filePathForOthers.exists()) {
					// The mkdirs result is saved before delete runs, so the check below reflects
					// creation, not deletion. delete removes only the last folder level, and only
					// when it is empty, so Renvolia stays. After this branch the package folder
					// may be missing, and code that writes downloads there must create it.
					boolean bCreateRet = filePathForOthers.mkdirs();
					//If we can create it, delete it, so that we can create when downloading the files
					filePathForOthers.delete();
					if (!bCreateRet) {
						String msg = "Could not create the files in SDCard";
						ADDConfirmation.showStatus1(msg);
						throw new RenvoliaException(-1, msg);
					}
				}
			} else {
				// Outside test builds, both folders live in the app-specific external files folder
				// returned by the activity.
				filePathForDb = ADDApp.getTheApp().getActivity().getExternalFilesDir(null);				
				// With type "events" this is <files dir>/events/; with no type it is the files dir
				// itself.
				filePathForDb = new File (filePathForDb + "/" + folder);
				if (!filePathForDb.exists() ? !filePathForDb.mkdirs() : false) {
					String msg = "Could not create the files";
					ADDConfirmation.showStatus1(msg);
					throw new RenvoliaException(-1, msg);
				}
				// The Downloads subfolder of the app-specific folder. Like the test branch, it
				// ignores type.
				filePathForOthers = ADDApp.getTheApp().getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			}
			// Keeps the public string in step with the folder just chosen, adding a trailing
			// slash.
			PATH_FOR_OTHER_FILES = filePathForOthers + "/";
		}

		/**
		 * Runs setPath on every call. Each call therefore checks the folders again, may show a
		 * status message and throw, and replaces the shared download folder chosen by any earlier
		 * type.
		 */
		public static File getDBPath(final String type) throws RenvoliaException {	
			setPath(type);
			// Returns <database folder>/RenvoliaStore.sqlite, for example
			// .../Database/events/RenvoliaStore.sqlite in a test build with type "events".
			return new File (filePathForDb, DATABASE_NAME);
		}

		public static String getPathForOthers(final String type) throws RenvoliaException {
			// Calls setPath only while no folder has been chosen, so after any earlier setPath or
			// getDBPath call the type passed here is ignored.
			if (filePathForOthers == null) {
				setPath(type);
			}
			// The result always ends in a slash, so callers can append a file name directly.
			return filePathForOthers + "/";
		}
	}

	/**
	 * Labels and markers shared by the date and time picker code. TWELVEPM and the AM and PM
	 * strings are fixed English text, not taken from resources.
	 */
	public static class DateConstants {
		public static final int TWELVE = 12;
		public static final String TWELVEPM = "12:00 PM";
		public static final String DATE = "Change Date"; // just to operate the time picker date time function
		public static final String TIME = "Change Time"; //just to operate the time picker time function
		public static final String HRS = ""; // just to operate the time picker time function
		public static final String DATETIME = "Change Date Time"; // just to operate the time picker date & time function
		public static final String AM = "AM";
		public static final String PM = "PM";
	}

	/**
	 * Fixed layout numbers, two of them negative margins. Like the other int constants in these
	 * classes, they are compile-time constants that get copied into the classes using them.
	 */
	public static class HeaderSection {
		public static final int HEADER_PADDING_TOP = 80;
		public static final int HEADER_PADDING_BOTTOM = 150;
		public static final int PROFILE_ICON_BORDER_WIDTH = 7;
		public static final int PROFILE_PHOTO_EDIT_ICON_SIZE = 100;
		public static final int PROFILE_PHOTO_EDIT_ICON_TOP_MARGIN = -70;
		public static final int PROFILE_PHOTO_EDIT_ICON_LEFT_MARGIN = -45;
	}

	public static class FieldSettings {
		public final static int FV_TOP_ACTION_LABEL_WIDTH = 70;
		public final static int COMPOSITE_HDR_FONTSIZE = 16;
		public final static int LYT_HDR_FONTSIZE = 18;
		public final static int LIST_SECTION_HDR_FONTSIZE = 14;
		public final static int LIST_CUSTOM_SECTION_HDR_FONTSIZE = 16;
		public final static int DASHBOARD_COMPOSITE_HDR_FONTSIZE = 14;
		public final static int FV_SECTION_FONTSIZE = 15;
		public final static int FV_LEFT_MARGIN = 30;
		public final static int FV_RIGHT_MARGIN = 30;		

		public final static int FV_FIELD_ICON_DIMENSION = 20;	

		public final static int FV_SECTION_HEADER_HEIGHT = 20;
		public final static int POLLQUESTION_FONTSIZE = 16;
		public final static int FV_TRACK_COLORBAND_THICKNESS = 4;

		public final static int TESTSIZE_OFFSET = 6;
		public final static int ROW_NODE_DEFAULT_HT = 2;
		public final static int ROW_NODE_DEFAULT_HT_MX = 3;
		public final static int PT_STRING_HT_LINES = 1;

		public static final int FV_FIRST_FIELD_SIZE = 17;
		public static final int PT_TEXT_MAX_LINES = 10;
		public static final int PT_TEXT_MIN_LINES = 3;
		public static final int PT_TEXT_COLORED_FONTSIZE = 20;
		public final static int LISTCHECKBOX_WIDTH = 30;
		public final static int BUTTON_WIDTH = 120;
		public final static int BUTTON_FONTSIZE = 18;
		public final static int BUTTON_CORNER_RADIUS = 50;
		public final static int TEXTVIEW_WIDTH = 220;
		public static final int FV_TITLE_FIELDS_LEFT_RIGHT_MARGIN = 10;
		public static final int FV_TITLE_FIELDS_TOP_BOTTOM_MARGIN = 1;
		public static final int DEFAULTTEXT_HEIGHT = 14;
		public static final int PAGERBUTTON_HEIGHT = 30;
		public static final int PAGERBUTTON_WIDTH = 40;
		public static final int APP_ICON_HEIGHT = 100;
		/**
		 * Button is an inner class without static. Java permits this static member there only
		 * because a static final double set from a literal is a compile-time constant.
		 */
		public class Button {
			public static final double WIDTH_REDUCTION_FACTOR = 0.33;
		}

		public static class Margin {
			public static final int LABEL_BOTTOM = 5;
			public static final int FIELD_BOTTOM = 13;
		}
	}

	/**
	 * PANEL is an inner class, not static. Its members are all compile-time constants, so they are
	 * read as ADDConstants.PANEL.NAME without any instance.
	 */
	public class PANEL {
		public static final int TV_HEADER_PADDING = 15;
		public static final int TV_HEADER_MARGIN = 10;
		// Use the ones defined in activity_main. This is only to bootstrap and to be used in 
		// control classes that may need sizes not defined in activity_main
		public static final int HEADER_HEIGHT = 40;
		public static final int FOOTER_HEIGHT = 0;
		public static final int STD_MARGIN = 0;
		public static final int SEPARATOR_HEIGHT = 0;
		public static final int HEADER_FOOTER_MARGIN = 0;
		public static final int LIST_CUSTOM_SECTION_HEADER_HEIGHT = 24;
		public static final int LIST_SECTION_HEADER_HEIGHT = 20;
		public static final int LIST_ROW_MARGIN_LEFTRIGHT =  10;
		public static final int LIST_ROW_MARGIN_TOPBOTTOM = 5;
		public static final int DASHBOARD_HEADER_HEIGHT = 20;
		public static final int GOTO_VIEW_MARGIN = 10;
		// Specific ones to this class
		public static final int GOTO_HEIGHT = 40;
		public static final int COMPOSITE_BODY_PADDING = 0;
		public static final int FIELD_PADDING = 10;
		public static final int LYTHDR_HEIGHT = 40;
		public static final int MENU_HEIGHT = 50;
		public static final int TABMENU_HEIGHT = 40;
		public static final int ADS_HEIGHT = 40;
		public static final int TOPACTION_HEIGHT = 40;
		public static final int FOOTER_FONTHEIGHT = 10;
		public static final int POPUP_CATEGORY_PICKER = 35;
		public static final int NOTIF_ICONWIDTH = 45;
		public static final int NOTIF_ICONHEIGHT = 25;
		public static final int FORM_BOTTOM_ACTION_FONT = 14;
		public static final int FORM_BOTTOM_ACTION_PADDING = 4;
		public static final int FV_ACTION_PANEL_PADDING = 30;
		public static final int FV_ROOT_PANEL_PADDING = 30;
		public static final int TOPACTION_BORDER_WIDTH = 2;
		public static final int FLOOR_PLAN_ICON_HEIGHT = 30;

		public static final int SIDE_MENU_ITEM_TEXT_SIZE = 15;
		public static final int SIDE_MENU_SECTION_NAME_TEXT_SIZE = 13;

	}

	/**
	 * SIZE is an inner class, so its public constructor needs an enclosing ADDConstants instance;
	 * the constants themselves need none.
	 */
	public class SIZE {
		public SIZE () {
		}

		public static final int MIN_LINES_HEIGHT = 3;
		public static final int MAX_LINES_HEIGHT = 100;
	}

	/**
	 * Unlike hex literals, the Color.rgb values are computed when COLOR is first loaded and give
	 * opaque ARGB ints: rgb(11, 16, 67) gives 0xFF0B1043, since 11, 16 and 67 are 0x0B, 0x10 and
	 * 0x43. They are not compile-time constants, so other classes read them at run time and don't
	 * need recompiling after a change here.
	 */
	public static class COLOR {
			public COLOR () {
		}
		// Color values for the widgets we display (Fore color, back color, header color, etc)
		public static final int THEME_COLOR1 = Color.rgb(11, 16, 67);
		public static final int THEME_COLOR2 = Color.rgb(253, 236, 80); // Lighter Yellow
		public static final int THEME_GRAY = Color.GRAY ;
		public static final int APP_BG_COLOR = Color.WHITE;
		public static final int APPTITLECOLOR = Color.BLACK;
		public static final int POLLQUESION_LABEL_COLOR = Color.GRAY;
		public static final int APPTITLEBGCOLOR = Color.WHITE;
		public static final int COMPOSITETITLEBGCOLOR = Color.BLUE;
		public static final int COMPTITLECOLOR = Color.WHITE;
		public static final int ADS_BG_COLOR = Color.WHITE;
		public static final int APPFOOTERBGCOLOR = Color.DKGRAY;
		public static final int APPFOOTERCOLOR = Color.WHITE;
		public static final int BORDERCOLOR = Color.GRAY;
		public static final int ACTIONBODYCOLOR = Color.BLACK;
		public static final int BUTTONCOLOR = 0xFF0C4F99;
		public static final int BODYCOLOR = Color.BLACK;
		/**
		 * rgb(51, 102, 153) is 0xFF336699, the same int as the SCROLL_HDR_BG literal below;
		 * GRID_MENU_BG and SCROLL_HDR_CENTER_BAR compute it too.
		 */
		public static final int HMENUBG = Color.rgb(51, 102, 153);
		/**
		 * Opaque, like BUTTONCOLOR and SCROLL_HDR_BG, which also carry the 0xFF alpha byte.
		 */
		public static final int HMENUBG_FOCUSED = 0xFF0C1F89;
		public static final int LYTHDR_BGCOLOR = Color.rgb(241, 241, 241);
		public static final int LIST_BG_NORMAL = Color.rgb(241, 241, 241);
		public static final int LIST_BG_FOCUSED = Color.rgb(255, 237, 7);
		public static final int TABLE_DEFAULT_ACTION_ICON_TINT = Color.WHITE;
		/**
		 * Copies THEME_COLOR1, so it must stay declared after it: javac rejects reading a static
		 * field by its simple name before its declaration.
		 */
		public static final int TABLE_DEFAULT_ACTION_ICON_BG = THEME_COLOR1;
		public static final int GRID_TEXT = Color.rgb(0, 51, 102);
		public static final int DASHBOARD_GRID_TEXT = Color.rgb(255, 255, 255);
		public static final int GRID_BG = Color.rgb(255, 255, 255);
		public static final int DASHBOARD_GRID_BG = Color.rgb(53, 118, 181);
		public static final int GRID_MENU_BG = Color.rgb(51, 102, 153);
		public static final int GRID_MENU_OUTLINE = Color.WHITE;
		public static final int ACTION_TEXT_COLOR = Color.rgb(53, 118, 181);
		public static final int ACTION_FILL_COLOR = Color.rgb(231, 231, 231);
		public static final int BOTTON_ACTION_BG_COLOR = Color.rgb(53, 118, 181);		
		public static final int SCROLL_HDR_BG = 0xFF336699;
		public static final int SCROLL_HDR_CENTER_BAR = Color.rgb(51, 102, 153);
		public static final int SCROLL_HDR_TXT = Color.WHITE;
		public static final int SCROLL_HDR_SELECTED_DATE = Color.BLACK;
		public static final int SCROLL_HDR_OTHER_DATES = Color.GRAY;		
		public static final int AD_SEPARATOR_BG_COLOR = Color.GRAY ;
		public static final int POLLQUESTION_COLOR = Color.rgb(76, 130, 180); 
		public static final int ACTION_DESC_COLOR = Color.rgb(128, 0, 12);
		public static final int LID_COMPOSITEHEADERBG = Color.rgb(30, 74, 161);
		public static final int DASHBOARD_COMPOSITEHEADERBG = Color.rgb(128, 128, 128);
		public static final int LIST_COLOR_BAND = Color.rgb(192, 0, 0);
		public static final int COMPOSITEHEADER_FONT_COLOR = Color.rgb(255, 255, 255);
		public static final int DASHBOARD_COMPOSITEHEADER_FONT_COLOR = Color.rgb(53, 118, 181);
		public static final int FORM_VIEW_TITLE_BG_COLOR = Color.rgb(53, 118, 181);
		public static final int FORM_VIEW_SECTION_HEADER_BG_COLOR = Color.rgb(128,128,128);
		/**
		 * Color.TRANSPARENT is 0, so this header background is fully see-through.
		 */
		public static final int LIST_SECTION_HEADER_BG = Color.TRANSPARENT;

		public static final int DASHBOARD_GRID_WITHBG_IMAGE_MENU_FILL_COLOR = Color.rgb(51, 102, 153);
		public static final int DASHBOARD_GRID_WITHBG_IMAGE_TEXT_COLOR = Color.rgb(53, 118, 181);
		public static final int DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR = Color.TRANSPARENT;
		public static final int DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR_WITH_DOWNLOAD_FAILURE = Color.WHITE;
		public static final int DASHBOARD_GRID_WITHBG_IMAGE_LIST_TEXT_COLOR = Color.WHITE;
		public static final int DASHBOARD_GRID_WITHBG_IMAGE_LIST_BG_COLOR = Color.rgb(53, 118, 181);

		public static final int TEXT_COLOR = Color.rgb(88, 88, 88);

		public static final int TextCOLORForTitleFields = Color.WHITE;
		public static final int TEXT_BG = Color.WHITE;

		public static final int SIDE_MENU_SECTION_NAME_COLOR = Color.GRAY;
		public static final int SIDE_MENU_ITEM_TEXT_COLOR = Color.WHITE;
		/**
		 * The side menu background, item and separator colors repeat THEME_COLOR1's value, rgb(11,
		 * 16, 67), as separate computations. Changing THEME_COLOR1 leaves them as they are.
		 */
		public static final int SIDE_MENU_BG_COLOR = Color.rgb(11, 16, 67);
		public static final int SIDE_MENU_ITEM_BG_COLOR = Color.rgb(11, 16, 67);
		public static final int SIDE_MENU_SEPARATOR_COLOR = Color.rgb(11, 16, 67);

		public static class List {

		}

	}

	/**
	 * Empty public constructor. An instance is needed only to construct the inner classes
	 * DialogConstants, PANEL or SIZE, since every other member is static.
	 */
	public ADDConstants() {

	}

}

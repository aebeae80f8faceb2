/*
 * Builds the navigation drawer's side menu from a layout's menu composite and handles taps on its
 * rows. The constructor filters the menu cells into two parallel lists, top-level sections and the
 * items that follow each one. drawSideMenuView then turns those lists into rows under one vertical
 * root view, optionally led by a profile row from showUserData, and adds that root to the drawer's
 * ScrollView. Each tappable row gets a ClickHandler, which reads the row's tag to decide where to
 * navigate. The REFRESH row is kept so that refreshSyncView can later swap its icon and label for
 * a spinner and a progress message.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLayoutMenuCell;
import renvolia.mobile.framework.serialization.DAOLayoutMenuItem;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Layout;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ADDSlideMenu {
	/**
	 * Vertical container that holds every menu row. It is created only in drawSideMenuView and
	 * stays null when there are no sections. showUserData, createSection and createSectionChildren
	 * add to it, so they must run after it exists.
	 */
	LinearLayout _rootView;
	/**
	 * Spinner container created by whichever row is built first. It is inserted only at index 0 of
	 * the REFRESH row.
	 */
	LinearLayout _myProgress = null;
	/**
	 * The REFRESH row. Its children are kept in the order spinner, icon, text so that
	 * refreshSyncView can reach each one by index.
	 */
	LinearLayout _syncView = null;
	/**
	 * Sync state last applied to the REFRESH row, set both when the row is built and on each
	 * refreshSyncView call.
	 */
	boolean _syncInProgress = false;
	/**
	 * The REFRESH item's own label, which is put back when a sync ends.
	 */
	String _syncText = "";

	Layout _layout;
	Layout _parentLayout;
	int _eventId;
	String _userId;
	Activity _activity;
	DrawerLayout _drawerLyt;
	ADDPanel _mainPanel;

	/**
	 * sections.get(i) is a top-level item and sectionData.get(i) holds the items that followed it.
	 * Both stay null when the layout carries no menu composite.
	 */
	List<DAOLayoutMenuItem> sections;
	List<List<DAOLayoutMenuItem>> sectionData;
	/**
	 * 80dp converted to pixels. It sets the width of row icons and of the spinner column.
	 */
	int sectionImageWidth;
	/**
	 * 30dp converted to pixels, the side of the square box that holds the spinner.
	 */
	int progressBarHeight;

	public ADDSlideMenu(Layout layout, Layout parentLayout, int eventId, String userId) {
		_layout = layout;
		_parentLayout = parentLayout;
		_eventId = eventId;
		_userId = userId;
		DAOADTMenu adtMenu;

		// Casts the parent's container to ADDContainer, so parentLayout must belong to one.
		_activity = ((ADDContainer)_parentLayout.getContainer()).screen.getScreenActivity();
		_drawerLyt = _parentLayout.getContainer().getmainpanel().getDrawer();
		_mainPanel = _parentLayout.getContainer().getmainpanel();
		// The drawer takes the same background as the root view, so no gap shows in another color.
		_drawerLyt.setBackgroundColor(_mainPanel.themeColors.getColor("SIDE_MENU_BG_COLOR"));
		sectionImageWidth = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(80);
		progressBarHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
		
		adtMenu = null;
		// Only the first composite is read, and only when it is a menu. In every other case
		// sections stays null and no menu is drawn.
		if (_layout != null && _layout.get_composite() != null && _layout.get_composite().length > 0) {
			DAOADTComposite composite = _layout.get_composite()[0];
			if (Constants.CompositeType.MENU == composite.Composite.CompositeType) {
				adtMenu = (DAOADTMenu) composite.Meta;
			}
		}
		
		if (adtMenu != null) {
			List<DAOLayoutMenuItem> tempSections = new ArrayList<DAOLayoutMenuItem>();
			List<List<DAOLayoutMenuItem>> tempSectionData = new ArrayList<List<DAOLayoutMenuItem>>();
			
			for (DAOLayoutMenuCell item : adtMenu.Menu.MenuCells) {
				boolean hideEventForUser = false;
				// The test does not depend on the cell. When both flags are true, every cell is
				// skipped and both lists end up empty but not null, so the drawer still gets the
				// profile row and the footer.
				if (Application.IsEventOver() && Application.IsAppDisabled()) {
					hideEventForUser = true;
				}
				if (hideEventForUser) {
					continue;
				}
				// The Items map is keyed by the decimal string of the cell's MenuItemId, for
				// example "12" for id 12.
				DAOLayoutMenuItem currMenuItem = (DAOLayoutMenuItem) adtMenu.Items.get(Integer.toString(item.MenuItemId));
				
				//Check if current menu item has an expression...
				boolean showMenuItem = true;
				// An item with an expression is shown only when its query returns exactly "1" in
				// the first column of the first row. A missing value falls back to "0" and hides
				// the item.
				if (currMenuItem.ExpressionSql != null) {
					// The query with the user id substituted is written back onto the item itself,
					// not into a local copy.
					currMenuItem.ExpressionSql = Utilities.replace(currMenuItem.ExpressionSql, "@ctx", _userId);
					DAOInstanceData result = StoreMgr.FilterResultStore.GetRowsForRawSQL(currMenuItem.ExpressionSql, null, _eventId);
					String str = Utilities.getValuefromInstanceData(result, 0, 0, "0");
					showMenuItem = false;
					if (str != null && str.equals("1")) {
						showMenuItem = true;
					}
				}
				
				if (showMenuItem) {
					// Check whether to include the Switch Event menu
					boolean checkToAddEventSwitchHome = true;
					// In an event app SWITCHEVENT is always hidden. Otherwise it is hidden only
					// when exactly one event is enabled and that event is the one shown here.
					if (currMenuItem.ItemKey.equals("SWITCHEVENT")) {
						if (Application.isEventApp()) {
							checkToAddEventSwitchHome = false;
						}
						else {
							HashMap<String, Integer> enabledEventInfo = Application.getEnabledEventsInfo();
							int numberOfEnabledEvents = 0;
							int eventIdOfEnabledEvent = -1;
							// The counts are read only when the map has exactly four entries.
							// Otherwise they keep 0 and -1, which never match the hiding rule, so
							// the item stays.
							if (enabledEventInfo != null && enabledEventInfo.size() == 4) {
								numberOfEnabledEvents = enabledEventInfo.get("numberOfEnabledEvents");
								eventIdOfEnabledEvent = enabledEventInfo.get("eventIdOfEnabledEvent");
							}
							if (numberOfEnabledEvents == 1 && eventIdOfEnabledEvent == _eventId) {
								checkToAddEventSwitchHome = false;
							}
						}
					}
					
					// Load the menu items based on level
					if (checkToAddEventSwitchHome) {
						// Level 0 opens a new section; any other level is appended to the most
						// recent section. For cells A(0), B(1), C(1), D(0) the result is sections
						// [A, D] and sectionData [[B, C], []]. A child that comes before any
						// level-0 cell is dropped.
						if (item.Level == 0) {
							tempSections.add(currMenuItem);
							tempSectionData.add(new ArrayList<DAOLayoutMenuItem>());
						} else {
							if (tempSectionData.size() > 0) {
								List<DAOLayoutMenuItem> childItems = tempSectionData.get(tempSectionData.size() - 1);
								if (childItems != null) {
									childItems.add(currMenuItem);
								}
							}
						}
					}
				}
			}
			
			// Both lists are assigned together, so their sizes and indexes always match.
			sections = tempSections;
			sectionData = tempSectionData;
		}
	}

	/**
	 * Adds a profile row with the attendee's alias and picture to _rootView. It needs _rootView to
	 * exist, which drawSideMenuView ensures before calling it.
	 */
	public void showUserData() {
		final int profileImageSize = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);	

		RoundedImageView imageView = new RoundedImageView(_activity);	

		// read alias and image data
		String userImage = null;
		String userName = null;
		String sql = "SELECT Alias, Icon FROM Attendee WHERE Id = @ctx";
		// The user id is pasted into the SQL text in place of "@ctx".
		String query = Utilities.replace(sql, "@ctx", _userId);
		DAOInstanceData res;

		final int eventId = _eventId;		
		res = StoreMgr.FilterResultStore.GetRowsForRawSQL(query, null, eventId);	
		// Only the first row is read, with column 0 as the alias and column 1 as the icon name.
		// When no row comes back, both stay null, which leads to the default picture and an empty
		// label.
		if (res != null && res.RecordList.size() > 0) {
			DAOInstanceData ins = (DAOInstanceData)res.RecordList.elementAt(0);	
			userName = ((DAOPropertyData)ins.DataList.elementAt(0)).Value;
			userImage = ((DAOPropertyData)ins.DataList.elementAt(1)).Value;
		}	

		if(userImage!=null && userImage.length() > 0) {
			final int imageWidth = sectionImageWidth;

			// The cookie carries imageView, which is how the asynchronous callback finds the view
			// it must fill.
			Cookie c = new Cookie("GET_IMAGE", "", imageView, _eventId);		
			ImageMgr.getImage(c, userImage, new INotify() {
				public void Notify(ExecutionContext pContext, Response pResponse) {
					ImageView imageView = (ImageView)((Cookie)pContext.getCookie()).getContext2();	
					if(pResponse.getError().getErrorCode() == 0 && pResponse != null) {
						byte[] data = (byte[])pResponse.getRetObject();
						// An empty or missing payload leaves the view as it is, with no picture.
						if (data == null || data.length == 0)
							return;
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);		
						final Drawable drawable = new BitmapDrawable(_activity.getResources(), bitmap);
						// This runs whenever the image arrives. If that is after this method has
						// finished, these 80dp-wide params replace the 40dp params set further
						// down.
						imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
						imageView.setAdjustViewBounds(false);
						imageView.setImageDrawable(drawable);
						imageView.invalidate();
					}	
				}
			});
		} else if (userImage == null || userImage.length() == 0) {
			// With no icon name, the bundled profile.png is shown with a 7px white border.
			int imageId = ADDUtil.getResource("profile.png");
			Drawable drawable = _activity.getResources().getDrawable(imageId);
			
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(profileImageSize, LinearLayout.LayoutParams.WRAP_CONTENT);	
			par.rightMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
			par.leftMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);

			imageView.setLayoutParams(par);
			imageView.setImageDrawable(drawable);
			imageView.setBorderWidth(7.0f);
			imageView.setBorderColor(Color.WHITE);
		}	

		LinearLayout rowLayout = new LinearLayout(_activity);
		// The row is exactly as tall as the 40dp picture, with 25dp above it.
		LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, profileImageSize);
		rowlp.topMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25);
		rowlp.leftMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
		rowLayout.setLayoutParams(rowlp);

		//Adding circular imageView
		try{
			// These params are applied in both branches, so the image gets a 40dp width and 20dp
			// side margins unless the download callback replaces them later.
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(profileImageSize, LinearLayout.LayoutParams.WRAP_CONTENT);	
			par.rightMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
			par.leftMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);

			imageView.setLayoutParams(par);
			// setOval crops the square image into a circle, and CENTER_CROP fills that circle
			// without distortion.
			imageView.setOval(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		rowLayout.addView(imageView);

		rowLayout.setBackgroundColor(_mainPanel.themeColors.getColor("SIDE_MENU_ITEM_BG_COLOR"));
		TextView textView = new TextView(_activity);
		LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParameter.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(layoutParameter);
		textView.setText(userName);
		textView.setTextSize(ADDConstants.PANEL.SIDE_MENU_ITEM_TEXT_SIZE);
		textView.setTextColor(_mainPanel.themeColors.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
		rowLayout.addView(textView);

		_rootView.addView(rowLayout);	
		// The string tag "Profile" is what ClickHandler checks to tell this row apart from menu
		// item rows, which carry a DAOLayoutMenuItem tag instead.
		rowLayout.setTag("Profile");
		rowLayout.setOnClickListener(new ClickHandler());

		return;	
	}

	/**
	 * Builds the whole menu once from sections and sectionData and attaches it to the drawer.
	 */
	public void drawSideMenuView() {
		if (sections != null) {
			// Root view
			_rootView = new LinearLayout(_activity);
			_rootView.setOrientation(LinearLayout.VERTICAL);	
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);	
			_rootView.setLayoutParams(params);
			_rootView.setBackgroundColor(_mainPanel.themeColors.getColor("SIDE_MENU_BG_COLOR"));

			// show user data
			if(Application.isEventApp() || (!Application.isEventApp() 
					&& Application.getTheApp().GetDeviceFactory().GetUtil().getMasterEventId() != _eventId)) {
				showUserData();
			}

			// create section items
			for (int i = 0; i < sections.size(); i++) {
				List<DAOLayoutMenuItem> secData = sectionData.get(i);
				DAOLayoutMenuItem section = sections.get(i);
				// A section with children gets a non-clickable header followed by its child rows.
				// A section with no children becomes a single tappable row of its own.
				if (secData != null && secData.size() > 0) {
					_rootView.addView(createSectionHeader(section));
					createSectionChildren(secData);
				}
				else {
					createSection(section);
				}
			}

			// footer
			LinearLayout footer = new LinearLayout(_activity);	
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
			lp.bottomMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25);
			footer.setLayoutParams(lp);
			_rootView.addView(footer);
		}	

		// Adding to navigation drawer
		if (_rootView != null)
			((ScrollView)_drawerLyt.getChildAt(1)).addView(_rootView);	
	}

	/**
	 * Builds one tappable top-level row, 40dp tall with 25dp above it, and appends it to
	 * _rootView.
	 */
	private void createSection(DAOLayoutMenuItem item) {
		int rowHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);

		// Only the first row built creates the spinner, and later rows reuse it.
		if (_myProgress == null) {
			_myProgress = new LinearLayout(_activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sectionImageWidth, rowHeight);
			_myProgress.setLayoutParams(params);
			_myProgress.setGravity(Gravity.CENTER);

			LinearLayout view = new LinearLayout(_activity);
			LinearLayout.LayoutParams progressViewParams = new LinearLayout.LayoutParams(progressBarHeight, progressBarHeight);
			progressViewParams.gravity = Gravity.CENTER_VERTICAL;
			view.setLayoutParams(progressViewParams);

			ProgressBar progressbar = new ProgressBar(_activity, null, android.R.attr.progressBarStyleInverse);
			view.addView(progressbar);
			_myProgress.addView(view);
		}

		LinearLayout row = new LinearLayout(_activity);
		// The item itself is the tag, and ClickHandler reads its ItemKey.
		row.setTag(item);
		row.setOnClickListener(new ClickHandler());
		LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
		rowlp.topMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25);
		rowlp.leftMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
		row.setLayoutParams(rowlp);
		row.setBackgroundColor(_mainPanel.themeColors.getColor("SIDE_MENU_ITEM_BG_COLOR"));

		String name = item.Name;
		String iconName = item.Image;
		String itemKey = item.ItemKey;
		Drawable drawable = null;

		// Rows with an icon name get an icon and text. Rows without one get text only.
		if(iconName!= null && iconName.length() > 0 && iconName != "") {
			if(itemKey.equals("REFRESH")) {
				_syncView = row;
				_syncText = name;
				// The REFRESH row always gets all three children, at indexes 0, 1 and 2, because
				// refreshSyncView relies on those positions.
				row.addView(_myProgress,0);

				int imageId = ADDUtil.getResource(iconName);
				if (imageId != 0)
					drawable = _activity.getResources().getDrawable(imageId);

				// Without a drawable the icon view stays empty, so the text still lands at index 2.
				ImageView imageView = new ImageView(_activity);	
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(sectionImageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);	
				imageView.setLayoutParams(par);
				imageView.setImageDrawable(drawable);
				row.addView(imageView, 1);

				TextView textView = new TextView(_activity);
				LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParameter.gravity = Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(layoutParameter);
				textView.setText(name);
				textView.setTextSize(ADDConstants.PANEL.SIDE_MENU_ITEM_TEXT_SIZE);
				textView.setTextColor(_mainPanel.themeColors.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
				row.addView(textView, 2);

				// If a sync is already running when the menu is drawn, the icon is hidden, the
				// label shows the progress message and taps are ignored. Otherwise only the
				// spinner is hidden.
				if(_mainPanel.getSyncProgress()) {
					_syncInProgress = true;
					row.getChildAt(1).setVisibility(View.GONE);
					TextView tv = (TextView)row.getChildAt(2);	
					tv.setText("Sync In Progress");		
					row.setClickable(false);
				}
				else {
					_syncInProgress = false;
					row.getChildAt(0).setVisibility(View.GONE);
				}
			} else {
				// Other rows show an icon only when the resource id resolves to a drawable. If it
				// does not, the text becomes the row's only child.
				int imageId = ADDUtil.getResource(iconName);
				if (imageId != 0)
					drawable = _activity.getResources().getDrawable(imageId);

				if (drawable != null) {
					ImageView imageView = new ImageView(_activity);	
					LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(sectionImageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);	
					imageView.setLayoutParams(par);
					imageView.setImageDrawable(drawable);
					row.addView(imageView);
				}	

				TextView textView = new TextView(_activity);
				LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParameter.gravity = Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(layoutParameter);
				textView.setText(name);
				textView.setTextSize(ADDConstants.PANEL.SIDE_MENU_ITEM_TEXT_SIZE);
				textView.setTextColor(_mainPanel.themeColors.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
				row.addView(textView);
			}
		} else {
			TextView textView = new TextView(_activity);
			LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParameter.gravity = Gravity.CENTER_VERTICAL;
			textView.setLayoutParams(layoutParameter);
			textView.setText(name);
			textView.setTextSize(ADDConstants.PANEL.SIDE_MENU_ITEM_TEXT_SIZE);
			textView.setTextColor(_mainPanel.themeColors.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
			row.addView(textView);
		}

		_rootView.addView(row);	
	}

	/**
	 * Brings the REFRESH row in line with the main panel's current sync state. It does nothing to
	 * the views when no REFRESH row was built or it has fewer than three children.
	 */
	protected void refreshSyncView() {
		if (_mainPanel.getSyncProgress()) {
			_syncInProgress = true;
			if (_syncView != null && _syncView.getChildCount() > 2) {
				_syncView.getChildAt(0).setVisibility(View.VISIBLE);
				_syncView.getChildAt(1).setVisibility(View.GONE);
				// Child 2 is a plain TextView when the row came from createSection and a
				// RelativeLayout with the text at index 0 when it came from createSectionChildren,
				// so both shapes are handled.
				if (_syncView.getChildAt(2) instanceof TextView) {
					TextView tv = (TextView)_syncView.getChildAt(2);
					tv.setText("Sync In Progress");
				}
				else if (_syncView.getChildAt(2) instanceof RelativeLayout) {
					RelativeLayout relLayout = (RelativeLayout)_syncView.getChildAt(2);
					if (relLayout.getChildAt(0) instanceof TextView) {
						TextView tv = (TextView)relLayout.getChildAt(0);
						tv.setText("Sync In Progress");
					}
				}
			}
		}
		else {
			// When the sync is over, the spinner is hidden, the icon comes back, the original
			// label is restored and the row becomes tappable again.
			_syncInProgress = false;
			if (_syncView != null && _syncView.getChildCount() > 2) {
				_syncView.getChildAt(0).setVisibility(View.GONE);
				_syncView.getChildAt(1).setVisibility(View.VISIBLE);
				if (_syncView.getChildAt(2) instanceof TextView) {
					TextView tv = (TextView)_syncView.getChildAt(2);
					tv.setText(_syncText);
				}
				else if (_syncView.getChildAt(2) instanceof RelativeLayout) {
					RelativeLayout relLayout = (RelativeLayout)_syncView.getChildAt(2);
					if (relLayout.getChildAt(0) instanceof TextView) {
						TextView tv = (TextView)relLayout.getChildAt(0);
						tv.setText(_syncText);
					}
				}
				_syncView.setClickable(true);
			}
		}
	}

	/**
	 * Appends one tappable row per child item to _rootView. Each row's text sits in a
	 * RelativeLayout that also holds a 1dp separator along its bottom.
	 */
	private void createSectionChildren(List<DAOLayoutMenuItem> children) {
		int childcount = 0;
		int totalChildrenCount = children.size();
		for (DAOLayoutMenuItem item : children) {
			int rowHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);	

			if (_myProgress == null) {
				_myProgress = new LinearLayout(_activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sectionImageWidth, rowHeight);
				_myProgress.setLayoutParams(params);
				_myProgress.setGravity(Gravity.CENTER);

				LinearLayout view = new LinearLayout(_activity);
				LinearLayout.LayoutParams progressViewParams = new LinearLayout.LayoutParams(progressBarHeight, progressBarHeight);
				progressViewParams.gravity = Gravity.CENTER_VERTICAL;
				view.setLayoutParams(progressViewParams);

				ProgressBar progressbar = new ProgressBar(_activity, null, android.R.attr.progressBarStyleInverse);
				view.addView(progressbar);
				_myProgress.addView(view);        		
			}

			LinearLayout row = new LinearLayout(_activity);
			row.setTag(item);
			row.setOnClickListener(new ClickHandler());
			// Child rows have no top margin, unlike section rows, so the rows of one section sit
			// flush against each other.
			LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
			rowlp.leftMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
			row.setLayoutParams(rowlp);
			row.setBackgroundColor(_mainPanel.themeColors.getColor("SIDE_MENU_ITEM_BG_COLOR"));        	

			String name = item.Name;
			String iconName = item.Image;
			String itemKey = item.ItemKey;        	
			Drawable drawable = null;
			RelativeLayout relLayout;

			// relLayout is assigned on every path below, so the separator code after this block
			// can always add to it.
			if(iconName!= null && iconName.length() > 0 && iconName != "") {
				if(itemKey.equals("REFRESH")) {
					_syncView = row;
					_syncText = name;
					row.addView(_myProgress,0);

					int imageId = ADDUtil.getResource(iconName);
					if (imageId != 0)
						drawable = _activity.getResources().getDrawable(imageId);

					// Without a drawable the icon view stays empty, so the text still lands at index 2.
					ImageView imageView = new ImageView(_activity);	
					LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(sectionImageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);	
					imageView.setLayoutParams(par);
					imageView.setImageDrawable(drawable);
					row.addView(imageView, 1);

					relLayout = new RelativeLayout(_activity);
					TextView textView = new TextView(_activity);
					RelativeLayout.LayoutParams layoutParameter = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParameter.addRule(RelativeLayout.CENTER_VERTICAL);
					textView.setLayoutParams(layoutParameter);
					textView.setText(name);
					textView.setTextSize(ADDConstants.PANEL.SIDE_MENU_ITEM_TEXT_SIZE);
					textView.setTextColor(_mainPanel.themeColors.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
					relLayout.addView(textView, 0);	
					// Here the text container goes in immediately at index 2, which is why the row
					// already has three children when the shared append step runs.
					row.addView(relLayout, 2);

					if(_mainPanel.getSyncProgress()) {
						_syncInProgress = true;
						row.getChildAt(1).setVisibility(View.GONE);
						// The text is found inside the RelativeLayout at child 2, the same place
						// refreshSyncView looks.
						TextView tv = (TextView)((RelativeLayout)row.getChildAt(2)).getChildAt(0);
						tv.setText("Sync In Progress");		
						row.setClickable(false);
					}
					else {
						_syncInProgress = false;
						row.getChildAt(0).setVisibility(View.GONE);
					}
				} else {
					int imageId = ADDUtil.getResource(iconName);
					if (imageId != 0)
						drawable = _activity.getResources().getDrawable(imageId);

					if (drawable != null) {
						ImageView imageView = new ImageView(_activity);	
						LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(sectionImageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);	
						imageView.setLayoutParams(par);
						imageView.setImageDrawable(drawable);
						row.addView(imageView);
					}	

					// For non-REFRESH rows the text container is only built here. It is appended
					// to the row further down, after any icon.
					relLayout = new RelativeLayout(_activity);
					TextView textView = new TextView(_activity);
					RelativeLayout.LayoutParams layoutParameter = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParameter.addRule(RelativeLayout.CENTER_VERTICAL);
					textView.setLayoutParams(layoutParameter);
					textView.setText(name);
					textView.setTextSize(ADDConstants.PANEL.SIDE_MENU_ITEM_TEXT_SIZE);
					textView.setTextColor(_mainPanel.themeColors.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
					relLayout.addView(textView, 0);	
				}
			}

			else {
				relLayout = new RelativeLayout(_activity);	
				TextView textView = new TextView(_activity);
				RelativeLayout.LayoutParams layoutParameter = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParameter.addRule(RelativeLayout.CENTER_VERTICAL);
				textView.setLayoutParams(layoutParameter);
				textView.setText(name);
				textView.setTextSize(ADDConstants.PANEL.SIDE_MENU_ITEM_TEXT_SIZE);
				textView.setTextColor(_mainPanel.themeColors.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
				relLayout.addView(textView, 0);		
			}

			View line = new View(_activity);	
			int height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(1);
			RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			// ALIGN_PARENT_BOTTOM puts the separator at the bottom of the text container, under
			// the label.
			par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			line.setLayoutParams(par);	
			line.setBackgroundColor(_mainPanel.themeColors.getColor("SIDE_MENU_SEPARATOR_COLOR"));
			relLayout.addView(line, 1);
			// the last child of a section has no visible separator
			if(childcount >= totalChildrenCount-1)
				line.setVisibility(View.INVISIBLE);

			// With three children, childcount is 2 on the last one, which equals 3-1, so only the
			// third separator is hidden. INVISIBLE keeps its space, so every row is laid out the
			// same way.
			childcount++;

			// the REFRESH row already holds its text container
			if(row.getChildCount() != 3) {
				// Using the current child count as the index appends the text container after the
				// icon, or makes it the only child when there is no icon.
				row.addView(relLayout, row.getChildCount());
			}

			_rootView.addView(row);	
		}
	}

	/**
	 * Builds a section title row. It has no tag and no click listener, so tapping it does nothing.
	 */
	private LinearLayout createSectionHeader(DAOLayoutMenuItem item) {
		int rowHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);

		LinearLayout row = new LinearLayout(_activity);
		LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
		rowlp.topMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25);
		rowlp.leftMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
		row.setLayoutParams(rowlp);

		// Section titles are shown in upper case, in their own text size and color.
		String name = item.Name.toUpperCase();
		String iconName = item.Image;
		Drawable drawable = null;

		if(iconName!= null && iconName.length() > 0 && iconName != "") {
			int imageId = ADDUtil.getResource(iconName);
			if (imageId != 0)
				drawable = _activity.getResources().getDrawable(imageId);

			// The header icon keeps its own size, while menu rows use the fixed 80dp width.
			if (drawable != null) {
				ImageView imageView = new ImageView(_activity);	
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
				imageView.setLayoutParams(par);
				imageView.setImageDrawable(drawable);
				row.addView(imageView);
			}	
		} else {
			// Without an icon the left margin grows from 3dp to 10dp, which indents the title
			// text.
			rowlp.leftMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
		}

		TextView textView = new TextView(_activity);
		LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParameter.leftMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
		layoutParameter.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(layoutParameter);
		textView.setText(name);
		textView.setTextSize(ADDConstants.PANEL.SIDE_MENU_SECTION_NAME_TEXT_SIZE);
		textView.setTextColor(_mainPanel.themeColors.getColor("SIDE_MENU_SECTION_NAME_COLOR"));
		row.addView(textView);	

		return row;
	}	

	/**
	 * Handles every tappable row, choosing the action from the row's tag. After any menu item
	 * action the drawer on the right is closed.
	 */
	class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {	
			// The profile row opens the My Profile layout, closes the drawer and returns early,
			// skipping the shared close at the end.
			if (v.getTag().equals("Profile")) {
				try {
					Application.getTheLM().Load(Constants.Layout.LAYOUT_MY_PROFILE, null, _eventId);
				} catch (RenvoliaException e) {
					e.printStackTrace();
				}	
				_drawerLyt.closeDrawer(Gravity.RIGHT);
				return;
			} else {
				DAOLayoutMenuItem menuItem = (DAOLayoutMenuItem)v.getTag();
				String itemkey = menuItem.ItemKey;
				if(itemkey.equals("EVENTHOME")) {
					// If the active layout is on the master event, EVENTHOME goes to the master
					// home. Otherwise the layout stack is adjusted first and then the current
					// event's home is loaded.
					if (Application.getTheLM().getActiveLayout().getEventId() == Application.getMasterEventId()) {
						Application.getTheLM().goMasterHomeAndRefresh(Application.getMasterEventId());
					} else {
						Application.getTheLM().manageStackForRevertToEventHome();
						Application.getTheLM().goHomeAndRefresh(Application.getCurrentEventId());
					}
				}
				else if (itemkey.equals("MASTERHOME")) {
					Application.getTheLM().goMasterHomeAndRefresh(Application.getMasterEventId());
				}				
				else if(itemkey.equals("REFRESH")) {
					// REFRESH does not start a sync itself; it opens the settings dialog.
					ADDSettingDialog settingsDialog = new ADDSettingDialog(v.getContext());
					settingsDialog.show();
				}
				else if(itemkey.equals("SWITCHEVENT")) {
					Application.switchEvent();
				}
				else if(itemkey.equals("LOGOUT")) {
					ErrorObject pError = new ErrorObject(0,"");
					// LOGOUT runs the logout locally under this menu's event id, with an error
					// object that starts at code 0.
					ActionRequestLocal ac = new ActionRequestLocal("LogoutOrSwitchUser", null, null, null, _eventId);
					ac.LogoutOrSwitchUser(pError);
				}				
				else if (menuItem.ItemData != null && menuItem.ItemData.length() > 0) {
					// Any other item is treated as a layout link: ItemData must hold a decimal
					// layout id, and only ids above zero are loaded. Integer.valueOf throws
					// NumberFormatException for text that is not a number.
					int menuId = Integer.valueOf(menuItem.ItemData);
					if (menuId > 0) {
						try {
							Application.getTheLM().Load(menuId, null, _eventId);
						} catch (RenvoliaException e) {
							e.printStackTrace();
						}
					}
				}
			}

			_drawerLyt.closeDrawer(Gravity.RIGHT); //Close Navigation 
		}	
	}
}

/*
 * Renders a list of MenuCellItem entries for a layout composite as a tile grid, a horizontal tab
 * bar or a vertical list, and also collects entries for a context menu. Each create method filters
 * the items, running per-item SQL with the user id substituted for @ctx and dropping hidden cells.
 * It then copies the remaining items into MenuItemsInfo records, hands them to an adapter or to
 * tabs, adds the resulting view to _panel and sizes it with reDrawGrdView or reDrawListView.
 * createGridMenu sets the dashboard background mode fields before it constructs Grid and
 * GridViewAdapter, because both read them. Adapters tag each clickable tile or row with a target
 * and use the item type as its view id. onClick then either passes the target to the composite's
 * notifyMenu (type 17) or opens it as a link through MediaIntent, which prefers an installed app
 * and falls back to the browser.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevMenu;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Menu;

import com.tordetec.MTS2023.R;
import com.google.android.material.tabs.TabLayout;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The class implements the click and focus listener interfaces itself, so each adapter receives
 * this object and every tile or row click comes back to onClick here.
 */
public class ADDMenu extends ADDComposite implements IDevMenu, IADDMenuProvider, OnClickListener,
		OnFocusChangeListener {

	/**
	 * Stays true while createHorizontalMenu adds its tabs, so onTabSelected ignores selections
	 * made during construction. It is cleared as the last step of that method.
	 */
	boolean _suppressHandler = true;
	static int FID_BEE_MC_GET_DIFFERENT_SPLASH = 12004687;
	/**
	 * Wrappers whose inflated _myGrid and _mylistMenu are the views actually placed in _panel.
	 * Each rebuild removes the previous inner view before adding a new one.
	 */
	Grid _gridV = null;
	ListMenu _listV = null;
	LinearLayout headerLayout;

	/**
	 * Read by setTheme and UnsetTheme under the key "HorMenu", and cast by them to a TabHost.
	 */
	Hashtable Menus = new Hashtable();
	/**
	 * Dashboard background mode, read from global config in createGridMenu. Value 1 shows the
	 * fixed "splash" image, and 2 shows admin-uploaded splashes when _hasUploadedSplash is true.
	 * Any other value, including 0 on a parse failure, uses the conference's custom background
	 * color.
	 */
	int _isDashboardLayoutHasBackgroundImage = 0;
	boolean _hasUploadedSplash = false;
	/**
	 * Filled from the three-slot array passed to hasAdminUploadedSplash. In portrait splash3 is
	 * shown as the dashboard background, otherwise splash2.
	 */
	String splash1 = null;
	String splash2 = null;
	String splash3 = null;

	public ADDMenu(IDevContainer container) {
		super(container, Constants.CompositeType.MENU);

	}

	/**
	 * Filled by createContextMenu and returned as the same live Vector by GetContextMenuItems.
	 * Entries are only ever appended, so repeated calls accumulate.
	 */
	Vector _contextMenuItems = new Vector();

	public Vector GetContextMenuItems() {
		return _contextMenuItems;
	}

	// Get's the Grid-Menu View of Admin Compositer
	public GridView getGridVw() {
		// Null until createGridMenu has built a grid; reDrawGrdView treats this null as a signal
		// to do nothing.
		return (_gridV == null) ? null : _gridV._myGrid;
	}

	// Get's the List-Menu View of Admin Compositer
	public ListView getListVw() {
		// Null until createVerticalMenu has built a list; reDrawListView returns early in that
		// case.
		return (_listV == null) ? null : _listV._mylistMenu;
	}

	/**
	 * Appends every visible item except the one whose _itemData equals the text 12000622. equals
	 * is called on _itemData, so each item must carry non-null data.
	 */
	public void createContextMenu(Vector menuItems) {
		for (int index = 0; index < menuItems.size(); index++) {
			MenuCellItem c = (MenuCellItem) menuItems.elementAt(index);
			// The event favorites entry is never added
			if (c._cellVisible
					&& !c._itemData.equals(Integer
							.toString(12000622)))
				_contextMenuItems.add(c);
		}

	}

	/**
	 * Builds the tile grid in a fixed order. It filters the items, pads dashboard grids to full
	 * rows, reads the dashboard background mode, creates Grid and GridViewAdapter, colors the
	 * panel, adds the grid and finally sizes it.
	 */
	public void createGridMenu(Vector menuItems, int[] menuType) {
		try {
			// User id for the current event, substituted for every @ctx placeholder in the item
			// SQL.
			String user = Integer.toString(Application.getUserId(_composite
					.GetLayout().getEventId()));
			// The array is sized for every item, but only the first count slots are filled;
			// visibleMenuList below copies just those.
			MenuItemsInfo[] menulist = new MenuItemsInfo[menuItems.size()];
			int count = 0;
			for (int index = 0; index < menuItems.size(); index++) {
				MenuCellItem menuItem = (MenuCellItem) menuItems.elementAt(index);
				// An item with expression SQL stays visible only if the first cell of the first
				// result row is the text "1". An empty result defaults to "0" and hides the item.
				// The substituted SQL and the hidden flag are written back into the MenuCellItem,
				// so they persist into later rebuilds.
				if ((menuItem._expressionSql != null)
						&& (menuItem._expressionSql.length() > 0)) {
					menuItem._expressionSql = Utilities.replace(menuItem._expressionSql, "@ctx", user);
					String res = Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(menuItem._expressionSql, null, _composite.GetLayout().getEventId()), 0, 0, "0");

					if ((res == null) || (!res.equals("1"))) {
						menuItem._cellVisible = false;
					}
				}
				// An item is dropped only when the event is over and the app is disabled at the
				// same time. Either condition alone keeps it.
				if (menuItem._cellVisible
						&& (!Application.IsEventOver() || !Application
								.IsAppDisabled())) {
					menulist[count] = new MenuItemsInfo();
					menulist[count]._itemId = Integer.toString(menuItem._itemId);
					menulist[count]._itemData = menuItem._itemData;
					menulist[count]._title = menuItem._itemName;
					menulist[count]._image = menuItem._image;
					menulist[count]._itemType = menuItem._itemType;
					menulist[count]._imagePath = menuItem._imagePath;
					menulist[count]._isDummy = false;
					// Without count SQL the badge count is "0", which the adapters treat as no
					// badge. Otherwise the count comes from fetchCountsCached after the same @ctx
					// substitution.
					if (menuItem._countSql == null) {
						menulist[count]._count = "0";
					} else {
						menuItem._countSql = Utilities.replace(
								menuItem._countSql, "@ctx", user);
						menulist[count]._count = Integer
								.toString(Application.getTheNM(
										_composite.GetLayout().getEventId())
										.fetchCountsCached(menuItem._countSql));

					}
					count++;
				}

			}
			// Columns come from the noOfColumns integer resource. The same value drives
			// getRowHeight and reDrawGrdView, so the padding and the sizing agree.
			int colCount = _activity.getResources().getInteger(
					ADDConstants.CustomR.integer.noOfColumns());
			// Padding count: with 3 columns and 7 visible items, lastRowCount is 1 and padCount is
			// 2, so the padded list holds 9 entries and fills the last row.
			int lastRowCount = count % colCount;
			int padCount = colCount - lastRowCount;

			// When count is already a multiple of colCount, lastRowCount is 0 and padCount would
			// equal a whole extra row of dummies, so it is reset to 0.
			if ((count % colCount) == 0) // if its multiple
				padCount = 0;

			// Only the event dashboard keeps dummy tiles; every other layout shows exactly count
			// tiles.
			if (_composite.GetLayout().getId() != Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				padCount = 0; // no padding...
			}

			// Holds the count visible entries first, followed by padCount dummies.
			MenuItemsInfo[] visibleMenuList = new MenuItemsInfo[count + padCount];
			for (int i = 0; i < count; i++) {
				visibleMenuList[i] = menulist[i];
			}
				// Each pass writes at index count and then increments it, so count ends equal to
				// visibleMenuList.length.
				if (padCount > 0) { // avoid error when its already a multiple
				for (int i = 0; i < padCount; i++) {
					// pad the end of the list with dummy elements
					visibleMenuList[count] = new MenuItemsInfo();
					visibleMenuList[count]._isDummy = true;
					count++;
				}
			}
			// The previous inner GridView is removed so that a rebuild does not stack a second
			// grid in the panel.
			if (_gridV != null) {
				_panel.removeView(_gridV._myGrid);
			}
			LayoutInflater inflater = (LayoutInflater) _activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The background mode is read before the Grid is constructed because Grid's
			// constructor and the adapter both branch on _isDashboardLayoutHasBackgroundImage and
			// _hasUploadedSplash.
			if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				// Get option to check if the admin has asked to have
				// background image
				try {
					// An absent or non-numeric config value throws, and the mode is then treated
					// as 0.
					_isDashboardLayoutHasBackgroundImage = Integer
							.parseInt(StoreMgr.getGlobalConfig(_composite
									.GetLayout().getEventId()).GetValue("2321"));
				} catch (Exception e) {
					e.printStackTrace();
					_isDashboardLayoutHasBackgroundImage = 0;
				}
				// hasAdminUploadedSplash fills the array and reports whether uploads exist. Only
				// when it returns true does mode 2 switch the grid, tiles and labels to image
				// styling.
				if (2 == _isDashboardLayoutHasBackgroundImage) {
					String[] splashes = new String[3];
					_hasUploadedSplash = _composite.GetLayout().hasAdminUploadedSplash(splashes);

					splash1 = splashes[0];
					splash2 = splashes[1];
					splash3 = splashes[2];

				}
			}
			// Grid's constructor chooses the grid background from the mode fields just set. The
			// adapter computes its row height from visibleMenuList.length, padding included.
			_gridV = new Grid();
			GridViewAdapter gridAdapter;
			gridAdapter = new GridViewAdapter(this, _activity, visibleMenuList, this);
			_gridV.setAdapter(gridAdapter);
			if (headerLayout != null)
				_panel.removeView(headerLayout);

			// Default panel color; it is replaced below for the dashboard and for three other
			// layouts.
			_panel.getFieldManager().setBackgroundColor(
					_themeColors.getColor("GRID_BG"));

			if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				String compositeHeaderTxt = _composite.getDAOADTComposite().Composite.Name;

				int compositeHeaderBGColor = _themeColors
						.getColor("LID_COMPOSITEHEADERBG");
				int compositeHeaderTxtColor = _themeColors
						.getColor("COMPOSITEHEADER_FONT_COLOR");

				int headerBgResource = ADDUtil.getResource("compositeheaderbg");

				if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {

					int dashboardHeaderBGColor = _themeColors
							.getColor("DASHBOARD_COMPOSITEHEADERBG");
					int dashboardHeaderTxtColor = _themeColors
							.getColor("DASHBOARD_COMPOSITEHEADER_FONT_COLOR");

					headerBgResource = ADDUtil
							.getResource("dashboardcompositeheaderbg");

					// The same test appears in Grid and GridViewAdapter. With a background image
					// shown, the panel gets the with-image color; otherwise it gets the
					// conference's custom dashboard color.
					if ((_isDashboardLayoutHasBackgroundImage == 1 || (_isDashboardLayoutHasBackgroundImage == 2 && _hasUploadedSplash))) {
						_panel.getFieldManager()
								.setBackgroundColor(
										_themeColors
												.getColor("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR"));

					} else {

						_panel.getFieldManager().setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardCustomBackgroundColor());

					}
				}

			}
			// These three layouts also use the dashboard custom color, although they are neither
			// padded nor given a background image.
			if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_AFFICONNECT_MC_MY_STUFF
				|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_SOCIAL_MEDIA
				|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_APPOINTMENTS)
				_panel.getFieldManager().setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardCustomBackgroundColor());

			// The grid is added before the background image is placed and before reDrawGrdView
			// looks it up through getGridVw.
			_panel.add(_gridV._myGrid);
			((LinearLayout) _panel.getFieldManager())
					.setGravity(Gravity.TOP);


			if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				// Alpha defaults to 0.1 only when the config lookup throws. A value that does not
				// parse as a float throws inside the outer try, which skips the background image
				// and reDrawGrdView.
				String bgImageAlpha = "0.1";
				// Get's the Admin set alpha value of the dashboard background image
				try {
					bgImageAlpha = StoreMgr.getGlobalConfig(_composite
							.GetLayout().getEventId()).GetValue("2330");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (_isDashboardLayoutHasBackgroundImage == 1) {
					_container.getmainpanel().addDashBoardBGImage("splash", Float.parseFloat(bgImageAlpha));
					((RelativeLayout)_container.getmainpanel().getLytBodyManager()).invalidate();

				}else if(_isDashboardLayoutHasBackgroundImage == 2 && _hasUploadedSplash) {

					int orientation =
				               _activity.getResources().getConfiguration().orientation;
				  Configuration config = _activity.getResources().getConfiguration();

				   // Portrait uses the third uploaded splash; every other orientation uses the
				   // second.
				   if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					   _container.getmainpanel().addDashBoardBGImage(splash3, Float.parseFloat(bgImageAlpha));
				   }else{
					   _container.getmainpanel().addDashBoardBGImage(splash2, Float.parseFloat(bgImageAlpha));
				   }
				}
			}

			// The grid has only just been added and has no laid-out children yet, so reDrawGrdView
			// falls back to its row-count estimate.
			reDrawGrdView();
		} catch (Exception ex) {
			// Any failure ends the build with no message, and views already added stay in the
			// panel.
			ex.getMessage();
		}
	}

	// Push in Admin-Layout view to create a Admin Horizontal Menu
	public void createHorizontalMenu(Vector menuItems, int[] menuType) {
		// Builds a TabLayout with one tab per visible item and preselects the tab whose item
		// points at the current layout.
		try {
			ADDInfo addInfo = (ADDInfo) Application.getTheApp().getDeviceInfo();

			LayoutInflater inflater = LayoutInflater.from(_activity);
			TabLayout.Tab activeTab = null;

			final TabLayout tab = (TabLayout)inflater.inflate(R.layout.tablayout,null);

			// Weight 1 lets the tab bar share spare space in its LinearLayout parent. Its height
			// is TABMENU_HEIGHT dp converted to pixels.
			LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					addInfo.getPxlFromDpi(ADDConstants.PANEL.TABMENU_HEIGHT),1);
			// UI for Sub Menu-Header Indicator
			tab.setSelectedTabIndicatorHeight(addInfo.getPxlFromDpi(5));

			tab.setSelectedTabIndicatorColor(_themeColors.getColor("THEME_COLOR2"));
			tab.setTabTextColors(_themeColors.getColor("THEME_COLOR1"), _themeColors.getColor("THEME_COLOR1"));
			tab.setTabMode(TabLayout.MODE_AUTO);
			tab.setLayoutParams(llayoutParams);
			// Display the name-values inside the Sub Menu-HeaderBar.
			for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
				MenuCellItem item = (MenuCellItem) iterator.next();
				if (!item._cellVisible)
					continue;
				boolean isSelected = false;
				// _itemData holds a layout id as text, and redirectOldLayout maps it before it is
				// compared with the current layout id. A non-numeric _itemData throws and abandons
				// the whole tab bar through the outer catch.
				if (Application.getTheLM().redirectOldLayout(Integer.parseInt(item._itemData)) == _composite
						.GetLayout().getId()) {
					isSelected = true;
				}

				TabLayout.Tab menuTab = tab.newTab();
				menuTab.setText(item._itemName.toUpperCase());
					// The tag is the numeric _itemId. onTabSelected compares it with the current
					// layout id and passes it on to notifyMenu.
					menuTab.setTag(item._itemId);
					tab.addTab(menuTab,isSelected);
if(isSelected)
activeTab = menuTab;
				}
			//Selected the active Tab as a horizontal Menu
			if(activeTab!=null){

				// select is posted with a 100 ms delay, so it runs only after this method has
				// returned and the tab bar is already in the panel.
				final TabLayout.Tab finalSelectedTab = activeTab;
				new Handler().postDelayed(new java.lang.Runnable() {
					public void run() { finalSelectedTab.select(); }
				}, 100);

			}
				// Handler for horizontalMenu's item Clicks
				tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(TabLayout.Tab selectedTab) {
						// Navigates only when handlers are enabled, the tab carries a tag, and
						// that tag differs from the current layout id. End is called on the
						// activity before notifyMenu receives the tag as text.
						if (!_suppressHandler) {
							if(selectedTab.getTag() != null){
							if (_composite.GetLayout().getId() != ((Integer) selectedTab.getTag()).intValue()) {
								ADDApp.getTheApp().End(_activity);
								((Menu) _composite).notifyMenu(((Integer) selectedTab.getTag()).toString());
								return;
							}
						}
						}
					}
					@Override
					public void onTabUnselected(TabLayout.Tab tab) {

					}
					@Override
					public void onTabReselected(TabLayout.Tab tab) {

					}
				});

				_panel.add(tab);
			// The panel's field manager and root field manager are then fixed to the tab bar
			// height, with weight 0.
			llayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					addInfo.getPxlFromDpi(ADDConstants.PANEL.TABMENU_HEIGHT),0);
			_panel.getFieldManager().setLayoutParams(llayoutParams);
			_panel.getRootFieldManager().setLayoutParams(llayoutParams);
			_suppressHandler = false;

		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	// Inner Class: To set different tab views in Horizontal Menu
	public class MenuTabContent implements TabHost.TabContentFactory {
		@Override
		public View createTabContent(String tag) {
			// Returns an empty zero-by-zero TextView, so a TabHost using this factory shows tab
			// headers with no visible content area.
			TextView t = new TextView(_activity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.height = 0;
			params.width = 0;
			t.setLayoutParams(params);
			t.setText("");
			return t;
		}
	}

	/**
	 * Makes the current tab of the TabHost stored under "HorMenu" bold, with the focused
	 * background. If no TabHost is stored, the resulting exception is caught and nothing changes.
	 */
	void setTheme() {
		try {
			TabHost tabs = (TabHost) Menus.get("HorMenu");
			TabWidget widget = (TabWidget) tabs.findViewById(android.R.id.tabs);
			View cell = widget
					.getChildTabViewAt(tabs.getCurrentTab());
			TextView tv = (TextView) cell.findViewById(android.R.id.title);
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
			cell.setBackgroundColor(_themeColors.getColor("HMENUBG_FOCUSED"));
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * Counterpart of setTheme: resets every tab to normal weight and the HMENUBG color. Calling
	 * UnsetTheme and then setTheme leaves only the current tab highlighted.
	 */
	void UnsetTheme() {
		try {
			TabHost tabs = (TabHost) Menus.get("HorMenu");

			TabWidget widget = (TabWidget) tabs.findViewById(android.R.id.tabs);
			for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
				View cell = widget.getChildTabViewAt(i);
				TextView tv = (TextView) cell.findViewById(android.R.id.title);
				tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
				cell.setBackgroundColor(_themeColors.getColor("HMENUBG"));
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	//End Push in Admin-Layout view to create a Admin Horizontal Menu

	// Push in Admin-Layout view to create a List Menu

	public void createVerticalMenu(Vector menuItems, int[] menuType) {

		// The first pass applies the expression SQL, writing the substituted SQL and hidden flag
		// back as in createGridMenu, and counts the visible items. The array is then sized to that
		// count.
		try {
			String user = Integer.toString(Application.getUserId(_composite.GetLayout().getEventId()));
			int count = 0;
			for (int index = 0; index < menuItems.size(); index++) {
				MenuCellItem menuItem = (MenuCellItem) menuItems.elementAt(index);
				if ((menuItem._expressionSql != null)&& (menuItem._expressionSql.length() > 0)) {
					menuItem._expressionSql = Utilities.replace(menuItem._expressionSql, "@ctx", user);
					String res = Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(menuItem._expressionSql, null, _composite.GetLayout().getEventId()), 0, 0, "0");
					if ((res == null) || (!res.equals("1"))) {
						menuItem._cellVisible = false;
					}
				}
				if (menuItem._cellVisible&& (!Application.IsEventOver() || !Application.IsAppDisabled())) {
					count++;
				}
			}
			MenuItemsInfo[] menulist = new MenuItemsInfo[count];

			int menuCount = 0;
			for (int index = 0; index < menuItems.size(); index++) {
				MenuCellItem menuItem = (MenuCellItem) menuItems.elementAt(index);
				// The same test as the counting pass, so exactly count entries are written.
				if (menuItem._cellVisible&& (!Application.IsEventOver() || !Application.IsAppDisabled())) {
					menulist[menuCount] = new MenuItemsInfo();
					menulist[menuCount]._itemId = Integer.toString(menuItem._itemId);
					menulist[menuCount]._itemData = menuItem._itemData;
					menulist[menuCount]._title = menuItem._itemName;
					menulist[menuCount]._image = menuItem._image;
					menulist[menuCount]._itemType = menuItem._itemType;
					menulist[menuCount]._imagePath = menuItem._imagePath;

					if (menuItem._countSql == null) {
						menulist[menuCount]._count = "0";
					} else {

						menuItem._countSql = Utilities.replace(menuItem._countSql, "@ctx", user);

						menulist[menuCount]._count = Integer.toString(Application.getTheNM(_composite.GetLayout().getEventId()).fetchCountsCached(menuItem._countSql));
					}

					menuCount++;

				}
			}
			// menuCount equals count here, so this copy holds the same entries as menulist.
			MenuItemsInfo[] visibleMenuList = new MenuItemsInfo[menuCount];


			for (int i = 0; i < visibleMenuList.length; i++) {
				visibleMenuList[i] = menulist[i];
			}

			// The old inner ListView is removed before the new one is added, so rebuilds do not
			// stack lists.
			if (_listV != null) {
				_panel.removeView(_listV._mylistMenu);
			}
			LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_listV = new ListMenu();
			ListViewAdapter adapter;
			adapter = new ListViewAdapter(_activity, visibleMenuList, this);
			_listV.setAdapter(adapter);
			if (headerLayout != null)
				_panel.removeView(headerLayout);

			// These three layouts use a white panel, matching the white rows that ListMenu and
			// ListViewAdapter set for them.
			if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_AFFICONNECT_MC_MY_STUFF
					|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_SOCIAL_MEDIA
					|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_APPOINTMENTS)	_panel.getFieldManager()
					.setBackgroundColor(Color.WHITE);

			_panel.add(_listV._mylistMenu);
			((LinearLayout) _panel.getFieldManager()).setGravity(Gravity.TOP);


			// Sized from count, the number of visible rows; reDrawListView gives each row 63dp.
			reDrawListView(count);
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * Dims a clicked ImageView to alpha 50 on the 0 to 255 scale; views that are not ImageViews
	 * are left as they are.
	 */
	void setstyles(View v, Boolean inStyle) {
		if (v instanceof ImageView) {
			((ImageView) v).setAlpha(50);
		}
	}

	/**
	 * Finds the ImageView to dim, then acts on the ItemData tag of the clicked view itself. The
	 * adapters set the view id to the item type. Type 17 means an internal menu target whose tag
	 * is the item id, passed to notifyMenu; any other type treats the tag as a link for
	 * MediaIntent.
	 */
	@Override
	public void onClick(View v) {

		ImageView view = null;

		// For a tile or row container the search goes two levels down and stops at the first
		// ImageView found inside the first child group that has one.
		if (v instanceof ViewGroup) {
			ViewGroup vr = (ViewGroup) v;
			boolean result = false;
			if (vr.getChildCount() > 0) {
				for (int i = 0; i < vr.getChildCount(); i++) {
					View child = vr.getChildAt(i);
					if (child instanceof ViewGroup) {

						ViewGroup liner = (ViewGroup) child;
						// Iterate through all children of the child group

						for (int j = 0; j < liner.getChildCount(); j++) {
							View child2 = liner.getChildAt(j);
							if (child2 instanceof ImageView) {
								view = (ImageView) child2;
								result = true;
								break;
							}

						}
					}

					if (result == true) {
						break;
					}
				}
			}

		} else if (v instanceof ImageView) {
			view = (ImageView) v;
		}

		// A click on a view with no ImageView within reach returns here, without dimming and
		// without navigating.
		if (view == null)
			return;
		setstyles(view, true);

		String value = (String) v
				.getTag(ADDConstants.CustomR.id.ItemData());

		if (v.getId() == 17) {
			((Menu) _composite).notifyMenu(value); // tag = MenuId
		} else {
			Context appContext = ADDApp.getTheApp().getActivity().getApplicationContext();
			try {
				MediaIntent(appContext, value);
			} catch (Exception e) {

				// If MediaIntent throws, the same link is handed to the browser helper.
				Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(value);

			}
		}
		view.invalidate();
		return;
	}

	/**
	 * Picks a target by the first substring match, tested in the order facebook, twitter,
	 * instagram, snapchat, youtube, ZENDESKCHAT; anything else opens in the browser. Matching is
	 * case-sensitive and can hit anywhere in the link. getApplicationInfo throws when a package is
	 * not installed, and both that case and a disabled package fall back to launchBrowser.
	 */
	public static void MediaIntent(Context ctx, String link) {
		PackageManager pm = ctx.getPackageManager();
		Uri uri = Uri.parse(link);
		if (link.contains("facebook")) {
			try {

				Intent coreIntent = null;

				ApplicationInfo info = pm.getApplicationInfo(
						"com.facebook.katana", 0);
				boolean enabled = info.enabled;
				if (enabled == true) {
					uri = Uri.parse("fb://facewebmodal/f?href=" + link);
					coreIntent = new Intent(Intent.ACTION_VIEW, uri);
					coreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(coreIntent);
				} else {
					Application.getTheApp().GetDeviceFactory().GetUtil()
							.launchBrowser(link);
				}

			} catch (Exception e) {

				Application.getTheApp().GetDeviceFactory().GetUtil()
						.launchBrowser(link);
			}
		}

		else if (link.contains("twitter")) {

			try {
				ApplicationInfo info = pm.getApplicationInfo(
						"com.twitter.android", 0);
				// the twitter name is the last segment of the link
				String name = link.substring(link.lastIndexOf('/') + 1);
				boolean enabled = info.enabled;
				if ((enabled == true) && (!name.isEmpty())) {
					Intent coreIntent = null;
					if (link.contains("hashtag")) {

						uri = Uri.parse("twitter://search?query=" + name);
					} else {
						uri = Uri.parse("twitter://user?screen_name=" + name);
					}
					coreIntent = new Intent(Intent.ACTION_VIEW, uri);
					coreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(coreIntent);
				} else {
					Application.getTheApp().GetDeviceFactory().GetUtil()
							.launchBrowser(link);
				}

			} catch (Exception e) {

				Application.getTheApp().GetDeviceFactory().GetUtil()
						.launchBrowser(link);
			}
		}

		else if (link.contains("instagram")) {

			try {
				// the instagram name is the last segment of the link
				ApplicationInfo info = pm.getApplicationInfo(
						"com.instagram.android", 0);
				String name = link.substring(link.lastIndexOf('/') + 1);
				boolean enabled = info.enabled;
				if ((enabled == true) && (!name.isEmpty())) {
					Intent coreIntent = null;
					// The profile URI uses the instagram.com/_u/ form with the last path segment,
					// and setPackage restricts the intent to com.instagram.android.
					uri = Uri.parse("http://instagram.com/_u/" + name);
					coreIntent = new Intent(Intent.ACTION_VIEW, uri);
					coreIntent.setPackage("com.instagram.android");
					coreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(coreIntent);
				} else {
					Application.getTheApp().GetDeviceFactory().GetUtil()
							.launchBrowser(link);
				}

			} catch (Exception e) {

				Application.getTheApp().GetDeviceFactory().GetUtil()
						.launchBrowser(link);
			}
		}

		else if (link.contains("snapchat")) {

			try {
				ApplicationInfo info = pm.getApplicationInfo(
						"com.snapchat.android", 0);
				boolean enabled = info.enabled;
				if (enabled == true) {
					Intent coreIntent = null;

					// Snapchat and YouTube links are passed through unchanged; only the target
					// package is set.
					uri = Uri.parse(link);
					coreIntent = new Intent(Intent.ACTION_VIEW, uri);
					coreIntent.setPackage("com.snapchat.android");
					coreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(coreIntent);
				} else {
					Application.getTheApp().GetDeviceFactory().GetUtil()
							.launchBrowser(link);
				}

			} catch (Exception e) {

				Application.getTheApp().GetDeviceFactory().GetUtil()
						.launchBrowser(link);
			}
		}

		else if (link.contains("youtube")) {

			try {
				ApplicationInfo info = pm.getApplicationInfo(
						"com.google.android.youtube", 0);
				boolean enabled = info.enabled;
				if (enabled == true) {
					Intent coreIntent = null;

					uri = Uri.parse(link);
					coreIntent = new Intent(Intent.ACTION_VIEW, uri);
					coreIntent.setPackage("com.google.android.youtube");
					coreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(coreIntent);
				} else {
					Application.getTheApp().GetDeviceFactory().GetUtil()
							.launchBrowser(link);
				}

			} catch (Exception e) {

				Application.getTheApp().GetDeviceFactory().GetUtil()
						.launchBrowser(link);
			}
		}
		else if(link.contains("ZENDESKCHAT")) {
			Application.getTheApp().GetDeviceFactory().GetUtil()
					.launchZendeskChat();
		}
		else {
			Application.getTheApp().GetDeviceFactory().GetUtil()
					.launchBrowser(link);
		}
	}

	/**
	 * Context menu selections take the same path as type 17 clicks: the id goes straight to
	 * notifyMenu.
	 */
	public void onContextMenuClick(String id) {

		((Menu) _composite).notifyMenu(id);
	}

	// information about a MenuItem
	public class MenuItemsInfo {
		/**
		 * _itemId is the numeric id as text, and _itemData is the layout id or link that onClick
		 * uses for other types. The create methods write these private fields directly from the
		 * enclosing class.
		 */
		private String _itemId;
		private String _itemData;
		private String _title;
		private String _image;
		/**
		 * Defaults to "0", which the adapters treat as no badge.
		 */
		private String _count = "0";
		private String _imagePath;
		/**
		 * Marks padding tiles, which GridViewAdapter returns as GONE views.
		 */
		private boolean _isDummy;
		/**
		 * Becomes the view id that onClick compares with 17, and the value returned by the
		 * adapters' getItemId.
		 */
		private int _itemType;

		public void AddItemId(String itemId) {
			_itemId = itemId;
		}

		public void AddItemData(String itemData) {
			_itemData = itemData;
		}

		public void AddTitle(String title) {
			_title = title;
		}

		public void AddImage(String image) {
			_image = image;
		}

		public void AddCount(String count) {
			_count = count;
		}

		public void AddImagePath(String imagePath) {
			_imagePath = imagePath;
		}

		/**
		 * The Boolean argument is unboxed, so passing null throws.
		 */
		public void AddIsDummy(Boolean isDummy) {
			_isDummy = isDummy;
		}

		public String GetItemID() {
			return _itemId;
		}

		public String GetItemData() {
			return _itemData;
		}

		public String GetTitle() {
			return _title;
		}

		public String GetImage() {
			return _image;
		}

		public String getCount() {
			return _count;
		}

		public String getImagePath() {
			return _imagePath;
		}

		public Boolean getIsDummy() {
			return _isDummy;
		}
	}

	/**
	 * Does nothing; menus are built through createGridMenu, createHorizontalMenu and
	 * createVerticalMenu.
	 */
	@Override
	public void createMenu() {
		return;
	}

	@Override
	public String getValue(String id) {
		return null;
	}

	/**
	 * Holder that inflates the listmenu layout into _mylistMenu. That inner ListView, not this
	 * object, is what createVerticalMenu adds to the panel and what getListVw returns.
	 */
	class ListMenu extends ListView {

		ListView _mylistMenu = null;

		ListMenu() {
			super(_activity);
			LayoutInflater inflater = (LayoutInflater) _activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_mylistMenu = (ListView) inflater.inflate(
					ADDConstants.CustomR.layout.listmenu(), null);
			// The inflated list is disabled, and each row's inner layout gets its own click
			// listener in ListViewAdapter.
			_mylistMenu.setEnabled(false);

			if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_AFFICONNECT_MC_MY_STUFF
					|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_SOCIAL_MEDIA
					|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_APPOINTMENTS)
				_mylistMenu
						.setBackgroundColor(Color.WHITE);
			else
				_mylistMenu.setBackgroundColor(_themeColors.getColor("GRID_BG"));
		}

		public void setAdapter(ListViewAdapter adptr)
		{
			_mylistMenu.setAdapter(adptr);
		}

		/**
		 * On each draw, sets _listV's layout params to the display height minus 140dp, with the
		 * width matching the parent.
		 */
		@Override
		protected void onDraw(Canvas canvas)
		{

			super.onDraw(canvas);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			int mDisplayHeight = _activity.getWindowManager()
					.getDefaultDisplay().getHeight();
			params.height = mDisplayHeight
					- ((ADDInfo) (Application.getTheApp().getDeviceInfo()))
							.getPxlFromDpi(140);
			_listV.setLayoutParams(params);

		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		}

		/**
		 * Returning false leaves trackball events unhandled by this view.
		 */
		@Override
		public boolean onTrackballEvent(MotionEvent event)
		{
			return false;
		}

	}

	/**
	 * Supplies one row per MenuItemsInfo, inflating a fresh listmenulayout view on every call and
	 * attaching _clickHandler, the ADDMenu, to each row's inner layout.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private Context _mContext;
		private LayoutInflater _inflater;
		private MenuItemsInfo[] _items;
		private OnClickListener _clickHandler;
		private int _rowHeight = 0;

		public ListViewAdapter(Context thecontext, MenuItemsInfo[] items,
				OnClickListener clickHandler)
		{
			_mContext = thecontext;
			_items = items;
			_clickHandler = clickHandler;

			_inflater = (LayoutInflater) _mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {

			// A null array yields zero rows.
			return _items != null ? _items.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return _items[position];
		}

		@Override
		public long getItemId(int position) {
			// Returns the item type rather than a position-unique id, so rows of the same type
			// share an id.
			return _items[position]._itemType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View view = _inflater.inflate(
					ADDConstants.CustomR.layout.listmenulayout(), null);

			// Icons and labels use the list colors when the composite's style is VERTICAL or it
			// reports being a list menu. Otherwise the label uses GRID_TEXT and the icons are not
			// tinted.
			int menuStyle = ((Menu) _composite).getMenuStyle();

			LinearLayout listItemLayout = (LinearLayout) view.findViewById(ADDConstants.CustomR.id.ListLayout());

			try {
				ImageView imgThumb = (ImageView) view.findViewById(ADDConstants.CustomR.id.listMenuItemImage());
				ImageView imgRight = (ImageView) view.findViewById(ADDConstants.CustomR.id.ListItemRightArrow());

				LinearLayout innerItemLayout = (LinearLayout) view.findViewById(ADDConstants.CustomR.id.ListItem());

				if (menuStyle == Constants.MenuStyle.VERTICAL||((Menu) _composite).isListMenu() ) {
					if (_composite.GetLayout().getId() != Constants.Layout.LAYOUT_SOCIAL_MEDIA) // this layout keeps its icon colors
					imgThumb.setColorFilter(_themeColors
							.getColor("LIST_MENU_ICON_COLOR"));

					// Only the thumbnail tint depends on the layout; the right arrow is tinted in
					// list style for every layout.
					imgRight.setColorFilter(_themeColors.getColor("LIST_MENU_ICON_COLOR"));
				}

				// A non-empty image path loads asynchronously. The Cookie carries imgThumb as its
				// second context, and the callback decodes the returned bytes and sets them on
				// that view. Empty or null bytes leave the view as inflated.
				if (_items[position]._imagePath != null
						&& _items[position]._imagePath.length() > 0) {
					ImageMgr.getImage(new Cookie("GET_IMAGE", "", imgThumb, _composite.GetLayout().getEventId()),_items[position]._imagePath, new INotify() {
						@Override
						public void Notify(ExecutionContext c, Response res)  {
							ImageView img = (ImageView)((Cookie)c.getCookie()).getContext2();
							if (res.getError().getErrorCode() == 0 && res != null) {
								byte[] image = (byte[]) res.getRetObject();
								if(image!=null&&image.length!=0)
								{
								Bitmap bMap = BitmapFactory.decodeByteArray(image, 0, image.length);
								BitmapDrawable b = new BitmapDrawable(bMap);
								img.setImageDrawable(b);
								img.invalidate();
								}} }});

				} else {

					// Without a path, the image field is a drawable name resolved by
					// ADDUtil.getResource.
					imgThumb.setImageResource(ADDUtil
							.getResource(_items[position].GetImage()));

				}

				// right arrow
				imgRight.setImageResource(R.drawable.right_arrow_icon_5);

				// handlers
				if (_items[position]._itemType == 17) {
					// Type 17 rows carry the item id and other rows the item data. onClick reads
					// this tag and branches on the id set just below.
					innerItemLayout.setTag(ADDConstants.CustomR.id.ItemData(), _items[position].GetItemID());
				} else {
					innerItemLayout.setTag(ADDConstants.CustomR.id.ItemData(), _items[position].GetItemData());
				}
				innerItemLayout.setClickable(true);
				innerItemLayout.setId(_items[position]._itemType);
				innerItemLayout.setOnClickListener(_clickHandler);
				// notifications
				TextView textVNotification = (TextView) view
						.findViewById(ADDConstants.CustomR.id.TextViewNotification());

				// A badge shows only for a positive numeric count. A one-digit count gets a space
				// on each side, so "5" becomes " 5 ", and longer counts are shown unchanged. A
				// non-numeric count throws here, the exception is swallowed, and the badge keeps
				// its inflated state.
				if (_items[position].getCount() != null && _items[position].getCount().length() > 0 && Integer.parseInt(_items[position].getCount()) > 0) {
					if (_items[position].getCount().length() == 1) {

						textVNotification.setText(" " + _items[position].getCount() + " ");

					} else
						textVNotification.setText(_items[position].getCount());
						/*Notification badge colors*/
					textVNotification.setTextColor(Color.BLACK);
						textVNotification.setBackgroundColor(Color.RED);
					textVNotification.setBackgroundResource(ADDUtil
							.getResource("menu_notification"));

				} else {
					textVNotification.setVisibility(View.GONE);
				}

				// menuItemLabel
			} catch (Exception ex) {
			}
			// This runs after the try, so the title is set even when image or badge setup failed.
			TextView tw = (TextView) view.findViewById(ADDConstants.CustomR.id.menuItemLabel());

			tw.setText(_items[position].GetTitle());

			if (menuStyle == Constants.MenuStyle.VERTICAL||((Menu) _composite).isListMenu()) {
				tw.setTextColor(_themeColors.getColor("LIST_MENU_LABEL_COLOR"));
			} else {
				tw.setTextColor(_themeColors.getColor("GRID_TEXT"));
			}

			tw.setTextSize(16);

			/**
			 *  the list elements show at least one and at most two lines
			 */

			tw.setGravity(Gravity.LEFT);
			tw.setMinLines(1);
			tw.setMaxLines(2);

			// Outside the dashboard the row root is made non-clickable, leaving the inner layout
			// as the click target.
			if (_composite.GetLayout().getId() != Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				view.setClickable(false);
			}

			// The three white-panel layouts get white rows; every other layout uses GRID_BG,
			// matching ListMenu.
			if (listItemLayout != null) {
				if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_AFFICONNECT_MC_MY_STUFF
						|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_SOCIAL_MEDIA
						|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_APPOINTMENTS)
					listItemLayout.setBackgroundColor(Color.WHITE);
				else
					listItemLayout.setBackgroundColor(_themeColors
							.getColor("GRID_BG"));
			}

			return view;
		}

	}

	/**
	 * Holder that inflates homegridmenu into _myGrid and chooses its background from the layout
	 * and the dashboard mode fields. Those fields must already be set when it is constructed.
	 */
	class Grid extends GridView {

		GridView _myGrid = null;

		Grid() {
			super(_activity);
			LayoutInflater inflater = (LayoutInflater) _activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_myGrid = (GridView) inflater.inflate(
					ADDConstants.CustomR.layout.homegridmenu(), null);
			_myGrid.setEnabled(false);

			if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				if (_isDashboardLayoutHasBackgroundImage == 1
						|| (_isDashboardLayoutHasBackgroundImage == 2 && _hasUploadedSplash)) {
					_myGrid.setBackgroundColor(_themeColors
							.getColor("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR"));
				} else {

					_myGrid.setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardCustomBackgroundColor());
				}
			}
			else if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_AFFICONNECT_MC_MY_STUFF
					|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_SOCIAL_MEDIA
					|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_APPOINTMENTS)
				_myGrid.setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardCustomBackgroundColor());
			else
				_myGrid.setBackgroundColor(_themeColors.getColor("GRID_BG"));
		}

		public void setAdapter(GridViewAdapter adptr)
		{
			_myGrid.setAdapter(adptr);

		}

		/**
		 * On each draw, sets _gridV's layout params to the display height minus 140dp.
		 */
		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			ViewGroup.LayoutParams grid = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			int mDisplayHeight = _activity.getWindowManager()
					.getDefaultDisplay().getHeight();
			grid.height = mDisplayHeight
					- ((ADDInfo) (Application.getTheApp().getDeviceInfo()))
							.getPxlFromDpi(140);
			_gridV.setLayoutParams(grid);

		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		}

		/**
		 * Overridden to do nothing for this wrapper; _myGrid is a separate view with its own
		 * layout pass.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {

		}

		@Override
		public boolean onTrackballEvent(MotionEvent event)
		{
			return false;
		}

	}

	/**
	 * Supplies tiles for the padded array. Dummy or null entries produce a GONE view, so the last
	 * dashboard row keeps its remaining slots empty.
	 */
	public class GridViewAdapter extends BaseAdapter {

		private Context _mContext;
		private LayoutInflater _inflater;
		private MenuItemsInfo[] _items;
		private OnClickListener _clickHandler;
		private OnFocusChangeListener _focusChangeHandler;
		private int _rowHeight = 0;
		private GradientDrawable _tileBackgroundDrawable = null;

		public GridViewAdapter(OnFocusChangeListener onFocusChangeListener,
				Context thecontext, MenuItemsInfo[] items,
				OnClickListener onClickListener)
		{
			_mContext = thecontext;
			_items = items;
			_clickHandler = onClickListener;
			_focusChangeHandler = onFocusChangeListener;
			_inflater = (LayoutInflater) _mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Row height is fixed once, at construction, from the padded length; see getRowHeight.
			_rowHeight = getRowHeight(_items.length);

			// One rounded drawable, with 7dp corners in the dashboard tile color, is built here
			// and set as the background of every dashboard tile.
			_tileBackgroundDrawable = new GradientDrawable();
			_tileBackgroundDrawable
					.setCornerRadius(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(7));
			_tileBackgroundDrawable.setColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuItemTileBGColor());

		}

		@Override
		public int getCount() {

			return _items != null ? _items.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return _items[position];
		}

		@Override
		public long getItemId(int position) {
			// Returns the item type, as in ListViewAdapter.
			return _items[position]._itemType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			view = _inflater.inflate(
					ADDConstants.CustomR.layout.gridmenulayout(), null);

			if (_items[position] == null || _items[position].getIsDummy() == true) {
				view.setVisibility(View.GONE);
				return view;
			}

			ADDCircularView itemCircle = (ADDCircularView) view.findViewById(ADDConstants.CustomR.id.ItemLayout());
			itemCircle.setPos(-1);

			if (_items[position].getIsDummy() != true) {

				try {
					View menuFrame = view.findViewById(ADDConstants.CustomR.id.gridViewItem());
					menuFrame.setBackgroundColor(0);
					ImageView imgThumb = (ImageView) view.findViewById(ADDConstants.CustomR.id.menuItemImage());
					LinearLayout innerItemLayout = (LinearLayout) view.findViewById(ADDConstants.CustomR.id.ItemInnerLayout());

					// Dashboard icons are 50dp high and tinted with the dashboard icon fill color,
					// which is the same with or without a background image.
					// LAYOUT_AFFICONNECT_MC_MY_STUFF uses that tint too; other layouts leave the
					// icon untinted here.
					if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
						ADDInfo addinfo = (ADDInfo) (Application.getTheApp().getDeviceInfo());
						imgThumb.getLayoutParams().height = addinfo.getPxlFromDpi(50);

						imgThumb.setColorFilter(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuIconFillColor());
						if ((_isDashboardLayoutHasBackgroundImage == 1 || (_isDashboardLayoutHasBackgroundImage == 2 && _hasUploadedSplash))) {

							imgThumb.setColorFilter(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuIconFillColor());

						}
					}
					else if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_AFFICONNECT_MC_MY_STUFF) {
						imgThumb.setColorFilter(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuIconFillColor());
					}

					// Same asynchronous load as in ListViewAdapter: the Cookie carries imgThumb,
					// and non-empty bytes are decoded onto it.
					if (_items[position]._imagePath != null&& _items[position]._imagePath.length() > 0) {

						ImageMgr.getImage(new Cookie("GET_IMAGE", "", imgThumb, _composite.GetLayout().getEventId()),_items[position]._imagePath, new INotify() {
							@Override
							public void Notify(ExecutionContext c, Response res)  {
								ImageView img = (ImageView)((Cookie)c.getCookie()).getContext2();
								if (res.getError().getErrorCode() == 0 && res != null) {
									byte[] image = (byte[]) res.getRetObject();
									if(image!=null&&image.length!=0)
									{
									Bitmap bMap = BitmapFactory.decodeByteArray(image, 0, image.length);
									BitmapDrawable b = new BitmapDrawable(bMap);
									img.setImageDrawable(b);
									img.invalidate();
									}} }});

					} else {

							imgThumb.setImageResource(ADDUtil.getResource(_items[position].GetImage()));

					}
					// On the dashboard the whole inner layout is the click target and carries the
					// tile drawable; elsewhere only the icon is clickable. In both cases the tag
					// and id follow the same type 17 rule as list rows.
					if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
						innerItemLayout.setBackground(_tileBackgroundDrawable);
						if (_items[position]._itemType == 17) {
							innerItemLayout.setTag(ADDConstants.CustomR.id.ItemData(), _items[position].GetItemID());
						} else {
							innerItemLayout.setTag(ADDConstants.CustomR.id.ItemData(), _items[position].GetItemData());
						}
						innerItemLayout.setClickable(true);
						innerItemLayout.setId(_items[position]._itemType);
						innerItemLayout.setOnClickListener(_clickHandler);

						((LinearLayout) menuFrame).setGravity(Gravity.CENTER);

					}
					else {
						if (_items[position]._itemType == 17) {
							imgThumb.setTag(ADDConstants.CustomR.id.ItemData(), _items[position].GetItemID());
						} else {
							imgThumb.setTag(ADDConstants.CustomR.id.ItemData(),
									_items[position].GetItemData());
						}
						imgThumb.setClickable(true);
						imgThumb.setId(_items[position]._itemType);
						imgThumb.setOnClickListener(_clickHandler);

					}
					imgThumb.setOnFocusChangeListener(_focusChangeHandler);

					// notifications
					TextView textVNotification = (TextView) view.findViewById(ADDConstants.CustomR.id.TextViewNotification());

					// Badge text examples: "3" becomes " 3 ", "12" becomes "9+", and a
					// two-character value no greater than 9, such as "07", stays as is.
					if (_items[position].getCount() != null	&& _items[position].getCount().length() > 0 && Integer.parseInt(_items[position].getCount()) > 0) {
						if (_items[position].getCount().length() == 1) {
							textVNotification.setText(" " + _items[position].getCount() + " ");
						} else if(Integer.parseInt(_items[position].getCount()) > 9){
							textVNotification.setText("9+");
						}
						else
							textVNotification.setText(_items[position].getCount());
						/*Notification badge colors*/
						textVNotification.setTextColor(Color.BLACK);
						textVNotification.setBackgroundColor(Color.RED);
						textVNotification.setBackgroundResource(ADDUtil.getResource("menu_notification"));

					} else {
						textVNotification.setVisibility(View.GONE);
					}

					// menuItemLabel
				} catch (Exception ex) {
				}
			}
			// This runs after the try, so the label is filled even if icon or badge setup threw.
			TextView tw = (TextView) view.findViewById(ADDConstants.CustomR.id.menuItemLabel());

			tw.setText(_items[position].GetTitle());
			// Dashboard labels use the conference's menu item text color, with or without a
			// background image.
			if(_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				if (_isDashboardLayoutHasBackgroundImage == 1|| (_isDashboardLayoutHasBackgroundImage == 2 && _hasUploadedSplash)) {
					tw.setTextColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuItemTextColor());
				} else {
					tw.setTextColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuItemTextColor());
				}
			}
			else if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_AFFICONNECT_MC_MY_STUFF
					|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_SOCIAL_MEDIA
					|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_APPOINTMENTS)
				tw.setTextColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuItemTextColor());
			else
				tw.setTextColor(_themeColors.getColor("GRID_TEXT"));

			if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				tw.setTextSize(12);

			}
			else {
				tw.setTextSize(12);
			}
			tw.setGravity(Gravity.CENTER);
			// Labels take two to four lines. With a dashboard background image the minimum drops
			// to one line and the label wraps its content with no margins.
			tw.setMinLines(2);
			tw.setMaxLines(4);

			if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				if ((_isDashboardLayoutHasBackgroundImage == 1 || (_isDashboardLayoutHasBackgroundImage == 2 && _hasUploadedSplash))) {
					// Change the Height to support Layout Change if TextWraped
					// for the Grid Menu
					tw.setMinLines(1);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					param.setMargins(0, 0, 0, 0);
					tw.setLayoutParams(param);
				}
			}

			if (_items[position].getIsDummy() == true)
				tw.setVisibility(View.INVISIBLE);
			if (_composite.GetLayout().getId() != Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				view.setClickable(false);
			}

			// Every tile gets the fixed _rowHeight, so rows do not size themselves to their
			// content.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					_rowHeight));
			// The circle follows the same color rules as the grid: the with-image color on an
			// image dashboard, the custom color on the three shared layouts, and GRID_BG
			// elsewhere. On a dashboard without an image it is left as inflated.
			if (itemCircle != null) {
				if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
					if (_isDashboardLayoutHasBackgroundImage == 1 || (_isDashboardLayoutHasBackgroundImage == 2 && _hasUploadedSplash)){
						itemCircle.setBackgroundColor(_themeColors.getColor("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR"));
						itemCircle.setPaintColor(_themeColors.getColor("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR"));
					}
				}
				else if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_AFFICONNECT_MC_MY_STUFF
						|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_SOCIAL_MEDIA
						|| _composite.GetLayout().getId() == Constants.Layout.LAYOUT_APPOINTMENTS)
				{
					itemCircle.setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardCustomBackgroundColor());
					itemCircle.setPaintColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardCustomBackgroundColor());
				}
				else {
					{
						itemCircle.setBackgroundColor(_themeColors.getColor("GRID_BG"));
					}
				}
				itemCircle.setClipToPadding(true);
			}

			return view;
		}
	}

	/**
	 * Does nothing with its arguments.
	 */
	public void addAction(String childId, String actionId, int x) {
		return;
	}

	/**
	 * isDirty and validateFields both return false, and setValue and setDirty ignore their input.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setValue(String id, String value) {
		return;
	}

	@Override
	public boolean validateFields() {
		return false;
	}

	@Override
	public void setDirty(boolean isDirty) {
		return;
	}

	@Override
	public void onFocusChange(View view, boolean isFocused) {
	}

	// Available height for the menu view

	public int getViewHeight() {

		// Sponsor space counts only when the event has a sponsor, the sponsor is not placed on
		// top, and the layout does not skip ads.
		int sponsorHeight = (Application.eventHasSponsor(_composite.GetLayout().getEventId())
				&& !Application.getTheConM(_composite.GetLayout().getEventId()).GetSponsorOnTop()
				&& !_composite.GetLayout().isSkipAdd()) ? ADDConstants.PANEL.ADS_HEIGHT : 0;

		int mDisplayHeight = _activity.getWindowManager().getDefaultDisplay().getHeight();
		ADDInfo addInfo = (ADDInfo) (Application.getTheApp().getDeviceInfo());


		// Sponsor height plus 100 plus 25, all in dp, is converted to pixels in one step. For
		// example, with no sponsor the result is the display height minus getPxlFromDpi(125).
		int systemReserved = sponsorHeight + 100 + 25;

				return  mDisplayHeight - addInfo.getPxlFromDpi(systemReserved);
	}


//Get's the List Line seperator
	public int gridLineHeight() {

		// Reads the horizontal spacing of the inner grid, which must already exist. reDrawGrdView
		// calls this only after its own null check on getGridVw.
		return _gridV._myGrid.getRequestedHorizontalSpacing();
	}

	/**
	 * Rounds up to whole rows; for example, 7 items in 3 columns give 3 rows. It then returns
	 * rowHeight times rowCount divided by rowCount, which is the 105dp value in pixels for any
	 * nonzero count. With zero items the float division gives NaN, and Math.round returns 0.
	 */
	public int getRowHeight( int itemCount){
		//To stretch the row to aling with the layout height for the gridView
		ADDInfo addInfo = (ADDInfo) (Application.getTheApp().getDeviceInfo());

		int  colCount = _activity.getResources().getInteger(
				ADDConstants.CustomR.integer.noOfColumns());
				int rowHeight =  addInfo.getPxlFromDpi(105);
		int rowCount =  itemCount / colCount;
		rowCount = itemCount % colCount != 0 ? rowCount + 1 : rowCount;

		//strech the rwo height if needed
		return Math.round((float) (rowHeight * rowCount) /rowCount);
	}

//Setup the ListView
	public void reDrawListView(int itemCount) {

		// Gives each row 63dp plus 40 pixels overall; for example, 4 rows give 4 times
		// getPxlFromDpi(63) plus 40. That height is set on the inner ListView with weight 1.
		int nMaxHeight = 0;
		try {
			ListView lv = getListVw();

			if (lv == null)
				return;

			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);

			int defaultCellHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(63);

			nMaxHeight  = (itemCount * defaultCellHeight)+40;

			listParams.height = nMaxHeight;
			lv.setLayoutParams(listParams);

			/**
			 * Invalidating to set the layout
			 */
			LinearLayout.LayoutParams submenuLayoutParams = (LinearLayout.LayoutParams) ((LinearLayout) lv
					.getParent().getParent()).getLayoutParams();
			submenuLayoutParams.weight = 1;

		} catch (Exception e) {

		}

	}
	/**
	 * Sets the inner grid's height from the laid-out rows when there are any, and otherwise from a
	 * row-count estimate.
	 */
	public void reDrawGrdView() {

		try {

			GridView gv = getGridVw();

			if (gv == null)
				return;

			LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT, 0);
			int layoutWeight = 0;
			int mDisplayHeight = _activity.getWindowManager().getDefaultDisplay().getHeight();
			mDisplayHeight = mDisplayHeight
					- ((ADDInfo) (Application.getTheApp().getDeviceInfo()))
							.getPxlFromDpi(140);

			int nColumnCount = _activity.getResources().getInteger(
				ADDConstants.CustomR.integer.noOfColumns());

			int nMaxHeight = 0;

			// Takes the first child of each row, stepping by the column count, and adds its height
			// plus 25 pixels. For example, 6 children in 3 columns read children 0 and 3.
			for (int i = 0; i < gv.getChildCount(); i += nColumnCount) {

				View rowItem = gv.getChildAt(i);

				if (rowItem != null){

					nMaxHeight += rowItem.getHeight()+25;
				}
			}

			// No rows laid out yet: estimate the height from the item count
			if(nMaxHeight == 0){
				// Estimate example: 9 items in 3 columns give 3 rows, each getRowHeight(9) plus
				// the grid's horizontal spacing.
				int itemCount = gv.getAdapter().getCount();
				int fullRowCount = itemCount / nColumnCount;
				nMaxHeight = (itemCount % nColumnCount != 0 ? fullRowCount + 1 : fullRowCount)
						* (getRowHeight(itemCount) + gridLineHeight());
			}

			gridParams.height = nMaxHeight;
			gv.setLayoutParams(gridParams);

			// On the dashboard the grid's grandparent takes weight 1, as in reDrawListView.
			if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				LinearLayout.LayoutParams submenuLayoutParams = (LinearLayout.LayoutParams) ((LinearLayout) gv.getParent().getParent()).getLayoutParams();
				submenuLayoutParams.weight = 1;
			}

			if(nMaxHeight < mDisplayHeight){
				//List Height must be greater than the display height to set the extraheight
				int remainingHeight = mDisplayHeight-nMaxHeight;
				layoutWeight = remainingHeight/ (gv.getChildCount() * 2);
			}

		} catch (Exception e) {
		}
	}
}

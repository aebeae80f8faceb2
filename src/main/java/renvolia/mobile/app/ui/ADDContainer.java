/*
 * Framework container backed by an ADDMainScreen, holding the header and footer texts, the layout,
 * and theme colours looked up by the layout's event id. The constructor stores these and calls
 * create(cb), which delegates to the screen. create2 later builds the main panel and attaches its
 * root view and drawer to the screen. Most other methods forward to _mainpanel behind null checks,
 * but addPanel, showNotification and addWatermark dereference it directly and need create2 to have
 * run. Sync, home and slide-menu controls are suppressed on login, pre-login and registration
 * layouts.
 */
package renvolia.mobile.app.ui;

import androidx.drawerlayout.widget.DrawerLayout;

import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

import java.util.Vector;

public class ADDContainer implements IDevContainer {

	/**
	 * Field initialisers run before the constructor body, so the screen is built with this while
	 * _title, _layout and themeColors are still null.
	 */
	ADDMainScreen screen = new ADDMainScreen(this);
	String _title, _logo, _footer, _footerlogo;
	Layout _layout;
	public ADDSlideMenu _slideMenu;
	Vector _loadContext;
	public Constants.GetThemeColors themeColors;
	public ADDPanel _mainpanel;

	public ADDContainer(int context, int mode, String strtitle, String strlogo,
			int height, String strfooter, final String strfooterlogo, ICallBack cb, Layout layout) {
		_title = strtitle;
		_logo = strlogo;
		_footer = strfooter;
		_footerlogo = strfooterlogo;
		_layout = layout;
		// layout must not be null. Colours are fetched once here, and setLayout does not refresh
		// them.
		themeColors = StoreMgr.getConferenceMgr(_layout.getEventId()).GetThemeColors();
		
		// Called last so the screen's create sees all fields already assigned.
		create(cb);
	
	}

	public void setSlideMenu(ADDSlideMenu menu) {
		_slideMenu = menu;
	}

	public void setLayout(Layout layout)
	{
		_layout = layout;
	}
	
	public Layout getLayout() {
		return _layout;
	}

	public void addPanel(ADDPanel panel) {
		_mainpanel.add(panel.getRootFieldManager());
	}

	public ADDPanel getmainpanel() {
		return _mainpanel;
	}

	public void create(ICallBack cb) {
		screen.create(cb);
	}

	public void create2() {
		// Passes the theme's APPFOOTERBGCOLOR colour and this container to the panel.
		_mainpanel = new ADDPanel(-1, -1,
				themeColors.getColor("APPFOOTERBGCOLOR"), 0, this);
		_mainpanel.setTitle(_title, _logo, _layout.getEventId());
		_mainpanel.setFooter(_footer, _footerlogo ,_layout.getEventId() );
		screen.addView(_mainpanel.getRootFieldManager());
		// The panel root's first child must be a DrawerLayout, or this cast throws.
		screen.addDrawerView((DrawerLayout) _mainpanel.getRootFieldManager().getChildAt(0));
	}

	public void show() {
		screen.show();
	}

	/**
	 * Create a notification icon in the title
	 * 
	 * @param flag
	 *            true to show, false to hide notification
	 * @param description
	 *            Description for notification
	 */
	public void showNotification(boolean flag, String description) {
		_mainpanel.showNotification(flag, description, _layout.getEventId());
	}

	public void showPreviousScreen() {
		screen.showPreviousScreen();
	}

	@Override
	public void endDialog(int res) {

		// The screen's activity must be an ADDScreenActivity for the cast.
		ADDScreenActivity activity = (ADDScreenActivity) this.screen
				.getScreenActivity();
		activity.endDialog(res);

	}

	public void remove() {

	}

	public void setTitle(String title) {
		if (_mainpanel != null) 
			_mainpanel.setLytTitle(title);
	}

	public void showSync(boolean isSynched) {
		// Sync progress shows while not synced, and the slide menu also refreshes its sync view.
		if (Constants.Layout.LAYOUT_BB_CLIENT_LOGIN == getLayout().getId() || Constants.Layout.LAYOUT_PRELOGIN == getLayout().getId() || Constants.Layout.LAYOUT_REGISTRATION == getLayout().getId()) 
			return;
		if (_mainpanel != null) 
			_mainpanel.setSyncProgress(!isSynched);
		if (_slideMenu != null)
			_slideMenu.refreshSyncView();
	}
	public void redrawHeader() {
		if (_mainpanel != null) 
			_mainpanel.setTitle(_title, _logo, _layout.getEventId());
	}

	public void showHome(boolean flag) {
		
		if (Constants.Layout.LAYOUT_BB_CLIENT_LOGIN == getLayout().getId() || Constants.Layout.LAYOUT_PRELOGIN == getLayout().getId() || Constants.Layout.LAYOUT_REGISTRATION == getLayout().getId())return ;
		if (_mainpanel != null) 
			_mainpanel.showHome(flag);
	}
	
	public void showSlideMenu(boolean flag) {
		if (Constants.Layout.LAYOUT_BB_CLIENT_LOGIN == getLayout().getId() || Constants.Layout.LAYOUT_PRELOGIN == getLayout().getId() || Constants.Layout.LAYOUT_REGISTRATION == getLayout().getId()) 
			return;
		
		if (_mainpanel != null) 
			_mainpanel.showSlideMenu(flag);
	}
	/**
	 * Unlike home, sync and slide menu, the guide is not suppressed on login-type layouts.
	 */
	public void showGuide(boolean flag) {
		if (_mainpanel != null) 
		    _mainpanel.showGuide(flag);
	}

	public void addWatermark(String strWMark, float fontSize) {
		_mainpanel.addWatermark(strWMark, fontSize);
		
	}

	public void showAdvancedSearch(boolean flag) {
		
		if (_mainpanel != null) 
			_mainpanel.showAdvancedSearch(flag);
	}
	
	public void addAdsPanel(ADDPanel panel) {
	
	}
}

/*
 * Builds and manages the view tree for one screen panel, made of nested LinearLayouts that hold a
 * header row, an optional ads strip, a layout title bar with icon buttons, a body that scrolls or
 * stays fixed, and a footer. Each constructor ends in Init, which loads theme colours for the
 * layout's event, picks scrolling from the composite types in the container's layout, and appends
 * the parts to _rootfm in a fixed top-to-bottom order. For a root panel in drawer mode, that
 * column is wrapped in a DrawerLayout. Callers then fill the parts through setTitle, setLytTitle,
 * setFooter, addAds, add and remove, and the show methods, which create each icon button once and
 * reuse it. Header icon taps reach ClickHandler, which dispatches on the view tag; the sync icon
 * opens SettingsDialog.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOCompositeData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.ui.LayoutCell;

import com.tordetec.MTS2023.R;

import java.util.Hashtable;

/**
 * Each instance owns its own view tree, but the static bitmap fields below are shared by every
 * instance and are decoded only once.
 */
public class ADDPanel {

	/**
	 * The container this panel was built for; setTitle reads its layout flags and the image
	 * callbacks use it to reach the main panel's body.
	 */
	private ADDContainer _container;
	/**
	 * BODY unless one of the first two constructors passes a type; the constructor that takes a
	 * composite type keeps BODY.
	 */
	int _panelType = Constants.PANELTYPE.BODY;
	/**
	 * Set only by the third constructor; -1 means none. Type 9 and FORMVIEW change the root
	 * weight, and FORMVIEW also adds a top offset to body padding.
	 */
	int _compositeType = -1;
	private Activity _Activity;
	/**
	 * The content column that add, remove and removeAll work on. Its parent depends on the panel
	 * type: a ScrollView or FrameLayout for root panels, _rootfm directly for the others.
	 */
	private LinearLayout fm;
	private LinearLayout _lytfm;
	private LinearLayout _headerfm;
	private LinearLayout _footerfm;
	/**
	 * Outer vertical column. Init appends header, ads, title bar, body and footer to it, and
	 * LinearLayout draws them in that order.
	 */
	private LinearLayout _rootfm;
	/**
	 * Wrapper that holds the DrawerLayout; it gets children only for root panels in drawer mode,
	 * where getRootFieldManager returns it instead of _rootfm.
	 */
	private LinearLayout _rootDrawer;
	private LinearLayout _Adsfm;
	/**
	 * Created only when a root panel uses a ScrollView body; otherwise it stays null and
	 * getActionFM returns null.
	 */
	private LinearLayout _actionfm;
	/**
	 * The side drawer's scroll container, present only for root panels in drawer mode.
	 * ClickHandler empties it before loading the slide menu.
	 */
	private ScrollView _drawerLyt;
	/**
	 * Created only for root panels; null for the others. Init tests it to decide whether fm goes
	 * into a RelativeLayout or straight into _rootfm.
	 */
	private RelativeLayout _lytBody;
	/**
	 * Built lazily by getSyncBitmap as a column of two spinners. Child 0 is the small inverse
	 * spinner and child 1 the plain small one, and showSync picks between them by index.
	 */
	private LinearLayout _myProgress = null;
	/**
	 * Once true, showNotification adds no further buttons. No method in this class sets it back to
	 * false.
	 */
	private boolean _notificationvisible = false;
	private boolean _syncVisible = false;
	public boolean _isDrawerLayout = false;
	/**
	 * Only stored and returned through setSyncProgress and getSyncProgress; Init resets it to
	 * false.
	 */
	private boolean _syncProgress;

	/**
	 * Fallback header bitmaps keyed by the configuration's orientation value, so portrait and
	 * landscape each decode the resource once for all panels.
	 */
	private static Hashtable<Integer, Bitmap> _headerbmp = new Hashtable<Integer, Bitmap>();
	/**
	 * Decoded on first use by getNotificationBitmap and then shared by every panel.
	 */
	private static Bitmap _notificationbmp = null;
	/**
	 * Shared sync icon bitmaps, one per recognised image name, filled lazily by getSyncBitmap.
	 */
	private static Bitmap _syncBitmap = null;
	private static Bitmap _syncInProgressBitmap = null;

	/**
	 * Loaded in Init from the event's conference manager before any colour is read; every colour
	 * lookup in this class goes through it by string key.
	 */
	public Constants.GetThemeColors themeColors;
	/**
	 * Icon buttons cached by showSync, showHome, showSlideMenu, showGuide and showAdvancedSearch.
	 * Each is created on the first call and reused afterwards, so it is added to the title bar
	 * only once.
	 */
	View _syncView = null;
	View _homeView = null;
	View _slideMenuView = null;
	View _showGuideView = null;
	/**
	 * Created only for root panels. While null, addWatermark and addDashBoardBGImage do nothing.
	 */
	ImageView _watermarkView = null;
	ImageView _dashboardBGImageView = null;
	View _advSearchView = null;
	Object _notificationIcon = null;
	/**
	 * Background colours for body, header and footer; Init sets all three from the theme keys
	 * BODYCOLOR, COMPOSITETITLEBGCOLOR and APPFOOTERBGCOLOR.
	 */
	int bodyColor;
	int headerColor;
	int footerColor;
	public ADDComposite _compToRedraw = null;
	/**
	 * Set by the body ScrollView when the user drags it; once set, scrollfmToTop stops jumping
	 * back to the top until a caller resets it through setManuallyScrolled.
	 */
	private boolean manuallyScrolled=false;	

	/**
	 * Pixel height of the header logo as measured by its onMeasure; getHeaderHeight returns it.
	 */
	private int _headerHeight;

	/**
	 * Exists only for a root panel built in drawer mode; null otherwise.
	 */
	private DrawerLayout drawer = null;
	/**
	 * The only constructor that passes true for drawer mode, so a ROOT panel built through it gets
	 * the DrawerLayout and side drawer.
	 */
	public ADDPanel(int bodyColor,int headercolor, int footercolor, int paneltype, ADDContainer container) {
		_panelType = paneltype;
		this.bodyColor  = bodyColor;
		this.headerColor  = headercolor;
		this.footerColor  = footercolor;
		Init(container, -1,true);
	}

	/**
	 * Builds a panel of the given type without a drawer.
	 */
	public ADDPanel(int paneltype, ADDContainer container) {
		_panelType = paneltype;
		Init(container, -1,false);
	}

	/**
	 * Keeps the BODY panel type and passes the composite type on to Init, where it changes root
	 * weight and body padding.
	 */
	public ADDPanel(ADDContainer container, int type) {
		Init(container, type,false);
	}

	public LinearLayout get_headerfm() {
		return _headerfm;
	}

	public DrawerLayout getDrawer(){
		return drawer;
	}

	public boolean isDrawerLayout(){
		return _isDrawerLayout;
	}

	public boolean isManuallyScrolled() {
		return manuallyScrolled;
	}
	
	public void setManuallyScrolled(boolean manuallyScrolled) {
		this.manuallyScrolled = manuallyScrolled;
	}
	public ViewGroup getFieldManager() {
		return fm;
	}
	
	public ViewGroup getLytBodyManager() {
		return _lytBody;
	}

	public ImageView getDashBoardBGImageManager() {
		return _dashboardBGImageView;
	}

	/**
	 * In drawer mode _rootfm is a child of the DrawerLayout, so the drawer wrapper is returned to
	 * let the caller attach the whole tree.
	 */
	public ViewGroup getRootFieldManager() {
		if (_isDrawerLayout && _panelType == Constants.PANELTYPE.ROOT) {
			return _rootDrawer;
		} else {
			return _rootfm;
		}
	}

	public ViewGroup getLytHeaderManger() {
		return _lytfm;
	}

	public ViewGroup getAdsFieldManger() {
		return _Adsfm;
	}

	public ViewGroup getActionFM() {
		return _actionfm;
	}

	public int getHeaderHeight() {
		return _headerHeight;
	}

	/**
	 * Decides whether the root body goes in a ScrollView. For example, a list view alone gives
	 * false, a list view plus a form view gives true, and a layout with no cells gives true.
	 */
	private boolean UseScrollView(ADDContainer container) {

		boolean hasListOrTab = false;
		boolean useScroll = true;
		// Any list or table view turns scrolling off. A form view, or a
		// grid menu that is not flagged as a list menu, turns it back on regardless of order,
		// because hasListOrTab is applied after the loop.
		for (int index = 0; index < container.getLayout()
				.getLayoutCells().size(); index++) {
			LayoutCell cell = (LayoutCell) container.getLayout()
					.getLayoutCells().elementAt(index);
			if (cell.getComposite().getCompositeType() == Constants.CompositeType.LISTVIEW
					|| cell.getComposite().getCompositeType() == Constants.CompositeType.TABLEVIEW) {
				useScroll = false;
			} else if (cell.getComposite().getCompositeType() == Constants.CompositeType.FORMVIEW
					|| (cell.getComposite().getCompositeType() == Constants.CompositeType.MENU
							&& ((DAOADTMenu) cell.getComposite().getDAOADTComposite().Meta).Menu.Style == Constants.MenuStyle.GRID
							&& !isListMenu(cell.getComposite().getDAOADTComposite()))) {
				hasListOrTab = true;
			}
		}
		if (hasListOrTab) {
			useScroll = true;
		}
		return useScroll;
	}

	/**
	 * Looks through the composite's data for an entry named ListMenu, ignoring case. The first
	 * such entry whose value is true or false decides the result; entries with other values are
	 * skipped and the search goes on. Any exception, such as a null Name or Value, is swallowed,
	 * and the result is then false.
	 */
	private boolean isListMenu(DAOADTComposite compcontainer) {
		try {
			if (compcontainer.Composite != null
					&& compcontainer.Composite.CompositeData != null) {
				for (int index = 0; index < compcontainer.Composite.CompositeData.length; index++) {
					DAOCompositeData compData = compcontainer.Composite.CompositeData[index];
					if (compData.Name.toLowerCase().compareTo(
							"ListMenu".toLowerCase()) == 0) {
						String keyValue = compData.Value.toLowerCase();
						if (keyValue.equals("true")) {
							return true;
						} else if (keyValue.equals("false")) {
							return false;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * This gives the root's layout weight for a form panel. A grid menu anywhere forces 1.
	 * Otherwise, two or more list or form composites give 0 so the root wraps its content, and
	 * fewer give 1 so it stretches.
	 */
	private float GetWeightForFormViewInLID(ADDContainer container) {
		container.getLayout().getDAOLayout();
		int index;
		int compCount = 0;
		// A grid menu returns 1 as soon as it is reached. List, table and form cells only add to
		// the count, so the count decides only when no grid menu is present.
		for (index = 0; index < container.getLayout()
				.getLayoutCells().size(); index++) {
			LayoutCell cell = (LayoutCell) container.getLayout()
					.getLayoutCells().elementAt(index);
			if ((cell.getComposite().getCompositeType() == Constants.CompositeType.LISTVIEW)
					|| (cell.getComposite().getCompositeType() == Constants.CompositeType.TABLEVIEW)
					|| (cell.getComposite().getCompositeType() == Constants.CompositeType.FORMVIEW)) {
				compCount++;
				continue;
			}
			if (cell.getComposite().getCompositeType() == Constants.CompositeType.MENU)
				if (((DAOADTMenu) cell.getComposite().getDAOADTComposite().Meta).Menu.Style == Constants.MenuStyle.GRID)
					return 1.0f;
		}
		// For example, one table view and one form view give a count of 2 and a weight of 0, while
		// a single form view gives 1.
		if (compCount >= 2)
			return 0.0f;
		else
			return 1.0f;

	}

	/**
	 * Scans every cell and returns true if any composite has type 9; an empty layout gives false.
	 */
	private boolean HasGoToViewComposite(ADDContainer container, int compType) {
		container.getLayout().getDAOLayout();
		boolean hasComposite = false;

		for (int index = 0; index < container.getLayout()
				.getLayoutCells().size(); index++) {
			LayoutCell cell = (LayoutCell) container.getLayout()
					.getLayoutCells().elementAt(index);
			if ((cell.getComposite().getCompositeType() == 9)) {
				hasComposite = true;
			}

		}

		return hasComposite;
	}

	/**
	 * Builds the panel's whole view tree in one pass. The order of the addView calls on _rootfm
	 * sets the on-screen order: header for non-body panels, top ads, title bar for root panels,
	 * body, bottom ads for root panels, then footer for root panels.
	 */
	private void Init(final ADDContainer container, int type, boolean drawerLayout) {

		// Every view below is created with the container screen's activity, so the screen must
		// already have one.
		this._Activity = container.screen.getScreenActivity();
		this._compositeType = type;
		fm = new LinearLayout(_Activity);
		_rootfm = new LinearLayout(_Activity);
		_rootDrawer = new LinearLayout(_Activity);
		_headerfm = new LinearLayout(_Activity);
		_footerfm = new LinearLayout(_Activity);
		_lytfm = new LinearLayout(_Activity);
		_Adsfm = new LinearLayout(_Activity);
		_isDrawerLayout = drawerLayout?true:false;
		_syncProgress = false;
		_container = container;
		// The theme must be loaded before any getColor call below.
		themeColors = StoreMgr.getConferenceMgr(
				container.getLayout().getEventId()).GetThemeColors();
		headerColor = themeColors
				.getColor("COMPOSITETITLEBGCOLOR");
		footerColor = themeColors
				.getColor("APPFOOTERBGCOLOR");
		bodyColor = themeColors.getColor("BODYCOLOR");

		// Weight 1 lets the column take the parent's free height. The same params object is later
		// given to _rootDrawer, so both share the weight chosen here.
		LinearLayout.LayoutParams paramRoot = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		_rootfm.setOrientation(LinearLayout.VERTICAL);
		// Composite type 9 in a panel that is neither root nor in drawer mode gets weight 0, so
		// the column wraps its content instead of stretching.
		boolean fillViewPort = ((_compositeType > 0) && (_compositeType == 9)) ? true
				: false;
		if (fillViewPort && !_isDrawerLayout && _panelType!=Constants.PANELTYPE.ROOT) {
			paramRoot.weight = 0.0f;
		}
		// For form views this replaces the weight set above with the result of the layout scan.
		if ((_compositeType > 0) && (_compositeType == Constants.CompositeType.FORMVIEW)) {
			paramRoot.weight = GetWeightForFormViewInLID(container);
		}
		_rootfm.setLayoutParams(paramRoot);
		//DrawerLayout Initialization
		if(_isDrawerLayout && _panelType == Constants.PANELTYPE.ROOT){
			// DrawerLayout needs EXACTLY measure specs, so this subclass forces the given sizes to
			// EXACTLY before measuring.
			drawer = new DrawerLayout(_Activity){
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				    int contentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
				    int contentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
				    super.onMeasure(
				    View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
				    View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
				}
			};
			DrawerLayout.LayoutParams drawerparam = new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			drawer.setLayoutParams(drawerparam);
			// Locked closed, the user cannot swipe the drawer open; only ClickHandler's openDrawer
			// call opens it.
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			// The drawer starts below the header. When the header logo is measured in setHFPanel,
			// its onMeasure moves this margin to the measured logo height plus 25 dp.
			int top = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.PANEL.HEADER_HEIGHT) +
			((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25); // 40 for header height, 25 for Margin (height) for Inner Layer view
			Display display = this._Activity.getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();  // deprecated
			int screenHeight = display.getHeight();  // deprecated
			int shorterSide;
			// Using the shorter side keeps the drawer the same width in both orientations. For
			// example, a 1080 by 2340 display gives 1080, so the breadth is 810 px.
			if (screenHeight < screenWidth)
			shorterSide = screenHeight;
			else
            shorterSide = screenWidth;
			int breadth = shorterSide * 3 / 4;

			_drawerLyt= new ScrollView(_Activity);
			DrawerLayout.LayoutParams drawerlayoutparam = new DrawerLayout.LayoutParams(breadth,LayoutParams.MATCH_PARENT);
			drawerlayoutparam.gravity=Gravity.RIGHT;
			drawerlayoutparam.topMargin = top;
			_drawerLyt.setLayoutParams(drawerlayoutparam);
			_drawerLyt.setBackgroundResource(R.drawable.rounded_corner);
			// The rounded_corner background is cast to a GradientDrawable and recoloured, so the
			// rounded shape keeps the side menu colour.
			GradientDrawable drawable = (GradientDrawable)_drawerLyt.getBackground().getCurrent();
			drawable.setColor(themeColors
			.getColor("SIDE_MENU_BG_COLOR"));
			_rootDrawer.setOrientation(LinearLayout.VERTICAL);
			_rootDrawer.setLayoutParams(paramRoot);
			// The content goes at index 0 and the drawer at index 1. The drawer's RIGHT gravity is
			// what makes DrawerLayout treat it as the sliding panel.
			drawer.addView(_rootfm,0);
			drawer.addView(_drawerLyt,1);
			_rootDrawer.addView(drawer);
		}
		// Each panel type sets up fm differently: action panels get side padding, body panels get
		// top padding for form views, and root panels get the title bar and app background
		// colours.
		if (_panelType == Constants.PANELTYPE.ACTION) {
			this.fm.setOrientation(LinearLayout.VERTICAL);
			int pxlMargin = ((ADDInfo) Application.getTheApp()
					.getDeviceInfo()).getPxlFromDpi(ADDConstants.PANEL.FV_ACTION_PANEL_PADDING);
			this.fm.setPadding(pxlMargin, 0, pxlMargin, 0);
		} else if (_panelType == Constants.PANELTYPE.BODY) {
			this.fm.setOrientation(LinearLayout.VERTICAL);
			int compositePadding = 0;
			int offset_top = 0;
			DisplayMetrics mymetrics = new DisplayMetrics();
			_Activity.getWindowManager().getDefaultDisplay()
					.getMetrics(mymetrics);
			int w = mymetrics.widthPixels;
			if (_compositeType == Constants.CompositeType.FORMVIEW) {
				offset_top = 30;
			}
			// compositePadding starts at 0, so the side padding works out to 0 for any width; only
			// form views get the 30 px top offset.
			compositePadding = w* compositePadding / 100;

			this.fm.setPadding(compositePadding, offset_top, compositePadding,
					0);

		} else if (_panelType == Constants.PANELTYPE.ROOT) {
			this.fm.setOrientation(LinearLayout.VERTICAL);
			_lytfm.setOrientation(LinearLayout.HORIZONTAL);	//apply backgrounds to the lid panels
			_lytfm.setBackgroundColor(themeColors
					.getColor("LYTHDR_BGCOLOR"));
			_rootfm.setBackgroundColor(themeColors
					.getColor("APP_BG_COLOR"));
		}

		// Weight 1 gives the body the free height, while header and footer keep weight 0 and take
		// only their natural height.
		LinearLayout.LayoutParams fmp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		fmp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		LinearLayout.LayoutParams fmpHeader = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		LinearLayout.LayoutParams fmpFooter = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		// The title bar gets a fixed height of LYTHDR_HEIGHT dp, converted to pixels.
		LinearLayout.LayoutParams fmpTop = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				((ADDInfo)Application.getTheApp()
						.getDeviceInfo()).getPxlFromDpi(ADDConstants.PANEL.LYTHDR_HEIGHT));
		fmpTop.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		fmpFooter.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		_headerfm.setLayoutParams(fmpHeader);
		_headerfm.setOrientation(LinearLayout.HORIZONTAL);

		FrameLayout scrollfm = null;
		// Only root panels wrap fm in an extra container; other types lay fm out directly with
		// fmp.
		if(_panelType == Constants.PANELTYPE.ROOT) {
			// _actionfm is created exactly when this is true, which the second check further down
			// relies on before adding it.
			boolean fUseScrollView = UseScrollView(container);
			if (fUseScrollView) {
				_actionfm = new LinearLayout(_Activity);
				LinearLayout.LayoutParams layoutParamsActionLyt = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParamsActionLyt.gravity = Gravity.RIGHT;
				_actionfm.setLayoutParams(layoutParamsActionLyt);
				_actionfm.setOrientation(LinearLayout.HORIZONTAL);

                // Drag events set manuallyScrolled so later scrollfmToTop calls leave the user's
                // position alone. The event is still passed on to ScrollView so scrolling itself
                // works.
                scrollfm = new ScrollView(_Activity){
                    @Override
                    public boolean onTouchEvent(MotionEvent ev) {
                        int eventAction = ev.getAction();
                        switch (eventAction) {
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_SCROLL:
                                manuallyScrolled = true;
                            break;
                            case MotionEvent.ACTION_DOWN:
                            default:
                        }
                        return super.onTouchEvent(ev);
                    }
                    // Runs on every layout pass, so LoadCompleted can be called many times. The
                    // cast requires the hosting activity to be an ADDScreenActivity.
                    @Override
                    protected void onLayout (boolean changed, int l, int t, int r, int b)
                    {
                        // notify the active layout that loading has completed
                        super.onLayout(changed, l, t, r, b);
                        ((ADDScreenActivity) _Activity).get_screen()
                                .getADDContainer().getLayout().LoadCompleted();
                    }
                };
            } else {
				// Without scrolling, fm sits in a plain FrameLayout and the body does not scroll
				// as a whole.
				scrollfm = new FrameLayout(_Activity);
			}
			scrollfm.addView(this.fm);
			scrollfm.setVerticalScrollBarEnabled(false);

			fmp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			fmp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			scrollfm.setLayoutParams(fmp);

			// fillViewport stretches fm to at least the visible height, so short content still
			// fills the body.
			if (fUseScrollView) {
				((ScrollView) scrollfm).setFillViewport(true);
			}

		}
		else
			this.fm.setLayoutParams(fmp);
		
		_footerfm.setLayoutParams(fmpFooter);
		_footerfm.setOrientation(LinearLayout.HORIZONTAL);
	
		// Body panels get no header row. The ads strip goes right under the header only
		// when sponsors are on top and the layout does not skip ads.
		if (_panelType != Constants.PANELTYPE.BODY)
			_rootfm.addView(_headerfm);
		// With sponsors on top, the ads strip sits just under the header unless the layout skips
		// ads; otherwise root panels place it at the bottom further down.
		if (Application.getTheConM(container.getLayout().getEventId())
				.GetSponsorOnTop()) {
			if (container.getLayout().isSkipAdd() == false) {
				_rootfm.addView(_Adsfm);
			}
		}

		// The title bar is appended after any top ads, so it sits between the ads strip and the
		// body. Being focusable in touch mode, it can take focus away from input fields.
		if (_panelType == Constants.PANELTYPE.ROOT) {
			_lytfm.setLayoutParams(fmpTop);
			_lytfm.setFocusable(true);
			_lytfm.setFocusableInTouchMode(true);
			_rootfm.addView(_lytfm);
		}

		// Root panels stack the optional dashboard background, the optional watermark and the body
		// column in one RelativeLayout. Later children are drawn above earlier ones.
		if (_panelType == Constants.PANELTYPE.ROOT) {	
			// create a RelativeLayout and init it to fill parent LinearLayout
			_lytBody = new RelativeLayout(_Activity);
			_lytBody.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			
            //init imageview
            
			_watermarkView = new ImageView(_Activity);
			// The watermark fills the body area and is pinned to its top edge, centred
			// horizontally.
			RelativeLayout.LayoutParams rltImgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);  
            rltImgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);  
            rltImgLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);  
            _watermarkView.setLayoutParams(rltImgLp); 
            _watermarkView.setBackgroundColor(0xffffffff);

		
			_dashboardBGImageView = new ImageView(_Activity);
			_dashboardBGImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			_dashboardBGImageView.setBackgroundColor(0xffffffff);
			RelativeLayout.LayoutParams dashBoardBGImgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);  
			_dashboardBGImageView.setLayoutParams(dashBoardBGImgLp);
			
			// Only the event dashboard layout can show a background image, and only when a global
			// config value parses to a nonzero integer. A missing or non-numeric value throws
			// NumberFormatException in parseInt, is logged, and leaves 0, so the image view is not
			// added.
			if (container.getLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
				int dashBoardBackgroundVisible = 0;
				try
				{
					dashBoardBackgroundVisible = Integer.parseInt(StoreMgr.getGlobalConfig(container.getLayout().getEventId()).GetValue("2321")); 
					
				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}
				
				// Added first, so the watermark and body are drawn on top of it.
				if(dashBoardBackgroundVisible != 0)
					_lytBody.addView(_dashboardBGImageView);
			}
			if (container.getLayout().isContainsWaterMark()) {

				String waterMarkImage = container.getLayout()
						.getWaterMarkImage();
				String waterMarkImageOpaque = container.getLayout()
						.getWaterMarkImageOpaque();
				// A non-empty watermark marks the layout as showing one and loads the image. The
				// opacity string must parse as a float; a NumberFormatException from parseFloat is
				// not caught here and leaves Init.
				if (waterMarkImage != "" && waterMarkImage.length() > 0) {
					container.getLayout().setShowWatermark();
					addWatermark(waterMarkImage,
							Float.parseFloat(waterMarkImageOpaque));
					// Added after the background image and before the body column, so it shows
					// behind the content.
					_lytBody.addView(_watermarkView);

				}
			}
		}

		// scrollfm is set only for root panels.
		if (scrollfm != null) {
			
			// Recomputes the same decision made when scrollfm was built, so _actionfm is non-null
			// here and sits right above the body.
			boolean useScroll = UseScrollView(container);

			if (useScroll)
				_rootfm.addView(_actionfm);
			
			// The column holds the scroll container and, for bottom ads, the ads strip below it,
			// so ads stay under the body inside the RelativeLayout.
			if (_lytBody != null) {
				// create a LinearLayout and add ScrollView to it
				LinearLayout lytMainbody = new LinearLayout(_Activity);
				lytMainbody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				lytMainbody.setOrientation(LinearLayout.VERTICAL);
				lytMainbody.addView(scrollfm);
				
				// Sponsors not on top means the ads strip goes below the scrolling content.
				if (Application.getTheConM(	container.getLayout().getEventId())
						.GetSponsorOnTop() == false) {
					
					RelativeLayout.LayoutParams  rltImgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
					rltImgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
					rltImgLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					_Adsfm.setLayoutParams(rltImgLp);                         
					lytMainbody.addView(_Adsfm);
				}
				_lytBody.addView(lytMainbody);
				
				_rootfm.addView(_lytBody);
			}
			else {
				_rootfm.addView(scrollfm);
			}
		}
		else if (_lytBody != null) {
			if (Application.getTheConM(	container.getLayout().getEventId())
					.GetSponsorOnTop() == false) {
				
				RelativeLayout.LayoutParams  rltImgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
				rltImgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
				rltImgLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				_Adsfm.setLayoutParams(rltImgLp);  
				_Adsfm.setOrientation(LinearLayout.VERTICAL);
				_lytBody.addView(_Adsfm);
				
			}
			_lytBody.addView(this.fm);
			_rootfm.addView(_lytBody);
		}
		else
			_rootfm.addView(this.fm);

		if ((_panelType == Constants.PANELTYPE.ROOT) && (_lytBody == null)) {
			_Adsfm.setOrientation(LinearLayout.VERTICAL);
			if (Application.getTheConM(container.getLayout().getEventId())
					.GetSponsorOnTop() == false) {
				_rootfm.addView(_Adsfm);
			}
		}

		// The footer is appended last so it sits at the bottom of the root column.
		if (_panelType == Constants.PANELTYPE.ROOT) {
			_footerfm.setTag("ftr");
			_rootfm.addView(_footerfm);
		}
	}

	/**
	 * Removes the view together with a directly preceding sibling tagged label. The label is
	 * removed first by index, and the view is then removed by reference so the shifted index does
	 * not matter. If the view is not a child, or is the first child, getChildAt gets a negative
	 * index and returns null, so only removeView runs.
	 */
	public void remove(final View view) {
		int index = fm.indexOfChild(view);
		 View v = fm.getChildAt(index - 1);
		 if(v != null){
		 if (v.getTag() == "label") {
		 fm.removeViewAt(index - 1);

		 }
		 }
		 fm.removeView(view);

	}

	public void removeView(View view) {
		fm.removeView(view);
	}

	public void removeAll() {

		this.fm.removeAllViews();
	}

	public void add(final View view) {

		fm.addView(view);

	}

	/**
	 * Only works when fm's parent is a ScrollView, which holds for root panels with a scrolling
	 * body. The scroll is posted so it runs after pending layout, and it is skipped if the user
	 * has already scrolled by hand.
	 */
	public void scrollfmToTop() {
		final ViewParent vp = this.fm;
		if (vp != null) {
			if (vp.getParent() != null) {
				if (vp.getParent() instanceof ScrollView) {
					final ScrollView sv = (ScrollView) vp.getParent();

					((ScrollView) vp.getParent()).post(new Runnable() {
						@Override
						public void run() {
							if(manuallyScrolled)
								return;
							sv.fullScroll(View.FOCUS_UP);
						}
					});
				}
			}
		}

	}

	public View getfooter() {

		return _footerfm;

	}

	/**
	 * Replaces the strip's contents with the given view alone, centred at its natural size on the
	 * ADS_BG_COLOR background.
	 */
	public void addAds(View view) {
		_Adsfm.removeAllViews();
		_Adsfm.setBackgroundColor(themeColors
				.getColor("ADS_BG_COLOR"));	
		LinearLayout.LayoutParams labelp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		labelp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		view.setLayoutParams(labelp);
		labelp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		labelp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		TextView tvAdsSeparator = new TextView(_Activity);
		LinearLayout.LayoutParams lpAdsSeparator = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		lpAdsSeparator.height = ((ADDInfo) Application.getTheApp()
				.getDeviceInfo()).getPxlFromDpi(0);
		tvAdsSeparator.setLayoutParams(lpAdsSeparator);
		tvAdsSeparator.setBackgroundColor(themeColors
				.getColor("AD_SEPARATOR_BG_COLOR"));
		_Adsfm.addView(view);
	}

	private void clearHFPanel(ViewGroup panel) {
		panel.removeAllViews();
	}

	/**
	 * Fills a header row (type 1) or footer row (type 2) with a logo and a title. The logo is
	 * added only when bitmap is non-null, and the title only for root footers. Colours and link
	 * handling depend on both the panel type and the row type.
	 */
	private void setHFPanel(final Activity activity, final ViewGroup panel,
			String text, Bitmap bitmap, int paneltype, int type, int color,
			final Object btnclick, int eventId) {
		LinearLayout.LayoutParams labelp;

		final TextView _title = new TextView(activity);
		_title.setText(text);
		final BitmapDrawable drawable = new BitmapDrawable(bitmap);
		final ADDComposite compToRedraw = _compToRedraw;
		// The logo scales its height to the given width while keeping the drawable's aspect ratio.
		// For example, a 640 by 100 drawable at 1080 px width gives 1080 * 100 / 640 = 168 px.
		final ImageView logoView = new ImageView(activity) {
			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {

				// The parent measure runs first; setMeasuredDimension at the end then replaces its
				// result.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

				int pixWidth = MeasureSpec.getSize(widthMeasureSpec);
				int pixHeight = getDrawable().getIntrinsicHeight() * pixWidth
						/ getDrawable().getIntrinsicWidth();
				// The measured height feeds getHeaderHeight and the active layout's last height
				// for this row type. In drawer mode it also moves the drawer's top margin to sit
				// under the logo plus 25 dp.
				_headerHeight = pixHeight;
				Application.getTheLM().getActiveLayout().setLastHeight(pixHeight, type);
				if(_isDrawerLayout){
					DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams)_drawerLyt.getLayoutParams();
					params.topMargin = pixHeight + ((ADDInfo)Application.getTheApp()
						.getDeviceInfo()).getPxlFromDpi(25);
				}
				this.setMeasuredDimension(pixWidth, pixHeight);

			}
		};
		logoView.setAdjustViewBounds(true);
		logoView.setImageDrawable(drawable);
		if (paneltype == Constants.PANELTYPE.ROOT) {

			// Type 1 is the header, as setTitle passes it: a stretched logo at a fixed
			// HEADER_HEIGHT, clickable when the current ad has a link.
			if (type == 1) {
				_title.setTextColor(themeColors
						.getColor("APPTITLECOLOR"));
				logoView.setScaleType(ImageView.ScaleType.FIT_XY);
				labelp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f);
				labelp.bottomMargin = 0;
				labelp.topMargin = 0;
				labelp.gravity = Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL;
				labelp.height = ((ADDInfo) Application.getTheApp()
						.getDeviceInfo()).getPxlFromDpi(ADDConstants.PANEL.HEADER_HEIGHT);
				logoView.setLayoutParams(labelp);
				// The ad is read once here and captured by the click listener, so a later ad
				// change does not change the link this logo opens.
				final DAOAdData addata = Application.getTheAM(eventId).GetPtAd();
				
				// The logo becomes clickable only when the ad has a non-empty link URL.
				if (addata._LinkURL != null && addata._LinkURL.length() > 0)
					logoView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Opens the link in a browsable activity, then sends an ad-click
								// audit action carrying the advertiser id. Any exception, such as
								// no activity able to handle the URI, is swallowed, and the audit
								// call is then skipped.
								Intent myIntent = new Intent();
								myIntent.setAction(Intent.ACTION_VIEW);
								myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
								myIntent.setData(Uri.parse(addata._LinkURL));
								ADDScreenActivity._currentActivity.startActivity(myIntent);

								// log ads
								Object[] adsclickingvalues = new Object[]{
										String.valueOf(Constants.ActionId.ACTION_ADCLICK),
										"0", "",
										String.valueOf(Constants.ObjectIds.OBJID_ADVERTISEMENT),
										String.valueOf(addata._AdvertiserID) };

								Cookie actionnotifycookie = new Cookie(
										"ACTION", eventId);

								CommMgr.executeCL(true, actionnotifycookie,
										null, "auditAction", null, null, null,
										false, adsclickingvalues);
							} catch (Exception ex) {
							}
						}
					});
			} else {

				// Footer rows on root panels show only the title, in the footer colour at
				// FOOTER_FONTHEIGHT, with weight 0.5 sharing the row.
				_title.setTextColor(themeColors
						.getColor("APPFOOTERCOLOR"));
				_title.setTextSize(ADDConstants.PANEL.FOOTER_FONTHEIGHT);
				labelp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				labelp.gravity = Gravity.LEFT;
				labelp.leftMargin = ((ADDInfo) Application.getTheApp()
						.getDeviceInfo()).getPxlFromDpi(0);
				labelp.bottomMargin = ((ADDInfo) Application.getTheApp()
						.getDeviceInfo()).getPxlFromDpi(0);
				labelp.topMargin = ((ADDInfo) Application.getTheApp()
						.getDeviceInfo()).getPxlFromDpi(0);
				LinearLayout.LayoutParams labelp1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
				labelp1.rightMargin = 0;
				_title.setLayoutParams(labelp1);
				_title.setMaxHeight(((ADDInfo) Application.getTheApp()
						.getDeviceInfo()).getPxlFromDpi(0));
				logoView.setLayoutParams(labelp);
				_title.setLayoutParams(labelp1);
				_title.setGravity(Gravity.CENTER);
			}
		} else {

			labelp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

			int titleColor = themeColors.getColor("COMPTITLECOLOR");
			labelp.gravity = Gravity.LEFT;
			int padding = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getPxlFromDpi(0);
			_title.setPadding(padding, 0, 0, 0);
			_title.setTextColor(titleColor);
			_title.setLayoutParams(labelp);

		}

		// Footer calls pass a null bitmap, so footers hold no logo.
		if (bitmap != null)
			panel.addView(logoView);
		// the title text is only shown in the main app footer
		if (type != 1 && paneltype == Constants.PANELTYPE.ROOT) {
			panel.addView(_title);
		}
		// The row background is coloured only for root panels; other panels keep the row's own
		// background.
		_title.setBackgroundColor(color);
		if (paneltype == Constants.PANELTYPE.ROOT) {
			panel.setBackgroundColor(color);
		}

	}

	/**
	 * Rebuilds the header row. When sponsors are on top and the layout shows ads, the header is
	 * left empty because the ads strip takes that place. Otherwise the image is the current ad
	 * picked by getImage, falling back to the decoded titleimage resource cached per orientation.
	 */
	public void setTitle(String title, String titleimage, int eventId) {
		clearHFPanel(_headerfm);
		if (Application.getTheConM(eventId).GetSponsorOnTop()) {
			if (_container.getLayout().isSkipAdd() == false) {
				return;
			}
		}

		if ((title = title.trim()) == null)
			return;

		// Type 1 makes setHFPanel build a header row rather than a footer.
		int type = 1;
		
		Bitmap bitmap = null;
		if (titleimage != null) {

			Activity activity = this._Activity;
			Application.getTheAM(eventId).Refresh();
			// getImage returns null on any exception, which sends control to the cached resource
			// fallback.
			bitmap = getImage(Application.getTheAM(eventId).GetPtAd(), ADDConstants.PANEL.ADS_HEIGHT);
			if (bitmap == null) {
				int orientation = activity.getResources().getConfiguration().orientation;
				// The cache is keyed by orientation, so portrait and landscape each decode the
				// resource once and reuse it afterwards.
				if (_headerbmp.containsKey(orientation)) {
					bitmap = _headerbmp.get(orientation);
				} else {
					bitmap = BitmapFactory.decodeResource(
							activity.getResources(),
							ADDUtil.getResource(titleimage));
					_headerbmp.put(Integer.valueOf(orientation), bitmap);
				}
			}
			if (bitmap == null) {
				int orientation = activity.getResources().getConfiguration().orientation;
				if (_headerbmp.containsKey(orientation)) {
					bitmap = _headerbmp.get(orientation);
				} else {
					bitmap = BitmapFactory.decodeResource(
							activity.getResources(),
							ADDUtil.getResource(titleimage));
					_headerbmp.put(Integer.valueOf(orientation), bitmap);
				}

			}
		}
		// The bitmap's raw height is recorded now; when the logo is measured, its onMeasure
		// replaces it with the scaled height.
		if (Application.getTheLM().getActiveLayout() != null) {
			if (bitmap != null)
				Application.getTheLM().getActiveLayout()
						.setLastHeight(bitmap.getHeight(),type);
		}
		setHFPanel(this._Activity, _headerfm, title, bitmap, _panelType,
				type, headerColor, null, eventId);
	}

	/**
	 * Picks the ad bitmap whose integer width-to-height ratio reaches the screen's
	 * width-to-ad-height ratio in dp, trying slots 1, 3, 2 and 4 in that order. For example, on a
	 * 360 dp screen with adHeight 50 the target is 7, so a 728 by 90 image (ratio 8) in slot 1
	 * wins. If none reaches it, slot 4 is returned even if null. Any exception is reported and
	 * gives null.
	 */
	Bitmap getImage(DAOAdData adData, int adHeight) {
		try {
			int adWidth = 0;
			int screenWidth = 0;
			int ImageRatio1 = 0;
			int ImageRatio2 = 0;
			int ImageRatio3 = 0;
			int ImageRatio4 = 0;
			Display display = _Activity.getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			// Integer division, so the target ratio is rounded down.
			adWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getDpiFromPxl(screenWidth) / adHeight;

			Application.getTheApp().GetDeviceFactory().GetUtil();

			Bitmap imgBitmap1 = (Bitmap)adData._imgBitmap;
			if (imgBitmap1 != null)
				ImageRatio1 = imgBitmap1.getWidth() / imgBitmap1.getHeight();

			Bitmap imgBitmap3 = (Bitmap)adData._imgBitmap3;
			if (imgBitmap3 != null)
				ImageRatio3 = imgBitmap3.getWidth() / imgBitmap3.getHeight();
			// Empty slots are filled on the ad object itself, slot 2 from slot 3 and then slot 4
			// from slot 2, so later calls see the filled slots.
			if (adData._imgBitmap2 == null) {
				adData._imgBitmap2 = adData._imgBitmap3;
			}

			Bitmap imgBitmap2 = (Bitmap)adData._imgBitmap2;
			if (imgBitmap2 != null)
				ImageRatio2 = imgBitmap2.getWidth() / imgBitmap2.getHeight();
			if (adData._imgBitmap4 == null) {
				adData._imgBitmap4 = adData._imgBitmap2;
			}

			Bitmap imgBitmap4 = (Bitmap)adData._imgBitmap4;
			if (imgBitmap4 != null)
				ImageRatio4 = imgBitmap4.getWidth() / imgBitmap4.getHeight();
			int compositRatio = adWidth;
			if (ImageRatio1 >= compositRatio) {
				return (Bitmap)adData._imgBitmap;
			} else if (ImageRatio3 >= compositRatio) {
				return (Bitmap)adData._imgBitmap3;
			} else if (ImageRatio2 >= compositRatio) {
				return (Bitmap)adData._imgBitmap2;
			} else if (ImageRatio4 >= compositRatio) {
				return (Bitmap)adData._imgBitmap4;
			} else {
				return (Bitmap)adData._imgBitmap4;
			}

		} catch (Exception ex) {
			RenvoliaException.InnerException(ex);
		} 
		return null;
	}

	/**
	 * The first call builds a bold, upper-cased, single-line marquee label. Later calls only
	 * change its text, without upper-casing. A later call expects a TextView at index 0, or at
	 * index 1 once the bar has other children, which matches showHome inserting its button at the
	 * front. Calling it after the icons are added breaks that layout.
	 */
	public void setLytTitle(String lytTitle) {
		int textviewindex = 0;
		if (_lytfm.getChildCount() == 0) {
			TextView titleLabel = new TextView(_Activity);
			titleLabel.setText(lytTitle.toUpperCase());
			titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					ADDConstants.FieldSettings.LYT_HDR_FONTSIZE);
			titleLabel.setTypeface(titleLabel.getTypeface(), Typeface.BOLD);
			titleLabel.setTextColor(themeColors
					.getColor("THEME_COLOR1"));
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			titleLabel.setGravity(Gravity.CENTER);
			titleParams.gravity = Gravity.CENTER;
			titleLabel.setLayoutParams(titleParams);
			// set single line to be in marquee format
			titleLabel.setLines(1);
			titleLabel.setMaxLines(1);
			titleLabel.setHorizontalScrollBarEnabled(true);
			titleLabel.setMarqueeRepeatLimit(1);
			titleLabel.setInputType(0);
			// A marquee only animates while its TextView is selected, so this starts the scrolling
			// text.
			titleLabel.setSelected(true);
			titleLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			_lytfm.removeAllViews();
			_lytfm.addView(titleLabel);
			_lytfm.setGravity(Gravity.CENTER);
		} else {
			if (_lytfm.getChildCount() > 1) {
				textviewindex = 1;
			}
			TextView lytTitleLabel = (TextView) _lytfm
					.getChildAt(textviewindex);
			lytTitleLabel.setText(lytTitle);
		}
	}

	/**
	 * Footer rows use type 2. A null footer leaves the row empty after clearing it, and invalidate
	 * redraws it either way.
	 */
	public void setFooter(String footer, String footerimage, int eventId) {
		clearHFPanel(_footerfm);
		if (footer != null)
			setHFPanel(this._Activity, _footerfm, footer, null, _panelType,
					2, footerColor, null, eventId);

		_footerfm.invalidate();
	}

	/**
	 * Decoded once with the first caller's resources and reused by every panel afterwards.
	 */
	public static Bitmap getNotificationBitmap(Activity activity) {
		if (_notificationbmp == null) {
			_notificationbmp = BitmapFactory.decodeResource(
					activity.getResources(),
					ADDUtil.getResource("notification.png"));
		}
		return _notificationbmp;
	}

	/**
	 * Also builds this panel's spinner column the first time it is called. Only the two known
	 * image names return a bitmap, each decoded once and shared; any other name returns null. A
	 * null syncimage throws at equals.
	 */
	public Bitmap getSyncBitmap(Activity activity, String syncimage) {
		if (_myProgress == null) {
			_myProgress = new LinearLayout(activity);
			_myProgress.setOrientation(LinearLayout.VERTICAL);
            ProgressBar smallProgressBar = new ProgressBar(activity,null,android.R.attr.progressBarStyleSmallInverse);
			ProgressBar leftProgressBar = new ProgressBar(activity,null,android.R.attr.progressBarStyleSmall);

			_myProgress.addView(smallProgressBar);
			_myProgress.addView(leftProgressBar);

		}
		if (syncimage.equals("updatedark.png")) {
			if (_syncBitmap == null) {
				_syncBitmap = BitmapFactory.decodeResource(
						activity.getResources(),
						ADDUtil.getResource(syncimage));
			}
			return _syncBitmap;
		}
		if (syncimage.equals("syncing.png")) {
			if (_syncInProgressBitmap == null) {
				_syncInProgressBitmap = BitmapFactory.decodeResource(activity
						.getResources(), ADDUtil.getResource(syncimage));
			}

			return _syncInProgressBitmap;
		}
		return null;
	}

	/**
	 * Passing false does nothing. The first true call adds one notification button to the right of
	 * the header; later true calls only set the flag.
	 */
	public void showNotification(boolean show, String Notification, int eventId) {

		if (show == true) {

			if (_notificationvisible == false) {

				// create Icon with alarm

				Bitmap notificationbmp = getNotificationBitmap(_Activity);

				final BitmapDrawable drawable = new BitmapDrawable(
						notificationbmp);
				drawable.setGravity(Gravity.CENTER);
				ImageButton imgButton = new ImageButton(_Activity);
				imgButton.setImageDrawable(drawable);

				int pxlmarginNoti = ((ADDInfo) Application.getTheApp()
						.getDeviceInfo()).getPxlFromDpi(1);
				imgButton.setPadding(pxlmarginNoti, 0, pxlmarginNoti,
						pxlmarginNoti);
				imgButton.setBackgroundColor(Color.WHITE);
				imgButton.setHapticFeedbackEnabled(true);
				int NOTTextPadding = 0;
				imgButton.setTag("NOTIFY");
				// The NOTIFY tag makes ClickHandler open the notifications for the active layout's
				// event.
				imgButton.setOnClickListener(new ClickHandler());
				LinearLayout.LayoutParams notphotop = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 0.0f);
				notphotop.rightMargin = ((ADDInfo) Application.getTheApp()
						.getDeviceInfo())
						.getPxlFromDpi(NOTTextPadding);
				notphotop.gravity = Gravity.CENTER;
				notphotop.height = ((ADDInfo) Application.getTheApp()
						.getDeviceInfo())
						.getPxlFromDpi(ADDConstants.PANEL.NOTIF_ICONHEIGHT);
				imgButton.setLayoutParams(notphotop);
				// Add the DPI to keep the Notification title at the centre

				// An empty header (sponsors on top, or no title image) has no logo to pad.
				ImageView iv = (ImageView) _headerfm.getChildAt(0);
				if (iv != null) {
					LinearLayout.LayoutParams headerp = (LinearLayout.LayoutParams) iv
							.getLayoutParams();
					// The left padding is half of the button's horizontal padding plus the icon width,
					// read as dp. For example, 4 + 45 + 4 + 0 gives 26 after integer halving. Padding
					// the logo by this amount keeps the header image centred once the button is added
					// to its right.
					int icontextdpi = ((imgButton.getPaddingLeft()
							+ ADDConstants.PANEL.NOTIF_ICONWIDTH
							+ imgButton.getPaddingRight() + NOTTextPadding) / 2);
					iv.setPadding(((ADDInfo) Application.getTheApp()
							.getDeviceInfo()).getPxlFromDpi(icontextdpi), 0, 0, 0);
				}

				// Appended after the logo, so the button sits at the right end of the header row.
				_headerfm.addView(imgButton);

			}

			_notificationvisible = true;
		}
	}

	/**
	 * Enqueues the change on the application's queue instead of running it now, using the default
	 * home image.
	 */
	public void showHome(boolean visible) {

		Runnable code = new Runnable() {
			@Override
			public void run() {
				showHome(visible, "addhomedark.png");
			}
		};
		Application.getTheApp().Enqueue(code);
	}

	/**
	 * When hidden, a transparent 128 by 128 bitmap and a placeholder tag keep the button's slot in
	 * the bar, so the other icons do not shift, while ClickHandler ignores taps on it. The button
	 * is created once and inserted at index 0, at the left of the title bar.
	 */
	public void showHome(final boolean visible, String homeimage) {

		Bitmap homebmp;
		if (homeimage == null)
			homeimage = "addhomedark.png";

		if (visible) {
			homebmp = BitmapFactory.decodeResource(_Activity.getResources(),
					ADDUtil.getResource(homeimage));
		} else {
			homebmp = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
			homebmp.eraseColor(Color.TRANSPARENT);
		}
		final BitmapDrawable drawable = new BitmapDrawable(homebmp);
		drawable.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams synchtmlp;
		ImageButton imgButton;

		if (_homeView != null)
			imgButton = (ImageButton) _homeView;
		else
			imgButton = new ImageButton(_Activity) {
				// Draws a 3 px outline in LYTHDR_BGCOLOR, the title bar's own background colour.
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// the outer rectangle
					Rect r = new Rect();
					Paint paint = new Paint();
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(themeColors
							.getColor("LYTHDR_BGCOLOR"));
					paint.setStrokeWidth(3);
					getLocalVisibleRect(r);
					canvas.drawRect(r, paint);
				}
			};
		imgButton.setImageDrawable(drawable);
		imgButton.bringToFront();
		imgButton.setHapticFeedbackEnabled(true);
		if (visible == true) {
			imgButton.setTag("HOME");
			imgButton.setColorFilter(themeColors.getColor("THEME_COLOR1"));
		} else
			imgButton.setTag("HOMEPLACEHOLDER");
		imgButton.setOnClickListener(new ClickHandler());
		synchtmlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 0.0f);
		synchtmlp.gravity |= Gravity.LEFT;
		synchtmlp.height = ((ADDInfo) Application.getTheApp()
				.getDeviceInfo()).getPxlFromDpi(25);
		// The button is square plus its left padding. For example, if 25 dp comes to 75 px and the
		// left padding is 12 px, the width is 87 px. The padding is read before the vertical
		// padding is zeroed below.
		synchtmlp.width = synchtmlp.height + imgButton.getPaddingLeft();
		imgButton.setLayoutParams(synchtmlp);
		imgButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgButton.setBackgroundColor(Color.TRANSPARENT);
		imgButton.setPadding(imgButton.getPaddingLeft(),
				0,
				imgButton.getPaddingRight(),
				0);
		if (_homeView == null) {
			_homeView = imgButton;
			_lytfm.addView(imgButton, 0);
		}

	}

	public void setSyncProgress(boolean showProgress) {
		_syncProgress = showProgress;
	}
	
	public boolean getSyncProgress(){
		return _syncProgress;
	}

	/**
	 * Enqueues the change on the application's queue instead of running it now, using the default
	 * sync image.
	 */
	public void showSync(boolean visible) {

		Runnable code = new Runnable() {
			@Override
			public void run() {
				showSync(visible, "updatedark.png");
			}
		};
		Application.getTheApp().Enqueue(code);
	}

	/**
	 * With visible true, the sync icon is shown or updated. With false, the method calls itself
	 * once with visible true and the syncing image, which hides the icon and shows a spinner. The
	 * inner call sets _syncVisible to true, and the outer call's final assignment then leaves it
	 * false.
	 */
	public void showSync(final boolean visible, String syncimage) {
		boolean indeterminate = false;
		if (syncimage == null)
			syncimage = "updatedark.png";

		if (visible) {
			// create Icon with sync
			Bitmap syncbmp = null;
			// Besides returning the bitmap, this call makes sure _myProgress exists before the
			// posted runnable uses it.
			syncbmp = getSyncBitmap(_Activity, syncimage);
			final BitmapDrawable drawable = new BitmapDrawable(syncbmp);
			drawable.setGravity(Gravity.CENTER);

			ImageButton imgButton;
			LinearLayout.LayoutParams synchtmlp;
			if (_syncView != null) {
				imgButton = (ImageButton) _syncView;
			} else {
				imgButton = new ImageButton(_Activity) {
					@Override
					protected void onDraw(Canvas canvas) {
						super.onDraw(canvas);
						{
							// the outer rectangle
							Rect r = new Rect();
							Paint paint = new Paint();
							paint.setStyle(Paint.Style.STROKE);
							// The outline is drawn in a transparent colour, so nothing shows.
							paint.setColor(Color.TRANSPARENT);

							paint.setStrokeWidth(3);
							getLocalVisibleRect(r);

							canvas.drawRect(r, paint);

						}
					}
				};
			}
			imgButton.setImageDrawable(drawable);
			imgButton.bringToFront();
			imgButton.setHapticFeedbackEnabled(true);
			// The tag is SYNC in both modes, so tapping the icon opens SettingsDialog.
			imgButton.setTag("SYNC");
			imgButton.setOnClickListener(new ClickHandler());
			synchtmlp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f);
			synchtmlp.gravity = Gravity.RIGHT;
			synchtmlp.height = ((ADDInfo) Application.getTheApp()
					.getDeviceInfo()).getPxlFromDpi(25);
			synchtmlp.width = synchtmlp.height;
			synchtmlp.width = synchtmlp.height + imgButton.getPaddingRight();
			imgButton.setLayoutParams(synchtmlp);
			// The title bar's fixed height is changed to the icon height, so the bar shrinks or
			// grows to 25 dp once the sync icon is shown.
			_lytfm.getLayoutParams().height = synchtmlp.height;
			int synchteprightpadding = ((imgButton.getPaddingLeft()
					+ imgButton.getPaddingRight() + 0) / 2);
			int SYNCPROGPADDING = ((ADDInfo) Application.getTheApp()
					.getDeviceInfo())
					.getPxlFromDpi(synchteprightpadding);
			imgButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgButton.setBackgroundColor(Color.TRANSPARENT);
			imgButton.setPadding(imgButton.getPaddingLeft(),
					0,
					imgButton.getPaddingRight(),
					0);
			if (_syncView == null) {
				_syncView = imgButton;
				_lytfm.addView(imgButton);

			}
			// The spinner column gets 12 dp of right padding so it does not touch the bar's edge.
			int rightPaddingSyncIcon = ((ADDInfo) Application.getTheApp()
					.getDeviceInfo()).getPxlFromDpi(12);

			if (syncimage == "syncing.png")
				indeterminate = true;
			// In spinner mode the icon is hidden. Otherwise it is added back if it was removed
			// from the bar, then shown.
			if (indeterminate) {
				imgButton.setVisibility(View.GONE);
			} else {
				if (_lytfm.indexOfChild(imgButton) == -1)
					_lytfm.addView(imgButton);
				imgButton.setVisibility(View.VISIBLE);
			}
			// Copied into a final local so the posted runnable can read it.
			final boolean syncInProgress = indeterminate;
			// The spinner update is posted to the UI thread. It uses a small inverse spinner by
			// default and the normal one when the screen has a grid menu.
			_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (syncInProgress) {
						// The spinner column is added to the bar only once, after the existing
						// icons.
						if (_lytfm.indexOfChild(_myProgress) == -1) {
							_lytfm.addView(_myProgress);
							_myProgress.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
							_myProgress.setPadding(0, 0, rightPaddingSyncIcon, 0);
						}
						_myProgress.setVisibility(View.VISIBLE);
						if (((ADDScreenActivity) _Activity).get_screen().HasCompositeType(
                                Constants.CompositeType.MENU,
                                Constants.MenuStyle.GRID)) {
							_myProgress.getChildAt(0).setVisibility(
									View.GONE);
							_myProgress.getChildAt(1).setVisibility(
									View.VISIBLE);
						} else {
							_myProgress.getChildAt(1).setVisibility(
									View.GONE);
							_myProgress.getChildAt(0).setVisibility(
									View.VISIBLE);
						}

					} else {
						// _myProgress exists here because getSyncBitmap created it earlier in this
						// call.
						_myProgress.setVisibility(View.GONE);
					}
				}
			});

			// Centres the bar's contents after the icon and spinner changes.
			_lytfm.setGravity(Gravity.CENTER);
		} else {
			showSync(true, "syncing.png");
		}
		_syncVisible = visible;
	}

	/**
	 * Enqueues the change on the application's queue instead of running it now, using the default
	 * side menu image.
	 */
	public void showSlideMenu(boolean visible) {

		Runnable code = new Runnable() {
			@Override
			public void run() {
				showSlideMenu(visible, "sidemenudark.png");
			}
		};
		Application.getTheApp().Enqueue(code);
	}

	/**
	 * Works like showHome but appends the button at the end of the bar and gives it the slide menu
	 * id. When visible, the decoded icon is copied into a mutable bitmap, because Canvas needs
	 * one, and then drawn onto itself through a SRC_IN colour filter. That turns every opaque
	 * pixel THEME_COLOR1 and keeps the alpha.
	 */
	public void showSlideMenu(final boolean visible, String slideMenuImage) {

		Bitmap slideMenuBMP;
		if (slideMenuImage == null)
			slideMenuImage = "sidemenudark.png";

		if (visible) {
			slideMenuBMP = BitmapFactory.decodeResource(_Activity.getResources(),
					ADDUtil.getResource(slideMenuImage)).copy(Bitmap.Config.ARGB_8888, true);
			Paint p = new Paint();		
			ColorFilter filter;
			filter = new PorterDuffColorFilter(themeColors.getColor("THEME_COLOR1"),PorterDuff.Mode.SRC_IN);
			p.setColorFilter(filter);			
			Canvas canvas = new Canvas(slideMenuBMP);
		    canvas.drawBitmap(slideMenuBMP, 0, 0, p);

		} else {
			slideMenuBMP = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
			slideMenuBMP.eraseColor(Color.TRANSPARENT);
		}
		final BitmapDrawable drawable = new BitmapDrawable(slideMenuBMP);
		drawable.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams synchtmlp;
		ImageButton imgButton;

		if (_slideMenuView != null)
			imgButton = (ImageButton) _slideMenuView;
		else
			imgButton = new ImageButton(_Activity) {
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// the outer rectangle
					Rect r = new Rect();
					Paint paint = new Paint();
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(themeColors
							.getColor("LYTHDR_BGCOLOR")); 
					paint.setStrokeWidth(3);
					getLocalVisibleRect(r);
					canvas.drawRect(r, paint);
				}
			};
		imgButton.setImageDrawable(drawable);
		imgButton.bringToFront();
		imgButton.setHapticFeedbackEnabled(true);
		if (visible == true) {
			// Only the visible tag is handled by ClickHandler, which then loads the side menu and
			// opens the drawer.
			imgButton.setTag("SLIDEMENU");
		} else
			imgButton.setTag("SLIDEMENUPLACEHOLDER");
		imgButton.setOnClickListener(new ClickHandler());
		imgButton.setId(ADDConstants.CustomR.id.SlideMenuIcon());
		synchtmlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 0.0f);
		synchtmlp.gravity |= Gravity.RIGHT;
		synchtmlp.height = ((ADDInfo) Application.getTheApp()
				.getDeviceInfo()).getPxlFromDpi(25);
		synchtmlp.width = synchtmlp.height + imgButton.getPaddingRight();
		imgButton.setLayoutParams(synchtmlp);
		imgButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgButton.setBackgroundColor(Color.TRANSPARENT);
		imgButton.setPadding(imgButton.getPaddingLeft(),
				0,
				imgButton.getPaddingRight(),
				0);
		if (_slideMenuView == null) {
			_slideMenuView = imgButton;
			_lytfm.addView(imgButton);
		}

	}

	/**
	 * Enqueues the change on the application's queue instead of running it now, using the default
	 * info image.
	 */
	public void showGuide(boolean visible) {

		Runnable code = new Runnable() {
			@Override
			public void run() {
				showGuide(visible, "info.png");
			}
		};
		Application.getTheApp().Enqueue(code);
	}

	/**
	 * Same tinting and placeholder pattern as showSlideMenu. The GUIDE tag makes ClickHandler
	 * start the active layout's guide activity.
	 */
	public void showGuide(final boolean visible, String showGuideImage) {

		Bitmap showGuideBMP;
		if (showGuideImage == null)
			showGuideImage = "info.png";

		if (visible) {
			showGuideBMP = BitmapFactory.decodeResource(_Activity.getResources(),
					ADDUtil.getResource(showGuideImage)).copy(Bitmap.Config.ARGB_8888, true);
			Paint p = new Paint();		
			ColorFilter filter;
			filter = new PorterDuffColorFilter(themeColors.getColor("THEME_COLOR1"),PorterDuff.Mode.SRC_IN);
			p.setColorFilter(filter);			
			Canvas canvas = new Canvas(showGuideBMP);
		    canvas.drawBitmap(showGuideBMP, 0, 0, p);

		} else {
			showGuideBMP = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
			showGuideBMP.eraseColor(Color.TRANSPARENT);
		}
		final BitmapDrawable drawable = new BitmapDrawable(showGuideBMP);
		drawable.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams synchtmlp;
		ImageButton imgButton;

		if (_showGuideView != null)
			imgButton = (ImageButton) _showGuideView;
		else
			imgButton = new ImageButton(_Activity) {
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// the outer rectangle
					Rect r = new Rect();
					Paint paint = new Paint();
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(themeColors
							.getColor("LYTHDR_BGCOLOR")); 
					paint.setStrokeWidth(3);
					getLocalVisibleRect(r);
					canvas.drawRect(r, paint);
				}
			};
		imgButton.setImageDrawable(drawable);
		imgButton.bringToFront();
		imgButton.setHapticFeedbackEnabled(true);
		if (visible == true) {
			imgButton.setTag("GUIDE");
		} else
			imgButton.setTag("GUIDEPLACEHOLDER");
		imgButton.setOnClickListener(new ClickHandler());
		imgButton.setId(ADDConstants.CustomR.id.GuideMenuIcon());
		synchtmlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 0.0f);
		synchtmlp.gravity |= Gravity.RIGHT;
		synchtmlp.height = ((ADDInfo) Application.getTheApp()
				.getDeviceInfo()).getPxlFromDpi(25);
		synchtmlp.width = synchtmlp.height + imgButton.getPaddingRight();
		imgButton.setLayoutParams(synchtmlp);
		imgButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgButton.setBackgroundColor(Color.TRANSPARENT);
		imgButton.setPadding(imgButton.getPaddingLeft(),
				0,
				imgButton.getPaddingRight(),
				0);
		if (_showGuideView == null) {
			_showGuideView = imgButton;
			_lytfm.addView(imgButton);
		}
	}

	public void addWatermark(String watermarkImage,
			final float watermarkOpaque) {

		if (!(_watermarkView == null) && (watermarkImage.length() != 0)) {
			try {
				Drawable imageDrawable = null;
				if (watermarkImage.startsWith("./")
						|| watermarkImage.startsWith("../")
						|| watermarkImage.startsWith("http://")
						|| watermarkImage.startsWith("https://")) {

					Cookie cookie = new Cookie("GET_IMAGE", "",
							_watermarkView,Application.getMasterEventId());
					ImageMgr.getImage(cookie, watermarkImage, new INotify() {
						@Override
						public void Notify(ExecutionContext ex,
								Response response) {
							Cookie ck = (Cookie) ex.getCookie();
							ImageView imgVw = (ImageView) ck.getContext2();
							// The image is applied only when the response reports error code 0 and
							// returns non-empty bytes; otherwise the view keeps whatever it showed
							// before.
							if (response.getError().getErrorCode() == 0) {
								if (response != null) {
									byte[] result = (byte[]) response
											.getRetObject();
									if (result != null && result.length != 0) {
										Bitmap bitmap = BitmapFactory
												.decodeByteArray(result, 0,
														result.length);
										imgVw.setImageDrawable(new BitmapDrawable( bitmap));
										imgVw.invalidate();

										_watermarkView = imgVw;

										int alpha = Math.round(watermarkOpaque* 255);
										_watermarkView.setAlpha(alpha);
									}
								}
							}
						}
					});

				} else {
					imageDrawable = _Activity.getResources()
							.getDrawable(ADDUtil.getResource(watermarkImage));
					if (imageDrawable != null) {
						_watermarkView.setImageDrawable(imageDrawable);
						//converted alpha value from 0-1 to 0-255
						int alpha = Math.round(watermarkOpaque * 255);
						_watermarkView.setAlpha(alpha);

					}
				}

			} catch (Exception ex) {
			}

		}
	}
	
	/**
	 * Same loading rules as addWatermark. When a remote fetch fails or returns no bytes, the main
	 * panel's body is given the download-failure background colour instead.
	 */
	public void addDashBoardBGImage(String dashBoardBGImage,
			final float dashBoardBGImageOpaque) {

		if (!(_dashboardBGImageView == null) && (dashBoardBGImage.length() != 0)) {
			try {
				Drawable imageDrawable = null;
				if (dashBoardBGImage.startsWith("./")
						|| dashBoardBGImage.startsWith("../")
						|| dashBoardBGImage.startsWith("http://")
						|| dashBoardBGImage.startsWith("https://")) {

					Cookie cookie = new Cookie("GET_IMAGE", "",
							_dashboardBGImageView,Application.getMasterEventId());
					ImageMgr.getImage(cookie, dashBoardBGImage, new INotify() {
						@Override
						public void Notify(ExecutionContext ex,
								Response response) {
							Cookie ck = (Cookie) ex.getCookie();
							ImageView imgVw = (ImageView) ck.getContext2();
							if (response.getError().getErrorCode() == 0) {
								if (response != null) {
									byte[] result = (byte[]) response
											.getRetObject();
									if (result != null && result.length != 0) {
										Bitmap bitmap = BitmapFactory
												.decodeByteArray(result, 0,
														result.length);
										imgVw.setImageDrawable(new BitmapDrawable(bitmap));
										imgVw.invalidate();

										_dashboardBGImageView = imgVw;

										int alpha = Math.round(dashBoardBGImageOpaque* 255);
										_dashboardBGImageView.setAlpha(alpha);
										// The main panel's body is redrawn so the new image shows
										// behind the content.
										_container.getmainpanel().getLytBodyManager().invalidate();
									
									} else {
										_container.getmainpanel().getLytBodyManager().setBackgroundColor(themeColors
												.getColor("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR_WITH_DOWNLOAD_FAILURE"));	
										_container.getmainpanel().getLytBodyManager().invalidate();
									}
								}
							} else {
						
								_container.getmainpanel().getLytBodyManager().setBackgroundColor(themeColors
										.getColor("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR_WITH_DOWNLOAD_FAILURE"));
								_container.getmainpanel().getLytBodyManager().invalidate();
							}
						}
					});

				} else {
					imageDrawable = _Activity.getResources()
							.getDrawable(ADDUtil.getResource(dashBoardBGImage));
					if (imageDrawable != null) {
						_dashboardBGImageView.setImageDrawable(imageDrawable);
						//converted alpha value from 0-1 to 0-255
						int alpha = Math.round(dashBoardBGImageOpaque * 255);
						_dashboardBGImageView.setAlpha(alpha);

					}
				}

			} catch (Exception ex) {
			}

		}
	}

	/**
	 * Enqueues the change on the application's queue instead of running it now, using the default
	 * search image.
	 */
	public void showAdvancedSearch(boolean visible) {

		Runnable code = new Runnable() {
			@Override
			public void run() {
				showAdvancedSearch(visible, "searchdark.png");
			}
		};
		Application.getTheApp().Enqueue(code);
	}

	/**
	 * Same placeholder pattern as showHome but without tinting, and the button is appended at the
	 * end of the bar. The ADVSEARCH tag makes ClickHandler send the active layout a search event.
	 */
	public void showAdvancedSearch(boolean visible, String AdvSearchImage) {

		Bitmap AdvSearchBMP;

		if (AdvSearchImage == null)
			AdvSearchImage = "searchdark.png";
		if (visible) {
			AdvSearchBMP = BitmapFactory.decodeResource(_Activity.getResources(),
					ADDUtil.getResource(AdvSearchImage));
		} else {
			AdvSearchBMP = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
			AdvSearchBMP.eraseColor(Color.TRANSPARENT);
		}
		final BitmapDrawable drawable = new BitmapDrawable(AdvSearchBMP);
		drawable.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams synchtmlp;
		ImageButton imgButton;

		if (_advSearchView != null)
			imgButton = (ImageButton)_advSearchView;
		else
			imgButton = new ImageButton(_Activity) {
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// the outer rectangle
					Rect r = new Rect();
					Paint paint = new Paint();
					paint.setStyle(Paint.Style.STROKE);				
					paint.setColor(themeColors.getColor("LYTHDR_BGCOLOR")); 
					paint.setStrokeWidth(3);
					getLocalVisibleRect(r);
					canvas.drawRect(r, paint);					

				}
			};
			
		imgButton.setImageDrawable(drawable);
		imgButton.bringToFront();
		imgButton.setHapticFeedbackEnabled(true);
		if (visible == true) {
			imgButton.setTag("ADVSEARCH");
		}
		else
			imgButton.setTag("ADVSEARCHPLACEHOLDER");
		imgButton.setOnClickListener(new ClickHandler());
		 synchtmlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 0.0f);
		synchtmlp.gravity |= Gravity.RIGHT;
		synchtmlp.height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25);
		synchtmlp.width = synchtmlp.height +imgButton.getPaddingRight();
		imgButton.setLayoutParams(synchtmlp);
		imgButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgButton.setBackgroundColor(Color.TRANSPARENT);
		imgButton.setPadding(imgButton.getPaddingLeft(), 
				0,
				imgButton.getPaddingRight(), 
				0 );
		if (_advSearchView == null) {
			_advSearchView = imgButton;
			_lytfm.addView(imgButton);
		}

	}

	/**
	 * Dispatches on the tag string that each show method sets before attaching this listener.
	 * Placeholder tags match no branch, so hidden icons do nothing when tapped. A view with no tag
	 * would throw at equals.
	 */
	class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			String tag = (String) view.getTag();

			if (tag.equals("SYNC")) {
				// sync UI
				SettingsDialog options = new SettingsDialog(view.getContext());
				options.show();

			} else if (tag.equals("HOME")) {
				try{
					// go to main dashboard layout
					int eventId = Application.getTheLM().getActiveLayout().getEventId();
					// The master event goes straight to the master home. Any other event first
					// adjusts the layout stack, then goes to the current event's home. Exceptions
					// are only logged.
					if(eventId == Application.getMasterEventId()){
						Application.getTheLM().goMasterHomeAndRefresh(Application.getMasterEventId());
					}else{
						Application.getTheLM().manageStackForRevertToEventHome();
						Application.getTheLM().goHomeAndRefresh(Application.getCurrentEventId());
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else if (tag.equals("SLIDEMENU")) {
				// load the side menu into the drawer and open it
				int eventId = Application.getTheLM().getActiveLayout().getEventId();
				// Drawer views exist only on a root panel in drawer mode; elsewhere _drawerLyt is
				// null and the tap does nothing. If loading the menu fails, the error is logged
				// and the drawer still opens.
				int SlideMenuId = Application.getTheLM().layoutForSideMenuForEvent(eventId);
				if(_drawerLyt!=null){
					try{
						if(_drawerLyt.getChildAt(0)!=null)
							_drawerLyt.removeAllViews();
						Application.getTheLM().LoadSlideMenu(SlideMenuId,eventId);
					}catch (RenvoliaException e) {
						e.printStackTrace();
					}
					// Lock mode blocks only user gestures, so this call opens the drawer even
					// though Init locked it closed.
					drawer.openDrawer(Gravity.RIGHT);
				}
			} else if (tag.equals("ADVSEARCH")) {
				Application.getTheLM().getActiveLayout().Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_INVOKE_SEARCH, -1, null, null, null, null);
			} else if (tag.equals("GUIDE")) {
				Application.getTheLM().getActiveLayout().startGuideActivity();
			} else if (tag.equals("NOTIFY")) {
				// go to Notifications
				Application
						.getTheNM(
								Application.getTheLM().getActiveLayout()
										.getEventId())
						.showNotifications(
								Application.getTheLM().getActiveLayout()
										.getEventId());

			}

		}
	}

	/**
	 * Lets the user sync now, toggle periodic sync, or switch between offline and connected work.
	 * Each toggle button's tag holds the current state as 1 or 0, which onClick uses to decide
	 * which way to switch.
	 */
	class SettingsDialog extends Dialog implements android.view.View.OnClickListener {

		public SettingsDialog(Context context) {
			super(context);
		}

		private Button cancelButton;
		private Button connectionButton;
		private Button autosyncButton;
		private Button syncnowButton;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTitle("App Data Synch");
			setContentView(ADDConstants.CustomR.layout.settingsdialog());

			TextView explanation = (TextView) findViewById(ADDConstants.CustomR.id.SettingsDialog.Explanation());
			explanation.setText("The app synchronizes automatically. Typically you do not need to manually sync.\nSelect 'Sync Now' to synchronize server data with your device.");
			explanation.setMovementMethod(LinkMovementMethod.getInstance()); 

			this.cancelButton = (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.cancelButton());
			this.connectionButton = (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.connectionButton());
			this.autosyncButton = (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.autosyncButton());
			this.syncnowButton = (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.syncnowButton());

			this.cancelButton.setOnClickListener(this);
			this.connectionButton.setOnClickListener(this);
			this.autosyncButton.setOnClickListener(this);
			this.syncnowButton.setOnClickListener(this);

			// Auto sync counts as on when the master event's config value is above 0; the button
			// then offers to disable it and is tagged 1.
			boolean autoSyncOn = (StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSync() > 0);
			if (autoSyncOn) {
				this.autosyncButton.setText(ADDConstants.CustomR.string.disable_periodic_sync());
				this.autosyncButton.setTag("1");
			} else {
				this.autosyncButton.setText(ADDConstants.CustomR.string.enable_periodic_sync());
				this.autosyncButton.setTag("0");
			}
			// get the connection status
            if (Application.WorkConnected()) {
				this.connectionButton.setText(ADDConstants.CustomR.string.work_disconnected());
				this.connectionButton.setTag("1");
			} else {
				this.connectionButton.setText(ADDConstants.CustomR.string.work_connected());
				this.connectionButton.setTag("0");
			}
		
		}

		/**
		 * Each button id is checked in its own if, so at most one block runs. Cancel has no block
		 * of its own and only reaches dismiss.
		 */
		@Override
		public void onClick(View v) {
        	int i = v.getId();
			if (i == ADDConstants.CustomR.id.SettingsDialog.syncnowButton()) {
				// A manual sync starts only when the master event has a user id above 0.
				if (Application.getUserId(Application.getMasterEventId()) > 0)
					Application.getTheVM().syncDataUser();
			}

			if (i == ADDConstants.CustomR.id.SettingsDialog.autosyncButton()) {
				ErrorObject errorObject = new ErrorObject(0, "");
				ActionRequestLocal actionRequestlocal = new ActionRequestLocal("", null, null, null, Application.getMasterEventId());

				DAOOpResult result = null;
				// Tag 1 disables periodic sync and tag 0 enables it; the returned result's message
				// is shown as a status.
				if (this.autosyncButton.getTag().toString().compareTo("1") == 0)
					result = actionRequestlocal.DisableSync(errorObject);
				else
					result = actionRequestlocal.EnableSync(errorObject);
				Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(result.getMessage());
			}
	
			if (i == ADDConstants.CustomR.id.SettingsDialog.connectionButton()){
				// Tag 1 writes 0 and keeps the offline message; tag 0 writes 1 and switches to the
				// connected message.
				String statusmessage = "You are now working offline.";
				// The offline mode config holds the work-connected flag, and the tag decides which
				// way to flip it. The dialog closes after any click.
				if (this.connectionButton.getTag().toString().compareTo("1") == 0) {
					Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_OFFLINE_MODE, "0", Application.getMasterEventId());
				} else {
					Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_OFFLINE_MODE, "1", Application.getMasterEventId());
					statusmessage = "You are now working connected.";
				}
				Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(statusmessage);
			}

			dismiss();
        }
	}
}

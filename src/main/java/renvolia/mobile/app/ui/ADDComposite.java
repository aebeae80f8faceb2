/*
 * Builds and drives the Android views for one framework Composite. It creates the composite's
 * panel, makes input and read-only controls for each property type, and moves values between those
 * controls and per-page field tables. For table views it also adds date header strips and filter
 * and floor-plan buttons; it further handles top and bottom action buttons, session ratings and
 * address-to-map dialogs. The constructor creates the panel, and setComposite must run next,
 * because nearly every view builder reads _composite and the theme colours that call loads.
 * _fieldData holds one Hashtable of FieldData per page, filled through addField; setValue and
 * getValue route through setValueToControl and getValueFromControl, while the shared text, spinner
 * and checkbox listeners call setDirty(true). Render then attaches the panel, or a height-limited
 * scroll view around it, to the container.
 */
package renvolia.mobile.app.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.component.FilterConditionListAdapter;
import renvolia.mobile.framework.ActionItem;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.DocumentManager;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.FilterConditionListDelegate;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;
import renvolia.mobile.framework.ui.TableView;

import com.tordetec.MTS2023.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.ase.widget.NumberPicker;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Concrete subclasses supply the id-only setValue and getValue pair; AddressClickHandler calls
 * that getValue to fetch the address it opens on a map.
 */
public abstract class ADDComposite implements IDevComposite, FilterConditionListDelegate {
    /**
     * Tag object put on each editable spinner so ddlSelectionListener can tell the selection
     * callback that fires once after the adapter is attached from a real user choice; only choices
     * after that first callback call setDirty(true).
     */
    class DataTag {

        /**
         * Starts true and is cleared by the first onItemSelected; nothing sets it back, so every
         * later selection callback on that spinner calls setDirty(true).
         */
        private boolean _isInstantiated = true;

        boolean get_isInstantiated() {
            return _isInstantiated;
        }

        void set_isInstantiated(boolean value) {
            this._isInstantiated = value;
        }

        DataTag() {
            super();
        }
    }

    /**
     * Container this composite is drawn into; the constructor and several methods cast it to
     * ADDContainer, so any other IDevContainer fails with a ClassCastException.
     */
    protected IDevContainer _container;
    /**
     * Panel holding this composite's views, created by createPanel in the constructor; header
     * strips, rating rows and the action panel are all added into it.
     */
    protected ADDPanel _panel;
    /**
     * Bottom action panel; stays null until createActionPanel runs, and addActionBottom,
     * addActionTextBottom, hideAction and unHideActions all reach into its field manager.
     */
    ADDPanel _actionPanel;
    Composite _composite;
    /**
     * One Hashtable per form page, indexed by page number, mapping a field id to its FieldData.
     * addField, setValue and showSectionHeader expect the Hashtable for the page to be present
     * already; getValue alone checks the page index and returns null past the end.
     */
    Vector _fieldData;
    protected LinearLayout _propContainer;
    /**
     * Composite type passed to the constructor; Render and UseScrollView compare it with the AD,
     * LISTVIEW and TABLEVIEW types.
     */
    int _type;

    /**
     * False after construction; the text, spinner and checkbox listeners change it through
     * setDirty.
     */
    protected boolean dirty;
    /**
     * One click handler shared by every bottom action button, top action tile and the
     * profile-photo edit icon; it routes each click by the view's tag.
     */
    ButtonClickHandler _bch = new ButtonClickHandler();
    /**
     * Refreshed from the FormInMaterialDesign setting on each createControlInternal call and read
     * again in getValueFromControl, which must know whether a text control is a wrapped material
     * layout or a bare EditText.
     */
    boolean _materialDesign = false;
    /**
     * Single listener instances reused for every control of the matching kind, so all of them feed
     * the same setDirty call.
     */
    TxtChngedHandler txtChngLstnr = new TxtChngedHandler();
    ddlSelectionListener ddlSlctnListnr = new ddlSelectionListener();
    checkboxSelectListener chkboxSlectlstnr = new checkboxSelectListener();
    /**
     * Screen activity taken from the container in the constructor; used as the Context for every
     * view built here and for starting intents.
     */
    Activity _activity;

    /**
     * Theme palette looked up by key name; null until setComposite runs, so any control builder
     * called earlier throws a NullPointerException.
     */
    public Constants.GetThemeColors _themeColors;

    /**
     * Filter popup currently open; filterConditionListSelectedConditionValues dismisses it when a
     * single-condition filter is chosen.
     */
    PopupWindow _filterPopupWindow = null;
    /**
     * Colour found by setTrackColor for track-name title tags; -1 means none has been found and
     * the tag keeps its drawable's own colour.
     */
    int _trackColor = -1;
    /**
     * List position restored when the filter popup opens again, updated by the delegate callback.
     */
    int filterConditionListSelectedPos = 0;
    /**
     * Anchor view, list and window of the open filter popup; reDrawFilterOptions resizes the
     * window only while all three are set, and the delegate callback clears the anchor.
     */
    View filterConditionView = null;
    ListView popUpListView = null;
    PopupWindow pw = null;

    /**
     * Order matters: the activity is read from the container before createPanel runs, and the
     * dirty flag is cleared last. _composite and _themeColors are still null here, and createPanel
     * does not touch them.
     */
    public ADDComposite(IDevContainer c, int compositeType) {
        _container = c;
        _type = compositeType;
        _activity = ((ADDContainer) _container).screen.getScreenActivity();
        createPanel(c, compositeType);
        dirty = false;
    }

    public Drawable getDrawable(String url) {
        Drawable d = null;
        String filePath = null;
        filePath = Utilities.replace(url, "/", "_");
        try {
            // If the path lookup throws, the error is logged and filePath keeps only the slash
            // replacement, with no directory prefix and with colons still in place.
            filePath = ADDConstants.Path.getPathForOthers(null) + Utilities.replace(filePath, ":", "_");
        } catch (RenvoliaException ex) {
            RenvoliaException.InnerException(ex);
        }
        d = getDrawableFromLocalPath(filePath);
        if (d == null) {
            String imagePath = StoreMgr.getDevStore(_composite.GetLayout().getEventId()).storeImage(url, filePath);
            ADDApp.getTheApp().getImagePath().put(url, imagePath);
            d = getDrawableFromLocalPath(filePath);
        }
        if (d != null) {
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        return d;
    }

    /**
     * Returns null when the file is absent; a read error is logged and also yields null, since
     * mainPic is only assigned once decoding returns.
     */
    Drawable getDrawableFromLocalPath(String filePath) {
        Drawable mainPic = null;
        FileInputStream mainImage = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            mainImage = new FileInputStream(file);
            mainPic = Drawable.createFromStream(mainImage, "src");
            mainImage.close();
        } catch (IOException ex) {
            RenvoliaException.InnerException(ex);
        }
        return mainPic;
    }

    /**
     * Opens the URL and casts its content to an InputStream; it blocks the calling thread and lets
     * URL and IO errors reach the caller.
     */
    public InputStream imageFetch(String imageURL) throws MalformedURLException, IOException {
        URL aURL = new URL(imageURL);
        return (InputStream) aURL.getContent();
    }

    /**
     * Get time format
     * Pass info to TimeWidgetData class
     */
    void initTimeWidgetData(Activity activity, Button control, ADDComposite addComposite) {
        // The platform's 24-hour setting picks the widget. Any exception raised while reading the
        // setting or building a widget creates a new 12-hour widget instead, and the chosen format
        // is traced either way.
        int timeFormat = 12;
        try {
            boolean systemTimeFormat = DateFormat.is24HourFormat(activity);
            if (systemTimeFormat)
                timeFormat = 24;
            else
                timeFormat = 12;

            if (timeFormat == 12)
                new TimeWidgetData12Hrs(activity, control, addComposite);
            else if (timeFormat == 24)
                new TimeWidgetData24Hrs(activity, control, addComposite);

        } catch (Exception ex) {
            ex.printStackTrace();
            new TimeWidgetData12Hrs(activity, control, addComposite);
        }
        Trace.WriteInfo("TimeWidgetData", "Time format: " + timeFormat);
    }

    /**
     * Delegates to the composite's getCDValue with defVal passed as the default.
     */
    public boolean getCDBoolValue(String key, boolean defVal) {
        return this._composite.getCDValue(key, defVal);
    }

    /**
     * Exposes the shared click handler so other views can route clicks through the same tag-based
     * dispatch.
     */
    public ButtonClickHandler getActionClickHandler() {
        return _bch;
    }

    /**
     * Top action items in the order added; addActionTop appends, removeAction with location 1
     * removes, and redrawActions lays them out as a grid of tiles.
     */
    List<ActionItem> actionsAtTop = new ArrayList<ActionItem>();
    /**
     * Dismissed before the top actions are redrawn and at the start of every ButtonClickHandler
     * click.
     */
    QuickAction _quickActionWindow = null;

    public void addHeader(String name, String value) {
        _composite.getCDValue("ShowHeader", true);
    }

    /**
     * Sums a fixed offset for each layout cell whose composite is type 9 or a horizontal menu. For
     * example, one type-9 composite and two horizontal menus yield 40 + 50 + 50 = 140; other cells
     * add nothing.
     */
    int getMenuSearchOffset() {
        Vector cells = _composite.GetLayout().getLayoutCells();

        int count = 0;
        for (int fd = 0; fd < cells.size(); fd++) {
            Composite composite = ((LayoutCell) cells.elementAt(fd)).getComposite();
            // Type 9 adds 40 and horizontal menus add 50.
            if (composite.getCompositeType() == 9) {
                count += 40;
            } else if (composite.getCompositeType() == Constants.CompositeType.MENU && ((Menu) composite).getMenuStyle() == Constants.MenuStyle.HORIZONTAL) {
                count += 50;
            }
        }
        return count;
    }

    /**
     * Resizes the scroll frame Render put around the panel. Height is a fraction of the display
     * height less 120 dp: if 120 dp comes to 360 px on a 1920 px display, a ratio of 0.5 gives
     * (1920 - 360) * 0.5 = 780 px. Unlike Render, any non-null Height is parsed here, so a
     * non-numeric value throws NumberFormatException.
     */
    public void ReDrawComposites() {
        ADDContainer container = (ADDContainer) _composite.get_container();

        String height = this._composite.getDAOADTComposite().Composite.Height;
        float heightRatio = 0;
        if (height != null)
            heightRatio = new Float(height);
        // Only composite types other than list and table views are resized, and a zero ratio
        // leaves the frame alone.
        if (heightRatio != 0 && UseScrollView(this._type)) {
            int maxHeight = _activity.getWindowManager().getDefaultDisplay().getHeight()
                    - ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(120);
            heightRatio = maxHeight * heightRatio;
            // The panel's root sits directly inside the ScrollView Render created, and ScrollView
            // is a FrameLayout, so this cast reaches that wrapper.
            FrameLayout sv = (FrameLayout) _panel.getRootFieldManager().getParent();
            sv.getLayoutParams().height = ((int) heightRatio);
        }
    }

    /**
     * Returns {width, height} in pixels of the default display. From API 13 the size comes from
     * Display.getSize, falling back to the older getWidth and getHeight if that method is missing
     * at run time; earlier versions read the DisplayMetrics filled above.
     */
    @TargetApi(13)
    public int[] getDeviceDimensions() {

        DisplayMetrics dm = new DisplayMetrics();
        ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = 0;
        int width = 0;

        if (android.os.Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            try {
                ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                width = size.x;
                height = size.y;
            } catch (NoSuchMethodError e) {
                height = ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getHeight();
                width = ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getWidth();
            }
        } else {
            height = dm.heightPixels;
            width = dm.widthPixels;
        }

        return new int[]{width, height};
    }

    /**
     * Root of the snapping date strip built by AddHorScrollViews; reused and emptied on each
     * rebuild so it keeps its view id, which the panel check uses to avoid adding it twice.
     */
    RelativeLayout rlvp = null;
    /**
     * Horizontal scroller holding the date cells; MoveViewToCenter and
     * reDrawHorizontalScrollHeader need it, so they only work after AddHorScrollViews has built
     * the strip.
     */
    CustomHorizontalScrollView hsView = null;
    /**
     * Width in pixels of one date cell, half the shorter screen side, set by AddHorScrollViews and
     * read by the scroll-stop listener to snap to the nearest cell.
     */
    int displayWidth = 0;
    /**
     * Container for the header built by AddHorScrollHeader; reused and cleared the same way as
     * rlvp.
     */
    LinearLayout tvScrollHdrPanel = null;
    /**
     * Rating rows and bars created by renderRatingView and filled by showRating, which therefore
     * must run after it.
     */
    LinearLayout ratingView = null;
    LinearLayout overallRating = null;
    RatingBar ratingBar;
    RatingBar overallRatingBar;
    TextView avgRatingText;
    /**
     * Instance id whose ratings showRating loaded; the rating listener writes back against it.
     */
    int sessionId;
    /**
     * True once a rating row exists for this user, which makes updateSesssionRating issue an
     * UPDATE instead of an INSERT.
     */
    Boolean ratingExists = false;

    /**
     * Recomputes the spacer widths after a size change and scrolls the strip back to the selected
     * date. The strip is only touched when both UseScrollViewHeader and ShowHeaderScrolled are
     * true: a false UseScrollViewHeader stays false, and a true one is replaced by
     * ShowHeaderScrolled.
     */
    public void reDrawHorizontalScrollHeader() {
        boolean showHeaderScrolled = this._composite.getCDValue("ShowHeaderScrolled", false);
        TextView spacer1 = null, spacer2 = null;
        boolean useScrollViewHeader = this._composite.getCDValue("UseScrollViewHeader", true);
        if (!useScrollViewHeader)
            useScrollViewHeader = useScrollViewHeader ? showHeaderScrolled : useScrollViewHeader;
        else
            useScrollViewHeader = showHeaderScrolled;
        if (useScrollViewHeader) {
            View scrollView = rlvp.findViewById(ADDConstants.CustomR.id.ScrollViewHeader.hsView());
            LinearLayout ll = (LinearLayout) scrollView.findViewById(ADDConstants.CustomR.id.ScrollViewHeader.scrollLayout());
            spacer1 = (TextView) ll.findViewById(ADDConstants.CustomR.id.ScrollViewHeader.hsvStartOffset());
            spacer2 = (TextView) ll.findViewById(ADDConstants.CustomR.id.ScrollViewHeader.hsvEndOffset());
            // find out how much space is left for the dates and fill out the width for the spacers
            int[] displayDim = getDeviceDimensions();
            // This local shadows the displayWidth field, which keeps the value from when the strip
            // was built.
            int displayWidth = displayDim[0];
            int displayHeight = displayDim[1];
            final int width;
            // Cells are half the shorter side and each spacer half of what remains, which lets a
            // cell sit in the middle of the screen. On 1080 x 1920 portrait: cell 540, spacers
            // (1080 - 540) / 2 = 270; on 1920 x 1080 landscape: cell 540, spacers 690.
            if (displayWidth > displayHeight) {
                width = displayHeight * 1 / 2;
            } else {
                width = displayWidth * 1 / 2;
            }
            int spacerWidth = (displayWidth - width) / 2;
            spacer1.setWidth(spacerWidth);
            spacer2.setWidth(spacerWidth);
            spacer1.invalidate();
            spacer2.invalidate();
            hsView.invalidate();
            int nSelected = ((TableView) _composite).getSelectedDateIndex();
            // Scrolling by index times cell width centres that cell because the start spacer pads
            // the front: index 3 with a 540 cell and 270 spacer begins at 270 + 1620 = 1890, and a
            // scroll of 1620 leaves exactly 270 pixels before it.
            final int offSetX = nSelected * width;

            // The scroll runs one second later, after the invalidated spacers have had time to lay
            // out at their new widths.
            hsView.postDelayed(new Runnable() {
                public void run() {
                    hsView.scrollTo(offSetX, 0);
                }
            }, 1000);
        }
    }

    /**
     * Image loader passed to Html.fromHtml for HTML text fields. It caches by file name only, with
     * '/' and ':' turned into '_' and no directory prefix, because openFileInput reads from the
     * app's private files directory and rejects names that contain a path separator. A missing
     * file is downloaded through the event store and read again.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        public Drawable getDrawable(String source) {
            String filePath = Utilities.replace(source, "/", "_");
            filePath = Utilities.replace(filePath, ":", "_");
            Drawable d = getDrawableFromLocalPath(filePath);
            if (d == null) {
                StoreMgr.getDevStore(_composite.GetLayout().getEventId()).storeImage(source, filePath);
                d = getDrawableFromLocalPath(filePath);
            }
            if (d != null) {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }

            return d;
        }

        // FileNotFoundException is an IOException, so a missing file lands in the empty catch and
        // returns null, which makes getDrawable above start the download.
        Drawable getDrawableFromLocalPath(String filePath) {
            Drawable mainPic = null;
            FileInputStream mainImage = null;
            try {
                mainImage = ADDComposite.this._activity.openFileInput(filePath);
                mainPic = Drawable.createFromStream(mainImage, "src");
                if (mainImage != null)
                    mainImage.close();
            } catch (IOException ex) {
            }
            return mainPic;
        }
    };

    /**
     * Builds the card-style header for table views: an optional horizontal RecyclerView of day
     * chips above a bar holding the time-zone label, the floor-plan button and the filter button.
     * ShowHeaderScrolled is forced off when UseScrollViewHeader is false.
     */
    public void AddHorScrollHeader() {
        boolean showFloorPlan = ((TableView) this._composite).showFloorPlan();
        boolean showConditions = ((TableView) this._composite).showConditions();
        boolean showHeaderScrolled = this._composite.getCDValue("ShowHeaderScrolled", false);
        boolean useScrollViewHeader = this._composite.getCDValue("UseScrollViewHeader", true);
        boolean showAdvancedSearch = ((TableView) this._composite).showAdvancedSearch();
        if (!useScrollViewHeader)
            showHeaderScrolled = useScrollViewHeader;
        // Nothing is built when there is no floor plan, no scrolled header, and conditions are off
        // or advanced search is on. For example showConditions and showAdvancedSearch true with
        // the other two flags false returns here.
        if (!showFloorPlan && !showHeaderScrolled && (!showConditions || showAdvancedSearch)) {
            return;
        }

        // The panel is created once with a fixed id and emptied on later calls, so a rebuild
        // replaces its content instead of stacking new headers.
        if (this.tvScrollHdrPanel == null) {
            tvScrollHdrPanel = new LinearLayout(_activity);
            tvScrollHdrPanel.setId(ADDConstants.CustomR.id.ScrollViewHeader.scrollHeader());
        } else {
            tvScrollHdrPanel.removeAllViews();
        }

        if (showHeaderScrolled) {

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            tvScrollHdrPanel.setLayoutParams(lp);
            tvScrollHdrPanel.setOrientation(LinearLayout.VERTICAL);  //vertical second for Filter
            tvScrollHdrPanel.setBackgroundColor(_themeColors.getColor("LYTHDR_BGCOLOR"));

            RelativeLayout hLayout = new RelativeLayout(_activity);
            RelativeLayout.LayoutParams hLayoutlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            hLayout.setLayoutParams(hLayoutlp);

            RecyclerView recyclerView = new RecyclerView(_activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(_activity, LinearLayoutManager.HORIZONTAL, false));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            recyclerView.setLayoutParams(layoutParams);

            // The RecyclerView uses a horizontal LinearLayoutManager and is centred in a
            // RelativeLayout, so a short run of days sits in the middle of the bar.
            hLayout.addView(recyclerView, layoutParams);
            Vector scrollHdrVector = ((TableView) this._composite).getscrollHeaderVector();

            int nSelected = ((TableView) this._composite).getSelectedDateIndex();
            // Chips are only added when the table view has header entries; the selected index must
            // then be a valid position in that vector.
            if (scrollHdrVector != null && scrollHdrVector.size() > 0) {
                TableView.ScrollHeader ts = (TableView.ScrollHeader) scrollHdrVector.elementAt(nSelected);
                String displayDate = ts.displayDate;
                // A global config value of 1 formats the chips in the device time zone; any other
                // value formats them in UTC.
                boolean useDeviceTZ = StoreMgr.getGlobalConfig(this._composite.GetLayout().getEventId()).GetMCUseDeviceTZ() == 1;

                DateRecyclerViewAdapter adapter = new DateRecyclerViewAdapter(_activity, scrollHdrVector, nSelected, useDeviceTZ);

                adapter.setClickListener(new ViewHolderClickListener() {
                    // A tapped chip moves the table to that date, resets the list selection to the
                    // first row, refreshes, and moves the chip highlight; the optional
                    // selected-date label gets the chip's display text.
                    public void onItemClick(View view, int position) {
                        ((TableView) ADDComposite.this._composite).shouldDoPrevNextOfDate(position);
                        ((TableView) ADDComposite.this._composite).setSelection(0);
                        ((TableView) ADDComposite.this._composite).Refresh(null);
                        adapter.setSelectedIndex(position);

                        if (_txtSelectedDate != null) {
                            TableView.ScrollHeader ts = (TableView.ScrollHeader) scrollHdrVector.elementAt(position);
                            _txtSelectedDate.setText(ts.displayDate);
                        }
                    }
                });

                recyclerView.setAdapter(adapter);
                tvScrollHdrPanel.addView(hLayout);
                recyclerView.smoothScrollToPosition(((TableView) this._composite).getSelectedDateIndex());
            }
        }

        // check for floorplan property, if available add button on top of TableView to show
        int filterLayoutHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
        // Bar height is 30 dp and side padding 15 dp, converted to pixels for this device; top and
        // bottom padding are 3 px.
        int sidePadding = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(15);
        RelativeLayout filterLayout = new RelativeLayout(_activity);
        filterLayout.setBackgroundColor(_themeColors.getColor("APP_BG_COLOR"));
        RelativeLayout.LayoutParams filterLayoutlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        filterLayoutlp.height = filterLayoutHeight;

        filterLayout.setPadding(sidePadding, 3, sidePadding, 3);
        filterLayout.setLayoutParams(filterLayoutlp);
        String tzHdr = _composite.getTzHeaderText();
        // The time-zone label is shown only for a non-empty header text. _timeZone is a field, so
        // once set it stays non-null on later rebuilds and keeps the floor-plan label centred.
        if (tzHdr != null && tzHdr.length() > 0) {
            _timeZone = new TextView(_activity);
            _timeZone.setTextColor(_themeColors.getColor("THEME_GRAY"));
            _timeZone.setText(tzHdr);
            _timeZone.setGravity(Gravity.CENTER_VERTICAL);
            _timeZone.setId(ADDConstants.CustomR.id.ScrollViewHeader.showTimeZone());
            RelativeLayout.LayoutParams selectedDateParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            selectedDateParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            filterLayout.addView(_timeZone, selectedDateParam);
        }

        if (showFloorPlan) {
            ImageView img_FloorPlan = new ImageView(_activity);

            img_FloorPlan.setAdjustViewBounds(true);
            TextView txt_Floorplan = new TextView(_activity);

            txt_Floorplan.setText("Floor Plan");
            txt_Floorplan.setTextColor(_themeColors.getColor("THEME_GRAY"));
            txt_Floorplan.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The floor-plan label sits at the left when there is no time-zone label, otherwise in
            // the centre so both fit.
            if (_timeZone == null)
                lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            else
                lp1.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The label gets its id before lp0 refers to it, because addRule stores whatever id
            // value the label has at that moment.
            txt_Floorplan.setId(ADDConstants.CustomR.id.ScrollViewHeader.imgFloorPlanLabel());

            img_FloorPlan.setImageDrawable(_activity.getResources().getDrawable(ADDUtil.getResource("floorplan")));
            img_FloorPlan.setColorFilter(_themeColors.getColor("THEME_GRAY"));

            RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp0.addRule(RelativeLayout.RIGHT_OF, txt_Floorplan.getId());
            img_FloorPlan.setLayoutParams(lp0);
            // Tag that ViewClickHandler maps to showFloorPlan.
            img_FloorPlan.setTag("VPFloorPlan");
            img_FloorPlan.setOnClickListener(new ViewClickHandler());
            filterLayout.addView(img_FloorPlan, lp0);
            filterLayout.addView(txt_Floorplan, lp1);

        }
        // The filter button appears only when conditions exist and advanced search is off; the
        // icon is pinned right and its label sits to its left.
        if (showConditions && !showAdvancedSearch) {
            ImageView img_Filter = new ImageView(_activity);
            img_Filter.setAdjustViewBounds(true);
            TextView txt_Filter = new TextView(_activity);

            txt_Filter.setText("Filter");
            txt_Filter.setTextColor(_themeColors.getColor("THEME_GRAY"));
            txt_Filter.setGravity(Gravity.CENTER_VERTICAL);
            // The icon's id is set before lp uses it in the LEFT_OF rule for the label.
            img_Filter.setId(ADDConstants.CustomR.id.ScrollViewHeader.vpFilter());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.LEFT_OF, img_Filter.getId());
            img_Filter.setImageDrawable(_activity.getResources().getDrawable(ADDUtil.getResource("filter.png")));
            img_Filter.setColorFilter(_themeColors.getColor("THEME_GRAY"));

            RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            img_Filter.setLayoutParams(lp0);
            // Tag that ViewClickHandler maps to showFilterOptions, which opens the condition popup
            // anchored on this view.
            img_Filter.setTag("VPfilter");
            txt_Filter.setId(ADDConstants.CustomR.id.ScrollViewHeader.vpFilterLabel());
            img_Filter.setOnClickListener(new ViewClickHandler());
            filterLayout.addView(img_Filter, lp0);
            filterLayout.addView(txt_Filter, lp);
        }
        tvScrollHdrPanel.addView(filterLayout);

        // The header goes in only when the panel is empty or its first child carries a different
        // id; once the header is the first child, a later call adds nothing.
        if (_panel.getFieldManager().getChildCount() == 0)
            _panel.add(tvScrollHdrPanel);
        else if (tvScrollHdrPanel.getId() != _panel.getFieldManager().getChildAt(0).getId())
            _panel.add(tvScrollHdrPanel);
    }

    /**
     * Callback the date adapter uses to report a tapped chip with its adapter position.
     */
    public interface ViewHolderClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * RecyclerView adapter turning each ScrollHeader into a chip with a short weekday and the day
     * of month. It tracks the selected index itself; setSelectedIndex moves it and rebinds every
     * row.
     */
    class DateRecyclerViewAdapter extends RecyclerView.Adapter<DateRecyclerViewAdapter.ViewHolder> {

        private List<TableView.ScrollHeader> dates;
        private LayoutInflater inflater;
        private int selectedDateIndex;
        private ViewHolderClickListener viewHolderClickListener;
        private boolean useDeviceTZ;

        // data is passed into the constructor
        DateRecyclerViewAdapter(Context context, List<TableView.ScrollHeader> dates, int selectedDateIndex, boolean useDeviceTZ) {
            // The list is kept by reference, so setSelectedIndex writes isSelected flags straight
            // into the table view's header objects.
            this.dates = dates;
            this.inflater = LayoutInflater.from(context);
            this.selectedDateIndex = selectedDateIndex;
            this.useDeviceTZ = useDeviceTZ;
        }

        // inflates the row layout from xml when needed
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.horizontal_date_item, parent, false);
            return new ViewHolder(view);
        }

        // binds the data to the view and textview in each row
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // dateId is turned into epoch milliseconds by Utilities.jsonStringToDateTicks and
            // parsed with Long.parseLong, which throws NumberFormatException if the result is not
            // a plain number.
            TableView.ScrollHeader scrollHeader = dates.get(position);
            String dateId = scrollHeader.dateId;
            Date date = new Date(Long.parseLong(Utilities.jsonStringToDateTicks(dateId)));
            // 'EE' gives the abbreviated weekday and 'd' the day of month without padding, so the
            // fifth shows as '5'; both use the default locale.
            SimpleDateFormat format = new SimpleDateFormat("EE");
            SimpleDateFormat format1 = new SimpleDateFormat("d");

            // Unless the device zone is configured, both formats run in UTC, so a date stored at
            // UTC midnight shows the same day in every zone.
            if (!useDeviceTZ) {
                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                format.setTimeZone(timeZone);
                format1.setTimeZone(timeZone);
            }
            holder.itemDay.setText(format.format(date));
            holder.itemDate.setText(format1.format(date));

            // Selection wins over today: the selected chip gets a theme-coloured fill and white
            // text, otherwise today gets red text on a clear fill, and the rest use the other-text
            // colour. Every branch sets the fill because recycled views may still carry an earlier
            // row's colour.
            if (position == selectedDateIndex) {
                // The chip background from the item layout must be a GradientDrawable for this
                // cast to succeed.
                GradientDrawable dateShape = (GradientDrawable) holder.itemDate.getBackground();
                dateShape.setColor(_themeColors.getColor("THEME_COLOR1"));
                holder.itemDate.setTextColor(Color.WHITE);
            } else if (scrollHeader.isToday) {
                GradientDrawable dateShape = (GradientDrawable) holder.itemDate.getBackground();
                dateShape.setColor(Color.TRANSPARENT);
                holder.itemDate.setTextColor(Color.RED);
            } else {
                GradientDrawable dateShape = (GradientDrawable) holder.itemDate.getBackground();
                dateShape.setColor(Color.TRANSPARENT);
                holder.itemDate.setTextColor(_themeColors.getColor("SCROLL_HDR_OTHER_TXT"));
            }
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return dates.size();
        }

        // stores and recycles views as they are scrolled off screen
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView itemDay, itemDate;
            View rowParent;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                rowParent = itemView.findViewById(R.id.tv_calendar_item);
                itemDay = (TextView) itemView.findViewById(R.id.tv_day_calendar_item);
                itemDate = (TextView) itemView.findViewById(R.id.tv_date_calendar_item);

                // Default colours set once per holder; onBindViewHolder sets the date colour again
                // on every bind.
                itemDay.setTextColor(_themeColors.getColor("SCROLL_HDR_OTHER_TXT"));
                itemDate.setTextColor(_themeColors.getColor("THEME_COLOR1"));
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the list is
                // being laid out again, and that value is passed on unchanged.
                if (viewHolderClickListener != null)
                    viewHolderClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        // convenience method for getting data at click position
        public TableView.ScrollHeader getItem(int id) {
            return dates.get(id);
        }

        /**
         * Clears isSelected on the old entry, sets it on the new one, and rebinds every row. Both
         * indexes must be inside the list, otherwise get throws IndexOutOfBoundsException.
         */
        public void setSelectedIndex(int selectedIndex) {
            dates.get(this.selectedDateIndex).isSelected = false;
            this.selectedDateIndex = selectedIndex;
            dates.get(this.selectedDateIndex).isSelected = true;
            notifyDataSetChanged();
        }


        // allows clicks events to be caught
        public void setClickListener(ViewHolderClickListener itemClickListener) {
            this.viewHolderClickListener = itemClickListener;
        }
    }


    /**
     * Text shown between the previous and next arrows, or the 'View Floor Plan' or 'View/filter'
     * label; it is kept across rebuilds and updated by the prev/next handlers and
     * SetScrollHdrText.
     */
    TextView _scrollHeaderText = null;
    /**
     * Optional selected-date label updated when a chip is tapped; it is only written while
     * non-null.
     */
    TextView _txtSelectedDate = null;
    /**
     * Time-zone label added by AddHorScrollHeader.
     */
    TextView _timeZone = null;

    /**
     * Builds the classic header in one of two forms. With UseScrollViewHeader and
     * ShowHeaderScrolled both true it builds a snapping horizontal strip of date cells with a
     * centre bar and overlaid floor-plan and filter icons. Otherwise it builds one row with an
     * optional previous arrow, text, floor-plan icon, filter icon and next arrow. Click listeners
     * are attached at the end, and a strip is centred on the selected date without animation.
     */
    public void AddHorScrollViews() {

        boolean showFloorPlan = ((TableView) this._composite).showFloorPlan();
        boolean showConditions = ((TableView) this._composite).showConditions();
        boolean showHeaderScrolled = this._composite.getCDValue("ShowHeaderScrolled", false);
        ImageView imgFloorPlan = null;
        ImageView imgFilter = null;
        ImageView imgNextScrollHdr = null;
        ImageView imgPrevScrollHdr = null;
        LinearLayout.LayoutParams lp = null;
        int filterImgwidth = 0;
        int floorPlanImgwidth = 0;
        int ScrollHeight;
        int nSelected;
        LinearLayout ll = new LinearLayout(_activity);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        boolean useScrollViewHeader = this._composite.getCDValue("UseScrollViewHeader", true);
        useScrollViewHeader = useScrollViewHeader ? showHeaderScrolled : useScrollViewHeader;//if ScrollViewHeader is set as false then only view/filter will be shown

        // The filter icon drawable also fixes the strip height: its minimum height becomes the
        // height of the cell row.
        Drawable dimg;
        if (useScrollViewHeader)
            dimg = _activity.getResources().getDrawable(ADDUtil.getResource("filter2"));
        else
            dimg = _activity.getResources().getDrawable(ADDUtil.getResource("filter"));
        ScrollHeight = dimg.getMinimumHeight();

        // Floor-plan icon. Without a scrolled header a right-aligned 'View Floor Plan' label takes
        // weight 3 beside the icon's 0.5, and the row is fixed at 35 dp high.
        if (showFloorPlan) {
            Drawable dimg2 = _activity.getResources().getDrawable(ADDUtil.getResource("ic_map"));
            floorPlanImgwidth = dimg2.getMinimumWidth();
            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp0.weight = 0;
            lp0.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            lp0.rightMargin = 5;
            imgFloorPlan = new ImageView(_activity);
            imgFloorPlan.setAdjustViewBounds(true);
            imgFloorPlan.setImageDrawable(dimg2);
            if (!showHeaderScrolled) {
                _scrollHeaderText = new TextView(_activity);
                _scrollHeaderText.setTextColor(_themeColors.getColor("SCROLL_HDR_TXT"));
                _scrollHeaderText.setText("View Floor Plan");
                _scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), android.graphics.Typeface.NORMAL);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 3;
                lp0.weight = 0.5f;
                lp0.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                lp.setMargins(5, 0, 5, 0);
                int headerHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(35);
                ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                _scrollHeaderText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            // In row mode the icon keeps these LinearLayout params; in strip mode they are
            // replaced later by RelativeLayout params aligned to the centre bar.
            if (!useScrollViewHeader) imgFloorPlan.setLayoutParams(lp0);
            imgFloorPlan.setId(ADDConstants.CustomR.id.ScrollViewHeader.imgFloorPlan());
            imgFloorPlan.setTag("VPFloorPlan");
        }
        boolean showAdvancedSearch = ((TableView) this._composite).showAdvancedSearch();
        // Filter icon, skipped when advanced search is on. The clickable 'View/filter' label is
        // only created when no floor-plan label took that place.
        if (showConditions && !showAdvancedSearch) {
            filterImgwidth = dimg.getMinimumWidth();
            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp0.weight = 0;
            lp0.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            lp0.rightMargin = 5;

            imgFilter = new ImageView(_activity);
            imgFilter.setAdjustViewBounds(true);
            imgFilter.setImageDrawable(dimg);
            if (!showHeaderScrolled) {
                if (!showFloorPlan) {
                    _scrollHeaderText = new TextView(_activity);
                    _scrollHeaderText.setTextColor(_themeColors.getColor("SCROLL_HDR_TXT"));
                    _scrollHeaderText.setText("View/filter");
                    _scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), android.graphics.Typeface.NORMAL);

                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.setMargins(5, 0, 5, 0);
                    int headerHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(35);
                    ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
                    lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    _scrollHeaderText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    lp.weight = 3;
                    _scrollHeaderText.setTag("VPfilter");
                    _scrollHeaderText.setOnClickListener(new ViewClickHandler());
                }
                lp0.weight = 0.5f;
                lp0.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgFilter.setLayoutParams(lp0);
            }
            if (!useScrollViewHeader) imgFilter.setLayoutParams(lp0);

            imgFilter.setId(ADDConstants.CustomR.id.ScrollViewHeader.vpFilter());
            imgFilter.setTag("VPfilter");
        }

        // Strip mode: one RelativeLayout holds the scroller, the centre bar and the two icons.
        if (useScrollViewHeader) {
            if (rlvp == null) {
                rlvp = new RelativeLayout(_activity);
                rlvp.setId(ADDConstants.CustomR.id.ScrollViewHeader.scrollHeader());
            } else {
                rlvp.removeAllViews();
            }
            LinearLayout.LayoutParams reLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rlvp.setLayoutParams(reLayoutParam);


            hsView = new CustomHorizontalScrollView(_activity);
            hsView.setId(ADDConstants.CustomR.id.ScrollViewHeader.hsView());
            hsView.setHorizontalScrollBarEnabled(false);
            Vector scrollHdrVector = new Vector();

            // ll is replaced by the strip's inner row here, so the LinearLayout made at the top of
            // the method is only used in row mode.
            ll = new LinearLayout(_activity);
            LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setId(ADDConstants.CustomR.id.ScrollViewHeader.scrollLayout());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(ll1);
            ll.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.CENTER_VERTICAL);
            hsView.setLayoutParams(lp2);
            hsView.setFillViewport(true);


            // Same arithmetic as reDrawHorizontalScrollHeader: cells half the shorter side, each
            // end spacer half of the rest, so 1080 x 1920 gives cells of 540 and spacers of 270.
            int[] d = getDeviceDimensions();
            int screenWidth = d[0];
            int screenHeight = d[1];
            if (screenWidth > screenHeight)
                displayWidth = screenHeight * 1 / 2;
            else
                displayWidth = screenWidth * 1 / 2;

            int spacerWidth = (screenWidth - displayWidth) / 2;

            LinearLayout centerBar = new LinearLayout(_activity);
            centerBar.setId(ADDConstants.CustomR.id.ScrollViewHeader.centerBar());
            Vector vector = ((TableView) this._composite).getscrollHeaderVector();
            nSelected = ((TableView) this._composite).getSelectedDateIndex();
            // The icons are aligned to the centre bar's right and left edges and brought to the
            // front so they overlay the selected cell; the bar already has its id, so these rules
            // point at it.
            if (showConditions && !showAdvancedSearch) {
                RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp0.addRule(RelativeLayout.ALIGN_RIGHT, centerBar.getId());
                imgFilter.setLayoutParams(lp0);
                imgFilter.bringToFront();
            }
            if (showFloorPlan) {
                RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp0.addRule(RelativeLayout.ALIGN_LEFT, centerBar.getId());
                imgFloorPlan.setLayoutParams(lp0);
                imgFloorPlan.bringToFront();
            }
            // Widths of absent icons are zeroed so the date text uses the whole cell. With a
            // 540-pixel cell and both icons 96 pixels wide, the text is 540 - 192 = 348 wide and
            // starts after a 96-pixel left padding.
            if (!showConditions || showAdvancedSearch) filterImgwidth = 0;
            if (!showFloorPlan) floorPlanImgwidth = 0;
            ll1.height = ScrollHeight;
            for (int i = 0; i < vector.size(); i++) {
                // The start spacer is the first child, so date i lives at child index i + 1;
                // MoveViewToCenter depends on that offset.
                if (i == 0) {
                    TextView spacer = new TextView(_activity);
                    spacer.setId(ADDConstants.CustomR.id.ScrollViewHeader.hsvStartOffset());
                    spacer.setWidth(spacerWidth);
                    ll.addView(spacer);
                }
                LinearLayout innerRl = new LinearLayout(_activity);
                // The cell's own index is its tag; on finger-up the touch listener centres that
                // cell with a smooth scroll, and the listener returns true for every event.
                innerRl.setTag(Integer.valueOf(i));
                innerRl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            int index = (int) v.getTag();
                            MoveViewToCenter(index, 1);
                        }
                        return true;
                    }
                });
                LinearLayout.LayoutParams innerRlParam = new LinearLayout.LayoutParams(
                        displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                innerRl.setOrientation(LinearLayout.HORIZONTAL);
                innerRl.setLayoutParams(innerRlParam);
                String displayDate;

                TableView.ScrollHeader ts = (TableView.ScrollHeader) vector.elementAt(i);
                displayDate = ts.displayDate;
                TextView txtScrollHeader = new TextView(_activity);

                txtScrollHeader.setText(displayDate);

                // Only the selected date starts bold in the selected colour; MoveViewToCenter
                // later swaps these styles when the selection moves.
                if (nSelected == i) {
                    txtScrollHeader.setTextColor(_themeColors.getColor("SCROLL_HDR_SELECTED_DATE"));
                    txtScrollHeader.setTypeface(null, Typeface.BOLD);
                } else
                    txtScrollHeader.setTextColor(_themeColors.getColor("SCROLL_HDR_OTHER_DATES"));

                txtScrollHeader.setLines(1);
                txtScrollHeader.setMaxLines(1);
                txtScrollHeader.setSingleLine(true);
                // Long dates stay on one line and are shortened in the middle.
                txtScrollHeader.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                txtScrollHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txtScrollHeader.setWidth(displayWidth - (floorPlanImgwidth + filterImgwidth));
                innerRl.setPadding(floorPlanImgwidth, 0, 0, 0);
                innerRl.addView(txtScrollHeader);
                ll.addView(innerRl);

            }
            // The end spacer matches the start one and lets the last date scroll to the centre.
            TextView spacer = new TextView(_activity);
            spacer.setId(ADDConstants.CustomR.id.ScrollViewHeader.hsvEndOffset());
            spacer.setWidth(spacerWidth);
            ll.addView(spacer);

            // The row is only attached when there are dates; with none the scroller stays empty.
            if (vector.size() > 0) {
                hsView.addView(ll);
            }
            // Centre bar: one cell wide and 8 pixels high, placed below the filter icon, else the
            // floor-plan icon, else the scroller, and centred horizontally.
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(displayWidth, 8);

            if (showConditions && !showAdvancedSearch)
                lp1.addRule(RelativeLayout.BELOW, imgFilter.getId());
            else if (showFloorPlan)
                lp1.addRule(RelativeLayout.BELOW, imgFloorPlan.getId());
            else {
                lp1.addRule(RelativeLayout.BELOW, hsView.getId());
            }

            lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            centerBar.setBackgroundColor(_themeColors.getColor("SCROLL_HDR_CENTER_BAR"));
            centerBar.setLayoutParams(lp1);

            // Each move and finger-up restarts the scroller's stop-detection task; returning false
            // leaves normal scrolling to the scroll view.
            hsView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        hsView.startScrollerTask();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        hsView.startScrollerTask();
                    }
                    return false;
                }
            });
            // When scrolling stops, the position is rounded to the nearest cell and that cell is
            // centred: a stop at 1400 with 540-pixel cells gives round(2.59) = 3.
            hsView.setOnScrollStopListener(new CustomHorizontalScrollView.OnScrollStopListener() {
                @Override
                public void onScrollStopped(int currentScrollPosition) {
                    int nMove = Math.round((float) currentScrollPosition / displayWidth);
                    MoveViewToCenter(nMove, 1);
                }
            });

            rlvp.addView(hsView);
            rlvp.addView(centerBar);
            if (showConditions && !showAdvancedSearch)
                rlvp.addView(imgFilter);
            if (showFloorPlan)
                rlvp.addView(imgFloorPlan);
            rlvp.setBackgroundColor(Color.WHITE);
            // Added only when the panel is empty or its first child is not already this strip,
            // matched by id.
            if (_panel.getFieldManager().getChildCount() == 0)
                _panel.add(rlvp);
            else if (rlvp.getId() != _panel.getFieldManager().getChildAt(0).getId())
                _panel.add(rlvp);
            imgNextScrollHdr = null;
            imgPrevScrollHdr = null;

        } else {
            // Row mode: previous and next arrows exist only with ShowHeaderScrolled, tagged so the
            // click handler steps the date by -1 or +1.
            if (showHeaderScrolled) {
                Drawable dimgPrev = _activity.getResources().getDrawable(ADDUtil.getResource("previous"));
                Drawable dimgNext = _activity.getResources().getDrawable(ADDUtil.getResource("next"));
                LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpp.weight = 0;
                lpp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                lpp.leftMargin = 5;
                imgPrevScrollHdr = new ImageView(_activity);
                imgPrevScrollHdr.setAdjustViewBounds(true);
                imgPrevScrollHdr.setImageDrawable(dimgPrev);
                imgPrevScrollHdr.setLayoutParams(lpp);
                imgPrevScrollHdr.setTag("VPprevious");

                LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp0.weight = 0;
                lp0.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                lp0.rightMargin = 5;
                imgNextScrollHdr = new ImageView(_activity);
                imgNextScrollHdr.setAdjustViewBounds(true);
                imgNextScrollHdr.setImageDrawable(dimgNext);
                imgNextScrollHdr.setLayoutParams(lp0);
                imgNextScrollHdr.setTag("VPnext");
            }
            if (showHeaderScrolled) {
                // The text view is built only on the first call; later rebuilds reuse the existing
                // one with its current text.
                if (_scrollHeaderText == null) {
                    String text = ((TableView) this._composite).getscrollHeaderVectorData();
                    _scrollHeaderText = new TextView(_activity);
                    _scrollHeaderText.setTextColor(_themeColors.getColor("SCROLL_HDR_TXT"));
                    _scrollHeaderText.setText(text);
                    _scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), android.graphics.Typeface.NORMAL);

                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.weight = 1;
                    lp.setMargins(20, 0, 20, 0);
                    lp.gravity = Gravity.CENTER;
                    _scrollHeaderText.setGravity(Gravity.CENTER);
                }

            }
            // Children go in left to right as previous, text, floor plan, filter, next.
            if (showHeaderScrolled && imgPrevScrollHdr != null) {
                ll.addView(imgPrevScrollHdr);
            }
            if (_scrollHeaderText != null) {
                ll.addView(_scrollHeaderText, lp);
            }
            if (showFloorPlan && imgFloorPlan != null) {
                ll.addView(imgFloorPlan);
            }
            if (showConditions && imgFilter != null) {
                ll.addView(imgFilter);
            }
            if (showHeaderScrolled && imgNextScrollHdr != null) {
                ll.addView(imgNextScrollHdr);
            }
            ll.setBackgroundColor(_themeColors.getColor("SCROLL_HDR_BG"));
            _panel.add(ll);
            // -1 marks that there is no strip to centre.
            nSelected = -1;
        }
        // Single-line marquee; setSelected(true) lets a TextView marquee start without focus, and
        // a repeat limit of 1 runs it once.
        if (_scrollHeaderText != null) {
            _scrollHeaderText.setLines(1);
            _scrollHeaderText.setMaxLines(1);
            _scrollHeaderText.setHorizontalScrollBarEnabled(true);
            _scrollHeaderText.setMarqueeRepeatLimit(1);
            _scrollHeaderText.setSelected(true);
            _scrollHeaderText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            _scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), android.graphics.Typeface.NORMAL);
            _scrollHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        // The arrows only exist in row mode with ShowHeaderScrolled, which is why this check
        // repeats that condition.
        if (showHeaderScrolled && !useScrollViewHeader) {
            imgPrevScrollHdr.setOnClickListener(new ViewClickHandler());
            imgNextScrollHdr.setOnClickListener(new ViewClickHandler());
        }
        if (showFloorPlan && imgFloorPlan != null) {
            imgFloorPlan.setOnClickListener(new ViewClickHandler());
        }
        if (showConditions && imgFilter != null) {
            imgFilter.setOnClickListener(new ViewClickHandler());
        }

        // A newly built strip jumps straight to the selected date; nIncrement 0 posts the jump
        // until after layout.
        if (useScrollViewHeader && nSelected != -1)
            MoveViewToCenter(nSelected, 0);
    }

    /**
     * Moves the strip's highlight from the table view's current date to nSelected and scrolls so
     * nSelected sits centred. nCurrent is read before shouldDoPrevNextOfDate is called with the
     * new index, and that call's result decides whether the list is refreshed at the end.
     * nIncrement 1 scrolls smoothly, 0 posts an instant jump, and any other value highlights
     * without scrolling.
     */
    public void MoveViewToCenter(int nSelected, int nIncrement) {
        int nCurrent = ((TableView) this._composite).getSelectedDateIndex();
        boolean bUpdateMode = ((TableView) this._composite).shouldDoPrevNextOfDate(nSelected);

        ViewGroup vGroup = (ViewGroup) hsView.getChildAt(0);
        ViewGroup vgrpRelRow = null;
        TextView tv = null;

        // Child 0 is the start spacer, so both the old and new date cells are found at index + 1;
        // each cell's only child is its TextView.
        vgrpRelRow = (ViewGroup) vGroup.getChildAt(nCurrent + 1);
        tv = (TextView) vgrpRelRow.getChildAt(0);
        tv.setTextColor(_themeColors.getColor("SCROLL_HDR_OTHER_DATES"));
        tv.setTypeface(null, Typeface.NORMAL);
        tv.invalidate();

        vgrpRelRow = (ViewGroup) vGroup.getChildAt(nSelected + 1);
        tv = (TextView) vgrpRelRow.getChildAt(0);
        tv.setTextColor(_themeColors.getColor("SCROLL_HDR_SELECTED_DATE"));
        tv.setTypeface(null, Typeface.BOLD);
        tv.invalidate();

        int[] d = getDeviceDimensions();
        int screenWidth = d[0];
        int screenHeight = d[1];
        final int width;
        if (screenWidth > screenHeight)
            width = screenHeight * 1 / 2;
        else
            width = screenWidth * 1 / 2;

        // Same offset as in reDrawHorizontalScrollHeader: cell 3 with 540-pixel cells gives 1620,
        // which centres it thanks to the start spacer.
        final int offSetX = width * nSelected;
        if (nIncrement == 1) {
            hsView.smoothScrollTo(offSetX, 0);
        } else if (nIncrement == 0) {
            // Posting defers the jump until the scroller has been laid out, as happens when this
            // runs during the first build.
            hsView.post(new Runnable() {
                public void run() {
                    hsView.scrollTo(offSetX, 0);
                }
            });
        }

        // Indexed lists are reset to the first row before refreshing on the new date.
        if (bUpdateMode) {
            if (((TableView) this._composite).useIndexedList)
                ((TableView) this._composite).setSelection(0);
            ((TableView) this._composite).Refresh(null);
        }

    }

    /**
     * Needs _scrollHeaderText to exist, which is the case only after a header with text has been
     * built.
     */
    public void SetScrollHdrText(String eText) {
        _scrollHeaderText.setText(eText);
    }

    /**
     * Attaches the panel to the container. Table views with filter conditions or a floor plan, and
     * any composite with ShowHeaderScrolled, get the card header first. A positive Height fraction
     * wraps the panel root in a ScrollView of that share of the display height less 120 dp for
     * types other than list and table views; everything else goes through addPanel.
     */
    public void Render() {
        ADDContainer container = ((ADDContainer) _composite.get_container());
        // Ad panels go to the ad area and skip the header and scroll wrapping.
        if (Constants.CompositeType.AD == _type) {
            container.addAdsPanel(_panel);
            return;
        }

        boolean showHeaderScrolled = this._composite.getCDValue("ShowHeaderScrolled", false);
        boolean useScrollViewHeader = this._composite.getCDValue("UseScrollViewHeader", true);
        boolean showFloorPlan = false;
        boolean showFilterRelatedComp = false;
        if (this._composite instanceof TableView) {
            showFilterRelatedComp = ((TableView) this._composite).showConditions();
        }
        if (this._composite instanceof TableView)
            showFloorPlan = ((TableView) this._composite).showFloorPlan();
        if ((this._composite instanceof TableView && (showFilterRelatedComp || showFloorPlan)) || showHeaderScrolled)
            AddHorScrollHeader();

        int maxHeight = _activity.getWindowManager().getDefaultDisplay().getHeight()
                - ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(120);
        String height = this._composite.getDAOADTComposite().Composite.Height;
        float heightRatio = 0;
        // Only values with a '.' count, so '0.4' gives 40% of maxHeight while '1' or an empty
        // string leaves the ratio at 0 and the panel unwrapped.
        if (height != null && height.indexOf(".") >= 0)
            heightRatio = new Float(height);

        if (heightRatio > 0 && UseScrollView(this._type)) {
            ScrollView scrollView = new ScrollView(_activity);
            // Height is maxHeight times the ratio: 1560 usable pixels and 0.4 give 624; weight 0
            // keeps the scroll view at that height.
            LinearLayout.LayoutParams viewPageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (maxHeight * heightRatio), 0);
            viewPageLayoutParams.setMargins(1, 0, 1, 0);
            viewPageLayoutParams.gravity = Gravity.CENTER;
            _activity.getResources().getDrawable(ADDUtil.getResource("scrollviewborder_1"));
            scrollView.setLayoutParams(viewPageLayoutParams);
            scrollView.addView(_panel.getRootFieldManager());
            container.getmainpanel().add(scrollView);
        } else
            container.addPanel(_panel);
    }

    /**
     * Builds the rating rows only for the conference-event, speaker and confex-paper rating
     * objects: a read-only 'Overall Rating' bar with a count label, and an editable 'My Rating'
     * bar in whole-star steps. The bars are scaled to 75%; scaling does not shrink their layout
     * size, so negative 25 dp side margins pull the neighbouring labels in.
     */
    public void renderRatingView() {
        if (_composite.getCDValue("RatingObj", 0) == Constants.ObjectIds.OBJID_CONFERENCE_EVENT || _composite.getCDValue("RatingObj", 0) == Constants.ObjectIds.OBJID_SPEAKER
                || _composite.getCDValue("RatingObj", 0) == Constants.ObjectIds.OBJID_CONFEX_PAPER) {
            overallRating = new LinearLayout(_activity);
            overallRating.setOrientation(LinearLayout.HORIZONTAL);
            overallRating.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView overallLabel = new TextView(_activity);
            avgRatingText = new TextView(_activity);
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            overallLabel.setGravity(Gravity.CENTER);
            overallLabel.setLayoutParams(labelParams);
            avgRatingText.setGravity(Gravity.CENTER);
            avgRatingText.setLayoutParams(labelParams);
            overallLabel.setText("Overall Rating: ");
            avgRatingText.setText("");
            overallRatingBar = new RatingBar(_activity);
            LinearLayout.LayoutParams overallBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            overallBarParams.gravity = Gravity.END;
            overallBarParams.setMargins(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(-25), 0,
                    ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(-25), 0);
            overallRatingBar.setLayoutParams(overallBarParams);
            overallRatingBar.setNumStars(5);
            overallRatingBar.setIsIndicator(true);
            overallRatingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(_activity,
                    R.color.Notification_Count_BG_Color)));
            overallRatingBar.setScaleX(0.75F);
            overallRatingBar.setScaleY(0.75F);
            overallRating.addView(overallLabel);
            overallRating.addView(overallRatingBar);
            overallRating.addView(avgRatingText);
            _panel.add(overallRating);

            ratingView = new LinearLayout(_activity);
            ratingView.setOrientation(LinearLayout.HORIZONTAL);
            ratingView.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView myRatingLabel = new TextView(_activity);
            RelativeLayout.LayoutParams myLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            myRatingLabel.setGravity(Gravity.CENTER);
            myRatingLabel.setLayoutParams(myLabelParams);
            myRatingLabel.setText("My Rating: ");
            ratingBar = new RatingBar(_activity);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            barParams.gravity = Gravity.END;
            barParams.setMargins(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(-25), 0,
                    ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(-25), 0);
            ratingBar.setLayoutParams(barParams);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1.0F);
            ratingBar.setIsIndicator(false);
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(_activity,
                    R.color.Notification_Count_BG_Color)));
            ratingBar.setScaleX(0.75F);
            ratingBar.setScaleY(0.75F);
            ratingView.addView(myRatingLabel);
            ratingView.addView(ratingBar);
            _panel.add(ratingView);
        }
    }

    /**
     * Loads the average rating and the user's own rating for this instance and wires the editable
     * bar. It returns at once when RatingObj is 0 or less, and it needs the bars made by
     * renderRatingView.
     */
    public void showRating() {
        int myRating = 0;
        int ratingObj = _composite.getCDValue("RatingObj", 0);
        if (ratingObj <= 0)
            return;
        // The instance id is the key for all three rating objects; the queries differ only in the
        // column it is matched against.
        sessionId = _composite.getInstanceId();
        String[] args = {Integer.toString(sessionId)};
        String ratingId = null;
        String avgQuery;
        String userQuery;
        if (ratingObj == Constants.ObjectIds.OBJID_CONFERENCE_EVENT) {
            avgQuery = "SELECT AVG(cRatings), COUNT(cSessionId) FROM SessionRatings WHERE cSessionId= ?";
            userQuery = "select cId, cSessionId, cAttendeeId, cRatings from SessionRatings where cSessionId= ? and cAttendeeId= ?";
        } else if (ratingObj == Constants.ObjectIds.OBJID_SPEAKER) {
            avgQuery = "SELECT AVG(cRatings), COUNT(cSpeakerId) FROM SessionRatings WHERE cSpeakerId= ?";
            userQuery = "select cId, cSessionId, cAttendeeId, cRatings from SessionRatings where cSpeakerId= ? and cAttendeeId= ?";
        } else if (ratingObj == Constants.ObjectIds.OBJID_CONFEX_PAPER) {
            avgQuery = "SELECT AVG(cRatings), COUNT(cPaperId) FROM SessionRatings WHERE cPaperId= ?";
            userQuery = "select cId, cSessionId, cAttendeeId, cRatings from SessionRatings where cPaperId= ? and cAttendeeId= ?";
        } else {
            avgQuery = null;
            userQuery = null;
        }
        int eventId = _composite.GetLayout().getEventId();
        // The first row holds AVG in column 0 and COUNT in column 1; with no row both stay null
        // and the overall bar is cleared to zero stars.
        DAOInstanceData avgData = StoreMgr.FilterResultStore.GetRowsForRawSQL(avgQuery, args, eventId);
        String avgRating;
        String ratingCount;
        if (avgData != null && avgData.RecordList != null && avgData.RecordList.size() > 0) {
            DAOInstanceData row = (DAOInstanceData) avgData.RecordList.elementAt(0);
            avgRating = ((DAOPropertyData) row.DataList.elementAt(0)).Value;
            ratingCount = ((DAOPropertyData) row.DataList.elementAt(1)).Value;
        } else {
            ratingCount = null;
            avgRating = null;
        }
        if (avgRating != null) {
            // The store returns the average as a decimal string such as "3.5".
            overallRatingBar.setRating(Float.parseFloat(avgRating));
            // The count is shown in brackets, for example '(12)'.
            avgRatingText.setText("(" + ratingCount + ")");
        } else {
            overallRatingBar.setRating(0.0F);
        }
        // The user's row is looked up by instance id and current user id; column 0 is the row id
        // and column 3 the stored star count.
        DAOInstanceData userData = StoreMgr.FilterResultStore.GetRowsForRawSQL(userQuery,
                new String[]{Integer.toString(sessionId), Integer.toString(Application.getUserId(eventId))}, eventId);
        if (userData != null && userData.RecordList != null && userData.RecordList.size() > 0) {
            DAOInstanceData row = (DAOInstanceData) userData.RecordList.elementAt(0);
            ratingId = ((DAOPropertyData) row.DataList.elementAt(0)).Value;
            myRating = Integer.parseInt(((DAOPropertyData) row.DataList.elementAt(3)).Value);
        }
        // A found row switches later writes to UPDATE and shows the saved stars on the editable
        // bar.
        if (userData.RecordList.size() > 0 || ratingId != null) {
            ratingExists = true;
            ratingBar.setRating(myRating);
        }
        // The listener is attached only when none is set yet.
        if (ratingBar.getOnRatingBarChangeListener() == null) {
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    // Each change the user makes is written immediately; ratingExists switches
                    // later writes from insert to update.
                    if (!fromUser)
                        return;
                    // The bar steps by whole stars, and Math.round turns its float into the int
                    // written to the store.
                    updateSesssionRating(sessionId, Math.round(rating), _composite.GetLayout().getEventId());
                    ratingExists = true;
                }
            });
        }
    }

    /**
     * Writes the user's rating for instance id. An existing row is updated, with cFwdSyncRequired
     * raised by one from a null-as-zero start; otherwise a row is inserted with a fresh id from
     * Utilities.getNumericId and cFwdSyncRequired 1. The column matched against id depends on
     * RatingObj, and any exception is logged and dropped.
     */
    public void updateSesssionRating(int id, int rating, int eventId) {
        try {
            int userId = Application.getUserId(eventId);
            Vector args = new Vector();
            int ratingObj = _composite.getCDValue("RatingObj", 0);
            String query;
            if (ratingExists) {
                if (ratingObj == Constants.ObjectIds.OBJID_CONFERENCE_EVENT) {
                    // UPDATE arguments follow the placeholders: rating, instance id, user id,
                    // event id.
                    query = "UPDATE SessionRatings SET cRatings= ?, cFwdSyncRequired = IFNULL(cFwdSyncRequired,0) + 1 WHERE cSessionId= ? AND cAttendeeId= ? AND cConference = ?";
                    args.add(Integer.toString(rating));
                    args.add(Integer.toString(id));
                    args.add(Integer.toString(userId));
                    args.add(Integer.toString(eventId));
                } else if (ratingObj == Constants.ObjectIds.OBJID_SPEAKER) {
                    query = "UPDATE SessionRatings SET cRatings= ?, cFwdSyncRequired = IFNULL(cFwdSyncRequired,0) + 1 WHERE cSpeakerId= ? AND cAttendeeId= ? AND cConference = ?";
                    args.add(Integer.toString(rating));
                    args.add(Integer.toString(id));
                    args.add(Integer.toString(userId));
                    args.add(Integer.toString(eventId));
                } else if (ratingObj == Constants.ObjectIds.OBJID_CONFEX_PAPER) {
                    query = "UPDATE SessionRatings SET cRatings= ?, cFwdSyncRequired = IFNULL(cFwdSyncRequired,0) + 1 WHERE cPaperId= ? AND cAttendeeId= ? AND cConference = ?";
                    args.add(Integer.toString(rating));
                    args.add(Integer.toString(id));
                    args.add(Integer.toString(userId));
                    args.add(Integer.toString(eventId));
                } else {
                    query = null;
                }
            } else {
                // INSERT arguments follow the placeholder order: new row id, instance id, user id,
                // rating, event id.
                int numericId = Utilities.getNumericId(eventId);
                if (ratingObj == Constants.ObjectIds.OBJID_CONFERENCE_EVENT) {
                    query = "INSERT OR REPLACE INTO SessionRatings (cId, cSessionId, cAttendeeId, cRatings, cConference, cFwdSyncRequired) VALUES (?, ?, ?, ?, ?, 1)";
                    args.add(Integer.toString(numericId));
                    args.add(Integer.toString(id));
                    args.add(Integer.toString(userId));
                    args.add(Integer.toString(rating));
                    args.add(Integer.toString(eventId));
                } else if (ratingObj == Constants.ObjectIds.OBJID_SPEAKER) {
                    query = "INSERT OR REPLACE INTO SessionRatings (cId, cSpeakerId, cAttendeeId, cRatings, cConference, cFwdSyncRequired) VALUES (?, ?, ?, ?, ?, 1)";
                    args.add(Integer.toString(numericId));
                    args.add(Integer.toString(id));
                    args.add(Integer.toString(userId));
                    args.add(Integer.toString(rating));
                    args.add(Integer.toString(eventId));
                } else if (ratingObj == Constants.ObjectIds.OBJID_CONFEX_PAPER) {
                    query = "INSERT OR REPLACE INTO SessionRatings (cId, cPaperId, cAttendeeId, cRatings, cConference, cFwdSyncRequired) VALUES (?, ?, ?, ?, ?, 1)";
                    args.add(Integer.toString(numericId));
                    args.add(Integer.toString(id));
                    args.add(Integer.toString(userId));
                    args.add(Integer.toString(rating));
                    args.add(Integer.toString(eventId));
                } else {
                    query = null;
                }
            }
            StoreMgr.getDevStore(eventId).execRawSql(query, args, null);
        } catch (Exception e) {
            RenvoliaException.InnerException(e);
        }
    }

    public Composite getComposite() {
        return _composite;
    }

    /**
     * Registers a field under its id on a page; the page's Hashtable must exist, and a second
     * field with the same id replaces the first.
     */
    void addField(int pagenumber, String fieldName, FieldData fd) {
        Hashtable ht = (Hashtable) _fieldData.elementAt(pagenumber);
        String key = fieldName;
        ht.put(key, fd);
    }

    /**
     * Picks a control for a property type. Read-only fields go to createReadOnlyField. Numeric
     * types with a range become a NumberPicker and checkboxes a CheckBox, both at wrap-content
     * size and returned at once; text-like types, dropdowns and date types fill the row width. An
     * unknown editable type returns null.
     */
    View createControlInternal(String id, int type,
                               String displayText, boolean mandatory, boolean editable,
                               int size, EnumOption[] list, IntRange range, int[] stretchProperties) {
        _materialDesign = this._composite.getCDValue("FormInMaterialDesign", false);

        // HTML fields always render read-only, even when they are marked editable.
        if (!editable || type == Constants.PropertyType.PT_HTML) {
            return createReadOnlyField(id, type, stretchProperties, list);
        }
        View control = null;
        switch (type) {
            case Constants.PropertyType.PT_INTEGER:
            case Constants.PropertyType.PT_DECIMAL:
            case Constants.PropertyType.PT_FLOAT:
            case Constants.PropertyType.PT_IDENTITY:
                if (range != null) {
                    control = createChoiceControl(type, null, range);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                    control.setLayoutParams(lp);
                    return control;
                }
                control = createNumericControl(type);
                break;
            case Constants.PropertyType.PT_STRING:
            case Constants.PropertyType.PT_TEXT:
            case Constants.PropertyType.PT_EMAIL:
            case Constants.PropertyType.PT_URL:
            case Constants.PropertyType.PT_FSATTACHMENT:
            case Constants.PropertyType.PT_PASSWORD:
            case Constants.PropertyType.PT_PHONE:
                // Material design wraps the edit text in an inflated TextInputLayout with its own
                // hint, so the label and required flag are passed in; the plain EditText path gets
                // only type and size.
                if (_materialDesign)
                    control = createMDTextControl(type, size, displayText, mandatory);
                else
                    control = createTextControl(type, size);
                break;
            case Constants.PropertyType.PT_DROPDOWN:
                control = createChoiceControl(type, list, null);
                break;
            case Constants.PropertyType.PT_DATETIME:
            case Constants.PropertyType.PT_TIME:
            case Constants.PropertyType.PT_DATE:
                control = createDateControl(type, size);
                break;
            case Constants.PropertyType.PT_CHECKBOX:
                View cb = createCheckBoxControl(type, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                cb.setLayoutParams(lp);
                return cb;
            default:
                return null;
        }
        LinearLayout.LayoutParams viewPageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        if (control != null) {
            control.setLayoutParams(viewPageLayoutParams);
        }
        return control;
    }

    /**
     * Single-line EditText sharing the common text watcher, so any edit calls setDirty(true).
     */
    private View createNumericControl(int type) {
        EditText control = new EditText(_activity);
        control.addTextChangedListener(txtChngLstnr);
        control.setSingleLine(true);
        control.setMaxLines(1);
        return control;
    }

    /**
     * A range gives a NumberPicker from Min to Max. Otherwise a Spinner shows the EnumOption list
     * through ArrayAdapter, which displays each option's toString. The dirty flag is read before
     * the spinner is built and set back to false afterwards if the form was clean.
     */
    private View createChoiceControl(int type, EnumOption[] list, IntRange range) {
        ViewGroup view;
        if (range != null) {
            view = new NumberPicker(_activity);
            ((NumberPicker) view).setRange(range.Min, range.Max);
        } else {
            boolean isDirty = isDirty();
            view = new Spinner(_activity);
            ArrayAdapter<EnumOption> adapter = new ArrayAdapter<EnumOption>(_activity, R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner sp = (Spinner) view;
            sp.setAdapter(adapter);
            sp.setOnItemSelectedListener(ddlSlctnListnr);
            sp.setTag(new DataTag());
            DataTag tg = (DataTag) sp.getTag();
            if (!isDirty) setDirty(false);
        }
        return view;
    }

    /**
     * Read-only HTML fields render in a WebView; setValueToControl loads the markup into it.
     */
    protected View createHTMLControl(String idx, int type) {
        WebView wv = new WebView(_activity);
        wv.setBackgroundColor(0 /*android.graphics.Color.TRANSPARENT*/);
        return wv;
    }

    /**
     * Builds a plain EditText for text-like types. LengthFilter caps input at size characters, so
     * a size of 0 accepts nothing. Password fields return early with their own watcher; the other
     * types get single-line or multi-line settings and an input type, then the shared watcher.
     */
    private View createTextControl(int type, int size) {
        EditText editableText = new EditText(_activity);
        // mutate gives this EditText its own copy of the background before tinting, so the colour
        // filter does not spread to other views sharing that drawable state.
        editableText.getBackground().mutate().setColorFilter(_themeColors.getColor("THEME_COLOR1"), PorterDuff.Mode.SRC_ATOP);
        editableText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(size)
        });
        if (Constants.PropertyType.PT_PASSWORD == type) {
            editableText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editableText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The password text is mirrored into the view's tag on every change, because
            // getValueFromControl reads password fields from the tag and not from the text.
            editableText.addTextChangedListener(new TxtChngedHandler() {
                // The anonymous watcher overrides only onTextChanged; afterTextChanged is
                // inherited from TxtChngedHandler, so password edits still call setDirty(true).
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String pwd = editableText.getText().toString();
                    editableText.setTag(pwd);
                }
            });
            return editableText;
        }
        if (Constants.PropertyType.PT_STRING == type || Constants.PropertyType.PT_EMAIL == type) {
            editableText.setSingleLine(true);
            editableText.setMaxLines(1);
        }
        // Long text stays multi-line with a minimum height of PT_TEXT_MIN_LINES lines.
        if (Constants.PropertyType.PT_TEXT == type) {
            editableText.setSingleLine(false);
            editableText.setMinLines(ADDConstants.FieldSettings.PT_TEXT_MIN_LINES);
        }

        // The input types set here pick the email or URL keyboard.
        if (Constants.PropertyType.PT_EMAIL == type) {
            editableText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        if (Constants.PropertyType.PT_URL == type) {
            editableText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        }
        editableText.addTextChangedListener(txtChngLstnr);
        return editableText;
    }

    /**
     * Inflates the material text layout and returns its root, not the edit text; readers such as
     * getValueFromControl find the edit text by id. Required fields get ' *' appended to the hint,
     * so 'Email' becomes 'Email *', and show 'Required' when focus changes while the text is
     * empty.
     */
    private View createMDTextControl(int type, int size, String displayText, boolean required) {
        LayoutInflater inflater = LayoutInflater.from(_activity);
        View view = inflater.inflate(R.layout.material_textinput, null);
        TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.txtInputLayout);

        // All four states map to the same gray, so the stroke and hint colour do not change with
        // focus or enabled state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{-android.R.attr.state_focused}, // unfocused
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
        };

        int[] colors = new int[]{
                _themeColors.getColor("THEME_GRAY"),
                _themeColors.getColor("THEME_GRAY"),
                _themeColors.getColor("THEME_GRAY"),
                _themeColors.getColor("THEME_GRAY"),
        };

        textInputLayout.setBoxStrokeColorStateList(new ColorStateList(states, colors));
        textInputLayout.setDefaultHintTextColor(new ColorStateList(states, colors));

        if (required) {
            textInputLayout.setHelperTextEnabled(true);
            textInputLayout.setHelperTextColor(new ColorStateList(new int[][]{new int[0]}, new int[]{Color.RED}));
            displayText = displayText + " *";
        }

        textInputLayout.setHint(displayText);
        TextInputEditText editableText = (TextInputEditText) view.findViewById(R.id.txtInputEditText);
        editableText.setTextColor(_themeColors.getColor("THEME_BLACK"));
        editableText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(size)
        });
        if (Constants.PropertyType.PT_PASSWORD == type) {
            editableText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editableText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Same password mirroring as in createTextControl; the inherited afterTextChanged
            // still calls setDirty(true).
            editableText.addTextChangedListener(new TxtChngedHandler() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String pwd = editableText.getText().toString();
                    editableText.setTag(pwd);
                }
            });
            // Adds the toggle that lets the user show the password.
            textInputLayout.setPasswordVisibilityToggleEnabled(true);
            return view;
        }
        if (Constants.PropertyType.PT_STRING == type || Constants.PropertyType.PT_EMAIL == type) {
            editableText.setSingleLine(true);
            editableText.setMaxLines(1);
        }
        // Material long text is bounded between the minimum and maximum line settings; the plain
        // version sets no maximum.
        if (Constants.PropertyType.PT_TEXT == type) {
            editableText.setSingleLine(false);
            editableText.setMinLines(ADDConstants.FieldSettings.PT_TEXT_MIN_LINES);
            editableText.setMaxLines(ADDConstants.FieldSettings.PT_TEXT_MAX_LINES);
        }

        if (Constants.PropertyType.PT_EMAIL == type) {
            editableText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        if (Constants.PropertyType.PT_URL == type) {
            editableText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        }
        // No error icon, so the 'Required' message shows without the end icon.
        textInputLayout.setErrorIconDrawable(null);
        if(required){
            // Runs both when focus is gained and when it is lost: empty text sets the error, any
            // text clears it.
            editableText.setOnFocusChangeListener((v, hasFocus) -> {
                if(editableText.getText().toString().equals("")) {
                    textInputLayout.setError("Required");
                }else{
                    textInputLayout.setErrorEnabled(false);
                }
            });
        }

        editableText.addTextChangedListener(txtChngLstnr);
        return view;
    }

    /**
     * Centred, multi-line title text in the title colour with 30 px above and 20 px below.
     */
    View createTextControlForTitle() {
        TextView control = new TextView(_activity);
        String color;

        color = "FORM_VIEW_TITLE_BG_COLOR";
        control.setSingleLine(false);
        control.setGravity(Gravity.CENTER_HORIZONTAL);
        control.setTextColor(_themeColors.getColor(color));
        control.setPadding(0, 30, 0, 20);
        LinearLayout.LayoutParams viewPageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
        control.setLayoutParams(viewPageLayoutParams);
        // Gravity is set on the params after they are assigned; it still applies because the view
        // holds the same params object.
        viewPageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        return control;
    }

    /**
     * Vertical wrapper around one TextView; setValueToControl writes track-name titles into child
     * 0 of such a LinearLayout and styles the wrapper as a tag.
     */
    View createControlForTrackTab() {
        LinearLayout ll = new LinearLayout(_activity);
        LinearLayout.LayoutParams viewPageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
        viewPageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        ll.setLayoutParams(viewPageLayoutParams);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView control = new TextView(_activity);

        control.setSingleLine(false);
        control.setGravity(Gravity.CENTER_HORIZONTAL);
        control.setLayoutParams(viewPageLayoutParams);

        ll.addView(control);
        return ll;
    }

    /**
     * Like createControlForTrackTab, with a second child: an empty full-width band
     * FV_TRACK_COLORBAND_THICKNESS dp thick with 10 dp side margins. Nothing here colours the
     * band.
     */
    View createControlForColorBand() {
        LinearLayout ll = new LinearLayout(_activity);
        LinearLayout.LayoutParams viewPageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
        viewPageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        ll.setLayoutParams(viewPageLayoutParams);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView control = new TextView(_activity);
        control.setSingleLine(false);
        control.setGravity(Gravity.CENTER_HORIZONTAL);
        control.setLayoutParams(viewPageLayoutParams);
        ll.addView(control);

        LinearLayout s = new LinearLayout(_activity);
        int padding = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
        int height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_TRACK_COLORBAND_THICKNESS);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0f);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(padding, 0, padding, 0);
        s.setLayoutParams(layoutParams);
        s.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.addView(s);
        return ll;
    }

    /**
     * RoundTitleIcon picks the round profile-style image with an optional edit icon; otherwise a
     * plain padded title image is returned.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    View createImageControlForTitleImage(int type, int[] stretchProperties, boolean isEditable) {
        if (_composite.getCDValue("RoundTitleIcon", false)) {
            return createRoundTitleImageControl(type, stretchProperties, isEditable);
        } else {
            return createTitleImageControl(type, stretchProperties);
        }
    }

    public boolean validateEmail(String email) {
        Pattern VALID_EMAIL_ADDRESS_REGEX =
                Pattern.compile(".+@.+\\.[a-z]+");
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);

        return matcher.matches();
    }

    /**
     * Date and time fields are buttons whose text shows the formatted value and whose tag holds
     * the raw value; '0' marks an unset value, which getValueFromControl returns as null. Date and
     * date-time buttons open the date widget, time buttons the 12- or 24-hour time widget.
     */
    private View createDateControl(int type, int size) {
        Button button = new Button(_activity);
        View.OnClickListener dateListener = new View.OnClickListener() {
            public void onClick(View v) {
                DateWidgetData dpd = new DateWidgetData(_activity, button, ADDComposite.this);
            }
        };
        View.OnClickListener timeListener = new View.OnClickListener() {
            public void onClick(View v) {
                initTimeWidgetData(_activity, button, ADDComposite.this);
            }
        };

        if (Constants.PropertyType.PT_DATETIME == type) {
            button.setText("Change Date Time");
            button.setTag(new Integer(0).toString());
            button.setOnClickListener(dateListener);
        } else if (Constants.PropertyType.PT_DATE == type) {
            button.setText("Change Date");
            button.setTag(new Integer(0).toString());
            button.setOnClickListener(dateListener);
        } else {
            button.setText("Change Time");
            button.setTag(new Integer(0).toString());
            button.setOnClickListener(timeListener);
        }
        return button;
    }

    /**
     * Tinted with THEME_COLOR2. Read-only boxes are disabled but still carry the shared listener,
     * so a programmatic setChecked that changes the state also calls setDirty(true).
     */
    private View createCheckBoxControl(int type, boolean isreadOnly) {
        CheckBox checkBox = new CheckBox(_activity);
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(_themeColors.getColor("THEME_COLOR2")));
        if (isreadOnly) {
            checkBox.setEnabled(false);
        }
        checkBox.setOnCheckedChangeListener(chkboxSlectlstnr);
        return checkBox;
    }


    /**
     * Calls setDirty(true) after any change, including text set by setValueToControl, since
     * TextWatcher also fires for setText.
     */
    class TxtChngedHandler implements TextWatcher {

        public void afterTextChanged(Editable s) {
            setDirty(true);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * The first selection callback, which Spinner delivers once after it is laid out with an
     * adapter, only clears the DataTag flag; later selections call setDirty(true). Every spinner
     * given this listener must carry a DataTag.
     */
    class ddlSelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Spinner sp = (Spinner) parent;
            DataTag tg = (DataTag) sp.getTag();
            if (tg.get_isInstantiated())
                tg.set_isInstantiated(false);
            else
                setDirty(true);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Reapplies the tint on each change and calls setDirty(true).
     */
    class checkboxSelectListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CompoundButtonCompat.setButtonTintList(buttonView, ColorStateList.valueOf(_themeColors.getColor("THEME_COLOR2")));
            setDirty(true);
        }
    }

    /**
     * Caps the image at 65% of the screen height in pixels, truncated: 1920 gives 1248.
     */
    private void setMaxHeightToImageView(ImageView imageView) {
        imageView.setMaxHeight((int) (ADDApp.getTheApp().getActivity().getResources().getDisplayMetrics().heightPixels * 0.65));
    }

    /**
     * Image holder for inline and icon attachment fields. The ImageView is the layout's first
     * child, which the byte-array setValue overloads rely on, and it recomputes its height cap
     * after a configuration change such as rotation.
     */
    private View createImageControl(int type, int[] stretchProperties) {
        RelativeLayout ly = new RelativeLayout(_activity);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        ly.setPadding(5, 5, 5, 5);
        ly.setLayoutParams(layoutParams);
        ly.setGravity(Gravity.CENTER);

        ImageView view = new AppCompatImageView(_activity) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                setMaxHeightToImageView(this);
            }
        };
        ly.addView(view);
        try {
            view.setScaleType(ImageView.ScaleType.CENTER);
            setMaxHeightToImageView(view);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ly;
    }

    /**
     * Title image variant with 80 px padding above and below and bounds adjusted to the bitmap's
     * aspect ratio; the image is again child 0.
     */
    private View createTitleImageControl(int type, int[] stretchProperties) {
        RelativeLayout ly = new RelativeLayout(_activity);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        ly.setPadding(0, 80, 0, 80);
        ly.setLayoutParams(layoutParams);
        ly.setGravity(Gravity.CENTER);

        ImageView view = new AppCompatImageView(_activity) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                setMaxHeightToImageView(this);
            }
        };
        ly.addView(view);
        try {
            view.setScaleType(ImageView.ScaleType.CENTER);
            setMaxHeightToImageView(view);
            view.setAdjustViewBounds(true);
            RelativeLayout.LayoutParams bmpLayParam =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(bmpLayParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ly;
    }

    /**
     * Round title image in a fixed 60 x 145 dp box, cropped to an oval with a border in the title
     * colour. With isEditable an edit icon is added below and to the right of the image; the image
     * gets its id before those rules refer to it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private View createRoundTitleImageControl(int type, int[] stretchProperties, boolean isEditable) {

        RelativeLayout ly = new RelativeLayout(_activity);
        int widthLayout = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(60);
        int heightLayout = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(145);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthLayout, heightLayout);
        ly.setPadding(0, ADDConstants.HeaderSection.HEADER_PADDING_TOP, 0, ADDConstants.HeaderSection.HEADER_PADDING_BOTTOM);
        ly.setLayoutParams(layoutParams);
        RoundedImageView titleIcon = new RoundedImageView(_activity) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                setMaxHeightToImageView(this);
            }
        };
        ly.addView(titleIcon);
        try {
            titleIcon.setOval(true);
            titleIcon.setBorderWidth(ADDConstants.HeaderSection.PROFILE_ICON_BORDER_WIDTH);
            titleIcon.setBorderColor(_themeColors.getColor("FORM_VIEW_TITLE_BG_COLOR"));
            titleIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            titleIcon.setAdjustViewBounds(false);
            titleIcon.setId(R.id.ProfileIcon);

            RelativeLayout.LayoutParams bmpLayParam =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bmpLayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleIcon.setLayoutParams(bmpLayParam);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isEditable) {
            View editIconView = createEditImageIconControl();
            // createEditImageIconControl sets RelativeLayout params, so this cast holds and the
            // rules are added to the same object the icon uses.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editIconView.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, titleIcon.getId());
            params.addRule(RelativeLayout.BELOW, titleIcon.getId());
            ly.addView(editIconView);
        }

        return ly;
    }

    /**
     * Profile-photo edit icon; its 'UploadImage' tag makes ButtonClickHandler send the
     * upload-image action.
     */
    private View createEditImageIconControl() {
        ImageView view = new ImageView(_activity);
        view.setImageResource(R.drawable.action_edit_profile_pic);
        view.setColorFilter(_themeColors.getColor("TextCOLORForTitleFields"));
        view.setTag("UploadImage");
        view.setOnClickListener(_bch);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(ADDConstants.HeaderSection.PROFILE_PHOTO_EDIT_ICON_LEFT_MARGIN, ADDConstants.HeaderSection.PROFILE_PHOTO_EDIT_ICON_TOP_MARGIN, 0, 0);
        params.height = ADDConstants.HeaderSection.PROFILE_PHOTO_EDIT_ICON_SIZE;
        params.width = ADDConstants.HeaderSection.PROFILE_PHOTO_EDIT_ICON_SIZE;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Read-only controls by type. Email becomes tappable text that opens a mail chooser,
     * checkboxes a disabled CheckBox, attachment images an image holder, HTML a WebView, and
     * addresses a row of text plus a search button that opens the maps dialog. Other types are a
     * plain themed TextView that keeps the enum list as its tag, which setValueToControl uses to
     * map a dropdown value to its label.
     */
    protected View createReadOnlyField(String id, int type, int[] size, EnumOption[] list) {

        View control = new TextView(_activity);
        ((TextView) control).setTextColor(_themeColors.getColor("THEME_COLOR1"));
        if (Constants.PropertyType.PT_EMAIL == type) {
            ((TextView) control).setClickable(true);
            ((TextView) control).setOnClickListener(new View.OnClickListener() {
                                                        public void onClick(View v) {
                                                            Intent emailIntent = new Intent(Intent.ACTION_SEND);

                                                            // The address is read from the view at tap time, so
                                                            // it is whatever setValueToControl last wrote.
                                                            String email = ((TextView) v).getText().toString();
                                                            emailIntent.setType("plain/text");
                                                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                                            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                                                            _activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                                                        }
                                                    }
            );
        } else if (Constants.PropertyType.PT_CHECKBOX == type) {
            return createCheckBoxControl(type, true);
        } else if (Constants.PropertyType.PT_INLINEATTACHMENTURL == type || Constants.PropertyType.PT_ICONATTACHMENTURL == type) {
            return createImageControl(type, size);
        } else if (Constants.PropertyType.PT_HTML == type) {
            return createHTMLControl(id, type);
        } else if (Constants.PropertyType.PT_ADDRESS == type) {
            // The address row's first child is the text, which getValueFromControl and
            // setValueToControl both read at index 0.
            LinearLayout ly = new LinearLayout(_activity);
            ly.addView(control);
            ImageButton btn = new ImageButton(_activity);
            LinearLayout.LayoutParams laParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            laParam.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
            laParam.height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25);
            laParam.gravity = Gravity.CENTER_VERTICAL;

            Bitmap bmp = BitmapFactory.decodeResource(_activity.getResources(), ADDUtil.getResource("search.png"));

            btn.setImageBitmap(bmp);
            btn.setLayoutParams(laParam);
            // The button carries the field id, and AddressClickHandler reads that field's value
            // when tapped.
            btn.setTag(id);
            btn.setOnClickListener(new AddressClickHandler(id, _activity));
            ly.addView(btn);
            return ly;
        }
        if (list != null)
            control.setTag(list);
        return control;

    }

    /**
     * The link is used as a format string with one null argument: a '%s' renders as 'null', and a
     * literal percent sign must be written '%%'. The result is parsed as HTML with clickable
     * links.
     */
    public void addLink(String link) {
        TextView tv = new TextView(_activity);
        String htlink = String.format(link, new Object[]{null});
        tv.setText(Html.fromHtml(htlink));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        this._panel.add(tv);
    }

    /**
     * Returns null when the page index is past the end or the field is unknown. Fields bound to a
     * live control read from it; the rest return stored data, with date types passed through
     * ConvertToUTC, which returns formatted text rather than ticks.
     */
    public String getValue(int formView, String id) {
        if (_fieldData.size() <= formView)
            return null;
        Hashtable ht = (Hashtable) _fieldData.elementAt(formView);
        FieldData fd = (FieldData) ht.get(id);
        if (fd == null)
            return null;
        if (fd.useUIField && fd.field != null)
            return getValueFromControl(fd.type, fd.field);

        if (fd.type == Constants.PropertyType.PT_DATETIME || fd.type == Constants.PropertyType.PT_DATE || fd.type == Constants.PropertyType.PT_TIME)
            return ConvertToUTC(fd.data, fd.type, true, _composite.GetLayout().getEventId());
        else
            return fd.data;
    }

    /**
     * Shows or hides the field and writes the value into its control; for fields not bound to the
     * UI the string is also kept in FieldData.data. The page and the field must both exist.
     */
    public void setValue(int formView, String id, String value) {
        Hashtable ht = (Hashtable) _fieldData.elementAt(formView);
        FieldData fd = (FieldData) ht.get(id);
        if (fd.field != null) {
            // Empty, non-editable fields are hidden together with their label and icon, except
            // icon image and checkbox fields, which always stay visible.
            if (fd.type != Constants.PropertyType.PT_ICONATTACHMENTURL
                    && fd.type != Constants.PropertyType.PT_CHECKBOX
                    && (value == null || value.equals("")) && !fd.editable) {
                fd.field.setVisibility(View.GONE);
                if (fd.labelField != null)
                    fd.labelField.setVisibility(View.GONE);

                if (fd.fieldWithIcon != null)
                    fd.fieldWithIcon.setVisibility(View.GONE);
            } else {
                setValueToControl(fd.type, fd.field, value, id, fd.isTitleField);
                fd.field.setVisibility(View.VISIBLE);
                if (fd.labelField != null)
                    fd.labelField.setVisibility(View.VISIBLE);

                if (fd.fieldWithIcon != null)
                    fd.fieldWithIcon.setVisibility(View.VISIBLE);
                // An editable field that is shown takes focus away from the layout header.
                if (fd.editable) {
                    removeFocusFromLayoutHeader();
                }

            }
        }
        if (!fd.useUIField)
            fd.data = value;
    }

    /**
     * Decodes the bytes and puts the bitmap into child 0 of the field's RelativeLayout; a null
     * array, bad data or a different view type is printed and ignored.
     */
    public void setValue(int formView, String id, byte[] icon) {
        try {
            Bitmap bmp = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            Hashtable ht = (Hashtable) _fieldData.elementAt(formView);
            FieldData fd = (FieldData) ht.get(id);
            RelativeLayout ly = (RelativeLayout) fd.field;
            ImageView bg = (ImageView) ly.getChildAt(0);
            bg.setImageBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the two-argument image setter, with optional fitting. When isStretch is set, stretch[0]
     * and stretch[1] are a box in dp; an image smaller than the box in both directions keeps its
     * size, otherwise the longer side is set to the box and the other follows the aspect ratio.
     */
    public void setValue(int formView, String id, byte[] icon, int[] stretch, boolean isStretch) {
        try {
            Bitmap bmp = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            int width = 0;
            int height = 0;
            if (isStretch) {
                width = bmp.getWidth();
                height = bmp.getHeight();
                int finalWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(stretch[0]);
                int finalHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(stretch[1]);
                // With a 300 x 300 px box: 200 x 100 stays; 1200 x 600 becomes 300 x 150; 600 x
                // 1200 becomes 150 x 300; a square 400 x 400 takes the last branch and becomes 300
                // x 300.
                if (width < finalWidth && height < finalHeight) {
                    // image fits, keep its own size
                } else if (height < width) {
                    float multiplier = (float) height / width;
                    width = finalWidth;
                    height = Math.round(width * multiplier);
                } else {
                    float multiplier = (float) width / height;
                    height = finalHeight;
                    width = Math.round(height * multiplier);
                }
            }

            Hashtable ht = (Hashtable) _fieldData.elementAt(formView);
            FieldData fd = (FieldData) ht.get(id);
            RelativeLayout ly = (RelativeLayout) fd.field;
            ImageView bg = (ImageView) ly.getChildAt(0);
            if (isStretch) {
                ViewGroup.LayoutParams params = bg.getLayoutParams();

                // Only RelativeLayout params are resized; with any other kind the layout size is
                // left as it is.
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) params;
                    relParams.width = width;
                    relParams.height = height;
                }
            }
            Bitmap finalImage = bmp;
            // One fixed property id runs its bitmap through ADDUtil.ScaleQRCode before display.
            if (id.equalsIgnoreCase("2301445"))
                finalImage = ADDUtil.ScaleQRCode(bmp);
            bg.setImageBitmap(finalImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both focus flags on the layout header when either is set.
     */
    public void removeFocusFromLayoutHeader() {
        if (_container.getmainpanel().getLytHeaderManger().isFocusable() || _container.getmainpanel().getLytHeaderManger().isFocusableInTouchMode()) {
            _container.getmainpanel().getLytHeaderManger().setFocusable(false);
            _container.getmainpanel().getLytHeaderManger().setFocusableInTouchMode(false);
        }
    }


    /**
     * Makes a section header visible when the named field is being shown: icon and checkbox fields
     * always, others when the value is non-empty or the field is editable. It only ever shows the
     * section, never hides it, and the field named by title must exist.
     */
    public void showSectionHeader(int formView, String id, String title, String value) {
        Hashtable ht = (Hashtable) _fieldData.elementAt(formView);
        FieldData sectionFd = (FieldData) ht.get(id);
        FieldData fd = (FieldData) ht.get(title);
        if (fd.field != null &&
                (fd.type == Constants.PropertyType.PT_ICONATTACHMENTURL || fd.type == Constants.PropertyType.PT_CHECKBOX || ((value != null && !value.equals("")) || fd.editable))
                && sectionFd != null) {
            View sectionView = sectionFd.field;
            if (sectionView.getVisibility() == View.GONE)
                sectionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the view of a registered field so the caller can remove it; the page and id must
     * exist.
     */
    protected View FieldToRemove(int formView, String id, String value) {
        Hashtable ht = (Hashtable) _fieldData.elementAt(formView);
        FieldData fieldData = (FieldData) ht.get(id);
        return fieldData.field;
    }


    /**
     * Reads a control back as a string. Numbers come from the NumberPicker or the EditText, text
     * types from the bare or material edit text, and passwords from the tag mirrored by the
     * watcher, null if nothing was typed. Dropdowns give the selected EnumOption's value,
     * checkboxes '1' or '0', dates ConvertToUTC of the raw tag, and addresses the row's text;
     * other types return null.
     */
    private String getValueFromControl(int type, View control) {
        switch (type) {
            case Constants.PropertyType.PT_INTEGER:
            case Constants.PropertyType.PT_DECIMAL:
            case Constants.PropertyType.PT_FLOAT:
            case Constants.PropertyType.PT_IDENTITY:
                if (control instanceof NumberPicker)
                    return Integer.toString(((NumberPicker) control).getCurrent());
                return ((EditText) control).getText().toString();
            case Constants.PropertyType.PT_STRING:
            case Constants.PropertyType.PT_TEXT:
            case Constants.PropertyType.PT_EMAIL:
            case Constants.PropertyType.PT_URL:
            case Constants.PropertyType.PT_FSATTACHMENT:
            case Constants.PropertyType.PT_PHONE:
                if (_materialDesign)
                    return ((TextInputEditText) control.findViewById(R.id.txtInputEditText)).getText().toString();
                return ((EditText) control).getText().toString();
            case Constants.PropertyType.PT_PASSWORD:
                if (_materialDesign)
                    return (String) ((TextInputEditText) control.findViewById(R.id.txtInputEditText)).getTag();
                return (String) ((EditText) control).getTag();
            case Constants.PropertyType.PT_DROPDOWN:
                return Integer.toString(((EnumOption) ((Spinner) control).getSelectedItem()).getValue());
            case Constants.PropertyType.PT_CHECKBOX:
                Boolean checked = new Boolean(((CheckBox) control).isChecked());
                return checked ? "1" : "0";
            case Constants.PropertyType.PT_DATETIME:
            case Constants.PropertyType.PT_TIME:
            case Constants.PropertyType.PT_DATE: {
                Button button = (Button) control;
                // The tag is the raw epoch value written by setValueToControl; '0' means never set
                // and returns null.
                if (Long.parseLong((String) button.getTag()) == 0)
                    return null;
                return ConvertToUTC((String) button.getTag(), type, true, _composite.GetLayout().getEventId());
            }
            case Constants.PropertyType.PT_ADDRESS:
                TextView addresstext = (TextView) ((LinearLayout) control).getChildAt(0);
                return addresstext.getText().toString();

        }
        return null;
    }

    /**
     * Writes a string into whatever control a field uses, choosing by the control's class and then
     * by property type. Date types are formatted first while the raw value is kept for the button
     * tag. The order of instanceof checks matters: CheckBox, Button and EditText all extend
     * TextView and must be caught before the generic TextView branch.
     */
    protected void setValueToControl(int type, View control, String value, String id, boolean isTitleField) {
        String rawValue = value;

        // Null, empty or '0' dates leave the control as it is. With useCtxTZ 'true' the value is
        // shifted by the device offset before formatting; otherwise it is formatted directly in
        // the device zone.
        if (type == Constants.PropertyType.PT_DATETIME || type == Constants.PropertyType.PT_TIME || type == Constants.PropertyType.PT_DATE) {
            if (value == null || value.equals("") || value.equals("0"))
                return;
            if (_composite.getCDValue("useCtxTZ").equals("true")) {
                value = ConvertToUTC(value, type, true, _composite.GetLayout().getEventId());
            } else {
                value = DateTimeToString(value, type, true, _composite.GetLayout().getEventId());

            }
        }

        // '1' or 'true' checks the box; anything else, including null, clears it.
        if (control instanceof CheckBox) {
            String status = "false";
            if (value != null) {
                if (value.equals("1") || value.equals("true"))
                    status = "true";
                else
                    status = "false";
            }
            Boolean bChecked = Boolean.parseBoolean(status);
            ((CheckBox) control).setChecked(bChecked);
        } else if (control instanceof Button) {
            if (!value.equalsIgnoreCase("0") || value != null)
                ((Button) control).setText(value);
            ((Button) control).setTag(rawValue == null ? "0" : rawValue);
        } else if (control instanceof Spinner) {
            Spinner sp = (Spinner) control;
            // Selects the entry whose EnumOption value equals the number, with empty meaning 0; no
            // match leaves the selection unchanged, and a non-numeric value throws
            // NumberFormatException.
            int spVal = (value == null || value.equalsIgnoreCase("")) ? 0 : Integer.parseInt(value);
            int count = sp.getCount();
            for (int i = 0; i < count; i++) {
                EnumOption elem = (EnumOption) sp.getItemAtPosition(i);
                if (elem.getValue() == spVal) {
                    sp.setSelection(i);
                    return;
                }
            }
        } else if (control instanceof ImageView) {
            // Images are set through the byte-array setValue overloads, so a string value is
            // ignored here.
            return;
        } else if (control instanceof EditText) {
            // Passwords are not written back into the field; only the mask is reapplied.
            if (type == Constants.PropertyType.PT_PASSWORD) {
                ((EditText) control).setTransformationMethod(PasswordTransformationMethod.getInstance());
                return;
            }
            ((EditText) control).setText(value);
        } else if (control instanceof TextInputLayout) {
            TextInputEditText editText = control.findViewById(R.id.txtInputEditText);
            if (type == Constants.PropertyType.PT_PASSWORD) {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                return;
            }
            editText.setText(value);
        } else if (control instanceof NumberPicker) {
            ((NumberPicker) control).setCurrent(Utilities.IntegerFromString(value, 0));
        } else if (control instanceof LinearLayout) {
            // A null value leaves address rows and track tags untouched.
            if (value == null)
                return;

            if (type == Constants.PropertyType.PT_ADDRESS) {
                TextView addresstext = (TextView) ((LinearLayout) control).getChildAt(0);
                addresstext.setText(value);
            }

            // Track name title fields are drawn as a rounded tag, and the
            // background is tinted with the colour picked up by setTrackColor.
            if ((id.endsWith(String.valueOf(Constants.Property.PROPID_CONF_TRACK_NAME))) && isTitleField) {
                // The wrapper made by createControlForTrackTab gets the tag drawable; the track
                // colour is applied only when that background is a GradientDrawable.
                LinearLayout ly = (LinearLayout) control;
                ly.setBackgroundResource(R.drawable.curve_shape_track_tag);
                TextView textView = (TextView) ly.getChildAt(0);
                textView.setText(value);
                textView.setTextColor(_themeColors.getColor("TextCOLORForTitleFields"));
                textView.setTextSize(13);
                if (_trackColor != -1) {
                    Drawable tagBg = ly.getBackground();
                    if (tagBg instanceof GradientDrawable) {
                        GradientDrawable myTag = (GradientDrawable) tagBg;
                        myTag.setColor(_trackColor);
                    }
                }
            }
        } else if (control instanceof TextView) {
            // Read-only dropdowns map the stored number to its label through the EnumOption list
            // saved as the tag; a bad number keeps the raw value. No return follows, so the
            // generic text path below writes the label again with a trailing space.
            if (type == Constants.PropertyType.PT_DROPDOWN) {
                try {
                    int enumInt = 0;
                    if (value != null && value.length() > 0)
                        enumInt = Integer.parseInt(value);
                    EnumOption[] list = (EnumOption[]) control.getTag();
                    for (int i = 0; list != null && i < list.length; i++) {
                        EnumOption elem = list[i];
                        if (elem.getValue() == enumInt) {
                            value = elem.toString();
                            break;
                        }
                    }
                } catch (Exception e) {

                }
                ((TextView) control).setText(value);
            }
            // Read-only passwords show four asterisks whatever their value.
            if (type == Constants.PropertyType.PT_PASSWORD) {
                ((TextView) control).setText("****");
                return;
            }

            // Email text is wrapped in an anchor and shown as HTML; the click listener set in
            // createReadOnlyField handles taps.
            if (type == Constants.PropertyType.PT_EMAIL) {
                String link = "<a href=" + value + ">" + value + "</a>";
                ((TextView) control).setText(Html.fromHtml(link));
                return;
            }
            // HTML values are adjusted for Html.fromHtml: em and strong become i and b, newlines
            // become <br/>, and percent signs become character references.
            if (type == Constants.PropertyType.PT_HTML) {
                if (value != null) {
                    value = Utilities.replace(value, "<em>", "<i>");
                    value = Utilities.replace(value, "</em>", "</i>");
                    value = Utilities.replace(value, "<strong>", "<b>");
                    value = Utilities.replace(value, "</strong>", "</b>");
                    value = Utilities.replace(value, "%", "&#37");
                    value = Utilities.replace(value, "\n", "<br/>");

                    if (control instanceof WebView) {
                        ((WebView) control).loadDataWithBaseURL(null, value, "text/html", "utf-8", null);
                        return;
                    } else {

                        // Ordered lists are flattened into bullet lines:
                        // '<ol><li>A</li><li>B</li></ol>' becomes two spaces, a bullet and 'A'
                        // followed by a break, then the same for 'B'. Inline images load through
                        // imageGetter.
                        String html = Utilities.replace(value, "<ol>", "");
                        html = Utilities.replace(html, "</ol>", "");
                        html = Utilities.replace(html, "<li>", "&nbsp;&nbsp;&#8226; ");
                        html = Utilities.replace(html, "</li>", "<br/>");

                        ((TextView) control).setText(Html.fromHtml(html, imageGetter, null));
                        if (id.equals("-100"))
                            ((TextView) control).setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
                return;
            }

            // Every type other than URL and file attachment is shown as plain text.
            if (type != Constants.PropertyType.PT_URL && type != Constants.PropertyType.PT_FSATTACHMENT) {
                ((TextView) control).setText(value);
                // Properties with a per-id colour in the composite's hex colour table are shown
                // italic in that colour at the coloured-text size; the rest use the title or body
                // text colour in normal style.
                if (_composite.get_propColorsHash().containsKey(id)) {
                    int colors[] = Utilities.hex2Rgb(_composite.get_propColorsHash().get(id).toString());
                    ((TextView) control).setTextColor(Color.rgb(colors[0], colors[1], colors[2]));
                    ((TextView) control).setTypeface(((TextView) control).getTypeface(), Typeface.ITALIC);
                    ((TextView) control).setTextSize(ADDConstants.FieldSettings.PT_TEXT_COLORED_FONTSIZE);
                } else {
                    // Title fields use the title colour when the round profile icon is on,
                    // otherwise THEME_COLOR1.
                    if (isTitleField) {
                        if (_composite.getCDValue("RoundTitleIcon", false)) {
                            ((TextView) control).setTextColor(_themeColors.getColor("FORM_VIEW_TITLE_BG_COLOR"));
                        } else {
                            ((TextView) control).setTextColor(_themeColors.getColor("THEME_COLOR1"));
                        }
                    } else {
                        ((TextView) control).setTextColor(_themeColors.getColor("TEXT_COLOR"));
                    }
                    ((TextView) control).setTypeface(((TextView) control).getTypeface(), Typeface.NORMAL);
                }

                // Except for long text, the value gets a trailing space, and values containing the
                // HTML marker are first converted through Html.fromHtml. Null becomes a single
                // space.
                if (type != Constants.PropertyType.PT_TEXT) {
                    value = value != null ? value : "";
                    if (value.contains(ConstantString.STR_HTML_TAG)) {
                        value = Html.fromHtml(value) + " ";
                        ((TextView) control).setText(value);
                    } else {
                        value = value + " ";
                        ((TextView) control).setText(value);
                    }
                    // Phone numbers become blue, underlined and tappable, opening the dialer with
                    // the shown text, which includes the trailing space.
                    if (type == Constants.PropertyType.PT_PHONE) {
                        control.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String callNumber = ((TextView) v).getText().toString();
                                    // From API 23, if READ_PHONE_STATE is not granted the
                                    // permission is requested and the dialer opens in the
                                    // callback; otherwise it opens at once. ACTION_DIAL only fills
                                    // in the number and does not place the call.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        if (ContextCompat.checkSelfPermission(_activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                            ICallBack onCallConfirm = new ICallBack() {
                                                @Override
                                                public void Call(CallContext callContext, Object data) {
                                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", callNumber, null));
                                                    ADDScreenActivity._currentActivity.startActivity(intent);
                                                }
                                            };
                                            ADDApp.getTheApp().GetDeviceFactory().GetUtil().requestPermission(Constants.PermissionCode.PERMISSION_READ_PHONE_STATE, onCallConfirm);
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", callNumber, null));
                                            ADDScreenActivity._currentActivity.startActivity(intent);
                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", callNumber, null));
                                        ADDScreenActivity._currentActivity.startActivity(intent);
                                    }

                                } catch (ActivityNotFoundException activityException) {

                                    activityException.printStackTrace();
                                }

                            }
                        });
                        ((TextView) control).setTextColor(Color.BLUE);
                        ((TextView) control).setPaintFlags(((TextView) control).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }
                }
                return;
            }

            // Link fields: the value may hold "url<delimiter>display text"
            String linkText;
            String linkUrl;
            if (value != null) {
                String link;
                String[] parts;
                // split takes a regular expression, so the delimiter is read as a pattern; the
                // first part is the URL and the second the text, and any further parts are
                // ignored.
                if (value.contains(ConstantString.STR_URL_DELIMETER)
                        && (parts = value.split(ConstantString.STR_URL_DELIMETER)).length > 1) {
                    link = parts[0];
                    linkText = parts[1];
                } else {
                    linkText = value;
                    link = linkText;
                }
                if (link != null && !link.startsWith("http") && !link.startsWith("www.")) {
                    link = Application.getTheApp().GetDeviceFactory().GetUtil().prepareImageUrl(link);
                } else if (link != null && link.startsWith("www.")) {
                    link = "http://" + link;
                }
                try {
                    // these throw when the link has no scheme separator
                    link.substring(0, link.indexOf("://"));
                    if (link.indexOf('/', link.indexOf("://") + 3) != -1) {
                        link.substring(link.indexOf("://") + 3, link.indexOf('/', link.indexOf("://") + 3));
                    } else {
                        link.substring(link.indexOf("://") + 3);
                    }
                    // Spaces are encoded as %20 so the anchor and the URL check see one unbroken
                    // URL.
                    linkUrl = link.replace(" ", "%20");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                linkText = value;
                linkUrl = linkText;
            }
            try {
                // The URL is only checked for syntax; an unparsable one leaves the text unset.
                new URL(linkUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }
            String anchor = "<a href=" + linkUrl + ">" + linkText + "</a>";
            TextView linkView = (TextView) control;
            linkView.setText(Html.fromHtml(anchor));
            linkView.setLinkTextColor(_themeColors.getColor("THEME_COLOR1"));
            // The property named by FloorplanProperty opens the floor plan when the delimiter sits
            // at index 1 of the value; links the download manager can store offline go through its
            // resource handling; all others open in the browser.
            if (id.equals(Integer.toString(getComposite().getCDValue("FloorplanProperty", -1)))
                    && value.indexOf(ConstantString.STR_URL_DELIMETER) == 1) {
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Below API 16 the floor plan opens as a PDF; from 16 the layout is
                        // notified with a URL-click event for this cell.
                        if (Build.VERSION.SDK_INT < 16) {
                            showFloorPlanPDF();
                            return;
                        }
                        DAOADTGroup group = (DAOADTGroup) getComposite().getDAOADTComposite().Meta;
                        // The URL click is sent with the group's ObjectType.
                        getComposite().GetLayout().Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_URLCLICK, getComposite().getLayoutCell().getLSCell().Ordinal,
                                null, "", Integer.toString(group.ObjectType), "");
                    }
                });
            } else if (DocumentManager.offlineDownloadSupported(linkUrl)) {
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tv = (TextView) v;
                        String clickedUrl = tv.getText().toString();
                        // The clicked URL is taken from the last URLSpan in the text, falling back
                        // to the visible text when there is none.
                        URLSpan[] urls = tv.getUrls();
                        for (URLSpan span : urls) {
                            clickedUrl = span.getURL();
                        }
                        String resourceUrl = Application.getTheApp().GetDeviceFactory().GetUtil().prepareImageUrl(clickedUrl);
                        String status = (String) Application.getTheDM().getUrlsStatusMap().get(resourceUrl);
                        // A missing or empty status counts as 0 before handleResourceClick decides
                        // what to do with the resource.
                        int downloadStatus = status != null && !status.isEmpty() ? Integer.parseInt(status) : 0;
                        int eventId = _composite.GetLayout().getEventId();
                        Application.getTheDM().handleResourceClick(v, resourceUrl, downloadStatus, eventId, id);
                    }
                });
            } else {
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tv = (TextView) v;
                        String clickedUrl = tv.getText().toString();
                        URLSpan[] urls = tv.getUrls();
                        for (URLSpan span : urls) {
                            clickedUrl = span.getURL();
                        }
                        Application.getTheApp().GetDeviceFactory().GetUtil().launchUrlInBrowser(clickedUrl);
                        // After the browser opens, the click is audited when this property id
                        // appears, case-insensitively, in the comma-separated TrackURLProps
                        // setting; the audit call carries the view action, the property id, the
                        // object type and the instance id.
                        String[] trackProps = Utilities.split_Str(StoreMgr.getGlobalConfig(_composite.GetLayout()
                                .getEventId()).GetTrackURLProps(), ",");
                        boolean trackUrl = false;
                        for (String prop : trackProps) {
                            if (prop.equalsIgnoreCase(id)) {
                                trackUrl = true;
                                break;
                            }
                        }
                        if (trackUrl) {
                            try {
                                Object[] args = {String.valueOf(Constants.ActionId.ACTION_VIEW), id, "",
                                        String.valueOf(_composite.getObjectType()),
                                        String.valueOf(_composite.getInstanceId())};
                                CommMgr.executeCL(false,
                                        new Cookie("ACTION", _composite.GetLayout().getEventId()),
                                        null, "auditUrlProperty", null, null, null, false, args);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } else if (control instanceof WebView) {
            // Stand-alone WebView fields load the value with JavaScript off and zoom on; newlines
            // become breaks, and myWebViewClient sends tapped links to outside apps.
            if (value != null) {
                value = Utilities.replace(value, "\n", "<br/>");

                String encoding = "utf-8";
                WebViewClient client = new myWebViewClient();
                ((WebView) control).setWebViewClient(client);
                ((WebView) control).getSettings().setBuiltInZoomControls(true);
                ((WebView) control).getSettings().setJavaScriptEnabled(false);
                ((WebView) control).getSettings().setSupportZoom(true);
                ((WebView) control).loadDataWithBaseURL("", value, null, encoding, null);
                ((WebView) control).clearCache(true);
            }
        }
    }

    /**
     * Shorthand for the four-argument form with noon false.
     */
    public static String ConvertToUTC(String value, int dataType, int eventId) {
        return ConvertToUTC(value, dataType, false, eventId);
    }

    /**
     * Subtracts the device zone's offset at that instant, then formats in the device zone, which
     * prints the UTC wall-clock time. In a zone two hours ahead the offset is 7,200,000 ms, so
     * 1,000,000,000,000 becomes 999,992,800,000. A non-numeric value throws NumberFormatException.
     */
    public static String ConvertToUTC(String value, int dataType, boolean noon, int eventId) {
        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getOffset(Long.parseLong(value));
        return ADDComposite.DateTimeToString(Long.toString(Long.parseLong(value) - offset), dataType, noon, eventId);
    }

    /**
     * Same shift as ConvertToUTC, returned as epoch milliseconds instead of text.
     */
    public static Long ConvertToLongUTC(String value) {
        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getOffset(Long.parseLong(value));
        return Long.parseLong(value) - offset;
    }

    /**
     * Adds the device offset at that instant, the reverse of ConvertToUTC, then formats.
     */
    public String ConvertUTCToLocal(String value, int dataType, boolean noon, int eventId) {
        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getOffset(Long.parseLong(value));
        return ADDComposite.DateTimeToString(Long.toString(Long.parseLong(value) + offset), dataType, noon, eventId);
    }

    /**
     * Location 1 works on the top action list: id -1 clears it, otherwise the first item with that
     * action id is removed. Any other location works on the bottom panel: -1 removes every view,
     * otherwise the view with that id if it exists.
     */
    public void removeAction(int id, int location) {
        if (location == 1) {
            if (id != -1) {
                for (int i = 0; i < actionsAtTop.size(); i++) {
                    if (actionsAtTop.get(i).getActionId() == id) {
                        actionsAtTop.remove(i);
                        return;
                    }
                }
            } else {
                actionsAtTop.clear();
            }

        } else {
            if (_actionPanel != null) {
                if (id == -1)
                    _actionPanel.removeAll();
                else if (_actionPanel.getFieldManager().findViewById(id) != null)
                    _actionPanel.getFieldManager().removeView(_actionPanel.getFieldManager().findViewById(id));
            }
        }
    }

    /**
     * The view with that id must exist and be a Button.
     */
    public void hideAction(int id) {
        ((Button) _actionPanel.getFieldManager().findViewById(id)).setVisibility(View.GONE);
    }

    /**
     * A positive id shows that one button; 0 or less shows every child of the action panel, each
     * cast to Button.
     */
    public void unHideActions(int id) {
        ViewGroup viewGroup = _actionPanel.getFieldManager();
        if (id > 0) {
            ((Button) viewGroup.findViewById(id)).setVisibility(View.VISIBLE);
        } else {
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                ((Button) viewGroup.getChildAt(i)).setVisibility(View.VISIBLE);
            }
        }
    }

    public void addActionTop(String title, int id, int location, String icon) {
        Drawable d = null;
        ImageView iconView = new ImageView(_activity);
        if (icon != null && icon.length() > 0 && !icon.equals("null")) {
            if (icon.startsWith("./") || icon.startsWith("../") || icon.startsWith("http://") || icon.startsWith("https://")) {
                Cookie cookie = new Cookie("GET_IMAGE", "", iconView, this._composite.GetLayout().getEventId());
                INotify notify = new INotify() {
                    @Override
                    public void Notify(ExecutionContext context, Response callerResponse) {
                        ImageView imageView = (ImageView) ((Cookie) context.getCookie()).getContext2();
                        if (callerResponse.getError().getErrorCode() == 0 && callerResponse != null) {
                            byte[] icon = (byte[]) callerResponse.getRetObject();
                            if (icon == null || icon.length == 0)
                                return;
                            Bitmap b = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                            imageView.setImageDrawable(new BitmapDrawable(b));
                            imageView.invalidate();
                        }
                    }
                };
                ImageMgr.getImage(cookie, icon, notify);
            } else {
                iconView.setImageResource(ADDUtil.getResource(icon));
            }

            // The ActionItem takes whatever drawable iconView holds at this moment.
            d = iconView.getDrawable();
        } else
            d = null;


        ActionItem act = new ActionItem(id, title, d);
        act.seticonName(icon);
        actionsAtTop.add(act);
    }

    /**
     * Adds a text-link action to one shared row, created once with id textActionButtons at the
     * current end of the panel, 50 px high with a 40 px bottom margin. Type -10 is pinned left and
     * -100 right, both in black; other types use THEME_COLOR1 and get no alignment rule.
     */
    public void addActionTextBottom(String displayText, String description, int type, int iconLocation) {
        int count = _actionPanel.getFieldManager().getChildCount();
        RelativeLayout rLayout = (RelativeLayout) _actionPanel.getFieldManager().findViewById(R.id.textActionButtons);
        if (rLayout == null) {
            rLayout = new RelativeLayout(_activity);
            rLayout.setId(R.id.textActionButtons);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rLayout.setLayoutParams(params);
            // The margins are set after setLayoutParams on the same params object, so they still
            // take effect.
            params.setMargins(0, 0, 0, 40);
            params.height = 50;
            _actionPanel.getFieldManager().addView(rLayout, count);
        }

        Button btn = new Button(_activity);
        btn.setText(displayText);
        btn.setPadding(1, 0, 1, 0);
        // Both tag and id are the action type; ButtonClickHandler notifies the composite with the
        // id.
        btn.setTag(Integer.valueOf(type));
        btn.setId(type);
        btn.setTextSize(12);
        btn.setOnClickListener(this._bch);

        if (type != -10 && type != -100) {
            btn.setTextColor(_themeColors.getColor("THEME_COLOR1"));
        } else {
            btn.setTextColor(_themeColors.getColor("THEME_BLACK"));
        }
        btn.setBackgroundColor(_themeColors.getColor("TEXT_BG"));
        btn.setPaintFlags(btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btn.setAllCaps(false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (type == -10)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else if (type == -100)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rLayout.addView(btn, params);
    }

    /**
     * Adds a rounded action button to the bottom panel in one of four shapes, depending on whether
     * a description and an icon are given. The bare button goes in with 5 dp margins; with an icon
     * the button and icon share a FrameLayout padded 30 dp, the text inset 60 dp and the icon 15
     * dp; with a description the button sits under that text in a vertical layout. Every shape
     * except the bare button is followed by a white separator.
     */
    public void addActionBottom(String displayText, String description, int type, int iconLocation, String icon) {
        ADDInfo deviceInfo = (ADDInfo) Application.getTheApp().getDeviceInfo();
        int[] buttonSpec = GetButtonSpecifications();
        int width = buttonSpec[0];
        int size = buttonSpec[1];
        Button btn;
        FrameLayout LayR = new FrameLayout(_activity);
        FrameLayout.LayoutParams buttonparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        ImageView img_Icon = null;
        // Remote icons are fetched by ImageMgr and shown when they arrive; other names are local
        // resources.
        if (icon != null && icon.length() > 0 && !icon.equals("null")) {
            img_Icon = new ImageView(_activity);
            if (icon.startsWith("./") || icon.startsWith("../") || icon.startsWith("http://") || icon.startsWith("https://")) {
                Cookie cookie = new Cookie("GET_IMAGE", "", img_Icon, this._composite.GetLayout().getEventId());
                INotify notify = new INotify() {
                    @Override
                    public void Notify(ExecutionContext context, Response callerResponse) {
                        ImageView imageView = (ImageView) ((Cookie) context.getCookie()).getContext2();
                        if (callerResponse.getError().getErrorCode() == 0 && callerResponse != null) {
                            byte[] icon = (byte[]) callerResponse.getRetObject();
                            if (icon == null || icon.length == 0)
                                return;
                            Bitmap b = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                            imageView.setImageDrawable(new BitmapDrawable(b));
                            imageView.invalidate();
                        }
                    }
                };
                ImageMgr.getImage(cookie, icon, notify);
            } else {
                img_Icon.setImageResource(ADDUtil.getResource(icon));
            }

            img_Icon.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        }

        TextView txtDesc = null;
        // Descriptions are parsed as HTML with live links, in the description colour at 11 sp.
        if (description != null && description.length() > 0 && !description.equals("null")) {
            txtDesc = new TextView(_activity);
            String htlink = System.getProperty("line.separator") + description;
            txtDesc.setAutoLinkMask(0);
            txtDesc.setText(Html.fromHtml(htlink));
            txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
            txtDesc.setTextColor(_themeColors.getColor("ACTION_DESC_COLOR"));
            txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            txtDesc.setTypeface(null, Typeface.BOLD);                     //Bold
            txtDesc.setTypeface(null, Typeface.ITALIC);                    //Italic
            txtDesc.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        /***** Simple Button *****/
        int strokeWidthDp = 1;
        // A 1 dp stroke with 40 dp corners gives a pill-shaped outline, converted to pixels below.
        int cornerRadiusDp = 40;

        int colorActive = _themeColors.getColor("THEME_COLOR1");
        int colorPressed = _themeColors.getColor("THEME_COLOR2");
        int colorWhite = Color.WHITE;

        int strokeWidth = deviceInfo.getPxlFromDpi(strokeWidthDp);
        int strokeCornerRadius = deviceInfo.getPxlFromDpi(cornerRadiusDp);

        GradientDrawable drawableActive = new GradientDrawable();
        drawableActive.setCornerRadius(strokeCornerRadius);
        // border (color, stroke width)
        drawableActive.setStroke(strokeWidth, colorActive);
        // fill color
        drawableActive.setColor(colorWhite);

        GradientDrawable drawablePressed = new GradientDrawable();
        drawablePressed.setCornerRadius(strokeCornerRadius);
        drawablePressed.setStroke(strokeWidth, colorPressed);
        drawablePressed.setColor(colorPressed);

        // StateListDrawable uses the first matching state, so pressed comes before enabled; the
        // other way round, a pressed button would match enabled first and never show the filled
        // pressed look.
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);      // if pressed....
        stateList.addState(new int[]{android.R.attr.state_enabled}, drawableActive);

        btn = new Button(_activity);
        btn.setText(displayText);
        btn.setAllCaps(false);
        btn.setTextColor(_themeColors.getColor("THEME_COLOR1"));
        btn.setTag(Integer.valueOf(type));
        btn.setOnClickListener(_bch);
        btn.setTypeface(null, Typeface.BOLD);                // Bold
        btn.setBackgroundDrawable(stateList);

        LinearLayout.LayoutParams buttonLayParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        // The index is the current child count, so each new action lands after everything already
        // in the panel.
        int index = _actionPanel.getFieldManager().getChildCount();

        // # when only button # button add below the action panel
        if (txtDesc == null && img_Icon == null) {
            btn.setId(type);
            buttonLayParam.setMargins(0, deviceInfo.getPxlFromDpi(5), 0, deviceInfo.getPxlFromDpi(5));
            btn.setLayoutParams(buttonLayParam);
            _actionPanel.getFieldManager().addView(btn, index);
        }

        // # Button with icon # button & icon added inside framelayout, frame layout added to action panel.
        if (txtDesc == null && img_Icon != null) {
            int padding = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
            LayR.setPadding(padding, 0, padding, 0);
            btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            btn.setPadding(padding * 2, 0, 0, 0);
            btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            btn.setId(type);
            img_Icon.setPadding(padding / 2, 0, 0, 0);
            LayR.addView(btn);          // btn added in framelayout
            LayR.addView(img_Icon);     // icon image added in framelayout
            _actionPanel.getFieldManager().addView(LayR, index);  // adding frame layout to action panel
            _actionPanel.getFieldManager().addView(getfiller());  // "getfiller()" creates vertical separator layout.
        }

        // When only description # Description with button add inside linear layout(vertical orientation)
        if (txtDesc != null && img_Icon == null) {
            int padding = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);

            LayR.setPadding(padding, 0, padding, 0);

            LayR.addView(btn);
            LinearLayout Layout_vertical = new LinearLayout(_activity);
            Layout_vertical.setOrientation(LinearLayout.VERTICAL);
            btn.setId(type);
            Layout_vertical.addView(txtDesc);
            Layout_vertical.addView(LayR);
            _actionPanel.getFieldManager().addView(Layout_vertical, index);  // adding layout to action panel
            _actionPanel.getFieldManager().addView(getfiller());  // "getfiller()" creates vertical separator layout.

        }

        // Icon, description & button
        if (txtDesc != null && img_Icon != null) {
            int padding = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
            LayR.setPadding(padding, 0, padding, 0);
            btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            btn.setPadding(padding * 2, 0, 0, 0);
            img_Icon.setPadding(padding / 2, 0, 0, 0);
            LayR.addView(btn);
            LayR.addView(img_Icon);

            LinearLayout Layout_vertical = new LinearLayout(_activity);
            Layout_vertical.setOrientation(LinearLayout.VERTICAL);
            btn.setId(type);
            Layout_vertical.addView(txtDesc);
            Layout_vertical.addView(LayR);
            _actionPanel.getFieldManager().addView(Layout_vertical, index);
            _actionPanel.getFieldManager().addView(getfiller());
        }
    }

    /**
     * White separator 4 dp high, inflated from the vertical_separator layout.
     */
    public View getfiller() {
        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout s = (LinearLayout) inflater.inflate(
                ADDConstants.CustomR.layout.vertical_separator(), null);
        s.setBackgroundColor(Color.WHITE);
        int height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(4);
        s.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        return s;
    }


    /**
     * -10 and -100 become text links in the shared row; any other id becomes a full button without
     * an icon.
     */
    public void addAction(String title, String description, int id) {
        if (id != -10 && id != -100)
            addActionBottom(title, description, id, 1000, null);
        else
            addActionTextBottom(title, description, id, 1000);
    }

    /**
     * Lays out the top actions as centred rows of round icon tiles in the main panel's action
     * frame, after clearing it and closing any quick-action window. Tiles are 70 dp wide: if that
     * is 210 px on a 1080 px screen, 5 fit per row. With fewer actions than fit, the per-row count
     * drops to the number of actions and each width becomes screen width / count minus 10 dp, so 3
     * actions give 360 - 30 = 330 px.
     */
    @TargetApi(16)
    public void redrawActions() {
        if (actionsAtTop.size() <= 0)
            return;

        LinearLayout actionFM = (LinearLayout) ((ADDContainer) _composite.get_container()).getmainpanel().getActionFM();
        if (actionFM != null && actionFM.getChildCount() > 0)
            actionFM.removeAllViews();

        if (_quickActionWindow != null)
            _quickActionWindow.dismiss();

        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams linearLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        actionFM.setLayoutParams(linearLayoutParams);

        actionFM.setOrientation(LinearLayout.VERTICAL);
        actionFM.setGravity(Gravity.CENTER_HORIZONTAL);
        int displayWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();
        int actionWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(70);
        int numberOfActionsInRow = displayWidth / actionWidth;
        if (numberOfActionsInRow > actionsAtTop.size()) {
            numberOfActionsInRow = actionsAtTop.size();
            actionWidth = displayWidth / (actionsAtTop.size()) - ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
        }
        LinearLayout main = null;
        for (int idx = 0; idx < actionsAtTop.size(); idx++) {
            LinearLayout v = (LinearLayout) inflater.inflate(ADDConstants.CustomR.layout.action_view(), null);
            ImageView actionImage = (ImageView) v.findViewById(ADDConstants.CustomR.id.action_item_image());
            TextView actionTitle = (TextView) v.findViewById(ADDConstants.CustomR.id.action_item_text());
            actionTitle.setTextColor(_themeColors.getColor("THEME_COLOR1"));
            actionTitle.setTypeface(null, Typeface.BOLD);
            actionTitle.setTextSize(10);
            actionTitle.setWidth(actionWidth);
            v.setPadding(5, 5, 5, 5);

            final ActionItem curActionItem = actionsAtTop.get(idx);

            int borderColor = ADDUtil.borderColorForActionIcon(_composite.GetLayout().getEventId(), curActionItem.geticonName());
            int fillColor = _themeColors.getColor("THEME_COLOR1");
            int borderWidth = ADDConstants.PANEL.TOPACTION_BORDER_WIDTH;
            int borderRadius = 40;
            // Round background with a per-icon border colour and a THEME_COLOR1 fill; the icon is
            // tinted in the app background colour and inset by getPadding.
            Drawable roundDrawable = ADDUtil.getCircle(_activity, borderColor, fillColor, borderRadius, borderWidth);
            if (Build.VERSION.SDK_INT >= 16)
                actionImage.setBackground(roundDrawable);            // API 16
            else
                actionImage.setBackgroundDrawable(roundDrawable);    // API 8--15

            int padding = getPadding();
            actionImage.setPadding(padding, padding, padding, padding);
            actionImage.setColorFilter(_themeColors.getColor("APP_BG_COLOR"));
            actionImage.setImageDrawable(curActionItem.getIcon());
            actionTitle.setText(curActionItem.getTitle());
            v.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Id and tag are the action id, which ButtonClickHandler passes to notifyAction.
            v.setId(curActionItem.getActionId());
            v.setTag(Integer.valueOf(curActionItem.getActionId()));
            v.setOnClickListener(_bch);
            if (idx == 0) {
                main = (LinearLayout) getLinearLayout();
            }
            main.setGravity(Gravity.LEFT);
            main.setPadding(50, 15, 50, 15);
            // A new row starts whenever (idx + 1) % numberOfActionsInRow is 1: with 5 per row, at
            // the 1st, 6th and 11th tiles. The row being replaced is added to the frame before the
            // new one starts, and the last row is added after the loop.
            if ((idx + 1) % numberOfActionsInRow != 1) {
                main.addView(v);
                continue;
            } else {
                actionFM.addView(main);
                main = (LinearLayout) getLinearLayout();
                main.addView(v);
            }
        }
        actionFM.addView(main);
    }

    /**
     * Asks the table view to redraw its current row.
     */
    public void refreshListItem() {
        ((TableView) _composite).refreshListRow();
    }

    /**
     * A tenth of 40 dp in pixels, rounded: 120 px gives 12.
     */
    public int getPadding() {
        int padding = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
        double p = padding / 10.0;
        return (int) Math.round(p);
    }

    /**
     * Horizontal, centred row that holds one line of top action tiles.
     */
    public View getLinearLayout() {
        LinearLayout s = new LinearLayout(_activity);
        LinearLayout.LayoutParams children = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        children.gravity = Gravity.CENTER_HORIZONTAL;
        s.setLayoutParams(children);
        s.setOrientation(LinearLayout.HORIZONTAL);
        s.setGravity(Gravity.CENTER_HORIZONTAL);
        return s;
    }

    /**
     * Moves the main panel's action frame into the given panel, removing it from its current
     * parent first because a view can only have one parent, then adds the rating rows after it.
     */
    public void addActionPanel(ADDPanel panel) {
        LinearLayout ll = (LinearLayout) ((ADDContainer) _composite.get_container()).getmainpanel().getActionFM();
        ViewGroup parent = (ViewGroup) ll.getParent();
        parent.removeView(ll);
        panel.add(ll);
        renderRatingView();
    }

    /**
     * Returns {width in px, font size} for bottom buttons. Up to two actions use the configured
     * ButtonWidth in dp and FontSize; more actions use a third of the screen width and shrink the
     * font by one per action beyond two. Five actions on a 1080 px screen give 356 px and
     * BUTTON_FONTSIZE - 3.
     */
    public int[] GetButtonSpecifications() {
        int[] buttonSpec = new int[2];
        int count = _composite.getActionsCount();

        if (count <= 2) {
            int width = _composite.getCDValue("ButtonWidth", ADDConstants.FieldSettings.BUTTON_WIDTH);
            buttonSpec[0] = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(width);
            buttonSpec[1] = _composite.getCDValue("FontSize", ADDConstants.FieldSettings.BUTTON_FONTSIZE);
            return buttonSpec;
        }

        buttonSpec[0] = (int) (_activity.getWindowManager().getDefaultDisplay().getWidth() * 0.33);
        buttonSpec[1] = ADDConstants.FieldSettings.BUTTON_FONTSIZE - (count - 2);
        return buttonSpec;
    }

    /**
     * Formats epoch milliseconds with the event's date and time patterns in the device zone. Null
     * or 0 returns '0'. With noon set, a time text of exactly '12:00 PM', in any case, shows as
     * 'Noon'. Date-time joins date and time with a space.
     */
    public static String GetDateTimeValue(String value, int dataType, boolean noon, int eventId) {
        if (value == null)
            value = "0";
        try {
            if (Long.parseLong(value) == 0)
                return "0";
            Date date = new Date(Long.parseLong(value));
            SimpleDateFormat dateFormat = new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCDateFormat());
            SimpleDateFormat timeFormat = new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCTimeFormat());
            String dateText = dateFormat.format(date);
            String timeText = timeFormat.format(date);
            if (noon && timeText.equalsIgnoreCase("12:00 PM"))
                timeText = "Noon";
            if (dataType == Constants.PropertyType.PT_DATE)
                return dateText;
            if (dataType == Constants.PropertyType.PT_TIME)
                return timeText;
            if (dataType == Constants.PropertyType.PT_DATETIME)
                return dateText + " " + timeText;
            date.toString();
        } catch (Exception e) {
        }
        // A non-numeric value, a bad format pattern, or a data type other than date-time, time or
        // date falls through and returns the input unchanged.
        return value;
    }

    /**
     * Same as GetDateTimeValue without the noon rule, joining date and time with ', ' instead of a
     * space; non-numeric input and other data types return the value unchanged.
     */
    public static String DateTimeToString(String value, int dataType, boolean noon, int eventId) {
        if (value == null)
            value = "0";
        try {
            if (Long.parseLong(value) == 0)
                return "0";
            Date date = new Date(Long.parseLong(value));
            SimpleDateFormat dateFormat = new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCDateFormat());
            SimpleDateFormat timeFormat = new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCTimeFormat());
            String dateText = dateFormat.format(date);
            String timeText = timeFormat.format(date);
            if (dataType == Constants.PropertyType.PT_DATE)
                return dateText;
            if (dataType == Constants.PropertyType.PT_TIME)
                return timeText;
            if (dataType == Constants.PropertyType.PT_DATETIME)
                return dateText + ", " + timeText;
            date.toString();
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Builds the filter-condition list, or returns null when the table view has no conditions. The
     * adapter doubles as the item click listener and reports chosen values back through this class
     * as its delegate. A given ListView is reused, otherwise a new one is made.
     */
    public ListView createList(Context context, ListView listView) {
        FilterCondition[] conditions = ((TableView) _composite).getFilterConditionInfo();
        Vector conditionValues = ((TableView) _composite).getConditionValues();
        if (conditions != null && conditions.length != 0) {
            boolean showAdvancedSearch = ((TableView) _composite).showAdvancedSearch();
            FilterConditionListAdapter adapter = new FilterConditionListAdapter(context, conditions,
                    conditionValues, this, _composite.GetLayout().getEventId(), showAdvancedSearch);
            if (listView == null)
                listView = new ListView(context);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
            listView.setSelector(android.R.color.transparent);
            listView.setDividerHeight(2);
            return listView;
        }
        return null;
    }

    /**
     * After a resize, makes the open popup 78% of the new screen size: 1080 x 1920 gives 843 x
     * 1498. showFilterOptions opens it at 70%.
     */
    public void reDrawFilterOptions() {
        if (filterConditionView != null && popUpListView != null && pw != null) {
            DisplayMetrics dm = new DisplayMetrics();
            _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            pw.update(width - (int) (width * 0.22), height - (int) (height * 0.22));
        }
    }

    /**
     * Below API 16 the floor plan opens directly; otherwise the layout is notified with an
     * open-map event for this cell.
     */
    void showFloorPlan() {
        if (Build.VERSION.SDK_INT < 16) {
            showFloorPlanPDF();
            return;
        }
        getComposite().GetLayout().Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_OPEN_MAP, getComposite().getLayoutCell().getLSCell().Ordinal, null, "", "", "");
    }

    /**
     * Reads the floor-plan URL from one fixed globalconfig row and opens it; an empty URL does
     * nothing. With download status 2 and a stored path, the local file replaces the URL. The
     * status and the MIME type, taken from the URL before that swap, choose between opening a
     * local PDF, launching a file, launching a PDF in the browser, or launching the plain URL.
     */
    void showFloorPlanPDF() {
        DAOInstanceData data = StoreMgr.FilterResultStore.GetRowsForRawSQL("SELECT cValue from globalconfig where cGlobalConfigID = 2149",
                null, _composite.GetLayout().getEventId());
        String floorPlanUrl;
        if (data.RecordList != null && data.RecordList.size() > 0)
            floorPlanUrl = ((DAOPropertyData) ((DAOInstanceData) data.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
        else
            floorPlanUrl = "";
        if (floorPlanUrl != null && floorPlanUrl.length() != 0) {
            IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
            String url = util.prepareImageUrl(floorPlanUrl);
            int downloadStatus = Application.getTheDM().getDownloadStatus(url);
            String downloadedPath = Application.getTheDM().getDownloadedPath(url);
            String mimeType = util.getMIMETypeOfaFile(url);
            if (downloadedPath != null && downloadedPath.length() != -1 && !downloadedPath.isEmpty() && downloadStatus == 2)
                url = downloadedPath;
            if (downloadStatus == 2 && !mimeType.equals("application/pdf"))
                util.launchFileInBrowser(url);
            else if (downloadStatus == 2 && mimeType.equals("application/pdf"))
                util.openPdfFile(url);
            else if (downloadStatus != 2 && mimeType.equals("application/pdf"))
                util.launchPdfInBrowser(url);
            else
                util.launchBrowser(url);
        }
    }

    /**
     * Opens the advanced search screen for a result after refreshing dynamic options. The value
     * returned by ADDMainScreen.put(this) goes into the intent, and the activity also holds this
     * composite directly. _activity must be an ADDScreenActivity; failures are logged.
     */
    void showAdvancedFilterOptions() {
        try {
            ((TableView) _composite).updateDynamicOptions();
            Intent intent = new Intent(ADDApp.getTheApp(), ADDAdvancedSearchActivity.class);
            intent.putExtra("composite", ADDMainScreen.put(this));
            ADDScreenActivity activity = (ADDScreenActivity) _activity;
            activity.setAdvSearchComposite(this);
            activity.startActivityForResult(intent, 10001);
        } catch (Exception e) {
            Log.e("ADDC", "showfilteroptions", e);
        }
    }

    /**
     * Opens the condition list in a focusable popup at 70% of the screen size, centred over v;
     * with no conditions nothing opens. Showing from v.post places the popup after v is attached
     * and laid out.
     */
    void showFilterOptions(View v) {
        ((TableView) _composite).updateDynamicOptions();
        popUpListView = createList(_activity, null);
        if (popUpListView == null)
            return;
        popUpListView.setItemsCanFocus(true);
        popUpListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        popUpListView.setBackgroundResource(ADDUtil.getResource("popup_background"));
        // The popup_background resource must resolve to a GradientDrawable; it is recoloured with
        // the theme background and a 3 px gray border.
        GradientDrawable background = (GradientDrawable) popUpListView.getBackground().getCurrent();
        background.setColor(_themeColors.getColor("APP_BG_COLOR"));
        background.setStroke(3, _themeColors.getColor("THEME_GRAY"));
        if (Build.VERSION.SDK_INT < 16)
            popUpListView.setBackgroundDrawable(background);
        else
            popUpListView.setBackground(background);
        filterConditionView = v;
        DisplayMetrics dm = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        pw = new PopupWindow(popUpListView, width - (int) (width * 0.3), height - (int) (height * 0.3), true);
        // The list reopens at the position last chosen.
        popUpListView.setSelection(filterConditionListSelectedPos);
        popUpListView.smoothScrollToPosition(filterConditionListSelectedPos, filterConditionListSelectedPos);
        // A non-null background lets the popup close on outside touches on older platform
        // versions.
        pw.setBackgroundDrawable(new BitmapDrawable());
        v.post(new Runnable() {
            public void run() {
                pw.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });
        _filterPopupWindow = pw;
    }

    /**
     * Delegate callback from the condition list: remembers the position, passes the values to the
     * table view, and closes the popup only when there is a single condition and advanced search
     * is off. The table view must have a non-null condition array.
     */
    public void filterConditionListSelectedConditionValues(Vector values, int selectedPos) {
        FilterCondition[] conditions = ((TableView) _composite).getFilterConditionInfo();
        filterConditionListSelectedPos = selectedPos;
        filterConditionView = null;
        ((TableView) _composite).filterConditionListSelectedConditionValues(values);
        if (!((TableView) _composite).showAdvancedSearch() && conditions.length == 1) {
            _filterPopupWindow.dismiss();
            _filterPopupWindow = null;
        }
    }

    /**
     * Asks for a session code. OK hides the keyboard and compares the input with code ignoring
     * case, so 'AB12' accepts 'ab12'; a match dismisses the dialog and calls cb with 1, while a
     * mismatch shows a toast and keeps the dialog open. Touching outside does not close it.
     */
    public void showCheckinDialog(String code, ICallBack cb) {
        Dialog dialog = new Dialog(_activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        View view = _activity.getLayoutInflater().inflate(R.layout.checkin_dialog, null);
        EditText txt_inputText = (EditText) view.findViewById(R.id.txt_input);
        ((Button) view.findViewById(R.id.btn_okay)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (dialog.getWindow().getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(dialog.getWindow().getCurrentFocus().getApplicationWindowToken(), 0);
                String input = txt_inputText.getText().toString();
                if (code.equalsIgnoreCase(input)) {
                    dialog.dismiss();
                    cb.Call(null, 1);
                } else {
                    Toast.makeText(_activity, "This is an invalid code for this session!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Walks up from a tapped view through its parents until it meets an IndexableListView or a
     * ListView, tested in that order, then records that row as the table view's selected item and
     * index.
     */
    public void getParentView(View view) {
        View parent = (View) view.getParent();
        if (parent != null) {
            if (parent instanceof IndexableListView) {
                int position = ((IndexableListView) parent).getPositionForView(view);
                ((TableView) _composite).setSelectedListItem(view);
                ((TableView) _composite).setSelectedRowIndex(position);
            } else if (parent instanceof ListView) {
                int position = ((ListView) parent).getPositionForView(view);
                ((TableView) _composite).setSelectedListItem(view);
                ((TableView) _composite).setSelectedRowIndex(position);
            } else {
                getParentView(parent);
            }
        }
    }

    /**
     * Takes the value of the property whose uid equals propId, prefixes '#' and parses it as a
     * colour, so 'FF8800' is read as '#FF8800'. Values of one character or less are skipped and
     * _trackColor keeps its previous value; a malformed value throws IllegalArgumentException from
     * Color.parseColor.
     */
    public void setTrackColor(DAOInstanceData data, String propId) {
        for (Object o : data.DataList) {
            String color = null;
            DAOPropertyData prop = (DAOPropertyData) o;
            if (prop.getUId().equals(propId))
                color = prop.Value;
            if (color != null && color.length() > 1) {
                _trackColor = Color.parseColor("#" + color.trim());
                break;
            }
        }
    }

    public static void PrepareDialog(int id, Dialog dialog) {
    }

    private boolean UseScrollView(int compositeType) {
        // List and table views are never wrapped in a fixed-height scroll view.
        return compositeType != Constants.CompositeType.LISTVIEW && compositeType != Constants.CompositeType.TABLEVIEW;
    }

    public void addActionToPanel(String title, int id, int location, int iconLocation) {
    }

    public DAOInstanceData getInstanceData(boolean validate) {
        return null;
    }

    /**
     * Ad composites get an ads-type panel; every other type gets a panel built for that composite
     * type.
     */
    public void createPanel(IDevContainer c, int compositeType) {
        if (Constants.CompositeType.AD == compositeType) {
            _panel = new ADDPanel(Constants.PANELTYPE.ADS, (ADDContainer) c);
        } else
            _panel = new ADDPanel((ADDContainer) c, compositeType);
    }

    public void createActionPanelAt(IDevContainer c, int position) {

    }

    /**
     * Creates the bottom action panel inside this composite's panel with the ACTIONBODYCOLOR
     * background, then aligns its contents from ActionAlign: TOP, LEFT or RIGHT, matched ignoring
     * case, and CENTER for anything else. _composite and _themeColors must already be set.
     */
    public void createActionPanel(IDevContainer c) {
        int backgroundColor = _themeColors.getColor("ACTIONBODYCOLOR");
        _actionPanel = new ADDPanel(backgroundColor, 0, 0, Constants.PANELTYPE.ACTION, (ADDContainer) c);
        _panel.getFieldManager().addView(_actionPanel.getRootFieldManager());
        String alignStr;
        alignStr = _composite.getCDValue("ActionAlign", Constants.Alignment.CENTER);
        int align;
        if (alignStr.equalsIgnoreCase(Constants.Alignment.TOP))
            align = Gravity.TOP;
        else if (alignStr.equalsIgnoreCase(Constants.Alignment.LEFT))
            align = Gravity.LEFT;
        else if (alignStr.equalsIgnoreCase(Constants.Alignment.RIGHT))
            align = Gravity.RIGHT;
        else
            align = Gravity.CENTER;
        LinearLayout actionLayout = (LinearLayout) _actionPanel.getFieldManager();
        actionLayout.setGravity(align);
    }


    /**
     * Must be called before any controls are built: it stores the composite and loads the event's
     * theme colours, which nearly every view builder reads.
     */
    public void setComposite(Composite composite) {
        _composite = composite;
        _themeColors = StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetThemeColors();
    }

    public abstract void setValue(String id, String value);

    public abstract String getValue(String id);

    /**
     * Opens the maps dialog for an address field, reading the address through the id-only getValue
     * at tap time so the latest value is used.
     */
    class AddressClickHandler implements View.OnClickListener {

        String _id;
        Activity _activity;

        public AddressClickHandler(String id, Activity activity) {
            _id = id;
            _activity = activity;
        }

        public void onClick(View v) {
            String address = getValue(_id);
            StringBuilder uriBuilder = new StringBuilder();

            MapsDialog map = new MapsDialog(_activity, address);
            map.show();

        }

    }

    /**
     * Dialog with cancel, location and direction buttons. Every button, cancel included, starts a
     * MapTask with its own view id and closes the dialog; only the location and direction ids lead
     * to a map screen.
     */
    class MapsDialog extends Dialog implements android.view.View.OnClickListener {

        private Button cancelButton;
        private Button locationButton;
        private Button directionButton;
        private Activity _activity;
        private String _address;

        public MapsDialog(Activity activity, String address) {
            super(activity);
            _address = address;
            _activity = activity;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setTitle("App Data Synch");
            this.setContentView(ADDConstants.CustomR.layout.mapsdialog());
            TextView tv = (TextView) this.findViewById(ADDConstants.CustomR.id.MapsDialog.Explanation());
            String msg = "Select 'Direction' to get driving directions.\nSelect 'Location' to view the point of interest on the map.";
            tv.setText(msg);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            this.cancelButton = (Button) this.findViewById(ADDConstants.CustomR.id.MapsDialog.cancelButton());
            this.locationButton = (Button) this.findViewById(ADDConstants.CustomR.id.MapsDialog.locationButton());
            this.directionButton = (Button) this.findViewById(ADDConstants.CustomR.id.MapsDialog.directionButton());
            this.cancelButton.setOnClickListener(this);
            this.locationButton.setOnClickListener(this);
            this.directionButton.setOnClickListener(this);
        }

        public void onClick(View v) {
            int id = v.getId();
            MapTask task = new MapTask(_activity, id, _address);
            task.execute();
            dismiss();
        }
    }

    /**
     * Geocodes the address on a worker thread behind a cancellable progress dialog, then opens
     * either the location screen or directions. _errorCode -1 reports an IO failure, no match, or
     * no known device location for directions.
     */
    private class MapTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {

        int _id;
        Activity _activity;
        String _address;
        ProgressDialog _progressDialog;
        Double _lat;
        Double _lng;
        Double _tarlat;
        Double _tarlng;
        int _errorCode = 0;

        public MapTask(Activity activity, int id, String address) {
            _id = id;
            _activity = activity;
            _address = address;
        }

        protected void onPreExecute() {
            // Cancelling the dialog cancels the task; AsyncTask then calls onCancelled instead of
            // onPostExecute, so no map opens.
            _progressDialog = ProgressDialog.show(_activity, "", "Loading...", true);
            _progressDialog.setCancelable(true);
            _progressDialog.setOnCancelListener(this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Geocoder may block on a lookup, and here it runs in doInBackground; only the first
            // match is used.
            Geocoder geoCoder = new Geocoder(_activity, Locale.getDefault());
            try {
                List<Address> list = geoCoder.getFromLocationName(_address, 1);
                if (list.size() > 0) {
                    Address add = list.get(0);
                    _lat = add.getLatitude();
                    _lng = add.getLongitude();
                    // Directions also need the last known device location; without an enabled
                    // provider or a known location they end with the error status.
                    if (_id == ADDConstants.CustomR.id.MapsDialog.directionButton()) {
                        LocationManager locMan = (LocationManager) _activity.getSystemService(Context.LOCATION_SERVICE);
                        Criteria criteria = new Criteria();
                        criteria.setAccuracy(Criteria.ACCURACY_FINE);
                        criteria.setAltitudeRequired(false);
                        criteria.setBearingRequired(false);
                        criteria.setCostAllowed(true);
                        criteria.setPowerRequirement(Criteria.POWER_LOW);
                        // true limits the choice to enabled providers; with none, provider is null
                        // and the task ends with the error status.
                        String provider = locMan.getBestProvider(criteria, true);
                        Location loc = provider == null ? null : locMan.getLastKnownLocation(provider);
                        if (loc == null) {
                            _errorCode = -1;
                            return null;
                        }
                        _tarlat = loc.getLatitude();
                        _tarlng = loc.getLongitude();
                    }
                } else {
                    _errorCode = -1;
                }


            } catch (IOException e) {
                _errorCode = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(null);
            // The dialog closes first, then an error shows a status message instead of a map.
            _progressDialog.dismiss();
            if (_errorCode != 0) {
                ADDConfirmation.showStatus1("An error occured.");
                return;
            }

            // Directions open a maps URL from the device's location to the address through the
            // platform maps activity; the location button opens ADDLocator.
            if (_id == ADDConstants.CustomR.id.MapsDialog.directionButton()) {
                String sourceLocation = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", _tarlat.toString(), _tarlng.toString(), _lat.toString(), _lng.toString());
                Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sourceLocation));
                mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                _activity.startActivity(mapIntent);

            } else if (_id == ADDConstants.CustomR.id.MapsDialog.locationButton()) {
                // Location view: ADDLocator gets the latitude, longitude and the address text as
                // extras.
                Intent openMap = new Intent(ADDApp.getTheApp(), ADDLocator.class);
                openMap.putExtra("lat", _lat);
                openMap.putExtra("lng", _lng);
                openMap.putExtra("addr", _address);
                _activity.startActivity(openMap);
            }
        }

        public void onCancel(DialogInterface dialog) {
            cancel(true);
        }
    }

    /**
     * Routes clicks by the view's tag: 'VPnext' and 'VPprevious' step the date by one and refresh,
     * 'ListAction' selects the enclosing list row and notifies the action with the row flag,
     * 'UploadImage' sends the upload-image action, and anything else notifies the view id. Every
     * view using it needs a tag, since the tag is read with toString.
     */
    public class ButtonClickHandler implements View.OnClickListener {
        ButtonClickHandler() {
        }

        public void onClick(View v) {
            if (_quickActionWindow != null)
                _quickActionWindow.dismiss();
            // Integer tags from action buttons and tiles fall through to the last branch, which
            // sends the view id.
            String tag = v.getTag().toString();

            if (tag != null && tag.equals("VPnext")) {
                String result = ((TableView) _composite).doPrevNextOfDate(1);
                _scrollHeaderText.setText(result);
                if (((TableView) _composite).useIndexedList)
                    ((TableView) _composite).setSelection(0);
                ((TableView) _composite).Refresh(null);
            } else if (tag != null && tag.equals("VPprevious")) {
                String result = ((TableView) _composite).doPrevNextOfDate(-1);
                _scrollHeaderText.setText(result);
                if (((TableView) _composite).useIndexedList)
                    ((TableView) _composite).setSelection(0);
                ((TableView) _composite).Refresh(null);
            } else if (tag != null && tag.equals("ListAction")) {
                ADDComposite.this.getParentView(v);
                _composite.notifyAction(Integer.toString(v.getId()), true);
            } else if (tag != null && tag.equals("UploadImage")) {
                _composite.notifyAction(Integer.toString(Constants.ActionId.ACTION_BEE_MC_UPLOAD_IMAGE));
            } else
                _composite.notifyAction(Integer.toString(v.getId()));
        }
    }

    /**
     * Click handler for header views: floor-plan and filter tags open those screens, previous and
     * next step the date and refresh, and other tags notify the view id.
     */
    class ViewClickHandler implements View.OnClickListener {
        public void onClick(View v) {
            String tag = v.getTag().toString();

            if (tag != null && tag.equals("VPFloorPlan")) {
                ADDComposite.this.showFloorPlan();
            } else if (tag != null && tag.equals("VPfilter")) {
                showFilterOptions(v);
            } else if (tag != null && tag.equals("VPnext")) {
                String result = ((TableView) _composite).doPrevNextOfDate(1);
                _scrollHeaderText.setText(result);
                if (((TableView) _composite).useIndexedList)
                    ((TableView) _composite).setSelection(0);
                ((TableView) _composite).Refresh(null);
            } else if (tag != null && tag.equals("VPprevious")) {
                String result = ((TableView) _composite).doPrevNextOfDate(-1);
                _scrollHeaderText.setText(result);
                if (((TableView) _composite).useIndexedList)
                    ((TableView) _composite).setSelection(0);
                ((TableView) _composite).Refresh(null);
            } else
                _composite.notifyAction(Integer.toString(v.getId()));
        }
    }

    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try{
                if(url.startsWith("mailto")){
                    url = url.substring(7);
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
                    ADDScreenActivity._currentActivity.startActivity(emailIntent);
                }
                else {
                    Intent i = new Intent();
                    url = (url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url;
                    i.setAction(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setData(Uri.parse(url));
                    ADDScreenActivity._currentActivity.startActivity(i);
                }
            } catch (Exception e){
            }
            return true;
        }

        /**
         * Image URLs, those containing 'http' and a jpg, jpeg, png or gif extension after the
         * first character, are first cached on disk through getDrawable; the local path recorded
         * for the URL is then reported before the original URL.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            try {
                if((url.indexOf("http") >=0)&&((url.indexOf("jpg") >0)||(url.indexOf("jpeg")>0)||(url.indexOf("png")>0)||(url.indexOf("gif")>0)))
                {
                    Drawable imgd = getDrawable(url);
                    String extrapath = ADDApp.getTheApp().get_ImagePath(url);
                    super.onLoadResource(view, ADDConstants.Path.getPathForOthers(null)+extrapath);

                }
                super.onLoadResource(view, url);
            }
            catch (Exception e) {
                RenvoliaException.InnerException(e);
            }
        }
    }


}

/*
 * Shows a composite's rows in an Android ListView, as a paged or growing plain list or as an
 * indexed list split into sections: "#" plus A–Z, or hour blocks. init builds the views and the
 * TableViewAdapter and must run first. show turns each incoming batch into _fieldData hashtables,
 * hands it to the ADDListRow factory `lf` and then to the adapter, and resizes the list. The
 * adapter's getView builds or refills row views, caches per-row expression results in
 * evaluatedExps, and asks ImageMgr for images and action icons. Listeners, the adapter and the
 * TableView composite share selectedRowIndex, actualRowIndex, moreAvailable and the section
 * window, with paging requested back through onPage and onSectionPage.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TextView;

import renvolia.mobile.app.ui.component.ADDListRow.Expression;
import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDHomeScreenActivity;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.component.ADDListRow;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;
import renvolia.mobile.framework.ui.TableView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class ADDList extends ADDComposite implements IDevTableView, IADDMenuProvider {
	/**
	 * Conditions parsed from the style's "EX" array. They act as templates: EvaluateExpressions
	 * copies them per row, so their own value stays "0".
	 */
	Vector<Expression>	expressions;
	/**
	 * Maps an adapter position to the results of every expression for that row, keyed by
	 * expression id with "1" or "0". getView fills it lazily, resetData clears it, and
	 * refreshListItemData drops one position so the row is evaluated again.
	 */
	Hashtable<Integer, Hashtable<String, String>> evaluatedExps;
	/**
	 * Maps a property id to the field reference passed to lf.getText. getView also uses each key
	 * as the view id to look up inside a row layout.
	 */
	public Hashtable<Integer, String> fieldsMap;
	/**
	 * Style nodes ("AT") per property id. getView applies a node only when the expression named by
	 * its "EX" evaluated to "1" for that row.
	 */
	Hashtable<Integer, Vector<JSONObject>> propStyles;
	/**
	 * Color band template node: its "CL" names the field holding a hex color and its "VL" the
	 * field that selects the band mode.
	 */
	JSONObject nodeColorBand;
	int	listType = 0;
	/**
	 * A value of -1 means no row is selected, and getValue(String) then returns null. In indexed
	 * mode it counts only rows of loaded sections, so it indexes _fieldData.
	 */
	int	selectedRowIndex = -1;
	/**
	 * In indexed mode this holds the position over all sections, loaded or not.
	 * refreshListItemData and refreshListRow read it.
	 */
	int	actualRowIndex = -1;
	int selectRow = -1;		//used by growingList=true it will set position of new page rendering
	/**
	 * When true, each page is appended to the adapter instead of replacing its rows, and no pager
	 * is created.
	 */
	boolean	growingList = false;
	boolean	useFooterView = true;
	/**
	 * Set from hasNext in setPageInfo when the footer view is used. Scrolling to, or selecting,
	 * the last item loads more only while it is true.
	 */
	boolean	moreAvailable = false;
	boolean enableFastScroll = false;
	/**
	 * Integer positions of checked rows in multi-select mode. getValues parses each element's
	 * toString, and getView reads it to restore checkbox state.
	 */
	Vector	selectedRows = new Vector();
	boolean multiRowSelect = false;
	boolean hideDivider = true;
	boolean showScrollIndex = true;
	/**
	 * The x coordinate of the last touch, written by TouchEventListener and compared against
	 * displayWidth - checkBoxWidth on click.
	 */
	int touchX = -1;
	int touchY = -1;
	int displayWidth = -1;
	/**
	 * Width of the checkbox hit zone in pixels, converted once from the dp setting.
	 */
	int checkBoxWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.LISTCHECKBOX_WIDTH);
	
	JSONObject style = null;
	ListView	_listView = null;
	LinearLayout footer = null;
	TableViewAdapter _listAdapter = null;
	ADDListRow 	lf = null;
	TextView _autoGrow = null;
	TextView _emptyView = null;
	TableLayout _pager = null;
	/**
	 * One shared click handler for the pager buttons and the "Show more..." view. It passes their
	 * "P" or "N" tag to onPage.
	 */
	PageClick _pageClick = null;
	LayoutInflater layoutInflate = null;
	boolean	pullToRefresh = false;
	View _listItemClicked = null;
	boolean	isFlinging = false;
	
	//--- Fast Scroll Listener
	private TextView mDialogText;
    private WindowManager	mWindowManager;
    private boolean mShowing;
    private boolean mReady;
    private RemoveWindow mRemoveWindow = new RemoveWindow();
    Handler mHandler = new Handler();
    private char mPrevLetter = Character.MIN_VALUE;
    /**
     * Replaced in init by the TableView's page size. It bounds how many rows a section window
     * should cover in setSectionCount and SetSectionIndex2.
     */
    int pageSize = 50;
    private boolean useIndexedList = false;
    
    RelativeLayout container = null;
    /**
     * Set by setSelection. When it is 0 in HOURS mode, show jumps to the top once and then sets it
     * to 1, so later batches do not jump.
     */
    int selectionPosition=-1;
    /**
     * Hours per section in HOURS mode. 24 is divided by it, so a value of 1 gives 24 sections and
     * 2 gives 12.
     */
    int indexedListHoursInterval = 1;
    /**
     * Date string in the "/Date(...)/" form. When the composite allows it, show scrolls to the
     * section for the current hour of this date.
     */
    private String _CurrentAgendaDate="";
    private boolean ShowBadgeInList_SL = false;
    boolean showListAction = false;
    boolean showColorBand = false;
    /**
     * Per-URL image state. checkImageMap inserts -1 for a new URL, and updateImageMap overwrites
     * the stored value.
     */
    ConcurrentHashMap<String, Integer> imageMap = new ConcurrentHashMap<String, Integer>();
    
	public ADDList(IDevContainer rowcontainer) {
		super(rowcontainer, Constants.CompositeType.TABLEVIEW);
		// One Hashtable per row, keyed by FieldValue Id and holding FieldData, in the same order
		// as the adapter's loaded rows.
		_fieldData = new Vector();
		_pageClick = new PageClick();
	}
	
    public ListView getListVw(){
        return _listView;
    }

    public int  visibleMulCompTypeCounts(){
        return _composite.GetLayout().get_visibleMulCompTypeCounts();
    }

    public boolean isFlinging() {
        return isFlinging;
    }
    
    /**
     * Hashtable.contains checks values, so the loop runs only when uid is stored exactly. The loop
     * then matches ignoring case and returns that key; otherwise the result is -1.
     */
    public int getPropIdFromUId(String uid) {
    	if (fieldsMap.contains(uid)) {
    		Enumeration keys = fieldsMap.keys();
    		while (keys.hasMoreElements()) {
    			Integer integer = (Integer) keys.nextElement();
    			if (uid.equalsIgnoreCase(fieldsMap.get(integer)))
    				return integer.intValue();
    		}
    	}
    	return -1;
    }
    
    /**
     * Returns uId unchanged when a group field's uid equals propId. Otherwise it returns the uid
     * of the last field whose Path equals propId, or null if none does. Without group metadata,
     * uId comes back as given.
     */
    public String FiedlUIdFromPropWithPath(int propId, String uId) {
     Composite composite = this.getComposite();
	 DAOADTComposite cd = composite.getDAOADTComposite();
	 DAOADTGroup group = (DAOADTGroup)cd.Meta;
	 boolean found = false;
	 String pathUid = null;
	 if (group != null && group.Fields != null) {
		for (int i = 0; i < group.Fields.length; i++) {
			DAOADTGroupProperty field = group.Fields[i];
			if (field.getUId().equals(Integer.toString(propId))) {
				found = true;
				break;
			}
			else 
				if (field.Path.equals(Integer.toString(propId))) {
				pathUid = field.getUId();
			}
		}
		if (!found)
			uId = pathUid;
	}
	 return uId;
	}

	/**
	 * Builds the view tree once, before any data arrives. The container RelativeLayout holds the
	 * list (or the inflated indexed layout), an optional pager and a bottom footer for actions.
	 * Listeners, optional headers, the adapter and the empty view are wired here, and the floating
	 * letter view is queued for the window manager. processStyle must run before the row factory
	 * is built, because the factory and getView read fieldsMap, propStyles and expressions.
	 */
	@Override
	public void init(int rows, JSONObject style, boolean headerAndLabel, boolean growingList, boolean enableFastScroll, boolean fullRowSelect) {
		//TODO: Cannot determine "rows" until after screen is rendered, i.e. after data is received
		//find a suitable way to handle this.
		pageSize = ((TableView) _composite).pageSize;
		this.useIndexedList = ((TableView) _composite).useIndexedList;
		listType = Constants.ListType.STYLE_LIST;
		this.style = style;
		this.growingList = growingList;
		this.enableFastScroll = enableFastScroll;
		this.multiRowSelect = fullRowSelect;
		this.evaluatedExps = new Hashtable<Integer, Hashtable<String, String>>();
		this.processStyle(style);
		lf = new ADDListRow(this._activity, listType, this.style, headerAndLabel, this);
		layoutInflate = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  
		container = new RelativeLayout(this._activity);
		RelativeLayout.LayoutParams cparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
		container.setLayoutParams(cparams);
		footer = new LinearLayout(_activity);
		RelativeLayout.LayoutParams fparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		fparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footer.setLayoutParams(fparams);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		footer.setBackgroundColor(Color.TRANSPARENT);
		footer.setVisibility(View.GONE);
		
		// The indexed layout is inflated in both modes, but it is added to the container only in
		// indexed mode.
		LinearLayout listViewLayout=(LinearLayout)layoutInflate.inflate(ADDConstants.CustomR.layout.list_view_indexed(), null);
		if(useIndexedList){
			_listView = (ListView) listViewLayout.findViewById(ADDConstants.CustomR.id.listviewindexed());
			_listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The 22dp right padding keeps rows clear of the index bar drawn by fast scroll.
			if(showScrollIndex) {
				_listView.setFastScrollEnabled(true);
				_listView.setPadding(0, 0, ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(22),0);
			}			
		}else{
			// A list with the "ShowRefresh" setting uses the pull-to-refresh view with this object
			// as its listener. That mode shifts positions by one in resolvePosition.
			this.pullToRefresh = _composite.getCDValue("ShowRefresh", false);
            if (pullToRefresh) {              
                PullToRefreshListView prvw = new PullToRefreshListView(_activity);
                _listView=prvw;
                prvw.setOnRefreshListener(this);
            } else {
                _listView = new ListView(_activity) { // index errors while drawing are logged instead of crashing
                
                    @Override
                    protected void dispatchDraw(Canvas canvas) {
                        try {
                            super.dispatchDraw(canvas);
                        } catch (IndexOutOfBoundsException e) {
                            Trace.WriteError("ListView.dispatchDraw", e.getMessage());
                        }
                    }
                };
            }
			_listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	    // The tag links the ListView back to this ADDList.
	    _listView.setTag(this);
        _listView.setOnItemClickListener(new ItemClickListener());
        if (this._composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
        	_listView.setDivider(new ColorDrawable(Color.WHITE));
            _listView.setDividerHeight(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0.5));
        }
        // Touch coordinates are recorded only for full-row-select lists, the only case where
        // onItemClick tests them.
        if(fullRowSelect)
        	 _listView.setOnTouchListener(new TouchEventListener());
		_listView.setOnCreateContextMenuListener(new OnCreateMenuListener());
		_listView.setOnItemSelectedListener(new ItemSelectedListener());
		_listView.setOnScrollListener(new onScrollListener());
		_listView.setSelectionAfterHeaderView();
		_listView.setItemsCanFocus(true);

		_listView.setScrollingCacheEnabled(false);
		
			// Plain lists get a fast-scroll thumb only when asked. Indexed lists already got one
			// above through showScrollIndex.
			if(enableFastScroll && !useIndexedList) 
				_listView.setFastScrollEnabled(true);
		
		this.ShowBadgeInList_SL = this._composite.getCDValue("ShowBadgeInList", false);
	 	// get composite name from DAO and add here to _listView
	 	String compName = this._composite.getDAOADTComposite().Composite.Name;
	 	String conditionKey = this._composite.getLayoutCell().getLSCell().ConditionKey;
		// A title row is shown only when the composite has a name and several composite types are
		// visible. Its id lets getMeasuredHeightofListView count it as a fixed 20dp.
		if(compName.length() > 0 && visibleMulCompTypeCounts() > 1){
	        int headerBgColor = _themeColors.getColor("LID_COMPOSITEHEADERBG");
	        int headerTextColor = _themeColors.getColor("COMPOSITEHEADER_FONT_COLOR");
	        ADDUtil.getResource("compositeheaderbg");
	        if (this._composite.GetLayout().getId()==Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
	            headerBgColor = _themeColors.getColor("DASHBOARD_COMPOSITEHEADERBG");
	            headerTextColor = _themeColors.getColor("DASHBOARD_COMPOSITEHEADER_FONT_COLOR");
	            ADDUtil.getResource("dashboardcompositeheaderbg");
	        }
	        LinearLayout compositeHeader = new LinearLayout(this._activity);
	        compositeHeader.setId(ADDConstants.CustomR.id.ListView.listViewHeader());
	        compositeHeader.setOrientation(LinearLayout.HORIZONTAL);
	        TextView tv = new TextView(this._activity);
	        tv.setTextSize(14);
	        tv.setText(compName);
	        tv.setTextColor(headerTextColor);
	        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	        tv.setPadding(50, 0, 0, 0);
	        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
	        int height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
	        compositeHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	        compositeHeader.setBackgroundColor(headerBgColor);
	        
	        compositeHeader.addView(tv);
	        
	        _listView.addHeaderView(compositeHeader);
	        ((ADDScreenActivity)_activity).setViewsToBeRemoved(tv);
		}
		
		// With no divider drawable, the 15px height acts as a blank gap between rows.
		if (hideDivider) {
			_listView.setDivider(null);
			_listView.setDividerHeight(15);
		}
		_listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// The adapter starts with an empty vector, and AddRows fills it. Its getCount is
		// overridden, so ArrayAdapter's own item list stays unused.
		_listAdapter = new TableViewAdapter(this._activity, android.R.layout.simple_list_item_1, new Vector());
		_listView.setAdapter(_listAdapter);
		
		this._emptyView = new TextView(_activity);
		_emptyView.setText("No information available.");
		_emptyView.setVisibility(View.GONE);
		// With advanced search the empty text shows at once. Otherwise it appears only after show
		// finds no rows.
		if(((TableView)_composite).showAdvancedSearch())
			_emptyView.setVisibility(View.VISIBLE);
		
		// With several composites on screen the empty text is not added, and show keeps it hidden.
		if(visibleMulCompTypeCounts() <= 1)
			this._panel.add(_emptyView);
		displayWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();
		
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams.addRule(RelativeLayout.ABOVE, footer.getId());
		
		
		String indexText = _composite.getIndexText();
		String headerText = _composite.getHeaderText();
		
		// A text header is added as a non-selectable header view. Like every header, it shifts
		// list positions, which resolvePosition undoes by subtracting getHeaderViewsCount.
		if(headerText != null && headerText.length() > 0) {
		TextView headerView = new TextView(_activity);
		headerView.setText(headerText);
		headerView.setGravity(Gravity.LEFT);
		if(indexText != null && indexText.length() > 0){
		headerView.setPadding(10, 10, 90, 10);
		}
		else {
		headerView.setPadding(10, 10, 10, 10);
		}
		this._listView.addHeaderView(headerView, null, false);
		}
		
		// Indexed mode adds the inflated wrapper and plain mode adds the ListView itself.
		// reDrawLstView walks a different parent chain for each.
		if (this.useIndexedList) {
		container.addView(listViewLayout);
		}
		else{
		this._listView.setLayoutParams(lparams);
		container.addView(this._listView);
		}
		
		// Only non-growing lists get Previous/Next buttons. setPageInfo enables them.
		if(!growingList) {
			_pager = (TableLayout)layoutInflate.inflate(ADDConstants.CustomR.layout.pager(), null);
			container.addView(_pager);
		}
		
		container.addView(footer);
  	    _panel.add(container);
  	    
        mWindowManager = (WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE);
        mDialogText = (TextView)layoutInflate.inflate(ADDConstants.CustomR.layout.list_position(), null);
        mDialogText.setVisibility(View.INVISIBLE);
        ((ADDScreenActivity)_activity).setViewsToBeRemoved(mDialogText);

        // Adding the overlay is posted to the handler, so it runs after init returns. The onScroll
        // overlay code checks mReady before using it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                try{
                	mWindowManager.addView(mDialogText, lp);
                }catch (Exception e) {
                    RenvoliaException.InnerException(e);
                }
                
            }
        });
	}
	
	/**
	 * Reads the given property from the selected row. It returns null while nothing is selected.
	 */
	@Override
	public String getValue(String propID) {
		if(-1 == selectedRowIndex)
			return null;
		
		return getValue(selectedRowIndex, propID);
	}
	
	/**
	 * Returns the record id (property "-1") of each checked row, in the order the rows were
	 * checked.
	 */
	@Override
	public Object[] getValues() {
		int s = this.selectedRows.size();
		Object[] rowValues = new Object[this.selectedRows.size()];
		for(int i = 0; i < s; i++) {
			Object rowData = this.getValue(Integer.parseInt(this.selectedRows.get(i).toString()), "-1");
			rowValues[i] = rowData;
		}
		return rowValues;
	}

	@Override
	public void setHeaders(FieldInfo[] headers) {
		if(Constants.ListType.STYLE_LIST == this.listType)
			lf.setFields(headers);
		
	}

	/**
	 * Handles three modes. A growing list with a footer view only records hasNext. A growing list
	 * without one rebuilds a "Show more..." text at the end of the panel. A paged list enables or
	 * disables each pager button. For example, hasPrevious=false and hasNext=true leaves Previous
	 * disabled and unfocusable, with Next active.
	 */
	@Override
	public void setPageInfo(boolean hasPrevious, boolean hasNext) {
		if(growingList && this.useFooterView) {
			this.moreAvailable = hasNext;
	  	}else if(growingList && !this.useFooterView) {
  			selectedRowIndex = -1;
	  		String autoGrowText = "";
	  		if(hasNext)
	  			autoGrowText = "Show more...";
	  		// The old view is removed and added again below, so it stays the last item in the
	  		// panel.
	  		if(_autoGrow != null)
	  			_panel.getFieldManager().removeView(_autoGrow);
	  		if(_autoGrow == null) {
		  		_autoGrow = new TextView(_activity);
				_autoGrow.setGravity(Gravity.RIGHT);
				_autoGrow.setTypeface(Typeface.DEFAULT_BOLD);
				_autoGrow.setFocusable(true);
				_autoGrow.setText(autoGrowText);
				_autoGrow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Focusing the "Show more..." text requests the next page. selectRow keeps
						// the current item count as the position where the new page starts.
						if(hasFocus && _autoGrow.getText().equals("Show more...")) {
							((TableView)_composite).onPage("N");
							_autoGrow.setText("Loading...");
							selectRow = _listView.getAdapter().getCount();
						}
						
					}
				});
				_autoGrow.setClickable(true);
				_autoGrow.setTag("N");
				_autoGrow.setOnClickListener(_pageClick);
	  		}
	  		else
	  			_autoGrow.setText(autoGrowText);
	  		
	  		_panel.add(_autoGrow);
  		} else if (_pager != null) {
	  		// When neither flag is set, the buttons keep their previous state.
	  		if(hasPrevious || hasNext){
	  			Button pView = (Button)_pager.findViewById(ADDConstants.CustomR.id.ButtonPrev());
	  			Button nView = (Button)_pager.findViewById(ADDConstants.CustomR.id.ButtonNext());
	  			pView.setTag("P");
	  			nView.setTag("N");
	  			pView.setOnClickListener(_pageClick);
	  			nView.setOnClickListener(_pageClick);
				if(hasPrevious)
				{
	  				pView.setEnabled(true);
	  				pView.setFocusable(true);
				}else
				{
	  				pView.setEnabled(false);
	  				pView.setFocusable(false);
				}
					  
				if(hasNext)
				{
	  				nView.setEnabled(true);
	  				nView.setFocusable(true);
				}else
				{
	  				nView.setEnabled(false);
	  				nView.setFocusable(false);
				}
	  		}
	  	}
	}

	class PageClick implements View.OnClickListener  
	{  
		@Override
		public void onClick(View v) 
		{
		  // The tag is "P" or "N", set in setPageInfo, and is passed unchanged to the composite.
		  String pagetag = (String) v.getTag();
		  ((TableView)_composite).onPage(pagetag);
		}
	}
	
	@Override
	public void reset()
	{
		if(Constants.ListType.STYLE_LIST == this.listType)
		this._listView.removeAllViews();
		
		resetData();
	}
	
	/**
	 * Clears the row factory, adapter rows, field data, checked rows and cached expression
	 * results, so the next show starts from an empty list.
	 */
	@Override
	public void resetData() {
		if(this.lf != null)
			this.lf.delete();
		if(_listAdapter != null)
			_listAdapter.ResetData();
		if(_fieldData != null)
			_fieldData.removeAllElements();
		this.selectedRows.clear();
		this.evaluatedExps.clear();
		
	}

	@Override
	public void setEmptyString(String emptyString) {
		if(_emptyView != null) {
			_emptyView.setText(emptyString);
			_emptyView.setGravity(Gravity.CENTER);
		}
		// A growing list without a footer view also shows the empty text in place of "Show
		// more...".
		if(growingList && !this.useFooterView) {
			if(_autoGrow != null)
		  		_autoGrow.setText(emptyString);
		}
	}

	/**
	 * Replaces one shown row with fresh data for the record at actualRowIndex. The record id is
	 * the last field when its Id is "-1", and "" otherwise. If neither last field has that Id,
	 * both ids are "" and the rows count as matching. On a match, _fieldData, the cached
	 * expressions and the adapter row are all updated, and the list redraws.
	 */
	@Override
	public void refreshListItemData(Vector tableData, Object cookie) {
		if(tableData == null) {
			return;
		}
		FieldValue[] newRow;
		FieldValue[] shownRow;
		if(useIndexedList) {
			 // In indexed mode tableData holds only the refreshed section, so the row is taken by
			 // its offset within that section.
			 newRow = (FieldValue[]) tableData.elementAt(_listAdapter.getPositionInCurrentSection(actualRowIndex));
			 shownRow = (FieldValue[]) _listAdapter.getOldSectionRowFromPosition(actualRowIndex);
		} else {
			 newRow = (FieldValue[]) tableData.elementAt(actualRowIndex);
			 shownRow = (FieldValue[]) _listAdapter._rowCollection.elementAt(actualRowIndex);
		}

		if(newRow == null || shownRow == null)
			return;
		
		FieldValue newRecordIdField =  newRow[newRow.length-1];
		String newRecordId =  "";
		if (newRecordIdField.Id.equals("-1")) 
				newRecordId = newRecordIdField.Value;
				
		FieldValue shownRecordIdField =  shownRow[shownRow.length-1];
		String shownRecordId =  "";
		if (shownRecordIdField.Id.equals("-1")) 
				shownRecordId = shownRecordIdField.Value;
		
		if (newRecordId.equals(shownRecordId)) {
			// _fieldData holds the loaded rows only, so an indexed list maps the row to its place there.
			updateFieldData(useIndexedList ? _listAdapter.positionToRow(actualRowIndex) : actualRowIndex, newRow);
			// The cached expression results for this position are dropped, so getView evaluates
			// the new values.
			this.evaluatedExps.remove(actualRowIndex);
			this._listAdapter.updateSectionRowFromPosition(actualRowIndex, newRow, newRecordId);
			this._listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds the field table for one row from aRow. A "-1" field whose value differs from the
	 * stored key, ignoring case, aborts without change. The row is replaced only when a matching
	 * "-1" field was seen.
	 */
	void updateFieldData(int index, FieldValue[] aRow) {
		Hashtable fieldata = (Hashtable)_fieldData.get(index);
		String key = ((FieldData)fieldata.get("-1")).data;
		boolean containsKey = false;
		Hashtable newFieldData = new Hashtable();
		
		for (int i = 0; i< aRow.length; i++) {
			if (aRow[i].Id.equalsIgnoreCase("-1")) { 
				if (!aRow[i].Value.equalsIgnoreCase(key))
					return;
				else
					containsKey = true;
			}	
			
			FieldData bData = new FieldData(0, null, null, null, aRow[i].Value, false, false, false, null);
			newFieldData.put(aRow[i].Id, bData);
		}
		
		if (containsKey) {
			_fieldData.set(index, newFieldData);
		}
		
	}

	/**
	 * Order matters here. _fieldData is filled first, then lf, then the adapter. In indexed mode
	 * AddRows removes rows from tableData while assigning them to sections, so earlier steps must
	 * read it first. A growing list appends only the new batch, while a paged list reloads the
	 * adapter with every row lf holds.
	 */
	@Override
	public void show(Vector tableData, Object cookie) {
		if(tableData == null) {
			return;
		}
		if (useIndexedList) {

			addRows_Indexed(tableData, cookie);
		} else {

			addRows(tableData);
		}
		lf.addRowData(tableData);
		if(growingList) {
			_listAdapter.AddRows(tableData, cookie);
		} else {
			_listAdapter.ResetData();
			_listAdapter.AddRows(lf.getRowData(), cookie);
		}
		// With no rows the list is hidden. The empty text shows only when this is the single
		// visible composite.
		if(lf.getSize() == 0) {
			if(visibleMulCompTypeCounts() > 1)
			_emptyView.setVisibility(View.GONE);
			else
			_emptyView.setVisibility(View.VISIBLE);
			_listView.setVisibility(View.GONE);
		}	
		else{
			_listView.setVisibility(View.VISIBLE);
			_emptyView.setVisibility(View.GONE);
		}
      
		_listAdapter.Refresh();

		if (_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS")
				&& selectionPosition == 0) {
			_listView.setSelection(0);
			selectionPosition = 1;
		}
		reDrawLstView();
		// Scrolls to the section for the current hour, but only when the agenda date is today.
		if (((TableView)_composite).allowScrollToSection) {
		    if(_CurrentAgendaDate != null && _CurrentAgendaDate.length() > 0)
		    {
				_listAdapter.scrollToSection(_listAdapter.getCurrentTimeForThisDate(_CurrentAgendaDate));
		    }
		}
	}
	
		
	/**
	 * Inserts a section batch into _fieldData at the place its sections take among the requested
	 * ones. For ABC, a range string "'C','E'" gives substring(1,2) "C", which is section 3. For
	 * HOURS, the part before the comma, such as "9a", is looked up. getPositionForLoadedSections
	 * then adds up the counts of requested sections before that one, which gives the insertion
	 * index.
	 */
	public void addRows_Indexed(Vector tableData, Object cookie) {
		Hashtable fieldData;
		
		String sectionInfo = (String)((Vector)cookie).elementAt(1);
		String [] section = sectionInfo.split(",");
		int firstSection = -1;
		if(_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS")){
			firstSection = Arrays.asList(_listAdapter.mSections).indexOf(section[0]);
		}else{
			firstSection = Arrays.asList(_listAdapter.mSections).indexOf(sectionInfo.substring(1,2));
		}
		
		int currentRec = _listAdapter.getPositionForLoadedSections(firstSection);
		Vector newRows = new Vector();
		if(tableData == null)
			return;
		int nRows = tableData.size();
		
		if(nRows <= 0)
			return;
			
		_fieldData.ensureCapacity(_fieldData.size()+nRows);
		for(int i = 0; i < nRows; i++)
		{
			FieldValue[] aRow = (FieldValue[]) tableData.elementAt(i);
			fieldData = new Hashtable();
			for(int j = 0, k = aRow.length; j < k; j++)
			{	
				FieldData aData = new FieldData(0, null, null, null, aRow[j].Value, false, false, false, null);
				fieldData.put(aRow[j].Id, aData);					
			}
			newRows.addElement(fieldData);		
		}
		// The index is clamped to the current size, so a batch whose earlier sections have not
		// arrived is appended at the end.
		if(currentRec >= _fieldData.size())
			currentRec = _fieldData.size();
		_fieldData.addAll(currentRec, newRows);
	}

	/**
	 * Appends each row as a new Hashtable keyed by FieldValue Id. addField fills the row just
	 * added at index rowStart.
	 */
	public void addRows(Vector tableData)
	{
		if(tableData == null)
			return;
		int nRows = tableData.size();
		if(nRows <= 0)
			return;
			
		_fieldData.ensureCapacity(_fieldData.size()+nRows);
		for(int i = 0; i < nRows; i++)
		{
			FieldValue[] aRow = (FieldValue[]) tableData.elementAt(i);
			int rowStart = _fieldData.size();
			_fieldData.addElement(new Hashtable());
			for(int j = 0, k = aRow.length; j < k; j++)
			{
				FieldData aData = new FieldData(0, null, null, null, aRow[j].Value, false, false, false, null);
				addField(rowStart, aRow[j].Id, aData); 
			}
		}
	}
	
	@Override
	public void setSelectedRowIndex(int rowIndex) {
		// The raw list position loses header rows first. In indexed mode actualRowIndex counts
		// over all sections, while selectedRowIndex counts loaded rows only.
		selectedRowIndex = actualRowIndex = resolvePosition(rowIndex);
		if (useIndexedList) {
			actualRowIndex = _listAdapter.positionToRowForActionClick(selectedRowIndex);
			selectedRowIndex = _listAdapter.positionToRow(selectedRowIndex);
		}
	}

	/**
	 * Returns null when nothing is selected, the list is empty or the composite has no context
	 * actions. Otherwise each action's Id is parsed as an integer for its menu item.
	 */
	@Override
	public Vector GetContextMenuItems() {	
		int selectedPos = this._listView.getSelectedItemPosition();
		if((-1 == selectedPos) || (this._listView.getAdapter().getCount() <= 0))
			return null;
		Vector cxtActions = _composite.GetContextActions();
		int nItems = cxtActions.size();
		if(nItems == 0)
			return null;
	
		Vector MenuItems = new Vector();
		
		for(int i = 0; i < nItems; i++)
		{
			FieldValue action = (FieldValue) cxtActions.elementAt(i);
			MenuItems.add(i, new MenuCellItem(Integer.parseInt(action.Id), 0, action.Id, action.Value,"",""));
		}
		return MenuItems;
	}
	
	/**
	 * Rebuilds fieldsMap, expressions and propStyles from the style's "ND" node. Parse errors are
	 * swallowed, so whatever was read before the error remains.
	 */
	void processStyle(JSONObject style) {
		this.fieldsMap = new Hashtable<Integer, String>();
		this.expressions = new Vector<Expression>();
		this.propStyles = new Hashtable<Integer, Vector<JSONObject>>();
		if(style != null) {
			try {
				// If "ND" is missing, ProcessExpressions throws, the catch skips the template, and
				// the fallback below supplies a field.
				JSONObject nd = style.optJSONObject("ND");
				this.ProcessExpressions(nd);
				this.processStyleTemplate(nd);
				//showListAction is used to identity the actionIcon style.
				this.showListAction = Boolean.parseBoolean(getComposite().getCDValue("ListAction", "false"));
			} catch(Exception jex) {}
		}
		// With no field from the style, the first group field is shown so a row still has text.
		if(fieldsMap.size() == 0) {
			DAOADTComposite cd = this.getComposite().getDAOADTComposite();
			DAOADTGroup groupMeta = ((DAOADTGroup)cd.Meta);
			if((groupMeta != null) && (groupMeta.Fields.length > 0))
				this.fieldsMap.put(groupMeta.Fields[0].Id, groupMeta.Fields[0].getUId());
		}
		
	}
	
	/**
	 * Text and image property nodes are fields, an action node turns on action icons, a color band
	 * node is the color band, and a group node's children are handled recursively.
	 */
	void processStyleTemplate(JSONObject template) {
		if(template != null) {
			try {
				JSONArray ndArray = template.optJSONArray("ND");			
				if(ndArray != null) {
					for(int i=0; i<ndArray.length(); ++i) {
						JSONObject node = ndArray.getJSONObject(i);
						int nodeType = node.optInt("TP");
						if (nodeType == Constants.NodeType.TextPropValue || nodeType == Constants.NodeType.ImagePropValue) { // Field Node
							String VL = node.optString("VL");
							int pid = -1;
							// A value "@@Name" names a property. The name is turned into an id by
							// the conference property manager, and the id into a field uid or path
							// uid by FiedlUIdFromPropWithPath.
							if (VL.startsWith("@@")) {
								String propName = VL.substring(2); //remove "@@"
								pid = StoreMgr.getConfPropertyMgr(this.getComposite().GetLayout().getEventId()).GetPropertyID(propName);
								VL = FiedlUIdFromPropWithPath(pid, String.format(Locale.US, "%d", pid));
							}
							else 
							 pid = Utilities.GetPropIdFromString(VL , -1);
							// Nodes whose id does not resolve to a positive number add no field.
							// That includes the -1 default when parsing fails.
							if (pid > 0) {
								this.fieldsMap.put(pid, VL);
								JSONArray ndAtArray = node.optJSONArray("AT");
								if(ndAtArray != null) {
									Vector<JSONObject> styles = new Vector<JSONObject>();
									for(int j=0; j<ndAtArray.length(); ++j) {
										styles.add(ndAtArray.getJSONObject(j));
									}
									this.propStyles.put(pid, styles);
								}
							}
						} else if(nodeType == Constants.NodeType.Action) { // Actions
						    this.showListAction = true;
						} else if (nodeType == Constants.NodeType.ColorBand) { // Color Band
							this.showColorBand = true;
							this.nodeColorBand = node;
						} else if(nodeType == Constants.NodeType.Group) {
							processStyleTemplate(node);
						}	
					}
				}
			} catch(Exception jex) {}
		}
	}
	
	/**
	 * Reads each "EX" entry as id "ID", operator "OP", left operand "LO" and right operand "RO",
	 * with the value starting at "0". A malformed entry is skipped on its own.
	 */
	private void ProcessExpressions(JSONObject node) 
	{
		Expression expr = null;
		JSONArray exArray = node.optJSONArray("EX");
		if((exArray == null) || (exArray.length() <= 0))
			return;
		
		for(int k=0; k<exArray.length(); ++k) {
			try{
				JSONObject exNodes = exArray.getJSONObject(k);
				expr = new Expression(exNodes.optString("ID"), "0", exNodes.optInt("OP"), 
						exNodes.optString("LO"), exNodes.optString("RO"));
				expressions.add(expr);
			}catch (Exception ex) {}
		}
	}
	
	/**
	 * Evaluates fresh copies of the template expressions against one row and stores id to "1" or
	 * "0" under rowIndex, the adapter position.
	 */
	private void EvaluateExpressions(int rowIndex, FieldValue[] row) 
	{
		Hashtable<String,String> results = new Hashtable<String,String>();
		for(int i = 0; i < expressions.size(); i++)
		{
			Expression expression = expressions.elementAt(i);
			Expression expr = new Expression(expression._id, 
					expression._value, expression._operator, 
					expression._leftOperand, expression._rightOperand);
			Evaluate(expr, row);
			results.put(expr._id, expr._value);
		}
		this.evaluatedExps.put(rowIndex, results);
	}
	
	/**
	 * The left operand is the Value of the first field whose Id equals "LO". The right operand is
	 * the literal "RO". For example, if "LO" is "15", "RO" is "3", the operator is GreaterThan and
	 * field 15 holds "5", then 5 > 3 and the result is "1". Equals and NotEquals compare exact
	 * strings, so "05" and "5" differ.
	 */
	private void Evaluate(Expression expr, FieldValue[] row) {
		try {
			String leftOperand = null;
			//Find the left operand value from list of fields
			for(int k = 0; k < row.length; k++) {
				if(row[k].Id.equals(expr._leftOperand)) {
					leftOperand = row[k].Value;
					break;
				}
			}
			// A missing left field leaves the value at "0". The ordering operators compare as integers,
			// and a non-numeric operand also leaves "0".
			if((leftOperand == null) || (expr._rightOperand == null))
				return;
			//Check left and right operand
			switch(expr._operator) {
			case Constants.NodeOperators.Equals: // equal
				if(leftOperand.equals(expr._rightOperand)) {
					expr.SetValue("1");
				}
				break;
			case Constants.NodeOperators.NotEquals: // not equal
				if(!leftOperand.equals(expr._rightOperand)) {
					expr.SetValue("1");
				}
				break;
			case Constants.NodeOperators.GreaterThan: // greater than
				if(Integer.parseInt(leftOperand) > Integer.parseInt(expr._rightOperand)) {
					expr.SetValue("1");
				}
				break;
			case Constants.NodeOperators.LessThan: // less than
				if(Integer.parseInt(leftOperand) < Integer.parseInt(expr._rightOperand)) {
					expr.SetValue("1");
				}
				break;
			case Constants.NodeOperators.GreaterThanEquals: // greater than or equal
				if(Integer.parseInt(leftOperand) >= Integer.parseInt(expr._rightOperand)) {
					expr.SetValue("1");
				}
				break;
			case Constants.NodeOperators.LessThanEquals: // less than or equal
				if(Integer.parseInt(leftOperand) <= Integer.parseInt(expr._rightOperand)) {
					expr.SetValue("1");
				}
				break;	
			// An unknown operator leaves the result at "0".
			default:
				expr.SetValue("0");
				break;
			}
		} catch(Exception jex) {}
	}

	/**
	 * Returns 0 when the row has not been evaluated, the expression id is absent or its value is
	 * not an integer.
	 */
	public int GetExpressionValue(String expr, int rowIndex) 
	{
		try{
			Hashtable<String,String> results = this.evaluatedExps.get(rowIndex);
			if(results.containsKey(expr))
				return Integer.parseInt(results.get(expr).toString());
		}catch(Exception ex) {}
		return 0;
	}
	
	/**
	 * Resolves the first composite action whose style is not Hidden, or returns null.
	 */
	public DAOAction getListFirstVisibleAction(){
		DAOADTComposite daoadt = getComposite().getDAOADTComposite();
		for (int ac = 0; ac < daoadt.Composite.CompositeActions.length; ac++) {
			DAOCompositeAction action = daoadt.Composite.CompositeActions[ac];
			if (action.Style != Constants.ActionStyle.Hidden) {
				return this.getComposite().getAction(action.ActionId);
			}
		}
		return null;
	}
	//Returns the first visible action whose condition holds for the given row.
	public DAOAction getDefaultListAction(FieldValue[] fvalues){
		DAOCompositeAction daoTempAction;
		DAOADTComposite daoadt = getComposite().getDAOADTComposite();
		for (int ac = 0; ac < daoadt.Composite.CompositeActions.length; ac++) { 
			daoTempAction = daoadt.Composite.CompositeActions[ac];
			if(daoTempAction.Style != Constants.ActionStyle.Hidden){
				// The condition has the form "left=value". If "=" is missing or is the first
				// character, the action applies unconditionally.
				String str = daoTempAction.ConditionKey.toString();
				//we are making assumption that only equal(=) operator is available
				int pos = str.indexOf("=");
				//get the condition
				if(str.equalsIgnoreCase(null)||pos<=0)
					return this.getComposite().getAction(daoTempAction.ActionId);
				String expr = str.substring(0, pos);
				String val = str.substring(pos+1);
				// A left side of "0" means the value is raw SQL run on the filter store. The
				// action applies when the first column of the first record is 1.
				if(expr.equals("0")){ // get info from DB 
					DAOInstanceData data = StoreMgr.FilterResultStore.GetRowsForRawSQL (val, null, getComposite().GetLayout().getEventId());
					int value = 0;
					if (data.RecordList != null && data.RecordList.size() > 0)
						value = Integer.parseInt(((DAOPropertyData)(((DAOInstanceData)(data.RecordList.elementAt(0))).DataList.elementAt(0))).Value);
					if(value == 1){
						return this.getComposite().getAction(daoTempAction.ActionId);
					}
				} else { // evaluate from list of propid/value 
					// Any other condition, such as "15=1", is checked against the row's field
					// values.
					if(ADDUtil.evalExpression(str, fvalues))
						return this.getComposite().getAction(daoTempAction.ActionId);
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null the first time a URL is seen and marks it -1. Later calls return whatever value
	 * is stored for it.
	 */
	public Integer checkImageMap(String url) {
	return this.imageMap.putIfAbsent(url, -1);
	}
	
	public void updateImageMap(String url, Integer val) {
		this.imageMap.put(url, val);
	}

	void setstyles(View v){
		try {
			boolean isListChild = v.getParent() instanceof ListView;
			Drawable focusedBackground = _activity.getResources().getDrawable(ADDUtil.getResource("menuitem_background_focus9"));
			 focusedBackground.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused});
			 v.getBackground();
		}catch (IllegalArgumentException ex) {
		   
		}
	}
	
	/**
	 * Turns a ListView position into a row position by removing header views, plus one more for
	 * pull-to-refresh lists. For example, with one header and pull-to-refresh on, position 3
	 * becomes 1.
	 */
	public int resolvePosition(int rPosition) {
		int position = rPosition - _listView.getHeaderViewsCount();
		if(pullToRefresh) 
			position = position -1;
		return position;
	}
	
	/**
	 * Each visible type-9 composite adds 40, and each horizontal menu adds 50. The units are dp, as
	 * converted in reDrawLstView.
	 */
	@Override
	int getMenuSearchOffset() {
        Vector lcs = _composite.GetLayout().getLayoutCells();
        int off = 0;
        for (int lc = 0; lc < lcs.size(); lc++) {
            Composite composite = ((LayoutCell)lcs.elementAt(lc)).getComposite();
            if (composite != null) {
                if (composite.getCompositeType() == 9)
                    off += 40;
                else if ((composite.getCompositeType() == Constants.CompositeType.MENU) && ((Menu)composite).getMenuStyle() == Constants.MenuStyle.HORIZONTAL)
                    off += 50;
            }
        }
        return off;
    }
	
	public int getExpectedAdsHeight() {
		return Application.getTheLM().getActiveLayout().getLastHeight(2);
	}

	/**
	 * Fits the list to the screen. The height is the display height minus the page header, the ads
	 * height and the pixels for 40dp plus the menu and search offset. For example, if
	 * getPxlFromDpi(40) is 120 on a 1920px display with a 150px header and no ads, the height is
	 * 1650, and a composite Height of "0.5" makes it 825. With several composites or a conditional
	 * composite, the measured content height is used instead.
	 */
	public void reDrawLstView(){
		//reset height according to visible list view
	
		int menuHeight = 40;
		if(this._listView == null)
			return;
		
		Display display = _activity.getWindowManager().getDefaultDisplay();
		
		int menuSearchOffset = menuHeight + this.getMenuSearchOffset();
		int pageLayoutHeight = ((TableView)_composite).GetLayout().getContainer().getmainpanel().getHeaderHeight();
		if (pageLayoutHeight == 0) {
		    pageLayoutHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.PANEL.HEADER_HEIGHT);
		}
		int height = display.getHeight() - (pageLayoutHeight + this.getExpectedAdsHeight() + ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(menuSearchOffset));
		boolean showConditions = ((TableView)_composite).showConditions();
		boolean scrollHeader = _composite.getCDValue("ShowHeaderScrolled", false);
		// The conditions bar takes 35px when it stays fixed above the list.
		if (showConditions && !scrollHeader)
		    height -= 35;
		
		String CompHeightString = _composite.getDAOADTComposite().Composite.Height;
		float size=0;
		// The composite Height must parse as a float. A value of 0 keeps the full height.
		if(CompHeightString !=null)
		  size =new Float(CompHeightString);
		if(size!=0)
			height = (int) (height *size);
		if(footer.getVisibility()!=View.GONE)
		this._listView.getLayoutParams().height=height-this.footer.getHeight();
		if(visibleMulCompTypeCounts() > 1  || ((TableView)_composite).GetLayout().hasConditionalComp())
			height = getMeasuredHeightofListView();

		// In indexed mode the list's parent is the inflated wrapper. In plain mode it sits in
		// container, so the height goes on container's parent.
		if (this.useIndexedList) {
			LinearLayout layout = (LinearLayout) this._listView.getParent();
			layout.getLayoutParams().height = height;
			this._listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			LinearLayout layout = (LinearLayout) this._listView.getParent().getParent();
			layout.getLayoutParams().height = height;
			// On the dashboard layout the parent's weight is cleared, so the fixed height takes
			// effect.
			if (this._composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
			    LinearLayout.LayoutParams pg = (LinearLayout.LayoutParams) ((LinearLayout) layout.getParent()).getLayoutParams();
			    pg.weight = 0;
			} 
		}
	}
	
	/**
	 * Adds up the real height of every item by inflating each one through the adapter and
	 * measuring it at the list's width. The composite title counts as 20dp and is skipped when it
	 * is the only item. Each measured row adds one divider height.
	 */
	public int getMeasuredHeightofListView(){
		int viewHeight = 0;
		ListView mListView;
		mListView = this._listView;
				 
		// An empty list sharing the screen with other composites takes no height.
		if (mListView.getCount() == 0 && this.visibleMulCompTypeCounts() > 1) {
			return viewHeight;
		}
		
    	ListAdapter listAdapter = mListView.getAdapter();

    	viewHeight = mListView.getPaddingTop() + mListView.getPaddingBottom();
    	int desiredWidth = mListView.getWidth();
    	for(int i = 0; i < mListView.getCount(); i++){
    		View view = listAdapter.getView(i, null, mListView);
    		if (view.getId() == ADDConstants.CustomR.id.ListView.listViewHeader()) {
    		    if (mListView.getCount() <= 1) continue;
    		    viewHeight += ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
    		}
    		else {
    		    view.measure(View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.AT_MOST),
    				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    		    viewHeight += view.getMeasuredHeight();
    		    viewHeight += mListView.getDividerHeight();
    		}
    	}
		return viewHeight;
	}
	/**
	 * A tap selects the row and then does one of three things. With "ShowProgress" it passes the
	 * row's document URL and download progress to the download manager. With multi-select and a
	 * tap near the right edge it toggles the row's checkbox. Otherwise it runs the Open action if
	 * the composite offers it.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
		  setstyles(v);
		  selectedRowIndex = actualRowIndex = resolvePosition(position);
		  if (useIndexedList) {
			  actualRowIndex = _listAdapter.positionToRowForActionClick(selectedRowIndex);
			 selectedRowIndex = _listAdapter.positionToRow(selectedRowIndex);
		  }
		  // Progress display for resources
		  if (ADDList.this._composite.getCDValue("ShowProgress", false)) {
			  String resUrl = ADDList.this.getValue(Constants.Property.PROPID_OFFLINEDOCUMENT_URL);
			  int progress =  0;
			  String status = (String) Application.getTheDM().getUrlsStatusMap().get(resUrl);
			  // A missing or empty download status counts as 0 progress.
			  if (status == null || status.length() == 0) progress = 0; else progress = Integer.parseInt(status);
			  int evId = ADDList.this._composite.GetLayout().getEventId();
			  Application.getTheDM().handleResourceClick(v, resUrl, progress, evId, Constants.Property.PROPID_OFFLINEDOCUMENT_URL);
			  return;
		  }
		  Vector cxtActions = _composite.GetContextActions();
		  // With multi-select, a tap within checkBoxWidth of the right edge toggles the row's
		  // selection instead of running the Open action. touchX comes from TouchEventListener.
		  if (ADDList.this.multiRowSelect && touchX > displayWidth - checkBoxWidth) {
		  	  // The checkbox is the first child of the row layout's second child, as built by the
		  	  // row factory.
		  	  CheckBox cb = (CheckBox) ((LinearLayout) ((LinearLayout) v).getChildAt(1)).getChildAt(0);
		  	  if(cb.isChecked())
		  		  selectedRows.remove(Integer.valueOf(resolvePosition(position)));
		  	  else 
		  		  selectedRows.add(Integer.valueOf(resolvePosition(position)));
		  	  cb.toggle();
		  } else
		  for (Iterator<FieldValue> iter = cxtActions.iterator(); iter.hasNext();) {
			  FieldValue action = iter.next();
	  		  if(action.Id.equals(Integer.toString(Constants.PredefAction.Open))){
	  			((TableView) _composite).notifyAction(Integer.toString(Constants.PredefAction.Open));
	  			break;
	  		  }
		  }
		}
	}
	/* 
     * Enabling the full row select for list View.
     */
    class TouchEventListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch to the list, so the item click still fires after x
            // is recorded.
            touchX = (int) event.getX();
            return false;
        }
    }
	class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// When keyboard or trackball selection reaches the last item and more rows exist, the
			// next page is loaded. In indexed mode the section holding the next position is
			// fetched instead.
			selectedRowIndex = resolvePosition(position);
			if(moreAvailable && position+1 == _listAdapter.getCount()) {
				if(useIndexedList){
					selectedRowIndex = _listAdapter.positionToRow(selectedRowIndex);	
					// This call is made for its side effect of setting _sectionPos and
					// _posInCurrentSection, which fetchRecord then uses.
					_listAdapter.getSectionRowFromPosition(position);
					_listAdapter.fetchRecord();
				}else
				((TableView)_composite).onPage("N");
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The menu's list position is resolved like a click before the action with the item's
			// id runs.
			selectedRowIndex = resolvePosition(menuInfo.position);
			((TableView)_composite).notifyAction(Integer.toString(item.getItemId()));
			return true;
		}
	}

	class OnCreateMenuListener implements View.OnCreateContextMenuListener {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		}
	}

	class onFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	}

    class onScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	// isFlinging is true only while the list is in the fling state, and getter callers can
        	// skip costly work then.
        	isFlinging = false;
        	if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        		isFlinging = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        	// When the last visible item is the last item, it becomes the selected row and more
        	// rows are requested unless a call is already running. For example, first 40, visible
        	// 10 and total 50 give 50 == 50, so resolvePosition(49) is selected.
        	int lastItem = firstVisibleItem + visibleItemCount;
        	int lastSelectionreal=lastItem - 1;
        	if(lastItem == totalItemCount) { 
        	selectedRowIndex = resolvePosition(lastSelectionreal);
            	if(moreAvailable) { 
            	  if (!((TableView)_composite).getIsInCall()) {
            	    if(useIndexedList){
 	                 selectedRowIndex =_listAdapter.positionToRow(selectedRowIndex);	
 	                 // After an index-bar jump, the window around the clicked section is fetched.
 	                 // Otherwise a fetch happens only when the row past the end is not loaded, and
 	                 // the window then starts at the section found for that row.
 	                 if(_listAdapter._sectionWasClicked){
 					   _listAdapter.getSectionRowFromPosition(totalItemCount+1);
 					   _listAdapter.fetchRecord();
 				    }else{
 					   FieldValue[] oldSectionRowData= _listAdapter.getSectionRowFromPosition(totalItemCount+1);
 					   if(oldSectionRowData == null){
 						   _listAdapter._sectionIndex1 = _listAdapter._sectionPos;
 						  _listAdapter.fetchRecord();
 					   }
 				    }
        	          }else
            	    ((TableView)_composite).onPage("N");
            	  }
              }
        	}

            // the letter overlay is switched off here, so the block below stays inactive
            enableFastScroll = false;
            if(enableFastScroll) {
                if (!mReady) {
                    return;
                }
 
                FieldValue[] firstVisibleRow;
                if(_fieldData != null && _fieldData.size() > 0) {
                   
				if(useIndexedList){
					firstVisibleRow = _listAdapter.getSectionRowFromPosition(firstVisibleItem);
				}else {
					firstVisibleRow = (FieldValue[]) _listAdapter._rowCollection.elementAt(firstVisibleItem);
				}
					if(firstVisibleRow != null && firstVisibleRow[0].Value != null && firstVisibleRow[0].Value.length() != 0) {
				
                final char firstLetter = firstVisibleRow[0].Value.toUpperCase().charAt(0);
                if (!mShowing && firstLetter != mPrevLetter) {
                    mShowing = true;
                    mDialogText.setVisibility(View.VISIBLE);
                }
 
                mDialogText.setText(((Character)firstLetter).toString());
                mHandler.removeCallbacks(mRemoveWindow);
                // The overlay hides one second after the last letter change, because each update
                // cancels the pending RemoveWindow.
                mHandler.postDelayed(mRemoveWindow, 1000);
                mPrevLetter = firstLetter;
            }
            }
            }
        }

    }
	private final class RemoveWindow implements Runnable {
        @Override
        public void run() {
            removeWindow();
        }
    }
    private void removeWindow() {
        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void setCurrentAgendaDate(String currentDate){
    	_CurrentAgendaDate=currentDate;
    }
    
    /**
     * Rebuilds per-section row counts from updatedCounts, keyed by section name such as "C" or
     * "9a", and empties that table. It also resets the section window. For ABC with pageSize 50
     * and A=30, B=15, C=20, the totals run 30, 45 and then 65, so _sectionIndex2 reaches 4.
     * SetSectionIndex2 then recomputes the window from section 0. For ABC, keys matching no letter
     * are summed into section 0, "#".
     */
    @Override
	public String setSectionCount(Hashtable updatedCounts) {
    	int totalCount = 0;
        int mSections_len = _listAdapter.mSections.length;
        _listAdapter._sectionCount.clear();
        _listAdapter._sectionCount = new Vector(mSections_len);
        _listAdapter._sectionsRequestedList.clear();
        _listAdapter._sectionsRequestedList = new Vector(mSections_len);
        // An ABC list reserves slot 0 for "#". It is filled with the leftover count at the end.
        if(!_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))  //start from zero for ABC index
        _listAdapter._sectionCount.add(0, 0);
        
        int firstSection = _listAdapter._indexed_list_id.equalsIgnoreCase("HOURS")?0:1;
        
		// With multi-hour sections, each section adds up the counts of that many consecutive
		// one-hour keys ("12a", "1a", …).
		if(_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS") && indexedListHoursInterval > 1){
			int newSectCount = 0;
			int newKeysCount = 0;
			int agendaSectionCount = 0;
			for (int i = firstSection; i < mSections_len; i++) {
						agendaSectionCount = 0;
						for (int k = newKeysCount; k < newKeysCount + indexedListHoursInterval; k++) {
							Integer myCount = (Integer) updatedCounts.remove(_listAdapter.mSectionHoursDef[k]);
					        int count = myCount == null? 0:myCount;
					        agendaSectionCount += count;
						}
						if(newSectCount < pageSize){
							newSectCount += agendaSectionCount;
							_listAdapter._sectionIndex2 = i + 1;
						}
						_listAdapter._sectionCount.add(i, agendaSectionCount);
						newKeysCount += indexedListHoursInterval;
			}
		}else{
        for (int i = firstSection; i < mSections_len; i++) {
            Integer myCount = (Integer) updatedCounts.remove(_listAdapter.mSections[i]);
            int count = myCount == null? 0:myCount;
            if(totalCount < pageSize){
				totalCount += count;
				_listAdapter._sectionIndex2 = i + 1;
			}
            _listAdapter._sectionCount.add(i, count);
        
        }
	    }
        
        _listAdapter._sectionPos = 0;
		_listAdapter._sectionIndex1 = 0;
        _listAdapter.SetSectionIndex2();

        // Counts left in the table match no section. ABC lists put them under "#", and HOURS lists
        // drop them.
        Enumeration keys = updatedCounts.keys();
        int remaining_count = 0;
        while(keys.hasMoreElements()) {
            Integer myCount = (Integer) updatedCounts.remove((String) keys.nextElement());
            remaining_count += myCount == null? 0:myCount;   	
        }
        if(!_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))
        _listAdapter._sectionCount.set(0, remaining_count);
		
        return  ""; 
    }
    @Override
	public String getSectionForNextPage() {
    	return _listAdapter.getSectionForNextPage();
    			
    } 
	/**
	 * Multi-select lists show the footer with one button per non-hidden composite action. Other
	 * lists keep the footer hidden.
	 */
	@Override
	public void RenderListViewAction() {
		
		if(this.multiRowSelect && _composite.getDAOADTComposite().Composite.CompositeActions != null){
			this.footer.setVisibility(View.VISIBLE);
			for(int j = 0; this._composite.getDAOADTComposite().Composite.CompositeActions != null && j < this._composite.getDAOADTComposite().Composite.CompositeActions.length; j++) {
				DAOCompositeAction daoActn  = this._composite.getDAOADTComposite().Composite.CompositeActions[j];
				if (daoActn.Style == Constants.ActionStyle.Hidden)
					continue;
				DAOAction action = this._composite.getAction(daoActn.ActionId);
				String label = this._composite.GetActionName(action, daoActn.Name);
				addAction(label, daoActn.ActionId, daoActn.Position);
			}
		} else
			this.footer.setVisibility(View.GONE);
	}

	/**
	 * Each button takes the action id as its view id, so the shared click handler can tell the
	 * actions apart. Padding of 2dp is set on the footer each time a button is added.
	 */
	public void addAction(String label, int actionID, int actionPosition) {
		int [] gridSpecs = this.GetButtonSpecifications();
		int width = gridSpecs[0];
		int height = gridSpecs[1];
		Button button = new Button(this._activity);
		button.setText(label);
		button.setTextColor(_themeColors.getColor("THEME_COLOR1"));
		button.setBackgroundColor(_themeColors.getColor("BOTTON_ACTION_BG_COLOR"));
		button.setTextSize(14);
		button.setTypeface(null, Typeface.BOLD);
		button.setId(actionID);
		button.setOnClickListener(_bch);
		LinearLayout.LayoutParams tblrowLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
		button.setLayoutParams(tblrowLP);
		button.setGravity(Gravity.CENTER);
		button.setTag("");
		footer.addView(button);
		int px = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(2);
		footer.setPadding(px, px, px, px);
	}
    
	/**
	 * Called by pull-to-refresh. It reloads the composite and then ends the refresh indicator.
	 * Exceptions are only printed.
	 */
	@Override
	public void refresh() {
		 try{
			_composite.Refresh(null);
			if (pullToRefresh)
				((PullToRefreshListView)this._listView).onRefreshComplete();
			
		}catch( Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void setSelection(int position) {		
		this.selectionPosition=position;
	}
	
	@Override
	public void refreshList() {
		// Clearing the requested sections lets fetchRecord request every section again as rows are
		// drawn.
		_listAdapter._sectionsRequestedList.clear();
		_listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void refreshListRow() {
		this._listAdapter.refreshListRow();		
	}

	@Override
	public void showFilterOptions() {
		if(((TableView)_composite).showAdvancedSearch())
			showAdvancedFilterOptions();
	}

	/**
	 * Rows are read-only here, so setValue and this addAction do nothing. validateFields returns
	 * true and isDirty returns false.
	 */
	@Override
	public void addAction(String label, String sForm, int position) {
	}

	@Override
	public void setValue(String propID, String value) {
	}

	@Override
	public boolean validateFields() {
		return true;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setDirty(boolean dirty) {
	}
	
	
	@Override
	public void setSelectedListItem(View ListItemClicked){
		_listItemClicked = ListItemClicked;
	}
	@Override
	public int getSelectedRowIndex(){
		return selectedRowIndex;
	}
	
    /**
     * Supplies rows to the ListView. A plain list keeps its rows in _rowCollection. An indexed
     * list keeps them per section in _rowSectionCollection and counts each section in
     * _sectionCount. Positions span every section whether loaded or not, and a position is mapped
     * to a section and offset by adding up _sectionCount from section 0.
     */
    public class TableViewAdapter extends ArrayAdapter<String> implements SectionIndexer {
    	Vector _rowCollection = new Vector();
    	Hashtable <Integer,Vector> _rowSectionCollection = new Hashtable<Integer,Vector>();
    	int _rowCount = -1;
        /**
         * Room for 27 sections: "#" plus A–Z.
         */
        Vector<Integer> _sectionCount = new Vector<Integer>(27);
        
      	private String[] mSections = { "#", "A", "B", "C", "D", "E", "F",
      			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
      			"S", "T", "U", "V", "W", "X", "Y", "Z"};
      	
      	/**
      	 * Labels for hour section headers. setSectionArray replaces them in HOURS mode.
      	 */
      	private String[] mSectionHours = { "12:00 AM", "01:00 AM" , "02:00 AM" , "03:00 AM", "04:00 AM", "05:00 AM",
      										"06:00 AM", "07:00 AM" , "08:00 AM" , "09:00 AM" , "10:00 AM", "11:00 AM",
      										"12:00 PM", "01:00 PM" , "02:00 PM" , "03:00 PM", "04:00 PM", "05:00 PM",
      										"06:00 PM", "07:00 PM" , "08:00 PM" , "09:00 PM" , "10:00 PM", "11:00 PM"};
      	
      	private String[] mSectionHoursDef = { "12a", "1a" , "2a" , "3a" , "4a", "5a",
					  		"6a", "7a" , "8a" , "9a" , "10a", "11a",
					  		"12p", "1p" , "2p" , "3p" , "4p", "5p",
					  		"6p", "7p" , "8p" , "9p" , "10p", "11p"};
      	
		String _indexed_list_id;
		/**
		 * Section of the last position looked up by getSectionRowFromPosition. It is set as a side
		 * effect and read by fetchRecord callers.
		 */
		public int _sectionPos = -1;
		public int _posInCurrentSection = 0;
        /**
         * The section window [_sectionIndex1, _sectionIndex2) that the next fetch will cover.
         */
        public int _sectionIndex1 = -1, _sectionIndex2;
        int _sectionClicked=0;
        /**
         * Sections already requested, so fetchRecord and getSectionForNextPage do not request them
         * twice.
         */
        Vector _sectionsRequestedList = new Vector(27);
        /**
         * Set when the index bar asks for a section position, and cleared after AddRows stores the
         * rows.
         */
        boolean _sectionWasClicked = false;
        /**
         * True when AddRows started with no section loaded. scrollToSection() then goes to the
         * top.
         */
        boolean _firstLoad = false;
        StateListDrawable itemBGDrawable = null;
        Context _context;
        
		public TableViewAdapter(Context context, int textViewResourceId, Vector listItems) {

			super(context, textViewResourceId);
			this._context = context;
			// The caller's vector becomes the row store itself.
			_rowCollection = listItems;
			setSectionArray();
		}
		
		@Override
	     public int getViewTypeCount() {		        	
		        return super.getViewTypeCount();
		     }
		
		/**
		 * In HOURS mode, builds the section keys and labels, starting at midnight UTC of today and
		 * stepping by the interval. Both are formatted in UTC, so the first key is "12a". With an
		 * interval of 1 there are 24 keys, "12a" through "11p"; with 2 there are 12: "12a", "2a",
		 * …
		 */
		public void setSectionArray(){
	        	_indexed_list_id = ((TableView)_composite)._indexed_list_id;
	        	int id = _composite.GetLayout().getEventId();
	        	if(_indexed_list_id.equalsIgnoreCase("HOURS")){
	        		mSections = null;
	        		SimpleDateFormat displayFormat = new SimpleDateFormat("h a", Locale.US);
	        		SimpleDateFormat displayFormatMCTime = new SimpleDateFormat(StoreMgr.getGlobalConfig(id).GetMCTimeFormat(), Locale.US);
	        		TimeZone utc = TimeZone.getTimeZone("UTC");
	        		Long now = (new java.util.Date()).getTime();
	        		// Dropping the remainder of the time modulo 86400000 ms gives midnight UTC.
	        		Date sectionTime = new Date(now / 86400000L * 86400000L);
					displayFormat.setTimeZone(utc);
					displayFormatMCTime.setTimeZone(utc);
					int len = 24/indexedListHoursInterval;
	        		mSections = new String[len];
	        		mSectionHours = new String[len];
	        		for(int ii=0; ii<len; ++ii){
					String sectionNameDef = displayFormat.format(sectionTime).replace(" ", "").toLowerCase();
					String sectionName = displayFormatMCTime.format(sectionTime).toUpperCase();
					// "12 AM" becomes "12am" and then "12a", because every "m" is removed and "h
					// a" output holds only one.
					sectionNameDef = sectionNameDef.replace(sectionNameDef.substring(sectionNameDef.length() - 1), "");
	        			mSections[ii] = sectionNameDef;
	        			mSectionHours[ii] = sectionName;
					sectionTime = new Date(sectionTime.getTime() + (3600000 * indexedListHoursInterval));
	        		}
	        	}
		}
		
		/**
		 * Maps a position over all sections to an index in _fieldData, which holds only loaded
		 * sections. For example, with counts [0,5,3,4] and sections 1 and 3 loaded, position 9 is
		 * in section 3 at offset 1. Five loaded rows come before it, so the result is 6.
		 */
		public int positionToRow(int index) {
			int newSectionStart = 0, rowTotal = 0, rowTotalInLoadedSections = 0;
			int rowSectionIndex = getSectionForPosition1(index);
			boolean sectionLoaded = false;
			for(int k = 0; k <= rowSectionIndex; k++) {
				rowTotal += _sectionCount.get(k);
				if (_rowSectionCollection.containsKey(k)) {
					rowTotalInLoadedSections += _sectionCount.get(k);
					sectionLoaded = true;
				} 
			}
			if (sectionLoaded == true) rowTotalInLoadedSections -= _sectionCount.get(rowSectionIndex);
			newSectionStart = rowTotal - _sectionCount.get(rowSectionIndex);
			return rowTotalInLoadedSections + (index - newSectionStart);
		}
		/**
		 * Counts every section as loaded, so the totals cancel and the result equals index.
		 */
		public int positionToRowForActionClick(int index) {
			int newSectionStart = 0, rowTotal = 0, rowTotalInLoadedSections = 0;
			int rowSectionIndex = getSectionForPosition1(index);
			for(int k = 0; k <= rowSectionIndex; k++) {
				rowTotal += _sectionCount.get(k);
				rowTotalInLoadedSections += _sectionCount.get(k);
			}
			rowTotalInLoadedSections -= _sectionCount.get(rowSectionIndex);
			newSectionStart = rowTotal - _sectionCount.get(rowSectionIndex);
			return rowTotalInLoadedSections + (index - newSectionStart);
		}

		/**
		 * Returns the [from, to) bounds of the section holding index, for a section query. For
		 * HOURS the last section uses "24p" as its upper bound. For ABC the names are quoted for
		 * use in the request, and the last section's upper bound is the open bound ''.
		 */
		public String [] getSectionBound(int index){
			int sectIndex = getSectionForPosition1(index);
			String[] ret = new String[2];
			if(_indexed_list_id.equalsIgnoreCase("HOURS")){
				ret[0] = (String) Arrays.asList(mSections).get(sectIndex);
				if(sectIndex == mSections.length -1 || sectIndex + 1 == mSections.length)
			ret[1] = "24p";
				else
			ret[1] = (String) Arrays.asList(mSections).get(sectIndex + 1);
			}else{
			// Section 3 gives "'C'" and "'D'".
			ret[0] = "'" + (String) Arrays.asList(mSections).get(sectIndex) + "'";
			ret[1] = (sectIndex + 1 == mSections.length) ? "''" : "'" + (String) Arrays.asList(mSections).get(sectIndex + 1) + "'";
			}
			return ret;
		}
           /**
            * Returns the upper bound of the current window and marks every window section as
            * requested. 26 and 27 are the last index and the length of the ABC table. An ABC
            * window starting at 1 also marks "#", section 0, as requested.
            */
           public String getSectionForNextPage()
           {
			int  maxSectionCount = mSections.length;
           	String val;
      				if(_indexed_list_id.equalsIgnoreCase("HOURS")){
      					if(_sectionIndex1 == maxSectionCount -1 || _sectionIndex2 == maxSectionCount){
      					val = "24p";
      				}else{
      					val = mSections[_sectionIndex2];
      				}
      			}else{
      				if(_sectionIndex1 == 26 || _sectionIndex2 == 27)
      					val ="''";
      				else
      				val = "'" + mSections[_sectionIndex2] + "'";
      				}
              if(ADDList.this._listAdapter._indexed_list_id.equalsIgnoreCase("ABC")){
      					if (_sectionIndex1 == 1) {
      						if (!_sectionsRequestedList.contains(0)) {
      							_sectionsRequestedList.add(Integer.valueOf(0));
      						}
      					}
              }
              
              //check whether the current fetched sections is loaded before if not add to the _sectionsRequestedList.
    				for (int i = _sectionIndex1; i < _sectionIndex2; i++) {
    					if(i == maxSectionCount + 1)
    						break;
    					if (!_sectionsRequestedList.contains(i)) {
    						_sectionsRequestedList.add(Integer.valueOf(i));
    					}
    				}
    						
              return val;
           }
           
      	/**
      	 * Only the store for the current mode is cleared.
      	 */
      	public void ResetData() {
      	     if(useIndexedList)
      	    	  _rowSectionCollection.clear();
      	     else
      			_rowCollection.removeAllElements();
      	}
       
		/**
		 * In indexed mode, the cookie's second element names the requested section range. Rows are
		 * handed out to sections in order, each taking _sectionCount[j] rows, and tableData is emptied
		 * in the process.
		 */
		public void AddRows(Vector tableData, Object cookie)
		{
			if(useIndexedList){
				_firstLoad = false;
					int currentRec = 0;
					if(_rowSectionCollection.size() == 0)
						_firstLoad = true;
	
					// The second cookie element names the requested range: "from,to" hour keys, or
					// quoted letters such as "'A','D'".
					String sectionInfo = (String)((Vector)cookie).elementAt(1);
					String [] section = sectionInfo.split(",");
					int currentRec_start = -2,currentRec_end = -2; 
					if(_indexed_list_id.equalsIgnoreCase("HOURS")){
						currentRec_start = Arrays.asList(mSections).indexOf(section[0]);
						currentRec_end = Arrays.asList(mSections).indexOf(section[1]);
					}else{
						currentRec_start = Arrays.asList(mSections).indexOf(sectionInfo.substring(1,2));
						currentRec_end = Arrays.asList(mSections).indexOf(sectionInfo.substring(5,6));
					}
					// A range ending at "11p", or an ABC range with the open bound "''", runs
					// through the last section.
					if(_indexed_list_id.equalsIgnoreCase("HOURS")){
					if(section[1].equals("11p"))
						currentRec_end = mSections.length;
					}else
					{
						if(sectionInfo.substring(5,6).equals("'"))
							currentRec_end = mSections.length;
					}
					if(tableData.size() == 0)
						return;
					// A start that is not found falls back to section 0.
					currentRec = currentRec_start == -1 ? 0:currentRec_start;
					for(int j = currentRec; j <= currentRec_end && j < _sectionCount.size(); j++) {
						Vector arrData = new Vector();
						int sectionCount = _sectionCount.get(j);
						// Each section takes as many rows as its count, while rows remain. For
						// example, with A=2, B=3 and four rows, A gets 2 and B gets 2.
						for ( int i = 0; (i < sectionCount) && (tableData.size() != 0); i++ ) {
							arrData.add(tableData.remove(0));
						}
						// Empty sections are not stored, so getView treats their rows as not
						// loaded.
						if(arrData.size()>0){
						_rowSectionCollection.put(j, arrData);
						}
					}
					Refresh();
					_listAdapter._sectionWasClicked = false;
			}else{
               // The dashboard layout replaces its rows on each call instead of appending.
               if(ADDList.this._composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD)
            	   this._rowCollection.removeAllElements();
					
				int position = _rowCollection.size();
				for(int i = 0; i < tableData.size(); ++i) {
					Object aRow = tableData.elementAt(i);
					// With "RowSelectProp", rows whose property is "1" start checked. position + i
					// is the row's index in _rowCollection.
					if(ADDList.this.multiRowSelect) {
						int propId = _composite.getCDValue("RowSelectProp", -1);
							if(propId > 0) {
								for (int j = 0; j < ((FieldValue[])aRow).length; j++) {
									FieldValue fv = ((FieldValue[])aRow)[j];
								if(Integer.parseInt(fv.Id) == propId) {
									if (fv.Value.equalsIgnoreCase("1"))
										selectedRows.add(Integer.valueOf(position + i));
									break;
								}
							}
						}
					}
					_rowCollection.addElement(aRow);
				}		
			}
		}

		
		/**
		 * Returns the hour section for the current time when dateString falls on today in the
		 * conference time zone, and -1 otherwise. The string must contain "/date(" and ")/". The
		 * current time is shifted by the difference between the conference and device offsets, so
		 * formatting in the device zone shows conference wall time. At 14:00 with an interval of 2
		 * the result is 7.
		 */
		public int getCurrentTimeForThisDate(String dateString){
			if(!(((dateString.toLowerCase()).contains("/date(")) && ((dateString.toLowerCase()).contains(")/")))) return -1;
			String date = Utilities.jsonStringToDateTicks(dateString.toLowerCase());
			int id = _composite.GetLayout().getEventId();
		    int tzOffset = TimeZone.getTimeZone(StoreMgr.getGlobalConfig(id).GetMCiPhoneConfTZ()).getOffset(GregorianCalendar.getInstance(TimeZone.getTimeZone(StoreMgr.getGlobalConfig(id).GetMCiPhoneConfTZ())).getTimeInMillis());
			int tzDeviateOffset = tzOffset - TimeZone.getDefault().getOffset(GregorianCalendar.getInstance(TimeZone.getDefault()).getTimeInMillis());
			Calendar currentTime = Calendar.getInstance();
			long currentTimeLong = currentTime.getTimeInMillis() + tzDeviateOffset;
			long longValue = Long.parseLong(date) - tzOffset;
			Date mobileDate = new Date(longValue);
			SimpleDateFormat onlyDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			String dateOnly = onlyDateFormat.format(mobileDate);
			currentTime.setTimeInMillis(currentTimeLong);
			Date currDate = new Date(currentTimeLong);
			String deviceDate =  onlyDateFormat.format(currDate);
			SimpleDateFormat hhmmDateFormat = new SimpleDateFormat("HH");
			String  time = hhmmDateFormat.format(currDate);
			int scrollToIndex = -1;
			if(dateOnly != null && dateOnly.equals(deviceDate)){
				scrollToIndex = (Integer.parseInt(time))/indexedListHoursInterval;
			}
			return scrollToIndex;
		}
		
		/**
		 * Scrolls to the first row of a section, whose position is the sum of the earlier counts.
		 * Both steps are posted to the handler, so they run after the current layout pass, smooth
		 * scroll first and then the exact selection.
		 */
		public void scrollToSection(int sectionValue)
		{
			int rowPosInList = 0;
			if(sectionValue == -1)
				return;
			for(int k = 0; k < sectionValue; k++) 
			{	
				rowPosInList += _sectionCount.get(k);
				
			}
			
		    View v = _listView.getChildAt(rowPosInList);
		    if(v != null && (v.getTop() == 0 || 
		    		v.getTop() > 0 && !_listView.canScrollVertically(1)))
		    	return;
	         final int pos = rowPosInList;
	         final ListView listview = _listView;
	         mHandler.post(new Runnable() {
	           @Override
	           public void run() {
	         	  listview.smoothScrollToPosition(pos, 0);
	           }
	         });
	         
	         mHandler.post(new Runnable() {
	           @Override
	           public void run() {
		    			listview.setSelection(pos);
	           }
	         });
		}   
		
        /**
         * Jumps to a clicked section: position 0 on the first load, otherwise one past the sum of
         * the earlier counts, capped at the last row.
         */
        public void scrollToSection(){
			int rowPosInList = 0;
			if(_sectionClicked == -1)
				return;
			if(!_firstLoad){
			for(int k = 0; k < _sectionClicked; k++) 
			{	
				rowPosInList += _sectionCount.get(k);
				
			}
			if(rowPosInList != 0) {
			rowPosInList = rowPosInList + 1;
			if(rowPosInList >= this.getCount()) {
			rowPosInList = rowPosInList - 1;
			}
			}
			}
			_listView.setSelection(rowPosInList);
			_listView.smoothScrollToPosition(rowPosInList);
		}  
        /**
         * For example, with _sectionIndex1 2, pageSize 50 and counts 30, 15 and 10 for sections
         * 2–4, the totals reach 30, 45 and then 55. That gives _sectionIndex2 5, and the backward
         * step is skipped because 55 is not below 50.
         */
        public void SetSectionIndex2(){
            // grow the window forward until it holds more than a page of rows,
            // then, if still short, extend it backwards from _sectionIndex1
            int sCounts = 0;
            int _sectionIndex1_temp = _sectionIndex1;
            _sectionIndex2 = mSections.length;
            while(_sectionIndex1_temp < mSections.length && sCounts <= pageSize){
          	  sCounts = sCounts + _sectionCount.elementAt(_sectionIndex1_temp);
          	  ++_sectionIndex1_temp;
            }
            if(_sectionIndex1_temp != _sectionIndex1)
            	_sectionIndex2 = _sectionIndex1_temp;
            if(sCounts < pageSize) {
            	int _sectionIndex1_back = _sectionIndex1;
            	while(_sectionIndex1_back >= 0 && sCounts <= pageSize){
            		sCounts = sCounts + _sectionCount.elementAt(_sectionIndex1_back);
            		--_sectionIndex1_back;
            	}
            	if(_sectionIndex1_back != _sectionIndex1)
            		_sectionIndex1 = _sectionIndex1_back + 1;
            }
			// An empty window is widened by one, so at least one section is requested.
			if( _sectionIndex1 ==  _sectionIndex2 )
				_sectionIndex2 = _sectionIndex2 + 1;
        }  
        /**
         * Looks up a position's row like getSectionRowFromPosition, but leaves _sectionPos alone.
         * It returns null when the section is not loaded or holds fewer rows.
         */
        public FieldValue[] getOldSectionRowFromPosition (int position) {
        	FieldValue[] row = null;
        	int indexForMcResponse = 0;
        	int sectionPos = 0, sectionCount = 0;
        	while(sectionCount <= position && sectionPos < mSections.length ){
        		sectionCount = sectionCount + _sectionCount.elementAt(sectionPos);
        		sectionPos++;
        	}
        	if(sectionPos != 0){
				--sectionPos;
			 }
        	indexForMcResponse = position - (sectionCount - _sectionCount.elementAt(sectionPos));
        	if (!_rowSectionCollection.containsKey(sectionPos)) return row;
        	Vector rowSectionAR = (Vector) _rowSectionCollection.get(sectionPos);
			if(rowSectionAR.size() <=  indexForMcResponse) return row;
			row = (FieldValue[]) rowSectionAR.elementAt(indexForMcResponse);
        	return row;
        }
        /**
         * Offset of a position inside its section. With counts [0,5,3], position 6 is offset 1 of
         * section 2.
         */
        public int getPositionInCurrentSection(int position) {
        	int posInCurrentSection;
        	int sectionCount = 0;
        	int sectionPos = 0;
        	while(sectionCount <= position && sectionPos < mSections.length ){
        		sectionCount = sectionCount + _sectionCount.elementAt(sectionPos);
        		sectionPos++;
        	}
        	if(sectionPos != 0){
 				--sectionPos;
        	 }
        	posInCurrentSection = position - (sectionCount - _sectionCount.elementAt(sectionPos));
        	return posInCurrentSection;
        }
        
        /**
         * In indexed mode the row is replaced inside its section vector. In plain mode the element
         * at actualRowIndex is replaced.
         */
        public void updateSectionRowFromPosition (int position, FieldValue[] row, String s) {
        	if (useIndexedList) {
	        	int indexForMcResponse = 0;
	        	int sectionPos = 0, sectionCount = 0;
	        	while(sectionCount <= position && sectionPos < mSections.length ){
	        		sectionCount = sectionCount + _sectionCount.elementAt(sectionPos);
	        		sectionPos++;
	        	}
	        	if(sectionPos != 0){
					--sectionPos;
				 }
	        	indexForMcResponse = position - (sectionCount - _sectionCount.elementAt(sectionPos));
	        	if (!_rowSectionCollection.containsKey(sectionPos)) return;
	        	Vector rowSectionAR = (Vector) _rowSectionCollection.get(sectionPos);
				if(rowSectionAR.size() <=  indexForMcResponse) return;
	        	rowSectionAR.set(indexForMcResponse, row);
	        	_rowSectionCollection.remove(Integer.valueOf(sectionPos));
	        	_rowSectionCollection.put(sectionPos, rowSectionAR);
        	} else {
        		_rowCollection.remove(actualRowIndex);
        		_rowCollection.add(actualRowIndex, row);
        		
        	}
        }
        
        /**
         * Returns the row at a position, or null if its section is not loaded. It also records
         * _sectionPos and _posInCurrentSection, which getView and the listeners read right after.
         */
        public FieldValue[] getSectionRowFromPosition (int position) {
        	FieldValue[] row = null;
        	int sectionPos = 0, sectionCount = 0;
        	while(sectionCount <= position && sectionPos < mSections.length && _sectionCount.size() > _sectionIndex1){
        		sectionCount = sectionCount + _sectionCount.elementAt(sectionPos++);
        	}
        	_sectionPos = sectionPos;
        	if(_sectionPos != 0)
				--_sectionPos;
        	_posInCurrentSection = position - (sectionCount - _sectionCount.elementAt(_sectionPos));
        	if (!_rowSectionCollection.containsKey(_sectionPos)) return row;
        	Vector rowSectionAR = (Vector) _rowSectionCollection.get(_sectionPos);
			if(rowSectionAR.size() <=  _posInCurrentSection) return row;
        	row = (FieldValue[]) rowSectionAR.elementAt(_posInCurrentSection);
        	return row;
        }
		public void Refresh()
		{
			this.notifyDataSetChanged();
		}
		
		void setClickedSection(int position){
			_sectionClicked = position;
		}
		
		/**
		 * Indexed lists reload the bounds of the section holding actualRowIndex. Plain lists rerun
		 * the list filter.
		 */
		public void refreshListRow(){
			if(useIndexedList){
				String sectionInfo[] = getSectionBound(actualRowIndex);
				((TableView) _composite).onSectionPage(sectionInfo[0], sectionInfo[1], true);
			}else{
				((TableView) _composite).RunFilterForListRefresh();
			}
		}
		
		/**
		 * Refills a recycled view in place, or builds a new row through the row factory. In
		 * indexed mode a new row is wrapped with a section header. A row whose section is not
		 * loaded starts a fetch for it, and the row stays null until the data arrives and the list
		 * refreshes.
		 */
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			Hashtable<String, String> exprs = new Hashtable<String, String>();
			FieldValue[] arowData =  null;
			String sectionInfo = null;
			if(useIndexedList) {
				if(!shouldHideSectionHeader()) {
					sectionInfo = showSectionHeader(position);
				}
				if (getSectionRowFromPosition (position) == null) {
					if(_rowSectionCollection.size() != 0){
						// The window starts at the missing row's section only when some sections
						// are already loaded. On the first load it stays where setSectionCount put
						// it.
						_sectionIndex1 = _sectionPos;
					}
					_listAdapter.setClickedSection(_sectionPos);
					_listAdapter.setClickedSection(-1);
					fetchRecord();
					Refresh();
				}
				arowData = getSectionRowFromPosition(position);
			} else {
				arowData = (FieldValue[]) _rowCollection.elementAt(position);
			}
			if(!_composite.GetLayout().getShowWatermark()) {
			if (_composite.GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
			int splashType=0;
			try {
				splashType = Integer.parseInt(StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetValue("2321"));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			if(splashType == 1 || (splashType == 2 && _composite.GetLayout().hasAdminUploadedSplash())){
				if(position % 2 == 0){
				StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardListBackColor();
		    		 }
		    	 else{
		    		StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardListBackColor();
		    	    }
			}else{
					if(position % 2 == 0){
						ADDUtil.getResource("list_dashboard_bg_selector_alt");
					}
				else {
						ADDUtil.getResource("list_dashboard_bg_selector");
				}
			}
			} else if (_composite.GetLayout().hasConditionalComp()) {
				if(position % 2 == 0)
					ADDUtil.getResource("list_lid_bg_selector_alt");
				else 
				    ADDUtil.getResource("list_lid_bg_selector");
			}else {
				if(position % 2 == 0)
					ADDUtil.getResource("list_bg_selector_alt");
				else 
				    ADDUtil.getResource("list_bg_selector");
			}
			}
			// Expressions are evaluated once per position and reused until resetData or a row
			// refresh clears them.
			if(arowData != null && ADDList.this.expressions.size() > 0) {
				if(!ADDList.this.evaluatedExps.containsKey(position))
					EvaluateExpressions(position, arowData);
				exprs = ADDList.this.evaluatedExps.get(position);
			}
			
            if (convertView != null) {        
            	LinearLayout layout;
            	// An indexed view is a wrapper with the header at child 0 and the row at child 1,
            	// as built below. The header shows only on a section's first row.
            	if (useIndexedList) {
            		layout = (LinearLayout) convertView;
            		LinearLayout header = (LinearLayout) layout.getChildAt(0);
            		layout = (LinearLayout) layout.getChildAt(1); 
            		header.setVisibility(View.VISIBLE);
            		TextView text = (TextView) header.getChildAt(0);
            		if(sectionInfo != null && sectionInfo != "" && sectionInfo.length() > 0)	 
                     text.setText(sectionInfo);
                     else
                     header.setVisibility(View.GONE);
            	}else
					layout = (LinearLayout) convertView;
				           	
            	if (ADDList.this.multiRowSelect){
		                  CheckBox cb = (CheckBox) ((LinearLayout) ((LinearLayout) convertView).getChildAt(1)).getChildAt(0);
				          if(selectedRows.contains(position)) 
		                    cb.setChecked(true);
		                  else
		                	cb.setChecked(false);
		            }
				// Band mode "1" uses the theme band color. Mode "2" parses "FF" plus the row's hex
				// code as ARGB, so "3366CC" becomes opaque 0xFF3366CC, but only when the event has
				// a color code setting. Otherwise the band is transparent.
				if (ADDList.this.showColorBand) {
					LinearLayout colorLayout = null;
					View colorContainer = findChildWithTag(layout, "CB");
					if (colorContainer != null && colorContainer instanceof LinearLayout) {
						colorLayout = (LinearLayout) colorContainer;
					}
					if (colorLayout != null && ADDList.this.nodeColorBand != null) {
						String colorcodeProp = ADDList.this.nodeColorBand.optString("CL");
						String colorcode = ADDList.this.lf.getText(arowData, colorcodeProp);
						String showColorProp = ADDList.this.nodeColorBand.optString("VL");
						String showColor = ADDList.this.lf.getText(arowData, showColorProp);
				int coloractive=Color.TRANSPARENT;
				if(showColor.equals("1")){
				coloractive= ADDList.this._themeColors.getColor("LIST_COLOR_BAND");
				}else if(showColor.equals("2")
						&& StoreMgr.getGlobalConfig(ADDList.this.getComposite().GetLayout().getEventId()).GetColorcode() !=0
						&& colorcode.length()>0){
				coloractive=(int) Long.parseLong("FF"+colorcode, 16);
				}
				GradientDrawable colorDrawable = new GradientDrawable();	
				colorDrawable.setShape(GradientDrawable.RECTANGLE);
					// The radii pairs run top-left, top-right, bottom-right and bottom-left, so
					// only the left corners are rounded.
					colorDrawable.setCornerRadii(new float[] { 10, 10, 0, 0, 0, 0, 10, 10 });
				colorDrawable.setColor(coloractive);
					colorLayout.setBackgroundDrawable(colorDrawable);
				}
				}
								
				if(ShowBadgeInList_SL){
					if(arowData !=null){
						try{
							String value = "0"; 
							// The badge key is read from the first field only when its Id is the
							// fixed one checked here, and defaults to "0". The badge hides when
							// the count is "0", and any layout mismatch is ignored.
							if(arowData != null && arowData.length > 0 && Integer.parseInt(arowData[0].Id) == 2300101){
							  value = arowData[0].Value;
							}
						    LinearLayout badgeLayout = (LinearLayout) layout.getChildAt(1);
							ADDCircularView badgeCircle = ((ADDCircularView)(badgeLayout.getChildAt(0)));
							TextView badgeCount = ((TextView)(badgeCircle.getChildAt(0)));
							String pnCount = ADDApp.getTheApp().getEventPNCount(value);
							if(!pnCount.equals("0")){
								badgeCount.setText(pnCount);
								badgeLayout.setVisibility(View.VISIBLE);
							}else{
							    badgeLayout.setVisibility(View.GONE);
							}
						}catch (Exception e) {
						}
					}
				}
				
				// The download indicator is visible only when the URL's status is "-1". A row
				// without a URL field, or with no status map, also counts as "-1".
				if(_composite.getCDValue("ShowProgress", false) && arowData != null) {
					String url = "-1";
					for(int j = 0, k = arowData.length; j < k; j++) {
						FieldValue fv = arowData[j];
						if (fv.Id.equals(Constants.Property.PROPID_OFFLINEDOCUMENT_URL)) {
							url = fv.Value;
							if(Application.getTheDM().getUrlsStatusMap() != null)
							  url = (String) Application.getTheDM().getUrlsStatusMap().get(url);
							else
							  url = "-1";
							break;
						}
					}
					try {
						LinearLayout docProgDownload = null;
						if(ShowBadgeInList_SL) {
						 docProgDownload = (LinearLayout) layout.getChildAt(2);
						}else {
						docProgDownload = (LinearLayout) layout.getChildAt(1);
						}
						if (url != null && url.equalsIgnoreCase("-1")) docProgDownload.setVisibility(View.VISIBLE);
						else docProgDownload.setVisibility(View.GONE);
							
					} catch(Exception e) {}
				}
					if(arowData != null) {
						// Each mapped property fills the view whose id is the property id, and
						// shows or hides an optional "<id>_icon" image to match the text.
						for (Integer key : fieldsMap.keySet()) {
							String fieldLabelStr = fieldsMap.get(key);
							String  fieldLabel = lf.getText(arowData, fieldLabelStr);
							/* Display the icon*/
							View view = convertView.findViewById(key);
							View iconImage=convertView.findViewWithTag(Integer.toString(key)+"_icon");

							if (view instanceof TextView) {
								// Text containing something shaped like an HTML tag is rendered as
								// HTML.
								if((fieldLabel !=null) && (fieldLabel.matches(".*\\<[^>]+>.*")))
									((TextView)view).setText(Html.fromHtml(fieldLabel));
								else
									((TextView)view).setText(fieldLabel);
								view.setVisibility(View.VISIBLE);
								if (iconImage != null) {
									if (fieldLabel != null && fieldLabel.length() > 0)
										iconImage.setVisibility(View.VISIBLE);
									else
										iconImage.setVisibility(View.GONE);
								}
							} else if (view instanceof ImageView) { 
								//setting the custom id, which allow the ease in getting position on onSuccess in dataMgr
								view.setTag(ADDConstants.CustomR.id.listImageTagKey(), Integer.valueOf(position));
								// The image stays hidden until ImageMgr delivers it through the
								// row factory. An empty URL shows a blank 45dp bitmap instead.
								view.setVisibility(View.GONE);
								try{
									if(fieldLabel !=null && !fieldLabel.isEmpty()) {
										Cookie cookie = new Cookie("GET_IMAGE", Integer.toString(position), view, ADDList.this.getComposite().GetLayout().getEventId());
										cookie.addExtra("URL", fieldLabel);
										if(ADDList.this._composite.getImageDimension(key) != null)
											cookie.addExtra("Dimension",ADDList.this._composite.getImageDimension(key));
										ImageMgr.getImage(cookie, fieldLabel, ADDList.this.lf);
									} else if (fieldLabel == null || fieldLabel.isEmpty()) {
										ImageView resPic = (ImageView) view;
										resPic.setVisibility(View.VISIBLE);
										int pxl = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(45);
										resPic.setMinimumHeight(pxl);
										resPic.setMinimumWidth(pxl);
										resPic.setMaxHeight(pxl);
										resPic.setMinimumHeight(pxl);
										resPic.setImageBitmap(Bitmap.createBitmap(pxl, pxl, Bitmap.Config.ALPHA_8));
									}
								}catch (Exception e) { }
							} else if (view instanceof LinearLayout) {
								LinearLayout imgContainer = (LinearLayout) view;
								// A rounded image is loaded with its own callback, which decodes
								// the bytes and sets an 80dp width. Its container is 40dp high
								// with 3dp margins, and the image is oval with a white 3px border.
								if (imgContainer.getChildAt(0) instanceof RoundedImageView) {
									final RoundedImageView rimg = (RoundedImageView) imgContainer.getChildAt(0);
									//setting the custom id, which allow the ease in getting position on onSuccess in dataMgr
									view.setTag(ADDConstants.CustomR.id.listImageTagKey(), Integer.valueOf(position));
									try{
										if(fieldLabel !=null && !fieldLabel.isEmpty()) {
											Cookie cookie = new Cookie("GET_IMAGE", Integer.toString(position), rimg, ADDList.this.getComposite().GetLayout().getEventId());
											cookie.addExtra("URL", fieldLabel);
											if(ADDList.this._composite.getImageDimension(key) != null)
												cookie.addExtra("Dimension",ADDList.this._composite.getImageDimension(key));
											ImageMgr.getImage(cookie, fieldLabel, new INotify() {									
												@Override
												public void Notify(ExecutionContext ec, Response response) {
													Cookie c = (Cookie)ec.getCookie();
													ImageView resPic = (ImageView)c.getContext2();
													if ((response.getError().getErrorCode() == 0) && (response != null)) {
														byte[] imageData = (byte[])response.getRetObject();
														if((imageData != null) && (imageData.length != 0)) {
														Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
														BitmapDrawable bmd=new BitmapDrawable(ADDList.this._activity.getResources(),bm); //converting the to drawable
													    resPic.setLayoutParams(new LinearLayout.LayoutParams(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(80), ViewGroup.LayoutParams.WRAP_CONTENT));
													    resPic.setAdjustViewBounds(false);
													    resPic.setImageDrawable(bmd);
													    resPic.invalidate();
												    }
											    }
											}
											});
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40));
											params.topMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
											params.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
											view.setLayoutParams(params);
											    try {
											     rimg.setLayoutParams(new LinearLayout.LayoutParams(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40),ViewGroup.LayoutParams.WRAP_CONTENT));
										         rimg.setOval(true);
									    	     rimg.setBorderWidth(3.0F);
												 rimg.setBorderColor(Color.WHITE);
												 rimg.setScaleType(ImageView.ScaleType.CENTER_CROP );
												} catch(Exception e) {
												 e.printStackTrace();
												}
											}else if (fieldLabel == null || fieldLabel.isEmpty()) {
												int pxl = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(45);
												rimg.setImageBitmap(Bitmap.createBitmap(pxl, pxl, Bitmap.Config.ALPHA_8));
												LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40));
												params.topMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
												params.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
												view.setLayoutParams(params);
												try {
												     LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40),ViewGroup.LayoutParams.WRAP_CONTENT);
												     rimg.setAdjustViewBounds(false);
												     rimg.setLayoutParams(params1);
												     rimg.setOval(true);
											    	 rimg.setBorderWidth(3.0F);
													 rimg.setBorderColor(Color.WHITE);
													 rimg.setScaleType(ImageView.ScaleType.CENTER_CROP );
												} catch(Exception e) {
													 e.printStackTrace();
													}
												}
									}catch (Exception e) {
										e.printStackTrace();
										}
								}
							}
							// A style node applies only when its expression result is "1". Nodes
							// whose expression was not evaluated are skipped.
							if (propStyles.containsKey(key)) {	//Set Styles
								Vector<JSONObject> styles = propStyles.get(key);
								for (int k = 0; k < styles.size(); k++) {
									JSONObject n = styles.elementAt(k);
									String v = exprs.get(n.optString("EX"));
									if(v == null) 
										continue;
									if (Integer.parseInt(v) == 1)
										ADDList.this.lf.setAttributes(position, view, n, true);
								}
							}
						}
					

						// The icon slot is the first non-hidden action whose id matches a view in
						// the row. The icon itself comes from the first action whose condition
						// holds for this row, loaded from a path or URL through ImageMgr or else
						// from a resource name. With no such action the slot is hidden but keeps
						// its space. The slot's id becomes the chosen action's Id.
						if (ADDList.this.showListAction) {
							DAOCompositeAction[] actions = ADDList.this.getComposite().getDAOADTComposite().Composite.CompositeActions;
							View v = null;
							for (int ac = 0; actions != null && ac < actions.length; ac++) {
								DAOCompositeAction action = actions[ac];
								if (action.Style == Constants.ActionStyle.Hidden)
									continue;
								// The first non-hidden action with a matching view
								// in the row becomes the action icon slot.
								v = convertView.findViewById(action.ActionId);
								if (v != null) break;
							}
							if (v != null) {
								DAOAction defaultAction = ADDList.this.getDefaultListAction(arowData);
				if(defaultAction != null && v != null) {
					String iconref = defaultAction.IconTop;
					Drawable circle = ADDUtil.getCircle(ADDList.this._activity, ADDUtil.borderColorForActionIcon(ADDList.this.getComposite().GetLayout().getEventId(),iconref), ADDUtil.fillColorForTableActionIcon(ADDList.this.getComposite().GetLayout().getEventId(), iconref),40,2);
	        	
       			if (Build.VERSION.SDK_INT >= 16)
					 v.setBackground(circle);
       			else
       			   	 v.setBackgroundDrawable(circle);
					if(iconref != null && (iconref.startsWith("./") || iconref.startsWith("../") || iconref.startsWith("http://") || iconref.startsWith("https://"))) {
						Cookie cook = new Cookie("GET_IMAGE", Integer.toString(position), v, ADDList.this.getComposite().GetLayout().getEventId());
						cook.addExtra("URL", iconref);
						ImageMgr.getImage(cook, iconref, ADDList.this.lf);
					} else {
						int resourceID = ADDUtil.getResource(iconref); 
						((ImageView)v).setImageResource(resourceID);
					}
					int tintColor = ADDUtil.tintColorForTableActionIcon(ADDList.this.getComposite().GetLayout().getEventId(),iconref);
					((ImageView)v).setColorFilter(tintColor);  
					v.setId(defaultAction.Id);
					v.setVisibility(View.VISIBLE);
				} else if (v != null){
					v.setVisibility(View.INVISIBLE);
				}
							}
						}
					}
				return convertView;
			}
			LinearLayout  hLayout = null;	
			// The header wrapper is built first, so the row is always child 1, which the
			// recycled-view branch relies on.
			if(useIndexedList){
             	  	  int headerColor = _themeColors.getColor("LIST_SECTION_HEADER_BG");
             	  	  int headerTextColor = _themeColors.getColor("THEME_GRAY"); 
             	  	  ADDUtil.getResource("compositeheaderbg");
		              
             	  	  LinearLayout headerLayout = new LinearLayout(ADDList.this._activity);				
             	  	  headerLayout.setTag("SectionHeader");
             	  	  headerLayout.setOrientation(LinearLayout.HORIZONTAL);
             	  	  hLayout = new LinearLayout(ADDList.this._activity);
             	  	  hLayout.setOrientation(LinearLayout.VERTICAL);
             	  	  hLayout.setPadding(0, 5, 0, 5);
             	  	  TextView tv = new TextView(ADDList.this._activity);
             	  	  tv.setBackgroundColor(headerColor);
             	  	  tv.setTextSize(14);
             	  	  tv.setTextColor(headerTextColor);
             	  	  tv.setGravity(Gravity.CENTER);
             	  	  tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
             	  	  int height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
             	  	  headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
             	  	  headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
             	  	  headerLayout.addView(tv);
             	  	  hLayout.addView(headerLayout);
             	  	if(sectionInfo != null && sectionInfo != "" && sectionInfo.length() > 0)		
             	  	 tv.setText(sectionInfo);
                     else
                     headerLayout.setVisibility(View.GONE);
				}
			LinearLayout rowLayout;
			if(ADDList.this.multiRowSelect) {
				boolean selected = false;
				if(selectedRows.contains(position)){
                    selected = true;
                }
				// The selected flag lets the row factory create the checkbox already checked.
				rowLayout = (LinearLayout) lf.GetCustomLayout(_activity, position, arowData, selected);
			}else{
			    rowLayout = (LinearLayout) lf.GetCustomLayout(_activity, position, arowData);
			}
			LinearLayout.LayoutParams params = null;
			if(rowLayout.getLayoutParams() == null){
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}else if(rowLayout.getLayoutParams() != null){
				 params = (LinearLayout.LayoutParams) rowLayout.getLayoutParams();
			}
			LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) rowLayout.getChildAt(0).getLayoutParams();
			// A row whose first child has no left or right margin gets 10dp side margins and 5px
			// top and bottom margins.
			if(parms.leftMargin <= 0 || parms.rightMargin <=0){
				int px =  ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
			    params.setMargins(px, 5, px, 5);
   			    rowLayout.setLayoutParams(params);
			 }
			// The first row gets 20px more top padding, except on the home screen activity.
			if (position == 0 && !(_context instanceof ADDHomeScreenActivity)) {
			    rowLayout.setPadding(rowLayout.getPaddingLeft(), rowLayout.getPaddingTop()+20, rowLayout.getPaddingRight(), rowLayout.getPaddingBottom());
			}
			if(useIndexedList) {
				hLayout.addView(rowLayout);
				return hLayout;
			}
			return rowLayout;
	  }

		/**
		 * Depth-first search for the first descendant whose tag matches, ignoring case. It returns
		 * null when none does.
		 */
		public View findChildWithTag(ViewGroup parent, String tag) {
		    View child = null;
			for (int k = 0; k < parent.getChildCount(); k++) {
				View view = parent.getChildAt(k);
				if (view.getTag() != null && view.getTag().toString().equalsIgnoreCase(tag)) {
					child = view;
				} else if (view instanceof ViewGroup){
					child = findChildWithTag((ViewGroup)view, tag);
				}
				if (child != null) break;
			}
			return child;
		}
		   
		    
	  /**
	   * Only HOURS lists can hide their headers, through an event setting.
	   */
	  public boolean shouldHideSectionHeader() {
			  int id = _composite.GetLayout().getEventId();
			  if (useIndexedList && _indexed_list_id != null && _indexed_list_id.equalsIgnoreCase("HOURS"))
				 return StoreMgr.getGlobalConfig(id).hideAgendaSectionHeader();
			  return false;
		  }
		  
	  /**
	   * Returns a section's name for the first row of each non-empty section and "" for other
	   * rows. With counts [0,2,3], position 0 gives section 1 and position 2 gives section 2.
	   * HOURS lists return the display label instead of the key.
	   */
	  private String showSectionHeader(int pos) {
		 int eachPageCount = 0; 
		 for(int k = 0; k < _sectionCount.size(); k++) {
			if(_sectionCount.elementAt(k) == 0) continue;
		    if(eachPageCount == 0 && pos == 0) 
		      return _indexed_list_id.equalsIgnoreCase("HOURS") ? mSectionHours[k] : mSections[k];
		      eachPageCount = eachPageCount + _sectionCount.elementAt(k);
		      if(pos < eachPageCount) return "";
		      else if( eachPageCount == pos) {
		        while(_sectionCount.elementAt(++k) == 0);
		        return _indexed_list_id.equalsIgnoreCase("HOURS") ? mSectionHours[k] : mSections[k];
		      }
		 }
		 return "";
	  } 


		@Override
        public int getCount() {
            // Indexed lists count rows of every section, loaded or not, so unloaded rows are
            // fetched on demand in getView.
            if(useIndexedList){
            	 _rowCount = 0;
	          for(int i = 0; i < _sectionCount.size(); i++){
		            _rowCount = _rowCount + _sectionCount.get(i);
	          }
	            return _rowCount;
            }else{
				return _rowCollection != null ? _rowCollection.size(): 0;
            }
        }
		

	/**
	 * Requests the unrequested sections in the current window as one range and marks them
	 * requested. For example, if section 2 is done in window [2,5), ABC requests "'C'" to "'E'". A
	 * requested section between two unrequested ones falls inside the range. The last section uses
	 * the open bound, "24p" or "''".
	 */
	public void fetchRecord(){
	  SetSectionIndex2();
      int sectionIndex1_temp = _sectionIndex1;
	  int sectionIndex2_temp = _sectionIndex1 + 1;
	  String rangeFrom = "", rangeTo = "";
	      boolean processSection = false;
	      
          for(int i = _sectionIndex1; i < _sectionIndex2; i++){
                if(!_sectionsRequestedList.contains(i)){
               	if(!processSection){
                        sectionIndex1_temp = i;
                        processSection = true;
                    }
                	sectionIndex2_temp = i;
                	sectionIndex2_temp++;
                	_sectionsRequestedList.add(Integer.valueOf(i));
                }
            }
          if(!processSection)
          	return;
          if(_indexed_list_id.equalsIgnoreCase("HOURS")){
        		rangeFrom = mSections[sectionIndex1_temp];
            	rangeTo = (sectionIndex1_temp == mSections.length -1 || sectionIndex2_temp == mSections.length)?"24p":mSections[sectionIndex2_temp];
          }else{
        		rangeFrom = "'" + mSections[sectionIndex1_temp] + "'";
            	rangeTo = (sectionIndex1_temp == 26 || sectionIndex2_temp == mSections.length)?"''":"'" + mSections[sectionIndex2_temp] + "'";
          }
              ((TableView)_composite).onSectionPage(rangeFrom, rangeTo, false);
	}

        @Override
        public String getItem(int position) {
        	position = resolvePosition(position);
        	if(useIndexedList){
        		return (String) (Object) getSectionRowFromPosition(position);
        	}
        	return (String) _rowCollection.elementAt(position);
        }

        @Override
        public long getItemId(int position) {
        	// The item id is the position without header rows.
        	return resolvePosition(position);
        }
       
        /**
         * Looks for b inside a. Once the first character of b matches, the rest must follow at
         * once, and a later mismatch ends with false. For "hello" and "ll" the result is true.
         */
        public boolean match(String a, String b){
        	if(a== null || b == null )
        		return false;
        	boolean res = false;
        int minimum_length = b.length();
        if( minimum_length > a.length())
          return res;
        int respmatch = 0;
        int indexofA =0;
        do{
          if(b.charAt(respmatch) == a.charAt(indexofA)){
             indexofA++;
             respmatch++;
          }else{
            if(respmatch > 0)
            break;
            indexofA++;
          }
        } while (indexofA < a.length() && respmatch < b.length());
        if(respmatch == b.length())
          res = true;
        return res;
    }

		/**
		 * Adds up the counts of requested sections that come before the given one, which gives the
		 * row offset where that section's rows go in _fieldData. A section of -1 gives 0.
		 */
		public int getPositionForLoadedSections(int sectionInfo){
			int sectionReqPos = 0;
			if(_sectionCount == null || _sectionCount.size()==0 || _sectionCount.get(0)==null) return sectionReqPos;
			 int loopCount = _sectionsRequestedList.size();
		     for(int i = -1; ++i < loopCount;){
		    	 int requestedSection = (Integer) _sectionsRequestedList.get(i);
		    	if(sectionInfo > requestedSection){
	          		sectionReqPos += _sectionCount.get(requestedSection);
				}
		    }
			return sectionReqPos;
		}
        /**
         * Index-bar callback. It returns the first row of the section plus header views and moves
         * the fetch window to start at that section.
         */
        @Override
        public int getPositionForSection(int sectionInfo) {
        	_sectionWasClicked = true;
            int sectionReqPos = 0;
            if(_sectionCount == null || _sectionCount.size()==0 || _sectionCount.get(0)==null) return sectionReqPos;
    	    for(int i = 0; i < sectionInfo && i < _sectionCount.size(); i++) {
    	    		sectionReqPos += _sectionCount.get(i);
    	    }
    	    	_sectionIndex1 = sectionInfo;
    	    	_sectionPos = sectionInfo;
            return sectionReqPos + ADDList.this._listView.getHeaderViewsCount();
        }

        /**
         * Section holding a position, found by adding up counts from section 0. With counts
         * [0,5,3,4], position 9 falls in section 3.
         */
        public int getSectionForPosition1(int position) {
        	if(_sectionCount==null || _sectionCount.size()==0) return 0;
        	int sectionCurrentPos = 0, sectionCount = 0;
        	while(sectionCount <= position && sectionCurrentPos < mSections.length && _sectionCount.size() > _sectionIndex1){
        		sectionCount = sectionCount + _sectionCount.elementAt(sectionCurrentPos);
        		sectionCurrentPos++;
        	}
        	if(sectionCurrentPos != 0){
				--sectionCurrentPos;
			 }
	        return sectionCurrentPos;
        }
        
        /**
         * The index bar gets 0 for every position.
         */
        @Override
        public int getSectionForPosition(int position) {
       	 return 0;
        }


        @Override
        public Object[] getSections() {
            // Returns a copy, so callers cannot change the adapter's section keys.
            String[] sections = new String[mSections.length];
            for (int i = 0; i < mSections.length; i++)
                sections[i] = mSections[i];
            return sections;
        }
        public void getUpdatedSectionRows() {
		}
    }
}

/*
 * Builds and drives one screen from a serialized layout description. The constructor pairs each
 * visible static cell with the next entry of the composite array, may drop the first ad cell
 * according to global config, and wraps the remaining cells in LayoutCell objects. Display needs a
 * set order of calls: createContainer builds the device container, createContainer2 titles it and
 * creates each cell's device composite, and Show evaluates each cell's condition key, renders the
 * cells that pass, sets the container's buttons and fires the load event. _conditionEvaluations,
 * which Show fills, is later read by HasType, hasAdvancedSearch and LoadCompleted.
 */
package renvolia.mobile.framework.ui;

import android.content.Intent;
import android.content.SharedPreferences;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ui.ADDTourGuideActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLayout;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Iterator;
import java.util.Vector;

public class Layout
{
	// Config entry listing the layouts whose ad cell is skipped
	private static final String IGNORE_ADD_BANNER_IN_LAYOUT = "2232"; 

	/**
	 * Holds cells in static-cell order, leaving out hidden cells and a skipped ad cell, so an
	 * index here need not equal the index in StaticCells.
	 */
	private Vector _layoutCells = new Vector();
	private IDevContainer _devContainer;

	private DAOLayout _daoLayout;
	private int _eventId;
	/**
	 * Set only by LoadCompleted, so it stays null until that method runs.
	 */
	Boolean _isLoadCompleted;
	/**
	 * Holds one entry per visible static cell, in order; the constructor walks it with its own
	 * counter rather than the static-cell index.
	 */
	private DAOADTComposite []_composite;
	/**
	 * Show allocates this with one entry per layout cell, and the readers index it by cell
	 * position, so they expect Show to have run first.
	 */
	Boolean []_conditionEvaluations;
	/**
	 * Row data filled by populateLayoutInstanceData and used as input when condition keys are
	 * evaluated.
	 */
	DAOInstanceData _filterData;
	/**
	 * Collects the types of form, list, table and grid-menu composites; LoadCompleted scrolls to
	 * the top only when this holds more than one entry.
	 */
	private Vector _visibleMulCompType = new Vector();
	/**
	 * Clone refuses to copy a layout unless this flag is set.
	 */
	private boolean _isMaster = false;
	private boolean _lookForDirtyComposites = true;
	private boolean _hasConditionalComp = false;
	private boolean _canShowWatermark = false;

	// Last known banner and ad heights of this layout.
	int adsHt = 0;
	int bannerHt = 0;

	public Layout()
	{
	}

	public void setMaster()
	{
		_isMaster = true;
	}

	public boolean getShowWatermark()
	{
		return _canShowWatermark;
	}

	public void setShowWatermark()
	{
		_canShowWatermark = true;
	}

	public int getId()
	{
		return _daoLayout.Id;
	}

	public int getSecurityLevel()
	{
		return _daoLayout.SecurityLevel;
	}

	public String getModifiedAt()
	{
		return _daoLayout.modifiedAt;
	}

	public int getEventId()
	{
		return _eventId;
	}

	public int get_visibleMulCompTypeCounts()
	{
		return _visibleMulCompType.size();
	}

	/**
	 * Gets the layout cell.
	 *
	 * @param index the index
	 * @return the layoutcell at index
	 */
	LayoutCell getLayoutCell(int index)
	{
		// An index past the end returns null instead of throwing, but a negative index still
		// reaches elementAt, which throws ArrayIndexOutOfBoundsException.
		if (index >= _layoutCells.size())
		{
			return null;
		}

		return (LayoutCell) _layoutCells.elementAt(index);
	}

	public Vector getLayoutCells()
	{
		// Returns the live vector, so changes made by a caller change this layout's cells.
		return _layoutCells;
	}

	/**
	 * Adds the visible mul comp type.
	 *
	 * @param daoADTComposite the dao adt composite
	 */
	public void addVisibleMulCompType(DAOADTComposite daoADTComposite)
	{
		// A null composite is ignored.
		if (daoADTComposite == null)
			return;

		// Form, list and table views always count; a menu counts only when its style is GRID, and
		// the cast to DAOADTMenu happens only after the MENU type check has passed.
		if (daoADTComposite.Composite.CompositeType == Constants.CompositeType.FORMVIEW) 
			_visibleMulCompType.add(daoADTComposite.Composite.CompositeType);
		else if (daoADTComposite.Composite.CompositeType == Constants.CompositeType.LISTVIEW) 
			_visibleMulCompType.add(daoADTComposite.Composite.CompositeType);
		else if (daoADTComposite.Composite.CompositeType == Constants.CompositeType.TABLEVIEW) 
			_visibleMulCompType.add(daoADTComposite.Composite.CompositeType);
		else if (daoADTComposite.Composite.CompositeType == Constants.CompositeType.MENU && ((DAOADTMenu) daoADTComposite.Meta).Menu.Style == Constants.MenuStyle.GRID)
			_visibleMulCompType.add(daoADTComposite.Composite.CompositeType);		
	}

	/**
	 * Gets the dao layout.
	 *
	 * @return the dao layout
	 */
	public DAOLayout getDAOLayout()
	{
		return this._daoLayout;
	}

	/**
	 * Gets the composite.
	 *
	 * @return the composite
	 */
	public DAOADTComposite[] get_composite()
	{
		return this._composite;
	}

	/**
	 * Instantiates a new layout.
	 *
	 * @param daoLayout the dao layout
	 * @param composite the composite
	 */
	public Layout(DAOLayout daoLayout, DAOADTComposite[] composite, int eventId)
	{
		_daoLayout = daoLayout;
		_eventId = eventId;
		_composite = composite;
		int count = 0;
		int i;
		// Counts all static cells, hidden ones included, while the composite array has entries
		// only for visible cells.
		count = _daoLayout.StaticCells.length;
		String skipAdLayouts = StoreMgr.getGlobalConfig(_eventId).GetValue(IGNORE_ADD_BANNER_IN_LAYOUT); 

		// check where the Ad cell has to be ignored
		int adCellIndex = -1;
		// Example: a config value of "12,34" and a layout Id of 34 set isSkipAdd, and the loop
		// stops at the first match.
		String[] layoutIds = Utilities.split_Str(skipAdLayouts, ",");
		boolean isSkipAdd = false;
		for (i = 0; i < layoutIds.length; i++)
		{
			if (layoutIds[i].equalsIgnoreCase(String.valueOf(daoLayout.Id)))
			{
				isSkipAdd = true;
				break;
			}
		}

		// Only the first AD cell is found, so a layout holding two ad cells still keeps the second
		// one.
		if (isSkipAdd == true)
		{
			int cellpos = 0;
			for (cellpos = 0; cellpos < daoLayout.StaticCells.length; cellpos++)
			{
				if (daoLayout.StaticCells[cellpos].CompositeType == Constants.CompositeType.AD)
				{
					adCellIndex = cellpos;
					break;
				}
			}
		}

		// When this second entry is "0" and the ad manager reports a hasAds value of 0 or below,
		// the first AD cell is also marked; either loop finds the same first ad cell.
		final String AD_STATUS = StoreMgr.getGlobalConfig(_eventId).GetValue("2360"); 
		if (AD_STATUS.equalsIgnoreCase("0"))
		{
			int adCellPos = 0;
			if (Application.getTheAM(eventId).hasAds() <= 0 || Application.getTheAM(eventId).hasAds() == -1)
			{
				for (adCellPos = 0; adCellPos < daoLayout.StaticCells.length; adCellPos++)
				{
					if (daoLayout.StaticCells[adCellPos].CompositeType == Constants.CompositeType.AD)
					{
						adCellIndex = adCellPos;
						break;
					}
				}
			}
		}		

		// compositePos advances for every visible cell, the skipped ad cell included, so
		// composites stay aligned; for example, with visible cells 0, 1 and 2 and cell 1 as the
		// ad, composite[0] and composite[2] are used and composite[1] is passed over.
		int compositePos = 0;
		for (i = 0; i < count; i++)
		{
			if (_daoLayout.StaticCells[i].Visible == 1)
			{
				if (adCellIndex != i)
					addVisibleMulCompType(composite[compositePos]);
				compositePos++;
			}
		}

		compositePos = 0;
		// A second pass over the same cells, using the same alignment, builds the LayoutCell
		// objects; hidden cells and the skipped ad cell get none.
		for (i = 0; i < count; i++)
		{
			if (_daoLayout.StaticCells[i].Visible == 1)
			{
				if (adCellIndex != i)
					_layoutCells.addElement(new LayoutCell(this, daoLayout.StaticCells[i], composite[compositePos]));
				compositePos++;
			}
		}
	}

	/**
	 *	Creates the container for the first stage.
	 */
	public void createContainer(ICallBack callback)
	{
		// Passes this layout and the callback to the device factory together with the app title,
		// the header image and the master event's footer, so the container can call back into the
		// layout.
		_devContainer = Application.getTheApp().GetDeviceFactory().GetContainer(-1, -1, ConstantString.STR_APP_TITLE, "header.png", -1, StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetAppfooter(), null, callback, this);
	}

	private String GetLayoutName(String layoutName)
	{
		// Home layouts show the event's app name instead of their own name, and the chosen text is
		// then passed through GetCompositeString.
		if (_daoLayout.LayoutType == Constants.LayoutType.Home)
		{
			layoutName = Application.eventAppName(_eventId);
		}

		return Application.getTheEL(_eventId).GetCompositeString(layoutName);
	}

	/**
	 *	Creates the container for second stage. Will load the composites.
	 */
	public void createContainer2()
	{
		// _devContainer is only set by createContainer, so that method has to run before this one.
		_devContainer.create2();

		_devContainer.setTitle(GetLayoutName(_daoLayout.Name));

		int count = _layoutCells.size();
		for (int i = 0; i < count; i++)
		{
			LayoutCell cell = (LayoutCell) _layoutCells.elementAt(i);
			if (1 == cell._daoLSCell.Visible)
			{
				// Each cell's composite builds its own device view inside this layout's container.
				cell.createDevComposite(this.getContainer());
			}
		}
	}

	/**
	 * Returns a clone of the layout. 
	 *
	 * @return the layout
	 * @throws RenvoliaException 
	 */
	public Layout Clone() throws RenvoliaException
	{
		// Only a layout marked by setMaster may be cloned; any other throws RenvoliaException with
		// ERROR_INVALIDMASTER.
		if (this._isMaster == false)
			throw new RenvoliaException(renvolia.mobile.framework.Error.ERROR_INVALIDMASTER, "Invalid master layout.");

		Layout layout = new Layout();
		int count = _layoutCells.size();
		for (int i = 0; i < count; i++)
		{
			LayoutCell lc = (LayoutCell) _layoutCells.elementAt(i);
			// Each cell is cloned against the new layout so that the cloned composites refer to
			// the copy and not to the master.
			LayoutCell clc = lc.Clone(layout);
			layout._layoutCells.addElement(clc);
		}

		// The DAO, the composite array and the visible-type vector are shared with the master
		// rather than copied, so additions to _visibleMulCompType through either layout appear in
		// both; the copy is not itself a master and has no container.
		layout._daoLayout = this._daoLayout;
		layout._eventId = this._eventId;
		layout._visibleMulCompType = this._visibleMulCompType;
		layout._composite = this._composite;
		return layout;
	}

	/**
	 * Gets the container.
	 *
	 * @return the container
	 */
	public IDevContainer getContainer()
	{
		return _devContainer;
	}

	/**
	 * Stores the last banner or ad height.
	 * 
	 */
	public void setLastHeight(int height, int type) 
	{
		// Type 1 stores the banner height, and every other type value stores the ad height.
		if (type == 1)
			bannerHt = height;
		else
			adsHt = height;
	}

	/**
	 * Gets the last banner or ad height, or a default based on the image mode.
	 * @return the adjust height
	 */
	public int getLastHeight(int type)
	{
		int adjustedHeight;
		// The default is 60 in image mode 1 and 25 otherwise, and a stored height above zero
		// replaces it; for example, with image mode 1 and no banner stored, getLastHeight(1) gives
		// 60, and after setLastHeight(80, 1) it gives 80.
		if (Application.getTheApp().GetDeviceFactory().GetUtil().getImageMode() == 1) 
			adjustedHeight = 60;
		else
			adjustedHeight = 25;

		if (type == 1)
			adjustedHeight = bannerHt > 0 ? bannerHt : adjustedHeight;
		else
			adjustedHeight = adsHt > 0 ? adsHt : adjustedHeight;

		return adjustedHeight;
	}

	public boolean HasType(int type, int style)
	{
		// Scans the cells in order and stops at the first cell whose condition evaluated false. A
		// style of -1 matches any composite of the type, while any other style matches only MENU
		// composites whose menu style equals it.
		int count = _layoutCells.size();
		int i = 0;
		for (i = 0; i < count; i++)
		{
			if (_conditionEvaluations[i] == false)
				break;

			LayoutCell lc = (LayoutCell) _layoutCells.elementAt(i);
			if (lc.getComposite().getCompositeType() == type)
			{
				if (style == -1)
					return true;
				else
				{
					if (type == Constants.CompositeType.MENU)
					{
						if (style == ((Menu) lc.getComposite()).getMenuStyle())
							return true;
					}
				}
			}
		}

		return false;
	}

	void populateLayoutInstanceData(Vector theContexts)
	{
		// Cleared first, so when no query is found the condition data stays null instead of
		// keeping rows from an earlier call.
		_filterData = null;

		DAOLayout daoLayout = this.getDAOLayout();

		int filterId = daoLayout.FilterId;
		int instanceProp = daoLayout.InstancePropId;

		int instanceId = 0;
		// The instance id comes from the first context whose property id equals the layout's
		// InstancePropId, and only when a filter is set; otherwise it stays 0. A non-numeric
		// context value makes parseInt throw NumberFormatException.
		if (filterId > 0)
		{
			if (theContexts != null)
			{
				Iterator iter = theContexts.iterator();
				while (iter.hasNext())
				{
					LayoutContext uc = (LayoutContext) iter.next();
					if (uc._contextPropId == instanceProp)
					{
						instanceId = Integer.parseInt((String) uc._value);
						break;
					}
				}
			}
		}

		// The local SQL is looked up even when filterId is not positive, and the single parameter
		// is then "0".
		String sqlQuery = Application.getTheOfflineHelper().getLocalSQL(filterId);

		String[] params;
		params = new String[1];
		params[0] = Integer.toString(instanceId);

		DAOADTGroup adtGroup = null;
		if (sqlQuery != null)
		{
			// The text is checked without regard to case, and "select " is prefixed when it is
			// missing, so "x from t" becomes "select x from t".
			if (!sqlQuery.toLowerCase().startsWith("select")) 
				sqlQuery = "select " + sqlQuery;

			adtGroup = Application.getTheOfflineHelper().getGroup(filterId); 
			_filterData = StoreMgr.FilterResultStore.GetRowsForRawLocalSQL(sqlQuery, params, adtGroup, this.getEventId());
		}
	}

	boolean evaluateCompositeKey(String conditionKey)
	{
		boolean returnValue = false;
		// A null key means the cell is unconditional; any other key marks the layout as having
		// conditional composites and is evaluated against _filterData.
		if (conditionKey == null)
			returnValue = true;
		else
		{
			hasConditionalComp(true);
			returnValue = Composite.evalExpression(conditionKey, _filterData, null);
		}

		return returnValue;
	}

	boolean hasAdvancedSearch()
	{
		boolean result = false;

		for (int i = 0; i < _layoutCells.size(); i++)
		{			
			// Uses the same early stop at the first failed condition as HasType, and returns true
			// at the first table view that offers advanced search.
			if (_conditionEvaluations[i] == false)
				break;

			LayoutCell layoutCell = (LayoutCell) _layoutCells.elementAt(i);
			if (layoutCell.getComposite().getCompositeType() == Constants.CompositeType.TABLEVIEW)
			{
				TableView gridView = (TableView) layoutCell.getComposite();
				if (gridView.showAdvancedSearch())
				{
					result = true;
					break;
				}
			}

		}
		return result;
	}

	boolean hasshowGuide()
	{
		try
		{
			DAOInstanceData tourguideTemp = null;
			// Both the store and the layout id come from the application's active layout rather
			// than from this object; any visible row gives true, and any exception gives false.
			tourguideTemp = StoreMgr.getDevStore(Application.getTheLM().getActiveLayout().getEventId()).getRowsForRawSQL("Select cContent From TourGuide Where ClayoutId = ? AND cIsVisible = 1", new String[] { Integer.toString(Application.getTheLM().getActiveLayout().getId())});
			int count = tourguideTemp.RecordList.size();
			if (count > 0)
				return true;
			else
				return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

	}

	public boolean layoutGuideVisited()
	{

		try
		{
			DAOInstanceData tourguideTemp = null;
			String []params = new String[1];
			params[0] = Integer.toString(Application.getTheLM().getActiveLayout().getId());
			// Looks in the master event's store for an audit row for the active layout; the query
			// holds an @ctx placeholder in addition to the ? parameter. Any row gives true, and
			// any exception gives false.
			tourguideTemp = StoreMgr.getDevStore(Application.getMasterEventId()).getRowsForRawSQL("Select cId From TourGuideAudit WHERE cAttendeeId = @ctx AND cLayoutId = ?", params);
			int count = tourguideTemp.RecordList.size();
			if (count > 0)
				return true;
			else
				return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public void Show(Vector theContexts)
	{
		int count = _layoutCells.size();

		_conditionEvaluations = new Boolean[count];
		for (int i = 0; i < count; i++)
		{
			// The condition is evaluated for every cell, visible or not, so the array is fully
			// filled before other methods read it; only visible cells that pass are rendered.
			_conditionEvaluations[i] = evaluateCompositeKey(((LayoutCell)_layoutCells.elementAt(i))._daoLSCell.ConditionKey);

			if (1 == ((LayoutCell) _layoutCells.elementAt(i))._daoLSCell.Visible)
			{
				if (_conditionEvaluations[i])
					((LayoutCell) _layoutCells.elementAt(i)).Render(theContexts);
			}
		}

		Application.getTheLM().manageStackForShow();

		_devContainer.show();

		// On the client-login layout, or whenever the home layout is active, the home button is
		// hidden only when the active layout is the home layout. Prelogin and registration leave
		// the button unchanged, and every other layout shows it.
		if (Constants.Layout.LAYOUT_BB_CLIENT_LOGIN == this.getId() || Application.getTheLM().getActiveLayout().getId() == Application.getHomeLayoutId(Application.getMasterEventId()))
		{
			if (Application.getTheLM().getActiveLayout().getId() == Application.getHomeLayoutId(Application.getMasterEventId()))
				_devContainer.showHome(false);
		}
		else if (Constants.Layout.LAYOUT_PRELOGIN == this.getId() || Constants.Layout.LAYOUT_REGISTRATION == this.getId())
		{
			// these layouts keep the home button as it is
		}
		else
		{
			_devContainer.showHome(true);
		}

		// The sync button is hidden while a sync is in progress.
		_devContainer.showSync(Application.getTheVM().isSyncInProgress() ? false : true);

		boolean hasAdvSrch = hasAdvancedSearch();
		// The advanced search and guide buttons are only ever switched on here; nothing in this
		// method hides them.
		if (hasAdvSrch)
			_devContainer.showAdvancedSearch(hasAdvSrch);

		boolean showGuide = hasshowGuide();
		if (showGuide)
			_devContainer.showGuide(showGuide);

		_devContainer.showSlideMenu(true);

		// Publishes the layout load event through PubSubManager with an ordinal of -1, meaning no
		// particular cell.
		Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_LOAD, -1, theContexts, "", "", "");

		// check if it is the first time user.
		String value = Application.getTheConfigMgr().getValue(Constants.ConfigId.CONFIG_ID_LOGIN_DISPLAYED, _eventId);
		if (value != null)
		{
			if (value.equalsIgnoreCase("1"))
			{
				if (Application.getTheLM().getActiveLayout().getId() == Application.getHomeLayoutId(Application.getMasterEventId()))
				{
					try
					{
						// The flag is reset to "0" before the filter runs, so this check happens
						// once even when the filter throws. The GDPR layout loads when the first
						// value of the first row parses to 1.
						Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_LOGIN_DISPLAYED, "0", _eventId);
						Vector filterParams = new Vector();
						DAOInstanceData result = FilterRequestLocal.RunFilter(Constants.Filter.FID_BEE_MC_GET_SHOW_GDPR, filterParams, _eventId);
						if (result.RecordList != null && result.RecordList.size() > 0)
						{
							DAOInstanceData data = (DAOInstanceData) result.RecordList.elementAt(0);
							if (data.DataList != null && data.DataList.size() > 0)
							{								
								if (Integer.parseInt(((DAOPropertyData)data.DataList.elementAt(0)).Value) == 1)
									Application.getTheLM().Load(Constants.Layout.LAYOUT_BEE_MC_GDPR, null, _eventId);							
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		//go to user selected screen
		SharedPreferences settings = ADDApp.getTheApp().getActivity().getSharedPreferences(ADDApp.getTheApp().getActivity().getApplicationContext().getPackageName(), 0);
		// A pending push-notification selection is kept in shared preferences named after the
		// package.
		String pnData = settings.getString(ConstantString.Misc.SELECTED_PN, null);
		if (pnData != null && pnData.length() > 0)
		{

			if (Application.getTheLM().getActiveLayout().getId() == Application.getHomeLayoutId(Application.getMasterEventId()))
			{
				// When offline, a dialog appears and the method returns, which keeps the stored
				// selection and also skips the tour-guide check at the end.
				if (Application.getTheApp().isConnected().isConnected() == false)
				{
					Application.getTheApp().GetDeviceFactory().GetConfirmation().showDialog("Unable to connect to the server. Please try again when there is network coverage.", Constants.Dialog.OK, null);
					return;
				}

				// The selection is removed before it is parsed, so it is handled only once. The
				// value is split on "_": field 0 is the type, field 2 the event id and field 3 the
				// data. For example, with field 2 "7" and field 3 "42", the context value becomes
				// "42_7". A value with fewer than four fields throws
				// ArrayIndexOutOfBoundsException, which is not caught here.
				settings.edit().remove(ConstantString.Misc.SELECTED_PN).commit();
				String type = pnData.split("_")[0];
				String bannerEventId = pnData.split("_")[2];
				String data = pnData.split("_")[3];

				// Only the CEALERT object type is acted on: it opens the announcements layout
				// under the notification's own event id, and an exception there is only printed.
				if (Integer.parseInt(type) == Constants.ObjectIds.OBJID_CEALERT) 
				{
					// Need to pass event id from here on in (instead of getting it from Application)
					try
					{
						Vector layoutContexts = new Vector();
						layoutContexts.add(PubSubManager.createLayoutContext(-1, 2101, data + "_" + bannerEventId, -1,
								Integer.toString(Constants.Layout.LAYOUT_BEE_MC_PN_ANNOUNCEMENTS), -1));
						Application.getTheLM().Load(Constants.Layout.LAYOUT_BEE_MC_PN_ANNOUNCEMENTS, layoutContexts, Integer.parseInt(bannerEventId));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		// The guide starts only when the layout has guide content and no audit row exists for it.
		if (showGuide && !layoutGuideVisited())
		{
			startGuideActivity();
		}
	}

	public void startGuideActivity()
	{
		Intent intent = null;
		intent = new Intent(ADDApp.getTheApp(), ADDTourGuideActivity.class);
		ADDApp.getTheApp().getActivity().startActivity(intent);
	}

	public void LoadCompleted()
	{
		// ANDs IsLoadCompleted for each visible cell whose condition passed, so a cell whose
		// condition is null or false counts as complete. For example, three such cells reporting
		// true, false and true give false. Most layouts stop at the first incomplete cell, while
		// the event dashboard keeps going but stops at its first AD cell.
		Boolean result = true;
		int count = _layoutCells.size();

		int layoutID;			
		// The layout id is read through the first cell's composite, and is -1 when there are no
		// cells.
		if (count > 0)
			layoutID = ((LayoutCell) _layoutCells.elementAt(0)).getComposite().GetLayout().getId();
		else
			layoutID = -1;

		for (int i = 0; i < count; i++)
		{
			// on the splash ad layout, stop at the ad cell
			if (layoutID == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD && ((LayoutCell) _layoutCells.elementAt(i)).getComposite()._daoADTComposite.Composite.CompositeType == Constants.CompositeType.AD)
				break;

			if (1 == ((LayoutCell) _layoutCells.elementAt(i))._daoLSCell.Visible)
			{
				if (_conditionEvaluations[i] != null && _conditionEvaluations[i])
					result = result && ((LayoutCell) _layoutCells.elementAt(i)).getComposite().IsLoadCompleted();
			}
			if (!result && layoutID != Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD)
				break;
		}

		_isLoadCompleted = result;

		// Move the scroll pane to the top of displayed layout if there are more than one visible scrollable component in the layout
		if (get_visibleMulCompTypeCounts() <= 1)
			return;

		// The scroll happens only after every counted composite has finished loading.
		if (_isLoadCompleted){
			_devContainer.getmainpanel().scrollfmToTop();
		}
	}

	public void Notify(int eventType, int ordinal, Vector theContexts, String parentContext, String scope, String source)
	{
		// Every cell event goes through here to PubSubManager with this layout as the source.
		PubSubManager.Notify(this, eventType, ordinal, theContexts, parentContext, scope, source);
	}

	/**
	 * @param lookForDirtyComposites the lookForDirtyComposites to set
	 */
	public void setLookForDirtyComposites(boolean lookForDirtyComposites)
	{
		this._lookForDirtyComposites = lookForDirtyComposites;
	}

	/**
	 * @return the lookForDirtyComposites
	 */
	public boolean getLookForDirtyComposites()
	{
		return _lookForDirtyComposites;
	}

	public boolean hasConditionalComp()
	{
		return _hasConditionalComp;
	}

	public void hasConditionalComp(boolean value)
	{
		_hasConditionalComp = value;
	}

	public boolean isSkipAdd()
	{
		String skipAdLayouts = StoreMgr.getGlobalConfig(_eventId).GetValue(IGNORE_ADD_BANNER_IN_LAYOUT); 
		// Returns true when the text of this layout's id appears anywhere in the text of the
		// config entry.
		if (!skipAdLayouts.contains(String.valueOf(getId())))
			return false;
		return true;
	}

	public boolean isContainsWaterMark()
	{
		String watermarkEntry = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2257");  
		// Returns true when the text of this layout's id appears anywhere in the watermark entry.
		if (!watermarkEntry.contains(String.valueOf(getId())))
			return false;
		return true;
	}

	public String getWaterMarkImage()
	{
		String entry = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2257");  
		String image = "";
		if (entry.length() > 0 & entry != "")
		{
			// The entry is a ";"-separated list of items, and each item splits into an image name
			// and a comma list of layout ids. The break leaves only the inner loop, so when
			// several items list this id, the last one wins. An empty string comes back when none
			// match, and a non-numeric id throws NumberFormatException.
			String[] items = Utilities.split_Str(entry, ";");
			for (int i = 0; i < items.length; i++)
			{
				String[] ids = Utilities.split_Str(items[i], "\ufffd");
				if (ids.length >= 2)
				{
					String[] layouts = Utilities.split_Str(ids[1], ",");
					if (layouts.length >= 1)
					{
						for (int j = 0; j < layouts.length; j++)
						{
							if (Integer.parseInt(layouts[j]) == this._daoLayout.Id)
							{
								image = ids[0];
								break;
							}
						}
					}
				}
			}
		}
		return image;
	}

	public String getWaterMarkImageOpaque()
	{
		String value = "";
		String entry = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2258");
		// The config value is used when it is non-empty; an empty entry falls back to "0.5".
		if (entry.length() > 0 & entry != "")
			value = entry;

		if (value == "" && value.length() <= 0)
		{
			value = "0.5";
		}

		return value;

	}

	public boolean hasAdminUploadedSplash()
	{

		// The three-slot buffer is thrown away, so only the boolean reaches the caller.
		String[] result = new String[3];
		return hasAdminUploadedSplash(result);
	}

	public boolean hasAdminUploadedSplash(String[] result)
	{
		try{
		// Runs the filter with one null parameter and reads the first three values of the first
		// row. The caller's array, which needs at least three slots, is filled only when all three
		// values are non-null and non-empty. Any exception, such as a missing row or column, is
		// swallowed and gives false with the array left unchanged.
		Vector filterParams = new Vector();
		filterParams.addElement(null);
		DAOInstanceData data = FilterRequestLocal.RunFilter(12004687, filterParams, this.getEventId());
		if (data.RecordList.size() >= 1 || data.RecordList != null)
		{
			DAOInstanceData instanceData = (DAOInstanceData) data.RecordList.elementAt(0);
			String image = ((DAOPropertyData) instanceData.DataList.elementAt(0)).Value;
			String url = ((DAOPropertyData) instanceData.DataList.elementAt(1)).Value;
			String utcTo = ((DAOPropertyData) instanceData.DataList.elementAt(2)).Value;
			if (image != null && url != null && utcTo != null){
				if (!image.equals("") && !url.equals("") && !utcTo.equals("")){
					result[0] = image;
					result[1] = url;
					result[2] = utcTo;					
					return true;
				}
			}
		}
		}catch(Exception e){
			
		}
		return false;
	}
	
}

package renvolia.mobile.framework.ui;

import renvolia.mobile.app.ADDEventManager;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConfigStrings;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.serialization.DAOCompositeData;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of every composite of a layout cell (menu, list, form, login, search, poll, html, ad,
 * custom view). It holds the composite's metadata, its cell and layout, the device composite that
 * draws it, and the LayoutContexts it was rendered with (which name its instance). It reads the
 * composite data settings, adds the composite's actions to the device composite and runs them.
 *
 * Actions: a button's id goes to notifyAction(String), then notifyAction(int, Object). Negative
 * ids are predefined (-1 New, -3 Cancel = back). A positive id names a DAOAction of the composite,
 * run by its Mode: 3 (web page) opens ServiceUrl (or Params) in the browser; 5 (client filter
 * action) runs the local filter Params with the instance id and then the instance data values as
 * @Pm1..n, then forward-syncs and refreshes. Other modes go by Type: 1 loads the layout Params
 * (layout event 1 with this composite's instance contexts), 3 saves, 4 New, 5 and 13 go back.
 * A list-row action runs for the selected row's record instead of the composite's instance.
 */
public abstract class Composite
{
	// Context property ids of the instance and of its object type.
	static final int PROPID_OBJECTID = Constants.Property.PROPID_OBJECTID;
	static final int PROPID_INSTANCEID = Constants.Property.PROPID_INSTANCEID;

	protected DAOADTComposite _daoADTComposite;
	protected Layout _layout;
	protected LayoutCell _layoutCell;
	protected IDevComposite _devComposite;
	/** The LayoutContexts the composite was last rendered or loaded with; may be null. */
	protected Vector _contexts;

	/**
	 * This is only valid while _hasInstanceId is true.
	 */
	private int _instanceId;
	/**
	 * setContexts clears this flag, so new contexts override an earlier setInstanceId.
	 */
	private boolean _hasInstanceId = false;
	private boolean _loadCompleted = false;
	private boolean _actionPanelCreated = false;
	/**
	 * Built on first use and never rebuilt.
	 */
	private Hashtable _propColorsHash;

	/**
	 * Used by Clone, which sets the metadata, layout and cell itself.
	 */
	public Composite()
	{
	}

	public Composite(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		_layout = layout;
		_layoutCell = layoutCell;
		_daoADTComposite = daoADTComposite;
	}

	/**
	 * A new composite of the same kind sharing the metadata, bound to the given layout and cell.
	 */
	public abstract Composite Clone(Layout layout, LayoutCell layoutCell);

	public void Reset()
	{
	}

	public void New()
	{
	}

	/**
	 * Loads the composite's data for an instance. Called after the layout is shown (event 8) for
	 * every rendered composite that has not completed loading, and when a layout event reloads the
	 * cell.
	 */
	public void Load(Cookie cookie, int instanceId)
	{
	}

	/**
	 * Loads the composite with a string, the search text for a search event (20).
	 */
	public void Load2(Cookie cookie, String data)
	{
	}

	public void setValue(String key, String value)
	{
		if (_devComposite != null)
			_devComposite.setValue(key, value);
	}

	public String getValue(String key)
	{
		if (_devComposite == null)
			return null;
		return _devComposite.getValue(key);
	}

	public void LoadCompData()
	{
	}

	public void Refresh(Cookie cookie)
	{
	}

	/**
	 * Keeps the contexts, lets the device composite add its panel to the screen, then adds the
	 * composite's actions.
	 */
	public void Render(Vector theContexts)
	{
		// This drops any instance set by setInstanceId.
		setContexts(theContexts);
		// createDevComposite must have run first, because _devComposite is used without a null
		// check.
		_devComposite.Render();
		// Done after the device render, because the actions go into the device composite's panels.
		renderActions();
	}

	/**
	 * Login keeps its credentials itself; other composites store nothing.
	 */
	public void PersistCredential(DAOInstanceData instanceData)
	{
	}

	public void createDevComposite(IDevContainer container)
	{
		// The device composite is chosen by the composite type.
		_devComposite = Application.getTheApp().GetDeviceFactory().GetComposite(container, getCompositeType());
		// The device composite needs its composite (theme colours, settings) before it builds controls.
		_devComposite.setComposite(this);
	}

	public IDevComposite getDevComposite()
	{
		return _devComposite;
	}

	void setContexts(Vector theContexts)
	{
		_contexts = theContexts;
		_hasInstanceId = false;
	}

	// ------------------------------------------------------------------ composite data

	private DAOCompositeData findCD(String key)
	{
		// After DAOComposite.fromJSON this is never null. The check covers metadata built
		// otherwise.
		DAOCompositeData[] data = _daoADTComposite.Composite.CompositeData;
		if (data == null)
			return null;
		for (int i = 0; i < data.length; i++)
		{
			// The first setting whose name matches, ignoring case, wins.
			if (data[i].Name != null && data[i].Name.equalsIgnoreCase(key))
				return data[i];
		}
		return null;
	}

	/**
	 * The setting's value, or "" when the composite does not have it.
	 */
	public String getCDValue(String key)
	{
		return getCDValue(key, "");
	}

	public String getCDValue(String key, String defaultValue)
	{
		DAOCompositeData cd = findCD(key);
		if (cd == null || cd.Value == null)
			return defaultValue;
		return cd.Value;
	}

	public int getCDValue(String key, int defaultValue)
	{
		DAOCompositeData cd = findCD(key);
		if (cd == null || cd.Value == null)
			return defaultValue;
		try
		{
			// The value is trimmed, so " 12 " gives 12, while "12px" gives the default.
			return Integer.parseInt(cd.Value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * "true"/"false" (any case) or "1"/"0"; anything else gives the default.
	 */
	public boolean getCDValue(String key, boolean defaultValue)
	{
		DAOCompositeData cd = findCD(key);
		if (cd == null || cd.Value == null)
			return defaultValue;
		String value = cd.Value.trim();
		// "yes" or "" falls through to the default.
		if (value.equalsIgnoreCase("true") || value.equals("1"))
			return true;
		if (value.equalsIgnoreCase("false") || value.equals("0"))
			return false;
		return defaultValue;
	}

	// ------------------------------------------------------------------ metadata and placement

	public int getDataSourceId()
	{
		return _daoADTComposite.Composite.DataSource;
	}

	public int getCompositeType()
	{
		return _daoADTComposite.Composite.CompositeType;
	}

	public DAOADTComposite getDAOADTComposite()
	{
		return _daoADTComposite;
	}

	public Layout GetLayout()
	{
		return _layout;
	}

	public LayoutCell getLayoutCell()
	{
		return _layoutCell;
	}

	public IDevContainer get_container()
	{
		return _layout.getContainer();
	}

	// ------------------------------------------------------------------ instance

	/**
	 * The instance set by setInstanceId, else the value of the context whose property is the
	 * layout's instance property, else of the PROPID_INSTANCEID context, else of the first context;
	 * 0 when there is none.
	 */
	public int getInstanceId()
	{
		if (_hasInstanceId)
			return _instanceId;

		// An InstancePropId of 0 finds nothing and falls through to PROPID_INSTANCEID.
		LayoutContext context = findContext(_layout.getDAOLayout().InstancePropId);
		if (context == null)
			context = findContext(PROPID_INSTANCEID);
		if (context == null && _contexts != null && _contexts.size() > 0)
			context = (LayoutContext) _contexts.elementAt(0);
		if (context == null)
			return 0;
		// A non-numeric value gives 0.
		return Utilities.IntegerFromString((String) context._value, 0);
	}

	public void setInstanceId(int instanceId)
	{
		_instanceId = instanceId;
		_hasInstanceId = true;
	}

	/**
	 * The object type named by a PROPID_OBJECTID context, else the group's object type; 0 when
	 * neither is known.
	 */
	public int getObjectType()
	{
		LayoutContext context = findContext(PROPID_OBJECTID);
		if (context != null)
			return Utilities.IntegerFromString((String) context._value, 0);
		if (_daoADTComposite.Meta instanceof DAOADTGroup)
			return ((DAOADTGroup) _daoADTComposite.Meta).ObjectType;
		return 0;
	}

	private LayoutContext findContext(int propId)
	{
		// Property id 0 stands for "none" and never matches.
		if (_contexts == null || propId == 0)
			return null;
		for (int i = 0; i < _contexts.size(); i++)
		{
			LayoutContext context = (LayoutContext) _contexts.elementAt(i);
			if (context._contextPropId == propId)
				return context;
		}
		return null;
	}

	/**
	 * The contexts that hand an instance of this composite to another layout: its instance id and
	 * object type.
	 */
	Vector getInstanceContexts(int instanceId)
	{
		// Both contexts carry this cell's ordinal as their source.
		int ordinal = _layoutCell.getLSCell().Ordinal;
		Vector contexts = new Vector();
		// The instance id goes first, so a target composite that falls back to its first context
		// still gets the instance id.
		contexts.addElement(PubSubManager.createLayoutContext(ordinal, PROPID_INSTANCEID, Integer.valueOf(instanceId), -1, "", -1));
		contexts.addElement(PubSubManager.createLayoutContext(ordinal, PROPID_OBJECTID, Integer.valueOf(getObjectType()), -1, "", -1));
		return contexts;
	}

	/**
	 * The instance data an action works on; the device composite's by default (for example the
	 * data a scan produced).
	 */
	protected DAOInstanceData getInstanceData(boolean forSave)
	{
		// This needs the device composite, so it only works after createDevComposite.
		return _devComposite.getInstanceData(forSave);
	}

	// ------------------------------------------------------------------ status

	public void setDirty(boolean dirty)
	{
		_devComposite.setDirty(dirty);
	}

	/**
	 * type: 1 information, 2 validation, 3 error.
	 */
	public void setStatus(String msg, int type)
	{
		// Every type is shown the same way here, and the type is not passed on.
		Confirmation.showStatus(msg);
	}

	public void setLoadCompleted()
	{
		_loadCompleted = true;
	}

	public boolean IsLoadCompleted()
	{
		return _loadCompleted;
	}

	// ------------------------------------------------------------------ actions

	public int getActionsCount()
	{
		DAOCompositeAction[] actions = _daoADTComposite.Composite.CompositeActions;
		// Hidden and conditional actions are counted too.
		return (actions == null) ? 0 : actions.length;
	}

	public DAOAction getAction(int actionId)
	{
		DAOAction[] actions = _daoADTComposite.Actions;
		if (actions == null)
			return null;
		for (int i = 0; i < actions.length; i++)
		{
			// The first action with the id is returned, or null when the layout response has none.
			if (actions[i].Id == actionId)
				return actions[i];
		}
		return null;
	}

	/**
	 * The composite's own name for the action when it has one, else the action's name, localised.
	 */
	public String GetActionName(DAOAction action, String compositeActionName)
	{
		String name = compositeActionName;
		// An empty composite label falls back to the action's name. With neither, "" is localised.
		if ((name == null || name.length() == 0) && action != null)
			name = action.Name;
		if (name == null)
			name = "";
		return Application.getTheEL(_layout.getEventId()).GetCompositeString(name);
	}

	/**
	 * Every composite action as a FieldValue (Id = action id, Value = label).
	 */
	public Vector GetContextActions()
	{
		Vector result = new Vector();
		DAOCompositeAction[] actions = _daoADTComposite.Composite.CompositeActions;
		if (actions == null)
			return result;
		for (int i = 0; i < actions.length; i++)
		{
			// All actions are listed, including hidden ones and ones whose condition fails, unlike
			// renderActions.
			String label = GetActionName(getAction(actions[i].ActionId), actions[i].Name);
			result.addElement(new FieldValue(Integer.toString(actions[i].ActionId), label));
		}
		return result;
	}

	/**
	 * Creates the device composite's action panel once per composite.
	 */
	protected void createActionPanel()
	{
		if (_actionPanelCreated)
			return;
		// A second Render reuses the existing panel instead of adding another.
		_devComposite.createActionPanel(get_container());
		_actionPanelCreated = true;
	}

	/**
	 * Adds the visible composite actions whose condition holds: Position 1 (top) as an icon action,
	 * 3 at the top and the bottom, anything else at the bottom (Style 2 as a link). A list's
	 * actions are row actions, which the device list shows per row, so none are added for it.
	 */
	protected void renderActions()
	{
		DAOCompositeAction[] actions = _daoADTComposite.Composite.CompositeActions;
		// For a table view the device list shows the actions per row.
		if (actions == null || actions.length == 0 || getCompositeType() == Constants.CompositeType.TABLEVIEW)
			return;

		boolean added = false;
		for (int i = 0; i < actions.length; i++)
		{
			DAOCompositeAction ca = actions[i];
			// Hidden actions and actions whose condition fails are skipped entirely.
			if (ca.Style == Constants.ActionStyle.Hidden || !isActionEnabled(ca))
				continue;

			DAOAction action = getAction(ca.ActionId);
			String name = GetActionName(action, ca.Name);
			if (ca.Position == Constants.ActionDisplayLocation.Top || ca.Position == Constants.ActionDisplayLocation.TopAndBottom)
				_devComposite.addActionTop(name, ca.ActionId, i, (action != null) ? action.IconTop : null);
			// TopAndBottom reaches both branches and is added twice.
			if (ca.Position != Constants.ActionDisplayLocation.Top)
			{
				// The bottom panel is only created when at least one action needs it.
				createActionPanel();
				String description = (action != null) ? action.Description : null;
				if (ca.Style == Constants.ActionStyle.Link)
					_devComposite.addAction(name, description, ca.ActionId);
				else
					_devComposite.addActionBottom(name, description, ca.ActionId, i, (action != null) ? action.Icon : null);
			}
			added = true;
		}
		// Redrawn once after all actions are added, and only when something was added.
		if (added)
			_devComposite.redrawActions();
	}

	/**
	 * An action without a condition is shown. "0=<sql>" runs the SQL, which must give 1; any other
	 * condition is evaluated against the composite's instance data (evalExpression).
	 */
	boolean isActionEnabled(DAOCompositeAction ca)
	{
		String key = ca.ConditionKey;
		if (key == null || key.trim().length() == 0)
			return true;

		int pos = key.indexOf("=");
		// Only the exact prefix "0" runs SQL. "0=select ..." runs a query, while "10=5" is an
		// expression.
		if (pos > 0 && key.substring(0, pos).equals("0"))
		{
			DAOInstanceData data = StoreMgr.FilterResultStore.GetRowsForRawSQL(key.substring(pos + 1), null, _layout.getEventId());
			// Row 0, column 0 of the result must be "1". An empty result reads as "0", so the
			// action is hidden.
			return Utilities.getValuefromInstanceData(data, 0, 0, "0").equals("1");
		}
		// The base class has no condition data, so its expressions see no fields.
		return evalExpression(key, getConditionData(), null);
	}

	/**
	 * The data action conditions are evaluated against; none by default.
	 */
	DAOInstanceData getConditionData()
	{
		return null;
	}

	public void notifyAction(String actionId)
	{
		// actionId must be a decimal integer. Otherwise NumberFormatException reaches the caller,
		// outside the try below.
		notifyAction(Integer.parseInt(actionId), null);
	}

	/**
	 * A list-row action; the list has already selected the row, and the action runs for that row's
	 * record (getValue("-1")). Predefined (negative) ids go the usual way.
	 */
	public void notifyAction(String actionId, boolean fromListRow)
	{
		int id = Integer.parseInt(actionId);
		// Predefined ids and ordinary buttons take the path with no row data.
		if (!fromListRow || id < 0)
		{
			notifyAction(actionId);
			return;
		}

		DAOInstanceData row = new DAOInstanceData();
		// A missing or non-numeric row id gives 0, and runFilterAction then uses the composite's
		// own instance.
		row.InstanceId = Utilities.IntegerFromString(getValue("-1"), 0);
		row.ObjectType = getObjectType();
		// The DataList is empty, so a filter action gets only the instance id, as @Pm1.
		row.DataList = new Vector();
		notifyAction(id, row);
	}

	public void notifyAction(int actionId, Object data)
	{
		try
		{
			// Predefined ids are handled before the lookup, so they need no DAOAction.
			if (actionId == Constants.PredefAction.New)
			{
				New();
				return;
			}
			if (actionId == Constants.PredefAction.Cancel)
			{
				Application.getTheLM().goBack(false);
				return;
			}

			// An unknown id leaves action null, so none of the branches below runs.
			DAOAction action = getAction(actionId);
			// The recording action's Params name the field that holds the session's stream URL.
			if (action != null && actionId == Constants.ActionId.ACTION_MC_VIEW_SESSION_RECORDING)
				Application.getTheApp().GetDeviceFactory().GetUtil().viewSessionRecording(getValue(action.Params), _layout.getEventId(), 0);
			// The purchase action buys the record's product (1005405) from its provider (1002301).
			else if (action != null && actionId == Constants.ActionId.ACTION_M_INSIGHT_PURCHASE_SUBSCRIPTION_WITH_TNC)
				Application.getThePurchaseManager().purchaseProdcut(action, new INotify()
				{
					public void Notify(ExecutionContext ec, Response rs)
					{
						// Error code 0 is shown as information, and any other code as an error.
						setStatus(rs.getError().getErrorMsg(), (rs.getError().getErrorCode() == 0) ? 1 : 3);
					}
				}, (data instanceof DAOInstanceData) ? (DAOInstanceData) data : getInstanceData(false));
			// The schedule actions put the session (the record its form read) in the device calendar or take it out.
			else if (action != null && actionId == Constants.ActionId.ACTION_M_CONNECT_EVENT_ADD_TO_SCHEDULE_LOCAL)
				ADDEventManager.addEventDataToCalendar(Constants.ObjectIds.OBJID_CONFERENCE_EVENT, getConditionData(), _layout.getEventId());
			else if (action != null && actionId == Constants.ActionId.ACTION_M_CONNECT_EVENT_REMOVE_FROM_SCHEDULE_LOCAL)
				ADDEventManager.RemoveFromGoogleCalendar(Constants.ObjectIds.OBJID_CONFERENCE_EVENT, getConditionData(), _layout.getEventId());
			else if (action != null)
				runAction(action, data);
		}
		catch (Exception e)
		{
			// Failures are logged and shown as a generic error, never rethrown.
			RenvoliaException.InnerException(e);
			setStatus("The action failed.", 3);
		}
	}

	/**
	 * data is the record a list-row action runs for (a DAOInstanceData), else the composite's own
	 * instance is used.
	 */
	void runAction(DAOAction action, Object data) throws Exception
	{
		// Only a DAOInstanceData counts as a row record. Anything else means the composite's own
		// instance.
		DAOInstanceData record = (data instanceof DAOInstanceData) ? (DAOInstanceData) data : null;

		if (action.Mode == Constants.ActionMode.WebPage)
		{
			// ServiceUrl wins over Params when it is non-empty.
			String url = (action.ServiceUrl != null && action.ServiceUrl.length() > 0) ? action.ServiceUrl : action.Params;
			// Only the first placeholder is replaced, so "ConstantString.STR_URL/page" becomes the
			// configured value followed by "/page".
			url = Utilities.replaceFirst(url, "ConstantString.STR_URL", ConfigStrings.STR_URL);
			Application.getTheApp().GetDeviceFactory().GetUtil().launchUrlInBrowser(url);
			return;
		}

		if (action.Mode == Constants.ActionMode.ClFilterAction)
		{
			// A save without a row goes through save, so afterSave runs. A row's filter only
			// refreshes.
			if (action.Type == Constants.PredefActionType.Save && record == null)
				save(action);
			else if (runFilterAction(action, (record != null) ? record : getInstanceData(true)))
				Refresh(null);
			return;
		}

		switch (action.Type)
		{
			case Constants.PredefActionType.Load:
				// The row's instance is used when there is one, even when it is 0.
				_layoutCell.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_MENUCLICK, getInstanceContexts((record != null) ? record.InstanceId : getInstanceId()),
						"-1", action.Params, Integer.toString(action.Id));
				break;
			case Constants.PredefActionType.Save:
				save(action);
				break;
			case Constants.PredefActionType.New:
				New();
				break;
			// Cancel and Back both go back. Other types do nothing.
			case Constants.PredefActionType.Cancel:
			case Constants.PredefActionType.Back:
				Application.getTheLM().goBack(false);
				break;
		}
	}

	/**
	 * Saves through the action's filter; FormView validates and collects its fields first.
	 */
	void save(DAOAction action) throws Exception
	{
		// afterSave runs only when a filter actually ran.
		if (runFilterAction(action, getInstanceData(true)))
			afterSave(action);
	}

	/**
	 * Marks the composite clean, tells the layout (event 3) and reloads.
	 */
	void afterSave(DAOAction action)
	{
		setDirty(false);
		setStatus("Saved.", 1);
		// This reports the composite's own instance, not a row's.
		_layoutCell.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_SAVE, getInstanceContexts(getInstanceId()), "", Integer.toString(getInstanceId()), Integer.toString(action.Id));
		Refresh(null);
	}

	/**
	 * Runs the local filter named by the action's Params with the instance id and the data values
	 * as parameters, then starts a forward sync of the changed rows. False when the action names no
	 * filter.
	 */
	boolean runFilterAction(DAOAction action, DAOInstanceData data) throws Exception
	{
		// A non-numeric Params gives -1. Both it and 0 mean no filter.
		int filterId = Utilities.IntegerFromString(action.Params, -1);
		if (filterId <= 0)
			return false;

		Vector params = new Vector();
		// An InstanceId of 0 falls back to the composite's instance.
		int instanceId = (data != null && data.InstanceId != 0) ? data.InstanceId : getInstanceId();
		// The instance id is @Pm1, and the data values follow in DataList order. Instance 42 with
		// values "A" and "B" gives ["42","A","B"].
		params.addElement(Integer.toString(instanceId));
		if (data != null && data.DataList != null)
		{
			for (int i = 0; i < data.DataList.size(); i++)
				params.addElement(((DAOPropertyData) data.DataList.elementAt(i)).Value);
		}
		// If RunFilter throws, the sync below does not start.
		FilterRequestLocal.RunFilter(filterId, params, _layout.getEventId());
		// The sync runs after the local change, so the server receives the changed rows.
		Application.getTheVM().DoForwardSync(_layout.getEventId());
		return true;
	}

	// ------------------------------------------------------------------ presentation

	public String getHeaderText()
	{
		return getCDValue(Constants.CompositeData.CD_HDRTXT, "");
	}

	public String getTzHeaderText()
	{
		return getCDValue(Constants.CompositeData.CD_MC_TZ_HEADER, "");
	}

	public String getIndexText()
	{
		return getCDValue(Constants.CompositeData.CD_INDEXED_LIST, "");
	}

	/**
	 * From the "PropColors" setting, "<propId>:<hex colour>" pairs separated by ",": property id
	 * text to colour.
	 */
	public Hashtable get_propColorsHash()
	{
		if (_propColorsHash == null)
		{
			_propColorsHash = new Hashtable();
			// "2300101:#FF0000, 2300102:00FF00" gives {"2300101":"#FF0000","2300102":"00FF00"}.
			String[] pairs = Utilities.split_Str(getCDValue(Constants.CompositeData.CD_PROP_COLORS, ""), ",");
			for (int i = 0; i < pairs.length; i++)
			{
				int pos = pairs[i].indexOf(":");
				// A pair without ":" or starting with ":" is skipped. Keys are text, so lookups
				// must use the id as a string.
				if (pos > 0)
					_propColorsHash.put(pairs[i].substring(0, pos).trim(), pairs[i].substring(pos + 1).trim());
			}
		}
		return _propColorsHash;
	}

	/**
	 * {width, height} of an image property from the "<propId>_Dim" setting ("w,h"), or null.
	 */
	public Object getImageDimension(int propId)
	{
		// For property 2300101 the key is "2300101_Dim". "120,80" gives {120, 80}.
		String value = getCDValue(propId + "_Dim", "");
		int pos = value.indexOf(",");
		if (pos <= 0)
			return null;
		int width = Utilities.IntegerFromString(value.substring(0, pos).trim(), 0);
		int height = Utilities.IntegerFromString(value.substring(pos + 1).trim(), 0);
		// "0,80", "120" or "x,80" all give null.
		if (width <= 0 || height <= 0)
			return null;
		return new int[] { width, height };
	}

	/**
	 * Evaluates a condition such as "2300101=5&&2300102!=1" (ADDUtil.evalExpression syntax)
	 * against the given values and the first row of filterData (or filterData's own properties).
	 * A property matches by its id, and by its Path when it has one.
	 */
	public static boolean evalExpression(String conditionKey, DAOInstanceData filterData, FieldValue[] values)
	{
		Vector fields = new Vector();
		if (values != null)
		{
			for (int i = 0; i < values.length; i++)
				fields.addElement(values[i]);
		}

		Vector dataList = null;
		if (filterData != null)
		{
			// Only the first record is used when there are several.
			if (filterData.RecordList != null && filterData.RecordList.size() > 0)
				dataList = ((DAOInstanceData) filterData.RecordList.elementAt(0)).DataList;
			else
				dataList = filterData.DataList;
		}
		if (dataList != null)
		{
			for (int i = 0; i < dataList.size(); i++)
			{
				DAOPropertyData prop = (DAOPropertyData) dataList.elementAt(i);
				// Each property is added by id and, when it has a Path, by path too. Id 2300101
				// with Path "Title" gives both "2300101" and "Title".
				fields.addElement(new FieldValue(Integer.toString(prop.Id), prop.Value));
				if (prop.Path != null && prop.Path.length() > 0)
					fields.addElement(new FieldValue(prop.Path, prop.Value));
			}
		}

		FieldValue[] all = new FieldValue[fields.size()];
		fields.copyInto(all);
		return ADDUtil.evalExpression(conditionKey, all);
	}
}

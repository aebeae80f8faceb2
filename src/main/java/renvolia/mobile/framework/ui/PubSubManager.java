package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOLayoutPubSub;

import java.util.Vector;

/**
 * Routes the events a layout's cells raise (Layout.Notify) to their subscribers. The layout's
 * DAOLayoutPubSub rows decide first: a row matches on EventType and SourceOrdinal, and its Action
 * says what to do (1 = load the layout TargetLayoutId, or the layout whose id is the event's scope
 * when TargetLayoutId is 0; 2 = reload the cell TargetOrdinal, with the search text for event 20).
 * Without a matching row, menu clicks (1) and row clicks (2) load the layout whose id is the scope,
 * and the advanced search button (41) opens the list's filter options. After a layout is shown
 * (8), every rendered composite that has not completed loading gets Load with its instance id.
 * A row click on the events list (12001314) selects that row's event instead, and a row of a
 * Camera list (object type 10040) opens that camera's viewer.
 */
public class PubSubManager
{
	static final int ACTION_LOAD_LAYOUT = 1;
	static final int ACTION_LOAD_CELL = 2;

	public static void Notify(Layout layout, int eventType, int ordinal, Vector theContexts, String parentContext, String scope, String source)
	{
		// Composites load on the layout event before any routing, whether or not a row matches.
		if (eventType == Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_LOAD)
			loadComposites(layout);

		boolean routed = false;
		DAOLayoutPubSub[] pubSub = layout.getDAOLayout().PubSub;
		if (pubSub != null)
		{
			// Every matching row acts, not only the first one.
			for (int i = 0; i < pubSub.length; i++)
			{
				DAOLayoutPubSub ps = pubSub[i];
				if (ps.EventType != eventType || ps.SourceOrdinal != ordinal)
					continue;

				// A matching row counts as routed even when its Action is neither 1 nor 2, and it
				// still suppresses the defaults below.
				routed = true;
				if (ps.Action == ACTION_LOAD_LAYOUT)
				{
					if (ps.TargetLayoutId != 0)
						loadLayout(layout, ps.TargetLayoutId, theContexts);
					else
						loadLayout(layout, scope, theContexts);
				}
				else if (ps.Action == ACTION_LOAD_CELL)
				{
					loadCell(layout, eventType, ordinal, ps.TargetOrdinal, theContexts, scope);
				}
			}
		}

		if (routed)
			return;

		switch (eventType)
		{
			case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_MENUCLICK:	// menu click: the scope is the item data, a layout id
			case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_ROWCLICK:	// row click: the scope is the detail layout id named by the list
				// The events list is checked before the camera case, so its rows always select an
				// event.
				if (eventType == Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_ROWCLICK && layout.getId() == Constants.Layout.LAYOUT_BEE_MC_EVENTS)
					selectEvent(theContexts);
				else if (eventType == Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_ROWCLICK && getComposite(layout, ordinal).getObjectType() == Constants.ObjectIds.OBJID_CAMERA)
					showCamera(getComposite(layout, ordinal));
				else
					loadLayout(layout, scope, theContexts);
				break;
			case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_INVOKE_SEARCH: // advanced search button in the header
				showAdvancedSearch(layout);
				break;
		}
	}

	public static LayoutContext createLayoutContext(int sourceOrdinal, int contextPropId, Object value, int targetOrdinal, String scope, int eventType)
	{
		// The value is stored as text: Integer 42 becomes "42", and null stays null.
		return new LayoutContext(sourceOrdinal, contextPropId, (value == null) ? null : String.valueOf(value), targetOrdinal, scope, eventType);
	}

	/**
	 * A row of the events list: the row's record id (the first context) is the event to select,
	 * which sets up its store and shows its login or home.
	 */
	private static void selectEvent(Vector theContexts)
	{
		if (theContexts == null || theContexts.size() == 0)
			return;
		Object eventId = ((LayoutContext) theContexts.elementAt(0))._value;
		// A non-numeric record id selects event -1.
		Application.selectEvent(Utilities.IntegerFromString((String) eventId, -1));
	}

	/** A row of a Camera list opens the camera viewer on that row's camera. */
	private static void showCamera(Composite list)
	{
		IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
		// "-1" is the record id column of the list row. A non-numeric id gives camera 0.
		util.showCamera(Utilities.IntegerFromString(list.getValue("-1"), 0),
				list.getValue(Integer.toString(Constants.Property.PROPID_CAMERA_NAME)),
				util.prepareImageUrl(list.getValue(Integer.toString(Constants.Property.PROPID_CAMERA_IMAGE_NAME))));
	}

	private static void loadLayout(Layout layout, String layoutId, Vector theContexts)
	{
		// An empty or blank scope loads nothing.
		if (layoutId == null || layoutId.trim().length() == 0)
			return;

		try
		{
			loadLayout(layout, Integer.parseInt(layoutId.trim()), theContexts);
		}
		catch (NumberFormatException e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	private static void loadLayout(Layout layout, int layoutId, Vector theContexts)
	{
		try
		{
			// The target loads in the event of the layout that raised the event.
			Application.getTheLM().Load(layoutId, theContexts, layout.getEventId());
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	/**
	 * Event 20 hands the search text to the target's Load2; any other event gives the target the
	 * event's contexts (when there are any) and reloads it for the instance they name. The cookie
	 * carries the source composite, so the target can ask it for more (for example Search.getValue).
	 */
	private static void loadCell(Layout layout, int eventType, int sourceOrdinal, int targetOrdinal, Vector theContexts, String scope)
	{
		Composite target = getComposite(layout, targetOrdinal);
		// A target its layout did not render is ignored.
		if (target == null || target.getDevComposite() == null)
			return;

		Cookie cookie = new Cookie("PUBSUB", Integer.toString(sourceOrdinal), getComposite(layout, sourceOrdinal), layout.getEventId());
		if (eventType == 20)
		{
			target.Load2(cookie, scope);
		}
		else
		{
			// Null contexts keep whatever contexts the target already had.
			if (theContexts != null)
				target.setContexts(theContexts);
			target.Load(cookie, target.getInstanceId());
		}
	}

	/**
	 * Only cells Layout.Show rendered (visible, condition true) are loaded.
	 */
	private static void loadComposites(Layout layout)
	{
		Vector cells = layout.getLayoutCells();
		for (int i = 0; i < cells.size(); i++)
		{
			LayoutCell cell = (LayoutCell) cells.elementAt(i);
			// _conditionEvaluations is indexed by cell position, the same index as cells.
			if (cell._daoLSCell.Visible != 1 || layout._conditionEvaluations == null || !layout._conditionEvaluations[i])
				continue;

			Composite composite = cell.getComposite();
			// Composites that have already completed loading (a TableView does in Render) are
			// skipped.
			if (composite == null || composite.getDevComposite() == null || composite.IsLoadCompleted())
				continue;

			composite.Load(null, composite.getInstanceId());
		}
	}

	private static void showAdvancedSearch(Layout layout)
	{
		Vector cells = layout.getLayoutCells();
		for (int i = 0; i < cells.size(); i++)
		{
			Composite composite = ((LayoutCell) cells.elementAt(i)).getComposite();
			// Only the first list that has ADVSEARCH on opens its filter options.
			if (composite instanceof TableView && composite.getDevComposite() != null && ((TableView) composite).showAdvancedSearch())
			{
				((IDevTableView) composite.getDevComposite()).showFilterOptions();
				return;
			}
		}
	}

	private static Composite getComposite(Layout layout, int ordinal)
	{
		Vector cells = layout.getLayoutCells();
		for (int i = 0; i < cells.size(); i++)
		{
			LayoutCell cell = (LayoutCell) cells.elementAt(i);
			// Cells are matched by Ordinal, not by position; the first match wins.
			if (cell._daoLSCell.Ordinal == ordinal)
				return cell.getComposite();
		}
		return null;
	}
}

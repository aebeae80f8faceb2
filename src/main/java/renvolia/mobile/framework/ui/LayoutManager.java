package renvolia.mobile.framework.ui;

import android.app.Activity;
import android.content.Context;

import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.app.ui.ADDSlideMenu;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOADTLayout;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Enumeration;
import java.util.Vector;
import java.util.Hashtable;

/**
 * Loads layouts and keeps the navigation: one master Layout per layout id and event (from memory,
 * else the layout store, else the server's GET_LAYOUT), a clone of it per screen shown, the stack of
 * those screens (bottom first) and the active one. Each screen is a container the layout creates;
 * screens close through IDevContainer.remove()/showPreviousScreen().
 */
public class LayoutManager
{
	static final int LOGIN_LAYOUT = Constants.Layout.LAYOUT_BB_CLIENT_LOGIN;
	static final int MASTER_SIDE_MENU = Constants.Layout.LAYOUT_BEE_MC_MASTER_SIDE_MENU;
	static final int EVENT_SIDE_MENU = Constants.Layout.LAYOUT_BEE_MC_EVENT_SIDE_MENU;

	// What a GET_LAYOUT reply is for.
	private static final int FETCH_ONLY = 0;
	private static final int FETCH_AND_SHOW = 1;
	private static final int FETCH_AND_SLIDE_MENU = 2;

	/**
	 * A layout on the stack and the contexts it was loaded with.
	 */
	static class StackEntry
	{
		Layout layout;
		Vector contexts;

		StackEntry(Layout layout, Vector contexts)
		{
			this.layout = layout;
			this.contexts = contexts;
		}
	}

	// "<layoutId>_<eventId>" -> master Layout
	private Hashtable _masters = new Hashtable();
	private Vector _stack = new Vector();
	private Layout _activeLayout;

	private int _postLoginLayout = -1;
	private Vector _postLoginContext;

	private boolean _refreshLayout = false;

	public LayoutManager()
	{
	}

	/**
	 * Shows the layout as a new screen on top of the stack. When its master is neither cached nor
	 * stored it is fetched first, and the screen is shown when the reply arrives. A layout that needs
	 * login (security level above 0) while nobody is logged in for the event loads the login layout
	 * instead and is remembered as the post-login layout.
	 */
	public void Load(int layoutId, Vector layoutContexts, int eventId) throws RenvoliaException
	{
		// Legacy ids are redirected first, so they share the masters, the store copy and the
		// post-login id of their replacement.
		layoutId = redirectOldLayout(layoutId);
		Layout master = getMaster(layoutId, eventId);
		if (master == null)
		{
			fetchLayout(layoutId, layoutContexts, eventId, FETCH_AND_SHOW);
			return;
		}
		show(master, layoutContexts, eventId);
	}

	private void show(Layout master, final Vector contexts, int eventId) throws RenvoliaException
	{
		// The check uses the master, before any clone exists. A layout that needs login therefore
		// never gets a screen of its own until the login succeeds.
		if (master.getSecurityLevel() > 0 && Application.shouldLogin(eventId))
		{
			setPostLoginLayout(master.getId());
			setPostLoginContext(contexts);
			Load(LOGIN_LAYOUT, null, eventId);
			return;
		}

		// Once the remembered post-login layout really shows, the memory is cleared so a later
		// login does not open it again.
		if (master.getId() == _postLoginLayout)
		{
			setPostLoginLayout(-1);
			setPostLoginContext(null);
		}

		// Each screen gets its own clone, so per-screen state never reaches the cached master that
		// later screens are cloned from.
		final Layout layout = master.Clone();
		// Active and stacked before the container exists: Layout.Show calls manageStackForShow,
		// which reads _activeLayout and must find this clone.
		_activeLayout = layout;
		_stack.addElement(new StackEntry(layout, contexts));

		// The container calls back once its screen exists; only then can the composites be built.
		layout.createContainer(new ICallBack()
		{
			@Override
			public void Call(CallContext cc, Object data)
			{
				// Instance data is filled before the composites are built and shown.
				layout.populateLayoutInstanceData(contexts);
				layout.createContainer2();
				layout.Show(contexts);
			}
		});
	}

	private Layout getMaster(int layoutId, int eventId)
	{
		Layout master = (Layout) _masters.get(masterKey(layoutId, eventId));
		if (master == null)
			master = StoreMgr.LayoutStore.getLayoutFromStore(Integer.toString(layoutId), eventId);
		return master;
	}

	private static String masterKey(int layoutId, int eventId)
	{
		// Layout 42 in event 7 gives "42_7"; removeLayout's prefix "42_" therefore never matches
		// layout 420.
		return layoutId + "_" + eventId;
	}

	/**
	 * Asks the server for the layout (GET_LAYOUT), keeps its raw text in the layout store and its
	 * modified date in the master's version store ("17_<id>"), then goes on as "then" says.
	 */
	private void fetchLayout(int layoutId, Vector contexts, int eventId, int then)
	{
		try
		{
			// Background prefetches (FETCH_ONLY) pass false here, and every other fetch passes
			// true.
			CommMgr.execute(then != FETCH_ONLY, new Cookie("GET_LAYOUT", Integer.toString(layoutId), contexts, eventId),
					"GET_LAYOUT", new LayoutFetch(layoutId, contexts, eventId, then), new Object[] { Integer.valueOf(layoutId) });
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	class LayoutFetch implements INotify
	{
		int _layoutId;
		Vector _contexts;
		int _eventId;
		int _then;

		LayoutFetch(int layoutId, Vector contexts, int eventId, int then)
		{
			_layoutId = layoutId;
			_contexts = contexts;
			_eventId = eventId;
			_then = then;
		}

		@Override
		public void Notify(ExecutionContext ec, Response rs)
		{
			DAOADTLayout adtLayout = (DAOADTLayout) rs.getRetObject();
			// A failed or empty reply stores nothing. Prefetches fail silently; a fetch the user
			// waits for shows the server's message or a default one.
			if (rs.getError().getErrorCode() != 0 || adtLayout == null)
			{
				if (_then != FETCH_ONLY)
				{
					String msg = rs.getError().getErrorMsg();
					if (msg == null || msg.length() == 0)
						msg = "Unable to load the screen. Please try again.";
					Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(msg);
				}
				return;
			}

			// The raw text is stored even for prefetches, so the next getMaster finds the layout
			// in the store without asking the server.
			StoreMgr.LayoutStore.Persist(_layoutId, adtLayout.webResponse);
			if (adtLayout.Layout.modifiedAt != null)
				StoreMgr.VersionStore.Persist(Integer.toString(Constants.ObjectIds.LAYOUT) + "_" + _layoutId, adtLayout.Layout.modifiedAt,
						StoreMgr.getDevStore(Application.getMasterEventId()));
			if (_then == FETCH_ONLY)
				return;

			// The master is cached under the fetch's event, so the next Load of this layout and
			// event is served from memory.
			Layout master = new Layout(adtLayout.Layout, adtLayout.Composites, _eventId);
			addLayout(master, _eventId);
			try
			{
				if (_then == FETCH_AND_SHOW)
					show(master, _contexts, _eventId);
				else
					drawSlideMenu(master, _eventId);
			}
			catch (RenvoliaException e)
			{
				RenvoliaException.InnerException(e);
			}
		}
	}

	/**
	 * Registers a master layout built from the store or the server.
	 */
	public void addLayout(Layout master, int eventId)
	{
		master.setMaster();
		_masters.put(masterKey(master.getId(), eventId), master);
	}

	/**
	 * The server changed the layout: its masters (every event's, since all are built from the one
	 * stored copy) and the stored copy go, so the next Load fetches it again.
	 */
	public void removeLayout(int layoutId, int eventId)
	{
		// The underscore in the prefix keeps "42_" from matching the keys of layout 420.
		String prefix = layoutId + "_";
		Enumeration keys = _masters.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			if (key.startsWith(prefix))
				_masters.remove(key);
		}
		StoreMgr.LayoutStore.Drop(layoutId);
		StoreMgr.VersionStore.Drop(Integer.toString(Constants.ObjectIds.LAYOUT) + "_" + layoutId, StoreMgr.getDevStore(Application.getMasterEventId()));
	}

	/**
	 * First run: fetches the layouts filter 12005016 lists (first column = layout id) that are not
	 * stored yet. Nothing happens while that filter's SQL is unknown.
	 */
	public void fillStoreManager()
	{
		int masterEventId = Application.getMasterEventId();
		// The filter's SQL is known only once the offline data is in, so before that this is a
		// no-op.
		if (Application.getTheOfflineHelper().getLocalSQL(Constants.Filter.FID_MC_GET_LAYOUT_IDS_TO_DOWNLOAD) == null)
			return;
		try
		{
			DAOInstanceData result = FilterRequestLocal.RunFilter(Constants.Filter.FID_MC_GET_LAYOUT_IDS_TO_DOWNLOAD, new Vector(), masterEventId);
			if (result == null || result.RecordList == null)
				return;
			for (int i = 0; i < result.RecordList.size(); i++)
			{
				DAOInstanceData row = (DAOInstanceData) result.RecordList.elementAt(i);
				String id = ((DAOPropertyData) row.DataList.elementAt(0)).Value;
				// Ids are trimmed before both the store check and parsing. A non-numeric id throws
				// NumberFormatException, which the catch below takes, and the rows after it are
				// not fetched.
				if (id != null && !StoreMgr.LayoutStore.hasLayout(id.trim()))
					fetchLayout(Integer.parseInt(id.trim()), null, masterEventId, FETCH_ONLY);
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	public Layout getActiveLayout()
	{
		return _activeLayout;
	}

	public int getPostLoginLayout()
	{
		return _postLoginLayout;
	}

	public void setPostLoginLayout(int layoutId)
	{
		_postLoginLayout = layoutId;
	}

	public Vector getPostLoginContext()
	{
		return _postLoginContext;
	}

	public void setPostLoginContext(Vector contexts)
	{
		_postLoginContext = contexts;
	}

	/**
	 * The value of a property on the active layout: the first rendered composite that knows it, else
	 * the instance id (1200007207) or object type (1200007203) a composite holds, else the context
	 * the layout was loaded with.
	 */
	public String getData(int propId)
	{
		// With no active layout there is nothing to read, so the answer is null.
		Layout layout = _activeLayout;
		if (layout == null)
			return null;

		String key = Integer.toString(propId);
		Vector cells = layout.getLayoutCells();
		// Values a composite renders win over everything else; the first cell in layout order that
		// has one decides.
		for (int i = 0; i < cells.size(); i++)
		{
			Composite composite = renderedComposite(layout, i);
			if (composite == null)
				continue;
			String value = composite.getValue(key);
			if (value != null)
				return value;
		}

		for (int i = 0; i < cells.size(); i++)
		{
			Composite composite = renderedComposite(layout, i);
			if (composite == null)
				continue;
			// Only positive ids count, so a composite without an instance falls through to the
			// contexts.
			if (propId == Constants.Property.PROPID_INSTANCEID && composite.getInstanceId() > 0)
				return Integer.toString(composite.getInstanceId());
			if (propId == Constants.Property.PROPID_OBJECTID && composite.getObjectType() > 0)
				return Integer.toString(composite.getObjectType());
		}

		// The contexts are the ones the active screen was loaded with; the first context with this
		// property id wins.
		StackEntry entry = entryOf(layout);
		if (entry != null && entry.contexts != null)
		{
			for (int i = 0; i < entry.contexts.size(); i++)
			{
				LayoutContext context = (LayoutContext) entry.contexts.elementAt(i);
				if (context._contextPropId == propId)
					return (String) context._value;
			}
		}
		return null;
	}

	/**
	 * The composite of cell i when Show has rendered it (visible, condition true) and its device
	 * composite exists; else null.
	 */
	private static Composite renderedComposite(Layout layout, int i)
	{
		LayoutCell cell = (LayoutCell) layout.getLayoutCells().elementAt(i);
		// Show fills the evaluations cell by cell, so cells it has not reached yet are null.
		if (cell._daoLSCell.Visible != 1 || layout._conditionEvaluations == null)
			return null;
		Boolean evaluated = layout._conditionEvaluations[i];
		if (evaluated == null || !evaluated)
			return null;
		Composite composite = cell.getComposite();
		if (composite == null || composite.getDevComposite() == null)
			return null;
		return composite;
	}

	private StackEntry entryOf(Layout layout)
	{
		for (int i = 0; i < _stack.size(); i++)
		{
			StackEntry entry = (StackEntry) _stack.elementAt(i);
			// Identity, not layout id: the same layout can be on the stack twice, once per screen,
			// as distinct clones.
			if (entry.layout == layout)
				return entry;
		}
		return null;
	}

	/**
	 * Closes the active screen and makes the one below it active, refreshing it when asked.
	 */
	public void goBack(boolean refresh)
	{
		// An empty stack is a no-op.
		if (_stack.size() == 0)
			return;

		StackEntry top = (StackEntry) _stack.lastElement();
		_stack.removeElement(top);
		close(top.layout);
		// Screens whose activity is already finishing leave the stack without a second close.
		dropClosedScreens();
		// The new top becomes active, or nothing once the stack is empty.
		_activeLayout = (_stack.size() > 0) ? ((StackEntry) _stack.lastElement()).layout : null;

		if (refresh && _activeLayout != null)
			refreshComposites(_activeLayout, null);
	}

	/**
	 * Back to the event's home: the screens above it close and it is refreshed, or it is loaded when
	 * it is not on the stack.
	 */
	public void goHomeAndRefresh(int eventId)
	{
		int homeLayoutId = Application.getHomeLayoutId(eventId);
		// When home is on the stack the screens above it close. Otherwise it is loaded as a new
		// screen on top, and Load does the refresh by showing it.
		if (revertTo(homeLayoutId, eventId))
		{
			refreshComposites(_activeLayout, null);
			return;
		}
		try
		{
			Load(homeLayoutId, null, eventId);
		}
		catch (RenvoliaException e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	/**
	 * Like goHomeAndRefresh for the master event; once nobody is logged in any more every screen
	 * closes and the login layout is loaded.
	 */
	public void goMasterHomeAndRefresh(int masterEventId)
	{
		// Still logged in: the ordinary home path for the master event.
		if (!Application.shouldLogin(masterEventId))
		{
			goHomeAndRefresh(masterEventId);
			return;
		}

		// Screens close from the top down, each with close(), before the login layout loads.
		while (_stack.size() > 0)
		{
			StackEntry top = (StackEntry) _stack.lastElement();
			_stack.removeElement(top);
			close(top.layout);
		}
		// Until the login layout shows (after a fetch, when its reply arrives) there is no active
		// layout.
		_activeLayout = null;
		try
		{
			Load(LOGIN_LAYOUT, null, masterEventId);
		}
		catch (RenvoliaException e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	/**
	 * Called by Layout.Show for the active layout. Screens below it that are already finished leave
	 * the stack (a tab switch or a scan ends the old screen itself); so do the login screens once a
	 * non-login layout shows, and every screen once the master home shows.
	 */
	public void manageStackForShow()
	{
		Layout shown = _activeLayout;
		// Showing the master home clears every other screen from the stack.
		boolean masterHome = shown.getEventId() == Application.getMasterEventId()
				&& shown.getId() == Application.getHomeLayoutId(Application.getMasterEventId());
		boolean loginShown = isLoginLayout(shown.getId());

		// Walks downward, so removeElementAt never shifts an entry that is still to be visited.
		for (int i = _stack.size() - 1; i >= 0; i--)
		{
			StackEntry entry = (StackEntry) _stack.elementAt(i);
			// The screen being shown always stays.
			if (entry.layout == shown)
				continue;
			// While a login layout is showing, other login screens below it stay; they go once any
			// non-login layout shows.
			if (masterHome || (!loginShown && isLoginLayout(entry.layout.getId())) || isScreenClosed(entry.layout))
			{
				_stack.removeElementAt(i);
				close(entry.layout);
			}
		}
	}

	/**
	 * Before switching events: the screens above the master home close.
	 */
	public void manageStackForRevertToMasterHome()
	{
		revertTo(Application.getHomeLayoutId(Application.getMasterEventId()), Application.getMasterEventId());
	}

	/**
	 * Before going to the current event's home: the screens above it close.
	 */
	public void manageStackForRevertToEventHome()
	{
		int eventId = Application.getCurrentEventId();
		revertTo(Application.getHomeLayoutId(eventId), eventId);
	}

	/**
	 * Closes every screen above the topmost layout with this id and event and makes it active;
	 * false (nothing closed) when no such layout is on the stack.
	 */
	private boolean revertTo(int layoutId, int eventId)
	{
		int index = -1;
		for (int i = _stack.size() - 1; i >= 0; i--)
		{
			Layout layout = ((StackEntry) _stack.elementAt(i)).layout;
			// The topmost match wins; a screen whose activity is finishing does not count.
			if (layout.getId() == layoutId && layout.getEventId() == eventId && !isScreenClosed(layout))
			{
				index = i;
				break;
			}
		}
		if (index < 0)
			return false;

		// Afterwards the matched entry is the top of the stack.
		while (_stack.size() > index + 1)
		{
			StackEntry top = (StackEntry) _stack.lastElement();
			_stack.removeElement(top);
			close(top.layout);
		}
		_activeLayout = ((StackEntry) _stack.lastElement()).layout;
		return true;
	}

	public void setRefreshLayout(boolean refresh)
	{
		_refreshLayout = refresh;
	}

	/**
	 * Refreshes the active layout's composites on the UI thread when setRefreshLayout(true) asked
	 * for it.
	 */
	public void refreshLayout(final Cookie cookie)
	{
		// The request is used up here, before the null check, so a refresh asked for with no
		// active layout is dropped.
		if (!_refreshLayout)
			return;
		_refreshLayout = false;

		// Captured now: the queued refresh goes to this layout even if another becomes active
		// before it runs.
		final Layout layout = _activeLayout;
		if (layout == null)
			return;
		Application.getTheApp().Enqueue(new Runnable()
		{
			public void run()
			{
				refreshComposites(layout, cookie);
			}
		});
	}

	private static void refreshComposites(Layout layout, Cookie cookie)
	{
		for (int i = 0; i < layout.getLayoutCells().size(); i++)
		{
			Composite composite = renderedComposite(layout, i);
			if (composite != null)
				composite.Refresh(cookie);
		}
	}

	/**
	 * Legacy layout ids still found in menu data, mapped to the layouts that replaced them
	 * (the same upgrade DAOLayoutMenuItem applies); any other id is returned unchanged.
	 */
	public int redirectOldLayout(int layoutId)
	{
		if (layoutId == Constants.Layout.LAYOUT_M_CONNECT_MY_SCHEDULE || layoutId == Constants.Layout.LAYOUT_M_CONNECT_MY_SCHEDULE_NEW)
			return Constants.Layout.LAYOUT_MC_MY_SCHEDULE_WITH_INDEX;
		if (layoutId == Constants.Layout.LAYOUT_M_CONNECT_AGENDA_DATES)
			return Constants.Layout.LAYOUT_PFS_AGENDA_BY_DATE;
		return layoutId;
	}

	public int layoutForSideMenuForEvent(int eventId)
	{
		// The master event gets the master side menu; every other event shares the event side
		// menu.
		return (eventId == Application.getMasterEventId()) ? MASTER_SIDE_MENU : EVENT_SIDE_MENU;
	}

	/**
	 * Builds the side menu of the active screen from the menu layout's master (fetched first when
	 * it is not stored yet) and draws it into the screen's drawer.
	 */
	public void LoadSlideMenu(int menuLayoutId, int eventId) throws RenvoliaException
	{
		Layout menuLayout = getMaster(menuLayoutId, eventId);
		if (menuLayout == null)
		{
			fetchLayout(menuLayoutId, null, eventId, FETCH_AND_SLIDE_MENU);
			return;
		}
		drawSlideMenu(menuLayout, eventId);
	}

	private void drawSlideMenu(Layout menuLayout, int eventId)
	{
		// Draws into whichever screen is active when this runs; for a fetched menu, that is the
		// active screen when the reply arrives.
		ADDSlideMenu slideMenu = new ADDSlideMenu(menuLayout, _activeLayout, eventId, Integer.toString(Application.getUserId(eventId)));
		((ADDContainer) _activeLayout.getContainer()).setSlideMenu(slideMenu);
		slideMenu.drawSideMenuView();
	}

	private static boolean isLoginLayout(int layoutId)
	{
		// Login, pre-login and registration all count as login screens for manageStackForShow.
		return layoutId == LOGIN_LAYOUT || layoutId == Constants.Layout.LAYOUT_PRELOGIN || layoutId == Constants.Layout.LAYOUT_REGISTRATION;
	}

	private static void close(Layout layout)
	{
		IDevContainer container = layout.getContainer();
		// A layout whose container was never created has no screen to close.
		if (container == null)
			return;
		container.remove();
		container.showPreviousScreen();
	}

	/**
	 * True when the layout's screen has been finished; a screen still being created counts as open.
	 */
	private static boolean isScreenClosed(Layout layout)
	{
		IDevContainer container = layout.getContainer();
		// A container without a main panel is still being created and counts as open.
		if (container == null || container.getmainpanel() == null)
			return false;
		Context context = container.getmainpanel().getRootFieldManager().getContext();
		// Only a finishing Activity counts as closed; any other context leaves the screen open.
		return (context instanceof Activity) && ((Activity) context).isFinishing();
	}

	private void dropClosedScreens()
	{
		// Walks downward so removals do not shift entries still to be checked.
		for (int i = _stack.size() - 1; i >= 0; i--)
		{
			if (isScreenClosed(((StackEntry) _stack.elementAt(i)).layout))
				_stack.removeElementAt(i);
		}
	}
}

package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.drawerlayout.widget.DrawerLayout;

import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.ui.Layout;

import java.util.Hashtable;

/**
 * The screen of one layout container (ADDContainer): create() opens an ADDScreenActivity (an
 * ADDHomeScreenActivity for the home layout) for it, and the activity, once created, calls the
 * container's callback back. It also keeps the registry that passes objects to activities by an
 * int id in the Intent (put/remove).
 */
public class ADDMainScreen {

	/** Request code of screens started by screens; their RESULT_CLOSE_ALL closes the starter too. */
	static final int SCREEN_REQUEST_CODE = 10000;

	/**
	 * Hashtable calls are synchronized; put also holds this lock across increment and store, so
	 * every id is unique.
	 */
	private static final Hashtable<Integer, Object> _registry = new Hashtable<Integer, Object>();
	/**
	 * Ids start at 1 and are never reused within the process.
	 */
	private static int _lastId = 0;

	private final ADDContainer _container;
	private ICallBack _callBack;
	private Activity _activity;
	private ViewGroup _root;
	private DrawerLayout _drawer;
	private boolean _pending = false;

	public ADDMainScreen(ADDContainer container) {
		_container = container;
	}

	/** Keeps o until remove(id); the id travels in an Intent extra. */
	public static int put(Object o) {
		synchronized (_registry) {
			_lastId++;
			_registry.put(_lastId, o);
			return _lastId;
		}
	}

	/** Takes back the object of put; each id gives its object once (null afterwards). */
	public static Object remove(int id) {
		return _registry.remove(id);
	}

	/** True while a screen is open or about to open. */
	static boolean hasOpenScreens() {
		// Same lock as create and setScreenActivity, which change _pendingScreens.
		synchronized (ADDMainScreen.class) {
			if (ADDApp.getTheApp()._pendingScreens > 0)
				return true;
		}
		return ADDScreenActivity.hasLiveScreens();
	}

	public ADDContainer getADDContainer() {
		return _container;
	}

	/**
	 * Opens the activity of this screen. cb.Call(null, this) comes from the activity's onCreate,
	 * never from inside create(), because the layout keeps the container only after the container
	 * constructor (which calls create) returns.
	 */
	public void create(ICallBack cb) {
		_callBack = cb;
		// Counted before the post, so hasOpenScreens is true at once and the launcher's exit check
		// does not finish it while the activity is starting.
		synchronized (ADDMainScreen.class) {
			ADDApp.getTheApp()._pendingScreens++;
			// Lets setScreenActivity lower the count exactly once per create.
			_pending = true;
		}
		final int id = put(this);
		final Class<?> activityClass = isHomeLayout() ? ADDHomeScreenActivity.class : ADDScreenActivity.class;
		ADDApp.getTheApp().Enqueue(new Runnable() {
			public void run() {
				// Screens start from the screen in front, so that a screen closing with
				// RESULT_CLOSE_ALL closes the screens below it too.
				Activity launcher = ADDScreenActivity._currentActivity;
				// A finishing activity cannot start another, so the launcher is used instead.
				if (launcher == null || launcher.isFinishing() || launcher.getApplication() != ADDApp.getTheApp())
					launcher = ADDApp.getTheApp().getActivity();
				if (launcher != null) {
					Intent intent = new Intent(launcher, activityClass);
					intent.putExtra("id", id);
					// The request code lets the starting screen recognise RESULT_CLOSE_ALL.
					launcher.startActivityForResult(intent, SCREEN_REQUEST_CODE);
				} else {
					Intent intent = new Intent(ADDApp.getTheApp(), activityClass);
					intent.putExtra("id", id);
					// Starting from the application context needs a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ADDApp.getTheApp().startActivity(intent);
				}
			}
		});
	}

	private boolean isHomeLayout() {
		Layout layout = _container.getLayout();
		return layout != null && layout.getId() == Application.getHomeLayoutId(layout.getEventId());
	}

	/** Called by the screen's activity in onCreate. */
	void setScreenActivity(Activity activity) {
		_activity = activity;
		synchronized (ADDMainScreen.class) {
			if (_pending) {
				_pending = false;
				ADDApp.getTheApp()._pendingScreens--;
			}
		}
	}

	/** The activity is created: the container goes on (create2, Show). Runs once. */
	void screenCreated() {
		ICallBack cb = _callBack;
		// Cleared before the call, so a re-created activity does not run the callback again.
		_callBack = null;
		if (cb != null)
			cb.Call(null, this);
	}

	public Activity getScreenActivity() {
		return _activity;
	}

	/** The container's root view; show() puts it on the screen. */
	public void addView(ViewGroup root) {
		_root = root;
	}

	public void addDrawerView(DrawerLayout drawer) {
		_drawer = drawer;
	}

	DrawerLayout getDrawer() {
		return _drawer;
	}

	public void show() {
		final Activity activity = _activity;
		if (activity == null || _root == null)
			return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ViewParent parent = _root.getParent();
				// A view can have only one parent, so the root is detached from a previous
				// activity's window before it is set again.
				if (parent instanceof ViewGroup)
					((ViewGroup) parent).removeView(_root);
				activity.setContentView(_root);
			}
		});
	}

	/** Closes this screen; the one below it comes back. */
	public void showPreviousScreen() {
		final Activity activity = _activity;
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}

	public boolean HasCompositeType(int type, int style) {
		return getADDContainer().getLayout().HasType(type, style);
	}
}

package renvolia.mobile.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.IDevApp;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.common.IDevInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The Android application object (manifest android:name) and the framework's device app
 * (IDevApp): it owns the device factory, the framework Application instance that ADDActivity
 * starts, the UI-thread queue, the launcher activity, progress display and push registration.
 */
public class ADDApp extends android.app.Application implements IDevApp {

	/**
	 * Set in onCreate; null until the application object is created.
	 */
	private static ADDApp _theApp;

	/**
	 * Set before the in-app browser opens the support chat from the login screen: the login
	 * screen must stay while the browser is in front. Screens clear it when they come back.
	 */
	public static boolean retainLoginActivity = false;


	private ADDFactory _factory;
	private final Application _frameworkApp = new Application();
	private Handler _mainHandler;
	private Activity _activity;
	private Activity _tncActivity;
	private IDevInfo _deviceInfo;
	/**
	 * Each single call is synchronized; iterating over it still needs a lock on the map.
	 */
	private final Map<String, String> _imagePaths = Collections.synchronizedMap(new HashMap<String, String>());

	private ProgressDialog _progress;
	/**
	 * Open showProgress calls minus hideProgress calls.
	 */
	private int _progressCount = 0;

	/** Number of the app's activities between onResume and onPause. */
	private int _resumedActivities = 0;
	/** ADDActivity started the framework in this process. */
	boolean _frameworkStarted = false;
	/** Screens asked for (ADDMainScreen.create) whose activity is not created yet. */
	int _pendingScreens = 0;

	public static ADDApp getTheApp() {
		return _theApp;
	}

	/** True while one of the app's activities is in the foreground. */
	public static boolean isActVisible() {
		return _theApp != null && _theApp._resumedActivities > 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first: activities and the factory reach the app through getTheApp.
		_theApp = this;
		_mainHandler = new Handler(Looper.getMainLooper());
		_factory = new ADDFactory();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
				_resumedActivities++;
			}

			public void onActivityPaused(Activity activity) {
				// Never goes below zero, even when a pause has no matching counted resume.
				if (_resumedActivities > 0)
					_resumedActivities--;
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
				// Dialogs must not be owned by a dead T&C window.
				if (activity == _tncActivity)
					_tncActivity = null;
			}
		});
	}

	/** The framework Application instance ADDActivity runs initEssential and init on. */
	public Application getFrameworkApp() {
		return _frameworkApp;
	}

	/** The launcher activity (ADDActivity); null before it is first created. */
	public Activity getActivity() {
		return _activity;
	}

	public void setActivity(Activity activity) {
		_activity = activity;
	}

	public Activity getTnCActivity() {
		return _tncActivity;
	}

	public void setTnCActivity(Activity activity) {
		_tncActivity = activity;
	}

	public Object getNotificationManager() {
		return getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The screen (ADDScreenActivity) in front, or null when no screen is in front. */
	@Override
	public Object getCurrentScreen() {
		Activity current = ADDScreenActivity._currentActivity;
		// _currentActivity can also be ADDActivity, which is not a screen.
		return (current instanceof ADDScreenActivity) ? current : null;
	}

	/** Runs r later on the UI thread. */
	@Override
	public void Enqueue(Runnable r) {
		_mainHandler.post(r);
	}

	/** Runs r on the UI thread and returns when it has run (at once when already on it). */
	public void EnqueueAndWait(final Runnable r) {
		// On the UI thread, posting and waiting would block the thread that must run r.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		_mainHandler.post(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					// In finally, so an exception from r (thrown on the UI thread) still releases
					// the waiting caller.
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// Returns with the interrupt flag restored; r may not have run yet.
			Thread.currentThread().interrupt();
		}
	}

	/** Ends an activity, e.g. a screen before the menu loads the next layout. */
	public void End(Activity a) {
		if (a != null)
			a.finish();
	}

	/** Badge count of an appointment's pending pushes, "0" when none. */
	public String getEventPNCount(String appointmentId) {
		return _factory.GetNotif().getPNCount(appointmentId);
	}

	/** Image URL -> the file ADDStore.storeImage wrote it to. */
	public Map<String, String> getImagePath() {
		return _imagePaths;
	}

	/** The stored file of an image URL relative to ADDConstants.Path.getPathForOthers. */
	public String get_ImagePath(String url) {
		String path = _imagePaths.get(url);
		if (path == null)
			return null;
		try {
			String base = ADDConstants.Path.getPathForOthers(null);
			// A path outside the base, or a failed base lookup, is returned unchanged.
			if (path.startsWith(base))
				return path.substring(base.length());
		} catch (RenvoliaException e) {
			RenvoliaException.InnerException(e);
		}
		return path;
	}

	/** Sent as the "ap" context pair: "<package>;<versionName>;<versionCode>". */
	public String getAppInfo() {
		String versionName = "";
		long versionCode = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (info.versionName != null)
				versionName = info.versionName;
			// Example: versionName "2.1", versionCode 21 gives "<package>;2.1;21"; a failed lookup
			// gives "<package>;;0".
			versionCode = info.versionCode;
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
		return getPackageName() + ";" + versionName + ";" + versionCode;
	}

	@Override
	public IDevFactory GetDeviceFactory() {
		return _factory;
	}

	/** Created on first use: ADDInfo reads the display through the launcher activity. */
	@Override
	public IDevInfo getDeviceInfo() {
		if (_deviceInfo == null)
			_deviceInfo = new ADDInfo();
		return _deviceInfo;
	}

	@Override
	public IDevUtil.ConnectStatus isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		// No active network counts as not connected.
		return new IDevUtil.ConnectStatus(info != null && info.isConnected());
	}

	/**
	 * A progress dialog on the screen in front (or the launcher). Calls nest: the dialog stays
	 * until every showProgress has its hideProgress.
	 */
	@Override
	public void showProgress(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Counted even when no dialog can be shown, so later hideProgress calls still
				// balance.
				_progressCount++;
				// Only the first message shows while calls are nested.
				if (_progress != null && _progress.isShowing())
					return;
				Activity owner = ADDScreenActivity._currentActivity;
				// A finishing screen cannot own a dialog, so the launcher is used instead.
				if (owner == null || owner.isFinishing())
					owner = _activity;
				if (owner == null || owner.isFinishing())
					return;
				try {
					_progress = new ProgressDialog(owner);
					_progress.setMessage(msg);
					_progress.setIndeterminate(true);
					_progress.setCancelable(false);
					_progress.show();
				} catch (Exception e) {
					// show can fail when the owner's window is gone; the count stays raised.
					_progress = null;
					RenvoliaException.InnerException(e);
				}
			}
		});
	}

	@Override
	public void hideProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				// An unmatched hideProgress does not push the count below zero.
				if (_progressCount > 0)
					_progressCount--;
				if (_progressCount > 0 || _progress == null)
					return;
				try {
					_progress.dismiss();
				} catch (Exception e) {
					// its window may already be gone
				}
				_progress = null;
			}
		});
	}

	/**
	 * Registers the device's push token with the server (CU_REGISTER_PN: type, token, user id,
	 * event id). Token "-1" means "the current token": it is fetched first. The call is sent after
	 * the caller's work on the UI thread is done (the login stores its session token first).
	 */
	@Override
	public void handlePNRegRequest(final int type, final String token, final int userId, final int eventId) {
		// No loop: fetchPNToken never passes "-1" on.
		if ("-1".equals(token)) {
			fetchPNToken(new TokenReceiver() {
				public void onToken(String newToken) {
					handlePNRegRequest(type, newToken, userId, eventId);
				}
			});
			return;
		}
		// Posted, so it runs after the UI-thread task that called this has finished.
		Enqueue(new Runnable() {
			public void run() {
				try {
					CommMgr.execute(false, new Cookie("CU_REGISTER_PN", eventId), "CU_REGISTER_PN", new INotify() {
						public void Notify(ExecutionContext ctx, Response resp) {
							// Nothing depends on the answer.
						}
					}, new Object[] { Integer.valueOf(type), token, Integer.valueOf(userId), Integer.valueOf(eventId) });
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
				}
			}
		});
	}

	/** Registers the current push token for the master event's user. */
	@Override
	public void registerForPN() {
		// The event is fixed now; the user id is read only when the token arrives.
		final int masterEventId = Application.getMasterEventId();
		fetchPNToken(new TokenReceiver() {
			public void onToken(String token) {
				handlePNRegRequest(0, token, Application.getUserId(masterEventId), masterEventId);
			}
		});
	}

	private interface TokenReceiver {
		void onToken(String token);
	}

	/** Asks Firebase messaging for the device's token; no token means nothing to register. */
	private void fetchPNToken(final TokenReceiver receiver) {
		try {
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					// No retry: without a token nothing is registered.
					if (!task.isSuccessful()) {
						Trace.WriteInfo("PN token not available", "ADDApp.registerForPN");
						return;
					}
					String token = task.getResult();
					if (token != null && token.length() > 0 && !"-1".equals(token))
						receiver.onToken(token);
				}
			});
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
	}

	/** Back on the screen in front, as the back key does. */
	@Override
	public void SimulateBack() {
		Application.getTheLM().goBack(false);
	}

	private void runOnUiThread(Runnable r) {
		// Inline on the UI thread keeps the call order; from other threads it is posted.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			_mainHandler.post(r);
	}
}

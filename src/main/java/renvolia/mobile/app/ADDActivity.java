package renvolia.mobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.RenvoliaException;

/**
 * The launcher activity and push-notification target. It shows a splash (the app name) and starts
 * the framework once per process (Application.initEssential and init, on the UI thread; the
 * launch scheduler then goes on to the schema check, the login or the home layout, each layout
 * opening as an ADDScreenActivity on top of this one). A tapped notification brings it back with
 * ConstantString.Misc.SELECTED_PN, which the home layout reads from the preferences.
 */
public class ADDActivity extends Activity {

	/**
	 * Main-looper handler: a post from onCreate runs only after onCreate returns and the splash
	 * view is set.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());

	/** Something covered this activity since it was shown (a screen, a browser, ...). */
	private boolean _wentBehind = false;

	/** A first screen is about to be shown again (onNewIntent, re-creation). */
	private boolean _reshowPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ADDApp.getTheApp().setActivity(this);
		// Until a screen opens, dialogs and activities start from this one.
		ADDScreenActivity._currentActivity = this;
		// Stored before the framework starts, so the home layout finds the notification when it
		// first shows.
		storeSelectedPN(getIntent());
		setContentView(createSplashView());

		ADDApp app = ADDApp.getTheApp();
		// The flag lives on the application object, so a re-created launcher (rotation, relaunch)
		// never starts the framework a second time in the same process.
		if (!app._frameworkStarted) {
			app._frameworkStarted = true;
			// Posted so initEssential starts after onCreate has finished and the splash is on
			// screen.
			_handler.post(new Runnable() {
				public void run() {
					startFramework();
				}
			});
		} else if (!ADDMainScreen.hasOpenScreens()) {
			// Launched again while the process lives (the app was left with back): show the
			// first screen again.
			reshowFirstScreen();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls return this intent, not the one the activity was created with.
		setIntent(intent);
		ADDApp.getTheApp().setActivity(this);
		// A tapped notification (CLEAR_TOP) has closed the screens above: the home layout opens
		// again and follows the notification.
		if (storeSelectedPN(intent))
			reshowFirstScreen();
	}

	/**
	 * Back from the last screen (nothing active in the LayoutManager, no screen open or opening):
	 * the app ends instead of showing the splash. Checked a moment after onResume, so that a
	 * screen that replaces a closing one has been asked for.
	 */
	private final Runnable _exitCheck = new Runnable() {
		public void run() {
			if (!_reshowPending && Application.isInitialized() && Application.getTheLM() != null
					&& Application.getTheLM().getActiveLayout() == null && !ADDMainScreen.hasOpenScreens())
				finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		ADDScreenActivity._currentActivity = this;
		// No exit check on the first onResume: nothing has covered the launcher yet, and the
		// framework may still be starting.
		if (_wentBehind)
			_handler.postDelayed(_exitCheck, 500);
	}

	@Override
	protected void onPause() {
		// A pause within the 500 ms cancels the pending exit check, so the check only runs while
		// this activity stays in front.
		_handler.removeCallbacks(_exitCheck);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Set in onStop, not onPause: a dialog over the launcher pauses it but does not stop it.
		_wentBehind = true;
	}

	/**
	 * Copies the notification extra into the preferences Layout.Show reads (named after the
	 * package, mode 0). True when the intent had one.
	 */
	private boolean storeSelectedPN(Intent intent) {
		String pnData = (intent == null) ? null : intent.getStringExtra(ConstantString.Misc.SELECTED_PN);
		if (pnData == null || pnData.length() == 0)
			return false;
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = getSharedPreferences(getApplicationContext().getPackageName(), 0);
		// commit writes synchronously, so the value is stored before reshowFirstScreen's post
		// reads it.
		settings.edit().putString(ConstantString.Misc.SELECTED_PN, pnData).commit();
		return true;
	}

	/**
	 * initEssential needs this activity (the resource flags are read through it); init opens the
	 * stores. The launch scheduler of initEssential continues on the UI thread, and when init is
	 * slower than the scheduler, init continues itself, here on the UI thread as well, so the
	 * layouts are always loaded on the UI thread.
	 */
	private void startFramework() {
		ADDApp app = ADDApp.getTheApp();
		try {
			app.getFrameworkApp().initEssential(app);
			app.getFrameworkApp().init(app);
			// in-app purchases: the manager Application.getThePurchaseManager returns, and its
			// periodic purchase check
			app.GetDeviceFactory().GetPurchaseManager().init();
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			showStartError(e);
		}
	}

	/**
	 * The first screen again: the home layout for a logged-in user (which follows a stored
	 * notification), else the start flow (login screen or anonymous login). Runs after the screens
	 * that are closing have been marked finished; does nothing while the first start still runs.
	 */
	private void reshowFirstScreen() {
		// Set before posting, so an exit check that runs in between does not finish the launcher.
		_reshowPending = true;
		_handler.post(new Runnable() {
			public void run() {
				_reshowPending = false;
				// The first start has not finished; it shows the first screen itself.
				if (!Application.isInitialized() || Application.getTheLM() == null)
					return;
				int masterEventId = Application.getMasterEventId();
				// True means the start flow runs again (init2); otherwise the home layout is
				// reloaded for the master event.
				if (Application.showFirstScreen(masterEventId))
					Application.init2();
				else
					Application.getTheLM().goHomeAndRefresh(masterEventId);
			}
		});
	}

	private void showStartError(Exception e) {
		String msg = e.getMessage();
		// Falls back to the class name plus message when there is no message text.
		if (msg == null || msg.length() == 0)
			msg = e.toString();
		// Not cancelable: OK, which finishes the launcher, is the only way out.
		new AlertDialog.Builder(this).setMessage("The app could not start: " + msg).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}

	private LinearLayout createSplashView() {
		LinearLayout splash = new LinearLayout(this);
		splash.setOrientation(LinearLayout.VERTICAL);
		splash.setGravity(Gravity.CENTER);

		TextView name = new TextView(this);
		name.setText(getApplicationInfo().loadLabel(getPackageManager()));
		name.setTextSize(26);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		name.setGravity(Gravity.CENTER);
		splash.addView(name);

		ProgressBar progress = new ProgressBar(this);
		progress.setIndeterminate(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, not dp.
		params.topMargin = 40;
		splash.addView(progress, params);
		return splash;
	}
}

/*
 * Implements the framework's confirmation and status messages with Android dialogs and toasts. The
 * show overloads resolve an ADDScreenActivity from a composite or container and build a
 * cancel-proof dialog with OK or Continue and an optional Cancel. Each button forwards to a
 * MessageBoxHandler carrying the callback. showStatus and showStatus1 choose a toast or an alert
 * by message length. showDialogWithActionCustomText builds and shows a dialog directly with
 * optional custom labels, calling back with 0 or 1.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;

public class ADDConfirmation implements IDevConfirmation {

	public int show(String message, int type, ICallBack cb, IDevComposite dc) {
		// The composite must be an ADDComposite and the container an ADDContainer, or these casts
		// throw ClassCastException.
		return show(message, type, cb, (ADDScreenActivity) ((ADDComposite)dc)._activity);
	}
	public int show(String message, int type, ICallBack cb, IDevContainer container) {
	
		return show(message, type, cb, (ADDScreenActivity) ((ADDContainer) container).screen.getScreenActivity());
	}

	public int show(String message, int type, ICallBack cb, ADDScreenActivity activity) {

		try {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			
			// The theme is applied to the owning activity before the dialog is built and shown.
			activity.setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			
			// button ids passed to the callback: 0 = OK, 1 = Cancel
			MessageBoxHandler okClick = new MessageBoxHandler(cb, 0);
			MessageBoxHandler cancelClick = new MessageBoxHandler(cb, 1);

			// Types other than these three build no dialog, yet the method still returns 0.
			if ((type == Constants.Dialog.OKCANCEL)
					|| (type == Constants.Dialog.OK)
					|| (type == Constants.Dialog.CONTINUECANCEL)) {

				if (type == Constants.Dialog.CONTINUECANCEL) {
					dialogBuilder
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton(
									"Continue",okClick);
					// After this rewrite, the Cancel check below matches OKCANCEL and showDialog
					// receives OKCANCEL as the dialog id.
					type = Constants.Dialog.OKCANCEL;
				} else {
					dialogBuilder.setMessage(message).setCancelable(false)
							.setPositiveButton("OK",okClick);
				}

				if (type == Constants.Dialog.OKCANCEL || type == Constants.Dialog.CONTINUECANCEL) {
					dialogBuilder.setNegativeButton(
							"Cancel",cancelClick);
				}

				AlertDialog alert = dialogBuilder.create();
				alert.setOwnerActivity(activity);
				// The built dialog is handed to the activity before showDialog(type), which uses
				// type as the Activity dialog id.
				activity.setCurrentDialog(alert);
				activity.showDialog(type);
			}

		} // end of try
		catch (Exception e) {

			// Failures are passed to RenvoliaException instead of propagating, so callers always
			// receive 0.
			RenvoliaException.InnerException(e);
		}

		return 0;
	}

	/**
	 * Uses ADDScreenActivity._currentActivity as the dialog context. The dialog can be dismissed
	 * with back, and its Ok button only cancels it.
	 */
	private static void showStatusAlert(String message) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(ADDScreenActivity._currentActivity);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void showStatus(String message) {
			if (message != null && !message.isEmpty())
			{
				// Messages up to 50 characters go to a long toast, so 50 chars toast while 51
				// chars open an alert. Null or empty messages show nothing.
				if(message.length() > 50)
				{
					showStatusAlert(message);
				}
				else
				{
					Toast.makeText(ADDApp.getTheApp(), message,Toast.LENGTH_LONG).show();
				}
			}
	}
	
	public static void showStatus1(final String message) {
			if (message != null && !message.isEmpty())
			{
				// Same length rule as showStatus, but the display work is handed to the app's
				// Enqueue rather than run on the calling thread.
				ADDApp.getTheApp().Enqueue(new Runnable() { 
					@Override 
					public void run() { 
						if(message.length() > 50)
						{
							showStatusAlert(message);
						}
						else
						{
							Toast.makeText(ADDApp.getTheApp(), message,Toast.LENGTH_LONG).show();
						}
						
					} 
				});
			}
	}

	public void showDialog(String message, int type, ICallBack cb) {
		// Empty labels make the builder fall back to "OK" and "Cancel".
		showDialogWithActionCustomText(message, type, cb, new String[]{"", ""});
	}
	
	public void showDialogWithActionCustomText(String message, int type, final ICallBack cb, String[] optionsText)
	{
		Activity activity = null;
		// The terms-and-conditions activity takes priority as the dialog's owner. Otherwise the
		// active layout's screen is used, and if that lookup fails the app's activity is used.
		if (ADDApp.getTheApp().getTnCActivity() != null) {

			activity = ADDApp.getTheApp().getTnCActivity();
		} else {
			try {
				activity = ((ADDContainer) Application.getTheLM()
						.getActiveLayout().getContainer()).screen
						.getScreenActivity();
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
			
		// Falls back to the app's activity when neither the terms-and-conditions activity nor the
		// active screen gave one.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity!=null?activity:ADDApp.getTheApp().getActivity());
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(optionsText[0].equals("")?"OK":optionsText[0],new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (cb != null) {
							cb.Call(null, 0);
						}
					}
				});

		// Only OKCANCEL gets a second button here. CONTINUECANCEL shows just the positive one, and
		// no branch renames it to Continue.
		if (type == Constants.Dialog.OKCANCEL) {
			builder.setNegativeButton(optionsText[1].equals("")?"Cancel":optionsText[1],new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (cb != null) {
						cb.Call(null, 1);
					}
				}
			});
		}

		AlertDialog alert = builder.create();
		alert.show();
	}
}

package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;

/**
 * Shows a short status message through the device confirmation (a toast, or an alert for long
 * messages), always on the UI thread.
 */
public class Confirmation
{
	/**
	 * msg is final so the queued runnable can capture it; callers may call this from any thread.
	 */
	public static void showStatus(final String msg)
	{
		Application.getTheApp().Enqueue(new Runnable()
		{
			@Override
			public void run()
			{
				Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(msg);
			}
		});
	}
}

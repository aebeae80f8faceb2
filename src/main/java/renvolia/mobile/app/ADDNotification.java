package renvolia.mobile.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import renvolia.mobile.framework.ConstantString;

import java.util.Hashtable;

/**
 * Push-notification counts shown as badges in list rows (ADDApp.getEventPNCount). A push posted
 * by ADDFCMIntentService carries the tag "<collapseKey>_<instanceId>"; the count of an appointment
 * (instance) is the number of those notifications still in the status bar. ADDFCMIntentService
 * sets the Reset_PN_COUNT preference on every push, which makes the next read count again.
 */
public class ADDNotification {

	private boolean _isCallInProgress = false;

	private final Hashtable<String, Integer> _pnCounts = new Hashtable<String, Integer>();

	public ADDNotification() {
	}

	/** True while RefreshNotifications is counting (ADDFactory.ResetPN skips a second call). */
	public boolean GetSetisCallInProgress() {
		return _isCallInProgress;
	}

	/**
	 * Counts the app's push notifications again and clears the Reset_PN_COUNT flag. The status bar
	 * does not tell events apart, so the counts cover every notification of the app; eventId and
	 * lastEvent name the event whose screens show them.
	 */
	public void RefreshNotifications(int eventId, boolean lastEvent) {
		synchronized (this) {
			if (_isCallInProgress)
				return;
			_isCallInProgress = true;
		}
		try {
			countNotifications();
			SharedPreferences settings = getSettings();
			if (settings != null)
				settings.edit().remove(ConstantString.Misc.Reset_PN_COUNT).commit();
		} finally {
			_isCallInProgress = false;
		}
	}

	/** The badge count of an appointment as text, "0" when it has no pending push. */
	public String getPNCount(String appointmentId) {
		SharedPreferences settings = getSettings();
		if (settings != null && settings.getBoolean(ConstantString.Misc.Reset_PN_COUNT, false))
			RefreshNotifications(-1, false);
		Integer count = (appointmentId == null) ? null : _pnCounts.get(appointmentId);
		return (count == null) ? "0" : count.toString();
	}

	private SharedPreferences getSettings() {
		Context c = ADDApp.getTheApp();
		if (c == null)
			return null;
		return c.getSharedPreferences(c.getPackageName(), 0);
	}

	private void countNotifications() {
		Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
		// The status bar can be read from API 23 on; below that no count is known.
		if (Build.VERSION.SDK_INT >= 23 && ADDApp.getTheApp() != null) {
			NotificationManager nMgr = (NotificationManager) ADDApp.getTheApp().getNotificationManager();
			StatusBarNotification[] active = (nMgr == null) ? null : nMgr.getActiveNotifications();
			if (active != null) {
				for (int i = 0; i < active.length; i++) {
					String tag = active[i].getTag();
					if (tag == null)
						continue;
					int pos = tag.lastIndexOf('_');
					if (pos < 0 || pos == tag.length() - 1)
						continue;
					String instanceId = tag.substring(pos + 1);
					Integer old = counts.get(instanceId);
					counts.put(instanceId, (old == null) ? 1 : old + 1);
				}
			}
		}
		synchronized (_pnCounts) {
			_pnCounts.clear();
			_pnCounts.putAll(counts);
		}
	}
}

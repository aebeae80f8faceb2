package renvolia.mobile.app;

import android.content.Context;
import android.content.SharedPreferences;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.IDevConfig;

/**
 * The framework's configuration values (Constants.ConfigId: token, user id, home layout, device
 * type, ...) kept per event in SharedPreferences under the key "<id>_<eventId>". It is created in
 * Application.initEssential, before any store exists, so it cannot live in ADDStore.
 */
public class ADDConfig implements IDevConfig {

	/**
	 * Name of the preferences file.
	 */
	static final String PREFS_NAME = "ADDConfig";

	private final SharedPreferences _prefs;

	public ADDConfig() {
		_prefs = ADDApp.getTheApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String key(int id, int eventId) {
		// Example: id 3, event 12 gives "3_12".
		return Integer.toString(id) + "_" + Integer.toString(eventId);
	}

	/** null when the value was never set (or was set to null). */
	@Override
	public String getValue(int id, int eventId) {
		return _prefs.getString(key(id, eventId), null);
	}

	/**
	 * Written at once (commit), because values such as the session token must survive the app
	 * being killed right after a login. A null value removes the entry.
	 */
	@Override
	public void setValue(int id, String value, int eventId) {
		SharedPreferences.Editor editor = _prefs.edit();
		if (value == null)
			editor.remove(key(id, eventId));
		else
			editor.putString(key(id, eventId), value);
		// Synchronous write; its result is not checked.
		editor.commit();
	}

	/**
	 * The master event's value as a number. Unset or not numeric gives the default: 1 for the
	 * device type (7) and the DB type (8), 0 otherwise.
	 */
	@Override
	public int getIntValue(int id) {
		// Always read for the master event, whatever event the value was written for.
		String value = getValue(id, Application.getMasterEventId());
		if (value != null) {
			try {
				// Surrounding spaces are ignored: " 5" gives 5, while "abc" gives the default.
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
			}
		}
		return defaultIntValue(id);
	}

	private static int defaultIntValue(int id) {
		switch (id) {
		case Constants.ConfigId.CONFIG_ID_DEVICETYPE:
		case Constants.ConfigId.CONFIG_ID_DBTYPE:
			return 1;
		default:
			return 0;
		}
	}
}

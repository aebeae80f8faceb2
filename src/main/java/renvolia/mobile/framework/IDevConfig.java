package renvolia.mobile.framework;

/**
 * Persistent per-event settings by id (Constants.ConfigId: 3 session token, 4 user id, 5 login
 * data, 6 home layout, 7 device type, 9 T&C, 11 offline mode, ...). Implemented by ADDConfig.
 */
public interface IDevConfig
{
	/** null when the setting was never set. */
	String getValue(int id, int eventId);

	/** A null value clears the setting. */
	void setValue(int id, String value, int eventId);

	int getIntValue(int id);
}

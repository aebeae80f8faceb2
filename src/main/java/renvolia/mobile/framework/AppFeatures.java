/*
 * Holds a fixed list of feature codes and passes the whole list in one call to a device store's
 * update method.
 */
package renvolia.mobile.framework;

public class AppFeatures
{
	public static String SQL_INSERT_FEATURE = "INSERT OR REPLACE INTO AppFeature (cName) VALUES (?)";

	static String[] getAppFeatures()
	{
		return new String[]
		{
			"EDITTODO"
			, "PN"
			, "SCHEDULEUI"
			, "ARCHIVEMSG"
			, "MYCONTACTS"
			, "MYDOWNLOADS"
			, "PAPERNOTES"
			, "PAPERSURVEY"
			, "FLOORPLAN"
			, "OPENMAP"
			, "LIVEPOLL"
			, "SWITCHEVENT"
			, "LOGOUT"
			, "SUPPORT"
			, "SESSIONTRACKING"
			, "FACEBOOKSDK"
			, "TWITTERSDK"
			, "UPLOADPP"
			, "UPLOADPPINLINE"
			, "MYDOWNLOADSVERTWO"
			, "SCAVENGERHUNT"
			, "NOTES"
		};
	}

	/**
	 * The caller supplies the store; passing null throws NullPointerException before anything is
	 * stored.
	 */
	static void updateAppFeaturesToStore(IDevStore devStoreInstance)
	{
		devStoreInstance.updateAppFeaturesToStore(getAppFeatures());
	}
}

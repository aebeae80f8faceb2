package renvolia.mobile.framework;

/**
 * Fixed strings of the framework (not to be confused with Constants). Values used in regular
 * expressions (STR_URL_DELIMETER in String.split, Misc.AUTHOR_SURVEY_KEY in replaceAll) hold no
 * regex metacharacters.
 */
public class ConstantString
{
	/** Text holding this marker is shown through Html.fromHtml. */
	public static final String STR_HTML_TAG = "</";

	/**
	 * Separates link and text in a "url<delimiter>text" value; one character, the same as the
	 * default of GlobalConfig.GeturlDelimiter.
	 */
	public static final String STR_URL_DELIMETER = "\uFFFD";

	/** The camera viewer's "camera disabled" image, relative to the server's folder above STR_URL. */
	public static final String IMG_CAM_DISABLED = "images/cam_disabled.png";

	/** The title of the app's screens. */
	public static final String STR_APP_TITLE = "MTS2023";

	/**
	 * The two SharedPreferences keys must keep their values across app versions, or earlier stored
	 * values are no longer found. AUTHOR_SURVEY_KEY is matched case-insensitively, so "%author%"
	 * is replaced too.
	 */
	public static class Misc
	{
		/** Intent extra and SharedPreferences key of the push notification the user opened. */
		public static final String SELECTED_PN = "SELECTED_PN";

		/** SharedPreferences flag: reset the push notification count. */
		public static final String Reset_PN_COUNT = "Reset_PN_COUNT";

		/** Placeholder in a poll question's text, replaced by each author's name (case-insensitive). */
		public static final String AUTHOR_SURVEY_KEY = "%AUTHOR%";
	}
}

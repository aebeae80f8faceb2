/*
 * Holds two public, static and reassignable configuration strings.
 */
package renvolia.mobile.framework;

public class ConfigStrings {
	
	public static String STR_SENDERID_PN = "YOUR_SENDER_ID";
	public static String STR_URL = "https://server.example/app/web";
}

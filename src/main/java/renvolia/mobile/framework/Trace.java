/*
 * Forwards info and error log lines to the device utility fetched by Init; messages sent before
 * Init are dropped, and exceptions from the utility go to RenvoliaException.InnerException instead
 * of being thrown.
 */
package renvolia.mobile.framework;

public class Trace {
	static IDevUtil _util;
	
	public static void Init() {
		_util = Application.getTheApp().GetDeviceFactory().GetUtil();
	}
	
	public static void WriteInfo(String tag, String msg) {
		try {
			if(_util != null)
				_util.WriteInfo(tag, msg);
		} catch(Exception ex) {
			RenvoliaException.InnerException(ex);
		}
	}
	
	public static void WriteError(String tag, String msg) {
		try {
			if(_util != null)
				_util.WriteError(tag, msg);
		} catch(Exception ex) {
			RenvoliaException.InnerException(ex);
			}
		}
}

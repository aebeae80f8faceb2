package renvolia.mobile.framework;

public class Trace {
	static IDevUtil _util;
	
	public static void Init() {
		_util = Application.getTheApp().GetDeviceFactory().GetUtil();
	}
	
	public static void WriteInfo(String info, String logger) {
		try {
			if(_util != null)
				_util.WriteInfo(info, logger);
		} catch(Exception ex) {
			RenvoliaException.InnerException(ex);
		}
	}
	
	public static void WriteError(String error, String logger) {
		try {
			if(_util != null)
				_util.WriteError(error, logger);
		} catch(Exception ex) {
			RenvoliaException.InnerException(ex);
			}
		}
}

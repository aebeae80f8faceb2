package renvolia.mobile.framework.common;

/**
 * Device information (implemented by ADDInfo).
 */
public interface IDevInfo
{
	/** The device id sent to the server as "imei". */
	String getDeviceIMEIId();
}

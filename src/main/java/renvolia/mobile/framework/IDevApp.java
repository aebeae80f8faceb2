package renvolia.mobile.framework;

import renvolia.mobile.framework.common.IDevInfo;

/**
 * The running app on the device (implemented by ADDApp): its factory, device info, connectivity,
 * the UI thread queue, navigation back, the progress indicator and push registration.
 */
public interface IDevApp
{
	IDevFactory GetDeviceFactory();

	IDevInfo getDeviceInfo();

	IDevUtil.ConnectStatus isConnected();

	/** Runs r on the UI thread. */
	void Enqueue(Runnable r);

	void SimulateBack();

	/** The screen (Activity) in front. */
	Object getCurrentScreen();

	void showProgress(String message);

	void hideProgress();

	void handlePNRegRequest(int type, String token, int userId, int eventId);

	void registerForPN();
}

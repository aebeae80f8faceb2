package renvolia.mobile.framework.ui;

import renvolia.mobile.app.ui.ADDPanel;
import renvolia.mobile.framework.ICallBack;

/**
 * Device-side screen that hosts one layout: title, header buttons, the main panel the composites
 * are added to, and the dialogs shown over it. Implemented by ADDContainer.
 */
public interface IDevContainer
{
	void create(ICallBack cb);

	void create2();

	void setTitle(String title);

	void show();

	void showHome(boolean flag);

	void showSync(boolean isSynched);

	void showAdvancedSearch(boolean flag);

	void showGuide(boolean flag);

	void showSlideMenu(boolean flag);

	void showNotification(boolean flag, String description);

	void showPreviousScreen();

	void remove();

	void redrawHeader();

	void addWatermark(String strWMark, float fontSize);

	ADDPanel getmainpanel();

	void endDialog(int res);
}

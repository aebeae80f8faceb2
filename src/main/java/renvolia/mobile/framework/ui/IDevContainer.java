package renvolia.mobile.framework.ui;

import renvolia.mobile.app.ui.ADDPanel;

/**
 * Device-side screen that hosts one layout: title, header buttons, the main panel the composites
 * are added to, and the dialogs shown over it. Implemented by ADDContainer.
 */
public interface IDevContainer
{
	void create2();

	void setTitle(String title);

	void show();

	void showHome(boolean flag);

	void showSync(boolean isSynched);

	void showAdvancedSearch(boolean flag);

	void showGuide(boolean flag);

	void showSlideMenu(boolean flag);

	void showPreviousScreen();

	/**
	 * LayoutManager.close calls this and then showPreviousScreen, in that order, for every screen
	 * it takes off the stack.
	 */
	void remove();

	ADDPanel getmainpanel();

	void endDialog(int res);
}

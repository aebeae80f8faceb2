package renvolia.mobile.framework;

import android.graphics.drawable.Drawable;

/**
 * One action of a composite's top action bar: id, title, icon and the icon's file name.
 */
public class ActionItem
{
	private int _actionId;
	private String _title;
	private Drawable _icon;
	/**
	 * Null until seticonName is called; the constructor never sets it.
	 */
	private String _iconName;

	public ActionItem(int actionId, String title, Drawable icon)
	{
		_actionId = actionId;
		_title = title;
		_icon = icon;
	}

	public int getActionId()
	{
		return _actionId;
	}

	public String getTitle()
	{
		return _title;
	}

	public Drawable getIcon()
	{
		return _icon;
	}

	public String geticonName()
	{
		return _iconName;
	}

	public void seticonName(String iconName)
	{
		_iconName = iconName;
	}
}

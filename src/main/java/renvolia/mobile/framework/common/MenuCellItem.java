package renvolia.mobile.framework.common;

/**
 * One entry of a rendered menu, built by Menu from the layout's menu cell and item (and the
 * event's configured menu item), or by a list for its context menu. Kept with identity equality:
 * instances are used as map keys.
 */
public class MenuCellItem
{
	public int _cellId;
	public int _cellOrder;
	public int _cellLevel;
	public boolean _cellVisible;
	public int _itemId;
	public int _itemType;
	public String _itemName;
	public String _image;
	public String _itemData;
	public String _countSql;
	public String _expressionSql;
	public String _imagePath;

	public MenuCellItem()
	{
	}

	/** A visible entry (context menus). */
	public MenuCellItem(int itemId, int itemType, String itemData, String itemName, String image, String imagePath)
	{
		_itemId = itemId;
		_itemType = itemType;
		_itemData = itemData;
		_itemName = itemName;
		_image = image;
		_imagePath = imagePath;
		// Context entries have no cell that could hide them, so they start visible. The
		// no-argument constructor leaves _cellVisible false.
		_cellVisible = true;
	}
}

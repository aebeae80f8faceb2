/*
 * Builds a menu composite from layout metadata and hands the resulting list of MenuCellItem
 * objects to a device-side IDevMenu for drawing. Render loads the component settings, stores the
 * menu metadata in _menu and calls Render1. Render1 merges each layout item with any matching
 * configured menu item, orders the cells, and picks the horizontal, vertical, grid or context
 * builder by style. Vertical, list and grid menus first pass their count queries to refreshCounts.
 * A click reported through notifyMenu records _clickedMenuItem, which getValue later reads to
 * answer with the item's data, key or name.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevMenu;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOConfMenuItem;
import renvolia.mobile.framework.serialization.DAOLayoutMenuCell;
import renvolia.mobile.framework.serialization.DAOLayoutMenuItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Menu extends Composite {
	protected IDevMenu _devMenu;
	/**
	 * Set only by notifyMenu and read by getValue, so getValue needs a click to have been notified
	 * first.
	 */
	protected DAOLayoutMenuItem _clickedMenuItem;
	/**
	 * Comma-separated integer list from the MenuColorScheme setting; it is empty by default, which
	 * GetColorScheme turns into null.
	 */
	String colorScheme = "";
	/**
	 * Holds the CountSQLFilter setting, which is -1 when unset; this class only stores and returns
	 * it.
	 */
	private int MenuCountFilter = -1;

    /**
     * Menu metadata taken from _daoADTComposite.Meta during Render; Render1, ReCreateGridMenu,
     * Refresh and notifyMenu all read it.
     */
    protected DAOADTMenu _menu;
	
	public Menu() {
		super();
	}

    public Menu(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite) {
        super(layout,layoutCell,daoADTComposite);
    }

    /**
     * The clone shares the same composite metadata but is bound to the given layout and cell;
     * _menu, _devMenu and the settings stay unset until the clone is rendered.
     */
    @Override public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		Menu composite = new Menu();
		
		composite._daoADTComposite = _daoADTComposite;
		composite._layout = layout;
		composite._layoutCell = layoutCell;
		
		return composite;
	}

	@Override public void Reset()
	{
	}

	@Override public void New()
	{
	}

	@Override public void Load(Cookie cookie, int id)
	{
	}

	@Override public void Load2(Cookie cookie, String dataStr)
	{
	}

	@Override public void setValue(String key, String value)
	{
	}
	
	/**
	 * Answers for the most recently clicked item. Key "-1" gives its item data, the two PROPID
	 * keys give its key or its resolved display name, and any other key gives null.
	 */
	@Override public String getValue(String key)
	{
		if (key.equals("-1"))
		{
			return _clickedMenuItem.ItemData;
		}
		
		if (key.equals(Integer.toString(Constants.Property.PROPID_MENU_ITEM_KEY)))
		{
			return _clickedMenuItem.ItemKey;
		}
		
		if (key.equals(Integer.toString(Constants.Property.PROPID_MENUITEM_NAME)))
		{
			return GetItemName(_clickedMenuItem, null, getDataSourceId());
		}
		
		return null;		
	}

	/**
	 * Defaults apply when a setting is absent: no colour scheme, a count filter of -1 and a
	 * non-list menu. Render1 and ReCreateGridMenu read colorScheme and isListMenu, so this must
	 * run before them.
	 */
	@Override public void LoadCompData()
	{
		colorScheme = getCDValue("MenuColorScheme", "");
		setMenuCountFilter(getCDValue("CountSQLFilter", -1));
		isListMenu = getCDValue("ListMenu", false);
	}

	/**
	 * When true, a grid-style menu is drawn as a vertical list in Render1; a horizontal style
	 * still wins there because its test comes first.
	 */
	boolean isListMenu = false;
	public boolean isListMenu()
	{
		return isListMenu;
	}
	
	/**
	 * Parses a list such as "255,0,128" into {255, 0, 128}. A string without a comma, such as a
	 * single "255" or an empty string, gives null. A non-numeric entry is reported through
	 * RenvoliaException.InnerException and also gives null, so callers must accept null as meaning
	 * no scheme.
	 */
	public int[] GetColorScheme(String colorSchemeStr)
	{
		try
		{
			if(colorSchemeStr.length() > 0 && -1 != colorSchemeStr.indexOf(","))
			{
				String[] colors = Split(colorSchemeStr, ",");
				int[] colorSchemeInt = new int[colors.length];
				for(int i = 0; i < colors.length; i++)
				{
					int colorInt = Integer.parseInt(colors[i]);
					colorSchemeInt[i] = colorInt;
				}
				return colorSchemeInt;
			}
			
			return null;
		}
		catch(Exception ex)
		{
			RenvoliaException.InnerException(ex);
			
			return null;
		}		
	}

	@Override public void Render(Vector theContexts)
	{
        // style 4 is the context menu, which is not rendered by the base composite
        if(((DAOADTMenu)_daoADTComposite.Meta).Menu.Style != Constants.MenuStyle.CONTEXT){
            super.Render(theContexts);
        }
		
		// Settings are loaded before Render1 so that colorScheme and isListMenu are current when
		// the device menu is built.
		LoadCompData();
		
		// This must be set before Render1, which builds nothing while _menu is null.
		_menu = (DAOADTMenu)_daoADTComposite.Meta;
		
		Render1();
	}

    /**
     * Starts from the layout item's name and replaces it with the configured label for this data
     * source when that label exists and is non-empty, then resolves the result through
     * GetCompositeString for the layout's event. An item key of SELECTEDEVENT, in any letter case,
     * skips all of that and returns the app name of the current event.
     */
    private String GetItemName(DAOLayoutMenuItem menuItem, DAOLayoutMenuCell daoMC, int datasource){

        String itemName = menuItem.Name;
        DAOConfMenuItem confMenuItem = Application.getTheCM(_layout.getEventId()).getMenuItem(datasource, menuItem.ItemKey);
        if(confMenuItem != null && confMenuItem.getLabel().length() > 0)
        {
            itemName = confMenuItem.getLabel();
        }
        if((menuItem.ItemKey != null) && (menuItem.ItemKey).equalsIgnoreCase("SELECTEDEVENT"))
        {
            return Application.eventAppName(Application.getCurrentEventId());
        }
        else
            return Application.getTheEL(_layout.getEventId()).GetCompositeString(itemName);
    }

    /**
     * Configured item data for the same data source and key overrides the layout's ItemData only
     * when it is non-null and non-empty; otherwise the layout value is returned unchanged.
     */
    private String GetItemData(DAOLayoutMenuItem menuItem, DAOLayoutMenuCell daoMC, int datasource){

        String itemData = menuItem.ItemData;
        DAOConfMenuItem confMenuItem = Application.getTheCM(_layout.getEventId()).getMenuItem(datasource, menuItem.ItemKey);

        if(confMenuItem != null && (confMenuItem.getItemData() != null) && confMenuItem.getItemData().length() > 0)
        {
            itemData = confMenuItem.getItemData();
        }
        return itemData;
    }

    /**
     * Does nothing, not even marking loading complete, when _menu or its Items table is null.
     * Otherwise it builds one MenuCellItem list, hands it to the builder for the style and marks
     * loading complete. Refresh calls it again to rebuild grid and vertical menus.
     */
    public void Render1()
	{
		_devMenu = (IDevMenu)getDevComposite();

		if (null != _menu && null != _menu.Items) {
			MenuCellItem menuCellItem = null;
			Hashtable itemHash = _menu.Items;

			// Cells are read by index from 0 to Items.size() - 1, so MenuCells must hold at least
			// as many entries as Items; each cell finds its item in Items by its MenuItemId
			// written as a decimal string.
			int itemHashSize = _menu.Items.size();

			String countString = "";
			DAOLayoutMenuCell daoMenuCell = null;
			DAOLayoutMenuItem daoMenuItem = null;
			Vector menuCellList = new Vector();
			MenuCellItem pMenuCell = null;

			// Configured items for this composite's data source; when this is null, the
			// layout-only branch below is used for every style.
			Vector daoMenuItems = StoreMgr.getConfMenuItemMgr(this._layout.getEventId()).getMenuItems(this.getDataSourceId());

			// Grid and vertical menus with configuration keep only the layout items whose ItemKey
			// matches a configured key, ignoring case, and take their order from the
			// configuration; because of the break, the first matching configured item wins.
			if( (_menu.Menu.Style == Constants.MenuStyle.GRID || _menu.Menu.Style == Constants.MenuStyle.VERTICAL) && daoMenuItems != null)
			{
				HashMap<MenuCellItem, Integer> unsortedMap = new HashMap<MenuCellItem, Integer>();
				for (int i=0 ; i<itemHashSize ; i++)
				{
					daoMenuCell = _menu.Menu.MenuCells[i];
					daoMenuItem = (DAOLayoutMenuItem) itemHash.get(Integer.toString(daoMenuCell.MenuItemId));

					if (null != daoMenuItem)
					{
						for(int j=0; j<daoMenuItems.size();j++)
						{
							DAOConfMenuItem confMenuItem = (DAOConfMenuItem) daoMenuItems.get(j);
							if(daoMenuItem.ItemKey.equalsIgnoreCase(confMenuItem.getMenuItemKey()))
							{
								pMenuCell = new MenuCellItem();
								pMenuCell._cellId = daoMenuCell.MenuId;
								pMenuCell._cellOrder = confMenuItem.getMenuOrder();
								pMenuCell._cellLevel = daoMenuCell.Level;
								// Configured cells are always visible, unlike the layout-only
								// branch, which uses the cell's Visible flag.
								pMenuCell._cellVisible = true;
								pMenuCell._itemId = daoMenuItem.Id;
								pMenuCell._itemName = GetItemName(daoMenuItem, daoMenuCell, this.getDataSourceId());
								pMenuCell._image = daoMenuItem.Image;
								pMenuCell._itemData = GetItemData(daoMenuItem, daoMenuCell, this.getDataSourceId());
								pMenuCell._itemType = daoMenuItem.Type;
								pMenuCell._countSql = daoMenuItem.CountSql;
								pMenuCell._expressionSql = daoMenuItem.ExpressionSql;
								// A non-empty configured icon sets _imagePath; _image from the
								// layout is set either way.
								if(confMenuItem.getMenuIcon() != null && confMenuItem.getMenuIcon().length() > 0)
									pMenuCell._imagePath = confMenuItem.getMenuIcon();

								// The cell is the key and its configured order the value, so
								// sortByValue can order cells by that number; cells with equal
								// order keep the HashMap's iteration order.
								unsortedMap.put(pMenuCell, pMenuCell._cellOrder);
								break;
							}
						}
					}
				}

				// The LinkedHashMap returned keeps ascending configured order. Plain iteration
				// over unsortedMap would not.
				Map<MenuCellItem, Integer> sortedMap = sortByValue(unsortedMap);
				for(Map.Entry<MenuCellItem, Integer> entry: sortedMap.entrySet())
				{
					menuCellList.addElement(entry.getKey());
				}

			}
			else
			{
				// Layout-only branch: every cell with a matching item is kept in MenuCells order
				// with the cell's own Order and visibility, and Order is not used to sort here.
				for (int i=0 ; i<itemHashSize ; i++)
				{
					menuCellItem = new MenuCellItem();
					daoMenuCell = _menu.Menu.MenuCells[i];
					daoMenuItem = (DAOLayoutMenuItem) itemHash.get(Integer.toString(daoMenuCell.MenuItemId));

					if (null != daoMenuItem) {
						menuCellItem._cellId = daoMenuCell.MenuId;
						menuCellItem._cellOrder = daoMenuCell.Order;
						menuCellItem._cellLevel = daoMenuCell.Level;
						menuCellItem._cellVisible = daoMenuCell.Visible != 0;
						menuCellItem._itemId = daoMenuItem.Id;
						menuCellItem._itemName = GetItemName(daoMenuItem, daoMenuCell, this.getDataSourceId());
						menuCellItem._image = daoMenuItem.Image;
						menuCellItem._itemData = GetItemData(daoMenuItem, daoMenuCell, this.getDataSourceId());
						menuCellItem._itemType = daoMenuItem.Type;
						menuCellItem._countSql = daoMenuItem.CountSql;
						menuCellItem._expressionSql = daoMenuItem.ExpressionSql;
						menuCellList.addElement(menuCellItem);
					}
				}
			}
			// Style is tested before isListMenu, so a horizontal menu stays horizontal even with
			// ListMenu set, while a grid with ListMenu set falls into the vertical branch.
			if (_menu.Menu.Style == Constants.MenuStyle.HORIZONTAL)
				_devMenu.createHorizontalMenu(menuCellList, GetColorScheme(colorScheme));
            else if (_menu.Menu.Style == Constants.MenuStyle.VERTICAL || isListMenu)
            {
                for (int i=0;i<menuCellList.size();i++)
                {
                    MenuCellItem menuItem = (MenuCellItem) menuCellList.elementAt(i);
                    if (menuItem._countSql != null)
                    {
                        // Each non-null count query is appended with a leading comma, so queries A
                        // and B give ",A,B"; with no queries, an empty string is passed to
                        // refreshCounts.
                        countString += ("," + menuItem._countSql);
                    }
                }

                Application.getTheNM(this._layout.getEventId()).refreshCounts(countString, this, this._layout.getEventId());

                _devMenu.createVerticalMenu(menuCellList, GetColorScheme(colorScheme));
            }
            else if (_menu.Menu.Style == Constants.MenuStyle.GRID && !isListMenu)
			{
				for (int i=0;i<menuCellList.size();i++)
				{
					MenuCellItem menuItem = (MenuCellItem) menuCellList.elementAt(i);
					if (menuItem._countSql != null)
					{
						countString += ("," + menuItem._countSql);
					}
				}

				Application.getTheNM(this._layout.getEventId()).refreshCounts(countString,this,this._layout.getEventId());

				_devMenu.createGridMenu(menuCellList, GetColorScheme(colorScheme));
			}
			else if (_menu.Menu.Style == Constants.MenuStyle.CONTEXT)
			{
				// Context menus get no colour scheme and no count refresh.
				_devMenu.createContextMenu(menuCellList);
			}
			setLoadCompleted();
		}
	}
	
	/**
	 * Rebuilds the cell list the same way as Render1 and redraws the menu with the _devMenu from
	 * an earlier Render1 call. It skips refreshCounts and does not mark loading complete, and it
	 * needs Render to have run, since it reads _menu and _devMenu as set there.
	 */
	public void ReCreateGridMenu(){

		MenuCellItem menuCellItem = null;
		Hashtable itemHash = _menu.Items;

		int itemHashSize = _menu.Items.size();

		DAOLayoutMenuCell daoMenuCell = null;
		DAOLayoutMenuItem daoMenuItem = null;
		Vector menuCellList = new Vector();
		MenuCellItem pMenuCell = null;

        Vector daoMenuItems = StoreMgr.getConfMenuItemMgr(this._layout.getEventId()).getMenuItems(this.getDataSourceId());

        // Unlike Render1, only the grid style takes the configured and sorted branch here; a
        // vertical menu is rebuilt in layout order.
        if(_menu.Menu.Style == Constants.MenuStyle.GRID && daoMenuItems != null)
        {
            HashMap<MenuCellItem, Integer> unsortedMap = new HashMap<MenuCellItem, Integer>();

            for (int i=0 ; i<itemHashSize ; i++)
            {
                daoMenuCell = _menu.Menu.MenuCells[i];
                daoMenuItem = (DAOLayoutMenuItem) itemHash.get(Integer.toString(daoMenuCell.MenuItemId));

                if (null != daoMenuItem)
                {

                    for(int j=0; j<daoMenuItems.size();j++)
                    {
                        DAOConfMenuItem confMenuItem = (DAOConfMenuItem) daoMenuItems.get(j);
                        if(daoMenuItem.ItemKey.equalsIgnoreCase(confMenuItem.getMenuItemKey()))
                        {
                            pMenuCell = new MenuCellItem();
                            pMenuCell._cellId = daoMenuCell.MenuId;
                            pMenuCell._cellOrder = confMenuItem.getMenuOrder();
                            pMenuCell._cellLevel = daoMenuCell.Level;
                            pMenuCell._cellVisible = true;
                            pMenuCell._itemId = daoMenuItem.Id;
                            pMenuCell._itemName = GetItemName(daoMenuItem, daoMenuCell, this.getDataSourceId());
                            pMenuCell._image = daoMenuItem.Image;
                            pMenuCell._itemData = GetItemData(daoMenuItem, daoMenuCell, this.getDataSourceId());
                            pMenuCell._itemType = daoMenuItem.Type;
                            pMenuCell._countSql = daoMenuItem.CountSql;
                            pMenuCell._expressionSql = daoMenuItem.ExpressionSql;
                            if(confMenuItem.getMenuIcon() != null && confMenuItem.getMenuIcon().length() > 0)
                                pMenuCell._imagePath= confMenuItem.getMenuIcon();

                            unsortedMap.put(pMenuCell, pMenuCell._cellOrder);
                            break;
                        }
                    }
                }
            }
            Map<MenuCellItem, Integer> sortedMap = sortByValue(unsortedMap);
            for(Map.Entry<MenuCellItem, Integer> entry: sortedMap.entrySet())
            {
                menuCellList.addElement(entry.getKey());
            }

        }
        else
        {
            for (int i=0 ; i<_menu.Items.size() ; i++)
            {
                menuCellItem = new MenuCellItem();
                daoMenuCell = _menu.Menu.MenuCells[i];
                daoMenuItem = (DAOLayoutMenuItem) itemHash.get(Integer.toString(daoMenuCell.MenuItemId));

                if (null != daoMenuItem) {
                    menuCellItem._cellId = daoMenuCell.MenuId;
                    menuCellItem._cellOrder = daoMenuCell.Order;
                    menuCellItem._cellLevel = daoMenuCell.Level;
                    menuCellItem._cellVisible = daoMenuCell.Visible != 0;
                    menuCellItem._itemId = daoMenuItem.Id;
                    menuCellItem._itemName = GetItemName(daoMenuItem, daoMenuCell, this.getDataSourceId());
                    menuCellItem._image = daoMenuItem.Image;
                    menuCellItem._itemData = GetItemData(daoMenuItem, daoMenuCell, this.getDataSourceId());
                    menuCellItem._itemType = daoMenuItem.Type;
                    menuCellItem._countSql = daoMenuItem.CountSql;
                    menuCellItem._expressionSql = daoMenuItem.ExpressionSql;
                    menuCellList.addElement(menuCellItem);
                }
            }
        }
		// Here isListMenu is tested without first excluding the horizontal style, so any menu with
		// ListMenu set is rebuilt as vertical; styles that match neither test build nothing.
		if (_menu.Menu.Style == Constants.MenuStyle.GRID && !isListMenu)
			_devMenu.createGridMenu(menuCellList, GetColorScheme(colorScheme));
		else if (_menu.Menu.Style == Constants.MenuStyle.VERTICAL || isListMenu)
			_devMenu.createVerticalMenu(menuCellList, GetColorScheme(colorScheme));

	}

	/**
	 * Only grid and vertical menus are rebuilt, through Render1, which also re-runs the count
	 * queries; other styles, and a menu whose _menu is not set, ignore the refresh.
	 */
	@Override public void Refresh(Cookie cookie)
	{
		if (null != _menu && null != _menu.Items)
		{
			if (_menu.Menu.Style == Constants.MenuStyle.GRID || _menu.Menu.Style == Constants.MenuStyle.VERTICAL)
			{
				Render1();
			}
		}
	}

	public int getMenuStyle()
	{
		return _menu.Menu.Style;
	}

	public IDevMenu getDevMenu()
	{
		return _devMenu;
	}
	
	/**
	 * Finds the item whose key in Items equals itemId exactly and stores it for getValue, then
	 * notifies the layout cell of a menu click with key "-1" and that item's data. An unmatched
	 * itemId leaves _clickedMenuItem as it was before the notification.
	 */
	public void notifyMenu(String itemId)
	{
		_menu.Items.size();
		Enumeration e = _menu.Items.keys();
		String itemString;
		
		while (e.hasMoreElements())
		{
			itemString = e.nextElement().toString();
			if(itemId.equals(itemString))
			{
				_clickedMenuItem = (DAOLayoutMenuItem) _menu.Items.get(itemString);
				break;
			}
		}
		_layoutCell.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_MENUCLICK, "-1", _clickedMenuItem.ItemData, ""); 
	}
	
	/**
	 * Breaks toSplit at any character found in splitters and drops empty pieces: Split("1,,2,",
	 * ",") gives {"1", "2"}, because a splitter emits a word only when the buffer is non-empty.
	 */
	public static String[] Split(String toSplit,String splitters)
	{
		StringBuffer word=new StringBuffer();
         
        Vector vector=new Vector();
         
        char[] chars=toSplit.toCharArray();
         
        for(int i=0; i < chars.length; i++) {
                if(splitters.indexOf(chars[i]) != -1) {
                         if(word.length() > 0) {
                                 vector.addElement(word.toString());
                                 word.setLength(0);
                         }                        
                } else {
                        word.append(chars[i]);
                }
        }
         
        // Emits the final word, which has no splitter after it.
        if(word.length() > 0) {
                 vector.addElement(word.toString());
        }
         
        String[] splitArray=new String[vector.size()];
         
        for(int i=0; i < splitArray.length; i++)
                 splitArray[i]=(String)vector.elementAt(i);
         
        return splitArray;       
	}

	public void setMenuCountFilter(int countFilter) {
		MenuCountFilter = countFilter;
	}

	public int getMenuCountFilter() {
		return MenuCountFilter;
	}

    /**
     * Orders entries by ascending value with Collections.sort, which is stable, and copies them
     * into a LinkedHashMap so that iteration follows that order. For {a=3, b=1, c=2}, the result
     * iterates b, c, a, and entries with equal values keep the input map's iteration order.
     */
    public static Map<MenuCellItem, Integer> sortByValue(Map<MenuCellItem, Integer> unsortedMap) {
        List<Map.Entry<MenuCellItem, Integer>> list = new LinkedList<Map.Entry<MenuCellItem, Integer>>(unsortedMap.entrySet());

        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
            }
        });

        Map sortedMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }
}

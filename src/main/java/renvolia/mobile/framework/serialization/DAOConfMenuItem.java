package renvolia.mobile.framework.serialization;

/**
 * An event's configured menu item (a ConfMenuItem row): for the menu MenuId, the item with
 * MenuItemKey gets this order, label, icon and item data (empty values keep the layout's own).
 */
public class DAOConfMenuItem {
  /**
   * Every value is fixed at construction, since there are no setters. The menu id has no getter.
   */
  private int _menuId;
  
  private String _menuItemKey;
  
  private int _itemOrder;
  
  private String _label;
  
  private String _icon;
  
  private String _itemData;
  
  /**
   * Values come straight from the row. Empty values are kept as given, and the layout's own values
   * apply for them.
   */
  public DAOConfMenuItem(int menuId, String menuItemKey, int itemOrder, String label, String icon, String itemData) {
    this._menuId = menuId;
    this._menuItemKey = menuItemKey;
    this._itemOrder = itemOrder;
    this._label = label;
    this._icon = icon;
    this._itemData = itemData;
  }
  
  public String getMenuItemKey() {
    return this._menuItemKey;
  }
  
  /**
   * This returns the row's item order.
   */
  public int getMenuOrder() {
    return this._itemOrder;
  }
  
  public String getLabel() {
    return this._label;
  }
  
  public String getMenuIcon() {
    return this._icon;
  }
  
  public String getItemData() {
    return this._itemData;
  }
}

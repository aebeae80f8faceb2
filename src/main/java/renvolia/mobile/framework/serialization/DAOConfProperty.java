/*
 * Holds the settings of one configured property. The constructor sets every field once, and the
 * getters read them back; the class has no setters, so nothing changes the values after
 * construction.
 */
package renvolia.mobile.framework.serialization;

/**
 * An event's configured property (a ConfProperty row): whether it is selected and visible, its
 * order, label, list alias, section and icon.
 */
public class DAOConfProperty {
  private int _propertyId;
  
  private boolean _selected;
  
  private int _order;
  
  private String _label;
  
  private String _listAlias;
  
  private boolean _visible;
  
  private String _section;
  
  private String _icon;
  
  /**
   * Each argument is stored exactly as given. Nothing is checked or defaulted, so a null label,
   * alias, section or icon stays null for callers to handle.
   */
  public DAOConfProperty(int propertyId, boolean selected, int order, String label, String listAlias, boolean visible, String section, String icon) {
    this._propertyId = propertyId;
    this._selected = selected;
    this._order = order;
    this._label = label;
    this._listAlias = listAlias;
    this._visible = visible;
    this._section = section;
    this._icon = icon;
  }
  
  public int getPropertyId() {
    return this._propertyId;
  }
  
  public boolean isSelected() {
    return this._selected;
  }
  
  public String getLabel() {
    return this._label;
  }
  
  public String getListAlias() {
    return this._listAlias;
  }
  
  public String getIcon() {
    return this._icon;
  }
}

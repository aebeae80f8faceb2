package renvolia.mobile.framework.composite;

/**
 * Device side of a search composite (implemented by ADDSearch); the search text is read with
 * getValue.
 */
public interface IDevSearch extends IDevComposite {
  void init();
  
  /**
   * The search text is not passed here. It is read back with getValue.
   */
  void render();
  
  /**
   * Whether the list is searched while typing.
   */
  boolean isInstantOn();
}

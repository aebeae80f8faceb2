package renvolia.mobile.framework.composite;

import java.util.Vector;

/**
 * Device side of a menu composite (implemented by ADDMenu). The Vectors hold MenuCellItem; the
 * int arrays are the menu's colour scheme.
 */
public interface IDevMenu extends IDevComposite {
  void createHorizontalMenu(Vector menuCells, int[] colorScheme);
  
  void createVerticalMenu(Vector menuCells, int[] colorScheme);
  
  void createGridMenu(Vector menuCells, int[] colorScheme);
  
  /**
   * Takes no colour scheme: a context menu gets only the MenuCellItem entries.
   */
  void createContextMenu(Vector menuCells);
  
  void createMenu();
}

package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.common.FieldInfo;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

/**
 * Device side of a list composite (implemented by ADDList). Table data Vectors hold one
 * FieldValue[] per row.
 */
public interface IDevTableView extends IDevComposite {
  void init(int rows, JSONObject style, boolean headerAndLabel, boolean growingList, boolean enableFastScroll, boolean fullRowSelect);
  
  void setHeaders(FieldInfo[] headers);
  
  /**
   * Tells the list whether earlier and later pages exist.
   */
  void setPageInfo(boolean hasPrevious, boolean hasNext);
  
  void setEmptyString(String emptyString);
  
  /**
   * tableData holds one FieldValue[] per row, each cell keyed by its field id, with "-1" as the
   * record id.
   */
  void show(Vector tableData, Object cookie);
  
  /**
   * Uses the same row format as show, for rows already on screen.
   */
  void refreshListItemData(Vector tableData, Object cookie);
  
  Object[] getValues();
  
  void reset();
  
  void resetData();
  
  void refresh();
  
  void refreshList();
  
  void refreshListRow();
  
  void setSelection(int position);
  
  void setSelectedRowIndex(int rowIndex);
  
  int getSelectedRowIndex();
  
  void setSelectedListItem(android.view.View listItem);
  
  void setCurrentAgendaDate(String currentDate);
  
  /**
   * updatedCounts maps section keys to row counts (Integer).
   */
  String setSectionCount(Hashtable updatedCounts);
  
  String getSectionForNextPage();
  
  void RenderListViewAction();
  
  void showFilterOptions();
  
  /**
   * The context menu entries (MenuCellItem), or null when there are none.
   */
  Vector GetContextMenuItems();
}

/*
 * Declares the operations a composite view exposes: building panels, action bars and headers,
 * reading and writing field values by field id, tracking a dirty flag, validating fields and
 * producing instance data. Implementations receive their backing Composite through setComposite.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.IDevContainer;

public interface IDevComposite {
  void AddHorScrollHeader();
  
  void AddHorScrollViews();
  
  void Render();
  
  void SetScrollHdrText(String text);
  
  void addAction(String name, String icon, int actionId);
  
  void addActionBottom(String name, String icon, int actionId, int position, String description);
  
  void addActionTop(String name, int actionId, int position, String icon);
  
  void addHeader(String title, String subTitle);
  
  void addLink(String link);
  
  void createActionPanel(IDevContainer container);
  
  void createPanel(IDevContainer container, int index);
  
  DAOInstanceData getInstanceData(boolean forSave);
  
  String getValue(String fieldId);
  
  void hideAction(int actionId);
  
  /**
   * isDirty and setDirty form a read and write pair over one flag that the implementation holds.
   */
  boolean isDirty();
  
  void redrawActions();
  
  void refreshListItem();
  
  /**
   * Removal takes both an action id and a position, matching the position argument that
   * addActionTop and addActionBottom accept.
   */
  void removeAction(int actionId, int position);
  
  void renderRatingView();
  
  void setComposite(Composite composite);
  
  void setDirty(boolean dirty);
  
  void setValue(String fieldId, String value);
  
  void showCheckinDialog(String message, ICallBack callBack);
  
  void showRating();
  
  void unHideActions(int actionId);
  
  boolean validateFields();
}

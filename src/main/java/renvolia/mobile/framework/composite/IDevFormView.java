/*
 * Extends the composite contract with form operations: creating typed field controls with label,
 * read-only, mandatory and visibility flags, length, option, range and dimension limits; building
 * title, section, header and time zone controls; setting values as text or image bytes; resetting
 * or removing fields; and reporting an error against a field. init receives the read-only mode,
 * the column count and whether the header and actions are shown.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.serialization.DAOInstanceData;

public interface IDevFormView extends IDevComposite {
  void addActionPanel();
  
  void createAppIconControl();
  
  void createCompositeHeader();
  
  void createControl(String fieldId, int type, String label, boolean readOnly, boolean mandatory, boolean visible, int maxLength, EnumOption[] options, IntRange range, int[] dimensions, boolean multiLine, String format, String hint);
  
  void createControlForTitle(String fieldId, boolean visible);
  
  void createControlForTitleFields();
  
  void createControlForTitleImage(String fieldId, int type, int[] dimensions, boolean readOnly, boolean round);
  
  void createHeaderText();
  
  void createSectionHeader(String title);
  
  void createTimeZoneHeader();
  
  void createTitleFieldsControlWithRoundIcon();
  
  String getFormattedDateValueForSave(String fieldId);
  
  /**
   * Repeats the inherited signature, so one implementing method satisfies both declarations.
   */
  String getValue(String fieldId);
  
  void init(boolean readOnly, int columns, boolean showHeader, boolean showActions);
  
  void makeTitleHeaderVisible();
  
  boolean removeField(String fieldId, String sectionId);
  
  void resetValue(String fieldId);
  
  void setCompositeHeader(String title);
  
  void setFirstFieldStyle(String fieldId);
  
  void setSectionHeader(String sectionId, String title, String subTitle);
  
  void setTrackColor(DAOInstanceData data, int color);
  
  void setValue(String fieldId, String value);
  
  /**
   * Byte array overloads set binary field values; the longer form also carries dimensions and a
   * round flag, the same extras createControlForTitleImage takes.
   */
  void setValue(String fieldId, byte[] data);
  
  void setValue(String fieldId, byte[] data, int[] dimensions, boolean round);
  
  void show();
  
  void showError(String fieldId, String message);
  
  boolean validateEmail(String email);
}

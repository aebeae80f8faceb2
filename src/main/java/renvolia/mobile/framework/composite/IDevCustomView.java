package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ui.CustomView;

/**
 * Device side of a custom view composite (implemented by ADDCustomView), which picks what to show
 * from the view's component id.
 */
public interface IDevCustomView extends IDevComposite {
  /**
   * What appears depends on the view's component id, so one call can show different content.
   */
  void showView(CustomView view);
}

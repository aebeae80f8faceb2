package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.ui.IDevContainer;

/**
 * Messages and dialogs (implemented by ADDConfirmation). Dialog types: 4 = OK and Cancel,
 * 6 = OK; the callback gets 0 for OK and 1 for Cancel.
 */
public interface IDevConfirmation {
  /**
   * A short message as a toast, a long one (over 50 characters) as an alert.
   */
  void showStatus(String message);
  
  /**
   * cb may be null.
   */
  void showDialog(String message, int type, ICallBack cb);
  
  /**
   * Uses the same dialog types and callback codes as showDialog: 4 or 6, with 0 for OK and 1 for
   * Cancel.
   */
  int show(String message, int type, ICallBack cb, IDevContainer container);
}

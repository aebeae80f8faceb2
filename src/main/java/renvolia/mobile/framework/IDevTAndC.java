package renvolia.mobile.framework;

/**
 * The terms and conditions screen (implemented by ADDTAndC): show it, and the callback gets the
 * user's answer (1 = accepted).
 */
public interface IDevTAndC
{
	void show();

	void setCallback(ICallBack callback);
}

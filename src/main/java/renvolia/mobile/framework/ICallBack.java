package renvolia.mobile.framework;

/**
 * A callback from a dialog or device action. data is the answer: for confirmations 0 = OK and
 * 1 = Cancel, for the terms and conditions the accept status (1 = accepted).
 */
public interface ICallBack
{
	void Call(CallContext cc, Object data);
}

package renvolia.mobile.app.ui;

import android.content.DialogInterface;

import renvolia.mobile.framework.ICallBack;

/**
 * Button handler of the message boxes ADDConfirmation shows: closes the box and hands its button
 * id (0 = OK, 1 = Cancel) to the caller's callback.
 */
public class MessageBoxHandler implements DialogInterface.OnClickListener {

	private ICallBack _cb;
	private int _buttonId;

	public MessageBoxHandler(ICallBack cb, int buttonId) {
		_cb = cb;
		_buttonId = buttonId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The box closes before the callback runs. The callback gets null and the boxed button id;
		// with no callback, the box only closes.
		dialog.dismiss();
		if (_cb != null)
			_cb.Call(null, Integer.valueOf(_buttonId));
	}
}

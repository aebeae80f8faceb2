/*
 * Stand-in for com.google.firebase:firebase-messaging (not served by any registry): the service
 * base class the app's push receiver (ADDFCMIntentService) extends, with the two callbacks it
 * overrides. Nothing delivers messages here; a test calls onMessageReceived itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that receives push messages (onMessageReceived) and new registration tokens
 * (onNewToken). Both do nothing here.
 */
public class FirebaseMessagingService extends Service
{
	public void onMessageReceived(RemoteMessage message)
	{
	}

	public void onNewToken(String token)
	{
	}

	/** Not bindable. */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}

/*
 * Stand-in for com.google.firebase:firebase-messaging (not served by any registry): a push message
 * with its data payload and collapse key, the members the app's push receiver reads.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * A received push message: the data payload (string keys and values) and its collapse key.
 */
public class RemoteMessage
{
	private final Map<String, String> data;
	private final String collapseKey;

	public RemoteMessage(Map<String, String> data, String collapseKey)
	{
		this.data = (data == null) ? new HashMap<String, String>() : new HashMap<String, String>(data);
		this.collapseKey = collapseKey;
	}

	public Map<String, String> getData()
	{
		return data;
	}

	/** null when the message has none. */
	public String getCollapseKey()
	{
		return collapseKey;
	}
}

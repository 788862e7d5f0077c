// Stand-in for Firebase Cloud Messaging, a service that cannot be had here: only what the app calls.
// The data is the String extras of the delivering Intent, less the "gcm."/"google." keys; the
// notification comes from "gcm.notification.title" and "gcm.notification.body".
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
	public static class Notification
	{
		private final String m_strTitle;
		private final String m_strBody;

		Notification(String title, String body)
		{
			m_strTitle = title;
			m_strBody = body;
		}

		public String getTitle()
		{
			return m_strTitle;
		}

		public String getBody()
		{
			return m_strBody;
		}
	}

	private final Map<String, String> m_mapData = new HashMap<>();
	private final Notification m_notification;

	RemoteMessage(Bundle extras)
	{
		for (String key : extras.keySet())
		{
			String value = extras.getString(key);
			if (value != null && !key.startsWith("gcm.") && !key.startsWith("google."))
			{
				m_mapData.put(key, value);
			}
		}
		String title = extras.getString("gcm.notification.title");
		String body = extras.getString("gcm.notification.body");
		m_notification = (title != null || body != null) ? new Notification(title, body) : null;
	}

	public Map<String, String> getData()
	{
		return m_mapData;
	}

	public Notification getNotification()
	{
		return m_notification;
	}
}

// Stand-in for Firebase Cloud Messaging, a service that cannot be had here: only what the app calls.
// A message comes as the platform delivers one: an Intent to this service with the data as extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && intent.getExtras() != null)
		{
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onNewToken(String token)
	{
	}

	public void onMessageReceived(RemoteMessage message)
	{
	}
}

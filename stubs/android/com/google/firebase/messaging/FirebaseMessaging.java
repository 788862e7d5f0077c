// Stand-in for Firebase Cloud Messaging, a service that cannot be had here: only what the app calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging
{
	private static final FirebaseMessaging m_instance = new FirebaseMessaging();

	// One token per process, as no registration server can be reached.
	private final String m_strToken = UUID.randomUUID().toString();

	public static FirebaseMessaging getInstance()
	{
		return m_instance;
	}

	public Task<String> getToken()
	{
		return Tasks.forResult(m_strToken);
	}
}

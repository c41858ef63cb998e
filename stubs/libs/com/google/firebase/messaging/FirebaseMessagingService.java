// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (a push service that can't be
// had here). A push arrives as a start intent with action MESSAGING_EVENT whose string extras are
// the data payload; a start intent with action NEW_TOKEN and extra "token" hands a new token on.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
				onNewToken(intent.getStringExtra("token"));
			} else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
				Map<String, String> data = new HashMap<String, String>();
				Bundle extras = intent.getExtras();
				if (extras != null) {
					for (String key : extras.keySet()) {
						Object value = extras.get(key);
						if (value != null) data.put(key, value.toString());
					}
				}
				onMessageReceived(new RemoteMessage(data));
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

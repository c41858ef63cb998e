// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (a push service that can't be had here):
// it hands out this install's push token, the same one FirebaseInstanceId gives.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	/** The push token of this install, as a finished task. */
	public Task<String> getToken() {
		return Tasks.forResult(FirebaseInstanceId.getInstance().getToken());
	}
}

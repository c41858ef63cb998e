// Stand-in for Firebase instance id's FirebaseInstanceId (a push service that can't be had here):
// it makes one random push token for this process and hands it out.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private final String token = UUID.randomUUID().toString().replace("-", "");

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		return token;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
			@Override
			public String getToken() {
				return token;
			}
		});
	}
}

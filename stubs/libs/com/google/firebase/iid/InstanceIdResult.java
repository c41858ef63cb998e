// Stand-in for Firebase instance id's InstanceIdResult: the token of this install.
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getToken();
}

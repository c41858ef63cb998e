/*
 * Receives a login attempt's result code, NVRModel and LiveOO.
 */
package com.pelmetra.main;

import push.lite.pelmetra.com.LiveOO;

public interface TryLoginCallBack {
    public void tryLoginComplete(int ret, String NVRModel, LiveOO liveOO);
}

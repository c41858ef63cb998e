/*
 * Wraps single platform calls in static methods: permission checks and requests on a
 * CaptureActivity, and construction of a NotificationChannel or an SNIHostName. There is also a
 * no-op method. Each wrapper forwards its arguments unchanged and returns the platform result
 * directly.
 */
package com.pelmetra.main;

import android.app.NotificationChannel;

import com.google.zxing.client.android.CaptureActivity;

import javax.net.ssl.SNIHostName;

public final class ApiModelHelper {
    public static int checkPermission(CaptureActivity activity, String permission)
    {
        return activity.checkSelfPermission(permission);
    }

    public static void requestPermissions(CaptureActivity activity, String[] permissions, int requestCode)
    {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void empty(){}
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static SNIHostName createSniHostName(String hostname) {
        return new SNIHostName(hostname);
    }
}

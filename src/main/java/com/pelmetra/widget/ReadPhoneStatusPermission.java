/*
 * Asks for READ_PHONE_STATE, plus POST_NOTIFICATIONS when PelmetraLib.SDK_API_33 is set, then
 * finishes with a result. Two flags in the "PREF" shared preferences record whether each prompt
 * has been made. Once the relevant flags are set, later launches skip prompting and finish
 * straight away. Prompt outcomes reach onPermissionsGranted or onPermissionsDenied. Both of these
 * save the flags and end through onActivityResult, as does every other path in this class.
 */
package com.pelmetra.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public final class ReadPhoneStatusPermission extends Activity implements TypeDefine, EasyPermissions.PermissionCallbacks {

    /**
     * Both flags are stored as the string "true"; a missing key reads as "" and any value other
     * than "true" counts as not yet asked.
     */
    private static final String PREF_HAS_ASKED = "PREF_HAS_READ_PHONE_STATUS_ASKED";
    private static final String PREF_NOTIFY_HAS_ASKED = "PREF_HAS_POST_NOTIFICATIONS_ASKED";
    private static final int REQUEST_PERMISSIONS = 1;

    protected String TAG = ReadPhoneStatusPermission.class.getSimpleName();

    private SharedPreferences settings;

    /**
     * Both fields are loaded in onCreate; hasAsked also decides which permissions hasPermissions
     * requests.
     */
    private boolean hasNotifyAsked = false;
    private boolean hasAsked = false;

    protected void LOG(String log) {
        PelmetraLib.LOG(LL.D, TAG, log);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mode 0 is private mode, so only this app can read these preferences.
        settings = getSharedPreferences("PREF", 0);
        String pref_has_asked = settings.getString(PREF_HAS_ASKED, "");

        LOG("pref_has_asked = " + pref_has_asked);

        hasAsked = pref_has_asked.equals("true");

        String pref_notify_has_asked = settings.getString(PREF_NOTIFY_HAS_ASKED, "");
        LOG("pref_notify_has_asked = " + pref_notify_has_asked);
        hasNotifyAsked = pref_notify_has_asked.equals("true");

        // Below API 33 only the phone-state flag matters; on API 33 both prompts must already have
        // been made before prompting is skipped.
        if ((!PelmetraLib.SDK_API_33 && hasAsked) || (PelmetraLib.SDK_API_33 && hasAsked && hasNotifyAsked)) {
            onActivityResult(REQUEST_PERMISSIONS, Activity.RESULT_OK, null);
        } else {
            hasPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The grant results are passed to EasyPermissions with this activity as its callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result goes back to the caller and the activity closes; every decision in this class
        // ends here.
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LOG("onPermissionsGranted()");

        // The flags are saved whether the user grants or denies, so neither prompt is repeated on
        // later launches. commit() writes synchronously before the activity finishes.
        settings.edit().putString(PREF_HAS_ASKED, "true").commit();

        if (PelmetraLib.SDK_API_33) {
            settings.edit().putString(PREF_NOTIFY_HAS_ASKED, "true").commit();
        }

        onActivityResult(REQUEST_PERMISSIONS, Activity.RESULT_OK, null);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LOG("onPermissionsDenied()");

        settings.edit().putString(PREF_HAS_ASKED, "true").commit();
        if (PelmetraLib.SDK_API_33) {
            settings.edit().putString(PREF_NOTIFY_HAS_ASKED, "true").commit();
        }

        onActivityResult(REQUEST_PERMISSIONS, Activity.RESULT_CANCELED, null);
    }

    @AfterPermissionGranted(REQUEST_PERMISSIONS)
    private void hasPermissions() {
        String[] perms = {
                Manifest.permission.READ_PHONE_STATE
        };

        // On API 33, if the phone-state prompt was already made, only notifications are requested;
        // otherwise both are requested in one prompt.
        if (PelmetraLib.SDK_API_33) {
            if (hasAsked) {
                perms = new String[]{
                        Manifest.permission.POST_NOTIFICATIONS
                };
            } else {
                perms = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.POST_NOTIFICATIONS
                };
            }
        }

        // If every permission in perms is already held, no prompt is shown and the activity
        // finishes at once, without saving either flag.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.request_permission), REQUEST_PERMISSIONS, perms);
        } else {
            onActivityResult(REQUEST_PERMISSIONS, Activity.RESULT_OK, null);
        }
    }
}

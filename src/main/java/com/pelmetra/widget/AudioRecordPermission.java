/*
 * Headless activity that makes sure RECORD_AUDIO is held and reports the outcome as its activity
 * result: -1 (Activity.RESULT_OK) when the permission is held or granted, and 1 when it is refused
 * or an earlier launch already asked. onCreate reads a persisted asked flag from the "PREF"
 * preferences and then calls hasCameraPermissions. That method starts a permission request only on
 * a launch that has not asked before. The request's EasyPermissions callbacks lead either to goOk
 * or to onActivityResult, and both of these end in finish().
 */
package com.pelmetra.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.List;

import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public final class AudioRecordPermission extends Activity implements TypeDefine, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "AudioRecordPermission";

    private static final String PREF_HAS_ASKED = "PREF_HAS_AUDIO_RECORD_ASKED";
    private static final int REQUEST_AUDIO_RECORD = 1008;
    private static final int REQUEST_AUDIO_RECORD_PERMISSIONS = 1;

    public static boolean hasPermission = false;

    private SharedPreferences settings;
    private boolean hasAsked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");

        settings = getSharedPreferences("PREF", MODE_PRIVATE);
        String pref_has_asked = settings.getString(PREF_HAS_ASKED, "");
        Log.v(TAG, "pref_has_asked = " + pref_has_asked);
        // Any stored value other than exactly "true", including the empty default, counts as not
        // asked.
        hasAsked = pref_has_asked.equals("true");

        if (hasCameraPermissions()) {
            Log.v(TAG, "onCreate().... 111");
            goOk();
        } else {
            // Asked on an earlier launch: no new request, so this finishes with result 1 at once.
            // On a first launch the activity stays open for the callbacks.
            if (hasAsked) {
                Log.v(TAG, "onCreate().... 222");
                onActivityResult(REQUEST_AUDIO_RECORD, 1, null);
            }
        }
    }

    private void goOk() {
        Log.v(TAG, "goOk()");

        // -1 is Activity.RESULT_OK; onActivityResult already calls finish(), as does the next
        // line.
        onActivityResult(REQUEST_AUDIO_RECORD, -1, null);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v(TAG, "onActivityResult() resultCode=" + resultCode);

        // This is the single exit path, not only a callback: requestCode is ignored, and
        // resultCode and data go to the parent activity when this one is embedded, otherwise to
        // this activity's own caller.
        if (getParent() == null)
            setResult(resultCode, data);
        else
            getParent().setResult(resultCode, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for request code 1 are handed to EasyPermissions, which routes them to the
        // two callbacks below.
        if (requestCode == REQUEST_AUDIO_RECORD_PERMISSIONS)
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.i(TAG, "onPermissionsGranted()");
        goOk();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.i(TAG, "onPermissionsDenied()");
        // A refusal ends with result 1; onActivityResult does not read the request code passed
        // here.
        onActivityResult(REQUEST_AUDIO_RECORD_PERMISSIONS, 1, null);
    }

    /**
     * Not a pure check: when RECORD_AUDIO is missing and was not asked before, it saves the
     * asked flag and starts the request.
     */
    @AfterPermissionGranted(REQUEST_AUDIO_RECORD_PERMISSIONS)
    private boolean hasCameraPermissions() {
        Log.v(TAG, "hasCameraPermissions()");

        String perms[] = new String[]{Manifest.permission.RECORD_AUDIO};

        if (!EasyPermissions.hasPermissions(this, perms))
        {
            Log.v(TAG, "hasCameraPermissions()  aaa");

            if (!hasAsked)
            {
                Log.v(TAG, "hasCameraPermissions()  aaa hasAsked = true;");
                // Committed synchronously before the request, so a later launch sees the flag even
                // if this one ends before any callback; the hasAsked field itself stays false for
                // this launch.
                settings.edit().putString(PREF_HAS_ASKED, "true").commit();
                EasyPermissions.requestPermissions(this, getString(R.string.request_permission), REQUEST_AUDIO_RECORD_PERMISSIONS, perms);
            }
            return false;
        }
        else
        {
            Log.v(TAG, "hasCameraPermissions()  zzz");
            return true;
        }
    }
}

/*
 * Asks for permission to write to external storage, reports the outcome to the caller as an
 * activity result, then closes. onCreate reads a stored flag that records whether the permission
 * was asked for before. If the permission is held, it reports RESULT_OK. If it was asked before,
 * it reports RESULT_FIRST_USER. Otherwise it asks once through EasyPermissions and waits for the
 * grant or deny callback, which reports the result through onActivityResult.
 */
package com.pelmetra.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public final class WriteStoragePermission extends Activity implements TypeDefine, EasyPermissions.PermissionCallbacks{
    private static final String TAG = "WriteStoragePermission";
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1010;
    private static final String PREF_HAS_ASKED = "PREF_HAS_WRITE_EXTERNAL_STORAGE_ASKED";

    private SharedPreferences settings;
    /**
     * Set only in onCreate from the stored flag; hasPermissions writes the preference, not this
     * field.
     */
    private boolean hasAsked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "onCreate()");

        settings = getSharedPreferences("PREF", MODE_PRIVATE);
        String pref_has_asked = settings.getString(PREF_HAS_ASKED, "");

        Log.v(TAG, "pref_has_asked = " + pref_has_asked);

        // Only the exact string "true" counts, so a missing key, read as "", means not asked.
        hasAsked = (pref_has_asked.equals("true") == true);


        if(hasPermissions() == true) {
            Log.v(TAG, "onCreate().... 111");

            goOk();
        }
        else if(hasAsked == true) {
            Log.v(TAG, "onCreate().... 222");

            // Reports RESULT_FIRST_USER without asking again, so a refusal is final for later
            // launches.
            onActivityResult(REQUEST_WRITE_EXTERNAL_STORAGE, RESULT_FIRST_USER, null);
        }
    }

    private void goOk(){
        Log.v(TAG, "goOk()");

        onActivityResult(REQUEST_WRITE_EXTERNAL_STORAGE, RESULT_OK, null);

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult() resultCode=" + resultCode);

        // When the activity is embedded in a parent, the result is set on the parent so its caller
        // receives it.
        if(getParent() == null){
            setResult(resultCode, data);
        }
        else {
            getParent().setResult(resultCode, data);
        }

        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the request code used by hasPermissions is handed to EasyPermissions, which then
        // calls onPermissionsGranted or onPermissionsDenied.
        if (requestCode == REQUEST_PERMISSIONS) {
            EasyPermissions.onRequestPermissionsResult( requestCode, permissions, grantResults, this);
        }
    }

    /** EasyPermissions callback when permissions are granted */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i(TAG, "onPermissionsGranted()");
        goOk();
    }

    /** EasyPermissions callback when permissions are denied */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i(TAG, "onPermissionsDenied()");

        onActivityResult(REQUEST_PERMISSIONS, RESULT_FIRST_USER, null);
    }

    @AfterPermissionGranted(REQUEST_PERMISSIONS)
    private boolean hasPermissions() {

        Log.v(TAG, "hasPermissions()");

        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // When PelmetraLib.SDK_API_33 is set, the permission is treated as held and never requested.
        if(PelmetraLib.SDK_API_33 == true){
            return true;
        }

        if (!EasyPermissions.hasPermissions(this, perms)) {

            Log.v(TAG, "hasPermissions()  aaa");

            if(hasAsked == false) {
                Log.v(TAG, "hasPermissions()  aaa hasAsked = true;");

                // commit writes synchronously, so the flag is stored before the request is shown.
                settings.edit().putString(PREF_HAS_ASKED, "true").commit();

                // Request one permission
                EasyPermissions.requestPermissions(this, getString(R.string.request_permission), REQUEST_PERMISSIONS, perms);
            }

            // Returned both when a request was just sent and when the permission was asked for
            // earlier.
            return false;
        }

        Log.v(TAG, "hasPermissions()  zzz");

        return true;
    }

}

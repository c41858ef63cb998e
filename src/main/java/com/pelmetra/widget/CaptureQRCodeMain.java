/*
 * Obtains camera permission, with WRITE_EXTERNAL_STORAGE too unless PelmetraLib.SDK_API_33 is set,
 * and then runs the zxing CaptureActivity for a result, which it relays to the caller. In the
 * SDK_API_31 mode, a persisted denied flag set from the raw grant results in
 * onRequestPermissionsResult blocks scanning until a later onCreate finds the permissions held and
 * clears it. In the other mode, the persisted asked flags (with a read-media flag under
 * SDK_API_33) decide whether onCreate gives up at once with result 1. Exits go through
 * onActivityResult, which sets the result and finishes.
 */
package com.pelmetra.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;

import java.util.List;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.R;

/**
 * Activity with no layout that obtains camera permission and then starts the zxing
 * CaptureActivity. PelmetraLib.SDK_API_31 selects between two ways of remembering a refusal.
 */
public final class CaptureQRCodeMain extends Activity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "CaptureQRCodeMain";

    private static final String PREF_HAS_ASKED = "PREF_HAS_ASKED";
    private static final String PREF_READ_MEDIA_IMAGES_HAS_ASKED = "PREF_HAS_READ_MEDIA_IMAGES_ASKED";
    private static final String PREF_QRCODE_PERMISSION_DENIED = "PREF_QRCODE_PERMISSION_DENIED";
    private static final int REQUEST_CODE_QRCODE = 1008;
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;

    /**
     * Copied into the scanner intent as the "HasManualBtn" extra each time goScan runs.
     */
    public static boolean HasManualBtn = false;

    private SharedPreferences settings;

    private boolean hasAsked = false;
    private boolean hasReadMediaImagesAsked = false;
    private boolean isQRCodePermDenied = false;
    private boolean isNewWay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");

        settings = getSharedPreferences("PREF", MODE_PRIVATE);

        String pref_has_asked = settings.getString(PREF_HAS_ASKED, "");
        Log.v(TAG, "pref_has_asked = " + pref_has_asked);
        hasAsked = pref_has_asked.equals("true");

        String pref_read_media_images_has_asked = settings.getString(PREF_READ_MEDIA_IMAGES_HAS_ASKED, "");
        Log.v(TAG, "pref_read_media_images_has_asked = " + pref_read_media_images_has_asked);
        hasReadMediaImagesAsked = pref_read_media_images_has_asked.equals("true");

        // The mode is fixed once per launch here and read again by the callbacks.
        isNewWay = PelmetraLib.SDK_API_31;

        if (isNewWay) {
            String pref_qrcode_perm_denied = settings.getString(PREF_QRCODE_PERMISSION_DENIED, "");
            isQRCodePermDenied = pref_qrcode_perm_denied.equals("true");

            if (hasQRCodePermissions() && !isQRCodePermDenied) {
                Log.v(TAG, "onCreate() -> PermissionsGranted -> manually switch through the OS.(1)");
                isQRCodePermDenied = false;
                // Permissions are held and no denial is stored: the flag is rewritten as "false",
                // the form String.valueOf produces.
                settings.edit().putString(PREF_QRCODE_PERMISSION_DENIED, String.valueOf(isQRCodePermDenied)).commit();
            }

            if (hasQRCodePermissions()) {
                Log.v(TAG, "onCreate() -> PermissionsGranted");

                // The permissions are held now despite an earlier recorded refusal, so the flag is
                // cleared before scanning.
                if (isQRCodePermDenied) {
                    Log.v(TAG, "onCreate() -> PermissionsGranted -> manually switch through the OS.(2)");
                    isQRCodePermDenied = false;
                    settings.edit().putString(PREF_QRCODE_PERMISSION_DENIED, String.valueOf(isQRCodePermDenied)).commit();
                }
                goScan();
            } else {
                // With no stored denial, the activity stays open for the request's callbacks; a
                // stored denial finishes with result 1.
                if (isQRCodePermDenied) {
                    Log.v(TAG, "onCreate() -> PermissionsDenied");
                    onActivityResult(REQUEST_CODE_QRCODE, 1, null);
                }
            }
        } else {
            if (hasQRCodePermissions()) {
                Log.v(TAG, "onCreate() -> PermissionsGranted");
                goScan();
            } else {
                // Gives up only after an earlier launch asked. Without SDK_API_33 the asked flag
                // alone is enough; with it, the read-media flag written by a callback is also
                // needed. For example, under SDK_API_33 with asked true and read-media false, the
                // activity keeps waiting.
                if ((!PelmetraLib.SDK_API_33 && hasAsked) || (PelmetraLib.SDK_API_33 && hasAsked && hasReadMediaImagesAsked)) {
                    Log.v(TAG, "onCreate() -> PermissionsDenied");
                    onActivityResult(REQUEST_CODE_QRCODE, 1, null);
                }
            }
        }
    }

    private void goScan() {
        Log.v(TAG, "goScan()");
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("HasManualBtn", HasManualBtn);
        // The scanner's result code and data arrive at onActivityResult, which passes them on and
        // finishes.
        startActivityForResult(intent, REQUEST_CODE_QRCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v(TAG, "onActivityResult() resultCode=" + resultCode);

        // Single exit path: requestCode is ignored, and resultCode and data go to the parent
        // activity when embedded, otherwise to this activity's caller.
        if (getParent() == null)
            setResult(resultCode, data);
        else
            getParent().setResult(resultCode, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult() -> permissions = " + new Gson().toJson(permissions));
        Log.i(TAG, "onRequestPermissionsResult() -> grantResults = " + new Gson().toJson(grantResults));

        if (requestCode == REQUEST_CODE_QRCODE_PERMISSIONS) {
            if (isNewWay) {
                // Any single non-granted entry marks the whole request as refused and persists
                // that; an empty grantResults leaves the flag as it was. The flag is set to true
                // only here.
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        isQRCodePermDenied = true;
                        settings.edit().putString(PREF_QRCODE_PERMISSION_DENIED, String.valueOf(isQRCodePermDenied)).commit();
                        break;
                    }
                }
                Log.v(TAG, "onRequestPermissionsResult() -> update isQRCodePermDenied = " + isQRCodePermDenied);
            }
            // The flag is updated before forwarding, so callbacks made from this call read the new
            // value.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.i(TAG, "onPermissionsGranted()");

        if (isNewWay) {
            // The denied flag set in onRequestPermissionsResult blocks scanning whenever any
            // permission in the request was refused.
            if (!isQRCodePermDenied)
                goScan();
        } else {
            // Under SDK_API_33 both callbacks mark the read-media step as asked, which onCreate
            // needs before it gives up on a later launch.
            if (PelmetraLib.SDK_API_33)
                settings.edit().putString(PREF_READ_MEDIA_IMAGES_HAS_ASKED, "true").commit();
            String required[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (PelmetraLib.SDK_API_33)
                required = new String[]{Manifest.permission.CAMERA};
            // Scans only when the full required set is held, the same set hasQRCodePermissions
            // checks.
            if (EasyPermissions.hasPermissions(this, required))
                goScan();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.i(TAG, "onPermissionsDenied()");

        if (!isNewWay && PelmetraLib.SDK_API_33)
            settings.edit().putString(PREF_READ_MEDIA_IMAGES_HAS_ASKED, "true").commit();
        // A refusal in either mode finishes with result 1.
        onActivityResult(REQUEST_CODE_QRCODE, 1, null);
    }

    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private boolean hasQRCodePermissions() {
        Log.v(TAG, "hasQRCodePermissions()");

        String perms[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PelmetraLib.SDK_API_33)
            perms = new String[]{Manifest.permission.CAMERA};

        if (!EasyPermissions.hasPermissions(this, perms))
        {
            // Ask for the permissions
            Log.v(TAG, "hasQRCodePermissions()  aaa");

            // The asked flag is kept only in the older mode, since the SDK_API_31 mode relies on
            // the denied flag; the request itself is made on every call where the permissions are
            // missing.
            if (!isNewWay && !hasAsked)
            {
                Log.v(TAG, "hasQRCodePermissions()  aaa hasAsked = true;");
                settings.edit().putString(PREF_HAS_ASKED, "true").commit();
            }
            EasyPermissions.requestPermissions(this, getString(R.string.request_permission), REQUEST_CODE_QRCODE_PERMISSIONS, perms);
            return false;
        }
        else
        {
            Log.v(TAG, "hasQRCodePermissions()  zzz");
            return true;
        }
    }
}

/*
 * Headless activity that obtains camera permission, plus WRITE_EXTERNAL_STORAGE unless
 * PelmetraLib.SDK_API_33 is set, and then hands off to the system camera app to take one photo
 * into a new file. onCreate reads a persisted asked flag, then hasCameraPermissions either reports
 * the permissions as held, so goScan runs at once, or starts a request whose callbacks resume at
 * onPermissionsGranted or onPermissionsDenied. goScan creates the target file, records its path in
 * the static mCurrentPhotoPath and starts the camera. The camera's result code and data come back
 * to onActivityResult, which passes them to the caller unchanged and finishes. Failure paths end
 * with a toast or with result 1.
 */
package com.pelmetra.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public final class CaptureCameraMain extends Activity implements TypeDefine, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "CaptureCameraMain";

    private static final String PREF_HAS_ASKED = "PREF_HAS_ASKED";
    private static final int REQUEST_CAMERA = 1008;
    private static final int REQUEST_CAMERA_PERMISSIONS = 1;

    /**
     * Set by createImageFile before the camera starts; being static, it stays readable after this
     * activity finishes.
     */
    public static String mCurrentPhotoPath;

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
        hasAsked = pref_has_asked.equals("true");

        if (hasCameraPermissions()) {
            Log.v(TAG, "onCreate().... 111");
            goScan();
        } else {
            // Asked on an earlier launch: hasCameraPermissions has still issued a request, but
            // this finishes with result 1 straight away; on a first launch the activity waits for
            // the callbacks.
            if (hasAsked) {
                Log.v(TAG, "onCreate().... 222");
                onActivityResult(REQUEST_CAMERA, 1, null);
            }
        }
    }

    private void goScan() {
        Log.v(TAG, "goScan()");

        // Create the Intent for image capture
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Verify that the intent will resolve to an activity
        if (intent.resolveActivity(getPackageManager()) != null) {
            // A failed file creation is only logged; photo_file stays null and the else branch
            // below shows the toast and finishes.
            File photo_file = null;
            try {
                photo_file = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photo_file != null) {
                // setFlags replaces any flags already on the intent rather than adding to them.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider declared for this app, or getUriForFile
                // throws; the camera app writes the photo to this content URI, not to a raw path.
                Uri photo_uri = FileProvider.getUriForFile(this,
                        "push.lite.pelmetra.com.fileprovider", photo_file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                PelmetraLib.showToast(this, "Can't open camera!");
                finish();
            }
        } else {
            PelmetraLib.showToast(this, "Can't open camera!");
            finish();
        }
    }

    private File createImageFile() throws IOException {
        // Create file name
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = dateFormat.format(new Date());
        // The prefix is "JPEG_" plus the local time in yyyyMMdd_HHmmss form and a trailing
        // underscore; createTempFile adds a generated unique part and ".jpg", so two captures in
        // the same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external pictures folder; if null is returned, createTempFile falls back to
        // the system temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir/* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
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
        if (requestCode == REQUEST_CAMERA_PERMISSIONS)
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.i(TAG, "onPermissionsGranted()");
        // Re-checks the whole set that hasCameraPermissions asks for, so the camera starts only
        // once CAMERA and, without SDK_API_33, WRITE_EXTERNAL_STORAGE are both held; otherwise
        // this returns and the activity stays open.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)
                || (!PelmetraLib.SDK_API_33
                && !EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
            return;
        goScan();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.i(TAG, "onPermissionsDenied()");
        // Result 1 means refused; the request code passed here is not read.
        onActivityResult(REQUEST_CAMERA_PERMISSIONS, 1, null);
    }

    @AfterPermissionGranted(REQUEST_CAMERA_PERMISSIONS)
    private boolean hasCameraPermissions() {
        Log.v(TAG, "hasCameraPermissions()");

        String perms[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // When PelmetraLib.SDK_API_33 is set, only CAMERA is checked and requested.
        if (PelmetraLib.SDK_API_33)
            perms = new String[]{Manifest.permission.CAMERA};

        if (!EasyPermissions.hasPermissions(this, perms))
        {
            // Ask for the permissions
            Log.v(TAG, "hasCameraPermissions()  aaa");

            // Unlike the asked-flag check in onCreate, the request below is made on every call
            // where the permissions are missing, whether asked before or not.
            if (!hasAsked)
            {
                Log.v(TAG, "hasCameraPermissions()  aaa hasAsked = true;");
                settings.edit().putString(PREF_HAS_ASKED, "true").commit();
            }
            EasyPermissions.requestPermissions(this, getString(R.string.request_permission), REQUEST_CAMERA_PERMISSIONS, perms);
            return false;
        }
        else
        {
            Log.v(TAG, "hasCameraPermissions()  zzz");
            return true;
        }
    }
}

/*
 * Reads a release-note web page to learn the newest app version and, when it differs from the
 * installed one, shows a dialog offering to skip it or open the store listing. The constructor
 * reads the installed versionName and stops if it has more than three dot-separated parts. It then
 * loads the version the user last skipped from shared preferences and starts
 * GetGooglePlayDetailTask. The task fetches the page off the main thread, and onPostExecute
 * extracts the version and release notes and decides whether to prompt. Skip stores the page's
 * version so that it is not offered again, and Update opens the store page.
 */
package push.lite.pelmetra.com;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

public class CheckNewVersion implements TypeDefine {
    private static final String TAG = "CheckNewVersion";
    private SharedPreferences settings;
    /**
     * Stays "" if the package lookup fails; "" splits into one part, so the check still runs and
     * IsLatestVersion returns false.
     */
    private String AppVersion = "";
    private String CheckedVersion = "";
    private String PlayVersion = "";
    private final Context mContext;
    /**
     * Hard-coded false, so every log call guarded by it is skipped.
     */
    private boolean DEBUG = false;

    public CheckNewVersion(Context context) {
        mContext = context;

        try {
            // The ComponentName is used only to read back the context's package name.
            ComponentName cn = new ComponentName(mContext, "");
            AppVersion = mContext.getPackageManager().getPackageInfo(
                    cn.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String[] s = AppVersion.split("\\.");

        if (DEBUG)
            Log.v(TAG, "CheckNewVersion appVersion=" + AppVersion);

        if (s.length > 3)
            return;

        settings = mContext.getSharedPreferences(
                "EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);

        CheckedVersion = settings
                .getString("APP_CHECK_VERSION_BY_USER", "");

        if (DEBUG)
            Log.v(TAG, "CheckedVersion=" + CheckedVersion);

        // The single empty-string parameter is ignored by doInBackground.
        PelmetraLib.executeAsyncTask(new GetGooglePlayDetailTask(), new String[]{""});
    }

    /**
     * True only when the installed version is strictly newer. Parts are compared in order: major,
     * then minor, then patch. Fewer than three parts or non-numeric text gives false.
     */
    private boolean IsLatestVersion() {
        boolean b = false;
        int iAPP, iPLA;

        try {
            String VersionInfo[] = AppVersion.split("\\.");
            // The weighted sums are only logged; the result comes from compareVersionParts. A
            // version with fewer than three parts, such as "1.2", throws here on index 2 and
            // yields false.
            iAPP = (Integer.parseInt(VersionInfo[0])) * 100 + (Integer.parseInt(VersionInfo[1])) * 10 + Integer.parseInt(VersionInfo[2]);

            if (DEBUG)
                Log.d(TAG, "iAPP = " + iAPP);

            String Ver_info[] = PlayVersion.split("\\.");
            iPLA = (Integer.parseInt(Ver_info[0])) * 100 + (Integer.parseInt(Ver_info[1])) * 10 + Integer.parseInt(Ver_info[2]);

            if (DEBUG)
                Log.d(TAG, "iPLA = " + iPLA);
            // Example: app 2.1.0 against page 2.0.9 has equal majors, then minor 1 > 0, so the
            // result is 1 and b is true.
            b = compareVersionParts(VersionInfo, Ver_info) > 0;
        } catch (Exception e) {
        }

        return b;
    }

    /**
     * Returns 1 or -1 at the first of the three leading parts that differ, or 0 if all match;
     * later parts are ignored and non-numeric text throws to the caller. Example: 1.10.0 against
     * 1.9.5 gives 10 > 9, so 1.
     */
    private static int compareVersionParts(String[] a, String[] p) {
        for (int k = 0; k < 3; k++) {
            int x = Integer.parseInt(a[k]);
            int y = Integer.parseInt(p[k]);
            if (x != y)
                return x > y ? 1 : -1;
        }
        return 0;
    }

    public class GetGooglePlayDetailTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String uriAPI = "http://download.vendor.example/Android/release_note.htm";
                if (DEBUG)
                    Log.v(TAG, "GetGooglePlayDetailTask uriAPI=" + uriAPI);
                // Returns null on any exception, and onPostExecute stops on null.
                return PelmetraLib.GetHttpResponseUTF8(uriAPI, null, null);
            } catch (Exception e) {
                Log.e(TAG, "GetGooglePlayDetailTask E=" + e.toString());
                PelmetraLib.ELog(mContext, "GetGooglePlayDetailTask doInBackground()", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (DEBUG)
                Log.i(TAG, "GetGooglePlayDetailTask result=" + result);

            if (result == null)
                return;

            try {
                // The search finds the keyword, then its ">V", and takes the text from after the
                // "V" up to the next "<": "<div id='latestVersion'>V2.3.1</div>" gives "2.3.1". If
                // the keyword is absent, i is -1 and the ">V" search starts at the top of the
                // page.
                String keyword = "<div id='latestVersion'>V";
                int i = result.indexOf(keyword);
                i = result.indexOf(">V", i + 1);
                int j = result.indexOf("<", i + 1);
                PlayVersion = result.substring(i + 2, j).trim();

                if (DEBUG)
                    Log.d(TAG, "Google PlayVersion='" + PlayVersion + "'");

                if (DEBUG)
                    Log.d(TAG, "AppVersion='" + AppVersion + "'");

                if (DEBUG)
                    Log.d(TAG, "CheckedVersion='" + CheckedVersion + "'");

                // No dialog for an empty version or for the version the user chose to skip.
                if (PlayVersion.equals("") || PlayVersion.equals(CheckedVersion)) {
                    if (DEBUG)
                        Log.d(TAG, "CheckedVersion='" + CheckedVersion
                                + "' return!!!");
                    return;
                }

                // No dialog when the installed version is numerically newer than the page's.
                if (IsLatestVersion()) {
                    if (DEBUG)
                        Log.d(TAG, "Now AppVersion='" + AppVersion
                                + "' bigger than PlayVersion='" + PlayVersion
                                + "' return!!!");
                    return;
                }

                // With textually equal versions there is no dialog; otherwise the dialog shows
                // whenever IsLatestVersion returned false, including when either version failed to
                // parse.
                if (PlayVersion.equals(AppVersion)) {
                    if (DEBUG)
                        Log.d(TAG, "pass!!!");
                    return;
                }

                String s = "";
                String str = "<div id='release_eng'>";
                i = result.indexOf(str);
                // A tag that is absent, or that sits at index 0, leaves the message empty.
                if (i > 0) {
                    j = result.indexOf("</div>", i + 1);
                    if (j > 0) {
                        // 22 is the length of "<div id='release_eng'>", so the note starts right
                        // after the tag; each <br> becomes a newline.
                        s = result.substring(i + 22, j).trim();
                        s = s.replace("<br>", "\n");
                        s = s + "\n";
                    }
                }

                if (DEBUG)
                    Log.w(TAG, "release note = '" + s + "'");

                Log.i(TAG, "show dialog!!!");

                final String s1 = s;
                // The title fills the newVersion format string with the page version.
                PelmetraLib.NewAlertDialogBuilder(mContext)
                        .setTitle(String.format(mContext.getString(R.string.newVersion), PlayVersion))
                        .setMessage(s1)
                        .setNegativeButton(R.string.skip,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        skipThisVersion();
                                    }
                                })
                        .setPositiveButton(R.string.update,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        showGooglePlayDownload();
                                    }
                                }).show();
            } catch (Exception e) {

                Log.e(TAG, "GetGooglePlayDetailTask e=" + e.toString());

                e.printStackTrace();
            }
        }
    }

    private void showGooglePlayDownload() {
        if (DEBUG)
            Log.v(TAG, "showGooglePlayDownload()");

        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);

        browserIntent.setData(Uri
                .parse("market://details?id=push.lite.pelmetra.com"));

        mContext.startActivity(browserIntent);
    }

    private void skipThisVersion() {
        if (DEBUG)
            Log.v(TAG, "Skip to save checked play version:" + PlayVersion);

        // The stored value is compared with the page version on the next check, so Skip hides only
        // this exact version string.
        settings.edit().putString("APP_CHECK_VERSION_BY_USER", PlayVersion).commit();
    }
}

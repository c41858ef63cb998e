package push.lite.pelmetra.com;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PelmetraLib implements TypeDefine, TypeDefineAVC {

    /**
     * Status of the most recent request made through this class, shared by all callers. It is
     * reset to 0 at the start of each request, so 0 afterwards means no status line arrived, and
     * it is set to 408 on connect or read timeouts. showToastHttpErr reads it to pick its message.
     */
    public static int iResponseStatusCode = 0;
    public static String pref_cloud_username = "";
    public static String pref_sound_duration = "1";
    public static String pref_sound_tones = "res/raw/pva1.wav";
    /**
     * Fixed at class load. It chooses between the HttpURLConnection path and the Apache client
     * path in the request methods.
     */
    public static boolean SDK_API_26 = Build.VERSION.SDK_INT >= 26;
    public static boolean SDK_API_30 = Build.VERSION.SDK_INT >= 30;

    /**
     * Returns the body of a 200 response, or null for any other status or failure. userPass goes
     * after "Basic " as given, so it must already be encoded. timeOOO is in milliseconds and
     * applies separately to the connect and to each read.
     */
    public static synchronized byte[] GetHttpUrlBitmap(String URL, String userPass, int timeOOO) {
        byte[] bitmap = null;
        try {
            iResponseStatusCode = 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(URL).openConnection();
            conn.setConnectTimeout(timeOOO);
            conn.setReadTimeout(timeOOO);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Authorization", "Basic " + userPass);
            conn.setDoInput(true);
            iResponseStatusCode = conn.getResponseCode();
            if (iResponseStatusCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();
                bitmap = baos.toByteArray();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e1) {
            iResponseStatusCode = 408; //http.HTTP_CLIENT_TIMEOUT;
            e1.printStackTrace();
        } catch (ConnectTimeoutException e2) {
            iResponseStatusCode = 408; //http.HTTP_CLIENT_TIMEOUT;
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return (bitmap);
    }

    /**
     * Writes the whole body of a 200 response to FileName and returns "0\nOK". Another status
     * gives "<code>\n<message>". An exception gives null, with iResponseStatusCode left at 0 or
     * 408.
     */
    public static synchronized String SetHttpResponseFile(String url, String FileName, String userPass) {
        String str = null;
        try {
            iResponseStatusCode = 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestProperty("Accept", "*/*");
            if (userPass != null)
                conn.setRequestProperty("Authorization", "Basic " + userPass);
            conn.setDoInput(true);
            conn.connect();
            iResponseStatusCode = conn.getResponseCode();
            if (iResponseStatusCode == HttpURLConnection.HTTP_OK) {
                // The file is created only once the status is 200, so a failed request leaves any
                // existing file untouched.
                FileOutputStream fos = new FileOutputStream(FileName);
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int count;
                // read() returns -1 at end of stream and cannot return 0 with a non-empty buffer,
                // so > 0 ends the copy at the same point.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                str = "0\nOK";
            } else {
                str = String.valueOf(conn.getResponseCode()) + "\n" + conn.getResponseMessage();
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e1) {
            iResponseStatusCode = 408; //http.HTTP_CLIENT_TIMEOUT;
            e1.printStackTrace();
        } catch (ConnectTimeoutException e2) {
            iResponseStatusCode = 408; //http.HTTP_CLIENT_TIMEOUT;
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return (str);
    }

    /**
     * Returns the body of a 200 response, otherwise null. From API 26 on, the whole request goes
     * to GetHttpUrlResponse with a 15000 ms timeout. The Apache client code below runs only on
     * older releases.
     */
    public static synchronized String GetHttpResponse(String fullUrl, String authString, LiveOO o) {
        if (SDK_API_26) {
            return GetHttpUrlResponse(fullUrl, authString, o, 15000);
        } else {
            try {
                String strResult = null;
                iResponseStatusCode = 0;

                HttpGet httpRequest = new HttpGet(fullUrl);
                if (authString != null)
                    httpRequest.addHeader("Authorization", "Basic " + authString);
                // CloudAccount is sent only for cloud entries and carries the configured cloud
                // user name in Base64.
                if (o != null)
                    if (o.IsCloud) {
                        httpRequest.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                    }
                // Login requests carry a ConnIP header when getNetworkConnIPInfo yields a
                // non-empty value. o may be null here.
                if (fullUrl.contains("/Login.cgi")) {
                    String ConnIP = PelmetraLib.getNetworkConnIPInfo(o);
                    if (!ConnIP.isEmpty()) {
                        httpRequest.addHeader("ConnIP", ConnIP);
                    }
                }
                BasicHttpParams mTimeOut = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(mTimeOut, 15000);
                HttpConnectionParams.setSoTimeout(mTimeOut, 15000);
                HttpClient httpClient = new DefaultHttpClient(mTimeOut);
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                iResponseStatusCode = httpResponse.getStatusLine().getStatusCode();
                // The status is also copied onto the entry, because iResponseStatusCode is
                // overwritten by the next request from any caller.
                if (o != null)
                    o.iCGIRetCode = httpResponse.getStatusLine().getStatusCode();
                if (iResponseStatusCode == HttpStatus.SC_OK) {
                    // Without a charset argument, EntityUtils uses the charset from Content-Type
                    // and falls back to ISO-8859-1. GetHttpResponseUTF8 differs only in falling
                    // back to UTF-8.
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
                return (strResult);
            } catch (RuntimeException e) {
                Log.e("AAA", "GetHttpResponse xxx e=" + e.toString());
                e.printStackTrace();
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                iResponseStatusCode = 408; //http.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
                Log.e("AAA", "GetHttpResponse zzz e=" + e.toString());
                e.printStackTrace();
            }
            return (null);
        }
    }

    public static synchronized String GetHttpResponseUTF8(String fullUrl, String authString, LiveOO o) {
        if (SDK_API_26) {
            return GetHttpUrlResponse(fullUrl, authString, o, 15000);
        } else {
            try {
                String strResult = null;
                iResponseStatusCode = 0;

                HttpGet httpRequest = new HttpGet(fullUrl);
                if (authString != null)
                    httpRequest.addHeader("Authorization", "Basic " + authString);
                if (o != null)
                    if (o.IsCloud) {
                        httpRequest.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                    }
                if (fullUrl.contains("/Login.cgi")) {
                    String ConnIP = PelmetraLib.getNetworkConnIPInfo(o);
                    if (!ConnIP.isEmpty()) {
                        httpRequest.addHeader("ConnIP", ConnIP);
                    }
                }
                BasicHttpParams mTimeOut = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(mTimeOut, 15000);
                HttpConnectionParams.setSoTimeout(mTimeOut, 15000);
                HttpClient httpClient = new DefaultHttpClient(mTimeOut);

                HttpResponse httpResponse = httpClient.execute(httpRequest);

                iResponseStatusCode = httpResponse.getStatusLine().getStatusCode();
                if (o != null)
                    o.iCGIRetCode = httpResponse.getStatusLine().getStatusCode();
                if (iResponseStatusCode == HttpStatus.SC_OK)
                    strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                return (strResult);
            } catch (RuntimeException e) {
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                iResponseStatusCode = 408; //http.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
            }
            return (null);
        }
    }

    /**
     * On API 26 and later this waits 6000 ms. On older releases the Apache client waits 15000 ms
     * for the connect and for each read.
     */
    public static String GetHttpResponseLong(String fullUrl, String authString, LiveOO o) {
        if (SDK_API_26) {
            return GetHttpUrlResponse(fullUrl, authString, o, 6 * 1000);
        } else {
            try {
                String strResult = null;
                iResponseStatusCode = 0;

                HttpGet httpRequest = new HttpGet(fullUrl);

                if (authString != null)
                    httpRequest.addHeader("Authorization", "Basic " + authString);
                if (o != null)
                    if (o.IsCloud) {
                        httpRequest.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                    }
                if (fullUrl.contains("/Login.cgi")) {
                    String ConnIP = PelmetraLib.getNetworkConnIPInfo(o);
                    if (!ConnIP.isEmpty()) {
                        httpRequest.addHeader("ConnIP", ConnIP);
                    }
                }
                BasicHttpParams mTimeOut = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(mTimeOut, 15000);
                HttpConnectionParams.setSoTimeout(mTimeOut, 15000);
                HttpClient httpClient = new DefaultHttpClient(mTimeOut);
                HttpResponse httpResponse = httpClient.execute(httpRequest);

                iResponseStatusCode = httpResponse.getStatusLine().getStatusCode();
                if (o != null)
                    o.iCGIRetCode = httpResponse.getStatusLine().getStatusCode();
                if (iResponseStatusCode == HttpStatus.SC_OK) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
                return (strResult);
            } catch (RuntimeException e) {
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                iResponseStatusCode = 408; //http.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
            }
            return (null);
        }
    }

    /**
     * Same request as GetHttpResponse, with 6000 ms connect and read timeouts on both paths.
     */
    public static String GetHttpResponseQuick(String fullUrl, String authString, LiveOO o) {
        if (SDK_API_26) {
            return GetHttpUrlResponse(fullUrl, authString, o, 6 * 1000);
        } else {
            try {
                String strResult = null;
                iResponseStatusCode = 0;

                HttpGet httpRequest = new HttpGet(fullUrl);
                if (authString != null)
                    httpRequest.addHeader("Authorization", "Basic " + authString);
                if (o != null)
                    if (o.IsCloud) {
                        httpRequest.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                    }
                if (fullUrl.contains("/Login.cgi")) {
                    String ConnIP = PelmetraLib.getNetworkConnIPInfo(o);
                    if (!ConnIP.isEmpty()) {
                        httpRequest.addHeader("ConnIP", ConnIP);
                    }
                }
                //========================================================
                // 設定timeout有兩個基本的屬性，
                // 分別是connection time out 和 socket time out。
                // connection time out：is the timeout in miliseconds until the connection is established；
                // socket time out：is the timeout for waiting for data。
                // 簡單來說，前者是連接上所需時間，後者是接受資料所需時間
                //========================================================
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 6 * 1000);
                HttpConnectionParams.setSoTimeout(params, 6 * 1000);
                HttpClient httpClient = new DefaultHttpClient(params);

                HttpResponse httpResponse = httpClient.execute(httpRequest);

                iResponseStatusCode = httpResponse.getStatusLine().getStatusCode();
                if (o != null)
                    o.iCGIRetCode = httpResponse.getStatusLine().getStatusCode();
                if (iResponseStatusCode == HttpStatus.SC_OK) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
                return (strResult);
            } catch (RuntimeException e) {
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                iResponseStatusCode = 408; //http.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
            }
            return (null);
        }
    }

    /**
     * Returns the raw bytes of a 200 response, or null. No CloudAccount or ConnIP headers are
     * added. API 26 and later use 6000 ms, and the older path uses 15000 ms.
     */
    public static byte[] GetHttpBitmap(String fullUrl, String authString) {
        if (SDK_API_26) {
            return GetHttpUrlBitmap(fullUrl, authString, 6 * 1000);
        } else {
            try {
                byte[] bitmap = null;
                iResponseStatusCode = 0;

                HttpGet httpRequest = new HttpGet(fullUrl);
                if (authString != null)
                    httpRequest.addHeader("Authorization", "Basic " + authString);
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 15000);
                HttpConnectionParams.setSoTimeout(params, 15000);

                HttpClient httpClient = new DefaultHttpClient(params);
                HttpResponse httpResponse = httpClient.execute(httpRequest);

                iResponseStatusCode = httpResponse.getStatusLine().getStatusCode();
                if (iResponseStatusCode == HttpStatus.SC_OK) {
                    bitmap = EntityUtils.toByteArray(httpResponse.getEntity());
                }
                return bitmap;
            } catch (RuntimeException e) {
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                iResponseStatusCode = 408; //http.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
            }
            return (null);
        }
    }

    public static String GetHttpsResponse(String fullUrl) {
        return GetHttpsUrlResponse(fullUrl);
    }

    /**
     * Unlike the HTTP readers, a non-200 status returns "<code>\n<message>" instead of null, so
     * callers must check iResponseStatusCode to tell a body from an error. A URL that does not
     * open an HttpsURLConnection fails the cast and returns null.
     */
    public static String GetHttpsResponse(String fullUrl, int timeOut) {
        try {
            String result = null;
            iResponseStatusCode = 0;
            HttpsURLConnection conn = (HttpsURLConnection) new URL(fullUrl).openConnection();
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestProperty("Accept", "*/*");
            conn.setDoInput(true);
            iResponseStatusCode = conn.getResponseCode();
            if (iResponseStatusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                try {
                    while ((line = in.readLine()) != null) {
                        // Every line, including the last, ends in "\n" whatever terminator the
                        // server sent. A read error stops the loop, and the text gathered so far
                        // is still returned.
                        response.append(line + "\n");
                    }
                    in.close();
                } catch (Exception e) {

                }
                result = response.toString();
            } else {
                result = String.valueOf(conn.getResponseCode()) + "\n" + conn.getResponseMessage();
            }
            return (result);
        } catch (RuntimeException e) {
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            iResponseStatusCode = 408; //http.HTTP_CLIENT_TIMEOUT;
        } catch (Exception e) {
        }
        return (null);
    }

    public static Bitmap EncodeAsBitmap(String barCodeText) throws WriterException {
        BitMatrix result;
        try {
            Map<EncodeHintType, Object> hints = null;
            // A one-module margin keeps more of the 400-pixel square for the code itself.
            int codeMargin = 1;
            int codeSize = 400;
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, codeMargin); // default is 4
            result = new MultiFormatWriter().encode(barCodeText, BarcodeFormat.QR_CODE, codeSize, codeSize, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are laid out row by row: with w = 400, module (3, 2) lands at index 2 × 400 +
            // 3 = 803.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static void showToastHttpErr(Context c, LiveOO o) {
        try {
            if (null != c) {
                Log.d("KKK", "PelmetraLib.showToastHttpErr() iResponseStatusCode=" + iResponseStatusCode);
                if (null != o)
                    Log.i("KKK", "o.IP=" + o.IP + ", o.mac=" + o.MAC);
                int messageId = R.string.errIPAdd;
                // Any other status, including 0 and the 408 set on timeouts, falls back to the
                // generic address message.
                switch (iResponseStatusCode) {
                    case 401:
                        messageId = R.string.errHttp401;
                        break;
                    case 403:
                        messageId = R.string.msg_forbidden;
                        break;
                    case 503:
                        messageId = R.string.fwUpgrading;
                        break;
                }
                String message = null;
                if (null == o) {
                    message = c.getString(messageId);
                    toastShow(c, message, Toast.LENGTH_LONG);
                } else {
                    String strTitle = c.getString(messageId);
                    strTitle += "\n" + o.Title;
                    // The address is shown only when it is not the loopback address.
                    if (o.URI.indexOf("127.0.0.1") == -1) {
                        strTitle += "(" + o.URI + ")";
                    }
                    toastShow(c, strTitle, Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void showToastHttpErrAndCheck192168(Context c, LiveOO o) {
        try {
            // When isUseMobileLink_192_168 reports true, a dialog replaces the toast. Its OK
            // button only dismisses it.
            if (true == isUseMobileLink_192_168(c, o)) {
                PelmetraLib.NewAlertDialogBuilder(c)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.errIP192168)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            } else {
                showToastHttpErr(c, o);
            }
        } catch (Exception e) {
        }
    }

    public static void toastShow(Context c, String msg, int show) {
        try {
            // From API 30 on, the toast is shown unmodified. Below that, the 16 sp size depends on
            // the toast view being a LinearLayout whose first child is the TextView. Any cast or
            // null failure is swallowed, and the toast is then not shown.
            if (SDK_API_30) {
                Toast.makeText(c, msg, show).show();
            } else {
                final Toast toast = Toast.makeText(c, msg, show);
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setTextSize(16);
                toast.show();
            }
        } catch (Exception e) {

        }
    }

    private static boolean mediaPlaying = false;
    private static boolean mediaStop = false;
    private static boolean MediaPlayerErrorFlag = false;
    private static MediaPlayer mMediaPlayer = null;

    public static void PlayAlarmVoice(final Context c, int raw_id) {
        try {
            // Raising mediaStop first asks any playback loop already running to end. This call is
            // still dropped while mediaPlaying is true, so a new sound starts only on a later
            // call.
            mediaStop = true;
            if (mediaPlaying)
                Log.w("KKK", "Audio Playing so return!!!");
            else {
                // A raw_id of 0 means use the tone saved in preferences, which are reloaded first.
                // Any other value is mapped through getSoundTonesIndex.
                if (raw_id == 0) {
                    SharedPreferences pref = c.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
                    updatePref(pref);
                    raw_id = getSoundTones();
                } else {
                    raw_id = getSoundTonesIndex(raw_id);
                }
                Log.v("KKK", "PlayAlarmVoice play audio ~~~ (error:" + MediaPlayerErrorFlag + ") " + raw_id);
                if (MediaPlayerErrorFlag) {
                    playAudioTrack(c, raw_id);
                } else {
                    playMediaPlayer(c, raw_id);
                }
            }
        } catch (Exception e) {
            Log.e("KKK", "PlayAlarmVoice e=" + e.toString());
            e.printStackTrace();
        }
    }

    public static int getSoundDuration() {
        int duration_time = 1;
        try {
            duration_time = Integer.parseInt(PelmetraLib.pref_sound_duration);
            // Only 1 to 10 is accepted. Zero, negative values, 11 and up, and text that is not a
            // number all give 1.
            if (duration_time <= 0)
                duration_time = 1;
            else if (duration_time >= 11)
                duration_time = 1;
        } catch (Exception e) {
            duration_time = 1;
        }

        return duration_time;
    }

    public static int getSoundTones() {
        String id = PelmetraLib.pref_sound_tones;
        //res/raw/pva1.wav -> 1
        //res/raw/pva10.wav -> 10
        id = id.replace("res/raw/pva", "").replace(".wav", "");
        // A value not in the res/raw/pvaN.wav form makes parseInt throw. PlayAlarmVoice catches
        // that and plays nothing.
        int IntID = Integer.parseInt(id);
        return getSoundTonesIndex(IntID);
    }

    private static void playMediaPlayer(final Context c, int sound_id) {
        try {
            // This is set before anything can fail, so PlayAlarmVoice refuses overlapping alarms.
            // clearMediaPlayer sets it back to false on every exit path.
            mediaPlaying = true;
            mMediaPlayer = new MediaPlayer();
            // create() returns a player that is already prepared, or null if it fails. It is
            // stopped and prepared again because the stream type set on the next line must be
            // applied before prepare(). A null result fails at setAudioStreamType and lands in the
            // catch below.
            mMediaPlayer = MediaPlayer.create(c, sound_id);
            if (null != mMediaPlayer)
                mMediaPlayer.stop();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // Looping keeps the tone going until the countdown below calls clearMediaPlayer.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();  // prepare() -> start()
            Log.i("KKK", "PelmetraLib mMediaPlayer.prepare()");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaPlayer.start();
                        Log.i("KKK", "PelmetraLib mMediaPlayer.start()");
                        int powercount = getSoundDuration();
                        Log.i("KKK", "PelmetraLib mMediaPlayer.start() duration=" + powercount + " sec.");
                        mediaStop = false;
                        Log.d("KKK", "Runnable() run()... " + powercount);
                        // Each step waits 760 ms, so a duration of 3 ends the looping sound after
                        // about 2.3 seconds unless mediaStop is raised first.
                        while (powercount > 0 && !mediaStop) {
                            powercount--;
                            Log.d("KKK", "Runnable() run()... " + powercount);
                            Thread.sleep(760);
                        }
                        Log.v("KKK", "PelmetraLib clearMediaPlayer()");
                        clearMediaPlayer();
                        Log.v("KKK", "PelmetraLib mMediaPlayer.release()");
                    } catch (Exception e) {
                        e.printStackTrace();
                        clearMediaPlayer();
                    }
                }
            }).start();
        } catch (Exception e) {
            // Once this is set, every later alarm in this process goes through playAudioTrack.
            // Nothing in this class clears the flag.
            MediaPlayerErrorFlag = true;
            e.printStackTrace();
            clearMediaPlayer();
            LOG(LL.E, "PelmetraLib", "PelmetraLib mMediaPlayer e=" + e.toString());
        }
    }

    private static void clearMediaPlayer() {
        try {
            if (null != mMediaPlayer) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlaying = false;
    }

    private static void playAudioTrack(Context c, int sound_id) {

        int duration = 0;
        int whatreads = 0;
        int written = 0;
        int sample_rate = 1;
        sample_rate = sample_rate * 12000;
        // At 12000 Hz, stereo, 16-bit, the track consumes 12000 × 2 × 2 = 48000 bytes per second,
        // so one full 44146-byte chunk is a little under a second of sound.
        byte[] Data = new byte[44146];
        try {
            mediaPlaying = true;
            // Streams the raw resource data into the AudioTrack
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_NOTIFICATION, sample_rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 8000, AudioTrack.MODE_STREAM);
            LOG(LL.V, "PelmetraLib", "playAudioTrack() 000");
            audioTrack.play();
            mediaStop = false;
            duration = getSoundDuration();
            // Each pass reopens the raw resource and streams it from the start, so the sound plays
            // duration times back to back. Once mediaStop is set, each remaining pass breaks on
            // its first read without writing.
            while (duration > 0) {
                duration--;
                InputStream is = c.getResources().openRawResource(sound_id);
                while (true) {
                    whatreads = is.read(Data);
                    if (whatreads == -1 || mediaStop)
                        break;
                    written = audioTrack.write(Data, 0, whatreads);
                    LOG(LL.V, "PelmetraLib", "audioTrack.write(" + whatreads + ") -> " + written);
                }
            }
            audioTrack.stop();
            audioTrack.release();
            LOG(LL.V, "PelmetraLib", "PelmetraLib AudioTrack.release()");
        } catch (Exception e) {
            LOG(LL.E, "PelmetraLib", "PelmetraLib mMediaPlayer e=" + e.toString());
            e.printStackTrace();
        }
        // This is reached after success and after an exception alike, so a failed AudioTrack does
        // not block later alarms.
        mediaPlaying = false;
    }
}

/*
 * Static helper class for a camera and recorder viewer. It keeps the selected device record and
 * settings in static fields, and it builds stream, snapshot and camera-control command strings
 * from a device record. It parses the line-based key=value replies that devices send, makes
 * blocking HTTP and HTTPS requests, and edits device lists packed into strings in one shared
 * preference file. Several methods share static state: each request method resets and sets
 * iResponseStatusCode, which the error toasts and the private-network check read later;
 * isNetworkAvailable sets the network flags that getNetworkName reads; the pref_* fields hold
 * stored values only after updatePref runs. The synchronized request methods share the class lock,
 * so they run one at a time.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import com.pelmetra.main.EagleEyes;
import android.content.DialogInterface;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;
import java.util.Locale;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.os.Environment;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import androidx.core.content.FileProvider;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.graphics.Color;
import android.os.StatFs;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import com.google.gson.Gson;
import java.io.FileFilter;
import android.Manifest;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import com.pelmetra.playback.BitmapCacheInfo;
import com.pelmetra.playback.BitmapCacheManager;
import com.pelmetra.widget.EasyPermissions;
import java.util.HashMap;
import android.text.InputFilter;
import android.text.Spanned;
import com.pelmetra.widget.HostnameConnectType;
import com.pelmetra.widget.SystemServiceUtils;
import com.google.common.reflect.TypeToken;
import java.lang.reflect.Type;



public 
class PelmetraLib implements TypeDefine, TypeDefineAVC {
    private static final String TAG = "PelmetraLib";
    private static String GRACE_PelmetraLib_LOG_TAG = "devlog_PelmetraLib";
	/**
	 * Gates LOG and getUsedMemory. AddLogCnt rewrites it on each call, turning it on only when the
	 * counter is exactly 5.
	 */
	private static boolean DEBUG = false;
	private static boolean DEBUG_GRACE = false;
    private static final String DEFAULT_SOUND_TONES = "res/raw/pva1.wav";
    /**
     * isNetworkAvailable sets these two flags from the connectivity service.
     * isUseMobileLink_192_168 and getNetworkName read them, so both see stale values until
     * isNetworkAvailable has run.
     */
    public static boolean isMobileNetworkUsing = false;
    public static boolean isWiFiUsing = false;
    /**
     * When non-empty, getNetworkConnIPInfo adds a PHY- or NAT- prefix to it, and the request
     * methods send the result as the ConnIP header on login requests.
     */
    public static String NetworkConnIP = "";
    public static String NetworkNameInUse = "";
	/**
	 * Status of the latest HTTP request made through this class. Each request method resets it to
	 * 0, then sets it to the server's code on a reply, or to 408 (HTTP_CLIENT_TIMEOUT) on a socket
	 * or connect timeout. All callers share it, so read it right after the call that set it.
	 */
	public static int iResponseStatusCode = 0;
    /**
     * Set by isTablet: the diagonal of this screen in inches, its short-side width derived from
     * that, and the short-side width of a reference 800x1280 screen with a 7-inch diagonal.
     */
    public static double ScreenSizeInches = 0.0;
    public static double ScreenWidthSize = 0.0;
    public static double Nexus7WidthSize = 0.0;
    /**
     * Multiplier that sc() uses to turn layout units into pixels; it stays at 3 until a caller
     * changes it.
     */
    public static float scale = 3.0f;

    // PTZ commands (row index in the PTZ command tables)
    public static final int PTZ_ZOOM_IN = 0;
    public static final int PTZ_ZOOM_OUT = 1;
    public static final int PTZ_FOCUS_NEAR = 2;
    public static final int PTZ_FOCUS_FAR = 3;
    public static final int PTZ_AUTO_TRACKING = 4;
    public static final int PTZ_ZOOM_MAX = 5;
    public static final int PTZ_ZOOM_IN_MORE = 6;
    public static final int PTZ_ZOOM_OUT_MORE = 7;
    public static final int PTZ_GOTO_PRESET1 = 8;
    public static final int PTZ_GOTO_PRESET2 = 9;
    public static final int PTZ_GOTO_PRESET3 = 10;
    public static final int PTZ_GOTO_PRESET4 = 11;
    public static final int PTZ_GOTO_PRESET5 = 12;
    public static final int PTZ_GOTO_PRESET6 = 13;
    public static final int PTZ_SET_PRESET1 = 14;
    public static final int PTZ_SET_PRESET2 = 15;
    public static final int PTZ_SET_PRESET3 = 16;
    public static final int PTZ_SET_PRESET4 = 17;
    public static final int PTZ_SET_PRESET5 = 18;
    public static final int PTZ_SET_PRESET6 = 19;
    public static final int PTZ_MOVE_LEFT_UP = 20;
    public static final int PTZ_MOVE_RIGHT_UP = 21;
    public static final int PTZ_MOVE_LEFT_DOWN = 22;
    public static final int PTZ_MOVE_RIGHT_DOWN = 23;
    public static final int PTZ_MOVE_LEFT = 24;
    public static final int PTZ_MOVE_RIGHT = 25;
    public static final int PTZ_MOVE_UP = 26;
    public static final int PTZ_MOVE_DOWN = 27;
    public static final int PTZ_STOP = 28;
    public static final int PTZ_AUTO_PAN = 29;
    public static final int PTZ_SMART_ZOOM = 30;
    public static final int PTZ_SMART_ZOOM_10 = 31;
    public static final int PTZ_SLOW_SHUTTER_PLUS = 32;
    public static final int PTZ_SLOW_SHUTTER_MINUS = 33;
    public static final int PTZ_FOCUS_ASSIST = 34;
    public static final int PTZ_FACE_RECOG_ON = 35;
    public static final int PTZ_FACE_RECOG_OFF = 36;
    public static final int PTZ_IRIS_IN = 37;
    public static final int PTZ_IRIS_OUT = 38;
    public static final int PTZ_PRESET_GO = 39;
    public static final int PTZ_PRESET_ADD = 40;
    public static final int PTZ_PRESET_DEL = 41;

    /**
     * Shared multi-device item, set either directly or as a clone through the setters below.
     */
    public static MultiDevItemOO mMultiDevItemOO = null;
    /**
     * These defaults hold until updatePref copies stored values over them. All are kept as strings
     * and parsed where they are used, for example in getSoundDuration and getPtzCmdStr, so a
     * stored value that is not a number is handled at the point of use.
     */
    public static String pref_alarmout_duration = "3"; // Unit: second (int)
    public static String pref_cloud_login_status = ""; //(1:Login completely; 0: Not login by manual or auto; Other: Login failed)
    public static String pref_cloud_nickname = "";
    public static String pref_cloud_password = "";
    public static String pref_cloud_username = "";
    public static String pref_playback_duration = "180"; // Unit: second (int)
    public static String pref_record_duration = "30"; // Unit: second (int)
    public static String pref_sequence_time = "3"; // Unit: second (int)
    public static String pref_sound_duration = "1"; // Unit: second (int)
    public static String pref_sound_tones = "res/raw/pva1.wav";
    public static String pref_stream_cache = "200"; // Unit: ms (int)
    public static String pref_stream_cache_size = "128"; // Unit: KB (int)
    public static String pref_turbo_step = "5"; // Value range:1~20 (int)
    public static boolean pref_support_ddns_connect = false;
    /**
     * Evaluated once when the class loads. SDK_API_N is true on platform level N and above, and
     * the version checks below use these flags instead of reading Build again.
     */
    public static boolean SDK_API_21 = Build.VERSION.SDK_INT >= 21;
    public static boolean SDK_API_23 = Build.VERSION.SDK_INT >= 23;
    public static boolean SDK_API_24 = Build.VERSION.SDK_INT >= 24;
	public static boolean SDK_API_26 = (android.os.Build.VERSION.SDK_INT >= 26);
    public static boolean SDK_API_27 = Build.VERSION.SDK_INT >= 27;
    public static boolean SDK_API_28 = Build.VERSION.SDK_INT >= 28;
    public static boolean SDK_API_29 =  Build.VERSION.SDK_INT >= 29;
    public static boolean SDK_API_30 =  Build.VERSION.SDK_INT >= 30;
    public static boolean SDK_API_31 =  Build.VERSION.SDK_INT >= 31;
    public static boolean SDK_API_33 = Build.VERSION.SDK_INT >= 33;
    public static boolean SDK_API_34 = Build.VERSION.SDK_INT >= 34;
    public static boolean SDK_API_35 = (Build.VERSION.SDK_INT >= 35) ? true : false;

    /**
     * The selected device record that screens share. showToastHandler also overwrites it before
     * posting, and the handler reads it back, so a toast request and the selected device use the
     * same slot.
     */
    public static LiveOO mLiveOO = null;
    /**
     * Playback state shared by PlayAlarmVoice, the player thread and clearMediaPlayer.
     * mediaPlaying blocks a second start, mediaStop ends a playing loop early, and
     * MediaPlayerErrorFlag, once a MediaPlayer setup has failed, moves every later alarm to the
     * AudioTrack path for the rest of the process.
     */
    private static boolean mediaPlaying = false;
    private static boolean mediaStop = false;
    private static boolean MediaPlayerErrorFlag = false;
    private static MediaPlayer mMediaPlayer = null;
    /**
     * Counter raised by AddLogCnt. LOG and getUsedMemory also run when it equals 5, even with
     * DEBUG off.
     */
    private static int LogCnt = 0;
    /**
     * Parallel to DVR_COM_STR: same index, same entry. Index 0 is empty, indices 1 to 16 pair with
     * single channels, and the last three pair with the multi-view labels.
     */
    public static final String[] DVR_COM = {"", "37", "38", "39", "3A",
            "3B", "3C", "3D", "3E", "3F",
            "40", "41", "42", "43", "44",
            "45", "46", "1A", "19", "10"};
    public static final String[] DVR_COM_STR = {"", "Channel-1", "Channel-2", "Channel-3", "Channel-4", "Channel-5",
            "Channel-6", "Channel-7", "Channel-8", "Channel-9", "Channel-10",
            "Channel-11", "Channel-12", "Channel-13", "Channel-14", "Channel-15",
            "Channel-16", "4 Cut", "9 Cut", "16 Cut"};

	/**
	 * Product-ID lists used by the is* and getOld* lookups below. Each lookup compares exact
	 * strings, so a suffix letter makes a different entry. One model may appear in several lists,
	 * and each lookup reads only its own list.
	 */
	private static final String[] DVR_793_DEV = {
								   "793",
								   "674",
								   "674A",
								   "674L",
								   "744C",
								   };
	private static final String[] DVR_DEP_DEV = {
		                           "799",
		                           "798A",
		                           "679",
		                           "797A",
		                           "796A",
		                           "677A",
			                       };
	private static final String[] IPCAM_PTZ_DEV = {
			                       "311",
	                               "321",
	                               "323",
	                               "284",
	                               "222",
	                               "AVN263",
	                               "AVN722",
	                               "244",
	                               "361",
	                               "362",
	                               "363A",
	                               "363",
	                               "365",
	                               "366",
	                               "AVM744",
	                               "AVM745",
	                               "231",
	                               };

	private static final String[] OLD_DVR_4CH_DEV = {
										"783",
										"604",
										"604F",
				                        "714",
				                        "724",
				                        "DG0412",
				                        "763",
				                        "764",
				                        "760A",
				                        "761A",
				                        "670",
				                        "671",
				                        "672",
				                        "673",
				                        "674",
				                        "674A",
				                        "792",
				                        };
	private static final String[] OLD_DVR_8CH_DEV = {
			                            "785",
			                            "608",
				                        "716",
				                        "675",
				                        "676",
				                        "677A",
				                        "677L",
				                        "796",
				                        "796A",
				                        "797A",
				                        "756D",
				                        "DG0824",
				                        };
	private static final String[] OLD_DVR_16CH_DEV = {
											"787",
				                            "718",
				                            "616",
				                            "677",
				                            "678",
				                            "679",
				                            "798",
				                            "798A",
				                            "799",
				                            "758D",
				                            "DG1648",
				                            };
	private static final String[] OLD_DVR_JPEG_DEV = {
			                            "787E",
			                            "785E",
			                            "783E",
			                            };
	private static final String[] OLD_DVR_1CH_AUDIO_DEV = {
	                            "733",
					            "944",
					            "945",
					            "946",
					            "311",
					            "321",
					            "202",
					            "212",
					            "604F",
					            "041",
					            "671",
					            "672",
					            "203",
					            "681",
					            "797",
					            "795",
					            "AVM744",
					            };
	private static final String[] OLD_DVR_2CH_AUDIO_DEV = {
				                "732E",
				                "DG0412",
				                "082",
				                };
	private static final String[] OLD_DVR_4CH_AUDIO_DEV = {
				                "DG0824",
				                "608",
				                "DG1648",
				                "616",
				                "718",
				                "714",
				                "724",
				                "764",
				                "673",
				                "674",
				                "683",
				                "793",
				                "798",
				                "796",
				                "798A",
				                "796A",
				                "674A",
				                "799",
				                "797A",
				                "744C",
				                };
	/**
	 * Models that count as old recorders but still channel-independent; isOldDvrChIndep falls back
	 * to this list for the earlier positions of the product table.
	 */
	private static final String[] OLD_DVR_INDEP = {
                                "795",
                                "796",
                                "797",
                                "798",
                                "799",
                                "797A",
                                "798A",
                                "796A",
								"679",
                                "677A",
                                "082"
    };
	private static final String[] DVR_SOLO_DEV = {
                                "675",
                                "755",
                                "677",
								"757",
								"756D",
                                "758D"
                                };
	private static final String[] DVR_OSD_DEV = {
								"798"
							    };
	private static final String[] OLD_DVR_DEP_DEV = {
		                        "783",
			                    "789",
			                    "604",
				                "604F",
				                "714",
				                "724",
				                "DG0412",
				                "763",
								"764",
								"760A",
								"761A",
								"670",
								"671",
				                "672",
				                "673",
								"681",
								"683",
								"041",
			                    };
    /**
     * Command tables indexed by the PTZ_* constants: row N holds the bytes for constant N.
     * getPtzCmdStr picks a table by cmd_type; this one serves the default path and, for its third
     * byte only, the TVI path. Each row byte is written into the command as two hex digits.
     */
    private static final int[][] PTZ_CONTROL_COM =
            {
                    // Old command
                    {0x55, 0x4B, 0xFE, 0xFF}, // Zoom in
                    {0x55, 0x4B, 0xFD, 0xFF}, // Zoom out
                    {0x55, 0x4B, 0xF7, 0xFF}, // Focus near
                    {0x55, 0x4B, 0xFB, 0xFF}, // Focus far
                    {0x55, 0x4B, 0xFF, 0xFD}, // Auto Tracking
                    {0x55, 0x4C, 0xC1, 0xFF}, // Zoom MAX
                    {0x55, 0x4C, 0xC5, 0xFF}, // Zoom IN Step 1
                    {0x55, 0x4C, 0xC6, 0xFF}, // Zoom OUT Step 1
                    {0x3C, 0x50, 0x00, 0x00}, // Tour Preset 1
                    {0x3C, 0x50, 0x01, 0x00}, // Tour Preset 2
                    {0x3C, 0x50, 0x02, 0x00}, // Tour Preset 3
                    {0x3C, 0x50, 0x03, 0x00}, // Tour Preset 4
                    {0x3C, 0x50, 0x04, 0x00}, // Tour Preset 5
                    {0x3C, 0x50, 0x05, 0x00}, // Tour Preset 6
                    {0x3C, 0x51, 0x00, 0x00}, // Go Preset 1
                    {0x3C, 0x51, 0x01, 0x00}, // Go Preset 2
                    {0x3C, 0x51, 0x02, 0x00}, // Go Preset 3
                    {0x3C, 0x51, 0x03, 0x00}, // Go Preset 4
                    {0x3C, 0x51, 0x04, 0x00}, // Go Preset 5
                    {0x3C, 0x51, 0x05, 0x00}, // Go Preset 6
                    {0x55, 0x4B, 0xAF, 0xFF}, // for SP2, PTZ_MOVE_LEFT_UP
                    {0x55, 0x4B, 0x6F, 0xFF}, // for SP2, PTZ_MOVE_RIGHT_UP
                    {0x55, 0x4B, 0x9F, 0xFF}, // for SP2, PTZ_MOVE_LEFT_DOWN
                    {0x55, 0x4B, 0x5F, 0xFF}, // for SP2, PTZ_MOVE_RIGHT_DOWN
                    {0x55, 0x4B, 0xBF, 0xFF}, // for SP2, PTZ_MOVE_LEFT
                    {0x55, 0x4B, 0x7F, 0xFF}, // for SP2, PTZ_MOVE_RIGHT
                    {0x55, 0x4B, 0xEF, 0xFF}, // for SP2, PTZ_MOVE_UP
                    {0x55, 0x4B, 0xDF, 0xFF}, // for SP2, PTZ_MOVE_DOWN
                    {0x55, 0x4B, 0xF,  0xFF}, // for SP2, PTZ_STOP
                    {0x55, 0x4B, 0xFF, 0xEF}, // for SP2, PTZ_AUTO_PAN
                    {0x55, 0x4C, 0xCD, 0xFF}, // for SP2, PTZ_SMART_ZOOM
                    {0x55, 0x4C, 0xCE, 0xFF}, // for SP2, PTZ_SMART_ZOOM_10
                    {0x55, 0x4C, 0xC3, 0xFF}, // for SP2, PTZ_SLOW_SHUTTER_PLUS
                    {0x55, 0x4C, 0xC9, 0xFF}, // for SP2, PTZ_SLOW_SHUTTER_MINUS
                    {0x55, 0x4C, 0xD6, 0x00}, // for SP2, PTZ_FOCUS_ASSIST
                    {0x55, 0x4C, 0xD4, 0x00}, // for SP2, PTZ_FACE_RECOG_ON
                    {0x55, 0x4C, 0xD6, 0x01}, // for SP2, PTZ_FACE_RECOG_OFF
            };

    /**
     * Rows follow the same PTZ_* order, used for cmd_type P-D. Empty rows mark commands with no
     * bytes here; getPtzCmdStr always reads acom[0] to acom[3], so passing such an index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[][] PTZ_PELCO_D_COM = // Pelco D PTZ protocol
            {
                    // New command
                    {0x00, 0x20,   0, 0}, // Zoom in
                    {0x00, 0x40,   0, 0}, // Zoom out
                    {0x01,   0,   0, 0}, // Focus near
                    {0x00, 0x80,   0, 0}, // Focus far
                    {0x40,   0,  48, 48}, // Auto Tracking
                    {0x00, 0x40,   0, 0}, // Zoom MAX (Same with zoom out)
                    {0x00,    7,   0, 92}, // Set preset X
                    {0x00,    7,   0, 89}, // Set preset X
                    {0x00,    7,   0, 1}, // Set preset 1
                    {0x00,    7,   0, 2}, // Set preset 2
                    {0x00,    7,   0, 3}, // Set preset 3
                    {0x00,    7,   0, 4}, // Set preset 4
                    {0x00,    7,   0, 5}, // Set preset 5
                    {0x00,    7,   0, 6}, // Set preset 6
                    {0x00,    3,   0, 1}, // Go preset 1
                    {0x00,    3,   0, 2}, // Go preset 2
                    {0x00,    3,   0, 3}, // Go preset 3
                    {0x00,    3,   0, 4}, // Go preset 4
                    {0x00,    3,   0, 5}, // Go preset 5
                    {0x00,    3,   0, 6}, // Go preset 6
                    {0x00,    4,  32, 32}, // PTZ_MOVE_LEFT_UP
                    {0x00,    2,  32, 32}, // PTZ_MOVE_RIGHT_UP
                    {0x00,    8,  32, 32}, // PTZ_MOVE_LEFT_DOWN
                    {0x00,   16,  32, 32}, // PTZ_MOVE_RIGHT_DOWN
                    {0x00,    4,  32, 32}, // PTZ_MOVE_LEFT
                    {0x00,    2,  32, 32}, // PTZ_MOVE_RIGHT
                    {0x00,    8,  32, 32}, // PTZ_MOVE_UP
                    {0x00,   16,  32, 32}, // PTZ_MOVE_DOWN
                    {0x00,    0,   0, 0}, // PTZ_STOP
                    {0x10,   0,   0, 0}, // PTZ_AUTO_PAN
                    {}, // PTZ_SMART_ZOOM (Not defined)
                    {}, // PTZ_SMART_ZOOM_10  (Not defined)
                    {0x00,    7,   0, 86}, // PTZ_SLOW_SHUTTER_PLUS (Reserved)
                    {0x00,    7,  0, 93}, // PTZ_SLOW_SHUTTER_MINUS (Reserved)
                    {}, // PTZ_FOCUS_ASSIST (Not defined)
                    {}, // PTZ_FACE_RECOG_ON  (Not defined)
                    {}, // PTZ_FACE_RECOG_OFF  (Not defined)
            };

    /**
     * Same row order as the P-D table and used for cmd_type P-P, whose checksum is an XOR rather
     * than a sum.
     */
    private static final int[][] PTZ_PELCO_P_COM = // Pelco P PTZ protocol
            {
                    // New command
                    {0x00, 0x20,   0, 0}, // Zoom in
                    {0x00, 0x40,   0, 0}, // Zoom out
                    {0x01,   0,   0, 0}, // Focus near
                    {0x02,   0,   0, 0}, // Focus far
                    {0x40,   0,  48, 48}, // Auto Tracking
                    {0x00, 0x40,   0, 0}, // Zoom MAX (Same with zoom out)
                    {0x00,    7,   0, 92}, // Set preset X
                    {0x00,    7,   0, 89}, // Set preset X
                    {0x00,    7,   0, 1}, // Set preset 1
                    {0x00,    7,   0, 2}, // Set preset 2
                    {0x00,    7,   0, 3}, // Set preset 3
                    {0x00,    7,   0, 4}, // Set preset 4
                    {0x00,    7,   0, 5}, // Set preset 5
                    {0x00,    7,   0, 6}, // Set preset 6
                    {0x00,    3,   0, 1}, // Go preset 1
                    {0x00,    3,   0, 2}, // Go preset 2
                    {0x00,    3,   0, 3}, // Go preset 3
                    {0x00,    3,   0, 4}, // Go preset 4
                    {0x00,    3,   0, 5}, // Go preset 5
                    {0x00,    3,   0, 6}, // Go preset 6
                    {0x00,    4,  32, 32}, // PTZ_MOVE_LEFT_UP
                    {0x00,    2,  32, 32}, // PTZ_MOVE_RIGHT_UP
                    {0x00,    8,  32, 32}, // PTZ_MOVE_LEFT_DOWN
                    {0x00,   16,  32, 32}, // PTZ_MOVE_RIGHT_DOWN
                    {0x00,    4,  32, 32}, // PTZ_MOVE_LEFT
                    {0x00,    2,  32, 32}, // PTZ_MOVE_RIGHT
                    {0x00,    8,  32, 32}, // PTZ_MOVE_UP
                    {0x00,   16,  32, 32}, // PTZ_MOVE_DOWN
                    {0x00,    0,   0, 0}, // PTZ_STOP
                    {0x20,   0,   0, 0}, // PTZ_AUTO_PAN
                    {},  // PTZ_SMART_ZOOM (Not defined)
                    {},  // PTZ_SMART_ZOOM_10  (Not defined)
                    {0x00,    7,   0, 86}, // PTZ_SLOW_SHUTTER_PLUS (Reserved)
                    {0x00,    7,  0, 93}, // PTZ_SLOW_SHUTTER_MINUS (Reserved)
                    {},  // PTZ_FOCUS_ASSIST (Not defined)
                    {},  // PTZ_FACE_RECOG_ON  (Not defined)
                    {},  // PTZ_FACE_RECOG_OFF  (Not defined)
            };

    /**
     * Seven-byte rows for cmd_type S-T. All seven bytes are written, but only the first six go
     * into the checksum sum with the speed.
     */
    private static final int[][] PTZ_SAMSUNG_T_COM = // Samsung PTZ protocol
            {
                    // New command
                    {0x0, 0x20, 0,   0, 4, 0, 175}, // Zoom in
                    {0x0, 0x40, 0,   0, 4, 0, 175}, // Zoom out
                    {0x2, 0,    6,   0, 0, 0, 175}, // Focus near
                    {0x1, 0,    6,   0, 0, 0, 175}, // Focus far
                    {   0,   0,  0,    0, 0, 0, 0},// Auto Tracking - NOT SUPPORT.
                    {0x0, 0x40, 0,   0, 2, 0, 175}, // Zoom MAX (Same with zoom out)
                    {}, // Set preset X - NOT SUPPORT.
                    {}, // Set preset X - NOT SUPPORT.
                    {0x0,    7,  0x0,   0, 0, 0, 175}, // Set preset 1
                    {0x0,    7,  0x1,   0, 0, 0, 175}, // Set preset 2
                    {0x0,    7,  0x2,   0, 0, 0, 175}, // Set preset 3
                    {0x0,    7,  0x3,   0, 0, 0, 175}, // Set preset 4
                    {0x0,    7,  0x4,   0, 0, 0, 175}, // Set preset 5
                    {0x0,    7,  0x5,   0, 0, 0, 175}, // Set preset 6
                    {0x0,    3,  0x0,   0, 0, 0, 175}, // Go preset 1
                    {0x0,    3,  0x1,   0, 0, 0, 175}, // Go preset 2
                    {0x0,    3,  0x2,   0, 0, 0, 175}, // Go preset 3
                    {0x0,    3,  0x3,   0, 0, 0, 175}, // Go preset 4
                    {0x0,    3,  0x4,   0, 0, 0, 175}, // Go preset 5
                    {0x0,    3,  0x5,   0, 0, 0, 175}, // Go preset 6
                    {}, // PTZ_MOVE_LEFT_UP - NOT SUPPORT.
                    {}, // PTZ_MOVE_RIGHT_UP - NOT SUPPORT.
                    {}, // PTZ_MOVE_LEFT_DOWN - NOT SUPPORT.
                    {}, // PTZ_MOVE_RIGHT_DOWN - NOT SUPPORT.
                    {0x0, 4,  0x20,     0, 0, 0, 175}, // PTZ_MOVE_LEFT
                    {0x0, 2,  0x20,     0, 0, 0, 175}, // PTZ_MOVE_RIGHT
                    {0x0, 8,  0x0,   0x20, 0, 0, 175}, // PTZ_MOVE_UP
                    {0x0, 0x10, 0x0, 0x20, 0, 0, 175}, // PTZ_MOVE_DOWN
                    {0x0, 0,    0,   0, 0, 0, 175}, // PTZ_STOP
                    {0x0, 0x1B, 0x2, 0, 0, 0, 175}, // PTZ_AUTO_PAN
                    {}, // PTZ_SMART_ZOOM (NOT SUPPORT.)
                    {}, // PTZ_SMART_ZOOM_10  (NOT SUPPORT.)
                    {}, // PTZ_SLOW_SHUTTER_PLUS (NOT SUPPORT.)
                    {}, // PTZ_SLOW_SHUTTER_MINUS (NOT SUPPORT.)
                    {}, // PTZ_FOCUS_ASSIST (NOT SUPPORT.)
                    {}, // PTZ_FACE_RECOG_ON  (NOT SUPPORT.)
                    {}, // PTZ_FACE_RECOG_OFF  (NOT SUPPORT.)
            };

    /**
     * Five-byte rows for cmd_type S-E; the checksum covers all five bytes plus the speed.
     */
    private static final int[][] PTZ_SAMSUNG_E_COM = // Samsung PTZ protocol
            {
                    // New command
                    {0x01, 0x20,   0,    0,    0  },  // Zoom in
                    {0x01, 0x40,   0,    0,    0  },  // Zoom out
                    {0x03, 0x17, 0x0,  0xff,  0xff},  // Focus near
                    {0x03, 0x18, 0xff, 0xff,  0xff},  // Focus far
                    {   0,   0,    0,   0,    0  },  // Auto Tracking
                    {0x01, 0x20, 0x00, 0x00,  0x00},  // Zoom MAX (Same with zoom out)
                    {},  // Set preset X
                    {},  // Set preset X
                    {0x03, 0x19,  0x01, 0xff, 0xff},  // Set preset 1
                    {0x03, 0x19,  0x02, 0xff, 0xff},  // Set preset 2
                    {0x03, 0x19,  0x03, 0xff, 0xff},  // Set preset 3
                    {0x03, 0x19,  0x04, 0xff, 0xff},  // Set preset 4
                    {0x03, 0x19,  0x05, 0xff, 0xff},  // Set preset 5
                    {0x03, 0x19,  0x06, 0xff, 0xff},  // Set preset 6
                    {0x03, 0x50,  0x01, 0xff, 0xff},  // Go preset 1
                    {0x03, 0x50,  0x02, 0xff, 0xff},  // Go preset 2
                    {0x03, 0x50,  0x03, 0xff, 0xff},  // Go preset 3
                    {0x03, 0x50,  0x04, 0xff, 0xff},  // Go preset 4
                    {0x03, 0x50,  0x05, 0xff, 0xff},  // Go preset 5
                    {0x03, 0x50,  0x06, 0xff, 0xff},  // Go preset 6
                    {},  // PTZ_MOVE_LEFT_UP
                    {},  // PTZ_MOVE_RIGHT_UP
                    {},  // PTZ_MOVE_LEFT_DOWN
                    {},  // PTZ_MOVE_RIGHT_DOWN
                    {0x01, 0x00,  0x01, 0x20,  0x00},  // PTZ_MOVE_LEFT
                    {0x01, 0x00,  0x02, 0x20,  0x00},  // PTZ_MOVE_RIGHT
                    {0x01, 0x00,  0x04, 0x00,  0x20},  // PTZ_MOVE_UP
                    {0x01, 0x00,  0x08, 0x00,  0x20},  // PTZ_MOVE_DOWN
                    {0x01, 0x00,  0x00, 0x00,  0x00},  // PTZ_STOP
                    {0x03, 0x1a,  0x01, 0x02,  0xff},  // PTZ_AUTO_PAN
                    {},
                    {},
                    {},
                    {},
                    {},
                    {},
                    {},
            };


    /**
     * True only when the OEM flag IsOemUoi is off, HD mode is supported, and this screen's
     * short-side width in inches is at least the reference width. It also refreshes the three
     * screen-size fields, except under that OEM flag. context must be an Activity, since both
     * helpers cast it.
     */
    public static boolean isTablet(Context context) {
        boolean result = false;
        if (!EagleEyes.IsOemUoi) {
            /* Screen size in inches */
            ScreenSizeInches = getScreenSizeOfDevice(context);
            // Reference width from fixed sizes: diagonal 7, aspect 1280/800 = 1.6, so width =
            // sqrt(49 / (1 + 2.56)) ≈ 3.71 inches.
            Nexus7WidthSize = calcWidthSizeOfDevice(context, 800.00, 1280.00, 7.00);
            ScreenWidthSize = calcWidthSizeOfDevice(context, 0, 0, ScreenSizeInches);
            if (EagleEyes.IsSupportHdMode) {
                if (ScreenWidthSize >= Nexus7WidthSize) {
                    result = true;
                }
            }
        }
        return result;
    }

/**
 * Diagonal in inches from the real pixel size and the density of each axis: sqrt((px/xdpi)^2 +
 * (py/ydpi)^2). For example, 1080x1920 at 420 dpi on both axes gives sqrt(2.571^2 + 4.571^2) ≈
 * 5.24.
 */
private static double getScreenSizeOfDevice(Context context) {
        Point point = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    /**
     * Short-side width of a screen with the given diagonal. With r = long side / short side, width
     * = diagonal / sqrt(1 + r^2). A 0 for either size makes it read the current display instead,
     * ordering the two sides so that r is at least 1.
     */
    private static double calcWidthSizeOfDevice(Context context, double input_ScreenWidth, double input_ScreenHeight, double input_ScreenSizeInches)
    {
        double inputMin = input_ScreenWidth;
        double inputMax = input_ScreenHeight;
        if((inputMin == 0) || (inputMax == 0)) {
            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
            Point point = new Point();
            // From platform level 30 the real size comes from the context's display. Older levels
            // use the window display's size, which leaves out some system decoration.
            if (Build.VERSION.SDK_INT >= 30) { // Android 11
                context.getDisplay().getRealSize(point);
            } else {
                ((Activity) context).getWindowManager().getDefaultDisplay().getSize(point);
            }
            if (point.x > point.y) {
                inputMax = point.x;
                inputMin = point.y;
            } else {
                inputMax = point.y;
                inputMin = point.x;
            }
        }

        // Example: diagonal 5.24 with sides 1920 and 1080 gives r^2 ≈ 3.16, so width = sqrt(27.46
        // / 4.16) ≈ 2.57 inches.
        double screenBillN = Math.pow(input_ScreenSizeInches, 2);
        double screenLess1 = Math.pow(inputMax / inputMin, 2);
        return Math.sqrt(screenBillN / (1 + screenLess1));
    }

/**
 * Returns the shared record after forcing IsIndep off for IP cameras and devices with fewer than
 * two channels, so every reader sees that rule applied. The change is made on the shared object
 * itself. Returns null if nothing was set.
 */
public static LiveOO getLiveOO() {
        if (mLiveOO != null) {
            if (mLiveOO.IsIPCam || mLiveOO.VideoChNum < 2) {
                if (mLiveOO.IsIndep) {
                    mLiveOO.IsIndep = false;
                }
            }
        }
        return mLiveOO;
    }

    public static void setLiveOO(LiveOO oo) {
        mLiveOO = oo;

    }


    /**
     * Stores a clone, so later edits to the caller's object do not reach the shared record. If
     * LiveOO refuses cloning, the original object is stored instead. A null argument throws
     * NullPointerException.
     */
    public static void setLiveOO_clone(LiveOO oo) {
        try{
            mLiveOO = (LiveOO)oo.clone();
        }
        catch(CloneNotSupportedException exc){
            mLiveOO = oo;
        }
    }

    /**
     * Null in, null out. Otherwise it returns a clone, or the same object when cloning is refused.
     */
    public static LiveOO getLiveOO_clone(LiveOO oop) {
        if (oop == null)
            return null;

        try{
            return (LiveOO)oop.clone();
        }
        catch(CloneNotSupportedException exc){
            return oop;
        }
    }

    public static MultiDevItemOO getMultiDevItemOO() {
        return mMultiDevItemOO;
    }

    public static void setMultiDevItemOO(MultiDevItemOO oo) {
        mMultiDevItemOO = oo;
    }
    /**
     * Same clone-or-keep-original rule as setLiveOO_clone.
     */
    public static void setMultiDevItemOO_clone(MultiDevItemOO oo) {
        try{
            mMultiDevItemOO = (MultiDevItemOO)oo.clone();
        }
        catch(CloneNotSupportedException exc){
            mMultiDevItemOO = oo;
        }
    }
    // Get shared preferences
    public static String GetPref(Context context, String strKey, String strDefault) {
        // Every preference helper in this class uses this one private file (mode 0 is
        // MODE_PRIVATE). Any exception, including ClassCastException when a non-string value is
        // stored under the key, returns strDefault.
        String strReturn = "";

        try {
            SharedPreferences pref = null;
            pref = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            strReturn = pref.getString(strKey, strDefault);
        } catch (Exception e) {
            e.printStackTrace();
            strReturn = strDefault;
        }
        return strReturn;
    }

    /**
     * commit() writes synchronously, so the value is on disk when this returns. Failures are only
     * printed.
     */
    public static void SetPref(Context context, String strKey, String strValue) {
        try {
            SharedPreferences pref = null;
            pref = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            pref.edit().putString(strKey, strValue).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the leading non-zero bytes, stopping at the first zero, and maps the count to a code.
     * One byte returns the channel byte itself; 2 to 4 return 8017, 5 to 6 return 8020, 7 to 9
     * return 8018, and 10 to 16 return 8019; more than 16 returns 0. With no non-zero byte, the
     * starting value 1 is returned. Example: {3,0} gives 3, and {1,2,3,4,5,0} gives 8020.
     */
    public static int getDisplayVideoCH(byte[] display) {
        int displayCH = 0;

        int i = 0;
        byte b = 0x01;

        int n = 0;
        while (i < display.length) {
            if (display[i] != 0x00) {
                n++; // count display channel
                b = display[i];
                i++;
            } else {
                break;
            }
        }

        if (n <= 1) { // single
            displayCH = b;
        } else if (n <= 4) { // 4 cut
            displayCH = 8017;
        } else if (n <= 6) { // 6 cut
            displayCH = 8020;
        } else if (n <= 9) { // 9 cut
            displayCH = 8018;
        } else if (n <= 16) { // 16 cut
            displayCH = 8019;
        }

        return displayCH;
    }
    /**
     * This is created when the class is initialized. It binds to that thread's Looper, so the
     * first use of PelmetraLib must happen on a thread that has one. msg.obj must be a Context.
     */
    private static Handler myShowToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler's looper thread, so a toast requested from a worker thread is
            // shown there. The record shown is whatever mLiveOO holds when the message is handled.
            PelmetraLib.showToast((Context) msg.obj, msg.arg1, PelmetraLib.mLiveOO);
        }
    };

    /**
     * SetScreenBrightnessMax(true) saves these and SetScreenBrightnessMax(false) restores them, so
     * they mean something only after an enable call.
     */
    private static int ScreenBrightnessValue = 0;
    private static int ScreenBrightnessMode = 0;

	/**
	 * NVR and hybrid records get 98 even when the lite-IPC flag is also set, since that test comes
	 * first. Lite IPC devices get 65533 and all others 97.
	 */
	public static int getRtspServerId(LiveOO liveOO)
	{
		int rtspServerId = 97;
		if(liveOO.IsNVR || liveOO.IsHybrid)
		{
			rtspServerId = 98;
		}
		else if(liveOO.isPelmetraLiteIPCFlag)
			rtspServerId = 65533;
		return rtspServerId;
	}

	/**
	 * Builds the live RTSP URL in three branches. Quality-priority hybrids on the NVR path without
	 * multi-login get video, or video_audio with the default audio channel. Non-NVR devices not on
	 * the NVR path, or without multi-login, get a path for their device kind. Everything else gets
	 * the NVR path on channel 1. Some cases write VideoFormat back into liveOO, so the call
	 * changes the record.
	 */
	public static String getRtspUrl(LiveOO liveOO,boolean bAudio,boolean isForFirstPELMETRALive){
		String url = "rtsp://" + liveOO.URI + "/live/";
		// DvrNetIndep is a string, so only the exact lowercase text true counts, and a null value
		// throws here.
		boolean bMultiLogin = liveOO.DvrNetIndep.equals("true")? true:false;
		bMultiLogin = bMultiLogin || liveOO.IsSupportMultiLogin;
		if(liveOO.IsSupportQualityOfPriority && liveOO.IsHybridGoNvrRtspPath && !bMultiLogin){
			url += bAudio?"video_audio/ch0_ch" + liveOO.DefaultAudioCH:"video";
		}else if(!liveOO.IsNVR && (!liveOO.IsHybridGoNvrRtspPath || !bMultiLogin)){
			// In this branch the first matching device kind wins, in this order: profile camera,
			// resolution-independent camera, mobile-resolution DVR, lite IPC, then the generic
			// format path.
			if(liveOO.IsIpcamProfile){
				url += bAudio?"video_audio":"video";
				url += "/profile" + liveOO.IpcamProfileUse; 
			}else if(liveOO.IsIpcamResolutionIndependent){
				url += bAudio?"h264_ulaw":"h264"; 
				// Any resolution other than the literal false is added as a path segment; for
				// example, HighResolution VGA without audio gives .../live/h264/VGA.
				if(liveOO.HighResolution.equals("false")==false)
					url += "/" + liveOO.HighResolution;
			}else if(liveOO.IsDvrMobileResolution){
				url += bAudio?liveOO.VideoFormat+"_ulaw":liveOO.VideoFormat;
				if (liveOO.SubStreamResolution.equalsIgnoreCase("CIF"))
					url += "_cif";
			}else if( liveOO.isPelmetraLiteIPCFlag){
				url = "rtsp://" + liveOO.IP + ":" + liveOO.liteipc.VideoPort +"/";	
				if (isForFirstPELMETRALive)
					url += liveOO.liteipc.Resolution.equals("high")?"stream0":"stream1";
				else
					url += "stream1";
				
			}else{
				url += bAudio?liveOO.VideoFormat+"_ulaw":liveOO.VideoFormat;
				// Old MPEG-4 recorders keep the bare format path with no resolution or channel
				// suffix.
				if(liveOO.IsOldMpeg4Dvr==false){
					String VideoRes = liveOO.HighResolution;
					// With separate mobile resolutions the URL is rebuilt from scratch and
					// liveOO.VideoFormat is overwritten: true or VGA selects the VGA format with
					// _mobile, false or QVGA selects the QVGA format with _mobile_qvga, and
					// anything else selects h264 with no mobile suffix.
					if(liveOO.SepMobileResolutionFlag){
						if(VideoRes.equals("true") || VideoRes.equals("VGA")) {
							liveOO.VideoFormat = liveOO.VGA_VideoFormat;
							url = "rtsp://" + liveOO.URI + "/live/" + liveOO.VGA_VideoFormat;
							if(bAudio) url += "_ulaw";
							url += "_mobile";
						}else if(VideoRes.equals("false") || VideoRes.equals("QVGA")) {
							liveOO.VideoFormat = liveOO.QVGA_VideoFormat;
							url = "rtsp://" + liveOO.URI + "/live/" + liveOO.QVGA_VideoFormat;
							if(bAudio) url += "_ulaw";
							url += "_mobile_qvga";
						}else{
							liveOO.VideoFormat = "h264";
							url = "rtsp://" + liveOO.URI + "/live/" + "h264";
							if(bAudio) url += "_ulaw";							
						}
					}else{
						// Low resolutions (false, QVGA, CIF) add _mobile for IP cameras only; any
						// other value becomes a path segment.
						if(liveOO.IsMobileFormat){
							if(VideoRes.equals("false") || VideoRes.equals("QVGA")|| VideoRes.equals("CIF"))
								url += liveOO.IsIPCam?"_mobile":"";
							else
								url += "/" + VideoRes;
						}
						// Channel-independent recorders name channel 1 explicitly. getLiveOO
						// clears IsIndep for IP cameras and single-channel devices, but only when
						// the record is read through it.
						if(liveOO.IsIndep)
							url += "/ch1";
					}
				}
			}
		}else{		
			// The NVR path asks for the default audio channel only on the first live view, when
			// audio is wanted and DefaultAudioCH is non-zero and at most AudioChNum. Otherwise it
			// uses channel 1 with audio channel 1. Example: DefaultAudioCH 3 with AudioChNum 4
			// gives video_audio/ch1_ch3.
			if(isForFirstPELMETRALive &&(bAudio&&liveOO.DefaultAudioCH != 0)&&(liveOO.DefaultAudioCH <= liveOO.AudioChNum))
				url += "video_audio/ch1_ch" + liveOO.DefaultAudioCH;
			else{
				url += bAudio?"video_audio/ch1_ch1":"video/ch1";
			}
			// The mobile sub-stream suffix is added only when SubStreamResolution is exactly Sub.
			if(liveOO.IsMobileFormat){
				if(liveOO.SubStreamResolution.equals("Sub")) url += "/mobile";
			}
		}
		return url;
	}

	/**
	 * Returns the query suffix for a JPEG snapshot. channel is 1-based when looked up in IsNvrCh.
	 * Plain DVRs send only the channel number, other non-NVR devices a fixed profile and CIF size,
	 * and NVRs or NVR-served hybrid channels add the redirect with nvr_channel.
	 */
	public static String getSnapshotParam(LiveOO liveOO, int channel)
	{
		// Hybrid devices flag which channels are served by the NVR side
		boolean isNvrChannel = liveOO.IsHybrid && liveOO.IsNvrCh != null && liveOO.IsNvrCh.length >= channel
				&& channel > 0 && liveOO.IsNvrCh[channel - 1];
		if(!liveOO.IsNVR && !isNvrChannel)
		{
			if(liveOO.IsDVR)
				return "&channel=" + channel;
			return "&profile=3&resolution=CIF";
		}
		return "&profile=3&resolution=CIF&operate=redirect&nvr_channel=" + channel;
	}

	/**
	 * host is used as given, so it may carry a port. The path always goes to the guest video CGI.
	 */
	public static String getSnapshotUrl(LiveOO liveOO, int channel, String host)
	{
		return "http://" + host + "/cgi-bin/guest/Video.cgi?media=JPEG" + getSnapshotParam(liveOO, channel);
	}

	/**
	 * Every device gets the redirect parameters. Only NVR or GoNvr devices add the profile, and
	 * NVRs also add a video_source: live or record from HighResolution, otherwise mobile whenever
	 * SubStreamResolution is not Live.
	 */
	public static String getNvrRedirectPath(LiveOO liveOO, int channel)
	{
		String path = "&operate=redirect&nvr_channel=" + channel + "&video_path=direct";
		if(!liveOO.IsNVR && !liveOO.IsGoNvr)
			return path;
		if(liveOO.IsIpcamProfile)
			path += "&profile=" + liveOO.IpcamProfileUse;
		if(liveOO.IsNVR)
		{
			if(liveOO.HighResolution.equals("Live"))
				path += "&video_source=live";
			else if(liveOO.HighResolution.equals("Record"))
				path += "&video_source=record";
			else if(!liveOO.SubStreamResolution.equals("Live"))
				path += "&video_source=mobile";
		}
		return path;
	}

	/**
	 * Returns an empty string when no rule applies, so callers can append the result without
	 * checking. GoNvr and NVR-stream devices map Sub, Live and Record to MOBILE, PC and RECORD;
	 * the DVR record-stream flag alone gives RECORD.
	 */
	public static String getVideoSource(LiveOO liveOO)
	{
		String source = "";
		if(liveOO.IsGoNvr || liveOO.IsSupportNvrStream)
		{
			if(liveOO.HighResolution.equals("Sub"))
				source = "&video_source=MOBILE";
			else if(liveOO.HighResolution.equals("Live"))
				source = "&video_source=PC";
			else if(liveOO.HighResolution.equals("Record"))
				source = "&video_source=RECORD";
		}
		else if(liveOO.IsDVR_RecordStream)
		{
			source = "&video_source=RECORD";
		}
		return source;
	}

	/**
	 * A Live sub-stream is checked first and gives PC. Sub, or a non-NVR device with the
	 * record-stream flag, gives MOBILE; anything else gives no parameter.
	 */
	public static String getVideoSourceMultiCut(LiveOO liveOO)
	{
		if(liveOO.SubStreamResolution.equals("Live"))
			return "&video_source=PC";
		if(liveOO.SubStreamResolution.equals("Sub") || (!liveOO.IsNVR && liveOO.IsDVR_RecordStream))
			return "&video_source=MOBILE";
		return "";
	}

	/**
	 * Builds the space-separated hex command for one PTZ action, then encodes the spaces. cmd
	 * indexes the table chosen by cmd_type (P-D, P-P, S-T, S-E, TVI, or the default for null and
	 * any other value). speed is written next to the row bytes. Every byte passes through
	 * getHexFF, which keeps the low 8 bits, so a checksum sum of 878 (0x36E) is written as 6E.
	 */
	public static String getPtzCmdStr(int cmd, int speed,String cmd_type)
	{
		String tmp = "";
		String destr = "";
		// A one- or two-digit turbo step becomes two hex digits, so 5 gives 05 and 12 gives 0C.
		// Anything else, such as 100 or text, only gets a 0 in front, so 100 gives 0100.
		String turbo = pref_turbo_step.matches("\\d{1,2}") ? getHexFF(Integer.parseInt(pref_turbo_step)) : "0" + pref_turbo_step;
		// these two commands always use the slowest turbo step
		if(cmd == 4 || cmd == 29)
			turbo = "01";
		if( cmd_type==null ) cmd_type = "NORMAL";

		// P-D frame: two fixed header bytes, the speed, four row bytes, then the low byte of speed
		// plus the four row bytes, the turbo step and a trailing code.
		if(cmd_type.equals("P-D")){
			tmp = "07 FF ";	destr = "32";
			int[] acom = PTZ_PELCO_D_COM[cmd];
			int all = 0x0;
			all += speed;	all += acom[0];	all += acom[1];	all += acom[2];	all += acom[3];			
			tmp += getHexFF(speed) + " ";
			tmp += getHexFF(acom[0]) + " " + getHexFF(acom[1]) + " " + getHexFF(acom[2]) + " " + getHexFF(acom[3]) + " ";
			tmp += getHexFF(all)+ " " + turbo;					
			tmp += " ";	tmp += destr;
		}
		else if(cmd_type.equals("P-P")){
			tmp = "08 A0 ";	destr = "32";
			int[] acom = PTZ_PELCO_P_COM[cmd];
			// The P-P check byte is the XOR of the speed, the fixed second header byte, the four
			// row bytes and the fixed end byte written just before it.
			int all = speed ^ 0xA0 ^ acom[0] ^ acom[1] ^ acom[2] ^ acom[3] ^ 0xAF;
			tmp += getHexFF(speed) + " ";
			tmp += getHexFF(acom[0]) + " " + getHexFF(acom[1]) + " " + getHexFF(acom[2]) + " " + getHexFF(acom[3]) + " ";
			tmp += "AF ";
			tmp += getHexFF(all)+ " " + turbo;
			tmp += " ";	tmp += destr;
		}else if(cmd_type.equals("S-T")){
			tmp = "A0 ";
			int[] acom = PTZ_SAMSUNG_T_COM[cmd];
			int all =  speed + acom[0] + acom[1]  + acom[2] + acom[3] + acom[4]+ acom[5]  ;
			tmp += getHexFF(speed) + " ";
			tmp += getHexFF(0x0) + " ";
			tmp += getHexFF(acom[0]) + " " + getHexFF(acom[1]) + " " + getHexFF(acom[2]) + " " + getHexFF(acom[3]) + " ";
			tmp += getHexFF(acom[4]) + " " ;

			tmp += getHexFF(acom[5]) + " " + getHexFF(acom[6]) + " ";
			tmp += getHexFF( ~(all & 0xFF) & 0xFF);
		}
		else if(cmd_type.equals("S-E")){
			// S-E puts the zero byte before the speed, the reverse of S-T, and its check byte
			// covers the speed and all five row bytes.
			tmp = "A0 ";
			int[] acom = PTZ_SAMSUNG_E_COM[cmd];
			int all =  speed + acom[0] + acom[1]  + acom[2] + acom[3] + acom[4];
			tmp += getHexFF(0x0) + " ";
			tmp += getHexFF(speed) + " ";
			tmp += getHexFF(acom[0]) + " " + getHexFF(acom[1]) + " " + getHexFF(acom[2]) + " " + getHexFF(acom[3]) + " ";
			tmp += getHexFF(acom[4]) + " " ;
			tmp += getHexFF( ~(all & 0xFF) & 0xFF);
		}else if(cmd_type.equals("TVI")){				
			// TVI uses only the third row byte, set between fixed bytes. It has no checksum or
			// turbo step, and the speed goes right after the header.
			int[] acom = PTZ_CONTROL_COM[cmd];		
			tmp = "07 D0 "+ getHexFF(speed) + " "; destr = "23";
			tmp += "55 ";
			tmp += "4A ";
			tmp += getHexFF(acom[2])	+ " ";				
			tmp += "FF ";
			tmp += "FF ";						
			tmp += "00 ";
			tmp += destr;
		}
		else {
			// Default frame: the checksum adds the fixed header byte 0xD0 to the speed and the
			// four row bytes before keeping the low byte.
			tmp = "07 D0 ";	destr = "32";			
			int[] acom = PTZ_CONTROL_COM[cmd];
			int all = 0xD0 + speed + acom[0] + acom[1] + acom[2] + acom[3];
			tmp += getHexFF(speed) + " ";
			tmp += getHexFF(acom[0]) + " " + getHexFF(acom[1]) + " " + getHexFF(acom[2]) + " " + getHexFF(acom[3]) + " ";
			tmp += getHexFF(all) + " " + turbo;
			tmp += " ";	tmp += destr;
		}
		// Only spaces are encoded, since the result goes into a URL query.
		return tmp.replace(" ", "%20");
	}
	
	/**
	 * Shutter, iris and LED commands share one frame: a fixed prefix with a command byte, the
	 * value, the low byte of value + 577, and a fixed tail. 577 is 0x241, so the check byte is
	 * value + 0x41 modulo 256; value 5 gives 46.
	 */
	public static String getShutterCmdStr(int cmd)  {
		String tmp = "07 D0 01 55 4C D2";
		tmp +=  " "+ getHexFF(cmd)+ " "+ getHexFF(cmd + 577) +" 1 32";		
		return tmp.replace(" ", "%20");
	}
	/**
	 * Same frame as getShutterCmdStr with a different command byte.
	 */
	public static String getIriCmdStr(int cmd)  {
		String tmp = "07 D0 01 55 4C D3";
		tmp +=  " "+ getHexFF(cmd)+ " "+ getHexFF(cmd + 577) +" 1 32";		
		return tmp.replace(" ", "%20");
	}
	/**
	 * Same frame as getShutterCmdStr with a different command byte.
	 */
	public static String getLedCmdStr(int cmd)  {
		String tmp = "07 D0 01 55 4C CF";
		tmp +=  " "+ getHexFF(cmd)+ " "+ getHexFF(cmd + 577) +" 1 32";		
		return tmp.replace(" ", "%20");
	}

	/**
	 * Maps a touch to one cell of a 16x12 grid laid over a cx by cy view. Each cell is at least
	 * one pixel. The coordinates are divided by the cell size and keep their low 4 bits, so the
	 * index is column + 16 * row. Example: a 640x480 view has 40x40 cells, and a touch at (100,
	 * 90) is cell (2, 2), index 0x22. The checksum adds the index and ch to the fixed bytes.
	 */
	public static String getDvrPtzHotPointStr(int x, int y, int cx, int cy, int ch)  {
		int cellX = cx/16;	int cellY = cy/12;
		if(cellX<=0) cellX = 1;	if(cellY<=0) cellY=1;
		x /= cellX; y /= cellY;
		int cellIndex = (x&0x0F) + ((y&0x0F)<<4);
		String tmp = "07 D0 " + getHexFF(ch)+ " 3C 52 " + getHexFF(cellIndex) + " FF ";
		int all = 0xD0 + ch + 0x3C + 0x52 + cellIndex + 0xFF;
		tmp += getHexFF(all) + " 01 32 ";
		return tmp.replace(" ", "%20");
	}

	/**
	 * Two uppercase hex digits of the low byte: -1 gives FF, 10 gives 0A, and 300 gives 2C.
	 */
	public static String getHexFF(int value) {
		String aValue = Integer.toString(value&0xFF, 16).toUpperCase(Locale.getDefault());
		return aValue.length()<2 ? "0"+aValue : aValue;
	}

	/**
	 * Parses hex pairs into bytes, so 0AFF gives {0x0A, (byte) 0xFF}. An odd length throws
	 * StringIndexOutOfBoundsException on the last pair. A non-hex character counts as -1 in that
	 * byte's arithmetic.
	 */
	public static byte[] getByteFF(String value)
	{
		int length = value.length();
		byte[] abyte = new byte[length/2];
		for(int i=0; i<length; i+=2) {
			abyte[i/2] = (byte) ((Character.digit(value.charAt(i), 16) << 4) + Character.digit(value.charAt(i+1), 16));
		}
		return abyte;
	}

	/**
	 * Null and empty input are rejected before the platform's email pattern is applied.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		return (!TextUtils.isEmpty(target)) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * A value is unusable when it is empty or contains any of three marker strings, two of which
	 * are the entry and field separators of the packed device lists below; such a value would
	 * split a stored entry in the wrong place. Null input throws NullPointerException.
	 */
	public static boolean CheckInputInvalid(String susername)
	{
		boolean bInvalid = false;
		if(susername.equals("")){
			bInvalid = true;
		}else if(susername.indexOf("###KELVIN###") >= 0){
			bInvalid = true;
		}else if(susername.indexOf("@@@KELVIN@@@") >= 0){
			bInvalid = true;
		}else if(susername.indexOf("%%%KELVIN%%%") >= 0){
			bInvalid = true;
		}
		return bInvalid;
	}

	/* Show Memory used size */
	public static void getUsedMemory(Context mContext, String strDesc) {
		try {
			// Returns at once unless debug is on or the log counter is 5.
			if(!DEBUG && LogCnt !=5) return;
			// Native heap bytes divided by 1048576 give whole megabytes, with the fraction
			// dropped.
			String tmp = strDesc + "Memory used: " + (int) (Debug.getNativeHeapAllocatedSize() / 1048576L) + "MB";
			toastShow(mContext,tmp, Toast.LENGTH_SHORT );
			Log.v("MMM", tmp);
		} catch (Exception e) {

		}
	}

	/**
	 * Every showToast overload returns quietly on a null context and swallows exceptions, so
	 * callers need not guard them.
	 */
	public static void showToast(Context context, String message) {
		if(context == null) return;
		try {
			toastShow(context, message, Toast.LENGTH_SHORT );
		} catch (Exception e) {

		}
	}

	public static void showToast(Context context, int resId) {
		if(context == null) return;
		try {
			toastShow(context, context.getString(resId), Toast.LENGTH_SHORT );
		} catch (Exception e) {

		}
	}

	/**
	 * Adds the device title and, in parentheses, its URI, or the title again when the URI holds
	 * the loopback address. These toasts use LENGTH_LONG.
	 */
	public static void showToast(Context context, String message, LiveOO liveOO) {
		if(context == null) return;
		try {
			if(liveOO!=null) {
				message +="\n" + liveOO.Title;
				message +="\n(" + (liveOO.URI.indexOf("127.0.0.1")==-1?liveOO.URI:liveOO.Title) + ")";
			}
			toastShow(context, message, Toast.LENGTH_LONG );
		} catch (Exception e) {

		}
	}
	
	public static void showToast(Context context, int resId, LiveOO liveOO) {
		if(context == null) return;
		try {
			showToast(context, context.getString(resId), liveOO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showUnknowToast(Context context){
		if(context == null) return;
		try {
			toastShow(context, context.getString(R.string.msg_unknown_err), Toast.LENGTH_SHORT );
		} catch (Exception e) {

		}
	}

	/**
	 * Lets a non-UI thread ask for a toast: the message goes to myShowToastHandler, and the device
	 * record travels through the shared mLiveOO instead of the message.
	 */
	public static void showToastHandler(Context context, int resId, int duration, LiveOO liveOO) {
		mLiveOO = liveOO;
		Message msg = new Message();
		msg.what = resId;
		msg.arg1 = duration;
		msg.obj = context;
		myShowToastHandler.sendMessage(msg);
	}

	/**
	 * Device CGI replies are read as lines: the first is the result code and the second the
	 * message. Returns true for null, for fewer than two lines, or for a first line other than 0,
	 * and in that last case the second line is shown. A bare 0 with no message also counts as
	 * failed, because split drops trailing empty strings. Example: a reply of -1 then Bad param
	 * shows Bad param and returns true.
	 */
	public static boolean isErr(Context mContext, String reCGI) {
		boolean mbReConn = false;
		if ( reCGI == null ) {
			mbReConn = true;
			return mbReConn;
		}
		String[] codeArray = reCGI.split("\n");

		if( codeArray.length < 2 ) {
			mbReConn = true;
		}
		else {
			if( !codeArray[0].equals( "0" ) ) {
				if (codeArray[1] != null){
					toastShow(mContext,codeArray[1], Toast.LENGTH_SHORT);
					mbReConn = true;
				}
			}
		}
		return mbReConn;
	}

	/**
	 * Same rule as isErr without the toast; any exception also counts as failed.
	 */
	public static boolean isErrNoToast(String reCGI) {
		if ( reCGI == null ) {
			return true;
		}
		try {
			String[] codeArray = reCGI.split("\n");
			if( codeArray.length < 2 )
				return true;
			return !(codeArray[0].equals("0") || (codeArray[1] == null)); 
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Parses the first line of the system info as an integer. Only -9 counts as denied, optionally
	 * with a forbidden toast. A parse error or any other code means not denied. mContext may be
	 * null only when NeedShowDeniedMsg is false, as in isPermissionDenied.
	 */
	public static boolean isLoginPermissionDenied(Context mContext, String SystemInfo, boolean NeedShowDeniedMsg) {
		boolean Denied = false;
		try {
			String[] InfoArray = SystemInfo.split("\n");
			int iRet = Integer.parseInt( InfoArray[0] );
			if( iRet<0 ) {
				switch( iRet ) {
				case -9:
					if( NeedShowDeniedMsg )
						toastShow( mContext, mContext.getString(R.string.msg_forbidden), Toast.LENGTH_SHORT );
					Denied = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		return Denied;
	}

	/**
	 * Picks a message from tags found in the upper-cased OEM-Name value, tested in order, so a
	 * name with several tags gets the first one's message. No tag, or a missing key (empty name),
	 * gives the generic forbidden message.
	 */
	public static int getOEMNamePermissionDeniedMsg(String SystemInfo) {
		String OEMName = getCgiVal(SystemInfo, "OEM-Name=").toUpperCase();
		int MsgID = 0;
		try {
			MsgID = OEMName.contains("-U1") ? R.string.msg_UsePelmetraDVRApp : 
				OEMName.contains("-IU") ? R.string.msg_UsePelmetraEX2DVRApp : 
					OEMName.contains("-TN") ? R.string.msg_UseTonnetiViewApp : 
						OEMName.contains("-TWG") ? R.string.msg_UseWGuardApp : 
							OEMName.contains("-SP") ? R.string.msg_UseSampoEX3App : R.string.msg_forbidden;	
		} catch (Exception e) {
		}
		return MsgID;
	}

	/**
	 * Denied only for devices that report at least 4 video sources and whose OEM name holds one of
	 * the two tags. A missing source count defaults to 0, so such devices are not denied. A
	 * non-numeric count is caught and means not denied.
	 */
	public static boolean isOEMNamePermissionDenied(String SystemInfo) {
		String OEMName = getCgiVal(SystemInfo, "OEM-Name=").toUpperCase();
		String NbrOfSources = getCgiValWithDefault(SystemInfo, "Video-NbrOfSources=", "0");
		boolean Denied = false;
		try {			
			if (Integer.parseInt(NbrOfSources, 10) >= 4 && (OEMName != null && OEMName.length() > 0)) {
				if (OEMName.contains("-PENG") || OEMName.contains("-QCT")) {
					Denied = true;
				}
			}
		} catch (Exception e) {
		}
		return Denied;
	}

	/**
	 * Combines the login check (no toast) with the OEM check. In debug mode the result is forced
	 * to false, so restricted devices still open.
	 */
	public static boolean isPermissionDenied(String SystemInfo) {
		boolean Denied = false;
		try {
			Denied = isLoginPermissionDenied(null, SystemInfo, false) || isOEMNamePermissionDenied(SystemInfo);
			if(DEBUG) Denied = false;
		} catch (Exception e) {
		}
		return Denied;
	}

	/**
	 * Substring match of the record's OEM name against six tags; a null OemName is caught and
	 * gives false.
	 */
	public static boolean isOEMModel(LiveOO aLiveOO) {
		boolean isOEM = false;
		try {
			isOEM = (aLiveOO.OemName.contains("-U1") || aLiveOO.OemName.contains("-IU") || aLiveOO.OemName.contains("-TN") || aLiveOO.OemName.contains("-TWG") || aLiveOO.OemName.contains("-SP") || aLiveOO.OemName.contains("-PENG"));
		} catch (Exception e) {
		}
		return isOEM;
	}

	/**
	 * One-button dialog in the app's alert style. The empty OK listener is enough, because the
	 * button dismisses the dialog on its own. Any exception while showing it is swallowed.
	 */
	public static void showAlarmDialog( Context contextApp, String title, String msg ) {
		try {
			NewAlertDialogBuilder(contextApp)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){}
			}).show();
		}
		catch(Exception e) {
		}
	}

	public static void showAlarmDialog( Context contextApp, int title, int msg ) {
		try {
			NewAlertDialogBuilder(contextApp)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){}
			}).show();
		}
		catch(Exception e) {
		}
	}

	/**
	 * Tries each key in order and returns the text after the first key present, up to the next
	 * newline. If no key is found, the default comes back. A found key whose value has no newline
	 * after it makes substring throw, which is caught, so the default comes back in that case too.
	 */
	public static String getCgiValWithDefaultArr(String contrlcgi, String[] key, String defaultValue){
		String cgiStr = defaultValue;
		try {
			if (contrlcgi != null && key.length >= 1){
				for (int i = 0; i < key.length; i++){
					if (contrlcgi.toString().indexOf(key[i]) != -1){
						int s = contrlcgi.toString().indexOf(key[i])+key[i].length();
						int e = contrlcgi.toString().indexOf("\n", s);
						cgiStr = contrlcgi.toString().substring(s,e);
						return cgiStr;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return cgiStr;
	}

	public static String getEZumTestString(){
		return "";
	}

	/**
	 * Collects every line that begins with Ezum.CH<ch>., each followed by a newline. The prefix
	 * includes the dot, so CH1. does not pick up CH10. lines. Returns null when the key's value is
	 * empty or absent, or on error.
	 */
	public static String getEZumString(String cgi, int ch){
		String cgiStr = "";
		try{
			String check = "Ezum.CH" + ch + ".";
			if (getCgiVal(cgi, check).equals(""))
				return null;
			int s = cgi.indexOf(check);
			cgi = cgi.substring(s, cgi.length());
			String[] ezumArr = cgi.split("\n");
			for (int i = 0; i < ezumArr.length; i++){
				s = ezumArr[i].indexOf(check);
				if (s == 0){
					cgiStr += ezumArr[i] + "\n";
				}
			}
		}catch(Exception e){
			Log.e("GGG", "e="+e.toString());
			e.printStackTrace();
			return null;
		}
		return cgiStr;
	}

	/**
	 * True when the channel's comma-separated items list holds check, ignoring case; an absent
	 * list gives false.
	 */
	public static boolean getEZumBtn(String cgi, int ch, String check){
		cgi = getCgiVal(cgi, "Ezum.CH"+ch+".items=");
		if (cgi.equals(""))
			return false;
		else{
			String[] cgiArr = cgi.split(",");
			for (String aCgiArr : cgiArr) {
				if (aCgiArr.equalsIgnoreCase(check)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only when the value is exactly ON, with case counted.
	 */
	public static boolean SetCgiValToggleBtn(String cgi, String str){
		return getCgiVal(cgi, str).equals("ON");
	}

	/**
	 * Like getCgiVal but with a caller default. A value with no newline after it throws inside and
	 * falls back to the default instead of being returned.
	 */
	public static String getCgiValWithDefault(String contrlcgi, String key, String defaultValue){
		String cgiStr = defaultValue;
		try {
			if (contrlcgi != null && contrlcgi.contains(key)){
				int s = contrlcgi.indexOf(key)+key.length();
				int e = contrlcgi.indexOf("\n", s);
				cgiStr = contrlcgi.substring(s,e);
				return cgiStr;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return cgiStr;
	}

	/**
	 * Integer form of getCgiVal. A missing key gives an empty string, which fails to parse, so
	 * nDef comes back; the stack trace is still printed.
	 */
	public static int getCgiVal(String contrlcgi, String key, int nDef){
		int cgiStr = 0;
		try{
			cgiStr = Integer.parseInt(getCgiVal(contrlcgi, key));
		}catch(Exception e){
			e.printStackTrace();
			return nDef;
		}
		return cgiStr;
	}

	/**
	 * Returns the text between the first occurrence of key_string and the next newline, or an
	 * empty string when either argument is null or the key is absent. Only the first occurrence
	 * counts, and a key can match inside a longer one; ID= also hits Product-ID=. Example: a body
	 * of Product-ID=123, a newline, then Name=x, with key Product-ID=, gives 123.
	 */
	public static String getCgiVal(String strbody, String key_string)
	{
		try {
			if((strbody != null)&&(key_string != null)&&(strbody.contains(key_string))){
				int key_len = key_string.length();
				int start_index = strbody.indexOf(key_string) + key_len;
				int end_index = strbody.indexOf("\n", start_index);
				// When the value is on the last line with no newline after it, one is added to the
				// local copy so that the value runs to the end.
				if(end_index < start_index){
					strbody += "\n";
					end_index = strbody.indexOf("\n", start_index);
				}
			    return strbody.substring(start_index, end_index);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} // end of try-catch

		return "";
	}
	/**
	 * The value runs from the key to the next semicolon. A missing key gives an empty string, but
	 * a missing semicolon throws StringIndexOutOfBoundsException and a null szStr throws
	 * NullPointerException.
	 */
	public static String getCgiVal(String szStr, String key_string, String split_string)
	{
		String subZ = "";
		if(!szStr.contains(key_string))
			return subZ;
		int key_len = key_string.length();
		int start_index = szStr.toString().indexOf(key_string) + key_len;
		int end_index = szStr.toString().indexOf(";", start_index);
		subZ = szStr.toString().substring(start_index, end_index);
		return subZ;
	}
	/**
	 * Returns the value between key_string and the next split_string. A missing key, a missing
	 * separator or any error gives an empty string.
	 */
	public static String getParseVal(String strbody, String key_string, String split_string)
	{
		try {
			if(strbody.toString().indexOf(key_string) == -1)
				return "";
			int key_len = key_string.length();
			int start_index = strbody.toString().indexOf(key_string) + key_len;
			int end_index = strbody.toString().indexOf(split_string, start_index);
		    return strbody.toString().substring(start_index, end_index);
		}
		catch (Exception e) {
		    return "";
		} // end of try-catch
	}
	/**
	 * Splits data by splitter, which is a regex, into name=value pairs and returns the value of
	 * the first pair whose name matches exactly. Every key= text inside that pair is removed.
	 * Example: action=export&createFolder=true with key action gives export. A missing key or null
	 * data gives an empty string.
	 */
	public static String getParameter(String data, String key, String splitter)
	{
		String val = "";
		try {
			String para[] = data.split(splitter);
			for(String s : para){
				String name = s.split("=")[0];
				if(name.equals(key))
					return s.replace(key + "=", "");
			}
		}
		catch (Exception e) {} // end of try-catch

		return val;
	}
	/**
	 * True on the main thread. Looper.myLooper is null on a plain thread, and null never equals
	 * the main looper.
	 */
	public static boolean isUIthread()
	{
		return Looper.myLooper() == Looper.getMainLooper();
	}
	/**
	 * Exact match of szCh against the pieces of szRes split by the regex split; null input is
	 * caught and gives false.
	 */
	public static boolean getChannelByString(String szRes, String szCh, String split)
	{
		try {
			String arr[] = szRes.split(split);
			for(String s : arr){
				if(s.equals(szCh)) return true;
			}
		}
		catch (Exception e) {} // end of try-catch
		return false;
	}
	/**
	 * Alert-icon variant. The OK listener is empty because the button dismisses the dialog by
	 * itself, and failures to show are swallowed.
	 */
	public static void showAlarmDialogOK(Context context,
							   			 String title,
							   			 String msg)
	{
		try {
			NewAlertDialogBuilder(context)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
					public void onClick(final DialogInterface dialog, final int which){
					}
				})
				.show();
		}
		catch (Exception e) {}
	}
	public static void showAlertDialogOK(Context context,
										 int res_id_title,
                                         int res_id_msg)
	{
		try {
			NewAlertDialogBuilder(context)
				.setIcon(R.drawable.ic_dialog_info)
				.setTitle(res_id_title)
				.setMessage(res_id_msg)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
					public void onClick(final DialogInterface dialog, final int which){
					}
				})
				.show();
		}
		catch (Exception e) {}
	}
	public static void showAlertDialogOK(Context context,
		     							 String title,
			     						 String msg)
    {
		try {
			NewAlertDialogBuilder(context)
				.setIcon(R.drawable.ic_dialog_info)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
					public void onClick(final DialogInterface dialog, final int which){
					}
				})
				.show();
		}
		catch (Exception e) {}
	}

	/**
	 * This and the Product-ID lookups below share one rule: a linear scan for an exact,
	 * case-sensitive match in a single list. A null ID throws NullPointerException.
	 */
	public static boolean isIpCamPtzDevice(String myPID)
    {
		for (int i=0; i<IPCAM_PTZ_DEV.length; i++)
		{
			if (myPID.equals(IPCAM_PTZ_DEV[i]))
				return true;
		}
		return false;
    }

	public static boolean isDvrDepSetChDevice(String myPID)
    {
		for (int i=0; i<OLD_DVR_DEP_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_DEP_DEV[i]))
				return true;
		}
		return false;
    }

	public static boolean isDvrDepDevice(String myPID)
    {
		for (int i=0; i<DVR_DEP_DEV.length; i++)
		{
			if (myPID.equals(DVR_DEP_DEV[i]))
				return true;
		}
		return false;
    }

	public static boolean isDvrSolo(String myPID)
    {
		for (int i=0; i<DVR_SOLO_DEV.length; i++)
		{
			if (myPID.equals(DVR_SOLO_DEV[i]))
				return true;
		}
		return false;
    }

	public static boolean isDvrOsd(String myPID)
    {
		for (int i=0; i<DVR_OSD_DEV.length; i++)
		{
			if (myPID.equals(DVR_OSD_DEV[i]))
				return true;
		}
		return false;
    }

	/**
	 * Finds pid in the web-server product table. Positions after 84 count as channel-independent
	 * at once; earlier positions only if OLD_DVR_INDEP also lists the pid. A pid missing from the
	 * table gives false.
	 */
	public static boolean isOldDvrChIndep(String pid)
    {
		for (int i=0; i<AVC_WEB_SERVER_ARR0.length; i++)
		{
			if (pid.equals(AVC_WEB_SERVER_ARR0[i]))
			{
				if ((i > 84))
					return true;
				else {
					Log.i("KKK", "iii isOldDvrChIndep() i=" + i + ", myPID=" + pid);
					return isOldDvrButIndep(pid);
				}
			}
		}
		return false;
    }

	/**
	 * Maps both minor product IDs to server IDs and returns whether b's is greater. An unknown ID
	 * maps to 65534 through getServerID, so that is the value it is compared as.
	 */
	public static boolean isPIDGreater(String a, String b)
	{
		int iServerA = getServerID("Product-ID-Minor="+a);
		int iServerB = getServerID("Product-ID-Minor="+b);
		LOG(LL.D, "PelmetraLib", a+" = "+iServerA+", "+b+" = "+iServerB+", (b > a) = "+(iServerB > iServerA));
		return (iServerB > iServerA);
	}

	/**
	 * 0 from the maps means unknown and is replaced by 65534, the value isSupportLivePreview
	 * checks for.
	 */
	public static int getServerID(String result)
    {
        int webSevID = getWebServerID(result);
        if (webSevID == 0)
            webSevID = 65534;
        return webSevID;
    }

	/**
	 * Looks up the Product-ID value in the old map first; if that gives 0 or less, it looks up the
	 * Product-ID-Minor value in the newer map instead.
	 */
	public static int getWebServerID(String result)
    {
        String cgiVal = getCgiVal(result, "Product-ID=");
        int id = getServerOldMap(cgiVal);
        if (id <= 0)
        {
            cgiVal = getCgiVal(result, "Product-ID-Minor=");
            id = getServerIdMap(cgiVal);
        }
        return id;
    }

	/**
	 * The input is lower-cased and compared with the keys exactly as stored. The last matching row
	 * wins, and no match gives 0. The second column must parse as an int or NumberFormatException
	 * reaches the caller.
	 */
	public static int getServerOldMap(String result)
    {
        int version = 0;
        for (int i = 0; i < serverOldMap.length; i++)
        {
            if(result.toLowerCase(Locale.getDefault()).equals(serverOldMap[i][0]))
            {
                version = Integer.parseInt(serverOldMap[i][1]);
            }
        }
        return version;
    }

	public static int getServerIdMap(String result)
    {
        int version = 0;
        for (int i = 0; i < serverIdMap.length; i++)
        {
            if(result.toLowerCase(Locale.getDefault()).equals(serverIdMap[i][0]))
            {
                version = Integer.parseInt(serverIdMap[i][1]);
            }
        }
        return version;
    }

	/**
	 * Multi-login counts as supported for server ID 98, for IDs in the dual-network, solo-cut or
	 * web-server groups, or for IDs above 82 whose Product-ShortName contains v_indep or
	 * v_full_indep in any case.
	 */
	public static boolean isSupportMultiLogin(int serverID, String webInfo)
    {
        String dvrVersion = getCgiVal(webInfo, "Product-ShortName=");
        return (serverID == 98 ||
        		isSupportBothNetworkDep(serverID) ||
				isSoloCutMode(serverID) ||
                GetWebServerGroup(serverID) ||
                ((serverID > 82) &&
					!dvrVersion.equals("") &&
					(dvrVersion.toLowerCase(Locale.getDefault()).contains("v_indep") ||
                    dvrVersion.toLowerCase(Locale.getDefault()).contains("v_full_indep")))
                );
    }

	public static boolean isOldDvrButIndep(String myPID)
	{
		for (int i = 0; i< OLD_DVR_INDEP.length; i++)
		{
			if (myPID.equals(OLD_DVR_INDEP[i]))
				return true;
		}
		return false;
	}

	public static boolean isDvr793Device(String myPID)
	{
		for (int i=0; i<DVR_793_DEV.length; i++)
		{
			if (myPID.equals(DVR_793_DEV[i]))
				return true;
		}
		return false;
	}

	public static boolean isOldJpegDvr(String myPID)
    {
		for (int i = 0; i<OLD_DVR_JPEG_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_JPEG_DEV[i]))
				return true;
		}
		return false;
    }

	/**
	 * Needs the DVR name to contain MP4DVR and the PID to appear in the 4, 8 or 16-channel old
	 * lists.
	 */
	public static boolean isOldMpeg4Dvr(String dvrName, String myPID)
    {
		if (dvrName.indexOf("MP4DVR") == -1)
			return false;
		for (int i = 0; i < OLD_DVR_4CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_4CH_DEV[i]))
				return true;
		}
		for (int i = 0; i < OLD_DVR_8CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_8CH_DEV[i]))
				return true;
		}
		for (int i = 0; i < OLD_DVR_16CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_16CH_DEV[i]))
				return true;
		}
		return false;
    }

	/**
	 * The lists are tested 4, then 8, then 16 channels; a PID in none of them defaults to 4
	 * channels.
	 */
	public static int getOldDvrCH(String myPID)
    {
		for (int i = 0; i < OLD_DVR_4CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_4CH_DEV[i]))
				return 4;
		}
		for (int i = 0; i < OLD_DVR_8CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_8CH_DEV[i]))
				return 8;
		}
		for (int i = 0; i < OLD_DVR_16CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_16CH_DEV[i]))
				return 16;
		}
		return 4;
    }

	/**
	 * Audio channel count from the three audio lists, tested 1, 2, then 4; 0 means the PID is in
	 * no audio list.
	 */
	public static int getOldDvrAudioCH(String myPID)
    {
		for (int i=0; i<OLD_DVR_1CH_AUDIO_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_1CH_AUDIO_DEV[i]))
				return 1;
		}
		for (int i=0; i<OLD_DVR_2CH_AUDIO_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_2CH_AUDIO_DEV[i]))
				return 2;
		}
		for (int i=0; i<OLD_DVR_4CH_AUDIO_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_4CH_AUDIO_DEV[i]))
				return 4;
		}
		return 0;
    }

	/**
	 * Returns a value in [nMin, nMax], both ends included. Each call seeds a new generator with
	 * the current millisecond time, and the 2 ms sleep keeps two quick calls from getting the same
	 * seed and so the same value. If nMax is below nMin, nextInt throws IllegalArgumentException.
	 */
	public static int getRandomInt(int nMin, int nMax)
	{
		try { Thread.sleep(2); } catch (InterruptedException e1) { e1.printStackTrace(); }
		Random generator = new Random(System.currentTimeMillis());
		return (nMin + generator.nextInt((nMax - nMin) + 1));
	}

	/**
	 * Today's date in yyyy-MM-dd form with each dash replaced by %20, so the three parts come out
	 * separated by encoded spaces.
	 */
	public static String getNowDate()
	{
		String szNow = null;
		final Calendar c = Calendar.getInstance();
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		szNow = sdfDate.format(c.getTime());
		szNow = szNow.replace("-", "%20");
		return szNow;
	}

	/**
	 * month is 1-based and is turned into Calendar's 0-based month. The day is set to 1 first, so
	 * a current day of 31 cannot roll the month forward when a shorter month is set. For month 2
	 * it returns 28 or 29, depending on the year.
	 */
	public static int getDaysOfMonth(int year, int month)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Local wall-clock time as seconds since 1970, as if the local time were UTC: the epoch
	 * milliseconds are shifted by the zone offset. In a zone at UTC+8 the result is 28800 more
	 * than the true epoch seconds, and the other conversions here use the same convention.
	 */
	public static long getPhoneLocalSecs()
	{
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = new GregorianCalendar();
		c2.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DATE), c1.get(Calendar.HOUR_OF_DAY), c1.get(Calendar.MINUTE), c1.get(Calendar.SECOND));
		long ms1 = c2.getTime().getTime();
		return (ms1 + c1.getTimeZone().getOffset(ms1))/1000;
	}

	/**
	 * Parses yyyy/MM/dd HH:mm:ss as local time and returns it in the same shifted seconds as
	 * getPhoneLocalSecs. Null gives 0. A string that does not parse leaves dateTime null, and
	 * setTime then throws NullPointerException.
	 */
	public static long get1970SecsFromTime(String szTime)
    {
		if (szTime == null)
			return 0;
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		// 0123456789012345678901234567890
		// yyyy/MM/dd HH:mm:ss
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Date dateTime = null; try { dateTime = sdfTime.parse(szTime); } catch (ParseException e) {}
		Calendar calTime = Calendar.getInstance(); calTime.setTime(dateTime);
		long a =  (calTime.getTimeInMillis());
		long b = (calTime.getTimeZone().getOffset(a));
		return (a+b)/1000;
    }

	/**
	 * Reverse of get1970SecsFromTime: subtracts the zone offset, so shifted seconds format back to
	 * the same wall-clock text. Null gives null, and a non-numeric string throws
	 * NumberFormatException.
	 */
	public static String getTimeFrom1970Secs(String szVal)
	{
		if ((szVal) == null)
			return null;
		long result = Long.parseLong(szVal, 10);
		Calendar calTime = Calendar.getInstance();
		TimeZone tz = calTime.getTimeZone();
	    calTime.setTimeInMillis(result*1000 - tz.getOffset(result*1000));
	    SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		return sdfTime.format(calTime.getTime());
	}

	/**
	 * Formats true epoch seconds in the local zone, with no offset correction.
	 */
	public static String getTimeFrom1970SecsReal(long real)
	{
		Calendar calTime = Calendar.getInstance();
	    calTime.setTimeInMillis(real*1000);
	    SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		return sdfTime.format(calTime.getTime());
	}

	/**
	 * Turns shifted local seconds into true epoch milliseconds.
	 */
	public static long getTimeInMillisReal(long real)
	{
		Calendar calTime = Calendar.getInstance();
		TimeZone tz = calTime.getTimeZone();
	    calTime.setTimeInMillis(real*1000 - tz.getOffset(real*1000));
		return calTime.getTimeInMillis();
	}

	/**
	 * Same conversion returned as a Calendar; 0 is taken as no time and gives null.
	 */
	public static Calendar getCalendarFrom1970Secs(long secs)
    {
		if (secs == 0)
			return null;
		Calendar calTime = Calendar.getInstance();
		TimeZone tz = calTime.getTimeZone();
	    calTime.setTimeInMillis(secs*1000 - tz.getOffset(secs*1000));
	    return calTime;
    }

	/**
	 * Formats epoch milliseconds with the given pattern in the default locale and time zone.
	 */
	public static String getDate(long time, String format)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return sdf.format(cal.getTime());
    }

	/**
	 * The current time cut back to the start of the hour, so 14:37:05 becomes 14:00:00.
	 */
	public static String getDefaultTime()
	{
	    SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Calendar calTime = Calendar.getInstance();
		calTime.set(calTime.get(Calendar.YEAR),
                    calTime.get(Calendar.MONTH),
                    calTime.get(Calendar.DATE),
                    calTime.get(Calendar.HOUR_OF_DAY),
                    0, 0);
		return sdfTime.format(calTime.getTime());
	}

	/**
	 * January 1st of this year as NetworkBk.cgi takes a start_time date, its parts joined by
	 * encoded spaces: "2024%2001%2001".
	 */
	public static String getThisYear()
	{
		return Calendar.getInstance().get(Calendar.YEAR) + "%2001%2001";
	}

	public static String getCurrentTime()
	{
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Calendar calTime = Calendar.getInstance();
	    return sdfTime.format(calTime.getTime());
	}

	/**
	 * Returns compareTo of the two parsed times, negative when s is earlier. If either string
	 * fails to parse, the null Date makes compareTo throw NullPointerException.
	 */
	public static int isStartEndRange(String s, String e)
	{
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Date sTime = null, eTime = null;
		try { sTime = sdfTime.parse(s); eTime = sdfTime.parse(e); }
		catch (Exception e2) { e2.printStackTrace(); }
		return sTime.compareTo(eTime);
	}

    /**
     * Seconds from s to e, negative when e is earlier, or 0 on a parse error. Two times one hour
     * apart give 3600; the int cast holds spans of up to about 68 years.
     */
    public static int getStartEndRangeDiff(String s, String e)
    {
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        try {
            Calendar calS = Calendar.getInstance();
            calS.setTime(sdfTime.parse(s));
            Calendar calE = Calendar.getInstance();
            calE.setTime(sdfTime.parse(e));
            return (int) ((calE.getTimeInMillis() - calS.getTimeInMillis()) / 1000);
        } catch (Exception e2) {
            e2.printStackTrace();
            return 0;
        }
    }

	/**
	 * Adds iMin minutes and formats the result again; Calendar.add carries into hours, days and
	 * months. A time that does not parse gives an empty string.
	 */
	public static String addMinute(String time, int iMin)
	{
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		String dateAdd = "";
		Date dateTime = null ;
		try { dateTime = sdfTime.parse(time); }
		catch (Exception e) { e.printStackTrace(); }
		if (dateTime == null)
			return dateAdd;
		Calendar calTime = Calendar.getInstance();
		calTime.setTime(dateTime);
		calTime.add(Calendar.MINUTE, iMin);
		dateAdd = sdfTime.format(calTime.getTime());
		return dateAdd;
	}

	/**
	 * Same as addMinute, but iMin is added as seconds.
	 */
	public static String addSecond(String time, int iMin)
	{
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		String dateAdd = "";
		Date dateTime = null;
		try { dateTime = sdfTime.parse(time);}
		catch (Exception e) { e.printStackTrace(); }
		if (dateTime == null)
			return dateAdd;
		Calendar calTime = Calendar.getInstance();
		calTime.setTime(dateTime);
		calTime.add(Calendar.SECOND, iMin);
		dateAdd = sdfTime.format(calTime.getTime());
		return dateAdd;
	}

	/**
	 * Falls back to the current time for null, empty or unparsable input, so callers always get a
	 * Calendar.
	 */
	public static Calendar getCalendar(String val)
	{
		Calendar calTime = Calendar.getInstance();
		if ((val == null)||(val.equals("")))
			return calTime;
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Date dateStart = null; try { dateStart = sdfTime.parse(val); } catch (Exception e) {}
		if (dateStart == null)
			return calTime;
		calTime.setTime(dateStart);
		return calTime;
	}

	/**
	 * Labels CH1 to CHn; a count of 1 or less, including 0 and negatives, gives just CH1.
	 */
	public static String[] getChArr(int ch)
	{
		if (ch <= 1)
		{
			return new String[] {"CH1"};
		}
		String[] szChArr = new String[ch];
		for (int i=0; i<szChArr.length; i++)
		{
			szChArr[i] = "CH"+(i+1);
		}
		return szChArr;
	}


	/**
	 * Posts a notification that opens intent when tapped. From platform level 26 a notification
	 * must belong to a channel, so that path creates the channel before posting.
	 */
	public static void SetOnNotifyBarClickToGoPB(Context context, Intent intent, String szTitle, String szText, String szInfo, String szVir, int msg_id)
	{
		if (SDK_API_26)
			SetOnNotifyBarClickToGoPB_Oreo(context, intent, szTitle, szText, szInfo, szVir, msg_id);
		else
		    SetOnNotifyBarClickToGoPB_New(context, intent, szTitle, szText, szInfo, szVir, msg_id);
	}

	// "8072000", "Channel Love", NotificationManager.IMPORTANCE_HIGH
	@SuppressLint("NewApi")
	private static void SetOnNotifyBarClickToGoPB_Oreo(Context context, Intent intent, String szTitle, String szText, String szInfo, String szVir, int msg_id)
	{
		// Creating a channel whose ID already exists leaves it in place, so this is safe to run on
		// every post.
		NotificationChannel channel = new NotificationChannel("8072000", "Channel Love", NotificationManager.IMPORTANCE_HIGH);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(channel);

		// FLAG_IMMUTABLE is required for PendingIntents on newer platform levels.
		// FLAG_UPDATE_CURRENT replaces the extras of any earlier pending intent with request code
		// 0.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder b = new Notification.Builder(context);

		b.setContentIntent(contentIntent)
		 .setSmallIcon(R.drawable.icon_small)
		 .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
		 .setWhen(System.currentTimeMillis())
		 .setContentTitle(szTitle)
		 .setContentText(szText)
		 .setContentInfo(szInfo)
		 .setChannelId("8072000");

		// getNotification is the older name for build(). vibrate is set on the built object
		// afterwards.
		Notification notification = b.getNotification();
	    // An empty or true flag vibrates and any other value stays silent. The pattern waits 100
	    // ms, then vibrates for 200 ms.
	    if ("".equals(szVir) || "true".equals(szVir))
            notification.vibrate = new long[] {100, 200, 0, 0};
		nm.notify(msg_id, notification);
	}
	
	
	/**
	 * Path for platform levels below 26: same content, with no channel and no FLAG_IMMUTABLE.
	 */
	private static void SetOnNotifyBarClickToGoPB_New(Context context, Intent it, String ContentTitle, String ContentText, String ContentInfo, String bVibrate, int uiID)
	{
		NotificationManager NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent PI = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification Noti;
		
		Notification.Builder mBuilder =
		        new Notification.Builder(context);
		mBuilder
			.setContentIntent(PI)
			.setSmallIcon(R.drawable.icon_small)
		    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
		    .setWhen(System.currentTimeMillis())
		    .setContentTitle(ContentTitle)
			.setContentText(ContentText)
			.setContentInfo(ContentInfo);
		Noti = mBuilder.getNotification();
		
		if("".equals(bVibrate) || "true".equals(bVibrate)) // 空字串:會震動，true:會震動，false:不會震動
		{
			long[] vibrates = {100,200,0,0};
			Noti.vibrate = vibrates;
		}

		NM.notify(uiID, Noti);
	}
	
	/**
	 * Set while the go-back item is in the notification bar; a screen that starts again clears it.
	 */
	public static boolean ClearNotifyBarFlag = false;
	/**
	 * A fixed ID, so a new go-back item replaces the old one and ClearNotifyBarItem can cancel it.
	 */
	private static final int NOTIFY_BAR_GO_BACK_ID = 8072001;

	/**
	 * Called when a screen stops with the app sent to the background: puts an item in the
	 * notification bar that opens EagleEyes_Empty, which clears the item and finishes, so the
	 * screen left behind shows again.
	 */
	public static void SetOnNotifyBarClickToGoBack(Context context)
	{
		Intent intent = new Intent(context, EagleEyes_Empty.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Vibration is off and the text lines are empty, so only the app name shows.
		SetOnNotifyBarClickToGoPB(context, intent, context.getString(R.string.app_name), "", "", "false", NOTIFY_BAR_GO_BACK_ID);
		ClearNotifyBarFlag = true;
	}

	/**
	 * Takes the go-back item out of the notification bar.
	 */
	public static void ClearNotifyBarItem(Context context)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFY_BAR_GO_BACK_ID);
		ClearNotifyBarFlag = false;
	}

	/**
	 * First refreshes isWiFiUsing and isMobileNetworkUsing, then returns true if any network
	 * reports CONNECTED. getAllNetworkInfo can list other kinds, such as Ethernet, so the result
	 * can be true while both flags are false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {   
	    ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo wifiInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
	    NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
	    isWiFiUsing = wifiInfo != null && wifiInfo.isConnected();
	    isMobileNetworkUsing = mobileInfo != null && mobileInfo.isConnected();
	    
	    if(conManager != null)
	    {
	        NetworkInfo[] netinfo = conManager.getAllNetworkInfo();
	        if(netinfo != null)
	        {
		        for(int i=0;i<netinfo.length;i++)
		        {
		            if(netinfo[i].getState()==NetworkInfo.State.CONNECTED)
		            {
		                return true;
		            }
		        }
	        }
	    }
	    return false;
	}
	
	/**
	 * True only when the phone is on mobile data without Wi-Fi, the device IP starts with the
	 * private range prefix named in the method, and the latest request timed out. It reads
	 * iResponseStatusCode from that request and the flags isNetworkAvailable last set.
	 */
	public static boolean isUseMobileLink_192_168(Context ctx, LiveOO live)
	{
		try
		{
			boolean is192_168 = (live.IP.indexOf("192.168.") == 0)?true:false;
			boolean isTimeout = (iResponseStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)?true:false;
			PelmetraLib.LOG(LL.V, "PelmetraLib", "Net Mobile -> " + isMobileNetworkUsing + ", WiFi -> " + isWiFiUsing);
			PelmetraLib.LOG(LL.V, "PelmetraLib", "is192_168 -> " + is192_168 + " index=" + live.IP.indexOf("192.168."));
			PelmetraLib.LOG(LL.V, "PelmetraLib", "isTimeout -> " + isTimeout + ", iResponseStatusCode -> " + PelmetraLib.iResponseStatusCode);
			
			return (isMobileNetworkUsing && !isWiFiUsing && is192_168 && isTimeout);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Invalid when empty or when it holds an ampersand; the pattern needs at least one character.
	 */
	public static boolean isCloudDeviceTitleInvalid(String title)
	{
		Pattern p = Pattern.compile("^[^\\&]+$");
		return !p.matcher(title).matches();
	}
	
	public static String filterCloudDeviceTitle(String title)
	{		
		return title.replace("&", "");
	}
	
	/**
	 * A valid name ends in .xml in any case, has at least one character before that dot, and holds
	 * no backslash, slash, colon, star, question mark, double quote, angle bracket or pipe.
	 */
	public static boolean isFileNameInvalid(String title)
	{
		Pattern p = Pattern.compile("^[^\\\\/\\:\\*\\?\"\\<\\>\\|]+\\.[xX][mM][lL]$");
		return !p.matcher(title).matches();
	}
	
	/**
	 * Partial encoding by hand: newlines are removed and nine characters are percent-encoded.
	 * Letters, digits, &, =, / and % pass through unchanged, so an existing query string keeps its
	 * structure.
	 */
	public static String MyURLEncoder(String uri)
	{
		return uri.replace("\n", "")
				.replace(",", "%2C")
				.replace("#", "%23")
				.replace("?", "%3F")
				.replace("^", "%5E")
				.replace("!", "%21")
				.replace("\"", "%22")
				.replace("$", "%24")
				.replace("'", "%27")
				.replace(" ", "%20");
	}
	
	/**
	 * Full form encoding in UTF-8, which also encodes &, = and / and turns spaces into +. On an
	 * encoding error the input comes back unchanged.
	 */
	public static String URLEncoder(String uri)
	{
		String location = uri;
		try
		{
			location = java.net.URLEncoder.encode(uri, "utf-8");
		}
		catch(UnsupportedEncodingException e){}
		return location;
	}
	
	/**
	 * Null or empty counts as valid here, unlike the other checks; otherwise & and = are rejected.
	 */
	public static boolean isNormalInputInvalid(String title)
	{
		if(title != null&&!title.equals(""))
		{
			Pattern p = Pattern.compile("^[^\\&\\=]+$");
			return !p.matcher(title).matches();
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isRuleEditInvalid(String title)
	{
		Pattern p = Pattern.compile("^[^\\&\\;]+$");
		return !p.matcher(title).matches();
	}
	
	public static boolean isRuleNameInvalid(String title)
	{
		Pattern p = Pattern.compile("^[^\\&\\;\\<\\>]+$");
		return !p.matcher(title).matches();
	}
	
	/**
	 * Allow-list: ASCII letters, digits and the listed punctuation only. Spaces, &, <, >, quotes,
	 * non-ASCII letters and the empty string are all invalid.
	 */
	public static boolean isUserNameInvalid(String title)
	{
		Pattern p = Pattern.compile("^[a-zA-Z0-9~!@#$%^\\[\\]?*\\-+=();:\\/_\\\\,.]+$");
		return !p.matcher(title).matches();
	}
	
	/**
	 * The whole title must match regex, not just part of it.
	 */
	public static boolean isRegexInvalid(String title, String regex)
	{
		Pattern p = Pattern.compile(regex);
		return !p.matcher(title).matches();
	}
	
	public static String filterUserNameRule(String title)
	{		
		return title.replace("&", "").replace("<", "").replace(">", "");
	}
	
	/**
	 * Dotted four-part IPv4 with each part 0 to 255. The part pattern also accepts leading zeros
	 * up to three digits, such as 010.
	 */
	public static boolean isIPRuleInvalid(String IP_rule)
	{
		String regex = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
		Pattern p = Pattern.compile(regex);
		return !p.matcher(IP_rule).matches();
	}
	
	/**
	 * Resolves hostname with a blocking DNS lookup and writes the address bytes as unsigned
	 * decimals joined by dots, so an IPv6 result comes out as 16 numbers. An unknown host returns
	 * the hostname itself.
	 */
	public static String GetIPAddressFromHostname(String hostname)
	{
	    byte[] addrs;
	    String result = "";
	    try{
	        addrs = InetAddress.getByName(hostname).getAddress();
	        for (int i = 0; i < addrs.length; i++) {
	            if (i > 0) {
	                result += ".";
	            }
	            // & 0xff turns the signed byte into 0 to 255, so (byte) 0xC0 gives 192.
	            result += (short)(addrs[i] & 0xff);
	        }

	    }catch (UnknownHostException e) {
	        Log.e("QQ", "Host not found: " + e.getMessage());
	        return hostname;
	    }
	    return result;
	}

	/**
	 * UUID-like means a dash after the first character and no dot, which separates cloud IDs from
	 * IP addresses and host names.
	 */
	public static boolean isUuidFormat(String IP_rule)
	{
		return IP_rule != null && IP_rule.indexOf("-") > 0 && IP_rule.indexOf(".") < 0;
	}

	/**
	 * QR-code records must look like a UUID. Otherwise a value is valid when it is dotted labels
	 * made of letters, digits, _ or -, and either some label is not an integer (a host name) or
	 * every label is numeric and the whole is a valid IPv4. A name like host-1.local is valid;
	 * four numeric labels with one above 255 is not.
	 */
	public static boolean isIPAddressInvalid(LiveOO liveOO, String IP_rule)
	{
		if(liveOO.IsQRCode)
		{
			return !isUuidFormat(IP_rule);
		}
		else
		{
			String regexdn = "^[a-zA-Z0-9_-]+([\\.][a-zA-Z0-9_-]+)+$";
			String regexip = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
			
			Pattern pdn = Pattern.compile(regexdn);
			Pattern pip = Pattern.compile(regexip);
			
			Matcher matcher_dn = pdn.matcher(IP_rule);
			Matcher matcher_ip = pip.matcher(IP_rule);
			
			boolean isdn = matcher_dn.matches();
			boolean isip = matcher_ip.matches();
			
			if(isdn)
			{
				// a domain name with any non-numeric label is accepted
				String a[] = IP_rule.split("\\.");
				for(int i = 0;i < a.length;i++)
				{
					if(!isNumber(a[i]))
					{
						return false;
					}
				}
				// All labels are numeric, so the value is valid only if it also matches the
				// four-part IPv4 pattern; other numeric forms fall through to invalid.
				if(isip)
				{
					return false;
				}
				
			}
		}
		return true;
	}
	
	// WiFi SSID
	public static boolean isSsidInvalid(String inp)
	{
		// Letters, digits, underscore and dash only; a network name with spaces or other
		// punctuation is rejected.
		Pattern p = Pattern.compile("^[a-zA-Z0-9_-]+$");
		return !p.matcher(inp).matches();
	}
	
	// WiFi Password
	public static boolean isPasswordInvalid(String inp)
	{
		Pattern p = Pattern.compile("^[a-zA-Z0-9]+$");
		return !p.matcher(inp).matches();
	}
	
	public static boolean isPlateInvalid(String inp)
	{
		Pattern p = Pattern.compile("^[a-zA-Z0-9]+$");
		return !p.matcher(inp).matches();
	}
	
	/**
	 * True for any text that parses as an int, including a leading sign; values outside int range
	 * count as non-numeric.
	 */
	private static boolean isNumber(String str)
	{ 
	    try
	    {
	    	Integer.parseInt(str);
	    	return true;
	    }
	    catch(NumberFormatException e){return false;}
	}
	
	/**
	 * Inclusive range check [s, e]. Empty or non-integer text counts as out of range rather than
	 * an error.
	 */
	public static boolean isBetweenRangeOfNumbers(String str, int s, int e)
	{ 
	    try
	    {
	    	return (
	    		   !str.equals("") && isNumber(str)
	    		   && Integer.parseInt(str) <= e
	    		   && Integer.parseInt(str) >= s)?true:false;
	    }
	    catch(NumberFormatException e1){return false;}
	}
	
	/**
	 * Pads 0 to 999 to three digits, so 7 gives 007 and 42 gives 042. 1000 and above give 0.
	 * Negatives take the first branch, so -5 gives 00-5.
	 */
	public static String getOneStr(int n)
	{
		if(n < 10)
		{
			return "00" + n;
		}
		else if(n < 100)
		{
			return "0" + n;
		}
		else if(n < 1000)
		{
			return "" + n;
		}
		return "0";
	}

	/**
	 * Uppercase hex of the first 10 digest bytes, 20 characters in all. The c expression rebuilds
	 * each byte's unsigned value, the same as byte & 0xFF. It hashes the bytes of the platform
	 * default charset, whereas getMD5Str hashes UTF-8.
	 */
	public static String getMD5(String s)
	{  
		String output = "";
	    try
	    {  
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(s.getBytes());
	        byte byteData[] = md.digest();
	          
	        // convert the first 10 bytes to hex format
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < 10; i++) {
	          int c=(byteData[i]&0x7F)+(byteData[i]<0?128:0);
	         	if(c<16)sb.append("0");
	         	sb.append(Integer.toHexString(c));
	        }
	        
	        output = sb.toString();
	    }
	    catch(NoSuchAlgorithmException e){ }
	        
	    return output.toUpperCase(java.util.Locale.getDefault());
	}
	
	/**
	 * Deletes the contents depth first, then the directory itself, and returns only whether dir
	 * itself was removed; failures on children are ignored. A missing path gives false. When
	 * listFiles returns null, as for a plain file, it returns true without deleting anything.
	 */
	public static boolean deleteDirectory(File dir) {
		 if (dir.exists()) {
		        File[] files = dir.listFiles();
		        if (files == null) {
		            return true;
		        }
		        
	            for (int i = 0; i < files.length; i++) {
	                if (files[i].isDirectory()) {
	                	deleteDirectory(files[i]);
	                } else {
	                    files[i].delete();
	                }
	            }
		        
		    }
		    return dir.delete();
	 }
	
	/**
	 * Deletes a recording and its two companion files, whose names replace .avc with .idx and
	 * .grp. If s does not contain .avc, both companion paths equal s, so only s is deleted.
	 */
	public static void DeleteThreeFiles(String s)
	{
		try
		{
			Log.d("DD", "delete : " + s);
			File f = new File(s);
			if(f.exists()) f.delete();
			File f_i = new File(s.replace(".avc", ".idx"));
			if(f_i.exists()) f_i.delete();
			File f_g = new File(s.replace(".avc", ".grp"));
			if(f_g.exists()) f_g.delete();
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Logs under tag E with the context's class name, or a note when ctx is null, then prints the
	 * stack trace; a null e throws.
	 */
	public static void ELog(Context ctx, String txt, Exception e)
	{
		if(ctx != null)
			Log.e("E", ctx.getClass().getSimpleName() + "_" + txt + "_" + e.toString());
		else
			Log.e("E", "Null Context -> e=" + e.toString());
		e.printStackTrace();
	}
	
	/**
	 * mm:ss from seconds with two-digit padding. Minutes are not capped, so 3725 gives 62:05; a
	 * negative value gives --:--.
	 */
	public static String GetTimeStr(long t)
	{
		if(t < 0) return "--:--";
		try{
			 return (t/60 > 9 ? "" : "0") + t/60 + ":" + (t%60 > 9 ? "" : "0") + t%60;
		}
		catch(Exception e){}
		return "--:--";
	}
	
	/**
	 * Bytes to megabytes with two decimals, switching to gigabytes above 1000 MB; 1500 MB prints
	 * as 1.46 GB.
	 */
	public static String GetMegaByteStr(long t)
	{
		if(t < 0) return "--";
		try{
			 DecimalFormat df = new DecimalFormat("0.00");
			 double Mb = (t / (1024.0 * 1024.0));
			 if(Mb > 1000)
				 return df.format(Mb/1024.0) + " GB";
			 else
				 return df.format(Mb) + " MB";
		}
		catch(Exception e){}
		return "--";
	}
	
	/**
	 * First 48 bytes as chars. Each byte is widened with its sign, so bytes above 0x7F become
	 * chars from U+FF80 to U+FFFF.
	 */
	public static StringBuffer ByteToString(byte[] b)
	{
		StringBuffer buffer = new StringBuffer();
		for(int idx = 0;idx < Math.min(48, b.length) ;idx++)
		{
			buffer.append((char)b[idx]);
		}
		return buffer;
	}
	
	/**
	 * Maps known numeric device codes to display names; any other code gives Unknown.
	 */
	public static String GetDeviceType(int iNum)
	{
		switch(iNum)
		{
			case 0x01:
			case 0x32:
			case 0x3A:
				return "Video Server";
			case 0x23:
				return "IP CAMERA (WIRELESS)";
			case 0x40:
				return "CMOS Video Server";
			case 0x4A:
				return "Wireless Video Server";
			case 0x53:
				return "DVR(4CH)";
			case 0x55:
				return "DVR(8CH)";
			case 0x77:
				return "16CH NETWORK DMR";
			case 0x201:
				return "PELMETRA-ITS";
			case 0x11:
				return "IPCAM (PTZ DOME)";
			case 0x12:
				return "IPCAM (FIXED DOME)";
			case 0x20:
			case 0x21:
				return "IPCAM (FIXED)";
			case 0xA0:
				return "NVR";
			case 0xA1:
				return "SWITCH";
			case 0x44:
			case 0x45:
			case 0x46:
				return "IP CAMERA";
			case 0x57:
				return "DVR(16CH)";
			case 0x58:
				return "DVR(36CH)";
			case 0x59:
				return "9CH Video Server";
			case 0x71:
			case 0x72:
			case 0x73:
				return "4CH NETWORK DVR";
		}
		return "Unknown";
	}
		
	/**
	 * Full 32-character lowercase hex MD5 of the UTF-8 bytes. A missing MD5 provider ends the
	 * process with System.exit(-1); Java requires every platform to provide MD5.
	 */
	public static String getMD5Str(String str) {

        MessageDigest messageDigest = null;
        try {
        	messageDigest = MessageDigest.getInstance("MD5");
        	messageDigest.reset();
        	messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Log.e("E","NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {              
            // Values below 0x10 get a leading zero, so each byte takes exactly two characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
            {
            	md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            }
            else
            {
            	md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        
        return md5StrBuff.toString();
    }
	
	/**
	 * Second logging switch with the same level mapping as LOG, gated only by its own flag.
	 */
	public static void LOGBYGRACE(LL l, String str1, String str2)
	{
		if(!DEBUG_GRACE) return;
		try{
				switch(l)
				{
					case V:
						Log.v(str1, str2);
					break;
					case D:
						Log.d(str1, str2);
					break;
					case I:
						Log.i(str1, str2);
					break;
					case W:
						Log.w(str1, str2);
					break;
					case E:
						Log.e(str1, str2);
					break;
					default:
						Log.d(str1, str2);
					break;
				}
		}
		catch(Exception e)
		{
			Log.e("KKK", "PelmetraLib.LOG() e=" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the level enum to the matching android.util.Log call. Returns at once unless DEBUG is
	 * on or the counter equals 5.
	 */
	public static void LOG(LL l, String str1, String str2)
	{
		if(!DEBUG&&LogCnt!=5) return;
		try{
				switch(l)
				{
					case V:
						Log.v(str1, str2);
					break;
					case D:
						Log.d(str1, str2);
					break;
					case I:
						Log.i(str1, str2);
					break;
					case W:
						Log.w(str1, str2);
					break;
					case E:
						Log.e(str1, str2);
					break;
					default:
						Log.d(str1, str2);
					break;
				}
			}
			catch(Exception e)
			{
				Log.e("KKK", "PelmetraLib.LOG() e=" + e.toString());
				e.printStackTrace();
			}
	}
	
	/**
	 * Resets the counter to 0 whenever DEBUG is off, or once it passes 20 with DEBUG on.
	 */
	public static void ResetLogCnt()
	{
		if(!DEBUG||LogCnt > 20)LogCnt=0;
	}
	
	/**
	 * Each call raises the counter and sets DEBUG to whether it is exactly 5, so the fifth call in
	 * a row turns debug on and the sixth turns it off.
	 */
	public static void AddLogCnt()
	{
		LogCnt++;
		Log.v("Cloud", LogCnt+".");
		DEBUG = LogCnt == 5;
	}
	
	/**
	 * Debug state as 1 or 0.
	 */
	public static int showLibDebug()
	{
		return (DEBUG?1:0);
	}
	public static byte showLibDebugByte()
	{
		return (DEBUG?(byte)1:(byte)0);
	}
	
	/**
	 * Copies stored settings into the pref_* fields, with the same defaults the fields start with.
	 * A tone path containing @ is replaced with the built-in default, because getSoundTones can
	 * only parse the res/raw/pva<N>.wav form.
	 */
	public static void updatePref(SharedPreferences pref)
	{
		pref_cloud_login_status = pref.getString("CLOUD_LOGIN_STATUS", "");
		pref_cloud_username = pref.getString("CLOUD_USERNAME", "");
		pref_cloud_password = pref.getString("CLOUD_PASSWORD", "");
		pref_cloud_nickname = pref.getString("CLOUD_NICKNAME", "");
		pref_turbo_step = pref.getString("RTSP_TURBO_STEP", "5");
		pref_stream_cache = pref.getString("RTSP_STREAM_CACHE", "200");
		pref_stream_cache_size = pref.getString("RTSP_STREAM_CACHE_SIZE", "128");
		pref_sequence_time = pref.getString("RTSP_SEQUENCE_TIME", "3");
		pref_record_duration = pref.getString("RTSP_RECORD_DURATION", "30");
		pref_sound_tones = pref.getString("SOUND_TONES", "res/raw/pva1.wav");
		if(pref_sound_tones.indexOf("@") != -1) pref_sound_tones = "res/raw/pva1.wav";
		pref_sound_duration = pref.getString("SOUND_DURATION", "1");
		pref_alarmout_duration = pref.getString("ALARMOUT_DURATION", "3");
		pref_playback_duration = pref.getString("PLAYBACK_DURATION", "180");
	}
	
	/**
	 * Wi-Fi MAC as WifiInfo reports it, with null replaced by a fixed placeholder word. On recent
	 * platform levels WifiInfo reports a constant dummy MAC instead of the real one.
	 */
	public static String getPhoneMac(Context ctx)
	{
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String id = info.getMacAddress();
		if(id==null)id="VideoViewer";
		return id;
	}
	
	/**
	 * DhcpInfo stores the gateway with its lowest byte first, so intToIpReverse prints that byte
	 * first.
	 */
	public static String getPhoneGateway(Context ctx)
	{
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo info = wifi.getDhcpInfo();
		return intToIpReverse(info.gateway);
	}
	
	/**
	 * Lowest byte first: bytes b3 b2 b1 b0, from high to low, print as b0.b1.b2.b3.
	 */
	public static String intToIpReverse(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }
	
	/**
	 * Highest byte first: bytes b3 b2 b1 b0, from high to low, print as b3.b2.b1.b0.
	 */
	public static String intToIp(int i) {

        return ((i >> 24)  & 0xFF)+ "." + ((i >> 16)  & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + (i & 0xFF);
    }
	
	/**
	 * Takes the part before @ of the first account of the given type, or a fixed guest name when
	 * there is none, and returns it Base64-encoded.
	 */
	public static String getPhoneUsername(Context ctx)
    {
		String account = "Android Guest";
        AccountManager Accout = AccountManager.get(ctx);
        Account ac[] = Accout.getAccountsByType("com.google");
        List<String> lmail = new LinkedList<String>();
        for (Account a : ac)
                lmail.add(a.name);
        if (!lmail.isEmpty() && lmail.get(0) != null)
        	if(lmail.get(0).split("@").length > 0)
        		if(lmail.get(0).split("@")[0] != null)
        			account = lmail.get(0).split("@")[0];
        PelmetraLib.LOG(LL.D, "EagleEyes", "Android-Phone account = " + account);
        return Base64Coder.encodeString(account); 
    }
	
	/**
	 * UTF-8 form encoding, with spaces turned into +; an encoding error gives an empty string.
	 */
	public static String UrlEncode(String Text)
	{
		try{
			return java.net.URLEncoder.encode(Text, "UTF-8");
		}
		catch(UnsupportedEncodingException ex){ex.printStackTrace();}
		return "";
	}
	
	/**
	 * Turns + into a space. A malformed % escape throws IllegalArgumentException, which is not
	 * caught here.
	 */
	public static String UrlDecode(String Text)
	{
		try{
			return URLDecoder.decode(Text, "UTF-8");
		}
		catch(UnsupportedEncodingException ex){ex.printStackTrace();}
		return "";
	}
	
	/**
	 * Same result as source.replace; the contains check only skips the call when there is nothing
	 * to replace.
	 */
	public static String ReplaceString(String source, String find_str, String replace_str)
	{
		if(source.contains(find_str))
		{
			return source.replace(find_str, replace_str);
		}
		return source;
	}

	/**
	 * Any name other than the three fixed role names, compared ignoring case, counts as
	 * supervisor, including an empty name.
	 */
	public static boolean IsSupervisor(String username)
	{
		return !username.equalsIgnoreCase("GUEST") && 
			   !username.equalsIgnoreCase("USER") &&
			   !username.equalsIgnoreCase("POWER USER");
	}
	
	/**
	 * Maps the fixed lifetime labels to seconds, ignoring case; an unknown label gives 0.
	 */
	public static int GetLifeTime(String life_text)
	{
		if(life_text.equalsIgnoreCase("1 MIN"))
		{
			return 60;
		}
		else if(life_text.equalsIgnoreCase("5 MIN"))
		{
			return 300;
		}
		else if(life_text.equalsIgnoreCase("10 MIN"))
		{
			return 600;
		}
		else if(life_text.equalsIgnoreCase("1 HOUR"))
		{
			return 3600;
		}
		else if(life_text.equalsIgnoreCase("1 DAY"))
		{
			return 86400;
		}
		return 0;
	}
	
	/**
	 * Looks up a LocaleLanguageArr row by the three-letter ISO 639-2 language code in column 0 and
	 * returns the requested column; an unknown language gets row 0. A default locale whose display
	 * country equals the listed Chinese name goes straight to row 8, before the language lookup.
	 */
	public static String GetLocaleIso(Context ctx, int index)
	{
		if(Locale.getDefault().getDisplayCountry().equals("中国"))
			return LocaleLanguageArr[8][index];
		
		try {
			String country = ctx.getResources().getConfiguration().locale.getISO3Language();
			for(int i = 0;i < LocaleLanguageArr.length; i++)
			{
				if(country.equals(LocaleLanguageArr[i][0]))
				{
					return LocaleLanguageArr[i][index];
				}
			}
		} catch (Exception e) {}
		return LocaleLanguageArr[0][index];
	}
	
	public static String GetManufacturer()
	{
		return Build.MANUFACTURER;
	}
	
	/**
	 * True when the event lies on or past an edge of the decor view, in coordinates relative to
	 * that view; x or y exactly 0 also counts as outside.
	 */
	public static boolean CheckTouchWinOutside(Activity activity, MotionEvent event)
	{
		int w = activity.getWindow().getDecorView().getWidth();
		int h = activity.getWindow().getDecorView().getHeight();
		int x = (int)event.getX();
		int y = (int)event.getY();
		return x <= 0 || y <= 0 || x >= w || y >= h;
	}
    /**
     * HD mode always fades. Otherwise forward and back navigation use mirrored slide animations.
     * Call it right after startActivity or finish so the override applies to that transition.
     */
    public static void TranslateAnimation(Activity activity, boolean forward) {
        if (DeviceList.HD_MODE) {
            activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            if (forward)
                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            else
                activity.overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        }
    }

    public static void TranslateAnimationFade(Activity activity) {
        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * OEM builds never report a TV. Otherwise the current UI mode must be television.
     */
    public static boolean isTvDevice(Context context) {
        if (EagleEyes.IsOEM) {
            return false;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE) ;
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true ;
        }
        return false ;
    }

    /**
     * Feature flags are stored in the device's extra-data entry at column feature; a missing entry
     * reads as false.
     */
    public static boolean isSupportFeature(Context context, int feature, LiveOO selLiveOO) {
        return GetDeviceExtraDataPref(context, feature, selLiveOO, "false").equals("true");
    }

    /**
     * Keeps an ordered list of device MACs joined by the entry separator. Add appends a MAC not
     * yet present, but presence is a substring test, so a MAC contained in another stored MAC
     * counts as present. Del rebuilds the list without exact matches and writes only when
     * something was removed.
     */
    public static void updateDeviceOrderPrf(Context context, String mac, String act) {
        SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        String mac_list = settings.getString("PELMETRA_DEVICE_ORDER", "");

        if (act.equals("Add")) {
            if (mac_list.equals("")) {
                mac_list = mac;
            } else if (mac_list.indexOf(mac) == -1) {
                mac_list = mac_list + "###KELVIN###" + mac;
            } else {
                return;
            }
            settings.edit().putString("PELMETRA_DEVICE_ORDER", mac_list).commit();
        } else if (act.equals("Del")) {
            if (mac_list.equals("")) {
                return;
            }
            String[] arr_mac_list = mac_list.split("###KELVIN###");
            String new_mac = "";
            boolean isMod = false;
            for (int i = 0; i < arr_mac_list.length; i++) {
                if (mac.equals(arr_mac_list[i])) {
                    isMod = true;
                } else {
                    if (new_mac.length() == 0) {
                        new_mac = arr_mac_list[i];
                    } else {
                        new_mac = new_mac + "###KELVIN###" + arr_mac_list[i];
                    }
                }
            }
            if (isMod) {
                settings.edit().putString("PELMETRA_DEVICE_ORDER", new_mac).commit();
            }
        }
    }

    /**
     * Keeps newline-separated cloud item lines. Add appends the argument as a new line. Del drops
     * every line that contains the argument as a substring, plus blank lines. Update rewrites one
     * ampersand-separated field in each line that contains the key.
     */
    public static void UpdateCloudDataPref(Context context, String CloudItemDataUpdate, String Act) {
        SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        String CloudItemData = settings.getString("CLOUD_CLOUD_ITEM_DATA", "");
        String NewCloudItemData = "";
        if (Act.equals("Add")) {
            if (CloudItemData != null && CloudItemData.trim().length() > 0) {
                NewCloudItemData = CloudItemData + "\n" + CloudItemDataUpdate;
            } else {
                NewCloudItemData = CloudItemDataUpdate;
            }
            settings.edit().putString("CLOUD_CLOUD_ITEM_DATA", NewCloudItemData).commit();
        } else if (Act.equals("Del")) {
            if (CloudItemData.equals("")) {
                return;
            }
            String[] arr_CloudItemData = CloudItemData.split("\n");
            boolean isMod = false;
            for (int i = 0; i < arr_CloudItemData.length; i++) {
                String CloudItemDataTmp = arr_CloudItemData[i];
                // Blank lines are dropped as well, and they set isMod, so a list with blanks is
                // written back without them.
                if (CloudItemDataTmp != null && CloudItemDataTmp.trim().length() > 0 && CloudItemDataTmp.indexOf(CloudItemDataUpdate) == -1) {
                    if (NewCloudItemData.trim().length() > 0) {
                        NewCloudItemData = NewCloudItemData + "\n" + CloudItemDataTmp;
                    } else {
                        NewCloudItemData = NewCloudItemData + CloudItemDataTmp;
                    }
                } else {
                    isMod = true;
                }
            }
            if (isMod) {
                settings.edit().putString("CLOUD_CLOUD_ITEM_DATA", NewCloudItemData).commit();
            }
        } else if (Act.equals("Update")) {
            if (CloudItemData.equals("")) {
                return;
            }
            // update format: key, field index, new value (one per line)
            String[] arr_CloudItemDataUpdate = CloudItemDataUpdate.split("\n");
            String[] arr_CloudItemData = CloudItemData.split("\n");
            boolean isMod = false;
            for (int i = 0; i < arr_CloudItemData.length; i++) {
                String CloudItemDataTmp = arr_CloudItemData[i];
                if (CloudItemDataTmp != null && CloudItemDataTmp.trim().length() > 0) {
                    if (CloudItemDataTmp.indexOf(arr_CloudItemDataUpdate[0]) == -1) {
                        if (NewCloudItemData.trim().length() > 0) {
                            NewCloudItemData = NewCloudItemData + "\n" + CloudItemDataTmp;
                        } else {
                            NewCloudItemData = NewCloudItemData + CloudItemDataTmp;
                        }
                    } else {
                        isMod = true;
                        String[] arr_data = CloudItemDataTmp.split("&");
                        String new_data = "";
                        for (int j = 0; j < arr_data.length; j++) {
                            // Integer.parseInt on the index line runs for every field. A
                            // non-numeric index throws NumberFormatException to the caller, and
                            // nothing is written.
                            if (j == Integer.parseInt(arr_CloudItemDataUpdate[1])) {
                                new_data = new_data + "&" + arr_CloudItemDataUpdate[2];
                            } else {
                                if (new_data.trim().length() > 0) {
                                    new_data = new_data + "&" + arr_data[j];
                                } else {
                                    new_data = new_data + arr_data[j];
                                }
                            }
                        }
                        if (NewCloudItemData.trim().length() > 0) {
                            NewCloudItemData = NewCloudItemData + "\n" + new_data;
                        } else {
                            NewCloudItemData = NewCloudItemData + new_data;
                        }
                    }
                } else {
                    isMod = true;
                }
            }
            if (isMod) {
                settings.edit().putString("CLOUD_CLOUD_ITEM_DATA", NewCloudItemData).commit();
            }
        }
    }

    /**
     * Update Device Inform to PREF
     */
    public static void UpdateDeviceDataPref(Context context, LiveOO selLiveOO, int index, String item) {
        // Rewrites field index of the entry at the record's ListSelectedIndex. Entries are split
        // on the entry separator, and element 0, the text before the first separator, is dropped;
        // fields are split on the field separator. ListReloadFlag is set first so the device list
        // reloads. Other entries are copied unchanged.
        String new_settingStr = "";
        String settingStr = "";
        try {
            DeviceList.ListReloadFlag = true;
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
            String[] kelvinstingarr = settingStr.split("###KELVIN###");
            for (int i = 1; i < kelvinstingarr.length; i++) {
                // ListSelectedIndex is 0-based, while entries start at array index 1.
                if (i - 1 == selLiveOO.ListSelectedIndex) {
                    String parsArg = kelvinstingarr[i];
                    // put a blank between adjacent separators so empty fields survive
                    while (parsArg.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0)
                        parsArg = parsArg.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");

                    String[] kelvinpars = parsArg.split("@@@KELVIN@@@", -1);
                    // Only when writing field 14 into an entry with fewer than 15 fields, the
                    // entry is padded up to 15: fields 6 to 12 get false, false, false, 0, empty,
                    // false, true, and fields 5, 13 and 14 stay empty, so that index 14 exists for
                    // the rewrite.
                    if (kelvinpars.length < 15 && index == 14) {
                        for (int pari = kelvinpars.length; pari < 15; pari++) {
                            switch (pari) {
                                case 5:
                                    parsArg = parsArg + "@@@KELVIN@@@";
                                    break;
                                case 6:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "false";
                                    break;
                                case 7:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "false";
                                    break;
                                case 8:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "false";
                                    break;
                                case 9:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "0";
                                    break;
                                case 10:
                                    parsArg = parsArg + "@@@KELVIN@@@";
                                    break;
                                case 11:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "false";
                                    break;
                                case 12:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "true";
                                    break;
                                case 13:
                                    parsArg = parsArg + "@@@KELVIN@@@";
                                    break;
                                case 14:
                                    parsArg = parsArg + "@@@KELVIN@@@";
                                    break;
                            }
                        }
                    }
                    kelvinpars = parsArg.split("@@@KELVIN@@@", -1);
                    // Trimming removes the placeholder spaces added above, so empty fields are
                    // written back empty.
                    for (int k = 0; k < kelvinpars.length; k++)
                        kelvinpars[k] = kelvinpars[k].trim();
                    String new_kelvinstingarr = "";
                    for (int j = 0; j < kelvinpars.length; j++)
                        if (j == 0) {
                            new_kelvinstingarr = kelvinpars[j];
                        } else {
                            // Field 0 is never replaced, even when index is 0.
                            if (j == index) {
                                new_kelvinstingarr = new_kelvinstingarr + "@@@KELVIN@@@" + item;
                            } else {
                                new_kelvinstingarr = new_kelvinstingarr + "@@@KELVIN@@@" + kelvinpars[j];
                            }
                        }
                    new_settingStr += "###KELVIN###" + new_kelvinstingarr;
                } else {
                    new_settingStr += "###KELVIN###" + kelvinstingarr[i];
                }
            }
            settings.edit().putString("PELMETRA_DEVICE_BY_KELVIN", new_settingStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update Cloud Device Inform to PREF
     */
    public static void UpdateCloudDeviceDataPref(Context context, LiveOO selLiveOO, int index, String item) {
        // Same rewrite for cloud entries, matched by the UUID in field 12 instead of list
        // position. split drops trailing empty fields, so an entry shorter than 13 fields throws
        // ArrayIndexOutOfBoundsException. That is caught, and nothing is written.
        String new_settingStr = "";
        String settingStr = "";
        try {
            DeviceList.ListReloadFlag = true;
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
            String[] kelvinstingarr = settingStr.split("###KELVIN###");
            for (int i = 1; i < kelvinstingarr.length; i++) {
                String[] kelvinpars = kelvinstingarr[i].split("@@@KELVIN@@@");
                if (selLiveOO.co.uuid.equals(kelvinpars[12])) {
                    String new_kelvinstingarr = "";
                    for (int j = 0; j < kelvinpars.length; j++)
                        if (j == 0) {
                            new_kelvinstingarr = kelvinpars[j];
                        } else {
                            if (j == index) {
                                new_kelvinstingarr = new_kelvinstingarr + "@@@KELVIN@@@" + item;
                            } else {
                                new_kelvinstingarr = new_kelvinstingarr + "@@@KELVIN@@@" + kelvinpars[j];
                            }
                        }
                    new_settingStr += "###KELVIN###" + new_kelvinstingarr;
                } else {
                    new_settingStr += "###KELVIN###" + kelvinstingarr[i];
                }
            }
            settings.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", new_settingStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set Device Extra Data to PREF
     */
    public static void SetDeviceExtraDataPref(Context context, int index, LiveOO selLiveOO) {
        // Per-device extras keyed by MAC. Fields: 0 MAC, 1 playback download size WxH, 2 a skip
        // marker, 3 IsDisplayChTitle, 4 IsSupportARM, 5 HasNewVersion, 6 DefaultAudioCH, 7
        // DeviceTypeName, 8 co.natt_server. index says which field to take from selLiveOO; the
        // others keep their stored value or stay empty. An unknown MAC gets a new entry appended.
        String settingStr = "";
        String new_settingStr = "";
        boolean isFound = false;
        try {
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("DEVICE_EXTRA_DATA", "");
            String[] arr_settingStr = settingStr.split("###KELVIN###");
            if (arr_settingStr.length > 1) {
                for (int i = 1; i < arr_settingStr.length; i++) {
                    String[] arr_itemStr = arr_settingStr[i].split("@@@KELVIN@@@");
                    if (selLiveOO.MAC.equals(arr_itemStr[0])) {
                        String new_itemStr = selLiveOO.MAC + "@@@KELVIN@@@";
                        if (index == 1) {
                            new_itemStr = new_itemStr + selLiveOO.PbDownResWidth + "x" + selLiveOO.PbDownResHeight + "@@@KELVIN@@@";
                        } else {
                            // Field 1 is read without a length check. An entry holding only the
                            // MAC throws here, the exception is caught, and nothing is saved.
                            new_itemStr = new_itemStr + arr_itemStr[1] + "@@@KELVIN@@@";
                        }
                        if (index == 2) {
                            new_itemStr = new_itemStr + "skip" + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 2)
                                new_itemStr = new_itemStr + arr_itemStr[2] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 3) {
                            new_itemStr = new_itemStr + selLiveOO.IsDisplayChTitle + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 3)
                                new_itemStr = new_itemStr + arr_itemStr[3] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 4) {
                            new_itemStr = new_itemStr + selLiveOO.IsSupportARM + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 4)
                                new_itemStr = new_itemStr + arr_itemStr[4] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 5) {
                            new_itemStr = new_itemStr + selLiveOO.HasNewVersion + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 5)
                                new_itemStr = new_itemStr + arr_itemStr[5] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 6) {
                            new_itemStr = new_itemStr + selLiveOO.DefaultAudioCH + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 6)
                                new_itemStr = new_itemStr + arr_itemStr[6] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 7) {
                            new_itemStr = new_itemStr + selLiveOO.DeviceTypeName + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 7)
                                new_itemStr = new_itemStr + arr_itemStr[7] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 8) {
                            new_itemStr = new_itemStr + selLiveOO.co.natt_server + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 8)
                                new_itemStr = new_itemStr + arr_itemStr[8] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        new_settingStr += "###KELVIN###" + new_itemStr;
                        isFound = true;
                    } else {
                        new_settingStr += "###KELVIN###" + arr_settingStr[i];
                    }
                }
            }
            // New entry: only the chosen field is filled and the rest are empty. Every field, the
            // last one included, ends with the field separator.
            if (!isFound) {
                String new_itemStr = selLiveOO.MAC + "@@@KELVIN@@@";
                if (index == 1) {
                    new_itemStr = new_itemStr + selLiveOO.PbDownResWidth + "x" + selLiveOO.PbDownResHeight + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 2) {
                    new_itemStr = new_itemStr + "skip" + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 3) {
                    new_itemStr = new_itemStr + selLiveOO.IsDisplayChTitle + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 4) {
                    new_itemStr = new_itemStr + selLiveOO.IsSupportARM + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 5) {
                    new_itemStr = new_itemStr + selLiveOO.HasNewVersion + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 6) {
                    new_itemStr = new_itemStr + selLiveOO.DefaultAudioCH + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 7) {
                    new_itemStr = new_itemStr + selLiveOO.DeviceTypeName + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 8) {
                    new_itemStr = new_itemStr + selLiveOO.co.natt_server + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                new_settingStr += "###KELVIN###" + new_itemStr;
            }
            settings.edit().putString("DEVICE_EXTRA_DATA", new_settingStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Del Device Extra Data to PREF
     */
    public static void delDeviceExtraDataPref(Context context, LiveOO selLiveOO) {
        // Removes every extra-data entry whose first field equals the record's MAC, writing only
        // when one was found.
        String settingStr = "";
        String new_settingStr = "";
        boolean isMod = false;
        try {
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("DEVICE_EXTRA_DATA", "");
            String[] arr_settingStr = settingStr.split("###KELVIN###");
            if (arr_settingStr.length <= 1) {
                return;
            }
            for (int i = 1; i < arr_settingStr.length; i++) {
                String[] arr_itemStr = arr_settingStr[i].split("@@@KELVIN@@@");
                if (selLiveOO.MAC.equals(arr_itemStr[0])) {
                    isMod = true;
                } else {
                    new_settingStr += "###KELVIN###" + arr_settingStr[i];
                }
            }
            if (isMod) {
                settings.edit().putString("DEVICE_EXTRA_DATA", new_settingStr).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Device Extra Data from PREF
     */
    public static String GetDeviceExtraDataPref(Context context, int IdxType, LiveOO selLiveOO, String defaultStr) {
        // Returns field IdxType of the first entry for this MAC whose field exists and is not
        // blank. Placeholder spaces count as blank, so a stored empty value gives defaultStr. An
        // empty MAC always gives the default.
        if (selLiveOO.MAC.trim().length() > 0) {
            try {
                SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
                String settingStr = settings.getString("DEVICE_EXTRA_DATA", "");
                String[] arr_settingStr = settingStr.split("###KELVIN###");
                if (arr_settingStr.length > 1) {
                    for (int i = 1; i < arr_settingStr.length; i++) {
                        String parsArg = arr_settingStr[i];
                        while (parsArg.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0)
                            parsArg = parsArg.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");

                        String[] arr_itemStr = parsArg.split("@@@KELVIN@@@");
                        if (selLiveOO.MAC.equals(arr_itemStr[0]) && IdxType < arr_itemStr.length
                                && arr_itemStr[IdxType].trim().length() > 0)
                            return arr_itemStr[IdxType];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultStr;
    }

    /**
     * Del Cloud Extra Data to PREF
     */
    public static void delCloudExtraDataPref(Context context, CloudOO selection) {
        // Same as delDeviceExtraDataPref, keyed by the cloud UUID.
        String settingStr = "";
        String new_settingStr = "";
        boolean isMod = false;
        try {
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("CLOUD_EXTRA_DATA", "");
            String[] arr_settingStr = settingStr.split("###KELVIN###");
            if (arr_settingStr.length <= 1) {
                return;
            }
            for (int i = 1; i < arr_settingStr.length; i++) {
                String[] arr_itemStr = arr_settingStr[i].split("@@@KELVIN@@@");
                if (selection.uuid.equals(arr_itemStr[0])) {
                    isMod = true;
                } else {
                    new_settingStr += "###KELVIN###" + arr_settingStr[i];
                }
            }
            if (isMod) {
                settings.edit().putString("CLOUD_EXTRA_DATA", new_settingStr).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cloud extras hold two fields, the UUID and co.natt_server. idx 1 replaces the server; any
     * other idx writes the entry back unchanged. A missing entry is appended with the current
     * server, whatever idx is.
     */
    public static void SetCloudExtraDataPref(Context context, int idx, CloudOO selection) {
        try {
            String settingStr = "";
            String new_settingStr = "";
            boolean isFound = false;
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("CLOUD_EXTRA_DATA", "");
            String[] arr_settingStr = settingStr.split("###KELVIN###");
            if (arr_settingStr.length > 1) {
                for (int i = 1; i < arr_settingStr.length; i++) {
                    String[] arr_itemStr = arr_settingStr[i].split("@@@KELVIN@@@");
                    if (selection.uuid.equals(arr_itemStr[0])) {
                        String new_itemStr = selection.uuid + "@@@KELVIN@@@";
                        if (idx == 1) {
                            new_itemStr = new_itemStr + selection.natt_server + "@@@KELVIN@@@";
                        } else {
                            new_itemStr = new_itemStr + arr_itemStr[1] + "@@@KELVIN@@@";
                        }
                        new_settingStr += "###KELVIN###" + new_itemStr;
                        isFound = true;
                    } else {
                        new_settingStr += "###KELVIN###" + arr_settingStr[i];
                    }
                }
            }
            if (!isFound) {
                String new_itemStr = selection.uuid + "@@@KELVIN@@@";
                new_itemStr = new_itemStr + selection.natt_server + "@@@KELVIN@@@";
                new_settingStr += "###KELVIN###" + new_itemStr;
            }
            settings.edit().putString("CLOUD_EXTRA_DATA", new_settingStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Cloud Extra Data with PREF
     */
    public static String GetCloudExtraDataPref(Context context, int idx, CloudOO selection, String defaultStr) {
        // Field idx of the entry for this UUID. split with -1 keeps trailing empty fields, so idx
        // 2 returns the empty text after the last separator, and a larger idx throws and gives
        // defaultStr.
        try {
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            String settingStr = settings.getString("CLOUD_EXTRA_DATA", "");
            String[] arr_settingStr = settingStr.split("###KELVIN###");
            if (arr_settingStr.length > 1) {
                for (int i = 1; i < arr_settingStr.length; i++) {
                    String[] arr_itemStr = arr_settingStr[i].split("@@@KELVIN@@@", -1);
                    if (selection.uuid.equals(arr_itemStr[0])) {
                        return arr_itemStr[idx];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultStr;
    }

    /**
     * Copies in 1 KB chunks, overwriting dest, and returns true on success or false on any
     * IOException.
     */
    public static boolean copyFile(File src, File dest) {
        boolean result = false;
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * External storage counts as writable only in the mounted read-write state.
     */
    private static boolean isExtStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's external files directory when storage is mounted, else the internal files
     * directory. Creates it if missing, and returns an empty string on failure.
     */
    public static String getRootDir(Context context) {
        String result = "";
        try {
            result = isExtStorageWritable() ? context.getExternalFilesDir(null).getAbsolutePath() : context.getFilesDir().getAbsolutePath();

            File file = new File(result);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Shared external storage root when mounted, else the internal files directory; getFolderPath
     * adds Download to it.
     */
    public static String getDownloadDir(Context context) {
        String result = "";
        try {
            result = isExtStorageWritable() ? Environment.getExternalStorageDirectory().getPath() : context.getFilesDir().getAbsolutePath();

            File file = new File(result);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Get media files directory path.
     *
     * @param context Context
     * @return path
     */
    public static String getMediaFilesDirPath(Context context) {
        String path = "";
        path = getFolderPath(context, "action=media&createFolder=true");
        return path;
    }

    /**
     * Copies every file in the export folder into the media folder. Returns true when the folder
     * had at least one file, even if a copy failed, and false when it is empty or cannot be
     * listed.
     */
    public static boolean SaveExportMp4ToMedia(Context context) {
        try {
            String folder = getFolderPath(context, "action=export&createFolder=true");
            File f = new File(folder);
            File[] fs = f.listFiles();
            if (fs.length > 0) {
                folder = getMediaFilesDirPath(context);
                f = new File(folder);
                if (!f.exists()) {
                    f.mkdir();
                }
                for (int i = 0; i < fs.length; i += 1) {
                    File dest = new File(folder+"/"+ fs[i].getName());
                    copyFile(fs[i], dest);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Copies the export files into a Download folder under the download root, stopping with false
	 * at the first failed copy; true only when every file was copied.
	 */
	public static boolean SaveExportMp4ToDevice(Context ctx)
	{
		try
		{
			String filepath = getFolderPath(ctx, "action=export&createFolder=true");
			File f = new File(filepath);
			File file[] = f.listFiles();
			if(file.length>0)
			{
				String base_path = getDownloadDir(ctx);
				File download = new File(base_path+"/Download");
				if (!download.exists()) {
					download.mkdir();
				}

				for (int i = 0; i < file.length; i++) {
					String path = base_path + "/Download/" + file[i].getName();
					File dest_file = new File(path);

					boolean ret = copyFile(file[i], dest_file);
					if(!ret) return false;
				}

				return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static Intent GetSendEmailIntentSendMultiple(Context ctx, String info)
	{
		Intent  email_intent = null;
		try
		{
			String filepath = getFolderPath(ctx, "action=export&createFolder=true");
			File f = new File(filepath);
			File file[] = f.listFiles();
			if(file.length>0)
			{
				email_intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				email_intent.setType("application/video");

				String s_sharing_Subject = "EagleEyes Video Event";
				email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, s_sharing_Subject);

				String s_sharing_Message = "EagleEyes Video Event : "+info;
				email_intent.putExtra(android.content.Intent.EXTRA_TEXT, s_sharing_Message);


				ArrayList<Uri> uris = new ArrayList<Uri>();
				for (int i = 0; i < file.length; i++) {
					if (SDK_API_24) {
						File PrivateFile = new File(file[i].getAbsolutePath());

						email_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						uris.add(FileProvider.getUriForFile(ctx, "push.lite.pelmetra.com.fileprovider", PrivateFile));
					}
					else {
						uris.add(Uri.parse("file://" + file[i].getAbsolutePath()));
					}
				}
				email_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}
		}
		catch(Exception e)
		{
			email_intent = null;
			e.printStackTrace();
		}
		return email_intent;
	}

	/**
	 * message/rfc822 limits the chooser to apps that handle email. Failures are only printed.
	 */
	public static void SendEmail(Context ctx, String title, String strTo, String strSubject, String strBody)
	{
		try
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ strTo });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strBody);

			ctx.startActivity(Intent.createChooser(emailIntent, title));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same attachment logic as GetSendEmailIntentSendMultiple, with a generic binary type and no
	 * subject or text.
	 */
	public static Intent GetExportIntentSendMultiple(Context ctx)
	{
		Intent intent = null;
		try
		{
			String filepath = getFolderPath(ctx, "action=export&createFolder=true");
			File f = new File(filepath);
			File file[] = f.listFiles();
			if(file.length>0)
			{
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.setType("application/octet-stream");

				ArrayList<Uri> uris = new ArrayList<Uri>();
				for (int i = 0; i < file.length; i++) {
					if (SDK_API_24) {
						File PrivateFile = new File(file[i].getAbsolutePath());

						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						uris.add(FileProvider.getUriForFile(ctx, "push.lite.pelmetra.com.fileprovider", PrivateFile));
					}
					else {
						uris.add(Uri.parse("file://" + file[i].getAbsolutePath()));
					}
				}
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}
		}
		catch(Exception e)
		{
			intent = null;
			e.printStackTrace();
		}
		return intent;
	}

	/**
	 * Empties and recreates the export folder, then returns only the path for a new MP4; no file
	 * is written. The .avc name must have at least three underscore-separated parts: the first two
	 * are joined, and the third becomes the channel, followed by the current milliseconds.
	 * Example: X_12_3.avc gives .../<prefix>_X12_CH3_<millis>.mp4. Fewer parts throw, which gives
	 * null.
	 */
	public static String GetMp4File(Context ctx, String avcfile)
	{
		String MP4FullFileName = null;
		try
		{
			String folder = getFolderPath(ctx, "action=export");
			deleteFolder(folder);

			String targetPath = getFolderPath(ctx, "action=export&createFolder=true");
			File f = new File(targetPath);

			String Filename = avcfile.substring(avcfile.lastIndexOf("/") + 1).replace(".avc", "");
			String MobileType = Filename.split("_")[0];
			String DeviceId = Filename.split("_")[1];
			String Channel = "CH" + Filename.split("_")[2];
			String TimeStamp = Long.toString(System.currentTimeMillis());

			String Filename2 = MobileType + DeviceId;
			String path_filename = f.toString() + "/eagleeyes-lite_" + Filename2 + "_" + Channel + "_" + TimeStamp + ".mp4";

			MP4FullFileName = path_filename;
		}
		catch(Exception e)
		{
			MP4FullFileName = null;
			e.printStackTrace();
		}
		return MP4FullFileName;
	}

	/**
	 * Cleans the top app folder. Plain files are deleted. A subfolder is deleted unless it holds
	 * an ha or .logo folder and its name matches a stored device, in field 14 of a local entry or
	 * field 12 of a cloud entry.
	 */
	public static void deleteBackupAVCFile(Context ctx)
	{
		try {
			//-- 1. set root backup folder --//
			String rootPath = getFolderPath(ctx, "action=EagleEyes");

			File SIDExistingFolder = new File(rootPath);
			if (SIDExistingFolder.isDirectory() && SIDExistingFolder.exists()) {
				File[] SIDfiles = SIDExistingFolder.listFiles();
				if (SIDfiles.length > 0) {
					LOG(TypeDefine.LL.D, "PelmetraLib", "deleteUnderPathFolder -> path = " + rootPath);

					for (int i = 0; i < SIDfiles.length; i++) {
						if (SIDfiles[i].isDirectory()) {
							// a folder still referred to by a stored device is kept
							boolean isDeletable = true;
							File[] subFiles = SIDfiles[i].listFiles();
							if (subFiles.length > 0) {
								for (int j = 0; j < subFiles.length; j++) {
									if (subFiles[j].isDirectory()) {
										// Takes the last path segment as the folder name.
										String dir_Name = subFiles[j].toString().substring(subFiles[j].toString().lastIndexOf("/") + 1);
										if (dir_Name.equalsIgnoreCase("ha") || dir_Name.equalsIgnoreCase(".logo")) {
											String cacheGroup = SIDfiles[i].toString().substring(SIDfiles[i].toString().lastIndexOf("/") + 1);
											String[] cacheSID = getDeviceInfoFromPref(ctx, cacheGroup, 14, false);
											String[] SID = getDeviceInfoFromPref(ctx, cacheGroup, 12, true);
											if (cacheSID.length > 0 || SID.length > 0) {
												isDeletable = false;
											}
										}
									}
								}
							}

							if (isDeletable) {
								LOG(TypeDefine.LL.D, "PelmetraLib", "deleteUnderPathFolder -> isDirectory ->\u0080" + "files[" + i + "] = " + SIDfiles[i]);

								deleteDirectory(SIDfiles[i]);
							}
						} else {
							LOG(TypeDefine.LL.D, "PelmetraLib", "deleteUnderPathFolder -> isFile ->\u0080" + "files[" + i + "] = " + SIDfiles[i]);

							SIDfiles[i].delete();
						}
					}
				}
			}
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Empties and recreates the hidden thumbnail folder, and removes the visible one without
	 * recreating it. The helpers catch their own errors, so this always returns true.
	 */
	public static boolean PrepareThumbnailFolder(Context ctx)
	{
		try
		{
			deleteFolder(getFolderPath(ctx, "action=.thumbnail"));
			getFolderPath(ctx, "action=.thumbnail&createFolder=true");

			deleteFolder(getFolderPath(ctx, "action=thumbnail"));

			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes b as a JPEG at quality 100 to filepath, replacing any existing file; a missing
	 * directory or a write error gives false.
	 */
	public static boolean SaveImageToDevice(Context ctx, Bitmap b, String filepath)
	{
		try
		{
			FileOutputStream fout = new FileOutputStream(filepath);
			b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.flush();
			fout.close();
			return true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs the task on the shared thread pool, so tasks run in parallel instead of queuing on the
	 * default serial executor. Starting the same task twice throws IllegalStateException, which is
	 * caught and printed.
	 */
	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params)
	{
		try
		{
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the stored encrypted credentials in the SOAP envelope with no command body.
	 */
	public static String doPelmetraLiteAction(LiveOO o, String action)
	{
		String xml = "";
		try
		{
			JSONObject jsHeader = new JSONObject();
			jsHeader.put("userid",o.liteipc.UsernameEncrypt);
			jsHeader.put("passwd",o.liteipc.PasswordEncrypt);
			xml += getPelmetraLiteXML(jsHeader);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// the request carries the credentials, so only its size is logged
		LOG(TypeDefine.LL.D, "avtechlib", "doPelmetraLiteAction 2 -> result length = " + xml.length());
		return xml;
	}

	/**
	 * Builds a one-command XML body and wraps it with the credentials. Move commands add pan and
	 * tilt speeds, preset commands add the preset number, and setpreset also adds a flag; each
	 * value comes from the &-separated param and is left out when empty. Example: left with
	 * panspeed=3&tiltspeed=2 gives
	 * <xml><cmd>left</cmd><panspeed>3</panspeed><tiltspeed>2</tiltspeed></xml>.
	 */
	public static String doPelmetraLiteAction(LiveOO o, String action, String param)
	{
		String xml = "";
		try
		{
			JSONObject jsHeader = null;
			String str_cmd = "";
			jsHeader = new JSONObject();
			jsHeader.put("userid",o.liteipc.UsernameEncrypt);
			jsHeader.put("passwd",o.liteipc.PasswordEncrypt);
			switch(action)
			{
				case "left":
				case "right":
				case "up":
				case "down":
					str_cmd = "<xml><cmd>"+action+"</cmd>";
					String panspeed = getParameter(param,"panspeed", "&");
					if(panspeed.equals("")==false) str_cmd += "<panspeed>"+panspeed+"</panspeed>";
					String tiltspeed = getParameter(param,"tiltspeed", "&");
					if(tiltspeed.equals("")==false) str_cmd += "<tiltspeed>"+tiltspeed+"</tiltspeed>";
					str_cmd += "</xml>";
					break;
				case "callpreset":
				case "clearpreset":
					str_cmd = "<xml><cmd>"+action+"</cmd>";
					String id = getParameter(param,"preset", "&");
					if(id.equals("")==false) str_cmd += "<preset>"+id+"</preset>";
					str_cmd += "</xml>";
					break;
				case "setpreset":
					str_cmd = "<xml><cmd>"+action+"</cmd>";
					id = getParameter(param,"preset", "&");
					if(id.equals("")==false) str_cmd += "<preset>"+id+"</preset>";
					String flag = getParameter(param,"flag", "&");
					if(flag.equals("")==false) str_cmd += "<flag>"+flag+"</flag>";
					str_cmd += "</xml>";
					break;
				default:
					str_cmd = "<xml><cmd>"+action+"</cmd></xml>";
					break;
			}
			jsHeader.put("cmd", str_cmd);
			xml += getPelmetraLiteXML(jsHeader);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// the request carries the credentials, so only its size is logged
		LOG(TypeDefine.LL.D, "avtechlib", "doPelmetraLiteAction 3 -> result length = " + xml.length());
		return xml;
	}

	/**
	 * Puts userid and passwd in the envelope header and the cmd value, if any, in the body; a
	 * missing key leaves an empty element.
	 */
	public static String getPelmetraLiteXML(JSONObject jsHeader)
	{
		String xml = "";
		try
		{
			String userid = "";
			String passwd = "";
			if(jsHeader.has("userid")) userid = jsHeader.getString("userid");
			if(jsHeader.has("passwd")) passwd = jsHeader.getString("passwd");

			xml = "<?xml version: \"1.0\"?>";
			xml +="<soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelope\">";
			xml +="<soap:Header>";
			xml +="\t<userid>"+userid+"</userid>";
			xml +="\t<passwd>"+passwd+"</passwd>";
			xml +="</soap:Header><soap:Body>";

			if(jsHeader.has("cmd")) xml += jsHeader.getString("cmd");

			xml +="</soap:Body></soap:Envelope>";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * POSTs strxml as UTF-8 with 6 s connect and read timeouts, plus Basic auth when the record
	 * has it. A result comes back only when o is not null: the body on 200, with a newline after
	 * each line, otherwise the code, a newline and the message; o.iCGIRetCode gets the status.
	 * With o null the request is still sent, but null is returned. Timeouts set the shared status
	 * to 408.
	 */
	public static synchronized String GetHttpXMLResponse(String url, String strxml, LiveOO o)
	{
		try
		{
			URL Url;
			Url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept", "text/javascript, text/html, application/xml, text/xml, */*");
			if(o!=null) {
				if (!o.LoginAuth.equals(""))
					conn.setRequestProperty("Authorization", "Basic " + o.LoginAuth);
			}
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
			osw.write(strxml);
			osw.flush();
			osw.close();
			os.close();

			// The request went out when the output stream was opened, so this call adds nothing.
			conn.connect();

			if(o!=null) {
				o.iCGIRetCode = conn.getResponseCode();
				if (o.iCGIRetCode == 200) {

					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line = "";
					try {
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						reader.close();
					} catch (Exception e) {
					}
					return sb.toString();
				} else {
					return conn.getResponseCode() + "\n" + conn.getResponseMessage();
				}
			}
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		catch (SocketTimeoutException e)
		{
			iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			e.printStackTrace();
		}
		catch (ConnectTimeoutException e)
		{
			iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Index of the first equal element, or -1 when none matches.
	 */
	public static int finIndexOfStrArray(String[] strarray, String findString)
	{
		return Arrays.asList(strarray).indexOf(findString);
	}

	/**
	 * -1 for a null array or no match.
	 */
	public static int findIndexOfIntArray(int[] array, int findInt)
	{
		int index = -1;
		if (array != null)
		{
			for (int i = 0; i < array.length; i++)
			{
				if (array[i] == findInt)
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}

	public static Document convertStringToXMLDocument(String xmlString)
	{
		//Parser that produces DOM object trees from XML content
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

		try
		{
			// keep external entities from being resolved
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// the platform parser may not support these features
		}

		try
		{
			// Any parse error returns null, which getNodeListFromXmlStr passes on to XPath.
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xmlString));
			Document doc = docBuilder.parse(is);
			return doc;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Evaluates xPathStr on the parsed document and returns every match. Only XPath errors are
	 * caught and give null; other exceptions reach the caller.
	 */
	public static NodeList getNodeListFromXmlStr(String xmlStr, String xPathStr)
	{
		try
		{
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			Document doc = convertStringToXMLDocument(xmlStr);
			XPathExpression expr = xpath.compile(xPathStr);
			NodeList nodeList = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			return nodeList;
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * For each request name in param, reads <name>_Code from the response map. Only on 200 it
	 * parses <name>_Response as XML and copies values into o: firmware version and manual-record
	 * support, video port, MAC, and PTZ abilities. A missing code throws NumberFormatException to
	 * the caller. When several nodes match, the last one's value wins.
	 */
	public static void updateLiteIPCResponseInfo(LinkedHashMap<String, String> param, LinkedHashMap<String, String> jsonResponseValueMap, LiveOO o)
	{
		int j;
		String STR_RECV_RESPONSE_TEXT = "";
		int STR_RECV_RESPONSE_CODE = 0;
		for (Map.Entry<String, String> comp : param.entrySet())
		{
			String kComponentStr = comp.getKey();
			STR_RECV_RESPONSE_CODE = Integer.parseInt(jsonResponseValueMap.get((kComponentStr + "_Code")));
			if (STR_RECV_RESPONSE_CODE == 200)
			{
				STR_RECV_RESPONSE_TEXT = jsonResponseValueMap.get((kComponentStr + "_Response"));
			}
			else
				continue;

			switch (kComponentStr)
			{
				case "getSystemVersionInfo":
				{
					NodeList nodeList = getNodeListFromXmlStr(STR_RECV_RESPONSE_TEXT, "/SystemVersionInfo/VersionInfo");
					for (j = 0; j < nodeList.getLength(); j++)
					{
						Node node = nodeList.item(j);
						NamedNodeMap namedNodeMap = node.getAttributes();
						o.liteipc.FirmwareVersion = namedNodeMap.getNamedItem("fsVersion").getNodeValue();
					}

					// MC500N2 models use preset record instead of manual record
					String model = o.liteipc.FirmwareVersion.split("_")[0];
					o.liteipc.manual_record = !model.equalsIgnoreCase("MC500N2");
					LOG(TypeDefine.LL.D, "PelmetraLib", "SystemVersionInfo -> o.liteipc.FirmwareVersion = " + o.liteipc.FirmwareVersion
							+ ", model = " + model
							+ ", o.liteipc.manual_record = " + o.liteipc.manual_record);
					break;
				}

				case "getMediaStreamConfig":
				{
					NodeList nodeList = getNodeListFromXmlStr(STR_RECV_RESPONSE_TEXT, "/MediaStreamConfig/StreamAccess");
					for (j = 0; j < nodeList.getLength(); j++)
					{
						Node node = nodeList.item(j);
						NamedNodeMap namedNodeMap = node.getAttributes();
						o.liteipc.VideoPort = namedNodeMap.getNamedItem("VideoPort").getNodeValue();
					}
					break;
				}

				case "getNetworkConfig":
				{
					NodeList nodeList = getNodeListFromXmlStr(STR_RECV_RESPONSE_TEXT, "/NetworkConfig/LANConfig");
					for (j = 0; j < nodeList.getLength(); j++)
					{
						Node node = nodeList.item(j);
						NamedNodeMap namedNodeMap = node.getAttributes();
						o.MAC = namedNodeMap.getNamedItem("MacAddress").getNodeValue();
					}
					break;
				}

				case "ipcLogin":
				{
					NodeList nodeList = getNodeListFromXmlStr(STR_RECV_RESPONSE_TEXT, "/SystemFunction/Fun");
					String fun = "";
					for (j = 0; j < nodeList.getLength(); j++)
					{
						Node node = nodeList.item(j);
						NamedNodeMap namedNodeMap = node.getAttributes();
						fun = namedNodeMap.getNamedItem("Fun").getNodeValue();
						// These flags are only ever turned on; a later login reply does not clear
						// a flag set earlier.
						if (fun.equals("ptz_control"))
						{
							o.liteipc.ptz_control = true;
						}
						else if (fun.equals("ptz_zoom"))
						{
							o.liteipc.ptz_zoom = true;
						}
					}
					break;
				}

				default:
					break;
			}
		}
	}

	/**
	 * Where an outside server that a URL names is reached: the system property "server.<its host>"
	 * may give another "host:port" for it, as a hosts file would; without one the URL stays as is.
	 */
	public static String ServerUrl(String url)
	{
		try
		{
			URL u = new URL(url);
			String to = System.getProperty("server." + u.getHost());
			if (to != null)
				return u.getProtocol() + "://" + to + url.substring(url.indexOf(u.getAuthority()) + u.getAuthority().length());
		}
		catch (Exception e)
		{
		}
		return url;
	}

	/**
	 * HTTPS GET with 15 s timeouts after the host override. Returns the body on 200, otherwise the
	 * code, a newline and the message, and null on failure. The status is reset to 0 first, so a
	 * failure other than a timeout leaves it at 0.
	 */
	public static synchronized String GetHttpsUrlResponse(String url)
	{
		iResponseStatusCode = 0;
		try
		{
			URL Url = new URL(ServerUrl(url));
			HttpsURLConnection conn = (HttpsURLConnection) Url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setRequestProperty("Accept", "*/*");
			conn.setDoInput(true);

			iResponseStatusCode = conn.getResponseCode();

			if (iResponseStatusCode == 200)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = "";
				try
				{
					while ((line = reader.readLine()) != null)
					{
						sb.append(line + "\n");
					}
					reader.close();
				}
				catch (Exception e)
				{
				}
				return sb.toString();
			}
			else
			{
				return conn.getResponseCode() + "\n" + conn.getResponseMessage();
			}
		}
		catch (RuntimeException e)
		{
		}
		catch (SocketTimeoutException stoe)
		{
			iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
		}
		catch (ConnectTimeoutException ctoe)
		{
			iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Main GET helper. Adds Basic auth when given, a Base64 cloud-account header for cloud
	 * records, and the ConnIP header on login CGI URLs. Returns the body on 200, with a newline
	 * after each line, otherwise the code, a newline and the message, and null on exceptions.
	 * RuntimeExceptions set the shared status to 404 and timeouts to 408.
	 */
	public static synchronized String GetHttpUrlResponse(String url, String authorization, LiveOO o, int connTimeout)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			iResponseStatusCode = 0;
			URL Url = new URL(ServerUrl(url));
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
			conn.setConnectTimeout(connTimeout);
			conn.setReadTimeout(connTimeout);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setRequestProperty("Accept", "*/*");
			if (null != authorization)
				conn.setRequestProperty("Authorization", "Basic " + authorization);

			if (null != o && o.IsCloud)
			{
				conn.setRequestProperty("CloudAccount", Base64Coder.encodeString(pref_cloud_username));
			}

			// ConnIP is sent only on login requests, and only when getNetworkConnIPInfo returns a
			// value.
			if (url.contains("/Login.cgi")) {
				String ConnIP = getNetworkConnIPInfo(o);
				if (!ConnIP.isEmpty()) {
					conn.setRequestProperty("ConnIP", ConnIP);
				}
			}

			conn.setDoInput(true);

			iResponseStatusCode = conn.getResponseCode();
			if(null!=o)
				o.iCGIRetCode = conn.getResponseCode();

			if (iResponseStatusCode == 200)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = "";
				try
				{
					while ((line = reader.readLine()) != null)
					{
						sb.append(line + "\n");
					}
					reader.close();
				}
				catch (Exception e)
				{
				}
				return sb.toString();
			}
			else
			{
				return conn.getResponseCode() + "\n" + conn.getResponseMessage();
			}

		}
		catch (RuntimeException e)
		{
			iResponseStatusCode = HttpURLConnection.HTTP_NOT_FOUND;
			e.printStackTrace();
		}
		catch (SocketTimeoutException stoe)
		{
			iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			stoe.printStackTrace();
		}
		catch (ConnectTimeoutException ctoe)
		{
			iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			ctoe.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

    /**
     * GETs raw bytes with the given timeout in milliseconds, always sending the Authorization
     * header. Returns null on a non-200 status or a failure. The whole body is held in memory.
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
            iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            e1.printStackTrace();
        } catch (ConnectTimeoutException e2) {
            iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return (bitmap);
    }

    /**
     * Streams a 200 response into FileName and returns 0, a newline and OK, the same form as a
     * device's success reply, so isErr accepts it. Other codes give the code, a newline and the
     * message; exceptions give null.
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
                FileOutputStream fos = new FileOutputStream(FileName);
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int count;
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
            iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            e1.printStackTrace();
        } catch (ConnectTimeoutException e2) {
            iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return (str);
    }

    /**
     * From platform level 26 it delegates to GetHttpUrlResponse with 15 s. Older levels use the
     * legacy Apache client with the same headers and timeouts, but return null for any status
     * other than 200 instead of the code and message text.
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
                Log.e("AAA", "GetHttpResponse xxx e=" + e.toString());
                e.printStackTrace();
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
                Log.e("AAA", "GetHttpResponse zzz e=" + e.toString());
                e.printStackTrace();
            }
            return (null);
        }
    }

    /**
     * Same as GetHttpResponse, but the legacy path decodes the body as UTF-8 instead of falling
     * back to ISO-8859-1 when no charset is declared.
     */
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
                iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
            }
            return (null);
        }
    }

    /**
     * The timeout is 6 s from platform level 26, while the legacy path keeps 15 s.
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
                iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
            }
            return (null);
        }
    }

    /**
     * 6 s connect and read timeouts on both paths; otherwise the same as GetHttpResponse.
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
                iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
            }
            return (null);
        }
    }

    /**
     * Image bytes with 6 s timeouts from platform level 26 and 15 s on the legacy client; null for
     * any non-200 status.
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
                iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
            }
            return (null);
        }
    }

    public static String GetHttpsResponse(String fullUrl) {
        return GetHttpsUrlResponse(fullUrl);
    }

    /**
     * HTTPS GET with the caller's timeout in milliseconds for both connect and read, with the same
     * return rules as GetHttpsUrlResponse. This one is not synchronized.
     */
    public static String GetHttpsResponse(String fullUrl, int timeOut) {
        try {
            String result = null;
            iResponseStatusCode = 0;
            HttpsURLConnection conn = (HttpsURLConnection) new URL(ServerUrl(fullUrl)).openConnection();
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
            iResponseStatusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
        } catch (Exception e) {
        }
        return (null);
    }

    /**
     * Draws barCodeText as a 400x400 QR code with a one-module margin, black on white.
     * IllegalArgumentException, as from empty text, gives null; WriterException reaches the
     * caller.
     */
    public static Bitmap EncodeAsBitmap(String barCodeText) throws WriterException {
        BitMatrix result;
        try {
            Map<EncodeHintType, Object> hints = null;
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
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Picks the message from the shared status of the latest request: 401, 403 and 503 have their
     * own texts, and anything else, including 0 and 408, gets the address error. With a record,
     * its title is added, and its URI too unless that is the loopback address.
     */
    public static void showToastHttpErr(Context c, LiveOO o) {
        try {
            if (null != c) {
                Log.d("KKK", "PelmetraLib.showToastHttpErr() iResponseStatusCode=" + iResponseStatusCode);
                if (null != o)
                    Log.i("KKK", "o.IP=" + o.IP + ", o.mac=" + o.MAC);
                int messageId = R.string.errIPAdd;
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
                    if (o.URI.indexOf("127.0.0.1") == -1) {
                        strTitle += "(" + o.URI + ")";
                    }
                    toastShow(c, strTitle, Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the private-network dialog instead of the toast when isUseMobileLink_192_168 holds.
     */
    public static void showToastHttpErrAndCheck192168(Context c, LiveOO o) {
        try {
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

    /**
     * Below platform level 30 it enlarges the text by reaching into the default toast view. From
     * level 30 getView returns null for text toasts, so the plain toast is shown.
     */
    public static void toastShow(Context c, String msg, int show) {
        try {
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

    /**
     * Sets mediaStop first, so a loop already playing ends early. If a sound is still marked as
     * playing, that is all this call does. raw_id 0 means the saved tone: the preferences are
     * reloaded and the tone number parsed. Otherwise raw_id is a tone number from 1 to 11, mapped
     * to a raw resource. After any MediaPlayer failure, every later call uses AudioTrack.
     */
    public static void PlayAlarmVoice(final Context c, int raw_id) {
        try {
            mediaStop = true;
            if (mediaPlaying)
                Log.w("KKK", "Audio Playing so return!!!");
            else {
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

    /**
     * Duration used as a loop count. Values outside 1 to 10, or that do not parse, give 1.
     */
    public static int getSoundDuration() {
        int duration_time = 1;
        try {
            duration_time = Integer.parseInt(PelmetraLib.pref_sound_duration);
            if (duration_time <= 0)
                duration_time = 1;
            else if (duration_time >= 11)
                duration_time = 1;
        } catch (Exception e) {
            duration_time = 1;
        }

        return duration_time;
    }

    /**
     * Turns a saved res/raw/pva<N>.wav path into N and then into its resource. Any other form
     * throws NumberFormatException to the caller.
     */
    public static int getSoundTones() {
        String id = PelmetraLib.pref_sound_tones;
        //res/raw/pva1.wav -> 1
        //res/raw/pva10.wav -> 10
        id = id.replace("res/raw/pva", "").replace(".wav", "");
        int IntID = Integer.parseInt(id);
        return getSoundTonesIndex(IntID);
    }

    /**
     * Marks playback on, builds a looping player and starts it on a new thread. That thread sleeps
     * 760 ms per duration unit, so duration 3 plays for about 2.3 s, or stops sooner when
     * mediaStop is set, then releases the player. A setup failure sets MediaPlayerErrorFlag for
     * good.
     */
    private static void playMediaPlayer(final Context c, int sound_id) {
        try {
            mediaPlaying = true;
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer = MediaPlayer.create(c, sound_id);
            // MediaPlayer.create returns a player that is already prepared. stop() moves it to the
            // stopped state, from which prepare() must run again before start().
            if (null != mMediaPlayer)
                mMediaPlayer.stop();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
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
            MediaPlayerErrorFlag = true;
            e.printStackTrace();
            clearMediaPlayer();
            LOG(LL.E, "PelmetraLib", "PelmetraLib mMediaPlayer e=" + e.toString());
        }
    }

    /**
     * stop, reset, then release. mediaPlaying is cleared even when release fails, so the next
     * alarm can start.
     */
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

    /**
     * Fallback player: streams the raw resource bytes into a 12 kHz, stereo, 16-bit AudioTrack.
     * The resource is reopened once per duration unit, and playback stops early when mediaStop is
     * set. It runs on the caller's thread until done, because stream-mode writes block.
     */
    private static void playAudioTrack(Context c, int sound_id) {

        int duration = 0;
        int whatreads = 0;
        int written = 0;
        int sample_rate = 1;
        sample_rate = sample_rate * 12000;
        byte[] Data = new byte[44146];
        try {
            mediaPlaying = true;
            // Streams the raw resource data into the AudioTrack
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_NOTIFICATION, sample_rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 8000, AudioTrack.MODE_STREAM);
            LOG(LL.V, "PelmetraLib", "playAudioTrack() 000");
            audioTrack.play();
            mediaStop = false;
            duration = getSoundDuration();
            while (duration > 0) {
                duration--;
                InputStream is = c.getResources().openRawResource(sound_id);
                while (true) {
                    // Reads up to 44146 bytes per chunk. write blocks until the track has room, so
                    // the loop keeps pace with playback.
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
        mediaPlaying = false;
    }

    // Combines four comma-separated hex bytes into one int (first byte is the most significant).
    public static int GetCapabilityValue(String enc_info)
    {
        // Example: 00,01,02,0A gives 0x0001020A = 66058. Fewer than four parts, or a part that is
        // not hex, gives 0.
        int val = 0;
        if( enc_info.equals("") == false )
        {
            String raw_val[] = enc_info.split(",");
            if( raw_val.length >= 4 )
                try {
                    val = (Integer.parseInt(raw_val[0],16) << 24) + (Integer.parseInt(raw_val[1],16) << 16) + (Integer.parseInt(raw_val[2],16) << 8) + (Integer.parseInt(raw_val[3],16));
                }catch(Exception e){
                    Log.e("KKK","e="+e.toString());
                }
        }
        return val;
    }
    /**
     * Lists channels 1 to n joined by encoded spaces, so 4 gives 1%202%203%204; 1 or less gives 1.
     */
    public static String GetChannelSpaceStr(int VideoChNum)
    {
        String strCH = "1";
        if( VideoChNum <= 1 ) return strCH;
        for(int j=1; j<VideoChNum; j++) {
            strCH = strCH + "%20" + String.valueOf(j + 1);
        }
        return strCH;
    }
    /**
     * Joins the non-zero entries with %20, so {1,0,3} gives 1%203. The == test against the empty
     * literal holds only until the first number is added, because every later value is a new
     * string.
     */
    public static String GetChannelStrByArr(int[] ChArr, String Key)
    {
        String strCH = "";
        for(int j=0; j<ChArr.length; j++) {
            if( ChArr[j] == 0 ) continue;
            if( strCH == "" )
                strCH = strCH + ChArr[j];
            else
                strCH = strCH + "%20" + ChArr[j];
        }
        return strCH;
    }

    /**
     * Chooses the token by push mode: HTTP push uses the saved preference token, otherwise the
     * device registration ID. When that is null and the locale maps to simplified Chinese, HTTP
     * push is switched on for good and its token tried. If the token is still null, it is read
     * from the preference store of the current mode. Returns null when none is found.
     */
    public static String GetPushTokenId(Context c)
    {
        String TokenID = null;
        if( DeviceList.HttpPushFlag == true )
            TokenID = EagleEyes.PrefTokenID;
        else
            TokenID = EagleEyes.DevRegisterID;
        if( TokenID == null ) {
            boolean langDefaultCN = GetLocaleIso(c, 1).equals("zh-Hans");
            if( langDefaultCN == true ) {
                DeviceList.HttpPushFlag = true;
                TokenID = EagleEyes.PrefTokenID;;
            }
            if( TokenID == null ) {
                if (DeviceList.HttpPushFlag == true) {
                    SharedPreferences Prefs = c.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
                    TokenID = Prefs.getString("HTTP_TOKEN_ID", null);
                    if( TokenID == null ) {
                        LOG(LL.E, "PelmetraLib", "GetPushTokenId() TokenID is null. [HttpPush]");
                        return null;
                    }
                } else {
                    SharedPreferences Prefs = Push_Prefs.get(c);
                    TokenID = Prefs.getString("deviceRegistrationID", null);
                    if (TokenID == null) {
                        LOG(LL.E, "PelmetraLib", "GetPushTokenId() TokenID is null. [Normal]");
                        return null;
                    }
                }
            }
        }
        return TokenID;
    }
    /**
     * Single-channel devices get an empty title. Otherwise the title is CH<n>, or the custom title
     * when isTtitle is set and ChannelTitle[Ch] is non-empty. The array is indexed by the 1-based
     * channel directly, and an index past its end falls back to CH<n>.
     */
    public static String GetChTitle(LiveOO live, boolean isTtitle, int Ch)
    {
        String strT = "";
        if( live.VideoChNum > 1 ) {
            strT = "CH" + Ch;
            try {
                if ((isTtitle == true) &&
                    (live.ChannelTitle[Ch] != null) &&
                    (!live.ChannelTitle[Ch].equals(""))) {
                    strT = live.ChannelTitle[Ch];
                }
            }catch(Exception e){
            }
        }
        return strT;
    }
    public static AlertDialog.Builder NewAlertDialogBuilder(Context context)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(context, push.lite.pelmetra.com.R.style.MyDialogAlert);
        return b;
    }
    /**
     * Platform level 35 and up use the first dialog style, older levels the second.
     */
    public static AlertDialog.Builder NewAlertDialogBuilder2(Context context)
    {
        AlertDialog.Builder b = (SDK_API_35 == true) ?
                new AlertDialog.Builder(context, push.lite.pelmetra.com.R.style.MyDialogAlert) :
                new AlertDialog.Builder(context, push.lite.pelmetra.com.R.style.MyDialogAlert2);
        return b;
    }
    /**
     * Horizontal bar from 0 to 100 with the number and percent labels hidden. Touch and back
     * cannot cancel it, so the caller must dismiss it.
     */
    public static ProgressDialog NewTransProgressDialog(Context context, String Msg)
    {
        ProgressDialog mStatusDialog = null;
        try {
            mStatusDialog = new ProgressDialog(context);
            mStatusDialog.setMessage(Msg);
            mStatusDialog.setIndeterminate(false);
            mStatusDialog.setCanceledOnTouchOutside(false);
            mStatusDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mStatusDialog.setCancelable(false);
            mStatusDialog.setProgress(0);
            mStatusDialog.setMax(100);
            mStatusDialog.setProgressNumberFormat(null);
            mStatusDialog.setProgressPercentFormat(null);
        }catch(Exception e){
            e.printStackTrace();
            mStatusDialog = null;
        }
        return mStatusDialog;
    }
    public static ProgressDialog NewProgressDialog(Context context)
    {
        ProgressDialog ProgDiaL = null;
        ProgDiaL = new ProgressDialog(context, push.lite.pelmetra.com.R.style.MyProgressDialog );
        return ProgDiaL;
    }
    public static ProgressDialog NewMaskDialog(Context context)
    {
        ProgressDialog ProgDiaL = null;
        ProgDiaL = new ProgressDialog(context, push.lite.pelmetra.com.R.style.MyMaskDialog );
        return ProgDiaL;
    }
    /**
     * Scales by scale and rounds half up for non-negative values, so 10 at scale 3 gives 30, and 7
     * at scale 1.5 gives 11.
     */
    public static int sc(int px)
    {
        int ret = px;
        try {
            ret = (int) ((float) px * scale + 0.5f);
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Makes sure the backup folder exists under the app root.
     */
    public static void checkPbFolder(Context c, LiveOO live)
    {
        try{
            String param = "action=backup&createFolder=true";
            getFolderPath(c, param);
        }catch(RuntimeException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * From platform level 35 apps draw edge to edge, so both bars are made transparent. Older
     * levels clear translucency and paint the status bar with the OEM header color or the settings
     * background.
     */
    public static void SetStatusBarBgColor(Context context)
    {
        try{
            Window window = ((Activity)context).getWindow();
            if( window != null ) {
                if (SDK_API_35 == true) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.setNavigationBarColor(Color.TRANSPARENT);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    if( EagleEyes.IsOemNeutral == true ) {
                        window.setStatusBarColor(PelmetraOEM.cHeaderBg);
                    } else {
                        window.setStatusBarColor(context.getResources().getColor(push.lite.pelmetra.com.R.color.settings_bg));
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Enable saves the current mode and level, switches automatic to manual, and sets 255. Disable
     * restores the saved level and turns automatic back on only if it was automatic before and is
     * manual now. Writing system settings needs the WRITE_SETTINGS permission; a refusal is caught
     * and printed.
     */
    public static void SetScreenBrightnessMax(Context context, boolean bEnable)
    {
        try{
            ContentResolver cr = context.getContentResolver();
            int Mode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            if( bEnable == true ) {
                ScreenBrightnessMode = Mode;
                ScreenBrightnessValue = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0);
                if( Mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC )
                    Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0xff);
            }else{
                if( (Mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL   ) &&
                    (ScreenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) )
                    Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, ScreenBrightnessValue);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts the cpu<N> entries in the sysfs CPU directory, which lists cores whether online or
     * not. Returns 1 when the directory cannot be listed.
     */
    public static int getNumCores() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }

        }
        int cpuNum = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            cpuNum = files.length;
        } catch(Exception e) {

        }
        return cpuNum;
    }
    /**
     * Ends the app process at once, with no activity lifecycle callbacks.
     */
    public static void KillMyProcess()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Sets capability flags on the channel's cap entry (ch is 1-based). The IP camera flag is set
     * when either device name holds IPCAM. Profile support comes from the function list. AutoMove
     * comes from the PTZ list: the general key for IP cameras, the CH1 key for video servers, the
     * per-channel key otherwise. Flags are only set, never cleared.
     */
    public static void updateCapInfoByCh(String data, LiveOO live, int ch, String prodNo)
    {
        LiveCapOO cap = live.myChannelCap[ch-1];
        if( prodNo.equals("IPCAM") == true ) {
            String deviceModel = "";
            String deviceModel2 = "";
            deviceModel = getCgiVal(data, "Device=");
            deviceModel2 = getCgiVal(data, "DeviceName=");
            if( (deviceModel.indexOf("IPCAM") != -1) || (deviceModel2.indexOf("IPCAM") != -1) )
                cap.isIPCAM = true;
        }
        String capFuncCh = "";
        capFuncCh = getCgiVal(data, "Capability.Function=");
        if( capFuncCh != "" ) {
            String[] capFuncArr = capFuncCh.split(",");
            for (String str : capFuncArr) {
                if (str.equals("Profile") == true)
                    cap.isCapFun_Profile = true;
            }
        }
        capFuncCh = "";
        if( prodNo.equals("IPCAM") == true ) {
            capFuncCh = getCgiVal(data, "Capability.PTZ=");
            if( live.IsVideoServer == true )
                capFuncCh = getCgiVal(data, "Capability.PTZ.CH1=");
        } else
            capFuncCh = getCgiVal(data, "Capability.PTZ.CH" + String.valueOf(ch) + "=");
        if( capFuncCh != "" ) {
            String[] capFuncArr = capFuncCh.split(",");
            for (String str : capFuncArr) {
                if (str.equals("AutoMove") == true)
                    cap.isCapPTZ_AutoMove = true;
            }
        }
    }

    // Returns false for the listed device models, true for all others.
    public static boolean isTabletCheckDeviceModel()
    {
        String[] tabletModels = new String[] {
                "ASUS_I002D",
                "SM-F916B",
                "SM-F916U",
                "SM-F916N",
                "SM-F9160",
                "SM-F900F",
                "SM-F900U1",
                "SM-F9000",
                "SM-F900W"
        };

        return (new ArrayList<String>(Arrays.asList(tabletModels)).contains(Build.MODEL) == false);
    }
    /**
     * Total, free and used space of shared storage, each formatted by formatFileSize with unit;
     * null on any failure.
     */
    public static JSONObject getStorageInfos(String unit)
    {
        JSONObject StorageInfo = null;
        try{
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            StorageInfo = new JSONObject();
            long blockSize = statFs.getBlockSizeLong();
            long totalSize = statFs.getBlockCountLong() * blockSize;
            long availableSize = statFs.getAvailableBlocksLong() * blockSize;
            long usedSize = totalSize - availableSize;

            StorageInfo.put("total", formatFileSize(totalSize, unit))
                    .put("free", formatFileSize(availableSize, unit))
                    .put("used", formatFileSize(usedSize, unit));

            LOG(LL.D, "PelmetraLib", new Gson().toJson(StorageInfo));
        }catch(Exception e){
            StorageInfo = null;
        }

        return StorageInfo;
    }
    /**
     * Uses decimal steps of 1000. With unit null it picks the largest unit whose value is above 1
     * and adds a suffix, so 1500000 gives 1.50 MB. With tg, gb, mb, kb or the empty string it
     * prints a whole number with no suffix, but only when that unit's value is above 1; otherwise
     * it prints the raw byte count. Any other unit string prints bytes with two decimals.
     */
    public static String formatFileSize(long size, String unit) {
        String strFormat = "";
        double K = (double) size/1000;
        double M = K/1000;
        double G = M/1000;
        double T = G/1000;
        DecimalFormat df = null;
        if( (unit != null) && (
            (unit.toLowerCase(Locale.getDefault()).equals("tg") == true) ||
            (unit.toLowerCase(Locale.getDefault()).equals("gb") == true) ||
            (unit.toLowerCase(Locale.getDefault()).equals("mb") == true) ||
            (unit.toLowerCase(Locale.getDefault()).equals("kb") == true) ||
            (unit.toLowerCase(Locale.getDefault()).equals("") == true) ) )
            df = new DecimalFormat("#");
        else
            df = new DecimalFormat("#.00");
        if( (T > 1) && ( (unit==null) ||  (unit.toLowerCase(Locale.getDefault()).equals("tg") == true) ) ) {
            strFormat = df.format(T);
            if( unit == null )
            strFormat = strFormat + " TB";
        } else if( (G > 1) && ( (unit==null) ||  (unit.toLowerCase(Locale.getDefault()).equals("gb") == true) ) ) {
            strFormat = df.format(G);
            if( unit == null )
            strFormat = strFormat + " GB";
        } else if( (M > 1) && ( (unit==null) ||  (unit.toLowerCase(Locale.getDefault()).equals("mb") == true) ) ) {
            strFormat = df.format(M);
            if( unit == null )
            strFormat = strFormat + " MB";
        } else if( (K > 1) && ( (unit==null) ||  (unit.toLowerCase(Locale.getDefault()).equals("kb") == true) ) ) {
            strFormat = df.format(K);
            if( unit == null )
            strFormat = strFormat + " KB";
        } else {
            strFormat = df.format((double)size);
            if( unit == null )
            strFormat = strFormat + " Bytes";
        }
        return strFormat;
    }
    /**
     * Status 200 with a reply of 0 then OK, in any case, is success. A non-zero code with a
     * message is an error shown with that message. Any other 200 reply is an error with the
     * generic text, and statuses other than 200 get their own texts. An exception inside makes it
     * report no error.
     */
    public static boolean isCgiErr(Context context, int statusCode, String res)
    {
        boolean isErr = true;
        String msg = "";
        try {
            if( statusCode == HttpURLConnection.HTTP_OK ) {
                if( res != null ) {
                    String[] str = res.split("\n");
                    if (str.length >= 2) {
                        if ((str[0].equals("0") == true) && (str[1].toUpperCase(Locale.getDefault()).equals("OK") == true)) {
                            isErr = false;
                        }else if ((str[0].equals("0") == false) && (str[1] != null)) {
                            isErr = true;
                            msg = str[1];
                        }else {
                            msg = (context!=null) ? context.getString(R.string.msg_unknown_err):"";
                        }
                    }else {
                        msg = (context!=null) ? context.getString(R.string.msg_unknown_err):"";
                    }
                }else {
                    msg = (context!=null) ? context.getString(R.string.msg_unknown_err):"";
                }
            }else {
                int strId = R.string.unknown;
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                    strId = R.string.errHttp401;
                else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN)
                    strId = R.string.msg_forbidden;
                else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND)
                    strId = R.string.msg_video_fmt;
                else if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE)
                    strId = R.string.msg_too_many_user;
                else if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                    strId = R.string.timeout;
                msg = (context != null) ? context.getString(strId) : "";
            }
            if( context != null ) {
                if ((msg.equals("") == false) && (isErr == true))
                    toastShow(context, msg, Toast.LENGTH_SHORT);
            }
        }catch(Exception e){
            isErr = false;
        }
        return isErr;
    }
    /**
     * Compares the three-letter ISO 639-2 language code, such as eng, with iso.
     */
    public static boolean isMobileLanguage(Context context, String iso)
    {
        String isoLan = context.getResources().getConfiguration().locale.getISO3Language();
        LOG(LL.D, "PelmetraLib", "isMobileLanguage -> isoLan = " + isoLan);
        return isoLan.equals(iso);
    }
    public static void hideVirtualKeyboard(Context context, EditText TxtVEdit)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(TxtVEdit.getWindowToken(), 0);
    }
    public static void showSearchViewVirtualKeyboard(Context context, SearchView sv, boolean isEnable)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if( imm != null ) {
            if( isEnable == true ) {
                imm.showSoftInput(sv, 0);
            } else {
                imm.hideSoftInputFromWindow(sv.getWindowToken(), 0);
            }
        }
    }
    /**
     * Returns the text of the first key="..." attribute by splitting on key=" and then on the
     * closing quote; a missing key gives an empty string. A longer attribute name that ends in key
     * also matches, so Port matches VideoPort.
     */
    public static String parsePelmetraLiteXMLData(String data, String key)
    {
        String val = "";
        try{
            String[] spData = data.split(key + "=\"");
            String[] spData2 = spData[1].split("\"");
            val = spData2[0];
        }catch(Exception e){
            e.printStackTrace();
        }
        return val;
    }
    /**
     * Maps the action in the &-separated parameter string to a folder under the app root. ha and
     * .logo go under a per-device uniqueId folder, the media actions under the fixed top folder,
     * download under the download root, and any other action is used as the folder name. With
     * createFolder=true each level is created in turn. Example: action=export&createFolder=true
     * gives <root>/<top>/export.
     */
    public static String getFolderPath(Context context, String strParam)
    {
        String path = PelmetraLib.getRootDir(context);
        String folder = "";
        try{
            String action = PelmetraLib.getParameter(strParam, "action", "&");
            if( action.equals("") == false ) {
                boolean isCreate = PelmetraLib.getParameter(strParam, "createFolder", "&").equals("true");
                switch (action) {
                    case "ha":
                    case ".logo":
                        folder = "EagleEyes" + "/" + PelmetraLib.getParameter(strParam, "uniqueId", "&") + "/" + action;
                        break;
                    case "backup":
                    case "export":
                    case ".thumbnail":
                    case "thumbnail":
                        folder = "EagleEyes" + "/" + action;
                        break;
                    case "download":
                        path = PelmetraLib.getDownloadDir(context);
                        folder = "Download";
                        break;
                    case "EagleEyes":
                        folder = action;
                        break;
                    default:
                        folder = "" + action;
                }
                if( isCreate == true ) {
                    // mkdir makes one level, so the path is built and created one segment at a
                    // time.
                    String[] split = folder.split("/");
                    String dir = path;
                    for (int i = 0; i < split.length; i++) {
                        dir += "/" + split[i];
                        File file = new File(dir);
                        if( file.exists() == false )
                            file.mkdir();
                    }
                }
            }
        }catch(Exception e){
        }
        return path + "/" + folder;
    }
    /**
     * Deletes the tree only when the path is an existing directory; anything else is left alone.
     */
    public static void deleteFolder(String folderPath)
    {
        try{
            File f = new File(folderPath);
            if( f.isDirectory() ) {
                LOG(LL.D, "PelmetraLib", "deleteFolder -> path = " + folderPath);
                PelmetraLib.deleteDirectory(f);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    // Entries are separated by "###KELVIN###" and fields by "@@@KELVIN@@@"; an empty field is
    // padded with a space so that split keeps its position. Returns an empty array if nothing matches.
    public static String[] getDeviceInfoFromPref(Context c, String compare, int index, boolean isCloud)
    {
        // Matches field index ignoring case. The cloud list is not padded, and split drops
        // trailing empty fields, so a cloud entry too short for index throws and ends the whole
        // search with an empty result.
        String[] arrDevDetail = new String[]{};
        try{
            SharedPreferences Prefs = c.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
            if( isCloud == true ) {
                String strDevCloudList = Prefs.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
                String[] arrList = strDevCloudList.split("###KELVIN###");
                if( arrList.length < 2 ) return arrDevDetail;
                for (int i1 = 1; i1 < arrList.length; i1++) {
                    String[] arrDetail = arrList[i1].split("@@@KELVIN@@@");
                    if( arrDetail[index].equalsIgnoreCase(compare) == true ) {
                        arrDevDetail = arrDetail;
                        break;
                    }
                }
            }else {
                String strDevList = Prefs.getString("PELMETRA_DEVICE_BY_KELVIN", "");
                String[] arrList = strDevList.split("###KELVIN###");
                for (int i1 = 1; i1 < arrList.length; i1++) {
                    String strDetail = arrList[i1];
                    // String.replace does not handle overlapping matches, so the loop repeats
                    // until none are left. Three empty fields in a row,
                    // "a@@@KELVIN@@@@@@KELVIN@@@@@@KELVIN@@@b", need two passes before every gap holds a
                    // space.
                    for (; ; ) {
                        String strFind = "@@@KELVIN@@@@@@KELVIN@@@";
                        if( strDetail.indexOf(strFind) >= 0 ) {
                            strDetail = strDetail.replace(strFind, "@@@KELVIN@@@ @@@KELVIN@@@");
                        } else {
                            break;
                        }
                    }
                    String[] arrDetail = strDetail.split("@@@KELVIN@@@");
                    if( arrDetail[index].equalsIgnoreCase(compare) == true ) {
                        arrDevDetail = arrDetail;
                        break;
                    }
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return arrDevDetail;
    }
    /**
     * A negative value keeps that margin as it is. The view must sit in a LinearLayout, or the
     * cast throws.
     */
    public static void setLinearLayoutMargins(LinearLayout vW, int l, int t, int r, int b)
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)vW.getLayoutParams();
        if( l > -1 ) lp.leftMargin   = l;
        if( t > -1 ) lp.topMargin    = t;
        if( r > -1 ) lp.rightMargin  = r;
        if( b > -1 ) lp.bottomMargin = b;
        vW.setLayoutParams(lp);
    }
    /**
     * Sets all four margins; the view must sit in a RelativeLayout.
     */
    public static void setImageViewMargins_R(ImageView vW, int l, int t, int r, int b)
    {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)vW.getLayoutParams();
        lp.setMargins(l, t, r, b);
        vW.setLayoutParams(lp);
    }
    /**
     * Looks for a local device whose field 3 equals compare, ignoring case; a match counts as a
     * duplicate only for QR-code input.
     */
    public static boolean isUUIDDuplicateFromPref(Context c, boolean isQRCode, String compare)
    {
        int index = 3;
        String[] arrDevDetail = PelmetraLib.getDeviceInfoFromPref(c, compare, index, false);
        LOG(LL.D, "PelmetraLib", "isUUIDDuplicateFromPref -> isQRCode = " + isQRCode + ", ip = " + compare + ", arrDevDetail.length = " + arrDevDetail.length);
        return ((isQRCode == true) && (arrDevDetail.length > 0));
    }
    /**
     * Position of the first local entry whose field index equals compare, ignoring case, numbered
     * as in the split array, so the first entry is 1. Returns -1 when none matches or on error.
     */
    public static int getIndexFromPref(Context c, String compare, int index)
    {
        int cellIndex = -1;
        try{
            SharedPreferences Prefs = c.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
            String strDevList = Prefs.getString("PELMETRA_DEVICE_BY_KELVIN", "");
            String[] arrList = strDevList.split("###KELVIN###");
            for(int i1=1; i1 < arrList.length; i1++ ) {
                String strDetail = arrList[i1];
                for( ;; ) {
                    String strFind = "@@@KELVIN@@@@@@KELVIN@@@";
                    if( strDetail.indexOf(strFind) >= 0 ) {
                        strDetail = strDetail.replace(strFind, "@@@KELVIN@@@ @@@KELVIN@@@");
                    }else{
                        break;
                    }
                }
                String[] arrDevDetail = strDetail.split("@@@KELVIN@@@");
                if( arrDevDetail[index].equalsIgnoreCase(compare) == true ) {
                    cellIndex = i1;
                    break;
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return cellIndex;
    }

	/**
	 * Copy without the element at index. A null array or an out-of-range index returns the input
	 * itself.
	 */
	public static boolean[] removeElement(boolean[] inputArray, int index) {
		if (inputArray == null || index < 0 || index >= inputArray.length) {
			return inputArray;
		}
		boolean[] newArray = new boolean[inputArray.length - 1];
		for (int i = 0, j = 0; i < inputArray.length; i++) {
			if (i != index) {
				newArray[j++] = inputArray[i];
			}
		}
		return newArray;
	}
	public static String filterOverheadDoorNameRule(String chTitle) {
		return chTitle.replace("&", "").replace("<", "").replace(">", "");
	}
	public static boolean isOverheadDoorNameInvalid(String chTitle) {
		Pattern pattern = Pattern.compile("^[^\\&\\<\\>]+$");
		Matcher matcher = pattern.matcher(chTitle);
		if (matcher.matches()) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Invalid when empty or when it holds &, < or >; filterChTitleRule removes exactly those
	 * characters.
	 */
	public static boolean isChTitleInvalid(String chTitle) {
		Pattern pattern = Pattern.compile("^[^\\&\\<\\>]+$");
		Matcher matcher = pattern.matcher(chTitle);
		if (matcher.matches()) {
			return false;
		} else {
			return true;
		}
	}
	public static String filterChTitleRule(String chTitle) {
		return chTitle.replace("&", "").replace("<", "").replace(">", "");
	}
	/**
	 * Reads an asset text file line by line, adding line_separator after every line, the last
	 * included. If the file is missing, it returns whatever was read so far. Decoding uses the
	 * platform default charset.
	 */
	public static String getStringFromAssetsFile(String strFileName, Context context, String line_separator) {
		StringBuilder stringBuilder = new StringBuilder();
		InputStream inputStream = null;
		BufferedReader reader = null;
		InputStreamReader inputStreamReader = null;
		try {
			inputStream = context.getResources().getAssets().open(strFileName);
			inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line + line_separator);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
		return stringBuilder.toString();
	}
	/**
	 * Parses comma-separated type-index-subindex items and returns each item's index (key value)
	 * or type name (key stringEn); any other key gives an empty list. An item with fewer than
	 * three dash parts throws, which ends the parse with what was collected so far.
	 */
	public static ArrayList<String> getAIPbListEvent(String aiTypeList, String key) {
		ArrayList<String> tmpArrAIType = new ArrayList<String>();
		try {
			if (!aiTypeList.equals("")) {
				String[] tmpStrArrAIbooltypeList = aiTypeList.split(",");
				for (int i = 0; i < tmpStrArrAIbooltypeList.length; i++) {
					String[] aiBoolTypeSplitByDash = tmpStrArrAIbooltypeList[i].split("-");
					String aiType = aiBoolTypeSplitByDash[0];
					String aiIndex = aiBoolTypeSplitByDash[1];
					String aiSubOSDIndex = aiBoolTypeSplitByDash[2];
					switch (key) {
					case "value":
						tmpArrAIType.add(aiIndex);
						break;
					case "stringEn":
						tmpArrAIType.add(aiType);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return tmpArrAIType;
	}
	/**
	 * Returns true for every device model, so getTimePickerDialogTheme always gives 2.
	 */
	public static boolean isChangeTimePickerDialogTheme() {
		String[] models = { "Pixel 6", "Pixel 7", "Pixel 8" };
		ArrayList<String> isContainTimePickerModel = new ArrayList<>(Arrays.asList(models));
		return true;
	}
	public static int getTimePickerDialogTheme() {
		int timePickerDialogTheme = 1;
		if (isChangeTimePickerDialogTheme()) {
			timePickerDialogTheme = 2;
		}
		return timePickerDialogTheme;
	}
	public static void setTextViewGravityCenter(TextView textView) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
		params.gravity = Gravity.CENTER;  // center
		textView.setLayoutParams(params);
	}
	public static void setImageViewGravityCenter(ImageView imageView) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		params.gravity = Gravity.CENTER;  // center
		imageView.setLayoutParams(params);
	}
	/**
	 * Compares drawable constant states, which drawables loaded from the same resource share; a
	 * drawable changed by mutate() has its own state and compares as different.
	 */
	public static boolean checkImageResource(Context context, ImageView imageView, int resource){
		boolean isSameResource = false;
		if (context != null && imageView != null) {
			if (imageView.getDrawable() != null) {
				Resources resources = context.getResources();
				final Drawable.ConstantState r = resources.getDrawable(resource, context.getTheme()).getConstantState();
				if (imageView.getDrawable().getConstantState() == r) {
					isSameResource = true;
				}
			}
		}
		return isSameResource;
	}
	/**
	 * month is 1-based and is turned into DatePicker's 0-based month. The hour, minute and second
	 * pickers show two-digit labels, wrap around, and block the keyboard, so values change only by
	 * scrolling.
	 */
	public static void setPickerDateAndTime(View parentView, int year, int month, int day, int hour, int minutue, int second) {
		DatePicker pickerDate = (DatePicker) parentView.findViewById(R.id.PickerDate);
		pickerDate.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
			}
		});
		String[] displayedHours = new String[24];
		String[] displayedValues = new String[60];
		for (int i = 0; i < 24; i++) {
			displayedHours[i] = ((i < 10) ? "0" : "") + i;
		}
		for (int i = 0; i < 60; i++) {
			displayedValues[i] = ((i < 10) ? "0" : "") + i;
		}

		NumberPicker pickerHH  = (NumberPicker) parentView.findViewById(R.id.PickerHH);
		pickerHH.setMinValue(0);
		pickerHH.setMaxValue(23);
		pickerHH.setDisplayedValues(displayedHours);
		pickerHH.setValue(hour);
		pickerHH.setWrapSelectorWheel(true);
		pickerHH.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		NumberPicker pickerMM  = (NumberPicker) parentView.findViewById(R.id.PickerMM);
		pickerMM.setMinValue(0);
		pickerMM.setMaxValue(59);
		pickerMM.setDisplayedValues(displayedValues);
		pickerMM.setValue(minutue);
		pickerMM.setWrapSelectorWheel(true);
		pickerMM.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		NumberPicker pickerSS  = (NumberPicker) parentView.findViewById(R.id.PickerSS);
		pickerSS.setMinValue(0);
		pickerSS.setMaxValue(59);
		pickerSS.setDisplayedValues(displayedValues);
		pickerSS.setValue(second);
		pickerSS.setWrapSelectorWheel(true);
		pickerSS.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}
	/**
	 * Returns start (inclusive) and end (exclusive) 0-based channel indices for one page of a
	 * split layout. deviceType is the panes per page, and channelCode is panes * 10 + page.
	 * Example: type 9 with code 92 gives 9 to 18, the second page of nine. Type 1 gives 0 to 1 for
	 * any code; pairs not listed give -1 and -1.
	 */
	public static HashMap<String, Integer> getCutPanelDisplayChannel(int deviceType, int channelCode) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		int chStart = -1;
		int chEnd = -1;
		if (deviceType == 1) {
			chStart = 0;
			chEnd = 1;
		} else if (deviceType == 4 && channelCode == 41) {
			chStart = 0;
			chEnd = 4;
		} else if (deviceType == 4 && channelCode == 42) {
			chStart = 4;
			chEnd = 8;
		} else if (deviceType == 4 && channelCode == 43) {
			chStart = 8;
			chEnd = 12;
		} else if (deviceType == 4 && channelCode == 44) {
			chStart = 12;
			chEnd = 16;
		} else if (deviceType == 4 && channelCode == 45) {
			chStart = 16;
			chEnd = 20;
		} else if (deviceType == 4 && channelCode == 46) {
			chStart = 20;
			chEnd = 24;
		} else if (deviceType == 4 && channelCode == 47) {
			chStart = 24;
			chEnd = 28;
		} else if (deviceType == 4 && channelCode == 48) {
			chStart = 28;
			chEnd = 32;
		} else if (deviceType == 4 && channelCode == 49) {
			chStart = 32;
			chEnd = 36;
		} else if (deviceType == 4 && channelCode == 50) {
			chStart = 36;
			chEnd = 40;
		} else if (deviceType == 4 && channelCode == 51) {
			chStart = 40;
			chEnd = 44;
		} else if (deviceType == 4 && channelCode == 52) {
			chStart = 44;
			chEnd = 48;
		} else if (deviceType == 4 && channelCode == 53) {
			chStart = 48;
			chEnd = 52;
		} else if (deviceType == 4 && channelCode == 54) {
			chStart = 52;
			chEnd = 56;
		} else if (deviceType == 4 && channelCode == 55) {
			chStart = 56;
			chEnd = 60;
		} else if (deviceType == 4 && channelCode == 56) {
			chStart = 60;
			chEnd = 64;
		} else if (deviceType == 6 && channelCode == 61) {
			chStart = 0;
			chEnd = 6;
		} else if (deviceType == 6 && channelCode == 62) {
			chStart = 6;
			chEnd = 12;
		} else if (deviceType == 6 && channelCode == 63) {
			chStart = 12;
			chEnd = 18;
		} else if (deviceType == 6 && channelCode == 64) {
			chStart = 18;
			chEnd = 24;
		} else if (deviceType == 6 && channelCode == 65) {
			chStart = 24;
			chEnd = 30;
		} else if (deviceType == 6 && channelCode == 66) {
			chStart = 30;
			chEnd = 36;
		} else if (deviceType == 6 && channelCode == 67) {
			chStart = 36;
			chEnd = 42;
		} else if (deviceType == 6 && channelCode == 68) {
			chStart = 42;
			chEnd = 48;
		} else if (deviceType == 6 && channelCode == 69) {
			chStart = 48;
			chEnd = 54;
		} else if (deviceType == 6 && channelCode == 70) {
			chStart = 54;
			chEnd = 60;
		} else if (deviceType == 6 && channelCode == 71) {
			chStart = 60;
			chEnd = 66;
		} else if (deviceType == 9 && channelCode == 91) {
			chStart = 0;
			chEnd = 9;
		} else if (deviceType == 9 && channelCode == 92) {
			chStart = 9;
			chEnd = 18;
		} else if (deviceType == 9 && channelCode == 93) {
			chStart = 18;
			chEnd = 27;
		} else if (deviceType == 9 && channelCode == 94) {
			chStart = 27;
			chEnd = 36;
		} else if (deviceType == 9 && channelCode == 95) {
			chStart = 36;
			chEnd = 45;
		} else if (deviceType == 9 && channelCode == 96) {
			chStart = 45;
			chEnd = 54;
		} else if (deviceType == 9 && channelCode == 97) {
			chStart = 54;
			chEnd = 63;
		} else if (deviceType == 9 && channelCode == 98) {
			chStart = 63;
			chEnd = 72;
		} else if (deviceType == 16 && channelCode == 161) {
			chStart = 0;
			chEnd = 16;
		} else if (deviceType == 16 && channelCode == 162) {
			chStart = 16;
			chEnd = 32;
		} else if (deviceType == 16 && channelCode == 163) {
			chStart = 32;
			chEnd = 48;
		} else if (deviceType == 16 && channelCode == 164) {
			chStart = 48;
			chEnd = 64;
		}
		try {
			map.put("start", chStart);
			map.put("end", chEnd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * NVRs, IP cameras and lite cameras are always supported. Other devices need server ID 65534,
	 * more than one channel, and a short-name list with v_indep or v_full_indep. If that list also
	 * has a dependent-OSD tag, the device needs network independence, set directly or through its
	 * cloud record, and v_multistream; without such a tag it needs v_multistream alone.
	 */
	public static boolean isSupportLivePreview(LiveOO liveOO) {
		boolean isSupport = true;
		if (liveOO.IsNVR || liveOO.IsIPCam || liveOO.isPelmetraLiteIPCFlag) {
			isSupport = true;
		} else {
			if (liveOO.WebServerID == 65534 && liveOO.VideoChNum > 1) {
				if (!liveOO.ProductShortName.equals("")) {
					String productShortName = liveOO.ProductShortName;
					if (includeProductShortName(productShortName, "v_indep") || includeProductShortName(productShortName, "v_full_indep")) {
						if ((includeProductShortName(productShortName, "v_dep_osd") || includeProductShortName(productShortName, "v_dep_no_osd"))) {
							if (liveOO.DvrNetIndep.equals("true") || (liveOO.IsCloud  && liveOO.co.dvr_net_indep.equals("true"))) {
								if (!includeProductShortName(productShortName, "v_multistream")) {
									isSupport = false;
								}
							} else {
								isSupport = false;
							}
						} else {
							if (!includeProductShortName(productShortName, "v_multistream")) {
								isSupport = false;
							}
						}
					} else {
						isSupport = false;
					}
				}else {
					isSupport = false;
				}
			}else {
				isSupport = false;
			}
		}
		LOG(LL.D, "PelmetraLib", "isSupportLivePreview -> flag = " + isSupport);
		return isSupport;
	}
	/**
	 * Exact match of findValue against the comma-separated entries, ignoring case; either side
	 * empty gives false. Spaces around the commas are not trimmed, so an entry with a leading
	 * space does not match.
	 */
	public static boolean includeProductShortName(String productShortNameList, String findValue) {
		boolean isInclude = false;
		if (!productShortNameList.equals("") &&  !findValue.equals("")) {
			productShortNameList = productShortNameList.toLowerCase(Locale.getDefault());
			findValue =  findValue.toLowerCase(Locale.getDefault());
			String[] arrProductShortName = productShortNameList.split(",");
			for (int i = 0; i < arrProductShortName.length; i++) {
				if (arrProductShortName[i].equals(findValue)) {
					isInclude = true;
					break;
				}
			}
		}
		return isInclude;
	}
	/**
	 * Fetches the cached snapshot for one channel, ignoring the cache-age limit.
	 */
	public static Bitmap getSnapshotCache(Context context, int channel, LiveOO liveOO) {
		BitmapCacheInfo requestInfo = null;
		BitmapCacheInfo responseInfo = null;
		ArrayList<BitmapCacheInfo> arrCacheInfo = new ArrayList<BitmapCacheInfo>();
		requestInfo = new BitmapCacheInfo();
		requestInfo.uniqueId = liveOO.uniqueId;
		requestInfo.channel = channel;
		requestInfo.isBypassCacheTime = true;
		arrCacheInfo.add(requestInfo);
		BitmapCacheManager bitmapCacheManager = new BitmapCacheManager(context);
		responseInfo = bitmapCacheManager.fetchBitmapCache(arrCacheInfo);
		return responseInfo.bitmap;
	}
	/**
	 * dp times density, rounded, so 10 dp at density 2.75 gives 28.
	 */
	public static int convertDpToPixel(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}
	/**
	 * From platform level 33 this permission is treated as held.
	 */
	public static boolean hasWriteStoragePermission(Context context) {
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (SDK_API_33) {
			return true;
		}
		if (EasyPermissions.hasPermissions(context, perms)) {
			return true;
		}
		return false;
	}
	/**
	 * Checks the runtime notification permission by its string name.
	 */
	public static boolean hasNotificationPermissions(Context context) {
		String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
		String[] perms = {NOTIFICATIONS};
		if (EasyPermissions.hasPermissions(context, perms)) {
			return true;
		}
		return false;
	}
	/**
	 * Walks the local list from the end. An entry is kept unless its field 3 is UUID-like and an
	 * earlier entry holds the same value. Kept entries are added to the front, so the order is
	 * preserved. For each repeated UUID only the first entry stays; repeated non-UUID values all
	 * stay. The list is always written back.
	 */
	public static void deleteUUIDDuplicateFromPref(Context context) {
		SharedPreferences sharedPref_Acc_Device = context.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
		String devDetailString_PaaS = sharedPref_Acc_Device.getString("PELMETRA_DEVICE_BY_KELVIN", "");
		
		String[] arrDevString_PaaS = devDetailString_PaaS.split("###KELVIN###");
		String[] arrDevDetail = null;
		String tmpStr = "";
		
		int tmpFindIndex = -1;
		for (int i = arrDevString_PaaS.length-1; i > 0; i--) {
			arrDevDetail = arrDevString_PaaS[i].split("@@@KELVIN@@@");
			tmpFindIndex = getIndexFromPref(context, arrDevDetail[3], 3);
			if (isUuidFormat(arrDevDetail[3]) && tmpFindIndex > -1 && tmpFindIndex < i) {
				LOG(PelmetraLib.LL.D, "PelmetraLib", "deleteUUIDDuplicateFromPref -> delete -> arrDevDetail[AB_IP] ="+ arrDevDetail[3] + ", i = " + i);
			}else {
				LOG(PelmetraLib.LL.D, "PelmetraLib", "deleteUUIDDuplicateFromPref -> add -> arrDevDetail[AB_IP] ="+ arrDevDetail[3] + ", i = " + i);
				if (tmpStr.equals("")) {
					tmpStr = "###KELVIN###" + arrDevString_PaaS[i];
				}else {
					tmpStr = "###KELVIN###" + arrDevString_PaaS[i] + tmpStr;
				}
			}
		}
		LOG(PelmetraLib.LL.D, "PelmetraLib", "deleteUUIDDuplicateFromPref -> tmpStr=" + tmpStr);
		sharedPref_Acc_Device.edit().putString("PELMETRA_DEVICE_BY_KELVIN", tmpStr).commit();
	}

	/**
	 * Rewrites the local or cloud list without every entry whose field idxID equals ipAddress,
	 * ignoring case. Empty fields are padded before splitting, so field positions hold.
	 */
	public static void deleteDeviceFromPref(Context context, String ipAddress, int idxID, boolean isCloud) {
		try {
			SharedPreferences sharedPref_Acc_Device = context.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
			String devString = "";
			String newDevString = "";
			if (isCloud) {
				devString = sharedPref_Acc_Device.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
			}else {
				devString = sharedPref_Acc_Device.getString("PELMETRA_DEVICE_BY_KELVIN", "");
			}
			String[] saDevDetail = devString.split("###KELVIN###", -1);
			for (int i = 1; i < saDevDetail.length; i++) {
				while (saDevDetail[i].indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0) {
					saDevDetail[i] = saDevDetail[i].replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
				}
				String[] arrDevDetail = saDevDetail[i].split("@@@KELVIN@@@");
				if (!arrDevDetail[idxID].equalsIgnoreCase(ipAddress)) {
					String tmpStr = "###KELVIN###" + saDevDetail[i];
					newDevString = newDevString + tmpStr;
				}
			}
			if (isCloud) {
				sharedPref_Acc_Device.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", newDevString).commit();
			}else {
				sharedPref_Acc_Device.edit().putString("PELMETRA_DEVICE_BY_KELVIN", newDevString).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Adds, deletes or gets the value stored for uniqueId under the given preference key.
	public static String operateSharedPref(Context context, String uniqueId, String value, String sharedPref, String action) {
		// Each entry is a uniqueId and one value. Add replaces the value in every entry with that
		// ID, or appends a new entry. Del drops the matching entries and writes only if one
		// matched. Get returns the first match's value and writes nothing. For Add and Del the
		// return is the rebuilt list; for Get it is the value, or empty.
		StringBuilder stringBuilder = new StringBuilder();
		try {
			SharedPreferences sharedPref_Acc_Device = context.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
			String devString = sharedPref_Acc_Device.getString(sharedPref, "");
			String[] deviceDetailList = devString.split("###KELVIN###", -1);
			boolean actionDone = false;
			deviceLoop:
			for (int i = 1; i < deviceDetailList.length; i++) {
				String deviceDetail = deviceDetailList[i];
				while (deviceDetail.contains("@@@KELVIN@@@@@@KELVIN@@@")) {
					deviceDetail = deviceDetail.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
				}
				String[] arrDevDetail = deviceDetail.split("@@@KELVIN@@@", -1);
				// A plain break only leaves the switch; the labelled break in Get ends the whole
				// loop at the first match.
				switch (action) {
					case "Add":
						String strDeviceDetail = null;
						if (arrDevDetail[0].equalsIgnoreCase(uniqueId)) {
							strDeviceDetail = "###KELVIN###" + uniqueId + "@@@KELVIN@@@" + value;
							actionDone = true;
						}else {
							strDeviceDetail = "###KELVIN###" + deviceDetail;
						}
						stringBuilder.append(strDeviceDetail);
						break;
					case "Del":
						if (arrDevDetail[0].equalsIgnoreCase(uniqueId)) {
							actionDone = true;
						}else {
							strDeviceDetail = "###KELVIN###" + deviceDetail;
							stringBuilder.append(strDeviceDetail);
						}
						break;
					case "Get":
						if (arrDevDetail[0].equalsIgnoreCase(uniqueId)) {
							stringBuilder.append(arrDevDetail[1]);
							break deviceLoop;
						}
						break;
				}
			}
			if (action.equals("Add") && !actionDone) {
				stringBuilder.append("###KELVIN###" + uniqueId + "@@@KELVIN@@@" + value);
			}
			if ((action.equals("Del") && !actionDone) || action.equals("Get")) {
			}else {
				sharedPref_Acc_Device.edit().putString(sharedPref, stringBuilder.toString()).commit();
			}
		} catch (Exception e) {

		}
		return stringBuilder.toString();
	}
	/**
	 * Channel titles are stored as a JSON string array under the device's uniqueId; no entry gives
	 * an empty array.
	 */
	public static String[] getChannelTitleFromPref(Context context, String uniqueId) {
		String jsonString = operateSharedPref(context, uniqueId, "", "PELMETRA_DEVICE_CHANNEL_TITLE", "Get");
		String[] chinfoArray = (jsonString.isEmpty()) ? new String[0] : new Gson().fromJson(jsonString, String[].class);
		return chinfoArray;
	}
	public static void updateChannelTitlePref(Context context, LiveOO liveOO) {
		String jsonString = new Gson().toJson(liveOO.ChannelTitle);
		operateSharedPref(context, liveOO.uniqueId, jsonString, "PELMETRA_DEVICE_CHANNEL_TITLE", "Add");
	}
	public static void removeChannelTitlePref(Context context, String uniqueId) {
		operateSharedPref(context, uniqueId, "", "PELMETRA_DEVICE_CHANNEL_TITLE", "Del");
	}
	public static String getHostnameConnectTypeFromPref(Context context, String uniqueId) {
		return getHostnameConnectTypeFromPref(context, uniqueId, "");
	}

    /**
     * Finds the connection type saved for the current network. The stored value is a JSON list of
     * network-name and type pairs, with the names URL-encoded. When no network key is given, the
     * Wi-Fi BSSID or the carrier name is used, chosen by the flags from isNetworkAvailable.
     * Returns empty when nothing matches or on any error.
     */
    public static String getHostnameConnectTypeFromPref(Context ctx, String author, String wifiMacAddr) {
        String curConnectType = "";
        String key = "HOSTNAME_CONNECT_TYPE";
        String value = PelmetraLib.operateSharedPref(ctx, author, curConnectType, key, "Get");
        try {
            if (!value.isEmpty()) {
                if (wifiMacAddr.isEmpty()) {
                    wifiMacAddr = getNetworkName(ctx);
                }
                if (!wifiMacAddr.isEmpty()) {

                    Type type = new TypeToken<List<HostnameConnectType>>() {}.getType();
                    List<HostnameConnectType> l = new Gson().fromJson(value, type);
                    for (int i = 0; i < l.size(); i ++) {
                        if (UrlDecode(l.get(i).networkname).equals(wifiMacAddr)) {
                            curConnectType = l.get(i).connecttype;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        return curConnectType;
    }
    // getHostnameConnectTypeFromPref

    public static void updateHostnameConnectTypePref(Context ctx, String author, JSONObject jObj) {
        // jObj carries action (Add or Del), networkname and connecttype; a missing key reads as
        // empty. Add changes the matching network's type or appends a new pair, and needs both
        // name and type. Del removes the matching pair. A list left empty removes the device's
        // entry; otherwise the list is saved back as JSON.
        try {
            String networkName = "";
            String connecttype = "";
            String action = "";
            String key = "HOSTNAME_CONNECT_TYPE";
            String value = PelmetraLib.operateSharedPref(ctx, author, "", key, "Get");

            try {
                action = jObj.getString("action");
            } catch (Exception ignored) { }
            try {
                networkName = jObj.getString("networkname");
            } catch (Exception ignored) { }
            try {
                connecttype = jObj.getString("connecttype");
            } catch (Exception ignored) { }

            List<HostnameConnectType> l = new ArrayList<>();
            int index = -1;
            boolean iChanged = false;
            // For Del with nothing stored, Gson parses the empty string to null, so l.size()
            // throws; the exception is swallowed and nothing changes.
            if (!value.isEmpty() || action.equals("Del")) {
                Type type = new TypeToken<List<HostnameConnectType>>() {}.getType();
                l = new Gson().fromJson(value, type);
                for (int i = 0; i < l.size(); i ++) {
                    if (UrlDecode(l.get(i).networkname).equals(networkName)) {
                        index = i;
                        break;
                    }
                }
                if (action.equals("Add") && !networkName.isEmpty() && !connecttype.isEmpty()) {
                    HostnameConnectType newObj;
                    if (index > -1) {
                        newObj = l.get(index);
                    } else {
                        newObj = new HostnameConnectType();
                    }
                    newObj.networkname = UrlEncode(networkName);
                    newObj.connecttype = connecttype;
                    if (index == -1) {
                        l.add(newObj);
                    }
                    iChanged = true;
                } else if (action.equals("Del") && index > -1) {
                    l.remove(index);
                    iChanged = true;
                }
            } else if (action.equals("Add") && !networkName.isEmpty() && !connecttype.isEmpty()) {
                HostnameConnectType newObj = new HostnameConnectType();
                newObj.networkname = UrlEncode(networkName);
                newObj.connecttype = connecttype;
                l.add(newObj);
                iChanged = true;
            }

            if (iChanged) {
                if (l.isEmpty()) {
                    removeHostnameConnectTypePref(ctx, author);
                } else {
                    PelmetraLib.operateSharedPref(ctx, author, new Gson().toJson(l), key, "Add");
                }
            }
        } catch (Exception ignored) { }
    }
    // updateHostnameConnectTypePref

    public static void removeHostnameConnectTypePref(Context ctx, String author) {
        String key = "HOSTNAME_CONNECT_TYPE";
        PelmetraLib.operateSharedPref(ctx, author, "", key, "Del");
    }

    /**
     * From platform level 29 the fine location permission is checked instead of the coarse one.
     */
    public static boolean hasCoarseLocationPermissions(Context ctx) {

        return EasyPermissions.hasPermissions(ctx, new String[] { Build.VERSION.SDK_INT >= 29 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION });
    }

    /**
     * Network key for the connect-type lookups: the Wi-Fi BSSID on Wi-Fi, else the carrier name on
     * mobile, else empty. It relies on isNetworkAvailable having set the flags.
     */
    public static String getNetworkName(Context ctx) {
        String name = "";
        if (PelmetraLib.isWiFiUsing) {
            name = getWifiMacAddress(ctx);
        } else if (PelmetraLib.isMobileNetworkUsing) {
            name = SystemServiceUtils.getCarrierName(ctx);
        }
        return name;
    }
    // getNetworkName

    public static String getWifiMacAddress(Context context) {

        // Returns the BSSID of the connected access point, or empty when there is none. Without
        // location permission the platform reports a placeholder BSSID.
        WifiManager mgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mgr.getConnectionInfo();
        if (info != null && info.getBSSID() != null) {
            return info.getBSSID();
        }

        return "";
    }

    /**
     * Returns the space-separated channel list for a live layout. A mode no greater than the
     * channel count is itself a single channel. 8017, 8020, 8018, 8019 and 8021 hold 4, 6, 9, 16
     * and 12 channels. iTotalChannel picks the page as panes * 10 + page, and a page not listed
     * falls back to the first page. When channels do not divide evenly, the last page shifts back
     * to stay full: 16 channels in pages of 6 give 11 to 16 on page 3.
     */
    public static String getCutPanelStreamChannel(int iMode, int iTotalChannel, LiveOO pOO) {
        String result = "";
        try {
            if (iMode <= pOO.VideoChNum) {
                result = "" + iMode;
            } else if (iMode == 8023) {
                // 8023 is listed only for the code 21, which gives channels 1 and 2.
                if (iTotalChannel == 21) {
                    result = "1 2";
                }
            } else if (iMode == 8017) {
                if (pOO.VideoChNum == 4) {
                    result = "1 2 3 4";
                } else if (pOO.VideoChNum == 6) {
                    result = "1 2 3 4";
                    if (iTotalChannel == 42) {
                        result = "3 4 5 6";
                    }
                } else if (pOO.VideoChNum == 8) {
                    result = "1 2 3 4";
                    if (iTotalChannel == 42) {
                        result = "5 6 7 8";
                    }
                } else if (pOO.VideoChNum == 9) {
                    result = "1 2 3 4";
                    if (iTotalChannel == 42) {
                        result = "5 6 7 8";
                    } else if (iTotalChannel == 43) {
                        result = "6 7 8 9";
                    }
                } else if (pOO.VideoChNum == 12) {
                    result = "1 2 3 4";
                    if (iTotalChannel == 42) {
                        result = "5 6 7 8";
                    } else if (iTotalChannel == 43) {
                        result = "9 10 11 12";
                    }
                } else if (pOO.VideoChNum == 16) {
                    result = "1 2 3 4";
                    if (iTotalChannel == 42) {
                        result = "5 6 7 8";
                    } else if (iTotalChannel == 43) {
                        result = "9 10 11 12";
                    } else if (iTotalChannel == 44) {
                        result = "13 14 15 16";
                    }
                } else if (pOO.IsSuperDvr) { // for 36 or 64 channel
                    if (pOO.VideoChNum == 36) {
                        result = "1 2 3 4";
                        if (iTotalChannel == 42) {
                            result = "5 6 7 8";
                        } else if (iTotalChannel == 43) {
                            result = "9 10 11 12";
                        } else if (iTotalChannel == 44) {
                            result = "13 14 15 16";
                        } else if (iTotalChannel == 45) {
                            result = "17 18 19 20";
                        } else if (iTotalChannel == 46) {
                            result = "21 22 23 24";
                        } else if (iTotalChannel == 47) {
                            result = "25 26 27 28";
                        } else if (iTotalChannel == 48) {
                            result = "29 30 31 32";
                        } else if (iTotalChannel == 49) {
                            result = "33 34 35 36";
                        }
                    } else if (pOO.VideoChNum == 64) {
                        result = "1 2 3 4";
                        if (iTotalChannel == 42) {
                            result = "5 6 7 8";
                        } else if (iTotalChannel == 43) {
                            result = "9 10 11 12";
                        } else if (iTotalChannel == 44) {
                            result = "13 14 15 16";
                        } else if (iTotalChannel == 45) {
                            result = "17 18 19 20";
                        } else if (iTotalChannel == 46) {
                            result = "21 22 23 24";
                        } else if (iTotalChannel == 47) {
                            result = "25 26 27 28";
                        } else if (iTotalChannel == 48) {
                            result = "29 30 31 32";
                        } else if (iTotalChannel == 49) {
                            result = "33 34 35 36";
                        } else if (iTotalChannel == 50) {
                            result = "37 38 39 40";
                        } else if (iTotalChannel == 51) {
                            result = "41 42 43 44";
                        } else if (iTotalChannel == 52) {
                            result = "45 46 47 48";
                        } else if (iTotalChannel == 53) {
                            result = "49 50 51 52";
                        } else if (iTotalChannel == 54) {
                            result = "53 54 55 56";
                        } else if (iTotalChannel == 55) {
                            result = "57 58 59 60";
                        } else if (iTotalChannel == 56) {
                            result = "61 62 63 64";
                        }
                    }
                }
            } else if (iMode == 8020) {
                if (pOO.VideoChNum == 6) {
                    result = "1 2 3 4 5 6";
                } else if (pOO.VideoChNum == 8) {
                    result = "1 2 3 4 5 6";
                    if (iTotalChannel == 62) {
                        result = "3 4 5 6 7 8";
                    }
                } else if (pOO.VideoChNum == 9) {
                    result = "1 2 3 4 5 6";
                    if (iTotalChannel == 62) {
                        result = "4 5 6 7 8 9";
                    }
                } else if (pOO.VideoChNum == 12) {
                    result = "1 2 3 4 5 6";
                    if (iTotalChannel == 62) {
                        result = "7 8 9 10 11 12";
                    }
                } else if (pOO.VideoChNum == 16) {
                    result = "1 2 3 4 5 6";
                    if (iTotalChannel == 62) {
                        result = "7 8 9 10 11 12";
                    } else if (iTotalChannel == 63) {
                        result = "11 12 13 14 15 16";
                    }
                } else if (pOO.IsSuperDvr) { // for 36 or 64 channel
                    if (pOO.VideoChNum == 36) {
                        result = "1 2 3 4 5 6";
                        if (iTotalChannel == 62) {
                            result = "7 8 9 10 11 12";
                        } else if (iTotalChannel == 63) {
                            result = "13 14 15 16 17 18";
                        } else if (iTotalChannel == 64) {
                            result = "19 20 21 22 23 24";
                        } else if (iTotalChannel == 65) {
                            result = "25 26 27 28 29 30";
                        } else if (iTotalChannel == 66) {
                            result = "31 32 33 34 35 36";
                        }
                    } else if (pOO.VideoChNum == 64) {
                        result = "1 2 3 4 5 6";
                        if (iTotalChannel == 62) {
                            result = "7 8 9 10 11 12";
                        } else if (iTotalChannel == 63) {
                            result = "13 14 15 16 17 18";
                        } else if (iTotalChannel == 64) {
                            result = "19 20 21 22 23 24";
                        } else if (iTotalChannel == 65) {
                            result = "25 26 27 28 29 30";
                        } else if (iTotalChannel == 66) {
                            result = "31 32 33 34 35 36";
                        } else if (iTotalChannel == 67) {
                            result = "37 38 39 40 41 42";
                        } else if (iTotalChannel == 68) {
                            result = "43 44 45 46 47 48";
                        } else if (iTotalChannel == 69) {
                            result = "49 50 51 52 53 54";
                        } else if (iTotalChannel == 70) {
                            result = "55 56 57 58 59 60";
                        } else if (iTotalChannel == 71) {
                            result = "59 60 61 62 63 64";
                        }
                    }
                }
            } else if (iMode == 8018) {
                if (pOO.VideoChNum == 8) {
                    result = "1 2 3 4 5 6 7 8";
                } else if (pOO.VideoChNum == 9) {
                    result = "1 2 3 4 5 6 7 8 9";
                } else if (pOO.VideoChNum == 12) {
                    result = "1 2 3 4 5 6 7 8 9";
                    if (iTotalChannel == 92) {
                        result = "4 5 6 7 8 9 10 11 12";
                    }
                } else if (pOO.VideoChNum == 16) {
                    result = "1 2 3 4 5 6 7 8 9";
                    if (iTotalChannel == 92) {
                        result = "8 9 10 11 12 13 14 15 16";
                    }
                } else if (pOO.IsSuperDvr) {
                    if (pOO.VideoChNum == 36) {
                        result = "1 2 3 4 5 6 7 8 9";
                        if (iTotalChannel == 92) {
                            result = "10 11 12 13 14 15 16 17 18";
                        } else if (iTotalChannel == 93) {
                            result = "19 20 21 22 23 24 25 26 27";
                        } else if (iTotalChannel == 94) {
                            result = "28 29 30 31 32 33 34 35 36";
                        }
                    } else if (pOO.VideoChNum == 64) {
                        result = "1 2 3 4 5 6 7 8 9";
                        if (iTotalChannel == 92) {
                            result = "10 11 12 13 14 15 16 17 18";
                        } else if (iTotalChannel == 93) {
                            result = "19 20 21 22 23 24 25 26 27";
                        } else if (iTotalChannel == 94) {
                            result = "28 29 30 31 32 33 34 35 36";
                        } else if (iTotalChannel == 95) {
                            result = "37 38 39 40 41 42 43 44 45";
                        } else if (iTotalChannel == 96) {
                            result = "46 47 48 49 50 51 52 53 54";
                        } else if (iTotalChannel == 97) {
                            result = "55 56 57 58 59 60 61 62 63";
                        } else if (iTotalChannel == 98) {
                            result = "56 57 58 59 60 61 62 63 64";
                        }
                    }
                }
            } else if (iMode == 8019) {
                result =  "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                if (pOO.IsSuperDvr) {
                    if (pOO.VideoChNum == 36) {
                        if (iTotalChannel == 162) {
                            result = "17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
                        } else if (iTotalChannel == 163) {
                            result = "21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36";
                        }
                    } else if (pOO.VideoChNum == 64) {
                        if (iTotalChannel == 162) {
                            result = "17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
                        } else if (iTotalChannel == 163) {
                            result = "33 34 35 36 37 38 39 40 41 42 43 44 45 46 47 48";
                        } else if (iTotalChannel == 164) {
                            result = "49 50 51 52 53 54 55 56 57 58 59 60 61 62 63 64";
                        }
                    } else {
                        result = "";
                    }
                }
            } else if (iMode == 8021) {
                if (pOO.IsSuperDvr) {
                    if (pOO.VideoChNum == 36) {
                        result =  "1 2 3 4 5 6 7 8 9 10 11 12";
                        if (iTotalChannel == 122) {
                            result = "13 14 15 16 17 18 19 20 21 22 23 24";
                        } else if (iTotalChannel == 123) {
                            result = "25 26 27 28 29 30 31 32 33 34 35 36";
                        }
                    } else if (pOO.VideoChNum == 64) {
                        result =  "1 2 3 4 5 6 7 8 9 10 11 12";
                        if (iTotalChannel == 122) {
                            result = "13 14 15 16 17 18 19 20 21 22 23 24";
                        } else if (iTotalChannel == 123) {
                            result = "25 26 27 28 29 30 31 32 33 34 35 36";
                        } else if (iTotalChannel == 124) {
                            result = "37 38 39 40 41 42 43 44 45 46 47 48";
                        } else if (iTotalChannel == 125) {
                            result = "49 50 51 52 53 54 55 56 57 58 59 60";
                        } else if (iTotalChannel == 126) {
                            result = "53 54 55 56 57 58 59 60 61 62 63 64";
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    // getCutPanelStreamChannel

    public static String getNetworkConnIPInfo(LiveOO pOO) {
        // Header value for login requests: PHY- plus NetworkConnIP, or NAT- when a cloud or
        // QR-code record logs in with method 3. Empty when no IP is known or the record is null.
        String s = "";
        if (!NetworkConnIP.isEmpty() && pOO != null) {
            s = "PHY-";
            if ((pOO.IsCloud || pOO.IsQRCode) && pOO.LoginMethod == 3) {
                s = "NAT-";
            }
            s = s + NetworkConnIP;
            PelmetraLib.LOG(TypeDefine.LL.D, "PelmetraLib", "getNetworkConnIPInfo -> s = " + s + ", NetworkConnIP = " + NetworkConnIP + ", o.URI = " + pOO.URI);
        }
        return s;
    }

    /**
     * Same joining rule as GetChannelStrByArr, with the separator chosen by the caller; zeros are
     * skipped, so {2,0,5} with a comma gives 2,5.
     */
    public static String getStrByArr(int[] arr, String symbol) {
        StringBuilder _strValue = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != 0) {
                if (_strValue.toString().isEmpty()) {
                    _strValue.append(arr[i]);
                } else {
                    _strValue.append(symbol).append(arr[i]);
                }
            }
        }
        return _strValue.toString();
    }
    // getStrByArr

    public static LiveOO findDeviceByUUID(LiveOO[] o ,String uuid) throws CloneNotSupportedException {
        // Returns a clone of the first cloud or QR-code record with this UUID, so the caller can
        // change it without touching the array; null when none matches.
        for (int i = 0; i < o.length; i++) {
            if ((o[i].IsCloud || o[i].IsQRCode) && o[i].co.uuid.equals(uuid)) {
                return (LiveOO)o[i].clone();
            }
        }
        return null;
    }
    // findDeviceByUUID

    public static boolean CanAllocateLargeHeap(){
        return true;
    }
    // CanAllocateLargeHeap

    public static boolean GetWebServerGroup(int iWebProductID) { // iWebProductID: WebProductID
        // Server IDs that isSupportMultiLogin treats as one group; 61, 45, 70, 78 and 93 are also
        // in isSoloCutMode.
        return (iWebProductID == 39 ||
                iWebProductID == 40 ||
                iWebProductID == 46 ||
                iWebProductID == 47 ||
                iWebProductID == 52 ||
                iWebProductID == 53 ||
                iWebProductID == 61 ||
                iWebProductID == 45 ||
                iWebProductID == 70 ||
                iWebProductID == 78 ||
                iWebProductID == 93);
    }
    // GetWebServerGroup

    private static int getSoundTonesIndex(int AlarmSoundType) {

        // Tone numbers 1 to 11 map to raw resources. Any other number gives 0, which is never a
        // valid resource ID.
        int SoundIndex = 0;

        switch (AlarmSoundType) {
            case 1: SoundIndex = R.raw.pva1; break;
            case 2: SoundIndex = R.raw.pva2; break;
            case 3: SoundIndex = R.raw.pva3; break;
            case 4: SoundIndex = R.raw.pva4; break;
            case 5: SoundIndex = R.raw.pva5; break;
            case 6: SoundIndex = R.raw.pva6; break;
            case 7: SoundIndex = R.raw.pva7; break;
            case 8: SoundIndex = R.raw.pva8; break;
            case 9: SoundIndex = R.raw.pva9; break;
            case 10: SoundIndex = R.raw.pva10; break;
            case 11: SoundIndex = R.raw.pva11; break;
        }

        return SoundIndex;
    }

    /**
     * IDs that also belong to the GetWebServerGroup set, which isSupportMultiLogin checks as well.
     */
    public static boolean isSoloCutMode(int iMode) {

        return iMode == 61 ||
                iMode == 45 ||
                iMode == 70 ||
                iMode == 78 ||
                iMode == 93;
    }
    // isSoloCutMode

    public static boolean isSupportBothNetworkDep(int p2PID) {

        // IDs for which isSupportMultiLogin holds whatever the short name says.
        return p2PID == 56
                || p2PID == 48
                || p2PID == 55
                || p2PID == 49
                || p2PID == 80
                || p2PID == 81
                || p2PID == 66
                || p2PID == 68
                || p2PID == 75
                || p2PID == 76
                || p2PID == 85;
    }

    /**
     * Input filter that keeps an edit only when the text it makes parses as an int within [min,
     * max]; the bounds may come in either order.
     */
    public static class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * String bounds must parse as ints, or NumberFormatException reaches the caller.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null keeps the edit, and returning an empty string drops the typed text.
            // The candidate is the existing text with the new characters added at the end, so
            // existing 1 with 5 typed is checked as 15. Text that does not parse, such as a lone
            // minus sign, is rejected.
            try {
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException ignored) { }
            return "";
        }

        /**
         * Inclusive range test that takes its bounds in either order, so (10, 1, 5) is true.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}

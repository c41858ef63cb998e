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

public class PelmetraLib implements TypeDefine, TypeDefineAVC {
    private static final String TAG = "PelmetraLib";
    private static String GRACE_PelmetraLib_LOG_TAG = "devlog_PelmetraLib";
    private static boolean DEBUG;
    private static boolean DEBUG_GRACE;
    private static final String DEFAULT_SOUND_TONES = "res/raw/pva1.wav";
    public static boolean isMobileNetworkUsing = false;
    public static boolean isWiFiUsing = false;
    public static String NetworkConnIP = "";
    public static String NetworkNameInUse = "";
    /**
     * Shared mutable state. Nothing in this class synchronizes access to these statics.
     */
    public static int iResponseStatusCode;
    public static double ScreenSizeInches = 0.0;
    public static double ScreenWidthSize = 0.0;
    public static double Nexus7WidthSize = 0.0;
    /**
     * Default until something overwrites it.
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
     * The pref_* values are kept as strings because they round-trip through SharedPreferences
     * getString. Numeric ones must be parsed by the reader.
     */
    public static MultiDevItemOO mMultiDevItemOO = null;
    public static String pref_alarmout_duration = "3"; // Unit: second (int)
    public static String pref_cloud_login_status = ""; //(1:Login completely; 0: Not login by manual or auto; Other: Login failed)
    public static String pref_cloud_nickname = "";
    public static String pref_cloud_password = "";
    public static String pref_cloud_username = "";
    public static String pref_playback_duration = "180"; // Unit: second (int)
    public static String pref_record_duration = "30"; // Unit: second (int)
    public static String pref_sequence_time = "3"; // Unit: second (int)
    public static String pref_sound_duration = "1"; // Unit: second (int)
    /**
     * The default matches DEFAULT_SOUND_TONES.
     */
    public static String pref_sound_tones = "res/raw/pva1.wav";
    public static String pref_stream_cache = "200"; // Unit: ms (int)
    public static String pref_stream_cache_size = "128"; // Unit: KB (int)
    /**
     * The stored value is a string, so the 1 to 20 range is not enforced here.
     */
    public static String pref_turbo_step = "5"; // Value range:1~20 (int)
    public static boolean pref_support_ddns_connect = false;
    /**
     * These are evaluated once at class load from the running OS level. There is no flag for API
     * 32.
     */
    public static boolean SDK_API_21 = Build.VERSION.SDK_INT >= 21;
    public static boolean SDK_API_23 = Build.VERSION.SDK_INT >= 23;
    public static boolean SDK_API_24 = Build.VERSION.SDK_INT >= 24;
    public static boolean SDK_API_26 = Build.VERSION.SDK_INT >= 26;
    public static boolean SDK_API_27 = Build.VERSION.SDK_INT >= 27;
    public static boolean SDK_API_28 = Build.VERSION.SDK_INT >= 28;
    public static boolean SDK_API_29 =  Build.VERSION.SDK_INT >= 29;
    public static boolean SDK_API_30 =  Build.VERSION.SDK_INT >= 30;
    public static boolean SDK_API_31 =  Build.VERSION.SDK_INT >= 31;
    public static boolean SDK_API_33 = Build.VERSION.SDK_INT >= 33;
    public static boolean SDK_API_34 = Build.VERSION.SDK_INT >= 34;
    public static boolean SDK_API_35 = Build.VERSION.SDK_INT >= 35;

    public static LiveOO mLiveOO = null;
    private static boolean mediaPlaying = false;
    private static boolean mediaStop = false;
    private static boolean MediaPlayerErrorFlag = false;
    private static MediaPlayer mMediaPlayer = null;
    private static int LogCnt = 0;
    /**
     * DVR_COM and DVR_COM_STR are parallel arrays of 20 entries. Index i in one names entry i in
     * the other, with index 0 empty in both. Keep them aligned when adding entries.
     */
    public static final String[] DVR_COM = {"", "37", "38", "39", "3A",
            "3B", "3C", "3D", "3E", "3F",
            "40", "41", "42", "43", "44",
            "45", "46", "1A", "19", "10"};
    public static final String[] DVR_COM_STR = {"", "Channel-1", "Channel-2", "Channel-3", "Channel-4", "Channel-5",
            "Channel-6", "Channel-7", "Channel-8", "Channel-9", "Channel-10",
            "Channel-11", "Channel-12", "Channel-13", "Channel-14", "Channel-15",
            "Channel-16", "4 Cut", "9 Cut", "16 Cut"};
    private static final String[] DVR_793_DEV = {"793", "674", "674A", "674L", "744C"};
    private static final String[] DVR_DEP_DEV = {"799", "798A", "679", "797A", "796A","677A"};
    private static final String[] IPCAM_PTZ_DEV = {"311", "321", "323", "284", "222", "AVN263", "AVN722",
            "244", "361", "362", "363A", "363", "365", "366", "AVM744", "AVM745", "231"};
    private static final String[] OLD_DVR_4CH_DEV = {"783", "604", "604F", "714", "724", "DG0412", "763", "764",
            "760A", "761A", "670", "671", "672", "673", "674", "674A", "792"};
    private static final String[] OLD_DVR_8CH_DEV = {"785", "608", "716", "675", "676", "677A", "677L", "796", "796A", "797A", "756D", "DG0824"};
    private static final String[] OLD_DVR_16CH_DEV = {"787", "718", "616", "677", "678", "679", "798", "798A", "799", "758D", "DG1648"};
    private static final String[] OLD_DVR_JPEG_DEV = {"787E", "785E", "783E"};
    private static final String[] OLD_DVR_1CH_AUDIO_DEV = {"733", "944", "945", "946", "311", "321", "202", "212", "604F", "041", "671", "672", "203", "681", "797", "795", "AVM744"};
    private static final String[] OLD_DVR_2CH_AUDIO_DEV = {"732E", "DG0412", "082"};
    private static final String[] OLD_DVR_4CH_AUDIO_DEV = {"DG0824", "608", "DG1648", "616", "718", "714", "724", "764", "673", "674", "683", "793", "798", "796", "798A", "796A", "674A", "799", "797A", "744C"};
    private static final String[] OLD_DVR_INDEP = {"795", "796", "797", "798","799",  "797A", "798A", "796A", "679", "677A", "082"};
    /**
     * A model can appear in several of these lists, for example 674A is in DVR_793_DEV,
     * OLD_DVR_4CH_DEV and OLD_DVR_4CH_AUDIO_DEV. Membership checks are independent.
     */
    private static final String[] DVR_SOLO_DEV = {"675", "755", "677", "757", "756D", "758D"};//each channel has an individual ID system
    private static final String[] DVR_OSD_DEV = {"798"};
    private static final String[] OLD_DVR_DEP_DEV = {"783", "789", "604", "604F", "714", "724", "DG0412", "763", "764",
            "760A", "761A", "670", "671", "672", "673", "681", "683", "041"};
    /**
     * Each table has 37 rows, indices 0 to 36. Row width depends on the protocol: 4 here, 4 for
     * Pelco, 7 for Samsung T and 5 for Samsung E. Callers must not assume a fixed width.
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
                    {0x55, 0x4C, 0xC3, 0xFF}, // for SP2, PTZ_SLOW_SHUTTER_PLUS
                    {0x55, 0x4C, 0xC9, 0xFF}, // for SP2, PTZ_SLOW_SHUTTER_MINUS
                    {0x55, 0x4C, 0xCD, 0xFF}, // for SP2, PTZ_SMART_ZOOM
                    {0x55, 0x4C, 0xCE, 0xFF}, // for SP2, PTZ_SMART_ZOOM_10
                    {0x55, 0x4C, 0xD4, 0x00}, // for SP2, PTZ_FACE_RECOG_ON
                    {0x55, 0x4C, 0xD6, 0x01}, // for SP2, PTZ_FACE_RECOG_OFF
                    {0x55, 0x4C, 0xD6, 0x00}, // for SP2, PTZ_FOCUS_ASSIST
            };

    /**
     * An empty row {} has length 0, so reading any element throws. Callers must check the length
     * before building a command from it.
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
                    {0x00,    7,   0, 86}, // PTZ_SLOW_SHUTTER_PLUS (Reserved)
                    {0x00,    7,  0, 93}, // PTZ_SLOW_SHUTTER_MINUS (Reserved)
                    {}, // PTZ_SMART_ZOOM (Not defined)
                    {}, // PTZ_SMART_ZOOM_10  (Not defined)
                    {}, // PTZ_FACE_RECOG_ON  (Not defined)
                    {}, // PTZ_FACE_RECOG_OFF  (Not defined)
                    {}, // PTZ_FOCUS_ASSIST (Not defined)
            };

    /**
     * This matches the Pelco D table except for Focus far (0x02, 0 vs 0x00, 0x80) and Auto Pan
     * (0x20 vs 0x10).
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
                    {0x00,    7,   0, 86}, // PTZ_SLOW_SHUTTER_PLUS (Reserved)
                    {0x00,    7,  0, 93}, // PTZ_SLOW_SHUTTER_MINUS (Reserved)
                    {},  // PTZ_SMART_ZOOM (Not defined)
                    {},  // PTZ_SMART_ZOOM_10  (Not defined)
                    {},  // PTZ_FACE_RECOG_ON  (Not defined)
                    {},  // PTZ_FACE_RECOG_OFF  (Not defined)
                    {},  // PTZ_FOCUS_ASSIST (Not defined)
            };

    /**
     * Row 4 is all zeros rather than empty. A caller that only checks length will still get a zero
     * command for it.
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
                    {}, // PTZ_SLOW_SHUTTER_PLUS (NOT SUPPORT.)
                    {}, // PTZ_SLOW_SHUTTER_MINUS (NOT SUPPORT.)
                    {}, // PTZ_SMART_ZOOM (NOT SUPPORT.)
                    {}, // PTZ_SMART_ZOOM_10  (NOT SUPPORT.)
                    {}, // PTZ_FACE_RECOG_ON  (NOT SUPPORT.)
                    {}, // PTZ_FACE_RECOG_OFF  (NOT SUPPORT.)
                    {}, // PTZ_FOCUS_ASSIST (NOT SUPPORT.)
            };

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
     * True only when not IsOemUoi, HD mode is supported, and the short side is at least that of a
     * 7 inch 800x1280 panel (about 3.71 inches). The size fields are refreshed whenever IsOemUoi
     * is false, even if the result is false. The context must be an Activity.
     */
    public static boolean isTablet(Context context) {
        boolean result = false;
        if (!EagleEyes.IsOemUoi) {
            /* Screen size in inches */
            ScreenSizeInches = getScreenSizeOfDevice(context);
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
 * Diagonal in inches from the real pixel size and the per-axis dpi. For example, 1080x1920 at 420
 * dpi gives sqrt(2.571² + 4.571²) ≈ 5.24 inches. The context must be an Activity or the cast
 * throws.
 */
private static double getScreenSizeOfDevice(Context context) {
        Point point = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches;
    }

    private static double calcWidthSizeOfDevice(Context context, double input_ScreenWidth, double input_ScreenHeight, double input_ScreenSizeInches)
    {
        double inputMin = input_ScreenWidth;
        double inputMax = input_ScreenHeight;
        // A zero width or height means "use this display". The pixel size is then read and sorted,
        // so the result does not depend on orientation.
        if((inputMin == 0) || (inputMax == 0)) {
            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
            Point point = new Point();
            // From API 30 the real size is used, which includes system bars. Older releases use
            // getSize, the app area only, so the same device can measure slightly smaller there.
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

        double screenBillN = Math.pow(input_ScreenSizeInches, 2);
        double screenLess1 = Math.pow(inputMax / inputMin, 2);
        // Width from the diagonal d and aspect ratio r = long/short: w = sqrt(d² / (1 + r²)). For
        // 800x1280 at 7 inches, r = 1.6, so w = sqrt(49 / 3.56) ≈ 3.71 inches. Because r is never
        // below 1, w is always the short side.
        double calcWidthSize = Math.sqrt(screenBillN / (1 + screenLess1));
        return  calcWidthSize;
    }

/**
 * This mutates the shared instance in place. IsIndep is forced off for IP cams and single-channel
 * devices, so every holder of this reference sees the change. Returns null if nothing was set.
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
     * Stores a copy, so later edits to the caller's object do not leak in. If cloning is refused,
     * the same reference is stored and they do. A null argument throws.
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
     * Same fallback as setLiveOO_clone: if clone fails, the caller gets the original object, not a
     * copy.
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
     * Same copy-or-share rule as setLiveOO_clone. A null argument throws.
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

    public static void SetPref(Context context, String strKey, String strValue) {
        try {
            SharedPreferences pref = null;
            pref = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            // commit() writes synchronously on the calling thread. Its result is ignored and
            // exceptions are swallowed, so a failed write goes unnoticed by the caller.
            pref.edit().putString(strKey, strValue).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getDisplayVideoCH(byte[] display) {
        int displayCH = 0;

        int i = 0;
        byte b = 0x01;

        int n = 0;
        // Only the leading non-zero bytes count. Scanning stops at the first 0x00 or at the end of
        // the array, and a null array throws.
        while (i < display.length) {
            if (display[i] != 0x00) {
                n++; // count display channel
                b = display[i];
                i++;
            } else {
                break;
            }
        }

        // With no channel, b keeps its initial 1. With one channel, the raw byte is returned, and
        // bytes of 0x80 or above come back negative. For example, {3, 0, ...} gives 3 and {1, 2,
        // 3, 4, 5, 0} gives 8020.
        if (n <= 1) { // single
            displayCH = b;
        } else if (n <= 4) { // 4 cut
            displayCH = 8017;
        } else if (n <= 6) { // 6 cut
            displayCH = 8020;
        } else if (n <= 9) { // 9 cut
            displayCH = 8018;
        } else if (n <= 16) { // 16 cut
            // More than 16 leading channels falls through and returns 0.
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
            // This reads the mLiveOO field directly, not getLiveOO(), so the IsIndep adjustment is
            // not applied here.
            PelmetraLib.showToast((Context) msg.obj, msg.arg1, PelmetraLib.mLiveOO);
        }
    };

    private static int ScreenBrightnessValue = 0;
    private static int ScreenBrightnessMode = 0;
}

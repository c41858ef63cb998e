/*
 * Handles incoming Firebase data messages for this app and turns them into a toast, a notification
 * and an alarm tone. A message is acted on only when its registration ID equals the one saved by
 * onNewToken. Its MAC is then looked up in device lists stored in SharedPreferences as delimited
 * strings. That lookup, checkMacNotInDeviceList, may fill static fields (list index, connection
 * details, cloud UUID) that handleNow reads right afterwards to build the intent and the stored
 * trigger record. Process lifecycle events set currentTask, which decides between a toast and a
 * system notification. Alarm tones play through MediaPlayer on a worker thread, or through
 * AudioTrack once MediaPlayer has failed.
 */
package push.lite.pelmetra.com;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pelmetra.main.EagleEyes;
import com.pelmetra.widget.EasyPermissions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Registered as a process-wide lifecycle observer in onCreate, so app foreground and background
 * changes reach currentTask even while no activity talks to this service.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService implements TypeDefine, LifecycleObserver {

    private static final String TAG = "MyFirebaseMsgService";
    private SharedPreferences settings;

    /**
     * Index into the split device-list array of the entry that matched the last MAC lookup. Entry
     * 0 is the text before the first record separator, so real records start at 1; handleNow
     * resets it to 0 for each message.
     */
    private static int ListIndex = 0;
    /**
     * Set to true only by a forced-off lookup that matched a cloud record; Push_ForceOff receives
     * it together with ListIndex.
     */
    private static boolean isCloudDevice = false;
    /**
     * Whether the last full MAC lookup found the MAC in either list, whatever its push flags.
     * handleNow reads it after a failed lookup to choose between removing the registration and
     * recording the device in the push-off list.
     */
    private static boolean macExist = false;

    private static final String DEFAULT_SOUND_TONES = "res/raw/pva1.wav";
    /**
     * The playback fields are static, so every service instance and the playback thread share one
     * player and one set of flags.
     */
    private static MediaPlayer mMediaPlayer = null;
    /**
     * True from the start of a tone until clearMediaPlayer or the end of playAudioTrack;
     * PlayAlarmVoice refuses to start a second tone while it is set.
     */
    private static boolean mediaPlaying = false;
    /**
     * Setting this to true ends the current playback loop early; the playback code clears it when
     * a tone starts.
     */
    private static boolean mediaStop = false;
    /**
     * Once a MediaPlayer setup throws, this stays true for the life of the process and every later
     * tone goes through playAudioTrack.
     */
    private static boolean MediaPlayerErrorFlag = false;
    /**
     * Number of loop passes for a tone, stored as text; getSoundDuration parses it and limits it
     * to 1..10.
     */
    private static String pref_sound_duration = "1"; //sec.
    private static String pref_sound_tones = DEFAULT_SOUND_TONES;

    /**
     * Built by handleNow and read later by handlerShowToastMsg, so it must be assigned before the
     * handler message is sent.
     */
    private static String ToastMsg;

    /**
     * Connection details copied from the matched device record by checkMacNotInDeviceList and
     * appended to the playback trigger record. They keep their values from earlier messages until
     * a lookup overwrites them.
     */
    private static String VideoTitle;
    private static String VideoUser;
    private static String VideoPass;
    private static String VideoIp;
    private static String VideoPort;
    private static String AudioEnable;

    private static String Version;

    /**
     * Cloud device UUID from the last cloud match; a local match sets it to the empty string, and
     * then the trigger record is keyed by list index instead.
     */
    private static String CloudUUID;

    private static String NewPushMethod;

    /**
     * Null until the first lifecycle event arrives; any value other than foreground leads to a
     * system notification instead of a toast.
     */
    private TypeDefine.CurrentTask currentTask;
    /**
     * From API 33 onward, posting notifications needs the POST_NOTIFICATIONS runtime permission,
     * so this flag decides whether that permission is checked.
     */
    boolean SDK_API_33 = Build.VERSION.SDK_INT >= 33;

    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // ProcessLifecycleOwner reports ON_START and ON_STOP for the whole app process, not for
        // this service, so currentTask follows the app's visibility.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        mContext = getApplicationContext();
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        currentTask = CurrentTask.background;
        Log.d("MyApp", "App in background");
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        currentTask = CurrentTask.foreground;
        Log.d("MyApp", "App in foreground");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Only data payloads are handled; a message whose data map is empty is ignored here.
            Log.d(TAG, "MyFirebaseMessagingService onMessageReceived() Message data payload: " + remoteMessage.getData());
            handleNow(remoteMessage.getData());
        }
    }

    /**
     * Processes one data message. It decodes and normalizes the fields and checks the registration
     * ID. It then checks the MAC against the stored device lists, which may stop processing.
     * Finally it plays the alarm tone, builds the toast text and intent for the play type, and
     * shows the toast or posts the notification. The play type chooses the branch: "Message",
     * "DownloadPlayBack"/"Live", or anything else (device events, "Upgrade", cloud plays).
     */
    private void handleNow( Map<String, String> Msg_Body ) {
        Log.d(TAG, "handleNow() Short lived task is done.");

        String registerid = Msg_Body.get("registerid");
        String play = Msg_Body.get("play");

        // Title and body arrive Base64-encoded; when decoding yields null or an empty string, the
        // raw field is used as sent.
        String title = Base64CoderPush.decodeString( Msg_Body.get("title"));
        if ( title == null || title.equals("") ) {
            title =  Msg_Body.get("title");
        }

        String msg_body = Base64CoderPush.decodeString( Msg_Body.get("msg_body"));
        if ( msg_body == null || msg_body.equals("") ) {
            msg_body =  Msg_Body.get("msg_body");
        }

        String mac = Msg_Body.get("mac");
        String channel = Msg_Body.get("channel");
        String fire_time = Msg_Body.get("fire_time");
        String lock_time = Msg_Body.get("lock_time");
        // lock_time and server_time arrive as seconds since 1970 and are turned into "yyyy/MM/dd
        // HH:mm:ss" text; server_time fills in when lock_time is missing.
        if ( lock_time != null && !lock_time.equals("") ) {
            lock_time = getTimeFrom1970Secs( lock_time );
        }

        String server_time = Msg_Body.get("server_time");
        if ( server_time != null && !server_time.equals("") ) {
            server_time = getTimeFrom1970Secs( server_time );
            if ( lock_time == null || lock_time.equals("") )
                lock_time = server_time;
        }

        String badge = Msg_Body.get("badge");
        String ServerFrom = Msg_Body.get("ServerFrom");
        String guard = Msg_Body.get("guard");
        String kind = Msg_Body.get("kind");

        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        String strRegID = Push_Prefs.get(this).getString("deviceRegistrationID", null );
        // The unread counter is incremented and saved for every data message, before the
        // registration check, and SetOnNotification shows it as the notification number.
        int unreadCount = settings.getInt("UNREAD_NOTIFY_COUNT", 0) + 1;

        settings.edit().putInt("UNREAD_NOTIFY_COUNT", unreadCount).apply();

        Log.d(TAG, "ServerFrom=" + ServerFrom);
        Log.d(TAG, "registerid=" + registerid);
        Log.d(TAG, "EagleEyes ID=" + strRegID);

        Log.d(TAG, "play=" + play);
        Log.d(TAG, "title=" + title);
        Log.d(TAG, "msg_body=" + msg_body);
        Log.d(TAG, "mac=" + mac);
        Log.d(TAG, "channel=" + channel);
        Log.d(TAG, "server_time=" + server_time);
        Log.d(TAG, "fire_time=" + fire_time);
        Log.d(TAG, "lock_time=" + lock_time);
        Log.d(TAG, "badge=" + badge);
        Log.d(TAG, "guard=" + guard);

        // Messages addressed to a different registration ID than the stored one end here without
        // any effect beyond the counter update.
        if (registerid.equals(strRegID)) {

            // Known fixed English bodies from the server are replaced by the localized strings;
            // any other body is shown as received.
            if ( msg_body.equals("Push Video ON") ) {
                msg_body = getString(R.string.push_on);
            } else if ( msg_body.equals("Push Video OFF") ) {
                msg_body = getString(R.string.push_off);
            } else if ( msg_body.equals("Push Video Alarm!") ) {
                msg_body = getString(R.string.push_alarm);
            } else if ( msg_body.equals("remove from push notification database") ) {
                msg_body = getString(R.string.db_removed);
            }

            Log.d(TAG, "START!  Play = " + play);
            // Cleared before the lookup so that the force-off call and the trigger key see only
            // what this message's lookup sets.
            ListIndex = 0;
            isCloudDevice = false;

            Intent notifyIntent = null;
            // Two notification IDs are used: one for playback/live pushes and one for everything
            // else. A new notification replaces the visible one with the same ID.
            int NotifyID = 85113600;

            if ( play.equals("Message") ) {
                // Forced push-off: the timestamp becomes the current local time. If the MAC
                // matches an entry with a push flag set, Push_ForceOff gets that entry's index and
                // list type, and the device list is flagged for refresh.
                if ( guard != null && guard.equals("FORCE_OFF") ) {
                    Log.d(TAG, "FORCE_OFF --> " + ListIndex);
                    lock_time = getCurrentTime();
                    if ( !checkMacNotInDeviceList( mac, play, true ) ) {
                        Push_ForceOff.setRegPushVideoOff( this, ListIndex, isCloudDevice );
                        DeviceList.PushToRefresh = true;
                    }
                    ListIndex = 0;
                }
                else if( mac != null && !mac.equals("") ) {
                    // A plain message whose MAC fails the lookup stops here. An unknown MAC is
                    // handed to Push_Remove. A known MAC with push disabled is recorded as type 1
                    // in the push-off list, unless kind is "FORCE", in which case the message is
                    // still shown.
                    if ( checkMacNotInDeviceList(mac, play, false) ) {
                        Log.d(TAG, "MAC(" + mac + ") is not in AddressBook. [msg]\n" + msg_body);
                        if ( macExist == false ) {
                            new Push_Remove(MyFirebaseMessagingService.this, mac, registerid, false, "notify.host.example");
                            return;
                        } else if ( kind == null || !kind.equals("FORCE") ) {
                            handleInvalidPush(mac, 1);
                            return;
                        }
                    }
                }
            }
            else { //not message
                // Any other play type with a failing lookup always stops here. Unknown MACs go to
                // Push_Remove; known ones are recorded as type 2 only for "DownloadPlayBack" and
                // "Live".
                if ( checkMacNotInDeviceList(mac, play, false) ) {
                    Log.d(TAG, "MAC(" + mac + ") is not in AddressBook.\n" + msg_body);
                    if ( macExist == false ) {
                        new Push_Remove(MyFirebaseMessagingService.this, mac, registerid, false, "notify.host.example");
                    }
                    else {
                        if ( play.equals("DownloadPlayBack") || play.equals("Live") ) {
                            handleInvalidPush(mac, 2);
                        }
                    }
                    return;
                }
                else {
                    // Without a channel field, channel "1" is used in the trigger record.
                    if ( channel == null ) {
                        channel = "1";
                    }
                }
            }

            // An empty preference counts as enabled, so vibration and the alarm voice are on until
            // the user explicitly stores something other than "true".
            String vibrate = settings.getString("SM_VIBRATE", "");
            String alarm_voice = settings.getString("SM_ALARM_VOICE", "");
            if ("".equals(alarm_voice) || "true".equals(alarm_voice) ) {
                // Tone 0 makes PlayAlarmVoice read the tone and duration from preferences.
                PlayAlarmVoice(0);
            }

            String appName = getString(R.string.app_name);
            // The toast shows the bare title, while the notification title gets the app name
            // prefix; ToastMsg is taken before the prefix is added.
            ToastMsg = title;
            title = appName + " " + title;

            ToastMsg = ToastMsg + "\n" + msg_body;
            if ( play.equals("Message") ) {

                if ( lock_time != null ) {
                    ToastMsg = ToastMsg + "\n" + lock_time;
                } else {
                    lock_time = "";
                }

                notifyIntent = new Intent(this, Push_Empty2.class);
                notifyIntent.putExtra("msg_body", "");
                NotifyID = 85113600;

            } else {

                // Playback and live pushes are stored as a record at the front of the trigger list
                // in preferences, and the notification opens Push_StartList.
                if ( play.equals("DownloadPlayBack") || play.equals("Live") ) {

                    // PUT to Start List
                    if ( server_time != null ) {
                        ToastMsg = ToastMsg + "\n" + server_time;
                        lock_time = server_time;
                    }
                    else {
                        lock_time = "";
                    }

                    String triggerPlay = "";
                    Log.d(TAG, "PUT!!! SelectedIndex = " + (ListIndex - 1));
                    Log.d(TAG, "Check -> AliveFlag = " + Push_StartList.AliveFlag);

                    notifyIntent = new Intent(this, Push_StartList.class);

                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    Push_StartList.RefreshFlag = false;

                    // The record key is the cloud UUID when one was found, otherwise ListIndex -
                    // 1. For example, a local match at split index 3 gives key "2", the zero-based
                    // position among the stored records.
                    if ( CloudUUID != null && !CloudUUID.equals("") ) {
                        triggerPlay = "###KELVIN###" + CloudUUID;
                    }
                    else {
                        triggerPlay = "###KELVIN###" + (ListIndex - 1);
                    }
                    // Fields are appended in a fixed order: key, title, body, lock time, play,
                    // server time, channel, MAC, then the seven connection fields. Readers of the
                    // list depend on these positions, and null values appear as the text "null".
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + title;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + msg_body;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + lock_time;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + play;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + server_time;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + channel;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + mac;

                    //report cloud infos.
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + VideoTitle;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + VideoUser;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + VideoPass;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + VideoIp;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + VideoPort;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + AudioEnable;
                    triggerPlay = triggerPlay + "@@@KELVIN@@@" + NewPushMethod;

                    // Older records are appended after the new one, so the list is newest first.
                    // The loop keeps records 1..max-1 of the old list; with max 20 the saved list
                    // holds the new record plus at most 19 older ones.
                    String CurrentList = settings.getString( "PELMETRA_TRIGGER_BY_KELVIN", "");
                    if ( !CurrentList.equals("") ) {
                        String TaskList[] = CurrentList.split("###KELVIN###");
                        int max = EAGLEEYES_MAX_ITEM_NUM[(EagleEyes.IsPlusVersion)?1:0];
                        for( int ii = 1; ii < TaskList.length; ii++ ) {
                            if ( ii < max ) {
                                String Items[] = TaskList[ii].split("@@@KELVIN@@@");
                                // A key longer than 10 characters marks a cloud record, but both
                                // branches append the record unchanged.
                                if ( Items[0].length() > 10 ) { //cloud
                                    triggerPlay = triggerPlay + "###KELVIN###" + TaskList[ii];
                                } else {
                                    triggerPlay = triggerPlay + "###KELVIN###" + TaskList[ii];
                                }
                            }
                            else {
                                break;
                            }
                        }
                    }

                    // commit() writes synchronously, so the record is on disk before the
                    // notification that opens Push_StartList can be tapped.
                    settings.edit().putString( "PELMETRA_TRIGGER_BY_KELVIN", triggerPlay ).commit();
                    NotifyID = 85113601;

                } else {

                    if ( lock_time != null ) {
                        ToastMsg = ToastMsg + "\n" + lock_time;
                    } else {
                        lock_time = "";
                    }

                    SharedPreferences.Editor editor = settings.edit();

                    // When the in-memory device list has entries, device events update it in
                    // place: "Device remove" drops the matching cloud item and "Device add" may
                    // request sorting. With an empty list the notification opens Push_CloudSync
                    // instead.
                    if ( DeviceList.listCtx.size() > 0 ) {
                        if (!play.equals("Upgrade")) {
                            Log.d(TAG, "re-sync. address book");
                            if ( msg_body.equals("Device remove") ) {
                                removeCloudItem( Msg_Body );
                            } else if ( msg_body.equals( "Device add" ) ) {
                                if ( DeviceList.isSupportDeviceListSorting )
                                    DeviceList.isNeedDeviceListSorting = true;
                            }
                            DeviceList.PushToRefresh = true;
                        }

                        notifyIntent = new Intent(this, Push_Empty2.class);
                        // This flag is written through the editor's commit, so it is saved before
                        // the notification or toast appears.
                        editor.putString("FCM_MSG_RECEIVED", "ON").commit();
                        Log.d(TAG, "settings.edit().putString(PREF_FCM_MSG_RECEIVED, ON).commit();");
                    }
                    else {
                        notifyIntent = new Intent(this, Push_CloudSync.class);
                    }

                    notifyIntent.putExtra("msg_body", "");

                    NotifyID = 85113600;

                    // Upgrade pushes append a record of CloudUUID and version to a separate list.
                    // CloudUUID is whatever the lookup for this message left in the static field.
                    if ( play.equals("Upgrade") ) {
                        Version = Msg_Body.get("Version");
                        String PushUpgrade = settings.getString("PUSH_UPGRADE", "");
                        PushUpgrade = PushUpgrade + "###KELVIN###" + CloudUUID + "@@@KELVIN@@@" + Version;
                        editor.putString("PUSH_UPGRADE", PushUpgrade).commit();
                    }
                }

            }

            // In the foreground only a toast is shown; in the background a notification is posted,
            // except on API 33+ when notification permission has not been granted.
            if ( currentTask == CurrentTask.foreground) {
                handlerShowToastMsg.sendEmptyMessage(0);
            } else {
                boolean flag = true;
                if ( SDK_API_33 && !hasNotificationPermissions(mContext) ) {
                    flag = false;
                }
                if ( flag )
                    SetOnNotification(notifyIntent, title, msg_body, lock_time, vibrate, alarm_voice, NotifyID);
            }

        }

    }

    /**
     * Removes the first cloud item whose MAC equals the message MAC. Each line of the stored text
     * looks like "prefix.uuid=f0&f1&...&f6..." with the MAC in the seventh "&" field. For
     * "c.12-ab=a&b&c&d&e&f&00:11", the MAC is "00:11" and the UUID passed to CloudManager is
     * "12-ab". The comparison here is case-sensitive.
     */
    private void removeCloudItem( Map<String, String> msgBody ) {
        String mac = msgBody.get("mac");
        String cloudData = settings.getString("CLOUD_CLOUD_ITEM_DATA", "");
        if ( !cloudData.equals("") ) {
            String[] items = cloudData.split("\n");
            for (int ii = 0; ii < items.length; ii++) {
                if (items[ii] != null && items[ii].trim().length() > 0) {
                    String item = items[ii].split("=")[1].split("&")[6];
                    if (item.equals(mac)) {
                        String uuid = items[ii].split("=")[0].split("\\.")[1];
                        CloudManager _CloudManager = new CloudManager(MyFirebaseMessagingService.this);
                        _CloudManager.RemoveCloudItem( uuid );
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns true when the MAC is not found or its push flag does not allow this play type, and
     * false when the push may proceed. On a match it also sets macExist, ListIndex and, for
     * non-message plays, the connection fields. Cloud records are searched before local ones, and
     * the first cloud match decides the result.
     */
    private boolean checkMacNotInDeviceList(String MAC, String play, boolean isForceOff) {
        Log.d(TAG, "checkMacNotInDeviceList mac="+MAC + ", play=" +play);
        //You can't determine mac is Cloud or Local by mac name!
        if ( play.indexOf("Cloud") != -1 ) {
            return false;
        }

        if ( MAC == null || MAC.equals("") ) {
            return true;
        }

        // Reset only after the early returns, so it reflects this lookup whenever a list search
        // actually runs.
        macExist = false;

        // Any exception, for example a record with too few fields, is logged and the method falls
        // through to return true.
        try {
            // Cloud
            String temp = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
            String arrCloud[] = temp.split("###KELVIN###");
            Log.d(TAG, "arrDevice length = " + arrCloud.length);
            // At least two parts are needed because part 0 is whatever precedes the first record
            // separator.
            if ( arrCloud.length >= 2 ) {

                for (int iii = 1; iii < arrCloud.length; iii++) {
                    String DeviceData = arrCloud[iii];
                    String Data[] = DeviceData.split("@@@KELVIN@@@");
                    Log.d(TAG, "Cloud MAC[" + iii + "] = " + Data[5]);
                    if ( Data[5].equalsIgnoreCase( MAC ) ) {
                        macExist = true;
                        Log.d(TAG, "Cloud MAC Match!! Push detail = " + Data[6]);
                        // For messages, a forced-off push accepts the device if either flag 6 or
                        // 11 is "true" and records its index. An ordinary message is accepted only
                        // when flag 11 is "true".
                        if (play.equals("Message")) { //force to set Push Off.
                            if (isForceOff) {

                                //for check Local Push
                                if ( Data[6].equals("true") || Data[11].equals("true") ) {
                                    Log.d(TAG, "GOT CLOUD! " + Data[0] + " [msg]");
                                    ListIndex = iii;
                                    isCloudDevice = true;
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                            else {
                                if ( Data[11].equals("true") )
                                    return false;
                                else
                                    return true;
                            }
                        } else {
                            // For other plays with flag 6 not "true", playback/live is rejected
                            // only when the flag is exactly "false". Other plays pass without
                            // copying connection data. Upgrades and enabled devices copy all
                            // connection fields.
                            if (!Data[6].equals("true") && !play.equals("Upgrade")) {
                                if ((play.equals("DownloadPlayBack") || play.equals("Live")) && Data[6].equals("false")) {
                                    return true;
                                } else {
                                    Log.d(TAG, "Cloud Push Toggle Button is false!");
                                    return false;
                                }
                            }
                            VideoTitle = Data[0];
                            VideoUser = Data[1];
                            VideoPass = Data[2];
                            VideoIp = Data[3];
                            VideoPort = Data[4];
                            AudioEnable = Data[7];
                            NewPushMethod = Data[10];
                            CloudUUID = Data[12];

                            ListIndex = iii;

                            Log.d(TAG, "GOT CLOUD! " + Data[0] + " => CloudUUID=" + CloudUUID);
                            return false;
                        }
                    }
                }
            }

            //Local Only
            String strDevice = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
            // Local records are scanned from last to first. A UUID-style address match returns
            // immediately, so the highest such index wins. Other enabled matches are deferred, and
            // Match_Index ends at the lowest index among them.
            String arrDevice[] = strDevice.split("###KELVIN###");
            Log.d(TAG, "arrDevice.length="+arrDevice.length);
            if ( arrDevice.length >= 2 ) {
                int Match_Index = 0;
                for (int iii = arrDevice.length - 1; iii > 0; iii--) {
                    String DeviceData = arrDevice[iii];
                    // Adjacent separators are split by a blank field so that a trailing empty
                    // field survives split(), which drops trailing empty strings. The loop is
                    // needed because replace() handles non-overlapping pairs: three separators in
                    // a row need two passes.
                    while (DeviceData.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0) {
                        DeviceData = DeviceData.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
                    }
                    String Data[] = DeviceData.split("@@@KELVIN@@@");
                    for (int iii2 = 0; iii2 < Data.length; iii2++) {
                        // Trimming turns the inserted blanks back into empty strings, so field
                        // positions stay the same.
                        Data[iii2] = Data[iii2].trim();
                    }
                    if (Data[5].equalsIgnoreCase(MAC)) {

                        macExist = true;

                        if (play.equals("Message")) { //force to set Push Off
                            if ( isForceOff ) {

                                //for check Cloud Push
                                if ( Data[6].equals("true") || Data[11].equals("true") ) {
                                    ListIndex = iii;
                                    isCloudDevice = false;
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                            else {
                                // Local records with more than 11 fields use flag 11 for ordinary
                                // messages; shorter records fall back to flag 6.
                                if ( (Data.length > 11) ? Data[11].equals("true") : Data[6].equals("true") )
                                    return false;
                                else
                                    return true;
                            }
                        } else {

                            if (Data[6].equals("true")) {
                                if (play.equals("Message") == true) {
                                    ListIndex = iii;
                                    return false;
                                } else {

                                    // An address containing "-" after its first character and no
                                    // "." is treated as a cloud-style address and returned at once
                                    // with an empty CloudUUID.
                                    if ( isUuidFormat( Data[3] ) ) { //UUID format regard as cloud
                                        VideoTitle = Data[0];
                                        VideoUser = Data[1];
                                        VideoPass = Data[2];
                                        VideoIp = Data[3];
                                        VideoPort = Data[4];
                                        AudioEnable = Data[7];
                                        NewPushMethod = (Data.length > 10)?Data[10]:"false";
                                        CloudUUID = "";

                                        ListIndex = iii;

                                        Log.d(TAG, "GOT! " + Data[0] + " => ListIndex=" + ListIndex);
                                        return false;
                                    }

                                    Match_Index = iii;
                                }
                            } else if (play.equals("DownloadPlayBack") || play.equals("Live")) {
                                return true;
                            }

                        }

                    }
                }

                // The deferred match is re-parsed with the same blank-field handling, so its field
                // positions agree with the scan.
                if ( Match_Index > 0 ) {
                    String DeviceData = arrDevice[Match_Index];
                    while (DeviceData.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0) {
                        DeviceData = DeviceData.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
                    }
                    String Data[] = DeviceData.split("@@@KELVIN@@@");
                    for (int iii2 = 0; iii2 < Data.length; iii2++) {
                        Data[iii2] = Data[iii2].trim();
                    }
                    VideoTitle = Data[0];
                    VideoUser = Data[1];
                    VideoPass = Data[2];
                    VideoIp = Data[3];
                    VideoPort = Data[4];
                    AudioEnable = Data[7];
                    NewPushMethod = (Data.length > 10)?Data[10]:"false";
                    CloudUUID = "";

                    ListIndex = Match_Index;

                    Log.d(TAG, "GOT! " + Data[0] + " => ListIndex=" + ListIndex);
                    return false;
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "e=" + e.toString());
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Local time of the device, in the same text format that getTimeFrom1970Secs produces.
     */
    private String getCurrentTime() {
        String format = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat( format, Locale.getDefault() );
        Calendar cal = Calendar.getInstance();
        return sdf.format( cal.getTime() );
    }

    /**
     * Subtracts the zone offset from the epoch milliseconds and then formats in that same zone, so
     * the printed clock time equals UTC. With secs "3600" in a +8h zone: 3,600,000 - 28,800,000 =
     * -25,200,000 ms, printed as "1970/01/01 01:00:00". Non-numeric input makes parseLong throw
     * NumberFormatException.
     */
    private String getTimeFrom1970Secs( String secs ) {
        if ( secs == null ) return null;

        String format = "yyyy/MM/dd HH:mm:ss";
        long sec = Long.parseLong( secs, 10 );
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        long msec = (sec*1000);

        msec = msec - tz.getOffset(msec);

        cal.setTimeInMillis( msec );
        SimpleDateFormat sdf = new SimpleDateFormat( format, Locale.getDefault() );
        return sdf.format( cal.getTime() );
    }


    /**
     * Setting mediaStop first makes a running MediaPlayer loop end at its next check. If a tone is
     * still playing, this call then returns, so a new push cuts the current tone short rather than
     * starting another. Tone 0 reads preferences; other values pick a raw resource directly.
     */
    private void PlayAlarmVoice(int Tone) {
        try {
            mediaStop = true;
            if ( mediaPlaying ) {
                Log.d(TAG, "Audio Playing so return!!!");
                return;
            }
            int index = 0;
            if( Tone == 0 ) {
                updatePref();
                index = getSoundTones();
            } else {
                index = getSoundTonesIndex(Tone);
            }

            Log.d(TAG, "PlayAlarmVoice play audio ~~~ (error:" + MediaPlayerErrorFlag + ") " + index);
            if ( MediaPlayerErrorFlag ) {
                playAudioTrack( index );
            } else {
                playMediaPlayer( index );
            }
        } catch (Exception e) {
            Log.e("KKK", "PlayAlarmVoice e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * A stored tone containing "@" is replaced by the default tone, so getSoundTones only sees
     * values of the "res/raw/pvaN.wav" form.
     */
    private void updatePref() {
        pref_sound_tones = settings.getString("SOUND_TONES", DEFAULT_SOUND_TONES);
        if ( pref_sound_tones.indexOf("@") != -1 ) {
            pref_sound_tones = DEFAULT_SOUND_TONES;
        }

        pref_sound_duration = settings.getString("SOUND_DURATION", "1");
    }

    /**
     * Accepts 1..10; zero, negative values, 11 or more, and unparsable text all give 1. For
     * example "5" gives 5, "15" gives 1 and "abc" gives 1.
     */
    public static int getSoundDuration() {
        int sec = 1;
        try {
            sec = Integer.parseInt( pref_sound_duration );
            if ( sec <= 0 || sec >= 11 )
                sec = 1;
        } catch (Exception e) {
        }
        return sec;
    }

    /**
     * Removes the path prefix and extension to get the number, so "res/raw/pva7.wav" becomes 7. A
     * value of another form makes parseInt throw, and PlayAlarmVoice catches it.
     */
    private int getSoundTones() {
        String res = pref_sound_tones.replace("res/raw/pva", "").replace(".wav", "");

        return getSoundTonesIndex( Integer.parseInt( res ) );
    }
    /**
     * MediaPlayer.create returns an already prepared player; stop() moves it to the stopped state,
     * and prepare() is needed again before start(). If setup throws, for instance because create
     * returned null, the catch sets MediaPlayerErrorFlag and later tones use AudioTrack.
     */
    private void playMediaPlayer( final int index ) {
        try {
            mediaPlaying = true;

            mMediaPlayer = new MediaPlayer();

            mMediaPlayer = MediaPlayer.create(MyFirebaseMessagingService.this, index );
            if ( mMediaPlayer != null ) {
                mMediaPlayer.stop();
            }

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            Log.d(TAG, "mMediaPlayer.prepare()");

            new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaPlayer.start();
                        Log.d(TAG, "mMediaPlayer.start()");

                        int limit = getSoundDuration(); //sec.
                        Log.d(TAG, "mMediaPlayer.start() duration=" + limit + " sec.");
                        mediaStop = false;

                        Log.d(TAG, "Runnable() run()... " + limit);
                        // Each pass sleeps 760 ms, so a duration of 3 loops for about 2.3 seconds
                        // unless mediaStop is set by another push. The tone loops until
                        // clearMediaPlayer stops it.
                        while ( limit > 0  &&  !mediaStop) {
                            limit--;
                            Log.d("KKK", "Runnable() run()... " + limit );
                            Thread.sleep(760);
                        }
                        Log.d(TAG, "clearMediaPlayer()");
                        clearMediaPlayer();
                        Log.d(TAG, "mMediaPlayer.release()");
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
            Log.d(TAG, "mMediaPlayer e=" + e.toString());
        }

    }
    /**
     * Clears mediaPlaying even when stopping throws, so a failed release never blocks later tones.
     */
    private void clearMediaPlayer() {
        try {
            if (mMediaPlayer != null ) {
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
     * Runs on the calling thread and returns only after playback ends. It writes the raw
     * resource's bytes in 44146-byte chunks to a streaming track, reopening the resource once per
     * duration pass. mediaStop ends only the current pass; the outer loop still runs its remaining
     * passes.
     */
    private void playAudioTrack( final int index ) {
        try {

            int limit = 0;
            byte[] audio = new byte[44146];
            mediaPlaying = true;
            AudioTrack mAudioTrack = new AudioTrack(AudioManager.STREAM_NOTIFICATION, 12000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 8000, AudioTrack.MODE_STREAM);
            Log.d(TAG, "playAudioTrack() 000");
            mAudioTrack.play();
            mediaStop = false;
            limit = getSoundDuration(); // sec.
            while ( limit > 0 ) {
                limit--;
                InputStream rawSound = getResources().openRawResource( index );
                int count = 1;
                while ((count = rawSound.read(audio)) != -1 && !mediaStop) {
                    Log.d(TAG, "audioTrack.write(" + count + ") -> " + mAudioTrack.write(audio, 0, count) );
                }
            }
            mAudioTrack.stop();
            mAudioTrack.release();
            Log.d(TAG, "AudioTrack.release()");

        } catch (Exception e) {
            Log.d(TAG, "mMediaPlayer e=" + e.toString());
            e.printStackTrace();
        }
        mediaPlaying = false;
    }

    /**
     * The content PendingIntent always uses request code 0, while the dismiss intent uses
     * NotifyID, so the two notification kinds get separate dismiss intents. Below API 31 the
     * content intent uses FLAG_UPDATE_CURRENT, so its extras are replaced by the latest intent.
     */
    private void SetOnNotification(Intent notifyIntent, String title, String contentText, String lock_time, String vibrate, String ringtone, int NotifyID) {
        PendingIntent pIntent = null;
        if ( Build.VERSION.SDK_INT >= 31) {
            pIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE );
        } else {
            pIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        }

        Intent dismissIntent = new Intent(this, NotificationDismissReceiver.class);
        PendingIntent PendingDismissIntent = PendingIntent.getBroadcast(this, NotifyID, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Reads the counter that handleNow has just incremented, so the badge number includes this
        // message.
        int unreadNotifyCount = settings.getInt("UNREAD_NOTIFY_COUNT", 0);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder( this, "fcm_default_channel" )
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.icon_small)
                .setContentTitle(title)
                .setContentText(contentText)
                .setContentInfo(lock_time)
                .setAutoCancel(true)
                .setNumber(unreadNotifyCount)//with unreadNotifyCount number
                .setDeleteIntent(PendingDismissIntent)
                .setContentIntent(pIntent);
        final NotificationManager manager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

        // From API 26 onward a notification needs a channel. Creating a channel that already
        // exists does not change its importance, so calling this for every notification is
        // harmless.
        if ( Build.VERSION.SDK_INT >= 26 ) {
            NotificationChannel notifyChannel =  new NotificationChannel(
                    "fcm_default_channel",
                    "Channel Push",
                    NotificationManager.IMPORTANCE_DEFAULT);

            manager.createNotificationChannel(notifyChannel);
        }

        Notification notify = builder.build();


        // The pattern waits 100 ms, vibrates for 200 ms, then has two zero-length entries; it is
        // set on the built notification and uses the same empty-means-enabled rule as the alarm
        // voice.
        if ("".equals(vibrate) || "true".equals(vibrate) ) {
            long[] mVibratePattern = { 100, 200, 0, 0};
            notify.vibrate = mVibratePattern;
        }
        manager.notify(NotifyID, notify);

    }

    /**
     * Saves the new token under the key that handleNow compares against each message's registerid,
     * and also puts it in a static field of EagleEyes. commit() writes synchronously.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        SharedPreferences sharedPreferences = Push_Prefs.get(this);

        EagleEyes.DevRegisterID = token;

        sharedPreferences.edit().putString("deviceRegistrationID", token).commit();
    }

    private boolean isUuidFormat( String ip ) {
        if ( ip != null && ip.indexOf("-") > 0 && ip.indexOf(".") < 0 )
            return true;
        else
            return false;
    }

    /**
     * Created with the service instance, so its messages run on the thread that constructed the
     * service rather than the Firebase delivery thread, and the toast is shown from there.
     */
    Handler handlerShowToastMsg = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            // == Toast ==
            PelmetraLib.showToast(MyFirebaseMessagingService.this.getApplicationContext(),
                    ToastMsg);
        }
    };

    /**
     * Records that a known device's push is off for a play type: 1 for messages, 2 for
     * playback/live, 3 for both. Each entry is MAC then type. Other entries are copied unchanged,
     * and a matching entry's type is merged with the new one. For example, stored type 2 plus
     * PLAY_TYPE 1 becomes 3. An unknown MAC is appended, and the list is saved only when something
     * changed.
     */
    private void handleInvalidPush( String mac, int PLAY_TYPE ) {
        boolean needChanged = false;
        String PELMETRA_PUSHOFF_LIST = "";
        String PushOffList = settings.getString("PELMETRA_PUSHOFF_LIST", "");
        boolean found = false;
        if ( !PushOffList.equals("") ) {
            String [] MAC = PushOffList.split("###KELVIN###");
            for( int iii=1; iii<MAC.length; iii++ ) {
                String [] SubDev = MAC[iii].split("@@@KELVIN@@@");
                if ( SubDev[0].equalsIgnoreCase(mac) ) {
                    PELMETRA_PUSHOFF_LIST = PELMETRA_PUSHOFF_LIST + "###KELVIN###" + SubDev[0] + "@@@KELVIN@@@";
                    if ( SubDev[1] != null && SubDev[1].trim().length() > 0 ) {
                        int Type = Integer.parseInt(SubDev[1]);
                        if (PLAY_TYPE == 1) {
                            if ( Type == 1 || Type == 3 ) {
                                PELMETRA_PUSHOFF_LIST = PELMETRA_PUSHOFF_LIST + SubDev[1];
                            } else if ( Type == 2 ) {
                                PELMETRA_PUSHOFF_LIST = PELMETRA_PUSHOFF_LIST + "3";
                                needChanged = true;
                            } else {
                                PELMETRA_PUSHOFF_LIST = PELMETRA_PUSHOFF_LIST + "1";
                                needChanged = true;
                            }
                        } else if (PLAY_TYPE == 2) {
                            if ( Type == 2 || Type == 3 ) {
                                PELMETRA_PUSHOFF_LIST = PELMETRA_PUSHOFF_LIST + SubDev[1];
                            } else if ( Type == 1 ) {
                                PELMETRA_PUSHOFF_LIST = PELMETRA_PUSHOFF_LIST + "3";
                                needChanged = true;
                            } else {
                                PELMETRA_PUSHOFF_LIST = PELMETRA_PUSHOFF_LIST + "2";
                                needChanged = true;
                            }
                        } else {
                            PELMETRA_PUSHOFF_LIST = PELMETRA_PUSHOFF_LIST + SubDev[1];
                        }
                    } else {
                        // An entry with an empty type takes PLAY_TYPE in the rebuilt text, but
                        // this alone does not set needChanged.
                        PELMETRA_PUSHOFF_LIST = PELMETRA_PUSHOFF_LIST + PLAY_TYPE;
                    }
                    found = true;
                    continue;
                }
                PELMETRA_PUSHOFF_LIST = PELMETRA_PUSHOFF_LIST + "###KELVIN###" + MAC[iii];
            }
        }
        if ( !found ) {
            PELMETRA_PUSHOFF_LIST = PELMETRA_PUSHOFF_LIST + "###KELVIN###" + mac + "@@@KELVIN@@@" + PLAY_TYPE;
            needChanged = true;
        }
        if ( needChanged ) {
            settings.edit().putString("PELMETRA_PUSHOFF_LIST", PELMETRA_PUSHOFF_LIST).commit();
        }
    }

    /**
     * Returns whatever EasyPermissions reports for POST_NOTIFICATIONS; handleNow calls it only on
     * API 33 and above.
     */
    public static boolean hasNotificationPermissions(Context context) {

        String p = "android.permission.POST_NOTIFICATIONS";
        if (EasyPermissions.hasPermissions(context, p)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps tone numbers 1..11 to the matching raw resources; any other number returns 0.
     */
    private int getSoundTonesIndex(int Index) {
        int res = 0;
        switch( Index ) {
            case 1:
                res = R.raw.pva1;
                break;
            case 2:
                res = R.raw.pva2;
                break;
            case 3:
                res = R.raw.pva3;
                break;
            case 4:
                res = R.raw.pva4;
                break;
            case 5:
                res = R.raw.pva5;
                break;
            case 6:
                res = R.raw.pva6;
                break;
            case 7:
                res = R.raw.pva7;
                break;
            case 8:
                res = R.raw.pva8;
                break;
            case 9:
                res = R.raw.pva9;
                break;
            case 10:
                res = R.raw.pva10;
                break;
            case 11:
                res = R.raw.pva11;
                break;

        }

        return res;
    }

}

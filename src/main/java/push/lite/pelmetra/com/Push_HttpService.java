/*
 * Keeps a long-lived TLS connection to one of several relay servers and turns each line the server
 * pushes into a toast, a status-bar notification and stored trigger records, or into a removal
 * request for unknown devices. onStart calls StartPushConnect, which gets a token ID (from
 * preferences or QueryTokenIDTask), picks a relay host, then runs GetRelayKeyTask to derive
 * RelaySessionID before PushConnectTask opens the socket. Trigger lines cross from that background
 * thread to the main thread through handlerTrigger, which runs SetNotifyBee. When a connection
 * ends, the relay key step is retried up to the retry count, then ReConnectNotifyTask waits and
 * restarts the whole chain on a random server. Most state sits in static fields shared by the
 * tasks, the handlers and SetNotifyBee.
 */
package push.lite.pelmetra.com;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pelmetra.main.EagleEyes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs only as a started service: onBind returns null, and onDestroy starts the service again, so
 * the connect chain restarts after every destroy.
 */
public class Push_HttpService extends Service implements TypeDefine {
    private static final String TAG = "HttpPush";
    /**
     * When true, both server pickers override their choice with one fixed relay host.
     */
    private boolean Debug = false;

    /**
     * Relay hosts indexed by getRelayServer and getRandomServer. Reordering or resizing this array
     * changes which host a given token maps to. Both TLS tasks compare the chosen host against the
     * first entry to pick a CA resource.
     */
    private static String[] RELAY_SERVER = {"global.relay.example", "global1.relay.example", "global9.relay.example", "global3.relay.example", "global10.relay.example", "global5.relay.example"};
    private static String RelayServer = "";

    /**
     * Filled in onStart and used as the SessionID when a token ID must be queried.
     */
    private static String DeviceMAC = "";
    private static String SessionID = "";
    private static String TokenID = "";

    /**
     * RandomKey is regenerated on each GetRelayKeyTask run, and RelaySessionID is derived from it
     * plus the server's reply. PushConnectTask sends that session ID, so it must run only after a
     * successful key exchange.
     */
    private static String RandomKey = "";
    private static String RelaySessionID = "";

    private static final String SMS_SERVER = "sms.push.example";

    /**
     * Remaining connect attempts on the current relay host. It is reset to 3 before each key
     * exchange chain and again whenever the server answers "0 OK".
     */
    private int TryPushConnectCnt = 3;
    /**
     * Set once the attempts run out, so the next StartPushConnect or token query picks a random
     * host once and then clears the flag.
     */
    private boolean TryRandomServer = false;

    /**
     * One-based position of the matched record in the stored device list, with 0 meaning no match.
     * It is written by checkMacNotInDeviceList, and stored records use ListIndex - 1.
     */
    private static int ListIndex = 0;
    /**
     * The pushed line currently being handled, always ending in "&" so GetPushVal can find the
     * last field.
     */
    private static String notifyStr = "";

    /**
     * Filled from the matched device record by checkMacNotInDeviceList and read by SetNotifyBee
     * when it builds the trigger record. They keep their old values when a match does not set
     * them.
     */
    private static String VideoTitle, VideoIp, VideoPort, VideoUser, VideoPass, AudioEnable, NewPushMethod, CloudUUID;
    private static String ToastMsg;
    private SharedPreferences settings;
    /**
     * Becomes true only when a force-off message matches an entry in the cloud device list.
     */
    private static boolean isCloudDevice = false;

    /**
     * Assigned only by PushConnectTask; GetRelayKeyTask builds its own local context instead.
     */
    private SSLContext SSL_CONTEXT;

    private GetRelayKeyTask getRelayKeyTask;
    private QueryTokenIDTask queryTokenIDTask;
    private PushConnectTask pushConnectTask;
    private ReConnectNotifyTask reConnectNotifyTask;

    /**
     * Accepts a session when the platform default verifier accepts it. Otherwise it compares the
     * leaf certificate's subject CN with the hostname, ignoring case. It returns false when there
     * are no peer certificates, when there is no CN, or when any exception is thrown.
     */
    private static class LegacyFallbackHostnameVerifier implements HostnameVerifier {
        private final HostnameVerifier defaultVerifier;

        LegacyFallbackHostnameVerifier() {
            // The default verifier is captured once, when the verifier is constructed.
            this.defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }

        public boolean verify(String hostname, SSLSession session) {
            if (this.defaultVerifier.verify(hostname, session)) {
                return true;
            }

            PelmetraLib.LOG(LL.W, TAG, "Default Hostname verification failed for " + hostname + ". Falling back to CN check.");

            try {
                Certificate[] peerCertificates = session.getPeerCertificates();
                if (peerCertificates == null || peerCertificates.length == 0) {
                    return false;
                }

                // The first peer certificate is the server's own certificate, ahead of any chain
                // certificates.
                X509Certificate peerTrustedCert = (X509Certificate) peerCertificates[0];

                String subjectName = peerTrustedCert.getSubjectX500Principal().getName();
                String cn = getCnFromSubject(subjectName);

                if (cn != null) {
                    PelmetraLib.LOG(LL.W, TAG, "Found CN=" + cn + ". Comparing with hostname=" + hostname);
                    return hostname.equalsIgnoreCase(cn);
                }
            } catch (SSLPeerUnverifiedException e) {
                PelmetraLib.LOG(LL.E, TAG, "SSLPeerUnverifiedException in LegacyFallbackHostnameVerifier: " + e.toString());
            } catch (Exception e) {
                PelmetraLib.LOG(LL.E, TAG, "Exception in LegacyFallbackHostnameVerifier: " + e.toString());
            }

            return false;
        }

        /**
         * Splits the subject name on commas and returns whatever follows the first part that
         * starts with "CN=", in any case. For example, "CN=relay1,O=Org" returns "relay1". It
         * returns null when the name is null or has no CN part.
         */
        private String getCnFromSubject(String subjectName) {
            if (subjectName == null) {
                return null;
            }

            try {
                String[] parts = subjectName.split(",");
                for (String part : parts) {
                    String trimmedPart = part.trim();

                    if (trimmedPart.toUpperCase().startsWith("CN=")) {
                        return trimmedPart.substring(3);
                    }
                }
            } catch (Exception e) {
                PelmetraLib.LOG(LL.E, TAG, "Error parsing CN from subjectName: " + e.toString());
            }
            return null;
        }
    }

    private void LOG(LL level, String s) {
        PelmetraLib.LOG(level, TAG, s);
    }

    /**
     * Shorthand for logging at debug level.
     */
    private void LOG(String s) {
        PelmetraLib.LOG(LL.D, TAG, s);
    }

    /**
     * Called for every startService, including the self-restart in onDestroy. The MAC and settings
     * must be loaded here first, because every later step and task callback reads them.
     */
    public void onStart(Intent intent, int startid) {
        try {
            LOG("onStart()...");

            DeviceMAC = PelmetraLib.getPhoneMac(Push_HttpService.this);

            settings = this.getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);

            // Without a connected network, connecting is deferred to ReConnectNotifyTask, which
            // waits for one.
            if (isNetworkAvailable()) {
                StartPushConnect();
            } else {
                ReConnectNotify();
            }

        } catch (Exception e) {
            PelmetraLib.ELog(Push_HttpService.this, "onStart", e);
        }
    }

    /**
     * With no stored token, QueryTokenIDTask fetches one and then continues into the same server
     * choice and key exchange itself. With a stored token, the server is picked here, the retry
     * count is reset and the key exchange starts.
     */
    private void StartPushConnect() {
        try {
            LOG("Start Push Connect");
            TokenID = settings.getString("HTTP_TOKEN_ID", null);
            if (TokenID == null) {
                SessionID = DeviceMAC;
                queryTokenIDTask = new QueryTokenIDTask();
                PelmetraLib.executeAsyncTask(queryTokenIDTask, new Integer[]{0});
            } else {
                // Trimmed because the stored value may carry whitespace from the server response.
                TokenID = TokenID.trim();
                if (TryRandomServer) {
                    getRandomServer();
                    TryRandomServer = false;
                } else
                    getRelayServer();

                TryPushConnectCnt = 3;
                getRelayKeyTask = new GetRelayKeyTask();
                PelmetraLib.executeAsyncTask(getRelayKeyTask, new Integer[]{0});
            }
        } catch (Exception e) {
            PelmetraLib.ELog(Push_HttpService.this, "StartPushConnect()", e);
        }
    }

    /**
     * Picks uniformly among all relay hosts. It is used only after the attempts on the token's
     * usual host have failed.
     */
    private void getRandomServer() {
        Random randomGenerator = new Random();
        int randomInt = randomGenerator.nextInt(RELAY_SERVER.length);
        RelayServer = RELAY_SERVER[randomInt];
        if (Debug) RelayServer = "global10.relay.example";    //TEST
        LOG(LL.I, "Random -> RelayServer = " + RelayServer);
    }

    /**
     * Sums the token's character codes modulo the host count, so a given token always maps to the
     * same host. For example, token "AB" gives 65 + 66 = 131, and 131 % 6 = 5, which is the sixth
     * host.
     */
    private void getRelayServer() {
        int multiple = 0;
        for (int i = 0; i < TokenID.length(); ++i) {
            multiple += (int) TokenID.charAt(i);
        }
        int acct = multiple % RELAY_SERVER.length;
        RelayServer = RELAY_SERVER[acct];
        if (Debug) RelayServer = "global10.relay.example";    //TEST
        LOG(LL.I, "RelayServer = " + RelayServer);
    }

    /**
     * Looks up a key in the current pushed line, using "&" as the field terminator.
     */
    private String GetPushVal(String key) {
        return PelmetraLib.getParseVal(notifyStr, key, "&");
    }

    /**
     * Runs on the main thread, once per pushed line. If the line's TokenID matches the stored
     * token, it resolves the device, filters by cloud login, plays the alarm, shows the toast and
     * notification, and updates stored records. A non-matching token leads to a removal request
     * instead. Any exception is logged and the message is dropped.
     */
    private void SetNotifyBee() {
        try {
            String registerid = GetPushVal("TokenID=");
            String play = GetPushVal("data.play=");

            // Title and body may arrive Base64-encoded or plain. The raw value is used when
            // decoding yields null or an empty string.
            String title = Base64CoderPush.decodeString(GetPushVal("data.title="));
            if (title == null || title.equals("")) title = GetPushVal("data.title=");
            if (play.indexOf("Cloud") == -1) {
                Log.w("KKK", "bee.. title=" + title + ", play=" + play);
            } else {
                Log.i("KKK", "got!! title=" + title + ", play=" + play);
            }

            String msg_body = Base64CoderPush.decodeString(GetPushVal("data.msg_body="));
            if (msg_body == null || msg_body.equals("")) msg_body = GetPushVal("data.msg_body=");
            String mac = URLDecoder.decode(GetPushVal("data.mac="), "UTF-8");
            String channel = GetPushVal("data.channel=");
            String fire_time = GetPushVal("data.fire_time=");
            String lock_time = GetPushVal("data.lock_time=");
            // Times arrive as seconds since 1970 and are converted to display strings. When
            // lock_time is missing, server_time stands in for it.
            if (lock_time != null && !lock_time.equals("")) lock_time = PelmetraLib.getTimeFrom1970Secs(lock_time);
            String server_time = GetPushVal("data.server_time=");
            if (server_time != null && !server_time.equals("")) {
                server_time = PelmetraLib.getTimeFrom1970Secs(server_time);
                if (lock_time == null || lock_time.equals(""))
                    lock_time = server_time;
            }
            String badge = GetPushVal("data.badge=");
            String serverFrom = GetPushVal("data.ServerFrom=");

            String guard = GetPushVal("data.guard=");

            // This local shadows the static TokenID and re-reads the stored token, so the
            // comparison always uses the persisted value.
            String TokenID = settings.getString("HTTP_TOKEN_ID", null);

            LOG("  ServerFrom=" + serverFrom);
            LOG("  registerid=" + registerid);
            LOG("  Token ID=" + TokenID);
            LOG("  play=" + play);
            LOG("  title=" + title);
            LOG("  msg_body=" + msg_body);
            LOG("  mac=" + mac);
            LOG("  channel=" + channel);
            LOG("  server_time=" + server_time);
            LOG("  fire_time=" + fire_time);
            LOG("  lock_time=" + lock_time);
            LOG("  badge=" + badge);
            LOG("  guard=" + guard);

            if (registerid.equals(TokenID)) {
                // Fixed English bodies from the server are swapped for localized strings; any
                // other text is shown as received.
                if (msg_body.equals("Push Video ON"))
                    msg_body = getString(R.string.push_on);
                else if (msg_body.equals("Push Video OFF"))
                    msg_body = getString(R.string.push_off);
                else if (msg_body.equals("Push Video Alarm!"))
                    msg_body = getString(R.string.push_alarm);
                else if (msg_body.equals("remove from push notification database"))
                    msg_body = getString(R.string.db_removed);

                // When the message names no origin server, removal requests go to SMS_SERVER with
                // CheckSMS false.
                boolean CheckSMS = true;
                if (serverFrom == null || serverFrom.equals("")) {
                    CheckSMS = false;
                    serverFrom = SMS_SERVER;
                }

                LOG(LL.I, "PUSH START!  Play = " + play);

                // Resets per-message device state before checkMacNotInDeviceList fills it in, so
                // values from a previous message cannot leak into this one.
                ListIndex = 0;
                isCloudDevice = false;
                CloudUUID = "";

                // For Message pushes, a FORCE_OFF guard switches push off for the matched record.
                // Other messages are dropped, with a removal request, only when a non-empty MAC is
                // unknown; messages with an empty MAC still go on to notify.
                if (play.equals("Message")) {
                    if (guard != null && guard.equals("FORCE_OFF")) {
                        // Guard push off
                        LOG(LL.E, "FORCE_OFF --> " + ListIndex);
                        lock_time = PelmetraLib.getCurrentTime();
                        if (!checkMacNotInDeviceList(mac, play, true)) {
                            // Runs only when the device was found. It uses the ListIndex and
                            // isCloudDevice values set by the force-off lookup.
                            Push_ForceOff.setRegPushVideoOff(Push_HttpService.this, ListIndex, isCloudDevice);
                            DeviceList.PushToRefresh = true;
                        }
                        ListIndex = 0;
                    } else {
                        if (mac != null && !mac.equals("") && checkMacNotInDeviceList(mac, play, false)) {
                            LOG(LL.E, "MAC(" + mac + ") isnot in AddressBook. [msg]\n" + msg_body);
                            new Push_Remove(Push_HttpService.this, mac, registerid, CheckSMS, serverFrom);
                            return;
                        }
                    }
                } else {
                    // Every other play type needs a known MAC. Unknown MACs stop processing here,
                    // and a removal request is sent only if the MAC is non-empty.
                    if (checkMacNotInDeviceList(mac, play, false)) {
                        LOG(LL.E, "MAC(" + mac + ") isnot in AddressBook.\n" + msg_body);
                        if (mac != null && !mac.equals("")) {
                            new Push_Remove(Push_HttpService.this, mac, registerid, CheckSMS, serverFrom);
                        }
                        return;
                    } else {
                        if (channel == null) channel = "1";
                    }
                }

                Log.v("KKK", "CloudUUID=" + CloudUUID + ", status=" + PelmetraLib.pref_cloud_login_status);
                // Pushes for cloud devices (non-empty CloudUUID) are ignored while the cloud login
                // status is anything other than "logined".
                if (CloudUUID != null && !CloudUUID.equals("") && !"logined".equals(PelmetraLib.pref_cloud_login_status)) {
                    Log.e("KKK", "Push Video but Cloud logout!");
                    return;
                }

                String SM_VIBRATE = settings.getString("SM_VIBRATE", "");
                String SM_ALARM_VOICE = settings.getString("SM_ALARM_VOICE", "");
                // An unset alarm-voice preference counts as enabled.
                if ("".equals(SM_ALARM_VOICE) || "true".equals(SM_ALARM_VOICE)) {
                    PelmetraLib.PlayAlarmVoice(Push_HttpService.this, 0);
                }

                String NotifyTitle = getString(R.string.app_name);

                // For example, title "Cam1", badge "3" and body "Motion" give NotifyTitle = app
                // name + "(3) Cam1" and ToastMsg = "Cam1(3)\nMotion". The time is appended to
                // ToastMsg below.
                ToastMsg = title;
                if (badge != null && !badge.equals("")) {
                    NotifyTitle += "(" + badge + ")";
                    ToastMsg += "(" + badge + ")";
                }
                NotifyTitle += " " + title;
                ToastMsg += "\n" + msg_body;

                Intent notifyIntent;
                int notifyCode = 85113600;

                // There are three branches. Message opens Push_Empty2. DownloadPlayBack and Live
                // store a trigger record and open Push_StartList with a separate notification
                // code. Every other play type re-syncs the device list and, for Upgrade, records
                // the version.
                if (play.equals("Message")) {
                    if (lock_time != null)
                        ToastMsg += "\n" + lock_time;
                    else
                        lock_time = "";
                    notifyIntent = new Intent(Push_HttpService.this, Push_Empty2.class);
                    notifyIntent.putExtra("msg_body", "");

                } else if (play.equals("DownloadPlayBack") || play.equals("Live")) {
                    if (server_time != null) {
                        ToastMsg += "\n" + server_time;
                        lock_time = server_time;
                    } else
                        lock_time = "";

                    LOG(LL.I, "PUT!!! SelectedIndex = " + (ListIndex - 1));
                    LOG(LL.I, "Check -> AliveFlag = " + Push_StartList.AliveFlag);
                    notifyIntent = new Intent(Push_HttpService.this, Push_StartList.class);
                    Push_StartList.RefreshFlag = false;


                    // Builds a record that starts with the record delimiter and has 15 fields
                    // joined by the field delimiter. The first field is the cloud UUID, or the
                    // zero-based list index for local devices.
                    String msg_head = "";
                    if (CloudUUID != null && !CloudUUID.equals("")) {
                        msg_head = "###KELVIN###" + CloudUUID;
                    } else {
                        msg_head = "###KELVIN###" + (ListIndex - 1);
                    }
                    msg_head += "@@@KELVIN@@@" + NotifyTitle;
                    msg_head += "@@@KELVIN@@@" + msg_body;
                    msg_head += "@@@KELVIN@@@" + lock_time;
                    msg_head += "@@@KELVIN@@@" + play;
                    msg_head += "@@@KELVIN@@@" + server_time;
                    msg_head += "@@@KELVIN@@@" + channel;
                    msg_head += "@@@KELVIN@@@" + mac;
                    msg_head += "@@@KELVIN@@@" + VideoTitle;
                    msg_head += "@@@KELVIN@@@" + VideoUser;
                    msg_head += "@@@KELVIN@@@" + VideoPass;
                    msg_head += "@@@KELVIN@@@" + VideoIp;
                    msg_head += "@@@KELVIN@@@" + VideoPort;
                    msg_head += "@@@KELVIN@@@" + AudioEnable;
                    msg_head += "@@@KELVIN@@@" + NewPushMethod;

                    // Puts the new record first, then appends each older record except the one for
                    // the same device. The same device means the same UUID when the first field is
                    // longer than 10 characters, otherwise the same index. For example, with
                    // stored records for index 0 and index 2, a new push for index 0 stores the
                    // new record followed by the old index 2 record.
                    String TriggerStr = settings.getString("PELMETRA_TRIGGER_BY_KELVIN", "");
                    if (!TriggerStr.equals("")) {
                        String[] av = TriggerStr.split("###KELVIN###");
                        // Starts at 1 because splitting on the leading record delimiter yields an
                        // empty first element.
                        for (int i = 1; i < av.length; ++i) {
                            String[] av2 = av[i].split("@@@KELVIN@@@");
                            if (av2[0].length() > 10) {
                                if (av2[0].equals(CloudUUID)) {
                                    LOG(LL.V, "filter : " + av2[0] + ", title:" + av2[1]);
                                    continue;
                                }
                            } else {
                                // A first field of 10 characters or fewer must parse as an
                                // integer. If it does not, the exception ends SetNotifyBee before
                                // any notification is shown.
                                int idx = Integer.parseInt(av2[0]);
                                if ((CloudUUID == null || CloudUUID.equals("")) && (ListIndex - 1) == idx) {
                                    Log.w("SV", "filter : " + idx + ", title:" + av2[1]);
                                    continue;
                                }
                            }
                            msg_head += "###KELVIN###" + av[i];
                        }
                    }

                    // commit writes synchronously, so the history is on disk before the
                    // notification opens Push_StartList.
                    settings.edit().putString("PELMETRA_TRIGGER_BY_KELVIN", msg_head).commit();

                    notifyCode = 85113601;

                } else {
                    if (lock_time != null)
                        ToastMsg += "\n" + lock_time;
                    else
                        lock_time = "";

                    // While the device list screen is running, it is only flagged for refresh;
                    // otherwise the notification opens the cloud sync screen.
                    if (DeviceList.RUNING) {
                        Log.i("KKK", "re-sync. address book");
                        DeviceList.PushToRefresh = true;
                        notifyIntent = new Intent(Push_HttpService.this, Push_Empty2.class);
                    } else
                        notifyIntent = new Intent(Push_HttpService.this, Push_CloudSync.class);
                    notifyIntent.putExtra("msg_body", "");

                    if (play.equals("Upgrade")) {
                        String Version = GetPushVal("Version=");
                        String PelmetraUpgrade = settings.getString("PUSH_UPGRADE", "");
                        LOG(LL.V, "CloudUUID=" + CloudUUID);
                        LOG(LL.V, "Version=" + Version);
                        // Each Upgrade push appends another CloudUUID/Version record to the stored
                        // upgrade list, without removing earlier ones.
                        String strUpgrade = PelmetraUpgrade + "###KELVIN###" + CloudUUID + "@@@KELVIN@@@" + Version;
                        settings.edit().putString("PUSH_UPGRADE", strUpgrade).commit();
                    }
                }

                // The toast goes through a handler and reads the static ToastMsg when the message
                // is handled.
                handlerShowToastMsg.sendEmptyMessage(0);
                PelmetraLib.SetOnNotifyBarClickToGoPB(Push_HttpService.this, notifyIntent, NotifyTitle, msg_body, lock_time, SM_VIBRATE, notifyCode);

            } else {
                // The token does not match this install, so the server is asked to remove the
                // registration. SMS_SERVER is used without the SMS check when no origin was given.
                if (mac == null || registerid == null) return;
                if (serverFrom == null || serverFrom.equals("")) {
                    new Push_Remove(Push_HttpService.this, mac, registerid, false, SMS_SERVER);
                } else {
                    new Push_Remove(Push_HttpService.this, mac, registerid, true, serverFrom);
                }
            }
        } catch (Exception e) {
            PelmetraLib.ELog(Push_HttpService.this, "SetNotifyBee()", e);
        }
    }

    /**
     * Returns false when the MAC is found, setting ListIndex, the Video* fields, CloudUUID or
     * isCloudDevice as a side effect. Returns true when the MAC is null, empty, absent, or the
     * stored lists fail to parse. Cloud play types always count as found. The cloud list is
     * searched first, then the local list from its last record down.
     */
    private boolean checkMacNotInDeviceList(String MAC, String play, boolean byForceOff) {
        LOG(LL.D, "checkMacNotInDeviceList mac=" + MAC + ", play=" + play);
        if (play.indexOf("Cloud") != -1) {
            return false;
        } else {
            if (MAC != null && !MAC.equals("")) {
                try {
                    String strDevice = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
                    String[] arrDevice = strDevice.split("###KELVIN###");
                    LOG(LL.V, "cloud arrDevice length = " + arrDevice.length);
                    // Cloud record fields used here: 0 title, 1 user, 2 password, 3 IP, 4 port, 5
                    // MAC, 6 push toggle, 7 audio, 10 push method, 12 UUID. ListIndex then refers
                    // to the cloud list, not the local one.
                    if (arrDevice.length >= 2) {
                        for (int i = 1; i < arrDevice.length; ++i) {
                            String[] arrDevice2 = arrDevice[i].split("@@@KELVIN@@@");
                            LOG(LL.W, "Cloud MAC[" + i + "] = " + arrDevice2[5]);
                            if (arrDevice2[5].equalsIgnoreCase(MAC)) {
                                LOG(LL.I, "Cloud MAC Match!! VideoTitle = " + arrDevice2[0]);
                                // A Message without force-off counts as found on any MAC match.
                                // With force-off, the record's push toggle must also be "true".
                                if (play.equals("Message")) {
                                    if (byForceOff == true) {
                                        if (arrDevice2[6].equals("true")) {
                                            Log.d(TAG, "GOT CLOUD! " + arrDevice2[0] + " [msg]");
                                            ListIndex = i;
                                            isCloudDevice = true;
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                } else {
                                    // Non-Message pushes need the toggle on, except Upgrade, which
                                    // is accepted either way.
                                    if (arrDevice2[6].equals("true") || play.equals("Upgrade")) {
                                        VideoTitle = arrDevice2[0];
                                        VideoUser = arrDevice2[1];
                                        VideoPass = arrDevice2[2];
                                        VideoIp = arrDevice2[3];
                                        VideoPort = arrDevice2[4];
                                        AudioEnable = arrDevice2[7];
                                        NewPushMethod = arrDevice2[10];
                                        CloudUUID = arrDevice2[12];
                                        ListIndex = i;
                                        LOG(LL.W, "GOT CLOUD! " + arrDevice2[0] + " => ListIndex=" + ListIndex);
                                        return false;
                                    } else {
                                        // A match with the toggle off keeps searching, including
                                        // the local list below.
                                        LOG(LL.E, "Cloud Push Toggle Button is false!");
                                    }
                                }
                            }
                        }
                    }
                    strDevice = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
                    arrDevice = strDevice.split("###KELVIN###");
                    LOG(LL.D, "arrDevice.length=" + arrDevice.length);
                    // Fewer than two parts means no stored local devices, so the MAC is unknown.
                    if (arrDevice.length < 2)
                        return true;
                    // Local matches whose address field is not in UUID form are held back. A
                    // UUID-form match with the toggle on wins at once. Otherwise, because the loop
                    // runs downward, reservedIdx ends as the lowest matching index whose toggle is
                    // on.
                    int reservedIdx = 0;
                    for (int i = arrDevice.length - 1; i > 0; --i) {
                        strDevice = arrDevice[i];
                        // Turns empty fields between adjacent delimiters into a space so split
                        // keeps field positions; the trim below empties them again. A single
                        // replace leaves "A AA" for three delimiters in a row, so it repeats until
                        // no pair remains.
                        while (strDevice.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0) {
                            strDevice = strDevice.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
                        }
                        String[] arrDevice2 = strDevice.split("@@@KELVIN@@@");
                        for (int j = 0; j < arrDevice2.length; ++j) {
                            arrDevice2[j] = arrDevice2[j].trim();
                        }
                        if (arrDevice2[5].equalsIgnoreCase(MAC)) {
                            if (play.equals("Message")) {
                                if (byForceOff == true) {
                                    if (arrDevice2[6].equals("true")) {
                                        ListIndex = i;
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            } else {
                                if (!PelmetraLib.isUuidFormat(arrDevice2[3])) {
                                    if (arrDevice2[6].equals("true")) {
                                        reservedIdx = i;
                                    }
                                } else {
                                    if (arrDevice2[6].equals("true")) {
                                        VideoTitle = arrDevice2[0];
                                        VideoUser = arrDevice2[1];
                                        VideoPass = arrDevice2[2];
                                        VideoIp = arrDevice2[3];
                                        VideoPort = arrDevice2[4];
                                        AudioEnable = arrDevice2[7];
                                        // Older records with 10 or fewer fields default the push
                                        // method to "false".
                                        NewPushMethod = arrDevice2.length > 10 ? arrDevice2[10] : "false";
                                        CloudUUID = "";
                                        ListIndex = i;
                                        Log.d(TAG, "GOT! " + arrDevice2[0] + " => ListIndex=" + ListIndex);
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    // No UUID-form match was found, so the held-back non-UUID match is used,
                    // parsed the same way.
                    if (reservedIdx > 0) {
                        strDevice = arrDevice[reservedIdx];
                        while (strDevice.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0) {
                            strDevice = strDevice.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
                        }
                        String[] arrDevice2 = strDevice.split("@@@KELVIN@@@");
                        for (int j = 0; j < arrDevice2.length; ++j) {
                            arrDevice2[j] = arrDevice2[j].trim();
                        }
                        VideoTitle = arrDevice2[0];
                        VideoUser = arrDevice2[1];
                        VideoPass = arrDevice2[2];
                        VideoIp = arrDevice2[3];
                        VideoPort = arrDevice2[4];
                        AudioEnable = arrDevice2[7];
                        NewPushMethod = arrDevice2.length > 10 ? arrDevice2[10] : "false";
                        CloudUUID = "";
                        ListIndex = reservedIdx;
                        Log.d(TAG, "GOT! " + arrDevice2[0] + " => ListIndex=" + ListIndex);
                        return false;
                    }
                } catch (Exception e) {
                    // A malformed record, such as one too short for the indexes above, lands here
                    // and the MAC is reported as not found.
                    LOG(LL.E, "e=" + e.toString());
                    e.printStackTrace();
                }
                return true;
            }
            return true;
        }
    }

    /**
     * Created on the service's main thread. It receives each trigger line from PushConnectTask's
     * background thread and stores it in notifyStr immediately before SetNotifyBee reads it.
     */
    Handler handlerTrigger = new Handler() {
        public void handleMessage(Message msg) {
            notifyStr = (String) msg.obj;
            SetNotifyBee();
        }
    };
    Handler handlerShowToastMsg = new Handler() {
        public void handleMessage(Message msg) {
            PelmetraLib.showToast(Push_HttpService.this, ToastMsg);
        }
    };

    /**
     * Holds one relay connection until the server closes it, a read fails or times out, or the
     * first status line is not "0 OK". onPostExecute then decides whether to retry the key
     * exchange or back off.
     */
    private class PushConnectTask extends AsyncTask<Integer, Integer, String> {
        protected String doInBackground(Integer... params) {
            BufferedReader in;
            PrintWriter out;
            SSLSocket socket = null;
            try {
                InputStream caInput;
                // The first relay host is checked against one bundled CA and every other host
                // against another.
                if (RelayServer.equals("global.relay.example"))
                    caInput = getResources().openRawResource(R.raw.httppushcert1);
                else
                    caInput = getResources().openRawResource(R.raw.httppushcert2);
                SSL_CONTEXT = SSLUtils.getSSLContext(caInput);

                socket = (SSLSocket) SSL_CONTEXT.getSocketFactory().createSocket(RelayServer, 443);
                // If nothing arrives for 120 seconds, readLine throws a SocketTimeoutException,
                // which ends the connection and triggers the retry logic.
                socket.setSoTimeout(120000);
                // Sets SNI explicitly for the relay host on API 24 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    SSLParameters sslParameters = socket.getSSLParameters();
                    List<SNIServerName> serverNames = new ArrayList<>();
                    serverNames.add(new SNIHostName(RelayServer));
                    sslParameters.setServerNames(serverNames);
                    socket.setSSLParameters(sslParameters);
                }

                socket.startHandshake();

                // A raw SSLSocket does not check hostnames itself, so the check is done here after
                // the handshake; a failure throws and closes the socket.
                SSLSession session = socket.getSession();
                HostnameVerifier verifier = new LegacyFallbackHostnameVerifier();
                if (!verifier.verify(RelayServer, session)) {
                    throw new SSLPeerUnverifiedException("Hostname verification failed (using fallback verifier) for " + RelayServer);
                }

                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                out = new PrintWriter(socket.getOutputStream(), true);

                boolean bNotConn = true;
                // Sends the RelaySessionID and TokenID as query parameters, so GetRelayKeyTask
                // must have succeeded just before this request.
                String strCmd = "GET " + "/cgi-bin/PushConnect.cgi?SessionID=" + RelaySessionID + "&TokenID=" + TokenID + "&ShortMsg=ON&KeepAliveFromMobile=YES HTTP/1.0\r\n" +
                        "Accept: */*\r\n" +
                        "Accept-Language: en-us\r\n" +
                        "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)\r\n" +
                        "Host: " + RelayServer + "\r\n" +
                        "Connection: close\r\n\r\n";
                LOG("Send: " + strCmd);
                out.println(strCmd);
                int count = 0;
                while (true) {
                    String strLine = in.readLine();
                    if (strLine == null) break;
                    LOG(LL.I, "<<< " + RelayServer.replace(".relay.example", "") + " >>> sb[" + count + "] = " + strLine);
                    ++count;
                    // The third line must be exactly "0 OK", or the task returns at once. Later
                    // lines are keep-alives or triggers.
                    if (count < 3) continue;    // skip the first two lines
                    if (bNotConn) {
                        if (strLine.equals("0 OK")) {
                            bNotConn = false;
                            LOG("PushConnectTask => START!!!");
                            // A confirmed session restores the full retry count, so a session that
                            // later drops gets fresh attempts on the same host.
                            TryPushConnectCnt = 3;
                            settings.edit().putString("HTTP_CONN_ALIVE", "true").commit();
                        } else {
                            LOG(LL.E, "Error => " + strLine);
                            return null;
                        }
                    } else {
                        // "Hi" is answered with "Hello" and "HttpPushVideo=Alive" is ignored.
                        // Every other line is a trigger.
                        if (strLine.equals("Hi")) {
                            LOG(LL.D, "Send: Hello");
                            out.println("Hello");
                        } else if (strLine.equals("HttpPushVideo=Alive") || strLine.equals("Hi")) {
                            //KEEP ALIVE!!
                        } else {
                            LOG(LL.V, "Got Trigger => " + strLine);
                            // The trailing "&" terminates the last field for GetPushVal.
                            handlerTrigger.sendMessage(handlerTrigger.obtainMessage(0, strLine + "&"));
                        }
                    }
                }
            } catch (IOException e) {
                LOG(LL.E, e.toString());
            } catch (NoSuchAlgorithmException e) {
                LOG(LL.E, "Unable to initialise SSL context e=" + e.toString());
            } catch (KeyManagementException e) {
                LOG(LL.E, "Unable to initialise SSL context e=" + e.toString());
            } catch (RuntimeException e) {
                LOG(LL.E, "Unable to initialise SSL context e=" + e.toString());
            } catch (Exception e) {
                LOG(LL.E, "Unable to initialise SSL context e=" + e.toString());
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            }
            LOG(LL.W, "PushConnectTask => OVER!!!");
            return null;
        }

        /**
         * Runs after every connection ends. Starting from 3, the first two drops go back to the
         * key exchange on the same host, and the third sets TryRandomServer and backs off. For
         * example, 3→2 retries, 2→1 retries, 1→0 backs off.
         */
        protected void onPostExecute(String strResult) {
            try {
                settings.edit().putString("HTTP_CONN_ALIVE", "false").commit();

                --TryPushConnectCnt;
                if (TryPushConnectCnt > 0) {
                    LOG(LL.E, "PushConnectTask => go re-GetRelayKey..." + TryPushConnectCnt);
                    getRelayKeyTask = new GetRelayKeyTask();
                    PelmetraLib.executeAsyncTask(getRelayKeyTask, new Integer[]{0});
                } else {
                    LOG(LL.E, "PushConnectTask => go re-connect...");
                    TryRandomServer = true;
                    ReConnectNotify();
                }
            } catch (Exception e) {
                LOG(LL.E, "XXX PushConnectTask onPostExecute => " + e.toString());
            }
        }
    }

    /**
     * Sends a random key, reads the server's KEY= reply, and sets RelaySessionID to
     * Base64(MD5(RandomKey + "_" + serverKey)) before starting PushConnectTask. Any failure or
     * non-200 reply leads to the delayed reconnect.
     */
    private class GetRelayKeyTask extends AsyncTask<Integer, Integer, String> {
        protected String doInBackground(Integer... params) {
            try {
                // The key is "K" followed by a random double, such as "K0.5371...", and is new on
                // every run.
                RandomKey = "K" + Math.random();
                String urlStr = "https://" + RelayServer + "/cgi-bin/GetRelayKey.cgi?KEY=" + RandomKey;
                LOG("GetRelayKeyTask url=" + urlStr);

                //Loading CAs from an InputStream
                InputStream caInput;
                if (RelayServer.equals("global.relay.example"))
                    caInput = getResources().openRawResource(R.raw.httppushcert1);
                else
                    caInput = getResources().openRawResource(R.raw.httppushcert2);

                SSLContext SSL_CONTEXT = SSLUtils.getSSLContext(caInput);

                URL url = new URL(urlStr);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setSSLSocketFactory(SSL_CONTEXT.getSocketFactory());
                HostnameVerifier verifier = new LegacyFallbackHostnameVerifier();
                urlConnection.setHostnameVerifier(verifier);

                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    StringBuilder sb = new StringBuilder();

                    while ((line = rd.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    rd.close();

                    return sb.toString();
                }
            } catch (Exception e) {
                LOG(LL.E, "GetRelayKeyTask => Exception=" + e.toString());
            }
            LOG(LL.V, "GetRelayKeyTask.");
            return null;
        }

        protected void onPostExecute(String strResult) {
            try {
                if (strResult != null) {
                    LOG(LL.I, "GetRelayKeyTask strResult = " + strResult);
                    // A newline is appended so the KEY= value ends in a terminator even if the
                    // body lacks one.
                    String strRelayKey = PelmetraLib.getCgiVal(strResult + "\n", "KEY=");
                    RelaySessionID = Base64Coder.encodeString(PelmetraLib.getMD5Str(RandomKey + "_" + strRelayKey));
                    pushConnectTask = new PushConnectTask();
                    PelmetraLib.executeAsyncTask(pushConnectTask, new Integer[]{0});
                    return;
                } else {
                    LOG(LL.W, "GetRelayKeyTask strResult = " + strResult);
                }

            } catch (Exception e) {
                PelmetraLib.ELog(Push_HttpService.this, "GetRelayKeyTask doInBackground()", e);
            }

            ReConnectNotify();
        }
    }

    /**
     * Queries SMS_SERVER over plain HTTP with the MAC as SessionID. The whole trimmed response
     * becomes the token, which is persisted and copied to a static field on another class. A null
     * result leads to the delayed reconnect.
     */
    private class QueryTokenIDTask extends AsyncTask<Integer, Integer, String> {
        protected String doInBackground(Integer... params) {
            try {
                String uriAPI = "http://" + SMS_SERVER + "/cgi-bin/QueryTokenID.cgi?SessionID=" + SessionID;
                LOG("QueryTokenIDTask uriAPI = " + uriAPI);
                return PelmetraLib.GetHttpResponse(uriAPI, null, null);
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(String strResult) {
            try {
                if (strResult != null) {
                    TokenID = strResult.trim();
                    LOG("TokenID=" + TokenID);
                    settings.edit().putString("HTTP_TOKEN_ID", TokenID).commit();
                    EagleEyes.PrefTokenID = TokenID;
                    // Mirrors StartPushConnect's server choice and retry reset so the chain
                    // continues the same way.
                    if (TryRandomServer) {
                        getRandomServer();
                        TryRandomServer = false;
                    } else
                        getRelayServer();
                    TryPushConnectCnt = 3;
                    getRelayKeyTask = new GetRelayKeyTask();
                    PelmetraLib.executeAsyncTask(getRelayKeyTask, new Integer[]{0});
                    return;
                } else {
                    LOG(LL.W, "QueryTokenIDTask strResult = " + strResult);
                }

            } catch (Exception e) {
                PelmetraLib.ELog(Push_HttpService.this, "LoadRelayServerTask doInBackground()", e);
            }

            ReConnectNotify();
        }
    }

    /**
     * Sleeps 5000 to 14999 ms, then polls every 10000 to 24999 ms until any network is connected.
     * It then calls StartPushConnect on the main thread. An exception during the wait still ends
     * in StartPushConnect.
     */
    private class ReConnectNotifyTask extends AsyncTask<Integer, Integer, String> {
        protected String doInBackground(Integer... params) {
            try {
                LOG(LL.I, "ReConnectNotifyTask()");
                Random randomGenerator = new Random();
                int randomInt = randomGenerator.nextInt(10000) + 5000;
                LOG(LL.V, "wait for " + randomInt + "(ms).");
                Thread.sleep(randomInt);

                while (!isNetworkAvailable()) {
                    int randomInt2 = randomGenerator.nextInt(15000) + 10000;
                    LOG(LL.V, "wait for " + randomInt2 + " (ms) to check networking available.");
                    Thread.sleep(randomInt2);
                }

            } catch (Exception e) {
                PelmetraLib.ELog(Push_HttpService.this, "ReConnectNotifyTask doInBackground()", e);
            }
            return null;
        }

        protected void onPostExecute(String strResult) {
            StartPushConnect();
        }
    }

    public HttpClient getNewHttpClient() {
        return new DefaultHttpClient();
    }

    /**
     * Starts a fresh delayed reconnect task each time it is called; exceptions while starting it
     * are ignored.
     */
    private void ReConnectNotify() {
        try {
            reConnectNotifyTask = new ReConnectNotifyTask();
            PelmetraLib.executeAsyncTask(reConnectNotifyTask, new Integer[]{0});
        } catch (Exception e) {
        }
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the connectivity
     * service or its network list is null.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] netInfo = connectivity.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; ++i) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts the service again before calling super.onDestroy, so the system's next onStart call
     * begins a new connect chain.
     */
    public void onDestroy() {
        LOG("HttpService onDestroy()");
        try {
            Log.w("KKK", "Push_HttpService onDestroy() startService() -> Push_HttpService");
            Intent httpService = new Intent(this, Push_HttpService.class);
            startService(httpService);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}

/*
 * Receives GCM push callbacks, stores the registration ID, and turns each alert push into a toast,
 * an optional alarm sound and a status-bar notification. onMessage sends pushes with a CMD key to
 * logging only and all others to handleMessage. handleMessage first checks the push's registerid
 * against the stored one, then looks the sender's MAC up in the device lists held in the
 * "EAGLEEYES_LITE_PREF" preferences. That lookup, checkMacNotInDeviceList, fills the static
 * Video*, AudioEnable, NewPushMethod, CloudUUID and ListIndex fields, which handleMessage reads
 * afterwards to build a saved trigger entry, so the lookup must run first. Unknown devices, and
 * pushes for another registration ID, are handed to Push_Remove together with the server to report
 * to.
 */
package push.lite.pelmetra.com;

import com.pelmetra.main.EagleEyes;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class Push_GCMService extends GCMBaseIntentService implements TypeDefine{
    private static final String TAG = "KKK-GCM-Service";
    /**
     * Assigned at the start of handleMessage and read by checkMacNotInDeviceList, so the lookup
     * must not run before handleMessage has set it.
     */
    private SharedPreferences settings;

    /**
     * ListIndex is the 1-based position of the matched entry in a split device list, whose element
     * 0 is empty, and handleMessage resets it to 0 for each push. The other statics keep the
     * values of the last full match in checkMacNotInDeviceList, and a match that returns without
     * copying leaves them as they were.
     */
    private static int ListIndex = 0;
    private static String ToastMsg, Version;
    private static String VideoTitle;
    private static String VideoUser;
    private static String VideoPass;
    private static String VideoIp;
    private static String VideoPort;
    private static String AudioEnable;
    private static String NewPushMethod;
    private static String CloudUUID;
    
    /**
     * Wraps the library logger and swallows any exception it throws, so a logging failure does not
     * abort push handling.
     */
    private void LOG(LL LogLevel, String log) {
        try{
            PelmetraLib.LOG(LogLevel, TAG, log);
        } catch(Exception e) {
        }
    }

    /**
     * The string passed to the superclass is the sender ID that the base service registers with.
     */
    public Push_GCMService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Marks the device as registered on the server. It then saves the ID on a background thread
     * under "deviceRegistrationID" in Push_Prefs, where handleMessage later compares it with each
     * push's registerid. The UPDATE_UI broadcast carries Status 1 after the save, or 4 if saving
     * threw.
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Push_GCMService onRegistered() regId = " + registrationId);
        GCMRegistrar.setRegisteredOnServer(context, true);
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent updateUIIntent = new Intent("com.pelmetra.UPDATE_UI");
                try{
                    LOG(LL.W, "Save regId to pref.");
                    SharedPreferences settings = Push_Prefs.get(context);
                    SharedPreferences.Editor editor = settings.edit();      //将获取过来的值放入文件
                    editor.putString("deviceRegistrationID",registrationId);
                    // commit() returns only after the write, so receivers that read the preference
                    // after the Status 1 broadcast see the new ID.
                    editor.commit();        //提交修改
                    
                    updateUIIntent.putExtra("Status", 1);
                    LOG(LL.W, "context.sendBroadcast()");
                    context.sendBroadcast(updateUIIntent);
                }catch(Exception e){
                    LOG(LL.W, "Registration error " + e.getMessage());
                    updateUIIntent.putExtra("Status", 4);
                    context.sendBroadcast(updateUIIntent);
                }
            }
        }).start();
    }

    /**
     * Clears the server-registered flag only when it is set, and leaves the stored registration ID
     * unchanged.
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Push_GCMService onUnregistered()");
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Push_GCMService onMessage()");
        Bundle extras = intent.getExtras();
        Log.d(TAG, "bundle=" + extras);
        
        // A push with no extras is dropped once the bundle line has been logged.
        if(extras != null) {
            // Pushes carrying a CMD key are only logged; every other push is treated as a device
            // alert.
            if(extras.containsKey("CMD")){
                handleGoogleMessage(context, extras);
            } else {
                handleMessage(context, extras);
            }
        }
    } 

    /**
     * Only logs the size and content of a CMD push; no notification or state change follows.
     */
    private void handleGoogleMessage(Context context, Bundle extras) {
        try{
            LOG(LL.I, "onMessage()");
            LOG(LL.I, "onMessage() extras(" + extras.size() + ")=" + extras.toString());
        } catch(Exception e){
            LOG(LL.E, "e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Pushes for this registration ID are filtered by play type and device lookup, then produce a
     * toast, a notification and, for some plays, saved preference entries. Pushes for other IDs
     * only go to the removal branch at the end.
     */
    private void handleMessage(Context context, Bundle extras) {
        try{
            LOG(LL.I, "onMessage()");
            LOG(LL.I, "onMessage() extras(" + extras.size() + ")=" + extras.toString());
            
            String registerid = extras.getString("registerid"); 
            String play = extras.getString("play");
            // Title and body may arrive Base64-encoded; when decoding yields null or empty, the
            // raw string is used as is.
            String title = Base64CoderPush.decodeString(extras.getString("title"));
            if(title == null || title.equals("")){
                title = extras.getString("title");
            }
            String msg_body = Base64CoderPush.decodeString(extras.getString("msg_body"));
            if(msg_body == null || msg_body.equals("")){
                msg_body = extras.getString("msg_body");
            }
            String mac = extras.getString("mac");
            String channel = extras.getString("channel");
            String fire_time = extras.getString("fire_time");
            String lock_time = extras.getString("lock_time");
            // Times arrive as seconds since 1970 and are converted to display strings. When
            // lock_time is absent or empty, the converted server_time is used in its place, so a
            // push with only server_time still shows a time.
            if(lock_time != null && !lock_time.equals("")) {
                lock_time = PelmetraLib.getTimeFrom1970Secs(lock_time);
            }
            String server_time = extras.getString("server_time");
            if(server_time != null && !server_time.equals("")) {
                server_time = PelmetraLib.getTimeFrom1970Secs(server_time);
                if(lock_time==null || lock_time.equals("")) lock_time = server_time;
            }
            String badge = extras.getString("badge");
            String eServerFrom = extras.getString("ServerFrom");
            String guard = extras.getString("guard");
            // Opened before any device lookup because checkMacNotInDeviceList reads this field.
            settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            SharedPreferences prefs = Push_Prefs.get(this);
            String DevRegisterID = prefs.getString("deviceRegistrationID",null);//read reg ID
            
            LOG(LL.I, "ServerFrom="+ eServerFrom);
            LOG(LL.I, "registerid="+ registerid);
            LOG(LL.I, "EagleEyes ID="+ DevRegisterID);
            LOG(LL.I, "play="+play);
            LOG(LL.I, "title="+title);
            LOG(LL.I, "msg_body="+msg_body);
            LOG(LL.I, "mac="+mac);
            LOG(LL.I, "channel="+channel);
            LOG(LL.I, "server_time="+server_time);
            LOG(LL.I, "fire_time="+fire_time);
            LOG(LL.I, "lock_time="+lock_time);
            LOG(LL.I, "badge="+badge);
            LOG(LL.I, "guard="+guard);
            
            if(registerid.equals(DevRegisterID)) {
                // Four fixed English bodies are replaced by localized strings; any other body is
                // shown unchanged.
                if(msg_body.equals("Push Video ON")) {
                    msg_body = getString(R.string.push_on);
                } else if (msg_body.equals("Push Video OFF")) {
                    msg_body = getString(R.string.push_off);
                } else if (msg_body.equals("Push Video Alarm!")) {
                    msg_body = getString(R.string.push_alarm);
                } else if (msg_body.equals("remove from push notification database")) {
                    msg_body = getString(R.string.db_removed);
                }
                
                // A non-empty ServerFrom in the push selects the newer rule and that server for
                // any Push_Remove call. Otherwise the rule stays false and the default server
                // string is used.
                boolean NewPushVideoRule = false;                
                String ServerFrom = "push.server.example";
                if(eServerFrom != null && !eServerFrom.equals("")) {
                    NewPushVideoRule = true;
                    ServerFrom = eServerFrom;
                }

                LOG(LL.I, "START!  Play = " + play);
                // Reset so that ListIndex reflects only a match made for this push. A lookup that
                // returns without recording an index leaves it at 0, and that 0 is what
                // Push_ForceOff receives.
                ListIndex = 0;
                if(play.equals("Message")) {
                    // FORCE_OFF stamps the current time. When the device is found, it switches the
                    // device's push off through Push_ForceOff, passing whether the match was a
                    // cloud device, and flags the device list for refresh.
                    if(guard != null && guard.equals("FORCE_OFF")) {
                        LOG(LL.E, "FORCE_OFF --> " + ListIndex);
                        lock_time = PelmetraLib.getCurrentTime();
                        if( !checkMacNotInDeviceList(mac, play) ) {
                            Push_ForceOff.setRegPushVideoOff(this, ListIndex, CloudUUID != null && !CloudUUID.equals(""));
                            DeviceList.PushToRefresh = true;
                        }
                        ListIndex = 0;
                        
                    } else {
                        // Other Message pushes are dropped and reported for removal only when they
                        // name a MAC that isn't listed; a Message without a MAC goes on to notify.
                        if( mac!=null && !mac.equals("") && checkMacNotInDeviceList(mac, play) ){
                            LOG(LL.E, "MAC(" + mac + ") isnot in AddressBook. [msg]\n"+msg_body);
                            new Push_Remove(this, mac, registerid, NewPushVideoRule, ServerFrom);
                            return;
                        }
                    }
                } else {
                    // For non-Message plays, an unknown device always stops processing, but
                    // removal is requested only when a MAC was sent. Channel defaults to "1" for
                    // the stored entry.
                    if( checkMacNotInDeviceList(mac, play) ) {
                        LOG(LL.E, "MAC(" + mac + ") isnot in AddressBook.\n"+msg_body);
                        if( mac!=null && !mac.equals("") ){
                            new Push_Remove(this, mac, registerid, NewPushVideoRule, ServerFrom);
                        }
                        return;
                    }
                    if( channel==null ) channel="1";
                }
                
                String sm_vibrate = settings.getString("SM_VIBRATE", "");
                // An unset alarm-voice setting counts as enabled, so the sound plays unless the
                // value is something other than "true".
                String sm_alarm_voice = settings.getString("SM_ALARM_VOICE","");
                if("".equals(sm_alarm_voice) || "true".equals(sm_alarm_voice)) {
                    PelmetraLib.PlayAlarmVoice(this, 0);
                }
                
                //Let's prepair UI information!!!
                String NotifyTile = getString(R.string.app_title, "EagleEyes");
                // ToastMsg is a static that handlerShowToastMsg reads later, so it must be
                // complete before the message is sent. Example: badge "3", title "Door", body
                // "Motion" and lock time T give NotifyTile "<app title>(3) Door" and ToastMsg
                // "Door(3)\nMotion\nT".
                ToastMsg = title;

                if(badge != null) {
                    NotifyTile += "(" + badge + ")";
                    ToastMsg += "(" + badge + ")";
                }
                NotifyTile += " " + title;
                String NotifyTime = "";
                
                ToastMsg += "\n" + msg_body;

                Intent intentNew;
                // Message and all other plays share one notification ID, while DownloadPlayBack
                // and Live use a second; the chosen ID goes to SetOnNotifyBarClickToGoPB below.
                int NotifyId=85113600;
                if(play.equals("Message")) {
                    if(lock_time != null) {
                        NotifyTime = lock_time;
                        ToastMsg += "\n" + lock_time;
                    }
                    intentNew = new Intent(this, Push_Empty2.class);
                    intentNew.putExtra("msg_body", "");
                    
                } else if(play.equals("DownloadPlayBack") || play.equals("Live")) {
                    if(server_time != null) {
                        NotifyTime = server_time;
                        ToastMsg += "\n" + server_time;
                    }

                    // Live and playback alerts save a trigger entry, and the notification opens
                    // Push_StartList; RefreshFlag is cleared before that.
                    LOG(LL.I, "PUT!!! SelectedIndex = " + (ListIndex-1) );
                    LOG(LL.I, "Check -> AliveFlag = "+ Push_StartList.AliveFlag);

                    NotifyId=85113601;//use for StartList
                    intentNew = new Intent(this, Push_StartList.class);
                    if(PelmetraLib.SDK_API_24) {
                        intentNew.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    Push_StartList.RefreshFlag = false;

                    //new entry: device id, title, body, time, play, server time, channel, mac, device info
                    String strTrigger = "###KELVIN###";
                    // The entry key is the cloud UUID, or else the zero-based list position
                    // ListIndex-1. For example, the third entry after the split gives i=3, which
                    // is stored as 2.
                    if(CloudUUID != null && !CloudUUID.equals("")) {
                        strTrigger += CloudUUID;
                    } else {
                        strTrigger += (ListIndex-1);
                    }
                    // Fields are joined with the item separator in the order listed above, and a
                    // null field is written as the text "null".
                    strTrigger += "@@@KELVIN@@@" + NotifyTile;
                    strTrigger += "@@@KELVIN@@@" + msg_body;
                    strTrigger += "@@@KELVIN@@@" + NotifyTime;
                    strTrigger += "@@@KELVIN@@@" + play;
                    strTrigger += "@@@KELVIN@@@" + server_time;
                    strTrigger += "@@@KELVIN@@@" + channel;
                    strTrigger += "@@@KELVIN@@@" + mac;
                    strTrigger += "@@@KELVIN@@@" + VideoTitle;

                    strTrigger += "@@@KELVIN@@@" + VideoUser;
                    strTrigger += "@@@KELVIN@@@" + VideoPass;
                    strTrigger += "@@@KELVIN@@@" + VideoIp;
                    strTrigger += "@@@KELVIN@@@" + VideoPort;

                    strTrigger += "@@@KELVIN@@@" + AudioEnable;
                    strTrigger += "@@@KELVIN@@@" + NewPushMethod;
                    
                    //keep older entries of other devices
                    String pref_trigger_list = settings.getString("PELMETRA_TRIGGER_BY_KELVIN","");
                    // Rebuilds the list with the new entry first, followed by every older entry
                    // except those with the same key, so the current device ends up with only the
                    // new entry.
                    if( !pref_trigger_list.equals("") ){
                        //Notice: split leaves an empty item at the start
                        String[] arrTrigger = pref_trigger_list.split("###KELVIN###");
                        for(int i=1; i<arrTrigger.length; i++) {
                            String[] arrTriggerItem = arrTrigger[i].split("@@@KELVIN@@@");
                            // Keys longer than 10 characters are taken as UUIDs and shorter ones
                            // as list indexes. For example, "2" is parsed as index 2 and dropped
                            // only when no UUID applies and ListIndex-1 is also 2.
                            if(arrTriggerItem[0].length() > 10) {
                                //CloudUUID
                                String uuid = arrTriggerItem[0];
                                if(uuid.equals(CloudUUID)) {
                                    LOG(LL.W, "filter : " + uuid + ", title:" + arrTriggerItem[1]);
                                } else {
                                    strTrigger += "###KELVIN###" + arrTrigger[i];
                                }
                            } else {
                                //list index
                                int index = Integer.parseInt(arrTriggerItem[0]);
                                if((CloudUUID == null || CloudUUID.equals("")) && (ListIndex-1) == index) {
                                    LOG(LL.W, "filter : " + index + ", title:" + arrTriggerItem[1]);
                                } else {
                                    strTrigger += "###KELVIN###" + arrTrigger[i];
                                }
                            }
                        }
                    }
                    // commit() finishes the write before the notification that opens
                    // Push_StartList is posted.
                    settings.edit().putString("PELMETRA_TRIGGER_BY_KELVIN", strTrigger).commit();
                    
                    
                } else {
                    if(lock_time != null) {
                        NotifyTime = lock_time;
                        ToastMsg += "\n" + lock_time;
                    }
                    // While DeviceList is running, non-Upgrade pushes flag it to re-sync the
                    // address book and the notification opens Push_Empty2; otherwise it opens
                    // Push_CloudSync.
                    if(DeviceList.RUNING) {
                        if(!play.equals("Upgrade")) {
                            LOG(LL.I, "re-sync. address book");
                            DeviceList.PushToRefresh = true;
                        }
                        intentNew = new Intent(this, Push_Empty2.class); 
                        
                        // When a Wi-Fi QR-code add is waiting for confirmation, this push signals
                        // the wizard's handler with an empty message.
                        if( EagleEyes.IsWiFiQRCode && CloudWizard.IsWaitQRCodeConfirmId ){
                            LOG(LL.I, "CloudWizard.QRCodeConfirmId = " + CloudWizard.QRCodeConfirmId);
                            LOG(LL.E, "Go finish()!!! " + CloudWizard.QRCodeConfirmId);
                            CloudWizard.QRCodeWiFiAddDeviceOkHandler.sendEmptyMessage(0);
                        }
                    } else {
                        intentNew = new Intent(this, Push_CloudSync.class);    //re-sync. cloud
                    }
                    intentNew.putExtra("msg_body", "");
                    
                    // Upgrade pushes append the device UUID and the pushed Version to
                    // PUSH_UPGRADE; this code only appends to that list and never prunes it.
                    if(play.equals("Upgrade")) {
                        Version = extras.getString("Version");
                        String pref_push_upgrade = settings.getString("PUSH_UPGRADE", "");
                        
                        //###KELVIN###uuid@@@KELVIN@@@version for each entry
                        LOG(LL.V, "CloudUUID=" + CloudUUID);
                        LOG(LL.V, "Version=" + Version);
                        pref_push_upgrade += "###KELVIN###" + CloudUUID + "@@@KELVIN@@@" + Version;
                        settings.edit().putString("PUSH_UPGRADE", pref_push_upgrade).commit();
                    }
                }
                // Posting to the handler shows the toast on the thread that created the service,
                // and the handler reads the static ToastMsg at that point.
                handlerShowToastMsg.sendEmptyMessage(0);
                PelmetraLib.SetOnNotifyBarClickToGoPB(this, intentNew, NotifyTile, msg_body, NotifyTime, sm_vibrate, NotifyId);
                
            } else { // for removed!
                // With a mismatched ID, removal is requested only when both mac and registerid are
                // present. It uses the pushed server when one is given and the default string
                // otherwise.
                if( mac!=null && registerid!=null ) {
                    if(eServerFrom != null && ! eServerFrom.equals("")) {
                        new Push_Remove(this, mac, registerid, true, eServerFrom); 
                    } else {
                        new Push_Remove(this, mac, registerid, false, "push.server.example");
                    }
                }
            }
            // The intent service stops itself once every queued push is handled.
        } catch(Exception e){
            // Any exception ends handling of this push after logging, so steps after the failing
            // line, such as the notification, are skipped.
            LOG(LL.E, "e=" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * check mac in address book list ?
     */
    private boolean checkMacNotInDeviceList(String mac, String play) {    //if return -> true, means mac is not in client address book.
        // Returns false when the device is found and may notify, and true otherwise. Plays
        // containing "Cloud" return false at once without touching the shared fields, and a null
        // or empty MAC returns true. The cloud list is searched from its start, then the
        // third-party list from its end. A match whose push flag is "true" (or, for cloud devices,
        // any Upgrade play) copies its fields into the statics; a Message match with the flag off
        // returns false without copying.
        LOG(LL.I, "checkMacNotInDeviceList mac=" + mac + ", play=" + play);
        boolean notInList = false;
        if( play.indexOf("Cloud") != -1 ) return notInList;
        
        if(mac != null && !mac.equals("")) {
            try{
                String[] arrDevice = null;
                String[] arrDevDetail = null;

                //Pelmetra Cloud
                arrDevice = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN","").split("###KELVIN###");
                LOG(LL.I, "arrDevice length = " + arrDevice.length);
                if(arrDevice.length >= 2) {
                    for(int i=1; i<arrDevice.length; i++) {
                        //0:title , 1:user , 2:pw , 3:ip , 4:port , 5:mac , 6:pushchecked , 7:audio , 10:push_method , 12:uuid
                        arrDevDetail = arrDevice[i].split("@@@KELVIN@@@");
                        // An entry with fewer fields than the code indexes throws here or below,
                        // and the catch then logs it and reports the MAC as not listed.
                        LOG(LL.W, "Cloud MAC[" + i + "] = " + arrDevDetail[5]);
                        // MACs are compared case-insensitively.
                        if(arrDevDetail[5].equalsIgnoreCase(mac)) {
                            LOG(LL.I, "Cloud MAC Match!! Push detail = " + arrDevDetail[6]);
                            if(arrDevDetail[6].equals("true") || play.equals("Upgrade")) {
                                VideoTitle = arrDevDetail[0];
                                VideoUser = arrDevDetail[1];
                                VideoPass = arrDevDetail[2];
                                VideoIp = arrDevDetail[3];
                                VideoPort = arrDevDetail[4];
                                AudioEnable = arrDevDetail[7];
                                NewPushMethod = arrDevDetail[10];
                                CloudUUID = arrDevDetail[12];
                                ListIndex = i;
                                LOG(LL.W, "GOT CLOUD! " + arrDevDetail[0] + " => CloudUUID=" +CloudUUID);
                                return notInList;

                            } else if(play.equals("Message")) {
                                LOG(LL.I, "GOT CLOUD! " + arrDevDetail[0] + " [msg]");
                                return notInList;
                            } else {
                                LOG(LL.E, "Cloud Push Toggle Button is false!");
                            }
                        }
                    }
                }

                //3party Device
                arrDevice = settings.getString("PELMETRA_DEVICE_BY_KELVIN","").split("###KELVIN###");
                LOG(LL.I, "arrDevice.length=" + arrDevice.length);
                if(arrDevice.length >= 2) {
                    // Scanning from the end checks later entries first, so among duplicate MACs
                    // the last entry that qualifies is used.
                    for(int i=arrDevice.length-1; i>0; i--) {
                        //0:title , 1:user , 2:pw , 3:ip , 4:port , 5:mac , 6:pushchecked, 7:audio, 10:push_method (optional)
                        arrDevDetail = arrDevice[i].split("@@@KELVIN@@@");
                        LOG(LL.W, "MAC[" + i + "] = " + arrDevDetail[5]);
                        if(arrDevDetail[5].equalsIgnoreCase(mac)) {
                            LOG(LL.W, "MAC Match!! Push detail = " + arrDevDetail[6]);
                            if(arrDevDetail[6].equals("true")) {
                                VideoTitle = arrDevDetail[0];
                                VideoUser = arrDevDetail[1];
                                VideoPass = arrDevDetail[2];
                                VideoIp = arrDevDetail[3];
                                VideoPort = arrDevDetail[4];
                                AudioEnable = arrDevDetail[7];
                                // Field 10 is optional for third-party entries and defaults to
                                // "false" when absent. An empty CloudUUID makes the trigger key
                                // and filter use the list index.
                                NewPushMethod = arrDevDetail.length > 10 ? arrDevDetail[10] : "false";
                                CloudUUID = "";
                                ListIndex = i;
                                LOG(LL.W, "GOT! " + arrDevDetail[0] + " => ListIndex=" + ListIndex);
                                return notInList;
                            } else if(play.equals("Message")) {
                                LOG(LL.I, "GOT! " + arrDevDetail[0] + " => ListIndex=" + ListIndex + "  [msg]");
                                return notInList;
                            } else {
                                LOG(LL.E, "Push Toggle Button is false!");
                            }
                        }
                    }
                }
            } catch(Exception e){
                LOG(LL.E, "e=" + e.toString());
                e.printStackTrace();
            }
            // Reached when no entry qualified or parsing threw.
            notInList = true;
        } else {
            notInList = true;
        }
        return notInList;
    }
       
    /**
     * Only logs; no notification is shown for messages the server deleted.
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    /**
     * Broadcasts UPDATE_UI without a Status extra, unlike onRegistered.
     */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        Intent updateUIIntent = new Intent("com.pelmetra.UPDATE_UI");
        context.sendBroadcast(updateUIIntent);
    }

    /**
     * Leaves the retry decision to the base class.
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Created when the service is instantiated, so it posts to that thread's looper. It shows
     * whatever the static ToastMsg holds when the message is processed, using the application
     * context.
     */
    Handler handlerShowToastMsg = new Handler(){
        public void handleMessage(Message msg) { 
            PelmetraLib.showToast(Push_GCMService.this.getApplicationContext(), ToastMsg);
        }
    };
}

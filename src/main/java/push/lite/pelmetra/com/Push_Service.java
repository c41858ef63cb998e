/*
 * Keeps one long-lived HTTP-style socket per configured device slot (up to 20) and turns the
 * server's push text into toasts, sounds and status-bar notifications. onStart copies a slot's
 * connection details from the intent extras into static arrays and starts a NotifyTask on the
 * thread pool. Each task logs in, reads chunks in a loop, and hands them to Handlers on the main
 * thread. When a task ends, onPostExecute either schedules a reconnect or reports the push as off.
 * Static flag arrays are shared with outside callers through SetNotifyOff and the getters, and
 * each slot's on/off state is saved as one preference string.
 */
package push.lite.pelmetra.com;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class Push_Service extends Service implements TypeDefine {
	
	private static final String TAG = "NICKY";
	
	/**
	 * Size of every per-slot array; a slot key (the "key" extra) must be 0..19 or the array
	 * accesses throw.
	 */
	private static final int MN = 20; 
	private static String ExtraTokenID;
	/**
	 * ConnFlag means the slot should stay connected and is cleared by SetNotifyOff; AliveFlag is
	 * true only while a task's read loop runs; DontBeeFlag suppresses the next on or off
	 * notification once; BootConnFlag mirrors the saved on/off state.
	 */
	private static boolean [] ConnFlag = new boolean [MN];
	private static boolean [] AliveFlag = new boolean [MN];
	private static boolean [] DontBeeFlag = new boolean [MN];
	private static boolean [] BootConnFlag = new boolean [MN];
	/**
	 * Server response handed in by SetNotifyOff; ShowNotifyOff waits on it and parses it for the
	 * off notification.
	 */
	private static String [] ResponseStr = new String [MN];
	private static boolean LoadingFlag = false;
	private MediaPlayer mMediaPlayer;
	/**
	 * Per-slot socket and streams, opened in NotifyTask.doInBackground and indexed by the same key
	 * as the static arrays.
	 */
	private Socket [] socket = new Socket[MN];
	private DataInputStream [] dis = new DataInputStream[MN];
	private DataOutputStream [] dos = new DataOutputStream[MN];
	private NotifyTask notifyTask;
	private String strNotifyOn;
	private String strStatus;
	private String strMessage;
	private String pref_service_conn = "";
	private static String [] ExtraTitle = new String [MN];
	private static String [] ExtraIP = new String [MN];
	private static String [] ExtraPort = new String [MN];
	private static String [] ExtraUser = new String [MN];
	private static String [] ExtraPass = new String [MN];
	private static String [] ExtraMAC = new String [MN];
	private static String [] ExtraNewPush = new String [MN];
	private static String [] ExtraMsg = new String [MN];
	
	/**
	 * Goes after the query string, so it ends the request line with " HTTP/1.1" and adds headers;
	 * the Authorization line added later ends with the blank line that closes the header block.
	 */
	private final String LOGIN_MESSAGE = " HTTP/1.1\r\n"
		+ "Accept: */* \r\n"
		+ "Accept-Language: zh-tw\r\n"
		+ "Accept-Encoding: gzip, deflate\r\n"
		+ "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)\r\n"
		+ "Connection: Keep-Alive\r\n";
	
    public IBinder onBind(Intent intent) {
    	return null;
    }
    
    /**
     * Receives non-trigger status lines from the read loop and logs the text the task last put in
     * strStatus.
     */
    Handler handlerListen = new Handler(){
    	@Override
        public void handleMessage (Message msg)  {

    		Log.i(TAG, strStatus);    		
    		int ikey = msg.what; 
    		if (ConnFlag[ikey] == false){
    		}
    	}
	};
	
	/**
	 * Runs once per non-reconnect login that got the OK reply. A set DontBeeFlag skips this one
	 * notification and clears itself; either way the slot is saved as on.
	 */
	Handler handlerNotifyOn = new Handler(){
    	@Override
        public void handleMessage (Message msg)  {
    		
    		int iKey = msg.what;
    		if (DontBeeFlag[iKey] == true)
    			DontBeeFlag[iKey] = false;
    		else {
    			ExtraMsg[iKey] = getString(R.string.push_on);
    			LoadingFlag = false;
    			SetNotifyBee(iKey, strNotifyOn, "\n");
    		}
    		SetNotifyOnPref(iKey, true);
		}
	};
	
	/**
	 * Shows a toast with the slot title, its current ExtraMsg and the lock_time from the stored
	 * response, converted by PelmetraLib when present.
	 */
	Handler handlerNotifyOff = new Handler(){
    	@Override
        public void handleMessage (Message msg)  {
    		String lock_time = getCgiVal(ResponseStr[msg.what], "data.lock_time=", "\n");
			if (!lock_time.equals(""))
				lock_time = PelmetraLib.getTimeFrom1970Secs(lock_time);
    		String ToastStr = ExtraTitle[msg.what] + "\n" +
    						  ExtraMsg[msg.what] + "\n" +
    						  lock_time;
    		PelmetraLib.showToast(Push_Service.this, ToastStr);
		}
	};
	
	/**
	 * Trigger chunks use "&" as the field separator, unlike the "\n" used for on/off responses.
	 */
	Handler handlerTrigger = new Handler(){
    	@Override
        public void handleMessage (Message msg)  {
			SetNotifyBee(msg.what, strMessage, "&");
		}
	};
	
	/**
	 * Restarts a slot's task with the key carried in msg.what.
	 */
	Handler handlerReConnect = new Handler(){
    	@Override
        public void handleMessage (Message msg)  {
    		int ikey = msg.what;
			ReConnectNotifyTask(ikey);
		}
	}; 
	
    /**
     * Entry point for each start request; every request with valid extras opens a new connection
     * for the slot it names.
     */
    public void onStart(Intent intent, int startId){

    	// A null intent leads to an activity launch instead; NEW_TASK is needed to start an
    	// activity from a service context.
    	if (intent == null){
    		Log.e(TAG, "intent = " + intent);
    		Intent intentNew = new Intent(this, Push_ServiceStart.class);
    	    intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intentNew);
    	}
    	else {
	    	getPrefServiceConn();
	    	// Seeds the preference on first use with one "###KELVIN###"+flag entry per slot, so
	    	// SetNotifyOnPref can later split it into 20 values.
	    	if (pref_service_conn.equals("") == true){
	    		for (int i=0; i<BootConnFlag.length; i++)
	    			pref_service_conn += "###KELVIN###" + BootConnFlag[i];
	    		setPrefServiceConn();
	    	}
	    	Bundle extras = intent.getExtras();
	    	if(extras != null){
	    		try {
	    			boolean ReConn = false;
	    			
	    			// A non-numeric or missing key, or a missing DontBee or ReConn extra, throws
	    			// here or below and is only logged, so no task starts.
	    			int ikey = Integer.parseInt(extras.getString("key"));
	    			ExtraTitle[ikey] = extras.getString("Title");
	    			ExtraIP[ikey] = extras.getString("IP");
	    			ExtraPort[ikey] = extras.getString("Port");
	    			ExtraUser[ikey] = extras.getString("user");
	    			ExtraPass[ikey] = extras.getString("pass");
	    			ExtraMsg[ikey] = extras.getString("Msg");
	    			ExtraMAC[ikey] = extras.getString("mac");
	    			ExtraNewPush[ikey] = extras.getString("NewPushMethod");
	    			// equals is called on the extra, so only the exact string "true" sets the
	    			// flag.
	    			DontBeeFlag[ikey] = extras.getString("DontBee").equals("true");
	    			ExtraTokenID = extras.getString("TokenID");
	    			ReConn = extras.getString("ReConn").equals("true");

	    			ConnFlag[ikey] = true;
	    			ResponseStr[ikey] = null;
		    	    notifyTask = new NotifyTask();
					// The second argument tells the task to send action ReConnect (1) instead of
					// PushVideoOn (0) and to skip the "on" notification.
					notifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ikey, (ReConn==true)? 1:0);
	    		}
	    		catch(Exception e){
	    			Log.e(TAG, "onStart() => " + e.toString());
	    		}
	    	}
	    	else{
	    		Log.e(TAG, "extras == null");
	    	}
	    	super.onStart(intent, startId);
    	}    	
    }

	/**
	 * Rebuilds the saved string, changing only slot iKey. Splitting
	 * "###KELVIN###false###KELVIN###true" gives ["", "false", "true"], so slot i is at
	 * tmpStr[i+1].
	 */
	private void SetNotifyOnPref(int iKey, boolean ON_Flag){
		
		BootConnFlag[iKey] = ON_Flag;
    	String tmp_pref_service_conn = "";
		String [] tmpStr = pref_service_conn.split("###KELVIN###");
    	
		for (int i=0; i<BootConnFlag.length; i++){
		    if (i == iKey)
		    	tmp_pref_service_conn += "###KELVIN###" + BootConnFlag[i];
		    else
		    	tmp_pref_service_conn += "###KELVIN###" + tmpStr[i+1];
		}
		pref_service_conn = tmp_pref_service_conn;
		setPrefServiceConn();
	}
	
	/**
	 * Both methods use the same preference file and key, so the string read in onStart is the one
	 * rewritten by SetNotifyOnPref.
	 */
	private void getPrefServiceConn(){
		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		pref_service_conn = settings.getString("PELMETRA_SERVICE_BY_KELVIN", "");
	}
	
	private void setPrefServiceConn(){
		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		settings.edit().putString("PELMETRA_SERVICE_BY_KELVIN", pref_service_conn).commit();
	}
	
	private void ShowDropAllUser(int iKey, final String responseString){
		
		ExtraMsg[iKey] = getString(R.string.db_removed);
		SetNotifyBee(iKey, responseString, "\n");
	}
	
	/**
	 * The waiting is done on a new thread because it sleeps in 100 ms steps until SetNotifyOff
	 * supplies a response or the slot is switched back on.
	 */
	private void ShowNotifyOff(final int iKey){
		
		ExtraMsg[iKey] = getString(R.string.push_off);
		new Thread(new Runnable() {				
			public void run() {
				try {
					// Loops while there is no response and the slot is still off; it stops as soon
					// as either changes.
					while (ResponseStr[iKey] == null && !ConnFlag[iKey])
						Thread.sleep(100);
					// Still no response means ConnFlag went true, so the slot is only saved as off
					// with no toast or notification.
					if (ResponseStr[iKey] == null){
						SetNotifyOnPref(iKey, false);
						return;
					}
					
					// DontBeeFlag set by SetNotifyOff skips this one alert and resets itself.
					if (DontBeeFlag[iKey] == true)
							DontBeeFlag[iKey] = false;
					else {
						Message m = new Message();
						m.what = iKey;
						handlerNotifyOff.sendMessage(m);
						LoadingFlag = false;
						SetNotifyBee(iKey, ResponseStr[iKey], "\n");
					}
					SetNotifyOnPref(iKey, false);
					return;
				}
				catch (Exception e) {}
			}
		}).start();
	}
		
	/**
	 * Builds one alert from key=value text; filter is the separator ending each value. Nothing is
	 * shown unless data.play has a value.
	 */
	private void SetNotifyBee(int ikey, final String responseString, String filter){
		
		String play = getCgiVal(responseString, "data.play=", filter);
		if (play == null || play.equals(""))
			Log.e(TAG, "play==null");
		else {
			Intent intentNew = null;
			
			String title = ExtraTitle[ikey];
			String msg_body;
			// For "Message", the body is ExtraMsg, prefixed with the quoted user name when
			// data.user decodes; a decode failure leaves the plain body.
			if (play.equals("Message")){
				msg_body = ExtraMsg[ikey];
				String user = getCgiVal(responseString, "data.user=", filter);
				if (user != null && !user.equals("")){
					try {
						user = Base64CoderPush.decodeString(user);
						msg_body = "\"" + user + "\" " + msg_body;
					}
					catch (Exception e){}
				}
			}
			else
				msg_body = getString(R.string.imcoming_message_ticker_text);
			String channel = getCgiVal(responseString, "data.channel=", filter);
			String server_time = getCgiVal(responseString, "data.server_time=", filter);
			if (!server_time.equals("")){
				server_time = PelmetraLib.getTimeFrom1970Secs(server_time);
			}
			String lock_time = getCgiVal(responseString, "data.lock_time=", filter);
			if (!lock_time.equals("")){
				lock_time = PelmetraLib.getTimeFrom1970Secs(lock_time);
			}
			String sm_vibrate, sm_alarm_voice, badge;
			
			badge = getCgiVal(responseString, "data.badge=", filter);
			SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
			sm_vibrate = settings.getString("SM_VIBRATE", "");
			sm_alarm_voice = settings.getString("SM_ALARM_VOICE", "");
			
			// An unset preference counts as on, so sound plays by default; only a value other than
			// "" or "true" mutes it.
			if ("".equals(sm_alarm_voice) || "true".equals(sm_alarm_voice)){// default: "" (means "true")
				doAlarmVoice();
			}
			String NotifyTile = getString(R.string.app_title, "EagleEyes");
			String ToastMsg = title;
			if (badge != null && !badge.equals("")){
				NotifyTile += "(" + badge + ")";
				ToastMsg += "(" + badge + ")";
			}
			NotifyTile += " " + title;
			
			// Replaces this fixed server text with the localized database-removed string.
			if (msg_body.equals("remove from push notification database"))
				msg_body = getString(R.string.db_removed);
			ToastMsg += "\n" + msg_body;
			String NotifyTime = "";
			
			// Message alerts open Push_Empty with the lock time; DownloadPlayBack and Live open
			// the slot's own activity with the server time.
			if (play.equals("Message")){
				if (lock_time != null){
					NotifyTime = lock_time;
					ToastMsg += "\n" + lock_time;
				}
				intentNew = new Intent(this, Push_Empty.class);
				intentNew.putExtra("msg_body", "");
			}
			else if (play.equals("DownloadPlayBack") || play.equals("Live")){
				if (server_time != null){
					NotifyTime = server_time;
					ToastMsg += "\n" + server_time;
				}
				// Slot keys 0..19 map to Push_StartTemp1..20, so each slot gets its own target
				// activity.
				intentNew = getStartTempClass(ikey + 1);
			}
			
			if (!play.equals("Message")){
				Log.i(TAG, "Tirgger(" + ikey + ")!!! Play = " + play);
				intentNew.putExtra("play", play);
				intentNew.putExtra("StartTime", server_time);
				intentNew.putExtra("VideoChannel", channel);
				intentNew.putExtra("VideoUser", ExtraUser[ikey]);
				intentNew.putExtra("VideoPass", ExtraPass[ikey]);
				intentNew.putExtra("VideoIp", ExtraIP[ikey]);
				intentNew.putExtra("VideoPort", ExtraPort[ikey]);
				intentNew.putExtra("VideoTitle", ExtraTitle[ikey]);
				intentNew.putExtra("AudioEnable", "false");
				intentNew.putExtra("NewPushMethod", ExtraNewPush[ikey]);
				intentNew.putExtra("MAC", ExtraMAC[ikey]);
				intentNew.putExtra("SelectedIndex", "" + ikey);
			}
			
			PelmetraLib.showToast(this, ToastMsg);
			
			NotificationManager nm =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// FLAG_UPDATE_CURRENT makes a repeated alert reuse the PendingIntent with its extras
			// replaced.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentNew, PendingIntent.FLAG_UPDATE_CURRENT);
			String tickerText = getString(R.string.imcoming_message_ticker_text, "EagleEyes Notify");
			Notification notify = new Notification(R.drawable.push_eye1, tickerText, System.currentTimeMillis());
			
			RemoteViews view = new RemoteViews(getPackageName(), R.layout.status_bar_event);
			notify.contentView = view;
			view.setTextColor(R.id.statusBarEventTitle, Color.BLACK);
			view.setTextColor(R.id.statusBarEventText, Color.BLACK);
			view.setTextViewText(R.id.statusBarEventTitle, NotifyTile);
			view.setTextViewText(R.id.statusBarEventText, msg_body);
			view.setTextViewText(R.id.statusBarEventTime, NotifyTime);
			
			notify.contentIntent = contentIntent;
			
			// As with sound, an unset preference means vibrate: wait 100 ms, vibrate 200 ms.
			if ("".equals(sm_vibrate) || "true".equals(sm_vibrate))// default: "" (means true)
				notify.vibrate = new long[]{100, 200, 0, 0}; 
			
			// Message alerts all use id 0 and replace one another, while video alerts get one id
			// per slot (ikey+1), so one slot's alert replaces only that slot's last one.
			nm.notify(getMNInt((play.equals("Message"))? 0 : ikey+1), notify);
		}
	}
	
	// 播放通知音效
	private void doAlarmVoice(){
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer = MediaPlayer.create(this, R.raw.msg);
		try {
			if(mMediaPlayer != null) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch(Exception e){
			Log.d(TAG, e.toString());
		}
	}
	
	/**
	 * Maps 0..20 to a target activity class; 0 and any other value give Push_Empty.
	 */
	private Intent getStartTempClass(int ikey){
		
		Intent intent;
		switch (ikey){
		case 0 : intent = new Intent(this, Push_Empty.class); break;
		case 1 : intent = new Intent(this, Push_StartTemp1.class); break;
		case 2 : intent = new Intent(this, Push_StartTemp2.class); break;
		case 3 : intent = new Intent(this, Push_StartTemp3.class); break;
		case 4 : intent = new Intent(this, Push_StartTemp4.class); break;
		case 5 : intent = new Intent(this, Push_StartTemp5.class); break;
		case 6 : intent = new Intent(this, Push_StartTemp6.class); break;
		case 7 : intent = new Intent(this, Push_StartTemp7.class); break;
		case 8 : intent = new Intent(this, Push_StartTemp8.class); break;
		case 9 : intent = new Intent(this, Push_StartTemp9.class); break;
		case 10: intent = new Intent(this, Push_StartTemp10.class); break;
		case 11: intent = new Intent(this, Push_StartTemp11.class); break;
		case 12: intent = new Intent(this, Push_StartTemp12.class); break;
		case 13: intent = new Intent(this, Push_StartTemp13.class); break;
		case 14: intent = new Intent(this, Push_StartTemp14.class); break;
		case 15: intent = new Intent(this, Push_StartTemp15.class); break;
		case 16: intent = new Intent(this, Push_StartTemp16.class); break;
		case 17: intent = new Intent(this, Push_StartTemp17.class); break;
		case 18: intent = new Intent(this, Push_StartTemp18.class); break;
		case 19: intent = new Intent(this, Push_StartTemp19.class); break;
		case 20: intent = new Intent(this, Push_StartTemp20.class); break;
		default: intent = new Intent(this, Push_Empty.class); break;
		}
		return intent;
	}
	
	/**
	 * Turns 0..20 into distinct string resource ids that serve only as notification ids; any other
	 * value gives the base id, the same as 0.
	 */
	private int getMNInt(int ikey){
		
		int intStr = R.string.imcoming_message_ticker_text;
		switch (ikey){
		case 1 : intStr = R.string.imcoming_message_ticker_text1; break;
		case 2 : intStr = R.string.imcoming_message_ticker_text2; break;
		case 3 : intStr = R.string.imcoming_message_ticker_text3; break;
		case 4 : intStr = R.string.imcoming_message_ticker_text4; break;
		case 5 : intStr = R.string.imcoming_message_ticker_text5; break;
		case 6 : intStr = R.string.imcoming_message_ticker_text6; break;
		case 7 : intStr = R.string.imcoming_message_ticker_text7; break;
		case 8 : intStr = R.string.imcoming_message_ticker_text8; break;
		case 9 : intStr = R.string.imcoming_message_ticker_text9; break;
		case 10: intStr = R.string.imcoming_message_ticker_text10; break;
		case 11: intStr = R.string.imcoming_message_ticker_text11; break;
		case 12: intStr = R.string.imcoming_message_ticker_text12; break;
		case 13: intStr = R.string.imcoming_message_ticker_text13; break;
		case 14: intStr = R.string.imcoming_message_ticker_text14; break;
		case 15: intStr = R.string.imcoming_message_ticker_text15; break;
		case 16: intStr = R.string.imcoming_message_ticker_text16; break;
		case 17: intStr = R.string.imcoming_message_ticker_text17; break;
		case 18: intStr = R.string.imcoming_message_ticker_text18; break;
		case 19: intStr = R.string.imcoming_message_ticker_text19; break;
		case 20: intStr = R.string.imcoming_message_ticker_text20; break;
		default: break;
		}
		return intStr;
	}
	
	/**
	 * Returns the text after parStr up to the next filter, or "" when parStr is absent. With
	 * source "data.play=Live\n", parStr "data.play=" and filter "\n": nStart 10, nEnd 14, result
	 * "Live".
	 */
	private String getCgiVal(String source, String parStr, String filter){
		
		String result;
		
		if (source.toString().indexOf(parStr) == -1)
    		result = "";
    	else {
    		int nStart = source.toString().indexOf(parStr) + parStr.length(), nEnd = 
    			source.toString().indexOf(filter, nStart);
    		// When filter is not found after the value, indexOf gives -1, which is below nStart,
    		// so the result becomes "" instead of an exception.
    		if (nEnd < nStart) nEnd = nStart;
    		result = source.toString().substring(nStart, nEnd);
    	}
		return result;
	}
	
	/**
	 * Waits 6 s, then checks the network every 10 s until a network reports connected, and then
	 * starts a reconnect task for the slot.
	 */
	private void ReConnectNotifyTask(final int iKey){
		
		handlerReConnect.postDelayed(new Runnable() {
			public void run() {
				if (!isNetworkAvailable()){
					Log.v(TAG, "wait for re-connect(" + iKey + ")... per 10 sec.");
					// Reposts the same Runnable, so the polling keeps going with no limit until a
					// network comes up.
					handlerReConnect.postDelayed(this, 10000);
					return;
				}
				ConnFlag[iKey] = true;
				notifyTask = new NotifyTask();
				notifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, iKey, 1);
			}
		}, 6000);
	}
	
	/**
	 * True as soon as any network in getAllNetworkInfo reports CONNECTED; false when the manager
	 * or the list is null.
	 */
	private boolean isNetworkAvailable(){
		
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null){
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null){
			for (int i=0; i<info.length; i++){ 
				if (info[i].getState() == NetworkInfo.State.CONNECTED){
	                return true; 
				}
	        }
	    }
    	}
    	return false; 
	}
    
    /**
     * One background connection per run, for the slot in params[0]. Fields set in doInBackground
     * are read by onPostExecute to choose between reconnecting and reporting the push as off.
     */
    private class NotifyTask extends
		AsyncTask<Integer, Integer, String> {
    	
    	int iKey = 0;
    	boolean ReConnFlag = false;
    	boolean DropAllUserFlag = false;
    	String dropString;
    	
    	protected String doInBackground(Integer ... params) {
    		
    		iKey = params[0];
    		// ReConnFlag starts as the caller's reconnect request. It is cleared on a failed login
    		// and reset on a timeout, and its final value decides what onPostExecute does.
    		ReConnFlag = (params[1] == 1) ? true : false;
    		try{
		    	// Credentials are sent as HTTP Basic auth, and the trailing blank line ends the
		    	// request.
		    	String auth = "Authorization: Basic " + Base64Coder.encodeString(ExtraUser[iKey] + ":" + ExtraPass[iKey]) + "\r\n\r\n";
		    	String byteArray = new String(LOGIN_MESSAGE);
				String ActionStr = (ReConnFlag)? "ReConnect":"PushVideoOn";
		    	String strLogin = "Get /cgi-bin/user/HttpPushVideo.cgi?action=" + ActionStr + "&TokenID=" + ExtraTokenID + byteArray + auth;
				Log.w(TAG, "NotifyTask(" + iKey + ") => Action = " + ActionStr + " <= " + ExtraIP[iKey] + ":" + ExtraPort[iKey] + ", IMEI=" +ExtraTokenID);
				
				// Port text that is not numeric, or a failed connect, lands in the general catch;
				// timeouts are told apart there by the exception text.
				socket[iKey] = new Socket(ExtraIP[iKey], Integer.parseInt(ExtraPort[iKey]));
				socket[iKey].setSoTimeout(30000);
				
				dis[iKey] = new DataInputStream(socket[iKey].getInputStream());
				dos[iKey] = new DataOutputStream(socket[iKey].getOutputStream());
		    	
				dos[iKey].writeBytes(strLogin);
				dos[iKey].flush();
				
		        // Only the first read is checked, up to 2048 bytes, each byte cast to a char, so
		        // the "0\nOK" reply must arrive in that first chunk.
		        byte [] readData = new byte[2048];
		        StringBuffer sb = new StringBuffer();
		        for (int i=0, readLen = dis[iKey].read(readData); i<readLen; i++){
		        	sb.append((char)readData[i]);
		        }
		    	strNotifyOn = sb.toString();
		    	// Without the OK reply the task ends with ReConnFlag false, so onPostExecute shows
		    	// the push as off and does not retry.
		    	if (sb.indexOf("0\nOK") == -1){
		    		Log.e(TAG, "Error => " + strNotifyOn);
		    		ReConnFlag = false;
		    		return null;
		    	}
		    	
		    	// Reconnects skip the "on" notification, so a dropped link that comes back does
		    	// not alert the user again.
		    	if (ReConnFlag == false){
					Message m = new Message();
					m.what = iKey;
					handlerNotifyOn.sendMessage(m);
		    	}
		    	
		    	int cnt = 0;
		    	AliveFlag[iKey] = true;
		    	Log.d(TAG, "NotifyTask(" + iKey + ") => START!!!");
		        do {
				    readData = new byte[2048];
				    sb = new StringBuffer();
			        // End of stream returns at once; ReConnFlag keeps its start value, so only a
			        // task started as a reconnect retries.
			        int readLen = dis[iKey].read(readData);
			        if (readLen == -1)
			        	return null;
			        for (int i=0; i<readLen; i++){
			        	sb.append((char)readData[i]);
			        }
			        // The chunk is kept so that ShowDropAllUser can parse it after the task ends.
			        if (sb.indexOf("=DropAllUser") != -1){
			        	DropAllUserFlag = true;
			        	dropString = sb.toString();
			        	Log.v(TAG, "dropString => " + dropString);
			        }
			        int Start = 0, tlen;
			        String filterStr = "HttpPushVideo=";
			        
					// Walks every "HttpPushVideo=" in the chunk; Start moves past each match, so
					// the next search starts after it.
					while (ConnFlag[iKey] == true){
						Start = sb.toString().indexOf(filterStr, Start) + filterStr.length();
						// A miss makes indexOf give -1, so Start becomes 13, below the
						// 14-character marker length, which ends the scan.
						if (Start < filterStr.length())
							break;
						tlen = Start+5;
						// The five characters after the marker tell a trigger ("Start") apart from
						// a status word; a trigger passes the whole chunk on to handlerTrigger.
						if (sb.toString().substring(Start, Start+5).equals("Start")){
							strMessage = sb.toString();
							Message m = new Message();
							m.what = iKey;
							handlerTrigger.sendMessage(m);
						}
						else {
							strStatus = "NotifyTask(" + iKey + ") => Status: " + sb.toString().substring(Start, tlen) + ", cnt." + cnt++;
							
							Message m = new Message();
							m.what = iKey;
							handlerListen.sendMessage(m);
						}
					}	
		        } while (ConnFlag[iKey] == true);
	        }
			catch (SocketTimeoutException ste){
				Log.e(TAG, "NotifyTask(" + iKey + ") => SocketTimeoutException=" + ste.toString());
				// A read timeout (30 s with no data) reconnects only if the slot has not been
				// turned off.
				ReConnFlag = ConnFlag[iKey];
	        } 
	        catch(Exception e){
	        	Log.e(TAG, "NotifyTask(" + iKey + ") => Exception=" + e.toString());
	        	// Other exceptions count as timeouts only when their text contains "timed out".
	        	if (e.toString().indexOf("timed out") != -1)
	        		ReConnFlag = ConnFlag[iKey];
	        }
    		return null;
    	}
    	
        /**
         * Runs on the main thread, so the Handler-based reconnect and the notify-off path start
         * from there.
         */
        protected void onPostExecute(String strResult) {
        	
        	AliveFlag[iKey] = false;
            try {
            	Log.d(TAG, "NotifyTask(" + iKey + ") => onPostExecute!!! ReConnFlag=" + ReConnFlag);
            	// A drop-all message is reported only on the off path, after the off notice has
            	// been started.
            	if (ReConnFlag)
	            {
	            	Log.i(TAG, "NotifyTask(" + iKey + ") => Re-Connect...");
		    	    ReConnectNotifyTask(iKey);
	            }
	            else 
	            {
	            	Log.i(TAG, "NotifyTask(" + iKey + ") => Show Notify Off...");
	            	ShowNotifyOff(iKey);
	            	if (DropAllUserFlag){
	            		Log.i(TAG, "NotifyTask(" + iKey + ") => Show Drop All User");
	            		ShowDropAllUser(iKey, dropString);
	            	}
	            }
            }
            catch(Exception e){
            	Log.e(TAG, "XXX => " + e.toString());
            }
        }
    }
    
    /**
     * Called from outside to stop a slot: the read loop ends at its next check, and resStr is the
     * response ShowNotifyOff later parses.
     */
    public static void SetNotifyOff(int iKey, String resStr, boolean DontAlarmBeeFlag){
    	ConnFlag[iKey] = false;
    	AliveFlag[iKey] = false;
    	DontBeeFlag[iKey] = DontAlarmBeeFlag;
    	ResponseStr[iKey] = resStr;
    }
    
    /**
     * Both getters return the live static arrays, so callers see later changes and writes from
     * callers change the service's state.
     */
    public static boolean [] GetAliveFlag(){
    	return AliveFlag;
    }
    
    public static boolean [] GetBootConnFlag(){
    	return BootConnFlag;
    }
    
    public static boolean GetLoadingFlag(){
    	return LoadingFlag;
    }
    
    public static void SetLoadingFlag(boolean flag){
    	LoadingFlag = flag;
    }
	
	public void onDestroy() {

		Log.d(TAG, "Service onDestroy()");

		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}

		super.onDestroy();
	}
}

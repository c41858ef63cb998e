/*
 * Handles push messages delivered through C2DMBaseReceiver. Registration and unregistration are
 * passed to Push_DeviceRegistrar. A message shows a sound, a toast and a status-bar notification
 * only when its registerid equals the registration id stored in Push_Prefs; for any other id with
 * a MAC, Push_Remove is asked to drop that registration. checkMacNotInDeviceList looks the
 * sender's MAC up in the saved device list and fills the static Video* fields and ListIndex, which
 * onMessage then reads to build the notification intent, so the lookup must run before the intent
 * is filled.
 */
package push.lite.pelmetra.com;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import c2dm.C2DMBaseReceiver;

public class C2DMReceiver extends C2DMBaseReceiver implements TypeDefine {
	
	/**
	 * Kept in a field so onDestroy can stop and release the last alarm sound.
	 */
	private MediaPlayer mMediaPlayer;
	private static final String TAG = "C2DM";
	/**
	 * Position of the matched entry in the saved device list, or 0 when there is no match. It is
	 * also the PendingIntent request code and the offset of the notification id. Being static, it
	 * keeps its value from earlier messages until it is reset.
	 */
	private static int ListIndex = 0;
	/**
	 * Static fields filled by checkMacNotInDeviceList from the matched device entry and copied
	 * into the notification intent for video plays.
	 */
	private static String VideoTitle;
	private static String VideoUser;
	private static String VideoPass;
	private static String VideoIp;
	private static String VideoPort;
	private static String AudioEnable;
	/**
	 * Text shown by handlerShowToastMsg, read when the handler runs rather than when the message
	 * is posted.
	 */
	private static String NewPushMethod;
	private static String ToastMsg;

	public C2DMReceiver() {
		super("push-sender@mail.example");
		Log.d(TAG, "CCC C2DMReceiver()");
	}

	@Override
	public void onRegistered(Context context, String registration) {
		Log.d(TAG, "CCC onRegistered()"+" registration="+registration);
		// Sends the new registration id to the server through Push_DeviceRegistrar.
		Push_DeviceRegistrar.registerWithServer(context, registration);
	}

	@Override
	public void onUnregistered(Context context) {
		Log.d(TAG, "CCC onUnregistered()");
		SharedPreferences prefs = Push_Prefs.get(context);
		// The stored id may be null if none was saved. It is passed on unchanged.
		String deviceRegistrationID = prefs.getString("deviceRegistrationID", null);
	    Push_DeviceRegistrar.unregisterWithServer(context, deviceRegistrationID);
	}

	@Override
	public void onError(Context context, String errorId) {
		// Asks listeners of this action to refresh their UI; errorId is not used.
		context.sendBroadcast(new Intent("com.pelmetra.UPDATE_UI")); 
	}

	/**
	 * Bound to the looper of the thread that constructs this receiver, so the toast is shown on
	 * that thread and not on the thread that runs onMessage.
	 */
	Handler handlerShowToastMsg = new Handler() {
		public void handleMessage(Message msg) {
			PelmetraLib.showToast(C2DMReceiver.this, ToastMsg);
		}
	};

	@Override
	public void onMessage(Context context, Intent intent) {
		
		Bundle extras = intent.getExtras();
		
		Log.d(TAG, "CCC onMessage()"+" extras("+(extras == null ? 0 : extras.size())+")="+extras);     // get extras
		if(extras != null){
			String registerid = extras.getString("registerid");
			String play = extras.getString("play");
			// Title and body may arrive Base64-encoded; if decoding gives null or empty text, the
			// raw extra is used instead.
			String title = Base64CoderPush.decodeString(extras.getString("title"));   //Base64
			if(title==null || title.equals("")) title = extras.getString("title");
			String msg_body = Base64CoderPush.decodeString(extras.getString("msg_body"));   //Base64
			if(msg_body==null || msg_body.equals("")) msg_body = extras.getString("msg_body");
			String mac = extras.getString("mac");
			String channel = extras.getString("channel");
			String server_time = extras.getString("server_time");
			// Seconds since 1970 are turned into display text by PelmetraLib; lock_time gets the
			// same treatment below.
			if(server_time !=null && !server_time.equals("")) 
				server_time = PelmetraLib.getTimeFrom1970Secs(server_time);
			String fire_time = extras.getString("fire_time");
			String lock_time = extras.getString("lock_time");
			if(lock_time !=null && !lock_time.equals("")) 
				lock_time = PelmetraLib.getTimeFrom1970Secs(lock_time);
			String badge = extras.getString("badge");
			String eServerFrom = extras.getString("ServerFrom");
			String guard = extras.getString("guard");	

			SharedPreferences prefs = Push_Prefs.get(this);
			String DevRegisterID = prefs.getString("deviceRegistrationID", null); // read registration id (by eagleeyes)

			Log.d(TAG, "C2DMReceiver.onMessage() ServerFrom="+eServerFrom);
			Log.d(TAG, "C2DMReceiver.onMessage() registerid="+registerid);
			Log.d(TAG, "C2DMReceiver.onMessage() EagleEyes ID="+DevRegisterID);
	    	Log.d(TAG, "C2DMReceiver.onMessage() play="+play);
			Log.d(TAG, "C2DMReceiver.onMessage() title="+title);
			Log.d(TAG, "C2DMReceiver.onMessage() msg_body="+msg_body);
	    	Log.d(TAG, "C2DMReceiver.onMessage() mac="+mac);
	    	Log.d(TAG, "C2DMReceiver.onMessage() channel="+channel);
	    	Log.d(TAG, "C2DMReceiver.onMessage() server_time="+server_time);
	    	Log.d(TAG, "C2DMReceiver.onMessage() fire_time="+fire_time);
	    	Log.d(TAG, "C2DMReceiver.onMessage() lock_time="+lock_time);
	    	Log.d(TAG, "C2DMReceiver.onMessage() badge="+badge);
	    	Log.d(TAG, "C2DMReceiver.onMessage() guard="+guard);
	    	
	    	// Only messages addressed to this device's stored registration id are shown; others
	    	// fall to the removal branch at the end.
	    	if(registerid != null && registerid.equals(DevRegisterID)) { // 判斷 registerid 是否等於 EagleEyes Push 自己的 registration id
	    		
	    		// Fixed English bodies from the server are swapped for localized strings; any
	    		// other body is shown as sent.
	    		if ("Push Video ON".equals(msg_body)) 
	    			msg_body = getString(R.string.push_on);
	    		else if ("Push Video OFF".equals(msg_body)) 
	    			msg_body = getString(R.string.push_off);
	    		else if ("Push Video Alarm!".equals(msg_body)) 
	    			msg_body = getString(R.string.push_alarm);
	    		else if ("remove from push notification database".equals(msg_body)) 
	    			msg_body = getString(R.string.db_removed);
	    		
	    		// The flag and server stay at their defaults unless the message names its own
	    		// server; both are passed to Push_Remove.
	    		boolean NewPushVideoRule = false;		// Default server
	    		String ServerFrom = "push-server.example";	// Default server
	    		if(eServerFrom !=null && !eServerFrom.equals("")) {  	// server given in the message
	    			NewPushVideoRule = true;
	    			ServerFrom = eServerFrom; 
	    		}	    		
	    		
				Log.i(TAG, "START!  Play = " + play);
				
	    		{
		    		// Reset before any lookup, because the static value survives from earlier
		    		// messages.
		    		ListIndex=0;

		    		if("Message".equals(play)) {
		    			// FORCE_OFF stamps lock_time with the current time and, if the MAC is
		    			// found, turns push off for that list entry. ListIndex then returns to 0,
		    			// so the notification id is 85113600. Message plays without FORCE_OFF skip
		    			// the lookup entirely.
		    			if( guard!=null && guard.equals("FORCE_OFF") ) {
			    			Log.e(TAG,"FORCE_OFF --> "+ListIndex);
			    			lock_time = PelmetraLib.getCurrentTime();
		    				if(!checkMacNotInDeviceList(mac == null ? null : mac.toUpperCase())) {
		    					Push_ForceOff.setRegPushVideoOff(this,ListIndex,false);
		    				}
			    			ListIndex = 0;
		    			}
		    		}
		    		else {
		    			// check mac and address book
						if (checkMacNotInDeviceList(mac == null ? null : mac.toUpperCase())) {
		    				Log.e(TAG,"MAC("+mac+") isnot in AddressBook.\n"+msg_body);
		    				// Unknown MAC or push toggle off: request removal (only when a MAC was
		    				// given) and return without sound or notification.
		    				if(mac!=null && !mac.equals("")) new Push_Remove(this, mac, registerid, NewPushVideoRule, ServerFrom);
		    				return;
		    			}
		    			if(channel==null) channel = "1"; // default channel=1
		    		}
		    		
		            // An unset setting reads as "", which counts as enabled for both the voice and
		            // vibration checks.
		            SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		            String sm_vibrate = settings.getString("SM_VIBRATE", "");
		            String sm_alarm_voice = settings.getString("SM_ALARM_VOICE", "");

		            if ("".equals(sm_alarm_voice) || "true".equals(sm_alarm_voice))
						doAlarmVoice();  // voice

		    		// For example, badge "3" and title "Alarm" give the app title, then "(3)
		    		// Alarm", and the toast "Alarm(3)" followed by the body.
		    		String NotifyTile = getString(R.string.app_title,"EagleEyes");
		    		ToastMsg = title;  // Toast Message
		    		
		    		if(badge != null) {
		    			NotifyTile += "("+badge+")";  // Notification Tile
		    			ToastMsg += "("+badge+")";    // Toast Message
		    		}
		    		NotifyTile += " "+title;
		        	String NotifyTime = "";
		        	ToastMsg += "\n"+msg_body;     // Toast Message
		        	
		        	Intent intentNew = null;
		        	
		        	// The target activity depends on play. Any other value leaves intentNew null
		        	// and the method returns at the next check, after the sound has already
		        	// started.
		        	if("Message".equals(play)) { 
		        		if(lock_time != null) {
		        			NotifyTime = lock_time;
		        			ToastMsg += "\n"+lock_time;  // Toast Message
		        		}
		        		intentNew = new Intent(this, Push_Empty.class);
		        		intentNew.putExtra("msg_body", "");
		        	}
		        	else if("DownloadPlayBack".equals(play) || "Live".equals(play)){
		        		if(server_time != null) {
		        			NotifyTime = server_time;
		        			ToastMsg += "\n"+server_time; // Toast Message
		        		}
		        		intentNew = new Intent(this, Push_StartTemp1.class);
		        	}
		        	
		            if(intentNew == null) return;
		            // play is non-null here because intentNew is set only for known values.
		            // SelectedIndex is ListIndex-1, so a match at i=3 sends "2", since entry 0 of
		            // the saved list is never a device.
		            if(!play.equals("Message"))
		            {
					intentNew.putExtra("play", play);
					intentNew.putExtra("StartTime", server_time);

					intentNew.putExtra("VideoChannel", channel);
					intentNew.putExtra("VideoUser", VideoUser);
					intentNew.putExtra("VideoPass", VideoPass);
					intentNew.putExtra("VideoIp", VideoIp);
					intentNew.putExtra("VideoPort", VideoPort);
					intentNew.putExtra("VideoTitle", VideoTitle);
					intentNew.putExtra("AudioEnable", AudioEnable);
					intentNew.putExtra("NewPushMethod", NewPushMethod);

					intentNew.putExtra("MAC", mac);
					intentNew.putExtra("SelectedIndex", "" + (ListIndex-1));

					Log.i(TAG, "PUT!! VideoTitle = " + VideoTitle);
					Log.i(TAG, "PUT!! SelectedIndex = " + (ListIndex-1));
		            }
				
		            handlerShowToastMsg.sendEmptyMessage(0);  // Toast Message

					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		            // With FLAG_UPDATE_CURRENT, a second message for the same device and target
		            // reuses the PendingIntent and overwrites its extras.
		            PendingIntent contentIntent = PendingIntent.getActivity(this, ListIndex, intentNew, PendingIntent.FLAG_UPDATE_CURRENT);
					String tickerText = getString(R.string.imcoming_message_ticker_text, "EagleEyes Notify");  // Notification ticker text
		            Notification notify = new Notification(R.drawable.push_eye1,tickerText, System.currentTimeMillis());
		            RemoteViews view = new RemoteViews(this.getPackageName(),R.layout.status_bar_event);
		            view.setTextColor(R.id.statusBarEventTitle, Color.BLACK);  //Color
		            view.setTextColor(R.id.statusBarEventText, Color.BLACK);   //Color
					view.setTextViewText(R.id.statusBarEventTitle, NotifyTile);  // message title
		            view.setTextViewText(R.id.statusBarEventText, msg_body);     // message content	        
					view.setTextViewText(R.id.statusBarEventTime, NotifyTime);   // message time
					
		            notify.contentView = view;
		            notify.contentIntent = contentIntent;

		            //vibrate
		            if ("".equals(sm_vibrate) || "true".equals(sm_vibrate))
			            notify.vibrate = new long[]{100L, 200L, 0L, 0L};

		            // One notification slot per device: a new message from the entry at index 2
		            // replaces notification 85113602.
		            nm.notify(85113600+ListIndex, notify);
					Log.i(TAG, "nm.notify(" + (85113600+ListIndex) + ", notify);"); // 8511360X
		            
	    		}
			}
	    	else if(mac!=null && registerid!=null){  // default: remove registerid that is NOT match device regid.
	    		// Removal goes to the server named in the message if given; otherwise it goes to
	    		// the default server with the new-rule flag false.
	    		if(eServerFrom !=null && !eServerFrom.equals("")) {
	    			new Push_Remove (this,mac,registerid,true,eServerFrom); // from eServerFrom
	    		}
	    		else {
	    			new Push_Remove (this,mac,registerid,false,"push-server.example"); // from default server
	    		}
	    	}
		}
	}
	
	private boolean checkMacNotInDeviceList(String mac) {
		
		if(mac==null || mac.equals("")) return true;

		try{
			SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
			String PelmetraDevive = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
			String[] arrDevice = PelmetraDevive.split("###KELVIN###");
			if(arrDevice.length>=2){
				for(int i=arrDevice.length-1;i>0;i--) {
					String[] arrDevDetail = arrDevice[i].split("@@@KELVIN@@@");
					if(arrDevDetail[5].toUpperCase().equals(mac)) {
						if(arrDevDetail[6].equals("true")) {
							VideoTitle = arrDevDetail[0];
							VideoUser =arrDevDetail[1];
							VideoPass =arrDevDetail[2];
							VideoIp =arrDevDetail[3];
							VideoPort =arrDevDetail[4];
							AudioEnable =arrDevDetail[7];
							NewPushMethod =(arrDevDetail.length > 10)? arrDevDetail[10] : "false";
							ListIndex = i;
							Log.w(TAG, VideoTitle+" => ListIndex="+ListIndex);
							return false;
						}
						else Log.e(TAG, "Push Toggle Button is false!");
					}
				}
			}
		}catch ( Exception e ){  }

		return true;
	}
	
	/**
	 * Plays the bundled msg sound and keeps the player for onDestroy; any exception is only
	 * logged.
	 */
	private void doAlarmVoice() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer = MediaPlayer.create(this, R.raw.msg);
		try{
			if(mMediaPlayer!=null) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}catch ( Exception e ){
			Log.d(TAG, e.toString());
		}
	}
	
	@Override
	public void onDestroy(){
		Log.d(TAG, "C2DMReceiver Service onDestroy()");
		if(mMediaPlayer != null) {
			try 
			{
				// Stopping is delayed by half a second; if the sleep is interrupted, stop and
				// release are skipped.
				Thread.sleep(500); 
				mMediaPlayer.stop();
				mMediaPlayer.release();
			} catch (InterruptedException e) {}
		}
		super.onDestroy();
	}

	
}

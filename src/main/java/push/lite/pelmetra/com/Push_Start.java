/*
 * Handles one incoming push alert by reading its fields from the launching intent's extras. Alerts
 * other than "Message" are dropped unless their MAC matches an enabled entry in the stored device
 * list. For a match, the device's connection details, kept in static fields that
 * checkMacNotInDeviceList fills, are copied into static fields of PlaybackView or LiveLogin for
 * the activity the notification opens. It then may play a sound, shows a toast, posts a
 * custom-layout notification and finishes.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

public class Push_Start extends Activity implements TypeDefine {

	private static final String TAG = "C2DM";
	/**
	 * Set by checkMacNotInDeviceList and read later in onCreate; being static, they keep the last
	 * matched device across instances.
	 */
	private static String VideoTitle;
	private static String VideoIpPort; // IP or IP:PORT
	private static String VideoIp;
	private static String VideoUser;
	private static String VideoPass;
	private static int VideoPort;
	private static boolean AudioEnable;
	
	private MediaPlayer mMediaPlayer;  // doAlarmVoice
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle extras = this.getIntent().getExtras();
		String play = (String) extras.get("play");
		String title = extras.getString("title");		
		String msg_body = extras.getString("msg_body");
		String mac = (String) extras.get("mac");
		String channel = (String) extras.get("channel");
		String server_time = (String) extras.get("server_time");
		// Both times pass through PelmetraLib.getTimeFrom1970Secs; the null checks further down
		// test its result.
		server_time = PelmetraLib.getTimeFrom1970Secs(server_time);
		
		String lock_time = (String) extras.get("lock_time");
		lock_time = PelmetraLib.getTimeFrom1970Secs(lock_time);
		
		String badge = (String) extras.get("badge");
		Log.i(TAG, "START!  Play = " + play);
		
		// only handle alerts from devices in the stored device list
		if ( !play.equals("Message")) {
	  	  // This check must run before the copying below, because it is what fills the static
	  	  // connection fields.
	  	  if (checkMacNotInDeviceList(mac)) {
	  			finish();
	  			return;
	  	  }
	  	  
	  	  int TriggerChannel = 0;
	  	  // With no channel extra the trigger channel stays 0.
	  	  if (channel != null)
	  		  TriggerChannel = Integer.parseInt(channel);
		  
		  if (play.equals("DownloadPlayBack")) {
			  PlaybackView.StartTime = server_time;
			  PlaybackView.EndTime = "";
			  PlaybackView.VideoChannel = TriggerChannel;
			  
			  PlaybackView.VideoUser = VideoUser;
			  PlaybackView.VideoPass = VideoPass;
			  PlaybackView.VideoIp = VideoIp;
			  PlaybackView.VideoPort = VideoPort;
			  PlaybackView.FromPushNotifyFlag = true;
			  PlaybackView.VideoTitle = VideoTitle;
			  PlaybackView.AudioEnable = AudioEnable;
		  } else if (play.equals("Live")) {
			  LiveLogin.VideoTitle = VideoTitle;
			  LiveLogin.VideoIpPort = VideoIpPort; // IP or IP:PORT
			  LiveLogin.VideoUser = VideoUser;
			  LiveLogin.VideoPass = VideoPass;
			  LiveLogin.AudioEnable = AudioEnable;
			  LiveLogin.TriggerChannel = TriggerChannel;
		  }
	  }
  	 
  	  SharedPreferences settings = this.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
	  String sm_vibrate = settings.getString("SM_VIBRATE", "");
	  String sm_alarm_voice = settings.getString("SM_ALARM_VOICE", "");

	  // An unset preference reads as "" and counts as enabled, so sound and vibration are on by
	  // default; only a value other than "" or "true" turns them off.
	  if ("".equals(sm_alarm_voice) || "true".equals(sm_alarm_voice)) {
		   doAlarmVoice();
	  }
	  
  	  // Example: with badge "4" and title "Motion", the notification title becomes the app title
  	  // plus "(4) Motion" and the toast begins "Motion(4)".
  	  String NotifyTile = this.getString(R.string.app_title, "EagleEyes"); //EagleEyes(4)
  	  String ToastMsg = title;
  	  if (badge != null) {
  		  NotifyTile += "(" + badge + ")";
  		  ToastMsg += "(" + badge + ")";
  	  }

  	  	NotifyTile += " " + title;
  		
  		// The server's removal text is swapped for a localized string.
  		if (msg_body.equals("remove from push notification database")) {
  			msg_body = this.getString(R.string.db_removed);
  		}
  		String NotifyBody = msg_body;
  		
  		ToastMsg += "\n" + msg_body;
  		
  		Intent intentNew = null;
  		
  		// The alert type picks which time to append and which activity the notification opens.
  		// Message uses lock_time and opens Push_Empty, which only clears the notification; the
  		// other types use server_time.
  		if (play.equals("Message")) {
  			if (lock_time != null) {
  				NotifyBody += " " + lock_time;
  				ToastMsg += "\n" + lock_time;
  			}
  			
  			intentNew = new Intent(this, Push_Empty.class);
  			
	     	intentNew.putExtra("msg_body", "");
  		} else if (play.equals("DownloadPlayBack")) {
  			if (server_time != null) {
  				NotifyBody += " " + server_time;
  				ToastMsg += "\n" + server_time;
  			}
  			intentNew = new Intent(this, PlaybackView.class); 
  		} else if (play.equals("Live")) {
  			if (server_time != null) {
  				NotifyBody += " " + server_time;
  				ToastMsg += "\n" + server_time;
  			}
  			
  			intentNew = new Intent(this, LiveLogin.class);
  		}

	  	Toast.makeText(this, ToastMsg, Toast.LENGTH_LONG).show();
  		
		// Notification bar entry; clicking it starts intentNew
		int icon = R.drawable.push_eye1; // status bar icon
		CharSequence tickerText = getString(R.string.imcoming_message_ticker_text, "EagleEyes Notify");
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		
		PendingIntent contentIntent;
		
	    contentIntent = PendingIntent.getActivity(this, 0,intentNew, 0);
	    
	    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		 
 	     RemoteViews resource;
 	     
 	     resource = new RemoteViews(getPackageName(), R.layout.status_bar_event);
 	     notification.contentView = resource;

 	    // Title and text are set to opaque black (ARGB 0xFF000000) in the custom layout.
 	    resource.setTextColor(R.id.statusBarEventTitle, 0xFF000000);
	    resource.setTextColor(R.id.statusBarEventText, 0xFF000000);
	    resource.setTextViewText(R.id.statusBarEventTitle, NotifyTile);
	    resource.setTextViewText(R.id.statusBarEventText, NotifyBody);
	    notification.contentIntent = contentIntent;
	    
	    if ("".equals(sm_vibrate) || "true".equals(sm_vibrate)) {
		    // Pattern in milliseconds: wait 100, vibrate 200, then two zero-length steps.
		    long[] vibrate = { 100, 200, 0, 0 };  // vibrate
		    notification.vibrate = vibrate;
	    }
	    
	    // The string resource ID doubles as the notification ID, so each alert replaces the
	    // previous one and Push_Empty can cancel it by that ID.
	    nm.notify(R.string.imcoming_message_ticker_text, notification);
	    
	    try {
	    	Thread.sleep(500);
		} catch (InterruptedException e1) {
		}
	    
	    finish();
	}
	
	/**
	 * Returns false only when the MAC is found and that entry is enabled, and in that case loads
	 * the entry into the static fields. A null or empty MAC, an unknown MAC or a disabled entry
	 * returns true. The first entry with a matching MAC decides.
	 */
	private boolean checkMacNotInDeviceList(String mac) {
		if ( mac == null || mac .equals("")) 
			return true;
		
 	  	SharedPreferences settings = this.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
	   	String devices =  settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");

		// One marker separates entries and another separates fields, and the loop starts at 1,
		// skipping whatever precedes the first entry marker. Fields: 0 title, 1 user, 2 password,
		// 3 IP, 4 port, 5 MAC, 6 enabled flag, 7 audio flag.
		String[] arrDevice = devices.split("###KELVIN###");
		for(int i=1; i<arrDevice.length; i++) {
			String[] arrDevDetail = arrDevice[i].split("@@@KELVIN@@@");
			if ( arrDevDetail[5].equals(mac) ) {
				if ( arrDevDetail[6].equals("true") ) {
		 			VideoTitle = arrDevDetail[0];
		 			VideoUser = arrDevDetail[1];
		 			VideoPass = arrDevDetail[2];
		 			VideoIp = arrDevDetail[3];
		 			VideoPort = Integer.parseInt(arrDevDetail[4], 10);
		 			VideoIpPort = (arrDevDetail[4].equals("80")) ? arrDevDetail[3] : arrDevDetail[3] + ":" + arrDevDetail[4]; 
		 			AudioEnable = (arrDevDetail[7].equals("true")) ? true : false;
					return false;
				}
				else
					return true;
			}
		}
		return true;
	}
	
	private void doAlarmVoice()
    {	
		mMediaPlayer = new MediaPlayer();	
		mMediaPlayer = MediaPlayer.create(Push_Start.this, R.raw.msg);
		
		try {				
			if (mMediaPlayer != null) 
				mMediaPlayer.stop();
			
	        mMediaPlayer.prepare();
	        mMediaPlayer.start();
	    } catch(Exception e) {
	    	Log.d(TAG, e.toString());	    	
	    }
    }
	
	/**
	 * Stops and releases the alarm player if doAlarmVoice created one.
	 */
	public void onDestroy() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
	        mMediaPlayer.release();
		}
    	
		super.onDestroy();
	}
	   
}

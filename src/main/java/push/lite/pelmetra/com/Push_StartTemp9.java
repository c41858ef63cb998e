/*
 * Acts as a pass-through screen opened from a push notification. It clears that notification and
 * reads the camera connection details from the intent extras. It then copies them into static
 * fields of either PlaybackView or LiveLogin, chosen by the "play" extra, and starts that
 * activity. The fields are assigned before startActivity, and the activity finishes itself right
 * after, so it never stays on screen.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Push_StartTemp9 extends Activity implements TypeDefine{
	private static String TAG = "C2DM2";
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cancels only the notification whose id equals the ticker-text resource id; a
		// notification posted under any other id is left in place.
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		//Clear notification
		notificationManager.cancel(R.string.imcoming_message_ticker_text9);
		Bundle bundle = getIntent().getExtras();
		
		
		//1.Common parameter
		String VideoTitle = bundle.getString("VideoTitle");
		String play = bundle.getString("play");
		String VideoIp = bundle.getString("VideoIp");
		String VideoPort = bundle.getString("VideoPort");
		String VideoChannel = bundle.getString("VideoChannel");		
		// Channel, port and selected index arrive as strings and are parsed with Integer.parseInt
		// below, so a non-numeric value throws NumberFormatException and stops the launch.
		String SelectedIndex = bundle.getString("SelectedIndex");		
		Log.d(TAG, "999 VideoTitle = " + VideoTitle + 
				", play=" + play+
				", VideoChannel=" + VideoChannel);
		
		// Only the exact value "DownloadPlayBack" leads to recorded playback; any other value
		// opens live view.
		if(play.equals("DownloadPlayBack"))
		{			
			//StartTime.
			PlaybackView.StartTime = bundle.getString("StartTime");
			//EndTime.
			PlaybackView.EndTime = "";
			//VideoChannel.
			PlaybackView.VideoChannel = Integer.parseInt(VideoChannel);
			//VideoUser.
			PlaybackView.VideoUser = bundle.getString("VideoUser");
			//VideoPass.
			PlaybackView.VideoPass = bundle.getString("VideoPass");
			//VideoIp. 
			PlaybackView.VideoIp = bundle.getString("VideoIp");
			//VideoPort.
			PlaybackView.VideoPort = Integer.parseInt(VideoPort);
			//SelectedIndex.
			PlaybackView.SelectedIndex = Integer.parseInt(SelectedIndex);
			//FromPushNotifyFlag.
			PlaybackView.FromPushNotifyFlag = true;
			//VideoTitle.
			PlaybackView.VideoTitle = VideoTitle;
			//AudioEnable.
			PlaybackView.AudioEnable = bundle.getString("AudioEnable").equals("true"); 
			//NewPushMethod. 
			PlaybackView.NewPushMethod = bundle.getString("NewPushMethod").equals("true");
			//IsFilePlayback
			PlaybackView.IsFilePlayback = false;			
			//MAC.
			PlaybackView.MAC = bundle.getString("MAC");
			//Go to playback.
			Intent intent = new Intent(this, PlaybackView.class);			
		    // Every PlaybackView field is set before this call, so the playback screen is started
		    // with the full set already assigned.
		    startActivity(intent);
		}
		else
		{			
			//VideoTitle.
			LiveLogin.VideoTitle = VideoTitle;
			//VideoIp & VideoPort & VideoUser & VideoPass.
			LiveLogin.VideoIpPort = (VideoPort.equals("80") ? VideoIp : VideoIp +":"+ VideoPort);
			LiveLogin.VideoUser = bundle.getString("VideoUser");
			LiveLogin.VideoPass = bundle.getString("VideoPass");
			//AudioEnable.
			LiveLogin.AudioEnable = bundle.getString("AudioEnable").equals("true");
			//Trigger channel.
			LiveLogin.TriggerChannel = Integer.parseInt(VideoChannel);
			//Go to live.
			//Create intent and start activity.
			Intent intent = new Intent(this,LiveLogin.class);		    		   
		    startActivity(intent);
		}
			
		//Quit this activity (this temp). 
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

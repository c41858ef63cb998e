/*
 * Turns a tapped push notification into a video screen. It cancels its notification, reads string
 * extras from the launching Intent and branches on play: "DownloadPlayBack" fills static fields on
 * PlaybackView, and any other value fills static fields on LiveLogin. The new Intent carries no
 * extras, so those statics are assigned before startActivity, and then this activity finishes.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Push_StartTemp20 extends Activity implements TypeDefine 
{
	private static String TAG = "C2DM2";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        NotificationManager notificationManager = (NotificationManager)this.getSystemService( Context.NOTIFICATION_SERVICE );
		// The string resource constant serves as the id of the notification to cancel.
		notificationManager.cancel(R.string.imcoming_message_ticker_text20);
        Intent intent;
        
        // Extras must exist, with play and AudioEnable (plus NewPushMethod for playback) present,
        // because equals is called on them directly.
        Bundle bundle = getIntent().getExtras();
        
        String VideoTitle   = bundle.getString("VideoTitle");
        String play         = bundle.getString("play");
		String VideoIp      = bundle.getString("VideoIp");
		String VideoPort    = bundle.getString("VideoPort");
		String VideoChannel = bundle.getString("VideoChannel");
		String SelectedIndex= bundle.getString("SelectedIndex");
		
		Log.d(TAG, "202020 VideoTitle = " + VideoTitle + ", play=" + play + ", VideoChannel=" + VideoChannel);
		
		if (play.equals("DownloadPlayBack")) 
		{
			PlaybackView.StartTime = bundle.getString("StartTime");
			PlaybackView.EndTime   = "";
			// parseInt throws NumberFormatException on non-numeric text: "2" gives 2, but "ch2"
			// aborts onCreate.
			PlaybackView.VideoChannel = Integer.parseInt(VideoChannel);
			PlaybackView.VideoUser    = bundle.getString("VideoUser");
			PlaybackView.VideoPass    = bundle.getString("VideoPass");
			PlaybackView.VideoIp      = bundle.getString("VideoIp");
			PlaybackView.VideoPort    = Integer.parseInt(VideoPort);
			PlaybackView.SelectedIndex = Integer.parseInt(SelectedIndex);
			
			PlaybackView.FromPushNotifyFlag = true;
			PlaybackView.VideoTitle = VideoTitle;
			
			String audioEnable = bundle.getString("AudioEnable");
			// Only the exact text "true" gives true, so "True" gives false.
			PlaybackView.AudioEnable = (audioEnable.equals("true"))? true:false;
			
			String newPushMethod = bundle.getString("NewPushMethod");
			PlaybackView.NewPushMethod = (newPushMethod.equals("true"))? true:false;
			
			PlaybackView.IsFilePlayback = false;
			
			// MAC is taken from this launch's extras.
			PlaybackView.MAC = bundle.getString("MAC");
			intent = new Intent(Push_StartTemp20.this, PlaybackView.class);
			startActivity(intent);
		}
		else
		{
			LiveLogin.VideoTitle = VideoTitle;
			// Port "80" is left out. VideoIp "host" with port "80" gives "host", and with port
			// "8080" gives "host:8080".
			LiveLogin.VideoIpPort = (VideoPort.equals("80"))? VideoIp:(VideoIp+":"+VideoPort);
			LiveLogin.VideoUser   = bundle.getString("VideoUser");
			LiveLogin.VideoPass   = bundle.getString("VideoPass");
			
			String audioEnable = bundle.getString("AudioEnable");
			LiveLogin.AudioEnable   = (audioEnable.equals("true"))? true:false;
			
			LiveLogin.TriggerChannel = Integer.parseInt(VideoChannel);
			
			intent = new Intent(Push_StartTemp20.this, LiveLogin.class);
			startActivity(intent);
		}
        
        // Removes this pass-through activity so Back does not return to it.
        finish();
	}
	
	public void onDestroy()
	{
		super.onDestroy();
	}

}

/*
 * Hands a tapped push notification to a video screen, then closes without a screen of its own. It
 * clears its notification and reads the intent's string extras. A "play" extra of
 * "DownloadPlayBack" sends them into PlaybackView's static fields, and any other value sends them
 * into LiveLogin's. The chosen activity reads those statics after startActivity, so all of them
 * are assigned before that call.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Push_StartTemp11 extends Activity implements TypeDefine {
	private static String TAG="C2DM2";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// cancel notification bar
		NotificationManager mNotificationManager11 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The string resource id is passed as the notification id, so this clears only the
		// notification posted under that id.
		mNotificationManager11.cancel(R.string.imcoming_message_ticker_text11);

		// Retrieve the data stored in the Intent
		Bundle extras = getIntent().getExtras();
		String VideoTitle = extras.getString("VideoTitle");
		String play = extras.getString("play");
		String VideoIp   = extras.getString("VideoIp");
		String VideoPort = extras.getString("VideoPort");
		String VideoChannel = extras.getString("VideoChannel");
		String SelectedIndex = extras.getString("SelectedIndex");
		Log.d(TAG, "111111 VideoTitle = "+VideoTitle+", play="+play+", VideoChannel="+VideoChannel); 
		// A missing play, AudioEnable or NewPushMethod extra throws NullPointerException at its
		// equals call.
		if (play.equals("DownloadPlayBack")) {
			PlaybackView.StartTime = extras.getString("StartTime"); //goto playback
			PlaybackView.EndTime = "";
			// parseInt throws NumberFormatException unless the channel, port and index strings are
			// decimal integers.
			PlaybackView.VideoChannel = Integer.parseInt(VideoChannel);
			PlaybackView.VideoUser  = extras.getString("VideoUser");
			PlaybackView.VideoPass  = extras.getString("VideoPass");
			PlaybackView.VideoIp    = extras.getString("VideoIp");
			PlaybackView.VideoPort  = Integer.parseInt(VideoPort);
			PlaybackView.SelectedIndex = Integer.parseInt(SelectedIndex);
			PlaybackView.FromPushNotifyFlag = true;		
			PlaybackView.VideoTitle = VideoTitle;
			String AudioEnable = extras.getString("AudioEnable");
			PlaybackView.AudioEnable = AudioEnable.equals("true") ? true:false;	
			String NewPushMethod = extras.getString("NewPushMethod");
	        PlaybackView.NewPushMethod = NewPushMethod.equals("true") ? true:false;
	        PlaybackView.IsFilePlayback = false;
	        PlaybackView.MAC = extras.getString("MAC");
			startActivity(new Intent(this, PlaybackView.class));
		} else {
			LiveLogin.VideoTitle = VideoTitle;
			// The address omits port 80 but keeps any other port, so host "cam" with "554" becomes
			// "cam:554".
			LiveLogin.VideoIpPort = VideoPort.equals("80") ? VideoIp : VideoIp  + ":" + VideoPort;
			LiveLogin.VideoUser  = extras.getString("VideoUser");
			LiveLogin.VideoPass  = extras.getString("VideoPass");
			String AudioEnable = extras.getString("AudioEnable");
			LiveLogin.AudioEnable = AudioEnable.equals("true") ? true:false;
			LiveLogin.TriggerChannel = Integer.parseInt(VideoChannel);
			startActivity(new Intent(this, LiveLogin.class));
		}
		// Finishing right away keeps this routing activity off the back stack.
		finish();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

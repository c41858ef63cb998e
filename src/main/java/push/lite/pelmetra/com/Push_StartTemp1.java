/*
 * Turns a tapped push notification into a video screen. It reads the intent extras, cancels that
 * device's notification, and copies the connection details into static fields of either
 * PlaybackView or LiveLogin. It then starts that activity and finishes at once. The choice rests
 * only on whether the "play" extra equals "DownloadPlayBack".
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Push_StartTemp1 extends Activity implements TypeDefine {

	private static String TAG = "C2DM";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        final String VideoTitle = extras.getString("VideoTitle");
        String play = extras.getString("play");
        final String VideoIp = extras.getString("VideoIp");
        final String VideoPort = extras.getString("VideoPort");
        final String VideoChannel = extras.getString("VideoChannel");
        final String SelectedIndex = extras.getString("SelectedIndex");
        // SelectedIndex, and in the playback branch also VideoChannel and VideoPort, must be
        // decimal text or Integer.parseInt throws before any screen opens.
        int sIndex = Integer.parseInt(SelectedIndex);
		Log.d(TAG, "Push_StartTemp1 VideoTitle = " + VideoTitle + ", sIndex=" + sIndex);
        
        // Cancel this device's notification
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The ID is a fixed base plus the device index plus one, so index 0 cancels ID 85113601;
		// only a notification posted under that same ID is removed.
		nm.cancel(85113600 + sIndex + 1);
		Log.d(TAG, "nm.cancel(" + (85113600 + sIndex + 1) + ")");
        
        if (play.equals("DownloadPlayBack"))
        {
            // Settings are handed over through static fields rather than intent extras, so they
            // must be assigned before startActivity below; EndTime is cleared so no value from an
            // earlier playback remains.
            PlaybackView.StartTime = extras.getString("StartTime");		        	
            PlaybackView.EndTime = "";
            PlaybackView.VideoChannel = Integer.parseInt(VideoChannel);
            PlaybackView.VideoUser = extras.getString("VideoUser");
            PlaybackView.VideoPass = extras.getString("VideoPass");
            PlaybackView.VideoIp = extras.getString("VideoIp");
            PlaybackView.VideoPort = Integer.parseInt(VideoPort);
            
            PlaybackView.SelectedIndex = sIndex;
            PlaybackView.FromPushNotifyFlag = true;
            PlaybackView.VideoTitle = VideoTitle;
            
            // AudioEnable and NewPushMethod must be present in the extras, since equals is called
            // on the returned string.
            PlaybackView.AudioEnable = extras.getString("AudioEnable").equals("true") ? true : false;
            PlaybackView.NewPushMethod = extras.getString("NewPushMethod").equals("true") ? true : false;  
            		    			
            PlaybackView.IsFilePlayback = false;
            PlaybackView.MAC = extras.getString("MAC");
    		
        	Intent i = new Intent(this, PlaybackView.class);
        	startActivity(i);
        }
        else
        {
              LiveLogin.VideoTitle = VideoTitle;
              // Port 80 is left out of the address: VideoIp "cam" with port "8080" gives
              // "cam:8080", while port "80" gives just "cam".
              LiveLogin.VideoIpPort = (VideoPort.equals("80")) ? VideoIp : VideoIp + ":" + VideoPort;
              LiveLogin.VideoUser = extras.getString("VideoUser");
              LiveLogin.VideoPass = extras.getString("VideoPass");
              LiveLogin.AudioEnable =  extras.getString("AudioEnable").equals("true") ? true : false;
              LiveLogin.TriggerChannel = Integer.parseInt(VideoChannel);            	
        	
        	Intent i = new Intent(this, LiveLogin.class);
        	startActivity(i);
        }
        
        finish();
    }

	@Override
	public void onDestroy() 
	{
	  super.onDestroy();
	}
	
}

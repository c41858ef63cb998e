/*
 * Acts as a short-lived relay with no layout of its own. It clears its numbered notification, then
 * copies string extras from the launching Intent into static fields of PlaybackView or LiveLogin,
 * depending on the "play" extra. It then starts that activity and finishes itself. Every extra it
 * reads is expected to be present, and the numeric ones must hold decimal integers.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Push_StartTemp17 extends Activity implements TypeDefine{
	
	private static String TAG = "C2DM2";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each numbered copy passes its own numbered string resource as the notification id, so
        // only the notification with that id is cleared.
        mManager.cancel(R.string.imcoming_message_ticker_text17);
        
		Bundle extras = getIntent().getExtras(); 
		String VideoTitle = extras.getString( "VideoTitle" );
		String play = extras.getString( "play" );
		String VideoIp = extras.getString( "VideoIp" );
		String VideoPort = extras.getString( "VideoPort" );
		String VideoChannel = extras.getString( "VideoChannel" );
		String SelectedIndex = extras.getString( "SelectedIndex" );
		// The digit prefix differs in each copy, so this line shows which class ran even though
		// the tag is shared.
		Log.d(TAG, "171717 VideoTitle = " + VideoTitle + ", play=" + play + ", VideoChannel=" + VideoChannel);
		// Only the exact, case-sensitive value "DownloadPlayBack" takes the playback path; any
		// other value goes to LiveLogin.
		if( play.equals("DownloadPlayBack") )
		{
			// Settings travel in static fields, not in the Intent, so they are all assigned before
			// startActivity. Each launch resets EndTime to empty and IsFilePlayback to false.
			PlaybackView.StartTime = extras.getString( "StartTime" );
			PlaybackView.EndTime = "";
			PlaybackView.VideoChannel = Integer.parseInt( VideoChannel );
			PlaybackView.VideoUser = extras.getString( "VideoUser" );
			PlaybackView.VideoPass = extras.getString( "VideoPass" );
			PlaybackView.VideoIp = extras.getString( "VideoIp" );
			PlaybackView.VideoPort = Integer.parseInt( VideoPort );
			PlaybackView.SelectedIndex = Integer.parseInt( SelectedIndex );
			PlaybackView.FromPushNotifyFlag = true;
			PlaybackView.VideoTitle = VideoTitle;
			
			PlaybackView.AudioEnable = extras.getString( "AudioEnable" ).equals( "true" )? true:false;
			PlaybackView.NewPushMethod = extras.getString( "NewPushMethod" ).equals( "true" )? true:false;
			PlaybackView.IsFilePlayback = false;
			PlaybackView.MAC = extras.getString( "MAC" );
			
			startActivity( new Intent( Push_StartTemp17.this, PlaybackView.class ) );
		}
		else
		{
			LiveLogin.VideoTitle = VideoTitle;
			// Port "80" is left out of the address, so host "cam" with port "80" gives "cam",
			// while port "8080" gives "cam:8080".
			LiveLogin.VideoIpPort = VideoPort.equals( "80" )? VideoIp :  VideoIp + ":" + VideoPort;
			LiveLogin.VideoUser = extras.getString( "VideoUser" );
			LiveLogin.VideoPass = extras.getString( "VideoPass" );
			
			LiveLogin.AudioEnable = extras.getString( "AudioEnable" ).equals( "true" )? true:false;
			LiveLogin.TriggerChannel = Integer.parseInt( VideoChannel );
			
			startActivity( new Intent( Push_StartTemp17.this, LiveLogin.class ) );
		}
	    
	    // Finishing right after startActivity drops this relay from the back stack, so Back from
	    // the launched screen does not return here.
	    finish();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows a looping loading animation while a background thread waits, polling every 100 ms, for the
 * previous live or playback stream to be reported finished. It then opens either the live view or
 * the CGI playback screen and closes itself. The static GoToLive and WaitLiveOut choose which flag
 * to wait on and where to go, so they must be set before this activity starts. Destroying the
 * activity clears PollStreamingFlag, which ends the wait and skips the launch.
 */
package com.pelmetra.playback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveViewMobile;
import push.lite.pelmetra.com.R;
import push.plus.pelmetra.com.PBRtspLib;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class PlaybackCgiLoading extends Activity{
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean GoToLive = false;
	/**
	 * Read by the poll thread: WaitLiveOut at its start, GoToLive only after the wait ends.
	 */
	public static boolean WaitLiveOut = false;
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean PollStreamingFlag = false;
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On this SDK path a theme and status bar colour are applied instead of the full-screen
		// window flag.
		if(PelmetraLib.SDK_API_35){
			this.setTheme(R.style.MobileActEmpty);
			PelmetraLib.SetStatusBarBgColor(this);
		}
		else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.device_pb_cgi_loading);//not streaming yet!!

		ImageView ivLoading = (ImageView)findViewById(R.id.ivLoadingAnim);
        if(ivLoading != null){
        	// The cast relies on the layout giving this view an AnimationDrawable.
        	AnimationDrawable anim = (AnimationDrawable)ivLoading.getDrawable();
    		anim.start();
        }

        /*--------------------------------------------------------------------------
	     * Poll Streaming state
	     *-------------------------------------------------------------------------*/
    	Log.v("AAA", ">>>>> PollStreamingTask run()...");
	    final Activity context = this;
		Thread toMobilePlayBack = new Thread(new Runnable(){
	    	public void run(){
	    		try{
	    			Log.v("AAA", "PollStreamingTask run()...");
	    			PollStreamingFlag = true;
					// Waits until LiveViewMobile reports it is no longer living; the other branch
					// waits for PBRtspLib to report its logout.
					if(WaitLiveOut){
		            	while(PollStreamingFlag&& LiveViewMobile.LivingFlag== true){//Is the old RTSP/HTTP streaming is finished???
		            		Log.d("AAA", "wait for Live log out....");
		            		Thread.sleep(100);
		            	}
					}
					else{
		            	while(PollStreamingFlag && PBRtspLib.LogOutOkFlag == false){//Is the old RTSP/HTTP streaming is finished???
							Log.d("AAA", "wait for PB log out....");
		            		Thread.sleep(100);
		            	}
					}

	            	//////////////////////////////////////////////////////////////////////////////
	            	if(PollStreamingFlag){
	            		if(GoToLive){
	            			// The direct-live flag is cleared before live view is opened.
	            			LiveViewMobile.directLiveFlag = false;
	            		}
	            		Class<?> cls = GoToLive? LiveViewMobile.class : PlaybackCgi.class;
	            		Intent intent = new Intent(context, cls);
	            		startActivity(intent);
	            		// startActivity and finish are called from this background thread, not the
	            		// UI thread.
	            		context.finish();
					}
	    		}
	    		catch(Exception e){
	    			Log.e("AAA", e.getMessage());
	    		}
	    	}//end run()
	    });
		toMobilePlayBack.start();
	}//end onCreate()


	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the polling loop so a destroyed activity does not start the next screen.
		PollStreamingFlag = false;
	}

}//End-Activity

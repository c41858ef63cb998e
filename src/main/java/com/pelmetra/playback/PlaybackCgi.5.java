package com.pelmetra.playback;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine
{
	public static LiveOO o;
	
	public static boolean IsCGIPB = true;

	public static int DLPlaybackAddMin = 1;
	public static boolean HighResolutionFlag;
	public static int VideoChannel;
	public static int PlayMode;
	
	private String sTime;
	private String eTime;
	private String PlayTime = "";
	public static String StartTime;
	
	private boolean VideoLoadingFlag;
	
	private boolean BackPressedFlag = false;

	private ImageView ivPbStatusPortrait, ivPbStatusLandscape, ivVideoLoadingAnim, ivScalePanelLoadingAnim,
			ivPbViewPlay, ivPbViewPause, ivPlaybackView,ivPlaybackViewEmpty,ivResolution,ivPBAudioSwitch;
	private FrameLayout playbackContainerMultiChannel;
	private FrameLayout flMultiChEmptyContainer;
	private RelativeLayout rlPbController;

	private int PBLibChNum;
	private PlaybackCgiPBLibController PBLibController;
	private Handler PBLibTaskHandler;

	//sync
	public String[] syncChBmp;
	private boolean keepPbStatus = false;
	private boolean IsAudioCmdFlag;
	private boolean firstDrawFlag = true;
	private boolean isAudioOn;
	private boolean showAudio;
	private int AudioChannel;
	private boolean isCheckAudioNum;
	private boolean skipReLayoutContainer;


	boolean isLockBmpScaleFlag;
	int lockBmpWidth, lockBmpHeight;
	long tmpRtspPbTime;
	private boolean portrait_mode;

	private boolean IsStop;
	private boolean IsPaused;
	private boolean StartAnimationFlag;
	private int CGIPBCurrentPlayMode;
	private boolean LongClickFlag;
	
	private void startMultiCutMoveAnimation(final int BtnId, final int Direction)
	{
		Log.i("BBBSSS", "000 startMultiCutMoveAnimation...");

		if(nextCutValid(BtnId) == false)
			return;

		SetEmptyImageCut(BtnId, Direction);
		
		int offset = screenWidth;
		
		// Direction 25 slides the current container left and the empty one in from the right. Any
		// other value mirrors both.
		if(Direction == 25)
			offset *= -1;
		
		Animation animation = new TranslateAnimation( 0f, offset, 0f, 0f );
		animation.setDuration( 700 );
		animation.setRepeatCount(0);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation anim) 
			{
				StartAnimationFlag = false;
				if(IsCGIPB == false)
					SetPassAll(false);
				Log.e("BBBSSS", "000 onAnimationEnd...");

				// skipReLayoutContainer is true only for the duration of this OnClickCutButton
				// call.
				skipReLayoutContainer = true;
				OnClickCutButton(BtnId, true);
				skipReLayoutContainer = false;
			}
			
			public void onAnimationRepeat(Animation arg0) 
			{}
			
			public void onAnimationStart(Animation arg0) 
			{
				StartAnimationFlag = true;
				if(IsCGIPB == false)
					SetPassAll(true);
			}
		});
		
		playbackContainerMultiChannel.startAnimation(animation);
		
		offset = screenWidth;
		
		if(Direction != 25)
		{
			offset *= -1;
		}

		animation = new TranslateAnimation( offset, 0f, 0f, 0f );
		animation.setDuration( 700 );
		animation.setRepeatCount(0);
		flMultiChEmptyContainer.setVisibility(View.VISIBLE);
		flMultiChEmptyContainer.startAnimation(animation);
		
	}
	
	private int selectChID;
	int screenWidth;
	Handler LandscapeMoveSingleChannelHandler;

	Handler hideMultiChEmptyHandler;
	
	private boolean NextChAnimation(final int Direction, float offsetY)
	{	
		LOG(TypeDefine.LL.D, "NextChAnimation...");
		
		int chNum = 0;
		int chIndex = PlaybackCgiRecordData.getChannelIndex(VideoChannel);
		if(chIndex < 0)
		{
			LOG(TypeDefine.LL.E, "NextChAnimation chIndex error!!");
			return false;
		}
		
		//CHECK MULTI CHANNEL USED
		int checkCount = 0;
		
		if(Direction == 25)
		{
			for(;;)
			{
				// Step forward through VideoMultiChannels with wrap-around, skipping slots of 0 or
				// less. checkCount stops the search after about length + 2 steps when no slot
				// holds a channel.
				if(chIndex == PlaybackCgiRecordData.VideoMultiChannels.length - 1)
					chIndex = 0;
				else
					chIndex++;

				selectChID = chIndex;
				chNum = PlaybackCgiRecordData.VideoMultiChannels[selectChID];	//choose next ch
				if(chNum>0)
					break;
				
				if(checkCount++>PlaybackCgiRecordData.VideoMultiChannels.length)
					break;
			}
		}
		else
		{
			for(;;)
			{
				if(chIndex == 0)
					chIndex = PlaybackCgiRecordData.VideoMultiChannels.length - 1;
				else
					chIndex--;
				
				selectChID = chIndex;
				chNum = PlaybackCgiRecordData.VideoMultiChannels[selectChID];	//choose previous ch
				if(chNum>0)
					break;
				
				if(checkCount++>PlaybackCgiRecordData.VideoMultiChannels.length)
					break;
			}
		}
		
		// Nothing to switch to when the search lands back on the current channel or found no
		// channel above 0.
		if(chNum == VideoChannel || chNum<1)
		{
			return false;
		}
		
		hideVideoLoading();
		
		checkZoom(false);
		StartAnimationFlag = true;
		if(IsCGIPB == false)
			SetPassAll(true);
		
		VideoChannel = chNum;
		AudioChannel = chNum;
		
		if(showAudio) {
			if (isCheckAudioNum) {
				// Channels above o.AudioChNum get no audio button.
				if (chNum > o.AudioChNum)
					ivPBAudioSwitch.setVisibility(View.INVISIBLE);
			}

			PB_AudioChannelSelect(false);
		}

		LOG(TypeDefine.LL.D, "NextChAnimation Loading... VideoChannel="+VideoChannel);
		
		float toX = screenWidth;
		if(Direction == 25)
			toX *= -1;
		
		// offsetY is used as the start X, so the slide continues from where a drag left the view.
		// Direction 25 moves it off to the left by one screen width.
		Animation animation = new TranslateAnimation( offsetY, toX, 0, 0 );
		animation.setDuration( 500 );
		animation.setRepeatCount(0);
		animation.setAnimationListener(new Animation.AnimationListener()
		{	
			public void onAnimationStart(Animation arg0)
			{
				StartAnimationFlag = true;
			}
			
			public void onAnimationRepeat(Animation arg0) 
			{}
			
			public void onAnimationEnd(Animation arg0)
			{
				StartAnimationFlag = false;
				Bitmap bmp = null;
				if(o.IsSupportRtspPlayback)
				{
					// VideoChannel is 1-based, so its bitmap lock sits at index VideoChannel - 1.
					// Holding it keeps the bitmap read apart from other users of the same lock.
					synchronized(syncChBmp[VideoChannel-1]) {
						bmp = PBLibController.getChannelBmp(VideoChannel);
					}
					if(bmp != null)
					{
						LOG(TypeDefine.LL.D, "NextChAnimation Loading... image");
						ivPlaybackView.setImageBitmap(bmp);
						// Keeps the new channel's bitmap size so later scaling stays fixed to it.
						isLockBmpScaleFlag = true;
						lockBmpWidth = bmp.getWidth();
						lockBmpHeight = bmp.getHeight();

						checkZoom(false);
						ivPlaybackView.setScaleType(ImageView.ScaleType.FIT_CENTER);

						if(portrait_mode == false)
							LandscapeMoveSingleChannelHandler.sendEmptyMessage(0);
					}
					else
					{
						showVideoLoading(false);
					}
				}
				
				ReStartLoadData(PlayTime, true);
				
				if(IsCGIPB == false)
					SetPassAll(false);
				
				LOG(TypeDefine.LL.V, "000 onAnimationEnd...");
				
				ivPlaybackViewEmpty.setVisibility(ImageView.GONE);

				// After a channel switch under RTSP, audio is forced on and the icon is kept in
				// step.
				if(o.IsSupportRtspPlayback) {
					if (isAudioOn == false) {
						isAudioOn = true;
						ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
					}
				}
			}
		});
		
		if(o.IsSupportRtspPlayback)
			ivPlaybackView.startAnimation(animation);
		else
		{
			// Without RTSP there is no image on the first draw yet, so the empty placeholder view
			// is slid instead.
			if(firstDrawFlag)
			{
				ivPlaybackViewEmpty.setVisibility(ImageView.VISIBLE);
				ivPlaybackViewEmpty.startAnimation(animation);
			}
			else
				ivPlaybackView.startAnimation(animation);
		}
		
		return true;
	}
	
	private void showScalePanelLoading()
	{
		ivScalePanelLoadingAnim.setVisibility(View.VISIBLE);
	}
	
	private void hideScalePanelLoading()
	{
		ivScalePanelLoadingAnim.setVisibility(View.GONE);
	}
	
	private void showVideoLoading(boolean froceReload)
	{
		LOG(TypeDefine.LL.V, "showVideoLoading(): StartAnimationFlag = " + StartAnimationFlag + ", froceReload = " + froceReload);
		// While a channel animation runs, the loading indicator only appears when forced.
		if(!StartAnimationFlag || froceReload){
			VideoLoadingFlag = true;

			LOG(TypeDefine.LL.V, "xxx LoadingAnimShow() firstDrawFlag = " + firstDrawFlag);

			LOG(TypeDefine.LL.V, "LoadingAnimShow()... VISIBLE!");
			ivVideoLoadingAnim.setVisibility(View.VISIBLE);

			// A forced reload clears every channel image unless back was just pressed. The back
			// flag is consumed either way.
			if(froceReload && BackPressedFlag==false){
				clearAllChImage();
			}
			BackPressedFlag = false;
		}
	}

	private void clearAllChImage() {
		try
		{
			// Channels with no sub view are skipped. Any exception is only logged.
			for(int ch : PlaybackCgiRecordData.VideoMultiChannels)
			{
				ImageView iv = findSubPlayView(ch);

				if(iv==null)
					continue;

				iv.setImageBitmap(null);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void hideVideoLoading()
	{
		LOG(TypeDefine.LL.V, "hideVideoLoading()");
		// The views may not be bound yet, so nothing is done until they are.
		if(ivVideoLoadingAnim != null)
		{
			VideoLoadingFlag = false;
			ivVideoLoadingAnim.setVisibility(View.INVISIBLE);
			
			if(flMultiChEmptyContainer != null && flMultiChEmptyContainer.isShown())
				hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 200);
		}
	}

	private void CalcStartTime()
	{
		sTime = StartTime;
		// The window end is start plus DLPlaybackAddMin minutes, e.g. one minute after sTime with
		// the default of 1.
		eTime = PelmetraLib.addMinute(sTime, DLPlaybackAddMin);
		LOG("sTime=" + sTime + ", eTime=" + eTime);
	}

	private void reInitParam()
	{
		// Exceptions are ignored, so a call before the views exist does nothing.
		try {
			if (IsCGIPB) {
				ivPbStatusPortrait.setImageResource(R.drawable.pbv_status_play);
				ivPbStatusLandscape.setImageResource(R.drawable.pbv_status_play);
			} else {
				ivPbStatusPortrait.setImageBitmap(null);
				ivPbStatusLandscape.setImageBitmap(null);
			}

			showPlayIcon(false);
		}
		catch (Exception e) { }
	}

	private void PB_AudioSwitch()
	{
		if(isAudioOn)
		{
			LOG(TypeDefine.LL.V, "Audio Off, AVCPB_DL_AVControl()");
			isAudioOn = false;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
		}
		else
		{
			LOG(TypeDefine.LL.V, "Audio On, AVCPB_DL_AVControl()");
			isAudioOn = true;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
		}

		if(o.IsSupportRtspPlayback)
			PB_AudioChannelSelect(true);
		else
			PB_AudioChannelSelect(false);
	}

	private void PB_AudioChannelSelect(boolean isLockView)
	{
		LOG(TypeDefine.LL.V, "PB_AudioChannelSelect() ChNum="+PBLibChNum+", isAudioOn="+isAudioOn+", AudioChannel="+AudioChannel);
		// Only one audio command at a time. The flag is not cleared here.
		if(IsAudioCmdFlag == true)
			return;

		IsAudioCmdFlag = true;

		// With a locked view on a single-sub-channel DVR or NVR, audio follows the video channel,
		// and 0 is sent when audio is off.
		if(isLockView && (o.IsDVR || o.IsNVR) && PlaybackCgiRecordData.getSubChannelNumbers() == 1) {
			PBLibController.setAudioChannel(PBLibChNum, isAudioOn, isAudioOn ? VideoChannel : 0, isLockView);
		}
		else
			PBLibController.setAudioChannel(PBLibChNum, isAudioOn, AudioChannel, isLockView);
	}

	private void PB_SetRtspAudioChCmd()
	{
		// Sent 500 ms later and skipped if the activity is finishing. Failures are ignored.
		PBLibTaskHandler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if(!isFinishing())
				{
					try
					{
						LOG(TypeDefine.LL.V, "PB_SetRtspAudioChCmd() AudioChannel="+ AudioChannel);
						PBLibController.SetRtspAudioChCmd();
					}
					catch (Exception e) { }
				}
			}
		}, 500);
	}

	private void PB_Pause()
	{
		PBLibController.setPause(PBLibChNum);
		IsPaused = true;
		PlayMode = 2;
		tmpRtspPbTime = 0;

		showPbStatusBySpeed(2, false);
		showPlayIcon(true);
	}

	private void PB_Stop()
	{
		PBLibController.setStop(PBLibChNum);
		// A stop also counts as paused, so PB_Fast and PB_Rewind do not step the mode from it.
		IsPaused = true;
		IsStop = true;
		PlayMode = 0;
		tmpRtspPbTime = 0;

		showPbStatusBySpeed(0, false);
		showPlayIcon(true);
	}

	private void PB_Play()
	{
		// A stopped non-CGI playback cannot resume, so it is reloaded from PlayTime.
		if(IsCGIPB == false && IsStop == true)
			ReStartLoadData(PlayTime, true);
		else
		{
			// Resuming from pause (PlayMode 2) skips this, so the resolution stays as it was
			// during the pause.
			if(o.IsSupportRtspPlayback && PlayMode != 2 && ivResolution.getVisibility() == View.VISIBLE)
			{
				ivResolution.setEnabled(true);
				ivResolution.setAlpha(1.0f);

				if(HighResolutionFlag)
					PBLibController.setPlayAndResolution(PBLibChNum, HighResolutionFlag, true);
				else
					PBLibController.setPlay(PBLibChNum);
			}
			else
				PBLibController.setPlay(PBLibChNum);
		}

		IsPaused = false;
		IsStop = false;
		tmpRtspPbTime = 0;

		// Under RTSP, PlayMode is set to 1 only when leaving pause. Otherwise the current mode and
		// icon are kept.
		if(o.IsSupportRtspPlayback == false || PlayMode == 2)
		{
			PlayMode = 1;
			showPbStatusBySpeed(1, false);
		}

		showPlayIcon(false);
	}

	private void PB_Fast()
	{
		LongClickFlag = false;

		boolean highResSwitch = false;
		
		// When paused or stopped the mode is not stepped, but the fast command is still sent.
		if(IsPaused == false)
		{
			int playMode = PlayMode;

			// step to the next fast forward speed
			switch(playMode)
			{
				case 0:
					if(o.IsSupportRtspPlayback)
						playMode = 17;
					break;
				case 1:
				case 9:
					if(o.IsSupportRtspPlayback)
						playMode = 17;
					else
						playMode = 6;
					break;
				case 6:
					playMode = 7;
					break;
				case 7:
					playMode = 8;
					break;
				case 8:
					playMode = 9;
					break;
				case 12:
				case 13:
				case 14:
				case 15:
				case 17:
				case 18:
					playMode = 6;
					break;
				default:
					break;
			}

			if(o.IsSupportRtspPlayback == false)
			{
				showPbStatusBySpeed(playMode, true);
			}
			else
			{
				if(ivResolution.getVisibility() == View.VISIBLE)
				{
					// High resolution is dropped while fast-forwarding when CGIPBCurrentPlayMode
					// is 1. highResSwitch tells the controller this happened.
					if(HighResolutionFlag && CGIPBCurrentPlayMode == 1)
					{
						PBLibController.setResolutionControl(PBLibChNum, !HighResolutionFlag, false);
						highResSwitch = true;
					}
				}
			
				// The resolution button stays disabled and dimmed until PB_Play re-enables it.
				ivResolution.setEnabled(false);
				ivResolution.setAlpha(0.5f);
			}

			IsPaused = false;
			IsStop = false;
		}

		tmpRtspPbTime = 0;
		PBLibController.setPlayFast(PBLibChNum, highResSwitch);
		showPlayIcon(true);
	}
	
	private void PB_Rewind()
	{
		LongClickFlag = false;

		boolean highResSwitch = false;
		
		if(IsPaused == false)
		{
			int playMode = PlayMode;

			// step to the next rewind speed
			switch(playMode)
			{
				case 0:
				{
					if(o.IsSupportRtspPlayback)
						playMode = 12;
					break;
				}
				case 1:
				case 6:
				case 7:
				case 8:
				case 9:
				case 15:
				case 17:
				case 18:
				{
					playMode = 12;
					break;
				}
				case 12:
				{
					playMode = 13;
					break;
				}
				case 13:
				{
					playMode = 14;
					break;
				}
				case 14:
				{
					playMode = 15;
					break;
				}
				default:
				{
					break;
				}
			}

			if(o.IsSupportRtspPlayback == false)
			{
				showPbStatusBySpeed(playMode, true);
			}
			else
			{
				if(ivResolution.getVisibility() == View.VISIBLE)
				{
					// High resolution is dropped while rewinding, as in PB_Fast.
					if(HighResolutionFlag && CGIPBCurrentPlayMode == 1)
					{
						PBLibController.setResolutionControl(PBLibChNum, !HighResolutionFlag, false);
						highResSwitch = true;
					}
				}
			
				ivResolution.setEnabled(false);
				ivResolution.setAlpha(0.5f);
			}

			IsPaused = false;
			IsStop = false;
		}

		tmpRtspPbTime = 0;
		PBLibController.setPlayRewind(PBLibChNum, highResSwitch);
		showPlayIcon(true);
	}

	private void showPbStatusBySpeed(int pbStatus, boolean setSpeed)
	{
		PlayMode = pbStatus;

		// The same mode code shows different labels with and without RTSP, e.g. 6 is "fast 4x"
		// under RTSP but plain "fast" without. A mode not listed leaves 0, which shows no image.
		int imageDrawable = 0;

		switch(pbStatus)
		{
			case 0:
				imageDrawable = R.drawable.pbv_status_stop;
				break;

			case 1:
				imageDrawable = R.drawable.pbv_status_play;
				break;

			case 2:
				imageDrawable = R.drawable.pbv_status_pause;
				break;

			case 6:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_fast_4x;
				else
					imageDrawable = R.drawable.pbv_status_fast;
				break;

			case 7:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_fast_8x;
				else
					imageDrawable = R.drawable.pbv_status_fast_4x;
				break;

			case 8:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_fast_16x;
				else
					imageDrawable = R.drawable.pbv_status_fast_8x;
				break;

			case 9:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_fast_32x;
				else
					imageDrawable = R.drawable.pbv_status_fast_16x;
				break;

			case 12:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_rewind_4x;
				else
					imageDrawable = R.drawable.pbv_status_rewind_2x;
				break;

			case 13:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_rewind_8x;
				else
					imageDrawable = R.drawable.pbv_status_rewind_4x;
				break;

			case 14:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_rewind_16x;
				else
					imageDrawable = R.drawable.pbv_status_rewind_8x;
				break;

			case 15:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_rewind_32x;
				else
					imageDrawable = R.drawable.pbv_status_rewind_16x;
				break;

			case 17:
				imageDrawable = R.drawable.pbv_status_fast;
				break;

			case 18:
				imageDrawable = R.drawable.pbv_status_rewind_2x;
				break;
		}

		ivPbStatusPortrait.setImageResource(imageDrawable);
		ivPbStatusLandscape.setImageResource(imageDrawable);

		if(setSpeed)
			checkPlaySpeed(4500);
	}

	private void ShowPbStatus()
	{
		int keepCurrentMode;
		// PlayMode is always synced to CGIPBCurrentPlayMode, even when keepPbStatus holds the icon
		// unchanged.
		keepCurrentMode = PlayMode = CGIPBCurrentPlayMode;

		if(keepPbStatus == false)
			showPbStatusBySpeed(keepCurrentMode, false);
	}

	private void showPlayIcon(boolean toPause)
	{
		// toPause true shows the play button, so the user can resume.
		if(toPause)
		{
			ivPbViewPlay.setVisibility(View.VISIBLE);
			ivPbViewPause.setVisibility(View.GONE);
		}
		else
		{
			ivPbViewPause.setVisibility(View.VISIBLE);
			ivPbViewPlay.setVisibility(View.GONE);
		}

		ShowLandPan(true);
	}
	
	private void CheckLandPan()
	{
		LOG(TypeDefine.LL.W, "CheckLandPan() -> v=" + rlPbController.getVisibility());
		// In landscape this toggles the controller. In portrait it is always shown.
		if(portrait_mode == false && rlPbController.getVisibility() == View.VISIBLE)
			HideLandPan(true);
		else
			ShowLandPan(true);
	}
	
	private boolean canPbControllerAnimation = true;
	private void ShowLandPanWithAnimation(int durationValue)
	{
		if(rlPbController.isShown() == false)
		{
			// On API 24 the controller appears at once without the slide. Otherwise it becomes
			// visible only when the slide ends.
			if(PelmetraLib.SDK_API_24)
			{
				rlPbController.setVisibility(View.VISIBLE);
				canPbControllerAnimation = true;
			}
			else
			{
				new SlideInUnderneathAnimation(rlPbController).setDuration(durationValue).setDirection(4).setListener(new AnimationListener()
				{
					@Override
					public void onAnimationEnd(com.pelmetra.Animation.Animation animation)
					{
						rlPbController.setVisibility(View.VISIBLE);
						canPbControllerAnimation = true;
					}
				}).animate();
			}
		}
	}
}

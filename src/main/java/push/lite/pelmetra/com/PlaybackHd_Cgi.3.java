package push.lite.pelmetra.com;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackTVideoFile;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;


public class PlaybackHd_Cgi implements TypeDefine {
	public PlaybackHd_CgiBase mCgiBase;
	public PlaybackHd mContext;

/************************************************************************
 * Member
 ************************************************************************/
	public static HashMap<String,List<PlaybackTVideoFile>> recordData;

	public static String StartTime;

	private boolean isSingleChannel;

	private Bitmap m_bmp;

	private int CGIPBCurrentPlayMode;
	private int PBLibChNum;
	private int VideoChannel, AudioChannel;

	// Layout
	private android.widget.RelativeLayout rlPlaybackStatus;
	private android.widget.ImageView ivPbStatusPortrait, ivPbStatusLandscape;
	private android.widget.ImageView ivPlaybackView;
	private android.widget.ImageView ivPBAudioSwitch;

	// Controller panel
	private android.widget.LinearLayout llPbControllerContainer;
	private android.widget.RelativeLayout rlControllerSwitchContainer,rlPbController;
	private android.widget.ImageView imgPbControllerSwitch;

	private android.widget.LinearLayout mCtrlBtnPanel;
	private android.widget.ImageView ivPbViewRewind;
	private android.widget.ImageView ivPbViewPause;
	private android.widget.ImageView ivPbViewPlay;
	private android.widget.ImageView ivPbViewFast;
	private android.widget.ImageView ivEvEnableBtn;
	private android.widget.ImageView ivEvTranscodeBtn;

	// Tmp
	private String sTime, eTime;

	// Audio
	private LiveAudio mLiveAudio;
	private Handler handlerPBAudio;
	private byte[][] AudioData;
	private int audio_add_index;
	private boolean PlayAudioFlag;
	private ByteBuffer AudioByteBuf;

	// boolean
	private boolean keepPbStatus =false;
	private boolean IsCGIPB =true;
	private boolean portrait_mode;
	private boolean StartAnimationFlag;

	private int PlayMode =0;
	private boolean IsPaused, IsStop;

	private boolean isAudioOn;
	private boolean TouchingBarFlag =false;
	private boolean LongClickFlag;
	private String PlayTime ="";

	private boolean canPbControllerAnimation =true;

	private LiveOO o;
	private Calendar lastUpdateTimeCal;

	private PlaybackCgiPBLibController PBLibController;

	private PlaybackHd_CgiBase.CaldroidSelectorCallback				callback;

	Handler poHandler;
	Handler m_handler;

	private void WavePbViewAnimation()
	{
		LOG(LL.V,"WavePbViewAnimation()...");
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.hd_chpanel_wave_small);
		ivPlaybackView.startAnimation(anim);
	}
	
	private void CalcStartTime() {
		sTime =StartTime;
		// The end time is one minute after StartTime.
		eTime =PelmetraLib.addMinute(StartTime, 1);
		LOG("sTime="+sTime+", eTime="+eTime);
	}
    
	private void reInitParam() {
		// Any exception from the image calls is ignored.
		try {
			if (IsCGIPB) {
				ivPbStatusPortrait.setImageResource(R.drawable.pbv_status_play);
				ivPbStatusLandscape.setImageResource(R.drawable.pbv_status_play);
			} else {
				ivPbStatusPortrait.setImageBitmap(null);
				ivPbStatusLandscape.setImageBitmap(null);
			}


			showPlayIcon(false);
		} catch (Exception e) {
			
		}
	}

	private void PB_AudioSwitch() {
		if(isAudioOn) {
			LOG(LL.V,"Audio Off, AVCPB_DL_AVControl()");
			isAudioOn =false;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
		} else {
			LOG(LL.V,"Audio On, AVCPB_DL_AVControl()");
			isAudioOn =true;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
		}
		PB_AudioChannelSelect();
	}

	private void PB_AudioChannelSelect() {
		LOG(LL.V,"PB_AudioChannelSelect() ChNum="+ PBLibChNum+", isAudioOn="+ isAudioOn+", AudioChannel="+ AudioChannel);
		PBLibController.setAudioChannel( PBLibChNum, isAudioOn, AudioChannel, false);
	}

	private void PB_Pause() {

		PBLibController.setPause( PBLibChNum);
		IsPaused =true;
		// Mode 2 maps to the pause icon in showPbStatusBySpeed.
		PlayMode =2;
		showPbStatusBySpeed(PlayMode, false);

		showPlayIcon(true);
	}

	private void PB_Stop() {

		PBLibController.setStop(PBLibChNum);

		// IsPaused is also set, so fast and rewind skip their speed change after a stop.
		IsPaused =true;
		IsStop =true;
		PlayMode =0;
		showPbStatusBySpeed(PlayMode, false);

		showPlayIcon(true);
	}

	private void PB_Play() {
		// A stopped non-CGI stream is reloaded from PlayTime instead of resumed.
		if(!IsCGIPB && IsStop)
			ReStartLoadData(PlayTime, true);
		else
			PBLibController.setPlay( PBLibChNum);

		IsPaused =false;
		IsStop =false;
		// Under RTSP only leaving pause sets mode 1, so a fast or rewind mode is kept.
		if(!o.IsSupportRtspPlayback || PlayMode ==2) {
			PlayMode =1;
			showPbStatusBySpeed(PlayMode, false);
		}

		showPlayIcon(false);
	}

	private void PB_Fast() {
		LongClickFlag =false;
		// While paused or stopped, the speed icon is left alone, but the fast command is still
		// sent.
		if(!IsPaused) {
			// Forward speeds cycle 6 -> 7 -> 8 -> 9 -> 6; play and rewind modes restart at 6
			int speed =PlayMode;
			switch (speed) {
				case 6: speed =7; break;
				case 7: speed =8; break;
				case 8: speed =9; break;

				case 1:
				case 17:
				case 18:
				case 9:
				case 12:
				case 13:
				case 14:
				case 15:
					speed =6;
					break;

				default:
					break;
			}

			// Under RTSP the computed speed is dropped and PlayMode keeps its old value, since
			// showPbStatusBySpeed is what stores it.
			if (!o.IsSupportRtspPlayback)
				showPbStatusBySpeed(speed, true);
			IsPaused =false;
			IsStop =false;
		}

		PBLibController.setPlayFast( PBLibChNum, false);

		showPlayIcon(true);
	}

	private void PB_Rewind() {
		LongClickFlag =false;
		// As with fast, paused or stopped skips the icon, and the rewind command is always sent.
		if(!IsPaused) {
			// Rewind speeds cycle 12 -> 13 -> 14 -> 15 -> 12; play and forward modes restart at 12
			int speed =PlayMode;
			switch (speed) {
				case 12: speed =13; break;
				case 13: speed =14; break;
				case 14: speed =15; break;

				case 1:
				case 17:
				case 18:
				case 6:
				case 7:
				case 8:
				case 9:
				case 15:
					speed =12;
					break;

				default:
					break;
			}

			if (!o.IsSupportRtspPlayback)
				showPbStatusBySpeed(speed, true);
			IsPaused =false;
			IsStop =false;
		}

		PBLibController.setPlayRewind( PBLibChNum, false);

		showPlayIcon(true);
	}

	private void showPbStatusBySpeed(int TargetPlayMode, boolean show) {
		// Storing PlayMode here is what makes the fast and rewind cycles advance on the next
		// press.
		PlayMode =TargetPlayMode;

		int resId;

		switch(PlayMode) {
			case 0:
				resId =R.drawable.pbv_status_stop; break;
			case 1:
				resId =R.drawable.pbv_status_play; break;
			case 2:
				resId =R.drawable.pbv_status_pause; break;

			case 6:
			case 17:
				resId =R.drawable.pbv_status_fast; break;
			case 7:
				resId =R.drawable.pbv_status_fast_4x; break;
			case 8:
				resId =R.drawable.pbv_status_fast_8x; break;
			case 9:
				resId =R.drawable.pbv_status_fast_16x; break;

			case 12:
			case 18:
				resId =R.drawable.pbv_status_rewind_2x; break;
			case 13:
				resId =R.drawable.pbv_status_rewind_4x; break;
			case 14:
				resId =R.drawable.pbv_status_rewind_8x; break;
			case 15:
				resId =R.drawable.pbv_status_rewind_16x; break;

			// Unknown modes use 0, which clears both status images.
			default:
				resId =0; break;
		}

		ivPbStatusPortrait.setImageResource(resId);
		ivPbStatusLandscape.setImageResource(resId);
		if(show)
			checkPlaySpeed(4500);
	}

	private void ShowPbStatus() {
		PlayMode =CGIPBCurrentPlayMode;
		// The device mode is always stored; keepPbStatus only holds back the icon.
		if(!keepPbStatus)
			showPbStatusBySpeed(PlayMode, false);
	}

	private void showPlayIcon(boolean show) {
		if(show) {
			ivPbViewPlay.setVisibility(View.VISIBLE);
			ivPbViewPause.setVisibility(View.GONE);
		} else {
			ivPbViewPause.setVisibility(View.VISIBLE);
			ivPbViewPlay.setVisibility(View.GONE);
		}
		ShowLandPan(true);
	}

	// Shows or hides the landscape controller panel
	private void CheckLandPan() {
		LOG(LL.W, "CheckLandPan() -> v="+rlPbController.getVisibility());
		if(!portrait_mode && rlPbController.getVisibility()==View.VISIBLE)
			HideLandPan(true);
		else
			ShowLandPan(true);
	}

	private void ShowLandPanWithAnimation( int duration) {
		if( !rlPbController.isShown())
		{
			// On API 24 and up the panel is shown directly, without the slide.
			if(PelmetraLib.SDK_API_24) {
				rlPbController.setVisibility(View.VISIBLE);
				canPbControllerAnimation =true;
			}
			else
			{
				new SlideInUnderneathAnimation(rlPbController)
					.setDuration(duration)
					.setDirection(4)
					.setListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
						// Visibility changes only when the slide ends, together with the flag.
						rlPbController.setVisibility(View.VISIBLE);
						canPbControllerAnimation =true;
					}
				}).animate();
			}
		}
	}

	private void HideLandPanWithAnimation(int duration) {
		if( rlPbController.isShown()) {
			if(PelmetraLib.SDK_API_24) {
				rlPbController.setVisibility(View.GONE);
				canPbControllerAnimation =true;
			}
			else
			{
				new SlideOutUnderneathAnimation(rlPbController)
					.setDuration(duration)
					.setDirection(4)
					.setListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
						rlPbController.setVisibility(View.GONE);
						canPbControllerAnimation =true;
					}
				}).animate();
			}
		}
	}

	private void HideLandPan(boolean isHideStatus) {
		if( !portrait_mode)
		{
			// The flag is false while a slide runs and is set back only when that slide ends.
			if( canPbControllerAnimation) {
				imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up);
				LOG(LL.V,"imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up)");

				if (rlPbController.isShown()) {
					canPbControllerAnimation =false;
					if(isHideStatus)
						rlPlaybackStatus.setVisibility(View.GONE);
					HideLandPanWithAnimation( 200);
				}
			} else {
				// Animation still running, retry later
				Message msg =new Message();
				// Message 1 re-enters with isHideStatus in obj after 300 ms.
				msg.what =1;
				msg.obj =isHideStatus;
				poHandler.sendMessageDelayed(msg,300);
			}
		} else {
			// In portrait, both panels are hidden at once without animation.
			rlPlaybackStatus.setVisibility(View.GONE);
			rlPbController.setVisibility(View.GONE);
		}
	}

	private void ShowLandPan(boolean bStart) {
		// Only a landscape call with bStart false passes 5000; every call in this class passes
		// true.
		if( !portrait_mode && !bStart)
		{
			showPan(5000);
		}
		else
		{
			showPan(0);
		}
	}

	public void _UpdateTextView(String strTextView) {
		// Updates are dropped while the start animation runs.
		if(StartAnimationFlag)
			return;
		Message msg = new Message();
		msg.what = 888;
		msg.obj = strTextView;
		m_handler.sendMessage(msg);
	}

	public void _UpdateImage(Bitmap bData, int ChannelIndex) {
		if(StartAnimationFlag)
			return;
		// With one channel, the frame is kept in m_bmp for message 890. Otherwise the frame and
		// channel travel in message 899, and indexes of 0 or less are dropped.
		if (isSingleChannel == true) {
			m_bmp = bData;
			m_handler.sendEmptyMessage(890);
		} else {
			if (ChannelIndex >0 && !isSingleChannel) {
				Message msg = new Message();
				msg.what = 899;
				msg.arg1 = ChannelIndex;
				msg.obj = bData;
				m_handler.sendMessage(msg);
			} else {
				LOG(LL.W,"VideoChannel="+ VideoChannel+", bSubChannel="+ ChannelIndex
						+" so pass!!!");
			}
		}
	}

	public void _UpdateInitImageSize() {
		m_handler.sendEmptyMessage(895);
	}

	public void _UpdatePlayMode(int nPlayMode) {
		LOG(LL.V,"_UpdatePlayMode(): nCGIPBCurrentPlayMode = "+ nPlayMode );
		if(StartAnimationFlag)
			return;

		// Device play modes are kept only for CGI playback.
		if (IsCGIPB == true) {
			CGIPBCurrentPlayMode =nPlayMode;
			m_handler.sendEmptyMessage(891);
		}
	}

	public void _UpdateAudio(int bufferSize, ByteBuffer buffer) {
		if(StartAnimationFlag)
			return;

		try {
			// The player is built once, on the first frame, from the controller's rates and this
			// frame's size.
			if (PlayAudioFlag == false) {
				mLiveAudio = new LiveAudio();
				if (mLiveAudio.init(PBLibController.GetAudioSamplesPerSec(), PBLibController.GetAudioBitsPerSample(), bufferSize) == false) {
					PelmetraLib.showToast(mContext, "Initial Audio failed!");
					finish();
					// Throwing after finish() skips storing this frame; the catch only prints the
					// exception.
					throw new Exception("");
				}
				PlayAudioFlag = true;
			}

			// duplicate() has its own position, so reading the frame leaves the caller's buffer
			// position untouched.
			AudioByteBuf = buffer.duplicate();
			byte[] audioByte = new byte[bufferSize];
			// AudioData needs at least 3 slots, because the index below wraps modulo 3.
			AudioData[audio_add_index] = audioByte;
			AudioByteBuf.get(audioByte, 0, bufferSize);

			// Ring buffer of 3 audio frames
			audio_add_index = (audio_add_index + 1) % 3;

			Message msg = new Message();
			// The message code carries the frame size, not a command.
			msg.what = bufferSize;
			handlerPBAudio.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void _PlayForwardEnd() {
		m_handler.sendEmptyMessage(1);
	}

	public void _CanShowAudio() {
		m_handler.sendEmptyMessage(1002);
	}

	public void _ErrNoRecordData() {
		m_handler.sendEmptyMessage(101);
	}

	public void _ErrNoHddSize() {
		m_handler.sendEmptyMessage(102);
	}

	public void _PlayRewindEnd() {
		m_handler.sendEmptyMessage(2);
	}

	public void _PlayDownloadEnd() {
		m_handler.sendEmptyMessage(1001);
	}

	/**
	 * Returns the next free backup number for this camera and channel, or -1 when there is no SD
	 * card or the folder cannot be listed. Names are "<cameraName>_<VideoChannel>_<n>.avc". The
	 * count rises only while the sorted numbers match it, so files 0, 1 and 3 give 2.
	 */
	private int chkEagleEyesBackupDir(String cameraName) {
		if (Environment.getExternalStorageState().equals("removed")) {
			PelmetraLib.showToast(mContext, "No SD-Card.");
			return -1;
		}

		String sdcardPath = PelmetraLib.getFolderPath(mContext,"action=backup&createFolder=true");

		File f = new File(sdcardPath);

		String prefix = cameraName + "_" + VideoChannel + "_";

		String[] fileNames = f.list();
		int x;
		int maxNo;
		try {
			// A null listing makes the sort throw, which returns -1.
			Arrays.sort(fileNames); // sort filename in ascend order
			x = 0;
			maxNo = 0;
		} catch (Exception e) {
			return -1;
		}
		for (; x < fileNames.length; x++) {
			if (fileNames[x].substring(fileNames[x].length() - 4,
					fileNames[x].length()).equals(".avc") && fileNames[x].indexOf(prefix) != -1) {

				String namePart2 = fileNames[x].replace(prefix, "").replace(".avc", "");

				try {
					if (maxNo == Integer.parseInt(namePart2))
						maxNo++;
				} catch (Exception e1) {
					// A non-numeric suffix seen before any match turns the result into -1.
					if (maxNo == 0)
						maxNo = -1;
					LOG(LL.E,"chkEagleEyesBackupDir e=" + e1.toString());
				}
			}
		}
		return maxNo;
	}

	private void PrepareTimerBarPanel(){

		llPbControllerContainer = (android.widget.LinearLayout) findViewById(R.id.llPbControllerContainer);

		rlPbController = (android.widget.RelativeLayout) findViewById(R.id.rlPbController);
		rlPbController.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN
						|| event.getAction()==MotionEvent.ACTION_MOVE) {
					ShowLandPan(true);
				}
				// Returning false leaves the touch for other handlers.
				return false;
			}
		});

		rlControllerSwitchContainer = (android.widget.RelativeLayout) findViewById(R.id.rlControllerSwitchContainer);

		imgPbControllerSwitch = (android.widget.ImageView) findViewById(R.id.imgPbControllerSwitch);
		imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckLandPan();
			}
		});

		mCtrlBtnPanel = (android.widget.LinearLayout) findViewById(R.id.mCtrlBtnPanel);

		ivPbViewRewind = (android.widget.ImageView) findViewById(R.id.ivPbViewRewind);
		ivPbViewRewind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Rewind();
			}
		});
		// Rewind is enabled only for CGI playback.
		if(!IsCGIPB)
			ivPbViewRewind.setEnabled(false);

		ivPbViewPause = (android.widget.ImageView) findViewById(R.id.ivPbViewPause);
		ivPbViewPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PB_Pause();
			}
		});

		ivPbViewPlay = (android.widget.ImageView) findViewById(R.id.ivPbViewPlay);
		ivPbViewPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Play();
			}
		});

		ivPbViewFast = (android.widget.ImageView) findViewById(R.id.ivPbViewFast);
		ivPbViewFast.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Fast();
			}
		});
		// Fast is enabled only for CGI playback.
		if(!IsCGIPB)
			ivPbViewFast.setEnabled(false);

		ivEvEnableBtn = (android.widget.ImageView) findViewById(R.id.ivEvEnableBtn);
		ivEvEnableBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetEditVideoEn();
			}
		});
		ivEvEnableBtn.setVisibility(View.GONE);

		ivEvTranscodeBtn = (android.widget.ImageView) findViewById(R.id.ivEvTranscodeBtn);
		ivEvTranscodeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowLandPan(true);
				EditVideoOkToTranscode();
			}
		});
		ivEvTranscodeBtn.setVisibility(View.GONE);


		// The static recordData is handed over only when it has entries.
		if (recordData!= null && recordData.size()>0) {

			LOG(LL.V,"Got recordData size() = "+ recordData.size());

			mCgiBase.setAllRacordData( PlaybackHd_Cgi.recordData);
		}

		callback = new PlaybackHd_CgiBase.CaldroidSelectorCallback() {
			@Override
			public void getDataByMonth(int year,int month) {
			}

			@Override
			public void getDataByDate(int year, int month, int day) {
				LOG( LL.V, "getDataByDate: year = " + year + ", month = " + month + ", day = " + day);
				loadDateData(year, month, day, false);
			}

			@Override
			public void selectTimeChange(int year, int month, int day, int hour, int minute, int second) {
				TouchingBarFlag = true;
			}

			@Override
			public void sendCurrentSelectTime(int year, int month, int day, int hour, int minute, int second) {
				LOG( LL.V, "sendCurrentSelectTime( "+ year+"/"+ month+"/"+ day+" "+ hour+ ":"+ minute+ ":"+ second+ ")");
				TouchingBarFlag = false;

				if(mCgiBase==null)
					return;

				if(!mCgiBase.isEditVideo) {
					String startTime = genSDateTime(year, month, day, hour, minute, second);
					// Only a new, non-empty time restarts playback, and the view is cleared first.
					if (!PlayTime.equals(startTime)) {
						if(!startTime.equals("")) {
							ShowLandPan(true);
							ivPlaybackView.setImageBitmap(null);
							ReStartLoadData(startTime, true);
						}
					}

					// Reload the day's data when the selected time is past the last update
					if (lastUpdateTimeCal != null) {
						Calendar calendar = Calendar.getInstance();
						// The callback month is 1-based and Calendar's is 0-based, so month 3 is
						// set as 2.
						calendar.set(year, month - 1, day, hour, minute, second);
						if (calendar.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()) {
							loadDateData(year, month, day, true);
						}
					}
				}
			}

			@Override
			public void disableScalePanel(boolean isDisable) {
			}
		};
		mCgiBase.setTimeSelectorCallback(callback);
	}
}

package com.pelmetra.playback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.Base64Coder;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.LiveAudio;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine
{
	public static LiveOO o;
	public static int VideoChannel = 0;
	private boolean IsPaused;
	public static int PlayMode = 0;
	private boolean isDeleteMode = false;
	private boolean isSelectAudioMode = false;
	private boolean isAudioOn = false;
	private boolean PlayAudioFlag;
	private LiveAudio mLiveAudio;
	private ImageView ivPlaybackView;
	private FrameLayout flMultiChEmptyBoxes, playbackContainerMultiChannel;
	private RelativeLayout rlControllerSwitchContainer;
	private int NVR_CUT_PANEL = 41;
	private boolean portrait_mode, bInitLoadingFlag;
	private boolean ForceReLayout = false;
	private boolean MustRemoveAllViews = false;
	private boolean BackPressedFlag = false;
	private int PBLibChNum;

	private ByteBuffer AudioByteBuf;
	private Bitmap m_bmp;
	private Bitmap[] arrIMG;
	private boolean IsHomeKey = true;
	private boolean Reload = false;
	private String PlayTime = "";
	private boolean PollStreamingFlag = false;
	private ImageView ivPBAudioSwitch;
	private boolean isSingleChannel;
	private HashMap<Integer, chInfo> allChInfo;
	private boolean firstDrawFlag = true;
	private boolean GoDownloadFlag = false;
	private Context mContext;
	private PlaybackCgiPBLibController PBLibController;
	static Activity activity;

	Handler nattTimesupHandler;
	Handler showErrToastHandler;

	private void OnClickCutButton(int sCutId, boolean IsNeedCheckNextCut)
	{
		// Callers that pass false skip both the validity check and the relayout below, so they
		// must refresh the view themselves.
		if (IsNeedCheckNextCut && !nextCutValid(sCutId))
			return;

		switch (sCutId)
		{
			case R.id.imgBtn2CH:
				NVR_CUT_BASE = 2;
				// The 2-cut layout always rebuilds every view. Other layouts rebuild them only
				// when leaving the 6-cut grid.
				if (MultiChannel_Num != 2)
				{
					MustRemoveAllViews = true;
					NVR_CUT_PANEL = 21;
					MultiChannel_Num = 2;
					MultiChannel_Col = 1;
					MultiChannel_Row = 2;
					ForceReLayout = true;
					setChInfo();
				}
				break;
			case R.id.imgBtn4CH:
				NVR_CUT_BASE = 4;
				if (MultiChannel_Num != 4)
				{
					if (MultiChannel_Num == 6)
					{
						MustRemoveAllViews = true;
					}
					NVR_CUT_PANEL = 41;
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
					ForceReLayout = true;
					setChInfo();
				}
				else
				{
					// Tapping the cut button that is already active pages through the channels
					// instead of changing layout, but only for RTSP playback in multi-channel view
					// with more channels than one page holds. Otherwise nothing changes and
					// ForceReLayout stays as it was.
					if (o.IsSupportRtspPlayback && !isSingleChannel)
					{
						if (o.VideoChNum > 4)
						{
							// Panel numbers are the cut base times ten plus the page, so 41 is the
							// first 4-cut page. The next page exists only if channels remain past
							// the current one and wraps to 41 otherwise. With VideoChNum 10 the
							// cycle is 41, 42, 43, 41.
							if (NVR_CUT_PANEL == 41)
							{
								NVR_CUT_PANEL = 42;
							}
							else if (NVR_CUT_PANEL == 42)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 8) ? 43 : 41;
							}
							else if (NVR_CUT_PANEL == 43)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 12) ? 44 : 41;
							}
							else if (NVR_CUT_PANEL == 44)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 16) ? 45 : 41;
							}
							else if (NVR_CUT_PANEL == 45)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 20) ? 46 : 41;
							}
							else if (NVR_CUT_PANEL == 46)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 24) ? 47 : 41;
							}
							else if (NVR_CUT_PANEL == 47)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 28) ? 48 : 41;
							}
							else if (NVR_CUT_PANEL == 48)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 32) ? 49 : 41;
							}
							else if (NVR_CUT_PANEL == 49)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 36) ? 50 : 41;
							}
							else if (NVR_CUT_PANEL == 50)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 40) ? 51 : 41;
							}
							else if (NVR_CUT_PANEL == 51)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 44) ? 52 : 41;
							}
							else if (NVR_CUT_PANEL == 52)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 48) ? 53 : 41;
							}
							else if (NVR_CUT_PANEL == 53)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 52) ? 54 : 41;
							}
							else if (NVR_CUT_PANEL == 54)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 56) ? 55 : 41;
							}
							else if (NVR_CUT_PANEL == 55)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 60) ? 56 : 41;
							}
							else
							{
								NVR_CUT_PANEL = 41;
							}
							MultiChannel_Num = 4;
							MultiChannel_Col = 2;
							MultiChannel_Row = 2;
							ForceReLayout = true;
							setChInfo();
						}
					}
				}
				break;
			case R.id.imgBtn6CH:
				NVR_CUT_BASE = 6;
				if (MultiChannel_Num != 6)
				{
					MustRemoveAllViews = true;
					NVR_CUT_PANEL = 61;
					MultiChannel_Num = 6;
					// The 6-cut grid depends on orientation: 2 columns by 3 rows in portrait, 3 by
					// 2 in landscape.
					MultiChannel_Col = portrait_mode ? 2 : 3;
					MultiChannel_Row = portrait_mode ? 3 : 2;
					ForceReLayout = true;
					setChInfo();
				}
				else
				{
					if (o.IsSupportRtspPlayback && !isSingleChannel)
					{
						if (o.VideoChNum > 6)
						{
							// The same paging for 6-cut, six channels per page. With VideoChNum 14
							// the cycle is 61, 62, 63, 61.
							if (NVR_CUT_PANEL == 61)
							{
								NVR_CUT_PANEL = 62;
							}
							else if (NVR_CUT_PANEL == 62)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 12) ? 63 : 61;
							}
							else if (NVR_CUT_PANEL == 63)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 18) ? 64 : 61;
							}
							else if (NVR_CUT_PANEL == 64)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 24) ? 65 : 61;
							}
							else if (NVR_CUT_PANEL == 65)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 30) ? 66 : 61;
							}
							else if (NVR_CUT_PANEL == 66)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 36) ? 67 : 61;
							}
							else if (NVR_CUT_PANEL == 67)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 42) ? 68 : 61;
							}
							else if (NVR_CUT_PANEL == 68)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 48) ? 69 : 61;
							}
							else if (NVR_CUT_PANEL == 69)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 54) ? 70 : 61;
							}
							else if (NVR_CUT_PANEL == 70)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 60) ? 71 : 61;
							}
							else
							{
								NVR_CUT_PANEL = 61;
							}
							MultiChannel_Num = 6;
							MultiChannel_Col = portrait_mode ? 2 : 3;
							MultiChannel_Row = portrait_mode ? 3 : 2;
							ForceReLayout = true;
							setChInfo();
						}
					}
				}
				break;
			case R.id.imgBtn9CH:
				NVR_CUT_BASE = 9;
				if (MultiChannel_Num != 9)
				{
					if (MultiChannel_Num == 6)
					{
						MustRemoveAllViews = true;
					}
					NVR_CUT_PANEL = 91;
					MultiChannel_Num = 9;
					MultiChannel_Col = 3;
					MultiChannel_Row = 3;
					ForceReLayout = true;
					setChInfo();
				}
				else
				{
					if (o.IsSupportRtspPlayback && !isSingleChannel)
					{
						if (o.VideoChNum > 9)
						{
							// The 9-cut paging stops at 98, so channels past 72 are never paged
							// to.
							if (NVR_CUT_PANEL == 91)
							{
								NVR_CUT_PANEL = 92;
							}
							else if (NVR_CUT_PANEL == 92)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 18) ? 93 : 91;
							}
							else if (NVR_CUT_PANEL == 93)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 27) ? 94 : 91;
							}
							else if (NVR_CUT_PANEL == 94)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 36) ? 95 : 91;
							}
							else if (NVR_CUT_PANEL == 95)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 45) ? 96 : 91;
							}
							else if (NVR_CUT_PANEL == 96)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 54) ? 97 : 91;
							}
							else if (NVR_CUT_PANEL == 97)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 63) ? 98 : 91;
							}
							else
							{
								NVR_CUT_PANEL = 91;
							}
							MultiChannel_Num = 9;
							MultiChannel_Col = 3;
							MultiChannel_Row = 3;
							ForceReLayout = true;
							setChInfo();
						}
					}
				}
				break;
			case R.id.imgBtn16CH:
				NVR_CUT_BASE = 16;
				if (MultiChannel_Num != 16)
				{
					if (MultiChannel_Num == 6)
					{
						MustRemoveAllViews = true;
					}
					NVR_CUT_PANEL = 161;
					MultiChannel_Num = 16;
					MultiChannel_Col = 4;
					MultiChannel_Row = 4;
					ForceReLayout = true;
					setChInfo();
				}
				else
				{
					if (o.IsSupportRtspPlayback && !isSingleChannel)
					{
						if (o.VideoChNum > 16)
						{
							// The 16-cut paging stops at 164, covering at most 64 channels.
							if (NVR_CUT_PANEL == 161)
							{
								NVR_CUT_PANEL = 162;
							}
							else if (NVR_CUT_PANEL == 162)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 32) ? 163 : 161;
							}
							else if (NVR_CUT_PANEL == 163)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 48) ? 164 : 161;
							}
							else
							{
								NVR_CUT_PANEL = 161;
							}
							MultiChannel_Num = 16;
							MultiChannel_Col = 4;
							MultiChannel_Row = 4;
							ForceReLayout = true;
							setChInfo();
						}
					}
				}
				break;
			default:
				break;
		}

		Log.d("BBB", "clickPlaybackButton Col x Row = " + MultiChannel_Col + " x " + MultiChannel_Row + ", size=" + allChInfo.size());
		if (IsNeedCheckNextCut)
		{
			if (ivPlaybackView.isShown() || ForceReLayout)
			{
				backToMultiChannel(ForceReLayout);
			}

			// The controller switch bar exists only in landscape and is hidden while delete or
			// audio-select mode is active.
			if (portrait_mode == false)
			{
				rlControllerSwitchContainer.setVisibility((isDeleteMode || isSelectAudioMode) ? View.GONE : View.VISIBLE);
			}
		}
	}

	private boolean PBDestroy(boolean RESET_PBCGI)
	{
		try
		{
			LOG(LL.V, "PBCgi Destroy....");
			if (PBLibController != null)
			{
				LOG("go stop()  Channel=" + PBLibChNum);
				PBLibController.setTermination(PBLibChNum, GoDownloadFlag);
			}

			// With RTSP playback a false argument only stops the library channel and keeps audio
			// and buffers for a resume. Without RTSP, or when true, everything is reset.
			if (RESET_PBCGI || !o.IsSupportRtspPlayback)
			{
				firstDrawFlag = true;
				PlayAudioFlag = false;
				if (mLiveAudio != null)
				{
					mLiveAudio.release();
					LOG(LL.V, "mLiveAudio.release();");
				}

				if (isAudioOn)
				{
					isAudioOn = false;
					ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
				}

				AudioByteBuf = null;
				m_bmp = null;
			}
			return true;
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(this, "PBDestroy()", e);
			// Errors are logged and reported as false, never thrown.
			return false;
		}
	}

	public void GoFinish()
	{
		// With RTSP, leaving is ignored until the library has a login response.
		if (o != null && o.IsSupportRtspPlayback && PBLibController != null)
			if (!PBLibController.IsHasLoginResponse())
				return;

		IsHomeKey = false;
		finish();
	}

	private void GoFinishKill()
	{
		PelmetraLib.NewAlertDialogBuilder(mContext).setTitle(R.string.alert).setMessage(R.string.msg_unknown_err).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				PelmetraLib.KillMyProcess();
			}
		}).show();
	}

	@Override
	public void finish()
	{
		// This clears the static activity, so GoActivityFinish must not be called after finish has
		// run.
		super.finish();
		LOG(LL.V, "PBCgi finish()!!");
		activity = null;
		setDoFinish(true);
		PBDestroy(true);
		PelmetraLib.TranslateAnimation(this, false);
	}

	@Override
	public void onBackPressed()
	{
		// Back first leaves delete or audio-select mode. Next it returns from a single channel to
		// the grid. Only then does it leave the activity.
		if (isDeleteMode || isSelectAudioMode)
		{
			isDeleteMode = false;
			isSelectAudioMode = false;
			Log.d("BBB", "FFF onBackPressed() >>>  showPlaybackByMode()");
			showPlaybackByMode();
			ShowLandPan(true);
		}
		else if (isSingleChannel && o.VideoChNum > 1)
		{
			if (o.IsSupportRtspPlayback)
				BackPressedFlag = true;
			backToMultiChannel(false);
		}
		else
		{
			if (o.IsSupportRtspPlayback && PBLibController != null)
				if (!PBLibController.IsHasLoginResponse())
					return;

			IsHomeKey = false;
			super.onBackPressed();
		}

	}

	public void onResume()
	{
		super.onResume();
		LOG(LL.V, "PBCgi onResume()!!");

		// Reset on every resume so that onStop treats any exit not made through GoFinish or back
		// as leaving the app, and finishes.
		IsHomeKey = true;

		// Playback restarts after returning from a download only if it was paused or in PlayMode
		// 2. The one-second delay applies to RTSP only.
		if (GoDownloadFlag && (IsPaused || PlayMode == 2))
		{
			if (o.IsSupportRtspPlayback)
			{
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						PB_Play();
					}
				}, 1000);
			}
		}

		// Reload is set by every onPause, so each resume reloads data at PlayTime.
		if (Reload)
		{
			Reload = false;
			ReStartLoadData(PlayTime, false);
		}
		// Cleared only after the check above has used it.
		if (GoDownloadFlag)
			GoDownloadFlag = false;

		if (bInitLoadingFlag)
		{
			bInitLoadingFlag = false;
			showLoadingDialog(true);
		}

	}

	public void onPause()
	{
		super.onPause();
		LOG(LL.V, "PBCgi onPause()!!");

		Reload = true;
		if (GoDownloadFlag)
		{
			PBDestroy(false);
		}
		// Saved so the selected time survives the pause.
		PlaybackCgiRecordData.CurrentPlayTime = getCurrentSelectTimeInMillis();
	}

	public void onStop()
	{
		super.onStop();
		LOG(LL.V, "PBCgi onStop()!!");
		if (IsHomeKey)
		{
			PlaybackCalendar.closePBCalendarFlag = true;
			finish();
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
		LOG(LL.V, "PBCgi onDestroy()!!");
		PollStreamingFlag = false;
	}

	private void updatePlaybackContainerMultiChannelLayout()
	{
		if (playbackContainerMultiChannel != null)
			playbackContainerMultiChannel.requestLayout();
	}

	private static int MultiChannel_Col = 2;
	private static int MultiChannel_Row = 2;
	private static int MultiChannel_Num = 4;
	private int NVR_CUT_BASE = 4;

	private void SetEmptyImageCut(int CH, int videoType)
	{
		View ItemView;
		ImageView IVItemEmpty;
		int id;
		// Shift one cut base forward for video type 25, backward otherwise
		int maxchbase = (videoType == 25) ? NVR_CUT_BASE : -NVR_CUT_BASE;

		for (Map.Entry<Integer, chInfo> entry : allChInfo.entrySet())
		{
			id = entry.getValue().id;
			ItemView = flMultiChEmptyBoxes.findViewById(id);
			if (ItemView == null)
				continue;

			IVItemEmpty = (ImageView) ItemView.findViewById(R.id.ivChItemEmpty);
			if (IVItemEmpty == null)
				continue;
			// VideoMultiChannels holds 1-based indexes into arrIMG, and 0 means no video, so the
			// box is hidden. Example: id 3, cut base 4, type 25 reads slot 7.
			final int ch_offset = id + maxchbase;

			if (PlaybackCgiRecordData.VideoMultiChannels[ch_offset] > 0 && ch_offset < arrIMG.length)
			{
				IVItemEmpty.setVisibility(View.VISIBLE);
				Bitmap bmp = arrIMG[PlaybackCgiRecordData.VideoMultiChannels[ch_offset] - 1];
				if (bmp != null)
					IVItemEmpty.setImageBitmap(bmp);
			}
			else
			{
				IVItemEmpty.setVisibility(View.GONE);
			}
		}
	}

	class chInfo
	{
		int id;
		int xWeight, yWeight;
	}

	/**
	 * Only the first maxch map entries are checked, and a value counts only if it lies in
	 * 1..maxch. With maxch 4, {0, 0, 5, 2} is true because of the 2.
	 */
	private boolean isFirstCutbaseHaveVideo(int[] ChMap, int maxch)
	{
		int CH_var;
		boolean isVideoExist = false;
		for (int i = 0; i < ChMap.length; i++)
		{
			if (i >= maxch)
				break;
			CH_var = ChMap[i];
			if (CH_var >= 1 && CH_var <= maxch)
			{
				isVideoExist = true;
				break;
			}
		}
		return isVideoExist;
	}

	public void _RtspUpdateVCoverStatus(String strMessage)
	{
	}

	private boolean isNATTMode()
	{
		boolean bIsNAT = false;
		if (o != null)
		{
			if (o.IsCloud || o.IsQRCode)
			{
				// NAT traversal applies only to cloud or QR-code devices with LoginMethod 3.
				bIsNAT = (o.LoginMethod == 3);
			}
		}
		return bIsNAT;
	}

	private class PollStreamingTask extends AsyncTask<Integer, Integer, String>
	{
		protected String doInBackground(Integer... params)
		{
			// The task starts its own thread and returns at once. Polling runs once a second until
			// onDestroy clears the flag or a line drop is reported. A drop sends message 1013
			// once.
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						Thread.sleep(1000);
						PollStreamingFlag = true;
						while (PollStreamingFlag)
						{
							if (!DeviceList.nattLineDrop.equals(""))
							{
								nattTimesupHandler.sendEmptyMessage(1013);
								break;
							}
							else
							{
								Thread.sleep(1000);
							}
						}
					}
					catch (Exception e)
					{
						LOG(LL.E, e.getMessage());
					}
				}
			}).start();
			return null;
		}
	}

	private long getTimeInMillis(int year, int month, int day, int hour, int minute, int second)
	{
		Calendar calendar = Calendar.getInstance();

		// month is 1-based while Calendar months are 0-based. Milliseconds are not set and keep
		// the current time's value.
		calendar.set(year, month - 1, day, hour, minute, second);

		return calendar.getTimeInMillis();
	}

	private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String>
	{
		protected String doInBackground(Integer... params)
		{
			try
			{
				String API = "https://payment.vendor.example/cgi-bin/pay.cgi?action=get_device_account";
				String encodedPassword = URLEncoder.encode(String.valueOf(PelmetraLib.pref_cloud_password), "UTF-8");
				API += "&account_id=" + URLEncoder.encode(String.valueOf(PelmetraLib.pref_cloud_username), "UTF-8");
				API += "&password=" + encodedPassword;
				API += "&UUID=" + URLEncoder.encode(String.valueOf(o.co.uuid), "UTF-8");
				// The password is masked before logging.
				LOG(LL.V, "CloudGetDevAccTask uriAPI=" + API.replace("&password=" + encodedPassword, "&password=***"));
				String strResult = PelmetraLib.GetHttpsResponse(API);
				return strResult;
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e);
				return null;
			}
		}

		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(LL.I, "CloudGetDevAccTask strResult= " + strResult);
				// A first response line of "0" means success. Anything else, a null result or an
				// exception falls through to the error toast.
				if (strResult != null && strResult.split("\n")[0].equals("0"))
				{
					o.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
					o.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
					// LoginAuth is the Base64 of "user:password", rebuilt here from the fetched
					// credentials.
					o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
					PBLibController.setLiveOO(o);
					setSubChannelToPBLibController(false);
					return;
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e);
			}
			showErrToastHandler.sendEmptyMessage(R.string.downFail);
		}
	}

	public static class ViewGroupUtils
	{
		/**
		 * This assumes the parent is a ViewGroup; a null parent passes through.
		 */
		public static ViewGroup getParent(View view)
		{
			return (ViewGroup) view.getParent();
		}

		public static void removeView(View view)
		{
			ViewGroup parent = getParent(view);

			if (parent != null)
			{
				parent.removeView(view);
			}
		}

		public static void replaceView(View current, View newView)
		{
			ViewGroup parent = getParent(current);
			if (parent == null)
				return;

			// The index is read before removal so newView takes the same slot. newView is detached
			// first because a View can have only one parent.
			final int index = parent.indexOfChild(current);
			removeView(current);
			removeView(newView);
			parent.addView(newView, index);
		}
	}

	private void updateInfo_FromLive()
	{
		// A cut base of 1 means a single channel came from live view. It picks the smallest grid
		// that fits VideoChNum.
		if (NVR_CUT_BASE == 1)
		{
			int clickBtn = 0;
			if (o.VideoChNum < 6)
				clickBtn = R.id.imgBtn4CH;
			else if (o.VideoChNum < 8)
				clickBtn = R.id.imgBtn6CH;
			else if (o.VideoChNum < 12)
				clickBtn = R.id.imgBtn9CH;
			else
			{
				NVR_CUT_BASE = 16;
				// Picks the 16-cut page holding VideoChannel; channel 20 gives panel 162. Channel
				// 0 or anything above 48 lands on 164.
				if (VideoChannel > 0 && VideoChannel < 17)
					NVR_CUT_PANEL = 161;
				else if (VideoChannel > 16 && VideoChannel < 33)
					NVR_CUT_PANEL = 162;
				else if (VideoChannel > 32 && VideoChannel < 49)
					NVR_CUT_PANEL = 163;
				else
					NVR_CUT_PANEL = 164;
				MultiChannel_Num = 16;
				MultiChannel_Col = 4;
				MultiChannel_Row = 4;
				ForceReLayout = true;
				setChInfo();
			}
			// For 16 channels or more clickBtn stays 0, which hits the default branch, so only the
			// state set just above applies.
			OnClickCutButton(clickBtn, false);
		}
	}

	public static boolean isDoFinish()
	{
		return isDoFinishFlag;
	}

	public static void setDoFinish(boolean isDoFinishFlag)
	{
		PlaybackCgi.isDoFinishFlag = isDoFinishFlag;
	}

	/**
	 * This starts true until the playback screen sets it otherwise. finish() sets it back to true.
	 */
	static boolean isDoFinishFlag = true;

	public static void GoActivityFinish()
	{
		activity.finish();
	}
}

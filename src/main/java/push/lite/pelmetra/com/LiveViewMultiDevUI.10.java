package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewpager.widget.ViewPager;
import com.pelmetra.widget.KScrollView;
import java.util.ArrayList;

public class LiveViewMultiDevUI extends Activity implements TypeDefine {

	// ===============
	// Variable
	// ===============
	private Context mContext;
	private int[] PtzBtnArr;
	public int ChildNo = 1;
	public int M_SINGLE_CH = 0;
	public int M_CUT_BASE = 6;
	public int M_CUT_PANEL = 61;
	public int deviceId;
	public LiveOO o;
	public LiveOO[] oo;

	// ===============
	// HW Button
	// ===============
	public boolean IsHomeKey;

	// ===============
	// Button
	// ===============
	public Callback cb;	
	private ImageButton ibAudioCh;
	private ImageButton ibPtzControl;
	private ImageButton ibAudioCh_h;
	private ImageButton ibPtzControl_h;

	private ImageView ivMyLiveView;
	private ImageView ivMyLiveViewAnim;

	public boolean ePTZ_On;

	// ===============
	// Animation
	// ===============
	private boolean IsAnimating;

	// ===============
	// ScollView
	// ===============
	public int ScrollDownX;
	public int ScrollDownY;
	public int HotPointX;
	public int HotPointY;
	private boolean touchDownFlag;
	
	// ===============
	// IP Cam audio
	// ===============
	public boolean AUDIO_ENABLE;
	public boolean AudioChEnableSet;
	public boolean AudioOnEnable;
	public boolean IPCamAudioOpen;
	private LinearLayout llIPCamAudio;
	private ImageView ivAudioChArrow;
	private LinearLayout llIPCamAudio_h;
	private ImageView ivMicrophone;
	private ImageView ivMicAnim;

	// ===============
	// PTZ Control
	// ===============
	private ViewPager vpPtzControl;
	private KScrollView svPtzControl_h;

	private ImageView ivPtzControlArrow;

	private int JoyStickIndex;
	public boolean AudioChShowFlag;
	public boolean PtzControlShowFlag;

	// ===============
	// Other
	// ===============
	public boolean LIVE_RECORD_SUPPORT;
	public boolean CareLiveRecord;
	public boolean[] bVCoverNVR;
	public boolean[] bVLossNVR;
	private boolean[] bNvrCutProgress;
	public WebView mWebView;
	private ImageView ivGestureView;
	private ImageView ivLiveRecordingSingleCh;
	public LiveViewMultiDevUI_Lib mUILib;


	ArrayList<Integer> VideoChList;

	private View.OnClickListener clickButton;

	private View.OnTouchListener touchMicrophone;

	private KScrollView.ScrollViewListener scrollerChanged;

	public void showAD(boolean isTW) {

		try {
			mWebView = (WebView) LiveViewMultiDevUI.this.findViewById(R.id.wvAD);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.setBackgroundColor(0);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return event.getAction() == MotionEvent.ACTION_MOVE;
				}
			});
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setAllowFileAccess(false);
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			mWebView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					String setJs = "deviceType = \"Android\";" + "sLG = \"" + PelmetraLib.GetLocaleIso(mContext, 1) + "\";";
					mWebView.loadUrl("javascript:(function(){" + setJs + "})()");
				}

				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if (cb != null)
						cb.sendMessageHandler(1010);
				}

				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					_WebCallback(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			String strURL = "http://ads.example/advertise/index.html";

            strURL += "?rnd=" + (Math.random());
            mWebView.loadUrl(strURL);
		} catch (Exception e) {
			LOG(TypeDefine.LL.E, "e=" + e.toString());
		}
	}

	// Links outside the advertising page are opened in an external viewer
	private void _WebCallback(String url) {
		try {
			if (url.indexOf("http://ads.example/advertise") < 0) {
				Uri uri = Uri.parse(url);
				IsHomeKey = false;
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	public void setIPCamAudioPanel() {
		ibAudioCh = (ImageButton) this.findViewById(R.id.ibAudioCh);
		ibAudioCh.setImageResource(R.drawable.live_audio_g);
		ibAudioCh.setOnClickListener(clickButton);
		ibAudioCh_h = (ImageButton) this.findViewById(R.id.ibAudioCh_h);
		ibAudioCh_h.setImageResource(R.drawable.live_audio_g);
		ibAudioCh_h.setOnClickListener(clickButton);

		AudioOnEnable = true;
		IPCamAudioOpen = true;
		llIPCamAudio = (LinearLayout) this.findViewById(R.id.llIPCamAudio);
		ivAudioChArrow = (ImageView) this.findViewById(R.id.ivAudioChArrow);

		llIPCamAudio_h = (LinearLayout) this.findViewById(R.id.llIPCamAudio_h);
		ImageButton ibIPCamAudioOn = (ImageButton) this.findViewById(R.id.ibIPCamAudioOn);
		ibIPCamAudioOn.setOnClickListener(clickButton);
		ImageButton ibIPCamAudioOn_h = (ImageButton) this.findViewById(R.id.ibIPCamAudioOn_h);
		ibIPCamAudioOn_h.setOnClickListener(clickButton);
		ImageButton ibSpeaker = (ImageButton) this.findViewById(R.id.ibSpeaker);
		ibSpeaker.setOnClickListener(clickButton);
		ImageButton ibSpeaker_h = (ImageButton) this.findViewById(R.id.ibSpeaker_h);
		ibSpeaker_h.setOnClickListener(clickButton);
		ivMicrophone = (ImageView) this.findViewById(R.id.ivMicrophone);
		ivMicrophone.setOnTouchListener(touchMicrophone);
		ivMicAnim = (ImageView) this.findViewById(R.id.ivMicAnim);
	}

	public void checkAudioButton() {
		if (!AUDIO_ENABLE)
			return;
		if (AudioChShowFlag) {
			checkPanels(0);
		}
		if (M_SINGLE_CH > 0 && o.IsIPCam) {
			setIPCamAudioPanel();
			AudioChEnableSet = false;
		} else {
			if (!AudioChEnableSet) {
				setAudioChPanel();
				AudioChEnableSet = true;
			}
		}
	}

	public void setPtzBtnArr(int[] ptzIDArr) {
		PtzBtnArr = ptzIDArr;
	}

	public void setPtzControlPanel(boolean enable) {
		ibPtzControl = (ImageButton) this.findViewById(R.id.ibPtzControl);
		ibPtzControl.setEnabled(enable);
		ibPtzControl_h = (ImageButton) this.findViewById(R.id.ibPtzControl_h);
		ibPtzControl_h.setEnabled(enable);
		if (!enable) {
			if (PtzControlShowFlag) {
				PtzControlShowFlag = false;
				showPtzControlPanel();
			} else {
				ibPtzControl.setImageResource(R.drawable.live_ptz_d);
				ibPtzControl_h.setImageResource(R.drawable.live_ptz_d);
			}
			return;
		}

		ibPtzControl.setImageResource(R.drawable.live_ptz);
		ibPtzControl.setOnClickListener(clickButton);
		ibPtzControl_h.setImageResource(R.drawable.live_ptz);
		ibPtzControl_h.setOnClickListener(clickButton);
		ivPtzControlArrow = (ImageView) this.findViewById(R.id.ivPtzControlArrow);
		vpPtzControl = (ViewPager) this.findViewById(R.id.vpPtzControl);
		svPtzControl_h = (KScrollView) this.findViewById(R.id.svPtzControl_h);
		svPtzControl_h.setScrollViewListener(scrollerChanged);
	}

	private void waitforCloseHotPointFocus() {
		HotPointX = ScrollDownX;
		HotPointY = ScrollDownY;
		touchDownFlag = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
					showHotPointIconHandler.sendEmptyMessage(1);
				} catch (Exception e) {
				}

			}
		}).start();
	}

	private void waitforCloseTouchDownFlag() {
		HotPointX = ScrollDownX;
		HotPointY = ScrollDownY;
		touchDownFlag = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
					touchDownFlag = false;
				} catch (Exception e) {
				}

			}
		}).start();
	}
	
	private Handler showHotPointIconHandler;

	public void SetPtzZoomMax() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(3000);
					cb.clickSetPtzCommand(5);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	private void SetPtzZoomInMore(boolean IsIn) {
		try {

			ScrollDownX = 0;
			if (o.myPtzEPTZ[0]) {
				if ((IsIn && !ePTZ_On) || (!IsIn && ePTZ_On)) {
					SetEPTZ();
				} else {
					return;
				}
			} else {
				cb.clickSetPtzCommand(IsIn ? 0 : 1);
			}
			mUILib.showZoomInMore(IsIn);
		} catch (Exception e) {
		}
	}	

	private void SetEPTZ() {
		ePTZ_On = ePTZ_On ? false : true;
		showEPtzBtnIcon();
		cb.clickSetEPTZ();
	}

	public void showEPtzBtnIcon() {
		ImageButton btn = (ImageButton) this.findViewById(2020);
		if (btn != null)
			btn.setImageResource(ePTZ_On ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz);
		btn = (ImageButton) this.findViewById(2002020);
		if (btn != null)
			btn.setImageResource(ePTZ_On ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz_w);
	}

	private void dropPTZ(int index, boolean IsSetJoystick) {
		ScrollDownX = 0;
		int id = 0;		
		if (o.isPelmetraLiteIPCFlag) {
			switch (index) {
			case 24:
				cb.clickSetPtzPresetCommand("CmdId=24&panspeed=" + PelmetraLib.pref_turbo_step + "&tiltspeed=" + PelmetraLib.pref_turbo_step);
				id = R.id.ivZoomMoveLeft;
				break;
			case 25:
				cb.clickSetPtzPresetCommand("CmdId=25&panspeed=" + PelmetraLib.pref_turbo_step + "&tiltspeed=" + PelmetraLib.pref_turbo_step);
				id = R.id.ivZoomMoveRight;
				break;
			case 26:
				cb.clickSetPtzPresetCommand("CmdId=26&panspeed=" + PelmetraLib.pref_turbo_step + "&tiltspeed=" + PelmetraLib.pref_turbo_step);
				id = R.id.ivZoomMoveUp;
				break;
			case 27:
				cb.clickSetPtzPresetCommand("CmdId=27&panspeed=" + PelmetraLib.pref_turbo_step + "&tiltspeed=" + PelmetraLib.pref_turbo_step);
				id = R.id.ivZoomMoveDown;
				break;
			}
		} else {
			switch (index) {
			case 20:
				cb.clickSetPtzCommand(20);
				id = R.id.ivZoomMoveLeftUp;
				break;
			case 21:
				cb.clickSetPtzCommand(21);
				id = R.id.ivZoomMoveRightUp;
				break;
			case 22:
				cb.clickSetPtzCommand(22);
				id = R.id.ivZoomMoveLeftDown;
				break;
			case 23:
				cb.clickSetPtzCommand(23);
				id = R.id.ivZoomMoveRightDown;
				break;
			case 24:
				cb.clickSetPtzCommand(24);
				id = R.id.ivZoomMoveLeft;
				break;
			case 25:
				cb.clickSetPtzCommand(25);
				id = R.id.ivZoomMoveRight;
				break;
			case 26:
				cb.clickSetPtzCommand(26);
				id = R.id.ivZoomMoveUp;
				break;
			case 27:
				cb.clickSetPtzCommand(27);
				id = R.id.ivZoomMoveDown;
				break;
			}
		}

		if (id > 0) {
			if (IsSetJoystick) {
				JoyStickIndex = id;
				mUILib. showPtzJoystick(id, 0);
			} else {
				mUILib.showPtzMoveAnimation(id);
			}
		}

	}

	private boolean LiveRecordOnTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				int id = mUILib.getMultiCutModeCh(v, false);
				int chIndex = VideoChList.get(id - 1);
				if (chIndex > 0) {
					if (chIndex > ChildNo || bVLossNVR[chIndex - 1] || bVCoverNVR[chIndex - 1] || bNvrCutProgress[chIndex - 1]) {
						return true;
					}
				}

				int realId = id;
				switch (M_CUT_PANEL) {
				case 42:
					realId += Math.min(ChildNo, 8) - 4;
					break;
				case 43:
					realId += Math.min(ChildNo, 12) - 4;
					break;
				case 44:
					realId += ChildNo - 4;
					break;
				case 61:
					break;
				case 62:
					realId += Math.min(ChildNo, 12) - 6;
					break;
				case 63:
					realId += ChildNo - 6;
					break;
				case 92:
					realId += ChildNo - 9;
					break;
				}

				if (oo[realId - 1].IsCanLiveRecord[realId - 1]) {
					LiveRecordChSet(v, chIndex - 1);
				} else {
					PelmetraLib.showToast(this, R.string.onlySupportH264);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	private void LiveRecordChSet(View v, int chIndex) {
		ImageView ivLiveRecord = (ImageView) this.findViewById(mUILib.getLiveRecordMask(v, false));
		if (ivLiveRecord == null) {
			return;
		}
		boolean alarmRec = toggleLiveRecordCh(chIndex);
		ivLiveRecord.setImageResource(alarmRec ? R.drawable.live_record_r : R.drawable.live_record);
	}

	private void goMultiCutToSingleCh(View v) {
		int id = mUILib.getMultiCutModeCh(v, false);

		if (id < 1 || id > ChildNo) {
			return;
		}

		if (!bNvrCutProgress[id - 1]) {
			Bitmap bmMyLiveView = getIVBitmap((ImageView) v);
			ivMyLiveView.setImageBitmap(bmMyLiveView);
			ivGestureView.setImageBitmap(bmMyLiveView);
			ivMyLiveViewAnim.setImageBitmap(bmMyLiveView);
			switch (M_CUT_BASE) {
			case 4:
				StartNvr4CutToSingleAnimation(id);
				break;
			case 6:
				StartNvr6CutToSingleAnimation(id);
				break;
			case 9:
				StartNvr9CutToSingleAnimation(id);
				break;
			case 16:
				StartNvr16CutToSingleAnimation(id);
				break;
			default:
				break;
			}

			switch (M_CUT_PANEL) {
			case 42:
				id += Math.min(ChildNo, 8) - 4;
				break;
			case 43:
				id += Math.min(ChildNo, 12) - 4;
				break;
			case 44:
				id += ChildNo - 4;
				break;
			case 61:
				break;
			case 62:
				id += Math.min(ChildNo, 12) - 6;
				break;
			case 63:
				id += ChildNo - 6;
				break;
			case 92:
				id += ChildNo - 9;
				break;
			}
			M_SINGLE_CH = id;
			LOG(TypeDefine.LL.V, "goto singleCh M_CUT_PANEL=" + M_CUT_PANEL + ", M_SINGLE_CH=" + M_SINGLE_CH);
			deviceId = M_SINGLE_CH - 1;
			o = oo[deviceId];
			cb.touchMultiToSingleSetCh();
			setGesturePanel(true);
			updateUoiAudioButton(1);
			if (o.IsIPCam && o.IsIpcamProfile) {
				cb.clickNewStreamType(o.Quality);
			}
		}
		if (LIVE_RECORD_SUPPORT && CareLiveRecord) {
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
		}		
	}

	private void MultiChCutAnimation(final View v, final int DirecticId) {
		ScrollDownX = 0;
		if (M_CUT_BASE >= ChildNo) {
			return;
		}
		IsAnimating = true;
		cb.toSetPassAll(true);
		final boolean IsLeft = (DirecticId == 25) ? false : true;
		LOG(TypeDefine.LL.V, "Go " + (IsLeft ? "left" : "right") + " animation!!!");
		setUseLivePreviewCutBase(true);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				switch (M_CUT_PANEL) {
				case 61:
					M_CUT_PANEL = !IsLeft || ChildNo <= 12 ? 62 : 63;
					break;
				case 62:
					M_CUT_PANEL = IsLeft || ChildNo <= 12 ? 61 : 63;
					break;
				case 63:
					M_CUT_PANEL = IsLeft ? 62 : 61;
					break;
				case 41:
					M_CUT_PANEL = IsLeft ? ChildNo <= 12 ? ChildNo > 8 ? 43 : 42 : 44 : 42;
					break;
				case 42:
					M_CUT_PANEL = IsLeft || ChildNo <= 8 ? 41 : 43;
					break;
				case 43:
					M_CUT_PANEL = IsLeft ? 42 : ChildNo <= 12 ? 41 : 44;
					break;
				case 44:
					M_CUT_PANEL = IsLeft ? 43 : 41;
					break;
				case 91:
					M_CUT_PANEL = 92;
					break;
				case 92:
					M_CUT_PANEL = 91;
					break;
				}
				LOG(TypeDefine.LL.D, "MOVE new panel =" + M_CUT_PANEL);
				cb.clickSetDVRCH();
				updateUoiAudioButton(4);
				switch (M_CUT_BASE) {
				case 4:
					StartNvr4CutMoveAnimation(DirecticId);
					break;
				case 6:
					StartNvr6CutMoveAnimation(DirecticId);
					break;
				case 9:
					StartNvr9CutMoveAnimation(DirecticId);
					break;
				default:
					break;
				}
			}

		}, 0);
	}
}

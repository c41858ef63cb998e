package push.lite.pelmetra.com;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.HashMap;

/**
 * Every Handler field here uses the no-argument Handler constructor, so it binds to the Looper of
 * the thread that builds this object. Build it on the UI thread: the handlers touch views, and a
 * thread without a Looper makes the constructor throw.
 */
public class LiveViewHdUI_Lib implements TypeDefine {

	private DeviceList mContext;

	public WebView mWebViewHA;
	public HAOO mHA;
	private LiveViewHd parent;

	// Touch modes
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;

	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float dist = 1f;

	// Button click on/off color
	private int textColorBtnOn = 0;
	private int textColorBtnOff = 0;
	
	private int JoyStickIndex = 0;
	
	// hot point.
	private ImageView ivZoomMaxAnimation;
	private boolean ZoomingFlag = false;
	private boolean touchDownFlag = false;

	private ImageView ivBBarCmdAnimation;

	public int iAlarmoutDuration = -1;
	public int iPreset = -1;
	public int EZumChNo = 1;
	private int EZumBtnId = 0;
	private String EZumChResult = "";

	private int EZumBarProgress = 0;
	private int EZumBarProgressTmp = 0;
	private HashMap<String, Integer> myEZumBarProgress = new HashMap<>();
	private int EZumListPosition = 0;

	private LinearLayout.LayoutParams BTN_LP;
	private LinearLayout.LayoutParams LAND_LIST_LP;
	private LinearLayout.LayoutParams E_BOX_LP;
	private LinearLayout.LayoutParams E_TITLE_LP;
	private LinearLayout.LayoutParams E_BAR_LP;
	private LinearLayout.LayoutParams E_BAR_VAL_LP;
	private LinearLayout.LayoutParams E_LIST_LP;
	private LinearLayout.LayoutParams E_LIST_MORE_LP;
	private LinearLayout.LayoutParams E_BUTTON_LP;
	private LinearLayout.LayoutParams E_SWITCH_LP;

	public View.OnTouchListener touchQuickPTZ = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LOG(LL.V,"touchQuickPTZ");
			// Quick PTZ gets the touch only when it exists and is switched on. Returning false
			// otherwise leaves the event unconsumed, so other handlers still see it.
			if (parent.myQuickPTZ != null && parent.ko.myQuickPtzOn) {
				// The channel passed on is looked up by the parent's deviceId, so deviceId must be
				// a valid index into NVR_SINGLE_CH.
				int position = parent.mLive.NVR_SINGLE_CH[parent.deviceId];
				LOG(LL.V,"touchQuickPTZ -> "+ position);
				return parent.myQuickPTZ.OnTouch(v, event, position);
			}
			return false;
		}
	};

	// Bottom bar command animation frames
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 0 hides the icon with INVISIBLE (4), which keeps its layout space. 1 shows it and 2
			// to 4 step the frames (1, 2, 3, then 1 again), so a sender must post 1 before the
			// others or the frames change while hidden.
			case 0:
				ivBBarCmdAnimation.setVisibility(4);
				break;
			case 1:
				ivBBarCmdAnimation.setVisibility(0);
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
				break;
			case 2:
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation2);
				break;
			case 3:
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation3);
				break;
			case 4:
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
				break;
			default:
				break;
			}
		}
	};

	// Zoom max animation frames
	Handler zoomMaxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 0 hides the icon. 1 shows it, and 1 to 6 play frames 1, 2, 3, 2, 1, 2. Only code 1
			// makes the icon visible.
			case 0:
				ivZoomMaxAnimation.setVisibility(4);
				break;
			case 1:
				ivZoomMaxAnimation.setVisibility(0);
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
				break;
			case 2:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
			case 3:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_3);
				break;
			case 4:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
			case 5:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
				break;
			case 6:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
			default:
				break;
			}
		}
	};

	// Hot point
	private Handler showHotPointIconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Acts only while touchDownFlag is still set. Clearing it afterwards makes a repeated
			// or late message a no-op until the flag is set again.
			if (touchDownFlag) {
				parent.mLive.SetPtzButton(9998, 0);
				showHotPointAnimation();
				touchDownFlag = false;
			}
			super.handleMessage(msg);
		}
	};

	Handler reinitImageSizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			checkZoom(false, null);
			super.handleMessage(msg);
		}
	};

	// Set+LED, Shutter bar
	private SeekBar.OnSeekBarChangeListener changeSeekBBar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			LOG(LL.D, "changeSeekBBar seekBar=" + seekBar.getId() + ", progress=" + seekBar.getProgress());
			switch (seekBar.getId()) {
			case R.id.sbBbarShutter:
				parent.mLive.SetPtzButton(2023, seekBar.getProgress());
				break;
			case R.id.sbBbarLED:
				parent.mLive.SetPtzButton(9993, seekBar.getProgress());
				break;

			default:
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};

	// Hide the PTZ setup panel
	private Handler handlerHideHA = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The PTZ setup panel is closed first, then the flag and the bar are updated so the
			// parent's state matches what is shown.
			checkPtzSetupPanel(0);
			parent.PtzSetupShowFlag = false;
			parent.rlPtzSetupBar.setVisibility(4);
		}
	};

	// Consume all touches on the eZoom panel
	private View.OnTouchListener touchEzumPanel = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every touch on the panel, so no touch on it reaches the
			// parent's onTouchEvent.
			return true;
		}
	};

	// -- Long click
	private View.OnLongClickListener longClickButton = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Presets 1 to 6 pair with the second argument 14 to 19.
			switch (v.getId()) {
			case R.id.tvPreset1:
				parent.clickPresetBtn(1, 14);
				break;
			case R.id.tvPreset2:
				parent.clickPresetBtn(2, 15);
				break;
			case R.id.tvPreset3:
				parent.clickPresetBtn(3, 16);
				break;
			case R.id.tvPreset4:
				parent.clickPresetBtn(4, 17);
				break;
			case R.id.tvPreset5:
				parent.clickPresetBtn(5, 18);
				break;
			case R.id.tvPreset6:
				parent.clickPresetBtn(6, 19);
				break;
			default:
				LOG(LL.E, "UI unknown event long-click.");
				break;
			}
			// Returning true consumes the long click, so the normal click listener does not also
			// fire.
			return true;
		}
	};

	// Click listener
	public View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			parent.clickButton(v);
		}
	};

	public LiveViewHdUI_Lib(Context context, LiveViewHd parent) {
		LOG("LiveViewHd_Lib create()");
		// The context must be a DeviceList. Any other Context makes this cast throw
		// ClassCastException.
		mContext = (DeviceList) context;
		this.parent = parent;
		// For layout sizes, -1 is MATCH_PARENT and -2 is WRAP_CONTENT. Gravity 17 is CENTER. Fixed
		// sizes go through sc().
		BTN_LP = new LinearLayout.LayoutParams(-1, -1);
		BTN_LP.gravity = 17;
		LAND_LIST_LP = new LinearLayout.LayoutParams(sc(60), -2);
		E_BOX_LP = new LinearLayout.LayoutParams(-1, -2);
		E_BOX_LP.gravity = 17;
		E_TITLE_LP = new LinearLayout.LayoutParams(sc(118), -2);
		E_TITLE_LP.gravity = 17;
		E_BAR_LP = new LinearLayout.LayoutParams(sc(188), -2);
		E_BAR_VAL_LP = new LinearLayout.LayoutParams(-2, -2);
		E_LIST_LP = new LinearLayout.LayoutParams(sc(160), sc(36));
		E_LIST_LP.setMargins(sc(14), 0, 0, sc(2));
		E_LIST_MORE_LP = new LinearLayout.LayoutParams(sc(36), sc(36));
		E_LIST_MORE_LP.setMargins(sc(8), 0, 0, sc(2));
		E_BUTTON_LP = new LinearLayout.LayoutParams(sc(158), sc(36));
		E_BUTTON_LP.setMargins(sc(15), 0, 0, sc(2));
		E_SWITCH_LP = new LinearLayout.LayoutParams(sc(49), sc(26));
		E_SWITCH_LP.setMargins(sc(2), 0, 0, sc(2));
		textColorBtnOn = context.getResources().getColor(R.color.white);
		textColorBtnOff = context.getResources().getColor(R.color.header_bg);
	}

	private void LOG(LL ll, String s) {
		PelmetraLib.LOG(ll, "mHdUI_Lib", s);
	}

	private void LOG(String s) {
		PelmetraLib.LOG(LL.D, "mHdUI_Lib", s);
	}

	public void SetGridLoading(int gridId, boolean loading) {
		// Any failure is logged and swallowed, so a bad gridId, or a mask whose drawable is not an
		// AnimationDrawable, never reaches the caller.
		try {
			ImageView view = (ImageView) parent.myGridView[gridId].findViewById(R.id.ivLoadingMask);
			if (loading) {
				view.setVisibility(0);
				((AnimationDrawable) view.getDrawable()).start();
				// The standby icon is hidden while loading but is not restored when loading stops.
				getImageView(gridId, R.id.ivStandBy).setVisibility(8);
			} else {
				view.setVisibility(8);
			}
		} catch (Exception e) {
			LOG(LL.E, "e=" + e.toString());
			e.printStackTrace();
		}
	}

	public void UpdateGridLayout(int gridId, int cut, boolean standBy) {
		// Exactly one layout becomes visible (0) for a cut of 1, 4, 6, 9, 12 or 16. Any other
		// value hides them all (8 is GONE).
		getImageView(gridId, R.id.ivMyLiveView).setVisibility(cut == 1 ? 0 : 8);
		getLinearLayout(gridId, R.id.llLiveNvr4Cut).setVisibility(cut == 4 ? 0 : 8);
		getLinearLayout(gridId, R.id.llLiveNvr6CutLand).setVisibility(cut == 6 ? 0 : 8);
		getLinearLayout(gridId, R.id.llLiveNvr9Cut).setVisibility(cut == 9 ? 0 : 8);
		getLinearLayout(gridId, R.id.llLiveNvr12CutLand).setVisibility(cut == 12 ? 0 : 8);
		getLinearLayout(gridId, R.id.llLiveNvr16Cut).setVisibility(cut == 16 ? 0 : 8);
		getTableLayout(gridId, R.id.tlStreamingInfo).setVisibility(8);
		getTextView(gridId, R.id.tvGridTitle).setVisibility(0);
		getTextView(gridId, R.id.tvMyLiveViewTitle).setText("");
		getImageView(gridId, R.id.ivGridSelMask).setVisibility(8);
		getImageView(gridId, R.id.ivAudioCheck).setVisibility(8);
		getImageView(gridId, R.id.ivDisConnCheck).setVisibility(8);
		getImageView(gridId, R.id.ivLiveAudioPlaying).setVisibility(8);
		getImageView(gridId, R.id.ivStandBy).setVisibility(standBy ? 0 : 8);
		// The recording icon is reset only for multi-cut layouts. In single view it keeps its
		// current state.
		if (cut > 1) {
			getImageView(gridId, R.id.ivLiveRecordingSingleCh).setVisibility(8);
		}
	}

	public void ShowDevInfo(int gridId, LiveInfoOO info) {
		// Null fields leave the previous text in place. Only the row visibilities below are set on
		// every call.
		if (info.tvStreamInfoTitle != null) {
			getTextView(gridId, R.id.tvStreamInfoTitle).setText(info.tvStreamInfoTitle);
		}
		if (info.tvStreamInfoIP != null) {
			getTextView(gridId, R.id.tvStreamInfoIP).setText(info.tvStreamInfoIP);
		}
		if (info.tvStreamInfoVers != null) {
			getTextView(gridId, R.id.tvStreamInfoVers).setText(info.tvStreamInfoVers);
		}
		if (info.tvStreamInfoReso != null) {
			getTextView(gridId, R.id.tvStreamInfoReso).setText(info.tvStreamInfoReso);
		}
		if (info.tvStreamInfoQual != null) {
			getTextView(gridId, R.id.tvStreamInfoQual).setText(info.tvStreamInfoQual);
		}
		if (info.tvStreamInfoAudio != null) {
			getTextView(gridId, R.id.tvStreamInfoAudio).setText(info.tvStreamInfoAudio);
		}
		if (info.tvStreamInfoTime != null) {
			getTextView(gridId, R.id.tvStreamInfoTime).setText(info.tvStreamInfoTime);
		}
		if (info.tvStreamInfoUser != null) {
			getTextView(gridId, R.id.tvStreamInfoUser).setText(info.tvStreamInfoUser);
		}
		if (info.tvStreamInfoRate != null) {
			getTextView(gridId, R.id.tvStreamInfoRate).setText(info.tvStreamInfoRate);
		}
		if (info.tvCloudRemainTime != null) {
			getTextView(gridId, R.id.tvCloudRemainTime).setText(info.tvCloudRemainTime);
		}
		if (info.tvCloudRemainQuota != null) {
			getTextView(gridId, R.id.tvCloudRemainQuota).setText(info.tvCloudRemainQuota);
			// Offer to buy more quota once it is used up
			getButtonView(gridId, R.id.btnBuy).setVisibility(info.tvCloudRemainQuota.equals("0.00 MB") ? 0 : 8);
		}
		getTableRow(gridId, R.id.trCloudConnType).setVisibility(info.trCloudConnType ? 0 : 8);
		getTableRow(gridId, R.id.trCloudRemainTime).setVisibility(info.trCloudRemainTime ? 0 : 8);
		getTableRow(gridId, R.id.trStreamInfoIP).setVisibility(info.trStreamInfoIP ? 0 : 8);
		getTableRow(gridId, R.id.trStreamInfoReso).setVisibility(info.trStreamInfoReso ? 0 : 8);
	}

	public void SetDevInfo(int gridId, boolean show, float textSize) {
		// The info table and the grid title are mutually exclusive. Both the label views (suffix
		// _) and the value views get the same size.
		getTableLayout(gridId, R.id.tlStreamingInfo).setVisibility(show ? 0 : 8);
		getTextView(gridId, R.id.tvGridTitle).setVisibility(show ? 8 : 0);
		getTextView(gridId, R.id.tvStreamInfoTitle).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoIP_).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoIP).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoReso_).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoReso).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoQual_).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoQual).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoAudio_).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoAudio).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoRate_).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoRate).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoTime_).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoTime).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoUser_).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoUser).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoVers_).setTextSize(textSize);
		getTextView(gridId, R.id.tvStreamInfoVers).setTextSize(textSize);
		getTextView(gridId, R.id.tvCloudRemainTime_).setTextSize(textSize);
		getTextView(gridId, R.id.tvCloudRemainTime).setTextSize(textSize);
		getTextView(gridId, R.id.tvCloudRemainQuota_).setTextSize(textSize);
		getTextView(gridId, R.id.tvCloudRemainQuota).setTextSize(textSize);
		getTextView(gridId, R.id.tvCloudConnType_).setTextSize(textSize);
		getTextView(gridId, R.id.tvCloudConnType).setTextSize(textSize);
	}

	public void ShowCutLinearLayout(int gridId, int cut, int visibility) {
		int layoutId;
		switch (cut) {
		case 4:
			layoutId = R.id.llLiveNvr4Cut;
			break;
		case 6:
			layoutId = R.id.llLiveNvr6CutLand;
			break;
		case 9:
			layoutId = R.id.llLiveNvr9Cut;
			break;
		case 12:
			layoutId = R.id.llLiveNvr12CutLand;
			break;
		case 16:
			layoutId = R.id.llLiveNvr16Cut;
			break;
		default:
			layoutId = 0;
			break;
		}
		// Cut 1 or an unknown cut has no layout here, so the call does nothing.
		if (layoutId != 0) {
			getLinearLayout(gridId, layoutId).setVisibility(visibility);
		}
	}

	public void ShowAudioMaskMultiDev(int gridId, boolean show, boolean audioOn) {
		getImageView(gridId, R.id.ivGridSelMask).setVisibility(show ? 0 : 8);
		getImageView(gridId, R.id.ivAudioCheck).setVisibility(show ? 0 : 8);
		// The icon is only swapped while shown. Hiding keeps the last image.
		if (show) {
			getImageView(gridId, R.id.ivAudioCheck)
					.setImageResource(audioOn ? R.drawable.header_audio_on : R.drawable.header_audio_off);
		}
	}

	public void updateAudioPlayDev(int gridId, boolean playing) {
		// INVISIBLE rather than GONE keeps the icon's space in the layout.
		getImageView(gridId, R.id.ivLiveAudioPlaying).setVisibility(playing ? 0 : 4);
	}

	public void SetDisConnect(int gridId, boolean disconnected) {
		// ivGridSelMask is shared with ShowAudioMaskMultiDev, so clearing the disconnect state
		// also removes a mask that the audio view set.
		getImageView(gridId, R.id.ivGridSelMask).setVisibility(disconnected ? 0 : 8);
		getImageView(gridId, R.id.ivDisConnCheck).setVisibility(disconnected ? 0 : 8);
	}

	public void ResetAllImageView(int gridId) {
		getImageView(gridId, R.id.ivMyLiveView).setImageBitmap(null);
		getImageView(gridId, R.id.ivLiveRecordingSingleCh).setVisibility(8);
		for (int chId = 0; chId < 4; chId++) {
			GetMultiCutImageViewByChId(gridId, 4, chId).setImageBitmap(null);
			getImageView(gridId, getMultiCutRecordByChId(4, chId)).setVisibility(8);
		}
		for (int chId = 0; chId < 9; chId++) {
			GetMultiCutImageViewByChId(gridId, 9, chId).setImageBitmap(null);
			getImageView(gridId, getMultiCutRecordByChId(9, chId)).setVisibility(8);
		}
		for (int chId = 0; chId < 12; chId++) {
			GetMultiCutImageViewByChId(gridId, 12, chId).setImageBitmap(null);
			getImageView(gridId, getMultiCutRecordByChId(12, chId)).setVisibility(8);
		}
		for (int chId = 0; chId < 16; chId++) {
			GetMultiCutImageViewByChId(gridId, 16, chId).setImageBitmap(null);
			getImageView(gridId, getMultiCutRecordByChId(16, chId)).setVisibility(8);
		}
	}

	// Copy the image of source into the grid's view
	public void CopyImageView(ImageView source, int srcId, int dstId) {
		// srcId is used as the grid id and dstId as the view id inside that grid.
		CopyImageView(source, getImageView(srcId, dstId));
	}

	// Copy the image of the grid's view into otherview
	public void CopyImageView(int srcId, int dst, ImageView otherview) {
		// dst is used as the grid id and srcId as the view id inside that grid.
		CopyImageView(getImageView(dst, srcId), otherview);
	}
}

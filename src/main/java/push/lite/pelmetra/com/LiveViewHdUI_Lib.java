/*
 * Builds and updates the widgets of a live-video screen owned by a LiveViewHd parent. These cover
 * the per-grid stream cells in 1-, 4-, 6-, 9-, 12- and 16-cell layouts, their overlays (loading
 * spinners, record, audio and disconnect marks, channel titles), a column of PTZ buttons with
 * their setup panels, an EZum settings panel generated from a text description, and an HA WebView.
 * Per-grid lookups go through parent.myGridView[index], and everything else goes through the
 * DeviceList activity, so the parent's views must be inflated before these methods run. Touches on
 * the single-channel view either edit one shared Matrix (pinch, drag, centring) or, in PTZ mode,
 * become numeric commands sent through parent.mLive.SetPtzButton. Handlers created with this
 * object play timed icon sequences. EZum edits rewrite the cached channel text and hand it, with a
 * command string, to parent.SetEZumBarValue.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageButton;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ToggleButton;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;



public 
class LiveViewHdUI_Lib implements TypeDefine {

	/**
	 * Hosting activity, obtained by casting the constructor's Context. The private findViewById
	 * below searches its whole view tree, so PTZ icons, panels and buttons are found there, while
	 * grid cells are looked up through parent.myGridView instead.
	 */
	private DeviceList mContext;

	/**
	 * Set by setHA to the activity's WebViewHA view; it stays null until setHA has run with an
	 * enabled mHA.
	 */
	public WebView mWebViewHA;
	/**
	 * Must be assigned by the caller before setHA, which does nothing when it is null or its
	 * HA_Enable flag is false; the page's init bridge call writes HA_Width and HA_Height back into
	 * it.
	 */
	public HAOO mHA;
	/**
	 * Owner of nearly all shared state read here: grid views, PTZ and layout flags, the current
	 * bitmap, panel size, scroll and hot-point coordinates, and mLive, through which every PTZ and
	 * bar command leaves via SetPtzButton.
	 */
	private LiveViewHd parent;

	// Touch modes
	private static final int NONE = 0;
	/**
	 * These constants equal the literals 1 and 2 that touchSingleGridLiveView stores in mode for a
	 * one-finger drag and a two-finger pinch.
	 */
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Shared transform for the single-channel image. Touch events rebuild it from savedMatrix, the
	 * snapshot taken when a drag or pinch starts, so each move is applied relative to the gesture
	 * start rather than compounding on the previous move.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/**
	 * Current gesture: 0 idle, 1 drag, 2 pinch. ACTION_UP and ACTION_POINTER_UP both reset it to
	 * 0, so after one finger of a pinch lifts, the remaining finger no longer drags the image.
	 */
	private int mode = NONE;

	/**
	 * prev holds the ACTION_DOWN position, so diffX and diffY are totals since the finger went
	 * down. mid is the pinch centre used as the scaling pivot, and dist is the finger spacing when
	 * the pinch began.
	 */
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float dist = 1f;

	// Button click on/off color
	private int textColorBtnOn = 0;
	/**
	 * Filled in the constructor from the white and header_bg colours; the selected segment of the
	 * stream-type and preset rows takes the On colour and the rest take the Off colour.
	 */
	private int textColorBtnOff = 0;
	
	/**
	 * Resource id of the joystick arrow that dropPTZ left visible during a Hybrid DCCS drag, or 0.
	 * When the finger lifts, touchSingleGridLiveView hides that arrow, sends command 28 and resets
	 * this field to 0.
	 */
	private int JoyStickIndex = 0;
	
	// hot point.
	private ImageView ivZoomMaxAnimation;
	/**
	 * Lets a PTZ pinch send one zoom command per gesture; it is cleared when a finger lifts.
	 */
	private boolean ZoomingFlag = false;
	/**
	 * Marks a first tap waiting for a second one. The waitfor methods set it; it is cleared 500 ms
	 * later or by the second tap, and its state decides between the single-tap and double-tap
	 * paths.
	 */
	private boolean touchDownFlag = false;

	/**
	 * Looked up again in showPtzCmdAnim just before messages are posted, because myHandler uses it
	 * without a null check.
	 */
	private ImageView ivBBarCmdAnimation;

	/**
	 * Duration code highlighted by updateAlarmOutDurationBtn; the initial -1 matches none of its
	 * six values, so no segment is highlighted until it is set.
	 */
	public int iAlarmoutDuration = -1;
	/**
	 * Preset number 1 to 6 highlighted by updatePresetBtn; -1 highlights none.
	 */
	public int iPreset = -1;
	/**
	 * 1-based channel of the EZum panel, written by GenEZumControlItems and placed in every
	 * command string. Its default of 1 lets GenNewPtzButton index parent.EZumShowOn and
	 * EZumRecover before any panel has been built.
	 */
	public int EZumChNo = 1;
	/**
	 * Id of the category layout that opened the EZum panel; it is passed to
	 * parent.tuneEZumSetupPanel whenever the sub panels change.
	 */
	private int EZumBtnId = 0;
	/**
	 * The channel's settings text, one key=value entry per line; the panel builders read it and
	 * saveEZumValue replaces it after each change.
	 */
	private String EZumChResult = "";

   
    /**
     * EZumBarProgress is the live value of the bar being dragged. EZumBarProgressTmp is the value
     * when the touch or edit dialog started, so an unchanged value sends nothing. Both fields are
     * shared by every bar and edit box.
     */
    private int EZumBarProgress = 0, EZumBarProgressTmp = 0;
    /**
     * Last committed value per item code; onStartTrackingTouch reloads the shared progress fields
     * from here because several bars use the same two fields.
     */
    private HashMap<String, Integer> myEZumBarProgress = new HashMap<String, Integer>();
	/**
	 * Index of the selected entry in the list widget most recently built or opened.
	 * genEZumListStyle, updateEZumListPosition and clickEZumList all overwrite it, so it is
	 * recomputed from the tapped row's text before a dialog opens.
	 */
	private int EZumListPosition = 0;

	/**
	 * Layout parameters built once in the constructor and reused for every generated button, row,
	 * title, bar, list, more icon and switch; their sizes pass through sc so they scale with the
	 * parent.
	 */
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

	/**
	 * Forwards the touch to the quick-PTZ handler only when that handler exists and quick PTZ is
	 * switched on, passing the channel stored in NVR_SINGLE_CH for this device. Otherwise it
	 * returns false and leaves the event unconsumed.
	 */
	public View.OnTouchListener touchQuickPTZ = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LOG(LL.V,"touchQuickPTZ");
			if (parent.myQuickPTZ != null && parent.ko.myQuickPtzOn) {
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
			// Frame sequence driven by showPtzCmdAnim. Code 1 makes the icon visible (0) with
			// frame 1, codes 2 to 4 swap frames, and code 0 hides it with INVISIBLE (4) so it
			// keeps its space; unknown codes do nothing.
			switch (msg.what) {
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
			// Six-step sequence posted by showPtzZoomMaxAnim one second apart. Code 1 shows frame
			// 1, codes 2 to 6 show frames 2, 3, 2, 1, 2, and code 0 hides the icon.
			switch (msg.what) {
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
			// Runs 500 ms after a first tap through waitforCloseHotPointFocus. If no second tap
			// has cleared the flag meanwhile, it sends code 9998 with 0, shows the hot-point
			// marker at the tapped spot and clears the flag, so a double tap never reaches this
			// action.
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
			// Stretches the shared matrix so the bitmap fills the panel exactly in both axes; with
			// no view passed, nothing is redrawn until a later touch event applies the matrix.
			checkZoom(false, null);
			super.handleMessage(msg);
		}
	};

	// Set+LED, Shutter bar
	private SeekBar.OnSeekBarChangeListener changeSeekBBar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			LOG(LL.D, "changeSeekBBar seekBar=" + seekBar.getId() + ", progress=" + seekBar.getProgress());
			// Only onStopTrackingTouch sends, so a drag produces one command carrying the final
			// progress: code 2023 for the shutter bar and 9993 for the LED bar. Bars with other
			// ids are ignored.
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
			// Passing 0 matches no PTZ button id, so every setup panel is hidden and every button
			// gets its plain icon. The WebView's bridge and error callback reach this through
			// hideWebViewHA, which moves the work onto this handler's thread.
			checkPtzSetupPanel(0);
			parent.PtzSetupShowFlag = false;
			parent.rlPtzSetupBar.setVisibility(4);
		}
	};

	// Consume all touches on the eZoom panel
	private View.OnTouchListener touchEzumPanel = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes any touch no child widget handled, so it ends at the panel
			// and is not reported as unhandled to the views behind it.
			return true;
		}
	};

	// -- Long click
	private View.OnLongClickListener longClickButton = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// A long press on preset n calls parent.clickPresetBtn with n and 13 + n (1 gives 14,
			// 6 gives 19). Returning true marks the long click as handled, so no ordinary click
			// follows it.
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
			return true;
		}
	};

	// Click listener
	public View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every generated and stock button shares this listener. parent.clickButton chooses
			// the action by view id, which is why GenNewPtzButton sets each button's id to its
			// mode code.
			parent.clickButton(v);
		}
	};

	public LiveViewHdUI_Lib(Context context, LiveViewHd parent) {
		// context must be a DeviceList or the cast throws ClassCastException, and parent must
		// already answer sc because scaled sizes are computed here. -1 and -2 are MATCH_PARENT and
		// WRAP_CONTENT, and gravity 17 is Gravity.CENTER.
		LOG("LiveViewHd_Lib create()");
		mContext = (DeviceList) context;
		this.parent = parent;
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
		// Every message from this class shares the tag mHdUI_Lib; the one-argument form below logs
		// at level D.
		PelmetraLib.LOG(ll, "mHdUI_Lib", s);
	}

	private void LOG(String s) {
		PelmetraLib.LOG(LL.D, "mHdUI_Lib", s);
	}

	public void SetGridLoading(int gridId, boolean loading) {
		try {
			// Finds the loading mask inside the grid's own view. Any failure, such as a missing
			// view or a drawable that is not an AnimationDrawable, is caught and logged so the
			// caller's grid update continues.
			ImageView view = (ImageView) parent.myGridView[gridId].findViewById(R.id.ivLoadingMask);
			// Showing the mask starts its frame animation and hides the standby image; hiding only
			// sets the mask to GONE.
			if (loading) {
				view.setVisibility(0);
				((AnimationDrawable) view.getDrawable()).start();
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
		// Visibility 0 is VISIBLE and 8 is GONE: only the container matching cut is shown, and any
		// cut outside 1, 4, 6, 9, 12 and 16 hides them all. The rest of the method resets the
		// overlays to their default state.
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
		// The single-channel record mark is hidden only for multi-cell layouts, so a return to one
		// cell leaves its record state as it was.
		if (cut > 1) {
			getImageView(gridId, R.id.ivLiveRecordingSingleCh).setVisibility(8);
		}
	}

	public void ShowDevInfo(int gridId, LiveInfoOO info) {
		// A null field leaves the current text untouched, so callers can send partial updates; the
		// four table rows are set from their booleans on every call.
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
		// The info table and the grid title are mutually exclusive, so show true hides the title.
		// The same text size goes to each label (ids ending in an underscore) and to its value.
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
		// Maps a cell count to its container; counts without a container leave layoutId at 0, and
		// the call then does nothing.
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
		if (layoutId != 0) {
			getLinearLayout(gridId, layoutId).setVisibility(visibility);
		}
	}

	public void ShowAudioMaskMultiDev(int gridId, boolean show, boolean audioOn) {
		// The selection mask and the audio icon appear and hide together. The on or off picture is
		// refreshed only while they are shown, so a hidden icon keeps its last picture.
		getImageView(gridId, R.id.ivGridSelMask).setVisibility(show ? 0 : 8);
		getImageView(gridId, R.id.ivAudioCheck).setVisibility(show ? 0 : 8);
		if (show) {
			getImageView(gridId, R.id.ivAudioCheck)
					.setImageResource(audioOn ? R.drawable.header_audio_on : R.drawable.header_audio_off);
		}
	}

	public void updateAudioPlayDev(int gridId, boolean playing) {
		// Uses INVISIBLE (4) rather than GONE when audio is not playing, so the icon keeps its
		// space and neighbouring views do not shift.
		getImageView(gridId, R.id.ivLiveAudioPlaying).setVisibility(playing ? 0 : 4);
	}

	public void SetDisConnect(int gridId, boolean disconnected) {
		// Shares ivGridSelMask with ShowAudioMaskMultiDev, so whichever of the two runs last
		// decides whether the mask is visible.
		getImageView(gridId, R.id.ivGridSelMask).setVisibility(disconnected ? 0 : 8);
		getImageView(gridId, R.id.ivDisConnCheck).setVisibility(disconnected ? 0 : 8);
	}

	public void ResetAllImageView(int gridId) {
		// Clears the single view and every cell of the 4-, 9-, 12- and 16-cell layouts, hiding
		// each record mark. chId is 0-based, matching GetMultiCutImageViewByChId and
		// getMultiCutRecordByChId.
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
		// getImageView(srcId, dstId) makes srcId the grid index and dstId the view id of the
		// target inside that grid.
		CopyImageView(source, getImageView(srcId, dstId));
	}

	// Copy the image of the grid's view into otherview
	public void CopyImageView(int srcId, int dst, ImageView otherview) {
		// Here dst picks the grid and srcId the view inside it; that view's image is copied to
		// otherview.
		CopyImageView(getImageView(dst, srcId), otherview);
	}


	public void CopyImageView(ImageView s, ImageView t){
		Drawable d = null;
		try {
			// The target receives the same Bitmap object, not a copy, so both views share one
			// bitmap. A null drawable leaves the target unchanged, and a drawable that is not a
			// BitmapDrawable throws inside the try and is only printed.
			d = s.getDrawable();
			
			if(d == null){
				
				return;
			}

			t.setImageBitmap(((BitmapDrawable)d).getBitmap());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ShowImageView(int User, int Id, int Mod){
		// User is a grid index into parent.myGridView and Mod is a View visibility constant;
		// ShowLinearLayout follows the same convention.
		ImageView iv = getImageView(User, Id);
		iv.setVisibility(Mod);
	}

	public void ShowLinearLayout(int User, int Id, int Mod){
		LinearLayout iv = getLinearLayout(User, Id);
		iv.setVisibility(Mod);
	}

	/**
	 * ChID is 0-based within a layout of ViewConut cells, so (9, 4) gives ivNvr9CutCh5. A count of
	 * 1 ignores ChID, and counts or indexes outside the listed cases return null, so callers must
	 * check the result.
	 */
	public ImageView GetMultiCutImageViewByChId(int User, int ViewConut, int ChID){
		ImageView iv = null;

		switch (ViewConut){
		case 1:
			iv = getImageView(User, R.id.ivMyLiveView);
			break;

		case 4:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr4CutCh1);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr4CutCh2);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr4CutCh3);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr4CutCh4);
				break;
			}
			break;
	
		case 6:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr6CutLandCh1);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr6CutLandCh2);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr6CutLandCh3);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr6CutLandCh4);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr6CutLandCh5);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr6CutLandCh6);
				break;
			}
			break;
			
		case 9:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr9CutCh1);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr9CutCh2);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr9CutCh3);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr9CutCh4);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr9CutCh5);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr9CutCh6);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr9CutCh7);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr9CutCh8);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr9CutCh9);
				break;
			}
			break;
			
		case 12:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr12CutLandCh1);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr12CutLandCh2);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr12CutLandCh3);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr12CutLandCh4);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr12CutLandCh5);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr12CutLandCh6);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr12CutLandCh7);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr12CutLandCh8);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr12CutLandCh9);
				break;
			case 9:
				iv = getImageView(User, R.id.ivNvr12CutLandCh10);
				break;
			case 10:
				iv = getImageView(User, R.id.ivNvr12CutLandCh11);
				break;
			case 11:
				iv = getImageView(User, R.id.ivNvr12CutLandCh12);
				break;
			}
			break;

		case 16:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr16CutCh1);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr16CutCh2);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr16CutCh3);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr16CutCh4);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr16CutCh5);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr16CutCh6);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr16CutCh7);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr16CutCh8);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr16CutCh9);
				break;
			case 9:
				iv = getImageView(User, R.id.ivNvr16CutCh10);
				break;
			case 10:
				iv = getImageView(User, R.id.ivNvr16CutCh11);
				break;
			case 11:
				iv = getImageView(User, R.id.ivNvr16CutCh12);
				break;
			case 12:
				iv = getImageView(User, R.id.ivNvr16CutCh13);
				break;
			case 13:
				iv = getImageView(User, R.id.ivNvr16CutCh14);
				break;
			case 14:
				iv = getImageView(User, R.id.ivNvr16CutCh15);
				break;
			case 15:
				iv = getImageView(User, R.id.ivNvr16CutCh16);
				break;
			}
			break;
		}

		return iv;
	}

	/**
	 * Returns the Empty counterparts used by the slide-in layer; SetEmptyImageNvrCut fills these
	 * before a page slide so the incoming page does not arrive blank.
	 */
	public ImageView GetMultiCutEmptyImageViewByChId(int User, int ViewConut, int ChID){
		ImageView iv = null;

		switch (ViewConut){
		case 1:
			iv = getImageView(User, R.id.ivMyLiveViewEmpty);
			break;

		case 4:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr4CutCh1Empty);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr4CutCh2Empty);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr4CutCh3Empty);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr4CutCh4Empty);
				break;
			}
			break;
	
		case 6:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr6CutLandCh1Empty);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr6CutLandCh2Empty);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr6CutLandCh3Empty);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr6CutLandCh4Empty);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr6CutLandCh5Empty);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr6CutLandCh6Empty);
				break;
			}
			break;
			
		case 9:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr9CutCh1Empty);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr9CutCh2Empty);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr9CutCh3Empty);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr9CutCh4Empty);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr9CutCh5Empty);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr9CutCh6Empty);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr9CutCh7Empty);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr9CutCh8Empty);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr9CutCh9Empty);
				break;
			}
			break;
			
		case 12:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr12CutLandCh1Empty);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr12CutLandCh2Empty);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr12CutLandCh3Empty);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr12CutLandCh4Empty);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr12CutLandCh5Empty);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr12CutLandCh6Empty);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr12CutLandCh7Empty);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr12CutLandCh8Empty);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr12CutLandCh9Empty);
				break;
			case 9:
				iv = getImageView(User, R.id.ivNvr12CutLandCh10Empty);
				break;
			case 10:
				iv = getImageView(User, R.id.ivNvr12CutLandCh11Empty);
				break;
			case 11:
				iv = getImageView(User, R.id.ivNvr12CutLandCh12Empty);
				break;
			}
			break;

		case 16:
			switch (ChID){
			case 0:
				iv = getImageView(User, R.id.ivNvr16CutCh1Empty);
				break;
			case 1:
				iv = getImageView(User, R.id.ivNvr16CutCh2Empty);
				break;
			case 2:
				iv = getImageView(User, R.id.ivNvr16CutCh3Empty);
				break;
			case 3:
				iv = getImageView(User, R.id.ivNvr16CutCh4Empty);
				break;
			case 4:
				iv = getImageView(User, R.id.ivNvr16CutCh5Empty);
				break;
			case 5:
				iv = getImageView(User, R.id.ivNvr16CutCh6Empty);
				break;
			case 6:
				iv = getImageView(User, R.id.ivNvr16CutCh7Empty);
				break;
			case 7:
				iv = getImageView(User, R.id.ivNvr16CutCh8Empty);
				break;
			case 8:
				iv = getImageView(User, R.id.ivNvr16CutCh9Empty);
				break;
			case 9:
				iv = getImageView(User, R.id.ivNvr16CutCh10Empty);
				break;
			case 10:
				iv = getImageView(User, R.id.ivNvr16CutCh11Empty);
				break;
			case 11:
				iv = getImageView(User, R.id.ivNvr16CutCh12Empty);
				break;
			case 12:
				iv = getImageView(User, R.id.ivNvr16CutCh13Empty);
				break;
			case 13:
				iv = getImageView(User, R.id.ivNvr16CutCh14Empty);
				break;
			case 14:
				iv = getImageView(User, R.id.ivNvr16CutCh15Empty);
				break;
			case 15:
				iv = getImageView(User, R.id.ivNvr16CutCh16Empty);
				break;
			}
			break;
		}

		return iv;
	}

	public int GetAnimIdForExpand(int ViewCount, int ChId, boolean Expend){
		int Id = 0;
		int r = 0;
		
		// ChId is reduced modulo ViewCount, so a 1-based channel equal to the count lands on
		// residue 0 and gets the last cell's animation. In a 9-cell layout, ChId 9 gives the ch9
		// animation and ChId 10 wraps to ch1. Counts other than 4, 6, 9, 12 and 16 return 0.
		switch (ViewCount){
		case 4:
			switch(ChId % ViewCount){
			case 0:	
				// Expend selects the expand animation and otherwise the close one; the 4-cell and
				// 16-cell layouts both close with the hd_ set.
				Id = (Expend)?R.anim.mo_ch4_exp:R.anim.hd_ch4_close;
				break;
				
			case 1:	
				Id = (Expend)?R.anim.mo_ch1_exp:R.anim.hd_ch1_close;
				break;
				
			case 2:
				Id = (Expend)?R.anim.mo_ch2_exp:R.anim.hd_ch2_close;
				break;
				
			case 3:
				Id = (Expend)?R.anim.mo_ch3_exp:R.anim.hd_ch3_close;
				break;
				
			default:
				break;
			}
			break;
			
		case 6:
			r = ChId % ViewCount;
			switch(r){
			case 0:	
				Id = (Expend)?R.anim.mo_6cut_ch6_exp_h:R.anim.mo_6cut_ch6_close_h;
				break;
			case 1:	
				Id = (Expend)?R.anim.mo_6cut_ch1_exp_h:R.anim.mo_6cut_ch1_close_h;
				break;
			case 2:
				Id = (Expend)?R.anim.mo_6cut_ch2_exp_h:R.anim.mo_6cut_ch2_close_h;
				break;
			case 3:
				Id = (Expend)?R.anim.mo_6cut_ch3_exp_h:R.anim.mo_6cut_ch3_close_h;
				break;
			case 4:
				Id = (Expend)?R.anim.mo_6cut_ch4_exp_h:R.anim.mo_6cut_ch4_close_h;
				break;
			case 5:
				Id = (Expend)?R.anim.mo_6cut_ch5_exp_h:R.anim.mo_6cut_ch5_close_h;
				break;
			default:
				break;
			}
			break;
			
		case 9:
			r = ChId % ViewCount;
			switch(r){
			case 0:	
				Id = (Expend)?R.anim.mo_9cut_ch9_exp:R.anim.mo_9cut_ch9_close;
				break;
			case 1:	
				Id = (Expend)?R.anim.mo_9cut_ch1_exp:R.anim.mo_9cut_ch1_close;
				break;
			case 2:
				Id = (Expend)?R.anim.mo_9cut_ch2_exp:R.anim.mo_9cut_ch2_close;
				break;
			case 3:
				Id = (Expend)?R.anim.mo_9cut_ch3_exp:R.anim.mo_9cut_ch3_close;
				break;
			case 4:
				Id = (Expend)?R.anim.mo_9cut_ch4_exp:R.anim.mo_9cut_ch4_close;
				break;
			case 5:
				Id = (Expend)?R.anim.mo_9cut_ch5_exp:R.anim.mo_9cut_ch5_close;
				break;
			case 6:
				Id = (Expend)?R.anim.mo_9cut_ch6_exp:R.anim.mo_9cut_ch6_close;
				break;
			case 7:
				Id = (Expend)?R.anim.mo_9cut_ch7_exp:R.anim.mo_9cut_ch7_close;
				break;
			case 8:
				Id = (Expend)?R.anim.mo_9cut_ch8_exp:R.anim.mo_9cut_ch8_close;
				break;
			default:
				break;
			}
			break;
		
		case 12:
			r = ChId % ViewCount;
			switch(r){
			case 0:	
				Id = (Expend)?R.anim.mo_12cut_ch12_exp_h:R.anim.mo_12cut_ch12_close_h;
				break;
			case 1:	
				Id = (Expend)?R.anim.mo_12cut_ch1_exp_h:R.anim.mo_12cut_ch1_close_h;
				break;
			case 2:
				Id = (Expend)?R.anim.mo_12cut_ch2_exp_h:R.anim.mo_12cut_ch2_close_h;
				break;
			case 3:
				Id = (Expend)?R.anim.mo_12cut_ch3_exp_h:R.anim.mo_12cut_ch3_close_h;
				break;
			case 4:
				Id = (Expend)?R.anim.mo_12cut_ch4_exp_h:R.anim.mo_12cut_ch4_close_h;
				break;
			case 5:
				Id = (Expend)?R.anim.mo_12cut_ch5_exp_h:R.anim.mo_12cut_ch5_close_h;
				break;
			case 6:
				Id = (Expend)?R.anim.mo_12cut_ch6_exp_h:R.anim.mo_12cut_ch6_close_h;
				break;
			case 7:
				Id = (Expend)?R.anim.mo_12cut_ch7_exp_h:R.anim.mo_12cut_ch7_close_h;
				break;
			case 8:
				Id = (Expend)?R.anim.mo_12cut_ch8_exp_h:R.anim.mo_12cut_ch8_close_h;
				break;
			case 9:
				Id = (Expend)?R.anim.mo_12cut_ch9_exp_h:R.anim.mo_12cut_ch9_close_h;
				break;
			case 10:
				Id = (Expend)?R.anim.mo_12cut_ch10_exp_h:R.anim.mo_12cut_ch10_close_h;
				break;
			case 11:
				Id = (Expend)?R.anim.mo_12cut_ch11_exp_h:R.anim.mo_12cut_ch11_close_h;
				break;
			default:
				break;
			}
			break;
		
		case 16:
			r = ChId % ViewCount;
			// Expanding has one animation per cell, but closing reuses four hd_ animations. Cells
			// 1, 2, 5, 6 use hd_ch1_close; cells 3, 4, 7, 8 use hd_ch2_close; cells 9, 10, 13, 14
			// use hd_ch3_close; cells 11, 12, 15, 16 use hd_ch4_close. These groups are the 2x2
			// quadrants when cells are numbered row by row.
			switch(r){
			case 0:	
				Id = (Expend)?R.anim.mo_16cut_ch16_exp:R.anim.hd_ch4_close;
				break;
			case 1:	
				Id = (Expend)?R.anim.mo_16cut_ch1_exp:R.anim.hd_ch1_close;
				break;
			case 2:
				Id = (Expend)?R.anim.mo_16cut_ch2_exp:R.anim.hd_ch1_close;
				break;
			case 3:
				Id = (Expend)?R.anim.mo_16cut_ch3_exp:R.anim.hd_ch2_close;
				break;
			case 4:
				Id = (Expend)?R.anim.mo_16cut_ch4_exp:R.anim.hd_ch2_close;
				break;
			case 5:
				Id = (Expend)?R.anim.mo_16cut_ch5_exp:R.anim.hd_ch1_close;
				break;
			case 6:
				Id = (Expend)?R.anim.mo_16cut_ch6_exp:R.anim.hd_ch1_close;
				break;
			case 7:
				Id = (Expend)?R.anim.mo_16cut_ch7_exp:R.anim.hd_ch2_close;
				break;
			case 8:
				Id = (Expend)?R.anim.mo_16cut_ch8_exp:R.anim.hd_ch2_close;
				break;
			case 9:
				Id = (Expend)?R.anim.mo_16cut_ch9_exp:R.anim.hd_ch3_close;
				break;
			case 10:
				Id = (Expend)?R.anim.mo_16cut_ch10_exp:R.anim.hd_ch3_close;
				break;
			case 11:
				Id = (Expend)?R.anim.mo_16cut_ch11_exp:R.anim.hd_ch4_close;
				break;
			case 12:
				Id = (Expend)?R.anim.mo_16cut_ch12_exp:R.anim.hd_ch4_close;
				break;
			case 13:
				Id = (Expend)?R.anim.mo_16cut_ch13_exp:R.anim.hd_ch3_close;
				break;
			case 14:
				Id = (Expend)?R.anim.mo_16cut_ch14_exp:R.anim.hd_ch3_close;
				break;
			case 15:
				Id = (Expend)?R.anim.mo_16cut_ch15_exp:R.anim.hd_ch4_close;
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}

		return Id;
	}

	public void SetViewOnTouchListener(View view) {
		// view is a grid root. Every listed id must exist in it, because setOnTouchListener calls
		// a method on the found view without a null check.
		setOnTouchListener(view, R.id.ivMyLiveView);		 // 0=SINGLE
		setOnTouchListener(view, R.id.ivNvr4CutCh1);		 //  4
		setOnTouchListener(view, R.id.ivNvr4CutCh2);
		setOnTouchListener(view, R.id.ivNvr4CutCh3);
		setOnTouchListener(view, R.id.ivNvr4CutCh4);
		setOnTouchListener(view, R.id.ivNvr6CutLandCh1);	 //  6L
		setOnTouchListener(view, R.id.ivNvr6CutLandCh2);
		setOnTouchListener(view, R.id.ivNvr6CutLandCh3);
		setOnTouchListener(view, R.id.ivNvr6CutLandCh4);
		setOnTouchListener(view, R.id.ivNvr6CutLandCh5);
		setOnTouchListener(view, R.id.ivNvr6CutLandCh6);
		setOnTouchListener(view, R.id.ivNvr9CutCh1);		 //  9
		setOnTouchListener(view, R.id.ivNvr9CutCh2);
		setOnTouchListener(view, R.id.ivNvr9CutCh3);
		setOnTouchListener(view, R.id.ivNvr9CutCh4);
		setOnTouchListener(view, R.id.ivNvr9CutCh5);
		setOnTouchListener(view, R.id.ivNvr9CutCh6);
		setOnTouchListener(view, R.id.ivNvr9CutCh7);
		setOnTouchListener(view, R.id.ivNvr9CutCh8);
		setOnTouchListener(view, R.id.ivNvr9CutCh9);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh1);	// 12L
		setOnTouchListener(view, R.id.ivNvr12CutLandCh2);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh3);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh4);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh5);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh6);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh7);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh8);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh9);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh10);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh11);
		setOnTouchListener(view, R.id.ivNvr12CutLandCh12);
		setOnTouchListener(view, R.id.ivNvr16CutCh1);		// 16
		setOnTouchListener(view, R.id.ivNvr16CutCh2);
		setOnTouchListener(view, R.id.ivNvr16CutCh3);
		setOnTouchListener(view, R.id.ivNvr16CutCh4);
		setOnTouchListener(view, R.id.ivNvr16CutCh5);
		setOnTouchListener(view, R.id.ivNvr16CutCh6);
		setOnTouchListener(view, R.id.ivNvr16CutCh7);
		setOnTouchListener(view, R.id.ivNvr16CutCh8);
		setOnTouchListener(view, R.id.ivNvr16CutCh9);
		setOnTouchListener(view, R.id.ivNvr16CutCh10);
		setOnTouchListener(view, R.id.ivNvr16CutCh11);
		setOnTouchListener(view, R.id.ivNvr16CutCh12);
		setOnTouchListener(view, R.id.ivNvr16CutCh13);
		setOnTouchListener(view, R.id.ivNvr16CutCh14);
		setOnTouchListener(view, R.id.ivNvr16CutCh15);
		setOnTouchListener(view, R.id.ivNvr16CutCh16);
	}
	private void setOnTouchListener(View view, final int ViewId) {
		// ViewId is captured per view, so the single-channel view goes to the zoom and PTZ handler
		// and every cut cell goes to touchSingleGridCutView.
		ImageView iv = (ImageView)view.findViewById(ViewId);
		iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (ViewId != R.id.ivMyLiveView)
					return touchSingleGridCutView(view, event);
				return touchSingleGridLiveView(view, event);
			}
		});
	}
	private boolean touchSingleGridLiveView(View view, MotionEvent event) {
		// Returning false leaves the event unconsumed when no single channel is active, a slide
		// animation is running, or gestures are off in mLive.
		if (parent.mLive.HD_SINGLE_CH == 0 || parent.IsAnimating || !parent.mLive.gestureFlag) return false;

		ImageView myView = (ImageView)view;
		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The down position goes into the parent both as the PTZ tap or hot-point spot and
				// as a marker: a later ScrollDownX of 0 means a command was already sent during
				// this gesture.
				parent.ScrollDownX = (int)event.getX();
				parent.ScrollDownY = (int)event.getY();
				savedMatrix.set(matrix);
				prev.set(event.getX(), event.getY());
				mode = 1;
				break;
			case MotionEvent.ACTION_UP:
				// Snaps the image back to fit if the gesture left it narrower than the panel or
				// wider than five panel widths.
				checkZoom(true, (ImageView)view);
				// A dependent DVR with DvrDepCH above 16 treats the lift as a cell pick, so
				// onTouchDvrDependent maps the position to a channel and PTZ handling is skipped.
				if (!parent.ko.IsIndep && parent.DvrDepCH > 16)
					return onTouchDvrDependent(view, event);
				if (parent.PtzOn) {
					// ScrollDownX still positive means no drag command fired, so the lift is a
					// tap; zero means dropPTZ already acted during this gesture.
					if (parent.ScrollDownX > 0) {
						boolean DropDown_EPTZ_DPTZ = false;
						LiveOO ko = parent.ko;
						// In this branch the flag reflects support (EPTZ or DPTZ present). The
						// move branch below instead tests whether they are switched on.
						if (ko.myPtzEPTZ[0] || ko.myPtzDPTZ) DropDown_EPTZ_DPTZ = true;
						// The flag is still set, so this is a second tap within 500 ms. When EPTZ,
						// DPTZ or zoom is supported, the zoom-max animation plays at the stored
						// hot point. Code 9998 with 1 is sent if EPTZ/DPTZ exist or pan and tilt
						// both do. After three seconds either EPTZ is toggled or SetPtzZoomMax
						// sends command 5.
						if (touchDownFlag) {
							if (DropDown_EPTZ_DPTZ || ko.myPtzZoom[0]) {
								showPtzZoomMaxAnim(false);
								if (DropDown_EPTZ_DPTZ || (ko.myPtzPan[0] && ko.myPtzTilt[0]))
									parent.mLive.SetPtzButton(9998, 1);
								// EPTZ is toggled after three seconds through a Handler on the
								// current thread, the same delay SetPtzZoomMax uses for other
								// cameras.
								if (ko.myPtzEPTZ[0]) {
									new Handler().postDelayed(new Runnable() {
										public void run() {
											parent.SetEPTZ();
										}
									}, 3000);
								} else
									SetPtzZoomMax();
							}
							touchDownFlag = false;
						} else {
							// A first tap opens a 500 ms window when EPTZ is supported, DPTZ is
							// on, or the camera can pan or tilt. With EPTZ supported but off, the
							// window only enables the double-tap path and a lone tap does nothing.
							// Otherwise a lone tap gets the hot-point action after 500 ms.
							if (DropDown_EPTZ_DPTZ || ko.myPtzPan[0] || ko.myPtzTilt[0] || ko.myPtzZoom[0]) {
								if (ko.myPtzEPTZ[0] || ko.myPtzDPTZOn ||
									ko.myPtzPan[0] || ko.myPtzTilt[0]) {
									if (ko.myPtzEPTZ[0] && !parent.ePTZ_On)
										waitforCloseTouchDownFlag();
									else
										waitforCloseHotPointFocus();
								}
							}
						}
					} else {
						// This is the lift after a Hybrid DCCS drag: the arrow shown by dropPTZ is
						// hidden and command 28 is sent, so the arrow stays up for as long as the
						// finger does.
						if (JoyStickIndex > 0) {
							showPtzJoystick(JoyStickIndex, View.GONE);
							clickSetPtzCommand(28);
							JoyStickIndex = 0;
						}
					}
				}
				// Every lift resets the gesture markers so the next touch starts fresh.
				parent.ScrollDownX = 0;
				mode = 0;
				ZoomingFlag = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == 1) {
					float diffX = event.getX() - prev.x;
					// DD is 60 units scaled by sc. In PTZ mode a diagonal needs more than DD on
					// both axes and a straight move needs more than 2 * DD on one axis. With DD =
					// 60, a drag of (-130, -20) is not diagonal but passes -120 horizontally,
					// giving dropPTZ(25).
					int DD = sc(60);
					if (diffX != 0) {
						if (parent.PtzOn) {
							// Once dropPTZ has zeroed ScrollDownX, the remaining moves of this
							// gesture are consumed without effect, so one drag sends at most one
							// command.
							if (parent.ScrollDownX == 0)
								return true;
							float diffY = event.getY() - prev.y;
							LiveOO ko = parent.ko;
							boolean DropDown_EPTZ_DPTZ = false, Hybrid_DCCS = false, Direct8 = false, Direct8Go = false, Direct4 = false;
							// Direct8 allows diagonal detection (Hybrid DCCS or an IP camera).
							// Direct8Go lets a matched diagonal send (EPTZ or DPTZ switched on,
							// pan and tilt both supported, or DCCS). Direct4 lets straight moves
							// send regardless of per-axis pan or tilt support.
							if (parent.ePTZ_On || ko.myPtzDPTZOn) DropDown_EPTZ_DPTZ = true;
							try {
								if (ko.IsHybrid && ko.myDvrDCCS[0]) Hybrid_DCCS = true;
								if (Hybrid_DCCS || ko.IsIPCam) Direct8 = true;
								if (DropDown_EPTZ_DPTZ || (ko.myPtzPan[0] && ko.myPtzTilt[0]) || Hybrid_DCCS) Direct8Go = true;
								if (DropDown_EPTZ_DPTZ || Hybrid_DCCS) Direct4 = true;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							LOG(TypeDefine.LL.V, "Direct8=" + Direct8 + ", Direct8Go=" + Direct8Go + ", diffX=" + diffX + ", diffY=" + diffY + ", DD=" + DD);
							// Diagonals are tested first, in the order up-left, up-right,
							// down-left, down-right, sending 23, 22, 21 and 20. When a diagonal
							// matches but Direct8Go is false, nothing is sent and the view is only
							// redrawn.
							if (Direct8 && (diffX < -DD && diffY < -DD))
							{
								if (Direct8Go) return dropPTZ(23, Hybrid_DCCS);
								myView.setImageMatrix(matrix);
								center(myView);
								return true;
							} else {
								if (Direct8 && (diffX > DD && diffY < -DD))
								{
									if (Direct8Go) return dropPTZ(22, Hybrid_DCCS);
								} else {
									if (Direct8 && (diffX < -DD && diffY > DD))
									{
										if (Direct8Go) return dropPTZ(21, Hybrid_DCCS);
									} else {
										if (Direct8 && (diffX > DD && diffY > DD))
										{
											if (Direct8Go) return dropPTZ(20, Hybrid_DCCS);
											myView.setImageMatrix(matrix);
											center(myView);
											return true;
										} else {
											// Straight moves are tried only when no diagonal
											// matched. Horizontal comes before vertical, so a drag
											// long enough in both directions is judged as a pan
											// (25 left, 24 right) and never reaches the tilt
											// checks (27 up, 26 down).
											if (diffX < -DD * 2) {
												if (Direct4 || ko.myPtzPan[0]) return dropPTZ(25, Hybrid_DCCS);
											} else {
												if (diffX > DD * 2) {
													if (Direct4 || ko.myPtzPan[0]) return dropPTZ(24, Hybrid_DCCS);
												} else {
													if (diffY < -DD * 2) {
														if (Direct4 || ko.myPtzTilt[0]) return dropPTZ(27, Hybrid_DCCS);
													} else {
														if (diffY > DD * 2) {
															if (Direct4 || ko.myPtzTilt[0]) return dropPTZ(26, Hybrid_DCCS);
														}
													}
												}
											}
										}
									}
								}
							}
						} else {
							// Without PTZ, a drag pans the image only while it is wider than 1.1
							// panel widths. Otherwise a horizontal move over DD slides to a
							// neighbouring channel (24 for right, 25 for left).
							if (CanDragImage()) {
								matrix.set(savedMatrix);
								// The offset is applied to the saved matrix, so the image follows
								// the finger from where it was at touch-down.
								matrix.postTranslate(diffX, event.getY() - prev.y);
							} else {
								if (diffX > DD) {																			// Slide Right
									return parent.SingleGridSlideAnimation(24);
								} else {
									if (diffX < -DD) {																		// Slide Left
										return parent.SingleGridSlideAnimation(25);
									}
								}
							}
						}
					}
				} else if (mode == 2) {
					// Spacings of 10 px or less are ignored, the same threshold used when the
					// pinch started.
					float newDist = spacing(event);
					if (newDist > 10f) {
						if (parent.PtzOn) {
							if (ZoomingFlag)
								return true;
							// In PTZ mode a pinch sends one zoom step once the spacing changes by
							// more than 100 px. Fingers going from 200 to 320 px apart send zoom
							// in, and 320 to 200 sends zoom out; ZoomingFlag then blocks further
							// steps until a finger lifts.
							float Delta = 100f;
							if (dist-newDist > Delta) {															// OUT
								LOG(TypeDefine.LL.V, "ZOOM OUT !!!!!!!!!!!!!!! " + dist + " => " + newDist);
								SetPtzZoomInMore(0, false);
								ZoomingFlag = true;
							} else {
								if (newDist-dist > Delta) {														// IN
									LOG(TypeDefine.LL.V, "ZOOM IN !!!!!!!!!!!!!!! " + dist + " => " + newDist);
									SetPtzZoomInMore(0, true);
									ZoomingFlag = true;
								}
							}
						} else if (parent.ScaleFullFlag) {
							// The scale is relative to the pinch start. Growth stops once the
							// image is more than four panel widths wide, and checkZoom on
							// ACTION_UP corrects anything narrower than the panel.
							float tempScale = newDist / dist;
							if (tempScale > 1 && IsZoomInMax())
								return true;
							matrix.set(savedMatrix);
							matrix.postScale(tempScale, tempScale, mid.x, mid.y);			// create the transformation in the matrix of points
						}
					}
				}
				break;
			// Lifting either finger ends the pinch; because mode is then 0, the remaining finger
			// does nothing until the next ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				mode = 0;
				ZoomingFlag = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// dist is stored even when the spread is too small, but mode and the snapshot
				// change only for a real pinch; mid is the pivot for later scaling.
				dist = spacing(event);
				if (spacing(event) > 10f) {																	// If fingers are spread over 10 pixels apart it is a zoom or pinch gesture
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = 2;
				}
				break;
		}
		// Every handled event ends by applying the matrix and then recentring it, so the centring
		// correction shows when the matrix is next applied.
		myView.setImageMatrix(matrix);
		center(myView);
		return true;
	}
	private boolean dropPTZ(int directIndex, boolean JoyStick) {
		// Sends the move command, zeroes ScrollDownX so the rest of the drag is ignored, and
		// returns true in every case. With JoyStick the arrow stays until the finger lifts;
		// otherwise it shows for three seconds. Codes outside 20 to 27 send nothing.
		LOG("dropPTZ directIndex=" + directIndex);
		parent.ScrollDownX = 0;
		int rid = 0;
		switch (directIndex) {
			case 20: rid = R.id.ivZoomMoveLeftUp; clickSetPtzCommand(20); break;
			case 21: rid = R.id.ivZoomMoveRightUp; clickSetPtzCommand(21); break;
			case 22: rid = R.id.ivZoomMoveLeftDown; clickSetPtzCommand(22); break;
			case 23: rid = R.id.ivZoomMoveRightDown; clickSetPtzCommand(23); break;
			case 24: rid = R.id.ivZoomMoveLeft; clickSetPtzCommand(24); break;
			case 25: rid = R.id.ivZoomMoveRight; clickSetPtzCommand(25); break;
			case 26: rid = R.id.ivZoomMoveUp; clickSetPtzCommand(26); break;
			case 27: rid = R.id.ivZoomMoveDown; clickSetPtzCommand(27); break;
		}
		if (rid > 0) {
			if (JoyStick) {
				JoyStickIndex = rid;
				showPtzJoystick(rid, View.VISIBLE);
			} else {
				showPtzMoveAnimation(rid);
			}
		}
		LOG("dropPTZ JoyStick=" + JoyStick + ", rid=" + rid + " return true!!!");
		return true;
	}
	public void clickSetPtzCommand(int Command) {
		// Moves 20 to 27, command 28 and zoom codes 5, 6 and 7 skip the bottom-bar animation, and
		// codes 8 to 19 clear the preset highlights first. Every code then goes out as
		// SetPtzButton(9999, Command).
		if ((Command<20 || Command>27) && Command!=6 && Command!=7 && Command!=5 && Command!=28)
			showPtzCmdAnim();
		if ((Command>=8 && Command<=13) ||
			(Command>=14 && Command<=19))
			parent.clearAllPresetBtn();
		parent.mLive.SetPtzButton(9999, Command);
	}
	/**
	 * The arrow icons live in the activity rather than in a grid, so one set serves every grid;
	 * each must exist or the chained call throws.
	 */
	private void hidePtzMoveIconAll() {
		((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(View.GONE);
	}
	public void _HidePtzIconAll() {
		// Also hides the zoom-more icons and the quick-PTZ wave marker.
		hidePtzMoveIconAll();
		((ImageView) findViewById(R.id.ivZoomInMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomOutMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivQuickPtzTouchDown)).setVisibility(View.GONE);
	}
	public void _ShowPtzMoveIcon(int directIndex, boolean isShown) {
		// All arrows are hidden first, so at most one stays visible; isShown false or a code
		// outside 20 to 27 leaves them all hidden.
		hidePtzMoveIconAll();
		switch (directIndex) {
			case 20: ((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 21: ((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 22: ((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 23: ((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 24: ((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 25: ((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 26: ((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
			case 27: ((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(!isShown ? View.GONE:View.VISIBLE); break;
		}
	}
	public void showPtzJoystick(int id, int v) {
		((ImageView) findViewById(id)).setVisibility(v);
	}
	private void showPtzMoveAnimation(int rid) {
		// The arrow is hidden after three seconds by a Handler bound to the calling thread, which
		// must therefore have a Looper. Repeated calls each schedule their own hide.
		final ImageView ivPtzMoveArrow = (ImageView) findViewById(rid);
		if (ivPtzMoveArrow != null) {
			ivPtzMoveArrow.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ivPtzMoveArrow.setVisibility(View.INVISIBLE);
				}
			}, 3000);
		}
	}
	public void showZoomInMore(boolean IsIn) {
		// Zoom in and zoom out use separate icons, each hidden by its own two-second delay.
		final int idx = IsIn ? R.id.ivZoomInMore : R.id.ivZoomOutMore;
		final ImageView ivZoomMore = (ImageView) findViewById(idx);
		ivZoomMore.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ivZoomMore.setVisibility(View.INVISIBLE);
			}
		}, 2000);
	}
	public void showPtzCmdAnim() {
		// Each step removes pending messages of the same code before posting, so a new command
		// restarts the sequence instead of queueing a second one. Frame 1 shows now, frames 2, 3
		// and 1 follow at 500, 1000 and 1500 ms, and the icon hides at 2000 ms.
		ivBBarCmdAnimation = (ImageView) findViewById(R.id.ivBBarCmdAnimation);
		Message msg = myHandler.obtainMessage(1);
		myHandler.removeMessages(1);
		myHandler.sendEmptyMessage(1);
		msg = myHandler.obtainMessage(2);
		myHandler.removeMessages(2);
		myHandler.sendMessageDelayed(msg, 1*500);
		msg = myHandler.obtainMessage(3);
		myHandler.removeMessages(3);
		myHandler.sendMessageDelayed(msg, 2*500);
		msg = myHandler.obtainMessage(4);
		myHandler.removeMessages(4);
		myHandler.sendMessageDelayed(msg, 3*500);
		msg = myHandler.obtainMessage(0);
		myHandler.removeMessages(0);
		myHandler.sendMessageDelayed(msg, 4*500);
	}
	public void showQuickPtzTouchDownAnim(int X, int Y) {
		// The marker is offset by sc(12) so the touch lands that far inside its top-left corner;
		// with sc(12) = 12, a touch at (300, 200) gives margins (288, 188). The marker's parent
		// must be a FrameLayout, as setViewMargins requires.
		ImageView ivPD = (ImageView)findViewById(R.id.ivQuickPtzTouchDown);
		ivPD.setVisibility(View.VISIBLE);
		setViewMargins(ivPD, X-sc(12), Y-sc(12), 0, 0);
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.wave_touch_down);
		ivPD.startAnimation(anim);
	}
	public void SetPtzZoomMax() {
		// Waits three seconds on a new thread and then sends command 5 from that thread. Command 5
		// skips the bottom-bar animation, and any exception, including an interrupt, is dropped.
		new Thread(new Runnable() {   public void run() {
					try {      Thread.sleep(3000);     	clickSetPtzCommand(5);     	} catch (Exception e) {   }
				  }  }).start();
	}
	private void SetPtzZoomInMore(int ch1, boolean ZoomIn) {
		// With EPTZ on the given channel, ePTZ is toggled only when the direction differs from its
		// state (in while off, out while on); otherwise the method returns without showing the
		// icon. Other cameras get command 6 to zoom in or 7 to zoom out.
		try {
			((LiveViewHd)parent).ScrollDownX = 0;
			if(parent.ko.myPtzEPTZ[ch1]) {
				if(ZoomIn && !parent.ePTZ_On || !ZoomIn && parent.ePTZ_On) {  parent.SetEPTZ();  } else { return; }  
			} else { clickSetPtzCommand(ZoomIn? 6:7); }  
			showZoomInMore(ZoomIn);  
		} catch (Exception e) { }
	}

	public void showPtzZoomMaxAnim(boolean ZoomIn) {
		// The icon is placed sc(30) up and left of the stored hot point, and for a zoom in the top
		// margin is also reduced by ivAnim's top. Its six frames then run one second apart and the
		// icon hides at six seconds, each code replacing any pending message of the same code.
		ivZoomMaxAnimation = (ImageView)findViewById(R.id.ivZoomMaxAnimation);
		int marginLeft = parent.HotPointX-sc(30);
		int marginTop = parent.HotPointY-sc(30);
		if(ZoomIn) { marginTop -= ((ImageView)findViewById(R.id.ivAnim)).getTop(); }  
		setViewMargins(ivZoomMaxAnimation, marginLeft, marginTop, 0, 0);
		zoomMaxHandler.obtainMessage(1);
		zoomMaxHandler.removeMessages(1);
		zoomMaxHandler.sendEmptyMessage(1);
		Message anim1 = zoomMaxHandler.obtainMessage(2);
		zoomMaxHandler.removeMessages(2);
		zoomMaxHandler.sendMessageDelayed(anim1, 1000);
		Message anim2 = zoomMaxHandler.obtainMessage(3);
		zoomMaxHandler.removeMessages(3);
		zoomMaxHandler.sendMessageDelayed(anim2, 2000);
		Message anim3 = zoomMaxHandler.obtainMessage(4);
		zoomMaxHandler.removeMessages(4);
		zoomMaxHandler.sendMessageDelayed(anim3, 3000);
		Message anim4 = zoomMaxHandler.obtainMessage(5);
		zoomMaxHandler.removeMessages(5);
		zoomMaxHandler.sendMessageDelayed(anim4, 4000);
		Message anim5 = zoomMaxHandler.obtainMessage(6);
		zoomMaxHandler.removeMessages(6);
		zoomMaxHandler.sendMessageDelayed(anim5, 5000);
		Message finishAnim = zoomMaxHandler.obtainMessage(0);
		zoomMaxHandler.removeMessages(0);
		zoomMaxHandler.sendMessageDelayed(finishAnim, 6000);
	}
	
	public void showHotPointAnimation() {
		// Places the marker sc(12) up and left of the hot point and hides it after two seconds,
		// using a Handler bound to the calling thread.
		final ImageView ivHotPoint = (ImageView)findViewById(R.id.ivHotPointFocus);
		ivHotPoint.setVisibility(View.VISIBLE);
		int marginLeft = parent.HotPointX-sc(12);
		int marginTop = parent.HotPointY-sc(12);
		setViewMargins(ivHotPoint, marginLeft, marginTop, 0, 0);		
		Handler handler = new Handler();
		Runnable r = new Runnable() { public void run() {    ivHotPoint.setVisibility(View.INVISIBLE);    }  };
		handler.postDelayed(r, 2000);
	}
	
	private void waitforCloseHotPointFocus() {
		// Copies the down position to the hot point and raises the flag. The worker thread only
		// sleeps and then posts to showHotPointIconHandler, so the view work runs on that
		// handler's thread.
		parent.HotPointX = parent.ScrollDownX;
		parent.HotPointY = parent.ScrollDownY;
		touchDownFlag = true;
		new Thread(new Runnable(){
			public void run(){
				try{
					Thread.sleep(500);
					showHotPointIconHandler.sendEmptyMessage(1);
				} catch (Exception e) { }
			}
		}).start();
	}
	
	private void waitforCloseTouchDownFlag(){
		// Uses the same 500 ms window, but the worker clears the flag itself and no single-tap
		// action follows; only a second tap inside the window has an effect.
		parent.HotPointX = parent.ScrollDownX;
		parent.HotPointY = parent.ScrollDownY;
		touchDownFlag =true;
		new Thread(new Runnable(){
			public void run(){
				try{
					Thread.sleep(500);
					touchDownFlag = false;
				} catch (Exception e) { }
			}
		}).start();
	}
	// Maps a touch in a 2x2, 3x3 or 4x4 grid to its 1-based channel
	private boolean onTouchDvrDependent(View View, MotionEvent event) {
		// Only the lift counts, and the view is split into equal strips. With 8018 and a 900x600
		// view, xBD = 300 and yBD = 200, so a lift at (650, 250) falls in the right column and
		// middle row, giving channel 6. A touch exactly on a border goes to the lower-numbered
		// cell.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			int touchX = (int)event.getX();
			int touchY = (int)event.getY();
			int viewW = View.getWidth();
			int viewH = View.getHeight();
			int rec_ch = 0;
			switch(parent.DvrDepCH) {
				case 8017: 
					int xMid = viewW/2;
					int yMid = viewH/2;
					if(touchX > xMid && touchY > yMid) {  rec_ch = 4; }
					else if(touchX > xMid) { rec_ch = 2; }
					else if(touchY > yMid) { rec_ch = 3; } 
					else { rec_ch = 1; }
					break;
				case 8018: 
					int xBD = viewW/3;
					int yBD = viewH/3; 
					if(touchX > xBD*2 && touchY > yBD*2)      { rec_ch = 9; } 
					else if(touchX > xBD*2 && touchY > yBD)   { rec_ch = 6; } 
					else if(touchX > xBD*2)                   { rec_ch = 3; } 
					else if(touchX > xBD   && touchY > yBD*2) { rec_ch = 8; } 
					else if(touchX > xBD   && touchY > yBD)   { rec_ch = 5; } 
					else if(touchX > xBD)                     { rec_ch = 2; } 
					else if(touchY > yBD*2)                   { rec_ch = 7; } 
					else if(touchY > yBD)                     { rec_ch = 4; } 
					else                                      { rec_ch = 1; }
					break;
				case 8019: 
					int xBD4 = viewW/4;
					int yBD4 = viewH/4; 
					
					if(touchX > xBD4*3 && touchY > yBD4*3)      { rec_ch = 16; } 
					else if(touchX > xBD4*3 && touchY > yBD4*2) { rec_ch = 12; } 
					else if(touchX > xBD4*3 && touchY > yBD4)   { rec_ch = 8;  } 
					else if(touchX > xBD4*3)                    { rec_ch = 4;  } 
					
					else if(touchX > xBD4*2 && touchY > yBD4*3) { rec_ch = 15; } 
					else if(touchX > xBD4*2 && touchY > yBD4*2) { rec_ch = 11; } 
					else if(touchX > xBD4*2 && touchY > yBD4)   { rec_ch = 7; } 
					else if(touchX > xBD4*2)                    { rec_ch = 3; } 
					
					else if(touchX > xBD4 && touchY > yBD4*3)   { rec_ch = 14; } 
					else if(touchX > xBD4 && touchY > yBD4*2)   { rec_ch = 10; } 
					else if(touchX > xBD4 && touchY > yBD4)     { rec_ch = 6; } 
					else if(touchX > xBD4)                      { rec_ch = 2; } 
					
					else if(touchY > yBD4*3)                    { rec_ch = 13; } 
					else if(touchY > yBD4*2)                    { rec_ch = 9; } 
					else if(touchY > yBD4)                      { rec_ch = 5; } 
					else                                        { rec_ch = 1; }
					break;
			}  //switch - end
			
			// A cell beyond the device's channel count, or a DvrDepCH other than the three grid
			// codes (rec_ch stays 0), only logs a warning.
			if(rec_ch > 0 && rec_ch <= parent.ko.VideoChNum) { 
				parent.goDvrDepCutToSingleCh(rec_ch);  
			} else { LOG(LL.W, "Touch Channel="+rec_ch); } 
		}
		return true;
	}
	
	/**
	 * Drag can only be done when zoomed
	 */
	public boolean CanDragImage() {
		// Maps the bitmap bounds through a copy of the matrix; more than 1.1 panel widths counts
		// as zoomed. With a 1000 px panel, 1050 px wide is not draggable but 1200 px is. Without a
		// bitmap nothing can be dragged.
		if(parent.m_bmp == null) return false;
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
		m.mapRect(rect);
		if(rect.width() > parent.PanelWidth * 1.1f) return true;
		else return false;
	}
	
	/**
	 * Whether the image is zoomed wider than four times the panel width
	 */
	public boolean IsZoomInMax() {
		// Same mapping with a limit of four panel widths; touchSingleGridLiveView stops pinch
		// growth once this is true, but shrinking stays allowed.
		if(parent.m_bmp == null) return false;
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
		m.mapRect(rect);
		if(rect.width() > parent.PanelWidth * 4.0f) return true;
		else return false;
	}
	public void minZoom() {
		// Scales the current matrix by the smaller panel-to-bitmap ratio so the whole bitmap fits;
		// a 1920x1080 bitmap in a 960x720 panel gets min(0.5, 0.667) = 0.5. It does not test
		// m_bmp, so callers must, as initImageSize does. The scale multiplies whatever the matrix
		// already holds.
		float minScaleR = Math.min((float) parent.PanelWidth / (float) parent.m_bmp.getWidth(), (float) parent.PanelHeight / (float) parent.m_bmp.getHeight());
		matrix.postScale(minScaleR, minScaleR);
	}
	public void updateImageSize(int wSize, int hSize) {
		// wSize selects the grid and hSize the view id passed to getImageView; that view is reset
		// to fit and then fitted proportionally.
		ImageView imageView = getImageView(wSize, hSize);
		initImageSize(imageView);
		checkZoom(true, imageView);
	}
	public void initImageSize(ImageView imageView) {
		// Fits, centres and applies the matrix, then checkZoom(false) stretches the result to fill
		// the panel exactly in both axes.
		if(parent.m_bmp == null) return;
		minZoom();
		center(imageView);
		imageView.setImageMatrix(matrix);
		checkZoom(false, imageView);
	}
	public void checkZoom(boolean fullScreen, ImageView imageView) {
		// Without fullScreen the matrix is always stretched so the mapped bitmap matches the panel
		// in width and height. With fullScreen it changes only when the image is narrower than the
		// panel or over five panels wide, then scales evenly by the smaller ratio. A 640x480 image
		// in a 1280x600 panel gets min(2, 1.25) = 1.25 and becomes 800x600.
		if(parent.m_bmp == null) return;
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		if(!fullScreen || width < parent.PanelWidth || width > parent.PanelWidth * 5.0f) {
			float scaleW, scaleH;
			if(!fullScreen) {
				scaleW = (float)parent.PanelWidth / width;
				scaleH = (float)parent.PanelHeight / height;
				matrix.postScale(scaleW, scaleH);
			} else {
				scaleW = (float)parent.PanelWidth / width;
				scaleH = (float)parent.PanelHeight / height;
				float scale = Math.min(scaleW, scaleH);
				matrix.postScale(scale, scale);
			}
			if(imageView != null) {
				center(imageView);
				imageView.setImageMatrix(matrix);
			}
		}
	}
	public void center(ImageView imageView) {
		// Computes one translation per axis: an image smaller than the panel is centred, and a
		// larger one snaps any gapped edge. With an 800 px panel, a 400 px image at left 50 moves
		// by (800 - 400)/2 - 50 = 150, and a 1600 px image at left 100 moves by -100. Only the
		// matrix changes; callers apply it.
		if(parent.m_bmp == null) return;
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		if(height < parent.PanelHeight) { deltaY = (parent.PanelHeight - height) / 2.0f - rect.top; }
		else if (rect.top > 0 || height == parent.PanelHeight) { deltaY = -rect.top; } 
		else if (rect.bottom < parent.PanelHeight) { deltaY = imageView.getHeight() - rect.bottom; }
		
		if(width < parent.PanelWidth) { deltaX = (parent.PanelWidth - width) / 2.0f - rect.left; }
		else if (rect.left > 0) { deltaX = -rect.left; } 
		else if (rect.right < parent.PanelWidth) { deltaX = parent.PanelWidth - rect.right; }
		matrix.postTranslate(deltaX, deltaY);
	}
	public float spacing(MotionEvent event) {
		// Distance between pointers 0 and 1, so the event must hold two pointers; points 3 px and
		// 4 px apart give 5.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0)	- event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void midPoint(PointF point, MotionEvent event) {
		// Average of the first two pointers; a pinch at (100, 100) and (300, 200) pivots at (200,
		// 150).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	private boolean LiveRecordOnTouch(View hdView, MotionEvent event) {
		// In record-edit mode a lift toggles live recording for the touched cell, with
		// HD_SINGLE_CH - 1 used as the grid index. Cells with video loss, cover or still loading
		// are refused, cells past the channel count are ignored, and channels that cannot record
		// show a toast.
		switch(event.getAction()) {
			case MotionEvent.ACTION_UP:
				int layout = parent.mLive.HD_SINGLE_CH-1;
				try {
					int mChNum = getMultiCutModeCh(hdView, false);
					if(mChNum > 0 && (parent.bVLossNVR[mChNum-1] || parent.bVCoverNVR[mChNum-1] || parent.bNvrCutProgress[layout][mChNum-1])) {
						Log.w("KKK", "bVLossNVR["+(mChNum-1)+"]="+parent.bVLossNVR[mChNum-1]+", bVCoverNVR["+(mChNum-1)+"]="+parent.bVCoverNVR[mChNum-1]);
						return true; 
					}
					if(mChNum > parent.ko.VideoChNum) { 
						return true; 
					}
					else if(!parent.ko.IsCanLiveRecord[mChNum-1]) { PelmetraLib.showToast(mContext, R.string.onlySupportH264); return true; }
					LiveRecordChSet(layout, hdView, mChNum-1);
				} catch (Exception e) { e.printStackTrace(); }
				break;
		}
		return true;
	}
	private void LiveRecordChSet(int layout, View hdView, int mChNum) { //0-base
		// mChNum is 0-based here. The touched cell's check icon turns red when the parent reports
		// the channel as now recording, and returns to the normal icon otherwise.
		ImageView iv = getImageView(layout, getLiveRecordMask(hdView, false));
		if(iv == null) { return; }
		iv.setImageResource(parent.toggleLiveRecordCh(mChNum)? R.drawable.live_record_r : R.drawable.live_record); 
	}
	private boolean NvrAudioCheckOnTouch(View hdView, MotionEvent event) {
		// In audio-select mode a lift passes the touched cell's 1-based channel to the parent, or
		// 0 for a view that belongs to no cut layout.
		switch(event.getAction()) {
			case MotionEvent.ACTION_UP:
				int mChNum = getMultiCutModeCh(hdView, false);
				parent.setNvrAudioCh(mChNum);
				break;
		}
		return true;
	}
	public boolean touchSingleGridCutView(View hdView, MotionEvent event) {
		// Edit modes take priority, record edit first and then audio select; otherwise the touch
		// is treated as a swipe or a tap on a cell.
		if(parent.mLive.HD_SINGLE_CH == 0 || parent.IsAnimating) return false;
		if(parent.LiveRecEdit) { 
			return LiveRecordOnTouch(hdView, event); 
		}
		if(parent.AudioNvrCheckEdit) { 
			return NvrAudioCheckOnTouch(hdView, event); 
		}
		int touchAction = event.getAction();
		switch(touchAction) {
			// ACTION_DOWN falls through into the move check with a distance of 0, so it only
			// records the start. A move beyond sc(30) slides the page, 25 for left and 24 for
			// right. A lift while ScrollDownX is still set opens that cell as a single channel.
			case MotionEvent.ACTION_DOWN: 
				parent.ScrollDownX = (int)event.getX(); 
			case MotionEvent.ACTION_MOVE:
				if(parent.ScrollDownX > 0) {
					int defaultX = sc(30);
					int targetX = (int)event.getX();
					int moveD = targetX - parent.ScrollDownX;
					if(moveD < -defaultX) {
						return parent.SingleGridSlideAnimation(25); //move to left
					} else if(moveD > defaultX) {
						return parent.SingleGridSlideAnimation(24); //move to right
					}
				}
				break;
			case MotionEvent.ACTION_UP: 
				if(parent.ScrollDownX > 0) { 
					parent.goNvrMultiCutToSingleCh(hdView); 
				} 
				parent.ScrollDownX = 0;
				break;
		}
		return true;
	}
	

	private int getLiveRecordMask(View view, boolean bMask) {
		// bMask selects the Mask overlay, otherwise the Check icon, of the cell with the given
		// view id. Portrait six-cell views are included here; unknown views and a null view give
		// 0.
		int iResult = 0;

		if (view == null) {
			return 0;
		} else {
			switch (view.getId()) {
				case R.id.ivNvr4CutCh1:
					iResult = bMask ? R.id.ivNvr4CutCh1Mask : R.id.ivNvr4CutCh1Check;
					break;
				case R.id.ivNvr4CutCh2:
					iResult = bMask ? R.id.ivNvr4CutCh2Mask : R.id.ivNvr4CutCh2Check;
					break;
				case R.id.ivNvr4CutCh3:
					iResult = bMask ? R.id.ivNvr4CutCh3Mask : R.id.ivNvr4CutCh3Check;
					break;
				case R.id.ivNvr4CutCh4:
					iResult = bMask ? R.id.ivNvr4CutCh4Mask : R.id.ivNvr4CutCh4Check;
					break;

				case R.id.ivNvr6CutLandCh1:
					iResult = bMask ? R.id.ivNvr6CutLandCh1Mask : R.id.ivNvr6CutLandCh1Check;
					break;
				case R.id.ivNvr6CutLandCh2:
					iResult = bMask ? R.id.ivNvr6CutLandCh2Mask : R.id.ivNvr6CutLandCh2Check;
					break;
				case R.id.ivNvr6CutLandCh3:
					iResult = bMask ? R.id.ivNvr6CutLandCh3Mask : R.id.ivNvr6CutLandCh3Check;
					break;
				case R.id.ivNvr6CutLandCh4:
					iResult = bMask ? R.id.ivNvr6CutLandCh4Mask : R.id.ivNvr6CutLandCh4Check;
					break;
				case R.id.ivNvr6CutLandCh5:
					iResult = bMask ? R.id.ivNvr6CutLandCh5Mask : R.id.ivNvr6CutLandCh5Check;
					break;
				case R.id.ivNvr6CutLandCh6:
					iResult = bMask ? R.id.ivNvr6CutLandCh6Mask : R.id.ivNvr6CutLandCh6Check;
					break;


				case R.id.ivNvr6CutPortCh1:
					iResult = bMask ? R.id.ivNvr6CutPortCh1Mask : R.id.ivNvr6CutPortCh1Check;
					break;
				case R.id.ivNvr6CutPortCh2:
					iResult = bMask ? R.id.ivNvr6CutPortCh2Mask : R.id.ivNvr6CutPortCh2Check;
					break;
				case R.id.ivNvr6CutPortCh3:
					iResult = bMask ? R.id.ivNvr6CutPortCh3Mask : R.id.ivNvr6CutPortCh3Check;
					break;
				case R.id.ivNvr6CutPortCh4:
					iResult = bMask ? R.id.ivNvr6CutPortCh4Mask : R.id.ivNvr6CutPortCh4Check;
					break;
				case R.id.ivNvr6CutPortCh5:
					iResult = bMask ? R.id.ivNvr6CutPortCh5Mask : R.id.ivNvr6CutPortCh5Check;
					break;
				case R.id.ivNvr6CutPortCh6:
					iResult = bMask ? R.id.ivNvr6CutPortCh6Mask : R.id.ivNvr6CutPortCh6Check;
					break;

				case R.id.ivNvr9CutCh1:
					iResult = bMask ? R.id.ivNvr9CutCh1Mask : R.id.ivNvr9CutCh1Check;
					break;
				case R.id.ivNvr9CutCh2:
					iResult = bMask ? R.id.ivNvr9CutCh2Mask : R.id.ivNvr9CutCh2Check;
					break;
				case R.id.ivNvr9CutCh3:
					iResult = bMask ? R.id.ivNvr9CutCh3Mask : R.id.ivNvr9CutCh3Check;
					break;
				case R.id.ivNvr9CutCh4:
					iResult = bMask ? R.id.ivNvr9CutCh4Mask : R.id.ivNvr9CutCh4Check;
					break;
				case R.id.ivNvr9CutCh5:
					iResult = bMask ? R.id.ivNvr9CutCh5Mask : R.id.ivNvr9CutCh5Check;
					break;
				case R.id.ivNvr9CutCh6:
					iResult = bMask ? R.id.ivNvr9CutCh6Mask : R.id.ivNvr9CutCh6Check;
					break;
				case R.id.ivNvr9CutCh7:
					iResult = bMask ? R.id.ivNvr9CutCh7Mask : R.id.ivNvr9CutCh7Check;
					break;
				case R.id.ivNvr9CutCh8:
					iResult = bMask ? R.id.ivNvr9CutCh8Mask : R.id.ivNvr9CutCh8Check;
					break;
				case R.id.ivNvr9CutCh9:
					iResult = bMask ? R.id.ivNvr9CutCh9Mask : R.id.ivNvr9CutCh9Check;
					break;

				case R.id.ivNvr12CutLandCh1:
					iResult = bMask ? R.id.ivNvr12CutLandCh1Mask : R.id.ivNvr12CutLandCh1Check;
					break;
				case R.id.ivNvr12CutLandCh2:
					iResult = bMask ? R.id.ivNvr12CutLandCh2Mask : R.id.ivNvr12CutLandCh2Check;
					break;
				case R.id.ivNvr12CutLandCh3:
					iResult = bMask ? R.id.ivNvr12CutLandCh3Mask : R.id.ivNvr12CutLandCh3Check;
					break;
				case R.id.ivNvr12CutLandCh4:
					iResult = bMask ? R.id.ivNvr12CutLandCh4Mask : R.id.ivNvr12CutLandCh4Check;
					break;
				case R.id.ivNvr12CutLandCh5:
					iResult = bMask ? R.id.ivNvr12CutLandCh5Mask : R.id.ivNvr12CutLandCh5Check;
					break;
				case R.id.ivNvr12CutLandCh6:
					iResult = bMask ? R.id.ivNvr12CutLandCh6Mask : R.id.ivNvr12CutLandCh6Check;
					break;
				case R.id.ivNvr12CutLandCh7:
					iResult = bMask ? R.id.ivNvr12CutLandCh7Mask : R.id.ivNvr12CutLandCh7Check;
					break;
				case R.id.ivNvr12CutLandCh8:
					iResult = bMask ? R.id.ivNvr12CutLandCh8Mask : R.id.ivNvr12CutLandCh8Check;
					break;
				case R.id.ivNvr12CutLandCh9:
					iResult = bMask ? R.id.ivNvr12CutLandCh9Mask : R.id.ivNvr12CutLandCh9Check;
					break;
				case R.id.ivNvr12CutLandCh10:
					iResult = bMask ? R.id.ivNvr12CutLandCh10Mask : R.id.ivNvr12CutLandCh10Check;
					break;
				case R.id.ivNvr12CutLandCh11:
					iResult = bMask ? R.id.ivNvr12CutLandCh11Mask : R.id.ivNvr12CutLandCh11Check;
					break;
				case R.id.ivNvr12CutLandCh12:
					iResult = bMask ? R.id.ivNvr12CutLandCh12Mask : R.id.ivNvr12CutLandCh12Check;
					break;


				case R.id.ivNvr16CutCh1:
					iResult = bMask ? R.id.ivNvr16CutCh1Mask : R.id.ivNvr16CutCh1Check;
					break;
				case R.id.ivNvr16CutCh2:
					iResult = bMask ? R.id.ivNvr16CutCh2Mask : R.id.ivNvr16CutCh2Check;
					break;
				case R.id.ivNvr16CutCh3:
					iResult = bMask ? R.id.ivNvr16CutCh3Mask : R.id.ivNvr16CutCh3Check;
					break;
				case R.id.ivNvr16CutCh4:
					iResult = bMask ? R.id.ivNvr16CutCh4Mask : R.id.ivNvr16CutCh4Check;
					break;
				case R.id.ivNvr16CutCh5:
					iResult = bMask ? R.id.ivNvr16CutCh5Mask : R.id.ivNvr16CutCh5Check;
					break;
				case R.id.ivNvr16CutCh6:
					iResult = bMask ? R.id.ivNvr16CutCh6Mask : R.id.ivNvr16CutCh6Check;
					break;
				case R.id.ivNvr16CutCh7:
					iResult = bMask ? R.id.ivNvr16CutCh7Mask : R.id.ivNvr16CutCh7Check;
					break;
				case R.id.ivNvr16CutCh8:
					iResult = bMask ? R.id.ivNvr16CutCh8Mask : R.id.ivNvr16CutCh8Check;
					break;
				case R.id.ivNvr16CutCh9:
					iResult = bMask ? R.id.ivNvr16CutCh9Mask : R.id.ivNvr16CutCh9Check;
					break;
				case R.id.ivNvr16CutCh10:
					iResult = bMask ? R.id.ivNvr16CutCh10Mask : R.id.ivNvr16CutCh10Check;
					break;
				case R.id.ivNvr16CutCh11:
					iResult = bMask ? R.id.ivNvr16CutCh11Mask : R.id.ivNvr16CutCh11Check;
					break;
				case R.id.ivNvr16CutCh12:
					iResult = bMask ? R.id.ivNvr16CutCh12Mask : R.id.ivNvr16CutCh12Check;
					break;
				case R.id.ivNvr16CutCh13:
					iResult = bMask ? R.id.ivNvr16CutCh13Mask : R.id.ivNvr16CutCh13Check;
					break;
				case R.id.ivNvr16CutCh14:
					iResult = bMask ? R.id.ivNvr16CutCh14Mask : R.id.ivNvr16CutCh14Check;
					break;
				case R.id.ivNvr16CutCh15:
					iResult = bMask ? R.id.ivNvr16CutCh15Mask : R.id.ivNvr16CutCh15Check;
					break;
				case R.id.ivNvr16CutCh16:
					iResult = bMask ? R.id.ivNvr16CutCh16Mask : R.id.ivNvr16CutCh16Check;
					break;

				default:
					break;
			}
		}

		return iResult;
	}

	// Returns the cut layout code when bMask is set, otherwise the 1-based channel number;
	// 0 for views that belong to no cut layout.
	public int getMultiCutModeCh(View view, boolean bMask) {
		// With bMask set, four-cell views (normal or dependent DVR) give 8017, nine-cell 8018,
		// sixteen-cell 8019, six-cell 8020 and twelve-cell 8021. The first three are the codes
		// onTouchDvrDependent splits into 2x2, 3x3 and 4x4 grids.
		int iResult = 0;

		switch (view.getId()) {
			case R.id.ivNvr4CutCh1:
				iResult = bMask ? 8017 : 1;
				break;
			case R.id.ivNvr4CutCh2:
				iResult = bMask ? 8017 : 2;
				break;
			case R.id.ivNvr4CutCh3:
				iResult = bMask ? 8017 : 3;
				break;
			case R.id.ivNvr4CutCh4:
				iResult = bMask ? 8017 : 4;
				break;

			case R.id.ivNvr6CutLandCh1:
			case R.id.ivNvr6CutPortCh1:
				iResult = bMask ? 8020 : 1;
				break;
			case R.id.ivNvr6CutLandCh2:
			case R.id.ivNvr6CutPortCh2:
				iResult = bMask ? 8020 : 2;
				break;
			case R.id.ivNvr6CutLandCh3:
			case R.id.ivNvr6CutPortCh3:
				iResult = bMask ? 8020 : 3;
				break;
			case R.id.ivNvr6CutLandCh4:
			case R.id.ivNvr6CutPortCh4:
				iResult = bMask ? 8020 : 4;
				break;
			case R.id.ivNvr6CutLandCh5:
			case R.id.ivNvr6CutPortCh5:
				iResult = bMask ? 8020 : 5;
				break;
			case R.id.ivNvr6CutLandCh6:
			case R.id.ivNvr6CutPortCh6:
				iResult = bMask ? 8020 : 6;
				break;

			case R.id.ivNvr9CutCh1:
				iResult = bMask ? 8018 : 1;
				break;
			case R.id.ivNvr9CutCh2:
				iResult = bMask ? 8018 : 2;
				break;
			case R.id.ivNvr9CutCh3:
				iResult = bMask ? 8018 : 3;
				break;
			case R.id.ivNvr9CutCh4:
				iResult = bMask ? 8018 : 4;
				break;
			case R.id.ivNvr9CutCh5:
				iResult = bMask ? 8018 : 5;
				break;
			case R.id.ivNvr9CutCh6:
				iResult = bMask ? 8018 : 6;
				break;
			case R.id.ivNvr9CutCh7:
				iResult = bMask ? 8018 : 7;
				break;
			case R.id.ivNvr9CutCh8:
				iResult = bMask ? 8018 : 8;
				break;
			case R.id.ivNvr9CutCh9:
				iResult = bMask ? 8018 : 9;
				break;


			case R.id.ivNvr12CutLandCh1:
				iResult = bMask ? 8021 : 1;
				break;
			case R.id.ivNvr12CutLandCh2:
				iResult = bMask ? 8021 : 2;
				break;
			case R.id.ivNvr12CutLandCh3:
				iResult = bMask ? 8021 : 3;
				break;
			case R.id.ivNvr12CutLandCh4:
				iResult = bMask ? 8021 : 4;
				break;
			case R.id.ivNvr12CutLandCh5:
				iResult = bMask ? 8021 : 5;
				break;
			case R.id.ivNvr12CutLandCh6:
				iResult = bMask ? 8021 : 6;
				break;
			case R.id.ivNvr12CutLandCh7:
				iResult = bMask ? 8021 : 7;
				break;
			case R.id.ivNvr12CutLandCh8:
				iResult = bMask ? 8021 : 8;
				break;
			case R.id.ivNvr12CutLandCh9:
				iResult = bMask ? 8021 : 9;
				break;
			case R.id.ivNvr12CutLandCh10:
				iResult = bMask ? 8021 : 10;
				break;
			case R.id.ivNvr12CutLandCh11:
				iResult = bMask ? 8021 : 11;
				break;
			case R.id.ivNvr12CutLandCh12:
				iResult = bMask ? 8021 : 12;
				break;


			case R.id.ivNvr16CutCh1:
				iResult = bMask ? 8019 : 1;
				break;
			case R.id.ivNvr16CutCh2:
				iResult = bMask ? 8019 : 2;
				break;
			case R.id.ivNvr16CutCh3:
				iResult = bMask ? 8019 : 3;
				break;
			case R.id.ivNvr16CutCh4:
				iResult = bMask ? 8019 : 4;
				break;
			case R.id.ivNvr16CutCh5:
				iResult = bMask ? 8019 : 5;
				break;
			case R.id.ivNvr16CutCh6:
				iResult = bMask ? 8019 : 6;
				break;
			case R.id.ivNvr16CutCh7:
				iResult = bMask ? 8019 : 7;
				break;
			case R.id.ivNvr16CutCh8:
				iResult = bMask ? 8019 : 8;
				break;
			case R.id.ivNvr16CutCh9:
				iResult = bMask ? 8019 : 9;
				break;
			case R.id.ivNvr16CutCh10:
				iResult = bMask ? 8019 : 10;
				break;
			case R.id.ivNvr16CutCh11:
				iResult = bMask ? 8019 : 11;
				break;
			case R.id.ivNvr16CutCh12:
				iResult = bMask ? 8019 : 12;
				break;
			case R.id.ivNvr16CutCh13:
				iResult = bMask ? 8019 : 13;
				break;
			case R.id.ivNvr16CutCh14:
				iResult = bMask ? 8019 : 14;
				break;
			case R.id.ivNvr16CutCh15:
				iResult = bMask ? 8019 : 15;
				break;
			case R.id.ivNvr16CutCh16:
				iResult = bMask ? 8019 : 16;
				break;


			case R.id.ivDepDvr4CutCh1:
				iResult = bMask ? 8017 : 1;
				break;
			case R.id.ivDepDvr4CutCh2:
				iResult = bMask ? 8017 : 2;
				break;
			case R.id.ivDepDvr4CutCh3:
				iResult = bMask ? 8017 : 3;
				break;
			case R.id.ivDepDvr4CutCh4:
				iResult = bMask ? 8017 : 4;
				break;


			case R.id.ivDepDvr9CutCh1:
				iResult = bMask ? 8018 : 1;
				break;
			case R.id.ivDepDvr9CutCh2:
				iResult = bMask ? 8018 : 2;
				break;
			case R.id.ivDepDvr9CutCh3:
				iResult = bMask ? 8018 : 3;
				break;
			case R.id.ivDepDvr9CutCh4:
				iResult = bMask ? 8018 : 4;
				break;
			case R.id.ivDepDvr9CutCh5:
				iResult = bMask ? 8018 : 5;
				break;
			case R.id.ivDepDvr9CutCh6:
				iResult = bMask ? 8018 : 6;
				break;
			case R.id.ivDepDvr9CutCh7:
				iResult = bMask ? 8018 : 7;
				break;
			case R.id.ivDepDvr9CutCh8:
				iResult = bMask ? 8018 : 8;
				break;
			case R.id.ivDepDvr9CutCh9:
				iResult = bMask ? 8018 : 9;
				break;

			case R.id.ivDepDvr16CutCh1:
				iResult = bMask ? 8019 : 1;
				break;
			case R.id.ivDepDvr16CutCh2:
				iResult = bMask ? 8019 : 2;
				break;
			case R.id.ivDepDvr16CutCh3:
				iResult = bMask ? 8019 : 3;
				break;
			case R.id.ivDepDvr16CutCh4:
				iResult = bMask ? 8019 : 4;
				break;
			case R.id.ivDepDvr16CutCh5:
				iResult = bMask ? 8019 : 5;
				break;
			case R.id.ivDepDvr16CutCh6:
				iResult = bMask ? 8019 : 6;
				break;
			case R.id.ivDepDvr16CutCh7:
				iResult = bMask ? 8019 : 7;
				break;
			case R.id.ivDepDvr16CutCh8:
				iResult = bMask ? 8019 : 8;
				break;
			case R.id.ivDepDvr16CutCh9:
				iResult = bMask ? 8019 : 9;
				break;
			case R.id.ivDepDvr16CutCh10:
				iResult = bMask ? 8019 : 10;
				break;
			case R.id.ivDepDvr16CutCh11:
				iResult = bMask ? 8019 : 11;
				break;
			case R.id.ivDepDvr16CutCh12:
				iResult = bMask ? 8019 : 12;
				break;
			case R.id.ivDepDvr16CutCh13:
				iResult = bMask ? 8019 : 13;
				break;
			case R.id.ivDepDvr16CutCh14:
				iResult = bMask ? 8019 : 14;
				break;
			case R.id.ivDepDvr16CutCh15:
				iResult = bMask ? 8019 : 15;
				break;
			case R.id.ivDepDvr16CutCh16:
				iResult = bMask ? 8019 : 16;
				break;


			default:
				break;
		}

		return iResult;
	}
	
	public void SetLoadingImageNvrCut(int iGroup, int iPageSize) {
		int iNo;
		int iCh;
		int ich;
		try {
			// Nothing happens without device info, and any failure inside is swallowed so a partly
			// drawn page still shows.
			if (parent.ko == null) {
				return;
			}
			// iNo is the 0-based cell index, and cells at or beyond VideoChNum are left alone. The
			// sub-channel index is the parent's 1-based lookup minus one. When DrawBitmapNvrCh has
			// no frame, the cell is marked in progress, shows the spinner and hides its record
			// mark; LiveRecordOnTouch refuses cells marked this way.
			for (iNo = 0; iNo < iPageSize; iNo++) {
				if (iNo < parent.ko.VideoChNum) {
					ImageView ivImage = GetMultiCutImageViewByChId(iGroup,
							iPageSize, iNo);

					ich = parent.getSubChByChNo(iNo + 1) - 1;
					if (parent.DrawBitmapNvrCh(ivImage, iGroup, iNo, ich)) {

					} else {
						// Not Video :
						parent.bNvrCutProgress[iGroup][iNo] = true;
						showImageViewLoading(ivImage);

						iCh = getMultiCutRecordByChId(iPageSize, iNo);
						ImageView ivMask = getImageView(iGroup, iCh);
						ivMask.setVisibility(View.GONE);
					}
				}
			}

		} catch (Exception e) {

		}

	}

	private void SetEmptyImageNvrCut(int iGroup, int iPageSize) {
		int iNo;
		int ich;
		// Fills the Empty layer used by the slide animation with the current frames, and clears
		// any cell without a frame so an old picture does not slide in.
		for (iNo = 0; iNo < iPageSize; iNo++) {
			if (iNo < parent.ko.VideoChNum) {
				ImageView ivImage = GetMultiCutEmptyImageViewByChId(iGroup,
						iPageSize, iNo);
				ich = parent.getSubChByChNo(iNo + 1) - 1;
				if (parent.DrawBitmapNvrCh(ivImage, iGroup, iNo, ich)) {

				} else {// not video
					if (ivImage != null) {
						ivImage.setImageBitmap(null);
					}
				}
			}
		}
	}

    public void displaySingleChButtons(int VideoChNum) {

        LOG(LL.D, "displaySingleChButtons VideoChNum=" + VideoChNum);

        // Button n is visible when VideoChNum is at least n, for n from 2 to 36; button 01 is not
        // changed here. With VideoChNum 8, buttons 02 to 08 show and 09 to 36 are GONE.
        showImageButton(R.id.ibSingleCh02, (VideoChNum > 1) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh03, (VideoChNum > 2) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh04, (VideoChNum > 3) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh05, (VideoChNum > 4) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh06, (VideoChNum > 5) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh07, (VideoChNum > 6) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh08, (VideoChNum > 7) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh09, (VideoChNum > 8) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh10, (VideoChNum > 9) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh11, (VideoChNum > 10) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh12, (VideoChNum > 11) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh13, (VideoChNum > 12) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh14, (VideoChNum > 13) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh15, (VideoChNum > 14) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh16, (VideoChNum > 15) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh17, (VideoChNum > 16) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh18, (VideoChNum > 17) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh19, (VideoChNum > 18) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh20, (VideoChNum > 19) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh21, (VideoChNum > 20) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh22, (VideoChNum > 21) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh23, (VideoChNum > 22) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh24, (VideoChNum > 23) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh25, (VideoChNum > 24) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh26, (VideoChNum > 25) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh27, (VideoChNum > 26) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh28, (VideoChNum > 27) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh29, (VideoChNum > 28) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh30, (VideoChNum > 29) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh31, (VideoChNum > 30) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh32, (VideoChNum > 31) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh33, (VideoChNum > 32) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh34, (VideoChNum > 33) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh35, (VideoChNum > 34) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibSingleCh36, (VideoChNum > 35) ? View.VISIBLE : View.GONE);
    }

    public void displayAudioChButtons(int VideoChNum) {

        LOG(LL.D, "displayAudioChButtons(" + VideoChNum + ")");
        // Same rule for the audio buttons: 8 channels show 02 to 08.
        showImageButton(R.id.ibAudioCh02, (VideoChNum > 1) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh03, (VideoChNum > 2) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh04, (VideoChNum > 3) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh05, (VideoChNum > 4) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh06, (VideoChNum > 5) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh07, (VideoChNum > 6) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh08, (VideoChNum > 7) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh09, (VideoChNum > 8) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh10, (VideoChNum > 9) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh11, (VideoChNum > 10) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh12, (VideoChNum > 11) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh13, (VideoChNum > 12) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh14, (VideoChNum > 13) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh15, (VideoChNum > 14) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh16, (VideoChNum > 15) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh17, (VideoChNum > 16) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh18, (VideoChNum > 17) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh19, (VideoChNum > 18) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh20, (VideoChNum > 19) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh21, (VideoChNum > 20) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh22, (VideoChNum > 21) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh23, (VideoChNum > 22) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh24, (VideoChNum > 23) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh25, (VideoChNum > 24) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh26, (VideoChNum > 25) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh27, (VideoChNum > 26) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh28, (VideoChNum > 27) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh29, (VideoChNum > 28) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh30, (VideoChNum > 29) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh31, (VideoChNum > 30) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh32, (VideoChNum > 31) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh33, (VideoChNum > 32) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh34, (VideoChNum > 33) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh35, (VideoChNum > 34) ? View.VISIBLE : View.GONE);
        showImageButton(R.id.ibAudioCh36, (VideoChNum > 35) ? View.VISIBLE : View.GONE);

    }

    private void showImageButton(int id, int VisibleStatus) {
        // Ids not present in the current layout are skipped.
        ImageButton imgBtn = (ImageButton) findViewById(id);
        if (imgBtn != null) imgBtn.setVisibility(VisibleStatus);
    }

    public void displaySingleChButtonsEnable(int VideoChNum, int SingleChNo) {

        // For buttons 1 to VideoChNum, only SingleChNo looks pressed and enablement comes from
        // parent.SingleChEnable[i]. A button whose index is not below that array's length is left
        // unchanged.
        for (int i = 1; i <= VideoChNum; i++) {
            ImageButton imgBtn = (ImageButton) findViewById(getChannelResId(true, i));
            if (imgBtn != null) {
                if (i < parent.SingleChEnable.length) {
                    LOG(LL.V, "UI displaySingleChButtonsEnable i=" + i + ", SingleChNo=" + SingleChNo + ", enable=" + parent.SingleChEnable[i]);
                    imgBtn.setPressed(i == SingleChNo);
                    imgBtn.setEnabled(parent.SingleChEnable[i]);
                }
            }
        }
    }

    public void displayAudioChButtonsEnable(boolean AudioEnable, int VideoChNum, int AudioChNo) {

        // The audio-on button shows its b icon when audio is enabled. The channel matching
        // AudioChNo looks pressed only while audio is enabled, and every channel button is
        // enabled.
        ImageButton imgBtn_AudioOn = (ImageButton) findViewById(R.id.ibAudioOn);
        imgBtn_AudioOn.setImageResource((AudioEnable) ? R.drawable.live_audio_on_b : R.drawable.live_audio_on_w);

        for (int i = 1; i <= VideoChNum; i++)
        {
            ImageButton imgBtn = (ImageButton) findViewById(getChannelResId(false, i));
            if (imgBtn != null) {
                LOG(LL.V, "UI displayAudioChButtonsEnable i=" + i + ", AudioChNo=" + AudioChNo);
                imgBtn.setPressed(AudioEnable && i == AudioChNo);
                imgBtn.setEnabled(true);
            }
        }
    }
    public void showChTitle(int LayoutType, int LayoutMode, int LayoutSelect, int SingleChNo, LiveOO liveOO)
    {


        boolean IsDisplayChTitle =liveOO.IsDisplayChTitle;
        int VideoChNum =liveOO.VideoChNum;
        String ChannelTitle[] =liveOO.ChannelTitle;


        // A SingleChNo up to VideoChNum means the single view. Its title is the stored name, or CH
        // plus the number when the name is null, the text null or empty, or nothing when titles
        // are off. Larger values mean a multi-cell page.
        if( SingleChNo <= VideoChNum ) { //Single Video


            String tmpStr;
            // CH title filtering
            if (IsDisplayChTitle) {
                if (ChannelTitle[SingleChNo] != null &&
                        !ChannelTitle[SingleChNo].equals("null") && !ChannelTitle[SingleChNo].equals(""))
                {
                    tmpStr = ChannelTitle[SingleChNo];
                } else {
                    tmpStr = "CH" + SingleChNo ;
                }
            } else { // No CH title display
                tmpStr = "";
            }
            getTextView(LayoutType, R.id.tvMyLiveViewTitle).setText(tmpStr);
        } else{
            getTextView(LayoutType, R.id.tvMyLiveViewTitle).setText("");
            // Cell titles are written only for independent devices; for other devices only the
            // single title is cleared.
            if( !liveOO.IsIndep ) return;

            // Channel range shown by the selected split layout
            int chStartNo = 1;
            int chEndNo = 8;
            // LayoutSelect fixes the channel range of the page: 41 covers 1 to 4 and 121 covers 1
            // to 12. Some codes depend on the device: 42 with 6 channels shows 3 to 6 and
            // otherwise 5 to 8, and 92 with 16 channels shows 8 to 16.
            switch( LayoutSelect ) {
                case 41 : chEndNo = 4; break;
                case 42 :
                    if( VideoChNum == 6 ) { chStartNo = 3; chEndNo = 6; }
                    else { chStartNo = 5; }
                    break;
                case 43 :
                    if( VideoChNum == 9 ) { chStartNo = 6; chEndNo = 9; }
                    else { chStartNo = 9; chEndNo = 12; }
                    break;
                case 44 : chStartNo = 13; chEndNo = 16; break;
                case 45 : chStartNo = 17; chEndNo = 20; break;
                case 46 : chStartNo = 21; chEndNo = 24; break;
                case 47 : chStartNo = 25; chEndNo = 28; break;
                case 48 : chStartNo = 29; chEndNo = 32; break;
                case 49 : chStartNo = 33; chEndNo = 36; break;
                case 61 : chEndNo = 6; break;
                case 62 :
                    // The second statement runs after the first, so 9 channels give 4 to 9, 8
                    // channels give 3 to 8, and other counts give 7 to 12.
                    if( VideoChNum == 8 ) { chStartNo = 3; }
                    else { chStartNo = 7; chEndNo = 12; }
                    if( VideoChNum == 9 ) { chStartNo = 4; chEndNo = 9; }
                    break;
                case 63 :
                    if( liveOO.IsSuperDvr ) { chStartNo = 13; chEndNo = 18; }
                    else { chStartNo = 11; chEndNo = 16; }
                    break;
                case 64 : chStartNo = 19; chEndNo = 24; break;
                case 65 : chStartNo = 25; chEndNo = 30; break;
                case 66 : chStartNo = 31; chEndNo = 36; break;
                case 91 :
                    if( VideoChNum != 8 ) chEndNo = 9;
                    break;
                case 92 :
                    if( VideoChNum == 12 ) { chStartNo = 4; chEndNo = 12; }
                    else { chStartNo = 8; chEndNo = 16; }
                    // A super DVR replaces the range set just above with 10 to 18.
                    if( liveOO.IsSuperDvr ) { chStartNo = 10; chEndNo = 18; }
                    break;
                case 93 : chStartNo = 19; chEndNo = 27; break;
                case 94 : chStartNo = 28; chEndNo = 36; break;
                case 121 : chEndNo = 12; break;
                case 122 : chStartNo = 13; chEndNo = 24; break;
                case 123 : chStartNo = 25; chEndNo = 36; break;
                case 161 : chEndNo = 16; break;
                case 162 : chStartNo = 17; chEndNo = 32; break;
                case 163 : chStartNo = 21; chEndNo = 36; break;
                // Unknown codes show channels 1 to 6.
                default : chEndNo = 6; break;
            }


            int j=1;
            // j numbers the cells from 1 while i walks the channel range; channels past the
            // layout's last cell match no case and are ignored. Layout modes other than 4, 6, 9,
            // 12 and 16 write no titles.
            for( int i=chStartNo;i<=chEndNo;i++ )
            {
                String tmpChTitle;
                if( IsDisplayChTitle ) {
                    if( i < ChannelTitle.length && ChannelTitle[i] != null &&
                            !ChannelTitle[i].equals("null") && !ChannelTitle[i].equals("") )
                        tmpChTitle = ChannelTitle[i];
                    else
                        tmpChTitle = "CH"+i;
                } else {
                    tmpChTitle = "";
                }


                if( LayoutMode == 4 ) {
                    switch( j++ ) {
                        case 1 : getTextView(LayoutType, R.id.tvNvr4CutCh1).setText(tmpChTitle); break;
                        case 2 : getTextView(LayoutType, R.id.tvNvr4CutCh2).setText(tmpChTitle); break;
                        case 3 : getTextView(LayoutType, R.id.tvNvr4CutCh3).setText(tmpChTitle); break;
                        case 4 : getTextView(LayoutType, R.id.tvNvr4CutCh4).setText(tmpChTitle); break;
                    }
                }
                else if( LayoutMode == 6 ) {
                    switch( j++ ) {
                        case 1 : getTextView(LayoutType, R.id.tvNvr6CutLandCh1).setText(tmpChTitle); break;
                        case 2 : getTextView(LayoutType, R.id.tvNvr6CutLandCh2).setText(tmpChTitle); break;
                        case 3 : getTextView(LayoutType, R.id.tvNvr6CutLandCh3).setText(tmpChTitle); break;
                        case 4 : getTextView(LayoutType, R.id.tvNvr6CutLandCh4).setText(tmpChTitle); break;
                        case 5 : getTextView(LayoutType, R.id.tvNvr6CutLandCh5).setText(tmpChTitle); break;
                        case 6 : getTextView(LayoutType, R.id.tvNvr6CutLandCh6).setText(tmpChTitle); break;
                    }
                }
                else if( LayoutMode == 9 ) {
                    switch( j++ ) {
                        case 1 : getTextView(LayoutType, R.id.tvNvr9CutCh1).setText(tmpChTitle); break;
                        case 2 : getTextView(LayoutType, R.id.tvNvr9CutCh2).setText(tmpChTitle); break;
                        case 3 : getTextView(LayoutType, R.id.tvNvr9CutCh3).setText(tmpChTitle); break;
                        case 4 : getTextView(LayoutType, R.id.tvNvr9CutCh4).setText(tmpChTitle); break;
                        case 5 : getTextView(LayoutType, R.id.tvNvr9CutCh5).setText(tmpChTitle); break;
                        case 6 : getTextView(LayoutType, R.id.tvNvr9CutCh6).setText(tmpChTitle); break;
                        case 7 : getTextView(LayoutType, R.id.tvNvr9CutCh7).setText(tmpChTitle); break;
                        case 8 : getTextView(LayoutType, R.id.tvNvr9CutCh8).setText(tmpChTitle); break;
                        case 9 : getTextView(LayoutType, R.id.tvNvr9CutCh9).setText(tmpChTitle); break;
                    }
                }
                else if( LayoutMode == 12 ) {
                    switch( j++ ) {
                        case 1 : getTextView(LayoutType, R.id.tvNvr12CutLandCh1).setText(tmpChTitle); break;
                        case 2 : getTextView(LayoutType, R.id.tvNvr12CutLandCh2).setText(tmpChTitle); break;
                        case 3 : getTextView(LayoutType, R.id.tvNvr12CutLandCh3).setText(tmpChTitle); break;
                        case 4 : getTextView(LayoutType, R.id.tvNvr12CutLandCh4).setText(tmpChTitle); break;
                        case 5 : getTextView(LayoutType, R.id.tvNvr12CutLandCh5).setText(tmpChTitle); break;
                        case 6 : getTextView(LayoutType, R.id.tvNvr12CutLandCh6).setText(tmpChTitle); break;
                        case 7 : getTextView(LayoutType, R.id.tvNvr12CutLandCh7).setText(tmpChTitle); break;
                        case 8 : getTextView(LayoutType, R.id.tvNvr12CutLandCh8).setText(tmpChTitle); break;
                        case 9 : getTextView(LayoutType, R.id.tvNvr12CutLandCh9).setText(tmpChTitle); break;
                        case 10 : getTextView(LayoutType, R.id.tvNvr12CutLandCh10).setText(tmpChTitle); break;
                        case 11 : getTextView(LayoutType, R.id.tvNvr12CutLandCh11).setText(tmpChTitle); break;
                        case 12 : getTextView(LayoutType, R.id.tvNvr12CutLandCh12).setText(tmpChTitle); break;
                    }
                }
                else if( LayoutMode == 16 ) {
                    switch( j++ ) {
                        case 1 : getTextView(LayoutType, R.id.tvNvr16CutCh1).setText(tmpChTitle); break;
                        case 2 : getTextView(LayoutType, R.id.tvNvr16CutCh2).setText(tmpChTitle); break;
                        case 3 : getTextView(LayoutType, R.id.tvNvr16CutCh3).setText(tmpChTitle); break;
                        case 4 : getTextView(LayoutType, R.id.tvNvr16CutCh4).setText(tmpChTitle); break;
                        case 5 : getTextView(LayoutType, R.id.tvNvr16CutCh5).setText(tmpChTitle); break;
                        case 6 : getTextView(LayoutType, R.id.tvNvr16CutCh6).setText(tmpChTitle); break;
                        case 7 : getTextView(LayoutType, R.id.tvNvr16CutCh7).setText(tmpChTitle); break;
                        case 8 : getTextView(LayoutType, R.id.tvNvr16CutCh8).setText(tmpChTitle); break;
                        case 9 : getTextView(LayoutType, R.id.tvNvr16CutCh9).setText(tmpChTitle); break;
                        case 10 : getTextView(LayoutType, R.id.tvNvr16CutCh10).setText(tmpChTitle); break;
                        case 11 : getTextView(LayoutType, R.id.tvNvr16CutCh11).setText(tmpChTitle); break;
                        case 12 : getTextView(LayoutType, R.id.tvNvr16CutCh12).setText(tmpChTitle); break;
                        case 13 : getTextView(LayoutType, R.id.tvNvr16CutCh13).setText(tmpChTitle); break;
                        case 14 : getTextView(LayoutType, R.id.tvNvr16CutCh14).setText(tmpChTitle); break;
                        case 15 : getTextView(LayoutType, R.id.tvNvr16CutCh15).setText(tmpChTitle); break;
                        case 16 : getTextView(LayoutType, R.id.tvNvr16CutCh16).setText(tmpChTitle); break;
                    }
                }

            }
        }
    }    

	private void showImageViewLoading(ImageView iv){
		// Centres the spinner and starts its frame animation; a null view is ignored.
		if(iv != null) {
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setImageResource(R.anim.progress_rounds);
			((AnimationDrawable)iv.getDrawable()).start();
		}
	}

	public void StartNvrCutMoveAnimation(final int nDevHandle, final int nCH, int nMainFunction){
        // Fills the Empty layer first, then slides the live layer out by its own width while the
        // Empty layer slides in from the opposite side over 800 ms. The live layer moves right, or
        // left when nMainFunction is 25. With width 1000 and code 24, the live layer moves from 0
        // to 1000 and the Empty layer from -1000 to 0.
        SetEmptyImageNvrCut(nDevHandle, nCH);

		final int idNvr;
		final int idNvrEmpty;
		switch(nCH)
		{
			case 4:                                         //  4 Cut
				idNvr = R.id.llLiveNvr4Cut;
				idNvrEmpty = R.id.llLiveNvr4CutEmpty;
				break;

			case 6:                                         //  6 Cut
				idNvr = R.id.llLiveNvr6CutLand;
				idNvrEmpty = R.id.llLiveNvr6CutLandEmpty;
				break;

			case 9:                                         //  9 Cut
				idNvr = R.id.llLiveNvr9Cut;
				idNvrEmpty = R.id.llLiveNvr9CutEmpty;
				break;

			case 12:
				idNvr = R.id.llLiveNvr12CutLand;            //  12 Cut
				idNvrEmpty = R.id.llLiveNvr12CutLandEmpty;
				break;

			case 16:
				idNvr = R.id.llLiveNvr16Cut;                //  16 Cut
				idNvrEmpty = R.id.llLiveNvr16CutEmpty;
				break;

			default:
				idNvr = 0;
				idNvrEmpty = 0;
				break;
		}

		final LinearLayout llNvr = getLinearLayout(nDevHandle, idNvr);
		final LinearLayout llNvrEmpty = getLinearLayout(nDevHandle, idNvrEmpty);

		// If either layout is not found, the method ends before any animation starts.
		if(llNvr == null || llNvrEmpty == null)
			return;

		// Width comes from the laid-out view, so a call before layout gives 0 and no visible
		// slide.
		int width = llNvr.getWidth();

		// Slide the other way when moving to the previous page
		if(nMainFunction == 25)
			width = width * -1;

		TranslateAnimation taTop = new TranslateAnimation(0, width, 0, 0);
		taTop.setDuration(800);
		taTop.setRepeatCount(0);                // Repeat times
		taTop.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			// When the outgoing slide ends, the parent is told, the Empty layer is hidden and the
			// real cells reload, with a spinner in any cell that has no frame yet.
			@Override
			public void onAnimationEnd(Animation animation) {
				parent.EndNvrMoveAnimation();
				llNvrEmpty.setVisibility(View.GONE);

				SetLoadingImageNvrCut(nDevHandle, nCH);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		llNvr.setAnimation(taTop);
		taTop.startNow();

		llNvrEmpty.setVisibility(View.VISIBLE);
		TranslateAnimation taBottom = new TranslateAnimation(width * -1, 0, 0, 0);
		taBottom.setDuration(800);
		taBottom.setRepeatCount(0);                // Repeat times
		llNvrEmpty.setAnimation(taBottom);
		taBottom.startNow();
	}

	public void StartNvrChMoveAnimation(final int nDevHandle, int nMainFunction){
		// Single-view version of the page slide, with the same directions and timing, reloading
		// one cell at the end.
		final ImageView ivLiveView = getImageView(nDevHandle, R.id.ivMyLiveView);
		final ImageView ivMyLiveViewEmpty = getImageView(nDevHandle, R.id.ivMyLiveViewEmpty);

		int width = ivLiveView.getWidth();

		// Slide the other way when moving to the previous channel
		if(nMainFunction == 25)
			width = width * -1;

		TranslateAnimation taTop = new TranslateAnimation(0, width, 0, 0);
		taTop.setDuration(800);
		taTop.setRepeatCount(0);                // Repeat times
		taTop.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				parent.EndNvrMoveAnimation();
				ivMyLiveViewEmpty.setVisibility(View.GONE);

				SetLoadingImageNvrCut(nDevHandle, 1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		ivLiveView.setAnimation(taTop);
		taTop.startNow();

		ivMyLiveViewEmpty.setVisibility(View.VISIBLE);
		TranslateAnimation taBottom = new TranslateAnimation(width * -1, 0, 0, 0);
		taBottom.setDuration(800);
		taBottom.setRepeatCount(0);                // Repeat times
		ivMyLiveViewEmpty.setAnimation(taBottom);
		taBottom.startNow();
	}

	public void NvrAudioCheckShow(int nDevHandle, int nCut, int nMAX, int nMax, int nCh, boolean bPlayCheck, boolean bAudioCheck){

		// nMAX is the layout-page code and nMax the channel count, the order checkIsOutOfChannel
		// expects, and a channel not on the page returns early. nCh is 0-based and is turned into
		// a cell index below.
		if(checkIsOutOfChannel(nCut, nMAX, nMax, nCh))
			return;

		int idMask = 0;
		int idAudio = 0;

		switch(nCut)
		{
			case 4:                                         //  4 Cut
			{
				// Four cells normally use nCh % 4. A 6-channel device on page 42 shows 0-based
				// channels 2 to 5, so 2 is subtracted; a 9-channel device on page 43 subtracts 5.
				int nChIdx = nCh % 4;
				if(nMax == 6 && nMAX == 42)
					nChIdx = nCh - 2;
				else if(nMax == 9 && nMAX == 43)
					nChIdx = nCh - 5;

				if(nChIdx == 0){
					idMask = R.id.ivNvr4CutCh1Mask;
					idAudio = R.id.ivNvr4CutCh1Audio;
				}
				else if(nChIdx == 1){
					idMask = R.id.ivNvr4CutCh2Mask;
					idAudio = R.id.ivNvr4CutCh2Audio;
				}
				else if(nChIdx == 2){
					idMask = R.id.ivNvr4CutCh3Mask;
					idAudio = R.id.ivNvr4CutCh3Audio;
				}
				else if(nChIdx == 3){
					idMask = R.id.ivNvr4CutCh4Mask;
					idAudio = R.id.ivNvr4CutCh4Audio;
				}
			}
			break;

			case 6:                                         //  6 Cut
			{
				// Six cells: page 62 with fewer than 12 channels, and page 63 with more, subtract
				// nMax - 6. On page 62, 8 channels map nCh 2 to 7 onto cells 0 to 5.
				int nChIdx = nCh % 6;

				if(nMax < 12 && nMAX == 62)
					nChIdx = nCh - (nMax - 6);
				else if(nMax > 12 && nMAX == 63)
					nChIdx = nCh - (nMax - 6);

				if(nChIdx == 0){
					idMask = R.id.ivNvr6CutLandCh1Mask;
					idAudio = R.id.ivNvr6CutLandCh1Audio;
				}
				else if(nChIdx == 1){
					idMask = R.id.ivNvr6CutLandCh2Mask;
					idAudio = R.id.ivNvr6CutLandCh2Audio;
				}
				else if(nChIdx == 2){
					idMask = R.id.ivNvr6CutLandCh3Mask;
					idAudio = R.id.ivNvr6CutLandCh3Audio;
				}
				else if(nChIdx == 3){
					idMask = R.id.ivNvr6CutLandCh4Mask;
					idAudio = R.id.ivNvr6CutLandCh4Audio;
				}
				else if(nChIdx == 4){
					idMask = R.id.ivNvr6CutLandCh5Mask;
					idAudio = R.id.ivNvr6CutLandCh5Audio;
				}
				else if(nChIdx == 5){
					idMask = R.id.ivNvr6CutLandCh6Mask;
					idAudio = R.id.ivNvr6CutLandCh6Audio;
				}
			}
			break;

			case 9:                                         //  9 Cut
			{
				// Nine cells use nCh directly, except 12 channels on page 92 (minus 3) and 16
				// channels on page 92 (minus 7). An index outside 0 to 8 matches no branch and
				// changes nothing.
				int nChIdx = nCh;

				if(nMax == 12 && nMAX == 92)
					nChIdx = nCh - 3;
				else if(nMax == 16 && nMAX == 92)
					nChIdx = nCh - 7;

				if(nChIdx == 0){
					idMask = R.id.ivNvr9CutCh1Mask;
					idAudio = R.id.ivNvr9CutCh1Audio;
				}
				else if(nChIdx == 1){
					idMask = R.id.ivNvr9CutCh2Mask;
					idAudio = R.id.ivNvr9CutCh2Audio;
				}
				else if(nChIdx == 2){
					idMask = R.id.ivNvr9CutCh3Mask;
					idAudio = R.id.ivNvr9CutCh3Audio;
				}
				else if(nChIdx == 3){
					idMask = R.id.ivNvr9CutCh4Mask;
					idAudio = R.id.ivNvr9CutCh4Audio;
				}
				else if(nChIdx == 4){
					idMask = R.id.ivNvr9CutCh5Mask;
					idAudio = R.id.ivNvr9CutCh5Audio;
				}
				else if(nChIdx == 5){
					idMask = R.id.ivNvr9CutCh6Mask;
					idAudio = R.id.ivNvr9CutCh6Audio;
				}
				else if(nChIdx == 6){
					idMask = R.id.ivNvr9CutCh7Mask;
					idAudio = R.id.ivNvr9CutCh7Audio;
				}
				else if(nChIdx == 7){
					idMask = R.id.ivNvr9CutCh8Mask;
					idAudio = R.id.ivNvr9CutCh8Audio;
				}
				else if(nChIdx == 8){
					idMask = R.id.ivNvr9CutCh9Mask;
					idAudio = R.id.ivNvr9CutCh9Audio;
				}
			}
			break;

			case 12:
			{
				// Twelve cells use nCh % 12.
				int nChIdx = nCh % 12;

				if(nChIdx == 0){
					idMask = R.id.ivNvr12CutLandCh1Mask;
					idAudio = R.id.ivNvr12CutLandCh1Audio;
				}
				else if(nChIdx == 1){
					idMask = R.id.ivNvr12CutLandCh2Mask;
					idAudio = R.id.ivNvr12CutLandCh2Audio;
				}
				else if(nChIdx == 2){
					idMask = R.id.ivNvr12CutLandCh3Mask;
					idAudio = R.id.ivNvr12CutLandCh3Audio;
				}
				else if(nChIdx == 3){
					idMask = R.id.ivNvr12CutLandCh4Mask;
					idAudio = R.id.ivNvr12CutLandCh4Audio;
				}
				else if(nChIdx == 4){
					idMask = R.id.ivNvr12CutLandCh5Mask;
					idAudio = R.id.ivNvr12CutLandCh5Audio;
				}
				else if(nChIdx == 5){
					idMask = R.id.ivNvr12CutLandCh6Mask;
					idAudio = R.id.ivNvr12CutLandCh6Audio;
				}
				else if(nChIdx == 6){
					idMask = R.id.ivNvr12CutLandCh7Mask;
					idAudio = R.id.ivNvr12CutLandCh7Audio;
				}
				else if(nChIdx == 7){
					idMask = R.id.ivNvr12CutLandCh8Mask;
					idAudio = R.id.ivNvr12CutLandCh8Audio;
				}
				else if(nChIdx == 8){
					idMask = R.id.ivNvr12CutLandCh9Mask;
					idAudio = R.id.ivNvr12CutLandCh9Audio;
				}
				else if(nChIdx == 9){
					idMask = R.id.ivNvr12CutLandCh10Mask;
					idAudio = R.id.ivNvr12CutLandCh10Audio;
				}
				else if(nChIdx == 10){
					idMask = R.id.ivNvr12CutLandCh11Mask;
					idAudio = R.id.ivNvr12CutLandCh11Audio;
				}
				else if(nChIdx == 11){
					idMask = R.id.ivNvr12CutLandCh12Mask;
					idAudio = R.id.ivNvr12CutLandCh12Audio;
				}
			}
			break;

			case 16:                                        //  16 Cut
			{
				int nChIdx = 0;

				// Sixteen cells: with 36 channels on page 163 the page starts at 0-based channel
				// 20, and other larger devices use nCh % 16. Up to 16 channels, nCh is the cell
				// index.
				if(nMax > 16){
					if(nMax == 36 && nMAX == 163)
						nChIdx = nCh - 20;	//ch21~36범위
					else
						nChIdx = nCh % 16;
				}
				else
					nChIdx = nCh;

				if(nChIdx == 0){
					idMask = R.id.ivNvr16CutCh1Mask;
					idAudio = R.id.ivNvr16CutCh1Audio;
				}
				else if(nChIdx == 1){
					idMask = R.id.ivNvr16CutCh2Mask;
					idAudio = R.id.ivNvr16CutCh2Audio;
				}
				else if(nChIdx == 2){
					idMask = R.id.ivNvr16CutCh3Mask;
					idAudio = R.id.ivNvr16CutCh3Audio;
				}
				else if(nChIdx == 3){
					idMask = R.id.ivNvr16CutCh4Mask;
					idAudio = R.id.ivNvr16CutCh4Audio;
				}
				else if(nChIdx == 4){
					idMask = R.id.ivNvr16CutCh5Mask;
					idAudio = R.id.ivNvr16CutCh5Audio;
				}
				else if(nChIdx == 5){
					idMask = R.id.ivNvr16CutCh6Mask;
					idAudio = R.id.ivNvr16CutCh6Audio;
				}
				else if(nChIdx == 6){
					idMask = R.id.ivNvr16CutCh7Mask;
					idAudio = R.id.ivNvr16CutCh7Audio;
				}
				else if(nChIdx == 7){
					idMask = R.id.ivNvr16CutCh8Mask;
					idAudio = R.id.ivNvr16CutCh8Audio;
				}
				else if(nChIdx == 8){
					idMask = R.id.ivNvr16CutCh9Mask;
					idAudio = R.id.ivNvr16CutCh9Audio;
				}
				else if(nChIdx == 9){
					idMask = R.id.ivNvr16CutCh10Mask;
					idAudio = R.id.ivNvr16CutCh10Audio;
				}
				else if(nChIdx == 10){
					idMask = R.id.ivNvr16CutCh11Mask;
					idAudio = R.id.ivNvr16CutCh11Audio;
				}
				else if(nChIdx == 11){
					idMask = R.id.ivNvr16CutCh12Mask;
					idAudio = R.id.ivNvr16CutCh12Audio;
				}
				else if(nChIdx == 12){
					idMask = R.id.ivNvr16CutCh13Mask;
					idAudio = R.id.ivNvr16CutCh13Audio;
				}
				else if(nChIdx == 13){
					idMask = R.id.ivNvr16CutCh14Mask;
					idAudio = R.id.ivNvr16CutCh14Audio;
				}
				else if(nChIdx == 14){
					idMask = R.id.ivNvr16CutCh15Mask;
					idAudio = R.id.ivNvr16CutCh15Audio;
				}
				else if(nChIdx == 15){
					idMask = R.id.ivNvr16CutCh16Mask;
					idAudio = R.id.ivNvr16CutCh16Audio;
				}
			}
			break;
		}

		// The mask and the audio icon both follow bPlayCheck, and the icon shows on or off
		// according to bAudioCheck.
		if(idMask != 0)
			getImageView(nDevHandle, idMask).setVisibility(bPlayCheck ? View.VISIBLE : View.GONE);

		if(idAudio != 0){
			getImageView(nDevHandle, idAudio).setVisibility(bPlayCheck ? View.VISIBLE : View.GONE);
			getImageView(nDevHandle, idAudio).setImageResource(bAudioCheck ? R.drawable.header_audio_on : R.drawable.header_audio_off);
		}
	}

    //=========================================== LiveViewEVENT ================================================
    public void LiveRecordCheckShow(int windowIndex, int subtype, int totalChCount, int CutCount, int CutByChNo, boolean bIsLandscape , boolean isRed) {
        // check window invalid
        if (checkIsOutOfChannel(subtype, totalChCount, CutCount, CutByChNo)) {
            return;
        }

        // Argument order matches NvrAudioCheckShow: subtype is the cell count, totalChCount the
        // page code and CutCount the channel count, and they are passed to checkIsOutOfChannel
        // that way. CutByChNo is the 0-based channel, reduced to a cell index below.
        int mIconChId = 0;
        int mMaskId = 0;
        switch (subtype) {
            case 4:
                if (CutCount == 6 && totalChCount == 42)
                    CutByChNo -= 2;
                else if (CutCount == 9 && totalChCount == 43)
                    CutByChNo -= 5;
                else
                    CutByChNo %= 4;
                if (CutByChNo == 0) {
                    mMaskId = R.id.ivNvr4CutCh1Mask;
                    mIconChId = R.id.ivNvr4CutCh1Check;
                } else if (CutByChNo == 1) {
                    mMaskId = R.id.ivNvr4CutCh2Mask;
                    mIconChId = R.id.ivNvr4CutCh2Check;
                } else if (CutByChNo == 2) {
                    mMaskId = R.id.ivNvr4CutCh3Mask;
                    mIconChId = R.id.ivNvr4CutCh3Check;
                } else if (CutByChNo == 3) {
                    mMaskId = R.id.ivNvr4CutCh4Mask;
                    mIconChId = R.id.ivNvr4CutCh4Check;
                }
                break;

            case 9:
                // With 36 channels, nCh % 9 is taken first; 12 and 16 channels on page 92 subtract
                // 3 and 7, as in the audio version.
                if (CutCount == 36)
                    CutByChNo %= 9;

                if (CutCount == 12 && totalChCount == 92)
                    CutByChNo -= 3;
                else if (CutCount == 16 && totalChCount == 92)
                    CutByChNo -= 7;

                if (CutByChNo == 0) {
                    mMaskId = R.id.ivNvr9CutCh1Mask;
                    mIconChId = R.id.ivNvr9CutCh1Check;
                } else if (CutByChNo == 1) {
                    mMaskId = R.id.ivNvr9CutCh2Mask;
                    mIconChId = R.id.ivNvr9CutCh2Check;
                } else if (CutByChNo == 2) {
                    mMaskId = R.id.ivNvr9CutCh3Mask;
                    mIconChId = R.id.ivNvr9CutCh3Check;
                } else if (CutByChNo == 3) {
                    mMaskId = R.id.ivNvr9CutCh4Mask;
                    mIconChId = R.id.ivNvr9CutCh4Check;
                } else if (CutByChNo == 4) {
                    mMaskId = R.id.ivNvr9CutCh5Mask;
                    mIconChId = R.id.ivNvr9CutCh5Check;
                } else if (CutByChNo == 5) {
                    mMaskId = R.id.ivNvr9CutCh6Mask;
                    mIconChId = R.id.ivNvr9CutCh6Check;
                } else if (CutByChNo == 6) {
                    mMaskId = R.id.ivNvr9CutCh7Mask;
                    mIconChId = R.id.ivNvr9CutCh7Check;
                } else if (CutByChNo == 7) {
                    mMaskId = R.id.ivNvr9CutCh8Mask;
                    mIconChId = R.id.ivNvr9CutCh8Check;
                } else if (CutByChNo == 8) {
                    mMaskId = R.id.ivNvr9CutCh9Mask;
                    mIconChId = R.id.ivNvr9CutCh9Check;
                }
                break;

            case 6:

                // Page 62 on a device with fewer than 12 channels, or page 63 on one with more,
                // subtracts CutCount - 6; every other case uses % 6.
                if (CutCount < 12 && totalChCount == 62 || CutCount > 12 && totalChCount == 63)
                    CutByChNo -= (CutCount - 6);
                else
                    CutByChNo %= 6;

                if (CutByChNo == 0) {
                    mMaskId = R.id.ivNvr6CutLandCh1Mask;
                    mIconChId = R.id.ivNvr6CutLandCh1Check;
                } else if (CutByChNo == 1) {
                    mMaskId = R.id.ivNvr6CutLandCh2Mask;
                    mIconChId = R.id.ivNvr6CutLandCh2Check;
                } else if (CutByChNo == 2) {
                    mMaskId = R.id.ivNvr6CutLandCh3Mask;
                    mIconChId = R.id.ivNvr6CutLandCh3Check;
                } else if (CutByChNo == 3) {
                    mMaskId = R.id.ivNvr6CutLandCh4Mask;
                    mIconChId = R.id.ivNvr6CutLandCh4Check;
                } else if (CutByChNo == 4) {
                    mMaskId = R.id.ivNvr6CutLandCh5Mask;
                    mIconChId = R.id.ivNvr6CutLandCh5Check;
                } else if (CutByChNo == 5) {
                    mMaskId = R.id.ivNvr6CutLandCh6Mask;
                    mIconChId = R.id.ivNvr6CutLandCh6Check;
                }
                break;

            case 12:
                CutByChNo %= 12;
                switch (CutByChNo) {
                    case 0:
                        mMaskId = R.id.ivNvr12CutLandCh1Mask;
                        mIconChId = R.id.ivNvr12CutLandCh1Check;
                        break;
                    case 1:
                        mMaskId = R.id.ivNvr12CutLandCh2Mask;
                        mIconChId = R.id.ivNvr12CutLandCh2Check;
                        break;
                    case 2:
                        mMaskId = R.id.ivNvr12CutLandCh3Mask;
                        mIconChId = R.id.ivNvr12CutLandCh3Check;
                        break;
                    case 3:
                        mMaskId = R.id.ivNvr12CutLandCh4Mask;
                        mIconChId = R.id.ivNvr12CutLandCh4Check;
                        break;
                    case 4:
                        mMaskId = R.id.ivNvr12CutLandCh5Mask;
                        mIconChId = R.id.ivNvr12CutLandCh5Check;
                        break;
                    case 5:
                        mMaskId = R.id.ivNvr12CutLandCh6Mask;
                        mIconChId = R.id.ivNvr12CutLandCh6Check;
                        break;
                    case 6:
                        mMaskId = R.id.ivNvr12CutLandCh7Mask;
                        mIconChId = R.id.ivNvr12CutLandCh7Check;
                        break;
                    case 7:
                        mMaskId = R.id.ivNvr12CutLandCh8Mask;
                        mIconChId = R.id.ivNvr12CutLandCh8Check;
                        break;
                    case 8:
                        mMaskId = R.id.ivNvr12CutLandCh9Mask;
                        mIconChId = R.id.ivNvr12CutLandCh9Check;
                        break;
                    case 9:
                        mMaskId = R.id.ivNvr12CutLandCh10Mask;
                        mIconChId = R.id.ivNvr12CutLandCh10Check;
                        break;
                    case 10:
                        mMaskId = R.id.ivNvr12CutLandCh11Mask;
                        mIconChId = R.id.ivNvr12CutLandCh11Check;
                        break;
                    case 11:
                        mMaskId = R.id.ivNvr12CutLandCh12Mask;
                        mIconChId = R.id.ivNvr12CutLandCh12Check;
                }
                break;

            case 16:
                // Sixteen cells on a larger device: page 163 of 36 channels starts at 20 and
                // others use % 16. With 16 or fewer channels the index is used as is.
                if (CutCount > 16) {
                    if (CutCount == 36 && totalChCount == 163) {
                        CutByChNo -= 20;
                    } else {
                        CutByChNo %= 16;
                    }
                }
                switch (CutByChNo) {
                    case 0:
                        mMaskId = R.id.ivNvr16CutCh1Mask;
                        mIconChId = R.id.ivNvr16CutCh1Check;
                        break;
                    case 1:
                        mMaskId = R.id.ivNvr16CutCh2Mask;
                        mIconChId = R.id.ivNvr16CutCh2Check;
                        break;
                    case 2:
                        mMaskId = R.id.ivNvr16CutCh3Mask;
                        mIconChId = R.id.ivNvr16CutCh3Check;
                        break;
                    case 3:
                        mMaskId = R.id.ivNvr16CutCh4Mask;
                        mIconChId = R.id.ivNvr16CutCh4Check;
                        break;
                    case 4:
                        mMaskId = R.id.ivNvr16CutCh5Mask;
                        mIconChId = R.id.ivNvr16CutCh5Check;
                        break;
                    case 5:
                        mMaskId = R.id.ivNvr16CutCh6Mask;
                        mIconChId = R.id.ivNvr16CutCh6Check;
                        break;
                    case 6:
                        mMaskId = R.id.ivNvr16CutCh7Mask;
                        mIconChId = R.id.ivNvr16CutCh7Check;
                        break;
                    case 7:
                        mMaskId = R.id.ivNvr16CutCh8Mask;
                        mIconChId = R.id.ivNvr16CutCh8Check;
                        break;
                    case 8:
                        mMaskId = R.id.ivNvr16CutCh9Mask;
                        mIconChId = R.id.ivNvr16CutCh9Check;
                        break;
                    case 9:
                        mMaskId = R.id.ivNvr16CutCh10Mask;
                        mIconChId = R.id.ivNvr16CutCh10Check;
                        break;
                    case 10:
                        mMaskId = R.id.ivNvr16CutCh11Mask;
                        mIconChId = R.id.ivNvr16CutCh11Check;
                        break;
                    case 11:
                        mMaskId = R.id.ivNvr16CutCh12Mask;
                        mIconChId = R.id.ivNvr16CutCh12Check;
                        break;
                    case 12:
                        mMaskId = R.id.ivNvr16CutCh13Mask;
                        mIconChId = R.id.ivNvr16CutCh13Check;
                        break;
                    case 13:
                        mMaskId = R.id.ivNvr16CutCh14Mask;
                        mIconChId = R.id.ivNvr16CutCh14Check;
                        break;
                    case 14:
                        mMaskId = R.id.ivNvr16CutCh15Mask;
                        mIconChId = R.id.ivNvr16CutCh15Check;
                        break;
                    case 15:
                        mMaskId = R.id.ivNvr16CutCh16Mask;
                        mIconChId = R.id.ivNvr16CutCh16Check;
                        break;
                }
                break;
        }
        // bIsLandscape controls whether the mask and check icon show, and isRed selects the
        // recording picture.
        if (mMaskId != 0)
            getImageView(windowIndex, mMaskId).setVisibility(bIsLandscape ? View.VISIBLE : View.GONE);
        if (mIconChId != 0)
            this.getImageView(windowIndex, mIconChId).setVisibility(bIsLandscape ? View.VISIBLE : View.GONE);
        if (mIconChId != 0)
            this.getImageView(windowIndex, mIconChId).setImageResource(isRed ? R.drawable.live_record_r : R.drawable.live_record);
    }

    public void showLiveRecordIcon(int windowIndex, int subtype, int totalChCount, boolean showOrHide) {
        // The second and third arguments go to getMultiCutRecordByChId as layout mode and 0-based
        // cell; an unknown pair gives 0 and nothing changes.
        int mRecord = getMultiCutRecordByChId(subtype, totalChCount);
        if (mRecord != 0)
            this.getImageView(windowIndex, mRecord).setVisibility(showOrHide ? View.VISIBLE : View.GONE);
    }

    //===================================== PtzBtn Function =======================================
    public LinearLayout GetPtzControlBtnView(int[] Mode) {
        // Builds a vertical column with one button per mode code, in array order. Each button
        // fills its slot, and codes without an icon become invisible spacers, so positions stay
        // fixed.
        LinearLayout mLinLayReturn = new LinearLayout(mContext);
        mLinLayReturn.setOrientation(LinearLayout.VERTICAL);
        mLinLayReturn.setLayoutParams(LAND_LIST_LP);
        for (int i = 0; i < Mode.length; i++)
            mLinLayReturn.addView(GenNewPtzButton(Mode[i]), BTN_LP);
        return mLinLayReturn;
    }

    private ImageButton GenNewPtzButton(int Mode) {

        // The mode code becomes the view id, so showPtzControlBtn and checkPtzSetupPanel can find
        // this button later through findViewById(Mode), and parent.clickButton can tell the
        // buttons apart.
        ImageButton mBtnReturn = new ImageButton(mContext);
        mBtnReturn.setOnClickListener(clickButton);
        mBtnReturn.setBackgroundResource(R.drawable.tv_gray_bg);
        mBtnReturn.setId(Mode);
        mBtnReturn.setPadding(0, sc(3), 0, 0);
        int btn_pic = 0;
        switch (Mode) {
            case 2027:
                btn_pic = R.drawable.ptz_quick_ptz_w;
                break;
            case 2028:
                btn_pic = R.drawable.ptz_source_w;
                break;
            case 2012:
                btn_pic = R.drawable.ptz_preset_w;
                break;
            case 2009:
            case 2020:
                btn_pic = R.drawable.ptz_dptz_w;
                break;
            case 2004:
                btn_pic = R.drawable.ptz_ircontrol_w;
                break;
            case 2019:
                btn_pic = R.drawable.ptz_alarmout_w;
                break;
            case 2005:
                btn_pic = R.drawable.ptz_led_w;
                break;
            case 2023:
                btn_pic = R.drawable.ptz_shutter_level_w;
                break;
            case 2006:
                btn_pic = R.drawable.ptz_autotracking_w;
                break;
            case 2013:
                btn_pic = R.drawable.ptz_autopan_w;
                break;
            case 2008:
                btn_pic = R.drawable.ptz_smart_zoom_w;
                break;
            case 2007:
                btn_pic = R.drawable.ptz_smart_zoom10_w;
                break;
            case 2011:
                btn_pic = R.drawable.ptz_zoom_in_w;
                break;
            case 2010:
                btn_pic = R.drawable.ptz_zoom_out_w;
                break;
            case 2018:
                btn_pic = R.drawable.ptz_focus_far_w;
                break;
            case 2017:
                btn_pic = R.drawable.ptz_focus_near_w;
                break;
            case 2016:
                btn_pic = R.drawable.ptz_shutter_plus_w;
                break;
            case 2015:
                btn_pic = R.drawable.ptz_shutter_minus_w;
                break;
            case 2014:
                btn_pic = R.drawable.ptz_face_w;
                break;
            case 2024:
                btn_pic = R.drawable.ptz_home_auto_w;
                break;
            case 2025:
                btn_pic = R.drawable.ptz_focus_assist_w;
                break;
            case 2030:
                btn_pic = R.drawable.ptz_frame_rate_ctrl_w;
                break;
            case 2029:
                btn_pic = R.drawable.ptz_focus_zone_w;
                break;
            case 2022:
                btn_pic = R.drawable.ptz_manual_record_w;
                break;
            case 2026:
                // Some icons depend on state at build time: 2026 is red while PTZ mode is on, and
                // 2031 uses its b icon when EZumShowOn is set for the current EZum channel.
                if (parent.PtzOn)
                    btn_pic = R.drawable.ptz_swipe_r;
                else
                    btn_pic = R.drawable.ptz_swipe_w;
                break;
            case 2032:
                btn_pic = R.drawable.ptz_ezum_recover_d;
                break;
            case 2031:
                if (EZumChNo < parent.EZumShowOn.length && parent.EZumShowOn[EZumChNo])
                    btn_pic = R.drawable.ptz_ezum_show_b;
                else
                    btn_pic = R.drawable.ptz_ezum_show_w;
                break;
            case 2033:
                btn_pic = R.drawable.ptz_ezum_day_night_w;
                break;
            case 2034:
                btn_pic = R.drawable.ptz_ezum_light_control_w;
                break;
            case 2035:
                btn_pic = R.drawable.ptz_ezum_noise_w;
                break;
            case 2036:
                btn_pic = R.drawable.ptz_ezum_optical_w;
                break;
            case 2037:
                btn_pic = R.drawable.ptz_ezum_color_w;
                break;
            case 2038:
                btn_pic = R.drawable.ptz_ezum_image_enhance_w;
                break;
        }
        // Unknown codes get an invisible spacer; 2032 is enabled only when parent.EZumRecover
        // holds true for EZumChNo.
        if (btn_pic == 0) {
            return GenEmptyPtzButton();
        } else {
            mBtnReturn.setImageResource(btn_pic);
            if (Mode == 2032)
                mBtnReturn.setEnabled(parent.EZumRecover[EZumChNo]);
            return mBtnReturn;
        }
    }

    private ImageButton GenEmptyPtzButton() {
        // Transparent and INVISIBLE, so it occupies its slot but shows nothing and receives no
        // touches.
        ImageButton mBtnReturn = new ImageButton(mContext);
        mBtnReturn.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        mBtnReturn.setVisibility(View.INVISIBLE);
        return mBtnReturn;
    }

    public void showPtzControlBtn(int Mode) {
        // Refreshes the red or white icon of toggle-style buttons from current state; other codes
        // leave btn_pic at -1 and nothing changes. 2030 shows white when FrameRateControlValue is
        // 1 and red for any other value.
        int btn_pic = -1;
        switch (Mode) {
            case 2009:
                if (!parent.ko.myPtzDPTZOn)
                    btn_pic = R.drawable.ptz_dptz_w;
                else
                    btn_pic = R.drawable.ptz_dptz_r;
                break;
            case 2004:
                if (parent.ko.myPtzIRControlOn[0])
                    btn_pic = R.drawable.ptz_ircontrol_r;
                else
                    btn_pic = R.drawable.ptz_ircontrol_w;
                break;
            case 2020:
                if (!parent.ePTZ_On)
                    btn_pic = R.drawable.ptz_dptz_w;
                else
                    btn_pic = R.drawable.ptz_dptz_r;
                break;
            case 2019:
                if (parent.ko.myAlarmOutOn)
                    btn_pic = R.drawable.ptz_alarmout_r;
                else
                    btn_pic = R.drawable.ptz_alarmout_w;
                break;
            case 2030:
                if (parent.ko.FrameRateControlValue == 1)
                    btn_pic = R.drawable.ptz_frame_rate_ctrl_w;
                else
                    btn_pic = R.drawable.ptz_frame_rate_ctrl_r;
                break;
            case 2027:
                if (parent.ko.myQuickPtzOn)
                    btn_pic = R.drawable.ptz_quick_ptz_r;
                else
                    btn_pic = R.drawable.ptz_quick_ptz_w;
                break;
        }
        if (btn_pic > 0) {
            ImageButton slvSelect = (ImageButton) findViewById(Mode);
            if (slvSelect != null)
                slvSelect.setImageResource(btn_pic);

        }
    }

    public void checkPtzSetupPanel(int MODE) {
        // Shows the panel belonging to MODE, hides the rest, and gives each button its b icon if
        // clicked and its w icon otherwise. All six EZum categories share llEzumPanel, which is
        // visible for any MODE from 2033 to 2038. The IR panel is handled only when the device
        // reports IR intensity, and the EZum sub panel is hidden at the end.
        LOG(LL.V, "HdUILib checkPtzSetupPanel(" + MODE + ")...");

        checkPtzSetupPanel(MODE, 2028, R.id.llStreamType, R.drawable.ptz_source, R.drawable.ptz_source_b, R.drawable.ptz_source_w);
        // quick_ptz没装在panel里
        checkPtzSetupPanel(MODE, 2033, R.id.llEzumPanel, R.drawable.ptz_ezum_day_night, R.drawable.ptz_ezum_day_night_b, R.drawable.ptz_ezum_day_night_w);
        checkPtzSetupPanel(MODE, 2034, R.id.llEzumPanel, R.drawable.ptz_ezum_light_control, R.drawable.ptz_ezum_light_control_b, R.drawable.ptz_ezum_light_control_w);
        checkPtzSetupPanel(MODE, 2036, R.id.llEzumPanel, R.drawable.ptz_ezum_optical, R.drawable.ptz_ezum_optical_b, R.drawable.ptz_ezum_optical_w);
        checkPtzSetupPanel(MODE, 2035, R.id.llEzumPanel, R.drawable.ptz_ezum_noise, R.drawable.ptz_ezum_noise_b, R.drawable.ptz_ezum_noise_w);
        checkPtzSetupPanel(MODE, 2037, R.id.llEzumPanel, R.drawable.ptz_ezum_color, R.drawable.ptz_ezum_color_b, R.drawable.ptz_ezum_color_w);
        checkPtzSetupPanel(MODE, 2038, R.id.llEzumPanel, R.drawable.ptz_ezum_image_enhance, R.drawable.ptz_ezum_image_enhance_b, R.drawable.ptz_ezum_image_enhance_w);
        checkPtzSetupPanel(MODE, 2019, R.id.llAlarmOutDuration, R.drawable.ptz_alarmout, R.drawable.ptz_alarmout_b, R.drawable.ptz_alarmout_w);
        checkPtzSetupPanel(MODE, 2012, R.id.llPreset, R.drawable.ptz_preset, R.drawable.ptz_preset_b, R.drawable.ptz_preset_w);
        checkPtzSetupPanel(MODE, 2005, R.id.llLEDLevel, R.drawable.ptz_led, R.drawable.ptz_led_b, R.drawable.ptz_led_w);
        checkPtzSetupPanel(MODE, 2023, R.id.llShutterLevel, R.drawable.ptz_shutter_level, R.drawable.ptz_shutter_level_b, R.drawable.ptz_shutter_level_w);
        if (parent.ko.myIRIntensity)
            checkPtzSetupPanel(MODE, 2004, R.id.llBbarIRI, R.drawable.ptz_ircontrol, R.drawable.ptz_ircontrol_b, R.drawable.ptz_ircontrol_w);
        checkPtzSetupPanel(MODE, 2024, R.id.WebViewHA, R.drawable.ptz_home_auto, R.drawable.ptz_home_auto_b, R.drawable.ptz_home_auto_w);
        LinearLayout llSub = (LinearLayout) findViewById(R.id.llEzumSubPanel);
        llSub.setVisibility(View.GONE);
    }

    public void checkPtzSetupPanel(int MODE, int MODE_PTZ_Btn, int LL_Main, int pic, int pic_b, int pic_w) {
        // The HA WebView and ordinary panels use INVISIBLE, so the layout does not move, and the
        // WebView background is made transparent each time. Errors are caught per panel, so one
        // missing view does not stop the remaining calls.
        try {
            ImageButton ptzBtn = (ImageButton) findViewById(MODE_PTZ_Btn);
            boolean isClicked = (MODE == MODE_PTZ_Btn);
            if (LL_Main == R.id.WebViewHA) {
                WebView aWebView = (WebView) findViewById(R.id.WebViewHA);
                aWebView.setVisibility(isClicked ? View.VISIBLE : View.INVISIBLE);
                aWebView.setBackgroundColor(0);
            } else if (LL_Main == R.id.llEzumPanel) {
                boolean isEzumSubItem = (MODE >= 2033 && MODE <= 2038); // 2033 ~ 2038
                LinearLayout llMain = (LinearLayout) findViewById(LL_Main);
                llMain.setVisibility(isEzumSubItem ? View.VISIBLE : View.GONE);
            } else {
                LinearLayout llMain = (LinearLayout) findViewById(LL_Main);
                llMain.setVisibility(isClicked ? View.VISIBLE : View.INVISIBLE);
            }
            if (ptzBtn != null)
                ptzBtn.setImageResource(isClicked ? pic_b : pic_w);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void hideWebViewHA()
	{
		// Posts to handlerHideHA instead of touching views directly, because JavaScript interface
		// methods run on a WebView background thread.
		handlerHideHA.sendEmptyMessage(0);
	}

	public void updateStreamTypeBtn() {
		// IP cameras swap the NVR/DVR buttons for four resolution or profile buttons. In both
		// cases the active one gets the on background and the On colour and is made non-focusable,
		// while the others stay off and focusable.
		LiveOO ko = parent.ko;

		TextView btn_sub = (TextView) findViewById(R.id.tvSubStream);
		TextView btn_live = (TextView) findViewById(R.id.tvLiveStream);
		TextView btn_sd = (TextView) findViewById(R.id.tvRecordStream);
		String value = ko.HighResolution;

		if (ko.IsIPCam == true) {
			btn_sub.setVisibility(View.GONE);
			btn_live.setVisibility(View.GONE);
			btn_sd.setVisibility(View.GONE);

			btn_live = (TextView) findViewById(R.id.tvVR1080P);
			TextView btn_rt = (TextView) findViewById(R.id.tvVR720P);
			TextView btn_ht = (TextView) findViewById(R.id.tvVRVGA);
			btn_sd = (TextView) findViewById(R.id.tvVRQVGA);
			if (ko.IsIpcamProfile) {
				// Profile mode relabels the buttons Profile1 to Profile4 and highlights the one
				// numbered IpcamProfileUse.
				btn_live.setText("Profile1");
				btn_live.setVisibility(View.VISIBLE);
				btn_live.setBackgroundResource((ko.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
				btn_live.setTextColor((ko.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff));
				btn_live.setOnClickListener(clickButton);
				btn_live.setFocusable((ko.IpcamProfileUse == 1) ? false : true);

				btn_rt.setText("Profile2");
				btn_rt.setVisibility(View.VISIBLE);
				btn_rt.setBackgroundResource((ko.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
				btn_rt.setTextColor((ko.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff));
				btn_rt.setOnClickListener(clickButton);
				btn_rt.setFocusable((ko.IpcamProfileUse == 2) ? false : true);

				btn_ht.setText("Profile3");
				btn_ht.setVisibility(View.VISIBLE);
				btn_ht.setBackgroundResource((ko.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
				btn_ht.setTextColor((ko.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff));
				btn_ht.setOnClickListener(clickButton);
				btn_ht.setFocusable((ko.IpcamProfileUse == 3) ? false : true);

				btn_sd.setText("Profile4");
				btn_sd.setVisibility(View.VISIBLE);
				btn_sd.setBackgroundResource((ko.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
				btn_sd.setTextColor((ko.IpcamProfileUse == 4 ? textColorBtnOn	: textColorBtnOff));
				btn_sd.setOnClickListener(clickButton);
				btn_sd.setFocusable((ko.IpcamProfileUse == 4) ? false : true);
			} else {
				// Each resolution button appears only when VideoResolution lists it, and the first
				// one shown takes the left-rounded background. With res HD720P,D1,CIF and value
				// D1, 720P is a left off segment, the third button a middle on segment labelled
				// D1, and the fourth a right off segment labelled CIF. A value of false also
				// selects the lowest button.
				boolean isFirstFoundRes = false;
				String res = ko.VideoResolution;
				if (res.indexOf("HD1080P") != -1) {
					isFirstFoundRes = true;
					btn_live.setVisibility(View.VISIBLE);
					btn_live.setBackgroundResource((value.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
					btn_live.setTextColor((value.equals("HD1080P") ? textColorBtnOn : textColorBtnOff));
					btn_live.setOnClickListener(clickButton);
					btn_live.setFocusable((value.equals("HD1080P") ? false : true));
				}
				if (res.indexOf("HD720P") != -1) {
					btn_rt.setVisibility(View.VISIBLE);
					if (isFirstFoundRes) {
						btn_rt.setBackgroundResource((value.equals("HD720P") ? R.drawable.btn_ptz_middle_on	: R.drawable.btn_ptz_middle_off));
					} else {
						btn_rt.setBackgroundResource((value.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
					}
					btn_rt.setTextColor((value.equals("HD720P") ? textColorBtnOn : textColorBtnOff));
					btn_rt.setOnClickListener(clickButton);
					btn_rt.setFocusable((value.equals("HD720P") ? false : true));
					isFirstFoundRes = true;
				}
				if ((res.indexOf("VGA,") != -1) || (res.indexOf(",VGA") != -1)
						|| (res.indexOf("D1,") != -1) || (res.indexOf(",D1") != -1)) {
					btn_ht.setVisibility(View.VISIBLE);
					if (isFirstFoundRes) {
						btn_ht.setBackgroundResource((value.equals("VGA") || value.equals("D1") ? R.drawable.btn_ptz_middle_on	: R.drawable.btn_ptz_middle_off));
					} else {
						btn_ht.setBackgroundResource((value.equals("VGA") || value.equals("D1") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
					}
					btn_ht.setTextColor((value.equals("VGA") || value.equals("D1") ? textColorBtnOn : textColorBtnOff));
					btn_ht.setOnClickListener(clickButton);
					btn_ht.setFocusable((value.equals("VGA") || value.equals("D1")) ? false : true);
					if ((res.indexOf("D1,") != -1) || (res.indexOf(",D1") != -1))
						btn_ht.setText("D1");
				}
				if (res.indexOf("QVGA") != -1 ||
				    res.indexOf("CIF") != -1) {
					btn_sd.setVisibility(View.VISIBLE);
					btn_sd.setBackgroundResource(((value.equals("QVGA") || value.equals("CIF") || value.equals("false")) ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
					btn_sd.setTextColor(((value.equals("QVGA") || value.equals("CIF") || value.equals("false")) ? textColorBtnOn : textColorBtnOff));
					btn_sd.setOnClickListener(clickButton);
					btn_sd.setFocusable(((value.equals("QVGA") || value.equals("CIF") || value.equals("false")) ? false : true));
					if (res.indexOf("CIF") != -1)
						btn_sd.setText("CIF");
				}
			}
		} else {// NVR, DVR
			// For NVRs and DVRs, the live button appears only on an NVR that supports a live
			// stream. The sub button is selected unless value is Record or Live, and the record
			// button is selected when value is Record.
			if (ko.IsNVR && ko.IsSupportLiveStream) {
				btn_live.setVisibility(View.VISIBLE);
				btn_live.setBackgroundResource((value.equals("Live")	? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
				btn_live.setTextColor((value.equals("Live") ? textColorBtnOn : textColorBtnOff));
				btn_live.setOnClickListener(clickButton);
				btn_live.setFocusable((value.equals("Live") ? false : true));
			} else {
				btn_live.setVisibility(View.GONE);
				btn_live.setFocusable(false);
			}
			btn_sub.setBackgroundResource((value.equals("Record") || value.equals("Live") ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on));
			btn_sub.setTextColor((!value.equals("Record") && !value.equals("Live") ? textColorBtnOn : textColorBtnOff));
			btn_sub.setOnClickListener(clickButton);
			btn_sub.setFocusable(value.equals("Record") || value.equals("Live") ? true : false);
			btn_sd.setBackgroundResource((value.equals("Record") ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
			btn_sd.setTextColor(value.equals("Record") ? textColorBtnOn	: textColorBtnOff);
			btn_sd.setOnClickListener(clickButton);
			btn_sd.setFocusable(value.equals("Record") ? false : true);
		}
	}

	public void updateShutterLevelBtn() {

		// Attaches the shared bar listener, then sends code 9997 with 0; the LED version below
		// sends 9994.
		SeekBar sbBbar = (SeekBar) findViewById(R.id.sbBbarShutter);
		sbBbar.setOnSeekBarChangeListener(changeSeekBBar);
		parent.mLive.SetPtzButton(9997, 0);
	}

	public void updateLEDLevelBtn() {
		SeekBar sbBbar = (SeekBar) findViewById(R.id.sbBbarLED);
		sbBbar.setOnSeekBarChangeListener(changeSeekBBar);
		parent.mLive.SetPtzButton(9994, 0);
	}

	public void updateIRIntensityBtn() {
		// iValue 0, 0x05 (5) and 0x0A (10) highlight Off, Normal and Enhanced; other values
		// highlight none. If the Off button is not found, the method returns before the others are
		// looked up; otherwise it ends by refreshing the IR control button through the parent.
		int iValue = parent.ko.IRIntensityValue;
		ImageView btn = null;

		// Off
		btn = (ImageView) findViewById(R.id.ivIRI_Off);
		if(btn==null) return;
		
		btn.setBackgroundResource((iValue == 0 ? R.drawable.btn_ptz_left_on_lite : R.drawable.btn_ptz_left_off));
		btn.setOnClickListener(clickButton);

		// Normal
		btn = (ImageView) findViewById(R.id.ivIRI_Normal);
		btn.setBackgroundResource((iValue == 0x05 ? R.drawable.btn_ptz_middle_on_lite : R.drawable.btn_ptz_middle_off));
		btn.setOnClickListener(clickButton);

		// Enhanced
		btn = (ImageView) findViewById(R.id.ivIRI_Enhence);
		btn.setBackgroundResource(iValue == 0x0A ? R.drawable.btn_ptz_right_on_lite	: R.drawable.btn_ptz_right_off);
		btn.setOnClickListener(clickButton);

		parent.updateIRControlBtn();
	}

	public void updateAlarmOutDurationBtn() {
		ImageView btn = null;

		// 03s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur03s);
		if(btn==null) return;
		
		btn.setBackgroundResource((iAlarmoutDuration == 0x03 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
		btn.setImageResource((iAlarmoutDuration == 0x03 ? R.drawable.ptz_alarmoutdur_03s_w : R.drawable.ptz_alarmoutdur_03s));
		btn.setOnClickListener(clickButton);

		// 05s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur05s);
		btn.setBackgroundResource((iAlarmoutDuration == 0x05 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setImageResource((iAlarmoutDuration == 0x05 ? R.drawable.ptz_alarmoutdur_05s_w : R.drawable.ptz_alarmoutdur_05s));
		btn.setOnClickListener(clickButton);

		// 10s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur10s);
		btn.setBackgroundResource((iAlarmoutDuration == 0x0a ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setImageResource((iAlarmoutDuration == 0x0a ? R.drawable.ptz_alarmoutdur_10s_w : R.drawable.ptz_alarmoutdur_10s));
		btn.setOnClickListener(clickButton);

		// 20s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur20s);
		btn.setBackgroundResource((iAlarmoutDuration == 0x14 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setImageResource((iAlarmoutDuration == 0x14 ? R.drawable.ptz_alarmoutdur_20s_w : R.drawable.ptz_alarmoutdur_20s));
		btn.setOnClickListener(clickButton);

		// 30s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur30s);
		btn.setBackgroundResource((iAlarmoutDuration == 0x1e ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setImageResource((iAlarmoutDuration == 0x1e ? R.drawable.ptz_alarmoutdur_30s_w : R.drawable.ptz_alarmoutdur_30s));
		btn.setOnClickListener(clickButton);

		// 00s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur00s);
		btn.setBackgroundResource((iAlarmoutDuration == 0x00 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
		btn.setImageResource((iAlarmoutDuration == 0x00 ? R.drawable.ptz_alarmoutdur_00s_w : R.drawable.ptz_alarmoutdur_00s));
		btn.setOnClickListener(clickButton);

	}

	public void updatePresetBtn() {
		// Highlights preset iPreset, and every call reattaches the click and long-click listeners
		// to all six buttons.
		TextView btn = null;

		// Preset 1
		btn = (TextView) findViewById(R.id.tvPreset1);
		btn.setBackgroundResource((iPreset == 0x01 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
		btn.setTextColor((iPreset == 0x01 ? textColorBtnOn : textColorBtnOff));

		// Preset 2
		btn = (TextView) findViewById(R.id.tvPreset2);
		btn.setBackgroundResource((iPreset == 0x02 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setTextColor((iPreset == 0x02 ? textColorBtnOn : textColorBtnOff));

		// Preset 3
		btn = (TextView) findViewById(R.id.tvPreset3);
		btn.setBackgroundResource((iPreset == 0x03 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setTextColor((iPreset == 0x03 ? textColorBtnOn : textColorBtnOff));

		// Preset 4
		btn = (TextView) findViewById(R.id.tvPreset4);
		btn.setBackgroundResource((iPreset == 0x04 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setTextColor((iPreset == 0x04 ? textColorBtnOn : textColorBtnOff));

		// Preset 5
		btn = (TextView) findViewById(R.id.tvPreset5);
		btn.setBackgroundResource((iPreset == 0x05 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setTextColor((iPreset == 0x05 ? textColorBtnOn : textColorBtnOff));

		// Preset 6
		btn = (TextView) findViewById(R.id.tvPreset6);
		btn.setBackgroundResource((iPreset == 0x06 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
		btn.setTextColor((iPreset == 0x06 ? textColorBtnOn : textColorBtnOff));

		btn = (TextView) findViewById(R.id.tvPreset1);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);

		btn = (TextView) findViewById(R.id.tvPreset2);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);

		btn = (TextView) findViewById(R.id.tvPreset3);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);

		btn = (TextView) findViewById(R.id.tvPreset4);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);

		btn = (TextView) findViewById(R.id.tvPreset5);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);

		btn = (TextView) findViewById(R.id.tvPreset6);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);
	}

	public boolean isShowPtzButton(int cmd, int camid, LiveOO ko) {
		// camid is 1-based and indexes the per-camera capability arrays; a null or empty array, or
		// an unknown cmd, gives false. Paired codes share one flag, as GenNewPtzButton's icons
		// show: zoom in and out (2011, 2010), focus far and near (2018, 2017), and shutter plus,
		// minus and level (2016, 2015, 2023).
		boolean value = false;

		switch (cmd) {

		case 2004:
			if (ko.myPtzIRControl != null && ko.myPtzIRControl.length != 0)
				value = ko.myPtzIRControl[camid-1];
			break;

		case 2005:
			value = ko.myLED;
			break;

		case 2006:
			if (ko.myPtzAutoTrack != null && ko.myPtzAutoTrack.length != 0)
				value = ko.myPtzAutoTrack[camid-1];
			break;

		case 2007:
			if (ko.myPtzSmartZoom10 != null && ko.myPtzSmartZoom10.length != 0)
				value = ko.myPtzSmartZoom10[camid-1];
			break;

		case 2008:
			if (ko.myPtzSmartZoom != null && ko.myPtzSmartZoom.length != 0)
				value = ko.myPtzSmartZoom[camid-1];
			break;

		case 2009:
			value = ko.myPtzDPTZ;
			break;

		case 2010:
		case 2011:
			if (ko.myPtzZoom != null && ko.myPtzZoom.length != 0)
				value = ko.myPtzZoom[camid-1];
			break;

		case 2012:
			if (ko.myPtzPreset != null && ko.myPtzPreset.length != 0)
				value = ko.myPtzPreset[camid-1];
			break;

		case 2013:
			if (ko.myPtzAutoPan != null && ko.myPtzAutoPan.length != 0)
				value = ko.myPtzAutoPan[camid-1];
			break;

		case 2014:
			value = ko.myFaceDetect;
			break;

		case 2015:
		case 2016:
			value = ko.mySlowShutter;
			break;

		case 2017:
		case 2018:
			if (ko.myPtzFocus != null && ko.myPtzFocus.length != 0)
				value = ko.myPtzFocus[camid-1];
			break;

		case 2019:
			// Alarm-out on a DVR that is not a video server is per camera and needs at least camid
			// entries; otherwise one device-wide flag decides.
			if ((ko.IsDVR) && (ko.IsVideoServer == false)) {
				if (ko.myDvrAlarmOut != null && ko.myDvrAlarmOut.length >= camid)
					value = ko.myDvrAlarmOut[camid-1];
			} else {
				value = ko.myAlarmOut;
			}
			break;

		case 2020:
			if (ko.myPtzEPTZ != null && ko.myPtzEPTZ.length != 0)
				value = ko.myPtzEPTZ[camid-1];
			break;

		case 2022:
			if (ko.myRecord != null && ko.myRecord.length != 0)
				value = ko.myRecord[camid-1];
			break;

		case 2023:
			value = ko.mySlowShutter;
			break;

		case 2027:
			if (ko.myDvrQuickPtz != null && ko.myDvrQuickPtz.length != 0)
				value = ko.myDvrQuickPtz[camid-1];
			break;
		}

		return value;
	}

	/*------------------------------------------------------------------------*/

	final class MyWebChromeClient extends WebChromeClient
	{
		/**
		 * Shows the page's alert in a native dialog and confirms it at once, so the script
		 * continues without waiting for the user; returning true tells the WebView the alert has
		 * been handled.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			LOG(LL.V, "from HA web alert -> " + message);
			PelmetraLib.NewAlertDialogBuilder(mContext)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setTitle(R.string.alert).setMessage(message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			result.confirm();
			return true;
		}
	}

	// Escapes a value for use inside a double-quoted JavaScript string literal
	private static String escapeJsString(String value) {
		// null becomes the text null, which onPageFinished then wraps in quotes, so the page
		// receives the string null. Backslashes are escaped first so those added for quotes are
		// not escaped again; a"b becomes a\"b and a line break becomes \n.
		if (value == null)
			return "null";
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	public void setHA() {
		// Runs only when mHA is set and enabled. The page is loaded from HA_Path with JavaScript
		// enabled and universal access from file URLs allowed, and any failure during setup hides
		// the panel again.
		if(mHA != null)
		if(mHA.HA_Enable){
			LOG(LL.V,"HA_Path = "+mHA.HA_Path);
			
			try {
				mWebViewHA = (WebView) findViewById(R.id.WebViewHA);
				mWebViewHA.setBackgroundColor(0x00000000);
				
				mWebViewHA.getSettings().setJavaScriptEnabled(true);
				mWebViewHA.setWebChromeClient(new MyWebChromeClient());
				mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
				mWebViewHA.setWebViewClient(new WebViewClient()
				{
					@Override
					public void onPageFinished(WebView view, String url)
					{
						// hand the camera address and login to the local HA page only
						if (url == null || !url.startsWith("file:"))
							return;
						// The three escaped values are assigned as string globals inside one
						// immediately run function, sent as a javascript: URL; this repeats on
						// every finished load of a file page.
						String js = "CamURI = \""+escapeJsString(parent.ko.URI)+"\";";
						js += "CamUserName = \""+escapeJsString(parent.ko.Username)+"\";";  
						js +="CamPassword = \""+escapeJsString(parent.ko.Password)+"\";";
						mWebViewHA.loadUrl("javascript:(function(){"+js+"})()");				
					}
					
					// Any load error shows a toast and hides the panel through the handler.
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
					{
						PelmetraLib.showToast(mContext, R.string.connect_error_text);
						hideWebViewHA();
					}	
				});
				
				// Exposed to the page as the object android: setHide closes the panel, and init
				// stores the size the page reports, ignoring any exception.
				mWebViewHA.addJavascriptInterface(new Object(){
					@JavascriptInterface
					public void setHide() {
						hideWebViewHA();
					}
	
					@JavascriptInterface
					public void init(int width, int height, String title) {
						try {
							mHA.HA_Width = width;
							mHA.HA_Height = height;
						
							LOG(LL.V,
									"init().... " + mHA.HA_Width + "x"
											+ mHA.HA_Height+"  "+title);
						
						} catch (Exception e) {
						}
					}
			}, "android");
			
			// The panel becomes visible immediately, before the page has finished loading.
			mWebViewHA.loadUrl("file:///"+mHA.HA_Path);
			mWebViewHA.setVisibility(View.VISIBLE);
			
			} catch (Exception e) {
				hideWebViewHA();
			}
		}
		LOG(LL.V,"setHA()....");
	}
    
    public void GenEZumControlItems(int ZumCh, int ZumBtnID){
        // Rebuilds the EZum panel for one 1-based channel and one category. Keys start with a
        // prefix such as Ezum.CH2.Color. for channel 2 and llColor. An item with its own items=
        // entry becomes a group row that opens a sub panel, and other items become widgets built
        // from their value. If the category lists no items, the panel stays empty.
        try {
            
        		((LinearLayout) findViewById(R.id.llEzumPanel)).removeAllViews();
        	
            EZumBtnId = ZumBtnID;
            String F = getEZumBtnString(ZumBtnID);
            EZumChNo = ZumCh;
            EZumChResult = parent.ko.myEZum[ZumCh-1];
            String G = "Ezum.CH"+ZumCh+"."+F+".";
            String firstItems = PelmetraLib.getCgiVal(EZumChResult, G + "items=");
            if(firstItems.equals(""))
            		return;
            String[] itemsChar = firstItems.split(",");
            for (int i = 0; i < itemsChar.length; i++) {
            		// Only the text before a semicolon names the item.
            		String itemsCharPart =itemsChar[i].split(";")[0];
            		String subGroup = G+itemsCharPart+".";
                if (EZumChResult.indexOf(subGroup + "items=") >= 0) {		//有子目錄 gen按鈕
                    	genEZumGroupStyle(subGroup, itemsCharPart);
                    
                }else{
                		String cgiVal = PelmetraLib.getCgiVal(EZumChResult, subGroup);
                		CreateEZumStyle(subGroup, cgiVal, itemsCharPart);	//gen不同類型資料
                }
            }

        } catch (Exception e) {
        	Log.e("GGG", "e="+e.toString());
            e.printStackTrace();
        }
    }
    
    private void CreateEZumStyle(String subGroup, String cgiVal, String itemsCharPart){
		// cgiVal is expected in the form code.Type.current=rest; A1.Bar.50=0:100 gives a bar for
		// code A1 at 50 within 0 to 100. Text that does not split this way throws inside the try,
		// and the item is logged and skipped.
		try {
			String[] cgiValSplit = cgiVal.split("=");
			String keyPart = cgiValSplit[0];
			String valuePart = cgiValSplit[1];
			String[] keyPartSplit = keyPart.split("\\."); 
			String valuePartCode = keyPartSplit[0];
			String valuePartType = keyPartSplit[1];
			String valuePartValue = keyPartSplit[2];
			if(valuePartType.equalsIgnoreCase("Bar")){
				genEZumBarStyle(subGroup, itemsCharPart, valuePartCode, Integer.parseInt(valuePartValue), Integer.parseInt(valuePart.split(":")[0]), Integer.parseInt(valuePart.split(":")[1])); 
			}else if(valuePartType.equalsIgnoreCase("Edit")){
				genEZumEditStyle(subGroup, itemsCharPart, valuePartCode, Integer.parseInt(valuePartValue), Integer.parseInt(valuePart.split(":")[0]), Integer.parseInt(valuePart.split(":")[1])); 
			}else if(valuePartType.equalsIgnoreCase("Button")){
				// A Button rest holds the label before its first colon and semicolon and the value
				// to send after the colon. A Switch rest holds two label:value pairs separated by
				// a comma, left then right, such as Off:0,On:1.
				String buttonRule2 = valuePart.split(":")[0].split(";")[0];
				genEZumButtonStyle(itemsCharPart, valuePartCode, valuePart.split(":")[1], buttonRule2); 				
			}else if(valuePartType.equalsIgnoreCase("Switch")){
				genEZumSwitchStyle(subGroup ,itemsCharPart, valuePartCode, valuePartValue, valuePart.split(",")[0].split(":")[0].split(";")[0],
															valuePart.split(",")[0].split(":")[1], valuePart.split(",")[1].split(":")[0].split(";")[0],
															valuePart.split(",")[1].split(":")[1]); 
			}else if(valuePartType.equalsIgnoreCase("List")){
				// A List rest is a comma list of label:value pairs, and a label starting with #
				// marks an entry with its own sub items; the # is dropped for display.
				// Off:0,#Manual:1 gives labels Off and Manual, values 0 and 1, and a more arrow
				// while Manual is selected.
				String[] descAry = valuePart.split(","); 	//for description
				String[] myListCombo = new String[descAry.length];
				String[] myListCombo2 = new String[descAry.length];
				String[] myListComboSaveKey = new String[descAry.length];
                for(int j=0;j<descAry.length;j++){
                    myListCombo[j] = descAry[j].split(":")[0].split(";")[0];
                    myListComboSaveKey[j]   = descAry[j].split(":")[1];
                    myListCombo2[j] = myListCombo[j].indexOf("#")==0 ? myListCombo[j].substring(1) : myListCombo[j];
                }
				genEZumListStyle(subGroup, itemsCharPart, valuePartCode, valuePartValue, myListCombo, myListCombo2, myListComboSaveKey);
			}
		} catch (Exception e) {
			Log.e("GGG", "e="+e.toString());
			e.printStackTrace();
		}
	}

    private String getEZumBtnString(int btnid){
    	// Maps the category layout to the name used in keys; any other id gives an empty string,
    	// which leaves that segment of the key prefix empty.
    	switch (btnid) {
		case R.id.llDayNight:
			return "Day&Night";
		case R.id.llLighting: 
			return "Lighting Control";
		case R.id.llNoiseReduct: 
			return "Noise Reduction";
		case R.id.llOptical: 
			return "Optical";
		case R.id.llColor: 
			return "Color";
		case R.id.llImageEnhance: 
			return "Image Enhance";
		default:
			return "";
		}
    }

	private void genEZumBarStyle(String subGroup, String itemsCharPart, String code, int now, int min, int max) {
		// The bar runs from 0 to max - min and shows progress + min: min -10, max 10 and now 3
		// give a 0 to 20 bar at 13, and dragging to 15 shows 5. The label updates while dragging,
		// and the value is committed on release only when it differs from the start.
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llBar = genBoxAndTitle(itemsCharPart);

		myEZumBarProgress.put(code, now);

		final TextView myText = new TextView(mContext);
		myText.setText(now+"");
		myText.setTextColor(mContext.getResources().getColor(R.color.lgray));
		myText.setTextSize(14);
		myText.setSingleLine(true);
    		myText.setPadding(0,sc(2),0,0);

		SeekBar mSeekBar = new SeekBar(mContext);
		mSeekBar.setMax(max-min);
		mSeekBar.setProgress(now-min);

		final String itemId = code;
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				EZumBarProgress = progress+min;
				LOG("UI_Lib onProgressChanged("+itemId+") Progress="+EZumBarProgress);
				myText.setText(EZumBarProgress+"");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { 
				// Reloads the shared fields from this item's last committed value, since another
				// bar may have used them last; a tap without movement therefore sends nothing.
				EZumBarProgress = myEZumBarProgress.get(itemId);
				LOG("UI_Lib onStartTrackingTouch("+itemId+") Progress="+EZumBarProgress); 
				EZumBarProgressTmp = myEZumBarProgress.get(itemId); 
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LOG("UI_Lib onStopTrackingTouch("+itemId+") ProgressTmp="+EZumBarProgressTmp+", Progress="+EZumBarProgress);
				if(EZumBarProgressTmp == EZumBarProgress)
					return;

				// Command strings take the form command=set&channel=N&code=C&value=V; channel 2,
				// code A1 and value 60 give command=set&channel=2&code=A1&value=60.
				String cgiString = "command=set"+"&channel="+EZumChNo+"&code="+itemId+"&value="+EZumBarProgress;
				String subKey = subGroup +itemId+".Bar.";
				// The slice for the local rewrite is subGroup + code + .Bar., and the build-time
				// value now goes to the parent as the previous result. Afterwards the map records
				// the new value for the next drag.
				saveEZumValue(cgiString, subKey, ""+EZumBarProgress, ""+now);
				myEZumBarProgress.put(itemId, EZumBarProgress);				
			}
		});

		llBar.addView(mSeekBar, E_BAR_LP);
		llBar.addView (myText, E_BAR_VAL_LP);
		llEzumPanel.addView(llBar, BTN_LP);        		
	}

	private void genEZumEditStyle(String subGroup, final String itemsCharPart, String code, int now, int min, final int max) {
		// Shows the current value in a tappable box; the dialog's limits are fixed when the row is
		// built.
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llEdit = genBoxAndTitle(itemsCharPart);
		
		TextView tvEdit = new TextView(mContext);
		tvEdit.setBackgroundResource(R.drawable.ezum_edit);
		tvEdit.setTextSize(16);
		tvEdit.setTextColor(mContext.getResources().getColor(R.color.lgray));
		tvEdit.setText(now+"");
	 	 tvEdit.setPadding(sc(10),sc(6),0,0);     

	 	final String itemId = code;
	 	final int iNow = now, iMin = min, iMax = max;
	 	final String S = subGroup;
	 	final TextView myTextView = tvEdit;
        tvEdit.setOnClickListener(new View.OnClickListener() {	            	
			@Override
			public void onClick(View v) {
				clickEZumEdit(S, myTextView, itemsCharPart, itemId, iNow, iMin, iMax);
			}
		});
	
		llEdit.addView(tvEdit, E_LIST_LP);
		llEzumPanel.addView(llEdit, BTN_LP);
	}

	private void clickEZumEdit(final String subGroup, final TextView myTextView, final String itemsCharPart, final String itemId, final int now, final int min, final int max) {
		// The dialog starts from the box's current text, which also becomes the baseline for
		// detecting a change. Input is digits only and limited to as many characters as max has,
		// for example 3 for 255.
		EZumBarProgressTmp = Integer.parseInt(myTextView.getText().toString());

		LinearLayout llEdit = new LinearLayout(mContext);
		llEdit.setOrientation(LinearLayout.HORIZONTAL);
    		final EditText myNumEdit = new EditText(mContext);
    		myNumEdit.setText(""+EZumBarProgressTmp);
    		myNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    		myNumEdit.setBackgroundResource(R.drawable.selector_edit_text);
    		myNumEdit.setTextColor(mContext.getResources().getColor(R.color.text_edit));
    		myNumEdit.setTextSize(16);
    		myNumEdit.setSingleLine(true);
    		myNumEdit.setPadding(sc(10),sc(2),0,0);
    		myNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(String.valueOf(max).length())}); 
		LinearLayout.LayoutParams E_NUM_LP = new LinearLayout.LayoutParams(sc(140), sc(36));
		E_NUM_LP.setMargins(sc(8), sc(8), sc(8), sc(8));
		llEdit.addView(myNumEdit, E_NUM_LP);
		
		TextView tvNum = new TextView(mContext);
		tvNum.setText(min+" ~ "+max);
		tvNum.setTextColor(mContext.getResources().getColor(R.color.text_edit));
		tvNum.setTextSize(16);
		tvNum.setSingleLine(true);
		LinearLayout.LayoutParams TV_NUM_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TV_NUM_LP.setMargins(sc(8), sc(8), sc(8), sc(8));
		llEdit.addView(tvNum, TV_NUM_LP);

		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(itemsCharPart)
		.setView(llEdit)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					int iVal = Integer.parseInt(myNumEdit.getText().toString());

					// Out-of-range input shows the allowed range and changes nothing, and an
					// unchanged value sends nothing. Non-numeric text throws and is caught.
					if(iVal < min || iVal > max){
						PelmetraLib.showAlarmDialogOK(mContext, mContext.getString(R.string.alert), itemsCharPart+" : "+min+" ~ "+max);
						return;
					}
					if(EZumBarProgressTmp == iVal)
						return;
					
					String cgiString = "command=set"+"&channel="+EZumChNo+"&code="+itemId+"&value="+iVal;
					String subKey = subGroup +itemId+".Edit.";
					saveEZumValue(cgiString, subKey, ""+iVal, ""+EZumBarProgressTmp);
					EZumBarProgressTmp = iVal;
					myTextView.setText(""+EZumBarProgressTmp);
					
				} catch (Exception e) {
					e.printStackTrace();
				}     			    			
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}
	private void genEZumSwitchStyle(String subGroup, String itemsCharPart, String code, String now, String nowLeftV, String SaveLeftV, String nowRightV, String SaveRightV) {
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llSwitch = genBoxAndTitle(itemsCharPart);
		
		TextView tvLeft = new TextView(mContext);
		tvLeft.setText(nowLeftV);
		tvLeft.setTextColor(mContext.getResources().getColor(R.color.lgray));
		tvLeft.setTextSize(14);
		tvLeft.setSingleLine(true);
		tvLeft.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams TV_LC_LP = new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
		TV_LC_LP.setMargins(0, 0, sc(8), 0);
		TV_LC_LP.gravity = Gravity.CENTER;
		llSwitch.addView(tvLeft,TV_LC_LP);		
		
		final ToggleButton myToggleSwitch = new ToggleButton(mContext);
		myToggleSwitch.setTextOn("");
		myToggleSwitch.setTextOff("");	


		myToggleSwitch.setBackgroundResource(R.drawable.selector_toggle_ezum);
		// The switch is on when the current value equals the right-hand value; any other value,
		// including unknown ones, shows the left side.
		myToggleSwitch.setChecked(now.equals(SaveRightV) ? true:false);
		
		final String itemId = code;
		final String LV = SaveLeftV;
		final String RV = SaveRightV;
		final String S = subGroup;
		
		myToggleSwitch.setOnClickListener(new View.OnClickListener() {
					
			   @Override
			   public void onClick(View v) {
			   	// A ToggleButton has already flipped when onClick runs, so isChecked is the new
			   	// state: sendValue is the new side's value and result is the side just left.
			   	String sendValue = myToggleSwitch.isChecked() ? RV:LV;
			   	String result = myToggleSwitch.isChecked() ? LV:RV;
			   	String cgiString = "command=set"+"&channel="+EZumChNo+"&code="+itemId+"&value="+sendValue;
				String subKey = S+itemId+".Switch.";
				saveEZumValue(cgiString, subKey, sendValue, result);
			  }
		 });
		
		llSwitch.addView(myToggleSwitch, E_SWITCH_LP);

        TextView tvRight = new TextView(mContext);
		tvRight.setText(nowRightV);
		tvRight.setTextColor(mContext.getResources().getColor(R.color.lgray));
		tvRight.setTextSize(14);
		tvRight.setSingleLine(true);
		tvRight.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams TV_LC_LP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TV_LC_LP2.setMargins(sc(8), 0, 0, 0);
		TV_LC_LP2.gravity = Gravity.CENTER;
		llSwitch.addView(tvRight,TV_LC_LP2);		
		
		llEzumPanel.addView(llSwitch, BTN_LP);
	}

	private void genEZumButtonStyle(String subGroup, String code, String SaveV, String label) {
		// Button rows send their fixed value straight to the parent with no slice or previous
		// value, so EZumChResult is not rewritten. The subGroup parameter receives the item title
		// and is used only as the row label.
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llBtn = genBoxAndTitle(subGroup);
		
		TextView tvBtn = new TextView(mContext);
		tvBtn.setBackgroundResource(R.drawable.selector_ezum_btn);
		tvBtn.setTextSize(16);
		tvBtn.setTextColor(mContext.getResources().getColor(R.color.lgray));
		tvBtn.setText(label);
		
		final String itemId = code;
		final String Value = SaveV;
		tvBtn.setOnClickListener(new View.OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				String cgiString = "command=set"+"&channel="+EZumChNo+"&code="+itemId+"&value="+Value;
    					parent.SetEZumBarValue(cgiString, null, null);
     			}
		});
	
		tvBtn.setGravity(Gravity.CENTER);
		llBtn.addView(tvBtn, E_BUTTON_LP);
		llEzumPanel.addView(llBtn, BTN_LP);
	}

	private void genEZumListStyle(String subGroup, final String itemsCharPart, String code, final String now, final String[] myListCombo, final String[] myListComboDesp, final String[] Value2) {
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llList = genBoxAndTitle(itemsCharPart);

		// The starting index is the entry whose value equals now; with no match, EZumListPosition
		// keeps what an earlier list left there. The more arrow shows only when the selected label
		// starts with #.
		for(int i = 0; i< Value2.length; i++){
			if(now.equals(Value2[i]))
				EZumListPosition = i;
		}
		final TextView myTextView = new TextView(mContext);
		final ImageView ivMore = new ImageView(mContext);
		ivMore.setBackgroundResource(R.drawable.ezum_more);
		ivMore.setVisibility(myListCombo[EZumListPosition].indexOf("#")==0 ? View.VISIBLE: View.GONE);
		final String itemId = code;
		final String S = subGroup;
		final String listTitle = itemsCharPart;
		final String[] Combo2 = myListComboDesp;
		final String[] Combo = myListCombo;
		final String[] Value = Value2;
		ivMore.setOnClickListener(new View.OnClickListener() {	            	
			@Override
			public void onClick(View v) {
				// Before anything opens, the shared position is recomputed from this row's
				// displayed text.
				updateEZumListPosition(myTextView, Combo2);
				clickEZumListMore(S, itemId, listTitle, Combo2[EZumListPosition]);
			}
		});
		
		myTextView.setBackgroundResource(R.drawable.ezum_list);
		myTextView.setTextSize(16);
		myTextView.setTextColor(mContext.getResources().getColor(R.color.lgray));
		myTextView.setText(Combo2[EZumListPosition]);
	 	 myTextView.setPadding(sc(10),sc(6),0,0);     
		
        myTextView.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				updateEZumListPosition(myTextView, Combo2);
				clickEZumList(S, myTextView, itemsCharPart, itemId, Combo, Combo2, Value, ivMore);
			}
		});
	
		llList.addView(myTextView, E_LIST_LP);
		llList.addView(ivMore, E_LIST_MORE_LP);
		llEzumPanel.addView(llList, BTN_LP);
	}

	private void updateEZumListPosition(TextView myTextView, String[] Combo2) {
		// Matches the displayed text against the display labels; with duplicate labels the last
		// match wins, and with no match the position is unchanged.
		String now = myTextView.getText().toString();
		for(int i = 0; i< Combo2.length; i++){
			if(now.equals(Combo2[i]))
				EZumListPosition = i;
		}
	}

	private void clickEZumList(final String subGroup, final TextView myTextView, final String itemsCharPart, final String itemId, final String[] Combo, final String[] Combo2, final String[] Value, final ImageView ivMore) {
		// Picking the current entry only closes the dialog. Another entry sends its value,
		// rewrites the slice with the new and old values, updates the text and position, and shows
		// or hides the more arrow for the new entry.
		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(itemsCharPart)
		.setSingleChoiceItems(Combo2, EZumListPosition, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
			      		try{
	            			dialog.dismiss();
	            		}catch(IllegalArgumentException e){}
			      		final int ProgressTmp = which;
			       	if(EZumListPosition == ProgressTmp) 
			       		return;
					    String cgiString = "command=set"+"&channel="+EZumChNo+"&code="+itemId+"&value="+Value[which];
					    String subKey = subGroup+itemId+".List.";
						saveEZumValue(cgiString, subKey, Value[which], Value[EZumListPosition]);
						myTextView.setText(Combo2[ProgressTmp]);
						EZumListPosition = ProgressTmp;
						ivMore.setVisibility(Combo[EZumListPosition].indexOf("#")==0 ? View.VISIBLE: View.GONE);
				}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	private void clickEZumListMore(String subGroup, final String itemId, final String back, final String listValue2) {
				// Opens the sub panel for a # list entry. The main panel is hidden first so
				// genEZumPanel targets llEzumSubItem, and the title and back arrow both return.
				// Items come from keys under subGroup#label., such as Ezum.CH1.Color.Mode.#Manual.
				LinearLayout llEzumMain = (LinearLayout) findViewById(R.id.llEzumPanel);
				LinearLayout llEzumSub = (LinearLayout) findViewById(R.id.llEzumSubPanel);
				llEzumMain.setVisibility(View.GONE);
				llEzumSub.setVisibility(View.VISIBLE);
				
				final String S = subGroup;
				((ImageView) findViewById(R.id.ivEzumSubBack)).setOnClickListener(new View.OnClickListener() {
		     			@Override
		     			public void onClick(View v) {
		     				clickEZumListBack(S, back);
		     			}
				});
				TextView myTextView = (TextView) findViewById(R.id.tvEzumSubTitle);
				myTextView.setText(back);
				myTextView.setOnClickListener(new View.OnClickListener() {
		     			@Override
		     			public void onClick(View v) {
		     				clickEZumListBack(S, back);
		     			}
				});
				
				((LinearLayout) findViewById(R.id.llEzumSubItem)).removeAllViews();
				String G = subGroup+"#"+listValue2+".";
				String firstItems_2 = PelmetraLib.getCgiVal(EZumChResult, G+"items=");
				if(firstItems_2.equals(""))
					return;				
				String[] itemsChar2 = firstItems_2.split(",");
				for (int i = 0; i < itemsChar2.length; i++) {
					String itemsCharPart = itemsChar2[i].split(";")[0];
					String subGroup_2 = G+itemsCharPart+".";
					if (EZumChResult.indexOf(subGroup_2+ "items=") >= 0) {			//還有子目錄的話
						genEZumGroupStyle(subGroup_2, itemsCharPart);
					} else {
						String cgiVal = PelmetraLib.getCgiVal(EZumChResult, subGroup_2);
						CreateEZumStyle(subGroup_2, cgiVal, itemsCharPart);	//gen不同類型資料
					}
				}
			   // Lets the parent resize the setup panel for its new content.
			   parent.tuneEZumSetupPanel(EZumBtnId, true);

	}
	
	private void clickEZumListBack(final String subGroup, String back) {
		// Removes the title and its dot from the end. Ezum.CH1.Color.G.Sharp. with back Sharp
		// gives Ezum.CH1.Color.G., whose four parts and items= entry reopen group G.
		// Ezum.CH1.Color. has only three parts, so the main panel returns.
		String subGroupOriginal = subGroup.substring(0, subGroup.length()-back.length()-1);
		String[] subGroupArray = subGroupOriginal.split("\\.");

		if (EZumChResult.indexOf(subGroupOriginal+ "items=") >= 0 && subGroupArray.length>3) {
			clickEZumGroup(subGroupOriginal, subGroupArray[subGroupArray.length-1]);
		}else{
			LinearLayout llEzumMain = (LinearLayout) findViewById(R.id.llEzumPanel);
			LinearLayout llEzumSub = (LinearLayout) findViewById(R.id.llEzumSubPanel);
			llEzumMain.setVisibility(View.VISIBLE);
			llEzumSub.setVisibility(View.GONE);
		}
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}

	// ------- [ EZUM panel ] ----------------------------------------------------------------

	private LinearLayout genEZumPanel() {
		// New widgets go into the main panel while it is on screen and into the sub item list
		// otherwise, which is why callers switch panels before generating. The chosen panel also
		// gets the touch-consuming listener.
		LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
		final LinearLayout llPanel = (LinearLayout) (llEzumPanel.isShown() ? llEzumPanel : findViewById(R.id.llEzumSubItem));
		llPanel.setOnTouchListener(touchEzumPanel);
		return llPanel;
	}

	private LinearLayout genBoxAndTitle(String itemTitle) {
		// Each row is a horizontal box with the title in a fixed-width cell on the left; callers
		// append their control after it.
		LinearLayout llBoxPanel = new LinearLayout(mContext);
		llBoxPanel.setOrientation(LinearLayout.HORIZONTAL);
		llBoxPanel.setLayoutParams(E_BOX_LP);
		llBoxPanel.setPadding(sc(4), sc(4), sc(4), sc(4));
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(itemTitle);
		tvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
		tvTitle.setTextSize(16);
		tvTitle.setSingleLine(true);
		tvTitle.setPadding(0, sc(2), 0, 0);
		llBoxPanel.addView(tvTitle, E_TITLE_LP);
		return llBoxPanel;
	}

	private void genEZumGroupStyle(String subHeader, String itemTitle) {
		// A group row shows an arrow that opens the group's items in the sub panel.
		LinearLayout llPanel = genEZumPanel();
		LinearLayout llBox = genBoxAndTitle(itemTitle);
		ImageView ivGroup = new ImageView(mContext);
		ivGroup.setBackgroundResource(R.drawable.ezum_group);
		ivGroup.setPadding(sc(10), sc(6), 0, 0);
		final String Key = subHeader;
		final String Title = itemTitle;
		ivGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumGroup(Key, Title);
			}
		});
		llBox.addView(ivGroup, E_LIST_LP);
		llPanel.addView(llBox, BTN_LP);
	}

	private void clickEZumGroup(String subHeader, String Title) {
		// Hides the main panel before building, so genEZumPanel puts the rows in the sub list.
		// Back goes through clickEZumListBack one level at a time, and groups inside groups nest
		// the same way.
		LinearLayout llPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
		LinearLayout llSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
		llPanel.setVisibility(View.GONE);
		llSubPanel.setVisibility(View.VISIBLE);

		final String Key = subHeader;
		ImageView ivBack = (ImageView) findViewById(R.id.ivEzumSubBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumListBack(Key, Title);
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvEzumSubTitle);
		tvTitle.setText(Title);
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumListBack(Key, Title);
			}
		});

		LinearLayout llItem = (LinearLayout) findViewById(R.id.llEzumSubItem);
		llItem.removeAllViews();

		// gen the item bars here
		String ItemString = PelmetraLib.getCgiVal(EZumChResult, subHeader + "items=");
		if (ItemString.equals(""))
			return; // no exist
		String[] items = ItemString.split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].split(";")[0];
			String itemHeader = subHeader + item + ".";
			if (EZumChResult.indexOf(itemHeader + "items=") >= 0) {
				genEZumGroupStyle(itemHeader, item);
			} else {
				String value = PelmetraLib.getCgiVal(EZumChResult, itemHeader);
				CreateEZumStyle(itemHeader, value, item);
			}
		}

		parent.tuneEZumSetupPanel(EZumBtnId, true); // rerange the panel after add widget
	}

	private void saveEZumValue(String cgiMode, String mode, String value, String nowResult) {
		// Rewrites the entry that starts with the slice and keeps the text after its =. For slice
		// Ezum.CH1.Color.A1.Bar. and value 60, Ezum.CH1.Color.A1.Bar.50=0:100 becomes
		// Ezum.CH1.Color.A1.Bar.60=0:100. Every entry, including the last, ends with a newline,
		// and the new text is kept and passed to the parent with the command and previous value.
		LOG("UI_Lib saveEZumValue CGI save: " + cgiMode);
		LOG("slice=" + mode + ", newValue=" + value);

		String[] blocks = EZumChResult.split("\n");
		String newResult = "";
		for (int i = 0; i < blocks.length; i++) {
			if (blocks[i].indexOf(mode) == 0) {// found the slice data
				newResult += mode + value + "=" + blocks[i].replace(mode, "").split("=")[1] + "\n";
			} else {
				newResult += blocks[i] + "\n";
			}
		}
		EZumChResult = newResult;
		parent.SetEZumBarValue(cgiMode, newResult, nowResult);
	}

	// ------- [ LIVE panel ] ----------------------------------------------------------------

	public void SetSingleGridScaleFull(int iMultiIndex, boolean bFull) {
		// Sizes each multi-cell layout of the grid from the live box; setViewPanel ignores sizes
		// under 160x120.
		int liveBoxWidth = (parent.HdLiveBox.getWidth());
		int liveBoxHeight = (parent.HdLiveBox.getHeight());

		int fullScreenW;
		int fullScreenH;
		int halfScreenW;
		int halfScreenH;
		boolean widerThan2To1;

		// A box not yet measured yields zero sizes below, which setViewPanel then ignores.
		float ratio = (float) liveBoxWidth / liveBoxHeight;
		widerThan2To1 = ratio > 2;
		if (!bFull) {
			// fit a 4:3 box into the live area
			fullScreenW = liveBoxWidth;
			fullScreenH = liveBoxHeight;

			// A box wider than 4:3 keeps its height and narrows to height / 0.75, while a narrower
			// box keeps its width: 1200x600 gives 800x600 and 900x900 gives 900x675.
			if (ratio > (float) 4 / 3) {
				fullScreenW = (int) (liveBoxHeight / 0.75);
			} else {
				fullScreenH = (int) (liveBoxWidth * 0.75);
			}

			// The six-cell layout gets a 2:1 box. A box up to 2:1 uses its full width with half of
			// it as height, so 1200 wide gives 1200x600; a wider box uses twice its width.
			if (widerThan2To1) {
				halfScreenW = (int) (liveBoxWidth / 0.5);
			} else {
				halfScreenW = liveBoxWidth;
			}
			halfScreenH = (int) (halfScreenW * 0.5);
		} else {
			// In full mode every layout takes the whole box.
			fullScreenW = liveBoxWidth;
			fullScreenH = liveBoxHeight;
			halfScreenW = liveBoxWidth;
			halfScreenH = liveBoxHeight;
		}

		LinearLayout llNvr4CutBox = getLinearLayout(iMultiIndex, R.id.llLiveNvr4Cut);
		LinearLayout llNvr6CutBox = getLinearLayout(iMultiIndex, R.id.llLiveNvr6CutLand);
		LinearLayout llNvr9CutBox = getLinearLayout(iMultiIndex, R.id.llLiveNvr9Cut);
		LinearLayout llNvr12CutBox = getLinearLayout(iMultiIndex, R.id.llLiveNvr12CutLand);
		LinearLayout llNvr16CutBox = getLinearLayout(iMultiIndex, R.id.llLiveNvr16Cut);

		setViewPanel(llNvr4CutBox, fullScreenW, fullScreenH);
		setViewPanel(llNvr6CutBox, halfScreenW, halfScreenH);
		setViewPanel(llNvr9CutBox, fullScreenW, fullScreenH);
		setViewPanel(llNvr12CutBox, fullScreenW, fullScreenH);
		setViewPanel(llNvr16CutBox, fullScreenW, fullScreenH);
	}

	public void startAnimation(Animation anima, int multiIndex, int viewId) {
		// Starts the animation on a view inside the given grid; the view must exist.
		ImageView ibIcon = getImageView(multiIndex, viewId);
		ibIcon.startAnimation(anima);
	}

	public void setViewMargins(View view, int left, int top, int right, int bottom) {
		// The view must sit in a FrameLayout, because its parameters are cast to
		// FrameLayout.LayoutParams; the new margins take effect on the next layout pass.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		view.setLayoutParams(lp);
	}

	private void setViewPanel(View view, int width, int height) {
		// Sizes below 160x120, such as zeros from an unmeasured box, are ignored, and the view's
		// parent must use RelativeLayout parameters.
		if (view == null || width < 160 || height < 120)
			return;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	// ------- sub functions ----------------------------------------------------------------

	private ImageView getImageView(int multiIndex, int resId) {
		// multiIndex must be a valid index into parent.myGridView, and a missing id gives null;
		// the sibling getters below follow the same rules.
		return (ImageView) parent.myGridView[multiIndex].findViewById(resId);
	}

	private LinearLayout getLinearLayout(int multiIndex, int resId) {
		return (LinearLayout) parent.myGridView[multiIndex].findViewById(resId);
	}

	private TextView getTextView(int multiIndex, int resId) {
		return (TextView) parent.myGridView[multiIndex].findViewById(resId);
	}

	private Button getButtonView(int multiIndex, int resId) {
		return (Button) parent.myGridView[multiIndex].findViewById(resId);
	}

	private TableRow getTableRow(int multiIndex, int resId) {
		return (TableRow) parent.myGridView[multiIndex].findViewById(resId);
	}

	private TableLayout getTableLayout(int multiIndex, int resId) {
		return (TableLayout) parent.myGridView[multiIndex].findViewById(resId);
	}

	private int sc(int value) {
		// Converts a design size to screen units through the parent.
		return parent.sc(value);
	}

	private View findViewById(int resId) {
		// Searches the whole activity, unlike the per-grid getters.
		return mContext.findViewById(resId);
	}

	// each layout falls through to the checks of the larger layouts
	private boolean checkIsOutOfChannel(int totalWidget, int channelIndex, int totalChannel, int writeChID) {
		// totalWidget receives the cell count, channelIndex the page code, totalChannel the
		// channel count and writeChID the 0-based channel. It returns true when the channel is not
		// on that page: four cells on page 41 accept 0 to 3, and 36 channels on page 45 accept 16
		// to 19.
		switch (totalWidget) {
			case 4:
				if ((channelIndex == 41 && writeChID > 3)
						|| (channelIndex == 42 && writeChID > 7)
						|| (channelIndex == 43 && writeChID > 11)
						|| (channelIndex == 44 && writeChID < 12)) {
					return true;
				} else if (totalChannel == 6 && (
						(channelIndex == 42 && writeChID < 2))
						) {
					return true;
				} else if (totalChannel == 8 && (
						(channelIndex == 42 && writeChID < 4))
						) {
					return true;
				} else if (totalChannel == 9 && (
						(channelIndex == 42 && writeChID < 4)
								|| (channelIndex == 43 && writeChID < 5))
						) {
					return true;
				} else if (totalChannel == 12 && (
						(channelIndex == 42 && writeChID < 4)
								|| (channelIndex == 43 && writeChID < 8))
						) {
					return true;
				} else if (totalChannel == 16 && (
						(channelIndex == 42 && writeChID < 4)
								|| (channelIndex == 43 && writeChID < 8))
						) {
					return true;
				} else if (totalChannel == 36 && (
						(channelIndex == 42 && writeChID < 4)
								|| (channelIndex == 43 && writeChID < 8)
								|| (channelIndex == 44 && writeChID > 15)
								|| (channelIndex == 45 && (writeChID < 16 || writeChID > 19))// Zone_Start = 16,  Zone_end = 19,
								|| (channelIndex == 46 && (writeChID < 20 || writeChID > 23))// Zone_Start = 20,  Zone_end = 23
								|| (channelIndex == 47 && (writeChID < 24 || writeChID > 27))// Zone_Start = 24,  Zone_end = 27
								|| (channelIndex == 48 && (writeChID < 28 || writeChID > 31))// Zone_Start = 28,  Zone_end = 31
								|| (channelIndex == 49 && writeChID < 32))
						) {
					return true;
				}
			// Because of the fall-through, a call for fewer cells also runs the rules of the
			// larger layouts. Each rule tests its own page codes, so those extra checks match only
			// when channelIndex belongs to that layout.
			case 6:
				if (totalChannel == 8 && (
						(channelIndex == 61 && writeChID > 5)
								|| (channelIndex == 62 && writeChID < 2)
				)) {
					return true;
				} else if (totalChannel == 9 && (
						(channelIndex == 61 && writeChID > 5)
								|| (channelIndex == 62 && writeChID < 3)
				)) {
					return true;
				} else if (totalChannel == 12 && (
						(channelIndex == 61 && writeChID > 5)
								|| (channelIndex == 62 && writeChID < 6)
				)) {
					return true;
				} else if (totalChannel == 16 && (
						(channelIndex == 61 && writeChID > 5)
								|| (channelIndex == 62 && (writeChID < 6 || writeChID > 11))// Zone_Start = 6,  Zone_end = 11,
								|| (channelIndex == 63 && writeChID < 10))
						) {
					return true;
				} else if (totalChannel == 36 && (
						(channelIndex == 61 && writeChID > 5)
								|| (channelIndex == 62 && (writeChID < 6 || writeChID > 11))// Zone_Start = 6,  Zone_end = 11,
								|| (channelIndex == 63 && (writeChID < 12 || writeChID > 17))// Zone_Start = 12,  Zone_end = 17
								|| (channelIndex == 64 && (writeChID < 18 || writeChID > 23))// Zone_Start = 18,  Zone_end = 23
								|| (channelIndex == 65 && (writeChID < 24 || writeChID > 29))// Zone_Start = 24,  Zone_end = 29
								|| (channelIndex == 66 && writeChID < 30))
						) {
					return true;
				}
			case 9:
				if (channelIndex == 91 && writeChID > 8) {
					return true;
				} else if (totalChannel == 12 && (
						(channelIndex == 92 && writeChID < 3)
				)) {
					return true;
				} else if (totalChannel == 16 && (
						(channelIndex == 92 && writeChID < 7)
				)) {
					return true;
				} else if (totalChannel == 36 && (
						(channelIndex == 92 && (writeChID < 9 || writeChID > 17))// Zone_Start = 9,  Zone_end = 17,
								|| (channelIndex == 93 && (writeChID < 18 || writeChID > 26))// Zone_Start = 18,  Zone_end = 26
								|| (channelIndex == 94 && writeChID < 27))
						) {
					return true;
				}
			case 12:
				if ((channelIndex == 121 && writeChID > 11)
						|| (channelIndex == 122 && (writeChID < 12 || writeChID > 23))// Zone_Start = 12,  Zone_end = 23
						|| (channelIndex == 123 && writeChID < 24)) {
					return true;
				}
			case 16:
				if ((channelIndex == 161 && writeChID > 15)
						|| (channelIndex == 162 && (writeChID < 16 || writeChID > 31))// Zone_Start = 16,  Zone_end = 31
						|| (channelIndex == 163 && writeChID < 20)) {
					return true;
				}
			default:
				break;
		}
		return false;
	}

	private int getChannelResId(boolean isSingle, int totalChannel) {
		// Returns the button id for 1-based channel 1 to 36 from the single or audio set; other
		// values give 0.
		switch (totalChannel) {
			case 1:
				return isSingle ? R.id.ibSingleCh01 : R.id.ibAudioCh01;
			case 2:
				return isSingle ? R.id.ibSingleCh02 : R.id.ibAudioCh02;
			case 3:
				return isSingle ? R.id.ibSingleCh03 : R.id.ibAudioCh03;
			case 4:
				return isSingle ? R.id.ibSingleCh04 : R.id.ibAudioCh04;
			case 5:
				return isSingle ? R.id.ibSingleCh05 : R.id.ibAudioCh05;
			case 6:
				return isSingle ? R.id.ibSingleCh06 : R.id.ibAudioCh06;
			case 7:
				return isSingle ? R.id.ibSingleCh07 : R.id.ibAudioCh07;
			case 8:
				return isSingle ? R.id.ibSingleCh08 : R.id.ibAudioCh08;
			case 9:
				return isSingle ? R.id.ibSingleCh09 : R.id.ibAudioCh09;
			case 10:
				return isSingle ? R.id.ibSingleCh10 : R.id.ibAudioCh10;
			case 11:
				return isSingle ? R.id.ibSingleCh11 : R.id.ibAudioCh11;
			case 12:
				return isSingle ? R.id.ibSingleCh12 : R.id.ibAudioCh12;
			case 13:
				return isSingle ? R.id.ibSingleCh13 : R.id.ibAudioCh13;
			case 14:
				return isSingle ? R.id.ibSingleCh14 : R.id.ibAudioCh14;
			case 15:
				return isSingle ? R.id.ibSingleCh15 : R.id.ibAudioCh15;
			case 16:
				return isSingle ? R.id.ibSingleCh16 : R.id.ibAudioCh16;
			case 17:
				return isSingle ? R.id.ibSingleCh17 : R.id.ibAudioCh17;
			case 18:
				return isSingle ? R.id.ibSingleCh18 : R.id.ibAudioCh18;
			case 19:
				return isSingle ? R.id.ibSingleCh19 : R.id.ibAudioCh19;
			case 20:
				return isSingle ? R.id.ibSingleCh20 : R.id.ibAudioCh20;
			case 21:
				return isSingle ? R.id.ibSingleCh21 : R.id.ibAudioCh21;
			case 22:
				return isSingle ? R.id.ibSingleCh22 : R.id.ibAudioCh22;
			case 23:
				return isSingle ? R.id.ibSingleCh23 : R.id.ibAudioCh23;
			case 24:
				return isSingle ? R.id.ibSingleCh24 : R.id.ibAudioCh24;
			case 25:
				return isSingle ? R.id.ibSingleCh25 : R.id.ibAudioCh25;
			case 26:
				return isSingle ? R.id.ibSingleCh26 : R.id.ibAudioCh26;
			case 27:
				return isSingle ? R.id.ibSingleCh27 : R.id.ibAudioCh27;
			case 28:
				return isSingle ? R.id.ibSingleCh28 : R.id.ibAudioCh28;
			case 29:
				return isSingle ? R.id.ibSingleCh29 : R.id.ibAudioCh29;
			case 30:
				return isSingle ? R.id.ibSingleCh30 : R.id.ibAudioCh30;
			case 31:
				return isSingle ? R.id.ibSingleCh31 : R.id.ibAudioCh31;
			case 32:
				return isSingle ? R.id.ibSingleCh32 : R.id.ibAudioCh32;
			case 33:
				return isSingle ? R.id.ibSingleCh33 : R.id.ibAudioCh33;
			case 34:
				return isSingle ? R.id.ibSingleCh34 : R.id.ibAudioCh34;
			case 35:
				return isSingle ? R.id.ibSingleCh35 : R.id.ibAudioCh35;
			case 36:
				return isSingle ? R.id.ibSingleCh36 : R.id.ibAudioCh36;
			default:
				return 0;
		}
	}

	private int getMultiCutRecordByChId(int layoutMode, int channelIndex) {
		// channelIndex is 0-based; layout 1 ignores it and returns the single record mark, and
		// unknown pairs give 0.
		if (layoutMode == 1) return R.id.ivLiveRecordingSingleCh;

		if (layoutMode == 4) {
			if (channelIndex == 0) return R.id.ivNvr4CutCh1Rec;
			if (channelIndex == 1) return R.id.ivNvr4CutCh2Rec;
			if (channelIndex == 2) return R.id.ivNvr4CutCh3Rec;
			if (channelIndex == 3) return R.id.ivNvr4CutCh4Rec;
			return 0;
		}
		if (layoutMode == 6) {
			if (channelIndex == 0) return R.id.ivNvr6CutLandCh1Rec;
			if (channelIndex == 1) return R.id.ivNvr6CutLandCh2Rec;
			if (channelIndex == 2) return R.id.ivNvr6CutLandCh3Rec;
			if (channelIndex == 3) return R.id.ivNvr6CutLandCh4Rec;
			if (channelIndex == 4) return R.id.ivNvr6CutLandCh5Rec;
			if (channelIndex == 5) return R.id.ivNvr6CutLandCh6Rec;
			return 0;
		}
		if (layoutMode == 9) {
			switch (channelIndex) {
				case 0:
					return R.id.ivNvr9CutCh1Rec;
				case 1:
					return R.id.ivNvr9CutCh2Rec;
				case 2:
					return R.id.ivNvr9CutCh3Rec;
				case 3:
					return R.id.ivNvr9CutCh4Rec;
				case 4:
					return R.id.ivNvr9CutCh5Rec;
				case 5:
					return R.id.ivNvr9CutCh6Rec;
				case 6:
					return R.id.ivNvr9CutCh7Rec;
				case 7:
					return R.id.ivNvr9CutCh8Rec;
				case 8:
					return R.id.ivNvr9CutCh9Rec;
			}
			return 0;
		}
		if (layoutMode == 12) {
			switch (channelIndex) {
				case 0:
					return R.id.ivNvr12CutLandCh1Rec;
				case 1:
					return R.id.ivNvr12CutLandCh2Rec;
				case 2:
					return R.id.ivNvr12CutLandCh3Rec;
				case 3:
					return R.id.ivNvr12CutLandCh4Rec;
				case 4:
					return R.id.ivNvr12CutLandCh5Rec;
				case 5:
					return R.id.ivNvr12CutLandCh6Rec;
				case 6:
					return R.id.ivNvr12CutLandCh7Rec;
				case 7:
					return R.id.ivNvr12CutLandCh8Rec;
				case 8:
					return R.id.ivNvr12CutLandCh9Rec;
				case 9:
					return R.id.ivNvr12CutLandCh10Rec;
				case 10:
					return R.id.ivNvr12CutLandCh11Rec;
				case 11:
					return R.id.ivNvr12CutLandCh12Rec;
			}
			return 0;
		}
		if (layoutMode == 16) {
			switch (channelIndex) {
				case 0:
					return R.id.ivNvr16CutCh1Rec;
				case 1:
					return R.id.ivNvr16CutCh2Rec;
				case 2:
					return R.id.ivNvr16CutCh3Rec;
				case 3:
					return R.id.ivNvr16CutCh4Rec;
				case 4:
					return R.id.ivNvr16CutCh5Rec;
				case 5:
					return R.id.ivNvr16CutCh6Rec;
				case 6:
					return R.id.ivNvr16CutCh7Rec;
				case 7:
					return R.id.ivNvr16CutCh8Rec;
				case 8:
					return R.id.ivNvr16CutCh9Rec;
				case 9:
					return R.id.ivNvr16CutCh10Rec;
				case 10:
					return R.id.ivNvr16CutCh11Rec;
				case 11:
					return R.id.ivNvr16CutCh12Rec;
				case 12:
					return R.id.ivNvr16CutCh13Rec;
				case 13:
					return R.id.ivNvr16CutCh14Rec;
				case 14:
					return R.id.ivNvr16CutCh15Rec;
				case 15:
					return R.id.ivNvr16CutCh16Rec;
			}
			return 0;
		}

		return 0;
	}
}

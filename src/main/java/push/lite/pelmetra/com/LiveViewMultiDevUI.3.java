package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import java.util.HashMap;

@SuppressWarnings({ "unchecked", "unused" })
public class LiveViewMultiDevUI extends Activity implements TypeDefine
{
	private Context mContext;
	public LiveViewMultiDevUI_Lib mUILib;

	public Callback cb = null;

	public int      ChildNo = 1;

	public boolean[] EZumShowOn, EZumRecover;

	private static HashMap<String, HashMap<String, String> > recoverEZum;

	private AnimCallback acb;

	public MultiDevItemOO  mo;

	public LiveOO o;
	public int M_SINGLE_CH = 0;

	public boolean bPortrait;
	boolean[]      SingleChEnable;

	public int M_CUT_BASE   = 6;
	public int M_CUT_PANEL  = 61;

	public int SingleChNo;
	public boolean IPCamAudioOpen;

	private boolean             LeftBarShowFlag;
	public boolean              HeaderMenuShowFlag, MultiCutShowFlag, SingleChShowFlag, AudioChShowFlag, PtzControlShowFlag, PtzSetupShowFlag;
	public boolean              DevInfoFlag;
	private TableLayout         tlStreamingInfo;
	public  TableRow            trCloudConnType, trCloudRemainTime, trCloudRemainQuota, trStreamInfoIP, trStreamInfoReso;
	private LinearLayout        llVVHeader;
	private LinearLayout        llHeaderMenu, llVVBbar;
	private LinearLayout        llMultiCut, llLeftBar, llMultiCut_h;
	private RelativeLayout      rlPlayback, rlIVS, rlSettings, rlRuleEngine, rlPtzSetupBar;
	private ImageView           ivMyLiveView, ivMyLiveViewEmpty, ivMyLiveViewAnim, ivGestureView, ivGestureZoom, ivQuickPTZ, ivLeftBarExpand, ivBBarCmdAnimation;
	private ImageView           ivSingleChArrow, ivAudioChArrow;
	private ImageButton         ibRecorder, ibSnapshot, ibImgScale_h, ibSingleCh, ibSingleCh_h;
	private ImageButton         ibRecorder_h, ibSnapshot_h;
	private ViewPager           vpSingleCh, vpAudioCh;
	private ScrollView          svSingleCh_h, svAudioCh_h;
	public TextView             tvVVDeviceTitle, tvStreamInfoTitle, tvTitleBar, tvMyLiveViewTitle;
	public TextView             tvStreamInfoIP, tvStreamInfoReso, tvStreamInfoQual, tvStreamInfoAudio, tvStreamInfoRate, tvStreamInfoTime, tvStreamInfoUser, tvStreamInfoVers;
	public TextView             tvCloudRemainTime, tvCloudRemainQuota;
	public Button               btnBuy;

	private LinearLayout.LayoutParams PTZ_CMD_ANIM_LP, PTZ_CMD_ANIM_LP_H;
	private DisplayMetrics      dm;
	private int                 textColorBtnOn, textColorBtnOff;

	private LinearLayout llLiveNvr4Cut, llLiveNvr4CutEmpty, llDepDvr4Cut;
	private LinearLayout llLiveNvr6CutPort, llLiveNvr6CutPortEmpty;
	private LinearLayout llLiveNvr6CutLand, llLiveNvr6CutLandEmpty;
	private LinearLayout llLiveNvr9Cut, llLiveNvr9CutEmpty, llDepDvr9Cut;
	private LinearLayout llLiveNvr16Cut, llDepDvr16Cut;

	public boolean  LiveRecEdit, CareLiveRecord;
	public boolean  LIVE_RECORD_SUPPORT;
	private ImageView ivLiveRecordingSingleCh;
	public boolean   bVCoverNVR[], bVLossNVR[];

	private View.OnClickListener     clickButton;
	private View.OnLongClickListener longClickButton;

	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);

		LOG("LiveViewMultiDevUI onCreate()");
		PelmetraLib.TranslateAnimation(this, true);
		// This must run before setContentView; Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// When SDK_API_35 is set, the status bar is coloured instead of the window being made
		// fullscreen.
		if (PelmetraLib.SDK_API_35 == true) PelmetraLib.SetStatusBarBgColor(this);
		else                              getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.live_view_mobile);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Set Keep ON

		mContext = this;

		ImageView ivBack = findViewById(R.id.ivBack);        ivBack. setOnClickListener(clickButton);

		llVVHeader = findViewById(R.id.llVVHeader);

		ImageView ivHeaderMenu  = findViewById(R.id.ivHeaderMenu); ivHeaderMenu.setOnClickListener(clickButton);
		llHeaderMenu= findViewById(R.id.llHeaderMenu);

		rlPlayback  = findViewById(R.id.rlPlayback);
		rlIVS       = findViewById(R.id.rlIVS);
		RelativeLayout rlInformation = findViewById(R.id.rlInformation);            rlInformation.setOnClickListener(clickButton);
		rlSettings  = findViewById(R.id.rlSettings);

		rlRuleEngine= findViewById(R.id.rlRuleEngine);

		llVVBbar    = findViewById(R.id.llVVBbar);
		ibSnapshot  = findViewById(R.id.ibSnapshot);     ibSnapshot.setOnClickListener(clickButton);
		ibRecorder  = findViewById(R.id.ibRecorder);
		ibRecorder.setVisibility(LIVE_RECORD_SUPPORT ? View.VISIBLE : View.GONE);

		ivLiveRecordingSingleCh= findViewById(R.id.ivLiveRecordingSingleCh);

		ImageView ivRecDivider = findViewById(R.id.ivRecDivider);
		ivRecDivider.setVisibility(LIVE_RECORD_SUPPORT ? View.VISIBLE : View.GONE);

		llMultiCut = findViewById(R.id.llMultiCut);

		rlPtzSetupBar = findViewById(R.id.rlPtzSetupBar);  // Portrait mode BBAR PTZ Control Bar

		ivBBarCmdAnimation = findViewById(R.id.ivBBarCmdAnimation);  // Portrait mode BBAR PTZ Control Bar command icon

		PTZ_CMD_ANIM_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		PTZ_CMD_ANIM_LP.setMargins(0, 0, 0, 0);                         // For Portrait module

		PTZ_CMD_ANIM_LP_H = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		PTZ_CMD_ANIM_LP_H.setMargins(0, 0, sc(60), 0);                  // For Landscape matters

		ivLeftBarExpand = findViewById(R.id.ivLeftBarExpand);       ivLeftBarExpand. setOnClickListener(clickButton);    // Show expand arrow
		ImageView ivLeftBarClose = findViewById(R.id.ivLeftBarClose);      ivLeftBarClose. setOnClickListener(clickButton);    // Close expand arrow

		llLeftBar = findViewById(R.id.llLeftBar);

		ibSnapshot_h = findViewById(R.id.ibSnapshot_h);         ibSnapshot_h.setOnClickListener(clickButton);
		ibRecorder_h = findViewById(R.id.ibRecorder_h);
		ibRecorder_h.setVisibility(LIVE_RECORD_SUPPORT ? View.VISIBLE : View.GONE);

		ImageView ivRecDivider_h = findViewById(R.id.ivRecDivider_h);
		ivRecDivider_h.setVisibility(LIVE_RECORD_SUPPORT ? View.VISIBLE : View.GONE);

		ibImgScale_h = findViewById(R.id.ibImgScale_h);         ibImgScale_h.setOnClickListener(clickButton);

		llMultiCut_h = findViewById(R.id.llMultiCut_h);

		textColorBtnOn  = getResources().getColor(R.color.white);
		textColorBtnOff = getResources().getColor(R.color.header_bg);

		ivMyLiveView     = findViewById(R.id.ivMyLiveView);
		ivMyLiveViewEmpty= findViewById(R.id.ivMyLiveViewEmpty);
		ivMyLiveViewAnim = findViewById(R.id.ivMyLiveViewAnim);
		ivGestureView    = findViewById(R.id.ivGestureView);
		ivGestureZoom    = findViewById(R.id.ivGestureZoom);
		ivQuickPTZ       = findViewById(R.id.ivQuickPTZ);

		llLiveNvr4Cut    = findViewById(R.id.llLiveNvr4Cut);
		llLiveNvr4CutEmpty = findViewById(R.id.llLiveNvr4CutEmpty);

		llLiveNvr6CutPort= findViewById(R.id.llLiveNvr6CutPort);
		llLiveNvr6CutPortEmpty = findViewById(R.id.llLiveNvr6CutPortEmpty);
		llLiveNvr6CutLand= findViewById(R.id.llLiveNvr6CutLand);
		llLiveNvr6CutLandEmpty = findViewById(R.id.llLiveNvr6CutLandEmpty);

		llLiveNvr9Cut    = findViewById(R.id.llLiveNvr9Cut);
		llLiveNvr9CutEmpty = findViewById(R.id.llLiveNvr9CutEmpty);

		llLiveNvr16Cut   = findViewById(R.id.llLiveNvr16Cut);

		llDepDvr4Cut     = findViewById(R.id.llDepDvr4Cut);
		llDepDvr9Cut     = findViewById(R.id.llDepDvr9Cut);
		llDepDvr16Cut    = findViewById(R.id.llDepDvr16Cut);

		tvVVDeviceTitle   = findViewById(R.id.tvVVDeviceTitle);
		tvTitleBar        = findViewById(R.id.tvTitleBar);
		tvMyLiveViewTitle = findViewById(R.id.tvMyLiveViewTitle);

		tvStreamInfoTitle = findViewById(R.id.tvStreamInfoTitle);
		tvStreamInfoIP    = findViewById(R.id.tvStreamInfoIP);
		tvStreamInfoReso  = findViewById(R.id.tvStreamInfoReso);
		tvStreamInfoQual  = findViewById(R.id.tvStreamInfoQual);
		tvStreamInfoAudio = findViewById(R.id.tvStreamInfoAudio);
		tvStreamInfoRate  = findViewById(R.id.tvStreamInfoRate);
		tvStreamInfoTime  = findViewById(R.id.tvStreamInfoTime);
		tvStreamInfoUser  = findViewById(R.id.tvStreamInfoUser);
		tvStreamInfoVers  = findViewById(R.id.tvStreamInfoVers);

		tvCloudRemainTime = findViewById(R.id.tvCloudRemainTime);
		tvCloudRemainQuota= findViewById(R.id.tvCloudRemainQuota);
		btnBuy            = findViewById(R.id.btnBuy);   btnBuy.setOnClickListener(clickButton);

		tvVVDeviceTitle.setOnLongClickListener(longClickButton);

		tlStreamingInfo = findViewById(R.id.tlStreamingInfo);
		// The value column may shrink, so long stream details wrap instead of widening the table
		// past the screen.
		tlStreamingInfo.setColumnShrinkable(1, true);

		trCloudConnType  = findViewById(R.id.trCloudConnType);
		trCloudRemainTime= findViewById(R.id.trCloudRemainTime);
		trCloudRemainQuota   = findViewById(R.id.trCloudRemainQuota);

		trStreamInfoIP   = findViewById(R.id.trStreamInfoIP);
		trStreamInfoReso = findViewById(R.id.trStreamInfoReso);

		dm = getResources().getDisplayMetrics();

		acb = new AnimCallback()
		{
			@Override
			public void onAminEnd(int x, int index)
			{
				switch (x)
				{
					case 2: // MULTI CUT
						MultiCutShowFlag ^= true;
						showMultiCutPanel();
						break;

					case 3: // SINGLE CH
						SingleChShowFlag ^= true;
						showSingleChPanel();
						break;

					case 4: // AUDIO CH
						AudioChShowFlag ^= true; // for enable/disable
						// The first argument picks the panel (2 to 6); the second is used only by
						// the PTZ setup case. The flag is flipped first, so the show methods below
						// see the new state.
						if (M_SINGLE_CH > 0 && o.IsIPCam)
						{
							// Turn on/off audio
							if (IPCamAudioOpen != AudioChShowFlag) cb.setIPCamAudio(AudioChShowFlag);

								IPCamAudioOpen = AudioChShowFlag;
								showIPCamAudioPanel();
						}
						else
							showAudioChPanel();
						break;

					case 5: // PTZ Control
						PtzControlShowFlag ^= true; // for enable/disable
						showPtzControlPanel();
						break;

					case 6: // PTZ Setup
						PtzSetupShowFlag ^= true; // for enable/disable
						showPtzSetupPanel(index);
				}
			}
		};
	}

	private void LOG(String s)
	{
		PelmetraLib.LOG(LL.D, "MyLiveUI", s);
	}

	private void LOG(LL ll, String s)
	{
		PelmetraLib.LOG(ll, "MyLiveUI", s);
	}

	public int getChannelNo(int index)
	{
		int chNo = 1;
		try
		{
			// An IP camera always counts as channel 1. If mo or the entry is missing, or the index
			// is out of range, the exception is caught and 1 is returned.
			chNo = mo.MDO[index].o.IsIPCam ? 1 : mo.MDO[index].chNo;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return chNo;
	}

	public void initUI(Callback callback)
	{
		cb = callback;

		// Init Library
		mUILib = new LiveViewMultiDevUI_Lib(this);

		// Cloud rows start hidden and the IP and resolution rows start shown. mo must be assigned
		// before this call.
		trCloudConnType.setVisibility(  View.GONE);
		trCloudRemainTime.setVisibility(View.GONE);
		trCloudRemainQuota.setVisibility(View.GONE);
		trStreamInfoIP.setVisibility(   View.VISIBLE);
		trStreamInfoReso.setVisibility( View.VISIBLE);

		tvVVDeviceTitle.setText(mo.Title);

		// Sized childNo + 1 so channels can be indexed from 1 to childNo; index 0 is unused.
		EZumShowOn  = new boolean[mo.childNo + 1];
		EZumRecover = new boolean[mo.childNo + 1];
		// Static, so one map is shared by all instances; every initUI call replaces it and drops
		// any saved state.
		recoverEZum = new HashMap<>();
	}

	////////////////////////////////
	// ===== separation line  =====
	////////////////////////////////

	public static interface AnimCallback
	{
		public void onAminEnd(int index, int x);
	}

	////////////////////////////////
	// ===== separation line  =====
	////////////////////////////////
	private void showHeaderMenu()
	{
		// The header menu cannot be toggled while live-record editing is active.
		if (LIVE_RECORD_SUPPORT == true && CareLiveRecord == true && LiveRecEdit == true) return;

		// If shown, it slides from 0 up to sc(-72); if hidden, it slides from sc(-72) down to 0.
		float f1 = HeaderMenuShowFlag ?      0f : sc(-72);
		float f2 = HeaderMenuShowFlag ? sc(-72) : 0f;

		// Made visible before the animation so it can slide in. The flag is flipped only when the
		// animation ends, so during it the flag still holds the old state.
		llHeaderMenu.setVisibility(View.VISIBLE);
		final TranslateAnimation in = new TranslateAnimation(0f, 0f, f1, f2);

		in.setDuration(300);

		in.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation anim)
			{
				HeaderMenuShowFlag ^= true; // Reverse
				llHeaderMenu.setVisibility(HeaderMenuShowFlag ? View.VISIBLE : View.GONE);

				// The information panel opens only after the menu has finished hiding.
				if (HeaderMenuShowFlag == false && DevInfoFlag == true) showInformation(); // must after animation
			}

			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation)  {}
		});

		llHeaderMenu.startAnimation(in);
	}

	////////////////////////////////
	// ===== separation line  =====
	////////////////////////////////
	private void showLeftBar()
	{
		// Same scheme as the header menu, but horizontal.
		float f1 = LeftBarShowFlag ?      0f : sc(-72);
		float f2 = LeftBarShowFlag ? sc(-72) : 0f;

		llLeftBar.setVisibility(View.VISIBLE);
		// The expand arrow stays hidden while the bar moves and comes back only once the bar has
		// closed.
		ivLeftBarExpand.setVisibility(View.GONE);

		final TranslateAnimation in = new TranslateAnimation(f1, f2, 0f, 0f);

		in.setDuration(300);

		in.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation anim)
			{
				LeftBarShowFlag ^= true; // <-- reverse
				llLeftBar.setVisibility(LeftBarShowFlag ? View.VISIBLE : View.GONE);
				ivLeftBarExpand.setVisibility(LeftBarShowFlag ? View.GONE : View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation)  {}
		});

		llLeftBar.startAnimation(in);
	}

	private void showSingleChAnim()
	{
		// Fades out when the panel is open and in when it is closed. 3 is the value acb's switch
		// treats as the single-channel panel.
		int id = SingleChShowFlag ? R.anim.fadeout : R.anim.fadein;

		LOG(LL.V, "showSingleChAnim()");

		if (bPortrait) startAnimationBC(3, id, vpSingleCh,  ivSingleChArrow, 0);
		else           startAnimationBC(3, id, svSingleCh_h, null, 0);
	}

	private void showSingleChPanel()
	{
		// Returns early if the channel panels have not been set up yet.
		if (vpSingleCh == null) return;

		// Portrait----------
		vpSingleCh.setVisibility(    (bPortrait && SingleChShowFlag) ? View.VISIBLE : View.GONE);
		ivSingleChArrow.setVisibility((bPortrait && SingleChShowFlag) ? View.VISIBLE : View.GONE);
		ibSingleCh.setImageResource( (bPortrait && SingleChShowFlag) ? R.drawable.live_ch_g : R.drawable.live_ch);

		// Landscape---------
		svSingleCh_h.setVisibility(  (!bPortrait && SingleChShowFlag) ? View.VISIBLE : View.GONE);
		ibSingleCh_h.setImageResource((!bPortrait && SingleChShowFlag) ? R.drawable.live_ch_g : R.drawable.live_ch);

		if (SingleChShowFlag) checkSingleChButtons();
	}

	private void checkSingleChButtons()
	{
		// Order matters: the enable flags are refreshed first, the library redraws the buttons,
		// and then the enable state is applied on top.
		updateSingleChEnable();
		mUILib.displaySingleChButtons();
		displaySingleChButtonsEnable();
	}

	private void updateSingleChEnable()
	{
		// Channels with video loss or covered video cannot be selected
		for (int i=0; i<bVLossNVR.length; i++)
		{
			// SingleChEnable is 1-based, so array slot i belongs to channel i + 1. It must hold at
			// least bVLossNVR.length + 1 entries, and bVCoverNVR at least as many as bVLossNVR.
			// This loop only clears entries and never re-enables a channel.
			if (bVLossNVR[i] || bVCoverNVR[i]) SingleChEnable[i + 1] = false;
		}
	}

	public void displaySingleChButtonsEnable()
	{
		LOG(LL.V, "ddd M_SINGLE_CH=" + M_SINGLE_CH + ", M_CUT_BASE=" + M_CUT_BASE + ", M_CUT_PANEL=" + M_CUT_PANEL);

		for (int i=1; i<=ChildNo; i++)
		{
			int id;

			// Channels without a button in the current layout give null and are skipped.
			ImageButton ib1 = findViewById(mUILib.getChannelResId(true, i, true));
			if (ib1 != null)
			{
				LOG(LL.D, "ddd i=" + i + " => " + (i == SingleChNo));
				ib1.setEnabled(SingleChEnable[i]);

				if (ib1.isEnabled())
				{
					if (i == M_SINGLE_CH)
					{
						ib1.setPressed(true);
						// Drawables are looked up by name: "live_chN_b" for the selected channel,
						// "live_chN" for enabled and "live_chN_g" for disabled. For example,
						// channel 3 while selected uses "live_ch3_b". A missing name yields id 0.
						id = getResources().getIdentifier("live_ch" + i + "_b", "drawable", getPackageName());
					}
					else id = getResources().getIdentifier("live_ch" + i     , "drawable", getPackageName());
				}
				else id = getResources().getIdentifier("live_ch" + i + "_g", "drawable", getPackageName());
				ib1.setImageResource(id);
			}

			ImageButton ib2 = findViewById(mUILib.getChannelResId(true, i, false));
			if (ib2 != null)
			{
				// The second button set shows the selection even when the channel is disabled,
				// unlike the first set.
				ib2.setPressed(i == M_SINGLE_CH);
				ib2.setEnabled(SingleChEnable[i]);
			}
		}
	}

	private void showAudioChAnim()
	{
		// The same toggle as the single-channel one; 4 matches the audio case in acb.
		int id = AudioChShowFlag ? R.anim.fadeout : R.anim.fadein;

		if (bPortrait) startAnimationBC(4, id, vpAudioCh,  ivAudioChArrow, 0);
		else           startAnimationBC(4, id, svAudioCh_h, null, 0);
	}

}

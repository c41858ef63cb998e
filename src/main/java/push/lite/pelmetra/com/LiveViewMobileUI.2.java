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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelmetra.main.EagleEyes;
import java.util.HashMap;

public class LiveViewMobileUI extends Activity implements TypeDefine {
	private Context mContext;

	public Callback cb;
	/**
	 * Starts as an empty object so onCreate can read device preferences before initUI replaces it
	 * with the real device.
	 */
	public LiveOO o=new LiveOO(); //the UI_Lib will use this...
	/* --------------------------------- COMMON ---------------------------------- */
	public boolean IPCamAudioOpen=false; //save the MobileIcon status, in auto-reconnection
	public boolean SingleChShowFlag=false, NvrMicrophoneShowFlag=false, AudioChShowFlag=false, PtzSetupShowFlag=false;
	public boolean MultiCutShowFlag=false;
	boolean[] SingleChEnable;
	private boolean[] AudioChEnable;
	public boolean[] EZumShowOn;			//hold the flag for EZum show on/off recovery
	public boolean[] EZumRecover;
	private AnimCallback acb;
	public int AudioOnChannel=1;		//init from the device preference
	public Button btnBuy,btnSystemLog;

	public WebView mWebViewDoor;
	/* --------------------------------- 1,2,3,4 ---------------------------------- */
	private int textColorBtnOn=0,textColorBtnOff=0;
	public boolean LIVE_RECORD_SUPPORT=true;
	public boolean alarmoutCGIFlag;
	private View.OnClickListener clickButton;

	private LinearLayout.LayoutParams PTZ_CMD_ANIM_LP,PTZ_CMD_ANIM_LP_H;
	private DisplayMetrics dm;

	static private HashMap<String, HashMap<String, String>> recoverEZum;
	public static HashMap<String,String> HddExtraInfoMap,HddPhysicalInfoMap,HddPhysicalIndexMap;

	/**
	 * Static and overwritten by every initUI with the current device's channel count, so all
	 * instances see the last value.
	 */
	public static int MAX_CH=64;
	public int[] LiveRec;
	public boolean bVCoverNVR[],bVCover16Ch[];
	public boolean[] bNvrCutProgress;
	private LinearLayout llVVHeader, llHeaderMenu, llLeftBar;
	private LinearLayout llMultiCut,llMultiCut_h;
	private ImageButton ibSnapshot,ibRecorder,ibSnapshot_h,ibRecorder_h,ibImgScale_h;
	private RelativeLayout rlPlayback,rlSettings,rlPtzSetupBar,rlIVS,rlRuleEngine,rlLPR,rlFaceRecog;
	private LinearLayout llThermalBar,llVVBbar;
	private LinearLayout llLiveNvr2CutPort,llLiveNvr2CutLand;
	private LinearLayout llLiveNvr4Cut,llLiveNvr4CutEmpty;
	private LinearLayout llLiveNvr6CutPort,llLiveNvr6CutPortEmpty,llLiveNvr6CutLand,llLiveNvr6CutLandEmpty;
	private LinearLayout llLiveNvr9Cut,llLiveNvr9CutEmpty;
	private LinearLayout llLiveNvr12CutPort,llLiveNvr12CutPortEmpty,llLiveNvr12CutLand,llLiveNvr12CutLandEmpty;
	private LinearLayout llLiveNvr16Cut,llLiveNvr16CutEmpty;
	private LinearLayout llDepDvr4Cut,llDepDvr9Cut,llDepDvr16Cut;
	public  TextView tvVVDeviceTitle,tvTitleBar;
	public  TextView tvThermalMin,tvThermalMax,tvThermalVal;
	public  TextView tvMyLiveViewTitle,tvStreamInfoTitle,tvStreamInfoIP,tvStreamInfoQual,tvStreamInfoReso,tvStreamInfoAudio,tvStreamInfoRate,tvStreamInfoTime,tvStreamInfoUser,tvStreamInfoVers,tvCloudRemainTime,tvCloudRemainQuota;
	private ImageView ivMyLiveView,ivMyLiveViewEmpty,ivMyLiveViewAnim,ivGestureView,ivGestureZoom,ivQuickPTZ,ivLiveRecordingSingleCh;
	private ImageView ivBBarCmdAnimation,ivLeftBarExpand;
	private TableLayout tlStreamingInfo;
	public TableRow trCloudConnType,trCloudRemainTime,trCloudRemainQuota,trStreamInfoReso,trStreamInfoIP,trSystemLog;



	public interface AnimCallback{
		public void onAminEnd(int callBtnID, int nParam);
	}

	/**
	 * Both overloads log under the tag "MyLiveUI"; the second one uses level D.
	 */
	private void LOG(LL level,String message) { PelmetraLib.LOG(level,"MyLiveUI",message); }
	private void LOG(String message) { PelmetraLib.LOG(LL.D,"MyLiveUI",message); }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG("LiveViewMobileUI onCreate()");

		PelmetraLib.TranslateAnimation(this,true);
		// requestWindowFeature must run before setContentView below, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//hide title
		if (PelmetraLib.SDK_API_35) {
			PelmetraLib.SetStatusBarBgColor(this);
		}
		else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN // hide stuff like battery, clock, etc....
					,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.live_view_mobile);
		// Keeps the screen on while the stream is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep the screen on while streaming
		mContext=this;

		/* ------------------- MENUs, LAYOUTs ------------------ */
		findViewById(R.id.ivBack).setOnClickListener(clickButton);
		llVVHeader=findViewById(R.id.llVVHeader);
		findViewById(R.id.ivHeaderMenu).setOnClickListener(clickButton);
		llHeaderMenu=(LinearLayout)findViewById(R.id.llHeaderMenu);
		rlPlayback=(RelativeLayout)findViewById(R.id.rlPlayback);
		rlIVS=(RelativeLayout)findViewById(R.id.rlIVS);
		rlLPR=(RelativeLayout)findViewById(R.id.rlLPR);
		findViewById(R.id.rlInformation).setOnClickListener(clickButton);
		rlSettings=(RelativeLayout)findViewById(R.id.rlSettings);
		rlRuleEngine=(RelativeLayout)findViewById(R.id.rlRuleEngine);
		rlFaceRecog=(RelativeLayout)findViewById(R.id.rlFaceRecog);			//Face Recognition
		mWebViewDoor=(WebView)findViewById(R.id.wvDoorWebView);
		llVVBbar=findViewById(R.id.llVVBbar);
		(ibSnapshot=(ImageButton)findViewById(R.id.ibSnapshot)).setOnClickListener(clickButton);
		(ibRecorder=(ImageButton)findViewById(R.id.ibRecorder)).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		ivLiveRecordingSingleCh=(ImageView)findViewById(R.id.ivLiveRecordingSingleCh); //for single ch display
		findViewById(R.id.ivRecDivider).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		llMultiCut=(LinearLayout)findViewById(R.id.llMultiCut);
		rlPtzSetupBar=(RelativeLayout)findViewById(R.id.rlPtzSetupBar);

		/* ---------------------------------- PTZ / ALARM_OUT -------------------------------------- */
		ivBBarCmdAnimation =(ImageView)findViewById(R.id.ivBBarCmdAnimation);
		PTZ_CMD_ANIM_LP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		PTZ_CMD_ANIM_LP.setMargins(0,0,0,0);
		PTZ_CMD_ANIM_LP_H=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The landscape variant keeps a scaled 60 right margin, while the portrait variant keeps
		// none.
		PTZ_CMD_ANIM_LP_H.setMargins(0,0,sc(60),0);

		(ivLeftBarExpand =(ImageView)findViewById(R.id.ivLeftBarExpand)).setOnClickListener(clickButton);
		findViewById(R.id.ivLeftBarClose).setOnClickListener(clickButton);
		llLeftBar =(LinearLayout)findViewById(R.id.llLeftBar);
		(ibSnapshot_h=(ImageButton)findViewById(R.id.ibSnapshot_h)).setOnClickListener(clickButton);
		(ibRecorder_h=(ImageButton)findViewById(R.id.ibRecorder_h)).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		findViewById(R.id.ivRecDivider_h).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		(ibImgScale_h=(ImageButton)findViewById(R.id.ibImgScale_h)).setOnClickListener(clickButton);
		llMultiCut_h=(LinearLayout)findViewById(R.id.llMultiCut_h);

		textColorBtnOn =getResources().getColor(R.color.white);
		textColorBtnOff=getResources().getColor(R.color.header_bg);
		ivMyLiveView =(ImageView)findViewById(R.id.ivMyLiveView);
		ivMyLiveViewEmpty =(ImageView)findViewById(R.id.ivMyLiveViewEmpty);
		ivMyLiveViewAnim =(ImageView)findViewById(R.id.ivMyLiveViewAnim);
		ivGestureView=(ImageView)findViewById(R.id.ivGestureView);
		ivGestureZoom=(ImageView)findViewById(R.id.ivGestureZoom);
		ivQuickPTZ=(ImageView)findViewById(R.id.ivQuickPTZ);

		llLiveNvr2CutPort=(LinearLayout)findViewById(R.id.llLiveNvr2CutPort);
		llLiveNvr2CutLand=(LinearLayout)findViewById(R.id.llLiveNvr2CutLand);
		llLiveNvr4Cut=(LinearLayout)findViewById(R.id.llLiveNvr4Cut);
		llLiveNvr4CutEmpty=(LinearLayout)findViewById(R.id.llLiveNvr4CutEmpty);
		llLiveNvr6CutPort=(LinearLayout)findViewById(R.id.llLiveNvr6CutPort);
		llLiveNvr6CutPortEmpty=(LinearLayout)findViewById(R.id.llLiveNvr6CutPortEmpty);
		llLiveNvr6CutLand=(LinearLayout)findViewById(R.id.llLiveNvr6CutLand);
		llLiveNvr6CutLandEmpty=(LinearLayout)findViewById(R.id.llLiveNvr6CutLandEmpty);
		llLiveNvr9Cut=(LinearLayout)findViewById(R.id.llLiveNvr9Cut);
		llLiveNvr9CutEmpty=(LinearLayout)findViewById(R.id.llLiveNvr9CutEmpty);
		llLiveNvr12CutPort=(LinearLayout)findViewById(R.id.llLiveNvr12CutPort);
		llLiveNvr12CutPortEmpty=(LinearLayout)findViewById(R.id.llLiveNvr12CutPortEmpty);
		llLiveNvr12CutLand=(LinearLayout)findViewById(R.id.llLiveNvr12CutLand);
		llLiveNvr12CutLandEmpty=(LinearLayout)findViewById(R.id.llLiveNvr12CutLandEmpty);
		llLiveNvr16Cut=(LinearLayout)findViewById(R.id.llLiveNvr16Cut);
		llLiveNvr16CutEmpty=(LinearLayout)findViewById(R.id.llLiveNvr16CutEmpty);
		llDepDvr4Cut =(LinearLayout)findViewById(R.id.llDepDvr4Cut);
		llDepDvr9Cut =(LinearLayout)findViewById(R.id.llDepDvr9Cut);
		llDepDvr16Cut=(LinearLayout)findViewById(R.id.llDepDvr16Cut);

		tvVVDeviceTitle =(TextView)findViewById(R.id.tvVVDeviceTitle);
		tvTitleBar =(TextView)findViewById(R.id.tvTitleBar);

		llThermalBar=(LinearLayout)findViewById(R.id.llThermalBar);
		tvThermalMin=(TextView)findViewById(R.id.tvThermalMin);
		tvThermalMax=(TextView)findViewById(R.id.tvThermalMax);
		tvThermalVal=(TextView)findViewById(R.id.tvThermalVal);

		tvMyLiveViewTitle=(TextView)findViewById(R.id.tvMyLiveViewTitle);
		tvStreamInfoTitle=(TextView)findViewById(R.id.tvStreamInfoTitle);	//streaming info, camera name
		tvStreamInfoIP=(TextView)findViewById(R.id.tvStreamInfoIP);			//streaming info
		tvStreamInfoReso=(TextView)findViewById(R.id.tvStreamInfoReso);				//streaming info
		tvStreamInfoQual=(TextView)findViewById(R.id.tvStreamInfoQual);				//streaming info
		tvStreamInfoAudio=(TextView)findViewById(R.id.tvStreamInfoAudio);			//streaming info
		tvStreamInfoRate=(TextView)findViewById(R.id.tvStreamInfoRate);				//streaming info
		tvStreamInfoTime=(TextView)findViewById(R.id.tvStreamInfoTime);				//streaming info
		tvStreamInfoUser=(TextView)findViewById(R.id.tvStreamInfoUser);				//streaming info
		tvStreamInfoVers=(TextView)findViewById(R.id.tvStreamInfoVers);				//streaming info
		tvCloudRemainTime=(TextView)findViewById(R.id.tvCloudRemainTime);			//streaming info
		tvCloudRemainQuota=(TextView)findViewById(R.id.tvCloudRemainQuota);			//streaming info
		(btnBuy =(Button)findViewById(R.id.btnBuy)).setOnClickListener(clickButton);
		(btnSystemLog =(Button)findViewById(R.id.btnSystemLog)).setOnClickListener(clickButton);
		(tlStreamingInfo=(TableLayout)findViewById(R.id.tlStreamingInfo)).setColumnShrinkable(1, true);
		trCloudConnType=(TableRow)findViewById(R.id.trCloudConnType);	//streaming info
		trCloudRemainTime=(TableRow)findViewById(R.id.trCloudRemainTime);			//streaming info
		trCloudRemainQuota=(TableRow)findViewById(R.id.trCloudRemainQuota);			//streaming info
		trStreamInfoIP=(TableRow)findViewById(R.id.trStreamInfoIP);					//streaming info
		trStreamInfoReso=(TableRow)findViewById(R.id.trStreamInfoReso);				//streaming info
		trSystemLog=(TableRow)findViewById(R.id.trSystemLog);
		dm = getResources().getDisplayMetrics();

		/* ----------------------------------- [[VideoView]] [2D_3D] [PTZ_SS] ---------------------------------- */

		acb=new AnimCallback(){
			@Override
			public void onAminEnd(int callBtnID, int nParam) {
				// Each panel's flag flips only when its button animation ends, so the show method
				// that follows reads the new state. For example, case 2 turns MultiCutShowFlag
				// from false to true, then draws the panel open.
				switch(callBtnID){
					case 2: MultiCutShowFlag^=true; showMultiCutPanel(); break;
					case 3: SingleChShowFlag^=true; showSingleChPanel(); break;
					case 4: AudioChShowFlag^=true;
						// IPCams outside the IsOemUoi build and lite IPCs use a single audio
						// toggle instead of the per-channel panel.
						if(   (o.IsIPCam && !EagleEyes.IsOemUoi)
							||(o.isPelmetraLiteIPCFlag) ){
							if(!o.IPCAMMobileIconAudioOut){ //save current settings to hold on for panel sync
								// Tells the device only when the state really changes.
								// IPCamAudioOpen keeps the last state so it can be restored on
								// auto-reconnection.
								if(IPCamAudioOpen!=AudioChShowFlag ) cb.setIPCamAudio(AudioChShowFlag);
								IPCamAudioOpen=AudioChShowFlag;
							}
							showIPCamAudioPanel();
						}
						else{ showAudioChPanel(); } //dvr/nvr
						break;
					case 5: showPtzControlPanel(); break;
					// When alarm-out control is supported and its CGI flag is set, this button
					// does not toggle the PTZ setup panel.
					case 6: if(!o.IsSupportAlarmOutControl || !alarmoutCGIFlag){
								PtzSetupShowFlag^=true; showPtzSetupPanel(nParam);
							}
							break;
					case 31:NvrMicrophoneShowFlag^=true;showNvrMicrophonePanel();break;
					default:break;
				}
			}
		};
		// Read here against the placeholder o; multi-channel devices read it again in initUI. A
		// non-numeric stored value makes parseInt throw NumberFormatException.
		String aud=PelmetraLib.GetDeviceExtraDataPref(this,6,o,"1");
		AudioOnChannel=o.DefaultAudioCH=Integer.parseInt(aud);
	}

	public void initUI(LiveOO _o,Callback _cb){
		o=_o;
		cb=_cb; //hold for user events
		// Gives the UI library access to this activity's views and to the same LiveOO instance.
		mUILib=new LiveViewMobileUI_Lib(this,o); //prepare this for partial UI access

		/* ------------------------- for supports control panel ---------------------- */
		int ct=o.VideoChNum;
		MAX_CH=ct;
		LiveRec=new int[ct];
		bVCoverNVR=new boolean[ct]; bVCover16Ch=new boolean[ct]; bVLossNVR=new boolean[ct]; bVLoss16Ch=new boolean[ct];
		// Allocated only once, so its contents and its length from the first call persist across
		// later initUI calls.
		if(iNvrBoxMode==null) iNvrBoxMode=new int[ct];
		bNvrCutProgress=new boolean[ct];
		// One slot larger than the channel count, so index ct is valid. For example, 16 channels
		// give indices 0 to 16.
		SingleChEnable=new boolean[ct+1]; AudioChEnable=new boolean[ct+1]; EZumShowOn=new boolean[ct+1]; EZumRecover=new boolean[ct+1];

		// Single-channel devices skip these preferences and keep the audio channel read in
		// onCreate.
		if(ct>1) {
			o.IsDisplayChTitle =PelmetraLib.GetDeviceExtraDataPref(this, 3, o, "false").equals("true");
			String aud=PelmetraLib.GetDeviceExtraDataPref(this,6,o,"1"); AudioOnChannel=o.DefaultAudioCH=Integer.parseInt(aud);
		}
		/* ------------------------------------ SPECIAL_ROUTINE ------------------------------------ */
		trCloudConnType.setVisibility(!o.IsCloud&&!o.IsQRCode||o.NATT_EN&&o.NATT_CONNECT_OK_TYPE!=48?View.GONE:View.VISIBLE);
		// A buddy cloud connection with a nonzero per-connection time always shows the
		// remaining-time row. Otherwise it shows only for cloud or QR code with NAT traversal
		// enabled and connect type 50.
		if( o.IsCloud&&o.co.IsBuddy&&!o.co.connct_time_each.equals("0") ){
			trCloudRemainTime.setVisibility(View.VISIBLE);
		}
		else{
			trCloudRemainTime.setVisibility(!o.IsCloud&&!o.IsQRCode ||!o.NATT_EN||o.NATT_CONNECT_OK_TYPE!=50?View.GONE:View.VISIBLE);
		}
		trStreamInfoIP.setVisibility(!o.IsCloud&&!o.IsQRCode ?View.VISIBLE:View.GONE);
        trStreamInfoReso.setVisibility(!o.IsCloud&&!o.IsQRCode ?View.VISIBLE:View.GONE);
		trSystemLog.setVisibility(View.VISIBLE);

		/* ----------------------------------- 1234_PANELS ---------------------------------- */
		tvVVDeviceTitle.setText(o.Title);
		tvStreamInfoTitle.setText(o.Title);
		tvStreamInfoIP.setText(o.URI_TITLE);
		tvStreamInfoVers.setText(o.FwVersion);

		// These maps are static, so every initUI clears the EZum and HDD state left by any earlier
		// device.
		recoverEZum=new HashMap<String, HashMap<String, String>>();
		HddExtraInfoMap=null; HddPhysicalInfoMap=null; HddPhysicalIndexMap=null;
	}

	/* ----------------------------------- COMMON METHODs () ------------------------------ */

	private void showHeaderMenu(){
		// The header menu does not move while a live-record edit is open.
		if(LIVE_RECORD_SUPPORT&&CareLiveRecord&&LiveRecEdit) return;	//wait Edit finish...
		// Slides by a scaled 72: showing goes from -72 to 0 and hiding from 0 to -72. The flag
		// flips only at animation end, so a tap during the 300 ms animation repeats the old
		// direction.
		float fromYDelta=HeaderMenuShowFlag?0:sc(-72),toYDelta=HeaderMenuShowFlag?sc(-72):0;
		// Made visible first so the hide animation can be seen; it is hidden again at the end.
		llHeaderMenu.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0,0,fromYDelta,toYDelta);
		animation.setDuration(300);
		Animation.AnimationListener am=new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				HeaderMenuShowFlag^=true; 			//finish the Header menu_animation and turn to true, rotation & toggle again
				llHeaderMenu.setVisibility(HeaderMenuShowFlag?View.VISIBLE:View.GONE);
				// Device information opens only after the menu has fully closed, so the two never
				// overlap.
				if(!HeaderMenuShowFlag&&DevInfoFlag) showInformation();
			}
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation) { }
		};
		animation.setAnimationListener(am);
		llHeaderMenu.startAnimation(animation);
	}

	private void showLeftBar(){
		// Same scheme as the header menu, on the X axis. The expand arrow is hidden while the bar
		// moves.
		float fromXDelta=LeftBarShowFlag?0:sc(-72),toXDelta=LeftBarShowFlag?sc(-72):0;
		llLeftBar.setVisibility(View.VISIBLE); ivLeftBarExpand.setVisibility(View.GONE);
		TranslateAnimation animation = new TranslateAnimation(fromXDelta,toXDelta,0,0);
		animation.setDuration(300);
		Animation.AnimationListener am=new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				LeftBarShowFlag=!LeftBarShowFlag; 			//finish the leftBar_animation and toggle the flag
				llLeftBar.setVisibility(LeftBarShowFlag?View.VISIBLE:View.GONE);
				ivLeftBarExpand.setVisibility(!LeftBarShowFlag?View.VISIBLE:View.GONE);
				// Closing the left bar also runs checkPanels(0) on the panels that belong to it.
				if(!LeftBarShowFlag) checkPanels(0);
			}
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation) { }
		};
		animation.setAnimationListener(am);
		llLeftBar.startAnimation(animation);
	}

	private void showSingleChAnim(){
		// Fades in when the panel is currently hidden. SingleChShowFlag is not changed here.
		int f1=!SingleChShowFlag?R.anim.fadein:R.anim.fadeout;
		LOG(LL.V,"showSingleChAnim()");
		// Portrait animates the pager together with its arrow, while landscape animates only the
		// scroll view.
		if(bPortrait) {
			startAnimationBC(3,f1,vpSingleCh,ivSingleChArrow,0);
		} else {
			startAnimationBC(3,f1,svSingleCh_h,null,0);
		}
	}
}

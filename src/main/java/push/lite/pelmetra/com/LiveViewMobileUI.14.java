package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewpager.widget.ViewPager;
import com.pelmetra.widget.KScrollView;

public class LiveViewMobileUI extends Activity implements TypeDefine {

	public LiveOO	o = new LiveOO();

	private Context mContext;
	public Callback cb;	// call back
	
	public LiveViewMobileUI_Lib mUILib;
	public WebView mWebView;
	
	private ImageButton ibAudioCh, ibAudioCh_h;
	private ImageButton ibPtzControl, ibPtzControl_h;
	private ImageView ivAudioChArrow;
	private ImageView ivPtzControlArrow;
	private ImageView ivLiveRecordingSingleCh;
	private ImageView ivMyLiveView, ivMyLiveViewAnim;
	private LinearLayout llIPCamAudio, llIPCamAudio_h;
	private KScrollView svPtzControl_h;
	private ViewPager vpPtzControl;
	private ImageView ivMicrophone, ivMicAnim;
	public boolean IsHomeKey = true;
	public boolean bPortrait = true;
	public boolean ePTZ_On = false;
	public int ScrollDownX = 0;
	private boolean touchDownFlag = false;
	public boolean bSingleChProgress;
	public boolean[]	bNvrCutProgress;
	public boolean[] bVCoverNVR, bVLossNVR;
	private int[] PtzBtnArr;
	/****** IP Cam ******/
	public boolean AudioOnEnable = false;
	public boolean IPCamAudioOpen = false;
	private int JoyStickIndex = 0;
	public boolean HeaderMenuShowFlag=false, AudioChShowFlag=false, PtzControlShowFlag=false;
	
	/****** Live Record ******/
	public boolean LIVE_RECORD_SUPPORT = true;
	boolean CareLiveRecord = false;
	public int[] iNvrBoxMode;
	boolean NvrDelChEdit;

	private View.OnClickListener clickButton;
	private View.OnTouchListener touchMicrophone;
	private KScrollView.ScrollViewListener scrollerChanged;
	private Handler showHotPointIconHandler;

	public void setIPCamAudioPanel(){
		ibAudioCh = (ImageButton) findViewById(R.id.ibAudioCh);
		if(o.IPCAMMobileIconAudioOut){
			int id = R.drawable.live_audio;
			if(bPortrait && AudioChShowFlag)
				id = R.drawable.live_audio_g;
			ibAudioCh.setImageResource(id);
		}
		else{
			ibAudioCh.setImageResource(R.drawable.live_audio_on2_b);
		}
		ibAudioCh.setOnClickListener(clickButton);
		
		ibAudioCh_h = (ImageButton) findViewById(R.id.ibAudioCh_h);
		if(o.IPCAMMobileIconAudioOut){
			int id = R.drawable.live_audio;
			if(bPortrait && AudioChShowFlag) id = R.drawable.live_audio_g;
			ibAudioCh_h.setImageResource(id);
		}
		else{
			ibAudioCh_h.setImageResource(R.drawable.live_audio_on2_b);
		}
		ibAudioCh_h.setOnClickListener(clickButton);
		AudioOnEnable = true;
		IPCamAudioOpen = true;
		llIPCamAudio = (LinearLayout)findViewById(R.id.llIPCamAudio);
		ivAudioChArrow = (ImageView) findViewById(R.id.ivAudioChArrow);
		llIPCamAudio_h = (LinearLayout)findViewById(R.id.llIPCamAudio_h);
		ImageButton ibIPCamAudioOn = (ImageButton) findViewById(R.id.ibIPCamAudioOn);
		ibIPCamAudioOn.setOnClickListener(clickButton);
		ImageButton ibIPCamAudioOn_h = (ImageButton) findViewById(R.id.ibIPCamAudioOn_h);
		ibIPCamAudioOn_h.setOnClickListener(clickButton);
		ImageButton ibSpeaker = (ImageButton) findViewById(R.id.ibSpeaker);
		ibSpeaker.setOnClickListener(clickButton);
		ImageButton ibSpeaker_h = (ImageButton) findViewById(R.id.ibSpeaker_h);
		ibSpeaker_h.setOnClickListener(clickButton);
		ivMicrophone = (ImageView) findViewById(R.id.ivMicrophone);
		ivMicrophone.setOnTouchListener(touchMicrophone);
		ivMicAnim = (ImageView) findViewById(R.id.ivMicAnim);
	}
	public void setPtzBtnArr(int[] arr){
		PtzBtnArr = arr;
	}
	public void setPtzControlPanel(boolean bEnable){
		ibPtzControl = (ImageButton) findViewById(R.id.ibPtzControl);
		ibPtzControl.setEnabled(bEnable);
		ibPtzControl_h = (ImageButton) findViewById(R.id.ibPtzControl_h);
		ibPtzControl_h.setEnabled(bEnable);
		if(!bEnable){
			if(PtzControlShowFlag){
				PtzControlShowFlag = false;
				showPtzControlPanel();
			}
			else {
				ibPtzControl.setImageResource(R.drawable.live_ptz_d);
				ibPtzControl_h.setImageResource(R.drawable.live_ptz_d);
			}
		}
		else{
			ibPtzControl.setImageResource(R.drawable.live_ptz);
			ibPtzControl.setOnClickListener(clickButton);
			ibPtzControl_h.setImageResource(R.drawable.live_ptz);
			ibPtzControl_h.setOnClickListener(clickButton);
			ivPtzControlArrow = (ImageView) findViewById(R.id.ivPtzControlArrow);
			vpPtzControl = (ViewPager) findViewById(R.id.vpPtzControl);
			svPtzControl_h = (KScrollView) findViewById(R.id.svPtzControl_h);
			svPtzControl_h.setScrollViewListener(scrollerChanged);			
		}
	}
	public void showAD(boolean bMbile){
		String url = "http://promo.example/advertise/index.html?rnd=";
		try{
			mWebView = (WebView) this.findViewById(R.id.wvAD);
			mWebView.setVisibility(WebView.VISIBLE);
			mWebView.setBackgroundColor(0x00000000);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setOnTouchListener(new View.OnTouchListener(){
		        @Override
		        public boolean onTouch(View v, MotionEvent e) {
		            if (e.getAction() == MotionEvent.ACTION_MOVE)
		                return true;
		            else
		            	return false;
		        }
			}); 
			
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			mWebView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url){
					String tmp = "";
	    			tmp += "deviceType = \"iPhone\";" + "sLG = \"" + PelmetraLib.GetLocaleIso(mContext, 1) + "\";";
	    			
					mWebView.loadUrl("javascript:"+
			                "(function(){" +
			                	tmp +
			                "})()"
				    );
				}				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if(cb != null)
						cb.sendMessageHandler(1010);
				}

	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url){
					_WebCallback(url);
	                return super.shouldOverrideUrlLoading(view, url);
	            }
			});
			mWebView.loadUrl(url+Math.random());			
		}
		catch(Exception e){
			LOG(TypeDefine.LL.E, "e="+e.toString());
		}
	}
	private void _WebCallback(String url){
		try{
			if(!HeaderMenuShowFlag && url.indexOf("http://promo.example/advertise") < 0){
				Uri uri = Uri.parse(url);
				IsHomeKey = false;
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		}
		catch(Exception e){}
	}
	private boolean onTouchDvrDependent(View v, MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_UP){
			int x=(int)event.getX(), y=(int)event.getY(), mx, my, selCh=-1, selSubCh=-1;

			mx=ivMyLiveView.getWidth(); my=ivMyLiveView.getHeight();
			int CurrentCH = cb.getCurrentCH();
			switch(CurrentCH){
			case 8017: // 2x2 grid
				mx/=2; my/=2;
				if(x>mx) {
					if(y>my) selSubCh=4;
					else selSubCh=2;
				}
				else {
					if(y>my) selSubCh=3;
					else selSubCh=1;
				}
				break;
			case 8018: // 3x3 grid
				mx/=3; my/=3;
				if(x>2*mx) {
					if(y>2*my) selSubCh=9;
					else if(y>my) selSubCh=6;
					else selSubCh=3;
				}
				else if(x>mx) {
					if(y>2*my) selSubCh=8;
					else if(y>my) selSubCh=5;
					else selSubCh=2;
				} 
				else {
					if(y>2*my) selSubCh=7;
					else if(y>my) selSubCh=4;
					else selSubCh=1;
				}
				break;
			case 8019: // 4x4 grid
				mx/=4; my/=4;
				if(x>3*mx) {
					if(y>3*my) selSubCh=16;
					else if(y>2*my) selSubCh=12;
					else if(y>my) selSubCh=8;
					else selSubCh=4;
				}
				else if(x>2*mx) {
					if(y>3*my) selSubCh=15;
					else if(y>2*my) selSubCh=11;
					else if(y>my) selSubCh=7;
					else selSubCh=3;
				}
				else if(x>mx) {
					if(y>3*my) selSubCh=14;
					else if(y>2*my) selSubCh=10;
					else if(y>my) selSubCh=6;
					else selSubCh=2;
				}
				else {
					if(y>3*my) selSubCh=13;
					else if(y>2*my) selSubCh=9;
					else if(y>my) selSubCh=5;
					else selSubCh=1;
				}
				break;
			default:
				break;
			}
			
			if(selSubCh>0 && selSubCh<=o.VideoChNum){
				selCh = selSubCh;
				bSingleChProgress = true;
				cb.clickSetDVRCH(selCh);
			}
		}
		return true;
	}
	private void waitforCloseHotPointFocus(){
		new Thread(new Runnable(){
			public void run(){
				try{
					Thread.sleep(500);
					showHotPointIconHandler.sendEmptyMessage(1);
				}
				catch(Exception e){}
			}
		}).start();
	}
	private void waitforCloseTouchDownFlag(){
		new Thread(new Runnable(){
			public void run(){
				try{
					Thread.sleep(500);
					touchDownFlag = false;
				}
				catch(Exception e){}
			}
		}).start();
	}

	public void SetPtzZoomMax(){
		new Thread(new Runnable(){
			public void run(){
				try{
					Thread.sleep(3000);
					cb.clickSetPtzCommand(5);
				}
				catch(Exception e){}
			}
		}).start();		
	}
	
	private void SetPtzZoomInMore(int ch, boolean bZoomIn){
		try{
			ScrollDownX = 0;
			if(o.myPtzEPTZ[ch]){
				if(bZoomIn && !ePTZ_On || !bZoomIn && ePTZ_On)
					SetEPTZ();
				else
					return;
			}
			else
				cb.clickSetPtzCommand(bZoomIn?0:1);
			mUILib.showZoomInMore(bZoomIn);			
		}
		catch(Exception e){}
	}
	private void SetEPTZ(){
		ePTZ_On = !ePTZ_On;
		showEPtzBtnIcon();
		cb.clickSetEPTZ();
	}
	
	public void showEPtzBtnIcon(){
		ImageButton btnEPtzW = (ImageButton) findViewById(2020);
		if(btnEPtzW!=null)
			btnEPtzW.setImageResource(ePTZ_On?R.drawable.ptz_dptz_r:R.drawable.ptz_dptz);
		ImageButton btnEPtzP = (ImageButton) findViewById(2002020);
		if(btnEPtzP!=null)
			btnEPtzP.setImageResource(ePTZ_On?R.drawable.ptz_dptz_r:R.drawable.ptz_dptz_w);
	}
	private void dropPTZ(int id, boolean bZoomInOut){
		int imgID = 0;
		LOG("dropPTZ directIndex="+id);

		ScrollDownX = 0;
		
		if(o.isPelmetraLiteIPCFlag){
			switch(id){
				case 25: // right
					cb.clickSetPtzPresetCommand("CmdId=25&panspeed="+PelmetraLib.pref_turbo_step+"&tiltspeed="+PelmetraLib.pref_turbo_step);
					imgID = R.id.ivZoomMoveRight;
					break;
				case 24: // left
					cb.clickSetPtzPresetCommand("CmdId=24&panspeed="+PelmetraLib.pref_turbo_step+"&tiltspeed="+PelmetraLib.pref_turbo_step);
					imgID = R.id.ivZoomMoveLeft;
					break;
				case 27: // down
					cb.clickSetPtzPresetCommand("CmdId=27&panspeed="+PelmetraLib.pref_turbo_step+"&tiltspeed="+PelmetraLib.pref_turbo_step);
					imgID = R.id.ivZoomMoveDown;
					break;
				case 26: // up
					cb.clickSetPtzPresetCommand("CmdId=26&panspeed="+PelmetraLib.pref_turbo_step+"&tiltspeed="+PelmetraLib.pref_turbo_step);
					imgID = R.id.ivZoomMoveUp;
					break;
				default:
					break;
			}
		}
		else{
			switch(id){
				case 25: // right
					cb.clickSetPtzCommand(25);
					imgID = R.id.ivZoomMoveRight;
					break;
				case 20: // left up
					cb.clickSetPtzCommand(20);
					imgID = R.id.ivZoomMoveLeftUp;
					break;
				case 22: // left down
					cb.clickSetPtzCommand(22);
					imgID = R.id.ivZoomMoveLeftDown;
					break;
				case 21: // right up
					cb.clickSetPtzCommand(21);
					imgID = R.id.ivZoomMoveRightUp;
					break;
				case 23: // right down
					cb.clickSetPtzCommand(23);
					imgID = R.id.ivZoomMoveRightDown;
					break;
				case 24: // left
					cb.clickSetPtzCommand(24);
					imgID = R.id.ivZoomMoveLeft;
					break;
				case 27: // down
					cb.clickSetPtzCommand(27);
					imgID = R.id.ivZoomMoveDown;
					break;
				case 26: // up
					cb.clickSetPtzCommand(26);
					imgID = R.id.ivZoomMoveUp;
					break;
				default:
					break;
			}
		}
		
		if(imgID > 0){
			if(bZoomInOut){
				JoyStickIndex = imgID;
				mUILib.showPtzJoystick(imgID, 0);
			}
			else
				mUILib.showPtzMoveAnimation(imgID);
		}
	}
		
	private boolean LiveRecordOnTouch(View v, MotionEvent event){
		if(event.getAction() != MotionEvent.ACTION_UP)
			return true;
		try{
			int imgIndex = mUILib.getMultiCutModeCh(v, false);
			int subChByChNo = getSubChByChNo(imgIndex);
			if(subChByChNo > 0){
				if(bVLossNVR[subChByChNo-1] || bVCoverNVR[subChByChNo-1] || bNvrCutProgress[subChByChNo-1]) {
					Log.w("KKK", "bVLossNVR["+(subChByChNo-1)+"]="+bVLossNVR[subChByChNo-1]+", bVCoverNVR["+(subChByChNo-1)+"]="+bVCoverNVR[subChByChNo-1]);
					return true;
				}
			}
			
			if(subChByChNo > o.VideoChNum)
				return true;
			if(!o.IsCanLiveRecord[subChByChNo-1]){
				PelmetraLib.showToast(mContext, R.string.onlySupportH264);
				return true;
			}
			
			LiveRecordChSet(v, subChByChNo-1);
		}
		catch(Exception e){
			e.printStackTrace();
		}		
		return true;
	}	
	private void LiveRecordChSet(View v, int ch){
		ImageView ivMask = (ImageView) findViewById(mUILib.getLiveRecordMask(v, false));
		if(ivMask==null) return;
		ivMask.setImageResource( toggleLiveRecordCh(ch)? R.drawable.live_record_r : R.drawable.live_record );
	}
	private void goMultiCutToSingleCh(View v){
		int cutmodeMask = mUILib.getMultiCutModeCh(v, true);
		int cutmodeCh = mUILib.getMultiCutModeCh(v, false);
		if(cutmodeCh < 1 || cutmodeCh > o.VideoChNum) return;
		int nCh, subChByChNo=0;

		if(o.IsIndep){
			if(o.IsNvrBox) // iNvrBoxMode: 0=正常, 1=新增頻道
			{
				if(NvrDelChEdit && iNvrBoxMode[cutmodeCh-1]==0) // 頻道可刪除
				{
					showNvrDelChConfirm(cutmodeCh);
					return;
				}
				else if(iNvrBoxMode[cutmodeCh-1]==1) // 新增頻道
				{
					clickNvrBoxAddCh();
					return;
				}
			}
			if(!bNvrCutProgress[cutmodeCh-1]){
				ImageView iv = (ImageView) v;
				ivMyLiveView.setImageBitmap(getIVBitmap(iv));
				ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				subChByChNo = getSubChByChNo(cutmodeCh);
				ivMyLiveViewAnim.setImageBitmap(getIVBitmap(iv));
				switch(cutmodeMask){
				case 8023:
					StartNvr2CutToSingleAnimation(cutmodeCh);
					break;
				case 8017:
					StartNvr4CutToSingleAnimation(cutmodeCh);
					break;
				case 8020:
					StartNvr6CutToSingleAnimation(cutmodeCh);
					break;

				case 8018:
					StartNvr9CutToSingleAnimation(cutmodeCh);
					break;

				case 8021:
					StartNvr12CutToSingleAnimation(cutmodeCh);
					break;

				case 8019:
					StartNvr16CutToSingleAnimation(cutmodeCh);
					break;

				default:
					break;
				}
				if(cb != null){
					int[] mCh = cb.touchMultiToSingleSetCh(subChByChNo);
					if(mCh[0]>0&&mCh[1]>0){
						Log.v("KKK", "updateMyLiveView() called by goMultiCutToSingleCh");
						updateMyLiveView(mCh[0], mCh[1]);
					}
				}
			}
		}
		else {
			nCh = cutmodeCh;
			bSingleChProgress = true;
			cb.clickSetDVRCH(nCh);
		}

		if(LIVE_RECORD_SUPPORT && CareLiveRecord)
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
	}
}

package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import com.pelmetra.main.IVS;
import com.pelmetra.playback.PlaybackCalendar;

public class LiveViewMultiDevUI extends Activity implements TypeDefine {

	boolean[] ManualRecordEnable; //Manual Record Enable.
	boolean[] SingleChEnable;	//Current single channel enable.
	
	private AnimCallback acb;
 
	/**
	 * Animate the given views and report the end of the animation through the AnimCallback
	 */
	private void startAnimationBC(final int v, int resAnim, View iv, View tv, final int Index) {
		// The callback fires exactly once per call, either when iv's animation ends or immediately
		// when iv is null. The tv animation is never reported.
		if (iv != null) {
			LOG(TypeDefine.LL.V, "startAnimationBC() v="+iv.getId()+", btnIndex="+v+", ptzBtnIndex="+Index);
			iv.setVisibility(View.VISIBLE);	
			Animation a = AnimationUtils.loadAnimation(LiveViewMultiDevUI.this, resAnim);
			a.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					LOG(TypeDefine.LL.V, "onAnimationEnd() btnIndex="+v+", ptzBtnIndex="+Index);
					acb.onAminEnd(v, Index);
				}
				public void onAnimationRepeat(Animation animation) {}
			});
			iv.startAnimation(a);
		} else {
			LOG(TypeDefine.LL.V, "startAnimationBC() v=null, btnIndex="+v+", ptzBtnIndex="+Index);
			acb.onAminEnd(v, Index);
		} 

		
		if (tv != null) {
			Animation a = AnimationUtils.loadAnimation(LiveViewMultiDevUI.this, resAnim);
			tv.startAnimation(a);	
		} 
	}

	/*Live View parameter*/
	public int M_CUT_BASE = 6;                                  //Live view cut mode, 6 block
	public int ChildNo = 1;                                     //Number of child views
	
	public Callback cb;                                         //Callback function, related to Activity
	
	public boolean IsHomeKey;                                   //Is Home key pressed?
	
	private ImageButton ibRecorder;
	private ImageButton ibRecorder_h;
	private ImageButton ibImgScale_h;
	private Context mContext;
	Handler liveRecordHandler;  //live record handler.
	private ImageView ivLiveRecordingSingleCh;
	
	/**
	 * This value is 1-based, so channel index i corresponds to M_SINGLE_CH == i+1.
	 */
	public int M_SINGLE_CH = 0;			//Selected single channel, 1-based. 0 = split screen.
	public boolean isKeepNattConn;
				
	public void checkPtzSetupPanel(int SubPtzBtnId, int list, int SubPtzPanel, int DefaultV, int l, int r) {
		try {
			ImageButton ibSetupBtn = (ImageButton) findViewById(list);
			// Related views are found by offsetting the list id: 100000 for the background and
			// 2000000 for the multi-purpose button. Any of them may be absent.
			ImageView ivSetupBtnBg = (ImageView) findViewById(100000+list);
			ImageButton iMultiPurpose = (ImageButton) findViewById(2000000+list);
			
			boolean ScanCh = false; 
			if (SubPtzBtnId == list)
				ScanCh = true;
						
			// The HA web view and the generic panels become INVISIBLE when not selected and keep
			// their space. The Ezum panel becomes GONE instead.
			if (SubPtzPanel == R.id.WebViewHA)
			{
				WebView mWvHA = (WebView) findViewById(R.id.WebViewHA);
				mWvHA.setVisibility(ScanCh?View.VISIBLE:View.INVISIBLE);
				mWvHA.setBackgroundColor(Color.TRANSPARENT);
			}
			else if (SubPtzPanel == R.id.llEzumPanel)
			{
				// This panel is shown for the whole range of its commands
				boolean EzumShow = SubPtzBtnId >= 2033 && SubPtzBtnId <= 2038;
				((LinearLayout) findViewById(SubPtzPanel)).setVisibility(EzumShow?View.VISIBLE:View.GONE);
			}
			else
				((LinearLayout) findViewById(SubPtzPanel)).setVisibility(ScanCh?View.VISIBLE:View.INVISIBLE);
			
			
			if (ivSetupBtnBg != null)
			{
				ivSetupBtnBg.setVisibility(ScanCh?View.VISIBLE:View.INVISIBLE);
			}
			if (ibSetupBtn != null)
			{
				ibSetupBtn.setImageResource(ScanCh?l:DefaultV);
			}						
			if (iMultiPurpose != null)
			{
				iMultiPurpose.setImageResource(ScanCh?l:r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
				
	public int deviceId;
	public LiveOO o;
	
	/**
	 * Title of a child view: device title, plus channel title or channel number
	 */
	private String getChTitle(int idx) {
		String str = "";
		try {
			str = oo[idx].Title;
			if (oo[idx].VideoChNum > 1) {
				String chStr = oo[idx].ChannelTitle[getChannelNo(idx)]; 
				// An empty channel title, or the literal text "null", falls back to the number,
				// giving for example "Title-CH3". Single channel devices get no suffix.
				if (chStr == null || chStr.equals("null") || chStr.equals(""))
					str += "-CH"+getChannelNo(idx);
				else
					str += "-"+chStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return str;
	}

	/**
	 * Open playback
	 */
	private void clickPlayback() {
		// Each click handler sets the target's static fields and clears IsHomeKey before starting
		// the activity, then finishes this one.
		isKeepNattConn = true;
		PlaybackCalendar.o = o;
		PlaybackCalendar.VideoChannel = 1;
		PlaybackCalendar.SelectedIndex = o.ListSelectedIndex;
		// CGI playback is used exactly when the device is not an IP camera.
		PlaybackCalendar.IsCGIPB = (o.IsIPCam == true)? false: true;
		IsHomeKey = false;
		startActivity(new Intent(mContext, PlaybackCalendar.class));
		finish();
	}
		
	private void gotoBuyQuota() {
		IsHomeKey = false;
		startActivity(new Intent(mContext, DeviceConfigEZ.class));
		finish();
	}
	
	private void clickIVS() {
		// IVS opens only for super or power users; anyone else gets no response.
		if (o.SuperFlag == false && o.PowerUserFlag == false) return;
		PelmetraLib.setLiveOO(o);
		IVS.inResult = null;
		IVS.mChannel = getChannelNo(deviceId);
		IsHomeKey = false;
		startActivity(new Intent(mContext, IVS.class));
		finish();
	}
	
	private void clickAdvance() {
		MobileAdvance.o = o;
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = true;
		IsHomeKey = false;
		startActivity(new Intent(this, MobileAdvance.class));
		finish();
	}
	
	private void clickRuleEngine() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = true;
		IsHomeKey = false;
		startActivity(new Intent(this, RuleEngine.class));
		finish();
	}
	
	private TableLayout tlStreamingInfo;
	/**
	 * show the information 
	 */
	public boolean DevInfoFlag;
	public void showInformation() {
    	DevInfoFlag = !DevInfoFlag;
    	tlStreamingInfo.setVisibility(DevInfoFlag?View.VISIBLE:View.GONE);
    	if (DevInfoFlag) {
    		// Information is requested only when the table is being shown, not when it is hidden.
    		cb.sendMessageHandler(1000);
    	}	    	
    }

	/**
	 * Live recording
	 */
	public int[] LiveRec;
	public boolean LiveRecEdit;	//Whether recording channels are being selected
	public boolean CareLiveRecord;
	public boolean LiveRecApplyFlag;

	/**
	 * In single channel view this toggles that channel at once, converting the 1-based M_SINGLE_CH
	 * to a 0-based index. In split screen it only toggles selection mode.
	 */
	private void clickLiveRecord() {
		CareLiveRecord = true;
		if (M_SINGLE_CH > 0) {
			LiveRecordSetCh(M_SINGLE_CH-1);
		} else {
			LiveRecordBtnShow(!LiveRecEdit);	
		}
	}
	
	/**
	 * Start or stop live recording of one channel
	 */
	private void LiveRecordSetCh(int idx) {
		// Only starting is gated. The channel must be enabled, or there must be at most one child
		// view. If the channel cannot live record, a toast is shown and nothing changes. Stopping
		// is never refused.
		if(LiveRec[idx] == 0) {
			updateSingleChEnable();
			// SingleChEnable is 1-based while idx is 0-based, so channel idx is read at idx+1.
			if(SingleChEnable[idx+1]==true||ChildNo<=1){
				if (!oo[idx].IsCanLiveRecord[idx]){
					PelmetraLib.showToast(LiveViewMultiDevUI.this,R.string.onlySupportH264);
					return;
				}
			}else{
				return;
			}
		}
		
		if (LiveRec[idx] == 0) {
			LiveRec[idx] = 1;						
			ivLiveRecordingSingleCh.setVisibility(View.VISIBLE);			
			// The pending message's what is the channel index, so CloseLiveRecordHandler can
			// cancel exactly this channel's timer. The delay is the preference in seconds times
			// 1000, so "30" gives 30000 ms. A non-numeric preference throws NumberFormatException
			// here, after LiveRec[idx] is already 1.
			liveRecordHandler.sendEmptyMessageDelayed(idx, Integer.parseInt(PelmetraLib.pref_record_duration) * 1000);
			LiveRecApplyFlag = true;	
		} else {
			// State 3 marks a stop request. updateLiveRecordBtn treats only states 1 and 2 as
			// recording, so 0 and 3 both show as idle.
			LiveRec[idx] = 3;	
			cb.clickRecorder(idx);				
			ivLiveRecordingSingleCh.setVisibility(View.GONE);						
			CloseLiveRecordHandler(idx);
		}
		updateLiveRecordBtn();
	}
	
	public void updateLiveRecordBtn() {
		if (!LiveRecEdit) {
			boolean isDoingRecording = false;
			for (int i=0 ; i < ChildNo ; i++) {
				// A recording channel lights the button only if it is on screen: either split
				// screen is active or it is the selected single channel.
				if (LiveRec[i] == 1 || LiveRec[i] == 2) {
					if (M_SINGLE_CH == 0 || M_SINGLE_CH == i+1) {
						isDoingRecording = true;
						break;
					}
				}				
			}
			ibRecorder.setImageResource(isDoingRecording? R.drawable.live_record_r: R.drawable.live_record);
			ibRecorder_h.setImageResource(isDoingRecording? R.drawable.live_record_r: R.drawable.live_record);
		} else {
			ibRecorder.setImageResource(R.drawable.live_record_g);
			ibRecorder_h.setImageResource(R.drawable.live_record_g);
		}
	}
	
	public void CloseLiveRecordHandler(int bufindex){
		/* Drop the pending message of this channel */
		liveRecordHandler.removeMessages(bufindex);		
	}
	
	/**
	 * Rec button related pictures
	 */
	public void LiveRecordBtnShow(boolean bShow) {
		LiveRecEdit = bShow;
		// Enable flags are refreshed before the checks are drawn, so the choices reflect the
		// current channel state.
		if(LiveRecEdit){	updateSingleChEnable(); }
		for (int i = 0 ; i < ChildNo ; i++) {			
			// ManualRecordEnable is 1-based like SingleChEnable. A check is marked as recording
			// only when it is also shown.
			boolean b = bShow && ManualRecordEnable[i+1];
			boolean bRec = b && (LiveRec[i] > 0);
			LiveRecordCheckShow(i, b, bRec);
		}
		updateLiveRecordBtn();
	}
	
	/**
	 * Toggle recording of a channel, returns whether it was not recording before
	 */
	private boolean toggleLiveRecordCh(int ch) {
		// The result reflects the state before the call. It is true for an idle channel even if
		// LiveRecordSetCh refused to start it.
		boolean bRec = (LiveRec[ch] > 0);
		LiveRecordSetCh(ch);
		return !bRec;
	}
	
	/**
	 * To pop up the recorded State and check the box
	 */
	private void LiveRecordCheckShow(int idx, boolean bShow, boolean bRec) {
		// The mask and check views are picked by the slot from getChId and by the cut mode. Only
		// the 6-block mode has separate landscape and portrait views. The null checks below skip
		// views missing from the inflated layout.
		int ch = getChId(idx); 
		int ImageID1 = 0;
		int ImageID2 = 0;
		switch (M_CUT_BASE) {
		case 4:
			switch(ch) {
			case 0:
				ImageID1 = R.id.ivNvr4CutCh1Mask;
				ImageID2 = R.id.ivNvr4CutCh1Check;
				break;
			case 1:
				ImageID1 = R.id.ivNvr4CutCh2Mask;
				ImageID2 = R.id.ivNvr4CutCh2Check;
				break;
			case 2:
				ImageID1 = R.id.ivNvr4CutCh3Mask;
				ImageID2 = R.id.ivNvr4CutCh3Check;
				break;
			case 3:
				ImageID1 = R.id.ivNvr4CutCh4Mask;
				ImageID2 = R.id.ivNvr4CutCh4Check;
				break;
			}
			break;
		case 6:
			switch(ch) {
			case 0:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh1Mask:R.id.ivNvr6CutPortCh1Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh1Check:R.id.ivNvr6CutPortCh1Check;
				break;
			case 1:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh2Mask:R.id.ivNvr6CutPortCh2Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh2Check:R.id.ivNvr6CutPortCh2Check;
				break;
			case 2:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh3Mask:R.id.ivNvr6CutPortCh3Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh3Check:R.id.ivNvr6CutPortCh3Check;
				break;
			case 3:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh4Mask:R.id.ivNvr6CutPortCh4Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh4Check:R.id.ivNvr6CutPortCh4Check;
				break;
			case 4:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh5Mask:R.id.ivNvr6CutPortCh5Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh5Check:R.id.ivNvr6CutPortCh5Check;
				break;
			case 5:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh6Mask:R.id.ivNvr6CutPortCh6Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh6Check:R.id.ivNvr6CutPortCh6Check;
				break;
			}
			break;
		case 9:
			switch(ch) {
			case 0:
				ImageID1 = R.id.ivNvr9CutCh1Mask;
				ImageID2 = R.id.ivNvr9CutCh1Check;
				break;
			case 1:
				ImageID1 = R.id.ivNvr9CutCh2Mask;
				ImageID2 = R.id.ivNvr9CutCh2Check;
				break;
			case 2:
				ImageID1 = R.id.ivNvr9CutCh3Mask;
				ImageID2 = R.id.ivNvr9CutCh3Check;
				break;
			case 3:
				ImageID1 = R.id.ivNvr9CutCh4Mask;
				ImageID2 = R.id.ivNvr9CutCh4Check;
				break;
			case 4:
				ImageID1 = R.id.ivNvr9CutCh5Mask;
				ImageID2 = R.id.ivNvr9CutCh5Check;
				break;
			case 5:
				ImageID1 = R.id.ivNvr9CutCh6Mask;
				ImageID2 = R.id.ivNvr9CutCh6Check;
				break;
			case 6:
				ImageID1 = R.id.ivNvr9CutCh7Mask;
				ImageID2 = R.id.ivNvr9CutCh7Check;
				break;
			case 7:
				ImageID1 = R.id.ivNvr9CutCh8Mask;
				ImageID2 = R.id.ivNvr9CutCh8Check;
				break;
			case 8:
				ImageID1 = R.id.ivNvr9CutCh9Mask;
				ImageID2 = R.id.ivNvr9CutCh9Check;
				break;
			}
			break;
		case 16:
			switch(ch) {
			case 0:
				ImageID1 = R.id.ivNvr16CutCh1Mask;
				ImageID2 = R.id.ivNvr16CutCh1Check;
				break;
			case 1:
				ImageID1 = R.id.ivNvr16CutCh2Mask;
				ImageID2 = R.id.ivNvr16CutCh2Check;
				break;
			case 2:
				ImageID1 = R.id.ivNvr16CutCh3Mask;
				ImageID2 = R.id.ivNvr16CutCh3Check;
				break;
			case 3:
				ImageID1 = R.id.ivNvr16CutCh4Mask;
				ImageID2 = R.id.ivNvr16CutCh4Check;
				break;
			case 4:
				ImageID1 = R.id.ivNvr16CutCh5Mask;
				ImageID2 = R.id.ivNvr16CutCh5Check;
				break;
			case 5:
				ImageID1 = R.id.ivNvr16CutCh6Mask;
				ImageID2 = R.id.ivNvr16CutCh6Check;
				break;
			case 6:
				ImageID1 = R.id.ivNvr16CutCh7Mask;
				ImageID2 = R.id.ivNvr16CutCh7Check;
				break;
			case 7:
				ImageID1 = R.id.ivNvr16CutCh8Mask;
				ImageID2 = R.id.ivNvr16CutCh8Check;
				break;
			case 8:
				ImageID1 = R.id.ivNvr16CutCh9Mask;
				ImageID2 = R.id.ivNvr16CutCh9Check;
				break;
			case 9:
				ImageID1 = R.id.ivNvr16CutCh10Mask;
				ImageID2 = R.id.ivNvr16CutCh10Check;
				break;
			case 10:
				ImageID1 = R.id.ivNvr16CutCh11Mask;
				ImageID2 = R.id.ivNvr16CutCh11Check;
				break;
			case 11:
				ImageID1 = R.id.ivNvr16CutCh12Mask;
				ImageID2 = R.id.ivNvr16CutCh12Check;
				break;
			case 12:
				ImageID1 = R.id.ivNvr16CutCh13Mask;
				ImageID2 = R.id.ivNvr16CutCh13Check;
				break;
			case 13:
				ImageID1 = R.id.ivNvr16CutCh14Mask;
				ImageID2 = R.id.ivNvr16CutCh14Check;
				break;
			case 14:
				ImageID1 = R.id.ivNvr16CutCh15Mask;
				ImageID2 = R.id.ivNvr16CutCh15Check;
				break;
			case 15:
				ImageID1 = R.id.ivNvr16CutCh16Mask;
				ImageID2 = R.id.ivNvr16CutCh16Check;
				break;
			}
			break;
		}
		ImageView iv = (ImageView) findViewById(ImageID1);		
		if (iv != null) {
			iv.setVisibility(bShow? View.VISIBLE: View.GONE);
		}

		iv = (ImageView) findViewById(ImageID2);		
		if (iv != null) {
			iv.setVisibility(bShow? View.VISIBLE: View.GONE);			
			iv.setImageResource(bRec? R.drawable.live_record_r: R.drawable.live_record);
		}
	}
	
	/**
	 * Open image adaptive image or panoramic image
	 */
	public boolean LandScaleFitFlag;
	private void changeScale() {
		// The flag flips first, then the UI and orientation are updated, and the callback is
		// notified last, so the callback sees the new state.
		LandScaleFitFlag = !LandScaleFitFlag;
		displayImgScale();
		cb.clickImgScale();
	}
	
	/**
	 * Modify the UI according to the relative state scaling figure
	 */
	private void displayImgScale() {
		ibImgScale_h.setImageResource(LandScaleFitFlag? R.drawable.live_scale_on: R.drawable.live_scale_full);
		screenOrientation();
	}
	
	/**
	 * PTZ control and related PTZ icon
	 */
	public void _ShowPtzMoveIcon(int cmd, boolean bShow) {
		// All direction icons are cleared first, so at most one is visible. A cmd outside 20 to 27
		// leaves them all hidden.
		hidePtzMoveIconAll();

		switch (cmd) {
		case 20:
			((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 21:
			((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 22:
			((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 23:
			((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 24:
			((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 25:
			((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 26:
			((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 27:
			((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		}
	}
		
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
		hidePtzMoveIconAll();
		((ImageView) findViewById(R.id.ivZoomInMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomOutMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivQuickPtzTouchDown)).setVisibility(View.GONE);
	}

	public LiveOO[] oo;
		
	public boolean bPortrait;
}

package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

public class LiveViewMobileUI extends Activity implements TypeDefine{
	
	private Context mContext;
	public LiveOO o = new LiveOO();
	public Callback cb;
    
	public boolean bPortrait = true;
	
	public boolean[] bVLossNVR;
	public boolean bVCover, bVLoss; 
	
	public static int MAX_CH = 64;
	public boolean LiveRecApplyFlag = false;
	
	boolean NvrDelChEdit;
	public int[] LiveRec;
	boolean LiveRecEdit = false;
	
	boolean[] SingleChEnable;
	Handler liveRecordHandler;
	
	private ImageView ivLiveRecordingSingleCh;
	private ImageButton ibNvrDelCh,ibNvrDelCh_h;
	private ImageButton ibRecorder,ibRecorder_h;
	boolean CareLiveRecord = false;
	private HashMap<String, DeviceSearchOO> mSearchMap;
	private ListView lvSearchList;
	private WebView mWebViewWizard;
	private EditText etIpAddress, etUsername, etPort;
	private TextView tvVendor;
	
	public boolean IsHomeKey = true;
	
	public boolean gotoActivityFlag; 

	private void showSearchList() {
		showLoadingDialog(false);

		if (mSearchMap.size() < 1) {
			PelmetraLib.showToast(this, R.string.lnsNoDevice);
		} else {
			PelmetraLib.showToast(this, mSearchMap.size() + " " + getString(R.string.lnsBeenSearch));

			ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();

			for (int i = 0; i < mSearchMap.size(); i++) {
				// Keys are decimal index strings ("0", "1", ...). Only keys below the map size are
				// visited, and absent keys are skipped, so the list can be shorter than the map.
				DeviceSearchOO dOO = mSearchMap.get("" + i);
				if (dOO != null) {
					HashMap<String, Object> hMap = new HashMap<String, Object>();

					hMap.put("search_item1", ((dOO.wPort == 80) ? dOO.bIP : (dOO.bIP + ":" + dOO.wPort)));
					hMap.put("search_item2", dOO.chSearchName + " " + dOO.bMAC);
					hMap.put("cloud_icon", R.drawable.empty);
					hMap.put("go_icon", R.drawable.list_go);

					mArrayList.add(hMap);
				}
			}

			SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, mArrayList, R.layout.device_search_list_item_simple, new String[] { "search_item1", "search_item2", "cloud_icon", "go_icon" }, new int[] { R.id.search_item1, R.id.search_item2, R.id.cloud_icon, R.id.go_icon });

			lvSearchList.setAdapter(mSimpleAdapter);

			lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					applySearchItem(position);
				}
			});
		}
	}

	private void applySearchItem(int id) {
		// The clicked list position is used directly as the map key.
		DeviceSearchOO dOO = mSearchMap.get("" + id);
		tvVendor.setText(dOO.chPrivate);
		etIpAddress.setText(dOO.bIP);
		etPort.setText("" + dOO.wPort);

		etUsername.requestFocus();
		showWiFiNvrLocalSearchForm(false);
	}
	
	private void CallWebFunction(final String function) {
		if (mWebViewWizard != null) {
			// The code is wrapped in a self-invoking function and run in the page through a
			// javascript: URL. It does nothing when no wizard WebView exists.
			mWebViewWizard.loadUrl("javascript:" + "(function(){" + function + "})()");
		}
	}

	private void WebComObject_SetCloudDeviceConfigInfo(final String jsonString) {
		if (mWebViewWizard != null) {
			mWebViewWizard.loadUrl("javascript:(function(){WebComObject_SetCloudDeviceConfigInfo('" + jsonString + "');})()");
		}
	}
    
	private void clickAdvance() {
		IsHomeKey = false;
		gotoActivityFlag = true;
		
		// The NVR-box path keeps this activity on the back stack. The other path finishes it.
		if (o.IsNvrBox) {
			MobileAdvanceConfig.o = o;
			MobileAdvanceConfig.bVLossNVR = bVLossNVR;
			startActivity(new Intent(this, MobileAdvanceConfig.class));
		} else {
			MobileAdvance.o = o;
			MobileAdvance.isKeepAlive = true;
			MobileAdvance.MultiDevFlag = false;
			DeviceList.isCloseNattFlag = false;
			startActivity(new Intent(this, MobileAdvance.class));
			finish();
		}
	}
	
	private void clickRuleEngine() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(this, RuleEngine.class));
		finish();
	}
	
	private void clickFaceRecog() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(this, FaceRecognition.class));
		finish();
	}
	
	private void clickLPR() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(this, LPR.class));
		finish();
	}
	
	public void clickNvrDelCh(){
		NvrDelChEdit = !NvrDelChEdit;
		updateNvrDelChBtn();
		
		if(NvrDelChEdit) updateSingleChEnable();
		
		// Channel numbers from cb are 1-based. A value past VideoChNum means no single channel is
		// shown, so delete checks are toggled for every channel instead.
		int newCurrentCh = cb.getNewCurrentCH();
		if(newCurrentCh-1 >= o.VideoChNum){
			for(int i=0; i<o.VideoChNum; i++ ){
				boolean showFlag = (NvrDelChEdit && SingleChEnable[i+1]);
				NvrDelChCheckShow(i, showFlag);
			}
		}else{		
			if(NvrDelChEdit){
				if(SingleChEnable[newCurrentCh]){
					showNvrDelChConfirm(newCurrentCh);
				}else{
					PelmetraLib.showToast(mContext, R.string.notSupport);
				}
				// In single-channel view, edit mode lasts one tap. It is turned off right after
				// the confirm dialog or toast.
				NvrDelChEdit = false;
				updateNvrDelChBtn();
			}
		}
	}
	private void updateNvrDelChBtn(){
		ibNvrDelCh.setImageResource(NvrDelChEdit? R.drawable.live_nvr_ch_delete_on : R.drawable.live_nvr_ch_delete);
		ibNvrDelCh_h.setImageResource(NvrDelChEdit? R.drawable.live_nvr_ch_delete_on_w : R.drawable.live_nvr_ch_delete_w);
	}
	private void showNvrDelChConfirm(final int ch){
		PelmetraLib.NewAlertDialogBuilder(this)
        .setIcon(R.drawable.ic_dialog_alert_holo_light)
        .setTitle(R.string.alert)
        .setMessage(R.string.delConfirm)
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) { }
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
			    StartNvrDelCh(ch);
			}
		}).show();
	}
	private void StartNvrDelCh(int ch){
		// Deleting writes default values over the channel's camera settings. For channel 3 the
		// parameters start "&NVR.Camera.CH3.MAC=000000000000".
		String params = "", chStr = "CH"+ch;
		params += "&NVR.Camera."+chStr+".MAC=000000000000";
		params += "&NVR.Camera."+chStr+".Address=0.0.0.0";
		params += "&NVR.Camera."+chStr+".Port=80";
		params += "&NVR.Camera."+chStr+".Username=admin";
		params += "&NVR.Camera."+chStr+".Password=admin";
		params += "&NVR.Camera."+chStr+".ConnectType=AUTO";
		params += "&NVR.Camera."+chStr+".Vendor=PELMETRA";
		params += "&NVR.Camera."+chStr+".StreamType=RTP-Unicast";
		params += "&NVR.Camera."+chStr+".Audio=ON";
		params += "&NVR.Stream.Live."+chStr+".DependOnRecord=YES";
		LOG(TypeDefine.LL.I, "s="+params);
		
		String[] nvrDelChParams = new String[2];
		nvrDelChParams[0] = params;
		// The task receives the channel number as its second string.
		nvrDelChParams[1] = ""+ch;
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetNvrChDeleteTask(), nvrDelChParams);
	}
	private void NvrDelChCheckShow(int ch, boolean show){
		// Marks exist only for the two-cut layout, channels 0 and 1. In any other case both ids
		// stay 0.
		int chCheckImgId = 0, chCheckImgMaskId = 0;
		int cutBase = cb.getNvrCutBase();
		if(cutBase == 2){
			if(ch==0){
				chCheckImgMaskId = bPortrait? R.id.ivNvr2CutPortCh1Mask : R.id.ivNvr2CutLandCh1Mask;
				chCheckImgId = bPortrait? R.id.ivNvr2CutPortCh1DelCheck : R.id.ivNvr2CutLandCh1DelCheck;
			}else if(ch==1){
				chCheckImgMaskId = bPortrait? R.id.ivNvr2CutPortCh2Mask : R.id.ivNvr2CutLandCh2Mask;
				chCheckImgId = bPortrait? R.id.ivNvr2CutPortCh2DelCheck : R.id.ivNvr2CutLandCh2DelCheck;
			}
		}
		
		ImageView ivChCheckMask = (ImageView) findViewById(chCheckImgMaskId);
		if (ivChCheckMask != null) {
			ivChCheckMask.setVisibility((show)? View.VISIBLE : View.GONE);
		}
		ImageView ivChCheck = (ImageView) findViewById(chCheckImgId);
		if (ivChCheck != null) {
			ivChCheck.setVisibility((!show)? View.GONE : View.VISIBLE);
		}
	}
	private void clickLiveRecord(){
		CareLiveRecord = true;
		
		// Independent devices record per channel, using the 0-based index newCurrentCh-1.
		// Otherwise channel 0 always stands for the device.
		if(o.IsIndep){
			int newCurrentCh = cb.getNewCurrentCH();
			if(newCurrentCh-1 >= o.VideoChNum){
				LiveRecordBtnShow(!LiveRecEdit);
			}else{
				if(o.IsCanLiveRecord[newCurrentCh-1]){
					LiveRecordSetCh(newCurrentCh-1);
				}else{
					PelmetraLib.showToast(mContext, R.string.onlySupportH264);
				}
			}
		}else{
			if(o.IsCanLiveRecord[0]){
				LiveRecordSetCh(0);
			}else{
				PelmetraLib.showToast(mContext, R.string.onlySupportH264);
			}
		}
	}
	private void LiveRecordSetCh(int ch){
		// 0 means idle. Any other value is treated as recording, and the next call stops it by
		// setting 3.
		if(LiveRec[ch]==0){
			if(o.IsIndep){
				updateSingleChEnable();
				if(!SingleChEnable[ch+1]){
					Log.e("KKK", "LiveRecordSetCh SingleChEnable["+(ch+1)+"] = "+SingleChEnable[ch+1]);
					return;
				}
			}else{
				if(bVLoss || bVCover){
					Log.e("KKK", "LiveRecordSetCh bVLoss="+bVLoss+", bVCover="+bVCover);
					return;
				}
				ivLiveRecordingSingleCh.setVisibility(View.VISIBLE);
			}

                LiveRec[ch] = 1;
			
			// The message "what" is the channel, so CloseLiveRecordHandler can cancel it. A
			// duration of "30" gives 30000 ms. A non-numeric preference throws
			// NumberFormatException here.
			liveRecordHandler.sendEmptyMessageDelayed(ch, (Integer.parseInt(PelmetraLib.pref_record_duration)*1000));
			LiveRecApplyFlag = true;
		}else{
			LiveRec[ch] = 3;
			cb.clickRecorder(ch);
			
				ivLiveRecordingSingleCh.setVisibility(View.GONE);
			
			CloseLiveRecordHandler(ch);
		}
		
		updateLiveRecordBtn();
	}
	public void updateLiveRecordBtn(){
		// In edit mode the icon is always green, whatever is recording.
		if(!LiveRecEdit){
			boolean bRecording = false;
			cb.getNewCurrentCH();
			// Values 1 and 2 count as recording. At most MAX_CH entries are scanned.
			for(int i=0; i<Math.min(MAX_CH ,LiveRec.length) ; i++){
				if(LiveRec[i]==1 || LiveRec[i]==2){
					bRecording = true;
					break;
				}
			}
			ibRecorder.setImageResource( (bRecording)? R.drawable.live_record_r : R.drawable.live_record); 
			ibRecorder_h.setImageResource( (bRecording)? R.drawable.live_record_r : R.drawable.live_record); 
		}else{
			ibRecorder.setImageResource(R.drawable.live_record_g); 
			ibRecorder_h.setImageResource(R.drawable.live_record_g); 
		}	
	}
	public void CloseLiveRecordHandler(int ch) {
		liveRecordHandler.removeMessages(ch);
	}
	public void LiveRecordBtnShow(boolean show){
		// SingleChEnable is read at i+1, so it must be longer than LiveRec. If it is not, nothing
		// changes, including LiveRecEdit.
		if(LiveRec!=null && (SingleChEnable!=null && SingleChEnable.length > LiveRec.length)){
			LiveRecEdit = show;
			if(show){
				updateSingleChEnable();
			}
			for(int i=0; i<LiveRec.length; i++){
				boolean showCheck = (show && SingleChEnable[i+1]);
				// The recording mark appears only on channels whose check is shown.
				boolean showRecording = (showCheck && LiveRec[i]>0);
				LiveRecordCheckShow(i, showCheck, showRecording); 
			}
			updateLiveRecordBtn();
		}
	}
	private boolean toggleLiveRecordCh(int ch){
		// The result comes from the state before the call: true means a start was asked for, even
		// when LiveRecordSetCh returns without starting.
		boolean recordingFlag = (LiveRec[ch]>0);
		LiveRecordSetCh(ch);
		return !recordingFlag;
	}
	
}

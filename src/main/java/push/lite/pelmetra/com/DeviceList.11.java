package push.lite.pelmetra.com;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelmetra.eagleeyes.playlist.GridActivity;
import com.pelmetra.playback.PlaybackDownload;
import com.pelmetra.widget.HomeWatcher;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC
{
	public static boolean RUNING = false;
	public static boolean DontKillProcess = false;
	public static boolean HD_MODE = false;
	public static boolean TV_DEVICE = false;
	public static boolean PushToRefresh = false;
	
	public static ArrayList<Context> listCtx = new ArrayList<Context>();
	private Context mContext;
	
	private boolean SupportUpload = true;
	private boolean SupportExport = true;
	private boolean SupportSettings = true;
	
	public LiveViewHd mHD;
	public static LiveOO[] oo;
	
	private int GroupKey = 0;
	private int TouchItemIndex = -1;
	private boolean DoingScrollDown = false;
	private int ScrollDownX;
	private int ScrollDownY;
	private boolean ScrollToRefresh;
	
	private static String CurrentFolderPath = "";
	private Handler mUI_Handler = new Handler();
	public static boolean ListReloadFlag = true;
	public static boolean LiveReloginFlag = false;// login other device,call onResume
	public static boolean LiveUpdateItemStatus = false;// need update list status,call onResume
	public static boolean HdPushGoLiveFlag = false;
	public static boolean ItemIsAutoUpgrading = false;
	public boolean touchEditFlag = false;
	private boolean touchShowItemCmdList = false;
	public static String LiveReloginMac = "";
	private boolean FrontGroundFlag = true;
	private boolean IsHomeKey = true;
	public static boolean isCloseNattFlag = true;
	public static String CloseMultiDevNattUUID = "";
	
	private boolean DoubleBackPress = false;
	
	public boolean SettingsPanelShow = false;
	private SharedPreferences settings;
	private ConnectivityManager networkService;
	
	private LinearLayout llAllBody;
	
	private ImageButton ibSettings;
	private LinearLayout llSetInfo;
	private LinearLayout llSetConfig;
	private LinearLayout llSetEaZy;
	private LinearLayout llSetImport;
	private LinearLayout llSetExport;
	private LinearLayout llSetMedia;
	
	private ImageView[] ivPreview;
	private TextView[] tvInfoStatus;
	
	private Handler mThreadHandler;
	private Handler mWiFiHandler;
	private boolean isUpdateBtnStatus = true;

	public int editSelectedIndex;
	public int NormalListNum;
	private boolean enEditFlag;
	
	public static String AutoUpgrading_UniqueId = "";
    private String tmpMachineName;
	private boolean TryLoginFlag = false;
	private int TryItemIndex;
	private int TRY_METHOD;
	public static boolean isGestureOperation = false;
	private boolean handlePushOffFlag = false;
	private boolean handleCloudLogout = false;
	public static String nattLineDrop = "";
	private HomeWatcher mHomeWatcher;
	private ProgressDialog loadingDialog;
	private LiveOO no;
	private final ConnectivityManager.NetworkCallback networkCallBack;
	Handler clearHddPercentHandler;
	private Runnable PollingDeviceListRunnable;
	private Runnable PollingWiFiEnableToBroadcastRunnable;
	private Runnable PollingPushToRefreshRunnable;

	@Override
	public void onResume() {
		super.onResume();
		
		LOG(LL.V, "DeviceList onResume...");
		
		settings.edit().putInt("UNREAD_NOTIFY_COUNT", 0).apply();
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(85113600);
		notificationManager.cancel(85113601);
		
		try{
			boolean checkValidPush = false;
			// The scan stops at the first entry for which checkInvalidPush returns true, and
			// handlePushOffFlag limits it to one scan per instance. A true result holds back the
			// upgrade and live relogin steps below.
			if(oo != null && oo.length > 0 && !handlePushOffFlag){
				for (int i=0 ; i<oo.length ; i++){
					checkValidPush = checkInvalidPush(i);
					if(checkValidPush) break;
				}
				handlePushOffFlag = true;
			}
			
			IsHomeKey = true;
			showLoadingDialog(false);
			
			// reflash pref
			PelmetraLib.pref_support_ddns_connect = settings.getBoolean("SUPPORT_DDNS_CONNECT_FLAG", true);
			
			if(MobileAdvance.isKeepAlive)
				IsHomeKey = false;
			
			LOG(LL.V, "DeviceList onResume() ListReloadFlag=" + ListReloadFlag + ", LiveReloginFlag=" + LiveReloginFlag);
			
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1)
				mHomeWatcher.startWatch();
		    
			// ListReloadFlag wins. When both flags are set, PushToRefresh is left set and causes
			// one more refresh on the next resume.
			if(ListReloadFlag){
				LOG(LL.V, "onResume() call refresh()...");
				refresh();
				ListReloadFlag = false;
			}
			else if(PushToRefresh){
				LOG(LL.V, "onResume() call refresh()...");
				refresh();
				PushToRefresh = false;
			}
			
			// The flag is cleared before the thread starts, so a later onResume during the wait
			// does not start a second waiter.
			if(ItemIsAutoUpgrading && !checkValidPush){
				ItemIsAutoUpgrading = false;
				// This runs off the UI thread because it may sleep for seconds. Any exception is
				// swallowed, including the one thrown if onDestroy has set oo to null meanwhile.
				new Thread(new Runnable() {
	
					@Override
					public void run() {
						try {
							int i = 0;
							// wait up to 8 seconds for the line drop callback of the upgrading device
							while(!nattLineDrop.equals(oo[editSelectedIndex].uuid))
							{
								if(i>=8000){
									break;
								}
								i += 500;
								Thread.sleep(500);
							}
							LOG(LL.V, "wait LineDropCB finish ..." );
							int itemIndex = getContentListIndex(AutoUpgrading_UniqueId);
							LOG(LL.V, "NEW_VERSION_DONT_CHECK_METHOD -> itemIndex = " + itemIndex);
							// getContentListIndex gives -1 when the unique id is no longer listed;
							// then no login is tried.
							if (itemIndex > -1){
								TRY_METHOD = 10;
								TryLoginFlag = true;
								TryItemIndex = editSelectedIndex;
								StartTryLogin(itemIndex);
							}
						} catch (Exception e) {}
					}
				}).start();
				
			}
			
			if(LiveReloginFlag && !checkValidPush){
				LOG(LL.V, "onResume() call GotoLiveLogin()...");
				oo[editSelectedIndex].MAC = LiveReloginMac;
				GotoLiveLogin(false);
				LiveReloginFlag = false;
			}
			
			LOG(LL.V, "DeviceList onResume() LiveUpdateItemStatus=" + LiveUpdateItemStatus);
	
			// Cloud entries only get the new MAC in memory. Other entries also store it through
			// setMacPref and redraw type name and image from the cache.
			if (LiveUpdateItemStatus){
				LiveUpdateItemStatus = false;
				if (!LiveReloginMac.equals("")){
					if(oo != null && oo.length > 0){
						
						oo[editSelectedIndex].MAC = LiveReloginMac;
				
						if(!oo[editSelectedIndex].IsCloud){
							setMacPref(editSelectedIndex, LiveReloginMac);
							LiveOO ccoi = LiveCacheInfo.GetCacheInfo(this, oo[editSelectedIndex],true);
							if(ccoi != null){
								arrDevType[editSelectedIndex] = ccoi.DeviceTypeName;
								tvInfoStatus[editSelectedIndex].setText(ccoi.DeviceTypeName);
								ivPreview[editSelectedIndex].setImageResource(ccoi.DeviceTypeImage);
							}
						}
					}
				}
				
				// For a cloud entry the clearing state is just dropped. Otherwise the handler gets
				// the entry index as the message what.
				if(oo != null && oo.length > 0){
					if(oo[editSelectedIndex].IsHddClearing){
						if(oo[editSelectedIndex].IsCloud){
							oo[editSelectedIndex].IsHddClearing = false;
						}else{
							clearHddPercentHandler.sendEmptyMessage(editSelectedIndex);
						}
					}
				}
				
				
			}
			
			if(HD_MODE)
			{
				if(mHD!=null)
				{
					mHD.onResume();
					if(HdPushGoLiveFlag){
						HdPushGoLiveFlag = false;
						HdPushLogGoLive();
					}
				}
			}
			
			// close the NATT connection left open after playback
			if(TRY_METHOD == 3 &&
			   no != null &&
			   (no.IsCloud || no.IsQRCode) &&
			   no.LoginMethod == 3 &&
			   isCloseNattFlag){

				LOG(LL.W, "Playback go back so CloseNattConn([" + no.Title + "] " + no.co.uuid + ")");
				CloseNattConn(no.co.uuid);
			}
			
			// Because of the else-if, at most one playback download connection is closed per
			// resume.
			if(PlaybackDownload.isLiveOONATTConnected && PlaybackDownload.o!= null){
				CloseNattConn(PlaybackDownload.o.co.uuid);
				PlaybackDownload.isLiveOONATTConnected = false;
			}else if(PlaybackHd_Download.isLiveOONATTConnected && PlaybackHd_Download.o!= null){
				CloseNattConn(PlaybackHd_Download.o.co.uuid);
				PlaybackHd_Download.isLiveOONATTConnected = false;
			}
			
			// An empty string means no pending close.
			if(!CloseMultiDevNattUUID.equals("")){
				CloseNattConn(CloseMultiDevNattUUID);
				CloseMultiDevNattUUID = "";
			}
			
			FrontGroundFlag = true;
			PelmetraLib.deleteBackupAVCFile(this);
			
			LOG(LL.V, "onResume().... end");
			} catch (Exception e) {
				PelmetraLib.ELog(this, "onResume()", e);
			}
		}
	
	@Override
	public void onPause() {
		super.onPause();

		LOG(LL.V, "DeviceList onPause...");

		try {
			
			isCloseNattFlag = true;
			
			FrontGroundFlag = false;
			updBtnStatus(0);

			if(HD_MODE)
			{
				if(mHD!=null)
				{
					mHD.onPause();
				}
			}
			
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1)
				mHomeWatcher.stopWatch();
			
		} catch (Exception e) {
			PelmetraLib.ELog(this, "onPause()", e);
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();

		LOG(LL.V, "DeviceList onStop...");
		
		// Below API 25, leaving with IsHomeKey still true kills the process. Screens opened from
		// here clear IsHomeKey first, and DontKillProcess spares exactly one stop. From API 25 on,
		// HomeWatcher is started in onResume and stopped in onPause instead.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1 && IsHomeKey)
		{
			if(DontKillProcess){
				DontKillProcess = false;
			} else{
				PelmetraLib.KillMyProcess();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if(SettingsPanelShow)
		{
			clickEagleEyesSettings();

		} else if (enEditFlag)
		{
			if(isGestureOperation && dragListView != null){
				dragListView.touchUP(0);
			}
			
			clickEditBtn();
			
		} else {
			// Touch and scroll state is reset so an unfinished gesture does not carry past the
			// back press.
			if(isGestureOperation && TouchItemIndex > -1){
				ScrollDownY = 0;
				ScrollDownX = 0;
				DoingScrollDown = false;
				ScrollToRefresh = false;
				touchEditFlag = true;
				touchShowItemCmdList = false;
				
				contentTouchUp();
				TouchItemIndex = -1;
			}
			
			// In group 1, back climbs one folder until the path is empty.
			if (GroupKey == 1 && !CurrentFolderPath.equals(""))
			{
				UpLevelFolder();
				
			} else {
				if(HD_MODE)
				{
					if(mHD!=null)
					{
						// The HD view may consume the back press itself.
						if(mHD.doBackPressed())
							return;
					}
				}
				
				// A second press within 2000 ms exits. Otherwise a toast is shown and a background
				// thread clears the flag after 2 seconds.
				if(DoubleBackPress){
					super.onBackPressed();
				}else{
					String msg = String.format(getString(R.string.backExit), getString(R.string.app_name));
					PelmetraLib.showToast(mContext, msg);
					DoubleBackPress = true;
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								DoubleBackPress = false;
							} catch (Exception e) {}
						}
					}).start();
				}
			}
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			LOG(LL.V, "DeviceList onDestroy...");
			showLoadingDialog(false);
			// oo is static, so this clears the list for every instance. The pending polling
			// callbacks are removed next.
			oo = null;
			if (mUI_Handler != null)
				mUI_Handler.removeCallbacks(PollingDeviceListRunnable);
			if (mThreadHandler != null)
				mThreadHandler.removeCallbacks(PollingPushToRefreshRunnable);
			if(mWiFiHandler != null)
				mWiFiHandler.removeCallbacks(PollingWiFiEnableToBroadcastRunnable);
			
			if(HD_MODE)
			{
				if(mHD!=null)
				{
					mHD.onDestroy();
				}
			}
			
			// The static RUNING flag and listCtx entry are cleared so a later instance starts
			// fresh.
			RUNING = false;
			listCtx.remove(mContext);
			
			if(networkService != null && networkCallBack != null){
				networkService.unregisterNetworkCallback(networkCallBack);
			}
			
		} catch (Exception e) {
			PelmetraLib.ELog(this, "onDestroy()", e);
		}
	}
	
	/**
	 * An IllegalArgumentException from dismiss is ignored. The reference is dropped anyway, so the
	 * next show builds a new dialog.
	 */
	private void showLoadingDialog(boolean show){
		if(show){
			if(loadingDialog == null){
				loadingDialog = PelmetraLib.NewProgressDialog(this);
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		}else{
			if(loadingDialog != null){
				try{
					loadingDialog.dismiss();
				}catch(IllegalArgumentException e){}
				loadingDialog = null;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		LOG(LL.V, "DeviceList finish()...");
	}

	public void clickHdButton(View view){
		if(HD_MODE)
		{
			if(mHD!=null)
				mHD.clickButton(view);
		}
	}
	
	public void TurnOffMic(){
		mHD.handlerTurnOffMic.sendEmptyMessage(0);
	}
	
	public void SetNattTransferInfo(String uuid, long rKB, long sKB, long totalKB, int connType){
		if(mHD!=null && mHD.mLive != null){
			mHD.mLive.setNattTransferInfo(uuid, rKB, sKB, totalKB, connType);
		}
	}
	
	private void HdPushLogGoLive(){
		if(HD_MODE && mHD!=null){
			LiveOO o = PelmetraLib.getLiveOO();
			if(o == null)
				return;
			
			mHD.HdPushToLiveLogin(o);
		}
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
			LOG(LL.V, "onCreateOptionsMenu...");

			// These item ids 1 to 6 must match the cases in onOptionsItemSelected.
			menu.add(0, 1, 0, R.string.app_info);
			menu.add(0, 2, 0, R.string.config);
			menu.add(0, 3, 0, R.string.EaZy);
			if (SupportUpload == true)
				menu.add(0, 4, 0, R.string.Upload);

			if (SupportExport == true)
				menu.add(0, 5, 0, R.string.export);

			menu.add(0, 6, 0, R.string.media);
			
		} catch (Exception e) {
			PelmetraLib.ELog(this, "onCreateOptionsMenu()", e);
		}

		return true;
	}

	public void showEagleEyesInfo() {
		// Opening another screen is not treated as a home key press in onStop.
		IsHomeKey = false;
		Intent i = new Intent(this, EagleEyesHelp.class);
		startActivity(i);
	}
	
	private void clickEagleEyesSettings(){
		if(SupportSettings)
		{
			if (enEditFlag && (!SettingsPanelShow || !SettingsPanelShow))
				clickEditBtn();
			
			ibSettings.setImageResource(R.drawable.header_settings_s);
			int sc = sc(72);
			// With sc = sc(72): when hidden, the body gets margins (0, -sc) and slides in from -sc
			// to 0. When shown, it gets margins (-sc, 0) and slides from sc to 0.
			float fromX = SettingsPanelShow ? sc : -sc;
			float toX = SettingsPanelShow ? -sc : 0;
			float toX_c = SettingsPanelShow ? 0 : -sc;
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					 LinearLayout.LayoutParams.MATCH_PARENT,
					 LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.weight = 1;
			llp.setMargins((int) toX, 0, (int) toX_c, 0);
			llAllBody.setLayoutParams(llp);
	
			TranslateAnimation ta = new TranslateAnimation(fromX, 0, 0, 0);
			ta.setDuration(300);
			ta.setAnimationListener(new TranslateAnimation.AnimationListener() {
				public void onAnimationStart(Animation animation) { }
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationEnd(Animation animation) {
					// The state only flips when the 300 ms animation ends, so a call during the
					// animation still sees the old state.
					SettingsPanelShow = !SettingsPanelShow;
					if(!SettingsPanelShow)
						ibSettings.setImageResource(R.drawable.header_settings);
					
					// On TV the settings rows can take focus only while the panel is open.
					if(TV_DEVICE){
						llSetInfo.setFocusable(SettingsPanelShow);
						llSetConfig.setFocusable(SettingsPanelShow);
						llSetEaZy.setFocusable(SettingsPanelShow);
					
						llSetImport.setFocusable(SettingsPanelShow);
						llSetExport.setFocusable(SettingsPanelShow);
						llSetMedia.setFocusable(SettingsPanelShow);
					}
				}
			});
			llAllBody.startAnimation(ta);
		}
		else{
			// Without settings support, the button opens the info screen instead.
			showEagleEyesInfo();
		}
	}

	private void refresh(){
		try {
			chkNetworkOk();
			
			// update button status
			if(isUpdateBtnStatus){
				updBtnStatus(0);
			}

			// GET LiveObject...
			loadDevList();

		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "refresh()", e);
		}catch (Exception e) {
			PelmetraLib.ELog(this, "refresh()", e);
		}
	}

	public void GoMedia(){
		IsHomeKey = false;
		Intent i=new Intent(this, GridActivity.class);
		startActivity(i);
	}
	
	public void GoSysConfig(boolean EaZy) {
		IsHomeKey = false;
		if (EaZy) {
			handleCloudLogout = false;
			DeviceConfigEZ.parentActivity = this;
			Intent i = new Intent(this, DeviceConfigEZ.class);
			startActivity(i);
		} else {
			Intent i = new Intent(this, DeviceConfig.class);
			startActivity(i);
		}
	}
	
	/**
	 * Runs once until GoSysConfig(true) resets handleCloudLogout. The flag stays set even when
	 * TryLoginFlag stops the work.
	 */
	public void onCloudLogout(){
		if(handleCloudLogout)
			return;
		handleCloudLogout = true;
		
		if (oo != null && oo.length > 0) {
			if(TryLoginFlag)
				return;

			for(int p=0 ; p<oo.length;p++){
				// The push flags are strings compared with "true". Only cloud entries with one of
				// them on get Push_Remove, but every entry loses its channel title and
				// connect-type prefs.
				if(oo[p].IsCloud && (oo[p].PushVideoEnable.equals("true") || oo[p].PushStatusEnable.equals("true"))){
					tmpMachineName = Base64CoderPush.encodeString(arrTitle[p]);
					Push_Remove(oo[p].MAC);
				}
				
				PelmetraLib.removeChannelTitlePref(mContext, oo[p].uniqueId);
				PelmetraLib.removeHostnameConnectTypePref(mContext, oo[p].uniqueId);
			}
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		try {
			switch (item.getItemId()) {
			case 1: { showEagleEyesInfo(); break; }
			case 2: { GoSysConfig(false); break; }
			case 3: { GoSysConfig(true); break; }
			case 4: { UploadXmlChoose(); break; }
			case 5: { 
				// Export is offered only when there is at least one normal list entry.
				if(NormalListNum > 0){
					dialogMultipleSelectToExport(true);
				}
				break;
			}
			case 6: { GoMedia(); break; }
			}

		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "onOptionsItemSelected()", e);
		}catch (Exception e) {
			PelmetraLib.ELog(this, "onOptionsItemSelected()", e);
		}
		
		return true;
	}
}

package push.lite.pelmetra.com;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.widget.HomeWatcher;
import java.util.ArrayList;

/**
 * Device list screen. It loads devices from preferences and, when logged in, from the cloud
 * address book, and it runs background polling on its own "device" thread.
 */
public class DeviceList 
    extends DeviceListEdit
	implements TypeDefine, TypeDefineAVC
{
	public static MultiDevItemOO 	moo[];
	private boolean SupportMultiDev = true;
	private int GroupKey = 0;
	private Handler	mUI_Handler = new Handler();
	private boolean IsHomeKey = true;
	private HomeWatcher mHomeWatcher;
	public 	static	boolean	RUNING = false;
    public 	static String[] DevRegPelmetra = new String[MAX_ITEM_NUM];
	Handler updateDevListHandler;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

    private com.pelmetra.NATT.NATTJNILib mNATT;
    private HandlerThread mThread;
    private Handler mThreadHandler;
    
    private Handler mWiFiHandler;
    
	private ReceiptGetKeyTask receiptGetKeyTask;

	public static ArrayList<Context> listCtx = new ArrayList<Context>();
	private Context mContext;
	private RelativeLayout rlFolderTileBar;
	private TextView tvFolderBackBtn, tvFolderTitle;
	private static String CurrentFolderPath = "";
    
	private static boolean NetworkAvailableFlag = false;
	public static boolean ListReloadFlag = true;

	public static boolean isGestureOperation = false;
	public static int windowInsetsRight = 0;
	public static int windowInsetsLeft = 0;
	public static int DisplayMetricsWidth = 0;
	public static int DisplayMetricsHeight = 0;
	public static boolean isShowWarningNotification = false;
	public static boolean isSupportDeviceListSorting = false;
	public static boolean isNeedDeviceListSorting = false;
	public static boolean isShowWarningEaZyAuthFailure = false;
    
    private Vibrator mVibrator;
        
    private int MP;
	private int WC;
    
	private String SDCardDir ;
	private float Scale;

	private ImageView ivDevAdd;
	private LinearLayout llContentList;

    private SharedPreferences settings;
    private String pref_device_list;
    
    private DeviceListEdit.DeviceListEditCallback callback;
    
    public int editSelectedIndex;
    public static LiveOO[] oo;
    private ArrayList<Integer> listGetArm;
   
    private ProgressDialog loadingDialog;
    
    private boolean HasCloudDevice;
    private boolean HasEzLogin;
    private boolean CheckSyncResponseBack;
    private boolean ShowEzSyncTag;
    
    private SyncAddressBookTask syncAddressBookTask;    
    private String PrefCloudDevListBackup;
    private CloudManager cloudManager;

    private Runnable CheckSyncResponseBackRunnable;
    int TimerCnt;
    private Runnable PollingDeviceListRunnable;
    private Runnable PollingWiFiEnableToBroadcastRunnable;
    private Runnable PollingPushToRefreshRunnable;
    
	private void LOG(LL level, String msg)
	{
		PelmetraLib.LOG(level, "CloudList", msg);
	}
	/**
	 * Shorthand for debug-level logging under the "CloudList" tag.
	 */
	private void LOG(String msg)
	{
		PelmetraLib.LOG(LL.D, "CloudList", msg);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LOG(LL.V, "DeviceList onCreate...");
		try
		{
	        PelmetraLib.deleteUUIDDuplicateFromPref(this);
			// Read before the push reset further down, which clears this preference so the reset
			// runs only once per install.
			EagleEyes.ResetFcmInstanceID =
			getSharedPreferences("EAGLEEYES_LITE_PREF", 0).getBoolean("PELMETRA_FCM_RESET_INSTANCE_ID", true);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
				mHomeWatcher = new HomeWatcher(this);
				mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
					@Override
					public void onHomePressed() {
						LOG(LL.V,"DeviceList onHomePressed");
					}
					@Override
					public void onHomeLongPressed() {
						LOG(LL.V,"DeviceList onHomeLongPressed");
					}
				});
			}
	        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
			
			// Window features must be requested before setContentView, which is why this precedes
			// the layout call.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if(PelmetraLib.SDK_API_35){
				setTheme(R.style.MobileActEmpty);
			}
			PelmetraLib.SetStatusBarBgColor(DeviceList.this);
			
		    MP = FrameLayout.LayoutParams.MATCH_PARENT;
			WC = FrameLayout.LayoutParams.WRAP_CONTENT;
			mContext = this;
			
			// Tablets get the HD layout locked to landscape; everything else is locked to
			// portrait.
			HD_MODE = PelmetraLib.isTablet(mContext) ? true : false;
			TV_DEVICE = PelmetraLib.isTvDevice(mContext);
			
			setContentView(	(HD_MODE) ? R.layout.device_list_hd : R.layout.device_list_content);
	        if(HD_MODE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
	        else{
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }

			
			PelmetraLib.ResetLogCnt();
			
	        networkService = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(networkService != null && Build.VERSION.SDK_INT >= 24)
	        {
	            networkService.registerDefaultNetworkCallback(networkCallBack);
	        }
	        
	        mNATT = NATTJNILib.getInstance(mContext);
	        // RUNING and listCtx are static, so they are visible to other screens while this
	        // activity is alive.
	        RUNING = true;
	        listCtx.add(DeviceList.this);
	        mThread = new HandlerThread("device");
	        mThread.start();

	        // Both handlers share one looper, so their runnables run one at a time on the "device"
	        // thread, never on the UI thread.
	        mThreadHandler = new Handler(mThread.getLooper());
	        mWiFiHandler   = new Handler(mThread.getLooper());
			settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
			PelmetraLib.updatePref(settings);
			String group_type = settings.getString("GROUP_TYPE", "");
			// A missing group type counts as 0. A non-numeric value makes parseInt throw, which is
			// caught below and closes the screen.
			if("".equals(group_type))
				group_type = "0";
			GroupKey = Integer.parseInt(group_type);
			// Group 3, the multi-device view, is not offered in HD mode and falls back to 0.
			if(HD_MODE && GroupKey == 3)
				GroupKey = 0;
			
			PrefCloudDevListBackup = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
			
			Scale = getResources().getDisplayMetrics().density;
			PelmetraLib.scale = Scale;
			loadingDialog = PelmetraLib.NewProgressDialog(mContext);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);

			SDCardDir = PelmetraLib.getRootDir(mContext);
			// Flips the view half a turn around its centre in 250 ms. setFillAfter keeps it
			// flipped once the animation ends.
			mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mFlipAnimation.setDuration(250);
			mFlipAnimation.setFillAfter(true);
			mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mReverseFlipAnimation.setDuration(250);
			mReverseFlipAnimation.setFillAfter(true);
			
			ListReloadFlag = true;
			prepareEditCallback();
			// Live mode 2 is used for HD, 1 otherwise; onStart sets it again on every return to
			// this screen.
			if(mNATT != null) mNATT.setLiveMode((HD_MODE) ? 2 : 1);
			mVibrator=(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
	        chkNetworkOk();
	        if(EagleEyes.ResetFcmInstanceID)
	        {
	        	ResetAllPush();
	        	ResetAllCloudPush();
	        	// commit() writes synchronously, so the flag is stored before the in-memory copy
	        	// is cleared.
	        	settings.edit().putBoolean("PELMETRA_FCM_RESET_INSTANCE_ID", false).commit();
	        	EagleEyes.ResetFcmInstanceID = false;
	        }

	        DevRegPelmetra = Push_Prefs.getRegPelmetra(this);
	        showDevRegPelmetra();
			
	        if(EagleEyes.IsOemNeutral){
				PelmetraOEM.SetColor(findViewById(R.id.llHeaderBar));
				PelmetraOEM.SetColor(findViewById(R.id.llTailBar));
				PelmetraOEM.SetColor(findViewById(R.id.llSettings));
	        }
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			DisplayMetricsWidth = dm.widthPixels;
			DisplayMetricsHeight = dm.heightPixels;

			if(Build.VERSION.SDK_INT >= 29) {
				final View rootView = this.getWindow().getDecorView();
				rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
					@Override
					public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
						if (insets != null) {
							if (insets.getSystemGestureInsets() != null) {
								// Half of each gesture inset is stored. Gesture navigation is
								// assumed only when both edges report one, and nothing here sets
								// the flag back to false.
								windowInsetsRight = insets.getSystemGestureInsets().right / 2;
								windowInsetsLeft = insets.getSystemGestureInsets().left / 2;
								if (windowInsetsRight > 0 && windowInsetsLeft > 0) {
									DeviceList.isGestureOperation = true;
								}
							}
						}
						return v.onApplyWindowInsets(insets);
					}
				});
			}
			
			if(!EagleEyes.IsOEM){
				new CheckNewVersion(this); //Check for new app
			}
			
			SharedPreferences prefConsumeResult = mContext.getSharedPreferences(
					"CLOUD_CONSUME_RESULT", 0);
			int count = prefConsumeResult.getInt("count", 0);
			// A positive count means stored purchase results are waiting, so a key request is
			// started for them.
			if(count > 0){
				receiptGetKeyTask = new ReceiptGetKeyTask();
				PelmetraLib.executeAsyncTask(receiptGetKeyTask, new String[] { "1" });
			}
			
			// Sorting is offered only in the Plus build with English as the device language, and
			// applied only when the preference is "true".
			if(EagleEyes.IsPlusVersion && PelmetraLib.isMobileLanguage(this, "eng"))
			{
				isSupportDeviceListSorting = true;
				if(settings.getString("DEVICE_LIST_SORTING", "").equals("true")){
					isNeedDeviceListSorting = true;
				}
			}
		}
        catch(RuntimeException e){
            PelmetraLib.ELog(this, "onCreate()",e);
            finish();
        }
        catch(Exception e){
            PelmetraLib.ELog(this, "onCreate()",e);
            finish();
        }
	}
	public static boolean HD_MODE = false;
	public static boolean TV_DEVICE = false;
	private void prepareEditCallback()
	{
		callback = new DeviceListEditCallback() {
			@Override
			public void movedDeviceList() {
				loadDevList();
			}
			@Override
			public void gotoDeviceDetailForm(int index) {
				if( index < 0 )
					return;
				
				// In multi-device mode the position indexes moo directly; positions out of range
				// are ignored.
				if(SupportMultiDev && GroupKey==3)
				{
					if(null==moo)
						return;
					
					if(index>=moo.length)
						return;
					
					MultiDevDetail.EditFlag = true;
					PelmetraLib.setMultiDevItemOO(moo[index]);
					IsHomeKey = false;
					startActivity(new Intent(mContext, MultiDevDetail.class));
				}
				else
				{
					updateEditSelectIndex(index);
					GetListSelectedIndex();
					if(oo[editSelectedIndex].IsFolder){
						dialogRenameFolder();
					}else{
						goDeviceDetailForm();
					}
				}
			}
			
			@Override
			public void deleteDeviceList(int delIndex, int toggleIndex) {
				try {
					delSingleConfirm(delIndex, toggleIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void deleteMultiDev(int delIndex, int tgPosition) {
				delMultiDevConfirm(delIndex, tgPosition);
			}
        };
        setDeviceListEditCallback(callback);
	}
	private void updateEditSelectIndex(int selectIndex){

		// With cloud devices, or when not grouped by folder, the shown position is already the
		// stored one.
		if(HasCloudDevice || GroupKey != 1){
			editSelectedIndex = selectIndex;			
			return;
		}
		
		// Skip devices outside the current folder to map the shown position to the stored one
		String[] dbDevArray = pref_device_list.split("###KELVIN###");
		
		int hideCount = 0;
		// Starts at 1 because the text before the first separator holds no device record. Only
		// records before selectIndex are counted.
		for(int i=1;i<dbDevArray.length;i++){
			String[] devStrArray = dbDevArray[i].split("@@@KELVIN@@@");
			
			if(i-1 == selectIndex){
				editSelectedIndex = selectIndex - hideCount;
				break;
			}
			
			// Field 13 is the folder path; a record with 13 fields or fewer belongs to the root.
			// For example, with selectIndex 3 and one of records 0 to 2 in another folder, the
			// result is 2.
			if((devStrArray.length <= 13 && CurrentFolderPath.equals("")) 
					|| (devStrArray.length > 13 && CurrentFolderPath.equals(devStrArray[13]))){
				
			}else{
				hideCount++;
			}
		}
	}
	private ConnectivityManager networkService;
	private final ConnectivityManager.NetworkCallback networkCallBack;
	
	private void chkNetworkOk()
	{
        try
        {
            // When the network is down the phone vibrates for 100 ms and the flag is cleared; the
            // flag then suppresses cloud sync and its error alert.
            if(!PelmetraLib.isNetworkAvailable(this)){
                mVibrator.vibrate(100);
                NetworkAvailableFlag = false;
                PelmetraLib.NewAlertDialogBuilder(DeviceList.this)
                 .setIcon(R.drawable.ic_dialog_alert_holo_light)
                 .setTitle(R.string.alert)
                 .setMessage(R.string.networkBad)
                 .setPositiveButton(android.R.string.ok, new
                        DialogInterface.OnClickListener()  {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
            }else{
                NetworkAvailableFlag = true;
            }
        }
        catch(RuntimeException e){
            PelmetraLib.ELog(this, "chkNetworkOk()",e);
        }
        catch(Exception e){
            PelmetraLib.ELog(this, "chkNetworkOk()",e);
        }
	}
	private void showWarningDialog(int stringId)
	{
        try
        {
            PelmetraLib.NewAlertDialogBuilder(DeviceList.this)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.alert)
                    .setMessage(stringId)
                    .setPositiveButton(android.R.string.ok, new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .show();
        }
        catch(RuntimeException e){
            PelmetraLib.ELog(this, "showWarningDialog()",e);
        }
        catch(Exception e){
            PelmetraLib.ELog(this, "showWarningDialog()",e);
        }
	}
	@Override
	protected void onStart() {
		super.onStart();
		LOG(LL.V, "DeviceList onStart...");
        try
        {
            LOG(LL.V, "on start! ListReloadFlag="+ ListReloadFlag);
            if(isShowWarningEaZyAuthFailure){
                isShowWarningEaZyAuthFailure = false;
                PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.eazy_auth_fail_and_logout));
            }

            if(mNATT != null) mNATT.setLiveMode((HD_MODE) ? 2 : 1);
            // Reloading happens once per request; other code sets the static flag to ask for the
            // next reload.
            if(ListReloadFlag) {
                loadDevList();
                ListReloadFlag = false;
            }
            if(PelmetraLib.SDK_API_33){
                if(isShowWarningNotification) {
                    // At most one warning is shown, and only if some device has video or status
                    // push enabled.
                    for (int i = 0; i < oo.length; i++) {
                        if (oo[i].PushVideoEnable.equals("true") || oo[i].PushStatusEnable.equals("true")) {
                            showWarningDialog(R.string.msg_notification_permission_deny);
                            break;
                        }
                    }
                }
            }
        }
        catch(RuntimeException e){
            PelmetraLib.ELog(this, "onStart()", e);
        }
        catch(Exception e){
            PelmetraLib.ELog(this, "onStart()", e);
        }
	}

	private void loadDevList() {
		int syncFlag = 0;
		HasCloudDevice = false;
		
		HasEzLogin = "logined".equals(PelmetraLib.pref_cloud_login_status);
		// No sync while browsing inside a folder
		syncFlag = (HasEzLogin && !(GroupKey == 1 && !CurrentFolderPath.equals("")))  ? 1 : 0;	
		
		oo = null;
		listGetArm = new ArrayList<Integer>();
		// Pending polls are removed first so the posts in updateDevList do not pile up on repeated
		// reloads.
		if(null != mUI_Handler)
			mUI_Handler.removeCallbacks(PollingDeviceListRunnable);
		if(null != mThreadHandler)
			mThreadHandler.removeCallbacks(PollingPushToRefreshRunnable);
		if(null != mWiFiHandler)
			mWiFiHandler.removeCallbacks(PollingWiFiEnableToBroadcastRunnable);
		if(	syncFlag != 0 
				&& NetworkAvailableFlag) {//refresh devices EZ net 
			// EZ_SYNC_PROCESS
			// show ez sync
			if(ShowEzSyncTag)
			((TextView) findViewById(R.id.tvListTileEZSync)).setVisibility(View.VISIBLE);
			
			CheckSyncResponseBack = false;
			LOG("CheckSyncResponseBackRunnable... Go~~~000");
        	// Restarts a 40-second timer that checks whether the sync answered.
        	mUI_Handler.removeCallbacks(CheckSyncResponseBackRunnable);
        	mUI_Handler.postDelayed(CheckSyncResponseBackRunnable, 40 * 1000);
			syncAddressBookTask = new SyncAddressBookTask();
			PelmetraLib.executeAsyncTask(syncAddressBookTask, new String[] { "" });
			LOG("CheckSyncResponseBackRunnable... Go~~~111");
		}
		
		if(syncFlag != 0){
			// Runs whenever sync applies, even offline: it loads cloud info without an alert and
			// decides HasCloudDevice before the list is built.
			ShowFailedSync(false);
		}
		updateDevList();
	}
	private void ShowFailedSync(boolean showAlert){
		if(NetworkAvailableFlag && showAlert)
			PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.sync_cloud_server_err);
		cloudManager = new CloudManager(mContext);
		HasCloudDevice = cloudManager.SetCloudInfo(null);		
	}
	private String getCloudSyncTime(){
		// Always "0".
		return "0";
	}
	private void updateDevList() 
	{
        try
        {
            sortDeviceList();
            getPreviewPref();
            TimerCnt = 0;
            getPrefDeviceList();
            // An empty stored list with no cloud device shows the empty layout. Push refresh
            // starts after 1 s and the Wi-Fi broadcast check after 2 s.
            if("".equals(pref_device_list) && !HasCloudDevice) {

                createListBackLayout();
                LOG(LL.V, "removeAllViewsInLayout()");
                llContentList.removeAllViewsInLayout();
                LOG(LL.V, "removeAllViews()");
                llContentList.removeAllViews();
                ivDevAdd.setBackgroundResource(R.drawable.device_add);
                mThreadHandler.postDelayed(PollingPushToRefreshRunnable, 1000);
                mWiFiHandler.postDelayed(PollingWiFiEnableToBroadcastRunnable, 2000);

                // Multi-device mode still builds its items even when no single device is stored.
                if (SupportMultiDev && GroupKey == 3) {
                    createListItems();
                } else {
                    setContentListPadding(sc(192));
                    showListNoItem();
                }
            }else{
                createListBackLayout();
                displayBarLayout();
                updDevListData();
                // The list is drawn through the handler rather than directly.
                updateDevListHandler.sendEmptyMessage(0);

            }
        }
        catch(RuntimeException e){
            PelmetraLib.ELog(this, "updateDevList()", e);
        }
        catch(Exception e){
            PelmetraLib.ELog(this, "updateDevList()", e);
        }
	}
    private void displayBarLayout(){
    	try
    	{
	    	if(GroupKey == 1 && !CurrentFolderPath.equals("")){
	    		rlFolderTileBar.setVisibility(View.VISIBLE);
	    		
	    		String backName = "";
	    		String folderPath = "";
	    		// Folder levels are joined with "%%%KELVIN%%%". For "A%%%KELVIN%%%B" the back
	    		// button reads "A" and the title "B"; a single level shows "root" as the back
	    		// label.
	    		String[] splitFolderPath = CurrentFolderPath.split("%%%KELVIN%%%");
	    		if(splitFolderPath.length <= 1){
	    			backName = "root";
	    			folderPath = splitFolderPath[0];
	    		}else{
	    			backName = splitFolderPath[splitFolderPath.length - 2];
	    			folderPath = splitFolderPath[splitFolderPath.length - 1];
	    		}
	    		tvFolderBackBtn.setText(backName);
	    		tvFolderTitle.setText(folderPath);
	    	}else{
	    		rlFolderTileBar.setVisibility(View.GONE);
	    	}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    

    }
}

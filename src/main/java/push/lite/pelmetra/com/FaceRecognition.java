/*
 * Shows and edits the face-recognition setup of the device at liveOO.URI, using plain HTTP
 * requests to its Config.cgi and Face.cgi endpoints, and manages the enrolled users and their
 * photos. On create, GetFaceRecogTask fetches the settings and keeps the raw text in mStrResult.
 * updateFaceRecog parses that text into the controls, then refreshList fetches the user list,
 * which updatePhotoBase turns into rows whose thumbnails are loaded one after another by
 * startGetPhotoImage and showPhotoImage. Photos are added by a multipart upload from the phone
 * camera or gallery, or by an IP-camera capture session; a Handler then polls the user record
 * every second until its photo count grows. The static sPhotoBaseOO holds the user open in the
 * detail dialog and is read by the upload, poll and delete tasks, while AddModeFlag, IPCamAddFlag
 * and PollingFlag decide which branch their results take.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmetra.widget.CaptureCameraMain;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FaceRecognition extends Activity implements TypeDefine
{
	private Context mContext;
	/**
	 * Supplies the host (URI) and Basic credentials (LoginAuth) used by every request in this
	 * class, plus IsCamAlarmOut for the alarm-out rows.
	 */
	private LiveOO liveOO;
	/**
	 * Raw text of the last config read that passed the error check; updateFaceRecog re-parses it,
	 * so CancelConfig can put every control back to the loaded values.
	 */
	private String mStrResult;
	private ProgressDialog loadingDialog;
	private FaceRecognition_Dialog myDialog;
	private FaceRecognition_IPCam myIPCam;
	private FaceRecognition_Detection_Dialog myDetectDialog;
	/**
	 * True while the detail dialog is creating a user (set by clickAddBtn) and false while it
	 * edits one (clickListItem); uploads and IP-camera captures then use action=new instead of
	 * action=add&userID, and the UID the device returns replaces sPhotoBaseOO.UID.
	 */
	public boolean AddModeFlag = false;
	/**
	 * Set by the polling task once a photo has landed for a newly created user.
	 */
	public boolean AddOkFlag = false;
	/**
	 * Marks that the photo being added comes from the IP-camera capture, so polling reports
	 * success or failure to myIPCam and sends quit on failure; refreshList clears it.
	 */
	public boolean IPCamAddFlag = false;
	/**
	 * Kept in the same order as myItemView, so one row index picks both the record and its view.
	 */
	private List<PhotoBaseOO> listPhotoBaseOO;
	/**
	 * While true, clickAddImage skips the source choice and goes straight to IP-camera capture.
	 */
	static boolean IsOnlyFromIPCam = true;
	private static int MaxUser = 100;			// maximum user count, updated from the device config
	public static int MaxPhoto = 5;				// maximum photo count per user, updated from the device config
	/**
	 * myDisplay is a comma list of enabled overlay codes or "NONE". The first entry of
	 * myDisplayList is skipped, so list entry i matches slot i-1 of bDisplayChecked and
	 * sDisplayArr. That is why DisplayListCnt is the entry count minus one: the default list has
	 * five entries and four slots.
	 */
	private String myDisplay = "NAME";
	private String myDisplayList = "NONE,NAME,SIMILARITY,SQUARE,REGION";
	private int DisplayListCnt = 4;
	private boolean[] bDisplayChecked = new boolean[DisplayListCnt];
	private String[] sDisplayArr = new String[DisplayListCnt];
	/**
	 * Choices offered by the interval picker; the chosen text is sent unchanged as
	 * VideoAnalytics.FR.Interval.
	 */
	private String[] IntervalArr = {"50","100","150","200","250","300","350","400","450","500"}; 
	/**
	 * Request codes for startActivityForResult; REQUEST_IMAGE_IPCAM does not reach
	 * onActivityResult, since that source opens a dialog instead of an activity.
	 */
	private final static int REQUEST_IMAGE_CAPTURE = 101;
	private final static int REQUEST_IMAGE_GALLERY = 102;
	private final static int REQUEST_IMAGE_IPCAM = 103;
	/**
	 * Longest side in pixels that photos are scaled toward before upload.
	 */
	private final static int MAX_IMAGE_DIMENSION = 640;
	/**
	 * Row views indexed like listPhotoBaseOO; reallocated in updateFaceRecog once MaxUser is read,
	 * so the number of slots tracks the device limit.
	 */
	private View[] myItemView = new View[MaxUser];

	private ImageView ivBack, ivInfoMore, ivFrLedEnableMore, ivDevEdit;
	private LinearLayout llHeaderBanner, llContentTitle, llBottomBar, llSingleTitleBar, llDevAdd, llDevEdit;
	private LinearLayout llWhiteListAlarmOut, llBlackListAlarmOut, llVisitorListAlarmOut;
	private LinearLayout llContentList;
	private ScrollView svContentList, svMoreSettingBar;
	private TextView tvHeaderTitle, tvFaceRecogEnable, tvFaceRecogDisplay, tvDetectInterval, tvDevEdit, tvStatusTitle;
	private ToggleButton tbFaceRecogEnable, tbFrLedEnable;
	private ToggleButton tbWhiteListPushEn, tbWhiteListHttpEn, tbWhiteListRecordEn, tbWhiteListAlarmOutEn;
	private ToggleButton tbBlackListPushEn, tbBlackListHttpEn, tbBlackListRecordEn, tbBlackListAlarmOutEn;
	private ToggleButton tbVisitorListPushEn, tbVisitorListHttpEn, tbVisitorListRecordEn, tbVisitorListAlarmOutEn;
	private Button btnCancel, btnSave;
	private Button btnDetectionEdit;
	/**
	 * Next row whose thumbnail is requested; updatePhotoBase sets it to 1 after starting row 0,
	 * and showPhotoImage advances it.
	 */
	private int indexGetPhotoImage = 0;
	/**
	 * Selects the layout showFaceRecogLayout shows: false for the user list, true for the settings
	 * panel.
	 */
	private boolean MoreSettingFlag = false;
	/**
	 * Gate read by PollingGetFaceUidHandler; clearing it stops the polling loop at its next tick.
	 */
	private boolean PollingFlag = false;
	/**
	 * Set when leaving for the event log, so onDestroy does not open the live view.
	 */
	private boolean SwitchFaceBtn = false;
	/**
	 * Load-once flags: the first tap on each settings icon fetches from the device, and later taps
	 * reopen the dialog with the cached object or values.
	 */
	private boolean GetLedScrollerFlag = false;
	private boolean GetHttpFlag = false;
	private boolean GetAlarmOutFlag = false;
	/**
	 * Cached alarm-out values shown in the dialog until GetListAlarmOutTask or SaveAlarmOut
	 * replaces them.
	 */
	private String AlarmOutActive = "HIGH";
	private String AlarmOutDuration = "800";
	/**
	 * Edit mode, which shows a delete button on each row; checkEditBtn carries it over to rows
	 * rebuilt by a reload.
	 */
	private boolean enEditFlag = false;
	/**
	 * Multipart boundary; the Content-Type header and the body delimiters in UpgradeToServerTask
	 * must use this same value.
	 */
	private static final String DEFINE_BOUNDARY = "AsCg5yKK";
	/**
	 * One-shot, so a touch outside the window calls finish at most once.
	 */
	private boolean TouchOutsizeToClose = true;
	/**
	 * Read on create and on finish to choose a slide or a fade; onCreate resets it to true, so a
	 * caller that sets false affects only one entry.
	 */
	public static boolean showAnimation = true;
	
	private void LOG(LL level, String message) { PelmetraLib.LOG(level, "FaceRecog", message); }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Picks the entry transition, then resets showAnimation so the next launch slides unless a
		// caller clears it again.
		if (showAnimation){
			PelmetraLib.TranslateAnimation(this, true);
		}else{
			PelmetraLib.TranslateAnimationFade(this);
		}
		showAnimation = true;
		mContext = this;
		liveOO = PelmetraLib.getLiveOO();
		
	    // requestWindowFeature must run before setContentView; Android throws if it comes after.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.face_recog);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				finish();
 			}
		});
        
        // The three helper dialogs are built once and reused for every open; the IP-camera and
        // detection dialogs also get the same liveOO.
        myDialog = new FaceRecognition_Dialog(FaceRecognition.this);
        myIPCam = new FaceRecognition_IPCam(FaceRecognition.this, liveOO);
        myDetectDialog = new FaceRecognition_Detection_Dialog(FaceRecognition.this, liveOO);
        tbFaceRecogEnable = (ToggleButton) findViewById(R.id.tbFaceRecogEnable);
        tvFaceRecogDisplay = (TextView) findViewById(R.id.tvFaceRecogDisplay);
        tvFaceRecogDisplay.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) { clickSetFaceRecogDisplay(); }
        });
        
        ivInfoMore = (ImageView) findViewById(R.id.ivInfoMore);
        ivInfoMore.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) { clickMoreSetting(); }
		});
        
        llHeaderBanner = (LinearLayout) findViewById(R.id.llHeaderBanner);
        tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
    	llContentTitle = (LinearLayout) findViewById(R.id.llContentTitle);
        svContentList = (ScrollView) findViewById(R.id.svContentList);
        llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);
        llSingleTitleBar = (LinearLayout) findViewById(R.id.llSingleTitleBar);
        svMoreSettingBar = (ScrollView) findViewById(R.id.svMoreSettingBar);
        tvFaceRecogEnable = (TextView) findViewById(R.id.tvFaceRecogEnable);
        
        tvDetectInterval = (TextView) findViewById(R.id.tvDetectInterval);
        tvDetectInterval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { clickSetDetectInterval(); }
		});
        
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { CancelConfig(); }
		});
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { SaveConfig(); }
		});
        btnDetectionEdit = (Button) findViewById(R.id.btnDetectionEdit);
        btnDetectionEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { clickDetectionEdit(); }
		});
        
        tbFrLedEnable = (ToggleButton) findViewById(R.id.tbFrLedEnable);
        ivFrLedEnableMore = (ImageView) findViewById(R.id.ivFrLedEnableMore);
        ivFrLedEnableMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { clickLedScroller(); }
		});
        
        // Each list's four toggles map one-to-one to the Push, HTTP, Record and AlarmOut keys read
        // in updateFaceRecog and written by SaveConfig.
        tbWhiteListPushEn = (ToggleButton) findViewById(R.id.tbWhiteListPushEn);
        tbWhiteListHttpEn = (ToggleButton) findViewById(R.id.tbWhiteListHttpEn);
        tbWhiteListRecordEn = (ToggleButton) findViewById(R.id.tbWhiteListRecordEn);
        tbWhiteListAlarmOutEn = (ToggleButton) findViewById(R.id.tbWhiteListAlarmOutEn);
        
        tbBlackListPushEn = (ToggleButton) findViewById(R.id.tbBlackListPushEn);
        tbBlackListHttpEn = (ToggleButton) findViewById(R.id.tbBlackListHttpEn);
        tbBlackListRecordEn = (ToggleButton) findViewById(R.id.tbBlackListRecordEn);
        tbBlackListAlarmOutEn = (ToggleButton) findViewById(R.id.tbBlackListAlarmOutEn);
        
        tbVisitorListPushEn = (ToggleButton) findViewById(R.id.tbVisitorListPushEn);
        tbVisitorListHttpEn = (ToggleButton) findViewById(R.id.tbVisitorListHttpEn);
        tbVisitorListRecordEn = (ToggleButton) findViewById(R.id.tbVisitorListRecordEn);
        tbVisitorListAlarmOutEn = (ToggleButton) findViewById(R.id.tbVisitorListAlarmOutEn);
        
        // updateFaceRecog shows or hides these three alarm-out rows together. The HTTP and
        // alarm-out icons wired below for the three lists all open the same dialog, which edits
        // the Notification.HTTP.* and Misc.External.DO.* keys; neither key set is per list.
        llWhiteListAlarmOut = (LinearLayout) findViewById(R.id.llWhiteListAlarmOut);
        llBlackListAlarmOut = (LinearLayout) findViewById(R.id.llBlackListAlarmOut);
        llVisitorListAlarmOut = (LinearLayout) findViewById(R.id.llVisitorListAlarmOut);
        ((ImageView) findViewById(R.id.ivWhiteListHttpMore)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { showHttpDialog(); }
		});
        ((ImageView) findViewById(R.id.ivBlackListHttpMore)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { showHttpDialog(); }
		});
        ((ImageView) findViewById(R.id.ivVisitorListHttpMore)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { showHttpDialog(); }
		});
        ((ImageView) findViewById(R.id.ivWhiteListAlarmOutMore)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { clickListAlarmOut(); }
		});
        ((ImageView) findViewById(R.id.ivBlackListAlarmOutMore)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { clickListAlarmOut(); }
		});
        ((ImageView) findViewById(R.id.ivVisitorListAlarmOutMore)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { clickListAlarmOut(); }
		});
        
        // The loading row stays until GetFaceRecogTask either rebuilds the list through
        // refreshList or shows the no-item row.
        llContentList = (LinearLayout) findViewById(R.id.llContentList);
        llContentList.removeAllViews();
        View mLoadingView = View.inflate(this, R.layout.rule_engine_list_loading, null);
        llContentList.addView(mLoadingView);
        llDevAdd = (LinearLayout) findViewById(R.id.llDevAdd);
        llDevAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { clickAddBtn(); }
        });
        llDevEdit = (LinearLayout) findViewById(R.id.llDevEdit);
        llDevEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	// Edit mode is not toggled while there are no rows to show delete buttons on.
            	if (listPhotoBaseOO == null || listPhotoBaseOO.size() <= 0)	return;
            	clickEditBtn();
            }
        });
        ivDevEdit = (ImageView) findViewById(R.id.ivDevEdit);
        tvDevEdit = (TextView) findViewById(R.id.tvDevEdit);
        tvStatusTitle = (TextView) findViewById(R.id.tvStatusTitle);
        
        // Starts the chain of config read, layout, user list and thumbnails; nothing else is
        // requested until the config read returns.
        startLoadData();
	}
	
	/**
	 * The 0 is a placeholder argument that GetFaceRecogTask ignores.
	 */
	private void startLoadData()
	{
		PelmetraLib.executeAsyncTask(new GetFaceRecogTask(), 0);
	}
	
    /**
     * Toggles between the list and the settings panel; used by the info icon, Cancel, a successful
     * Save and Back.
     */
    private void clickMoreSetting()
    {
    	MoreSettingFlag = !MoreSettingFlag;
    	showFaceRecogLayout();
    }
    
    /**
     * Hides the list views when the panel is shown and the reverse, and refreshes the enable label
     * from the toggle's current state.
     */
    private void showFaceRecogLayout()
    {
    	boolean mIsShowDetail = MoreSettingFlag;
        tvFaceRecogEnable.setText(tbFaceRecogEnable.isChecked() ? getString(R.string.faceEnable) : getString(R.string.close));
    	ivBack.setVisibility(mIsShowDetail ? View.GONE : View.VISIBLE);
        llHeaderBanner.setVisibility(mIsShowDetail ? View.GONE : View.VISIBLE);
        llContentTitle.setVisibility(mIsShowDetail ? View.GONE : View.VISIBLE);
        svContentList.setVisibility(mIsShowDetail ? View.GONE : View.VISIBLE);
        llBottomBar.setVisibility(mIsShowDetail ? View.GONE : View.VISIBLE);
        llSingleTitleBar.setVisibility(mIsShowDetail ? View.GONE : View.VISIBLE);
        svMoreSettingBar.setVisibility(mIsShowDetail ? View.VISIBLE : View.GONE);
        tvHeaderTitle.setVisibility(mIsShowDetail ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(mIsShowDetail ? View.VISIBLE : View.GONE);
        btnSave.setVisibility(mIsShowDetail ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Re-parsing mStrResult discards unsaved edits before the panel closes; with no loaded config
     * the controls keep their edits.
     */
    private void CancelConfig()
    {
    	updateFaceRecog();
    	clickMoreSetting();
    }
    
	/**
	 * Clears IPCamAddFlag, shows the loading row and refetches the user list; runs after the
	 * config load, after a user delete and after a Face.cgi update action.
	 */
	public void refreshList()
	{
		IPCamAddFlag = false;
        llContentList.removeAllViews();
        View LoadingView = View.inflate(this, R.layout.rule_engine_list_loading, null);
        llContentList.addView(LoadingView);
        PelmetraLib.executeAsyncTask(new GetFacePhotoBaseTask(), 0);
	}
	
    private void SaveConfig()
    {
    	// Every setting goes into one request, and each pair starts with "&" because
    	// SetFaceRecogTask appends the string to "?action=set". With the enable toggle on, display
    	// "NAME,SQUARE" and interval 200, the string begins
    	// "&VideoAnalytics.FR.Enable=ON&VideoAnalytics.FR.Display=NAME,SQUARE&VideoAnalytics.FR.Interval=200".
    	String SendParams = "&VideoAnalytics.FR.Enable=" + (tbFaceRecogEnable.isChecked() ? "ON":"OFF") 
    					  + "&VideoAnalytics.FR.Display=" + myDisplay
    					  + "&VideoAnalytics.FR.Interval=" + tvDetectInterval.getText().toString()
    					  + "&VideoAnalytics.FR.LEDScroller.Enable=" + (tbFrLedEnable.isChecked() ? "ON":"OFF")
    					  + "&VideoAnalytics.FR.WhiteList.Push=" + (tbWhiteListPushEn.isChecked() ? "ON":"OFF")
    					  + "&VideoAnalytics.FR.WhiteList.HTTP=" + (tbWhiteListHttpEn.isChecked() ? "ON":"OFF")
    					  + "&VideoAnalytics.FR.WhiteList.Record=" + (tbWhiteListRecordEn.isChecked() ? "ON":"OFF")
    					  + "&VideoAnalytics.FR.WhiteList.AlarmOut=" + (tbWhiteListAlarmOutEn.isChecked() ? "ON":"OFF")
    					  + "&VideoAnalytics.FR.BlackList.Push=" + (tbBlackListPushEn.isChecked() ? "ON":"OFF")
    					  + "&VideoAnalytics.FR.BlackList.HTTP=" + (tbBlackListHttpEn.isChecked() ? "ON":"OFF")
    					  + "&VideoAnalytics.FR.BlackList.Record=" + (tbBlackListRecordEn.isChecked() ? "ON":"OFF")
    					  + "&VideoAnalytics.FR.BlackList.AlarmOut=" + (tbBlackListAlarmOutEn.isChecked() ? "ON":"OFF")
    					  + "&VideoAnalytics.FR.VisitorList.Push=" + (tbVisitorListPushEn.isChecked() ? "ON":"OFF")
  					  	  + "&VideoAnalytics.FR.VisitorList.HTTP=" + (tbVisitorListHttpEn.isChecked() ? "ON":"OFF")
        				  + "&VideoAnalytics.FR.VisitorList.Record=" + (tbVisitorListRecordEn.isChecked() ? "ON":"OFF")
        				  + "&VideoAnalytics.FR.VisitorList.AlarmOut=" + (tbVisitorListAlarmOutEn.isChecked() ? "ON":"OFF");
    	// SetFaceRecogTask reads only params[0].
    	String[] mParm = {SendParams};
    	PelmetraLib.executeAsyncTask(new SetFaceRecogTask(), mParm);
    }
	
	private void updateFaceRecog()
	{
		// Returns before the first successful load, leaving the controls at their layout defaults.
		if (mStrResult == null || mStrResult.equals("")) return;
		
		tbFaceRecogEnable.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.Enable="));
		// Rebuilds the option arrays from the device list, skipping its first entry.
		// "NONE,NAME,SIMILARITY" gives two slots, labeled with the localized name and similarity
		// strings; unknown codes are shown as sent.
		myDisplayList = PelmetraLib.getCgiVal(mStrResult, "VideoAnalytics.FR.DisplayList=");
		String[] tmpValue = myDisplayList.split(",");
		int tmpLength = tmpValue.length;
		DisplayListCnt = tmpLength - 1;
		// The fresh checkbox array starts all false; getDisplayDesc below ticks the codes found in
		// myDisplay, so it must run after this rebuild.
		bDisplayChecked = new boolean[DisplayListCnt];
		sDisplayArr = new String[DisplayListCnt];
		int j = 0;
		for (int i=1; i <tmpLength; i++)
		{
			if (tmpValue[i].equals("NAME"))				sDisplayArr[j++] = getString(R.string.faceName);
			else if (tmpValue[i].equals("SIMILARITY"))	sDisplayArr[j++] = getString(R.string.faceSimilarity);
			else if (tmpValue[i].equals("SQUARE"))		sDisplayArr[j++] = getString(R.string.faceSquare);
			else if (tmpValue[i].equals("REGION"))		sDisplayArr[j++] = getString(R.string.faceRegion);
			else										sDisplayArr[j++] = tmpValue[i];
		}	
		
		myDisplay = PelmetraLib.getCgiVal(mStrResult, "VideoAnalytics.FR.Display=");
		tvFaceRecogDisplay.setText(getDisplayDesc());
		String tmpInterval = PelmetraLib.getCgiVal(mStrResult, "VideoAnalytics.FR.Interval=");
		tvDetectInterval.setText(tmpInterval);
		
		tbFrLedEnable.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.LEDScroller.Enable="));
		tbWhiteListPushEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.WhiteList.Push="));
		tbWhiteListHttpEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.WhiteList.HTTP="));
		tbWhiteListRecordEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.WhiteList.Record="));
		tbWhiteListAlarmOutEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.WhiteList.AlarmOut="));
		tbBlackListPushEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.BlackList.Push="));
		tbBlackListHttpEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.BlackList.HTTP="));
		tbBlackListRecordEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.BlackList.Record="));
		tbBlackListAlarmOutEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.BlackList.AlarmOut="));
		tbVisitorListPushEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.VisitorList.Push="));
		tbVisitorListHttpEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.VisitorList.HTTP="));
		tbVisitorListRecordEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.VisitorList.Record="));
		tbVisitorListAlarmOutEn.setChecked(PelmetraLib.SetCgiValToggleBtn(mStrResult, "VideoAnalytics.FR.VisitorList.AlarmOut="));

		// The alarm-out rows are hidden when liveOO.IsCamAlarmOut is false, but SaveConfig still
		// sends their toggles as they stand.
		int isShowAlarmOut = liveOO.IsCamAlarmOut ? View.VISIBLE : View.GONE;
		llWhiteListAlarmOut.setVisibility(isShowAlarmOut);
		llBlackListAlarmOut.setVisibility(isShowAlarmOut);
		llVisitorListAlarmOut.setVisibility(isShowAlarmOut);

		try {
			// Expects "x1,y1,x2,y2" and takes the first "WxH" entry of the resolution list.
			// "100,80,540,400" with "1920x1080,1280x720" gives x1=100, y1=80, x2=540, y2=400,
			// WIDTH=1920 and HEIGHT=1080. A failure before the new object is made keeps the
			// previous sDetectBaseOO; one after leaves the later fields at 0.
			String TmpRegion = PelmetraLib.getCgiVal(mStrResult, "VideoAnalytics.FR.Region.Vertex=");
			String TmpRes = PelmetraLib.getCgiVal(mStrResult, "Media.Profiles.VideoResolution.Value=");
			TmpRes = TmpRes.split(",")[0];
			
			sDetectBaseOO = new DetectBaseOO();
			String[] TmpValue = TmpRegion.split(",");
			sDetectBaseOO.x1 = Integer.parseInt(TmpValue[0]);
			sDetectBaseOO.y1 = Integer.parseInt(TmpValue[1]);
			sDetectBaseOO.x2 = Integer.parseInt(TmpValue[2]);
			sDetectBaseOO.y2 = Integer.parseInt(TmpValue[3]);
			sDetectBaseOO.WIDTH = Integer.parseInt(TmpRes.split("x")[0]);
			sDetectBaseOO.HEIGHT = Integer.parseInt(TmpRes.split("x")[1]);
			
		}catch(Exception e){}
		
		try {
			// MaxUser is parsed first, so it updates even when MaxPhoto fails; on failure the
			// static values from an earlier load, or the defaults, remain.
			MaxUser = Integer.parseInt(PelmetraLib.getCgiVal(mStrResult, "VideoAnalytics.FR.Maxuser="));
			MaxPhoto = Integer.parseInt(PelmetraLib.getCgiVal(mStrResult, "VideoAnalytics.FR.MaxPhoto="));
		    Log.w("AAA", "MaxPhoto=" + MaxPhoto);
		}catch(Exception e){}
		// Reallocated before GetFaceRecogTask calls refreshList, so rows built afterwards fit the
		// new size.
		myItemView = new View[MaxUser];
	}
	
	/**
	 * Returns the localized faceNone text for "NONE". Otherwise, for each code in myDisplay, it
	 * finds the code's position j in myDisplayList (from index 1), ticks bDisplayChecked[j-1] and
	 * appends the label. With the default list and "SQUARE,NAME", slots 2 and 0 are ticked and the
	 * text reads the square label, ", ", then the name label. Codes not in the list are skipped;
	 * ticks are set here and never cleared.
	 */
	private String getDisplayDesc()
	{
		String mDisplayDesc;
		if (myDisplay.equals("NONE")) 
		{
			mDisplayDesc = getString(R.string.faceNone);
		}
		else 
		{
			mDisplayDesc = "";
			String[] Desc_List = myDisplayList.split(",");
			String[] tmpValues = myDisplay.split(",");
			int tmpSize = tmpValues.length;
			for (int i=0; i<tmpSize; i++) {
				for (int j=1; j<Desc_List.length; j++) {
					if(tmpValues[i].equals(Desc_List[j])) {
						bDisplayChecked[j-1] = true;
						String mName = null;
						if (Desc_List[j].equals("NAME"))				mName = getString(R.string.faceName);
						else if (Desc_List[j].equals("SIMILARITY"))		mName = getString(R.string.faceSimilarity);
						else if (Desc_List[j].equals("SQUARE"))			mName = getString(R.string.faceSquare);
						else if (Desc_List[j].equals("REGION"))			mName = getString(R.string.faceRegion);
						else											mName = Desc_List[j];
						mDisplayDesc+=((mDisplayDesc.equals("")) ? ""  : ", ");
						mDisplayDesc+=mName;
						// Stops at the first match for this code.
						break;
					}
				}
				
			}
		}
		return mDisplayDesc;
	}
	
	/**
	 * Rebuilds myDisplay from the ticks in list order, not tick order: ticks
	 * [true,false,true,false] on the default list give "NAME,SQUARE", and no ticks give "NONE".
	 * The value reaches the device only on Save.
	 */
	private void updateDisplayValue()
	{
		String[] CmdValue = myDisplayList.split(",");
		String tmpValue = "";
		for (int i=1; i<CmdValue.length; i++)
		{
			if (bDisplayChecked[i-1]) {
				tmpValue+=((tmpValue.equals("")) ? ""  : ",");
				tmpValue+=CmdValue[i];
			}
		}
		myDisplay = (tmpValue.equals("")) ? "NONE" : tmpValue;
		tvFaceRecogDisplay.setText(getDisplayDesc());
	}
	
	/**
	 * The listener writes each tick straight into bDisplayChecked. The dialog cannot be cancelled
	 * and has only OK, so closing it commits the ticks to myDisplay through updateDisplayValue.
	 */
	private void clickSetFaceRecogDisplay()
	{
		AlertDialog.Builder ab = PelmetraLib.NewAlertDialogBuilder(this);
		ab.setTitle(R.string.faceMarkDisplay);
		ab.setCancelable(false);
		ab.setMultiChoiceItems(sDisplayArr, bDisplayChecked, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				bDisplayChecked[which] = isChecked;
			}
		});
		
		ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updateDisplayValue();
			}
		});
		ab.show();
	}
	
	private void clickSetDetectInterval()
	{
		// Preselects the current value; a value outside IntervalArr, such as "75", preselects the
		// first entry "50". A pick updates only the text, and the device sees it on Save.
		String strInterval = tvDetectInterval.getText().toString();
		int defItemValue = 0;
		for (int i=0; i < IntervalArr.length; i++)
		{
			if (IntervalArr[i].equals(strInterval)) defItemValue = i;
		}
		
		AlertDialog.Builder ab = PelmetraLib.NewAlertDialogBuilder(this);
		ab.setTitle(R.string.faceDetectInterval);
		ab.setSingleChoiceItems(IntervalArr, defItemValue, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tvDetectInterval.setText(IntervalArr[which]);
			}
		});
		ab.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			});
		ab.show();
	}
	
	/**
	 * After a reload the rows are new views. With rows present, clearing enEditFlag and then
	 * toggling re-applies edit mode to them; with no rows, the toggle turns edit mode off.
	 */
	private void checkEditBtn()
	{
		if (enEditFlag) {
			if (listPhotoBaseOO != null && listPhotoBaseOO.size() > 0) enEditFlag = false; 
			clickEditBtn();
		}
	}
	
	/**
	 * Reads the "Count=" value; zero, negative or unparseable shows the no-item row and returns
	 * without touching listPhotoBaseOO.
	 */
	private void updatePhotoBase(String result)
	{
		llContentList.removeAllViews();
		String tmpCount = PelmetraLib.getCgiVal(result, "Count=");
		int mListSize;
		try { mListSize=Integer.parseInt(tmpCount); } catch (Exception e) { mListSize=0; }
		if (mListSize <= 0) {
			View mNoItemView = View.inflate(this, R.layout.rule_engine_no_item, null);
			llContentList.addView(mNoItemView);
			return;
		}
		
		listPhotoBaseOO = new ArrayList<PhotoBaseOO>();
		int index = 0;
		// Records start at the fourth line and are the lines beginning "UID="; fields inside are
		// "&"-separated key=value pairs. "UID=5&Username=photo1&Photo=a.jpg,b.jpg" gives UID "5",
		// Username "photo1" and PhotoImages 2.
		String[] TmpValue = result.split("\n");
		for (int i=3; i < TmpValue.length; i++) 
		{
			int j=0;
			if (TmpValue[i].indexOf("UID=") != 0)	continue;
			
			PhotoBaseOO mPhotoBaseOO = new PhotoBaseOO();
			String[] TmpItems = TmpValue[i].split("&");
			for (j=0; j< TmpItems.length; j++) {
				if (TmpItems[j].indexOf("UID=") == 0) 		{ mPhotoBaseOO.UID = TmpItems[j].replace("UID=", ""); }
				else if (TmpItems[j].indexOf("Username=") == 0)	{ mPhotoBaseOO.Username = TmpItems[j].replace("Username=", ""); }
				else if (TmpItems[j].indexOf("Card=") == 0 )	{ mPhotoBaseOO.Card = TmpItems[j].replace("Card=", ""); }
				else if (TmpItems[j].indexOf("List=") == 0 )	{ mPhotoBaseOO.List = TmpItems[j].replace("List=", ""); }
				else if (TmpItems[j].indexOf("Similarity=") == 0 )	{ mPhotoBaseOO.Similarity = TmpItems[j].replace("Similarity=", ""); }
				else if (TmpItems[j].indexOf("Remarks=") == 0 )	{ mPhotoBaseOO.Remarks = TmpItems[j].replace("Remarks=", ""); }
				else if (TmpItems[j].indexOf("Photo=") == 0)
				{
					// A row is added when the Photo field is reached, so a record without one gets
					// no row and the row label uses the Username parsed before it. Row indexes
					// count only records that got a row.
					mPhotoBaseOO.Photo = TmpItems[j].replace("Photo=", "");
					LOG(LL.D, "mPhotoBaseOO[" + i + "].Photo=" + mPhotoBaseOO.Photo);
					String[] tmpImages = mPhotoBaseOO.Photo.split(",");
					mPhotoBaseOO.PhotoImages = tmpImages.length;
					LOG(LL.D, "mPhotoBaseOO[" + i + "].PhotoImages=" + mPhotoBaseOO.PhotoImages);
					addContentListView(index, mPhotoBaseOO);
					index++;
				}
			}
		}
		// Starts the thumbnail chain at row 0; each finished fetch asks for the next row, so one
		// image request is in flight at a time.
		indexGetPhotoImage = 1;	
		startGetPhotoImage(0);
	}
	
	private void startGetPhotoImage(int postion)
	{
		// Ends the chain after the last row.
		if (postion >= listPhotoBaseOO.size()) return;
		
		PhotoBaseOO mPhoto = listPhotoBaseOO.get(postion);
		
		String mImages = mPhoto.Photo.split(",")[0];
		String mUid = mPhoto.UID;
		// Pads the UID to three digits for the folder: with Photo "a.jpg,b.jpg", UID "7" gives
		// "007/a.jpg" and "12" gives "012/a.jpg". Once the first check pads "7" to three
		// characters, the second no longer matches. Only the first name in the list is fetched.
		if (mUid.length() == 1)	mUid = "00" + mUid;
		if (mUid.length() == 2)	mUid = "0" + mUid;
		
		String mSubPath = mUid + "/" + mImages;
		LOG(LL.D, "startGetPhotoImage(" + postion + ") path=" + mSubPath);
		// The row index travels as a String because the task takes String parameters.
		PelmetraLib.executeAsyncTask(new GetPhotoImageTask(), "" + postion, mSubPath);
	}
		
	/**
	 * Fetches one row thumbnail; itemIndex is set in doInBackground and read in onPostExecute,
	 * which AsyncTask runs afterwards on the main thread.
	 */
	private class GetPhotoImageTask extends AsyncTask<String, Integer, byte[]>
	{
		int itemIndex = 0;

		@Override
		protected byte[] doInBackground(String... params) {
			try {
				itemIndex = Integer.parseInt(params[0]);
				String mUri = "http://" + liveOO.URI + "/photo/" + params[1];
				LOG(LL.E, "GetPhotoImageTask uri=" + mUri);
				return PelmetraLib.GetHttpBitmap(mUri, liveOO.LoginAuth);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(byte[] result) {
			Bitmap PhotoImage = null;
			if (result != null) {
				try {
					// A reply containing "ERROR:", or one that fails to decode, leaves the bitmap
					// null; showPhotoImage still runs, so the chain moves on.
					if (PelmetraLib.ByteToString(result).indexOf("ERROR:") == -1) {
						PhotoImage = BitmapFactory.decodeByteArray(result, 0, result.length);
					}
				} catch (Exception e) {
					LOG(LL.E, "e=" + e.toString());
					e.printStackTrace();
				}
			}
			showPhotoImage(itemIndex, PhotoImage);
		}
	}
	
	/**
	 * Puts the bitmap into the row's image view and into PHOTO_1 of the record; any failure is
	 * swallowed so the next request still starts.
	 */
	private void showPhotoImage(int itemIndex, Bitmap bm)
	{
		LOG(LL.I, "showPhotoImage bm=" + bm);
		try {
			ImageView ivPhotoImage = (ImageView) myItemView[itemIndex].findViewById(R.id.ivPhotoImage);
			ivPhotoImage.setImageBitmap(bm);
			PhotoBaseOO tmpPhotoBaseOO = listPhotoBaseOO.get(itemIndex);
			tmpPhotoBaseOO.PHOTO_1 = bm;
			listPhotoBaseOO.set(itemIndex, tmpPhotoBaseOO);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The post-increment passes the current counter and then advances it: after row 0
		// finishes, row 1 is requested and the counter becomes 2.
		startGetPhotoImage(indexGetPhotoImage++);	
	}
	
	/**
	 * Adds the record to listPhotoBaseOO at the same position as its view in myItemView. Callers
	 * must pass an itemIndex equal to the list size for the two to line up; updatePhotoBase does
	 * this by counting from 0 on a new list.
	 */
	private void addContentListView(int itemIndex, PhotoBaseOO mPhotoBaseOO) 
	{
		View mItemView = View.inflate(this, R.layout.face_recog_list_item, null);
		myItemView[itemIndex] = mItemView;
		listPhotoBaseOO.add(mPhotoBaseOO);
		
		RelativeLayout mListItem = (RelativeLayout) mItemView.findViewById(R.id.rlListItem);
		mListItem.setOnClickListener(new View.OnClickListener() {
			// The captured itemIndex is the row's position at build time; every reload rebuilds
			// all rows, so positions stay current.
			public void onClick(View v) { clickListItem(itemIndex); }
		});
		
		TextView tv = (TextView) mItemView.findViewById(R.id.tvPhotoName);
		tv.setText(mPhotoBaseOO.Username);
		
		ToggleButton tbDelItem = (ToggleButton) mItemView.findViewById(R.id.tbDelete);
		tbDelItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { confirmDeleteItem(itemIndex); }
		});
		
		llContentList.addView(mItemView);
	}
	
	/**
	 * Opens the detail dialog in create mode with a fresh record: default fields, a generated
	 * name, and an empty UID until the device assigns one.
	 */
	private void clickAddBtn()
	{ 
		AddModeFlag = true;
		AddOkFlag = false;
		IPCamAddFlag = false;
		sPhotoBaseOO = new PhotoBaseOO();
		sPhotoBaseOO.Username = getNewUsername();
        myDialog.initParams(sPhotoBaseOO);
        myDialog.ShowPhotoDetailDialog();
	}
	
	/**
	 * Returns "photo" plus one more than the first position whose UID text differs from that
	 * position: UIDs "0","1","3" give "photo3". When every UID matches its position it returns
	 * "photo" plus size+1, and with no records "photo1".
	 */
	private String getNewUsername()
	{
		if (listPhotoBaseOO != null && listPhotoBaseOO.size()  > 0)
		{
			for(int i=0; i < listPhotoBaseOO.size(); i++)
			{
				if (!listPhotoBaseOO.get(i).UID.equals(""+i)) 
					return "photo" + (i+1);
			}
			return "photo" + (listPhotoBaseOO.size()  + 1);
		}
		return "photo1";
	}
	
	/**
	 * Toggles first so the header visuals follow the new state even when there are no rows.
	 */
	private void clickEditBtn()
	{
		enEditFlag = !enEditFlag;
		ivDevEdit.setBackgroundResource(enEditFlag ? R.drawable.device_edit_e : R.drawable.device_edit);
		tvDevEdit.setTextColor(getResources().getColor(enEditFlag ? R.color.btn_enable : R.color.white));
		tvStatusTitle.setVisibility(enEditFlag ? View.VISIBLE : View.GONE);
		
		if (listPhotoBaseOO == null || listPhotoBaseOO.size() <= 0)	return;
		
		// Walks rows by list size, relying on myItemView sharing the same indexes.
		for (int i=0; i < listPhotoBaseOO.size(); i++) {
			ToggleButton tbDelItem = (ToggleButton) myItemView[i].findViewById(R.id.tbDelete);
			tbDelItem.setVisibility(enEditFlag ? View.VISIBLE : View.GONE);
			ImageView ivLeftPad = (ImageView) myItemView[i].findViewById(R.id.ivLeftPad);
			ivLeftPad.setVisibility(enEditFlag ? View.VISIBLE : View.GONE);
		}
	}
	
	public void confirmDeleteItem(final int itemIndex)
	{
		// Stores the chosen record before the dialog opens; DeleteFaceUidTask reads
		// sPhotoBaseOO.UID when it runs, not a value captured here.
		sPhotoBaseOO = listPhotoBaseOO.get(itemIndex);
		AlertDialog.Builder ab = PelmetraLib.NewAlertDialogBuilder(this);
		ab.setIcon(R.drawable.ic_dialog_alert_holo_light);
		ab.setTitle(sPhotoBaseOO.Username);
		ab.setMessage(R.string.delConfirm);
		ab.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {}});
		ab.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) { DeleteFaceUidItem();}});
		ab.show();
	}
	
	public void DeleteFaceUidItem()
	{
		// The task ignores its parameter; this array only fills the call.
		String[] strParam = {""};
		PelmetraLib.executeAsyncTask(new DeleteFaceUidTask(), strParam);
	}
	
	/**
	 * Deletes a whole user by UID; afterwards the list is reloaded whether or not the device
	 * reported an error.
	 */
	private class DeleteFaceUidTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			try {
				String mUri = "http://" + liveOO.URI + "/cgi-bin/supervisor/Face.cgi?action=del&userID=" + sPhotoBaseOO.UID;
				LOG(LL.V, "DeleteFaceUidTask uri=" + mUri);
				return PelmetraLib.GetHttpResponse(mUri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			LOG(LL.I, "DeleteFaceUidTask strResult=" + result);
			if (result != null) PelmetraLib.isErr(mContext, result);
			
			// return to List
			refreshList();
		} 
	}
	
	private void clickListItem(final int itemIndex)	
	{ 
		// Opens the detail dialog in edit mode. sPhotoBaseOO is the list's own element, not a
		// copy, so later changes to its Photo and PhotoImages fields by the delete and polling
		// tasks also change the list entry.
		AddModeFlag = false;
		AddOkFlag = false;
		IPCamAddFlag = false;
		sPhotoBaseOO = listPhotoBaseOO.get(itemIndex);
        myDialog.initParams(sPhotoBaseOO);
        myDialog.ShowPhotoDetailDialog();
	}
	
	/**
	 * Fetches one photo for the detail dialog; index is the dialog page and is handed back with
	 * the bitmap.
	 */
	public void GetPhotoImages(String index, String path)
	{
		LOG(LL.E, "GetPhotoImages(" + index + ") path=" + path);
		PelmetraLib.executeAsyncTask(new GetPhotoImageOtherTask(), index, path);
	}
	
	/**
	 * Sends whatever Face.cgi action is given; the "update" mode makes a success reload the list.
	 */
	public void UpdateFaceCGI(String action)
	{
		String[] strParam = {action, "update"};
		PelmetraLib.executeAsyncTask(new SetFaceCgiActionTask(), strParam);
	}
	
	/**
	 * Same fetch and checks as GetPhotoImageTask, but the bitmap (or null on failure) goes to the
	 * dialog page and nothing is chained.
	 */
	private class GetPhotoImageOtherTask extends AsyncTask<String, Integer, byte[]>
	{
		int PageIndex = 0;

		@Override
		protected byte[] doInBackground(String... params) {
			try {
				PageIndex = Integer.parseInt(params[0]);
				String mUri = "http://" + liveOO.URI + "/photo/" + params[1];
				LOG(LL.E, "GetPhotoImageOtherTask uri=" + mUri);
				return PelmetraLib.GetHttpBitmap(mUri, liveOO.LoginAuth);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(byte[] result) {
			Bitmap PhotoImage = null;
			if (result != null) {
				try {
					if (PelmetraLib.ByteToString(result).indexOf("ERROR:") == -1) {
						PhotoImage = BitmapFactory.decodeByteArray(result, 0, result.length);
					}
				} catch (Exception e) {
					LOG(LL.E, "e=" + e.toString());
					e.printStackTrace();
				}
			}
			myDialog.showPhotoImage(PageIndex, PhotoImage);
		}
	}
	
	/**
	 * On success this leaves the settings panel and reloads settings and list; on a null or error
	 * reply the panel stays open with the edits kept.
	 */
	private class SetFaceRecogTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			try {
				String mUri = "http://" + liveOO.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0] ;
				LOG(LL.V, "SetFaceRecogTask uri=" + mUri);
				return PelmetraLib.GetHttpResponse(mUri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			LOG(LL.I, "SetFaceRecogTask tmpResult=" + result);
			if (result == null) return;
			
			if (PelmetraLib.isErr(mContext, result)) return;
			
			clickMoreSetting();
			startLoadData();	// reload settings and list
		}
	}
	
	/**
	 * Fetches the user list; a null or error reply leaves the loading row in place. checkEditBtn
	 * runs afterwards either way, and any exception is swallowed.
	 */
	private class GetFacePhotoBaseTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... integers) {
			try {
				String mUri = "http://" + liveOO.URI + "/cgi-bin/supervisor/Face.cgi?action=list";
				LOG(LL.V, "GetFacePhotoBaseTask uri=" + mUri);
				return PelmetraLib.GetHttpResponse(mUri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {		
			LOG(LL.I, "GetFacePhotoBaseTask tmpResult=" + result);
			try {
				if (result != null && !PelmetraLib.isErr(mContext, result))
					updatePhotoBase(result);
					
				checkEditBtn();
			} catch (Exception e){}
		}
	}
	
	/**
	 * Reads the face-recognition keys and the video resolution in one request. On success the text
	 * is kept and parsed, the layout drawn and the list fetched. A null or error reply, or an
	 * exception while parsing, falls through to the error dialog and the no-item row.
	 */
	private class GetFaceRecogTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... integers) {
			try {
				String mUri = "http://" + liveOO.URI + "/cgi-bin/user/Config.cgi?action=get&category=VideoAnalytics.FR.*,Media.Profiles.VideoResolution.*";
				LOG(LL.V, "GetFaceRecogTask uri=" + mUri);
				return PelmetraLib.GetHttpResponse(mUri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {		
			try {
				LOG(LL.I, "GetFaceRecogTask tmpResult=" + result);
				if (result != null && !PelmetraLib.isErr(mContext, result)) {
					mStrResult = result;		
					updateFaceRecog();
					showFaceRecogLayout();
					refreshList();
					return;
				}
			} catch (Exception e){}
			
			PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.noData);
			llContentList.removeAllViews();
			View mNoItemView = View.inflate(mContext, R.layout.rule_engine_no_item, null);
			llContentList.addView(mNoItemView);
		}
	}
	
	/**
	 * Detection region and stream size from the last config read; stays null until a region has
	 * parsed.
	 */
	public static DetectBaseOO sDetectBaseOO;
	/**
	 * All fields are ints, so clone yields an independent copy.
	 */
	public class DetectBaseOO implements Cloneable {
		public int WIDTH = 0;
		public int HEIGHT = 0;
		public int x1 = 0;
		public int y1 = 0;
		public int x2 = 0;
		public int y2 = 0;
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
	
	private void clickDetectionEdit()
	{
		// Does nothing until updateFaceRecog has built a region; the toast shows the stream width.
		if (sDetectBaseOO == null) return;
		PelmetraLib.showToast(this, "edit!!! " + sDetectBaseOO.WIDTH);
		myDetectDialog.showDetectionDialog(sDetectBaseOO);
	}
	
	public void SaveDetectionEdit(DetectBaseOO tmpDetect)
	{
		// Only the vertex is written back; WIDTH and HEIGHT stay local. A region of 100,80,540,400
		// is sent as "&VideoAnalytics.FR.Region.Vertex=100,80,540,400".
		sDetectBaseOO = tmpDetect;
		
		String[] mParm = {"&VideoAnalytics.FR.Region.Vertex=" + tmpDetect.x1 + "," + tmpDetect.y1 + "," 
								+ tmpDetect.x2 + "," + tmpDetect.y2};
    	PelmetraLib.executeAsyncTask(new SetConfigTask(), mParm);
	}

	/**
	 * Last LED scroller setup; Module stays null when the fetch failed or the device names a
	 * module other than CPower3200.
	 */
	public static LedScrollerBaseOO sLedScrollerBaseOO;
	public class LedScrollerBaseOO implements Cloneable {
		public CPower3200 Module;
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
	
	/**
	 * Defaults match the fallbacks GetLedScrollerTask uses for missing keys; ActionList is
	 * ";"-separated with a trailing ";".
	 */
	public class CPower3200
	{
		public String Name = "CPower3200";
		public String IPAddress = "";
		public int Port = 5200;
		public int StartX = 0;
		public int StartY = 0;
		public int Width = 32;
		public int Height = 16;
		public String ActionList = "Page;ScrollLeft;ScrollUp;";
		public String Action = "ScrollLeft"; 
		public int PlaySpeed = 20;
		public int StaySeconds = 1;
	}
	
	private void clickLedScroller() 
	{
		// The flag is set at the first tap, not when the fetch returns, so later taps show
		// whatever sLedScrollerBaseOO holds at that moment.
		if(GetLedScrollerFlag)	myDialog.ShowLedScrollerDialog(sLedScrollerBaseOO);
		else 					PelmetraLib.executeAsyncTask(new GetLedScrollerTask(), 0);
		GetLedScrollerFlag = true;
	}
	
	public void SaveScrollerSetting(LedScrollerBaseOO tmpScroller)
	{
		// Requires a non-null Module. Name and ActionList are not sent, and SetConfigTask turns
		// spaces in the values into %20.
		sLedScrollerBaseOO = tmpScroller;
		
		String[] mParm = {"&Misc.LEDScroller.CPower3200.IPAddress=" + sLedScrollerBaseOO.Module.IPAddress
				+ "&Misc.LEDScroller.CPower3200.Port=" + sLedScrollerBaseOO.Module.Port
				+ "&Misc.LEDScroller.CPower3200.StartX=" + sLedScrollerBaseOO.Module.StartX
				+ "&Misc.LEDScroller.CPower3200.StartY=" + sLedScrollerBaseOO.Module.StartY
				+ "&Misc.LEDScroller.CPower3200.Width=" + sLedScrollerBaseOO.Module.Width
				+ "&Misc.LEDScroller.CPower3200.Height=" + sLedScrollerBaseOO.Module.Height
				+ "&Misc.LEDScroller.CPower3200.Action=" + sLedScrollerBaseOO.Module.Action
				+ "&Misc.LEDScroller.CPower3200.PlaySpeed=" + sLedScrollerBaseOO.Module.PlaySpeed
				+ "&Misc.LEDScroller.CPower3200.StaySeconds=" + sLedScrollerBaseOO.Module.StaySeconds};
		PelmetraLib.executeAsyncTask(new SetConfigTask(), mParm);
	}
	
	/**
	 * On a null or error reply the dialog opens with an empty setup whose Module is null. A
	 * missing module key counts as CPower3200, and its missing fields fall back to the class
	 * defaults.
	 */
	private class GetLedScrollerTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... integers) {
			try {
				String mUri = "http://" + liveOO.URI + "/cgi-bin/user/Config.cgi?action=get&category=Misc.LEDScroller.*";
				LOG(LL.V, "GetLedScrollerTask uri=" + mUri);
				return PelmetraLib.GetHttpResponseUTF8(mUri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			LOG(LL.I, "GetLedScrollerTask tmpResult=" + result);
			sLedScrollerBaseOO = new LedScrollerBaseOO();
			if (result == null || PelmetraLib.isErr(mContext, result)) {
				myDialog.ShowLedScrollerDialog(sLedScrollerBaseOO);
				return;
			}
			
			String Module = PelmetraLib.getCgiValWithDefault(result, "Misc.LEDScroller.Module=", "CPower3200");
			
			if (Module.equals("CPower3200"))
			{
				sLedScrollerBaseOO.Module = new CPower3200();
				sLedScrollerBaseOO.Module.IPAddress = PelmetraLib.getCgiVal(result, "Misc.LEDScroller.CPower3200.IPAddress=");
				sLedScrollerBaseOO.Module.Port = PelmetraLib.getCgiVal(result, "Misc.LEDScroller.CPower3200.Port=", 5200);
				sLedScrollerBaseOO.Module.StartX = PelmetraLib.getCgiVal(result, "Misc.LEDScroller.CPower3200.StartX=", 0);
				sLedScrollerBaseOO.Module.StartY = PelmetraLib.getCgiVal(result, "Misc.LEDScroller.CPower3200.StartY=", 0);
				sLedScrollerBaseOO.Module.Width = PelmetraLib.getCgiVal(result, "Misc.LEDScroller.CPower3200.Width=", 32);
				sLedScrollerBaseOO.Module.Height = PelmetraLib.getCgiVal(result, "Misc.LEDScroller.CPower3200.Height=", 16);
				sLedScrollerBaseOO.Module.ActionList = PelmetraLib.getCgiValWithDefault(result, "Misc.LEDScroller.CPower3200.ActionList=", "Page;ScrollLeft;ScrollUp;");
				sLedScrollerBaseOO.Module.Action = PelmetraLib.getCgiValWithDefault(result, "Misc.LEDScroller.CPower3200.Action=", "ScrollLeft");
				sLedScrollerBaseOO.Module.PlaySpeed = PelmetraLib.getCgiVal(result, "Misc.LEDScroller.CPower3200.PlaySpeed=", 20);
				sLedScrollerBaseOO.Module.StaySeconds = PelmetraLib.getCgiVal(result, "Misc.LEDScroller.CPower3200.StaySeconds=", 1);
			}
			myDialog.ShowLedScrollerDialog(sLedScrollerBaseOO);				
		}
	}
	
	private class SetFaceCgiActionTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Both are overwritten from params[1] before onPostExecute reads them; if an exception
		 * comes first the task returns null, and onPostExecute stops at the null check.
		 */
		boolean update=true;
		boolean start=true;
		@Override
		protected String doInBackground(String... params) {
			try {
				update = params[1].equals("update") ? true : false;
				start = params[1].equals("start") ? true : false;
				String mUri = "http://" + liveOO.URI + "/cgi-bin/supervisor/Face.cgi?action=" + params[0];
				LOG(LL.V, "SetFaceCgiActionTask uri=" + mUri);
				return PelmetraLib.GetHttpResponse(mUri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				LOG(LL.I, "SetFaceCgiActionTask tmpResult=" + result);
				if (result == null || PelmetraLib.isErr(mContext, result)) return;	
				
				// Mode "update" reloads the list, "start" begins polling for the new photo, and
				// "stop" only checks the reply for errors.
				if (update) {
					refreshList();
					return;
				} else if (start) {
					// The third line of the reply holds "UID=<id>"; in edit mode the open user
					// keeps its UID. The first poll runs one second later.
					if (AddModeFlag) sPhotoBaseOO.UID = result.split("\n")[2].replace("UID=", "");
					LOG(LL.D, "PollingGetFaceUid sPhotoBaseOO.UID=" + sPhotoBaseOO.UID);
					PollingFlag = true;
					PollingGetFaceUidHandler.sendEmptyMessageDelayed(0, 1*1000);
				}
			} catch (Exception e) { LOG(LL.E, "SetFaceCgiActionTask E=" + e.toString()); e.printStackTrace();}
		}
	}
	
	private class SetConfigTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			try {
				// Logs the URL with any Password value masked up to the next "&", then replaces
				// spaces with %20 and sends the rest as given. The reply is only checked for
				// errors; nothing is refreshed.
				String mUri = "http://" + liveOO.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0] ;
				LOG(LL.V, "SetConfigTask uri=" + mUri.replaceAll("Password=[^&]*", "Password=***"));
				return PelmetraLib.GetHttpResponse(mUri.replace(" ", "%20"), liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {		
			LOG(LL.I, "SetConfigTask tmpResult=" + result);
			if (result == null) return;
			if (PelmetraLib.isErr(mContext, result)) return;
			return;
		}
	}
	
	/**
	 * Starting sends "new" plus the dialog's settings for a new user, or "add&userID=" for the
	 * open user, and the task then polls. Stopping clears PollingFlag first so no further poll is
	 * scheduled, then sends quit.
	 */
	public void StartTakePhotoFromIPCam(boolean flag)
	{
		String tmpAction;
		if (flag) {
			if (AddModeFlag)	tmpAction = "new" + myDialog.GetDialogSetting();	// take IPCam photo to add new photos
			else				tmpAction = "add&userID=" + sPhotoBaseOO.UID;	// add IPCam photo to UID
		} else {
			PollingFlag = false;
			tmpAction = "quit";				// stop take IPCam photo
		}
		String[] strParam = {tmpAction, (flag ? "start" : "stop")};
        PelmetraLib.executeAsyncTask(new SetFaceCgiActionTask(), strParam);
	}

	public void clickDelImage(View v)
	{
		// The (View) signature lets a layout bind this through android:onClick; answering yes
		// removes the photo on the dialog's current page.
		AlertDialog.Builder ab = PelmetraLib.NewAlertDialogBuilder(this);
		ab.setIcon(R.drawable.ic_dialog_alert_holo_light);
		ab.setTitle(R.string.alert);
		ab.setMessage(R.string.delConfirm);
		ab.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {}});
		ab.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) { startDeleteImage(); }});
		ab.show();
	}
	
	private void startDeleteImage()
	{
		try {
			String[] strParam = new String[1];
			// Picks the file name at the current page: Photo "a.jpg,b.jpg,c.jpg" on page 1 gives
			// "b.jpg". An out-of-range page throws and is swallowed, so nothing is sent.
			int pagerIndex = myDialog.GetPhotoPagerIndex();
			strParam[0] = sPhotoBaseOO.Photo.split(",")[pagerIndex];
			PelmetraLib.executeAsyncTask(new DeleteFaceUidPhotoTask(), strParam);
		} catch (Exception e) { e.printStackTrace();}
	}
	
	private class DeleteFaceUidPhotoTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			try {
				String mUri = "http://" + liveOO.URI + "/cgi-bin/supervisor/Face.cgi?action=del&photo=" + params[0];
				LOG(LL.V, "DeleteFaceUidPhotoTask uri=" + mUri);
				return PelmetraLib.GetHttpResponse(mUri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * On success this drops one from PhotoImages and rebuilds Photo without the name at the
		 * page index read at that moment: page 1 of "a.jpg,b.jpg,c.jpg" leaves "a.jpg,c.jpg".
		 */
		@Override
		protected void onPostExecute(String result) {
			LOG(LL.I, "DeleteFaceUidPhotoTask strResult=" + result);
			if (result == null) return;
			
			if (PelmetraLib.isErr(mContext, result)) return;
			
			// return delete OK
			sPhotoBaseOO.PhotoImages -= 1;
			int pagerIndex = myDialog.GetPhotoPagerIndex();
			String[] Values = sPhotoBaseOO.Photo.split(",");
			String newPhotos = "";
			for (int i=0; i < Values.length; i++)
			{
				if (i != pagerIndex) {
					// Joins the remaining names with "," and no leading comma.
					newPhotos+=(newPhotos.equals("") ? "" : ",");
					newPhotos+=Values[i];
				}	
			}
			sPhotoBaseOO.Photo = newPhotos;
			
			LOG(LL.I, "sPhotoBaseOO.PhotoImages=" + sPhotoBaseOO.PhotoImages);
			LOG(LL.I, "sPhotoBaseOO.Photo=" + sPhotoBaseOO.Photo);
			
			myDialog.DelPhotoOK(sPhotoBaseOO);
		} 
	}
	
	/* start Add Photo from Camera/IPCam*/
    public void clickAddImage(View v)
    {
    	// Null views are ignored; the add icon only reveals the source choices, while the three
    	// source views start their own flow.
    	if (v == null) return;
    	
    	if (IsOnlyFromIPCam) {
    		StartGetImage(REQUEST_IMAGE_IPCAM);
    		return;
    	}
    	
    	switch(v.getId()) 
		{
			case R.id.ivPhotoAddImage:		myDialog.showPhotoAddIcon(); break;
			case R.id.ivAddFromCamera:		StartGetImage(REQUEST_IMAGE_CAPTURE); break;
			case R.id.ivAddFromGallery:		StartGetImage(REQUEST_IMAGE_GALLERY); break;
			case R.id.ivAddFromIPCam:		StartGetImage(REQUEST_IMAGE_IPCAM); break;
		}
    }
	 
	 public void StartGetImage(int requestCode)
	 {
		 // Phone capture and gallery use startActivityForResult; IP capture opens the live dialog
		 // and starts the device session at once. Any code other than capture and IP camera opens
		 // the picker, filtered to JPEG.
		 if (requestCode == REQUEST_IMAGE_CAPTURE)
		 {
			 Intent intent = new Intent(this, CaptureCameraMain.class);
	         startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		 }
		 else if (requestCode == REQUEST_IMAGE_IPCAM)	{
			// Set before the dialog opens so that polling results are routed to myIPCam.
			IPCamAddFlag = true;
			myIPCam.ShowIPCamLiveDialog(); 	
			StartTakePhotoFromIPCam(true);	// start get IPCam photo
		}
		 else 
		 {
			 Intent intent = new Intent(Intent.ACTION_PICK);
			 intent.setType("image/jpeg");
			 startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
		 }
	 }
	 
	 /**
	  * The loading dialog shown on success stays up through upload and polling and is hidden on
	  * each failure path. Any request code other than capture is read as a gallery content URI.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK)
		{
		 showLoadingDialog(true);
		 
		 try {
			if (requestCode != REQUEST_IMAGE_CAPTURE)	// from Gallery
			{      
		        Uri Uri = data.getData();
		        byte[] Content = scaleImage(mContext, Uri);
		  		PelmetraLib.executeAsyncTask(new UpgradeToServerTask(), Content);
			} else {
				// The capture path is read from a static field of CaptureCameraMain; the result
				// Intent is not used for it.
				String photoPath = CaptureCameraMain.mCurrentPhotoPath;
				LOG(LL.I, "000 REQUEST_IMAGE_CAPTURE mCurrentPhotoPath=" + photoPath);
				Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(photoPath)));
				if(imageBitmap != null)
				{
					LOG(LL.I, "000 bitmap = " + imageBitmap.getWidth() + "x" + imageBitmap.getHeight());
					// Rotated per EXIF and scaled to at most 640 px, then compressed as JPEG at
					// quality 100.
					imageBitmap = RotateImage(imageBitmap, photoPath);
					LOG(LL.D, "000 rotatedBitmap = " + imageBitmap.getWidth() + "x" + imageBitmap.getHeight());
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
				    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] Content = stream.toByteArray();
					PelmetraLib.executeAsyncTask(new UpgradeToServerTask(), Content);
					// Recycling comes after compress has copied the pixels into the byte array.
					imageBitmap.recycle();
				}else{ 
					// Without a bitmap nothing is uploaded.
					showLoadingDialog(false);
				}
			}        
		 } catch (Exception e) {
			e.printStackTrace();         
			LOG(LL.E, "pick image error. E=" + e.toString());
	    	PelmetraLib.showToast(mContext, "pick image error. E=" + e.toString());
	    	showLoadingDialog(false);
		 }
		}
		else if (resultCode == 1)
		{	// camera permission deny
			PelmetraLib.showAlarmDialog(this, R.string.addQrcode, R.string.msg_camera_permission_deny);
		}
	}
	
	/**
	 * Reads the EXIF orientation of the saved file and rotates for 90, 180 and 270; other values,
	 * flips included, leave the image as is. An unreadable file returns null. The result is then
	 * scaled so its longer side is 640: 3000x4000 gives a ratio of 0.16 and 480x640.
	 */
	private Bitmap RotateImage(Bitmap bm, String photoPath)
	{
		Bitmap rotatedBitmap = bm;
		try {
			LOG(LL.W, "AAA RotateImage photoPath = " + photoPath);
			ExifInterface ei = new ExifInterface(photoPath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			LOG(LL.W, "AAA orientation = " + orientation);
			switch (orientation) {
			    case ExifInterface.ORIENTATION_ROTATE_90:
			    	rotatedBitmap = rotateImage(bm, 90);
			        break;

			    case ExifInterface.ORIENTATION_ROTATE_180:
			    	rotatedBitmap = rotateImage(bm, 180);
			        break;

			    case ExifInterface.ORIENTATION_ROTATE_270:
			    	rotatedBitmap = rotateImage(bm, 270);
			        break;

			    case ExifInterface.ORIENTATION_NORMAL:
			    default:
			    	rotatedBitmap = bm;
			        break;
			    }
		} catch (IOException e) {
			e.printStackTrace();
			rotatedBitmap = null;
			return rotatedBitmap;
		}

	    if (rotatedBitmap.getWidth() > MAX_IMAGE_DIMENSION || rotatedBitmap.getHeight() > MAX_IMAGE_DIMENSION)
	    {
	    	float ratio = (float) MAX_IMAGE_DIMENSION / Math.max(rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
	    	rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, Math.round(rotatedBitmap.getWidth() * ratio), Math.round(rotatedBitmap.getHeight() * ratio), false);
	    }
	    
	    return rotatedBitmap;
	}
	
    /**
     * Returns a new rotated bitmap with filtering; the source bitmap is left as it was.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                                   matrix, true);
    }
	 
	// start to scaling image from Gallery image
	public static byte[] scaleImage(Context context, Uri photoUri) throws IOException {
 
		// Decodes twice: once for the size only, then for the pixels, reopening the stream because
		// the first pass consumed it. A side over 640 sets an integer sample size; 1920x1080 at 0
		// degrees gives max(3,1)=3. Rotation and recompression in the source format follow.
		byte[] result;
        InputStream in = context.getContentResolver().openInputStream(photoUri);
 
        // Decode image size only
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, o);
        in.close();
 
        int scale = 1;
        int orientation = getOrientation(context, photoUri);
        int width,height;
        if (orientation == 90 || orientation == 270) { 
        	//.... Rotation required.
            width = o.outHeight;
            // For 90 or 270 degrees the stored width and height are swapped, so the limits apply
            // to the upright image.
            height = o.outWidth;
        }else {
        	width = o.outWidth;
            height = o.outHeight;	
        }
        
        if (width > MAX_IMAGE_DIMENSION || height > MAX_IMAGE_DIMENSION) {
            scale = Math.max(
                    width / MAX_IMAGE_DIMENSION,
                    height / MAX_IMAGE_DIMENSION);
        }
        
        Bitmap bm;
        InputStream imageStream = context.getContentResolver().openInputStream(photoUri);
        if (width > MAX_IMAGE_DIMENSION || height > MAX_IMAGE_DIMENSION) {
        	BitmapFactory.Options k = new BitmapFactory.Options();
        	k.inSampleSize = scale;
        	bm = BitmapFactory.decodeStream(imageStream, null, k);
        }else {
        	bm = BitmapFactory.decodeStream(imageStream);
        }
        imageStream.close();
        // getOrientation returns -1 when the query gives other than one row, so only positive
        // angles rotate.
        if (orientation > 0) {
            Matrix m = new Matrix();
            m.postRotate(orientation);
            bm = Bitmap.createBitmap(bm,0,0,bm.getWidth(),bm.getHeight(),m,true);
        }
        
        // PNG stays PNG and jpg or jpeg become JPEG at quality 100; any other type writes nothing,
        // and the result is an empty array.
        String mImageType = context.getContentResolver().getType(photoUri);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if(mImageType.equals("image/png")) {
        	bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }else if(mImageType.equals("image/jpg") || mImageType.equals("image/jpeg")) {
        	bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
        result = stream.toByteArray();
        stream.close();
        return result;
    }
	
	/**
	 * Reads the MediaStore orientation column for the URI; returns -1 when the query gives other
	 * than one row, otherwise the stored angle in degrees.
	 */
	public static int getOrientation(Context context, Uri photoUri) {
		Cursor cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
        if (cursor.getCount() != 1) {
            return -1;
        }
 
        cursor.moveToFirst();
        return cursor.getInt(0);
    }
	
	private class UpgradeToServerTask extends AsyncTask<byte[],Integer,String>
	{
		@Override
		protected String doInBackground(byte[]... params) {
			try
			{   
				byte[] BmpByte = params[0];
				String mUri = "http://" + liveOO.URI + "/cgi-bin/supervisor/Face.cgi?";
				if (AddModeFlag) mUri+="action=new" + myDialog.GetDialogSetting();
				else			 mUri+="action=add&userID=" + sPhotoBaseOO.UID;
				
				LOG(LL.V, "UpgradeToServerTask uri=" + mUri);
		       	
		       	int fileLength = BmpByte.length;
		       	// Content-Length is fixed from this sum: a 48000-byte photo declares 48138.
		       	int TotalLength = fileLength + 138; // 138 is headerExtra
                URL url = new URL(mUri);
		     	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		    	conn.setRequestMethod("POST");
		     	conn.setRequestProperty("Connection", "close");
		     	conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + DEFINE_BOUNDARY);
		     	conn.setRequestProperty("Accept", "*/*");
		     	conn.setRequestProperty("Authorization", "Basic " + liveOO.LoginAuth);
		     	conn.setRequestProperty("Content-Length", "" + TotalLength);
		     	conn.setUseCaches(false);
				conn.setConnectTimeout(30*1000);
				conn.setReadTimeout(30*1000);
		     	conn.setDoInput(true);
			    conn.setDoOutput(true);
			    
			    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			    
			    // The body written below must match that declared length; changing any literal
			    // here changes the byte count while the 138 stays the same.
			    dos.writeBytes("\r\n");
			    dos.writeBytes("--" + DEFINE_BOUNDARY + "\r\n");
			    dos.writeBytes("Content-Disposition: form-data; name=\"frPhotoUpload\"; filename=\"phpuWdLR3.jpg\"\r\nContent-Type: image/jpeg\r\n");
			    dos.writeBytes("\r\n");
			    dos.write(BmpByte);
			    dos.writeBytes("\r\n");
			    dos.writeBytes("--" + DEFINE_BOUNDARY + "--\r\n");
			    dos.flush();
			    dos.close();
			     
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		            BufferedReader result= new BufferedReader(new InputStreamReader(conn.getInputStream()));
		            String inputLine; StringBuilder resultBuffer = new StringBuilder();
		            while ((inputLine = result.readLine()) != null) { resultBuffer.append(inputLine + "\n"); }
		            result.close();
		            return resultBuffer.toString();
		        } else {
		        	return "" + conn.getResponseCode() + "\n" + conn.getResponseMessage();
		        }
			} catch (Exception e) {
				LOG(LL.E, "UpgradeToServerTask E = " + e);
			    e.printStackTrace();
			    return null;
			}
		}

		@Override
        protected void onPostExecute(String strResult)
		{
			LOG(LL.I, "UpgradeToServerTask strResult = " + strResult);
			String errMsg = getString(R.string.msg_unknown_err);
			
			if (strResult == null) {
				errMsg = getString(R.string.networkBad);
			} else {
				try{
					String[] ReturnCode = strResult.split("\n");
					if (ReturnCode[0].equals("0")) 
					{	// poll until the uploaded photo shows up
						if (AddModeFlag) sPhotoBaseOO.UID = ReturnCode[2].replace("UID=", "");
						PollingFlag = true;
						PollingGetFaceUidHandler.sendEmptyMessageDelayed(0, 1*1000);
						return;
					}
					errMsg = ReturnCode[1];
				}catch(Exception e){}
			}
			
			// Add fail
			showLoadingDialog(false);
			PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), errMsg);	// Upgrade fail
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor while the activity is constructed, so it
	 * runs on the main thread. Each tick sends one request; polling stops once PollingFlag is
	 * cleared or the detail dialog has closed.
	 */
	Handler PollingGetFaceUidHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			LOG(LL.D, "PollingGetFaceUidHandler... ");
			if (!PollingFlag)	return;
			if (myDialog == null || !myDialog.isDialogShow())	return;
			PelmetraLib.executeAsyncTask(new PollingGetFaceUidTask(), 0);
		}
	};
	
	/**
	 * Status "-2" polls again a second later. Status "0" takes the photo list after "&Photo=" on
	 * the third line; success needs more names than PhotoImages, otherwise it polls again. With
	 * PhotoImages 2, "a.jpg,b.jpg,c.jpg" succeeds.
	 */
	private class PollingGetFaceUidTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... integers) {
			try {
				String mUri = "http://" + liveOO.URI + "/cgi-bin/supervisor/Face.cgi?action=get&userID=" + sPhotoBaseOO.UID;
				LOG(LL.V, "PollingGetFaceUidTask uri=" + mUri);
				return PelmetraLib.GetHttpResponse(mUri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{
			LOG(LL.I, "PollingGetFaceUidTask strResult=" + strResult);
			String errMsg = getString(R.string.timeout);
			try{
				String[] ReturnCode = strResult.split("\n");
				if (ReturnCode[0].equals("-2"))	{
					PollingGetFaceUidHandler.sendEmptyMessageDelayed(0, 1*1000);
					return;
				} else if (ReturnCode[0].equals("0")) {
					String mPhotoItems = ReturnCode[2];
					// Any "&" left after the photo list is removed, so "...&Photo=a.jpg,b.jpg&"
					// yields "a.jpg,b.jpg".
					String mPhotos = mPhotoItems.split("&Photo=")[1].replace("&","");
					String[] values = mPhotos.split(",");
					// More names than before means a new photo has landed; equal or fewer means
					// the device has not stored it yet.
					if (values.length > sPhotoBaseOO.PhotoImages)
					{
						showLoadingDialog(false);
						String tmpMsg = getString(R.string.DevAdd) + " " + getString(R.string.facePhoto) + " " + getString(android.R.string.ok);
						PelmetraLib.showToast(mContext, tmpMsg);
						sPhotoBaseOO.Photo = mPhotos;
						sPhotoBaseOO.PhotoImages = values.length;
						if (AddModeFlag) AddOkFlag = true;
						LOG(LL.I, "sPhotoBaseOO.PhotoImages=" + sPhotoBaseOO.PhotoImages);
						LOG(LL.I, "sPhotoBaseOO.Photo=" + sPhotoBaseOO.Photo);
						// The IP dialog is told first, then the detail dialog gets the updated
						// record.
						if (IPCamAddFlag)	myIPCam.AddPhotoOK();
						myDialog.AddPhotoOK(sPhotoBaseOO);
						return;
					} else {
						PollingGetFaceUidHandler.sendEmptyMessageDelayed(0, 1*1000);
						return;
					}
				}
				errMsg = ReturnCode[1];
			} catch (Exception e){}
			
			// polling get FaceUid fail
			PollingFlag = false;
			if (IPCamAddFlag)
			{
				myIPCam.AddPhotoFail();
				StartTakePhotoFromIPCam(false);
				IPCamAddFlag = false;
			}
			else
				showLoadingDialog(false);
			PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), errMsg);
		}
	}
	
	/**
	 * The user open in the detail dialog, shared with the upload, polling and delete tasks.
	 */
	public static PhotoBaseOO sPhotoBaseOO;
	/**
	 * Field defaults form the record for a new user; clone is shallow, so copies share the Bitmap
	 * objects.
	 */
	public class PhotoBaseOO implements Cloneable {
		public String UID = "";
		public String Username = "photo1";
		public String Card = "0";
		public String List = "WHITE";
		public String Similarity = "50";
		public String Remarks = "";
		public String Photo = "";
		public int PhotoImages = 0;
		
		public Bitmap PHOTO_1;
		public Bitmap PHOTO_2;
		public Bitmap PHOTO_3;
		
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
	
	/**
	 * Last HTTP notification setup, shared by the white, black and visitor rows.
	 */
	public static HttpBaseOO sHttpBaseOO;
	public class HttpBaseOO implements Cloneable {
		public String MethodList = "GET;POST";
		public String Method = "POST";
		public String URL = "";
		public String PostData = "";
		public String Username = "";
		public String Password = "";
		
		/**
		 * ";"-separated lists of alias names.
		 */
		public String AliasAliasList = "Username;Similarity;Remarks";
		public String AliasParameters = "Username;Similarity;Remarks";
		public String AliasUsername = "";
		public String AliasSimilarity = "";
		public String AliasRemarks = "";
		public String AliasCard = "0";
		
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
	
	/**
	 * Load-once like clickLedScroller: the first tap fetches, and later taps reuse sHttpBaseOO.
	 */
	public void showHttpDialog()
	{
		if(GetHttpFlag)		myDialog.ShowHttpNotifyDialog(sHttpBaseOO);
		else				PelmetraLib.executeAsyncTask(new GetListHttpTask(), 0);
		GetHttpFlag = true;
	}
	
	/**
	 * On a null or error reply the dialog opens with defaults, and missing keys fall back to the
	 * same defaults.
	 */
	private class GetListHttpTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... integers) {
			try {
				String mUri = "http://" + liveOO.URI + "/cgi-bin/user/Config.cgi?action=get&category=Notification.HTTP.*";
				LOG(LL.V, "GetListHttpTask uri=" + mUri);
				return PelmetraLib.GetHttpResponseUTF8(mUri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// "Password=.*" masks to the end of its line in the log, since "." does not match a
			// newline.
			LOG(LL.I, "GetListHttpTask tmpResult=" + (result == null ? null : result.replaceAll("Password=.*", "Password=***")));
			sHttpBaseOO = new HttpBaseOO();
			if (result == null || PelmetraLib.isErr(mContext, result)) {
				myDialog.ShowHttpNotifyDialog(sHttpBaseOO);
				return;
			}
			
			sHttpBaseOO.MethodList      = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.MethodList=", "GET;POST");
			sHttpBaseOO.Method          = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.Method=", "POST");
			sHttpBaseOO.URL             = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.URL=", "");
			sHttpBaseOO.PostData        = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.PostData=", "");
			sHttpBaseOO.Username        = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.Username=", "");
			sHttpBaseOO.Password        = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.Password=", "");
			sHttpBaseOO.AliasAliasList  = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.FRAlias.AliasList=", "Username;Similarity;Remarks");
			sHttpBaseOO.AliasParameters = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.FRAlias.Parameters=", "Username;Similarity;Remarks");
			sHttpBaseOO.AliasUsername   = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.FRAlias.Username=", "");
			sHttpBaseOO.AliasSimilarity = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.FRAlias.Similarity=", "");
			sHttpBaseOO.AliasRemarks    = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.FRAlias.Remarks=", "");
			sHttpBaseOO.AliasCard       = PelmetraLib.getCgiValWithDefault(result, "Notification.HTTP.FRAlias.Card=", "0");
			myDialog.ShowHttpNotifyDialog(sHttpBaseOO);
		}
	}
	
	public void SaveHttpSetting(HttpBaseOO tmpHttp)
	{
		sHttpBaseOO = tmpHttp;
		
		// PostData is sent only for POST. User-typed values pass through encodeParam; Method,
		// AliasParameters and AliasCard are sent as they are.
		String mParm = "&Notification.HTTP.Method=" + sHttpBaseOO.Method;
		mParm += (sHttpBaseOO.Method.equals("POST")) ?  "&Notification.HTTP.PostData=" + encodeParam(sHttpBaseOO.PostData) : "";
		mParm += "&Notification.HTTP.URL=" + encodeParam(sHttpBaseOO.URL) 
				+ "&Notification.HTTP.Username=" + encodeParam(sHttpBaseOO.Username) 
				+ "&Notification.HTTP.Password=" + encodeParam(sHttpBaseOO.Password) 
				+ "&Notification.HTTP.FRAlias.Parameters=" + sHttpBaseOO.AliasParameters 
				+ "&Notification.HTTP.FRAlias.Username=" + encodeParam(sHttpBaseOO.AliasUsername) 
				+ "&Notification.HTTP.FRAlias.Similarity=" + encodeParam(sHttpBaseOO.AliasSimilarity) 
				+ "&Notification.HTTP.FRAlias.Remarks=" + encodeParam(sHttpBaseOO.AliasRemarks) 
				+ "&Notification.HTTP.FRAlias.Card=" + sHttpBaseOO.AliasCard;
		String[] SendParam = { mParm };
		PelmetraLib.executeAsyncTask(new SetConfigTask(), SendParam);
	}
	
	private static String encodeParam(String value)
	{
		// Encodes as a form value and turns the "+" used for a space into %20; a literal "+" is
		// already %2B, so "a b+c" gives "a%20b%2Bc". Every Java platform must support UTF-8, so
		// the fallback return does not run.
		try { return URLEncoder.encode(value, "UTF-8").replace("+", "%20"); }
		catch (UnsupportedEncodingException e) { return value; }
	}
	
	/**
	 * Load-once like the other settings dialogs; later taps show AlarmOutActive and
	 * AlarmOutDuration as cached.
	 */
	private void clickListAlarmOut()	
	{ 	
		if(GetAlarmOutFlag) 	myDialog.ShowListAlarmOut(AlarmOutActive, AlarmOutDuration);
		else					PelmetraLib.executeAsyncTask(new GetListAlarmOutTask(), 0);
		GetAlarmOutFlag = true;
	}
	
	private class GetListAlarmOutTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... integets) 
		{
			try {
				String mUri = "http://" + liveOO.URI + "/cgi-bin/user/Config.cgi?action=get&category=Misc.External.DO.*";
				LOG(LL.V, "GetListAlarmOutTask uri=" + mUri);
				return PelmetraLib.GetHttpResponse(mUri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) { return null; }
		}

		@Override
		protected void onPostExecute(String result) 
		{
			LOG(LL.I, "GetListAlarmOutTask tmpResult=" + result);
			// On failure the dialog shows the cached values, which start as "HIGH" and "800".
			if (result == null || PelmetraLib.isErr(mContext, result)) {
				myDialog.ShowListAlarmOut(AlarmOutActive, AlarmOutDuration);
				return;
			}
			
			AlarmOutActive = PelmetraLib.getCgiValWithDefault(result, "Misc.External.DO.Port1.Active=", "HIGH");
			// A missing duration key gives "0", not the field's initial "800".
			AlarmOutDuration = PelmetraLib.getCgiValWithDefault(result, "Misc.External.DO.Manual.Duration=", "0");
			myDialog.ShowListAlarmOut(AlarmOutActive, AlarmOutDuration);
		}
	}
	
	public void SaveAlarmOut(String mActive, int mDuration)
	{
		AlarmOutActive = mActive;
		AlarmOutDuration = "" + mDuration;
		// ("LOW", 500) sends
		// "&Misc.External.DO.Port1.Active=LOW&Misc.External.DO.Manual.Duration=500".
		String mParm = "&Misc.External.DO.Port1.Active=" + AlarmOutActive + "&Misc.External.DO.Manual.Duration=" + AlarmOutDuration;
		String[] SendParam = {mParm};
        PelmetraLib.executeAsyncTask(new SetConfigTask(), SendParam);
	}
	
	/**
	 * Builds the dialog lazily; hiding drops the reference so the next show builds a new one, and
	 * an IllegalArgumentException from dismiss is ignored.
	 */
	private void showLoadingDialog(boolean isShow)
	{
		if (isShow) {
			if (loadingDialog == null) {
				loadingDialog = PelmetraLib.NewProgressDialog(this);
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		} else if (loadingDialog != null) {
			try { loadingDialog.dismiss(); } catch(IllegalArgumentException e){} finally { loadingDialog = null; }
		}
	}
	
	public void GotoFaceEventLog(View v)
	{ 
		// Set before finish so onDestroy skips reopening the live view.
		SwitchFaceBtn = true;
		Intent intent = new Intent(FaceRecognition.this, FaceRecognitionEventLog.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void finish()
	{	
		// super.finish runs first, then the exit transition that matches how showAnimation is set.
		super.finish();
		if (showAnimation){
			PelmetraLib.TranslateAnimation(this, false);
		}else{
			PelmetraLib.TranslateAnimationFade(this);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back first closes the settings panel; it leaves the screen only from the list.
		if (MoreSettingFlag) {
			clickMoreSetting();
			return;
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)){
			// Cleared before finish, so repeated outside touches finish only once.
			TouchOutsizeToClose = false;
			finish();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// When the screen closes without going to the event log and the keep-alive flag is set,
		// the flag is consumed and the live view is reopened, multi-device or single, unless
		// HD_MODE is on.
		if (!SwitchFaceBtn && MobileAdvance.isKeepAlive) {
			MobileAdvance.isKeepAlive = false;
			if (DeviceList.HD_MODE)		return;
			
			if (MobileAdvance.MultiDevFlag) {
				Intent intent = new Intent(FaceRecognition.this, LiveViewMultiDev.class);
                startActivity(intent);
			} else {
				LiveViewMobile.directLiveFlag = false;
				Intent intent = new Intent(FaceRecognition.this, LiveViewMobile.class);
				startActivity(intent);
			}
			
		}
	}
}

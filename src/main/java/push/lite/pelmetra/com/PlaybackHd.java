/*
 * Landscape playback screen with a left box (calendar, list or push-server log) and a right box
 * (empty, CGI playback or download playback). Changing a box's mode empties it and inflates the
 * matching layout; the helper object for that mode is created only if missing, and helpers for the
 * other modes are set to null. A new playback first calls rightFinish; if a player was running it
 * is finished and RunPbHandler starts the next one 600 ms later, only while the activity is in
 * front. Static fields carry times, channel and entry flags between this activity and its helpers.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

public class PlaybackHd extends FragmentActivity implements TypeDefine{
	final private String TAG = "PlaybackHd";
	
	public static final int REQUEST_LIST_START_TIME = 1;
	public static final int REQUEST_LIST_SEARCH_TIME = 2;
	

	public static boolean IsCGIPB = true;
	
	/**
	 * Right-box modes; PUSH_LOG_MODE is only used for the left box. The playback values double as
	 * message codes for the two handlers.
	 */
	private static final int NONE_PLAYBACK = 0;
	private static final int CGI_PLAYBACK = 1;
	private static final int DOWNLOAD_PLAYBACK = 2;
	private static final int PUSH_LOG_MODE = 3;
	
	/**
	 * Left-box modes.
	 */
	private static final int CALENDAR_MODE = 1;
	private static final int LIST_MODE = 2;	

	public LiveOO o;
	public PlaybackHd_Cgi mCgi;
	public PlaybackHd_Download mDown;
	public PlaybackHd_List mList;
	public PlaybackHd_Calendar mCal;
	public PlaybackHd_PushServerLog mPush;
	public boolean HideFlag = false;

	public static boolean CleaBadgeNumberFlag = false;
	
	public static int SelectedIndex = 0;
	public static String StartTime, EndTime;
	public static int VideoChannel = 1;
	
	public static boolean fromLive = false, fromPushLog = false;

	private float Scale;
	private boolean delayRunPbFlag = false;
	private boolean OnFront = false;
	public boolean PbLibConnecting = false;

	private LinearLayout llLeftBox;
	public RelativeLayout rlRightBox;

	private Context mContext;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		PelmetraLib.SetStatusBarBgColor(this);
		setContentView(R.layout.device_pb_hd);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		o = PelmetraLib.getLiveOO();
		// Without a LiveOO there is nothing to play, so the activity closes before any UI is
		// built.
		if (o == null) {
			finish();
			return;
		}
		o.IsSupportRtspPlayback = false;
		mContext = this;
		
		// Only the IsDVR flag is taken from the cached copy.
		LiveOO oo = LiveCacheInfo.GetCacheInfo(this, o, false);
		if(oo != null){
			o.IsDVR = oo.IsDVR;
		}
		
		initUI();
	}
	
	private void initUI(){
		// Display density is kept here for sc() and also stored in PelmetraLib.scale.
		Scale = PelmetraLib.scale = getResources().getDisplayMetrics().density;
		
		mInflater = LayoutInflater.from(this);
		llLeftBox = (LinearLayout)findViewById(R.id.llLeftBox);
		rlRightBox = (RelativeLayout)findViewById(R.id.rlRightBox);
		
		if(fromPushLog){
			setLeftBox(PUSH_LOG_MODE);
			if(!o.URI.isEmpty()){
				// After one second StartDownloadHandler opens download playback; the handler
				// ignores the message code.
				StartDownloadHandler.sendEmptyMessageDelayed(NONE_PLAYBACK, 1000);
			}
		}
		else if(PlaybackList.NoCalendarMode){
			setLeftBox(LIST_MODE);
		}
		else{
			setLeftBox(CALENDAR_MODE);
		}
		setRightBox(NONE_PLAYBACK);		
	}
		
	private void setLeftBox(int mode){
		// Clears the box before inflating the new mode's layout, so only one layout is ever shown
		// in it.
		llLeftBox.removeAllViewsInLayout();
		
		if(mode == CALENDAR_MODE){
			llLeftBox.addView(mInflater.inflate(R.layout.device_pb_hd_calendar, null));
			if(mCal == null){
				mCal = new PlaybackHd_Calendar(this);
			}
			// After each branch, at most one of mCal, mList and mPush is non-null.
			mList = null;
			mPush = null;
		}
		else if(mode == LIST_MODE){
			llLeftBox.addView(mInflater.inflate(R.layout.device_pb_hd_list, null));
			if(mList == null){
				mList = new PlaybackHd_List(this);
			}
			mCal = null;
			mPush = null;
		}
		else{
			llLeftBox.addView(mInflater.inflate(R.layout.device_pb_hd_push_server_log, null));
			if(mPush == null){
				mPush = new PlaybackHd_PushServerLog(this);
			}
			mCal = null;
			mList = null;
		}
	}
	
	private void setRightBox(int mode){
		rlRightBox.removeAllViewsInLayout();
		
		if(mode == CGI_PLAYBACK){
			rlRightBox.addView(mInflater.inflate(R.layout.device_pb_hd_cgi, null));
			if(mCgi == null){
				mCgi = new PlaybackHd_Cgi(this);
				// With no backup folder the player finishes itself while it is made; none is kept.
				if(mCgi.mCgiBase == null) mCgi = null;
			}
		}
		else if(mode == DOWNLOAD_PLAYBACK){			
			rlRightBox.addView(mInflater.inflate(R.layout.device_pb_hd_download, null));
			if(mDown == null){
				mDown = new PlaybackHd_Download(this, fromPushLog);		
			}
		}
		else{
			// Clearing both references means the next CGI or download mode builds a new player.
			mCgi = null;
			mDown = null;
			rlRightBox.addView(mInflater.inflate(R.layout.device_pb_hd_none, null));
		}
	}

	public void GoPbCalendar(){
		setLeftBox(CALENDAR_MODE);
	}

	public void GoPbList(){
		setLeftBox(LIST_MODE);
	}

	public void GoCgiPlay(String startTime){
		// Must run first: it sets delayRunPbFlag when a running player was finished.
		rightFinish();
		StartTime = startTime;
		// When a player was just finished, the new one starts 600 ms later through RunPbHandler;
		// otherwise it starts at once.
		if(delayRunPbFlag){
			delayRunPbFlag = false;
			RunPbHandler.sendEmptyMessageDelayed(CGI_PLAYBACK, 600);
		}
		else{
			setRightBox(CGI_PLAYBACK);
			if(mCgi != null) mCgi.StartLoadData(StartTime, true);
		}
	}
	
	// ------------------------------------------------
	public void GoDownloadPlay(String startTime, String endTime, boolean CleaBadgeNumberFlag){
		rightFinish();
		StartTime = startTime;
		EndTime = endTime;
		// The parameter shadows the static field of the same name, so this writes the static
		// field.
		this.CleaBadgeNumberFlag = CleaBadgeNumberFlag;
		if(delayRunPbFlag){
			delayRunPbFlag = false;
			RunPbHandler.sendEmptyMessageDelayed(DOWNLOAD_PLAYBACK, 600);
		}
		else{
			setRightBox(DOWNLOAD_PLAYBACK);
		}
	}
	
	Handler StartDownloadHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setRightBox(DOWNLOAD_PLAYBACK);
			// Cleared so later screens of this activity do not treat playback as coming from the
			// push log.
			fromPushLog = false;
		}
	};
	
	Handler RunPbHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A delayed start that arrives while the activity is paused is dropped.
			if(!OnFront){
				return;
			}

			switch (msg.what) {
				case CGI_PLAYBACK:
					setRightBox(CGI_PLAYBACK);
					if(mCgi != null) mCgi.StartLoadData(StartTime, true); 
				break;
				
				case DOWNLOAD_PLAYBACK:
					setRightBox(DOWNLOAD_PLAYBACK);
				break;				
			}
		}
	};
	
	private void LOG(String msg){ PelmetraLib.LOG(LL.D, TAG, msg); }

	public void rightFinish() {		
		// While PbLibConnecting is true, later calls return at once without finishing any player.
		if(PbLibConnecting){
			return;
		}
		PbLibConnecting = true;
		
		if(mCgi != null){
			mCgi.finish();
			delayRunPbFlag = true;
		}
		
		if(mDown != null){
			mDown.finish();
			delayRunPbFlag = true;
		}
	}
	
	public void clickImage(View v) {
		if(mDown != null){
			mDown.clickImage(v);
		}
	}

	/**
	 * Shows the empty right box, then, when PlaybackHd_Download.RetryNattRelay is set, builds a
	 * new download player in its place.
	 */
	public void _RightFinished() {
		setRightBox(NONE_PLAYBACK);
		if (PlaybackHd_Download.RetryNattRelay) {
			setRightBox(DOWNLOAD_PLAYBACK);
		}
	}
	
	/**
	 * Scales a dp value to pixels with rounding; at density 1.5, 15 becomes (int)(22.5 + 0.5) =
	 * 23.
	 */
	public int sc(int px){
		int newPx = px;
		
		try{
			newPx = (int)(((float)px)*Scale + 0.5f);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return newPx;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_LIST_START_TIME:
				// -1 is Activity.RESULT_OK; any other result leaves the list unchanged.
				if(resultCode == -1) {
					String startTime = data.getExtras().getString("startTime");
					if(mList != null){
						mList.reloadStartTime(startTime);
					}
				}
				break;
				
			case REQUEST_LIST_SEARCH_TIME:
				if(resultCode == -1){
					String startTime = data.getExtras().getString("startTime");
					String endTime = data.getExtras().getString("endTime");
					// The chosen channel is stored in the static field before download playback
					// starts.
					VideoChannel = data.getExtras().getInt("VideoChannel");
					GoDownloadPlay(startTime, endTime, false);
				}
			break;
			
			case 3003: // export backup
				if(resultCode == -1){
					PelmetraLib.showToast(mContext, R.string.exportBackupOk);
				}
				else if(resultCode != 0){
					PelmetraLib.showAlarmDialog(mContext, R.string.alert, R.string.exportFail);
				}
			break;
				
			default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		LOG("onResume()!!");
		super.onResume();
		if(mCal != null){
			mCal.onResume();
		}
		if(mCgi != null){
			mCgi.onResume();
		}
		// RunPbHandler checks this flag before starting delayed playback.
		OnFront = true;
	}
	
	@Override
	public void onPause() {
		LOG("onPause()!!");
		super.onPause();
		if(mCal != null){
			mCal.onPause();
		}
		if(mCgi != null){
			mCgi.onPause();
		}
		OnFront = false;
	}

	public void onBackPressed() {
		LOG("onBackPressed()!!");
		
		// The CGI player may consume the back press itself.
		if((mCgi != null) && mCgi.onBackPressed()){
			return;
		}
		
		// Back is ignored while the download player is preparing.
		if((mDown != null) && PlaybackHd_Download.isPrepareLoading){
			return;
		}
		
		super.onBackPressed();
	}
	
	public void updateLeftBoxWidth(int width){
		// Only the width is set; the height wraps the content.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		llLeftBox.setLayoutParams(lp);
	}
	
	public View findLeftViewById(int id){
		return llLeftBox.findViewById(id);
	}
	
	public View findRightViewById(int id){
		return rlRightBox.findViewById(id);
	}
}

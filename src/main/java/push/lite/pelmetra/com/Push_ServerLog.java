/*
 * Shows a paged list of push-notification log entries fetched over HTTP, with pull-to-refresh,
 * load-more on scroll, delete-all and tap-to-play. onCreate reads a push token, builds shared
 * layout params and calls refresh. refresh clears the list, inserts a header and loading row, and
 * starts GetKeyTask, whose key is hashed with the phone MAC into SessionID before GetPushLogTask
 * fetches a page (or clears the log when DeleteFlag is set). ParsePushLog turns each page into row
 * views and PushOO entries held in parallel arrays indexed by position. Tapping a row passes its
 * data to a playback or live-view screen through static fields, sometimes after a background wait
 * for the previous playback session to release.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.playback.PlaybackDownload;

public class Push_ServerLog extends Activity implements TypeDefine{
	
	private Context	mContext;
	private SharedPreferences settings;
	private NATTJNILib mNATT;	
	
	private LinearLayout llContentList,llRefresh;
	private ScrollView svContentList;
	private ImageView ivDelete,ivDivider;
	private TextView tvDropText;	
	private LinearLayout.LayoutParams Z_ITEM;
	
	/**
	 * Static, so it is shared by every instance; it is rebuilt from each GetKeyTask result and
	 * stays empty until the first key arrives.
	 */
	private static String SessionID = "";
	/**
	 * A null token makes onCreate show a toast and finish before any layout or request happens.
	 */
	private static String TokenID = "";  	
	private static String DeviceMAC = ""; 
	/**
	 * Host used by both CGI requests, the key request and the log request.
	 */
	private static final String SMS_SERVER = "pushlog.example"; 
	
	/**
	 * Serial id of the last entry parsed, sent as serid so the next page continues after it; "0"
	 * means the first page, which ParsePushLog also uses to detect an empty log.
	 */
	private String SerialId = "0";
	/**
	 * A page shorter than this marks the log as fully loaded.
	 */
	private int ItemsPerPage = 100; 
	/**
	 * Caps stored rows: after a first page of 100, the second page's loop stops at i=21, because
	 * index 100+21-1=120 is out of range.
	 */
	private static final int MAX_ITEM_NUM = 120;
	/**
	 * Row views and their entries share one index, which is also the view id set in ParsePushLog
	 * and read back by the touch handlers.
	 */
	private LinearLayout llListItem[] = new LinearLayout[MAX_ITEM_NUM];
	private PushOO po[] = new PushOO[MAX_ITEM_NUM];
	/**
	 * Switches GetPushLogTask from fetching a page to sending the clear request; refresh resets
	 * it.
	 */
	private boolean DeleteFlag = false;
	/**
	 * Limits the re-key retry after a failed log request to one attempt until a request succeeds.
	 */
	private boolean RetryKeyFlag = false;
	
	private float scale;
	private int FP,WC;
	private LinearLayout.LayoutParams A_ITEM,B_TITLE,C_INFO,C1_MSG,C2_TIME,D_DIVIDER,B_TIME,C_MSG,B_PLAY,B_PLAY_IM;		
	/**
	 * Set by ACTION_CANCEL so the matching touch-up clears the highlight without starting
	 * playback.
	 */
	private boolean touchEditFlag = false;
	private int editSelectedIndex = 0;
	private ProgressDialog loadingDialog;
	
	private GetKeyTask getKeyTask;
	private GetPushLogTask getPushLogTask;
	
	// Pull To Refresh
	private int ScrollDownY = 0;
	/**
	 * Number of entries parsed so far; ParsePushLog uses it to find the loading row and the next
	 * free array slot.
	 */
	private int AllCount = 0;
	/**
	 * True while a page request is outstanding; it blocks load-more checks until ParsePushLog
	 * finishes.
	 */
	private boolean LoadingFlag = true;
	private boolean AllLoadedFlag = false;
	private boolean DoingScrollDown = false;
	private boolean ScrollToRefresh = false;
	private RotateAnimation mFlipAnimation,mReverseFlipAnimation;
	/**
	 * Refresh header states; the arrow animations run only when the state changes.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private int mRefreshState = TAP_TO_REFRESH; 
	private ImageView ivDropIcon;
	
	/**
	 * One-shot guard, so a touch outside the window calls finish only once.
	 */
	private boolean TouchOutsizeToClose = true;
	/**
	 * Cleared when a play request starts and restored in onResume or when the wait for playback
	 * fails, so a second tap cannot launch twice.
	 */
	private boolean touchPlayFlag = true;	
	/**
	 * Static flags read by StartPBHandler: closeNATTFlag closes the previous playback connection
	 * first, and reFreshPbObj replaces the playback object with the tapped entry.
	 */
	public static boolean closeNATTFlag = false;	
	public static boolean reFreshPbObj = true;
	/**
	 * Cloud id of the connection to close, captured before the playback object is replaced.
	 */
	private String closeUUID = "";
	
	private String GRACE_LOG_TAG = "mira_Push_ServerLog";
	
	/**
	 * Sends every message of this screen to the shared logger under one fixed tag.
	 */
	private void LOG(LL level, String msg){
		PelmetraLib.LOG(level,"PVLog",msg);
	}	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		LOG(LL.D, "Push_ServerLog onCreate...");
		
		try{
			PelmetraLib.TranslateAnimation(this, true);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// HD mode uses a layout with a close button; only the mobile layout has ivDelete, so
			// the delete-button methods check it for null.
			if(DeviceList.HD_MODE){
				setContentView (R.layout.push_server_log_hd);
				ImageView ivClose = (ImageView)findViewById(R.id.ivWinClose);
				ivClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			else{
				this.setTheme(R.style.MobileActEmpty);
				PelmetraLib.SetStatusBarBgColor(this);
				setContentView(R.layout.push_server_log);	    
				ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
				ivBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				ivDelete = (ImageView)findViewById(R.id.ivDelete);		
			}

			// The token is checked before any list is built; without it no server request could be
			// made.
			settings = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);  
			TokenID = getPrefTokenId();
			if(TokenID == null){				
				PelmetraLib.showToast(this, R.string.push_server_disconn);
				finish();
				return;
			}
		
			// Must run before refresh, because prepareRefreshSpace uses WC, D_DIVIDER and sc,
			// which need the scale set here.
			prepareLayout();
			
			llContentList = (LinearLayout)findViewById(R.id.llTriggerList);
			svContentList = (ScrollView)findViewById(R.id.svContentList);
			svContentList.setOnTouchListener(touchScrollView);
    	
			// Set before refresh, because the GetKeyTask started there puts the MAC in its request
			// and its hash.
			DeviceMAC = PelmetraLib.getPhoneMac(this);
			refresh();
    	
			mContext = this;		
			mNATT = NATTJNILib.getInstance(this);
			if(mNATT != null)
				mNATT.setLiveMode(1);
			
			// Marks the playback screen of the current mode as having no open NATT connection,
			// which contentTouchUp later reads to choose between reuse, close or fresh start.
			if(DeviceList.HD_MODE){
				PlaybackHd_Download.isLiveOONATTConnected = false;
			}
			else{
				PlaybackDownload.isLiveOONATTConnected = false;
			}			
		}
		catch(Exception e){
			LOG(LL.E, e.toString());
			e.printStackTrace();
		}		
	}
	
	/**
	 * Called once a page returns entries; refresh greys the button out and removes its listener
	 * again.
	 */
	private void showDeleteBtn(){
		if(ivDelete!=null){
			ivDelete.setImageResource(R.drawable.selector_delete_btn);
			ivDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteConfirm();
				}
			});
		}		
	}
	
	/**
	 * Confirming calls DeleteAll; the negative button only closes the dialog.
	 */
	private void deleteConfirm(){
		try{			
			PelmetraLib.NewAlertDialogBuilder(this)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.delConfirm)			
			.setMessage(R.string.cleanAllConfirm) 
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		    	}
			})
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DeleteAll();
				}
			})
			.show();
		}
		catch(RuntimeException e){
			PelmetraLib.ELog(this,"CleanAllConfirm()",e);
		}
		catch(Exception e){
			PelmetraLib.ELog(this,"CleanAllConfirm()",e);
		}
	}

	/**
	 * The clear request needs a fresh key: GetKeyTask's result calls GetPushLog, which sees
	 * DeleteFlag and sends the clear, and on success GetPushLogTask calls refresh, which reloads
	 * from page zero and resets the flag.
	 */
	private void DeleteAll(){
		DeleteFlag = true;
		getKeyTask = new GetKeyTask();
		PelmetraLib.executeAsyncTask(getKeyTask,0);
	}	
	/**
	 * Resets all paging state and cancels outstanding tasks, so that a late response cannot add
	 * rows to the rebuilt list; it does nothing until llContentList has been found.
	 */
	private void refresh(){
		if(llContentList!=null){
			llContentList.removeAllViews();
			LoadingFlag = true;
			AllLoadedFlag = false;
			AllCount = 0;
			SerialId = "0";
			DeleteFlag = false;		
			if(ivDelete!=null){
				ivDelete.setImageResource(R.drawable.header_delete_down);
				ivDelete.setOnClickListener(null);
			}
			if(getKeyTask!=null)
				getKeyTask.cancel(true);
			if(getPushLogTask!=null)
				getPushLogTask.cancel(true);
			// Puts the fixed children back in place: index 0 header, 1 divider, 2 loading row.
			prepareRefreshSpace();
			getKeyTask = new GetKeyTask();
			PelmetraLib.executeAsyncTask(getKeyTask,0);
		}
	}
	
	/**
	 * The fixed layout of the list starts here: pull header at child 0, divider at 1, loading row
	 * at 2. Each parsed entry adds a row and a divider before the loading row, so that row sits at
	 * AllCount*2+2, which ParsePushLog relies on when removing it.
	 */
	private void prepareRefreshSpace(){
		try{
			// Rotates the arrow 180 degrees around its centre in 250 ms; fillAfter keeps it turned
			// until the reverse animation runs.
			mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mFlipAnimation.setDuration(250);
			mFlipAnimation.setFillAfter(true);
		
			mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mReverseFlipAnimation.setDuration(250);
			mReverseFlipAnimation.setFillAfter(true);
			
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
		
			LinearLayout.LayoutParams lp;
			// The header is 180 dp tall and stays hidden by the negative top padding until the
			// list is pulled.
			lp = this.createParam(WC, sc(180));
			lp.setMargins(sc(5), sc(5), sc(5), sc(5));
			lp.gravity = Gravity.CENTER_HORIZONTAL;

			ivDropIcon = new ImageView(this);
			ivDropIcon.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			LinearLayout.LayoutParams lp2 = this.createParam(WC, WC);
			lp2.gravity = Gravity.BOTTOM; //ImageView放左边
			lp2.rightMargin = sc(20);
			ll.addView(ivDropIcon, lp2);
		
			tvDropText = new TextView(this);
			tvDropText.setTextColor(getResources().getColor(R.color.title_text));
			tvDropText.setTextSize(18);
			tvDropText.setText(R.string.txtPullDownToRefresh);
		
			tvDropText.setSingleLine(true);
			LinearLayout.LayoutParams lp1 = this.createParam(WC, WC);
			lp1.setMargins(0, 0, 0, sc(3));
			lp1.gravity = Gravity.BOTTOM;
			ll.addView(tvDropText, lp1);		

			llContentList.addView (ll, lp);
		
			//======== 設定預留空間 ======== 
			setContentListPadding(0);
			//======== 設定預留空間 ======== 
		
			ivDivider = new ImageView(this);
			ivDivider.setBackgroundResource(R.drawable.device_item_divider);
			llContentList.addView (ivDivider, D_DIVIDER);	
		
			llRefresh = new LinearLayout(this); // "正在讀取資料..."
			llRefresh.setOrientation(LinearLayout.HORIZONTAL);
		
			// Kept in a field because ParsePushLog re-adds the loading row with it after each page
			// that is not the last.
			Z_ITEM = this.createParam(WC, sc(72));
			Z_ITEM.setMargins(sc(5), sc(5), sc(5), sc(5));
			Z_ITEM.gravity = Gravity.CENTER_HORIZONTAL;
		
			ProgressBar p;
			p = new ProgressBar(this);
			lp = this.createParam(sc(24),sc(24));
			lp.setMargins(0, sc(2), 0, 0); // left top right bottom
			lp.gravity = Gravity.TOP;
			llRefresh.addView(p,lp);
		
			TextView tv;
			tv = new TextView(this);
			tv.setTextColor(getResources().getColor(R.color.dev_info_title));
			tv.setTextSize(18);
			tv.setText(R.string.loading);
		
			tv.setSingleLine(true);
			lp = this.createParam(WC,WC);
			lp.setMargins(sc(6), 0, 0, 0); // left top right bottom
			lp.gravity = Gravity.TOP;
			llRefresh.addView(tv,lp);
		
			llContentList.addView (llRefresh, Z_ITEM);
		}
		catch(Exception e){
			LOG(LL.E, "prepareRefreshSpace e="+e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * Top padding is max(y,0) plus sc(-192), so at y=0 the header and its margins sit above the
	 * visible top, and pulling by y pixels reveals that much. At scale 2, sc(-192) is -383 px, so
	 * y=100 gives -283.
	 */
	private void setContentListPadding(int y){
		if(llContentList!=null){
			if(y<0) y=0;
			y = y + sc(-192);
			llContentList.setPadding(sc(5), y, sc(5), llContentList.getPaddingBottom());
		}
	}	
	
	/**
	 * ACTION_DOWN is not handled, so the first ACTION_MOVE records the reference Y, with zero
	 * meaning none. The listener returns false, so the ScrollView still scrolls normally.
	 */
	private OnTouchListener touchScrollView = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try{
				int action = event.getAction();
	        
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					if(ScrollDownY==0){
						ScrollDownY = (int)event.getY();		
						break;
					}
				
					// The threshold is 30 dp; smaller moves neither start a pull nor change the
					// header.
					int sy = sc(30); //down offset
					int zz = ((int)event.getY()) - ScrollDownY;
				
					// A pull starts only on a downward move past the threshold while the list is
					// scrolled to the top; the reference is then reset, so the padding grows from
					// zero.
					if(!DoingScrollDown){
						if((zz>sy || zz<-sy)){
							if(zz>sy) {
								if(svContentList.getScrollY()==0){
									DoingScrollDown = true;
									ScrollDownY = (int)event.getY();
									zz = 0;
								}
							}
						}
					}
				
					if(DoingScrollDown){
						setContentListPadding(zz);
						// Release-to-refresh needs a pull past twice the threshold plus the scroll
						// offset: at scale 2 that is 120 px when the list is at the top.
						ScrollToRefresh = (zz>(sy*2+svContentList.getScrollY())) ? true : false;
						if(zz>sy){						
							tvDropText.setText(ScrollToRefresh ? R.string.txtReleaseToRefresh : R.string.txtPullDownToRefresh);
							if(ScrollToRefresh && (mRefreshState != RELEASE_TO_REFRESH)){
								ivDropIcon.clearAnimation();
								ivDropIcon.startAnimation(mFlipAnimation);
								mRefreshState = RELEASE_TO_REFRESH;
							}
							else if(!ScrollToRefresh && mRefreshState != PULL_TO_REFRESH){
								if (mRefreshState == RELEASE_TO_REFRESH) {
									ivDropIcon.clearAnimation();
									ivDropIcon.startAnimation(mReverseFlipAnimation);
								}
								mRefreshState = PULL_TO_REFRESH;
							}
						}
						else{
							ScrollToRefresh = false;
							mRefreshState = TAP_TO_REFRESH;
						}						
					}
					
					// When not pulling, an upward move of more than 10 px, with nothing loading
					// and more pages left, asks checkScrollEnd whether the bottom is near.
					if(!DoingScrollDown && !AllLoadedFlag && !LoadingFlag){
						float off = (float)10;
						if((ScrollDownY-event.getY())>off){
							checkScrollEnd();
						}
					}
					break;
				// Lifting or cancelling clears the reference; a pull collapses the header and
				// either reloads or returns to the top.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ScrollDownY = 0;
					if(DoingScrollDown){
						setContentListPadding(0);
						if(ScrollToRefresh){
							refresh();						
						}
						else
							svContentList.scrollTo(0, 0);
					}
					ScrollToRefresh = false;
					DoingScrollDown = false;
					break;
				
				}	//switch
			}
			catch(Exception e){
				LOG(LL.E, "e="+e.toString());
				e.printStackTrace();
			}
			return false;
		}	
	};

	/**
	 * Posts two checks 200 ms and 600 ms later, so the distance is measured again after a fling
	 * has moved the list further.
	 */
	private void checkScrollEnd(){
		new Thread(new Runnable() {
			public void run(){
				try{
					Thread.sleep(200);  
					checkScrollEndHandler.sendEmptyMessage(0);
					Thread.sleep(400);  
					checkScrollEndHandler.sendEmptyMessage(0);
				}
				catch (Exception e) {
				}
			}
		}).start();
	}	 
	
	/**
	 * Created with the activity, so its checks run on the UI thread, where the views can be read.
	 */
	Handler checkScrollEndHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(!AllLoadedFlag && !LoadingFlag){
				// Distance from the loading row's bottom to the visible bottom edge; under 72 dp
				// loads the next page. The second delayed message then finds LoadingFlag set and
				// skips.
				int diff = (llRefresh.getBottom() - (svContentList.getHeight() + svContentList.getScrollY()));
				if(diff<sc(72)){ //想改變觸發距離，就把sc(72)值改變
					GetPushLog();
				}
				else{
					LOG(LL.W, "diff="+diff+"  < "+sc(72)+"  no call!!!");
				}
			}
			super.handleMessage(msg);
		}
	};	

	/**
	 * LoadingFlag is set before the task starts, so scroll checks skip until ParsePushLog clears
	 * it.
	 */
	private void GetPushLog(){
		LoadingFlag = true;
		getPushLogTask = new GetPushLogTask();
		PelmetraLib.executeAsyncTask(getPushLogTask,0);
	}
    
	/**
	 * The response is a set of key=value lines read with getCgiVal: "list.count=" gives the number
	 * of entries and "list.N=" the N-th entry, numbered from 1.
	 */
	private void ParsePushLog(String xmlStr){
		try{    		
			String val,val2;
    		 		
			String tag = "list.count=";    		    		
			int resp_count = Integer.parseInt(PelmetraLib.getCgiVal(xmlStr+"\n", tag));    	    	
			// Removes the loading row before new rows are appended; it is added back at the end
			// unless the log is fully loaded.
			llContentList.removeViewAt(AllCount*2+2);
			if(resp_count > 0){
				showDeleteBtn();
			}
			if(resp_count < ItemsPerPage){
				AllLoadedFlag = true;
				if(resp_count == 0){
					// Only an empty first page shows the no-data text; an empty later page just
					// ends paging.
					if(SerialId.equals("0")){ //first page is empty
						TextView txtv = new TextView(this);
						txtv.setTextColor(getResources().getColor(R.color.dev_info_title));
						txtv.setTextSize(18);
						txtv.setText(R.string.noData);
						LinearLayout.LayoutParams lp = this.createParam(WC,WC);
						lp.setMargins(0, sc(140), 0, 0);	
						lp.gravity = Gravity.CENTER;
						llContentList.addView(txtv,lp);
					}
				}
			}
		
			String[] tempDetail;
			// Entry i of this page goes to array slot AllCount+i-1, after the entries of earlier
			// pages.
			for(int i=1; i<=resp_count; i++){			
				if((AllCount+i-1) >= MAX_ITEM_NUM){
					AllLoadedFlag = true;
					break;
				}

				// Fields are '&'-separated: [0] serial id, [1] MAC, [3] Base64 title, [5] Base64 message,
				// [9] UNIX time, [11] play method, [12] channel
				tag = "list."+i+"=";
				tempDetail = PelmetraLib.getCgiVal(xmlStr+"\n", tag).split("&");
				// The last entry's serial id becomes the starting point of the next page request.
				if(i==resp_count) SerialId = tempDetail[0];
				
				val = Base64CoderPush.decodeString(tempDetail[3]); //video title
                val2 = Base64CoderPush.decodeString(tempDetail[5]); //msg
                String time = PelmetraLib.getTimeFrom1970Secs(tempDetail[9]);
                
                po[AllCount+i-1] = new PushOO();
                po[AllCount+i-1].VideoTitle  	= val;
                po[AllCount+i-1].PlayMethod 	= tempDetail[11];                
                po[AllCount+i-1].MAC 		= tempDetail[1];
                po[AllCount+i-1].StartTime 	= time;
                po[AllCount+i-1].VideoChannel 	= Integer.parseInt(tempDetail[12]);
                              
                LOG(LL.D,"["+(AllCount+i-1)+"]="+val+", msg="+val2+", MAC="+po[AllCount+i-1].MAC);      
                
                // Only DownloadPlayBack entries look up device credentials here; other entries get
                // none from this block.
                if(po[AllCount+i-1].PlayMethod.equals("DownloadPlayBack")){
                	// Cloud devices are stored in a preference as records split by one separator
                	// string and fields split by another; record 0 is skipped. The first record
                	// whose field 5 matches the MAC ignoring case fills the entry and marks it
                	// cloud.
                	String devCloudInfo = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");                
                	String cloudRecords[] = devCloudInfo.split("###KELVIN###");
                	if(cloudRecords.length>=2){                		
                		for(int m=1; m<cloudRecords.length; m++){
                			String cloudFields[] = cloudRecords[m].split("@@@KELVIN@@@");
                			if(cloudFields[5].equalsIgnoreCase(po[AllCount+i-1].MAC)){
                				po[AllCount+i-1].CanPlay		 = true;
                				po[AllCount+i-1].IsCloud	 = true;
                				po[AllCount+i-1].VideoUser = cloudFields[1];
                				po[AllCount+i-1].VideoPass = cloudFields[2];
                				po[AllCount+i-1].VideoIp 	 = cloudFields[3];
                				po[AllCount+i-1].VideoPort = Integer.parseInt(cloudFields[4]);
                				po[AllCount+i-1].AudioEnable = cloudFields[7].equals("true") ? true : false;
                				po[AllCount+i-1].NewPushMethod = (cloudFields[10]!=null&&cloudFields[10].equals("true")) ? true : false;
                				po[AllCount+i-1].uuid = (cloudFields[12]!=null) ? cloudFields[12] : "";
                				break;
                			}
                		}
                	}
                
                	// Local devices are searched only when no cloud record matched, from the last
                	// record down to record 1.
                	String devInfo = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
                	String deviceRecords[] = devInfo.split("###KELVIN###");                
                	if(!po[AllCount+i-1].IsCloud && deviceRecords.length>=2){
                		int finded=0;
                		for(int j=deviceRecords.length-1; j>0; j--){
                			String deviceRecord = deviceRecords[j];
                			// Puts a space between adjacent separators, repeating because each
                			// replacement can create a new adjacency, so empty fields, including
                			// trailing ones that split would drop, keep their positions and become
                			// empty after trimming.
                			while(deviceRecord.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0)
                				deviceRecord = deviceRecord.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
                			String deviceFields[] = deviceRecord.split("@@@KELVIN@@@");
                			for(int k=0; k<deviceFields.length; k++)
                				deviceFields[k] = deviceFields[k].trim();
                			if(deviceFields[5].equalsIgnoreCase(po[AllCount+i-1].MAC)){
                				// A matching record whose address field is a UUID wins at once.
                				// Otherwise the match is remembered in finded, which ends as the
                				// lowest matching index because the scan runs downward: matches at
                				// 4 and 2 with plain addresses give finded=2. Zero means none,
                				// since record 0 is never scanned.
                				if(PelmetraLib.isUuidFormat(deviceFields[3])){
                					po[AllCount+i-1].CanPlay	 	= true;
                					po[AllCount+i-1].VideoUser 	= deviceFields[1];
                					po[AllCount+i-1].VideoPass 	= deviceFields[2];
                					po[AllCount+i-1].VideoIp 	  = deviceFields[3];
                					po[AllCount+i-1].VideoPort 	= Integer.parseInt(deviceFields[4]);
                					po[AllCount+i-1].AudioEnable = deviceFields[7].equals("true") ? true : false;
                					po[AllCount+i-1].NewPushMethod = (deviceFields[10]!=null&&deviceFields[10].equals("true")) ? true : false;
                					po[AllCount+i-1].ListSelectedIndex = j;
                					finded = 0;
                					break;
                				}
                				else
                					finded = j;
                			}
                		}
                		if(finded>0){
                			String deviceRecord = deviceRecords[finded];
                			while(deviceRecord.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0)
                				deviceRecord = deviceRecord.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
                			String deviceFields[] = deviceRecord.split("@@@KELVIN@@@");
                			for(int k=0; k<deviceFields.length; k++)
                				deviceFields[k] = deviceFields[k].trim();
                			po[AllCount+i-1].CanPlay	 	= true;
                			po[AllCount+i-1].VideoUser 	= deviceFields[1];
                			po[AllCount+i-1].VideoPass 	= deviceFields[2];
                			po[AllCount+i-1].VideoIp 	  = deviceFields[3];
                			po[AllCount+i-1].VideoPort 	= Integer.parseInt(deviceFields[4]);
                			po[AllCount+i-1].AudioEnable = deviceFields[7].equals("true") ? true : false;
                			po[AllCount+i-1].NewPushMethod = (deviceFields[10]!=null&&deviceFields[10].equals("true")) ? true : false;
                			po[AllCount+i-1].ListSelectedIndex = finded;
                		}
                	}
                }
                
				// The row's view id equals its array index, so the touch handlers can find the
				// entry from the touched view.
				llListItem[AllCount+i-1] = new LinearLayout(this);
				llListItem[AllCount+i-1].setId(AllCount+i-1);
				llListItem[AllCount+i-1].setOrientation(LinearLayout.VERTICAL);
				llListItem[AllCount+i-1].setOnTouchListener(touchContentToPlay);        
				llListItem[AllCount+i-1].setVisibility(View.VISIBLE);
								
				LinearLayout llB = new LinearLayout(this);
				llB.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView txt = new TextView(this);
	            txt.setTextColor(getResources().getColor(R.color.dev_info_title));
	            txt.setTextSize(20);
	            txt.setText(val);
	            txt.setSingleLine(true);	            
				llB.addView(txt,B_TITLE);	
				
				txt = new TextView(this);
	            txt.setTextColor(getResources().getColor(R.color.text_gray));
	            txt.setTextSize(12);
	            txt.setText(time);
	            txt.setSingleLine(true);
	            txt.setGravity(Gravity.CENTER_VERTICAL);
	            llB.addView(txt,B_TIME);	            
	            
	            llListItem[AllCount+i-1].addView(llB, C_INFO);
	            
				LinearLayout llC = new LinearLayout(this);
				llC.setOrientation(LinearLayout.HORIZONTAL);
				
				txt = new TextView(this);
	            txt.setTextColor(getResources().getColor(R.color.text_gray));
	            txt.setTextSize(14);
	            txt.setText(val2);
	            txt.setSingleLine(true);
	            txt.setGravity(Gravity.CENTER_VERTICAL);
	            llC.addView(txt,C_MSG);	
	            
	            // The play button appears only on entries that a device lookup marked playable.
	            if(po[AllCount+i-1].CanPlay){
	            	LinearLayout btn = new LinearLayout(this);
	            	btn.setBackgroundResource(R.drawable.btn_push_server_play);
	            	btn.setGravity(Gravity.CENTER); 
	            	ImageView playIM = new ImageView(this);
	            	playIM.setImageResource(R.drawable.push_server_play_btn);
	            	btn.addView (playIM, B_PLAY_IM);
	            	llC.addView(btn,B_PLAY);	            	
	            }
	            
	            llListItem[AllCount+i-1].addView(llC, C_INFO);
				
				// Each entry adds exactly two children, row then divider, which keeps the loading
				// row at AllCount*2+2.
				llContentList.addView(llListItem[AllCount+i-1], A_ITEM);
				
				ivDivider = new ImageView(this);
				ivDivider.setBackgroundResource(R.drawable.device_item_divider);
				llContentList.addView (ivDivider, D_DIVIDER);
			}	
			
			AllCount = AllCount + resp_count;
			LoadingFlag = false;
			
			if(!AllLoadedFlag)
				llContentList.addView (llRefresh, Z_ITEM);
			
		} catch (Exception e) {
			PelmetraLib.ELog(this,"ParsePushLog",e);		
		}
		
	}
	
	/**
	 * Caches the display density and the layout params shared by all rows; it must run before any
	 * call to sc.
	 */
	private void prepareLayout(){
		scale = getResources().getDisplayMetrics().density;
		FP = LayoutParams.FILL_PARENT;
		WC = LayoutParams.WRAP_CONTENT;
		A_ITEM = this.createParam(FP, WC);
		A_ITEM.setMargins(sc(5), sc(3), sc(5), sc(3));
		B_TITLE = this.createParam(FP, sc(28));
		B_TITLE.weight = (float)1.0;
		B_PLAY = this.createParam(sc(75), sc(28));
		B_PLAY_IM = this.createParam(sc(48), sc(20));
		C_INFO = this.createParam(FP, sc(28));
		C1_MSG = this.createParam(FP, WC);
		C1_MSG.weight = (float)1.0;
		C2_TIME = this.createParam(WC, WC);
		D_DIVIDER = this.createParam(FP, sc(1));
		B_TIME = this.createParam(WC, FP); 
		C_MSG = this.createParam(WC, FP); 
		C_MSG.weight = (float)1.0; 		
	}
	
	private LinearLayout.LayoutParams createParam(int width,int height){
		return new LinearLayout.LayoutParams(width,height);
	}
	
	/**
	 * Converts dp to pixels, rounding by adding 0.5 before truncation: at scale 1.5, sc(75) gives
	 * 113 and sc(28) gives 42.
	 */
	private int sc(int val){
		int y = val;
		try{
			y = (int)(val*scale + 0.5f);
		}
		catch(RuntimeException e)
		{PelmetraLib.ELog(this, " sc()", e);}
		catch(Exception e)
		{PelmetraLib.ELog(this, " sc()", e);}	
		return y;
	}	
    
	/** 
	 * Get the current device's RegistrationId benefit for send push notification message.
	 */
	private String getPrefTokenId(){
		// In HTTP push mode the stored token is returned only when the connection-alive preference
		// is "true", and null otherwise; in other modes the static register id is used, or failing
		// that the id in the push preferences. Any exception also yields null, which makes
		// onCreate finish.
		String registrationId = null;
		try{
			if(DeviceList.HttpPushFlag){
				String httpConn = settings.getString("HTTP_CONN_ALIVE", null);
				if(httpConn!=null && httpConn.equals("true")){
					registrationId = settings.getString("HTTP_TOKEN_ID", null); 
				}			
				return registrationId;
			}
			else{
				if(EagleEyes.DevRegisterID != null)
					return EagleEyes.DevRegisterID;
				else{
					SharedPreferences gcmPref = Push_Prefs.get(this);
					registrationId = gcmPref.getString("deviceRegistrationID", null);
				}
			}
		}
		catch(Exception e){
			PelmetraLib.ELog(this, "getPrefTokenId()",e);
		}
		return registrationId;
	}	
	
	/**
	 * When the ScrollView takes over a drag, the row gets ACTION_CANCEL, which sets touchEditFlag
	 * and falls through to the touch-up path, so the highlight clears without starting playback.
	 * Returning true keeps the gesture on the row, so it receives the touch-up.
	 */
	private OnTouchListener touchContentToPlay = new OnTouchListener(){
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try{
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_CANCEL:
						touchEditFlag = true;
					case MotionEvent.ACTION_UP:
						contentTouchUp();
						break;
					case MotionEvent.ACTION_DOWN:
						contentTouchDown(v.getId());
						break;
				}
			}
			catch(RuntimeException e)
			{PelmetraLib.ELog(getApplicationContext(), "touchContentToPlay()", e);}
			catch(Exception e)
			{PelmetraLib.ELog(getApplicationContext(), "touchContentToPlay()", e);}	
			
			return true;
		}
	};
	
	/**
	 * Only playable rows are highlighted, but every press records its index for the touch-up.
	 */
	private void contentTouchDown(int id){
		try{			
			if(po[id].CanPlay)
				llListItem[id].setBackgroundColor(getResources().getColor(R.color.item_down_light_gray));
			touchEditFlag = false;
			editSelectedIndex = id;			
		}
		catch(Exception e)
		{PelmetraLib.ELog(this, "contentTouchDown("+id+")", e);}
	}
	
	/**
	 * Clears the highlight and then stops if the touch was cancelled, the entry cannot play, or a
	 * play request is already running.
	 */
	private void contentTouchUp(){
		try{			
			final int selected = editSelectedIndex;
			llListItem[editSelectedIndex].setBackgroundResource(0);
									
			if(touchEditFlag || !po[editSelectedIndex].CanPlay || !touchPlayFlag){
				PelmetraLib.LOGBYGRACE(LL.I,  GRACE_LOG_TAG, "contentTouchUp() cancel, " 
						+ "touchPlayFlag = " + touchPlayFlag + "editSelectedIndex = " + editSelectedIndex);
				return;
			}	
			
			touchPlayFlag = false;
			LOG(LL.I,  "contentTouchUp() editSelectedIndex = "+editSelectedIndex);
			PelmetraLib.LOGBYGRACE(LL.I,  GRACE_LOG_TAG, "contentTouchUp() editSelectedIndex = "+editSelectedIndex);
			
			// Builds the playback object from the entry; an address in UUID form replaces the
			// cloud data with that UUID and port.
			if(po[editSelectedIndex].PlayMethod.equals("DownloadPlayBack")){				
				LiveOO live = new LiveOO();
				live.IsCloud    =po[editSelectedIndex].IsCloud;
				live.co.uuid = po[editSelectedIndex].uuid;
				live.co.Port = po[editSelectedIndex].VideoPort + "";
				live.MAC 	  = po[editSelectedIndex].MAC; 
				live.Title		= po[editSelectedIndex].VideoTitle;
				live.Username = po[editSelectedIndex].VideoUser;              							
				live.Password = po[editSelectedIndex].VideoPass;
				live.IP				= po[editSelectedIndex].VideoIp;
				live.Port	 		= po[editSelectedIndex].VideoPort + "";
				live.AudioEnable = po[editSelectedIndex].AudioEnable + "";
				live.NewPushMethod = po[editSelectedIndex].NewPushMethod;
				live.IsQRCode = PelmetraLib.isUuidFormat(live.IP);
				if(live.IsQRCode){
					CloudOO co = new CloudOO();
					co.uuid = live.IP;
					co.Port = live.Port;
					live.co = co;				
				}
				
				// Cached device info fills in the channel count, titles and URI, leaving the port
				// out when it is "80".
				LiveOO lco = LiveCacheInfo.GetCacheInfo(this, live, false);
				if(lco!=null){
					live.VideoChNum	=	lco.VideoChNum;				
					live.URI	= (lco.Port.equals("80")) ? lco.IP : lco.IP+":"+lco.Port;
					live.ChannelTitle = lco.ChannelTitle;
				}
				// If the playback screen is connected to the same cloud id, the connection and
				// object are kept; if it is connected elsewhere, that connection is closed and the
				// object replaced; if it is not connected, only the object is replaced.
				if(DeviceList.HD_MODE){											
					if((live.IsCloud || live.IsQRCode) && 
							(PlaybackHd_Download.isLiveOONATTConnected) && 
							(PlaybackHd_Download.o!=null) &&
							(PlaybackHd_Download.o.co.uuid.equals(live.co.uuid))){
						//Cloud use the same uuid
						closeNATTFlag = false;
						reFreshPbObj = false;
					}
					else if(PlaybackHd_Download.isLiveOONATTConnected){   
						//not the same
						closeNATTFlag = true;
						reFreshPbObj = true;
					}
					else{
						//wasn't connect before
						closeNATTFlag = false;
						reFreshPbObj = true;
					}
					// When a connection must close or the playback screen still has tasks running,
					// a background thread polls every 500 ms, 20 times in all, about 10 s, for the
					// library to be released. On timeout it re-enables tapping and gives up.
					if(closeNATTFlag || 
						  PlaybackHd_Download.isCapCgiRun || 
						  PlaybackHd_Download.getCHTitleTaskRun){
					
						new Thread(new Runnable(){ 
							public void run(){ 
								try{
									int k = 20;  //10s
									while(!PlaybackHd_Download.PbLibReleased || 
											  PlaybackHd_Download.isCapCgiRun || 
											  PlaybackHd_Download.getCHTitleTaskRun){
										if(k>0){					
											Thread.sleep(500);
											k--;
											LOG(LL.V, "Push_ServerLog wait for PB Activity End! k="+k);
										}
										else{
											break;
										}
									}						
									if(!PlaybackHd_Download.PbLibReleased || 
										  PlaybackHd_Download.isCapCgiRun || 
										  PlaybackHd_Download.getCHTitleTaskRun){
										touchPlayFlag = true;
										return;
									}
								
									// The old cloud id is read before the new playback object is
									// set, so StartPBHandler closes the previous connection.
									if(Push_ServerLog.closeNATTFlag)
										closeUUID = PlaybackHd_Download.o.co.uuid;
									
									if(Push_ServerLog.reFreshPbObj){
										PelmetraLib.setLiveOO(live);												
									}
									
									PlaybackHd.fromPushLog = true;
									PlaybackHd.VideoChannel  = po[selected].VideoChannel;
									PlaybackHd.SelectedIndex = po[selected].ListSelectedIndex;
									PlaybackHd.IsCGIPB = false;
									PlaybackHd.StartTime = po[selected].StartTime;
									PlaybackHd.EndTime = po[selected].EndTime;
									PlaybackHd.CleaBadgeNumberFlag = false;
									// Uses the final copy taken on entry, because
									// editSelectedIndex can change while this thread waits; the
									// handler starts the screen on the UI thread.
									StartPBHandler.sendEmptyMessage(0);
								}
								catch (Exception e){
									touchPlayFlag = true;
								}
							}
						}).start();
					}
					else{
						// No wait is needed, so the playback fields are set and the screen is
						// started through the same handler.
						if(reFreshPbObj){       							
							PelmetraLib.setLiveOO(live);
						}
						
						PlaybackHd.fromPushLog = true;
						PlaybackHd.VideoChannel  = po[editSelectedIndex].VideoChannel;
						PlaybackHd.SelectedIndex = po[editSelectedIndex].ListSelectedIndex;
						PlaybackHd.IsCGIPB = false;
						PlaybackHd.StartTime = po[editSelectedIndex].StartTime;
						PlaybackHd.EndTime = po[editSelectedIndex].EndTime;
						PlaybackHd.CleaBadgeNumberFlag = false;
						StartPBHandler.sendEmptyMessage(0);
					}				
				}				
				else{	
					if((live.IsCloud || live.IsQRCode) && 
							PlaybackDownload.isLiveOONATTConnected && 
							PlaybackDownload.o!=null &&
							PlaybackDownload.o.co.uuid.equals(live.co.uuid)){
						//Cloud use the same uuid
						closeNATTFlag = false;
						reFreshPbObj = false;
					}
					else if(PlaybackDownload.isLiveOONATTConnected){   
						//not the same
						closeNATTFlag = true;
						reFreshPbObj = true;
					}
					else{
						//wasn't connect before
						closeNATTFlag = false;
						reFreshPbObj = true;
					}					
					if(closeNATTFlag || 
						  PlaybackDownload.isCapCgiRun ||
						  PlaybackDownload.getCHTitleTaskRun){						
						// The mobile path shows a loading dialog during the wait; failure hides it
						// on the UI thread, and onPause hides it once the playback screen covers
						// this one.
						showLoadingDialog(true);						
						new Thread(new Runnable(){ 
							public void run(){ 
								try{
									int k = 20;  //10s
									while(!PlaybackDownload.PbLibReleased || 
											 PlaybackDownload.isCapCgiRun ||
											 PlaybackDownload.getCHTitleTaskRun){
										if(k>0){
											Thread.sleep(500);
											k--;
											LOG(LL.V, "Push_ServerLog wait for PB Activity End! k="+k);
										}
										else{
											break;
										}
									}
									if(!PlaybackDownload.PbLibReleased || 
										 PlaybackDownload.isCapCgiRun ||
										 PlaybackDownload.getCHTitleTaskRun){
										touchPlayFlag = true;
										runOnUiThread(new Runnable(){ public void run(){ showLoadingDialog(false); } });
										return;
									}

									if(Push_ServerLog.closeNATTFlag)
										closeUUID = PlaybackDownload.o.co.uuid;
									if(Push_ServerLog.reFreshPbObj)
										PlaybackDownload.o = live;
									PlaybackDownload.SelectedIndex = po[selected].ListSelectedIndex;
									PlaybackDownload.StartTime = po[selected].StartTime;
									PlaybackDownload.EndTime = po[selected].EndTime;
									PlaybackDownload.VideoChannel  = po[selected].VideoChannel;
									PlaybackDownload.FromPushNotifyFlag = true;
									PlaybackDownload.IsFilePlayback = false;
									PlaybackDownload.RetryNattRelay = false;
									PlaybackDownload.CleaBadgeNumberFlag = false;
									StartPBHandler.sendEmptyMessage(0);						
									LOG(LL.V, "Push_ServerLog: PlaybackDownload startActivity()...");						
								}
								catch (Exception e){ 
									touchPlayFlag = true;
									runOnUiThread(new Runnable(){ public void run(){ showLoadingDialog(false); } });
								}
							}
						}).start();	
					}
					else{
						// Set before starting the next screen so onStop does not start the
						// inactivity timer.
						isDetectOnStopFlag = true;
						if(reFreshPbObj)
							PlaybackDownload.o = live;
						PlaybackDownload.SelectedIndex = po[editSelectedIndex].ListSelectedIndex;
						PlaybackDownload.StartTime = po[editSelectedIndex].StartTime;
						PlaybackDownload.EndTime = po[editSelectedIndex].EndTime;
						PlaybackDownload.VideoChannel  = po[editSelectedIndex].VideoChannel;
						PlaybackDownload.FromPushNotifyFlag = true;
						PlaybackDownload.IsFilePlayback = false;
						PlaybackDownload.RetryNattRelay = false;
						PlaybackDownload.CleaBadgeNumberFlag = false;
						startActivity(new Intent(this, PlaybackDownload.class));	
					}					
				}
			}
			else{
				// Other play methods open live view: the URI leaves out port 80 and LoginAuth is
				// the Base64 form of user:password.
				LiveOO o = new LiveOO();
				o.Title = po[editSelectedIndex].VideoTitle;
				o.URI = po[editSelectedIndex].VideoPort == 80 ? po[editSelectedIndex].VideoIp : po[editSelectedIndex].VideoIp+":"+po[editSelectedIndex].VideoPort;
				o.Username = po[editSelectedIndex].VideoUser;              							
				o.Password = po[editSelectedIndex].VideoPass;
				o.AudioEnable = po[editSelectedIndex].AudioEnable+"";
				o.TriggerChannel = po[editSelectedIndex].VideoChannel;
				o.LoginAuth = Base64Coder.encodeString(o.Username+":"+o.Password);
				o.MAC = po[editSelectedIndex].MAC;
				o.IsQRCode = PelmetraLib.isUuidFormat(po[editSelectedIndex].VideoIp);
				
				if(po[editSelectedIndex].IsCloud) {
					o.IsCloud = true;					
					o.co = new CloudOO();
					o.co.uuid = po[editSelectedIndex].uuid;
					o.co.Port = po[editSelectedIndex].VideoPort + "";				
					PelmetraLib.updatePref(settings);				
				}
				else
					o.IsCloud = false;
				// A UUID address replaces any cloud data with that UUID and the entry's port.
				if(o.IsQRCode){
					CloudOO co = new CloudOO();
					co.uuid = po[editSelectedIndex].VideoIp;
					co.Port = po[editSelectedIndex].VideoPort + "";
					o.co = co;				
				}
				isDetectOnStopFlag = true;
				PelmetraLib.setLiveOO(o);
				// In HD mode the caller gets RESULT_OK and this screen closes; on mobile the live
				// view screen is started.
				if(DeviceList.HD_MODE){
					setResult(RESULT_OK, null);
					finish();
				}
				else{
					LiveViewMobile.directLiveFlag = false;
					startActivity(new Intent(this, LiveViewMobile.class));
				}
			}
		}
		catch(Exception e)
		{PelmetraLib.ELog(this, "contentTouchUp()", e);}
	}
	
	
	/**
	 * Runs on the UI thread after the wait: it closes the previous connection when flagged, then
	 * starts the playback screen for the current mode.
	 */
	Handler StartPBHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(closeNATTFlag){
				ClosePlaybackNattConn();
			}
			isDetectOnStopFlag = true;
			if(DeviceList.HD_MODE){
				Intent it = new Intent(Push_ServerLog.this, PlaybackHd.class);
				Push_ServerLog.this.startActivity(it);
			}
			else
				startActivity(new Intent(Push_ServerLog.this, PlaybackDownload.class));
		}
	};
	
	/**
	 * Closes the NATT socket for closeUUID and marks the playback screen of the current mode as
	 * disconnected.
	 */
	private void ClosePlaybackNattConn(){  
		if(mNATT!=null){
			mNATT.closeNATSocketForHostName(closeUUID);
		}
		if(DeviceList.HD_MODE)
			PlaybackHd_Download.isLiveOONATTConnected = false;
		else
			PlaybackDownload.isLiveOONATTConnected = false;
	}
	
	public void onStart(){
		super.onStart();
		LOG(LL.D, "Push_ServerLog onStart...");
	}	
	
	/**
	 * Re-enables tapping. A timer thread still alive means the user came back within 20 s, so it
	 * is interrupted; one already finished means they were away longer, so this screen finishes.
	 */
	public void onResume(){
		super.onResume();
		LOG(LL.D, "Push_ServerLog onResume...");
		touchPlayFlag = true;
		if(isDetectOnStopFlag){			
			isDetectOnStopFlag = false;
		}
		if(mDetectOnStopThread!=null){
			if(mDetectOnStopThread.isAlive()){
				mDetectOnStopThread.interrupt();
				mDetectOnStopThread = null;
			}
			else{
				mDetectOnStopThread = null;
				doFinishFlag = true;
				finish();
			}
		}
	}	
	
	/**
	 * Hides the loading dialog when another screen covers this one.
	 */
	public void onPause(){
		super.onPause();
		LOG(LL.D, "Push_ServerLog onPause...");
		showLoadingDialog(false);
	}	
	
	boolean isDetectOnStopFlag = false;
	boolean doFinishFlag = false;
	Thread mDetectOnStopThread = null;
	
	/**
	 * Leaving for a screen this activity did not start begins a 20 s timer thread, which onResume
	 * checks.
	 */
	public void onStop(){
		super.onStop();
		LOG(LL.D, "Push_ServerLog onStop...");	
		if( !isDetectOnStopFlag && !doFinishFlag){
			mDetectOnStopThread = new Thread(new Runnable(){
				public void run(){ 
					try{
						Thread.sleep(20000);
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}});
			mDetectOnStopThread.start();
		}
	}
	
	/**
	 * Stops a pending timer so its thread does not outlive the activity.
	 */
	public void onDestroy(){
		super.onDestroy();
		LOG(LL.V, "Push_ServerLog onDestroy...");
		if(mDetectOnStopThread!=null && mDetectOnStopThread.isAlive()){
			mDetectOnStopThread.interrupt();
		}
	}	
	
	/**
	 * Each finish call also plays the exit transition.
	 */
	public void finish(){
		super.finish();		
		LOG(LL.V, "Push_ServerLog finish...");
		PelmetraLib.TranslateAnimation(this, false);
	}
	
	/**
	 * A touch outside the window closes the screen once; the check itself is done by the shared
	 * helper.
	 */
	public boolean onTouchEvent(MotionEvent event){		
		if(TouchOutsizeToClose && 
				PelmetraLib.CheckTouchWinOutside(this, event)){
			TouchOutsizeToClose = false;
			finish();
		}
		return super.onTouchEvent(event);
	}
    
	/**
	 * Get SessionID
	 */
	private class GetKeyTask extends AsyncTask <Integer, Integer, String> {
		/**
		 * Asks the server for a key using the phone MAC; any exception returns null.
		 */
		@Override
		protected String doInBackground(Integer... params)
		{
			try {
				String uri = "http://"+SMS_SERVER+"/cgi-bin/GetKey.cgi?KEY="+DeviceMAC;
				LOG(LL.V, "GetKeyTask uri="+uri);			
				return PelmetraLib.GetHttpResponse(uri, null, null);
			} 
			catch (Exception e) {
				LOG(LL.E, "GetKeyTask => Exception="+e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				if (strResult != null){	
					strResult = strResult.trim();
					String md5Str = PelmetraLib.getMD5Str(DeviceMAC+"_"+strResult);
					SessionID = Base64Coder.encodeString(md5Str);
					LOG(LL.V, "GetKeyTask DeviceMAC="+DeviceMAC);
					GetPushLog();
				} else 
					LOG(LL.W, "GetKeyTask strResult = " + strResult);
			} catch (Exception e) {
				PelmetraLib.ELog(Push_ServerLog.this, "GetKeyTask doInBackground()",e);
			}
		}
	}
    
	/**
	 * Get PushLog
	 */
	private class GetPushLogTask extends AsyncTask <Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params)
		{
			try {
				// The clear request has no page size; both requests then append the token, the
				// current serial id, the session id and an empty app id.
				String uri = DeleteFlag ? "http://"+SMS_SERVER+"/cgi-bin/smslog.cgi?action=clear_log" : "http://"+SMS_SERVER+"/cgi-bin/smslog.cgi?action=get_log&page_size="+ItemsPerPage;
				uri =  uri + "&token_id=" + TokenID;
				uri =  uri + "&serid=" + SerialId;
				uri =  uri + "&SESSIONID=" + SessionID;
				uri =  uri + "&app_id=";
				
				return PelmetraLib.GetHttpResponse(uri, null, null);
			} 
			catch (Exception e) {
				LOG(LL.E, "GetPushLogTask => Exception="+e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				// Responses that the helper's error check flags count as failures; on success a
				// clear reloads the list and a page is parsed.
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult)){						
					if(DeleteFlag)
						refresh();
					else
						ParsePushLog(strResult);						
					RetryKeyFlag = false;
					return;
				} else 
					LOG(LL.W, "GetKeyTask strResult = " + strResult);
			} catch (Exception e) {
				PelmetraLib.ELog(Push_ServerLog.this, "GetPushLogTask doInBackground()",e);
			}
			// On failure, request a new key and try again, but only once until a request succeeds
			if(RetryKeyFlag)
				return;
			RetryKeyFlag = true;
			getKeyTask = new GetKeyTask();
			PelmetraLib.executeAsyncTask(getKeyTask,0);			
		}
	}
	
	//***** Dialog *****
	private void showLoadingDialog(boolean show){		
		// The dialog is created once and reused; dismissing ignores IllegalArgumentException,
		// which is thrown when the window is no longer attached, and the dialog is dropped so the
		// next show builds a new one.
		if (show) {
			if (loadingDialog==null) {
				loadingDialog = PelmetraLib.NewProgressDialog(this);				
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		}
		else {
			if (loadingDialog!=null) {				
				try{
					loadingDialog.dismiss();
				}catch(IllegalArgumentException e) {}
				loadingDialog=null;
			}
		}
	}	
}

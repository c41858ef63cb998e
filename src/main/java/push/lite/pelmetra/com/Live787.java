/*
 * An Activity that plays live video from a device whose address, credentials and title are read
 * from static fields that must be set before it starts. onCreate builds the layout and the two
 * toggle panels, then starts a StreamClientJNILib session. If Play fails, it shows a toast and
 * finishes. The client's callbacks _UpdateImage and _UpdateLiveInfo store values in fields and
 * post messages. Handlers created on the activity's thread then apply those values to the views.
 * Channel and split buttons send a device command through the same client, and onDestroy releases
 * it.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class Live787 extends Activity implements TypeDefine{
	private static final String TAG = "James";
	/**
	 * Static, so they are shared by every instance; they are read in onCreate, startJNILib and
	 * setDVRCH.
	 */
	public static String VideoIpPort, VideoUser, VideoPass, VideoTitle;
	/**
	 * Decides how many channel buttons initDVR_CH_Panel wires.
	 */
	public static int myChNum = 1;
	
	private int Orientation = Configuration.ORIENTATION_PORTRAIT;  // 0:unknown  ,1:Portrait  ,2:Landscape
	private ImageView ivLive787View;
	private ImageView ivDevInfo787, ivDvrCh787;
	private LinearLayout llLive787Header;
	private TextView tvDevTitle787;
	private TextView tv787StreamInfoTitle, tv787StreamInfoIP, tv787StreamInfoReso, tv787StreamInfoQual, tv787StreamInfoRate, tv787StreamInfoTime, tv787StreamInfoUser;
	private TableLayout tl787StreamingInfo, tl787DvrCHPanel;
	private Button btn787CH1, btn787CH2, btn787CH3, btn787CH4, btn787CH5, btn787CH6, btn787CH7, btn787CH8, btn787CH9, btn787CH10, btn787CH11, btn787CH12, btn787CH13, btn787CH14, btn787CH15, btn787CH16;
	private Button  btn787Cut4, btn787Cut9, btn787Cut16;
	
    private Bitmap  m_bmp;
    /**
     * clickDevInfo and clickDvrCH keep at most one of these true, so only one panel is open at a
     * time.
     */
    private boolean DevInfoFlag = false, DvrCHFlag = false;  // these flags indicate if the related panels are visible
    /**
     * setDVRCH sends commands only when this is true, which is after Play returned BASE_OK.
     */
    private boolean JNILibOK = false;
    /**
     * Fields written by _UpdateLiveInfo and read later by myMessageHandler.
     */
    private int nImageWidth = 0;
    private int nImageHeight = 0;
    private int nQuality = 0;
    private String stServerTime = "";
    public int nOnlineUser = 0;
    public int nFrameRate = 0;


    private StreamClientJNILib m_StreamClientJNILib;
	
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  // removing the title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  // removing the Notification bar
		setContentView(R.layout.device_live_787);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep the display always on.

		// get some objects
		llLive787Header = (LinearLayout) findViewById(R.id.llLive787Header);

		// dev title in the bar
		tvDevTitle787 = (TextView) findViewById(R.id.tvDevTitle787);
		tvDevTitle787.setText(VideoTitle);

		// streaming info
		tv787StreamInfoTitle = (TextView) findViewById(R.id.tv787StreamInfoTitle);  //title
		tv787StreamInfoTitle.setText(VideoTitle);
		tv787StreamInfoIP = (TextView) findViewById(R.id.tv787StreamInfoIP); //address
		tv787StreamInfoIP.setText(VideoIpPort);
		tv787StreamInfoReso = (TextView) findViewById(R.id.tv787StreamInfoReso); //resolution
		tv787StreamInfoQual = (TextView) findViewById(R.id.tv787StreamInfoQual); //quality
		tv787StreamInfoRate = (TextView) findViewById(R.id.tv787StreamInfoRate); //fps
		tv787StreamInfoTime = (TextView) findViewById(R.id.tv787StreamInfoTime); //server time
		tv787StreamInfoUser = (TextView) findViewById(R.id.tv787StreamInfoUser); //users online
		
		// Icons
		ivDevInfo787 = (ImageView) findViewById(R.id.ivDevInfo787);  //device panel
		ivDevInfo787.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				clickDevInfo();
			}
		});
		
		ivLive787View = (ImageView) findViewById(R.id.ivLive787View); //Live video window
		
		tl787StreamingInfo =  (TableLayout) findViewById(R.id.tl787StreamingInfo);  // Info table
		tl787DvrCHPanel =  (TableLayout) findViewById(R.id.tl787DvrCHPanel);  // DvrCH table
		// This and the views found above must exist before getScreenOrientation touches them.
		// startJNILib runs last, so callbacks find the views ready.
		initDVR_CH_Panel();
		
		getScreenOrientation();
		startJNILib();
	}  //onCreate
	
	
    /**
     * Channels 1-4 and Cut4 are always wired. Channels 5-8 and Cut9 are added when myChNum > 4,
     * and 9-16 and Cut16 when myChNum > 8. For example, myChNum 8 wires 1-8, Cut4 and Cut9. Only
     * the added buttons get their backgrounds set here.
     */
    private void initDVR_CH_Panel(){
    	// Dvr Ch Panel
		ivDvrCh787 = (ImageView) findViewById(R.id.ivDvrCh787);  //DvrCH panel
		ivDvrCh787.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				clickDvrCH();
			}
		});
		
		// get channel buttons
		btn787CH1 = 	(Button) findViewById(R.id.btn787Ch1);  
		btn787CH1.setOnTouchListener(touchChannelSet);
		btn787CH2 = 	(Button) findViewById(R.id.btn787Ch2);  
		btn787CH2.setOnTouchListener(touchChannelSet);
		btn787CH3 = 	(Button) findViewById(R.id.btn787Ch3);  
		btn787CH3.setOnTouchListener(touchChannelSet);
		btn787CH4 = 	(Button) findViewById(R.id.btn787Ch4);  
		btn787CH4.setOnTouchListener(touchChannelSet);
		btn787Cut4 = 	(Button) findViewById(R.id.btn787Cut4);  
		btn787Cut4.setOnTouchListener(touchChannelSet);
		if (myChNum > 4) {
			btn787CH5 = 	(Button) findViewById(R.id.btn787Ch5);  
			btn787CH5.setOnTouchListener(touchChannelSet);
			btn787CH5.setBackgroundResource(R.drawable.dvr_ch05);
			btn787CH6 = 	(Button) findViewById(R.id.btn787Ch6);  
			btn787CH6.setOnTouchListener(touchChannelSet);
			btn787CH6.setBackgroundResource(R.drawable.dvr_ch06);
			btn787CH7 = 	(Button) findViewById(R.id.btn787Ch7);  
			btn787CH7.setOnTouchListener(touchChannelSet);
			btn787CH7.setBackgroundResource(R.drawable.dvr_ch07);
			btn787CH8 = 	(Button) findViewById(R.id.btn787Ch8);  
			btn787CH8.setOnTouchListener(touchChannelSet);
			btn787CH8.setBackgroundResource(R.drawable.dvr_ch08);
			btn787Cut9 = 	(Button) findViewById(R.id.btn787Cut9);  
			btn787Cut9.setOnTouchListener(touchChannelSet);
			btn787Cut9.setBackgroundResource(R.drawable.dvr_cut09);
		}
		if (myChNum > 8) {
			btn787CH9 = 	(Button) findViewById(R.id.btn787Ch9);  
			btn787CH9.setOnTouchListener(touchChannelSet);
			btn787CH9.setBackgroundResource(R.drawable.dvr_ch09);
			btn787CH10 = 	(Button) findViewById(R.id.btn787Ch10);  
			btn787CH10.setOnTouchListener(touchChannelSet);
			btn787CH10.setBackgroundResource(R.drawable.dvr_ch10);
			btn787CH11 = 	(Button) findViewById(R.id.btn787Ch11);  
			btn787CH11.setOnTouchListener(touchChannelSet);
			btn787CH11.setBackgroundResource(R.drawable.dvr_ch11);
			btn787CH12 = 	(Button) findViewById(R.id.btn787Ch12);  
			btn787CH12.setOnTouchListener(touchChannelSet);
			btn787CH12.setBackgroundResource(R.drawable.dvr_ch12);
			btn787CH13 = 	(Button) findViewById(R.id.btn787Ch13);  
			btn787CH13.setOnTouchListener(touchChannelSet);
			btn787CH13.setBackgroundResource(R.drawable.dvr_ch13);
			btn787CH14 = 	(Button) findViewById(R.id.btn787Ch14);  
			btn787CH14.setOnTouchListener(touchChannelSet);
			btn787CH14.setBackgroundResource(R.drawable.dvr_ch14);
			btn787CH15 = 	(Button) findViewById(R.id.btn787Ch15);  
			btn787CH15.setOnTouchListener(touchChannelSet);
			btn787CH15.setBackgroundResource(R.drawable.dvr_ch15);
			btn787CH16 = 	(Button) findViewById(R.id.btn787Ch16);  
			btn787CH16.setOnTouchListener(touchChannelSet);
			btn787CH16.setBackgroundResource(R.drawable.dvr_ch16);
			btn787Cut16 = 	(Button) findViewById(R.id.btn787Cut16);  
			btn787Cut16.setOnTouchListener(touchChannelSet);
			btn787Cut16.setBackgroundResource(R.drawable.dvr_cut16);
		}
    }
    


    /**
     * Opening this panel while the channel panel is open calls clickDvrCH. That call flips
     * DvrCHFlag to false and hides the channel panel, so it does not call back here.
     */
    private void clickDevInfo() {  // change the device info panel's state
    	DevInfoFlag = !DevInfoFlag;
    	if (DevInfoFlag)
    	{
    		tl787StreamingInfo.setVisibility(View.VISIBLE);
    		if (DvrCHFlag) clickDvrCH();
    	}
    	else
    		tl787StreamingInfo.setVisibility(View.GONE);
	}
    
    /**
     * Mirrors clickDevInfo. Opening this panel closes the info panel through one call that does
     * not recurse.
     */
    private void clickDvrCH() {  // change the DVR CH panel's state
    	DvrCHFlag = !DvrCHFlag;
    	if (DvrCHFlag)
    	{
    		tl787DvrCHPanel.setVisibility(View.VISIBLE);
    		if (DevInfoFlag) clickDevInfo();
    	}
    	else
    		tl787DvrCHPanel.setVisibility(View.GONE);
	}
    
    /**
     * Acts only on ACTION_UP and maps buttons 1-16 to chId 0-15. Returning true for every event
     * consumes it, so the buttons' own touch handling never runs.
     */
    private OnTouchListener touchChannelSet = new OnTouchListener(){
    	@Override
		public boolean onTouch(View v, MotionEvent me) {
			switch(me.getAction()) {
			case MotionEvent.ACTION_UP:
				switch(v.getId()) {
				case R.id.btn787Ch1: 	setDVRCH(0);	break;
				case R.id.btn787Ch2: 	setDVRCH(1);	break;
				case R.id.btn787Ch3: 	setDVRCH(2);	break;
				case R.id.btn787Ch4: 	setDVRCH(3);	break;
				case R.id.btn787Ch5: 	setDVRCH(4);	break;
				case R.id.btn787Ch6: 	setDVRCH(5);	break;
				case R.id.btn787Ch7: 	setDVRCH(6);	break;
				case R.id.btn787Ch8: 	setDVRCH(7);	break;
				case R.id.btn787Ch9: 	setDVRCH(8);	break;
				case R.id.btn787Ch10:	setDVRCH(9);	break;
				case R.id.btn787Ch11:	setDVRCH(10);	break;
				case R.id.btn787Ch12:	setDVRCH(11);	break;
				case R.id.btn787Ch13:	setDVRCH(12);	break;
				case R.id.btn787Ch14:	setDVRCH(13);	break;
				case R.id.btn787Ch15:	setDVRCH(14);	break;
				case R.id.btn787Ch16:	setDVRCH(15);	break;
				case R.id.btn787Cut4: 	setDVRCH(18);	break;  // 18 -> 4 split view
				case R.id.btn787Cut9: 	setDVRCH(19);	break;  // 19 -> 9 split view
				case R.id.btn787Cut16: 	setDVRCH(20);	break;  // 20 -> 16 split view
				}
			break;
			}
			return true;
		}
    };
    
    /**
     * Hides the channel panel and clears DvrCHFlag so the flag keeps matching its visibility. For
     * example, button 3 sends chId 2. The credentials are joined as "user:pass", and the URL
     * points at a serial-write CGI on VideoIpPort.
     */
    private void setDVRCH(int chId) {
		tl787DvrCHPanel.setVisibility(View.GONE);
		DvrCHFlag = false;
		if (JNILibOK)
			m_StreamClientJNILib.SetDeviceCmd(1, VideoUser+":"+VideoPass,"http://"+VideoIpPort+"/cgi-bin/guest/Serial.cgi?action=write&device=MASTER",chId, 0);
	}
    
    /**
     * View updates go through the handler rather than being made directly from the caller's
     * thread.
     */
    private void showLiveInfo() {
		Message message = new Message();
		message.what = 0;
		myMessageHandler.sendMessage(message);
	}
    
    /**
     * Any exception while filling the fields is swallowed and leaves the later fields unchanged.
     * One example is an nQuality past the end of QualityStrArr.
     */
    Handler myMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case 0:
				try {
					tv787StreamInfoReso.setText(nImageWidth+" x "+nImageHeight);
					tv787StreamInfoQual.setText(QualityStrArr[nQuality]);
					tv787StreamInfoTime.setText(stServerTime);
					tv787StreamInfoUser.setText(""+nOnlineUser);
					tv787StreamInfoRate.setText(""+nFrameRate);	
				} catch (Exception ee) {
					// ignore display errors
				}
				break;
			}//switch
			super.handleMessage(msg);
		}
	};
     
	
	/**
	 * Create must precede Play. Play returns a status that is compared with BASE_OK, and any other
	 * value ends the activity after a login-failure toast.
	 */
	private void startJNILib()
	{
		m_StreamClientJNILib = new StreamClientJNILib(this);
		m_StreamClientJNILib.Create();
		
		int res = m_StreamClientJNILib.Play(1, "avhttp://"+VideoIpPort, VideoUser, VideoPass);
		Log.d(TAG, "m_StreamClientJNILib => res="+res);
		
		if (res == StreamClientDefine.BASE_OK)
		{
			JNILibOK = true;
		}
		else
		{
			JNILibOK = false;
			PelmetraLib.showToast(this, R.string.loginFail);
			finish();
		}
	}
	
	
    /**
     * Stores only the latest bitmap. If two frames arrive before the handler runs, both messages
     * display the second one.
     */
    protected void _UpdateImage(Bitmap bmp)
    {   
    	Log.d(TAG, "_UpdateImage => "+bmp.getWidth());
    	m_bmp = bmp;
    	m_handler.sendEmptyMessage(0);
    }

    protected void _UpdateLiveInfo(int width, int height, byte bQuality, String ServerTime,
    					byte bOnUser, int frameRate)
    {   
    	nImageWidth = width;
    	nImageHeight = height;
    	// Masking turns a signed byte into 0-255, so byte -56 becomes 200 before it is used as an
    	// index into QualityStrArr.
    	nQuality = bQuality & 0xFF;
    	stServerTime = ServerTime;
    	nOnlineUser = bOnUser & 0xFF;
    	nFrameRate = frameRate;
    	showLiveInfo();
    }
    
    
    /**
     * Ignores msg.what and always shows the current m_bmp.
     */
    Handler m_handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	ivLive787View.setImageBitmap(m_bmp);
        	Log.d(TAG, "ivLive787View.setImageBitmap => "+m_bmp.getWidth());
        }

    };

	
    @Override
    public void onDestroy() {
    	// m_StreamClientJNILib is assigned in onCreate through startJNILib, so it exists here even
    	// when Play failed.
    	m_StreamClientJNILib.Release();
        super.onDestroy();
    }
    
    /**
     * Android calls this only when the activity handles configuration changes itself instead of
     * being recreated.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	getScreenOrientation();
    }
    
    /**
     * Portrait shows the header. Any other orientation hides the header and both panels but leaves
     * DevInfoFlag and DvrCHFlag as they were.
     */
    private void getScreenOrientation() { 
    	Orientation = this.getResources().getConfiguration().orientation;
	    if (Orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	ivLive787View.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	llLive787Header.setVisibility(View.VISIBLE);
	    }
	    else
	    {  // Configuration.ORIENTATION_LANDSCAPE
	    	ivLive787View.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	llLive787Header.setVisibility(View.GONE);
	    	tl787StreamingInfo.setVisibility(View.GONE);
	    	tl787DvrCHPanel.setVisibility(View.GONE);
	    }
    }
}

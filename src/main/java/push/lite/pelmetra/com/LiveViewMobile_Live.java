/*
 * Runs one live-view session for the LiveViewMobile activity given as context. It logs in to the
 * device over its HTTP CGI interface and fills the shared LiveOO object from the login and
 * capability replies. It then opens the stream with LiveJNILib and decodes frames with
 * DecoderJNILib into per-channel bitmaps that the activity draws. The usual path is getCacheInfo
 * or BeginLogin, TryLogin or the lite-IPC login, ParseLogin, CapabilityTask and its follow-up
 * tasks, afterGotLoginInfo, continueCreate, initLiveLib and LiveLoginTask. Most steps are
 * AsyncTasks whose onPostExecute starts the next one, and many drop replies that arrive after a
 * logout. Teardown runs through onDestroy, LogoutLivecTask and LiveLogoutHandler.
 */
package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;
import com.pelmetra.HwDecode.DecoderMediaCodec;
import com.pelmetra.main.TryLogin;
import com.pelmetra.playback.BitmapCacheManager;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import org.apache.http.params.HttpParams;
import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;
import android.os.Message;
import android.util.Log;
import com.pelmetra.main.EagleEyes;
import java.util.HashMap;
import android.content.DialogInterface;
import android.view.View;
import com.pelmetra.widget.DateUtils;
import java.util.Locale;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import com.pelmetra.NATT.NATTJNILib;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.net.URI;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;




public 
class LiveViewMobile_Live implements TypeDefine , TypeDefineAVC {

	/**
	 * Created in continueCreate with a callback that passes quick-PTZ gestures to the activity's
	 * UI and to SetHotPoint or SetPtzCmdTask; it stays null until a session reaches
	 * continueCreate.
	 */
	public LiveTouchQuickPTZ myQuickPTZ;
	/**
	 * Set by setSnapshotBmp. The next single-channel frame that VideoStreamImage decodes is saved
	 * as a snapshot, and saving clears the flag, so one request gives one file.
	 */
	private boolean snapshot_single_flag = false;
    /**
     * Logo path and expected checksum, split by CheckOemLogo from the login reply's
     * "path,checksum" logo value. IsHaveLogoImage and DownloadLogoImageTask read them later, so
     * they must be set before either runs.
     */
    String oemLogoPath ;
    String oemChecksum;
	/////////////////////////////////////////////
	private class SetEZumCGITask extends AsyncTask<String, Integer, String> {
		/**
		 * Appends the caller's query string to DVR.cgi's ezum action. Any exception leaves the
		 * result null, and onPostExecute only logs whatever came back.
		 */
		@Override
		protected String doInBackground(String... params) {
			String strResult = null;

			try {
				String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/DVR.cgi?action=ezum&";
				uriAPI += params[0];
				LOG(LL.V, "uriAPI="+uriAPI);
				strResult = PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {}

			return strResult;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "strResult="+strResult);
		}

	}
	
	/**
	 * Switches manual recording on when params[0] is 1 and off for any other value, always sending
	 * Camera.Record.Enable=ON with it. On an NVR channel (IsGoNvr) the redirect path for CurrentCH
	 * is appended so the setting reaches that camera rather than the recorder.
	 */
	private class SetRecordTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
        	int on = params[0];
        	String strOnOff = (on==1) ? "ON" : "OFF";
        	String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";
			String uriAPI = uri + "&Camera.Record.Enable=ON" + "&Camera.Record.Manual.Enable=" + strOnOff;
			if (o.IsGoNvr) {
        		uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
        	}
        	return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		
		@Override
		protected void onPostExecute(String strResult) {
		}

	}

	/**
	 * Reads Status.cgi, redirected to the current NVR channel when IsGoNvr is set, and passes the
	 * LEDLevel= value to the activity's LED progress control. A null reply or a missing key leaves
	 * the control as it was.
	 */
	private class GetLedLevelTask extends AsyncTask<Integer, Integer, String> { 
		@Override
		protected String doInBackground(Integer... params) {
		    String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
			if(o.IsGoNvr){
				uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			}
			return PelmetraLib.GetHttpResponse(uriAPI,o.LoginAuth,o);
		}

		protected void onPostExecute(String strResult) {
			if(strResult == null) return;
			String LEDLevel = PelmetraLib.getCgiVal(strResult, "LEDLevel=");
			if(LEDLevel.equals("")) return;
			parent.updateLEDLevelProgress(LEDLevel);
		}
	}
    /**
     * Deletes the admin account, authenticating with the new credentials from params[0] and
     * params[1] instead of o.LoginAuth. okDefaultAcc starts it after the replacement supervisor
     * account was verified or added. Any exception gives null, which onPostExecute only logs.
     */
    private class DeleteAdminTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String strUsername = params[0];
				String strPassword = params[1];
				String newAuth = Base64Coder.encodeString(strUsername+":"+strPassword);
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=del&user=admin";
				LOG(LL.V, "DeleteAdminTask uri="+strUri);
				return PelmetraLib.GetHttpResponse(strUri, newAuth, o);
			} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "DeleteAdminTask onPostExecute => "+strResult);
		}
    }
	
	/////////////////////////////////////////////
	public LiveJNILib mLiveLib;
	/**
	 * Shared device state. The constructor replaces this default instance with its argument, and
	 * getCacheInfo and StartLogin later swap in other instances, so the code always reads it
	 * through this field.
	 */
	private LiveOO o = new LiveOO();
	/**
	 * Static, so the TryLogin most recently started by any instance is the one that
	 * tryLoginHandler polls and StartLogin reads.
	 */
	private static TryLogin mTryLogin;
	int tryFirstHD = 0;

  /**
   * Last message code from the native _ShowErrorCBLog callback, except -7. It starts at 0xFF
   * (255), which LogoutLivecTask treats as "no message yet" while it waits before logging out.
   * onDestroy reads -2 here to skip the logout request.
   */
  public int mMsg = 0xFF;
		/**
		 * Passed as the second argument to mLiveLib.Logout when LiveLogoutHandler handles message
		 * 1.
		 */
		public int ManualFreeFlag = 0;
    /**
     * Width, height and stream format of the bitmap last built for each zero-based channel.
     * VideoStreamImage rebuilds a channel's bitmap when any of the three differs from the stream.
     * The arrays start with 64 entries and are cut to VideoChNum by initSuperDvrParams.
     */
    public int[] LibBmpWidth = new int[64];
    public int[] LibBmpHeight = new int[64];
    public int[] LibBmpFormat = new int[64];
    
    /**
     * Audio player, created in initLiveLib only when audio is wanted and the device has audio
     * channels. AudioStream initialises it on the first packet.
     */
    private LiveAudio mLiveAudio;
	
	/**
	 * IP camera info text last sent to the activity. VideoStreamImage posts message 1006 only when
	 * it changes, and uses a single space when the stream carries no info.
	 */
	public String IPCamInfo = "";
	/**
	 * NVR resolution saved by SaveCurrentResolution just before e-PTZ is turned on; setEPTZ sends
	 * it back when e-PTZ is turned off. Defaults to QVGA.
	 */
	private String NvrOrgResolution = "QVGA";

	/**
	 * Latch so the over-buffer-size alert is posted once. setNewStreamType clears it 5 seconds
	 * after a stream type change, so the next overflow can alert again.
	 */
	private boolean AlertOverBufferSize = false;
	private boolean FirstTry = true;
	/**
	 * Set by native message -9. After that, a relogin message (-2) no longer switches the next
	 * login to TCP.
	 */
	private boolean GotAutoLogin = false;
	/**
	 * When true, LiveLoginTask asks the native library for RTSP protocol 2 instead of 0.
	 */
	private boolean TryTcpLogin = true;
	/**
	 * Set once afterGotLoginInfo has run. delayCheckOtherCgiTask keeps rescheduling itself until
	 * it is true, and handlerdelayCheckOtherCgiTask then stops delaying.
	 */
	private boolean GotLoginInfo = false;
	private int IPCamDeviceId = 0;
	/**
	 * Upper bound on the channels listed in the push-by-channel dialog. It comes from
	 * PushNotify-MaxChannel= in the login reply and stays 64 when that value is missing or not a
	 * number.
	 */
	private int PushNotifyMaxChannel = 64;
	
	/**
	 * True when the session started from cached login info. If the native login then fails,
	 * LiveLoginTask retries the full login through getCacheInfo(true) instead of closing.
	 */
	private boolean QuickLogin = false;
	/**
	 * Set together with QuickLogin when getCacheInfo found cached info. ParseLogin then keeps the
	 * stored MAC and layout, and afterGotLoginInfo does not call continueCreate a second time.
	 */
	public boolean GotCacheLoginInfoFlag = false;
	/**
	 * Guards message 1023 so it is posted only once, on the first frame decoded after a
	 * cache-based start.
	 */
	private boolean checkedGotCacheLoginInfoFlag = false;
	/**
	 * False until a native message above -8 arrives. Until then a relogin code -2 is rewritten to
	 * -1, so an early relogin counts as a failed login.
	 */
	private boolean checkFirstMsgIsRelogin = false;
	/**
	 * Mirrors mTryLogin.IsTrying(). The polling thread in StartTryLogin stops once it turns false.
	 */
	private boolean TryLoginFlag = true;
	/**
	 * Makes StartLogin run once per login attempt; BeginLogin2 clears it before each new attempt.
	 */
	private boolean TriedLoginFlag = false;
	/**
	 * Set when the capability reply lists PTZ but the device name contains FIXED.
	 * afterGotLoginInfo then caches the device with IsCamPTZ false.
	 */
	private boolean needKeepCamFixed = false;
	

	/**
	 * Makes the admin/admin dialog appear at most once per session, even though ParseLogin is run
	 * again after the dialog.
	 */
	private boolean defaultUserPassChecked = false;
	/**
	 * Allows one cloud account lookup after an HTTP 401. It is cleared on first use, so a second
	 * 401 ends in an error or a cloud logout.
	 */
	private boolean Cloud401TryFlag = true;
	/**
	 * Set when the login reply lacks a channel count or has one that does not parse, or when the
	 * capability reply has no mobile format. CapabilityTask then runs MachineTask before getCapOk.
	 */
	private boolean TryMachineFlag = false;
	/**
	 * Set when the capability request returns null. MachineTask then chooses the next step itself
	 * instead of calling getCapOk.
	 */
	private boolean IsNoCapInfoFlag = false;
	/**
	 * True when the login reply says Stream-Format=MULTI; face detection is only offered when it
	 * is false.
	 */
	private boolean MultiStreamFlag = true;

	/**
	 * Passed to ParseLogin as checkNewVersion on the first parse. It enables the default
	 * admin/admin prompt.
	 */
	private boolean DEFAULT_ACC_SUPPORT = true;
	
	/**
	 * myPID holds Product-ID-Minor from the login reply, or Product-ID from Login787Task; many
	 * device-family checks key on it. HA_Version and HA_Path describe the HA bundle that the
	 * download and unzip tasks handle.
	 */
	private String myPID = "", HA_Version, HA_Path;
	
	/**
	 * Guards gotoLive787's dialog; BeginLogin2 sets it true.
	 */
	private boolean IsALive = true;
	/**
	 * True until checkOtherCgiTask has run once, which happens on the first frame that gets
	 * decoded.
	 */
	private boolean DoOtherCgiTaskFlag = true;
	/**
	 * Set when the native library reports login ok (0) or failed (-1), and cleared before each
	 * Login call. setDVRCH sends multi-cut channel lists only once it is set.
	 */
	public boolean HasLoginResponse = false;
	/**
	 * AudioData is a ring of copied audio packets, allocated with AUDIO_QUEUE_SIZE slots on the
	 * first successful player init. AudioStream fills slots at audio_add_index and
	 * handlerLiveAudio plays them from audio_get_index. A slot that is not null is still waiting
	 * to be played.
	 */
	private ByteBuffer AudioByteBuf;
		private byte [][] AudioData;
	private IntBuffer intBuffer;
	/**
	 * When true, VideoStreamImage appends each raw independent-mode bitstream to a file under
	 * SDCardDir before decoding it.
	 */
	private boolean TestDecodeSaveFile = false;


	/**
	 * Buddy cloud time limit in seconds, loaded by initParams and counted down once per poll by
	 * PollStreamingTask. A limit of 0 sets BuddyInfinityTime, and no countdown runs then.
	 */
	private long BuddyRemainingTime = 0;
	private boolean BuddyInfinityTime = false;
	/**
	 * Last NATT relay time copied from the activity. PollStreamingTask counts the polls since it
	 * last changed, so the time shown keeps going down between updates.
	 */
	private long tmpNattCurrentRemainingTime = 0;
	/**
	 * Texts shown for the cloud session; PollStreamingTask keeps CloudRemainTime up to date.
	 */
	public String CloudRemainTime = "--:--";
	public String CloudRemainQuota = "--";
	public boolean showQuotaRunOutFlag = false;
	public boolean showUsingBuddyQuotaFlag = false;
	/**
	 * One "format : resolution : quality" text per IP camera profile, built by CapabilityTask.
	 * setNewProfile shows the entry of the chosen profile as a toast.
	 */
	private String[] IPCamProfileDescArr;
    private DecoderJNILib mDecoder;
    private DecoderMediaCodec mHwDecoder;
    /**
     * True once initDecoder has called decoderInit for that channel; deinitDecoderAll only
     * de-initialises those channels.
     */
    private boolean[] DecoderInit = new boolean[64];
    /**
     * Lets __ResizeImage skip decoderDeinit on a channel's first resize and de-initialise before
     * re-initialising on every later one.
     */
    private boolean[] DecoderNvrNotFirstTime = new boolean[64];
    /**
     * Per-channel gate. While a channel's entry is true, its frames are dropped until one arrives
     * with isIFrame == 1, so decoding restarts at a key frame after a channel or layout change or
     * a decode error.
     */
    private boolean[] WaitForIFrame = new boolean[64];
    /**
     * Number of decoded frames to drop before drawing. setDVRCH sets it to 2 on some channel
     * switches, and a positive count is decremented once per frame.
     */
    private int[] DecodeSkipCnt = new int[64];
    /**
     * Converter stream types used when recording. initDecoder sets the video type to 12 for
     * decoder type 4 and to 8 otherwise; audio stays 11.
     */
    private int RecVideoStreamType = 8;
    private int RecAudioStreamType = 11;
    /**
     * Number of multi-cut snapshot tiles still pending. Message 2001 is posted when it drops below
     * 1 and at least one file was saved, which is when eessStr is not empty.
     */
    private int eessNVR = 0;
    /**
     * Snapshot numbers saved so far, in the form " #n", for the toast text.
     */
    public String eessStr = "";
    /**
     * One flag per tile position: take a snapshot from the next frame drawn in that tile.
     */
    private boolean[] snapshot_nvr_flag = new boolean[64];
    /**
     * Set by setAudioToggle; while true, AudioStream queues no audio. AudioMuteForce makes
     * stopping the microphone clear the mute again.
     */
    public boolean AudioMuteOn = false;
    public boolean AudioMuteForce = false;
    private boolean MicrophoneOn = false;
    /**
     * Static, so the long-press hint toast in setMicrophone appears once per process.
     */
    private static boolean MicrophoneDesc = true;
    /**
     * While true, setMicrophone ignores calls and AudioStream queues no incoming audio.
     */
    private boolean MicrophoneSending = false;
    /**
     * Ring indices: add is the next slot to fill, get is the next slot to play, and old is the
     * slot played last, which is freed on the following play; -1 means nothing has been played
     * yet.
     */
    private int audio_add_index = 0;
    private int audio_get_index = 0;
    private int audio_old_index = -1;
    /**
     * Set when audio is set up; handlerLiveAudio plays nothing while it is false.
     */
    private boolean PlayAudioFlag = false;
    private boolean audioInitFlag = false;
    /**
     * Latest decoded frame per zero-based channel; dependent devices use slot 0 only.
     * LiveLogoutHandler recycles every bitmap and sets the array to null on final release.
     */
    public Bitmap[] bitmapNVR = new Bitmap[64];
    /**
     * Frames counted since lastFRTime. About once a second VideoStreamImage turns the count into a
     * frame rate and resets it.
     */
    public int cnt = 0;
    public int tmpCnt = 0;
    public long lastFRTime = 0;
    /**
     * True while an independent device shows one channel full frame, false while a multi-channel
     * cut is shown.
     */
    public boolean NVR_SingleCHFlag = false;
    /**
     * Channel shown: 1..VideoChNum for a single channel, or a cut id. As mapped in the
     * constructor, 8023 is 2 tiles, 8017 is 4, 8020 is 6, 8018 is 9, 8021 is 12 and 8019 is 16.
     */
    public int CurrentCH = 8020;
	/**
	 * Channel or cut last requested through setDVRCH. CurrentCH only follows it on OSD and old
	 * MPEG4 DVRs.
	 */
	public int newCurrentCH = CurrentCH;
    /**
     * Last channel or cut sent to a dependent DVR. setDVRCH skips re-sending a cut equal to it,
     * and falls back to it when an invalid channel is asked for.
     */
    public int tmpCurrentCH = 8020;
    /**
     * Cut that was shown before the user went into a single channel.
     */
    public int tmpCurrentCut = 8020;
    /**
     * Set when going from a cut to a single channel. While it is true, the next request for the
     * same cut shows the same page instead of moving on to the next one.
     */
    public boolean CutTouchToChFlag = false;
    /**
     * Keeps PollStreamingTask's thread running; onDestroy clears it.
     */
    public boolean PollStreamingFlag = false;
    /**
     * Countdown of the remaining life time in seconds. PollStreamingTask loads it from o.LifeTime
     * on the first poll and closes the view when it reaches 1.
     */
    private int LifeTimeSeconds = 0;
/**
 * Relay (alarm-out) state last seen in the stream, kept as numbers or, in rtpCHMode 2, as strings.
 * Message 2003 is posted when it changes while the relay panel is open.
 */
private int 				iRelayLocal = 0, iRelayCamera = 0;
private String 				sRelayLocal = "", sRelayCamera = "";
		
		/**
		 * Number of tiles in the current cut: 2, 4, 6, 9, 12 or 16.
		 */
		public int NVR_CUT_BASE = 6;
		/**
		 * Panel id of the page shown: the tile count times 10 plus a page number from 1, for
		 * example 61..71 for six tiles and 41..56 for four; 16-tile pages use 161..164.
		 */
		public int NVR_CUT_PANEL = 61;
		
		/**
		 * The first native login-ok message posts message 0 and starts polling, then clears this
		 * flag; initLiveLib sets it again.
		 */
		private boolean FirstLoginFlag = true;
		/**
		 * Cleared when the first frame passes the key-frame gate in VideoStreamImage.
		 * PollStreamingTask uses it to count NATT waits before any picture has appeared.
		 */
		private boolean FirstDrawFlag = true;//第一次畫面。
		/**
		 * Result of the last native Login call. Native callbacks are ignored while it is false,
		 * and many tasks drop their replies when EverLoginOkFlag is true but this is false,
		 * meaning the session logged out after a good login.
		 */
		public boolean LoginOkFlag = false;
		public boolean ReLoginFlag = false;
		/**
		 * Set the first time LiveLoginTask succeeds. Together with LoginOkFlag it tells "never
		 * logged in" apart from "logged out".
		 */
		private boolean EverLoginOkFlag = false;
		/**
		 * Once true, initLiveLib refuses to start a new stream.
		 */
		private boolean LogoutOkFlag = false;
		/**
		 * Handshake with the native logout: SetPelmetraLiteResolution sets the start flag and then
		 * polls every 200 ms until isLogoutCallbackFlag becomes true.
		 */
		public boolean isLogoutStartFlag = false;
		public boolean isLogoutCallbackFlag = false;
		/**
		 * Makes message 1026 be posted once.
		 */
		private boolean isPostedMsg_UnsupportImgFmt = false;
		/**
		 * Time each channel's preview bitmap was last cached. SnapshotCacheTime, 60000 ms, is the
		 * shortest interval between two saves of the same channel.
		 */
		long[] captureSnapshotTime = new long[64];
		long SnapshotCacheTime = 60000L;
		/**
		 * Makes afterGotLoginInfo run once, even when both StartLogin and getCapOk reach gotoLive.
		 */
		private boolean gotoLiveFlag = false;
		/**
		 * When true, CapabilityTask queries Capability.cgi without first waiting for rtspLoginOK.
		 * StartLogin and NattLoginTask set it.
		 */
		private boolean waitCapCGIToLogin = false;
		/**
		 * Set by the native login-ok message. It releases CapabilityTask's wait loop.
		 */
		private boolean rtspLoginOK = false;
		/**
		 * Set in the constructor when the stored device type name is blank. StartLogin then lets
		 * CapabilityTask run before the stream login.
		 */
		boolean DeviceTypeUnknown = false;
		/**
		 * While set, LiveLoginTask asks for the channels of the current cut page and keeps the
		 * current view, and the next login-ok message hides the loading dialog.
		 */
		boolean isReloginFlag = false;
		/**
		 * Set by RetryNattAndRelogin. On a 200 reply StartLogin then skips ParseLogin and calls
		 * LiveLogin directly, and clears the flag.
		 */
		boolean isRetryNattAndReloginFlag = false;
		
		/**
		 * Message 0 starts a TryLogin for the current URI. Message 1 is posted every 20 ms by
		 * StartTryLogin's thread; it checks whether the attempt ended and, the first time it has,
		 * passes the response code to StartLogin. StartLogin therefore runs on this handler's
		 * thread, not on the polling thread.
		 */
		Handler tryLoginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what)
				{
				case 0: //init
					LOG(LL.I, "tryLoginHandler new TryLogin()... URI=" + o.URI);
					LOG("TryLogin()... URI=" + o.URI);
					mTryLogin = new TryLogin(parent, o, null);
					mTryLogin.StartTry();
					break;
				case 1: //check  
					TryLoginFlag = mTryLogin.IsTrying();
					if (TryLoginFlag==false && TriedLoginFlag==false)
					{
						TriedLoginFlag = true;
						StartLogin(mTryLogin.GetResponseCode());
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		/**
		 * Schedules delayCheckOtherCgiTask 1200 ms later, or at once when login info is already
		 * in. delayCheckOtherCgiTask posts here again while it waits, which gives a 1.2 s poll.
		 */
		private Handler handlerdelayCheckOtherCgiTask = new Handler() {
	    	public void handleMessage(android.os.Message msg) {
	    		int delayTime = 1200;
	    		if(GotLoginInfo) {
	    			delayTime = 0;
	    		}
	    		new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						delayCheckOtherCgiTask();
					}
				}, delayTime);
	    	};
	    };
	
	/**
	 * Enables the overhead door query in GetChannelTitleTask; mDoorResult keeps the last door list
	 * reply.
	 */
	boolean NewDoorFlag = true;
	    public String mDoorResult = "";
	    
	    /**
	     * Lets TurnOffMic be called from any thread while setMicrophone runs on this handler's
	     * thread.
	     */
	    private Handler handlerTurnOffMic = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		setMicrophone(false);
	    	}
	    };
	    
	    /**
	     * Moves the over-buffer alert onto this handler's thread, because the native callback that
	     * reports it may run elsewhere.
	     */
	    private Handler handlerAlertOverBufferSize = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		AlertOverBufferSize();
	    	}
	    };
	    
	    /**
	     * Teardown steps. Message 1 asks the native library to log out, message 3 logs in again
	     * (used after a lite IPC resolution change), and any other code releases everything.
	     * LogoutLivecTask and onDestroy send 2 for the release.
	     */
	    Handler LiveLogoutHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch (msg.what)
	    		{
	    		case 1: //logout
	    			LOG("mLiveLib.Logout() [" + url + "] mMsg=" + mMsg);
	    			if (mLiveLib != null) {
	    				mLiveLib.Logout(1, ManualFreeFlag);
	    			}
	    			LOG("mLiveLib.Logout() [" + url + "] OK");
	    			LOG(LL.W, "K111 => onDestroy() mMsg=" + mMsg);
	    			break;
	    		case 3: //login again
	    			LiveLogin();
	    			break;
	    		default: //release everything
	    			LoginOkFlag = false;
	    			LOG(LL.W, "K222 => onDestroy() mMsg=" + mMsg);
	    			// Channels that are recording have their converter ended first; their decoders
	    			// are de-initialised 800 ms later by DecoderDeinitHandler.
	    			deinitDecoderAll();
	    			PlayAudioFlag = false;
	    			LOG("mLiveLib.Exit() [" + url + "] mMsg=" + mMsg);
	    			if (mLiveLib != null) {
	    				mLiveLib.Exit();
	    			}
	    			mLiveLib = null;
	    			LOG("mLiveLib.Exit() OK");
	    			intBuffer = null;
	    			AudioByteBuf = null;
	    			AudioData = null;
	    			// Each bitmap is recycled before the array is dropped. bitmapNVR is null from
	    			// here on.
	    			for (int k = 0; k < bitmapNVR.length; k++) {
	    				if (bitmapNVR[k] != null) {
	    					LOG(LL.V, "bitmapNVR[" + k + "].recycle();");
	    					bitmapNVR[k].recycle();
	    				}
	    			}
	    			bitmapNVR = null;
	    			if (mLiveAudio != null) {
	    				mLiveAudio.release();
	    			}
	    			if (liveMicrophone != null) {
	    				liveMicrophone.stopMicRecord();
	    				liveMicrophone = null;
	    			}
	    			LogoutOkFlag = true;
	    			LOG("o.NATT_EN=" + o.NATT_EN + ", Cam=" + o.IsIPCam + ", gotoActivityFlag=" + parent.gotoActivityFlag);
	    			// Sessions that are neither cloud nor QR code, or that are moving to another
	    			// activity, finish directly. The others close the NATT socket on a worker
	    			// thread, which then retries or finishes.
	    			if ((!o.IsCloud && !o.IsQRCode) || parent.gotoActivityFlag) {
	    				LiveViewMobile.LivingFlag = false;
	    				finish();
	    			} else {
	    				LOG(LL.W, "go CloseNattSocket()");
	    				CloseNattSocket();
	    			}
	    			System.gc();
	    			break;
	    		}
	    		super.handleMessage(msg);
	    	}
	    };
	    
	    /**
	     * msg.what is the zero-based channel. deinitDecoderAll uses it so a recording channel's
	     * decoder is de-initialised only after the converter has had 800 ms to end.
	     */
	    Handler DecoderDeinitHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		if (mDecoder != null) {
	    			int ret = mDecoder.decoderDeinit(msg.what);
	    			LOG("DecoderDeinitHandler mDecoder.decoderDeinit(" + msg.what + ") -> " + ret);
	    		}
	    	}
	    };
	    
	    /**
	     * Sends PTZ command 28, the stop entry in SetPtzCmdTask's table. The runStop helpers post
	     * here after their delays.
	     */
	    Handler stopCmdHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		setPtzCommand(28);
	    		super.handleMessage(msg);
	    	}
	    };
	    
	    /**
	     * Chooses the latest or backward page for GetSystemLogTask.
	     */
	    boolean mLatestFlag = true;
	    
	    /**
	     * Refreshes the live view after a channel bitmap was rebuilt. It always refreshes for a
	     * single channel (CurrentCH <= 64); during a cut it refreshes only if msg.what still
	     * equals newCurrentCH, so a late message for a channel the user already left does nothing.
	     */
	    Handler updateMyLiveViewHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		if (CurrentCH <= 64) {
	    			parent.updateMyLiveView(0, 0);
	    		} else if (msg.what == newCurrentCH) {
	    			parent.updateMyLiveView(0, 0);
	    		}
	    		super.handleMessage(msg);
	    	}
	    };
	    
	    /**
	     * Consumer side of the audio ring. It frees the slot played last time, moves
	     * audio_get_index on modulo AUDIO_QUEUE_SIZE, and plays the slot it just passed. Example
	     * with a queue of 4: after playing slot 3 the index wraps to 0. Nothing happens while the
	     * next slot is empty.
	     */
	    private Handler handlerLiveAudio = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		if (PlayAudioFlag && audioInitFlag && AudioData != null && AudioData[audio_get_index] != null) {
	    			if (audio_old_index != -1) {
	    				AudioData[audio_old_index] = null;
	    			}
	    			audio_old_index = audio_get_index;
	    			audio_get_index = (audio_get_index + 1) % mLiveAudio.AUDIO_QUEUE_SIZE;
	    			mLiveAudio.playAudio(AudioData[audio_old_index], mLiveLib.audioLen);
	    		}
	    	}
	    };
	    
	    /**
	     * Handles converter results from SetLiveRecord and __ResizeImage. Code 2 only removes a
	     * file that is too small. Otherwise the converter of channel arg1 is ended; code 1 puts
	     * the channel back to state 1 so a new file starts at the next key frame, code 3 shows a
	     * disk-full toast, and any other code a save failure.
	     */
	    Handler RecodeRelatedHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		LOG(LL.V, "RecodeRelatedHandler: msg.what=" + msg.what + ", msg.arg1=" + msg.arg1);
	    		if (msg.what == 2) {
	    			deleteInvalidRecordFile();
	    		} else {
	    			int ret = mDecoder.ConverterEnd(msg.arg1);
	    			LOG(LL.V, "REC3: ConverterEnd(" + msg.arg1 + ") -> " + ret);
	    			deleteInvalidRecordFile();
	    			if (msg.what == 1) {
	    				parent.LiveRec[msg.arg1] = 1;
	    			} else if (msg.what == 3) {
	    				PelmetraLib.showToast(parent, R.string.diskfull);
	    			} else {
	    				PelmetraLib.showToast(parent, R.string.saveDeviceFail);
	    			}
	    		}
	    	}
	    };
	    
	    /**
	     * Ends the recording of channel msg.what. The LiveRec != 0 check means repeated messages
	     * for the same channel do nothing after the first, which sets the state to 0. When the
	     * user applied the change, a toast reports the result, and ret 1 counts as saved.
	     */
	    Handler ConverterEndHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		if (parent.LiveRec[msg.what] != 0) {
	    			int ret = mDecoder.ConverterEnd(msg.what);
	    			LOG(LL.V, "REC2: ConverterEnd(" + msg.what + ") -> " + ret);
	    			parent.LiveRec[msg.what] = 0;
	    			deleteInvalidRecordFile();
	    			if (parent.LiveRecApplyFlag) {
	    				String toastMsg = ret == 1
	    						? String.format(parent.getString(R.string.save2mediaOk), parent.getString(R.string.app_name))
	    						: parent.getString(R.string.saveDeviceFail);
	    				PelmetraLib.showToast(parent, toastMsg);
	    				parent.LiveRecApplyFlag = false;
	    			}
	    			parent.updateLiveRecordBtn();
	    			if (parent.LiveRecEdit) {
	    				parent.LiveRecordBtnShow(true);
	    			}
	    		}
	    	}
	    };
    private LiveViewMobile parent;

	/**
	 * Static switch read by CloseNattSocket. When it is set, the closed NATT session is retried
	 * through BeginLogin instead of finishing, and it is cleared again.
	 */
	public static boolean RetryNattRelay;
	private LiveMicrophone liveMicrophone;
	private String SDCardDir;
    private DecimalFormat DecFormat;
    /**
     * Told by SetConfigTask whether the reply contained "ok".
     */
    private SaveRiseTechCallBack riseCallBack;
    private Context mContext;
    /**
     * Stores preview bitmaps by one-based channel and device uniqueId.
     */
    BitmapCacheManager bitmapCacheManager;

    private AlertDialog DefaultAccDialog;
    private AlertDialog DefaultAccModifyDialog;
    private EditText default_acc_conf;
    private EditText default_acc_pass;
    private EditText default_acc_user;
    private HttpParams httpParameters;
    private ImageView ivOemLogo;
    /**
     * Login reply kept while the account dialogs are open, so that ParseLogin can be run again on
     * it afterwards.
     */
    private String tmpResult;
    /**
     * RTSP URL last built. initLiveLib sets it, LiveLoginTask and SetPelmetraLiteResolution
     * rebuild it, and the logout logs print it.
     */
    private String url;

	/**
	 * References to the last instance of each task. Most are only written when the task is
	 * started.
	 */
	private AddNewAccTask addNewAccTask;
    private AutoUpgradeTask autoUpgradeTask;
    private CapabilityTask capabilityTask;
    private CifTask ciftask;
    private CloudGetDevAccTask cloudGetDevAccTask;
    private DeleteAdminTask deleteAdminTask;
    private DeviceTask deviceTask;
    private DownloadLogoImageTask downloadLogoImageTask;
    private DownloadZipTask downloadZipTask;
    private DvrCapabilityTask dvrCapabilityTask;
    private GetAccountListTask getAccountListTask;
    private GetChannelTitleTask getChannelTitleTask;
    private GetFaceDetectTask getFaceDetectTask;
    private GetIRIntensityTask getIRIntensityTask;
    private GetLedLevelTask getLedLevelTask;
    private GetNvrPresetTask getNvrPresetTask;
    private GetNvrStatusTask getNvrStatusTask;
    private GetPresetTask getPresetTask;
    private GetShutterLevelTask getShutterLevelTask;
    private LiveLoginTask liveLoginTask;
    private Login787Task login787Task;
    private LogoutLivecTask logoutLivecTask;
    private MachineTask machinetask;
    private NattLoginTask nattLoginTask;
    private NvrCapabilityTask nvrCapabilityTask;
    private PollStreamingTask pollStreamingTask;
    private SetAlarmOutTask setAlarmOutTask;
    private SetPelmetraLiteCmdTask setPelmetraLiteCmdTask;
    private SetDPTZTask setDPTZTask;
    private SetEZumCGITask setEZumCGITask;
    private SetFaceDetectTask setFaceDetectTask;
    private SetIRControlTask setIRControlTask;
    private SetIRIntensityTask setIRIntensityTask;
    private SetLedLevelTask setLedLevelTask;
    private SetQualityTask setQualityTask;
    private SetRecordTask setRecordTask;
    private SetShutterLevelTask setShutterLevelTask;
    private SetDvrChTask setdvrchtask;
    private SetHotPointTask sethotpointtask;
    private SetPtzCmdTask setptzcmdtask;
    private StatusTask statusTask;
    private UnZipTask unZipTask;
    private UpdatePasswordTask updatePasswordTask;
    private VerifyPasswordTask verifyPasswordTask;
		
		
		/**
		 * The context must be the LiveViewMobile activity, because it is cast and kept as parent.
		 * The constructor resets per-channel decode state for 64 channels. When live preview with
		 * a saved cut is enabled, it selects that cut and asks the activity's draw handlers to
		 * draw each channel of the saved panel before any stream arrives.
		 */
		public LiveViewMobile_Live(Context context, LiveOO o, SaveRiseTechCallBack save_rise_callBack) {
			LOG("LiveViewMobile_Live create()");
			this.mContext = context;
        	this.parent = (LiveViewMobile) context;
        	this.o = o;
        	this.SDCardDir = PelmetraLib.getRootDir(this.mContext);
        	DecFormat = new DecimalFormat("00000");

        	this.riseCallBack = save_rise_callBack;
        	this.rtspLoginOK = false;
        	
        	for(int k = 0; k < 64; k++) {
        		WaitForIFrame[k] = true;
        		LibBmpWidth[k] = 0;
            	LibBmpHeight[k] = 0;
            	LibBmpFormat[k] = 0;
            	DecodeSkipCnt[k] = 0;
        	}
        	// Marks the login CGI as not yet parsed; ParseLogin and finish set it back to true.
        	LiveViewMobile.isGetLoginCgiFinishFlag = false;
        	// Lite IPC devices start on channel 1 rather than the default cut 8020.
        	if(o.isPelmetraLiteIPCFlag) {
        		newCurrentCH = 1;
        		CurrentCH = 1;
        	}
        	
        	// A blank stored type name marks the device as unknown; StartLogin then lets
        	// CapabilityTask go ahead without waiting for the stream.
        	if(o.DeviceTypeName.trim().isEmpty()) {
        		DeviceTypeUnknown = true;
        	}
        	
        	this.bitmapCacheManager = new BitmapCacheManager(this.mContext);
        	
        	// Live preview with a saved cut: IP cameras start on channel 1, other devices on the
        	// saved cut id.
        	if(o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase) {
        		if(o.isPelmetraLiteIPCFlag || o.IsIPCam) {
        			CurrentCH = 1;
        			newCurrentCH = 1;
        		} else {
        			CurrentCH = o.LivePreview_Cut_Base;
        			newCurrentCH = o.LivePreview_Cut_Base;
        		}
        		
        		if(o.VideoChNum > 1) {
            		parent.initLivePreviewLayout();
            	} 
        		
        		// Maps the saved cut id to its tile count. For example 8018 gives 9, and any id
        		// not listed gives 1.
        		int nvr_cut_base = 6;
        		if(o.LivePreview_Cut_Base == 8023) {
        			nvr_cut_base = 2;
        		} else if(o.LivePreview_Cut_Base == 8017) {
        			nvr_cut_base = 4;
        		} else if(o.LivePreview_Cut_Base == 8020) {
        			nvr_cut_base = 6;
        		} else if(o.LivePreview_Cut_Base == 8018) {
        			nvr_cut_base = 9;
        		} else if(o.LivePreview_Cut_Base == 8021) {
        			nvr_cut_base = 12;
        		} else if(o.LivePreview_Cut_Base == 8019) {
        			nvr_cut_base = 16;
        		} else {
        			nvr_cut_base = 1;
        		}
        		NVR_CUT_BASE = nvr_cut_base;
        		
        		NVR_CUT_PANEL = o.LivePreview_Cut_Panel;
        		// The helper's start and end are used as a zero-based first channel and an
        		// exclusive end, or -1 when unknown, and end is clamped to VideoChNum. Example: a
        		// panel ending at 16 on a 9-channel device draws channels 1 to 9.
        		HashMap<String, Integer> hashMap = PelmetraLib.getCutPanelDisplayChannel(nvr_cut_base, o.LivePreview_Cut_Panel);
        		if(hashMap.get("start") > -1 && hashMap.get("end") > -1) {
        			int ch_from = hashMap.get("start");
        			int ch_end = hashMap.get("end");
        			if(ch_end > o.VideoChNum) {
        				ch_end = o.VideoChNum;
        			}
        			
        			// The one-based channel number that goes with the zero-based loop index.
        			int channel = ch_from + 1;
                    for (int ch = ch_from; ch < ch_end; ch++)
                    {
                    	LOG("LiveViewMobile_Live -> channel = " + channel + ", o.VideoChNum = " + o.VideoChNum);
                    	
                    	Message msg = new Message();
                		msg.what = ch;
                		msg.arg1 = ch;
                		
                        // A push-triggered channel takes precedence: only its single view is
                        // drawn, and the handler gets TriggerChannel - 1.
                        if (o.TriggerChannel > 0) {
                        	parent.handlerDrawBitmapNvrSingleCh.sendEmptyMessage(o.TriggerChannel - 1);
                        } else {
                        	if(o.VideoChNum == 1){
                        		parent.handlerDrawBitmapNormalSingleCh.sendEmptyMessage(channel);
                            } else {
                            	// Panel id ranges select the draw handler: 161-164 for 16 tiles,
                            	// 121-126 for 12, 91-98 for 9, 41-56 for 4, 21 for 2, and anything
                            	// else uses the 6-tile handler.
                            	if (NVR_CUT_PANEL >= 161 && NVR_CUT_PANEL <= 164) {//cut by 16
                            		parent.handlerDrawBitmapNvr16Ch.sendMessage(msg);
                            	} else if (NVR_CUT_PANEL >= 121 && NVR_CUT_PANEL <= 126) {//cut by 12
                            		parent.handlerDrawBitmapNvr12Ch.sendMessage(msg);
                            	} else if (NVR_CUT_PANEL >= 91 && NVR_CUT_PANEL <= 98) {
                            		parent.handlerDrawBitmapNvr9Ch.sendMessage(msg);
                            	} else if (NVR_CUT_PANEL >= 41 && NVR_CUT_PANEL <= 56) {
                            		parent.handlerDrawBitmapNvr4Ch.sendMessage(msg);
                            	} else if(NVR_CUT_PANEL >= 21 && NVR_CUT_PANEL <= 21) {
            						parent.handlerDrawBitmapNvr2Ch.sendMessage(msg);
                            	}  else {
                            		parent.handlerDrawBitmapNvr6Ch.sendMessage(msg);
                            	}
                            }
                        }
                        
        				channel++;
        			}
        		}
        	}
        	
        	if(!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35) {
        		parent.updateUoiViews();
        	}
		}
		
		/**
		 * Reallocates the per-channel arrays to exactly VideoChNum entries and discards their
		 * earlier contents; it is called whenever the channel count is learned.
		 * captureSnapshotTime stays at 64 entries, so VideoChNum must not exceed 64. Every channel
		 * starts out waiting for a key frame.
		 */
		private void initSuperDvrParams() {
			int ChNum = o.VideoChNum;
			LibBmpWidth = new int[ChNum];
			LibBmpHeight = new int[ChNum];
			LibBmpFormat = new int[ChNum];
			
			DecoderInit = new boolean[ChNum];
			DecoderNvrNotFirstTime = new boolean[ChNum];
			WaitForIFrame = new boolean[ChNum];
			DecodeSkipCnt = new int[ChNum];
			snapshot_nvr_flag = new boolean[ChNum];
			
			Log.v("KKK", "initSuperDvrParams(); new Bitmap["+ChNum+"]");
			bitmapNVR = new Bitmap[ChNum];
			
			for(int k = 0; k < ChNum; k++) {
        		WaitForIFrame[k] = true;
        		captureSnapshotTime[k] = 0;
        	}
		}

		/**
		 * Starts a session. With istryLogin the full login runs, and cloud and QR-code devices try
		 * it with NATT turned off. Otherwise cached info is tried; when found, the session skips
		 * the login CGI, picks the default layout from the channel count and goes straight to
		 * continueCreate.
		 */
		public void getCacheInfo(boolean istryLogin) {
			Log.v("KKK", "getCacheInfo("+istryLogin+");");
			if(istryLogin) {
				if(!o.IsCloud && !o.IsQRCode) {
				} else {
					// LiveLoginTask calls getCacheInfo(true) after a cached quick login fails;
					// cloud and QR-code devices then retry without NATT.
					o.NATT_EN = false;
				}
				goStartTryLogin();
			} else {
				// Returns null when nothing is cached for this device, and the full login runs
				// then.
				LiveOO tmpOO = LiveCacheInfo.GetCacheInfo(this.parent, this.o, true);
				if (tmpOO == null)
				{
					goStartTryLogin();
				} else {
					QuickLogin = true;
					GotCacheLoginInfoFlag = true;
					o = tmpOO;
					
					Log.v("KKK", "o.title="+o.Title);
					Log.v("KKK", "o.IsSuperDvr="+o.IsSuperDvr);
					// Super DVRs need their per-channel arrays resized before the stream starts.
					if(o.IsSuperDvr) {
						Log.v("KKK", "initSuperDvrParams();");
						initSuperDvrParams();
					}
					
					// Default layout: one channel stays 1, more than 4 channels use 8020, a
					// two-channel NVR box uses 8023, and anything else 8017. Example: VideoChNum 8
					// gives 8020.
					int channelCut = 1;
					if(o.VideoChNum > 1) {
                		if(o.VideoChNum > 4) {
                			channelCut = 8020;
                		} else {
                			if(o.IsNvrBox && o.VideoChNum==2) {
                				channelCut = 8023;
                			} else {
                				channelCut = 8017;//Cut by 4
                			}
                		}
                	}
					CurrentCH = channelCut;
					newCurrentCH = channelCut;
					
					continueCreate();
				}
			}
		}
		
		
		
		 private void LOG(LL level, String msg) {
	    	PelmetraLib.LOG(level, "MyLive_Live", msg);
	    }
		 
		private void LOG(String msg) {
	    	PelmetraLib.LOG(LL.D, "MyLive_Live", msg);
		    }

    /**
     * Runs once per session, guarded by gotoLiveFlag, when login and capability info are complete.
     * It caches LiveOO and tells the activity, then builds the live view through continueCreate on
     * a fresh login. After a cache-based start the stream already runs, so only the DVR PTZ
     * buttons of an independent DVR channel are refreshed.
     */
    private void afterGotLoginInfo() 
    {
        if (gotoLiveFlag) return;
        gotoLiveFlag = true;

        GotLoginInfo = true;
        // IsCamPTZ is forced off before caching when the camera reported PTZ but its name says
        // FIXED.
        if (needKeepCamFixed) {
            o.IsCamPTZ = false;
            LiveCacheInfo.SetCacheInfo(parent, o);
        } else {
            LiveCacheInfo.SetCacheInfo(parent, o);
        }
        parent.updateLoginInfo(o);
        // Fresh login: the OEM logo is hidden before the live view is built.
        if (!GotCacheLoginInfoFlag) {
            if (null != ivOemLogo) ivOemLogo.setVisibility(View.GONE);
            continueCreate();
        } else {
            if (!o.IsNVR && o.IsDVR && o.IsIndep && 
                newCurrentCH <= o.VideoChNum && parent.PtzControlShowFlag) {
                parent.UpdateDvrPtzBtns(newCurrentCH);
            }
        }
    }
    
    /**
     * Picks the independent-mode cut from the channel count and wires the quick-PTZ callbacks to
     * the activity. It then prepares the UI, resets the cloud timers and starts the native
     * library, in that order.
     */
    private void continueCreate()
    {
        if (o.IsIndep)
        {
            // Cut choice by channel count: 36 or more gives 16 tiles on panel 164, 17-35 panel
            // 163, exactly 16 panel 161, 8-15 nine tiles on 91, 6-7 six tiles on 61, and fewer
            // four tiles on 41. Solo DVRs use six tiles from 6 channels on, otherwise four.
            // Example: 12 channels give base 9, panel 91.
            if (o.IsNvrBox && o.VideoChNum == 2) {
                NVR_CUT_BASE = 2;
                NVR_CUT_PANEL = 21;
            } else {
                if (!o.IsDVR_Solo) {
                    if (o.VideoChNum >= 64 || o.VideoChNum >= 36) {
                        NVR_CUT_BASE = 16;
                        NVR_CUT_PANEL = 164;
                    } else if (o.VideoChNum > 16) {
                        NVR_CUT_BASE = 16;
                        NVR_CUT_PANEL = 163;
                    } else if (o.VideoChNum == 16) {
                        NVR_CUT_BASE = 16;
                        NVR_CUT_PANEL = 161;
                    } else if (o.VideoChNum >= 8) {
                        NVR_CUT_BASE = 9;
                        NVR_CUT_PANEL = 91;
                    } else if (o.VideoChNum >= 6) {
                        NVR_CUT_BASE = 6;
                        NVR_CUT_PANEL = 61;
                    } else {
                        NVR_CUT_BASE = 4;
                        NVR_CUT_PANEL = 41;
                    }
                } else {
                    NVR_CUT_BASE = (o.VideoChNum >= 6)? 6 : 4;
                    NVR_CUT_PANEL = (o.VideoChNum < 6)? 41 : 61;
                }
            }
        }

        LiveTouchQuickPTZ.QPtzCallback callback = new LiveTouchQuickPTZ.QPtzCallback() {
            // Long-press target. It stores the point, shows the zoom animation and sends hot point
            // index 1, which adds zoom_max when DPTZ is on.
            public void _SetQuickPtzZoomMaxAnim(int x, int y) {
                parent.HotPointX = x;
                parent.HotPointY = y;
                parent.mUILib.showPtzZoomMaxAnim(true);
                SetHotPoint( 1 );
                parent.SetPtzZoomMax();
            }
            
            public void _SetQuickPtzTouchDownAnim(int x, int y) {
                parent.mUILib.showQuickPtzTouchDownAnim(x, y);
            }

            // "Zoom more" sends PTZ commands 6 and 7 straight through SetPtzCmdTask.
            public void _SetQuickPtzZoomInMore() {
                setptzcmdtask = new SetPtzCmdTask();
                PelmetraLib.executeAsyncTask(setptzcmdtask, new Integer[]{6});
                parent.mUILib.showZoomInMore(true);
            }
            
            public void _SetQuickPtzZoomOutMore() {
                setptzcmdtask = new SetPtzCmdTask();
                PelmetraLib.executeAsyncTask(setptzcmdtask, new Integer[]{7});
                parent.mUILib.showZoomInMore(false);
            }
            
            public void _ShowPtzMoveIcon(int direction) {
                parent._ShowPtzMoveIcon(direction, true);
            }
            
            public void _HidePtzIconAll() {
                parent._HidePtzIconAll();
            }
        };
        
        // The quick-PTZ helper is given o as it is now, after the cut choice above.
        myQuickPTZ = new LiveTouchQuickPTZ(o, callback);
        parent.prepareUI(o);
        initParams();
        initLiveLib();
    }
    
    /**
     * Shows the loading dialog and starts the login. A failure to show the dialog, such as when
     * the activity is already gone, is ignored.
     */
    private void goStartTryLogin()
    {   
    	try {
    		parent.showLoadingDialog( true );
    	} catch (Exception e) {}
    	
    	BeginLogin();
    }
    
    public void BeginLogin()
    {
        // The loading dialog is shown again only for starts that did not come from cache.
        if (!GotCacheLoginInfoFlag && null != parent.loadingDialog) {
            parent.loadingDialog.show();
        }

        // Takes the lite IPC path whenever isPelmetraLiteIPCFlag is set or MAC is empty. MAC must
        // not be null here.
        if ((o.MAC.equals("") && !o.isPelmetraLiteIPCFlag) || o.isPelmetraLiteIPCFlag) 
        {
            LOG("BeginLogin() -> StartTryLiteIPCLogin");
            StartTryLiteIPCLogin();
        } else {
            LOG("BeginLogin() -> BeginLogin2()");
            BeginLogin2();
        }
    }

    /**
     * Cloud and QR-code devices with NATT go straight to NattLoginTask. Everything else resets the
     * button set and the try-login flags, then polls a TryLogin.
     */
    public void BeginLogin2()
    {
        LOG("BeginLogin2() -> o.IsCloud = " + o.IsCloud + ", o.IsQRCode = " + o.IsQRCode + ", o.NATT_EN = " + o.NATT_EN);

        if ((o.IsCloud || o.IsQRCode) && o.NATT_EN) 
        {
            PelmetraLib.executeAsyncTask(nattLoginTask = new NattLoginTask(), new Integer[]{0});
            return;
        } 

        // Re-arms gotoLive787's dialog for this attempt.
        IsALive = true;
        o.BBarBtnDispArr = DefaultBBarBtnDispArr;

        TryLoginFlag = true;
        TriedLoginFlag = false;
        StartTryLogin();
    }

    /**
     * A NATT session that was kept alive reuses it once; the static keep-alive flag is cleared
     * here. Otherwise a worker thread starts TryLogin through the handler and keeps posting check
     * messages every 20 ms until the handler has seen the attempt end.
     */
    private void StartTryLogin()
    {
        LOG(LL.V, "StartTryLogin()");

        if ((o.IsCloud || o.IsQRCode) && o.NATT_EN && MobileAdvance.isKeepAlive) {
            getEzInfoViaNatt();
            MobileAdvance.isKeepAlive = false;
        } else {
            // keep posting login attempts to the handler until one has been started
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LOG(LL.V, "StartTryLogin() Thread.run()...");
                        tryLoginHandler.sendEmptyMessage(0);
                        while (TryLoginFlag && !TriedLoginFlag) {
                            try {
                                tryLoginHandler.sendEmptyMessage(1);
                                Thread.sleep(20);
                            } catch (InterruptedException ee) {}
                        }
                    } catch (Exception e) {}
                }
            }).start();
        }
    }
    
    /**
     * Routes on TryLogin's HTTP status. 200 parses the reply, or after RetryNattAndRelogin logs in
     * again directly. Other codes choose a fallback: an old Login.cgi probe for plain DVR
     * addresses on 0, a cloud account lookup on the first cloud 401, or a dialog when the helper
     * flags a 192.168 address. Anything else shows an error and closes the view.
     */
    private void StartLogin(int responseCode)
    {
        LOG("Live Login StartLogin() responseCode = " + responseCode);
        
        boolean keepLoginFlag = false;
        if (isRetryNattAndReloginFlag) {
            isRetryNattAndReloginFlag = false;
            keepLoginFlag = true;
        }

        // Takes over the LiveOO that TryLogin filled in before parsing its reply.
        if (responseCode == 200) {
            o = mTryLogin.GetLiveOO();
            if (keepLoginFlag) {
                LiveLogin();
            } else {
                if ((o.IsCloud) && (FirstTry)||((o.IsQRCode)&&(o.NATT_EN)))
                {
                    ParseLogin(mTryLogin.GetResponseString(), DEFAULT_ACC_SUPPORT, true);
                    FirstTry = false;
                }
                else
                {
                    ParseLogin(mTryLogin.GetResponseString(), DEFAULT_ACC_SUPPORT, true);
                }
                // IP cameras without profiles and unknown devices let the already started
                // CapabilityTask run at once; it reaches gotoLive through getCapOk. Everyone else
                // goes to gotoLive now, while CapabilityTask waits for the RTSP login.
                // afterGotLoginInfo runs only once either way.
                if ((o.IsIPCam && !o.IsIpcamProfile) || DeviceTypeUnknown) {
                    waitCapCGIToLogin = true;
                } else {
                    gotoLive();
                }
            }
        } else if (GotCacheLoginInfoFlag && !QuickLogin) {
            LOG(LL.W, "Got cache info, but Login.cgi no anything.");
        } else if ((responseCode == 0) && !o.IsCloud
                && !o.IsQRCode && !o.IsNVR && !o.IsIPCam
                && !o.IsIndep && !EagleEyes.IsOEM) {
            PelmetraLib.executeAsyncTask(login787Task = new Login787Task(), new Integer[]{0});
        } else if ((responseCode == 401) && o.IsCloud && Cloud401TryFlag) {
            Cloud401TryFlag = false;
            if (o.isEaZyAuthFailure) {
                PelmetraLib.showToast(parent, R.string.errHttp401);
                PelmetraLib.executeAsyncTask(new CloudLogoutTask(), new Integer[]{0});
            } else {
                PelmetraLib.executeAsyncTask(cloudGetDevAccTask = new CloudGetDevAccTask(), new Integer[]{0});
            }
        } else if (PelmetraLib.isUseMobileLink_192_168(parent, o)) {
            try {
                PelmetraLib.NewAlertDialogBuilder(parent)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.errIP192168)
                    .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                    }).show();
            } catch (Exception e) {}
        } else {
            // 403 shows either the OEM-name denial text or a generic forbidden message, and closes
            // the view.
            if ((responseCode == 403)) { // for 403 case
                if (PelmetraLib.isOEMNamePermissionDenied(mTryLogin.GetResponseString()))
                    PelmetraLib.showToast(parent, PelmetraLib.getOEMNamePermissionDeniedMsg(mTryLogin.GetResponseString()));
                else
                    PelmetraLib.showToast(parent, R.string.msg_forbidden);
                finish();
            } else if (o.isEaZyAuthFailure) {
                PelmetraLib.showToast(parent, R.string.errHttp401);
                PelmetraLib.executeAsyncTask(new CloudLogoutTask(), new Integer[]{0});
            } else {
                PelmetraLib.showToastHttpErr(parent, o);
                finish();
            }
        }
    }

    private void getEzInfoViaNatt()
    {
        LOG(LL.W, "no cache NattLoginTask()...");
        PelmetraLib.executeAsyncTask(nattLoginTask = new NattLoginTask(), new Integer[]{0});
    }


    /**
     * Parses the Login.cgi key=value reply into o and decides the next step. It may stop at a
     * dialog: unsupported device, encrypted-auth admin, admin/admin, or a firmware upgrade. Those
     * dialogs call ParseLogin again on the same reply with checks turned off, so the final branch
     * runs once the user has chosen. Only that branch fills the device flags and starts
     * CapabilityTask. Exceptions are logged and the login goes no further.
     */
    private void ParseLogin(final String strResult, final boolean checkNewVersion, final boolean checkAutoFlag){

        try {
            if(strResult == null){ // connect failed
                PelmetraLib.showToastHttpErr(parent, o);
                finish();
                return;
            }

            final String MobilePage_NotSupport = PelmetraLib.getCgiVal(strResult, "MobileNotSupport=");
            String NewFw_Str1;
            String NewFw_Str2;
            // The firmware keys are looked up in the lower-cased reply, so their values come back
            // in lower case; the "upgrading" test below relies on that.
            NewFw_Str1 = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "autoupgrade-newversion=");
            NewFw_Str2 = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "new-version=");
            // A missing User-Level means GUEST and a missing Life-Time means INFINITE.
            String MyLevel = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=", "GUEST");
            String MyLifeTime = PelmetraLib.getCgiValWithDefault(strResult, "Life-Time=", "INFINITE");
            String MyProductName = PelmetraLib.getCgiVal(strResult, "Product-Name=").toUpperCase(Locale.US);
            String MyProductID = PelmetraLib.getCgiVal(strResult, "Product-ID=");

            o.SuperFlag = PelmetraLib.IsSupervisor(MyLevel);
            o.GuestFlag = MyLevel.equals("GUEST");
            o.LifeTime = PelmetraLib.GetLifeTime(MyLifeTime);
            o.UserLevel = MyLevel;
            o.PowerUserFlag = MyLevel.equals("POWER USER");
            o.NormalUserFlag = MyLevel.equals("USER");
            // Buddy cloud sessions are never offered firmware upgrades.
            if(o.IsCloud && o.co.IsBuddy){
                NewFw_Str1 = "";
                NewFw_Str2 = "";
            }

            int MyNewFwValue = 0;
            // A version counts as new when the last dash-separated part starts with p. Example:
            // "x-1.2-p3" splits into x, 1.2, p3, and p3 starts with p, so MyNewFwValue is 1. The
            // new-version key wins when both keys are present.
            if(checkAutoFlag){
                if(!NewFw_Str2.equals("")) {
                    String tStr[] = NewFw_Str2.split("-");
                    String tStr2 = (tStr[tStr.length - 1]).substring(0, 1);
                    if (tStr2.equals("p") || tStr2.equals("P")) {
                        MyNewFwValue = 1;
                    }
                } else {
                    if (!NewFw_Str1.equals("")) {
                        String tStr[] = NewFw_Str1.split("-");
                        String tStr2 = (tStr[tStr.length - 1]).substring(0, 1);
                        if (tStr2.equals("p") || tStr2.equals("P")) {
                            MyNewFwValue = 1;
                        }
                    }
                }
            }
            // EncryptAuth=ON changes the account rules used by the dialogs below.
            o.isEncryptAuthFlag = PelmetraLib.getCgiVal(strResult, "EncryptAuth=").equals("ON");

            boolean NeedToCheckDefaultAccFlag = false;
            // Only a supervisor logged in as admin/admin on a non-cloud device, and only when
            // checkNewVersion is set, is asked to replace the default account.
            if(checkNewVersion && !o.IsCloud
                    && o.SuperFlag
                    && o.Username.equals("admin")
                    && o.Password.equals("admin")){
                NeedToCheckDefaultAccFlag = true;
            }
            // The branches below are in priority order. An unsupported mobile page, or a product
            // name containing BOX, closes the view.
            if (MobilePage_NotSupport.equals("1") || MyProductName.indexOf("BOX") != -1) {
                PelmetraLib.showToast(parent, R.string.notSupport);
                finish();
            }
            else if(o.isEncryptAuthFlag && o.Username.equals("admin")){
                tmpResult = strResult;
                showModifyDefaultAccDialog();
            }
            else if(NeedToCheckDefaultAccFlag && !defaultUserPassChecked){
                defaultUserPassChecked = true;
                tmpResult = strResult;
                showDefaultAccDialog();
            }
            else if(checkAutoFlag && (MyNewFwValue == 1 || parent.AUTO_UPGRADE_SUPPORT)
                && o.SuperFlag
                && !NewFw_Str1.equals("")) {

                // New Auto Upgrade ...
                if(o.IsAutoUpgrading){
                    PelmetraLib.showToast(parent, R.string.fwUpgrading);
                    finish();
                } else {
                    final String newVersion = NewFw_Str1;
                    String NewFwUpgrade = PelmetraLib.ReplaceString(parent.getString(R.string.newFwUpgrade), "%newfw%", newVersion);
                    // Choosing "no" reruns ParseLogin without the account and upgrade checks.
                    // "Yes" starts AutoUpgradeTask with 0, which uses Firmware.cgi's auto_upgrade
                    // and closes the view when it replies.
                    PelmetraLib.NewAlertDialogBuilder(parent)
                    .setMessage(NewFwUpgrade)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ParseLogin(strResult, false, false);
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            autoUpgradeTask = new AutoUpgradeTask();
                            PelmetraLib.executeAsyncTask(autoUpgradeTask, 0);

                        } // onClick()
                    })
                    .setCancelable(false)
                    .show();
                } // if(o.IsAutoUpgrading){}

            } // if(checkAutoFlag && (MyNewFwValue == 1 || parent.AUTO_UPGRADE_SUPPORT) ...
            else if(checkAutoFlag && (MyNewFwValue == 1 || parent.AUTO_UPGRADE_SUPPORT)
                    && o.SuperFlag
                    && !NewFw_Str2.equals("")
                    && !o.HasNewVersion) {

                // Old Auto Upgrade ...
                if(o.IsAutoUpgrading || NewFw_Str2.equals("upgrading")){
                    // The device itself reports that it is upgrading, so the device list is told
                    // before the view closes.
                    if(NewFw_Str2.equals("upgrading")){
                        DeviceList.ItemIsAutoUpgrading = true;
                    }
                    PelmetraLib.showToast(parent, R.string.fwUpgrading);
                    finish();
                } else {
                    final String newVersion = NewFw_Str2;
                    String NewFwUpgrade = PelmetraLib.ReplaceString(parent.getString(R.string.newFwUpgrade), "%newfw%", newVersion);
                    PelmetraLib.NewAlertDialogBuilder(parent)
                            .setTitle(o.Title)
                            .setMessage(NewFwUpgrade)
                            .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                                // Skip stores HasNewVersion (extra data slot 5), which keeps this
                                // old-style prompt from showing next time, then goes on with the
                                // login.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    DeviceList.ListReloadFlag = true;
                                    o.HasNewVersion = true;
                                    PelmetraLib.SetDeviceExtraDataPref(parent, 5, o);
                                    ParseLogin(strResult, false, false);
                                }
                            })
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    autoUpgradeTask = new AutoUpgradeTask();
                                    PelmetraLib.executeAsyncTask(autoUpgradeTask, 1);

                                } // onClick()
                            })
                            .setCancelable(false)
                            .show();
                } // if(o.IsAutoUpgrading){}

            }  // if(checkAutoFlag && (MyNewFwValue == 1 || parent.AUTO_UPGRADE_SUPPORT) ...
            else {
                // A reply with no new version clears a HasNewVersion flag that was stored earlier.
                if(NewFw_Str2.isEmpty() && o.HasNewVersion){
                    o.HasNewVersion = false;
                    PelmetraLib.SetDeviceExtraDataPref(parent, 5, o);
                }

                myPID = PelmetraLib.getCgiVal(strResult, "Product-ID-Minor=");
                o.ProductIdMinor = myPID;
                // IsNVR needs Product-ID NVR and a minor id that is not one of the dependent DVR
                // ids.
                o.IsNVR = MyProductID.equals("NVR") && !PelmetraLib.isDvrDepDevice(myPID);
                o.Is80X = MyProductID.equals("35X");
                o.IsNvrBox = myPID.equals("MT7628");
                o.IsDVR_Solo = PelmetraLib.isDvrSolo(myPID);
                if(o.IsDVR_Solo){
                    o.VideoFormat = "mpeg4";
                }
                o.IsDVR_OSD = PelmetraLib.isDvrOsd(myPID);
                o.FwVersion = PelmetraLib.getCgiVal(strResult, "Firmware-Version=");
                parent.tvStreamInfoVers.setText(o.FwVersion);

                String myMAC = PelmetraLib.getCgiVal(strResult, "MAC-Address=");

                LOG(LL.I, "??? o.MAC="+o.MAC+", myMAC="+myMAC);

                // Audio is switched on by default only for products whose name contains none of
                // DVR, NVR or HYBRID, and only when no MAC is stored yet for a non-cloud device.
                boolean myAudioEnable = MyProductName.toUpperCase().indexOf("DVR") == -1
                            && MyProductName.toUpperCase().indexOf("NVR") == -1
                            && MyProductName.toUpperCase().indexOf("HYBRID") == -1;

                if(o.MAC.equals("") && !o.IsCloud && myAudioEnable){
                    o.AudioEnable = "true";
                    PelmetraLib.UpdateDeviceDataPref(parent, o, 7, "true");
                }
                // The MAC from the reply is taken on a fresh login or when none is stored; a
                // direct-live start also asks the device list to refresh that entry.
                if(!GotCacheLoginInfoFlag || o.MAC.equals("")){
                    o.MAC = myMAC;
                    if(LiveViewMobile.directLiveFlag){
                        DeviceList.LiveUpdateItemStatus = true;
                        DeviceList.LiveReloginMac = myMAC;
                    }
                }

                o.IsDVR = MyProductName.indexOf("DVR") != -1 || MyProductName.indexOf("NVR") != -1
                        || MyProductID.toLowerCase(Locale.getDefault()).equals("nvr");
                o.IsHybrid = MyProductName.indexOf("HYBRID") != -1;

                LOG("IsDVR="+o.IsDVR+", IsNVR="+o.IsNVR+", IsHybrid="+o.IsHybrid);

                String RTSP_Path = PelmetraLib.getCgiVal(strResult, "RTSP-Path=");
                // A hybrid reporting RTSP path live/video is marked to use the NVR stream path.
                o.IsHybridGoNvrRtspPath = o.IsHybrid && RTSP_Path.equals("live/video");
                o.IsIPCam = MyProductName.toUpperCase().indexOf("DVR") == -1
                        && MyProductName.toUpperCase().indexOf("NVR") == -1
                        && MyProductName.toUpperCase().indexOf("HYBRID") == -1;
                o.IsDVR_DepSetCh = PelmetraLib.isDvrDepSetChDevice(myPID);
                String SupervisorCovertUnlock = PelmetraLib.getCgiValWithDefault(strResult, "Supervisor-Covert-Unlock=", "OFF");
                // Covert unlock needs supervisor level and the ON flag, except for minor id 8287,
                // which always unlocks.
                o.SupervisorCovertUnlock = o.SuperFlag && SupervisorCovertUnlock.equals("ON");
                if(myPID.equals("8287")){
                    o.SupervisorCovertUnlock = true;
                }
                LOG("Product-ID-Minor="+myPID+", User-Level="+MyLevel);

                // Only supervisors see broken-disk and disk-status warnings; a status without
                // Ready blocks the session with a dialog.
                if(o.SuperFlag){
                    String BrokenHdd = PelmetraLib.getCgiVal(strResult, "BrokenHddList=");

                    if(!BrokenHdd.equals("")){
                        showHddBroken(BrokenHdd);
                    }

                    String hddSts = PelmetraLib.getCgiVal(strResult, "Hdd-Status=");
                    if(!hddSts.equals("")){
                        checkHddStatus(hddSts);
                    }
                }



                String Capability_s = PelmetraLib.getCgiVal(strResult, "Capability=");
                String NewCapabilities_s = PelmetraLib.getCgiVal(strResult, "NewCapabilities=");
                String PropertiesOption = PelmetraLib.getCgiVal(strResult, "Properties-Option=");

                // Capability is a bit mask. 0x80 or a Push_Notify option enables push video,
                // 0x800000 or alert-msg enables push status, and 0x20 is the DVR IVS bit used
                // further down. Example: a value of 0x800080 sets both push flags.
                int Capability_value1 = PelmetraLib.GetCapabilityValue(Capability_s);
                boolean IntelliMotion = (Capability_value1&0x80) > 0;
                boolean IntelliMotionOption = PropertiesOption.indexOf("Push_Notify") != -1;
                boolean NetworkStatus = (Capability_value1&0x800000) > 0;
                boolean NetworkStatusOption = PropertiesOption.indexOf("alert-msg") != -1;
                boolean IVSOption = PropertiesOption.toLowerCase(Locale.getDefault()).contains("ivs");
                boolean IVSCamCap2 = (Capability_value1&0x20) > 0;

                o.IsSupportPushVideo = IntelliMotion || IntelliMotionOption;
                o.IsSupportPushStatus = NetworkStatus || NetworkStatusOption;


                // NewCapabilities bit 0x8000 enables the rule engine for supervisors. Bit 0x80000
                // is the hint flag that turns IVS off for NVRs below.
                int Capability_value2 = PelmetraLib.GetCapabilityValue(NewCapabilities_s);
                o.IsSupportRuleEngine = (Capability_value2&0x8000) > 0 && o.SuperFlag;
                // IsSupportARM is read as it was before this reply. The device list reloads when
                // no ARM device was listed yet, and the flag is saved to extra data slot 4.
                if(o.IsSupportARM){
                    if(!DeviceList.hasArmDevice){
                        DeviceList.ListReloadFlag = true;
                    }
                    PelmetraLib.SetDeviceExtraDataPref(parent, 4, o);
                }
                boolean myHintFlag = (Capability_value2&0x80000) > 0;

                String ProductShortName = PelmetraLib.getCgiVal(strResult, "Product-ShortName=");
                // A short name containing V_full_Indep or V_Indep marks a full independent device.
                // If V_Multistream is also present it becomes a multistream independent 4-channel
                // device; otherwise the minor id decides Is4CH.
                boolean myFullFlag = !ProductShortName.equals("") && (ProductShortName.indexOf("V_full_Indep") != -1
                        || ProductShortName.indexOf("V_Indep") != -1);


                boolean myDvr793Flag = false;
                if(!ProductShortName.equals("") && ProductShortName.indexOf("V_Multistream") != -1 && myFullFlag){
                    o.Is4CH = true;
                    o.IsMultistreamIndep = true;
                } else {
                    myDvr793Flag = PelmetraLib.isDvr793Device(myPID);
                    o.Is4CH = myDvr793Flag;
                }

                // Independent mode, with per-channel streams, covers any NVR, a 793-type device,
                // or a multistream independent device unless the stored DvrNetIndep is "false".
                o.IsIndep = o.IsNVR || myDvr793Flag || (o.IsMultistreamIndep && !o.DvrNetIndep.equals("false"));
                o.IsOldDvrChIndep = myFullFlag && PelmetraLib.isOldDvrChIndep(myPID);
                if(PelmetraLib.isDvrDepDevice(myPID)){
                    o.IsSupportQualityOfPriority = true;
                }
                // Quality-of-priority support also follows when the comma list contains
                // v_multistream together with v_dep_osd or v_dep_no_osd, compared in lower case.
                if(!ProductShortName.equals("")){
                    ProductShortName = ProductShortName.toLowerCase(Locale.getDefault());
                    // V_Multistream, V_dep_osd, V_dep_no_osd
                    String[] tmpArray = ProductShortName.split(",");
                    boolean supMultistream = false, supDepOsd = false;
                    for(int i = 0; i < tmpArray.length; i++){
                        if(tmpArray[i].equals("v_multistream")){
                            supMultistream = true;
                        }
                        else if(tmpArray[i].equals("v_dep_osd") || tmpArray[i].equals("v_dep_no_osd")){
                            supDepOsd = true;
                        }
                    }
                    if(supMultistream && supDepOsd){
                        o.IsSupportQualityOfPriority = true;
                    }
                }



                // taken from the previous login info, before it is overwritten below
                boolean myLivePreviewCheckFlag = o.ProductShortName.equals("") || o.WebServerID == 0;
                o.ProductShortName = ProductShortName;
                o.WebServerID = PelmetraLib.getServerID(strResult);


                // A value that is not a number keeps the previous PushNotifyMaxChannel.
                String tStr = PelmetraLib.getCgiValWithDefault(strResult, "PushNotify-MaxChannel=", String.valueOf(64));
                try {
                    PushNotifyMaxChannel = Integer.parseInt(tStr, 10);
                }
                catch (Exception e) { }

                String tmp_VCH = PelmetraLib.getCgiValWithDefault(strResult, "Video-NbrOfSources=", "");
                String tmp_ACH = PelmetraLib.getCgiValWithDefault(strResult, "Audio-NbrOfSources=", "");
                // Missing or malformed channel counts hand the job over to Machine.cgi through
                // TryMachineFlag.
                if(tmp_VCH.equals("") || tmp_ACH.equals("")){
                    TryMachineFlag = true;
                }
                if(!tmp_VCH.equals("")){
                    try{
                        o.VideoChNum = Integer.parseInt(tmp_VCH, 10);
                        // More than 16 channels makes a super DVR; the per-channel arrays are
                        // resized at once to the new count.
                        o.IsSuperDvr = o.VideoChNum > 16;
                        initSuperDvrParams();
                        // Is4CH stays true only when the device really has 4 channels.
                        o.Is4CH = o.Is4CH && o.VideoChNum == 4;
                    } catch (Exception err) {
                        TryMachineFlag = true;
                    }
                }
                if(!tmp_ACH.equals("")){
                    try{
                        o.AudioChNum = Integer.parseInt(tmp_ACH, 10);
                    } catch (Exception err) {
                        TryMachineFlag = true;
                    }
                }

                LOG("VideoChNum="+o.VideoChNum+", AudioChNum="+o.AudioChNum);

                // Live preview support is worked out again only when this device had no stored
                // short name or no server id.
                if(myLivePreviewCheckFlag && !o.isSupportLivePreviewFlag){
                    o.isSupportLivePreviewFlag = PelmetraLib.isSupportLivePreview(o);
                }
                // On a fresh login the layout is chosen from the channel count as in getCacheInfo.
                // A saved live-preview cut replaces the default 8020, but not 8017 or 8023.
                // Without live preview, newCurrentCH follows CurrentCH.
                if(!GotCacheLoginInfoFlag){
                    CurrentCH = 1;
                    if(o.VideoChNum > 1){
                        CurrentCH = o.VideoChNum > 4 ? 8020 : (o.IsNvrBox && o.VideoChNum == 2) ? 8023 : 8017;
                    }
                    if(o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase){
                        if(CurrentCH != newCurrentCH && CurrentCH == 8020){
                            CurrentCH = newCurrentCH;
                        }
                    } else {
                        newCurrentCH = CurrentCH;
                    }

                    // An OEM logo value hides the loading dialog and checks the logo, downloading
                    // it if needed.
                    String tmpOemLogo = PelmetraLib.getCgiVal(strResult, "logo=");
                    if(!tmpOemLogo.equals("")){
                        if(parent.loadingDialog != null){
                            parent.loadingDialog.hide();
                        }
                        CheckOemLogo(tmpOemLogo);
                    }
                }

                String myOemName = PelmetraLib.getCgiVal(strResult, "OEM-Name=");
                // OEM names starting with KPD, 790, 791 or 792 mark a KPD DVR, unless it is a
                // 4-channel device or its minor id contains 677 or equals 679.
                if(myOemName != null && myOemName.length() > 3){
                    String tStr2 = myOemName.substring(0, 3);
                    o.IsDVR_KPD = (tStr2.equals("KPD")
                            || tStr2.equals("790") || tStr2.equals("791") || tStr2.equals("792"))
                            && !o.Is4CH;
                    o.IsDVR_KPD = o.IsDVR_KPD && myPID.indexOf("677") == -1 && !myPID.equals("679"); // PID 677 drop
                }
                o.OemName = myOemName;
                String StreamFormat = PelmetraLib.getCgiVal(strResult, "Stream-Format=");
                // MULTI streams rule out face detection later on.
                MultiStreamFlag = StreamFormat.equals("MULTI");
                String RecordPathSupport = PelmetraLib.getCgiVal(strResult, "RecordPathSupport=");
                String RecordStreamSupport = PelmetraLib.getCgiVal(strResult, "RecordStreamSupport=");
                String mySupportFRC = PelmetraLib.getCgiVal(strResult, "SupportRateControlChange=");
                String mySupportAlarmOutControl = PelmetraLib.getCgiVal(strResult, "AlarmOutControl=");
                String mySupportAudioMute = PelmetraLib.getCgiVal(strResult, "AudioMuteSupport=");
                String myPlaybackRTSP = PelmetraLib.getCgiVal(strResult, "RTSP-Path-Playback=");
                String myDefaultMultiStream = PelmetraLib.getCgiVal(strResult, "DefaultMultiStream=");
                o.IsSupportRecordPath = RecordPathSupport.equals("YES");
                o.IsSupportLiveStream = RecordStreamSupport.equals("YES");
                o.IsDVR_RecordStream = RecordPathSupport.equals("YES") && !o.IsNVR && o.HighResolution.equals("Record");
                o.IsSupportFrameRateControl = mySupportFRC.equals("YES");
                o.IsSupportAlarmOutControl = mySupportAlarmOutControl.equals("YES");
                o.IsSupportAudioMute = mySupportAudioMute.equals("YES");
                o.IsSupportRtspPlayback = myPlaybackRTSP.equals("playback/video");
                o.IsSupportNvrStream = !myDefaultMultiStream.equals("");

                LOG("IsSupportFrameRateControl="+o.IsSupportFrameRateControl+", myFRC="+mySupportFRC);

                // Default stream names get an upper-case first letter before they are stored,
                // unless the user already chose a value. Example: "record" becomes "Record".
                if(!myDefaultMultiStream.equals("")
                    && (o.SubStreamResolution.equals("")
                        || o.SubStreamResolution.equals("false")) ){
                    char[] tmpChar = myDefaultMultiStream.toUpperCase().toCharArray();
                    o.SubStreamResolution = tmpChar[0] + myDefaultMultiStream.substring(1);
                }

                String myDefaultSingleStream = PelmetraLib.getCgiVal(strResult, "DefaultSingleStream=");
                if(!myDefaultSingleStream.equals("")
                    && (o.HighResolution.equals("") || o.HighResolution.equals("false"))){
                    char[] tmpChar = myDefaultSingleStream.toUpperCase().toCharArray();
                    o.HighResolution = tmpChar[0] + myDefaultSingleStream.substring(1);
                }
                // NVRs with no stored choice use Live when live streams are supported, and Sub
                // otherwise.
                if(o.IsNVR && o.HighResolution.equals("false")){
                    o.HighResolution = o.IsSupportLiveStream ? "Live" : "Sub";
                }
                String tDownloadMethod = PelmetraLib.getCgiValWithDefault(strResult, "DownloadMethod=", "0");
                o.DownloadMethod = Integer.parseInt(tDownloadMethod);
                String tMobileEventBtns = PelmetraLib.getCgiVal(strResult, "Mobile-DownloadEvent=");
                if(tMobileEventBtns != null && !tMobileEventBtns.equals("")){
                    o.MobileEventBtns = tMobileEventBtns;
                }
                String tBuildDate = PelmetraLib.getCgiValWithDefault(strResult, "BUILDDATE=", "");
                // Only the part before the first dash is kept. PTZ.cgi support is decided by
                // DateUtils.isDate2Bigger comparing 20190101 with that date.
                if(!tBuildDate.equals("") && (o.IsNVR || o.IsDVR)){
                    tBuildDate = tBuildDate.split("-")[0];
                    if(DateUtils.isDate2Bigger("20190101", tBuildDate)){
                        o.IsSupportPTZCgi = true;
                    }
                    o.BuildDate = tBuildDate;
                }
                o.APPProfileMode = PelmetraLib.getCgiValWithDefault(strResult, "APP-Profile-Mode=", "");
                o.IsSupportAI = PelmetraLib.getCgiValWithDefault(strResult, "AI_SUPPORT=", "").equals("YES");
                o.AIPbListEventTypes = PelmetraLib.getCgiValWithDefault(strResult, "EVENT_TYPES=", "");
                o.AIPbListStatistics = PelmetraLib.getCgiValWithDefault(strResult, "STATISTICS=", "");
                if(o.IsSupportAI){
                    o.AIPbListSelectedEvent = PelmetraLib.getAIPbListEvent(o.AIPbListEventTypes, "value");
                    o.AIPbListSelectedStats = PelmetraLib.getAIPbListEvent(o.AIPbListStatistics, "value");
                    o.isIVSToStats = !o.AIPbListStatistics.isEmpty();
                }
                // For supervisors and power users, IVS support comes from the first source that
                // applies: AI statistics with people in or out flows, the IPC ivs option, a clear
                // NVR hint bit, or the DVR capability bit 0x20.
                if(o.SuperFlag || o.PowerUserFlag){

                    if(o.IsSupportAI){ // ivs cam capability
                        String statistics = PelmetraLib.getCgiValWithDefault(strResult, "STATISTICS=", "");
                        o.IsSupportIVS = statistics.contains("INFLOW-PEOPLE_IN") || statistics.contains("OUTFLOW-PEOPLE_OUT");
                    }
                    else if(o.IsIPCam){ // ivs cam capability
                        o.IsSupportIVS = IVSOption;
                    }
                    else if(o.IsNVR){
                        o.IsSupportIVS = !myHintFlag;
                    }
                    else if(o.IsDVR){
                        o.IsSupportIVS = IVSCamCap2;
                    }
                }
                // OEM models are always treated as network-independent.
                if(PelmetraLib.isOEMModel(o)){
                    o.DvrNetIndep = "true";
                    o.IsIndep = true;
                }

                // Marks the login CGI as handled. Old MPEG4 DVRs take their own path, which sets
                // CIF and reads device info; all others query Capability.cgi.
                LiveViewMobile.isGetLoginCgiFinishFlag = true;
                if(PelmetraLib.isOldMpeg4Dvr(MyProductName, myPID)){
                    showOldMpeg4Dvr();
                } else {
                    if(!o.IsNVR && !o.GuestFlag){
                        LiveViewMobile.Resolution_Independent = PropertiesOption.indexOf("Resolution_Independent") != -1;
                    }
                    capabilityTask = new CapabilityTask();
                    PelmetraLib.executeAsyncTask(capabilityTask, 0);
                }
            }

        } catch (Exception e) {
            LOG(LL.E, "ParseLogin() error="+e);
            e.printStackTrace();
        }

    } // ParseLogin()




		
	/**
	 * Non-cancelable prompt shown once for admin/admin. Positive opens the account change dialog;
	 * neutral continues the login on the same reply without this check. Nothing happens once the
	 * activity is destroyed.
	 */
	private void showDefaultAccDialog() {
		if (parent.isDestroyed()) return;
		View v = parent.getLayoutInflater().inflate(R.layout.default_account_ask, null);
		DefaultAccDialog = PelmetraLib.NewAlertDialogBuilder(parent).create();
		DefaultAccDialog.setView(v, 0, 0, 0, 0);
		DefaultAccDialog.setCancelable(false);      //不把返回鍵當取消按鈕
		DefaultAccDialog.setCanceledOnTouchOutside(false); //點空白不會dismiss dialog
		DefaultAccDialog.show();
		
		Button button;
		button = (Button) v.findViewById(R.id.btnPositive);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DefaultAccDialog != null) try { DefaultAccDialog.dismiss(); } catch (IllegalArgumentException e) { }
				showModifyDefaultAccDialog();
			}});
		
		button = (Button) v.findViewById(R.id.btnNeutral);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DefaultAccDialog != null) try { DefaultAccDialog.dismiss(); } catch (IllegalArgumentException e) { }
				ParseLogin(tmpResult, false, true);
			}});
		
		button = (Button) v.findViewById(R.id.btnNegative);
		button.setVisibility(View.GONE);
	}
	
	private void showHddBroken(String data) {
		try {
			String title = parent.getString(R.string.alert);
			
			// drop a trailing "&" separator
			if(data.substring(data.length()- 1 ).equals("&")){
		    	data = data.substring(0, data.length()- 1);
		    }
			
			// Separators become commas for display. Example: "1&3&" loses its trailing & and
			// becomes "1, 3".
			String hddData = data.replace("&", ", ");
			
			String body = String.format(parent.getString(R.string.errHddBroken), hddData);
			
			PelmetraLib.showAlarmDialog(parent, title, body);
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Any status text that does not contain Ready blocks the session. OK marks the device as
	 * clearing its disks, asks the device list to update, and closes the live view.
	 */
	private void checkHddStatus(String vResult) {
		final String KEY = "Ready";
		int idx = vResult.indexOf(KEY);
		
		if (idx < 0) {
			PelmetraLib.NewAlertDialogBuilder(parent)
				.setTitle(R.string.alert)
				.setMessage(R.string.errHddClear)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						o.IsHddClearing = true;
						DeviceList.LiveUpdateItemStatus = true;
						finish();
					}
				})
				.show();
		}
	}
	
	/**
	 * Account replacement dialog. Without encrypted auth the user field starts as admin, and all
	 * three fields strip characters that the name rule rejects as they are typed. With encrypted
	 * auth the user field starts empty, the rule hints are shown, and Cancel closes the view
	 * instead of going on with the login.
	 */
	private void showModifyDefaultAccDialog() {
		View v = parent.getLayoutInflater().inflate(R.layout.default_account_modify, null);
		DefaultAccModifyDialog = PelmetraLib.NewAlertDialogBuilder(parent).create();
		DefaultAccModifyDialog.setView(v, 0, 0, 0, 0);
		DefaultAccModifyDialog.setCancelable(false);      //不把返回鍵當取消按鈕
		DefaultAccModifyDialog.setCanceledOnTouchOutside(false); //點空白不會dismiss dialog
		DefaultAccModifyDialog.show();
		
		default_acc_user = (EditText) v.findViewById(R.id.default_acc_user);
		default_acc_pass = (EditText) v.findViewById(R.id.default_acc_pass);
		default_acc_conf = (EditText) v.findViewById(R.id.default_acc_conf);
		
		default_acc_user.setText("admin");
		default_acc_user.setSelectAllOnFocus(true);
		if (!o.isEncryptAuthFlag) {
			// When the text becomes invalid, every copy of the text just typed is removed and the
			// cursor goes back to where typing started. A deletion has count 0 and removes
			// nothing.
			default_acc_user.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String str = s.toString();
					if(!str.equals("")) {
						if(PelmetraLib.isUserNameInvalid(str)) {
							String filterChar = str.substring(start, start+count);
							String filterStr = str.replace(filterChar, "");
							LOG("InvalidString -> str = " + str + ", start = " + start + ", before = " + before + ", count = " + count + ", filterChar = " + filterChar + ", filterStr = " + filterStr);
							default_acc_user.getText().clear();
							default_acc_user.append(filterStr);
							default_acc_user.setSelection(start);
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
		
			// The password and confirmation fields use the same character rule as the user name.
			default_acc_pass.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String str = s.toString();
					if(!str.equals("")) {
						if(PelmetraLib.isUserNameInvalid(str)) {
							String filterChar = str.substring(start, start+count);
							String filterStr = str.replace(filterChar, "");
							LOG("InvalidString -> str = " + str + ", start = " + start + ", before = " + before + ", count = " + count + ", filterChar = " + filterChar + ", filterStr = " + filterStr);
							default_acc_pass.setText(filterStr);
							default_acc_pass.setSelection(start);
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
		
			default_acc_conf.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String str = s.toString();
					if(!str.equals("")) {
						if(PelmetraLib.isUserNameInvalid(str)) {
							String filterChar = str.substring(start, start+count);
							String filterStr = str.replace(filterChar, "");
							LOG("InvalidString -> str = " + str + ", start = " + start + ", before = " + before + ", count = " + count + ", filterChar = " + filterChar + ", filterStr = " + filterStr);
							default_acc_conf.setText(filterStr);
							default_acc_conf.setSelection(start);
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
		}
		
		Button button;
		button = (Button) v.findViewById(R.id.btnCancel);
		// Cancel either closes the view (encrypted auth) or continues the login without a toast.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (o.isEncryptAuthFlag) {
					if (DefaultAccModifyDialog != null) try { DefaultAccModifyDialog.dismiss(); } catch (IllegalArgumentException e) { }
					finish();
				} else {
					nextDefaultAcc(true, false);
				}
			}});
		
		button = (Button) v.findViewById(R.id.btnModify);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkDefaultAccInput()) {
					changeDefaultAcc();
				}
			}});
		
		// Encrypted-auth devices show the account and password rules and the allowed special
		// characters.
		if (o.isEncryptAuthFlag) {
			default_acc_user.setText("");
			
			TextView tvTipAccountRegular = (TextView) v.findViewById(R.id.tvTipAccountRegular);
			tvTipAccountRegular.setText("*" + parent.getString(R.string.msg_account_regular));
			
			TextView tvTipPasswordRegular = (TextView) v.findViewById(R.id.tvTipPasswordRegular);
			tvTipPasswordRegular.setText("*" + parent.getString(R.string.msg_password_regular));
			
			TextView tvTipSpecialChar = (TextView) v.findViewById(R.id.tvTipSpecialChar);
			tvTipSpecialChar.setText("*" + parent.getString(R.string.special_char) + ": .,_~!@$%^[]*+=()");
			
			LinearLayout ll_msg_regular = (LinearLayout) v.findViewById(R.id.ll_msg_regular);
			ll_msg_regular.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the dialog and the keyboard. admin only has its password updated; any other name first
	 * lists the accounts to choose between adding and verifying. nextDefaultAcc shows the dialog
	 * again on failure.
	 */
	private void changeDefaultAcc() {
		DefaultAccModifyDialog.hide();

	    @SuppressWarnings("static-access")
		InputMethodManager imm = (InputMethodManager) parent.getSystemService(parent.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(default_acc_conf.getWindowToken(), 0);
	    
	    String user = default_acc_user.getText().toString();
	    final String pass = default_acc_pass.getText().toString();
	    
	    if (user.equals("admin")) {
			updatePasswordTask = new UpdatePasswordTask();
			PelmetraLib.executeAsyncTask(updatePasswordTask, pass);
	    } else {
	    	getAccountListTask = new GetAccountListTask();
			PelmetraLib.executeAsyncTask(getAccountListTask, user, pass);
	    }
	}
	
	/**
	 * Commits the new account: deletes admin using the new credentials, switches o's credentials
	 * and auth header, stores them, then goes on with the login.
	 */
	private void okDefaultAcc(String user, String pass) {
		deleteAdminTask = new DeleteAdminTask();
		PelmetraLib.executeAsyncTask(deleteAdminTask, user, pass);
		o.Username = user;
		o.Password = pass;
		o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
		// 1: user name, 2: password
		PelmetraLib.UpdateDeviceDataPref(parent, o, 1, user);
		PelmetraLib.UpdateDeviceDataPref(parent, o, 2, pass);
		nextDefaultAcc(true, true);
	}
	
	/**
	 * Success dismisses the dialog and reruns ParseLogin on the saved reply without the account
	 * check; failure shows the dialog again.
	 */
	private void nextDefaultAcc(boolean flagSuccess, boolean showToast) {
		if (flagSuccess) {
			if (showToast) {
				PelmetraLib.showToast(parent, R.string.modifyOk);
			}
			if (DefaultAccModifyDialog != null) try { DefaultAccModifyDialog.dismiss();	} catch (IllegalArgumentException e) { }
			ParseLogin(tmpResult, false, true);
		} else {
			if (showToast) {
				PelmetraLib.showToast(parent, R.string.modifyFail);
			}
			DefaultAccModifyDialog.show();
		}
	}
	
	/**
	 * Encrypted-auth devices need a user name of at least 6 characters from letters, digits and
	 * .,_~!@$%^[]*+=(), and a password from the same set that also has a lower-case letter, an
	 * upper-case letter, a digit and a special character. Other devices use the name rule for
	 * both. The confirmation must match. Example: "Abc12." passes the encrypted password rule and
	 * "abc123" fails it.
	 */
	private boolean checkDefaultAccInput() {
		String user = default_acc_user.getText().toString();
		if (o.isEncryptAuthFlag) {
			if ( user.equals("") ||
				 PelmetraLib.isRegexInvalid(user, "^[a-zA-Z0-9.,_~!@$%^\\[\\]*+=()]{6,}$") ) {
				PelmetraLib.showToast(parent, R.string.devUserBad);
				default_acc_user.requestFocus();
				return false;
			}
		} else {
			if ( user.equals("") ||
				 PelmetraLib.isUserNameInvalid(user) ) {
				 PelmetraLib.showToast(parent, R.string.devUserBad);
				 default_acc_user.requestFocus();
				return false;
			 }
		}
		
		String pass = default_acc_pass.getText().toString();
		if (o.isEncryptAuthFlag) {
			if ( pass.equals("") || 
				 PelmetraLib.isRegexInvalid(pass, "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[.,_~!@$%^\\[\\]*+=()])[a-zA-Z0-9.,_~!@$%^\\[\\]*+=()]{6,}$") ) {
				PelmetraLib.showToast(parent, R.string.devPassBad);
				default_acc_pass.requestFocus();
				return false;
			}
		} else {
			// && binds tighter than ||, so only the exact pair admin/admin is rejected by the last
			// test.
			if( pass.equals("") ||
				PelmetraLib.isUserNameInvalid(pass) ||
			    pass.equals(user) && pass.equals("admin") ) {
				PelmetraLib.showToast(parent, R.string.devPassBad);
				default_acc_pass.requestFocus();
				return false;
			}
		}
		
		String conf = default_acc_conf.getText().toString();
		if (!conf.equals(pass)) {
			PelmetraLib.showToast(parent, R.string.devPassConfBad);
			default_acc_conf.requestFocus();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Old MPEG4 DVRs get their channel counts from the minor id and the reduced button set. CIF
	 * resolution is then set, and DeviceTask reads per-channel device info before going live.
	 */
	private void showOldMpeg4Dvr() {
		o.IsOldMpeg4Dvr = true;
		o.VideoFormat = "mpeg4";
		o.VideoChNum = PelmetraLib.getOldDvrCH(myPID);
		o.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID);
		o.BBarBtnDispArr = BBarBtnDispArr_OldMpeg4;
		
		o.IsDVR = true;
		
		ciftask = new CifTask();
		PelmetraLib.executeAsyncTask(ciftask, "CIF", "MPEG4");
		
		deviceTask = new DeviceTask();
		PelmetraLib.executeAsyncTask(deviceTask, 0);
	}
	
	/**
	 * Reads Capability.cgi again only to refresh the NVR and hybrid audio channel lists and the
	 * microphone panel.
	 */
	public void UpdateCapability() {
		Log.e("AAA", "UpdateCapability()........... ");
		
		UpdateCapabilityTask updateCapabilityTask = new UpdateCapabilityTask();
		PelmetraLib.executeAsyncTask(updateCapabilityTask, 0);
	}
	
	/**
	 * DVRs get all six presets enabled. A supervisor on an NVR box first reads the free channels;
	 * every other device goes live at once.
	 */
	private void getCapOk() {
		if (o.IsDVR) {
			o.CanGoPreset1 = true;
			o.CanGoPreset2 = true;
			o.CanGoPreset3 = true;
			o.CanGoPreset4 = true;
			o.CanGoPreset5 = true;
			o.CanGoPreset6 = true;
		}

		if (o.IsNvrBox && o.SuperFlag) {
			// get CH1 & CH2 status
			Log.v("KKK", "Get Nvr CH..........");
			GetNvrBoxFreeChTask getNvrBoxFreeChTask = new GetNvrBoxFreeChTask();
			PelmetraLib.executeAsyncTask(getNvrBoxFreeChTask, 0);
		} else {
			gotoLive();  // next step
		}
	}
	
	/**
	 * device ch button (NVR Box)
	 */
	public void showDeviceChBtn(String CHList) {
			try {
				String[] chIDs = CHList.split(",");

				parent.iNvrBoxMode = new int[o.VideoChNum];  //1: last free ch, 2: add ch

				// Per-channel mode: the first of CH1 or CH2 listed gets 1 and a later one gets 2.
				// Example: "CH2,CH1" gives iNvrBoxMode[1] = 1 and iNvrBoxMode[0] = 2. CH2 needs at
				// least two channels in the array.
				boolean BtnX = false;
				for (int i=0;i<chIDs.length;i++) {
					if (chIDs[i].equals("CH1")) {
						if (BtnX) {
							parent.iNvrBoxMode[0] = 2;  // Add CH
						} else {
							parent.iNvrBoxMode[0] = 1;  // Last Free CH
						}
						BtnX = true;
					} else if (chIDs[i].equals("CH2")) {
						if (BtnX) {
							parent.iNvrBoxMode[1] = 2;  // Add CH
						} else {
							parent.iNvrBoxMode[1] = 1;  // Last Free CH
						}
						BtnX = true;
					}
				}
			} catch (Exception e) { e.printStackTrace(); }
	}
	
	private void gotoLive() {
		if (o.IsDVR && !o.IsVideoServer) {
			afterGotLoginInfo();
		} else {
			afterGotLoginInfo();
		}
	}
	
	/**
	 * Shown for old JPEG-only DVRs: OK closes the view, and the second button opens an email to
	 * the support address and then closes.
	 */
	private void gotoLive787() {
		if (IsALive) {
			LOG(LL.I, "gotoLive787() o.Title="+o.Title+", o.URI="+o.URI);
			PelmetraLib.NewAlertDialogBuilder(parent)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.alert)
				.setMessage(String.format(parent.getString(R.string.msg_not_support_mjpeg), parent.getString(R.string.app_name)))
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setPositiveButton(R.string.Email, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String Email = parent.getString(R.string.Email);
						String version = (EagleEyes.IsPlusVersion ? "(Plus)" : "(Lite)");
						String subject = "Get special EagleEyes" + version + " version";
						String body = subject;
						PelmetraLib.SendEmail(parent, Email, "app.support@vendor.example", subject, body);
						finish();
					}
				})
				.show();
		}
	}
	
	/**
	 * The logo value is "path,checksum". The path is kept only when it resolves inside this
	 * device's logo folder, and a download starts only when the stored logo and checksum do not
	 * match. A value without a comma throws, and the error is printed.
	 */
	private void CheckOemLogo(String vResult) {
		try {
			LOG(LL.V, "OEM LOGO => " + vResult);
			oemLogoPath = vResult.split(",")[0];
			oemChecksum = vResult.split(",")[1];
			String logoFolder = PelmetraLib.getFolderPath(mContext, "action=.logo&uniqueId=" + o.uniqueId);
			if (!isInsideFolder(logoFolder, logoFolder + "/" + oemLogoPath)) {
				LOG(LL.W, "OEM LOGO path rejected => " + oemLogoPath);
				return;
			}
			if (!IsHaveLogoImage()) {
				LOG(LL.V, "OEM LOGO Download!!!");
				downloadLogoImageTask = new DownloadLogoImageTask();
				PelmetraLib.executeAsyncTask(downloadLogoImageTask, "");
			}
		} catch (Exception e) {e.printStackTrace(); }
	}
	
	/**
	 * Shows logo.png from the device's logo folder when that file exists.
	 */
	private void ShowOemLogo() {
		try {
			String fullPath = PelmetraLib.getFolderPath(mContext, "action=.logo&uniqueId=" + o.uniqueId);
			String img_path = fullPath + "/logo.png";
			File file = new File(img_path);
			
			if (file.exists()) {
				Bitmap LogoImage = BitmapFactory.decodeFile(file.getAbsolutePath());
			
				ivOemLogo = (ImageView) parent.findViewById(R.id.ivOemLogo);
				ivOemLogo.setImageBitmap(LogoImage);
				ivOemLogo.setVisibility(View.VISIBLE);
				LOG(LL.V, "Show LOGO!!!");
			}
		} catch (Exception e) {e.printStackTrace(); }
	}
	
	/**
	 * True only when the logo file exists and check.sum, read with its line breaks removed, equals
	 * the expected checksum. The folder is created here as a side effect, so the download can
	 * write into it.
	 */
	private boolean IsHaveLogoImage() {
		try {
			String fullPath = PelmetraLib.getFolderPath(mContext, "action=.logo&uniqueId=" + o.uniqueId + "&createFolder=true");
			File logoFile = new File(fullPath + "/" + oemLogoPath);
			if (logoFile.exists()) {
				File sumFile = new File(fullPath + "/check.sum");
				if (sumFile.exists()) {
					String str;
					StringBuilder buf = new StringBuilder();
					BufferedReader in = new BufferedReader(new FileReader(sumFile));
					while((str = in.readLine()) != null) {
						buf.append(str);
					}
					in.close();
					LOG(LL.V, "in checksum file text = " + buf);
					if ( oemChecksum.equals(buf.toString()) ) {
						return true;
					}
				}
			}
		} catch (Exception e) {e.printStackTrace(); }
		return false;
	}
	
	/**
	 * Records the HA settings in the activity and downloads the HA bundle when its version folder
	 * is missing or empty; the download chain later calls getCapOk. In every other case, including
	 * errors, getCapOk is called here.
	 */
	private void CheckHaFolderReady(String vResult) {
		try {
			HA_Version = PelmetraLib.getCgiVal(vResult, "HA.Version=");
			String Alignment = PelmetraLib.getCgiVal(vResult, "HA.MainHtml.Alignment=");
			
			parent.mHA = new HAOO();
			parent.mHA.HA_Enable = true;
			parent.mHA.HA_Version = HA_Version;
			parent.mHA.HA_Path = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId=" + o.uniqueId) + "/" + HA_Version + "/ha/index.htm";
			parent.mHA.Alignment = Alignment;
			LOG(LL.V, "HA_Version = " + parent.mHA.HA_Version);
			String haBase = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId=" + o.uniqueId);
			// Versions whose folder would resolve outside the HA folder are not downloaded.
			if (HA_Version != null && !HA_Version.equals("") &&
				isInsideFolder(haBase, haBase + "/" + HA_Version) &&
				!IsHaveHaFolder(HA_Version)) {
				HA_Path = PelmetraLib.getCgiVal(vResult, "HA.MainHtml.DownloadPath=");
				downloadZipTask = new DownloadZipTask();
				PelmetraLib.executeAsyncTask(downloadZipTask, "");
				return;
			}
		} catch (Exception e) {
			PelmetraLib.ELog(parent, "CheckHaFolderReady()", e);
		}
		getCapOk();
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved. The target must start
	 * with the base plus a separator, so the folder itself and a sibling such as base2 do not
	 * count. Example: base /a/b and path /a/b/../c give /a/c, which is rejected.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * True when the version folder exists and has entries; otherwise the folder is created if
	 * missing and false is returned. A regular file with that name also gives false.
	 */
	private boolean IsHaveHaFolder(String version) {
		String fullPath = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId=" + o.uniqueId + "&createFolder=true") + "/" + version;
		
		File file = new File(fullPath);
		
		if (file.exists()) {
			if (file.isDirectory()) {
				String[] children = file.list();
				if (children.length > 0) {
					return true;
				}
			}
		} else {
			file.mkdir();
		}
		return false;
	}
	
	/**
	 * Runs from the first decoded frame. The extra quality, preset and status queries run for
	 * non-lite devices that are either hybrids on a CIF or 4CIF sub stream, or non-independent
	 * devices other than old MPEG4 DVRs.
	 */
	private void checkOtherCgiTask() {
		DoOtherCgiTaskFlag = false;
		if ( !o.isPelmetraLiteIPCFlag &&
			 ( o.IsHybrid && (o.SubStreamResolution.equals("CIF") ||
				              o.SubStreamResolution.equals("4CIF")) ||
			   !o.IsIndep && !o.IsOldMpeg4Dvr ) ) {
			handlerdelayCheckOtherCgiTask.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Skips after a logout and waits in 1.2 s steps for login info. Then it sets the quality for
	 * non-guests, and reads presets (non-DVRs with preset support) or else the LED and alarm
	 * status.
	 */
	private void delayCheckOtherCgiTask() {
		if (EverLoginOkFlag && !LoginOkFlag) {
			LOG(LL.W, "delayCheckOtherCgiTask() but login NOT!");
			return;
		}
		
		if (!GotLoginInfo) {
			LOG(LL.W, "wait for GotLoginInfo...");
			if (!parent.isDestroyed()) {
				handlerdelayCheckOtherCgiTask.sendEmptyMessage(0);
			}
			return;
		}
		
		if (!o.GuestFlag) {
			setQualityTask = new SetQualityTask();
			PelmetraLib.executeAsyncTask(setQualityTask, 0);
		}
		
		if (!o.IsDVR && o.SupportPreset) {
			getPresetTask = new GetPresetTask();
			PelmetraLib.executeAsyncTask(getPresetTask, 0);
		} else if (o.myLED || o.myAlarmOut) {
			statusTask = new StatusTask();
			PelmetraLib.executeAsyncTask(statusTask, 0);
		}
	}

	// --------------------------------------------------------------------------------------
	public void setEPTZ() {
		// NVR channels name the channel and switch to ROI_VGA for Live or Record, otherwise
		// ROI_QVGA, saving the current size first so that turning e-PTZ off restores it.
		// Independent-resolution IP cameras switch between an ROI size and their chosen
		// resolution, and all others always send ROI_MOBILE.
		String param="";
		if (o.IsGoNvr) {
			param = "nvr_ch="+CurrentCH+"&video_path=direct";
			if (parent.ePTZ_On) {											// ON
				if (o.HighResolution.equals("Live") || o.HighResolution.equals("Record")) {
						param+="&Resolution=ROI_VGA";
				}
				else {
					param+="&Resolution=ROI_QVGA";
				}
				SaveCurrentResolution();
			}
			else {																// OFF
				param+="&Resolution="+NvrOrgResolution;
			}
		}
		else {
			if (o.IsIpcamResolutionIndependent) {
				if (parent.ePTZ_On) {
					if(o.HighResolution.equals("QVGA"))
						param="&Resolution=ROI_QVGA";
					else
						param="&Resolution=ROI_VGA";
				}
				else {
					param="Resolution="+o.HighResolution;
				}
			}
			else {
				param="Resolution=ROI_MOBILE";
			}
		}

		LOG(LL.D, "setEPTZ() SetParameter=> "+param);
		mLiveLib.SetParameter(1, param);
	}
	
	// -----------------------  For NVR e-PTZ  ----------------------------------------
	private void SaveCurrentResolution() {
		// Maps the stream size to a resolution name, with QVGA as the fallback. Example: 1280x720
		// gives HD720P and 1920x1080 gives QVGA.
		int width = mLiveLib.width;
		int height = mLiveLib.height;
		String resolution="";
		
		if (width==640 && height==480)			resolution="VGA";
		else if (width==1280 && height==720)	resolution="HD720P";
		else if (width==1280 && height==1024)	resolution="SXGA";
		else									resolution="QVGA";
		
		LOG(LL.V, "SaveCurrentResolution => "+resolution);
		NvrOrgResolution = resolution;
	}
	
	// -------------------------------  DPTZ  ---------------------------------------------
	public void setDPTZ() {
		// Sends the DPTZ state for the current channel.
		setDPTZTask = new SetDPTZTask();
		PelmetraLib.executeAsyncTask(setDPTZTask, new Integer[]{CurrentCH});

		// On NVR channels streaming Record, or Live with profiles, with DPTZ on, a notice is shown
		// once and remembered in settings as NVR_DPTZ_RECORD_MSG.
		if((o.IsGoNvr && o.myPtzDPTZOn) && ((o.HighResolution.equals("Live") && o.IsIpcamProfile) || (o.HighResolution.equals("Record")))) {
			String S=parent.settings.getString("NVR_DPTZ_RECORD_MSG", null);
			if(S==null || !S.equals("YES")) {
				PelmetraLib.NewAlertDialogBuilder(parent)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setTitle(R.string.alert)
					.setMessage(R.string.nvr_dptz_record_msg)
					.setPositiveButton(android.R.string.ok, null)
					.show();
					parent.settings.edit().putString("NVR_DPTZ_RECORD_MSG", "YES").commit();
			}
		}
	}
	
	// --------------------------------------------------------------------------------------
	public void SetFrameRateControl() {
		String param = "";
		
	//  FrameRateControlValue 0 -> ON, otherwise OFF
	
		if(o.FrameRateControlValue==0) {
			param="FrameRateCtrl=" + "ON";
		}
		else {
			param="FrameRateCtrl=" + "OFF";
		}

		mLiveLib.SetParameter(1, param);
		return;
	}
	
	/**
	 * Clears and then sets the channel's PTZ flags from a comma list of features. It returns true
	 * for any non-empty list, even one with no known entries. Example: "Pan,Tilt,Zoom" sets three
	 * flags and the org copies.
	 */
	private boolean isPtzDevice(String ptzParam, int devId) {
		String[] ptz = null;
		boolean liveLoginPtzflag = false;
		
		resetNvrPtzParams(devId);
		
		if(ptzParam != null && !ptzParam.equals("")) {
			ptz = ptzParam.split(",");
			for(int i=0; i<ptz.length; i++) {
				if(ptz[i].equals("Pan")) { o.myPtzPan[devId] = true; o.orgPtzPan=true; }
				if(ptz[i].equals("Tilt")) { o.myPtzTilt[devId] = true; o.orgPtzTilt = true; }
				if(ptz[i].equals("Zoom")) { o.myPtzZoom[devId] = true; o.orgPtzZoom=true; }
				if(ptz[i].equals("Focus")) o.myPtzFocus[devId] = true;
				if(ptz[i].equals("AutoTracking")) o.myPtzAutoTrack[devId] = true;
				if(ptz[i].equals("Preset")) o.myPtzPreset[devId] = true;
				if(ptz[i].equals("AutoPan")) { o.myPtzAutoPan[devId] = true; o.orgAutoPan=true;	}
				if(ptz[i].equals("SmartZoom")) o.myPtzSmartZoom[devId] = true;
				if(ptz[i].equals("SZ_10")) o.myPtzSmartZoom10[devId] = true;
				// DPTZ is device-wide and, on IP cameras, also enables zoom on channel 0.
				if(ptz[i].equals("DPTZ") || ptz[i].equals("iDPTZ")) {
					o.myPtzDPTZ = true;
					if(o.IsIPCam) o.myPtzZoom[0]=true;
				}
				if(ptz[i].equals("ePTZ"))  o.myPtzEPTZ[devId] = true;
				if(ptz[i].equals("AutoMove"))  o.myDvrQuickPtz[devId] = true;
				if(ptz[i].equalsIgnoreCase("hotpoint"))	o.myPtzHotPoint[devId] = true;
			}
			
			LOG(LL.V, "o.myPtzAutoPan["+devId+"]="+o.myPtzAutoPan[devId]);
			liveLoginPtzflag = true;
		}
		return liveLoginPtzflag;
	}
	
	
	// --------------------------------------------------------------------------------------
	public void setAudioToggle(boolean o) {
		
		// The parameter o hides the field here, so this.o is the device. Muting sends audio_ch=0
		// to the stream when mute is supported and audio is playing.
		AudioMuteOn=!o;
		
		if(!o)
			if(this.o.IsSupportAudioMute&&PlayAudioFlag)
				mLiveLib.SetParameter(1, "audio_ch=0");
		
		// The stored AudioEnable (field 7) is flipped and saved only when it actually changes, and
		// the device list is told to reload.
		if(this.o.IsSupportAudioMute)
		{
			if ((o)&&(!this.o.AudioEnable.equals("true"))) {
				this.o.AudioEnable="true";
			}
			else if ((!o)&&(this.o.AudioEnable.equals("true"))) {
				this.o.AudioEnable="false";
			}
			else 
				return;
			
			if(this.o.IsCloud)
				PelmetraLib.UpdateCloudDeviceDataPref(parent, this.o, 7, this.o.AudioEnable);
			else
				PelmetraLib.UpdateDeviceDataPref(parent, this.o, 7, this.o.AudioEnable);
			DeviceList.ListReloadFlag=true;
		}

	}
	
	public void TurnOffMic() {
		handlerTurnOffMic.sendEmptyMessage(0);
	}
	
	//  -------------------------------  Android Microphone  ----------------------------------------------------
	public void setMicrophone(boolean on) {
		
		// Ignored while push-to-talk is sending. The current recorder is always stopped first.
		// Turning on starts a LiveMicrophone thread for the device's URI, with the NVR speaker
		// channel when supported, and shows the long-press hint once per process; turning off ends
		// a forced mute.
		try {
			LOG(LL.V, "setMicrophone("+on+")  MicrophoneSending="+MicrophoneSending);
			if(MicrophoneSending) return;
			if(liveMicrophone!=null)  {
				liveMicrophone.stopMicRecord();
				liveMicrophone=null;
				LOG(LL.V, "<< STOP >>");
			}

			MicrophoneOn = on;
			if(MicrophoneOn==true) {
				LOG(LL.V, "start audio recorder");
				String channel = "";
				if (parent.Nvr_Mic_Support) {						// add channel=0/1/2/3 ...
					channel = "&channel="+parent.NvrSpeakerCh;
				}
				liveMicrophone = new LiveMicrophone(1, parent, o.URI, o.LoginAuth, o.myMicShortSize, channel, o);
				Thread thread = new Thread(liveMicrophone);
				LOG(LL.V, "LiveMicrophone will thread.start()");
				thread.start();
				LOG(LL.V, "<< START >>");
				if (MicrophoneDesc) {
					PelmetraLib.showToast(parent,R.string.msg_long_click_microphone);
					MicrophoneDesc=false;
				}
			}
			else {
				LOG(LL.V, "stop audio");
				if(AudioMuteForce) {
					AudioMuteOn = false;
					AudioMuteForce = false;
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * The flag is passed on to a running microphone. Releasing the button ends a forced mute.
	 */
	public void setLiveMicrophoneSending(boolean isSending) {
		MicrophoneSending = isSending;
		if (liveMicrophone!=null) liveMicrophone.setMicSending(isSending);
		if(!isSending) {
			if(AudioMuteForce) {
				AudioMuteOn = false;
				AudioMuteForce = false;
			}
			
		}
	}
	
	
	// --------------------------------------------------------------------------------------
	private String getEPTZSource() {
		// MOBILE unless the stream is Live, Record, VGA, HD720P, HD1080P or a profile IP camera;
		// otherwise VGA when the frame is at least 640x480, and QVGA below that.
		String HighResolution = o.HighResolution;
		LOG(LL.D, "getEPTZSource() o.HighResolution="+HighResolution);
		if(!HighResolution.equals("Live")&&!HighResolution.equals("Record")&&!HighResolution.equals("VGA")&&!HighResolution.equals("HD720P")&&!HighResolution.equals("HD1080P")&&!(o.IsIPCam&&o.IsIpcamProfile))
			return "MOBILE";
				
		//  Check Image Size is VGA or QVGA	
		if(mLiveLib.width>=640 && mLiveLib.height>=480)
			return "VGA";
		else
			return "QVGA";
	}
	
	// --------------------------------------------------------------------------------------
	// REMOVE all params
	// --------------------------------------------------------------------------------------
	private void resetNvrPtzParams(int devId) {
		// The org copies and DPTZ are device-wide, so resetting any channel clears them.
		o.myPtzPan[devId] = false; o.orgPtzPan = false;
		o.myPtzTilt[devId] = false; o.orgPtzTilt = false;
		o.myPtzZoom[devId] = false; o.orgPtzZoom = false;
		
		o.myPtzFocus[devId] = false;
		o.myPtzAutoTrack[devId] = false;
		o.myPtzPreset[devId] = false;
		o.myPtzAutoPan[devId] = false; o.orgAutoPan=false;
		o.myPtzSmartZoom[devId] = false;
		o.myPtzSmartZoom10[devId] = false;
		o.myPtzDPTZ = false;
		o.myPtzEPTZ[devId] = false;
		o.myPtzHotPoint[devId] = false;
	}
	
	/**
	 * Shows the alert and, in independent mode, goes back to the previous stream type.
	 */
	private void AlertOverBufferSize() {
		PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.msg_alert_overBufferSize);
		if (o.IsIndep) {
			o.HighResolution = o.PrevHighResolution;
			parent.setBackStreamTypePrev(o.HighResolution);
		}
	}
	
	// --------------------------------------------------------------------------------------
	// Initialization
	// --------------------------------------------------------------------------------------
	public void initParams() {
		
		// Cloud only: loads the Buddy per-connection limit, where 0 means unlimited and the string
		// must parse as an int, and resets the shared NATT counters.
		if (o.IsCloud) {

			if (o.co.IsBuddy) {
				long cet = Integer.parseInt(o.co.connct_time_each);
				BuddyRemainingTime=cet;
				BuddyInfinityTime = cet==0; 							//	Buddy 無限制 check 到 0必須特別標記一下
			}

			LOG("BuddyInfinityTime = "+BuddyInfinityTime+", BuddyRemainingTime = "+BuddyRemainingTime);
			
			// NATTR init
			LiveViewMobile.nattCurrentRemainingTime = 0;
			LiveViewMobile.nattCurrentRemainingQuota = 999000L;
			LiveViewMobile.nattMyRemainingQuota = 0;	
			LiveViewMobile.nattEvent = 0;
		}
		return;
	}
	
	/**
	 * Creates the native stream object with its callbacks, applies cache and cut settings, and
	 * builds the RTSP URL. If the decoder type can be chosen it sets up audio and starts
	 * LiveLoginTask; otherwise it closes the view. It refuses to run after a logout.
	 */
	public void initLiveLib() {

		if (LogoutOkFlag) return;

		LiveViewMobile.LivingFlag = true;
		
		LiveJNILib.Callback callback = new LiveJNILib.Callback() {

			// Native status callback. It records the code (except -7) and the response code, then
			// acts only while LoginOkFlag is set: 0 starts polling once and ends a relogin, the
			// listed negative codes go to the activity's message handler, and -9 marks auto login.
			@Override
			public void _ShowErrorCBLog(int devId, int iMsg, int iRes) {
				
				LOG(LL.V, "_ShowErrorCBLog()...channel="+devId+", iMsg="+iMsg+", iRes="+iRes);

				// a relogin (-2) before any other message is treated as login failed (-1)
				if(!checkFirstMsgIsRelogin && iMsg==-2) iMsg=-1;
				// Any code above -8 counts as the first real message.
				if(iMsg>-8) checkFirstMsgIsRelogin=true;
				if(iMsg!=-7) mMsg = iMsg;
				if(iMsg==0 || iMsg==-1) HasLoginResponse=true;
				LOG(LL.V, "showErrorCBLog "+iMsg);
				parent.mResponseCode = iRes;
				
				if(!LoginOkFlag) {
					LOG(LL.W, "_ShowErrorCBLog("+devId+","+iMsg+","+iRes+") but login NOT!");
					return;
				}
				
				// rtspLoginOK releases CapabilityTask's wait.
				if (iMsg == 0) {
					LOG("AVC_CALLBACK_LOGIN_OK 0"); 
					rtspLoginOK = true;
					if (FirstLoginFlag) {
						FirstLoginFlag = false;
						setParentMessage(0);
						PollStreaming();
					}
					// After a relogin, audio is muted again if it had been off.
					if (isReloginFlag) {
						isReloginFlag = false;
						parent.showLoadingDialog(false);
						if ( !parent.AudioOnEnable ) {
							setAudioToggle(false);
						}
					}
				} else if (iMsg == -1) {
					parent.myMessageHandler.sendEmptyMessage(-1);
				} else if (iMsg == -2) {
					if (!GotAutoLogin) TryTcpLogin=true;
					LOG(LL.I, "showErrorCBLog AVC_CALLBACK_RELOGIN (-2)");
					setParentMessage(-2);
				} else if (iMsg == -3) {
					setParentMessage(-3);
				} else if (iMsg == -4) {
					setParentMessage(-4);
				} else if (iMsg == -6) {
					setParentMessage(-6);
				} else if (iMsg == -7) {
					setParentMessage(-7);
				} else if(iMsg==-8) {}
				else if(iMsg==-9) {
					GotAutoLogin=true;
					LOG(LL.I, "showErrorCBLog -9");
				}
				else 
					LOG(LL.V, "LLL GetErrorCB iMsg = "+iMsg+", iResponseCode = "+iRes);
				
				return;
				
			}
			
			// Posts the alert once through handlerAlertOverBufferSize.
			@Override
			public void _AlertOverBufferSize(int devId) {

				if(!LoginOkFlag) {
					LOG(LL.W, "_AlertOverBufferSize("+devId+") but login NOT!");
					return;
				}
				
				LOG(LL.W, "_AlertOverBufferSize()...devId="+devId);
				if (!AlertOverBufferSize) {
					handlerAlertOverBufferSize.sendEmptyMessage(0);
					AlertOverBufferSize=true;
				}

			}

			// The native library asks whether a new bitmap and decoder could be set up for the new
			// frame size; false makes it wait.
			@Override
			public boolean _ResizeImage(int devId, int img_size) {

				if(!LoginOkFlag) {
					LOG(LL.W, "_ResizeImage("+devId+", "+img_size+") but login NOT!");
					return false;
				}
				
				return __ResizeImage(img_size);

			}

			// A frame is ready in the native buffers.
			@Override
			public void _VideoStreamImage(int devId) {

				if(!LoginOkFlag) {
					LOG(LL.W, "_VideoStreamImage("+devId+") but login NOT!");
					return;
				}
				VideoStreamImage();

			}

			// An audio packet is ready. Devices with mute support drop it while AudioEnable is
			// false.
			@Override
			public void _AudioStream(int devId) {

				if(!LoginOkFlag) {
					LOG(LL.W, "_AudioStream("+devId+") but login NOT!");
					return;
				}
				if (!o.AudioEnable.equals("true"))
					if (o.IsSupportAudioMute)
						return;
				AudioStream(devId);

			}

			@Override
			public void _setWaitIFrame(int devId) {		}

			// -------------------------------------------------------------------------------------------------------------------------------
			//  True while the channel is recording (LiveRec 1 or 2)
			// -------------------------------------------------------------------------------------------------------------------------------
			@Override
			public boolean _recordCH(int devId) {

				if ( (parent.LiveRec[devId] == 1) || (parent.LiveRec[devId] == 2) ) {
					return true;
				}
				return false;
			}

			// Lite IPC streams in format 3 are rejected once, with message 1026. IP cameras whose
			// format differs from their bitmap's post 1027 but keep decoding.
			@Override
			public boolean _isUnsupportImgFmt(int devId) {
				
				if (o.isPelmetraLiteIPCFlag && (mLiveLib.streamFormat == 3) && (!isPostedMsg_UnsupportImgFmt)) {
					LOG(LL.D, "_isUnsupportImgFmt() ->  PelmetraLiteIPC_UNSUPPORT_IMAGE_FORMAT  -> devId = "+devId);
					isPostedMsg_UnsupportImgFmt = true;
					setParentMessage(1026);
					return true;
				}
				else {
					if ( o.IsIPCam && ( mLiveLib.streamFormat != LibBmpFormat[devId] ) ) {
						LOG(LL.D, "_isUnsupportImgFmt() ->  IPCam  -> devId = "+devId+", isMJPEGFormat = "+(mLiveLib.streamFormat==3)+", mLiveLib.streamFormat = "+mLiveLib.streamFormat);
						setParentMessage(1027);
					}
					return false;
				}
			}
		
		};
		
		// 4. Initialization
		if(!o.IsNVR) parent.PTZ_Support = !o.GuestFlag;
		// Non-NVR PTZ is offered to everyone except guests.
		FirstLoginFlag = true;
		// The native object is sized by the channel count, and independent mode decides
		// per-channel streams.
		mLiveLib = new LiveJNILib(o.IsIndep, o.VideoChNum, callback);
		mLiveLib.InitBuffer("");
		// pref_stream_cache must be a decimal string.
		mLiveLib.SetCache(Integer.parseInt(PelmetraLib.pref_stream_cache));
		// 5. Cut Base
		if (o.IsIndep) {
            // Independent devices start the native library on page 1 of a 2-, 4- or 6-tile cut,
            // whatever cut continueCreate chose; setDVRCH changes it later.
            if ((o.IsNvrBox) && (o.VideoChNum == 2)) {
            	mLiveLib.SetCutBase(0, 2);
            	mLiveLib.SetCutPanel(0, 21);
            }
            else {
            	mLiveLib.SetCutBase(0, o.VideoChNum >= 6 ? 6 : 4);
            	mLiveLib.SetCutPanel(0, o.VideoChNum >= 6 ? 61 : 41);
            }
		}

		// 6. Audio
		boolean needGetAudio = (o.AudioEnable.equals("true") || o.IsSupportAudioMute) && (o.AudioChNum > 0);
		
		// Audio is asked for when it is enabled or mute is supported, and the device has audio
		// channels.
		url = PelmetraLib.getRtspUrl(o, needGetAudio, true);
		
		LOG(LL.V, "<<<<< Live url="+url+" >>>>>");
		
		// With Preview set, initDecoder only maps the format to a decoder type and returns 1, so
		// this succeeds unless it throws.
		int rtspLoginStatus = initDecoder(true, 0);

		// ---------------------------------------
		// 7. MAIN Login
		if (rtspLoginStatus==1) {
			// The audio player is created only when the device has audio channels; otherwise a
			// not-supported toast is shown.
			if (o.AudioEnable.equals("true") || o.IsSupportAudioMute) {
				if (o.AudioChNum > 0) {
					mLiveAudio = new LiveAudio();
					PlayAudioFlag = true;
				}
				else
					PelmetraLib.showToast(parent, R.string.notSupportAudio, o);
			}
			LiveLogin();
		} else {
			PelmetraLib.showToast(parent, "Initial Decoder failed!");
			finish();
		}

	}

  /**
   * Picks the decoder type for the current stream format and, unless Preview is set,
   * initialises the decoder of the channel.
   * 
   * @param Preview
   *          true: only pick the decoder type and return 1 without initialising the decoder.
   * @param CH
   * @return result of decoderInit, 1 when Preview is set, 0 on failure.
   */
  private int initDecoder(boolean Preview, int CH) {
    int resultStatus = 0; // stays 0 if failed.
    try {

      if (mDecoder == null) {
        mDecoder = DecoderJNILib.getInstance(parent);
      }

      // Only formats 1 and 4, which map to decoder types 2 and 4, can be recorded.
      o.IsCanLiveRecord[CH] = false;
      // map the live stream format to the decoder type
      switch (mLiveLib.streamFormat) {
      case 1:
        mDecoder.nDecoderType = 2;
        o.IsCanLiveRecord[CH] = true;
        break;
      case 2:
        mDecoder.nDecoderType = 1;
        break;
      case 3:
        mDecoder.nDecoderType = 3;
        break;
      case 4:
        mDecoder.nDecoderType = 4;
        o.IsCanLiveRecord[CH] = true;
        break;
      default:
        break;
      }

      // Type 4 records as converter stream type 12 and the others as 8.
      if (parent.LIVE_RECORD_SUPPORT) {
        RecVideoStreamType = (mDecoder.nDecoderType == 4) ? 12 : 8;
        RecAudioStreamType = 11;
      }

      LOG(LL.V, "000 initDecoder(" + Preview + ", " + CH + ") mDecoder.nDecoderType = " + mDecoder.nDecoderType);
      if (Preview) {
        return 1;
      }
      resultStatus = mDecoder.decoderInit(CH, mDecoder.bitstreamBuf);
      // Marked as initialised even when decoderInit fails, so deinitDecoderAll still calls deinit
      // for the channel.
      DecoderInit[CH] = true;
      if (resultStatus == 1) {
        LOG(LL.V, "sin mDecoderLib.DecoderInit(" + CH + ") OK!!!");
      } else {
        LOG(LL.E, "sin mDecoderLib.DecoderInit(" + CH + ") -> " + resultStatus);
      }
    } catch (RuntimeException re) {
      PelmetraLib.ELog(parent, "initDecoder()", re);
    } catch (Exception e) {
      PelmetraLib.ELog(parent, "initDecoder()", e);
    }
    return resultStatus;
  }

  public void LiveLogin() {
    PelmetraLib.executeAsyncTask(liveLoginTask = new LiveLoginTask(), 0);
  }

  /**
   * Closes the view: hides the loading dialog, marks login parsing as done, and finishes the
   * activity.
   */
  private void finish() {
    parent.showLoadingDialog(false);
    LiveViewMobile.isGetLoginCgiFinishFlag = true;
    parent.finish();
  }

  /**
   * Polling is needed only for cloud sessions or accounts with a limited life time.
   */
  private void PollStreaming() {
    if (o.IsCloud || (o.LifeTime > 0)) {
      PelmetraLib.executeAsyncTask(pollStreamingTask = new PollStreamingTask(), 0);
    }
  }

  /**
   * onDestroy
   */
  public void onDestroy() {
    // Two paths. A live or cloud/QR session saves the visible cut's preview bitmaps, tells the
    // native library to pass everything, and logs out, going straight to release when the last
    // message was a relogin. Otherwise everything is released here, and LogoutOkFlag blocks any
    // later initLiveLib.
    LOG(LL.I, "DDD => onDestroy() LoginOkFlag=" + LoginOkFlag + ", ReLoginFlag=" + ReLoginFlag);
    PollStreamingFlag = false;
    if (LoginOkFlag || ReLoginFlag || o.IsCloud || o.IsQRCode) {
      LoginOkFlag = LogoutOkFlag = false;

      if (o.isSupportLivePreviewFlag) {
        HashMap<String, Integer> tmpRecObj = PelmetraLib.getCutPanelDisplayChannel(NVR_CUT_BASE, NVR_CUT_PANEL);
        if ((tmpRecObj.get("start") > -1) && (tmpRecObj.get("end") > -1)) {
          int Start_CH = tmpRecObj.get("start");
          int End_CH = tmpRecObj.get("end");
          LOG("onDestroy -> saveBitmap -> Start_CH = " + (Start_CH + 1) + ", End_CH = " + End_CH);
          // Also bounded by bitmapNVR.length, since the panel range may go past the array.
          for (int i = Start_CH; i < End_CH && i < bitmapNVR.length; i++) {
            if (bitmapNVR[i] != null) {
              LOG("onDestroy -> saveBitmap -> i = " + i);
              bitmapCacheManager.saveBitmap((i + 1), o.uniqueId, Bitmap.createScaledBitmap(bitmapNVR[i],
                  bitmapNVR[i].getWidth(), bitmapNVR[i].getHeight(), false));
            }
          }
        }

      }

      if (mLiveLib != null)
        mLiveLib.SetPassAll(true);
      LOG(LL.I, "DDD => logoutLivecTask()");
      // After a relogin message (-2) the library is released at once instead of through
      // LogoutLivecTask.
      if (mMsg == -2)
        LiveLogoutHandler.sendEmptyMessage(2);
      else
        PelmetraLib.executeAsyncTask(logoutLivecTask = new LogoutLivecTask(), 0);

    } else {
      LogoutOkFlag = true;
      deinitDecoder(0);
      PlayAudioFlag = false;
      LOG(LL.I, "DDD => EverLoginOkFlag=" + EverLoginOkFlag + ", mLiveLib=" + mLiveLib);
      // Exit is called only if no login ever succeeded.
      if ((mLiveLib != null) && !EverLoginOkFlag)
        mLiveLib.Exit();
      if (mLiveAudio != null)
        mLiveAudio.release();
      if (liveMicrophone != null) {
        liveMicrophone.stopMicRecord();
        liveMicrophone = null;
      }
      LiveViewMobile.LivingFlag = false;
    }
  }

  /**
   * Closes the NATT socket on a worker thread, then either retries the login (RetryNattRelay,
   * cleared afterwards) or finishes.
   */
  private void CloseNattSocket() {
    new Thread(new Runnable() {
      public void run() {
        try {
          int r = NATTJNILib.getInstance(parent).closeNATSocketForHostName( o.co.uuid);
          LOG(LL.W, "mNATT.close()... r=" + r + ", uuid=" + o.co.uuid);
          if (RetryNattRelay) {
            BeginLogin(); // Retry NATT-Relay
            RetryNattRelay = false;
          } else {
            LiveViewMobile.LivingFlag = false;
            finish();
          }
        } catch (Exception e) {
          e.getStackTrace();
        }
      };
    }).start();

  }

  /**
   * de-init the video decoder of a channel.
   * 
   * @param CH
   */
  private void deinitDecoder(int CH) {
    int resultStatus;
    if (mDecoder == null) {
      return;
    }
    try {
      resultStatus = mDecoder.decoderDeinit(CH);
      LOG(LL.I, "Live mDecoderLib.decoderDeinit(" + CH + ") -> " + resultStatus);
    } catch (Exception e) {
      PelmetraLib.ELog(parent, "deinitDecoder(" + CH + ")", e);
    }
  }

  /**
   * Channels that are recording (LiveRec 1 or 2) are marked 3, their converter is ended and small
   * files are removed at once, and their decoder is de-initialised 800 ms later through
   * DecoderDeinitHandler.
   */
  private void deinitDecoderAll() {
    int resultStatus;
    if (mDecoder == null) {
      return;
    }
    try {
      for (int i = 0; i < o.VideoChNum; i++) {
        if (DecoderInit[i]) {
          if (!parent.LIVE_RECORD_SUPPORT || ((parent.LiveRec[i] != 1) && (parent.LiveRec[i] != 2))) {
            resultStatus = mDecoder.decoderDeinit(i);
            LOG(LL.I, "Live deinitDecoderAll() mDecoderLib.decoderDeinit(" + i + ") -> " + resultStatus);
          } else {
            parent.LiveRec[i] = 3;
            mDecoder.ConverterEnd(i);
            deleteInvalidRecordFile();
            DecoderDeinitHandler.sendEmptyMessageDelayed(i, 800);
          }
        }
      }
    } catch (RuntimeException re) {
      PelmetraLib.ELog(parent, "deinitDecoderAll()", re);
    } catch (Exception e) {
      PelmetraLib.ELog(parent, "deinitDecoderAll()", e);
    }
  }

  private void setParentMessage(int MsgWhat) {
    parent.myMessageHandler.sendEmptyMessage(MsgWhat);
  }

  /**
   * Alert titled by a string resource id with the given text; skipped while the activity is
   * finishing.
   */
  private void LoginErrorHandle(int idspResult, String Url) {
    if (parent.isFinishing()) {
      return;
    }

    PelmetraLib.NewAlertDialogBuilder(parent)
        .setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(idspResult).setMessage(Url).setCancelable(false)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        }).show();
  }

  /**
   * Sends a stop 200 ms later, off the calling thread.
   */
  private void runStopCommandTask() {
    new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(200);
          stopCmdHandler.sendEmptyMessage(0);
        } catch (Exception e) {
        }
      };
    }).start();
  }

  /**
   * Hybrid PTZ: a stop after 50 ms and another 1.2 s later.
   */
  private void runStopCmdHybridPtz() {
    new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(50);
          stopCmdHandler.sendEmptyMessage(0);
          Thread.sleep(1200);
          stopCmdHandler.sendEmptyMessage(0);
        } catch (Exception e) {
        }
      }
    }).start();
  }

  /**
   * Pelco protocols: a stop after 800 ms and another 2 s later.
   */
  private void runStopPelcoCmdQuick() {
    new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(800);
          stopCmdHandler.sendEmptyMessage(0);
          Thread.sleep(2000);
          stopCmdHandler.sendEmptyMessage(0);
        } catch (Exception e) {
        }
      };
    }).start();
  }

  public void setPtzCommand(int PTZ_action) {
    PelmetraLib.executeAsyncTask(setptzcmdtask = new SetPtzCmdTask(), PTZ_action);
  }

  public void SetHotPoint(int index) {
    PelmetraLib.executeAsyncTask(sethotpointtask = new SetHotPointTask(), index);
  }

  public void setNewStreamType(String HighResolution, String PrevHighResolution) {
    int i;
    for (i = 0; i < parent.LiveRec.length; ++i) {
      if (parent.LiveRec[i] == 1) {
        continue;
      } else if (parent.LiveRec[i] == 2) {
        continue;
      }
    }

    // A channel that is recording (LiveRec 1 or 2) keeps its stream. Otherwise profile IP cameras
    // switch profile by quality index, other IP cameras change resolution, and DVR/NVR devices
    // change the video source. newCurrentCH must be a single channel for this index.
    if ((parent.LiveRec[newCurrentCH - 1] != 1) && (parent.LiveRec[newCurrentCH - 1] != 2)) {
      if (o.IsIPCam && o.IsIpcamProfile) {
        o.Quality = HighResolution;
        setNewProfile();
      } else {
        o.HighResolution = HighResolution;
        o.PrevHighResolution = PrevHighResolution;

        if (o.IsIPCam) {
          setNewVideoResolution();
        } else {
          setNewStreamType();
        }
      }
    } else {
      LOG("channel " + newCurrentCH + " is recording and stop switch resolution.");
    }
  }

  /**
   * Maps Live to PC, Record to RECORD and anything else to MOBILE for the current channel, and
   * stores the choice together with the sub stream (field 8). Example: channel 3 on Record sends
   * video_ch=3&video_source=RECORD.
   */
  private void setNewStreamType() {
    String strTemp = "video_ch=" + newCurrentCH + "&video_source=";
    if (o.HighResolution.equals("Live")) {
      strTemp = strTemp + "PC";
    } else if (o.HighResolution.equals("Record")) {
      strTemp = strTemp + "RECORD";
    } else {
      strTemp = strTemp + "MOBILE";
    }

    mLiveLib.SetParameter(1, strTemp);
    LOG("new HighResolution = " + o.HighResolution + ", SetParameter => " + strTemp);
    // The record-stream flag is set only for non-NVR devices on Record.
    o.IsDVR_RecordStream = (o.IsNVR || !o.HighResolution.equals("Record")) ? false : true;

    if (o.IsCloud) {
      PelmetraLib.UpdateCloudDeviceDataPref(parent, o, 8, o.HighResolution + "&"
          + o.SubStreamResolution);
    } else {
      PelmetraLib.UpdateDeviceDataPref(parent, o, 8, o.HighResolution + "&"
          + o.SubStreamResolution);
    }

    // The over-buffer alert is armed again 5 seconds after the change.
    if (AlertOverBufferSize) {
      new Thread(new Runnable() {
        public void run() {
          try {
            Thread.sleep(5000);
            AlertOverBufferSize = false;
          } catch (Exception e) {
          }
        };
      }).start();
    }
  }

  /**
   * IP cameras without profiles take the resolution name straight, and it is saved as field 8.
   */
  private void setNewVideoResolution() {
    String strTemp = "resolution=" + o.HighResolution;
    mLiveLib.SetParameter(1, strTemp);
    LOG("new HighResolution = " + o.HighResolution + ", SetParameter => " + strTemp);

    if (o.IsCloud)
      PelmetraLib.UpdateCloudDeviceDataPref(parent, o, 8, o.HighResolution);
    else
      PelmetraLib.UpdateDeviceDataPref(parent, o, 8, o.HighResolution);
  }

  private void setNewProfile() {
    // Profiles are one-based: quality index 0 selects profile 1. The quality is stored as field 9.
    o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
    String strTemp = "profile=" + o.IpcamProfileUse;
    LOG(LL.V, "new IpcamProfileUse = " + o.IpcamProfileUse + ", SetParameter => " + strTemp);
    mLiveLib.SetParameter(1, strTemp);

    if (o.IsCloud)
      PelmetraLib.UpdateCloudDeviceDataPref(parent, o, 9, o.Quality);
    else
      PelmetraLib.UpdateDeviceDataPref(parent, o, 9, o.Quality);

    // The profile's description is shown only when the list has that entry.
    if ((IPCamProfileDescArr != null) && (IPCamProfileDescArr.length >= o.IpcamProfileUse)) {
      PelmetraLib.showToast(parent, IPCamProfileDescArr[o.IpcamProfileUse - 1]);
    }
  }

  /**
   * Reads the current state first; GetFaceDetectTask then sends the opposite.
   */
  public void setFaceDetect() {
    PelmetraLib.executeAsyncTask(getFaceDetectTask = new GetFaceDetectTask(), 0);
  }

  public void setIRControl() {
    PelmetraLib.executeAsyncTask(setIRControlTask = new SetIRControlTask(), CurrentCH);
  }

  public void getIRIntensity() {
    PelmetraLib.executeAsyncTask(getIRIntensityTask = new GetIRIntensityTask(), 0);
  }

  public void setIRIntensity(int level) {
    PelmetraLib.executeAsyncTask(setIRIntensityTask = new SetIRIntensityTask(), level);
  }

  /**
   * Control buttons for UOI.
   */
  public void getControlBtns() {
    PelmetraLib.executeAsyncTask(new GetControlBtnsTask(), 0);
  }

  /**
   * Lists the overhead door buttons as UTF-8 and hands the text, or null on failure, to the
   * activity panel.
   */
  private class GetControlBtnsTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
	    	String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/OverheadDoor.cgi?action=list";
	    	LOG(LL.V, "GetControlBtnsTask uriAPI=" + uriAPI);
	        return PelmetraLib.GetHttpResponseUTF8(uriAPI, o.LoginAuth, o);
		}

    @Override
    protected void onPostExecute(String result) {
      LOG(LL.I, "GetControlBtnsTask => " + result);
      parent.initUoiControlBtnPanel(result);
    }
  }

  public void SetControlButtonCmd(String queryCmd) {
    PelmetraLib.executeAsyncTask(new SetControlButtonCmdTask(), queryCmd);
  }

  /**
   * Sends a door action chosen in the panel; the reply is only logged.
   */
  private class SetControlButtonCmdTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... params) {
      String uriAPI = "http://" + o.URI
              + "/cgi-bin/supervisor/OverheadDoor.cgi?action=" + params[0];
      LOG(LL.V, "SetControlButtonCmdTask uriAPI=" + uriAPI);
      return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
    }

    @Override
    protected void onPostExecute(String result) {
      LOG(LL.I, "SetControlButtonCmdTask => " + result);
    }
  }

  /**
   * Relay buttons for additional output.
   */
  public void getAlarmOutBtns() {
    PelmetraLib.executeAsyncTask(new GetAlarmOutBtnsTask(), 0);
  }

  /**
   * Reads IO capacity for the relay button panel.
   */
  private class GetAlarmOutBtnsTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
	    	String uriAPI = "http://" + o.URI + "/cgi-bin/user/IO.cgi?action=get&command=capacity";
	    	LOG(LL.V, "GetAlarmOutBtnsTask uriAPI=" + uriAPI);
	        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

    @Override
    protected void onPostExecute(String result) {
      LOG(LL.I, "GetAlarmOutBtnsTask => " + result);
      parent.initUoiRelayBtnPanel(result);
    }
  }

  public void SetRelayButtonCmd(String queryCmd) {
    PelmetraLib.executeAsyncTask(new SetRelayButtonCmdTask(), queryCmd);
  }

  public void getPushByChannel() {
    PelmetraLib.executeAsyncTask(new GetPushByChannelTask(), 0);
  }

  /**
   * @param chPush is the setting of all channels.
   */
  public void setPushByChannel(boolean[] chPush) {
    // Builds one GuardEnable pair per channel. Example on an NVR with [true, false]:
    // &NVR.Detection.CH1.GuardEnable=ON&NVR.Detection.CH2.GuardEnable=OFF.
    String DEVICE_KIND = o.IsNVR ? "NVR" : "DVR";
    String queryCmd = "";
    for (int i = 1; i <= chPush.length; i++) {
      queryCmd += "&" + DEVICE_KIND + ".Detection.CH" + i + ".GuardEnable=" + (chPush[i - 1] ? "ON" : "OFF");
    }
    PelmetraLib.executeAsyncTask(new SetPushByChannelTask(), queryCmd);
  }

  private class SetPushByChannelTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... params) {
      String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set"
          + params[0];
      LOG(LL.V, "SetPushByChannelTask uriAPI=" + uriAPI);
      return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
    }

    @Override
    protected void onPostExecute(String result) {
      LOG(LL.I, "SetPushByChannelTask => " + result);
    }
  }

  /**
   * Get system Log; the HDD info is fetched first when it is still missing.
   */
  public void GetSystemLog(boolean LatestFlag) {
    mLatestFlag = LatestFlag;
    // Chain: HDD extra info, then HDD physical info, then the log. Steps whose data is already
    // cached are skipped, and IP cameras skip both HDD steps.
    if ((LiveViewMobileUI.HddExtraInfoMap == null) && !o.IsIPCam) {
      PelmetraLib.executeAsyncTask(new GetHddExtraInfoTask(), 0);
    } else {
      if ((LiveViewMobileUI.HddPhysicalInfoMap == null) && !o.IsIPCam) {
        PelmetraLib.executeAsyncTask(new GetHddPhysicalInfoTask(), 0);
      } else {
        PelmetraLib.executeAsyncTask(new GetSystemLogTask(), 0);
      }
    }
  }

  /**
   * Sends output value 1 when the output is on or the button was released, and 0 otherwise.
   */
  public void setAlarmOut(boolean released) {
    int val = 0;
    if (o.myAlarmOutOn) {
      val = 1;
    }
    if (released) {
      val = val | 1;
    } else {
      val = val | 0;
    }
    PelmetraLib.executeAsyncTask(setAlarmOutTask = new SetAlarmOutTask(), val);
  }

  public void getLEDLevel() {
    PelmetraLib.executeAsyncTask(getLedLevelTask = new GetLedLevelTask(), 0);
  }

  public void setLEDLevel(int level) {
    PelmetraLib.executeAsyncTask(setLedLevelTask = new SetLedLevelTask(), level);
  }

  public void getShutterLevel() {
    PelmetraLib.executeAsyncTask(getShutterLevelTask = new GetShutterLevelTask(), 0);
  }

  public void setShutterLevel(int level) {
    PelmetraLib.executeAsyncTask(setShutterLevelTask = new SetShutterLevelTask(), level);
  }
	
	/**
	 * Manual record switch for the current channel through SetRecordTask.
	 */
	public void setRecord(boolean bSwitch) {
		setRecordTask = new SetRecordTask();
		Integer[] value = { (bSwitch)?1:0 };
		PelmetraLib.executeAsyncTask(setRecordTask, value);
	}
	
	public void setEZumCGI(String para) {
		setEZumCGITask = new SetEZumCGITask();
		String[] value = { para };
		PelmetraLib.executeAsyncTask(setEZumCGITask, value);
	}

	/** 
	 * 更新当前通道的视频丢失/遮蔽状态，并设置快照标志：
	 * NVR 多通道模式下 snapshot_nvr_flag 前 min(NVR_CUT_BASE, VideoChNum) 项置为 true，
	 * 否则在未丢失且未遮蔽时置 snapshot_single_flag。
	 */
	public  void setSnapshotBmp(){
		try {
			// Without decoded output, no snapshot is armed.
			if (mDecoder==null || mDecoder.bitstreamBuf==null) {
				return;
			}
			if (o.IsIndep && NVR_SingleCHFlag) {
				// Mode 2 lists affected channels as comma-separated numbers such as "2,3". A cover
				// is ignored when covert unlock is on.
				if (mLiveLib.rtpCHMode == 2) {
					String vlossTheCH = mLiveLib.vlossCHStr;
					String coverTheCH = mLiveLib.coverCHStr;

					parent.bVLoss = false;
					if (!vlossTheCH.equals("")) {
						String[] sValue = vlossTheCH.split(",");
						for (int n = 0; n < sValue.length; n++) {
							int value = Integer.parseInt(sValue[n]);
							if (value == CurrentCH) {
								parent.bVLoss = true;
							}
						}
					}

					parent.bVCover = false;
					if (!coverTheCH.equals("")) {
						String[] sValue = coverTheCH.split(",");
						for (int n = 0; n < sValue.length; n++) {
							int value = Integer.parseInt(sValue[n]);
							if (value == CurrentCH) {
								if (!o.SupervisorCovertUnlock) {
									parent.bVCover = true;
								}
							}
						}
					}
				} else {
					// 按位掩码判断当前通道是否遮蔽/丢失
					parent.bVCover = (mLiveLib.coverCH > 0) && ((mLiveLib.coverCH >> (CurrentCH - 1)) & 1) > 0
							&& !o.SupervisorCovertUnlock;
					// Example: vlossCH 4 (binary 100) with CurrentCH 3 is shifted by 2, leaves 1,
					// and marks video loss.
					parent.bVLoss = (mLiveLib.vlossCH > 0) && ((mLiveLib.vlossCH >> (CurrentCH - 1)) & 1) > 0;
				}
			}
			if (o.IsIndep && !NVR_SingleCHFlag) {
				// Multi-cut snapshots arm one flag per tile, up to the tile count, and reset the
				// counter and file list.
				int nvr_ch_num = Math.min(NVR_CUT_BASE, o.VideoChNum);
				for(int i = 0;i<nvr_ch_num;i++) snapshot_nvr_flag[i] = true;
				eessNVR = nvr_ch_num;
				eessStr = "";
			}
			else if ((!parent.bVCover) && (!parent.bVLoss))
				snapshot_single_flag = true;
		} 
		catch (RuntimeException e)	{ PelmetraLib.ELog(parent, "setSnapshotBmp()", e); }
		catch (Exception e)			{ PelmetraLib.ELog(parent, "setSnapshotBmp()", e); }
	}

    /**
     * Switches the live view to a single channel (CmdId <= VideoChNum) or to a
     * multi-channel cut layout (CmdId >= 8017).
     */
    public void setDVRCH(int CmdId) {
        // Numbers below 1 are ignored. An independent device asked for a number above its channel
        // count but below 8017 falls back to the last cut, or the default cut for its size.
        if(CmdId < 1) {
            LOG(TypeDefine.LL.W, "setDVRCH but CmdId=" + CmdId);
            return;
        } else if(o.IsIndep && CmdId > o.VideoChNum && CmdId < 8017) {
            LOG(TypeDefine.LL.W, "setDVRCH but CmdId=" + CmdId);
            CmdId = tmpCurrentCH;
            if(CmdId < 8017) {
                if(o.VideoChNum > 4){
                    CmdId = 8020;
                } else {
                    if(o.IsNvrBox && o.VideoChNum == 2) {
                        CmdId = 8023;
                    } else {
                        CmdId = 8017;
                    }
                }
            }
            LOG(TypeDefine.LL.W, "setDVRCH tune to :" + CmdId);
        }

        // A single channel selects the full-frame gesture panel.
        boolean IsFullFrameFlag = CmdId <= o.VideoChNum;
        parent.setGesturePanel(IsFullFrameFlag);
        LOG(TypeDefine.LL.V, "setDVRCH => " + CmdId);

        // Only OSD and old MPEG4 DVRs move CurrentCH here.
        if (o.IsDVR_OSD || o.IsOldMpeg4Dvr) {
            CurrentCH = CmdId;
        }

        // IsGoNvr covers a single channel on an NVR or an IP channel of a hybrid; requests then
        // carry the NVR redirect path.
        if(CmdId > o.VideoChNum) { //NVR Multi-Split
            o.IsGoNvr = false;
        } else if(o.IsIndep) {
            o.IsGoNvr = o.IsNVR || (o.IsHybrid && o.IsNvrCh[CmdId -1]);
        } else {
            o.IsGoNvr = false;
        }

        LOG(TypeDefine.LL.V, "setDVRCH 000 CurrentCH=" + CurrentCH + ", newCurrentCH=" +newCurrentCH);
        // Going from a cut into a single channel remembers the cut, so coming back keeps the same
        // page. Old independent DVRs on the default 8020 remember the actual CurrentCH instead.
        if(CmdId <= o.VideoChNum && newCurrentCH > o.VideoChNum) {
            CutTouchToChFlag = true;
            if(o.IsOldDvrChIndep && newCurrentCH == 8020 && CurrentCH > o.VideoChNum) {
                newCurrentCH = CurrentCH;
            }
            tmpCurrentCut = newCurrentCH;
            if(!o.IsIndep) {
                tmpCurrentCH = newCurrentCH;
            }
        }
        newCurrentCH = CmdId;
        LOG(TypeDefine.LL.I, "newCurrentCH = " + CmdId + ", o.IsGoNvr=" + o.IsGoNvr + ", tmpCurrentCut=" + tmpCurrentCut + ", tmpCurrentCH=" + tmpCurrentCH);

        if(CmdId <= o.VideoChNum) {
            // Dependent DVRs switch channel through the native library and the DVR's serial
            // command, with no frames dropped.
            if(!o.IsIndep && !o.IsDVR_Solo && (!o.IsOldDvrChIndep || !o.DvrNetIndep.equals("true"))) {
                LOG("setDVRCH(" + CmdId + ") -> setdvrchtask()");
                mLiveLib.SetDvrNewCh(CmdId);
                PelmetraLib.executeAsyncTask(setdvrchtask = new SetDvrChTask(), CmdId);
                tmpCurrentCH = CmdId;
                DecodeSkipCnt[0] = 0;
                mLiveLib.ClearTempImgSize(0);
            } else {
                String LiveChStr = "video_ch=" + CmdId;
                boolean RecordingFlag = false;
                // Keep every channel that is recording (1) or connecting (2) in the request.
                for(int i = 0; i < parent.LiveRec.length; i++) {
                    if (parent.LiveRec[i] == 1 || parent.LiveRec[i] == 2) {
                        RecordingFlag = true;
                        if(i+1 != CmdId) {
                            LiveChStr = LiveChStr + " " + (i + 1);
                        }
                    }
                }
                // The audio channel follows the new video channel when audio is on and the channel
                // has audio.
                if(PlayAudioFlag && o.AudioEnable.equals("true") && o.IsIndep && CmdId <= o.AudioChNum) {
                    if(parent.AudioOnChannel != CmdId) {
                        LiveChStr += "&audio_ch=" + CmdId;
                        LOG("setDVRCH(" + CmdId + ") -> delayDisplayAudioChButtonsEnable() -> AudioOnChannel=" + CmdId);
                        parent.AudioOnChannel = CmdId;
                        if(parent.AudioChShowFlag) parent.delayDisplayAudioChButtonsEnable();
                    }
                }

                // Dependent devices drop two frames after the next key frame.
                if(!o.IsIndep) {
                    WaitForIFrame[0] = true;
                    DecodeSkipCnt[0] = 2;
                }
                // While any channel is recording, the video source is left alone.
                if(RecordingFlag) {//recording
                    LOG("channel " + CmdId + " is recording and stop change video_source.");
                } else {
                    LiveChStr += PelmetraLib.getVideoSource(o);
                }
                LOG(TypeDefine.LL.V, "Live.setDVRCH(" + CmdId + ") SetParameter(1, " + LiveChStr + ")");
                mLiveLib.SetParameter(1, LiveChStr);

                // The native library then decodes only this channel, and every other channel must
                // wait for a key frame when it comes back.
                mLiveLib.SetNvrSingleCh(0, CmdId);
                for(int i=0; i<o.VideoChNum; i++) {
                    if(i+1 != CmdId) {
                        WaitForIFrame[i] = true;
                    }
                }
                NVR_SingleCHFlag = true;
                o.NvrSingleCh = CmdId;

                // NVR channels load their own capabilities, and DVR channels with eZum fetch their
                // eZum settings once.
                if(o.IsGoNvr) {
                    PelmetraLib.executeAsyncTask(nvrCapabilityTask=new NvrCapabilityTask(), 0);
                } else if(o.hasEZum != null && o.hasEZum.length > CmdId-1
                        && o.hasEZum[CmdId-1] && o.myEZum[CmdId-1] == null) {
                    PelmetraLib.executeAsyncTask(dvrCapabilityTask=new DvrCapabilityTask(),  CmdId);
                }
            }
        } else if(o.IsIndep) {
            // Cut branch: each cut id moves to its next page on a repeated request, unless the
            // request comes straight from a single channel, and builds its channel list. Example:
            // a 16-channel device asking for 8017 while on panel 41 moves to 42 and requests
            // video_ch=5 6 7 8.
            String video_ch;
            if(CmdId == 8023) {
                NVR_CUT_BASE = 2;
                NVR_CUT_PANEL = 21;
                video_ch ="video_ch=1 2";
            } else if(CmdId == 8017){
                NVR_CUT_BASE = 4;
                if(o.VideoChNum == 4) {
                    NVR_CUT_PANEL = 41;
                    video_ch ="video_ch=1 2 3 4";
                } else if(o.VideoChNum == 6) {
                    // Six channels toggle between two 4-tile pages; the second page overlaps and
                    // shows channels 3-6.
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }
                    if(NVR_CUT_PANEL == 42) {
                        video_ch ="video_ch=3 4 5 6";
                    } else {
                        NVR_CUT_PANEL = 41;
                        video_ch ="video_ch=1 2 3 4";
                    }
                } else if(o.VideoChNum == 8) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }
                    if(NVR_CUT_PANEL == 42) {
                        video_ch ="video_ch=5 6 7 8";
                    } else {
                        NVR_CUT_PANEL = 41;
                        video_ch ="video_ch=1 2 3 4";
                    }
                } else if(o.VideoChNum == 9) {
                    // Nine channels: three pages, the last one overlapping so that it ends at
                    // channel 9.
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        }else {
                            NVR_CUT_PANEL = 41;
                        }
                    }
                    if(NVR_CUT_PANEL == 42) {
                        video_ch ="video_ch=5 6 7 8";
                    }else if(NVR_CUT_PANEL == 43) {
                        video_ch ="video_ch=6 7 8 9";
                    } else {
                        NVR_CUT_PANEL = 41;
                        video_ch ="video_ch=1 2 3 4";
                    }
                } else if(o.VideoChNum == 12) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        }else {
                            NVR_CUT_PANEL = 41;
                        }
                    }
                    if(NVR_CUT_PANEL == 42) {
                        video_ch ="video_ch=5 6 7 8";
                    }else if(NVR_CUT_PANEL == 43) {
                        video_ch ="video_ch=9 10 11 12";
                    } else {
                        NVR_CUT_PANEL = 41;
                        video_ch ="video_ch=1 2 3 4";
                    }
                } else if(o.VideoChNum == 16) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        } else if (NVR_CUT_PANEL == 43) {
                            NVR_CUT_PANEL = 44;
                        }else {
                            NVR_CUT_PANEL = 41;
                        }
                    }
                    if(NVR_CUT_PANEL == 42) {
                        video_ch ="video_ch=5 6 7 8";
                    }else if(NVR_CUT_PANEL == 43) {
                        video_ch ="video_ch=9 10 11 12";
                    }else if(NVR_CUT_PANEL == 44) {
                        video_ch ="video_ch=13 14 15 16";
                    } else {
                        NVR_CUT_PANEL = 41;
                        video_ch ="video_ch=1 2 3 4";
                    }
                } else if(o.IsSuperDvr) {
                    // Super DVRs page through 36 or 64 channels, four per page.
                    if(o.VideoChNum == 36) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 41) {
                                NVR_CUT_PANEL = 42;
                            } else if (NVR_CUT_PANEL == 42) {
                                NVR_CUT_PANEL = 43;
                            }else if (NVR_CUT_PANEL == 43) {
                                NVR_CUT_PANEL = 44;
                            } else if (NVR_CUT_PANEL == 44) {
                                NVR_CUT_PANEL = 45;
                            } else if (NVR_CUT_PANEL == 45) {
                                NVR_CUT_PANEL = 46;
                            } else if (NVR_CUT_PANEL == 46) {
                                NVR_CUT_PANEL = 47;
                            } else if (NVR_CUT_PANEL == 47) {
                                NVR_CUT_PANEL = 48;
                            } else if (NVR_CUT_PANEL == 48) {
                                NVR_CUT_PANEL = 49;
                            } else {
                                NVR_CUT_PANEL = 41;
                            }
                        }
                        if(NVR_CUT_PANEL == 42) {
                            video_ch ="video_ch=5 6 7 8";
                        }else if(NVR_CUT_PANEL == 43) {
                            video_ch ="video_ch=9 10 11 12";
                        }else if(NVR_CUT_PANEL == 44) {
                            video_ch ="video_ch=13 14 15 16";
                        }else if(NVR_CUT_PANEL == 45) {
                            video_ch ="video_ch=17 18 19 20";
                        }else if(NVR_CUT_PANEL == 46) {
                            video_ch ="video_ch=21 22 23 24";
                        }else if(NVR_CUT_PANEL == 47) {
                            video_ch ="video_ch=25 26 27 28";
                        }else if(NVR_CUT_PANEL == 48) {
                            video_ch ="video_ch=29 30 31 32";
                        }else if(NVR_CUT_PANEL == 49) {
                            video_ch ="video_ch=33 34 35 36";
                        } else {
                            NVR_CUT_PANEL = 41;
                            video_ch ="video_ch=1 2 3 4";
                        }
                    } else if(o.VideoChNum == 64) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 41) {
                                NVR_CUT_PANEL = 42;
                            } else if (NVR_CUT_PANEL == 42) {
                                NVR_CUT_PANEL = 43;
                            } else if (NVR_CUT_PANEL == 43) {
                                NVR_CUT_PANEL = 44;
                            } else if (NVR_CUT_PANEL == 44) {
                                NVR_CUT_PANEL = 45;
                            } else if (NVR_CUT_PANEL == 45) {
                                NVR_CUT_PANEL = 46;
                            } else if (NVR_CUT_PANEL == 46) {
                                NVR_CUT_PANEL = 47;
                            } else if (NVR_CUT_PANEL == 47) {
                                NVR_CUT_PANEL = 48;
                            } else if (NVR_CUT_PANEL == 48) {
                                NVR_CUT_PANEL = 49;
                            } else if (NVR_CUT_PANEL == 49) {
                                NVR_CUT_PANEL = 50;
                            } else if (NVR_CUT_PANEL == 50) {
                                NVR_CUT_PANEL = 51;
                            } else if (NVR_CUT_PANEL == 51) {
                                NVR_CUT_PANEL = 52;
                            } else if (NVR_CUT_PANEL == 52) {
                                NVR_CUT_PANEL = 53;
                            } else if (NVR_CUT_PANEL == 53) {
                                NVR_CUT_PANEL = 54;
                            } else if (NVR_CUT_PANEL == 54) {
                                NVR_CUT_PANEL = 55;
                            } else if (NVR_CUT_PANEL == 55) {
                                NVR_CUT_PANEL = 56;
                            } else {
                                NVR_CUT_PANEL = 41;
                            }
                        }
                        if (NVR_CUT_PANEL == 42) {
                            video_ch = "video_ch=5 6 7 8";
                        } else if (NVR_CUT_PANEL == 43) {
                            video_ch = "video_ch=9 10 11 12";
                        } else if (NVR_CUT_PANEL == 44) {
                            video_ch = "video_ch=13 14 15 16";
                        } else if (NVR_CUT_PANEL == 45) {
                            video_ch = "video_ch=17 18 19 20";
                        } else if (NVR_CUT_PANEL == 46) {
                            video_ch = "video_ch=21 22 23 24";
                        } else if (NVR_CUT_PANEL == 47) {
                            video_ch = "video_ch=25 26 27 28";
                        } else if (NVR_CUT_PANEL == 48) {
                            video_ch = "video_ch=29 30 31 32";
                        } else if (NVR_CUT_PANEL == 49) {
                            video_ch = "video_ch=33 34 35 36";
                        } else if (NVR_CUT_PANEL == 50) {
                            video_ch = "video_ch=37 38 39 40";
                        } else if (NVR_CUT_PANEL == 51) {
                            video_ch = "video_ch=41 42 43 44";
                        } else if (NVR_CUT_PANEL == 52) {
                            video_ch = "video_ch=45 46 47 48";
                        } else if (NVR_CUT_PANEL == 53) {
                            video_ch = "video_ch=49 50 51 52";
                        } else if (NVR_CUT_PANEL == 54) {
                            video_ch = "video_ch=53 54 55 56";
                        } else if (NVR_CUT_PANEL == 55) {
                            video_ch = "video_ch=57 58 59 60";
                        } else if (NVR_CUT_PANEL == 56) {
                            video_ch = "video_ch=61 62 63 64";
                        } else {
                            NVR_CUT_PANEL = 41;
                            video_ch = "video_ch=1 2 3 4";
                        }
                    } else {
                        // no layout for this channel count
                        video_ch = "video_ch=";
                    }
                } else {
                    video_ch = "video_ch=";
                }
            } else if(CmdId == 8020) {
                NVR_CUT_BASE = 6;
                // Six-tile pages: the last page overlaps so that it ends at the last channel.
                // Example: 8 channels, page 2 shows 3-8.
                if(o.VideoChNum == 6) {
                    NVR_CUT_PANEL = 61;
                    video_ch ="video_ch=1 2 3 4 5 6";
                } else if(o.VideoChNum == 8){
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }
                    if(NVR_CUT_PANEL == 62) {
                        video_ch ="video_ch=3 4 5 6 7 8";
                    } else {
                        NVR_CUT_PANEL = 61;
                        video_ch ="video_ch=1 2 3 4 5 6";
                    }
                } else if(o.VideoChNum == 9){
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }
                    if(NVR_CUT_PANEL == 62) {
                        video_ch ="video_ch=4 5 6 7 8 9";
                    } else {
                        NVR_CUT_PANEL = 61;
                        video_ch ="video_ch=1 2 3 4 5 6";
                    }
                } else if(o.VideoChNum == 12) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }
                    if(NVR_CUT_PANEL == 62) {
                        video_ch ="video_ch=7 8 9 10 11 12";
                    } else {
                        NVR_CUT_PANEL = 61;
                        video_ch ="video_ch=1 2 3 4 5 6";
                    }
                } else if(o.VideoChNum == 16) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else if (NVR_CUT_PANEL == 62) {
                            NVR_CUT_PANEL = 63;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }
                    if(NVR_CUT_PANEL == 62) {
                        video_ch ="video_ch=7 8 9 10 11 12";
                    }else if(NVR_CUT_PANEL == 63) {
                        video_ch ="video_ch=11 12 13 14 15 16";
                    } else {
                        NVR_CUT_PANEL = 61;
                        video_ch ="video_ch=1 2 3 4 5 6";
                    }
                } else if(o.IsSuperDvr) {
                    if(o.VideoChNum == 36) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 61) {
                                NVR_CUT_PANEL = 62;
                            } else if (NVR_CUT_PANEL == 62) {
                                NVR_CUT_PANEL = 63;
                            }else if (NVR_CUT_PANEL == 63) {
                                NVR_CUT_PANEL = 64;
                            } else if (NVR_CUT_PANEL == 64) {
                                NVR_CUT_PANEL = 65;
                            } else if (NVR_CUT_PANEL == 65) {
                                NVR_CUT_PANEL = 66;
                            } else {
                                NVR_CUT_PANEL = 61;
                            }
                        }
                        if(NVR_CUT_PANEL == 62) {
                            video_ch ="video_ch=7 8 9 10 11 12";
                        }else if(NVR_CUT_PANEL == 63) {
                            video_ch ="video_ch=13 14 15 16 17 18";
                        }else if(NVR_CUT_PANEL == 64) {
                            video_ch ="video_ch=19 20 21 22 23 24";
                        }else if(NVR_CUT_PANEL == 65) {
                            video_ch ="video_ch=25 26 27 28 29 30";
                        }else if(NVR_CUT_PANEL == 66) {
                            video_ch ="video_ch=31 32 33 34 35 36";
                        } else {
                            NVR_CUT_PANEL = 61;
                            video_ch ="video_ch=1 2 3 4 5 6";
                        }
                    } else if(o.VideoChNum == 64) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 61) {
                                NVR_CUT_PANEL = 62;
                            } else if (NVR_CUT_PANEL == 62) {
                                NVR_CUT_PANEL = 63;
                            } else if (NVR_CUT_PANEL == 63) {
                                NVR_CUT_PANEL = 64;
                            } else if (NVR_CUT_PANEL == 64) {
                                NVR_CUT_PANEL = 65;
                            } else if (NVR_CUT_PANEL == 65) {
                                NVR_CUT_PANEL = 66;
                            } else if (NVR_CUT_PANEL == 66) {
                                NVR_CUT_PANEL = 67;
                            } else if (NVR_CUT_PANEL == 67) {
                                NVR_CUT_PANEL = 68;
                            } else if (NVR_CUT_PANEL == 68) {
                                NVR_CUT_PANEL = 69;
                            } else if (NVR_CUT_PANEL == 69) {
                                NVR_CUT_PANEL = 70;
                            } else if (NVR_CUT_PANEL == 70) {
                                NVR_CUT_PANEL = 71;
                            } else {
                                NVR_CUT_PANEL = 61;
                            }
                        }
                        if (NVR_CUT_PANEL == 62) {
                            video_ch = "video_ch=7 8 9 10 11 12";
                        } else if (NVR_CUT_PANEL == 63) {
                            video_ch = "video_ch=13 14 15 16 17 18";
                        } else if (NVR_CUT_PANEL == 64) {
                            video_ch = "video_ch=19 20 21 22 23 24";
                        } else if (NVR_CUT_PANEL == 65) {
                            video_ch = "video_ch=25 26 27 28 29 30";
                        } else if (NVR_CUT_PANEL == 66) {
                            video_ch = "video_ch=31 32 33 34 35 36";
                        } else if (NVR_CUT_PANEL == 67) {
                            video_ch = "video_ch=37 38 39 40 41 42";
                        } else if (NVR_CUT_PANEL == 68) {
                            video_ch = "video_ch=43 44 45 46 47 48";
                        } else if (NVR_CUT_PANEL == 69) {
                            video_ch = "video_ch=49 50 51 52 53 54";
                        } else if (NVR_CUT_PANEL == 70) {
                            video_ch = "video_ch=55 56 57 58 59 60";
                        } else if (NVR_CUT_PANEL == 71) {
                            video_ch = "video_ch=59 60 61 62 63 64";
                        } else {
                            NVR_CUT_PANEL = 61;
                            video_ch = "video_ch=1 2 3 4 5 6";
                        }
                    } else {
                        video_ch = "video_ch=";
                    }
                } else {
                    video_ch = "video_ch=";
                }
            } else if(CmdId == 8018){
                NVR_CUT_BASE = 9;
                // Eight or nine channels fit on one 9-tile page.
                if(o.VideoChNum == 8 || o.VideoChNum == 9) {
                    NVR_CUT_PANEL = 91;
                    video_ch ="video_ch=";
                    if(o.VideoChNum == 8) {
                        video_ch += "1 2 3 4 5 6 7 8";
                    } else if(o.VideoChNum == 9) {
                        video_ch += "1 2 3 4 5 6 7 8 9";
                    }
                } else if(o.VideoChNum == 12) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 91) {
                            NVR_CUT_PANEL = 92;
                        } else {
                            NVR_CUT_PANEL = 91;
                        }
                    }
                    if(NVR_CUT_PANEL == 92) {
                        video_ch ="video_ch=4 5 6 7 8 9 10 11 12";
                    } else {
                        NVR_CUT_PANEL = 91;
                        video_ch ="video_ch=1 2 3 4 5 6 7 8 9";
                    }
                } else if(o.VideoChNum == 16) {
                    if(!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 91) {
                            NVR_CUT_PANEL = 92;
                        } else {
                            NVR_CUT_PANEL = 91;
                        }
                    }
                    if(NVR_CUT_PANEL == 92) {
                        video_ch ="video_ch=8 9 10 11 12 13 14 15 16";
                    } else {
                        NVR_CUT_PANEL = 91;
                        video_ch ="video_ch=1 2 3 4 5 6 7 8 9";
                    }
                } else if(o.IsSuperDvr) {
                    if(o.VideoChNum == 36) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 91) {
                                NVR_CUT_PANEL = 92;
                            } else if (NVR_CUT_PANEL == 92) {
                                NVR_CUT_PANEL = 93;
                            }else if (NVR_CUT_PANEL == 93) {
                                NVR_CUT_PANEL = 94;
                            } else {
                                NVR_CUT_PANEL = 91;
                            }
                        }
                        if(NVR_CUT_PANEL == 92) {
                            video_ch ="video_ch=10 11 12 13 14 15 16 17 18";
                        }else if(NVR_CUT_PANEL == 93) {
                            video_ch ="video_ch=19 20 21 22 23 24 25 26 27";
                        }else if(NVR_CUT_PANEL == 94) {
                            video_ch ="video_ch=28 29 30 31 32 33 34 35 36";
                        } else {
                            NVR_CUT_PANEL = 91;
                            video_ch ="video_ch=1 2 3 4 5 6 7 8 9";
                        }
                    } else if(o.VideoChNum == 64) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 91) {
                                NVR_CUT_PANEL = 92;
                            } else if (NVR_CUT_PANEL == 92) {
                                NVR_CUT_PANEL = 93;
                            }else if (NVR_CUT_PANEL == 93) {
                                NVR_CUT_PANEL = 94;
                            } else if (NVR_CUT_PANEL == 94) {
                                NVR_CUT_PANEL = 95;
                            } else if (NVR_CUT_PANEL == 95) {
                                NVR_CUT_PANEL = 96;
                            } else if (NVR_CUT_PANEL == 96) {
                                NVR_CUT_PANEL = 97;
                            } else if (NVR_CUT_PANEL == 97) {
                                NVR_CUT_PANEL = 98;
                            } else {
                                NVR_CUT_PANEL = 91;
                            }
                        }
                        if(NVR_CUT_PANEL == 92) {
                            video_ch ="video_ch=10 11 12 13 14 15 16 17 18";
                        }else if(NVR_CUT_PANEL == 93) {
                            video_ch ="video_ch=19 20 21 22 23 24 25 26 27";
                        }else if(NVR_CUT_PANEL == 94) {
                            video_ch ="video_ch=28 29 30 31 32 33 34 35 36";
                        }else if(NVR_CUT_PANEL == 95) {
                            video_ch ="video_ch=37 38 39 40 41 42 43 44 45";
                        }else if(NVR_CUT_PANEL == 96) {
                            video_ch ="video_ch=46 47 48 49 50 51 52 53 54";
                        }else if(NVR_CUT_PANEL == 97) {
                            video_ch ="video_ch=55 56 57 58 59 60 61 62 63";
                        }else if(NVR_CUT_PANEL == 98) {
                            video_ch ="video_ch=56 57 58 59 60 61 62 63 64";
                        } else {
                            NVR_CUT_PANEL = 91;
                            video_ch ="video_ch=1 2 3 4 5 6 7 8 9";
                        }
                    } else {
                        video_ch = "video_ch=";
                    }
                } else {
                    video_ch = "video_ch=";
                }
            } else if(CmdId == 8021){
                // 12-tile cuts exist only for super DVRs.
                NVR_CUT_BASE = 12;
                if(o.IsSuperDvr) {
                    if(o.VideoChNum == 36) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 121) {
                                NVR_CUT_PANEL = 122;
                            } else if (NVR_CUT_PANEL == 122) {
                                NVR_CUT_PANEL = 123;
                            }else {
                                NVR_CUT_PANEL = 121;
                            }
                        }

                        if(NVR_CUT_PANEL == 122) {
                            video_ch ="video_ch=13 14 15 16 17 18 19 20 21 22 23 24";
                        }else if(NVR_CUT_PANEL == 123) {
                            video_ch ="video_ch=25 26 27 28 29 30 31 32 33 34 35 36";
                        } else {
                            NVR_CUT_PANEL = 121;
                            video_ch ="video_ch=1 2 3 4 5 6 7 8 9 10 11 12";
                        }
                    } else if(o.VideoChNum == 64) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 121) {
                                NVR_CUT_PANEL = 122;
                            } else if (NVR_CUT_PANEL == 122) {
                                NVR_CUT_PANEL = 123;
                            } else if (NVR_CUT_PANEL == 123) {
                                NVR_CUT_PANEL = 124;
                            } else if (NVR_CUT_PANEL == 124) {
                                NVR_CUT_PANEL = 125;
                            } else if (NVR_CUT_PANEL == 125) {
                                NVR_CUT_PANEL = 126;
                            } else {
                                NVR_CUT_PANEL = 121;
                            }
                        }
                        if (NVR_CUT_PANEL == 122) {
                            video_ch = "video_ch=13 14 15 16 17 18 19 20 21 22 23 24";
                        } else if (NVR_CUT_PANEL == 123) {
                            video_ch = "video_ch=25 26 27 28 29 30 31 32 33 34 35 36";
                        } else if (NVR_CUT_PANEL == 124) {
                            video_ch = "video_ch=37 38 39 40 41 42 43 44 45 46 47 48";
                        } else if (NVR_CUT_PANEL == 125) {
                            video_ch = "video_ch=49 50 51 52 53 54 55 56 57 58 59 60";
                        } else if (NVR_CUT_PANEL == 126) {
                            video_ch = "video_ch=53 54 55 56 57 58 59 60 61 62 63 64";
                        } else {
                            NVR_CUT_PANEL = 121;
                            video_ch = "video_ch=1 2 3 4 5 6 7 8 9 10 11 12";
                        }
                    } else {
                        video_ch = "video_ch=";
                    }
                } else {
                    video_ch = "video_ch=";
                }
            } else if(CmdId == 8019){
                // 16-tile cut: super DVRs page through their channels, and other devices always
                // show channels 1-16.
                NVR_CUT_BASE = 16;
                if(o.IsSuperDvr) {
                    if(o.VideoChNum == 36) {
                        if(!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 161) {
                                NVR_CUT_PANEL = 162;
                            } else if (NVR_CUT_PANEL == 162) {
                                NVR_CUT_PANEL = 163;
                            }else {
                                NVR_CUT_PANEL = 161;
                            }
                        }
                        if(NVR_CUT_PANEL == 162) {
                            video_ch ="video_ch=17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
                        }else if(NVR_CUT_PANEL == 163) {
                            video_ch ="video_ch=21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36";
                        } else {
                            NVR_CUT_PANEL = 161;
                            video_ch ="video_ch=1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                        }
                    } else if(o.VideoChNum == 64) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 161) {
                                NVR_CUT_PANEL = 162;
                            } else if (NVR_CUT_PANEL == 162) {
                                NVR_CUT_PANEL = 163;
                            } else if (NVR_CUT_PANEL == 163) {
                                NVR_CUT_PANEL = 164;
                            } else {
                                NVR_CUT_PANEL = 161;
                            }
                        }
                        if (NVR_CUT_PANEL == 162) {
                            video_ch = "video_ch=17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
                        } else if (NVR_CUT_PANEL == 163) {
                            video_ch = "video_ch=33 34 35 36 37 38 39 40 41 42 43 44 45 46 47 48";
                        } else if (NVR_CUT_PANEL == 164) {
                            video_ch = "video_ch=49 50 51 52 53 54 55 56 57 58 59 60 61 62 63 64";
                        } else {
                            NVR_CUT_PANEL = 161;
                            video_ch = "video_ch=1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                        }
                    } else {
                        video_ch = "video_ch=";
                    }
                } else {
                    NVR_CUT_PANEL = 161;
                    video_ch ="video_ch=1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                }
            } else {
                video_ch = "video_ch=";
            }

            // Channels outside the shown cut have to wait for a new I-frame.
            // A layout with no list for this channel count sends "video_ch=": every channel waits.
            String[] videoWtf = video_ch.endsWith("=") ? new String[0] : video_ch.split("=")[1].split(" ");
            // Example: the list "5 6 7 8" on a 16-channel device makes channels 1-4 and 9-16
            // (indices 0-3 and 8-15) wait.
            for(int i=0; i<o.VideoChNum; i++) {
                boolean show = false;
                for(int k=0; k<videoWtf.length; k++) {
                    if(i+1 == Integer.parseInt(videoWtf[k])) {
                        show = true;
                        break;
                    }
                }
                if (!show) {
                    WaitForIFrame[i] = true;
                }
            }
            LOG("new ch NVR_CUT_PANEL=" + NVR_CUT_PANEL + ", NVR_CUT_BASE=" + NVR_CUT_BASE);
            // The native library gets the panel and base before the list, and the list itself is
            // sent only once the library has answered a login.
            if(mLiveLib != null) {
                mLiveLib.SetCutPanel(0, NVR_CUT_PANEL);
            }
            if(mLiveLib != null) {
                mLiveLib.SetCutBase(0, NVR_CUT_BASE);
            }
            video_ch += PelmetraLib.getVideoSourceMultiCut(o);
            LOG(TypeDefine.LL.V, "Live.setDVRCH(" + CmdId + ") mLiveLib.SetParameter(1, " + video_ch+")");
            if(mLiveLib != null && HasLoginResponse) {
                mLiveLib.SetParameter(1, video_ch);
            }
            if(mLiveLib != null) {
                mLiveLib.SetNvrSingleCh(0, 0);
            }
            // Leaving single-channel mode also ends the touch-to-channel state.
            NVR_SingleCHFlag = false;
            CutTouchToChFlag = false;
        } else if(o.IsDVR_DepSetCh) {
            // Dependent DVRs that can set a channel switch by serial command and drop two frames
            // after the next key frame.
            LOG(TypeDefine.LL.V, "IsDVR_DepSetCh -> SetDvrChTask() => " + CmdId);
            WaitForIFrame[0] = true;
            DecodeSkipCnt[0] = 2;
            mLiveLib.SetDvrNewCh(CmdId);
            PelmetraLib.executeAsyncTask(setdvrchtask = new SetDvrChTask(), CmdId);
        } else {
            // Other dependent devices ask for the DVR's own multi-view (video_ch=0) and send the
            // cut command only when it differs from the cut remembered when it was left.
            LOG(TypeDefine.LL.V, "aa SetParameter => 0");
            WaitForIFrame[0] = true;
            DecodeSkipCnt[0] = 2;
            mLiveLib.SetParameter(1, "video_ch=0");
            if(CmdId != tmpCurrentCH) {
                LOG(TypeDefine.LL.V, "sss SetDvrChTask() => " + CmdId);
                mLiveLib.SetDvrNewCh(CmdId);
                PelmetraLib.executeAsyncTask(setdvrchtask = new SetDvrChTask(), CmdId);
            } else {
                LOG(TypeDefine.LL.D, "aa tmpCurrentCH = " + tmpCurrentCH);
            }
            // Resetting to 0 makes the next single channel always be sent again.
            tmpCurrentCH = 0;
            CutTouchToChFlag = false;
        }
        if(parent.CareLiveRecord) parent.updateLiveRecordBtn();
    }

	//================================================================
	public void WaitForIFrame() {
		try {
			// Channel 0 and, in independent mode, every tile of the current cut base wait for a
			// key frame.
			WaitForIFrame[0] = true;
			if (o.IsIndep) {
				for (int i = 1; i < Math.min(WaitForIFrame.length, NVR_CUT_BASE); i++)
					WaitForIFrame[i] = true;
			}
		}
		catch (Exception e) {
			LOG(LL.E, "mLive WairForIFrame() E=" +e.toString());
			e.printStackTrace();
		}
	}

	//================================================================
	public void setAudioCH(int ch) {
		// Switches the stream's audio channel and stores it as the device default (extra data slot
		// 6).
		mLiveLib.SetParameter(1, "audio_ch="
								+ String.valueOf(ch));
		o.DefaultAudioCH = ch;
		PelmetraLib.SetDeviceExtraDataPref(parent, 6, o);
	}

	//--------------------------------------------------------
	/**
	 * Re-creates the decoder and the bitmap of a channel for the current stream size.
	 */
	private boolean __ResizeImage(int ch) {
		try {
			// A format change interrupts a recording. Its state drops to 0, and
			// RecodeRelatedHandler ends the file and sets state 1, so a new file starts at the
			// next key frame.
			if (LibBmpFormat[ch] != mLiveLib.streamFormat) {
				if (parent.LiveRec[ch] == 2
						|| parent.LiveRec[ch] == 1) {
					parent.LiveRec[ch] = 0;
					Message recMsg = RecodeRelatedHandler.obtainMessage();
					recMsg.what = 1;
					recMsg.arg1 = ch;
					RecodeRelatedHandler.sendMessage(recMsg);
				}
			}

			// Frames from a channel other than the selected single NVR channel are refused, and
			// that channel waits for a key frame.
			if (NVR_SingleCHFlag) {
				if (o.NvrSingleCh != mLiveLib.subChannel) {
					WaitForIFrame[ch] = true;
					return false;
				}
			}

			// Wait for real iFrames when streaming...
			if (o.IsIndep) {
				if (ch >= 0 && WaitForIFrame[ch]) {
					if (mLiveLib.isIFrame != 1) {
						LOG(LL.V, "__ResizeImage <<<" + ch + ">>> wait for iFrame --> return!!!");
						return false;
					}
					LOG(LL.I, "__ResizeImage <<<" + ch + ">>> got a iFrame!!!");
					WaitForIFrame[ch] = false;
				}
			} else {
				if (WaitForIFrame[0]) {
					if (mLiveLib.isIFrame != 1) {
						LOG(LL.V, "__ResizeImage <<<0>>> normal wait for iFrame --> return!!!");
						return false;
					}
					LOG(LL.I, "__ResizeImage <<<0>>> normal got a iFrame!!!");
					WaitForIFrame[0] = false;
				}
			}

			int bmpWidth, bmpHeight;

			bmpWidth = mLiveLib.width;
			// Frames wider than 720 but taller than wide are drawn at half height. Example:
			// 1280x1440 becomes a 1280x720 bitmap.
			if (mLiveLib.width > 720 && mLiveLib.width < mLiveLib.height) {
				bmpHeight = mLiveLib.height / 2;
			} else {
				bmpHeight = mLiveLib.height;
			}
			LibBmpWidth[ch] = mLiveLib.width;
			LibBmpHeight[ch] = bmpHeight;
			LibBmpFormat[ch] = mLiveLib.streamFormat;

			// The decoder is re-initialised for the new size; a channel's first resize only
			// initialises it.
			if (DecoderNvrNotFirstTime[ch] == false) {
				DecoderNvrNotFirstTime[ch] = true;
			} else {
				deinitDecoder(ch);
			}

			if (initDecoder(false, ch) != 1) {
				LOG(LL.E, "Live.__ResizeImage initDecoder(" +ch + ") Error!!!");
			}

			Log.i("KKK", "__ResizeImage(); new Bitmap["+ ch +"] Bitmap.createBitmap(), IFrame=" + mLiveLib.isIFrame);
			// A fresh ARGB bitmap of the new size takes the channel's slot.
			bitmapNVR[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch],
												Bitmap.Config.ARGB_8888);

			if (newCurrentCH == ch+1)
				updateMyLiveViewHandler.sendEmptyMessage(newCurrentCH);

			return true;
		}
		catch (Exception e) {
			LOG(LL.E, "_ResizeImage(" + ch + ") Error!!! e="+e.toString() );
			e.printStackTrace();
			return false;
		}
	}

	//================================================================
	private void AudioStream(int ch) {
		// Producer side of the audio ring, called for each audio packet. The first call sets up
		// the player sized from the packet length. If packet size and sub-channel both change
		// later, the player is released and this packet is dropped.
		try {
			if (mLiveAudio.isInit == false) {
				final int AUDIO_QUEUE_PKG_SIZE;
				int MIN_BUF_SIZE = 4096;

				if (o.isPelmetraLiteIPCFlag) {
					AUDIO_QUEUE_PKG_SIZE = 1280;
				} else {
					// Lite IPC uses fixed 1280-byte packets. Non-NVR, non-hybrid devices use the
					// packet length as the minimum buffer, or 8000 bytes when packets are under
					// 800.
					if (!o.IsNVR && !o.IsHybrid) {
						MIN_BUF_SIZE = mLiveLib.audioLen >= 800 ? mLiveLib.audioLen : 8000;
					}
					AUDIO_QUEUE_PKG_SIZE = mLiveLib.audioLen;
				}

				if (mLiveAudio.init(MIN_BUF_SIZE, AUDIO_QUEUE_PKG_SIZE, 1,
						mLiveLib.audioSubChannel)) {
					// audio queue init ok
					if (audioInitFlag == false) {
						PlayAudioFlag = true;
						AudioData = new byte[mLiveAudio.AUDIO_QUEUE_SIZE][];
						audioInitFlag = true;
					}
				}
			} else {
				if (mLiveAudio.pkgSize != 0 
						&& mLiveAudio.pkgSize != mLiveLib.audioLen
						&& mLiveAudio.subCH != mLiveLib.audioSubChannel){
					mLiveAudio.release();
					Thread.sleep(100);
					return; // try again
				}
			}

			// Packets are copied into the next free slot and handlerLiveAudio is signalled. A slot
			// that is still occupied means the ring is full, and the packet is dropped.
			if (PlayAudioFlag && audioInitFlag) {
				if (MicrophoneSending == false && AudioMuteOn == false) {
					if (AudioData[audio_add_index] == null) {
						int audio_ch = 0;
						if (mLiveLib.audioSubChannel > 0)
							audio_ch = mLiveLib.audioSubChannel-1;

						// A channel whose recording is running (state 2) also writes this audio
						// packet to its file.
						if (parent.LIVE_RECORD_SUPPORT && parent.LiveRec[audio_ch] == 2) {
							SetLiveRecord(audio_ch, false);
						}

						// duplicate gives the copy its own position, so reading it does not move
						// the native buffer's position.
						AudioByteBuf = mLiveLib.audiostreamBuf.duplicate();
						AudioData[audio_add_index] = new byte[mLiveLib.audioLen];
						AudioByteBuf.get(AudioData[audio_add_index], 0,
										mLiveLib.audioLen);
						audio_add_index = (audio_add_index + 1) % mLiveAudio.AUDIO_QUEUE_SIZE;

						handlerLiveAudio.sendEmptyMessage(0);
					}
				}
			}
		}
		catch (Exception e) {
			LOG(LL.E, "AudioStream(" +ch + ") e=" + e.toString());
			e.printStackTrace();
		}
	} // refresh interval of the preview cache

private void VideoStreamImage()
{
    // Per-frame handler for the native library. It records the frame if the channel is recording,
    // works out which tile the frame belongs to, and gates on key frames. It then decodes into the
    // channel's bitmap, passes it to the matching draw handler, takes pending snapshots, and
    // updates relay, DPTZ, camera info, thermal range and frame rate. Exceptions, including out of
    // memory, are logged and the frame is lost.
    int recordflag=0;
	try
	{
    	int index = 0;
    	if(mLiveLib.subChannel>0) index = mLiveLib.subChannel-1;
    	
        if(parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[index]==1 || parent.LiveRec[index]==2))
        {
        	recordflag = 1;
        	SetLiveRecord(index, true);
        }
    	// quadCH is the tile position within the page shown. Overlapping last pages subtract the
    	// page's first channel; otherwise it is (channel - 1) mod tiles. Example: 16 channels on
    	// panel 63, which shows channels 11-16, give subChannel 13 tile 2.
    	int quadCH = 0;//0~3
    	if(o.IsDVR) 
    	{
    		setParentMessage(1002);
    	}
    	if(o.IsIndep)
    	{
    		if(mLiveLib.subChannel>0)
    		{
    			index = mLiveLib.subChannel-1;
    			if(o.VideoChNum==6 && NVR_CUT_PANEL==42) quadCH = mLiveLib.subChannel-3;//0~6 6cut
    			else if(o.VideoChNum==9 && NVR_CUT_PANEL==43) quadCH = mLiveLib.subChannel-6;//0~9 9cut
    			else if(o.VideoChNum>6 && o.VideoChNum<12 && NVR_CUT_PANEL==62) quadCH = mLiveLib.subChannel-(o.VideoChNum-5);//0~6 6cut
    			else if(o.VideoChNum==12 && NVR_CUT_PANEL==92) quadCH = mLiveLib.subChannel-4;//0~8 9cut
    			else if(o.VideoChNum==16 && NVR_CUT_PANEL==63) {//0~4 6cut
    				quadCH = mLiveLib.subChannel-11;
    			}else if(o.VideoChNum==16 && NVR_CUT_PANEL==92) {//0~8 9cut
    				quadCH = mLiveLib.subChannel-8;
    			}else if(o.VideoChNum==36 && NVR_CUT_PANEL==163) quadCH = mLiveLib.subChannel-21;//0~16 17cut
    			else if(o.VideoChNum==64 && NVR_CUT_PANEL==71) quadCH = mLiveLib.subChannel-59;//0~6 6cut
    			else if(o.VideoChNum==64 && NVR_CUT_PANEL==98) quadCH = mLiveLib.subChannel-56;//0~9 9cut
    			else if(o.VideoChNum==64 && NVR_CUT_PANEL==126) quadCH = mLiveLib.subChannel-53;//0~12 12cut
    			else quadCH = (mLiveLib.subChannel-1)%NVR_CUT_BASE;//0~3
    		}
    		// A frame from before the page start gives a negative tile and is dropped.
    		if(quadCH<0)
    		{
    			LOG(LL.W, "LESS!! chId="+quadCH+", o.VideoChNum="+o.VideoChNum+", mLiveLib.subChannel="+mLiveLib.subChannel);
    			WaitForIFrame[index]=true; // wait for an i-frame
    			return;
    		}

    		// In single-channel mode only the selected channel is decoded.
    		if(NVR_SingleCHFlag && o.NvrSingleCh != mLiveLib.subChannel)//bSingleCHFlag
    		{
        		WaitForIFrame[index]=true; // wait for an i-frame
        		return; // stop here if trying to decode ch not as same as the NVR_SingleCH in Decoder Array
        	}
    	}
    	
    	if(o.IsIndep)
    	{
	    	if(index>=0 && WaitForIFrame[index])
	    	{	// wait for an i-frame
	    		if(mLiveLib.isIFrame != 1) 
	    		{
	    			LOG(LL.V,"<<<"+index+">>> wait for iFrame --> return!!!");
	    			return;
	    		}
	    		LOG(LL.I,"<<<"+index+">>> got a iFrame!!!");
	    		WaitForIFrame[index]=false;
	    	}
    	}
    	else if(WaitForIFrame[0])
    	{	// wait for an i-frame
    		if(mLiveLib.isIFrame != 1) 
    		{
    			LOG(LL.V,"<<<"+0+">>> normal wait for iFrame --> return!!!");
    			return;
    		}
    		LOG(LL.I,"<<<"+0+">>> normal got a iFrame!!!");
    		WaitForIFrame[0]=false;
    	}
    	
    	// First frame: audio starts on the chosen channel, or the mute thread is triggered when
    	// audio is disabled, and a dependent DVR single channel is reported with 1021.
    	if( FirstDrawFlag )//first
        {
            LOG(LL.I, "first!! Live._VideoStreamImage("+mLiveLib.subChannel+") => OK!!");
            FirstDrawFlag = false;
            
            if(PlayAudioFlag)
            {
            	if(!o.AudioEnable.equals("true") && o.IsSupportAudioMute)
            		setParentMessage(1007); // if audio_enabled=false, then trigger audio mute thread
            	else
	            	if(!o.isPelmetraLiteIPCFlag)
	                	mLiveLib.SetParameter(1, "audio_ch="+parent.AudioOnChannel);
            }
            
            if(o.IsDVR && !o.IsIndep && CurrentCH<=o.VideoChNum)
    		{
	            setParentMessage(1021);
    		}
        }
    	
    	// The same half-height rule as in __ResizeImage applies to tall frames wider than 720.
    	int h = mLiveLib.height;
    	if( mLiveLib.width>720 && mLiveLib.width<mLiveLib.height )// tall frames: use half the height
        {
        	h = mLiveLib.height/2;
        }
    	mDecoder.nOutImageWidth = mLiveLib.width;
        mDecoder.nOutImageHeight = h;

        // Post-process flags for the decoder: imageMode 1 uses 17|4, and imageMode 3 uses 17 on
        // non-NVR, non-multistream devices; 0x40 is always added. Example: imageMode 1 gives 0x55,
        // and the default gives 0x50.
        byte d = 16;
        if( mLiveLib.imageMode==1 ) // 180degree = 1
        	d = 17|4;
        else if( mLiveLib.imageMode==3 && !o.IsNVR && !o.IsMultistreamIndep)
        	d = 17;
        d |= 0x40;
        mDecoder.bPostProcess = d;

        // The bitmap is rebuilt whenever size or format changes, separately from __ResizeImage.
        if( LibBmpWidth[index]!=mLiveLib.width || LibBmpHeight[index]!=h || LibBmpFormat[index]!=mLiveLib.streamFormat )
        {
            LOG(LL.V, "xxx resize image LibBmpWidth("+index+") size="+ LibBmpWidth[index]+ "x"+LibBmpHeight[index]);
            LOG(LL.V, "xxx resize image LiveLib("+index+") size="+ mLiveLib.width + "x"+h);

            LibBmpWidth[index] = mLiveLib.width;
            LibBmpHeight[index] = h;
            LibBmpFormat[index] = mLiveLib.streamFormat;

            LOG(LL.V, "VideoStreamImage() xxx resize new Bitmap["+quadCH+"] Bitmap.createBitmap()");
            bitmapNVR[index] = Bitmap.createBitmap( LibBmpWidth[index], LibBmpHeight[index], Bitmap.Config.ARGB_8888);
        }

    	String fileName;
    	boolean coverFlag = false, iVlossFlag = false;
        int decodeRet=-1, frameImageSize=0;
        
        if(o.IsIndep)// Independent 
        {
        	// Debug dump: the raw bitstream is read out byte by byte, and the buffer position is
        	// put back to 0 before decoding.
        	if(TestDecodeSaveFile)
        	{
	        	File file = new File(SDCardDir, "/EagleEyes/ff");
	            int buflen = mLiveLib.buflen;
	        	byte[] buffer = new byte[buflen];
	        	for( int i=0; i<buflen; i++ )
	        	{
	        		buffer[i] = mLiveLib.bitstreamBuf.get();
	        	}
	        	mLiveLib.bitstreamBuf.position(0);
	        	
	        	FileOutputStream out = new FileOutputStream(file, true);
	        	out.write( buffer );
				out.close();
	    	}
	        coverFlag = IsCoverVLoss(true); // cover lost for CH8020 will get this info.
	        iVlossFlag = IsCoverVLoss(false); // video lost for CH8020 will get this info.

	        // decoder input: mLiveLib.bitstreamBuf, output: mDecoder.bitstreamBuf
	        decodeRet = mDecoder.decoderDecode(index, mLiveLib.bitstreamBuf, mLiveLib.buflen);

	        if(decodeRet != 1) 
	        {
	        	LOG(LL.W, "~~~ DecoderDecode error -> "+decodeRet+", subChannel="+mLiveLib.subChannel+", chId="+quadCH+" DvrSingleCH="+o.NvrSingleCh);
	        	if(decodeRet<0) WaitForIFrame[index]=true; // wait for an i-frame
	            return;
	        }
	        
	        // Frames counted in DecodeSkipCnt are decoded, so the decoder state moves on, but they
	        // are not drawn.
	        if(index>=0 && DecodeSkipCnt[index]>0)
	        {
	        	LOG(LL.I,"<<<"+index+">>> Drop DecodeSkipCnt["+index+"]="+DecodeSkipCnt[index]+" sub-"+mLiveLib.subChannel+"   return!!!");
	        	DecodeSkipCnt[index]--;
	        	return;
	        }
	        // The decoder output is copied into the bitmap as ints, starting at the beginning of
	        // the buffer.
	        mDecoder.bitstreamBuf.position(0);
        	intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
        	if(bitmapNVR[index]!=null) bitmapNVR[index].copyPixelsFromBuffer(intBuffer); // for liveview
	        
	        if(NVR_SingleCHFlag)//bSingleCHFlag
	        {
		        if(o.IsGoNvr)
	        	{
	        		if(mLiveLib.statusMask>0 && CurrentCH<=o.VideoChNum)
	        		{
	        			if((mLiveLib.statusMask & 0x0001) >0) // ch1 dptz_mode_supported
	        			{
		        			boolean dptz = (mLiveLib.statusValue & 0x0001)==1;
		    	            if( dptz != o.myPtzDPTZOn )
		    	            {
		    	                LOG(LL.D,"--> showDPTZ_Btns("+CurrentCH+") -> "+dptz);
		    	                o.myPtzDPTZOn = dptz;
		    	            	setParentMessage(1012);
		    	            }
	        			}
	        		}
	        		if((mLiveLib.eptzValue & 0x0080) >0) // ch1 ePTZ_mode_supported
	        		{
	        			// ePTZ counts as on only when both 0x80 and 0x01 are set and a single
	        			// channel is shown.
	        			boolean eptz = CurrentCH<=o.VideoChNum && (mLiveLib.eptzValue & 0x0081)==0x81;
		    	            if( eptz != parent.ePTZ_On )
		    	            {
		    	                LOG(LL.D,"--> showEPtzBtnIcon("+CurrentCH+") -> "+parent.ePTZ_On);
		    	            	parent.ePTZ_On = eptz;
		    	            	setParentMessage(1009);
		    	            }
	        		}
	            }

        		// The activity draws m_bmp; the message carries the zero-based channel.
        		parent.m_bmp = bitmapNVR[index];
        		parent.handlerDrawBitmapNvrSingleCh.sendEmptyMessage( mLiveLib.subChannel-1 );
        		
        		// The single-channel snapshot saves the bitmap as a JPEG named title-CHn-counter
        		// with a five-digit counter, bumps and stores the counter, and posts 2001 on
        		// success or 2002 on failure.
        		if(snapshot_single_flag)// capture snapshot
        		{
        			snapshot_single_flag = false;
        			fileName = PelmetraLib.getMediaFilesDirPath(parent)+"/"+o.Title+"-CH"+(index+1)+
    	                    "-"+DecFormat.format(parent.eessn)+".jpg";
        			LOG(LL.V,"111 setSnapshotBmp fileName="+fileName);
        			if( PelmetraLib.SaveImageToDevice(parent, bitmapNVR[index], fileName) )
        		    {
        		    	eessStr = " #"+parent.eessn;
            	        parent.eessn++;
                        parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
	                    setParentMessage(2001);// Toast
        		    }
                    else setParentMessage(2002);
        		}
        		
        	}
        	else
	        {
	            // for quad view
	            Message msg = new Message();
	            // The tile position and the zero-based channel go to the draw handler chosen by
	            // panel range.
	            msg.what = quadCH;
	            msg.arg1 = index;
	            
	            if( NVR_CUT_PANEL>=161 && NVR_CUT_PANEL<=164 )
	            	parent.handlerDrawBitmapNvr16Ch.sendMessage( msg ); // for 16CH liveview
	            else if(NVR_CUT_PANEL>=121 && NVR_CUT_PANEL<=126)
	            	parent.handlerDrawBitmapNvr12Ch.sendMessage( msg ); // for 12CH liveview
	            else if(NVR_CUT_PANEL>=91 && NVR_CUT_PANEL<=98)
	            	parent.handlerDrawBitmapNvr9Ch.sendMessage( msg ); // for 9CH liveview
	            else if(NVR_CUT_PANEL>=41 && NVR_CUT_PANEL<=56)
	            	parent.handlerDrawBitmapNvr4Ch.sendMessage( msg ); // for 4CH liveview
	            else if( NVR_CUT_PANEL==21)	
	            	parent.handlerDrawBitmapNvr2Ch.sendMessage( msg ); // for Double CH liveview
	            else
	            	parent.handlerDrawBitmapNvr6Ch.sendMessage( msg ); // for 6CH liveview
	        		
	        	// Cover and loss flags are kept per tile for the activity's overlays.
	        	parent.bVCoverNVR[quadCH] = coverFlag; // cover lost for NVR will get this info.
	        	parent.bVLossNVR[quadCH] = iVlossFlag; // video lost for NVR will get this info.
	        	// Multi-cut snapshots come from the decoder buffer. Covered or lost tiles are
	        	// skipped but still count toward eessNVR, and one combined toast is posted once
	        	// every armed tile has been seen.
	        	if(snapshot_nvr_flag[quadCH] )// capture snapshot
	        	{
	        		if(!parent.bVCoverNVR[quadCH] && !parent.bVLossNVR[quadCH])
	        		{
	        		fileName = PelmetraLib.getMediaFilesDirPath(parent)+"/"+o.Title+
	        			"-CH"+mLiveLib.subChannel+"-"+DecFormat.format(parent.eessn)+".jpg";
	        		frameImageSize = mDecoder.DecoderSaveJpg( index, fileName, mDecoder.bitstreamBuf );
	    	        if( !(decodeRet==1 && frameImageSize>0) )
	    	            setParentMessage(2002);
	    	        else
	    	        {
	    	        	eessStr += " #"+parent.eessn; 
	    	        	parent.eessn++;
	                    parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
	    	        }
	        		}snapshot_nvr_flag[quadCH] = false;
	        		
	        		if( --eessNVR<1 && !eessStr.equals(""))
	        	    	setParentMessage(2001);
	        	}
	        }
	        
	        // Relay state changes post 2003 only while the relay panel is open.
	        if( parent.RelayPanelShowFlag )
	        {
	        	if(mLiveLib.rtpCHMode==2)
	        	{
	        		if( !sRelayLocal.equals(mLiveLib.alarmoutCHStr) || !sRelayCamera.equals(mLiveLib.alarmoutCameraCHStr) )
	        			setParentMessage(2003);
	        		sRelayLocal = mLiveLib.alarmoutCHStr; sRelayCamera =  mLiveLib.alarmoutCameraCHStr;
	        	}
	        	else
	        	{
	        		if( iRelayLocal != mLiveLib.alarmoutCH || iRelayCamera != mLiveLib.alarmoutCameraCH )
	        			setParentMessage(2003);
	        		iRelayLocal = mLiveLib.alarmoutCH; iRelayCamera = mLiveLib.alarmoutCameraCH;
	        	}
	        }
    	}
    	else
        {
            // decoder input: mLiveLib.bitstreamBuf, output: mDecoder.bitstreamBuf
	        decodeRet = mDecoder.decoderDecode(index, mLiveLib.bitstreamBuf, mLiveLib.buflen);
            
            // A negative decode result makes channel 0 wait for a key frame; other failures only
            // skip the frame.
            if(decodeRet != 1) 
            {
            	LOG(LL.W, "000 DecoderDecode error -> "+decodeRet+", subChannel="+mLiveLib.subChannel+", iFrame="+mLiveLib.isIFrame+", len="+mLiveLib.buflen+" return!!!");
            	if(decodeRet<0) WaitForIFrame[0]=true; // wait for an i-frame
                return;
            }
            if(DecodeSkipCnt[0]>0)
	        {
	        	LOG(LL.V,"<<<"+0+">>> Drop DecodeSkipCnt[0]="+DecodeSkipCnt[0]+" sub-"+mLiveLib.subChannel+"   return!!!");
	        	DecodeSkipCnt[0]--;
	        	return;
	        }
            

            if(parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[index]==1 || parent.LiveRec[index]==2) && recordflag==0)
            {
                SetLiveRecord(index, true);
            }
            
            if(bitmapNVR[0]!=null){
               	mDecoder.bitstreamBuf.position(0);
            	intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
            	bitmapNVR[0].copyPixelsFromBuffer(intBuffer);
            }
            
            parent.m_bmp = bitmapNVR[0];
            // A cut on a dependent device is drawn as one image tagged with the cut id, except on
            // OSD DVRs.
            if(CurrentCH>o.VideoChNum && !o.IsDVR_OSD)
        		parent.handlerDrawBitmapNormalSingleCh.sendEmptyMessage(CurrentCH);
            else
            {
            	// Cover and loss apply only when a single channel is displayed (videoDisplayCH >
            	// 0), and bit CurrentCH-1 of each mask marks the channel.
            	parent.bVCover = mLiveLib.coverCH>0 && CurrentCH<=o.VideoChNum && ((mLiveLib.coverCH>>(CurrentCH-1))&1)>0 && mLiveLib.videoDisplayCH>0;
            	parent.bVLoss = mLiveLib.vlossCH>0 && CurrentCH<=o.VideoChNum&& ((mLiveLib.vlossCH>>(CurrentCH-1))&1)>0 && mLiveLib.videoDisplayCH>0;
            	if(mLiveLib.statusMask>0 && CurrentCH<=o.VideoChNum && (mLiveLib.statusMask & 0x0001)>0)
        		{
    	            boolean dptz = (mLiveLib.statusValue & 0x0001)==1;
    	            if(dptz != o.myPtzDPTZOn)
                    {
	    	            LOG(LL.V,"--> showDPTZ_Btns("+CurrentCH+") -> "+dptz);
                        o.myPtzDPTZOn = dptz;
                        setParentMessage(1012);
                    }
        		}
        		// Non-DVR devices take the recording indicator from the record mask; DVR channels
        		// that support manual record post 1008.
        		parent.bRecord = !o.IsDVR && mLiveLib.recordCH>0 && CurrentCH<=o.VideoChNum  && ((mLiveLib.recordCH>>(CurrentCH-1))&1)>0;
        		if(CurrentCH<=o.VideoChNum)
        		{
                	if(o.myRecord!=null && o.myRecord.length>0){
                		if(o.myRecord[CurrentCH-1])
                        {
                			setParentMessage(1008);
                        }
                	}
        		}
        		parent.handlerDrawBitmapNormalSingleCh.sendEmptyMessage(0);
            }
            
            // The dependent-mode snapshot name adds -CHn only for DVR single channels.
            if(snapshot_single_flag )// capture snapshot
            {
            	snapshot_single_flag = false;
            	String ch="";
            	if( o.IsDVR && CurrentCH<=o.VideoChNum ) ch = "-CH"+mLiveLib.subChannel;
        		fileName = PelmetraLib.getMediaFilesDirPath(parent)+"/"+o.Title+ch+"-"+ DecFormat.format(parent.eessn)+".jpg";
        		LOG(LL.V,"000 setSnapshotBmp fileName="+fileName);
	            frameImageSize = mDecoder.DecoderSaveJpg( 0, fileName, mDecoder.bitstreamBuf );
	            LOG(LL.V,"000 mDecoder.DecoderSaveJpg() => "+frameImageSize);
                
		        if( !(decodeRet==1 && frameImageSize>0) )
		            setParentMessage(2002);
		        else
		        {
		        	eessStr = " #"+parent.eessn; 
		        	parent.eessn++;
	                parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
                    setParentMessage(2001);// Toast
		        }
            }
        }
    	
        // Preview cache: at most once per SnapshotCacheTime for each channel, a copy of the bitmap
        // is stored.
        if( o.isSupportLivePreviewFlag && bitmapNVR[index]!=null )
        {
            if(captureSnapshotTime[index]==0 || System.currentTimeMillis() - captureSnapshotTime[index] > SnapshotCacheTime)
       		{
       			captureSnapshotTime[index]  = System.currentTimeMillis();
           		bitmapCacheManager.saveBitmap((index+1), o.uniqueId, Bitmap.createScaledBitmap(bitmapNVR[index], bitmapNVR[index].getWidth(), bitmapNVR[index].getHeight(), false));
        	}
        }
        if( !checkedGotCacheLoginInfoFlag && GotCacheLoginInfoFlag )
        {
            checkedGotCacheLoginInfoFlag = true;
            setParentMessage(1023);
        }
        
        // Runs the deferred CGI checks once, on the first frame that got this far.
        if(DoOtherCgiTaskFlag)
        	checkOtherCgiTask();
        
        if(parent.DevInfoFlag)
        	setParentMessage(1000);

        // Frame rate control changes reported by the stream update o, the activity (1024) and the
        // cache.
        if(o.IsSupportFrameRateControl && mLiveLib.frameratectrlFlag!=0 && mLiveLib.frameratectrlValue!=o.FrameRateControlValue)
        {
        	o.FrameRateControlValue = mLiveLib.frameratectrlValue;
        	setParentMessage(1024);
        	LiveCacheInfo.SetCacheInfo(parent, o);
        }
        
        // Only non-DVR devices report camera info and thermal ranges; a thermal range is read only
        // on profile 5 of a thermal camera.
        if(!o.IsDVR)
        {
        	if(o.IsIPCam)
        	{
	        	String IPCamInfo2Set = mLiveLib.ipcamInfoFlag==0 ? " ":mLiveLib.ipcamInfo;
			    if(!IPCamInfo2Set.equals(IPCamInfo))
			    {
			    	IPCamInfo = IPCamInfo2Set;
			    	setParentMessage(1006);
			    }
        	}
        	
        	if(o.IsIPCam && o.IsIpcamThermal && o.IsIpcamProfile && o.IpcamProfileUse==5)
        	{//Thermal cam
        		if(mLiveLib.thermalFlag==1 && (mLiveLib.thermalMin != parent.ThermalMin || mLiveLib.thermalMax != parent.ThermalMax))
        		{
        			parent.ThermalMin = mLiveLib.thermalMin;
        			parent.ThermalMax = mLiveLib.thermalMax;
        			setParentMessage(1025);
        		}
        	}
        }
        // Once a second, while device info is open, the frame rate is reported. In a cut the count
        // is divided by the tile count, with 9 tiles dividing by 8, and capped at 30. Example: 120
        // frames on a 4-tile cut give 30.
        if( lastFRTime == 0 )
        	lastFRTime = System.currentTimeMillis();
    	else 
    	{
    	    if (System.currentTimeMillis() - lastFRTime >= 1000 )
    	    {
    	        if(parent.DevInfoFlag)
    	        {
	    	        int c=cnt;
	    	        if(o.VideoChNum>1 && o.IsIndep && !NVR_SingleCHFlag)
	    	        {	
	    	            int i=NVR_CUT_BASE;
	    	        	if(i==9) i=8;
	    				c = cnt/i;
	    	        }
	    	        if(c>30) c=30;
	    	        Message msg = new Message();
	                msg.what = 1001;
	                msg.arg1 = c;
	                parent.myMessageHandler.sendMessage( msg );
    	        }cnt = 0;
    	        lastFRTime = System.currentTimeMillis();
    	    }
    	}	
    	cnt = cnt+1;//streaming frame rate
    } 
    catch( RuntimeException e ) 
    {
    	PelmetraLib.ELog( parent, "_VideoStreamImage()", e );
    }
    catch (OutOfMemoryError e)
    {
        LOG(LL.E, "Live._VideoStreamImage() => Out of memory error :(");
        e.printStackTrace();
        System.gc();
    } 
    catch( Exception e ) 
    {
    	PelmetraLib.ELog( parent, "_VideoStreamImage()", e );
    } 
}
	// *******************
	
	private boolean IsCoverVLoss(boolean flag_cover_check)
	{
		// Tests the current frame's sub-channel for cover (when flag_cover_check is true) or for
		// video loss. The comma list is used in rtpCHMode 2 and the bit mask otherwise, and covers
		// are ignored with covert unlock. Parse errors give false.
		try {
			if (mLiveLib.rtpCHMode == 2) {
				if (flag_cover_check) {
					String CoverCHStr = mLiveLib.coverCHStr;
					if (!CoverCHStr.equals("")) {
						String[] sCoverCHs = CoverCHStr.split(",");
						for (int i = 0; i < sCoverCHs.length; i++) {
							int nowCoverCH = Integer.parseInt(sCoverCHs[i]);
							if (nowCoverCH == mLiveLib.subChannel) {
								if (!o.SupervisorCovertUnlock)
									return true;
							}
						}
					}
				} else {
					String VlossCHStr = mLiveLib.vlossCHStr;
					if (!VlossCHStr.equals("")) {
						String[] sVlossCHs = VlossCHStr.split(",");
						for (int i = 0; i < sVlossCHs.length; i++) {
							int nowVlossCH = Integer.parseInt(sVlossCHs[i]);
							if (nowVlossCH == mLiveLib.subChannel) {
								return true;
							}
						}
					}
				}
			} else {
				if (flag_cover_check) {
					if (mLiveLib.coverCH > 0) {
						if (((mLiveLib.coverCH >> (mLiveLib.subChannel-1)) & 1) > 0)
						{
							if (!o.SupervisorCovertUnlock)
								return true;
						}
					}
				} else {
					if (mLiveLib.vlossCH > 0) {
						if (((mLiveLib.vlossCH >> (mLiveLib.subChannel-1)) & 1) > 0)
						{
							return true;
						}
					}	
				}
			}
		} catch (Exception exception) {
			
		}
		return false;
	}
	
	public void resetLibBmpWidth()
	{
		// Forgets the stored size of the current single channel, channel 1 on dependent devices,
		// so the next frame rebuilds its bitmap. A cut id leaves everything as it is.
		int nowCH = 0;
		if (o.IsIndep)
			nowCH = newCurrentCH;
		else
			nowCH = 1;
		if (o.IsIndep && 
			nowCH > o.VideoChNum) {
		}
		else
		{
			LibBmpWidth[nowCH-1] = 0;
			LibBmpHeight[nowCH-1] = 0;
			LibBmpFormat[nowCH-1] = 0;
		}

	}
	
	public void SetLiveRecord(int Ch, boolean isVideo) {
		// Recording states per channel: 1 waits for a key frame, then opens an mp4 named
		// uuid_channel_timestamp, saves a png thumbnail and moves to 2. In state 2 each video or
		// audio frame is written. State 3 schedules ConverterEndHandler 600 ms later.
		try {
			if (mLiveLib.isIFrame == 1 && parent.LiveRec[Ch] == 1) {
				String filename = PelmetraLib.getMediaFilesDirPath(parent) + "/" + o.uuid + "_" + Ch + "_" + mLiveLib.videoTimeStamp + ".mp4";
				int streamFormat = (mLiveLib.streamFormat == 4) ? 12 : 8;
				int result = mDecoder.ConverterInit(Ch, mLiveLib.bitstreamBuf, mLiveLib.buflen, streamFormat, 
								RecAudioStreamType, 80, 100, filename);
				
				LOG(LL.V, "REC0: Init(" + Ch + ", "+ filename +") -> " + result);
				
				if (result == 1) {
					String sSaveJpgFilePath = PelmetraLib.getMediaFilesDirPath(parent) + "/" + o.uuid + "_" + Ch + "_" + mLiveLib.videoTimeStamp + ".png";
					mDecoder.DecoderSaveJpg(Ch, sSaveJpgFilePath, mDecoder.bitstreamBuf);
					parent.LiveRec[Ch] = 2;
				}
			}
			
			if (parent.LiveRec[Ch] == 2) {
				int streamType;
				int result;
				
				if (isVideo) {
					int BufLen = mLiveLib.buflen;
					int TimeStamp = mLiveLib.videoTimeStamp;
					// 4097: I frame, 4098: P frame
					int isIFrame = ((mLiveLib.isIFrame == 1) ? 4097 : 4098);
					// The video type follows the stream format: 12 for format 4, else 8.
					streamType = (mLiveLib.streamFormat == 4) ? 12 : 8;
					
					result = mDecoder.converterWriteFrame(Ch, mLiveLib.bitstreamBuf, BufLen, TimeStamp, streamType, 
									mLiveLib.width, mLiveLib.height, isIFrame); // Video Stream Type
					LOG(LL.V, "REC(V):[" + mLiveLib.subChannel + "] Write(" + Ch + ", buf, " + 
						mLiveLib.buflen + ", " + TimeStamp + ", " +
						RecVideoStreamType + ", " + mLiveLib.width + ", " + mLiveLib.height +
						", " + isIFrame + ") -> " + result);
				} else {
					int BufLen = mLiveLib.audioLen;
					int TimeStamp = mLiveLib.audioTimeStamp;				
					result = mDecoder.converterWriteFrame(Ch, mLiveLib.audiostreamBuf, BufLen, TimeStamp, RecAudioStreamType, 
									0, 0, 0);
					LOG(LL.V, "REC(A): Write(" + Ch + ", buf, " + BufLen + ", " + TimeStamp + ", " + RecAudioStreamType + ", 0, 0, 0) -> " + result);
				}
				
				// Result 2 only drops small files, 3 reports a full disk, and any other failure a
				// save error; the last two also end the recording.
				if (result == 2) {
					RecodeRelatedHandler.sendEmptyMessage(2);
				} else if (result != 1) {
					Message message = RecodeRelatedHandler.obtainMessage();
					if (result == 3) {
						message.what = 3;
					} else {
						message.what = 4;
					}
					message.arg1 = Ch;
					RecodeRelatedHandler.sendMessage(message);
				}
			} else if (parent.LiveRec[Ch] == 3) {
				ConverterEndHandler.sendEmptyMessageDelayed(Ch, 600L);
			}
		} catch (Exception e) {
			Log.e("KKK", "SetLiveRecord(" + Ch + "," + isVideo + ") e=" + e.toString());
			e.printStackTrace();
		}
	}
	
	void deleteInvalidRecordFile() {
		// Deletes the converter's last saved file when it is under 10240 bytes.
		if (mDecoder.SavedFileName.length() > 0) {
			File file = new File(mDecoder.SavedFileName);
			LOG(LL.V, "deleteInvalidRecordFile: FileSize=" + file.length() + ", FileName = " + mDecoder.SavedFileName);
			if (file.exists()) {
				if (file.length() < 10240) 
					file.delete();
			}
		}
	}

	public void saveRiseTech(Boolean riseTechStatus) {
		// Sends the device notification switch as ON or OFF; SetConfigTask reports the result to
		// the callback.
		String cmdname = "Notification.RiseTech.Device.Enable";
		String cgiCmd = cmdname + "=" + (riseTechStatus ? "ON" : "OFF");
		String[] cgiCmds = {cgiCmd};
		PelmetraLib.executeAsyncTask(new SetConfigTask(), cgiCmds);
	}

	/**
	 * Reads the notification switch state into o.
	 */
	private void clickListRiseTech() {
		PelmetraLib.executeAsyncTask(new GetListRiseTechTask(), new Integer[]{0});
	}


	private void StartTryLiteIPCLogin() {
		// Tries the lite IPC CGI set on a worker thread, and the LinkedHashMap keeps the request
		// order. On login 200 the device is marked lite IPC with one audio channel, and if the
		// stream config also answered 200 the login info is complete. A non-negative error message
		// id is shown and the view closes; any other failure falls back to the normal login.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LinkedHashMap<String, String> CGIList = new LinkedHashMap<>();
					CGIList.put("ipcLogin", "");
					CGIList.put("getMediaStreamConfig", "");
					CGIList.put("getNetworkConfig", "");
					CGIList.put("getSystemVersionInfo", "");
					new TryLiteIPCLogin(parent, o, CGIList, new TryLiteIPCLoginCallBack() {
						@Override
						public void tryLoginComplete(LinkedHashMap<String, String> map) {
							// Both values must be present and numeric in the result map.
							int ipcLoginErrMsg = Integer.parseInt(map.get("ipcLogin" + "_ErrMsg"));
							int ipcLoginErrCode = Integer.parseInt(map.get("ipcLogin" + "_Code"));
							if (ipcLoginErrCode == 200) {
								o.isPelmetraLiteIPCFlag = true;
								o.AudioEnable = "true";
								o.AudioChNum = 1;
								PelmetraLib.updateLiteIPCResponseInfo(CGIList, map, o);
								int streamCode = Integer.parseInt(map.get("getMediaStreamConfig" + "_Code"));
								if (streamCode == 200) {
									if (!GotCacheLoginInfoFlag &&
										!o.MAC.equals("")) {
										DeviceList.LiveUpdateItemStatus = true;
										DeviceList.LiveReloginMac = o.MAC;
									}
									afterGotLoginInfo();
								} else {
									PelmetraLib.showToast(parent, R.string.error_get_rtsp_port);
									finish();
								}
							} else {
								if (ipcLoginErrMsg > -1) {
									PelmetraLib.showToast(parent, ipcLoginErrMsg);
									finish();
								} else {
									o.isPelmetraLiteIPCFlag = false;
									BeginLogin2();
								}
							}
						}
					});
				} catch (Exception e) {

				}
			}
		}).start();
	}

	public void SetPelmetraLiteResolution() {
		// Stores the new resolution (field 17). Unless the channel is recording, a worker thread
		// logs out, waits in 200 ms steps for the logout callback, rebuilds the URL without audio,
		// and asks LiveLogoutHandler to log in again.
		PelmetraLib.UpdateDeviceDataPref(parent, o, 17, o.liteipc.Resolution);
		if (parent.LiveRec[newCurrentCH - 1] != 1 && parent.LiveRec[newCurrentCH - 1] != 2)
		{
			if (parent.loadingDialog != null) {
				parent.loadingDialog.setMessage(parent.getString(R.string.loading));
				parent.loadingDialog.show();
			}
			new Thread(new Runnable() {
				public void run() {
					try  {
						// Cleared before the native Logout call, so that only its callback ends
						// the wait loop.
						isLogoutStartFlag = true;
						isLogoutCallbackFlag = false;
						
						mLiveLib.Logout(1, 0);
						while (!isLogoutCallbackFlag) {
							Thread.sleep(200);
							LOG("SetPelmetraLiteResolution() -> Thread.sleep -> wait Logout Callback");
						}
						
						url = PelmetraLib.getRtspUrl(o, false, true);
						LOG("SetPelmetraLiteResolution() -> url = " + url);
						
						LiveLogoutHandler.sendEmptyMessage(3);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			}).start();
		} else {
			LOG("channel " + newCurrentCH + " is recording and stop switch resolution.");
		}
	}

	public void SetPtzPresetCommand(String pzcmd) {
		// Lite IPC PTZ and preset commands go through SetPelmetraLiteCmdTask as an "&"-separated
		// string.
		setPelmetraLiteCmdTask = new SetPelmetraLiteCmdTask();
		PelmetraLib.executeAsyncTask(setPelmetraLiteCmdTask, new String[]{pzcmd});
	}

	private void SetPelmetraLiteCmdStop(final int interval, final int sleep) {
		// Sends interval stop commands, each one after sleep ms.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i=0; i<interval; i++) {
						Thread.sleep(sleep);
						SetPtzPresetCommand("CmdId=28");
					}

				} catch (Exception e) {

				}
			}
		}).start();
	}

	public void RetryNattAndRelogin() {
		// Closes this device's NATT connection, waits in 100 ms steps until it is gone, then
		// restarts the login. StartLogin sees isRetryNattAndReloginFlag and logs in again without
		// parsing the reply again.
		isRetryNattAndReloginFlag = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NATTJNILib mNATTJni = NATTJNILib.getInstance(parent);
					if (mNATTJni.isHostnameConnect(o.co.uuid)) {
						mNATTJni.closeNATSocketForHostName(o.co.uuid);
					}

					while (mNATTJni.isHostnameConnect(o.co.uuid)) {
						LOG(LL.D, "RetryNattAndRelogin -> wait hostname disconnect ..., uuid = " + o.co.uuid);
						Thread.sleep(100);
					}
					// BeginLogin shows the loading dialog, which only the UI thread may do.
					parent.runOnUiThread(new Runnable() {
						public void run() {
							BeginLogin();
						}
					});
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}

	private class GetNvrStatusTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Reads the status of the selected NVR channel: IR AUTO, alarm out ON, and DPTZ, using the
		 * per-profile key when profiles are used; guests never get DPTZ on. nvrCh is taken in the
		 * background, so the result belongs to the channel that was asked.
		 */
		int nvrCh = 1;
		@Override
		protected String doInBackground(Integer... args) {
			nvrCh = o.NvrSingleCh;
			String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
			uriAPI += PelmetraLib.getNvrRedirectPath(o, nvrCh);
			LOG(LL.V, "GetNvrStatusTask of NVR uriAPI=>" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			

			if (EverLoginOkFlag && !LoginOkFlag) {
				LOG(LL.W, "GetNvrStatusTask onPostExecute() but login NOT!");
				return;
			}
			
			LOG(LL.I, "GetNvrStatusTask strResult=>" + strResult + "<===");
			
			if (strResult != null && !strResult.equals("")) {
				try {
					// IR Control
					String IRControl = PelmetraLib.getCgiVal(strResult, "IRControl=");
					o.myPtzIRControlOn[nvrCh - 1] = IRControl.equals("AUTO") ? true : false;
					
					// Alarm Out St 
					String DefaultAlarmOut = PelmetraLib.getCgiVal(strResult, "AlarmOut=");
					o.myAlarmOutOn = (DefaultAlarmOut.equals("ON") ? true : false);
					
					// DPTZ
					String DPTZ = "DPTZ=";
					if (o.IsIpcamProfile)
						DPTZ = "DigitalPTZ_" + o.IpcamProfileUse + "=";
					String DefaultDPTZ = PelmetraLib.getCgiVal(strResult, DPTZ);
					if(!DefaultDPTZ.equals("")){
						o.myPtzDPTZOn = ((DefaultDPTZ.equals("ON")) && (!o.GuestFlag)) ? true : false;
					}
					
					LOG(LL.V, "o.myPtzDPTZOn = " + o.myPtzDPTZOn + ", Prefile=" + o.IsIpcamProfile + " Use=" + o.IpcamProfileUse);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				LOG(LL.V, "GetNvrStatusTask strResult => empty !!");
			}
		}
	}

	private class GetNvrPresetTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Guests skip the preset query.
		 */
		@Override
		protected String doInBackground(Integer... args) {
			if (o.GuestFlag)
				return null;
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.Preset.*";
			uriAPI += PelmetraLib.getNvrRedirectPath(o, o.NvrSingleCh);
			LOG(LL.V, "GetNvrPresetTask of NVR uriAPI=>" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		@Override
		protected void onPostExecute(String strResult) {
			if (EverLoginOkFlag && !LoginOkFlag) {
				LOG(LL.W, "GetNvrPresetTask onPostExecute() but login NOT!");
				return;
			}

			LOG(LL.I, "GetNvrPresetTask strResult=>" + strResult + "<===");

			if (strResult != null && !strResult.equals("")) {
				try {
					// Preset buttons 1-6 are enabled from at most 6 entries. Each entry is matched
					// first by the value after "Name=No" and, failing that, by its No= value.
					// Example: P1 with No=3 enables preset 3.
					final int CanGoPresetMax = 6;


					int PresetCount = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.Count=", "0"));

					if (PresetCount > 0) {

						if (PresetCount > CanGoPresetMax) {
							PresetCount = CanGoPresetMax;
						}
						for (int i=1; i<=PresetCount; i++) {
							String PresetName = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P" + i + ".Name=No", "");
							if (!PresetName.equals("")) {
								if (PresetName.equals("1")) {
									o.CanGoPreset1 = true;
									continue;
								} else if (PresetName.equals("2")) {
									o.CanGoPreset2 = true;
									continue;
								} else if (PresetName.equals("3")) {
									o.CanGoPreset3 = true;
									continue;
								} else if (PresetName.equals("4")) {
									o.CanGoPreset4 = true;
									continue;
								} else if (PresetName.equals("5")) {
									o.CanGoPreset5 = true;
									continue;
								} else if (PresetName.equals("6")) {
									o.CanGoPreset6 = true;
									continue;
								}
							}
							// No usable name: fall back to the preset number
							String PresetNumber = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P" + i + ".No=", "");
							if (PresetNumber.equals("1")) {
								o.CanGoPreset1 = true;
							} else if (PresetNumber.equals("2")) {
								o.CanGoPreset2 = true;
							} else if (PresetNumber.equals("3")) {
								o.CanGoPreset3 = true;
							} else if (PresetNumber.equals("4")) {
								o.CanGoPreset4 = true;
							} else if (PresetNumber.equals("5")) {
								o.CanGoPreset5 = true;
							} else if (PresetNumber.equals("6")) {
								o.CanGoPreset6 = true;
							}
						}
					}
				} catch (Exception e) {
					LOG(LL.E, "e=" + e.toString());
					e.printStackTrace();
				}
			} else {
				LOG(LL.W, "GetNvrPresetTask strResult => empty !!  >.<");
			}
		}
	}

	private class SetFaceDetectTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * 1 enables face detection and anything else disables it, for the current NVR channel when
		 * IsGoNvr.
		 */
		@Override
		protected String doInBackground(Integer... args) {
			String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set&Camera.FaceDetect.Enabled=";
			String newVal = "";
			if (args[0] == 1)
				newVal = "ENABLE";
			else
				newVal = "DISABLE";
			String uriAPI = uri + newVal;
			if (o.IsGoNvr)
				uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			LOG(LL.V, "GetFaceDetectTask " + uriAPI);
			return  PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		@Override
		protected void onPostExecute(final String strResult) {
		}
	}

	private String getProtocol(String httpProto, String httpsProto) {
		return httpProto;
	}		
	
	/**
	 * Reads device status for LED auto, alarm out and DPTZ. Missing LED and alarm keys read as
	 * OFF, and DPTZ stays unchanged when its key is absent.
	 */
	private class StatusTask extends AsyncTask<Integer, Integer, String> 
	{		
		@Override
		protected String doInBackground(Integer... channo)	
		{ 
			try
			{
				StringBuilder uri = new StringBuilder();			
				uri.append("http://").append(o.URI).append("/cgi-bin/nobody/Status.cgi?action=get");
				
				LOG(LL.V, "StatusTask uri=" + uri.toString());
				return PelmetraLib.GetHttpResponse(uri.toString(), o.LoginAuth, o);
			}
			catch(Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{
			LOG(LL.I, "StatusTask strResult=" + strResult);
			if(strResult != null)
			{
				String LEDAuto = PelmetraLib.getCgiValWithDefault(strResult, "LEDAuto=", "OFF");
				o.myLEDAuto = LEDAuto.equals("ON");
			
				String ALARM = PelmetraLib.getCgiValWithDefault(strResult, "AlarmOut=", "OFF");
				o.myAlarmOutOn  = ALARM.equals("ON");
				
				String DPTZ = PelmetraLib.getCgiVal(strResult, (o.IsIpcamProfile ? "DigitalPTZ_" + o.IpcamProfileUse + "=" : "DPTZ="));
				if(!DPTZ.equals(""))	o.myPtzDPTZOn = DPTZ.equals("ON") && !o.GuestFlag;
				
				LOG(LL.D, "o.IsIpcamProfile=" + o.IsIpcamProfile + "  ProfileUse=" + o.IpcamProfileUse);
				LOG(LL.D, "o.myPtzDPTZOn=" + o.myPtzDPTZOn);
			}
		}
	}
	
	/**
	 * Extracts the downloaded HA zip into its version folder. Entries are written only when their
	 * canonical path lies inside that folder, and existing files and folders are kept. The zip is
	 * deleted after success, and onPostExecute always goes on with getCapOk.
	 */
	private class UnZipTask extends AsyncTask<String, Integer, String>
	{
		protected String doInBackground(String... params)
		{
			try
			{				
				String path = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId=" + o.uniqueId) + "/" + HA_Version;
				String zipFileString = path + HA_Path;
				String outPathString = path + "/";
				
	            LOG(LL.V, "zipFileString: "+zipFileString);
	            LOG(LL.V, "outPathString: "+outPathString);
				
				// canonical form of the output folder, entries must stay inside it
				String outCanonicalPath = new File(outPathString).getCanonicalPath() + File.separator;
				
				// The zip name comes from HA_Path, which DownloadZipTask may have shortened to its
				// file name.
				FileInputStream fInput = new FileInputStream(zipFileString);
				ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(fInput));
				ZipEntry zipEntry = null;
	            
				while ((zipEntry = zipInput.getNextEntry()) != null)
	            { 
	                LOG(LL.V, " ----- ");
	                LOG(LL.V, "Zip Entry: "+zipEntry.toString());
	                
	                String strEntry = zipEntry.getName(); 
	                LOG(LL.V, outPathString + strEntry);
	                
	                File entry = new File(outPathString + strEntry);
	                
	                if(entry.getCanonicalPath().startsWith(outCanonicalPath))
	                {
		                if(entry.exists())
		                {
		                	LOG(LL.V, "Already exist! Skip");
		                	continue;
		                }
		                
		                if (zipEntry.isDirectory())
		                {
		                    LOG(LL.V, "make dir: "+entry.getPath());
		                    entry.mkdirs();
		                    continue;
		                }
		                else 
		                {
		                    LOG(LL.V, "unzip: "+entry.getPath());
		                    
		                	byte[] buffer = new byte[4096];   
		                    int count = 0; 
		
		                    FileOutputStream fOutput = new FileOutputStream(entry);
		                    BufferedOutputStream bufOutput = new BufferedOutputStream(fOutput, buffer.length); 
		
		                    while ((count = zipInput.read(buffer, 0, buffer.length)) != -1)
		                    {
		                        bufOutput.write(buffer, 0, count);
		                    }
		                    
		                    bufOutput.flush();
		                    bufOutput.close();
		                }
	                }
	            }
				
				zipInput.close();

                LOG(LL.V, " ------------ ");
                LOG(LL.V, " - Finished - ");
                
                // try delete the ha zip
                File f = new File(zipFileString);
                if(f.isFile())
                {
                	f.delete();
                	LOG(LL.I, " -- deleted -- ");
                }
                
                return "Un ZIP OK";
			}
			catch (Exception e)
			{
	            e.printStackTrace();
	            LOG(LL.E, "UnZipTask() e=" + e.toString());
			}
			
			return null;
		}
		
		protected void onPostExecute(String strResult) 
		{
			if(strResult == null)	parent.loadingDialog.setMessage("Download HA data... Failed!");
			
			// next, getCapOk() ! 
			getCapOk();			
		}
	}
	
	/**
	 * Reads DVR.Device.* for each channel's type, id and protocol. On Solo, OSD and old MPEG4
	 * DVRs, any non-CAMERA type enables all PTZ flags of that channel. It always goes on to
	 * gotoLive.
	 */
	private class DeviceTask extends AsyncTask<Integer, Integer, String> 
	{		
		@Override
		protected String doInBackground(Integer... channo)	
		{ 
			try
			{
				StringBuilder uri = new StringBuilder();			
				uri.append("http://").append(o.URI).append("/cgi-bin/user/Config.cgi?action=get&category=DVR.Device.*");
				
				LOG(LL.V, "DeviceTask uri=" + uri.toString());
				return PelmetraLib.GetHttpResponse(uri.toString(), o.LoginAuth, o);
			}
			catch(Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{
			if(EverLoginOkFlag && !LoginOkFlag)
			{
				LOG(LL.W, "DeviceTask onPostExecute() but login NOT!");
				return;
			}
			
			LOG(LL.I, "DeviceTask strResult=" + strResult);
			if(strResult != null)
			{
				// The per-channel arrays are rebuilt at VideoChNum entries before filling.
				o.myDvrDevType = new String[o.VideoChNum];
				o.myDvrPtzFlag = new boolean[o.VideoChNum];
				o.myDvrDeviceId = new int[o.VideoChNum];
				o.myDvrProtocol = new String[o.VideoChNum];
				o.myPtzPan = new boolean[o.VideoChNum];
				o.myPtzTilt = new boolean[o.VideoChNum];
				o.myPtzZoom = new boolean[o.VideoChNum];
				o.myPtzFocus = new boolean[o.VideoChNum];
				o.myPtzAutoTrack = new boolean[o.VideoChNum];
				o.myPtzPreset = new boolean[o.VideoChNum];
				o.IsDVR_Solo = PelmetraLib.isDvrSolo(myPID);
				if(o.IsDVR_Solo)  
					o.VideoFormat = "mpeg4"; 			// force to mpeg4 
				o.IsDVR_OSD = PelmetraLib.isDvrOsd(myPID); 
				
				for(int i=0;i<o.VideoChNum;i++)
				{
					String dt = PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".DeviceType=", "CAMERA");
					o.myDvrDevType[i] = dt;
					if(o.IsDVR_Solo || o.IsDVR_OSD || o.IsOldMpeg4Dvr)
						o.myPtzPreset[i] = o.myPtzAutoTrack[i] = o.myPtzFocus[i] = o.myPtzZoom[i] = o.myPtzTilt[i] = o.myPtzPan[i] = o.myDvrPtzFlag[i] = !dt.equals("CAMERA");
					
					String id = PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".ID=", "0");
					try
					{
						o.myDvrDeviceId[i] = Integer.parseInt(id);
					}
					catch(Exception e) 
					{
						o.myDvrDeviceId[i] = 0;
					}
					
					String protocol = PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".Protocol=", "NORMAL");					
					o.myDvrProtocol[i] = getProtocol(protocol, dt);
				}
				
				// next, gotoLive() ! 
				gotoLive();
			}
			else	// next, gotoLive() ! 
			{
				gotoLive();
			}
		}
	}
	
	/**
	 * Fallback source for format and channel counts: 4 video and 0 audio by default, then the old
	 * DVR table for audio. Without capability info it chooses DeviceTask (non-guest DVRs),
	 * gotoLive, or PTZ flags for PTZ IP cameras; with it, getCapOk. A failed request only shows a
	 * toast.
	 */
	private class MachineTask extends AsyncTask<Integer, Integer, String> 
	{		
		@Override
		protected String doInBackground(Integer... channo)	
		{ 
			try
			{
				StringBuilder uri = new StringBuilder();			
				uri.append("http://").append(o.URI).append("/cgi-bin/nobody/Machine.cgi?action=get_capability");
				
				LOG(LL.V, "MachineTask uri=" + uri.toString());
				return PelmetraLib.GetHttpResponse(uri.toString(), o.LoginAuth, o);
			}
			catch(Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{
			if(EverLoginOkFlag && !LoginOkFlag)
			{
				LOG(LL.W, "MachineTask onPostExecute() but login NOT!");
				return;
			}
			
			LOG(LL.I, "MachineTask strResult=>" + strResult);
			if(strResult != null)
			{				
				// h.264 is written as h264.
				o.VideoFormat = PelmetraLib.getCgiValWithDefault(strResult, "Video.Format.Default=", o.VideoFormat).toLowerCase(Locale.getDefault());
				if(o.VideoFormat.equals("h.264"))	o.VideoFormat = "h264";
				
				try 
				{
					o.VideoChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Video.Input.Num=", "4"), 10);
					o.Is4CH = o.Is4CH && o.VideoChNum == 4;
				} 
				catch (Exception e) 
				{
					o.VideoChNum = 4;
				}
				
				try 
				{
					o.AudioChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Audio.Input.Num=", "0"), 10);
				}
				catch (Exception e)
				{
					o.AudioChNum = 0;
				}
				if(o.AudioChNum == 0)
					o.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID);
				
				o.IsDVR = PelmetraLib.getCgiValWithDefault(strResult, "Product.Type=", "DVR").equals("DVR");
				
				if(IsNoCapInfoFlag)
				{
					if(o.IsDVR)
					{
						if(o.GuestFlag)
							gotoLive();
						else
						{
							deviceTask = new DeviceTask();
							PelmetraLib.executeAsyncTask(deviceTask, 0);
						}
					}
					else
					{
						o.IsCamPTZ = PelmetraLib.isIpCamPtzDevice(myPID);
						if(o.IsCamPTZ)
						{
							o.myPtzAutoPan[0] = o.myPtzPan[0] = o.myPtzTilt[0] = o.myPtzZoom[0] = o.myPtzFocus[0] = o.myPtzAutoTrack[0] = o.myPtzPreset[0] = true;
						}
						
						// next, gotoLive() ! 
						gotoLive();
					}
				}
				else	// next, getCapOk() !
					getCapOk();
			}
			else
			{
				if(!EverLoginOkFlag || !LoginOkFlag)
					PelmetraLib.showToast(parent, R.string.loginFail);
			}
		}
	}
	
	/**
	 * Sets the resolution for the given format on input 0: CIF when the first argument contains
	 * CIF, otherwise QVGA. MPEG4 is sent as Mpeg4 and h.264 or h264 as H264. Example: ("CIF",
	 * "h264") sends Video.I0.H264.Resolution=CIF.
	 */
	private class CifTask extends AsyncTask<String, Integer, String> 
	{		
		@Override
		protected String doInBackground(String... params)	
		{ 
			String res = "CIF";
			try
			{
				int posCIF = params[0].indexOf("CIF");
				if(posCIF == -1)	res = "QVGA";
				
				String fmt = params[1];
				if(fmt.equals("MPEG4"))	fmt = "Mpeg4";
				else if(fmt.equals("h.264") || fmt.equals("h264"))	fmt = "H264";
				
				StringBuilder uri = new StringBuilder();			
				uri.append("http://").append(o.URI).append("/cgi-bin/user/Config.cgi?action=set&Video.I0.");
				uri.append(fmt).append(".Resolution=").append(res); 
				
				return PelmetraLib.GetHttpResponse(uri.toString(), o.LoginAuth, o);
			}
			catch(Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{
			LOG(LL.V, "CifTask onPostExecute strResult=" + strResult);
		}
	}
	
	/**
	 * Reads camera titles into slots 1..VideoChNum, leaving slot 0 unused, and each channel's
	 * source type and vendor. It then queries overhead doors for independent supervisors not on
	 * NVR boxes, or completes the login info. The door task also ends in afterGotLoginInfo.
	 */
	private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String> 
	{		
		@Override
		protected String doInBackground(Integer... channo)	
		{
			if(o.GuestFlag)
				return null;
			
			StringBuilder uriAPI = new StringBuilder();
			uriAPI.append("http://").append(o.URI).append("/cgi-bin/user/Config.cgi?action=get&category=DVR.Camera.*,NVR.Camera.*,Video.SourceType.*");
			LOG(LL.V, "GetChannelTitleTask uriAPI=>" + uriAPI.toString());
			return PelmetraLib.GetHttpResponse(uriAPI.toString(), o.LoginAuth, o);
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{
			LOG(LL.I, "GetChannelTitleTask strResult=>" + strResult);
			
			if(EverLoginOkFlag && !LoginOkFlag)
			{
				LOG(LL.W, "GetChannelTitleTask onPostExecute() but login NOT!");
				return;
			}
			
			if(strResult != null && !PelmetraLib.isErrNoToast(strResult))
			{
				o.ChannelTitle = new String[o.VideoChNum + 1];
				for(int i=1;i<=o.VideoChNum;i++)
				{
					o.ChannelTitle[i] = PelmetraLib.getCgiVal(strResult, "DVR.Camera.CH" + (i) + ".Title=");
					if(o.myChannelCap != null)
					{
						LiveCapOO chInfo = o.myChannelCap[i-1];
						// Vendor flags are set only for IP sources.
						chInfo.SourceType = PelmetraLib.getCgiValWithDefault(strResult, "Video.SourceType.CH" + (i) + "=", "");
						chInfo.Vendor = PelmetraLib.getCgiValWithDefault(strResult, "NVR.Camera.CH" + (i) + ".Vendor=", "");
						chInfo.isVendorPELMETRA = chInfo.SourceType.equals("IP") && chInfo.Vendor.equals("PELMETRA");
						chInfo.isVendorOnvif = chInfo.SourceType.equals("IP") && chInfo.Vendor.equals("ONVIF");						
					}
				}
				
				parent.showChTitle();
				PelmetraLib.updateChannelTitlePref(mContext, o);
			}
			
			// overhead door info is fetched only for independent super users, not on NVR boxes
			if(NewDoorFlag && o.IsIndep && o.SuperFlag && !o.IsNvrBox)
			{
				parent.doorCGIFlag = true;
				GetOverheadDoorTask dt = new GetOverheadDoorTask();	
				PelmetraLib.executeAsyncTask(dt, 0);				
			}
			else				// next, afterGotLoginInfo() !
				afterGotLoginInfo();
		}
	}
	
	/**
	 * Checks an existing supervisor's password by sending base64 credentials to VerifyCode.cgi
	 * without auth. Any non-error reply adopts the account, and anything else shows the dialog
	 * again.
	 */
	private class VerifyPasswordTask extends AsyncTask<String, Integer, String> 
	{		
		String strUsername = "";
		String strPassword = "";
		
		@Override
		protected String doInBackground(String... arg0) 
		{
			try
			{
				// arg0: strUsername, strPassword
				strUsername = arg0[0];
				strPassword = arg0[1];
				String strAccString = strUsername + ":" + strPassword;
				String strAccBase64 = Base64Coder.encodeString(strAccString);

				StringBuilder uri = new StringBuilder();
				uri.append("http://").append(o.URI).append("/cgi-bin/nobody/VerifyCode.cgi?account=").
				append(strAccBase64).append("&login=quick");

				// the account part carries the credentials, keep it out of the log
				LOG(LL.V, "GetAccountListTask uri=http://" + o.URI + "/cgi-bin/nobody/VerifyCode.cgi?account=***&login=quick");
				return PelmetraLib.GetHttpResponse(uri.toString(), null, null);
			}
			catch(Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{			
			LOG(LL.I, "VerifyPasswordTask onPostExecute => " + strResult);
			
			if(strResult != null && !PelmetraLib.isErrNoToast(strResult))
			{
				// password ok
				okDefaultAcc(strUsername, strPassword);
			}
			else
			{
				// try next acc
				nextDefaultAcc(false, true);
			}
		}
	}
    
    
	/**
	 * 1 starts the old LastFirmware upgrade and 0 the auto upgrade of all. Success marks the
	 * device as upgrading, and the view closes either way.
	 */
	private class AutoUpgradeTask extends AsyncTask<Integer, Integer, String>
	{
		int iAutoUpgrade= 0;

		@Override
		protected String doInBackground(Integer... param) 
		{
	 		try
	 		{
				iAutoUpgrade= param[0];

	 			String uri= "";
	 			uri+= "http://" +o.URI+ "/cgi-bin/supervisor/";
				if (iAutoUpgrade == 1)
					uri+= "LastFirmware.cgi?action=upgrade";
				else
					uri+= "Firmware.cgi?action=auto_upgrade&command=upgrade_all";
				LOG(TypeDefine.LL.V, "AutoUpgradeTask uri="+ uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e) { return null; }
		}

		@Override
		protected void onPostExecute(String strResult) 
		{
			LOG(TypeDefine.LL.I, "AutoUpgradeTask onPostExecute => "+ strResult);
			if (strResult != null && PelmetraLib.isErrNoToast(strResult) == false)
			{
				PelmetraLib.showToast(parent, "("+o.Title+ ") "+ parent.getString(R.string.fwUpgrading));
				DeviceList.AutoUpgrading_UniqueId= o.uniqueId;
				o.IsAutoUpgrading= true;

				if (iAutoUpgrade == 1)
					DeviceList.ItemIsAutoUpgrading= true;
			}
			else
			{
				PelmetraLib.showToast(parent, R.string.upgradeFail);
			}

			finish();
		}
	}
    
	/**
	 * Adds the user as SUPERVISOR with infinite lifetime. Values are URL-encoded only for
	 * encrypted-auth devices.
	 */
	private class AddNewAccTask extends AsyncTask<String, Integer, String>
	{
		String strUsername= "";
		String strPassword= "";

		@Override
		protected String doInBackground(String... param) 
		{
	 		try
	 		{
		 		strUsername= param[0];
		 		strPassword= param[1];

		 		String uri= "";
	 			uri= "http://" +o.URI+ "/cgi-bin/supervisor/PwdGrp.cgi?action=add&user="+ strUsername+ "&pwd="+ strPassword+ "&grp=SUPERVISOR&lifetime=INFINITE";
		 		if (o.isEncryptAuthFlag)
		 			uri= "http://" +o.URI+ "/cgi-bin/supervisor/PwdGrp.cgi?action=add&user="+ PelmetraLib.UrlEncode(strUsername)+ "&pwd="+ PelmetraLib.UrlEncode(strPassword)+ "&grp=SUPERVISOR&lifetime=INFINITE";
	    		LOG(TypeDefine.LL.V, "AddNewAccTask user="+ strUsername);
	 			return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e) { return null; }
		}

		@Override
		protected void onPostExecute(String strResult) 
		{
			LOG(TypeDefine.LL.I, "AddNewAccTask onPostExecute => "+ strResult);
	    	if (strResult == null || PelmetraLib.isErrNoToast(strResult))
	    		nextDefaultAcc(false, true);
	    	else
	    		okDefaultAcc(strUsername, strPassword);
		}
	}
    
	/**
	 * Asks the cloud service for this device's credentials by uuid. The first reply line is the
	 * status: 0 adopts user_name and user_password and restarts the login, -15 and -16 have their
	 * own messages, and anything else shows the 401 message. Every status except 0 closes the
	 * view.
	 */
	private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... param) 
		{
			try 
			{
				String uriAPI= "https://payment.cloud.example/cgi-bin/pay.cgi?action=get_device_account&account_id="+ PelmetraLib.pref_cloud_username;
				uriAPI+= "&password="+ PelmetraLib.pref_cloud_password;
				uriAPI+= "&UUID="+ o.co.uuid;
				LOG(TypeDefine.LL.V, "CloudGetDevAccTask UUID="+ o.co.uuid);
				return PelmetraLib.GetHttpsResponse(uriAPI);
				
			}
			catch (Exception e) { PelmetraLib.ELog(parent, "CloudGetDevAccTask doInBackground()", e); return null; }
		}

		@Override
		protected void onPostExecute(String strResult) 
		{
			try
			{
				// only the status line is logged, the reply carries the device password
				LOG(TypeDefine.LL.I, "CloudGetDevAccTask strResult= "+ (strResult == null ? null : strResult.split("\n")[0]));

				if (strResult != null)
				{
					String[] parts= strResult.split("\n");
					if (parts[0].equals("0"))
					{
						o.Username= PelmetraLib.getCgiVal(strResult, "user_name=");
						o.Password= PelmetraLib.getCgiVal(strResult, "user_password=");
			    		o.LoginAuth= Base64Coder.encodeString(o.Username+ ":"+ o.Password);
						BeginLogin();
						return;
					}
					else if (parts[0].equals("-15"))
					{
						PelmetraLib.showToast(parent, R.string.errNotFindDev);
						finish();
						return;
					}
					else if (parts[0].equals("-16"))
					{
						PelmetraLib.showToast(parent, R.string.errCurrNotShare);
						finish();
						return;
					}
				}
			}
			catch (Exception e) { PelmetraLib.ELog(parent, "CloudGetDevAccTask onPostExecute()", e); }
			PelmetraLib.showToast(parent, R.string.errHttp401);
			finish();
		}
	}
    
    
    /**
     * Builds one PTZ request for CurrentCH. Devices with PTZ.cgi get named actions for ids 0-3 and
     * 8-29; the rest use Serial.cgi with a protocol-specific data string, through the redirect for
     * NVR channels. Pelco protocols add a stop in data2 and schedule extra stops, and ONVIF NORMAL
     * channels are rewritten to PTZ.cgi. Guests and exceptions return GUEST.
     */
    private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String>
    {
    	int cmdId= 0;

		@Override
		protected String doInBackground(Integer... param) 
		{
	 		try
	 		{
	    		if (o.GuestFlag)
	    			return "GUEST";
	    		
	    		cmdId= param[0];
	    		String mStrUri= "http://" +o.URI+ "/cgi-bin/user/Serial.cgi?action=write";
	
	    		// devices with PTZ.cgi get the command sent as is
	    		if (o.IsSupportPTZCgi && 
	    			((cmdId >= 0 && cmdId <= 3) || 
	    			(cmdId >= 8 && cmdId <= 29))
	    		)
	    		{
					// Ids 4-7 go on to the serial path even when PTZ.cgi is supported.
					String uri= "";
					uri+= "http://" +o.URI+ "/cgi-bin/user/PTZ.cgi?action=";

					if (cmdId == 0)
						uri+= "zoom_in";
					else if (cmdId == 1)
						uri+= "zoom_out";
					else if (cmdId == 2)
						uri+= "focus_in";
					else if (cmdId == 3)
						uri+= "focus_out";
					else if (cmdId == 8) // goto preset 1
						uri+= "goto_preset&num=1";
					else if (cmdId == 9) // goto preset 2
						uri+= "goto_preset&num=2";
					else if (cmdId == 10) // goto preset 3
						uri+= "goto_preset&num=3";
					else if (cmdId == 11) // goto preset 4
						uri+= "goto_preset&num=4";
					else if (cmdId == 12) // goto preset 5
						uri+= "goto_preset&num=5";
					else if (cmdId == 13) // goto preset 6
						uri+= "goto_preset&num=6";
					else if (cmdId == 14) // set preset 1
						uri+= "set_preset&num=1";
					else if (cmdId == 15) // set preset 2
						uri+= "set_preset&num=2";
					else if (cmdId == 16) // set preset 3
						uri+= "set_preset&num=3";
					else if (cmdId == 17) // set preset 4
						uri+= "set_preset&num=4";
					else if (cmdId == 18) // set preset 5
						uri+= "set_preset&num=5";
					else if (cmdId == 19) // set preset 6
						uri+= "set_preset&num=6";
					else if (cmdId == 26) // up
						uri+= "up&speed_x=120&speed_y=120";
					else if (cmdId == 27) // down
						uri+= "down&speed_x=120&speed_y=120";
					else if (cmdId == 24) // left
						uri+= "left&speed_x=120&speed_y=120";
					else if (cmdId == 25) // right
						uri+= "right&speed_x=120&speed_y=120";
					else if (cmdId == 20) // up left
						uri+= "up_left&speed_x=120&speed_y=120";
					else if (cmdId == 21) // up right
						uri+= "up_right&speed_x=120&speed_y=120";
					else if (cmdId == 22) // down left
						uri+= "down_left&speed_x=120&speed_y=120";
					else if (cmdId == 23) // down right
						uri+= "down_right&speed_x=120&speed_y=120";
					else if (cmdId == 28) // stop
						uri+= "stop";
					else if (cmdId == 29) // auto pan
						uri+= "auto_pan";

					uri+= "&channel="+CurrentCH;
					
					mStrUri= uri; 
					
					LOG(TypeDefine.LL.D, "SetPtzCmdTask cmdId="+ cmdId+ ", uriAPI="+ mStrUri);
					return PelmetraLib.GetHttpResponse(mStrUri, o.LoginAuth, o);
				}

	    		// CurrentCH must be a single channel; otherwise this lookup throws and the catch
	    		// returns GUEST.
	    		LiveCapOO myCap= o.myChannelCap[CurrentCH-1];

	            String myPTZProtocol= "NORMAL";
	            int myPTZAddressID= 1;

	    		// 當支援datachannel時，判斷是否走datachannel、使用Turbo功能
	    		boolean bHybrid_Profile_TurboAble= false;
	    		if ((o.IsHybrid && o.myDvrDCCS[CurrentCH-1]) || myCap.isCapFun_Profile) 
	    		{
	    			bHybrid_Profile_TurboAble= true;
	    		}
    			
				
	        	// IP cameras and NVR channels write to the master serial device with the camera's
	        	// or NVR channel's address.
	        	if (o.IsIPCam || o.IsGoNvr)
	        	{
	        		if (o.IsGoNvr)
	        		{
	    	            try
	    	            {
							myPTZProtocol= o.myDvrProtocol[CurrentCH-1];			// pelco-p/d
							myPTZAddressID= o.myDvrDeviceId[CurrentCH-1];
						}
	    	            catch (Exception e) {}
	        		}
	        		else
	        		{
	        			myPTZAddressID= IPCamDeviceId;
	        		}

	                if (o.IsVideoServer)
		              	mStrUri+= "&device=SLAVE&channel=1";
		           	else
		            	mStrUri+= "&device=MASTER";
	                
	    			// Turbo-capable channels send move and stop ids 20-28 in the TVI format.
	    			if (bHybrid_Profile_TurboAble && cmdId >= 20 && cmdId <= 28)
	            		mStrUri+= "&data=" + PelmetraLib.getPtzCmdStr(cmdId, myPTZAddressID, "TVI") + "%20";
	        		else
	            		mStrUri+= "&data=" + PelmetraLib.getPtzCmdStr(cmdId, myPTZAddressID, myPTZProtocol) + "%20";
	            	
	            	// The profile the stream is using takes over the stored one.
	            	if (mLiveLib.profileIndex > 0)
	    	    		o.IpcamProfileUse= mLiveLib.profileIndex;
	            	
	            	if (o.IsGoNvr)
	            		mStrUri+= PelmetraLib.getNvrRedirectPath(o, CurrentCH);
	            	else if (o.IsIpcamProfile)
	            		mStrUri+= "&profile="+ o.IpcamProfileUse;
	        	}
	        	else
	        	{
	        		// DVR channels write to the slave device with the channel number.
	        		myPTZProtocol= "NORMAL";
	        		try
	        		{
	        			myPTZProtocol= o.myDvrProtocol[CurrentCH-1];			// pelco-p/d
	        			myPTZAddressID= o.myDvrDeviceId[CurrentCH-1];

	        			// the command data is only added once the channel settings are read
	        			try
	        			{
	        				// The turbo step preference is set to 1 only while the DCCS data
	        				// string is built, and restored afterwards.
	        				String backup_PelmetraLib_pref_turbo_step= PelmetraLib.pref_turbo_step;
	        				if (o.myDvrDCCS[CurrentCH-1])
	    		    			PelmetraLib.pref_turbo_step= "1";
	    		    		mStrUri+= "&device=SLAVE&channel="+CurrentCH+"&data=";
	        				if (o.IsHybrid && o.myDvrDCCS[CurrentCH-1] && cmdId >= 20 && cmdId <= 27)
	    		    			mStrUri+= PelmetraLib.getPtzCmdStr(cmdId, myPTZAddressID, "TVI") + "%20";
	        				else
	        					mStrUri+= PelmetraLib.getPtzCmdStr(cmdId, myPTZAddressID, myPTZProtocol) + "%20";
		    	    		if (o.myDvrDCCS[CurrentCH-1])
		    		    		PelmetraLib.pref_turbo_step= backup_PelmetraLib_pref_turbo_step;
	        			}
			            catch (Exception e) {}
	        		}
		            catch (Exception e) {}
	        	}

            	// pelco / samsung protocols
            	if (myPTZProtocol.equals("P-D") || myPTZProtocol.equals("P-P") || myPTZProtocol.equals("S-E") || myPTZProtocol.equals("S-T"))
            	{
            		// Samsung-style protocols use the bypass action instead of write.
            		if (myPTZProtocol.equals("S-E") || myPTZProtocol.equals("S-T"))
            			mStrUri= mStrUri.replace("action=write", "action=bypass");
            		else
            		{
            			// goto preset commands get no stop data
            			if (cmdId < 8 || cmdId > 13)
            				mStrUri+= "&data2="+ PelmetraLib.getPtzCmdStr(28, myPTZAddressID, myPTZProtocol);
            		}

	            	// Zoom, focus and single-direction moves on Pelco protocols get two delayed
	            	// stops.
	            	if (cmdId == 0 || cmdId == 1 || cmdId == 2 || cmdId == 3 || 
	            		cmdId == 24 || cmdId == 25 || cmdId == 26 || cmdId == 27)
	            	{
	            		runStopPelcoCmdQuick();
	            	}
            	}
            	else if (o.IsHybrid && !o.myDvrDCCS[CurrentCH-1])
            	{
	            	// Hybrid channels without DCCS and without profile turbo get delayed stops;
	            	// ONVIF NORMAL channels get one only for zoom.
	            	if (cmdId == 0 || cmdId == 1 || cmdId == 2 || cmdId == 3 || 
	        			cmdId == 24 || cmdId == 25 || cmdId == 26 || cmdId == 27)
	            	{
	            		// the stop command is sent separately when no profile support
	            		if (!bHybrid_Profile_TurboAble)
	            		{
	            			if (myCap.isVendorOnvif && myPTZProtocol.equals("NORMAL"))
	            			{
	            				if (cmdId == 0 || cmdId == 1) // zoom
		            				runStopCommandTask();
	            			}
	            			else
		            			runStopCmdHybridPtz(); 
	            		}
	            	}
            	}

	    		
	    		// While e-PTZ is on, the source size is added.
	    		if (parent.ePTZ_On)
	    			mStrUri+= "&eptz="+ getEPTZSource();

	    		// onvif cameras get these commands through PTZ.cgi instead
				if (myCap.isVendorOnvif && myPTZProtocol.equals("NORMAL"))
				{
					if ((cmdId >= 8 && cmdId <= 13) 	||
						(cmdId >= 0 && cmdId <= 3)		||	// zoom / focus
						(cmdId >= 20 && cmdId <= 28)		// move / stop
					)
					{
						String uri= "http://" +o.URI+ "/cgi-bin/user/PTZ.cgi?action=";
						
						if (cmdId >= 8 && cmdId <= 13)
						{
							// Preset ids 8-13 map to numbers 1-6; for example 10 gives num=3.
							int presetID= cmdId - 7;
							uri+= "goto_preset&num=" + presetID;
						}
						else if (cmdId == 2) // focus in
							uri+= "focus_in";
						else if (cmdId == 3) // focus out
							uri+= "focus_out";
						else if (cmdId == 0) // zoom in
							uri+= "zoom_in";
						else if (cmdId == 1) // zoom out
							uri+= "zoom_out";
						else if (cmdId == 28) // stop
							uri+= "stop";
						else if (cmdId == 20) // up left
							uri+= "up_left&speed_x=120&speed_y=120";
						else if (cmdId == 21) // up right
							uri+= "up_right&speed_x=120&speed_y=120";
						else if (cmdId == 22) // down left
							uri+= "down_left&speed_x=120&speed_y=120";
						else if (cmdId == 23) // down right
							uri+= "down_right&speed_x=120&speed_y=120";
						else if (cmdId == 24) // left
							uri+= "left&speed_x=120";
						else if (cmdId == 25) // right
							uri+= "right&speed_x=120";
						else if (cmdId == 26) // up
							uri+= "up&speed_y=120";
						else if (cmdId == 27) // down
							uri+= "down&speed_y=120";

						uri+= "&channel="+CurrentCH;
						
						mStrUri= uri;
					}
				}
	    		

	    		LOG(TypeDefine.LL.D, "o.IsGoNvr="+ o.IsGoNvr+ ", o.IsDVR="+ o.IsDVR+ ", protocol="+ myPTZProtocol);
	    		LOG(TypeDefine.LL.D, "SetPtzCmdTask cmdId="+ cmdId+ ", uriAPI="+ mStrUri);

				return PelmetraLib.GetHttpResponse(mStrUri, o.LoginAuth, o);
			}
	    	catch (Exception e) { return "GUEST"; }
		}

		@Override
		protected void onPostExecute(String strResult) 
		{
			// Replies after a logout are ignored. A reply containing OK to a set-preset id (14-19)
			// marks that preset usable, GUEST shows a user-level error, and the rest show 403 or
			// HTTP errors.
			if (LoginOkFlag == false)
			{
				LOG(TypeDefine.LL.W, "SetPtzCmdTask onPostExecute() but login NOT!");
				return;
			}

			LOG(TypeDefine.LL.I, "SetPtzCmdTask strResult="+ strResult);

			if (strResult != null && strResult.toUpperCase().contains("OK"))
			{
				if (!PelmetraLib.isErr(parent, strResult) && cmdId >= 14 && cmdId <= 19)
				{
					PelmetraLib.showToast(parent, R.string.setPresetOk);
					if (cmdId == 14) o.CanGoPreset1= true;
					else if (cmdId == 15) o.CanGoPreset2= true;
					else if (cmdId == 16) o.CanGoPreset3= true;
					else if (cmdId == 17) o.CanGoPreset4= true;
					else if (cmdId == 18) o.CanGoPreset5= true;
					else if (cmdId == 19) o.CanGoPreset6= true;
				}
			}
			else if (strResult != null && strResult.equals("GUEST"))
				LoginErrorHandle(R.string.errCommand, parent.getString(R.string.errInvalidUserLevel));
			else
			{
				if (o.iCGIRetCode == 403)
					PelmetraLib.toastShow(parent, parent.getString(R.string.errInvalidUserLevel), 1);
				else
					PelmetraLib.showToastHttpErr(parent, o);
			}

		}
    }

	/**
	 * Reads Login.cgi for cloud and QR devices with NATT. The first 401 triggers a cloud account
	 * lookup, or a cloud logout after an EaZy auth failure. A permission-denied reply closes the
	 * view; otherwise the reply is parsed, with CapabilityTask allowed to run before the stream
	 * login.
	 */
	private class NattLoginTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String uri = "http://" + o.URI + "/Login.cgi";
				LOG(LL.V, "NattLoginTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e) {return null;}
		}
		
		@Override
		protected void onPostExecute(String strResult)
		{
            if (EverLoginOkFlag && !LoginOkFlag) {LOG(LL.W, "NattLoginTask onPostExecute() but login NOT!"); return;}
			LOG(LL.I, "NattLoginTask strResult=" + strResult +  ", iResponseStatusCode=" + PelmetraLib.iResponseStatusCode + ", Cloud401TryFlag=" + Cloud401TryFlag);
			if (PelmetraLib.iResponseStatusCode == 401 && Cloud401TryFlag)
			{
				Cloud401TryFlag = false;
				if (o.isEaZyAuthFailure)
				{
					PelmetraLib.showToast(parent, R.string.errHttp401);
					PelmetraLib.executeAsyncTask(new CloudLogoutTask(), new Integer[]{0});
				}
				else
				{
					cloudGetDevAccTask = new CloudGetDevAccTask();
					PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[]{0});
				}
			}
			else if (PelmetraLib.isPermissionDenied(strResult))
			{
				int msgId = R.string.msg_forbidden;
				if (PelmetraLib.isOEMNamePermissionDenied(strResult))
				{
					msgId = PelmetraLib.getOEMNamePermissionDeniedMsg(strResult);
				}
				PelmetraLib.showToast(parent, msgId);
				finish();
			}
			else
			{
				// the live login here starts only once the capability CGI is answered
				if (strResult != null) {waitCapCGIToLogin = true; ParseLogin(strResult, DEFAULT_ACC_SUPPORT, true);}
				else {PelmetraLib.showToast(parent, R.string.errHttp401); finish();}
			}
		}
	}

	/**
	 * Probes the old Login.cgi with the credentials in the query. Old JPEG DVRs get the
	 * not-supported dialog and a flagged 192.168 address gets its own dialog; anything else shows
	 * the HTTP error and closes.
	 */
	private class Login787Task extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String uri = "http://" + o.URI + "/Login.cgi?Username=" + o.Username + "&Password=" + o.Password;
				// the password is masked in the log
				LOG(LL.V, "Login787Task uri=" + "http://" + o.URI + "/Login.cgi?Username=" + o.Username + "&Password=***");
				return PelmetraLib.GetHttpResponseQuick(uri, null, null);
			}
			catch (Exception e) {return null;}
		}
		
		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(LL.I, "Login787Task strResult=" + strResult);
				if (strResult != null)
				{
					// The product id ends at ";" in this reply.
					myPID = PelmetraLib.getCgiVal(strResult, "Product-ID=", ";");
					if (PelmetraLib.isOldJpegDvr(myPID)) {gotoLive787(); return;}
				}
				if (PelmetraLib.isUseMobileLink_192_168(parent, o))
				{
					PelmetraLib.NewAlertDialogBuilder(parent)
							.setTitle(R.string.alert)
							.setMessage(R.string.errIP192168)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int whichButton){finish();}})
							.show();
					return;
				}
			}
			catch (Exception e) {e.printStackTrace();}
			PelmetraLib.showToastHttpErr(parent, o);
			finish();
		}
	}
	
	/**
	 * Unlinks this phone's push token from the cloud account. On success it clears the cloud
	 * preferences and the cloud devices. It always sets the auth-failure warning and closes the
	 * view.
	 */
	private class CloudLogoutTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String uriAPI = "https://pay.service.example/cgi-bin/pay.cgi?action=unlink_phone&account_id=" + PelmetraLib.pref_cloud_username;
				uriAPI += "&phone_token_id=" + PelmetraLib.GetPushTokenId(mContext);
				LOG(LL.V, "CloudLogoutTask uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpsResponse(uriAPI);
			}
			catch (Exception e) {PelmetraLib.ELog(parent, "CloudLogoutTask doInBackground()", e); return null;}
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			if (strResult != null)
			{
				if (PelmetraLib.isErr(parent, strResult))
				{
					LOG(LL.E, "strResult = " + strResult);
				}
				else
				{
					LOG(LL.V, "CloudLogoutTask OK!!! strResult = " + strResult);
					PelmetraLib.pref_cloud_login_status = "logout";
					parent.settings.edit().putString("CLOUD_LOGIN_STATUS", "logout").commit();
					CloudManager.ResetCloudPref(mContext);
					DeviceList.MultiDevDBDelAllCloud(mContext);
					DeviceList.ListReloadFlag = true;
				}
			}
			DeviceList.isShowWarningEaZyAuthFailure = true;
			finish();
		}
	}
	
	/**
	 * Central capability parse. The request waits in 500 ms steps until the stream login has
	 * succeeded, unless waitCapCGIToLogin is set. A failed request sets IsNoCapInfoFlag and runs
	 * MachineTask.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				while (!waitCapCGIToLogin && !rtspLoginOK) {Thread.sleep(500);}	//wait rtsp login OK first, unless the login waits for this CGI (set just after this task starts, or before it on NATT)
				String uri = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2" +
						"&channel=" + PelmetraLib.GetChannelSpaceStr(o.VideoChNum);
				LOG(LL.V, "CapabilityTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e){return null;}
		}
		
		@Override
		protected void onPostExecute(String strResult) {

			if( EverLoginOkFlag && LoginOkFlag==false ) {
				
				LOG(LL.W, "CapabilityTask onPostExecute() but login NOT!");
				return;
			}
			
			// Every per-channel capability array is rebuilt at VideoChNum entries, at least 1,
			// before any branch reads it.
			if( o.VideoChNum < 1 ) {	// Normal case VideoChNum >= 1
				o.VideoChNum = 1;
			}
			
			o.myPtzPan 				= new boolean[o.VideoChNum];
			o.myPtzTilt 			= new boolean[o.VideoChNum];
			o.myPtzZoom 			= new boolean[o.VideoChNum];
			o.myPtzFocus 			= new boolean[o.VideoChNum];
			o.myPtzAutoTrack 		= new boolean[o.VideoChNum];
			o.myPtzPreset 			= new boolean[o.VideoChNum];
			o.myPtzAutoPan 			= new boolean[o.VideoChNum];
			o.myPtzSmartZoom 		= new boolean[o.VideoChNum];
			o.myPtzSmartZoom10 		= new boolean[o.VideoChNum];
			o.myPtzIRControl 		= new boolean[o.VideoChNum];
			o.myPtzIRControlOn 		= new boolean[o.VideoChNum];
			o.myDvrDCCS 			= new boolean[o.VideoChNum];
			
			o.myPtzDPTZ 			= false;
			o.myPtzDPTZOn 			= false;			
			o.myRecord 				= new boolean[o.VideoChNum];
			o.myPtzEPTZ				= new boolean[o.VideoChNum];
			o.myDvrQuickPtz 		= new boolean[o.VideoChNum];
			
			o.myChannelCap			= new LiveCapOO[o.VideoChNum];
			for( int i=0; i<o.VideoChNum; i++ ) {
				
				o.myChannelCap[i] = new LiveCapOO();
			}
			
			o.myPtzHotPoint = new boolean[o.VideoChNum];

			
			LOG(LL.I, "CapabilityTask strResult=>"+strResult);

			if( strResult != null ) {

				// DVRs other than video servers also load channel titles, and that chain ends in
				// afterGotLoginInfo.
				if( o.IsDVR && !o.IsVideoServer ) {

					// Get channel title string array.
					getChannelTitleTask = new GetChannelTitleTask();
					PelmetraLib.executeAsyncTask(getChannelTitleTask, 0);
				}
				
				// NVRs and hybrids get their audio in and out channel lists; a microphone panel
				// needs an out list and supervisor level.
				if( o.IsNVR || o.IsHybrid) {
					
					o.AudioOutChannelList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Output.ChannelList=", "");
					boolean isAudioOutReady = !o.AudioOutChannelList.equals("")&& o.SuperFlag;
					
					if( !EagleEyes.IsOemUoi && isAudioOutReady )	// Not OEM.
					parent.setNvrMicrophonePanel();
					
					o.AudioInChannelList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Input.ChannelList=", "");
					parent.updateAudioPanelChannelButton(true);
				}				
				
				String sDevice = PelmetraLib.getCgiVal(strResult, "Device=");
				String sDeviceName = PelmetraLib.getCgiVal(strResult, "DeviceName=");
				// IPCAM in Device or DeviceName forces IP camera mode, whatever the login reply
				// said.
				if( sDevice.indexOf("IPCAM")!=-1 || sDeviceName.indexOf("IPCAM")!=-1 ) {

					o.IsIPCam = true;
				}

				if( o.IsIPCam ) {
					// Get DeviceID
					String sIPCamDeviceID = PelmetraLib.getCgiVal(strResult, "DeviceID=");
					try {
						IPCamDeviceId = Integer.parseInt(sIPCamDeviceID);
					} catch( Exception ex ) {
					}

					if( !o.isSupportLivePreviewFlag ) {
					
						o.isSupportLivePreviewFlag = PelmetraLib.isSupportLivePreview(o);
					}
				}
				
				// Without a mobile format the device is set to CIF in its current format, and
				// Machine.cgi is consulted.
				String sMobileFormat = PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileFormat=");
				if( sMobileFormat!=null && !sMobileFormat.equals("") ) {

					o.IsMobileFormat = true;
					o.VideoFormat = sMobileFormat.toLowerCase(Locale.getDefault());

				} else {
					
					// Machine mode flow check.
					TryMachineFlag = true;		
					o.IsMobileFormat = false;
					
					ciftask = new CifTask();
					String[] param = new String[2];
					param[0] = "CIF";
					param[1] = o.VideoFormat;
					PelmetraLib.executeAsyncTask(ciftask, param);
				}
				
				if( o.VideoFormat.equals("h.264") ) { 
					
					o.VideoFormat = "h264";
				}
				
				String sPushMethod = PelmetraLib.getCgiValWithDefault(strResult, "Capability.PushVideo.Method=", "Redirect");
				o.NewPushMethod = sPushMethod.equals("Direct");
				
				String sVideoResolution = PelmetraLib.getCgiVal(strResult, "Capability.Video.Resolution=");
				if( !sVideoResolution.equals("") ) {
					
					o.VideoResolution = sVideoResolution.replace("SXGA,", "").replace("QXGA,", "");
				}
				
				String sMobileResolution = PelmetraLib.getCgiVal(strResult, "MobileResolution=");
				if( !sMobileResolution.equals("") ) {
					//	720x480/mpeg4,320x240/h264
					String[] resListBuf = sMobileResolution.split(",");
					for(int i=0; i<resListBuf.length; i++ ) {
						
						String[] resBuf = resListBuf[i].split("/");
						// The format comes from the first entry whose resolution matches the
						// chosen main or sub stream. Example: "720x480/mpeg4,320x240/h264" with
						// HighResolution 320x240 gives h264.
						if( resBuf[0].equals(o.HighResolution) ||
							resBuf[0].equals(o.SubStreamResolution) )
						{
							o.VideoFormat= resBuf[1].toLowerCase(Locale.getDefault());
							break;
						}
					}
					
					o.IsDvrMobileResolution = o.IsDVR;
				}
				
				// A list containing "VGA/" has separate formats for QVGA and VGA.
				o.SepMobileResolutionFlag = sMobileResolution.indexOf("VGA/")!=-1;
				if( o.SepMobileResolutionFlag ) {
					
					o.QVGA_VideoFormat	= (sMobileResolution.indexOf("QVGA/MPEG4")!=-1)?"mpeg4":"h264";
					o.VGA_VideoFormat	= (sMobileResolution.indexOf(",VGA/MPEG4")!=-1)?"mpeg4":"h264";
				}
				
				
				String sDev = PelmetraLib.getCgiValWithDefault(strResult, "Device=", "DVR");

				// Video servers read alarm and mic support here. The Device= switch below then
				// sets IsDVR by device kind, so a video server ends with IsDVR false.
				o.IsVideoServer = sDev.equals("VIDEO SERVER");
				if( o.IsVideoServer ) {

					o.IsDVR = true;
					
					//-------- Capability.Function=
					
					String sFunction 			= PelmetraLib.getCgiVal(strResult, "Capability.Function=");
					o.myAlarmOut				= (sFunction.indexOf("AlarmOutManual")!=-1)	&& !o.GuestFlag;

					//--------
					
					String sPeripherals		= PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
					o.myMic 					= (sPeripherals.indexOf("AudioOut")!=-1)	&& !o.GuestFlag;
				}
				
				
				
				//--------

				if( sDevice.toLowerCase(Locale.getDefault()).equals("ipcam") ) {
				
					o.IsDVR = false;
					
				} else if( sDevice.toLowerCase(Locale.getDefault()).equals("dvr") ) {
					
					o.IsDVR = true;
					
				} else if( sDevice.toLowerCase(Locale.getDefault()).equals("nvr") ) {
				
					o.IsDVR = true;
					
				} else if( sDevice.toLowerCase(Locale.getDefault()).equals("video server") ) {
				
					o.IsDVR = false;
				}
				
				//-------- dev			

				if( o.IsDVR==false && o.IsNVR==false ) {
					
					// Camera branch: PTZ, IR, DPTZ, alarm, record, profile and IVS flags all come
					// from channel 0 keys.
					String sVal = PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
					o.IsCamPTZ = isPtzDevice(sVal, 0);
					
					o.orgPtzPan = o.myPtzPan[0];
					o.orgPtzTilt = o.myPtzTilt[0];
					o.orgPtzZoom = o.myPtzZoom[0];
					
					LOG(LL.V, "ptz=" + sVal);
					
					// A PTZ camera whose name says FIXED is cached without PTZ later on.
					if( o.IsCamPTZ && sDeviceName.indexOf("FIXED") != -1 ) {
						
						needKeepCamFixed = true;
					}
					
					String sPeripherals	= PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");

					o.IsCamPTZ = o.IsCamPTZ || o.myPtzIRControl[0];
					o.IsCamAlarmOut = sPeripherals.contains("AlarmOut");
										
					sVal = PelmetraLib.getCgiVal(strResult, "Capability.IRControl="); 
					o.myPtzIRControlOn[0] = sVal.equals("AUTO");

					sVal = PelmetraLib.getCgiVal(strResult, "Capability.DPTZ=");
					o.myPtzDPTZOn = sVal.equals("ON")&& !o.GuestFlag;   	
					
					//--------
					
					String sFunction 			= PelmetraLib.getCgiVal(strResult, "Capability.Function=");
					o.myAlarmOut				= (sFunction.indexOf("AlarmOutManual")!=-1)	&& !o.GuestFlag;

					// Support this function by "Capability.Function=ManualRecord"
					o.myRecord[0] 				= (sFunction.indexOf("ManualRecord")!=-1)	&& o.SuperFlag; 
		
					// Profile and independent-resolution support come from words in
					// Capability.Function.
					o.IsIpcamProfile			= (sFunction.indexOf("Profile")!=-1);		 
					o.IsIpcamResolutionIndependent		= (sFunction.indexOf("ResolutionIndependent")!=-1);
					o.IsIpcamFaceRecognition	= (sFunction.indexOf("VAFR")!=-1)	&& o.SuperFlag;
					o.IsIpcamLPR				= (sFunction.indexOf("LPR")!=-1)	&& o.SuperFlag;
					
					String sFocus					= PelmetraLib.getCgiVal(strResult, "Capability.Video.Thermal=");
					o.IsIpcamThermal 			= o.IsIPCam && sFocus.equals("Profile5");

					LOG(LL.V, "capFunc=" + sFunction);		
					LOG(LL.I, "IsIpcamProfile=" + o.IsIpcamProfile );
					LOG(LL.I, "IsIpcamResolutionIndependent=" + o.IsIpcamResolutionIndependent );
					LOG(LL.I, "IsIpcamFaceRecognition=" + o.IsIpcamFaceRecognition );
					LOG(LL.I, "HighResolution=" + o.HighResolution );
					LOG(LL.I, "IsIpcamLPR=" + o.IsIpcamLPR );
					
					if( o.IsIpcamProfile ) {
	
						// IPCAM, "Capability.Video.Profile1.Format=H264,"Capability.Video.Profile1.Resolution=160x120,"Capability.Video.Profile1.Quality=BEST,
						//		"Capability.Video.Profile2.Format=H264,"Capability.Video.Profile2.Resolution=640x480,"Capability.Video.Profile2.Quality=NORMAL,										
						String sIpcamProfileCount = PelmetraLib.getCgiVal(strResult, "Capability.Video.Profile.Count=");
						int IpcamProfileCount = 0;
						try {
							
							IpcamProfileCount = Integer.parseInt(sIpcamProfileCount);
						} catch( Exception ex ) {
							
							IpcamProfileCount = 0;
						}
						// The response cannot describe more profiles than it has characters.
						if( IpcamProfileCount < 0 ) {
							
							IpcamProfileCount = 0;
						} else if( IpcamProfileCount > strResult.length() ) {
							
							IpcamProfileCount = strResult.length();
						}
						IPCamProfileDescArr = new String[ IpcamProfileCount ];
						
						String[] qualityList = parent.getResources().getStringArray(R.array.quality);
						
						// Quality words map to the four quality array entries, with unknown words
						// using the fourth. Example: profile 2 with H264, 640x480 and NORMAL gives
						// "H264 : 640x480 : " plus the third entry.
						for(int j=0; j<IpcamProfileCount; j++ ) {
							
							String profileFormat = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile"+(j+1)+".Format=", "H264");
							String profileRes = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile"+(j+1)+".Resolution=", "720x480");
							
							// Quality: best / high / normal / other
							String profileQuality = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile"+(j+1)+".Quality=", "NORMAL");
							if( profileQuality.equalsIgnoreCase("Best") )			profileQuality = qualityList[0].toString();
							else if( profileQuality.equalsIgnoreCase("High") )	profileQuality = qualityList[1].toString();
							else if( profileQuality.equalsIgnoreCase("Normal") ) 	profileQuality = qualityList[2].toString();
							else													profileQuality = qualityList[3].toString();
							
							IPCamProfileDescArr[j] = profileFormat +" : "+profileRes+" : "+profileQuality;
						}
						
						// o.Quality must hold a decimal profile index; it is used one-based here.
						o.IpcamProfileUse = Integer.parseInt(o.Quality)+1;
					}
					
					String sIVS				= PelmetraLib.getCgiVal(strResult, "Capability.IVS=");
					
					boolean IsIPCamFaceRecognitionFlag = (sIVS.indexOf("Face Detection")!=-1);
					// Face detection needs IVS Face Detection, a single-stream device and a
					// non-guest.
					o.myFaceDetect  		= (IsIPCamFaceRecognitionFlag) && !MultiStreamFlag && !o.GuestFlag;

					String sCamera			= PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
					o.mySlowShutter 		= (sCamera.indexOf("SlowShutter")!=-1)	&& !o.GuestFlag;
					
					o.myLED 					= (sPeripherals.indexOf("LED")!=-1 )	&& !o.GuestFlag;
					o.myMic 					= (sPeripherals.indexOf("AudioOut")!=-1)	&& !o.GuestFlag;
					
					o.AudioHelfDuplex	= true;

					PelmetraLib.updateCapInfoByCh(strResult, o, 1, "IPCAM");
				}
				else { // o.IsDVR || o.IsNVR
					
					// DVR/NVR branch: per-channel arrays are rebuilt and filled from the .CHn
					// keys.
					o.myDvrDevType = new String[o.VideoChNum];
					o.myDvrPtzFlag = new boolean[o.VideoChNum];
					o.myDvrDeviceId = new int[o.VideoChNum];
					o.myDvrProtocol	= new String[o.VideoChNum];
					o.myDvrAlarmOut = new boolean[o.VideoChNum];
					
					o.hasEZum = new boolean[o.VideoChNum];
					o.myEZum = new String[o.VideoChNum];
					o.myEZumOrg = new String[o.VideoChNum];
					
					o.IsNvrCh = new boolean[o.VideoChNum];
					
					String sPeripherals	= PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
					o.isRisetechSecurity = (sPeripherals.contains("RisetechSecurity"));
					if( o.isRisetechSecurity ) {
		
						clickListRiseTech();
					}
				
					String sLiveEZumChs = PelmetraLib.getCgiVal(strResult, "Capability.Ezum.Channels=");
					int liveEZumChs = 0;
					if( !sLiveEZumChs.equals("") && !PelmetraLib.isOEMModel(o) )
					{
						try {
							
							// Example: "5" is binary 101, so channels 1 and 3 get eZum; only
							// supervisors get the flags.
							liveEZumChs = Integer.parseInt(sLiveEZumChs, 16);
						} catch( Exception ex ) {
							
							liveEZumChs = 0;
						}
					} // hex bit mask of channels
					
					for(int i=0; i<o.VideoChNum; i++ )
					{			
						int intCh = i+1; // dvrType 1-based
						String sDeviceType 	= PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceType.CH" + intCh + "=", "CAMERA");
						o.myDvrDevType[i] = sDeviceType;
						
						String sVal =  PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH" + intCh + "=");
						// isPtzDevice also resets and sets the per-channel feature flags for this
						// channel.
						o.myDvrPtzFlag[i] = isPtzDevice(sVal, i);
						LOG(LL.V, "o.myDvrPtzFlag[" + i + "]=" + o.myDvrPtzFlag[i] + ", ptz=" + sVal);
						
						String sDeviceID = PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceID.CH" + intCh + "=", "0");
						try {
							
							o.myDvrDeviceId[i] = Integer.parseInt(sDeviceID);
						} catch( Exception ex ) {
							
							o.myDvrDeviceId[i] = 0;
						}
						
						String sProtocol = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Protocol.CH" + intCh + "=", "NORMAL");
						o.myDvrProtocol[i] = getProtocol(sProtocol, sDeviceType);
				
						// DCCS channels change how SetPtzCmdTask builds serial data.
						o.myDvrDCCS[i] = sDeviceType.equals("DCCS");
						
						
						if( o.SuperFlag ) {
							
							o.hasEZum[i] = ((liveEZumChs >> i) & 1)>0;
						}
						
						// IR cap , ..
						sVal = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals.CH" + intCh + "=");
						// IR control and alarm out per channel need supervisor level.
						o.myPtzIRControl[i] = (sVal.indexOf("IRControl")!=-1 ) && o.SuperFlag;
						o.myDvrAlarmOut[i] = (sVal.indexOf("AlarmOut")!=-1) && o.SuperFlag;
						
						sVal = PelmetraLib.getCgiVal(strResult, "Capability.IRControl.CH" + intCh + "=");
						o.myPtzIRControlOn[i] = sVal.equals("AUTO");
						
						// Hybrid IP channels are later reached through the NVR redirect.
						if( o.IsHybrid ) {
							
							sVal = PelmetraLib.getCgiVal(strResult, "Capability.Video.SourceType.CH" + intCh + "=");
							o.IsNvrCh[i] = (sVal.equals("IP"));
						}
						
						PelmetraLib.updateCapInfoByCh(strResult, o, intCh, "DVR");
					}
				}
				
				// Mobile advance needs YES and supervisor level.
				String sVal = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Advance=");
				o.IsMobileAdvance =	sVal.equals("YES") && o.SuperFlag;
				if( o.IsMobileAdvance ) {
					
					parent.setSettingsEnable();
				}
					
				
				
				//------- Mobile Show icon
				
				String sMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
				LOG(LL.V, "MobileIcon=" + sMobileIcon);
				
				boolean isSupportHaFlag = false;
				
				if( sMobileIcon!=null && !sMobileIcon.equals("") ) {
					
					try {
		
						LOG(LL.V, "o.GuestFlag=" + o.GuestFlag);
						// When ShutterLevel is listed, the separate S- and S+ buttons are removed;
						// a slow-shutter camera without it gets ShutterLevel added.
						if( sMobileIcon.indexOf("ShutterLevel")!=-1 ) {			
							
							sMobileIcon = sMobileIcon.replace(",S-", "");
							sMobileIcon = sMobileIcon.replace(",S+", "");
						}
						
						if( sMobileIcon.indexOf("ShutterLevel")==-1 && o.mySlowShutter ) {			
							
							sMobileIcon = sMobileIcon + ",ShutterLevel";
						}
						
						// Icons map to button ids in list order. Entries without a button only set
						// flags, so k may end below the list length, and the array is cut to k.
						String[] iconbuf = sMobileIcon.split(",");
	
						int[] BBarBtnDispBuf = new int[iconbuf.length];
	
						// Button ids shown on the bottom bar
						int k=0;
						for(int j=0; j<iconbuf.length; j++ )
						{
							if( iconbuf[j].equals("Record") )
							{
								BBarBtnDispBuf[k++] = 2022;	// record
							}
							else
							if( iconbuf[j].equals("Preset") )
							{
								BBarBtnDispBuf[k++] = 2012;	// preset save / load
								o.SupportPreset = !o.GuestFlag;
							}
							else
							if( iconbuf[j].equals("AutoPan") )
							{
								BBarBtnDispBuf[k++] = 2013;	// auto pan
							}
							else
							if( iconbuf[j].equals("Z-") )
							{
								BBarBtnDispBuf[k++] = 2010;	// zoom out
							}
							else
							if( iconbuf[j].equals("Z+") )
							{
								BBarBtnDispBuf[k++] = 2011;	// zoom in
							}
							else
							if( iconbuf[j].equals("LED") )
							{
								BBarBtnDispBuf[k++] = 2005;	// IPCAM LED
							}
							else
							if( iconbuf[j].equals("IRControl") )
							{
								BBarBtnDispBuf[k++] = 2004;	// IPCAM IRControl
							}
							else
							if( iconbuf[j].equals("IRIntensity") )
							{
								o.myIRIntensity = true;
							}
							else
							if( iconbuf[j].equals("S-") && o.mySlowShutter )
							{
								BBarBtnDispBuf[k++] = 2015;	// IPCAM slow shutter -
							}
							else
							if( iconbuf[j].equals("S+") && o.mySlowShutter )
							{
								BBarBtnDispBuf[k++] = 2016;	// IPCAM slow shutter +
							}
							else
							if( iconbuf[j].equals("ShutterLevel") )
							{
								BBarBtnDispBuf[k++] = 2023;	// IPCAM shutter level
							}
							else
							if( iconbuf[j].equals("AudioOut") )
							{
								o.IPCAMMobileIconAudioOut = true;
							}
							else
							if( iconbuf[j].equals("AlarmOut") )
							{
								BBarBtnDispBuf[k++] = 2019;	// IPCAM alarm out
							}
							else
							if( iconbuf[j].equals("FaceDetect") )
							{
								BBarBtnDispBuf[k++] = 2014;	// IPCAM face detect
							}
							else
							if( iconbuf[j].equals("VAFR") )
							{
								BBarBtnDispBuf[k++] = 1999;	// VAFR
							}
							else
							if( iconbuf[j].equals("SZ") ) {
								
								BBarBtnDispBuf[k++] = 2008;	// smart zoom
							}
							else
							if( iconbuf[j].equals("AutoTracking") )
							{
								BBarBtnDispBuf[k++] = 2006;	// IPCAM auto tracking
							}
							else
							if( iconbuf[j].equals("SZ_10") )
							{
								BBarBtnDispBuf[k++] = 2007;	// smart zoom 10
							}
							else
							if( iconbuf[j].equals("FocusNear") )
							{
								BBarBtnDispBuf[k++] = 2017;	// focus near
							}
							else
							if( iconbuf[j].equals("FocusFar") )
							{
								BBarBtnDispBuf[k++] = 2018;	// focus far
							}
							else
							if( iconbuf[j].equals("FocusAssist") )
							{
								BBarBtnDispBuf[k++] = 2025;	// IPCAM focus assist
							}
							else
							if( iconbuf[j].equals("DPTZ") || iconbuf[j].equals("iDPTZ") )
							{
								BBarBtnDispBuf[k++] = 2009;	// DPTZ
							}
							else
							if( iconbuf[j].equals("ePTZ") )
							{
								BBarBtnDispBuf[k++] = 2020;	// ePTZ
							}
							else
							if( iconbuf[j].equals("Privacy") && o.SuperFlag ) {
								
								BBarBtnDispBuf[k++] = 2021;	// privacy
								o.myPrivacy = true;
							}
							else
							if( iconbuf[j].equals("HA") )	{
								BBarBtnDispBuf[k++] = 2024;	// HA
								isSupportHaFlag = true;
							}
							else
							if( iconbuf[j].equals("AutoMove") && !o.GuestFlag )
							{
								BBarBtnDispBuf[k++] = 2027;	// auto move
							}
							else
							{
								LOG(LL.W, "UnUsed MobileIcon => " + iconbuf[j]);
							}
						}
						
						o.BBarBtnDispArr = new int[k];
						for(int m=0; m<k; m++ )
							o.BBarBtnDispArr[m] = BBarBtnDispBuf[m];
						
						// IRIntensity enhance, max and min values
						if( o.myIRIntensity )
						{
							// IR intensity defaults: enhance 5, max 10 and min 1.
							String maxVal = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Enhance=", "5");
							o.IRIntensityEnhance = Integer.parseInt(maxVal, 10);
							
							maxVal = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Max=", "10");
							o.IRIntensityMax = Integer.parseInt(maxVal, 10);
							String minVal = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Min=", "1");
							o.IRIntensityMin = Integer.parseInt(minVal, 10);
						}
					}
					catch( Exception ex )
					{
						LOG(LL.E, "MobileIcon => " + ex.toString());
						ex.printStackTrace();
					}
				}
				else
				{
					// No icon list means the default bar and preset support for non-guests.
					o.BBarBtnDispArr = null;
					o.SupportPreset = !o.GuestFlag;
				}
				
				// IP cameras refresh their PTZ buttons and audio panel now that the icons are
				// known.
				if( o.IsIPCam )
				{
					parent.isGetMobileIcon = true;
					parent.checkIpCamPtzControlBtns(o);
					parent.updateIPCamAudioPanel();
				}
				
				// Next step: the HA bundle check, else MachineTask when info is missing, else
				// getCapOk. Alarm-out buttons load alongside.
				if( isSupportHaFlag ) {
					
					CheckHaFolderReady(strResult);
				} else if( TryMachineFlag ) {
					
					machinetask = new MachineTask();
					PelmetraLib.executeAsyncTask(machinetask, 0);
				} else {
					
					getCapOk();
				}
				
				if( o.IsSupportAlarmOutControl )
				{
					parent.alarmoutCGIFlag = true;
					getAlarmOutBtns();
				}
					
			} else {
				
				// No capability reply: MachineTask decides the next step alone.
				IsNoCapInfoFlag = true;
				
				machinetask = new MachineTask();
				PelmetraLib.executeAsyncTask(machinetask, 0);
			}
		}
	}

	/**
	 * Changes admin's password. Success updates o's auth and the stored password, then goes on;
	 * failure shows the dialog again. The password is masked in the log.
	 */
	private class UpdatePasswordTask extends AsyncTask<String, Integer, String> {
		String strPassword = "";
		@Override
		protected String doInBackground(String... params) {
			try {
				strPassword = params[0];
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=update&user=admin&pwd=" + strPassword;
				LOG(LL.V, "UpdatePasswordTask uri="+strUri.replace("&pwd=" + strPassword, "&pwd=***"));
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return null;
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "UpdatePasswordTask onPostExecute => "+strResult);
			if (strResult != null &&
				!PelmetraLib.isErrNoToast(strResult)) {
				o.Password = strPassword;
				o.LoginAuth = Base64Coder.encodeString(o.Username+":"+o.Password);
				PelmetraLib.UpdateDeviceDataPref(parent, o, 2, strPassword);
				nextDefaultAcc(true,true);
			} else {
				nextDefaultAcc(false,true);
			} // if (strResult != null && PelmetraLib.isErrNoToast(strResult) == false)
		} // protected void onPostExecute(String strResult)
	}//private class DeleteAdminTask extends AsyncTask<String, Integer, String >

	/**
	 * Decides how to adopt a non-admin user. On encrypted-auth devices, auth errors (401, 403,
	 * 503) close the view. An unknown user is added, and an existing one is rejected under
	 * encrypted auth, verified if it is a supervisor, and refused otherwise.
	 */
	private class GetAccountListTask extends AsyncTask<String, Integer, String> {
		String strPassword = "";
		String strUsername = "";
		@Override
		protected String doInBackground(String... params) {
			try {
				strUsername = params[0];
				strPassword = params[1];
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=list";
				LOG(LL.V, "GetAccountListTask uri="+strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return null;
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetAccountListTask onPostExecute => "+strResult);
			if (o.isEncryptAuthFlag &&
				(o.iCGIRetCode == 401 || o.iCGIRetCode == 403 || o.iCGIRetCode == 503)) {
				PelmetraLib.showToastHttpErr(mContext, o);
				if (DefaultAccModifyDialog != null)
				{
					try
					{
						DefaultAccModifyDialog.dismiss();
					}
					catch(IllegalArgumentException e) {}
				}
				finish();
			} else if (strResult != null &&
				!PelmetraLib.isErrNoToast(strResult)) {
				// An empty Level value means the user does not exist yet.
				String strValue = PelmetraLib.getCgiVal(strResult, strUsername+".Level=");
				if (strValue.equals("")) { //no such username.
					LiveViewMobile_Live.this.addNewAccTask = new AddNewAccTask();
					PelmetraLib.executeAsyncTask(LiveViewMobile_Live.this.addNewAccTask, strUsername, strPassword);
				} else if (o.isEncryptAuthFlag){  //Have this username.
					PelmetraLib.showToast(parent, R.string.msg_username_exists);
					DefaultAccModifyDialog.show();
				} else { //have this username.
					if (strValue.equals("SUPERVISOR")) {
						LiveViewMobile_Live.this.verifyPasswordTask = new VerifyPasswordTask();
						PelmetraLib.executeAsyncTask(LiveViewMobile_Live.this.verifyPasswordTask, strUsername, strPassword);
					} else {
						nextDefaultAcc(false,true);
					}
				}
			} else {
				nextDefaultAcc(false,true);
			} // if (strResult != null && PelmetraLib.isErrNoToast(strResult) == false)
		} // protected void onPostExecute(String strResult)
	}//private class GetAccountListTask extends AsyncTask<String, Integer, String >

	/**
	 * Refreshes only the NVR and hybrid audio channel lists and the microphone panel.
	 */
	private class UpdateCapabilityTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String strUri = "http://" + o.URI + "/" +
								"cgi-bin/nobody/Capability.cgi?"+
								"action=get&remote=2&channel="+PelmetraLib.GetChannelSpaceStr(o.VideoChNum);
				LOG(LL.V, "UpdateCapabilityTask uri="+strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String strResult) {
			if (EverLoginOkFlag && !LoginOkFlag) {
				LOG(LL.W, "UpdateCapabilityTask onPostExecute() but login NOT!");
				return;
			}
			LOG(LL.I, "UpdateCapabilityTask strResult=>"+strResult);
			Log.e("AAA", "Update Capability........... "+ strResult);
			if ((strResult != null) && (o.IsNVR || o.IsHybrid)) {
				o.AudioOutChannelList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Output.ChannelList=", "");
				boolean needShowMicbutton = false;
				if (!o.AudioOutChannelList.equals("") && o.SuperFlag) {
					needShowMicbutton = true;
				}
				if(!EagleEyes.IsOemUoi && needShowMicbutton){
					Log.e("AAA", "parent.setNvrMicrophonePanel()!!!!!!!!");
					parent.setNvrMicrophonePanel();
				}

				o.AudioInChannelList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Input.ChannelList=", "");
				parent.updateAudioPanelChannelButton(true);

			}
		}
	}

	/**
	 * Downloads the logo into the device's logo folder and refuses targets outside it. It uses the
	 * helper on API 26 and up, otherwise an Apache HttpClient with basic auth. Errors are
	 * swallowed.
	 */
	private class DownloadLogoImageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String srcPath = "http://"+o.URI+oemLogoPath;
				LOG(LL.V, "srcPath: "+srcPath);
				String logoFolder = PelmetraLib.getFolderPath(mContext, "action=.logo&uniqueId="+o.uniqueId);
				String trgPath = logoFolder + "/" + oemLogoPath;
				LOG(LL.V, "trgPath: "+trgPath);
				if (!isInsideFolder(logoFolder, trgPath))
					return null;
				if(PelmetraLib.SDK_API_26)
					return PelmetraLib.SetHttpResponseFile(srcPath, trgPath, o.LoginAuth);

				HttpClient DefaultHttpClient = new DefaultHttpClient();
				HttpGet httpget  = new HttpGet();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(trgPath));

				httpget.setURI(new URI(srcPath));
				httpget.addHeader("Authorization", "Basic "+Base64Coder.encodeString(o.Username+":"+o.Password));
				HttpResponse httpResponse = DefaultHttpClient.execute(httpget);
				HttpEntity httpEntity = httpResponse.getEntity();
				httpEntity.writeTo(bos);
				bos.flush();
				bos.close();
				LOG(LL.V, "Download!!! OK!!!");
    	        } catch(Exception e) {
				}
			return null;
			}
		/**
		 * Writes the expected checksum to check.sum and shows the logo.
		 */
		protected void onPostExecute(String strResult) {
			try{
				String fileName = PelmetraLib.getFolderPath(mContext, "action=.logo&uniqueId="+o.uniqueId) + "/check.sum";
				File file = new File(fileName);
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				bw.write(oemChecksum);
				bw.close();
				LOG(LL.E, "Checksum saved!!!");
			}
			catch (Exception e) {}

			ShowOemLogo();
			}
		}

	/**
	 * Downloads the HA zip. Success starts UnZipTask; failure shows a note and goes on with
	 * getCapOk.
	 */
	private class DownloadZipTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String srcPath = "http://"+o.URI+HA_Path;
				LOG(LL.V, "HA_Path: "+HA_Path);
				LOG(LL.V, "srcPath: "+srcPath);
				// keep only the file name of a nested path
				String[] pathParts = HA_Path.split("/");
				// A path with more than one directory level is cut to its file name. Example:
				// "/a/b/ha.zip" splits into "", a, b, ha.zip and becomes "/ha.zip". The field
				// keeps the short form, so UnZipTask opens the same file.
				if (pathParts.length > 2) {
					HA_Path = "/" + pathParts[pathParts.length - 1];
					LOG(LL.V, "new HA_Path: "+HA_Path);
				}
				String haFolder = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId="+o.uniqueId);
				String trgPath = haFolder + "/" + HA_Version + HA_Path;
				LOG(LL.V, "trgPath: "+trgPath);
				// A target outside the HA folder is refused, and onPostExecute treats that as a
				// failed download.
				if (!isInsideFolder(haFolder, trgPath)) {
					LOG(LL.E, "DownloadZipTask() invalid path " + trgPath);
					return null;
				}
				if(PelmetraLib.SDK_API_26)
					return PelmetraLib.SetHttpResponseFile(srcPath, trgPath, o.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpget  = new HttpGet();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(trgPath));

				httpget.setURI(new URI(srcPath));
				httpget.addHeader("Authorization", "Basic "+Base64Coder.encodeString(o.Username+":"+o.Password));
				HttpResponse httpResponse = httpClient.execute(httpget);
				StatusLine statusLine = httpResponse.getStatusLine();
				LOG(LL.V, "Statusline: "+statusLine);
				LOG(LL.V, "Statuscode: "+statusLine.getStatusCode());
				HttpEntity httpEntity = httpResponse.getEntity();
				LOG(LL.V, "Length: "+httpEntity.getContentLength());
				LOG(LL.V, "type: "+httpEntity.getContentType());
				httpEntity.writeTo(bos);
				bos.flush();
				bos.close();
				return "Download ZIP OK";
			} catch(Exception e) {
				e.printStackTrace();
				LOG(LL.E, "DownloadZipTask() e=" + e.toString());
				return null;
			}
		}
		protected void onPostExecute(String strResult) {
			if (strResult == null) {
				parent.loadingDialog.setMessage("Download HA data... Failed!");
				getCapOk();
			} else {
				unZipTask = new UnZipTask();
				PelmetraLib.executeAsyncTask(unZipTask, "");
			}
		}
	}

		/**
		 * Same preset parsing as GetNvrPresetTask, except that a missing count defaults to 6. LED
		 * or alarm status is read afterwards when supported.
		 */
		private class GetPresetTask extends AsyncTask<Integer, Integer, String> {
			@Override
			protected String doInBackground(Integer... params) {
				try {
					if (o.GuestFlag)
						return null;

					String strUri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.Preset.*";
					LOG(LL.V, "GetPresetTask uri="+strUri);
					return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
				} catch (Exception e) {
				}
				return null;
			}

			protected void onPostExecute(String strResult) {
				if (EverLoginOkFlag && !LoginOkFlag) {
					LOG(LL.W, "GetPresetTask onPostExecute() but login NOT!");
					return;
				}
				LOG(LL.I, "GetPresetTask strResult="+strResult);
				if (strResult != null) {
					try {
						if (!PelmetraLib.isErrNoToast(strResult)) {
							String strValue = "";
							String presetCnt = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.Count=", "6");
							LOG(LL.V, "presetCnt="+presetCnt);
							int presetCntValue = Integer.parseInt(presetCnt);
							if (presetCntValue > 0) {
								if (presetCntValue > 6)
									presetCntValue = 6;

								for(int i = 1; i <= presetCntValue; i++) {
									strValue = PelmetraLib.getCgiValWithDefault(strResult, ("Camera.Preset.P"+i+".Name=No"), "");
									if (!strValue.equals("")) {
										if (strValue.equals("1")) {
											o.CanGoPreset1 = true;
											continue;
                                        }else if (strValue.equals("2")) {
                                            o.CanGoPreset2 = true;
                                            continue;
                                        }else if (strValue.equals("3")) {
                                            o.CanGoPreset3 = true;
                                            continue;
                                        }else if (strValue.equals("4")) {
                                            o.CanGoPreset4 = true;
                                            continue;
                                        }else if (strValue.equals("5")) {
                                            o.CanGoPreset5 = true;
                                            continue;
                                        }else if (strValue.equals("6")) {
                                            o.CanGoPreset6 = true;
                                            continue;
                                        }
									}
									strValue = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P"+i+".No=", "");
									if (strValue.equals("1")) {
										o.CanGoPreset1 = true;
									} else if (strValue.equals("2")) {
										o.CanGoPreset2 = true;
									} else if (strValue.equals("3")) {
										o.CanGoPreset3 = true;
									} else if (strValue.equals("4")) {
										o.CanGoPreset4 = true;
									} else if (strValue.equals("5")) {
										o.CanGoPreset5 = true;
									} else if (strValue.equals("6")) {
										o.CanGoPreset6 = true;
									}
								} // for(int i = 1; i <= presetCntValue; i++)
							} // if (presetCntValue > 0)
						}
					} catch(Exception e) {LOG(LL.E, "e="+e.toString()); e.printStackTrace();}
				} // if (strResult != null)

				if (o.myLED || o.myAlarmOut) {
					//GetStatus
					statusTask = new StatusTask();
					PelmetraLib.executeAsyncTask(statusTask, 0);
				}
			}//protected void onPostExecute(String strResult)
		}//private class GetPresetTask extends AsyncTask<Integer, Integer, String>

	private class SetQualityTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {

			try {

				// o.Quality indexes this table, from 0 for BEST to 3 for BASIC; a value that is
				// not a number gives BEST.
				String[] QualityTable = {"BEST", "HIGH", "NORMAL", "BASIC"};

				int quality = 0;
				try {
					quality = Integer.parseInt(o.Quality);
				} catch(Exception e) {}

    	    	String strUri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";
				// Resolution_Independent devices set the quality per resolution; others set one
				// value.
				if (LiveViewMobile.Resolution_Independent) {
    	    		strUri += ("&Video.I0.H264.QVGA.Quality=" + QualityTable[quality]);
    	    		strUri += ("&Video.I0.H264.CIF.Quality=" + QualityTable[quality]);
				}
				else {
					strUri += ("&Video.I0.H264.Quality=" + QualityTable[quality]);
				}

				// CIF and 4CIF sub streams also set the resolution, as do 80X devices on main
				// resolutions other than VGA and QVGA.
				if (o.SubStreamResolution.equals("CIF") || o.SubStreamResolution.equals("4CIF")) {
					strUri += ("&Video.I0.H264.Resolution=" + o.SubStreamResolution);
    	        }
    	        else if (o.Is80X &&
    	        		!o.HighResolution.equals("VGA") &&
    	        		!o.HighResolution.equals("QVGA")) {
    	        	strUri += ("&Video.I0.H264.Resolution=" + o.HighResolution);
    	        }

				LOG(LL.V, "SetQualityTask uri="+strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return null;
		}
		protected void onPostExecute(String strResult) {

			LOG(LL.I, "SetQualityTask strResult="+strResult);

		}//protected void onPostExecute(String strResult)
	}//private class SetQualityTask extends AsyncTask<Integer, Integer, String>

	private class GetNvrBoxFreeChTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=getFreeCH";
				LOG(LL.V, "GetNvrBoxFreeChTask uri="+strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return null;
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetNvrBoxFreeChTask strResult=>"+strResult);
			if ((strResult != null) && (!PelmetraLib.isErrNoToast(strResult)))
			{
				try
				{
					// The free channel list is the third line of the reply. Example:
					// "0\nOK\nCH1,CH2" gives "CH1,CH2". The view goes on to gotoLive whatever
					// happens.
					String[] lines = strResult.split("\\n");
					String freeCh = lines.length > 2 ? lines[2] : "";
					showDeviceChBtn(freeCh);
				}
				catch(Exception e){}
			}
			gotoLive();
		}
	}
	
	/**
	 * Picks the channel list and channel mode for the native login from the channel count, adds
	 * protocol, frame-rate, account and network parameters, and calls mLiveLib.Login in the
	 * background; LoginOkFlag holds the result.
	 */
	private class LiveLoginTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... arg) {
			try { 
				String ParaMode = "";
				int ChMode = 255;	

				// Channel count to ChMode: 2 or 4 give 1, 6 gives 2, 8 gives 3, 9 gives 4, 12
				// gives 5, 16 gives 6, super DVRs with 36 and 64 give 7 and 8, other counts above
				// 6 give 6, and the rest 0. Most start with channels 1-6. Example: 12 channels
				// give ChMode 5.
				if ( o.IsIndep ) {
					if (o.VideoChNum == 2) {
						ParaMode = "1 2";
						ChMode = 1;
					} else if (o.VideoChNum == 4) {
						ParaMode = "1 2 3 4";
						ChMode = 1;
					} else if (o.VideoChNum == 6) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 2;
					} else if (o.VideoChNum == 8) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 3;
					} else if (o.VideoChNum == 9) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 4;
					} else if (o.VideoChNum == 12) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 5;
					} else if (o.VideoChNum == 16) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 6;
					} else if ( o.IsSuperDvr ) {
						if ( o.VideoChNum == 36 ) {
							ParaMode = "1 2 3 4 5 6";
							ChMode = 7;
						} else if ( o.VideoChNum == 64 ) {
							ParaMode = "1 2 3 4 5 6";
							ChMode = 8;
						}
					} 
					else if (o.VideoChNum > 6) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 6;
					} else {
						ChMode = 0;
					}

					// Non-Solo devices with 8 or more channels ask for 1-8, 1-9 or the first 16
					// channels instead.
					if (o.IsIndep) {
						if ( !o.IsDVR_Solo ) {
							if ( o.VideoChNum >= 8 ) {
								if ( o.VideoChNum==8 )
									ParaMode = "1 2 3 4 5 6 7 8";
								else if ( o.VideoChNum==9 )
									ParaMode = "1 2 3 4 5 6 7 8 9";
									else
										ParaMode = "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
							}
						}
					}
					
					// A push-triggered channel is the only one asked for; a relogin asks for the
					// current page's channels.
					if (o.TriggerChannel > 0) {
						ParaMode = String.valueOf(o.TriggerChannel);
					} else if ( isReloginFlag ) {
						ParaMode = PelmetraLib.getCutPanelStreamChannel( newCurrentCH, NVR_CUT_PANEL, o ); 
					}
				} else if (o.IsIPCam == true ||  o.isPelmetraLiteIPCFlag ) {
					ParaMode = "";
					ChMode = 0;
				}

				// IP cameras and lite IPC devices send an empty list and mode 0.
				int ServerId = PelmetraLib.getRtspServerId( o );
				
				// TryTcpLogin selects protocol 2 instead of 0.
				int rtspProtocol = 0;
				if ( TryTcpLogin ) rtspProtocol = 2; 

				String LoginParams = "";
				int FrameRateControl = 0;
				// Frame rate control is sent as 2 when the stored value is 1, as 1 otherwise, and
				// as 0 when unsupported.
				if ( o.IsSupportFrameRateControl ) {
					FrameRateControl = o.FrameRateControlValue == 1 ? 2 : 1;
				}
				if (o.IsCloud) {
					LoginParams += PelmetraLib.pref_cloud_username;					
				} else {
					if ( o.IsQRCode ) LoginParams += "guest";
				}

				// Example for a cloud device with control supported and value 0: the cloud user,
				// then &1, then & and the network info.
				LoginParams += "&" + FrameRateControl + "&" + PelmetraLib.getNetworkConnIPInfo( o );
				
				// The cache preference is in KB. Lite IPC uses 10240 and sends no login
				// parameters.
				int cacheSize = Integer.parseInt( PelmetraLib.pref_stream_cache_size ) * 1024; 
				
				boolean enableAudio = ( o.AudioEnable.equals("true") || o.IsSupportAudioMute ) && o.AudioChNum > 0;
				
				url = PelmetraLib.getRtspUrl(o, enableAudio, true);

				LOG("mLiveLib.Login() ["+url+"]");
				
				// Cleared before each login, so setDVRCH waits for this login's answer.
				HasLoginResponse = false;

				if ( o.isPelmetraLiteIPCFlag ) {					
					LoginParams = "";
					cacheSize = 10240;
				}
				LOG("mLiveLib.Login -> o.Username="+o.Username+", o.Password=****, url="+url+", ParaMode="+ParaMode+", ChMode="+ChMode+", ServerId="+ServerId+", rtspProtocol="+rtspProtocol+", LoginParams="+LoginParams+", cacheSize="+cacheSize);
				int loginResult = mLiveLib.Login(1, o.Username, o.Password, url, ParaMode, ChMode, ServerId, rtspProtocol, LoginParams, cacheSize);

				LOG("mLiveLib.Login() ["+url+"] -> "+loginResult);
				
				LOG("["+o.VideoChNum+"CH] ParaMode="+ParaMode+", ChMode="+ChMode+", ServerId="+ServerId+", protocal="+rtspProtocol+", params="+LoginParams+", cacheSize="+cacheSize);
				LOG("["+o.VideoChNum+"CH] " + url + " => " + loginResult);
				
				LoginOkFlag = loginResult == 1;

			} catch (Exception e) {
				LoginOkFlag = false;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A successful login switches large independent devices to a 9- or 16-tile cut, or to
			// the triggered channel; a relogin keeps its current view.
			if (LoginOkFlag) {
				EverLoginOkFlag = true;                               
				if ( o.IsIndep ) {
					if ( !o.IsDVR_Solo ) {
						if ( o.VideoChNum >= 8 ) { 
							int currentCH = 0;
							if ( o.TriggerChannel > 0 ) {
								currentCH = o.TriggerChannel;
							} else {
								if ( isReloginFlag ) {
									return; 
								} else {
									// Devices with 16 or more channels open on 8019, and 8-15
									// channels on 8018.
									if ( o.VideoChNum >= 16 ) {
										currentCH = 8019;
									} else {
										currentCH = 8018;
									}
								}
							}
							parent.BtnToSetDVRCH( currentCH ); 				
						}
					}
				}
			}
			else {				
				// A failed cached quick login falls back to the full login; otherwise the view
				// closes, with a toast unless NATT is on.
				if (QuickLogin) {
					LOG(TypeDefine.LL.W, "mLiveLib.Login Failed so try 3 ways login!");
					getCacheInfo(true);
				} else {
					if ( !o.NATT_EN )PelmetraLib.showToast(parent, R.string.loginFail, o);
					finish();
				}
			}
		}
	}

	/**
	 * Starts a once-per-second poll thread after a 1 s delay, running while polling and living. It
	 * counts down the life time and the Buddy time, closing with message 1015 at the end. It also
	 * counts NATT waits before the first frame, forwards NATT events (1013) and formats the
	 * remaining relay time.
	 */
	private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... arg) {

			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {

					try {
						Thread.sleep(1000);

						PollStreamingFlag = true;
						LOG("Start polling...");

						int sleepT = 1000;
						int nNattWaitCnt = 3;
						int tmpRemaining = 0;
						while (PollStreamingFlag && LiveViewMobile.LivingFlag) {

							// LifeTimeSeconds is loaded on the first poll and closes the view when
							// it reaches 1.
							if ( o.LifeTime > 0 ) {
								if ( LifeTimeSeconds == 0 ) LifeTimeSeconds = o.LifeTime;
								
								if ( LifeTimeSeconds <= 1 ) {
									setParentMessage(1015);
									PollStreamingFlag = false;
									finish();
									return;
								}else 
									LifeTimeSeconds--;

							}
							
							if ( o.NATT_EN ) {
																
								if ( FirstDrawFlag ) {
									// Connection type 48 before the first frame: after 3 polls the
									// next try uses connection type 1.
									if ( o.NATT_CONNECT_OK_TYPE == 48 ) { 
										LOG("type: "+o.NATT_CONNECT_OK_TYPE + ", nNattWaitCnt = " + nNattWaitCnt);
										nNattWaitCnt--;
										if ( nNattWaitCnt == 0 ) {
											o.NATT_TRY_CONNECTION_TYPE = 1;
										}
									}
								}
								
								// Any pending NATT event is passed to the activity as 1013.
								if ( LiveViewMobile.nattEvent != 0 ) {
									setParentMessage(1013);
								}
								
								// Type 50 shows the shared remaining time minus the polls since it
								// last changed. Example: 600 reported and unchanged for 5 polls
								// shows the time for 595.
								if ( o.NATT_CONNECT_OK_TYPE == 50) { 
									if ( tmpNattCurrentRemainingTime != LiveViewMobile.nattCurrentRemainingTime ) {
										tmpNattCurrentRemainingTime = LiveViewMobile.nattCurrentRemainingTime;
										tmpRemaining = 0;
									}
									else 
										tmpRemaining += 1;
									
									CloudRemainTime = PelmetraLib.GetTimeStr(tmpNattCurrentRemainingTime - tmpRemaining);
									
								}
								else if ( o.co.IsBuddy && !BuddyInfinityTime ) {
									// Buddy sessions over NATT count down here and close at 0.
									LOG(TypeDefine.LL.I, "BuddyRemainingTime = " + BuddyRemainingTime);
									if ( BuddyRemainingTime < 1 ) {
										LOG(TypeDefine.LL.W, "Time's up!!!!");
										setParentMessage(1015);
										PollStreamingFlag = false;
										finish();
										return;
									}
									CloudRemainTime = PelmetraLib.GetTimeStr(BuddyRemainingTime--);
								}
							}
							else if ( o.IsCloud && o.co.IsBuddy && !BuddyInfinityTime ) {
								// Buddy cloud sessions without NATT count down the same way.
								LOG(TypeDefine.LL.I, "BuddyRemainingTime = " + BuddyRemainingTime);
								if ( BuddyRemainingTime < 1 ) {
									LOG(TypeDefine.LL.W, "Time's up!!!!");
									setParentMessage(1015);
									PollStreamingFlag = false;
									finish();
									return;
								}
								CloudRemainTime = PelmetraLib.GetTimeStr(BuddyRemainingTime--);
							}
							
							Thread.sleep(sleepT);
							
						} 
					} catch (Exception e) {
						LOG(TypeDefine.LL.E, e.getMessage());
					}

				} 
			});
			t.start();

			return null;
		}
	}

	/**
	 * Runs the logout steps on a worker thread. It waits up to 2 s (20 x 100 ms) for a first
	 * native message, posts logout (1), waits up to 400 ms for code -6 or -7, adds 200 ms unless
	 * -7 came, then posts release (2).
	 */
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... arg) {
			LOG(TypeDefine.LL.V, "DDD => logoutLivecTask() new Thread()");
			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					try {                     
						
						LOG(TypeDefine.LL.V, "DDD => logoutLivecTask() mMsg="+mMsg);
						
						int sleeptimes = 20;
						while ( mMsg == 255
								&& sleeptimes > 0 ) {
							Thread.sleep(100);
							sleeptimes--;
							LOG(TypeDefine.LL.V, "DDD => logoutLivecTask() Thread.sleep(100); -->"+sleeptimes);
						} 						
						
						LOG(TypeDefine.LL.V, "DDD => LiveLogoutHandler.sendEmptyMessage(1);");
						LiveLogoutHandler.sendEmptyMessage(1);

						sleeptimes = 20;  
						while ( mMsg != -6
								&& mMsg != -7 
								&& sleeptimes > 0		        		
								) {
							Thread.sleep(20);
							sleeptimes--;
						} 
						if ( mMsg != -7  ) Thread.sleep(200);
						
						LOG(TypeDefine.LL.V, "DDD => LiveLogoutHandler.sendEmptyMessage(2);");
						LiveLogoutHandler.sendEmptyMessage(2);

					} catch (Exception e) {	e.getStackTrace(); } 
				} 
			});
			t.start();

			return null;
		}
	}
	
	/**
	 * Sends a tap point. Cuts get a fake OK reply and guests GUEST. IP cameras and NVR channels
	 * use PTZ.cgi with the panel size, switching to e-PTZ info when it is on and adding zoom_max
	 * for index 1 with DPTZ on. DVRs send a serial hot point string with the channel's device id.
	 */
	private class SetHotPointTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... arg) {

			if ( CurrentCH  > o.VideoChNum )
				return "0\nOK\n";    
				
			if ( o.GuestFlag ) { 
				return "GUEST";
			}
			
			try {
				String uriAPI;  
				String strResult; 
				String hotPointStr;
				
				int X = parent.HotPointX;
				int Y = parent.HotPointY;
				int panelWidth = parent.PanelWidth;
				int panelHeight = parent.PanelHeight;

				String serverRoot = "http://" + o.URI + "/cgi-bin/user/"; 
				if ( o.IsIPCam || o.IsGoNvr ) {
					
					hotPointStr = "&Resolution="+ parent.PanelWidth + "x" + parent.PanelHeight;
					int ch = CurrentCH-1;	    	
					String tmp = "coordinates";	   

					if ( o.myPtzEPTZ[ch] && parent.ePTZ_On ) {
						tmp = "eptz";
					}
					
					uriAPI = serverRoot + "PTZ.cgi?action=set&info=" + tmp + "&PointX=" + X + "&PointY=" + Y + hotPointStr;
					
					if ( arg[0] == 1 ) { 
						if ( o.myPtzDPTZ && o.myPtzDPTZOn ) {
							uriAPI = uriAPI + "&preset_type=zoom_max";
						}
					} 

					// With e-PTZ on, the source size is added; NVR channels also send ROI_MOBILE.
					if ( o.myPtzEPTZ[ch] && parent.ePTZ_On ) {
						uriAPI = uriAPI +  "&ROI=1&eptz="+ getEPTZSource();
						if ( o.IsGoNvr ) { 
							uriAPI = uriAPI +  "&Resolution=ROI_MOBILE";
						}
					}						 
					
					// The profile the stream is using takes over the stored one before it is sent.
					if (LiveViewMobile_Live.this.mLiveLib.profileIndex > 0) {
						LiveViewMobile_Live.this.o.IpcamProfileUse = LiveViewMobile_Live.this.mLiveLib.profileIndex;
					}  
					if ( o.IsGoNvr ) { 
						uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
					}
					if ( o.IsIpcamProfile ) {
						uriAPI += "&Profile=" + o.IpcamProfileUse; 
					} 
					
				} else {  
					uriAPI = serverRoot + "Serial.cgi?";
					hotPointStr = PelmetraLib.getDvrPtzHotPointStr(X, Y, panelWidth, panelHeight, o.myDvrDeviceId[CurrentCH-1] ); 
					uriAPI += "action=write&device=SLAVE&channel=" + CurrentCH + "&data=" + hotPointStr;
				}
				
				LOG(TypeDefine.LL.V, "SetHotPointTask uriAPI="+uriAPI);
				strResult = PelmetraLib.GetHttpResponse( uriAPI, o.LoginAuth, o );				
				
				return strResult;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			LOG(TypeDefine.LL.I, "SetHotPointTask strResult=" + result);  
 
			// An OK reply is still checked for an error text. A 200 reply without OK is checked
			// the same way, 403 shows a user-level error, and other statuses show the HTTP error.
			if ( result != null && result.toUpperCase().contains("OK") ) {					
				PelmetraLib.isErr(parent, result);
			} else if ( result != null && result.equals("GUEST") ) {  
				LoginErrorHandle(R.string.errCommand, parent.getString(R.string.errInvalidUserLevel) );	        	
			} else if ( o.iCGIRetCode == 403 ) {	
				PelmetraLib.toastShow(parent, parent.getString(R.string.errInvalidUserLevel), 1);
			} else if ( o.iCGIRetCode == 200 ) {
				if ( result != null )
					PelmetraLib.isErr(mContext, result);	
			} else {
				PelmetraLib.showToastHttpErr(parent, o);	    		
			}			
		}
	}

	/**
	 * Sends o.myPtzDPTZOn as the new DPTZ state, per profile when profiles are used. A failed or
	 * error reply flips it back and refreshes the buttons.
	 */
	private class SetDPTZTask extends AsyncTask<Integer, Integer, String> {

		int CH = 1;
		
		@Override
		protected String doInBackground(Integer... arg) {
			CH = arg[0];
			
			String strDptz;
			if ( o.myPtzDPTZOn ) {
				strDptz = "ON";
			} else {
				strDptz = "OFF";
			}
			String uriAPI = "http://" + o.URI + "/cgi-bin/"; 
			if ( o.IsIPCam || o.IsGoNvr  ) {				
				uriAPI += "user/Config.cgi?action=set";
				
				if (LiveViewMobile_Live.this.mLiveLib.profileIndex > 0) {
					LiveViewMobile_Live.this.o.IpcamProfileUse = LiveViewMobile_Live.this.mLiveLib.profileIndex;
				} 
				
				if ( o.IsIpcamProfile  ) { 
					uriAPI += "&Media.Profiles.Profile" + o.IpcamProfileUse + ".DPTZ=" + strDptz;
				} else {
					uriAPI += "&Camera.DPTZ=" + strDptz;
				}

				if (o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, CH);
				} else {					
					if ( o.IsIpcamProfile ) {
						uriAPI += "&profile=" + o.IpcamProfileUse; 
					}
				}	
			}	
			
			LOG(TypeDefine.LL.V, "SetDPTZTask -> "+uriAPI);			
			return PelmetraLib.GetHttpResponse( uriAPI, o.LoginAuth, o );
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "strResult = " + strResult);  
			
			if ( strResult == null || PelmetraLib.isErr(parent, strResult) ) { 				
				o.myPtzDPTZOn = !o.myPtzDPTZOn; 
				parent.showDPTZ_Btns();
			}
		}
	}	
	
	private class GetFaceDetectTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			// Guests get the user-level error instead of a query.
			if(o.GuestFlag) return "GUEST";
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.FaceDetect.*";
	    	if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
	    	LOG(LL.V, "GetFaceDetectTask " + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
			if(strResult == null) return;
			if(strResult.equals("GUEST")){
	    		LoginErrorHandle(R.string.errCommand, parent.getString(R.string.errInvalidUserLevel));
	    		return;
	    	}
	    	if(PelmetraLib.isErr(parent, strResult)) return;
	    	
	    	// Request the opposite of the current face detection state
	    	int FaceDetectEn = PelmetraLib.getCgiVal(strResult, "FaceDetect.Enabled=").equals("ENABLE")?0:1;
	    	LOG(LL.V, "FaceDetectEn=" + FaceDetectEn);
	    	setFaceDetectTask = new SetFaceDetectTask();
			PelmetraLib.executeAsyncTask(setFaceDetectTask, FaceDetectEn);
			// Turning detection on also turns DPTZ off locally.
			if(FaceDetectEn == 1 && o.myPtzDPTZ && o.myPtzDPTZOn){
				o.myPtzDPTZOn = false;
				parent.showDPTZ_Btns();
			}
		}
	}
	
	// IR control
	private class SetIRControlTask extends AsyncTask<Integer, Integer, String>{
		/**
		 * Sends IR value 0 when the channel is currently AUTO and 2 otherwise. A failed or error
		 * reply inverts the local flag.
		 */
		int CH=1;
		@Override
		protected String doInBackground(Integer... params) {
			CH = params[0];
			try{
				String action = o.myPtzIRControlOn[CH - 1] ? "0" : "2";
				String uriAPI= "http://" + o.URI + "/cgi-bin/";
				if(o.IsIPCam || o.IsGoNvr){
					uriAPI += "user/Config.cgi?action=set&Camera.General.IRControl.Value=" + action;
					if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
				}
				else uriAPI += "supervisor/DVR.cgi?action=avk&command=set&channel=" + CH + "&name=IRControl&value=" + action;
				LOG(LL.V, "uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			}catch(Exception e){return null;}
		}

		protected void onPostExecute(String strResult) {
			LOG(LL.I, "strResult=" + strResult);
			try{
				if(strResult ==null || PelmetraLib.isErr(parent, strResult)) o.myPtzIRControlOn[CH - 1] = !o.myPtzIRControlOn[CH - 1];
			}catch(Exception e){}
		}
	}
	// IR Intensity
	private class GetIRIntensityTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
			if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			LOG(LL.V, "GetIRIntensityTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetIRIntensityTask => " + strResult);
			if(strResult == null) return;
        	String IRIntensity = PelmetraLib.getCgiVal(strResult, "IRIntensity=");
			if(IRIntensity.equals("")) return;
			try{
				String IRControl = PelmetraLib.getCgiVal(strResult, "IRControl=");
				// IRControl OFF reads as intensity 0.
				o.IRIntensityValue = IRControl.equals("OFF")?0:Integer.parseInt(IRIntensity);
				parent.updateIRIntensityBtn();
			}catch(Exception e){}
		}
	}
	private class SetIRIntensityTask extends AsyncTask<Integer, Integer, String>{
		int level = 0;
		@Override
		protected String doInBackground(Integer... params) {
			level = params[0];
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";
			// Level 0 sends IRControl value 2; other levels send value 0 together with the
			// intensity. Success stores the level and marks IR on for levels above 0.
			if(level == 0) uriAPI += "&Camera.General.IRControl.Value=2";
			else uriAPI += "&Camera.General.IRControl.Value=0&Camera.General.IRIntensity.Value=" + level;
			if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			LOG(LL.V, "level=" + level +", uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetIRIntensityTask(" + level + ") => " + strResult);
			if(strResult == null || PelmetraLib.isErr(parent, strResult)) return;
			o.IRIntensityValue = level;
			try{
				o.myPtzIRControlOn[CurrentCH - 1] = (level == 0)?false:true;
			}catch(Exception e){}
			parent.updateIRIntensityBtn();
		}
	}
	
	/**
	 * Sends the relay query built by the panel; the reply is only logged.
	 */
	private class SetRelayButtonCmdTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
	    	String uriAPI = "http://" + o.URI + "/cgi-bin/user/IO.cgi?action=set" + params[0];
	    	LOG(LL.V, "SetRelayButtonCmdTask uriAPI=" + uriAPI);
	        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetRelayButtonCmdTask => " + strResult);
		}
	}
	
	private class GetPushByChannelTask extends AsyncTask<Integer, Integer, String>{
		String NVR = "NVR";
		@Override
		protected String doInBackground(Integer... params) {
			if(o.IsNVR == false) NVR = "DVR";
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=" + NVR + ".Detection.*";
			LOG(LL.V, "GetPushByChannelTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetPushByChannelTask => " + strResult);
			if(strResult == null) return;
			// Reads GuardEnable for at most PushNotifyMaxChannel channels. Channels without the
			// key are skipped, so the dialog gets only the reported ones, in order.
			int CHs = Math.min(o.VideoChNum, PushNotifyMaxChannel);
			boolean[] pushArr = new boolean[CHs];
        	int index = 0;
			for(int ch = 1; ch <= CHs; ch++){
				String notifyEn = PelmetraLib.getCgiVal(strResult, NVR + ".Detection.CH" + ch + ".GuardEnable=");
				if(notifyEn.equals("")) continue;
				pushArr[index++] = notifyEn.equals("ON");
			}
			if(index < 0) return;
			boolean[] result = new boolean[index];
			System.arraycopy(pushArr, 0, result, 0, index);
			parent.showPushByChannelDialog(result);
		}
	}
	
	// system log
	private class GetHddExtraInfoTask extends AsyncTask<Integer, Integer, String>{
		/**
		 * Caches the HDD extra info and moves on to physical info or the log; an error reply is
		 * shown in the log dialog.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/NVR.cgi?action=get&command=hdd_extra_info";
			LOG(LL.V, "GetHddExtraInfoTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
        	LOG(LL.I, "GetHddExtraInfoTask => " + strResult);
			if(strResult != null && !PelmetraLib.isErrNoToast(strResult)){
				parent.saveHddExtraInfo(strResult);
				if(LiveViewMobileUI.HddPhysicalInfoMap == null) PelmetraLib.executeAsyncTask(new GetHddPhysicalInfoTask(), 0);
				else PelmetraLib.executeAsyncTask(new GetSystemLogTask(), 0);
			}
			else parent.showSystemLogDialog(strResult);
		}
	}
	
	/**
	 * Caches the HDD physical info, then reads the log.
	 */
	private class GetHddPhysicalInfoTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/NVR.cgi?action=get&command=hdd_physical_info";
			LOG(LL.V, "GetHddPhysicalInfoTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
        	LOG(LL.I, "GetHddPhysicalInfoTask => " + strResult);
			if(strResult != null && !PelmetraLib.isErrNoToast(strResult)){
				parent.saveHddPhysicalInfo(strResult);
				PelmetraLib.executeAsyncTask(new GetSystemLogTask(), 0);
			}
			else parent.showSystemLogDialog(strResult);
		}
	}
	
	private class GetSystemLogTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			// Asks for 18 entries, the latest or the page before.
			String command = mLatestFlag?"latest":"backward";
			String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/Log.cgi?action=query&type=event_log&command=" + command + "&log_type=ALL&log_num=18";
			LOG(LL.V, "GetSystemLogTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
        	LOG(LL.I, "GetSystemLogTask => " + strResult);
			parent.showSystemLogDialog(strResult);
		}
	}
	
	private class SetAlarmOutTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/IO.cgi?action=set&command=output&number=1&value=" + params[0];
			// DVR channels add the channel and the configured duration; NVR channels add the
			// redirect path.
			if(o.IsDVR && !o.IsGoNvr) uriAPI += "&ch=" + CurrentCH + "&duration=" + PelmetraLib.pref_alarmout_duration;
			if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			LOG(LL.V, "SetAlarmOutTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetAlarmOutTask strResult=" + strResult);
			// Revert the local state when the command failed
			if(strResult == null || PelmetraLib.isErr(parent, strResult)) o.myAlarmOutOn = !o.myAlarmOutOn;
		}
	}
	
	private class SetLedLevelTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			try{
				int level = params[0];
				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
				uriAPI += "&device=" + "MASTER";
				// The LED level is sent as serial data to the master device.
				uriAPI += "&data=" + PelmetraLib.getLedCmdStr(level);
				if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
				LOG("level=" + level + ", uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			}catch(Exception e){
	        	return null;
	        }
		}
		protected void onPostExecute(String strResult) {
        	LOG(LL.V, "SetLedLevelTask => " + strResult);
        	// A "-86" line in the reply gets its own alert.
        	if(strResult != null && strResult.indexOf("-86\n") != -1) PelmetraLib.showAlertDialogOK(parent, R.string.alert, R.string.func_no_push_on);
        	else if(strResult != null) PelmetraLib.isErr(parent, strResult);
		}
	}
	
	// Shutter
	
	private class GetShutterLevelTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
			if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			LOG(LL.V, "GetShutterLevelTask uriAPI=" + uriAPI);
	        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetShutterLevelTask => " + strResult);
			if(strResult == null) return;
			String shutterLevel = PelmetraLib.getCgiVal(strResult, "ShutterLevel=");
			if(shutterLevel.equals("")) return;
			parent.updateShutterLevelProgress(shutterLevel);
		}
	}
	
	private class SetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			int level = params[0];
			String uri = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
        	// The shutter level is sent as serial data to the master device.
        	String uriAPI = uri + "&device=MASTER&data=" + PelmetraLib.getShutterCmdStr(level);
        	if (o.IsGoNvr) {
        		uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
        	}
			LOG(TypeDefine.LL.V, "SetShutterLevelTask level=" + level + ", uriAPI=" + uriAPI);
        	return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		
        @Override
        protected void onPostExecute(String result) {
        	// A reply containing "-86\n" gets its own alert. Any other non-null reply goes through
        	// PelmetraLib.isErr, and a null reply is ignored.
        	if ((result != null) && (result.indexOf("-86\n") != -1)) {
        		PelmetraLib.showAlertDialogOK(parent, R.string.alert, R.string.func_no_push_on);
        	} else if (result != null) {
        		if (PelmetraLib.isErr(parent, result)) {
        			return;
        		}
        	}
        }
	}
	
	/**
	 * Maps a channel or cut id to a DVR serial command from DVR_COM. Ids at or above the table
	 * size lose 8000 first. Example: with a table shorter than 8020 entries, 8020 becomes 20 and
	 * is used if 20 is within the table. Out-of-range ids send nothing and return an empty string.
	 */
	private class SetDvrChTask extends AsyncTask<Integer, Integer, String> {
		String setCmdStr = "";
		@Override
        protected String doInBackground(Integer... params) {
			if (o.GuestFlag) return "GUEST";
			
			int ch = params[0];
			// channel ids may carry an 8000 offset
			if (ch >= PelmetraLib.DVR_COM.length) {
				ch -= 8000;
			}
			if ((ch >= 1) && (ch<PelmetraLib.DVR_COM.length)) {
				String cmd = PelmetraLib.DVR_COM[ch];
				cmd = "02%20" + cmd + "%2000";
				String uri = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&data=";
				uri = uri + cmd;
				LOG(TypeDefine.LL.V, uri );
				setCmdStr = "Set " + PelmetraLib.DVR_COM_STR[ch];
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} else {
				return "";
			}
		}
		
        @Override
        protected void onPostExecute(String result) {
        	// Success is judged from the static PelmetraLib.iResponseStatusCode, not from the
        	// returned string.
        	if(PelmetraLib.iResponseStatusCode == 200)
    		{
    			if(PelmetraLib.isErr(parent, result))
    				return;	
    			
    			LOG(TypeDefine.LL.V, setCmdStr + " OK.");
    		} 
        	else 
        	{
    			if (result!=null && result.equals("GUEST"))
					LoginErrorHandle(R.string.errCommand, parent.getString(R.string.errInvalidUserLevel));
    			else 
    				PelmetraLib.showToastHttpErr(parent, o);
        	}
        	
        }
	}
	
	/**
	 * Loads the eZum parameters of one DVR channel, keeps an original copy, and refreshes that
	 * channel's PTZ buttons.
	 */
	class DvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
		int ch = 1;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				ch = params[0];
				String authStr = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="+ch+"&ezum=yes";
				LOG(TypeDefine.LL.V, "DvrCapabilityTask uri="+authStr);
				return PelmetraLib.GetHttpResponse(authStr, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "DvrCapabilityTask strResult===>" + strResult + "<======");

			if (strResult!=null && !strResult.equals("")) {
				//parse capability
				String eZumParam = PelmetraLib.getEZumString(strResult, ch);
				o.myEZum[ch-1] = eZumParam;
				o.myEZumOrg[ch-1] = eZumParam;
				
				if ((ch == newCurrentCH) && parent.PtzControlShowFlag) {
					parent.UpdateDvrPtzBtns(ch);
				} else {
					parent.checkPtzControlBtns(ch);
				}
			}
		}
	}
	
	
	
	
	/**
	 * Loads capabilities for the selected NVR channel and drops the reply if the user has moved
	 * on. It rebuilds the bottom bar with view ids, then loads presets when supported, and status.
	 */
	class NvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
		int ch = 1;
		@Override
		protected String doInBackground(Integer... params) {
			try {				
				ch = o.NvrSingleCh;
				String authStr = "http://" + o.URI +"/cgi-bin/nobody/Capability.cgi?action=get&remote=2&operate=redirect&nvr_channel="+ch;
				LOG(TypeDefine.LL.V, "NvrCapabilityTask uri="+authStr);
				return PelmetraLib.GetHttpResponse(authStr, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			
			if (EverLoginOkFlag && !LoginOkFlag) {
				LOG(TypeDefine.LL.W, "NvrCapabilityTask onPostExecute() but login NOT!");
				return;
			}
    
			LOG(TypeDefine.LL.I, "NvrCapabilityTask strResult===>" + strResult + "<======");
			
			// The channel is read in the background, so a change of channel in between is detected
			// here.
			if ((ch != o.NvrSingleCh)|| !NVR_SingleCHFlag) {
				LOG(TypeDefine.LL.W, "NvrCapabilityTask ignore because channel change from " + ch + " to " + o.NvrSingleCh + "  single="+NVR_SingleCHFlag);
				return;
			}

			if (strResult == null || strResult.equals("")) {
				o.BBarBtnDispArr = null;
				parent.setNvrPtzControlBtns(o, ch);
			} else {
				strResult = strResult + "\n";
				
				String videoFormat = PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileFormat=");				
				if (videoFormat != null && !videoFormat.equals("")) {
					o.IsMobileFormat = true;
					o.VideoFormat = videoFormat.toLowerCase(Locale.getDefault());
				}
				if (o.VideoFormat.equals("h.264")) o.VideoFormat ="h264";

				boolean isSuperUser = false;
				
				try {
					String videoFilter = PelmetraLib.getCgiValWithDefault(strResult, "Capability.PushVideo.Method=", "Redirect");
					o.NewPushMethod = videoFilter.equals("Direct") ? true : false;
					
					//MobileResolution=QVGA/MPEG4,QVGA/H.264
					String sep = PelmetraLib.getCgiVal(strResult, "MobileResolution=");
					o.SepMobileResolutionFlag =  sep.equals("") ? false : true;
					if (o.SepMobileResolutionFlag) {
						
						o.QVGA_VideoFormat = sep.indexOf("QVGA/MPEG4") != -1 ? "mpeg4" : "h264";
						o.VGA_VideoFormat = sep.indexOf(",VGA/MPEG4") != -1 ? "mpeg4" : "h264";
					}
					
					PelmetraLib.getCgiValWithDefault(strResult, "Device=", "DVR");
					String user = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=", "GUEST");
					isSuperUser = PelmetraLib.IsSupervisor(user);
					
					// myCH is the zero-based channel.
					int myCH = (o.NvrSingleCh-1);					
					String peripherals = PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
					if (o.IsVideoServer) peripherals = PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH1=");
					
					if (o.myDvrPtzFlag != null)	{
						o.myDvrPtzFlag[myCH] = isPtzDevice(peripherals, myCH);
						LOG(TypeDefine.LL.V, "myDvrPtzFlag[" + myCH + "]=" + o.myDvrPtzFlag[myCH] + ", ptz=" + peripherals);				
					}
					
					peripherals = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
					LOG("Peripheral=" + peripherals);
					
					LOG("chId="+myCH);
					LOG("o.myPtzIRControl[chId]="+o.myPtzIRControl[myCH]);
					o.myPtzIRControl[myCH] = (peripherals.indexOf("IRControl") != -1) && isSuperUser;
				
					String functions = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
					o.myAlarmOut = (functions.indexOf("AlarmOutManual") != -1) && !o.GuestFlag;
					// Recording support here needs supervisor level on that channel.
					o.myRecord[myCH] = (functions.indexOf("Record") != -1) && isSuperUser;
					String camera = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
					o.mySlowShutter = (camera.indexOf("SlowShutter") != -1) && !o.GuestFlag;
					o.myLED = (peripherals.indexOf("LED") != -1) && !o.GuestFlag;
					// The microphone is never offered on NVR channels.
					o.myMic = (peripherals.indexOf("AudioOut") != -1) && !o.GuestFlag && !o.IsGoNvr;
					o.AudioHelfDuplex = true;						
					
					PelmetraLib.updateCapInfoByCh(strResult, o, o.NvrSingleCh, "IPCAM");

				} catch (Exception e) {
					LOG(TypeDefine.LL.E, "Capability parse error => " + e.toString());
				}
				
				String strMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");

				if (strMobileIcon == null || strMobileIcon.equals("")) {
					o.BBarBtnDispArr = null;
				} else {
					try {
						LOG(TypeDefine.LL.V, "MobileIcon=" + strMobileIcon);
						
						if (strMobileIcon.indexOf("ShutterLevel") != -1) {
							strMobileIcon = strMobileIcon.replace(",S-", "");
							strMobileIcon = strMobileIcon.replace(",S+", "");
						}
						
						
						// Flags that the icon list controls are cleared first, so only listed
						// icons enable them.
						int i;
						o.SupportPreset = false;
						o.myIRIntensity = false;
						o.IsIpcamProfile = false;
						o.myQuickPtzOn = false;
						
						String[] MobileIcon = strMobileIcon.split(",");	// Capability.Mobile.Icon=Record,Preset,Z-,Z+,LED,IRIntensity
						int[] tmpArr = new int[MobileIcon.length];
						int pos = 0;
						for (i = 0; i < MobileIcon.length; i++) {
							if (MobileIcon[i].equals("Record")) {
								tmpArr[pos++] = R.id.P_record;
							} else if (MobileIcon[i].equals("Preset")) {
								tmpArr[pos++] = R.id.P_preset;
								o.SupportPreset = !o.GuestFlag;
							} else if (MobileIcon[i].equals("AutoPan")) {
								tmpArr[pos++] = R.id.P_autopan;
							} else if (MobileIcon[i].equals("Z-")) {
								tmpArr[pos++] = R.id.P_minus;
							} else if (MobileIcon[i].equals("Z+")) {
								tmpArr[pos++] = R.id.P_plus;
							} else if (MobileIcon[i].equals("LED")) {
								tmpArr[pos++] = R.id.P_led;
							} else if (MobileIcon[i].equals("IRControl")) {
								tmpArr[pos++] = R.id.P_IR;
							} else if (MobileIcon[i].equals("IRIntensity")) {
								o.myIRIntensity= true;
							} else if (MobileIcon[i].equals("S-")) {
								tmpArr[pos++] = R.id.P_shutter_M;
							} else if (MobileIcon[i].equals("S+")) {
								tmpArr[pos++] = R.id.P_shutter_P;
							} else if (MobileIcon[i].equals("ShutterLevel")) {
								tmpArr[pos++] = R.id.P_shutter;
							} else if (MobileIcon[i].equals("AudioOut")) {
								o.IPCAMMobileIconAudioOut= true;
							} else if (MobileIcon[i].equals("AlarmOut")) {								
								tmpArr[pos++] = R.id.P_alarm_out;								
							} else if (MobileIcon[i].equals("FaceDetect")) {
								tmpArr[pos++] = R.id.P_face_detect;														
							} else if (MobileIcon[i].equals("VAFR")) {
								tmpArr[pos++] = R.id.P_vafr;
							} else if (MobileIcon[i].equals("SZ")) {
								tmpArr[pos++] = R.id.P_SZ;
							} else if (MobileIcon[i].equals("AutoTracking")) {
								tmpArr[pos++] = R.id.P_autoTrack;
							} else if (MobileIcon[i].equals("SZ_10")) {
								tmpArr[pos++] = R.id.P_4567;
							} else if (MobileIcon[i].equals("FocusNear")) {
								tmpArr[pos++] = R.id.P_Near;
							} else if (MobileIcon[i].equals("FocusFar")) {
								tmpArr[pos++] = R.id.P_Far;
							} else if (MobileIcon[i].equals("FocusAssist")) {
								tmpArr[pos++] = R.id.P_Assist;
							} else if (MobileIcon[i].equals("DPTZ") || MobileIcon[i].equals("iDPTZ")) {
								tmpArr[pos++] = R.id.P_DPTZ;								
								// iDPTZ also marks the channel as profile-based.
								if (MobileIcon[i].equals("iDPTZ"))
									o.IsIpcamProfile = true;
							}else if (MobileIcon[i].equals("ePTZ")) {
								tmpArr[pos++] = R.id.P_ePTZ;
								parent.ePTZ_On=false;
							}else if (MobileIcon[i].equals("Privacy") && isSuperUser) {
								tmpArr[pos++] = R.id.P_dead_zone;
								o.myPrivacy = true;
							}else if (MobileIcon[i].equals("AutoMove") && !o.GuestFlag) {
								tmpArr[pos++] = R.id.ptz_autoMove;
							} else {
									LOG(TypeDefine.LL.E, "Unknown MobileIcon => " + MobileIcon[i]);
							}
						}
						o.BBarBtnDispArr = new int[pos];
						for (i = 0; i < pos; i++) {
							o.BBarBtnDispArr[i] = tmpArr[i];
							LOG(TypeDefine.LL.I, "MobileIcon tmpArr[" + i + "] => " + tmpArr[i]);
						}
						if (o.myIRIntensity) {
							String IRIE=PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Enhance=", "5");					
							o.IRIntensityEnhance = Integer.parseInt(IRIE, 10);
							String IRIMax=PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Max=", "10");
							o.IRIntensityMax = Integer.parseInt(IRIMax, 10);
							String IRIMin=PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Min=", "1");
							o.IRIntensityMin = Integer.parseInt(IRIMin, 10);
						}
					} catch (Exception e) {
						LOG(TypeDefine.LL.E, "MobileIcon => " + e.toString());
						e.printStackTrace();
					}
				}
				
				parent.setNvrPtzControlBtns(o, ch);
				
				// Presets are loaded only when the icon list offered them; status is always read.
				if (o.SupportPreset) {
					getNvrPresetTask = new GetNvrPresetTask();
			    	PelmetraLib.executeAsyncTask(getNvrPresetTask, 0);
				} 
				
				getNvrStatusTask = new GetNvrStatusTask();
		    	PelmetraLib.executeAsyncTask(getNvrStatusTask, 0);
				return;
			}
		}
	}

    private class GetOverheadDoorTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... ichNum) {

            String uri = "http://" + o.URI + "/cgi-bin/supervisor/OverheadDoor.cgi?action=list";
            LOG(LL.V, "GetOverheadDoorTask uriAPI=" + uri);
            return PelmetraLib.GetHttpResponseUTF8(uri, o.LoginAuth, o);
        }
        protected void onPostExecute(String result)
        {
            LOG(LL.I, "GetOverheadDoorTask => " + result);
            // A valid reply enables the door feature and builds its panels; completion of the
            // login info follows in every case.
            if(result!=null) {
                if(!PelmetraLib.isErrNoToast(result)) {
                    o.IsSupportOverHeadDoor = true;
                    mDoorResult = result;
                    parent.checkPtzControlBtns(CurrentCH);
                    parent.initUoiControlBtnPanel(result);
                }
            }
            afterGotLoginInfo();
        }
    }

    private class GetListRiseTechTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... ichNum) {



            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Notification.RiseTech.Device.*";
                LOG(LL.V, "GetListRiseTechTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }

        }

        protected void onPostExecute(String result) {
            String cgi = "";
            String cgicompare="";
            LOG(LL.I, "GetListRiseTechTask tmpResult=" + result);
            if (result != null) {
                if (!PelmetraLib.isErr(parent, result)) {
                    cgi = "Notification.RiseTech.Device.Enable=";
                    cgicompare=PelmetraLib.getCgiValWithDefault( result, cgi, "");
                    // ON enables the notification switch; other values disable it.
                    o.isRisetechSecurityEnable = cgicompare.equals("ON")? true: false;

                }
            }
        }
    }

    private class SetConfigTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... cgi) {

            try {
                String IsValid = cgi[0];
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set&" + IsValid;
                LOG(LL.V, "SetConfigTask uri=" + uri);
                // Spaces are encoded as %20 before sending.
                uri = uri.replace(" ", "%20");
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }

        }

        protected void onPostExecute(String result) {
            LOG(LL.I, "SetConfigTask tmpResult=" + result);
            if (result != null) {
                if (!PelmetraLib.isErr(parent, result)) {
                    // The callback gets whether the reply contains "ok".
                    riseCallBack.onSaved(result.toLowerCase().contains("ok"));

                }
            }
        }
    }

    /**
     * Reads CmdId and an optional StopCount from the "&" command string, maps the id to a lite IPC
     * PTZ command, and posts it as XML; presets go to PresetList and the rest to setPTZCmd. On
     * 200, StopCount minus 1 stops follow every 50 ms. Example: "CmdId=24&StopCount=3" sends left,
     * then two stops.
     */
    private class SetPelmetraLiteCmdTask extends AsyncTask<String, String, String> {
        String uriAPI = "";
        String command = "";
        String params0 = "";
        String sendCGI = "setPTZCmd";
        int CmdId = -1;
        int stopCount = 0;
        int stopInterval = 50;

        @Override
        protected String doInBackground(String... urls) {
            try {
                params0 = urls[0];
                CmdId = Integer.parseInt(PelmetraLib.getParameter(params0, "CmdId", "&"));
                switch (CmdId) {
                    case 0:
                        command = "zoomtele";
                        break;
                    case 1:
                        command = "zoomwide";
                        break;
                    case 2:
                        command = "FocusNearAutoOff";
                        break;
                    case 3:
                        command = "FocusFarAutoOff";
                        break;
                    case 24:
                        command = "left";
                        break;
                    case 25:
                        command = "right";
                        break;
                    case 26:
                        command = "up";
                        break;
                    case 27:
                        command = "down";
                        break;
                    case 28:
                        command = "stop";
                        break;
                    case 37:
                        command = "IrisOpenAutoOff";
                        break;
                    case 38:
                        command = "IrisCloseAutoOff";
                        break;
                    case 39:
                        command = "callpreset";
                        sendCGI = "PresetList";
                        break;
                    case 40:
                        command = "setpreset";
                        sendCGI = "PresetList";
                        break;
                    case 41:
                        command = "clearpreset";
                        sendCGI = "PresetList";
                        break;
                }
                String tmpCount = PelmetraLib.getParameter(params0, "StopCount", "&");
                if( ! tmpCount.equals("") ) stopCount = Integer.parseInt(tmpCount) - 1;

                uriAPI = "http://" + o.URI + "/" + sendCGI;
                LOG("SetPelmetraLiteCmdTask -> uriAPI = " + uriAPI + ", params0 = " + params0 + ", command = " + command + ", stopCount = " + stopCount );
                return PelmetraLib.GetHttpXMLResponse(uriAPI, PelmetraLib.doPelmetraLiteAction(o, command, params0), o);

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            try {
                int iResponseCode = o.iCGIRetCode;
                LOG("SetPelmetraLiteCmdTask -> iResponseCode = " + iResponseCode + ", strResult = " + strResult);
                // Stops are sent only after a successful command.
                if (iResponseCode == 200) {
                    // send the remaining stop commands after a successful move
                    if( stopCount > 0 ) SetPelmetraLiteCmdStop( stopCount, stopInterval );
                }
            } catch (Exception e) {
            }
        }
    }
}

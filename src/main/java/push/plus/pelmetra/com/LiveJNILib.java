package push.plus.pelmetra.com;

import java.nio.ByteBuffer;

/**
 * Java side of the native live stream client (liveclientjni) used by the phone, multi-device and
 * tablet live screens. Each login is numbered from 1 (devId + 1). The native side fills the public
 * stream fields below for the frame it is handing on, then calls the methods under "JNI Interface",
 * which pass the event to the screen's Callback with the zero-based devId.
 */
public class LiveJNILib {
	static {
		// Loads the native library when the class is first used, so every native method below is
		// bound before any call.
		System.loadLibrary("liveclientjni");
	}

	/**
	 * Events of the stream client, handed to the screen that built this object.
	 */
	public interface Callback {
		/** Login and connection messages: 0 login ok, -1 login failed, -2 relogin ... */
		void _ShowErrorCBLog(int devId, int iMsg, int iRes);
		void _AlertOverBufferSize(int devId);
		/** The image size or format changed; true when the screen made its bitmaps again. */
		boolean _ResizeImage(int devId, int value);
		/** A video frame is in bitstreamBuf (buflen bytes). */
		void _VideoStreamImage(int devId);
		/** An audio frame is in audiostreamBuf (audioLen bytes). */
		void _AudioStream(int devId);
		void _setWaitIFrame(int devId);
		/** True while the channel is recording, so the client keeps every frame. */
		boolean _recordCH(int devId);
		boolean _isUnsupportImgFmt(int devId);
	}

	public static final int LIVE_MODE_MOBILE = 1;
	public static final int LIVE_MODE_HD = 2;
	public static final int LIVE_MODE_MULTIPLE = 3;

	private Callback mCallback;
	private boolean PASS_ALL = false;

	/* read by the native side */
	public int liveMode;
	public boolean isIndep;
	public int videoChNum;
	public int devNum;		// logins this object serves
	public int maxCh;

	/* stream buffers, set up by InitBuffer */
	public ByteBuffer bitstreamBuf;
	public ByteBuffer audiostreamBuf;

	/* the frame being handed on, filled by the native side */
	public int loginChannel;
	public int subChannel;
	public int buflen;
	public int width;
	public int height;
	public int streamFormat;		// 1: H264, 2: MPEG4, 3: MJPEG, 4: H265
	public int isIFrame;
	public int videoTimeStamp;
	public int imageMode;
	public byte[] bVideoDispCH = new byte[16];	// channels shown in the frame, read by PelmetraLib.getDisplayVideoCH
	public String videoCHStr = "";		// the same as a comma list when rtpCHMode is 2
	public int[][] tmpChWidth;		// last image size of each device's channels, 0 until seen
	public int[][] tmpChHeight;
	public int audioLen;
	public int audioSubChannel;
	public int audioTimeStamp;

	/* device status carried with the stream */
	public int quality;
	public int onlineUser;
	public String serverTime = "";
	public int profileIndex;
	public int rtpCHMode;
	public int videoDisplayCH;
	public int coverCH;
	public int vlossCH;
	public int recordCH;
	public String coverCHStr = "";
	public String vlossCHStr = "";
	public int alarmoutCH;
	public int alarmoutCameraCH;
	public String alarmoutCHStr = "";
	public String alarmoutCameraCHStr = "";
	public int statusMask;
	public int statusValue;
	public int eptzValue;
	public int frameratectrlFlag;
	public int frameratectrlValue;
	public int ipcamInfoFlag;
	public String ipcamInfo = "";
	public int thermalFlag;
	public float thermalMin;
	public float thermalMax;

	/**
	 * One device (phone live view).
	 */
	public LiveJNILib(boolean isIndep, int videoChNum, Callback callback) {
		this.liveMode = LIVE_MODE_MOBILE;
		this.isIndep = isIndep;
		this.videoChNum = videoChNum;
		this.devNum = 1;
		this.tmpChWidth = new int[1][videoChNum];
		this.tmpChHeight = new int[1][videoChNum];
		this.mCallback = callback;
	}

	/**
	 * A group of devices (multi-device live view), one login each.
	 */
	public LiveJNILib(int devNum, Callback callback) {
		this.liveMode = LIVE_MODE_MULTIPLE;
		this.devNum = devNum;
		this.tmpChWidth = new int[devNum][1];
		this.tmpChHeight = new int[devNum][1];
		this.mCallback = callback;
	}

	/**
	 * The tablet grid: devNum logins of up to maxCh channels each.
	 */
	public LiveJNILib(boolean hdMode, Callback callback, int devNum, int maxCh) {
		this.liveMode = hdMode ? LIVE_MODE_HD : LIVE_MODE_MOBILE;
		this.devNum = devNum;
		this.maxCh = maxCh;
		this.tmpChWidth = new int[devNum][maxCh];
		this.tmpChHeight = new int[devNum][maxCh];
		this.mCallback = callback;
	}

	/*native interface*/
	public native void InitBuffer(String param);
	public native void SetCache(int cache);
	public native int Login(int loginId, String user, String password, String url, String paraMode, int chMode, int serverId, int rtspProtocol, String loginParams, int cacheSize);
	public native void Logout(int loginId, int reason);
	public native void Exit();
	public native void SetParameter(int loginId, String param);
	public native void ClearTempImgSize(int devId);

	/* channel and split for one device */
	public native void SetDvrNewCh(int ch);
	public native void SetNvrSingleCh(int devId, int ch);
	public native void SetNvrAudioCh(int devId, int ch);
	public native void SetCutBase(int devId, int cutBase);
	public native void SetCutPanel(int devId, int cutPanel);

	/* tablet grid */
	public native void SetHdDeviceInfo(int devId, boolean isIndep, int videoChNum, int singleCh, int cutBase, int cutPanel);
	public native void SetHdSingleCh(int singleCh);
	public native void SetHdAudioCh(int dev);
	public native void SetHdCutBase(int cutBase);
	public native void SetHdCutPanel(int cutPanel);

	/* multi-device group */
	public native void SetMultiDevSingleCh(int singleCh);
	public native void SetMultiDevAudioCh(int ch);
	public native void SetMultiDevCutBase(int cutBase);
	public native void SetMultiDevCutPanel(int cutPanel);
	public native void SetMultiDevIsCombo(boolean[] isCombo);
	public native void SetMultiDevComboCh(int[][] comboCh);

	/**
	 * Setting this to true makes the resize, video and audio callbacks return at once, so no frame
	 * reaches a screen that is tearing down.
	 */
	public void SetPassAll(boolean b) {
		PASS_ALL = b;
	}

	//JNI Interface
	public void ShowErrorCBLog(int devId, int iMsg, int iRes) {
		mCallback._ShowErrorCBLog(devId, iMsg, iRes);
	}

	public void AlertOverBufferSize(int devId) {
		mCallback._AlertOverBufferSize(devId);
	}

	public boolean ResizeImage(int devId, int value) {
		if (PASS_ALL)
			return false;
		return mCallback._ResizeImage(devId, value);
	}

	public void VideoStreamImage(int devId) {
		if (PASS_ALL)
			return;
		mCallback._VideoStreamImage(devId);
	}

	public void AudioStream(int devId) {
		if (PASS_ALL)
			return;
		mCallback._AudioStream(devId);
	}

	public void setWaitIFrame(int devId) {
		mCallback._setWaitIFrame(devId);
	}

	public boolean RecordCH(int devId) {
		return mCallback._recordCH(devId);
	}

	public boolean isUnsupportImgFmt(int devId) {
		return mCallback._isUnsupportImgFmt(devId);
	}
}

package push.plus.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelmetra.playback.PlaybackCgi;

import java.nio.ByteBuffer;

import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.PlaybackHd;
import push.lite.pelmetra.com.TypeDefine;

/**
 * Java side of the native RTSP playback library, which plays a recorder's records over its
 * RTSP playback path. Loading the class loads rtsp_pb_jni, so every native method below needs that
 * library present. Play commands are text: "play", "pause", "ff", "rew", "seek\nyear:..." and
 * "source\nsource:pc|record". The callbacks under "JNI Interface" keep the last frame of each
 * channel in bitmapNVR and route frames, audio, the play time and the play status to the screen
 * that created this object (a PlaybackCgi, or the tablet's PlaybackHd).
 */
public class PBRtspLib implements TypeDefine {
	static
	{
		System.loadLibrary("rtsp_pb_jni");
	}

	/**
	 * False from a login until that session has logged out again. A new playback waits for it,
	 * since the recorder serves one playback session at a time.
	 */
	public static boolean LogOutOkFlag = true;

	/** The last frame of each channel; channel 1 is at index 0. */
	public Bitmap[] bitmapNVR = new Bitmap[64];

	/*read by the native side at login*/
	public String chIPaddress;
	public int wPort;
	public String chUsername;
	public String chPassword;
	/*set by the native side*/
	public int nStreamFormat = 0;   // video format of the stream once logged in (1: H264, 4: H265)

	private int nAudioChannel = 0;
	private boolean AudioOn = false;
	private String stCurrentTime = "";
	private boolean LoginOk = false;
	private boolean HasLoginResponse = true;
	private boolean FirstFrame = true;
	/**
	 * When true, the frame, audio and status callbacks return at once without touching any
	 * parent.
	 */
	private boolean PASS_ALL = false;

	private PlaybackCgi parent_cgi;
	private PlaybackHd parent_hd;

	/*native interface*/
	private native int RTSP_Init();
	private native int RTSP_Deinit();
	private native int RTSP_Login(String channels, String startTime);
	private native int RTSP_Logout();
	private native int RTSP_SetChannels(String channels, int highResolution);
	private native int RTSP_Command(String command);
	private native int RTSP_SetAudio(int on, int channel);

	/**
	 * context is the screen that gets the callbacks; any other context leaves every callback
	 * with no parent. The login goes to liveOO's address with its account.
	 */
	public PBRtspLib(Context context, LiveOO liveOO) {
		if (context instanceof PlaybackCgi)
			parent_cgi = (PlaybackCgi) context;
		else if (context instanceof PlaybackHd)
			parent_hd = (PlaybackHd) context;
		chIPaddress = liveOO.IP;
		try {
			wPort = Integer.parseInt(liveOO.Port);
		} catch (NumberFormatException e) {
			wPort = 80;
		}
		chUsername = liveOO.Username;
		chPassword = liveOO.Password;
	}

	private void LOG(LL ll, String msg) {
		PelmetraLib.LOG(ll, "K_PBRtspLib", msg);
	}

	/** 1 when the library is ready. */
	public int Init() {
		FirstFrame = true;
		return RTSP_Init();
	}

	/**
	 * Logs out when logged in, then releases the library. Returns true when a session was logged
	 * out here.
	 */
	public boolean DeInit() {
		boolean loggedOut = false;
		if (LoginOk) {
			loggedOut = (RTSP_Logout() == 1);
			LoginOk = false;
		}
		RTSP_Deinit();
		HasLoginResponse = true;
		LogOutOkFlag = true;
		return loggedOut;
	}

	/**
	 * Logs in and starts playing the channels ("1" or "1,2,3") from startTime ("YYYYMMDDhhmmss").
	 * 1 means logged in.
	 */
	public int Login(String channels, String startTime) {
		LogOutOkFlag = false;
		HasLoginResponse = false;
		FirstFrame = true;
		int ret = RTSP_Login(channels, startTime);
		LOG(LL.D, "RTSP_Login(" + channels + ", " + startTime + ") -> " + ret);
		LoginOk = (ret == 1);
		HasLoginResponse = true;
		if (!LoginOk)
			LogOutOkFlag = true;
		return ret;
	}

	public boolean IsLoginOk() {
		return LoginOk;
	}

	/** False only while a login waits for the recorder's answer. */
	public boolean IsHasLoginResponse() {
		return HasLoginResponse;
	}

	/** Plays other channels in the session already logged in. */
	public int SetRtspPbCtrl(String channels, int highResolution) {
		FirstFrame = true;
		return RTSP_SetChannels(channels, highResolution);
	}

	public int SetPlayModeStr(String command) {
		return RTSP_Command(command);
	}

	public int GetStreamFormat() {
		return nStreamFormat;
	}

	public int SetAudioOn(boolean on) {
		AudioOn = on;
		return RTSP_SetAudio(on ? 1 : 0, nAudioChannel);
	}

	public int SetAudioChannel(int channel) {
		nAudioChannel = channel;
		return RTSP_SetAudio(AudioOn ? 1 : 0, channel);
	}

	/** Sends the audio state and channel again. */
	public void SetAudioChCmd() {
		RTSP_SetAudio(AudioOn ? 1 : 0, nAudioChannel);
	}

	public int GetAudioChannel() {
		return nAudioChannel;
	}

	/** The play time last shown, "YYYY/MM/DD hh:mm:ss". */
	public String getCurrentTime() {
		return stCurrentTime;
	}

	public void setCurrentTime(String time) {
		stCurrentTime = time;
	}

	public void SetPassAll(boolean b) {
		PASS_ALL = b;
	}

	/*---------------*/
	//JNI Interface
	/** A decoded frame of channel ch (1-based), width x height ARGB_8888 pixels. */
	public void RTSP_GetRawImage(int ch, int width, int height, ByteBuffer buf) {
		if (PASS_ALL)
			return;
		try {
			if (buf == null || ch < 1 || ch > bitmapNVR.length || width < 1 || height < 1) {
				LOG(LL.E, "RTSP_GetRawImage ch=" + ch + ", " + width + "x" + height);
				return;
			}
			buf.rewind();
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bmp.copyPixelsFromBuffer(buf);
			// The screen reads bitmapNVR under the same per-channel lock.
			if (parent_cgi != null) {
				synchronized (parent_cgi.syncChBmp[ch - 1]) {
					bitmapNVR[ch - 1] = bmp;
				}
			} else {
				bitmapNVR[ch - 1] = bmp;
			}

			if (parent_cgi != null) {
				if (FirstFrame) {
					FirstFrame = false;
					parent_cgi._GetFirstFrame();
				}
				parent_cgi._UpdateImage(bmp, ch);
			}
			else if (parent_hd != null && parent_hd.mCgi != null)
				parent_hd.mCgi._UpdateImage(bmp, ch);
			else
				LOG(LL.E, "RTSP_GetRawImage => image cannot display!");
		} catch (Exception ex) {
			LOG(LL.E, "RTSP_GetRawImage ERROR=>" + ex.toString());
		}
	}

	/** len bytes of PCM audio of the chosen audio channel. */
	public void RTSP_GetRawAudio(int bytesPerSec, int len, ByteBuffer buf) {
		if (PASS_ALL)
			return;
		if (buf == null) {
			LOG(LL.E, "audio buf == null!!");
			return;
		}
		buf.position(0);
		if (parent_cgi != null)
			parent_cgi._UpdateAudio(bytesPerSec, len, buf);
		else if (parent_hd != null && parent_hd.mCgi != null)
			parent_hd.mCgi._UpdateAudio(len, buf);
		else
			LOG(LL.E, "RTSP_GetRawAudio => audio cannot play!");
	}

	/**
	 * The play time ("YYYY/MM/DD hh:mm:ss") and status: 1 play, 2..32 forward at that speed,
	 * -2..-32 rewind at that speed.
	 */
	public void RTSP_GetStatus(String time, int status) {
		if (PASS_ALL)
			return;
		if (parent_cgi != null) {
			if (parent_cgi._RtspUpdateTextView(time))
				stCurrentTime = time;
			parent_cgi._RtspUpdatePlayMode(status);
		}
		else {
			stCurrentTime = time;
			if (parent_hd != null && parent_hd.mCgi != null)
				parent_hd.mCgi._UpdateTextView(time);
		}
	}

	/** The recorder's message about covered (hidden) channels. */
	public void RTSP_GetVCoverStatus(String message) {
		if (PASS_ALL)
			return;
		if (parent_cgi != null)
			parent_cgi._RtspUpdateVCoverStatus(message);
	}
}

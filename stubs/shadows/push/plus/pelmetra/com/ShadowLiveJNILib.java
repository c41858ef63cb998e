// Stand-in for the native live stream client (libliveclientjni), which logs in to a recorder's RTSP
// service and hands each frame of the chosen channels to the Java side. Here a login is a session with a
// stand-in recorder (stubs/device, standin.Recorder) at the host:port of the url: a thread fetches each
// channel's picture over HTTP with the login's user and password (as H.264, Video.cgi?codec=h264; an I-frame
// each time) and hands it on through the "JNI Interface" methods, the way the library does: ShowErrorCBLog 0
// (login ok) then -3 (1 video only, 3 video and audio), or -1 with the HTTP code (401 wrong password, 0 no
// answer); ResizeImage when a channel's size is new, then VideoStreamImage for every frame; -2 when the
// recorder stops answering; -6 on Logout. When the url asks for audio ("_ulaw", "audio"), the sound of the
// audio channel (audio_ch of SetParameter, 1 at first, 0 none) comes with each round through AudioStream as
// 16-bit PCM. The recorder's alarm output state rides with each frame (alarmoutCH). Calls without a body here
// (cache, cut base and panel …) change nothing the stand-in sends. ShowErrorCBLog
// gets the login's own number (devId + 1), as the multi-device and tablet callbacks read it; frames get devId.
// In a multi-device group, a login that SetMultiDevIsCombo marks as serving several tiles hands each frame to
// every tile that its row of the SetMultiDevComboCh table gives the frame's channel (the table's row devId holds
// the channel each tile shows, 0 for a tile of another login); any other login's frames go to devId.
package push.plus.pelmetra.com;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.NALUnit;
import org.jcodec.codecs.h264.io.model.NALUnitType;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.Size;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import standin.Recorder;

@DoNotInstrument // it shares its package with the instrumented class it shadows
@Implements(LiveJNILib.class)
public class ShadowLiveJNILib {
	static final int H264 = 1, MJPEG = 3, FRAME_MS = 200, HANDSHAKE_MS = 300;

	@RealObject
	private LiveJNILib lib;
	private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
	private final Map<Integer, Boolean> indep = new ConcurrentHashMap<>();
	private volatile boolean[] isCombo;
	private volatile int[][] comboCh;

	@Implementation
	protected void InitBuffer(String param) {
		lib.bitstreamBuf = ByteBuffer.allocateDirect(1024 * 1024);
		lib.audiostreamBuf = ByteBuffer.allocateDirect(64 * 1024);
	}

	/** Returns 1 once the session is under way; the login's answer comes through ShowErrorCBLog. */
	@Implementation
	protected int Login(int loginId, String user, String password, String url, String paraMode, int chMode,
			int serverId, int rtspProtocol, String loginParams, int cacheSize) {
		Matcher m = Pattern.compile("^[a-z]+://([^/:]+)(?::(\\d+))?(/.*)?$").matcher(url == null ? "" : url);
		if (!m.matches())
			return -1;
		Logout(loginId, 0);
		Session s = new Session(loginId, "http://" + m.group(1) + ":" + (m.group(2) == null ? "80" : m.group(2)),
				user, password);
		s.channels = channels(paraMode);
		s.audio = m.group(3) != null && (m.group(3).contains("ulaw") || m.group(3).contains("audio"));
		if (s.channels.isEmpty()) {
			Matcher ch = Pattern.compile("/ch(\\d+)").matcher(m.group(3) == null ? "" : m.group(3));
			s.channels.add(ch.find() ? Integer.parseInt(ch.group(1)) : 1);
		}
		sessions.put(loginId, s);
		s.thread.start();
		return 1;
	}

	@Implementation
	protected void Logout(int loginId, int reason) {
		Session s = sessions.remove(loginId);
		if (s != null && s.stop())
			lib.ShowErrorCBLog(loginId, -6, 0);
	}

	@Implementation
	protected void Exit() {
		for (Session s : sessions.values())
			s.stop();
		sessions.clear();
	}

	/** "video_ch=1 2 3 4&audio_ch=1…": the channels to send from now on. */
	@Implementation
	protected void SetParameter(int loginId, String param) {
		Session s = sessions.get(loginId);
		for (String p : (param == null ? "" : param).split("&"))
			if (s != null && p.startsWith("video_ch=") && !channels(p.substring(9)).isEmpty())
				s.channels = channels(p.substring(9));
			else if (s != null && p.matches("audio_ch=[0-9]+"))
				s.audioCh = Integer.parseInt(p.substring(9));
	}

	/** A DVR that sends one picture switches it to channel ch. */
	@Implementation
	protected void SetDvrNewCh(int ch) {
		Session s = sessions.get(1);
		if (s != null && ch >= 1 && ch <= lib.videoChNum) {
			List<Integer> one = new ArrayList<>();
			one.add(ch);
			s.channels = one;
		}
	}

	@Implementation
	protected void ClearTempImgSize(int devId) {
		java.util.Arrays.fill(lib.tmpChWidth[devId], 0);
		java.util.Arrays.fill(lib.tmpChHeight[devId], 0);
	}

	@Implementation
	protected void SetHdDeviceInfo(int devId, boolean isIndep, int videoChNum, int singleCh, int cutBase, int cutPanel) {
		indep.put(devId + 1, isIndep);
	}

	/** Which of the group's logins serve several tiles. */
	@Implementation
	protected void SetMultiDevIsCombo(boolean[] isCombo) {
		this.isCombo = isCombo;
	}

	/** The group's table: comboCh[devId][tile] is the channel of login devId that the tile shows. */
	@Implementation
	protected void SetMultiDevComboCh(int[][] comboCh) {
		this.comboCh = comboCh;
	}

	/** The tiles that show channel ch of login devId. */
	List<Integer> tiles(int devId, int ch) {
		List<Integer> tiles = new ArrayList<>();
		boolean[] combo = isCombo;
		int[][] table = comboCh;
		if (combo == null || table == null || devId >= combo.length || !combo[devId] || devId >= table.length)
			tiles.add(devId);
		else
			for (int tile = 0; tile < table[devId].length && tile < lib.tmpChWidth.length; tile++)
				if (table[devId][tile] == ch)
					tiles.add(tile);
		return tiles;
	}

	public static List<Integer> channels(String list) {
		List<Integer> chs = new ArrayList<>();
		for (String c : (list == null ? "" : list).trim().split("[ ,]+"))
			if (c.matches("[0-9]+"))
				chs.add(Integer.parseInt(c));
		return chs;
	}

	/** Width and height from the SPS of an H.264 access unit (Annex B), or null. */
	public static int[] h264Size(byte[] au) {
		for (ByteBuffer nal : H264Utils.splitFrame(ByteBuffer.wrap(au)))
			if (NALUnit.read(nal).type == NALUnitType.SPS) {
				Size size = H264Utils.getPicSize(SeqParameterSet.read(nal));
				return new int[] { size.getWidth(), size.getHeight() };
			}
		return null;
	}

	/** Whether an H.264 access unit holds an IDR slice. */
	static boolean idr(byte[] au) {
		for (ByteBuffer nal : H264Utils.splitFrame(ByteBuffer.wrap(au)))
			if (NALUnit.read(nal).type == NALUnitType.IDR_SLICE)
				return true;
		return false;
	}

	/** Width and height from a JPEG's start-of-frame segment, or null. */
	public static int[] jpegSize(byte[] j) {
		for (int i = 2; i + 8 < j.length; ) {
			if ((j[i] & 0xFF) != 0xFF)
				return null;
			int marker = j[i + 1] & 0xFF, len = (j[i + 2] & 0xFF) << 8 | (j[i + 3] & 0xFF);
			if (marker >= 0xC0 && marker <= 0xC2)
				return new int[] { (j[i + 7] & 0xFF) << 8 | (j[i + 8] & 0xFF), (j[i + 5] & 0xFF) << 8 | (j[i + 6] & 0xFF) };
			i += 2 + len;
		}
		return null;
	}

	/** One login: fetches the channels' pictures in turn and hands them on until stopped. */
	private final class Session implements Runnable {
		final int loginId, port;
		final String base, auth;
		final Thread thread = new Thread(this, "live-client");
		volatile List<Integer> channels;
		volatile boolean running = true, audio;
		volatile int audioCh = 1;

		Session(int loginId, String base, String user, String password) {
			this.loginId = loginId;
			this.base = base;
			this.port = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
			this.auth = "Basic " + Base64.getEncoder().encodeToString(
					((user == null ? "" : user) + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
			thread.setDaemon(true);
		}

		/** Returns whether it was running. */
		boolean stop() {
			boolean was = running;
			running = false;
			thread.interrupt();
			return was;
		}

		public void run() {
			int devId = loginId - 1;
			try {
				Thread.sleep(HANDSHAKE_MS);
				int code = fetch(channels.get(0)) == null ? lastCode : 200;
				if (code != 200) {
					running = false;
					lib.ShowErrorCBLog(loginId, -1, code);
					return;
				}
				lib.ShowErrorCBLog(loginId, 0, 200);
				lib.ShowErrorCBLog(loginId, -3, audio ? 3 : 1);
				while (running) {
					for (int ch : channels) {
						byte[] jpeg = fetch(ch);
						if (!running)
							return;
						if (jpeg == null && lastCode != 404) {
							running = false;
							lib.ShowErrorCBLog(loginId, -2, lastCode);
							return;
						}
						if (jpeg != null)
							hand(devId, ch, jpeg);
					}
					byte[] pcm = audio && audioCh > 0 ? fetch("/cgi-bin/guest/Audio.cgi?action=receive&channel=" + audioCh) : null;
					if (pcm != null && running)
						synchronized (lib) {
							lib.audiostreamBuf.clear();
							lib.audiostreamBuf.put(pcm).position(0);
							lib.audioLen = pcm.length;
							lib.audioSubChannel = audioCh;
							lib.audioTimeStamp = (int) System.currentTimeMillis();
							lib.AudioStream(devId);
						}
					Thread.sleep(FRAME_MS);
				}
			} catch (InterruptedException e) {
				// stopped
			}
		}

		int lastCode;

		byte[] fetch(int ch) {
			return fetch("/cgi-bin/guest/Video.cgi?codec=h264&channel=" + ch);
		}

		byte[] fetch(String path) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
				c.setConnectTimeout(3000);
				c.setReadTimeout(3000);
				c.setRequestProperty("Authorization", auth);
				lastCode = c.getResponseCode();
				if (lastCode != 200)
					return null;
				try (InputStream in = c.getInputStream()) {
					return in.readAllBytes();
				}
			} catch (IOException e) {
				lastCode = 0;
				return null;
			}
		}

		void hand(int devId, int ch, byte[] jpeg) {
			boolean h264 = jpeg.length > 4 && jpeg[0] == 0 && jpeg[1] == 0 && jpeg[2] == 0 && jpeg[3] == 1;
			int[] size = h264 ? h264Size(jpeg) : jpegSize(jpeg);
			if (size == null)
				return;
			Recorder recorder = Recorder.find(port);
			synchronized (lib) {
				boolean separate = indep.getOrDefault(loginId, lib.isIndep);
				lib.loginChannel = loginId;
				lib.subChannel = separate ? ch : 0;
				lib.bitstreamBuf.clear();
				lib.bitstreamBuf.put(jpeg).position(0);
				lib.buflen = jpeg.length;
				lib.width = size[0];
				lib.height = size[1];
				lib.streamFormat = h264 ? H264 : MJPEG;
				lib.isIFrame = !h264 || idr(jpeg) ? 1 : 0;
				lib.alarmoutCH = recorder != null && recorder.output(1) ? 1 : 0;
				lib.videoTimeStamp = (int) System.currentTimeMillis();
				java.util.Arrays.fill(lib.bVideoDispCH, (byte) 0);
				if (ch <= lib.bVideoDispCH.length)
					lib.bVideoDispCH[ch - 1] = 1;
				lib.videoCHStr = String.valueOf(ch);
				lib.serverTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
				for (int tile : tiles(devId, ch)) {
					int slot = Math.min(ch - 1, lib.tmpChWidth[tile].length - 1);
					if (lib.tmpChWidth[tile][slot] != size[0] || lib.tmpChHeight[tile][slot] != size[1]) {
						if (lib.isUnsupportImgFmt(tile))
							continue;
						if (lib.ResizeImage(tile, separate ? ch - 1 : 0)) {
							lib.tmpChWidth[tile][slot] = size[0];
							lib.tmpChHeight[tile][slot] = size[1];
						}
					}
					lib.bitstreamBuf.position(0);
					lib.VideoStreamImage(tile);
				}
			}
		}
	}
}

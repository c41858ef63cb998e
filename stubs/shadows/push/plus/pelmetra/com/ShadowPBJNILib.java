// Stand-in for the player of the native playback library (libffmpeg_jni's AVCPB_* calls), which fetches a
// recorder's records for the time and channels set in the Java fields and plays them. Here the recorder is
// the stand-in recorder at wPort (standin.Recorder.find), the account chUsername/chPassword is checked with
// it (AVCPB_DL_Add returns -1 when refused or unreachable), and RecordingPlayer plays its recordings of
// chTargetSubChannelString from chStartDateTime: each frame goes to AVCPB_GetRawImage with its size in
// nOutImageWidth/Height, its time in stServerTime/stCGIPBTime and the play mode in nCGIPBCurrentPlayMode;
// "no_record_data" and the forward/rewind end go to AVCPB_GetCallError, as the library reports them.
// Controls: id 200+ (CGI playback) 0 play, 1 pause, 2 faster forward, 3 faster rewind; other ids 0 play in
// direction (0 forward, 1 rewind) at speed code 0..4 (1x..16x, 255 keeps it), 1 pause, 2 one step.
// The stand-in has no audio; downloads, the player of downloaded files (AVCPB_Add …), the video cutter and
// thumbnails are not stood in.
package push.plus.pelmetra.com;

import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import standin.Recorder;

@DoNotInstrument // it shares its package with the instrumented class it shadows
@Implements(PBJNILib.class)
public class ShadowPBJNILib {
	@RealObject
	private PBJNILib lib;
	private final Map<Integer, RecordingPlayer> players = new ConcurrentHashMap<>();

	@Implementation
	protected int PB_Init() {
		return 1;
	}

	@Implementation
	protected int PB_Deinit() {
		AVCPB_Remove();
		return 1;
	}

	@Implementation
	protected int AVCPB_DL_Add(int id) {
		Recorder r = Recorder.find(lib.wPort);
		if (r == null || r.level(lib.chUsername, lib.chPassword) == null)
			return -1;
		LocalDateTime start;
		try {
			start = LocalDateTime.parse(lib.chStartDateTime.trim(), RecordingPlayer.SHOWN);
		} catch (RuntimeException e) {
			return -1;
		}
		AVCPB_DL_Stop(id);
		RecordingPlayer player = new RecordingPlayer(r, lib.chTargetSubChannelString, new RecordingPlayer.Screen() {
			public void frame(int ch, int width, int height, ByteBuffer pixels, String time, int speed) {
				synchronized (lib) {
					lib.nOutImageWidth = width;
					lib.nOutImageHeight = height;
					lib.stServerTime = time;
					lib.stCGIPBTime = time;
					lib.nCGIPBCurrentPlayMode = mode(speed);
					lib.bSubChannel = (byte) ch;
					lib.AVCPB_GetRawImage(id, pixels, ch);
				}
			}

			public void end(boolean forward) {
				players.remove(id);
				callError(id, forward ? lib.AVCPB_CALL_PLAY_FORWARD_END : lib.AVCPB_CALL_PLAY_REWIND_END, "File.Path=\n");
			}
		});
		if (!player.start(start)) {
			callError(id, lib.AVCPB_CALL_NOTIFY, "Status=no_record_data\n");
			return 1;
		}
		players.put(id, player);
		return 1;
	}

	@Implementation
	protected int AVCPB_DL_Stop(int id) {
		RecordingPlayer p = players.remove(id);
		if (p != null)
			p.stop();
		return 1;
	}

	@Implementation
	protected int AVCPB_Remove() {
		for (int id : players.keySet())
			AVCPB_DL_Stop(id);
		return 1;
	}

	@Implementation
	protected int AVCPB_QueryThreadCount() {
		int n = 0;
		for (RecordingPlayer p : players.values())
			n += p.running() ? 1 : 0;
		return n;
	}

	@Implementation
	protected int AVCPB_DL_Control(int id, int control, int direction, int speed) {
		RecordingPlayer p = players.get(id);
		if (p == null)
			return -1;
		if (id >= lib.AVCPB_CGI_DOWN_CH_BASE) {
			if (control == lib.AVCPB_CGIPLAYCONTROL_PLAY)
				p.play();
			else if (control == lib.AVCPB_CGIPLAYCONTROL_PAUSE)
				p.pause();
			else if (control == lib.AVCPB_CGIPLAYCONTROL_FORWARD || control == lib.AVCPB_CGIPLAYCONTROL_REWIND)
				p.faster(control == lib.AVCPB_CGIPLAYCONTROL_FORWARD);
			return 1;
		}
		boolean rewind = direction == lib.AVCPB_PLAYDIRECTION_REWIND;
		if (control == lib.AVCPB_PLAYCONTROL_PAUSE)
			p.pause();
		else if (control == lib.AVCPB_PLAYCONTROL_PLAYSTEP)
			p.step(!rewind);
		else if (control == lib.AVCPB_PLAYCONTROL_PLAY && speed != lib.AVCPB_PLAYSPEED_NULL && speed <= 4)
			p.speed((rewind ? -1 : 1) << speed);
		else if (control == lib.AVCPB_PLAYCONTROL_PLAY)
			p.play();
		return 1;
	}

	/** 5 (AVCPB_EXC_VIDEO_SUB_CHANNEL): play the channels now in chTargetSubChannelString; others (audio, mirror …) 1. */
	@Implementation
	protected int AVCPB_DL_ExtraControl(int id, int type, int value) {
		RecordingPlayer p = players.get(id);
		if (p != null && type == lib.AVCPB_EXC_VIDEO_SUB_CHANNEL)
			p.channels = RecordingPlayer.channels(lib.chTargetSubChannelString);
		return p == null ? -1 : 1;
	}

	@Implementation
	protected int AVCPB_DL_AVControl(int id, int control, int direction, int speed) {
		return players.containsKey(id) ? 1 : -1;
	}

	private void callError(int id, int event, String details) {
		synchronized (lib) {
			lib.chCallErrorString = details;
			lib.AVCPB_GetCallError(id, event);
		}
	}

	/** The PLAY_MODE_* code of a speed (0 paused). */
	private int mode(int speed) {
		switch (speed) {
		case 0: return lib.PLAY_MODE_PAUSE;
		case 2: return lib.PLAY_MODE_FF_2X;
		case 4: return lib.PLAY_MODE_FF_4X;
		case 8: return lib.PLAY_MODE_FF_8X;
		case 16: return lib.PLAY_MODE_FF_16X;
		case 32: return lib.PLAY_MODE_FF_32X;
		case -2: return lib.PLAY_MODE_REW_2X;
		case -4: return lib.PLAY_MODE_REW_4X;
		case -8: return lib.PLAY_MODE_REW_8X;
		case -16: return lib.PLAY_MODE_REW_16X;
		case -32: return lib.PLAY_MODE_REW_32X;
		default: return lib.PLAY_MODE_NORMAL;
		}
	}
}

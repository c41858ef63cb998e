// Stand-in for the native RTSP playback library (librtsp_pb_jni), which logs in to a recorder's RTSP
// playback path and plays its records. Here the recorder is the stand-in recorder at the port the Java side
// was given (standin.Recorder.find(wPort)), the account is checked with it (-1 when refused or unreachable,
// -16 when nothing is recorded at or after the start), and RecordingPlayer plays its recordings: each frame
// goes to RTSP_GetRawImage and each play time and speed to RTSP_GetStatus, as the library's callbacks do.
// The stand-in has no audio, so the audio calls change nothing.
package push.plus.pelmetra.com;

import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import standin.Recorder;

@DoNotInstrument // a shadow must stay uninstrumented, should its package ever be listed in instrumentedPackages
@Implements(PBRtspLib.class)
public class ShadowPBRtspLib {
	@RealObject
	private PBRtspLib lib;
	private RecordingPlayer player;

	@Implementation
	protected int RTSP_Init() {
		return 1;
	}

	@Implementation
	protected int RTSP_Login(String channels, String startTime) {
		Recorder r = Recorder.find(lib.wPort);
		if (r == null || r.level(lib.chUsername, lib.chPassword) == null)
			return -1;
		LocalDateTime start;
		try {
			start = LocalDateTime.parse(startTime, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		} catch (RuntimeException e) {
			return -1;
		}
		RTSP_Logout();
		player = new RecordingPlayer(RecordingPlayer.of(r, null, null), channels, new RecordingPlayer.Screen() {
			public void frame(int ch, int width, int height, ByteBuffer pixels, String time, int speed, int percent) {
				lib.RTSP_GetRawImage(ch, width, height, pixels);
				lib.RTSP_GetStatus(time, speed);
			}

			public void end(boolean forward) {
			}
		});
		lib.nStreamFormat = 3; // MJPEG: each frame is the channel's JPEG picture
		return player.start(start) ? 1 : ShadowPBJNILib.NO_RECORD;
	}

	@Implementation
	protected int RTSP_Logout() {
		if (player != null)
			player.stop();
		return 1;
	}

	@Implementation
	protected int RTSP_Deinit() {
		return RTSP_Logout();
	}

	@Implementation
	protected int RTSP_SetChannels(String channels, int highResolution) {
		if (player == null)
			return -1;
		player.channels = RecordingPlayer.channels(channels);
		return 1;
	}

	/** "play", "pause", "ff", "rew", "seek\nyear:…\nmonth:…\nday:…\nhour:…\nmin:…\nsec:…", "source\nsource:…". */
	@Implementation
	protected int RTSP_Command(String command) {
		if (player == null || command == null)
			return -1;
		String[] lines = command.split("\n");
		switch (lines[0]) {
		case "play": player.play(); return 1;
		case "pause": player.pause(); return 1;
		case "ff": player.faster(true); return 1;
		case "rew": player.faster(false); return 1;
		case "source": return 1;
		case "seek": {
			int[] v = new int[6];
			String[] keys = { "year", "month", "day", "hour", "min", "sec" };
			for (String line : lines)
				for (int i = 0; i < keys.length; i++)
					if (line.startsWith(keys[i] + ":"))
						v[i] = Integer.parseInt(line.substring(keys[i].length() + 1).trim());
			try {
				player.seek(LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]));
			} catch (RuntimeException e) {
				return -1;
			}
			return 1;
		}
		default: return -1;
		}
	}

	@Implementation
	protected int RTSP_SetAudio(int on, int channel) {
		return 1;
	}
}

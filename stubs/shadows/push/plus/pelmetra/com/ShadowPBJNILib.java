// Stand-in for the player of the native playback library (libffmpeg_jni's AVCPB_* calls), which downloads a
// recorder's records for the time and channels set in the Java fields into a clip file, plays them, plays
// such a file again, cuts it to MP4 and takes thumbnails from it. Here the recorder is the stand-in recorder
// at wPort (standin.Recorder.find), the clip file is a ClipFile, and RecordingPlayer plays.
// AVCPB_DL_Add(id): checks chUsername/chPassword with the recorder (-18 nothing answers, -2 refused, -16
// nothing recorded from chStartDateTime to chEndDateTime); writes the clip into chDownloadFilename when
// bKeepFile is 1, with its index beside it (.idx: a line "yyyy/MM/dd HH:mm:ss <channel> <offset>" a frame),
// telling AVCPB_GetCallError the range (DataRange), the percent and the end (download_end, or
// download_fail when the file cannot be written), with a thumbnail (FileTag_<secs>_<n>.jpg in OutFilePath,
// Width x Height) every Interval minutes when GTEnable is 1; and plays it when bIsDisplay is 1. AVCPB_Add(id)
// plays the clip file chDownloadFilename, telling its range (DataRange) first. Frames go to AVCPB_GetRawImage
// with nOutImageWidth/Height, stServerTime/stCGIPBTime, bPlayPercent, nCGIPBCurrentPlayMode and nVideoType
// (H.264) set; the end of play to AVCPB_GetCallError.
// Controls: ids 200+ (CGI playback) 0 play, 1 pause, 2 faster forward, 3 faster rewind; other ids 0 play in
// direction (0 forward, 1 rewind) at speed code 0..4 (1x..16x, 255 keeps it), 1 pause, 2 one step; extra
// control 0 to a percent of the clip, 5 the channels now in chTargetSubChannelString, 6 to ExactSeekTime.
// AVCPB_VideoCutter: the frames of AVCFile from StartTime to EndTime as an H.264 MP4 (jcodec) in OutFile,
// its percent and end through AVCPB_GetCallError. The stand-in has no audio, so the audio calls change nothing.
// "<secs>" are the wall-clock time's seconds counted as if it were UTC (PelmetraLib.getTimeInMillisReal).
package push.plus.pelmetra.com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import standin.Recorder;

@DoNotInstrument // a shadow must stay uninstrumented, should its package ever be listed in instrumentedPackages
@Implements(PBJNILib.class)
public class ShadowPBJNILib {
	static final int NO_ANSWER = -18, REFUSED = -2, NO_RECORD = -16, STEP_MS = 100;

	@RealObject
	private PBJNILib lib;
	private final Map<Integer, RecordingPlayer> players = new ConcurrentHashMap<>();
	private final Map<Integer, Thread> jobs = new ConcurrentHashMap<>();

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
		if (r == null)
			return NO_ANSWER;
		if (r.level(lib.chUsername, lib.chPassword) == null)
			return REFUSED;
		LocalDateTime start = time(lib.chStartDateTime), end = time(lib.chEndDateTime);
		if (start == null)
			return NO_RECORD;
		List<Integer> chs = RecordingPlayer.channels(lib.chTargetSubChannelString);
		RecordingPlayer.Source source = RecordingPlayer.of(r, null, end);
		LocalDateTime from = source.recorded(start, true, chs);
		if (from == null)
			return NO_RECORD;
		AVCPB_DL_Stop(id);
		if (lib.bKeepFile == 1 && lib.chDownloadFilename != null && !lib.chDownloadFilename.isEmpty())
			run(id, () -> download(id, source, chs, from, end == null ? source.recorded(RecordingPlayer.LATEST, false, chs) : end));
		if (lib.bIsDisplay == 1)
			play(id, source, lib.chTargetSubChannelString, start);
		return 1;
	}

	/** Plays the clip file chDownloadFilename, its range told as a download's; -16 when it holds nothing that plays. */
	@Implementation
	protected int AVCPB_Add(int id) {
		ClipFile clip = ClipFile.read(lib.chDownloadFilename);
		if (clip == null)
			return NO_RECORD;
		AVCPB_DL_Stop(id);
		callError(id, lib.AVCPB_CALL_NOTIFY, "Status=DataRange\nTime.Start=" + secs(clip.frames.firstKey())
				+ "\nTime.End=" + secs(clip.frames.lastKey()) + "\n");
		TreeSet<Integer> chs = new TreeSet<>();
		clip.frames.values().forEach(m -> chs.addAll(m.keySet()));
		play(id, clip, chs.toString().replaceAll("[\\[\\]]", ""), clip.frames.firstKey());
		return 1;
	}

	@Implementation
	protected int AVCPB_DL_Stop(int id) {
		RecordingPlayer p = players.remove(id);
		if (p != null)
			p.stop();
		Thread job = jobs.remove(id);
		if (job != null)
			job.interrupt();
		return 1;
	}

	@Implementation
	protected int AVCPB_Stop(int id) {
		return AVCPB_DL_Stop(id);
	}

	@Implementation
	protected int AVCPB_Remove() {
		for (int id : players.keySet())
			AVCPB_DL_Stop(id);
		for (int id : jobs.keySet())
			AVCPB_DL_Stop(id);
		return 1;
	}

	@Implementation
	protected int AVCPB_QueryThreadCount() {
		int n = 0;
		for (RecordingPlayer p : players.values())
			n += p.running() ? 1 : 0;
		for (Thread t : jobs.values())
			n += t.isAlive() ? 1 : 0;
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

	@Implementation
	protected int AVCPB_Control(int id, int control, int direction, int speed) {
		return AVCPB_DL_Control(id, control, direction, speed);
	}

	@Implementation
	protected int AVCPB_DL_ExtraControl(int id, int type, int value) {
		RecordingPlayer p = players.get(id);
		if (p == null)
			return -1;
		if (type == lib.AVCPB_EXC_SLIDER)
			p.seek(value);
		else if (type == lib.AVCPB_EXC_VIDEO_SUB_CHANNEL)
			p.channels = RecordingPlayer.channels(lib.chTargetSubChannelString);
		else if (type == lib.AVCPB_EXC_SLIDER_EXACT_TIME && time(lib.ExactSeekTime) != null)
			p.seek(time(lib.ExactSeekTime));
		return 1;
	}

	@Implementation
	protected int AVCPB_ExtraControl(int id, int type, int value) {
		return AVCPB_DL_ExtraControl(id, type, value);
	}

	@Implementation
	protected int AVCPB_DL_AVControl(int id, int control, int direction, int speed) {
		return players.containsKey(id) ? 1 : -1;
	}

	@Implementation
	protected int AVCPB_AVControl(int id, int control, int direction, int speed) {
		return AVCPB_DL_AVControl(id, control, direction, speed);
	}

	/** Thumbnails of the clip file AVCFile, as during a download; 0 when it cannot be read. */
	@Implementation
	protected int AVCPB_GetThumbnail() {
		ClipFile clip = ClipFile.read(lib.AVCFile);
		if (clip == null || lib.GTEnable != 1)
			return 0;
		run(-1, () -> {
			int n = 0;
			LocalDateTime next = clip.frames.firstKey();
			for (Map.Entry<LocalDateTime, Map<Integer, byte[]>> e : clip.frames.entrySet())
				if (!e.getKey().isBefore(next)) {
					thumbnail(-1, e.getValue().values().iterator().next(), e.getKey(), n++);
					next = e.getKey().plusMinutes(Math.max(1, lib.Interval));
				}
		});
		return 1;
	}

	/** Cuts AVCFile's frames of the channel from StartTime to EndTime (all when empty) into the MP4 file OutFile. */
	@Implementation
	protected int AVCPB_VideoCutter() {
		ClipFile clip = ClipFile.read(lib.AVCFile);
		LocalDateTime from = time(lib.StartTime), to = time(lib.EndTime);
		List<Integer> chs = RecordingPlayer.channels(lib.chTargetSubChannelString);
		List<byte[]> frames = new ArrayList<>();
		if (clip != null)
			for (Map.Entry<LocalDateTime, Map<Integer, byte[]>> e : clip.frames.entrySet())
				if ((from == null || !e.getKey().isBefore(from)) && (to == null || !e.getKey().isAfter(to)))
					for (Map.Entry<Integer, byte[]> f : e.getValue().entrySet())
						if (lib.wTargetSubChannel == 0xFFFF || chs.contains(f.getKey())) {
							frames.add(f.getValue());
							break;
						}
		if (frames.isEmpty() || lib.OutFile == null)
			return 0;
		run(-2, () -> {
			String status = "END";
			try (SeekableByteChannel file = NIOUtils.writableChannel(new java.io.File(lib.OutFile))) {
				MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(file);
				Bitmap first = BitmapFactory.decodeByteArray(frames.get(0), 0, frames.get(0).length);
				MuxerTrack track = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
						new Size(first.getWidth(), first.getHeight()), ColorSpace.YUV420J));
				byte[] lastJpeg = null, h264 = null;
				for (int i = 0; i < frames.size(); i++) {
					if (!java.util.Arrays.equals(frames.get(i), lastJpeg))
						h264 = Recorder.encodeH264(lastJpeg = frames.get(i));
					track.addFrame(Packet.createPacket(ByteBuffer.wrap(h264), i, 1, 1, i, Packet.FrameType.KEY, null));
					if (i % Math.max(1, frames.size() / 10) == 0)
						callError(-2, lib.AVCPB_CALL_CUTTER_NOTIFY, "Status=NORMAL\nPercent=" + i * 100 / frames.size() + "\n");
				}
				muxer.finish();
			} catch (IOException | RuntimeException e) {
				status = "FAIL";
			}
			callError(-2, lib.AVCPB_CALL_CUTTER_NOTIFY, "Status=" + status + "\n");
		});
		return 1;
	}

	private void play(int id, RecordingPlayer.Source source, String channels, LocalDateTime start) {
		RecordingPlayer player = new RecordingPlayer(source, channels, new RecordingPlayer.Screen() {
			public void frame(int ch, int width, int height, ByteBuffer pixels, String time, int speed, int percent) {
				synchronized (lib) {
					lib.nOutImageWidth = width;
					lib.nOutImageHeight = height;
					lib.stServerTime = time;
					lib.stCGIPBTime = time;
					lib.bPlayPercent = (byte) percent;
					lib.nCGIPBCurrentPlayMode = mode(speed);
					lib.nVideoType = lib.AVC_STREAM_TYPE_H264_VIDEO; // its clips are cut to H.264
					lib.bSubChannel = (byte) ch;
					lib.AVCPB_GetRawImage(id, pixels, ch);
				}
			}

			public void end(boolean forward) {
				players.remove(id);
				callError(id, forward ? lib.AVCPB_CALL_PLAY_FORWARD_END : lib.AVCPB_CALL_PLAY_REWIND_END, "File.Path=\n");
			}
		});
		if (player.start(start))
			players.put(id, player);
	}

	/** Writes the channels' frames, one a second, from from to to into chDownloadFilename. */
	private void download(int id, RecordingPlayer.Source source, List<Integer> chs, LocalDateTime from, LocalDateTime to)
			throws InterruptedException {
		String file = lib.chDownloadFilename;
		long seconds = Math.max(1, java.time.Duration.between(from, to).getSeconds());
		callError(id, lib.AVCPB_CALL_NOTIFY, "Status=DataRange\nTime.Start=" + secs(from) + "\nTime.End=" + secs(to) + "\n");
		int n = 0, told = 0;
		LocalDateTime nextThumb = from;
		long at = 0;
		try (OutputStream out = new java.io.BufferedOutputStream(new FileOutputStream(file));
				OutputStream index = new FileOutputStream(file.replaceAll("\\.avc$", "") + ".idx")) {
			for (LocalDateTime t = from; !t.isAfter(to); t = t.plusSeconds(1)) {
				for (int ch : chs) {
					byte[] jpeg = source.jpeg(ch, t);
					if (jpeg == null)
						continue;
					index.write((t.format(RecordingPlayer.SHOWN) + " " + ch + " " + at + "\n").getBytes(StandardCharsets.US_ASCII));
					at += ClipFile.append(out, t, ch, jpeg);
					if (lib.GTEnable == 1 && !t.isBefore(nextThumb)) {
						thumbnail(id, jpeg, t, n++);
						nextThumb = t.plusMinutes(Math.max(1, lib.Interval));
					}
				}
				int percent = (int) (java.time.Duration.between(from, t).getSeconds() * 100 / seconds);
				if (percent >= told + 10 && percent < 100) {
					told = percent - percent % 10;
					callError(id, lib.AVCPB_CALL_NOTIFY, "Status=normal\nDVR.Percent=" + told + "\n");
					Thread.sleep(STEP_MS);
				}
			}
		} catch (IOException e) {
			callError(id, lib.AVCPB_CALL_NOTIFY, "Status=download_fail\n");
			return;
		}
		callError(id, lib.AVCPB_CALL_NOTIFY, "Status=download_end\nDVR.Percent=100\nFile.Path=" + file + "\n");
	}

	private void thumbnail(int id, byte[] jpeg, LocalDateTime t, int n) {
		Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (b == null || lib.OutFilePath == null)
			return;
		if (lib.Width > 0 && lib.Height > 0)
			b = Bitmap.createScaledBitmap(b, lib.Width, lib.Height, true);
		String name = lib.FileTag + "_" + secs(t) + "_" + n + ".jpg";
		try (FileOutputStream out = new FileOutputStream(lib.OutFilePath + "/" + name)) {
			b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			return;
		}
		callError(id, lib.AVCPB_CALL_GETTHUMB_NOTIFY, "Status=NORMAL\nFileSaved=" + name + "\n");
	}

	interface Job {
		void run() throws InterruptedException;
	}

	private void run(int id, Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (InterruptedException e) {
				// stopped
			}
		}, "playback-job");
		t.setDaemon(true);
		jobs.put(id, t);
		t.start();
	}

	private void callError(int id, int event, String details) {
		synchronized (lib) {
			lib.chCallErrorString = details;
			lib.AVCPB_GetCallError(id, event);
		}
	}

	/** "yyyy/MM/dd HH:mm:ss" or "yyyy MM dd HH mm ss", or null. */
	static LocalDateTime time(String s) {
		String[] p = s == null ? new String[0] : s.trim().split("[/: ]+");
		try {
			return LocalDateTime.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
					Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static long secs(LocalDateTime t) {
		return t.toEpochSecond(ZoneOffset.UTC);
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

// Stand-in for the playing engine inside the native playback libraries (librtsp_pb_jni and the player of
// libffmpeg_jni): it plays the recordings of the chosen channels from a Source (a stand-in recorder's
// recordings, standin.Recorder.recordings(), or a downloaded clip, ClipFile) from a start time, a frame of each
// channel every tick, each frame the channel's JPEG picture decoded with BitmapFactory into the pixel layout
// that Bitmap.copyPixelsFromBuffer reads back. The play clock moves at the speed (1 play, 2..32 forward,
// -1..-32 rewind), skips the gaps between recordings, and the play ends past the first or last one.
// Used by ShadowPBRtspLib and ShadowPBJNILib.
package push.plus.pelmetra.com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Recorder;

final class RecordingPlayer implements Runnable {
	static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	static final LocalDateTime EARLIEST = LocalDateTime.of(1970, 1, 1, 0, 0), LATEST = LocalDateTime.of(2100, 1, 1, 0, 0);
	static final int TICK_MS = 200;

	/** Where the frames come from. */
	interface Source {
		/** t when one of the channels has a frame then, else the nearest such moment in the direction of play, or null. */
		LocalDateTime recorded(LocalDateTime t, boolean forward, List<Integer> channels);

		/** The channel's JPEG picture at t, or null when it has none then. */
		byte[] jpeg(int ch, LocalDateTime t);
	}

	/** What the library hands on to its Java side. */
	interface Screen {
		/** speed: 1 play, 2..32 forward, -1..-32 rewind, 0 paused (a step); percent: how far into the play range. */
		void frame(int ch, int width, int height, ByteBuffer pixels, String time, int speed, int percent);

		void end(boolean forward);
	}

	/** A stand-in recorder's recordings between from and to (null for no bound). */
	static Source of(Recorder recorder, LocalDateTime from, LocalDateTime to) {
		return new Source() {
			public LocalDateTime recorded(LocalDateTime t, boolean forward, List<Integer> channels) {
				if (to != null && t.isAfter(to) || from != null && t.isBefore(from)) {
					if (forward == (to != null && t.isAfter(to)))
						return null;
					t = forward ? from : to;
				}
				LocalDateTime best = null;
				for (Recorder.Recording r : recorder.recordings()) {
					if (!channels.contains(r.channel))
						continue;
					if (!t.isBefore(r.start) && t.isBefore(r.end)) {
						best = t;
						break;
					}
					if (forward && r.start.isAfter(t) && (best == null || r.start.isBefore(best)))
						best = r.start;
					LocalDateTime last = r.end.minusSeconds(1);
					if (!forward && !r.end.isAfter(t) && (best == null || last.isAfter(best)))
						best = last;
				}
				return best == null || from != null && best.isBefore(from) || to != null && best.isAfter(to) ? null : best;
			}

			public byte[] jpeg(int ch, LocalDateTime t) {
				for (Recorder.Recording r : recorder.recordings())
					if (r.channel == ch && !t.isBefore(r.start) && t.isBefore(r.end))
						return recorder.jpeg(ch);
				return null;
			}
		};
	}

	private final Source source;
	private final Screen screen;
	private final Map<Integer, byte[]> lastJpeg = new HashMap<>();
	private final Map<Integer, ByteBuffer> lastPixels = new HashMap<>();
	private final Thread thread = new Thread(this, "playback");
	volatile List<Integer> channels;
	private LocalDateTime clock, first, last;
	private final Map<Integer, int[]> sizes = new HashMap<>();
	private int speed = 1, step;
	private boolean paused;
	private volatile boolean running;

	RecordingPlayer(Source source, String channels, Screen screen) {
		this.source = source;
		this.screen = screen;
		this.channels = channels(channels);
		thread.setDaemon(true);
	}

	static List<Integer> channels(String list) {
		List<Integer> chs = new ArrayList<>();
		for (String c : (list == null ? "" : list).trim().split("[ ,]+"))
			if (c.matches("[0-9]+"))
				chs.add(Integer.parseInt(c));
		return chs;
	}

	/** Starts at the first recorded moment at or after start; false when there is none. */
	synchronized boolean start(LocalDateTime start) {
		clock = source.recorded(start, true, channels);
		first = source.recorded(EARLIEST, true, channels);
		last = source.recorded(LATEST, false, channels);
		if (clock == null)
			return false;
		running = true;
		thread.start();
		return true;
	}

	void stop() {
		running = false;
		thread.interrupt();
	}

	boolean running() {
		return running;
	}

	synchronized void seek(LocalDateTime to) {
		LocalDateTime at = source.recorded(to, true, channels);
		if (at != null)
			clock = at;
	}

	/** To percent of the way from the first recorded moment to the last. */
	synchronized void seek(int percent) {
		if (first != null && last != null)
			seek(first.plusSeconds(java.time.Duration.between(first, last).getSeconds() * percent / 100));
	}

	synchronized void play() {
		paused = false;
		speed = 1;
	}

	synchronized void pause() {
		paused = true;
	}

	/** Forward: 2, 4 … 32 times; rewind: -2, -4 … -32 times. */
	synchronized void faster(boolean forward) {
		paused = false;
		speed = forward ? (speed < 2 ? 2 : Math.min(speed * 2, 32)) : (speed > -2 ? -2 : Math.max(speed * 2, -32));
	}

	/** While paused, shows the frame one second on or back. */
	synchronized void step(boolean forward) {
		paused = true;
		step = forward ? 1 : -1;
	}

	synchronized void speed(int times) {
		paused = false;
		speed = times;
	}

	public void run() {
		try {
			while (running) {
				Thread.sleep(TICK_MS);
				LocalDateTime at;
				int now, percent;
				synchronized (this) {
					if (paused && step == 0)
						continue;
					now = paused ? 0 : speed;
					boolean forward = paused ? step > 0 : speed > 0;
					at = source.recorded(paused ? clock.plusSeconds(step) : clock.plusNanos(TICK_MS * 1_000_000L * speed),
							forward, channels);
					step = 0;
					if (at == null) {
						running = false;
						screen.end(forward);
						return;
					}
					clock = at;
					long span = java.time.Duration.between(first, last).getSeconds();
					percent = span <= 0 ? 100 : (int) (java.time.Duration.between(first, at).getSeconds() * 100 / span);
				}
				for (int ch : channels) {
					ByteBuffer pixels = picture(ch, source.jpeg(ch, at));
					if (pixels != null && running) {
						pixels.rewind();
						screen.frame(ch, sizes.get(ch)[0], sizes.get(ch)[1], pixels, at.format(SHOWN), now, percent);
					}
				}
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	/** The pixels of a JPEG picture; a channel's picture is decoded again only when it changes. */
	private ByteBuffer picture(int ch, byte[] jpeg) {
		if (jpeg == null)
			return null;
		if (!Arrays.equals(jpeg, lastJpeg.get(ch))) {
			Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			if (b == null)
				return null;
			sizes.put(ch, new int[] { b.getWidth(), b.getHeight() });
			ByteBuffer pixels = ByteBuffer.allocateDirect(b.getByteCount());
			b.copyPixelsToBuffer(pixels);
			lastJpeg.put(ch, jpeg);
			lastPixels.put(ch, pixels);
		}
		return lastPixels.get(ch);
	}
}

// Stand-in for the playing engine inside the native playback libraries (librtsp_pb_jni and the player of
// libffmpeg_jni): it plays a stand-in recorder's recordings (standin.Recorder.recordings()) of the chosen
// channels from a start time, a frame of each channel every tick, each frame the channel's picture decoded
// with BitmapFactory into the pixel layout that Bitmap.copyPixelsFromBuffer reads back. The play clock
// moves at the speed (1 play, 2..32 forward, -2..-32 rewind), skips the gaps between recordings, and the
// play ends past the first or last recording. Used by ShadowPBRtspLib and ShadowPBJNILib.
package push.plus.pelmetra.com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Recorder;

final class RecordingPlayer implements Runnable {
	static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	static final int TICK_MS = 200;

	/** What the library hands on to its Java side. */
	interface Screen {
		/** speed: 1 play, 2..32 forward, -1..-32 rewind, 0 paused (a step). */
		void frame(int ch, int width, int height, ByteBuffer pixels, String time, int speed);

		void end(boolean forward);
	}

	private final Recorder recorder;
	private final Screen screen;
	private final Map<Integer, ByteBuffer> pictures = new HashMap<>();
	private final Thread thread = new Thread(this, "playback");
	volatile List<Integer> channels;
	private LocalDateTime clock;
	private int speed = 1, width, height;
	private boolean paused;
	private int step;
	private volatile boolean running;

	RecordingPlayer(Recorder recorder, String channels, Screen screen) {
		this.recorder = recorder;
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
		clock = recorded(start, true);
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
		LocalDateTime at = recorded(to, true);
		if (at != null)
			clock = at;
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
				int now;
				synchronized (this) {
					if (paused && step == 0)
						continue;
					now = paused ? 0 : speed;
					boolean forward = paused ? step > 0 : speed > 0;
					at = recorded(paused ? clock.plusSeconds(step) : clock.plusNanos(TICK_MS * 1_000_000L * speed), forward);
					step = 0;
					if (at == null) {
						running = false;
						screen.end(forward);
						return;
					}
					clock = at;
				}
				for (int ch : channels)
					if (covered(ch, at) && picture(ch) != null) {
						ByteBuffer pixels = picture(ch);
						pixels.rewind();
						screen.frame(ch, width, height, pixels, at.format(SHOWN), now);
					}
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	private boolean covered(int ch, LocalDateTime t) {
		for (Recorder.Recording r : recorder.recordings())
			if (r.channel == ch && !t.isBefore(r.start) && t.isBefore(r.end))
				return true;
		return false;
	}

	/** t when a channel has a recording then, else the nearest recorded moment in the direction of play. */
	private LocalDateTime recorded(LocalDateTime t, boolean forward) {
		LocalDateTime best = null;
		for (Recorder.Recording r : recorder.recordings()) {
			if (!channels.contains(r.channel))
				continue;
			if (!t.isBefore(r.start) && t.isBefore(r.end))
				return t;
			if (forward && r.start.isAfter(t) && (best == null || r.start.isBefore(best)))
				best = r.start;
			LocalDateTime last = r.end.minusSeconds(1);
			if (!forward && r.end.isBefore(t.plusNanos(1)) && (best == null || last.isAfter(best)))
				best = last;
		}
		return best;
	}

	private synchronized ByteBuffer picture(int ch) {
		if (!pictures.containsKey(ch)) {
			byte[] jpeg = recorder.jpeg(ch);
			Bitmap b = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			ByteBuffer pixels = null;
			if (b != null) {
				width = b.getWidth();
				height = b.getHeight();
				pixels = ByteBuffer.allocateDirect(b.getByteCount());
				b.copyPixelsToBuffer(pixels);
			}
			pictures.put(ch, pixels);
		}
		return pictures.get(ch);
	}
}

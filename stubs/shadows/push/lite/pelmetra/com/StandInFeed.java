// Helper of the stand-ins of the older live libraries (ShadowLiveJNILib and ShadowStreamClientJNILib in
// this folder): the stream of a stand-in recorder (standin.Recorder) named by a url's host:port. After a
// short handshake it answers the login (the HTTP code: 200, 401 for a wrong account, 0 when no recorder
// listens there), then hands on each chosen channel's JPEG picture every tick until stopped, and says when
// the recorder has gone.
package push.lite.pelmetra.com;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Recorder;

final class StandInFeed implements Runnable {
	static final int HANDSHAKE_MS = 300, FRAME_MS = 200;

	interface Sink {
		void answer(int httpCode);

		void frame(int ch, byte[] jpeg, int width, int height);

		void lost();
	}

	private final int port;
	private final String user, password;
	private final Sink sink;
	private final Thread thread = new Thread(this, "live-feed");
	volatile List<Integer> channels;
	private volatile boolean running = true;

	StandInFeed(String url, String user, String password, String channels, Sink sink) {
		Matcher m = Pattern.compile("^[a-z]+://[^/:]+(?::(\\d+))?(/.*)?$").matcher(url == null ? "" : url);
		this.port = !m.matches() ? -1 : m.group(1) == null ? 80 : Integer.parseInt(m.group(1));
		this.user = user;
		this.password = password;
		this.sink = sink;
		this.channels = channels(channels);
		if (this.channels.isEmpty())
			this.channels.add(1);
		thread.setDaemon(true);
	}

	static List<Integer> channels(String list) {
		List<Integer> chs = new ArrayList<>();
		for (String c : (list == null ? "" : list).trim().split("[ ,]+"))
			if (c.matches("[1-9][0-9]*"))
				chs.add(Integer.parseInt(c));
		return chs;
	}

	/** The recorder's answer to the account now: 200, 401 or 0. */
	int login() {
		Recorder r = Recorder.find(port);
		return r == null ? 0 : r.level(user, password) == null ? 401 : 200;
	}

	void start() {
		thread.start();
	}

	/** Returns whether it was running. */
	boolean stop() {
		boolean was = running;
		running = false;
		thread.interrupt();
		return was;
	}

	public void run() {
		try {
			Thread.sleep(HANDSHAKE_MS);
			int code = login();
			sink.answer(code);
			while (code == 200 && running) {
				for (int ch : channels) {
					Recorder r = Recorder.find(port);
					if (r == null) {
						running = false;
						sink.lost();
						return;
					}
					byte[] jpeg = r.jpeg(ch);
					int[] size = jpeg == null ? null : jpegSize(jpeg);
					if (size != null && running)
						sink.frame(ch, jpeg, size[0], size[1]);
				}
				Thread.sleep(FRAME_MS);
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	/** Width and height from a JPEG's start-of-frame segment, or null. */
	static int[] jpegSize(byte[] j) {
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
}

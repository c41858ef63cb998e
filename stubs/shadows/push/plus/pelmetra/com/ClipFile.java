// Stand-in for the clip file (.avc) that the native playback library downloads from a recorder and plays,
// cuts and takes thumbnails from; its layout here is the stand-in's own: for each frame a line
// "yyyy/MM/dd HH:mm:ss <channel> <length>\n" and then the frame's JPEG picture of that many bytes. A read
// clip is a RecordingPlayer.Source. Used by ShadowPBJNILib.
package push.plus.pelmetra.com;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ClipFile implements RecordingPlayer.Source {
	/** Each second's pictures by channel. */
	final TreeMap<LocalDateTime, Map<Integer, byte[]>> frames = new TreeMap<>();

	/** Writes the frame; the count of bytes written. */
	static int append(OutputStream out, LocalDateTime t, int ch, byte[] jpeg) throws IOException {
		byte[] line = (t.format(RecordingPlayer.SHOWN) + " " + ch + " " + jpeg.length + "\n").getBytes(StandardCharsets.US_ASCII);
		out.write(line);
		out.write(jpeg);
		return line.length + jpeg.length;
	}

	/** The clip in the file, or null when it cannot be read or holds no frame. */
	static ClipFile read(String path) {
		ClipFile clip = new ClipFile();
		try (DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(path)))) {
			for (String line; (line = line(in)) != null; ) {
				String[] p = line.split(" ");
				byte[] jpeg = new byte[Integer.parseInt(p[3])];
				in.readFully(jpeg);
				clip.frames.computeIfAbsent(LocalDateTime.parse(p[0] + " " + p[1], RecordingPlayer.SHOWN), k -> new TreeMap<>())
						.put(Integer.parseInt(p[2]), jpeg);
			}
		} catch (IOException | RuntimeException e) {
			return null;
		}
		return clip.frames.isEmpty() ? null : clip;
	}

	private static String line(DataInputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0)
				return b.size() == 0 ? null : b.toString("US-ASCII");
			b.write(c);
		}
		return b.toString("US-ASCII");
	}

	public LocalDateTime recorded(LocalDateTime t, boolean forward, List<Integer> channels) {
		LocalDateTime second = t.truncatedTo(ChronoUnit.SECONDS);
		if (has(second, channels))
			return t;
		for (LocalDateTime k = next(second, forward); k != null; k = next(k, forward))
			if (has(k, channels))
				return k;
		return null;
	}

	public byte[] jpeg(int ch, LocalDateTime t) {
		Map<Integer, byte[]> at = frames.get(t.truncatedTo(ChronoUnit.SECONDS));
		return at == null ? null : at.get(ch);
	}

	private LocalDateTime next(LocalDateTime k, boolean forward) {
		return forward ? frames.higherKey(k) : frames.lowerKey(k);
	}

	private boolean has(LocalDateTime second, List<Integer> channels) {
		Map<Integer, byte[]> at = frames.get(second);
		if (at != null)
			for (int ch : channels)
				if (at.containsKey(ch))
					return true;
		return false;
	}
}

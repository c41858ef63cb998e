// Stand-in for the native decoder and MP4 converter (libffmpeg_jni) of the live screens. A frame is decoded
// for real: H.264 (an Annex B access unit) with jcodec's decoder, MJPEG with BitmapFactory; its pixels are
// written into the decoder's output buffer in the bitmap's own pixel layout (Bitmap.copyPixelsToBuffer), which
// is what the callers read back with Bitmap.copyPixelsFromBuffer. Each decoder keeps the last picture it
// decoded: DecoderSaveJpg writes that picture of the decoder it is called for as a JPEG file (the shared output
// buffer may hold another decoder's picture by then). The converter of live recording writes the H.264 frames
// it is given into an MP4 file with jcodec's muxer (ConverterInit starts the file with a frame and names it in
// SavedFileName, converterWriteFrame adds video frames and passes over audio ones, ConverterEnd closes it).
// Calls return 1 on success; a frame that does not decode returns -1.
package push.plus.pelmetra.com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument // it shares its package with the instrumented class it shadows
@Implements(DecoderJNILib.class)
public class ShadowDecoderJNILib {
	@RealObject
	private DecoderJNILib lib;
	private final Map<Integer, ByteBuffer> outputs = new ConcurrentHashMap<>();
	private final Map<Integer, H264Decoder> decoders = new ConcurrentHashMap<>();
	private final Map<Integer, Bitmap> pictures = new ConcurrentHashMap<>();
	private final Map<Integer, Clip> clips = new ConcurrentHashMap<>();

	/** A recording under way: its file, the muxer's video track and the time stamp of its first frame. */
	private static final class Clip {
		SeekableByteChannel file;
		MP4Muxer muxer;
		MuxerTrack track;
		int start, last, frames;
	}

	@Implementation
	protected int decoderInit(int decoderId, ByteBuffer outBuffer) {
		outputs.put(decoderId, outBuffer);
		decoders.put(decoderId, new H264Decoder());
		return 1;
	}

	@Implementation
	protected int decoderDeinit(int decoderId) {
		decoders.remove(decoderId);
		pictures.remove(decoderId);
		return outputs.remove(decoderId) != null ? 1 : 0;
	}

	@Implementation
	protected int decoderDecode(int decoderId, ByteBuffer stream, int streamLength) {
		ByteBuffer out = outputs.getOrDefault(decoderId, lib.bitstreamBuf);
		Bitmap picture = decode(stream, streamLength, lib.nOutImageWidth, lib.nOutImageHeight,
				decoders.computeIfAbsent(decoderId, id -> new H264Decoder()));
		if (picture == null || picture.getByteCount() > out.capacity())
			return -1;
		lib.nOutImageWidth = picture.getWidth();
		lib.nOutImageHeight = picture.getHeight();
		pictures.put(decoderId, picture);
		out.clear();
		picture.copyPixelsToBuffer(out);
		out.position(0);
		return 1;
	}

	/** Saves the last picture that decoder decoded as a JPEG file; returns its size (0 when it has none). */
	@Implementation
	protected int DecoderSaveJpg(int decoderId, String fileName, ByteBuffer image) {
		Bitmap picture = pictures.get(decoderId);
		if (picture == null)
			return 0;
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return (int) out.getChannel().size();
		} catch (IOException e) {
			return 0;
		}
	}

	/** Starts an MP4 file with an H.264 frame (videoType 8); 1 when started. */
	@Implementation
	protected int ConverterInit(int converterId, ByteBuffer stream, int streamLength, int videoType, int audioType,
			int frameRate, int quality, String fileName) {
		byte[] frame = bytes(stream, streamLength);
		int[] size = frame == null ? null : ShadowLiveJNILib.h264Size(frame);
		if (videoType != 8 || size == null)
			return 0;
		ConverterEnd(converterId);
		Clip clip = new Clip();
		try {
			clip.file = NIOUtils.writableChannel(new java.io.File(fileName));
			clip.muxer = MP4Muxer.createMP4MuxerToChannel(clip.file);
			clip.track = clip.muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
					new Size(size[0], size[1]), ColorSpace.YUV420J));
		} catch (IOException e) {
			return 0;
		}
		clips.put(converterId, clip);
		lib.SavedFileName = fileName;
		return 1;
	}

	/** Adds a video frame (width and height set) to the recording; audio frames are passed over. */
	@Implementation
	protected int converterWriteFrame(int converterId, ByteBuffer stream, int streamLength, int timeStamp,
			int streamType, int width, int height, int frameType) {
		Clip clip = clips.get(converterId);
		byte[] frame = bytes(stream, streamLength);
		if (clip == null || frame == null)
			return 0;
		if (width == 0)
			return 1;
		if (clip.frames == 0)
			clip.start = clip.last = timeStamp;
		long pts = timeStamp - clip.start;
		try {
			clip.track.addFrame(Packet.createPacket(ByteBuffer.wrap(frame), pts, 1000, Math.max(1, timeStamp - clip.last),
					clip.frames++, frameType == 4097 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
		} catch (IOException e) {
			return 0;
		}
		clip.last = timeStamp;
		return 1;
	}

	@Implementation
	protected int ConverterEnd(int converterId) {
		Clip clip = clips.remove(converterId);
		if (clip == null)
			return 0;
		try {
			if (clip.frames > 0)
				clip.muxer.finish();
			clip.file.close();
			return clip.frames > 0 ? 1 : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	/** The first length bytes of stream, or null. */
	static byte[] bytes(ByteBuffer stream, int length) {
		if (stream == null || length <= 0 || length > stream.capacity())
			return null;
		byte[] data = new byte[length];
		ByteBuffer in = stream.duplicate();
		in.clear();
		in.get(data);
		return data;
	}

	/** The H.264 access unit or JPEG in the first length bytes of stream, scaled to width x height when both are set. */
	public static Bitmap decode(ByteBuffer stream, int length, int width, int height, H264Decoder h264) {
		byte[] data = bytes(stream, length);
		if (data == null)
			return null;
		Bitmap picture;
		if (length > 4 && data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1) {
			int[] size = ShadowLiveJNILib.h264Size(data);
			Picture yuv = size == null ? null : h264.decodeFrame(ByteBuffer.wrap(data),
					Picture.create(size[0] + 15 & ~15, size[1] + 15 & ~15, ColorSpace.YUV420J).getData());
			if (yuv == null)
				return null;
			Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
			ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
			byte[] p = rgb.getPlaneData(0);
			int[] argb = new int[yuv.getWidth() * yuv.getHeight()];
			for (int i = 0; i < argb.length; i++)
				argb[i] = 0xFF000000 | (p[3 * i] + 128) << 16 | (p[3 * i + 1] + 128) << 8 | (p[3 * i + 2] + 128);
			picture = Bitmap.createBitmap(argb, yuv.getWidth(), yuv.getHeight(), Bitmap.Config.ARGB_8888);
		} else
			picture = BitmapFactory.decodeByteArray(data, 0, length);
		if (picture == null || width <= 0 || height <= 0 || (picture.getWidth() == width && picture.getHeight() == height))
			return picture;
		return Bitmap.createScaledBitmap(picture, width, height, true);
	}
}

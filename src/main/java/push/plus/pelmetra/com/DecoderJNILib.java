package push.plus.pelmetra.com;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * Java side of the native decoder and MP4 converter (ffmpeg_jni) used by the live screens. One
 * shared instance serves every channel, each channel by its own decoder id. decoderDecode writes the
 * decoded ARGB image of nOutImageWidth x nOutImageHeight into bitstreamBuf, which the callers copy
 * into their bitmaps. Calls return 1 on success.
 */
public class DecoderJNILib {
	static {
		// Loads the native library when the class is first used, so every native method below is
		// bound before any call.
		System.loadLibrary("ffmpeg_jni");
	}

	/**
	 * Room for one decoded ARGB image of up to 3840 x 2160.
	 */
	private static final int MAX_IMAGE_SIZE = 3840 * 2160 * 4;

	private static DecoderJNILib mDecoderLib = null;

	public int nDecoderType;		// 1: MPEG4, 2: H264, 3: MJPEG, 4: H265
	public byte bPostProcess;		// post-process flags (deinterlace, mirror ...) for the next decode
	public int nOutImageWidth;
	public int nOutImageHeight;
	public ByteBuffer bitstreamBuf;	// decoder output, handed to the native side by decoderInit
	public String SavedFileName = "";	// file of the last recording started by ConverterInit

	private DecoderJNILib() {
		bitstreamBuf = ByteBuffer.allocateDirect(MAX_IMAGE_SIZE);
	}

	public static synchronized DecoderJNILib getInstance(Context context) {
		if (mDecoderLib == null) {
			mDecoderLib = new DecoderJNILib();
		}
		return mDecoderLib;
	}

	public native int decoderInit(int decoderId, ByteBuffer outBuffer);
	public native int decoderDeinit(int decoderId);
	public native int decoderDecode(int decoderId, ByteBuffer stream, int streamLength);
	public native int DecoderSaveJpg(int decoderId, String fileName, ByteBuffer image);

	/**
	 * Recording: ConverterInit starts an MP4 file from an I-frame, converterWriteFrame adds video
	 * (width, height and frame type 4097 I / 4098 P) or audio frames (0, 0, 0), ConverterEnd closes
	 * it.
	 */
	public native int ConverterInit(int converterId, ByteBuffer stream, int streamLength, int videoType, int audioType, int frameRate, int quality, String fileName);
	public native int converterWriteFrame(int converterId, ByteBuffer stream, int streamLength, int timeStamp, int streamType, int width, int height, int frameType);
	public native int ConverterEnd(int converterId);
}

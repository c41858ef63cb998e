// Stand-in for the native decoder (libffmpeg_jni) as the older live screen uses it (this package's
// DecoderJNILib view). The stand-in streams are JPEG pictures, so DecoderDecode decodes one for real with
// BitmapFactory, scaled to nOutImageWidth x nOutImageHeight when they are set, and returns its pixels in the
// bitmap's own layout (Bitmap.copyPixelsToBuffer), which the callers copy back with copyPixelsFromBuffer;
// null when the frame does not decode. DecoderSaveJpg writes a decoded picture as a JPEG file. It extends
// ShadowView, the shadow of the view class it derives from.
package push.lite.pelmetra.com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowView;

@DoNotInstrument // a shadow must stay uninstrumented, should its package ever be listed in instrumentedPackages
@Implements(DecoderJNILib.class)
public class ShadowDecoderJNILib extends ShadowView {
	@RealObject
	private DecoderJNILib decoder;

	@Implementation
	protected int DecoderInit(int decodeType) {
		return 1;
	}

	@Implementation
	protected int DecoderDeinit(int handle) {
		return 1;
	}

	@Implementation
	protected ByteBuffer DecoderDecode(int handle, ByteBuffer stream, int length) {
		if (stream == null || length <= 0 || length > stream.capacity())
			return null;
		byte[] jpeg = new byte[length];
		ByteBuffer in = stream.duplicate();
		in.clear();
		in.get(jpeg);
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, length);
		decoder.nDecodeResult = picture == null ? -1 : 1;
		if (picture == null)
			return null;
		decoder.nImageWidthFromStream = picture.getWidth();
		decoder.nImageHeightFromStream = picture.getHeight();
		int w = decoder.nOutImageWidth, h = decoder.nOutImageHeight;
		if (w > 0 && h > 0 && (w != picture.getWidth() || h != picture.getHeight()))
			picture = Bitmap.createScaledBitmap(picture, w, h, true);
		ByteBuffer out = ByteBuffer.allocateDirect(picture.getByteCount());
		picture.copyPixelsToBuffer(out);
		out.position(0);
		return out;
	}

	/** Saves the picture in image (nOutImageWidth x nOutImageHeight) as a JPEG file; returns its size. */
	@Implementation
	protected int DecoderSaveJpg(int handle, String fileName, ByteBuffer image) {
		int w = decoder.nOutImageWidth, h = decoder.nOutImageHeight;
		if (image == null || w <= 0 || h <= 0)
			return 0;
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		ByteBuffer pixels = image.duplicate();
		pixels.position(0);
		picture.copyPixelsFromBuffer(pixels);
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return (int) out.getChannel().size();
		} catch (IOException e) {
			return 0;
		}
	}
}

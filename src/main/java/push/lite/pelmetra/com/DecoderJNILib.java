/*
 * A custom View that draws decoded video frames and loads the "ffmpeg_jni" native library, whose
 * decoder entry points it exposes as native methods. The public size fields are set from outside
 * before each frame. updatescr then copies the frame's ARGB bytes into a Bitmap that is reused
 * until the output size changes. Its postInvalidate call triggers onDraw, which writes a line
 * comparing the stream and output sizes and draws the bitmap below it.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class DecoderJNILib extends View
{
    /**
     * White paint used only for the size text in onDraw.
     */
    private Paint paint=new Paint();
    public byte bDebugSwitch;
    public byte bPostProcess;
    public int nDecoderType;
    public int nPixelFormat;
    public int nDecodeResult;
    public int nImageWidthFromStream;
    public int nImageHeightFromStream;
    /**
     * updatescr reads these output dimensions to size the bitmap, so they must match the frame
     * passed in.
     */
    public int nOutImageWidth;
    public int nOutImageHeight;
    IntBuffer intbuffer;
    private Bitmap bitmap;
    /**
     * Size of the bitmap last allocated; both start at 0, so the first frame with a nonzero size
     * allocates one.
     */
    int tmpWidth, tmpHeight;

	public native ByteBuffer DecoderDecode(int DecodeHandle, ByteBuffer stream, int StreamLength);
	
	public native int DecoderTest(String filename);
	public native int DecoderInit(int DecodeType);
	public native int DecoderDeinit(int DecodeHandle);
	public native int DecoderSaveJpg(int DecodeHandle, String FileName, ByteBuffer image);

	static {
        // Runs when the class is first initialized, before any of the native methods above can be
        // called.
        System.loadLibrary("ffmpeg_jni");	
	}
	
    public DecoderJNILib(Context context) 
    {
		super(context);
		paint.setColor(Color.WHITE); 
	}
	
    
    // Process bitmap here
    public void updatescr(ByteBuffer bytebuffer)
    {
    	// The bitmap is recreated only when the size changes: going from 640x480 to 320x240
    	// allocates a new one, while repeated 320x240 frames reuse it.
    	if (nOutImageWidth != tmpWidth || nOutImageHeight != tmpHeight) {
    		bitmap =Bitmap.createBitmap(nOutImageWidth, nOutImageHeight, Bitmap.Config.ARGB_8888);
    		tmpWidth = nOutImageWidth;
    		tmpHeight = nOutImageHeight;
    	}

    	// The int view starts at the byte buffer's position. copyPixelsFromBuffer throws if fewer
    	// than width*height*4 bytes remain, which is 1,228,800 bytes for a 640x480 frame.
    	intbuffer = bytebuffer.asIntBuffer();
    	bitmap.copyPixelsFromBuffer(intbuffer);
    	// postInvalidate can be called off the UI thread; it schedules onDraw.
    	postInvalidate();
    }
    
	@Override
	protected void onDraw(Canvas canvas) 
	{
		String stInfo;

		stInfo = "orig:"+nImageWidthFromStream+"x"+nImageHeightFromStream+", output:"+nOutImageWidth+"x"+nOutImageHeight;

		canvas.drawText(stInfo, 10.0f, 14.0f, paint);

		// The bitmap is drawn at y 30, under the text baseline at y 14.
		if (nImageWidthFromStream>0)
			canvas.drawBitmap(bitmap, 0, 30.0f, null);
	}
	
	
	/**
	 * Each of these flag values is a distinct single bit.
	 */
	public final byte DECODER_DEINTERLACE = 0x01;
	public final byte DECODER_COMPOSE_FIELD = 0x04;
	public final byte DECODER_MIRROR_BOTH = 0x08;
	public final byte DECODER_MIRROR_VERTICAL = 0x10;
	public final byte DECODER_MIRROR_HORIZONTAL = 0x20;
	
	public final byte DECODER_TYPE_MPEG4 = 0x01;
	public final byte DECODER_TYPE_H264 = 0x02;
	public final byte DECODER_TYPE_MJPEG = 0x03;
	
	public final byte DECODER_FORMAT_NONE = 0x01;
	public final byte DECODER_FORMAT_RGB24 = 0x02;
	public final byte DECODER_FORMAT_BGR24 = 0x03;
	public final byte DECODER_FORMAT_RGB32 = 0x04;
	public final byte DECODER_FORMAT_BGR32 = 0x05;
	public final byte DECODER_FORMAT_RGB565 = 0x06;
	public final byte DECODER_FORMAT_BGR565 = 0x07;
	public final byte DECODER_FORMAT_RGB555 = 0x08;
	public final byte DECODER_FORMAT_BGR555 = 0x09;
	public final byte DECODER_FORMAT_ARGB = 0x0A;
	public final byte DECODER_FORMAT_ABGR = 0x0B;
}

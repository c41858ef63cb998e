/*
 * Loads the native stream client and exposes its create, play, command and release entry points.
 * Native code sets the public fields and then calls GetBitstrm with a JPEG frame, which is decoded
 * and passed with the stream info to the Live787 host.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;

public class StreamClientJNILib extends View implements StreamClientDefine{
    static {
    	System.loadLibrary("stream_client");	
	}
    
	public int nBitstreamLength;
	public int nImageWidth;
	public int nImageHeight;
	
	public byte bQuality;
	public byte bOnlineUser;
	public String stServerTime;
	public byte bServerTimeFlag;

	public int nAlarmCH;
	public int nMotionCH;
	public int nVideoLossCH;

	public int nFrameRate;
	byte[] bufData;
    private static final String TAG = "Morgan";
    private Live787 parent;
    private Bitmap bitmap;

	public StreamClientJNILib( Context context )
	{
		super( context );
		// The host context must be a Live787, or the cast throws.
		parent = (Live787) context;
	}
	
	public native int Create();
	public native int Play (int CH, String IP, String user, String password );
	public native int SetDeviceCmd( int CH, String cmd, String userID, int value, int sValue );
	public native int Release();
	
	// called from native code with a new JPEG frame
	protected void GetBitstrm( int Channel, ByteBuffer buf )
	{
		try
		{
		    buf.position( 0 );
		    Log.d(TAG, "GetBitstrm: channel=" + Channel + ", nBitstreamLength=" + nBitstreamLength + ", nImageWidth=" + nImageWidth + ", bOnlineUser=" + bOnlineUser);
		    // Native code must set nBitstreamLength first, and the buffer must hold that many
		    // bytes.
		    bufData = new byte[nBitstreamLength]; 
			buf.get(bufData);
			// The decoder returns null for undecodable data, and that null is passed on as is.
			bitmap = BitmapFactory.decodeByteArray(bufData, 0, nBitstreamLength);
			parent._UpdateImage(bitmap);
			// The flag is read unsigned, and the time is shown only when it equals 1.
			String serverTime = ( (int) bServerTimeFlag & 0xFF ) == 1 ? stServerTime : "";
			parent._UpdateLiveInfo(nImageWidth, nImageHeight, bQuality, serverTime, bOnlineUser, nFrameRate);
		}
		catch( Exception e )
		{
			// On any failure the frame is dropped after logging.
			Log.e( TAG, "ERROR!!! " + e.toString() );
		}
	}
	
	protected void GetCallError( int CH, int nCallbackType )
	{
		Log.e(TAG, "SCJNILib.GetCallError: channel=" + CH + ", nCallbackType= " + nCallbackType);
	}
}

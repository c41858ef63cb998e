package push.lite.pelmetra.com;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import java.nio.ByteBuffer;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC {
	private LiveViewMobile 		parent;
	public LiveJNILib			mLiveLib;

	private LiveOO				o = new LiveOO();

	private LiveAudio			mLiveAudio;

	public int[]				LibBmpWidth = new int[64]; 	// bitmap width
	public int[] 				LibBmpHeight = new int[64]; 	// bitmap height
	public int[] 				LibBmpFormat = new int[64]; 	// bitmap format
	
	private boolean[] 			DecoderNvrNotFirstTime = new boolean[64];
	private boolean[]			WaitForIFrame = new boolean[64]; // for camera channel to skip non-iFrame first

	public boolean 				AudioMuteOn = false;
	private boolean 			MicrophoneSending = false;
	private byte[][] 			AudioData; 
	private int 				audio_add_index = 0;
	private ByteBuffer 			AudioByteBuf;
	private boolean 			PlayAudioFlag = false;
	private boolean 			audioInitFlag = false;
	public Bitmap[] 			bitmapNVR = new Bitmap[64];
	public boolean				NVR_SingleCHFlag = false;
	public int 					newCurrentCH = 8020;
	public int					NVR_CUT_BASE;

	Handler updateMyLiveViewHandler;
	private Handler handlerLiveAudio;
	
	Handler RecodeRelatedHandler;

	//================================================================
	public void WaitForIFrame() {
		try {
			WaitForIFrame[0] = true;
			if (o.IsIndep) {
				// Only channels below NVR_CUT_BASE are reset, capped at the array size of 64.
				for (int i = 1; i < Math.min(WaitForIFrame.length, NVR_CUT_BASE); i++)
					WaitForIFrame[i] = true;
			}
		}
		catch (Exception e) {
			LOG(LL.E, "mLive WairForIFrame() E=" +e.toString());
			e.printStackTrace();
		}
	}

	//================================================================
	public void setAudioCH(int ch) {
		mLiveLib.SetParameter(1, "audio_ch="
								+ String.valueOf(ch));
		o.DefaultAudioCH = ch;
		PelmetraLib.SetDeviceExtraDataPref(parent, 6, o);
	}

	//--------------------------------------------------------
	/**
	 * Re-creates the decoder and the bitmap of a channel for the current stream size.
	 */
	private boolean __ResizeImage(int ch) {
		try {
			// A change of stream format stops a running live recording of this channel (states 1
			// and 2) before the decoder is rebuilt.
			if (LibBmpFormat[ch] != mLiveLib.streamFormat) {
				if (parent.LiveRec[ch] == 2
						|| parent.LiveRec[ch] == 1) {
					parent.LiveRec[ch] = 0;
					Message recMsg = RecodeRelatedHandler.obtainMessage();
					recMsg.what = 1;
					recMsg.arg1 = ch;
					RecodeRelatedHandler.sendMessage(recMsg);
				}
			}

			// In single-channel mode, frames from any other sub-channel are refused, and this
			// channel must restart from an I-frame.
			if (NVR_SingleCHFlag) {
				if (o.NvrSingleCh != mLiveLib.subChannel) {
					WaitForIFrame[ch] = true;
					return false;
				}
			}

			// Wait for real iFrames when streaming...
			if (o.IsIndep) {
				if (ch >= 0 && WaitForIFrame[ch]) {
					if (mLiveLib.isIFrame != 1) {
						LOG(LL.V, "__ResizeImage <<<" + ch + ">>> wait for iFrame --> return!!!");
						return false;
					}
					LOG(LL.I, "__ResizeImage <<<" + ch + ">>> got a iFrame!!!");
					WaitForIFrame[ch] = false;
				}
			} else {
				if (WaitForIFrame[0]) {
					if (mLiveLib.isIFrame != 1) {
						LOG(LL.V, "__ResizeImage <<<0>>> normal wait for iFrame --> return!!!");
						return false;
					}
					LOG(LL.I, "__ResizeImage <<<0>>> normal got a iFrame!!!");
					WaitForIFrame[0] = false;
				}
			}

			int bmpWidth, bmpHeight;

			bmpWidth = mLiveLib.width;
			// Frames wider than 720 and taller than wide get a bitmap of half their height, e.g. a
			// 1280x1440 frame gives a 1280x720 bitmap.
			if (mLiveLib.width > 720 && mLiveLib.width < mLiveLib.height) {
				bmpHeight = mLiveLib.height / 2;
			} else {
				bmpHeight = mLiveLib.height;
			}
			LibBmpWidth[ch] = mLiveLib.width;
			LibBmpHeight[ch] = bmpHeight;
			LibBmpFormat[ch] = mLiveLib.streamFormat;

			// The first call has no decoder to release; later calls tear down the old one first.
			if (DecoderNvrNotFirstTime[ch] == false) {
				DecoderNvrNotFirstTime[ch] = true;
			} else {
				deinitDecoder(ch);
			}

			// A failed init is only logged; the bitmap is still created.
			if (initDecoder(false, ch) != 1) {
				LOG(LL.E, "Live.__ResizeImage initDecoder(" +ch + ") Error!!!");
			}

			Log.i("KKK", "__ResizeImage(); new Bitmap["+ ch +"] Bitmap.createBitmap(), IFrame=" + mLiveLib.isIFrame);
			bitmapNVR[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch],
												Bitmap.Config.ARGB_8888);

			// newCurrentCH counts channels from 1, so channel 0 matches 1.
			if (newCurrentCH == ch+1)
				updateMyLiveViewHandler.sendEmptyMessage(newCurrentCH);

			return true;
		}
		catch (Exception e) {
			LOG(LL.E, "_ResizeImage(" + ch + ") Error!!! e="+e.toString() );
			e.printStackTrace();
			return false;
		}
	}

	//================================================================
	private void AudioStream(int ch) {
		try {
			if (mLiveAudio.isInit == false) {
				final int AUDIO_QUEUE_PKG_SIZE;
				int MIN_BUF_SIZE = 4096;

				if (o.isPelmetraLiteIPCFlag) {
					AUDIO_QUEUE_PKG_SIZE = 1280;
				} else {
					if (!o.IsNVR && !o.IsHybrid) {
						// Packets shorter than 800 bytes fall back to an 8000-byte buffer; NVR and
						// hybrid devices keep 4096.
						MIN_BUF_SIZE = mLiveLib.audioLen >= 800 ? mLiveLib.audioLen : 8000;
					}
					AUDIO_QUEUE_PKG_SIZE = mLiveLib.audioLen;
				}

				if (mLiveAudio.init(MIN_BUF_SIZE, AUDIO_QUEUE_PKG_SIZE, 1,
						mLiveLib.audioSubChannel)) {
					// audio queue init ok
					if (audioInitFlag == false) {
						PlayAudioFlag = true;
						// The queue is allocated only on the first successful init.
						AudioData = new byte[mLiveAudio.AUDIO_QUEUE_SIZE][];
						audioInitFlag = true;
					}
				}
			} else {
				// Re-init happens only when packet size and sub-channel have both changed; this
				// packet is dropped and the next call initialises again.
				if (mLiveAudio.pkgSize != 0 
						&& mLiveAudio.pkgSize != mLiveLib.audioLen
						&& mLiveAudio.subCH != mLiveLib.audioSubChannel){
					mLiveAudio.release();
					Thread.sleep(100);
					return; // try again
				}
			}

			if (PlayAudioFlag && audioInitFlag) {
				if (MicrophoneSending == false && AudioMuteOn == false) {
					// Only an empty slot is filled; if this slot is still occupied the packet is
					// dropped.
					if (AudioData[audio_add_index] == null) {
						int audio_ch = 0;
						if (mLiveLib.audioSubChannel > 0)
							audio_ch = mLiveLib.audioSubChannel-1;

						if (parent.LIVE_RECORD_SUPPORT && parent.LiveRec[audio_ch] == 2) {
							SetLiveRecord(audio_ch, false);
						}

						// duplicate() reads through its own position, so the library buffer's
						// position is left unchanged.
						AudioByteBuf = mLiveLib.audiostreamBuf.duplicate();
						AudioData[audio_add_index] = new byte[mLiveLib.audioLen];
						AudioByteBuf.get(AudioData[audio_add_index], 0,
										mLiveLib.audioLen);
						// The index wraps around, e.g. with a queue of 8 it goes from 7 to 0.
						audio_add_index = (audio_add_index + 1) % mLiveAudio.AUDIO_QUEUE_SIZE;

						handlerLiveAudio.sendEmptyMessage(0);
					}
				}
			}
		}
		catch (Exception e) {
			LOG(LL.E, "AudioStream(" +ch + ") e=" + e.toString());
			e.printStackTrace();
		}
	}
}

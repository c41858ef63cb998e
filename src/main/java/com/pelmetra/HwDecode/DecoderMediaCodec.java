/*
 * Decodes H.264 or H.265 Annex B video into Android Surfaces through MediaCodec, with up to twelve
 * independent numbered slots held by one shared process-wide instance. A caller first gets the
 * instance, then binds a Surface and a stream format to a slot with decoderInit, and then feeds
 * one access unit per decoderDecode call. The codec for a slot is created lazily on the first
 * I-frame and torn down when the frame size changes, when decoding throws, or when decoderDeinit
 * is called. Public entry points lock the instance and return 1 for success, 0 for a bad slot or
 * exception, or one of the negative error codes.
 */
package com.pelmetra.HwDecode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

public class DecoderMediaCodec {
	private static final String TAG = "HW_MEDIACODEC";
	private static boolean VERBOSE = false;
	
	public static final int ERR_INIT_DECODER = -444;
	public static final int ERR_BUFFER_VIDEO = -555;
	public static final int ERR_BUFFER_LENGTH = -666;
	public static final int ERR_HEADER = -777;
	public static final int ERR_NULL = -888;
	
	/**
	 * Upper bound on slots; CodecInit clamps larger requests down to this value.
	 */
	public static final int DECODER_MAX_CNT = 12;
	
	private int mDecoderCnt;
	
	/**
	 * Single shared instance; the slot count passed on later getInstance calls is ignored once it
	 * exists.
	 */
	private static DecoderMediaCodec mHwDecoder = null;
	
	private Surface mSurface[] = null;
	private MediaCodec[] mDecoder = null;
	private String[] mMimeType;
	/**
	 * Last frame size seen per slot; both start at 0, so the first decode of a slot always counts
	 * as a size change.
	 */
	public int[] mWidth, mHeight;

	private static final String MIME_TYPE_H264 = "video/avc"; // H.264 Advanced Video
	private static final String MIME_TYPE_H265 = "video/hevc";
	/**
	 * 50 ms, used for both input and output dequeue waits.
	 */
	private static final int TIMEOUT_USEC = 50*1000;
	/**
	 * Annex B start code, put in front of the SPS and PPS, which are stored without it.
	 */
	private static final byte[] prefix = {0x0, 0x0, 0x0, 0x1};
	
	/**
	 * SPS and PPS payloads from the latest I-frame header, overwritten by each hasSPSandPPS call
	 * and shared by all slots.
	 */
	private byte[] mSPS;
	private byte[] mPPS;
	private byte[] mVideo;
	
	public static synchronized DecoderMediaCodec getInstance(Context context, int decoderCnt) {
		if (VERBOSE)Log.v(TAG, "DecoderMediaCodec.getInstance("+decoderCnt+")");
		if(mHwDecoder==null) {
			mHwDecoder = new DecoderMediaCodec();
			mHwDecoder.CodecInit(decoderCnt);
		}
		return mHwDecoder;
	}
	
	private DecoderMediaCodec(){}
	
	/**
	 * Allocates all per-slot arrays at once, so slot ids valid later are exactly 0 to
	 * mDecoderCnt-1.
	 */
	private void CodecInit(int decoderCnt) {
		if(decoderCnt>DECODER_MAX_CNT) decoderCnt = DECODER_MAX_CNT;
		Log.v(TAG, "CodecInit("+decoderCnt+")");
		mDecoderCnt = decoderCnt;
		mSurface = new Surface[mDecoderCnt];
		mDecoder = new MediaCodec[mDecoderCnt];
		mMimeType= new String[mDecoderCnt];
		mWidth = new int[mDecoderCnt];
		mHeight = new int[mDecoderCnt];
		
	}

	public int decoderInit(int decoderid, Surface surface, int streamFormat) {
		synchronized (this) {
			if(mHwDecoder==null)
				return ERR_NULL;
			
			if(VERBOSE)Log.v(TAG, "decoderInit: slot="+decoderid+", streamFormat="+(streamFormat==1?"H.264":"H.265"));
			int result = mHwDecoder.DecoderInit(decoderid, surface, streamFormat);
			if(result!=1) Log.e(TAG, "decoderInit: slot="+decoderid+" result: "+result);
			return result;
		}
	}
	
	/**
	 * Only records the surface and MIME type; no MediaCodec exists for the slot until
	 * DecoderDecode sees an I-frame.
	 */
	private int DecoderInit(int decoderid, Surface surface, int streamFormat) {
		if(VERBOSE)Log.v(TAG, "DecoderInit: slot="+decoderid);
		if(decoderid<0 || decoderid>=mDecoderCnt) return 0;
		
		try {
			mSurface[decoderid] = surface;
			
			// 1 selects H.264, anything else H.265
			mMimeType[decoderid] = (streamFormat==1)?MIME_TYPE_H264:MIME_TYPE_H265;

			return 1;
		} catch (Exception e) {e.printStackTrace();}
		return 0;
	}
	
	public int decoderDeinit(int decoderid) {
		synchronized (this) {
			if(mHwDecoder==null)
				return ERR_NULL;
			
			int result = mHwDecoder.DecoderDeinit(decoderid);
			if(result!=1) Log.w(TAG, "decoderDeinit: slot="+decoderid+" result:"+result);
			return result;
		}
	}

	/**
	 * The MIME type and last size are kept, so a later decode reuses the old format, but it
	 * configures with a null surface until decoderInit runs again.
	 */
	private int DecoderDeinit(int decoderid) {
		if(VERBOSE)Log.v(TAG, "DecoderDeinit: slot="+decoderid);
		if(decoderid<0 || decoderid>=mDecoderCnt) return 0;
		
		mSurface[decoderid] = null;
		DecoderRelease(decoderid);
		return 1;
	}
	
	/**
	 * stop and release are each guarded separately so release still runs and the slot is cleared
	 * even if stop throws.
	 */
	private void DecoderRelease(int decoderid) {
		if(decoderid>=0 && decoderid<mDecoderCnt && mDecoder[decoderid] != null) {
			try {
				mDecoder[decoderid].stop();
			} catch (Exception e) {}
			try {
				mDecoder[decoderid].release();
			} catch (Exception e) {}
			mDecoder[decoderid] = null;
			if(VERBOSE)Log.i(TAG, "DecoderRelease: slot="+decoderid+" mDecoder["+decoderid+"].release();");			
		}
	}

	public int decoderDecode(int decoderid, ByteBuffer buffer, int buf_length, boolean iFrame, int width, int height) {
		synchronized (this) {
			if(mHwDecoder==null)
				return ERR_NULL;
			
			if(iFrame){
				if(VERBOSE)Log.d(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				if(VERBOSE)Log.d(TAG, "<<<<<<< decoderDecode: slot="+decoderid+"("+(iFrame?"I":"P")+") img="+width+"x"+height+" buf_len: "+buf_length+" >>>>>>>>>");
				if(VERBOSE)Log.d(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}else{
				if(VERBOSE)Log.v(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				if(VERBOSE)Log.v(TAG, "<<<<<<< decoderDecode: slot="+decoderid+"("+(iFrame?"I":"P")+") img="+width+"x"+height+" buf_len: "+buf_length+" >>>>>>>>>");
				if(VERBOSE)Log.v(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}
			
			int result = mHwDecoder.DecoderDecode(decoderid, buffer, buf_length, iFrame, width, height);
			if(result!=1) Log.e(TAG, "decoderDecode: slot="+decoderid+" result: "+result);
			return result;
		}
	}
	
	/**
	 * Pushes one access unit in and drains at most one output buffer; a frame may therefore be
	 * rendered one or more calls after its input was queued.
	 */
	public int DecoderDecode(int decoderid, ByteBuffer buffer, int buf_length, boolean iFrame, int width, int height) {
		if(VERBOSE)Log.v(TAG, "DecoderDecode: slot="+decoderid+" buf_len: "+buf_length+" "+(iFrame?"[I]":""));
		if(decoderid<0 || decoderid>=mDecoderCnt) return 0;
		
		int decInputIndex, decOutputIndex;
		
		try{
			// A size change drops the running codec, so the next branch rebuilds it with the new
			// dimensions, which requires this frame to be an I-frame.
			if(mWidth[decoderid] != width || mHeight[decoderid] != height) {
				if(VERBOSE)Log.v(TAG, "DecoderDecode: slot="+decoderid+" size="+width+"x"+height);
				mWidth[decoderid] = width;
				mHeight[decoderid] = height;
				DecoderRelease(decoderid);
			}
			
			if(mDecoder[decoderid] == null) {
				// A new codec cannot start from a P-frame, so P-frames are rejected until the next
				// I-frame arrives.
				if(!iFrame) {
					Log.w(TAG, "DecoderDecode: slot="+decoderid+" but not iFrame so return!!!");
					return ERR_INIT_DECODER;
				}
				mDecoder[decoderid] = MediaCodec.createDecoderByType(mMimeType[decoderid]);
				if(VERBOSE)Log.v(TAG, "DecoderDecode: slot="+decoderid+" new mDecoder["+decoderid+"]="+mDecoder[decoderid]);
				if(VERBOSE)Log.v(TAG, "DecoderDecode: slot="+decoderid+" streamFormat="+mMimeType[decoderid]);
				MediaFormat decoderFormat = MediaFormat.createVideoFormat(mMimeType[decoderid], mWidth[decoderid], mHeight[decoderid]);
				Log.v(TAG, "DecoderDecode: slot="+decoderid+" decoderFormat="+decoderFormat);
				Log.v(TAG, "DecoderDecode: slot="+decoderid+" mSurface["+decoderid+"]="+mSurface[decoderid]);
				mDecoder[decoderid].configure(decoderFormat, mSurface[decoderid], null, 0);
				Log.v(TAG, "DecoderDecode: slot="+decoderid+" mDecoder["+decoderid+"].configure(); ...");
				mDecoder[decoderid].start();
				Log.v(TAG, "DecoderDecode: slot="+decoderid+" mDecoder["+decoderid+"].start(); ...");
			}
			
			// Input buffers are fetched after any recreation so indexes match the current codec.
			ByteBuffer[] inputBuffers = mDecoder[decoderid].getInputBuffers();//decoder input stream buffers
			
			if(buffer == null || buf_length < 0 || buf_length > buffer.capacity()) {
				Log.e(TAG, "DecoderDecode: slot="+decoderid+" invalid buf_len: "+buf_length);
				return ERR_BUFFER_LENGTH;
			}
			
			// Copies from position 0 regardless of the buffer's current position, and leaves the
			// position at buf_length.
			byte[] h = new byte[buf_length];
			buffer.position(0);
			buffer.get(h, 0, buf_length);
			
			// Assumes SPS then PPS lead the I-frame. For 00000001 SPS(10) 00000001 PPS(4) 00000001
			// slice(100), buf_length is 126, v_len is 126-14-8 = 104 and v_start is 22, so the
			// slice keeps its own start code.
			if(iFrame && hasSPSandPPS(h)){
				final int v_len = buf_length-(mSPS.length+4)-(mPPS.length+4);
				final int v_start = 4+mSPS.length+4+mPPS.length;

				if(v_len<=0) {
					Log.e(TAG, "Header Error! v_len="+v_len);
					return ERR_HEADER;
				}
				
				mVideo = new byte[v_len];
				System.arraycopy(h, v_start, mVideo, 0, v_len);
				
				// SPS and PPS are each queued in their own input buffer ahead of the picture data;
				// if no buffer frees within the timeout the parameter set is dropped and decoding
				// carries on.
				decInputIndex = mDecoder[decoderid].dequeueInputBuffer(TIMEOUT_USEC);
				if(VERBOSE)Log.d(TAG, "000 mSPS decInputIndex = "+decInputIndex);
		        if (decInputIndex >= 0) {
					inputBuffers[decInputIndex].clear();
					inputBuffers[decInputIndex].put(prefix);
					inputBuffers[decInputIndex].put(mSPS);
					mDecoder[decoderid].queueInputBuffer(decInputIndex, 0, inputBuffers[decInputIndex].position(), timestamp(), 0);//presentationTimeUs
		        } else Log.e(TAG, "mSPS No buffer available !");
		        
				decInputIndex = mDecoder[decoderid].dequeueInputBuffer(TIMEOUT_USEC);
				if(VERBOSE)Log.d(TAG, "111 mPPS decInputIndex = "+decInputIndex);
		        if (decInputIndex >= 0) {
					inputBuffers[decInputIndex].clear();
					inputBuffers[decInputIndex].put(prefix);
					inputBuffers[decInputIndex].put(mPPS);
					mDecoder[decoderid].queueInputBuffer(decInputIndex, 0, inputBuffers[decInputIndex].position(), timestamp(), 0);//presentationTimeUs
		        } else Log.e(TAG, "mPPS No buffer available !");
			}else{
				// Frames without a recognised header go in whole, including any parameter sets
				// they carry.
				mVideo = h;
			}
				
			decInputIndex = mDecoder[decoderid].dequeueInputBuffer(TIMEOUT_USEC);
			if(VERBOSE)Log.d(TAG, "222 mVideo decInputIndex = "+decInputIndex);

            if (decInputIndex < 0) {
    			Log.e(TAG, "Video["+decoderid+"] data buffer inavailable! decInputIndex="+decInputIndex);
                return ERR_BUFFER_VIDEO;
            }
            
            if (mVideo.length > inputBuffers[decInputIndex].capacity()) {
            	if(VERBOSE)Log.e(TAG, "mVideo.length too big !");
                return ERR_BUFFER_LENGTH;
            }

        	inputBuffers[decInputIndex].clear();
			inputBuffers[decInputIndex].put(mVideo);
			mDecoder[decoderid].queueInputBuffer(decInputIndex, 0, inputBuffers[decInputIndex].position(), timestamp(), 0);//presentationTimeUs

			MediaCodec.BufferInfo decodeOutputInfo = new MediaCodec.BufferInfo();
			boolean doDecode = false;
			
			// Format and buffer change notices loop back for another dequeue; only an empty wait
			// or an unknown code ends the loop.
			while(!doDecode) {
				decOutputIndex = mDecoder[decoderid].dequeueOutputBuffer(decodeOutputInfo, TIMEOUT_USEC);
				if(VERBOSE)Log.i(TAG, "decode decOutputIndex = "+decOutputIndex);
				if(decOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER){//-1
					if(VERBOSE)Log.d(TAG, "MediaCodec.INFO_TRY_AGAIN_LATER no output available yet");
					doDecode = true;
				}else if(decOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {//-2
					// keep waiting for an output buffer
				} else if(decOutputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {//-3
					// keep waiting for an output buffer
				} else if(decOutputIndex >= 0) {
					int length = decodeOutputInfo.size;
		            if(VERBOSE)Log.w(TAG, "Successfully decoded an image ! length="+length);
	                // Zero-size output buffers are released without drawing to the surface.
	                boolean doRender = (decodeOutputInfo.size != 0);
		            if(VERBOSE)Log.d(TAG, "mDecoder.releaseOutputBuffer("+decOutputIndex+") doRender="+doRender);
		            
		            mDecoder[decoderid].releaseOutputBuffer(decOutputIndex, doRender);
					return 1;
				}else{
					if(VERBOSE)Log.e(TAG, "decode() unknow error decOutputIndex="+decOutputIndex);
					doDecode = true;
				}
			}
			
			// Reached only after a wait with no output, which still returns 1 because the input
			// was queued.
			if(VERBOSE)Log.d(TAG, "<<<<<<<<< slot="+decoderid+" successfully decoded >>>>>>>>>" );
			
		} catch(Exception e){
			if(VERBOSE)Log.e(TAG, "<<EEE>> slot="+decoderid+" failed to decode." );
			e.printStackTrace();
			// Releasing here means the slot needs a fresh I-frame before it decodes again.
			DecoderRelease(decoderid);
			return 0;
		}
		return 1;
	}

	/**
	 * Splits a start-code-delimited buffer into NAL units and stops once both an SPS and a PPS are
	 * held. Type 7 in the low five bits of the first byte is taken as the SPS; every other unit
	 * overwrites mPPS, so a unit after the SPS lands there. Data not opening with 00 00 00 01, or
	 * one byte or shorter after it, yields false.
	 */
	private boolean hasSPSandPPS(byte[] video) {
		int data_len = video.length;
		mSPS = null;
		mPPS = null;
		boolean bHasSPSandPPS = false;

		if((data_len>4) && (video[0]==0) && (video[1]==0) && (video[2]==0) && (video[3]==1)) {
			int head = 4;
			// walk the NAL units until both SPS and PPS are found
			for(int tail=4; tail<data_len && (mSPS==null || mPPS==null); tail=head) {
				// find the next start code or the end of the data
				while(tail+3<data_len && ((video[tail]!=0) || (video[tail+1]!=0) || (video[tail+2]!=0) || (video[tail+3]!=1))) {
					tail++;
				}
				if(tail+3>=data_len) tail = data_len;
				int nal_len = tail-head;
				if((video[head]&0x1F) == 7){//SPS
					mSPS = new byte[nal_len];
					System.arraycopy(video, head, mSPS, 0, nal_len);
				}else{
					mPPS = new byte[nal_len];
					System.arraycopy(video, head, mPPS, 0, nal_len);
				}
				// Skips past the start code so head points at the next unit's header byte.
				head = tail+4;
			}
		}
		
		if(mSPS!=null && mPPS!=null) bHasSPSandPPS = true;
		
		return bHasSPSandPPS;
	}

	/**
	 * Presentation time in microseconds from the monotonic clock, taken at queue time rather than
	 * from the stream.
	 */
	private long timestamp() {
		return System.nanoTime() / 1000;
	}
}

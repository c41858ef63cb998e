/*
 * Plays mono PCM audio through a streaming AudioTrack, fed by a fixed ring of buffers. playAudio
 * stores each packet in the next slot, and a background thread started by runAudio writes filled
 * slots to the track in order, pausing between writes. An init overload must run first to create
 * the track and the ring; release stops the loop and frees the track.
 */
package push.lite.pelmetra.com;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

public class LiveAudio
{
	private static final String TAG = "LiveAudio";
	public boolean isInit = false;	
	/**
	 * Ring length used by the sample-rate init overload; the other overload computes its own.
	 */
	public int AUDIO_QUEUE_SIZE = 10;
	private int queueSize = 5;	
	private boolean isThreadRun = false;
	public int pkgSize = 0;	
	public int loginCH = 0;
	public int subCH = 0;
	
    AudioTrack at;
	private byte[][] AudioData;  
	private int[] dataLen ;
    /**
     * Number of track buffers' worth of packets the ring should hold in the first init overload.
     */
    public static int cacheNumber = 3; 
	private int intervalTime = 0; 
    private int audio_index = 0;
	private int get_index = 0;
	    
    private boolean isPlaying = false;
			
	/**
	 * Example: bufferSize 8000 and package_size 320 give a ring of 3*8000/320 = 75 slots and
	 * intervalTime 8000/320 = 25 ms; package_size 8000 would give 3, raised to the minimum of 5.
	 */
	public boolean init(int bufSize, int package_size, int lcid, int scid) {
		int bufferSize = bufSize;
        if (bufferSize == 0) bufferSize = 8000;
        
        if(package_size != 0){
        	queueSize = (int)(cacheNumber * bufferSize * (1.0D) / package_size);
        	if (queueSize < 5) queueSize = 5;
        	intervalTime = (int)(8000 * (1.0D) / package_size);
        }else{
        	queueSize = 5;
        	intervalTime = 5;
        }         
        pkgSize = package_size;
        loginCH = lcid;
        subCH = scid;
        Log.v(TAG, "LiveAudio init, bufferSize="+bufSize+", packageSize="+package_size+", queueSize = "+queueSize+", loginChannel = "+loginCH+", suCH = "+subCH);
		try {
			this.at = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			isInit = true;
			AudioData = new byte[queueSize][];
		    dataLen = new int[queueSize];
			
			at.play();
			runAudio();
		}
        catch (RuntimeException e) {					
            return false;
        }      
		return true;
	}
	
	/**
	 * intervalTime is set to 5 only when intervaltime is below 1000; otherwise it keeps its
	 * current value, which is 0 on a fresh object and makes the loop sleep a fixed 30 ms per pass.
	 */
	public boolean init(int sampleRateInHz, int sampleBitInByte, int intervaltime) { 	
		int trackType= (sampleBitInByte == 16) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		int bufferSize = 8000;
		try {
			this.at = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO, trackType, bufferSize, AudioTrack.MODE_STREAM);
			isInit = true;
			queueSize = AUDIO_QUEUE_SIZE;
			if(intervaltime<1000) intervalTime = 5;
			AudioData = new byte[queueSize][];
		    dataLen = new int[queueSize];			
			at.play();
			runAudio();
		}
        catch (RuntimeException e) {			
			e.printStackTrace();
            return false;
        }      
		return true;
	}	
	
	private void runAudio() {
		Log.v(TAG, "play()...");  		
		isPlaying = true;
		isThreadRun = true;
		new Thread(new Runnable() {			
			public void run() {		
				try{
					Log.v(TAG, "runAudio() run()...");
					int queue_index;
					long pretime = 0, nowtime = 0;
					while (isPlaying) 
					{						
						try {
							// Paces writes: if less than intervalTime ms passed since the last
							// pass, sleeps the rest, but only when more than 5 ms remain.
							if(intervalTime != 0){
								nowtime = SystemClock.uptimeMillis();
								if(pretime != 0){									
									long sync_diff = nowtime - pretime;
									if(sync_diff < intervalTime){
										long sleepTime = intervalTime-sync_diff;	
										if(sleepTime>5) Thread.sleep(sleepTime);
									}
								}
								pretime = nowtime;
							}
							
							// Reads slots in the same order playAudio fills them; an empty slot
							// means the reader has caught up with the writer.
							queue_index = get_index%queueSize;
							boolean isEmpty = false;
							synchronized(this)
							{
								if (AudioData[queue_index]!= null)
								{	
									at.write(AudioData[queue_index], 0, dataLen[queue_index]); 
									AudioData[queue_index] = null;
									get_index++;
								}else{
									isEmpty = true;
								}
							}
							
							if (!isPlaying) {
								break;
							}
							
							if(intervalTime != 0){
								// When the ring is empty it waits two intervals before checking
								// again.
								if(isEmpty) Thread.sleep(intervalTime*2);
							}else{
								Thread.sleep(30);
							}							
						} catch (InterruptedException e) {							
						}
					}
					Log.v(TAG, "run()... close!");
					// The thread clears the track only after release has left it uninitialized,
					// since release cannot null it while this loop may still use it.
					if(at.getState() == AudioTrack.STATE_UNINITIALIZED){
						at = null;
					}
					isThreadRun = false;
				}catch (Exception e) {e.printStackTrace();}
			}		
		}).start();
	}
	
	/**
	 * Writes to the next slot without checking whether it was played yet, so a producer that gets
	 * a full ring ahead replaces an older packet there.
	 */
	public void playAudio(byte[] buffer, int dataSize) { 
		if(at == null) return;
		try{
			if(isPlaying){
				int queue_index = audio_index%queueSize;
				AudioData[queue_index] = buffer;
				dataLen[queue_index] = dataSize;	
				audio_index++;
			}
		}catch (RuntimeException e) {				
           e.printStackTrace();
		} 
	}
	
	public void release(){
		if(this.at == null) return;
		try{
			Log.v(TAG, "release()...!");
			synchronized(this)
	    	{
				// Clearing isPlaying ends the playback loop on its next check.
				isPlaying = false;			
				at.stop();
				at.release();
	    		AudioData = null;
	    		dataLen = null;
	    		
				isInit = false;
				if(!isThreadRun){
					if(at != null){
						at = null;
					}
				}
	    	}
		}catch (RuntimeException e) {}
	}
}

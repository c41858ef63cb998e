/*
 * Streams the phone microphone to a networked camera or recorder as 8 kHz mono u-law audio over a
 * plain TCP socket. run() opens the socket through socketConn(), which sends a Basic-auth
 * HTTP-style request and returns the reply. The session goes on only if that reply contains
 * "0\nOK\n". It then records 16-bit PCM, encodes each buffer with Pcm16ToUlaw8(), s16_to_ulaw()
 * and val_seg(), and writes the bytes, sending filler while setMicSending(false) is in effect.
 * stopMicRecord() ends the loop directly, or for the lite IPC flag makes the loop send a stop
 * request through doSendStopCGI() first. myIP, myPort and strLogin are static, so each new
 * instance overwrites the target for every instance.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class LiveMicrophone implements Runnable {
	
	private static String TAG = "LiveMicrophone";
	
	/**
	 * At 8000 Hz mono 16-bit, one second is 16000 PCM bytes, which encode to 8000 u-law bytes.
	 */
	private static final int sampleRateInHz = 8000;
	private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	
	private AcousticEchoCanceler acousticEchoCanceler;
	
	/**
	 * true 表示啟用回音消除
	 */
	private static boolean IsSupportEchoCancel = false;
	
	private static final int MOBILE = 1;	// 1:Mobile
	private static final int MULTIPLE = 2;
	private static final int HDMODE = 3;
	/**
	 * Chooses which of parent, parentMultiDve or parentHD is set by the constructor and later
	 * receives TurnOffMic().
	 */
	private int PARENT_KEY=MOBILE;
	
	private static String strNVR_MIC_CH = "&channel=";
	private static String CGI_STR = "Get /cgi-bin/supervisor/Audio.cgi?action=transmit&mode=mono&sample_bits=8&sample_rate=8000&two_way=full";
	
	/**
	 * Starts with the protocol version, so it completes the request line begun by a CGI string;
	 * callers append the Authorization line and the blank line that ends the request.
	 */
	private static final String HTTP_HEADER =
			"  HTTP/1.1\r\n" +
			"Accept: */* \r\n" +
            "Accept-Language: zh-tw\r\n" +
            "Accept-Encoding: gzip, deflate\r\n" +
            "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)\r\n" +
            "Connection: Keep-Alive\r\n";
	
	private static String myIP="";
	private static int myPort=80;
	
	private static String strLogin = "";
	
	/**
	 * Largest chunk, in u-law bytes, passed to a single write when ShortSize is on.
	 */
	private static final int SHORT_SIZE = 1000;
	private static boolean ShortSize = true;
	
	private DataInputStream dis;
	private DataOutputStream dos;
	private Socket socket;
	private LiveViewMobile parent;
	private LiveViewMultiDev parentMultiDve;
	private DeviceList parentHD;
	/**
	 * Volatile because stopMicRecord() runs on a different thread from the recording loop that
	 * reads this flag.
	 */
	private volatile boolean isRecording = true;
	private boolean isSending = false;
	LiveOO liveOO = null;
	
	/**
	 * Set from the caller's thread and consumed at the top of each loop pass, so the stop request
	 * is sent from the recording thread between buffers.
	 */
	volatile boolean isSendStopCGI = false;
	int tryStopCount = 0;
	int tryStopMax = 3;
	String CGI_AUDIO_START = "Get /cgi-bin/supervisor/Audio_start.cgi?action=transmit&mode=mono&sample_bits=8&sample_rate=8000";
	String CGI_AUDIO_STOP = "Get /cgi-bin/supervisor/Audio_end.cgi?action=close";
	
	/**
	 * Last u-law byte sent, used as the mute fill; it starts as 0xFF.
	 */
	private byte mutebyte = - 1;

	/**
	 * 
	 * @param key	// 1: 手機版App, 2: 多機查看, 3: HD模式
	 * @param parent
	 * @param camSrc
	 * @param authKey
	 * @param isSendAudio
	 * @param nvrch NVR 頻道參數
	 */
	public LiveMicrophone(int key, Context parent, String camSrc, String authKey, boolean isSendAudio, String nvrch, LiveOO liveoo) {
		
		Log.i(TAG, "Recorder() init....");
		// A key outside 1..3 leaves all three parent fields null, and a Context of the wrong class
		// throws ClassCastException at the cast.
		PARENT_KEY = key;
		
		switch(key) {
		case MOBILE:
			this.parent = (LiveViewMobile)parent;
			break;
		case MULTIPLE:
			this.parentMultiDve = (LiveViewMultiDev)parent;
			break;
		case HDMODE:
			this.parentHD = (DeviceList)parent;
			break;
		}
		
		/** 拆解 camSrc */
		if(camSrc.indexOf(":")==-1) {
			myIP=camSrc;
			myPort=80;
		} else {
			String [] ips = camSrc.split(":");
			myIP=ips[0];
			myPort=Integer.parseInt(ips[1], 10);
		}
		
		/** ShortSize: 分段發送音頻 */
		ShortSize = true;
		
		/** 建立 作為登入的 字串 */
		strLogin = CGI_STR
				+ nvrch
				+HTTP_HEADER
				+"Authorization: Basic "+authKey
				+"\r\n\r\n";
		this.liveOO = liveoo;
		// The lite device gets an Audio_start request without the channel parameter, and port 888
		// replaces any port taken from camSrc.
		if(liveoo.isPelmetraLiteIPCFlag) {
			strLogin = CGI_AUDIO_START
					+HTTP_HEADER
					+"Authorization: Basic "+authKey
					+"\r\n\r\n";
			myPort = 888;
		}
	}

	/**
	 * Returns the whole read buffer as a string, trailing unfilled zero bytes included, or null
	 * when connecting, writing or reading throws IOException.
	 */
	private String socketConn() {
		
		try {
			socket = new Socket(myIP, myPort);
			socket.setKeepAlive(true);
			Log.d(TAG, "socketConn() socket = "+socket.getInetAddress()+":"+socket.getPort());
			dis = new DataInputStream(socket.getInputStream());
			dos = new DataOutputStream(socket.getOutputStream());
			dos.write(strLogin.getBytes());
			dos.flush();
			Log.d(TAG, "socketConn() strLogin = "+strLogin.substring(0, strLogin.indexOf("\r\n")));
			int totalReadLen = 0;
			int len = 0;
			
			if(liveOO.isPelmetraLiteIPCFlag) {
				byte[] readData = new byte[10240];
				// Polls available() without sleeping and returns after the first chunk, without
				// waiting for a header terminator.
				while(true) {
					len = dis.available();
					if(len > 0) {
						dis.read(readData, 0, len);
						StringBuffer result = ByteToString(readData);
						Log.d(TAG, "readData = "+result.toString());
						return result.toString();
					}
				}
			}
			byte[] readData = new byte[2600];
			while(true) {
				Log.d(TAG, "socketConn() 000 len = "+len);
				while(true) {
					len = dis.available();
					if(len!=0) break;
				}
				Log.d(TAG, "socketConn() 999 len = "+len);
				// Caps each read to the space left, so totalReadLen never passes 2600.
				int bs = 2600 - totalReadLen;
				len = len > bs ? bs : len;
				totalReadLen += dis.read(readData, totalReadLen, len);
				
				// Stops once CR LF CR LF, the end of the reply header, appears in the bytes read
				// so far.
				if(!isMissingPacketEndChar(readData, totalReadLen))
					break;
			}
			Log.d(TAG, "socketConn() totalReadLen = "+totalReadLen+", readData="+readData);
			StringBuffer result = ByteToString(readData);
			return result.toString();
		} catch (IOException e) {
			Log.e(TAG, "socketConn() e="+e.toString());
			e.printStackTrace();
			return null;
		}

	}
	
	@Override
	public void run() {
		Log.i(TAG, "run().......... ");
		
		isRecording = true;
		
		String s = socketConn();
		// On a failed login only the parent selected by PARENT_KEY is told to turn the mic off; no
		// recorder has been created yet.
		if(isErr(s)) {
			Log.e(TAG, "ERROR!! s="+s);
			isRecording = false;
			
			switch(PARENT_KEY) {
			case MOBILE:
				parent.TurnOffMic();
				break;
			case MULTIPLE:
				parentMultiDve.TurnOffMic();
				break;
			case HDMODE:
				parentHD.TurnOffMic();
				break;
			}
			
			return;
		}
		// The returned string always spans the full 2600- or 10240-byte buffer, so the
		// 90-character substring is in range.
		Log.v(TAG, "run() OK!! s="+(s.substring(0, 90)));
		
		// Size in bytes; both the capture buffer and the mute buffer use it.
		int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		Log.i(TAG, "bufferSize="+bufferSize);
		
		AudioRecord audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				sampleRateInHz, channelConfig,
				audioFormat, bufferSize);
		
		byte[] audioBufData = new byte[bufferSize];
		byte[] muteBufData = new byte[bufferSize];
		for(int i=0; i<bufferSize; i++)
			muteBufData[i]=0;
		
		// If capture cannot start, the recorder is released and the already-logged-in socket is
		// closed before returning.
		try {
			audioRecord.startRecording();
			Log.i(TAG, "startRecording()");
		} catch (Exception e) {
			e.printStackTrace();
			audioRecord.release();
			try {
				socket.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			return;
		}
		
		/** 是否支援回音消除 */
		if(IsSupportEchoCancel) {
			int attchAudioSessionId = audioRecord.getAudioSessionId();
			Log.i("AAA", "AudioSessionId = "+ attchAudioSessionId);
			initAEC(attchAudioSessionId);
		}
		
		while(isRecording) {
			if(isSendStopCGI) {
				doSendStopCGI();
			}
			// A negative result is an AudioRecord error code and ends the loop.
			int bufferSizeRead = audioRecord.read(audioBufData, 0, bufferSize);
			if(bufferSizeRead < 0)
				break;
			
			byte last = audioBufData[bufferSizeRead - 1];
			for(int i=0; i<bufferSize; i++)
				muteBufData[i]=last;
			
			try {
				if(isSending) {
					if(ShortSize) {
						// Each 16-bit sample becomes one u-law byte: 1600 PCM bytes give 800 bytes
						// in one write, and 3000 give 1500, written as 1000 then 500.
						int readBytes = bufferSizeRead / 2;
						byte[] bData = new byte[readBytes];
						byte[] ulaw = Pcm16ToUlaw8(audioBufData, (readBytes*2));
						int read = 0;
						// Kept so that muting continues from the level of the last sound sent.
						mutebyte = ulaw[ulaw.length - 1];
						
						for(int i=0; i<readBytes; ) {
							int count = readBytes - read;
							count = count > SHORT_SIZE ? SHORT_SIZE : count;
							Log.d(TAG, "write ====> audioBufData "+read+" -> "+(read+count));
							dos.write(ulaw, read, count);
							i += count;
							read = read + count;
						}
					} else {
						byte[] ulaw = Pcm16ToUlaw8(audioBufData, bufferSizeRead);
						mutebyte = ulaw[ulaw.length - 1];
						dos.write(ulaw);
					}
				} else {
					Log.i(TAG, "Mute ==== > muteBuffer="+bufferSize+", data="+muteBufData[3]);
					
					// Both bytes of every 16-bit sample equal mutebyte, and the buffer is encoded
					// like live audio, so muting sends bufferSize/2 bytes per pass and keeps the
					// stream's pace.
					for(int i=0; i<bufferSize; i++)
						muteBufData[i]=mutebyte;
					dos.write(Pcm16ToUlaw8(muteBufData, bufferSize));
				}
				
			} catch (SocketException se) {
				// Reconnecting resends the login request, but the new reply is not checked before
				// writing resumes.
				Log.e(TAG, "SocketException se="+se.toString());
				se.printStackTrace();
				socketConn();	// resends command string
				
			} catch (Exception e) {
				Log.e(TAG, "Exception e="+e.toString());
				e.printStackTrace();
			}
		}
		
		// release() runs in finally, so the recorder is freed even when closing the stream throws.
		try {
			audioRecord.stop();
			dos.flush();
			dos.close();
			socket.close();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot close buffered writer.");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			audioRecord.release();
		}
		
		Log.i(TAG, "Socket close()");
	}

	/**
	 * 回音消除
	 */
	private void initAEC(int audioSession) {
		Log.i("AAA", "initAEC()...");
		Log.i("AAA", "AcousticEchoCanceler.isAvailable() = "+AcousticEchoCanceler.isAvailable());
		if (AcousticEchoCanceler.isAvailable()) {
			Log.i("AAA", "AcousticEchoCanceler.isAvailable()...");
			if (acousticEchoCanceler == null) {
				acousticEchoCanceler = AcousticEchoCanceler.create(audioSession);
				Log.i("AAA", "Create! acousticEchoCanceler = "+acousticEchoCanceler);
				if (acousticEchoCanceler != null) {
					Log.i("AAA", "Create! OK!!!");
					acousticEchoCanceler.setEnabled(true);
					Log.i("AAA", "setEnabled(true)");
				}
			}
		}
	}
	
	/**
	 * The lite device must get an Audio_end request before the loop stops; other devices just
	 * stop.
	 */
	public void stopMicRecord() {
		if(liveOO.isPelmetraLiteIPCFlag) {
			this.isSendStopCGI = true;
		} else {
			this.isRecording = false;
		}
	}
	
	/**
	 * true sends live microphone audio, and false sends the mutebyte filler in its place.
	 */
	public void setMicSending(boolean b) {
		isSending = b;
	}

	/**
	 * 16-bit PCM 轉 8-bit u-law
	 */
	private byte[] Pcm16ToUlaw8(byte[] pcms16Buf, int len) {
		byte[] out = new byte[len / 2];
		int x = 0;
		
		for(int i=0; i<len-1; i+=2) {
			byte sam1 = pcms16Buf[i + 1];
			byte sam2 = pcms16Buf[i];
			int s = 0;
			
			if(sam1 < 0) {
				sam1 += 256;
				sam1 = (byte)sam1;
			}
			if(sam2 < 0) {
				sam2 += 256;
				sam2 = (byte)sam2;
				sam1++;
				sam1 = (byte)sam1;
			}
			s = (sam1 * 256) + sam2;
			out[x++] = s16_to_ulaw(s);
		}
		
		return out;
	}
	/**
	 * Mu-law companding: bias, clip, take the segment, keep four mantissa bits, then invert. s=0
	 * gives 132, segment 0, mantissa 0, so 0x00^0xFF = 0xFF; s=1000 gives 1132, segment 3,
	 * mantissa 1, so 0x31^0xFF = 0xCE.
	 */
	byte s16_to_ulaw(int s)
	{
		int	 BIAS = 0x84;
		int CLIP = 0x7fff;
		
		/* Get the sample into sign-magnitude. */
		int mask;
		int i;
		if(s < 0) {
			s = BIAS - s;	// BIAS=132、s為負值 -> 132-s
			// XOR with 0x7f leaves the top bit clear for negative samples, while 0xff sets it for
			// positive ones.
			mask = 0x7f;
		} else {
			s += BIAS;	// BIAS=132、s為正值 -> 132+s
			mask = 0xff;
		}
		
		if(s > CLIP)	// CLIP=32767
			s = CLIP;
		
		// Segment 0..7, since s is at most 0x7FFF here.
		i = val_seg(s);
		return (byte) ((byte) ((i << 4) | ((s >> (i + 3)) & 0xf)) ^ mask);
	}
	/**
	 * Returns false once CR LF CR LF is found within the first totalReadLen bytes; fewer than four
	 * bytes always counts as missing.
	 */
	private boolean isMissingPacketEndChar(byte[] readData, int totalReadLen) {
		for (int i=3; i < totalReadLen; i++) {
			if(readData[i-3]==0xd && readData[i-2]==0xa && readData[i-1]==0xd && readData[i]==0xa) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Converts the whole array, not only the bytes read; unfilled positions become NUL characters
	 * and negative bytes become chars from U+FF80 up.
	 */
	private StringBuffer ByteToString(byte[] readData) {
		StringBuffer s= new StringBuffer();
		for(int i=0; i<readData.length; i++) {
			s.append((char)(readData[i]));
		}
		return s;
	}
	/**
	 * Success needs the exact text "0\nOK\n" with bare line feeds somewhere in the reply.
	 */
	private boolean isErr(String s) {
		if(s==null)
			return true;
		String checkStr = "0\nOK\n";
		if(s.indexOf(checkStr)==-1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Clearing the flag first means only a failure re-arms it, so the next loop pass retries; with
	 * tryStopMax 3, a third failure ends recording.
	 */
	private void doSendStopCGI() {
		isSendStopCGI = false;
		tryStopCount++;
		Log.d(TAG, "doSendStopCGI() -> tryStopCount = "+tryStopCount);
		try {
			Socket s = new Socket(myIP, myPort);
			s.setKeepAlive(true);
			
			DataInputStream dis = new DataInputStream(s.getInputStream());
			DataOutputStream dos = new DataOutputStream(s.getOutputStream());
			
			String h = CGI_AUDIO_STOP
					+HTTP_HEADER
					+"Authorization: Basic "+liveOO.LoginAuth
					+"\r\n\r\n";
			Log.d(TAG, "doSendStopCGI() -> h = "+CGI_AUDIO_STOP);
			dos.write(h.getBytes());
			dos.flush();
			
			// read
			byte[] readData = new byte[10240];
			while(true) {
				int len = dis.available();
				if(len > 0) {
					dis.read(readData, 0, len);
					break;
				}
			}
			StringBuffer result = ByteToString(readData);
			String readdata = result.toString();
			Log.d(TAG, "doSendStopCGI() -> readData = "+readdata);
			
			if(isErr(readdata)) {
				if(tryStopCount < tryStopMax) {
						isSendStopCGI = true;
					return;
				}
			}
			
			dos.flush();
			dos.close();
			dis.close();
			s.close();
			isRecording = false;
			
		} catch (IOException e) {
			Log.e(TAG, "doSendStopCGI() e="+e.toString());
			e.printStackTrace();
			if(tryStopCount < tryStopMax)
				isSendStopCGI = true;
			else
				isRecording = false;
		}
	}
	
	/**
	 * Each byte becomes two hex digits and a space, so {0x0A, 0xFF} gives "0A FF ".
	 */
	public String bytesToHexString(byte[] src) { 
	       if (src == null) {
	           return "null";
	       }
	       StringBuilder stringBuilder = new StringBuilder(""); 
	       for (int i = 0; i < src.length; i++) { 
	           stringBuilder.append(String.format("%02X ", src[i]));
	       } 
	       return stringBuilder.toString(); 
	   } 
	
	/**
	 * Finds the highest set bit above bit 7 by halving: 32767 >> 7 = 255, then +4, +2 and +1 give
	 * 7, while 1132 >> 7 = 8 gives 3.
	 */
	int val_seg(int val) {
		int val_seg = 0;
		
		val = val >> 7;
		if((val & 0xf0)>0){
			val = val >> 4;
			val_seg += 4;
		}
		if((val & 0x0c)>0){
			val = val >> 2;
			val_seg += 2;
		}
		if((val & 0x02)>0){
			val = val >> 1;
			val_seg += 1;
		}
		return(val_seg);
	}
	
}

/*
 * Bridges a native playback and download engine (the ffmpeg_jni library loaded below) to the app's
 * playback screens. Callers fill the public fields with session settings and state, while the
 * callback methods turn raw frames, audio buffers and status notices into calls on one parent
 * screen. The constructor records which screen that is in iParent and casts the Context into the
 * matching parent_* field; every callback branches on iParent to reach it. Status notices arrive
 * as a numeric code plus "Key=value" lines that must already be in chCallErrorString, which getVal
 * parses. The PASS_ALL flag, set through SetPassAll, makes the image, audio and call-error
 * callbacks return at once.
 */
package push.plus.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelmetra.playback.PlaybackCgi;
import com.pelmetra.playback.PlaybackCgiDownload;
import com.pelmetra.playback.PlaybackDownload;

import java.nio.ByteBuffer;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.PlaybackHd;
import push.lite.pelmetra.com.PlaybackView;
import push.lite.pelmetra.com.TypeDefine;

/**
 * Holds the settings, the per-session state and the routing to one parent screen; one instance
 * serves one parent, fixed at construction.
 */
public class PBJNILib implements TypeDefine {
	     /*ffmpeg library*/
         static
         {
               /*ffmpeg_jni*/
               System.loadLibrary("ffmpeg_jni");
         }

        /*---------------*/
        
        /*redefine CGI_LIB*/
		public final int AVCPB_PLAY_CH_BASE =     0x00;
		/**
		 * In decimal the three bases are 0, 100 and 200, so each sits 100 above the previous one.
		 */
		public final int AVCPB_DOWN_CH_BASE =     0x64;
		public final int AVCPB_CGI_DOWN_CH_BASE = 0xC8;
        /*end of redefine CGI_LIB*/
        
        /*Call protocol*/
		public final int AVCPB_CALL_PLAY_FORWARD_END      = 1;
		public final int AVCPB_CALL_PLAY_REWIND_END       = 2;
		/**
		 * END_OF_STREAM and BREAK_FILE have no case in AVCPB_GetCallError, so they reach its
		 * default branch and are ignored there.
		 */
		public final int AVCPB_CALL_END_OF_STREAM         = 3;
		public final int AVCPB_CALL_BREAK_FILE            = 4;
		public final int AVCPB_CALL_NOTIFY                = 5;
		public final int AVCPB_CALL_REPAIR_NOTIFY         = 6;
		public final int AVCPB_CALL_CUTTER_NOTIFY         = 7;
		public final int AVCPB_CALL_GETTHUMB_NOTIFY       = 8;
        /*end of Call protocol*/
        /*AV Control protocol*/
		public final int AVCPB_PLAYCONTROL_PLAY = 0x0;
		public final int AVCPB_PLAYCONTROL_PAUSE = 0x1;
		public final int AVCPB_PLAYCONTROL_PLAYSTEP = 0x2;
		public final int AVCPB_PLAYCONTROL_NULL = 0xFF;
		public final int AVCPB_PLAYDIRECTION_FORWARD = 0x0;
		public final int AVCPB_PLAYDIRECTION_REWIND = 0x1;
		public final int AVCPB_PLAYDIRECTION_NULL = 0xFF;
		public final int AVCPB_PLAYSPEED_NORMAL_TIMES = 0x0;
		public final int AVCPB_PLAYSPEED_POS_02_TIMES = 0x1;
		public final int AVCPB_PLAYSPEED_POS_04_TIMES = 0x2;
		public final int AVCPB_PLAYSPEED_POS_08_TIMES = 0x3;
		public final int AVCPB_PLAYSPEED_POS_16_TIMES = 0x4;
		public final int AVCPB_PLAYSPEED_NULL = 0xFF;
        /*end of AV Control protocol*/

        /*Extra Control protocol*/
		public final int AVCPB_EXC_SLIDER = 0x0;
		public final int AVCPB_EXC_DEINTERLACE = 0x1;
		public final int AVCPB_EXC_MIRROR_BOTH = 0x3;
		public final int AVCPB_EXC_AUDIO_SUB_CHANNEL = 0x4;
		public final int AVCPB_EXC_VIDEO_SUB_CHANNEL = 0x5;
		/**
		 * Has the same value, 0x5, as AVCPB_EXC_VIDEO_SUB_CHANNEL, so wherever only the number is
		 * passed the two cannot be told apart.
		 */
		public final int AVCPB_EXC_CHANNEL_CHANGE = 0x5;

		public final int AVCPB_EXC_SLIDER_EXACT_TIME = 0x6;
		public final int AVCPB_IMG_MODE_QVGA = 0x7;
		public final int AVCPB_IMG_MODE_VGA = 0x8;
		public final int AVCPB_IMG_MODE_720P = 0x9;
        public final int AVCPB_IMG_MODE_SXVGA = 0xA;   
        public final int AVCPB_IMG_MODE_SXGA = 0xB;         
		public final int AVCPB_IMG_MODE_2M = 0xC;
        /*end of Extra Control protocol*/    

        /*CGI Parameter*/
		public final int AVCPB_CGIPLAYCONTROL_PLAY            = 0x0;
		public final int AVCPB_CGIPLAYCONTROL_PAUSE           = 0x1;
		public final int AVCPB_CGIPLAYCONTROL_FORWARD         = 0x2;
		public final int AVCPB_CGIPLAYCONTROL_REWIND          = 0x3;
		public final int AVCPB_CGIPLAYCONTROL_SEEK            = 0x4;
		public final int AVCPB_CGIPLAYCONTROL_SLOW            = 0x5;
		public final int AVCPB_CGIPLAYCONTROL_CHANNEL         = 0x6;
		public final int AVCPB_CGIPLAYCONTROL_RESOLUTIONCTRL  = 0x8;
        /*end of CGI Parameter*/
        /*Download mode*/
        public final int DOWNLOAD_MODE_NORMAL = 0;
        /**
         * AVCPB_GetRawImage compares bDownloadMethod with this value to choose stCGIPBTime over
         * stServerTime and to push nCGIPBCurrentPlayMode to CGI parents.
         */
        public final int DOWNLOAD_MODE_CGI_PB = 1;
        /*end of Download mode*/
		public final int PLAY_MODE_END = 0;
        public final int PLAY_MODE_NORMAL = 1;
        public final int PLAY_MODE_PAUSE = 2;  
        public final int PLAY_MODE_STEP_FF = 3;
        public final int PLAY_MODE_STEP_REW = 4;
		public final int PLAY_MODE_EVENT            = 5; 
		public final int PLAY_MODE_FF_4X         = 6;
		public final int PLAY_MODE_FF_8X          = 7;
		public final int PLAY_MODE_FF_16X        = 8;
		public final int PLAY_MODE_FF_32X      = 9;
		public final int PLAY_MODE_SLOW_4X        = 10;
		public final int PLAY_MODE_SLOW_8X         = 11;
		public final int PLAY_MODE_REW_4X        = 12;
		public final int PLAY_MODE_REW_8X        = 13;
		public final int PLAY_MODE_REW_16X            = 14;
		public final int PLAY_MODE_REW_32X         = 15;
		public final int PLAY_MODE_SLOW_2X   = 16;
		public final int PLAY_MODE_FF_2X      = 17;
		public final int PLAY_MODE_REW_2X      = 18;  
		public final int PLAY_MODE_SKIP        = 19; 
		
		public final int AVC_STREAM_TYPE_MPEG4_VIDEO = 1;
		public final int AVC_STREAM_TYPE_JPEG_VIDEO = 2;
		/**
		 * 1 << 2 is 4; the H264 bit below is 8.
		 */
		public final int AVC_STREAM_TYPE_MPEG4LIKE_VIDEO = (1 << 2);  //MPEG4 like(ZECAV, H264, H265)
		public final int AVC_STREAM_TYPE_H264_VIDEO = (1 << 3);
		/**
		 * 4 | 8 gives 12, so H265 carries both the MPEG4-like bit and the H264 bit, and a test
		 * such as (type & AVC_STREAM_TYPE_H264_VIDEO) != 0 is also true for H265.
		 */
		public final int AVC_STREAM_TYPE_H265_VIDEO = ((1 << 2) | AVC_STREAM_TYPE_H264_VIDEO);
        /*other parameter*/
        private Bitmap mBitmap;
        /**
         * Last frame size seen by AVCPB_GetRawImage, starting at 0, so the first frame with a
         * valid size always counts as a size change and runs the parent's image-size setup.
         */
        private int tmpOutImageWidth;
	    private int tmpOutImageHeight;
        public int wPort;										 //port number
 	    public int bChannel;									 //sub-channel number
        public int bHDDNum;
        public int nPreferredDLResW;
        public int nPreferredDLResH;
        public int nKeepPFrameUnderFFSpeed;    // int (>=0, 0=OFF)
        public int nPreCacheDuration;
        public int nIOnlyInterval;
        public int bDownloadMethod;    //0: for video files; 1: for CMD_PB CGI
        public String chUsername;
        public String chPassword;
        public String chIPaddress;										
        public String chStartDateTime;				         //begin time (ex:2008/12/23 15:58:00)
        public String chEndDateTime;					 //end time (ex:2008/12/23 15:58:00)
        public String chDownloadFilename;				//file name for store video file
        public String chTargetSubChannelString;
        public String LoginCGIResponse;
        public String AVCFile;
        public int wTargetSubChannel;
        /*---------------*/
		public String chChannelTitle;
	    /**
	     * Holds the text of the current notice as lines of "Key=value" ending in "\n"; it must be
	     * filled before AVCPB_GetCallError runs, because that method reads details from here and
	     * not from its arguments.
	     */
	    public String chCallErrorString;
        /**
         * Shown by AVCPB_GetRawImage when bDownloadMethod is not DOWNLOAD_MODE_CGI_PB; stCGIPBTime
         * is shown otherwise.
         */
        public String stServerTime;
		public String stClientTime;
		public String stCGIPBTime;
		public byte bSubChannel;
	    /**
	     * Passed with bDVRLoadPercent to a PlaybackView parent's seek bar, but only on frames
	     * where the time text changed.
	     */
	    public byte bPlayPercent;
	    /**
	     * Keeps its previous value when a cutter notice has a Percent value that cannot be parsed.
	     */
	    public byte bVideoCutterPercent;
	    public String ThumbnailPath;
	    public int CPUCoreCount;
		public byte bClientTimeFlag;
        public byte bServerTimeFlag;
        /**
         * Set from "DVR.Percent=" in AVCPB_CALL_NOTIFY notices, with 0 when the key is absent;
         * being a byte, parsed values above 127 wrap, for example 200 becomes -56.
         */
        public byte bDVRLoadPercent;
        public int nAudioSamplesPerSec;         // sound samples per second
	    public int wAudioBitsPerSample;         // bits per sound sample
	    public int nAudioChannels;              // int number of channels
        public int bDebugSwitch;
		public int nVideo_NbrOfSources;
		public int nVideoType;
		public int nCGIPBCurrentPlayMode;
		public int iOemStyle;
        public byte bSupportHWDecode;
		
		int index;
		/**
		 * Last download percent passed to a parent; a "normal" notice forwards the percent only
		 * when it differs from this.
		 */
		private int tmpDownloadPercent;
		
		public String OutFile;
        public String StartTime;
        public String EndTime;
        public int MinDiskRemainMB;
        public int MaxSingleFileMB;
        public int GTEnable;
        public int Interval;
        public String OutFilePath; 
        public int Width;
        public int Height;
        public int KeepAspectRatio;
        public String FileTag;
        public String ExactSeekTime;
        /**
         * These four strings are scratch space for AVCPB_GetCallError and AVCPB_GetRawImage and
         * are overwritten on each call.
         */
        String downloadTotalTime;
        String currfile;
        String status;
        String str;
        /**
         * Filled only by "DataRange" notices for download parents; a parse failure on the end time
         * leaves the start already updated.
         */
        public int nDataRangeStart;
        public int nDataRangeEnd;
        public int bSkipDecodeToSyncTime;
        /*---------------*/
        public int lMaxImgBufferSize          = 0x1FE0000;
        public int dwHDDLimitSize             = 30;
        public int bIsDisplay    = 1;   //whether display decode one frame[0:not display;1:display].
        public int bKeepFile     = 1;   //Whether keep file if store [0:not keep file;1:keep file]
		/**
		 * Both this and nOutImageHeight must be at least 1, or AVCPB_GetRawImage drops the frame
		 * before any bitmap is made.
		 */
		public int nOutImageWidth;						     //used to store video frame size (width)
		public int nOutImageHeight;						     //used to store video frame size (height)
		public int nOutputRegionWidth = 0;	                 //output rect width
	    public int nOutputRegionHeight = 0;	                 //output rect height
	    public int bkeepAspectRatio = 0;                     //whether keep aspect ratio 0:not 1:yes
		/**
		 * Last time text passed to the parent; it starts empty, so the first non-empty time text
		 * is always sent.
		 */
		private String strTmp = "";
		int tmpWidth;   
		int tmpHeight;
		
		/**
		 * When true, AVCPB_GetRawImage, AVCPB_GetRawAudio and AVCPB_GetCallError return without
		 * doing anything; AVCPB_HWVideoDecode does not check it.
		 */
		private boolean PASS_ALL = false;
		
		/**
		 * Returns the text after the first occurrence of Key up to the next "\n", or "" when Key
		 * is absent; the value must be followed by a newline, since the end index comes from that
		 * search. Example: for "Status=NORMAL\nPercent=42\n" and Key "Percent=", iStart is just
		 * past the "=" and the result is "42".
		 */
		public static String getVal(String strInput,String Key){
			if(strInput.toString().indexOf(Key)==-1)
				return "";
			else{
			    int iLength=Key.length();		
				int iStart=strInput.toString().indexOf(Key)+iLength;
				int iEnd=strInput.toString().indexOf("\n",iStart);
				return strInput.toString().substring(iStart, iEnd);
			}
		}
		/**
		 * Gives defV only when Key is absent; a present key with an empty value still returns "".
		 * Example: with no "DVR.Percent=" line and defV "0", callers parse "0" and get 0.
		 */
		public static String getValWithDefault(String strInput,String Key, String defV){
			if(strInput.toString().indexOf(Key)==-1)
				return defV;
			else{
				return getVal(strInput, Key);
			}
		}	
        

         /*native interface*/		

		public native int PB_TEST(String str);
		public native int PB_Init();
		public native int PB_Deinit();
		public native int AVCPB_Add(int id);
		public native int AVCPB_Remove();
		public native int AVCPB_QueryThreadCount();
		public native int AVCPB_Stop(int id);
        public native int AVCPB_AVControl(int PlayControl, int PlayDirection, int PlaySpeed, int ChannelNumber);
        public native int AVCPB_ExtraControl(int ControlType, int Parm1, int Parm2);
		public native int AVCPB_Control(int CGIPlayControl,int bChannel, int Media_Port, int Audio_Port);
		
		public native int AVCPB_DL_Add(int id);
		public native int AVCPB_DL_Stop(int id);
		public native int AVCPB_DL_AVControl(int PlayControl, int PlayDirection, int PlaySpeed, int ChannelNumber);
        public native int AVCPB_DL_ExtraControl(int ControlType, int Parm1, int Parm2);
		public native int AVCPB_DL_Control(int CGIPlayControl,int bChannel, int Media_Port, int Audio_Port);
		
		public native int AVCPB_GetThumbnail();
		public native int AVCPB_VideoCutter();
            	
		PlaybackCgi parent_cgi;
		PlaybackCgiDownload parent_cgi_download;
		PlaybackDownload parent_download;
		PlaybackHd parent_hd;
		PlaybackView parent_view;
		int iParent;		
		
        
        /**
         * A PlaybackView context gets the callbacks as PARENT_VIEW. Any other context leaves
         * iParent 0, which matches no PARENT_* constant, so callbacks only log or do nothing.
         */
        public PBJNILib(Context context) {
        	// These defaults are repeated in the two-argument constructor, so a change to one list
        	// has to be made in the other too.
        	lMaxImgBufferSize        = 0x1FE0000;
            dwHDDLimitSize           = 30;
            bIsDisplay    = 1; 
            bKeepFile     = 1;   
            bSkipDecodeToSyncTime = 0;    
		    nOutputRegionWidth = 0;            
			nOutputRegionHeight = 0;   	             
		    bkeepAspectRatio = 0;            
        	wPort=80;
        	bChannel=2;
        	bHDDNum=255;
        	nPreferredDLResW=800;
        	nPreferredDLResH=600;
        	nKeepPFrameUnderFFSpeed=0;
        	nPreCacheDuration=0;
        	nIOnlyInterval=0;
        	bDownloadMethod=0;
        	chUsername="admin";
        	chPassword="admin";
        	chIPaddress="192.168.5.136";
        	chStartDateTime="2010/10/22 16:44:39";
        	chEndDateTime="2010/10/22 16:46:00";
        	chDownloadFilename="/sdcard/temp.avc";
        	chTargetSubChannelString="1,2";
        	LoginCGIResponse="";
        	AVCFile="";
        	wTargetSubChannel=0;
        	StartTime="2014 04 16 17 0 0"; 
        	EndTime="2014 04 16 17 10 0"; 
        	OutFile="";
        	MinDiskRemainMB=50;
        	MaxSingleFileMB=50;
        	GTEnable=0;
        	Interval=0;
        	OutFilePath="";
        	Width=0; 
        	Height=0;
    		KeepAspectRatio = 1;
        	FileTag="";
        	ExactSeekTime="";
        	index=0;
        	iOemStyle=0x0;
        	bSupportHWDecode = 0;
        	// The instanceof test keeps other Context types from causing a ClassCastException;
        	// they leave parent_view null and iParent 0.
        	if (context instanceof PlaybackView) {
        		iParent = PARENT_VIEW;
        		parent_view = (PlaybackView) context;
        	}
        }
        /**
         * Sets the same defaults, then casts context to the type that iParent names; a context of
         * the wrong type throws ClassCastException, and an iParent outside 1 to 6 leaves every
         * parent field null, so callbacks only log.
         */
        public PBJNILib(Context context, int iParent) {
        	lMaxImgBufferSize        = 0x1FE0000;
            dwHDDLimitSize           = 30;
            bIsDisplay    = 1;   
            bKeepFile     = 1;   
            bSkipDecodeToSyncTime = 0;   
		    nOutputRegionWidth = 0;            
			nOutputRegionHeight = 0;   	             
		    bkeepAspectRatio = 0;           
        	wPort=80;
        	bChannel=2;
        	bHDDNum=255;
        	nPreferredDLResW=800;
        	nPreferredDLResH=600;
        	nKeepPFrameUnderFFSpeed=0;
        	nPreCacheDuration=0;
        	nIOnlyInterval=0;
        	bDownloadMethod=0;
        	chUsername="admin";
        	chPassword="admin";
        	chIPaddress="192.168.5.136";
        	chStartDateTime="2010/10/22 16:44:39";
        	chEndDateTime="2010/10/22 16:46:00";
        	chDownloadFilename="/sdcard/temp.avc";
        	chTargetSubChannelString="1,2";
        	LoginCGIResponse="";
        	AVCFile="";
        	wTargetSubChannel=0;
        	StartTime="2014 04 16 17 0 0";
        	EndTime="2014 04 16 17 10 0";
        	OutFile="";
        	MinDiskRemainMB=50;
        	MaxSingleFileMB=50;
        	GTEnable=0;
        	Interval=0;
        	OutFilePath="";
        	Width=0; 
        	Height=0;
    		KeepAspectRatio = 1;          
        	FileTag="";
        	ExactSeekTime="";
        	index=0;
        	iOemStyle=0x0;        	
        	bSupportHWDecode = 0;
        	// Logged at error level on purpose or not, this line runs for every construction
        	// through this constructor.
        	LOG(LL.E, "new PBJNILib(this, " + iParent + ")");
            this.iParent = iParent;  
            if (iParent == PARENT_CGI) {
            	parent_cgi = (PlaybackCgi)context;
            }
            else if(iParent == PARENT_CGI_DOWNLOAD) {
            	parent_cgi_download = (PlaybackCgiDownload)context;
            }
            else if(iParent == PARENT_DOWNLOAD) {
            	parent_download = (PlaybackDownload)context;
            }
            else if(iParent == PARENT_HD_CGI || iParent == PARENT_HD_DOWNLOAD) {
            	parent_hd = (PlaybackHd)context;
            }
            else if(iParent == PARENT_VIEW) {
            	parent_view = (PlaybackView)context;
            }
         }        
		
        /**
         * The values run from 1 to 6; 0, which the one-argument constructor leaves for non-view
         * contexts, matches none of them.
         */
        public static final int PARENT_CGI = 1;
		public static final int PARENT_CGI_DOWNLOAD = 2;
		public static final int PARENT_DOWNLOAD = 3;        
        public static final int PARENT_HD_CGI = 4;
        public static final int PARENT_HD_DOWNLOAD = 5;  
        public static final int PARENT_VIEW = 6;
        
	    /**
	     * Sends every message under the tag "K_PBJNILib" through PelmetraLib.LOG.
	     */
	    private void LOG(LL ll, String arg1) {
	        PelmetraLib.LOG(ll, "K_PBJNILib", arg1);
	    }
	    
        /*---------------*/
        //JNI Interface
        public void AVCPB_GetRawImage(int id, ByteBuffer buf, int reversed) {
			// All work below is skipped while SetPassAll(true) is in effect.
			if (PASS_ALL)
				return;
			
			// Steps run in order: guard the input, push the time text if it changed, run size
			// setup if the frame size changed, then copy the pixels into a bitmap and hand it to
			// the parent.
			try {
	            if (buf == null) {
	            	LOG(LL.E,"buf==null");
	                return;
	            }
	            // A zero size would make Bitmap.createBitmap throw, so frames wait until the size
	            // fields have been set.
	            if (nOutImageWidth < 1 || nOutImageHeight < 1) {
	            	LOG(LL.E,"nOutImageWidth=" + nOutImageWidth);
	                return;
	            }
	            /*update the time text only when it changes*/
		    	String currentText;		    	
		    	// In CGI playback mode the CGI time string is shown; otherwise the server time
		    	// string is.
		    	if (bDownloadMethod == DOWNLOAD_MODE_CGI_PB)    
		    	    currentText = stCGIPBTime;	
		    	else
		    	    currentText = stServerTime;	
		    	str = currentText;
			    // Comparing against strTmp means the parent text view and seek bar change only
			    // when the text changes, not on every frame.
			    if (!strTmp.equals(currentText)) {
		    		strTmp = str;
		    		if (iParent == PARENT_CGI) {
		    			// Only CGI parents in CGI playback mode get the play mode, and they get it
		    			// before the text.
		    			if (bDownloadMethod == DOWNLOAD_MODE_CGI_PB)
		    			    parent_cgi._UpdatePlayMode(nCGIPBCurrentPlayMode);
		    			parent_cgi._UpdateTextView(currentText);
		    		}
		    		else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
		    			if (bDownloadMethod == DOWNLOAD_MODE_CGI_PB)
		    			    parent_hd.mCgi._UpdatePlayMode(nCGIPBCurrentPlayMode);
		    			parent_hd.mCgi._UpdateTextView(currentText);		    				
		    		}
				    else if(iParent == PARENT_DOWNLOAD){
				    	parent_download._UpdateTextView(currentText);
				    }
		    		else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
		    			parent_hd.mDown._UpdateTextView(currentText);
		    		}
		    		else if (iParent == PARENT_VIEW) {
		    			// A PlaybackView parent is the only one whose seek bar is moved from here.
		    			parent_view._UpdateTextView(currentText);
		    			parent_view._UpdateSeekBar(bDVRLoadPercent, bPlayPercent);
		    		}
		    		else
		    			LOG(LL.E, "no parent!!! AVCPB_GetRawImage => str=" + currentText + ", bPlayPercent=" + bPlayPercent);
		        }
			    
        	    //Size Changed?
	            if (nOutImageWidth != tmpOutImageWidth
	     	     || nOutImageHeight != tmpOutImageHeight) {
	            	tmpOutImageWidth = nOutImageWidth;
	            	tmpOutImageHeight = nOutImageHeight;
					/***********背景图片初始化***************/
				    buf.rewind();					
					if (iParent == PARENT_CGI)   
				        parent_cgi._UpdateInitImageSize();
	            	else if (iParent == PARENT_HD_CGI) {
						if (parent_hd != null && parent_hd.mCgi != null)
					        parent_hd.mCgi._UpdateInitImageSize();				    		
	            	}
					else if(iParent == PARENT_DOWNLOAD){
			            parent_download._UpdateInitImageSize();
					}
	            	else if (iParent == PARENT_HD_DOWNLOAD) {
						if (parent_hd != null && parent_hd.mDown != null)  {
			                parent_hd.mDown._UpdateInitImageSize();						    		
				    	}
					}
	           }	            
	            // ARGB_8888 uses 4 bytes per pixel, so buf must hold at least width x height x 4
	            // bytes, for example 1,228,800 for 640x480; copyPixelsFromBuffer throws if it
	            // holds less.
	            mBitmap = Bitmap.createBitmap(nOutImageWidth, nOutImageHeight, Bitmap.Config.ARGB_8888);  		
	            mBitmap.copyPixelsFromBuffer(buf);  
	            
	            // Only CGI parents receive the reversed flag; download and view parents get the
	            // bitmap alone.
	            if (iParent == PARENT_CGI) {
	            	parent_cgi._UpdateImage(mBitmap, reversed);	
	            }
	        	else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
	                parent_hd.mCgi._UpdateImage(mBitmap, reversed);	
	           }
			   else if(iParent == PARENT_DOWNLOAD){
	                parent_download._UpdateImage(mBitmap);	
			   }
	           else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
				     parent_hd.mDown._UpdateImage(mBitmap);
			   }
			   else if (iParent == PARENT_VIEW) {
				     parent_view._UpdateImage(mBitmap);
			   }
	           else
	        	   LOG(LL.E, "AVCPB_GetRawImage => image cannot display!");
			
			} catch (RuntimeException rex) {
				// Runtime exceptions are logged with a stack trace and other exceptions are only
				// logged, so a failing frame is dropped and the exception does not propagate to
				// the caller.
				LOG(LL.E, "RUN_ERROR=>" + rex.toString());
				rex.printStackTrace();
			} catch (Exception ex) {
				LOG(LL.E, "ERROR=>" + ex.toString());
			}
        }    
        
        
		/**
		 * Hands a decoded audio buffer to the parent's audio method; PARENT_CGI also gets the id,
		 * while PlaybackView and CGI-download parents get no audio and only a log line.
		 */
		public void AVCPB_GetRawAudio(int id, int len, ByteBuffer buf) {
			if(PASS_ALL)
				return;
                        
			if (buf == null) {
				LOG(LL.E, "audio buf == null!!");
                return;
            }
			// The buffer is rewound to position 0 so the parent reads from the start.
			buf.position(0);

			if (iParent == PARENT_CGI)
                parent_cgi._UpdateAudio(id, len, buf); 
        	else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
		        parent_hd.mCgi._UpdateAudio(len, buf); 					    		
			 }
			 else if(iParent == PARENT_DOWNLOAD)
		         parent_download._UpdateAudio(len, buf); 
			 else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
		         parent_hd.mDown._UpdateAudio(len, buf); 
			 }
			 else
				 LOG(LL.E, "AVCPB_GetRawAudio => audio cannot display!");
		}
        /**
         * Prints the frame description and returns -1 for a null buffer, 0 otherwise; the bytes in
         * buf are not read here.
         */
        private int AVCPB_HWVideoDecode(int format, int len, int isKeyFrame, int channel, int width, int height, ByteBuffer buf) {
        	System.out.println("PBJNILib.java, AVCPB_HWVideoDecode ch:" + channel + ", fmt:" + format
        			+ ", isI:" + isKeyFrame + ", res:" + width + "x" + height
        			+ ", len:" + len + ", buf:");
        	
			if (buf == null) {
				System.out.println("PBJNILib.java, AVCPB_HWVideoDecode bitstream buf == null!!");
                return -1;
            }
			
			return 0;
        }

		/**
		 * Handles a status notice: arg1 picks the notice kind from the AVCPB_CALL_* codes, and the
		 * details are read from chCallErrorString. Status strings are compared exactly and
		 * case-sensitively; codes without a case are ignored.
		 */
		public void AVCPB_GetCallError(int id, int arg1) {
			if (PASS_ALL)
				return;
			
			int      tmpVal = arg1;
			String   errorMSG;
			errorMSG = null;
			switch(tmpVal){
				// A thumbnail goes to a download parent only when the status is "NORMAL" and
				// "FileSaved=" is non-empty; "END" passes silently and any other status is logged.
				case AVCPB_CALL_GETTHUMB_NOTIFY:
		            status    = getVal(chCallErrorString,"Status=");
					if(status.compareTo("NORMAL")==0) {
						ThumbnailPath = getVal(chCallErrorString,"FileSaved=");
						if(!ThumbnailPath.equals("")){
							if (iParent == PARENT_DOWNLOAD)
					            parent_download._SetThumbnail(ThumbnailPath);
					        else if (iParent == PARENT_HD_DOWNLOAD) {
					        	if (parent_hd.mDown != null)
							        parent_hd.mDown._SetThumbnail(ThumbnailPath); 						    		
							}
						}
		            }
		            else if(status.compareTo("END")!=0){   
		            	LOG(LL.I,iParent + ") !? Call Max for help XD!!!!");
		            }
					break;
		        // "NORMAL" forwards the cutter percent, "FILE_CUT" only records it, "END" reports
		        // completion, and the listed failure statuses pick a message that is sent after
		        // the chain.
		        case AVCPB_CALL_CUTTER_NOTIFY:
		            status = getVal(chCallErrorString,"Status=");
		            if(status.compareTo("NORMAL")==0 ){
		            	try {
		                    // A missing or non-numeric value is swallowed by the empty catch,
		                    // leaving the previous percent in place, for example "Percent=abc"
		                    // keeps the last value such as 42.
		                    bVideoCutterPercent = (byte)Integer.parseInt(getVal(chCallErrorString,"Percent="));
		                } catch (Exception ex) {}
					    if (iParent == PARENT_CGI_DOWNLOAD)  
				            parent_cgi_download._UpdateCutterPercent(bVideoCutterPercent);
					    else if(iParent == PARENT_DOWNLOAD)
				            parent_download._UpdateCutterPercent(bVideoCutterPercent);
					    else if (iParent == PARENT_HD_DOWNLOAD) {
					    	if (parent_hd != null && parent_hd.mDown != null)  {
				                parent_hd.mDown._UpdateCutterPercent(bVideoCutterPercent);   						    		
					    	}
					    }
		            }
		            else if(status.compareTo("FILE_CUT")==0){
		            	try {
		                    bVideoCutterPercent = (byte)Integer.parseInt(getVal(chCallErrorString,"Percent="));
		                } catch (Exception ex) {}
		            }
		            else if(status.compareTo("END")==0 ){
		            	if (iParent == PARENT_CGI_DOWNLOAD)  
		            		parent_cgi_download._CutterEnd();
		            	else if(iParent == PARENT_DOWNLOAD){
		            		parent_download._CutterEnd();
		            	}
		            	else if (iParent == PARENT_HD_DOWNLOAD) {
		            		if (parent_hd != null && parent_hd.mDown != null)  {
		            			parent_hd.mDown._CutterEnd();   						    		
		            		}
		            	}
		            }
			        else if(status.compareTo("OPEN_FAIL")==0)
			        {
			        	errorMSG = "Failed on open MOV file.";
			        }
			        else if(status.compareTo("FAIL")==0)
			        {
			        	errorMSG = "Transcoding failed.";
			        }
			        else if(status.compareTo("CLOSE_FAIL")==0)
			        {
			        	errorMSG = "Failed on close MOV file.";
			        }
			        else if(status.compareTo("DISK_FUILL")==0)
			        {
			        	errorMSG = "No space.";						        	
			        }
			        else if(status.compareTo("UNKNOWN")==0)
			        {
			        	errorMSG = "Transcoding failed?";
			        }
			        else{
		            	LOG(LL.I,iParent + ") !? Call Max for help XD!!!!");
			        }
		            // errorMSG is set only by the failure branches, so "NORMAL", "FILE_CUT", "END"
		            // and unknown statuses send nothing here.
		            if (errorMSG != null) {
					    if (iParent == PARENT_CGI_DOWNLOAD)  
				            parent_cgi_download._CutterFail(errorMSG);
					    else if(iParent == PARENT_DOWNLOAD)
				            parent_download._CutterFail(errorMSG);
					    else if (iParent == PARENT_HD_DOWNLOAD) {
					    	if (parent_hd != null && parent_hd.mDown != null)
					            parent_hd.mDown._CutterFail(errorMSG);   						    		
					    }	
		            }
					break;
				case AVCPB_CALL_PLAY_FORWARD_END:
		    		// The file path is read only for the log line below.
		    		currfile    = getVal(chCallErrorString,"File.Path");
		    		LOG(LL.W, iParent + ") forward end, current file= " + currfile);
		        	if (iParent == PARENT_CGI)  
		        		parent_cgi._PlayForwardEnd();
		        	else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null)
				    	parent_hd.mCgi._PlayForwardEnd(); 						    		
					else if(iParent == PARENT_DOWNLOAD)
					parent_download._PlayForwardEnd();
				    else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null)
					    parent_hd.mDown._PlayForwardEnd();
				    else if (iParent == PARENT_VIEW)
					    parent_view._PlayForwardEnd();
				    else 
					 LOG(LL.I, iParent + ") AVCPB_CALL_PLAY_FORWARD_END!");
					break;
				case AVCPB_CALL_PLAY_REWIND_END:
		    		currfile    = getVal(chCallErrorString,"File.Path");
		    		LOG(LL.D, iParent + ") rewind end, current file= " + currfile);	
					if (iParent == PARENT_CGI)  
			    		parent_cgi._PlayRewindEnd();
					else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null)
						parent_hd.mCgi._PlayRewindEnd();     						    		
					else if(iParent == PARENT_DOWNLOAD)
						parent_download._PlayRewindEnd();
				    else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null)
					    parent_hd.mDown._PlayRewindEnd(); 
				    else if (iParent == PARENT_VIEW)
					    parent_view._PlayRewindEnd();
					else 
					 LOG(LL.I,iParent + ") AVCPB_CALL_PLAY_REWIND_END!");
					break;				
		        // Repair notices are only logged.
		        case AVCPB_CALL_REPAIR_NOTIFY:
			        LOG(LL.I,iParent + ") !? Call Max for help XD!!!!");
					break;					
				// Unlike the thumbnail and cutter cases, these status values are lowercase.
				case AVCPB_CALL_NOTIFY:
		            status    = getVal(chCallErrorString,"Status=");
					if(status.compareTo("normal")==0){

						// This parse is outside any try, so a present but non-numeric
						// "DVR.Percent=" value throws NumberFormatException out of this method.
						bDVRLoadPercent=(byte)Integer.parseInt(getValWithDefault(chCallErrorString,"DVR.Percent=","0"));
						// Example: notices at 37, 37, 38 forward 37 and then 38; the repeated 37
						// is dropped.
						if (bDVRLoadPercent != tmpDownloadPercent) {
				    	    tmpDownloadPercent = bDVRLoadPercent;
						    if (iParent == PARENT_CGI_DOWNLOAD)  
					            parent_cgi_download._UpdateDownloadPercent(bDVRLoadPercent);
				            else if(iParent == PARENT_DOWNLOAD)
					            parent_download._UpdateDownloadPercent(bDVRLoadPercent);
						    else if (iParent == PARENT_HD_DOWNLOAD) {
						    	if (parent_hd != null && parent_hd.mDown != null)  {
					                parent_hd.mDown._UpdateDownloadPercent(bDVRLoadPercent); 						    		
						    	}
						    }
						}
					} else if(status.compareTo("download_first")==0) {
						// The first downloaded frame only records the percent and total time and
						// logs them.
						bDVRLoadPercent = (byte)Integer.parseInt(getValWithDefault(chCallErrorString,"DVR.Percent=","0"));
				    	downloadTotalTime = getVal(chCallErrorString,"Download.TotalTime=");
				    	LOG(LL.I,iParent + ") download first frame, downloadTotalTime = " + downloadTotalTime);
					} else if(status.compareTo("download_end")==0){
						bDVRLoadPercent = (byte)Integer.parseInt(getValWithDefault(chCallErrorString,"DVR.Percent=","0"));
			    		currfile = getVal(chCallErrorString,"File.Path=");
			    		LOG(LL.I,iParent + ") download end, current file= " + currfile);
			    		
					    if (iParent == PARENT_CGI)
				            parent_cgi._PlayDownloadEnd();
						else if (iParent == PARENT_HD_CGI) {
					    	if (parent_hd != null && parent_hd.mCgi != null)	
					            parent_hd.mCgi._PlayDownloadEnd();								    		
					    }
					    else if (iParent == PARENT_CGI_DOWNLOAD)  
				            parent_cgi_download._DownloadEnd();
				        else if(iParent == PARENT_DOWNLOAD){
				        	// A PlaybackDownload parent gets the final percent before the end
				        	// call; other parents get only the end call.
				        	parent_download._UpdateDownloadPercent(bDVRLoadPercent);
					        parent_download._PlayDownloadEnd();
				        }
				        else if (iParent == PARENT_HD_DOWNLOAD){
				        	if (parent_hd != null && parent_hd.mDown != null)  
					            parent_hd.mDown._PlayDownloadEnd();								    		
				        }
					} else if(status.compareTo("download_switch_file")==0){
						// Switching files only records the percent and path and logs them.
						bDVRLoadPercent = (byte)Integer.parseInt(getValWithDefault(chCallErrorString,"DVR.Percent=","0"));
						currfile = getVal(chCallErrorString,"File.Path=");
						LOG(LL.I,iParent + ") download switch file, new file= " + currfile);
					} else if(status.compareTo("no_record_data")==0) {
						if (iParent == PARENT_CGI)
				            parent_cgi._ErrNoRecordData();
				    	else if (iParent == PARENT_HD_CGI) {
					    	if (parent_hd != null && parent_hd.mCgi != null)	
					            parent_hd.mCgi._ErrNoRecordData();
					    }
				        else if (iParent == PARENT_CGI_DOWNLOAD)  
				            parent_cgi_download._ErrNoRecordData();
				        else if(iParent == PARENT_DOWNLOAD){
				        	parent_download._ErrNoRecordData();
				        }
				        else if (iParent == PARENT_HD_DOWNLOAD){
						    if (parent_hd != null && parent_hd.mDown != null)     						    		
							    parent_hd.mDown._ErrNoRecordData();
				        }
					} else if(status.compareTo("download_fail")==0){
						// HD parents get no download-failure call; only the CGI, CGI-download and
						// download parents are told.
						if (iParent == PARENT_CGI)
				            parent_cgi._ErrDownloadFail();
					    else if (iParent == PARENT_CGI_DOWNLOAD)  
				            parent_cgi_download._ErrDownloadFail();
				        else if(iParent == PARENT_DOWNLOAD){
				        	parent_download._ErrDownloadFail();
				        }
					} else if(status.compareTo("hdd_no_size")==0) {
						if (iParent == PARENT_CGI)
				            parent_cgi._ErrNoHddSize();
				    	else if (iParent == PARENT_HD_CGI) {
					    	if (parent_hd != null && parent_hd.mCgi != null)	
					            parent_hd.mCgi._ErrNoHddSize();
					    } 
				        else if (iParent == PARENT_CGI_DOWNLOAD)  
				            parent_cgi_download._ErrNoHddSize();
					    else if(iParent == PARENT_DOWNLOAD)
				            parent_download._ErrNoHddSize();
						else if (iParent == PARENT_HD_DOWNLOAD) {
							if (parent_hd != null && parent_hd.mDown != null)  
								parent_hd.mDown._ErrNoHddSize();   		
						}
					} else if(status.compareTo("download_resolution_exceed_limit")==0){
				    	// ignored
				    } else if(status.compareTo("get_audio")==0){
				    	if (iParent == PARENT_CGI)
				            parent_cgi._CanShowAudio();
				    	else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null)
					        parent_hd.mCgi._CanShowAudio();
					    else if(iParent == PARENT_DOWNLOAD){
				            parent_download._CanShowAudio();
				        }
				    	else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null)
				    		parent_hd.mDown._CanShowAudio();
				    	else
				    		LOG(LL.D, iParent + ") get_audio!");
					} else if(status.compareTo("DataRange")==0) {
						// Only download parents use the data range; a parse failure is caught and
						// printed, and the timer bar is not updated.
						try {
					        if(iParent == PARENT_DOWNLOAD){
					        	nDataRangeStart = Integer.parseInt(getVal(chCallErrorString,"Time.Start="));
					        	nDataRangeEnd = Integer.parseInt(getVal(chCallErrorString,"Time.End="));
								parent_download._UpdateTimerBar(nDataRangeStart, nDataRangeEnd);
					        }
					        else if (iParent == PARENT_HD_DOWNLOAD){
					        	if (parent_hd != null && parent_hd.mDown != null) {
						        	nDataRangeStart = Integer.parseInt(getVal(chCallErrorString,"Time.Start="));
						        	nDataRangeEnd = Integer.parseInt(getVal(chCallErrorString,"Time.End="));
								    parent_hd.mDown._UpdateTimerBar(nDataRangeStart, nDataRangeEnd);					        		
					        	}
					        }
					    } catch(Exception ex) {
					    	ex.printStackTrace();
					    }
				    } else{
		            	LOG(LL.I,iParent + ") !? Call Max for help XD!!!!");
		            }
					break;
				// Any other code is ignored.
				default:
					break;
			}
	
        }
        
        /**
         * Turns the early return in the image, audio and call-error callbacks on or off; it can be
         * changed at any time, and it stays in effect until the next call.
         */
        public void SetPassAll(boolean b) {
        	PASS_ALL = b;
        }
}

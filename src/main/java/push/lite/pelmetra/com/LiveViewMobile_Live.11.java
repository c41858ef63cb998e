package push.lite.pelmetra.com;
import android.graphics.Bitmap;
import android.os.Message;
import com.pelmetra.playback.BitmapCacheManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.text.DecimalFormat;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC
{
private LiveViewMobile 		parent;
private LiveOO				o = new LiveOO();
public LiveJNILib           mLiveLib;
private String				SDCardDir;
private DecimalFormat       DecFormat;
BitmapCacheManager			bitmapCacheManager;
public Bitmap[]          	bitmapNVR = new Bitmap[64];
private IntBuffer           intBuffer;
private DecoderJNILib       mDecoder;
/**
 * Per index, true means drop frames until an I-frame arrives.
 */
private boolean[]			WaitForIFrame = new boolean[64];
public String       		IPCamInfo = "";
public boolean				GotCacheLoginInfoFlag = false;
private boolean				checkedGotCacheLoginInfoFlag = false;
private boolean				DoOtherCgiTaskFlag = true;
public int NVR_CUT_BASE;
public int NVR_CUT_PANEL;
public boolean				NVR_SingleCHFlag = false;
public int					CurrentCH = 8020;

/**
 * Per index, the number of decoded frames still to be dropped before drawing.
 */
private int					DecodeSkipCnt[] = new int[64];
public int 					cnt=0;
private int 				iRelayLocal = 0, iRelayCamera = 0;
private String 				sRelayLocal = "", sRelayCamera = "";

/**
 * Number of NVR channel snapshots still pending.
 */
private int					eessNVR = 0;
public String				eessStr = "";
private boolean[]			snapshot_nvr_flag = new boolean[64];

private boolean 			TestDecodeSaveFile = false;

private boolean 			snapshot_single_flag = false;
private boolean				FirstDrawFlag;
private boolean 			PlayAudioFlag=false;
public 	    long 			lastFRTime = 0;

/**
 * Per index, the time of the last preview cache save, where 0 means none yet.
 */
long 						captureSnapshotTime[];
long 						SnapshotCacheTime; // refresh interval of the preview cache

/**
 * Handles one received frame. It resyncs on I-frames, decodes, copies pixels into the per-index
 * bitmap, posts draw and status messages to the parent, and updates snapshots, the preview cache
 * and the frame-rate count.
 */
private void VideoStreamImage()
{
    int recordflag=0;
	try
	{
    	int index = 0;
    	// index is subChannel-1, or 0 for streams without a sub-channel. It indexes every 64-entry
    	// per-channel array.
    	if(mLiveLib.subChannel>0) index = mLiveLib.subChannel-1;
    	
        if(parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[index]==1 || parent.LiveRec[index]==2))
        {
        	recordflag = 1;
        	SetLiveRecord(index, true);
        }
    	int quadCH = 0;//0~3
    	if(o.IsDVR) 
    	{
    		setParentMessage(1002);
    	}
    	if(o.IsIndep)
    	{
    		if(mLiveLib.subChannel>0)
    		{
    			index = mLiveLib.subChannel-1;
    			if(o.VideoChNum==6 && NVR_CUT_PANEL==42) quadCH = mLiveLib.subChannel-3;//0~6 6cut
    			else if(o.VideoChNum==9 && NVR_CUT_PANEL==43) quadCH = mLiveLib.subChannel-6;//0~9 9cut
    			else if(o.VideoChNum>6 && o.VideoChNum<12 && NVR_CUT_PANEL==62) quadCH = mLiveLib.subChannel-(o.VideoChNum-5);//0~6 6cut
    			else if(o.VideoChNum==12 && NVR_CUT_PANEL==92) quadCH = mLiveLib.subChannel-4;//0~8 9cut
    			else if(o.VideoChNum==16 && NVR_CUT_PANEL==63) {//0~4 6cut
    				// Example: 16 channels on panel 63, subChannel 12 gives slot 1.
    				quadCH = mLiveLib.subChannel-11;
    			}else if(o.VideoChNum==16 && NVR_CUT_PANEL==92) {//0~8 9cut
    				quadCH = mLiveLib.subChannel-8;
    			}else if(o.VideoChNum==36 && NVR_CUT_PANEL==163) quadCH = mLiveLib.subChannel-21;//0~16 17cut
    			else quadCH = (mLiveLib.subChannel-1)%NVR_CUT_BASE;//0~3
    		}
    		if(quadCH<0)
    		{
    			LOG(LL.W, "LESS!! chId="+quadCH+", o.VideoChNum="+o.VideoChNum+", mLiveLib.subChannel="+mLiveLib.subChannel);
    			// A channel below the panel's first slot is not drawn, but it is flagged so that
    			// when it comes back into view decoding resumes on an I-frame.
    			WaitForIFrame[index]=true; // wait for an i-frame
    			return;
    		}

    		if(NVR_SingleCHFlag && o.NvrSingleCh != mLiveLib.subChannel)//bSingleCHFlag
    		{
        		// Other channels are dropped in single-channel mode and flagged, so switching back
        		// starts on a keyframe.
        		WaitForIFrame[index]=true; // wait for an i-frame
        		return; // stop here if trying to decode ch not as same as the NVR_SingleCH in Decoder Array
        	}
    	}
    	
    	if(o.IsIndep)
    	{
	    	if(index>=0 && WaitForIFrame[index])
	    	{	// wait for an i-frame
	    		// Until an I-frame arrives every frame is dropped, so decoding never starts from a
	    		// P-frame without its reference.
	    		if(mLiveLib.isIFrame != 1) 
	    		{
	    			LOG(LL.V,"<<<"+index+">>> wait for iFrame --> return!!!");
	    			return;
	    		}
	    		LOG(LL.I,"<<<"+index+">>> got a iFrame!!!");
	    		WaitForIFrame[index]=false;
	    	}
    	}
    	else if(WaitForIFrame[0])
    	{	// wait for an i-frame
    		// Non-independent streams share slot 0 for resync state.
    		if(mLiveLib.isIFrame != 1) 
    		{
    			LOG(LL.V,"<<<"+0+">>> normal wait for iFrame --> return!!!");
    			return;
    		}
    		LOG(LL.I,"<<<"+0+">>> normal got a iFrame!!!");
    		WaitForIFrame[0]=false;
    	}
    	
    	if( FirstDrawFlag )//first
        {
            LOG(LL.I, "first!! Live._VideoStreamImage("+mLiveLib.subChannel+") => OK!!");
            FirstDrawFlag = false;
            
            if(PlayAudioFlag)
            {
            	if(!o.AudioEnable.equals("true") && o.IsSupportAudioMute)
            		setParentMessage(1007); // if audio_enabled=false, then trigger audio mute thread
            	else
	            	if(!o.isPelmetraLiteIPCFlag)
	                	mLiveLib.SetParameter(1, "audio_ch="+parent.AudioOnChannel);
            }
            
            if(o.IsDVR && !o.IsIndep && CurrentCH<=o.VideoChNum)
    		{
	            setParentMessage(1021);
    		}
        }
    	
    	int h = mLiveLib.height;
    	// Example: 1080x1920 decodes to 1080x960; 720-wide or landscape frames keep full height.
    	if( mLiveLib.width>720 && mLiveLib.width<mLiveLib.height )// tall frames: use half the height
        {
        	h = mLiveLib.height/2;
        }
    	mDecoder.nOutImageWidth = mLiveLib.width;
        mDecoder.nOutImageHeight = h;

        // Example values: plain gives 16|0x40 = 80, imageMode 1 gives 21|0x40 = 85, and imageMode
        // 3 gives 17|0x40 = 81. Bit 0x40 is always set.
        byte d = 16;
        if( mLiveLib.imageMode==1 ) // 180degree = 1
        	d = 17|4;
        else if( mLiveLib.imageMode==3 && !o.IsNVR && !o.IsMultistreamIndep)
        	d = 17;
        d |= 0x40;
        mDecoder.bPostProcess = d;

        // The bitmap is reallocated only when size or format changes, keeping it matched to the
        // decoder output used by copyPixelsFromBuffer. The zeroed size arrays force allocation on
        // a channel's first frame.
        if( LibBmpWidth[index]!=mLiveLib.width || LibBmpHeight[index]!=h || LibBmpFormat[index]!=mLiveLib.streamFormat )
        {
            LOG(LL.V, "xxx resize image LibBmpWidth("+index+") size="+ LibBmpWidth[index]+ "x"+LibBmpHeight[index]);
            LOG(LL.V, "xxx resize image LiveLib("+index+") size="+ mLiveLib.width + "x"+h);

            LibBmpWidth[index] = mLiveLib.width;
            LibBmpHeight[index] = h;
            LibBmpFormat[index] = mLiveLib.streamFormat;

            LOG(LL.V, "VideoStreamImage() xxx resize new Bitmap["+quadCH+"] Bitmap.createBitmap()");
            bitmapNVR[index] = Bitmap.createBitmap( LibBmpWidth[index], LibBmpHeight[index], Bitmap.Config.ARGB_8888);
        }

    	String fileName;
    	boolean coverFlag = false, iVlossFlag = false;
        int decodeRet=-1, frameImageSize=0;
        
        if(o.IsIndep)// Independent 
        {
        	if(TestDecodeSaveFile)
        	{
	        	File file = new File(SDCardDir, "/EagleEyes/ff");
	            int buflen = mLiveLib.buflen;
	        	byte[] buffer = new byte[buflen];
	        	for( int i=0; i<buflen; i++ )
	        	{
	        		buffer[i] = mLiveLib.bitstreamBuf.get();
	        	}
	        	// The copy loop above advanced the buffer's position to buflen; rewinding to 0 is
	        	// required or decoderDecode would start at the end of the bitstream.
	        	mLiveLib.bitstreamBuf.position(0);
	        	
	        	FileOutputStream out = new FileOutputStream(file, true);
	        	out.write( buffer );
				out.close();
	    	}
	        coverFlag = IsCoverVLoss(true); // cover lost for CH8020 will get this info.
	        iVlossFlag = IsCoverVLoss(false); // video lost for CH8020 will get this info.

	        // decoder input: mLiveLib.bitstreamBuf, output: mDecoder.bitstreamBuf
	        decodeRet = mDecoder.decoderDecode(index, mLiveLib.bitstreamBuf, mLiveLib.buflen);

	        if(decodeRet != 1) 
	        {
	        	LOG(LL.W, "~~~ DecoderDecode error -> "+decodeRet+", subChannel="+mLiveLib.subChannel+", chId="+quadCH+" DvrSingleCH="+o.NvrSingleCh);
	        	// Only negative results force a resync on the next I-frame; other non-1 results
	        	// just drop this frame and keep decoding P-frames.
	        	if(decodeRet<0) WaitForIFrame[index]=true; // wait for an i-frame
	            return;
	        }
	        
	        // Decoding runs before this skip check, so skipped frames still reach the decoder and
	        // later P-frames keep their references; only display of the result is dropped.
	        if(index>=0 && DecodeSkipCnt[index]>0)
	        {
	        	LOG(LL.I,"<<<"+index+">>> Drop DecodeSkipCnt["+index+"]="+DecodeSkipCnt[index]+" sub-"+mLiveLib.subChannel+"   return!!!");
	        	DecodeSkipCnt[index]--;
	        	return;
	        }
	        // asIntBuffer views from the current position, so rewind first or the bitmap gets
	        // shifted or short pixel data.
	        mDecoder.bitstreamBuf.position(0);
        	intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
        	if(bitmapNVR[index]!=null) bitmapNVR[index].copyPixelsFromBuffer(intBuffer); // for liveview
	        
	        if(NVR_SingleCHFlag)//bSingleCHFlag
	        {
		        if(o.IsGoNvr)
	        	{
	        		if(mLiveLib.statusMask>0 && CurrentCH<=o.VideoChNum)
	        		{
	        			if((mLiveLib.statusMask & 0x0001) >0) // ch1 dptz_mode_supported
	        			{
		        			boolean dptz = (mLiveLib.statusValue & 0x0001)==1;
		    	            if( dptz != o.myPtzDPTZOn )
		    	            {
		    	                LOG(LL.D,"--> showDPTZ_Btns("+CurrentCH+") -> "+dptz);
		    	                o.myPtzDPTZOn = dptz;
		    	            	setParentMessage(1012);
		    	            }
	        			}
	        		}
	        		if((mLiveLib.eptzValue & 0x0080) >0) // ch1 ePTZ_mode_supported
	        		{
	        			// Mode is on only when both bits 0x80 and 0x01 are set (0x81), and is
	        			// always off for channels above VideoChNum.
	        			boolean eptz = CurrentCH<=o.VideoChNum && (mLiveLib.eptzValue & 0x0081)==0x81;
		    	            if( eptz != parent.ePTZ_On )
		    	            {
		    	                LOG(LL.D,"--> showEPtzBtnIcon("+CurrentCH+") -> "+parent.ePTZ_On);
		    	            	parent.ePTZ_On = eptz;
		    	            	setParentMessage(1009);
		    	            }
	        		}
	            }

        		parent.m_bmp = bitmapNVR[index];
        		parent.handlerDrawBitmapNvrSingleCh.sendEmptyMessage( mLiveLib.subChannel-1 );
        		
        		if(snapshot_single_flag)// capture snapshot
        		{
        			snapshot_single_flag = false;
        			fileName = PelmetraLib.getMediaFilesDirPath(parent)+"/"+o.Title+"-CH"+(index+1)+
    	                    "-"+DecFormat.format(parent.eessn)+".jpg";
        			LOG(LL.V,"111 setSnapshotBmp fileName="+fileName);
        			if( PelmetraLib.SaveImageToDevice(parent, bitmapNVR[index], fileName) )
        		    {
        		    	// The counter advances and is persisted only after a successful save, so
        		    	// failed snapshots don't consume a number.
        		    	eessStr = " #"+parent.eessn;
            	        parent.eessn++;
                        parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
	                    setParentMessage(2001);// Toast
        		    }
                    else setParentMessage(2002);
        		}
        		
        	}
        	else
	        {
	            // for quad view
	            Message msg = new Message();
	            // what is the panel slot for the handler. arg1 is the bitmap index to draw.
	            msg.what = quadCH;
	            msg.arg1 = index;
	            
	            // Panel codes are grouped by range. Any code outside these ranges falls through to
	            // the 6-channel handler.
	            if( NVR_CUT_PANEL>=161 && NVR_CUT_PANEL<=164 )
	            	parent.handlerDrawBitmapNvr16Ch.sendMessage( msg ); // for 16CH liveview
	            else if(NVR_CUT_PANEL>=121 && NVR_CUT_PANEL<=126)
	            	parent.handlerDrawBitmapNvr12Ch.sendMessage( msg ); // for 12CH liveview
	            else if(NVR_CUT_PANEL>=91 && NVR_CUT_PANEL<=98)
	            	parent.handlerDrawBitmapNvr9Ch.sendMessage( msg ); // for 9CH liveview
	            else if(NVR_CUT_PANEL>=41 && NVR_CUT_PANEL<=56)
	            	parent.handlerDrawBitmapNvr4Ch.sendMessage( msg ); // for 4CH liveview
	            else if( NVR_CUT_PANEL==21)	
	            	parent.handlerDrawBitmapNvr2Ch.sendMessage( msg ); // for Double CH liveview
	            else
	            	parent.handlerDrawBitmapNvr6Ch.sendMessage( msg ); // for 6CH liveview
	        		
	        	parent.bVCoverNVR[quadCH] = coverFlag; // cover lost for NVR will get this info.
	        	parent.bVLossNVR[quadCH] = iVlossFlag; // video lost for NVR will get this info.
	        	// Covered or lost channels are not saved, but their request flag is still cleared
	        	// and still counts toward eessNVR.
	        	if(snapshot_nvr_flag[quadCH] )// capture snapshot
	        	{
	        		if(!parent.bVCoverNVR[quadCH] && !parent.bVLossNVR[quadCH])
	        		{
	        		fileName = PelmetraLib.getMediaFilesDirPath(parent)+"/"+o.Title+
	        			"-CH"+mLiveLib.subChannel+"-"+DecFormat.format(parent.eessn)+".jpg";
	        		frameImageSize = mDecoder.DecoderSaveJpg( 0, fileName, mDecoder.bitstreamBuf );
	    	        if( !(decodeRet==1 && frameImageSize>0) )
	    	            setParentMessage(2002);
	    	        else
	    	        {
	    	        	eessStr += " #"+parent.eessn; 
	    	        	parent.eessn++;
	                    parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
	    	        }
	        		}snapshot_nvr_flag[quadCH] = false;
	        		
	        		// eessNVR counts outstanding channel snapshots. The toast is sent once the
	        		// last one finishes and at least one file was saved (eessStr accumulates with
	        		// +=).
	        		if( --eessNVR<1 && !eessStr.equals(""))
	        	    	setParentMessage(2001);
	        	}
	        }
	        
	        if( parent.RelayPanelShowFlag )
	        {
	        	if(mLiveLib.rtpCHMode==2)
	        	{
	        		// Relay state is compared as strings when rtpCHMode is 2, otherwise as
	        		// integers. 2003 is sent only on change.
	        		if( !sRelayLocal.equals(mLiveLib.alarmoutCHStr) || !sRelayCamera.equals(mLiveLib.alarmoutCameraCHStr) )
	        			setParentMessage(2003);
	        		sRelayLocal = mLiveLib.alarmoutCHStr; sRelayCamera =  mLiveLib.alarmoutCameraCHStr;
	        	}
	        	else
	        	{
	        		if( iRelayLocal != mLiveLib.alarmoutCH || iRelayCamera != mLiveLib.alarmoutCameraCH )
	        			setParentMessage(2003);
	        		iRelayLocal = mLiveLib.alarmoutCH; iRelayCamera = mLiveLib.alarmoutCameraCH;
	        	}
	        }
    	}
    	else
        {
            // decoder input: mLiveLib.bitstreamBuf, output: mDecoder.bitstreamBuf
	        decodeRet = mDecoder.decoderDecode(index, mLiveLib.bitstreamBuf, mLiveLib.buflen);
            
            if(decodeRet != 1) 
            {
            	LOG(LL.W, "000 DecoderDecode error -> "+decodeRet+", subChannel="+mLiveLib.subChannel+", iFrame="+mLiveLib.isIFrame+", len="+mLiveLib.buflen+" return!!!");
            	if(decodeRet<0) WaitForIFrame[0]=true; // wait for an i-frame
                return;
            }
            if(DecodeSkipCnt[0]>0)
	        {
	        	LOG(LL.V,"<<<"+0+">>> Drop DecodeSkipCnt[0]="+DecodeSkipCnt[0]+" sub-"+mLiveLib.subChannel+"   return!!!");
	        	DecodeSkipCnt[0]--;
	        	return;
	        }
            

            // recordflag stops SetLiveRecord from being called twice when it already ran at the
            // top.
            if(parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[index]==1 || parent.LiveRec[index]==2) && recordflag==0)
            {
                SetLiveRecord(index, true);
            }
            
            if(bitmapNVR[0]!=null){
               	mDecoder.bitstreamBuf.position(0);
            	intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
            	bitmapNVR[0].copyPixelsFromBuffer(intBuffer);
            }
            
            parent.m_bmp = bitmapNVR[0];
            // Channels above VideoChNum are drawn with CurrentCH as the message code. Listed
            // channels use 0.
            if(CurrentCH>o.VideoChNum && !o.IsDVR_OSD)
        		parent.handlerDrawBitmapNormalSingleCh.sendEmptyMessage(CurrentCH);
            else
            {
            	// The bit for channel N is bit N-1. For example, CurrentCH 3 with coverCH 0b100 is
            	// covered. When CurrentCH is above VideoChNum (initially 8020), all of these are
            	// false.
            	parent.bVCover = mLiveLib.coverCH>0 && CurrentCH<=o.VideoChNum && ((mLiveLib.coverCH>>(CurrentCH-1))&1)>0 && mLiveLib.videoDisplayCH>0;
            	parent.bVLoss = mLiveLib.vlossCH>0 && CurrentCH<=o.VideoChNum&& ((mLiveLib.vlossCH>>(CurrentCH-1))&1)>0 && mLiveLib.videoDisplayCH>0;
            	if(mLiveLib.statusMask>0 && CurrentCH<=o.VideoChNum && (mLiveLib.statusMask & 0x0001)>0)
        		{
    	            boolean dptz = (mLiveLib.statusValue & 0x0001)==1;
    	            if(dptz != o.myPtzDPTZOn)
                    {
	    	            LOG(LL.V,"--> showDPTZ_Btns("+CurrentCH+") -> "+dptz);
                        o.myPtzDPTZOn = dptz;
                        setParentMessage(1012);
                    }
        		}
        		parent.bRecord = !o.IsDVR && mLiveLib.recordCH>0 && CurrentCH<=o.VideoChNum  && ((mLiveLib.recordCH>>(CurrentCH-1))&1)>0;
        		if(CurrentCH<=o.VideoChNum)
        		{
                	if(o.myRecord!=null && o.myRecord.length>0){
                		if(o.myRecord[CurrentCH-1])
                        {
                			setParentMessage(1008);
                        }
                	}
        		}
        		parent.handlerDrawBitmapNormalSingleCh.sendEmptyMessage(0);
            }
            
            if(snapshot_single_flag )// capture snapshot
            {
            	snapshot_single_flag = false;
            	String ch="";
            	if( o.IsDVR && CurrentCH<=o.VideoChNum ) ch = "-CH"+mLiveLib.subChannel;
        		fileName = PelmetraLib.getMediaFilesDirPath(parent)+"/"+o.Title+ch+"-"+ DecFormat.format(parent.eessn)+".jpg";
        		LOG(LL.V,"000 setSnapshotBmp fileName="+fileName);
	            frameImageSize = mDecoder.DecoderSaveJpg( 0, fileName, mDecoder.bitstreamBuf );
	            LOG(LL.V,"000 mDecoder.DecoderSaveJpg() => "+frameImageSize);
                
		        if( !(decodeRet==1 && frameImageSize>0) )
		            setParentMessage(2002);
		        else
		        {
		        	// Single-channel snapshots replace eessStr instead of appending, as the NVR
		        	// path does.
		        	eessStr = " #"+parent.eessn; 
		        	parent.eessn++;
	                parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
                    setParentMessage(2001);// Toast
		        }
            }
        }
    	
        if( o.isSupportLivePreviewFlag && bitmapNVR[index]!=null )
        {
            // A 0 timestamp means this index was never cached. Otherwise it is refreshed at most
            // once per SnapshotCacheTime.
            if(captureSnapshotTime[index]==0 || System.currentTimeMillis() - captureSnapshotTime[index] > SnapshotCacheTime)
       		{
       			captureSnapshotTime[index]  = System.currentTimeMillis();
           		bitmapCacheManager.saveBitmap((index+1), o.uniqueId, Bitmap.createScaledBitmap(bitmapNVR[index], bitmapNVR[index].getWidth(), bitmapNVR[index].getHeight(), false));
        	}
        }
        // One-shot: 1023 is sent only on the first frame after cached login info is seen.
        if( !checkedGotCacheLoginInfoFlag && GotCacheLoginInfoFlag )
        {
            checkedGotCacheLoginInfoFlag = true;
            setParentMessage(1023);
        }
        
        if(DoOtherCgiTaskFlag)
        	checkOtherCgiTask();
        
        if(parent.DevInfoFlag)
        	setParentMessage(1000);

        if(o.IsSupportFrameRateControl && mLiveLib.frameratectrlFlag!=0 && mLiveLib.frameratectrlValue!=o.FrameRateControlValue)
        {
        	o.FrameRateControlValue = mLiveLib.frameratectrlValue;
        	setParentMessage(1024);
        	LiveCacheInfo.SetCacheInfo(parent, o);
        }
        
        if(!o.IsDVR)
        {
        	if(o.IsIPCam)
        	{
	        	// A missing info string maps to a single space, so it differs from the initial ""
	        	// and the first frame always sends 1006 once.
	        	String IPCamInfo2Set = mLiveLib.ipcamInfoFlag==0 ? " ":mLiveLib.ipcamInfo;
			    if(!IPCamInfo2Set.equals(IPCamInfo))
			    {
			    	IPCamInfo = IPCamInfo2Set;
			    	setParentMessage(1006);
			    }
        	}
        	
        	if(o.IsIPCam && o.IsIpcamThermal && o.IsIpcamProfile && o.IpcamProfileUse==5)
        	{//Thermal cam
        		if(mLiveLib.thermalFlag==1 && (mLiveLib.thermalMin != parent.ThermalMin || mLiveLib.thermalMax != parent.ThermalMax))
        		{
        			parent.ThermalMin = mLiveLib.thermalMin;
        			parent.ThermalMax = mLiveLib.thermalMax;
        			setParentMessage(1025);
        		}
        	}
        }
        // Frames are counted over all channels. In multi-channel view the count is divided by the
        // panel count, with 9 treated as 8, and capped at 30. Example: 100 frames on a 4-cut panel
        // gives 25.
        if( lastFRTime == 0 )
        	lastFRTime = System.currentTimeMillis();
    	else 
    	{
    	    if (System.currentTimeMillis() - lastFRTime >= 1000 )
    	    {
    	        if(parent.DevInfoFlag)
    	        {
	    	        int c=cnt;
	    	        if(o.VideoChNum>1 && o.IsIndep && !NVR_SingleCHFlag)
	    	        {	
	    	            int i=NVR_CUT_BASE;
	    	        	if(i==9) i=8;
	    				c = cnt/i;
	    	        }
	    	        if(c>30) c=30;
	    	        Message msg = new Message();
	                msg.what = 1001;
	                msg.arg1 = c;
	                parent.myMessageHandler.sendMessage( msg );
    	        }cnt = 0;
    	        lastFRTime = System.currentTimeMillis();
    	    }
    	}	
    	// The frame that closes a window is counted in the next one.
    	cnt = cnt+1;//streaming frame rate
    } 
    catch( RuntimeException e ) 
    {
    	PelmetraLib.ELog( parent, "_VideoStreamImage()", e );
    }
    catch (OutOfMemoryError e)
    {
        LOG(LL.E, "Live._VideoStreamImage() => Out of memory error :(");
        e.printStackTrace();
        System.gc();
    } 
    catch( Exception e ) 
    {
    	PelmetraLib.ELog( parent, "_VideoStreamImage()", e );
    } 
}

/**
 * Last bitmap size and format per index. Zero means not yet allocated.
 */
public int[]                LibBmpWidth = new int[64];
public int[]                LibBmpHeight = new int[64];
public int[]                LibBmpFormat = new int[64];

}

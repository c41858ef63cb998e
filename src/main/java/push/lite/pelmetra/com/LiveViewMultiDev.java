/*
 * Shows live video from one or more child devices of a multi-device item and turns on-screen
 * actions into commands for a shared stream controller (mLive). onCreate builds one LiveOO per
 * child, merging any cached info, flagging children that share a uuid and choosing the layout
 * size; it then starts the stream controller and only after that wires up the UI callbacks. Most
 * button callbacks become numeric codes passed to mLive.SetPtzButton. Status flows back as
 * Messages to myMessageHandler, where msg.what picks the event and msg.arg1 carries the zero-based
 * child index. The PTZ button strip is rebuilt from the current LiveOO's capability flags whenever
 * the channel or login info changes.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelmetra.main.EagleEyes;
import com.pelmetra.playback.PlaybackCalendar;

public class LiveViewMultiDev extends LiveViewMultiDevUI implements TypeDefine
{
	/**
	 * Read by myMessageHandler: for what -3 the values 1, 2 and 3 choose the log line, and for
	 * what -1 the values 401, 403, 404 and 503 each choose a specific toast.
	 */
	public  int mResponseCode = 0;
	public static boolean LivingFlag = false;
	private Context mContext;
	/**
	 * Static so the static SetNattTransferInfo can reach the stream controller; each onCreate
	 * replaces it with a controller for the new activity.
	 */
	private static LiveViewMultiDev_Live mLive;
	public SharedPreferences settings;
	/**
	 * Time of the last frame-rate sample; used together with fCnt by the stream-info case of
	 * myMessageHandler.
	 */
	private long tmpTimeMS;
	private int fCnt = 0;

	/**
	 * Both overloads log under the tag "MyLive"; the one-argument form uses level D.
	 */
	private void LOG( LL t, String s )
	{
		PelmetraLib.LOG( t, "MyLive", s);	
	}
	private void LOG( String s )
	{
		PelmetraLib.LOG( LL.D, "MyLive", s);	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		LOG("LiveViewMultiDev onCreate()");
		mContext = LiveViewMultiDev.this;
		
		// The multi-device item supplies ChildNo and one MDO entry per child, so oo gets exactly
		// one LiveOO per child, indexed 0..ChildNo-1.
		mo = PelmetraLib.getMultiDevItemOO();
		ChildNo = mo.childNo;
		oo = new LiveOO[ChildNo];
		for(int i=0; i<ChildNo; i++)
		{
			oo[i] = mo.MDO[i].o;
			// A cached LiveOO replaces the MDO one only when the cache returns non-null; otherwise
			// the MDO object is used as is.
			LiveOO o2 = LiveCacheInfo.GetCacheInfo(
					   LiveViewMultiDev.this, oo[i], false);
			if( o2 != null )
				oo[i] = o2;
			
			// Reset for both sources, so a cached object also starts out marked as not yet having
			// fetched cache info.
			oo[i].GotCacheInfo = false;
			// AudioChEnable is 1-based: child i goes into slot i+1 and slot 0 is not filled here,
			// which is why updateUI loops from 1 to ChildNo.
			AudioChEnable[i+1] = mo.MDO[i].AudioEn;
			// Profile-capable IP cams are forced to profile 3 with quality "2", overriding
			// whatever the cache or item held.
			if( oo[i].IsIpcamProfile ) {
				oo[i].IpcamProfileUse = 3;
				oo[i].Quality = "2";
			}
			LOG(LL.V, "oo["+i+"] >>> title="+oo[i].Title+", ch="+mo.MDO[i].chNo+", VideoChNum="+oo[i].VideoChNum+", GotCacheInfo="+oo[i].GotCacheInfo);
		}
		//check whether Combo Dev Duplicate
		for(int i=0; i < ChildNo; i++){
			for(int j=0; j < ChildNo; j++)
				if( i!=j && oo[i].uuid.equals(oo[j].uuid) ) {
					bIsCombo[i] = true;
					bIsCombo[j] = true;
				}
		}
		// Only a single-child item starts directly in single-channel view; M_SINGLE_CH is 1-based
		// and deviceId 0-based, so both point to child 0.
		if( ChildNo == 1 ) {
			M_SINGLE_CH = 1;
			deviceId = 0;
			o = oo[0];
			// Playback needs both an eligible source (IP cam or download method 1 or 3) and a
			// privileged user (super or power user).
			setPlaybackEnable(
					(o.IsIPCam || o.DownloadMethod==1 || o.DownloadMethod==3) &&
					(o.SuperFlag || o.PowerUserFlag) );
		}		
		ImageView iv = (ImageView) findViewById( R.id.ivHeaderMenu );
		// Short-circuit matters here: when M_SINGLE_CH is 0 the field o is never read, so the
		// dimmed header menu does not depend on o being assigned.
		if( M_SINGLE_CH == 0 || (o.isPelmetraLiteIPCFlag && ChildNo == 1) ) {
			iv.setEnabled( false );
			iv.setAlpha( 0.5f );
		}
		// Grid size follows the child count: more than 4 gives 6 and 61, 2 to 4 gives 4 and 41,
		// and 1 gives 1 and 1; for example ChildNo 3 gives base 4 and panel 41.
		M_CUT_BASE  = ChildNo > 4 ? 6 : (ChildNo > 1 ? 4 : 1);
		M_CUT_PANEL = ChildNo > 4 ? 61 : (ChildNo > 1 ? 41 : 1);

		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		String flag = settings.getString("GESTURE_FLAG", "");
		// A missing preference (empty string) counts as true, so gestures and fit-to-screen are on
		// by default.
		gestureFlag = flag.equals("") || flag.equals("true") ? true : false;
		flag = settings.getString("FIT_SCREEN", "");
		LandScaleFitFlag = flag.equals("") || flag.equals("true") ? true : false;
		String countStr = settings.getString("SNAPSHOT_COUNT", "");
		// eessn keeps its existing value when no snapshot count has been stored.
		if( !countStr.equals("") ) eessn = Integer.parseInt(countStr);
		
		// The controller is created and started before prepareUI, so every UI callback below can
		// assume mLive is non-null.
		mLive = new LiveViewMultiDev_Live( this );
		mLive.startLive();

		prepareUI();
	}

	
	
	public void prepareUI()
	{		
		// Each callback forwards to mLive, mostly as SetPtzButton(code, value); the callbacks that
		// send an immediate command also start the PTZ command animation first.
		this.initUI( new LiveViewMultiDevUI.Callback()
		{
			@Override
			public void clickSetRecord(boolean on) {
				mUILib.showPtzCmdAnim();
				// Code 2022 carries the requested state as 1 for on and 0 for off.
				mLive.SetPtzButton(2022, on ? 1 : 0);
			}

			@Override
			public void clickSetHA() {
				PelmetraLib.showToast(mContext, "will set HA buttons");
			}

			@Override
			public void clickSetFocusZone() {
				PelmetraLib.showToast(mContext, "will set FocusZone");
			}

			@Override
			public void clickSnapshot() {
				mLive.setSnapshotBmp();
			}

			@Override
			public void clickRecorder(int ch) {
				mLive.SetLiveRecord(ch, true);
			}

			@Override
			public void clickBack() {
				GoFinish();
			}

			@Override
			public void clickSetDVRCH() {
				GoSetDVRCH();
				checkPtzControlBtns();
				showChTitle();
			}

			@Override
			public void clickAudioCh(int ch) {
				mLive.setAudioCH(ch);
			}

			@Override
			public void clickAudioOn(boolean on) {
				mLive.setAudioToggle(on);
			}

			@Override
			public void clickSpeaker(boolean on) {
				mLive.setMicrophone(on);
			}

			@Override
			public void touchSetMicSending(boolean sending) {
				mLive.setLiveMicrophoneSending(sending);
			}

			@Override
			public void setIPCamAudio(boolean on) {
				mLive.setAudioToggle(on);
			}

			@Override
			public void clickNewStreamType(String type) {
				// Profile cams switch by Quality alone; other devices remember the previous
				// HighResolution so mLive receives both the new and the old value.
				if( o.IsIpcamProfile ) {
					o.Quality = type;
					mLive.setNewStreamType(o.Quality, "");
				} else {
					o.PrevHighResolution = o.HighResolution;
					o.HighResolution = type;
					mLive.setNewStreamType(o.HighResolution, o.PrevHighResolution);
				}
			}

			@Override
			public void clickSetAlarmOut(boolean on) {
				mUILib.showPtzCmdAnim();
				mLive.SetPtzButton(2019, on ? 1 : 0);
			}

			@Override
			public void clickAlarmOutDuration(int duration) {
				// Persists the chosen duration, schedules the button reset and turns alarm-out on;
				// a duration of 0 schedules the reset after 999 seconds, and for example 10
				// schedules message 99 after 10000 ms.
				settings.edit().putString("ALARMOUT_DURATION", ""+duration).commit();
				PelmetraLib.pref_alarmout_duration = ""+duration;
				testClearAlarmout(duration == 0 ? 999 : duration);
				mUILib.showPtzCmdAnim();
				mLive.SetPtzButton(2019, 1);
			}

			@Override
			public void clickSetPtzCommand(int cmd) {
				// The animation is skipped for commands 5, 6, 7 and 20 to 28; commands 8 to 19
				// also schedule the preset buttons to clear after 2 s. For example cmd 12 gets
				// both, while cmd 22 gets neither.
				if( (cmd < 20 || cmd > 27) && cmd != 6 && cmd != 7 && cmd != 5 && cmd != 28 )
					mUILib.showPtzCmdAnim();
				if( (cmd >= 8 && cmd <= 13) || (cmd >= 14 && cmd <= 19) )
					clearAllPresetBtn();
				// Plain PTZ commands all share code 9999, with the PTZ command itself as the
				// value.
				mLive.SetPtzButton(9999, cmd);
			}

			@Override
			public void clickSetDPTZ(boolean on) {
				mUILib.showPtzCmdAnim();
				mLive.SetPtzButton(2009, 0);
			}

			@Override
			public void clickSetFaceDetect() {
				mUILib.showPtzCmdAnim();
				mLive.SetPtzButton(2014, 0);
			}

			@Override
			public void clickSetIRControl() {
				mUILib.showPtzCmdAnim();
				mLive.SetPtzButton(2004, 0);
			}

			@Override
			public void clickImgScale() {
				String fit = LandScaleFitFlag ? "true" : "false";
				settings.edit().putString("FIT_SCREEN", fit).commit();
			}

			@Override
			public void clickSetShutterLevel(int level) {
				mLive.SetPtzButton(2023, level);
			}

			@Override
			public void sendMessageHandler(int what) {
				Message msg = new Message();
				msg.what = what;
				// arg1 is the zero-based child index the handler reads from oo; in multi view
				// (M_SINGLE_CH 0) it falls back to child 0.
				msg.arg1 = M_SINGLE_CH == 0 ? 0 : M_SINGLE_CH-1;
				myMessageHandler.sendMessage( msg );
			}

			@Override
			public Bitmap getBitmapNVR(int idx) {
				return mLive.bitmapNVR[idx];
			}

			@Override
			public void toSetPassAll(boolean passAll) {
				mLive.mLiveLib.SetPassAll(passAll);
			}

			@Override
			public int[] getLiveImageWidthHeight() {
				// Returns 800x600 until the live library exists; after that it returns the current
				// frame size of child deviceId.
				int[] wh = {800, 600};
				if( mLive.mLiveLib != null ) {
					wh[0] = mLive.LibBmpWidth[deviceId];
					wh[1] = mLive.LibBmpHeight[deviceId];
				}
				return wh;
			}

			@Override
			public void touchMultiToSingleSetCh() {
				GoSetDVRCH();
				checkPtzControlBtns();
				showChTitle();
			}

			@Override
			public void touchSetHotPoint(int point) {
				mLive.SetPtzButton(9998, point);
			}

			@Override
			public boolean onTouchQuickPTZ(View view, MotionEvent event) {
				// Quick PTZ is ignored in multi view; otherwise touches go to the selected
				// channel's device channel number.
				if( M_SINGLE_CH == 0 )
					return false;
				return mLive.myQuickPTZ.OnTouch(view, event, getChannelNo(M_SINGLE_CH-1));
			}

			@Override
			public void clickSetEPTZ() {
				mLive.setEPTZ();
			}

			@Override
			public void getShutterLevel() {
				mLive.SetPtzButton(9997, 0);
			}

			@Override
			public void getIRIntensity() {
				mLive.SetPtzButton(9996, 0);
			}

			@Override
			public void setIRIntensity(int intensity) {
				mLive.SetPtzButton(9995, intensity);
				mUILib.showPtzCmdAnim();
			}

			@Override
			public void clickSetLEDLevel(int level) {
				mLive.SetPtzButton(9993, level);
			}

			@Override
			public void getLEDLevel() {
				mLive.SetPtzButton(9994, 0);
			}

			@Override
			public void clickSetFrameRateControl() {
				mLive.SetFrameRateControl();
			}

			@Override
			public void sendEZumCGI(String cgi) {
				mLive.setEZumCGI(cgi);
			}

			@Override
			public void WaitForIFrame() {
				mLive.WaitForIFrame();
			}

			@Override
			public void GestureZoomViewHiden() {
				mLive.resetLibBmpWidth();
			}

			@Override
			public void setDeviceAudioMute(int mute) {
				mLive.setDeviceAudioMute(mute);
			}

			@Override
			public void clickSetPtzPresetCommand(String cmd) {
				mLive.SetPtzPresetCommand(cmd);
			}
		});
		// Runs after initUI so the panels updateUI shows have already been set up.
		updateUI();
	}
	
	
	/**
	 * Replaces the current LiveOO with fresh login data and rebuilds the PTZ strip for IP cams or
	 * video servers before updating the title.
	 */
	public void updateLoginInfo(LiveOO o_update) {
		this.o = o_update;
		if( o.IsIPCam) {
			checkIpCamPtzControlBtns();
		} else if( o.IsVideoServer ) {
			checkPtzControlBtns();
		}			
		showChTitle();
	}
	
	/**
	 * Builds the IP-cam button list: up to three leading codes (2030, 2028, 2026) by capability,
	 * then the device's own BBarBtnDispArr minus 2002 and 2029. tmpArr is sized 3 plus that
	 * array's length, so every code fits. The list is trimmed to idx and shown only when
	 * non-empty; an exception is logged and leaves the panel as it was.
	 */
	private void checkIpCamPtzControlBtns() {
		LOG(LL.V, "checkIpCamPtzControlBtns()");
		try {
			int[] tmpArr;
			if( o.BBarBtnDispArr == null)
				tmpArr = new int[3];
			else {
				tmpArr = new int[3+o.BBarBtnDispArr.length];	
			}
			int idx = 0;
			if( o.IsSupportFrameRateControl ) tmpArr[idx++] = 2030;
			if( o.IsIpcamProfile || o.IsIpcamResolutionIndependent ) tmpArr[idx++] = 2028;
			// Only channel 0 of the pan, zoom and EPTZ arrays is checked, with null and length
			// guards, since an IP cam is treated as one channel.
			if( o.myPtzDPTZ ||
				(o.myPtzPan!=null && o.myPtzPan.length>0 && o.myPtzPan[0]) ||
				(o.myPtzZoom!=null && o.myPtzZoom.length>0 && o.myPtzZoom[0]) ||
				(o.myPtzEPTZ!=null && o.myPtzEPTZ.length>0 && o.myPtzEPTZ[0])) tmpArr[idx++] = 2026;
			//
			if( o.BBarBtnDispArr != null) {
				for(int i=0; i<o.BBarBtnDispArr.length; i++){
					int cmd = o.BBarBtnDispArr[i];
					if( (cmd == 2002 || cmd == 2029) ) 
						continue;
					tmpArr[idx++] = o.BBarBtnDispArr[i];
				}
			}
			if( idx > 0) {
				int[] allArr = new int[idx];
				for(int i=0; i<idx; i++) allArr[i] = tmpArr[i];
				setPtzBtnArr( allArr );
				setPtzControlPanel( true );
			}
		} catch (Exception e) {
			Log.e("CCC", "e="+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Decides whether a default button code applies to channel arridx: per-channel capability
	 * arrays are checked for null and length before indexing, plain flags are read directly, 1999
	 * is always shown and unlisted codes return false.
	 */
	private boolean isShowPtzButton( int cmd, int arridx ) {
		boolean ret = false;
		
		switch( cmd ){
		case 1999: return true;
		case 2006: ret = cmd==2006 && o.myPtzAutoTrack != null && o.myPtzAutoTrack.length>arridx && o.myPtzAutoTrack[arridx]; break;
		case 2013: ret = cmd==2013 && o.myPtzAutoPan != null && o.myPtzAutoPan.length>arridx && o.myPtzAutoPan[arridx]; break;
		case 2008: ret = cmd==2008 && (o.myPtzSmartZoom != null && o.myPtzSmartZoom.length>arridx && o.myPtzSmartZoom[arridx]); break;
		case 2007: ret = cmd==2007 && (o.myPtzSmartZoom10 != null && o.myPtzSmartZoom10.length>arridx && o.myPtzSmartZoom10[arridx]); break;
		case 2005: ret = cmd==2005 && o.myLED; break;
		case 2022: ret = cmd==2022 && (o.myRecord != null && o.myRecord.length>arridx && o.myRecord[arridx]); break;
		case 2027: ret = cmd==2027 && (o.myDvrQuickPtz != null && o.myDvrQuickPtz.length>arridx && o.myDvrQuickPtz[arridx]); break;
		case 2004: ret = cmd==2004 && (o.myPtzIRControl != null && o.myPtzIRControl.length>arridx && o.myPtzIRControl[arridx]); break;
		case 2009: ret = cmd==2009 && o.myPtzDPTZ; break;
		case 2019: 
			// Alarm-out is per channel only on DVRs that are not video servers; all other devices
			// use the single myAlarmOut flag.
			if( o.IsDVR && !o.IsVideoServer) ret = cmd==2019 && (o.myDvrAlarmOut != null && o.myDvrAlarmOut.length>arridx && o.myDvrAlarmOut[arridx]); 
			else ret = cmd==2019 && o.myAlarmOut;
			break;
		case 2020: ret = cmd==2020 && PTZ_Support && o.myPtzEPTZ != null && o.myPtzEPTZ.length>arridx && o.myPtzEPTZ[arridx]; break;			
		case 2023: ret = cmd==2023 && o.mySlowShutter; break;
		case 2010: ret = cmd==2010 && (o.myPtzZoom != null && o.myPtzZoom.length>arridx && o.myPtzZoom[arridx]); break;
		case 2011: ret = cmd==2011 && (o.myPtzZoom != null && o.myPtzZoom.length>arridx && o.myPtzZoom[arridx]); break;
		case 2017: ret = cmd==2017 && (o.myPtzFocus != null && o.myPtzFocus.length>arridx && o.myPtzFocus[arridx]); break;
		case 2018: ret = cmd==2018 && (o.myPtzFocus != null && o.myPtzFocus.length>arridx && o.myPtzFocus[arridx]); break;
		case 2012: ret = cmd==2012 && (o.myPtzPreset != null && o.myPtzPreset.length>arridx && o.myPtzPreset[arridx]); break;
		case 2014: ret = cmd==2014 && o.myFaceDetect; break;
		case 2015: ret = cmd==2015 && o.mySlowShutter; break;
		case 2016: ret = cmd==2016 && o.mySlowShutter; break;
		}
		return ret;
	}	
	
	/**
	 * Hides the strip first, then rebuilds it by device type: nothing for NVRs or multi view, the
	 * IP-cam path, a fixed eight-button list for lite IPC devices, or the channel-based list
	 * below.
	 */
	public void checkPtzControlBtns(){

		LOG(LL.V, "checkPtzControlBtns M_SINGLE_CH="+M_SINGLE_CH);
		setPtzControlPanel( false );
		if( o.IsNVR || M_SINGLE_CH==0 ) {
			// no PTZ buttons for NVR or multi-channel view
		} else if (o.IsIPCam) {
			checkIpCamPtzControlBtns();
				
		} else if(o.isPelmetraLiteIPCFlag) {
			int[] aIds = new int[8]; int i=0;
			aIds[i++] = 2026;
			aIds[i++] = 2011;
			aIds[i++] = 2010;
			aIds[i++] = 2015;
			aIds[i++] = 2016;
			aIds[i++] = 2017;
			aIds[i++] = 2018;
			aIds[i++] = 2012;
			setPtzBtnArr( aIds );
			setPtzControlPanel( true );
			
		} else {
			//cch == 0(CH1)...
			int cch = getChannelNo(deviceId)-1, idx = 0;
			// Capacity is fixed at 30; if any step throws, the catch logs it and the codes
			// collected up to that point are still applied below.
			int[] tmpArr = new int[30];
			try{
				if( o.IsSupportFrameRateControl ) tmpArr[idx++] = 2030;
				if( o.IsIndep && o.IsSupportRecordPath) tmpArr[idx++] = 2028;
				if( (o.myPtzPan!=null && o.myPtzPan.length>cch && o.myPtzPan[cch]) ||
					(o.myPtzZoom!=null && o.myPtzZoom.length>cch && o.myPtzZoom[cch]) ||
					(o.myPtzEPTZ!=null && o.myPtzEPTZ.length>cch && o.myPtzEPTZ[cch]) ) tmpArr[idx++] = 2026;
				for(int i=0; i<DefaultBBarBtnDispArr.length; i++){
					int cmd = DefaultBBarBtnDispArr[i];
					if( isShowPtzButton(cmd, cch) ) tmpArr[idx++] = cmd;
				}
				// EZum bars come from the channel's CGI text: the value of "Ezum.CH<n>.items=" is
				// split on commas, and each item's name before ';' picks a code. For example
				// "Day&Night;x,Color;y" adds 2033 and 2037; names are matched case-insensitively
				// and unknown ones add nothing.
				if( o.myEZum!=null && o.myEZum.length>0 && o.myEZum[cch] != null ) {
					tmpArr[idx++] = 2031;//CMD_EZUM_CGI
					tmpArr[idx++] = 2032;//CMD_EZUM_BAR
					String[] barItems = PelmetraLib.getCgiVal(o.myEZum[cch], "Ezum.CH"+(cch+1)+".items=").split(",");
					for(int i=0; i < barItems.length; i++) {
						String bar = barItems[i].split(";")[0];
						if( bar.equalsIgnoreCase("Day&Night") )
							tmpArr[idx++] = 2033; //CMD_EZUM_DN
						else if( bar.equalsIgnoreCase("Lighting Control") )
							tmpArr[idx++] = 2034; //CMD_EZUM_LC
						else if( bar.equalsIgnoreCase("Noise Reduction") )
							tmpArr[idx++] = 2035; //CMD_EZUM_NR
						else if( bar.equalsIgnoreCase("Optical") )
							tmpArr[idx++] = 2036; //CMD_EZUM_OPT
						else if( bar.equalsIgnoreCase("Color") )
							tmpArr[idx++] = 2037; //CMD_EZUM_COLOR
						else if( bar.equalsIgnoreCase("Image Enhance") )
							tmpArr[idx++] = 2038; //CMD_EZUM_IMGENH
							
					}
				}
			} catch (Exception e) {
				LOG(LL.E, "e="+e.toString());
				e.printStackTrace();
			}
			LOG("PTZ button count="+idx+", chId="+cch);
			if( idx > 0) {
				int[] allArr = new int[idx];
				for(int i=0; i<idx; i++) allArr[i] = tmpArr[i];
				setPtzBtnArr( allArr );
				setPtzControlPanel( true );
			}
		}

		// ManualRecordEnable is 1-based by channel; multi view always enables the record button.
		if( ChildNo>1) {
			if( M_SINGLE_CH>0 )
				setLiveRecordEnable( ManualRecordEnable[M_SINGLE_CH] );
			else
				setLiveRecordEnable( true );
		}
	}
	
	/**
	 * Builds the strip for NVR child ch; 2028 is always added, so the list is never empty. With
	 * DPTZ, channel 0 pan, tilt and zoom are set true on the LiveOO itself, and NvrPtzSwipeForDPTZ
	 * is raised only when all three were false before. A device-supplied BBarBtnDispArr is used
	 * without filtering, otherwise the defaults are filtered by isShowPtzButton for channel 0.
	 * Exceptions are logged and leave the panel unchanged.
	 */
	public void setNvrPtzControlBtns( int ch ){
		LiveOO o = this.oo[ch];
		try {
			
			int[] tmpArr = new int[48]; int idx = 0;
			if( o.IsSupportFrameRateControl ) tmpArr[idx++] = 2030;
			tmpArr[idx++] = 2028;
			NvrPtzSwipeForDPTZ = false;
			if( o.myPtzDPTZ ) {
				//  If myPtzPan,myPtzTilt,myPtzZoom all false, we need a flag to put swipe function
				if (!o.myPtzPan[0] && !o.myPtzTilt[0] && !o.myPtzZoom[0])
				{
					NvrPtzSwipeForDPTZ = true;
				}
				o.myPtzPan[0] = true;
				o.myPtzTilt[0] = true;
				o.myPtzZoom[0] = true;
				tmpArr[idx++] = 2026;
			}
			else if( o.myPtzPan[0] || o.myPtzTilt[0] || o.myPtzZoom[0] || o.myPtzEPTZ[0]) {
				tmpArr[idx++] = 2026;
			}
			if (o.BBarBtnDispArr == null)
			{
				for(int i=0; i<DefaultBBarBtnDispArr.length; i++){
					if( isShowPtzButton(DefaultBBarBtnDispArr[i], 0) ) {
						LOG(LL.V, "tmpArr["+idx+"] = "+DefaultBBarBtnDispArr[i]);
						tmpArr[idx++] = DefaultBBarBtnDispArr[i];
					}
				}
			}
			else
			{
				for(int i=0; i<o.BBarBtnDispArr.length; i++){
					tmpArr[idx++] = o.BBarBtnDispArr[i];
					LOG(LL.V, "o.BBarBtnDispArr["+i+"] = "+o.BBarBtnDispArr[i]);
				}
			}
			int[] allArr = new int[idx];
			for(int i=0; i<idx; i++) allArr[i] = tmpArr[i];
			setPtzBtnArr( allArr );
			setPtzControlPanel( true );
		} catch (Exception e) {
			LOG(LL.E, "e="+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * The first child with audio enabled, scanned from 1, becomes the audio channel, and
	 * CurrentAudioCH takes that child's device channel number; with no such child AudioOnChannel
	 * ends at 0.
	 */
	private void updateUI()
	{
		showLiveViewPanel();
		if( ChildNo>1 ) {
			setMultiCutPanel();
			setSingleChPanel();
		}
		for(int i=1; i<=ChildNo; i++) {
			if( AudioChEnable[i] ){
				AUDIO_ENABLE = true;
				AudioOnChannel = i;
				CurrentAudioCH = mo.MDO[i-1].chNo;
				checkAudioButton();
				break;
			}
		}
		// The audio channel panel is built once per activity, guarded by AudioChEnableSet.
		if( !AudioChEnableSet ) {
			setAudioChPanel();
			AudioChEnableSet = true;
		}
		if( !AUDIO_ENABLE ) AudioOnChannel = 0;

		// Live recording is offered when at least one child streams h264 or h265.
		if( LIVE_RECORD_SUPPORT ) {
			for(int i=0; i < ChildNo; i++) {
				if(  oo[i].VideoFormat.equals("h264") || oo[i].VideoFormat.equals("h265") ) {
					setLiveRecordEnable(true);
					break;
				}
			}
		}
		setMainPanel();
		showChTitle();
	}

	/**
	 * Matches by uuid rather than by index, so every child sharing the callback device's uuid
	 * (combo children) is marked as answered and has its loading indicator hidden; a null argument
	 * matches nothing.
	 */
	private void showDisconnect(LiveOO oo_cb)
	{
		for(int i=0; i<ChildNo; i++) {
			if( oo_cb == null || this.oo[i] == null || !oo_cb.uuid.equals(this.oo[i].uuid) )
				continue;
			mLive.HasLoginResponse[i] = true;
			boolean conn = mLive.ConnFlag[i]; 
			LOG(LL.V, "000 showDisconnect("+i+") o="+oo_cb.Title+", conn="+conn );
			setHideImageViewLoading(i);
		}		
	}

	/**
	 * Maps the channel's quality code to a label: 0 best, 1 high, 2 normal, and 3 or any other
	 * value basic.
	 */
	private int getQualityStr(int id)
	{
		int r = R.string.qualityBasic;
		switch( mLive.infoQuality[id] ) {
		case 0:			
			r = R.string.qualityBest;
			break;
		case 1:
			r = R.string.qualityHigh;
			break;
		case 2:
			r = R.string.qualityNormal;
			break;
		case 3:
			break;
		}
		return r;
	}
	private int getAudioStr()
	{
		// Reads the field o, not the handler's per-channel local, so it reflects the currently
		// selected device.
		return o.AudioEnable.equals( "true" ) ? R.string.audioOn : R.string.audioOff;
	}
	public void TurnOffMic()
	{
		// Goes through a handler so the microphone shutdown and button refresh run on the thread
		// that created the activity, whatever thread calls this.
		handlerTurnOffMic.sendEmptyMessage( 0 );
	}
	
	//--------------------------------------------------------------------------------------------------
	//	Handler
	//--------------------------------------------------------------------------------------------------
	Handler myMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try {
				int ch = msg.arg1;
				LiveOO o = oo[ch];
				switch(msg.what)
				{
				case -3: // AVC_CALLBACK_AVOPTION
					if (mResponseCode == 3)
					{
						LOG("myMessageHandler -> AVC_CALLBACK_AVOPTION -> MEDIA_TYPE_AV");
					}
					else if (mResponseCode == 1)
					{
						LOG("myMessageHandler -> AVC_CALLBACK_AVOPTION -> MEDIA_TYPE_VIDEO");
						if( o.isPelmetraLiteIPCFlag && ChildNo==1 )
							setUoiImageButtonEnable(R.id.ibAudioCh, 0, false, R.drawable.live_audio_on_w);
					}
					else if (mResponseCode == 2)
					{
						LOG("myMessageHandler -> AVC_CALLBACK_AVOPTION -> MEDIA_TYPE_AUDIO");
					}
					break;
				case -1: // AVC_CALLBACK_LOGIN_FAIL
					showDisconnect(o);
					LOG(LL.E, "AVC_CALLBACK_LOGIN_FAIL("+ch+") mResponseCode="+mResponseCode);
					// Specific HTTP-style codes get their own toast; otherwise the generic
					// login-fail toast appears only when NATT is off. Every failure then sets
					// ManualFreeFlag to 1.
					if(mResponseCode == 401)
						PelmetraLib.showToast(LiveViewMultiDev.this, R.string.errHttp401, o);
					else if(mResponseCode == 403)
						PelmetraLib.showToast(LiveViewMultiDev.this, R.string.msg_forbidden, o);
					else if(mResponseCode == 404)
						PelmetraLib.showToast(LiveViewMultiDev.this, R.string.msg_video_fmt, o);
					else if(mResponseCode == 503)
						PelmetraLib.showToast(LiveViewMultiDev.this, R.string.msg_too_many_user, o);
					else if( !o.NATT_EN ) //show only, if not NATT_EN
						PelmetraLib.showToast(LiveViewMultiDev.this, R.string.loginFail, o);
					mLive.ManualFreeFlag = 1;
					break;
				case -2: // re-login
					// A cloud buddy session is dropped instead of re-logged when its remaining
					// time is non-zero and within 6 of BuddyRemainingTime; for example 600 against
					// 596 differs by 4 and disconnects. Otherwise re-login happens only for a
					// channel whose connection had succeeded.
					if( o!=null && 
						o.IsCloud && o.co.IsBuddy && 
						(int)mLive.nattCurrentRemainingTime[ch] != 0 &&
						Math.abs(o.BuddyRemainingTime - (int)mLive.nattCurrentRemainingTime[ch]) <= 6 ) {
						//kill this NattUUID
						mLive.disconnectNATT(ch);
						showDisconnect(o);
					} else if( bConnOK[ch] ) {
						mLive.LiveReLogin( ch );
					}
					break;
				case 1026:
					showDisconnect(o);
					// ManualRecordEnable is 1-based, hence ch+1.
					ManualRecordEnable[ch+1] = false;
					break;
				case 1023:
					mLive.GetLoginInfo( ch );
					break;
				case 1012:
					showDPTZ_Btns();
					break;
				case 1000: // stream info
					// In multi view no single device is selected, so every field shows a
					// placeholder.
					if( M_SINGLE_CH == 0 ) {
						tvStreamInfoTitle.setText("");
						tvStreamInfoIP.setText("--");

						tvStreamInfoVers.setText("--");
						tvStreamInfoReso.setText("--");
						tvStreamInfoQual.setText("--");
						tvStreamInfoAudio.setText("--");
						tvStreamInfoTime.setText("--");
						tvStreamInfoUser.setText("--");
						tvStreamInfoRate.setText("--");
						//
						break;
					}
					String ipChString = o.IsIPCam ? "" : " (CH"+getChannelNo(ch)+")";
					//
					tvStreamInfoTitle.setText( o.Title + ipChString );
					tvStreamInfoIP.setText( o.URI_TITLE );
					trCloudConnType.setVisibility( o.IsCloud && (!o.NATT_EN || o.NATT_CONNECT_OK_TYPE==48) ? View.VISIBLE : View.GONE );
					if( o.IsCloud && o.co.IsBuddy && !o.co.connct_time_each.equals("0") )
						trCloudRemainTime.setVisibility( View.VISIBLE );
					else 
						trCloudRemainTime.setVisibility( o.IsCloud && (o.co.IsBuddy || (o.NATT_EN && o.NATT_CONNECT_OK_TYPE==50)) ? View.VISIBLE : View.GONE);
					trStreamInfoIP.setVisibility( o.IsCloud ? View.GONE : View.VISIBLE );
					trStreamInfoReso.setVisibility( o.IsCloud ? View.GONE : View.VISIBLE );
					if( bConnOK[ch] ) {
						tvStreamInfoVers.setText( o.FwVersion );
						tvStreamInfoReso.setText( mLive.LibBmpWidth[ch]+" x "+mLive.LibBmpHeight[ch] );
						tvStreamInfoQual.setText( getQualityStr(ch) );
						tvStreamInfoAudio.setText( getAudioStr() );
						tvStreamInfoTime.setText( mLive.infoServerTime[ch]);
						tvStreamInfoUser.setText( ""+mLive.infoOnlineUser[ch] );
						// Samples on every 30th stream-info message: the rate is 30000 divided by
						// the elapsed ms since the last sample, capped at 30; for example 1500 ms
						// gives 20.
						if( fCnt%30 == 0 ) {// estimate the frame rate every 30 frames
							long tNow = System.currentTimeMillis();
							long tOffSet = tNow-tmpTimeMS;
							int time = (int)tOffSet;
							int frameRate = 30000 / time;
							tmpTimeMS = tNow;
							tvStreamInfoRate.setText( ""+(frameRate>30?30:frameRate) ); 
						}
						fCnt++;
						if( o.IsCloud ) {
							tvCloudRemainTime.setText( o.CloudRemainTime );
							if( o.NATT_EN && o.NATT_CONNECT_OK_TYPE==50 ) 
								tvCloudRemainQuota.setText( o.CloudRemainQuota );
						}
					} else {
						tvStreamInfoVers.setText( "--" );
						tvStreamInfoReso.setText( "--" );
						tvStreamInfoQual.setText( "--" );
						tvStreamInfoAudio.setText( "--" );
						tvStreamInfoTime.setText( "--" );
						tvStreamInfoUser.setText( "--" );
						tvStreamInfoRate.setText( "--" );
					}
					break;
				case 1015:
					PelmetraLib.showToast(LiveViewMultiDev.this, R.string.timesup);
					showDisconnect(o);
					break;
				case 2002: // snapshot failed
					PelmetraLib.showToast(LiveViewMultiDev.this, R.string.snapshotFailed, o);//for toast the failed dev name
					break;
				case 2001: // snapshot succeeded
					PelmetraLib.showToast(LiveViewMultiDev.this, getString(R.string.snapshot)+mLive.eessStr);
					break;
				case 1027:
					// Stream format 3 turns off recording for this channel; the button follows it
					// only in single view.
					boolean isAvailable = mLive.mLiveLib.streamFormat!=3 ? true : false;
					if( M_SINGLE_CH > 0 ) setLiveRecordEnable(isAvailable);
					ManualRecordEnable[ch+1] = isAvailable;
					break;
				case 1021:
					setGesturePanel(true);
					break;
				case 1013: // MSG_NATT_EVENT
					LOG("MSG_NATT_EVENT nattEvent="+nattEvent);
					// nattEvent 1 ends the session with a toast; events 2 and 3 are acted on once
					// per channel through the showQuotaRunOutFlag and showUsingBuddyQuotaFlag
					// guards, with 2 also zeroing the displayed quota.
					if( nattEvent == 1 )
					{						 
						PelmetraLib.showToast(LiveViewMultiDev.this, R.string.timesup);
						showDisconnect(o);
					}
					else if( nattEvent == 2 && !mLive.showQuotaRunOutFlag[ch] )
					{					
						mLive.showQuotaRunOutFlag[ch] = true;
						oo[ch].CloudRemainQuota = PelmetraLib.GetMegaByteStr(0);
					}
					else if( nattEvent == 3 && !mLive.showUsingBuddyQuotaFlag[ch] )
					{					
						mLive.showUsingBuddyQuotaFlag[ch] = true;
					}
					break;
				case 1008:
					// update button
					updateRecordBtn();
					break;
				case 1024:
					showFrameRateBtn();
					break;
				case 1002: // single channel changed
					// Acts only on a real change of channel; button enabling is delayed 200 ms on
					// a new handler.
					if( SingleChNo != M_SINGLE_CH ) {
						SingleChNo = M_SINGLE_CH;
						if( SingleChShowFlag ) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									displaySingleChButtonsEnable();
								}
							}, 200);
						}
						showChTitle();
					}
					break;
				case 1006:
					tvTitleBar.setText( M_SINGLE_CH != 0 ? mLive.IPCamInfo : "" );
					break;
				case 1007:
					mLive.AudioMuteOn = true;
					break;
				case 1009:
					showEPtzBtnIcon();
					break;
				case 1016:
					// Cases 1016 to 1019 are quota warnings; each shows a toast and reveals the
					// buy button.
					PelmetraLib.showToast(LiveViewMultiDev.this, PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota60min)));
					btnBuy.setVisibility( View.VISIBLE );
					break;
				case 1017:
					PelmetraLib.showToast(LiveViewMultiDev.this, PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota30min)));
					btnBuy.setVisibility( View.VISIBLE );
					break;
				case 1018:
					PelmetraLib.showToast(LiveViewMultiDev.this, PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota05min)));
					btnBuy.setVisibility( View.VISIBLE );
					break;
				case 1019:
					PelmetraLib.showToast(LiveViewMultiDev.this, R.string.quotaWillRunDown);
					btnBuy.setVisibility( View.VISIBLE );
					break;
				}					
			} catch (RuntimeException e) {
				PelmetraLib.ELog( mContext, "myMessageHandler()", e );
			} catch (Exception e) {
				PelmetraLib.ELog( mContext, "myMessageHandler()", e );
			}
			super.handleMessage(msg);
		}
	};

	private Handler handlerTurnOffMic =  new Handler()
	{
		public void handleMessage( Message msg ){
			// Turns the microphone off in the controller, clears SpeakerEnable and refreshes the
			// IP-cam audio buttons.
			mLive.setMicrophone( false );
			SpeakerEnable = false;
			displayIPCamAudioButtons();
		}
	};
	
	Handler clearHandler = new Handler()
        {
		// Delayed resets: 98 clears the preset highlight and 99 clears the alarm-out duration
		// button.
		public void handleMessage(Message paramMessage)
		{
			switch (paramMessage.what)
			{
			case 98: //CMD_CLEAR_ALL_PRESET_BUTTON
				setPresetBtn( -1 );
				break;
			case 99: //CMD_CLEAR_ALARMOUT_DURATION_END
				setAlarmOutDurationBtn(-1);
				break;
			}		
			super.handleMessage(paramMessage);
		}
	};
	
	private void clearAllPresetBtn()
	{
		Message localMessage = clearHandler.obtainMessage(98);
		// Removing the pending message first means repeated presses restart the 2 s timer instead
		// of stacking resets.
		clearHandler.removeMessages(98);
		clearHandler.sendMessageDelayed(localMessage, 2000);
	}
	private void testClearAlarmout(int duration)
	{
		Message localMessage = clearHandler.obtainMessage(99);
		clearHandler.removeMessages(99);
		// The duration is in seconds, so 5 becomes a 5000 ms delay; a later call cancels the
		// earlier reset.
		clearHandler.sendMessageDelayed(localMessage, 1000*duration);
	}

	//--------------------------------------------------------------------------------------------------
	// the module of multiple function
	//--------------------------------------------------------------------------------------------------
	private void GoSetDVRCH()
	{
		ImageView iv = (ImageView) findViewById( R.id.ivHeaderMenu );
		if( M_SINGLE_CH == 0) {
			setPlaybackEnable( false );
			iv.setEnabled( false );
			iv.setAlpha( 0.5f );
			checkPanels( 0 );
		} else {
			if(o.isPelmetraLiteIPCFlag)
			{
				if( SingleChShowFlag )
					checkPanels( 3 );
				else
					checkPanels( 0 );

				iv.setEnabled( false );
				iv.setAlpha( 0.5f );
			}
			else
			{
				iv.setEnabled( true );
				iv.setAlpha( 1.0f );
			}
			setPlaybackEnable((o.IsIPCam || o.DownloadMethod==1 || o.DownloadMethod==3) &&	(o.SuperFlag || o.PowerUserFlag));
		}
		setIvsEnable(false);
		setSettingsEnable(false);
		setRuleEngineEnable(false);
		checkAudioButton();
		mLive.setDVRCH();

		//show Device info
		if( DevInfoFlag ) {
			Message msg = new Message();
			msg.what = 1000;
			msg.arg1 = M_SINGLE_CH == 0 ? 0 : M_SINGLE_CH-1;
			myMessageHandler.sendMessage( msg );
		}
	}

	public static void SetNattTransferInfo(String uuid, long txByte, long rxByte, long sesTime, int send_chan_cnt)
	{
		// Works only after some instance's onCreate has assigned the static controller.
		mLive.setNattTransferInfo( uuid, txByte, rxByte, sesTime, send_chan_cnt);
	}
	
	@Override
    public void onBackPressed()
    {
		// Back is handled in priority order: close gesture zoom, return from a single channel to
		// the multi grid, close the info panel, and only then leave when the controller allows it.
		LOG(LL.D, "onBackPressed() M_SINGLE_CH="+M_SINGLE_CH);	    	    
	
		if (IsGestureZoomFlag)
		{  
            showGestureZoomView( false );
		}
		else if( ChildNo > 1 && M_SINGLE_CH > 0 )
		{			
			if( bConnFail[M_SINGLE_CH-1] ) {//if fail, select next CH
				// A failed channel goes back through a layout-specific button code: 8017 for base
				// 4, 8020 for 6, 8018 for 9 and 8019 otherwise.
				BtnToSetDVRCH( M_CUT_BASE == 4 ? 8017 : (M_CUT_BASE == 6 ? 8020 : (M_CUT_BASE == 9 ? 8018 : 8019)));
			} else
				goNvrSingleToMultiCutAnimation();
			// Cleared before checkPtzControlBtns and GoSetDVRCH so both take their multi-view
			// branches.
			M_SINGLE_CH = 0;		
			checkPtzControlBtns();
			updateUoiAudioButton(3);
			GoSetDVRCH();
			if( !EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35 ) updateUoiViews();			
			showChTitle();			
		}
		else if( DevInfoFlag )
		{
			showInformation();
		}
		else if( mLive.canGoBack() )
		{
			IsHomeKey = false;
		    super.onBackPressed();
		}			
	}

	@Override
    public void onResume()
	{
		super.onResume();		
		LOG(LL.V, "onResume()...");
		// Set on every resume; the back and GoFinish paths clear it before finishing.
		IsHomeKey = true;
	}
	
	@Override
    public void onStop()
    {
		super.onStop();		
		LOG( LL.V, "onStop()..." );
		// The activity finishes whenever it is no longer visible, so returning to it always goes
		// through onCreate again.
		this.finish();
	}
	
	public void GoFinish()
	{
		IsHomeKey = false;
		// Finishing waits on the controller: when canGoBack is false the request is ignored.
		if( mLive!=null && mLive.canGoBack() ) {
			this.finish();
		}
	}
	
	@Override
	public void finish()
	{
		super.finish();		
		// Every finish, including the one from onStop, plays the exit translate animation.
		PelmetraLib.TranslateAnimation( this, false );
	}
	
	@Override
    public void onDestroy()
    {
		super.onDestroy();
		
		if( mLive!= null )
		{
			// When the NATT connection is kept and the playback calendar's device uuid is still
			// held by the controller, that uuid is handed to DeviceList so the connection is
			// closed later; the controller is then torn down in all cases.
			if( isKeepNattConn )
			{
				if( PlaybackCalendar.o!=null && PlaybackCalendar.o.co!=null && !PlaybackCalendar.o.co.uuid.equals("") ) {	
					if( mLive.isNattConnExistAndKeep(PlaybackCalendar.o.co.uuid) ) {
						LOG("uuid need to disconnect in devicelist.java");
						DeviceList.CloseMultiDevNattUUID = PlaybackCalendar.o.co.uuid;
					}
				}
			}
			//
			mLive.onDestroy();
    	}
    }
}

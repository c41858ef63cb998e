package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.HashMap;

public class LiveViewMobileUI extends Activity implements TypeDefine 
{
	public interface Callback { 
		public Bitmap getBitmapNVR(int iIndex);
		public int getNvrCutBase();
		public int getNvrCutPanel();
		public void setNvrCutPanel(int iCutPanel);
		public void clickBack();
		public void clickImgScale();
		public void clickRecorder(int n);
		public void clickSetEPTZ();
		public void clickSetIRControl();
		public void clickSetLEDLevel(int led);
		public void clickSetShutterLevel(int level);
		public void clickSetFocusZone();
		public void clickSetFrameRateControl();
		public void clickSetAlarmOut(boolean bAlarmOutEnable);
		public void clickAlarmOutDuration(int iDuration);
		public void clickSetFaceDetect();
		public void clickSetPelmetraLiteResolution();
		public void clickSetHA();
		public void clickSnapshot();
		public void setRisetechSeurity(Boolean bLock); 
		public void UpdateCapability();
		public void updateRelayButtons();
		public void setControlButtonCmd(String pCmd);
		public void clickSetRecord(boolean bEnable);
		public void clickSetDPTZ(boolean bEnable);
		public void touchSetMicSending(boolean bEnable);
		public void clickSpeaker(boolean bEnable);
		public void clickAudioOn(boolean bEnable);
		public void clickAudioCh(int ch);
		public void touchSetHotPoint(int no);
		public void clickSetPtzCommand(int command);
		public void clickSetPtzPresetCommand(String command);
		public void genControlDoorName(String sCtl, String sName);
		public void setRelayButtonCmd(String str);
		public void getLEDLevel();
		public void getShutterLevel();
		public int getCurrentCH();
		public void setCurrentCH(int iCurrentCH);
		public void WaitForIFrame();
		public void getSystemLog(boolean bAll);
		public void getPushByChannel();
		public void setPushByChannel(boolean[] flag);
		public int[] setNewCurrentCH(int ch);
		public int getNewCurrentCH();
		public int[] getCHWidthHeight(int ch);
		public void sendMessageHandler(int msgID);
		public int[] getLiveImageWidthHeight();
		public void sendEZumCGI(String uri);
		public void getIRIntensity();
		public void setIRIntensity(int iIntensity);
		public void GestureZoomViewHidden();
		public boolean onTouchQuickPTZ(View view, MotionEvent event);
		public int[] touchMultiToSingleSetCh(int touchCh);
		public void clickNewStreamType(String streamTypeStatus);
		public void getNvrVLossCover();
		public void setIPCamAudio(boolean isEnable);
		public void toSetPassAll(boolean isEnable);
		public int[] clickSetDVRCH(int mode); 
		public boolean getNvrSingleChFlag();
		// Login
		public boolean LiveHasLoginResponse();
		public boolean isLoginOK();

	}
    /**
     * Highest base value still treated as a single channel view rather than a cut layout code.
     */
    public static int MAX_CH = 64;
    public LiveOO o = new LiveOO();
    public Callback cb;
    /**
     * Static, so it is shared by every instance and read from the polling thread in
     * waitForLoginCgiFinish.
     */
    public static boolean isGetLoginCgiFinishFlag=false;
	public boolean bPortrait = true;  
	private boolean[] AudioChEnable;
	public boolean AudioChShowFlag = false;
	private ImageButton ibAudioCh;
	private ImageButton ibAudioCh_h;
	private ImageView ivMyLiveView;
	private ImageView ivPreview;
	private LinearLayout llLiveNvr12CutLand;
	private LinearLayout llLiveNvr12CutPort;
	private LinearLayout llLiveNvr16Cut;
	private LinearLayout llLiveNvr2CutLand;
	private LinearLayout llLiveNvr2CutPort;
	private LinearLayout llLiveNvr4Cut;
	private LinearLayout llLiveNvr6CutLand;
	private LinearLayout llLiveNvr6CutPort;
	private LinearLayout llLiveNvr9Cut; 
	private Context mContext;
	private HashMap<String, DeviceSearchOO> mSearchMap;
	boolean NvrDelChEdit;
	
	public class AlarmOutOO
	{
		public int 		Interface		= 1;
		public int 		ChannelNo		= 1;
		public String 	name			= "";
		public boolean	Enable			= false;		
	}
	
	public class ControlOO
	{
		public String	Item			= "";
		public String	Name			= "";
		public String	Vendor			= "";
		public String	ID				= "";
		public String	Baudrate		= "";
		public String	VideoChannel	= "1";
	}

	
	/**
	 * Codes 0 to 3 map to text; any other code is returned as its number, e.g. 5 gives "5".
	 */
	private String getHealthyStr1(int type)
	{
		String str = "" + type;
		switch (type)
		{
			case 0: str = getString(R.string.log_ok); 		break;
			case 1: str = getString(R.string.log_rebuild); 	break;
			case 2: str = getString(R.string.log_fail); 	break;
			case 3: str = getString(R.string.log_no_hdd); 	break;
		}
		return str;
	}

	   
	/**
	 * Only 0 and 1 are mapped here; other codes come back as their number.
	 */
	private String getHealthyStr2(int type)
	{
		String str = "" + type;
		switch (type)
		{
			case 0: str = getString(R.string.log_ok); 		break;
			case 1: str = getString(R.string.log_fail); 	break;
		}
		return str;
	}
	/*==========================================================================
	 * MyWebChromeClient
	 *==========================================================================*/
	final class MyWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			LOG(LL.V, "from web alert -> " + message);
			PelmetraLib.NewAlertDialogBuilder(mContext)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setTitle(R.string.alert)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			// Confirming at once lets the page's alert() return without waiting for the dialog.
			// Returning true stops the WebView from showing its own dialog as well.
			result.confirm();
			return true;
		}
	}
	
	/**
	 * Relay buttons 1 to 36 map to 0-based indexes 0 to 35.
	 */
	public void clickUoiBigButton(View v)
	{ 
		switch (v.getId())
		{  
			case R.id.ibUoiRelayBtn1:  clickRelayBtns(0);  	break;
			case R.id.ibUoiRelayBtn2:  clickRelayBtns(1);  	break;
			case R.id.ibUoiRelayBtn3:  clickRelayBtns(2);  	break;
			case R.id.ibUoiRelayBtn4:  clickRelayBtns(3);  	break;
			case R.id.ibUoiRelayBtn5:  clickRelayBtns(4);  	break;
			case R.id.ibUoiRelayBtn6:  clickRelayBtns(5);  	break;
			case R.id.ibUoiRelayBtn7:  clickRelayBtns(6);  	break;
			case R.id.ibUoiRelayBtn8:  clickRelayBtns(7);   break;
			case R.id.ibUoiRelayBtn9:  clickRelayBtns(8);   break;
			case R.id.ibUoiRelayBtn10: clickRelayBtns(9);  	break;
			case R.id.ibUoiRelayBtn11: clickRelayBtns(10); 	break;
			case R.id.ibUoiRelayBtn12: clickRelayBtns(11); 	break;
			
			case R.id.ibUoiRelayBtn13: clickRelayBtns(12); 	break;
			case R.id.ibUoiRelayBtn14: clickRelayBtns(13); 	break;
			case R.id.ibUoiRelayBtn15: clickRelayBtns(14); 	break;
			case R.id.ibUoiRelayBtn16: clickRelayBtns(15); 	break;
			case R.id.ibUoiRelayBtn17: clickRelayBtns(16); 	break;
			case R.id.ibUoiRelayBtn18: clickRelayBtns(17); 	break;
			case R.id.ibUoiRelayBtn19: clickRelayBtns(18); 	break;
			case R.id.ibUoiRelayBtn20: clickRelayBtns(19); 	break;
			case R.id.ibUoiRelayBtn21: clickRelayBtns(20); 	break;
			case R.id.ibUoiRelayBtn22: clickRelayBtns(21); 	break;
			case R.id.ibUoiRelayBtn23: clickRelayBtns(22); 	break;
			case R.id.ibUoiRelayBtn24: clickRelayBtns(23); 	break;
			
			case R.id.ibUoiRelayBtn25: clickRelayBtns(24); 	break;
			case R.id.ibUoiRelayBtn26: clickRelayBtns(25); 	break;
			case R.id.ibUoiRelayBtn27: clickRelayBtns(26); 	break;
			case R.id.ibUoiRelayBtn28: clickRelayBtns(27); 	break;
			case R.id.ibUoiRelayBtn29: clickRelayBtns(28); 	break;
			case R.id.ibUoiRelayBtn30: clickRelayBtns(29); 	break;
			case R.id.ibUoiRelayBtn31: clickRelayBtns(30); 	break;
			case R.id.ibUoiRelayBtn32: clickRelayBtns(31); 	break;
			case R.id.ibUoiRelayBtn33: clickRelayBtns(32); 	break;
			case R.id.ibUoiRelayBtn34: clickRelayBtns(33); 	break;
			case R.id.ibUoiRelayBtn35: clickRelayBtns(34); 	break;
			case R.id.ibUoiRelayBtn36: clickRelayBtns(35); 	break;
		} 
	}
	public void clickUoiControlButton(View v)
	{ 
		switch (v.getId())
		{
			case R.id.btnDoorSwitch: SetUoiControlBtnCmd("open"); break; 
			case R.id.btnDoorUp    : SetUoiControlBtnCmd("up"); break; 
			case R.id.btnDoorStop  : SetUoiControlBtnCmd("stop"); break; 
			case R.id.btnDoorDown  : SetUoiControlBtnCmd("down"); break; 
		} 
	}	
	/*==========================================================================
	 * ShowChPreviewTask
	 *==========================================================================*/
	private class ShowChPreviewTask extends AsyncTask<String, Integer, byte[]>
	{
		@Override
		protected byte[] doInBackground(String... AuthInfo)
		{
			try
			{
				// AuthInfo[0] is the host (and port) and AuthInfo[1] is the credential passed to
				// GetHttpBitmap.
				String		uri			= "http://" + AuthInfo[0] + "/cgi-bin/guest/Video.cgi?media=JPEG&resolution=D1";
				LOG(LL.V, "ShowChPreviewTask uri=" + uri);
				return PelmetraLib.GetHttpBitmap(uri, AuthInfo[1]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute( byte[] strResult)
		{
			try
			{
				LOG(LL.I, "ShowChPreviewTask strResult=" + strResult);
				Bitmap bm = null;
				if (strResult == null)
				{
					// A null result is told apart only by the shared status code from the last
					// request. 401 gets the auth message and anything else gets the address
					// message.
					if (PelmetraLib.iResponseStatusCode == 401)
						PelmetraLib.showToast(mContext, R.string.errHttp401);
					else
						PelmetraLib.showToast(mContext, R.string.errIPAdd);
				}
				else if (PelmetraLib.ByteToString(strResult).indexOf("ERROR:") == -1)
				{
					bm = BitmapFactory.decodeByteArray(strResult, 0, strResult.length);
				}
				// Also runs on failure, or when the body contains "ERROR:", with bm null, which
				// clears any previous preview.
				ivPreview.setImageBitmap(bm);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// Polls until the login CGI has finished, then hands the result to the handler
	public void waitForLoginCgiFinish(final String strResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Polls the static flag every 100 ms with no timeout. If the flag never
					// becomes true, this thread keeps running and no message is sent.
					while (!isGetLoginCgiFinishFlag) {
						LOG(LL.V, "LiveViewMobileUI wait for LoginCgi finish... ");
						Thread.sleep(100);
					}
					Message msg = new Message();
					// The handler gets what = 0 with the login result in obj. An exception here is
					// swallowed, so nothing is delivered.
					msg.what = 0;
					msg.obj = strResult;
					waitForLoginCgiFinishHandler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	private Handler waitForLoginCgiFinishHandler;
	Handler SetNvrBoxModeHandler;
 
	/*==========================================================================
	 * GetNvrSearchTask
	 *==========================================================================*/
	private class GetNvrSearchTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... AuthInfo)
		{
			try
			{
				String		uri			= "http://" + o.URI + "/cgi-bin/supervisor/Search.cgi?action=scan_easy";
				LOG(LL.V, "GetNvrSearchTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute( String strResult)
		{
			LOG(LL.I, "GetNvrSearchTask onPostExecute => " + strResult);
			if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
			{
				try
				{
					// Entries are keyed "0" to "Counts-1". The map is not cleared first, so keys
					// from an earlier, larger scan stay. A parse failure stops the loop, and the
					// entries already added are kept.
					int iCounts = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device.Counts="));
					for (int i = 0; i < iCounts; i++)
					{
						DeviceSearchOO dev = new DeviceSearchOO();
						dev.chSearchName = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device=");
						dev.chPrivate = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Vendor=");
						dev.bIP = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.IP=");
						dev.wPort = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Port="));
						dev.bMAC = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Mac=");

						mSearchMap.put("" + i, dev);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Runs whether or not the scan succeeded.
			showSearchList();
		}
	}


	/*==========================================================================
	 * SetNvrChDetailTask
	 *==========================================================================*/
	private class SetNvrChDetailTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... AuthInfo)
		{
			try
			{
				// AuthInfo[0] is appended directly after action=set, so it must begin with the
				// next query separator.
				String		uri			= "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + AuthInfo[0];
				LOG(LL.V, "SetNvrChDetailTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute( String strResult)
		{
			LOG(LL.I, "SetNvrChDetailTask onPostExecute => " + strResult);
			showLoadingDialog(false);
			if (strResult != null && !PelmetraLib.isErr(mContext, strResult))
			{
				showWiFiNvrManualForm(false); 
			}
		}  
	}
 
	/*==========================================================================
	 * SetNvrChDeleteTask
	 *==========================================================================*/
	private class SetNvrChDeleteTask extends AsyncTask<String, Integer, String>
	{
		int ch = 1;
		@Override
		protected String doInBackground(String... AuthInfo)
		{
			try
			{
				// The channel is parsed before the request. A non-numeric value skips the request
				// and returns null, so only the loading dialog is closed.
				ch = Integer.parseInt(AuthInfo[1]);
				String		uri			= "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + AuthInfo[0];
				LOG(LL.V, "SetNvrChDeleteTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute( String strResult)
		{
			LOG(LL.I, "SetNvrChDeleteTask onPostExecute => " + strResult);
			showLoadingDialog(false);
			if (strResult != null && !PelmetraLib.isErr(mContext, strResult))
			{
				PelmetraLib.showToast(mContext, R.string.DevDelOk);
				if (NvrDelChEdit)
					clickNvrDelCh();
				// The message's what carries the deleted channel number. It is sent 3 s after a
				// successful delete.
				SetNvrBoxModeHandler.sendEmptyMessageDelayed(ch, 3 * 1000); 
			}
		}
	}
 
	public void updateAudioPanelChannelButton(boolean isAudioPaneVisible) {
		if (!o.AudioInChannelList.equals("") && AudioChEnable != null){
			String[] allCH = o.AudioInChannelList.split(";");
			// i walks the 0-based entries of allCH while ch walks the 1-based AudioChEnable slots.
			// So AudioChEnable needs VideoChNum + 1 entries and the list needs at least VideoChNum
			// entries. For example, "1;0;1" with three channels turns channel 2 off. This loop
			// only turns channels off, never back on.
			for (int i = 0, ch = 1; i < o.VideoChNum; i++, ch++)
			{
				if (o.IsHybrid == false)
				{
					if (AudioChEnable[ch] == true && allCH[i].equals("0"))
						AudioChEnable[ch] = false;
				}
			}
			if (AudioChShowFlag && isAudioPaneVisible)
				displayAudioChButtonsEnable();
		}
	}

	public void setUseLivePreviewCutBase(boolean isUseLivePreviewCutBase) { 
		if (cb == null) {
			return;
		}

		// Takes effect only after login and when the device reports live preview support. Turning
		// it off resets base and panel to 0, which initLivePreviewLayout treats as the single
		// view.
		if (cb.isLoginOK() && o.isSupportLivePreviewFlag) { 
			o.isUseLivePreviewCutBase = isUseLivePreviewCutBase;
			
			if (isUseLivePreviewCutBase == false) {
				o.LivePreview_Cut_Base = 0;
				o.LivePreview_Cut_Panel = 0;
			} 
		}
	}

	public void setUoiImageButtonEnable(int iBtnID, int iTvId, boolean bEnable, int iResID) {
		LOG("setUoiImageButtonEnable -> ibId = " + iBtnID + ", tvId = " + iTvId + ", enable = " + bEnable);
		ImageButton ibRelay = (ImageButton) findViewById(iBtnID);
		TextView tvRelay = (TextView) findViewById(iTvId);
		if (ibRelay != null && tvRelay != null) {
			ibRelay.setEnabled(bEnable);
			if (bEnable) {
				ibRelay.setAlpha(1f);
				tvRelay.setAlpha(1f);
			} else if (iTvId > -100) {
				ibRelay.setAlpha(0.3f);
				tvRelay.setAlpha(0.5f);
			}
			// Pass -1 or lower to keep the current image.
			if (iResID > -1)
				ibRelay.setImageResource(iResID);
		}
	}

	public void initLivePreviewLayout() {
		int livePreviewBase = o.LivePreview_Cut_Base;
		// A base of MAX_CH (64) or less shows the single image view, and the codes 8017 to 8023
		// each pick one cut layout. For example, 8018 shows only the 9-cut panel, and 0 (set when
		// the preview cut base is turned off) shows only the single view. The 2, 6 and 12 cut
		// layouts have a portrait and a landscape variant chosen by bPortrait.
		int imageVisible = livePreviewBase <= MAX_CH ? View.VISIBLE : View.GONE;
		ivMyLiveView.setVisibility(imageVisible);
		llLiveNvr2CutPort.setVisibility(livePreviewBase == 8023 && bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr2CutLand.setVisibility(livePreviewBase == 8023 && !bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr4Cut.setVisibility(livePreviewBase == 8017 ? View.VISIBLE : View.GONE);
		llLiveNvr6CutPort.setVisibility(livePreviewBase == 8020 && bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr6CutLand.setVisibility(livePreviewBase == 8020 && !bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr9Cut.setVisibility(livePreviewBase == 8018 ? View.VISIBLE : View.GONE);
		llLiveNvr12CutPort.setVisibility(livePreviewBase == 8021 && bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr12CutLand.setVisibility(livePreviewBase == 8021 && !bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr16Cut.setVisibility(livePreviewBase == 8019 ? View.VISIBLE : View.GONE);
	}

	public void updateIPCamAudioPanel() { 
			if (o.IPCAMMobileIconAudioOut) {
				if (ibAudioCh != null) {
					ibAudioCh.setImageResource(bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);
				}
				if (ibAudioCh_h != null) {
					// Same condition as the portrait button: both show the green icon only in
					// portrait while the audio channel panel is shown.
					ibAudioCh_h.setImageResource(!bPortrait || !AudioChShowFlag ? R.drawable.live_audio : R.drawable.live_audio_g);
				}
			} else {
				if (ibAudioCh != null) {
					ibAudioCh.setImageResource(R.drawable.live_audio_on2_b);
				}
				if (ibAudioCh_h != null) {
					ibAudioCh_h.setImageResource(R.drawable.live_audio_on2_b);
				}
			}
	}

	public interface AnimCallback 
	{ 
		void onAminEnd(int w, int h) ;
	}
}

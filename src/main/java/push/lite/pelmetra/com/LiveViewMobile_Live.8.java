package push.lite.pelmetra.com;

import android.os.AsyncTask;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine,TypeDefineAVC{


	private DecoderJNILib				mDecoder;
	public LiveJNILib 					mLiveLib;
	private SetRecordTask				setRecordTask;
	private SetEZumCGITask				setEZumCGITask;
	private LiveOO						o = new LiveOO();

	private int eessNVR = 0;
	public String eessStr = "";
	private boolean[]  snapshot_nvr_flag = new boolean[64];
	private boolean  snapshot_single_flag = false;
	public boolean 	 NVR_SingleCHFlag = false;
	public int 		 CurrentCH  = 8020;
	public int NVR_CUT_BASE;
	private LiveViewMobile parent;

	private class SetRecordTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... value) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set&Camera.Record.Enable=ON&" +
					"Camera.Record.Manual.Enable=";
			uriAPI += (1==value[0])?"ON":"OFF";
			if(o.IsGoNvr)
	        		uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		@Override
	    protected void onPostExecute(String result) {
	    }
	}

	private class SetEZumCGITask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			// Stays null if the request throws.
			String strResult = null;

			try {
				String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/DVR.cgi?action=ezum&";
				// The caller must pass an already-formed query string.
				uriAPI += params[0];
				LOG(LL.V, "uriAPI="+uriAPI);
				strResult = PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {}

			return strResult;
		}

		@Override
	    protected void onPostExecute(String result) {
			LOG(LL.I, "strResult="+result);
	    }
	}
	
	public void setRecord(boolean bSwitch) {
		setRecordTask = new SetRecordTask();
		Integer[] value = { (bSwitch)?1:0 };
		PelmetraLib.executeAsyncTask(setRecordTask, value);
	}
	
	public void setEZumCGI(String para) {
		setEZumCGITask = new SetEZumCGITask();
		String[] value = { para };
		PelmetraLib.executeAsyncTask(setEZumCGITask, value);
	}

	/** 
	 * 更新当前通道的视频丢失/遮蔽状态，并设置快照标志：
	 * NVR 多通道模式下 snapshot_nvr_flag 前 min(NVR_CUT_BASE, VideoChNum) 项置为 true，
	 * 否则在未丢失且未遮蔽时置 snapshot_single_flag。
	 */
	public  void setSnapshotBmp(){
		try {
			// Returns before any frame is decoded, leaving all flags unchanged.
			if (mDecoder==null || mDecoder.bitstreamBuf==null) {
				return;
			}
			if (o.IsIndep && NVR_SingleCHFlag) {
				if (mLiveLib.rtpCHMode == 2) {
					String vlossTheCH = mLiveLib.vlossCHStr;
					String coverTheCH = mLiveLib.coverCHStr;

					// Cleared before the scan so a channel dropped from the list stops showing
					// loss.
					parent.bVLoss = false;
					if (!vlossTheCH.equals("")) {
						String[] sValue = vlossTheCH.split(",");
						for (int n = 0; n < sValue.length; n++) {
							// A non-numeric token throws, and the catch below ends the whole
							// update.
							int value = Integer.parseInt(sValue[n]);
							if (value == CurrentCH) {
								parent.bVLoss = true;
							}
						}
					}

					parent.bVCover = false;
					if (!coverTheCH.equals("")) {
						String[] sValue = coverTheCH.split(",");
						for (int n = 0; n < sValue.length; n++) {
							int value = Integer.parseInt(sValue[n]);
							if (value == CurrentCH) {
								// A supervisor cover unlock shows covered channels as visible.
								if (!o.SupervisorCovertUnlock) {
									parent.bVCover = true;
								}
							}
						}
					}
				} else {
					// 按位掩码判断当前通道是否遮蔽/丢失
					parent.bVCover = (mLiveLib.coverCH > 0) && ((mLiveLib.coverCH >> (CurrentCH - 1)) & 1) > 0
							&& !o.SupervisorCovertUnlock;
					// Bit (CurrentCH - 1) holds this channel, so channel 3 tests mask 0x4.
					parent.bVLoss = (mLiveLib.vlossCH > 0) && ((mLiveLib.vlossCH >> (CurrentCH - 1)) & 1) > 0;
				}
			}
			// In multi-channel mode every channel is flagged regardless of loss or cover. In
			// single mode a snapshot needs neither.
			if (o.IsIndep && !NVR_SingleCHFlag) {
				// Flags at most NVR_CUT_BASE channels; with NVR_CUT_BASE 16 and VideoChNum 8,
				// entries 0 to 7 are set. Both values must stay within the 64-entry flag array.
				int nvr_ch_num = Math.min(NVR_CUT_BASE, o.VideoChNum);
				for(int i = 0;i<nvr_ch_num;i++) snapshot_nvr_flag[i] = true;
				eessNVR = nvr_ch_num;
				eessStr = "";
			}
			else if ((!parent.bVCover) && (!parent.bVLoss))
				snapshot_single_flag = true;
		} 
		catch (RuntimeException e)	{ PelmetraLib.ELog(parent, "setSnapshotBmp()", e); }
		catch (Exception e)			{ PelmetraLib.ELog(parent, "setSnapshotBmp()", e); }
	}

}

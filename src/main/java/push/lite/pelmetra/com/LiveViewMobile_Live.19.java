package push.lite.pelmetra.com;
import android.os.AsyncTask;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC
{
	private LiveViewMobile parent;
	
	private LiveOO o = new LiveOO();
	
	// Push Notification
	private int PushNotifyMaxChannel = 64;
	
	public int CurrentCH = 8020;

	private SetFaceDetectTask setFaceDetectTask;	
	
	private class GetFaceDetectTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			if(o.GuestFlag) return "GUEST";
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.FaceDetect.*";
	    	if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
	    	LOG(LL.V, "GetFaceDetectTask " + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
			if(strResult == null) return;
			if(strResult.equals("GUEST")){
	    		LoginErrorHandle(R.string.errCommand, parent.getString(R.string.errInvalidUserLevel));
	    		return;
	    	}
	    	if(PelmetraLib.isErr(parent, strResult)) return;
	    	
	    	// Request the opposite of the current face detection state
	    	int FaceDetectEn = PelmetraLib.getCgiVal(strResult, "FaceDetect.Enabled=").equals("ENABLE")?0:1;
	    	LOG(LL.V, "FaceDetectEn=" + FaceDetectEn);
	    	setFaceDetectTask = new SetFaceDetectTask();
			PelmetraLib.executeAsyncTask(setFaceDetectTask, FaceDetectEn);
			if(FaceDetectEn == 1 && o.myPtzDPTZ && o.myPtzDPTZOn){
				o.myPtzDPTZOn = false;
				parent.showDPTZ_Btns();
			}
		}
	}
	
	// IR control
	private class SetIRControlTask extends AsyncTask<Integer, Integer, String>{
		int CH=1;
		@Override
		protected String doInBackground(Integer... params) {
			CH = params[0];
			try{
				String action = o.myPtzIRControlOn[CH - 1] ? "0" : "2";
				String uriAPI= "http://" + o.URI + "/cgi-bin/";
				if(o.IsIPCam || o.IsGoNvr){
					uriAPI += "user/Config.cgi?action=set&Camera.General.IRControl.Value=" + action;
					if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
				}
				else uriAPI += "supervisor/DVR.cgi?action=avk&command=set&channel=" + CH + "&name=IRControl&value=" + action;
				LOG(LL.V, "uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			}catch(Exception e){return null;}
		}

		protected void onPostExecute(String strResult) {
			LOG(LL.I, "strResult=" + strResult);
			try{
				if(strResult ==null || PelmetraLib.isErr(parent, strResult)) o.myPtzIRControlOn[CH - 1] = !o.myPtzIRControlOn[CH - 1];
			}catch(Exception e){}
		}
	}
	boolean mLatestFlag;
	// IR Intensity
	private class GetIRIntensityTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
			if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			LOG(LL.V, "GetIRIntensityTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetIRIntensityTask => " + strResult);
			if(strResult == null) return;
        	String IRIntensity = PelmetraLib.getCgiVal(strResult, "IRIntensity=");
			if(IRIntensity.equals("")) return;
			try{
				String IRControl = PelmetraLib.getCgiVal(strResult, "IRControl=");
				o.IRIntensityValue = IRControl.equals("OFF")?0:Integer.parseInt(IRIntensity);
				parent.updateIRIntensityBtn();
			}catch(Exception e){}
		}
	}
	private class SetIRIntensityTask extends AsyncTask<Integer, Integer, String>{
		int level = 0;
		@Override
		protected String doInBackground(Integer... params) {
			level = params[0];
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";
			if(level == 0) uriAPI += "&Camera.General.IRControl.Value=2";
			else uriAPI += "&Camera.General.IRControl.Value=0&Camera.General.IRIntensity.Value=" + level;
			if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			LOG(LL.V, "level=" + level +", uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetIRIntensityTask(" + level + ") => " + strResult);
			if(strResult == null || PelmetraLib.isErr(parent, strResult)) return;
			o.IRIntensityValue = level;
			try{
				o.myPtzIRControlOn[CurrentCH - 1] = (level == 0)?false:true;
			}catch(Exception e){}
			parent.updateIRIntensityBtn();
		}
	}
	
	// Control panel
	private class GetControlBtnsTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
	    	String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/OverheadDoor.cgi?action=list";
	    	LOG(LL.V, "GetControlBtnsTask uriAPI=" + uriAPI);
	        return PelmetraLib.GetHttpResponseUTF8(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetControlBtnsTask => " + strResult);
			parent.initUoiControlBtnPanel(strResult);
		}
	}
	
	private class SetControlButtonCmdTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
	    	String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/OverheadDoor.cgi?action=" + params[0];
	    	LOG(LL.V, "SetControlButtonCmdTask uriAPI=" + uriAPI);
	        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetControlButtonCmdTask => " + strResult);
		}
	}
	
	// Alarm out
	private class GetAlarmOutBtnsTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
	    	String uriAPI = "http://" + o.URI + "/cgi-bin/user/IO.cgi?action=get&command=capacity";
	    	LOG(LL.V, "GetAlarmOutBtnsTask uriAPI=" + uriAPI);
	        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetAlarmOutBtnsTask => " + strResult);
			parent.initUoiRelayBtnPanel(strResult);
		}
	}
	
	private class SetRelayButtonCmdTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
	    	String uriAPI = "http://" + o.URI + "/cgi-bin/user/IO.cgi?action=set" + params[0];
	    	LOG(LL.V, "SetRelayButtonCmdTask uriAPI=" + uriAPI);
	        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetRelayButtonCmdTask => " + strResult);
		}
	}
	
	private class GetPushByChannelTask extends AsyncTask<Integer, Integer, String>{
		String NVR = "NVR";
		@Override
		protected String doInBackground(Integer... params) {
			if(o.IsNVR == false) NVR = "DVR";
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=" + NVR + ".Detection.*";
			LOG(LL.V, "GetPushByChannelTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetPushByChannelTask => " + strResult);
			if(strResult == null) return;
			int CHs = Math.min(o.VideoChNum, PushNotifyMaxChannel);
			boolean[] pushArr = new boolean[CHs];
        	int index = 0;
			for(int ch = 1; ch <= CHs; ch++){
				String notifyEn = PelmetraLib.getCgiVal(strResult, NVR + ".Detection.CH" + ch + ".GuardEnable=");
				if(notifyEn.equals("")) continue;
				pushArr[index++] = notifyEn.equals("ON");
			}
			if(index < 0) return;
			boolean[] result = new boolean[index];
			System.arraycopy(pushArr, 0, result, 0, index);
		}
	}
	
	private class SetPushByChannelTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
			LOG(LL.V, "SetPushByChannelTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
        	LOG(LL.I, "SetPushByChannelTask => " + strResult);
		}
	}
	
	// system log
	private class GetHddExtraInfoTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/NVR.cgi?action=get&command=hdd_extra_info";
			LOG(LL.V, "GetHddExtraInfoTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
        	LOG(LL.I, "GetHddExtraInfoTask => " + strResult);
			if(strResult != null && !PelmetraLib.isErrNoToast(strResult)){
				parent.saveHddExtraInfo(strResult);
				if(LiveViewMobileUI.HddPhysicalInfoMap == null) PelmetraLib.executeAsyncTask(new GetHddPhysicalInfoTask(), 0);
				else PelmetraLib.executeAsyncTask(new GetSystemLogTask(), 0);
			}
			else parent.showSystemLogDialog(strResult);
		}
	}
	
	private class GetHddPhysicalInfoTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/NVR.cgi?action=get&command=hdd_physical_info";
			LOG(LL.V, "GetHddPhysicalInfoTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
        	LOG(LL.I, "GetHddPhysicalInfoTask => " + strResult);
			if(strResult != null && !PelmetraLib.isErrNoToast(strResult)){
				parent.saveHddPhysicalInfo(strResult);
				PelmetraLib.executeAsyncTask(new GetSystemLogTask(), 0);
			}
			else parent.showSystemLogDialog(strResult);
		}
	}
	
	private class GetSystemLogTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String command = mLatestFlag?"latest":"backward";
			String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/Log.cgi?action=query&type=event_log&command=" + command + "&log_type=ALL&log_num=18";
			LOG(LL.V, "GetSystemLogTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
        	LOG(LL.I, "GetSystemLogTask => " + strResult);
			parent.showSystemLogDialog(strResult);
		}
	}
	
	private class SetAlarmOutTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/IO.cgi?action=set&command=output&number=1&value=" + params[0];
			if(o.IsDVR && !o.IsGoNvr) uriAPI += "&ch=" + CurrentCH + "&duration=" + PelmetraLib.pref_alarmout_duration;
			if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			LOG(LL.V, "SetAlarmOutTask uriAPI=" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetAlarmOutTask strResult=" + strResult);
			// Revert the local state when the command failed
			if(strResult == null || PelmetraLib.isErr(parent, strResult)) o.myAlarmOutOn = !o.myAlarmOutOn;
		}
	}
	
	// Led
	private class GetLedLevelTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
			if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
	        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		protected void onPostExecute(String strResult) {
			if(strResult == null) return;
			String LEDLevel = PelmetraLib.getCgiVal(strResult, "LEDLevel=");
			if(LEDLevel.equals("")) return;
			parent.updateLEDLevelProgress(LEDLevel);
		}
	}
	
	private class SetLedLevelTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			try{
				int level = params[0];
				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
				uriAPI += "&device=" + "MASTER";
				uriAPI += "&data=" + PelmetraLib.getLedCmdStr(level);
				if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
				LOG("level=" + level + ", uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			}catch(Exception e){
	        	return null;
	        }
		}
		protected void onPostExecute(String strResult) {
        	LOG(LL.V, "SetLedLevelTask => " + strResult);
        	if(strResult != null && strResult.indexOf("-86\n") != -1) PelmetraLib.showAlertDialogOK(parent, R.string.alert, R.string.func_no_push_on);
        	else if(strResult != null) PelmetraLib.isErr(parent, strResult);
		}
	}
	
	// Shutter
	
	private class GetShutterLevelTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
			if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			LOG(LL.V, "GetShutterLevelTask uriAPI=" + uriAPI);
	        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetShutterLevelTask => " + strResult);
			if(strResult == null) return;
			String shutterLevel = PelmetraLib.getCgiVal(strResult, "ShutterLevel=");
			if(shutterLevel.equals("")) return;
			parent.updateShutterLevelProgress(shutterLevel);
		}
	}
	
}

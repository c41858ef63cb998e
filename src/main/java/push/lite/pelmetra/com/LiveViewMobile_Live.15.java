package push.lite.pelmetra.com;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/*
 * Background network tasks for login, cloud logout and capability queries,
 * and their result handling.
 */
public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC
{
	private LiveViewMobile parent;
	private Context mContext;
	private LiveOO o = new LiveOO();
	private CloudGetDevAccTask cloudGetDevAccTask;
	private boolean Cloud401TryFlag = true;
	private boolean DEFAULT_ACC_SUPPORT = true;	//default: device supports acc.
	private String myPID = "";

	public boolean LoginOkFlag = false;
    private boolean EverLoginOkFlag = false;
	private boolean waitCapCGIToLogin = false;
	private boolean rtspLoginOK = false;

	private class NattLoginTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String uri = "http://" + o.URI + "/Login.cgi";
				LOG(LL.V, "NattLoginTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e) {return null;}
		}
		
		@Override
		protected void onPostExecute(String strResult)
		{
            if (EverLoginOkFlag && !LoginOkFlag) {LOG(LL.W, "NattLoginTask onPostExecute() but login NOT!"); return;}
			LOG(LL.I, "NattLoginTask strResult=" + strResult +  ", iResponseStatusCode=" + PelmetraLib.iResponseStatusCode + ", Cloud401TryFlag=" + Cloud401TryFlag);
			if (PelmetraLib.iResponseStatusCode == 401 && Cloud401TryFlag)
			{
				Cloud401TryFlag = false;
				if (o.isEaZyAuthFailure)
				{
					PelmetraLib.showToast(parent, R.string.errHttp401);
					PelmetraLib.executeAsyncTask(new CloudLogoutTask(), new Integer[]{0});
				}
				else
				{
					cloudGetDevAccTask = new CloudGetDevAccTask();
					PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[]{0});
				}
			}
			else if (PelmetraLib.isPermissionDenied(strResult))
			{
				int msgId = R.string.msg_forbidden;
				if (PelmetraLib.isOEMNamePermissionDenied(strResult))
				{
					msgId = PelmetraLib.getOEMNamePermissionDeniedMsg(strResult);
				}
				PelmetraLib.showToast(parent, msgId);
				finish();
			}
			else
			{
				if (strResult != null) {ParseLogin(strResult, DEFAULT_ACC_SUPPORT, true);}
				else {PelmetraLib.showToast(parent, R.string.errHttp401); finish();}
			}
		}
	}

	private class Login787Task extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String uri = "http://" + o.URI + "/Login.cgi?Username=" + o.Username + "&Password=" + o.Password;
				// the password is masked in the log
				LOG(LL.V, "Login787Task uri=" + "http://" + o.URI + "/Login.cgi?Username=" + o.Username + "&Password=***");
				return PelmetraLib.GetHttpResponseQuick(uri, null, null);
			}
			catch (Exception e) {return null;}
		}
		
		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(LL.I, "Login787Task strResult=" + strResult);
				if (strResult != null)
				{
					myPID = PelmetraLib.getCgiVal(strResult, "Product-ID=", ";");
					if (PelmetraLib.isOldJpegDvr(myPID)) {gotoLive787(); return;}
				}
				if (PelmetraLib.isUseMobileLink_192_168(parent, o))
				{
					PelmetraLib.NewAlertDialogBuilder(parent)
							.setTitle(R.string.alert)
							.setMessage(R.string.errIP192168)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int whichButton){finish();}})
							.show();
					return;
				}
			}
			catch (Exception e) {e.printStackTrace();}
			PelmetraLib.showToastHttpErr(parent, o);
			finish();
		}
	}
	
	private class CloudLogoutTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String uriAPI = "https://pay.service.example/cgi-bin/pay.cgi?action=unlink_phone&account_id=" + PelmetraLib.pref_cloud_username;
				uriAPI += "&phone_token_id=" + PelmetraLib.GetPushTokenId(mContext);
				LOG(LL.V, "CloudLogoutTask uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpsResponse(uriAPI);
			}
			catch (Exception e) {PelmetraLib.ELog(parent, "CloudLogoutTask doInBackground()", e); return null;}
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			if (strResult != null)
			{
				if (PelmetraLib.isErr(parent, strResult))
				{
					LOG(LL.E, "strResult = " + strResult);
				}
				else
				{
					LOG(LL.V, "CloudLogoutTask OK!!! strResult = " + strResult);
					PelmetraLib.pref_cloud_login_status = "logout";
					parent.settings.edit().putString("CLOUD_LOGIN_STATUS", "logout").commit();
					CloudManager.ResetCloudPref(mContext);
					DeviceList.MultiDevDBDelAllCloud(mContext);
					DeviceList.ListReloadFlag = true;
				}
			}
			DeviceList.isShowWarningEaZyAuthFailure = true;
			finish();
		}
	}
	
	private class CapabilityTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				if (!waitCapCGIToLogin) {while (!rtspLoginOK) {Thread.sleep(500);}}	//wait rtsp login OK first
				String uri = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2" +
						"&channel=" + PelmetraLib.GetChannelSpaceStr(o.VideoChNum);
				LOG(LL.V, "CapabilityTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e){return null;}
		}
	}
}

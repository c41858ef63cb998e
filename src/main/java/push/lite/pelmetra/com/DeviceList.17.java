package push.lite.pelmetra.com;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.pelmetra.main.EagleEyes;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Locale;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC
{
	private Context mContext;
	private ToggleButton[] tbPushStatus;
	private TextView[] tvInfoStatus;
	private SharedPreferences settings;
	public static boolean HttpPushFlag = false;
	
	public static LiveOO oo[];
	private LiveOO no; //New One
	private ReceiptConfirmTask receiptConfirmTask;

	public static String DevRegPelmetra[] = new String[MAX_ITEM_NUM];
	
	Handler downloadPercentHandler;
	
	Handler upgradeProgressHandler;
	
	/**
	 * Polls firmware install progress for item params[0] and reposts itself through
	 * upgradeProgressHandler until the device reports Finished=1.
	 */
	private class UpgradeProgressTask extends AsyncTask<Integer, Integer, String>
	{
		int itemIndex = 0;
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String strResult = null;
				itemIndex = params[0];
				String uri = "http://" + oo[itemIndex].URI + "/cgi-bin/supervisor/Firmware.cgi?action=get&information=progress";
				LOG(LL.V, "UpgradeProgressTask uri=" + uri);
				strResult = PelmetraLib.GetHttpResponseQuick(uri, oo[itemIndex].LoginAuth, oo[itemIndex]);
				return strResult;
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "UpgradeProgressTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				int p = 0;
				LOG(LL.I, "UpgradeProgressTask strResult=" + strResult);
				if(strResult !=null && !PelmetraLib.isErrNoToast(strResult))
				{
					String strFinished = PelmetraLib.getCgiVal(strResult, "Finished=");
					LOG(LL.I, "??? Finished=" + strFinished);
					boolean bFinished = strFinished.equals("1") ? true : false;
					if(bFinished)
					{
						LOG(LL.I, "Finish!!!");
						oo[itemIndex].IsAutoUpgrading = false;
						tvInfoStatus[itemIndex].setText("EaZy " + oo[itemIndex].co.device_type);
						// 3: NAT traversal login
						if (oo[itemIndex].LoginMethod == 3)
						{
							CloseNattConn(oo[itemIndex].co.uuid);
						}
						return;
					}
					
					LOG(LL.I, "Upgrading... ");
					String strTotal = PelmetraLib.getCgiValWithDefault(strResult, "Total=", "0");
					String strIndex = PelmetraLib.getCgiValWithDefault(strResult, "Index=", "0");
					String strSendBytes = PelmetraLib.getCgiValWithDefaultArr(strResult, new String[]{"xml=", "kernel=", "boot=", "img="}, "0");
					
					int total = Integer.parseInt(strTotal);
					int index = Integer.parseInt(strIndex);
					int sb = Integer.parseInt(strSendBytes);
					
					int p0 = 0; // files percent
					int p2 = 0; // bytes percent
					
					if(total != 0 && index >= 1)
						p0 = (index-1) * 100 / total;
					if(total != 0)
						p2 = sb / total;
					// Download fills the first half of the bar because its percent is halved. This
					// step fills the second half, so p runs from 50 to 100. For example, with
					// Total=4, Index=2 and 100 sent, p0=25, p2=25 and p=75.
					p = (p0 + p2) / 2 + 50; // total progress, 50: upload
					LOG(LL.I, "Upgrading... p=" + p + "%  p0=" + sb + ", p1=" + p0 + ", p2=" + p2);
					tvInfoStatus[itemIndex].setText(getString(R.string.fwUpgrading) + " " + p + "%");
				}
				
				LOG(LL.I, "Upgrading... run()...");				
				// The next poll runs 3 seconds later even when the reply was null or an error.
				// Polling stops only on Finished=1, or when an exception comes before this point,
				// such as a non-numeric Total, Index or byte count.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Thread.sleep(3000);
							upgradeProgressHandler.sendEmptyMessage(itemIndex);
						}
						catch (Exception e)
						{
						}
					}

				}).start();
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "UpgradeProgressTask onPostExecute()", e);
			}
		}
	}
	
	/**
	 * Polls download progress for item params[0]. params[1] is 1 for auto upgrade, which reads a
	 * status text from LastFirmware.cgi, or 0 for manual, which reads Percent=.
	 */
	private class GetDownloadPercentTask extends AsyncTask<Integer, Integer, String>
	{
		int itemIndex = 0;
		int iAutoUpgrade = 0; //0: Manual, 1: Auto
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String strResult = null;
				String uri = "";
				itemIndex = params[0];
				iAutoUpgrade = params[1];
				
				if(iAutoUpgrade == 1)
				{
					uri = "http://" + no.URI + "/cgi-bin/supervisor/" + "LastFirmware.cgi";
				}
				else
				{
					uri = "http://" + oo[itemIndex].URI + "/cgi-bin/supervisor/" + "Firmware.cgi?action=auto_upgrade&command=get_download_percent";
				}

				LOG(LL.V, "GetDownloadPercentTask uri=" + uri);
				strResult = PelmetraLib.GetHttpResponseQuick(uri, oo[itemIndex].LoginAuth, oo[itemIndex]);
				return strResult;
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "GetDownloadPercentTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(LL.I, "GetDownloadPercentTask strResult=" + strResult);
				// In both modes a null or error reply ends polling, since no further message is
				// posted.
				if(strResult !=null && !PelmetraLib.isErrNoToast(strResult))
				{
					if(iAutoUpgrade == 1)
					{
						// Lowercased so "fail", "finish" and "islastfirmware" match whatever the
						// reply's case.
						String r = strResult.toLowerCase(Locale.getDefault());
						String strStatus = PelmetraLib.getCgiVal(r, "status=");
						if (strStatus.indexOf("fail") != -1)
						{
							oo[itemIndex].IsAutoUpgrading = false;
							tvInfoStatus[itemIndex].setText(getString(R.string.downFail));
						}
						else if (strStatus.indexOf("finish") != -1 || strStatus.equals("islastfirmware"))
						{
							oo[itemIndex].IsAutoUpgrading = false;
							if(oo[itemIndex].IsCloud)
							{
								tvInfoStatus[itemIndex].setText("EaZy " + oo[itemIndex].co.device_type);
								if (oo[itemIndex].LoginMethod == 3)
									CloseNattConn(oo[itemIndex].co.uuid);
							}
							else
							{
								tvInfoStatus[itemIndex].setText(oo[itemIndex].DeviceTypeName);
							}
						}
						else
						{
							String status0 = "";
							if(strStatus == null || strStatus.equals(""))
								status0 = "";
							else
								status0 = strStatus.split(" ")[0].toLowerCase();
							
							String status1 = "0"; // percent
							// A status with no second word shows as 0%.
							if( strStatus.split(" ").length > 1)
								status1 = strStatus.split(" ")[1];
							
							status1 = status1.replace("%", "");
							// "upgradestart" is shown without a percent.
							if(status0.equals("upgradestart"))
								strStatus = status0;
							else
								strStatus = status0 + " " + status1 + "%";
							
							tvInfoStatus[itemIndex].setText(strStatus);
							
							Message msg = new Message();
							msg.what = itemIndex;
							msg.arg1 = iAutoUpgrade;
							// what and arg1 carry the item and the mode, so the next poll runs in
							// the same mode.
							downloadPercentHandler.sendMessageDelayed(msg, 3000);
							LOG(LL.I, "Download... run()...");
						}
					}
					else
					{
						String strPercent = PelmetraLib.getCgiValWithDefault(strResult, "Percent=", "0");
						int percent = Integer.parseInt(strPercent);
						LOG(LL.I, "Download... p=" + percent + "%");
	
						// Above 99 the download counts as done and polling passes to
						// upgradeProgressHandler. This task is not posted again.
						if(percent > 99)
						{
							LOG(LL.I, "Download Finish!!!");
							upgradeProgressHandler.sendEmptyMessage(itemIndex);
						}
						else
						{
							LOG(LL.I, "Download... ");
							// Halved so the download shows 0 to 49 percent and UpgradeProgressTask
							// carries on from 50.
							percent = percent / 2;
							tvInfoStatus[itemIndex].setText(getString(R.string.fwUpgrading) + " " + percent + "%");
							
							Message msg = new Message();
							msg.what = itemIndex;
							msg.arg1 = iAutoUpgrade;
							downloadPercentHandler.sendMessageDelayed(msg, 3000);
							LOG(LL.I, "Download... run()...");
						}
					}
				}
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "GetDownloadPercentTask onPostExecute()", e);
			}
		}
	}
	
	/**
	 * Switches push notification on the device for item params[0]. On success it records the item
	 * as registered in DevRegPelmetra.
	 */
	private class SetPushStatusTask extends AsyncTask<Integer, Integer, String>
	{
		int itemIndex = 0;
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String strResult = null;
				itemIndex = params[0];
				String devType;
				
				boolean PushEnabled = no.PushStatusEnable.equals("true") ? true : false;
				if(EagleEyes.DevRegisterID == null && !HttpPushFlag)
					EagleEyes.updatePref(mContext); 

				// With HttpPushFlag set, the stored HTTP token and the "PELMETRA" type are used.
				// Otherwise the FCM registration ID is used, refreshed by updatePref above if it
				// was missing.
				String devToken = (HttpPushFlag) ? getPrefHttpTokenID() : EagleEyes.DevRegisterID;
				devType = (HttpPushFlag) ? "PELMETRA" : "FCM";

				LOG(LL.I, "SetPushStatusTask => " + HttpPushFlag + ", devType=" + devType + ", tokenID=" + devToken);

				// Without a token nothing is sent. onPostExecute then takes the null-result path
				// and flips the toggle back.
				if (devToken == null)
					return null;
				
				String cgiParams = "";
				// The request asks for the opposite of the current state: ON when push is off, OFF
				// when it is on.
				cgiParams += "action="+ ((PushEnabled == false) ? "ON" : "OFF");
				cgiParams += "&SystemAlert="+1;
				cgiParams += "&TokenID="+devToken;
				cgiParams += "&Sound="+"OFF";
				cgiParams += "&MachineName="+Base64CoderPush.encodeString(arrTitle[itemIndex]);
				cgiParams += "&MultiLanguage=" + "ON";
				cgiParams += "&DeviceType=" + devType;
				cgiParams += "&LockTime="+PelmetraLib.getPhoneLocalSecs();
				LOG("/cgi-bin/Notify.cgi?"+cgiParams);
				String UserType = "supervisor";
				// Power user is checked before normal user. With neither flag set, the supervisor
				// path is used.
				if(no.PowerUserFlag)
				{
					UserType = "power";
				}
				else if(no.NormalUserFlag)
				{
					UserType = "user";
				}
				String uri = "";
				
				if(no.NewPushMethod)
				{
					uri = "http://"+no.URI+"/cgi-bin/"+ UserType + "/" + "Notify.cgi"+"?";
					uri += cgiParams;
				}
				else
				{
					uri = "http://"+no.URI+"/cgi-bin/"+ UserType + "/" + "SMSServer.cgi"+"?";
					// The older endpoint takes the whole Notify.cgi query Base64-encoded inside an
					// SMSServer redirect.
					cgiParams = Base64Coder.encodeString("/cgi-bin/Notify.cgi?"+cgiParams); 
					cgiParams = "action=redirect&data=" + cgiParams;
					uri += cgiParams;
				}
				LOG(LL.V, "SetPushStatusTask uri=" + uri);
				strResult = PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
				return strResult;
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "SetPushStatusTask doInBackground("+itemIndex+")", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			ToggleButton tbPushStatusTemp = null;
			try
			{
				LOG(LL.I, "SetPushStatusTask["+itemIndex+"] strResult = " + strResult);
				showLoadingDialog(false);
				
				tbPushStatusTemp = tbPushStatus[itemIndex];
				// Re-enabled first so the toggle can be used again whatever the result.
				if (tbPushStatusTemp !=null)
					tbPushStatusTemp.setEnabled(true);;
					
				// close nat connection
				if ((no.IsCloud || no.IsQRCode) && no.LoginMethod == 3)
				{
					CloseNattConn(no.co.uuid);
				}
				
				// The timeout check reads the status code of the last request before the reply
				// itself is looked at.
				if(PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
				{
					PelmetraLib.showToast(mContext, R.string.push_status_switch_err);
				}
				else if(strResult == null)
				{
					if(PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_FORBIDDEN || PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_NOT_FOUND)
					{
						PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);	
					}
					else
					{
						// For cloud or QR-code devices, a failed request resets LoginMethod to 0.
						if(no.IsCloud || no.IsQRCode)
							no.LoginMethod = 0;
						
						PelmetraLib.showToast(mContext, R.string.push_status_switch_err);
					}
				}
				else if(PelmetraLib.isErrNoToast(strResult))
				{
					// Only the first line of the error reply selects the message.
					String s[] = strResult.split("\n");
					LOG("s[0] = " + s[0]);
					
					if(s[0].equals("-7"))
					{
						PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.errInvalidUserLevel));
					}
					else if(s[0].equals("-49"))
					{
						PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.MaxPushVideo));
					}
					else if(s[0].equals("403"))
					{
						PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);	
					}
					else
					{
						PelmetraLib.showToast(mContext, R.string.push_status_switch_err);
					}
				}
				else
				{
					if (no.IsCloud) setCloudToggleBtn(itemIndex, 11);
					else setToggleBtn(itemIndex, 11);
					
					// DevRegPelmetra has only MAX_ITEM_NUM slots, so larger indexes are not
					// recorded.
					if(itemIndex < DevRegPelmetra.length)
					{
						DevRegPelmetra[itemIndex] = "1";
						Push_Prefs.setRegPelmetra(mContext, DevRegPelmetra);
					}
					
					removeInvalidPush(no.MAC, 1);
					
					// This is true only when the request turned push ON.
					if (PelmetraLib.SDK_API_33
							&& !PelmetraLib.hasNotificationPermissions(mContext)
							&& (!no.PushStatusEnable.equals("true") ? "ON" : "OFF").equals("ON")) // action:ON to Enable: hints Show Warning dialog.
					{
						// warn about denied notification permission on android 13+
						showWarningDialog(R.string.msg_notification_permission_deny);
					}
					return;
				}
				
			}
			catch(RuntimeException e){
				PelmetraLib.ELog(mContext, "SetPushStatusTask onPostExecute("+itemIndex+")", e);
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "SetPushStatusTask onPostExecute("+itemIndex+")", e);
			}
			// Every path except success reaches this line, because success returns early. The
			// toggle is flipped back to show that the state did not change.
			if (tbPushStatusTemp != null) {
				tbPushStatusTemp.setChecked(!tbPushStatusTemp.isChecked());
			}
		}
	}
	
	/**
	 * Unlinks this phone's push token from the cloud account. Only a non-error reply clears the
	 * local cloud login state and cloud devices.
	 */
	private class CloudLogoutTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String strResult = null;
				String uriAPI = "";
				uriAPI = "https://payment.cloudpay.example/cgi-bin/pay.cgi?action=unlink_phone" + "&account_id=" +  PelmetraLib.pref_cloud_username;
				
				String TokenIDTemp = PelmetraLib.GetPushTokenId(mContext);
				
				uriAPI = uriAPI + "&phone_token_id=" + TokenIDTemp;
				LOG(LL.V, "CloudLogoutTask uriAPI=" + uriAPI);
				strResult = PelmetraLib.GetHttpsResponse(uriAPI);
				return strResult;
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "CloudLogoutTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			if(strResult != null)
			{
				if(PelmetraLib.isErr(mContext, strResult))
				{
					LOG(LL.E, "strResult = " + strResult);
				}
				else
				{
					LOG(LL.V, "CloudLogoutTask OK!!! strResult = " + strResult);
					PelmetraLib.pref_cloud_login_status = "logout";
					// commit() writes the logout status synchronously before cloud prefs and cloud
					// devices are cleared and the list is reloaded.
					settings.edit().putString("CLOUD_LOGIN_STATUS", "logout").commit();
					CloudManager.ResetCloudPref(mContext);
					MultiDevDBDelAllCloud(mContext);
					loadDevList();
				}
			}
			else
			{
				LOG(LL.E, "xx CloudLogoutTask strResult=null");
			}
		}
	}
		
	/**
	 * Trades a random client key for a server key to build the session ID that is passed with
	 * params[0] to ReceiptConfirmTask.
	 */
	private class ReceiptGetKeyTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * KEY is drawn once per task instance, so each exchange uses a fresh value.
		 */
		String KEY = "K" + new SecureRandom().nextDouble();
		String index = "";
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				String strResult = null;				
				index = params[0];
				
				String apiUri = "";
				apiUri = "https://payment.cloudpay.example/cgi-bin/GetKey.cgi" + "?KEY=" + KEY;
				LOG("ReceiptGetKeyTask uri=" + apiUri);
				strResult = PelmetraLib.GetHttpResponse(apiUri, null, null);
				return strResult;
			}
			catch (Exception e) {return null;}
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG("GetKeyTask strResult=" + strResult);
				// Any failure in doInBackground gives null, and then no confirm task is started.
				if(strResult != null)
				{
					String KEY2 = strResult.trim();
					LOG("KEY2 = " + KEY2);

					// The session ID is Base64 of the MD5 of this key and the server's reply
					// joined by "_". The reply is trimmed first so surrounding whitespace does not
					// change the hash.
					String md5Str = PelmetraLib.getMD5Str(KEY + "_" + KEY2);
					LOG("md5Str = " + md5Str);

					String SessionID = Base64Coder.encodeString(md5Str);
					LOG("SessionID = " + SessionID);

					receiptConfirmTask = new ReceiptConfirmTask();
					PelmetraLib.executeAsyncTask(receiptConfirmTask, SessionID, index);
				}
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "GetKeyTask onPostExecute()", e);
			}
		}
	}
}

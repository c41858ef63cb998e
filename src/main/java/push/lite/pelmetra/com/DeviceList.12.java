package push.lite.pelmetra.com;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.TryLogin;
import com.pelmetra.main.TryLoginCallBack;
import java.net.HttpURLConnection;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC {
	public static String AutoUpgrading_UniqueId = "";
	public static boolean hasArmDevice = false;

	private LiveOO no;
	private NATTJNILib mNATT;

	private String tmpMachineName;
	private String tmpURI;
	private String tmpUserPass;
	private boolean tmpNewPushMethod;

	private Context mContext;
	private boolean TryLoginFlag;
	private int TRY_METHOD;
	private boolean TryLoginOK;

	private ArrayList<Integer> listGetArm;
	private ToggleButton[] tbPushVideo;
	private ToggleButton[] tbPushStatus;
	public static LiveOO[] oo;

	private int pushOffCmdvalue;

	Handler GetArmListHandler;
	int iNewVersionMode;

	// for AsyncTask
	private AutoUpgradeTask autoUpgradeTask;
	private PlaybackCheckTask playbackCheckTask;
	private PushVideoOffTask pushVideoOffTask;
	private SetPushVideoTask setPushVideoTask;
	private ResetEaZyDeviceTask resetEaZyDeviceTask;
	private CloudLogoutTask cloudLogoutTask;

	private void StartTryLogin(final int index) {

		Log.d("test tag", "StartTryLogin index is " + index);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final LiveOO co = PelmetraLib.getLiveOO_clone(oo[index]);
					TryLogin tl = new TryLogin(mContext, co, new TryLoginCallBack() {
						@Override
						public void tryLoginComplete(int responseCode, String response, LiveOO newNO) {
							TryLoginFlag = false;
							no = newNO;
							if (responseCode == HttpURLConnection.HTTP_OK) {
								if (co.NATT_EN && TRY_METHOD != 12) {
									NattLoginTask nattLoginTask = new NattLoginTask();
									PelmetraLib.executeAsyncTask(nattLoginTask, index);
								} else {
									StartLogin(responseCode, response, index, no);
									Log.d("test tag", "no.NATT_EN StartLogin index is " + index);
								}
							} else {
								Log.d("test tag", "not SC_OK StartLogin index is " + index);
								StartLogin(responseCode, response, index, no);
							}
							DeviceConfigEZ.handlePushOffAction = false;
						}
					});
					tl.StartTry();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	private class NattLoginTask extends AsyncTask<Integer, Integer, String> {
		int index = 0;

		@Override
		protected String doInBackground(Integer... params) {
			String strResult = null;
			try {
				String uri = "http://" + no.URI + "/Login.cgi";
				LOG("NattLoginTask uri=" + uri);
				index = params[0];
				strResult = PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
			} catch (Exception e) {
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG("NattLoginTask strResult=" + strResult);
			if (no.iCGIRetCode == 200) {
				if (PelmetraLib.isPermissionDenied(strResult)) {
					StartLogin(403, strResult, index, no);
				} else {
					StartLogin(200, strResult, index, no);
				}
			} else {
				StartLogin(200, strResult, index, no);
			}
		}
	}

	private void StartLogin(int responseCode, String response, int index,LiveOO new_no) {
		LOG(TypeDefine.LL.V, "StartLogin  =>  responseCode = " + responseCode);
		if ((TRY_METHOD == 1)
				|| (TRY_METHOD == 2)
				|| TRY_METHOD == 4
				|| TRY_METHOD == 11
				|| TRY_METHOD == 12) {
			// a forbidden reply that still carries the login info counts as success when push is already on
			if (responseCode != HttpURLConnection.HTTP_OK
					&& responseCode == HttpURLConnection.HTTP_FORBIDDEN
					&& response != null
					&& response.contains("0")
					&& response.contains("OK")
					&& response.contains("Product-Name")
					&& (TRY_METHOD == 1 ? no.PushVideoEnable
							.equals("true")
							: (TRY_METHOD == 2
									|| TRY_METHOD == 4
									|| TRY_METHOD == 11
									|| TRY_METHOD == 12 ? no.PushStatusEnable
									.equals("true") : false))) {
				responseCode = HttpURLConnection.HTTP_OK;
			}
		}

		if (responseCode == HttpURLConnection.HTTP_OK && response != null) {
			LOG(TypeDefine.LL.V, "!!!!! no.LoginMethod = " + new_no.LoginMethod);
			this.oo[index].LoginMethod = new_no.LoginMethod;
			no = LiveCacheInfoPrepare.PrepareLoginCgiInfo(no, response);
			if (TRY_METHOD == 3) {
				// GOTO Playback
				GotoPlaybackCheck(response);
			} else if (TRY_METHOD == 1) {
				if (!no.IsSupportPushVideo) {
					tbPushVideo[index].setChecked(false);
					tbPushVideo[index].setEnabled(true);
					showEagleEyesWebSite(R.string.devNoSupportPush, "http://www.vendor.example");
					showLoadingDialog(false);
					return;
				}
				this.oo[index].NewPushMethod = no.NewPushMethod;
				if (no.IsCloud) {
					no.NATT_TRY_CONNECTION_TYPE = 1;
					PelmetraLib.UpdateCloudDeviceDataPref(this, no, 10,
							!no.NewPushMethod ? "false" : "true");
				} else {
					if (!no.MAC.equalsIgnoreCase(this.oo[index].MAC)) {
						this.oo[index].MAC = no.MAC;
					}
					setNewPushPref(index);
				}
				setPushVideoTask = new SetPushVideoTask();
				PelmetraLib.executeAsyncTask(setPushVideoTask, index);
			} else if (TRY_METHOD == 2) {
				if (!no.IsSupportPushStatus) {
					if(null != tbPushStatus[index]){
						tbPushStatus[index].setChecked(false);
						tbPushStatus[index].setEnabled(true);
					}
					
					showEagleEyesWebSite(R.string.devNoSupportPush, "http://www.vendor.example");
					showLoadingDialog(false);
					return;
				}
				this.oo[index].NewPushMethod = no.NewPushMethod;
				if (no.IsCloud) {
					no.NATT_TRY_CONNECTION_TYPE = 1;
				} else {
					if (!no.MAC.equalsIgnoreCase(this.oo[index].MAC)) {
						this.oo[index].MAC = no.MAC;
					}
					setNewPushPref(index);
				}
				startPushStatus(index);
			} else if (TRY_METHOD == 6) {
				GetAlarmSystemTask getAlarmSystemTask = new GetAlarmSystemTask();
				PelmetraLib.executeAsyncTask(getAlarmSystemTask, index);
			} else if (TRY_METHOD == 7) {
				SetAlarmSystemTask setAlarmSystemTask = new SetAlarmSystemTask();
				PelmetraLib.executeAsyncTask(setAlarmSystemTask, index);
			} else if (TRY_METHOD == 8) {
				iNewVersionMode = 1;
				autoUpgradeTask = new AutoUpgradeTask();
				PelmetraLib.executeAsyncTask(autoUpgradeTask, "CheckNewVersion",
						"1", this.oo[index].uniqueId, "1");
			} else if (TRY_METHOD == 10) {
				int getIndex = getContentListIndex(AutoUpgrading_UniqueId);
				this.oo[getIndex].IsAutoUpgrading = true;
				autoUpgradeTask = new AutoUpgradeTask();
				PelmetraLib.executeAsyncTask(autoUpgradeTask, "GetDownloadPercent",
						"1", this.oo[getIndex].uniqueId, "1");
			} else if (TRY_METHOD == 4) {
				TryLoginOK = true;
				if (this.oo[index].IsCloud) {
					if(!this.oo[index].co.IsBuddy && this.oo[index].co.device_id.equals("0")){
						resetEaZyDeviceTask = new ResetEaZyDeviceTask();
						PelmetraLib.executeAsyncTask(resetEaZyDeviceTask,index);	
						return;
					}
					if (!this.oo[index].PushVideoEnable.equals("true")
							&& !this.oo[index].PushStatusEnable.equals("true")) {
						// Close the NATT connection when deleting an EaZy device
						if(this.oo[index].LoginMethod == 3){
							CloseNattConn(this.oo[index].co.uuid);
						}
						
						delEaZySyncToServer(index);
						return;
						
					}
					
					if(new_no.LoginMethod==2 || new_no.LoginMethod==3){
						if(!this.oo[index].IP.equalsIgnoreCase(new_no.IP)){
							this.oo[index].IP = new_no.IP;
						}
						if(!this.oo[index].Port.equalsIgnoreCase(new_no.Port)){
							this.oo[index].Port = new_no.Port;
						}
						if(!this.oo[index].URI.equalsIgnoreCase(new_no.URI)){
							this.oo[index].URI = new_no.URI;
						}
					}
					tmpMachineName = Base64CoderPush
							.encodeString(arrTitle[index]);
					tmpURI = this.oo[index].URI;
					tmpUserPass = this.oo[index].LoginAuth;
					tmpNewPushMethod = this.oo[index].NewPushMethod;
					pushVideoOffTask = new PushVideoOffTask("", tmpURI,
							tmpUserPass, tmpNewPushMethod, this.oo[index]);
					PelmetraLib.executeAsyncTask(pushVideoOffTask, 0);

				} else {
					showLoadingDialog(false);
					if(new_no.LoginMethod==2 || new_no.LoginMethod==3){
						if(!this.oo[index].IP.equalsIgnoreCase(new_no.IP)){
							this.oo[index].IP = new_no.IP;
						}
						if(!this.oo[index].Port.equalsIgnoreCase(new_no.Port)){
							this.oo[index].Port = new_no.Port;
						}
						if(!this.oo[index].URI.equalsIgnoreCase(new_no.URI)){
							this.oo[index].URI = new_no.URI;
						}
					}
					startDelDevices(index);
				}
			} else if(TRY_METHOD == 5) {
				autoUpgradeTask = new AutoUpgradeTask();
				PelmetraLib.executeAsyncTask(autoUpgradeTask, "AutoUpgrade",
						"1", this.oo[index].uniqueId, "0");
			} else if (TRY_METHOD == 12 || TRY_METHOD == 11) {
				tmpURI = new_no.URI;
				tmpUserPass = new_no.LoginAuth;
				tmpNewPushMethod = new_no.NewPushMethod;
				pushVideoOffTask = new PushVideoOffTask(tmpMachineName, tmpURI,
						tmpUserPass, tmpNewPushMethod, new_no);
				if (TRY_METHOD == 11) {
					pushVideoOffTask.offType = pushOffCmdvalue;
				} else {
					pushVideoOffTask.offType = -1;
				}
				PelmetraLib.executeAsyncTask(pushVideoOffTask, 0);
			}
		} else {
			int errorMsg = R.string.msg_forbidden;
			if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
				if (PelmetraLib.isOEMNamePermissionDenied(response)) {
					errorMsg = PelmetraLib.getOEMNamePermissionDeniedMsg(response);
				}
				if (TRY_METHOD == 1
						&& no.IsSupportPushVideo && response != null) {
					if (tbPushVideo[index].isChecked()) {
						LOG("StartLogin ==> PUSH_VIDEO_METHOD   can not turn on!");
						tbPushVideo[index].setChecked(!tbPushVideo[index]
								.isChecked());
						tbPushVideo[index].setEnabled(true);
						try {
							showLoadingDialog(false);
							PelmetraLib.showToast(mContext, errorMsg);
						} catch (Exception e) {
						}
					} else {
						LOG("StartLogin ==> PUSH_VIDEO_METHOD   allow turn off!");

						if (no.IsCloud) {
							no.NATT_TRY_CONNECTION_TYPE = 1;
						} else {
							setNewPushPref(index);
						}
						setPushVideoTask = new SetPushVideoTask();
						PelmetraLib.executeAsyncTask(setPushVideoTask, index);
					}

				} else if (TRY_METHOD == 2 && no.IsSupportPushStatus && response != null) {
					if(null != tbPushStatus[index] && tbPushStatus[index].isChecked()){
						LOG("StartLogin ==> PUSH_STATUS_METHOD   can not turn on!");
						tbPushStatus[index].setChecked(!tbPushStatus[index]
								.isChecked());
						tbPushStatus[index].setEnabled(true);
						try {
							showLoadingDialog(false);
							PelmetraLib.showToast(mContext, errorMsg);
						} catch (Exception e) {
						}
					} else {
						LOG("StartLogin ==> PUSH_STATUS_METHOD   allow turn off!");

						if (no.IsCloud) {
							no.NATT_TRY_CONNECTION_TYPE = 1;
						}
						startPushStatus(index);
					}

				} else {
					showLoadingDialog(false);
					PelmetraLib.showToast(mContext, errorMsg);
				}
			} else {
				showLoadingDialog(false);
				if (TRY_METHOD == 3) {
					if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
						String msg = getString(R.string.msg_forbidden);
						msg += ("\n" + this.oo[index].Title);
						if (this.oo[index].URI.indexOf("127.0.0.1") == -1)
							msg += ("(" + this.oo[index].URI + ")");
						PelmetraLib.toastShow(this, msg,
								Toast.LENGTH_LONG);
					} else if (new_no.isEaZyAuthFailure) {
						PelmetraLib
								.showAlarmDialog(
										mContext,
										getString(R.string.alert),
										getString(R.string.eazy_auth_fail_and_logout));
						cloudLogoutTask = new CloudLogoutTask();
						PelmetraLib.executeAsyncTask(cloudLogoutTask,0);
					} else {
						PelmetraLib.showToastHttpErrAndCheck192168(this,this.oo[index]);
					}

				} else if (TRY_METHOD == 1) {
					tbPushVideo[index].setChecked(!tbPushVideo[index].isChecked());
					tbPushVideo[index].setEnabled(true);

					try {
						if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
							String msg = getString(R.string.msg_forbidden);
							msg += ("\n" + this.oo[index].Title);
							if (this.oo[index].URI.indexOf("127.0.0.1") == -1) {
								msg += ("(" + this.oo[index].URI + ")");
							}
							PelmetraLib.toastShow(this, msg,
									Toast.LENGTH_LONG);
						} else if (new_no.isEaZyAuthFailure) {
							PelmetraLib
									.showAlarmDialog(
											mContext,
											getString(R.string.alert),
											getString(R.string.eazy_auth_fail_and_logout));
							cloudLogoutTask = new CloudLogoutTask();
							PelmetraLib.executeAsyncTask(cloudLogoutTask,0);
						} else {
							PelmetraLib.showToastHttpErrAndCheck192168(this,this.oo[index]);
						}

					} catch (Exception ex) {
					}
				} else if (TRY_METHOD == 2) {
					if(null != tbPushStatus[index]){
						tbPushStatus[index].setChecked(!tbPushStatus[index].isChecked());
						tbPushStatus[index].setEnabled(true);
					}

					try {
						if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
							String msg = getString(R.string.msg_forbidden);
							msg += ("\n" + this.oo[index].Title);
							if (this.oo[index].URI.indexOf("127.0.0.1") == -1) {
								msg += ("(" + this.oo[index].URI + ")");
							}
							PelmetraLib.toastShow(this, msg,Toast.LENGTH_LONG);
						} else if (new_no.isEaZyAuthFailure) {
							PelmetraLib
									.showAlarmDialog(
											mContext,
											getString(R.string.alert),
											getString(R.string.eazy_auth_fail_and_logout));
							cloudLogoutTask = new CloudLogoutTask();
							PelmetraLib.executeAsyncTask(cloudLogoutTask,0);
						} else {
							PelmetraLib.showToastHttpErrAndCheck192168(this,this.oo[index]);
						}

					} catch (Exception ex) {
					}
				} else if (TRY_METHOD == 6) {
					if (hasArmDevice) {
						if (listGetArm.size() > 0)
							listGetArm.remove(0);
					}
					if (hasArmDevice && listGetArm.size() > 0) {
						GetArmListHandler.sendEmptyMessage(0);
					}
				} else if (TRY_METHOD == 4) {
					if (!this.oo[index].IsCloud && !this.oo[index].IsQRCode)
						Push_Remove(this.oo[index].MAC);
					if (this.oo[index].IsCloud) {
						showLoadingDialog(true);
						delEaZySyncToServer(index);
					} else {
						startDelDevices(index);
					}
				} else if (TRY_METHOD == 5) {
					String msg = oo[index].Title + " "
							+ getString(R.string.upgradeFail);
					PelmetraLib.showAlertDialogOK(this,
							getString(R.string.alert), msg);
				} else if (responseCode != 0) {
					PelmetraLib.showToastHttpErrAndCheck192168(this,this.oo[index]);
				}
			}
		}

	}

	private void GotoPlaybackCheck(String strResult) {
		LOG(TypeDefine.LL.I, "strResult=" + strResult);
		String downloadMethod = PelmetraLib.getCgiValWithDefault(strResult, "DownloadMethod=", "0");
		no.DownloadMethod = Integer.parseInt(downloadMethod);
		String recordPathSupport = PelmetraLib.getCgiValWithDefault(strResult, "RecordPathSupport=", "");
		no.IsSupportRecordPath = recordPathSupport.equals("YES");
		LOG(TypeDefine.LL.V, no.Title + " response OK! DownloadMethod=" + downloadMethod);
		String videoCH = PelmetraLib.getCgiValWithDefault(strResult, "Video-NbrOfSources=", "");
		LOG(TypeDefine.LL.V, "videoCH=" + videoCH);
		if (!videoCH.equals("")) {
			try {
				no.VideoChNum = Integer.parseInt(videoCH, 10);
			} catch (Exception e) {
			}
		}
		String mobileEventBtns = PelmetraLib.getCgiVal(strResult, "Mobile-DownloadEvent=");
		if (mobileEventBtns != null && !mobileEventBtns.equals("")) {
			no.MobileEventBtns = mobileEventBtns;
		}
		no.IsSupportAI = PelmetraLib.getCgiValWithDefault(strResult, "AI_SUPPORT=", "").equals("YES");
		no.AIPbListEventTypes = PelmetraLib.getCgiValWithDefault(strResult, "EVENT_TYPES=", "");
		if (no.IsSupportAI) {
			no.AIPbListSelectedEvent = PelmetraLib.getAIPbListEvent(no.AIPbListEventTypes, "value");
		}
		playbackCheckTask = new PlaybackCheckTask();
		PelmetraLib.executeAsyncTask(playbackCheckTask, 0);
	}

	private void CloseNattConn(String uuid) {
		if (mNATT != null) {
			int r = mNATT.closeNATSocketForHostName(uuid);
			LOG(TypeDefine.LL.W, "CloseNattConn()... r=" + r + "   uuid="+ uuid);
		}
	}
}

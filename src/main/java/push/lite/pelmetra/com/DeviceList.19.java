package push.lite.pelmetra.com;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ToggleButton;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.EagleEyes;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC {
    public static LiveOO[] oo;
    // true = http push (PELMETRA), false = FCM
    public static boolean HttpPushFlag = false;

    public static String[] DevRegPelmetra = new String[MAX_ITEM_NUM];

    private AutoUpgradeTask autoUpgradeTask;
    private Context mContext;
    private LiveOO no =null;
    private NATTJNILib mNATT;

    private ToggleButton tbPushVideo[];
    
    int iNewVersionMode=0;

    

    private class PushVideoOffTask extends AsyncTask<Integer, Integer, String> {
        String myMachineName;
        String myURI;
        String myAuth;
        boolean myPushMethod;
        LiveOO myOO;
        int offType = 0;
        String strResult = "";

        PushVideoOffTask(String aMachineName, String aURI, String aAuth, boolean pushMethod, LiveOO oo) {
            myMachineName = aMachineName;
            myURI = aURI;
            myAuth = aAuth;
            myPushMethod = pushMethod;
            myOO = PelmetraLib.getLiveOO_clone(oo);
        }

        @Override
        protected String doInBackground(Integer... i) {
            try {
                if (!PelmetraLib.isNetworkAvailable(mContext)) return "";
                if (myMachineName.equals("")) return "";
                int k = 1;
                boolean boo = true;
                while (k != 0) {
                    String param = "action=" + "OFF";
                    param += "&Sound=" + "OFF";
                    param += "&MachineName=" + myMachineName;
                    param += "&MultiLanguage=" + "ON";
                    param += "&LockTime=" + PelmetraLib.getPhoneLocalSecs();

                    if (HttpPushFlag) {
                        String prefCloudToken = EagleEyes.PrefTokenID;
                        param += "&TokenID=" + prefCloudToken;
                        param += "&DeviceType=PELMETRA";
                    } else {
                        if (EagleEyes.DevRegisterID == null) EagleEyes.updatePref(mContext);
                        param += "&TokenID=" + EagleEyes.DevRegisterID;
                        param += "&DeviceType=FCM";
                    }
                    if (offType > 0) {
                        if (boo) {
                            if (offType == 1) {
                                param += "&SystemAlert=1";
                                k = 0;
                            } else if (offType == 2) {
                                k = 0;
                            }
                            boo = false;
                        } else {
                            param += "&SystemAlert=1";
                            k = 0;
                        }
                    } else {
                        if (boo) {
                            if (!myOO.PushVideoEnable.equals("true")) {
                                param += "&SystemAlert=1";
                                k = 0;
                            } else if (!myOO.PushStatusEnable.equals("true")) {
                                k = 0;  // exit while loop
                            }

                            boo = false;
                        } else {
                            param += "&SystemAlert=1";
                            k = 0;
                        }
                    }

                    String prefixURI = myPushMethod ?
                            "http://" + myURI + "/cgi-bin/supervisor/Notify.cgi?":
                            "http://" + myURI + "/cgi-bin/supervisor/SMSServer.cgi?action=redirect&data=";
                    String uri = myPushMethod ? prefixURI + param : prefixURI + Base64Coder.encodeString("/cgi-bin/Notify.cgi?" + param);
                    LOG(TypeDefine.LL.V, "PushVideoOffTask uri=" + uri);
                    LOG(TypeDefine.LL.V, "Data=/cgi-bin/Notify.cgi?" + param);
                    URL url = new URL(uri);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(15000);
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Connection", "close");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    con.setRequestProperty("Accept", "*/*");
                    if (myAuth != null && myAuth.length() > 0)
                        con.setRequestProperty("Authorization", "Basic " + myAuth);
                    if (myOO != null && myOO.IsCloud)
                        con.setRequestProperty("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                    con.setDoInput(true);
                    // ============================
                    int iCode = con.getResponseCode();
                    strResult = "";
                    if (iCode == 200) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String inputLine;
                        try {
                            while ((inputLine = in.readLine()) != null) {
                                sb.append(inputLine).append("\n");
                            }
                            in.close();
                        } catch (Exception e) {}

                        strResult = sb.toString();
                    }

                    if (k == 0 || iCode != 200) break;
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "PushVideoOffTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String s) {
            LOG(TypeDefine.LL.I, "PushVideoOffTask strResult = " + s);

            if (myOO != null && PelmetraLib.isNetworkAvailable(mContext) && (myOO.IsCloud || myOO.IsQRCode)) {
                if (myOO.LoginMethod == 3) CloseNattConn(myOO.co.uuid);

                if (myOO.IsCloud && offType == 0) {
                    delEaZySyncToServer(myOO);
                }
            }

            if (offType > 0) {
                showLoadingDialog(false);
            }

            if (!PelmetraLib.isErrNoToast(s)) {
                if (offType > 0) removeInvalidPush(no.MAC, offType);
                else if (offType == 0) removeInvalidPush(no.MAC, 3);
            }
        }
    }

    private class SetPushVideoTask extends AsyncTask<Integer, Integer, String> {
        int ST1;

        @Override
        protected String doInBackground(Integer... i) {
        	try{
        		ST1=i[0];
                boolean pStatus = no.PushVideoEnable.equals("true");
                String toggleFlag = pStatus ? "OFF" : "ON";

                if (EagleEyes.DevRegisterID == null && !HttpPushFlag) EagleEyes.updatePref(mContext);
                String prefTokenId = HttpPushFlag ? getPrefHttpTokenID() : EagleEyes.DevRegisterID;
                String devType = HttpPushFlag ? "PELMETRA" : "FCM";
                LOG(TypeDefine.LL.I, "PushNotifyTask => " + HttpPushFlag + ", devType=" + devType + ", tokenID=" + prefTokenId);
                if (prefTokenId == null) return null;

                String param = "action=" + toggleFlag;
                param += "&TokenID=" + prefTokenId;
                param += "&Sound=" + "OFF";
                param += "&MachineName=" + Base64CoderPush.encodeString(arrTitle[ST1]);
                param += "&MultiLanguage=" + "ON";
                param += "&DeviceType=" + devType;
                param += "&LockTime=" + PelmetraLib.getPhoneLocalSecs();
                LOG("/cgi-bin/Notify.cgi?" + param);

                no.iCGIRetCode = 200;
                // Turn notification guard ON before enabling push
                if (!pStatus) {
                    String uri = "http://" + no.URI + "/cgi-bin/user/Config.cgi?action=set&Notification.Guard=ON";
                    String strResult = PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
                    if (no.iCGIRetCode != 200) return strResult;
                }

                // Switch push video
                String level = "supervisor";
                if (no.PowerUserFlag)
                    level = "power";
                else if (no.NormalUserFlag)
                    level = "user";
                String prefixURI = no.NewPushMethod ?
                        "http://" + no.URI + "/cgi-bin/" + level + "/Notify.cgi?":
                        "http://" + no.URI + "/cgi-bin/" + level + "/SMSServer.cgi?action=redirect&data=";
                String uri = no.NewPushMethod ? prefixURI + param : prefixURI + Base64Coder.encodeString("/cgi-bin/Notify.cgi?" + param);

                LOG(TypeDefine.LL.V, "PushNotifyTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
        	}
        	catch (Exception e) {
            	PelmetraLib.ELog(mContext, "PushNotifyTask doInBackground(" + ST1 + ")", e);
            	return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
        	ToggleButton tb = null;
            try{
                LOG(TypeDefine.LL.I, "PushNotifyTask[" + ST1 + "] strResult = " + strResult);
                if (oo[ST1].LoginMethod ==3) CloseNattConn(no.co.uuid);
                showLoadingDialog(false);
                tb = tbPushVideo[ST1];
                tb.setEnabled(true);
                if (PelmetraLib.iResponseStatusCode == 408) {
                    if ((no.IsCloud || no.IsQRCode) && no.LoginMethod == 3) CloseNattConn(no.co.uuid);
                    PelmetraLib.showToast(mContext, R.string.push_switch_err);
                }
                else if (strResult == null) {
                    if (PelmetraLib.iResponseStatusCode == 403 || PelmetraLib.iResponseStatusCode == 404) {
                        PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);
                    } else {
                        if (no.IsCloud || no.IsQRCode) {
                            if ( no.LoginMethod == 3) CloseNattConn(no.co.uuid);
                            oo[ST1].LoginMethod = 0;
                        }
                        PelmetraLib.showToast(mContext, R.string.push_switch_err);
                    }
                }
                else if (!PelmetraLib.isErrNoToast(strResult)) {
                    if (no.IsCloud) setCloudToggleBtn(ST1, 6);
                    else setToggleBtn(ST1, 6);
                    if (ST1 < DevRegPelmetra.length) {
                        DevRegPelmetra[ST1] = "1";
                        Push_Prefs.setRegPelmetra(mContext, DevRegPelmetra);
                    }

                    if (tb.isChecked()) {
                        LOG(TypeDefine.LL.V, "tb.isChecked()=" + tb.isChecked() + ", go to => DevXmlPushOnTask()");
                    } else {
                        if (oo[ST1].LoginMethod == 3) CloseNattConn(no.co.uuid);
                    }
                    boolean checked = !no.PushVideoEnable.equals("true");
                    if (checked != tb.isChecked()) tb.setChecked(checked);
                    removeInvalidPush(no.MAC, 2);

                    // Warn when push is being turned on without notification permission
                    if (PelmetraLib.SDK_API_33 && !PelmetraLib.hasNotificationPermissions(mContext)) {
                        if (( (!no.PushVideoEnable.equals("true")) ? "ON" : "OFF").equals("ON")) {
                            showWarningDialog(R.string.msg_notification_permission_deny);
                        }
                    }
                    return;
                } else {
                    String s[] = strResult.split("\n");
                    LOG("s[0] = " + s[0]);
                    if (s[0].equals("-7"))
                        PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.errInvalidUserLevel));
                    else if (s[0].equals("-49"))
                        PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.MaxPushVideo));
                    else if (s[0].equals("403")) PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);
                    else PelmetraLib.showToast(mContext, R.string.push_switch_err);
                }
            }
            catch (RuntimeException e) {PelmetraLib.ELog(mContext, "PushNotifyTask onPostExecute(" + ST1 + ")", e);}
            catch (Exception e) {PelmetraLib.ELog(mContext, "PushNotifyTask onPostExecute(" + ST1 + ")", e);}
            if (tb != null) {
                tb.setChecked(!tb.isChecked());
            }
        }
    }
    
    private class ResetEaZyDeviceTask extends AsyncTask<Integer, Integer, String> {
        int index;

        @Override
        protected String doInBackground(Integer... i) {
            try{
            	index = i[0];
                String uri = "http://" + no.URI + "/cgi-bin/user/Config.cgi?action=reset";
                uri += "&command=ignore";
                LOG(TypeDefine.LL.V, "ResetEaZyDeviceTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
            }catch (Exception e) {
            	return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
        	 try{
        		 LOG(TypeDefine.LL.V, "ResetEaZyDeviceTask strResult=" + strResult);
                 if (strResult == null || !PelmetraLib.isErrNoToast(strResult)) {
                     delEaZySyncToServer(index);
                 } else {
                	 showLoadingDialog(false);
                	 PelmetraLib.showToast(mContext, R.string.deleteFail);
                 }
                 if (no.LoginMethod == 3) CloseNattConn(no.co.uuid);
             } catch (Exception e) {
                 PelmetraLib.ELog(mContext, "ResetEaZyDeviceTask onPostExecute()", e);
             }
        }
    }
    
    private class PlaybackCheckTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... i) {
        	try{
        		String level = no.SuperFlag ?		"supervisor":"power";
	            String uri = "http://" + no.URI + "/cgi-bin/" + level + "/NetworkBk.cgi?action=query&type=list_type_set";
	            LOG(TypeDefine.LL.V, "PlaybackCheckTask uri=" + uri);
	            return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
        	}catch (Exception e) {
        		PelmetraLib.ELog(mContext, "PlaybackCheckTask doInBackground()", e);
        		return null;
        	}
        }

        @Override
        protected void onPostExecute(String strResult) {
        	try{
        		LOG(TypeDefine.LL.I,"strResult="+strResult);
        		showLoadingDialog(false);
        		if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    GotoPlaybackTimerbar();
                }
                else if ((no.IsCloud || no.IsQRCode) && no.LoginMethod == 3) {
                    CloseNattConn(no.co.uuid);
                    PelmetraLib.showToastHttpErr(mContext, no);
                }
                else if (PelmetraLib.iResponseStatusCode == 408) {
                    PelmetraLib.showToast(mContext, R.string.timeout);
                }
                else if (strResult == null) {
                    if (no.SuperFlag || no.PowerUserFlag) {
                        showEagleEyesWebSite(R.string.devNoSupportFunc, "http://www.vendor.example");
                    } else {
                        PelmetraLib.showAlertDialogOK(DeviceList.this, R.string.alert, R.string.noAuthority);
                    }
                }
                else if (no.iCGIRetCode == 403) {
                    PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);
                }
        	}catch (Exception e) {
        		PelmetraLib.ELog(mContext, "PlaybackCheckTask onPostExecute()", e);
            }
        }
    }
    
    private boolean isCheckVersionNattConnect = false;
    private class NattConnectTask extends AsyncTask<Integer, Integer, String> {
    	int index = 0;
        @Override
        protected String doInBackground(Integer... i) {
        	index = i[0];
            String sRet = null;
            try {
            	LOG(TypeDefine.LL.I, "NattConnectTask NattLiveConnect()...");
                int iCode = NattLiveConnect(); // 0: success
                if (iCode==0){
                    sRet = "OK";
                }
            }
            catch(Exception e1){
                e1.printStackTrace();
            }
            return sRet;
        }
        @Override
        protected void onPostExecute(String strResult) {
        	try{
        		if(strResult!=null){
                    // NATT connected: use the local tunnel port, then check for a new version
                    isCheckVersionNattConnect = true;
                    String port = mNATT.getVirtualServerPortForHostName(no.co.uuid) + "";
                    no.URI = "127.0.0.1:"+port;
                    no.IP = "127.0.0.1";
                    no.Port = port;
                    no.NATT_EN = true;
                    no.LoginMethod = 3;
                    LOG(TypeDefine.LL.W, "NATT ok then Re-login to => "+no.URI);
                    iNewVersionMode = 1;
                    autoUpgradeTask=new AutoUpgradeTask();
                    PelmetraLib.executeAsyncTask(autoUpgradeTask, new String[]{"CheckNewVersion", "1", oo[index].uniqueId,"1"});
                }else{
                	showLoadingDialog(false);
                    PelmetraLib.NewAlertDialogBuilder(DeviceList.this)
                          .setIcon(R.drawable.ic_dialog_alert_holo_light)
                          .setTitle(R.string.alert).setMessage(R.string.log_nat_fail)
                          .setPositiveButton(android.R.string.ok,
                                  new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {

                              }
                          }).show();
                }
        	}catch(Exception e){
        		e.printStackTrace();
        	}
         }
    }
    
    

}

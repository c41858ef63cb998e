package push.lite.pelmetra.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.playback.BitmapCacheManager;
import java.util.ArrayList;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC {

    public static boolean hasArmDevice;
    public static LiveOO[] oo;
    public static boolean HttpPushFlag = false;
    public static boolean isSupportDeviceListSorting = false;
    public static boolean isNeedDeviceListSorting = false;
    private CloudLogoutTask cloudLogoutTask;
    private CloudManager cloudManager;
    private Context mContext;
    private LiveOO no;
    private SetPushStatusTask setPushStatusTask;
    private SharedPreferences settings;
    private long[] LoginKey = new long[DeviceList.MAX_ITEM_NUM];
    private boolean IsHomeKey = true;
    private LinearLayout[] llArm;
    private ToggleButton[] tbArm;
    private ToggleButton[] tbPushStatus;
    private String pref_device_list;
    private ArrayList<Integer> listGetArm;
    private boolean HasCloudDevice;
    private boolean CheckSyncResponseBack;
    private boolean ShowEzSyncTag;
    private String AddressBookResultBackup;
    private String PrefCloudDevListBackup;
    Handler GetArmListHandler;

////////////////////////////////////////////////////////////////////////////////////////
// cloud address tab
// 
    public class SyncAddressBookTask extends AsyncTask<String, Void, String> {

        String SyncTime="0";
        @Override
        protected String doInBackground(String... keys)
        {
            String result = null;
            
            try {
                LOG( "CheckSyncResponseBackRunnable... Go~~~222");
                SyncTime=getCloudSyncTime();
                LOG(TypeDefine.LL.V,  "--- --- Sync. task time=" + SyncTime + " --- ---");

                String uriAPI = "https://addressbook.example/cgi-bin/addressbook.cgi";
                uriAPI += "?action=sync";  //fixed
                uriAPI += "&version=1";    //addressbook version
                uriAPI += "&account_id=" + PelmetraLib.pref_cloud_username;
                uriAPI += "&password="   + PelmetraLib.pref_cloud_password;
                uriAPI += "&phone_token_id=" + (HttpPushFlag?EagleEyes.PrefTokenID:EagleEyes.DevRegisterID);
                uriAPI += "&sync_type=android";
                uriAPI += "&last_sync_time=" + SyncTime;
                // the password is masked in the log
                LOG(TypeDefine.LL.V,  "SyncAddressBookTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.pref_cloud_password, "&password=***"));

                result = PelmetraLib.GetHttpsResponse(uriAPI);

            } catch(Exception e) {
                LOG(TypeDefine.LL.E,  "SyncAddressBookTask e="+e.toString());
                PelmetraLib.ELog(mContext, "SyncAddressBookTask doInBackground()", e);
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(String result)
        {

        	try {
        		LOG(TypeDefine.LL.V,  "--- --- CheckSyncResponseBack=" + CheckSyncResponseBack + " --- ---");

        		if(CheckSyncResponseBack)
        			return;
        		else
        			CheckSyncResponseBack = true;

        		if(ShowEzSyncTag) {
        			((TextView) findViewById(R.id.tvListTileEZSync)).setVisibility(View.GONE);
        			ShowEzSyncTag = false;
        		}

        		LOG(TypeDefine.LL.V,  "--- --- Sync. task return! --- ---");
        		LOG(TypeDefine.LL.I,  "--- --- onPostExecute result=" + result);

        		if(result != null && !PelmetraLib.isErr(mContext, result)) {

        			ArrayList<LiveOO> notSyncItemList = new ArrayList<>();

        			// add not Sync Item
        			String[] info = PrefCloudDevListBackup.split("###DEV###");
        			LiveOO getco = null;
        			if(info.length >= 2) {
        				for (int j = 1; j < info.length; j++) {
 							String[] tmp = info[j].split("@@@DEV@@@");
        					if( tmp[6].equals("true") || tmp[11].equals("true") ) {
        						getco = new LiveOO();
        						getco.uuid = tmp[12];
        						getco.MAC = tmp[5];
        						notSyncItemList.add(getco);
        					}
        				}
        			}

        			for(int idx = 0; idx < notSyncItemList.size(); idx++) {
        				LiveOO mCo = notSyncItemList.get(idx);
        		    	if( result.indexOf("item."+mCo.uuid+"=") == -1 ) {
        		    			Push_Remove(mCo.MAC);
        		    	}
        			}
        			
        			// back old pref
        			AddressBookResultBackup = result;
        			PrefCloudDevListBackup = settings.getString("PELMETRA_CLOUD_DEV_LIST","");

        			cloudManager = new CloudManager(mContext);
        			HasCloudDevice = cloudManager.SetCloudInfo(result);

        		} else {
                    // sync failed
					if(result == null) {
						ShowFailedSync(true);
					}else{
						String[] s = result.split("\n");
						if(s.length >= 2 && s[0].equals("-3") && s[1].contains("Password error")){
							PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.eazy_auth_fail_and_logout));
							cloudLogoutTask = new CloudLogoutTask();
							PelmetraLib.executeAsyncTask(cloudLogoutTask, new Integer[]{0});

							return;
						}
					}
        		}

        		LOG("go updateDevList()");
        		if( isSupportDeviceListSorting ) isNeedDeviceListSorting = true;
        		updateDevList();
        	} catch (RuntimeException e) {
        		PelmetraLib.ELog(mContext, "SyncAddressBookTask onPostExecute()", e);
        	} catch(Exception e) {
        		PelmetraLib.ELog(mContext, "SyncAddressBookTask onPostExecute()", e);
        	}
        }
    }

    private class SetPushStatusConfigTask extends AsyncTask<Integer, Integer, String> {
        int itemIndex = 0;

        @Override
        protected String doInBackground(Integer... idx)
        {
            try {
                itemIndex = idx[0];
                String uri = "http://" + no.URI + "/cgi-bin/user/Config.cgi?action=set&Notification.Log.Push.Action=ON";
                LOG(TypeDefine.LL.V, "SetPushStatusConfigTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
            } catch(Exception e) {
                PelmetraLib.ELog(mContext, "SetPushStatusConfigTask doInBackground()", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult)
        {
            LOG(TypeDefine.LL.I, "SetPushStatusConfigTask strResult=" + strResult);
            if(!PelmetraLib.isErr(mContext, strResult)) {
                setPushStatusTask = new SetPushStatusTask();
                PelmetraLib.executeAsyncTask(setPushStatusTask, new Integer[]{itemIndex});
            } else {
                showLoadingDialog(false);
                final ToggleButton tbPush = tbPushStatus[itemIndex];
                if(tbPush != null) {
                    tbPush.setEnabled(true);
                    tbPush.setChecked( no.PushStatusEnable.equals("true") );
                }
                // close the NAT connection opened for this device
                if((no.IsCloud || no.IsQRCode) && no.LoginMethod == 3) {
                    CloseNattConn(no.co.uuid);
                }

                String[] s = strResult != null ? strResult.split("\n") : new String[]{""};
                LOG("s[0] = " + s[0]);
                if(s[0].equals("-7")) {
                    PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.errInvalidUserLevel));
                } else if(s[0].equals("-49")) {
                    PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.MaxPushVideo));
                } else if(s[0].equals("403")) {
                    PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);
                } else {
                    PelmetraLib.showToast(mContext, R.string.push_switch_err);
                }
            }
        }
    }

    public class DeleteEaZyItemTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... keys)
        {
            String result = null;
            
            try {
                String strAccoutID = keys[0];
                
                String uriAPI = "https://addressbook.example/cgi-bin/addressbook.cgi";
                uriAPI += "?action=update&account_id=" + PelmetraLib.pref_cloud_username;
                uriAPI += "&password="       + PelmetraLib.pref_cloud_password;
                uriAPI += "&phone_token_id=" + (HttpPushFlag?EagleEyes.PrefTokenID:EagleEyes.DevRegisterID);
                uriAPI += "&data=" + Base64Coder.encodeString(strAccoutID);
                uriAPI += "&sync_type=android";
                
                // the password is masked in the log
                LOG(TypeDefine.LL.V, "DeleteEaZyItemTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.pref_cloud_password, "&password=***"));
                result = PelmetraLib.GetHttpsResponse(uriAPI);
            } catch(Exception e) {
                PelmetraLib.ELog(mContext, "DeleteEaZyItemTask doInBackground()", e);
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result)
        {
            LOG(TypeDefine.LL.I, "DeleteEaZyItemTask result=" + result);
            showLoadingDialog(false);
            
            if(result != null && !PelmetraLib.isErrNoToast(result)) {
                PelmetraLib.showToast(mContext, R.string.DevDelOk);
                try {
                    if(!no.MAC.equals("") && (no.IsNVR || no.IsDVR)) {
                        BitmapCacheManager mCacheMgr = new BitmapCacheManager(mContext);
                        mCacheMgr.deleteByUniqueId(no.uniqueId);
                    }
                } catch(Exception e) {}

                if(canDeleteExtraData(no)) {
                    //free pref data
                    PelmetraLib.delDeviceExtraDataPref(DeviceList.this, no);

                    //free setting cache
                    LiveCacheInfo.DelCacheInfo(DeviceList.this, no);
                }
                
                //free pref data (cloud->p2p)
                PelmetraLib.delCloudExtraDataPref(DeviceList.this, no.co);
                
                PelmetraLib.removeChannelTitlePref(mContext, no.uniqueId);
                PelmetraLib.removeHostnameConnectTypePref(mContext, no.uniqueId);
                cloudManager.RemoveCloudItem(no.co.uuid);
                hasListChanged = true;
                
                resetMultiDeviceList();

                loadDevList();

                // no device left: restart the list
                if("".equals(pref_device_list) && HasCloudDevice == false) {
                    IsHomeKey = false;
                    startActivity(new Intent(mContext, DeviceList.class));
                    DeviceList.this.finish();
                }
                
            } else {
                PelmetraLib.showToast(mContext, R.string.deleteFail);
            }
        }
    }

    private class Snap793 extends AsyncTask<Integer, Integer, byte[]> {
        int itemIndex = 0;
        int ChIndex=2;
        @Override
        protected byte[] doInBackground(Integer... idx)
        {
            try {
                itemIndex = idx[0];
                ChIndex = idx[1];
                String sSnapParam = PelmetraLib.getSnapshotParam(oo[itemIndex], ChIndex);
                return PelmetraLib.GetHttpBitmap("http://"+oo[itemIndex].URI+"/cgi-bin/guest/Video.cgi?media=JPEG" + sSnapParam, oo[itemIndex].LoginAuth);
            } catch(Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(byte[] bits)
        {
            try {
                Bitmap bitmap = null;
                if (bits != null)
                {
                    bitmap = BitmapFactory.decodeByteArray(bits, 0, bits.length);
                    showContentItemPreview(itemIndex, ChIndex, bitmap);
                }
                else {
                    showContentItemPreview(itemIndex, ChIndex, bitmap);
                }


            } catch(Exception e) {}
        }
    }

    private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
        int itemIndex = 0;
        
        @Override
        protected String doInBackground(Integer... idx)
        {
            try {
                itemIndex = idx[0];
                String uri = "http://" + oo[itemIndex].URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel=" + PelmetraLib.GetChannelSpaceStr(oo[itemIndex].VideoChNum);
                LOG(TypeDefine.LL.V, "CapabilityTask uri=" + uri);
                return PelmetraLib.GetHttpResponseQuick(uri, oo[itemIndex].LoginAuth, oo[itemIndex]);
            } catch(Exception e) {
                return null;
            }
        }
        
        @Override
        protected void onPostExecute(String strResult)
        {
            LOG(TypeDefine.LL.I, "CapabilityTask strResult=>" + strResult);
            try {
                if(strResult!=null) {
                    // check whether each channel is an IP channel
                    if(oo[itemIndex].IsHybrid) {
                        oo[itemIndex].IsNvrCh = new boolean[oo[itemIndex].VideoChNum];
                        for(int i=0; i<oo[itemIndex].VideoChNum; i++) {
                            int j = i+1;
                            String strRet = PelmetraLib.getCgiVal(strResult, "Capability.Video.SourceType.CH" + j + "=");
                            oo[itemIndex].IsNvrCh[i] = strRet.equals("IP");
                        }

                    }
                }
                
                oo[itemIndex].IsHybridGotCapability=true;
                
                getSnapshot(itemIndex);
            } catch(Exception e) {}
        }
    }

    private class SnapTask extends AsyncTask<String, Integer, byte[]> {
        int itemIndex = 0;
        long iLoginKey = 0;
        @Override
        protected byte[] doInBackground(String... res)
        {
            try {
                itemIndex = Integer.parseInt(res[0], 10);
                LoginKey[itemIndex] = System.currentTimeMillis();
                iLoginKey = LoginKey[itemIndex];
                return PelmetraLib.GetHttpBitmap("http://" + oo[itemIndex].URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + res[1], oo[itemIndex].LoginAuth);
            } catch(Exception e) {
                return null;
            }
        }
        @Override
        protected void onPostExecute(byte[] respMsg)
        {
            try {
                // ignore results of outdated requests
                if (iLoginKey == 0 || LoginKey[itemIndex] == 0 || iLoginKey != LoginKey[itemIndex]) return;

                Bitmap bitmap = null;
                if(respMsg != null && PelmetraLib.ByteToString(respMsg).indexOf("ERROR:") == -1) {
                    bitmap = BitmapFactory.decodeByteArray(respMsg, 0, respMsg.length);
                }
                showContentItemPreview(itemIndex, bitmap);


            } catch (OutOfMemoryError e) {
                LOG(TypeDefine.LL.E, mContext.getClass().getSimpleName() + "_SnapTask onPostExecute(" + itemIndex + ")_" + e.toString());
                LOG(TypeDefine.LL.E, "dump -> SnapTask[" + itemIndex + "] => " + PelmetraLib.ByteToString(respMsg));
                e.printStackTrace();
            } catch(RuntimeException e) {
                LOG(TypeDefine.LL.E, "e=" + e.toString());
                e.printStackTrace();
            } catch(Exception e) {
                LOG(TypeDefine.LL.E, "e=" + e.toString());
                e.printStackTrace();
            }
        }
    }

    private class GetAlarmSystemTask extends AsyncTask<Integer, Integer, String> {

        int itemIndex = 0;

        @Override
        protected String doInBackground(Integer... idx) {
            try {
                itemIndex = idx[0];
                String uri = "http://" + no.URI + "/cgi-bin/supervisor/AlarmSystem.cgi?action=get&operate=arm";
                LOG(TypeDefine.LL.V, "GetAlarmSystemTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
            } catch(Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            try {
                LOG(TypeDefine.LL.I, "GetAlarmSystemTask strResult=" + strResult);
                if(strResult != null) {
                    String strRet = PelmetraLib.getCgiValWithDefault(strResult, "Arm=", "OFF");
                    tbArm[itemIndex].setChecked( strRet.equals("ON") );
                    llArm[itemIndex].setVisibility(View.VISIBLE);
                }

                
                showLoadingDialog(false);
                if(hasArmDevice){
                	if(listGetArm.size()>0)
                		listGetArm.remove(0);
                	if(listGetArm.size()>0)//send handler if still has data
                		GetArmListHandler.sendEmptyMessage(0);
            	}

            } catch(Exception e) {
            }
        }
    }

    private class SetAlarmSystemTask extends AsyncTask<Integer, Integer, String> {

        int itemIndex = 0;

        @Override
        protected String doInBackground(Integer... idx) {
            try {
                itemIndex = idx[0];
                String value = tbArm[itemIndex].isChecked() ? "on" : "off";
                String uri = "http://" + no.URI + "/cgi-bin/supervisor/AlarmSystem.cgi?action=set&operate=arm&value=" + value;
                LOG(TypeDefine.LL.V, "SetAlarmSystemTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
            } catch(Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            try {
                LOG(TypeDefine.LL.I, "SetAlarmSystemTask strResult=" + strResult);
                final String strRet = tbArm[itemIndex].isChecked() ? "ARM" : "DISARM";
                PelmetraLib.showToast(mContext, strRet);
                showLoadingDialog(false);
            } catch(Exception e) {
            }
        }
    }
}

package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import com.pelmetra.main.EagleEyes;
import java.util.ArrayList;
import java.util.UUID;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC {

	public static LiveOO[]            oo;
	public static MultiDevItemOO[]    moo;
	private static String             CurrentFolderPath = "";
	/**
	 * Index 1 holds the Plus limit, index 0 the other.
	 */
	private static int                MAX_ITEM_NUM      = DeviceList.EAGLEEYES_MAX_ITEM_NUM[EagleEyes.IsPlusVersion ? 1 : 0];

	private Handler  mUI_Handler = new Handler();
	private Handler  mWiFiHandler;
	private Handler  mThreadHandler;
	private SharedPreferences           settings;
	private Context                     mContext;
	private boolean                     SupportMultiDev = true;
	private int                         GroupKey        = 0;
	private long                        LoginKey[]      = new long[MAX_ITEM_NUM];
	private boolean                     IsHomeKey       = true;
	private int                         ListNum;
	private String[]                    arrDevice;
	private boolean                     HasCloudDevice;
	private CloudManager                cloudManager;
	private boolean[]                   arrNotSupport;
	private Runnable                    PollingDeviceListRunnable;
	private Runnable                    PollingPushToRefreshRunnable;
	private Runnable                    PollingWiFiEnableToBroadcastRunnable;

	public int                          NormalListNum  = 0;    //用来保存普通的设备个数，不包含云盒子的设备

	private String pref_device_list;

	/***更新设备列表数据信息***/
	private void updDevListData() {
		try {
			// Reallocated on each refresh, so earlier login keys are dropped.
			LoginKey = new long[MAX_ITEM_NUM];

			LOG(TypeDefine.LL.V, "GroupKey=" + GroupKey + ", LoginKey new()");

			// Create all the needed String array
			arrDevice = pref_device_list.split("###KELVIN###");
			if (GroupKey == 1) {
				arrDevice = filterFolder(arrDevice);
			}

			// Element 0 of the split is not a device. Entries start at index 1, which is why later
			// reads use arrDevice[DevIndex + 1] and nvr_data.get(j - 1). A split with one element
			// gives 0 devices.
			ListNum = arrDevice.length == 0 ? 0 : arrDevice.length - 1;
			NormalListNum = ListNum;

			LOG(TypeDefine.LL.V, "HasCloudDevice = " + HasCloudDevice);

			//====================================================================================
			boolean ShowCloud          = HasCloudDevice;
			boolean CreateArrItemIndex = false;
			int[]   oldArrItemIndex    = null;
			if (ShowCloud) {
				// Cloud devices are shown when folders are off or at the root folder; inside a
				// folder they are hidden.
				if (GroupKey != 1 || CurrentFolderPath.equals("")) {
					//目前支持文件夹外展示云设备
					CloudNum = cloudManager.Count;
					ListNum += CloudNum;

					if (GroupKey == 1 && CurrentFolderPath.equals("")) {
						CreateArrItemIndex = true;
						// The old indexes are kept so non-cloud rows can take them in order below,
						// while arrItemIndex is rebuilt at the new size that includes cloud rows.
						oldArrItemIndex = new int[arrItemIndex.length];
						System.arraycopy(arrItemIndex, 0, oldArrItemIndex, 0, arrItemIndex.length);
						arrItemIndex = new int[ListNum];
					}

				} else {
					//文件夹内不展示云设备
					ShowCloud = false;
				}
			}
			LOG(TypeDefine.LL.V, "ListNum = " + ListNum + ", CloudNum = " + CloudNum);
			//====================================================================================

			oo = new LiveOO[ListNum];
			arrTitle = new String[ListNum];
			arrDevImg = new int[ListNum];
			arrIpPort = new String[ListNum];
			arrDevType = new String[ListNum];
			arrIsCloud = new String[ListNum];
			arrUuid = new String[ListNum];
			arrNotSupport = new boolean[ListNum];
			arrIsFolder = new boolean[ListNum];

			boolean AutoUpgradeSupported = settings.getBoolean("AUTO_UPGRADE_SUPPORT_FLAG", false);

			String OrderPref       = "";
			String[] order_list    = null;
			int      CloudIndex    = 0;
			int      OldItemIndex  = 0;

			OrderPref = settings.getString("PELMETRA_DEVICE_ORDER", "");

			if (!OrderPref.equals("")) {
				if (orderPrefValid()) {
					LOG(TypeDefine.LL.D, "ooo updDevListData: order_list(valid)=" + OrderPref);
					order_list = OrderPref.split("###KELVIN###");
				} else {
					LOG(TypeDefine.LL.D, "ooo updDevListData: order_list(invalid)=" + OrderPref);
					// An invalid order is erased. With OrderPref empty, createOrderPrf rebuilds it
					// after the loop.
					settings.edit().putString("PELMETRA_DEVICE_ORDER", "").commit();
					OrderPref = "";
				}

			}

			ArrayList<String[]> nvr_data = getDeviceDetail(arrDevice);
			for (int i = 0; i < ListNum; i++) {
				String uuid = null;
				boolean isCloud = false;
				if (order_list != null) {
					// With a saved order, row i is whichever device has the uuid at position i.
					uuid = order_list[i];
				}

				oo[i] = new LiveOO();
				CloudOO co = new CloudOO();
				if (ShowCloud) {
					for (int j = 0; j < cloudManager.Count; j++) {
						if (uuid != null) {
							// tmpPick marks a cloud device already placed, so each one fills only
							// one row.
							if (!cloudManager.co[j].tmpPick && cloudManager.co[j].uuid.equals(uuid)) {
								cloudManager.co[j].tmpPick = true;
								isCloud = true;
								CloudIndex++;
								co = cloudManager.co[j];
								break;
							}
						} else {
							// Without a saved order, a cloud device goes to the row matching its
							// 1-based orderid, or fills the rows left after all normal devices.
							// Example: 3 normal and 2 cloud devices with no matching orderid: i=3
							// gives 3 >= 3+0 and i=4 gives 4 >= 3+1, so both land at the end.
							if (!cloudManager.co[j].tmpPick && (cloudManager.co[j].orderid == (i + 1) || i >= (NormalListNum + CloudIndex))) {
								cloudManager.co[j].tmpPick = true;
								isCloud = true;
								CloudIndex++;
								co = cloudManager.co[j];
								break;
							}
						}

					}   //for(int j=0; j<cloudManager.Count ; j++)
				}   //if( ShowCloud )
				LOG(TypeDefine.LL.V, "isCloud[" + i + "] = " + isCloud);
				oo[i].IsCloud = isCloud;
				arrIsCloud[i] = "" + isCloud;
				if (ShowCloud && isCloud) {
					oo[i].uuid = co.uuid;
					oo[i].IsIPCam = !co.IsDVR;
					oo[i].co = co;
					oo[i].Title = co.device_name;
					oo[i].Username = co.username;
					oo[i].Password = co.password;
					oo[i].IP = co.URL;
					oo[i].Port = co.Port;
					oo[i].MAC = co.mac_address;
					oo[i].PushVideoEnable = co.push_on;
					oo[i].PushStatusEnable = co.push_status;

					oo[i].SubStreamResolution = co.SubStreamResolution;
					// Bit 0x100 of audio_channel carries the audio flag. Integer.parseInt throws
					// on non-numeric text, which lands in the outer catch and ends the refresh.
					oo[i].AudioEnable = ((Integer.parseInt(co.audio_channel) & 0x100) > 0) ? "true" : "false";
					oo[i].HighResolution = co.high_resolution.equals("Main") ? "Live" : co.high_resolution;
					oo[i].Quality = co.quality;

					oo[i].DvrNetIndep = co.dvr_net_indep;
					oo[i].IsIndep = (co.IsNVR || (co.IsDVR && !co.dvr_net_indep.equals("false")));
					oo[i].Folder = co.folder_path;
					oo[i].uniqueId = co.uuid;
					// Port 80 is left out of the address; any other port is appended as ":port".
					oo[i].URI = co.Port.equals("80") ? co.URL : (co.URL + ":" + co.Port);
					oo[i].URI_TITLE = oo[i].URI;
					oo[i].LoginAuth = Base64Coder.encodeString(co.username + ":" + co.password);

					oo[i].Org_IP = co.URL;
					oo[i].Org_Port = co.Port;

					oo[i].SuperFlag = PelmetraLib.IsSupervisor(oo[i].co.user_level);
					oo[i].PowerUserFlag = oo[i].co.user_level.equals("POWER USER");
					oo[i].NormalUserFlag = oo[i].co.user_level.equals("USER");

					arrTitle[i] = co.device_name;
					arrIpPort[i] = oo[i].URI;
					arrUuid[i] = oo[i].co.uuid;
					oo[i].IsFolder = false;
					LOG("UserLevel = " + oo[i].co.user_level);
					LOG("IsBuddy = " + oo[i].co.IsBuddy);
					LOG("title = " + co.device_name + "  AudioEnable=" + oo[i].AudioEnable);

					LOG("PushStatusEnable = " + oo[i].PushStatusEnable);
				} else {
					// Position among normal devices only: row 4 with one cloud device placed
					// before it maps to device 3.
					int DevIndex = i - CloudIndex;
					oo[i].uuid = Integer.toString(DevIndex);
					String tmpStr;
					if (uuid != null) {    //uuid case
						tmpStr = null;
						for (int j = 1; j < arrDevice.length; j++) {
							tmpStr = arrDevice[j];
							// Field 14 of each device detail is its uuid; j - 1 turns the
							// arrDevice index into the device index.
							if (uuid.equals(nvr_data.get(j - 1)[14])) {
								DevIndex = j - 1;
								break;
							}
						}
					} else {   //index case
						tmpStr = arrDevice[DevIndex + 1];
					}       //uuid or index
					oo[i].uuid = Integer.toString(DevIndex);
					// Adjacent delimiters mean an empty field, so a space is put between them and
					// the trim below turns it back into "". One replace pass is not enough: three
					// in a row, "AAA", becomes "A AA", so the loop repeats until no two touch.
					while (tmpStr.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0) {
						tmpStr = tmpStr.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
					}
					String[] temp = tmpStr.split("@@@KELVIN@@@");
					for (int j = 0; j < temp.length; j++) {
						temp[j] = temp[j].trim();
					}
					oo[i].Title = temp.length > 0 ? temp[0] : "";
					oo[i].Username = temp.length > 1 ? temp[1] : "";
					oo[i].Password = temp.length > 2 ? temp[2] : "";
					oo[i].IP = temp.length > 3 ? temp[3] : "";
					oo[i].Port = temp.length > 4 ? temp[4] : "";
					oo[i].MAC = temp.length > 5 ? temp[5] : "";
					oo[i].PushVideoEnable = temp.length > 6 ? temp[6] : "false";
					oo[i].AudioEnable = temp.length > 7 ? temp[7] : "false";
					oo[i].HighResolution = temp.length > 8 ? temp[8] : "false";
					oo[i].Quality = temp.length > 9 ? temp[9] : "0";
					oo[i].SubStreamResolution = temp.length > 10 ? temp[10] : "";
					oo[i].PushStatusEnable = temp.length > 11 ? temp[11] : "false";
					oo[i].DvrNetIndep = temp.length > 12 ? temp[12] : "true";
					oo[i].Folder = temp.length > 13 ? temp[13] : "";

					String pref_uuid = temp.length > 14 ? temp[14] : "";

					// Anything shorter than 32 characters counts as no uuid. A random one is
					// written back into field 14, and the list is reread so later lookups see it.
					if (pref_uuid == null || pref_uuid.length() < 32) {
						//无效的uuid，重新分配
						pref_uuid = UUID.randomUUID().toString();
						oo[i].ListSelectedIndex = DevIndex;
						/***写入SharedPreferences***/
						PelmetraLib.UpdateDeviceDataPref(mContext, oo[i], 14, pref_uuid);
						getPrefDeviceList();//重新读取一遍DeviceList
					}
					oo[i].uniqueId = pref_uuid;

					// Folder entries are marked by "true" in field 5, the same slot that holds MAC
					// for devices.
					oo[i].IsFolder = temp.length > 5 ? temp[5].equals("true") : false;
					oo[i].liteipc.UsernameEncrypt = temp.length > 15 ? temp[15] : "";
					oo[i].liteipc.PasswordEncrypt = temp.length > 16 ? temp[16] : "";
					oo[i].liteipc.Resolution = temp.length > 17 ? temp[17] : "";
					// Only "high" is kept; any other or missing value becomes "low".
					if (!oo[i].liteipc.Resolution.equals("high")) {
						oo[i].liteipc.Resolution = "low";
					}

					String sModelCode = temp.length > 18 ? temp[18] : "";
					// Integer.decode reads "0x" hex; empty and "0x0" mean no model code.
					if (!sModelCode.equals("") && !sModelCode.equals("0x0")) {
						if (Integer.decode(sModelCode) == 0xFFFD) {    //0xFFFD - Pelmetra Lite IPC
							oo[i].isPelmetraLiteIPCFlag = true;
						}
					}

					// A value like "main&sub" carries both resolutions; the part after "&" becomes
					// the sub-stream.
					if (oo[i].HighResolution.indexOf("&") > -1) {
						String[] res = oo[i].HighResolution.split("&");
						oo[i].HighResolution = res[0];
						oo[i].SubStreamResolution = res[1];
					}

					// An IP field in uuid form marks a device added by QR code. It gets a CloudOO
					// holding that uuid, the port and the server from extra data slot 8.
					oo[i].IsQRCode = PelmetraLib.isUuidFormat(oo[i].IP);
					LOG(TypeDefine.LL.V, "oo[" + i + "].IsQRCode = " + oo[i].IsQRCode);

					if (oo[i].IsQRCode) {
						CloudOO o = new CloudOO();
						o.uuid = oo[i].IP;
						o.Port = oo[i].Port;

						o.natt_server = PelmetraLib.GetDeviceExtraDataPref(mContext, 8, oo[i], "");
						oo[i].co = o;
					}

					if (oo[i].HighResolution.equals("Main")) {
						oo[i].HighResolution = "Live";
					}
					// Keeps the stored address before a hostname is resolved below. URI_TITLE is
					// also built from the unresolved value.
					oo[i].Org_IP = oo[i].IP;
					oo[i].Org_Port = oo[i].Port;

					if (!oo[i].IsFolder) {
						oo[i].URI_TITLE = oo[i].Port.equals("80") ? oo[i].IP : (oo[i].IP + ":" + oo[i].Port);
					}
					if (oo[i].IP.indexOf("_") > -1) { //for Hostname
						oo[i].IP = PelmetraLib.GetIPAddressFromHostname(oo[i].IP);
					}

					oo[i].URI = oo[i].Port.equals("80") ? oo[i].IP : (oo[i].IP + ":" + oo[i].Port);
					oo[i].LoginAuth = Base64Coder.encodeString(oo[i].Username + ":" + oo[i].Password);
					arrTitle[i] = oo[i].Title;
					arrIpPort[i] = oo[i].URI;
					arrUuid[i] = DevIndex + "";
				}       //ShowCloud && isCloud
				// In this OEM build every device counts as independent, overriding the values set
				// above.
				if (EagleEyes.IsOemUoi) {
					oo[i].DvrNetIndep = "true";
					oo[i].IsIndep = true;
				}

				arrIsFolder[i] = oo[i].IsFolder;
				LOG(TypeDefine.LL.V, "[" + oo[i].Title + "] is folder=" + oo[i].IsFolder);
				if (arrIsFolder[i]) {
					arrIpPort[i] = getString(R.string.folder);
				}

				//============================
				//设备固件是否有新版本
				String UpdateVer = PelmetraLib.GetDeviceExtraDataPref(this, 5, oo[i], "false");
				oo[i].HasNewVersion = (AutoUpgradeSupported && UpdateVer.equals("true")) ? true : false;
				// Without auto-upgrade support, a stored "true" is also cleared in the prefs.
				if (!AutoUpgradeSupported && UpdateVer.equals("true")) {
					oo[i].HasNewVersion = false;
					PelmetraLib.SetDeviceExtraDataPref(mContext, 5, oo[i]);
				}

				//====================================================================================
				if (CreateArrItemIndex) {
					if (!oo[i].IsCloud) {
						if (oldArrItemIndex != null && OldItemIndex < oldArrItemIndex.length) {
							arrUuid[i] = oldArrItemIndex[OldItemIndex++] + "";
						}
					}

					arrItemIndex[i] = i;
				}
				//====================================================================================
			}       //for(int i=0;i<ListNum;i++)

			if (OrderPref.equals("")) {
				createOrderPrf();
			}


			for (int i = 0; i < oo.length; i++) {
				LOG("DeviceList.java -> updateDevList -> Title = " + oo[i].Title + ", uuid = " + oo[i].uuid + ", uniqueId = " + oo[i].uniqueId);
			}

			// Removing first keeps repeated refreshes from stacking several pending polls.
			if (mUI_Handler != null) {
				mUI_Handler.removeCallbacks(PollingDeviceListRunnable);
				LOG(TypeDefine.LL.I, "Polling Device List......");
				mUI_Handler.postDelayed(PollingDeviceListRunnable, 1000);
			}

			if (mThreadHandler != null) {
				LOG(TypeDefine.LL.I, "mThreadHandler.removeCallbacks()");
				mThreadHandler.removeCallbacks(PollingPushToRefreshRunnable);
				mThreadHandler.postDelayed(PollingPushToRefreshRunnable, 1000);
			}

			if (mWiFiHandler != null) {
				LOG(TypeDefine.LL.I, "mWiFiHandler.removeCallbacks()");
				mWiFiHandler.removeCallbacks(PollingWiFiEnableToBroadcastRunnable);
				mWiFiHandler.postDelayed(PollingWiFiEnableToBroadcastRunnable, 2000);
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "updDevListData()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "updDevListData()", e);
		}
	}    // updDevListData()


	public void selAddBtn() {
		try {
			updBtnStatus(0);
			//多通道设备
			if (SupportMultiDev && GroupKey == 3) {
				// Outside the Plus version the multi-device list is capped at MAX_ITEM_NUM; at the
				// cap the user is asked to upgrade.
				if (EagleEyes.IsPlusVersion || (moo == null) || (moo.length < MAX_ITEM_NUM)) {
					MultiDevDetail.EditFlag = false;
					IsHomeKey = false;
					startActivity(new Intent(this, MultiDevDetail.class));
				} else {
					confirmUpdate2Plus();
				}
			} else {
				if (EagleEyes.IsPlusVersion || (ListNum < MAX_ITEM_NUM)) {
					AlertDialog.Builder builder = PelmetraLib.NewAlertDialogBuilder(this);

					builder.setMessage(String.format(getString(R.string.selAddMethod), "EaZy Networking"));
					if (GroupKey == 1) {
						//创建文件夹
						builder.setNegativeButton(R.string.addFolder, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialogAddFolder(false);
							}
						});
					}
					builder.setNegativeButton(R.string.EaZy, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							wizardAddDev();
						}
					});
					builder.setNeutralButton(R.string.addQrcode, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							qrcodeAddDev();
						}
					});
					builder.setPositiveButton(R.string.addManual, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							manualAddDev();
						}
					});
					builder.show();
				} else {
					confirmUpdate2Plus();
				}
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "selAddBtn()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "selAddBtn()", e);
		}
	}

	private void wizardAddDev() {
		try {
			updBtnStatus(1);
			Intent intent = new Intent(this, CloudWizard.class);
			intent.putExtra("cloud_mothod_key", "wizard");
			IsHomeKey = false;
			startActivity(intent);
		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "wizardAddDev()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "wizardAddDev()", e);
		}
	}

	private void qrcodeAddDev() {
		try {
			updBtnStatus(1);
			LiveOO o = new LiveOO();
			o.IsQRCode = true;
			o.uniqueId = UUID.randomUUID().toString();
			DeviceDetail.EditFlag = false;
			// The new entry reaches DeviceDetail through its static fields and gets a fresh
			// uniqueId here.
			DeviceDetail.o = o;
			DeviceDetail.CurrentFolderPath = CurrentFolderPath;
			IsHomeKey = false;
			startActivityForResult(new Intent(this, DeviceDetail.class), 5001);
		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "qrcodeAddDev()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "qrcodeAddDev()", e);
		}
	}
}

package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.pelmetra.main.EagleEyes;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC{

	/**
	 * Read elsewhere as a static flag; when set, goPushLog opens PlaybackHd instead of
	 * Push_ServerLog.
	 */
	public static boolean HD_MODE;
	public static LiveOO[] oo;
	private static String CurrentFolderPath = "";
	private static int MAX_ITEM_NUM;
	private static boolean NetworkAvailableFlag = false;
	public  static String[] DevRegPelmetra = null;
	
	private static boolean bSyncUUIDStatus = false;

	static {
		// Index 1 of EAGLEEYES_MAX_ITEM_NUM applies to the plus version, index 0 otherwise;
		// DevRegPelmetra is sized to match.
		MAX_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[(EagleEyes.IsPlusVersion) ? 1:0];
		DevRegPelmetra = new String[MAX_ITEM_NUM];
	}

	private SetPushStatusTask setPushStatusTask;
	private SetPushStatusConfigTask setPushStatusConfigTask;
	private boolean enEditFlag;
	private boolean enPlaybackFlag;
	private boolean enPushStatusFlag;
	private int GroupKey = 0;
	private LiveOO no;
	private int ListNum;

	private String tmpMachineName;
	private int TryItemIndex;
	private boolean TryLoginOK;
	private boolean TryLoginFlag;
	private int TRY_METHOD;
	private boolean HasCloudDevice;
	private LinearLayout llContentListTitleBar;
	private ScrollView svContentList;
	private ImageView ivDevPlayback;
	private TextView tvDevPlayback;
	private ImageView ivDevPushStatus;
	private TextView tvDevPushStatus;
	private TextView tvListTileGuard;
	private int pushOffCmdvalue;

	private SharedPreferences settings;
	
	public int NormalListNum;
	private boolean[] DeleteChecked;

	private ImageView ivDevEdit;
	private TextView tvDevEdit;
	private boolean SupportMultiDev = true;
	private boolean IsHomeKey = true;
	private LinearLayout[] llPlayback;
	private LinearLayout[] llPushVideo;
	private LinearLayout[] llPushStatus;
	
	private DeleteEaZyItemTask deleteEaZyItemTask;
	public int editSelectedIndex;
	
	public void showPlaybackBtn() {
		if (ListNum == 0) {
			return;
		}
		// Returns at once on an empty list, so the flag below only flips when there are devices.
		updBtnStatus(3);
		enPlaybackFlag = !enPlaybackFlag;
		setDevicePlayback();
	}
	
	private void setDevicePlayback() {
		// With multi-device support in group 3 the button is left as it is, though the flag has
		// already flipped.
		if (SupportMultiDev && GroupKey == 3) {
			return;
		}
		ivDevPlayback.setBackgroundResource((enPlaybackFlag)?R.drawable.device_playback_e:R.drawable.device_playback);
		tvDevPlayback.setTextColor(getResources().getColor((enPlaybackFlag)?R.color.btn_enable:R.color.white));
		updBtnToggle();
	}
	
	public void showPushStatusBtn() {
		if (ListNum == 0) {
			return;
		}
		if (GroupKey == 0) {
			createPushStatusToggleButton();
		}
		updBtnStatus(4);
		enPushStatusFlag = !enPushStatusFlag;
		setDevicePushStatus();
	}
	
	private void setDevicePushStatus() {
		if (SupportMultiDev && GroupKey == 3) {
			return;
		}
		ivDevPushStatus.setBackgroundResource((enPushStatusFlag)?R.drawable.device_push_status_e:R.drawable.device_push_status);
		tvDevPushStatus.setTextColor(getResources().getColor((enPushStatusFlag)?R.color.btn_enable:R.color.white));
		updBtnToggle();
	}
	
	private void startPushStatus(int index) {
		// Anything other than the exact string "true" takes the config task; only "true" runs
		// SetPushStatusTask.
		if (!no.PushStatusEnable.equals("true")) {
			setPushStatusConfigTask = new SetPushStatusConfigTask();
			PelmetraLib.executeAsyncTask(setPushStatusConfigTask, new Integer[]{index});
		} else {
			setPushStatusTask = new SetPushStatusTask();
			PelmetraLib.executeAsyncTask(setPushStatusTask, new Integer[]{index});
		}
	}
	
	private void updBtnToggle() {
	    String guardTxt = getString(R.string.guard);
		int txtSize = 16;
		try
        {
		    // Playback mode takes precedence over push-status mode for the title and text size.
		    guardTxt = (enPlaybackFlag)?getString(R.string.livePlayback):((enPushStatusFlag)?getString(R.string.barPushStatus):guardTxt);
	        txtSize = (enPlaybackFlag)?12:16;
	        
    		tvListTileGuard.setText(guardTxt);
    		tvListTileGuard.setTextSize(txtSize);
		
    		// Assumes llPushVideo and llPlayback hold at least oo.length entries; llPushStatus
    		// entries may be null and are skipped. Any exception is printed and the rest of the
    		// loop is abandoned.
    		for (int i=0; i<oo.length; i++) {
        		llPushVideo[i].setVisibility((enPlaybackFlag || enPushStatusFlag)?View.GONE:View.VISIBLE);
        		if (llPushStatus[i] != null) {
        			llPushStatus[i].setVisibility((enPlaybackFlag || !enPushStatusFlag)?View.GONE:View.VISIBLE);
        		}
        		llPlayback[i].setVisibility((enPlaybackFlag)?View.VISIBLE:View.GONE);
        	}	
		
        }
		catch (Exception e)
        {
		    e.printStackTrace();
        }
	}
  	
	private void setDeviceEdit() {
		try {
			if (enEditFlag) {
				ivDevEdit.setBackgroundResource(R.drawable.device_edit_e);
				tvDevEdit.setTextColor(getResources().getColor(R.color.btn_enable));
				boolean isRoot = HasCloudDevice && CurrentFolderPath.equals("");
				// Converts the scroll offset to a row index at 70 dp per row, e.g. scrollY 420 px
				// at scale 2.0 gives 420 / 2 / 70 = 3.
				int selectedIndex = Math.round((float)svContentList.getScrollY() / PelmetraLib.scale / 70.0F);
				SetCreate(isRoot, GroupKey, selectedIndex);
				llContentListTitleBar.setVisibility(View.GONE);
				svContentList.setVisibility(View.GONE);
				dragListView.setVisibility(View.VISIBLE);
			} else {
				ivDevEdit.setBackgroundResource(R.drawable.device_edit);
				tvDevEdit.setTextColor(getResources().getColor(R.color.white));
				llContentListTitleBar.setVisibility(View.VISIBLE);
				svContentList.setVisibility(View.VISIBLE);
				if (dragListView != null) {
					dragListView.setVisibility(View.GONE);
				}
				// After an edit that changed the list, the list is reloaded and every item past
				// MAX_ITEM_NUM has its sub-UUID deleted.
				if (hasListChanged) {
					hasListChanged = false;
					loadDevList();
					if (oo != null && oo.length > 0) {
						for (int i=0; i<oo.length; i++){
							if (i >= MAX_ITEM_NUM) {
								LOG("setDeviceEdit -> delete multi -> i = "+i+", Title = "+oo[i].Title+", IP = "+oo[i].IP);
								myDB.DelSubUUID(oo[i].uniqueId);
							} else {
								LOG("setDeviceEdit -> pass -> i = "+i+", Title = "+oo[i].Title+", IP = "+oo[i].IP);
							}
						}
					}						
				}				
				if (hasDrop) {
					checkMultiDevDrop();
				}
			}
		} catch (Exception ex){
			PelmetraLib.ELog(this, "setDeviceEdit()",ex);
		}
	}
	
	private void goDeviceDetailForm() {
		try {
			DeviceDetail.EditFlag = true;
			DeviceDetail.DevRegPelmetra = DevRegPelmetra;
			DeviceDetail.o = PelmetraLib.getLiveOO_clone(oo[editSelectedIndex]);
			IsHomeKey = false;

			// QR-code devices cannot be edited while UUID sync is on; only a notice is shown.
			if (oo[editSelectedIndex].IsQRCode && bSyncUUIDStatus) {
				AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this);
	            alert.setMessage(R.string.warning_sync_device)	            
	            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
					}
				}).show();
				return;
			}
			
			startActivityForResult(new Intent(this, DeviceDetail.class), 5001);
		} catch (RuntimeException ex){
			PelmetraLib.ELog(this, "showEditDetailDialog()",ex);
		} catch (Exception ex){
			PelmetraLib.ELog(this, "showEditDetailDialog()",ex);
		}
	}
	
	// The push-off list is stored as a series of "###DANA###" + MAC + "@@@DANA@@@" + value entries.
	private void removeInvalidPush(String mac, int action) {		
		String pushoffList = "";
		String pushStr = settings.getString("PELMETRA_PUSHOFF_LIST", "");
		boolean isOldD = false;
		
		if (!pushStr.equals("")) {
			String[] tmpList = pushStr.split("###DANA###");
			for (int i=1; i<tmpList.length; i++) {
				String[] infoList = tmpList[i].split("@@@DANA@@@");
				if (infoList[0].equalsIgnoreCase(mac)) {
					boolean removeItem = true;
					if (action != 3 && infoList[1] != null && infoList[1].trim().length() > 0) {
						int tmpValue = Integer.parseInt(infoList[1]);
						if (action != tmpValue) {
							String prefix = pushoffList+"###DANA###"+infoList[0]+"@@@DANA@@@";
							if (action == 1 && tmpValue == 3) {
								pushoffList = prefix+"2";
							} else if (action == 2 && tmpValue == 3) {
								pushoffList = prefix+"1";
							} else {
								pushoffList = prefix+infoList[1];
							}
							removeItem = false;
						}
					}
					if (removeItem) {
						isOldD = true;
					}
					continue;
				}
				pushoffList += "###DANA###"+tmpList[i];
			}
		}
		// The list is written back only when a matching entry was dropped.
		if (isOldD) {
			settings.edit().putString("PELMETRA_PUSHOFF_LIST", pushoffList).commit();
		}
	}
	
	/**
	 * Returns true when offline or while a try-login is already running, and also when it starts
	 * one. Only the first entry with this device's MAC is checked. Stored 3 with both push types
	 * "false" gives 3; video "false" with 2 or 3 gives 2; status "false" with 1 or 3 gives 1.
	 * Example: stored 3 with only video "false" gives 2. Any other case, or an empty value, gives
	 * 0 and false.
	 */
	private boolean checkInvalidPush(int index) {
		chkNetworkOk();
		if (!NetworkAvailableFlag || TryLoginFlag) {
			return true;
		}
		String pushStr = settings.getString("PELMETRA_PUSHOFF_LIST", "");
		int tmpValue = 0;
		
		if (!pushStr.equals("")) {
			String[] tmpList = pushStr.split("###DANA###");
			for (int i=1; i<tmpList.length; i++) {
				String[] infoList = tmpList[i].split("@@@DANA@@@");
				if (oo[index]==null||!infoList[0].equalsIgnoreCase(oo[index].MAC)) {
					continue;
				}
				if (infoList[1]==null || infoList[1].trim().length() <= 0) {
					break;
				}
				tmpValue = Integer.parseInt(infoList[1]);
				if (oo[index].PushVideoEnable.equals("false") && oo[index].PushStatusEnable.equals("false") && tmpValue == 3) {
					tmpValue = 3;
					break;
				} else if (oo[index].PushVideoEnable.equals("false") && (tmpValue == 2 || tmpValue == 3)) {
					tmpValue = 2;
					break;
				} else if (oo[index].PushStatusEnable.equals("false") && (tmpValue == 1 || tmpValue == 3)) {
					tmpValue = 1;
					break;					
				}
				tmpValue = 0;
				break;
			}
		}
		if (tmpValue != 0) {
			showLoadingDialog(true);
			tmpMachineName = Base64CoderPush.encodeString(arrTitle[index]);
			TRY_METHOD = 11;
			TryLoginFlag = true;
			TryLoginOK = false;					
			pushOffCmdvalue = tmpValue;
			StartTryLogin(index);
			return true;
		} else {
			return false;
		}
	}
	
	public void goPushLog() {
		if (ListNum == 0) {
			return;
		}
		updBtnStatus(0);
		IsHomeKey = false;
		if (HD_MODE) {
			PelmetraLib.setLiveOO(new LiveOO());
	 		PlaybackHd.fromPushLog = true; 
	 		PlaybackHd.IsCGIPB = false;
	 		PlaybackHd.CleaBadgeNumberFlag = false;
			startActivityForResult(new Intent(this, PlaybackHd.class), 7001);
		} else {
			startActivity(new Intent(this, Push_ServerLog.class));
		}		
	}
	
	private void delSingleConfirm(final int position, final int myViewPos){					
        try {	    	
	    	if (oo[position].IsQRCode && bSyncUUIDStatus) {
				AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this);
	            alert.setMessage(R.string.warning_sync_device)	            
	            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						// Each way of leaving the dialog resets the delete toggle at myViewPos +
						// 1.
						setDeleteToggle(myViewPos+1, false);
					}
				}).show();
				return;
			}
	    	
	    	String deleteMacMsg = arrTitle[position];	    	
	    	if (oo[position].IsCloud && oo[position].IsIPCam) {
	    		deleteMacMsg = PelmetraLib.ReplaceString(getString(R.string.resetMsg), "%device%", deleteMacMsg);	    		
	    	}	    	
        	AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this);
            alert.setIcon(R.drawable.ic_dialog_alert_holo_light)
            .setTitle(R.string.delConfirm)
            .setMessage(deleteMacMsg)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					setDeleteToggle(myViewPos+1, false);					
				}
			}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setDeleteToggle(myViewPos+1, false);
				}
			}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (oo[position].IsCloud) {
							chkNetworkOk();
							// A cloud device is not deleted while offline, and the dialog gives no
							// notice of it.
							if (!NetworkAvailableFlag) {
								return;
							}
							if (oo[position].PushVideoEnable.equals("true") || oo[position].PushStatusEnable.equals("true")) {
								Push_Remove(oo[position].MAC);
							}
							if (!oo[position].IsIPCam) {
								delEaZySyncToServer(position);
							} else {
								startDelEaZyDevice(position);
							}
						} else {
							DeleteChecked = new boolean[NormalListNum];
							// Maps the position to an index among non-cloud items by subtracting
							// the cloud items counted by GetCloudNumOf; an index out of range
							// cancels the delete.
							int tmpPos = position-GetCloudNumOf(position);
							if (tmpPos >= 0 && tmpPos < NormalListNum) {
								DeleteChecked[tmpPos] = true;
							} else {
								return;
							}
							if (oo[position].PushVideoEnable.equals("true") || oo[position].PushStatusEnable.equals("true")) {
								chkNetworkOk();
								if (NetworkAvailableFlag) {
									if (oo[position].IsQRCode) {
										Push_Remove(oo[position].MAC);
									}
								}
							}
							TryLoginOK = false;
							startDelDevices(position);
						}						
					} catch (Exception ex) {
						
					}
				}
			}).show();
        }catch (RuntimeException ex){
	        PelmetraLib.ELog(this, "delSingleConfirm()", ex);
	    }	      
	    catch (Exception ex){
	        PelmetraLib.ELog(this, "delSingleConfirm()", ex);
	    }		
	}
	
	private void startDelEaZyDevice(final int position) {
		showLoadingDialog(true);
		// Buddy devices and those with device_id other than "0" go straight to the server sync
		// unless a push type is "true", which needs a login first. All others always log in, and
		// only this path sets TryItemIndex.
		if (oo[position].co.IsBuddy || !oo[position].co.device_id.equals("0")) {
			if (oo[position].PushVideoEnable.equals("true") || oo[position].PushStatusEnable.equals("true")) {
				TRY_METHOD = 4;
				TryLoginFlag = true;
				TryLoginOK = false;
				StartTryLogin(position);
				return;
			}
			delEaZySyncToServer(position);
			return;
		}
		TRY_METHOD = 4;
		TryLoginFlag = true;
		TryLoginOK = false;
		TryItemIndex = position;		
		StartTryLogin(position);
	}
	
	private void delEaZySyncToServer(int position) {
    	no = PelmetraLib.getLiveOO_clone(oo[position]);
    	String delStr = "item."+no.co.uuid+"=d";
    	LOG(LL.V, "delStr = "+delStr); 
		deleteEaZyItemTask = new DeleteEaZyItemTask();
		PelmetraLib.executeAsyncTask(deleteEaZyItemTask, new String[]{delStr});
	}
	
	private void delEaZySyncToServer(LiveOO o) {
    	no = PelmetraLib.getLiveOO_clone(o);
    	String delStr = "item."+no.co.uuid+"=d";
    	LOG(LL.V, "delStr = "+delStr); 
		
		deleteEaZyItemTask = new DeleteEaZyItemTask();
		PelmetraLib.executeAsyncTask(deleteEaZyItemTask, new String[]{delStr});
	}
	
	/**
	 * Counts non-folder items among the first ListNum that share lo's MAC; returns false once two
	 * are found, so extra data is removed only for a MAC seen at most once.
	 */
	private boolean canDeleteExtraData(LiveOO lo) {
		int giveCount = 0;
		for (int i=0;i<ListNum;i++) {
			if (oo[i].IsFolder) continue;
			if (lo.MAC.equals(oo[i].MAC)) {
				giveCount = giveCount+1;
				if (giveCount>=2) return false;
			}
		}
		return true;
	}

	
}

package push.lite.pelmetra.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.playback.BitmapCacheManager;
import com.pelmetra.playback.PlaybackCalendar;
import java.io.File;

public class DeviceList extends DeviceListEdit implements TypeDefine,TypeDefineAVC 
{

public static boolean HD_MODE;
public static boolean hasArmDevice;
public static LiveOO[] oo;
    public static String[] DevRegPelmetra = new String[DeviceList.MAX_ITEM_NUM];
    
private static String CurrentFolderPath="";
private LinearLayout.LayoutParams F_DIVIDER;
private LiveOO no;
private int WC;
private TextView tvDropText;
private ImageView ivDropIcon;
private ProgressBar pbLoading;
private boolean[] ExportChecked;
private String[] arrDevice;
private LinearLayout llContentList;
private Context mContext;
private SharedPreferences settings;
private boolean SupportMultiDev = true;
private boolean SupportSettings = true;
private int GroupKey = 0;
private boolean IsHomeKey = true;
public boolean SettingsPanelShow = false;
private String pref_device_list;
private String tmp_pref_device_list;
public int editSelectedIndex;
public int normalSelectedIndex;
public int NormalListNum;
private boolean enEditFlag;
private boolean enPlaybackFlag;
private boolean enPushStatusFlag;
private boolean HasCloudDevice;
private boolean HasEzLogin;
	/**
	 * =============================================================================
	 * Delete My Device
	 * =============================================================================
	 */
	private boolean[] DeleteChecked;
	public static String nattLineDrop="";
	public static long nattRemainingTime=999;

	private void startDelDevices(int tmpclick) {
		try {
			int _editSelectedIndex;
			tmp_pref_device_list="";

			if (GroupKey == 0) {
				// Cached bitmaps are removed only for NVR or DVR entries that have a MAC.
				if (oo[tmpclick].MAC.equals("") == false && (oo[tmpclick].IsNVR || oo[tmpclick].IsDVR)) {
					BitmapCacheManager bcm = new BitmapCacheManager(mContext);
					bcm.deleteByUniqueId(oo[tmpclick].uniqueId);
				}

				if (canDeleteExtraData(oo[tmpclick])) {
					PelmetraLib.delDeviceExtraDataPref(this, oo[tmpclick]);
					LiveCacheInfo.DelCacheInfo(this, oo[tmpclick]);
				}

				// remove ChannelTitlePref
				PelmetraLib.removeChannelTitlePref(mContext, oo[tmpclick].uniqueId);

				// remove HostnameConnectTypePref
				PelmetraLib.removeHostnameConnectTypePref(mContext, oo[tmpclick].uniqueId);

				for (int i = 0, j = 0, k = 0; i < NormalListNum; i++)
				{
					k = 0;
					if (DeleteChecked[j]) {
						// oo mixes cloud and local entries. Adding the cloud entries before i
						// turns a local index into an oo index.
						_editSelectedIndex = GetCloudNumOf(i) + i;
						editSelectedIndex = _editSelectedIndex;
						normalSelectedIndex = i;

						LOG(LL.V, "Go [" + oo[i].Title + "] Delete Select index: " + i);
						// -------------------------------/
						DelOneByOne();
						// -------------------------------/
						LOG(LL.V, "OK [" + oo[i].Title + "] Delete Select index: " + i);
						k = 1;
					}
					j ++;

					if (k==0) {
						// row[0] of the split list is the empty piece before the leading
						// delimiter, so device i sits at i+1. Kept rows get the leading delimiter
						// back.
						tmp_pref_device_list += "###KELVIN###" + arrDevice[i+1];
						LOG(LL.V, "Keep [" + oo[i].Title + "] index: " + i);
					}
				}
				// Replaces the list just built with the stored one, dropping only the row whose
				// field 14 equals the clicked device's uniqueId.
				if (bResort) {  // Resort all after delete local device
            		tmp_pref_device_list="";
					String prf = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
					String[] row = prf.split("###KELVIN###");
					for (int i = 1; i < row.length; i++) {
						String ps = row[i];
						while (ps.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0) ps = ps.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
                        String[] s = ps.split("@@@KELVIN@@@");
                        // A row with fewer than 15 fields throws here. The catch below then ends
                        // the delete before delDeviceList saves anything.
                        String del = s[14];

    					if (del != null && del.equals(oo[tmpclick].uniqueId)) {
							LOG(LL.D,"ooo startDelDevices: del="+del);
						} else {
							tmp_pref_device_list += "###KELVIN###" + ps;
						}
					}
				}
                PelmetraLib.updateDeviceOrderPrf(mContext, oo[tmpclick].uniqueId, "Del");

            } else if (GroupKey == 1) {
				int tmp_NormalListNum = NormalListNum;

				/*--- Collect folder list for delete ---*/
				String folder_del_name = "";
				int folder_num = 0;
				String[] row = pref_device_list.split("###KELVIN###");
				NormalListNum = row.length - 1;
			 	for (int i = 1, j = 0; i < row.length; i++)
				{
					String[] ele = row[i].split("@@@KELVIN@@@");
					int len = ele.length;
					// Rows with 13 fields or fewer belong to the root. Field 13 holds the folder
					// path. && binds tighter than ||.
					if (len <= 13 && CurrentFolderPath.equals("")
            			|| len > 13 && CurrentFolderPath.equals(ele[13]))
					{
						// Field 5 equal to "true" marks a folder row.
						if (DeleteChecked[j] && ele[5].equals("true")) {
							folder_del_name += (folder_del_name.equals("") ? "" : "@@@KELVIN@@@")
								+ CurrentFolderPath
								+ (CurrentFolderPath.equals("") ? "" : "%%%KELVIN%%%") + ele[0];
							folder_num ++;
						}
						j ++;
					}
				}
				String[] folders = folder_num > 0 ? folder_del_name.split("@@@KELVIN@@@") : null;

				/*--- Run delete for selected files and folder(include folder files) ---*/
				String tmpList="";
				boolean todel;
			 	for (int i = 1, j = 0, k = 0; i < row.length; i++)
				{
					String[] ele = row[i].split("@@@KELVIN@@@");
					int len = ele.length;
					LOG(LL.D,"["+i+"]  "+ele[0]+"  len="+len);
					todel = false;

					if (len <= 13 && CurrentFolderPath.equals("")
            			|| len > 13 && CurrentFolderPath.equals(ele[13]))
					{
						LOG(LL.I," ===> DeleteChecked["+j+"]"+DeleteChecked[j]);
						if (DeleteChecked[j]) {
							_editSelectedIndex = i;

							editSelectedIndex = _editSelectedIndex;
							normalSelectedIndex = i;

							LOG(LL.E, "Folder Got [" + ele[0] + "] Delete Select index: " + i);
							// -------------------------------/
							DelOneByOne();
							// -------------------------------/
							todel = true;
						}
						j ++;

					} else if (folder_num > 0) {  // Match deleted folders and delete their files.
						for (k = 0; k < folder_num; k++) {
  	                        if (len > 13 && IsSameFolder(ele[13], folders[k])) {

                    			_editSelectedIndex = i;
								editSelectedIndex = _editSelectedIndex;
								normalSelectedIndex = i;

								LOG(LL.E, "Child Match Del [" + ele[0] + "] index: " + i + "  from folder.");
								// -------------------------------/
								DelOneByOne();
								// -------------------------------/
								todel = true;
							}
						}
					}
					if (todel==false) {
						tmpList += "###KELVIN###" + row[i];
						LOG(LL.V, "Keep [" + ele[0] + "] index: " + i);
					}
				}
				tmp_pref_device_list = tmpList;
				NormalListNum = tmp_NormalListNum;

			}
			delDeviceList();

		} catch (RuntimeException e) {
            PelmetraLib.ELog(this, "startDelDevices()", e);
        } catch (Exception e) {
			PelmetraLib.ELog(this, "startDelDevices()", e);	
		}
	}

	/**
	 * Matches the folder itself or any folder under it. The separator is appended so that a folder
	 * named "AB" does not match a deleted folder "A".
	 */
	private boolean IsSameFolder(String folder, String folder_del_name) {
		if (folder.equals(folder_del_name)
		|| folder.indexOf(folder_del_name + "%%%KELVIN%%%") == 0)
			return true;
		return false;
	}

	private void DelOneByOne()
	{
		try {
			// ----------------/
			// Delete Folder
			delBackupFolder();
			// ----------------/
			delChkPushEnableSet();

		} catch (RuntimeException e) {
            PelmetraLib.ELog(this, "DelOneByOne()", e);
        } catch (Exception e) {
			PelmetraLib.ELog(this, "DelOneByOne()", e);	
		}
	}

	/**
	 * Backup folders are named by list position, 0 to NormalListNum-1. The selected one is deleted
	 * and every later folder moves down one. For example, deleting 2 of 5 renames 3 to 2 and 4 to
	 * 3.
	 */
	private void delBackupFolder()
	{
		try {
			boolean DoRlnFolder = false;
			for (int i = 0; i < NormalListNum; i++) {

				String path = PelmetraLib.getFolderPath(mContext,"action=EagleEyes")+"/"+i;

				// Ascending order keeps each rename target free, because index i-1 has just been
				// emptied. A failed delete or rename returns early, and the later folders keep
				// their old numbers.
				if (i == normalSelectedIndex) {
					LOG(LL.V, "delete folder["+i+"] => "+path);

					File file = new File(path);
					if (file.isDirectory()) {
						if (!PelmetraLib.deleteDirectory(file)) {
							LOG(LL.E, "Delete Directory STOP!!!");
							return;
						}
					}
					if (SupportMultiDev) {
						int k = GetAllDeviceIndexByNormalIndex(i);
						LOG("DeviceList.java -> delBackupFolder -> delete folder -> k = " + k + 
							", Title = " + oo[k].Title + ", uuid = " + oo[k].uuid + ", uniqueId = " + oo[k].uniqueId);
						myDB.DelSubUUID(oo[k].uniqueId);
    				}
					DoRlnFolder = true;

				} else if (DoRlnFolder) {
					LOG(LL.V, "rename folder ["+i+"] => ["+(i-1)+"] => "+path);

					String renameFolder = PelmetraLib.getFolderPath(mContext,"action=EagleEyes")+"/"+(i-1);
					File file = new File(path);
					File renameFile=new File(renameFolder);
					if (file.isDirectory()) {
						if (!file.renameTo(renameFile)) {
							LOG(LL.E, "Rename Directory ["+i+"] => ["+(i-1)+"] STOP!!!");
							return;
						}
					}
				}
			}
		} catch (RuntimeException e) {
            PelmetraLib.ELog(this, "delBackupFolder()", e);
        } catch (Exception e) {
			PelmetraLib.ELog(this, "delBackupFolder()", e);	
		}
	}

	private void delDeviceList()
	{
		try {
			// update pref_device_list from tmp buffer
			pref_device_list = tmp_pref_device_list;
			setPrefDeviceList();
			// -----------------------/

			PelmetraLib.showToast(mContext, R.string.DevDelOk);
			// ----------------------------------------/

			if (!"".equals(pref_device_list))
				loadDevList();
			else if (HasCloudDevice)
				loadDevList();
			else {
				// The list is empty and there are no cloud devices, so the activity restarts
				// itself instead of reloading.
				IsHomeKey = false;
				Intent intent = new Intent(this, DeviceList.class);
				startActivity(intent);
				finish();
			}

		} catch (RuntimeException e) {
            PelmetraLib.ELog(this, "delDeviceList()", e);
        } catch (Exception e) {
			PelmetraLib.ELog(this, "delDeviceList()", e);	
		}
	}

	private void delChkPushEnableSet()
	{
		try {
			if (DevRegPelmetra[normalSelectedIndex].equals("1")) {
				oldMAC = oo[editSelectedIndex].MAC;
				PushRemoveDB();
			}
			// --------------------------------------/

			showDevRegPelmetra();

			// Removes the entry at normalSelectedIndex and shifts the rest down one. The array
			// length stays the same, and the freed last slot is set to "0".
			String[] regArray = new String[DevRegPelmetra.length];
			int j = 0;
			for (int i = 0; i < DevRegPelmetra.length; i++) {
				if (i != normalSelectedIndex) regArray[j++] = DevRegPelmetra[i];
			}
			// j reaches length-1 only when normalSelectedIndex lies inside the array; otherwise
			// this write throws.
			regArray[j] = "0"; // for new Add
			DevRegPelmetra = regArray;

			showDevRegPelmetra();

			Push_Prefs.setRegPelmetra(mContext, DevRegPelmetra);

		}  catch (RuntimeException e) {
            PelmetraLib.ELog(this, "delChkPushEnableSet()", e);
        } catch (Exception e) {
			PelmetraLib.ELog(this, "delChkPushEnableSet()", e);	
		}
	}

	/**
	 * =============================================================================
	 * Show Playback
	 * =============================================================================
	 */
	private void GotoPlaybackTimerbar() {
		int _editSelectedIndex = editSelectedIndex;

		nattLineDrop = "";
		nattRemainingTime = 999;

		// Independent devices never use no-calendar mode.
		PlaybackList.NoCalendarMode = no.IsIndep ? false : PelmetraLib.isOldMpeg4Dvr("MP4DVR", no.ProductIdMinor);

		IsHomeKey = false;
		if (DeviceList.HD_MODE) {
			PelmetraLib.setLiveOO(no);

			PlaybackHd.fromPushLog = false;
			PlaybackHd.VideoChannel = 1;
			// Subtracting the cloud entries turns the oo index into an index among local devices.
			PlaybackHd.SelectedIndex = _editSelectedIndex-GetCloudNumOf(_editSelectedIndex);
			PlaybackHd.IsCGIPB = (no.IsIPCam == false && (no.DownloadMethod == 1 || no.DownloadMethod == 3)) ? true : false;

			Intent intent = new Intent(this, PlaybackHd.class);
			startActivity(intent);

		} else if (PlaybackList.NoCalendarMode) {

			PlaybackList.SelectedIndex = _editSelectedIndex-GetCloudNumOf(_editSelectedIndex);
			PlaybackList.strResult = "0" + "\n" + "OK" + "\n";
			PlaybackList.o = no;
			Intent intent = new Intent(this, PlaybackList.class);
			startActivity(intent);

		} else {
			PlaybackCalendar.o = no;
			PlaybackCalendar.VideoChannel = 1;
			PlaybackCalendar.SelectedIndex = _editSelectedIndex-GetCloudNumOf(_editSelectedIndex);
			PlaybackCalendar.IsCGIPB = (no.IsIPCam == false && (no.DownloadMethod == 1 || no.DownloadMethod == 3)) ? true : false;
			if (EagleEyes.IsOemUoi && no.VideoChNum >= 8) {
				// 8 to 15 channels give 9, and 16 or more give 16.
				PlaybackCalendar.rtspPbCutBase = (no.VideoChNum >= 16) ? 16 : 9;
			} else if (no.IsSupportRtspPlayback) {  // Split base by channel count, 1 when no match.
				// Channel counts not listed fall back to 1, for example 3 or 10.
				if (no.VideoChNum == 2 || no.VideoChNum == 4)
					PlaybackCalendar.rtspPbCutBase = 4;
				else if (no.VideoChNum == 6)
					PlaybackCalendar.rtspPbCutBase = 6;
				else if (no.VideoChNum == 8 || no.VideoChNum == 9)
					PlaybackCalendar.rtspPbCutBase = 9;
				else if (no.VideoChNum == 12)
					PlaybackCalendar.rtspPbCutBase = 12;
				else if (no.VideoChNum >= 16)
					PlaybackCalendar.rtspPbCutBase = 16;
				else
					PlaybackCalendar.rtspPbCutBase = 1;
			} else {
				// 6 or more channels give 6; fewer give 4.
				PlaybackCalendar.rtspPbCutBase = (no.VideoChNum >= 6) ? 6 : 4;
			}

			Intent intent = new Intent(this, PlaybackCalendar.class);
			startActivity(intent);
		}
	}
	
	private String getPrefHttpTokenID() {
		try {
    		String v = settings.getString("HTTP_CONN_ALIVE", null);
    		// The token is returned only when HTTP_CONN_ALIVE is exactly "true". Otherwise, and on
    		// any exception, the result is null.
    		return (v != null && v.equals("true")) ?
        	 	settings.getString("HTTP_TOKEN_ID", null) : null;
		}catch (Exception e) {
			PelmetraLib.ELog(this, "getPrefHttpTokenID()", e);	
			return null;
		}
	}

	private boolean[] PrefListChecked;

	/**
	 * PrefListChecked has one slot per stored row, at row index minus 1. ExportChecked is indexed
	 * by non-cloud entries only.
	 */
	private void getPrefListChecked()
	{
        int j = 0, k = 0, m = 0, len = 0;
		String pname = "";
		String[] row = pref_device_list.split("###KELVIN###");
		PrefListChecked = new boolean[row.length-1];

		if (GroupKey == 0) {

			for (int i = 0; i < oo.length; i++) {
				if (oo[i].IsCloud) continue;
				if (oo[i].IsFolder==false) {
					if (ExportChecked[k++])
						PrefListChecked[i-GetCloudNumOf(i)] = true;
				}
			}

		} else if (GroupKey == 1) {

			for (int i = 0; i < oo.length; i++) {
				if (oo[i].IsCloud) continue;
				if (ExportChecked[k++]) {
					if (oo[i].IsFolder) {    // checked folder: mark all its devices
						pname = oo[i].Folder
								+(oo[i].Folder.equals("") ? "" : "%%%KELVIN%%%")
								+oo[i].Title;
						for (j = 1; j < row.length; j++) {
		                	String[] ele = row[j].split("@@@KELVIN@@@");
							if (ele.length > 13 && IsSameFolder(ele[13], pname))
								PrefListChecked[j-1] = true;
						}

					} else {               // checked device: mark the k-th device of its folder
						for (j = 1, m = 0; j < row.length; j++) {
						    String[] ele = row[j].split("@@@KELVIN@@@");
                            len = ele.length;
    	                    if ((len <= 13 && oo[i].Folder.equals("")
    	                		|| len > 13 && oo[i].Folder.equals(ele[13])) && ++m == k) {
                                PrefListChecked[j-1] = true;
                                break;
                            }
					    }
                    }
				}
			}
		}
	}

	private void getPrefDeviceList() {
		try {
			pref_device_list = settings.getString("PELMETRA_DEVICE_BY_KELVIN","");

		}catch (Exception e) {
			PelmetraLib.ELog(this, "getPrefDeviceList()", e);	
		}
	}
	
	/**
	 * commit() writes synchronously, so the list is stored before loadDevList reads it.
	 */
	private void setPrefDeviceList() {
		try {
			settings.edit().putString("PELMETRA_DEVICE_BY_KELVIN", pref_device_list).commit();

		}catch (Exception e) {
			PelmetraLib.ELog(this, "setPrefDeviceList()", e);	
		}
	}

	private String oldMAC=null;
//----------------/

	private void updBtnStatus(int pose) {
		try {		
			if (pose != 2 && enEditFlag) {
				enEditFlag = false;
				setDeviceEdit();
			}
			if (pose != 3 && enPlaybackFlag) {
				enPlaybackFlag = false;
				setDevicePlayback();
			}
			if (pose != 4 && enPushStatusFlag) {
				enPushStatusFlag = false;
				setDevicePushStatus();
			}
			if (SupportSettings && SettingsPanelShow) clickEagleEyesSettings();

		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "updBtnStatus()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "updBtnStatus()", e);
		}
	}

	/**
	 *  Refresh device list
	 */

	Handler RefreshHandler;

    private void prepareRefreshSpace()
    {
        try {
            LinearLayout l = new LinearLayout(this);
            l.setOrientation(LinearLayout.HORIZONTAL);

        	LinearLayout.LayoutParams lParams = createParam(WC, sc(180));
            lParams.setMargins(sc(5), sc(5), sc(5), sc(5));
            lParams.gravity = Gravity.CENTER_HORIZONTAL;

            ivDropIcon = new ImageView(this);
            ivDropIcon.setImageResource(R.drawable.ic_pulltorefresh_arrow);
            ivDropIcon.setVisibility((HasEzLogin || hasArmDevice ? View.VISIBLE : View.GONE));

            LinearLayout.LayoutParams lParamsI = createParam(WC, WC);
            lParamsI.gravity = Gravity.BOTTOM;
            lParamsI.rightMargin = sc(20);

            l.addView(ivDropIcon, lParamsI);

            pbLoading = new ProgressBar(this);
            pbLoading.setVisibility(View.GONE);

            LinearLayout.LayoutParams lParamsP = createParam(sc(24), sc(24));
            lParamsP.gravity = Gravity.BOTTOM;
            lParamsP.bottomMargin = sc(5);
            lParamsP.rightMargin = sc(10);

            l.addView(pbLoading, lParamsP);

            tvDropText = new TextView(this);
            tvDropText.setTextColor(getResources().getColor(R.color.title_text));
            tvDropText.setTextSize(18);
            tvDropText.setText(R.string.txtPullDownToRefresh);
            tvDropText.setSingleLine(true);
            tvDropText.setVisibility((HasEzLogin || hasArmDevice ? View.VISIBLE : View.GONE));

            LinearLayout.LayoutParams lParamsT = createParam(WC, WC);
            lParamsT.setMargins(0, 0, 0, sc(3));
            lParamsT.gravity = Gravity.BOTTOM;

            l.addView(tvDropText, lParamsT);

            llContentList.addView(l, lParams);

            setContentListPadding(0);

            ImageView divider = new ImageView(this);
            divider.setBackgroundResource(R.drawable.device_item_divider);
            llContentList.addView(divider, F_DIVIDER);

		} catch (Exception e) {
            LOG(LL.E, "prepareRefreshSpace e=" + e.toString());
            e.printStackTrace();
        }
    }

	private void PullDownToRefresh()
	{
		ivDropIcon.clearAnimation();
		ivDropIcon.setVisibility(View.GONE);
		pbLoading.setVisibility(View.VISIBLE);
        tvDropText.setText(R.string.loading);
		// The padding keeps the spinner row in view while the refresh message waits 600 ms.
		setContentListPadding(sc(48));

		RefreshHandler.sendEmptyMessageDelayed(0,600);
	}

	private void clickPbBtnItem(int i) {
        LiveOO cloo = PelmetraLib.getLiveOO_clone(oo[i]);
		// This is true when the MAC is empty or isPelmetraLiteIPCFlag is set.
		if ((cloo.MAC.equals("") && !cloo.isPelmetraLiteIPCFlag) || cloo.isPelmetraLiteIPCFlag)
		{
            StartTryLiteIPCLogin(cloo, i);

		} else {
			clickPbBtnItem2(i);
		}
	}

}

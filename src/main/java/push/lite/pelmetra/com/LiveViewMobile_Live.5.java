package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelmetra.main.EagleEyes;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC {
	
	private LiveViewMobile parent;
	private LiveOO o = new LiveOO();
	
	private Context mContext;
	
	String oemLogoPath, oemChecksum;
	private ImageView ivOemLogo;
	
	private StatusTask statusTask;
	private CifTask ciftask;
	private DeviceTask deviceTask;
	private UpdatePasswordTask updatePasswordTask;
	private GetAccountListTask getAccountListTask;
	private DeleteAdminTask deleteAdminTask;
	
	private GetPresetTask getPresetTask;
	private SetQualityTask setQualityTask;
	
	private DownloadLogoImageTask downloadLogoImageTask;
	private DownloadZipTask downloadZipTask;
	
	private AlertDialog DefaultAccDialog, DefaultAccModifyDialog;
	private EditText default_acc_user, default_acc_pass, default_acc_conf;
	private String tmpResult;
	
	private boolean GotLoginInfo = false;
	
	private String myPID = "", HA_Version, HA_Path;
		
	private Handler handlerdelayCheckOtherCgiTask;
	
	private boolean IsALive = true;
	private boolean DoOtherCgiTaskFlag = true;
	public boolean LoginOkFlag;
	private boolean EverLoginOkFlag;
		
	private void showDefaultAccDialog() {
		if (parent.isDestroyed()) return;
		View v = parent.getLayoutInflater().inflate(R.layout.default_account_ask, null);
		DefaultAccDialog = PelmetraLib.NewAlertDialogBuilder(parent).create();
		DefaultAccDialog.setView(v, 0, 0, 0, 0);
		DefaultAccDialog.setCancelable(false);      //不把返回鍵當取消按鈕
		DefaultAccDialog.setCanceledOnTouchOutside(false); //點空白不會dismiss dialog
		DefaultAccDialog.show();
		
		Button button;
		button = (Button) v.findViewById(R.id.btnPositive);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DefaultAccDialog != null) try { DefaultAccDialog.dismiss(); } catch (IllegalArgumentException e) { }
				showModifyDefaultAccDialog();
			}});
		
		button = (Button) v.findViewById(R.id.btnNeutral);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DefaultAccDialog != null) try { DefaultAccDialog.dismiss(); } catch (IllegalArgumentException e) { }
				ParseLogin(tmpResult, false, true);
			}});
		
		button = (Button) v.findViewById(R.id.btnNegative);
		button.setVisibility(View.GONE);
	}
	
	private void showHddBroken(String data) {
		try {
			String title = parent.getString(R.string.alert);
			
			// drop a trailing "&" separator
			if(data.substring(data.length()- 1 ).equals("&")){
		    	data = data.substring(0, data.length()- 1);
		    }
			
			String hddData = data.replace("&", ", ");
			
			String body = String.format(parent.getString(R.string.errHddBroken), hddData);
			
			PelmetraLib.showAlarmDialog(parent, title, body);
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	private void checkHddStatus(String vResult) {
		final String KEY = "Ready";
		int idx = vResult.indexOf(KEY);
		
		if (idx < 0) {
			PelmetraLib.NewAlertDialogBuilder(parent)
				.setTitle(R.string.alert)
				.setMessage(R.string.errHddClear)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						o.IsHddClearing = true;
						DeviceList.LiveUpdateItemStatus = true;
						finish();
					}
				})
				.show();
		}
	}
	
	private void showModifyDefaultAccDialog() {
		View v = parent.getLayoutInflater().inflate(R.layout.default_account_modify, null);
		DefaultAccModifyDialog = PelmetraLib.NewAlertDialogBuilder(parent).create();
		DefaultAccModifyDialog.setView(v, 0, 0, 0, 0);
		DefaultAccModifyDialog.setCancelable(false);      //不把返回鍵當取消按鈕
		DefaultAccModifyDialog.setCanceledOnTouchOutside(false); //點空白不會dismiss dialog
		DefaultAccModifyDialog.show();
		
		default_acc_user = (EditText) v.findViewById(R.id.default_acc_user);
		default_acc_pass = (EditText) v.findViewById(R.id.default_acc_pass);
		default_acc_conf = (EditText) v.findViewById(R.id.default_acc_conf);
		
		default_acc_user.setText("admin");
		default_acc_user.setSelectAllOnFocus(true);
		if (!o.isEncryptAuthFlag) {
			default_acc_user.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String str = s.toString();
					if(!str.equals("")) {
						if(PelmetraLib.isUserNameInvalid(str)) {
							String filterChar = str.substring(start, start+count);
							String filterStr = str.replace(filterChar, "");
							LOG("InvalidString -> str = " + str + ", start = " + start + ", before = " + before + ", count = " + count + ", filterChar = " + filterChar + ", filterStr = " + filterStr);
							default_acc_user.getText().clear();
							default_acc_user.append(filterStr);
							default_acc_user.setSelection(start);
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
		
			default_acc_pass.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String str = s.toString();
					if(!str.equals("")) {
						if(PelmetraLib.isUserNameInvalid(str)) {
							String filterChar = str.substring(start, start+count);
							String filterStr = str.replace(filterChar, "");
							LOG("InvalidString -> str = " + str + ", start = " + start + ", before = " + before + ", count = " + count + ", filterChar = " + filterChar + ", filterStr = " + filterStr);
							default_acc_pass.setText(filterStr);
							default_acc_pass.setSelection(start);
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
		
			default_acc_conf.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String str = s.toString();
					if(!str.equals("")) {
						if(PelmetraLib.isUserNameInvalid(str)) {
							String filterChar = str.substring(start, start+count);
							String filterStr = str.replace(filterChar, "");
							LOG("InvalidString -> str = " + str + ", start = " + start + ", before = " + before + ", count = " + count + ", filterChar = " + filterChar + ", filterStr = " + filterStr);
							default_acc_conf.setText(filterStr);
							default_acc_conf.setSelection(start);
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
		}
		
		Button button;
		button = (Button) v.findViewById(R.id.btnCancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (o.isEncryptAuthFlag) {
					if (DefaultAccModifyDialog != null) try { DefaultAccModifyDialog.dismiss(); } catch (IllegalArgumentException e) { }
					finish();
				} else {
					nextDefaultAcc(true, false);
				}
			}});
		
		button = (Button) v.findViewById(R.id.btnModify);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkDefaultAccInput()) {
					changeDefaultAcc();
				}
			}});
		
		if (o.isEncryptAuthFlag) {
			default_acc_user.setText("");
			
			TextView tvTipAccountRegular = (TextView) v.findViewById(R.id.tvTipAccountRegular);
			tvTipAccountRegular.setText("*" + parent.getString(R.string.msg_account_regular));
			
			TextView tvTipPasswordRegular = (TextView) v.findViewById(R.id.tvTipPasswordRegular);
			tvTipPasswordRegular.setText("*" + parent.getString(R.string.msg_password_regular));
			
			TextView tvTipSpecialChar = (TextView) v.findViewById(R.id.tvTipSpecialChar);
			tvTipSpecialChar.setText("*" + parent.getString(R.string.special_char) + ": .,_~!@$%^[]*+=()");
			
			LinearLayout ll_msg_regular = (LinearLayout) v.findViewById(R.id.ll_msg_regular);
			ll_msg_regular.setVisibility(View.VISIBLE);
		}
	}
	
	private void changeDefaultAcc() {
		DefaultAccModifyDialog.hide();

	    @SuppressWarnings("static-access")
		InputMethodManager imm = (InputMethodManager) parent.getSystemService(parent.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(default_acc_conf.getWindowToken(), 0);
	    
	    String user = default_acc_user.getText().toString();
	    final String pass = default_acc_pass.getText().toString();
	    
	    if (user.equals("admin")) {
			updatePasswordTask = new UpdatePasswordTask();
			PelmetraLib.executeAsyncTask(updatePasswordTask, pass);
	    } else {
	    	getAccountListTask = new GetAccountListTask();
			PelmetraLib.executeAsyncTask(getAccountListTask, user, pass);
	    }
	}
	
	private void okDefaultAcc(String user, String pass) {
		deleteAdminTask = new DeleteAdminTask();
		PelmetraLib.executeAsyncTask(deleteAdminTask, user, pass);
		o.Username = user;
		o.Password = pass;
		o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
		// 1: user name, 2: password
		PelmetraLib.UpdateDeviceDataPref(parent, o, 1, user);
		PelmetraLib.UpdateDeviceDataPref(parent, o, 2, pass);
		nextDefaultAcc(true, true);
	}
	
	private void nextDefaultAcc(boolean flagSuccess, boolean showToast) {
		if (flagSuccess) {
			if (showToast) {
				PelmetraLib.showToast(parent, R.string.modifyOk);
			}
			if (DefaultAccModifyDialog != null) try { DefaultAccModifyDialog.dismiss();	} catch (IllegalArgumentException e) { }
			ParseLogin(tmpResult, false, true);
		} else {
			if (showToast) {
				PelmetraLib.showToast(parent, R.string.modifyFail);
			}
			DefaultAccModifyDialog.show();
		}
	}
	
	private boolean checkDefaultAccInput() {
		String user = default_acc_user.getText().toString();
		if (o.isEncryptAuthFlag) {
			if ( user.equals("") ||
				 PelmetraLib.isRegexInvalid(user, "^[a-zA-Z0-9.,_~!@$%^\\[\\]*+=()]{6,}$") ) {
				PelmetraLib.showToast(parent, R.string.devUserBad);
				default_acc_user.requestFocus();
				return false;
			}
		} else {
			if ( user.equals("") ||
				 PelmetraLib.isUserNameInvalid(user) ) {
				 PelmetraLib.showToast(parent, R.string.devUserBad);
				 default_acc_user.requestFocus();
				return false;
			 }
		}
		
		String pass = default_acc_pass.getText().toString();
		if (o.isEncryptAuthFlag) {
			if ( pass.equals("") || 
				 PelmetraLib.isRegexInvalid(pass, "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[.,_~!@$%^\\[\\]*+=()])[a-zA-Z0-9.,_~!@$%^\\[\\]*+=()]{6,}$") ) {
				PelmetraLib.showToast(parent, R.string.devPassBad);
				default_acc_pass.requestFocus();
				return false;
			}
		} else {
			if( pass.equals("") ||
				PelmetraLib.isUserNameInvalid(pass) ||
			    pass.equals(user) && pass.equals("admin") ) {
				PelmetraLib.showToast(parent, R.string.devPassBad);
				default_acc_pass.requestFocus();
				return false;
			}
		}
		
		String conf = default_acc_conf.getText().toString();
		if (!conf.equals(pass)) {
			PelmetraLib.showToast(parent, R.string.devPassConfBad);
			default_acc_conf.requestFocus();
			return false;
		}
		
		return true;
	}
	
	private void showOldMpeg4Dvr() {
		o.IsOldMpeg4Dvr = true;
		o.VideoFormat = "mpeg4";
		o.VideoChNum = PelmetraLib.getOldDvrCH(myPID);
		o.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID);
		o.BBarBtnDispArr = BBarBtnDispArr_OldMpeg4;
		
		o.IsDVR = true;
		
		ciftask = new CifTask();
		PelmetraLib.executeAsyncTask(ciftask, "CIF", "MPEG4");
		
		deviceTask = new DeviceTask();
		PelmetraLib.executeAsyncTask(deviceTask, 0);
	}
	
	public void UpdateCapability() {
		Log.e("AAA", "UpdateCapability()........... ");
		
		UpdateCapabilityTask updateCapabilityTask = new UpdateCapabilityTask();
		PelmetraLib.executeAsyncTask(updateCapabilityTask, 0);
	}
	
	private void getCapOk() {
		if (o.IsDVR) {
			o.CanGoPreset1 = true;
			o.CanGoPreset2 = true;
			o.CanGoPreset3 = true;
			o.CanGoPreset4 = true;
			o.CanGoPreset5 = true;
			o.CanGoPreset6 = true;
		}

		if (o.IsNvrBox && o.SuperFlag) {
			// get CH1 & CH2 status
			Log.v("KKK", "Get Nvr CH..........");
			GetNvrBoxFreeChTask getNvrBoxFreeChTask = new GetNvrBoxFreeChTask();
			PelmetraLib.executeAsyncTask(getNvrBoxFreeChTask, 0);
		} else {
			gotoLive();  // next step
		}
	}
	
	/**
	 * device ch button (NVR Box)
	 */
	public void showDeviceChBtn(String CHList) {
			try {
				String[] chIDs = CHList.split(",");

				parent.iNvrBoxMode = new int[o.VideoChNum];  //1: last free ch, 2: add ch

				boolean BtnX = false;
				for (int i=0;i<chIDs.length;i++) {
					if (chIDs[i].equals("CH1")) {
						if (BtnX) {
							parent.iNvrBoxMode[0] = 2;  // Add CH
						} else {
							parent.iNvrBoxMode[0] = 1;  // Last Free CH
						}
						BtnX = true;
					} else if (chIDs[i].equals("CH2")) {
						if (BtnX) {
							parent.iNvrBoxMode[1] = 2;  // Add CH
						} else {
							parent.iNvrBoxMode[1] = 1;  // Last Free CH
						}
						BtnX = true;
					}
				}
			} catch (Exception e) { e.printStackTrace(); }
	}
	
	private void gotoLive() {
		if (o.IsDVR && !o.IsVideoServer) {
			afterGotLoginInfo();
		} else {
			afterGotLoginInfo();
		}
	}
	
	private void gotoLive787() {
		if (IsALive) {
			LOG(LL.I, "gotoLive787() o.Title="+o.Title+", o.URI="+o.URI);
			PelmetraLib.NewAlertDialogBuilder(parent)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.alert)
				.setMessage(String.format(parent.getString(R.string.msg_not_support_mjpeg), parent.getString(R.string.app_name)))
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setPositiveButton(R.string.Email, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String Email = parent.getString(R.string.Email);
						String version = (EagleEyes.IsPlusVersion ? "(Plus)" : "(Lite)");
						String subject = "Get special EagleEyes" + version + " version";
						String body = subject;
						PelmetraLib.SendEmail(parent, Email, "app.support@vendor.example", subject, body);
						finish();
					}
				})
				.show();
		}
	}
	
	private void CheckOemLogo(String vResult) {
		try {
			LOG(LL.V, "OEM LOGO => " + vResult);
			oemLogoPath = vResult.split(",")[0];
			oemChecksum = vResult.split(",")[1];
			String logoFolder = PelmetraLib.getFolderPath(mContext, "action=.logo&uniqueId=" + o.uniqueId);
			if (!isInsideFolder(logoFolder, oemLogoPath)) {
				LOG(LL.W, "OEM LOGO path rejected => " + oemLogoPath);
				return;
			}
			if (!IsHaveLogoImage()) {
				LOG(LL.V, "OEM LOGO Download!!!");
				downloadLogoImageTask = new DownloadLogoImageTask();
				PelmetraLib.executeAsyncTask(downloadLogoImageTask, "");
			}
		} catch (Exception e) {e.printStackTrace(); }
	}
	
	private void ShowOemLogo() {
		try {
			String fullPath = PelmetraLib.getFolderPath(mContext, "action=.logo&uniqueId=" + o.uniqueId);
			String img_path = fullPath + "/logo.png";
			File file = new File(img_path);
			
			if (file.exists()) {
				Bitmap LogoImage = BitmapFactory.decodeFile(file.getAbsolutePath());
			
				ivOemLogo = (ImageView) parent.findViewById(R.id.ivOemLogo);
				ivOemLogo.setImageBitmap(LogoImage);
				ivOemLogo.setVisibility(View.VISIBLE);
				LOG(LL.V, "Show LOGO!!!");
			}
		} catch (Exception e) {e.printStackTrace(); }
	}
	
	private boolean IsHaveLogoImage() {
		try {
			String fullPath = PelmetraLib.getFolderPath(mContext, "action=.logo&uniqueId=" + o.uniqueId + "&createFolder=true");
			File logoFile = new File(fullPath + "/" + oemLogoPath);
			if (logoFile.exists()) {
				File sumFile = new File(fullPath + "/check.sum");
				if (sumFile.exists()) {
					String str;
					StringBuilder buf = new StringBuilder();
					BufferedReader in = new BufferedReader(new FileReader(sumFile));
					while((str = in.readLine()) != null) {
						buf.append(str);
					}
					in.close();
					LOG(LL.V, "in checksum file text = " + buf);
					if ( oemChecksum.equals(buf.toString()) ) {
						return true;
					}
				}
			}
		} catch (Exception e) {e.printStackTrace(); }
		return false;
	}
	
	private void CheckHaFolderReady(String vResult) {
		try {
			HA_Version = PelmetraLib.getCgiVal(vResult, "HA.Version=");
			String Alignment = PelmetraLib.getCgiVal(vResult, "HA.MainHtml.Alignment=");
			
			parent.mHA = new HAOO();
			parent.mHA.HA_Enable = true;
			parent.mHA.HA_Version = HA_Version;
			parent.mHA.HA_Path = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId=" + o.uniqueId) + "/" + HA_Version + "/ha/index.htm";
			parent.mHA.Alignment = Alignment;
			LOG(LL.V, "HA_Version = " + parent.mHA.HA_Version);
			if (HA_Version != null && !HA_Version.equals("") &&
				isInsideFolder(PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId=" + o.uniqueId), HA_Version) &&
				!IsHaveHaFolder(HA_Version)) {
				HA_Path = PelmetraLib.getCgiVal(vResult, "HA.MainHtml.DownloadPath=");
				downloadZipTask = new DownloadZipTask();
				PelmetraLib.executeAsyncTask(downloadZipTask, "");
				return;
			}
		} catch (Exception e) {
			PelmetraLib.ELog(parent, "CheckHaFolderReady()", e);
		}
		getCapOk();
	}
	
	private static boolean isInsideFolder(String base, String name) {
		try {
			File dir = new File(base).getCanonicalFile();
			File target = new File(dir, name).getCanonicalFile();
			return target.getPath().startsWith(dir.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private boolean IsHaveHaFolder(String version) {
		String fullPath = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId=" + o.uniqueId + "&createFolder=true") + "/" + version;
		
		File file = new File(fullPath);
		
		if (file.exists()) {
			if (file.isDirectory()) {
				String[] children = file.list();
				if (children.length > 0) {
					return true;
				}
			}
		} else {
			file.mkdir();
		}
		return false;
	}
	
	private void checkOtherCgiTask() {
		DoOtherCgiTaskFlag = false;
		if ( !o.isPelmetraLiteIPCFlag &&
			 ( o.IsHybrid && (o.SubStreamResolution.equals("CIF") ||
				              o.SubStreamResolution.equals("4CIF")) ||
			   !o.IsIndep && !o.IsOldMpeg4Dvr ) ) {
			handlerdelayCheckOtherCgiTask.sendEmptyMessage(0);
		}
	}
	
	private void delayCheckOtherCgiTask() {
		if (EverLoginOkFlag && !LoginOkFlag) {
			LOG(LL.W, "delayCheckOtherCgiTask() but login NOT!");
			return;
		}
		
		if (!GotLoginInfo) {
			LOG(LL.W, "wait for GotLoginInfo...");
			if (!parent.isDestroyed()) {
				handlerdelayCheckOtherCgiTask.sendEmptyMessage(0);
			}
			return;
		}
		
		if (!o.GuestFlag) {
			setQualityTask = new SetQualityTask();
			PelmetraLib.executeAsyncTask(setQualityTask, 0);
		}
		
		if (!o.IsDVR && o.SupportPreset) {
			getPresetTask = new GetPresetTask();
			PelmetraLib.executeAsyncTask(getPresetTask, 0);
		} else if (o.myLED || o.myAlarmOut) {
			statusTask = new StatusTask();
			PelmetraLib.executeAsyncTask(statusTask, 0);
		}
	}
	
	private class DeleteAdminTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String ... param) { 
			String vResult = null;
			try {
				String LoginAuth = Base64Coder.encodeString(param[0] + ":" + param[1]);
				
				String uri = "http://"+o.URI+"/cgi-bin/supervisor/PwdGrp.cgi?action=del&user=admin";
				LOG(LL.V, "DeleteAdminTask uri=" + uri);
				vResult = PelmetraLib.GetHttpResponse(uri, LoginAuth, o);
			} catch (Exception e) { }
			return vResult;
		}
		
		@Override
		protected void onPostExecute(String vResult) {
			LOG(LL.I, "DeleteAdminTask onPostExecute => " + vResult);
		}
	}
}

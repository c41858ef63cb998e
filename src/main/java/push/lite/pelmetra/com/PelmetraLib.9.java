package push.lite.pelmetra.com;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.pelmetra.playback.BitmapCacheInfo;
import com.pelmetra.playback.BitmapCacheManager;
import com.pelmetra.widget.EasyPermissions;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PelmetraLib implements TypeDefine, TypeDefineAVC {

	/**
	 * Evaluated once, when the class loads.
	 */
	public static boolean SDK_API_33 = Build.VERSION.SDK_INT >= 33;

	/**
	 * Null or an out-of-range index returns the same array. Otherwise it returns a new array one
	 * shorter.
	 */
	public static boolean[] removeElement(boolean[] inputArray, int index) {
		if (inputArray == null || index < 0 || index >= inputArray.length) {
			return inputArray;
		}
		boolean[] newArray = new boolean[inputArray.length - 1];
		for (int i = 0, j = 0; i < inputArray.length; i++) {
			if (i != index) {
				newArray[j++] = inputArray[i];
			}
		}
		return newArray;
	}
	public static String filterOverheadDoorNameRule(String chTitle) {
		return chTitle.replace("&", "").replace("<", "").replace(">", "");
	}
	public static boolean isOverheadDoorNameInvalid(String chTitle) {
		Pattern pattern = Pattern.compile("^[^\\&\\<\\>]+$");
		Matcher matcher = pattern.matcher(chTitle);
		if (matcher.matches()) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * An empty string also counts as invalid, since the pattern needs at least one character.
	 */
	public static boolean isChTitleInvalid(String chTitle) {
		Pattern pattern = Pattern.compile("^[^\\&\\<\\>]+$");
		Matcher matcher = pattern.matcher(chTitle);
		if (matcher.matches()) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Stripping can leave an empty title, which isChTitleInvalid still rejects.
	 */
	public static String filterChTitleRule(String chTitle) {
		return chTitle.replace("&", "").replace("<", "").replace(">", "");
	}
	/**
	 * The separator is appended after every line, including the last. Text is read in the platform
	 * default charset. On a read failure, whatever was read so far is returned.
	 */
	public static String getStringFromAssetsFile(String strFileName, Context context, String line_separator) {
		StringBuilder stringBuilder = new StringBuilder();
		InputStream inputStream = null;
		BufferedReader reader = null;
		InputStreamReader inputStreamReader = null;
		try {
			inputStream = context.getResources().getAssets().open(strFileName);
			inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line + line_separator);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
		return stringBuilder.toString();
	}
	/**
	 * Each comma entry must be "type-index-subOsd". An entry with fewer than three dash parts
	 * throws, and the list collected so far is returned. A key other than "value" or "stringEn"
	 * yields an empty list.
	 */
	public static ArrayList<String> getAIPbListEvent(String aiTypeList, String key) {
		ArrayList<String> tmpArrAIType = new ArrayList<String>();
		try {
			if (!aiTypeList.equals("")) {
				String[] tmpStrArrAIbooltypeList = aiTypeList.split(",");
				for (int i = 0; i < tmpStrArrAIbooltypeList.length; i++) {
					String[] aiBoolTypeSplitByDash = tmpStrArrAIbooltypeList[i].split("-");
					String aiType = aiBoolTypeSplitByDash[0];
					String aiIndex = aiBoolTypeSplitByDash[1];
					String aiSubOSDIndex = aiBoolTypeSplitByDash[2];
					switch (key) {
					case "value":
						tmpArrAIType.add(aiIndex);
						break;
					case "stringEn":
						tmpArrAIType.add(aiType);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return tmpArrAIType;
	}
	public static boolean isChangeTimePickerDialogTheme() {
		String[] models = { "Pixel 6", "Pixel 7", "Pixel 8" };
		ArrayList<String> isContainTimePickerModel = new ArrayList<>(Arrays.asList(models));
		return true;
	}
	/**
	 * Returns 2 when isChangeTimePickerDialogTheme is true, otherwise 1.
	 */
	public static int getTimePickerDialogTheme() {
		int timePickerDialogTheme = 1;
		if (isChangeTimePickerDialogTheme()) {
			timePickerDialogTheme = 2;
		}
		return timePickerDialogTheme;
	}
	public static void setTextViewGravityCenter(TextView textView) {
		// The parent must be a LinearLayout, or the cast throws.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
		params.gravity = Gravity.CENTER;  // center
		textView.setLayoutParams(params);
	}
	public static void setImageViewGravityCenter(ImageView imageView) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		params.gravity = Gravity.CENTER;  // center
		imageView.setLayoutParams(params);
	}
	/**
	 * Compares drawable ConstantState by reference. Drawables loaded from the same resource share
	 * one state. A null argument or an empty ImageView gives false.
	 */
	public static boolean checkImageResource(Context context, ImageView imageView, int resource){
		boolean isSameResource = false;
		if (context != null && imageView != null) {
			if (imageView.getDrawable() != null) {
				Resources resources = context.getResources();
				final Drawable.ConstantState r = resources.getDrawable(resource, context.getTheme()).getConstantState();
				if (imageView.getDrawable().getConstantState() == r) {
					isSameResource = true;
				}
			}
		}
		return isSameResource;
	}
	public static void setPickerDateAndTime(View parentView, int year, int month, int day, int hour, int minutue, int second) {
		DatePicker pickerDate = (DatePicker) parentView.findViewById(R.id.PickerDate);
		// The month argument is 1-based, and DatePicker takes 0-based months.
		pickerDate.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
			}
		});
		// Displayed values must have exactly max - min + 1 entries, and they are set before
		// setValue. The hour value must lie in 0..23, and minute and second in 0..59.
		String[] displayedHours = new String[24];
		String[] displayedValues = new String[60];
		for (int i = 0; i < 24; i++) {
			displayedHours[i] = ((i < 10) ? "0" : "") + i;
		}
		for (int i = 0; i < 60; i++) {
			displayedValues[i] = ((i < 10) ? "0" : "") + i;
		}

		NumberPicker pickerHH  = (NumberPicker) parentView.findViewById(R.id.PickerHH);
		pickerHH.setMinValue(0);
		pickerHH.setMaxValue(23);
		pickerHH.setDisplayedValues(displayedHours);
		pickerHH.setValue(hour);
		pickerHH.setWrapSelectorWheel(true);
		// Blocking descendants stops the inner text field from taking focus and the soft keyboard.
		pickerHH.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		NumberPicker pickerMM  = (NumberPicker) parentView.findViewById(R.id.PickerMM);
		pickerMM.setMinValue(0);
		pickerMM.setMaxValue(59);
		pickerMM.setDisplayedValues(displayedValues);
		pickerMM.setValue(minutue);
		pickerMM.setWrapSelectorWheel(true);
		pickerMM.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		NumberPicker pickerSS  = (NumberPicker) parentView.findViewById(R.id.PickerSS);
		pickerSS.setMinValue(0);
		pickerSS.setMaxValue(59);
		pickerSS.setDisplayedValues(displayedValues);
		pickerSS.setValue(second);
		pickerSS.setWrapSelectorWheel(true);
		pickerSS.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}
	/**
	 * Each page spans deviceType channels, so end - start == deviceType. For example, type 9 with
	 * code 93 gives 18..27, and type 4 with code 42 gives 4..8. Type 1 gives 0..1 for any code. An
	 * unknown pair gives -1 for both.
	 */
	public static HashMap<String, Integer> getCutPanelDisplayChannel(int deviceType, int channelCode) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		int chStart = -1;
		int chEnd = -1;
		if (deviceType == 1) {
			chStart = 0;
			chEnd = 1;
		} else if (deviceType == 4 && channelCode == 41) {
			chStart = 0;
			chEnd = 4;
		} else if (deviceType == 4 && channelCode == 42) {
			chStart = 4;
			chEnd = 8;
		} else if (deviceType == 4 && channelCode == 43) {
			chStart = 8;
			chEnd = 12;
		} else if (deviceType == 4 && channelCode == 44) {
			chStart = 12;
			chEnd = 16;
		} else if (deviceType == 4 && channelCode == 45) {
			chStart = 16;
			chEnd = 20;
		} else if (deviceType == 4 && channelCode == 46) {
			chStart = 20;
			chEnd = 24;
		} else if (deviceType == 4 && channelCode == 47) {
			chStart = 24;
			chEnd = 28;
		} else if (deviceType == 4 && channelCode == 48) {
			chStart = 28;
			chEnd = 32;
		} else if (deviceType == 4 && channelCode == 49) {
			chStart = 32;
			chEnd = 36;
		} else if (deviceType == 4 && channelCode == 50) {
			chStart = 36;
			chEnd = 40;
		} else if (deviceType == 4 && channelCode == 51) {
			chStart = 40;
			chEnd = 44;
		} else if (deviceType == 4 && channelCode == 52) {
			chStart = 44;
			chEnd = 48;
		} else if (deviceType == 4 && channelCode == 53) {
			chStart = 48;
			chEnd = 52;
		} else if (deviceType == 4 && channelCode == 54) {
			chStart = 52;
			chEnd = 56;
		} else if (deviceType == 4 && channelCode == 55) {
			chStart = 56;
			chEnd = 60;
		} else if (deviceType == 4 && channelCode == 56) {
			chStart = 60;
			chEnd = 64;
		} else if (deviceType == 6 && channelCode == 61) {
			chStart = 0;
			chEnd = 6;
		} else if (deviceType == 6 && channelCode == 62) {
			chStart = 6;
			chEnd = 12;
		} else if (deviceType == 6 && channelCode == 63) {
			chStart = 12;
			chEnd = 18;
		} else if (deviceType == 6 && channelCode == 64) {
			chStart = 18;
			chEnd = 24;
		} else if (deviceType == 6 && channelCode == 65) {
			chStart = 24;
			chEnd = 30;
		} else if (deviceType == 6 && channelCode == 66) {
			chStart = 30;
			chEnd = 36;
		} else if (deviceType == 6 && channelCode == 67) {
			chStart = 36;
			chEnd = 42;
		} else if (deviceType == 6 && channelCode == 68) {
			chStart = 42;
			chEnd = 48;
		} else if (deviceType == 6 && channelCode == 69) {
			chStart = 48;
			chEnd = 54;
		} else if (deviceType == 6 && channelCode == 70) {
			chStart = 54;
			chEnd = 60;
		} else if (deviceType == 6 && channelCode == 71) {
			chStart = 60;
			chEnd = 66;
		} else if (deviceType == 9 && channelCode == 91) {
			chStart = 0;
			chEnd = 9;
		} else if (deviceType == 9 && channelCode == 92) {
			chStart = 9;
			chEnd = 18;
		} else if (deviceType == 9 && channelCode == 93) {
			chStart = 18;
			chEnd = 27;
		} else if (deviceType == 9 && channelCode == 94) {
			chStart = 27;
			chEnd = 36;
		} else if (deviceType == 9 && channelCode == 95) {
			chStart = 36;
			chEnd = 45;
		} else if (deviceType == 9 && channelCode == 96) {
			chStart = 45;
			chEnd = 54;
		} else if (deviceType == 9 && channelCode == 97) {
			chStart = 54;
			chEnd = 63;
		} else if (deviceType == 9 && channelCode == 98) {
			chStart = 63;
			chEnd = 72;
		} else if (deviceType == 16 && channelCode == 161) {
			chStart = 0;
			chEnd = 16;
		} else if (deviceType == 16 && channelCode == 162) {
			chStart = 16;
			chEnd = 32;
		} else if (deviceType == 16 && channelCode == 163) {
			chStart = 32;
			chEnd = 48;
		} else if (deviceType == 16 && channelCode == 164) {
			chStart = 48;
			chEnd = 64;
		}
		try {
			map.put("start", chStart);
			map.put("end", chEnd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * NVR, IP cam and the lite-IPC flag always support preview. Anything else needs WebServerID
	 * 65534, more than one video channel and a short-name list holding v_indep or v_full_indep. If
	 * the list also holds v_dep_osd or v_dep_no_osd, it further needs DvrNetIndep "true" (or, for
	 * cloud, co.dvr_net_indep "true"). In every branch, v_multistream is also required.
	 */
	public static boolean isSupportLivePreview(LiveOO liveOO) {
		boolean isSupport = true;
		if (liveOO.IsNVR || liveOO.IsIPCam || liveOO.isPelmetraLiteIPCFlag) {
			isSupport = true;
		} else {
			if (liveOO.WebServerID == 65534 && liveOO.VideoChNum > 1) {
				if (!liveOO.ProductShortName.equals("")) {
					String productShortName = liveOO.ProductShortName;
					if (includeProductShortName(productShortName, "v_indep") || includeProductShortName(productShortName, "v_full_indep")) {
						if ((includeProductShortName(productShortName, "v_dep_osd") || includeProductShortName(productShortName, "v_dep_no_osd"))) {
							if (liveOO.DvrNetIndep.equals("true") || (liveOO.IsCloud  && liveOO.co.dvr_net_indep.equals("true"))) {
								if (!includeProductShortName(productShortName, "v_multistream")) {
									isSupport = false;
								}
							} else {
								isSupport = false;
							}
						} else {
							if (!includeProductShortName(productShortName, "v_multistream")) {
								isSupport = false;
							}
						}
					} else {
						isSupport = false;
					}
				}else {
					isSupport = false;
				}
			}else {
				isSupport = false;
			}
		}
		LOG(LL.D, "PelmetraLib", "isSupportLivePreview -> flag = " + isSupport);
		return isSupport;
	}
	/**
	 * Exact, case-insensitive match against comma-separated tokens, without trimming, so in "a, b"
	 * the token is " b" and "b" does not match. An empty list or an empty findValue gives false.
	 */
	public static boolean includeProductShortName(String productShortNameList, String findValue) {
		boolean isInclude = false;
		if (!productShortNameList.equals("") &&  !findValue.equals("")) {
			productShortNameList = productShortNameList.toLowerCase(Locale.getDefault());
			findValue =  findValue.toLowerCase(Locale.getDefault());
			String[] arrProductShortName = productShortNameList.split(",");
			for (int i = 0; i < arrProductShortName.length; i++) {
				if (arrProductShortName[i].equals(findValue)) {
					isInclude = true;
					break;
				}
			}
		}
		return isInclude;
	}
	/**
	 * Makes a single request for this device's uniqueId and channel, and returns the bitmap from
	 * the cache manager's response.
	 */
	public static Bitmap getSnapshotCache(Context context, int channel, LiveOO liveOO) {
		BitmapCacheInfo requestInfo = null;
		BitmapCacheInfo responseInfo = null;
		ArrayList<BitmapCacheInfo> arrCacheInfo = new ArrayList<BitmapCacheInfo>();
		requestInfo = new BitmapCacheInfo();
		requestInfo.uniqueId = liveOO.uniqueId;
		requestInfo.channel = channel;
		requestInfo.isBypassCacheTime = true;
		arrCacheInfo.add(requestInfo);
		BitmapCacheManager bitmapCacheManager = new BitmapCacheManager(context);
		responseInfo = bitmapCacheManager.fetchBitmapCache(arrCacheInfo);
		return responseInfo.bitmap;
	}
	public static int convertDpToPixel(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// For example, 10 dp at density 2.75 is 27.5, which rounds to 28 px.
		return (Integer) Math.round((float) dp * density);
	}
	/**
	 * On API 33 and later this reports true without asking EasyPermissions.
	 */
	public static boolean hasWriteStoragePermission(Context context) {
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (SDK_API_33) {
			return true;
		}
		if (EasyPermissions.hasPermissions(context, perms)) {
			return true;
		}
		return false;
	}
	public static boolean hasNotificationPermissions(Context context) {
		String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
		String[] perms = {NOTIFICATIONS};
		if (EasyPermissions.hasPermissions(context, perms)) {
			return true;
		}
		return false;
	}
	public static void deleteUUIDDuplicateFromPref(Context context) {
		SharedPreferences sharedPref_Acc_Device = context.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
		String devDetailString_PaaS = sharedPref_Acc_Device.getString("PELMETRA_DEVICE_BY_KELVIN", "");
		
		String[] arrDevString_PaaS = devDetailString_PaaS.split("###KELVIN###");
		String[] arrDevDetail = null;
		String tmpStr = "";
		
		int tmpFindIndex = -1;
		// Walks from the last entry down to 1, so piece 0 before the first separator is skipped.
		// An entry is dropped only if field 3 is UUID-shaped and getIndexFromPref reports it at an
		// earlier position. The first occurrence is kept.
		for (int i = arrDevString_PaaS.length-1; i > 0; i--) {
			arrDevDetail = arrDevString_PaaS[i].split("@@@KELVIN@@@");
			tmpFindIndex = getIndexFromPref(context, arrDevDetail[3], 3);
			if (isUuidFormat(arrDevDetail[3]) && tmpFindIndex > -1 && tmpFindIndex < i) {
				LOG(PelmetraLib.LL.D, "PelmetraLib", "deleteUUIDDuplicateFromPref -> delete -> arrDevDetail[AB_IP] ="+ arrDevDetail[3] + ", i = " + i);
			}else {
				LOG(PelmetraLib.LL.D, "PelmetraLib", "deleteUUIDDuplicateFromPref -> add -> arrDevDetail[AB_IP] ="+ arrDevDetail[3] + ", i = " + i);
				if (tmpStr.equals("")) {
					tmpStr = "###KELVIN###" + arrDevString_PaaS[i];
				}else {
					// Prepending while walking backwards keeps the kept entries in their original
					// order.
					tmpStr = "###KELVIN###" + arrDevString_PaaS[i] + tmpStr;
				}
			}
		}
		LOG(PelmetraLib.LL.D, "PelmetraLib", "deleteUUIDDuplicateFromPref -> tmpStr=" + tmpStr);
		// If every entry is dropped, an empty string is stored.
		sharedPref_Acc_Device.edit().putString("PELMETRA_DEVICE_BY_KELVIN", tmpStr).commit();
	}

	public static void deleteDeviceFromPref(Context context, String ipAddress, int idxID, boolean isCloud) {
		try {
			SharedPreferences sharedPref_Acc_Device = context.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
			String devString = "";
			String newDevString = "";
			if (isCloud) {
				devString = sharedPref_Acc_Device.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
			}else {
				devString = sharedPref_Acc_Device.getString("PELMETRA_DEVICE_BY_KELVIN", "");
			}
			// The -1 limit keeps trailing empty pieces. Piece 0 is the text before the first
			// "###KELVIN###" and is never treated as a device.
			String[] saDevDetail = devString.split("###KELVIN###", -1);
			for (int i = 1; i < saDevDetail.length; i++) {
				// This has to loop, because replace does not rescan its own output. Three
				// separators in a row become separator, space, separator, separator after one
				// pass, which still holds a doubled pair. The space keeps an empty field,
				// including a trailing one, at its index, so arrDevDetail[idxID] still lines up.
				while (saDevDetail[i].indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0) {
					saDevDetail[i] = saDevDetail[i].replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
				}
				String[] arrDevDetail = saDevDetail[i].split("@@@KELVIN@@@");
				// The match is case-insensitive, and every entry whose idxID field matches is
				// dropped. An index past the end throws, and the catch then leaves the preference
				// unchanged.
				if (!arrDevDetail[idxID].equalsIgnoreCase(ipAddress)) {
					// Kept entries are written back with the spaces inserted above, not as they
					// were read.
					String tmpStr = "###KELVIN###" + saDevDetail[i];
					newDevString = newDevString + tmpStr;
				}
			}
			if (isCloud) {
				sharedPref_Acc_Device.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", newDevString).commit();
			}else {
				sharedPref_Acc_Device.edit().putString("PELMETRA_DEVICE_BY_KELVIN", newDevString).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Adds, deletes or gets the value stored for uniqueId under the given preference key.
	public static String operateSharedPref(Context context, String uniqueId, String value, String sharedPref, String action) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			SharedPreferences sharedPref_Acc_Device = context.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
			String devString = sharedPref_Acc_Device.getString(sharedPref, "");
			// Stored layout is "###KELVIN###" + uniqueId + "@@@KELVIN@@@" + value per entry. Piece
			// 0, before the first entry, is skipped.
			String[] deviceDetailList = devString.split("###KELVIN###", -1);
			boolean actionDone = false;
			deviceLoop:
			for (int i = 1; i < deviceDetailList.length; i++) {
				String deviceDetail = deviceDetailList[i];
				while (deviceDetail.contains("@@@KELVIN@@@@@@KELVIN@@@")) {
					deviceDetail = deviceDetail.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
				}
				String[] arrDevDetail = deviceDetail.split("@@@KELVIN@@@", -1);
				switch (action) {
					case "Add":
						String strDeviceDetail = null;
						// Add rewrites every matching entry, not only the first. Entries that
						// don't match are written back with the doubled-separator spaces inserted.
						if (arrDevDetail[0].equalsIgnoreCase(uniqueId)) {
							strDeviceDetail = "###KELVIN###" + uniqueId + "@@@KELVIN@@@" + value;
							actionDone = true;
						}else {
							strDeviceDetail = "###KELVIN###" + deviceDetail;
						}
						stringBuilder.append(strDeviceDetail);
						break;
					case "Del":
						if (arrDevDetail[0].equalsIgnoreCase(uniqueId)) {
							actionDone = true;
						}else {
							strDeviceDetail = "###KELVIN###" + deviceDetail;
							stringBuilder.append(strDeviceDetail);
						}
						break;
					case "Get":
						if (arrDevDetail[0].equalsIgnoreCase(uniqueId)) {
							// Get returns only the field right after uniqueId, from the first
							// match. With no match it returns an empty string.
							stringBuilder.append(arrDevDetail[1]);
							break deviceLoop;
						}
						break;
				}
			}
			// With no matching entry, Add appends a new one at the end.
			if (action.equals("Add") && !actionDone) {
				stringBuilder.append("###KELVIN###" + uniqueId + "@@@KELVIN@@@" + value);
			}
			// Get never writes. Del writes only when something was removed. For Add and Del the
			// return value is the whole new stored string.
			if ((action.equals("Del") && !actionDone) || action.equals("Get")) {
			}else {
				sharedPref_Acc_Device.edit().putString(sharedPref, stringBuilder.toString()).commit();
			}
		} catch (Exception e) {

		}
		return stringBuilder.toString();
	}
	public static String[] getChannelTitleFromPref(Context context, String uniqueId) {
		String jsonString = operateSharedPref(context, uniqueId, "", "PELMETRA_DEVICE_CHANNEL_TITLE", "Get");
		// An empty stored value gives an empty array. Otherwise the value is the Gson JSON written
		// by updateChannelTitlePref.
		String[] chinfoArray = (jsonString.isEmpty()) ? new String[0] : new Gson().fromJson(jsonString, String[].class);
		return chinfoArray;
	}
	public static void updateChannelTitlePref(Context context, LiveOO liveOO) {
		String jsonString = new Gson().toJson(liveOO.ChannelTitle);
		operateSharedPref(context, liveOO.uniqueId, jsonString, "PELMETRA_DEVICE_CHANNEL_TITLE", "Add");
	}
	public static void removeChannelTitlePref(Context context, String uniqueId) {
		operateSharedPref(context, uniqueId, "", "PELMETRA_DEVICE_CHANNEL_TITLE", "Del");
	}
	public static String getHostnameConnectTypeFromPref(Context context, String uniqueId) {
		return getHostnameConnectTypeFromPref(context, uniqueId, "");
	}
}

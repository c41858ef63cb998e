package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.ArrayList;
import java.util.List;

public class MobileAdvanceConfig extends Activity implements TypeDefine {
	public static LiveOO o;
	public static boolean[] bVLossNVR;
	public LinearLayout llAccountList;
	private static boolean OnlyAPCanBeEdit = true;

	private int iNvrBoxMode[];
	private int textColorBtnOn = 0;
	private int textColorBtnOff = 0;

	private int dateYY = 0;
	private int dateMM = 0;
	private int dateDD = 0;
	private int newHH = 0;
	private int newMM = 0;
	private int newSS = 0;

	private int indexTimeZone = 0;
	private Context mContext;

	private ToggleButton tbManualRec;
	private ToggleButton tbEventRec;
	private ToggleButton tbRecAudio;
	private EditText etSSID;
	private EditText etSsidPass;
	private ImageView ivStScan;
	private TextView tvDaylightDisplay;
	private TextView tvMode;
	private TextView tvBtnAP;
	private TextView tvBtnST;
	private TextView tvUserLevel;
	private Button btnSave;

	private ImageView ivAddBtnCh1;
	private ImageView ivDelBtnCh1;
	private ImageView ivAddBtnCh2;
	private ImageView ivDelBtnCh2;

	// Storage
	private LinearLayout llStorageBox;
	private List<HddOO> HddList;
	private View HddView[];

	private LinearLayout llAccountContentList;
	private View AccView[];

	private List<AccountOO> mAccountList;
	private LinearLayout llAccAdd;
	private LinearLayout llAccEdit;
	private ImageView ivAccEdit;
	private TextView tvAccEdit;
	private TextView tvSystemTime;
	private TextView tvTimeZone;
	private ImageView ivDaylightSavingMore;
	private ImageView ivAccountBack;
	private View PickerDateTimerView;
	private View.OnClickListener clickButton;

	/**
	 * Both helpers log under the tag "AdvanceConfig". The one-argument form logs at debug level.
	 */
	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "AdvanceConfig", msg);
	}

	private void LOG(String msg) {
		PelmetraLib.LOG(LL.D, "AdvanceConfig", msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any setContentView below; Android rejects it once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		PelmetraLib.TranslateAnimation(this, true);
		if (DeviceList.HD_MODE) {
			// The theme is set before setContentView so the layout inflates with it.
			setTheme(R.style.HD_ActivityMask);
			setContentView(R.layout.mobile_advance_config_hd);
			((ImageView) findViewById(R.id.ivWinClose))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});

			((Button) findViewById(R.id.btnClose))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setTheme(R.style.MobileActEmpty);
			PelmetraLib.SetStatusBarBgColor(this);
			setContentView(R.layout.mobile_advance_config);
			((ImageView) findViewById(R.id.ivBack))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mContext = this;
		// The launching screen sets these two static fields before starting this activity. Without
		// both, the activity closes here, before o.VideoChNum and bVLossNVR[0] and [1] are read
		// further down.
		if (o == null || bVLossNVR == null) {
			PelmetraLib.showUnknowToast(this);
			finish();
			return;
		}
		// The keyboard stays hidden on entry even though the SSID fields can take focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		textColorBtnOn = getResources().getColor(R.color.white);
		textColorBtnOff = getResources().getColor(R.color.header_bg);
		tbManualRec = (ToggleButton) findViewById(R.id.tbManualRec);
		tbEventRec = (ToggleButton) findViewById(R.id.tbEventRec);
		tbRecAudio = (ToggleButton) findViewById(R.id.tbRecAudio);

		// Only one set of mode views is looked up. The other set stays null for the life of the
		// activity.
		if (OnlyAPCanBeEdit) {
			tvMode = (TextView) findViewById(R.id.tvMode);
		} else {
			tvBtnAP = (TextView) findViewById(R.id.tvBtnAP);
			tvBtnST = (TextView) findViewById(R.id.tvBtnST);
		}
		etSSID = (EditText) findViewById(R.id.etSSID);
		etSsidPass = (EditText) findViewById(R.id.etSsidPass);
		ivStScan = (ImageView) findViewById(R.id.ivStScan);
		tvSystemTime = (TextView) findViewById(R.id.tvSystemTime);
		tvSystemTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSystemTime();
			}
		});
		tvTimeZone = (TextView) findViewById(R.id.tvTimeZone);
		tvTimeZone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTimeZone();
			}
		});

		tvDaylightDisplay = (TextView) findViewById(R.id.tvDaylightDisplay);
		ivDaylightSavingMore = (ImageView) findViewById(R.id.ivDaylightSavingMore);
		ivDaylightSavingMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDaylightSavingMore();
			}
		});

		llStorageBox = (LinearLayout) findViewById(R.id.llStorageBox);
		// One box-mode slot per video channel.
		iNvrBoxMode = new int[o.VideoChNum];

		ivAddBtnCh1 = (ImageView) findViewById(R.id.ivAddBtnCh1);
		ivDelBtnCh1 = (ImageView) findViewById(R.id.ivDelBtnCh1);
		ivAddBtnCh2 = (ImageView) findViewById(R.id.ivAddBtnCh2);
		ivDelBtnCh2 = (ImageView) findViewById(R.id.ivDelBtnCh2);

		ivAddBtnCh1.setOnClickListener(clickButton);
		ivDelBtnCh1.setOnClickListener(clickButton);
		ivAddBtnCh2.setOnClickListener(clickButton);
		ivDelBtnCh2.setOnClickListener(clickButton);

		// bVLossNVR needs at least two entries. A channel's motion-area button is enabled only
		// when its flag is false. SetMotionArea takes the 1-based channel number, so index 0 maps
		// to channel 1.
		if (!bVLossNVR[0]) {
			Button btnMotionAreaCh1 = ((Button) findViewById(R.id.btnMotionAreaCh1));
			btnMotionAreaCh1.setEnabled(true);
			btnMotionAreaCh1
					.setTextColor(getResources().getColor(R.color.button_text));
			btnMotionAreaCh1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SetMotionArea(1);
				}
			});
		}

		if (!bVLossNVR[1]) {
			Button btnMotionAreaCh2 = ((Button) findViewById(R.id.btnMotionAreaCh2));
			btnMotionAreaCh2.setEnabled(true);
			btnMotionAreaCh2
					.setTextColor(getResources().getColor(R.color.button_text));
			btnMotionAreaCh2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SetMotionArea(2);
				}
			});
		}
		btnSave = ((Button) findViewById(R.id.btnSave));
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveConfig();
			}
		});

		((Button) findViewById(R.id.btnForceSync))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickForceSync();
					}
				});

		((Button) findViewById(R.id.btnAccount))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickAccount();
					}
				});
		((Button) findViewById(R.id.btnFindMe))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickFindMe();
					}
				});

		((Button) findViewById(R.id.btnResetAll))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickResetAll();
					}
				});
		showLoadingDialog(true);
		// The Integer argument is a placeholder; the loading dialog shown above stays up while the
		// task runs.
		PelmetraLib.executeAsyncTask(new GetManualRecTask(), new Integer[] { 0 });
	}

	/**
	 * Rows are appended to llStorageBox, which is not cleared here, while HddView is replaced with
	 * a new array sized to HddList.
	 */
	private void showStorageInfo() {
		HddView = new View[HddList.size()];
		for (int i = 0; i < HddList.size(); i++) {
			final HddOO mHddOO = HddList.get(i);
			View v = View.inflate(mContext,
					R.layout.mobile_advance_config_hdd_item, null);
			final int index = i;
			TextView tvHddType = (TextView) v.findViewById(R.id.tvHddType);
			TextView tvHddStatus = (TextView) v.findViewById(R.id.tvHddStatus);
			TextView tvHddTotalSize = (TextView) v
					.findViewById(R.id.tvHddTotalSize);
			TextView tvHddFreeSize = (TextView) v
					.findViewById(R.id.tvHddFreeSize);
			tvHddType.setText(mHddOO.Type);
			tvHddStatus.setText(mHddOO.Status);
			tvHddTotalSize.setText(mHddOO.TotalSize);
			tvHddFreeSize.setText(mHddOO.FreeSize);
			Button btnUnmount = (Button) v.findViewById(R.id.btnUnmount);
			Button btnMount = (Button) v.findViewById(R.id.btnMount);
			Button btnFormat = (Button) v.findViewById(R.id.btnFormat);

			// Status drives the buttons. "Ready" allows unmount and format, "Inactive" swaps
			// unmount for mount, and any other value disables unmount and leaves format as the
			// layout defines it.
			if (mHddOO.Status.equals("Ready")) {
				btnUnmount.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSetHddButton(index, "umount", mHddOO);
					}
				});
				btnFormat.setEnabled(true);
				btnFormat.setTextColor(getResources().getColor(
						R.color.button_text));
				btnFormat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSetHddButton(index, "clean", mHddOO);
					}
				});
			} else if (mHddOO.Status.equals("Inactive")) {
				btnUnmount.setVisibility(View.GONE);
				btnMount.setVisibility(View.VISIBLE);
				btnMount.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSetHddButton(index, "mount", mHddOO);
					}
				});
			} else {// Unknown
				btnUnmount.setEnabled(false);
				// This is an ARGB value with alpha 0x55 (about one third opaque), used to grey out
				// the text.
				btnUnmount.setTextColor(0x55aeaeae);
			}
			llStorageBox.addView(v);
			HddView[i] = v;
		}
	}

	private void showSetHddButton(final int index, final String action,
			final HddOO mHddOO) {
		// Only "clean", "umount" and "mount" get a label; any other action shows an empty label in
		// the message. The same action string is passed on unchanged to SetHddAction.
		String strAction = action.equals("clean") ? getString(R.string.setStorageFormat)
				: action.equals("umount") ? getString(R.string.setStorageUnmount)
						: action.equals("mount") ? getString(R.string.setStorageMount)
								: "";

		String msg = getString(R.string.setStorageMsg, strAction, mHddOO.Type);
		AlertDialog.Builder myAlertDialog = PelmetraLib.NewAlertDialogBuilder(
				mContext)
				.setTitle(R.string.alert)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SetHddAction(index, action, mHddOO);
					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		myAlertDialog.show();
	}

	/**
	 * These fields carry the HDD action into SetHddActionTask, whose only argument is a dummy
	 * Integer. A second call before the task reads them overwrites them.
	 */
	int keyIndex;
	String keyAction;
	HddOO keyHddOO;

	private void SetHddAction(int index, String action, HddOO mHddOO) {
		showLoadingDialog(true);
		keyIndex = index;
		keyAction = action;
		keyHddOO = mHddOO;
		PelmetraLib.executeAsyncTask(new SetHddActionTask(), new Integer[] { 0 });
	}

	/**
	 * clone is shallow, but every field is an int or an immutable String, so a copy shares nothing
	 * that can change.
	 */
	public class HddOO implements Cloneable {
		public int hddno;
		public String key;
		public String Type;
		public String Status;
		public String TotalSize;
		public String FreeSize;

		public HddOO() {
			this.hddno = 1;
			this.key = "";
			this.Type = "";
			this.Status = "";
			this.TotalSize = "";
			this.FreeSize = "";
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * The match is against the trimmed first column, and on a match indexTimeZone is updated as a
	 * side effect. When no row matches, row 57 is returned and indexTimeZone keeps its previous
	 * value. Any exception, such as a null GMT, yields "".
	 */
	private String GetGMT(String GMT) {
		try {
			for (int i = 0; i < GMTArr.length; i++) {
				if (GMT.equals(GMTArr[i][0].trim())) {
					indexTimeZone = i;
					return GMTArr[i][2];
				}
			}
			return GMTArr[57][2];
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * tvSystemTime must hold "Y/M/D H:M:S" with one space between date and time. Text without a
	 * space or with a non-numeric part throws here. The text is re-read on every open, so the
	 * picker starts from whatever UpdateDateTime last wrote.
	 */
	private void clickSystemTime() {
		PickerDateTimerView = View.inflate(mContext,
				R.layout.picker_date_and_timer, null);

		String D_txt = tvSystemTime.getText().toString().trim();
		D_txt = D_txt.split(" ")[0];
		String T_txt = tvSystemTime.getText().toString().trim();
		T_txt = T_txt.split(" ")[1];

		dateYY = Integer.parseInt(D_txt.split("/")[0]);
		dateMM = Integer.parseInt(D_txt.split("/")[1]);
		dateDD = Integer.parseInt(D_txt.split("/")[2]);

		newHH = Integer.parseInt(T_txt.split(":")[0]);
		newMM = Integer.parseInt(T_txt.split(":")[1]);
		newSS = Integer.parseInt(T_txt.split(":")[2]);

		DatePicker PickerDate = (DatePicker) PickerDateTimerView
				.findViewById(R.id.PickerDate);
		// DatePicker months are 0-based while dateMM is 1-based, so month 3 is passed as 2 and
		// converted back in the listener.
		PickerDate.init(dateYY, dateMM - 1, dateDD,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						dateYY = year;
						dateMM = monthOfYear + 1;
						dateDD = dayOfMonth;
						Log.d("Date", "Year=" + year + " Month="
								+ (monthOfYear + 1) + " day=" + dayOfMonth);
					}
				});

		String[] HH = new String[24];
		for (int i = 0; i < HH.length; i++) {
			HH[i] = (i < 10 ? "0" : "") + i;
		}

		String[] MM = new String[60];
		for (int i = 0; i < MM.length; i++) {
			MM[i] = (i < 10 ? "0" : "") + i;
		}

		NumberPicker PickerHH = (NumberPicker) PickerDateTimerView
				.findViewById(R.id.PickerHH);
		PickerHH.setMinValue(0);
		PickerHH.setMaxValue(23);
		// The displayed-values array must cover max - min + 1 entries: 24 for hours, 60 for
		// minutes and seconds. MM is reused for seconds for that reason.
		PickerHH.setDisplayedValues(HH);
		PickerHH.setValue(newHH);
		PickerHH.setWrapSelectorWheel(true);// 设置是否不断滚动
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// opening the keyboard.
		PickerHH.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerHH.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				newHH = newVal;
			}
		});

		NumberPicker PickerMM = (NumberPicker) PickerDateTimerView
				.findViewById(R.id.PickerMM);
		PickerMM.setMinValue(0);
		PickerMM.setMaxValue(59);
		PickerMM.setDisplayedValues(MM);
		PickerMM.setValue(newMM);
		PickerMM.setWrapSelectorWheel(true);// 设置是否不断滚动
		PickerMM.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerMM.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				newMM = newVal;
			}
		});

		NumberPicker PickerSS = (NumberPicker) PickerDateTimerView
				.findViewById(R.id.PickerSS);
		PickerSS.setMinValue(0);
		PickerSS.setMaxValue(59);
		PickerSS.setDisplayedValues(MM);
		PickerSS.setValue(newSS);
		PickerSS.setWrapSelectorWheel(true);// 设置是否不断滚动
		PickerSS.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerSS.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				newSS = newVal;
			}
		});

		android.app.AlertDialog.Builder adb = PelmetraLib
				.NewAlertDialogBuilder(mContext)
				.setTitle(R.string.setSystemTime)
				.setPositiveButton(android.R.string.ok,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UpdateDateTime();
					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setView(PickerDateTimerView);
		adb.show();
	}

	private void UpdateDateTime() {
		// This rebuilds the exact "Y/M/D H:M:S" layout that clickSystemTime parses, and the year
		// is not padded. The label is updated before the request is sent.
		String D_txt = dateYY + "/" + GP(dateMM) + "/" + GP(dateDD) + " "
				+ GP(newHH) + ":" + GP(newMM) + ":" + GP(newSS);

		tvSystemTime.setText(D_txt);
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetServerTimeTask(),
				new Integer[] { 0 });
	}

	/**
	 * Pads to two digits: 7 becomes "07", while 12 stays "12".
	 */
	private String GP(int a) {
		return (a < 10 ? "0" : "") + a;
	}

	private void clickTimeZone() {
		String[] list = new String[GMTArr.length];
		for (int i = 0; i < GMTArr.length; i++) {
			list[i] = GMTArr[i][2];
		}
		PelmetraLib
				.NewAlertDialogBuilder(this)
				.setTitle(R.string.setTimeZone)
				.setSingleChoiceItems(list, indexTimeZone,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								// An IllegalArgumentException from dismiss is swallowed so that
								// SetTimeZone still runs.
								try {
									dialog.dismiss();
								} catch (IllegalArgumentException e) {
								}
								SetTimeZone(item);
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void SetTimeZone(int index) {
		// Choosing the already selected zone sends no request.
		if (indexTimeZone != index) {
			indexTimeZone = index;
			tvTimeZone.setText(GMTArr[indexTimeZone][2]);
			showLoadingDialog(true);
			PelmetraLib.executeAsyncTask(new SetTimeZoneTask(),
					new Integer[] { 0 });
		}
	}

	/**
	 * The first call creates an empty list and fetches it. Later calls reuse the cached list
	 * without fetching again, even if the first fetch has not filled it yet.
	 */
	private void clickAccount() {
		if (llAccountList == null) {
			llAccountList = (LinearLayout) findViewById(R.id.llAccountList);
		}
		if (mAccountList == null) {
			mAccountList = new ArrayList<AccountOO>();
			showLoadingDialog(true);
			PelmetraLib.executeAsyncTask(new GetAccountListTask(),
					new Integer[] { 0 });
		} else {
			showAccountList(true);
		}
	}

	/**
	 * The content rows are rebuilt on every show through removeAllViews. The add and edit
	 * listeners are attached again each time.
	 */
	public void showAccountList(boolean bShow) {
		if (llAccountList != null) {
			llAccountList.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}
		if (bShow) {
			if (ivAccountBack == null) {
				ivAccountBack = (ImageView) findViewById(R.id.ivAccountBack);
				ivAccountBack.setOnClickListener(clickButton);
			}

			llAccAdd = (LinearLayout) findViewById(R.id.llAccAdd);
			llAccAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickAccAddBtn();
				}
			});
			llAccEdit = (LinearLayout) findViewById(R.id.llAccEdit);
			llAccEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Edit does nothing while the list is empty.
					if (mAccountList != null && mAccountList.size() > 0) {
						clickAccEditBtn();
					}
				}
			});
			ivAccEdit = (ImageView) findViewById(R.id.ivAccEdit);
			tvAccEdit = (TextView) findViewById(R.id.tvAccEdit);
			if (llAccountContentList == null) {
				llAccountContentList = (LinearLayout) findViewById(R.id.llAccountContentList);
			}
			llAccountContentList.removeAllViews();

			AccView = new View[mAccountList.size()];
			for (int i = 0; i < mAccountList.size(); i++) {
				final AccountOO mAccountOO = mAccountList.get(i);
				View v = View.inflate(mContext,
						R.layout.mobile_advance_config_account_list_item, null);
				final int index = i;
				RelativeLayout rlListItem = (RelativeLayout) v
						.findViewById(R.id.rlListItem); // list item click
				rlListItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListItem(index, "", "");
					}
				});

				final String UName = mAccountOO.UserName;
				TextView tvUserName = (TextView) v.findViewById(R.id.tvUserName);
				tvUserName.setText(mAccountOO.UserName);

				TextView tvItemUserLevel = (TextView) v.findViewById(R.id.tvUserLevel);
				tvItemUserLevel.setText(GetUserLevelDesc(mAccountOO.Level));

				ToggleButton tbDelete = (ToggleButton) v
						.findViewById(R.id.tbDelete);
				// The logged-in account cannot be deleted from this list, so its delete toggle is
				// disabled.
				if (o.Username.equals(UName)) {
					tbDelete.setEnabled(false);
				} else {
					tbDelete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDeleteItem(UName);
						}
					});
				}

				llAccountContentList.addView(v);
				AccView[i] = v;
			}
		}
	}

	/**
	 * Fields default to "" rather than null.
	 */
	private class AccountOO {
		public String UserName;
		public String Level;
		public String Lifetime;

		public AccountOO() {
			this.UserName = "";
			this.Level = "";
			this.Lifetime = "";
		}
	}

}

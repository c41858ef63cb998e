package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.text.DateFormatSymbols;
import java.util.List;

/**
 * Activity screen for device account and daylight-saving settings. The add and edit dialogs share
 * the tvUserLevel, tvLifeTime, etAccPass, iUserLevel and iLifeTime fields, so the pickers and
 * checks act on whichever dialog was opened last.
 */
public class MobileAdvanceConfig extends Activity
		implements TypeDefine {

	/**
	 * Filled once per process, from the locale current at first use, and shared by all instances.
	 */
	private static String[] sMonths, sWeeks, sWeekdays;
	
	private View DialogView;
	private TextView tvStartTimeMonth, tvStartTimeWeek, tvStartTimeDay, tvStartTimeTime,
			tvEndTimeMonth, tvEndTimeWeek, tvEndTimeDay, tvEndTimeTime,
			tvAdjustTime;
	private ToggleButton tbDaylightSavingEn;
	private EditText etAccUsername, etAccPass, etAccPassConfirm;
	private TextView tvUserLevel, tvAccEdit, tvLifeTime;
	private ImageView ivAccEdit;
	private int iUserLevel = 0, iLifeTime = 0;
	private String sUserLevelDesc[], sLifeTimeDesc[];
	
	private int iDsStartMonth,
			iDsStartWeek, iDsStartDay, iDsStartHH, iDsStartMM,
			iDsEndMonth, iDsEndWeek, iDsEndDay, iDsEndHH, iDsEndMM,
			iDsAdjustHH, iDsAdjustMM;
	/**
	 * Month indexes the month picker shows as checked and writes to. The iDs month fields only set
	 * the labels' first text.
	 */
	private int kDsStartMonth, kDsEndMonth;
	private boolean bDsEnable = false;
	
	private class AccountOO {
		public String UserName = "";
		public String Level = "";
		public String Lifetime = "";
	}
	private List<AccountOO> mAccountList;
	private boolean enAccAddFlag = false;
	private boolean enAccEditFlag = false;
	private View[] AccView;
	
	/**
	 * Toggles list edit mode. This also decides whether tapping a row opens an editable or a
	 * read-only dialog.
	 */
	private void clickAccEditBtn() {
		enAccEditFlag = ! enAccEditFlag;
		ivAccEdit.setBackgroundResource(enAccEditFlag
				? R.drawable.device_edit_e
				: R.drawable.device_edit);
		tvAccEdit.setTextColor(getResources().getColor(
				enAccEditFlag
				? R.color.btn_enable
				: R.color.white));

		// Assumes AccView holds at least as many views as mAccountList has entries.
		if (mAccountList != null && mAccountList.size() > 0) {
			for (int i = 0; i < mAccountList.size(); i++) {
				AccView[i].findViewById(R.id.tbDelete)
						.setVisibility(enAccEditFlag
								? View.VISIBLE
								: View.GONE);
				AccView[i].findViewById(R.id.ivLeftPad)
						.setVisibility(enAccEditFlag
								? View.VISIBLE
								: View.GONE);
			}
		}
	}
	
	/**
	 * Opens a new add dialog with blank fields each time, so input is not kept when a failed check
	 * reopens it. Defaults are USER (index 2) and 1 HOUR (index 3).
	 */
	private void clickAccAddBtn() {
        enAccAddFlag = true;

        View view = View.inflate(this, R.layout.mobile_advance_config_account, null);
        etAccUsername = (EditText) view.findViewById(R.id.etUsername);
        etAccUsername.setEnabled(true);
        view.findViewById(R.id.llPassword).setVisibility(View.VISIBLE);
        view.findViewById(R.id.llPassConfirm).setVisibility(View.VISIBLE);
		
		etAccPass = (EditText) view.findViewById(R.id.etPassword);
		etAccPassConfirm = (EditText) view.findViewById(R.id.etPassConfirm);
		
		tvUserLevel = (TextView) view.findViewById(R.id.tvUserLevel);
		tvUserLevel.setText(GetUserLevelDesc("USER"));
		iUserLevel = GetUserLevelIndex("USER");
		sUserLevelDesc = GetAllUserLevelDesc();
		tvUserLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickUserLevelItem();
			}
		});

		tvLifeTime = (TextView) view.findViewById(R.id.tvLifeTime);
		// Must be loaded before GetLifeTimeDesc, which indexes into it.
		if (sLifeTimeDesc == null) {
			sLifeTimeDesc = getResources().getStringArray(R.array.UserLifeTime);
		}
		tvLifeTime.setText(GetLifeTimeDesc("1 HOUR"));
		tvLifeTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLifeTimeItem();
			}
		});
		
		PelmetraLib.NewAlertDialogBuilder(this)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.setAccount)
				.setView(view)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						enAccAddFlag = false;
					}
				})
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cleared before the check, because a failed check reopens the dialog
						// through clickAccAddBtn, which sets the flag again.
						enAccAddFlag = false;
						CheckAccAddItem();
					}
				})
				.show();
    }
	/**
	 * Both fields are trimmed, so a password of only spaces counts as empty. Example request:
	 * "add&user=u1&pwd=p&grp=USER&lifetime=1 HOUR".
	 */
	private void CheckAccAddItem() {
		String _user = etAccUsername.getText().toString().trim();
		if (_user.equals("")) {
			PelmetraLib.showToast(this, R.string.devUserBad);
			clickAccAddBtn();
			return;
		}
		String _pass = etAccPass.getText().toString().trim();
		String _confirm = etAccPassConfirm.getText().toString().trim();
		if (_pass.equals("") || _confirm.equals("")
				|| !_pass.equals(_confirm)) {
			PelmetraLib.showToast(this, R.string.devPassBad);
			clickAccAddBtn();
			return;
		}
    	String s = "add&user=" + _user
    				+ "&pwd=" + _pass
    				+ "&grp=" + GetUserLevelVal()
    				+ "&lifetime=" + GetLifeTimeVal();
		// the password is masked in the log
		LOG(LL.I, "Add >>> s="+s.replace("&pwd=" + _pass, "&pwd=***"));
    	showLoadingDialog(true);
    	PelmetraLib.executeAsyncTask(new SetAccountUserTask(), new String[] { s });
    }
	
	/**
	 * _pass and _confirm fill the password fields, so a failed edit reopens with what was typed.
	 * Outside edit mode the dialog has only a cancel button and no password fields.
	 */
	private void clickListItem(final int index, String _pass, String _confirm) {
		final AccountOO acc = mAccountList.get(index);

        View view = View.inflate(this, R.layout.mobile_advance_config_account, null);
		((EditText) view.findViewById(R.id.etUsername)).setText(acc.UserName);

		tvUserLevel = (TextView) view.findViewById(R.id.tvUserLevel);
		tvUserLevel.setText(GetUserLevelDesc(acc.Level));
		iUserLevel = GetUserLevelIndex(acc.Level);
		sUserLevelDesc = GetAllUserLevelDesc();
		tvUserLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickUserLevelItem();
			}
		});

		tvLifeTime = (TextView) view.findViewById(R.id.tvLifeTime);
		// Must be loaded before GetLifeTimeDesc, which indexes into it.
		if (sLifeTimeDesc == null) {
			sLifeTimeDesc = getResources().getStringArray(R.array.UserLifeTime);
		}
		tvLifeTime.setText(GetLifeTimeDesc(acc.Lifetime));
		tvLifeTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLifeTimeItem();
			}
		});
		
		if (enAccEditFlag) {
			view.findViewById(R.id.llPassword).setVisibility(View.VISIBLE);
			view.findViewById(R.id.llPassConfirm).setVisibility(View.VISIBLE);

            etAccPass = (EditText) view.findViewById(R.id.etPassword);
			etAccPass.setText(_pass);
			etAccPassConfirm = (EditText) view.findViewById(R.id.etPassConfirm);
			etAccPassConfirm.setText(_confirm);

			PelmetraLib.NewAlertDialogBuilder(this)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setTitle(R.string.setAccount)
					.setView(view)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { }
					})
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							CheckAccEditItem(index);
						}
					})
					.show();
		}
		else {
			PelmetraLib.NewAlertDialogBuilder(this)
					.setIcon(R.drawable.ic_dialog_info)
					.setTitle(R.string.setAccount)
					.setView(view)
					.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { }
					})
					.show();
		}
	}
	
	/**
	 * The list opens in any mode, but a choice is stored only while an add or edit dialog is
	 * active.
	 */
	private void clickUserLevelItem() {
		PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.setAccountUserLevel)
				.setSingleChoiceItems(sUserLevelDesc, iUserLevel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// dismiss can throw IllegalArgumentException if the dialog's window is no
						// longer attached. It is ignored, and the choice is still applied.
						try {
							dialog.dismiss();
						} catch (IllegalArgumentException e) { }

						if (enAccEditFlag || enAccAddFlag) {
							iUserLevel = which;
							tvUserLevel.setText(sUserLevelDesc[which]);					
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.show();
	}
	/**
	 * Index order must match GetAllUserLevelDesc and GetUserLevelVal. An unknown level yields 0.
	 */
	private int GetUserLevelIndex(String sLevel) {
		int iLevel = 0;
		if      (sLevel.equals("SUPERVISOR"))	iLevel = 0;
		else if (sLevel.equals("POWER USER"))	iLevel = 1;
		else if (sLevel.equals("USER"))			iLevel = 2;
		else if (sLevel.equals("GUEST"))		iLevel = 3;
		return iLevel;
	}
	private String[] GetAllUserLevelDesc() {
		String s[] = { GetUserLevelDesc("SUPERVISOR"),
				GetUserLevelDesc("POWER USER"),
				GetUserLevelDesc("USER"),
				GetUserLevelDesc("GUEST") };
		return s;
	}
	/**
	 * An unknown level is returned as given rather than as a resource string.
	 */
	private String GetUserLevelDesc(String sLevel) {
		int iDesc = 0;
		if      (sLevel.equals("SUPERVISOR"))	iDesc = R.string.setAccountUserLevelSupervisor;
		else if (sLevel.equals("POWER USER"))	iDesc = R.string.setAccountUserLevelPowerUser;
		else if (sLevel.equals("USER"))			iDesc = R.string.setAccountUserLevelUser;
		else if (sLevel.equals("GUEST"))		iDesc = R.string.setAccountUserLevelGuest;

		if (iDesc != 0) {
			return getString(iDesc);
		} else
			return sLevel;

	}
	/**
	 * Any index other than 0, 1 or 2 maps to GUEST.
	 */
	private String GetUserLevelVal() {
		if      (iUserLevel == 0)	return "SUPERVISOR";
		else if (iUserLevel == 1)	return "POWER USER";
		else if (iUserLevel == 2)	return "USER";
		else						return "GUEST";
	}
	/**
	 * The user name comes from the list entry, so an edit never renames the account.
	 */
	private void CheckAccEditItem(int index) {
		String _pass = etAccPass.getText().toString().trim();
		String _confirm = etAccPassConfirm.getText().toString().trim();
		if (_pass.equals("") || _confirm.equals("")
				|| !_pass.equals(_confirm)) {
			PelmetraLib.showToast(this, R.string.devPassBad);
			clickListItem(index, _pass, _confirm);
			return;
		}
    	String s = "update&user=" + mAccountList.get(index).UserName
    				+ "&pwd=" + _pass
    				+ "&grp=" + GetUserLevelVal()
    				+ "&lifetime=" + GetLifeTimeVal();
		// the password is masked in the log
		LOG(LL.I, "Update >>> s="+s.replace("&pwd=" + _pass, "&pwd=***"));
    	showLoadingDialog(true);
    	PelmetraLib.executeAsyncTask(new SetAccountUserTask(), new String[] { s });
	}
	// also sets iLifeTime to the index of the given value
	private String GetLifeTimeDesc(String sLifeTime) {
		// An unknown value falls back to index 0, shown as sLifeTimeDesc[0].
		iLifeTime = 0;
		if      (sLifeTime.equals("1 MIN"))		iLifeTime = 0;
		else if (sLifeTime.equals("5 MIN"))		iLifeTime = 1;
		else if (sLifeTime.equals("10 MIN"))	iLifeTime = 2;
		else if (sLifeTime.equals("1 HOUR"))	iLifeTime = 3;
		else if (sLifeTime.equals("1 DAY"))		iLifeTime = 4;
		else if (sLifeTime.equals("INFINITE"))	iLifeTime = 5;
		return sLifeTimeDesc[iLifeTime];
	}
	/**
	 * Index order must match both GetLifeTimeDesc and the UserLifeTime array. Any index above 4
	 * maps to INFINITE.
	 */
	private String GetLifeTimeVal() {
		if      (iLifeTime == 0)	return "1 MIN";
		else if (iLifeTime == 1)	return "5 MIN";
		else if (iLifeTime == 2)	return "10 MIN";
		else if (iLifeTime == 3)	return "1 HOUR";
		else if (iLifeTime == 4)	return "1 DAY";
		else						return "INFINITE";
	}
	private void clickLifeTimeItem() {
		PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.setAccountLifeTime)
				.setSingleChoiceItems(sLifeTimeDesc, iLifeTime, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// dismiss can throw IllegalArgumentException if the dialog's window is no
						// longer attached. It is ignored, and the choice is still applied.
						try {
							dialog.dismiss();
						} catch (IllegalArgumentException e) { }
	
						if (enAccEditFlag || enAccAddFlag) {
							iLifeTime = which;
							tvLifeTime.setText(sLifeTimeDesc[which]);	
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.show();
	}
	
	public void confirmDeleteItem(final String username) {
		PelmetraLib.NewAlertDialogBuilder(this)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(username)
				.setMessage(R.string.delConfirm)
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DeleteAccItem(username);
					}
				})
				.show();
	}
	/**
	 * The loading dialog is shown before the task starts.
	 */
	private void DeleteAccItem(String username) {
		showLoadingDialog(true);
		String s = "del&user=" + username;
		PelmetraLib.executeAsyncTask(new SetAccountUserTask(), new String[] { s });
	}
	
	private void clickDaylightSavingMore() {
        // Kept in a field so the dialog view outlives this method.
        DialogView = View.inflate(this, R.layout.mobile_advance_config_daylight, null);
        tbDaylightSavingEn = (ToggleButton) DialogView.findViewById(R.id.tbDaylightSavingEn);
        tbDaylightSavingEn.setChecked(bDsEnable);

        if (sMonths == null) {
        	// Month names are indexed from 0, so iDsStartMonth 0 shows January.
        	sMonths = new DateFormatSymbols().getMonths();
        }
        if (sWeeks == null) {
        	sWeeks = getResources().getStringArray(R.array.DaylightSavingWeek);
        }
        if (sWeekdays == null) {
        	// getWeekdays() leaves index 0 empty and starts at Calendar.SUNDAY = 1. Dropping that
        	// slot makes sWeekdays[0] Sunday, matching 0-based day fields.
        	String weekdays[] = new DateFormatSymbols().getWeekdays();
			 sWeekdays = new String[weekdays.length - 1];
			 System.arraycopy(weekdays, 1, sWeekdays, 0, sWeekdays.length);
        }

        tvStartTimeMonth = (TextView) DialogView.findViewById(R.id.tvStartTimeMonth);
        tvStartTimeMonth.setText(sMonths[iDsStartMonth]);
        tvStartTimeMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingMonth(true);
			}
		});
        tvStartTimeWeek = (TextView) DialogView.findViewById(R.id.tvStartTimeWeek);
        tvStartTimeWeek.setText(sWeeks[iDsStartWeek]);
        tvStartTimeWeek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingWeek(true);
			}
		});
        tvStartTimeDay = (TextView) DialogView.findViewById(R.id.tvStartTimeDay);
        tvStartTimeDay.setText(sWeekdays[iDsStartDay]);
        tvStartTimeDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingDay(true);
			}
		});
        tvStartTimeTime = (TextView) DialogView.findViewById(R.id.tvStartTimeTime);
        tvStartTimeTime.setText(GP(iDsStartHH)+":"+GP(iDsStartMM));
        tvStartTimeTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingTime(true);
			}
		});
        tvEndTimeMonth = (TextView) DialogView.findViewById(R.id.tvEndTimeMonth);
        tvEndTimeMonth.setText(sMonths[iDsEndMonth]);
        tvEndTimeMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingMonth(false);
			}
		});
        tvEndTimeWeek = (TextView) DialogView.findViewById(R.id.tvEndTimeWeek);
        tvEndTimeWeek.setText(sWeeks[iDsEndWeek]);
        tvEndTimeWeek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingWeek(false);
			}
		});
        tvEndTimeDay = (TextView) DialogView.findViewById(R.id.tvEndTimeDay);
        tvEndTimeDay.setText(sWeekdays[iDsEndDay]);
        tvEndTimeDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingDay(false);
			}
		});
        tvEndTimeTime = (TextView) DialogView.findViewById(R.id.tvEndTimeTime);
        tvEndTimeTime.setText(GP(iDsEndHH)+":"+GP(iDsEndMM));
        tvEndTimeTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingTime(false);
			}
		});
        tvAdjustTime = (TextView) DialogView.findViewById(R.id.tvAdjustTime);
        tvAdjustTime.setText(GP(iDsAdjustHH)+":"+GP(iDsAdjustMM));
        tvAdjustTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingAdjust();
			}
		});

        // Not cancelable, so the dialog closes only through Cancel or Save, never through back or
        // an outside touch.
        PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(getString(R.string.setDaylightSaving))
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						saveDaylightSaving();
					}
				})
				.setView(DialogView)
				.setCancelable(false)
				.show();
	}
	
	/**
	 * st selects the start fields (true) or the end fields (false). Only the kDs month and its
	 * label change here.
	 */
	private void clickDaylightSavingMonth(final boolean st) {
		PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(st
						? R.string.starttime_
						: R.string.endtime_)
				.setSingleChoiceItems(sMonths,
						st
								? kDsStartMonth
								: kDsEndMonth,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// dismiss can throw IllegalArgumentException if the dialog's
								// window is no longer attached. It is ignored, and the choice is
								// still applied.
								try {
									dialog.dismiss();
								} catch (IllegalArgumentException e) { }
	
								if (st) {
									kDsStartMonth = which;
									tvStartTimeMonth.setText(sMonths[which]);
								} else {
									kDsEndMonth = which;
									tvEndTimeMonth.setText(sMonths[which]);
								}
							}
						})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.show();
	}
}

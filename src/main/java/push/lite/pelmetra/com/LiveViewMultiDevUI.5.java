package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class LiveViewMultiDevUI extends Activity implements TypeDefine {
	private ImageView ivQuickPTZ;

	private Context mContext;

	public Callback cb;

	public LiveOO o;

	public boolean PtzOn;
	public boolean NvrPtzSwipeForDPTZ;
	public boolean bRecord;

	public boolean PtzSetupShowFlag;
	
	EditText etPresetID;
	
	private int textColorBtnOn;
	private int textColorBtnOff;

	private View.OnClickListener clickButton;

	private View.OnLongClickListener longClickButton;
	
	String beforePresetID;
	
    /* Preset */
    
    private void updatePresetBtn() {
    	
    	// This device type replaces the six fixed preset buttons with a free ID field and Go, Add,
    	// Del and Quit buttons.
    	if(true == o.isPelmetraLiteIPCFlag) {
    		
    		TextView tvPreset1 = (TextView) findViewById(R.id.tvPreset1);
    		tvPreset1.setVisibility(View.GONE);
    		TextView tvPreset2 = (TextView) findViewById(R.id.tvPreset2);
    		tvPreset2.setVisibility(View.GONE);
    		TextView tvPreset3 = (TextView) findViewById(R.id.tvPreset3);
    		tvPreset3.setVisibility(View.GONE);
    		TextView tvPreset4 = (TextView) findViewById(R.id.tvPreset4);
    		tvPreset4.setVisibility(View.GONE);
    		TextView tvPreset5 = (TextView) findViewById(R.id.tvPreset5);
    		tvPreset5.setVisibility(View.GONE);
    		TextView tvPreset6 = (TextView) findViewById(R.id.tvPreset6);
    		tvPreset6.setVisibility(View.GONE);
    		
    		etPresetID = (EditText) findViewById(R.id.etPresetID);
    		TextView tvPresetGo = (TextView) findViewById(R.id.tvPresetGo);
    		TextView tvPresetAdd = (TextView) findViewById(R.id.tvPresetAdd);
    		TextView tvPresetDel = (TextView) findViewById(R.id.tvPresetDel);
    		TextView tvPresetQuit = (TextView) findViewById(R.id.tvPresetQuit);
    		etPresetID.setVisibility(View.VISIBLE);
    		tvPresetGo.setVisibility(View.VISIBLE);
    		tvPresetAdd.setVisibility(View.VISIBLE);
    		tvPresetDel.setVisibility(View.VISIBLE);
    		tvPresetQuit.setVisibility(View.VISIBLE);

    		if(null != etPresetID) {
    			
    			beforePresetID = "";
    			etPresetID.setText(beforePresetID);
    			
    			// define a new TextWatcher
    			TextWatcher watchEtIrHold = new TextWatcher() {
    				@Override
    				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
    					
    					String insert = cs.toString();
    					LOG("updatePresetBtn -> onTextChanged -> s = " + insert);
    					
    					try {
    						// reject out-of-range input and restore the last valid value
    						if(!insert.equals("") && !PelmetraLib.isBetweenRangeOfNumbers(insert, PresetIDMin, PresetIDMax)) {
    							LOG("updatePresetBtn -> onTextChanged -> Invalid -> beforePresetID = " + beforePresetID);
    							String msg = String.format(mContext.getString(R.string.ruleInputErr), "ID");
    							PelmetraLib.showToast(mContext, msg);
    							// The cursor is moved to the end because setText resets the
    							// selection.
    							etPresetID.setText(beforePresetID);
    							etPresetID.setSelection(beforePresetID.length());
    						}
    					} catch(Exception e) {
    						LOG("updatePresetBtn -> onTextChanged -> Exception Invalid");
    					}
    				}
    				@Override
    				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    					
    					String insert = s.toString();
    					LOG("updatePresetBtn -> beforeTextChanged -> s = " + insert);
    					
    			        try {
    				        // Only empty or in-range text is remembered, so beforePresetID always
    				        // holds a value onTextChanged can restore without failing its own
    				        // check.
    				        if(!insert.equals("") && !PelmetraLib.isBetweenRangeOfNumbers(insert, PresetIDMin, PresetIDMax))
    				        {}
    				        else
    				        {
    				        	LOG("updatePresetBtn -> beforeTextChanged -> beforePresetID");
    				        	beforePresetID = insert;
    				        }
    				    } catch(Exception e) {
    				    	LOG("updatePresetBtn -> beforeTextChanged -> Exception Invalid");
    				    }
    				}
    				@Override
    				public void afterTextChanged(Editable editable) {}
    			};

    			// set the new TextWatcher on EditText
    			etPresetID.addTextChangedListener(watchEtIrHold);

    			// hide the keyboard on "Done"
    			etPresetID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    				@Override
    				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    					boolean handled = false;
    					// Other editor actions return false so the default handling still runs.
    					if(actionId == EditorInfo.IME_ACTION_DONE) {
    						LOG("updatePresetBtn -> onEditorAction -> IME_ACTION_DONE");
    						PelmetraLib.hideVirtualKeyboard(mContext, etPresetID);
    						handled = true;
    					}
    					return handled;
    				}
    			});
    		}
    		tvPresetGo.setOnClickListener(clickButton);
    		tvPresetAdd.setOnClickListener(clickButton);
    		tvPresetDel.setOnClickListener(clickButton);
    		tvPresetQuit.setOnClickListener(clickButton);
    	}
    	else {
    		TextView tvPreset1 = (TextView) findViewById(R.id.tvPreset1);
    		TextView tvPreset2 = (TextView) findViewById(R.id.tvPreset2);
    		TextView tvPreset3 = (TextView) findViewById(R.id.tvPreset3);
    		TextView tvPreset4 = (TextView) findViewById(R.id.tvPreset4);
    		TextView tvPreset5 = (TextView) findViewById(R.id.tvPreset5);
    		TextView tvPreset6 = (TextView) findViewById(R.id.tvPreset6);
    		
    		// iPreset 1 to 6 highlights one button of the left, middle and right segmented row.
    		// Any other value, such as 0, highlights none.
    		tvPreset1.setBackgroundResource(iPreset == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
    		tvPreset1.setTextColor(iPreset == 1 ? textColorBtnOn : textColorBtnOff);
    		tvPreset2.setBackgroundResource(iPreset == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    		tvPreset2.setTextColor(iPreset == 2 ? textColorBtnOn : textColorBtnOff);
    		tvPreset3.setBackgroundResource(iPreset == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    		tvPreset3.setTextColor(iPreset == 3 ? textColorBtnOn : textColorBtnOff);
    		tvPreset4.setBackgroundResource(iPreset == 4 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    		tvPreset4.setTextColor(iPreset == 4 ? textColorBtnOn : textColorBtnOff);
    		tvPreset5.setBackgroundResource(iPreset == 5 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    		tvPreset5.setTextColor(iPreset == 5 ? textColorBtnOn : textColorBtnOff);
    		tvPreset6.setBackgroundResource(iPreset == 6 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
    		tvPreset6.setTextColor(iPreset == 6 ? textColorBtnOn : textColorBtnOff);

    		tvPreset1.setOnClickListener(clickButton);
    		tvPreset1.setOnLongClickListener(longClickButton);
    		tvPreset2.setOnClickListener(clickButton);
    		tvPreset2.setOnLongClickListener(longClickButton);
    		tvPreset3.setOnClickListener(clickButton);
    		tvPreset3.setOnLongClickListener(longClickButton);
    		tvPreset4.setOnClickListener(clickButton);
    		tvPreset4.setOnLongClickListener(longClickButton);
    		tvPreset5.setOnClickListener(clickButton);
    		tvPreset5.setOnLongClickListener(longClickButton);
    		tvPreset6.setOnClickListener(clickButton);
    		tvPreset6.setOnLongClickListener(longClickButton);
    	}

	}
    
	private int iPreset;
	
	int PresetIDMin;
	int PresetIDMax;
	
	/**
	 * Stores the selection without range checking or sending anything, then redraws the preset
	 * buttons.
	 */
	public void setPresetBtn(int i) {
		iPreset = i;
		updatePresetBtn();
	}

	private void clickPresetBtn(int iPre, int cmd) {
		// Only a change of preset sends the command, so tapping the selected preset again does
		// nothing.
		if (iPreset != iPre) {
			setPresetBtn(iPre);
			cb.clickSetPtzCommand(cmd);
		}
	}

    /* IR Intensity */
    
	private void showIRIntensityPanel() {
		// Without the setup flag the panel helper gets 0 instead of a panel id, and the refresh
		// and device query are skipped. The panel id 2004 matches the IR control button id.
		if (false == PtzSetupShowFlag) {
			checkPtzSetupPanel(0);
			return;
		}
		checkPtzSetupPanel(2004);
		updateIRIntensityBtn();
		cb.getIRIntensity();
	}

	public void updateIRIntensityBtn() {
		ImageView ivIRI_Off = (ImageView) findViewById(R.id.ivIRI_Off);
		// Only the first view is checked. When it exists, the other two are assumed to be in the
		// same layout.
		if (null == ivIRI_Off) {
			return;
		}
		// Levels 0, 5 and 10 map to the off, normal and enhance buttons. Any other value
		// highlights none of them.
		ivIRI_Off.setBackgroundResource((o.IRIntensityValue == 0) ? R.drawable.btn_ptz_left_on_lite : R.drawable.btn_ptz_left_off);
		ivIRI_Off.setOnClickListener(clickButton);

		ImageView ivIRI_Normal = (ImageView) findViewById(R.id.ivIRI_Normal);
		ivIRI_Normal.setBackgroundResource((o.IRIntensityValue == 5) ? R.drawable.btn_ptz_middle_on_lite : R.drawable.btn_ptz_middle_off);
		ivIRI_Normal.setOnClickListener(clickButton);

		ImageView ivIRI_Enhence = (ImageView) findViewById(R.id.ivIRI_Enhence);
		ivIRI_Enhence.setBackgroundResource((o.IRIntensityValue == 10) ? R.drawable.btn_ptz_right_on_lite : R.drawable.btn_ptz_right_off);
		ivIRI_Enhence.setOnClickListener(clickButton);

		// The IR control buttons are refreshed together with the intensity buttons.
		updateIRControlBtn();
	}

	private void SetIRI(int value) {
		// Choosing the current level sends nothing. Level 10 goes through a confirmation dialog
		// and is sent only on "yes". o.IRIntensityValue is not changed here.
		if (value == o.IRIntensityValue) {
			return;
		}
		if (value == 10) {
			IRI_EnhanceConfirm();
		} else {
			cb.setIRIntensity(value);
		}
	}

	private void IRI_EnhanceConfirm() {
		PelmetraLib.NewAlertDialogBuilder(this)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.alert)
			.setMessage(R.string.irienhance)
			.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			})
			.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					cb.setIRIntensity(10);
				}
			})
			.show();
	}

	/* Alarm Out Duration */
	private int iAlarmoutDuration;
	
	private void showAlarmOutDurationPanel() {
		if (false == PtzSetupShowFlag) {
			checkPtzSetupPanel(0);
			return;
		}
		checkPtzSetupPanel(2019);
		updateAlarmOutDurationBtn();
	}

	private void updateAlarmOutDurationBtn() {
		ImageView ivAlarmOutDur03s = (ImageView) findViewById(R.id.ivAlarmOutDur03s);
		if (null == ivAlarmOutDur03s) {
			return;
		}
		// The six buttons form one segmented row for 3, 5, 10, 20, 30 and 0 seconds, with 0 at the
		// right end. Any other value, such as -1, highlights none.
		ivAlarmOutDur03s.setBackgroundResource(iAlarmoutDuration == 3
				? R.drawable.btn_ptz_left_on
				: R.drawable.btn_ptz_left_off);
		ivAlarmOutDur03s.setImageResource(iAlarmoutDuration == 3
				? R.drawable.ptz_alarmoutdur_03s_w
				: R.drawable.ptz_alarmoutdur_03s);
		ivAlarmOutDur03s.setOnClickListener(clickButton);

		ImageView ivAlarmOutDur05s = (ImageView) findViewById(R.id.ivAlarmOutDur05s);
		ivAlarmOutDur05s.setBackgroundResource(iAlarmoutDuration == 5
				? R.drawable.btn_ptz_middle_on
				: R.drawable.btn_ptz_middle_off);
		ivAlarmOutDur05s.setImageResource(iAlarmoutDuration == 5
				? R.drawable.ptz_alarmoutdur_05s_w
				: R.drawable.ptz_alarmoutdur_05s);
		ivAlarmOutDur05s.setOnClickListener(clickButton);

		ImageView ivAlarmOutDur10s = (ImageView) findViewById(R.id.ivAlarmOutDur10s);
		ivAlarmOutDur10s.setBackgroundResource(iAlarmoutDuration == 10
				? R.drawable.btn_ptz_middle_on
				: R.drawable.btn_ptz_middle_off);
		ivAlarmOutDur10s.setImageResource(iAlarmoutDuration == 10
				? R.drawable.ptz_alarmoutdur_10s_w
				: R.drawable.ptz_alarmoutdur_10s);
		ivAlarmOutDur10s.setOnClickListener(clickButton);

		ImageView ivAlarmOutDur20s = (ImageView) findViewById(R.id.ivAlarmOutDur20s);
		ivAlarmOutDur20s.setBackgroundResource(iAlarmoutDuration == 20
				? R.drawable.btn_ptz_middle_on
				: R.drawable.btn_ptz_middle_off);
		ivAlarmOutDur20s.setImageResource(iAlarmoutDuration == 20
				? R.drawable.ptz_alarmoutdur_20s_w
				: R.drawable.ptz_alarmoutdur_20s);
		ivAlarmOutDur20s.setOnClickListener(clickButton);

		ImageView ivAlarmOutDur30s = (ImageView) findViewById(R.id.ivAlarmOutDur30s);
		ivAlarmOutDur30s.setBackgroundResource(iAlarmoutDuration == 30
				? R.drawable.btn_ptz_middle_on
				: R.drawable.btn_ptz_middle_off);
		ivAlarmOutDur30s.setImageResource(iAlarmoutDuration == 30
				? R.drawable.ptz_alarmoutdur_30s_w
				: R.drawable.ptz_alarmoutdur_30s);
		ivAlarmOutDur30s.setOnClickListener(clickButton);

		ImageView ivAlarmOutDur00s = (ImageView) findViewById(R.id.ivAlarmOutDur00s);
		ivAlarmOutDur00s.setBackgroundResource(iAlarmoutDuration == 0
				? R.drawable.btn_ptz_right_on
				: R.drawable.btn_ptz_right_off);
		ivAlarmOutDur00s.setImageResource(iAlarmoutDuration == 0
				? R.drawable.ptz_alarmoutdur_00s_w
				: R.drawable.ptz_alarmoutdur_00s);
		ivAlarmOutDur00s.setOnClickListener(clickButton);
	}

	private void clickAlarmOutDurationBtn(int iSecond) {
		// Tapping the already selected duration sends nothing. Any new selection, including 0,
		// switches both alarm-out buttons to the _r icon.
		if (iAlarmoutDuration != iSecond) {
			iAlarmoutDuration = iSecond;
			
			cb.clickAlarmOutDuration(iAlarmoutDuration);
			
			ImageButton ibAquipCtrlAlarmOutL = (ImageButton) findViewById(2019);
			if (null != ibAquipCtrlAlarmOutL) {
				ibAquipCtrlAlarmOutL.setImageResource(R.drawable.ptz_alarmout_r);
			}
			// Each control exists as a pair of buttons whose ids differ by 2000000 (2019 and
			// 2002019), and either may be absent from the current layout, so each is null-checked
			// on its own.
			ImageButton ibAquipCtrlAlarmOutP = (ImageButton) findViewById(2002019);
			if (null != ibAquipCtrlAlarmOutP) {
				ibAquipCtrlAlarmOutP.setImageResource(R.drawable.ptz_alarmout_r);
			}
			
			updateAlarmOutDurationBtn();
		}
	}

	public void setAlarmOutDurationBtn(int iSecond) {
		LOG(TypeDefine.LL.V, "setAlarmOutDurationBtn() iSecond=" + iSecond);
		iAlarmoutDuration = iSecond;
		
		ImageButton ibAquipCtrlAlarmOutL = (ImageButton) findViewById(2019);
		if (null != ibAquipCtrlAlarmOutL) {
			// A duration of -1 shows the _b icon on both buttons; every other value, 0 included,
			// shows _r.
			ibAquipCtrlAlarmOutL.setImageResource(iAlarmoutDuration == -1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
		}
		ImageButton ibAquipCtrlAlarmOutP = (ImageButton) findViewById(2002019);
		if (null != ibAquipCtrlAlarmOutP) {
			ibAquipCtrlAlarmOutP.setImageResource(iAlarmoutDuration == -1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
		}
		
		updateAlarmOutDurationBtn();
	}
	
	private void SetAlarmOut() {
		// The flag is flipped first so the icons and the callback both use the new state. The off
		// icon differs per button: ptz_alarmout for L, ptz_alarmout_w for P.
		o.myAlarmOutOn = !o.myAlarmOutOn;
		
		ImageButton ibAquipCtrlAlarmOutL = (ImageButton) findViewById(2019);
		if (null != ibAquipCtrlAlarmOutL) {
			ibAquipCtrlAlarmOutL.setImageResource(o.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout);
		}
		ImageButton ibAquipCtrlAlarmOutP = (ImageButton) findViewById(2002019);
		if (null != ibAquipCtrlAlarmOutP) {
			ibAquipCtrlAlarmOutP.setImageResource(o.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout_w);
		}
		
		cb.clickSetAlarmOut(o.myAlarmOutOn);
	}
	
    /* Swipe */
    
	private void SetPtzSwipe(boolean enable) {
		ImageButton ibAquipCtrlSwipePtzL = (ImageButton) findViewById(2026);
		ImageButton ibAquipCtrlSwipePtzP = (ImageButton) findViewById(2002026);
		if (enable) {
			// With enable true this toggles PtzOn and keeps the buttons usable; with false it
			// forces PtzOn off and greys out and disables both buttons.
			PtzOn = !PtzOn;
			if (null != ibAquipCtrlSwipePtzL) {
				ibAquipCtrlSwipePtzL.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe);
				ibAquipCtrlSwipePtzL.setEnabled(true);
			}
			if (null != ibAquipCtrlSwipePtzP) {
				ibAquipCtrlSwipePtzP.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe_w);
				ibAquipCtrlSwipePtzP.setEnabled(true);
			}
			
			PelmetraLib.showToast(mContext, PtzOn ? R.string.ptzOn : R.string.ptzOff);
		} else {
			PtzOn = false;
			if (null != ibAquipCtrlSwipePtzL) {
				ibAquipCtrlSwipePtzL.setImageResource(R.drawable.ptz_swipe_g);
				ibAquipCtrlSwipePtzL.setEnabled(false);
			}
			if (null != ibAquipCtrlSwipePtzP) {
				ibAquipCtrlSwipePtzP.setImageResource(R.drawable.ptz_swipe_g);
				ibAquipCtrlSwipePtzP.setEnabled(false);
			}
		}
		// The gesture panel is shown exactly when swipe PTZ is off.
		setGesturePanel(!PtzOn);
	}

	
    /* Quick PTZ */
    
	private void SetQuickPTZ() {
		// Unlike the toolbar buttons, ivQuickPTZ is not null-checked, so it must already be set
		// when this runs.
		o.myQuickPtzOn = !o.myQuickPtzOn;
		
		ImageButton ibAquipCtrlQPtzL = (ImageButton) findViewById(2027);
		if (null != ibAquipCtrlQPtzL) {
			ibAquipCtrlQPtzL.setImageResource(o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_r : R.drawable.ptz_quick_ptz);
		}
		ImageButton ibAquipCtrlQPtzP = (ImageButton) findViewById(2002027);
		if (null != ibAquipCtrlQPtzP) {
			ibAquipCtrlQPtzP.setImageResource(o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_r : R.drawable.ptz_quick_ptz_w);
		}
		ivQuickPTZ.setVisibility(o.myQuickPtzOn?View.VISIBLE:View.GONE);
		PelmetraLib.showToast(mContext, o.myQuickPtzOn ? R.string.quickPtzOn : R.string.quickPtzOff);
	}

	
    /* Face Recognition */
    
	private void SetFaceRecognition() {
		o.myFaceRecogOn = !o.myFaceRecogOn;
		
		ImageButton ibAquipCtrlFaceRecogL = (ImageButton) findViewById(1999);
		if (null != ibAquipCtrlFaceRecogL) {
			ibAquipCtrlFaceRecogL.setImageResource(o.myFaceRecogOn ? R.drawable.ptz_face_r : R.drawable.ptz_face);
		}
		ImageButton ibAquipCtrlFaceRecogP = (ImageButton) findViewById(2001999);
		if (null != ibAquipCtrlFaceRecogP) {
			ibAquipCtrlFaceRecogP.setImageResource(o.myFaceRecogOn ? R.drawable.ptz_face_r : R.drawable.ptz_face_w);
		}
		
		// 35: face detection on, 36: face detection off
		cb.clickSetPtzCommand(o.myFaceRecogOn ? 35 : 36);
	}
	
	
    /* DPTZ */
    
	private void setDPTZ_OFF() {
		// Toggles only when DPTZ is available and currently on, so calling this again while it is
		// off does nothing.
		if (o.myPtzDPTZ && o.myPtzDPTZOn) {
			SetDPTZ();
		}
	}

	private void SetDPTZ() {
		o.myPtzDPTZOn = !o.myPtzDPTZOn;
		showDPTZ_Btns();
		
		cb.clickSetDPTZ(o.myPtzDPTZOn);
		
		// SetPtzSwipe(true) toggles rather than sets, so it is called only when swipe is off,
		// which turns it on together with DPTZ. Turning DPTZ off disables swipe only when
		// NvrPtzSwipeForDPTZ is set.
		if (o.myPtzDPTZOn && !PtzOn) {
			SetPtzSwipe(true);
		} else {
			if (NvrPtzSwipeForDPTZ && !o.myPtzDPTZOn) {
				SetPtzSwipe(false);
			}
		}
	}
	
	public void showDPTZ_Btns() {
		ImageButton ibAquipCtrlDptzL = (ImageButton) findViewById(2009);
		if (null != ibAquipCtrlDptzL) {
			ibAquipCtrlDptzL.setImageResource(o.myPtzDPTZOn ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz);
		}
		ImageButton ibAquipCtrlDptzP = (ImageButton) findViewById(2002009);
		if (null != ibAquipCtrlDptzP) {
			ibAquipCtrlDptzP.setImageResource(o.myPtzDPTZOn ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz_w);
		}
	}
	
	
    /* Frame Rate */
    
	public void showFrameRateBtn() {
		ImageButton ibAquipCtrlFrameRateL = (ImageButton) findViewById(2030);
		if (null != ibAquipCtrlFrameRateL) {
			// Only the value 1 shows the plain icon; every other value shows the _r icon.
			ibAquipCtrlFrameRateL.setImageResource(o.FrameRateControlValue == 1 ? R.drawable.ptz_frame_rate_ctrl : R.drawable.ptz_frame_rate_ctrl_r);
		}
		ImageButton ibAquipCtrlFrameRateP = (ImageButton) findViewById(2002030);
		if (null != ibAquipCtrlFrameRateP) {
			ibAquipCtrlFrameRateP.setImageResource(o.FrameRateControlValue == 1 ? R.drawable.ptz_frame_rate_ctrl_w : R.drawable.ptz_frame_rate_ctrl_r);
		}
	}
	
	private void SetFrameRateControl() {
		cb.clickSetFrameRateControl();
	}
	

    /* Record */
    
	private void SetRecord() {
		// The flag is flipped before the redraw and the callback so both see the new state.
		bRecord = !bRecord;
		updateRecordBtn();

		cb.clickSetRecord(bRecord);
	}

	public void updateRecordBtn() {
		ImageButton ibAquipCtrlRecordL = (ImageButton) findViewById(2022);
		if (null != ibAquipCtrlRecordL) {
			ibAquipCtrlRecordL.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record);
		}
		ImageButton ibAquipCtrlRecordP = (ImageButton) findViewById(2002022);
		if (null != ibAquipCtrlRecordP) {
			ibAquipCtrlRecordP.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record_w);
		}
	}


    /* IR Control */
    
	private void SetIRControl() {
		try {
			// A null or empty array leaves the state as it was, but the redraw and the callback
			// still run.
			o.myPtzIRControlOn[0] = !o.myPtzIRControlOn[0];
		} catch (Exception e) {}
		updateIRControlBtn();

		cb.clickSetIRControl();
	}

	public void updateIRControlBtn() {
		// Defaults to off when the array is null or empty.
		boolean irOn = false;
		try {
			irOn = o.myPtzIRControlOn[0];
		} catch (Exception e) {}
		
		ImageButton ibAquipCtrlIRControlL = (ImageButton) findViewById(2004);
		if (null != ibAquipCtrlIRControlL) {
			ibAquipCtrlIRControlL.setImageResource(irOn ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol);
		}
		ImageButton ibAquipCtrlIRControlP = (ImageButton) findViewById(2002004);
		if (null != ibAquipCtrlIRControlP) {
			ibAquipCtrlIRControlP.setImageResource(irOn ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol_w);
		}
	}
	
	
    /* Focus Zone */
    
	private void SetFocusZone() {
		// This always shows the _r icon and never toggles it back here.
		ImageButton ibAquipCtrlFocusZoneL = (ImageButton) findViewById(2029);
		if (null != ibAquipCtrlFocusZoneL) {
			ibAquipCtrlFocusZoneL.setImageResource(R.drawable.ptz_focus_zone_r);
		}
		ImageButton ibAquipCtrlFocusZoneP = (ImageButton) findViewById(2002029);
		if (null != ibAquipCtrlFocusZoneP) {
			ibAquipCtrlFocusZoneP.setImageResource(R.drawable.ptz_focus_zone_r);
		}
		
		cb.clickSetFocusZone();
	}
	
	
    /* HA */
    
	private void showHaPanel() {
		// Like the other setup panels, this passes 0 when the setup flag is off and uses the HA
		// button id 2024 as the panel id.
		if (false == PtzSetupShowFlag) {
			checkPtzSetupPanel(0);
			return;
		}
		checkPtzSetupPanel(2024);
		setHA();
	}
}

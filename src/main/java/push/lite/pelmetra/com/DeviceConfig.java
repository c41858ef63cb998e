/*
 * Settings screen that loads, shows and edits the app's preferences, which live in a
 * SharedPreferences file and in static PelmetraLib.pref_* fields. onCreate picks a layout by
 * DeviceList.HD_MODE, binds the toggles and value rows, builds the sound tone path table, then
 * refreshes PelmetraLib from the file and fills the widgets. Each toggle writes the file as soon
 * as it is clicked. Each value row is highlighted on touch-down and opens a single-choice dialog
 * on touch-up, and the chosen index is mapped through parallel label and value arrays. finish()
 * can set DeviceList flags for sorting and reload, and both DeviceList and PelmetraLib static
 * fields are state shared with other screens.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class DeviceConfig extends Activity implements TypeDefine {
    private final static String TAG = "DeviceConfig";
    /**
     * Passes this class's TAG to PelmetraLib.LOG with level LL.D.
     */
    private void LOG(String msg) {
        PelmetraLib.LOG(LL.D, TAG, msg);
    }
    
    private SharedPreferences   settings;
    private ToggleButton        tbGesture, tbVibrate, tbPVSound, tbPreview, tbAutoUpgrade;
    private LinearLayout        llDeviceListSorting;
    private ToggleButton        tbDeviceListSorting;
    private TextView            tvTurbo, tvCacheTime, tvCacheSize, tvRecDuration, tvSequenceTime; 
    private TextView            tvSoundTones, tvSoundDuration, tvPlaybackDuration;
    private LinearLayout        llTurbo, llCacheTime, llCacheSize, llSequenceTime, llRecDuration;
    private LinearLayout        llSoundTones, llSoundDuration, llPlaybackDuration;
    /**
     * The label arrays here are loaded from resources in onCreate. Each one lines up index by
     * index with its *Value array: for example arrCacheSizeValue[2] "512" is shown as
     * arrCacheSize[2] "512 KB". Adding an entry to one array without its partner shifts every
     * lookup after it.
     */
    private String[]            arrCacheTime,arrSequenceTime,arrRecDuration,arrSoundDuration,arrPlaybackDuration;
    /**
     * The turbo labels are the stored values themselves, so dialogTurbo finds the current index as
     * value minus 1 instead of searching.
     */
    private String[]            arrTurbo = {"1","2","3","4","5","6","7","8","9","10"};
    private String[]            arrCacheTimeValue = {"50","100","200","350","500"};
    private String[]            arrCacheSize = {"128 KB","256 KB","512 KB","1 MB"};
    private String[]            arrCacheSizeValue = {"128","256","512","1024"};
    private String[]            arrSequenceTimeValue = {"3","5","10","15"};
    private String[]            arrRecDurationValue = {"10","30","60","180"};
    private String[]            arrSoundTones = {"Default","Alarm 1","Alarm 2","Alarm 3","Beep 1","Beep 2","Beep 3","Coin","Ding","Ring","Submarine"};
    /**
     * Filled in onCreate with 11 paths, one per arrSoundTones label in the same order.
     */
    private String[]            arrSoundTonesValue;
    private String[]            arrSoundDurationValue = {"1","2","3","4","5","6","7","8","9","10"};
    private String[]            arrPlaybackDurationValue = {"10","30","60","120","180"};
    /**
     * Cleared on the first outside touch, so onTouchEvent calls finish() only once even if more
     * outside events arrive.
     */
    private boolean             TouchOutsizeToClose = true;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_CANCEL. itemTouchUp opens a dialog only while it is
     * still true, so a cancelled gesture just restores the row background.
     */
    private boolean             GoSelectFlag = true;
    /**
     * True when sorting was off when the screen opened, or was switched off during this visit.
     * finish() reads it.
     */
    private boolean             bDeviceListTriggerOff = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PelmetraLib.TranslateAnimation(this, true);
        // Both layouts give a close control that only calls finish(), so the overridden finish()
        // logic runs however the screen is left.
        if (DeviceList.HD_MODE) {
            setContentView(R.layout.device_config_hd);
            ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
            ivWinClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        else {
            // Applied before setContentView so that the layout inflates with this theme.
            setTheme(R.style.MobileActEmpty);
            setContentView(R.layout.device_config);
            ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
            ivBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        tbGesture = (ToggleButton) findViewById(R.id.tbGesture);
        tbVibrate = (ToggleButton) findViewById(R.id.tbVibrate);
        tbPVSound = (ToggleButton) findViewById(R.id.tbPVSound);
        tbPreview = (ToggleButton) findViewById(R.id.tbPreview);
        tbAutoUpgrade = (ToggleButton) findViewById(R.id.tbAutoUpgrade);
        
        llDeviceListSorting = (LinearLayout) findViewById(R.id.llDeviceListSorting);
        tbDeviceListSorting = (ToggleButton) findViewById(R.id.tbDeviceListSorting);
        
        Button btnWiFiQRCode = (Button) findViewById(R.id.btnWiFiQRCode);
        
        btnWiFiQRCode.setOnClickListener(clickToggleBtn);
        
        tbGesture.setOnClickListener(clickToggleBtn);
        tbVibrate.setOnClickListener(clickToggleBtn);
        tbPVSound.setOnClickListener(clickToggleBtn);
        tbPreview.setOnClickListener(clickToggleBtn);
        // This toggle may be absent from a layout, and displayPrefValue guards it the same way.
        // The other toggles are used without a null check.
        if (tbAutoUpgrade != null) tbAutoUpgrade.setOnClickListener(clickToggleBtn);
        
        // The sorting row stays hidden, and its listener unset, unless
        // DeviceList.isSupportDeviceListSorting is true. clickToggleBtn, displayPrefValue and
        // finish check the same flag.
        if( DeviceList.isSupportDeviceListSorting ) {
            tbDeviceListSorting.setOnClickListener(clickToggleBtn);
            llDeviceListSorting.setVisibility(View.VISIBLE);
        } 
        
        tvTurbo = (TextView) findViewById(R.id.tvTurbo);
        tvCacheTime = (TextView) findViewById(R.id.tvCacheTime);
        tvCacheSize = (TextView) findViewById(R.id.tvCacheSize);
        tvSequenceTime = (TextView) findViewById(R.id.tvSequenceTime);
        tvRecDuration = (TextView) findViewById(R.id.tvRecDuration);
        tvSoundTones = (TextView) findViewById(R.id.tvSoundTones);
        tvSoundDuration = (TextView) findViewById(R.id.tvSoundDuration);
        llTurbo = (LinearLayout) findViewById(R.id.llTurbo);
        llCacheTime = (LinearLayout) findViewById(R.id.llCacheTime);
        llCacheSize = (LinearLayout) findViewById(R.id.llCacheSize);
        llSequenceTime = (LinearLayout) findViewById(R.id.llSequenceTime);
        llRecDuration = (LinearLayout) findViewById(R.id.llRecDuration);
        llSoundTones = (LinearLayout) findViewById(R.id.llSoundTones);
        llSoundDuration = (LinearLayout) findViewById(R.id.llSoundDuration);
        // The rows use a touch listener rather than a click listener so the background can follow
        // the press, and a cancel can suppress the dialog.
        llTurbo.setOnTouchListener(touchItemSelect);
        llCacheTime.setOnTouchListener(touchItemSelect);
        llCacheSize.setOnTouchListener(touchItemSelect);
        llSequenceTime.setOnTouchListener(touchItemSelect);
        llRecDuration.setOnTouchListener(touchItemSelect);
        llSoundTones.setOnTouchListener(touchItemSelect);
        llSoundDuration.setOnTouchListener(touchItemSelect);
        // These resource arrays are the labels shown in the dialogs. Each must have the same
        // length as its *Value array, because the index chosen in one array is used to read the
        // other.
        arrCacheTime = getResources().getStringArray(R.array.stream_cache);
        arrSequenceTime = getResources().getStringArray(R.array.sequence_time);
        arrRecDuration = getResources().getStringArray(R.array.record_duration);
        arrSoundDuration = getResources().getStringArray(R.array.sound_duration);
        llPlaybackDuration = (LinearLayout) findViewById(R.id.llPlaybackDuration);
        tvPlaybackDuration = (TextView) findViewById(R.id.tvPlaybackDuration);
        llPlaybackDuration.setOnTouchListener(touchItemSelect);
        arrPlaybackDuration = getResources().getStringArray(R.array.playback_duration);
        
        // On this branch each path is built as "res/" + resource type name + "/" + entry name +
        // ".wav". getSoundTonesDesc strips "res/raw/pva" and ".wav" from a stored path to recover
        // the tone number.
        if (PelmetraLib.SDK_API_26) {
            arrSoundTonesValue = new String[] {
                    "res/"+getResources().getResourceTypeName(R.raw.pva1)+"/"+getResources().getResourceEntryName(R.raw.pva1)+".wav",
                    "res/"+getResources().getResourceTypeName(R.raw.pva2)+"/"+getResources().getResourceEntryName(R.raw.pva2)+".wav",
                    "res/"+getResources().getResourceTypeName(R.raw.pva3)+"/"+getResources().getResourceEntryName(R.raw.pva3)+".wav",
                    "res/"+getResources().getResourceTypeName(R.raw.pva4)+"/"+getResources().getResourceEntryName(R.raw.pva4)+".wav",
                    "res/"+getResources().getResourceTypeName(R.raw.pva5)+"/"+getResources().getResourceEntryName(R.raw.pva5)+".wav",
                    "res/"+getResources().getResourceTypeName(R.raw.pva6)+"/"+getResources().getResourceEntryName(R.raw.pva6)+".wav",
                    "res/"+getResources().getResourceTypeName(R.raw.pva7)+"/"+getResources().getResourceEntryName(R.raw.pva7)+".wav",
                    "res/"+getResources().getResourceTypeName(R.raw.pva8)+"/"+getResources().getResourceEntryName(R.raw.pva8)+".wav",
                    "res/"+getResources().getResourceTypeName(R.raw.pva9)+"/"+getResources().getResourceEntryName(R.raw.pva9)+".wav",
                    "res/"+getResources().getResourceTypeName(R.raw.pva10)+"/"+getResources().getResourceEntryName(R.raw.pva10)+".wav",
                    "res/"+getResources().getResourceTypeName(R.raw.pva11)+"/"+getResources().getResourceEntryName(R.raw.pva11)+".wav"
            };
        } else {
            // The string value of a raw resource is its packaged file path
            arrSoundTonesValue = new String[] {
                    getString(R.raw.pva1),
                    getString(R.raw.pva2),
                    getString(R.raw.pva3),
                    getString(R.raw.pva4),
                    getString(R.raw.pva5),
                    getString(R.raw.pva6),
                    getString(R.raw.pva7),
                    getString(R.raw.pva8),
                    getString(R.raw.pva9),
                    getString(R.raw.pva10),
                    getString(R.raw.pva11)
            };
        }
        
        // Mode 0 is MODE_PRIVATE. updatePref runs before displayPrefValue(), which shows the
        // PelmetraLib.pref_* fields rather than reading those values from settings.
        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        PelmetraLib.updatePref(settings);
        displayPrefValue();
        

        // The vibrate option is hidden and always turned off
        ((LinearLayout) findViewById(R.id.llPVVibrate)).setVisibility(View.GONE);
        tbVibrate.setChecked( false );
        // Stores "false" so the file agrees with the toggle, whatever displayPrefValue showed from
        // the stored value.
        settings.edit().putString("SM_VIBRATE", "" + tbVibrate.isChecked()).commit();
    }

    /**
     * Returns true for every event, which consumes ACTION_DOWN; without that the view would not
     * receive the later UP or CANCEL for the gesture.
     */
    private OnTouchListener touchItemSelect = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // Other actions, such as move, fall through the switch and change nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        itemTouchDown(v.getId());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        GoSelectFlag = false;
                        // falls through: restore the background without opening the dialog
                    case MotionEvent.ACTION_UP:
                        itemTouchUp(v.getId());
                        break;
                }
            } catch (RuntimeException e) {
                PelmetraLib.ELog(getApplicationContext(), "touchContentToPlay()", e);
            } catch (Exception e) {
                PelmetraLib.ELog(getApplicationContext(), "touchContentToPlay()", e);
            }
            return true;
        }
    };

    /**
     * Gives the pressed row a light gray background. An id not listed changes no background but
     * still re-arms GoSelectFlag.
     */
    private void itemTouchDown(int nId) {
        int color = getResources().getColor(R.color.item_down_light_gray);
        switch (nId) {
            case R.id.llCacheSize:
                llCacheSize.setBackgroundColor(color);
                break;
            case R.id.llCacheTime:
                llCacheTime.setBackgroundColor(color);
                break;
            case R.id.llPlaybackDuration:
                llPlaybackDuration.setBackgroundColor(color);
                break;
            case R.id.llRecDuration:
                llRecDuration.setBackgroundColor(color);
                break;
            case R.id.llSequenceTime:
                llSequenceTime.setBackgroundColor(color);
                break;
            case R.id.llSoundDuration:
                llSoundDuration.setBackgroundColor(color);
                break;
            case R.id.llSoundTones:
                llSoundTones.setBackgroundColor(color);
                break;
            case R.id.llTurbo:
                llTurbo.setBackgroundColor(color);
                break;
        }
        // Reset on every press so a cancel from an earlier gesture does not block the next tap.
        GoSelectFlag = true;
    }
    
    /**
     * Always clears the highlight of the matching row first, then opens that row's dialog only if
     * the gesture was not cancelled.
     */
    private void itemTouchUp(int nId) {
        switch (nId) {
            case R.id.llCacheSize:
                llCacheSize.setBackgroundColor(Color.TRANSPARENT);
                if (GoSelectFlag) dialogCacheSize();
                break;
            case R.id.llCacheTime:
                llCacheTime.setBackgroundColor(Color.TRANSPARENT);
                if (GoSelectFlag)  dialogCacheTime();
                break;
            case R.id.llPlaybackDuration:
                llPlaybackDuration.setBackgroundColor(Color.TRANSPARENT);
                if (GoSelectFlag)  dialogPlaybackDuration();
                break;
            case R.id.llRecDuration:
                llRecDuration.setBackgroundColor(Color.TRANSPARENT);
                if (GoSelectFlag)  dialogRecDuration();
                break;
            case R.id.llSequenceTime:
                llSequenceTime.setBackgroundColor(Color.TRANSPARENT);
                if (GoSelectFlag)  dialogSequenceTime();
                break;
            case R.id.llSoundDuration:
                llSoundDuration.setBackgroundColor(Color.TRANSPARENT);
                if (GoSelectFlag)  dialogSoundDuration();
                break;
            case R.id.llSoundTones:
                llSoundTones.setBackgroundColor(Color.TRANSPARENT);
                if (GoSelectFlag)  dialogSoundTones();
                break;
            case R.id.llTurbo:
                llTurbo.setBackgroundColor(Color.TRANSPARENT);
                if (GoSelectFlag)  dialogTurbo();
                break;
        }
    }
    
    private void dialogTurbo() {
        // pref_turbo_step must parse as an integer. For example "3" gives index 2, which checks
        // the "3" entry; picking index 4 then stores "5". The index is captured as final so the
        // click handler can compare it.
        final int iTurbo = Integer.parseInt(PelmetraLib.pref_turbo_step) - 1;

        PelmetraLib.NewAlertDialogBuilder(this)
            .setTitle(R.string.ptzTurbo) 
            .setSingleChoiceItems(arrTurbo, iTurbo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) 
                {
                    try {
                        // An IllegalArgumentException from dismiss is ignored so that the choice
                        // is still applied.
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {}
                    // Picking the entry that is already selected writes nothing. Otherwise the
                    // preferences file, the PelmetraLib field and the row label are updated
                    // together, and new settings should keep all three in step.
                    if( iTurbo != item ){
                        String target = "" + (item + 1);
                        settings.edit().putString("RTSP_TURBO_STEP", target).commit();
                        PelmetraLib.pref_turbo_step = target;
                        tvTurbo.setText(target);
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                // The Cancel button only closes the dialog and writes nothing.
                public void onClick(DialogInterface dialog, int whichButton) {}
            })
            .show();
    }
    private void dialogCacheTime() {
        // An unknown stored value falls back to index 0. For example "200" gives index 2, and
        // picking index 4 stores "500" and shows arrCacheTime[4].
        final int iCacheTime = getCacheTimeIndex(PelmetraLib.pref_stream_cache);

        PelmetraLib.NewAlertDialogBuilder(this)
            .setTitle(R.string.streamCache) 
            .setSingleChoiceItems(arrCacheTime, iCacheTime, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) 
                {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {}
                    if( iCacheTime != item ) {
                        String target = arrCacheTimeValue[item];
                        settings.edit().putString("RTSP_STREAM_CACHE", target).commit();
                        PelmetraLib.pref_stream_cache = target;
                        tvCacheTime.setText(getCacheTimeDesc(target));
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            })
            .show();
    }
    private void dialogCacheSize() {
        // For example "1024" gives index 3, labelled "1 MB". An unmatched value checks the first
        // entry, "128 KB".
        final int iCacheSize = getCacheSizeIndex(PelmetraLib.pref_stream_cache_size);

        PelmetraLib.NewAlertDialogBuilder(this)
            .setTitle(R.string.streamCacheSize) 
            .setSingleChoiceItems(arrCacheSize, iCacheSize, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) 
                {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {}
                    if( iCacheSize != item ) {
                        String target = arrCacheSizeValue[item];
                        settings.edit().putString("RTSP_STREAM_CACHE_SIZE", target).commit();
                        PelmetraLib.pref_stream_cache_size = target;
                        tvCacheSize.setText(getCacheSizeDesc(target));
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            })
            .show();
    }
    private void dialogSequenceTime() {
        // For example "10" gives index 2. Picking another entry stores the matching
        // arrSequenceTimeValue string and refreshes the label through getSequenceTimeDesc.
        final int iSeqTime = getSequenceTimeIndex(PelmetraLib.pref_sequence_time);

        PelmetraLib.NewAlertDialogBuilder(this)
            .setTitle(R.string.sequenceTime) 
            .setSingleChoiceItems(arrSequenceTime, iSeqTime, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) 
                {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {}
                    if( iSeqTime != item ) {
                        String target = arrSequenceTimeValue[item];
                        settings.edit().putString("RTSP_SEQUENCE_TIME", target).commit();
                        PelmetraLib.pref_sequence_time = target;
                        tvSequenceTime.setText(getSequenceTimeDesc(target));
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            })
            .show();
    }
    private void dialogRecDuration() {
        // getRecDurationIndex falls back to 1, not 0, so an unmatched stored value checks the "30"
        // entry.
        final int iRecDur = getRecDurationIndex(PelmetraLib.pref_record_duration);

        PelmetraLib.NewAlertDialogBuilder(this)
            .setTitle(R.string.recordDuration) 
            .setSingleChoiceItems(arrRecDuration, iRecDur, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) 
                {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {}
                    if( iRecDur != item ) {
                        String target = arrRecDurationValue[item];
                        settings.edit().putString("RTSP_RECORD_DURATION", target).commit();
                        PelmetraLib.pref_record_duration = target;
                        tvRecDuration.setText(getRecDurationDesc(target));
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            })
            .show();
    }
    private void dialogSoundTones() {
        // Finds the current tone by matching the whole stored path against arrSoundTonesValue;
        // with no match, the first entry is checked.
        final int iSoundTones = getSoundTonesIndex(PelmetraLib.pref_sound_tones);

        PelmetraLib.NewAlertDialogBuilder(this)
            .setTitle(R.string.soundTones) 
            .setSingleChoiceItems(arrSoundTones, iSoundTones, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) 
                {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {}
                    if( iSoundTones != item ) {
                        String target = arrSoundTonesValue[item];
                        settings.edit().putString("SOUND_TONES", target).commit();
                        PelmetraLib.pref_sound_tones = target;
                        // Passing true makes getSoundTonesDesc play the chosen tone and set
                        // PelmetraLib.pref_sound_tones as well.
                        tvSoundTones.setText(getSoundTonesDesc(target, true));
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            })
            .show();
    }
    private void dialogSoundDuration() {
        // The index comes from a search, but the label comes from getSoundDurationDesc, which
        // parses the number. For example "4" gives index 3 by either route.
        final int iSoundDuration = getSoundDurationIndex(PelmetraLib.pref_sound_duration);

        PelmetraLib.NewAlertDialogBuilder(this)
            .setTitle(R.string.soundDuration)
            .setSingleChoiceItems(arrSoundDuration, iSoundDuration, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) 
                {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {}
                    if( iSoundDuration != item ) {
                        String target = arrSoundDurationValue[item];
                        settings.edit().putString("SOUND_DURATION", target).commit();
                        PelmetraLib.pref_sound_duration = target;
                        tvSoundDuration.setText(getSoundDurationDesc(target));
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            })
            .show();
    }
    
    /**
     * Opens CloudWizard with the extra "cloud_mothod_key" set to "IS_WIFI_QRCODE"; no result is
     * read back.
     */
    private void SetupWiFiQRCode(){
    	Intent intent = new Intent(this, CloudWizard.class);
    	intent.putExtra("cloud_mothod_key", "IS_WIFI_QRCODE");
    	startActivity(intent);
    }

    /**
     * A ToggleButton has already flipped its state when onClick runs, so isChecked() gives the new
     * value. Most toggles are stored as "true"/"false" strings, but auto-upgrade is stored as a
     * boolean, and displayPrefValue reads each key with the same type.
     */
    private OnClickListener clickToggleBtn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch( v.getId() ){
                case R.id.tbGesture:
                    settings.edit().putString("GESTURE_FLAG", "" + tbGesture.isChecked()).commit();
                    break;
                case R.id.tbVibrate:
                    settings.edit().putString("SM_VIBRATE", "" + tbVibrate.isChecked()).commit();
                    break;
                case R.id.tbPVSound:
                    settings.edit().putString("SM_ALARM_VOICE", "" + tbPVSound.isChecked()).commit();
                    break;
                case R.id.tbPreview:
                    settings.edit().putString("PREVIEW_ENABLE", "" + tbPreview.isChecked()).commit();
                    // The preview setting raises DeviceList.ListReloadFlag on every change,
                    // whether it is switched on or off.
                    DeviceList.ListReloadFlag = true;
                    break;
                case R.id.tbAutoUpgrade:
                    settings.edit().putBoolean("AUTO_UPGRADE_SUPPORT_FLAG", tbAutoUpgrade.isChecked()).commit();
                    // Only turning auto-upgrade off raises the reload flag.
                    if( !tbAutoUpgrade.isChecked() )
                    	DeviceList.ListReloadFlag = true;
                    break;
                case R.id.tbDeviceListSorting:
                	if( DeviceList.isSupportDeviceListSorting ) {
	                    settings.edit().putString("DEVICE_LIST_SORTING", String.valueOf(tbDeviceListSorting.isChecked())).commit();
	                    // Turning sorting off latches bDeviceListTriggerOff. Turning it back on
	                    // does not clear the latch, so finish() acts if sorting is on at exit.
	                    if( !tbDeviceListSorting.isChecked() ) {
	                    	if( !bDeviceListTriggerOff )
		                    	bDeviceListTriggerOff = true;
	                    }
                	}
                    break;
                case R.id.btnWiFiQRCode:
                	SetupWiFiQRCode();
               	break;
            }
        }
    };
    
    /**
     * The toggles are read straight from settings, with gesture, vibrate and alarm sound
     * defaulting on and preview, auto-upgrade and sorting defaulting off. The value rows are
     * filled from the PelmetraLib fields that updatePref refreshed.
     */
    private void displayPrefValue() {
        String tmp = "";
        
        tmp = settings.getString("GESTURE_FLAG", "true");
        tbGesture.setChecked(tmp.equals("true"));
        tmp = settings.getString("SM_VIBRATE", "true");
        tbVibrate.setChecked(tmp.equals("true"));
        tmp = settings.getString("SM_ALARM_VOICE", "true");
        tbPVSound.setChecked(tmp.equals("true"));
        tmp = settings.getString("PREVIEW_ENABLE", "false");
        tbPreview.setChecked(tmp.equals("true"));
        if (tbAutoUpgrade != null) tbAutoUpgrade.setChecked(settings.getBoolean("AUTO_UPGRADE_SUPPORT_FLAG", false));
        if( DeviceList.isSupportDeviceListSorting ) {
        	tbDeviceListSorting.setChecked(settings.getString("DEVICE_LIST_SORTING", "false").equals("true")); 
        	// A missing key reads as "false", so the latch is set on first use as well as when
        	// sorting is stored off.
        	bDeviceListTriggerOff = settings.getString("DEVICE_LIST_SORTING", "false").equals("false"); 
        }
        tvTurbo.setText(PelmetraLib.pref_turbo_step);
        tvCacheTime.setText(getCacheTimeDesc(PelmetraLib.pref_stream_cache));
        tvCacheSize.setText(getCacheSizeDesc(PelmetraLib.pref_stream_cache_size));
        tvSequenceTime.setText(getSequenceTimeDesc(PelmetraLib.pref_sequence_time));
        tvRecDuration.setText(getRecDurationDesc(PelmetraLib.pref_record_duration));
        tvSoundTones.setText(getSoundTonesDesc(PelmetraLib.pref_sound_tones, false));
        tvSoundDuration.setText(getSoundDurationDesc(PelmetraLib.pref_sound_duration));
        LOG("displayPrefValue -> PelmetraLib.pref_playback_duration = "+PelmetraLib.pref_playback_duration);
        tvPlaybackDuration.setText(getPlaybackDurationDesc(PelmetraLib.pref_playback_duration));
    }
    
    /**
     * A linear search over the value array that returns the first matching index, or 0 when
     * nothing matches. The argument is dereferenced, so it must not be null.
     */
    private int getCacheTimeIndex(String pref_stream_cache) {
        for (int i=0; i<arrCacheTimeValue.length; ++i)
            if (pref_stream_cache.equals(arrCacheTimeValue[i])) return i;
        return 0;
    }
    /**
     * Returns the label at the index where the value matches, so "350" shows arrCacheTime[3]; an
     * unmatched value shows the first label.
     */
    private String getCacheTimeDesc(String pref_stream_cache) {
        for (int i=0; i<arrCacheTimeValue.length; ++i) 
            if (pref_stream_cache.equals(arrCacheTimeValue[i])) return arrCacheTime[i];
        return arrCacheTime[0];
    }
    /**
     * Same search as getCacheTimeIndex, over the cache size values, with 0 as the fallback.
     */
    private int getCacheSizeIndex(String pref_stream_cache_size) {
        for (int i=0; i<arrCacheSizeValue.length; ++i)
            if (pref_stream_cache_size.equals(arrCacheSizeValue[i])) return i;
        return 0;
    }
    /**
     * For example "256" returns "256 KB", and an unmatched value returns "128 KB".
     */
    private String getCacheSizeDesc(String pref_stream_cache_size) {
        for (int i=0; i<arrCacheSizeValue.length; ++i) 
            if (pref_stream_cache_size.equals(arrCacheSizeValue[i])) return arrCacheSize[i]; 
        return arrCacheSize[0];
    }

    /**
     * Returns the matching index in arrSequenceTimeValue, or 0 when nothing matches.
     */
    private int getSequenceTimeIndex(String pref_sequence_time) {
        for (int i=0; i<arrSequenceTimeValue.length; ++i)
            if (pref_sequence_time.equals(arrSequenceTimeValue[i])) return i;
        return 0;
    }
    /**
     * Returns the label at the matching index, or the first label when nothing matches.
     */
    private String getSequenceTimeDesc(String pref_sequence_time) {
        for (int i=0; i<arrSequenceTimeValue.length; ++i) 
            if (pref_sequence_time.equals(arrSequenceTimeValue[i])) return arrSequenceTime[i]; 
        return arrSequenceTime[0];
    }
    /**
     * The fallback is 1, matching the fallback label in getRecDurationDesc so that the dialog and
     * the row agree.
     */
    private int getRecDurationIndex(String pref_record_duration) {
        for (int i=0; i<arrRecDurationValue.length; ++i)
            if (pref_record_duration.equals(arrRecDurationValue[i])) return i;
        return 1;
    }
    /**
     * For example "180" shows arrRecDuration[3], and an unmatched value shows arrRecDuration[1].
     */
    private String getRecDurationDesc(String pref_record_duration) {
        for (int i=0; i<arrRecDurationValue.length; ++i) 
            if (pref_record_duration.equals(arrRecDurationValue[i])) return arrRecDuration[i]; 
        return arrRecDuration[1];
    }

    /**
     * Returns the matching index, or 0 when nothing matches.
     */
    private int getSoundDurationIndex(String pref_sound_duration) {
        for (int i=0; i<arrSoundDurationValue.length; ++i)
            if (pref_sound_duration.equals(arrSoundDurationValue[i])) return i;
        return 0;
    }
    /**
     * Takes the index as the number minus 1: for example "4" shows arrSoundDuration[3]. A
     * non-numeric value throws before the field is written. A number outside the array is written
     * to PelmetraLib.pref_sound_duration first and then falls back to the first label.
     */
    private String getSoundDurationDesc(String pref_sound_duration) {
        try {
            int idx = Integer.parseInt(pref_sound_duration) - 1;
            PelmetraLib.pref_sound_duration = pref_sound_duration;
            return arrSoundDuration[idx];
        } catch (Exception e) {
            return arrSoundDuration[0];
        }
    }
    
    /**
     * Compares whole path strings against the table built in onCreate; with no match it returns 0.
     */
    private int getSoundTonesIndex(String pref_sound_tones) {
        for (int i=0; i<arrSoundTonesValue.length; ++i)
            if (pref_sound_tones.equals(arrSoundTonesValue[i])) return i;
        return 0;
    }
    private String getSoundTonesDesc(String pref_sound_tones, boolean bPlay) {
        // For example "res/raw/pva7.wav" becomes "7", then idx 6, which shows "Beep 3". If the
        // remainder does not parse, idx stays 0 and shows "Default".
        String toneNumber = pref_sound_tones.replace("res/raw/pva", "").replace(".wav", "");
        int idx = 0;
        try {
            idx = Integer.parseInt(toneNumber) - 1;
        } catch (Exception e) {}
        // With bPlay set, idx+1 is passed to PelmetraLib.PlayAlarmVoice and the path is stored in
        // PelmetraLib.pref_sound_tones. The initial display passes false, so neither happens when
        // the screen opens.
        if( bPlay ) {
            PelmetraLib.PlayAlarmVoice(this, idx+1);
            PelmetraLib.pref_sound_tones = pref_sound_tones;
        }
        return arrSoundTones[idx];
    }
    
    /**
     * super.finish() runs first. The DeviceList flags are set only when sorting is supported, the
     * latch is set, and the stored value is "true" at exit. The TranslateAnimation call with false
     * pairs with the call in onCreate that passes true.
     */
    @Override
    public void finish() {
        super.finish();
        if( DeviceList.isSupportDeviceListSorting && bDeviceListTriggerOff ) {
	        if( settings.getString("DEVICE_LIST_SORTING", "false").equals("true") ) {
		        DeviceList.isNeedDeviceListSorting = true;
		        DeviceList.isDeviceListDragItem = false;
		        DeviceList.ListReloadFlag = true;
	        }
        }
        PelmetraLib.TranslateAnimation(this, false);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closes the screen when PelmetraLib.CheckTouchWinOutside reports the event as outside the
        // window. The event is still passed to the superclass.
        if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
            TouchOutsizeToClose = false;
            finish();
        }
        return super.onTouchEvent(event);
    }

    private void dialogPlaybackDuration() {
        // For example "60" gives index 2. An unmatched stored value checks the first entry.
        final int iPlaybackDuration = getPlaybackDurationIndex(PelmetraLib.pref_playback_duration);

        PelmetraLib.NewAlertDialogBuilder(this)
            .setTitle(R.string.pb_duration)
            .setSingleChoiceItems(arrPlaybackDuration, iPlaybackDuration, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item)
                {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {}
                    if( iPlaybackDuration != item ) {
                        String target = arrPlaybackDurationValue[item];
                        settings.edit().putString("PLAYBACK_DURATION", target).commit();
                        PelmetraLib.pref_playback_duration = target;
                        tvPlaybackDuration.setText(getPlaybackDurationDesc(target));
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            })
            .show();
    }
    /**
     * Returns the matching index in arrPlaybackDurationValue, or 0 when nothing matches.
     */
    private int getPlaybackDurationIndex(String pref_playback_duration) {
        for (int i=0; i<arrPlaybackDurationValue.length; ++i)
            if (pref_playback_duration.equals(arrPlaybackDurationValue[i])) return i;
        return 0;
    }
    /**
     * For example "120" shows arrPlaybackDuration[3], and an unmatched value shows the first
     * label.
     */
    private String getPlaybackDurationDesc(String pref_playback_duration) {
        for (int i=0; i<arrPlaybackDurationValue.length; ++i)
            if (pref_playback_duration.equals(arrPlaybackDurationValue[i])) return arrPlaybackDuration[i];
        return arrPlaybackDuration[0];
    }
    
}

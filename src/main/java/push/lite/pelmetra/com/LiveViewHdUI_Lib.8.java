package push.lite.pelmetra.com;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Builds the column of PTZ buttons and switches the record icons and setup panels of the HD live
 * view. Clicks are forwarded to the parent LiveViewHd.
 */
public class LiveViewHdUI_Lib implements TypeDefine {

    /**
     * Index into parent.EZumShowOn and parent.EZumRecover when drawing the 2031 and 2032 buttons.
     */
    public int EZumChNo = 1;
    private DeviceList mContext;
    private LiveViewHd parent;
    private LinearLayout.LayoutParams BTN_LP;
    private LinearLayout.LayoutParams LAND_LIST_LP;
    /**
     * Every generated PTZ button shares this listener; the parent tells them apart by view id,
     * which is the mode code.
     */
    public View.OnClickListener clickButton = new View.OnClickListener() {
        public void onClick(View v) {
            parent.clickButton(v);
        }
    };

    //=========================================== LiveViewEVENT ================================================
    public void LiveRecordCheckShow(int windowIndex, int subtype, int totalChCount, int CutCount, int CutByChNo, boolean bIsLandscape , boolean isRed) {
        // check window invalid
        if (checkIsOutOfChannel(subtype, totalChCount, CutCount, CutByChNo)) {
            // Nothing is touched for a window that checkIsOutOfChannel rejects.
            return;
        }

        // 0 means no slot. It stays 0 for an unknown subtype or an adjusted index outside the
        // layout, and the updates below are then skipped.
        int mIconChId = 0;
        int mMaskId = 0;
        switch (subtype) {
            case 4:
                // Turns the page-wide channel index into a slot 0..3 of the 4-cut layout. With
                // CutCount 6 on 42 the index 2..5 becomes 0..3, with CutCount 9 on 43 the index
                // 5..8 becomes 0..3, and otherwise modulo is used, e.g. 13 becomes 1.
                if (CutCount == 6 && totalChCount == 42)
                    CutByChNo -= 2;
                else if (CutCount == 9 && totalChCount == 43)
                    CutByChNo -= 5;
                else
                    CutByChNo %= 4;
                if (CutByChNo == 0) {
                    mMaskId = R.id.ivNvr4CutCh1Mask;
                    mIconChId = R.id.ivNvr4CutCh1Check;
                } else if (CutByChNo == 1) {
                    mMaskId = R.id.ivNvr4CutCh2Mask;
                    mIconChId = R.id.ivNvr4CutCh2Check;
                } else if (CutByChNo == 2) {
                    mMaskId = R.id.ivNvr4CutCh3Mask;
                    mIconChId = R.id.ivNvr4CutCh3Check;
                } else if (CutByChNo == 3) {
                    mMaskId = R.id.ivNvr4CutCh4Mask;
                    mIconChId = R.id.ivNvr4CutCh4Check;
                }
                break;

            case 9:
                // A 36-cut page is folded by modulo first, e.g. 22 becomes 4. The 92 cases shift
                // by a fixed offset instead: CutCount 12 maps 3..11 to 0..8, and CutCount 16 maps
                // 7..15 to 0..8. Any other CutCount uses the index unchanged, so it must already
                // be 0..8.
                if (CutCount == 36)
                    CutByChNo %= 9;

                if (CutCount == 12 && totalChCount == 92)
                    CutByChNo -= 3;
                else if (CutCount == 16 && totalChCount == 92)
                    CutByChNo -= 7;

                if (CutByChNo == 0) {
                    mMaskId = R.id.ivNvr9CutCh1Mask;
                    mIconChId = R.id.ivNvr9CutCh1Check;
                } else if (CutByChNo == 1) {
                    mMaskId = R.id.ivNvr9CutCh2Mask;
                    mIconChId = R.id.ivNvr9CutCh2Check;
                } else if (CutByChNo == 2) {
                    mMaskId = R.id.ivNvr9CutCh3Mask;
                    mIconChId = R.id.ivNvr9CutCh3Check;
                } else if (CutByChNo == 3) {
                    mMaskId = R.id.ivNvr9CutCh4Mask;
                    mIconChId = R.id.ivNvr9CutCh4Check;
                } else if (CutByChNo == 4) {
                    mMaskId = R.id.ivNvr9CutCh5Mask;
                    mIconChId = R.id.ivNvr9CutCh5Check;
                } else if (CutByChNo == 5) {
                    mMaskId = R.id.ivNvr9CutCh6Mask;
                    mIconChId = R.id.ivNvr9CutCh6Check;
                } else if (CutByChNo == 6) {
                    mMaskId = R.id.ivNvr9CutCh7Mask;
                    mIconChId = R.id.ivNvr9CutCh7Check;
                } else if (CutByChNo == 7) {
                    mMaskId = R.id.ivNvr9CutCh8Mask;
                    mIconChId = R.id.ivNvr9CutCh8Check;
                } else if (CutByChNo == 8) {
                    mMaskId = R.id.ivNvr9CutCh9Mask;
                    mIconChId = R.id.ivNvr9CutCh9Check;
                }
                break;

            case 6:

                // && binds tighter than ||, so this reads (CutCount < 12 and 62) or (CutCount > 12
                // and 63); CutCount of exactly 12 falls to the modulo branch. Subtracting CutCount
                // - 6 maps the last six channels to slots 0..5, e.g. CutCount 9 turns 3..8 into
                // 0..5, and CutCount 16 turns 10..15 into 0..5.
                if (CutCount < 12 && totalChCount == 62 || CutCount > 12 && totalChCount == 63)
                    CutByChNo -= (CutCount - 6);
                else
                    CutByChNo %= 6;

                if (CutByChNo == 0) {
                    mMaskId = R.id.ivNvr6CutLandCh1Mask;
                    mIconChId = R.id.ivNvr6CutLandCh1Check;
                } else if (CutByChNo == 1) {
                    mMaskId = R.id.ivNvr6CutLandCh2Mask;
                    mIconChId = R.id.ivNvr6CutLandCh2Check;
                } else if (CutByChNo == 2) {
                    mMaskId = R.id.ivNvr6CutLandCh3Mask;
                    mIconChId = R.id.ivNvr6CutLandCh3Check;
                } else if (CutByChNo == 3) {
                    mMaskId = R.id.ivNvr6CutLandCh4Mask;
                    mIconChId = R.id.ivNvr6CutLandCh4Check;
                } else if (CutByChNo == 4) {
                    mMaskId = R.id.ivNvr6CutLandCh5Mask;
                    mIconChId = R.id.ivNvr6CutLandCh5Check;
                } else if (CutByChNo == 5) {
                    mMaskId = R.id.ivNvr6CutLandCh6Mask;
                    mIconChId = R.id.ivNvr6CutLandCh6Check;
                }
                break;

            case 12:
                CutByChNo %= 12;
                switch (CutByChNo) {
                    case 0:
                        mMaskId = R.id.ivNvr12CutLandCh1Mask;
                        mIconChId = R.id.ivNvr12CutLandCh1Check;
                        break;
                    case 1:
                        mMaskId = R.id.ivNvr12CutLandCh2Mask;
                        mIconChId = R.id.ivNvr12CutLandCh2Check;
                        break;
                    case 2:
                        mMaskId = R.id.ivNvr12CutLandCh3Mask;
                        mIconChId = R.id.ivNvr12CutLandCh3Check;
                        break;
                    case 3:
                        mMaskId = R.id.ivNvr12CutLandCh4Mask;
                        mIconChId = R.id.ivNvr12CutLandCh4Check;
                        break;
                    case 4:
                        mMaskId = R.id.ivNvr12CutLandCh5Mask;
                        mIconChId = R.id.ivNvr12CutLandCh5Check;
                        break;
                    case 5:
                        mMaskId = R.id.ivNvr12CutLandCh6Mask;
                        mIconChId = R.id.ivNvr12CutLandCh6Check;
                        break;
                    case 6:
                        mMaskId = R.id.ivNvr12CutLandCh7Mask;
                        mIconChId = R.id.ivNvr12CutLandCh7Check;
                        break;
                    case 7:
                        mMaskId = R.id.ivNvr12CutLandCh8Mask;
                        mIconChId = R.id.ivNvr12CutLandCh8Check;
                        break;
                    case 8:
                        mMaskId = R.id.ivNvr12CutLandCh9Mask;
                        mIconChId = R.id.ivNvr12CutLandCh9Check;
                        break;
                    case 9:
                        mMaskId = R.id.ivNvr12CutLandCh10Mask;
                        mIconChId = R.id.ivNvr12CutLandCh10Check;
                        break;
                    case 10:
                        mMaskId = R.id.ivNvr12CutLandCh11Mask;
                        mIconChId = R.id.ivNvr12CutLandCh11Check;
                        break;
                    case 11:
                        mMaskId = R.id.ivNvr12CutLandCh12Mask;
                        mIconChId = R.id.ivNvr12CutLandCh12Check;
                }
                break;

            case 16:
                // Only pages larger than 16 are adjusted. With CutCount 36 on 163 the index 20..35
                // becomes 0..15; otherwise modulo, e.g. 25 becomes 9. At 16 or fewer the raw index
                // is used as is.
                if (CutCount > 16) {
                    if (CutCount == 36 && totalChCount == 163) {
                        CutByChNo -= 20;
                    } else {
                        CutByChNo %= 16;
                    }
                }
                switch (CutByChNo) {
                    case 0:
                        mMaskId = R.id.ivNvr16CutCh1Mask;
                        mIconChId = R.id.ivNvr16CutCh1Check;
                        break;
                    case 1:
                        mMaskId = R.id.ivNvr16CutCh2Mask;
                        mIconChId = R.id.ivNvr16CutCh2Check;
                        break;
                    case 2:
                        mMaskId = R.id.ivNvr16CutCh3Mask;
                        mIconChId = R.id.ivNvr16CutCh3Check;
                        break;
                    case 3:
                        mMaskId = R.id.ivNvr16CutCh4Mask;
                        mIconChId = R.id.ivNvr16CutCh4Check;
                        break;
                    case 4:
                        mMaskId = R.id.ivNvr16CutCh5Mask;
                        mIconChId = R.id.ivNvr16CutCh5Check;
                        break;
                    case 5:
                        mMaskId = R.id.ivNvr16CutCh6Mask;
                        mIconChId = R.id.ivNvr16CutCh6Check;
                        break;
                    case 6:
                        mMaskId = R.id.ivNvr16CutCh7Mask;
                        mIconChId = R.id.ivNvr16CutCh7Check;
                        break;
                    case 7:
                        mMaskId = R.id.ivNvr16CutCh8Mask;
                        mIconChId = R.id.ivNvr16CutCh8Check;
                        break;
                    case 8:
                        mMaskId = R.id.ivNvr16CutCh9Mask;
                        mIconChId = R.id.ivNvr16CutCh9Check;
                        break;
                    case 9:
                        mMaskId = R.id.ivNvr16CutCh10Mask;
                        mIconChId = R.id.ivNvr16CutCh10Check;
                        break;
                    case 10:
                        mMaskId = R.id.ivNvr16CutCh11Mask;
                        mIconChId = R.id.ivNvr16CutCh11Check;
                        break;
                    case 11:
                        mMaskId = R.id.ivNvr16CutCh12Mask;
                        mIconChId = R.id.ivNvr16CutCh12Check;
                        break;
                    case 12:
                        mMaskId = R.id.ivNvr16CutCh13Mask;
                        mIconChId = R.id.ivNvr16CutCh13Check;
                        break;
                    case 13:
                        mMaskId = R.id.ivNvr16CutCh14Mask;
                        mIconChId = R.id.ivNvr16CutCh14Check;
                        break;
                    case 14:
                        mMaskId = R.id.ivNvr16CutCh15Mask;
                        mIconChId = R.id.ivNvr16CutCh15Check;
                        break;
                    case 15:
                        mMaskId = R.id.ivNvr16CutCh16Mask;
                        mIconChId = R.id.ivNvr16CutCh16Check;
                        break;
                }
                break;
        }
        // Mask and record icon are shown only in landscape and removed from layout (GONE) in
        // portrait.
        if (mMaskId != 0)
            getImageView(windowIndex, mMaskId).setVisibility(bIsLandscape ? View.VISIBLE : View.GONE);
        if (mIconChId != 0)
            this.getImageView(windowIndex, mIconChId).setVisibility(bIsLandscape ? View.VISIBLE : View.GONE);
        // The red or normal drawable is set even while the icon is GONE, so it is already correct
        // when it becomes visible again.
        if (mIconChId != 0)
            this.getImageView(windowIndex, mIconChId).setImageResource(isRed ? R.drawable.live_record_r : R.drawable.live_record);
    }

    public void showLiveRecordIcon(int windowIndex, int subtype, int totalChCount, boolean showOrHide) {
        // A result of 0 means there is no record icon for this subtype and channel count, and
        // nothing changes.
        int mRecord = getMultiCutRecordByChId(subtype, totalChCount);
        if (mRecord != 0)
            this.getImageView(windowIndex, mRecord).setVisibility(showOrHide ? View.VISIBLE : View.GONE);
    }

    //===================================== PtzBtn Function =======================================
    public LinearLayout GetPtzControlBtnView(int[] Mode) {
        // One button per entry of Mode, top to bottom in array order; an empty array gives an
        // empty column.
        LinearLayout mLinLayReturn = new LinearLayout(mContext);
        mLinLayReturn.setOrientation(LinearLayout.VERTICAL);
        mLinLayReturn.setLayoutParams(LAND_LIST_LP);
        for (int i = 0; i < Mode.length; i++)
            mLinLayReturn.addView(GenNewPtzButton(Mode[i]), BTN_LP);
        return mLinLayReturn;
    }

    /**
     * The view id is set to the mode code, so showPtzControlBtn and checkPtzSetupPanel can look
     * the button up with findViewById(Mode). A mode with no icon here yields a placeholder from
     * GenEmptyPtzButton instead.
     */
    private ImageButton GenNewPtzButton(int Mode) {

        ImageButton mBtnReturn = new ImageButton(mContext);
        mBtnReturn.setOnClickListener(clickButton);
        mBtnReturn.setBackgroundResource(R.drawable.tv_gray_bg);
        mBtnReturn.setId(Mode);
        mBtnReturn.setPadding(0, sc(3), 0, 0);
        int btn_pic = 0;
        switch (Mode) {
            case 2027:
                btn_pic = R.drawable.ptz_quick_ptz_w;
                break;
            case 2028:
                btn_pic = R.drawable.ptz_source_w;
                break;
            case 2012:
                btn_pic = R.drawable.ptz_preset_w;
                break;
            // Both modes share the DPTZ icon; showPtzControlBtn colours each from its own flag
            // (myPtzDPTZOn or ePTZ_On).
            case 2009:
            case 2020:
                btn_pic = R.drawable.ptz_dptz_w;
                break;
            case 2004:
                btn_pic = R.drawable.ptz_ircontrol_w;
                break;
            case 2019:
                btn_pic = R.drawable.ptz_alarmout_w;
                break;
            case 2005:
                btn_pic = R.drawable.ptz_led_w;
                break;
            case 2023:
                btn_pic = R.drawable.ptz_shutter_level_w;
                break;
            case 2006:
                btn_pic = R.drawable.ptz_autotracking_w;
                break;
            case 2013:
                btn_pic = R.drawable.ptz_autopan_w;
                break;
            case 2008:
                btn_pic = R.drawable.ptz_smart_zoom_w;
                break;
            case 2007:
                btn_pic = R.drawable.ptz_smart_zoom10_w;
                break;
            case 2011:
                btn_pic = R.drawable.ptz_zoom_in_w;
                break;
            case 2010:
                btn_pic = R.drawable.ptz_zoom_out_w;
                break;
            case 2018:
                btn_pic = R.drawable.ptz_focus_far_w;
                break;
            case 2017:
                btn_pic = R.drawable.ptz_focus_near_w;
                break;
            case 2016:
                btn_pic = R.drawable.ptz_shutter_plus_w;
                break;
            case 2015:
                btn_pic = R.drawable.ptz_shutter_minus_w;
                break;
            case 2014:
                btn_pic = R.drawable.ptz_face_w;
                break;
            case 2024:
                btn_pic = R.drawable.ptz_home_auto_w;
                break;
            case 2025:
                btn_pic = R.drawable.ptz_focus_assist_w;
                break;
            case 2030:
                btn_pic = R.drawable.ptz_frame_rate_ctrl_w;
                break;
            case 2029:
                btn_pic = R.drawable.ptz_focus_zone_w;
                break;
            case 2022:
                btn_pic = R.drawable.ptz_manual_record_w;
                break;
            case 2026:
                if (parent.PtzOn)
                    btn_pic = R.drawable.ptz_swipe_r;
                else
                    btn_pic = R.drawable.ptz_swipe_w;
                break;
            case 2032:
                btn_pic = R.drawable.ptz_ezum_recover_d;
                break;
            case 2031:
                // Bounds check first; an EZumChNo past the end of EZumShowOn falls back to the
                // white icon.
                if (EZumChNo < parent.EZumShowOn.length && parent.EZumShowOn[EZumChNo])
                    btn_pic = R.drawable.ptz_ezum_show_b;
                else
                    btn_pic = R.drawable.ptz_ezum_show_w;
                break;
            case 2033:
                btn_pic = R.drawable.ptz_ezum_day_night_w;
                break;
            case 2034:
                btn_pic = R.drawable.ptz_ezum_light_control_w;
                break;
            case 2035:
                btn_pic = R.drawable.ptz_ezum_noise_w;
                break;
            case 2036:
                btn_pic = R.drawable.ptz_ezum_optical_w;
                break;
            case 2037:
                btn_pic = R.drawable.ptz_ezum_color_w;
                break;
            case 2038:
                btn_pic = R.drawable.ptz_ezum_image_enhance_w;
                break;
        }
        if (btn_pic == 0) {
            return GenEmptyPtzButton();
        } else {
            mBtnReturn.setImageResource(btn_pic);
            // The recover button is the one generated button whose enabled state depends on the
            // parent, taken from EZumRecover for the current EZumChNo.
            if (Mode == 2032)
                mBtnReturn.setEnabled(parent.EZumRecover[EZumChNo]);
            return mBtnReturn;
        }
    }

    /**
     * INVISIBLE keeps the slot's space in the column, so the buttons below stay where they are.
     * The placeholder has no id and no click listener.
     */
    private ImageButton GenEmptyPtzButton() {
        ImageButton mBtnReturn = new ImageButton(mContext);
        mBtnReturn.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        mBtnReturn.setVisibility(View.INVISIBLE);
        return mBtnReturn;
    }

    /**
     * Re-colours an existing button: _r when its feature is on, _w when off. Modes not listed
     * leave btn_pic at -1 and nothing is changed.
     */
    public void showPtzControlBtn(int Mode) {
        int btn_pic = -1;
        switch (Mode) {
            case 2009:
                if (!parent.ko.myPtzDPTZOn)
                    btn_pic = R.drawable.ptz_dptz_w;
                else
                    btn_pic = R.drawable.ptz_dptz_r;
                break;
            case 2004:
                if (parent.ko.myPtzIRControlOn[0])
                    btn_pic = R.drawable.ptz_ircontrol_r;
                else
                    btn_pic = R.drawable.ptz_ircontrol_w;
                break;
            case 2020:
                if (!parent.ePTZ_On)
                    btn_pic = R.drawable.ptz_dptz_w;
                else
                    btn_pic = R.drawable.ptz_dptz_r;
                break;
            case 2019:
                if (parent.ko.myAlarmOutOn)
                    btn_pic = R.drawable.ptz_alarmout_r;
                else
                    btn_pic = R.drawable.ptz_alarmout_w;
                break;
            // Inverted compared with the other cases: value 1 shows white, any other value shows
            // red.
            case 2030:
                if (parent.ko.FrameRateControlValue == 1)
                    btn_pic = R.drawable.ptz_frame_rate_ctrl_w;
                else
                    btn_pic = R.drawable.ptz_frame_rate_ctrl_r;
                break;
            case 2027:
                if (parent.ko.myQuickPtzOn)
                    btn_pic = R.drawable.ptz_quick_ptz_r;
                else
                    btn_pic = R.drawable.ptz_quick_ptz_w;
                break;
        }
        if (btn_pic > 0) {
            // The lookup returns null when this mode was not in the array passed to
            // GetPtzControlBtnView.
            ImageButton slvSelect = (ImageButton) findViewById(Mode);
            if (slvSelect != null)
                slvSelect.setImageResource(btn_pic);

        }
    }

    /**
     * Marks the clicked panel button with its _b icon and resets the other buttons to _w; each
     * panel is shown only for its own mode.
     */
    public void checkPtzSetupPanel(int MODE) {
        LOG(LL.V, "HdUILib checkPtzSetupPanel(" + MODE + ")...");

        checkPtzSetupPanel(MODE, 2028, R.id.llStreamType, R.drawable.ptz_source, R.drawable.ptz_source_b, R.drawable.ptz_source_w);
        // quick_ptz没装在panel里
        checkPtzSetupPanel(MODE, 2033, R.id.llEzumPanel, R.drawable.ptz_ezum_day_night, R.drawable.ptz_ezum_day_night_b, R.drawable.ptz_ezum_day_night_w);
        // All EZUM entries share llEzumPanel, but its visibility depends only on MODE being
        // 2033..2038, so repeating the call gives the same result each time.
        checkPtzSetupPanel(MODE, 2034, R.id.llEzumPanel, R.drawable.ptz_ezum_light_control, R.drawable.ptz_ezum_light_control_b, R.drawable.ptz_ezum_light_control_w);
        checkPtzSetupPanel(MODE, 2036, R.id.llEzumPanel, R.drawable.ptz_ezum_optical, R.drawable.ptz_ezum_optical_b, R.drawable.ptz_ezum_optical_w);
        checkPtzSetupPanel(MODE, 2035, R.id.llEzumPanel, R.drawable.ptz_ezum_noise, R.drawable.ptz_ezum_noise_b, R.drawable.ptz_ezum_noise_w);
        checkPtzSetupPanel(MODE, 2037, R.id.llEzumPanel, R.drawable.ptz_ezum_color, R.drawable.ptz_ezum_color_b, R.drawable.ptz_ezum_color_w);
        checkPtzSetupPanel(MODE, 2038, R.id.llEzumPanel, R.drawable.ptz_ezum_image_enhance, R.drawable.ptz_ezum_image_enhance_b, R.drawable.ptz_ezum_image_enhance_w);
        checkPtzSetupPanel(MODE, 2019, R.id.llAlarmOutDuration, R.drawable.ptz_alarmout, R.drawable.ptz_alarmout_b, R.drawable.ptz_alarmout_w);
        checkPtzSetupPanel(MODE, 2012, R.id.llPreset, R.drawable.ptz_preset, R.drawable.ptz_preset_b, R.drawable.ptz_preset_w);
        checkPtzSetupPanel(MODE, 2005, R.id.llLEDLevel, R.drawable.ptz_led, R.drawable.ptz_led_b, R.drawable.ptz_led_w);
        checkPtzSetupPanel(MODE, 2023, R.id.llShutterLevel, R.drawable.ptz_shutter_level, R.drawable.ptz_shutter_level_b, R.drawable.ptz_shutter_level_w);
        // Without myIRIntensity the IR button and llBbarIRI keep whatever state they had.
        if (parent.ko.myIRIntensity)
            checkPtzSetupPanel(MODE, 2004, R.id.llBbarIRI, R.drawable.ptz_ircontrol, R.drawable.ptz_ircontrol_b, R.drawable.ptz_ircontrol_w);
        checkPtzSetupPanel(MODE, 2024, R.id.WebViewHA, R.drawable.ptz_home_auto, R.drawable.ptz_home_auto_b, R.drawable.ptz_home_auto_w);
        // The EZUM sub panel is hidden after every call, whatever MODE is.
        LinearLayout llSub = (LinearLayout) findViewById(R.id.llEzumSubPanel);
        llSub.setVisibility(View.GONE);
    }

    /**
     * Any exception, such as a failed cast, is printed and swallowed, so the remaining calls in
     * the sequence above still run.
     */
    public void checkPtzSetupPanel(int MODE, int MODE_PTZ_Btn, int LL_Main, int pic, int pic_b, int pic_w) {
        try {
            ImageButton ptzBtn = (ImageButton) findViewById(MODE_PTZ_Btn);
            boolean isClicked = (MODE == MODE_PTZ_Btn);
            if (LL_Main == R.id.WebViewHA) {
                WebView aWebView = (WebView) findViewById(R.id.WebViewHA);
                // INVISIBLE keeps the layout space. The background colour 0 is fully transparent
                // and is set again on every call.
                aWebView.setVisibility(isClicked ? View.VISIBLE : View.INVISIBLE);
                aWebView.setBackgroundColor(0);
            } else if (LL_Main == R.id.llEzumPanel) {
                // Any EZUM mode shows the shared panel, not only the mode of this button.
                boolean isEzumSubItem = (MODE >= 2033 && MODE <= 2038); // 2033 ~ 2038
                LinearLayout llMain = (LinearLayout) findViewById(LL_Main);
                llMain.setVisibility(isEzumSubItem ? View.VISIBLE : View.GONE);
            } else {
                LinearLayout llMain = (LinearLayout) findViewById(LL_Main);
                // Unselected panels keep their space (INVISIBLE), unlike the EZUM panel, which
                // uses GONE.
                llMain.setVisibility(isClicked ? View.VISIBLE : View.INVISIBLE);
            }
            if (ptzBtn != null)
                ptzBtn.setImageResource(isClicked ? pic_b : pic_w);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

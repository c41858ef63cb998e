package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;

public class LiveViewMobileUI extends Activity implements TypeDefine {

    public LiveOO o = new LiveOO();
    private Context mContext;
    public boolean PtzOn = false;
    public boolean NvrPtzSwipeForDPTZ = false;
    public boolean bRecord = false;
    public boolean PtzSetupShowFlag = false;
    public boolean RelayPanelShowFlag = false;
    public boolean DoorPanelShowFlag = false;

    private ViewPager vpUoiControlBtn;

    private int iAlarmoutDuration = -1;

    // Home automation
    public HAOO mHA;
    public WebView mWebViewHA;

    private ImageView ivQuickPTZ;

    public Callback cb;

    public boolean doorCGIFlag;
    private boolean isRollingDoorEnable;

    private View.OnClickListener clickButton;

    final class MyWebChromeClient extends WebChromeClient {
        public boolean onJsAlert(WebView view, String url, String message,
                final android.webkit.JsResult result) {
        	LOG(LL.V, "from web alert -> " + message);
            PelmetraLib.NewAlertDialogBuilder(mContext).setIcon(R.drawable.ic_dialog_alert_holo_light)
            .setTitle(R.string.alert).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            result.confirm();
            return true;
        };
    }

    private void updateAlarmOutDurationBtn() {
        ImageView ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur03s);
        if (ivAlarmOutDur == null) return;

        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==3) ?
            R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==3) ?
            R.drawable.ptz_alarmoutdur_03s_w : R.drawable.ptz_alarmoutdur_03s));
        ivAlarmOutDur.setOnClickListener(clickButton);

        ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur05s);
        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==5) ?
            R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==5) ?
            R.drawable.ptz_alarmoutdur_05s_w : R.drawable.ptz_alarmoutdur_05s));
        ivAlarmOutDur.setOnClickListener(clickButton);

        ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur10s);
        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==10) ?
            R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==10) ?
            R.drawable.ptz_alarmoutdur_10s_w : R.drawable.ptz_alarmoutdur_10s));
        ivAlarmOutDur.setOnClickListener(clickButton);

        ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur20s);
        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==20) ?
            R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==20) ?
            R.drawable.ptz_alarmoutdur_20s_w : R.drawable.ptz_alarmoutdur_20s));
        ivAlarmOutDur.setOnClickListener(clickButton);

        ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur30s);
        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==30) ?
            R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==30) ?
            R.drawable.ptz_alarmoutdur_30s_w : R.drawable.ptz_alarmoutdur_30s));
        ivAlarmOutDur.setOnClickListener(clickButton);

        ivAlarmOutDur = (ImageView) findViewById(R.id.ivAlarmOutDur00s);
        ivAlarmOutDur.setBackgroundResource(((iAlarmoutDuration==0) ?
            R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
        ivAlarmOutDur.setImageResource(((iAlarmoutDuration==0) ?
            R.drawable.ptz_alarmoutdur_00s_w : R.drawable.ptz_alarmoutdur_00s));
        ivAlarmOutDur.setOnClickListener(clickButton);
    }

    private void clickAlarmOutDurationBtn(final int iSecond) {
        if (iAlarmoutDuration != iSecond) {
            iAlarmoutDuration = iSecond;
            cb.clickAlarmOutDuration(iSecond);
            ImageButton btnPTZ = (ImageButton) findViewById(2019);
            if (btnPTZ!=null)
                btnPTZ.setImageResource(R.drawable.ptz_alarmout_r);
            btnPTZ = (ImageButton) findViewById(2002019);
            if (btnPTZ!=null)
                btnPTZ.setImageResource(R.drawable.ptz_alarmout_r);
            updateAlarmOutDurationBtn();
        }
    }

    public void setAlarmOutDurationBtn(final int iSecond) {
    	LOG(LL.V, "setAlarmOutDurationBtn() iSecond=" + iSecond);
        iAlarmoutDuration = iSecond;
        ImageButton btnPTZ = (ImageButton) findViewById(2019);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(iAlarmoutDuration==-1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
        btnPTZ = (ImageButton) findViewById(2002019);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(iAlarmoutDuration==-1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
        updateAlarmOutDurationBtn();
    }

    private void SetAlarmOut() {
        o.myAlarmOutOn = !o.myAlarmOutOn;
        ImageButton btnPTZ = (ImageButton) findViewById(2019);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout);
        btnPTZ = (ImageButton) findViewById(2002019);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout_w);
        cb.clickSetAlarmOut(o.myAlarmOutOn);
    }

    private void SetPtzSwipe(final boolean isEnable) {
        ImageButton btnPTZ = (ImageButton) findViewById(2026);
        ImageButton btnPTZSub = (ImageButton) findViewById(2002026);
        if (isEnable) {
            PtzOn = !PtzOn;
            if(btnPTZ!=null) {
                btnPTZ.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe);
                btnPTZ.setEnabled(true);
            }
            if(btnPTZSub!=null) {
                btnPTZSub.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe_w);
                btnPTZSub.setEnabled(true);
            }
            PelmetraLib.showToast(mContext, PtzOn ? R.string.ptzOn : R.string.ptzOff);
        } else {
            PtzOn = false;
            if(btnPTZ!=null) {
                btnPTZ.setImageResource(R.drawable.ptz_swipe_g);
                btnPTZ.setEnabled(false);
            }
            if(btnPTZSub!=null) {
                btnPTZSub.setImageResource(R.drawable.ptz_swipe_g);
                btnPTZSub.setEnabled(false);
            }
        }
        setGesturePanel(!PtzOn);
    }

    private void SetQuickPTZ() {
        o.myQuickPtzOn = !o.myQuickPtzOn;
        ImageButton btnPTZ = (ImageButton) findViewById(2027);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_r : R.drawable.ptz_quick_ptz);
        btnPTZ = (ImageButton) findViewById(2002027);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_r : R.drawable.ptz_quick_ptz_w);

        ivQuickPTZ.setVisibility((o.myQuickPtzOn ? View.VISIBLE : View.GONE));
        PelmetraLib.showToast(mContext, o.myQuickPtzOn ? R.string.quickPtzOn : R.string.quickPtzOff);
    }

    private void SetFaceRecognition() {
        o.myFaceRecogOn = !o.myFaceRecogOn;
        ImageButton btnPTZ = (ImageButton) findViewById(1999);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myFaceRecogOn ? R.drawable.ptz_face_r : R.drawable.ptz_face);
        btnPTZ = (ImageButton) findViewById(2001999);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myFaceRecogOn ? R.drawable.ptz_face_r : R.drawable.ptz_face_w);
        cb.clickSetPtzCommand(o.myFaceRecogOn ? 35 : 36); // PTZ command: face recognition on / off.
    }

    // Turns dPTZ off if it is on.
    private void setDPTZ_OFF() {
        if (o.myPtzDPTZ && o.myPtzDPTZOn)
            SetDPTZ();
    }

    private void SetDPTZ() {
        o.myPtzDPTZOn = !o.myPtzDPTZOn;
        showDPTZ_Btns();
        cb.clickSetDPTZ(o.myPtzDPTZOn);

        if (o.myPtzDPTZOn && !PtzOn) {
            // dPTZ turned on: turn 'Swipe' (PTZ) on as well.
            SetPtzSwipe(true);
        } else if (NvrPtzSwipeForDPTZ && !o.myPtzDPTZOn) {
            // dPTZ turned off: disable 'Swipe' (PTZ).
            SetPtzSwipe(false);
        }
    }

    public void showDPTZ_Btns() {
        ImageButton btnPTZ = (ImageButton) findViewById(2009);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myPtzDPTZOn ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz);
        btnPTZ = (ImageButton) findViewById(2002009);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.myPtzDPTZOn ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz_w);
    }

    public void showFrameRateBtn() {
        ImageButton btnPTZ = (ImageButton) findViewById(2030);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.FrameRateControlValue==1 ? R.drawable.ptz_frame_rate_ctrl : R.drawable.ptz_frame_rate_ctrl_r);
        btnPTZ = (ImageButton) findViewById(2002030);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(o.FrameRateControlValue==1 ? R.drawable.ptz_frame_rate_ctrl_w : R.drawable.ptz_frame_rate_ctrl_r);
    }

    // Sets the selected state of the RiseTech security buttons.
    public void setRiseTechSecurityBtn() {
        ImageButton btnPTZ = (ImageButton) findViewById(3003);
        if (btnPTZ!=null) {
            btnPTZ.setSelected(o.isRisetechSecurityEnable);
        }
        btnPTZ = (ImageButton) findViewById(2003003);
        if (btnPTZ!=null) {
            btnPTZ.setSelected(o.isRisetechSecurityEnable);
        }
    }

    private void SetFrameRateControl() {
        cb.clickSetFrameRateControl();
    }

    private void SetRecord() {
        bRecord = !bRecord;
        updateRecordBtn();
        cb.clickSetRecord(bRecord);
    }

    public void updateRecordBtn() {
        ImageButton btnPTZ = (ImageButton) findViewById(2022);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record);
        btnPTZ = (ImageButton) findViewById(2002022);
        if (btnPTZ!=null)
            btnPTZ.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record_w);
    }

    private void SetIRControl() {
    	try {
    		int ch = cb.getCurrentCH() - 1;
    		if(o.IsIndep){
    			ch = cb.getNewCurrentCH() - 1;
    		}
	        o.myPtzIRControlOn[ch] = !o.myPtzIRControlOn[ch];
    	} catch (Exception e) {
    	}
        updateIRControlBtn();
        cb.clickSetIRControl();
    }

    public void updateIRControlBtn() {
    	boolean flag = false;
    	try {
    		int ch = cb.getCurrentCH() - 1;
    		if(o.IsIndep){
    			ch = cb.getNewCurrentCH() - 1;
    		}
    		flag = o.myPtzIRControlOn[ch];
    	} catch (Exception e) {
    	}
        ImageButton btnPTZ = (ImageButton) findViewById(2004);
        if (btnPTZ!=null) {
        	btnPTZ.setImageResource(flag ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol);
        }
        btnPTZ = (ImageButton) findViewById(2002004);
        if (btnPTZ!=null) {
        	btnPTZ.setImageResource(flag ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol_w);
        }
    }

    private void SetFocusZone() {
        ImageButton btnPTZ = (ImageButton) findViewById(2029);
        if (btnPTZ!=null) {
            btnPTZ.setImageResource(R.drawable.ptz_focus_zone_r);
        }
        btnPTZ = (ImageButton) findViewById(2002029);
        if (btnPTZ!=null) {
            btnPTZ.setImageResource(R.drawable.ptz_focus_zone_r);
        }

        cb.clickSetFocusZone();
    }

    private void showHaPanel() {
        if (PtzSetupShowFlag){
            checkPtzSetupPanel(2024);
            setHA();
        }
        else
            checkPtzSetupPanel(0);
    }

    private void setHA() {
        if (mHA != null && mHA.HA_Enable) {
        	LOG(LL.V, "HA_Path = " + mHA.HA_Path);
            try {
                mWebViewHA = (WebView) findViewById(R.id.WebViewHA);
                mWebViewHA.setBackgroundColor(Color.TRANSPARENT);
                mWebViewHA.getSettings().setJavaScriptEnabled(true);
                mWebViewHA.setWebChromeClient(new MyWebChromeClient());
                mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
                mWebViewHA.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Pass the camera data to the page as quoted JavaScript string literals.
                        String str = "CamURI = " + JSONObject.quote(o.URI) + ";";
                        str = str + "CamUserName = " + JSONObject.quote(o.Username) + ";";
                        str = str + "CamPassword = " + JSONObject.quote(o.Password) + ";";
                        mWebViewHA.loadUrl("javascript:(function(){" + str + "})()");
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        PelmetraLib.showToast(mContext, R.string.connect_error_text);
                        hideWebViewHA();
                    }
                });

                // Add the javascript interface.
                mWebViewHA.addJavascriptInterface(new Object(){
                    @JavascriptInterface
                    public void init(int w, int h, String str) {
                        try {
                            mHA.HA_Width = w;
                            mHA.HA_Height = h;
                            LOG(LL.V, "init().... " + mHA.HA_Width + "x" + mHA.HA_Height + "  " + str);
                        } catch (Exception e) {
                        }
                    }

                    @JavascriptInterface
                    public void setHide() {
                        hideWebViewHA();
                    }
                }, "android");


                mWebViewHA.loadUrl("file:///" + mHA.HA_Path);
                mWebViewHA.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                hideWebViewHA();
            }
        }
        LOG(LL.V, "setHA()....");
    }

    private Handler handlerHideHA;
    private void hideWebViewHA(){
        handlerHideHA.sendEmptyMessage(0);
    }

    // Display control panel for the overhead door.
    private void showOverHeadDoorPanel() {
        // Not shown without the control pager, with doorCGIFlag set, or with the rolling door disabled.
        if (vpUoiControlBtn == null) {
            return;
        }

        if (doorCGIFlag) {
            return;
        }

        if (!isRollingDoorEnable) {
            PelmetraLib.showAlarmDialog(mContext, R.string.alert, R.string.notSupport);
            return;
        }

        if (PtzSetupShowFlag) {
            checkPtzSetupPanel(3002);
            DoorPanelShowFlag=true;
            vpUoiControlBtn.setVisibility(View.VISIBLE);
            UpdateControlButtons(0);
            vpUoiControlBtn.setCurrentItem(0);  // Reset if swiped previously.
        }
        else {
            checkPtzSetupPanel(0);
            DoorPanelShowFlag=false;
            vpUoiControlBtn.setVisibility(View.GONE);
        }
    }

    private void showAlarmOutControlPanel() {
        if (PtzSetupShowFlag) {
            checkPtzSetupPanel(3001);
            RelayPanelShowFlag=true;

            Handler handler = new Handler();
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        UpdateRelayButtons();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                };
            handler.postDelayed(runnable, 200);
        }
        else {
            checkPtzSetupPanel(0);
            RelayPanelShowFlag=false;
        }
    }

    private void showStreamTypePanel() {
        if (PtzSetupShowFlag){
            checkPtzSetupPanel(2028);
            updateStreamTypeBtn();
        }
        else
            checkPtzSetupPanel(0);
    }
}

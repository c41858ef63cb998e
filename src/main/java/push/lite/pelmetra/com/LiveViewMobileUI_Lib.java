/*
 * Wires the live-view screen's channel, audio and microphone buttons, shows relay rows, builds PTZ
 * button rows and image-adjustment (EZum) panels at run time, and maps tile views to mode, channel
 * and overlay ids. Most buttons it wires share clickButton, which turns a view id into a call on
 * the parent LiveViewMobileUI; channels through 36 match constants, higher ones are found by
 * resource name. Frame animations replay timed messages through two Handlers. EZum panels parse
 * one channel's key=value text into controls, keep it in EZumChResult, rewrite it through
 * saveEZumValue and hand each change to parent.SetEZumBarValue.
 */
package push.lite.pelmetra.com;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import java.util.HashMap;
import android.widget.ImageButton;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.List;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.util.Log;


/**
 * Holds no views of its own: every lookup goes through parent, so each method only affects views
 * in the activity's current content view. Sections guarded by a null test on their first button
 * are skipped when that layout variant is not loaded.
 */
public 
class LiveViewMobileUI_Lib implements TypeDefine{
    /**
     * The activity passed as the constructor's context; it supplies the views, the resources and
     * package name used with getIdentifier, and the target of every callback clickButton makes.
     */
    private LiveViewMobileUI parent;
    /**
     * Overwritten by the constructor argument before any method can run, so every method reads the
     * caller's instance rather than the one created here.
     */
    private LiveOO o = new LiveOO();
    /**
     * Looked up and stored by showPtzZoomMaxAnim and showPtzCmdAnim just before they post
     * messages; the handlers use these without a null test, and since only those two methods post
     * to them, each view is set before its first message arrives.
     */
    private ImageView ivZoomMaxAnimation,ivBBarCmdAnimation;

    //Button OnClick
    private OnClickListener clickButton = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Command 1999 from a group A button, whose id equals the command number.
                case 1999:
                    parent.showPtzSetupAnim(view.getId());
                    break;

                // Normal and _h buttons of one microphone slot share an index; slot 00 passes 0,
                // so these indexes count from zero, unlike the audio and single-channel numbers
                // below, which start at 1.
                case R.id.ibNvrMicCh00:
                case R.id.ibNvrMicCh00_h:
                    parent.setNvrMicrophoneChOn(0);
                    break;
                case R.id.ibNvrMicCh01:
                case R.id.ibNvrMicCh01_h:
                    parent.setNvrMicrophoneChOn(1);
                    break;
                case R.id.ibNvrMicCh02:
                case R.id.ibNvrMicCh02_h:
                    parent.setNvrMicrophoneChOn(2);
                    break;
                case R.id.ibNvrMicCh03:
                case R.id.ibNvrMicCh03_h:
                    parent.setNvrMicrophoneChOn(3);
                    break;
                case R.id.ibNvrMicCh04:
                case R.id.ibNvrMicCh04_h:
                    parent.setNvrMicrophoneChOn(4);
                    break;
                case R.id.ibNvrMicCh05:
                case R.id.ibNvrMicCh05_h:
                    parent.setNvrMicrophoneChOn(5);
                    break;
                case R.id.ibNvrMicCh06:
                case R.id.ibNvrMicCh06_h:
                    parent.setNvrMicrophoneChOn(6);
                    break;
                case R.id.ibNvrMicCh07:
                case R.id.ibNvrMicCh07_h:
                    parent.setNvrMicrophoneChOn(7);
                    break;
                case R.id.ibNvrMicCh08:
                case R.id.ibNvrMicCh08_h:
                    parent.setNvrMicrophoneChOn(8);
                    break;
                case R.id.ibNvrMicCh09:
                case R.id.ibNvrMicCh09_h:
                    parent.setNvrMicrophoneChOn(9);
                    break;
                case R.id.ibNvrMicCh10:
                case R.id.ibNvrMicCh10_h:
                    parent.setNvrMicrophoneChOn(10);
                    break;
                case R.id.ibNvrMicCh11:
                case R.id.ibNvrMicCh11_h:
                    parent.setNvrMicrophoneChOn(11);
                    break;
                case R.id.ibNvrMicCh12:
                case R.id.ibNvrMicCh12_h:
                    parent.setNvrMicrophoneChOn(12);
                    break;
                case R.id.ibNvrMicCh13:
                case R.id.ibNvrMicCh13_h:
                    parent.setNvrMicrophoneChOn(13);
                    break;
                case R.id.ibNvrMicCh14:
                case R.id.ibNvrMicCh14_h:
                    parent.setNvrMicrophoneChOn(14);
                    break;
                case R.id.ibNvrMicCh15:
                case R.id.ibNvrMicCh15_h:
                    parent.setNvrMicrophoneChOn(15);
                    break;
                case R.id.ibNvrMicCh16:
                case R.id.ibNvrMicCh16_h:
                    parent.setNvrMicrophoneChOn(16);
                    break;
                case R.id.ibNvrMicCh17:
                case R.id.ibNvrMicCh17_h:
                    parent.setNvrMicrophoneChOn(17);
                    break;
                case R.id.ibNvrMicCh18:
                case R.id.ibNvrMicCh18_h:
                    parent.setNvrMicrophoneChOn(18);
                    break;
                case R.id.ibNvrMicCh19:
                case R.id.ibNvrMicCh19_h:
                    parent.setNvrMicrophoneChOn(19);
                    break;
                case R.id.ibNvrMicCh20:
                case R.id.ibNvrMicCh20_h:
                    parent.setNvrMicrophoneChOn(20);
                    break;
                case R.id.ibNvrMicCh21:
                case R.id.ibNvrMicCh21_h:
                    parent.setNvrMicrophoneChOn(21);
                    break;
                case R.id.ibNvrMicCh22:
                case R.id.ibNvrMicCh22_h:
                    parent.setNvrMicrophoneChOn(22);
                    break;
                case R.id.ibNvrMicCh23:
                case R.id.ibNvrMicCh23_h:
                    parent.setNvrMicrophoneChOn(23);
                    break;
                case R.id.ibNvrMicCh24:
                case R.id.ibNvrMicCh24_h:
                    parent.setNvrMicrophoneChOn(24);
                    break;
                case R.id.ibNvrMicCh25:
                case R.id.ibNvrMicCh25_h:
                    parent.setNvrMicrophoneChOn(25);
                    break;
                case R.id.ibNvrMicCh26:
                case R.id.ibNvrMicCh26_h:
                    parent.setNvrMicrophoneChOn(26);
                    break;
                case R.id.ibNvrMicCh27:
                case R.id.ibNvrMicCh27_h:
                    parent.setNvrMicrophoneChOn(27);
                    break;
                case R.id.ibNvrMicCh28:
                case R.id.ibNvrMicCh28_h:
                    parent.setNvrMicrophoneChOn(28);
                    break;
                case R.id.ibNvrMicCh29:
                case R.id.ibNvrMicCh29_h:
                    parent.setNvrMicrophoneChOn(29);
                    break;
                case R.id.ibNvrMicCh30:
                case R.id.ibNvrMicCh30_h:
                    parent.setNvrMicrophoneChOn(30);
                    break;
                case R.id.ibNvrMicCh31:
                case R.id.ibNvrMicCh31_h:
                    parent.setNvrMicrophoneChOn(31);
                    break;
                case R.id.ibNvrMicCh32:
                case R.id.ibNvrMicCh32_h:
                    parent.setNvrMicrophoneChOn(32);
                    break;
                case R.id.ibNvrMicCh33:
                case R.id.ibNvrMicCh33_h:
                    parent.setNvrMicrophoneChOn(33);
                    break;
                case R.id.ibNvrMicCh34:
                case R.id.ibNvrMicCh34_h:
                    parent.setNvrMicrophoneChOn(34);
                    break;
                case R.id.ibNvrMicCh35:
                case R.id.ibNvrMicCh35_h:
                    parent.setNvrMicrophoneChOn(35);
                    break;
                case R.id.ibNvrMicCh36:
                case R.id.ibNvrMicCh36_h:
                    parent.setNvrMicrophoneChOn(36);
                    break;

                // Group A PTZ commands: the id is the command number itself, so it is passed on
                // unchanged. These are the same numbers GenNewPtzButton assigns images to.
                case 2004:
                case 2005:
                case 2006:
                case 2007:
                case 2008:
                case 2009:
                case 2010:
                case 2011:
                case 2012:
                case 2013:
                case 2014:
                case 2015:
                case 2016:
                case 2017:
                case 2018:
                case 2019:
                case 2020:
                case 2022:
                case 2023:
                case 2024:
                case 2025:
                case 2026:
                case 2027:
                case 2028:
                case 2029:
                case 2030:
                case 2031:
                case 2032:
                case 2033:
                case 2034:
                case 2035:
                case 2036:
                case 2037:
                case 2038:
                    parent.showPtzSetupAnim(view.getId());
                    break;

                // 3001 and 3002 are routed the same way as the 20xx commands.
                case 3001:
                case 3002:
                    parent.showPtzSetupAnim(view.getId());
                    break;

                // Both the group A id 3003 and its group B form 2003003 hand over the view itself
                // rather than a command number, so the callee receives the exact button that was
                // pressed.
                case 3003:
                case 2003003:
                    parent.setRisetechSeurity(view);
                    break;

                // Group B buttons: GenNewPtzButton added 2000000 to the command when it set the
                // id, so subtracting it recovers the command; id 2002012 becomes 2012, the same
                // value a group A button would pass.
                case 2001999:
                case 2002004:
                case 2002005:
                case 2002006:
                case 2002007:
                case 2002008:
                case 2002009:
                case 2002010:
                case 2002011:
                case 2002012:
                case 2002013:
                case 2002014:
                case 2002015:
                case 2002016:
                case 2002017:
                case 2002018:
                case 2002019:
                case 2002020:
                case 2002022:
                case 2002023:
                case 2002024:
                case 2002025:
                case 2002026:
                case 2002027:
                case 2002028:
                case 2002029:
                case 2002030:
                case 2002031:
                case 2002032:
                case 2002033:
                case 2002034:
                case 2002035:
                case 2002036:
                case 2002037:
                case 2002038:
                    parent.showPtzSetupAnim(view.getId() - 2000000);
                    break;

                // Group B forms of 3001 and 3002, offset by 2000000 in the same way.
                case 2003001:
                case 2003002:
                    parent.showPtzSetupAnim(view.getId() - 2000000);
                    break;

                // Audio channel buttons pass a 1-based channel number; the normal and _h variants
                // of a channel act identically.
                case R.id.ibAudioCh01://Audio button On Click
                case R.id.ibAudioCh01_h:
                    parent.setAudioChOn(1);
                    break;
                case R.id.ibAudioCh02:
                case R.id.ibAudioCh02_h:
                    parent.setAudioChOn(2);
                    break;
                case R.id.ibAudioCh03:
                case R.id.ibAudioCh03_h:
                    parent.setAudioChOn(3);
                    break;
                case R.id.ibAudioCh04:
                case R.id.ibAudioCh04_h:
                    parent.setAudioChOn(4);
                    break;
                case R.id.ibAudioCh05:
                case R.id.ibAudioCh05_h:
                    parent.setAudioChOn(5);
                    break;
                case R.id.ibAudioCh06:
                case R.id.ibAudioCh06_h:
                    parent.setAudioChOn(6);
                    break;
                case R.id.ibAudioCh07:
                case R.id.ibAudioCh07_h:
                    parent.setAudioChOn(7);
                    break;
                case R.id.ibAudioCh08:
                case R.id.ibAudioCh08_h:
                    parent.setAudioChOn(8);
                    break;
                case R.id.ibAudioCh09:
                case R.id.ibAudioCh09_h:
                    parent.setAudioChOn(9);
                    break;
                case R.id.ibAudioCh10:
                case R.id.ibAudioCh10_h:
                    parent.setAudioChOn(10);
                    break;
                case R.id.ibAudioCh11:
                case R.id.ibAudioCh11_h:
                    parent.setAudioChOn(11);
                    break;
                case R.id.ibAudioCh12:
                case R.id.ibAudioCh12_h:
                    parent.setAudioChOn(12);
                    break;
                case R.id.ibAudioCh13:
                case R.id.ibAudioCh13_h:
                    parent.setAudioChOn(13);
                    break;
                case R.id.ibAudioCh14:
                case R.id.ibAudioCh14_h:
                    parent.setAudioChOn(14);
                    break;
                case R.id.ibAudioCh15:
                case R.id.ibAudioCh15_h:
                    parent.setAudioChOn(15);
                    break;
                case R.id.ibAudioCh16:
                case R.id.ibAudioCh16_h:
                    parent.setAudioChOn(16);
                    break;
                case R.id.ibAudioCh17:
                case R.id.ibAudioCh17_h:
                    parent.setAudioChOn(17);
                    break;
                case R.id.ibAudioCh18:
                case R.id.ibAudioCh18_h:
                    parent.setAudioChOn(18);
                    break;
                case R.id.ibAudioCh19:
                case R.id.ibAudioCh19_h:
                    parent.setAudioChOn(19);
                    break;
                case R.id.ibAudioCh20:
                case R.id.ibAudioCh20_h:
                    parent.setAudioChOn(20);
                    break;
                case R.id.ibAudioCh21:
                case R.id.ibAudioCh21_h:
                    parent.setAudioChOn(21);
                    break;
                case R.id.ibAudioCh22:
                case R.id.ibAudioCh22_h:
                    parent.setAudioChOn(22);
                    break;
                case R.id.ibAudioCh23:
                case R.id.ibAudioCh23_h:
                    parent.setAudioChOn(23);
                    break;
                case R.id.ibAudioCh24:
                case R.id.ibAudioCh24_h:
                    parent.setAudioChOn(24);
                    break;
                case R.id.ibAudioCh25:
                case R.id.ibAudioCh25_h:
                    parent.setAudioChOn(25);
                    break;
                case R.id.ibAudioCh26:
                case R.id.ibAudioCh26_h:
                    parent.setAudioChOn(26);
                    break;
                case R.id.ibAudioCh27:
                case R.id.ibAudioCh27_h:
                    parent.setAudioChOn(27);
                    break;
                case R.id.ibAudioCh28:
                case R.id.ibAudioCh28_h:
                    parent.setAudioChOn(28);
                    break;
                case R.id.ibAudioCh29:
                case R.id.ibAudioCh29_h:
                    parent.setAudioChOn(29);
                    break;
                case R.id.ibAudioCh30:
                case R.id.ibAudioCh30_h:
                    parent.setAudioChOn(30);
                    break;
                case R.id.ibAudioCh31:
                case R.id.ibAudioCh31_h:
                    parent.setAudioChOn(31);
                    break;
                case R.id.ibAudioCh32:
                case R.id.ibAudioCh32_h:
                    parent.setAudioChOn(32);
                    break;
                case R.id.ibAudioCh33:
                case R.id.ibAudioCh33_h:
                    parent.setAudioChOn(33);
                    break;
                case R.id.ibAudioCh34:
                case R.id.ibAudioCh34_h:
                    parent.setAudioChOn(34);
                    break;
                case R.id.ibAudioCh35:
                case R.id.ibAudioCh35_h:
                    parent.setAudioChOn(35);
                    break;
                case R.id.ibAudioCh36:
                case R.id.ibAudioCh36_h:
                    parent.setAudioChOn(36);
                    break;

                // The audio master button, normal or _h, takes no channel argument.
                case R.id.ibAudioOn:
                case R.id.ibAudioOn_h:
                    parent.setAudioOnEnable();
                    break;

                // Single-channel buttons select the channel on the parent and then zero
                // parent.FullSequenceCh; every single-channel case, including those resolved in
                // the default branch, performs both steps in this order.
                case R.id.ibSingleCh01:         //Single CH Button OnClick
                case R.id.ibSingleCh01_h:
                    parent.BtnToSetDVRCH(1);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh02:
                case R.id.ibSingleCh02_h:
                    parent.BtnToSetDVRCH(2);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh03:
                case R.id.ibSingleCh03_h:
                    parent.BtnToSetDVRCH(3);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh04:
                case R.id.ibSingleCh04_h:
                    parent.BtnToSetDVRCH(4);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh05:
                case R.id.ibSingleCh05_h:
                    parent.BtnToSetDVRCH(5);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh06:
                case R.id.ibSingleCh06_h:
                    parent.BtnToSetDVRCH(6);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh07:
                case R.id.ibSingleCh07_h:
                    parent.BtnToSetDVRCH(7);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh08:
                case R.id.ibSingleCh08_h:
                    parent.BtnToSetDVRCH(8);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh09:
                case R.id.ibSingleCh09_h:
                    parent.BtnToSetDVRCH(9);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh10:
                case R.id.ibSingleCh10_h:
                    parent.BtnToSetDVRCH(10);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh11:
                case R.id.ibSingleCh11_h:
                    parent.BtnToSetDVRCH(11);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh12:
                case R.id.ibSingleCh12_h:
                    parent.BtnToSetDVRCH(12);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh13:
                case R.id.ibSingleCh13_h:
                    parent.BtnToSetDVRCH(13);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh14:
                case R.id.ibSingleCh14_h:
                    parent.BtnToSetDVRCH(14);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh15:
                case R.id.ibSingleCh15_h:
                    parent.BtnToSetDVRCH(15);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh16:
                case R.id.ibSingleCh16_h:
                    parent.BtnToSetDVRCH(16);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh17:
                case R.id.ibSingleCh17_h:
                    parent.BtnToSetDVRCH(17);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh18:
                case R.id.ibSingleCh18_h:
                    parent.BtnToSetDVRCH(18);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh19:
                case R.id.ibSingleCh19_h:
                    parent.BtnToSetDVRCH(19);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh20:
                case R.id.ibSingleCh20_h:
                    parent.BtnToSetDVRCH(20);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh21:
                case R.id.ibSingleCh21_h:
                    parent.BtnToSetDVRCH(21);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh22:
                case R.id.ibSingleCh22_h:
                    parent.BtnToSetDVRCH(22);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh23:
                case R.id.ibSingleCh23_h:
                    parent.BtnToSetDVRCH(23);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh24:
                case R.id.ibSingleCh24_h:
                    parent.BtnToSetDVRCH(24);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh25:
                case R.id.ibSingleCh25_h:
                    parent.BtnToSetDVRCH(25);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh26:
                case R.id.ibSingleCh26_h:
                    parent.BtnToSetDVRCH(26);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh27:
                case R.id.ibSingleCh27_h:
                    parent.BtnToSetDVRCH(27);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh28:
                case R.id.ibSingleCh28_h:
                    parent.BtnToSetDVRCH(28);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh29:
                case R.id.ibSingleCh29_h:
                    parent.BtnToSetDVRCH(29);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh30:
                case R.id.ibSingleCh30_h:
                    parent.BtnToSetDVRCH(30);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh31:
                case R.id.ibSingleCh31_h:
                    parent.BtnToSetDVRCH(31);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh32:
                case R.id.ibSingleCh32_h:
                    parent.BtnToSetDVRCH(32);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh33:
                case R.id.ibSingleCh33_h:
                    parent.BtnToSetDVRCH(33);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh34:
                case R.id.ibSingleCh34_h:
                    parent.BtnToSetDVRCH(34);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh35:
                case R.id.ibSingleCh35_h:
                    parent.BtnToSetDVRCH(35);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh36:
                case R.id.ibSingleCh36_h:
                    parent.BtnToSetDVRCH(36);
                    parent.FullSequenceCh = 0;
                    break;

                // Ids not matched by a constant land here; this covers channels above 36 as well
                // as any other view, which is only logged.
                default:
                    // Channels above 36 are resolved by resource name
                    for (int i = 37; i <= o.VideoChNum; i++) {
						/*  Single CH Button OnClick   */
                        String nameCH = "ibSingleCh" + i;
                        // getIdentifier returns 0 when no resource has that name, so the idCH > 0
                        // test keeps an absent name from matching a view whose id is 0.
                        int idCH = parent.getResources().getIdentifier(nameCH, "id", parent.getPackageName());
                        String nameCH_h = "ibSingleCh" + i + "_h";
                        int idCH_h = parent.getResources().getIdentifier(nameCH_h, "id", parent.getPackageName());
                        // A match on either the normal or the _h button selects channel i;
                        // returning at once skips the audio and microphone lookups for this and
                        // every later channel.
                        if ((idCH > 0 && idCH == view.getId()) || (idCH_h > 0 && idCH_h == view.getId())) {
                            parent.BtnToSetDVRCH(i);
                            parent.FullSequenceCh = 0;
                            return;
                        }
                        //Audio button On Click
                        String nameAQ = "ibAudioCh" + i;
                        // Audio buttons above 36 follow the same name pattern and 1-based
                        // numbering as the single-channel ones.
                        int idAQ = parent.getResources().getIdentifier(nameAQ, "id", parent.getPackageName());
                        String nameAQ_h = "ibAudioCh" + i + "_h";
                        int idAQ_h = parent.getResources().getIdentifier(nameAQ_h, "id", parent.getPackageName());
                        if ((idAQ > 0 && idAQ == view.getId()) || (idAQ_h > 0 && idAQ_h == view.getId())) {
                            parent.setAudioChOn(i);
                            return;
                        }

                        // Microphone names here carry no zero padding; for i of 37 or more the
                        // number already has two digits, so the name matches the padded pattern
                        // used by displayNvrMicrophoneButtons, e.g. ibNvrMicCh37.
                        String nameMic = "ibNvrMicCh" + i;
                        int idMic = parent.getResources().getIdentifier(nameMic, "id", parent.getPackageName());
                        String nameMic_h = "ibNvrMicCh" + i + "_h";
                        int idMic_h = parent.getResources().getIdentifier(nameMic_h, "id", parent.getPackageName());
                        if ((idMic > 0 && idMic == view.getId()) || (idMic_h > 0 && idMic_h == view.getId())) {
                            parent.setNvrMicrophoneChOn(i);
                            return;
                        }
                    }
                    // Reached when neither a constant nor a name-resolved id matched the clicked
                    // view.
                    LOG("XXX_Lib unknown event click.");
                    break;
            }

        }
    };
    /**
     * Plays the PTZ command indicator: showPtzCmdAnim posts what values 1, 2, 3, 4 and 0 at fixed
     * delays, and each case shows one frame or hides the view. The no-argument Handler binds to
     * the Looper of the thread that constructs this object, so construction must happen on a
     * thread with a Looper, and messages are handled on that thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 0 ends the sequence by hiding the view; showPtzCmdAnim posts it last, at
                // 2000 ms.
                case 0: {
                    ivBBarCmdAnimation.setVisibility(View.INVISIBLE);
                    break;
                }
                // what 1 is the only case that makes the view visible, so the later frames rely on
                // it having run first; case 4 repeats its frame.
                case 1: {
                    ivBBarCmdAnimation.setVisibility(View.VISIBLE);
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
                    break;
                }
                case 2: {
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation2);
                    break;
                }
                case 3: {
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation3);
                    break;
                }
                case 4: {
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
                    break;
                }
            }
        }
    };
    /**
     * Same scheme as myHandler for the zoom-limit indicator, driven by showPtzZoomMaxAnim with
     * seven steps one second apart: frames 1, 2, 3, 2, 1, 2, then hidden at 6000 ms.
     */
    Handler zoomMaxHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 0 hides the indicator at the end of the run.
                case 0: {
                    ivZoomMaxAnimation.setVisibility(View.INVISIBLE);
                    break;
                }
                case 1: {
                    ivZoomMaxAnimation.setVisibility(View.VISIBLE);
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
                    break;
                }
                case 2: {
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                    break;
                }
                case 3: {
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_3);
                    break;
                }
                case 4: {
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                    break;
                }
                case 5: {
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
                    break;
                }
                case 6: {
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                    break;
                }
            }
        }
    };
    //LayoutParams
    private LinearLayout.LayoutParams BTN_LP;
    /**
     * Layout parameter objects built once in the constructor and reused for every view added with
     * them, so changing a field on one of them alters every view sharing it. Their sizes pass
     * through sc so they follow PelmetraLib.scale.
     */
    private LinearLayout.LayoutParams ARROW_UP;
    private LinearLayout.LayoutParams BOX_LP;
    private LinearLayout.LayoutParams DIVIDER_LP;
    private LinearLayout.LayoutParams DIVIDER_LP_H;
    private LinearLayout.LayoutParams LAND_LIST_LP;
    private LinearLayout.LayoutParams ARROW_LP;
    /*EZoom*/
    private LinearLayout.LayoutParams E_BOX_LP;
    /**
     * Parameters for the EZum rows: a full-width row box, a fixed-width title, the seek bar and
     * its value label, list and edit fields, the more icon, action buttons and the switch.
     */
    private LinearLayout.LayoutParams E_TITLE_LP;
    private LinearLayout.LayoutParams E_BAR_LP;
    private LinearLayout.LayoutParams E_BAR_VAL_LP;
    private LinearLayout.LayoutParams E_LIST_LP;
    private LinearLayout.LayoutParams E_LIST_MORE_LP;
    private LinearLayout.LayoutParams E_BUTTON_LP;
    private LinearLayout.LayoutParams E_SWITCH_LP;
    /*EZoom*/
    private int EZumBarProgress = 0;
    /**
     * Working values for the seek bar being dragged, in control units (seek position plus the
     * minimum). They are shared by every bar, so they only describe the current drag:
     * onStartTrackingTouch loads both from myEZumBarProgress and onStopTrackingTouch sends a
     * change only if they differ. clickEZumEdit reuses EZumBarProgressTmp as the edit dialog's
     * baseline.
     */
    private int EZumBarProgressTmp = 0;
    /**
     * Last value sent for each bar, keyed by item id; genEZumBarStyle seeds it from the channel
     * text, and a finished drag that changes the value overwrites it.
     */
    private HashMap<String, Integer> myEZumBarProgress = new HashMap<String, Integer>();
    /**
     * Index of the selected entry of the list being shown or edited; shared by all lists, so
     * updateEZumListPosition resets it from a row's displayed text before that row is acted on.
     */
    private int EZumListPosition = 0;
    /**
     * Set on the EZum container by genEZumPanel; returning true consumes touch events that reach
     * the container itself, so they are not passed on to views beneath it.
     */
    private View.OnTouchListener touchEzumPanel = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * Channel number written into every EZum command as channel=...; GenEZumControlItems sets it,
     * and GenNewPtzButton indexes EZumShowOn and EZumRecover with it after a bounds test.
     */
    public int EZumChNo = 1;
    /**
     * Section button id of the EZum panel being shown, handed back to parent.tuneEZumSetupPanel
     * whenever a sub panel opens or closes.
     */
    private int EZumBtnId = 0;
    /**
     * Text of the channel currently in the panel, copied from o.myEZum by GenEZumControlItems.
     * Item, group and sub-panel lookups read it, and saveEZumValue replaces it with a rewritten
     * copy after each change.
     */
    private String EZumChResult = "";

    /**
     * Builds the layout parameters once so later row builders can reuse them. The context must be
     * the LiveViewMobileUI activity itself; any other Context makes the cast below throw
     * ClassCastException.
     */
    public LiveViewMobileUI_Lib(Context context, LiveOO o) {
        LOG("LiveViewMobileUI_Lib create()");
        parent = (LiveViewMobileUI) context;
        this.o = o;
        //LayoutParams
        BTN_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        BTN_LP.gravity = Gravity.CENTER;
        ARROW_UP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ARROW_UP.gravity = Gravity.CENTER;
        // Zero width with weight 1 makes every box in a row share the row width equally, which is
        // why GetPtzControlBtnListView pads short rows with invisible boxes.
        BOX_LP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        BOX_LP.weight = 1.0f;
        BOX_LP.gravity = Gravity.CENTER;
        // A 1 by 22 divider for horizontal rows, with its 22 by 1 transpose below for the vertical
        // landscape column; at PelmetraLib.scale 2.0 the divider is 2 by 44 pixels.
        DIVIDER_LP = new LinearLayout.LayoutParams(sc(1), sc(22));
        DIVIDER_LP.gravity = Gravity.CENTER;
        DIVIDER_LP_H = new LinearLayout.LayoutParams(sc(22), sc(1));
        DIVIDER_LP_H.gravity = Gravity.CENTER;
        // Fixed width of the landscape PTZ column built by GetPtzControlBtnView_h.
        LAND_LIST_LP = new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
        ARROW_LP = new LinearLayout.LayoutParams(sc(12), sc(12));
        ARROW_LP.gravity = Gravity.CENTER;

        /*EZoom*/
        E_BOX_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        E_BOX_LP.gravity = Gravity.CENTER;
        E_TITLE_LP = new LinearLayout.LayoutParams(sc(118), LinearLayout.LayoutParams.WRAP_CONTENT);
        E_TITLE_LP.gravity = Gravity.CENTER;
        E_BAR_LP = new LinearLayout.LayoutParams(sc(188), LinearLayout.LayoutParams.WRAP_CONTENT);
        E_BAR_VAL_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // List and edit fields share this size; the left margin lines them up after the title.
        E_LIST_LP = new LinearLayout.LayoutParams(sc(160), sc(36));
        E_LIST_LP.setMargins(sc(14), 0, 0, sc(2));
        E_LIST_MORE_LP = new LinearLayout.LayoutParams(sc(36), sc(36));
        E_LIST_MORE_LP.setMargins(sc(8), 0, 0, sc(2));
        E_BUTTON_LP = new LinearLayout.LayoutParams(sc(158), sc(36));
        E_BUTTON_LP.setMargins(sc(15), 0, 0, sc(2));
        E_SWITCH_LP = new LinearLayout.LayoutParams(sc(49), sc(26));
        E_SWITCH_LP.setMargins(sc(2), 0, 0, sc(2));
    }

    /**
     * Every message from this class goes to PelmetraLib.LOG with level LL.D under the tag
     * MyLiveUI_Lib.
     */
    private void LOG(String sLog) {
        PelmetraLib.LOG(LL.D, "MyLiveUI_Lib", sLog);
    }

    /**
     * Delegates to the activity, so the result is null when the id is not in the current content
     * view; methods here test that null to tell which layout variant is loaded.
     */
    private View findViewById(int id) {
        return parent.findViewById(id);
    }

    /*
     * Wires up the channel buttons and divider views for the single-channel layout, in both the
     * normal and the high-resolution variants, showing each one according to the video channel count.
     */
    public void displaySingleChButtons()
    {
        // Each local is reused for both variants: the normal-resolution block runs first, then the
        // hi-resolution block reassigns the same variables to the _h views.
        ImageButton ibSingleCh01;
        ImageButton ibSingleCh02;
        ImageButton ibSingleCh03;
        ImageButton ibSingleCh04;
        ImageButton ibSingleCh05;
        ImageButton ibSingleCh06;
        ImageButton ibSingleCh07;
        ImageButton ibSingleCh08;
        ImageButton ibSingleCh09;
        ImageButton ibSingleCh10;
        ImageButton ibSingleCh11;
        ImageButton ibSingleCh12;
        ImageButton ibSingleCh13;
        ImageButton ibSingleCh14;
        ImageButton ibSingleCh15;
        ImageButton ibSingleCh16;
        ImageButton ibSingleCh17;
        ImageButton ibSingleCh18;
        ImageButton ibSingleCh19;
        ImageButton ibSingleCh20;
        ImageButton ibSingleCh21;
        ImageButton ibSingleCh22;
        ImageButton ibSingleCh23;
        ImageButton ibSingleCh24;
        ImageButton ibSingleCh25;
        ImageButton ibSingleCh26;
        ImageButton ibSingleCh27;
        ImageButton ibSingleCh28;
        ImageButton ibSingleCh29;
        ImageButton ibSingleCh30;
        ImageButton ibSingleCh31;
        ImageButton ibSingleCh32;
        ImageButton ibSingleCh33;
        ImageButton ibSingleCh34;
        ImageButton ibSingleCh35;
        ImageButton ibSingleCh36;

        ImageView ivSingleCh05Divider;
        ImageView ivSingleCh06Divider;
        ImageView ivSingleCh07Divider;
        ImageView ivSingleCh08Divider;
        ImageView ivSingleCh09Divider;
        ImageView ivSingleCh10Divider;
        ImageView ivSingleCh11Divider;
        ImageView ivSingleCh12Divider;
        ImageView ivSingleCh13Divider;
        ImageView ivSingleCh14Divider;
        ImageView ivSingleCh15Divider;
        ImageView ivSingleCh16Divider;
        ImageView ivSingleCh17Divider;
        ImageView ivSingleCh18Divider;
        ImageView ivSingleCh19Divider;
        ImageView ivSingleCh20Divider;
        ImageView ivSingleCh21Divider;
        ImageView ivSingleCh22Divider;
        ImageView ivSingleCh23Divider;
        ImageView ivSingleCh24Divider;
        ImageView ivSingleCh25Divider;
        ImageView ivSingleCh26Divider;
        ImageView ivSingleCh27Divider;
        ImageView ivSingleCh28Divider;
        ImageView ivSingleCh29Divider;
        ImageView ivSingleCh30Divider;
        ImageView ivSingleCh31Divider;
        ImageView ivSingleCh32Divider;
        ImageView ivSingleCh33Divider;
        ImageView ivSingleCh34Divider;
        ImageView ivSingleCh35Divider;
        ImageView ivSingleCh36Divider;

        //=== Normal Resolution =================================================//
        if((ibSingleCh01=(ImageButton)findViewById(R.id.ibSingleCh01)) != null) {
            // Reached only when the normal-resolution row is loaded. Channels 1 to 4 are always
            // wired, and each nested test below adds the next group only when o.VideoChNum exceeds
            // the previous group's last channel.
            ibSingleCh02=(ImageButton)findViewById(R.id.ibSingleCh02);
            ibSingleCh03=(ImageButton)findViewById(R.id.ibSingleCh03);
            ibSingleCh04=(ImageButton)findViewById(R.id.ibSingleCh04);

            ibSingleCh01.setOnClickListener(clickButton);
            ibSingleCh02.setOnClickListener(clickButton);
            ibSingleCh03.setOnClickListener(clickButton);
            ibSingleCh04.setOnClickListener(clickButton);

            // Worked example: with o.VideoChNum at 10 every test through '> 9' passes, so channels
            // 1 to 12 get listeners, 5, 6, 9, 10, 11 and 12 and their dividers become visible, the
            // arrow after 6 is shown, and the arrow after 12 stays hidden because 10 is not above
            // 12.
            if(o.VideoChNum > 4)
            {
                ibSingleCh05=(ImageButton)findViewById(R.id.ibSingleCh05);
                ibSingleCh06=(ImageButton)findViewById(R.id.ibSingleCh06);
                ivSingleCh05Divider=(ImageView)findViewById(R.id.ivSingleCh05Divider);
                ivSingleCh06Divider=(ImageView)findViewById(R.id.ivSingleCh06Divider);
                ibSingleCh05.setVisibility(View.VISIBLE);
                ibSingleCh06.setVisibility(View.VISIBLE);
                ibSingleCh05.setOnClickListener(clickButton);
                ibSingleCh06.setOnClickListener(clickButton);
                ivSingleCh05Divider.setVisibility(View.VISIBLE);
                ivSingleCh06Divider.setVisibility(View.VISIBLE);

                // Channels 7 and 8 only get listeners here; their visibility and dividers stay as
                // the layout defines them.
                if(o.VideoChNum > 6)
                {
                    ((ImageView)findViewById(R.id.ivSingleCh06Arrow)).setVisibility(View.VISIBLE);
                    ibSingleCh07=(ImageButton)findViewById(R.id.ibSingleCh07);
                    ibSingleCh08=(ImageButton)findViewById(R.id.ibSingleCh08);

                    if(ibSingleCh07 != null) ibSingleCh07.setOnClickListener(clickButton);
                    if(ibSingleCh08 != null) ibSingleCh08.setOnClickListener(clickButton);

                    if(o.VideoChNum > 8)
                    {
                        ibSingleCh09=(ImageButton)findViewById(R.id.ibSingleCh09);
                        ivSingleCh09Divider=(ImageView)findViewById(R.id.ivSingleCh09Divider);
                        ibSingleCh09.setVisibility(View.VISIBLE);
                        ibSingleCh09.setOnClickListener(clickButton);
                        ivSingleCh09Divider.setVisibility(View.VISIBLE);

                        if(o.VideoChNum > 9)
                        {
                            ibSingleCh10=(ImageButton)findViewById(R.id.ibSingleCh10);
                            ibSingleCh11=(ImageButton)findViewById(R.id.ibSingleCh11);
                            ibSingleCh12=(ImageButton)findViewById(R.id.ibSingleCh12);
                            ivSingleCh10Divider=(ImageView)findViewById(R.id.ivSingleCh10Divider);
                            ivSingleCh11Divider=(ImageView)findViewById(R.id.ivSingleCh11Divider);
                            ivSingleCh12Divider=(ImageView)findViewById(R.id.ivSingleCh12Divider);
                            ibSingleCh10.setVisibility(View.VISIBLE);
                            ibSingleCh11.setVisibility(View.VISIBLE);
                            ibSingleCh12.setVisibility(View.VISIBLE);
                            ibSingleCh10.setOnClickListener(clickButton);
                            ibSingleCh11.setOnClickListener(clickButton);
                            ibSingleCh12.setOnClickListener(clickButton);
                            ivSingleCh10Divider.setVisibility(View.VISIBLE);
                            ivSingleCh11Divider.setVisibility(View.VISIBLE);
                            ivSingleCh12Divider.setVisibility(View.VISIBLE);

                            // The arrow after channel 12 appears only when more channels follow
                            // it.
                            if(o.VideoChNum > 12)
                            {
                                ((ImageView)findViewById(R.id.ivSingleCh12Arrow)).setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
            }
        }

        // Not nested in the block above, so channels 13 to 16 are wired whenever ibSingleCh13
        // exists and o.VideoChNum exceeds 12, even if ibSingleCh01 was not found.
        if(o.VideoChNum > 12)
        {
            if((ibSingleCh13=(ImageButton)findViewById(R.id.ibSingleCh13)) != null) {
                ibSingleCh14 = (ImageButton) findViewById(R.id.ibSingleCh14);
                ibSingleCh15 = (ImageButton) findViewById(R.id.ibSingleCh15);
                ibSingleCh16 = (ImageButton) findViewById(R.id.ibSingleCh16);

                ibSingleCh13.setOnClickListener(clickButton);
                ibSingleCh14.setOnClickListener(clickButton);
                ibSingleCh15.setOnClickListener(clickButton);
                ibSingleCh16.setOnClickListener(clickButton);

                // o.IsSuperDvr alone decides whether 17 and 18, their dividers and the arrow after
                // 18 appear; o.VideoChNum is not tested again.
                if (o.IsSuperDvr) {
                    ibSingleCh17 = (ImageButton) findViewById(R.id.ibSingleCh17);
                    ibSingleCh18 = (ImageButton) findViewById(R.id.ibSingleCh18);
                    ivSingleCh17Divider = (ImageView) findViewById(R.id.ivSingleCh17Divider);
                    ivSingleCh18Divider = (ImageView) findViewById(R.id.ivSingleCh18Divider);
                    ibSingleCh17.setVisibility(View.VISIBLE);
                    ibSingleCh18.setVisibility(View.VISIBLE);
                    ibSingleCh17.setOnClickListener(clickButton);
                    ibSingleCh18.setOnClickListener(clickButton);
                    ivSingleCh17Divider.setVisibility(View.VISIBLE);
                    ivSingleCh18Divider.setVisibility(View.VISIBLE);

                    ((ImageView) findViewById(R.id.ivSingleCh18Arrow)).setVisibility(View.VISIBLE);
                }
            }
        }

        //=== Super DVR ==============================================//
        if(o.IsSuperDvr)
        {
            // Channels 19 to 36 are handled in three groups of six, each wired only when its first
            // button exists; a group's trailing arrow shows only if o.VideoChNum goes past its
            // last channel, e.g. 28 shows the arrow after 24 but not the one after 30.
            if((ibSingleCh19=(ImageButton)findViewById(R.id.ibSingleCh19)) != null) {
                ibSingleCh20 = (ImageButton) findViewById(R.id.ibSingleCh20);
                ibSingleCh21 = (ImageButton) findViewById(R.id.ibSingleCh21);
                ibSingleCh22 = (ImageButton) findViewById(R.id.ibSingleCh22);
                ibSingleCh23 = (ImageButton) findViewById(R.id.ibSingleCh23);
                ibSingleCh24 = (ImageButton) findViewById(R.id.ibSingleCh24);

                ibSingleCh19.setOnClickListener(clickButton);
                ibSingleCh20.setOnClickListener(clickButton);
                ibSingleCh21.setOnClickListener(clickButton);
                ibSingleCh22.setOnClickListener(clickButton);
                ibSingleCh23.setOnClickListener(clickButton);
                ibSingleCh24.setOnClickListener(clickButton);

                if (o.VideoChNum > 24) {
                    ((ImageView) findViewById(R.id.ivSingleCh24Arrow)).setVisibility(View.VISIBLE);
                }
            }

            if((ibSingleCh25=(ImageButton)findViewById(R.id.ibSingleCh25)) != null) {
                ibSingleCh26 = (ImageButton) findViewById(R.id.ibSingleCh26);
                ibSingleCh27 = (ImageButton) findViewById(R.id.ibSingleCh27);
                ibSingleCh28 = (ImageButton) findViewById(R.id.ibSingleCh28);
                ibSingleCh29 = (ImageButton) findViewById(R.id.ibSingleCh29);
                ibSingleCh30 = (ImageButton) findViewById(R.id.ibSingleCh30);

                ibSingleCh25.setOnClickListener(clickButton);
                ibSingleCh26.setOnClickListener(clickButton);
                ibSingleCh27.setOnClickListener(clickButton);
                ibSingleCh28.setOnClickListener(clickButton);
                ibSingleCh29.setOnClickListener(clickButton);
                ibSingleCh30.setOnClickListener(clickButton);

                if (o.VideoChNum > 30) {
                    ((ImageView) findViewById(R.id.ivSingleCh30Arrow)).setVisibility(View.VISIBLE);
                }
            }

            if((ibSingleCh31=(ImageButton)findViewById(R.id.ibSingleCh31)) != null) {
                ibSingleCh32 = (ImageButton) findViewById(R.id.ibSingleCh32);
                ibSingleCh33 = (ImageButton) findViewById(R.id.ibSingleCh33);
                ibSingleCh34 = (ImageButton) findViewById(R.id.ibSingleCh34);
                ibSingleCh35 = (ImageButton) findViewById(R.id.ibSingleCh35);
                ibSingleCh36 = (ImageButton) findViewById(R.id.ibSingleCh36);

                ibSingleCh31.setOnClickListener(clickButton);
                ibSingleCh32.setOnClickListener(clickButton);
                ibSingleCh33.setOnClickListener(clickButton);
                ibSingleCh34.setOnClickListener(clickButton);
                ibSingleCh35.setOnClickListener(clickButton);
                ibSingleCh36.setOnClickListener(clickButton);

                if (o.VideoChNum > 36) {
                    ((ImageView) findViewById(R.id.ivSingleCh36Arrow)).setVisibility(View.VISIBLE);
                }
            }
        }

        //=== Hi-Resolution =================================================//
        if((ibSingleCh01=(ImageButton)findViewById(R.id.ibSingleCh01_h)) != null) {
            // Hi-resolution row: the same cascade as the normal block, but every group also turns
            // its buttons and dividers visible, 7 and 8 included, and the whole chain stays nested
            // under ibSingleCh01_h.
            ibSingleCh02=(ImageButton)findViewById(R.id.ibSingleCh02_h);
            ibSingleCh03=(ImageButton)findViewById(R.id.ibSingleCh03_h);
            ibSingleCh04=(ImageButton)findViewById(R.id.ibSingleCh04_h);

            ibSingleCh01.setOnClickListener(clickButton);
            ibSingleCh02.setOnClickListener(clickButton);
            ibSingleCh03.setOnClickListener(clickButton);
            ibSingleCh04.setOnClickListener(clickButton);

            if(o.VideoChNum > 4)
            {
                ibSingleCh05=(ImageButton)findViewById(R.id.ibSingleCh05_h);
                ibSingleCh06=(ImageButton)findViewById(R.id.ibSingleCh06_h);
                ivSingleCh05Divider=(ImageView)findViewById(R.id.ivSingleCh05Divider_h);
                ivSingleCh06Divider=(ImageView)findViewById(R.id.ivSingleCh06Divider_h);
                ibSingleCh05.setVisibility(View.VISIBLE);
                ibSingleCh06.setVisibility(View.VISIBLE);
                ibSingleCh05.setOnClickListener(clickButton);
                ibSingleCh06.setOnClickListener(clickButton);
                ivSingleCh05Divider.setVisibility(View.VISIBLE);
                ivSingleCh06Divider.setVisibility(View.VISIBLE);

                if(o.VideoChNum > 6)
                {
                    ibSingleCh07=(ImageButton)findViewById(R.id.ibSingleCh07_h);
                    ibSingleCh08=(ImageButton)findViewById(R.id.ibSingleCh08_h);
                    ivSingleCh07Divider=(ImageView)findViewById(R.id.ivSingleCh07Divider_h);
                    ivSingleCh08Divider=(ImageView)findViewById(R.id.ivSingleCh08Divider_h);
                    ibSingleCh07.setVisibility(View.VISIBLE);
                    ibSingleCh08.setVisibility(View.VISIBLE);
                    ibSingleCh07.setOnClickListener(clickButton);
                    ibSingleCh08.setOnClickListener(clickButton);
                    ivSingleCh07Divider.setVisibility(View.VISIBLE);
                    ivSingleCh08Divider.setVisibility(View.VISIBLE);

                    if(o.VideoChNum > 8)
                    {
                        ibSingleCh09=(ImageButton)findViewById(R.id.ibSingleCh09_h);
                        ivSingleCh09Divider=(ImageView)findViewById(R.id.ivSingleCh09Divider_h);
                        ibSingleCh09.setVisibility(View.VISIBLE);
                        ibSingleCh09.setOnClickListener(clickButton);
                        ivSingleCh09Divider.setVisibility(View.VISIBLE);

                        if(o.VideoChNum > 9)
                        {
                            ibSingleCh10=(ImageButton)findViewById(R.id.ibSingleCh10_h);
                            ibSingleCh11=(ImageButton)findViewById(R.id.ibSingleCh11_h);
                            ibSingleCh12=(ImageButton)findViewById(R.id.ibSingleCh12_h);
                            ivSingleCh10Divider=(ImageView)findViewById(R.id.ivSingleCh10Divider_h);
                            ivSingleCh11Divider=(ImageView)findViewById(R.id.ivSingleCh11Divider_h);
                            ivSingleCh12Divider=(ImageView)findViewById(R.id.ivSingleCh12Divider_h);
                            ibSingleCh10.setVisibility(View.VISIBLE);
                            ibSingleCh11.setVisibility(View.VISIBLE);
                            ibSingleCh12.setVisibility(View.VISIBLE);
                            ibSingleCh10.setOnClickListener(clickButton);
                            ibSingleCh11.setOnClickListener(clickButton);
                            ibSingleCh12.setOnClickListener(clickButton);
                            ivSingleCh10Divider.setVisibility(View.VISIBLE);
                            ivSingleCh11Divider.setVisibility(View.VISIBLE);
                            ivSingleCh12Divider.setVisibility(View.VISIBLE);

                            // Channels 13 to 16 of the _h row depend on every earlier threshold
                            // passing, unlike the separate normal-row block.
                            if(o.VideoChNum > 12)
                            {
                                ibSingleCh13=(ImageButton)findViewById(R.id.ibSingleCh13_h);
                                ibSingleCh14=(ImageButton)findViewById(R.id.ibSingleCh14_h);
                                ibSingleCh15=(ImageButton)findViewById(R.id.ibSingleCh15_h);
                                ibSingleCh16=(ImageButton)findViewById(R.id.ibSingleCh16_h);
                                ivSingleCh13Divider=(ImageView)findViewById(R.id.ivSingleCh13Divider_h);
                                ivSingleCh14Divider=(ImageView)findViewById(R.id.ivSingleCh14Divider_h);
                                ivSingleCh15Divider=(ImageView)findViewById(R.id.ivSingleCh15Divider_h);
                                ivSingleCh16Divider=(ImageView)findViewById(R.id.ivSingleCh16Divider_h);
                                ibSingleCh13.setVisibility(View.VISIBLE);
                                ibSingleCh14.setVisibility(View.VISIBLE);
                                ibSingleCh15.setVisibility(View.VISIBLE);
                                ibSingleCh16.setVisibility(View.VISIBLE);
                                ibSingleCh13.setOnClickListener(clickButton);
                                ibSingleCh14.setOnClickListener(clickButton);
                                ibSingleCh15.setOnClickListener(clickButton);
                                ibSingleCh16.setOnClickListener(clickButton);
                                ivSingleCh13Divider.setVisibility(View.VISIBLE);
                                ivSingleCh14Divider.setVisibility(View.VISIBLE);
                                ivSingleCh15Divider.setVisibility(View.VISIBLE);
                                ivSingleCh16Divider.setVisibility(View.VISIBLE);

                                // With o.IsSuperDvr set, all twenty buttons 17 to 36 and their
                                // dividers are shown and wired at once, whatever o.VideoChNum is
                                // beyond 12.
                                if(o.IsSuperDvr)
                                {
                                    ibSingleCh17=(ImageButton)findViewById(R.id.ibSingleCh17_h);
                                    ibSingleCh18=(ImageButton)findViewById(R.id.ibSingleCh18_h);
                                    ibSingleCh19=(ImageButton)findViewById(R.id.ibSingleCh19_h);
                                    ibSingleCh20=(ImageButton)findViewById(R.id.ibSingleCh20_h);
                                    ibSingleCh21=(ImageButton)findViewById(R.id.ibSingleCh21_h);
                                    ibSingleCh22=(ImageButton)findViewById(R.id.ibSingleCh22_h);
                                    ibSingleCh23=(ImageButton)findViewById(R.id.ibSingleCh23_h);
                                    ibSingleCh24=(ImageButton)findViewById(R.id.ibSingleCh24_h);
                                    ibSingleCh25=(ImageButton)findViewById(R.id.ibSingleCh25_h);
                                    ibSingleCh26=(ImageButton)findViewById(R.id.ibSingleCh26_h);
                                    ibSingleCh27=(ImageButton)findViewById(R.id.ibSingleCh27_h);
                                    ibSingleCh28=(ImageButton)findViewById(R.id.ibSingleCh28_h);
                                    ibSingleCh29=(ImageButton)findViewById(R.id.ibSingleCh29_h);
                                    ibSingleCh30=(ImageButton)findViewById(R.id.ibSingleCh30_h);
                                    ibSingleCh31=(ImageButton)findViewById(R.id.ibSingleCh31_h);
                                    ibSingleCh32=(ImageButton)findViewById(R.id.ibSingleCh32_h);
                                    ibSingleCh33=(ImageButton)findViewById(R.id.ibSingleCh33_h);
                                    ibSingleCh34=(ImageButton)findViewById(R.id.ibSingleCh34_h);
                                    ibSingleCh35=(ImageButton)findViewById(R.id.ibSingleCh35_h);
                                    ibSingleCh36=(ImageButton)findViewById(R.id.ibSingleCh36_h);
                                    ivSingleCh17Divider=(ImageView)findViewById(R.id.ivSingleCh17Divider_h);
                                    ivSingleCh18Divider=(ImageView)findViewById(R.id.ivSingleCh18Divider_h);
                                    ivSingleCh19Divider=(ImageView)findViewById(R.id.ivSingleCh19Divider_h);
                                    ivSingleCh20Divider=(ImageView)findViewById(R.id.ivSingleCh20Divider_h);
                                    ivSingleCh21Divider=(ImageView)findViewById(R.id.ivSingleCh21Divider_h);
                                    ivSingleCh22Divider=(ImageView)findViewById(R.id.ivSingleCh22Divider_h);
                                    ivSingleCh23Divider=(ImageView)findViewById(R.id.ivSingleCh23Divider_h);
                                    ivSingleCh24Divider=(ImageView)findViewById(R.id.ivSingleCh24Divider_h);
                                    ivSingleCh25Divider=(ImageView)findViewById(R.id.ivSingleCh25Divider_h);
                                    ivSingleCh26Divider=(ImageView)findViewById(R.id.ivSingleCh26Divider_h);
                                    ivSingleCh27Divider=(ImageView)findViewById(R.id.ivSingleCh27Divider_h);
                                    ivSingleCh28Divider=(ImageView)findViewById(R.id.ivSingleCh28Divider_h);
                                    ivSingleCh29Divider=(ImageView)findViewById(R.id.ivSingleCh29Divider_h);
                                    ivSingleCh30Divider=(ImageView)findViewById(R.id.ivSingleCh30Divider_h);
                                    ivSingleCh31Divider=(ImageView)findViewById(R.id.ivSingleCh31Divider_h);
                                    ivSingleCh32Divider=(ImageView)findViewById(R.id.ivSingleCh32Divider_h);
                                    ivSingleCh33Divider=(ImageView)findViewById(R.id.ivSingleCh33Divider_h);
                                    ivSingleCh34Divider=(ImageView)findViewById(R.id.ivSingleCh34Divider_h);
                                    ivSingleCh35Divider=(ImageView)findViewById(R.id.ivSingleCh35Divider_h);
                                    ivSingleCh36Divider=(ImageView)findViewById(R.id.ivSingleCh36Divider_h);

                                    ibSingleCh17.setVisibility(View.VISIBLE);
                                    ibSingleCh18.setVisibility(View.VISIBLE);
                                    ibSingleCh19.setVisibility(View.VISIBLE);
                                    ibSingleCh20.setVisibility(View.VISIBLE);
                                    ibSingleCh21.setVisibility(View.VISIBLE);
                                    ibSingleCh22.setVisibility(View.VISIBLE);
                                    ibSingleCh23.setVisibility(View.VISIBLE);
                                    ibSingleCh24.setVisibility(View.VISIBLE);
                                    ibSingleCh25.setVisibility(View.VISIBLE);
                                    ibSingleCh26.setVisibility(View.VISIBLE);
                                    ibSingleCh27.setVisibility(View.VISIBLE);
                                    ibSingleCh28.setVisibility(View.VISIBLE);
                                    ibSingleCh29.setVisibility(View.VISIBLE);
                                    ibSingleCh30.setVisibility(View.VISIBLE);
                                    ibSingleCh31.setVisibility(View.VISIBLE);
                                    ibSingleCh32.setVisibility(View.VISIBLE);
                                    ibSingleCh33.setVisibility(View.VISIBLE);
                                    ibSingleCh34.setVisibility(View.VISIBLE);
                                    ibSingleCh35.setVisibility(View.VISIBLE);
                                    ibSingleCh36.setVisibility(View.VISIBLE);
                                    ibSingleCh17.setOnClickListener(clickButton);
                                    ibSingleCh18.setOnClickListener(clickButton);
                                    ibSingleCh19.setOnClickListener(clickButton);
                                    ibSingleCh20.setOnClickListener(clickButton);
                                    ibSingleCh21.setOnClickListener(clickButton);
                                    ibSingleCh22.setOnClickListener(clickButton);
                                    ibSingleCh23.setOnClickListener(clickButton);
                                    ibSingleCh24.setOnClickListener(clickButton);
                                    ibSingleCh25.setOnClickListener(clickButton);
                                    ibSingleCh26.setOnClickListener(clickButton);
                                    ibSingleCh27.setOnClickListener(clickButton);
                                    ibSingleCh28.setOnClickListener(clickButton);
                                    ibSingleCh29.setOnClickListener(clickButton);
                                    ibSingleCh30.setOnClickListener(clickButton);
                                    ibSingleCh31.setOnClickListener(clickButton);
                                    ibSingleCh32.setOnClickListener(clickButton);
                                    ibSingleCh33.setOnClickListener(clickButton);
                                    ibSingleCh34.setOnClickListener(clickButton);
                                    ibSingleCh35.setOnClickListener(clickButton);
                                    ibSingleCh36.setOnClickListener(clickButton);
                                    ivSingleCh17Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh18Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh19Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh20Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh21Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh22Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh23Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh24Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh25Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh26Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh27Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh28Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh29Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh30Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh31Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh32Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh33Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh34Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh35Divider.setVisibility(View.VISIBLE);
                                    ivSingleCh36Divider.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }

        //--- channels above 36, looked up by resource name ---//
        if (o.VideoChNum > 36) {
            // ---  process normal resolution buttons ---------------------//
            ImageButton ibSingleChX;
            ImageView ivSingleChXArrow;
            ImageView ivSingleChXDivider;

            // Buttons past 36 have no constants in this code, so each is found by building its
            // resource name and resolving it with getIdentifier; names with no resource yield no
            // view and are skipped by the null checks.
            for (int i = 37; i <= o.VideoChNum; i ++) {
                String ibSingleChXStr = "ibSingleCh"+i;
                int ibSingleChXId = parent.getResources().getIdentifier(ibSingleChXStr , "id", parent.getPackageName());
                ibSingleChX = (ImageButton) findViewById(ibSingleChXId);
                if (ibSingleChX != null) {
                    ibSingleChX.setVisibility(View.VISIBLE);
                    ibSingleChX.setOnClickListener(clickButton);
                    // Separators appear only when another channel follows: a channel whose number
                    // is a multiple of 6 ends a page and gets an arrow, any other gets a divider.
                    // With o.VideoChNum at 44, channels 37 to 41 get dividers, 42 gets
                    // ivSingleCh42Arrow, 43 a divider and 44 nothing.
                    if (o.VideoChNum > i) {
                        if ((i%6) == 0) {
                            String ivSingleChXArrowStr = "ivSingleCh"+i+"Arrow";
                            int ivSingleChXArrowId = parent.getResources().getIdentifier(ivSingleChXArrowStr , "id", parent.getPackageName());
                            ivSingleChXArrow = (ImageView)findViewById(ivSingleChXArrowId);
                            if (ivSingleChXArrow != null) {
                                ivSingleChXArrow.setVisibility(View.VISIBLE);
                            }
                        } else {
                            String ivSingleChXDividerStr = "ivSingleCh"+i+"Divider";
                            int ivSingleChXDividerId = parent.getResources().getIdentifier(ivSingleChXDividerStr , "id", parent.getPackageName());
                            ivSingleChXDivider = (ImageView)findViewById(ivSingleChXDividerId);
                            if (ivSingleChXDivider != null) {
                                ivSingleChXDivider.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                //--- hi reso ---//
                String ibHSingleChXStr = "ibSingleCh"+i+"_h";
                // The _h button for the same channel is looked up independently of the normal one,
                // and its divider is shown even for the last channel, since this branch does not
                // compare i with o.VideoChNum.
                int ibHSingleChXId = parent.getResources().getIdentifier(ibHSingleChXStr , "id", parent.getPackageName());
                ImageButton ibHSingleChX = (ImageButton) findViewById(ibHSingleChXId);

                if (ibHSingleChX != null) {
                    ibHSingleChX.setVisibility(View.VISIBLE);
                    ibHSingleChX.setOnClickListener(clickButton);

                    String ivHSingleChXDividerStr = "ivSingleCh"+i+"Divider_h";
                    int ivHSingleChXDividerId = parent.getResources().getIdentifier(ivHSingleChXDividerStr, "id", parent.getPackageName());
                    ImageView ivHSingleChXDivider = (ImageView) findViewById(ivHSingleChXDividerId);
                    if (ivHSingleChXDivider != null) {
                        ivHSingleChXDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Shows and wires one microphone button per entry of parent.arrNvrMic in both rows. The array
     * position picks the button, so entry 3 uses ibNvrMicCh03 and a click on it passes 3 to
     * setNvrMicrophoneChOn, while the entry text only picks the icon. A null or empty array
     * changes nothing.
     */
    public void displayNvrMicrophoneButtons()
    {
        String[] strArray = parent.arrNvrMic;
        String str1; //channel text
        int index;

        if (strArray != null && strArray.length >= 1)
        {
            for (index = 0; index < strArray.length; ++index)
            {
                str1 = strArray[index];
                
                // The Local entry only gets listeners on the two 00 buttons; their visibility and
                // icons come from the layout, whatever position Local holds.
                if (str1.equals("Local"))
                {
                    ImageButton ibNvrLatest = (ImageButton)this.findViewById(R.id.ibNvrMicCh00);
                    if (ibNvrLatest != null)
                    {
                        ibNvrLatest.setOnClickListener(this.clickButton);
                    }
                    ibNvrLatest = (ImageButton)this.findViewById(R.id.ibNvrMicCh00_h);
                    if (ibNvrLatest != null)
                    {
                        ibNvrLatest.setOnClickListener(this.clickButton);
                    }
                }
                else
                {
                    // Positions below 10 get a leading zero to match the layout names: index 4
                    // gives ibNvrMicCh04, index 12 gives ibNvrMicCh12.
                    String idname = "ibNvrMicCh" + (index < 10 ? ("0" + index) : index);

                    int ResId = parent.getResources().getIdentifier(idname, "id", parent.getPackageName());
                    final ImageButton ibBtn = (ImageButton)this.findViewById(ResId);
                    if (ibBtn != null)
                    {
                        ibBtn.setVisibility(View.VISIBLE);
                        ibBtn.setOnClickListener(this.clickButton);

                        String imgBtnName = "btn_live_ch" + str1;
                        
                        // The icon is named from the entry text, so an entry of 7 looks up
                        // btn_live_ch7; when no drawable has that name getIdentifier returns 0 and
                        // the layout's image is kept.
                        int ResId2 = parent.getResources().getIdentifier(imgBtnName, "drawable", parent.getPackageName());
                        if (ResId2 > 0){
                            ibBtn.setImageResource(ResId2);
                        }
                        
                        // an arrow follows every sixth button when more channels come after it
                        if (strArray.length > index+1 && index % 6 == 5)
                        {
                            // Indexes 5, 11, 17 and so on satisfy index % 6 == 5; index 5 looks up
                            // ivNvrMicCh05Arrow, and only when the array holds at least index + 2
                            // entries.
                            idname = "ivNvrMicCh" + (index < 10? ("0" + index) : index) + "Arrow";

                            ResId = parent.getResources().getIdentifier(idname, "id", parent.getPackageName());
                            ImageView ivBtnArrow = (ImageView)this.findViewById(ResId);
                            if (ivBtnArrow != null)
                            {
                            	ivBtnArrow.setVisibility(View.VISIBLE);
                            }
                        }
                        // Every placed normal button also shows its own divider, the last one
                        // included.
                        idname = "ivNvrMicCh" + (index < 10 ? ("0" + index) : index) + "Divider";
                        ResId = parent.getResources().getIdentifier(idname, "id", parent.getPackageName());
                        ImageView ivBtnDivider = (ImageView)this.findViewById(ResId);
                        if (ivBtnDivider != null)
                        {
                            ivBtnDivider.setVisibility(View.VISIBLE);
                        }
                    }

                    // The _h button is handled even when no normal button was found, so a layout
                    // with only the _h row still gets its buttons; it takes the _h icon, e.g.
                    // btn_live_ch7_h, and its divider but never an arrow.
                    idname = "ibNvrMicCh" + (index < 10 ? ("0" + index) : index) + "_h";

                    ResId = parent.getResources().getIdentifier(idname, "id", parent.getPackageName());
                    ImageButton ibNvrHistory = (ImageButton) this.findViewById(ResId);
                    if (ibNvrHistory != null)
                    {
                        ibNvrHistory.setVisibility(View.VISIBLE);
                        ibNvrHistory.setOnClickListener(this.clickButton);

                        String imgBtnName = "btn_live_ch" + str1 + "_h";
                        
                        int ResId2 = parent.getResources().getIdentifier(imgBtnName, "drawable", parent.getPackageName());
                        
                        if (ResId2 > 0){
                        	ibNvrHistory.setImageResource(ResId2);
                        }
                        
                        idname = "ivNvrMicCh" + (index < 10 ? ("0" + index) : index) + "Divider_h";
                        ResId2 = parent.getResources().getIdentifier(idname, "id", parent.getPackageName());
                        ImageView ivBtnDivider = (ImageView)this.findViewById(ResId2);
                        if (ivBtnDivider != null)
                        {
                            ivBtnDivider.setVisibility(View.VISIBLE);
                        }
                    }
                }                
            }
        }
    }
    
    
    /**
     * Maps a numeric string to the normal or _h channel icon for 1 to 36. Any other number, and
     * any text Integer.parseInt rejects, which is caught and printed, falls through to
     * btn_live_ch1; ("7", false) gives btn_live_ch7_h, while "40" or "x" give btn_live_ch1.
     */
    private int GetNvrMicImgSrc(String strCh, boolean isNormal)
    {
        try
        {
            // Parsed as a base-10 int, so leading zeros are accepted and "07" selects channel 7.
            switch (Integer.parseInt(strCh))
            {
                case 1:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch1;
                    }
                    return R.drawable.btn_live_ch1_h;
                case 2:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch2;
                    }
                    return R.drawable.btn_live_ch2_h;
                case 3:
                    if (isNormal)
                    {
                        return  R.drawable.btn_live_ch3;
                    }
                    return  R.drawable.btn_live_ch3_h;
                case 4:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch4;
                    }
                    return R.drawable.btn_live_ch4_h;
                case 5:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch5;
                    }
                    return R.drawable.btn_live_ch5_h;
                case 6:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch6;
                    }
                    return R.drawable.btn_live_ch6_h;
                case 7:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch7;
                    }
                    return R.drawable.btn_live_ch7_h;
                case 8:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch8;
                    }
                    return R.drawable.btn_live_ch8_h;
                case 9:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch9;
                    }
                    return R.drawable.btn_live_ch9_h;
                case 10:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch10;
                    }
                    return R.drawable.btn_live_ch10_h;
                case 11:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch11;
                    }
                    return R.drawable.btn_live_ch11_h;
                case 12:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch12;
                    }
                    return R.drawable.btn_live_ch12_h;
                case 13:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch13;
                    }
                    return R.drawable.btn_live_ch13_h;
                case 14:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch14;
                    }
                    return R.drawable.btn_live_ch14_h;
                case 15:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch15;
                    }
                    return R.drawable.btn_live_ch15_h;
                case 16:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch16;
                    }
                    return R.drawable.btn_live_ch16_h;
                case 17:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch17;
                    }
                    return R.drawable.btn_live_ch17_h;
                case 18:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch18;
                    }
                    return R.drawable.btn_live_ch18_h;
                case 19:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch19;
                    }
                    return R.drawable.btn_live_ch19_h;
                case 20:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch20;
                    }
                    return R.drawable.btn_live_ch20_h;
                case 21:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch21;
                    }
                    return R.drawable.btn_live_ch21_h;
                case 22:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch22;
                    }
                    return R.drawable.btn_live_ch22_h;
                case 23:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch23;
                    }
                    return R.drawable.btn_live_ch23_h;
                case 24:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch24;
                    }
                    return R.drawable.btn_live_ch24_h;
                case 25:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch25;
                    }
                    return R.drawable.btn_live_ch25_h;
                case 26:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch26;
                    }
                    return R.drawable.btn_live_ch26_h;
                case 27:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch27;
                    }
                    return R.drawable.btn_live_ch27_h;
                case 28:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch28;
                    }
                    return R.drawable.btn_live_ch28_h;
                case 29:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch29;
                    }
                    return R.drawable.btn_live_ch29_h;
                case 30:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch30;
                    }
                    return R.drawable.btn_live_ch30_h;
                case 31:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch31;
                    }
                    return R.drawable.btn_live_ch31_h;
                case 32:
                    if (isNormal)
                    {
                        return R.drawable.btn_live_ch32;
                    }
                    return R.drawable.btn_live_ch32_h;
                case 33:
                    if (isNormal)
                    	return R.drawable.btn_live_ch33;
                    else
                    	return R.drawable.btn_live_ch33_h;
                case 34:
                    if (isNormal)
                    	return R.drawable.btn_live_ch34;
                    else
                    	return R.drawable.btn_live_ch34_h;
                case 35:
                    if (isNormal)
                    	return R.drawable.btn_live_ch35;
                    else
                    	return R.drawable.btn_live_ch35_h;
                case 36:
                    if (isNormal)
                    	return R.drawable.btn_live_ch36;
                    else
                    	return R.drawable.btn_live_ch36_h;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return R.drawable.btn_live_ch1;
    }
	
	/**
	 * Wires the audio master button and per-channel audio buttons in the normal and _h rows,
	 * revealing channels according to o.AudioChNum and o.IsSuperDvr, then handles buttons above 36
	 * by resource name. Once the first button of a section is found, every other view that section
	 * names is expected in the same layout.
	 */
	public void displayAudioChButtons()
	{

		ImageButton ibAudioCh01;
		ImageButton ibAudioCh02;

		ImageButton ibAudioOn = (ImageButton)findViewById(R.id.ibAudioOn);

		// The normal row is recognised by ibAudioOn; channels 1 to 4 are always wired there.
		if(ibAudioOn != null)
		{

			ibAudioCh01 = (ImageButton)findViewById(R.id.ibAudioCh01);
			ibAudioCh02 = (ImageButton)findViewById(R.id.ibAudioCh02);
			
			ibAudioOn.setOnClickListener(clickButton);
			ibAudioCh01.setOnClickListener(clickButton);
			ibAudioCh02.setOnClickListener(clickButton);

			//---ch3, ch4---//
			ibAudioCh01 = (ImageButton)findViewById(R.id.ibAudioCh03);
			ibAudioCh02 = (ImageButton)findViewById(R.id.ibAudioCh04);
			ibAudioCh01.setOnClickListener(clickButton);
			ibAudioCh02.setOnClickListener(clickButton);
			// With fewer than three audio channels, buttons 3 and 4 and their dividers are made
			// INVISIBLE, which keeps their space in the row; o.AudioChNum of 2 leaves only 1 and 2
			// visible.
			if(o.AudioChNum < 3)
			{
				findViewById(R.id.ivAudioCh03Divider).setVisibility(View.INVISIBLE);
				findViewById(R.id.ivAudioCh04Divider).setVisibility(View.INVISIBLE);
				ibAudioCh01.setVisibility(View.INVISIBLE);
				ibAudioCh02.setVisibility(View.INVISIBLE);
			}

			//---ch5~ch11---//
			if(5 <= o.AudioChNum)
			{
				// From 5 channels each threshold reveals the next group: 5 at 5, the arrow after 5
				// and a listener on 6 at 6, 7 and 8 at 7, 9 at 9, then 10, 11 and the arrow after
				// 11 at 10.
				ImageButton ibAudioCh05 = (ImageButton)findViewById(R.id.ibAudioCh05);
				ImageView ivAudioCh05Divider = (ImageView)findViewById(R.id.ivAudioCh05Divider);

				ibAudioCh05.setVisibility(View.VISIBLE);
				ibAudioCh05.setOnClickListener(clickButton);
				ivAudioCh05Divider.setVisibility(View.VISIBLE);

				if(6 <= o.AudioChNum)
				{
					ImageView ivAudioCh05Arrow = (ImageView)findViewById(R.id.ivAudioCh05Arrow);
					ivAudioCh05Arrow.setVisibility(View.VISIBLE);

					ImageButton ibAudioCh06 = (ImageButton)findViewById(R.id.ibAudioCh06);
					ibAudioCh06.setOnClickListener(clickButton);
					if(7 <= o.AudioChNum)
					{
						ImageButton ibAudioCh07 = (ImageButton)findViewById(R.id.ibAudioCh07);
						ImageButton ibAudioCh08 = (ImageButton)findViewById(R.id.ibAudioCh08);
						ImageView ivAudioCh07Divider = (ImageView)findViewById(R.id.ivAudioCh07Divider);
						ImageView ivAudioCh08Divider = (ImageView)findViewById(R.id.ivAudioCh08Divider);

						ibAudioCh07.setVisibility(View.VISIBLE);
						ibAudioCh08.setVisibility(View.VISIBLE);
						ibAudioCh07.setOnClickListener(clickButton);
						ibAudioCh08.setOnClickListener(clickButton);

						ivAudioCh07Divider.setVisibility(View.VISIBLE);
						ivAudioCh08Divider.setVisibility(View.VISIBLE);

						if(9 <= o.AudioChNum)
						{
							ImageButton ibAudioCh09 = (ImageButton)findViewById(R.id.ibAudioCh09);
							ImageView ivAudioCh09Divider = (ImageView)findViewById(R.id.ivAudioCh09Divider);

							ibAudioCh09.setVisibility(View.VISIBLE);
							ibAudioCh09.setOnClickListener(clickButton);
							ivAudioCh09Divider.setVisibility(View.VISIBLE);

							if(10 <= o.AudioChNum)
							{
								ImageButton ibAudioCh10 = (ImageButton)findViewById(R.id.ibAudioCh10);
								ImageButton ibAudioCh11 = (ImageButton)findViewById(R.id.ibAudioCh11);
								ImageView ivAudioCh10Divider = (ImageView)findViewById(R.id.ivAudioCh10Divider);
								ImageView ivAudioCh11Divider = (ImageView)findViewById(R.id.ivAudioCh11Divider);

								ibAudioCh10.setVisibility(View.VISIBLE);
								ibAudioCh11.setVisibility(View.VISIBLE);
								ibAudioCh10.setOnClickListener(clickButton);
								ibAudioCh11.setOnClickListener(clickButton);

								ivAudioCh10Divider.setVisibility(View.VISIBLE);
								ivAudioCh11Divider.setVisibility(View.VISIBLE);

								ImageView ivAudioCh11Arrow = (ImageView)findViewById(R.id.ivAudioCh11Arrow);
								ivAudioCh11Arrow.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}

		//---ch12~ch17---//
		if(11 < o.AudioChNum)
		{
			// Channels 12 to 17 sit outside the ibAudioOn test, gated on ibAudioCh12 existing and
			// o.AudioChNum being at least 12; 13 to 16 appear from 13 channels, and 17 with its
			// arrow only on a super DVR.
			ImageButton ibAudioCh12 = (ImageButton)findViewById(R.id.ibAudioCh12);
			if(ibAudioCh12 != null)
			{
				ibAudioCh12.setOnClickListener(clickButton);

				if(13 <= o.AudioChNum)
				{
					ImageButton ibAudioCh13 = (ImageButton)findViewById(R.id.ibAudioCh13);
					ImageButton ibAudioCh14 = (ImageButton)findViewById(R.id.ibAudioCh14);
					ImageButton ibAudioCh15 = (ImageButton)findViewById(R.id.ibAudioCh15);
					ImageButton ibAudioCh16 = (ImageButton)findViewById(R.id.ibAudioCh16);
					ImageView ivAudioCh13Divider = (ImageView)findViewById(R.id.ivAudioCh13Divider);
					ImageView ivAudioCh14Divider = (ImageView)findViewById(R.id.ivAudioCh14Divider);
					ImageView ivAudioCh15Divider = (ImageView)findViewById(R.id.ivAudioCh15Divider);
					ImageView ivAudioCh16Divider = (ImageView)findViewById(R.id.ivAudioCh16Divider);

					ibAudioCh13.setVisibility(View.VISIBLE);
					ibAudioCh14.setVisibility(View.VISIBLE);
					ibAudioCh15.setVisibility(View.VISIBLE);
					ibAudioCh16.setVisibility(View.VISIBLE);

					ibAudioCh13.setOnClickListener(clickButton);
					ibAudioCh14.setOnClickListener(clickButton);
					ibAudioCh15.setOnClickListener(clickButton);
					ibAudioCh16.setOnClickListener(clickButton);

					ivAudioCh13Divider.setVisibility(View.VISIBLE);
					ivAudioCh14Divider.setVisibility(View.VISIBLE);
					ivAudioCh15Divider.setVisibility(View.VISIBLE);
					ivAudioCh16Divider.setVisibility(View.VISIBLE);

					if(true == o.IsSuperDvr)
					{
						ImageButton ibAudioCh17 = (ImageButton)findViewById(R.id.ibAudioCh17);
						ImageView ivAudioCh17Divider = (ImageView)findViewById(R.id.ivAudioCh17Divider);

						ibAudioCh17.setVisibility(View.VISIBLE);
						ibAudioCh17.setOnClickListener(clickButton);
						ivAudioCh17Divider.setVisibility(View.VISIBLE);
						ImageView ivAudioCh17Arrow = (ImageView)findViewById(R.id.ivAudioCh17Arrow);
						ivAudioCh17Arrow.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		//---ch18~ch36---//
		if(true == o.IsSuperDvr)
		{
			// On a super DVR, channels 18 to 35 are wired in groups of six, each only if its first
			// button exists, and 36 on its own; these buttons only get listeners, their visibility
			// comes from the layout.
			ImageButton ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh18);
			if(ibAudioCh18_19_20_21_22_23 != null)
			{
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
				ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh19);
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
				ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh20);
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
				ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh21);
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
				ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh22);
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
				ibAudioCh18_19_20_21_22_23 = (ImageButton)findViewById(R.id.ibAudioCh23);
				ibAudioCh18_19_20_21_22_23.setOnClickListener(clickButton);
			}

			ImageButton ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh24);
			if(ibAudioCh24_25_26_27_28_29 != null)
			{
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
				ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh25);
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
				ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh26);
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
				ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh27);
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
				ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh28);
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
				ibAudioCh24_25_26_27_28_29 = (ImageButton)findViewById(R.id.ibAudioCh29);
				ibAudioCh24_25_26_27_28_29.setOnClickListener(clickButton);
			}

			ImageButton ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh30);
			if(ibAudioCh30_31_32_33_34_35 != null)
			{
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
				ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh31);
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
				ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh32);
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
				ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh33);
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
				ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh34);
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
				ibAudioCh30_31_32_33_34_35 = (ImageButton)findViewById(R.id.ibAudioCh35);
				ibAudioCh30_31_32_33_34_35.setOnClickListener(clickButton);
			}

			ImageButton ibAudioCh36 = (ImageButton)findViewById(R.id.ibAudioCh36);
			if(ibAudioCh36 != null)
			{
				ibAudioCh36.setOnClickListener(clickButton);
			}
		}

		// Hi-resolution audio row, recognised by ibAudioOn_h; its strict greater-than tests reveal
		// groups at 5, 7, 9, 10 and 13 channels, the group at 10 covering 10, 11 and 12.
		ImageButton ibAudioOn_h = (ImageButton)findViewById(R.id.ibAudioOn_h);
		if(ibAudioOn_h != null)
		{
			ImageButton ibAudioCh01_h = (ImageButton)findViewById(R.id.ibAudioCh01_h);
			ImageButton ibAudioCh02_h = (ImageButton)findViewById(R.id.ibAudioCh02_h);
			ImageButton ibAudioCh03_h = (ImageButton)findViewById(R.id.ibAudioCh03_h);
			ImageButton ibAudioCh04_h = (ImageButton)findViewById(R.id.ibAudioCh04_h);

			ibAudioOn_h.setOnClickListener(clickButton);
			ibAudioCh01_h.setOnClickListener(clickButton);
			ibAudioCh02_h.setOnClickListener(clickButton);
			ibAudioCh03_h.setOnClickListener(clickButton);
			ibAudioCh04_h.setOnClickListener(clickButton);

			//---ch3, ch4---//
			if(o.AudioChNum < 3)
			{
				findViewById(R.id.ivAudioCh03Divider_h).setVisibility(View.INVISIBLE);
				findViewById(R.id.ivAudioCh04Divider_h).setVisibility(View.INVISIBLE);
				ibAudioCh03_h.setVisibility(View.INVISIBLE);
				ibAudioCh04_h.setVisibility(View.INVISIBLE);
			}

			//---ch5~ch12---//
			if(4 < o.AudioChNum)
			{
				ImageButton ibAudioCh05_h = (ImageButton)findViewById(R.id.ibAudioCh05_h);
				ImageButton ibAudioCh06_h = (ImageButton)findViewById(R.id.ibAudioCh06_h);
				ImageView ivAudioCh05Divider_h = (ImageView)findViewById(R.id.ivAudioCh05Divider_h);
				ImageView ivAudioCh06Divider_h = (ImageView)findViewById(R.id.ivAudioCh06Divider_h);

				ibAudioCh05_h.setVisibility(View.VISIBLE);
				ibAudioCh06_h.setVisibility(View.VISIBLE);

				ibAudioCh05_h.setOnClickListener(clickButton);
				ibAudioCh06_h.setOnClickListener(clickButton);

				ivAudioCh05Divider_h.setVisibility(View.VISIBLE);
				ivAudioCh06Divider_h.setVisibility(View.VISIBLE);

				if(6 < o.AudioChNum)
				{
					ImageButton ibAudioCh07_h = (ImageButton)findViewById(R.id.ibAudioCh07_h);
					ImageButton ibAudioCh08_h = (ImageButton)findViewById(R.id.ibAudioCh08_h);
					ImageView ivAudioCh07Divider_h = (ImageView)findViewById(R.id.ivAudioCh07Divider_h);
					ImageView ivAudioCh08Divider_h = (ImageView)findViewById(R.id.ivAudioCh08Divider_h);

					ibAudioCh07_h.setVisibility(View.VISIBLE);
					ibAudioCh08_h.setVisibility(View.VISIBLE);

					ibAudioCh07_h.setOnClickListener(clickButton);
					ibAudioCh08_h.setOnClickListener(clickButton);

					ivAudioCh07Divider_h.setVisibility(View.VISIBLE);
					ivAudioCh08Divider_h.setVisibility(View.VISIBLE);

					if(8 < o.AudioChNum)
					{
						ImageButton ibAudioCh09_h = (ImageButton)findViewById(R.id.ibAudioCh09_h);
						ImageView ivAudioCh09Divider_h = (ImageView)findViewById(R.id.ivAudioCh09Divider_h);

						ibAudioCh09_h.setVisibility(View.VISIBLE);
						ibAudioCh09_h.setOnClickListener(clickButton);
						ivAudioCh09Divider_h.setVisibility(View.VISIBLE);

						if(9 < o.AudioChNum)
						{
							ImageButton ibAudioCh10_h = (ImageButton)findViewById(R.id.ibAudioCh10_h);
							ImageButton ibAudioCh11_h = (ImageButton)findViewById(R.id.ibAudioCh11_h);
							ImageButton ibAudioCh12_h = (ImageButton)findViewById(R.id.ibAudioCh12_h);
							ImageView ivAudioCh10Divider_h = (ImageView)findViewById(R.id.ivAudioCh10Divider_h);
							ImageView ivAudioCh11Divider_h = (ImageView)findViewById(R.id.ivAudioCh11Divider_h);
							ImageView ivAudioCh12Divider_h = (ImageView)findViewById(R.id.ivAudioCh12Divider_h);

							ibAudioCh10_h.setVisibility(View.VISIBLE);
							ibAudioCh11_h.setVisibility(View.VISIBLE);
							ibAudioCh12_h.setVisibility(View.VISIBLE);

							ibAudioCh10_h.setOnClickListener(clickButton);
							ibAudioCh11_h.setOnClickListener(clickButton);
							ibAudioCh12_h.setOnClickListener(clickButton);

							ivAudioCh10Divider_h.setVisibility(View.VISIBLE);
							ivAudioCh11Divider_h.setVisibility(View.VISIBLE);
							ivAudioCh12Divider_h.setVisibility(View.VISIBLE);

							//---ch13~ch16---//
							if(12 < o.AudioChNum)
							{
								ImageButton ibAudioCh13_h = (ImageButton)findViewById(R.id.ibAudioCh13_h);
								ImageButton ibAudioCh14_h = (ImageButton)findViewById(R.id.ibAudioCh14_h);
								ImageButton ibAudioCh15_h = (ImageButton)findViewById(R.id.ibAudioCh15_h);
								ImageButton ibAudioCh16_h = (ImageButton)findViewById(R.id.ibAudioCh16_h);
								ImageView ivAudioCh13Divider_h = (ImageView)findViewById(R.id.ivAudioCh13Divider_h);
								ImageView ivAudioCh14Divider_h = (ImageView)findViewById(R.id.ivAudioCh14Divider_h);
								ImageView ivAudioCh15Divider_h = (ImageView)findViewById(R.id.ivAudioCh15Divider_h);
								ImageView ivAudioCh16Divider_h = (ImageView)findViewById(R.id.ivAudioCh16Divider_h);

								ibAudioCh13_h.setVisibility(View.VISIBLE);
								ibAudioCh14_h.setVisibility(View.VISIBLE);
								ibAudioCh15_h.setVisibility(View.VISIBLE);
								ibAudioCh16_h.setVisibility(View.VISIBLE);

								ibAudioCh13_h.setOnClickListener(clickButton);
								ibAudioCh14_h.setOnClickListener(clickButton);
								ibAudioCh15_h.setOnClickListener(clickButton);
								ibAudioCh16_h.setOnClickListener(clickButton);

								ivAudioCh13Divider_h.setVisibility(View.VISIBLE);
								ivAudioCh14Divider_h.setVisibility(View.VISIBLE);
								ivAudioCh15Divider_h.setVisibility(View.VISIBLE);
								ivAudioCh16Divider_h.setVisibility(View.VISIBLE);

								//---ch17~ch36---//
								if(true == o.IsSuperDvr)
								{
									// A super DVR shows and wires all of 17 to 36 here once 13 or
									// more audio channels are reported.
									ImageButton ibAudioCh17_h = (ImageButton)findViewById(R.id.ibAudioCh17_h);
									ImageButton ibAudioCh18_h = (ImageButton)findViewById(R.id.ibAudioCh18_h);
									ImageButton ibAudioCh19_h = (ImageButton)findViewById(R.id.ibAudioCh19_h);
									ImageButton ibAudioCh20_h = (ImageButton)findViewById(R.id.ibAudioCh20_h);
									ImageButton ibAudioCh21_h = (ImageButton)findViewById(R.id.ibAudioCh21_h);
									ImageButton ibAudioCh22_h = (ImageButton)findViewById(R.id.ibAudioCh22_h);
									ImageButton ibAudioCh23_h = (ImageButton)findViewById(R.id.ibAudioCh23_h);
									ImageButton ibAudioCh24_h = (ImageButton)findViewById(R.id.ibAudioCh24_h);
									ImageButton ibAudioCh25_h = (ImageButton)findViewById(R.id.ibAudioCh25_h);
									ImageButton ibAudioCh26_h = (ImageButton)findViewById(R.id.ibAudioCh26_h);
									ImageButton ibAudioCh27_h = (ImageButton)findViewById(R.id.ibAudioCh27_h);
									ImageButton ibAudioCh28_h = (ImageButton)findViewById(R.id.ibAudioCh28_h);
									ImageButton ibAudioCh29_h = (ImageButton)findViewById(R.id.ibAudioCh29_h);
									ImageButton ibAudioCh30_h = (ImageButton)findViewById(R.id.ibAudioCh30_h);
									ImageButton ibAudioCh31_h = (ImageButton)findViewById(R.id.ibAudioCh31_h);
									ImageButton ibAudioCh32_h = (ImageButton)findViewById(R.id.ibAudioCh32_h);
									ImageButton ibAudioCh33_h = (ImageButton)findViewById(R.id.ibAudioCh33_h);
									ImageButton ibAudioCh34_h = (ImageButton)findViewById(R.id.ibAudioCh34_h);
									ImageButton ibAudioCh35_h = (ImageButton)findViewById(R.id.ibAudioCh35_h);
									ImageButton ibAudioCh36_h = (ImageButton)findViewById(R.id.ibAudioCh36_h);

									ImageView ivAudioCh17Divider_h = (ImageView)findViewById(R.id.ivAudioCh17Divider_h);
									ImageView ivAudioCh18Divider_h = (ImageView)findViewById(R.id.ivAudioCh18Divider_h);
									ImageView ivAudioCh19Divider_h = (ImageView)findViewById(R.id.ivAudioCh19Divider_h);
									ImageView ivAudioCh20Divider_h = (ImageView)findViewById(R.id.ivAudioCh20Divider_h);
									ImageView ivAudioCh21Divider_h = (ImageView)findViewById(R.id.ivAudioCh21Divider_h);
									ImageView ivAudioCh22Divider_h = (ImageView)findViewById(R.id.ivAudioCh22Divider_h);
									ImageView ivAudioCh23Divider_h = (ImageView)findViewById(R.id.ivAudioCh23Divider_h);
									ImageView ivAudioCh24Divider_h = (ImageView)findViewById(R.id.ivAudioCh24Divider_h);
									ImageView ivAudioCh25Divider_h = (ImageView)findViewById(R.id.ivAudioCh25Divider_h);
									ImageView ivAudioCh26Divider_h = (ImageView)findViewById(R.id.ivAudioCh26Divider_h);
									ImageView ivAudioCh27Divider_h = (ImageView)findViewById(R.id.ivAudioCh27Divider_h);
									ImageView ivAudioCh28Divider_h = (ImageView)findViewById(R.id.ivAudioCh28Divider_h);
									ImageView ivAudioCh29Divider_h = (ImageView)findViewById(R.id.ivAudioCh29Divider_h);
									ImageView ivAudioCh30Divider_h = (ImageView)findViewById(R.id.ivAudioCh30Divider_h);
									ImageView ivAudioCh31Divider_h = (ImageView)findViewById(R.id.ivAudioCh31Divider_h);
									ImageView ivAudioCh32Divider_h = (ImageView)findViewById(R.id.ivAudioCh32Divider_h);
									ImageView ivAudioCh33Divider_h = (ImageView)findViewById(R.id.ivAudioCh33Divider_h);
									ImageView ivAudioCh34Divider_h = (ImageView)findViewById(R.id.ivAudioCh34Divider_h);
									ImageView ivAudioCh35Divider_h = (ImageView)findViewById(R.id.ivAudioCh35Divider_h);
									ImageView ivAudioCh36Divider_h = (ImageView)findViewById(R.id.ivAudioCh36Divider_h);

									ibAudioCh17_h.setVisibility(View.VISIBLE);
									ibAudioCh18_h.setVisibility(View.VISIBLE);
									ibAudioCh19_h.setVisibility(View.VISIBLE);
									ibAudioCh20_h.setVisibility(View.VISIBLE);
									ibAudioCh21_h.setVisibility(View.VISIBLE);
									ibAudioCh22_h.setVisibility(View.VISIBLE);
									ibAudioCh23_h.setVisibility(View.VISIBLE);
									ibAudioCh24_h.setVisibility(View.VISIBLE);
									ibAudioCh25_h.setVisibility(View.VISIBLE);
									ibAudioCh26_h.setVisibility(View.VISIBLE);
									ibAudioCh27_h.setVisibility(View.VISIBLE);
									ibAudioCh28_h.setVisibility(View.VISIBLE);
									ibAudioCh29_h.setVisibility(View.VISIBLE);
									ibAudioCh30_h.setVisibility(View.VISIBLE);
									ibAudioCh31_h.setVisibility(View.VISIBLE);
									ibAudioCh32_h.setVisibility(View.VISIBLE);
									ibAudioCh33_h.setVisibility(View.VISIBLE);
									ibAudioCh34_h.setVisibility(View.VISIBLE);
									ibAudioCh35_h.setVisibility(View.VISIBLE);
									ibAudioCh36_h.setVisibility(View.VISIBLE);

									ibAudioCh17_h.setOnClickListener(clickButton);
									ibAudioCh18_h.setOnClickListener(clickButton);
									ibAudioCh19_h.setOnClickListener(clickButton);
									ibAudioCh20_h.setOnClickListener(clickButton);
									ibAudioCh21_h.setOnClickListener(clickButton);
									ibAudioCh22_h.setOnClickListener(clickButton);
									ibAudioCh23_h.setOnClickListener(clickButton);
									ibAudioCh24_h.setOnClickListener(clickButton);
									ibAudioCh25_h.setOnClickListener(clickButton);
									ibAudioCh26_h.setOnClickListener(clickButton);
									ibAudioCh27_h.setOnClickListener(clickButton);
									ibAudioCh28_h.setOnClickListener(clickButton);
									ibAudioCh29_h.setOnClickListener(clickButton);
									ibAudioCh30_h.setOnClickListener(clickButton);
									ibAudioCh31_h.setOnClickListener(clickButton);
									ibAudioCh32_h.setOnClickListener(clickButton);
									ibAudioCh33_h.setOnClickListener(clickButton);
									ibAudioCh34_h.setOnClickListener(clickButton);
									ibAudioCh35_h.setOnClickListener(clickButton);
									ibAudioCh36_h.setOnClickListener(clickButton);

									ivAudioCh17Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh18Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh19Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh20Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh21Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh22Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh23Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh24Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh25Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh26Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh27Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh28Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh29Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh30Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh31Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh32Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh33Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh34Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh35Divider_h.setVisibility(View.VISIBLE);
									ivAudioCh36Divider_h.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
		}

		//---channels above 36 are looked up by resource name---//
		if(36 < o.VideoChNum)
		{
			// Audio buttons above 36 are resolved by name, with o.VideoChNum as the loop bound,
			// the same bound the single-channel loop and clickButton's default branch use.
			for(int i=37; i<=o.VideoChNum; i++)
			{
				String s = "";

				s = "ibAudioCh"+i;
				ImageButton cibAudioCh = (ImageButton)findViewById(parent.getResources().getIdentifier(s, "id", parent.getPackageName()));
				if(cibAudioCh != null)
				{
					cibAudioCh.setVisibility(View.VISIBLE);
					cibAudioCh.setOnClickListener(clickButton);

					if(i < o.VideoChNum)
					{
						// Arrows here follow channels 41, 47 and so on (i % 6 == 5) when another
						// channel comes after, while the single-channel loop places them after
						// multiples of 6. The divider below is shown for every found button, arrow
						// or not.
						if(i%6==5) //--- split line between each six channels, case 5
						{
							s = "ivAudioCh"+i+"Arrow";
							ImageView civAudioChArrow = (ImageView)findViewById(parent.getResources().getIdentifier(s, "id", parent.getPackageName()));

							if(civAudioChArrow != null)
							{
								civAudioChArrow.setVisibility(View.VISIBLE);
							}
						}
					}

					s = "ivAudioCh"+i+"Divider";
					ImageView civAudioChDivider = (ImageView)findViewById(parent.getResources().getIdentifier(s, "id", parent.getPackageName()));

					if(civAudioChDivider != null)
					{
						civAudioChDivider.setVisibility(View.VISIBLE);
					}
				}

				s = "ibAudioCh"+i+"_h";
				ImageButton cibAudioCh_h = (ImageButton)findViewById(parent.getResources().getIdentifier(s, "id", parent.getPackageName()));
				if(cibAudioCh_h != null)
				{
					cibAudioCh_h.setVisibility(View.VISIBLE);
					cibAudioCh_h.setOnClickListener(clickButton);

					s = "ivAudioCh"+i+"Divider_h";
					ImageView civAudioChDivider_h = (ImageView)findViewById(parent.getResources().getIdentifier(s, "id", parent.getPackageName()));

					if(civAudioChDivider_h != null)
					{
						civAudioChDivider_h.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	// Returns the cut mode of the clicked channel view when isGetCutMode is set, its channel number otherwise
	public int getMultiCutModeCh(View v, boolean isGetCutMode){
		// Both results stay 0 when the view is none of the listed tiles. ivNvr9CutCh5 gives 8018
		// with isGetCutMode true and 5 with it false; the two ids sharing a case, DepDvr and Nvr
		// or Port and Land variants, always yield the same pair.
		int iMode = 0, iCh = 0;
		switch (v.getId()) {
			// Every tile of one split layout carries the same mode code and differs only in
			// channel number, so the mode identifies the layout and the channel the tile within
			// it.
			case R.id.ivDepDvr4CutCh1:
			case R.id.ivNvr4CutCh1:
			{
				iMode = 8017;
				iCh = 1;
				break;
			}
			case R.id.ivDepDvr4CutCh2:
			case R.id.ivNvr4CutCh2:
			{
				iMode = 8017;
				iCh = 2;
				break;
			}
			case R.id.ivDepDvr4CutCh3:
			case R.id.ivNvr4CutCh3:
			{
				iMode = 8017;
				iCh = 3;
				break;
			}
			case R.id.ivDepDvr4CutCh4:
			case R.id.ivNvr4CutCh4:
			{
				iMode = 8017;
				iCh = 4;
				break;
			}
			// Two-tile layout: Port and Land tiles both map to 8023, channels 1 and 2.
			case R.id.ivNvr2CutPortCh1:
			case R.id.ivNvr2CutLandCh1:
			{
				iMode = 8023;
				iCh = 1;
				break;
			}
			case R.id.ivNvr2CutPortCh2:
			case R.id.ivNvr2CutLandCh2:
			{
				iMode = 8023;
				iCh = 2;
				break;
			}
			case R.id.ivDepDvr9CutCh1:
			case R.id.ivNvr9CutCh1:
			{
				iMode = 8018;
				iCh = 1;
				break;
			}
			case R.id.ivDepDvr9CutCh2:
			case R.id.ivNvr9CutCh2:
			{
				iMode = 8018;
				iCh = 2;
				break;
			}
			case R.id.ivDepDvr9CutCh3:
			case R.id.ivNvr9CutCh3:
			{
				iMode = 8018;
				iCh = 3;
				break;
			}
			case R.id.ivDepDvr9CutCh4:
			case R.id.ivNvr9CutCh4:
			{
				iMode = 8018;
				iCh = 4;
				break;
			}
			case R.id.ivDepDvr9CutCh5:
			case R.id.ivNvr9CutCh5:
			{
				iMode = 8018;
				iCh = 5;
				break;
			}
			case R.id.ivDepDvr9CutCh6:
			case R.id.ivNvr9CutCh6:
			{
				iMode = 8018;
				iCh = 6;
				break;
			}
			case R.id.ivDepDvr9CutCh7:
			case R.id.ivNvr9CutCh7:
			{
				iMode = 8018;
				iCh = 7;
				break;
			}
			case R.id.ivDepDvr9CutCh8:
			case R.id.ivNvr9CutCh8:
			{
				iMode = 8018;
				iCh = 8;
				break;
			}
			case R.id.ivDepDvr9CutCh9:
			case R.id.ivNvr9CutCh9:
			{
				iMode = 8018;
				iCh = 9;
				break;
			}
			case R.id.ivNvr6CutPortCh1:
			case R.id.ivNvr6CutLandCh1:
			{
				iMode = 8020;
				iCh = 1;
				break;
			}
			case R.id.ivNvr6CutPortCh2:
			case R.id.ivNvr6CutLandCh2:
			{
				iMode = 8020;
				iCh = 2;
				break;
			}
			case R.id.ivNvr6CutPortCh3:
			case R.id.ivNvr6CutLandCh3:
			{
				iMode = 8020;
				iCh = 3;
				break;
			}
			case R.id.ivNvr6CutPortCh4:
			case R.id.ivNvr6CutLandCh4:
			{
				iMode = 8020;
				iCh = 4;
				break;
			}
			case R.id.ivNvr6CutPortCh5:
			case R.id.ivNvr6CutLandCh5:
			{
				iMode = 8020;
				iCh = 5;
				break;
			}
			case R.id.ivNvr6CutPortCh6:
			case R.id.ivNvr6CutLandCh6:
			{
				iMode = 8020;
				iCh = 6;
				break;
			}
			case R.id.ivDepDvr16CutCh1:
			case R.id.ivNvr16CutCh1:
			{
				iMode = 8019;
				iCh = 1;
				break;
			}
			case R.id.ivDepDvr16CutCh2:
			case R.id.ivNvr16CutCh2:
			{
				iMode = 8019;
				iCh = 2;
				break;
			}
			case R.id.ivDepDvr16CutCh3:
			case R.id.ivNvr16CutCh3:
			{
				iMode = 8019;
				iCh = 3;
				break;
			}
			case R.id.ivDepDvr16CutCh4:
			case R.id.ivNvr16CutCh4:
			{
				iMode = 8019;
				iCh = 4;
				break;
			}
			case R.id.ivDepDvr16CutCh5:
			case R.id.ivNvr16CutCh5:
			{
				iMode = 8019;
				iCh = 5;
				break;
			}
			case R.id.ivDepDvr16CutCh6:
			case R.id.ivNvr16CutCh6:
			{
				iMode = 8019;
				iCh = 6;
				break;
			}
			case R.id.ivDepDvr16CutCh7:
			case R.id.ivNvr16CutCh7:
			{
				iMode = 8019;
				iCh = 7;
				break;
			}
			case R.id.ivDepDvr16CutCh8:
			case R.id.ivNvr16CutCh8:
			{
				iMode = 8019;
				iCh = 8;
				break;
			}
			case R.id.ivDepDvr16CutCh9:
			case R.id.ivNvr16CutCh9:
			{
				iMode = 8019;
				iCh = 9;
				break;
			}
			case R.id.ivDepDvr16CutCh10:
			case R.id.ivNvr16CutCh10:
			{
				iMode = 8019;
				iCh = 10;
				break;
			}
			case R.id.ivDepDvr16CutCh11:
			case R.id.ivNvr16CutCh11:
			{
				iMode = 8019;
				iCh = 11;
				break;
			}
			case R.id.ivDepDvr16CutCh12:
			case R.id.ivNvr16CutCh12:
			{
				iMode = 8019;
				iCh = 12;
				break;
			}
			case R.id.ivDepDvr16CutCh13:
			case R.id.ivNvr16CutCh13:
			{
				iMode = 8019;
				iCh = 13;
				break;
			}
			case R.id.ivDepDvr16CutCh14:
			case R.id.ivNvr16CutCh14:
			{
				iMode = 8019;
				iCh = 14;
				break;
			}
			case R.id.ivDepDvr16CutCh15:
			case R.id.ivNvr16CutCh15:
			{
				iMode = 8019;
				iCh = 15;
				break;
			}
			case R.id.ivDepDvr16CutCh16:
			case R.id.ivNvr16CutCh16:
			{
				iMode = 8019;
				iCh = 16;
				break;
			}
			case R.id.ivNvr12CutPortCh1 :
			case R.id.ivNvr12CutLandCh1 :
			{
				iMode = 8021;
				iCh = 1;
				break;
			}
			case R.id.ivNvr12CutPortCh2 :
			case R.id.ivNvr12CutLandCh2 :
			{
				iMode = 8021;
				iCh = 2;
				break;
			}
			case R.id.ivNvr12CutPortCh3 :
			case R.id.ivNvr12CutLandCh3 :
			{
				iMode = 8021;
				iCh = 3;
				break;
			}
			case R.id.ivNvr12CutPortCh4 :
			case R.id.ivNvr12CutLandCh4 :
			{
				iMode = 8021;
				iCh = 4;
				break;
			}
			case R.id.ivNvr12CutPortCh5 :
			case R.id.ivNvr12CutLandCh5 :
			{
				iMode = 8021;
				iCh = 5;
				break;
			}
			case R.id.ivNvr12CutPortCh6 :
			case R.id.ivNvr12CutLandCh6 :
			{
				iMode = 8021;
				iCh = 6;
				break;
			}
			case R.id.ivNvr12CutPortCh7 :
			case R.id.ivNvr12CutLandCh7 :
			{
				iMode = 8021;
				iCh = 7;
				break;
			}
			case R.id.ivNvr12CutPortCh8 :
			case R.id.ivNvr12CutLandCh8 :
			{
				iMode = 8021;
				iCh = 8;
				break;
			}
			case R.id.ivNvr12CutPortCh9 :
			case R.id.ivNvr12CutLandCh9 :
			{
				iMode = 8021;
				iCh = 9;
				break;
			}
			case R.id.ivNvr12CutPortCh10:
			case R.id.ivNvr12CutLandCh10:
			{
				iMode = 8021;
				iCh = 10;
				break;
			}
			case R.id.ivNvr12CutPortCh11:
			case R.id.ivNvr12CutLandCh11:
			{
				iMode = 8021;
				iCh = 11;
				break;
			}
			case R.id.ivNvr12CutPortCh12:
			case R.id.ivNvr12CutLandCh12:
			{
				iMode = 8021;
				iCh = 12;
				break;
			}
		}
		// Only one of the two computed values is returned, so a caller needing both calls this
		// twice with the same view.
		return (isGetCutMode? iMode:iCh);
	}
	
	/**
	 * Maps an Nvr split-layout tile to its Mask overlay id (isGetMaskId true) or its Check overlay
	 * id (false); ivNvr6CutLandCh3 gives ivNvr6CutLandCh3Mask or ivNvr6CutLandCh3Check. A null
	 * view, a DepDvr tile or any other unlisted view gives 0.
	 */
	public int getLiveRecordMask(View v, boolean isGetMaskId){
		int iMask = 0;
		if(v == null)
			return 0;
		// Port and Land tiles each have their own overlays here, whereas getMultiCutModeCh treats
		// the two as one.
		switch (v.getId()) {
			case R.id.ivNvr12CutLandCh1:		
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh1Mask : R.id.ivNvr12CutLandCh1Check;
				break;
			case R.id.ivNvr12CutLandCh11:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh11Mask : R.id.ivNvr12CutLandCh11Check;
				break;
			case R.id.ivNvr12CutLandCh2:		
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh2Mask : R.id.ivNvr12CutLandCh2Check;
				break;
			case R.id.ivNvr12CutLandCh12:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh12Mask : R.id.ivNvr12CutLandCh12Check;
				break;
			case R.id.ivNvr12CutLandCh3:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh3Mask : R.id.ivNvr12CutLandCh3Check;
				break;
			case R.id.ivNvr12CutLandCh4:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh4Mask : R.id.ivNvr12CutLandCh4Check;
				break;
			case R.id.ivNvr12CutLandCh5:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh5Mask : R.id.ivNvr12CutLandCh5Check;
				break;
			case R.id.ivNvr12CutLandCh6:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh6Mask : R.id.ivNvr12CutLandCh6Check;
				break;
			case R.id.ivNvr12CutLandCh7:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh7Mask : R.id.ivNvr12CutLandCh7Check;
				break;
			case R.id.ivNvr12CutLandCh8:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh8Mask : R.id.ivNvr12CutLandCh8Check;
				break;
			case R.id.ivNvr12CutLandCh9:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh9Mask : R.id.ivNvr12CutLandCh9Check;
				break;
			case R.id.ivNvr12CutLandCh10:
				iMask = isGetMaskId ? R.id.ivNvr12CutLandCh10Mask : R.id.ivNvr12CutLandCh10Check;
				break;
			case R.id.ivNvr12CutPortCh1:		
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh1Mask : R.id.ivNvr12CutPortCh1Check;
				break;
			case R.id.ivNvr12CutPortCh2:		
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh2Mask : R.id.ivNvr12CutPortCh2Check;
				break;
			case R.id.ivNvr12CutPortCh3:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh3Mask : R.id.ivNvr12CutPortCh3Check;
				break;
			case R.id.ivNvr12CutPortCh4:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh4Mask : R.id.ivNvr12CutPortCh4Check;
				break;
			case R.id.ivNvr12CutPortCh5:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh5Mask : R.id.ivNvr12CutPortCh5Check;
				break;
			case R.id.ivNvr12CutPortCh6:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh6Mask : R.id.ivNvr12CutPortCh6Check;
				break;
			case R.id.ivNvr12CutPortCh7:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh7Mask : R.id.ivNvr12CutPortCh7Check;
				break;
			case R.id.ivNvr12CutPortCh8:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh8Mask : R.id.ivNvr12CutPortCh8Check;
				break;
			case R.id.ivNvr12CutPortCh9:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh9Mask : R.id.ivNvr12CutPortCh9Check;
				break;
			case R.id.ivNvr12CutPortCh10:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh10Mask : R.id.ivNvr12CutPortCh10Check;
				break;
			case R.id.ivNvr12CutPortCh11:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh11Mask : R.id.ivNvr12CutPortCh11Check;
				break;
			case R.id.ivNvr12CutPortCh12:
				iMask = isGetMaskId ? R.id.ivNvr12CutPortCh12Mask : R.id.ivNvr12CutPortCh12Check;
				break;
			case R.id.ivNvr9CutCh1:		
				iMask = isGetMaskId ? R.id.ivNvr9CutCh1Mask : R.id.ivNvr9CutCh1Check;
				break;
			case R.id.ivNvr9CutCh2:		
				iMask = isGetMaskId ? R.id.ivNvr9CutCh2Mask : R.id.ivNvr9CutCh2Check;
				break;
			case R.id.ivNvr9CutCh3:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh3Mask : R.id.ivNvr9CutCh3Check;
				break;
			case R.id.ivNvr9CutCh4:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh4Mask : R.id.ivNvr9CutCh4Check;
				break;
			case R.id.ivNvr9CutCh5:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh5Mask : R.id.ivNvr9CutCh5Check;
				break;
			case R.id.ivNvr9CutCh6:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh6Mask : R.id.ivNvr9CutCh6Check;
				break;
			case R.id.ivNvr9CutCh7:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh7Mask : R.id.ivNvr9CutCh7Check;
				break;
			case R.id.ivNvr9CutCh8:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh8Mask : R.id.ivNvr9CutCh8Check;
				break;
			case R.id.ivNvr9CutCh9:
				iMask = isGetMaskId ? R.id.ivNvr9CutCh9Mask : R.id.ivNvr9CutCh9Check;
				break;
			case R.id.ivNvr6CutLandCh1:		
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh1Mask : R.id.ivNvr6CutLandCh1Check;
				break;
			case R.id.ivNvr6CutLandCh2:		
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh2Mask : R.id.ivNvr6CutLandCh2Check;
				break;
			case R.id.ivNvr6CutLandCh3:
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh3Mask : R.id.ivNvr6CutLandCh3Check;
				break;
			case R.id.ivNvr6CutLandCh4:
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh4Mask : R.id.ivNvr6CutLandCh4Check;
				break;
			case R.id.ivNvr6CutLandCh5:
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh5Mask : R.id.ivNvr6CutLandCh5Check;
				break;
			case R.id.ivNvr6CutLandCh6:
				iMask = isGetMaskId ? R.id.ivNvr6CutLandCh6Mask : R.id.ivNvr6CutLandCh6Check;
				break;
			case R.id.ivNvr6CutPortCh1:		
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh1Mask : R.id.ivNvr6CutPortCh1Check;
				break;
			case R.id.ivNvr6CutPortCh2:		
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh2Mask : R.id.ivNvr6CutPortCh2Check;
				break;
			case R.id.ivNvr6CutPortCh3:
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh3Mask : R.id.ivNvr6CutPortCh3Check;
				break;
			case R.id.ivNvr6CutPortCh4:
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh4Mask : R.id.ivNvr6CutPortCh4Check;
				break;
			case R.id.ivNvr6CutPortCh5:
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh5Mask : R.id.ivNvr6CutPortCh5Check;
				break;
			case R.id.ivNvr6CutPortCh6:
				iMask = isGetMaskId ? R.id.ivNvr6CutPortCh6Mask : R.id.ivNvr6CutPortCh6Check;
				break;
			case R.id.ivNvr4CutCh1:		
				iMask = isGetMaskId ? R.id.ivNvr4CutCh1Mask : R.id.ivNvr4CutCh1Check;
				break;
			case R.id.ivNvr4CutCh2:		
				iMask = isGetMaskId ? R.id.ivNvr4CutCh2Mask : R.id.ivNvr4CutCh2Check;
				break;
			case R.id.ivNvr4CutCh3:
				iMask = isGetMaskId ? R.id.ivNvr4CutCh3Mask : R.id.ivNvr4CutCh3Check;
				break;
			case R.id.ivNvr4CutCh4:
				iMask = isGetMaskId ? R.id.ivNvr4CutCh4Mask : R.id.ivNvr4CutCh4Check;
				break;
			case R.id.ivNvr2CutLandCh1:		
				iMask = isGetMaskId ? R.id.ivNvr2CutLandCh1Mask : R.id.ivNvr2CutLandCh1Check;
				break;
			case R.id.ivNvr2CutLandCh2:
				iMask = isGetMaskId ? R.id.ivNvr2CutLandCh2Mask : R.id.ivNvr2CutLandCh2Check;
				break;
			case R.id.ivNvr2CutPortCh1:		
				iMask = isGetMaskId ? R.id.ivNvr2CutPortCh1Mask : R.id.ivNvr2CutPortCh1Check;
				break;
			case R.id.ivNvr2CutPortCh2:
				iMask = isGetMaskId ? R.id.ivNvr2CutPortCh2Mask : R.id.ivNvr2CutPortCh2Check;
				break;
			case R.id.ivNvr16CutCh1:		
				iMask = isGetMaskId ? R.id.ivNvr16CutCh1Mask : R.id.ivNvr16CutCh1Check;
				break;
			case R.id.ivNvr16CutCh2:		
				iMask = isGetMaskId ? R.id.ivNvr16CutCh2Mask : R.id.ivNvr16CutCh2Check;
				break;
			case R.id.ivNvr16CutCh3:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh3Mask : R.id.ivNvr16CutCh3Check;
				break;
			case R.id.ivNvr16CutCh4:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh4Mask : R.id.ivNvr16CutCh4Check;
				break;
			case R.id.ivNvr16CutCh5:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh5Mask : R.id.ivNvr16CutCh5Check;
				break;
			case R.id.ivNvr16CutCh6:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh6Mask : R.id.ivNvr16CutCh6Check;
				break;
			case R.id.ivNvr16CutCh7:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh7Mask : R.id.ivNvr16CutCh7Check;
				break;
			case R.id.ivNvr16CutCh8:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh8Mask : R.id.ivNvr16CutCh8Check;
				break;
			case R.id.ivNvr16CutCh9:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh9Mask : R.id.ivNvr16CutCh9Check;
				break;
			case R.id.ivNvr16CutCh10:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh10Mask : R.id.ivNvr16CutCh10Check;
				break;
			case R.id.ivNvr16CutCh11:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh11Mask : R.id.ivNvr16CutCh11Check;
				break;
			case R.id.ivNvr16CutCh12:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh12Mask : R.id.ivNvr16CutCh12Check;
				break;
			case R.id.ivNvr16CutCh13:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh13Mask : R.id.ivNvr16CutCh13Check;
				break;
			case R.id.ivNvr16CutCh14:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh14Mask : R.id.ivNvr16CutCh14Check;
				break;
			case R.id.ivNvr16CutCh15:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh15Mask : R.id.ivNvr16CutCh15Check;
				break;
			case R.id.ivNvr16CutCh16:
				iMask = isGetMaskId ? R.id.ivNvr16CutCh16Mask : R.id.ivNvr16CutCh16Check;
				break;
		}
		return iMask;
	}
    //==========================================================
    public void showHotPointAnimation()
    {
        // Places the focus marker at parent.HotPointX/HotPointY, shifted up and left by sc(12),
        // and hides it two seconds later. Each call posts its own hide, so a marker shown again
        // within two seconds is hidden by the earlier call's timer.
        final ImageView iv = ((ImageView)findViewById(R.id.ivHotPointFocus));
        iv.setVisibility(View.VISIBLE);

        int left = parent.HotPointX - sc(12);
        int top  = parent.HotPointY - sc(12);

        parent.setViewMargins(iv, left, top, 0, 0);

        //---------------------------------------------------------------------
        int delay = 1000*2;
        // new Handler() posts to the calling thread's Looper, so this runs only from a thread that
        // has one, normally the UI thread, where the view may be changed.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                iv.setVisibility(View.INVISIBLE);
            }
        }, delay);
    }
    //==========================================================
    public void showPtzJoystick(int resId, int vis)
    {
        // Applies the given visibility to the view with resId; the result is used without a null
        // test, so the id has to exist in the current layout.
        ImageView iv = ((ImageView)findViewById(resId));
        iv.setVisibility(vis);
    }
    //==========================================================
    public void showPtzMoveAnimation(int resId)
    {
        // Same pattern as showHotPointAnimation without repositioning, and with a three-second
        // hide delay.
        final ImageView iv = ((ImageView)findViewById(resId));
        iv.setVisibility(View.VISIBLE);

        //---------------------------------------------------------------------
        int delay = 1000*3;
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                iv.setVisibility(View.INVISIBLE);
            }
        }, delay);
    }
    /**
     * Restarts the four-frame command indicator; removing each pending message before posting it
     * means a second call cancels the first run's remaining frames and hide, so the whole sequence
     * replays from frame 1 instead of interleaving.
     */
    public void showPtzCmdAnim()
    {
        // Looked up on every call and stored where the handler reads it, so the handler always
        // targets the view in the current layout.
        ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);

        myHandler.obtainMessage(1);
        myHandler.removeMessages(1);
        myHandler.sendEmptyMessage(1);

        Message msg2 = myHandler.obtainMessage(2);
        myHandler.removeMessages(2);
        // Timeline: frame 1 at 0 ms, frame 2 at 500, frame 3 at 1000, frame 1 again at 1500,
        // hidden at 2000.
        myHandler.sendMessageDelayed(msg2, 500);

        Message msg3 = myHandler.obtainMessage(3);
        myHandler.removeMessages(3);
        myHandler.sendMessageDelayed(msg3, 1000);

        Message msg4 = myHandler.obtainMessage(4);
        myHandler.removeMessages(4);
        myHandler.sendMessageDelayed(msg4, 1500);

        Message msg5 = myHandler.obtainMessage(0);
        myHandler.removeMessages(0);
        myHandler.sendMessageDelayed(msg5, 2000);
    }
    /**
     * Centres the zoom-limit indicator on the hot point with an sc(30) offset and replays its
     * seven-step sequence over six seconds, cancelling any steps still pending from an earlier
     * call.
     */
    public void showPtzZoomMaxAnim(boolean is2BPhone)
    {
        ivZoomMaxAnimation = (ImageView)findViewById(R.id.ivZoomMaxAnimation);

        int left = parent.HotPointX - sc(30);
        int top  = parent.HotPointY - sc(30);

        // When is2BPhone is set, ivMyLiveView's top is subtracted, turning a y value measured from
        // the parent's top into one measured from the live view's top; a hot point y of 400,
        // sc(30) of 60 and a live-view top of 100 give a top margin of 240.
        if (is2BPhone)
        {
            ImageView iv = (ImageView)findViewById(R.id.ivMyLiveView);
            top -= iv.getTop();
        }
        // Margins are set before the first step is posted, so the indicator appears at its new
        // place from frame 1.
        parent.setViewMargins(ivZoomMaxAnimation, left, top, 0, 0);

        zoomMaxHandler.obtainMessage(1);
        zoomMaxHandler.removeMessages(1);
        zoomMaxHandler.sendEmptyMessage(1);

        Message msg2 = zoomMaxHandler.obtainMessage(2);
        zoomMaxHandler.removeMessages(2);
        // Steps are one second apart: 1 at 0 ms, 2 at 1000, 3 at 2000, 4 at 3000, 5 at 4000, 6 at
        // 5000 and hidden at 6000.
        zoomMaxHandler.sendMessageDelayed(msg2, 1000);

        Message msg3 = zoomMaxHandler.obtainMessage(3);
        zoomMaxHandler.removeMessages(3);
        zoomMaxHandler.sendMessageDelayed(msg3, 2000);

        Message msg4 = zoomMaxHandler.obtainMessage(4);
        zoomMaxHandler.removeMessages(4);
        zoomMaxHandler.sendMessageDelayed(msg4, 3000);

        Message msg5 = zoomMaxHandler.obtainMessage(5);
        zoomMaxHandler.removeMessages(5);
        zoomMaxHandler.sendMessageDelayed(msg5, 4000);

        Message msg6 = zoomMaxHandler.obtainMessage(6);
        zoomMaxHandler.removeMessages(6);
        zoomMaxHandler.sendMessageDelayed(msg6, 5000);

        Message msg7 = zoomMaxHandler.obtainMessage(0);
        zoomMaxHandler.removeMessages(0);
        zoomMaxHandler.sendMessageDelayed(msg7, 6000);
    }
    //==========================================================
    public void showZoomInMore(boolean isZoomIn)
    {
        // Shows the zoom-in or zoom-out hint chosen by isZoomIn and hides it after two seconds,
        // with the same per-call timer behaviour as showHotPointAnimation.
        final ImageView iv = (isZoomIn ? (ImageView)findViewById(R.id.ivZoomInMore)
                                       : (ImageView)findViewById(R.id.ivZoomOutMore));
        iv.setVisibility(View.VISIBLE);

        //---------------------------------------------------------------------
        int delay = 1000*2;
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                iv.setVisibility(View.INVISIBLE);
            }
        }, delay);
    }
    //==========================================================
    public void showQuickPtzTouchDownAnim(int x, int y)
    {
        // Moves the touch marker so (x, y) sits sc(12) inside its top-left corner and plays
        // R.anim.wave_touch_down on it. The view is made visible but not hidden here, so it stays
        // shown after the animation until other code changes it.
        final ImageView iv = ((ImageView)findViewById(R.id.ivQuickPtzTouchDown));
        iv.setVisibility(View.VISIBLE);

        int left = x - sc(12);
        int top  = y - sc(12);

        parent.setViewMargins(iv, left, top, 0, 0);

        //---------------------------------------------------------------------
        Animation anim = AnimationUtils.loadAnimation(parent, R.anim.wave_touch_down);
        // A fresh Animation is loaded on each call, so a new touch restarts the ripple from its
        // beginning.
        iv.startAnimation(anim);
    }
    //-----------------------------------------
    public LinearLayout GetPtzControlBtnView_h(int[] list)
    {
        // Builds one vertical column for the landscape PTZ list from group B buttons; three
        // commands give button, divider, button, divider, button. Group B ids carry the 2000000
        // offset, so clicks reach the matching branch of clickButton.
        LinearLayout llout = new LinearLayout(parent);
        llout.setOrientation(LinearLayout.VERTICAL);
        llout.setLayoutParams(LAND_LIST_LP);

        int n = list.length;
        for (int i=0 ; i<n ; i++)
        {
            // A divider goes before every button except the first.
            if (i != 0)
               llout.addView(GenPtzDivider_h(), DIVIDER_LP_H);
            ImageButton ib = GenNewPtzButton(list[i], false);
            llout.addView(ib, BTN_LP);
        }
        return llout;
    }
    //--------------------------------------------------------------
    // Splits the buttons into pages of six; each page is one horizontal row,
    // with arrows marking a previous or next page.
    public List<View> GetPtzControlBtnListView(int[] list)
    {
        // Returns at least one row and at most four, so commands at indexes 0 to 23 are placed.
        // Short rows are padded with invisible buttons in BOX_LP so boxes keep equal widths. For
        // eight commands, row one has six boxes, five dividers and a right arrow; row two has a
        // left arrow, two boxes with a divider and four fillers.
        int n = list.length;
        List<View> bList = new ArrayList<View>();

        LinearLayout llout = new LinearLayout(parent);
        llout.setOrientation(LinearLayout.HORIZONTAL);
        // Each row always fills six slots, with a command box or a filler.
        for (int i=0 ; i<6 ; i++)
        {
            if (i < n)
            {
                if (i != 0)
                    llout.addView(GenPtzDivider(), DIVIDER_LP);
                llout.addView(GenNewPtzButtonBox(list[i]), BOX_LP);
                // The right arrow follows only the sixth box, and only when a seventh command
                // exists.
                if ((i == 5) && (n > 6))   //has next
                    llout.addView(GenPtzArrow(true), ARROW_LP);
            }
            else llout.addView(GenEmptyPtzButton(), BOX_LP);
        }
        bList.add(llout);

        // Later rows open with a left arrow instead of a divider, marking that an earlier row
        // exists.
        if (n > 6)
        {
            llout = new LinearLayout(parent);
            llout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i=6 ; i<12 ; i++)
            {
                if (i < n)
                {
                    if (i == 6)
                        llout.addView(GenPtzArrow(false), ARROW_LP);
                    else llout.addView(GenPtzDivider(), DIVIDER_LP);
                    llout.addView(GenNewPtzButtonBox(list[i]), BOX_LP);
                    if ((i == 11) && (n > 12))   //has next
                        llout.addView(GenPtzArrow(true), ARROW_LP);
                }
                else llout.addView(GenEmptyPtzButton(), BOX_LP);
            }
            bList.add(llout);
        }

        if (n > 12)
        {
            llout = new LinearLayout(parent);
            llout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i=12 ; i<18 ; i++)
            {
                if (i < n)
                {
                    if (i == 12)
                        llout.addView(GenPtzArrow(false), ARROW_LP);
                    else llout.addView(GenPtzDivider(), DIVIDER_LP);
                    llout.addView(GenNewPtzButtonBox(list[i]), BOX_LP);
                    if ((i == 17) && (n > 18))   //has next
                        llout.addView(GenPtzArrow(true), ARROW_LP);
                }
                else llout.addView(GenEmptyPtzButton(), BOX_LP);
            }
            bList.add(llout);
        }

        if (n > 18)
        {
            llout = new LinearLayout(parent);
            llout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i=18 ; i<24 ; i++)
            {
                if (i < n)
                {
                    if (i == 18)
                        llout.addView(GenPtzArrow(false), ARROW_LP);
                    else llout.addView(GenPtzDivider(), DIVIDER_LP);
                    llout.addView(GenNewPtzButtonBox(list[i]), BOX_LP);
                    if ((i == 23) && (n > 24))   //has next
                        llout.addView(GenPtzArrow(true), ARROW_LP);
                }
                else llout.addView(GenEmptyPtzButton(), BOX_LP);
            }
            bList.add(llout);
        }
        return bList;
    }
    //--------------------------------------------------------------
    private ImageView GenPtzDivider()
    {
        // Vertical bar between boxes of a horizontal row.
        ImageView iv = new ImageView(parent);
        iv.setBackgroundResource(R.drawable.live_menu_divider);
        return iv;
    }
    //--------------------------------------------------------------
    private ImageView GenPtzDivider_h()
    {
        // Horizontal bar between buttons of the vertical landscape column.
        ImageView iv = new ImageView(parent);
        iv.setBackgroundResource(R.drawable.live_divider_h);
        return iv;
    }
    //--------------------------------------------------------------
    private ImageView GenPtzArrow(boolean isRight)
    {
        // Right arrows end a row that has a successor; left arrows start a row that has a
        // predecessor.
        ImageView iv = new ImageView(parent);
        iv.setBackgroundResource(isRight ? R.drawable.live_arrow_right
                                         : R.drawable.live_arrow_left);
        return iv;
    }
    //--------------------------------------------------------------
    private ImageButton GenEmptyPtzButton()
    {
        // Invisible, transparent placeholder that still takes its share of the row;
        // GenNewPtzButton also returns one for a command it has no image for.
        ImageButton ib = new ImageButton(parent);
        ib.setOnClickListener(clickButton);
        ib.setBackgroundColor(parent.getResources().getColor(android.R.color.transparent));
        ib.setVisibility(View.INVISIBLE);
        return ib;
    }
    //--------------------------------------------------------------
    private ImageView GenArrowUp(int resId)
    {
        // Hidden arrow stacked over a group A button; its id is the command plus 100000, so
        // command 2012 gets 102012 and other code can find a command's arrow by that offset.
        ImageView iv = new ImageView(parent);
        iv.setId(resId + 100000);
        iv.setVisibility(View.GONE);

        iv.setImageResource(R.drawable.live_direction_down_b);
        return iv;
    }
    //--------------------------------------------------------------
    private ImageButton GenNewPtzButton(int resId, boolean isGroupA)
    {
        // Creates a PTZ command button whose id and image encode the command and its group: group
        // A keeps the command as id and uses the base image, group B adds 2000000 to the id and
        // mostly uses the _w image. A few commands pick a state image from parent state instead.
        ImageButton ib = new ImageButton(parent);
        ib.setOnClickListener(clickButton);
        ib.setBackgroundColor(parent.getResources().getColor(android.R.color.transparent));

        if (isGroupA) ib.setId(resId);
        else ib.setId(resId + 2000000);

        // Only the top is padded, nudging the icon down by sc(3).
        int paddingBT = sc(3);
        ib.setPadding(0, paddingBT, 0, 0);

        int resImg = 0;
        switch (resId)
        {
            case 1999:
                resImg = (isGroupA ? R.drawable.ptz_face
                                   : R.drawable.ptz_face_w);
                break;

            case 2004:
                resImg = isGroupA ? R.drawable.ptz_ircontrol
                                  : R.drawable.ptz_ircontrol_w;
                // The IR control button turns red when the first flag of parent.o.myPtzIRControlOn
                // is set; any exception while reading it is ignored and the group image stays.
                try {
                    if (parent.o.myPtzIRControlOn[0])
                        resImg = R.drawable.ptz_ircontrol_r;
                } catch (Exception ignored) {  }
                break;

            case 2005:
                resImg = (isGroupA ? R.drawable.ptz_led
                                   : R.drawable.ptz_led_w);
                break;

            case 2006:
                resImg = (isGroupA ? R.drawable.ptz_autotracking
                                   : R.drawable.ptz_autotracking_w);
                break;

            case 2007:
                resImg = (isGroupA ? R.drawable.ptz_smart_zoom10
                                   : R.drawable.ptz_smart_zoom10_w);
                break;

            case 2008:
                resImg = (isGroupA ? R.drawable.ptz_smart_zoom
                                   : R.drawable.ptz_smart_zoom_w);
                break;

            // 2009 and 2020 share one image pair.
            case 2009:
            case 2020:
                resImg = (isGroupA ? R.drawable.ptz_dptz
                                   : R.drawable.ptz_dptz_w);
                break;

            case 2011:
                resImg = (isGroupA ? R.drawable.ptz_zoom_in
                                   : R.drawable.ptz_zoom_in_w);
                break;

            case 2010:
                resImg = (isGroupA ? R.drawable.ptz_zoom_out
                                   : R.drawable.ptz_zoom_out_w);
                break;

            case 2012:
                resImg = (isGroupA ? R.drawable.ptz_preset
                                   : R.drawable.ptz_preset_w);
                break;

            case 2013:
                resImg = (isGroupA ? R.drawable.ptz_autopan
                                   : R.drawable.ptz_autopan_w);
                break;

            case 2014:
                resImg = (isGroupA ? R.drawable.ptz_face
                                   : R.drawable.ptz_face_w);
                break;

            case 2015:
                resImg = (isGroupA ? R.drawable.ptz_shutter_minus
                                   : R.drawable.ptz_shutter_minus_w);
                break;

            case 2016:
                resImg = (isGroupA ? R.drawable.ptz_shutter_plus
                                   : R.drawable.ptz_shutter_plus_w);
                break;

            case 2017:
                resImg = (isGroupA ? R.drawable.ptz_focus_near
                                   : R.drawable.ptz_focus_near_w);
                break;

            case 2018:
                resImg = (isGroupA ? R.drawable.ptz_focus_far
                                   : R.drawable.ptz_focus_far_w);
                break;

            case 2019:
                resImg = (isGroupA ? R.drawable.ptz_alarmout
                                   : R.drawable.ptz_alarmout_w);
                break;

            case 2022:
                resImg = (isGroupA ? R.drawable.ptz_manual_record
                                   : R.drawable.ptz_manual_record_w);
                break;

            case 2023:
                resImg = (isGroupA ? R.drawable.ptz_shutter_level
                                   : R.drawable.ptz_shutter_level_w);
                break;

            case 2024:
                resImg = (isGroupA ? R.drawable.ptz_home_auto
                                   : R.drawable.ptz_home_auto_w);
                break;

            case 2025:
                resImg = (isGroupA ? R.drawable.ptz_focus_assist
                                   : R.drawable.ptz_focus_assist_w);
                break;

            case 2026:
                // 2026 shows its _r image whenever parent.PtzOn is set, for either group;
                // otherwise it follows the group rule.
                resImg = parent.PtzOn ? R.drawable.ptz_swipe_r
                                      : (isGroupA ? R.drawable.ptz_swipe
                                                  : R.drawable.ptz_swipe_w);
                break;

            case 2027:
                resImg = (isGroupA ? R.drawable.ptz_quick_ptz
                                   : R.drawable.ptz_quick_ptz_w);
                break;

            case 2028:
                resImg = (isGroupA ? R.drawable.ptz_source
                                   : R.drawable.ptz_source_w);
                break;

            case 2029:
                resImg = (isGroupA ? R.drawable.ptz_focus_zone
                                   : R.drawable.ptz_focus_zone_w);
                break;

            case 2030:
                resImg = (isGroupA ? R.drawable.ptz_frame_rate_ctrl
                                   : R.drawable.ptz_frame_rate_ctrl_w);
                break;

            case 2031:
                // 2031 shows the _b image only when EZumChNo lies inside parent.EZumShowOn and
                // that entry is true; the bounds test keeps an out-of-range channel from throwing.
                resImg = ((EZumChNo < parent.EZumShowOn.length) && (parent.EZumShowOn[EZumChNo])) ? R.drawable.ptz_ezum_show_b
                                                                                                   : (isGroupA ? R.drawable.ptz_ezum_show
                                                                                                               : R.drawable.ptz_ezum_show_w);
                break;

            case 2032:
                // 2032 always uses the _d image; whether it can be pressed is decided after the
                // switch.
                resImg = R.drawable.ptz_ezum_recover_d;
                break;

            case 2033:
                resImg = (isGroupA ? R.drawable.ptz_ezum_day_night
                                   : R.drawable.ptz_ezum_day_night_w);
                break;

            case 2034:
                resImg = (isGroupA ? R.drawable.ptz_ezum_light_control
                                   : R.drawable.ptz_ezum_light_control_w);
                break;

            case 2035:
                resImg = (isGroupA ? R.drawable.ptz_ezum_noise
                                   : R.drawable.ptz_ezum_noise_w);
                break;

            case 2036:
                resImg = (isGroupA ? R.drawable.ptz_ezum_optical
                                   : R.drawable.ptz_ezum_optical_w);
                break;

            case 2037:
                resImg = (isGroupA ? R.drawable.ptz_ezum_color
                                   : R.drawable.ptz_ezum_color_w);
                break;

            case 2038:
                resImg = (isGroupA ? R.drawable.ptz_ezum_image_enhance
                                   : R.drawable.ptz_ezum_image_enhance_w);
                break;

            case 3002:
                resImg = (isGroupA ? R.drawable.ptz_door
                                   : R.drawable.ptz_door_w);
                break;

            case 3001:
                resImg = (isGroupA ? R.drawable.ptz_alarm_out_ctrl
                                   : R.drawable.ptz_alarm_out_ctrl_w);
                break;

            case 3003:
                // 3003 pairs with an _h image for group B rather than a _w one.
                resImg = (isGroupA ? R.drawable.btn_risetch_security
                                   : R.drawable.btn_risetch_security_h);
                break;
        }

        // Commands with no image, including any number not listed above, get an invisible
        // placeholder, and the button configured so far is discarded.
        if (resImg == 0)
            return GenEmptyPtzButton();

        ib.setImageResource(resImg);

        // The recover button is enabled only when parent.EZumRecover has a true entry for
        // EZumChNo, under the same bounds test as 2031.
        if (resId == 2032)
        {
            boolean on = (EZumChNo < parent.EZumRecover.length) && (parent.EZumRecover[EZumChNo]);
            ib.setEnabled(on);
        }
        return ib;
    }
    //--------------------------------------------------------------
    private RelativeLayout GenNewPtzButtonBox(int resId)
    {
        // A group A button filling a RelativeLayout, with the hidden arrow from GenArrowUp added
        // after it so it draws on top when shown.
        RelativeLayout rLout = new RelativeLayout(parent);

        ImageButton ib = GenNewPtzButton(resId, true);
        rLout.addView(ib, BTN_LP);

        ImageView ivArrow = GenArrowUp(resId);
        rLout.addView(ivArrow, ARROW_UP);

        return rLout;
    }
    //==========================================================
    private int sc(int sz)
    {
        // Scales a size by PelmetraLib.scale, adding 0.5 before truncating: sc(12) gives 24 at
        // scale 2.0, and sc(3) gives 5 at scale 1.5 (4.5 + 0.5). Any exception leaves the size
        // unscaled.
        try
        {
            sz = (int)(sz * PelmetraLib.scale + 0.5f);
        }
        catch (Exception ignored) {  }
        return sz;
    }
    //--------------------------------------------------------------
    private  String getEZumBtnString(int cmd)
    {
        // Turns an EZum section command from 2033 to 2038 into the name used in the channel text
        // keys, so 2037 gives Color; other numbers give an empty name.
        switch (cmd)
        {
            case 2033:  return "Day&Night";
            case 2034:  return "Lighting Control";
            case 2035:  return "Noise Reduction";
            case 2036:  return "Optical";
            case 2037:  return "Color";
            case 2038:  return "Image Enhance";
        }
        return "";
    }
	
	/**
	 * Adds a titled seek-bar row for a numeric item. The bar works in offsets from iMinVal: a
	 * range of -10 to 10 with current value 3 gives max 20 and progress 13, and dragging to
	 * position 5 sets EZumBarProgress to -5, shown in the label and sent when the drag ends.
	 */
	private void genEZumBarStyle(final String sPrefix, String sName, final String sItem, final int iNowVal, final int iMinVal, final int iMaxVal)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		// Seeds the map with the value from the channel text; onStartTrackingTouch reads this
		// entry, so each drag starts from the last value sent for this bar rather than another
		// bar's leftovers.
		myEZumBarProgress.put(sItem, iNowVal);
		final TextView etBarVal = new TextView(parent);
		etBarVal.setText("" + iNowVal);
		etBarVal.setTextColor(parent.getResources().getColor(R.color.lgray));
		etBarVal.setTextSize(14);
		etBarVal.setSingleLine(true);
		etBarVal.setPadding(0, sc(2), 0, 0);
		
		SeekBar seekbar = new SeekBar(parent);
		seekbar.setMax(iMaxVal-iMinVal);
		// setProgress runs before the listener is attached, so building the row fires no progress
		// callback and sends no command.
		seekbar.setProgress(iNowVal-iMinVal);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				LOG("UI_Lib onStopTrackingTouch("+sItem+") ProgressTmp="+EZumBarProgressTmp+", Progress="+EZumBarProgress);
				// A drag that ends where it started sends nothing; otherwise the command goes out
				// through saveEZumValue with iNowVal, the value when the row was built, as the old
				// value.
				if (EZumBarProgressTmp != EZumBarProgress)
				{
					String sCmd = "command=set&channel="+EZumChNo+"&code="+sItem+"&value="+EZumBarProgress;
					// Bar items are saved under sPrefix + id + '.Bar.', the line prefix
					// saveEZumValue searches for.
					String sKey = sPrefix+sItem+".Bar.";
					saveEZumValue(sCmd, sKey, ""+EZumBarProgress, ""+iNowVal);
					
					// Records the sent value so the next drag on this bar compares against it.
					myEZumBarProgress.put(sItem, EZumBarProgress);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Both working values are reloaded from the map, since another bar may have
				// changed them since this bar's last drag; the entry exists because
				// genEZumBarStyle seeded it.
				EZumBarProgress = myEZumBarProgress.get(sItem);
				LOG("UI_Lib onStartTrackingTouch("+sItem+") Progress="+EZumBarProgress);
				EZumBarProgressTmp = myEZumBarProgress.get(sItem);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Fires at every step of a drag and only updates the working value and label,
				// leaving the command to onStopTrackingTouch.
				EZumBarProgress = progress + iMinVal;
				LOG("UI_Lib onProgressChanged("+sItem+") Progress="+EZumBarProgress);
				etBarVal.setText("" + EZumBarProgress);
			}
		});
		llTitleBox.addView(seekbar, E_BAR_LP);
		llTitleBox.addView(etBarVal, E_BAR_VAL_LP);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumBarStyle
	
	/**
	 * Adds a row showing the current value in a tappable field; a tap opens clickEZumEdit for
	 * typed entry between iMinVal and iMaxVal.
	 */
	private void genEZumEditStyle(final String sPrefix, final String sName, final String sItem, final int iNowVal, final int iMinVal, final int iMaxVal)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		final TextView tvEdit = new TextView(parent);
		tvEdit.setBackgroundResource(R.drawable.ezum_edit);
		tvEdit.setTextSize(16);
		tvEdit.setTextColor(parent.getResources().getColor(R.color.lgray));
		tvEdit.setText("" + iNowVal);
		tvEdit.setPadding(sc(10), sc(6), 0, 0);
		tvEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumEdit(sPrefix, tvEdit, sName, sItem, iNowVal, iMinVal, iMaxVal);
			}
		});
		llTitleBox.addView(tvEdit, E_LIST_LP);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumEditStyle
	
	/**
	 * Opens a dialog for typing a new value. OK validates and sends; the No button only closes the
	 * dialog.
	 */
	private void clickEZumEdit(final String sPrefix, final TextView tvEdit, final String sName, final String sItem, final int iNowVal, final int iMinVal, final int iMaxVal)
	{
		// The field's current text becomes the baseline, so after an accepted edit the next dialog
		// starts from that value rather than iNowVal; the text always parses because this code
		// only writes integers into it.
		EZumBarProgressTmp = Integer.parseInt(tvEdit.getText().toString());
		LinearLayout llEdit = new LinearLayout(parent);
		llEdit.setOrientation(LinearLayout.HORIZONTAL);
		
		final EditText evEdit = new EditText(parent);
		evEdit.setText("" + EZumBarProgressTmp);
		evEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		evEdit.setBackgroundResource(R.drawable.selector_edit_text);
		evEdit.setTextColor(parent.getResources().getColor(R.color.text_edit));
		evEdit.setTextSize(16);
		evEdit.setSingleLine(true);
		evEdit.setPadding(sc(10), sc(2), 0, 0);
		InputFilter[] FilterArray = new InputFilter[1];
		// The length limit is the number of characters in iMaxVal, 3 for 255, and the input type
		// accepts digits.
		FilterArray[0] = new InputFilter.LengthFilter(("" + iMaxVal).length());
		evEdit.setFilters(FilterArray);
		LinearLayout.LayoutParams ledt_lp = new LinearLayout.LayoutParams(sc(140), sc(36));
		ledt_lp.setMargins(sc(8), sc(8), sc(8), sc(8));
		llEdit.addView(evEdit, ledt_lp);
		
		final TextView tvRange = new TextView(parent);
		tvRange.setText(iMinVal+" ~ "+iMaxVal);
		tvRange.setTextColor(parent.getResources().getColor(R.color.text_edit));
		tvRange.setTextSize(16);
		tvRange.setSingleLine(true);
		LinearLayout.LayoutParams lrg_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lrg_lp.setMargins(sc(8), sc(8), sc(8), sc(8));
		llEdit.addView(tvRange, lrg_lp);
		
		PelmetraLib.NewAlertDialogBuilder(parent).setTitle(sName).setView(llEdit)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					// Empty or non-numeric text throws here and is caught below, so the dialog
					// closes without sending anything.
					int iEditVal = Integer.parseInt(evEdit.getText().toString());
					// Out-of-range values raise an alert with the allowed range and are not sent,
					// e.g. 300 against a range of 0 to 255.
					if (iEditVal < iMinVal || iEditVal > iMaxVal)
					{
						PelmetraLib.showAlarmDialogOK(parent, parent.getString(R.string.alert), sName+" : "+iMinVal+" ~ "+iMaxVal);
					} else
					{
						// An unchanged value sends nothing; a changed one is saved, becomes the
						// new baseline and replaces the field's text, which the next tap reads.
						if (EZumBarProgressTmp != iEditVal)
						{
							String sCmd = "command=set&channel="+EZumChNo+"&code="+sItem+"&value="+iEditVal;
							// Edit items use the '.Edit.' key suffix the same way bars use
							// '.Bar.'.
							String sKey = sPrefix+sItem+".Edit.";
							saveEZumValue(sCmd, sKey, ""+iEditVal, ""+EZumBarProgressTmp);
							EZumBarProgressTmp = iEditVal;
							tvEdit.setText("" + iEditVal);
						}
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	} //clickEZumEdit
	
	/**
	 * Adds a row with a toggle between two labelled values, starting checked when the current
	 * value equals the right value; with options Off:0 and On:1, a current value of 1 checks it.
	 */
	private void genEZumSwitchStyle(final String sPrefix, String sName, final String sItem, String sNowVal,
	                                String sLeftName, final String sLeftVal, String sRightName, final String sRightVal)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		TextView tv_left = new TextView(parent);
		tv_left.setText(sLeftName);
		tv_left.setTextColor(parent.getResources().getColor(R.color.lgray));
		tv_left.setTextSize(14);
		tv_left.setSingleLine(true);
		tv_left.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams lltv_l_lp = new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
		lltv_l_lp.setMargins(0, 0, sc(8), 0);
		lltv_l_lp.gravity = Gravity.CENTER;
		llTitleBox.addView(tv_left, lltv_l_lp);
		
		final ToggleButton tbSwitch = new ToggleButton(parent);
		tbSwitch.setTextOn("");
		tbSwitch.setTextOff("");
		tbSwitch.setBackgroundResource(R.drawable.selector_toggle_ezum);
		// Values are compared as text, so 01 and 1 count as different.
		tbSwitch.setChecked(sNowVal.equals(sRightVal));
		tbSwitch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// ToggleButton flips its checked state before calling the click listener, so
				// isChecked already reports the new state: checked sends the right value with the
				// left as the old one, unchecked the reverse.
				final String sValue = tbSwitch.isChecked() ? sRightVal : sLeftVal;
				final String sKey = tbSwitch.isChecked() ? sLeftVal : sRightVal;
				String sCmd = "command=set&channel=" + EZumChNo + "&code=" + sItem + "&value=" + sValue;
				// Switch items use the '.Switch.' key suffix.
				String saveKey = sPrefix + sItem + ".Switch.";
				saveEZumValue(sCmd, saveKey, sValue, sKey);
			}
		});
		llTitleBox.addView(tbSwitch, E_SWITCH_LP);
		
		TextView tv_right = new TextView(parent);
		tv_right.setText(sRightName);
		tv_right.setTextColor(parent.getResources().getColor(R.color.lgray));
		tv_right.setTextSize(14);
		tv_right.setSingleLine(true);
		tv_right.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lltv_r_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lltv_r_lp.setMargins(sc(8), 0, 0, 0);
		lltv_r_lp.gravity = Gravity.CENTER;
		llTitleBox.addView(tv_right, lltv_r_lp);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumSwitchStyle
	
	/**
	 * Adds a row with a labelled button that sends the same fixed value on every press; unlike the
	 * other styles it leaves EZumChResult unchanged and passes null for the text and old value.
	 */
	private void genEZumButtonStyle(String sName, String sKey, String sValue, String sVal)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		final String sItem = sKey;
		final String sItemValue = sValue;
		
		final TextView tvButton = new TextView(parent);
		tvButton.setBackgroundResource(R.drawable.selector_ezum_btn);
		tvButton.setTextSize(16);
		tvButton.setTextColor(parent.getResources().getColor(R.color.lgray));
		tvButton.setText(sVal);
		tvButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String sCmd = "command=set&channel=" + EZumChNo + "&code=" + sItem + "&value=" + sItemValue;
				parent.SetEZumBarValue(sCmd, null, null);
			}
		});
		tvButton.setGravity(Gravity.CENTER);
		llTitleBox.addView(tvButton, E_BUTTON_LP);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumButtonStyle
	
	/**
	 * Adds a row showing a list item's current choice plus a more icon. item keeps the raw labels,
	 * display the labels without a leading #, and value the values sent for each entry.
	 */
	private void genEZumListStyle(final String sPrefix, final String sName, final String sItem, final String sNowVal,
	                              final String[] item, final String[] display, final String[] value)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		// Picks the last entry whose value equals sNowVal; if none matches, EZumListPosition keeps
		// whatever an earlier row left in it.
		for (int i=0; i<value.length; i++)
		{
			if (sNowVal.equals(value[i]))
				EZumListPosition = i;
		}
		
		final TextView tvList = new TextView(parent);
		final ImageView ivMore = new ImageView(parent);
		ivMore.setBackgroundResource(R.drawable.ezum_more);
		// The icon follows the current entry's raw label: an entry #Auto shows it, an entry Off
		// hides it with GONE so it takes no space.
		ivMore.setVisibility(item[EZumListPosition].indexOf("#") == 0 ? View.VISIBLE : View.GONE);
		ivMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Resyncs the shared position from this row's text before opening the sub panel
				// for the selected entry.
				updateEZumListPosition(tvList, display);
				clickEZumListMore(sPrefix, sItem, sName, display[EZumListPosition]);
			}
		});
		
		tvList.setBackgroundResource(R.drawable.ezum_list);
		tvList.setTextSize(16);
		tvList.setTextColor(parent.getResources().getColor(R.color.lgray));
		tvList.setText(display[EZumListPosition]);
		tvList.setPadding(sc(10), sc(6), 0, 0);
		tvList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Resyncs first, because EZumListPosition may have been set by another row since
				// this one was built.
				updateEZumListPosition(tvList, display);
				clickEZumList(sPrefix, tvList, sName, sItem, item, display, value, ivMore);
			}
		});
		llTitleBox.addView(tvList, E_LIST_LP);
		llTitleBox.addView(ivMore, E_LIST_MORE_LP);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumListStyle
	
	/**
	 * Stores the index of the entry whose display text equals the row's current text; duplicate
	 * labels resolve to the last one, and no match leaves the index unchanged.
	 */
	private void updateEZumListPosition(TextView tvList, String[] display)
	{
		String sTxt = tvList.getText().toString();
		for (int i=0; i<display.length; i++)
		{
			if (sTxt.equals(display[i]))
				EZumListPosition = i;
		}
	} //updateEZumListPosition
	
	/**
	 * Shows a single-choice dialog with the current entry checked. Picking another entry saves and
	 * sends its value, updates the row text, the position and the more icon; picking the current
	 * entry only closes the dialog.
	 */
	private void clickEZumList(final String sPrefix, final TextView tvList, String sName, final String sItem,
	                           final String[] item, final String[] display, final String[] value, final ImageView ivMore)
	{
		PelmetraLib.NewAlertDialogBuilder(parent).setTitle(sName)
		.setSingleChoiceItems(display, EZumListPosition, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// An IllegalArgumentException from dismiss is ignored so the choice is still
				// processed.
				try
				{
					dialog.dismiss();
				} catch (IllegalArgumentException e){}
				
				if (EZumListPosition != which)
				{
					String sCmd = "command=set&channel="+EZumChNo+"&code="+sItem+"&value="+value[which];
					// List items use the '.List.' key suffix.
					String sKey = sPrefix+sItem+".List.";
					// The old value passed is the value at the position before the change.
					saveEZumValue(sCmd, sKey, value[which], value[EZumListPosition]);
					tvList.setText(display[which]);
					EZumListPosition = which;
					ivMore.setVisibility(item[EZumListPosition].indexOf("#") == 0 ? View.VISIBLE : View.GONE);
				}
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	} //clickEZumList
	
	/**
	 * Opens the sub panel for a list entry whose label started with #. Child keys live under
	 * sPrefix + '#' + the entry's display text, so prefix Ezum.CH1.Color.Mode. and entry Auto give
	 * Ezum.CH1.Color.Mode.#Auto.; each child named in that key's items= value becomes a group row
	 * or a control row.
	 */
	private void clickEZumListMore(final String sPrefix, String sItem, final String sBack, String sSub)
	{
		LinearLayout llEzumPanel = (LinearLayout)findViewById(R.id.llEzumPanel);
		LinearLayout llEzumSubPanel = (LinearLayout)findViewById(R.id.llEzumSubPanel);
		// Hiding llEzumPanel before building rows matters: genEZumPanel sends new rows to
		// llEzumSubItem only while llEzumPanel is not shown.
		llEzumPanel.setVisibility(View.GONE);
		llEzumSubPanel.setVisibility(View.VISIBLE);
		
		ImageView ivBack = (ImageView)findViewById(R.id.ivEzumSubBack);
		ivBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumListBack(sPrefix, sBack);
			}
		});
		TextView tvTitle = (TextView)findViewById(R.id.tvEzumSubTitle);
		// The title shows the list's name, and tapping it acts like the back icon.
		tvTitle.setText(sBack);
		tvTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumListBack(sPrefix, sBack);
			}
		});
		
		LinearLayout llItem = (LinearLayout)findViewById(R.id.llEzumSubItem);
		// Old rows are removed first so repeated opens do not stack rows.
		llItem.removeAllViews();
		String sKey = sPrefix + "#" + sSub + ".";
		// An empty items= value returns early, leaving the sub panel open but empty and
		// tuneEZumSetupPanel uncalled.
		String sItems = PelmetraLib.getCgiVal(EZumChResult, sKey + "items=");
		if (sItems.equals(""))
			return;
		String[] item = sItems.split(",");
		for (int i=0; i<item.length; i++)
		{
			String[] part = item[i].split(";");
			String sSubItem = part[0];
			String sTmp = sKey + sSubItem + ".";
			// A child with its own items= key becomes a group row; any other child is parsed as a
			// control.
			if (EZumChResult.indexOf(sTmp + "items=") >= 0)
				genEZumGroupStyle(sTmp, sSubItem);
			else
				CreateEZumStyle(sTmp, PelmetraLib.getCgiVal(EZumChResult, sTmp), sSubItem);
		}
		
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	} //clickEZumListMore
	
	/**
	 * Steps up one level from a sub panel. Cutting sBack and its dot off sPrefix gives the parent
	 * key; if it has items= and splits into more than three dot-separated parts, that group
	 * reopens, otherwise the main panel returns. Ezum.CH1.Color.Sub.Leaf. with Leaf reopens group
	 * Sub (four parts); Ezum.CH1.Color.Leaf. has three and returns to the main panel.
	 */
	private void clickEZumListBack(final String sPrefix, final String sBack)
	{
		// Relies on sPrefix ending with sBack and a dot, as every caller builds it.
		String sTmp = sPrefix.substring(0, sPrefix.length() - sBack.length() - 1);
		String[] part = sTmp.split("\\.");
		if (EZumChResult.indexOf(sTmp + "items=") >= 0 && part.length > 3)
		{
			clickEZumGroup(sTmp, part[part.length-1]);
		} else
		{
			LinearLayout llEzumPanel = (LinearLayout)findViewById(R.id.llEzumPanel);
			LinearLayout llEzumSubPanel = (LinearLayout)findViewById(R.id.llEzumSubPanel);
			llEzumPanel.setVisibility(View.VISIBLE);
			llEzumSubPanel.setVisibility(View.GONE);
		}
		
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	} //clickEZumListBack
	
	/**
	 * Returns the container new rows go into: llEzumPanel while it is shown, otherwise
	 * llEzumSubItem. isShown also checks ancestors, so if the whole setup panel is hidden the rows
	 * go to the sub container.
	 */
	private LinearLayout genEZumPanel()
	{
		LinearLayout llParent = (LinearLayout)findViewById(R.id.llEzumPanel);
		if (!llParent.isShown())	//this is sub
			llParent = (LinearLayout)findViewById(R.id.llEzumSubItem);
		// Attached on every call; setting the same listener again changes nothing.
		llParent.setOnTouchListener(touchEzumPanel);
		return llParent;
	} //genEZumPanel
	
	/**
	 * Starts a row: a padded horizontal box holding a white single-line title in E_TITLE_LP;
	 * callers append their control and then add the box to the panel.
	 */
	private LinearLayout genBoxAndTitle(String sTitle)
	{
		LinearLayout llTitleBox = new LinearLayout(parent);
		llTitleBox.setOrientation(LinearLayout.HORIZONTAL);
		llTitleBox.setLayoutParams(E_BOX_LP);
		llTitleBox.setPadding(sc(4), sc(4), sc(4), sc(4));
		
		TextView tvTitle = new TextView(parent);
		tvTitle.setText(sTitle);
		tvTitle.setTextColor(parent.getResources().getColor(R.color.white));
		tvTitle.setTextSize(16);
		tvTitle.setSingleLine(true);
		tvTitle.setPadding(0, sc(2), 0, 0);
		llTitleBox.addView(tvTitle, E_TITLE_LP);
		
		return llTitleBox;
	} //genBoxAndTitle
	
	/**
	 * Adds a row whose icon opens the group stored under sPrefix.
	 */
	private void genEZumGroupStyle(final String sPrefix, final String sName)
	{
		LinearLayout llEzumPanel = genEZumPanel();
		LinearLayout llTitleBox = genBoxAndTitle(sName);
		
		ImageView ivGroup = new ImageView(parent);
		ivGroup.setBackgroundResource(R.drawable.ezum_group);
		ivGroup.setPadding(sc(10), sc(6), 0, 0);
		ivGroup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumGroup(sPrefix, sName);
			}
		});
		llTitleBox.addView(ivGroup, E_LIST_LP);
		
		llEzumPanel.addView(llTitleBox, BTN_LP);
	} //genEZumGroupStyle
	
	/**
	 * Replaces the sub panel's rows with the children listed under sPrefix + items= and points the
	 * back icon and title at clickEZumListBack. As in clickEZumListMore, llEzumPanel is hidden
	 * first so new rows land in llEzumSubItem.
	 */
	private void clickEZumGroup(final String sPrefix, final String sBack)
	{
		LinearLayout llEzumPanel = (LinearLayout)findViewById(R.id.llEzumPanel);
		LinearLayout llEzumSubPanel = (LinearLayout)findViewById(R.id.llEzumSubPanel);
		llEzumPanel.setVisibility(View.GONE);
		llEzumSubPanel.setVisibility(View.VISIBLE);
		
		ImageView ivBack = (ImageView)findViewById(R.id.ivEzumSubBack);
		ivBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumListBack(sPrefix, sBack);
			}
		});
		TextView tvTitle = (TextView)findViewById(R.id.tvEzumSubTitle);
		tvTitle.setText(sBack);
		tvTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickEZumListBack(sPrefix, sBack);
			}
		});
		
		LinearLayout llItem = (LinearLayout)findViewById(R.id.llEzumSubItem);
		llItem.removeAllViews();
		// An empty items= value returns before tuneEZumSetupPanel, leaving the sub panel empty.
		String sItems = PelmetraLib.getCgiVal(EZumChResult, sPrefix + "items=");
		if (sItems.equals(""))
			return;
		String[] item = sItems.split(",");
		for (int i=0; i<item.length; i++)
		{
			String[] part = item[i].split(";");
			String sItem = part[0];
			String sTmp = sPrefix + sItem + ".";
			// Grouping is decided by whether the child's own items= key appears anywhere in the
			// text.
			if (EZumChResult.indexOf(sTmp + "items=") >= 0)
				genEZumGroupStyle(sTmp, sItem);
			else
				CreateEZumStyle(sTmp, PelmetraLib.getCgiVal(EZumChResult, sTmp), sItem);
		}
		
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	} //clickEZumGroup
	
	/**
	 * Rewrites EZumChResult so the changed item's line carries the new value, then sends the
	 * command. A line starting with sKey has sKey removed, is split at '=', and is rebuilt as
	 * sKey, the new value, '=' and the first part after it; sKey followed by 30=0:100 becomes sKey
	 * followed by 45=0:100 for 45. Other lines are copied unchanged.
	 */
	private void saveEZumValue(String sCmd, String sKey, String sNewVal, String sOldVal)
	{
		LOG("UI_Lib saveEZumValue CGI save: " + sCmd);
		LOG("slice=" + sKey + ", newValue=" + sNewVal);
		// Every line, the last included, is written back with a trailing newline.
		String[] part = EZumChResult.split("\n");
		String sTmp = "";
		for (int x=0; x<part.length; x++)
		{
			if (part[x].indexOf(sKey) == 0)
			{
				// pair[1] is the text between the first and second '=' of the remainder; anything
				// after a second '=' is not copied.
				String[] pair = part[x].replace(sKey, "").split("=");
				sTmp += sKey+sNewVal+"="+pair[1]+"\n";
			} else
				sTmp += part[x]+"\n";
		}
		// Reassigning EZumChResult does not change the string held in o.myEZum[chNo - 1];
		// GenEZumControlItems rereads that array element when it rebuilds the panel.
		EZumChResult = sTmp;
		// The parent receives the command, the whole rewritten text and the old value.
		parent.SetEZumBarValue(sCmd, sTmp, sOldVal);
	} //saveEZumValue

    
    /**
     * Rebuilds the main EZum panel for a channel and section button: stores both, loads the
     * channel text from o.myEZum, and turns each name in the section's items= list into a group or
     * control row. chNo 1 with btnId 2037 gives the key Ezum.CH1.Color.; no items= entry leaves
     * the panel empty. Any exception, such as chNo 0 indexing the array, is logged and ends the
     * build.
     */
    public void GenEZumControlItems(int chNo, int btnId) {
    	try {
	    	//根据btnId，获取所需的字符串
	    	LinearLayout ll = (LinearLayout) findViewById(R.id.llEzumPanel);
	    	// Only llEzumPanel is cleared; rows only land in it while it is shown, since
	    	// genEZumPanel otherwise sends them to llEzumSubItem.
	    	ll.removeAllViews();
	    	
	    	EZumBtnId = btnId;
	    	String refCmd = getEZumBtnString(btnId);
	    	EZumChNo = chNo;		//有可能是其他通道
	    	
	    	// The array is zero-based while channels count from 1, hence chNo - 1.
	    	EZumChResult = o.myEZum[chNo - 1];
	    	String sub = "Ezum.CH" + chNo + "." + refCmd + ".";		//例如Ezum.CH1.Defog.
	    	String list = PelmetraLib.getCgiVal(EZumChResult, sub + "items=");		//如果没有该功能则返回空字符串
	    	if (list.equals("")) return;
	    	String[] itemArray = list.split(",");
    		for (int i = 0; i < itemArray.length; i++) {
    			// An entry may carry extra text after ';'; only the name before it is used.
    			String itemName = itemArray[i].split(";")[0];
    			String subItem = sub + itemName + ".";	
    			
    			if (EZumChResult.indexOf(subItem + "items=") >= 0) {		//先进行分组
    				genEZumGroupStyle(subItem, itemName);
    			} else {
    				String item = PelmetraLib.getCgiVal(EZumChResult, subItem);
    				CreateEZumStyle(subItem, item, itemName);
    			}
    		}
    	} catch (Exception e) {
    		// Logged under tag GGG with the exception text, then the stack trace is printed; rows
    		// added before the failure remain.
    		Log.e("GGG", "e=" + e.toString());
    		e.printStackTrace();
    	}
    }
    
    /**
     * Turns one item's text into a control row. The part before '=' splits on dots into id, type
     * and current value, and the part after holds the type's options; Gain.Bar.30=0:100 gives a
     * Bar with id Gain, value 30 and range 0 to 100. Text that fails to parse before a style call
     * is logged and adds no row.
     */
    private void CreateEZumStyle(String sub, String item, String itemName) {
    	try {
			String[] a = item.split("=");
			String[] b = a[0].split("\\.");
			String itemId = b[0];						//id为参数名
			String itemType = b[1];
			String itemNowValue = b[2];
			String c = a[1];
			if (itemType.equalsIgnoreCase("Bar")) {
				genEZumBarStyle(sub, itemName, itemId, Integer.parseInt(itemNowValue), Integer.parseInt(c.split(":")[0]), Integer.parseInt(c.split(":")[1]));
			} else if(itemType.equalsIgnoreCase("Edit")) {
				genEZumEditStyle(sub, itemName, itemId, Integer.parseInt(itemNowValue), Integer.parseInt(c.split(":")[0]), Integer.parseInt(c.split(":")[1]));
			} else if(itemType.equalsIgnoreCase("Button")) {
				// Button options take the form label;extra:value: the label before ';' is the
				// button text and the part after ':' the value sent, so Run;x:1 gives text Run and
				// value 1.
				String desc = c.split(":")[0].split(";")[0];
				genEZumButtonStyle(itemName, itemId, c.split(":")[1], desc);
			} else if(itemType.equalsIgnoreCase("Switch")) {
				// Switch options are two comma-separated label:value pairs, left then right, with
				// anything after ';' in a label dropped; Off:0,On:1 gives left Off with 0 and
				// right On with 1.
				String s1 = c.split(",")[0].split(":")[0].split(";")[0];		//str1
				String s2 = c.split(",")[0].split(":")[1];						//val1
				String s3 = c.split(",")[1].split(":")[0].split(";")[0];		//str2
				String s4 = c.split(",")[1].split(":")[1];						//val2
				genEZumSwitchStyle(sub, itemName, itemId, itemNowValue, s1, s2, s3, s4);		//itemNowValue为当前选中哪一个，s1,s2为左，s3,s4为右
			} else if (itemType.equalsIgnoreCase("List")) {
				//要处理单独有#的情况
				String[] b2 = c.split(",");
				// List options are comma-separated label:value pairs; a label starting with #
				// marks an entry with a sub panel. Off:0,#Auto:2 gives raw labels Off and #Auto,
				// display labels Off and Auto, and values 0 and 2.
				String[] te1 = new String[b2.length];
				String[] te2 = new String[b2.length];
				String[] te3 = new String[b2.length];
				for (int j = 0; j < b2.length; j++) {
					te1[j] = b2[j].split(":")[0].split(";")[0];
					te3[j] = b2[j].split(":")[1];
					if (te1[j].indexOf("#") == 0) {
						te2[j] = te1[j].substring(1);						//#Disable处理成Disable
					} else {
						te2[j] = te1[j];
					}
				}
				genEZumListStyle(sub, itemName, itemId, itemNowValue, te1, te2, te3);		//te1为处理#前，te2为处理#后
			}
		} catch (Exception e) {
			Log.e("GGG", "e=" + e.toString());
			e.printStackTrace();
		}
    }
    
    /**
     * Shows one relay row per entry of parent.listAlarmOutBtns, up to 36, in fixed slots: entry i
     * fills slot i + 1 with its name and the on or off relay image from its Enable flag, and the
     * slot container becomes visible. Slots past the list are not touched, and a null or empty
     * list does nothing.
     */
    public void displayUoiRelayButtons() {
		if ((parent.listAlarmOutBtns == null) || (parent.listAlarmOutBtns.size() < 1)) return;
		int key = parent.listAlarmOutBtns.size();
		for (int i = 0; i < key; i++) {
			int alarmOutIndex = i + 1;
			int llRelayBtnId;
			int tvRelayBtnId;
			int ibRelayBtnId;
			int ivArrowId;		//非0时显示翻页箭头
			// Slots 5, 9, ..., 33 also show the right arrow of the page before them, so pages hold
			// four slots and an arrow appears once the next page has an entry; six entries show
			// only the page 1 arrow.
			switch (alarmOutIndex) {				//页面上的排序
				case 1:
					llRelayBtnId = R.id.llUoiRelayBtn1;
					tvRelayBtnId = R.id.tvUoiRelayBtn1;
					ibRelayBtnId = R.id.ibUoiRelayBtn1;
					ivArrowId = 0;
					break;
				case 2:
					llRelayBtnId = R.id.llUoiRelayBtn2;
					tvRelayBtnId = R.id.tvUoiRelayBtn2;
					ibRelayBtnId = R.id.ibUoiRelayBtn2;
					ivArrowId = 0;
					break;
				case 3:
					llRelayBtnId = R.id.llUoiRelayBtn3;
					tvRelayBtnId = R.id.tvUoiRelayBtn3;
					ibRelayBtnId = R.id.ibUoiRelayBtn3;
					ivArrowId = 0;
					break;
				case 4:
					llRelayBtnId = R.id.llUoiRelayBtn4;
					tvRelayBtnId = R.id.tvUoiRelayBtn4;
					ibRelayBtnId = R.id.ibUoiRelayBtn4;
					ivArrowId = 0;
					break;
				case 5:
					llRelayBtnId = R.id.llUoiRelayBtn5;
					tvRelayBtnId = R.id.tvUoiRelayBtn5;
					ibRelayBtnId = R.id.ibUoiRelayBtn5;
					ivArrowId = R.id.ivUoiRelayBtnPage1ArrowRight;
					break;
				case 6:
					llRelayBtnId = R.id.llUoiRelayBtn6;
					tvRelayBtnId = R.id.tvUoiRelayBtn6;
					ibRelayBtnId = R.id.ibUoiRelayBtn6;
					ivArrowId = 0;
					break;
				case 7:
					llRelayBtnId = R.id.llUoiRelayBtn7;
					tvRelayBtnId = R.id.tvUoiRelayBtn7;
					ibRelayBtnId = R.id.ibUoiRelayBtn7;
					ivArrowId = 0;
					break;
				case 8:
					llRelayBtnId = R.id.llUoiRelayBtn8;
					tvRelayBtnId = R.id.tvUoiRelayBtn8;
					ibRelayBtnId = R.id.ibUoiRelayBtn8;
					ivArrowId = 0;
					break;	
				case 9:
					llRelayBtnId = R.id.llUoiRelayBtn9;
					tvRelayBtnId = R.id.tvUoiRelayBtn9;
					ibRelayBtnId = R.id.ibUoiRelayBtn9;
					ivArrowId = R.id.ivUoiRelayBtnPage2ArrowRight;
					break;
				case 10:
					llRelayBtnId = R.id.llUoiRelayBtn10;
					tvRelayBtnId = R.id.tvUoiRelayBtn10;
					ibRelayBtnId = R.id.ibUoiRelayBtn10;
					ivArrowId = 0;
					break;
				case 11:
					llRelayBtnId = R.id.llUoiRelayBtn11;
					tvRelayBtnId = R.id.tvUoiRelayBtn11;
					ibRelayBtnId = R.id.ibUoiRelayBtn11;
					ivArrowId = 0;
					break;
				case 12:
					llRelayBtnId = R.id.llUoiRelayBtn12;
					tvRelayBtnId = R.id.tvUoiRelayBtn12;
					ibRelayBtnId = R.id.ibUoiRelayBtn12;
					ivArrowId = 0;
					break;	
				case 13:
					llRelayBtnId = R.id.llUoiRelayBtn13;
					tvRelayBtnId = R.id.tvUoiRelayBtn13;
					ibRelayBtnId = R.id.ibUoiRelayBtn13;
					ivArrowId = R.id.ivUoiRelayBtnPage3ArrowRight;
					break;
				case 14:
					llRelayBtnId = R.id.llUoiRelayBtn14;
					tvRelayBtnId = R.id.tvUoiRelayBtn14;
					ibRelayBtnId = R.id.ibUoiRelayBtn14;
					ivArrowId = 0;
					break;
				case 15:
					llRelayBtnId = R.id.llUoiRelayBtn15;
					tvRelayBtnId = R.id.tvUoiRelayBtn15;
					ibRelayBtnId = R.id.ibUoiRelayBtn15;
					ivArrowId = 0;
					break;
				case 16:
					llRelayBtnId = R.id.llUoiRelayBtn16;
					tvRelayBtnId = R.id.tvUoiRelayBtn16;
					ibRelayBtnId = R.id.ibUoiRelayBtn16;
					ivArrowId = 0;
					break;
				case 17:
					llRelayBtnId = R.id.llUoiRelayBtn17;
					tvRelayBtnId = R.id.tvUoiRelayBtn17;
					ibRelayBtnId = R.id.ibUoiRelayBtn17;
					ivArrowId = R.id.ivUoiRelayBtnPage4ArrowRight;
					break;
				case 18:
					llRelayBtnId = R.id.llUoiRelayBtn18;
					tvRelayBtnId = R.id.tvUoiRelayBtn18;
					ibRelayBtnId = R.id.ibUoiRelayBtn18;
					ivArrowId = 0;
					break;
				case 19:
					llRelayBtnId = R.id.llUoiRelayBtn19;
					tvRelayBtnId = R.id.tvUoiRelayBtn19;
					ibRelayBtnId = R.id.ibUoiRelayBtn19;
					ivArrowId = 0;
					break;
				case 20:
					llRelayBtnId = R.id.llUoiRelayBtn20;
					tvRelayBtnId = R.id.tvUoiRelayBtn20;
					ibRelayBtnId = R.id.ibUoiRelayBtn20;
					ivArrowId = 0;
					break;
				case 21:
					llRelayBtnId = R.id.llUoiRelayBtn21;
					tvRelayBtnId = R.id.tvUoiRelayBtn21;
					ibRelayBtnId = R.id.ibUoiRelayBtn21;
					ivArrowId = R.id.ivUoiRelayBtnPage5ArrowRight;
					break;
				case 22:
					llRelayBtnId = R.id.llUoiRelayBtn22;
					tvRelayBtnId = R.id.tvUoiRelayBtn22;
					ibRelayBtnId = R.id.ibUoiRelayBtn22;
					ivArrowId = 0;
					break;
				case 23:
					llRelayBtnId = R.id.llUoiRelayBtn23;
					tvRelayBtnId = R.id.tvUoiRelayBtn23;
					ibRelayBtnId = R.id.ibUoiRelayBtn23;
					ivArrowId = 0;
					break;
				case 24:
					llRelayBtnId = R.id.llUoiRelayBtn24;
					tvRelayBtnId = R.id.tvUoiRelayBtn24;
					ibRelayBtnId = R.id.ibUoiRelayBtn24;
					ivArrowId = 0;
					break;
				case 25:
					llRelayBtnId = R.id.llUoiRelayBtn25;
					tvRelayBtnId = R.id.tvUoiRelayBtn25;
					ibRelayBtnId = R.id.ibUoiRelayBtn25;
					ivArrowId = R.id.ivUoiRelayBtnPage6ArrowRight;
					break;
				case 26:
					llRelayBtnId = R.id.llUoiRelayBtn26;
					tvRelayBtnId = R.id.tvUoiRelayBtn26;
					ibRelayBtnId = R.id.ibUoiRelayBtn26;
					ivArrowId = 0;
					break;
				case 27:
					llRelayBtnId = R.id.llUoiRelayBtn27;
					tvRelayBtnId = R.id.tvUoiRelayBtn27;
					ibRelayBtnId = R.id.ibUoiRelayBtn27;
					ivArrowId = 0;
					break;
				case 28:
					llRelayBtnId = R.id.llUoiRelayBtn28;
					tvRelayBtnId = R.id.tvUoiRelayBtn28;
					ibRelayBtnId = R.id.ibUoiRelayBtn28;
					ivArrowId = 0;
					break;
				case 29:
					llRelayBtnId = R.id.llUoiRelayBtn29;
					tvRelayBtnId = R.id.tvUoiRelayBtn29;
					ibRelayBtnId = R.id.ibUoiRelayBtn29;
					ivArrowId = R.id.ivUoiRelayBtnPage7ArrowRight;
					break;
				case 30:
					llRelayBtnId = R.id.llUoiRelayBtn30;
					tvRelayBtnId = R.id.tvUoiRelayBtn30;
					ibRelayBtnId = R.id.ibUoiRelayBtn30;
					ivArrowId = 0;
					break;
				case 31:
					llRelayBtnId = R.id.llUoiRelayBtn31;
					tvRelayBtnId = R.id.tvUoiRelayBtn31;
					ibRelayBtnId = R.id.ibUoiRelayBtn31;
					ivArrowId = 0;
					break;
				case 32:
					llRelayBtnId = R.id.llUoiRelayBtn32;
					tvRelayBtnId = R.id.tvUoiRelayBtn32;
					ibRelayBtnId = R.id.ibUoiRelayBtn32;
					ivArrowId = 0;
					break;
				case 33:
					llRelayBtnId = R.id.llUoiRelayBtn33;
					tvRelayBtnId = R.id.tvUoiRelayBtn33;
					ibRelayBtnId = R.id.ibUoiRelayBtn33;
					ivArrowId = R.id.ivUoiRelayBtnPage8ArrowRight;
					break;
				case 34:
					llRelayBtnId = R.id.llUoiRelayBtn34;
					tvRelayBtnId = R.id.tvUoiRelayBtn34;
					ibRelayBtnId = R.id.ibUoiRelayBtn34;
					ivArrowId = 0;
					break;
				case 35:
					llRelayBtnId = R.id.llUoiRelayBtn35;
					tvRelayBtnId = R.id.tvUoiRelayBtn35;
					ibRelayBtnId = R.id.ibUoiRelayBtn35;
					ivArrowId = 0;
					break;
				case 36:
					llRelayBtnId = R.id.llUoiRelayBtn36;
					tvRelayBtnId = R.id.tvUoiRelayBtn36;
					ibRelayBtnId = R.id.ibUoiRelayBtn36;
					ivArrowId = 0;
					break;
				default:
					llRelayBtnId = 0;
					tvRelayBtnId = 0;
					ibRelayBtnId = 0;
					ivArrowId = 0;
					break;
			}
			// Entries past 36 reach the default case, whose zero ids skip them.
			if ((llRelayBtnId == 0) || (tvRelayBtnId == 0) || (ibRelayBtnId == 0)) continue;
			// Slots that end no page leave ivArrowId at 0, so no arrow lookup happens for them.
			if (ivArrowId > 0) {
				ImageView ivArrow = (ImageView) findViewById(ivArrowId);
				if (ivArrow != null) {
					ivArrow.setVisibility(View.VISIBLE);
				}
			}
			TextView tvRelayBtn = (TextView) findViewById(tvRelayBtnId);
			// When the label view is absent the slot is skipped before its image and container are
			// touched; once the label is found, the other two views are expected in the layout.
			if (tvRelayBtn == null) continue;
			LiveViewMobileUI.AlarmOutOO aoo = parent.listAlarmOutBtns.get(i);
			tvRelayBtn.setText(aoo.name);
			((ImageButton) findViewById(ibRelayBtnId)).setImageResource(aoo.Enable ? R.drawable.ptz_alarm_out_control_relay_on : R.drawable.ptz_alarm_out_control_relay_off);
			((LinearLayout) findViewById(llRelayBtnId)).setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Gives the normal-row divider id (bResource true) or button id (false) for microphone slots 1
     * to 16; any other index, 0 and values above 16 included, is answered as slot 1.
     */
    private int GetNvrMicBtnId(boolean bResource, int micIndex) {
        switch (micIndex) {
        case 16:
            return (bResource) ? R.id.ivNvrMicCh16Divider : R.id.ibNvrMicCh16;
        case 15:
            return (bResource) ? R.id.ivNvrMicCh15Divider : R.id.ibNvrMicCh15;
        case 14:
            return (bResource) ? R.id.ivNvrMicCh14Divider : R.id.ibNvrMicCh14;
        case 13:
            return (bResource) ? R.id.ivNvrMicCh13Divider : R.id.ibNvrMicCh13;
        case 12:
            return (bResource) ? R.id.ivNvrMicCh11Divider :R.id.ibNvrMicCh12;
        case 11:
            return (bResource) ? R.id.ivNvrMicCh11Divider : R.id.ibNvrMicCh11;
        case 10:
            return (bResource) ? R.id.ivNvrMicCh10Divider : R.id.ibNvrMicCh10;
        case 9:
            return (bResource) ? R.id.ivNvrMicCh09Divider : R.id.ibNvrMicCh09;
        case 8:
            return (bResource) ? R.id.ivNvrMicCh08Divider : R.id.ibNvrMicCh08;
        case 7:
            return (bResource) ? R.id.ivNvrMicCh07Divider : R.id.ibNvrMicCh07;
        case 6:
            return (bResource) ? R.id.ivNvrMicCh05Divider :R.id.ibNvrMicCh06;
        case 5:
            return (bResource) ? R.id.ivNvrMicCh05Divider : R.id.ibNvrMicCh05;
        case 4:
            return (bResource) ? R.id.ivNvrMicCh04Divider : R.id.ibNvrMicCh04;
        case 3:
            return (bResource) ? R.id.ivNvrMicCh03Divider : R.id.ibNvrMicCh03;
        case 2:
            return (bResource) ? R.id.ivNvrMicCh02Divider : R.id.ibNvrMicCh02;
        case 1:
        default:
            return (bResource) ? R.id.ivNvrMicCh01Divider : R.id.ibNvrMicCh01;
        }
    }
    /**
     * The same lookup for the _h row: divider or button id for slots 1 to 16, with every other
     * index answered as slot 1.
     */
    private int GetNvrMicBtnIdLand(boolean bResource, int micIndex) {
    	switch (micIndex) {
    	case 16:
    		return (bResource) ? R.id.ivNvrMicCh16Divider_h : R.id.ibNvrMicCh16_h;      
    	case 15:
    		return (bResource) ? R.id.ivNvrMicCh15Divider_h : R.id.ibNvrMicCh15_h;
    	case 14:
    		return (bResource) ? R.id.ivNvrMicCh14Divider_h : R.id.ibNvrMicCh14_h;
    	case 13:
    		return (bResource) ? R.id.ivNvrMicCh13Divider_h : R.id.ibNvrMicCh13_h;
    	case 12:
    		return (bResource) ? R.id.ivNvrMicCh12Divider_h :R.id.ibNvrMicCh12_h;
    	case 11:
    		return (bResource) ? R.id.ivNvrMicCh11Divider_h : R.id.ibNvrMicCh11_h;
    	case 10:
    		return (bResource) ? R.id.ivNvrMicCh10Divider_h : R.id.ibNvrMicCh10_h;
    	case 9:
    		return (bResource) ? R.id.ivNvrMicCh09Divider_h : R.id.ibNvrMicCh09_h;
    	case 8:
    		return (bResource) ? R.id.ivNvrMicCh08Divider_h : R.id.ibNvrMicCh08_h;
    	case 7:
    		return (bResource) ? R.id.ivNvrMicCh07Divider_h : R.id.ibNvrMicCh07_h;
    	case 6:
    		return (bResource) ? R.id.ivNvrMicCh05Divider_h :R.id.ibNvrMicCh06_h;
    	case 5:
    		return (bResource) ? R.id.ivNvrMicCh05Divider_h : R.id.ibNvrMicCh05_h;
    	case 4:
    		return (bResource) ? R.id.ivNvrMicCh04Divider_h : R.id.ibNvrMicCh04_h;
    	case 3:
    		return (bResource) ? R.id.ivNvrMicCh03Divider_h : R.id.ibNvrMicCh03_h;
    	case 2:
    		return (bResource) ? R.id.ivNvrMicCh02Divider_h : R.id.ibNvrMicCh02_h;
    	case 1:
    	default:
    		return (bResource) ? R.id.ivNvrMicCh01Divider_h : R.id.ibNvrMicCh01_h;
    	}
    }

    // Resource Switcher
    public int getChannelResId(boolean _is_single, int _CH, boolean _is_normal) {
        // Returns the single-channel (_is_single true) or audio button id for channels 1 to 64,
        // normal or _h by _is_normal; (true, 5, false) gives ibSingleCh05_h and (false, 40, true)
        // gives ibAudioCh40.
        switch (_CH) {
            case 1:
                return _is_single ? (_is_normal ? R.id.ibSingleCh01 : R.id.ibSingleCh01_h) : (_is_normal ? R.id.ibAudioCh01 : R.id.ibAudioCh01_h);

            case 2:
                return _is_single ? (_is_normal ? R.id.ibSingleCh02 : R.id.ibSingleCh02_h) : (_is_normal ? R.id.ibAudioCh02 : R.id.ibAudioCh02_h);

            case 3:
                return _is_single ? (_is_normal ? R.id.ibSingleCh03 : R.id.ibSingleCh03_h) : (_is_normal ? R.id.ibAudioCh03 : R.id.ibAudioCh03_h);

            case 4:
                return _is_single ? (_is_normal ? R.id.ibSingleCh04 : R.id.ibSingleCh04_h) : (_is_normal ? R.id.ibAudioCh04 : R.id.ibAudioCh04_h);

            case 5:
                return _is_single ? (_is_normal ? R.id.ibSingleCh05 : R.id.ibSingleCh05_h) : (_is_normal ? R.id.ibAudioCh05 : R.id.ibAudioCh05_h);

            case 6:
                return _is_single ? (_is_normal ? R.id.ibSingleCh06 : R.id.ibSingleCh06_h) : (_is_normal ? R.id.ibAudioCh06 : R.id.ibAudioCh06_h);

            case 7:
                return _is_single ? (_is_normal ? R.id.ibSingleCh07 : R.id.ibSingleCh07_h) : (_is_normal ? R.id.ibAudioCh07 : R.id.ibAudioCh07_h);

            case 8:
                return _is_single ? (_is_normal ? R.id.ibSingleCh08 : R.id.ibSingleCh08_h) : (_is_normal ? R.id.ibAudioCh08 : R.id.ibAudioCh08_h);

            case 9:
                return _is_single ? (_is_normal ? R.id.ibSingleCh09 : R.id.ibSingleCh09_h) : (_is_normal ? R.id.ibAudioCh09 : R.id.ibAudioCh09_h);

            case 10:
                return _is_single ? (_is_normal ? R.id.ibSingleCh10 : R.id.ibSingleCh10_h) : (_is_normal ? R.id.ibAudioCh10 : R.id.ibAudioCh10_h);

            case 11:
                return _is_single ? (_is_normal ? R.id.ibSingleCh11 : R.id.ibSingleCh11_h) : (_is_normal ? R.id.ibAudioCh11 : R.id.ibAudioCh11_h);

            case 12:
                return _is_single ? (_is_normal ? R.id.ibSingleCh12 : R.id.ibSingleCh12_h) : (_is_normal ? R.id.ibAudioCh12 : R.id.ibAudioCh12_h);

            case 13:
                return _is_single ? (_is_normal ? R.id.ibSingleCh13 : R.id.ibSingleCh13_h) : (_is_normal ? R.id.ibAudioCh13 : R.id.ibAudioCh13_h);

            case 14:
                return _is_single ? (_is_normal ? R.id.ibSingleCh14 : R.id.ibSingleCh14_h) : (_is_normal ? R.id.ibAudioCh14 : R.id.ibAudioCh14_h);

            case 15:
                return _is_single ? (_is_normal ? R.id.ibSingleCh15 : R.id.ibSingleCh15_h) : (_is_normal ? R.id.ibAudioCh15 : R.id.ibAudioCh15_h);

            case 16:
                return _is_single ? (_is_normal ? R.id.ibSingleCh16 : R.id.ibSingleCh16_h) : (_is_normal ? R.id.ibAudioCh16 : R.id.ibAudioCh16_h);

            case 17:
                return _is_single ? (_is_normal ? R.id.ibSingleCh17 : R.id.ibSingleCh17_h) : (_is_normal ? R.id.ibAudioCh17 : R.id.ibAudioCh17_h);

            case 18:
                return _is_single ? (_is_normal ? R.id.ibSingleCh18 : R.id.ibSingleCh18_h) : (_is_normal ? R.id.ibAudioCh18 : R.id.ibAudioCh18_h);

            case 19:
                return _is_single ? (_is_normal ? R.id.ibSingleCh19 : R.id.ibSingleCh19_h) : (_is_normal ? R.id.ibAudioCh19 : R.id.ibAudioCh19_h);

            case 20:
                return _is_single ? (_is_normal ? R.id.ibSingleCh20 : R.id.ibSingleCh20_h) : (_is_normal ? R.id.ibAudioCh20 : R.id.ibAudioCh20_h);

            case 21:
                return _is_single ? (_is_normal ? R.id.ibSingleCh21 : R.id.ibSingleCh21_h) : (_is_normal ? R.id.ibAudioCh21 : R.id.ibAudioCh21_h);

            case 22:
                return _is_single ? (_is_normal ? R.id.ibSingleCh22 : R.id.ibSingleCh22_h) : (_is_normal ? R.id.ibAudioCh22 : R.id.ibAudioCh22_h);

            case 23:
                return _is_single ? (_is_normal ? R.id.ibSingleCh23 : R.id.ibSingleCh23_h) : (_is_normal ? R.id.ibAudioCh23 : R.id.ibAudioCh23_h);

            case 24:
                return _is_single ? (_is_normal ? R.id.ibSingleCh24 : R.id.ibSingleCh24_h) : (_is_normal ? R.id.ibAudioCh24 : R.id.ibAudioCh24_h);

            case 25:
                return _is_single ? (_is_normal ? R.id.ibSingleCh25 : R.id.ibSingleCh25_h) : (_is_normal ? R.id.ibAudioCh25 : R.id.ibAudioCh25_h);

            case 26:
                return _is_single ? (_is_normal ? R.id.ibSingleCh26 : R.id.ibSingleCh26_h) : (_is_normal ? R.id.ibAudioCh26 : R.id.ibAudioCh26_h);

            case 27:
                return _is_single ? (_is_normal ? R.id.ibSingleCh27 : R.id.ibSingleCh27_h) : (_is_normal ? R.id.ibAudioCh27 : R.id.ibAudioCh27_h);

            case 28:
                return _is_single ? (_is_normal ? R.id.ibSingleCh28 : R.id.ibSingleCh28_h) : (_is_normal ? R.id.ibAudioCh28 : R.id.ibAudioCh28_h);

            case 29:
                return _is_single ? (_is_normal ? R.id.ibSingleCh29 : R.id.ibSingleCh29_h) : (_is_normal ? R.id.ibAudioCh29 : R.id.ibAudioCh29_h);

            case 30:
                return _is_single ? (_is_normal ? R.id.ibSingleCh30 : R.id.ibSingleCh30_h) : (_is_normal ? R.id.ibAudioCh30 : R.id.ibAudioCh30_h);

            case 31:
                return _is_single ? (_is_normal ? R.id.ibSingleCh31 : R.id.ibSingleCh31_h) : (_is_normal ? R.id.ibAudioCh31 : R.id.ibAudioCh31_h);

            case 32:
                return _is_single ? (_is_normal ? R.id.ibSingleCh32 : R.id.ibSingleCh32_h) : (_is_normal ? R.id.ibAudioCh32 : R.id.ibAudioCh32_h);

            case 33:
                return _is_single ? (_is_normal ? R.id.ibSingleCh33 : R.id.ibSingleCh33_h) : (_is_normal ? R.id.ibAudioCh33 : R.id.ibAudioCh33_h);

            case 34:
                return _is_single ? (_is_normal ? R.id.ibSingleCh34 : R.id.ibSingleCh34_h) : (_is_normal ? R.id.ibAudioCh34 : R.id.ibAudioCh34_h);

            case 35:
                return _is_single ? (_is_normal ? R.id.ibSingleCh35 : R.id.ibSingleCh35_h) : (_is_normal ? R.id.ibAudioCh35 : R.id.ibAudioCh35_h);

            case 36:
                return _is_single ? (_is_normal ? R.id.ibSingleCh36 : R.id.ibSingleCh36_h) : (_is_normal ? R.id.ibAudioCh36 : R.id.ibAudioCh36_h);

            case 37:
                return _is_single ? (_is_normal ? R.id.ibSingleCh37 : R.id.ibSingleCh37_h) : (_is_normal ? R.id.ibAudioCh37 : R.id.ibAudioCh37_h);

            case 38:
                return _is_single ? (_is_normal ? R.id.ibSingleCh38 : R.id.ibSingleCh38_h) : (_is_normal ? R.id.ibAudioCh38 : R.id.ibAudioCh38_h);

            case 39:
                return _is_single ? (_is_normal ? R.id.ibSingleCh39 : R.id.ibSingleCh39_h) : (_is_normal ? R.id.ibAudioCh39 : R.id.ibAudioCh39_h);

            case 40:
                return _is_single ? (_is_normal ? R.id.ibSingleCh40 : R.id.ibSingleCh40_h) : (_is_normal ? R.id.ibAudioCh40 : R.id.ibAudioCh40_h);

            case 41:
                return _is_single ? (_is_normal ? R.id.ibSingleCh41 : R.id.ibSingleCh41_h) : (_is_normal ? R.id.ibAudioCh41 : R.id.ibAudioCh41_h);

            case 42:
                return _is_single ? (_is_normal ? R.id.ibSingleCh42 : R.id.ibSingleCh42_h) : (_is_normal ? R.id.ibAudioCh42 : R.id.ibAudioCh42_h);

            case 43:
                return _is_single ? (_is_normal ? R.id.ibSingleCh43 : R.id.ibSingleCh43_h) : (_is_normal ? R.id.ibAudioCh43 : R.id.ibAudioCh43_h);

            case 44:
                return _is_single ? (_is_normal ? R.id.ibSingleCh44 : R.id.ibSingleCh44_h) : (_is_normal ? R.id.ibAudioCh44 : R.id.ibAudioCh44_h);

            case 45:
                return _is_single ? (_is_normal ? R.id.ibSingleCh45 : R.id.ibSingleCh45_h) : (_is_normal ? R.id.ibAudioCh45 : R.id.ibAudioCh45_h);

            case 46:
                return _is_single ? (_is_normal ? R.id.ibSingleCh46 : R.id.ibSingleCh46_h) : (_is_normal ? R.id.ibAudioCh46 : R.id.ibAudioCh46_h);

            case 47:
                return _is_single ? (_is_normal ? R.id.ibSingleCh47 : R.id.ibSingleCh47_h) : (_is_normal ? R.id.ibAudioCh47 : R.id.ibAudioCh47_h);

            case 48:
                return _is_single ? (_is_normal ? R.id.ibSingleCh48 : R.id.ibSingleCh48_h) : (_is_normal ? R.id.ibAudioCh48 : R.id.ibAudioCh48_h);

            case 49:
                return _is_single ? (_is_normal ? R.id.ibSingleCh49 : R.id.ibSingleCh49_h) : (_is_normal ? R.id.ibAudioCh49 : R.id.ibAudioCh49_h);

            case 50:
                return _is_single ? (_is_normal ? R.id.ibSingleCh50 : R.id.ibSingleCh50_h) : (_is_normal ? R.id.ibAudioCh50 : R.id.ibAudioCh50_h);

            case 51:
                return _is_single ? (_is_normal ? R.id.ibSingleCh51 : R.id.ibSingleCh51_h) : (_is_normal ? R.id.ibAudioCh51 : R.id.ibAudioCh51_h);

            case 52:
                return _is_single ? (_is_normal ? R.id.ibSingleCh52 : R.id.ibSingleCh52_h) : (_is_normal ? R.id.ibAudioCh52 : R.id.ibAudioCh52_h);

            case 53:
                return _is_single ? (_is_normal ? R.id.ibSingleCh53 : R.id.ibSingleCh53_h) : (_is_normal ? R.id.ibAudioCh53 : R.id.ibAudioCh53_h);

            case 54:
                return _is_single ? (_is_normal ? R.id.ibSingleCh54 : R.id.ibSingleCh54_h) : (_is_normal ? R.id.ibAudioCh54 : R.id.ibAudioCh54_h);

            case 55:
                return _is_single ? (_is_normal ? R.id.ibSingleCh55 : R.id.ibSingleCh55_h) : (_is_normal ? R.id.ibAudioCh55 : R.id.ibAudioCh55_h);

            case 56:
                return _is_single ? (_is_normal ? R.id.ibSingleCh56 : R.id.ibSingleCh56_h) : (_is_normal ? R.id.ibAudioCh56 : R.id.ibAudioCh56_h);

            case 57:
                return _is_single ? (_is_normal ? R.id.ibSingleCh57 : R.id.ibSingleCh57_h) : (_is_normal ? R.id.ibAudioCh57 : R.id.ibAudioCh57_h);

            case 58:
                return _is_single ? (_is_normal ? R.id.ibSingleCh58 : R.id.ibSingleCh58_h) : (_is_normal ? R.id.ibAudioCh58 : R.id.ibAudioCh58_h);

            case 59:
                return _is_single ? (_is_normal ? R.id.ibSingleCh59 : R.id.ibSingleCh59_h) : (_is_normal ? R.id.ibAudioCh59 : R.id.ibAudioCh59_h);

            case 60:
                return _is_single ? (_is_normal ? R.id.ibSingleCh60 : R.id.ibSingleCh60_h) : (_is_normal ? R.id.ibAudioCh60 : R.id.ibAudioCh60_h);

            case 61:
                return _is_single ? (_is_normal ? R.id.ibSingleCh61 : R.id.ibSingleCh61_h) : (_is_normal ? R.id.ibAudioCh61 : R.id.ibAudioCh61_h);

            case 62:
                return _is_single ? (_is_normal ? R.id.ibSingleCh62 : R.id.ibSingleCh62_h) : (_is_normal ? R.id.ibAudioCh62 : R.id.ibAudioCh62_h);

            case 63:
                return _is_single ? (_is_normal ? R.id.ibSingleCh63 : R.id.ibSingleCh63_h) : (_is_normal ? R.id.ibAudioCh63 : R.id.ibAudioCh63_h);

            case 64:
                return _is_single ? (_is_normal ? R.id.ibSingleCh64 : R.id.ibSingleCh64_h) : (_is_normal ? R.id.ibAudioCh64 : R.id.ibAudioCh64_h);
        }

        // Channels outside 1 to 64 get 0, which is not a view id.
        return 0;
    }
}

package push.lite.pelmetra.com;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

// Builds and animates the PTZ control overlay: hot-point and zoom feedback animations,
// and the button layouts.
public class LiveViewMobileUI_Lib implements TypeDefine
{
    //==========================================================
    public void showHotPointAnimation()
    {
        final ImageView iv = ((ImageView)findViewById(R.id.ivHotPointFocus));
        iv.setVisibility(View.VISIBLE);

        // Moves the marker up and left by 12 scaled units so it sits around the hot point, not
        // below and right of it.
        int left = parent.HotPointX - sc(12);
        int top  = parent.HotPointY - sc(12);

        parent.setViewMargins(iv, left, top, 0, 0);

        //---------------------------------------------------------------------
        int delay = 1000*2;
        // Hides after two seconds. Earlier runnables are not cancelled, so if this is called again
        // within two seconds, the marker is hidden when the first call's timer fires.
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
        ImageView iv = ((ImageView)findViewById(resId));
        iv.setVisibility(vis);
    }
    //==========================================================
    public void showPtzMoveAnimation(int resId)
    {
        final ImageView iv = ((ImageView)findViewById(resId));
        iv.setVisibility(View.VISIBLE);

        //---------------------------------------------------------------------
        int delay = 1000*3;
        // Hides after three seconds. As with the other timers, a repeat call does not cancel an
        // earlier pending hide.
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
    private ImageView ivBBarCmdAnimation;
    public void showPtzCmdAnim()
    {
        ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);

        // Each step drops any pending copy of the same message before sending it, so a repeat call
        // restarts the sequence instead of queuing duplicates. Steps run 500 ms apart: message 1
        // at once, 2, 3 and 4 at 500, 1000 and 1500 ms, and message 0 last at 2000 ms.
        myHandler.obtainMessage(1);
        myHandler.removeMessages(1);
        myHandler.sendEmptyMessage(1);

        Message msg2 = myHandler.obtainMessage(2);
        myHandler.removeMessages(2);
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
    //----------------------------------
    private ImageView ivZoomMaxAnimation;
    /**
     * Centers the zoom-max animation on the hot point, offset by 30 scaled units instead of the 12
     * used for the hot-point marker. The steps below are a one-second sequence: message 1
     * immediately, 2 to 6 at one-second intervals, and message 0 last at six seconds.
     */
    public void showPtzZoomMaxAnim(boolean is2BPhone)
    {
        ivZoomMaxAnimation = (ImageView)findViewById(R.id.ivZoomMaxAnimation);

        int left = parent.HotPointX - sc(30);
        int top  = parent.HotPointY - sc(30);

        // On this layout the hot point's Y is shifted up by the live view's top edge before it is
        // used as a top margin.
        if (is2BPhone)
        {
            ImageView iv = (ImageView)findViewById(R.id.ivMyLiveView);
            top -= iv.getTop();
        }
        parent.setViewMargins(ivZoomMaxAnimation, left, top, 0, 0);

        zoomMaxHandler.obtainMessage(1);
        zoomMaxHandler.removeMessages(1);
        zoomMaxHandler.sendEmptyMessage(1);

        Message msg2 = zoomMaxHandler.obtainMessage(2);
        zoomMaxHandler.removeMessages(2);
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
        final ImageView iv = (isZoomIn ? (ImageView)findViewById(R.id.ivZoomInMore)
                                       : (ImageView)findViewById(R.id.ivZoomOutMore));
        iv.setVisibility(View.VISIBLE);

        //---------------------------------------------------------------------
        int delay = 1000*2;
        // Only the view for the chosen direction is shown and later hidden. The other one is left
        // as it is.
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
        final ImageView iv = ((ImageView)findViewById(R.id.ivQuickPtzTouchDown));
        iv.setVisibility(View.VISIBLE);

        // x and y are the touch point in the same coordinates used for margins. The 12-unit offset
        // places the wave around the finger.
        int left = x - sc(12);
        int top  = y - sc(12);

        parent.setViewMargins(iv, left, top, 0, 0);

        //---------------------------------------------------------------------
        Animation anim = AnimationUtils.loadAnimation(parent, R.anim.wave_touch_down);
        iv.startAnimation(anim);
    }
    //==========================================================
    private LinearLayout.LayoutParams BTN_LP;
    private LinearLayout.LayoutParams ARROW_UP;

    private LinearLayout.LayoutParams BOX_LP;
    private LinearLayout.LayoutParams DIVIDER_LP;

    //---------------------------------------------
    private LinearLayout.LayoutParams LAND_LIST_LP;
    private LinearLayout.LayoutParams ARROW_LP;
    private LinearLayout.LayoutParams DIVIDER_LP_H;
    //-----------------------------------------
    public LinearLayout GetPtzControlBtnView_h(int[] list)
    {
        // Builds a vertical column for landscape. Dividers go only between buttons, so n buttons
        // give n-1 dividers, and an empty list returns an empty column.
        LinearLayout llout = new LinearLayout(parent);
        llout.setOrientation(LinearLayout.VERTICAL);
        llout.setLayoutParams(LAND_LIST_LP);

        int n = list.length;
        for (int i=0 ; i<n ; i++)
        {
            if (i != 0)
               llout.addView(GenPtzDivider_h(), DIVIDER_LP_H);
            // Passing false selects the _w images and the 2000000 id offset.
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
        int n = list.length;
        List<View> bList = new ArrayList<View>();

        LinearLayout llout = new LinearLayout(parent);
        llout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i=0 ; i<6 ; i++)
        {
            if (i < n)
            {
                if (i != 0)
                    llout.addView(GenPtzDivider(), DIVIDER_LP);
                llout.addView(GenNewPtzButtonBox(list[i]), BOX_LP);
                if ((i == 5) && (n > 6))   //has next
                    llout.addView(GenPtzArrow(true), ARROW_LP);
            }
            else llout.addView(GenEmptyPtzButton(), BOX_LP);
        }
        bList.add(llout);

        // Each later page begins with a left arrow instead of a divider. It ends with a right
        // arrow only when another six-button block exists.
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
        ImageView iv = new ImageView(parent);
        iv.setBackgroundResource(R.drawable.live_menu_divider);
        return iv;
    }
    //--------------------------------------------------------------
    private ImageView GenPtzDivider_h()
    {
        ImageView iv = new ImageView(parent);
        iv.setBackgroundResource(R.drawable.live_divider_h);
        return iv;
    }
    //--------------------------------------------------------------
    private ImageView GenPtzArrow(boolean isRight)
    {
        ImageView iv = new ImageView(parent);
        iv.setBackgroundResource(isRight ? R.drawable.live_arrow_right
                                         : R.drawable.live_arrow_left);
        return iv;
    }
    //--------------------------------------------------------------
    private ImageButton GenEmptyPtzButton()
    {
        ImageButton ib = new ImageButton(parent);
        ib.setOnClickListener(clickButton);
        ib.setBackgroundColor(parent.getResources().getColor(android.R.color.transparent));
        // INVISIBLE rather than GONE, so the placeholder still takes its share of the row.
        ib.setVisibility(View.INVISIBLE);
        return ib;
    }
    //--------------------------------------------------------------
    private ImageView GenArrowUp(int resId)
    {
        ImageView iv = new ImageView(parent);
        // The arrow's id is the command code plus 100000, for example 2012 becomes 102012. It
        // starts GONE and takes no space until shown.
        iv.setId(resId + 100000);
        iv.setVisibility(View.GONE);

        iv.setImageResource(R.drawable.live_direction_down_b);
        return iv;
    }
    //--------------------------------------------------------------
    private ImageButton GenNewPtzButton(int resId, boolean isGroupA)
    {
        ImageButton ib = new ImageButton(parent);
        ib.setOnClickListener(clickButton);
        ib.setBackgroundColor(parent.getResources().getColor(android.R.color.transparent));

        // Group A buttons use the command code as their view id. Other buttons are offset by
        // 2000000, for example 2012 becomes 2002012, so both sets can exist at once with distinct
        // ids.
        if (isGroupA) ib.setId(resId);
        else ib.setId(resId + 2000000);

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
                // If the IR state cannot be read, the default group image stays.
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
                // While PTZ is on, the red swipe image is used for both groups.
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
                // EZumChNo indexes EZumShowOn and EZumRecover. Only the upper bound is checked, so
                // an index past the end falls back to the normal image.
                resImg = ((EZumChNo < parent.EZumShowOn.length) && (parent.EZumShowOn[EZumChNo])) ? R.drawable.ptz_ezum_show_b
                                                                                                   : (isGroupA ? R.drawable.ptz_ezum_show
                                                                                                               : R.drawable.ptz_ezum_show_w);
                break;

            case 2032:
                // Same image for both groups. Whether the button is enabled is decided after the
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
                // This case uses an _h image for non-group-A buttons, not a _w one.
                resImg = (isGroupA ? R.drawable.btn_risetch_security
                                   : R.drawable.btn_risetch_security_h);
                break;
        }

        // An unknown command code yields an invisible placeholder without an id, and the button
        // built above is discarded.
        if (resImg == 0)
            return GenEmptyPtzButton();

        ib.setImageResource(resImg);

        // Recover is enabled only when the flag for the current channel is set. A channel past the
        // array end leaves it disabled.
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
        RelativeLayout rLout = new RelativeLayout(parent);

        // Pairs a group A button with its hidden up-arrow in one box. The arrow is looked up by
        // its offset id.
        ImageButton ib = GenNewPtzButton(resId, true);
        rLout.addView(ib, BTN_LP);

        ImageView ivArrow = GenArrowUp(resId);
        rLout.addView(ivArrow, ARROW_UP);

        return rLout;
    }
    //==========================================================
    private int sc(int sz)
    {
        try
        {
            // Converts a size by the display scale and rounds to nearest. Example: scale 1.33
            // turns 12 into 15.96 + 0.5 = 16.46, giving 16. If scaling throws, the unscaled value
            // is returned.
            sz = (int)(sz * PelmetraLib.scale + 0.5f);
        }
        catch (Exception ignored) {  }
        return sz;
    }
    //--------------------------------------------------------------
    private  String getEZumBtnString(int cmd)
    {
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

    //--------------------------------------------------------------
    private LiveViewMobileUI parent;
    /**
     * Channel index into the EZum flag arrays. It starts at 1.
     */
    public  int EZumChNo = 1;
}

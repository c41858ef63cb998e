package push.lite.pelmetra.com;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sets up the live-view toolbar and its channel panels from the device flags in o. Most controls
 * come in pairs: a plain one and an _h twin, and both are wired the same way.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine
{
    public static int MAX_CH = 64;

    // for Live View Mobile UI
    private RelativeLayout rlPlayback, rlIVS, rlRuleEngine, rlLPR, rlFaceRecog, rlSettings;
    private ImageButton ibMultiCut, ibMultiCut_h;
    private ImageButton ibRecorder, ibRecorder_h;
    private ImageButton ibSingleCh, ibSingleCh_h;
    private ImageButton ibAudioCh, ibAudioCh_h;
    private ImageButton ibNvrMic, ibNvrMic_h;
    private ViewPager vpAudioCh;
    private ViewPager vpSingleCh, vpNvrMicrophone;
    private ImageView ivMicrophone, ivMicAnim;
    private List<View> lvAudioCh;
    private List<View> lvSingleCh;
    private ScrollView svAudioCh_h, svSingleCh_h, svNvrMicrophone_h;
    private boolean[] AudioChEnable;
    boolean[] SingleChEnable;
    private ImageView ivMultiCutArrow, ivSingleChArrow, ivAudioChArrow;
    String[] arrNvrMic;

    public LiveViewMobileUI_Lib mUILib;
    /**
     * Panel methods read the device flags at call time, so o must be filled in before any
     * set...Panel or set...Enable call.
     */
    public LiveOO o = new LiveOO();
    public boolean AudioOnEnable = false;

    private View.OnClickListener clickButton;
    private View.OnTouchListener touchMicrophone;

    public void setPlaybackEnable()
    {
        rlPlayback.setOnClickListener(clickButton);
        ImageView ivPlayback = (ImageView) findViewById( R.id.ivPlayback );
        ivPlayback.setBackgroundResource(R.drawable.live_playback);

        TextView tvPlayback = (TextView) findViewById(R.id.tvPlayback);
        tvPlayback.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setIvsEnable()
    {
        rlIVS.setOnClickListener(clickButton);
        ImageView rlIvs = (ImageView) findViewById( R.id.ivIVS );
        rlIvs.setBackgroundResource(R.drawable.live_ivs);

        TextView tvIvs = (TextView) findViewById(R.id.tvIVS);
        // When isIVSToStats is set, the same IVS button is labelled as statistics.
        if(o.isIVSToStats)
            tvIvs.setText(R.string.ivs_statistics);
        tvIvs.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setRuleEngineEnable()
    {
        rlRuleEngine.setOnClickListener(clickButton);
        ImageView rlRule = (ImageView) findViewById( R.id.ivRuleEngine );
        rlRule.setBackgroundResource(R.drawable.live_rule);

        TextView tvRule = (TextView) findViewById(R.id.tvRuleEngine);
        tvRule.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setLPREnable()
    {
        // The LPR slot takes the IVS slot's place. If the camera lacks LPR it is shown but left
        // unclickable and in its default style.
        rlIVS.setVisibility(View.GONE);
        rlLPR.setVisibility(View.VISIBLE);

        if(o.IsIpcamLPR)
        {
            rlLPR.setOnClickListener(clickButton);
            ImageView rlLpr = (ImageView) findViewById( R.id.ivLPR );
            rlLpr.setBackgroundResource(R.drawable.live_lpr);

            TextView tvRule = (TextView) findViewById(R.id.tvLPR);
            tvRule.setTextColor(getResources().getColor(R.color.header_bg));
        }
    }

    public void setFaceRecognEnable()
    {
        // Face recognition takes the rule engine slot's place. If it is unsupported, the slot is
        // shown but left inert.
        rlRuleEngine.setVisibility(View.GONE);
        rlFaceRecog.setVisibility(View.VISIBLE);

        if(o.IsIpcamFaceRecognition)
        {
            rlFaceRecog.setOnClickListener(clickButton);
            ImageView ivFaceRecog = (ImageView) findViewById( R.id.ivFaceRecog );
            ivFaceRecog.setBackgroundResource(R.drawable.live_face);

            TextView tvFaceRecog = (TextView) findViewById(R.id.tvFaceRecog);
            tvFaceRecog.setTextColor(getResources().getColor(R.color.header_bg));
        }
    }

    public void setSettingsEnable()
    {
        rlSettings.setOnClickListener(clickButton);
        ImageView ivSettings = (ImageView) findViewById( R.id.ivSettings );
        ivSettings.setBackgroundResource(R.drawable.live_setting);

        TextView tvSettings = (TextView) findViewById(R.id.tvSettings);
        tvSettings.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setLiveRecordEnable()
    {
        ibRecorder.setOnClickListener(clickButton);
        ibRecorder_h.setOnClickListener(clickButton);
        ibRecorder.setImageResource(R.drawable.live_record);
        ibRecorder_h.setImageResource(R.drawable.live_record);

    }
    /**
     * Changes only the icon and enabled state. The click listeners come from the no-argument
     * overload, and a disabled button ignores clicks even with a listener attached.
     */
    public void setLiveRecordEnable(boolean enable)
    {
        if(enable)
        {
            ibRecorder.setImageResource(R.drawable.live_record);
            ibRecorder_h.setImageResource(R.drawable.live_record);
        }
        else
        {
            ibRecorder.setImageResource(R.drawable.live_record_d);
            ibRecorder_h.setImageResource(R.drawable.live_record_d);
        }
        ibRecorder.setEnabled(enable);
        ibRecorder_h.setEnabled(enable);
    }

    public void setMultiCutPanel()
    {
        // Multi Cut
        ivMultiCutArrow = (ImageView) findViewById(R.id.ivMultiCutArrow);
        ibMultiCut = (ImageButton) findViewById(R.id.ibMultiCut);
        ibMultiCut.setImageResource(R.drawable.live_cut);
        ibMultiCut.setOnClickListener(clickButton);

        ibMultiCut_h = (ImageButton) findViewById(R.id.ibMultiCut_h);
        ibMultiCut_h.setImageResource(R.drawable.live_cut);
        ibMultiCut_h.setOnClickListener(clickButton);

        ImageButton ibMultiCut2 = (ImageButton) findViewById(R.id.ibMultiCut4Ch);
        ibMultiCut2.setOnClickListener(clickButton);

        ImageButton ibMultiCut2_h = (ImageButton) findViewById(R.id.ibMultiCut4Ch_h);
        ibMultiCut2_h.setOnClickListener(clickButton);

        // 2channels indep
        if(o.VideoChNum == 2 && o.IsIndep)
        {
            ibMultiCut2.setVisibility(View.GONE);
            ibMultiCut2_h.setVisibility(View.GONE);

            ImageButton ibMultiCut2ch_2ch = (ImageButton) findViewById(R.id.ibMultiCut2Ch);
            ibMultiCut2ch_2ch.setVisibility(View.VISIBLE);
            ibMultiCut2ch_2ch.setOnClickListener(clickButton);

            ImageButton ibMultiCut2ch_h_2ch = (ImageButton) findViewById(R.id.ibMultiCut2Ch_h);
            ibMultiCut2ch_h_2ch.setVisibility(View.VISIBLE);
            ibMultiCut2ch_h_2ch.setOnClickListener(clickButton);
        }
        // 6ch indep
        if(o.VideoChNum >= 6 && o.IsIndep)
        {
            ImageButton ibMultiCut6ch = (ImageButton) findViewById(R.id.ibMultiCut6Ch);
            ImageButton ibMultiCut6ch_h = (ImageButton) findViewById(R.id.ibMultiCut6Ch_h);

            ibMultiCut6ch.setImageResource(R.drawable.live_6ch);
            ibMultiCut6ch.setOnClickListener(clickButton);

            ibMultiCut6ch_h.setImageResource(R.drawable.live_6ch2_w);
            ibMultiCut6ch_h.setOnClickListener(clickButton);
        }

        // 9ch
        if(o.VideoChNum >= 8)
        {
            ImageButton ibMultiCut9ch = (ImageButton) findViewById(R.id.ibMultiCut9Ch);
            ibMultiCut9ch.setImageResource(R.drawable.live_9ch);
            ibMultiCut9ch.setOnClickListener(clickButton);

            ImageButton ibMultiCut9ch_h = (ImageButton) findViewById(R.id.ibMultiCut9Ch_h);
            ibMultiCut9ch_h.setImageResource(R.drawable.live_9ch_w);
            ibMultiCut9ch_h.setOnClickListener(clickButton);
        }

        // 16ch
        if(o.VideoChNum >= 16)
        {
            ImageButton ibMultiCut16ch = (ImageButton) findViewById(R.id.ibMultiCut16Ch);
            ibMultiCut16ch.setImageResource(R.drawable.live_16ch);
            ibMultiCut16ch.setOnClickListener(clickButton);

            ImageButton ibMultiCut16ch_h = (ImageButton) findViewById(R.id.ibMultiCut16Ch_h);
            ibMultiCut16ch_h.setImageResource(R.drawable.live_16ch_w);
            ibMultiCut16ch_h.setOnClickListener(clickButton);

            // 12ch button, super DVR only
            if(o.IsSuperDvr)
            {
                ImageButton ibMultiCut64ch = (ImageButton) findViewById(R.id.ibMultiCut12Ch);
                ibMultiCut64ch.setOnClickListener(clickButton);
                ibMultiCut64ch.setVisibility(View.VISIBLE);
                findViewById(R.id.ivMultiCut12ChDivider).setVisibility(View.VISIBLE);

                ImageButton ibMultiCut64ch_h = (ImageButton) findViewById(R.id.ibMultiCut12Ch_h);
                ibMultiCut64ch_h.setOnClickListener(clickButton);
                ibMultiCut64ch_h.setVisibility(View.VISIBLE);
                findViewById(R.id.ivMultiCut12ChDivider_h).setVisibility(View.VISIBLE);
            }
        }

        // Full-sequence buttons are shown for independent devices, except NVR boxes.
        if(o.IsIndep && !o.IsNvrBox)
        {
            ImageButton ibFull = (ImageButton) findViewById(R.id.ibFullSequence);
            ibFull.setVisibility(View.VISIBLE);
            ibFull.setOnClickListener(clickButton);

            ImageButton ibFull_h = (ImageButton) findViewById(R.id.ibFullSequence_h);
            ibFull_h.setVisibility(View.VISIBLE);

            ibFull_h.setOnClickListener(clickButton);
        }

        if(o.IsNvrBox)
        {
            boolean superFlag = o.SuperFlag;
        }

    }
    /**
     * Builds the NVR microphone panel on the single-channel button, pager and scroll view, so it
     * replaces the single-channel panel on screen.
     */
    public void setNvrMicrophonePanel()
    {
        // NVR microphone (reuses the single channel views)
        ibNvrMic = (ImageButton) findViewById(R.id.ibSingleCh);
        // Returning here also skips allocating SingleChEnable below, so a later setSingleChPanel
        // call would fail on a null array.
        if(ibNvrMic==null)
            return;
        ibNvrMic.setImageResource(R.drawable.live_nvr_microphone_w);
        ibNvrMic.setOnClickListener(clickButton);


        ibNvrMic_h = (ImageButton) findViewById(R.id.ibSingleCh_h);
        ibNvrMic_h.setImageResource(R.drawable.live_nvr_microphone_w);
        ibNvrMic_h.setOnClickListener(clickButton);

        // SingleChEnable is only allocated here, with MAX_CH+1 slots (65 while MAX_CH is 64), so
        // indices 0 through MAX_CH are valid. setSingleChPanel fills this array without allocating
        // it, so this method must run before that one.
        SingleChEnable = new boolean[MAX_CH+1]; Arrays.fill(SingleChEnable, true);
        ivMicrophone = (ImageView) findViewById(R.id.ivMicrophone);
        ivMicrophone.setOnTouchListener(touchMicrophone);
        setViewMargins(ivMicrophone, 0, 0, 0, sc(64));
        ivMicAnim = (ImageView) findViewById(R.id.ivMicAnim);
        setViewMargins(ivMicAnim, 0, 0, 0, sc(-52));
        // The number of comma-separated entries sets how many pages are built below.
        arrNvrMic = o.AudioOutChannelList.split(",");
        vpNvrMicrophone = (ViewPager) findViewById(R.id.vpSingleCh);
        ivSingleChArrow = (ImageView) findViewById(R.id.ivSingleChArrow);
        LayoutInflater mInflater = getLayoutInflater();
        final LayoutInflater mi = LayoutInflater.from(this);

        lvSingleCh = new ArrayList<View>();
        lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page1, null));
        // One page holds six microphone entries, so each threshold adds the next page. For
        // example, 13 entries give three pages. The list stops at eleven pages, so entries past
        // the 66th get no page. split drops trailing empty strings, and an empty list string still
        // yields one element, so page 1 always exists.
        if(arrNvrMic.length>6)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page2, null));
        if(arrNvrMic.length>12)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page3, null));
        if(arrNvrMic.length>18)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page4, null));
        if(arrNvrMic.length>24)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page5, null));
        if(arrNvrMic.length>30)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page6, null));
        if(arrNvrMic.length>36)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page7, null));
        if(arrNvrMic.length>42)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page8, null));
        if(arrNvrMic.length>48)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page9, null));
        if(arrNvrMic.length>54)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page10, null));
        if(arrNvrMic.length>60)
            lvSingleCh.add(mi.inflate(R.layout.live_view_nvr_mic_ch_page11, null));
        // The adapter reads the lvSingleCh field on each call rather than capturing this list.
        // setSingleChPanel replaces that field and shares the same pager view, so whichever panel
        // method runs last decides which pages both adapters serve.
        PagerAdapter mAdapter2 = new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return lvSingleCh.size();
            }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1)
            {
                return arg0 == arg1;
            }
            // Pages are inflated once and kept in the list. Removing one from the container lets
            // it be added back later without inflating it again.
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object)
            {
                ((ViewPager) container).removeView(lvSingleCh.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                ((ViewPager) container).addView(lvSingleCh.get(position));
                return lvSingleCh.get(position);
            }
        };
        vpNvrMicrophone.setAdapter(mAdapter2);
        vpNvrMicrophone.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            // Scroll state changes several times per swipe (dragging, settling, idle), so the
            // button refresh must give the same result when repeated.
            @Override
            public void onPageScrollStateChanged(int arg0) {
                mUILib.displayNvrMicrophoneButtons();
            }
        });
        // Always starts on the first page, even when the adapter was replaced.
        vpNvrMicrophone.setCurrentItem(0);


        // NVR microphone -- Horizontal
        svNvrMicrophone_h = (ScrollView) findViewById(R.id.svSingleCh_h);
        // A ScrollView accepts only one direct child. Clearing it first lets this method run again
        // without addView throwing.
        svNvrMicrophone_h.removeAllViews();
        View page = mi.inflate(R.layout.live_view_nvr_mic_ch_h, null);
        svNvrMicrophone_h.addView(page);

    }

    public void setSingleChPanel()
    {
        // Single Channel
        ibSingleCh = (ImageButton) findViewById(R.id.ibSingleCh);
        ibSingleCh.setImageResource(R.drawable.live_ch);
        ibSingleCh.setOnClickListener(clickButton);


        ibSingleCh_h = (ImageButton) findViewById(R.id.ibSingleCh_h);
        ibSingleCh_h.setImageResource(R.drawable.live_ch);
        ibSingleCh_h.setOnClickListener(clickButton);

        // Requires SingleChEnable to be allocated already; this only resets every entry to
        // enabled.
        Arrays.fill(SingleChEnable, true);

        vpSingleCh = (ViewPager) findViewById(R.id.vpSingleCh);
        ivSingleChArrow = (ImageView) findViewById(R.id.ivSingleChArrow);
        LayoutInflater mInflater = getLayoutInflater();
        final LayoutInflater mi = LayoutInflater.from(this);

        lvSingleCh = new ArrayList<View>();
        lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page1, null));
        // Six channels per page. For example, VideoChNum 10 gives two pages. Without IsSuperDvr
        // there are never more than three pages, whatever the channel count.
        if(o.VideoChNum>6)
            lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page2, null));
        if(o.VideoChNum>12)
            lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page3, null));

        // A super DVR always gets pages 4 to 6. After that, each extra page needs VideoChNum past
        // the next multiple of six.
        if(o.IsSuperDvr) {
            lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page4, null));
            lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page5, null));
            lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page6, null));
            if(o.VideoChNum>36)
                lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page7, null));
            if(o.VideoChNum>42)
                lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page8, null));
            if(o.VideoChNum>48)
                lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page9, null));
            if(o.VideoChNum>54)
                lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page10, null));
            if(o.VideoChNum>60)
                lvSingleCh.add(mi.inflate(R.layout.live_view_single_ch_page11, null));
        }

        PagerAdapter mAdapter2 = new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return lvSingleCh.size();
            }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1)
            {
                return arg0 == arg1;
            }
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object)
            {
                ((ViewPager) container).removeView(lvSingleCh.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                ((ViewPager) container).addView(lvSingleCh.get(position));
                return lvSingleCh.get(position);
            }
        };
        vpSingleCh.setAdapter(mAdapter2);
        vpSingleCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            // Runs on every scroll state change, not just when a page is chosen, so
            // checkSingleChButtons runs more than once per swipe.
            @Override
            public void onPageScrollStateChanged(int arg0) {
                checkSingleChButtons();
            }
        });
        vpSingleCh.setCurrentItem(0);


        // Single Channel -- Horizontal
        svSingleCh_h = (ScrollView) findViewById(R.id.svSingleCh_h);
        // Same single-child rule. svSingleCh_h is the same view the NVR microphone panel fills, so
        // this replaces that content.
        svSingleCh_h.removeAllViews();
        View page = mi.inflate(R.layout.live_view_single_ch_h, null);
        svSingleCh_h.addView(page);

    }

    public void setAudioChPanel()
    {
        // Audio Channel
        ibAudioCh = (ImageButton) findViewById(R.id.ibAudioCh);
        ibAudioCh.setImageResource(R.drawable.live_audio);
        ibAudioCh.setOnClickListener(clickButton);


        ibAudioCh_h = (ImageButton) findViewById(R.id.ibAudioCh_h);
        ibAudioCh_h.setImageResource(R.drawable.live_audio);
        ibAudioCh_h.setOnClickListener(clickButton);

        // Every audio channel starts enabled. The array must already be allocated elsewhere.
        Arrays.fill(AudioChEnable, true);
        AudioOnEnable = true;
        updateAudioPanelChannelButton(false);
        vpAudioCh = (ViewPager) findViewById(R.id.vpAudioCh);
        ivAudioChArrow = (ImageView) findViewById(R.id.ivAudioChArrow);
        LayoutInflater mInflater = getLayoutInflater();
        final LayoutInflater mi = LayoutInflater.from(this);

        lvAudioCh = new ArrayList<View>();
        lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page1, null));
        // The audio thresholds are one lower than the video ones. For example, AudioChNum 6
        // already gives two pages.
        if(o.AudioChNum>5)
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page2, null));
        if(o.AudioChNum>11)
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page3, null));

        // A super DVR always gets audio pages 4 to 7. Pages 8 to 11 are keyed to VideoChNum, not
        // AudioChNum.
        if(o.IsSuperDvr) {
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page4, null));
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page5, null));
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page6, null));
            lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page7, null));
            if(o.VideoChNum>41)
                lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page8, null));
            if(o.VideoChNum>47)
                lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page9, null));
            if(o.VideoChNum>53)
                lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page10, null));
            if(o.VideoChNum>59)
                lvAudioCh.add(mi.inflate(R.layout.live_view_audio_ch_page11, null));
        }

        PagerAdapter mAdapter2 = new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return lvAudioCh.size();
            }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1)
            {
                return arg0 == arg1;
            }
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object)
            {
                ((ViewPager) container).removeView(lvAudioCh.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                ((ViewPager) container).addView(lvAudioCh.get(position));
                return lvAudioCh.get(position);
            }
        };
        vpAudioCh.setAdapter(mAdapter2);
        vpAudioCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
                mUILib.displayAudioChButtons();
                displayAudioChButtonsEnable();
            }
        });
        vpAudioCh.setCurrentItem(0);


        // Audio Channel -- Horizontal
        try {
            svAudioCh_h = (ScrollView) findViewById(R.id.svAudioCh_h);
            svAudioCh_h.removeAllViews();
            View page = mi.inflate(R.layout.live_view_audio_ch_h, null);
            svAudioCh_h.addView(page);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void setAudioChEnable(int no, boolean enable)
    {
        // No range check. no must be between 0 and the length AudioChEnable was given, or this
        // throws.
        AudioChEnable[no] = enable;
    }

}

package push.lite.pelmetra.com;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.pelmetra.widget.KScrollView;
import java.util.List;

/**
 * Live view screen for several devices. Each panel has a portrait view and a landscape view (the
 * "_h" fields) that share one show flag, and only the one matching bPortrait is ever made visible.
 */
public class LiveViewMultiDevUI extends Activity implements TypeDefine {
    public boolean[] EZumShowOn;
    private int[] PtzBtnArr;
    public Callback cb;
    private ImageButton ibAudioCh;
    private ImageButton ibAudioCh_h;
    private ImageButton ibMultiCut;
    private ImageButton ibMultiCut_h;
    private ImageButton ibPtzControl;
    private ImageButton ibPtzControl_h;
    private ImageView ivAudioChArrow;
    private ImageView ivMultiCutArrow;
    private ImageView ivPtzControlArrow;
    private ImageView ivQuickPTZ;
    private LinearLayout llIPCamAudio;
    private LinearLayout llIPCamAudio_h;
    private LinearLayout llMultiCut;
    private LinearLayout llMultiCut_h;
    public LiveViewMultiDevUI_Lib mUILib;
    private RelativeLayout rlPtzSetupBar;
    private ScrollView svAudioCh_h;
    private KScrollView svPtzControl_h;
    private ViewPager vpAudioCh;
    private ViewPager vpPtzControl;
    public int ChildNo = 1;
    public int M_SINGLE_CH = 0;
    public int deviceId;
    public LiveOO o;
    public boolean bPortrait;
    public boolean PtzOn;
    public boolean NvrPtzSwipeForDPTZ;
    public boolean[] AudioChEnable;
    public boolean AudioOnEnable;
    public boolean IPCamAudioOpen;
    public int AudioOnChannel;
    public boolean MultiCutShowFlag;
    public boolean AudioChShowFlag;
    public boolean PtzControlShowFlag;
    public boolean PtzSetupShowFlag;
    private int PtzBtnKey;
    private SeekBar.OnSeekBarChangeListener changeSeekBBar;
    private View.OnTouchListener touchPtzZoomInButton;
    private View.OnTouchListener touchPtzZoomOutButton;
    private View.OnTouchListener touchPtzCommandButton;

    private void showAudioChPanel() {
        vpAudioCh.setVisibility(bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
        ivAudioChArrow.setVisibility(bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
        ibAudioCh.setImageResource(bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);

        svAudioCh_h.setVisibility(!bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
        ibAudioCh_h.setImageResource(!bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);

        mUILib.displayAudioChButtons();
        displayAudioChButtonsEnable();

        // Both audio panel kinds are driven by AudioChShowFlag, so the IPCam audio panel is hidden
        // while the channel panel is in use.
        if (llIPCamAudio != null) {
            llIPCamAudio.setVisibility(View.GONE);
        }
        if (llIPCamAudio_h != null) {
            llIPCamAudio_h.setVisibility(View.GONE);
        }
    }

    public void displayAudioChButtonsEnable() {
        ImageButton btnAudioOn = (ImageButton) findViewById(R.id.ibAudioOn);
        if (btnAudioOn != null) {
            btnAudioOn.setImageResource(AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on);
        }
        ImageButton btnAudioOn_h = (ImageButton) findViewById(R.id.ibAudioOn_h);
        if (btnAudioOn_h != null) {
            // The landscape button uses a different drawable pair from the portrait one: "_w" when
            // disabled, "_b" when enabled.
            btnAudioOn_h.setImageResource(!AudioOnEnable ? R.drawable.live_audio_on_w : R.drawable.live_audio_on_b);
        }

        /* Update audio channel button enable state and drawable */
        for (int i = 1; i <= ChildNo; i++) {
            /* Channel button with icon: enable state, pressed state and drawable */
            ImageButton btnTheModifyByID = (ImageButton) findViewById(mUILib.getChannelResId(false, i, true));
            if (btnTheModifyByID != null) {
                int resourceID = 0;
                // AudioChEnable is read at indexes 1 to ChildNo inclusive, so it needs at least
                // ChildNo + 1 entries; index 0 is never read here.
                btnTheModifyByID.setEnabled(AudioOnEnable && AudioChEnable[i]);
                // isEnabled() is read back straight after setEnabled(), so it equals AudioOnEnable
                // && AudioChEnable[i]. A disabled channel takes the "_g" drawable, whatever
                // AudioOnChannel says.
                if (btnTheModifyByID.isEnabled()) {
                    /* The channel that currently has audio on is shown pressed */
                    if (i == AudioOnChannel) {
                        btnTheModifyByID.setPressed(true);
                        // The drawable name is built from the channel number, e.g. channel 3 gives
                        // "live_voice3_b". getIdentifier returns 0 when no drawable has that name.
                        resourceID = getResources().getIdentifier("live_voice"
                                + i + "_b", "drawable", getPackageName());
                    } else {
                        resourceID = getResources().getIdentifier("live_voice"
                                + i, "drawable", getPackageName());
                    }
                } else {
                    resourceID = getResources().getIdentifier("live_voice" + i
                            + "_g", "drawable", getPackageName());
                }
                btnTheModifyByID.setImageResource(resourceID);
            }
            /* Other channel button: pressed and enable state only */
            ImageButton btnTheNonModifyByID = (ImageButton) findViewById(mUILib.getChannelResId(false, i, false));
            if (btnTheNonModifyByID != null) {
                btnTheNonModifyByID.setPressed((AudioOnChannel==i)?true:false);
                btnTheNonModifyByID.setEnabled(AudioOnEnable && AudioChEnable[i]);
            }
        }
    }

    private void showPtzControlAnim() {
        // The animation is picked from the current flag: fade in while the panel is hidden. Only
        // the landscape branch flips the flag here.
        int nAnimation = !PtzControlShowFlag ? R.anim.fadein : R.anim.fadeout;

        if (bPortrait) {
            startAnimationBC(5, nAnimation, vpPtzControl, ivPtzControlArrow, 0);
        } else {
            PtzControlShowFlag = !PtzControlShowFlag;
            showPtzControlPanel();
        }
    }

    private void showPtzControlPanel() {
        LOG(LL.V, "showPtzControlPanel() bPortrait=" + bPortrait);

        vpPtzControl.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
		ivPtzControlArrow.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
        ibPtzControl.setImageResource(bPortrait && PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);

        ibPtzControl_h.setImageResource(!bPortrait && PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);
        svPtzControl_h.setVisibility(!bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);

        // Closing the control panel also closes any open setup bar. INVISIBLE keeps the bar's
        // layout space.
        if (!PtzControlShowFlag && PtzSetupShowFlag) {
            PtzSetupShowFlag = false;
            rlPtzSetupBar.setVisibility(View.INVISIBLE);
        }

        /* Hide the Quick PTZ overlay */
        if (o.myQuickPtzOn) {   // QuickPTZ On
            o.myQuickPtzOn = false;
            ivQuickPTZ.setVisibility(View.GONE);
        }
        
        // The panel is rebuilt first because the findViewById lookups below only find buttons that
        // are already in the view hierarchy.
        initPtzControlPanel();
        updatePtzButtons();

        // When the panel opens and button 2028 is present, its setup panel (the stream type panel)
        // opens automatically.
        if(PtzControlShowFlag ){
            if((ImageButton) findViewById(2028) != null) {
                PtzSetupShowFlag = true;
                showPtzSetupPanel(2028);
            }
        }else{

            if(PtzOn)
               SetPtzSwipe(true);
        }

        /* Check PTZ button for change OnTouch event */
        if (o.IsSupportPTZCgi) {
            ImageButton btnTheTarget;
            /* Zoom in button */
            btnTheTarget = (ImageButton)findViewById(2011);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzZoomInButton);
            }
            /* Zoom out button */
            btnTheTarget = (ImageButton) findViewById(2010);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzZoomOutButton);
            }
        }
        else if (o.isPelmetraLiteIPCFlag) {
            ImageButton btnTheTarget;
            /* Zoom in button */
            btnTheTarget = (ImageButton)findViewById(2011);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            /* Zoom out button */
            btnTheTarget = (ImageButton) findViewById(2010);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton)findViewById(2015);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton) findViewById(2016);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton)findViewById(2017);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton) findViewById(2018);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }

            /* Same buttons in the landscape layout (id offset 2000000) */
            btnTheTarget = (ImageButton)findViewById(2002011);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton) findViewById(2002010);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton)findViewById(2002015);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton) findViewById(2002016);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton)findViewById(2002017);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton) findViewById(2002018);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
        }
    }

    private void updatePtzButtons() {
        showDPTZ_Btns();

        if(NvrPtzSwipeForDPTZ)
            SetPtzSwipe(o.myPtzDPTZOn);
        if (o.IsSupportFrameRateControl) {
            showFrameRateBtn();
        }

    }

    /* Build the PTZ control buttons for the current orientation */
    private void initPtzControlPanel() {
        /* Clean PTZ list */
        vpPtzControl.removeAllViews();
        // The pager has already been emptied even when nothing is rebuilt below, so a closed panel
        // leaves it with no pages.
        LOG(LL.V, "initPtzControlPanel() bPortrait=" + bPortrait);

        /* Check PTZ control is show in UI or not  */
        if (PtzControlShowFlag && (PtzBtnArr != null) && (PtzBtnArr.length >= 1)) {
            /* Leave out the EZum buttons while EZum is hidden for the single channel */
            mUILib.EZumChNo = getChannelNo(deviceId);
            // Reached only while the panel is shown and PtzBtnArr holds at least one id.
            int[] theUsefulPTZ = null;
            // EZum ids 2032 to 2038 are dropped only when M_SINGLE_CH is nonzero and EZum is
            // hidden for that channel. For example, [2010, 2033, 2011] becomes [2010, 2011]. The
            // result can be empty.
            if ((M_SINGLE_CH != 0) && (EZumShowOn[M_SINGLE_CH] == false) ) {
                /* EZum button is in gone state now */

                /* Collect the non-EZum buttons */
                int nCounter = 0;
                // Sized to the full array as an upper bound, then trimmed to nCounter by the copy
                // below.
                int[] tmpPTZ = new int[PtzBtnArr.length];
                for(int i=0; i<PtzBtnArr.length; i++) {
                    if((PtzBtnArr[i] < 2032) || (PtzBtnArr[i] > 2038)) {
                        tmpPTZ[nCounter++] = PtzBtnArr[i];
                    }
                }
                /* Copy array */
                theUsefulPTZ = new int[nCounter];
                System.arraycopy(tmpPTZ, 0, theUsefulPTZ, 0, nCounter);
            } else {
                /* EZum button is in show state now */

                /* Copy origin PTZ array */
                theUsefulPTZ = new int[PtzBtnArr.length];
                // A copy is passed on, so PtzBtnArr itself is never changed here.
                System.arraycopy(PtzBtnArr, 0, theUsefulPTZ, 0, PtzBtnArr.length);
            }

            /* Update PTZ button(s) */
            if (!bPortrait) {   // Landscape layout
                svPtzControl_h.removeAllViews();
                // The landscape content is replaced as a whole and scrolled back to the top.
                svPtzControl_h.addView(mUILib.GetPtzControlBtnView_h(theUsefulPTZ));
                svPtzControl_h.scrollTo(0, 0);
            } else {  // Portrait layout
                final List<View> lvPtzControl = mUILib.GetPtzControlBtnListView(theUsefulPTZ);
                PagerAdapter pageAdapter = new PagerAdapter() {

                    @Override
                    public boolean isViewFromObject(View v, Object o) {
                        // Identity works because instantiateItem returns the page view itself.
                        return v == o;
                    }

                    @Override
                    public int getCount() {
                        return lvPtzControl.size();
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        ((ViewPager) container).removeView(lvPtzControl.get(position));
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        ((ViewPager) container).addView(lvPtzControl.get(position));
                        return lvPtzControl.get(position);
                    }

                };
                vpPtzControl.setAdapter(pageAdapter);
                vpPtzControl.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    public void onPageScrollStateChanged(int state) {
                        // Any change in scroll state closes an open setup bar.
                        checkPtzControlButtons();
                    }

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    public void onPageSelected(int position) {

                    }
                });
                /* Default show first page */
                vpPtzControl.setCurrentItem(0); 
            }
        } else {
            // Also logged when the panel is simply hidden, not only when PtzBtnArr is null.
            LOG(LL.W, "PtzBtnArr null return!!!");
        }
    }

    /**
     * Handles a tap on a PTZ button id. Action keys send a command or call a setter; any other key
     * toggles the setup bar for that key.
     */
    public void showPtzSetupAnim(int nKey) {
        // PtzBtnKey is 0 when no setup bar is open (see showPtzSetupPanel). A bar opened by
        // another key is closed before the new key is handled.
        if (PtzBtnKey > 0 && PtzBtnKey != nKey && PtzSetupShowFlag) {
            // Another PTZ button was selected: close the open setup panel first
            PtzSetupShowFlag = false;
            showPtzSetupPanel(PtzBtnKey);
        }

        switch (nKey) {
            case 2010:
                if (o.IsSupportPTZCgi == false) {
                    cb.clickSetPtzCommand(1);
                }
                break;
            case 2011:
                if (o.IsSupportPTZCgi == false) {
                    cb.clickSetPtzCommand(0);
                }
                break;

            case 2030:
                SetFrameRateControl();
                break;
            case 2022:
                SetRecord();
                break;

            case 2013:
                cb.clickSetPtzCommand(29);
                break;
            case 2007:
                cb.clickSetPtzCommand(31);
                break;
            case 2008:
                // This key also turns DPTZ off after sending its command.
                cb.clickSetPtzCommand(30);
                setDPTZ_OFF();
                break;

            case 2017:
                cb.clickSetPtzCommand(2);
                break;
            case 2018:
                cb.clickSetPtzCommand(3);
                break;
            case 2026:
                SetPtzSwipe(true);
                break;
            case 2027:
                SetQuickPTZ();
                break;

            case 2009:
                SetDPTZ();
                break;
            case 2006:
                cb.clickSetPtzCommand(4);
                break;
            case 2020:
                SetEPTZ();
                break;

            case 2029:
                SetFocusZone();
                break;

            case 2016:
                cb.clickSetPtzCommand(32);
                break;
            case 2015:
                cb.clickSetPtzCommand(33);
                break;

            case 2014:
                cb.clickSetFaceDetect();
                break;
            case 2025:
                cb.clickSetPtzCommand(34);
                break;

            case 1999:
                SetFaceRecognition();
                break;

            case 2031:
                ShowEZumPtzBtns();
                break;
            case 2032:
                dialogRecoverEZum();
                break;

            default:
                // 2019 and 2004 act directly only under these conditions. Otherwise they open the
                // setup bar, whose content is then the alarm-out duration panel or the IR
                // intensity panel.
                if ((nKey == 2019) && (o.IsIPCam || o.IsGoNvr)) {
                    SetAlarmOut();
                } else if ((nKey == 2004) && (o.myIRIntensity == false)) {
                    SetIRControl();
                } else {
                    // Portrait animates the bar; landscape flips the flag and redraws with no
                    // animation. The animation is picked from the state before the toggle.
                    if (bPortrait) {
                        LOG(LL.V, "showPtzSetupAnim(" + nKey + ")");
                        int nAnimation = !PtzSetupShowFlag ? R.anim.fadein : R.anim.fadeout;
                        startAnimationBC(6, nAnimation, rlPtzSetupBar, null, nKey);
                    } else {   // Landscape
                        PtzSetupShowFlag = !PtzSetupShowFlag;
                        showPtzSetupPanel(nKey);
                    }
                }
                break;
        }
    }

    /**
     * PtzSetupShowFlag must be set before the call; the bar's visibility and PtzBtnKey follow it.
     */
    private void showPtzSetupPanel(int nKey) {

        LOG(LL.V, "showPtzSetupPanel = " + nKey + "  flag=" + PtzSetupShowFlag);
        rlPtzSetupBar.setVisibility(PtzSetupShowFlag ? View.VISIBLE : View.INVISIBLE);

        int nBarDefault = 0;
        if (bPortrait) {    // Portrait
            // In portrait only the EZum keys use the bar background; landscape always uses it.
            if ((nKey >= 2033) && (nKey <= 2038)) {
                nBarDefault = 1;
            }
        } else {    // Landscape
            nBarDefault = 1;
        }
        /* Set default background */
        if (nBarDefault == 1) {
            rlPtzSetupBar.setBackgroundColor(getResources().getColor(R.color.live_bar_h_bg));
        } else {
            rlPtzSetupBar.setBackgroundColor(getResources().getColor(R.color.live_tail_bg));
        }
        // Records which key owns the open bar, or 0 once it is closed.
        PtzBtnKey = PtzSetupShowFlag ? nKey : 0;    // Check/Uncheck
        showPtzSetupButtons(nKey);
    }

    private void checkPtzControlButtons() {
        if (PtzBtnKey > 0 && PtzSetupShowFlag) {
            // Page scrolled while a setup panel is open: close it
            PtzSetupShowFlag = false;
            showPtzSetupPanel(PtzBtnKey);
        }
    }

    private void showPtzSetupButtons(int nKey) {
        final int nLen = 150;
        final int nPaddingBottom = 60;
        // Landscape buttons use the portrait id plus 2000000, e.g. key 2012 becomes 2002012. A key
        // with no button in the current layout returns early, after showPtzSetupPanel has already
        // set the bar's visibility and PtzBtnKey.
        ImageButton btn = (ImageButton) findViewById(bPortrait ? nKey : 2000000 + nKey);
        if (btn == null) {
            LOG(LL.W, "showPtzSetupButtons(" + nKey + ") but button is null!!!");
            return;
        }

        LOG(LL.V, "showPtzSetupButtons...");
        if (bPortrait) {    // Portrait
            setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
        } else {    // Landscape
            // EZum setup keys 2033 to 2038 get fixed margins. Other keys align the bar with the
            // button's vertical position on screen.
            if((nKey >= 2033) && (nKey <= 2038)) {
                setViewMargins(rlPtzSetupBar, sc(nLen), 0, sc(nPaddingBottom), 0);
            } else {
                int[] location = new int[2];
                btn.getLocationOnScreen(location);
                if (nKey == 2012) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int nTop;
                    nTop = location[1];
                    // Keeps the preset bar on screen. For example, heightPixels 1080 with the
                    // button at y 900 gives a top of 830. Unlike nLen and nPaddingBottom, the 250
                    // is not passed through sc().
                    if (((nTop + 250) > dm.heightPixels)) { // keep the preset bar inside the screen
                        nTop = dm.heightPixels - 250;
                    }
                    setViewMargins(rlPtzSetupBar, sc(nLen), nTop, sc(nPaddingBottom), 0);
                } else {
                    setViewMargins(rlPtzSetupBar, sc(nLen), location[1], sc(nPaddingBottom), 0);
                }
            }
        }

        switch (nKey) {
            case 2004:
                showIRIntensityPanel();
                break;
            case 3001:
                showAlarmOutControlPanel();
                break;
            case 2005:
                showLEDLevelPanel();
                break;
            case 2023:
                showShutterLevelPanel();
                break;
            case 2019:
                showAlarmOutDurationPanel();
                break;
            case 2028:
                showStreamTypePanel();
                break;
            case 2024:
                showHaPanel();
                break;
            case 2012:
                showPresetPanel();
                break;

            case 2033:
            case 2034:
            case 2035:
            case 2036:
            case 2037:
            case 2038:
                showEZumSetupPanel(nKey);
                break;

            default:
                break;
        }
    }

    /**
     * LED level
     */
    private void showLEDLevelPanel(){
        // Passing 0 clears the setup panel when the bar closes.
        if (PtzSetupShowFlag) {
            checkPtzSetupPanel(2005);
            updateLEDLevelBtn();
        } else {
            checkPtzSetupPanel(0);
        }
    }

    private void updateLEDLevelBtn() {

        SeekBar ledLevelSeekBar = (SeekBar) findViewById(R.id.sbBbarLED);
        // The listener is attached each time the panel opens. The level is requested through cb,
        // and updateLEDLevelProgress applies the reply.
        ledLevelSeekBar.setOnSeekBarChangeListener(changeSeekBBar);
        cb.getLEDLevel();
    }

    public void updateLEDLevelProgress(String value) {
        // A non-numeric value or a missing seek bar is ignored and the progress stays unchanged.
        try {
            SeekBar ledLevelSeekBar = (SeekBar) findViewById(R.id.sbBbarLED);
            ledLevelSeekBar.setProgress(Integer.parseInt(value));
        } catch (Exception e) {
        }
    }

    /**
     * Shutter level
     */
    private void showShutterLevelPanel(){
        if (PtzSetupShowFlag) {
            checkPtzSetupPanel(2023);
            updateShutterLevelBtn();
        } else {
            checkPtzSetupPanel(0);
        }
    }

    private void updateShutterLevelBtn() {

        SeekBar shutterLevelSeekBar = (SeekBar) findViewById(R.id.sbBbarShutter);
        shutterLevelSeekBar.setOnSeekBarChangeListener(changeSeekBBar);
        cb.getShutterLevel();
    }

    public void updateShutterLevelProgress(String value) {
        // Same rule as the LED level: bad input leaves the progress unchanged.
        try {
            SeekBar shutterLevelSeekBar = (SeekBar) findViewById(R.id.sbBbarShutter);
            shutterLevelSeekBar.setProgress(Integer.parseInt(value));
        } catch (Exception e) {
        }
    }

    /**
     * Preset
     */
    private void showPresetPanel(){
        if (PtzSetupShowFlag) {
            checkPtzSetupPanel(2012);
            updatePresetBtn();
        } else {
            checkPtzSetupPanel(0);
        }
    }

    private void showIPCamAudioAnim() {

        // With IPCam audio buttons the panel is animated. Without them the button switches IPCam
        // audio on or off directly and opens no panel.
        if (o.AudioChNum > 0) {
            int nAnimation = !AudioChShowFlag ? R.anim.fadein : R.anim.fadeout;
            if (bPortrait) {    // Portrait
                startAnimationBC(4, nAnimation, llIPCamAudio, ivAudioChArrow, 0);
            } else {    // Landscape
                startAnimationBC(4, nAnimation, llIPCamAudio_h, null, 0);
            }
        } else {
            IPCamAudioOpen = !IPCamAudioOpen;
            cb.setIPCamAudio(IPCamAudioOpen);
            showIPCamAudioPanel();
        }
    }

    private void showIPCamAudioPanel() {

        try {
            // The panel and its arrow appear only when there are buttons, but the audio icon still
            // follows AudioChShowFlag.
            boolean hasIPCamAudioButtons = (o.AudioChNum > 0);
            llIPCamAudio.setVisibility(bPortrait && AudioChShowFlag && hasIPCamAudioButtons ? View.VISIBLE : View.GONE);
            ivAudioChArrow.setVisibility(bPortrait && AudioChShowFlag && hasIPCamAudioButtons ? View.VISIBLE : View.GONE);
            ibAudioCh.setImageResource(bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);

            llIPCamAudio_h.setVisibility((!bPortrait) && AudioChShowFlag && hasIPCamAudioButtons ? View.VISIBLE : View.GONE);
            ibAudioCh_h.setImageResource(!bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);

            if (hasIPCamAudioButtons) {
                displayIPCamAudioButtons();
            }

            // Hide the others audio buttons
            if (vpAudioCh != null) {
                vpAudioCh.setVisibility(View.GONE);
            }
            if (svAudioCh_h != null) {
                svAudioCh_h.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LOG(LL.E, "showIPCamAudioPanel() e=" + e.toString());
            e.printStackTrace();
        }
    }

    private void showMultiCutAnim() {
        // Fade in while hidden. Landscape animates without an arrow view.
        int nAnimation = !MultiCutShowFlag ? R.anim.fadein : R.anim.fadeout;
        if (bPortrait) {    // Portrait
            startAnimationBC(2, nAnimation, llMultiCut, ivMultiCutArrow, 0);
        } else {    // Landscape
            startAnimationBC(2, nAnimation, llMultiCut_h, null, 0);
        }
    }

    private void showMultiCutPanel() {
        llMultiCut.setVisibility(bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
        ivMultiCutArrow.setVisibility(bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
        ibMultiCut.setImageResource(bPortrait && MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);

        llMultiCut_h.setVisibility(!bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
        ibMultiCut_h.setImageResource(!bPortrait && MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);
    }
}

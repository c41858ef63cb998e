package push.lite.pelmetra.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Activity that plays the live-view channel change animations. It slides pages of the 12- and
 * 16-cut grids, slides or flips the single-channel view, and expands a grid cell into the
 * single-channel view.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine{
    private ImageView ivMyLiveView;
    private ImageView ivMyLiveViewEmpty;
    private ImageView ivMyLiveViewAnim;
    private ImageView ivLiveRecordingSingleCh;
    private LinearLayout llLiveNvr2CutPort;
    private LinearLayout llLiveNvr2CutLand;
    private LinearLayout llLiveNvr6CutPort;
    private LinearLayout llLiveNvr6CutLand;
    private LinearLayout llLiveNvr4Cut;
    private LinearLayout llLiveNvr9Cut;
    private LinearLayout llLiveNvr12CutPort;
    private LinearLayout llLiveNvr12CutLand;
    private LinearLayout llLiveNvr16Cut;
    private LinearLayout llLiveNvr12CutPortEmpty;
    private LinearLayout llLiveNvr12CutLandEmpty;
    private LinearLayout llLiveNvr16CutEmpty;
    public Callback cb;
    public LiveOO o = new LiveOO();
    /**
     * Selects the portrait or landscape layout and animation variant wherever the code has both.
     */
    public boolean bPortrait = true;
    public boolean bSingleChProgress;
    /**
     * Set when a slide or expand starts and cleared in that animation's end listener.
     */
    public boolean IsAnimating = false;
    public boolean DoorPanelShowFlag = false;
    public boolean LIVE_RECORD_SUPPORT = true;
    boolean CareLiveRecord  = false;

    /**
     * Slides the visible 12-cut page out by its own width while the empty page slides in behind
     * it. Direction 25 moves left and any other value moves right.
     */
    private void StartNvr12CutMoveAnimation(int ToDirection)
    {
        int fromXDelta = 0;
        int toXDelta = 0;
        final LinearLayout llObj;
        final LinearLayout llObjEmpty;

        // use the empty screen to take over the visible screen,
        // but make the empty screen invisible first, then show once the animation begins
        SetEmptyImageNvr12Cut();

        // bPortrait picks which 12-cut pair, portrait or landscape, is animated. The 16-cut grid
        // has one layout for both orientations.
        if (bPortrait)
        {
            llObj = llLiveNvr12CutPort;
            llObjEmpty = llLiveNvr12CutPortEmpty;
        }
        else
        {
            llObj = llLiveNvr12CutLand;
            llObjEmpty = llLiveNvr12CutLandEmpty;
        }
        int iWidth;
        // The width is read now. A layout that has not been measured gives 0, and the slide then
        // moves nothing, though the end listener still runs after 800 ms.
        iWidth  = llObj.getWidth();

        if (ToDirection == 25)
        {
            // slide to the left
            toXDelta = -1 * iWidth;
        }
        else
        {
            // slide to the right
            toXDelta = iWidth;
        }

        Animation aCurScreen = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        aCurScreen.setDuration(800);
        aCurScreen.setRepeatCount(0);
        aCurScreen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                IsAnimating = false;

                cb.toSetPassAll(false);
                showChTitle();

                // When the slide ends the grid is back in place, the covering empty layer is
                // removed, and the cells get loading images.
                llObjEmpty.setVisibility(View.GONE);

                SetLoadingImageNvr12Cut();
            }
        });

        // Only the outgoing animation has a listener. Both animations run 800 ms from the same
        // moment, so its end stands for the end of the pair.
        llObj.setAnimation(aCurScreen);
        aCurScreen.startNow();

        // Start the new screen's animation (next channel screen)

        llObjEmpty.setVisibility(View.VISIBLE);

        // The incoming layer starts one width away on the opposite side and ends at 0, so both
        // layers move the same way. With width 720 and direction 25, the current layer goes from 0
        // to -720 and the incoming one from 720 to 0.
        Animation aNextChScreen = new TranslateAnimation(-1 * toXDelta, 0, 0, 0);
        aNextChScreen.setDuration(800);
        aNextChScreen.setRepeatCount(0);

        llObjEmpty.setAnimation(aNextChScreen);
        aNextChScreen.startNow();
    }

    /**
     * The same slide for the 16-cut grid, which uses one layout in both orientations.
     */
    private void StartNvr16CutMoveAnimation(int ToDirection)
    {
        int fromXDelta = 0;
        int toXDelta = 0;

        // use the empty screen to take over the visible screen,
        // but make the empty screen invisible first, then show once the animation begins
        SetEmptyImageNvr16Cut();

        int iWidth;
        iWidth  = llLiveNvr16Cut.getWidth();

        if (ToDirection == 25)
        {
            // slide to the left
            toXDelta = -1 * iWidth;
        }
        else
        {
            // slide to the right
            toXDelta = iWidth;
        }

        Animation aCurScreen = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        aCurScreen.setDuration(800);
        aCurScreen.setRepeatCount(0);
        aCurScreen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                IsAnimating = false;

                cb.toSetPassAll(false);
                showChTitle();

                llLiveNvr16CutEmpty.setVisibility(View.GONE);

                SetLoadingImageNvr16Cut();
            }
        });

        llLiveNvr16Cut.setAnimation(aCurScreen);
        aCurScreen.startNow();

        // Start the new screen's animation (next channel screen)

        llLiveNvr16CutEmpty.setVisibility(View.VISIBLE);

        Animation aNextChScreen = new TranslateAnimation(-1 * toXDelta, 0, 0, 0);
        aNextChScreen.setDuration(800);
        aNextChScreen.setRepeatCount(0);

        llLiveNvr16CutEmpty.setAnimation(aNextChScreen);
        aNextChScreen.startNow();
    }

    /**
     * Slides the single-channel view out and the empty view in. chWidth and chHeight are the new
     * channel's size and are applied when the slide ends.
     */
    private void StartSingleChMoveAnimation(int ToDirection, final int chWidth, final int chHeight)
    {
        int fromXDelta = 0;
        int toXDelta = 0;
        // use the empty screen to take over the visible screen,
        // but make the empty screen invisible first, then show once the animation begins
        SetEmptyImageSingleCh();

        int iWidth  = ivMyLiveView.getWidth();

        if (ToDirection == 25)
        {
            // slide to the left
            toXDelta = -1 * iWidth;
        }
        else
        {
            // slide to the right
            toXDelta = iWidth;
        }

        Animation aCurScreen = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        aCurScreen.setDuration(800);
        aCurScreen.setRepeatCount(0);

        aCurScreen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Zero or negative sizes leave the view's size as it was.
                if (chWidth > 0 && chHeight > 0)
                {
                    updateMyLiveView(chWidth, chHeight);
                }

                cb.toSetPassAll(false);

                // The channel chosen in SingleChAnimation becomes the current one only here, after
                // the slide finishes. Until then the pending channel and the current channel can
                // differ.
                cb.setCurrentCH(cb.getNewCurrentCH());
                IsAnimating = false;

                showChTitle();

                // Draw the loading picture
                SetLoadingImageSingleCh();

                // The loading picture is set on the real view before the covering empty view is
                // hidden. This way the old channel's frame does not reappear when the slide ends.
                ivMyLiveViewEmpty.setVisibility(View.GONE);
            }
        });

        ivMyLiveView.setAnimation(aCurScreen);
        aCurScreen.startNow();

        // Start the new screen's animation (next channel screen)

        ivMyLiveViewEmpty.setVisibility(View.VISIBLE);

        Animation aNextCh = new TranslateAnimation(-1 * toXDelta, 0, 0, 0);
        aNextCh.setDuration(800);
        aNextCh.setRepeatCount(0);

        ivMyLiveViewEmpty.setAnimation(aNextCh);
        aNextCh.startNow();
    }

    /**
     * Moves to the adjacent channel and starts the slide. Does nothing when cb is null.
     */
    private void SingleChAnimation(int ToDirection)
    {
        if (cb != null)
        {
            int currentCH;
            int iWidth, iHeight;

            // Returns when the pending channel is above VideoChNum.
            if ((cb.getNewCurrentCH() <= o.VideoChNum) == false)
            {
                return;
            }
            // With one channel or none there is nothing to slide to. These returns come before
            // IsAnimating is set, so the flag is left as it was.
            if (o.VideoChNum <= 1)
            {
                return;
            }

            // Stays true until the end listener in StartSingleChMoveAnimation clears it.
            IsAnimating = true;

            // The recording mark is hidden only when live recording is supported and
            // CareLiveRecord is on.
            if (LIVE_RECORD_SUPPORT == true && CareLiveRecord == true)
            {
                ivLiveRecordingSingleCh.setVisibility(View.GONE);
            }

            LOG(LL.V, "SingleChAnimation CurrentCH = " + cb.getNewCurrentCH());

            // The door panel flag is cleared on every channel slide.
            if (DoorPanelShowFlag == true)
            {
                DoorPanelShowFlag = false;

            }

            // Any value other than 25 steps back one channel and wraps from 1 to VideoChNum. 25
            // steps forward and wraps from VideoChNum to 1. With VideoChNum 4, channel 1 going
            // back gives 4, and channel 4 going forward gives 1. The same value 25 makes
            // StartSingleChMoveAnimation slide the current picture toward negative x.
            if (ToDirection != 25)
            {
                // Go  LEFT!!!
                currentCH = cb.getNewCurrentCH() - 1;
                if (currentCH < 1)
                    currentCH = o.VideoChNum;

                // setNewCurrentCH returns the new channel's width at index 0 and its height at
                // index 1. They reach updateMyLiveView only when both are positive.
                int iAry[] = cb.setNewCurrentCH(currentCH);
                iWidth = iAry[0];
                iHeight = iAry[1];

                // Pass-all is turned on before the device channel is switched, and it is turned
                // off again in the slide's end listener.
                cb.toSetPassAll(true);
                cb.clickSetDVRCH(currentCH);

                LOG(LL.I,"Go left!!! to channel-" + currentCH);
            }
            else
            {
                // Go RIGHT!!!
                currentCH = cb.getNewCurrentCH() +1;
                if (currentCH > o.VideoChNum)
                    currentCH = 1;
                // This also handles a pending channel below 0, which adding 1 alone would not
                // bring into 1..VideoChNum. For example, -3 becomes -2 and is then set to
                // VideoChNum.
                if (currentCH < 1)
                    currentCH = o.VideoChNum;

                int iAry[] = cb.setNewCurrentCH(currentCH);
                iWidth = iAry[0];
                iHeight = iAry[1];

                cb.toSetPassAll(true);
                cb.clickSetDVRCH(currentCH);

            LOG(LL.I,"Go right!!! to channel-" + currentCH);
            }

            StartSingleChMoveAnimation(ToDirection, iWidth, iHeight);
        }
    }

    /**
     * Returns null when the view has no drawable or its drawable is not a BitmapDrawable. Both
     * cases throw inside the try and are caught here.
     */
    private Bitmap getIVBitmap(ImageView iv)
    {
        try {
            BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            return bitmap;
        }
        catch (Exception e) {
            return null;
        }
    }
    /**
     * newCh is 1-based, so the bitmap and size are looked up at index newCh - 1. w and h resize
     * the view only when both are positive.
     */
    private void showSingleChChangeAnimation(int ToDirection, final int newCh, final int w, final int h) {
        Animation setInAnim = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_in);
        setInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Bitmap bmp = cb.getBitmapNVR(newCh - 1);

                // Both flags are set when the flip-in ends, before the flip-out starts.
                IsAnimating = false;
                bSingleChProgress = true;

                int WH[] = cb.getCHWidthHeight(newCh- 1);
                // A frame is shown only when a bitmap exists and the channel's width and height
                // are both positive. Otherwise the loading picture stands in.
                if (bmp != null && WH[0] > 0 && WH[1] > 0)
                {
                    ivMyLiveView.setImageBitmap(bmp);
                    ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                else
                {
                    // Draw the loading picture
                    SetLoadingImageSingleCh();
                }
                // The flip-out starts at once on the same view and replaces the finished flip-in.
                showSingleChChangeAnimationOut();
                if (w > 0 && h > 0)
                {
                    updateMyLiveView(w, h);
                }
            }
        });

        ivMyLiveView.startAnimation(setInAnim);
    }

    /**
     * Plays the flip-out on the single-channel view. Its end listener is empty, so no state
     * changes when it finishes.
     */
    private void showSingleChChangeAnimationOut() {
        Animation setInAnim = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_out);
        setInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }
        });

        ivMyLiveView.startAnimation(setInAnim);
    }

    /**
     * Expands one cell of the 2-cut grid into the single-channel view. Channel 2 uses the
     * channel-2 animation and every other value uses the channel-1 one; landscape uses the _h
     * variants. ivMyLiveViewAnim is shown and both flags are set before the animation is loaded.
     */
    private void StartNvr2CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        Animation a = null;

        try
        {
            if (channel == 2)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch2_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch2_exp_h);
            }
            else
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch1_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_2cut_ch1_exp_h);
            }

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // At the end the single view replaces ivMyLiveViewAnim. Both orientation layouts
                // of the grid are hidden, whichever one was showing.
                @Override
                public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr2CutPort.setVisibility(View.GONE);
                    llLiveNvr2CutLand.setVisibility(View.GONE);

                    IsAnimating = false;
                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Expands a cell of the 4-cut grid, which has one layout and no landscape variant. Channels 2
     * to 4 have their own animation; 1 and any other value use the channel-1 one.
     */
    private void StartNvr4CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        int AnimationId = 0;

        if (channel != 1)
        {
            if (channel == 2) {
                AnimationId = R.anim.mo_ch2_exp;
            }
            else if (channel == 3) {
                AnimationId = R.anim.mo_ch3_exp;
            }
            else if (channel == 4) {
                AnimationId = R.anim.mo_ch4_exp;
            }
            else {
                AnimationId = R.anim.mo_ch1_exp;
            }
        }
        else
        {
            AnimationId = R.anim.mo_ch1_exp;
        }

        try
        {
            Animation a = AnimationUtils.loadAnimation(this, AnimationId);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The single view takes over and the 4-cut grid is hidden before IsAnimating
                    // is cleared.
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr4Cut.setVisibility(View.GONE);

                    IsAnimating = false;

                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Expands a cell of the 6-cut grid. Channels 2 to 6 have their own animation, any other value
     * uses channel 1, and landscape picks the _h variant.
     */
    private void StartNvr6CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        Animation a = null;

        try
        {
            if (channel == 2)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch2_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch2_exp_h);
            }
            else if (channel == 3)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch3_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch3_exp_h);
            }
            else if (channel == 4)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch4_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch4_exp_h);
            }
            else if (channel == 5)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch5_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch5_exp_h);
            }
            else if (channel == 6)
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch6_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch6_exp_h);
            }
            else
            {
                if (bPortrait)
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch1_exp);
                else
                    a = AnimationUtils.loadAnimation(this, R.anim.mo_6cut_ch1_exp_h);
            }

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr6CutPort.setVisibility(View.GONE);
                    llLiveNvr6CutLand.setVisibility(View.GONE);

                    IsAnimating = false;

                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Expands a cell of the 9-cut grid, which has one layout. Channels 2 to 9 have their own
     * animation, and anything else falls back to channel 1.
     */
    private void StartNvr9CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        Animation a = null;
        int AnimationId = 0;

        if (channel != 1)
        {
            if (channel == 2) {
                AnimationId = R.anim.mo_9cut_ch2_exp;
            }
            else if (channel == 3) {
                AnimationId = R.anim.mo_9cut_ch3_exp;
            }
            else if (channel == 4) {
                AnimationId = R.anim.mo_9cut_ch4_exp;
            }
            else if (channel == 5) {
                AnimationId = R.anim.mo_9cut_ch5_exp;
            }
            else if (channel == 6) {
                AnimationId = R.anim.mo_9cut_ch6_exp;
            }
            else if (channel == 7) {
                AnimationId = R.anim.mo_9cut_ch7_exp;
            }
            else if (channel == 8) {
                AnimationId = R.anim.mo_9cut_ch8_exp;
            }
            else if (channel == 9) {
                AnimationId = R.anim.mo_9cut_ch9_exp;
            }
            else {
                AnimationId = R.anim.mo_9cut_ch1_exp;
            }
        }
        else
        {
            AnimationId = R.anim.mo_9cut_ch1_exp;
        }


        try
        {
            a = AnimationUtils.loadAnimation(this, AnimationId);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr9Cut.setVisibility(View.GONE);

                    IsAnimating = false;

                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Expands a cell of the 12-cut grid, with portrait and landscape variants for each channel.
     */
    private void StartNvr12CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        Animation a = null;
        int AnimationId = 0;

        try
        {
            // The channel-1 animation is chosen first. The switch has no default, so a channel
            // outside 2 to 12 keeps it.
            if (bPortrait)
                AnimationId = R.anim.mo_12cut_ch1_exp;
            else
                AnimationId = R.anim.mo_12cut_ch1_exp_h;

            switch(channel)
            {
                case 2:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch2_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch2_exp_h;
                    break;
                case 3:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch3_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch3_exp_h;
                    break;
                case 4:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch4_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch4_exp_h;
                    break;
                case 5:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch5_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch5_exp_h;
                    break;
                case 6:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch6_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch6_exp_h;
                    break;
                case 7:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch7_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch7_exp_h;
                    break;
                case 8:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch8_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch8_exp_h;
                    break;
                case 9:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch9_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch9_exp_h;
                    break;
                case 10:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch10_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch10_exp_h;
                    break;
                case 11:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch11_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch11_exp_h;
                    break;
                case 12:
                    if (bPortrait)
                        AnimationId = R.anim.mo_12cut_ch12_exp;
                    else
                        AnimationId = R.anim.mo_12cut_ch12_exp_h;
                    break;
            }

            a = AnimationUtils.loadAnimation(this, AnimationId);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr12CutPort.setVisibility(View.GONE);
                    llLiveNvr12CutLand.setVisibility(View.GONE);

                    IsAnimating = false;

                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Expands a cell of the 16-cut grid, which has one layout. Channels 2 to 16 have their own
     * animation.
     */
    private void StartNvr16CutToSingleAnimation(int channel)
    {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        IsAnimating = true;

        Animation a = null;
        int AnimationId = 0;


        switch(channel)
        {
            // The default comes first, but Java matches cases by value, so only channels outside 2
            // to 16 reach it.
            default:
                AnimationId = R.anim.mo_16cut_ch1_exp;
                break;
            case 2:
                AnimationId = R.anim.mo_16cut_ch2_exp;
                break;
            case 3:
                AnimationId = R.anim.mo_16cut_ch3_exp;
                break;
            case 4:
                AnimationId = R.anim.mo_16cut_ch4_exp;
                break;
            case 5:
                AnimationId = R.anim.mo_16cut_ch5_exp;
                break;
            case 6:
                AnimationId = R.anim.mo_16cut_ch6_exp;
                break;
            case 7:
                AnimationId = R.anim.mo_16cut_ch7_exp;
                break;
            case 8:
                AnimationId = R.anim.mo_16cut_ch8_exp;
                break;
            case 9:
                AnimationId = R.anim.mo_16cut_ch9_exp;
                break;
            case 10:
                AnimationId = R.anim.mo_16cut_ch10_exp;
                break;
            case 11:
                AnimationId = R.anim.mo_16cut_ch11_exp;
                break;
            case 12:
                AnimationId = R.anim.mo_16cut_ch12_exp;
                break;
            case 13:
                AnimationId = R.anim.mo_16cut_ch13_exp;
                break;
            case 14:
                AnimationId = R.anim.mo_16cut_ch14_exp;
                break;
            case 15:
                AnimationId = R.anim.mo_16cut_ch15_exp;
                break;
            case 16:
                AnimationId = R.anim.mo_16cut_ch16_exp;
                break;
        }

        try
        {
            a = AnimationUtils.loadAnimation(this, AnimationId);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr16Cut.setVisibility(View.GONE);

                    IsAnimating = false;

                    showChTitle();
                }
            });

            ivMyLiveViewAnim.startAnimation(a);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}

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
import android.widget.TextView;

/**
 * Activity that switches the live view between a single-channel image and 4, 6, 9 or 16-tile
 * layouts, using slide, flip and expand animations.
 */
public class LiveViewMultiDevUI extends Activity implements TypeDefine {

    /**
     * M_SINGLE_CH is 1-based; 0 means no single channel is shown. M_CUT_BASE is switched on as 4,
     * 6, 9 or 16, and M_CUT_PANEL is tested against 42, 43 and 44.
     */
    public int M_SINGLE_CH = 0;
    public int M_CUT_BASE = 6;
    public int M_CUT_PANEL = 61;

    /**
     * Indexed by deviceId, so it covers at most 16 devices.
     */
    public boolean[] bConnFail = new boolean[16];
    public int deviceId;
    public int ChildNo = 1;
    public boolean bPortrait;
    /**
     * Set by SingleChAnimation and cleared at the end of each slide or flip-in animation.
     */
    private boolean IsAnimating;
    public boolean bSingleChProgress;
    public boolean SingleChShowFlag;
    private ImageView ivMyLiveView;
    private ImageView ivMyLiveViewAnim;
    private ImageView ivMyLiveViewEmpty;
    public TextView tvTitleBar;
    private LinearLayout llLiveNvr4Cut;
    private LinearLayout llLiveNvr4CutEmpty;
    private LinearLayout llLiveNvr6CutLand;
    private LinearLayout llLiveNvr6CutPort;
    private LinearLayout llLiveNvr6CutLandEmpty;
    private LinearLayout llLiveNvr6CutPortEmpty;
    private LinearLayout llLiveNvr9Cut;
    private LinearLayout llLiveNvr9CutEmpty;
    private LinearLayout llLiveNvr16Cut;
    public LiveViewMultiDevUI.Callback cb;

    public LiveOO[] oo;
    public LiveOO o;


    /* ---- Animation ---- */

    private void StartNvr4CutMoveAnimation(final int move) {

        // Move 25 slides the panel out to the left by its own width; any other value slides it
        // right. If the view has not been laid out, the width is 0, nothing moves, and the end
        // listener still runs.
        int fullWidth = llLiveNvr4Cut.getWidth();
        if (move == 25) {
            fullWidth *= -1;
        }
        Animation mAnimation = new TranslateAnimation(0, fullWidth, 0, 0);
        // Both halves use the same 800 ms so they finish together. Only the outgoing half has a
        // listener.
        mAnimation.setDuration(800);
        mAnimation.setRepeatCount(0);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                showChTitle();
                // The placeholder stays visible until the slide ends, covering the gap before the
                // loading image is set.
                llLiveNvr4CutEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr4Cut();
            }
        });
        llLiveNvr4Cut.setAnimation(mAnimation);
        mAnimation.startNow();

        // The placeholder enters from the side opposite to where the panel leaves and ends at 0.
        // For example, with width 1080 and move 25, the panel goes 0 to -1080 and the placeholder
        // goes 1080 to 0.
        fullWidth *= -1;
        llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);
        Animation mAnimationEmpty = new TranslateAnimation(fullWidth, 0, 0, 0);
        mAnimationEmpty.setDuration(800);
        mAnimationEmpty.setRepeatCount(0);
        llLiveNvr4CutEmpty.setAnimation(mAnimationEmpty);
        mAnimationEmpty.startNow();
    }

    private void StartNvr6CutMoveAnimation(final int move) {

        // 6-cut has separate portrait and landscape layouts, each with its own placeholder. They
        // are picked once here and captured by the listener.
        LinearLayout llObjCut = bPortrait ? llLiveNvr6CutPort : llLiveNvr6CutLand;
        LinearLayout llObjEmpty = bPortrait ? llLiveNvr6CutPortEmpty : llLiveNvr6CutLandEmpty;

        int fullWidth = llObjCut.getWidth();
        if (move == 25) {
            fullWidth *= -1;
        }
        Animation mAnimation = new TranslateAnimation(0, fullWidth, 0, 0);
        mAnimation.setDuration(800);
        mAnimation.setRepeatCount(0);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                showChTitle();
                llObjEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr6Cut();
            }
        });
        llObjCut.setAnimation(mAnimation);
        mAnimation.startNow();

        fullWidth *= -1;
        llObjEmpty.setVisibility(View.VISIBLE);
        Animation mAnimationEmpty = new TranslateAnimation(fullWidth, 0, 0, 0);
        mAnimationEmpty.setDuration(800);
        mAnimationEmpty.setRepeatCount(0);
        llObjEmpty.setAnimation(mAnimationEmpty);
        mAnimationEmpty.startNow();
    }

    private void StartNvr9CutMoveAnimation(final int move) {

        int fullWidth = llLiveNvr9Cut.getWidth();
        if (move == 25) {
            fullWidth *= -1;
        }
        Animation mAnimation = new TranslateAnimation(0, fullWidth, 0, 0);
        mAnimation.setDuration(800);
        mAnimation.setRepeatCount(0);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                showChTitle();
                llLiveNvr9CutEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr9Cut();
            }
        });
        llLiveNvr9Cut.setAnimation(mAnimation);
        mAnimation.startNow();

        fullWidth *= -1;
        llLiveNvr9CutEmpty.setVisibility(View.VISIBLE);
        Animation mAnimationEmpty = new TranslateAnimation(fullWidth, 0, 0, 0);
        mAnimationEmpty.setDuration(800);
        mAnimationEmpty.setRepeatCount(0);
        llLiveNvr9CutEmpty.setAnimation(mAnimationEmpty);
        mAnimationEmpty.startNow();
    }

    /**
     * The single-channel image slides out while its placeholder slides in. The new channel's frame
     * is loaded only when the slide ends.
     */
    private void StartSingleChMoveAnimation(final int move) {

        int fullWidth = ivMyLiveView.getWidth();
        if (move == 25) {
            fullWidth *= -1;
        }

        Animation mAnimation = new TranslateAnimation(0, fullWidth, 0, 0);
        mAnimation.setDuration(800);
        mAnimation.setRepeatCount(0);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                cb.toSetPassAll(false);
                IsAnimating = false;
                showChTitle();
                // bConnFail has 16 entries, so deviceId must stay in 0..15.
                if (bConnFail[deviceId]) {
                    hideImageViewLoading(ivMyLiveView);
                } else {
                    // M_SINGLE_CH is 1-based, while getBitmapNVR takes the 0-based index.
                    if (M_SINGLE_CH > 0) {
                        Bitmap b = cb.getBitmapNVR(M_SINGLE_CH-1);
                        // With no frame yet, the loading image is shown instead of a blank view.
                        if (b == null) {
                            SetLoadingImageSingleCh();
                        } else {
                            updateMyLiveView();
                            ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
                            ivMyLiveView.setImageBitmap(b);
                        }
                    }
                }
                ivMyLiveViewEmpty.setVisibility(View.GONE);
                // Buttons are re-enabled only while in single-channel mode and when the flag asks
                // for them.
                if (SingleChShowFlag && M_SINGLE_CH > 0) {
                    displaySingleChButtonsEnable();
                }
            }
        });
        ivMyLiveView.setAnimation(mAnimation);
        mAnimation.startNow();

        fullWidth *= -1;
        ivMyLiveViewEmpty.setVisibility(View.VISIBLE);
        Animation mAnimationEmpty = new TranslateAnimation(fullWidth, 0, 0, 0);
        mAnimationEmpty.setDuration(800);
        mAnimationEmpty.setRepeatCount(0);
        ivMyLiveViewEmpty.setAnimation(mAnimationEmpty);
        mAnimationEmpty.startNow();
    }

    private void SingleChAnimation(final int move) {

        // M_SINGLE_CH 0 means a multi-tile layout is shown. With fewer than two channels there is
        // nothing to swipe to.
        if (M_SINGLE_CH == 0) return;
        if (ChildNo < 2) return;

        // This is cleared only in the slide's onAnimationEnd, together with toSetPassAll(false)
        // pairing the call below.
        IsAnimating = true;
        LOG(TypeDefine.LL.V, "SingleChAnimation M_SINGLE_CH = " + M_SINGLE_CH);

        // Move 25 advances to the next channel and any other value goes back one; both wrap within
        // 1..ChildNo. For example, with ChildNo=4, channel 4 plus move 25 gives 5, which wraps to
        // 1, and channel 1 going back gives 0, which wraps to 4.
        M_SINGLE_CH = move == 25 ? M_SINGLE_CH + 1 : M_SINGLE_CH - 1;
        if (M_SINGLE_CH > ChildNo) {
            M_SINGLE_CH = 1;
        }
        if (M_SINGLE_CH < 1) {
            M_SINGLE_CH = ChildNo;
        }
        // deviceId is the 0-based form of M_SINGLE_CH and indexes oo, bConnFail and getBitmapNVR.
        // o is kept equal to oo[deviceId].
        deviceId = M_SINGLE_CH - 1;
        o = oo[deviceId];

        LOG(TypeDefine.LL.V, "xxx o.getChannelNo(" + deviceId + ")=" + getChannelNo(deviceId) + ", M_SINGLE_CH="+M_SINGLE_CH);

        cb.toSetPassAll(true);
        cb.clickSetDVRCH();
        // The title stays blank until showChTitle() runs at the end of the slide.
        tvTitleBar.setText("");

        updateUoiAudioButton(6);

        LOG(TypeDefine.LL.I, "Go " + (move == 25 ? "right" : "left") + "!!! to channel-" + M_SINGLE_CH);

        StartSingleChMoveAnimation(move);
    }


    /* ---- Single Channel Clone and Expand ---- */

    private Bitmap getIVBitmap(ImageView ivView) {
        // Returns null rather than throwing when the view holds no bitmap.
        Bitmap b;
        try {
            // A missing drawable or one that is not a BitmapDrawable throws here. Any exception
            // yields null.
            BitmapDrawable drawable = (BitmapDrawable) ivView.getDrawable();
            b = drawable.getBitmap();
        } catch (Exception e) {
            b = null;
        }
        return b;
    }

    /**
     * The new image is set at the end of the flip-in, then the flip-out plays it back into view.
     * The connection-failure check uses the current deviceId field.
     */
    private void showSingleChChangeAnimation(final int newCh) {         // newCh starts from 1

        final Animation a1 = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_in);
        a1.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                Bitmap b = cb.getBitmapNVR(newCh - 1);
                IsAnimating = false;
                bSingleChProgress = true;
                if (bConnFail[deviceId]) {
                    hideImageViewLoading(ivMyLiveView);
                } else {
                    if (b == null) {
                        SetLoadingImageSingleCh();
                    } else {
                        updateMyLiveView();
                        ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
                        ivMyLiveView.setImageBitmap(b);
                    }
                }
                showSingleChChangeAnimationOut();
                if (SingleChShowFlag && M_SINGLE_CH > 0) {
                    displaySingleChButtonsEnable();
                }
            }
        });

        ivMyLiveView.startAnimation(a1);
    }

    private void showSingleChChangeAnimationOut() {
        Animation a2 = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_out);
        ivMyLiveView.startAnimation(a2);
    }

    private void StartNvr4CutToSingleAnimation(final int ch) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;

        // ch is 1-based. Values outside 1..4 keep the first tile's animation.
        int ANIM = R.anim.mo_ch1_exp;
        switch (ch) {
            case  1: ANIM = R.anim.mo_ch1_exp; break;
            case  2: ANIM = R.anim.mo_ch2_exp; break;
            case  3: ANIM = R.anim.mo_ch3_exp; break;
            case  4: ANIM = R.anim.mo_ch4_exp; break;
        }

        // If loading the animation throws, it is only printed, no listener is attached, and
        // ivMyLiveViewAnim stays visible.
        try {
            Animation anim = AnimationUtils.loadAnimation(this, ANIM);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr4Cut.setVisibility(View.GONE);
                    if (SingleChShowFlag && M_SINGLE_CH > 0) {
                        displaySingleChButtonsEnable();
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartNvr6CutToSingleAnimation(final int ch) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;

        try {
            // The default is the orientation-specific tile 1 animation, used when ch is outside
            // 1..6.
            int ANIM = bPortrait ? R.anim.mo_6cut_ch1_exp : R.anim.mo_6cut_ch1_exp_h;
            switch (ch) {
                case 1: if (bPortrait) ANIM = R.anim.mo_6cut_ch1_exp;
                        else ANIM = R.anim.mo_6cut_ch1_exp_h; break;
                case 2: if (bPortrait) ANIM = R.anim.mo_6cut_ch2_exp;
                        else ANIM = R.anim.mo_6cut_ch2_exp_h; break;
                case 3: if (bPortrait) ANIM = R.anim.mo_6cut_ch3_exp;
                        else ANIM = R.anim.mo_6cut_ch3_exp_h; break;
                case 4: if (bPortrait) ANIM = R.anim.mo_6cut_ch4_exp;
                        else ANIM = R.anim.mo_6cut_ch4_exp_h; break;
                case 5: if (bPortrait) ANIM = R.anim.mo_6cut_ch5_exp;
                        else ANIM = R.anim.mo_6cut_ch5_exp_h; break;
                case 6: if (bPortrait) ANIM = R.anim.mo_6cut_ch6_exp;
                        else ANIM = R.anim.mo_6cut_ch6_exp_h; break;
            }
            Animation anim = AnimationUtils.loadAnimation(this, ANIM);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    // Both orientations' layouts are hidden, whichever one was showing.
                    llLiveNvr6CutPort.setVisibility(View.GONE);
                    llLiveNvr6CutLand.setVisibility(View.GONE);
                    if (SingleChShowFlag && M_SINGLE_CH > 0) {
                        displaySingleChButtonsEnable();
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartNvr9CutToSingleAnimation(final int ch) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;

        // ch outside 1..9 keeps the first tile's animation.
        int ANIM = R.anim.mo_9cut_ch1_exp;
        switch (ch) {
            case 1: ANIM = R.anim.mo_9cut_ch1_exp; break;
            case 2: ANIM = R.anim.mo_9cut_ch2_exp; break;
            case 3: ANIM = R.anim.mo_9cut_ch3_exp; break;
            case 4: ANIM = R.anim.mo_9cut_ch4_exp; break;
            case 5: ANIM = R.anim.mo_9cut_ch5_exp; break;
            case 6: ANIM = R.anim.mo_9cut_ch6_exp; break;
            case 7: ANIM = R.anim.mo_9cut_ch7_exp; break;
            case 8: ANIM = R.anim.mo_9cut_ch8_exp; break;
            case 9: ANIM = R.anim.mo_9cut_ch9_exp; break;
        }
        try {
            Animation anim = AnimationUtils.loadAnimation(this, ANIM);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr9Cut.setVisibility(View.GONE);
                    if (SingleChShowFlag && M_SINGLE_CH > 0) {
                        displaySingleChButtonsEnable();
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartNvr16CutToSingleAnimation(final int ch) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;

        // ch outside 1..16 keeps the first tile's animation.
        int ANIM = R.anim.mo_16cut_ch1_exp;
        switch (ch) {
            case  1: ANIM = R.anim.mo_16cut_ch1_exp; break;
            case  2: ANIM = R.anim.mo_16cut_ch2_exp; break;
            case  3: ANIM = R.anim.mo_16cut_ch3_exp; break;
            case  4: ANIM = R.anim.mo_16cut_ch4_exp; break;
            case  5: ANIM = R.anim.mo_16cut_ch5_exp; break;
            case  6: ANIM = R.anim.mo_16cut_ch6_exp; break;
            case  7: ANIM = R.anim.mo_16cut_ch7_exp; break;
            case  8: ANIM = R.anim.mo_16cut_ch8_exp; break;
            case  9: ANIM = R.anim.mo_16cut_ch9_exp; break;
            case 10: ANIM = R.anim.mo_16cut_ch10_exp; break;
            case 11: ANIM = R.anim.mo_16cut_ch11_exp; break;
            case 12: ANIM = R.anim.mo_16cut_ch12_exp; break;
            case 13: ANIM = R.anim.mo_16cut_ch13_exp; break;
            case 14: ANIM = R.anim.mo_16cut_ch14_exp; break;
            case 15: ANIM = R.anim.mo_16cut_ch15_exp; break;
            case 16: ANIM = R.anim.mo_16cut_ch16_exp; break;
        }
        try {
            Animation anim = AnimationUtils.loadAnimation(this, ANIM);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr16Cut.setVisibility(View.GONE);
                    if (SingleChShowFlag && M_SINGLE_CH > 0) {
                        displaySingleChButtonsEnable();
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* ---- Go to Cut View ---- */

    public void goNvrSingleToMultiCutAnimation() {

        ivMyLiveView.setVisibility(View.GONE);
        checkPanels(0);

        // Any other M_CUT_BASE starts no animation, but the single view is still hidden and
        // setGesturePanel(false) still runs.
        switch (M_CUT_BASE) {
            case 4: StartNvrSingleTo4CutAnimation(); break;
            case 6: StartNvrSingleTo6CutAnimation(); break;
            case 9: StartNvrSingleTo9CutAnimation(); break;
            case 16: StartNvrSingleTo16CutAnimation(); break;
        }

        setGesturePanel(false);
    }

    private void StartNvrSingleTo4CutAnimation() {
        llLiveNvr4Cut.setVisibility(View.VISIBLE);

        LOG(TypeDefine.LL.V, "StartNvrSingleTo4CutAnimation() - M_SINGLE_CH=" + M_SINGLE_CH);

        try {
            // Cut panels 42, 43 and 44 subtract an offset so that pno selects one of the four tile
            // animations. For example, with panel 44, ChildNo=16 and channel 14: pno = 13 - 12 =
            // 1, giving hd_ch2_close. With panel 42, ChildNo=16 and channel 6: pno = 5 - (8 - 4) =
            // 1.
            int pno = M_SINGLE_CH - 1;          // pno start from 0.
            switch (M_CUT_PANEL) {

                case 42:
                    pno -= (Math.min(ChildNo, 8) - 4);
                    break;
                case 43:
                    pno -= (Math.min(ChildNo, 12) - 4);
                    break;
                case 44:
                    pno -= ChildNo - 4;
                    break;

            }
            int ANIM;

            // default is listed first, so a negative pno or one above 3 falls back to the first
            // tile's animation.
            switch (pno) {
                default: ANIM = R.anim.hd_ch1_close; break;
                case 1: ANIM = R.anim.hd_ch2_close; break;
                case 2: ANIM = R.anim.hd_ch3_close; break;
                case 3: ANIM = R.anim.hd_ch4_close; break;
            }

            Animation anim = AnimationUtils.loadAnimation(this, ANIM);
            ivMyLiveViewAnim.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Leaves single-channel mode, so SingleChAnimation returns early until a channel is chosen
        // again.
        M_SINGLE_CH = 0;
        SetLoadingImageNvr4Cut();
    }
}

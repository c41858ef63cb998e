package push.lite.pelmetra.com;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LiveViewMobileUI extends Activity implements TypeDefine {

    public LiveOO o = new LiveOO();

    private ImageView ivMyLiveView;
    private LinearLayout llDepDvr4Cut;
    private LinearLayout llLiveNvr4Cut;
    private LinearLayout llLiveNvr4CutEmpty;
    private LinearLayout llLiveNvr6CutLand;
    private LinearLayout llLiveNvr6CutPort;
    private LinearLayout llLiveNvr6CutLandEmpty;
    private LinearLayout llLiveNvr6CutPortEmpty;
    private LinearLayout llLiveNvr9Cut;
    private LinearLayout llLiveNvr9CutEmpty;

    public Callback cb;
    public LiveViewMobileUI_Lib mUILib;

    public boolean bPortrait = true;

    public boolean IsAnimating = false;

    public int ScrollDownX = 0;

    /**
     * Picks the next cut panel for a swipe, then slides the current and empty panels.
     * @param DirectId is right or left
     */
    private void MultiChCutAnimation(View v, final int DirectId) {

        // A swipe is ignored until a login response has arrived. When cb is null this check is
        // skipped.
        if (cb!=null && !cb.LiveHasLoginResponse()) {
            return;
        }

        // Reset before the guards, so it is cleared even when a swipe is refused.
        ScrollDownX = 0;
        final int CutMode = mUILib.getMultiCutModeCh(v, true);
        // Fewer than six channels never scroll, and a 6-cut with exactly six channels has only one
        // panel.
        if (o.VideoChNum<6 || (CutMode==8020 && o.VideoChNum==6)) {
            return;
        }
        // A 9-cut needs more than nine channels to have a second panel.
        if (CutMode==8018 && o.VideoChNum<=9) {
            return;
        }
        // The 16-cut scrolls only on a super DVR.
        if (CutMode==8019 && !o.IsSuperDvr) {
            return;
        }
        // A device that is not independent (DVR) can scroll only in the 4-cut.
        if (!o.IsIndep && CutMode!=8017) {
            return;
        }

        // Set before the deferred switch runs. Both this flag and passAll are cleared only in the
        // end listener of the outgoing slide.
        IsAnimating = true;
        cb.toSetPassAll(true);
        LOG(LL.V, "Go " + ((DirectId==25)? "right" : "left") + " animation!!!");

        if (o.isSupportLivePreviewFlag) {setUseLivePreviewCutBase(true);}

        // A Handler made with no arguments posts to the current thread's looper, so with a delay
        // of 0 the switch runs after this method returns, on the same thread.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int nowPanel = cb.getNvrCutPanel();
                switch (CutMode) {
                    // This switch changes the panel only for DirectId 24. For any other direction
                    // it leaves the current panel as it is before clickSetDVRCH.
                    case 8017://4 ch
                        if (o.IsIndep && DirectId==24) {
                            // With 9 or 12 channels the 4-cut has three panels, 41 to 43, and a
                            // swipe steps forward one with wrap: 41 to 42, 42 to 43, anything else
                            // to 41. An unknown panel value therefore restarts at 41.
                            if (o.VideoChNum==12 || o.VideoChNum==9) {
                                if (nowPanel==41) {
                                    cb.setNvrCutPanel(42);
                                } else if (nowPanel==42) {
                                    cb.setNvrCutPanel(43);
                                } else {
                                    cb.setNvrCutPanel(41);
                                }
                            } else if (o.VideoChNum==16) {
                                // From 16 channels up, a swipe steps back two panels and wraps
                                // around the panel count. With 16 channels there are four panels,
                                // so 41 and 43 swap, as do 42 and 44.
                                if (nowPanel==41) {
                                    cb.setNvrCutPanel(43);
                                } else if (nowPanel==42) {
                                    cb.setNvrCutPanel(44);
                                } else if (nowPanel==43) {
                                    cb.setNvrCutPanel(41);
                                } else {
                                    cb.setNvrCutPanel(42);
                                }
                            } else if (o.IsSuperDvr && o.VideoChNum==36) {
                                // 36 channels give nine panels, 41 to 49. Stepping back two from
                                // 41 wraps to 48, and 49 or any unlisted value lands on 47.
                                if (nowPanel==41) {
                                    cb.setNvrCutPanel(48);
                                } else if (nowPanel==42) {
                                    cb.setNvrCutPanel(49);
                                } else if (nowPanel==43) {
                                    cb.setNvrCutPanel(41);
                                } else if (nowPanel==44) {
                                    cb.setNvrCutPanel(42);
                                } else if (nowPanel==45) {
                                    cb.setNvrCutPanel(43);
                                } else if (nowPanel==46) {
                                    cb.setNvrCutPanel(44);
                                } else if (nowPanel==47) {
                                    cb.setNvrCutPanel(45);
                                } else if (nowPanel==48) {
                                    cb.setNvrCutPanel(46);
                                } else {
                                    cb.setNvrCutPanel(47);
                                }
                            } else if (o.IsSuperDvr && o.VideoChNum==64) {
                                // 64 channels give sixteen panels, 41 to 56. 41 wraps to 55, 42 to
                                // 56, and 56 or any unlisted value goes to 54.
                                if (nowPanel==41) {
                                    cb.setNvrCutPanel(55);
                                } else if (nowPanel==42) {
                                    cb.setNvrCutPanel(56);
                                } else if (nowPanel==43) {
                                    cb.setNvrCutPanel(41);
                                } else if (nowPanel==44) {
                                    cb.setNvrCutPanel(42);
                                } else if (nowPanel==45) {
                                    cb.setNvrCutPanel(43);
                                } else if (nowPanel==46) {
                                    cb.setNvrCutPanel(44);
                                } else if (nowPanel==47) {
                                    cb.setNvrCutPanel(45);
                                } else if (nowPanel==48) {
                                    cb.setNvrCutPanel(46);
                                } else if (nowPanel==49) {
                                    cb.setNvrCutPanel(47);
                                } else if (nowPanel==50) {
                                    cb.setNvrCutPanel(48);
                                } else if (nowPanel==51) {
                                    cb.setNvrCutPanel(49);
                                } else if (nowPanel==52) {
                                    cb.setNvrCutPanel(50);
                                } else if (nowPanel==53) {
                                    cb.setNvrCutPanel(51);
                                } else if (nowPanel==54) {
                                    cb.setNvrCutPanel(52);
                                } else if (nowPanel==55) {
                                    cb.setNvrCutPanel(53);
                                } else {
                                    cb.setNvrCutPanel(54);
                                }
                            }
                        }
                        // The cut mode is applied after the new panel is chosen and before the
                        // slide starts.
                        cb.clickSetDVRCH(8017);
                        if (o.IsIndep) {//NVR
                            StartNvr4CutMoveAnimation(DirectId);
                        } else {//DVR
                            StartDvrDep4CutMoveAnimation(DirectId);
                        }
                        break;
                    case 8020://6 ch
                        // Only 16 channels, or a super DVR with 36 or 64, change the panel here.
                        // Other channel counts keep the current one.
                        if (DirectId==24) {
                            if (o.VideoChNum==16) {
                                // Three panels, 61 to 63, stepping forward one with wrap. An
                                // unlisted value goes to 61.
                                if (nowPanel==61) {
                                    cb.setNvrCutPanel(62);
                                } else if (nowPanel==62) {
                                    cb.setNvrCutPanel(63);
                                } else {
                                    cb.setNvrCutPanel(61);
                                }
                            } else if (o.IsSuperDvr) {
                                if (o.VideoChNum==36) {
                                    // Six panels, 61 to 66, stepping back two with wrap: 61 to 65,
                                    // 62 to 66, and 66 or any unlisted value to 64.
                                    if (nowPanel==61) {
                                        cb.setNvrCutPanel(65);
                                    } else if (nowPanel==62) {
                                        cb.setNvrCutPanel(66);
                                    } else if (nowPanel==63) {
                                        cb.setNvrCutPanel(61);
                                    } else if (nowPanel==64) {
                                        cb.setNvrCutPanel(62);
                                    } else if (nowPanel==65) {
                                        cb.setNvrCutPanel(63);
                                    } else {
                                        cb.setNvrCutPanel(64);
                                    }
                                } else if (o.VideoChNum==64) {
                                    // Eleven panels, 61 to 71. 61 wraps to 70, 62 to 71, and 71 or
                                    // any unlisted value goes to 69.
                                    if (nowPanel==61) {
                                        cb.setNvrCutPanel(70);
                                    } else if (nowPanel==62) {
                                        cb.setNvrCutPanel(71);
                                    } else if (nowPanel==63) {
                                        cb.setNvrCutPanel(61);
                                    } else if (nowPanel==64) {
                                        cb.setNvrCutPanel(62);
                                    } else if (nowPanel==65) {
                                        cb.setNvrCutPanel(63);
                                    } else if (nowPanel==66) {
                                        cb.setNvrCutPanel(64);
                                    } else if (nowPanel==67) {
                                        cb.setNvrCutPanel(65);
                                    } else if (nowPanel==68) {
                                        cb.setNvrCutPanel(66);
                                    } else if (nowPanel==69) {
                                        cb.setNvrCutPanel(67);
                                    } else if (nowPanel==70) {
                                        cb.setNvrCutPanel(68);
                                    } else {
                                        cb.setNvrCutPanel(69);
                                    }
                                }
                            }
                        }
                        cb.clickSetDVRCH(8020);
                        StartNvr6CutMoveAnimation(DirectId);
                        break;
                    case 8018://9 ch
                        // The 9-cut changes panels only on a super DVR.
                        if (o.IsSuperDvr && DirectId==24) {
                            // Four panels, 91 to 94, stepping back two with wrap, so 91 and 93
                            // swap, as do 92 and 94.
                            if (o.VideoChNum==36) {
                                if (nowPanel==91) {
                                    cb.setNvrCutPanel(93);
                                } else if (nowPanel==92) {
                                    cb.setNvrCutPanel(94);
                                } else if (nowPanel==93) {
                                    cb.setNvrCutPanel(91);
                                } else {
                                    cb.setNvrCutPanel(92);
                                }
                            } else if (o.VideoChNum==64) {
                                // Eight panels, 91 to 98. 91 wraps to 97, 92 to 98, and 98 or any
                                // unlisted value goes to 96.
                                if (nowPanel==91) {
                                    cb.setNvrCutPanel(97);
                                } else if (nowPanel==92) {
                                    cb.setNvrCutPanel(98);
                                } else if (nowPanel==93) {
                                    cb.setNvrCutPanel(91);
                                } else if (nowPanel==94) {
                                    cb.setNvrCutPanel(92);
                                } else if (nowPanel==95) {
                                    cb.setNvrCutPanel(93);
                                } else if (nowPanel==96) {
                                    cb.setNvrCutPanel(94);
                                } else if (nowPanel==97) {
                                    cb.setNvrCutPanel(95);
                                } else {
                                    cb.setNvrCutPanel(96);
                                }
                            }
                        }
                        cb.clickSetDVRCH(8018);
                        StartNvr9CutMoveAnimation(DirectId);
                        break;
                    case 8021://12 ch
                        if (DirectId==24 && o.IsSuperDvr) {
                            if (o.VideoChNum==36) {
                                // Three panels, 121 to 123, stepping forward one with wrap. An
                                // unlisted value goes to 121.
                                if (nowPanel==121) {
                                    cb.setNvrCutPanel(122);
                                } else if (nowPanel==122) {
                                    cb.setNvrCutPanel(123);
                                } else {
                                    cb.setNvrCutPanel(121);
                                }
                            } else if (o.VideoChNum==64) {
                                // Six panels, 121 to 126, stepping back two with wrap. 126 or any
                                // unlisted value goes to 124.
                                if (nowPanel==121) {
                                    cb.setNvrCutPanel(125);
                                } else if (nowPanel==122) {
                                    cb.setNvrCutPanel(126);
                                } else if (nowPanel==123) {
                                    cb.setNvrCutPanel(121);
                                } else if (nowPanel==124) {
                                    cb.setNvrCutPanel(122);
                                } else if (nowPanel==125) {
                                    cb.setNvrCutPanel(123);
                                } else {
                                    cb.setNvrCutPanel(124);
                                }
                            }
                        }
                        cb.clickSetDVRCH(8021);
                        StartNvr12CutMoveAnimation(DirectId);
                        break;
                    case 8019://16 ch
                        if (DirectId==24 && o.IsSuperDvr) {
                            if (o.VideoChNum==36) {
                                // Three panels, 161 to 163, stepping forward one with wrap. An
                                // unlisted value goes to 161.
                                if (nowPanel==161) {
                                    cb.setNvrCutPanel(162);
                                } else if (nowPanel==162) {
                                    cb.setNvrCutPanel(163);
                                } else {
                                    cb.setNvrCutPanel(161);
                                }
                            } else if (o.VideoChNum==64) {
                                // Four panels, 161 to 164, stepping back two, so 161 and 163 swap,
                                // as do 162 and 164.
                                if (nowPanel==161) {
                                    cb.setNvrCutPanel(163);
                                } else if (nowPanel==162) {
                                    cb.setNvrCutPanel(164);
                                } else if (nowPanel==163) {
                                    cb.setNvrCutPanel(161);
                                } else {
                                    cb.setNvrCutPanel(162);
                                }
                            }
                        }
                        cb.clickSetDVRCH(8019);
                        StartNvr16CutMoveAnimation(DirectId);
                        break;
                }
            }
        },0);
    }

    /**
     * DVR 4ch move animation, hides the cut layout until the animation ends
     * @param DirectId is right or left
     */
    private void StartDvrDep4CutMoveAnimation(int DirectId) {
        int setX;

        // The live 4-cut layout stays hidden for the whole slide and is shown again only in
        // onAnimationEnd.
        llDepDvr4Cut.setVisibility(View.GONE);
        setX = ivMyLiveView.getWidth();
        // 25 negates the width so the view leaves toward the left. With a width of 720, DirectId
        // 24 moves it 0 to 720 and DirectId 25 moves it 0 to -720.
        if (DirectId==25) {
            setX = setX*(-1);
        }
        // If the view is not laid out yet, getWidth is 0 and nothing moves, but the end listener
        // still fires after 800 ms.
        Animation translateAnimation = new TranslateAnimation(0, setX, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);

        // Only the outgoing animation has a listener, so it alone ends the swipe. Both animations
        // last 800 ms, so they finish together.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                // The DVR 4-cut uses the NVR 4-cut empty panel as its placeholder.
                llLiveNvr4CutEmpty.setVisibility(View.GONE);
                llDepDvr4Cut.setVisibility(View.VISIBLE);
                SetLoadingImageSingleCh();
            }
        });

        // setAnimation only attaches the animation; startNow sets its start time to the current
        // time.
        ivMyLiveView.setAnimation(translateAnimation);
        translateAnimation.startNow();

        //empty
        llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);
        // The empty panel enters from the opposite side. With setX 720 it moves from -720 to 0
        // while the live view leaves to the right.
        Animation translateAnimation1 = new TranslateAnimation(setX*(-1), 0, 0, 0);
        translateAnimation1.setDuration(800);
        translateAnimation1.setRepeatCount(0);
        llLiveNvr4CutEmpty.setAnimation(translateAnimation1);
        translateAnimation1.startNow();
    }//End StartDvrDep4CutMoveAnimation

    /**
     * NVR 4ch move animation and change image view
     * @param DirectId is right or left
     */
    private void StartNvr4CutMoveAnimation(int DirectId) {
        int setX;

        // The placeholder is filled before it is made visible below.
        SetEmptyImageNvr4Cut();

        //move out
        setX = llLiveNvr4Cut.getWidth();
        if (DirectId==25) {
            setX = setX*(-1);
        }
        Animation translateAnimation = new TranslateAnimation(0, setX, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                llLiveNvr4CutEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr4Cut();
            }
        });//End setAnimationListener

        llLiveNvr4Cut.setAnimation(translateAnimation);
        translateAnimation.startNow();//End translateAnimation


        //empty
        llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);
        Animation translateAnimation1 = new TranslateAnimation(setX*(-1), 0, 0, 0);
        translateAnimation1.setDuration(800);
        translateAnimation1.setRepeatCount(0);
        llLiveNvr4CutEmpty.setAnimation(translateAnimation1);
        translateAnimation1.startNow();
    }//End StartNvr4CutMoveAnimation

    /**
     * NVR 6ch move animation and change image view
     * @param DirectId is right or left
     */
    private void StartNvr6CutMoveAnimation(int DirectId) {
        int setX;

        SetEmptyImageNvr6Cut();

        // The portrait or landscape pair is picked once here, so the same pair is animated and
        // hidden for the whole slide.
        LinearLayout llObj = bPortrait ? llLiveNvr6CutPort : llLiveNvr6CutLand;
        // Final because the end listener hides it.
        final LinearLayout llObjEmpty = bPortrait ? llLiveNvr6CutPortEmpty : llLiveNvr6CutLandEmpty;

        //move out
        setX = llObj.getWidth();
        if (DirectId==25) {
            setX = setX*(-1);
        }
        Animation translateAnimation = new TranslateAnimation(0, setX, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                llObjEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr6Cut();
            }
        });//End setAnimationListener

        llObj.setAnimation(translateAnimation);
        translateAnimation.startNow();//End translateAnimation


        //empty
        llObjEmpty.setVisibility(View.VISIBLE);
        Animation translateAnimation1 = new TranslateAnimation(setX*(-1), 0, 0, 0);
        translateAnimation1.setDuration(800);
        translateAnimation1.setRepeatCount(0);
        llObjEmpty.setAnimation(translateAnimation1);
        translateAnimation1.startNow();
    }//End StartNvr6CutMoveAnimation

    /**
     * NVR 9ch move animation and change image view
     * @param DirectId is right or left
     */
    private void StartNvr9CutMoveAnimation(int DirectId) {
        int setX;

        // The placeholder is filled before it is made visible below.
        SetEmptyImageNvr9Cut();

        //move out
        setX = llLiveNvr9Cut.getWidth();
        if (DirectId==25) {
            setX = setX*(-1);
        }
        Animation translateAnimation = new TranslateAnimation(0, setX, 0, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                llLiveNvr9CutEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr9Cut();
            }	
        });//End setAnimationListener

        llLiveNvr9Cut.setAnimation(translateAnimation);
        translateAnimation.startNow();//End translateAnimation


        //empty
        llLiveNvr9CutEmpty.setVisibility(View.VISIBLE);
        Animation translateAnimation1 = new TranslateAnimation(setX*(-1), 0, 0, 0);
        translateAnimation1.setDuration(800);
        translateAnimation1.setRepeatCount(0);
        llLiveNvr9CutEmpty.setAnimation(translateAnimation1);
        translateAnimation1.startNow();
    }//End StartNvr9CutMoveAnimation

}//End Class

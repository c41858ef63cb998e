package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelmetra.main.EagleEyes;
import com.pelmetra.widget.DisplayUtil;

public class LiveViewMobileUI extends Activity implements TypeDefine {

    public static int MAX_CH = 64;
    public Callback cb;

    // UI Objects
    private LinearLayout llLiveNvr2CutLand;
    private LinearLayout llLiveNvr2CutPort;
    private LinearLayout llLiveNvr4Cut;
    private LinearLayout llLiveNvr6CutLand;
    private LinearLayout llLiveNvr6CutPort;
    private LinearLayout llLiveNvr9Cut;
    private LinearLayout llLiveNvr12CutLand;
    private LinearLayout llLiveNvr12CutPort;
    private LinearLayout llLiveNvr16Cut;

    private RelativeLayout rlPtzSetupBar;
    private TableLayout tlStreamingInfo;
    public TextView tvTitleBar;

    // Data Objects
    public LiveOO o = new LiveOO();
    public boolean bPortrait = true;        //横為false
    private boolean LeftBarShowFlag = false;
    public boolean DevInfoFlag = false;
    private int firstRotate;

    // Information
    public int ScreenWidth, ScreenHeight;
    public int PanelWidth, PanelHeight;
    private int Cut2PanelWidth, Cut2PanelHeight;
    private int Cut6PanelWidth, Cut6PanelHeight;
    private int Cut12PanelWidth, Cut12PanelHeight;
    private int NvrSingleChPanelWidth, NvrSingleChPanelHeight;
    public boolean LandScaleFitFlag; //是零真是橫螢幕且填滿螢幕
    private Context mContext;

    // other
    private DisplayMetrics dm;
    public boolean bNvrCutProgress[];
    private LinearLayout llVVHeader, llVVBbar, llLeftBar, llThermalBar;
    private ImageView ivBBarCmdAnimation, ivMyLiveViewEmpty, ivLeftBarExpand, ivMyLiveView, ivMyLiveViewAnim;
    private ImageView ivNvr6CutLandCh1, ivNvr6CutLandCh2, ivNvr6CutLandCh3, ivNvr6CutLandCh4, ivNvr6CutLandCh5, ivNvr6CutLandCh6;
    private ImageView ivNvr6CutPortCh1, ivNvr6CutPortCh2, ivNvr6CutPortCh3, ivNvr6CutPortCh4, ivNvr6CutPortCh5, ivNvr6CutPortCh6;
    private LinearLayout llLiveNvr4CutEmpty, llLiveNvr9CutEmpty, llLiveNvr12CutPortEmpty, llLiveNvr12CutLandEmpty;
    private LinearLayout llLiveNvr6CutLandEmpty, llLiveNvr6CutPortEmpty, llLiveNvr16CutEmpty;
    private LinearLayout llDepDvr4Cut, llDepDvr9Cut, llDepDvr16Cut;

    public void screenOrientation() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bPortrait = true;
        } else {
            bPortrait = false;
        }

        dm = getResources().getDisplayMetrics();
        ScreenWidth = dm.widthPixels;
        ScreenHeight = dm.heightPixels;
        // Under SDK_API_35 the usable screen area replaces the raw display metrics for all sizing
        // below.
        if (PelmetraLib.SDK_API_35) {
            Rect Rect = DisplayUtil.getUsableScreenSize(mContext);
            ScreenWidth = Rect.width();
            ScreenHeight = Rect.height();
        }

        PanelWidth = ScreenWidth;
        // The aspect ratio is taken from the screen before any panel adjustment. Only the
        // landscape branches compare it against thresholds.
        float fScale = (float) PanelWidth / ScreenHeight;

        Log.i("GGG", "screenOrientation() -> " + ScreenWidth + "," + ScreenHeight + "  scale=" + fScale);

        if (bPortrait) {
            // In portrait the layouts are centred by rule. Landscape removes the rule and
            // updateUoiViews sets a left margin instead, so the two must stay paired.
            if (PelmetraLib.SDK_API_35 && EagleEyes.IsOemUoi == false) {
                RelativeLayout.LayoutParams llparams = (RelativeLayout.LayoutParams) ivMyLiveView.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ivMyLiveView.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr2CutPort.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr2CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr2CutLand.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr2CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr4Cut.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr4Cut.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr6CutPort.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr6CutLand.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr9Cut.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr9Cut.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr12CutPort.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr12CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr12CutLand.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr12CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr16Cut.getLayoutParams();
                llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr16Cut.setLayoutParams(llparams);
            }

            // The portrait single panel is 4:3 across the full width. For example, 1080 wide gives
            // 810 high.
            PanelHeight = (int) (PanelWidth * 0.75);
        } else {
            if (PelmetraLib.SDK_API_35 && EagleEyes.IsOemUoi == false) {
                RelativeLayout.LayoutParams llparams = (RelativeLayout.LayoutParams) llLiveNvr2CutPort.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr2CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr2CutLand.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr2CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr4Cut.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr4Cut.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr6CutPort.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr6CutLand.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr9Cut.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr9Cut.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr12CutPort.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr12CutPort.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr12CutLand.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr12CutLand.setLayoutParams(llparams);

                llparams = (RelativeLayout.LayoutParams) llLiveNvr16Cut.getLayoutParams();
                llparams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr16Cut.setLayoutParams(llparams);
            }

            if (LandScaleFitFlag) {
                PanelHeight = ScreenHeight;
            } else {
                // Wider than 4:3, so the width is derived from the height to keep a 4:3 panel
                // inside the screen. For example, 2400x1080 gives a scale of 2.22, so the panel is
                // 1440x1080. At or below 1.33 the full width is kept and the height follows.
                if (fScale > 1.33) {
                    PanelWidth = (int) (ScreenHeight / 0.75);
                }
                PanelHeight = (int) (PanelWidth * 0.75);
            }
        }

        NvrSingleChPanelWidth = PanelWidth;
        NvrSingleChPanelHeight = PanelHeight;


        setViewPanel(ivMyLiveView);

        // A single-channel device skips all multi-cut sizing.
        if (o.VideoChNum > 1)
        {
            setViewPanel(ivMyLiveViewEmpty);

            setViewPanel(ivMyLiveViewAnim);
            setViewPanel(llLiveNvr4CutEmpty);

            if (o.IsIndep) {
                if (cb != null) {
                    // Cut-mode codes (8017 and up) skip this while VideoChNum stays below them, so
                    // the single view refreshes only when a plain channel is selected.
                    if (cb.getNewCurrentCH() <= o.VideoChNum)
                        updateMyLiveView(0, 0);
                }

                setViewPanel(llLiveNvr4Cut);
                setViewPanel(llLiveNvr9Cut);
                setViewPanel(llLiveNvr9CutEmpty);
                setViewPanel(llLiveNvr16Cut);
                setViewPanel(llLiveNvr16CutEmpty);

                if (bPortrait) {
                    Cut2PanelWidth = ScreenWidth;
                    // The portrait 2-cut is 1.5 times its width tall. For example, 1080 wide gives
                    // 1620.
                    Cut2PanelHeight = (int) (Cut2PanelWidth * 1.5);
                    setViewPanel(llLiveNvr2CutPort, Cut2PanelWidth, Cut2PanelHeight);


                    Cut12PanelWidth = ScreenWidth;
                    Cut12PanelHeight = ScreenWidth;
                    setViewPanel(llLiveNvr12CutPort, Cut12PanelWidth, Cut12PanelHeight);
                    setViewPanel(llLiveNvr12CutPortEmpty, Cut12PanelWidth, Cut12PanelHeight);
                } else {
                    if (LandScaleFitFlag) {
                        Cut2PanelWidth = PanelWidth;
                        Cut2PanelHeight = PanelHeight;

                        Cut12PanelWidth = Cut2PanelWidth;
                        Cut12PanelHeight = Cut2PanelHeight;
                    } else {
                        Cut2PanelWidth = ScreenWidth;
                        // The landscape 2-cut keeps an 8:3 shape (height = width * 0.375). Past
                        // 2.66 the height limits it: 3000x1080 gives 2880x1080. Below that,
                        // 2400x1080 gives 2400x900.
                        if (fScale > 2.66) {
                            Cut2PanelWidth = (int) (ScreenHeight / 0.375);
                        }
                        Cut2PanelHeight = (int) (Cut2PanelWidth * 0.375);

                        Cut12PanelWidth = ScreenWidth;
                        // The landscape 12-cut keeps 16:9 (0.5625). For example, 2400x1080 has a
                        // scale of 2.22, above 1.77, so it becomes 1920x1080.
                        if (fScale > 1.77) {
                            Cut12PanelWidth = (int) (ScreenHeight / 0.5625);
                        }
                        Cut12PanelHeight = (int) (Cut12PanelWidth * 0.5625);
                    }
                    setViewPanel(llLiveNvr2CutLand, Cut2PanelWidth, Cut2PanelHeight);

                    setViewPanel(llLiveNvr12CutLand, Cut12PanelWidth, Cut12PanelHeight);
                    setViewPanel(llLiveNvr12CutLandEmpty, Cut12PanelWidth, Cut12PanelHeight);
                }
            } else {
                setViewPanel(llDepDvr4Cut);
                setViewPanel(llDepDvr9Cut);
                setViewPanel(llDepDvr16Cut);
            }
        }

        Cut6PanelWidth = ScreenWidth;
        Cut6PanelHeight = ScreenHeight;
        int ThePanelWidth = ScreenWidth;
        if (bPortrait) {
            // The portrait 6-cut is 1.5 times the 4:3 single panel height. For example, a
            // 1080-wide screen gives an 810 panel and a 1215 grid.
            Cut6PanelHeight = (int) (PanelHeight * 1.5);
            // Portrait 6-cut sizing is applied only while firstRotate is below 2. Once the block
            // further down raises it to 2, later rotations keep the existing portrait size.
            if (firstRotate < 2) {
                setViewPanel(llLiveNvr6CutPort, ThePanelWidth, Cut6PanelHeight);
                setViewPanel(llLiveNvr6CutPortEmpty, ScreenWidth, Cut6PanelHeight);
            }
        } else {
            if (LandScaleFitFlag == false) {
                // The landscape 6-cut keeps 2:1. For example, 2400x1080 has a scale of 2.22, above
                // 2.0, so it becomes 2160x1080. With LandScaleFitFlag set, it stays at the full
                // screen size from above.
                if (fScale > 2.0) {
                    Cut6PanelWidth = (int) (ScreenHeight / 0.5);
                }

                Cut6PanelHeight = (int) (Cut6PanelWidth * 0.5);
            }
            setViewPanel(llLiveNvr6CutLand, Cut6PanelWidth, Cut6PanelHeight);
            setViewPanel(llLiveNvr6CutLandEmpty, Cut6PanelWidth, Cut6PanelHeight);
        }

        // Without a callback there is no current selection, so the 6-cut is shown whenever the
        // device is independent with at least six channels.
        if (cb == null) {
            llLiveNvr6CutPort.setVisibility((o.IsIndep && o.VideoChNum >= 6 && bPortrait) ? View.VISIBLE : View.GONE);
            llLiveNvr6CutLand.setVisibility((o.IsIndep && o.VideoChNum >= 6 && bPortrait == false) ? View.VISIBLE : View.GONE);
        } else {

            if (o.IsIndep) {
                // These cut codes match updateUoiViews: 8023 is 2-cut, 8017 is 4-cut, 8020 is
                // 6-cut and 8021 is 12-cut. Only the matching layout for the current orientation
                // is made visible.
                boolean bShow = (cb.getNewCurrentCH() == 8023); //selected 2 cut
                llLiveNvr2CutPort.setVisibility((bShow && bPortrait) ? View.VISIBLE : View.GONE);
                llLiveNvr2CutLand.setVisibility((bShow && bPortrait == false) ? View.VISIBLE : View.GONE);

                bShow = (cb.getNewCurrentCH() == 8017);
                llLiveNvr4Cut.setVisibility(bShow ? View.VISIBLE : View.GONE);


                bShow = (cb.getNewCurrentCH() == 8020);
                llLiveNvr6CutPort.setVisibility((bShow && bPortrait) ? View.VISIBLE : View.GONE);
                llLiveNvr6CutLand.setVisibility((bShow && bPortrait == false) ? View.VISIBLE : View.GONE);

                // The grid being shown copies the last frame from the other orientation's views so
                // it does not appear blank after rotating. A null bitmap leaves the target's
                // current image in place.
                if (bShow) {
                    if (bPortrait) {
                        Bitmap bmp1, bmp2, bmp3, bmp4, bmp5, bmp6;
                        bmp1 = getIVBitmap(ivNvr6CutLandCh1);
                        if (bmp1 != null) ivNvr6CutPortCh1.setImageBitmap(bmp1);
                        bmp2 = getIVBitmap(ivNvr6CutLandCh2);
                        if (bmp2 != null) ivNvr6CutPortCh2.setImageBitmap(bmp2);
                        bmp3 = getIVBitmap(ivNvr6CutLandCh3);
                        if (bmp3 != null) ivNvr6CutPortCh3.setImageBitmap(bmp3);
                        bmp4 = getIVBitmap(ivNvr6CutLandCh4);
                        if (bmp4 != null) ivNvr6CutPortCh4.setImageBitmap(bmp4);
                        bmp5 = getIVBitmap(ivNvr6CutLandCh5);
                        if (bmp5 != null) ivNvr6CutPortCh5.setImageBitmap(bmp5);
                        bmp6 = getIVBitmap(ivNvr6CutLandCh6);
                        if (bmp6 != null) ivNvr6CutPortCh6.setImageBitmap(bmp6);
                    } else {
                        Bitmap bmp1, bmp2, bmp3, bmp4, bmp5, bmp6;
                        bmp1 = getIVBitmap(ivNvr6CutPortCh1);
                        if (bmp1 != null) ivNvr6CutLandCh1.setImageBitmap(bmp1);
                        bmp2 = getIVBitmap(ivNvr6CutPortCh2);
                        if (bmp2 != null) ivNvr6CutLandCh2.setImageBitmap(bmp2);
                        bmp3 = getIVBitmap(ivNvr6CutPortCh3);
                        if (bmp3 != null) ivNvr6CutLandCh3.setImageBitmap(bmp3);
                        bmp4 = getIVBitmap(ivNvr6CutPortCh4);
                        if (bmp4 != null) ivNvr6CutLandCh4.setImageBitmap(bmp4);
                        bmp5 = getIVBitmap(ivNvr6CutPortCh5);
                        if (bmp5 != null) ivNvr6CutLandCh5.setImageBitmap(bmp5);
                        bmp6 = getIVBitmap(ivNvr6CutPortCh6);
                        if (bmp6 != null) ivNvr6CutLandCh6.setImageBitmap(bmp6);
                    }
                }


                bShow = (cb.getNewCurrentCH() == 8021);
                llLiveNvr12CutPort.setVisibility((bShow && bPortrait) ? View.VISIBLE : View.GONE);
                llLiveNvr12CutLand.setVisibility((bShow && bPortrait == false) ? View.VISIBLE : View.GONE);


                // This runs once, only when firstRotate is exactly 1, and marks the first six cut
                // slots in progress. Math.min keeps the loop inside MAX_CH if that bound drops
                // below 6. bNvrCutProgress must hold at least that many entries.
                if (firstRotate == 1) {
                    for (int i = 0; i < Math.min(6, MAX_CH); i++) {
                        bNvrCutProgress[i] = true;
                    }
                    firstRotate = 2;
                }
            }
        }

//- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        checkPanels(0);

//- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        llVVHeader.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
        llVVBbar.setVisibility(bPortrait ? View.VISIBLE : View.GONE);

        ivLeftBarExpand.setVisibility((bPortrait == false && LeftBarShowFlag == false) ? View.VISIBLE : View.GONE);
        llLeftBar.setVisibility((bPortrait == false && LeftBarShowFlag == true) ? View.VISIBLE : View.GONE);

        if (bPortrait) {
            setViewMargins(ivBBarCmdAnimation, 0, 0, 0, 0);
            setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
            setViewMargins(tvTitleBar, 0, sc(o.IsIndep ? 44 : 120), 0, 0);

        } else {
            setViewMargins(ivBBarCmdAnimation, 0, 0, sc(60), 0);
            setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
            setViewMargins(tvTitleBar, 0, sc(6), 0, 0);

            // Rotating to landscape closes the streaming info table and clears its flag.
            if (DevInfoFlag == true) {
                tlStreamingInfo.setVisibility(View.GONE);
                DevInfoFlag = false;
            }
        }

        if (o.IsIpcamThermal)
            setViewMargins(llThermalBar, 0, sc(bPortrait ? 52 : 8), 0, 0);

        // This is called last because it reads the panel widths computed above.
        if (EagleEyes.IsOemUoi == false && PelmetraLib.SDK_API_35)
            updateUoiViews();
    }

    /**
     * Centres the focused layout horizontally in landscape by giving it a left margin. In
     * portrait, or with LandScaleFitFlag set, the margin is 0.
     */
    public void updateUoiViews() {
        // With no callback the focus defaults to the 6-cut.
        int API_35_UOI_FOCUS_CUT = cb == null ? 6 : cb.getNvrCutBase();

        if (o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase) {
            // The live preview cut base overrides the default only when there is no callback.
            // Codes not listed leave the default unchanged.
            if (o.LivePreview_Cut_Base != 0 && cb == null) {
                if (o.LivePreview_Cut_Base == 8023) {
                    API_35_UOI_FOCUS_CUT = 2;
                } else if (o.LivePreview_Cut_Base == 8017) {
                    API_35_UOI_FOCUS_CUT = 4;
                } else if (o.LivePreview_Cut_Base == 8020) {
                    API_35_UOI_FOCUS_CUT = 6;
                } else if (o.LivePreview_Cut_Base == 8018) {
                    API_35_UOI_FOCUS_CUT = 9;
                } else if (o.LivePreview_Cut_Base == 8021) {
                    API_35_UOI_FOCUS_CUT = 12;
                } else if (o.LivePreview_Cut_Base == 8019) {
                    API_35_UOI_FOCUS_CUT = 16;
                }
            }
        }

        // A visible single view takes priority over any cut selection.
        if (ivMyLiveView.getVisibility() == View.VISIBLE) {
            API_35_UOI_FOCUS_CUT = 1;
        }

        int API_35_LEFT_MARGIN = 0;
        if (bPortrait == false) {
            int viewWidth = PanelWidth;
            if (API_35_UOI_FOCUS_CUT == 2) {
                viewWidth = Cut2PanelWidth;
            } else if (API_35_UOI_FOCUS_CUT == 6) {
                viewWidth = Cut6PanelWidth;
            } else if (API_35_UOI_FOCUS_CUT == 4 || API_35_UOI_FOCUS_CUT == 9 || API_35_UOI_FOCUS_CUT == 16) {
                viewWidth = PanelWidth;
            } else if (API_35_UOI_FOCUS_CUT == 12) {
                viewWidth = Cut12PanelWidth;
            } else {
                viewWidth = NvrSingleChPanelWidth;
            }
            if (LandScaleFitFlag) {
                API_35_LEFT_MARGIN = 0;
            } else API_35_LEFT_MARGIN = (ScreenWidth - viewWidth) / 2;
        }

        // Only the focused cut's views get the margin, and the single-view images below always
        // receive it.
        if (API_35_UOI_FOCUS_CUT == 2) {
            setViewMargins(llLiveNvr2CutLand, API_35_LEFT_MARGIN, 0, 0, 0);
        } else if (API_35_UOI_FOCUS_CUT == 4) {
            setViewMargins(llLiveNvr4Cut, API_35_LEFT_MARGIN, 0, 0, 0);
            setViewMargins(llLiveNvr4CutEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        } else if (API_35_UOI_FOCUS_CUT == 6) {
            setViewMargins(llLiveNvr6CutLand, API_35_LEFT_MARGIN, 0, 0, 0);
            setViewMargins(llLiveNvr6CutLandEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        } else if (API_35_UOI_FOCUS_CUT == 9) {
            setViewMargins(llLiveNvr9Cut, API_35_LEFT_MARGIN, 0, 0, 0);
            setViewMargins(llLiveNvr9CutEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        } else if (API_35_UOI_FOCUS_CUT == 12) {
            setViewMargins(llLiveNvr12CutLand, API_35_LEFT_MARGIN, 0, 0, 0);
            setViewMargins(llLiveNvr12CutLandEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        } else if (API_35_UOI_FOCUS_CUT == 16) {
            setViewMargins(llLiveNvr16Cut, API_35_LEFT_MARGIN, 0, 0, 0);
            setViewMargins(llLiveNvr16CutEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        }

        setViewMargins(ivMyLiveView, API_35_LEFT_MARGIN, 0, 0, 0);
        setViewMargins(ivMyLiveViewEmpty, API_35_LEFT_MARGIN, 0, 0, 0);
        setViewMargins(ivMyLiveViewAnim, API_35_LEFT_MARGIN, 0, 0, 0);
    }

}

package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.main.EagleEyes;
import java.util.ArrayList;

public class LiveViewMultiDevUI extends Activity implements TypeDefine {

    public Callback cb;
    public interface Callback{
        public void GestureZoomViewHiden();

        public void WaitForIFrame();

        public void clickAlarmOutDuration(int timer);
        public void clickAudioCh(int CurrentAudioCH);
        public void clickAudioOn(boolean isAudioOn);
        public void clickBack();
        public void clickImgScale();
        public void clickNewStreamType(String streamMode);
        public void clickRecorder(int mode);
        public void clickSetAlarmOut(boolean value);
        public void clickSetDPTZ(boolean isPortrait);
        public void clickSetDVRCH();
        public void clickSetEPTZ();
        public void clickSetFaceDetect();
        public void clickSetFocusZone();
        public void clickSetFrameRateControl();
        public void clickSetHA();
        public void clickSetIRControl();
        public void clickSetLEDLevel(int timer);
        public void clickSetPtzCommand(int value);
        public void clickSetPtzPresetCommand(String preset);
        public void clickSetRecord(boolean value);
        public void clickSetShutterLevel(int timer);
        public void clickSnapshot();
        public void clickSpeaker(boolean isSpeakerOn);

        public Bitmap getBitmapNVR(int chNo);

        public void getIRIntensity();
        public void getLEDLevel();
        public int[] getLiveImageWidthHeight();
        public void getShutterLevel();

        public boolean onTouchQuickPTZ(View v , MotionEvent event);
        public void sendEZumCGI(String strCGI);
        public void sendMessageHandler(int msg_code);

        public void setDeviceAudioMute(int audioMuteCh);

        public void setIPCamAudio(boolean audioOn);
        public void setIRIntensity(int light);

        public void toSetPassAll(boolean bPassAll);

        public void touchMultiToSingleSetCh();
        public void touchSetHotPoint(int position);
        public void touchSetMicSending(boolean isMicSendingOn);
    }

    private ImageView ivMyLiveView;
    private ImageView ivMyLiveViewEmpty;
    private LinearLayout llDepDvr4Cut;
    private LinearLayout llLiveNvr4CutEmpty;
    private LinearLayout llLiveNvr4Cut;
    private LinearLayout llDepDvr9Cut;
    private LinearLayout llLiveNvr9CutEmpty;
    private LinearLayout llLiveNvr9Cut;
    private LinearLayout llDepDvr16Cut;
    private LinearLayout llLiveNvr16Cut;
    private LinearLayout llLiveNvr6CutLandEmpty;
    private LinearLayout llLiveNvr6CutLand;
    private ImageView ivMyLiveViewAnim;
    private Context mContext;

    public MultiDevItemOO mo;
    public LiveOO[] oo;
    public LiveOO o;

    public int ChildNo = 1;
    /**
     * 0 means the multi-channel grid; any other value is a 1-based channel shown alone.
     */
    public int M_SINGLE_CH = 0;
    public int M_CUT_BASE = 6;
    public int M_CUT_PANEL = 6 * 10 + 1;
    public boolean bPortrait;
    public boolean AUDIO_ENABLE = false;
    public boolean[] AudioChEnable;
    public boolean AudioOnEnable = false;
    public int AudioOnChannel = 0;
    public int CurrentAudioCH;

    private int ScreenWidth, ScreenHeight;
    public int PanelWidth, PanelHeight;
    private int Cut6PanelWidth;
    private int NvrSingleChPanelWidth, NvrSingleChPanelHeight;
    public boolean LandScaleFitFlag = false;

    public void updateUoiViews() {
        // A visible single view counts as cut base 1, so the margin is computed from the
        // single-channel width instead of the grid width.
        int CUT_BASE = M_CUT_BASE;
        if (ivMyLiveView.getVisibility() == View.VISIBLE) {
            CUT_BASE = 1;
        }

        // In landscape the width depends on the layout: the 6-cut uses its own width, the 4-, 9-
        // and 16-cut use PanelWidth, anything else uses the single-channel width. Portrait always
        // uses PanelWidth.
        int img_width = !bPortrait? (CUT_BASE == 6? Cut6PanelWidth: ((CUT_BASE==4||CUT_BASE==9||CUT_BASE==16)? PanelWidth: NvrSingleChPanelWidth)): PanelWidth;
        // Centres the panel horizontally. A 2400 px screen with a 1920 px panel gives a left
        // margin of 240. In portrait or fit mode the panel spans the screen, so the margin is 0.
        int ma_left = (bPortrait||LandScaleFitFlag)? 0: (ScreenWidth-img_width)/2;

        // Grid layouts get margins only in multi-channel mode. The 16-cut has no empty
        // counterpart.
        if (M_SINGLE_CH == 0) {
            if (CUT_BASE == 4) {
                setViewMargins(llLiveNvr4Cut, ma_left,0,0,0);
                setViewMargins(llLiveNvr4CutEmpty, ma_left,0,0,0);
            } else if (CUT_BASE == 6) {
                setViewMargins(llLiveNvr6CutLand, ma_left,0,0,0);
                setViewMargins(llLiveNvr6CutLandEmpty, ma_left,0,0,0);
            } else if (CUT_BASE == 9) {
                setViewMargins(llLiveNvr9Cut, ma_left,0,0,0);
                setViewMargins(llLiveNvr9CutEmpty, ma_left,0,0,0);
            } else if (CUT_BASE == 16) {
                setViewMargins(llLiveNvr16Cut, ma_left,0,0,0);
            }
        }
        setViewMargins(ivMyLiveView, ma_left,0,0,0);
        setViewMargins(ivMyLiveViewEmpty, ma_left,0,0,0);
        setViewMargins(ivMyLiveViewAnim, ma_left,0,0,0);
    }

    public void updateMyLiveView() {
        int img_width = cb.getLiveImageWidthHeight()[0];
        int img_height = cb.getLiveImageWidthHeight()[1];
        // Both sizes zero gives r=NaN, which the single-channel check below looks for. A zero
        // height with a nonzero width gives Infinity, so the portrait h comes out 0 and
        // setViewPanel then ignores it.
        float r = (float) img_width / (float) img_height;
        LOG(LL.D,"updateMyLiveView() fit="+LandScaleFitFlag+", Source ImageSize -> "+img_width+","+img_height
                +"   scale="+r);

        int w,h;
        if (bPortrait) {
            w = ScreenWidth;
            h = (int) ((float)w/r);
        } else {
            // Fit mode stretches to the full screen and ignores the source ratio.
            if (LandScaleFitFlag) {
                w = ScreenWidth;
                h = ScreenHeight;
            } else {
                w = ScreenWidth;
                h = ScreenHeight;
                // Keeps the source aspect ratio inside the screen. For a 2400x1080 screen and a
                // 16:9 source, w becomes 1080*1.778=1920 and h becomes 1920/1.778=1080. For a
                // 1920x1200 screen, w stays 1920 and h becomes 1080.
                if ( (float)w/h > r ) w = (int) (h * r);
                h = (int) (w/r);
            }
        }
        // Stored before updateUoiViews runs below, because that method reads this width for the
        // single-channel margin.
        NvrSingleChPanelWidth = w;
        NvrSingleChPanelHeight = h;

        //==NVR Single Ch
        if (bPortrait && M_SINGLE_CH>0 && isSupportLivePreviewFlag[0] && Float.isNaN(r)) {

            ImageView v = ivMyLiveView;
            Drawable drawable = v.getDrawable();
            Bitmap b = (drawable instanceof BitmapDrawable)? ((BitmapDrawable)drawable).getBitmap(): null;
            if (b != null) {
                int height = b.getHeight();
                // Applies only when the source size is unknown. A 360 px bitmap gives a height of
                // 540. Only the stored height changes; the panels below are still sized from h.
                if (height<=500 ) {
                    NvrSingleChPanelHeight = (int) (height*1.5);
                } else {
                    NvrSingleChPanelHeight = height;
                }
            }
        }

        setViewPanel(ivMyLiveView, w, h);
        setViewPanel(ivMyLiveViewEmpty, w, h);

        if (o.IsDVR && !o.IsIndep) {
            setViewPanel(llLiveNvr4CutEmpty, w, h);
            setViewPanel(llDepDvr4Cut, w, h);
            setViewPanel(llDepDvr9Cut, w, h);
            setViewPanel(llDepDvr16Cut, w, h);
        }
        // Margins are recomputed only under these two flags; otherwise they stay as they were.
        if (!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35) {
            updateUoiViews();
        }

        LOG(LL.D,"uuu Scale Image -> "+w+","+h);
    }

    private void setViewPanel (View v) {
        int w = PanelWidth;
        int h = PanelHeight;
        setViewPanel(v,w,h);
    }
    private void setViewPanel(View v, int Width, int Height) {
        // Sizes below 160x120, including the 0 that comes from an unknown image size, leave the
        // view's previous layout untouched.
        if (Width < 160 || Height < 120) {
            return;
        }
        // The view's parent must be a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        relativeParams.width = Width;
        relativeParams.height = Height;
        v.setLayoutParams(relativeParams);
    }


    public void setViewMargins(View v,int l,int t,int r,int b){
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        relativeParams.setMargins(l,t,r,b);
        v.setLayoutParams(relativeParams);
    }


    public void setMainPanel() {
        if (ChildNo == 1) {
            updateUoiAudioButton(0);
        }
    }

    public void updateUoiAudioButton(int obNumber) {
        boolean ob1 = (obNumber==1);
        boolean ob2 = (obNumber==2);
        boolean ob5 = (obNumber==5);
        boolean ob6 = (obNumber==6);
        boolean m_chTrue = (M_SINGLE_CH!=0);

        LOG(LL.D,"updateUoiAudioButton() -> M_SINGLE_CH="+M_SINGLE_CH+", M_CUT_BASE="+M_CUT_BASE+", M_CUT_PANEL="+M_CUT_PANEL+", mode="+obNumber);
        if (AUDIO_ENABLE) {
            if (m_chTrue) {
                if (ob1||ob5||ob6) {
                    if (AudioOnEnable) {
                        // Modes 1, 5 and 6 with audio on: an audio-capable channel is switched on.
                        // Otherwise the channel that was playing is muted and the new channel is
                        // recorded as current.
                        if (AudioChEnable[ (M_SINGLE_CH) ]) setAudioChOn(M_SINGLE_CH);
                        else {
                            cb.setDeviceAudioMute(AudioOnChannel);
                            AudioOnChannel = M_SINGLE_CH;
                        }
                    }
                } else if (ob2) {
                    // Mode 2 returns without updating the button if the channel has no audio. The
                    // channel and its chNo are only taken over while audio is off.
                    if (AudioChEnable[ (M_SINGLE_CH) ]) {
                        if (!AudioOnEnable) {
                            AudioOnChannel = M_SINGLE_CH;
                            // M_SINGLE_CH is 1-based here, while AudioChEnable is indexed by it
                            // directly, so that array needs at least M_SINGLE_CH+1 entries.
                            CurrentAudioCH = mo.MDO[M_SINGLE_CH - 1].chNo;
                        }
                    } else return;
                    setAudioOnEnable();
                }
                // The button is disabled for a channel without audio and shows the highlighted
                // image while audio is on.
                if ((ImageButton) findViewById(R.id.ibAudioCh) != null) {
                    if (!AudioChEnable[M_SINGLE_CH]) {
                        setUoiImageButtonEnable(R.id.ibAudioCh, 0, false, R.drawable.live_audio_on_w);
                    }else if (AudioOnEnable) {
                        setUoiImageButtonEnable(R.id.ibAudioCh, 0, true, R.drawable.live_audio_on2_b);
                    } else {
                        setUoiImageButtonEnable(R.id.ibAudioCh, 0, true, R.drawable.live_audio_on_w);
                    }
                }
            } else {
                setUoiAudioChPanel(AUDIO_ENABLE);
            }
        } else {
            if (ChildNo==1) {
                if ((ImageButton) findViewById(R.id.ibAudioCh) != null) {
                    setUoiImageButtonEnable(R.id.ibAudioCh, 0, false, R.drawable.live_audio_on_w);
                }
            }
        }
    }

    public void setUoiImageButtonEnable(int id, int idTV, boolean enable, int resDrawableOn) {
        LOG ("setUoiImageButtonEnable"
                +" -> ibId = "+id
                +", tvId = "+idTV
                +", enable = "+enable);

        ImageButton ib = ((ImageButton) findViewById(id));
        TextView tv = ((TextView) findViewById(idTV));

        if (ib != null) ib.setEnabled(enable);

        if (enable) {
            if (ib != null) ib.setAlpha(1f);
            if (tv != null) tv.setAlpha(1f);
        } else {
            // Disabled buttons fade to 0.3 and their labels to 0.5.
            if (ib != null) ib.setAlpha(0.3f);
            if (tv != null) tv.setAlpha(0.5f);
        }

        // A negative resource id keeps the current image.
        if (resDrawableOn>-1) {
            if (ib != null) ib.setImageResource(resDrawableOn);
        }
    }

    public void setUoiAudioChOn() {
        AudioOnEnable = false;
        setAudioOnEnable();
    }

    public void setUoiAudioChOff() {
        AudioOnEnable = true;
        setAudioOnEnable();
    }

    public void setUoiAudioChPanel(boolean enable) {
        ImageButton ib = ((ImageButton) findViewById(R.id.ibAudioCh));
        if (ib != null) setUoiAudioChPanelImageResource(enable, ib);

        ib = ((ImageButton) findViewById(R.id.ibAudioCh_h));
        if (ib != null) setUoiAudioChPanelImageResource(enable, ib);
    }
    private void setUoiAudioChPanelImageResource(boolean enable, ImageButton ib) {
        if (ib != null) {
            ib.setEnabled(enable);
            if (enable) {
                ib.setImageResource(R.drawable.live_audio_g);
                ib.setAlpha((float) 1);
            } else {
                ib.setImageResource(R.drawable.live_audio);
                ib.setAlpha((float)0.5f);
            }
        }
    }

    public void setDeviceAudioMute(int oNo, int chNo) {
        final LiveOO o1 = oo[oNo-1];

        //Check if channel belong to the same device uniqueId
        int audioMuteCh = 0;
        // With audio on, a mute is sent only when the two channels belong to different devices.
        // With audio off, it is sent whenever the device supports muting. Both indices are
        // 1-based.
        if (AudioOnEnable) {
            final LiveOO o2 = oo[chNo-1];
            if (!o1.uniqueId.equals(o2.uniqueId)) {
                if (o1.IsSupportAudioMute) {
                    audioMuteCh = AudioOnChannel;
                }
            }
        } else {
            if (o1.IsSupportAudioMute) {
                audioMuteCh = AudioOnChannel;
            }
        }

        // An AudioOnChannel of 0 means nothing is playing, so no mute is sent.
        if (audioMuteCh > 0) {
            cb.setDeviceAudioMute(audioMuteCh);
        }
    }

    ArrayList<Integer> VideoChList;
    public void updateVideoChList() {
        // VideoChList must be assigned before this is called.
        VideoChList.clear();
        boolean haveNvr = false;
        for (int c=0 ; c<ChildNo ; c++ ) {
            // A negative channel id marks an NVR entry. If any exists, the list holds the 1-based
            // positions of the entries with ids of 0 or more. Otherwise it holds the first
            // M_CUT_BASE positions: 8 children with a base of 4 give [1,2,3,4].
            if (getChId(c)<0) haveNvr = true;
        }

        int i = 1;
        for (int c=0; c<ChildNo ; c++,i++) {
            if (haveNvr) {
                if (getChId(c)>-1) {
                    VideoChList.add(i);
                }
            } else {
                if (i <= M_CUT_BASE) {
                    VideoChList.add(i);
                }
            }
        }
    }

    /**
     * Returns 0 when the cut base is not 4, 6, 9 or 16, or when the channel id falls outside that
     * grid. The 6-cut mask also depends on orientation.
     */
    public int getRecChMask(int nvrCH) {
        int chId = getChId(nvrCH);
        int resId = 0;

        switch (M_CUT_BASE) {
            case 4:
                switch (chId) {
                    case 0:resId = R.id.ivNvr4CutCh1Mask;break;
                    case 1:resId = R.id.ivNvr4CutCh2Mask;break;
                    case 2:resId = R.id.ivNvr4CutCh3Mask;break;
                    case 3:resId = R.id.ivNvr4CutCh4Mask;break;
                }
                break;

            case 6:
                switch (chId) {
                    case 0: resId = bPortrait?R.id.ivNvr6CutPortCh1Mask:R.id.ivNvr6CutLandCh1Mask;break;
                    case 1: resId = bPortrait?R.id.ivNvr6CutPortCh2Mask:R.id.ivNvr6CutLandCh2Mask;break;
                    case 2: resId = bPortrait?R.id.ivNvr6CutPortCh3Mask:R.id.ivNvr6CutLandCh3Mask;break;
                    case 3: resId = bPortrait?R.id.ivNvr6CutPortCh4Mask:R.id.ivNvr6CutLandCh4Mask;break;
                    case 4: resId = bPortrait?R.id.ivNvr6CutPortCh5Mask:R.id.ivNvr6CutLandCh5Mask;break;
                    case 5: resId = bPortrait?R.id.ivNvr6CutPortCh6Mask:R.id.ivNvr6CutLandCh6Mask;break;
                    default:break;
                }
                break;

            case 9:
                switch (chId) {
                    case 0:resId = R.id.ivNvr9CutCh1Mask;break;
                    case 1:resId = R.id.ivNvr9CutCh2Mask;break;
                    case 2:resId = R.id.ivNvr9CutCh3Mask;break;
                    case 3:resId = R.id.ivNvr9CutCh4Mask;break;
                    case 4:resId = R.id.ivNvr9CutCh5Mask;break;
                    case 5:resId = R.id.ivNvr9CutCh6Mask;break;
                    case 6:resId = R.id.ivNvr9CutCh7Mask;break;
                    case 7:resId = R.id.ivNvr9CutCh8Mask;break;
                    case 8:resId = R.id.ivNvr9CutCh9Mask;break;
                    default:break;
                }
                break;

            case 16:
                switch (chId) {
                    case 0:resId = R.id.ivNvr16CutCh1Mask;break;
                    case 1:resId = R.id.ivNvr16CutCh2Mask;break;
                    case 2:resId = R.id.ivNvr16CutCh3Mask;break;
                    case 3:resId = R.id.ivNvr16CutCh4Mask;break;
                    case 4:resId = R.id.ivNvr16CutCh5Mask;break;
                    case 5:resId = R.id.ivNvr16CutCh6Mask;break;
                    case 6:resId = R.id.ivNvr16CutCh7Mask;break;
                    case 7:resId = R.id.ivNvr16CutCh8Mask;break;
                    case 8:resId = R.id.ivNvr16CutCh9Mask;break;
                    case 9:resId = R.id.ivNvr16CutCh10Mask;break;
                    case 10:resId = R.id.ivNvr16CutCh11Mask;break;
                    case 11:resId = R.id.ivNvr16CutCh12Mask;break;
                    case 12:resId = R.id.ivNvr16CutCh13Mask;break;
                    case 13:resId = R.id.ivNvr16CutCh14Mask;break;
                    case 14:resId = R.id.ivNvr16CutCh15Mask;break;
                    case 15:resId = R.id.ivNvr16CutCh16Mask;break;
                    default:break;
                }
                break;
        }

        return resId;
    }

    public boolean[] isSupportLivePreviewFlag;
    public boolean[] isUseLivePreviewCutBase;
    public boolean[] isLivePreviewLoadingShow;
    public void setChViewLoading(int nvrCH, boolean show) {
        // A single child uses the main view's mask instead of a grid cell.
        int idLoading = ChildNo==1? R.id.ivMyLiveViewMask: getRecChMask(nvrCH);
        ImageView v = (ImageView) findViewById(idLoading);

        if ( !isSupportLivePreviewFlag[nvrCH]) {
            return;
        }
        // Showing only acts on an INVISIBLE view and hiding only on a VISIBLE one. Hiding sets
        // GONE, so a later show request does nothing until something else sets the view INVISIBLE.
        if (v == null || !(show && v.getVisibility()==View.INVISIBLE || !show && v.getVisibility()==View.VISIBLE)) {
            return;
        }

        LOG("setChViewLoading -> devId = "+nvrCH+", show = "+show+", bPortrait = "+bPortrait+", M_CUT_BASE = "+M_CUT_BASE);

        isLivePreviewLoadingShow[nvrCH] = show;
        v.setBackgroundResource(0);
        v.setVisibility(show?View.VISIBLE:View.GONE);
        v.setScaleType(ImageView.ScaleType.CENTER);
        v.setImageResource(R.anim.progress_rounds);

        // Relies on progress_rounds being an animation list. It is started even when the view is
        // being hidden.
        AnimationDrawable anime = (AnimationDrawable)v.getDrawable();
        anime.start();
    }

    public void disableChViewLoading(int devId) {
        if ( !isSupportLivePreviewFlag[devId] ) {
            return;
        }

        // devId is 0-based here. Every child with the same uniqueId, including devId itself, has
        // its loading mask hidden.
        LiveOO oo0 = oo[devId];
        for (int devId2=0 ; devId2<ChildNo ; devId2++) {
            if (oo[devId2].uniqueId.equals(oo0.uniqueId) ) {
                setChViewLoading(devId2, false);
            }
        }
    }
    public interface AnimCallback {
        public void onAminEnd(int chNo, int ChildNo);
    }
    public void setUseLivePreviewCutBase(boolean enable) {
        for (int c=0; c<ChildNo; c++) {
            // Children without live preview keep their current value.
            if ( isSupportLivePreviewFlag[c] ) {
                isUseLivePreviewCutBase[c] = enable;
            }
        }
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LOG(LL.V, "from HA web alert -> " + message);
            PelmetraLib.NewAlertDialogBuilder(mContext)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.alert)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            // Confirming at once lets the script continue without waiting for OK. Returning true
            // stops the WebView from showing its own alert.
            result.confirm();
            return true;
        }
    }
}

package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelmetra.main.EagleEyes;
import com.pelmetra.widget.DisplayUtil;

/**
 * Live view screen that sizes the single-channel image, the 4, 6, 9 and 16 cut grids and a gesture
 * zoom view, and re-lays them out on every orientation change.
 */
public class LiveViewMultiDevUI extends Activity implements TypeDefine {

    public MultiDevItemOO mo;
    public Callback cb;
    private Context mContext;

    public Bitmap m_bmp;
    public int deviceId;
    public int ChildNo = 1;       /* Number of Children   */
    /**
     * Zero means no single channel is picked; the six-cut grids are shown only while this is 0.
     */
    public int M_SINGLE_CH = 0;   /* Which Channel */
    public boolean LIVE_RECORD_SUPPORT;   //Check Live Record Support or Not
    public boolean[] bVLossNVR;                //Video Loss
    public boolean[] bVCoverNVR;                //Video Cover
    public LiveOO o;
    public boolean bPortrait;
    private boolean LeftBarShowFlag; /* left bar show status */
    public boolean DevInfoFlag;
    public int[] LiveRec;            //Live Record

    public int M_CUT_BASE = 6;
    public int M_CUT_PANEL = 61;
    public TextView tvTitleBar;
    public boolean LiveRecEdit;
    public boolean CareLiveRecord;
    public boolean bSingleChProgress;
    /**
     * Per-slot loading flags, indexed by grid slot rather than by channel.
     */
    private boolean[] bNvrCutProgress;
    /**
     * -1 until the first rotation, then 1; screenOrientation moves 1 to 2 once the loading flags
     * are set. While below 2, the portrait six-cut panel is resized.
     */
    private int firstRotate;
    private ImageView ivMyLiveView, ivGestureZoom;
    private ImageView ivMyLiveViewEmpty, ivMyLiveViewAnim, ivLeftBarExpand, ivBBarCmdAnimation;
    private LinearLayout llLiveNvr4CutEmpty, llLiveNvr4Cut;
    private LinearLayout llLiveNvr9CutEmpty, llLiveNvr9Cut, llLiveNvr16Cut;
    private LinearLayout llLiveNvr6CutPortEmpty, llLiveNvr6CutPort;
    private LinearLayout llLiveNvr6CutLandEmpty, llLiveNvr6CutLand, llLeftBar;
    private ImageView ivNvr6CutPortCh1, ivNvr6CutPortCh2, ivNvr6CutPortCh3;
    private ImageView ivNvr6CutPortCh4, ivNvr6CutPortCh5, ivNvr6CutPortCh6;
    private ImageView ivNvr6CutLandCh1, ivNvr6CutLandCh2, ivNvr6CutLandCh3;
    private ImageView ivNvr6CutLandCh4, ivNvr6CutLandCh5, ivNvr6CutLandCh6;
    private int ScreenWidth, ScreenHeight;
    public int PanelWidth, PanelHeight;
    private int Cut6PanelWidth, Cut6PanelHeight;
    private int NvrSingleChPanelWidth, NvrSingleChPanelHeight;
    private DisplayMetrics dm;
    public boolean LandScaleFitFlag; /*Fit full for landscap */
    public boolean IsGestureZoomFlag; /* Gesture Zoom */
    private boolean IsSetGestureZoomBitmapFlag; /* Set zoom bitmap */
    private ImageView ivGestureView;
    private Matrix matrix;
    private boolean firstInitImageSize;
    private Bitmap bmCover; //image of cover
    public boolean[] isSupportLivePreviewFlag;
    public boolean[] isUseLivePreviewCutBase;      // Use live preview in cut base
    private RelativeLayout rlPtzSetupBar;
    private TableLayout tlStreamingInfo;
    private LinearLayout llVVHeader, llVVBbar;


    /**
     * Shifts a grid slot index so the grid shows the last channels of a range. With ChildNo 10 in
     * case 42, min(10, 8) - 4 = 4, so slot 0 maps to device 4. Other cut panels keep the index
     * unchanged.
     */
    private int getDevId(int index) {
        switch (M_CUT_PANEL) {
            case 42:
                //8
                return index + (Math.min(ChildNo, 8) - 4);
            case 43:
                //12
                return index + (Math.min(ChildNo, 12) - 4);
            case 44:
                //16
                return index + (ChildNo - 4);
            case 62:
                //12-6
                return index + (Math.min(ChildNo, 12) - 6);
            case 63:
                //16-6
                return index + (ChildNo - 6);
            case 92:
                //16-9
                return index + (ChildNo - 9);
        }
        return index;
    }

    /**
     * Returns true when a cover image or a callback frame was drawn. Returns false when nothing
     * was drawn, when an exception was thrown, or when the snapshot cache was used.
     */
    private boolean DrawBitmapNvrCh(ImageView iv, int ch, int emptyId, int REC_ID) {
        boolean ret = false;
        try {
            if (bVCoverNVR[ch]) {
                iv.setImageBitmap(bmCover);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                return true;
            }
            Bitmap CoolBitmap;
            // Cached snapshots are used only when both preview flags are set for the channel.
            // Otherwise the channel's loading view is disabled before the frame is pulled from the
            // callback.
            if ((isSupportLivePreviewFlag[ch]) && (isUseLivePreviewCutBase[ch])) {
                CoolBitmap = PelmetraLib.getSnapshotCache(mContext, mo.MDO[ch].chNo, mo.MDO[ch].o);
            } else {
                disableChViewLoading(ch);
                CoolBitmap = cb.getBitmapNVR(ch);
            }
            if ((iv != null) && (CoolBitmap != null)) {
                iv.setImageBitmap(CoolBitmap);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // The first real frame ends the loading state of this slot.
                if (bNvrCutProgress[emptyId]) bNvrCutProgress[emptyId] = false;
                // A REC_ID of 0 or below skips the record indicator.
                if (REC_ID > 0)
                    ((ImageView) findViewById(REC_ID)).setVisibility((LiveRec[ch] > 0) ? View.VISIBLE : View.GONE);
                if (isSupportLivePreviewFlag[ch] && isUseLivePreviewCutBase[ch])
                    return false;
                ret = true;
            } else {
                LOG(LL.W, "wow DrawBitmapNvrCh but BitmapNVR[" + ch + "] is null!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Retries initImageSize if it was called earlier while no bitmap was available.
     */
    private void checkInitImageSize() {
        if (IsSetGestureZoomBitmapFlag) {
            IsSetGestureZoomBitmapFlag = false;
            initImageSize();
        }
    }

    /**
     * Scales by the smaller axis ratio so the whole bitmap fits the display. A 1920x1080 bitmap on
     * a 1080x2340 screen gives min(0.5625, 2.17) = 0.5625. postScale multiplies onto the current
     * matrix.
     */
    public void minZoom() {
        if (m_bmp == null) return;
        float minScaleR = Math.min((float) dm.widthPixels / (float) m_bmp.getWidth(), (float) dm.heightPixels / (float) m_bmp.getHeight());
        matrix.postScale(minScaleR, minScaleR);
    }

    private void initImageSize() {
        if (m_bmp == null) {
            IsSetGestureZoomBitmapFlag = true;
            return;
        }
        // The first call fits and centers the bitmap. Later calls only re-check the zoom against
        // the current screen.
        if (firstInitImageSize) {
            minZoom();
            center();
            ivGestureView.setImageMatrix(matrix);
            firstInitImageSize = false;
        } else {
            checkZoom(false);
        }
    }

    public boolean CanDragImage() {
        if (m_bmp == null) return false;
        if (!IsGestureZoomFlag) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        // Dragging is allowed only once the scaled width exceeds 110% of the screen width, e.g.
        // above 1188 px on a 1080 px screen.
        return (rect.width() > ScreenWidth * 1.1f);
    }

    public boolean CanZoomImage() {
        if (m_bmp == null) return false;
        if (bSingleChProgress) return false;
        // A non-independent DVR showing one channel without OSD cannot zoom while that channel has
        // video loss or cover.
        if ((o.IsDVR) && (!o.IsIndep) && (M_SINGLE_CH > 0) && (!o.IsDVR_OSD)) {
            if (bVLossNVR[deviceId]) return false;
            if (bVCoverNVR[deviceId]) return false;
        }
        return true;
    }

    public boolean IsZoomInMax() {
        if (m_bmp == null) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        // The maximum zoom counts as reached above four screen widths.
        return (rect.width() > ScreenWidth * 4f);
    }

    public void checkZoom(boolean CanZoomOnly) {
        if (m_bmp == null) return;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        if (CanZoomOnly) {
            // In zoom-only mode, widths from one to five screen widths are left untouched.
            if ((width >= ScreenWidth) && (width <= ScreenWidth * 5f)) return;
        }
        // Uniform scaling keeps the aspect ratio. A 2160x1215 image on 1080x2340 gets min(0.5,
        // 1.93) = 0.5, giving 1080x607.5.
        if ((CanZoomOnly) || (bPortrait) || (!LandScaleFitFlag)) {
            float minScaleR = Math.min((float) ScreenWidth / width, (float) ScreenHeight / height);
            this.matrix.postScale(minScaleR, minScaleR);
        } else {
            // Landscape fit scales each axis on its own, so the image fills the screen and its
            // aspect ratio is not kept.
            float scaleWidth = (float) ScreenWidth / width;
            float scaleHeight = (float) ScreenHeight / height;
            this.matrix.postScale(scaleWidth, scaleHeight);
        }
        // postScale scales about the origin, so the image must be recentered afterwards.
        center();
        ivGestureView.setImageMatrix(matrix);
        if (IsGestureZoomFlag) showGestureZoomView(false);
    }

    public void showGestureZoomView(boolean isZoom) {
        // Without a callback nothing changes, not even the zoom flag.
        if (cb == null) return;
        cb.WaitForIFrame();
        if (isZoom) ivGestureView.setImageBitmap(m_bmp);
        IsGestureZoomFlag = isZoom;
        ivGestureView.setVisibility(isZoom ? View.VISIBLE : View.GONE);
        ivMyLiveView.setVisibility(isZoom ? View.GONE : View.VISIBLE);
    }


    public void setGesturePanel(boolean show) {
        try {
            if (show) initImageSize();
            else {
                if (IsGestureZoomFlag) showGestureZoomView(false);
            }
            ivGestureZoom.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            LOG(LL.E, "e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Centers an axis that is smaller than the screen; on a larger axis, closes any gap at an
     * edge. A 600 px high image with top 0 on a 2340 px screen moves down (2340 - 600) / 2 = 870.
     */
    public void center() {
        if (m_bmp == null) return;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;
        if (height < ScreenHeight) {
            deltaY = (ScreenHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < ScreenHeight) {
            deltaY = ivGestureView.getHeight() - rect.bottom;
        }
        if (width < ScreenWidth) {
            deltaX = (ScreenWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < ScreenWidth) {
            deltaX = ScreenWidth - rect.right;
        }
        matrix.postTranslate(deltaX, deltaY);
    }


    /**
     * Needs at least two pointers down, since pointer index 1 is read. Points 3 px and 4 px apart
     * on each axis give 5.
     */
    public float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void midPoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks that a rotation has happened, so the first-rotation setup in screenOrientation
        // runs once.
        if (firstRotate == -1) firstRotate = 1;

        if (LIVE_RECORD_SUPPORT && CareLiveRecord && LiveRecEdit) {
            LiveRecordBtnShow(false);
        }

        this.screenOrientation();
    }

    public void screenOrientation() {
        bPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        dm = getResources().getDisplayMetrics();
        ScreenWidth = dm.widthPixels;
        ScreenHeight = dm.heightPixels;
        // On this SDK level the usable screen area replaces the raw display metrics.
        if (PelmetraLib.SDK_API_35) {
            Rect area = DisplayUtil.getUsableScreenSize(mContext);
            ScreenWidth = area.width();
            ScreenHeight = area.height();
        }
        float ScreenRatio = (float) ScreenWidth / (float) ScreenHeight;
        PanelWidth = ScreenWidth;
        LOG(LL.D, "screenOrientation() -> " + ScreenWidth + "," + ScreenHeight + "  scale=" + ScreenRatio);
        if (bPortrait) {
            // Layout params persist across rotations, so the centering rule added here must be
            // removed again in landscape.
            if (PelmetraLib.SDK_API_35 && !EagleEyes.IsOemUoi) {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ivMyLiveView.getLayoutParams();
                params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                ivMyLiveView.setLayoutParams(params1);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) llLiveNvr4Cut.getLayoutParams();
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr4Cut.setLayoutParams(params2);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) llLiveNvr6CutPort.getLayoutParams();
                params3.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutPort.setLayoutParams(params3);

                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) llLiveNvr6CutLand.getLayoutParams();
                params4.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutLand.setLayoutParams(params4);

                RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) llLiveNvr9Cut.getLayoutParams();
                params5.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr9Cut.setLayoutParams(params5);

                RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) llLiveNvr16Cut.getLayoutParams();
                params6.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr16Cut.setLayoutParams(params6);
            }
            // A 1080 px wide portrait screen gives a 810 px high 4:3 panel.
            PanelHeight = (int) (PanelWidth * 0.75);//4:3
        } else {
            if (PelmetraLib.SDK_API_35 && !EagleEyes.IsOemUoi) {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ivMyLiveView.getLayoutParams();
                params1.removeRule(RelativeLayout.CENTER_IN_PARENT);
                ivMyLiveView.setLayoutParams(params1);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) llLiveNvr4Cut.getLayoutParams();
                params2.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr4Cut.setLayoutParams(params2);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) llLiveNvr6CutPort.getLayoutParams();
                params3.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutPort.setLayoutParams(params3);

                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) llLiveNvr6CutLand.getLayoutParams();
                params4.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutLand.setLayoutParams(params4);

                RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) llLiveNvr9Cut.getLayoutParams();
                params5.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr9Cut.setLayoutParams(params5);

                RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) llLiveNvr16Cut.getLayoutParams();
                params6.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr16Cut.setLayoutParams(params6);
            }
            if (LandScaleFitFlag)
                PanelHeight = ScreenHeight;
            else {
                // A screen wider than 4:3 is cut down to a 4:3 panel, so 2340x1080 becomes
                // 1440x1080.
                if (ScreenRatio > 1.33) {
                    PanelWidth = (int) (ScreenHeight / 0.75);//4:3
                }
                PanelHeight = (int) (PanelWidth * 0.75);
            }
        }
        LOG(LL.D, "[" + LandScaleFitFlag + "] PanelSize -> " + PanelWidth + "," + PanelHeight);
        LOG(LL.D, "M_CUT_BASE = " + M_CUT_BASE);
        NvrSingleChPanelWidth = PanelWidth;
        NvrSingleChPanelHeight = PanelHeight;
        setViewPanel(ivMyLiveView);

        // The grid and placeholder views are sized only when there is more than one child.
        if (ChildNo > 1) {
            setViewPanel(ivMyLiveViewEmpty);
            setViewPanel(ivMyLiveViewAnim);


            setViewPanel(llLiveNvr4CutEmpty);
            setViewPanel(llLiveNvr4Cut);
            setViewPanel(llLiveNvr9Cut);
            setViewPanel(llLiveNvr9CutEmpty);
            setViewPanel(llLiveNvr16Cut);
        }

        Cut6PanelWidth = ScreenWidth;
        Cut6PanelHeight = ScreenHeight;
        if (bPortrait && firstRotate < 2) {
            // The portrait six-cut grid is 1.5 panel heights tall, e.g. 810 * 1.5 = 1215.
            Cut6PanelHeight = (int) (PanelHeight * 1.5);
            setViewPanel(llLiveNvr6CutPort, Cut6PanelWidth, Cut6PanelHeight);
            setViewPanel(llLiveNvr6CutPortEmpty, ScreenWidth, Cut6PanelHeight);
        }
        if (!bPortrait) {
            if (!LandScaleFitFlag) {
                // The landscape six-cut panel is capped at 2:1. 2340x1080 gives 2160x1080;
                // 1920x1080 keeps its width and gets a height of 960.
                if (ScreenRatio > 2)
                    Cut6PanelWidth = (int) (ScreenHeight / 0.5);//2:1
                Cut6PanelHeight = (int) (Cut6PanelWidth * 0.5);
            }
            setViewPanel(llLiveNvr6CutLand, Cut6PanelWidth, Cut6PanelHeight);
            setViewPanel(llLiveNvr6CutLandEmpty, Cut6PanelWidth, Cut6PanelHeight);
        }

        // Without a callback, visibility depends only on the child count. With one, it needs a cut
        // base of 6 and no single channel picked.
        if (cb == null) {
            llLiveNvr6CutPort.setVisibility((ChildNo > 4) && (bPortrait) ? View.VISIBLE : View.GONE);
            llLiveNvr6CutLand.setVisibility((ChildNo > 4) && (!bPortrait) ? View.VISIBLE : View.GONE);
        } else {
            boolean UseCutSix = (M_CUT_BASE == 6) ? true : false;
            llLiveNvr6CutPort.setVisibility((UseCutSix) && (bPortrait) && (M_SINGLE_CH == 0) ? View.VISIBLE : View.GONE);
            llLiveNvr6CutLand.setVisibility((UseCutSix) && (!bPortrait) && (M_SINGLE_CH == 0) ? View.VISIBLE : View.GONE);

            //Force Portrait & Landscap Cut Six Image sync
            if (UseCutSix) {
                // Copies the last frames from the other orientation's grid so the tiles are not
                // blank after rotating. Null bitmaps are skipped, so a tile keeps its current
                // image.
                if (bPortrait) {
                    Bitmap bmap = getIVBitmap(ivNvr6CutLandCh1);
                    if (bmap != null) ivNvr6CutPortCh1.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutLandCh2);
                    if (bmap != null) ivNvr6CutPortCh2.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutLandCh3);
                    if (bmap != null) ivNvr6CutPortCh3.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutLandCh4);
                    if (bmap != null) ivNvr6CutPortCh4.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutLandCh5);
                    if (bmap != null) ivNvr6CutPortCh5.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutLandCh6);
                    if (bmap != null) ivNvr6CutPortCh6.setImageBitmap(bmap);
                } else {
                    Bitmap bmap = getIVBitmap(ivNvr6CutPortCh1);
                    if (bmap != null) ivNvr6CutLandCh1.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutPortCh2);
                    if (bmap != null) ivNvr6CutLandCh2.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutPortCh3);
                    if (bmap != null) ivNvr6CutLandCh3.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutPortCh4);
                    if (bmap != null) ivNvr6CutLandCh4.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutPortCh5);
                    if (bmap != null) ivNvr6CutLandCh5.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutPortCh6);
                    if (bmap != null) ivNvr6CutLandCh6.setImageBitmap(bmap);
                }
            }
            if (firstRotate == 1) {
                // At most six slots are marked as loading, and never more than there are children.
                int check = Math.min(6, ChildNo);
                for (int i = 0; i < check; i++) bNvrCutProgress[i] = true;
                firstRotate = 2;
            }
        }
        checkPanels(0);

        llVVHeader.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
        llVVBbar.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
        ivLeftBarExpand.setVisibility(!bPortrait && !LeftBarShowFlag ? View.VISIBLE : View.GONE);
        llLeftBar.setVisibility(!bPortrait && LeftBarShowFlag ? View.VISIBLE : View.GONE);

        if (bPortrait) {
            setViewMargins(ivBBarCmdAnimation, 0, 0, 0, 0);
            setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
            setViewMargins(tvTitleBar, sc(6), sc(120), 0, 0);
        } else {
            setViewMargins(ivBBarCmdAnimation, 0, 0, sc(60), 0);
            setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
            setViewMargins(tvTitleBar, sc(6), sc(6), 0, 0);
            //Dismiss DevInfo Panel if landscap mode.
            if (DevInfoFlag) {
                tlStreamingInfo.setVisibility(View.GONE);
                DevInfoFlag = false;
            }
        }
        if (!EagleEyes.IsOemUoi) {
            if (PelmetraLib.SDK_API_35) {
                updateUoiViews();
            }
        }
    }

}

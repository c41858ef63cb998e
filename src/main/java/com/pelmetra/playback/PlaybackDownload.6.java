package com.pelmetra.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.widget.DisplayUtil;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class PlaybackDownload extends PlaybackDownloadBase implements TypeDefine {

    public static LiveOO o;

    private Bitmap bmpDownPercent;
    private Canvas canvasDownPercent;
    private View dialogView;
    private DisplayMetrics dm;
    private ImageView ivDownPercentProgress;
    private ImageView ivEvEnableBtn;
    private ImageView ivPlaybackView;
    private Context mContext;
    private Bitmap m_bmp;
    private Paint paintDownPercent;
    private RectF rectDownPercent;
    private RelativeLayout rlPbController;
    private AlertDialog selDeviceDialog;
    private TextView tvDownPercent;

    private boolean IsH264 = true;
    private boolean IsH265 = true;

    private int DownloadPercentLimited = 100;
    private int m_DownloadPercent, tmpVideoChannel;

    private SnapTask snaptask;

    //==== getSnapshot ======
    private void getSnapshot(int channel, int width, int height) {
        try {
            String snappath = PelmetraLib.getSnapshotParam(o, channel);
            snaptask = (SnapTask) new SnapTask();
            // The order of the parameters is width, path, height, all passed as strings.
            PelmetraLib.executeAsyncTask(snaptask, new String[]{""+width, snappath, ""+height});
        }
        catch (Exception e) {
            PelmetraLib.ELog(this, "getSnapshot("+channel+")", e);
        }
    }

    //==== showPreview ====
    private void showPreview(int channel, Bitmap bmp) {
        try {
            ImageView iv = (ImageView) dialogView.findViewById(channel);
            // The channel is used directly as a view id. Updates are dropped once the dialog is
            // closed.
            if (iv != null && selDeviceDialog.isShowing()) {
                if (bmp == null) {
                    iv.setImageResource(R.drawable.pictures_no);
                }
                else {
                    iv.setImageBitmap(bmp);
                }
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clickImage(View v) {
        int ch = getChByDevImage(v); // ch is 1-base
        showPreviewCheck(ch, View.VISIBLE);
        // tmpVideoChannel starts at 0, which matches no case, so the first click hides nothing.
        // Clicking the same channel again keeps it marked.
        if (tmpVideoChannel != ch) {
            showPreviewCheck(tmpVideoChannel, View.GONE);
            tmpVideoChannel = ch;
        }
    }

    private int getChByDevImage(View v) {
        // An unmatched view id falls back to channel 1.
        int ch = 1;
        switch (v.getId()) {
            case R.id.ivDev02: { ch = 2; break; }
            case R.id.ivDev03: { ch = 3; break; }
            case R.id.ivDev04: { ch = 4; break; }
            case R.id.ivDev05: { ch = 5; break; }
            case R.id.ivDev06: { ch = 6; break; }
            case R.id.ivDev07: { ch = 7; break; }
            case R.id.ivDev08: { ch = 8; break; }
            case R.id.ivDev09: { ch = 9; break; }
            case R.id.ivDev10: { ch = 10; break; }
            case R.id.ivDev11: { ch = 11; break; }
            case R.id.ivDev12: { ch = 12; break; }
            case R.id.ivDev13: { ch = 13; break; }
            case R.id.ivDev14: { ch = 14; break; }
            case R.id.ivDev15: { ch = 15; break; }
            case R.id.ivDev16: { ch = 16; break; }
            case R.id.ivDev17: { ch = 17; break; }
            case R.id.ivDev18: { ch = 18; break; }
            case R.id.ivDev19: { ch = 19; break; }
            case R.id.ivDev20: { ch = 20; break; }
            case R.id.ivDev21: { ch = 21; break; }
            case R.id.ivDev22: { ch = 22; break; }
            case R.id.ivDev23: { ch = 23; break; }
            case R.id.ivDev24: { ch = 24; break; }
            case R.id.ivDev25: { ch = 25; break; }
            case R.id.ivDev26: { ch = 26; break; }
            case R.id.ivDev27: { ch = 27; break; }
            case R.id.ivDev28: { ch = 28; break; }
            case R.id.ivDev29: { ch = 29; break; }
            case R.id.ivDev30: { ch = 30; break; }
            case R.id.ivDev31: { ch = 31; break; }
            case R.id.ivDev32: { ch = 32; break; }
            case R.id.ivDev33: { ch = 33; break; }
            case R.id.ivDev34: { ch = 34; break; }
            case R.id.ivDev35: { ch = 35; break; }
            case R.id.ivDev36: { ch = 36; break;}
        }
        return ch;
    }

    private void showPreviewCheck(int ch, int visibility) {
        // A ch outside 1..36 leaves both ids at 0. The null checks below skip views that are not
        // found.
        int id1 = 0, id2 = 0;
        switch (ch) {
            case 1: { id1 = R.id.ivDev01Check; id2 = R.id.ivDev01Mask; break; }
            case 2: { id1 = R.id.ivDev02Check; id2 = R.id.ivDev02Mask; break; }
            case 3: { id1 = R.id.ivDev03Check; id2 = R.id.ivDev03Mask; break; }
            case 4: { id1 = R.id.ivDev04Check; id2 = R.id.ivDev04Mask; break; }
            case 5: { id1 = R.id.ivDev05Check; id2 = R.id.ivDev05Mask; break; }
            case 6: { id1 = R.id.ivDev06Check; id2 = R.id.ivDev06Mask; break; }
            case 7: { id1 = R.id.ivDev07Check; id2 = R.id.ivDev07Mask; break; }
            case 8: { id1 = R.id.ivDev08Check; id2 = R.id.ivDev08Mask; break; }
            case 9: { id1 = R.id.ivDev09Check; id2 = R.id.ivDev09Mask; break; }
            case 10: { id1 = R.id.ivDev10Check; id2 = R.id.ivDev10Mask; break; }
            case 11: { id1 = R.id.ivDev11Check; id2 = R.id.ivDev11Mask; break; }
            case 12: { id1 = R.id.ivDev12Check; id2 = R.id.ivDev12Mask; break; }
            case 13: { id1 = R.id.ivDev13Check; id2 = R.id.ivDev13Mask; break; }
            case 14: { id1 = R.id.ivDev14Check; id2 = R.id.ivDev14Mask; break; }
            case 15: { id1 = R.id.ivDev15Check; id2 = R.id.ivDev15Mask; break; }
            case 16: { id1 = R.id.ivDev16Check; id2 = R.id.ivDev16Mask; break; }
            case 17: { id1 = R.id.ivDev17Check; id2 = R.id.ivDev17Mask; break; }
            case 18: { id1 = R.id.ivDev18Check; id2 = R.id.ivDev18Mask; break; }
            case 19: { id1 = R.id.ivDev19Check; id2 = R.id.ivDev19Mask; break; }
            case 20: { id1 = R.id.ivDev20Check; id2 = R.id.ivDev20Mask; break; }
            case 21: { id1 = R.id.ivDev21Check; id2 = R.id.ivDev21Mask; break; }
            case 22: { id1 = R.id.ivDev22Check; id2 = R.id.ivDev22Mask; break; }
            case 23: { id1 = R.id.ivDev23Check; id2 = R.id.ivDev23Mask; break; }
            case 24: { id1 = R.id.ivDev24Check; id2 = R.id.ivDev24Mask; break; }
            case 25: { id1 = R.id.ivDev25Check; id2 = R.id.ivDev25Mask; break; }
            case 26: { id1 = R.id.ivDev26Check; id2 = R.id.ivDev26Mask; break; }
            case 27: { id1 = R.id.ivDev27Check; id2 = R.id.ivDev27Mask; break; }
            case 28: { id1 = R.id.ivDev28Check; id2 = R.id.ivDev28Mask; break; }
            case 29: { id1 = R.id.ivDev29Check; id2 = R.id.ivDev29Mask; break; }
            case 30: { id1 = R.id.ivDev30Check; id2 = R.id.ivDev30Mask; break; }
            case 31: { id1 = R.id.ivDev31Check; id2 = R.id.ivDev31Mask; break; }
            case 32: { id1 = R.id.ivDev32Check; id2 = R.id.ivDev32Mask; break; }
            case 33: { id1 = R.id.ivDev33Check; id2 = R.id.ivDev33Mask; break; }
            case 34: { id1 = R.id.ivDev34Check; id2 = R.id.ivDev34Mask; break; }
            case 35: { id1 = R.id.ivDev35Check; id2 = R.id.ivDev35Mask; break; }
            case 36: { id1 = R.id.ivDev36Check; id2 = R.id.ivDev36Mask; break; }
        }
        ImageView iv1 = (ImageView) dialogView.findViewById(id1);
        if(iv1 != null){
            iv1.setVisibility(visibility);
        }

        ImageView iv2 = (ImageView) dialogView.findViewById(id2);
        if(iv2 != null){
            iv2.setVisibility(visibility);
        }
    }

    public void _SetThumbnail(String ThumbName) {
        String thumb_dir = PelmetraLib.getFolderPath(mContext, "action=.thumbnail");
        String path = thumb_dir + "/" + ThumbName;
        // The split runs on the full path, so the thumbnail folder path must not itself contain
        // "/GT_", and the name must follow "GT_<digits>_…". For "GT_123_a.jpg", Foreign is
        // "123_a.jpg" and Foreign1 is "123". A name without "/GT_" throws
        // ArrayIndexOutOfBoundsException, and a non-numeric middle part makes parseLong throw
        // NumberFormatException.
        String Foreign = path.split("/GT_")[1];
        String Foreign1 = Foreign.split("_")[0];
        int secs = (int) (PelmetraLib.getTimeInMillisReal(Long.parseLong(Foreign1)) / 1000L);
        // The time in seconds travels in msg.what, so it must fit an int. Posting the message
        // makes SetFancyCoverFlowItem run on the thread that created m_thumb_handler, not on the
        // caller's thread.
        Message msg = new Message();
        msg.what = secs;
        msg.obj = path;
        m_thumb_handler.sendMessage(msg);
    }

    Handler m_thumb_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SetFancyCoverFlowItem(msg.what, msg.obj.toString());
        }
    };

    private void UpdateDownloadPercent() {
        tvDownPercent.setText(""+m_DownloadPercent);
        // The sweep uses integer math starting at 270°, which is 12 o'clock, and runs clockwise.
        // 50% sweeps 180° and 33% sweeps 118°. The canvas is never cleared, so each call paints
        // over the earlier, shorter arc on the same bitmap.
        canvasDownPercent.drawArc(rectDownPercent, 270F, m_DownloadPercent*360/100, false, paintDownPercent);
        ivDownPercentProgress.setImageBitmap(bmpDownPercent);

        // The isShown() test makes the button appear only once, when the percent first reaches
        // DownloadPercentLimited (100).
        if((IsH264 || IsH265) && !ivEvEnableBtn.isShown() && (m_DownloadPercent >= DownloadPercentLimited)){
            ivEvEnableBtn.setVisibility(View.VISIBLE);
        }
    }

    private Matrix matrix = new Matrix();
    int H_HeaderBar, H_StatusBar, screenHeight = 0, screenWidth = 0;
    private boolean portrait_mode = true;
    private boolean LandScaleFitFlag = true;

    public void minZoom() {
        float minScale = Math.min(
                (float)dm.widthPixels/m_bmp.getWidth(),
                (float)dm.heightPixels/m_bmp.getHeight()
        );
        // The scale is computed from the raw bitmap size and then multiplied onto the current
        // matrix. It fits the screen only when the matrix is identity beforehand. For a 1920x1080
        // bitmap on a 1080x1920 screen, the scale is min(0.5625, 1.78) = 0.5625.
        matrix.postScale(minScale, minScale);
    }

    private void initImageSize() {
        if (m_bmp == null) return;
        minZoom();
        center();
        ivPlaybackView.setImageMatrix(matrix);
    }

    public boolean CanDragImage() {
        if (m_bmp == null) return false;
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        matrix.mapRect(rect);
        // Dragging is allowed once the drawn width exceeds 110% of screenWidth, which is 1188 for
        // a width of 1080.
        if (rect.width() > (screenWidth*1.1f)) return true;
        return false;
    }

    public boolean IsZoomInMax() {
        if (m_bmp == null) return false;
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        matrix.mapRect(rect);
        // Zoom-in stops once the drawn width exceeds four times screenWidth.
        if(rect.width() > (screenWidth*4f)) return true;

        return false;
    }

    public void checkZoom(boolean checkRange){
        if (m_bmp == null) return;
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        matrix.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        // Inside the range, the matrix is left alone. The upper bound is 5x, while IsZoomInMax
        // stops at 4x.
        if (checkRange && width >= screenWidth && width <= screenWidth*5) return;

        if (!checkRange && (!portrait_mode && LandScaleFitFlag)) {
            // landscape: scale width and height independently to fill the screen
            float scale = (float)screenWidth/width;
            float scaleY = (float)screenHeight/height;
            this.matrix.postScale(scale, scaleY);
        } else if (!checkRange && portrait_mode && screenWidth != width) {
            float scale = (float)screenWidth/width;
            // portrait: fit width, keep the bitmap's aspect ratio for the height
            float scaleY = (float)screenWidth/m_bmp.getWidth()*m_bmp.getHeight()/height;
            this.matrix.postScale(scale, scaleY);
        } else {
            float minScale = Math.min(
                    (float)screenWidth/width,
                    (float)screenHeight/height
            );
            this.matrix.postScale(minScale, minScale);
        }
        // postScale scales about the origin, which moves the image, so it must be re-centred
        // afterwards.
        center();
        ivPlaybackView.setImageMatrix(this.matrix);
    }

    public void center() {
        if (m_bmp == null) return;
        Matrix matrix=new Matrix();
        matrix.set(this.matrix);
        RectF rect=new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        matrix.mapRect(rect);
        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY= 0;
        // These locals shadow the screenHeight and screenWidth fields. Centring always uses the
        // display metrics, or the usable size in landscape on API 35.
        int screenHeight = dm.heightPixels;
        if (PelmetraLib.SDK_API_35 && !portrait_mode) {
            screenHeight = DisplayUtil.getUsableScreenSize(mContext).height();
        }

        int barsHeight = portrait_mode ? H_HeaderBar + H_StatusBar : 0;
        // The image counts as short only when it is below the screen height minus twice the bars.
        // For example, with a 1920 screen, a 100 header and a 50 status bar, that limit is 1620.
        if(height < (screenHeight - barsHeight * 2)){
            if(PelmetraLib.SDK_API_35 && portrait_mode) {
                // The controller's height is subtracted so the image centres in the space left
                // above the controller.
                deltaY = ((screenHeight - height) - rlPbController.getHeight()) / 2 - rect.top;
            } else {
                deltaY = ((screenHeight - height) / 2) - rect.top;
            }
        } else if (rect.top > barsHeight || height == screenHeight) {
            // This pulls the top edge up to the bars. The next branch aligns the bottom edge to
            // the view height minus the bars.
            deltaY = -(rect.top - barsHeight);
        } else if (rect.bottom < (screenHeight - barsHeight)) {
            deltaY = ivPlaybackView.getHeight() - rect.bottom - barsHeight;
        }

        int screenWidth = dm.widthPixels;
        if (PelmetraLib.SDK_API_35 && !portrait_mode) {
            screenWidth = DisplayUtil.getUsableScreenSize(mContext).width();
        }

        // A narrow image is centred horizontally. A wide one is shifted so that no gap shows at
        // the left or right edge.
        if (width < screenWidth) {
            deltaX = (screenWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if(rect.right < screenWidth) {
            deltaX = screenWidth - rect.right;
        }
        this.matrix.postTranslate(deltaX, deltaY);
    }

    public float spacing(MotionEvent event) {
        // The event must carry at least two pointers, otherwise getX(1) throws.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    public void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

}

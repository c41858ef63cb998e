package push.lite.pelmetra.com;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmetra.Animation.AnimationCallback;
import com.pelmetra.Animation.ZoomInOutAnimation;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import java.util.HashMap;

public class PlaybackHd_Cgi implements TypeDefine {
    public static String StartTime;
    private static int MultiChannel_Row = 2;
    private static int MultiChannel_Col = 2;
    private static boolean LandScaleFitFlag = true;

    int screenWidth, screenHeight;
    private boolean portrait_mode;
    private boolean OnLoadingLibFlag;
    private boolean VideoLoadingFlag;
    private boolean firstInitImageSize;
    private Bitmap m_bmp;
    private Matrix matrix;

    private HashMap<Integer, chInfo> allChInfo;
    private int playbackContainerHeight;
    private int playbackContainerWidth;


    private boolean isSingleChannel;
    private boolean isDeleteMode;
    private boolean isSelectAudioMode;

    private FrameLayout playbackContainerLandscape, playbackContainerPortrait, playbackContainerSingleChannel,
            playbackContainerMultiChannel, flMultiChEmptyContainer, flMultiChEmptyBoxes, playbackMultiChannel;
    private RelativeLayout rlPlaybackHeader, rlPlaybackStatus,
            rlPlaybackTimeStatusPortrait, rlControllerSwitchContainer;
    private LinearLayout llPlaybackTimeStatusLandscape, llPbControllerContainer;
    private ImageView ivPlaybackView, ivPlaybackViewEmpty, ivVideoLoadingAnim, ivSwitchScale;
    private FrameLayout frSingleChannelAdd, frSingleChannelDelete;

    private int NVR_CUT_BASE = 4;
    private int NVR_CUT_PANEL = 41;

    private boolean ForceReLayout = false;
    private boolean MustRemoveAllViews = false;

    public PlaybackHd mContext;
    public PlaybackHd_CgiBase mCgiBase;
    private PlaybackCgiPBLibController PBLibController;
    private LiveOO o;
    private DisplayMetrics dm;
    private float scale;
    private boolean keepPbStatus = false;

    private String PlayTime = "";
    private int VideoChannel;

    private int selectChID;
    private boolean StartAnimationFlag;

    public void minZoom() {
        if (m_bmp == null) return;
        // The factor is computed from the raw bitmap size but multiplied onto the existing matrix,
        // so the result is a plain fit only when the matrix is still identity. E.g. a 1920x1080
        // bitmap in a 1080x720 view gives min(0.5625, 0.667) = 0.5625, so 1080x607.5.
        float minScaleR = Math.min((float) screenWidth / (float) m_bmp.getWidth(), (float) screenHeight / (float) m_bmp.getHeight());
        matrix.postScale(minScaleR, minScaleR);
    }

    Handler poHandler;
    Handler reinitImageSizeHandler;

    private void reinitImageSize() {
        // Pending messages are not removed, so repeated calls each post one.
        reinitImageSizeHandler.sendEmptyMessageDelayed(3, 300);
    }

    private void backToMultiChannel() {
        if (mCgiBase.isEditVideo) SetEditVideoEn();

        boolean switchPlaybackModeNeedUpdate = false;
        if (isSingleChannel) {
            // remember isSingleChannel before showPlaybackByMode()
            switchPlaybackModeNeedUpdate = true;
        }
        isSingleChannel = false;

        Log.d("BBB", "JJJ backToMultiChannel() >>>  showPlaybackByMode()");
        showPlaybackByMode();
        ReStartLoadData(PlayTime, true);

        // The copy-frame and shrink animation run only when leaving the single-channel view.
        if (!switchPlaybackModeNeedUpdate) return;
        ImageView imgChPlayView;
        Log.d("BBB", "JJJ VideoChannel = " + VideoChannel);
        if (VideoChannel > 0) {
            imgChPlayView = findSubPlayView(VideoChannel);
        } else {
            imgChPlayView = playbackMultiChannel.findViewById(selectChID).findViewById(R.id.imgChPlayView);
        }
        try {
            // Shows the last single-channel frame in the grid cell so the shrink animation starts
            // from the same picture; a missing or non-bitmap drawable is ignored.
            imgChPlayView.setImageBitmap(((BitmapDrawable) ivPlaybackView.getDrawable()).getBitmap());
        } catch (Exception ignore) {
        }

        try {
            // The cell's parent is raised so it draws over its siblings while it animates from the
            // single-channel bounds back into its slot.
            View animationView = (View) imgChPlayView.getParent();
            animationView.bringToFront();
            ZoomInOutAnimation animation01 = new ZoomInOutAnimation(playbackContainerSingleChannel, animationView);
            animation01.setDuration(300);
            animation01.setCallback(new AnimationCallback() {
                @Override
                public void onAnimationStart(Animation animation) {
                    StartAnimationFlag = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    StartAnimationFlag = false;
                    // The large view is cleared only after the animation, so the frame stays
                    // visible while the cell shrinks.
                    ivPlaybackView.setImageBitmap(null);
                }
            });
            animation01.animateFromDestination();
        } catch (Exception ignore) {
        }
    }

    private void initImageSize() {
        if (m_bmp == null) return;
        if (firstInitImageSize) {
            minZoom();
            center();
            ivPlaybackView.setImageMatrix(matrix);
            firstInitImageSize = false;
        } else {
            checkZoom(false);
        }
    }

    public boolean CanDragImage() {
        if (m_bmp == null) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);

        // Dragging is allowed only past 110 percent of the view width, so a slight overshoot from
        // fitting does not count. E.g. view 1000 needs a width over 1100.
        return r.width() > screenWidth * 1.1f;
    }

    public boolean IsZoomInMax() {
        if (m_bmp == null) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);

        // Zoom-in stops once the mapped width exceeds four times the view width.
        return r.width() > screenWidth * 4.0f;
    }

    public void checkZoom(boolean force) {
        if (m_bmp == null) return;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);

        int height = Math.round(r.height());
        int width = Math.round(r.width());

        if (force) {
            // With force set, a mapped width from screenWidth up to five times screenWidth keeps
            // the current zoom and pan; only a width outside that range is refitted. Without force
            // the image is always refitted, e.g. for screenWidth 1000, widths 1000 to 5000 are
            // left alone.
            if (width >= screenWidth && !(width > screenWidth * 5.0f)) return;
        }

        float minScaleR;

        // Landscape fit stretches the mapped rect to exactly fill the view with separate X and Y
        // factors, so the aspect ratio is not kept. E.g. mapped 800x450 in a 1000x600 view gives
        // factors 1.25 and 1.333.
        if (!portrait_mode && LandScaleFitFlag) {
            minScaleR = (float) screenWidth / (float) width;

            float minScaleH = (float) screenHeight / (float) height;
            matrix.postScale(minScaleR, minScaleH);
        } else {
            // This branch discards any user zoom and pan and rebuilds a uniform letterbox fit from
            // the raw bitmap size.
            matrix = new Matrix();
            minScaleR = Math.min((float) screenWidth / (float) m_bmp.getWidth(), (float) screenHeight / (float) m_bmp.getHeight());
            matrix.postScale(minScaleR, minScaleR);
        }
        // postScale scales about the origin, so centering has to follow every rescale before the
        // matrix is applied.
        center();
        ivPlaybackView.setImageMatrix(matrix);
    }

    public void center() {
        if (m_bmp == null) return;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);

        float height = r.height();
        float width = r.width();

        float deltaX = 0, deltaY = 0;

        // An image shorter than the view is centered; a taller one is only shifted to close a gap
        // at the top or bottom edge. E.g. view 600, image 400 with top 50 gives deltaY = 100 - 50
        // = 50.
        if (height < screenHeight) {
            deltaY = (screenHeight - height) / 2 - r.top;
        } else if (r.top > 0) {
            deltaY = -r.top;
        } else if (r.bottom < screenHeight) {
            deltaY = ivPlaybackView.getHeight() - r.bottom;
        }

        if (width < screenWidth) {
            deltaX = (screenWidth - width) / 2 - r.left;
        } else if (r.left > 0) {
            deltaX = -r.left;
        } else if (r.right < screenWidth) {
            deltaX = screenWidth - r.right;
        }

        matrix.postTranslate(deltaX, deltaY);
    }

    public float spacing(MotionEvent event) {
        // Needs at least two pointers; MotionEvent.getX(1) throws on a single-pointer event.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void SetPassAll(boolean pa) {
        if (PBLibController != null) PBLibController.SetPassAll(pa);
    }

    /**
     * A View can have only one parent, so each shared container is detached before being added to
     * the portrait or landscape parent; addView on an attached view throws IllegalStateException.
     */
    private void getScreenOrientation() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (mCgiBase.isEditVideo) SetEditVideoEn();
        portrait_mode = orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait_mode) {
            LOG(LL.V, "Changed to PORTRAIT");

            ivPlaybackViewEmpty.getLayoutParams().height = (int) (280 * scale);
            rlPlaybackHeader.setVisibility(View.VISIBLE);
            playbackContainerLandscape.setVisibility(View.GONE);
            playbackContainerPortrait.setVisibility(View.VISIBLE);

            if (playbackContainerSingleChannel != null) {
                ViewGroupUtils.removeView(playbackContainerSingleChannel);
                playbackContainerPortrait.addView(playbackContainerSingleChannel);
            }

            if (playbackContainerMultiChannel != null) {
                ViewGroupUtils.removeView(playbackContainerMultiChannel);
                playbackContainerPortrait.addView(playbackContainerMultiChannel);
            }

            if (flMultiChEmptyContainer != null) {
                ViewGroupUtils.removeView(flMultiChEmptyContainer);
                playbackContainerPortrait.addView(flMultiChEmptyContainer);
            }

            if (isSingleChannel) {
                // Re-added containers are drawn above earlier children, so the add and delete
                // buttons must be raised again after the move.
                frSingleChannelAdd.bringToFront();
                frSingleChannelDelete.bringToFront();
            }

            rlPlaybackTimeStatusPortrait.setVisibility(View.VISIBLE);
            llPlaybackTimeStatusLandscape.setVisibility(View.INVISIBLE);
            ivSwitchScale.setVisibility(View.GONE);
            ViewGroupUtils.removeView(ivVideoLoadingAnim);
            playbackContainerPortrait.addView(ivVideoLoadingAnim);
            ivVideoLoadingAnim.bringToFront();

            ShowLandPan(true);
            rlControllerSwitchContainer.setVisibility(View.GONE);
        } else {
            LOG(LL.V, "Changed to LANDSCAPE");
            portrait_mode = false;

            ivPlaybackViewEmpty.getLayoutParams().height = dm.heightPixels;
            rlPlaybackHeader.setVisibility(View.GONE);
            playbackContainerPortrait.setVisibility(View.GONE);
            playbackContainerLandscape.setVisibility(View.VISIBLE);

            if (playbackContainerSingleChannel != null) {
                ViewGroupUtils.removeView(playbackContainerSingleChannel);
                playbackContainerLandscape.addView(playbackContainerSingleChannel);
            }

            if (playbackContainerMultiChannel != null) {
                ViewGroupUtils.removeView(playbackContainerMultiChannel);
                playbackContainerLandscape.addView(playbackContainerMultiChannel);
            }

            if (flMultiChEmptyContainer != null) {
                ViewGroupUtils.removeView(flMultiChEmptyContainer);
                playbackContainerLandscape.addView(flMultiChEmptyContainer);
            }

            if (isSingleChannel) {
                frSingleChannelAdd.bringToFront();
                frSingleChannelDelete.bringToFront();
            }

            rlPlaybackTimeStatusPortrait.setVisibility(View.GONE);
            llPlaybackTimeStatusLandscape.setVisibility(View.VISIBLE);
            ivSwitchScale.setVisibility(View.VISIBLE);
            ViewGroupUtils.removeView(ivVideoLoadingAnim);
            playbackContainerLandscape.addView(ivVideoLoadingAnim);
            ivVideoLoadingAnim.bringToFront();

            if (isDeleteMode || isSelectAudioMode) {
                HideLandPan(false);
                rlControllerSwitchContainer.setVisibility(View.GONE);
            } else {
                // While the library loads, the landscape controls stay visible at reduced alpha
                // instead of being hidden.
                if (OnLoadingLibFlag) {
                    llPbControllerContainer.setAlpha(0.85f);
                    rlPlaybackStatus.setAlpha(0.85f);
                } else {
                    HideLandPan(true);
                }
                rlControllerSwitchContainer.setVisibility(View.VISIBLE);
            }
        }

        if (o.IsSupportRtspPlayback) {
            // These flags make the next layout of the multi-channel container rebuild the grid
            // even when its size has not changed; the layout listener clears them.
            ForceReLayout = true;
            MustRemoveAllViews = true;

            if (!isSingleChannel) {
                // Only the 6-cell split changes shape with orientation: 3 columns by 2 rows in
                // landscape, 2 by 3 in portrait. The static values are shared by all instances.
                if (NVR_CUT_BASE == 6) {
                    MultiChannel_Col = portrait_mode ? 2 : 3;
                    MultiChannel_Row = portrait_mode ? 3 : 2;
                }
                setChInfo();

                showMultiChannels();
            }
        }

        if (VideoLoadingFlag) {
            showVideoLoading(false);
        } else {
            hideVideoLoading();
        }

        LOG(LL.V, "getScreenOrientation() StartTime = " + StartTime);
        // The timeline is scrolled back to StartTime after the views have moved.
        mCgiBase.setScrollToTime(PelmetraLib.getCalendar(StartTime));
    }

    public void showPan(int dly) {
        // Message 2 is always sent at once; only a non-zero dly also schedules message 1 with obj
        // false, replacing any pending one.
        poHandler.sendEmptyMessage(2);

        Message msg = poHandler.obtainMessage(1);
        if (dly != 0) {
            poHandler.removeMessages(1);
            msg.obj = false;
            poHandler.sendMessageDelayed(msg, dly);
        }
    }

    public void checkPlaySpeed(int dly) {
        Message msg = poHandler.obtainMessage(3);
        if (dly != 0) {
            // A delayed check sets keepPbStatus and debounces message 3; a zero delay sends it at
            // once and leaves pending ones in place.
            keepPbStatus = true;
            poHandler.removeMessages(3);
            poHandler.sendMessageDelayed(msg, dly);
        } else {
            poHandler.sendMessage(msg);
        }
    }

    /**
     * Builds one cell per channel id in [firstChId, chNum), always NVR_CUT_BASE cells. E.g. base 4
     * with panel 43 gives ids 8 to 11; any unlisted panel gives 0 to NVR_CUT_BASE - 1.
     */
    private void setChInfo() {
        allChInfo.clear();

        int chNum = NVR_CUT_BASE;
        int firstChId = 0;
        if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
            chNum = 8;
            firstChId = 4;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
            chNum = 12;
            firstChId = 8;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
            chNum = 16;
            firstChId = 12;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
            chNum = 12;
            firstChId = 6;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
            chNum = 18;
            firstChId = 12;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
            chNum = 18;
            firstChId = 9;
        }

        for (int id = firstChId; id < chNum; id++) {
            chInfo info = new chInfo();
            info.id = id;
            info.xWeight = 1;
            info.yWeight = 1;
            allChInfo.put(id, info);
        }
    }

    private void setMultiChListener() {
        ivPlaybackView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Every layout change refits the image; in the uniform-fit branch this drops the
                // user's zoom.
                screenHeight = ivPlaybackView.getHeight();
                screenWidth = ivPlaybackView.getWidth();
                checkZoom(false);
            }
        });

        playbackContainerPortrait = (FrameLayout) findViewById(R.id.flPlaybackViewPortrait);
        playbackContainerLandscape = (FrameLayout) findViewById(R.id.flPlaybackViewLandscape);
        playbackContainerSingleChannel = (FrameLayout) findViewById(R.id.flPlaybackViewSingleChContainer);
        playbackContainerMultiChannel = (FrameLayout) findViewById(R.id.flPlaybackViewMultiChContainer);
        flMultiChEmptyContainer = (FrameLayout) findViewById(R.id.flMultiChEmptyContainer);
        playbackContainerMultiChannel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.i("BBB", "xxx playbackContainerMultiChannel.onLayoutChange... ColxRow = " + MultiChannel_Col + "x" + MultiChannel_Row);
                int height = playbackContainerMultiChannel.getHeight();
                int width = playbackContainerMultiChannel.getWidth();
                int pl = playbackContainerMultiChannel.getPaddingLeft();
                int pt = playbackContainerMultiChannel.getPaddingTop();
                int pr = playbackContainerMultiChannel.getPaddingRight();
                int pb = playbackContainerMultiChannel.getPaddingBottom();

                int[] padding = {pl, pt, pr, pb};

                Log.i("BBB", "xxx ForceReLayout = " + ForceReLayout + ", MustRemoveAllViews = " + MustRemoveAllViews);
                // A layout pass with unchanged size and no forced relayout is ignored; the stored
                // size is updated before any rebuild.
                if (!ForceReLayout && height == playbackContainerHeight && width == playbackContainerWidth)
                    return;

                playbackContainerHeight = height;
                playbackContainerWidth = width;

                // An existing grid is only resized; a forced relayout or a missing grid builds
                // both the channel grid and the empty-box grid anew.
                if (!ForceReLayout && playbackMultiChannel != null) {
                    resetSplitChannelLayout(playbackMultiChannel, width, height, 4f / 3f, padding
                            , MultiChannel_Col, MultiChannel_Row, allChInfo, height > width || !LandScaleFitFlag);
                } else {
                    if (ForceReLayout) {
                        // Flags are cleared before the rebuild so the layout pass it triggers does
                        // not rebuild again.
                        ForceReLayout = false;
                        if (MustRemoveAllViews) {
                            playbackContainerMultiChannel.removeAllViews();
                            MustRemoveAllViews = false;
                        }
                    }

                    playbackMultiChannel = getSplitChannelLayout(R.layout.device_pb_ch_item, width, height, 4f / 3f, padding
                            , MultiChannel_Col, MultiChannel_Row, allChInfo, height > width);
                    playbackContainerMultiChannel.addView(playbackMultiChannel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                    flMultiChEmptyBoxes = getSplitChannelLayout(R.layout.device_pb_ch_item_empty, width, height, 4f / 3f, padding
                            , MultiChannel_Col, MultiChannel_Row, allChInfo, height > width);
                    flMultiChEmptyContainer.addView(flMultiChEmptyBoxes, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                    setListenOnMultiChannels();
                    showPlaybackByMode();
                }
            }
        });
    }

    class chInfo {
        int id;
        int xWeight;
        int yWeight;
    }

    public static class ViewGroupUtils {
        public static ViewGroup getParent(View view) {
            return (ViewGroup) view.getParent();
        }

        public static void removeView(View view) {
            ViewGroup parent = getParent(view);
            if (parent != null) {
                parent.removeView(view);
            }
        }

        /**
         * The index is read before removal so newView takes the same slot; newView is detached
         * from any parent first, and nothing happens if current is detached.
         */
        public static void replaceView(View current, View newView) {
            ViewGroup parent = getParent(current);
            if (parent == null) {
                return;
            }
            final int index = parent.indexOfChild(current);
            removeView(current);
            removeView(newView);
            parent.addView(newView, index);
        }
    }
}

package com.pelmetra.playback;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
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
import java.util.HashMap;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

/**
 * Playback screen that shows either a grid of channel panels or one enlarged channel, rearranging
 * both between the portrait and landscape containers when the orientation changes.
 */
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {

	public static LiveOO o;

	private DisplayMetrics dm;
	private float scale;

	private FrameLayout playbackContainerLandscape, playbackContainerPortrait;
	private ImageView ivPlaybackViewEmpty;
	private RelativeLayout rlPlaybackHeader;
	private RelativeLayout rlControllerSwitchContainer;
	private RelativeLayout rlPlaybackTimeStatusPortrait;
	private LinearLayout llPlaybackTimeStatusLandscape;
	private PlaybackCgiPBLibController PBLibController;
	/**
	 * Multi channel
	 */
	private FrameLayout flMultiChEmptyContainer;

	private FrameLayout playbackContainerMultiChannel;
	private FrameLayout playbackContainerSingleChannel;
	private ImageView ivPlaybackView;
	private FrameLayout playbackMultiChannel;
	private LinearLayout llPlaybackCH;
	private LinearLayout llPbControllerContainer;
	private ImageView ivSwitchScale;
	private ImageView ivVideoLoadingAnim;
	private RelativeLayout rlPlaybackStatus;

	private FrameLayout frSingleChannelDelete, frSingleChannelAdd;

	/**
	 * With these defaults no panel rule in setChInfo matches, so the grid shows channels 0 to 3.
	 */
	private int NVR_CUT_BASE = 4;
	private int NVR_CUT_PANEL = 41;

	private boolean ForceReLayout = false;
	private boolean MustRemoveAllViews = false;

	private boolean keepPbStatus = false;

	private static boolean LandScaleFitFlag = true;

	private boolean StartAnimationFlag;
	private boolean VideoLoadingFlag;
	private boolean OnLoadingLibFlag;

	public static String StartTime;	// Video start time
	private String PlayTime = "";	// playback current time
	public static int PlayMode;
	public static int VideoChannel;

	private int selectChID;
	private boolean portrait_mode;

	private boolean isSelectAudioMode;
	private boolean isDeleteMode;
	private boolean isSingleChannel;

	private static int MultiChannel_Row = 2;
	private static int MultiChannel_Col = 2;

	private HashMap<Integer, chInfo> allChInfo;

	private Bitmap m_bmp;
	private Matrix matrix;

	int screenWidth, screenHeight;
	private boolean firstInitImageSize;
	boolean isLockBmpScaleFlag; // 鎖定的圖片 的特別縮放
	int lockBmpWidth;
	int lockBmpHeight;

	/**
	 * Captures the single-channel state before clearing it, because the zoom-out animation only
	 * runs when leaving a single channel. The panel comes from VideoChannel when it is positive,
	 * otherwise from the view with id selectChID. Any exception while setting up the animation
	 * ends the method without animating.
	 */
	private void backToMultiChannel(boolean isFullUpdate) {
		if (isEditVideo) SetEditVideoEn(true);
		boolean isPbChSingle = isSingleChannel;
		isSingleChannel = false;
		Log.d("BBB", "JJJ backToMultiChannel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
		ReStartLoadData(PlayTime, isFullUpdate);
		if (!isPbChSingle) return;

		ImageView panelView = null;
		Log.d("BBB", "JJJ VideoChannel = " + VideoChannel);
		if (VideoChannel > 0) {
			panelView = findSubPlayView(VideoChannel);
		} else {
			View v = playbackMultiChannel.findViewById(selectChID);
			if (v != null) {
				panelView = (ImageView) v.findViewById(R.id.imgChPlayView);
			}
		}
		if (panelView == null) return;

		try {
			View panelParent = (View) panelView.getParent();
			panelParent.bringToFront();

			ZoomInOutAnimation zoomInOutAnimation = new ZoomInOutAnimation(playbackContainerSingleChannel, panelParent);
			zoomInOutAnimation.setDuration(300);
			zoomInOutAnimation.setCallback(new AnimationCallback() {

				@Override
				public void onAnimationStart(Animation a) {
					StartAnimationFlag = true;
				}

				@Override
				public void onAnimationEnd(Animation a) {
					// Clears the single-channel image only once the shrink animation has finished,
					// so it stays visible while animating.
					StartAnimationFlag = false;
					ivPlaybackView.setImageBitmap(null);
				}
			});

			zoomInOutAnimation.animateFromDestination();
		} catch (Exception e) {
		}
	}

	public static class ViewGroupUtils {

		public static ViewGroup getParent(View view) {
			return (ViewGroup) view.getParent();
		}

		public static void removeView(View view) {
			ViewGroup parent = getParent(view);
			if (parent == null) return;

			parent.removeView(view);
		}

		/**
		 * The index is read before removal so the incoming view takes the outgoing view's slot.
		 * The incoming view is detached first because a View that already has a parent cannot be
		 * added to another.
		 */
		public static void replaceView(View out, View in) {
			ViewGroup parent = getParent(out);
			if (parent == null) return;

			final int index = parent.indexOfChild(out);

			removeView(out);
			removeView(in);

			parent.addView(in, index);
		}
	}

	/**
	 * The first call fits and centres the image unless the lock flag is set. Later calls go
	 * through checkZoom. Portrait always clears the lock, and later calls in landscape clear it
	 * too.
	 */
	private void initImageSize() {
		if (m_bmp == null) return;

		if (portrait_mode) isLockBmpScaleFlag = false;

		if (firstInitImageSize) {
			if (!isLockBmpScaleFlag) {
				minZoom();
				center();
				ivPlaybackView.setImageMatrix(matrix);
			}
			firstInitImageSize = false;
		} else {
			if (!portrait_mode) isLockBmpScaleFlag = false;
			checkZoom(false);
		}
	}

	/**
	 * Works on a copy of the matrix so mapRect does not change the live transform. Example: with
	 * screenWidth 1000, dragging is allowed once the shown width passes 1100.
	 */
	public boolean CanDragImage() {
		if (m_bmp == null) return false;

		Matrix m = new Matrix();
		m.set(matrix);

		RectF DisplayRect = null;
		if (isLockBmpScaleFlag) {
			DisplayRect = new RectF(0, 0, lockBmpWidth, lockBmpHeight);
		} else {
			DisplayRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		}
		m.mapRect(DisplayRect);

		// allow drag if zoom width greater than 110% of the screen
		return DisplayRect.width() > screenWidth * 1.1f;
	}

	/**
	 * Always measures the bitmap's own size, even while the lock flag is set. A width above 4
	 * times the screen counts as maximum zoom.
	 */
	public boolean IsZoomInMax() {
		if (m_bmp == null) return false;

		Matrix m = new Matrix();
		m.set(matrix);

		RectF DisplayRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(DisplayRect);

		return (DisplayRect.width() > screenWidth * 4.0f) ? true : false;
	}

	public void checkZoom(boolean isPanelUpdate) {
		if (m_bmp == null) return;

		Matrix m = new Matrix();
		m.set(matrix);

		int imageWidth, imageHeight;
		RectF DisplayRect = null;
		if (isLockBmpScaleFlag) {
			imageWidth = lockBmpWidth;
			imageHeight = lockBmpHeight;
			DisplayRect = new RectF(0, 0, lockBmpWidth, lockBmpHeight);
		} else {
			imageWidth = m_bmp.getWidth();
			imageHeight = m_bmp.getHeight();
			DisplayRect = new RectF(0, 0, imageWidth, imageHeight);
		}

		m.mapRect(DisplayRect);

		int zW = Math.round(DisplayRect.width());
		int zH = Math.round(DisplayRect.height());
		// During a panel update the zoom is left alone while the shown width is between the screen
		// width and 5 times the screen width.
		if (isPanelUpdate && zW >= screenWidth && !(zW > screenWidth * 5.0f)) return;

		if ((!portrait_mode) && LandScaleFitFlag) {
			// 改圖片 來符合畫面
			float dx = (float) screenWidth / zW;
			float dy = (float) screenHeight / zH;
			matrix.postScale(dx, dy);
		} else {
			// Starts again from identity and uses one factor for both axes. Example: a 1280x720
			// image on a 640x480 screen gives min(0.5, 0.667) = 0.5, so it shows at 640x360 and
			// center() adds 60 above.
			this.matrix = new Matrix();

			float fitWid = (float) screenWidth / imageWidth;
			float fitHei = (float) screenHeight / imageHeight;
			float fitMin = Math.min(fitWid, fitHei);
			matrix.postScale(fitMin, fitMin);
		}

		center();
		ivPlaybackView.setImageMatrix(matrix);
	}

	/**
	 * An axis smaller than the screen is centred. A larger axis is shifted only enough to close a
	 * gap at one edge. The result is added to the live matrix.
	 */
	public void center() {
		if (m_bmp == null) return;

		Matrix m = new Matrix();
		m.set(matrix);

		int imageWidth, imageHeight;
		RectF DisplayRect = null;
		if (isLockBmpScaleFlag) {
			imageWidth = lockBmpWidth;
			imageHeight = lockBmpHeight;
			DisplayRect = new RectF(0, 0, lockBmpWidth, lockBmpHeight);
		} else {
			imageWidth = m_bmp.getWidth();
			imageHeight = m_bmp.getHeight();
			DisplayRect = new RectF(0, 0, imageWidth, imageHeight);
		}

		m.mapRect(DisplayRect);

		float height = DisplayRect.height();
		float width = DisplayRect.width();
		float deltaX = 0, deltaY = 0;

		if (height < screenHeight) {
			deltaY = (screenHeight - height) / 2 - DisplayRect.top;
		} else if (DisplayRect.top > 0) {
			deltaY = -DisplayRect.top;
		} else if (DisplayRect.bottom < screenHeight) {
			deltaY = ivPlaybackView.getHeight() - DisplayRect.bottom;
		}

		if (width < screenWidth) {
			deltaX = (screenWidth - width) / 2 - DisplayRect.left;
		} else if (DisplayRect.left > 0) {
			deltaX = -DisplayRect.left;
		} else if (DisplayRect.right < screenWidth) {
			deltaX = screenWidth - DisplayRect.right;
		}

		matrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * The event must carry at least two pointers, since pointer index 1 is read.
	 */
	public float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public void SetPassAll(boolean flag) {
		if (PBLibController != null) PBLibController.SetPassAll(flag);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getScreenOrientation();

		// Runs after getScreenOrientation so portrait_mode already holds the new orientation.
		if (!portrait_mode && isSingleChannel && o.IsSupportRtspPlayback) {
			ivPlaybackView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		setExportButtonOrientation();
	}

	private void getScreenOrientation() {
		int orientation = this.getResources().getConfiguration().orientation;
		if (isEditVideo) SetEditVideoEn(true);

		portrait_mode = orientation == Configuration.ORIENTATION_PORTRAIT;
		if (portrait_mode) {
			LOG(LL.V, "Changed to PORTRAIT");
			ivPlaybackViewEmpty.getLayoutParams().height = (int) (280 * scale);

			rlPlaybackHeader.setVisibility(View.VISIBLE);
			playbackContainerLandscape.setVisibility(View.GONE);
			playbackContainerPortrait.setVisibility(View.VISIBLE);

			if (playbackContainerSingleChannel != null) {
				// Each view is detached before being re-added, because a View can have only one
				// parent.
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
				// Later calls end up on top, so the channel list is drawn above the add and delete
				// overlays.
				frSingleChannelAdd.bringToFront();
				frSingleChannelDelete.bringToFront();
				llPlaybackCH.bringToFront();
			}

			rlPlaybackTimeStatusPortrait.setVisibility(View.VISIBLE);
			llPlaybackTimeStatusLandscape.setVisibility(View.INVISIBLE);
			ivSwitchScale.setVisibility(View.GONE);
			// The loading indicator is moved into the active container and raised above the
			// playback views that were just added.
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
				llPlaybackCH.bringToFront();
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
			ForceReLayout = true;
			MustRemoveAllViews = true;
			if (!isSingleChannel) {
				// Only bases 6 and 2 swap rows and columns by orientation: 6 gives 2x3 in portrait
				// and 3x2 in landscape, 2 gives 1x2 and 2x1. Other bases keep the current grid.
				if (NVR_CUT_BASE == 6) {
					MultiChannel_Col = portrait_mode ? 2 : 3;
					MultiChannel_Row = portrait_mode ? 3 : 2;
				}
				if (NVR_CUT_BASE == 2) {
					MultiChannel_Col = portrait_mode ? 1 : 2;
					MultiChannel_Row = portrait_mode ? 2 : 1;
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

		setScrollToTime(PelmetraLib.getCalendar(StartTime));
		showPbStatusBySpeed(PlayMode, false);
	}

	/**
	 * Message 2 is always sent at once. Message 1 (obj false) is scheduled only for a nonzero
	 * delay and replaces any pending message 1, so only the latest delay applies.
	 */
	public void showPan(int delayMillis) {
		poHandler.sendEmptyMessage(2);
		Message msg = poHandler.obtainMessage(1);
		if (delayMillis != 0) {
			poHandler.removeMessages(1);
			msg.obj = false;
			poHandler.sendMessageDelayed(msg, delayMillis);
		}
	}

	/**
	 * A nonzero delay sets keepPbStatus and replaces any pending message 3. A zero delay sends at
	 * once and leaves pending ones in place.
	 */
	public void checkPlaySpeed(int delayMillis) {
		Message msg = poHandler.obtainMessage(3);
		if (delayMillis != 0) {
			keepPbStatus = true;
			poHandler.removeMessages(3);
			poHandler.sendMessageDelayed(msg, delayMillis);
		} else {
			poHandler.sendMessage(msg);
		}
	}

	Handler poHandler;

	/**
	 * Rebuilds the channel map for the current panel. It is cleared first so entries from an
	 * earlier panel do not remain. Each panel covers NVR_CUT_BASE consecutive channels, for
	 * example base 4 panel 45 gives 16 to 19 and base 9 panel 92 gives 9 to 17. Pairs that are not
	 * listed fall back to 0 to NVR_CUT_BASE - 1.
	 */
	private void setChInfo() {
		// without a matching panel, channels 0 .. NVR_CUT_BASE - 1 are used
		int initCh = 0, maxCh = NVR_CUT_BASE;
		allChInfo.clear();

			if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
				initCh = 4;
				maxCh = 8;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
				initCh = 8;
				maxCh = 12;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
				initCh = 12;
				maxCh = 16;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
				initCh = 6;
				maxCh = 12;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
				initCh = 12;
				maxCh = 18;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
				initCh = 9;
				maxCh = 18;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 45) {
				initCh = 16;
				maxCh = 20;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 46) {
				initCh = 20;
				maxCh = 24;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 47) {
				initCh = 24;
				maxCh = 28;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 48) {
				initCh = 28;
				maxCh = 32;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 49) {
				initCh = 32;
				maxCh = 36;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 50) {
				initCh = 36;
				maxCh = 40;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 51) {
				initCh = 40;
				maxCh = 44;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 52) {
				initCh = 44;
				maxCh = 48;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 53) {
				initCh = 48;
				maxCh = 52;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 54) {
				initCh = 52;
				maxCh = 56;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 55) {
				initCh = 56;
				maxCh = 60;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 56) {
				initCh = 60;
				maxCh = 64;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 64) {
				initCh = 18;
				maxCh = 24;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 65) {
				initCh = 24;
				maxCh = 30;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 66) {
				initCh = 30;
				maxCh = 36;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 67) {
				initCh = 36;
				maxCh = 42;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 68) {
				initCh = 42;
				maxCh = 48;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 69) {
				initCh = 48;
				maxCh = 54;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 70) {
				initCh = 54;
				maxCh = 60;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 71) {
				initCh = 60;
				maxCh = 66;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 93) {
				initCh = 18;
				maxCh = 27;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 94) {
				initCh = 27;
				maxCh = 36;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 95) {
				initCh = 36;
				maxCh = 45;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 96) {
				initCh = 45;
				maxCh = 54;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 97) {
				initCh = 54;
				maxCh = 63;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 98) {
				initCh = 63;
				maxCh = 72;
			}
			else if(NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 162) {
				initCh = 16;
				maxCh = 32;
			}
			else if(NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 163) {
				initCh = 32;
				maxCh = 48;
			}
			else if(NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 164) {
				initCh = 48;
				maxCh = 64;
			}

		// maxCh is exclusive, and every channel gets weight 1 on both axes.
		for (int i = initCh; i < maxCh; i++) {
			chInfo ch = new chInfo();
			ch.id = i;
			ch.xWeight = 1;
			ch.yWeight = 1;
			allChInfo.put(i, ch);
		}
	}

	class chInfo {
		int id;
		int xWeight;
		int yWeight;
	}

}

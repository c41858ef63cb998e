/*
 * Drives pinch-zoom, drag and double-tap zoom for a bitmap shown in an ImageView by editing its
 * image Matrix. The constructor fits the bitmap into the showWidth by showHeight area, derives the
 * minimum and maximum scale from that fit scale, centres the image and installs a touch listener.
 * On each touch event the listener rebuilds the matrix from savedMatrix, which is saved when a
 * finger goes down, plus the drag offset or pinch ratio. It then centres the image at or below fit
 * scale, or clamps its edges with checkBorder, and pushes the matrix to the view. The optional
 * pager is told not to intercept touches while the image is zoomed or pinched.
 */
package com.pelmetra.eagleeyes.playlist;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageViewHelper {

	public ImageViewHelper(int showHeight, int showWidth, ImageView imageView, Bitmap myBitmap, AlbumViewPager viewPager) {

		this.showHeight = showHeight;
		this.showWidth = showWidth;
		this.imageView = imageView;
		this.viewPager = viewPager;
		bitmap = myBitmap;
		// 初始化最小倍數為 1 圖片要全螢幕所縮放的倍數
		fullSreenScaleR = Math.min((float) showWidth / (float) bitmap.getWidth(),
				(float) showHeight / (float) bitmap.getHeight());
		// Example: a 2000x1000 bitmap in a 1000x800 area gives fit = min(0.5, 0.8) = 0.5, so min
		// is 0.5 and max is 2.0; a fit of 1.5 would give min 1.0 and max 6.0.
		minScaleR = fullSreenScaleR > MIN_SCALE ? MIN_SCALE : fullSreenScaleR;
		maxScaleR = MAX_SCALE * fullSreenScaleR;

		// 初始化
		matrix.postScale(fullSreenScaleR, fullSreenScaleR);

		// Centring must come after the scale, because the offset is computed from the scaled
		// bounds.
		center();
		imageView.setImageMatrix(matrix);

		setImageSize();
	}

	public Matrix getMatrix() {
		return matrix;
	}

	private Bitmap bitmap;
	private ImageView imageView;
	private AlbumViewPager viewPager; // kept from turning the page while a zoomed image is dragged

	private float fullSreenScaleR;

	private Matrix matrix = new Matrix(); // 畫片放大縮小使用的 Matrix
	private Matrix savedMatrix = new Matrix(); // 暫存的 Matrix
	private int showHeight = 0;
	private int showWidth = 0;

	private static final int NONE = 0;

	private static final int DRAG = 1;

	private static final int ZOOM = 2;

	/**
	 * Holds NONE, DRAG or ZOOM; the touch listener sets it and doubleClick reads it.
	 */
	private int mode = NONE;
	// two finger
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the pinch began; a move's pinch ratio is newDist / dist.
	 */
	private float dist = 1f;

	private static final float MIN_SCALE = 1.0F;// 最小放大/縮小比例
	private static final float MAX_SCALE = 4.0F;// 最大放大/縮小比例
	private  float minScaleR;
	private float maxScaleR;

	long lastClickTime = 0;
	private static final float DOUBLE_SCALE = 2;

	public void minZoom() {
		minScaleR = Math.min((float) showWidth / (float) bitmap.getWidth(),
				(float) showHeight / (float) bitmap.getHeight());

		if (minScaleR > MIN_SCALE) { // 如果最小倍數比 1 還要大
			minScaleR = MIN_SCALE;
		}

		matrix.postScale(minScaleR, minScaleR);// 比例縮放;
	}

	// 在中央

	public void center() {
		center(true, true);
	}

	/**
	 * Maps the bitmap bounds through a copy of the matrix and picks an offset for each axis: an
	 * image smaller than the area is centred, and a larger one has any gap at the top or left,
	 * else at the bottom or right, closed. Example: height 400 in an 800 area with top 50 gives
	 * deltaY = (800 - 400) / 2 - 50 = 150.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			// 圖片小於螢幕大小，則居中顯示。大於螢幕時，上下不留空。

			int screenHeight = showHeight;

			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;

			} else if (rect.top > 0) {
				deltaY = -rect.top;

			} else if (rect.bottom < screenHeight) {
				deltaY = imageView.getHeight() - rect.bottom;
			}

		}

		if (horizontal) {
			int screenWidth = showWidth;
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			}

			else if (rect.left > 0) {
				deltaX = -rect.left;

			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;

			}
		}

		matrix.postTranslate(deltaX, deltaY);

	}

	/**
	 * An image larger than the area is pulled flush so no gap shows at an edge; a smaller one is
	 * pushed back inside if it sticks past an edge. Example: width 1500 in a 1000 area with left
	 * 20 gives deltaX = -20.
	 */
	public void checkBorder(boolean horizontal, boolean vertical) {

		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {

			// 當圖片大於螢幕是，圖片不能移到超過邊框(邊框指螢幕)。 如果圖片小於螢幕的話就不能移動。
			int screenHeight = showHeight;
			if (rect.top > 0) {
				if (height > screenHeight) {
					deltaY = -rect.top;
				} else if (rect.bottom > screenHeight) {
					deltaY = imageView.getHeight() - rect.bottom;
				}
			} else if (rect.bottom < screenHeight) {
				if (height > screenHeight) {
					deltaY = imageView.getHeight() - rect.bottom;
				} else if (rect.top < 0) {
					deltaY = -rect.top;
				}
			}
		}

		if (horizontal) {
			int screenWidth = showWidth;
			if (rect.left > 0) {
				if (width > screenWidth) {
					deltaX = -rect.left;
				} else if (rect.right > screenWidth) {
					deltaX = screenWidth - rect.right;
				}
			} else if (rect.right < screenWidth) {
				if (width > screenWidth) {
					deltaX = screenWidth - rect.right;
				} else if (rect.left < 0) {
					deltaX = -rect.left;
				}
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	/** 图片拖动 */
	public void drag(float dx, float dy) {
		matrix.postTranslate(dx, dy);
	}

	/** 计算双指距离 */
	public float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) (Math.sqrt(x * x + y * y));
	}

	public float spacing(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return (float) (Math.sqrt(x * x + y * y));
	}

	/** 计算双指中点 */
	public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Compares the x scale p[0] exactly with the fit scale. At fit it zooms to twice fit, capped
	 * at max, around the tap point; otherwise it resets to fit. setScale replaces the whole
	 * matrix, translation included, so center() places the image again.
	 */
	protected void doubleClick(float positionX, float positionY) {

		float[] p = new float[9];
		matrix.getValues(p);
		if (mode == DRAG) {
			if (p[0] == fullSreenScaleR) {
				float scale = fullSreenScaleR * DOUBLE_SCALE < maxScaleR ? fullSreenScaleR * DOUBLE_SCALE
						: maxScaleR;
				matrix.setScale(scale, scale, positionX, positionY);

			} else {
				matrix.setScale(fullSreenScaleR, fullSreenScaleR);
			}
			center();

		}
		imageView.setImageMatrix(matrix);
	}

	protected float getCurrentScale() {

		float[] values = new float[9];
		matrix.getValues(values);
		// values[0]: scale x
		// value[4]: scale y

		float x = values[0];
		float y = values[0];

		Log.d("Image", "Scale: x=" + x + ", y=" + y);

		return Math.min(x, y);
	}

	/**
	 * Starts again from the matrix saved before the pinch and clamps the ratio so the result stays
	 * within min and max. Example: current 0.5, max 2.0 and ratio 5 give 2.5, which is too large,
	 * so the ratio becomes 4.
	 */
	protected void CheckScale(float tScale) {

		matrix.set(savedMatrix); // 還原成縮放前的 Matrix 水平
		Log.d("Image", "tScale: " + tScale);

		float curentScale = getCurrentScale();

		if (tScale * curentScale > maxScaleR) {

			tScale = maxScaleR / curentScale;

		} else if (tScale * curentScale < minScaleR) {

			tScale = minScaleR / curentScale;

		}

		matrix.postScale(tScale, tScale, mid.x, mid.y);

		int zoomBarValue = (int) (((curentScale * tScale - minScaleR)
				/ (maxScaleR - minScaleR)) * 100);
		Log.d("Image", "zoomBarValue = " + zoomBarValue);
	}

	public void setImageSize() {

		// 依我圖片放大縮小的 Matrix
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/** Handle touch events here... */
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Move events apply their total offset from this snapshot, so the offsets
					// don't pile up from event to event.
					savedMatrix.set(matrix);

					prev.set(event.getX(), event.getY());
					mode = DRAG;
					if (viewPager != null)
						viewPager.requestDisallowInterceptTouchEvent(getCurrentScale() > fullSreenScaleR);
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						matrix.set(savedMatrix);
						drag(event.getX() - prev.x, event.getY() - prev.y); // 移動圖片
					} else if (mode == ZOOM) { // 雙指
						float newDist = spacing(event); // 獲得最新的雙指距離
						// Spacings of 10 px or less are skipped, which keeps the ratio from
						// jumping when the fingers nearly touch.
						if (newDist > 10f) {
							float tScale = newDist / dist;
							CheckScale(tScale); // 改變放大縮小的值，變化前在 CheckScale()
												// 方法改變值
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					if (mode == DRAG) {
						long clickTime = System.currentTimeMillis();
						// Two taps within 300 ms count as a double tap; setting clickTime to 0
						// stores 0 in lastClickTime, so a third quick tap starts a new pair.
						if (clickTime - lastClickTime < 300) {
							doubleClick(event.getX(), event.getY());
							clickTime = 0;
						}

						lastClickTime = clickTime;
					}
					mode = NONE;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					dist = spacing(event);
					// A pinch starts only if the fingers are more than 10 px apart; otherwise mode
					// is left unchanged.
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
						if (viewPager != null) viewPager.requestDisallowInterceptTouchEvent(true);
					}
					break;
				default:
					break;
				}

				// Runs after every event, so every matrix the view gets is either centred or
				// clamped to the borders.
				if (getCurrentScale() <= fullSreenScaleR) {
					center();
				} else {

					checkBorder(true, true);
				}
				// 顯示圖片
				imageView.setImageMatrix(matrix);
				// Returning true keeps the gesture's later events coming to this listener.
				return true; // indicate event was handled
			}

		});

	}

}

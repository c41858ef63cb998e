package com.pelmetra.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import java.util.WeakHashMap;

/**
 * A Gallery shown as a cover flow. The farther an item's centre is from the flow's centre, the
 * more it is scaled down (to unselectedScale), desaturated (to unselectedSaturation) and turned
 * about its vertical axis (up to maxRotation degrees); the full effect is reached at actionDistance
 * pixels, or one item's width when actionDistance is Integer.MAX_VALUE. scaleDownGravity places the
 * scaling's pivot from the item's top (0) to its bottom (1). Unselected items also take Gallery's
 * unselected alpha. After disableTouch the flow ignores touches and moves only when the code
 * scrolls it.
 */
public class FancyCoverFlow extends Gallery {
	private float unselectedSaturation = 1.0f;
	private float unselectedScale = 1.0f;
	private int maxRotation = 0;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = Integer.MAX_VALUE;
	private boolean touchDisabled = false;
	private final Camera camera = new Camera();
	private final WeakHashMap<View, Float> saturationOf = new WeakHashMap<View, Float>();

	public FancyCoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	public void setUnselectedSaturation(float saturation) {
		unselectedSaturation = saturation;
	}

	public void setUnselectedScale(float scale) {
		unselectedScale = scale;
	}

	public void setMaxRotation(int degrees) {
		maxRotation = degrees;
	}

	public void setScaleDownGravity(float gravity) {
		scaleDownGravity = gravity;
	}

	public void setActionDistance(int distance) {
		actionDistance = distance;
	}

	public void disableTouch() {
		touchDisabled = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchDisabled) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		super.getChildStaticTransformation(child, t);
		int width = child.getWidth();
		int height = child.getHeight();
		if (width == 0) {
			return true;
		}
		float offset = (child.getLeft() + width / 2f) - getWidth() / 2f;
		int distance = (actionDistance == Integer.MAX_VALUE) ? width : actionDistance;
		float effect = Math.min(1f, Math.abs(offset) / Math.max(1, distance));

		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			camera.save();
			camera.rotateY(-Math.signum(offset) * effect * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-width / 2f, -height / 2f);
			matrix.postTranslate(width / 2f, height / 2f);
		}
		float scale = 1f - effect * (1f - unselectedScale);
		matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);
		t.setTransformationType(Transformation.TYPE_BOTH);

		// The layer is changed only when an item's saturation changes, since changing it redraws.
		float saturation = 1f - effect * (1f - unselectedSaturation);
		Float last = saturationOf.get(child);
		if (last == null ? saturation < 1f : last != saturation) {
			saturationOf.put(child, saturation);
			if (saturation < 1f) {
				ColorMatrix colorMatrix = new ColorMatrix();
				colorMatrix.setSaturation(saturation);
				Paint paint = new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
				child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
			} else {
				child.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
		return true;
	}
}

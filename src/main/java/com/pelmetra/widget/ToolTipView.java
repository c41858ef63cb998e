package com.pelmetra.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * A bubble that shows a ToolTip beside its anchor view, on the side the gravity names (TOP,
 * BOTTOM, LEFT or RIGHT), in the given parent or else in the anchor's root view. It follows the
 * anchor while shown, and stays inside the parent's width. Made with ToolTipView.Builder.
 */
public class ToolTipView extends TextView {
	private final View anchor;
	private final ViewGroup parentView;
	private final int gravity;
	private final float density;
	private boolean shown = false;

	private final ViewTreeObserver.OnPreDrawListener followAnchor = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			place();
			return true;
		}
	};

	private final Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			show();
		}
	};

	private ToolTipView(Builder b) {
		super(b.context);
		anchor = b.anchor;
		parentView = (b.parent != null) ? b.parent : (ViewGroup) b.anchor.getRootView();
		gravity = b.gravity;
		density = b.density;
		changeToolTip(b.toolTip);
	}

	/** Shows the new text and look in place of the old. */
	public void changeToolTip(ToolTip toolTip) {
		setText(toolTip.getText());
		setTextColor(toolTip.getTextColor());
		setTextSize(TypedValue.COMPLEX_UNIT_PX, toolTip.getTextSize());
		setPadding(dp(toolTip.getPaddingLeft()), dp(toolTip.getPaddingTop()),
				dp(toolTip.getPaddingRight()), dp(toolTip.getPaddingBottom()));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(toolTip.getBackgroundColor());
		bg.setCornerRadius(toolTip.getCornerRadius() * density);
		setBackground(bg);
		if (shown) {
			place();
		}
	}

	public void show() {
		if (shown) {
			return;
		}
		shown = true;
		setVisibility(View.INVISIBLE);
		parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		anchor.getViewTreeObserver().addOnPreDrawListener(followAnchor);
	}

	public void showDelayed(long delayMillis) {
		anchor.postDelayed(showRunnable, delayMillis);
	}

	public void remove() {
		anchor.removeCallbacks(showRunnable);
		if (!shown) {
			return;
		}
		shown = false;
		anchor.getViewTreeObserver().removeOnPreDrawListener(followAnchor);
		parentView.removeView(this);
	}

	/** Puts the bubble next to the anchor, in the parent's coordinates, once it has a size. */
	private void place() {
		if (getWidth() == 0 && getHeight() == 0) {
			return;
		}
		int[] a = new int[2];
		int[] p = new int[2];
		anchor.getLocationInWindow(a);
		parentView.getLocationInWindow(p);
		float ax = a[0] - p[0];
		float ay = a[1] - p[1];
		int gap = dp(4);
		float x, y;
		int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (vertical == Gravity.BOTTOM) {
			x = ax + (anchor.getWidth() - getWidth()) / 2f;
			y = ay + anchor.getHeight() + gap;
		} else if (vertical != Gravity.TOP && horizontal == Gravity.LEFT) {
			x = ax - getWidth() - gap;
			y = ay + (anchor.getHeight() - getHeight()) / 2f;
		} else if (vertical != Gravity.TOP && horizontal == Gravity.RIGHT) {
			x = ax + anchor.getWidth() + gap;
			y = ay + (anchor.getHeight() - getHeight()) / 2f;
		} else {
			x = ax + (anchor.getWidth() - getWidth()) / 2f;
			y = ay - getHeight() - gap;
		}
		x = Math.max(0, Math.min(x, parentView.getWidth() - getWidth()));
		setX(x);
		setY(y);
		setVisibility(View.VISIBLE);
	}

	private int dp(float value) {
		return Math.round(value * density);
	}

	public static class Builder {
		private final Context context;
		private View anchor;
		private ViewGroup parent;
		private ToolTip toolTip = new ToolTip.Builder().build();
		private int gravity = Gravity.TOP;
		private float density = 1f;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder withAnchor(View anchor) {
			this.anchor = anchor;
			return this;
		}

		/** The view group the bubble is added to; null takes the anchor's root view. */
		public Builder withParent(ViewGroup parent) {
			this.parent = parent;
			return this;
		}

		public Builder withToolTip(ToolTip toolTip) {
			this.toolTip = toolTip;
			return this;
		}

		public Builder withGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder withDensity(float density) {
			this.density = density;
			return this;
		}

		public ToolTipView build() {
			return new ToolTipView(this);
		}
	}
}

package com.pelmetra.Animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Shows a view by sliding it out from under one edge of its own bounds into place. The view is
 * made visible when the slide starts; the listener hears when it ends.
 */
public class SlideInUnderneathAnimation extends Animation implements Combinable {
	int direction = DIRECTION_LEFT;
	long duration = 500;
	TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
	AnimationListener listener;

	public SlideInUnderneathAnimation(View view) {
		this.view = view;
	}

	@Override
	public void animate() {
		view.setVisibility(View.VISIBLE);
		getAnimatorSet().start();
	}

	@Override
	public AnimatorSet getAnimatorSet() {
		ValueAnimator slide = ValueAnimator.ofFloat(1f, 0f);
		slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				slideUnderneath(view, direction, (Float) animation.getAnimatedValue());
			}
		});
		AnimatorSet set = new AnimatorSet();
		set.play(slide);
		set.setDuration(duration);
		set.setInterpolator(interpolator);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				resetSlide(view);
				if (listener != null)
					listener.onAnimationEnd(SlideInUnderneathAnimation.this);
			}
		});
		return set;
	}

	/** One of DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN: the edge it comes from. */
	public SlideInUnderneathAnimation setDirection(int direction) {
		this.direction = direction;
		return this;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public SlideInUnderneathAnimation setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public SlideInUnderneathAnimation setInterpolator(TimeInterpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	@Override
	public SlideInUnderneathAnimation setListener(AnimationListener listener) {
		this.listener = listener;
		return this;
	}
}

package com.pelmetra.Animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Hides a view by sliding it under one edge of its own bounds. When the slide ends the view is
 * made invisible and put back in place, then the listener hears of it.
 */
public class SlideOutUnderneathAnimation extends Animation implements Combinable {
	int direction = DIRECTION_LEFT;
	long duration = 500;
	TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
	AnimationListener listener;

	public SlideOutUnderneathAnimation(View view) {
		this.view = view;
	}

	@Override
	public void animate() {
		getAnimatorSet().start();
	}

	@Override
	public AnimatorSet getAnimatorSet() {
		ValueAnimator slide = ValueAnimator.ofFloat(0f, 1f);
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
				view.setVisibility(View.INVISIBLE);
				resetSlide(view);
				if (listener != null)
					listener.onAnimationEnd(SlideOutUnderneathAnimation.this);
			}
		});
		return set;
	}

	/** One of DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN: the edge it leaves through. */
	public SlideOutUnderneathAnimation setDirection(int direction) {
		this.direction = direction;
		return this;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public SlideOutUnderneathAnimation setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public SlideOutUnderneathAnimation setInterpolator(TimeInterpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	@Override
	public SlideOutUnderneathAnimation setListener(AnimationListener listener) {
		this.listener = listener;
		return this;
	}
}

package com.pelmetra.Animation;

import android.graphics.Rect;
import android.view.View;

/**
 * Base of this package's view animations (not android.view.animation.Animation). A direction
 * names the edge of the view's own bounds that it slides in from, or out through.
 */
public abstract class Animation {
	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_UP = 3;
	public static final int DIRECTION_DOWN = 4;

	View view;

	public abstract void animate();

	/**
	 * Moves view's content towards the direction edge by fraction of its size (0 in place, 1 fully
	 * gone) and clips it to its own bounds, so it seems to pass under that edge.
	 */
	static void slideUnderneath(View view, int direction, float fraction) {
		int w = view.getWidth(), h = view.getHeight();
		int dx = 0, dy = 0;
		switch (direction) {
		case DIRECTION_LEFT:  dx = -Math.round(w * fraction); break;
		case DIRECTION_RIGHT: dx = Math.round(w * fraction); break;
		case DIRECTION_UP:    dy = -Math.round(h * fraction); break;
		default:              dy = Math.round(h * fraction); break;
		}
		view.setTranslationX(dx);
		view.setTranslationY(dy);
		// The clip is in the view's own coordinates, which move with the translation.
		view.setClipBounds(new Rect(Math.max(0, -dx), Math.max(0, -dy), Math.min(w, w - dx), Math.min(h, h - dy)));
	}

	/** Puts view back in place, unclipped. */
	static void resetSlide(View view) {
		view.setTranslationX(0);
		view.setTranslationY(0);
		view.setClipBounds(null);
	}
}

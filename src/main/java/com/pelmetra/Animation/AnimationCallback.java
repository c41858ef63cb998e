/*
 * Callbacks for the start and end of an Android view animation.
 */
package com.pelmetra.Animation;

import android.view.animation.Animation;

public interface AnimationCallback {
	public  void onAnimationStart(Animation animation);
	public  void onAnimationEnd(Animation animation);
}

/*
 * Declares a single callback that receives an Animation when it ends.
 */
package com.pelmetra.Animation;

public interface AnimationListener {
	  public void onAnimationEnd(Animation animation);
}

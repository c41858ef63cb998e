/*
 * Describes an animation backed by an AnimatorSet, with duration, interpolator and listener
 * setters that return an Animation, and a method to run it.
 */
package com.pelmetra.Animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

public interface Combinable {
  public abstract AnimatorSet getAnimatorSet();
  
  public  Animation setDuration(long duration);
  public abstract long getDuration();
  public   Animation setInterpolator( TimeInterpolator interpolator);
  public   Animation setListener( AnimationListener listener);
  public void animate();

}

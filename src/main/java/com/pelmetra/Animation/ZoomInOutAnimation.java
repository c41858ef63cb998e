/*
 * Animates a zoom between two views: animateFromTarget scales and moves the target view onto the
 * destination's box, and animateFromDestination plays the destination from the target's size and
 * position back to its own. Both turn off child clipping on each ancestor up to the root so the
 * moving view can draw outside its parents, and switch clipping back on when the animation ends.
 * An optional aspect ratio shrinks one side of the destination box before the scales are computed,
 * and an optional AnimationCallback receives the start and end events. Sizes and screen positions
 * are read when the method is called, so both views need to be laid out by then.
 */
package com.pelmetra.Animation;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ZoomInOutAnimation {
	View  targetView,destinationView;
	long duration;
	AnimationCallback callback;
	int transX,transY;
	ViewGroup parentView; 
	/**
	 * A value of zero means the destination's own width and height are used unchanged.
	 */
	float	aspectRatio = 0.0f;		/* width / height */
	public ZoomInOutAnimation(View targetView,View destinationView) {
		this.targetView = targetView;
		this.destinationView = destinationView;
		this.duration = 500; 
		this.callback = null;
	}
	
	/**
	 * 函数简介：设置图像宽高比
	 * 参数说明：
	 * 			width - 图像的宽度
	 * 			height- 图像的高度
	 */		
	public void setImageAspectRatio(int width, int height) {
		// The casts keep the division in floating point, so 16 by 9 gives about 1.78 rather than
		// 1.
		aspectRatio = (float)width/(float)height;
	}
	
	public void animateFromTarget( ){
		 targetView.setVisibility(View.VISIBLE);		 
		 parentView = (ViewGroup) targetView.getParent();
		 final ViewGroup rootView = (ViewGroup) targetView.getRootView();
		 // Walks up the parent chain, turning off clipping on each level so the growing view is
		 // not cut off at its parents' edges.
		 while( !parentView.equals(rootView) ){		 
			parentView.setClipChildren(false);
			parentView = (ViewGroup) parentView.getParent();			
		 }
		 rootView.setClipChildren(false);
		float destWidth =destinationView.getWidth();
		float destHeight=destinationView.getHeight();
		// The longer side is recomputed from the shorter one. For a 300 by 200 destination with
		// ratio 1.0, the box becomes 200 by 200.
		if(aspectRatio != 0.0f){
			if (destWidth > destHeight)
				destWidth = destHeight * aspectRatio;
			else
				destHeight = destWidth / aspectRatio;
		}
		// The scale factors stretch the target to the destination box; a 100 by 100 target and a
		// 200 by 200 box give 2.0 on both axes.
		float scaleX=destWidth/targetView.getWidth(); 
		float scaleY=destHeight/targetView.getHeight(); 		
		int tempDestinationView[],tempTargetView[];
		tempDestinationView=new int[2];
		tempTargetView=new int[2];
		targetView.getLocationOnScreen(tempTargetView);
		destinationView.getLocationOnScreen(tempDestinationView);
		// The top-left offset plus the half-size difference moves the target's center onto the
		// destination's center. With the target at x 0 and 100 wide, and the destination at x 300
		// and 300 wide: 300 minus 50 plus 150 gives 400.
		transX = tempDestinationView[0]-tempTargetView[0];
		transY = tempDestinationView[1]-tempTargetView[1];
		transX = transX -targetView.getWidth()/2+destinationView.getWidth()/2;
		transY = transY -targetView.getHeight()/2+destinationView.getHeight()/2;
		AnimationSet animationSet = new AnimationSet(false);
		// Scaling pivots on the view's own center, so only the translation moves that center.
		ScaleAnimation scaleAnimation = new ScaleAnimation(	1.0f,scaleX  , 
				1.0f,scaleY,   Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f  );
		
		TranslateAnimation translateAnimation = new  TranslateAnimation( 
				TranslateAnimation.ABSOLUTE, 1,
				TranslateAnimation.ABSOLUTE, transX,
				TranslateAnimation.ABSOLUTE, 1,
				TranslateAnimation.ABSOLUTE,   transY);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(duration);
		// Without fill after, the view returns to its laid-out place and size once the set ends.
		animationSet.setFillAfter(false);
		animationSet.setFillBefore(true);
		
		animationSet.setAnimationListener(new Animation.AnimationListener(){
			
			@Override
			public void onAnimationStart(Animation anim)
			{
				
				// The callback field is read when the event fires, so a callback set after
				// starting is still called.
				if (getCallback()!=null)
					callback.onAnimationStart(anim);
				
			}

			@Override
			public void onAnimationEnd(Animation anim)
			{
				
				
				
				 // Clipping is switched back on before the callback runs, reusing the shared
				 // parentView field for the walk.
				 parentView = (ViewGroup) targetView.getParent();				 
				 final ViewGroup rootView = (ViewGroup) targetView.getRootView();
				 while( !parentView.equals(rootView) ){		 
					parentView.setClipChildren(true);
					parentView = (ViewGroup) parentView.getParent();		
				 }
				 rootView.setClipChildren(true);				
				
				if (getCallback()!=null)
					callback.onAnimationEnd(anim);
				
			}

			@Override
			public void onAnimationRepeat(Animation anim)
			{
			}
		});
		targetView.startAnimation(animationSet);
	}
	public void animateFromDestination() {
		destinationView.setVisibility(View.VISIBLE);
		 parentView = (ViewGroup) destinationView.getParent();				 
		 final ViewGroup rootView = (ViewGroup) destinationView.getRootView();
		 while( !parentView.equals(rootView) ){		 
			parentView.setClipChildren(false);
			parentView = (ViewGroup) parentView.getParent();			
		 }
		 rootView.setClipChildren(false);
		float destWidth =destinationView.getWidth();
		float destHeight=destinationView.getHeight();
		if(aspectRatio != 0.0f){
			if (destWidth > destHeight)
				destWidth = destHeight * aspectRatio;
			else
				destHeight = destWidth / aspectRatio;
		}
		// The inverse ratio is used because the destination starts at the target's size; a 100
		// wide target and a 200 wide box start at 0.5.
		float scaleX=(float)targetView.getWidth()/destWidth ; 
		float scaleY=(float)targetView.getHeight()/destHeight; 
		
		 
		int tempDestinationView[],tempTargetView[];
		tempDestinationView=new int[2];
		tempTargetView=new int[2];
		targetView.getLocationOnScreen(tempTargetView);
		destinationView.getLocationOnScreen(tempDestinationView);
		// The signs are reversed from the forward path, so the destination starts over the
		// target's center and moves back to its own place.
		transX = tempTargetView[0]-tempDestinationView[0];
		transY = tempTargetView[1]-tempDestinationView[1];
		transX = transX +targetView.getWidth()/2-destinationView.getWidth()/2;
		transY = transY +targetView.getHeight()/2-destinationView.getHeight()/2;
		AnimationSet animationSet = new AnimationSet(false);
		ScaleAnimation scaleAnimation = new ScaleAnimation(scaleX, 1.0f,scaleY,   
				1.0f,   Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f  );
		
		TranslateAnimation translateAnimation = new  TranslateAnimation( 
				TranslateAnimation.ABSOLUTE, transX,
				TranslateAnimation.ABSOLUTE, 1,
				TranslateAnimation.ABSOLUTE,   transY,
				TranslateAnimation.ABSOLUTE, 1);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(duration);
		animationSet.setFillAfter(false);
		animationSet.setFillBefore(true);
		
		animationSet.setAnimationListener(new Animation.AnimationListener(){
			
			@Override
			public void onAnimationStart(Animation anim)
			{
				if (getCallback()!=null)
					callback.onAnimationStart(anim);
				
			}

			@Override
			public void onAnimationEnd(Animation anim)
			{
				
				// Here the callback runs before clipping is switched back on, the reverse of the
				// forward path's order.
				if (getCallback()!=null)
					callback.onAnimationEnd(anim);
				parentView = (ViewGroup) destinationView.getParent();				 
				 final ViewGroup rootView = (ViewGroup) destinationView.getRootView();
				 while( !parentView.equals(rootView) ){		 
					parentView.setClipChildren(true);
					parentView = (ViewGroup) parentView.getParent();		
				 }
				 rootView.setClipChildren(true);		
			}

			@Override
			public void onAnimationRepeat(Animation anim)
			{
			}
		});
		destinationView.startAnimation(animationSet);
	
	}
	public View getDestinationView() {
		return destinationView;
	}

	/**
	 * Returns this so calls can be chained; the new view is used only by later animate calls.
	 */
	public ZoomInOutAnimation  setDestinationView(View destinationView) {
		 
		this.destinationView = destinationView;
		return this;
	}
	public long getDuration() {
		return duration;
	}
	/**
	 * Duration in milliseconds, 500 unless changed, applied to the whole set on the next animate
	 * call.
	 */
	public ZoomInOutAnimation  setDuration(long duration) {
		
		this.duration = duration;
		return this;
	}
	public AnimationCallback getCallback() {
		return callback;
	}
	public ZoomInOutAnimation setCallback(AnimationCallback callback) {
		this.callback = callback;
		return this;
	}
	
	/**
	 * Measures with unspecified limits so the view takes its natural size, lays it out at the
	 * origin, and returns the view's drawing cache as the bitmap.
	 */
	public static Bitmap convertViewToBitmap(  View  view){
		  
		  view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
		  view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()); 
		  view.buildDrawingCache(); 
		  Bitmap s = view.getDrawingCache();
		  
		 
		  return s;
	 }
	
}

/*
 * Plays short scale-and-fade animations on a view about its own center. animateZoomFade chains two
 * phases: the listener starts the return phase when the first one ends. animateZoom is a single
 * grow that snaps back when it finishes.
 */
package com.jalnotor.street3d.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class ViewAnimations {

	/**
	 * View zoom and fade in and out.
	 */
	public static void animateZoomFade(final View v) {
		// Grows from 1x to 1.8x about the view's center while fading to 30% alpha, over 500 ms
		// with acceleration.
		ScaleAnimation scale = new ScaleAnimation(1, 1.8f, 1, 1.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(1, 0.3f);

		// Passing true makes the children share the set's interpolator.
		AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(scale);
		animationset.addAnimation(alpha);
		animationset.setDuration(500);
		animationset.setInterpolator(new AccelerateInterpolator());
		// Holds the enlarged, faded state after the first phase, so the view does not snap back
		// before the return phase starts.
		animationset.setFillAfter(true);
		animationset.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The second phase reverses the first over 1000 ms with deceleration, and fillAfter
			// false lets the view draw normally once it ends.
			public void onAnimationEnd(Animation animation) {
				final AnimationSet animationset = new AnimationSet(true);

				ScaleAnimation scale = new ScaleAnimation(
						1.8f, 1, 1.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1);

				animationset.addAnimation(scale);
				animationset.addAnimation(alphaAnimation);
				animationset.setDuration(1000);
				animationset.setInterpolator(new DecelerateInterpolator());
				animationset.setFillAfter(false);
				v.startAnimation(animationset);
			}
		});
		v.startAnimation(animationset);
	}

	/**
	 * View zoom in.
	 */
	public static void animateZoom(View v) {
		// Grows to 1.5x about the center in 300 ms; with no fillAfter the view returns to its
		// normal size at the end.
		ScaleAnimation scale = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(300);
		v.startAnimation(scale);
	}

}

package com.altario.CircularLibrary.s2g.gui.misc;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Horizontal slides for switching the views of a ViewFlipper, e.g. the months of a calendar:
 * the new view comes in from one side while the old one leaves on the other.
 */
public final class SlideAnimation {
	private static final long DURATION = 350;

	private SlideAnimation() {
	}

	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	private static Animation slide(float fromXDelta, float toXDelta) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}

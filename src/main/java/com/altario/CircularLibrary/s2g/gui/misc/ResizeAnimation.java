/*
 * Animates a view's width and height linearly, from its size when the animation is built to the
 * target size, by rewriting its layout params each frame.
 */
package com.altario.CircularLibrary.s2g.gui.misc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes the width and height of a view from its current size to the given size.
 */
public class ResizeAnimation extends Animation {
	private View view;
	private int startWidth;
	private int startHeight;
	private int targetWidth;
	private int targetHeight;

	public ResizeAnimation(View view, int targetWidth, int targetHeight) {
		this.view = view;
		// Read at construction, so a view not yet laid out starts from 0.
		this.startWidth = view.getWidth();
		this.startHeight = view.getHeight();
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, start 100, target 300 and time 0.5 give 100 + 200 × 0.5 = 200. The cast
		// truncates fractions.
		view.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
		view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
		// Without a new layout pass, the changed params would not show on screen.
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}

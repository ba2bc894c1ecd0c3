package com.altario.CircularLibrary.s2g.gui.misc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes the width of a button from its current width to the given width, e.g. shrinking an
 * "add" button to 0 to uncover the quantity buttons, or growing it back.
 */
public class ResizeButtonAnimation extends Animation {
	private View view;
	private int startWidth;
	private int targetWidth;

	public ResizeButtonAnimation(View view, int targetWidth) {
		this.view = view;
		this.startWidth = view.getWidth();
		this.targetWidth = targetWidth;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}

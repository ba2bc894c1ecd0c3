package com.altario.CircularLibrary.s2g.gui.misc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes the height of a view from its current height to the given height, e.g. opening or
 * closing a refine panel.
 */
public class VerticalResizeAnimation extends Animation {
	private View view;
	private int startHeight;
	private int targetHeight;

	public VerticalResizeAnimation(View view, int targetHeight) {
		this.view = view;
		this.startHeight = view.getHeight();
		this.targetHeight = targetHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}

package com.altario.CircularLibrary.p2g.gui.misc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static float MIN_SCALE = 0.85f;
    private static float MIN_ALPHA = 0.5f;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {
        // Off-screen pages only get alpha 0; their scale stays whatever it was last set to.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0f);
        } else if (position <= 1) { // [-1,1]
            // Shrink the page
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            // Scale is 1 at the centre and bottoms out at MIN_SCALE: position 0.1 gives 0.9,
            // position 0.5 or more gives 0.85.
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0f);
        }
    }
}

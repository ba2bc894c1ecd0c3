/*
 * Receives a layout's height once its measurement has completed.
 */
package com.altario.CircularLibrary.p2g.gui.delegates;

public interface LayoutMeasureDelegate {
    public void onMeasureCompleted(int height);
}

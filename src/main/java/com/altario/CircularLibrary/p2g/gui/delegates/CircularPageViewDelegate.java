/*
 * Callback for a tap on the circular image; returns a boolean.
 */
package com.altario.CircularLibrary.p2g.gui.delegates;

public interface CircularPageViewDelegate {
    boolean onCircularImageTap();
}

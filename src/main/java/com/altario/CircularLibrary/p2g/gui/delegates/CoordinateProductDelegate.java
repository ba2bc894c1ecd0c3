/*
 * Reports an image tap with its x and y coordinates and a resource id.
 */
package com.altario.CircularLibrary.p2g.gui.delegates;

public interface CoordinateProductDelegate {
    public void tappedImage(float xCoord, float yCoord, int resourceId);
}

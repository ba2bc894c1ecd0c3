/*
 * Callback telling a listener that a product has been deleted.
 */
package com.altario.CircularLibrary.p2g.gui.delegates;

public interface ProductDetailsDelegate {
    public void onDeletedProduct();
}

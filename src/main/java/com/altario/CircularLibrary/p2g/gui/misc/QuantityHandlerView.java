/*
 * Layout that carries a ProductQuantityHandler for its row. Each constructor creates a handler
 * bound to the view's context, so getQuantityHandler returns a handler unless setQuantityHandler
 * was given null. setQuantityHandler replaces that handler, for example to let several rows share
 * one.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * This class houses the quantityHandler for a product.
 */
public class QuantityHandlerView extends RelativeLayout {



    /**
     * Built in every constructor; the handler keeps the context it is given to look up resources
     * during the minus-to-zero animation.
     */
    private ProductQuantityHandler quantityHandler;

    public QuantityHandlerView(Context context) {
        super(context);
        quantityHandler = new ProductQuantityHandler(context);
    }

    public QuantityHandlerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        quantityHandler = new ProductQuantityHandler(context);
    }

    public QuantityHandlerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        quantityHandler = new ProductQuantityHandler(context);
    }

    public ProductQuantityHandler getQuantityHandler() {
        return quantityHandler;
    }

    public void setQuantityHandler(ProductQuantityHandler mQuantityHandler) {
        this.quantityHandler = mQuantityHandler;
    }
}

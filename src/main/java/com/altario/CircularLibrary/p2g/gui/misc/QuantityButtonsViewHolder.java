/*
 * Adds a quantity-button layout, a quantity button and minus and plus image buttons to
 * ShoppingListViewHolder; callers fill these public fields.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Custom View Holder!
 */
public class QuantityButtonsViewHolder extends ShoppingListViewHolder {
    public LinearLayout quantityButtonLayout;
    public Button quantityButton;
    public ImageButton minusButton;
    public ImageButton plusButton;
}

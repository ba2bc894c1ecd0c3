/*
 * Abstract base for shopping-list row holders: a check button, and a Timer created per holder.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.widget.Button;

import java.util.Timer;

public abstract class ShoppingListViewHolder {
    public Button checkButton;
    public Timer timer = new Timer();
}

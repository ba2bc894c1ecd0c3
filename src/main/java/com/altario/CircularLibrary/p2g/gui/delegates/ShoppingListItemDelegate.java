/*
 * Handles shopping list row events: a check button click with the item view, item, view holder and
 * position; a quantity button click with its holder and item; and a row click.
 */
package com.altario.CircularLibrary.p2g.gui.delegates;

import android.widget.ImageButton;

import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularLibrary.p2g.gui.misc.QuantityButtonsViewHolder;
import com.altario.CircularLibrary.p2g.gui.misc.ShoppingListViewHolder;

public interface ShoppingListItemDelegate {
    void checkButtonClicked(ShoppingListItemView sliView, ShoppingListItem slItem, ShoppingListViewHolder vh, int position);

    void buttonClicked(ImageButton button, QuantityButtonsViewHolder vh, ShoppingListItem slItem);
    
    void rowClicked(ShoppingListItem slItem);
}

/*
 * One shopping list entry that builds its own row from an inflater, index and recycled view, and
 * exposes its item and view type.
 */
package com.altario.CircularLibrary.p2g.gui.delegates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularData.p2g.data.ShoppingListItem;

public interface ShoppingListItemView {
    View getView(LayoutInflater inflater, int index, View convertView, ViewGroup parent);

    ShoppingListItem getItem();

    int getViewType();
}

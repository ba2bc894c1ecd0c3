/*
 * Receives events from product list rows: clicks on an image button or an add-to-list button, each
 * with the row's view holder, list name, position and product; row clicks; and the list's scroll
 * updates.
 */
package com.altario.CircularLibrary.p2g.gui.delegates;

import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;

import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularLibrary.p2g.gui.misc.ProductListViewHolder;

public interface ProductRowDelegate {
    public void buttonClicked(ImageButton button, ProductListViewHolder vh, String listName, int position, Product product);

    public void buttonAddToListClicked(Button button, ProductListViewHolder vh, String listName, int position, Product product);

    public void rowClicked(int position, String listName, Product product);
    
    /**
     * Takes the same arguments as AbsListView.OnScrollListener.onScroll, so scroll events can be
     * forwarded unchanged.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}

package com.altario.CircularLibrary.s2g.gui.delegates;

import android.view.View;
import android.widget.AbsListView;

import com.altario.CircularLibrary.s2g.gui.misc.ProductListViewHolder;

/**
 * Delegate to handle touches on product listing cells
 * 
 */
public interface ProductListingRowDelegate {
	
	/**
	 * Handles what to do after the row is clicked
	 * @param rowId Identifier of the row
	 * @param itemKey The itemKey of the product in the row
	 */
	public void rowClicked(int rowId, String itemKey);
	
	/**
	 * Handles what to do after a button in the row was clicked
	 * @param view The button in the row
	 * @param holder The ProductViewHolder attached to the row
	 * @param itemKey The itemKey of the product in the row
	 * @param id Identifier of the button
	 */
	public void buttonClicked(View view, ProductListViewHolder holder, String itemKey, int id);

	/**	 
	 * Handles abstractListView's onScroll callback to decide what to do after list was scrolled
	 * 
	 * @param view Calling view
	 * @param firstVisibleItem Top most cell's index
	 * @param lastVisibleItem Bottom most cell's index
	 * @param totalItemCount Total items in list
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int lastVisibleItem, int totalItemCount);
}

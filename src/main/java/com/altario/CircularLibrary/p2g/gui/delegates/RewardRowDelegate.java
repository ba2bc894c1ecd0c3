/*
 * Callbacks used by RewardListArrayAdapter and RewardListSeparatedAdapter. They cover button and
 * row clicks, filling a row's context menu and handling its option presses, and choosing the style
 * each row is decorated with.
 */
package com.altario.CircularLibrary.p2g.gui.delegates;

import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;

import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;

public interface RewardRowDelegate {
    /**
     * The only aspect constant defined here; the value from getRowAspect goes to the row wrapper
     * when a row is decorated.
     */
    public static final int PRODUCT_ROW_ASPECT_REWARD = 0;

    public int getRowAspect( );
    
    public void buttonClicked( Button button, Reward reward, String listName );
    public void rowClicked(View v, Reward reward, String listName );
    
    public void contextMenuNeeded( ShoppingListItem item, String listName, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo );
    /**
     * RewardListArrayAdapter returns this result from the menu item's click listener as the
     * handled flag.
     */
    public boolean contextMenuOptionPressed( int itemId, View row, ShoppingListItem item, String listName );
    
    /**
     * Called by the separated adapter with the section title and the section-relative position
     * (header at 0) just before that section's row is built.
     */
    public void setNextRowAspect(String adapter, int position);
}

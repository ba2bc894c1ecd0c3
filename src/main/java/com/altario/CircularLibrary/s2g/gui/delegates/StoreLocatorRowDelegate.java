package com.altario.CircularLibrary.s2g.gui.delegates;

import com.altario.CircularData.p2g.data.Store;

/**
 *Delegate that handles updates regarding StoreLocatorRow
 * 
 */
public interface StoreLocatorRowDelegate {
	/**
	 * Handles what to do after a store row is clicked
	 * 
	 * @param store Data for the store represented by that clicked store row
	 */
	public void rowClicked(Store store);
}

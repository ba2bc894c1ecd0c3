package com.altario.CircularLibrary.s2g.gui.delegates;

import android.widget.EditText;

/**
 * Delegate that handles updates regarding StoreLocator screen
 * 
 */
public interface StoreLocatorDelegate {
	/**
	 * Handles what to do after a search by current location button was pressed
	 */
	public void onSearchByCurrentLocation();
	
	/**
	 * Handles what to do after a search by city, state or zip was requested
	 * @param et Edittext regarding search by city state or zip
	 */
	public void onSearchByCityStateOrZip(EditText et);
}

package com.altario.CircularLibrary.s2g.business.callbacks;

import com.altario.CircularData.s2g.data.ShoppingCart;

/**
 * The delegate interface for updating the UI's.
 */
public interface CartGETDelegate 
{
    /**
	 * Called when the cart get succeeds.
	 *
	 * @param cart the cart
	 */
	public void onCartGetSuccess(ShoppingCart cart);

	/**
	 *  Called when the cart get fails.
	 */
	public void onCartGetError ();
}

/*
 * Screen that shows the shopping cart in an expandable list. Each time the screen resumes, it asks
 * CartManager for the cart and passes itself as the CartGETDelegate callback. On success, the
 * cart's product map is bound through a CartAdapter. The error callback does nothing here, and no
 * broadcast receivers are registered.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.altario.CircularData.s2g.data.ShoppingCart;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.s2g.business.callbacks.CartGETDelegate;
import com.altario.CircularLibrary.s2g.gui.adapters.CartAdapter;

public class NewCart extends S2GSlideMain implements CartGETDelegate {

    private ExpandableListView cartListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up in onCreate, which always runs before onResume starts the fetch, so
        // displayCart finds the view set.
        cartListView = (ExpandableListView)findViewById(R.id.cart_list);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart is fetched again on every resume, so coming back to this screen rebuilds the
        // list from the latest service response.
        CartManager.getInstance().getCartFromService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void registerBroadcastReceivers() {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.new_cart;
    }

    //**********************************************************************************************
    // CART CALLBACK IMPLEMENTATION
    //**********************************************************************************************

    @Override
    public void onCartGetSuccess(ShoppingCart pCart) {
        displayCart(pCart);
    }

    @Override
    public void onCartGetError() {

    }

    //**********************************************************************************************
    // PRIVATE METHODS
    //**********************************************************************************************

    private void displayCart(ShoppingCart pCart) {
        // The adapter uses the cart's products map with a section-header layout and a product-row
        // layout; holderList is not declared here and comes from the base class.
        CartAdapter cartAdapter = new CartAdapter(this, this, pCart.getCartProductsMap(),
                R.layout.common_list_section_header, R.layout.s2g_product_row, holderList);
        cartListView.setAdapter(cartAdapter);
    }

}

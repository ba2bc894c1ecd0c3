/*
 * Runs the cart screen: it lists the cart's products grouped by category and lets the user change
 * quantities and sizes, remove items, empty the cart, toggle substitutions, edit order notes and
 * start checkout. Every server call goes through the CartManager or CheckoutManager singletons,
 * and each result comes back as a broadcast that one of two receivers sends to a matching handle
 * method. Loading is a chain: getCartProducts, then the products-ready handler builds the list and
 * asks for substitutions, then the substitutions handler asks for comments, and the comments
 * handler hides the progress dialog. Checkout is also a chain: get checkout, then update checkout,
 * then fetch fulfillment options, then move to the next screen. The row handlers change
 * productsMap and the adapters in place, so the screen shares these Product objects with
 * CartManager's cart.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.s2g.business.CheckoutManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.s2g.gui.adapters.ProductListArrayAdapter;
import com.altario.CircularLibrary.s2g.gui.adapters.SectionedListAdapter;
import com.altario.CircularLibrary.s2g.gui.delegates.KeyboardDelegate;
import com.altario.CircularLibrary.s2g.gui.delegates.ProductListingRowDelegate;
import com.altario.CircularLibrary.s2g.gui.misc.ProductListViewHolder;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own ProductListingRowDelegate, so product rows send button and row taps back
 * here. It is also the KeyboardDelegate for the notes editor. Taps on inherited navigation views
 * are handled first by super.onClick.
 */
public class Cart extends S2GSlideMain implements ProductListingRowDelegate, KeyboardDelegate {

    /**
     * Maps each category name to its products. It is replaced with CartManager's cart map whenever
     * a products response arrives or the list is rebuilt. The row buttons edit it in place, and
     * the section adapters are built from these same lists.
     */
    private Map<String, List<Product>> productsMap;
    /**
     * Footer inflated once in onCreate that holds the notes editor, the substitutions toggle and
     * the empty-cart button. It is added to the list only while there are products, and removed
     * when the cart becomes empty.
     */
    private View cartNotesFooter;
    private EditText cartNotes;
    private ImageButton allowSubstitutionsBtn;
    private TextView allowSubstitutionsDetails;
    private Button emptyCartBtn;
    private Button proceedToCheckoutBtn;

    /**
     * Each filter matches one broadcast action. Filters are created on first registration and
     * reused on every later one.
     */
    private IntentFilter productsReadyFilter;
    private IntentFilter productsErrorFilter;

    private IntentFilter backgroundCartProductsReadyFilter;

    private IntentFilter fulfillmentOptionsReadyFilter;
    private IntentFilter fulfillmentOptionsErrorFilter;

    private IntentFilter checkoutReadyFilter;
    private IntentFilter checkoutErrorFilter;

    private IntentFilter updateCheckoutReadyFilter;
    private IntentFilter updateCheckoutErrorFilter;

    private IntentFilter cartSubstitutionsReadyFilter;
    private IntentFilter putCartSubstitutionsErrorFilter;

    private IntentFilter cartCommentsReadyFilter;
    private IntentFilter cartCommentsErrorFilter;

    private IntentFilter putCartCommentsReadyFilter;
    private IntentFilter putCartCommentsErrorFilter;

    private IntentFilter emptyCartErrorFilter;
    private IntentFilter emptyCartReadyFilter;

    /**
     * Holds the last substitutions or comments error dialog. A new one of these is shown only when
     * this one is null or no longer showing, so an error that arrives while it is up gets no
     * dialog of its own.
     */
    private AlertDialog alertDialog;

    /**
     * Stays null until the first products response builds it. onResume and refreshCartProducts use
     * that null to decide between building the list and rebuilding it.
     */
    private SectionedListAdapter sectionedProductsAdapter;

    /**
     * The checkout bar and the notes toolbar swap places: while notes are being edited the toolbar
     * is visible and the checkout bar is gone, and the reverse otherwise.
     */
    private RelativeLayout proceedToCheckoutLayout;
    private RelativeLayout toolbarLayout;

    private TextView noContentLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Used only to inflate the list footer below.
        LayoutInflater inflater = LayoutInflater.from(this);

        TextView title = (TextView) findViewById(R.id.title_bar_title_text);
        title.setText(getResources().getString(R.string.panelView_cart_text));

        // The navigation bar's cart button is disabled because this screen already is the cart.
        navBarCartBtn.setEnabled(false);

        productsList = (ListView) findViewById(R.id.cart_list);

        proceedToCheckoutLayout = (RelativeLayout) findViewById(R.id.cart_proceed_checkout_layout);
        subtotalText = (TextView) findViewById(R.id.cart_proceed_checkout_subtotal);

        proceedToCheckoutBtn = (Button) findViewById(R.id.cart_proceed_checkout_btn);
        proceedToCheckoutBtn.setOnClickListener(this);

        // Inflating against productsList with attachToRoot false gives the footer the list's
        // layout params without attaching it. It is attached later by addFooterView, and only when
        // the cart has products.
        cartNotesFooter = inflater.inflate(R.layout.s2g_cart_list_footer, productsList, false);
        RelativeLayout commentsLayout = (RelativeLayout) cartNotesFooter.findViewById(R.id.cart_footer_comments_layout);
        commentsLayout.requestFocus();

        emptyCartBtn = (Button) cartNotesFooter.findViewById(R.id.empty_cart);
        emptyCartBtn.setOnClickListener(this);

        allowSubstitutionsBtn = (ImageButton) cartNotesFooter.findViewById(R.id.cart_footer_allow_substitutions_btn);
        allowSubstitutionsBtn.setOnClickListener(this);
        allowSubstitutionsDetails = (TextView) cartNotesFooter.findViewById(R.id.cart_footer_allow_substitutions_details);
        allowSubstitutionsDetails.setOnClickListener(this);

        cartNotes = (EditText) cartNotesFooter.findViewById(R.id.cart_footer_comments_editText);
        // Hands the notes editor and this delegate to the slide layout, so the back key pressed
        // while typing can reach keyboardBackPressed.
        sideSlideLayout.setEditText(cartNotes);
        sideSlideLayout.setKeyboardDelegate(this);
        // Tapping the notes hides the checkout bar and shows the toolbar with the Done button.
        // Each visibility is set only when it differs. toolbarLayout is assigned further down,
        // which works because this listener reads it only when it fires.
        cartNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (proceedToCheckoutLayout.getVisibility() != View.GONE) {
                    proceedToCheckoutLayout.setVisibility(View.GONE);
                }
                if (toolbarLayout.getVisibility() != View.VISIBLE) {
                    toolbarLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Does the same swap only when the editor gains focus. Losing focus changes nothing here;
        // the bars are restored by Done, keyboardBackPressed and onScrollMenuVisible.
        cartNotes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (view.isFocused()) {
                    if (proceedToCheckoutLayout.getVisibility() != View.GONE) {
                        proceedToCheckoutLayout.setVisibility(View.GONE);
                    }
                    if (toolbarLayout.getVisibility() != View.VISIBLE) {
                        toolbarLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        toolbarLayout = (RelativeLayout) findViewById(R.id.cart_add_notes_toolbar);

        Button toolbarDoneBtn = (Button) findViewById(R.id.cart_add_notes_ok_btn);
        // Done restores the checkout bar, hides the keyboard and sends the notes with
        // putCartComments. The local copy of the comments changes only when the put succeeds, in
        // handlePutCartCommentsReadyResponse.
        toolbarDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAUtils.trackEvent("Cart Page", "Add Notes", "Checkout", -1L);

                if (proceedToCheckoutLayout.getVisibility() != View.VISIBLE) {
                    proceedToCheckoutLayout.setVisibility(View.VISIBLE);
                }
                if (toolbarLayout.getVisibility() != View.GONE) {
                    toolbarLayout.setVisibility(View.GONE);
                }
                DisplayUtils.hideSoftKeyboard(cartNotes, Cart.this);
                putCartComments();
                cartNotes.clearFocus();
            }
        });

        // Receivers are registered before any request starts so the response broadcasts are
        // caught. onResume registers the same receivers again.
        registerBroadcastReceivers();

        // When the stored flag reads "false", ignoring case, the user is sent to SignIn and no
        // cart fetch starts here. After sign-in, onResume shows the progress dialog.
        if (ConfigurationManager.getInstance().getStateConfigValueForKey("UserAlreadyAuthenticated").equalsIgnoreCase(String.valueOf(false))){
            ActivityUtil.navigate(this, SignIn.class, false, R.anim.slide_in_bottom, R.anim.no_slide);
        }
        else {

            // If a cart fetch started elsewhere is still running, no second one starts. The screen
            // only shows the progress dialog and waits for that fetch's broadcast.
            if (!CartManager.getInstance().isGetCartInProcess()) {
                getCartProducts();
            }
            else {

                ActivityUtil.showProgressDialog(this);
            }
        }

        noContentLabel = (TextView) findViewById(R.id.cart_no_content_label);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Registers the success and error receivers again each time the screen resumes. The add,
        // update and delete receivers are registered here and removed in onPause.
        registerBroadcastReceivers();
        registerAddUpdateDeleteReceivers();

        if (!this.isFinishing()) {
            GAUtils.trackPage("/mcom/Cart/");
        }

        // Returning to Cart after Sign In, show the progress dialog and reset the sign-in flag
        if (ServicesApiEntryManager.getInstance().isSignIn()){

            // The progress dialog stays up until one of the response handlers hides it. That is
            // the products-ready handler for an empty cart, or the comments handlers otherwise.
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().setSignIn(false);
        }
        else {

            // A rebuild happens only after the first products response has created the adapter.
            // Before that, handleCartProductsReadyResponse builds the list.
            if (sectionedProductsAdapter != null) {

                refreshCartProducts(CartManager.getInstance().getCart().getCartProductsMap());
            }

            if (CartManager.getInstance().getCart().getCartSummary() != null) {

                // The subtotal reads as the label, two spaces, then the total price string. For
                // example, a label of "Subtotal" and a price of "$12.50" give "Subtotal  $12.50".
                subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().getCart().getCartSummary().getTotalPrice());
            }

            // Checkout is enabled or disabled again from the cart's all-out-of-stock flag, which
            // may have changed on another screen.
            setProceedToCheckoutButtonStatus();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Only the add, update and delete receivers are removed. The success and error receivers
        // stay registered while the screen is paused.
        unregisterAddUpdateDeleteReceivers();
    }

    @Override
    public void onBackPressed() {

        // With the slider open, back shows the navigation alert. Otherwise back calls
        // sideSlideLayout.scroll() instead of leaving the activity.
        if (isSliderOpened){

            showP2GNavigationAlert();
        }
        else {

            sideSlideLayout.scroll();
        }
    }

    @Override
    public void onClick(View view) {

        // Inherited views are handled first. The checks below compare the clicked view by identity
        // with this screen's own buttons.
        super.onClick(view);

        if (view == proceedToCheckoutBtn) {

            GAUtils.trackEvent("Cart Page", "Allow Substitutions", "Checkout", -1L);

            // Starts the checkout chain, which runs get checkout, then update checkout, then
            // fulfillment options, then navigation.
            getCheckout();
        }
        else if (view == allowSubstitutionsBtn) {

            GAUtils.trackEvent("Cart Page", "Allow Substitutions", "", -1L);

            // The in-memory flag and the icon flip before the PUT is sent. If the PUT fails, the
            // OK button in handlePutCartSubstitutionsErrorResponse flips both back.
            if (CartManager.getInstance().getCart().getCartSubstitutions().isAllowSubstitutions()) {

                allowSubstitutionsBtn.setImageResource(R.drawable.mcomm_toggle_off);
                CartManager.getInstance().getCart().getCartSubstitutions().setAllowSubstitutions(false);
            }
            else {

                allowSubstitutionsBtn.setImageResource(R.drawable.mcomm_toggle_on);
                CartManager.getInstance().getCart().getCartSubstitutions().setAllowSubstitutions(true);
            }

            putCartSubstitutions();

        }
        else if (view == allowSubstitutionsDetails){

            // Shows the substitution policy text held by the cart. The OK button has a null
            // listener, so it only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(CartManager.getInstance().getCart().getCartSubstitutions().getSubstitutionPolicy())
                    .setCancelable(false)
                    .setPositiveButton(R.string.alert_ok, null)
                    .create()
                    .show();
        }
        else if (view == emptyCartBtn){

            GAUtils.trackEvent("Cart Page", "Empty Cart", "", -1L);

            // Asks for confirmation first. Yes calls emptyCart; No has a null listener and only
            // dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.cartScreen_emptyCartAlert_title);
            builder.setMessage(R.string.cartScreen_emptyCartAlert_text).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            emptyCart();

                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.alert_no), null)
                    .create()
                    .show();
        }
    }

    @Override
    protected int getLayoutResourceId() {

        return R.layout.s2g_cart;
    }

    @Override
    public void onScrollMenuVisible() {

        // While the side menu is showing, the notes cannot take focus by touch. The checkout bar
        // comes back and the keyboard is hidden before the parent runs its own handling.
        cartNotes.setFocusableInTouchMode(false);
        proceedToCheckoutLayout.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.GONE);
        DisplayUtils.hideSoftKeyboard(cartNotes, getApplicationContext());

        super.onScrollMenuVisible();
    }

    @Override
    public void onScrollMenuGone() {

        // When the menu closes, touch focus is allowed again and the soft keyboard is shown for
        // the notes editor.
        cartNotes.setFocusableInTouchMode(true);
        DisplayUtils.showSoftKeyboard(cartNotes, getApplicationContext());

        super.onScrollMenuGone();
    }

    /**
     * ProductListingRowDelegate methods
     */

    @Override
    public void buttonClicked(View button, final ProductListViewHolder viewHolder, final String category, final int position) {

        // Rows report the category and the row's index within that category's list, so
        // productsMap.get(category).get(position) is the tapped product. The plus button adds one
        // to the quantity locally and sends the new quantity to the server after a short delay.
        if (button.getId() == R.id.browse_product_row_plus_button){

            GAUtils.trackEvent("Shopping Cart", "Increase Quantity", productsMap.get(category).get(position).getSku(), -1L);

            // The nav cart spinner and CartManager's summary-in-progress flag mark that the cart
            // total is about to change.
            navBarCartBtnProgress.setVisibility(View.VISIBLE);
            CartManager.getInstance().setCartSummaryInProgress(true);
            // Update 'quantity' and actual price + gray-out Add button if 'max_quantity' value is reached
            productsMap.get(category).get(position).setQuantity(productsMap.get(category).get(position).getQuantity() + 1);
            viewHolder.productQuantityBtn.setText(Integer.toString(productsMap.get(category).get(position).getQuantity()));
            // mark Product as changing
            productsMap.get(category).get(position).setUpdating(true);

            // display total price progress
            viewHolder.productPrice.setVisibility(View.GONE);
            viewHolder.productPriceProgress.setVisibility(View.VISIBLE);

            // Update 'quantity' and actual price + gray-out Add button if 'max_quantity' value is reached
            if (productsMap.get(category).get(position).getQuantity() == getResources().getInteger(R.integer.max_quantity)){

                viewHolder.productPlusBtn.setEnabled(false);
                viewHolder.productPlusBtn.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
            }

            // The timer task below sets locallyUpdating just before it sends an update. A tap that
            // follows a sent update finds the flag set, clears it and adds one to CartManager's
            // product action counter. Further taps inside the same delay window find it cleared
            // and add nothing.
            if (productsMap.get(category).get(position).isLocallyUpdating()){

                productsMap.get(category).get(position).setLocallyUpdating(false);
                CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
            }

            // A cancelled java.util.Timer cannot schedule again, so the pending task is cancelled
            // and purged and a fresh Timer replaces it. This makes quick taps collapse into one
            // request. For example, three taps within 500 ms starting from 1 send a single update
            // with quantity 4.
            viewHolder.timer.cancel();
            viewHolder.timer.purge();
            viewHolder.timer = new Timer();

            // The task runs on the Timer's own thread 500 ms after the last tap. It sends the
            // product's "self" link, the product and its quantity at that moment.
            viewHolder.timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    productsMap.get(category).get(position).setLocallyUpdating(true);
                    CartManager.getInstance().updateProduct(new Object[]{productsMap.get(category).get(position).getLinks().get("self"), productsMap.get(category).get(position), productsMap.get(category).get(position).getQuantity()});

                }
            }, 500);

        } else if (button.getId() == R.id.browse_product_row_minus_button){

            // The minus button has three cases by current quantity. Above 2 it lowers the count
            // with the same delay as plus. At exactly 2 it lowers the count to 1 and sends at
            // once. At 1 it deletes the product.
            navBarCartBtnProgress.setVisibility(View.VISIBLE);
            CartManager.getInstance().setCartSummaryInProgress(true);

            if(category == null) {

                Log.d("msg", "category null");
            }

            if(productsMap == null) {

                Log.d("msg","map null");
            }

            if(productsMap.get(category) == null) {

                Log.d("msg","get categ null");
            }

            if(productsMap.get(category).get(position) == null) {

                Log.d("msg","get position null");
            }

            // Lowers the quantity by one and shows the price spinner. For example, 5 becomes 4 and
            // the update is sent 500 ms after the last tap.
            if (productsMap != null && productsMap.get(category).get(position).getQuantity() > 2){

                GAUtils.trackEvent("Shopping Cart", "Decrease Quantity", productsMap.get(category).get(position).getSku(), -1L);

                // Update current product quantity on display
                productsMap.get(category).get(position).setQuantity(productsMap.get(category).get(position).getQuantity() - 1);
                viewHolder.productQuantityBtn.setText(Integer.toString(productsMap.get(category).get(position).getQuantity()));
                // mark Product as changing
                productsMap.get(category).get(position).setUpdating(true);

                // display total price progress bar
                viewHolder.productPrice.setVisibility(View.GONE);
                viewHolder.productPriceProgress.setVisibility(View.VISIBLE);

                // If previous quantity value was the 'max_quantity' value, then light-up the Add button
                if (productsMap.get(category).get(position).getQuantity() < getResources().getInteger(R.integer.max_quantity)) {

                    viewHolder.productPlusBtn.setEnabled(true);
                    viewHolder.productPlusBtn.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
                }

                if (productsMap.get(category).get(position).isLocallyUpdating()){

                    productsMap.get(category).get(position).setLocallyUpdating(false);
                    CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
                }

                viewHolder.timer.cancel();
                viewHolder.timer.purge();
                viewHolder.timer = new Timer();

                viewHolder.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        productsMap.get(category).get(position).setLocallyUpdating(true);
                        CartManager.getInstance().updateProduct(new Object[]{productsMap.get(category).get(position).getLinks().get("self"), productsMap.get(category).get(position), productsMap.get(category).get(position).getQuantity()});

                    }
                }, 500);

            } else if (productsMap.get(category).get(position).getQuantity() == 2) {

                GAUtils.trackEvent("Shopping Cart", "Decrease Quantity", productsMap.get(category).get(position).getSku(), -1L);

                // Update current product quantity on display
                productsMap.get(category).get(position).setQuantity(productsMap.get(category).get(position).getQuantity() - 1);
                viewHolder.productQuantityBtn.setText(Integer.toString(productsMap.get(category).get(position).getQuantity()));

                // mark Product as changing
                productsMap.get(category).get(position).setUpdating(true);
                // display total price progress bar
                viewHolder.productPrice.setVisibility(View.GONE);
                viewHolder.productPriceProgress.setVisibility(View.VISIBLE);

                viewHolder.timer.cancel();
                viewHolder.timer.purge();

                // If an earlier delayed update was already sent, the action counter goes up by
                // one. Otherwise the flag is set, as the timer task would have done before
                // sending.
                if (productsMap.get(category).get(position).isLocallyUpdating()){

                    CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
                }
                else {

                    productsMap.get(category).get(position).setLocallyUpdating(true);
                }

                CartManager.getInstance().updateProduct(new Object[]{productsMap.get(category).get(position).getLinks().get("self"), productsMap.get(category).get(position), productsMap.get(category).get(position).getQuantity()});

            } else if (productsMap.get(category).get(position).getQuantity() == 1) {

                // Quantity 1 means removal. The delete request is sent, and the product is removed
                // from CartManager's flat product list as well as from productsMap, so both stay
                // in step.
                GAUtils.trackEvent("Shopping Cart", "Remove Item", productsMap.get(category).get(position).getSku(), -1L);

                CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
                CartManager.getInstance().deleteProduct(new Object[]{productsMap.get(category).get(position).getLinks().get("self"), productsMap.get(category).get(position)});
                CartManager.getInstance().getCartProducts().remove(productsMap.get(category).get(position));

                // With other products left in the category, only this row is removed. Later rows
                // shift down one index, and the adapter is told to rebind.
                if (productsMap.get(category).size() > 1){

                    productsMap.get(category).remove(position);
                    sectionedProductsAdapter.notifyDataSetChanged();
                }
                else {

                    // The last product in its category removes the whole section. If no sections
                    // remain, the footer is removed, the no-content label is shown and checkout is
                    // washed out and made unclickable.
                    productsMap.remove(category);
                    sectionedProductsAdapter.removeSection(category);

                    if (sectionedProductsAdapter.isEmpty()){

                        productsList.removeFooterView(cartNotesFooter);
                        productsList.setVisibility(View.GONE);
                        noContentLabel.setVisibility(View.VISIBLE);
                        DisplayUtils.washOutView(this, proceedToCheckoutBtn, 0);
                        proceedToCheckoutBtn.setClickable(false);
                    }

                    sectionedProductsAdapter.notifyDataSetChanged();
                }

                // Go through products and see if all of them are out of stock
                boolean isInStock =false;

                for (String key : productsMap.keySet()){

                    for (Product product : productsMap.get(key)){

                        if (product.isInStock()){

                            isInStock =true;
                        }
                    }
                }

                if(isInStock){

                    CartManager.getInstance().getCart().setAllOutOfStock(false);
                }
                else {

                    CartManager.getInstance().getCart().setAllOutOfStock(true);
                }
                setProceedToCheckoutButtonStatus();
            }
        } else if (button.getId() == R.id.browse_product_row_sizes_button){

            // The size choices are the keys of the product's size map, sorted in natural string
            // order. ArrayAdapter.getPosition returns -1 when the current size is not among them,
            // and then no choice starts checked.
            ArrayList<String> values = new ArrayList<String>(productsMap.get(category).get(position).getSizes().keySet());
            Collections.sort(values);
            final ArrayAdapter<String> sizesAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, values);
            sizesAdapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);

            new AlertDialog.Builder(this)
                    .setSingleChoiceItems(sizesAdapter, sizesAdapter.getPosition(productsMap.get(category).get(position).getSize()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            navBarCartBtnProgress.setVisibility(View.VISIBLE);
                            CartManager.getInstance().setCartSummaryInProgress(true);

                            // display add to cart button progress
                            viewHolder.productAddUpdateBtnProgress.setVisibility(View.VISIBLE);
                            // mark Product as changing
                            productsMap.get(category).get(position).setUpdating(true);

                            // display total price progress bar
                            viewHolder.productPrice.setVisibility(View.GONE);
                            viewHolder.productPriceProgress.setVisibility(View.VISIBLE);

                            // Mark product as updating size
                            productsMap.get(category).get(position).setUpdatingSize(true);
                            CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);

                            viewHolder.updateProductSize(productsMap.get(category).get(position), sizesAdapter.getItem(((AlertDialog)dialog).getListView().getCheckedItemPosition()), productsMap.get(category).get(position).getSizes().get(sizesAdapter.getItem(((AlertDialog)dialog).getListView().getCheckedItemPosition())));

                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Scroll events are not used on this screen.
     */
    @Override
    public void onScroll(AbsListView lw, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {}

    @Override
    public void rowClicked(final int position, String category) {

        Bundle args = new Bundle();
        // The detail screen gets the product's index in CartManager's flat product list. The
        // product is found through the cart map, which holds the same objects; indexOf gives -1 if
        // it is not in the list.
        args.putInt("ProductListId", CartManager.getInstance().getCartProducts().indexOf(CartManager.getInstance().getCart().getCartProductsMap().get(category).get(position)));
        args.putString("ActivityContent", "ProductDetailsFromCart");

        ActivityUtil.navigate(this, ProductDetailsFragmentActivity.class, false, args, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * KeyboardDelegate methods
     */
    @Override
    public void keyboardBackPressed(EditText editText) {

        // Back from the keyboard throws away unsaved edits. The bars are restored and the notes go
        // back to the last saved comments held by the cart.
        if (proceedToCheckoutLayout.getVisibility() != View.VISIBLE) {
            proceedToCheckoutLayout.setVisibility(View.VISIBLE);
        }

        if (toolbarLayout.getVisibility() != View.GONE) {
            toolbarLayout.setVisibility(View.GONE);
        }
        cartNotes.clearFocus();
        cartNotes.setText(CartManager.getInstance().getCart().getCartComments());
    }

    /**
     *  Add Broadcast Receivers depending on the network request type
     */
    @Override
    protected void registerBroadcastReceivers() {

        // Both receivers are created once and then reused. Each sends the intent's action string
        // to its handler; an action with no matching branch is ignored.
        if (successBroadcastReceiver == null){

            successBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals(BusinessConstants.NTF_CM_CART_PRODUCTS_READY)){

                        handleCartProductsReadyResponse();

                    }
                    else if (intent.getAction().equals(BusinessConstants.NTF_CM_BACKGROUND_CART_PRODUCTS_READY)){

                        handleBackgroundCartProductsResponse();

                    }
                    else if (intent.getAction().equals(BusinessConstants.NTF_CKM_FULFILLMENT_OPTIONS_READY)){

                        handleFulfillmentOptionsReadyResponse();

                    }
                    else if (intent.getAction().equals(BusinessConstants.NTF_CKM_CHECKOUT_READY)){

                        handleGetCheckoutReadyResponse();
                    }
                    else if (intent.getAction().equals(BusinessConstants.NTF_CKM_CHECKOUT_PUT_READY)){

                        handleUpdateCheckoutReadyResponse();
                    }
                    else if (intent.getAction().equals(BusinessConstants.NTF_CM_CART_SUBSTITUTIONS_READY)){

                        handleGetCartSubstitutionsReadyResponse();
                    }
                    else if (intent.getAction().equals(BusinessConstants.NTF_CM_CART_COMMENTS_READY)){

                        handleGetCartCommentsReadyResponse();
                    }
                    else if (intent.getAction().equals(BusinessConstants.NTF_CM_CART_PUT_COMMENTS_READY)){

                        handlePutCartCommentsReadyResponse();
                    }
                    else if (intent.getAction().equals(BusinessConstants.NTF_CM_EMPTY_CART_READY)){

                        handleEmptyCartReadyResponse();
                    }
                }
            };
        }

        // Error handlers take the intent, because most read an "Error Message" extra from it and
        // the checkout update handler also reads an "Error code" extra.
        if (errorBroadcastReceiver == null){

            errorBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {

                    if (i.getAction().equals(BusinessConstants.NTF_CM_CART_PRODUCTS_ERROR)){

                        handleCartProductsErrorResponse(i);
                    }
                    else if (i.getAction().equals(BusinessConstants.NTF_CKM_FULFILLMENT_OPTIONS_ERROR)){

                        handleFulfillmentOptionsErrorResponse(i);
                    }
                    else if (i.getAction().equals(BusinessConstants.NTF_CKM_CHECKOUT_ERROR)){

                        handleGetCheckoutErrorResponse(i);
                    }
                    else if (i.getAction().equals(BusinessConstants.NTF_CKM_CHECKOUT_PUT_ERROR)){

                        handleUpdateCheckoutErrorResponse(i);
                    }
                    else if (i.getAction().equals(BusinessConstants.NTF_CM_CART_PUT_SUBSTITUTIONS_ERROR)){

                        handlePutCartSubstitutionsErrorResponse(i);
                    }
                    else if (i.getAction().equals(BusinessConstants.NTF_CM_CART_COMMENTS_ERROR)){

                        handleGetCartCommentsErrorResponse();
                    }
                    else if (i.getAction().equals(BusinessConstants.NTF_CM_CART_PUT_COMMENTS_ERROR)){

                        handlePutCartCommentsErrorResponse(i);
                    }
                    else if (i.getAction().equals(BusinessConstants.NTF_CM_EMPTY_CART_ERROR)){

                        handleEmptyCartErrorResponse(i);
                    }
                }
            };
        }

        if (productsReadyFilter == null){

            productsReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_PRODUCTS_READY);
        }

        if (productsErrorFilter == null){

            productsErrorFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_PRODUCTS_ERROR);
        }

        if (backgroundCartProductsReadyFilter == null){

            backgroundCartProductsReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_BACKGROUND_CART_PRODUCTS_READY);
        }

        if (fulfillmentOptionsReadyFilter == null){

            fulfillmentOptionsReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_FULFILLMENT_OPTIONS_READY);
        }

        if (fulfillmentOptionsErrorFilter == null){

            fulfillmentOptionsErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_FULFILLMENT_OPTIONS_ERROR);
        }

        if (checkoutReadyFilter == null){

            checkoutReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_CHECKOUT_READY);
        }

        if (checkoutErrorFilter == null){

            checkoutErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_CHECKOUT_ERROR);
        }

        if (updateCheckoutReadyFilter == null){

            updateCheckoutReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_CHECKOUT_PUT_READY);
        }

        if (updateCheckoutErrorFilter == null){

            updateCheckoutErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_CHECKOUT_PUT_ERROR);
        }

        if (cartSubstitutionsReadyFilter == null){

            cartSubstitutionsReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_SUBSTITUTIONS_READY);
        }

        if (putCartSubstitutionsErrorFilter == null){

            putCartSubstitutionsErrorFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_PUT_SUBSTITUTIONS_ERROR);
        }

        if (cartCommentsReadyFilter == null){

            cartCommentsReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_COMMENTS_READY);
        }

        if (cartCommentsErrorFilter == null){

            cartCommentsErrorFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_COMMENTS_ERROR);
        }

        if (putCartCommentsReadyFilter == null){

            putCartCommentsReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_PUT_COMMENTS_READY);
        }

        if (putCartCommentsErrorFilter == null){

            putCartCommentsErrorFilter = new IntentFilter(BusinessConstants.NTF_CM_CART_PUT_COMMENTS_ERROR);
        }

        if (emptyCartErrorFilter == null){

            emptyCartErrorFilter = new IntentFilter(BusinessConstants.NTF_CM_EMPTY_CART_ERROR);
        }

        if (emptyCartReadyFilter == null){

            emptyCartReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_EMPTY_CART_READY);
        }

        // The same receiver object is registered once for each filter, so one receiver serves all
        // nine success actions and the other serves all eight error actions.
        registerReceiver(successBroadcastReceiver, productsReadyFilter);
        registerReceiver(successBroadcastReceiver, backgroundCartProductsReadyFilter);
        registerReceiver(successBroadcastReceiver, fulfillmentOptionsReadyFilter);
        registerReceiver(successBroadcastReceiver, checkoutReadyFilter);
        registerReceiver(successBroadcastReceiver, updateCheckoutReadyFilter);
        registerReceiver(successBroadcastReceiver, cartSubstitutionsReadyFilter);
        registerReceiver(successBroadcastReceiver, cartCommentsReadyFilter);
        registerReceiver(successBroadcastReceiver, putCartCommentsReadyFilter);
        registerReceiver(successBroadcastReceiver, emptyCartReadyFilter);

        registerReceiver(errorBroadcastReceiver, productsErrorFilter);
        registerReceiver(errorBroadcastReceiver, fulfillmentOptionsErrorFilter);
        registerReceiver(errorBroadcastReceiver, checkoutErrorFilter);
        registerReceiver(errorBroadcastReceiver, updateCheckoutErrorFilter);
        registerReceiver(errorBroadcastReceiver, putCartSubstitutionsErrorFilter);
        registerReceiver(errorBroadcastReceiver, cartCommentsErrorFilter);
        registerReceiver(errorBroadcastReceiver, putCartCommentsErrorFilter);
        registerReceiver(errorBroadcastReceiver, emptyCartErrorFilter);
    }

    /**
     * GUI utilities
     */

    private void showCartProducts(Map<String, List<Product>> productsMap) {

        // Builds a new sectioned adapter, with one ProductListArrayAdapter per category over that
        // category's list from the map. Categories are sorted ignoring case, so "dairy" and
        // "Bakery" appear as Bakery, dairy.
        sectionedProductsAdapter = new SectionedListAdapter(this);

        ArrayList<String> categories = new ArrayList<String>(productsMap.keySet());
        Collections.sort(categories, String.CASE_INSENSITIVE_ORDER);

        for (String category : categories){

            ProductListArrayAdapter sectionProductsAdapter = new ProductListArrayAdapter(this, this, R.layout.s2g_product_row, productsMap.get(category), category, this, true);
            sectionedProductsAdapter.addSection(category, sectionProductsAdapter);
        }

        // The notes footer is added only when there are products. An empty cart gets the
        // no-content label and a washed-out, unclickable checkout button instead.
        if (!sectionedProductsAdapter.isEmpty()){

            productsList.addFooterView(cartNotesFooter);
        }
        else {

            productsList.setVisibility(View.GONE);
            noContentLabel.setVisibility(View.VISIBLE);
            DisplayUtils.washOutView(this, proceedToCheckoutBtn, 0);
            proceedToCheckoutBtn.setClickable(false);

        }

        productsList.setAdapter(sectionedProductsAdapter);

        // The sectioned adapter also listens to list scrolling.
        productsList.setOnScrollListener(sectionedProductsAdapter);
    }

    private void refreshCartProducts(Map<String, List<Product>> productsMap){

        // With no adapter yet, the list is built from the given map. Otherwise RefreshCart
        // rebuilds it from CartManager's cart map, and the argument is not used on that path.
        if (sectionedProductsAdapter == null){

            showCartProducts(productsMap);
        }
        else {

            // doInBackground and onPostExecute are called directly, one after the other, so both
            // run on the calling thread and the new adapter is set as soon as it is built.
            RefreshCart refreshCart = new RefreshCart();
            refreshCart.doInBackground();
            refreshCart.onPostExecute(null);
        }
    }


    /**
     * Rebuilds the list sections from the current cart and sets them on the list
     */
    private class RefreshCart extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // The old adapter is checked before it is replaced. If it was empty, the footer was
            // removed earlier and is added back here.
            if (sectionedProductsAdapter.isEmpty()){

                productsList.addFooterView(cartNotesFooter);
            }

            // Switches productsMap to the cart's current map, so the row handlers edit the same
            // lists the new section adapters show.
            productsMap = CartManager.getInstance().getCart().getCartProductsMap();

            sectionedProductsAdapter = new SectionedListAdapter(Cart.this);

            ArrayList<String> categories = new ArrayList<String>(productsMap.keySet());
            Collections.sort(categories, String.CASE_INSENSITIVE_ORDER);

            for (String category : categories){

                ProductListArrayAdapter sectionProductsAdapter = new ProductListArrayAdapter(Cart.this, Cart.this, R.layout.s2g_product_row, productsMap.get(category), category, Cart.this, true);
                sectionedProductsAdapter.addSection(category, sectionProductsAdapter);
            }

            // Both outcomes set the list, the label and the checkout button, so a cart emptied and
            // then filled again on this screen shows correctly.
            if (sectionedProductsAdapter.isEmpty()){

                productsList.setVisibility(View.GONE);
                noContentLabel.setVisibility(View.VISIBLE);
                DisplayUtils.washOutView(Cart.this, proceedToCheckoutBtn, 0);
                proceedToCheckoutBtn.setClickable(false);
            }
            else {

                // A cart emptied earlier on this screen has products again.
                productsList.setVisibility(View.VISIBLE);
                noContentLabel.setVisibility(View.GONE);
                DisplayUtils.disableWashOutView(Cart.this, proceedToCheckoutBtn, 0);
                proceedToCheckoutBtn.setClickable(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Sets the rebuilt adapter, and invalidateViews makes the visible rows redraw from it.
            productsList.setAdapter(sectionedProductsAdapter);
            productsList.invalidateViews();
        }
    }

    /**
     * Adds a section for one category taken from productsMap, so the map must already hold that
     * category.
     */
    public void addSectionToList(String category) {

        ProductListArrayAdapter sectionProductsAdapter = new ProductListArrayAdapter(this, this, R.layout.s2g_product_row, productsMap.get(category), category, this, true);
        sectionedProductsAdapter.addSection(category, sectionProductsAdapter);
    }

    private void emptyCart(){

        // The "cart" URL template has {userId} and {storeId} filled from the state config. For
        // example, a template with both placeholders and values 42 and 7 gets 42 and 7 in their
        // places.
        String URL = DataUtils.getUrlFromSharedPreferences("cart");

        URL = URL.replace("{userId}", ConfigurationManager.getInstance().getStateConfigValueForKey("UserId"));
        URL = URL.replace("{storeId}", ConfigurationManager.getInstance().getStateConfigValueForKey("PseudoStoreId"));

        CartManager.getInstance().emptyCart(new Object[]{URL});

        // The nav spinner and summary flag are set after the request is sent; the ready or error
        // broadcast comes later.
        navBarCartBtnProgress.setVisibility(View.VISIBLE);
        CartManager.getInstance().setCartSummaryInProgress(true);
    }

    /**
     * Falls back to a stored message when the intent has no error. Retry calls emptyCart again,
     * and the nav spinner is hidden.
     */
    private void handleEmptyCartErrorResponse(Intent intent) {

        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null){

            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_133));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(errorMessage.getText()).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        emptyCart();
                    }

                })
                .setNegativeButton(getResources().getString(R.string.alert_cancel), null)
                .create()
                .show();

        navBarCartBtnProgress.setVisibility(View.GONE);
    }

    private void handleEmptyCartReadyResponse() {

        // All sections are cleared and the footer is removed. RefreshCart adds the footer back if
        // products return later.
        sectionedProductsAdapter.clearAllSections();

        productsList.removeFooterView(cartNotesFooter);
        productsList.setVisibility(View.GONE);
        noContentLabel.setVisibility(View.VISIBLE);
        DisplayUtils.washOutView(this, proceedToCheckoutBtn, 0);
        proceedToCheckoutBtn.setClickable(false);

        sectionedProductsAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the progress dialog, which stays up through the load chain until the comments handler
     * or the empty-cart path hides it.
     */
    public void getCartProducts(){

        ActivityUtil.showProgressDialog(this);

        CartManager.getInstance().getCartProductsFromService(new Object[]{false});
    }

    /**
     * Checkout enablement is set from the cart's flag before the map is read.
     */
    private void handleCartProductsReadyResponse() {

        // Disable checkout when all products are out of stock
        if(CartManager.getInstance().getCart().isAllOutOfStock()){

            proceedToCheckoutBtn.setEnabled(false);
            proceedToCheckoutBtn.getBackground().setAlpha(160);
        }
        else {
            proceedToCheckoutBtn.setEnabled(true);
            proceedToCheckoutBtn.getBackground().setAlpha(255);
        }

        productsMap = CartManager.getInstance().getCart().getCartProductsMap();

        // An empty map ends the chain here: the no-content state is shown, the subtotal is updated
        // if there is a summary, and the dialog is hidden.
        if (productsMap.size() == 0){

            productsList.setVisibility(View.GONE);
            noContentLabel.setVisibility(View.VISIBLE);
            DisplayUtils.washOutView(this, proceedToCheckoutBtn, 0);
            proceedToCheckoutBtn.setClickable(false);

            if (CartManager.getInstance().getCart().getCartSummary() != null){

                subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().getCart().getCartSummary().getTotalPrice());
            }
            ActivityUtil.hideProgressDialog(this);
        }
        else {

            // The list is built fresh. Then substitutions are fetched, and their handler fetches
            // comments, which hides the dialog.
            showCartProducts(CartManager.getInstance().getCart().getCartProductsMap());

            if (CartManager.getInstance().getCart().getCartSummary() != null){

                // Change nav bar shopping cart text adapting its size to fit the price
                if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() <= 9){

                    navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
                }
                else if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() == 10){

                    navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
                }
                else if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() == 11){

                    navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
                }

                navBarCartBtnText.setText(CartManager.getInstance().getCart().getCartSummary().getTotalPrice());
                subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().getCart().getCartSummary().getTotalPrice());
            }

            getCartSubstitutions();
        }
    }

    private void handleCartProductsErrorResponse(Intent intent){

        // The dialog is hidden first so the error alert is not behind it. Retry runs the whole
        // fetch again, starting with a new progress dialog.
        ActivityUtil.hideProgressDialog(this);

        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null){

            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_getCartError));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(errorMessage.getText()).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        getCartProducts();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    private void handleBackgroundCartProductsResponse(){

        // Handles a cart reload started elsewhere. It hides the nav spinner and refreshes this
        // screen without going through the substitutions-then-comments chain.
        navBarCartBtnProgress.setVisibility(View.GONE);

        // Disable checkout when all products are out of stock
        if(CartManager.getInstance().getCart().isAllOutOfStock()){

            proceedToCheckoutBtn.setEnabled(false);
            proceedToCheckoutBtn.getBackground().setAlpha(160);
        }
        else {

            proceedToCheckoutBtn.setEnabled(true);
            proceedToCheckoutBtn.getBackground().setAlpha(255);
        }

        if (CartManager.getInstance().getCart().getCartProductsMap().size() == 0){

            productsList.setVisibility(View.GONE);
            noContentLabel.setVisibility(View.VISIBLE);
            DisplayUtils.washOutView(this, proceedToCheckoutBtn, 0);
            proceedToCheckoutBtn.setClickable(false);
            ActivityUtil.hideProgressDialog(this);

        }
        else {

            productsMap = CartManager.getInstance().getCart().getCartProductsMap();
            // Rebuilds the list, then requests substitutions and comments straight from
            // CartManager, and shows the list with checkout made clickable again.
            refreshCartProducts(productsMap);

            CartManager.getInstance().getCartSubstitutionsFromService();
            CartManager.getInstance().getCartCommentsFromService();

            productsList.setVisibility(View.VISIBLE);
            noContentLabel.setVisibility(View.GONE);
            DisplayUtils.disableWashOutView(Cart.this, proceedToCheckoutBtn, 0);
            proceedToCheckoutBtn.setClickable(true);

            if (CartManager.getInstance().getCart().getCartSummary() != null) {

                // Change nav bar shopping cart text adapting its size to fit the price
                if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() <= 9){

                    navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
                }
                else if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() == 10){

                    navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
                }
                else if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() == 11){

                    navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
                }

                navBarCartBtnText.setText(CartManager.getInstance().getCart().getCartSummary().getTotalPrice());
                subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().getCart().getCartSummary().getTotalPrice());
            }
        }
    }

    private void getFulfillmentOptions(){

       // The fulfillment URL is read from shared preferences under "fulfillments" and passed as
       // the only argument.
       CheckoutManager.getInstance().getFulfillmentOptions(new Object[]{DataUtils.getUrlFromSharedPreferences("fulfillments")});
    }

    private void handleFulfillmentOptionsReadyResponse(){

        ActivityUtil.hideProgressDialog(this);

        // Two or more options go to the chooser screen. None gives an alert.
        if(CheckoutManager.getInstance().getFulfillmentOptionsList().size() >= 2){

            ActivityUtil.navigate(this, CheckoutFulfillmentOptions.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (CheckoutManager.getInstance().getFulfillmentOptionsList().size() == 0){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.cartScreen_noFullfilments))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
        else {

            // With exactly one option, a "pickup" or "delivery" key is stored as the selected
            // option and the app moves to FulfillmentInformation. Any other key leaves the user on
            // this screen.
            for(Map.Entry<String, String> entry : CheckoutManager.getInstance().getFulfillmentOptionsList().entrySet()){

                String key = entry.getKey();

                if (key.equals("pickup")){

                    CheckoutManager.getInstance().setSelectedFulfillmentOption("pickup");
                    ActivityUtil.navigate(this, FulfillmentInformation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);

                } else if (key.equals("delivery")){

                    CheckoutManager.getInstance().setSelectedFulfillmentOption("delivery");
                    ActivityUtil.navigate(this, FulfillmentInformation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }

    private void handleFulfillmentOptionsErrorResponse(Intent intent){

        ActivityUtil.hideProgressDialog(this);

        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null){

            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_genericConnectionError));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage.getText())
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                        // Retry requests only the fulfillment options again, with a new progress
                        // dialog, not the checkout steps before them.
                        ActivityUtil.showProgressDialog(Cart.this);
                        getFulfillmentOptions();
                    }

                })
                .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void getCheckout(){

        // The progress dialog shown here stays up through update checkout and the fulfillment
        // fetch, until a fulfillment or error handler hides it.
        ActivityUtil.showProgressDialog(this);
        CheckoutManager.getInstance().getCheckoutFromService();
    }

    private void handleGetCheckoutReadyResponse(){

        // A successful get moves straight on to the update step, without hiding the dialog.
        updateCheckout();
    }

    private void handleGetCheckoutErrorResponse(Intent intent){

        ActivityUtil.hideProgressDialog(this);

        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null){

            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_genericConnectionError));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage.getText())
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        getCheckout();
                    }

                })
                .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void updateCheckout(){

        CheckoutManager.getInstance().updateCheckout();
    }

    private void handleUpdateCheckoutReadyResponse(){

        // A successful update moves on to the fulfillment options.
        getFulfillmentOptions();
    }

    private void handleUpdateCheckoutErrorResponse(Intent intent){

        // The code defaults to -1 when the intent has no "Error code" extra, so only an explicit
        // 409 takes the OK-only branch.
        int code = intent.getIntExtra("Error code", -1);

        ActivityUtil.hideProgressDialog(this);

        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null){

            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_genericConnectionError));
        }

        // Only the error message is shown, without retry, in case of 409 error
        if (code == 409) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage.getText())
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();

        }
        else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage.getText())
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                            // Retry shows the progress dialog again and repeats only the update
                            // step.
                            ActivityUtil.showProgressDialog(Cart.this);
                            updateCheckout();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    private void getCartSubstitutions(){

        CartManager.getInstance().getCartSubstitutionsFromService();
    }

    private void handleGetCartSubstitutionsReadyResponse(){

        // The icon follows the flag now stored in the cart.
        if(CartManager.getInstance().getCart().getCartSubstitutions().isAllowSubstitutions()){

            allowSubstitutionsBtn.setImageResource(R.drawable.mcomm_toggle_on);
        }
        else {

            allowSubstitutionsBtn.setImageResource(R.drawable.mcomm_toggle_off);
        }

        // Comments are fetched only after substitutions arrive. A failed fetch arrives here too,
        // with substitutions that CartManager stores as not allowed.
        getCartComments();
    }

    private void putCartSubstitutions(){

        CartManager.getInstance().putCartSubstitutions();
    }

    private void handlePutCartSubstitutionsErrorResponse(Intent intent){

        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null){

            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_substitutionsError));
        }

        // Revert the switch state when saving the substitutions fails
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(errorMessage.getText()).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The flag and icon flip back only when the user taps OK, which undoes the
                        // flip made in onClick before the PUT.
                        if (CartManager.getInstance().getCart().getCartSubstitutions().isAllowSubstitutions()) {

                            allowSubstitutionsBtn.setImageResource(R.drawable.mcomm_toggle_off);
                            CartManager.getInstance().getCart().getCartSubstitutions().setAllowSubstitutions(false);
                        }
                        else {

                            allowSubstitutionsBtn.setImageResource(R.drawable.mcomm_toggle_on);
                            CartManager.getInstance().getCart().getCartSubstitutions().setAllowSubstitutions(true);
                        }
                        dialog.dismiss();
                    }
                });
        if (alertDialog == null){

            alertDialog = builder.create();
            alertDialog.show();
        }
        else if (!alertDialog.isShowing()){

            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void getCartComments(){

        CartManager.getInstance().getCartCommentsFromService();
    }

    private void handleGetCartCommentsReadyResponse(){

        // Sets the editor to the cart's stored comments. Hiding the dialog ends the load chain
        // started by getCartProducts.
        cartNotes.setText(CartManager.getInstance().getCart().getCartComments());

        ActivityUtil.hideProgressDialog(this);
    }

    private void handleGetCartCommentsErrorResponse(){

        // A failed fetch only hides the dialog; the editor keeps whatever text it had.
        ActivityUtil.hideProgressDialog(this);
    }

    private void putCartComments(){

        // The text is trimmed, and double quotes are handed to DataUtils.escapeCharsFromString
        // before sending. For example, "  ring bell  " is sent as "ring bell".
        CartManager.getInstance().putCartComments(new Object[]{DataUtils.escapeCharsFromString(cartNotes.getText().toString().trim(), '"')});
    }

    private void handlePutCartCommentsReadyResponse(){

        // Stores the editor's current untrimmed text as the cart's comments, which
        // keyboardBackPressed later restores.
        CartManager.getInstance().getCart().setCartComments(cartNotes.getText().toString());
    }

    private void handlePutCartCommentsErrorResponse(Intent intent){

        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null){

            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_commentsError));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(errorMessage.getText()).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        // Retry sends whatever the editor holds at that moment.
                        putCartComments();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

        if (alertDialog == null){

            alertDialog = builder.create();
            alertDialog.show();
        }
        else if (!alertDialog.isShowing()){

            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Sets enabled and the background alpha only: 255 is fully opaque in Drawable's 0 to 255 range
     * and 160 is partly transparent. The washOutView and clickable changes used for an empty cart
     * are handled separately.
     */
    private void setProceedToCheckoutButtonStatus(){

        // Disable checkout when all products are out of stock
        if(CartManager.getInstance().getCart().isAllOutOfStock()){

            proceedToCheckoutBtn.setEnabled(false);
            proceedToCheckoutBtn.getBackground().setAlpha(160);
        }
        else {

            proceedToCheckoutBtn.setEnabled(true);
            proceedToCheckoutBtn.getBackground().setAlpha(255);
        }
    }
}

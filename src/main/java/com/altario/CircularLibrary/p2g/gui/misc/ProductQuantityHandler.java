/*
 * Applies the add, plus and minus clicks of a product row: it changes the product's quantity,
 * updates the row's buttons, and passes the change to ShoppingListManager. Before writing, it
 * copies the stored ids and dirty bit from the database copy onto the product. Plus and minus do
 * not write at once. Each click cancels the holder's timer and schedules one update 500 ms later,
 * so rapid clicks end in a single write with the final quantity. Adding a product, and removing it
 * at quantity 1 off the shopping list, animate the add button and keep the quantity controls
 * disabled until the animation ends.
 */
package com.altario.CircularLibrary.p2g.gui.misc;

import android.content.Context;
import android.view.animation.Animation;

import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.gui.delegates.ProductDetailsDelegate;
import com.altario.CircularLibrary.s2g.gui.misc.ResizeButtonAnimation;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * This class is the business logic to handle the quantity button for a product.
 */
public class ProductQuantityHandler {


    /**
     * Alpha for the plus button at the maximum; ImageView alpha runs 0..255, so 128 is about half
     * opaque and 255 fully opaque.
     */
    private int DISABLED_ALPHA = 128;

//-----------------------------------------------------------------
// Variables
//-----------------------------------------------------------------

    private int ENABLED_ALPHA = 255;
    private int MAX_QUANTITY = BusinessConstants.MAX_PRODUCT_QUANTITY;
    private  int ANIMATION_DURATION = 500;
    private Context context;
    /**
     * Delay in milliseconds before a plus or minus change is written, long enough for repeated
     * clicks to replace the pending write.
     */
    private int TIMER_SCHEDULE_INTERVAL = 500;


//-----------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------

    public ProductQuantityHandler(Context ctx) {

        context = ctx;
    }

//-----------------------------------------------------------------
// Public Methods
//-----------------------------------------------------------------

    /**
     * Add the product to LIST, and performs the correspondent Animation as well.
     *
     * @param  product Current product
     * @param  categoryID Category ID
     * @param  holder Current view
     */
    public void handleAddToListClick(final Product product, final long categoryID, final ProductListViewHolder holder) {
        // When signed out, the product is only passed to addProductToShoppingList, with no
        // quantity change, label update or animation.
        if (SignInManager.getInstance().isUserSignedIn()) {
            Product auxProduct = ShoppingListManager.getInstance().getProductFromDataBase(product);
            if (auxProduct != null) {
                product.setIdPig(auxProduct.getIdPig());
                product.setId(auxProduct.getId());
                product.setDirtyBit(auxProduct.getDirtyBit());
                // The new quantity is built from the stored quantity, not the row's: a stored
                // quantity of 2 becomes 3 and is written at once.
                product.setQuantity(auxProduct.getQuantity() + 1);
                ShoppingListManager.getInstance().updateSLProductAmount(product, product.getQuantity());
            } else {
                product.setQuantity(1);
                // A product not yet stored starts at quantity 1 and is added together with its
                // category id as an Object array.
                ShoppingListManager.getInstance().addProductToShoppingList(new Object[]{product, categoryID});

            }
            holder.productQuantityBtn.setText(Integer.toString(product.getQuantity()));

            // Built with 0 here, while the minus path passes the add button's configured width
            // from resources.
            ResizeButtonAnimation buttonAnimation = new ResizeButtonAnimation(holder.productAddToListBtn,
                    0);
            buttonAnimation.setDuration(ANIMATION_DURATION);
            buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The quantity controls stay disabled for the whole animation, so a click
                    // cannot change the quantity mid-transition.
                    holder.productQuantityBtn.setEnabled(false);
                    holder.productPlusBtn.setEnabled(false);
                    holder.productMinusBtn.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.productQuantityBtn.setEnabled(true);
                    holder.productPlusBtn.setEnabled(true);
                    holder.productMinusBtn.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            holder.productAddToListBtn.startAnimation(buttonAnimation);
        } else {
            ShoppingListManager.getInstance().addProductToShoppingList(new Object[]{product, categoryID});
        }
    }

    /**
     * Increments the product quantity.
     *
     * @param  product Current product
     * @param  holder Current view
     * @param  isShoppingList If it is coming or not from the shopping list
     */
    public void handlePlusButtonClick(final Product product, final ProductListViewHolder holder, boolean isShoppingList) {

        // The quantity changes in memory at once; the stored value is written only when the
        // delayed task below runs.
        product.setQuantity(product.getQuantity() + 1);
        holder.productQuantityBtn.setText(Integer.toString(product.getQuantity()));

        // From the shopping list only the manager's modified flag is set; elsewhere the stored ids
        // are copied so the delayed write carries them.
        if (isShoppingList) {

            ShoppingListManager.getInstance().setModified(true);
        } else {
            Product auxProduct = ShoppingListManager.getInstance().getProductFromDataBase(product);

            if (auxProduct != null) {
                product.setId(auxProduct.getId());
                product.setIdPig(auxProduct.getIdPig());
                product.setDirtyBit(auxProduct.getDirtyBit());

            }

        }


        // Uses ==, so plus is disabled only when the quantity lands exactly on the maximum.
        if (product.getQuantity() == MAX_QUANTITY) {
            holder.productPlusBtn.setAlpha(DISABLED_ALPHA);
            holder.productPlusBtn.setEnabled(false);
        }



        // cancel drops the write still pending from an earlier click, purge clears it from the
        // queue, and a new Timer is needed because a cancelled one rejects new tasks.
        holder.timer.cancel();
        holder.timer.purge();
        holder.timer = new Timer();

        // Re schedule for update data
        holder.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ShoppingListManager.getInstance().updateSLProductAmount(product, product.getQuantity());
            }
        }, TIMER_SCHEDULE_INTERVAL);
    }


    /**
     * Decrements the product quantity, removing the product from the list when it reaches zero.
     *
     * @param  product Current product
     */
    public void handleMinusButtonClick(final Product product, String categoryName, boolean isShoppingList, final ProductDetailsDelegate delegate, final ProductListViewHolder holder) {

        // Quantity 1 means removal. On the shopping list, the pending write is cancelled, the
        // product leaves the in-memory list and the delegate is told, so delegate must be non-null
        // in that case. Elsewhere the quantity goes to 0 and the add button is animated back.
        if (product.getQuantity() == 1) {

            if (isShoppingList) {
                // The cancelled timer is not replaced here; the next plus or minus click cancels
                // it again and swaps in a new one.
                holder.timer.cancel();
                holder.timer.purge();
                ShoppingListManager.getInstance().setModified(true);
                ShoppingListManager.getInstance().getShoppingListItemArrayList().remove(product);
                delegate.onDeletedProduct();

            } else {

                holder.timer.cancel();
                holder.timer.purge();

                Product auxProduct = ShoppingListManager.getInstance().getProductFromDataBase(product);
                if (auxProduct != null) {
                    product.setIdPig(auxProduct.getIdPig());
                    product.setId(auxProduct.getId());
                    product.setDirtyBit(auxProduct.getDirtyBit());
                }
                // Set to 0 before the delete below, so the product no longer reports quantity 1.
                product.setQuantity(0);

                ResizeButtonAnimation buttonAnimation = new ResizeButtonAnimation(holder.productAddToListBtn,
                        context.getResources().getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width));
                buttonAnimation.setDuration(ANIMATION_DURATION);
                buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        holder.productQuantityBtn.setEnabled(false);
                        holder.productPlusBtn.setEnabled(false);
                        holder.productMinusBtn.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        holder.productQuantityBtn.setEnabled(true);
                        holder.productPlusBtn.setEnabled(true);
                        holder.productMinusBtn.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                holder.productAddToListBtn.startAnimation(buttonAnimation);
            }

            // Both removal paths end with this delete, keyed by the category name.
            ShoppingListManager.getInstance().deleteProductShoppingList(product, categoryName);

        } else if (product.getQuantity() > 1) {
            product.setQuantity(product.getQuantity() - 1);

            // Turns the plus button back on after it was disabled at the maximum.
            if (product.getQuantity() < MAX_QUANTITY) {
                holder.productPlusBtn.setAlpha(ENABLED_ALPHA);
                holder.productPlusBtn.setEnabled(true);
            }

            if (isShoppingList) {
                ShoppingListManager.getInstance().setModified(true);

            } else {
                Product auxProduct = ShoppingListManager.getInstance().getProductFromDataBase(product);
                if (auxProduct != null) {
                    product.setIdPig(auxProduct.getIdPig());
                    product.setId(auxProduct.getId());
                    product.setDirtyBit(auxProduct.getDirtyBit());
                }
            }

            holder.productQuantityBtn.setText(Integer.toString(product.getQuantity()));

            holder.timer.cancel();
            holder.timer.purge();

            holder.timer = new Timer();

            // Re schedule for update data
            holder.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ShoppingListManager.getInstance().updateSLProductAmount(product, product.getQuantity());
                }
            }, TIMER_SCHEDULE_INTERVAL);

        }
    }
}

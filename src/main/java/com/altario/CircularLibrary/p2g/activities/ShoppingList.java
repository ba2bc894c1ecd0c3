/*
 * Shows the shopping list as one flat ListView of section headers and item rows, built from the
 * ShoppingListManager singleton's category map. When the manager is marked modified, onResume
 * shows a progress dialog and requests the list, first downloading categories if they are needed.
 * The products-ready broadcast then calls prepareShoppingList, which rebuilds the view list and
 * adapter. Quantity and check-mark taps are debounced with Timers. Check taps are queued in three
 * parallel lists and applied together on the UI thread, moving rows between their section and the
 * trailing "Checked Off" section without a full rebuild. Before opening child screens the modified
 * flag is cleared, so on return onResume reloads only if the flag has been set again.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.DigitalCouponManager;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.SpecialsListManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.p2g.gui.adapters.ShoppingListAdapter;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.CircularLibrary.p2g.gui.delegates.ShoppingListItemView;
import com.altario.CircularLibrary.p2g.gui.misc.QuantityButtonsViewHolder;
import com.altario.CircularLibrary.p2g.gui.misc.ShoppingListCouponView;
import com.altario.CircularLibrary.p2g.gui.misc.ShoppingListHeaderView;
import com.altario.CircularLibrary.p2g.gui.misc.ShoppingListIngredientView;
import com.altario.CircularLibrary.p2g.gui.misc.ShoppingListPointsView;
import com.altario.CircularLibrary.p2g.gui.misc.ShoppingListProductView;
import com.altario.CircularLibrary.p2g.gui.misc.ShoppingListRewardsView;
import com.altario.CircularLibrary.p2g.gui.misc.ShoppingListViewHolder;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;
import com.altario.CircularLibrary.util.GAUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Displays the shopping list.
 */
public class ShoppingList extends P2GSlideMain implements View.OnClickListener, ShoppingListItemDelegate, AbsListView.OnScrollListener {

    /**
     * Created on the first "clear all items" tap and reused on later ones; it matches only the
     * list-deleted broadcast.
     */
    private IntentFilter mDeleteAllShoppingDoneListFilter;
    /**
     * Full opacity, restored on the plus button once the quantity drops below MAX_QUANTITY; the
     * disabled value is 128.
     */
    private int ENABLED_ALPHA = 255;
    /**
     * Upper limit for a product quantity; the plus button is disabled when a row reaches it, so
     * the plus path never goes past it.
     */
    private int MAX_QUANTITY = BusinessConstants.MAX_PRODUCT_QUANTITY;
    /**
     * Created on demand by checkDeleteDoneReceiver. It unregisters itself on its first broadcast,
     * so each "clear all" registration handles exactly one completion.
     */
    private BroadcastReceiver mDeleteDoneReceiver;
    /**
     * Overlay holding the manage-list buttons; opened by the manage button and hidden again by
     * each of its actions.
     */
    private RelativeLayout manageListLayout;
    /**
     * Ordered headers and rows that the adapter displays; adapter positions are indices into this
     * list. Each header is followed by its rows until the next header. "Checked Off", when
     * present, is always the last header, and the in-place move methods rely on that.
     */
    private ArrayList<ShoppingListItemView> shoppingListItemViews = new ArrayList<ShoppingListItemView>();
    /**
     * Section names in the same order as the headers in shoppingListItemViews; rowClicked walks
     * this list to rebuild the manager's flat item list.
     */
    private ArrayList<String> categoryNamesShoppingList = new ArrayList<String>();
    /**
     * Category map last read from the manager, keyed by section name; prepareShoppingList replaces
     * it on every rebuild.
     */
    private HashMap<String, ArrayList<ShoppingListItem>> shoppingListMap;
    private ShoppingListAdapter shoppingListAdapter;
    private ListView shoppingListView;
    private BroadcastReceiver shoppingListReadyReceiver;
    private IntentFilter shoppingListReadyFilter;
    private BroadcastReceiver categoriesReadyReceiver;
    private IntentFilter categoriesReadyFilter;
    private IntentFilter categoriesErrorFilter;
    /**
     * Pending check-tap batch. checkedOffViewItems, checkedOffItems and holderList grow together,
     * so index i in each refers to the same tap. The batch task clears all three.
     */
    private ArrayList<ShoppingListItemView> checkedOffViewItems = new ArrayList<ShoppingListItemView>();
    private ArrayList<ShoppingListItem> checkedOffItems = new ArrayList<ShoppingListItem>();
    private ArrayList<ShoppingListViewHolder> holderList = new ArrayList<ShoppingListViewHolder>();
    /**
     * Non-null only while a check batch is scheduled and not yet applied. rowClicked ignores taps
     * while it is set, and onPause flushes it.
     */
    private TimerTask checkedOffTask;
    private Timer checkedOffTimer;
    /**
     * Timer and task of the most recent quantity change; rowClicked flushes them so the saved
     * quantity is current before the details screen opens.
     */
    private Timer activeTimer;
    private TimerTask activeTask;
    /**
     * Debounce delay in milliseconds for both quantity saves and check-off batches.
     */
    private int TIMER_SCHEDULE_INTERVAL = 500;
    public int scrollState;
    /**
     * First visible position saved before a rebuild, so prepareShoppingList can restore the
     * scroll; only deleteProduct updates it.
     */
    private int listIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar();
        shoppingListView = (ListView) findViewById(R.id.shopping_list);
        manageListLayout = (RelativeLayout) findViewById(R.id.shopping_list_manage_layout);
        Button emailListButton = (Button) findViewById(R.id.manage_list_email_shopping_list_button);
        Button clearAllItemsButton = (Button) findViewById(R.id.manage_list_clear_items_button);
        Button clearAllCheckedOffItemsButton = (Button) findViewById(R.id.manage_list_clear_checked_off_items_button);
        Button uncheckAllItemsButton = (Button) findViewById(R.id.manage_list_uncheck_all_items_button);
        Button cancelButton = (Button) findViewById(R.id.manage_list_cancel_button);

        emailListButton.setOnClickListener(this);
        clearAllItemsButton.setOnClickListener(this);
        clearAllCheckedOffItemsButton.setOnClickListener(this);
        uncheckAllItemsButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.shopping_list_ad_linear_layout);
        // adView and adPage are not declared here; the ad view is placed in this screen's ad
        // container, and adPage is set to the shopping-list page number.
        adLayout.addView(adView);

        // Marking the list modified makes the first onResume load it.
        ShoppingListManager.getInstance().setModified(true);
        adPage = AdConstants.SHOPPING_LIST_AD_PAGE_NUMBER;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are registered before any request starts, so a completion broadcast that
        // follows the request is not missed.
        registerGetShoppingListReceivers();
        registerCategoriesReceivers();

        GAUtils.trackPage("/planning/shoppinglist/");
        if (SignInManager.getInstance().isFromSignIn()) {
            SignInManager.getInstance().setFromSignIn(false);
        }
        if (ShoppingListManager.getInstance().isModified()) {
            // A new list object is used; the next prepareShoppingList fills it and hands it to a
            // new adapter.
            shoppingListItemViews = new ArrayList<ShoppingListItemView>();
            ActivityUtil.showProgressDialog(this);
            // With a current store and a pending category download, categories are fetched first.
            // categoriesReadyReceiver then calls updateShoppingList on both success and error.
            // Otherwise the list is requested at once. Either way, shoppingListReadyReceiver
            // rebuilds the rows and hides the progress dialog when the products-ready broadcast
            // arrives.
            if (SpecialsListManager.getInstance().isDownloadCategoriesNeeded() && StoreManager.getInstance().getmCurrentStore() != null) {
                SpecialsListManager.getInstance().startCategoriesDownload();
            } else {
                ShoppingListManager.getInstance().updateShoppingList(new Object[] { true });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending check batch is applied now instead of being dropped. run() is called on the UI
        // thread here, so its runOnUiThread body executes immediately. The timer is then cancelled
        // so the task does not run a second time.
        if (checkedOffTask != null && checkedOffTimer != null) {
            checkedOffTask.run();
            checkedOffTimer.cancel();
            checkedOffTimer.purge();
        }
        // Receivers are registered in onResume and removed here, so broadcasts reach this screen
        // only while it is in the foreground.
        unregisterGetShoppingListReceivers();
        unregisterCategoriesReceivers();
    }

    @Override
    public void onBackPressed() {
        // With the slider open, Back navigates to Featured. Otherwise Back scrolls the side slide
        // layout.
        if (isSliderOpened) {
            ActivityUtil.navigate(this, Featured.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);

        } else {
            sideSlideLayout.scroll();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // This exception is never thrown. It only supplies a stack frame whose line number and
        // method name are passed to the log call.
        Exception ex = new Exception();
        if (v.getId() == R.id.sl_add_to_list_button) {
            ActivityUtil.navigate(this, AddTextItem.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
            // The modified flag is cleared before leaving, so returning does not force a reload
            // unless something sets the flag again.
            ShoppingListManager.getInstance().setModified(false);
        } else if (v.getId() == R.id.sl_manage_list_button) {
            GAUtils.trackEvent("Shopping List", "Manage List", "", -1L);
            GAUtils.trackPage("/planning/shoppinglist/manage/");
            LogManager.getInstance().logInfo(getString(R.string.logMessage_270014), BusinessConstants.LGM_EVENT_MANAGE_LIST_BUTTON_CLICKED, new StringBuffer(), ex.getStackTrace()[0].getLineNumber(),
                    new StringBuffer(ShoppingList.class.getSimpleName()).append(" ").append(ex.getStackTrace()[0].getMethodName()), 
                    ConfigurationManager.getInstance().getAppConfigValueForKey("ShoppingListLoggingEnabled"));
            ShoppingListManager.getInstance().setModified(false);
            manageListLayout.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.manage_list_email_shopping_list_button) {
            GAUtils.trackEvent("Shopping List", "Manage List", "Email Shopping List", -1L);
            LogManager.getInstance().logInfo(getString(R.string.logMessage_270015), BusinessConstants.LGM_EVENT_EMAIL_SHOPPING_LIST, new StringBuffer(), ex.getStackTrace()[0].getLineNumber(),
                    new StringBuffer(ShoppingList.class.getSimpleName()).append(" ").append(ex.getStackTrace()[0].getMethodName()), 
                    ConfigurationManager.getInstance().getAppConfigValueForKey("ShoppingListLoggingEnabled"));
            ActivityUtil.navigate(this, EmailList.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
            ShoppingListManager.getInstance().setModified(false);
            manageListLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.manage_list_clear_items_button) {
            GAUtils.trackEvent("Shopping List", "Manage List", "Delete All", -1L);
            manageListLayout.setVisibility(View.GONE);
            ActivityUtil.showProgressDialog(this);

            // The one-shot receiver is registered before the deletion starts, so its completion
            // broadcast is caught. That receiver unregisters itself and requests the list again.
            checkDeleteDoneReceiver();
            if (mDeleteAllShoppingDoneListFilter == null) {
                mDeleteAllShoppingDoneListFilter = new IntentFilter(BusinessConstants.NTF_SLM_LIST_DELETED);
            }
            registerReceiver(mDeleteDoneReceiver, mDeleteAllShoppingDoneListFilter);
            ShoppingListManager.getInstance().deleteAllCouponsAndProducts();
            // Set after the delete call, so the next onResume also reloads.
            ShoppingListManager.getInstance().setModified(true);

        } else if (v.getId() == R.id.manage_list_clear_checked_off_items_button) {

            GAUtils.trackEvent("Shopping List", "Manage List", "Delete All Checked Off", -1L);
            manageListLayout.setVisibility(View.GONE);
            ActivityUtil.showProgressDialog(this);

            // The progress dialog stays up until shoppingListReadyReceiver hides it after the next
            // products-ready broadcast.
            ShoppingListManager.getInstance().deleteAllCheckedOffProducts();
            ShoppingListManager.getInstance().setModified(true);

        } else if (v.getId() == R.id.manage_list_uncheck_all_items_button) {

            GAUtils.trackEvent("Shopping List", "Manage List", "Uncheck all items", -1L);
            manageListLayout.setVisibility(View.GONE);

            // In this code, isCheckedOn true means the item sits in its normal section and false
            // means it is checked off.
            if (ShoppingListManager.getInstance().getSLItemsMap(false).get("Checked Off") != null) {
                // This local list shadows the field of the same name. The loop iterates over a
                // copy, so it is unaffected if setCheckedStatus changes the map's own list.
                ArrayList<ShoppingListItem> checkedOffItems = new ArrayList<ShoppingListItem>();
                checkedOffItems.addAll(ShoppingListManager.getInstance().getSLItemsMap(false).get("Checked Off"));

                for (ShoppingListItem shoppingListItem : checkedOffItems) {
                    shoppingListItem.setCheckedOn(true);
                    ShoppingListManager.getInstance().setCheckedStatus(shoppingListItem,
                            ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId()), true);
                }
                // Unlike the per-tap batch, unchecking everything rebuilds the whole list from the
                // manager.
                prepareShoppingList();
            }

        } else if (v.getId() == R.id.manage_list_cancel_button) {
            manageListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.p2g_shopping_list_screen;
    }

    @Override
    public void rowClicked(ShoppingListItem shoppingListItem) {
        // Row taps are ignored while a check batch is pending.
        if (checkedOffTask == null) {
            // The pending quantity save runs synchronously, then its timer is cancelled, so the
            // details screen reads the final quantity and the save is not repeated.
            if (activeTask != null && activeTimer != null) {
                activeTask.run();
                activeTimer.cancel();
                activeTimer.purge();
            }
            ShoppingListManager.getInstance().setModified(false);

            // The manager's flat item list is rebuilt in display order, without headers.
            // addSLitemsToArray uses the same grouping and sort as addSLItemViewsFromCategory, so
            // the "Position" extra found with indexOf matches the item's order on screen. indexOf
            // gives -1 if the item is missing.
            ShoppingListManager.getInstance().getShoppingListItemArrayList().clear();
            for (String aCategoryNamesShoppingList : categoryNamesShoppingList) {
                addSLitemsToArray(aCategoryNamesShoppingList, ShoppingListManager.getInstance().getSLItemsMap(true),
                        ShoppingListManager.getInstance().getShoppingListItemArrayList());
            }

            if (shoppingListItem.getSource().equals("DigitalCoupons")) {
                Intent intent = new Intent(this, ProductDetails.class);

                Coupon couponItem = (Coupon) shoppingListItem;
                // The coupon is marked taken and stored as the manager's selected coupon for the
                // details screen.
                couponItem.setState(WSConstants.STATUS_TAKEN);

                DigitalCouponManager.getInstance().setSelectedCouponItem(couponItem);

                intent.putExtra(ProductDetails.ORIGIN_MARKER, true);
                int position = ShoppingListManager.getInstance().getShoppingListItemArrayList().indexOf(couponItem);
                intent.putExtra("Position", position);

                this.startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else if (shoppingListItem.getSource().equals("Rewards")) {

                Reward reward = (Reward) shoppingListItem;
                // Reward types 0 and 3 open details with the origin marker only. Types 1 and 2
                // also add a flag keyed by this class's canonical name. Any other reward type
                // opens nothing.
                if (reward.getRewardType() == 0 || reward.getRewardType() == 3) {

                    Intent rewardIntent = new Intent(this, ProductDetails.class);

                    ShoppingListManager.getInstance().setSelectedReward(reward);

                    int position = ShoppingListManager.getInstance().getShoppingListItemArrayList().indexOf(reward);
                    rewardIntent.putExtra("Position", position);
                    rewardIntent.putExtra(ProductDetails.ORIGIN_MARKER, true);

                    startActivity(rewardIntent);
                    this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (reward.getRewardType() == 1 || reward.getRewardType() == 2) {
                    Intent rewardIntent = new Intent(this, ProductDetails.class);
                    rewardIntent.putExtra(ShoppingList.class.getCanonicalName(), true);

                    int position = ShoppingListManager.getInstance().getShoppingListItemArrayList().indexOf(reward);
                    rewardIntent.putExtra("Position", position);
                    rewardIntent.putExtra(ProductDetails.ORIGIN_MARKER, true);

                    ShoppingListManager.getInstance().setSelectedReward(reward);

                    startActivity(rewardIntent);
                    this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else {
                // Every source other than coupons and rewards is treated as a Product, including
                // recipe and customer-defined items, and is passed whole in the intent.
                Product product = (Product) shoppingListItem;

                Intent intent = new Intent(this, ProductDetails.class);
                intent.putExtra(Product.class.getCanonicalName(), product);
                intent.putExtra(ProductDetails.ORIGIN_MARKER, true);

                int position = ShoppingListManager.getInstance().getShoppingListItemArrayList().indexOf(product);
                intent.putExtra("Position", position);

                this.startActivityForResult(intent, 1);
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }

    }

    @Override
    public void buttonClicked(ImageButton button, final QuantityButtonsViewHolder shoppingListViewHolder, final ShoppingListItem shoppingListItem) {
        // Only product rows have quantity buttons, so the item is cast to Product without a check.
        final Product product = (Product) shoppingListItem;

        if (button.getId() == R.id.productRow_plusButton) {
            // The quantity changes locally at once and is saved later. Each tap cancels the
            // holder's timer and schedules a fresh save, so a burst of taps causes a single
            // updateQuantity call. Example: taps at 0, 200 and 400 ms give one save at 900 ms with
            // the final quantity. A cancelled Timer cannot be reused, so a new one is created.
            product.setQuantity(product.getQuantity() + 1);
            shoppingListViewHolder.quantityButton.setText(String.valueOf(product.getQuantity()));
            shoppingListViewHolder.timer.cancel();
            shoppingListViewHolder.timer.purge();
            shoppingListViewHolder.timer = new Timer();
            activeTimer = shoppingListViewHolder.timer;
            activeTask = new TimerTask() {
                public void run() {
                    updateQuantity(product);
                    // Runs on the Timer thread. activeTask is cleared only if no newer task has
                    // replaced it meanwhile, so a later pending save is not forgotten.
                    if (activeTask == this) {
                        activeTask.cancel();
                        activeTask = null;
                    }
                }
            };
            shoppingListViewHolder.timer.schedule(activeTask, TIMER_SCHEDULE_INTERVAL);
            // Exact equality is enough, because the button is disabled before the quantity can go
            // higher.
            if (product.getQuantity() == MAX_QUANTITY) {
                int DISABLED_ALPHA = 128;
                shoppingListViewHolder.plusButton.setAlpha(DISABLED_ALPHA);
                shoppingListViewHolder.plusButton.setEnabled(false);
            }

        } else if (button.getId() == R.id.productRow_minusButton) {
            // At quantity 1, minus deletes the product and rebuilds the list instead of reaching
            // zero.
            if (product.getQuantity() == 1) {
                deleteProduct(product);
            } else {
                product.setQuantity(product.getQuantity() - 1);

                if (product.getQuantity() < MAX_QUANTITY) {
                    shoppingListViewHolder.plusButton.setAlpha(ENABLED_ALPHA);
                    shoppingListViewHolder.plusButton.setEnabled(true);
                }
                shoppingListViewHolder.quantityButton.setText(String.valueOf(product.getQuantity()));
                shoppingListViewHolder.timer.cancel();
                shoppingListViewHolder.timer.purge();
                shoppingListViewHolder.timer = new Timer();
                activeTimer = shoppingListViewHolder.timer;
                activeTask = new TimerTask() {
                    public void run() {
                        updateQuantity(product);
                        if (activeTask == this) {
                            activeTask.cancel();
                            activeTask = null;
                        }
                    }
                };
                shoppingListViewHolder.timer.schedule(activeTask, TIMER_SCHEDULE_INTERVAL);
            }
        }

    }

    @Override
    public void checkButtonClicked(final ShoppingListItemView shoppingListItemView, final ShoppingListItem shoppingListItem, final ShoppingListViewHolder shoppingListViewHolder,
            int position) {
        // The check button stays disabled until the batch has been applied, which blocks repeat
        // taps on the same row.
        shoppingListViewHolder.checkButton.setEnabled(false);
        checkedOffViewItems.add(shoppingListItemView);
        checkedOffItems.add(shoppingListItem);
        holderList.add(shoppingListViewHolder);
        // Each check tap restarts the 500 ms window, so a quick series of taps on different rows
        // is applied as one batch.
        if (checkedOffTimer != null) {
            checkedOffTimer.cancel();
            checkedOffTimer.purge();
        }
        checkedOffTimer = new Timer();
        // An item that is still checked on is being checked off, so the inactive checkmark is
        // shown at once, before the row moves.
        if (shoppingListItem.isCheckedOn()) {
            GAUtils.trackEvent("Shopping List", "Check Off", "", -1L);
            shoppingListViewHolder.checkButton.setBackgroundResource(R.drawable.brandable_checkmark_inactive_selector);
        } else {
            shoppingListViewHolder.checkButton.setBackgroundResource(R.drawable.brandable_checkmark_active_selector);
        }

        // Check and uncheck taps share one batch: each queued item is moved according to its own
        // checked state. The work is posted to the UI thread. Each position is looked up when it
        // runs, not when the tap happened, because moving earlier items shifts the indices of later
        // ones.
        checkedOffTask = new TimerTask() {
            public void run() {
                // The lists and the adapter may only be touched on the UI thread. The holders
                // are re-enabled there too, and only after the data has changed.
                runOnUiThread(new Runnable() {
                    public void run() {
                        for (int index = 0; index < checkedOffViewItems.size(); index++) {
                            int position = shoppingListItemViews.indexOf(checkedOffViewItems.get(index));
                            if (checkedOffItems.get(index).isCheckedOn())
                                addItemToCheckedOffSection(checkedOffViewItems.get(index), checkedOffItems.get(index), position);
                            else
                                restoreCheckedOffItem(checkedOffViewItems.get(index), checkedOffItems.get(index), position);
                        }
                        checkedOffViewItems.clear();
                        checkedOffItems.clear();
                        // Clearing the task lets rowClicked accept taps again and leaves nothing
                        // for onPause to flush.
                        if (checkedOffTask != null) {
                            checkedOffTask.cancel();
                            checkedOffTask = null;
                        }
                        // Notified once after every move in the batch, because the move methods
                        // edit shoppingListItemViews directly.
                        shoppingListAdapter.notifyDataSetChanged();
                        for (int i = 0; i < holderList.size(); i++)
                            holderList.get(i).checkButton.setEnabled(true);
                        holderList.clear();
                    }
                });
            }
        };
        checkedOffTimer.schedule(checkedOffTask, TIMER_SCHEDULE_INTERVAL);
    }

    @Override
    public String getMessage() {
        // The no-store message appears only when the user is signed out and no store is selected;
        // every other case gets the with-store text.
        if (!SignInManager.getInstance().isUserSignedIn() && StoreManager.getInstance().getmCurrentStore() == null) {
            return getResources().getString(R.string.signInAlert_shoppingList_noStore);
        }
        return getResources().getString(R.string.signInAlert_shoppingList_withStore);
    }

    private void registerCategoriesReceivers() {
        // The receiver and both filters are created once and reused on later resumes.
        if (categoriesReadyReceiver == null) {
            categoriesReadyReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // Called for the categories-ready broadcast and for the error broadcast, so a
                    // failed category download still leads on to the list request.
                    ShoppingListManager.getInstance().updateShoppingList(new Object[] { true });
                }
            };
        }

        if (categoriesReadyFilter == null) {
            categoriesReadyFilter = new IntentFilter(BusinessConstants.NTF_SPM_CATEGORIES_READY);
        }

        if (categoriesErrorFilter == null) {
            categoriesErrorFilter = new IntentFilter(BusinessConstants.NTF_SPM_ERROR);
        }

        registerReceiver(categoriesReadyReceiver, categoriesReadyFilter);

        // The same receiver object is registered under both filters, so it is the only one that
        // unregisterCategoriesReceivers removes.
        registerReceiver(categoriesReadyReceiver, categoriesErrorFilter);
    }

    private void updateQuantity(Product product) {
        // Saves the product's current quantity through the manager. It runs on a Timer thread
        // after the debounce, or on the UI thread when rowClicked flushes it.
        ShoppingListManager.getInstance().updateSLProductAmount(product, product.getQuantity());

    }

    private void deleteProduct(Product product) {
        ShoppingListManager.getInstance().deleteProductShoppingList(product, ShoppingListManager.getInstance().getCategoryName(product.getCategoryId()));
        // The first visible position is saved before the rebuild so the list does not jump back to
        // the top.
        listIndex = shoppingListView.getFirstVisiblePosition();
        prepareShoppingList();
    }

    private void unregisterCategoriesReceivers() {
        ActivityUtil.unregisterBroadcastReceiver(this, categoriesReadyReceiver);
    }

    private void registerGetShoppingListReceivers() {
        if (shoppingListReadyReceiver == null) {
            shoppingListReadyReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // On a connection error the list is still rebuilt below from whatever the
                    // manager holds. Only the message differs.
                    if (intent.hasExtra("connectionerror")) {
                        StringBuilder msg;

                        // The stored date is parsed with the pattern "yyyy-MM-dd'T'kk:mm:ss",
                        // where kk is the hour from 1 to 24. The message shows its short date, "
                        // at ", then its short time.
                        if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("LastSlRetrievalDate"))) {
                            msg = new StringBuilder(getString(R.string.shoppingList_lastRetrievalDate_format)).append(
                                    DataUtils.getDateStringFromDate(
                                            DataUtils.datefromString(ConfigurationManager.getInstance().getStateConfigValueForKey(
                                                    "LastSlRetrievalDate"), "yyyy-MM-dd'T'kk:mm:ss"),
                                            DateFormat.SHORT)).append(" at ").append(
                                    DataUtils.getTimeStringFromDate(
                                            DataUtils.datefromString(ConfigurationManager.getInstance().getStateConfigValueForKey(
                                                    "LastSlRetrievalDate"), "yyyy-MM-dd'T'kk:mm:ss"),
                                            DateFormat.SHORT));

                            showNoConnectionAlert(null, msg);

                        } else {
                            // Without a stored date, the dialog cannot be cancelled, and its OK
                            // button calls onBackPressed.
                            msg = new StringBuilder(getString(R.string.message_connectionError));

                            AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingList.this).setMessage(msg)
                                    .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            onBackPressed();
                                        }
                                    }).setCancelable(false);

                            AlertDialog alert = builder.create();
                            alert.show();

                        }
                    }
                    // Runs for both success and error, so the progress dialog started in onResume
                    // or onClick is always dismissed here.
                    prepareShoppingList();
                    ActivityUtil.hideProgressDialog(ShoppingList.this);
                }
            };
        }
        if (shoppingListReadyFilter == null) {
            shoppingListReadyFilter = new IntentFilter(BusinessConstants.NTF_SLM_PRODUCTS_READY);
        }
        registerReceiver(shoppingListReadyReceiver, shoppingListReadyFilter);
    }

    private void prepareShoppingList() {
        // Section order is Benefits, Your Points, then the remaining categories sorted
        // case-insensitively, then recipe ingredients, Other, and Checked Off last. Example: keys
        // {"Produce", "dairy", "Other", "Checked Off"} give dairy, Produce, Other, Checked Off.
        // Benefits and Your Points appear only when their keys are present.
        shoppingListMap = ShoppingListManager.getInstance().getSLItemsMap(true);

        ArrayList<ShoppingListHeaderView> headerViews = new ArrayList<ShoppingListHeaderView>();
        ArrayList<ShoppingListHeaderView> tempHeaderViews = new ArrayList<ShoppingListHeaderView>();

        ArrayList<String> tempCategoriesList = new ArrayList<String>();
        ArrayList<String> categoriesList = new ArrayList<String>();

        shoppingListItemViews.clear();
        categoryNamesShoppingList.clear();

        if (shoppingListMap.containsKey(getResources().getString(R.string.shoppingList_benefitsSection))) {
            headerViews.add(new ShoppingListHeaderView(getResources().getString(R.string.shoppingList_benefitsSection)));
            categoriesList.add(getResources().getString(R.string.shoppingList_benefitsSection));
        }
        if (shoppingListMap.containsKey(getResources().getString(R.string.shoppingList_yourPointsSection))) {
            headerViews.add(new ShoppingListHeaderView(getResources().getString(R.string.shoppingList_yourPointsSection)));
            categoriesList.add(getResources().getString(R.string.shoppingList_yourPointsSection));
        }

        for (Iterator<String> iterator = shoppingListMap.keySet().iterator(); iterator.hasNext();) {
            String category = iterator.next();

            // Skips the five fixed sections, because they are added in fixed positions before and
            // after the sorted block.
            if (!category.equals(getResources().getString(R.string.shoppingList_recipeIngredientsSection)) && !category.equals(getResources().getString(R.string.shoppingList_benefitsSection))
                    && !category.equals(getResources().getString(R.string.shoppingList_yourPointsSection)) && !category.equals(getResources().getString(R.string.shoppingList_otherSection))
                    && !category.equals("Checked Off")) {
                tempHeaderViews.add(new ShoppingListHeaderView(category));
                tempCategoriesList.add(category);
            }
        }

        // Headers and names are sorted by the same case-insensitive rule, so the two lists stay in
        // matching order.
        if (tempHeaderViews.size() > 0)
            Collections.sort(tempHeaderViews, new Comparator<ShoppingListHeaderView>() {

                @Override
                public int compare(ShoppingListHeaderView lhs, ShoppingListHeaderView rhs) {

                    return lhs.getName().compareToIgnoreCase(rhs.getName());

                }
            });

        if (tempCategoriesList.size() > 0)
            Collections.sort(tempCategoriesList, new Comparator<String>() {

                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });

        headerViews.addAll(tempHeaderViews);
        categoriesList.addAll(tempCategoriesList);

        if (shoppingListMap.containsKey(getResources().getString(R.string.shoppingList_recipeIngredientsSection))) {
            headerViews.add(new ShoppingListHeaderView(getResources().getString(R.string.shoppingList_recipeIngredientsSection)));
            categoriesList.add(getResources().getString(R.string.shoppingList_recipeIngredientsSection));
        }
        if (shoppingListMap.containsKey(getResources().getString(R.string.shoppingList_otherSection))) {
            headerViews.add(new ShoppingListHeaderView(getResources().getString(R.string.shoppingList_otherSection)));
            categoriesList.add(getResources().getString(R.string.shoppingList_otherSection));
        }

        // The manager's checked-off flag is kept in step with the rebuilt list;
        // addItemToCheckedOffSection and restoreCheckedOffItem read and update it.
        if (shoppingListMap.containsKey("Checked Off")) {
            ShoppingListManager.getInstance().setCheckedOffSection(true);
            headerViews.add(new ShoppingListHeaderView("Checked Off"));
            categoriesList.add("Checked Off");

        } else {

            ShoppingListManager.getInstance().setCheckedOffSection(false);
        }

        // All headers go in first, then each section's rows are inserted directly after its
        // header. Each header is its own object, so indexOf in addSLItemViewsFromCategory finds
        // the right one.
        shoppingListItemViews.addAll(headerViews);
        categoryNamesShoppingList.addAll(categoriesList);

        for (ShoppingListHeaderView headerView : headerViews) {
            addSLItemViewsFromCategory(headerView.getName(), shoppingListMap, shoppingListItemViews, headerView);
        }

        // A new adapter is built on every rebuild, and the saved scroll position is restored.
        shoppingListAdapter = new ShoppingListAdapter(this, shoppingListItemViews);
        shoppingListView.setAdapter(shoppingListAdapter);
        shoppingListView.setOnScrollListener(this);
        shoppingListView.setSelectionFromTop(listIndex, 0);
    }

    private void unregisterGetShoppingListReceivers() {
        unregisterReceiver(shoppingListReadyReceiver);
    }

    /**
     * Moves one row into the trailing Checked Off section in place. The caller passes the row's
     * current index, and the item is marked off and saved first.
     */
    private void addItemToCheckedOffSection(ShoppingListItemView shoppingListItemView, ShoppingListItem shoppingListItem, int position) {
        shoppingListItem.setCheckedOn(false);
        ShoppingListManager.getInstance().setCheckedStatus(shoppingListItem, ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId()), false);

        // When no Checked Off section exists yet, its header is appended at the end of the list,
        // which keeps it the last section.
        if (!ShoppingListManager.getInstance().hasCheckedOffSection()) {
            ShoppingListManager.getInstance().setCheckedOffSection(true);
            shoppingListItemViews.add(new ShoppingListHeaderView("Checked Off"));
            categoryNamesShoppingList.add("Checked Off");
        }

        // A row with a header on both sides is the only row of its section, so both are removed:
        // first the row at position, then its header at position - 1. The Checked Off header is at
        // the end by now, so a row in a normal section always has a following element. Example:
        // [Dairy, milk, Produce, …] with milk at 1 removes index 1, then index 0.
        if (shoppingListItemViews.get(position - 1) instanceof ShoppingListHeaderView && shoppingListItemViews.get(position + 1) instanceof ShoppingListHeaderView) {

            // Recipe rows sit under the recipe ingredients section whatever their category, so
            // that section name is the one removed.
            if (shoppingListItem.getSource().equalsIgnoreCase("Recipe")) {
                categoryNamesShoppingList.remove(getString(R.string.shoppingList_recipeIngredientsSection));

            } else {
                categoryNamesShoppingList.remove(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId()));
            }

            shoppingListItemViews.remove(position);
            shoppingListItemViews.remove(position - 1);

        } else {
            shoppingListItemViews.remove(position);
        }

        // Scans backward from the end, inside the Checked Off section, for the insertion point.
        // Rows there are grouped by source in getSortedSLItemsTypes order and then ordered by name
        // with case-sensitive compareTo. Example: [header, Apple, Bread], all from the same
        // source, with Butter added: Bread is at or before Butter, so Butter goes after Bread.
        for (int i = shoppingListItemViews.size() - 1; i >= 0; i--) {
            if (shoppingListItemViews.get(i) instanceof ShoppingListHeaderView) {
                shoppingListItemViews.add(i + 1, shoppingListItemView);
                break;

            } else {

                if (shoppingListItemViews.get(i).getItem().getSource().equals(shoppingListItem.getSource()) && (shoppingListItemViews.get(i).getItem().getName().compareTo(shoppingListItem.getName()) == 0 || shoppingListItemViews.get(i).getItem().getName().compareTo(shoppingListItem.getName()) < 0)) {
                    shoppingListItemViews.add(i + 1, shoppingListItemView);
                    break;

                } else {

                    // When the row at i has a different source but the next row has the new item's
                    // source, the item is placed between them, at the start of its own source
                    // group.
                    if (!shoppingListItemViews.get(i).getItem().getSource().equals(shoppingListItem.getSource())) {
                        if (i < shoppingListItemViews.size() - 1) {
                            if (shoppingListItemViews.get(i + 1).getItem().getSource().equals(shoppingListItem.getSource())) {
                                shoppingListItemViews.add(i + 1, shoppingListItemView);
                                break;
                            }
                        }
                    }
                    // If the new item's source ranks at or before the source of row i, the scan
                    // continues upward. Otherwise the item goes just after row i.
                    if (ShoppingListManager.getInstance().getSortedSLItemsTypes().indexOf(shoppingListItem.getSource()) <= ShoppingListManager.getInstance().getSortedSLItemsTypes()
                            .indexOf(shoppingListItemViews.get(i).getItem().getSource())) {
                        continue;

                    } else {
                        if (i < shoppingListItemViews.size() - 1) {
                            shoppingListItemViews.add(i + 1, shoppingListItemView);
                        } else {
                            shoppingListItemViews.add(shoppingListItemView);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves one row from Checked Off back to its section, after the item is marked checked on and
     * saved. If the section header was removed earlier, it is recreated.
     */
    private void restoreCheckedOffItem(ShoppingListItemView shoppingListItemView, ShoppingListItem shoppingListItem, int position) {
        shoppingListItemViews.remove(position);

        // Checked Off is the last section, so a header at the end of the list means that section
        // is now empty. The header, its name and the manager flag are removed.
        if (shoppingListItemViews.get(shoppingListItemViews.size() - 1) instanceof ShoppingListHeaderView) {
            shoppingListItemViews.remove(shoppingListItemViews.size() - 1);
            categoryNamesShoppingList.remove("Checked Off");
            ShoppingListManager.getInstance().setCheckedOffSection(false);
        }

        boolean categoryFound = false;

        shoppingListItem.setCheckedOn(true);
        ShoppingListManager.getInstance().setCheckedStatus(shoppingListItem, ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId()), true);
        // First finds the item's section header: recipe ingredients for Recipe items, otherwise
        // the header named after the item's category. The item then goes before the next header,
        // before the first same-source row whose name is equal or greater, right after the last
        // same-source row, or before the first row of a later-ranked source.
        for (int i = 0; i < shoppingListItemViews.size(); i++) {
            if (categoryFound) {
                if (shoppingListItemViews.get(i) instanceof ShoppingListHeaderView) {
                    shoppingListItemViews.add(i, shoppingListItemView);
                    break;
                } else {
                    if (shoppingListItemViews.get(i).getItem().getSource().equals(shoppingListItem.getSource()) && (shoppingListItemViews.get(i).getItem().getName().compareTo(shoppingListItem.getName()) == 0 || shoppingListItemViews.get(i).getItem().getName().compareTo(shoppingListItem.getName()) > 0)) {
                        shoppingListItemViews.add(i, shoppingListItemView);
                        break;
                    }
                    if (!shoppingListItemViews.get(i).getItem().getSource().equals(shoppingListItem.getSource())) {
                        if (!(shoppingListItemViews.get(i - 1) instanceof ShoppingListHeaderView)) {
                            if (shoppingListItemViews.get(i - 1).getItem().getSource().equals(shoppingListItem.getSource())) {
                                shoppingListItemViews.add(i, shoppingListItemView);
                                break;
                            }
                        }
                    }

                    if (ShoppingListManager.getInstance().getSortedSLItemsTypes().indexOf(shoppingListItem.getSource()) < ShoppingListManager.getInstance().getSortedSLItemsTypes()
                            .indexOf(shoppingListItemViews.get(i).getItem().getSource())) {
                        shoppingListItemViews.add(i, shoppingListItemView);
                        break;
                    } else {
                        // Reaching the last index with no earlier spot appends the row, which puts
                        // it at the end of its section.
                        if (i == shoppingListItemViews.size() - 1) {
                            shoppingListItemViews.add(shoppingListItemView);
                            break;
                        }
                    }
                }

            } else {
                if (shoppingListItemViews.get(i) instanceof ShoppingListHeaderView) {
                    ShoppingListHeaderView headerView = (ShoppingListHeaderView) shoppingListItemViews.get(i);
                    if (shoppingListItem.getSource().equals("Recipe") && headerView.getName().equals(getResources().getString(R.string.shoppingList_recipeIngredientsSection))) {
                        categoryFound = true;
                    } else if (!shoppingListItem.getSource().equals("Recipe") && headerView.getName().equals(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId())))
                        categoryFound = true;
                }
            }
        }

        // No matching header exists because the section was emptied earlier. A new header is
        // inserted before Checked Off, or at the spots chosen below. It is not placed in
        // alphabetical order among the other sections; the next prepareShoppingList sorts it.
        if (!categoryFound) {
            if (shoppingListItemViews.size() != 0) {
                for (int i = 0; i < shoppingListItemViews.size(); i++) {
                    if (shoppingListItemViews.get(i) instanceof ShoppingListHeaderView) {
                        ShoppingListHeaderView headerView = (ShoppingListHeaderView) shoppingListItemViews.get(i);
                        if (headerView.getName().equals("Checked Off")) {

                            if (shoppingListItem.getSource().equals("Recipe")) {
                                shoppingListItemViews.add(i, new ShoppingListHeaderView(getResources().getString(R.string.shoppingList_recipeIngredientsSection)));
                                categoryNamesShoppingList.add(getResources().getString(R.string.shoppingList_recipeIngredientsSection));
                            } else {
                                shoppingListItemViews.add(i, new ShoppingListHeaderView(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId())));
                                categoryNamesShoppingList.add(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId()));
                            }
                            shoppingListItemViews.add(i + 1, shoppingListItemView);
                            break;

                        } else if (shoppingListItem.getSource().equals("Recipe") && headerView.getName().equals(getResources().getString(R.string.shoppingList_otherSection))) {
                            shoppingListItemViews.add(i, new ShoppingListHeaderView(getResources().getString(R.string.shoppingList_recipeIngredientsSection)));
                            shoppingListItemViews.add(i + 1, shoppingListItemView);
                            categoryNamesShoppingList.add(getResources().getString(R.string.shoppingList_recipeIngredientsSection));
                            break;
                        } else if ((headerView.getName().equals(ShoppingListManager.getInstance()
                                .getCategoryName(Long.parseLong(ConfigurationManager.getInstance().getRetailerConfigValueForKey("AddItemDefaultCategoryID")))) || headerView
                                .getName().equals(getResources().getString(R.string.shoppingList_recipeIngredientsSection)))
                                && (!shoppingListItem.getSource().equals("Recipe"))
                                && !Long.toString(shoppingListItem.getCategoryId()).equals(ConfigurationManager.getInstance().getRetailerConfigValueForKey(
                                        "AddItemDefaultCategoryID"))) {
                            shoppingListItemViews.add(i, new ShoppingListHeaderView(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId())));
                            shoppingListItemViews.add(i + 1, shoppingListItemView);
                            categoryNamesShoppingList.add(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId()));

                            break;
                        } else if (headerView.getName().equals(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId())) && (!shoppingListItem.getSource().equals("Recipe"))
                                && !Long.toString(shoppingListItem.getCategoryId()).equals(ConfigurationManager.getInstance().getRetailerConfigValueForKey(
                                        "AddItemDefaultCategoryID"))) {
                            shoppingListItemViews.add(i, new ShoppingListHeaderView(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId())));
                            shoppingListItemViews.add(i + 1, shoppingListItemView);
                            categoryNamesShoppingList.add(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId()));
                            break;
                        }
                    } else if (i == shoppingListItemViews.size() - 1) {
                        if (shoppingListItem.getSource().equals("Recipe")) {
                            shoppingListItemViews.add((new ShoppingListHeaderView(getResources().getString(R.string.shoppingList_recipeIngredientsSection))));
                            shoppingListItemViews.add(shoppingListItemView);
                            categoryNamesShoppingList.add(getResources().getString(R.string.shoppingList_recipeIngredientsSection));
                            break;
                        }
                        shoppingListItemViews.add((new ShoppingListHeaderView(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId()))));
                        shoppingListItemViews.add(shoppingListItemView);
                        categoryNamesShoppingList.add(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId()));
                        break;
                    }
                }
            } else {
                // With an empty list, the row becomes the first section's only item under a new
                // header.
                if (shoppingListItem.getSource().equals("Recipe")) {
                    shoppingListItemViews.add((new ShoppingListHeaderView(getResources().getString(R.string.shoppingList_recipeIngredientsSection))));
                    categoryNamesShoppingList.add(getResources().getString(R.string.shoppingList_recipeIngredientsSection));
                } else {
                    shoppingListItemViews.add(new ShoppingListHeaderView(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId())));
                    categoryNamesShoppingList.add(ShoppingListManager.getInstance().getCategoryName(shoppingListItem.getCategoryId()));
                }
                shoppingListItemViews.add(shoppingListItemView);
            }
        }
    }

    /**
     * Builds the rows for one section and inserts them right after its header. Rows are grouped as
     * customer-defined products, circular or app products, coupons, ingredients, rewards, then
     * points. Each group except points is sorted case-insensitively by name. Items with any other
     * source or reward type get no row.
     */
    private void addSLItemViewsFromCategory(String category, HashMap<String, ArrayList<ShoppingListItem>> map, ArrayList<ShoppingListItemView> mainItemViewsList, ShoppingListHeaderView headerView) {

        ArrayList<ShoppingListProductView> productsViews = new ArrayList<ShoppingListProductView>();
        ArrayList<ShoppingListProductView> productsUserViews = new ArrayList<ShoppingListProductView>();
        ArrayList<ShoppingListCouponView> couponsViews = new ArrayList<ShoppingListCouponView>();
        ArrayList<ShoppingListIngredientView> ingredientsViews = new ArrayList<ShoppingListIngredientView>();
        ArrayList<ShoppingListRewardsView> rewardsViews = new ArrayList<ShoppingListRewardsView>();
        ArrayList<ShoppingListPointsView> pointsViews = new ArrayList<ShoppingListPointsView>();

        // The category is one of the map's own keys, so get returns that section's list.
        for (ShoppingListItem item : map.get(category)) {
            if (item.getSource().equals("DigitalCoupons"))
                couponsViews.add(new ShoppingListCouponView(this, this, (Coupon) item, this));
            else if (item.getSource().equals("Circular") || item.getSource().equals("ShoppingApp"))
                productsViews.add(new ShoppingListProductView(this, this, (Product) item, this));
            else if (item.getSource().equals("CustomerDefined"))
                productsUserViews.add(new ShoppingListProductView(this, this, (Product) item, this));
            else if (item.getSource().equals("Recipe"))
                ingredientsViews.add(new ShoppingListIngredientView(this, this, (Product) item));
            else if (item.getSource().equals("Rewards")) {
                // Reward types 0, 2 and 3 are shown as reward rows, and type 1 as a points row.
                if (((Reward) item).getRewardType() == 0 || ((Reward) item).getRewardType() == 3 || ((Reward) item).getRewardType() == 2) {
                    rewardsViews.add(new ShoppingListRewardsView(this, this, (Reward) item, this));
                } else if (((Reward) item).getRewardType() == 1)
                    pointsViews.add(new ShoppingListPointsView(this, this, (Reward) item, this));
            }
        }

        if (productsViews.size() > 0)
            Collections.sort(productsViews, new Comparator<ShoppingListProductView>() {
                @Override
                public int compare(ShoppingListProductView lhs, ShoppingListProductView rhs) {
                    return lhs.getItem().getName().compareToIgnoreCase(rhs.getItem().getName());
                }
            });

        if (productsUserViews.size() > 0)
            Collections.sort(productsUserViews, new Comparator<ShoppingListProductView>() {
                @Override
                public int compare(ShoppingListProductView lhs, ShoppingListProductView rhs) {
                    return lhs.getItem().getName().compareToIgnoreCase(rhs.getItem().getName());
                }
            });
        if (couponsViews.size() > 0)
            Collections.sort(couponsViews, new Comparator<ShoppingListCouponView>() {
                @Override
                public int compare(ShoppingListCouponView lhs, ShoppingListCouponView rhs) {
                    return lhs.getItem().getName().compareToIgnoreCase(rhs.getItem().getName());
                }
            });
        if (ingredientsViews.size() > 0)
            Collections.sort(ingredientsViews, new Comparator<ShoppingListIngredientView>() {
                @Override
                public int compare(ShoppingListIngredientView lhs, ShoppingListIngredientView rhs) {
                    return lhs.getItem().getName().compareToIgnoreCase(rhs.getItem().getName());
                }
            });
        if (rewardsViews.size() > 0)
            Collections.sort(rewardsViews, new Comparator<ShoppingListRewardsView>() {
                @Override
                public int compare(ShoppingListRewardsView lhs, ShoppingListRewardsView rhs) {
                    return lhs.getItem().getName().compareToIgnoreCase(rhs.getItem().getName());
                }
            });

        // Groups are inserted one after another, right after the header. Example: header at 4, two
        // user products and three products place the user products at 5–6 and the products at 7–9,
        // so coupons start at 10.
        int offset = mainItemViewsList.indexOf(headerView) + 1;

        mainItemViewsList.addAll(offset, productsUserViews);
        offset += productsUserViews.size();

        mainItemViewsList.addAll(offset, productsViews);
        offset += productsViews.size();

        mainItemViewsList.addAll(offset, couponsViews);
        offset += couponsViews.size();

        mainItemViewsList.addAll(offset, ingredientsViews);
        offset += ingredientsViews.size();

        mainItemViewsList.addAll(offset, rewardsViews);
        offset += rewardsViews.size();

        mainItemViewsList.addAll(offset, pointsViews);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Visible rows are redrawn only when scrolling stops; the latest state is also kept in the
        // public scrollState field.
        if (this.scrollState == SCROLL_STATE_IDLE) {
            shoppingListView.invalidateViews();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void setTitleBar() {
        TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);
        titleTextView.setText(getResources().getString(R.string.shoppingList_title_text));

        Button addToList = (Button) findViewById(R.id.sl_add_to_list_button);
        addToList.setVisibility(View.VISIBLE);
        addToList.setOnClickListener(this);

        Button manageList = (Button) findViewById(R.id.sl_manage_list_button);
        manageList.setVisibility(View.VISIBLE);
        manageList.setOnClickListener(this);

        ImageButton shoppingListNavButton = (ImageButton) findViewById(R.id.nav_bar_btn_shopping_list);
        // The shopping-list button in the nav bar does nothing while this screen is showing.
        shoppingListNavButton.setOnClickListener(null);

    }

    /**
     * Same grouping, order and sorting as addSLItemViewsFromCategory, applied to items instead of
     * views. It appends them to the given list, so that list follows on-screen order without
     * headers.
     */
    private void addSLitemsToArray(String category, LinkedHashMap<String, ArrayList<ShoppingListItem>> map, ArrayList<ShoppingListItem> shoppingListItems) {
        ArrayList<Product> products = new ArrayList<Product>();
        ArrayList<Product> productsUser = new ArrayList<Product>();
        ArrayList<Coupon> coupons = new ArrayList<Coupon>();
        ArrayList<Product> ingredients = new ArrayList<Product>();
        ArrayList<Reward> rewards = new ArrayList<Reward>();
        ArrayList<Reward> points = new ArrayList<Reward>();
        for (ShoppingListItem item : map.get(category)) {
            if (item.getSource().equals("DigitalCoupons"))
                coupons.add((Coupon) item);
            else if (item.getSource().equals("Circular") || item.getSource().equals("ShoppingApp"))
                products.add((Product) item);
            else if (item.getSource().equals("CustomerDefined"))
                productsUser.add((Product) item);
            else if (item.getSource().equals("Recipe"))
                ingredients.add((Product) item);
            else if (item.getSource().equals("Rewards")) {
                // Uses the same reward-type split as the row builder, so this list and the
                // displayed rows stay aligned.
                if (((Reward) item).getRewardType() == 0 || ((Reward) item).getRewardType() == 3 || ((Reward) item).getRewardType() == 2)
                    rewards.add((Reward) item);
                else if (((Reward) item).getRewardType() == 1)
                    points.add((Reward) item);
            }
        }

        if (products.size() > 0)
            Collections.sort(products, new Comparator<Product>() {
                @Override
                public int compare(Product lhs, Product rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });

        if (productsUser.size() > 0)
            Collections.sort(productsUser, new Comparator<Product>() {
                @Override
                public int compare(Product lhs, Product rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        if (coupons.size() > 0)
            Collections.sort(coupons, new Comparator<Coupon>() {
                @Override
                public int compare(Coupon lhs, Coupon rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        if (ingredients.size() > 0)
            Collections.sort(ingredients, new Comparator<Product>() {
                @Override
                public int compare(Product lhs, Product rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });

        if (rewards.size() > 0)
            Collections.sort(rewards, new Comparator<Reward>() {
                @Override
                public int compare(Reward lhs, Reward rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });

        // Append order must match the insert order in addSLItemViewsFromCategory, or the
        // "Position" indices in rowClicked would point at the wrong items.
        shoppingListItems.addAll(productsUser);
        shoppingListItems.addAll(products);
        shoppingListItems.addAll(coupons);
        shoppingListItems.addAll(ingredients);
        shoppingListItems.addAll(rewards);
        shoppingListItems.addAll(points);
    }

    private void checkDeleteDoneReceiver() {
        // The receiver is created once. onClick registers it before each "clear all" deletion.
        if (mDeleteDoneReceiver == null) {
            mDeleteDoneReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // It unregisters itself before anything else, so each registration reacts to a
                    // single deletion.
                    ActivityUtil.unregisterBroadcastReceiver(ShoppingList.this, mDeleteDoneReceiver);

                    ShoppingListManager.getInstance().updateShoppingList(new Object[] { true });

                    Exception ex = new Exception();

                    // getClass() here names the anonymous receiver class, not ShoppingList, so the
                    // logged source differs from the onClick logs.
                    LogManager.getInstance().logInfo(getString(R.string.logMessage_270016),
                            BusinessConstants.LGM_EVENT_SHOPPING_LIST_CLEAR, new StringBuffer(), ex.getStackTrace()[0].getLineNumber(), 
                            new StringBuffer(getClass().getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()), 
                            ConfigurationManager.getInstance().getAppConfigValueForKey("ShoppingListLoggingEnabled"));
                }
            };
        }

    }
}

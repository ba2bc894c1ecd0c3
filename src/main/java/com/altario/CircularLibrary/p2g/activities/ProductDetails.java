/*
 * Shows a swipeable pager of item details whose backing list depends on where the user came from:
 * the shopping list, the ad landing page, or the specials list. onCreate reads the origin flags
 * from the intent first, because the title bar, the ad slot, the analytics and the pager adapter
 * all branch on them. The adapter reads its items and count straight from the chosen manager
 * singleton on every call rather than keeping its own copy. When the shopping list changes through
 * the delegate callback, the pager is rebuilt, and the screen leaves for the shopping list once
 * that list is empty.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.AdLandingPageProductsManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.SpecialsListManager;
import com.altario.CircularLibrary.p2g.fragments.CouponsFragment;
import com.altario.CircularLibrary.p2g.fragments.ProductFragment;
import com.altario.CircularLibrary.p2g.fragments.RewardsFragment;
import com.altario.CircularLibrary.p2g.fragments.RewardsPointsFragment;
import com.altario.CircularLibrary.p2g.gui.delegates.ProductDetailsDelegate;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;
import com.altario.CircularLibrary.util.GAUtils;

/**
 * Displays screen of details for a product
 */
public class ProductDetails extends P2GSlideMain
    implements View.OnClickListener, ProductDetailsDelegate
{
    /**
     * Intent extra keys for the origin flag, the category id and the ad landing page flag.
     */
    public static String ORIGIN_MARKER = "Origin";
    public static String CATEGORY_MARKER = "Category";
    public static String FROM_AD_LANDING_PAGE = "FromAdLandingPage";

    /**
     * Its current item is the zero-based position that the page counter label and the slide
     * buttons work from.
     */
    private ViewPager pager;   //lets you slide through all the products
    private PagerAdapter pagerAdapter;
    /**
     * Circular page number taken from the intent, or -1 when the extra is absent; used in the
     * title and the analytics paths.
     */
    private int pageNumber;

    // boolean to keep track of origin
    private boolean fromShoppingList;
    private boolean fromAdLandingPage;

    private TextView pageCountView;

    /**
     * Zero when no category was passed; a nonzero value is handed to every product fragment in
     * place of each product's own category.
     */
    private long fromCategoryId;
    private Product product;
    private Coupon coupon;
    private Reward reward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //the origin marker tells whether we came from the shopping list page
        fromShoppingList = getIntent().getBooleanExtra(ORIGIN_MARKER, false);
        fromAdLandingPage = getIntent().getBooleanExtra(FROM_AD_LANDING_PAGE, false);
        // The origin flags and pageNumber must be set before updateTitleBar runs, since it chooses
        // its text from them.
        pageNumber = getIntent().getIntExtra("page.number", -1);

        // A missing Position extra selects the first item; in the shopping list path this same
        // index is also used to pick the initial item from that list.
        int index = getIntent().getExtras().getInt("Position", 0); //position of product in the ad
        updateTitleBar();

        // Get utility views
        pager = (ViewPager) findViewById(R.id.product_details_pager);
        pageCountView = (TextView) findViewById(R.id.product_slide_count);
        TextView validityLabel = (TextView) findViewById(R.id.product_details_validity_label);
        final ImageButton slideLeftBtn = (ImageButton) findViewById(R.id.product_left_slide);
        final ImageButton slideRightBtn = (ImageButton) findViewById(R.id.product_right_slide);
        slideLeftBtn.setOnClickListener(this);
        slideRightBtn.setOnClickListener(this);

        // Setup product pager
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        // The adapter must be attached before setCurrentItem, or the requested index has no pages
        // to select.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(index);
        // The listener is attached after the initial setCurrentItem, so the first page does not
        // reach onPageSelected; that first page view is tracked further down, once the product is
        // looked up.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                //analytics
                if (!fromShoppingList && !fromAdLandingPage && SpecialsListManager.getInstance().getSelectedCircular() != null){ //if previous screen is Specials
                    //analytics
                    GAUtils.trackPage("/planning/circular/{circular name}/{page #}/detail/{item}/"
                            .replace("{page #}", Integer.toString(pageNumber))
                            .replace("{circular name}", SpecialsListManager.getInstance().getSelectedCircular().getTitle())
                            .replace("{item}",SpecialsListManager.getInstance().getmProductsList().get(position)
                                    .getName()));

                } else if(!fromShoppingList && !fromAdLandingPage && SpecialsListManager.getInstance().getSelectedCategory() != null){//if previous screen is CategoryProducts
                    //analytics
                    GAUtils.trackPage("/planning/circular/category/{Category}/detail/{item}"
                            .replace("{Category}", DataUtils.escapeCharsFromString(SpecialsListManager.getInstance().getSelectedCategory().getName(),'&'))
                            .replace("{item}",SpecialsListManager.getInstance().getmProductsList().get(position)
                                    .getName()));
                }

                //update page count label
                updateLabels();
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        //update the page margins correctly for different resolutions
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,getResources().getInteger(R.integer.details_view_pager_margin), getResources().getDisplayMetrics());
        pager.setPageMargin(-pageMargin);

        /* Check which navigation path was used to pick the displayed item */
        if (fromShoppingList) {
            // ad space
            this.adPage = AdConstants.SHOPPING_LIST_AD_PAGE_NUMBER;

            if(product != null && coupon != null){
                //load the the diff data to shoppinglist screen
                ActivityUtil.showProgressDialog(this);
                ShoppingListManager.getInstance().updateDate();
                ActivityUtil.hideProgressDialog(this);
            }
            else{
                // Picks the initial item by its type code: 0 is a coupon, 1 a reward, and any
                // other code is treated as a product.
                if (ShoppingListManager.getInstance().getShoppingListItemArrayList().size() != 0){
                    // Assumes index is within the list bounds, since get throws otherwise.
                    ShoppingListItem item = ShoppingListManager.getInstance().getShoppingListItemArrayList().get(index);
                    if (item.getItemType() == 0)
                        this.coupon = (Coupon)item;
                    else if (item.getItemType() == 1) {
                        this.reward = (Reward) item;
                    }
                    else
                        this.product = (Product)item;
                }
            }
        } else {
            // ad space
            this.adPage = AdConstants.CIRCULAR_AD_PAGE_NUMBER;

            // look up the requested product by its id
            this.fromCategoryId = getIntent().getLongExtra(CATEGORY_MARKER, 0l);
            // The product is requested by id under the Product class's canonical name; 0 is used
            // when the extra is absent.
            long productId = getIntent().getLongExtra(Product.class.getCanonicalName(), 0l);

            if (product == null) {

                if(fromAdLandingPage){
                    // this is an ad landing page product
                    for (Product product: AdLandingPageProductsManager.getInstance().getAdLandingProducts()) {
                        // The first product whose id matches wins, and the break stops the search
                        // there.
                        if (product.getIdMwg() == productId) {
                            this.product = product;
                            break;
                        }
                    }
                }
                else{
                    // we didnt come from adLanding page, so search the specials list
                    for (Product product : SpecialsListManager.getInstance().getmProductsList()) {
                        if (product.getIdMwg() == productId) {
                            this.product = product;
                            break;
                        }
                    }

                    //analytics
                    if (this.product != null && SpecialsListManager.getInstance().getSelectedCircular() != null){ //if previous screen is Specials
                        //analytics
                        GAUtils.trackPage("/planning/circular/{circular name}/{page #}/detail/{item}/"
                                .replace("{page #}", Integer.toString(pageNumber))
                                .replace("{circular name}", SpecialsListManager.getInstance().getSelectedCircular().getTitle())
                                .replace("{item}",this.product.getName()));

                    } else if (this.product != null && SpecialsListManager.getInstance().getSelectedCategory() != null){//if previous screen is CategoryProducts
                        //analytics
                        GAUtils.trackPage("/planning/circular/category/{Category}/detail/{item}"
                                .replace("{Category}", DataUtils.escapeCharsFromString(SpecialsListManager.getInstance().getSelectedCategory().getName(),'&'))
                                .replace("{item}",this.product.getName()));
                    }
                }

            }
        }

        // If coming from Ad Landing Page, hide the validity label and don't show the Ad View
        if (this.fromAdLandingPage) {
            // Ad landing page items get neither the validity label nor the banner; every other
            // path adds the shared adView to its layout.
            validityLabel.setVisibility(View.GONE);
        } else {
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.product_details_screen_ad_linear_layout);
            adLayout.addView(adView);
        }

        // Sets the initial "current of total" text, because onPageSelected has not fired for the
        // first page.
        updateLabels();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current product in the saved state under the same canonical-name key used for
        // the product id extra.
        outState.putSerializable(Product.class.getCanonicalName(), product);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass gets the event first, and a long press on the menu key is then reported
        // as handled whatever it returned.
        boolean keyHandled = super.onKeyDown(keyCode, event);
        // A long press on the menu key is consumed
        if ((keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()))
        {
            keyHandled = true;
        }

        return keyHandled;
    }

    /* slide to the previous or next item */
   public void onClick(View view) {
       // The superclass handles its own buttons first; only the two slide arrows are dealt with
       // here.
       super.onClick(view);

       if(view.getId() == R.id.product_left_slide) {
           // ViewPager clamps out-of-range items, so pressing left on the first page or right on
           // the last leaves the page unchanged.
           pager.setCurrentItem(pager.getCurrentItem() - 1);
       } else if (view.getId() == R.id.product_right_slide) {
           pager.setCurrentItem(pager.getCurrentItem() + 1);
       }
	}

    @Override
    protected int getLayoutResourceId(){
        return R.layout.p2g_product_details;
    }

    @Override
    public String getMessage() {
        return this.getResources().getString(R.string.signInAlert_shoppingListItem);
    }

    @Override
    public void onDeletedProduct() {
        updateLabels();
        this.deleteProductFromAdapter();
    }


    private void updateTitleBar() {
        TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);

        // Items from the shopping list or the ad landing page get a fixed title; otherwise a
        // selected category's name is shown, and failing that the circular page number together
        // with the circular's date range.
        if(fromShoppingList || fromAdLandingPage){
            titleTextView.setText(R.string.productDetail_title_text);
        } else {

            if (SpecialsListManager.getInstance().getSelectedCategory() != null) {
                titleTextView.setText(SpecialsListManager.getInstance().getSelectedCategory().getName());
            } else {
                // pageNumber is passed as a format argument to getString, so the title contains
                // the circular page number, or -1 when none was sent.
                titleTextView.setText(String.format(getResources().getString(R.string.circular_pageView_details_product_title,pageNumber)));

                TextView circularDateRange = (TextView) findViewById(R.id.title_bar_circular_date_range);
                circularDateRange.setVisibility(View.VISIBLE);
                if (SpecialsListManager.getInstance().getSelectedCircular() != null) {
                    // The start date is formatted as MM/dd/yy in GMT, and the end date uses the
                    // circular's own short display form.
                    circularDateRange.setText(String.format(getResources().getString(R.string.circular_pageView_availabilityDate,
                            DataUtils.getDateStringInGMTFromDate(SpecialsListManager.getInstance().getSelectedCircular().getRunDate().getInternationalStartDate(), "MM/dd/yy"),
                            SpecialsListManager.getInstance().getSelectedCircular().getRunDate().getDisplayEndDateShort())));
                }
            }
        }
    }

    private void updateLabels() {
        // The zero-based position is shown one-based, so the first of five items gives the
        // arguments 1 and 5; the total comes from the adapter's live count.
        pageCountView.setText(String.format(getResources().getString(R.string.mcNavigation_productListingProgress_text, pager.getCurrentItem() + 1, pagerAdapter.getCount())));
    }

    /** A simple pager adapter that represents the items of the current origin as fragments,
     * in sequence */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Fragment type follows the item type code: 0 gives a coupon page, 1 a reward page,
            // and anything else a product page that carries the item's own category id.
            if (fromShoppingList) {
                Fragment fragment;

                if (ShoppingListManager.getInstance().getShoppingListItemArrayList().get(position).getItemType() == 0){
                    fragment = new CouponsFragment((Coupon) ShoppingListManager.getInstance().getShoppingListItemArrayList().get(position));
                } else if(ShoppingListManager.getInstance().getShoppingListItemArrayList().get(position).getItemType() == 1){
                    // Building a reward page overwrites the activity's reward field, so that field
                    // holds whichever reward page the pager built most recently.
                    reward = (Reward) ShoppingListManager.getInstance().getShoppingListItemArrayList().get(position);
                    // Reward types 1 and 2 use the points layout; every other reward type uses the
                    // plain rewards fragment.
                    if(reward.getRewardType() == 1 || reward.getRewardType() == 2){
                        fragment = new RewardsPointsFragment(reward, fromShoppingList);
                    }
                    else {
                        fragment = new RewardsFragment(reward);
                    }
                }else {
                    fragment = new ProductFragment((Product) ShoppingListManager.getInstance().getShoppingListItemArrayList().get(position), fromShoppingList, fromAdLandingPage, ShoppingListManager.getInstance().getShoppingListItemArrayList().get(position).getCategoryId());
                }
                return fragment;
            }
            else if (fromAdLandingPage){
                // Ad landing page products are indexed by pager position in the manager's list and
                // receive fromCategoryId, which is 0 unless a category extra was sent.
                return new ProductFragment(AdLandingPageProductsManager.getInstance().getAdLandingProducts().get(position), fromShoppingList, fromAdLandingPage, fromCategoryId);
            }
            else {
                // A category passed in the intent overrides each product's own category for every
                // page built from the specials list.
                if (fromCategoryId != 0) {
                    return new ProductFragment(SpecialsListManager.getInstance().getmProductsList().get(position), fromShoppingList, fromAdLandingPage, fromCategoryId);
                }

                Product prod = SpecialsListManager.getInstance().getmProductsList().get(position);
                return new ProductFragment(prod, fromShoppingList, fromAdLandingPage, prod.getCategoryId());
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as POSITION_NONE makes notifyDataSetChanged recreate all pages,
            // so a removed item disappears and the later items shift into its place.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The count must come from the same list that getItem indexes into, or the pager would
            // ask for positions that do not exist.
            if (fromShoppingList) {
            	return ShoppingListManager.getInstance().getShoppingListItemArrayList().size();
            }
            else if(fromAdLandingPage){
                return AdLandingPageProductsManager.getInstance().getAdLandingProducts().size();
            } else {
                return SpecialsListManager.getInstance().getmProductsList().size();
            }
        }
    }

    private void deleteProductFromAdapter() {
        // When the last shopping list item is gone, the pager is still notified before the screen
        // moves to the shopping list.
        if (ShoppingListManager.getInstance().getShoppingListItemArrayList().size() == 0) {
            pagerAdapter.notifyDataSetChanged();
            ActivityUtil.navigate(this, ShoppingList.class, true);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }
}

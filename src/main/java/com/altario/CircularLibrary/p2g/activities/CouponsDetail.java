/*
 * Shows the filtered digital coupons one per page in a ViewPager, with an extra wrap page at the
 * end that holds the first coupon again, so swiping past the last coupon lands back on the first.
 * onCreate builds the pager from DigitalCouponManager's filtered list. The page-change listener
 * keeps the manager's selected coupon and the "x of n" counter in step with the visible page. When
 * the screen resumes after a sign-in, getCoupons registers a pair of broadcast receivers and asks
 * the manager to reload; on success it rebuilds the adapter and returns to the selected coupon.
 * The receivers are kept in fields so unregisterCouponReceivers can drop them on a result, on a
 * new reload, or on destroy.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.DigitalCouponManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.fragments.CouponsFragment;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;

public class CouponsDetail extends P2GSlideMain implements View.OnClickListener {

    private PagerAdapter pagerAdapter;
    private ViewPager pager;
    private BroadcastReceiver couponsListReadyReceiver;
    private BroadcastReceiver couponsListErrorReceiver;
    private TextView pageCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar();
        // The launching intent must carry extras, because getExtras() is dereferenced directly;
        // "Position" is the start index into the filtered list and defaults to 0.
        int currentPosition = getIntent().getExtras().getInt("Position", 0);
        pageCountView = (TextView) findViewById(R.id.coupons_slide_count);
        pager = (ViewPager) findViewById(R.id.pager);

        ImageButton slideLeftBtn = (ImageButton) findViewById(R.id.coupons_left_slide);
        ImageButton slideRightBtn = (ImageButton) findViewById(R.id.coupons_right_slide);
        slideLeftBtn.setOnClickListener(this);
        slideRightBtn.setOnClickListener(this);
        // The margin resource is in dip and is converted to pixels for this screen's density;
        // setting it negative makes adjacent pages overlap by that amount instead of being
        // separated.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.details_view_pager_margin),
                getResources().getDisplayMetrics());
        pager.setPageMargin(-margin);

        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPosition);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // With n coupons the adapter has n+1 pages, and page n is the wrap copy of coupon 0.
            // For example, 5 coupons give pages 0 to 5, and landing on page 5 selects coupon 0,
            // shows "1 of 5" and jumps to page 0.
            @Override
            public void onPageSelected(int position) {
                // Check if this is the last item
                if (position == DigitalCouponManager.getInstance().getFilteredCouponsList().size()) {
                    // Set the current item -- NOTE: false here is CRUCIAL to make this work.
                    // You're setting the adapter's current item to the first item, but you're
                    // turning off smooth scroll.
                    DigitalCouponManager.getInstance().setSelectedCouponItem((Coupon) DigitalCouponManager.getInstance().getFilteredCouponsList().get(0));
                    // The total is getCount() - 1 so that the wrap page is not counted as a
                    // coupon.
                    pageCountView.setText(String.format(getResources().getString(R.string.mcNavigation_productListingProgress_text, 1,
                            pagerAdapter.getCount() - 1)));
                    pager.setCurrentItem(0, false);
                }
                // Otherwise, select the coupon at this position.
                else {
                    DigitalCouponManager.getInstance().setSelectedCouponItem((Coupon) DigitalCouponManager.getInstance().getFilteredCouponsList().get(position));
                    // pager.getCurrentItem() equals position here, so the counter shows position +
                    // 1 out of n coupons.
                    pageCountView.setText(String
                            .format(getResources().getString(R.string.mcNavigation_productListingProgress_text,
                                    pager.getCurrentItem() + 1, pagerAdapter.getCount() - 1)));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The start page was set before the listener was attached, so the counter for it has to be
        // written here.
        pageCountView.setText(String.format(getResources().getString(R.string.mcNavigation_productListingProgress_text,
                pager.getCurrentItem() + 1, pagerAdapter.getCount() - 1)));

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.coupons_ad_linear_layout);
        adLayout.addView(adView);
        adPage = AdConstants.COUPONS_AD_PAGE_NUMBER;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading so that a later resume without a new sign-in does
        // not reload again.
        if (SignInManager.getInstance().isFromSignIn()) {
            SignInManager.getInstance().setFromSignIn(false);
            this.getCoupons();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // ViewPager clamps out-of-range items, so pressing left on page 0 stays put. Pressing
        // right on the last coupon moves to the wrap page, which the listener turns into page 0.
        if (v.getId() == R.id.coupons_left_slide)
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        else if (v.getId() == R.id.coupons_right_slide)
            pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    /**
     * Reloads the coupons and refreshes the pager once they arrive
     */
    private void getCoupons() {
        // Dropping any earlier pair first leaves only one ready receiver and one error receiver
        // registered, even when this is called again before a result arrives.
        unregisterCouponReceivers();
        couponsListReadyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Each result unregisters both receivers, so only the first of the two broadcasts
                // is handled.
                unregisterCouponReceivers();
                ActivityUtil.hideProgressDialog(CouponsDetail.this);
                // A new adapter is set so that the pager builds fresh pages from the reloaded
                // filtered list rather than keeping the fragments of the old one.
                pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                // Restores the selected coupon's page: when its id matches a coupon in the full
                // digital list, the pager moves to the selected coupon's index in the filtered
                // list.
                for (Coupon coupon : DigitalCouponManager.getInstance().getDigitalCouponsList()) {
                    if (DigitalCouponManager.getInstance().getSelectedCouponItem().getId() == coupon.getId()) {
                    	pager.setCurrentItem(DigitalCouponManager.getInstance().getFilteredCouponsList().indexOf(DigitalCouponManager.getInstance().getSelectedCouponItem()));
                    }
                }
                SignInManager.getInstance().invokeMethodOnHold();
            }

        };

        couponsListErrorReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                unregisterCouponReceivers();
                ActivityUtil.hideProgressDialog(CouponsDetail.this);
            }

        };

        // Both receivers are registered before the reload request is issued, so a reply is never
        // sent before anything is listening.
        IntentFilter couponsListReadyFilter = new IntentFilter(BusinessConstants.NTF_DIGITAL_COUPONS_VALID);
        IntentFilter couponsListErrorFilter = new IntentFilter(BusinessConstants.NTF_DIGITAL_COUPONS_INVALID);
        registerReceiver(couponsListReadyReceiver, couponsListReadyFilter);
        registerReceiver(couponsListErrorReceiver, couponsListErrorFilter);
        ActivityUtil.showProgressDialog(this);
        DigitalCouponManager.getInstance().getDigitalCoupons();
    }

    /**
     * Each field is set to null right after its receiver is unregistered, so repeated calls never
     * unregister the same receiver twice.
     */
    private void unregisterCouponReceivers() {
        if (couponsListReadyReceiver != null) {
            ActivityUtil.unregisterBroadcastReceiver(this, couponsListReadyReceiver);
            couponsListReadyReceiver = null;
        }
        if (couponsListErrorReceiver != null) {
            ActivityUtil.unregisterBroadcastReceiver(this, couponsListErrorReceiver);
            couponsListErrorReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // A reload still pending when the screen closes leaves its receivers registered; they are
        // removed here before the activity goes away.
        unregisterCouponReceivers();
        super.onDestroy();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.p2g_coupon_detail;
    }
    
    /** {@inheritDoc} */
	@Override
	public String getMessage() {
		return getResources().getString(R.string.signInAlert_coupons);
	}
    
    private void setTitleBar() {
        TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);
        titleTextView.setText(getResources().getString(R.string.couponDetailScreen_title));
    }
    
    /*
     * Pager Adapter class for sliding between coupons; the extra last page shows the first coupon again
     * 
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page n, one past the last coupon, returns a fragment for coupon 0; this matches the wrap
         * page that onPageSelected replaces with page 0.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == DigitalCouponManager.getInstance().getFilteredCouponsList().size()) {
                return new CouponsFragment((Coupon) DigitalCouponManager.getInstance().getFilteredCouponsList().get(0));
            } else {
                return new CouponsFragment((Coupon) DigitalCouponManager.getInstance().getFilteredCouponsList().get(position));
            }
        }

        @Override
        public int getCount() {
            // One page per coupon plus the wrap page. The count is 0 when the list is null or empty.
            return DigitalCouponManager.getInstance().getFilteredCouponsList() != null
                    && DigitalCouponManager.getInstance().getFilteredCouponsList().size() > 0 ? DigitalCouponManager.getInstance().getFilteredCouponsList().size() + 1
                    : 0;
        }
    }
    
}

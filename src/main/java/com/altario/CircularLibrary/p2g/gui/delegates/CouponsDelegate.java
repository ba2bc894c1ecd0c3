/*
 * Callbacks for coupon screens: a filter or sort facet chosen within a numbered section, a coupon
 * finishing loading with its button, and a coupon clicked at a position.
 */
package com.altario.CircularLibrary.p2g.gui.delegates;

import android.widget.Button;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.CouponFacet;

public interface CouponsDelegate {
    void onFilterSelected(CouponFacet facet, int sectionNumber, boolean adding);

    void onSortSelected(CouponFacet facet, int sectionNumber, boolean b);

    void onCouponLoaded(Coupon coupon, int sectionNumber, Button button);

    void onCouponClicked(Coupon coupon, int position);
}

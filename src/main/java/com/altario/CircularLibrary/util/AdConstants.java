/*
 * Integer codes for ad targeting: page numbers that identify screens and tile numbers that
 * identify ad slots, with no behaviour of their own.
 */
package com.altario.CircularLibrary.util;

/**
 * This class defines the Ad constants
 */
public class AdConstants {

    /**
     * Every page number here is nonzero, so getAdRequest, which adds "page" only when currentPage
     * is not 0, would send any of them.
     */
    public static final int HOME_SCREEN_AD_PAGE_NUMBER = 1;
    public static final int CIRCULAR_AD_PAGE_NUMBER = 2;
    public static final int SHOPPING_LIST_AD_PAGE_NUMBER = 3;
    public static final int RECIPES_HOME_SCREEN_AD_PAGE_NUMBER = 4;
    public static final int RECIPES_CATEGORIES_AD_PAGE_NUMBER = 5;
    public static final int COUPONS_AD_PAGE_NUMBER = 6;
    public static final int S2G_AD_PAGE_NUMBER = 7;
    public static final int PAST_PURCHASES_AD_PAGE_NUMBER = 8;
    public static final int LISTS_AD_PAGE_NUMBER = 9;
    public static final int BROWSE_SPECIALS_AD_PAGE_NUMBER = 10;
    public static final int BROWSE_CATEGORIES_AD_PAGE_NUMBER = 11;
    public static final int FIND_AD_PAGE_NUMBER = 12;
    public static final int ABOUT_AD_PAGE_NUMBER = 14;

    /**
     * Neither tile number is -1, the value getAdRequest treats as leaving "tile" out.
     */
    public static final int PRIMARY_TILE_NUMBER = 1;
    public static final int SECONDARY_TILE_NUMBER = 2;

}

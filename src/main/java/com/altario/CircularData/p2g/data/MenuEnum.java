package com.altario.CircularData.p2g.data;

/**
 * The <code>MenuEnum</code> can be used to identify a menu item; it is used as a tag for menu items.
 *
 */
public enum MenuEnum {
    /**
     * Stored ordinals depend on this declaration order, so new items belong at the end.
     */
    HOME_ITEM,
    SHOPPING_LIST_ITEM,
    YOUR_POINTS_ITEM,
    COUPONS_ITEM,
    SPECIAL_ITEM,
    RECIPES_ITEM,
    TY_CARD_ITEM,
    FACEBOOK_LIKE_ITEM,
    LOCATOR_ITEM,
    ABOUT_ITEM,
    WINE_FINDER_ITEM,
    CLUBS_ITEM,
    COMPETITION_ITEM,
    FLYBUYS_ITEM,
    S2G_ITEM,
    SIGN_IN_ITEM,
    TWITTER_ITEM,
    FOURSQUARE_ITEM,
    INSTAGRAM_ITEM,
    PINTEREST_ITEM,
    PHARMACY_ITEM,
    CIRCULAR_PAGE_VIEW_ITEM,
    WRITE_A_REVIEW,
    YOUTUBE_ITEM,
    BLOG_ITEM,
    TELL_FRIEND,
    CART,
    PAST_PURCHASES,
    BROWSE_SPECIALS,
    MY_LISTS,
    BROWSE_CATEGORIES,
    CANT_FIND_IT,
    ORDERS,
    MAIN_MENU,
    STORE_INFO,
    S2G_HOME_ITEM,
    SEARCH
}

/*
 * Builds the quick menu bar from five shortcut entries and opens the matching screen when a tile
 * is tapped. Each entry's position is read from a retailer configuration key. The entries are
 * sorted by that position, entries at position 0 are dropped, and the rest become tiles in sorted
 * order. A tap first clears the product manager's products and refine options. It then switches on
 * the tapped item's MenuEnum tag to pick the target activity and any extras it needs.
 */
package com.altario.CircularLibrary.s2g.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.common.fragments.BaseMenuFragment;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.s2g.activities.Cart;
import com.altario.CircularLibrary.s2g.activities.CategoriesBrowse;
import com.altario.CircularLibrary.s2g.activities.Lists;
import com.altario.CircularLibrary.s2g.activities.OrderListing;
import com.altario.CircularLibrary.s2g.activities.ProductListing;
import com.altario.CircularLibrary.s2g.activities.ProductSearch;
import com.altario.CircularLibrary.s2g.activities.UserDefined;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.s2g.business.CategoryManager;
import com.altario.CircularLibrary.s2g.business.ProductManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;

/**
 * Quick menu offering shortcuts to the main shopping sections of the
 * application.
 */
public class S2GQuickMenuFragment extends BaseMenuFragment implements View.OnClickListener
{

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4. app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android. os.Bundle)
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Generate quick menu and add item to the bar.
		LinearLayout quickMenuLayout = (LinearLayout) inflater.inflate(R.layout.p2g_quick_menu, container, false);
		// The same params object is shared by every tile: full width, with the height taken from
		// the nav_bar_height integer resource.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, res.getInteger(R.integer.nav_bar_height));

		// This must run before sorting, because it replaces menuItemsList with a new list. For
		// example, configured positions 3, 1, 2 are then ordered 1, 2, 3 before the tiles are
		// added.
		createItemList();
		sortMenuItemsByPosition(menuItemsList);
		// iterate through the menu items
		int color;
		for (GenericMenuItem menuItem : menuItemsList) {
			// Items at position 0 are not shown
			if (menuItem.getPosition() != 0) {
				// Every tile gets the same black color.
				color = res.getColor(R.color.black);

				View menuView = createMenuRowViewFromItem(menuItem, inflater, color);
				menuView.setOnClickListener(this);
				quickMenuLayout.addView(menuView, params);
				// Each shown tile is also kept in tileViewsList, so only tiles with a non-zero
				// position end up there.
				tileViewsList.add(menuView);
			}
		}
		return quickMenuLayout;
	}

	/**
	 * Creates the item list.
	 */
	private void createItemList()
	{
		// A new list is made on each call, so a repeated onCreateView does not add the entries
		// twice.
		menuItemsList = new ArrayList<GenericMenuItem>();
		GenericMenuItem menuItem;

		// Add past purchases
		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("Home_S2G_Past_Position"), getString(R.string.panelView_pastPurchases_text), R.drawable.brandable_icon_quickmenu_past_purchases, MenuEnum.PAST_PURCHASES);
		// Each entry pairs a configuration value for its position with a label, an icon and a
		// MenuEnum tag. The tag later picks the destination in onClick.
		menuItemsList.add(menuItem);

		// Add browse specials
		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("Home_S2G_Specials_Position"), getString(R.string.panelView_browseSpecials_text), R.drawable.brandable_icon_quickmenu_browse_specials, MenuEnum.BROWSE_SPECIALS);
		menuItemsList.add(menuItem);

		// Add browse categories
		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("Home_S2G_Categories_Position"), getString(R.string.panelView_browseCategories_text), R.drawable.brandable_icon_quickmenu_browse_categories, MenuEnum.BROWSE_CATEGORIES);
		menuItemsList.add(menuItem);

		// Add Search
		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("Home_S2G_Search_Position"), getString(R.string.mcSearchController_searchBar_placeholder), R.drawable.brandable_icon_quickmenu_search_product, MenuEnum.SEARCH);
		menuItemsList.add(menuItem);

		// Add Lists
		menuItem = mapMenuEntry(configurationManager.getRetailerConfigValueForKey("Home_S2G_Lists_Position"), getString(R.string.panelView_myLists_text), R.drawable.brandable_icon_quickmenu_my_lists, MenuEnum.MY_LISTS);
		menuItemsList.add(menuItem);

	}

	@Override
	public void onClick(View v)
	{
		// Only views with the menu row id are handled. Their tag must be a GenericMenuItem, or the
		// cast below throws ClassCastException.
		if (v.getId() == R.id.slide_menu_row_layout)
		{
			MenuEnum menuTag = ((GenericMenuItem)v.getTag()).getTag();
			// Clear products and stuff when navigate between activities
			ProductManager.getInstance().clearProductsAndRefineOptions();
			// A fresh Bundle is made in each case that sends extras, so no extras carry over
			// between taps.
			Bundle bundle;
			switch (menuTag)
			{
				case MAIN_MENU :
				{
					// Before going to Featured, the tap is logged to analytics and the cart
					// summary timer is stopped.
					GAUtils.trackEvent("mComm Home Navigation", "Home Page", "Warning Continue Yes", -1L);
					CartManager.getInstance().stopGetCartSummaryTimer();
					ActivityUtil.navigate(baseActivity, Featured.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
					break;
				}
				case CART :
					bundle = new Bundle();
					// The start-mode extra tells Cart that it was opened from the menu.
					bundle.putString("ActivityStartMode", "FromSlideMenu");
					ActivityUtil.navigate(baseActivity, Cart.class, true, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break ;
				case BROWSE_SPECIALS :
					bundle = new Bundle();
					// Specials and categories both open CategoriesBrowse, and the ActivityContent
					// extra picks which one it shows.
					bundle.putString("ActivityContent", "CategoriesSpecials");
					ActivityUtil.navigate(baseActivity, CategoriesBrowse.class, true, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case MY_LISTS:
					ActivityUtil.navigate(baseActivity, Lists.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case BROWSE_CATEGORIES:
					bundle = new Bundle();
					bundle.putString("ActivityContent", "Categories");
					ActivityUtil.navigate(baseActivity, CategoriesBrowse.class, true, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case CANT_FIND_IT:
					ActivityUtil.navigate(baseActivity, UserDefined.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case PAST_PURCHASES:
					// The current category is reset to an empty Category, so the listing shows no
					// earlier category. The listing URL comes from shared preferences.
					CategoryManager.getInstance().setCurrentCategory(new Category());
					bundle = new Bundle();
					bundle.putString("Url", DataUtils.getUrlFromSharedPreferences("list.past-purchases"));
					bundle.putString("ActivityContent", "PastPurchases");
					ActivityUtil.navigate(baseActivity, ProductListing.class, true, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case ORDERS:
					ActivityUtil.navigate(baseActivity, OrderListing.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				case SEARCH:
					ActivityUtil.navigate(baseActivity, ProductSearch.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
					break;
				// Any other tag does nothing, though the product state has already been cleared
				// above.
				default:
					break;
			}
		}

	}

}

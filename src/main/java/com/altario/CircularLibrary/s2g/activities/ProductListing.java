/*
 * Shows a product list for one of several sources, chosen by the "ActivityContent" intent extra:
 * category, specials, search, my lists, past purchases or ad landing page. Products are fetched in
 * pages of ten through ProductManager.getProductsFromService. Each result comes back as a
 * broadcast, which the receivers send to handleProductsReadyResponse or
 * handleProductsErrorResponse, and those read the fetched list back from ProductManager. Scrolling
 * near the end requests the next page, and the refine panel rebuilds the request URL from the
 * filter options and sort item checked in ProductManager. Row buttons add, change, remove or
 * resize products, editing CartManager's cart map locally before each cart service call.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.s2g.business.CategoryManager;
import com.altario.CircularLibrary.s2g.business.ProductManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.s2g.gui.adapters.FilterExpandableListAdapter;
import com.altario.CircularLibrary.s2g.gui.adapters.ProductListArrayAdapter;
import com.altario.CircularLibrary.s2g.gui.adapters.SizesArrayAdapter;
import com.altario.CircularLibrary.s2g.gui.adapters.SortListAdapter;
import com.altario.CircularLibrary.s2g.gui.delegates.ProductListingRowDelegate;
import com.altario.CircularLibrary.s2g.gui.misc.ProductListViewHolder;
import com.altario.CircularLibrary.s2g.gui.misc.ResizeButtonAnimation;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the row delegate for the product adapter, which calls buttonClicked and rowClicked.
 * Fields such as productsList, adView, adPage, navBarLayout and the two broadcast receivers are
 * not declared here, so they are inherited from S2GSlideMain.
 */
public class ProductListing extends S2GSlideMain implements ProductListingRowDelegate
{
	/**
	 * Created in showProducts only when a non-empty list is shown, so it stays null until then;
	 * onResume and the sizes dialog use it as it stands.
	 */
	private ProductListArrayAdapter productsAdapter;
	/**
	 * List position passed to setSelectionFromTop in showProducts. It is reset to 0 when refine is
	 * applied or cleared and set from the scroll position when the next page is requested.
	 */
	private int index;
	/**
	 * The list currently shown, read from ProductManager (getProducts or
	 * getProductsFromLandingPage, by fromAdLandingPage). Row handlers index into it by adapter
	 * position, and the sizes dialog replaces entries in place.
	 */
	private ArrayList<Product> products;

	/* TextView that displays a message in case server doesn't return any product */
	private TextView noContentLabel;

	/* Layout that holds the ad view */
	private LinearLayout adLayout;

	/* Intent Filter for broadcast receiver that handles the cart ready response */
	private IntentFilter backgroundCartProductsReadyFilter;

	/**
	 * Filters for the products-ready and products-error broadcasts, built once in
	 * registerBroadcastReceivers and reused on each later registration.
	 */
	private IntentFilter productsReadyFilter;
	private IntentFilter productsErrorFilter;

	/* True if the products list is now updated from server */
	private boolean updateListInProgress;

	/* True if the view is opened from ad landing page */
	private boolean fromAdLandingPage;

	/* Text shown when no filters are available */
	private TextView noFiltersText;

	/* Progress bar at the bottom of the list */
	private View loadingMoreFooter;

	/**
	 * Buttons of the refine panel: the filter and sort tabs switch the visible list, clear drops
	 * all refine options, and apply refetches with them.
	 */
	private Button refineFilterButton, refineSortButton, refineClearButton, refineApplyButton;
	/* Filter and Sort list views */
	private ExpandableListView filterList;
	private ListView sortList;
	private LinearLayout refineButton, refineView, layoutBellowRefine;
	/**
	 * Touchable views under the refine panel, captured when the panel opens. Apply and clear
	 * re-enable this same list, so they expect the panel to have been opened first.
	 */
	private ArrayList<View> viewsBellowRefine;

	/**
	 * Both refine adapters are rebuilt after each full products response from ProductManager's
	 * current facets and sort links. For search they are built in onCreate from data already
	 * loaded.
	 */
	private FilterExpandableListAdapter filterListAdapter;
	private SortListAdapter sortListAdapter;

	/**
	 * Number of products already requested beyond the first page, sent as the skip parameter. It
	 * grows by 10 per page in onScroll, matching take=10, and is reset to 0 when refine is applied
	 * or cleared.
	 */
	private int skip;
	/**
	 * True only after apply. It decides whether a successful response highlights the refine button
	 * and which fallback text an error dialog shows.
	 */
	private boolean productsFromRefine;

	/**
	 * Last URL passed to getProducts; both Retry buttons of the error dialogs resend exactly this
	 * request.
	 */
	private String getProductsURL = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(this);
		// productsList is inherited; it must be looked up before the footer is added to it below.
		productsList = (ListView) findViewById(R.id.browse_products_list);

		// The title container gets left and right margins equal to the refine button width plus
		// refine_margin. For example, a width of 60 and a margin of 10 reserve 70 on each side, so
		// the title stays symmetric and clear of the button.
		refineButton = (LinearLayout) findViewById(R.id.title_bar_refine_layout);
		refineButton.setVisibility(View.VISIBLE);
		RelativeLayout titleContainer = (RelativeLayout) findViewById(R.id.title_bar_title_container);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
		params.setMargins(refineButton.getLayoutParams().width + getResources().getInteger(R.integer.refine_margin),
				0, refineButton.getLayoutParams().width + getResources().getInteger(R.integer.refine_margin), 0);
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		titleContainer.setLayoutParams(params);

		// The footer is inflated without attaching and then added to the list. Because it counts
		// as a list item, onScroll subtracts one from totalItemCount, and it removes the footer
		// once every product is loaded.
		loadingMoreFooter = inflater.inflate(R.layout.s2g_products_loading_footer, productsList, false);
		productsList.addFooterView(loadingMoreFooter);

		noContentLabel = (TextView) findViewById(R.id.product_listing_no_content_label);

		TextView browseBarLevelName = (TextView) findViewById(R.id.title_bar_title_text);

		refineButton = (LinearLayout) findViewById(R.id.title_bar_refine_layout);
		refineButton.setVisibility(View.VISIBLE);
		refineButton.setOnClickListener(this);

		layoutBellowRefine = (LinearLayout) findViewById(R.id.browse_products_screen_bellow_refine);
		refineView = (LinearLayout) findViewById(R.id.browse_products_refine_view);
		refineFilterButton = (Button) findViewById(R.id.browse_products_refine_view_filter_btn);
		refineFilterButton.setOnClickListener(this);
		refineSortButton = (Button) findViewById(R.id.browse_products_refine_view_sort_btn);
		refineSortButton.setOnClickListener(this);
		refineClearButton = (Button) findViewById(R.id.browse_products_refine_view_clear_btn);
		refineClearButton.setOnClickListener(this);
		refineApplyButton = (Button) findViewById(R.id.browse_products_refine_view_apply_btn);
		refineApplyButton.setOnClickListener(this);
		noFiltersText = (TextView) findViewById(R.id.browse_products_refine_view_no_filters);
		filterList = (ExpandableListView) findViewById(R.id.browse_products_refine_view_filter_list);
		sortList = (ListView) findViewById(R.id.browse_products_refine_view_sort_list);

		// The inherited ad view goes into this screen's ad layout; the ad landing branch below
		// hides that layout again.
		adLayout = (LinearLayout) findViewById(R.id.browse_products_ad_layout);
		adLayout.addView(adView);
		StringBuilder url = new StringBuilder();

		// The intent must carry extras with an ActivityContent value, because this chain and the
		// rest of the class call equals on it directly. Each branch sets the title text and the ad
		// page number for its source.
		if (getIntent().getExtras().get("ActivityContent")
				.equals("ProductsFromCategory"))
		{
			if (CategoryManager.getInstance().getCurrentCategory() != null)
			{
				browseBarLevelName.setText(CategoryManager.getInstance().getCurrentCategory().getCategoryName());
			}
			adPage = AdConstants.BROWSE_CATEGORIES_AD_PAGE_NUMBER;
		}
		else if (getIntent().getExtras().get("ActivityContent")
				.equals("ProductsFromCategorySpecials"))
		{
			if (CategoryManager.getInstance().getCurrentCategory() != null)
			{
				browseBarLevelName.setText(CategoryManager.getInstance().getCurrentCategory().getCategoryName());
			}
			adPage = AdConstants.BROWSE_SPECIALS_AD_PAGE_NUMBER;
		}
		else if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch"))
		{
			browseBarLevelName.setText(this.getResources().getString(R.string.mcSearchController_searchBar_placeholder));
			adPage = 11;
		}
		else if (getIntent().getExtras().get("ActivityContent").equals("MyLists"))
		{
			browseBarLevelName.setText((String) getIntent().getExtras().get(
					"MyListName"));
			adPage = AdConstants.LISTS_AD_PAGE_NUMBER;
		}
		else if (getIntent().getExtras().get("ActivityContent")
				.equals("PastPurchases"))
		{
			browseBarLevelName.setText(getResources().getString(R.string.panelView_pastPurchases_text));
			adPage = AdConstants.PAST_PURCHASES_AD_PAGE_NUMBER;
		}
		else if (getIntent().getExtras().get("ActivityContent")
				.equals("ProductsFromAdLanding"))
		{
			// The ad landing source has no ad strip. Its flag also makes requests and reads use
			// ProductManager's separate landing-page product list.
			browseBarLevelName.setText(getResources().getString(R.string.mcNavigation_adLanding_title));
			adLayout.setVisibility(View.GONE);
			fromAdLandingPage = true;
		}

		// Search results are already held by ProductManager when this screen opens, so no request
		// is made. The list and refine adapters are built straight from that data, and if there
		// are no products nothing is shown.
		if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch"))
		{
			products = ProductManager.getInstance().getProducts();

			if (products != null)
			{
				productsList.setVisibility(View.VISIBLE);
				noContentLabel.setVisibility(View.GONE);

				filterListAdapter = new FilterExpandableListAdapter(this, ProductManager.getInstance().getFacets(),
						this);
				sortListAdapter = new SortListAdapter(this, R.layout.s2g_refine_child_row, ProductManager
						.getInstance().getSortLinks());

				showProducts (products);
			}
		}
		else
		{
			// Every other source clears its stored list first, so products from an earlier screen
			// are not shown, then requests the first page.
			if (fromAdLandingPage)
			{
				ProductManager.getInstance().clearProductsFromAdLandingPage();
			}
			else
			{
				ProductManager.getInstance().clearProductsList();
			}

			// Adds take=10 after "?" or "&", depending on whether the base URL already has a
			// query. For example, "/products" becomes "/products?take=10" and "/products?cat=5"
			// becomes "/products?cat=5&take=10".
			url.append((String) getIntent().getExtras().get("Url"));
			if (url.toString().contains("?"))
			{
				url.append ("&take=");
			}
			else
			{
				url.append ("?take=");
			}
			url.append(10);

			productsFromRefine = false;
			// Receivers are registered before the request so its broadcast is caught. The URL is
			// saved for the Retry buttons.
			registerBroadcastReceivers();
			ActivityUtil.showProgressDialog(this);
			getProductsURL = url.toString();
			getProducts(url.toString());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Recomputed from the intent each time the screen resumes, because requests and product
		// reads depend on it.
		fromAdLandingPage = getIntent().getExtras().get("ActivityContent")
				.equals("ProductsFromAdLanding");

		registerBroadcastReceivers();
		registerAddUpdateDeleteReceivers();

		trackPageLoadEvent();

		// Sign-in is a one-shot flag: when it is set, the progress dialog is shown and the flag is
		// cleared so later resumes skip this.
		if (ServicesApiEntryManager.getInstance().isSignIn())
		{
			ActivityUtil.showProgressDialog(this);
			ServicesApiEntryManager.getInstance().setSignIn(false);
		}

		// Rereads the stored list and syncs quantities with the current cart. The adapter is
		// refreshed only if a list has already been shown.
		if (fromAdLandingPage)
		{
			products = ProductManager.getInstance().getProductsFromLandingPage();
		}
		else
		{
			products = ProductManager.getInstance().getProducts();
		}
		if (products != null)
		{
			ProductManager.getInstance().synchronizeProductsWithCart(products);

			if (productsAdapter != null)
			{
				productsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onPause ()
	{
		super.onPause();
		// Only the add/update/delete receivers registered in onResume are released here.
		unregisterAddUpdateDeleteReceivers();
	}

	@Override
	public void onClick(View view)
	{
		// The superclass handles its shared views first; then the clicked view is matched against
		// the refine controls.
		super.onClick(view);

		// Opening refine blocks the ad area, the list and the nav bar, and disables every
		// touchable under the refine panel. Those views are kept in viewsBellowRefine so apply and
		// clear can enable them again.
		if (view == refineButton)
		{
			setEnableStateForViews(false);
			viewsBellowRefine = layoutBellowRefine.getTouchables();
			for (View tempView : viewsBellowRefine)
			{
				tempView.setEnabled(false);
			}
			// Facets that already have checked options are opened by matching each checked-items
			// key to a facet name, ignoring case. For example, key "brand" and facet "Brand" at
			// position 2 expand group 2.
			if (filterListAdapter != null)
			{
				if (filterListAdapter.getGroupCount() > 0)
				{
					filterList.setAdapter(filterListAdapter);
					if (ProductManager.getInstance().getFilterCheckedItems() != null)
					{
						for (String key : ProductManager.getInstance().getFilterCheckedItems().keySet())
						{
							for (Facet facet : ProductManager.getInstance().getFacets())
							{
								if (facet.getName().equalsIgnoreCase(key))
								{
									filterList.expandGroup(ProductManager.getInstance().getFacets().indexOf(facet));
								}
							}
						}
					}
				}
				else
					if (sortList.getVisibility() != View.VISIBLE)
					{
						filterList.setVisibility(View.GONE);
						noFiltersText.setVisibility(View.VISIBLE);
					}
			}
			sortList.setAdapter(sortListAdapter);
			refineView.setVisibility(View.VISIBLE);
		}
		else
			if (view == refineFilterButton)
			{
				refineFilterButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.generic_refine_filter_selector));
				refineFilterButton.setTextColor(Color.WHITE);
				refineSortButton.setTextColor(getResources().getColor(
						R.color.branded_TopNavigation_backgroundColor));
				refineSortButton.setEnabled(true);
				refineFilterButton.setEnabled(false);
				sortList.setVisibility(View.GONE);

				if (filterListAdapter != null && filterListAdapter.getGroupCount() > 0)
				{
					filterList.setVisibility(View.VISIBLE);
				}
				else
				{
					noFiltersText.setVisibility(View.VISIBLE);
				}
			}
			else
				if (view == refineSortButton)
				{
					refineSortButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.generic_refine_sort_selector));
					refineSortButton.setEnabled(false);
					refineFilterButton.setEnabled(true);
					refineSortButton.setTextColor(Color.WHITE);
					refineFilterButton.setTextColor(getResources().getColor(
							R.color.branded_TopNavigation_backgroundColor));
					filterList.setVisibility(View.GONE);
					noFiltersText.setVisibility(View.GONE);
					sortList.setVisibility(View.VISIBLE);
				}
				else
					if (view == refineApplyButton)
					{
						setEnableStateForViews(true);
						for (View tempView : viewsBellowRefine)
						{
							tempView.setEnabled(true);
						}
						refineView.setVisibility(View.GONE);

						index = 0;
						skip = 0;

						ActivityUtil.showProgressDialog(this);
						StringBuilder url = new StringBuilder((String) getIntent().getExtras().get(
								"Url"));

						// When options are checked and the base URL already contains "Filter=",
						// they are added to that value after an encoded "|". Otherwise a new
						// filter parameter starts with "?" or "&".
						if ((ProductManager.getInstance().getFilterCheckedItems() != null)
								&& !(ProductManager.getInstance().getFilterCheckedItems().isEmpty()))
						{
							if (url.toString().contains("Filter="))
							{
								url.append(DataUtils.toUTF8EncodedString("|"));
							}
							else
								if (url.toString().contains("?"))
								{
									url.append("&filter=");
								}
								else
								{
									url.append("?filter=");
								}
							ArrayList<FacetOption> facetOptions = new ArrayList<FacetOption>(
									ProductManager.getInstance().getFilterCheckedItems().values());
							// Options are joined with an encoded "|" after every option except the
							// last, found by its list index. For example, A, B and C give "A|B|C"
							// with the separators encoded.
							for (FacetOption option : facetOptions)
							{
								if (facetOptions.indexOf(option) != facetOptions.size() - 1)
								{
									url.append(option.getFilterQueryPart())
											.append(DataUtils.toUTF8EncodedString("|"));
								}
								else
								{
									url.append(option.getFilterQueryPart());
								}
								// For past purchases, each checked option's query part is tracked
								// as a page path in place of the {days} token.
								if (getIntent().getExtras().get("ActivityContent")
										.equals("PastPurchases"))
								{
									GAUtils.trackPage(("/mcom/PastPurchases/{days}")
											.replace("{days}", option.getFilterQueryPart()));
								}
							}
						}
						// The sort parameter follows the filter, and take=10 always comes last. No
						// skip is sent, so the refined list starts at the first product.
						if (ProductManager.getInstance().getSortCheckedItem() != null)
						{
							if (url.toString().contains("?"))
							{
								url.append("&sort=");
							}
							else
							{
								url.append("?sort=");
							}

							url.append(ProductManager.getInstance().getSortCheckedItem().getSortQueryPart());
							if (getIntent().getExtras().get("ActivityContent")
									.equals("PastPurchases"))
							{
								GAUtils.trackPage(("/mcom/PastPurchases/list/{sort term}/").replace(
										"{sort term}",
										ProductManager.getInstance().getSortCheckedItem().getSortQueryPart()));
							}
						}

						if (url.toString().contains("?"))
						{
							url.append("&take=");
						}
						else
						{
							url.append("?take=");
						}
						url.append(10);

						// Marks refine as in process in ProductManager. productsFromRefine makes
						// the response highlight the refine button when a filter or sort is set.
						ProductManager.getInstance().setRefineInProcess(true); 
						productsFromRefine = true;
						getProductsURL = url.toString();
						getProducts(url.toString());

					}
					else
						if (view == refineClearButton)
						{
							setEnableStateForViews(true);
							for (View tempView : viewsBellowRefine)
							{
								tempView.setEnabled(true);
							}
							refineView.setVisibility(View.GONE);

							index = 0;
							ProductManager.getInstance().clearRefineOptions();
							skip = 0;

							ActivityUtil.showProgressDialog(this);
							StringBuilder url = new StringBuilder((String) getIntent().getExtras().get(
									"Url"));

							if (url.toString().contains("?"))
							{
								url.append("&take=");
							}
							else
							{
								url.append("?take=");
							}
							url.append(10);

							ProductManager.getInstance().setRefineInProcess(true); 
							productsFromRefine = false;
							getProductsURL = url.toString();
							getProducts(url.toString());
						}
	}
	
	@Override
	public void onBackPressed()
	{		
		// Past purchases has its own back handling. When isSliderOpened is true it leaves the
		// screen: it goes to Featured if the Plan2Gro feature is on or Shop2Gro is off, and
		// finishes otherwise. When isSliderOpened is false it scrolls the side-slide layout
		// instead.
		if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases"))
		{
			if (isSliderOpened)
			{
				if (ConfigurationManager.getInstance().isFeatureEnabled("PlatformPlan2GroEnabled") || !ConfigurationManager.getInstance().isFeatureEnabled("PlatformShop2GroEnabled"))
				{
					ActivityUtil.navigate(ProductListing.this, Featured.class, true, R.anim.slide_out_right,	R.anim.slide_in_left, true);
				}
				else
				{
					finish();
				}
			}
			else
			{
				sideSlideLayout.scroll();
			}
		}
		else
		{
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		// Runs after every branch, so the next listing opens without refine options.
		ProductManager.getInstance().clearRefineOptions();
	}

	@Override
	protected void registerBroadcastReceivers()
	{
		// Receivers and filters are created on the first call only and reused. Each call registers
		// them again, and onCreate and onResume both call it.
		if (successBroadcastReceiver == null)
		{
			// One receiver handles both success actions: the background cart refresh and the
			// products-ready notice.
			successBroadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals(BusinessConstants.NTF_CM_BACKGROUND_CART_PRODUCTS_READY))
					{
						handleBackgroundCartProductsResponse();
					}
					else
						if (intent.getAction().equals(BusinessConstants.NTF_PM_PRODUCTS_READY))
						{
							handleProductsReadyResponse();
						}
				}
			};
		}
		
		if (errorBroadcastReceiver == null)
		{
			errorBroadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals(BusinessConstants.NTF_PM_PRODUCTS_ERROR))
					{
						handleProductsErrorResponse(intent);
					}
				}
			};
		}
		
		if (backgroundCartProductsReadyFilter == null)
		{
			backgroundCartProductsReadyFilter = new IntentFilter(
					BusinessConstants.NTF_CM_BACKGROUND_CART_PRODUCTS_READY);
		}
		
		if (productsReadyFilter == null)
		{
			productsReadyFilter = new IntentFilter(BusinessConstants.NTF_PM_PRODUCTS_READY);
		}
		
		if (productsErrorFilter == null)
		{
			productsErrorFilter = new IntentFilter(BusinessConstants.NTF_PM_PRODUCTS_ERROR);
		}
		
		registerReceiver(successBroadcastReceiver, backgroundCartProductsReadyFilter);
		registerReceiver(successBroadcastReceiver, productsReadyFilter);
		registerReceiver(errorBroadcastReceiver, productsErrorFilter);
	}

	@Override
	protected int getLayoutResourceId()
	{
		// Layout resource for this screen, returned through the superclass hook.
		return R.layout.s2g_products_listing;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// The footer is removed once the rows, not counting the footer, equal the current
		// category's product count. For example, with 25 products, 26 items minus 1 gives 25.
		if (totalItemCount - 1 == CategoryManager.getInstance().getCurrentCategory().getProductCount())
		{
			productsList.removeFooterView(loadingMoreFooter);
		}

		// The next page is requested when the last visible item reaches the row just before the
		// final item. For example, with 10 rows plus the footer (11 items), first 3 and 7 visible
		// give 10 == 11 - 1. updateListInProgress allows only one page request at a time.
		if (visibleItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount - 1
				&& !updateListInProgress)
		{
			// Pages are requested only while skip is below the product count minus 10. With 25
			// products, skip goes from 0 to 10 and from 10 to 20, then stops because 20 is not
			// below 15, so the requests cover products 0-9, 10-19 and 20-29.
			if (skip < CategoryManager.getInstance().getCurrentCategory().getProductCount()
					- 10)
			{
				index = firstVisibleItem - visibleItemCount;
				skip += 10;

				// Rebuilds the same filter, sort and take URL as apply, using the refine state
				// still held in ProductManager, then adds the new skip.
				StringBuilder url = new StringBuilder((String) getIntent().getExtras().get(
						"Url"));

				if ((ProductManager.getInstance().getFilterCheckedItems() != null)
						&& !(ProductManager.getInstance().getFilterCheckedItems().isEmpty()))
				{
					if (url.toString().contains("Filter="))
					{
						url.append(DataUtils.toUTF8EncodedString("|"));
					}
					else
						if (url.toString().contains("?"))
						{
							url.append("&filter=");
						}
						else
						{
							url.append("?filter=");
						}

					ArrayList<FacetOption> facetOptions = new ArrayList<FacetOption>(ProductManager.getInstance()
							.getFilterCheckedItems().values());
					for (FacetOption option : facetOptions)
					{
						if (facetOptions.indexOf(option) != facetOptions.size() - 1)
						{
							url.append(option.getFilterQueryPart()).append(
									DataUtils.toUTF8EncodedString("|"));
						}
						else
						{
							url.append(option.getFilterQueryPart());
						}
					}
				}
				if (ProductManager.getInstance().getSortCheckedItem() != null)
				{
					if (url.toString().contains("?"))
					{
						url.append("&sort=");
					}
					else
					{
						url.append("?sort=");
					}

					url.append(ProductManager.getInstance().getSortCheckedItem().getSortQueryPart());
				}

				if (url.toString().contains("?"))
				{
					url.append("&take=");
				}
				else
				{
					url.append("?take=");
				}
				url.append(10);
				url.append("&skip=" + skip);

				// Set before the request so handleProductsReadyResponse only refreshes the
				// existing adapter instead of rebuilding the screen. handleProductsErrorResponse
				// clears it again.
				updateListInProgress = true;
				
				getProductsURL = url.toString();
				getProducts(url.toString());
			}
		}

	}

	@Override
	public void buttonClicked(View button, final ProductListViewHolder viewHolder, String category, final int position)
	{
		// Adding to the cart sets quantity 1 on the row right away and saves the product's current
		// links under its item key. Removal later restores those links from that map.
		if (button.getId() == R.id.browse_product_row_add_to_cart_button)
		{
			trackAddToCartEvent(products.get(position));

			/* mark product as being added to cart */
			products.get(position).setAddingToCart(true);
			/* toggle Add to cart button and progress bar visibility */
			viewHolder.productAddUpdateBtnProgress.setVisibility(View.VISIBLE);
			navBarCartBtnProgress.setVisibility(View.VISIBLE);
			CartManager.getInstance().setCartSummaryInProgress(true);
			/* add product to cart call start */
			ProductManager.getInstance().getProductsAddedToCart()
					.put(products.get(position).getItemKey(), products.get(position).getLinks());
			products.get(position).setQuantity(1);
			viewHolder.productQuantityBtn.setText(Integer.toString(1));
			// Unless a size update is in process, the product is added locally to the cart map
			// under its category, which is grouped by category. A new list is created when the
			// category has none yet.
			if (!CartManager.getInstance().isUpdateSizeInProcess())
			{
				if (CartManager.getInstance().getCart().getCartProductsMap()
						.containsKey(products.get(position).getCategory()))
				{
					List<Product> products = CartManager.getInstance().getCart().getCartProductsMap()
							.get(this.products.get(position).getCategory());
					products.add(this.products.get(position));
				}
				else
				{
					List<Product> products = new ArrayList<Product>();
					products.add(this.products.get(position));
					CartManager.getInstance().getCart().getCartProductsMap()
							.put(this.products.get(position).getCategory(), products);
				}
			}
			// The action counter is incremented before each cart service call: add, delete, and an
			// update that follows one already started.
			CartManager.getInstance().setProductActionCallsCounter(
					CartManager.getInstance().getProductActionCallsCounter() + 1);
			CartManager.getInstance().addProductToCart(
					new Object[] { DataUtils.getUrlFromSharedPreferences("cart"),
							products.get(position), 1 });
		}
		else
			if (button.getId() == R.id.browse_product_row_plus_button)
			{
				/*
				 * Track increase quantity call event
				 */
				GAUtils.trackEvent("Shopping Cart",
						"Increase Quantity", products.get(position).getSku(), -1L);

				// Plus raises the quantity locally and disables the button at max_quantity,
				// showing it with wash_alpha.
				navBarCartBtnProgress.setVisibility(View.VISIBLE);
				CartManager.getInstance().setCartSummaryInProgress(true);
				/* update product quantity */
				products.get(position).setQuantity(products.get(position).getQuantity() + 1);
				viewHolder.productQuantityBtn.setText(Integer.toString(products.get(position).getQuantity()));
				if (products.get(position).getQuantity() == getResources().getInteger(R.integer.max_quantity))
				{
					viewHolder.productPlusBtn.setEnabled(false);
					viewHolder.productPlusBtn.getBackground().setAlpha(
							getResources().getInteger(R.integer.wash_alpha));
				}
				// The timer task sets the locally-updating flag when it starts a call. If another
				// tap finds the flag set, the flag is cleared and the counter incremented for the
				// next call.
				if (products.get(position).isLocallyUpdating())
				{
					/* update product quantity call in progress */
					products.get(position).setLocallyUpdating(false);
					CartManager.getInstance().setProductActionCallsCounter(
							CartManager.getInstance().getProductActionCallsCounter() + 1);
				}

				// Debounce: each tap cancels the row's timer and schedules a new update 500 ms
				// later, so quick taps send one updateProduct with the final quantity. For
				// example, three taps from 1 inside 500 ms send one call with 4. The call runs on
				// the Timer's thread.
				viewHolder.timer.cancel();
				viewHolder.timer.purge();

				viewHolder.timer = new Timer();
				viewHolder.timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						/* update product quantity call start */
						products.get(position).setLocallyUpdating(true);
						CartManager.getInstance().updateProduct(
								new Object[] { products.get(position).getLinks().get("self"),
										products.get(position), products.get(position).getQuantity() });
					}
				}, 500L);
				/* end of timer for updating product quantity */
			}
			else
				if (button.getId() == R.id.browse_product_row_minus_button)
				{

					navBarCartBtnProgress.setVisibility(View.VISIBLE);
					CartManager.getInstance().setCartSummaryInProgress(true);
					// Minus has three cases. Above 2 it lowers the quantity with the same debounce
					// as plus. At exactly 2 it drops to 1 and updates at once. At 1 it animates
					// the row back to the add button and deletes the product. A quantity of 0 only
					// shows the cart progress indicator.
					if (products.get(position).getQuantity() > 2)
					{
						/*
						 * Track decrease quantity call event
						 */
						GAUtils.trackEvent("Shopping Cart",
								"Decrease Quantity", products.get(position).getSku(), -1L);
						/* update product quantity */
						products.get(position).setQuantity(products.get(position).getQuantity() - 1);
						viewHolder.productQuantityBtn.setText(Integer.toString(products.get(position).getQuantity()));
						// Going below max_quantity re-enables plus and restores its full alpha.
						if (products.get(position).getQuantity() < getResources().getInteger(R.integer.max_quantity))
						{
							viewHolder.productPlusBtn.setEnabled(true);
							viewHolder.productPlusBtn.getBackground().setAlpha(
									getResources().getInteger(R.integer.max_alpha));
						}

						if (products.get(position).isLocallyUpdating())
						{
							/* update product quantity call in progress */
							products.get(position).setLocallyUpdating(false);
							CartManager.getInstance().setProductActionCallsCounter(
									CartManager.getInstance().getProductActionCallsCounter() + 1);
						}

						viewHolder.timer.cancel();
						viewHolder.timer.purge();

						viewHolder.timer = new Timer();
						viewHolder.timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								/* update product quantity call start */
								products.get(position).setLocallyUpdating(true);
								CartManager.getInstance().updateProduct(
										new Object[] { products.get(position).getLinks().get("self"),
												products.get(position), products.get(position).getQuantity() });
							}
						}, 500L);
						/* end of timer for updating product quantity */
					}
					else
						if (products.get(position).getQuantity() == 2)
						{
							/*
							 * Track decrease quantity call event
							 */
							GAUtils.trackEvent("Shopping Cart",
									"Decrease Quantity", products.get(position).getSku(),
									-1L);
							/* update product quantity */
							products.get(position).setQuantity(products.get(position).getQuantity() - 1);
							viewHolder.productQuantityBtn.setText(Integer
									.toString(products.get(position).getQuantity()));

							// A pending debounced update is cancelled, and the update to 1 is sent
							// immediately without a timer. The counter is incremented only if a
							// call had already started; otherwise the flag is set.
							viewHolder.timer.cancel();
							viewHolder.timer.purge();

							if (products.get(position).isLocallyUpdating())
							{
								/* update product quantity call in progress */
								CartManager.getInstance().setProductActionCallsCounter(
										CartManager.getInstance().getProductActionCallsCounter() + 1);
							}
							else
							{
								products.get(position).setLocallyUpdating(true);
							}

							/* update product quantity call start */
							CartManager.getInstance().updateProduct(
									new Object[] { products.get(position).getLinks().get("self"),
											products.get(position), products.get(position).getQuantity() });
						}
						else if (products.get(position).getQuantity() == 1)
						{
							/**
							 * Track remove item from cart
							 */
							GAUtils.trackEvent("Shopping Cart",
									"Remove Item", products.get(position).getSku(), -1L);

							// All three row buttons stay disabled for the 500 ms resize animation
							// and are enabled again when it ends.
							viewHolder.productAddToCartBtn.setEnabled(false);
							viewHolder.productMinusBtn.setEnabled(false);
							viewHolder.productPlusBtn.setEnabled(false);

							ResizeButtonAnimation animation = new ResizeButtonAnimation(viewHolder.productAddToCartBtn,
									DataUtils.getApplicationContext().getResources()
											.getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width));
							animation.setDuration(500);
							animation.setAnimationListener(new Animation.AnimationListener()
							{

								@Override
								public void onAnimationStart(Animation animation)
								{
								}

								@Override
								public void onAnimationRepeat(Animation animation)
								{
								}

								@Override
								public void onAnimationEnd(Animation animation)
								{
									// When the animation ends, the quantity becomes 0 and every
									// entry with this item key is dropped from its category's cart
									// list. This assumes the category key is present in the cart
									// map.
									products.get(position).setQuantity(0);
									viewHolder.productQuantityBtn.setText(Integer.toString(0));

									for (int i = 0; i < CartManager.getInstance().getCart().getCartProductsMap()
											.get(products.get(position).getCategory()).size(); i++)
									{
										if (CartManager.getInstance().getCart().getCartProductsMap()
												.get(products.get(position).getCategory()).get(i).getItemKey()
												.equals(products.get(position).getItemKey()))
										{
											CartManager.getInstance().getCart().getCartProductsMap()
													.get(products.get(position).getCategory()).remove(i);
										}
									}
									/* delete product from cart call start */
									CartManager.getInstance().setProductActionCallsCounter(
											CartManager.getInstance().getProductActionCallsCounter() + 1);

									CartManager.getInstance().deleteProduct(
											new Object[] { products.get(position).getLinks()
													.get("self"), products.get(position) });

									// Restores the links saved when the product was added, so the
									// row can be added again later.
									if (ProductManager.getInstance().getProductsAddedToCart()
											.containsKey(products.get(position).getItemKey()))
									{
										products.get(position).setLinks(
												(HashMap<String, String>) ProductManager.getInstance()
														.getProductsAddedToCart()
														.get(products.get(position).getItemKey()));
									}
									
									viewHolder.productAddToCartBtn.setEnabled(true);
									viewHolder.productMinusBtn.setEnabled(true);
									viewHolder.productPlusBtn.setEnabled(true);
								}
							});

							viewHolder.productAddToCartBtn.startAnimation(animation);
						}
			}
			else
				if (button.getId() == R.id.browse_product_row_sizes_button)
				{
					// Size names are sorted as strings, so "10" comes before "9". The adapter gets
					// the sizes map and the product's current size.
					ArrayList<String> sortedSizesArray = new ArrayList<String>(products.get(position).getSizes()
							.keySet());
					Collections.sort(sortedSizesArray);

					final SizesArrayAdapter adapter = new SizesArrayAdapter(this, R.layout.s2g_size_row,
							sortedSizesArray, products.get(position).getSizes(), products.get(position).getSize());

					AlertDialog.Builder sizesDialogBuilder = new AlertDialog.Builder(this);
					sizesDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Looks through all cart categories for a product whose item key
							// matches the chosen size. The break leaves only the inner loop, and
							// found stops any later match in other categories.
							adapter.setSelectedItem(adapter.getSizesArray().get(which));

							boolean found = false;
							List<Product> cartProducts;
							for (String key : CartManager.getInstance().getCart().getCartProductsMap().keySet())
							{
								cartProducts = CartManager.getInstance().getCart().getCartProductsMap().get(key);
								for (Product cartProduct : cartProducts)
								{
									if (!found)
									{
										if (cartProduct.getItemKey().equals(
												products.get(position).getSizes().get(adapter.getSelectedItem())))
										{
											// A match replaces the row with the cart product, so
											// the row shows its cart quantity.
											products.set(position, cartProduct);
											found = true;
										}
									}
									else
									{
										break;
									}
								}
							}

							// With no match, the row gets a copy of the product carrying the
							// chosen size, that size's item key and quantity 0.
							if (!found)
							{
								Product product = new Product(products.get(position));
								product.setSize(adapter.getSelectedItem());
								product.setItemKey(products.get(position).getSizes().get(adapter.getSelectedItem()));
								product.setQuantity(0);
								products.set(position, product);
							}

							productsAdapter.notifyDataSetChanged();

							dialog.dismiss();
						}
					});
					final AlertDialog dialog = sizesDialogBuilder.create();

					dialog.show();
				}
	}

	@Override
	public void rowClicked(int position, String category)
	{
		// The bundle starts from this screen's extras, so keys such as Url carry over. The clicked
		// position is stored, and ActivityContent is changed to the details variant for this
		// source. For example, ProductsFromCategory becomes ProductDetailsById and keeps its
		// GAEventPath.
		Bundle bundle = getIntent().getExtras();
		bundle.putInt("ProductListId", position);
		bundle.putString("Url", getIntent().getExtras().getString(
				"Url"));

		if (getIntent().getExtras().get("ActivityContent")
				.equals("ProductsFromCategory"))
		{
			bundle.putString("GAEventPath", (String) getIntent().getExtras().get(
					"GAEventPath"));
			bundle.putString("ActivityContent", "ProductDetailsById");
		}
		else if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch"))
		{
			bundle.putString("GAEventPath", "/mcom/search/scan");
			bundle.putString("ActivityContent", "ProductDetailsFromSearch");
		}
		else if (getIntent().getExtras().get("ActivityContent")
				.equals("ProductsFromAdLanding"))
		{
			bundle.putString("ActivityContent", "ProductDetailsFromAdLandingPage");
			bundle.putString("ad_origin", getIntent().getExtras().getString(
					"ad_origin"));
		}
		else if (getIntent().getExtras().get("ActivityContent").equals("MyLists"))
		{
			bundle.putString("ActivityContent", "ProductDetailsFromMyLists");
		}
		else if (getIntent().getExtras().get("ActivityContent")
				.equals("ProductsFromCategorySpecials"))
		{
			bundle.putString("GAEventPath", (String) getIntent().getExtras().get(
					"GAEventPath"));
			bundle.putString("ActivityContent", "ProductDetailsFromSpecials");
		}
		else if (getIntent().getExtras().get("ActivityContent")
				.equals("PastPurchases"))
		{
			bundle.putString("ActivityContent", "ProductDetailsFromPastPurchases");
		}
		ActivityUtil.navigate(this, ProductDetailsFragmentActivity.class, false, bundle, R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Populate view with the products list
	 * 
	 * @param products
	 *            Products to display
	 * 
	 */
	private void showProducts(ArrayList<Product> products)
	{
		// A null list leaves the view untouched. An empty list hides the list and shows a message
		// chosen by source.
		if (products != null)
		{
			if (products.isEmpty())
			{
				productsList.setVisibility(View.GONE);
				noContentLabel.setVisibility(View.VISIBLE);

				if (getIntent().getExtras().get("ActivityContent")
						.equals("ProductsFromCategory"))
				{
					noContentLabel.setText(getResources()
							.getString(R.string.message_noItemsInCategory));
				}
				else
					if (getIntent().getExtras().get("ActivityContent")
							.equals("ProductsFromCategorySpecials"))
					{
						noContentLabel.setText(getResources()
								.getString(R.string.message_noSpecials));
					}
					else
						if (getIntent().getExtras().get("ActivityContent")
								.equals("ProductsSearch"))
						{
							// For search, the title bar shows the query followed by the current
							// category's product count in brackets.
							TextView searchBarTotalText = (TextView) findViewById(R.id.title_bar_product_item_total);
							searchBarTotalText.setVisibility(View.VISIBLE);
							searchBarTotalText.setText(ProductManager.getInstance().getQueryString() + "("
									+ CategoryManager.getInstance().getCurrentCategory().getProductCount() + ")");
							noContentLabel.setText(getResources().getString(
									R.string.message_noSearchResults));
						}
						else
							if (getIntent().getExtras().get("ActivityContent")
									.equals("MyLists"))
							{
								noContentLabel.setText(getResources().getString(
										R.string.message_noItemsInCategory));
							}
							else
								if (getIntent().getExtras().get("ActivityContent")
										.equals("PastPurchases"))
								{
									noContentLabel.setText(getResources().getString(
											R.string.message_noPastPurchases));
								}
								else
									if (getIntent().getExtras().get("ActivityContent")
											.equals("ProductsFromAdLanding"))
									{
										noContentLabel.setText(getResources().getString(
												R.string.message_noItemsInCategory));
									}
			}
			else
			{
				if (getIntent().getExtras().get("ActivityContent")
						.equals("ProductsSearch"))
				{
					TextView searchBarTotalText = (TextView) findViewById(R.id.title_bar_product_item_total);
					searchBarTotalText.setVisibility(View.VISIBLE);
					searchBarTotalText.setText(ProductManager.getInstance().getQueryString() + " ("
							+ CategoryManager.getInstance().getCurrentCategory().getProductCount() + ")");
				}

				// A new adapter is built for each non-empty list, also set as the list's scroll
				// listener. The list is then moved to index.
				productsAdapter = new ProductListArrayAdapter(this, this, R.layout.s2g_product_row, products,
						null, this, false);
				productsList.setAdapter(productsAdapter);
				productsList.setOnScrollListener(productsAdapter);
				productsList.setSelectionFromTop(index, 0);
			}
		}
	}

	private void getProducts(String url)
	{
		// The landing-page flag goes with the URL. handleProductsReadyResponse reads the result
		// back from getProductsFromLandingPage or getProducts, chosen by the same flag.
		ProductManager.getInstance().getProductsFromService(new Object[] { url, fromAdLandingPage });

	}

	/**
	 * Actions to be performed after receiving the products list
	 * 
	 **/
	private void handleProductsReadyResponse()
	{
		// Rereads the list from ProductManager, then tells a full load apart from a page append by
		// updateListInProgress.
		if (fromAdLandingPage)
		{
			products = ProductManager.getInstance().getProductsFromLandingPage();
		}
		else
		{
			products = ProductManager.getInstance().getProducts();
		}
		if (!updateListInProgress)
		{
			productsList.setVisibility(View.VISIBLE);
			noContentLabel.setVisibility(View.GONE);

			// The refine button is highlighted only after apply, and only when a filter option or
			// a sort item is checked.
			if (productsFromRefine
					&& (((ProductManager.getInstance().getFilterCheckedItems() != null) && !(ProductManager
							.getInstance().getFilterCheckedItems().isEmpty())) || (ProductManager
							.getInstance().getSortCheckedItem() != null)))
			{
				setRefineButtonBackground(refineButton, true);
			}
			else
			{
				setRefineButtonBackground(refineButton, false);
			}

			// A search that returns exactly one product opens its details directly, with
			// ProductListId 0, instead of showing the list.
			if (getIntent().getExtras().get("ActivityContent")
					.equals("ProductsSearch")
					&& products.size() == 1)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("ProductListId", 0);
				bundle.putString("Url", getIntent().getExtras().getString(
						"Url"));
				bundle.putString("ActivityContent", "ProductDetailsFromSearch");

				ActivityUtil.navigate(this, ProductDetailsFragmentActivity.class, false, bundle,
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else
			{
				showProducts(products);
			}

			// Refine adapters are rebuilt from the facets and sort links of this response, so the
			// panel matches the current result.
			filterListAdapter = new FilterExpandableListAdapter(this, ProductManager.getInstance().getFacets(),
					this);
			sortListAdapter = new SortListAdapter(this, R.layout.s2g_refine_child_row, ProductManager
					.getInstance().getSortLinks());

			ActivityUtil.hideProgressDialog(this);
		}
		else
		{
			// A page append only clears the flag, hides the dialog and refreshes the existing
			// adapter, so the list keeps its scroll position.
			updateListInProgress = false;
			ActivityUtil.hideProgressDialog(this);
			ActivityUtil.hideProgressDialog(this);
			productsAdapter.notifyDataSetChanged();
		}
	}

	private void handleProductsErrorResponse(Intent intent)
	{
		// Clearing the flag first lets onScroll request a page again after any error.
		updateListInProgress = false;
		// Error code 204 (HTTP No Content) is treated as an empty result, not a failure. The list
		// is hidden and the source's no-content message is shown without a dialog.
		if (intent.getIntExtra("Error code", -1) == 204)
		{
			productsList.setVisibility(View.GONE);
			noContentLabel.setVisibility(View.VISIBLE);
			ActivityUtil.hideProgressDialog(this);

			if (getIntent().getExtras().get("ActivityContent")
					.equals("ProductsFromCategory")
					|| getIntent().getExtras().get("ActivityContent")
							.equals("ProductsFromCategorySpecials")
					|| getIntent().getExtras().get("ActivityContent").equals(
							"MyLists"))
			{
				noContentLabel.setText(getResources().getString(R.string.message_noItemsInCategory));
			}
			else
				if (getIntent().getExtras().get("ActivityContent")
						.equals("ProductsSearch"))
				{
					noContentLabel.setText(getResources().getString(R.string.message_noSearchResults));
				}
				else
					if (getIntent().getExtras().get("ActivityContent").equals(
							"PastPurchases"))
					{
						noContentLabel.setText(getResources().getString(R.string.message_noPastPurchases));
					}
					else
						if (getIntent().getExtras().get("ActivityContent").equals(
								"ProductsFromAdLanding"))
						{
							noContentLabel.setText(getResources().getString(R.string.message_noItemsInCategory));

						}
		}
		else
		{
			// For other errors, the refine adapters are refreshed if they exist, and a dialog
			// shows the server's message when the intent carries one.
			if (filterListAdapter != null)
			filterListAdapter.notifyDataSetChanged();
			if (sortListAdapter != null)
			sortListAdapter.notifyDataSetChanged();
			ActivityUtil.hideProgressDialog(this);
			ErrorMessage errorMessage = (ErrorMessage) intent
					.getSerializableExtra("Error Message");

			// Without a server message, a refine request falls back to the filter-update text and
			// any other request to the generic connection text. In both dialogs, Retry shows
			// progress and resends getProductsURL, and Cancel only dismisses.
			if (productsFromRefine)
			{
				if (errorMessage == null)
				{
					errorMessage = new ErrorMessage();
					errorMessage.setText(getString(R.string.message_filterUpdateFailed));
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ProductListing.this);
				builder.setMessage(errorMessage.getText())
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.alert_retry),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.dismiss();
										ActivityUtil.showProgressDialog(ProductListing.this);

										getProducts(getProductsURL);
									}
								})
						.setNegativeButton(getResources().getString(R.string.alert_cancel),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.dismiss();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();

			}
			else
			{
				if (errorMessage == null)
				{
					errorMessage = new ErrorMessage();
					errorMessage.setText(getString(R.string.message_genericConnectionError));
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ProductListing.this);
				builder.setMessage(errorMessage.getText())
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.alert_retry),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.dismiss();
										ActivityUtil.showProgressDialog(ProductListing.this);
										getProducts(getProductsURL);
									}
								})
						.setNegativeButton(getResources().getString(R.string.alert_cancel),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.dismiss();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Methods to be performed after background cart retrieve is completed
	 * 
	 **/
	private void handleBackgroundCartProductsResponse()
	{
		// Syncs the shown list with the refreshed cart and invalidates the list views so the rows
		// redraw.
		navBarCartBtnProgress.setVisibility(View.GONE);

		if (fromAdLandingPage)
		{
			ProductManager.getInstance().synchronizeProductsWithCart(
					ProductManager.getInstance().getProductsFromLandingPage());
		}
		else
		{
			ProductManager.getInstance().synchronizeProductsWithCart(
					ProductManager.getInstance().getProducts());
		}
		productsList.invalidateViews();
		// The cart total's text size depends on its length: up to 9 characters, exactly 10 or
		// exactly 11, and longer totals keep the previous size. For example, "$12,345.67" has 10
		// characters and uses the ten-character size.
		if (CartManager.getInstance().getCart().getCartSummary() != null)
		{
			if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() <= 9)
			{
				navBarCartBtnText.setTextSize(getResources().getInteger(
						R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
			}
			else if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() == 10)
			{
				navBarCartBtnText.setTextSize(getResources().getInteger(
						R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
			}
			else if (CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() == 11)
			{
				navBarCartBtnText.setTextSize(getResources().getInteger(
						R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
			}
			navBarCartBtnText.setText(CartManager.getInstance().getCart().getCartSummary().getTotalPrice());
		}
	}

	private void trackPageLoadEvent()
	{
		// Only my lists and ad landing page loads are tracked here; other sources send no page
		// event.
		if (getIntent().getExtras().get("ActivityContent").equals("MyLists"))
		{
			GAUtils.trackPage("/mcom/MyList/");
		}
		else if (getIntent().getExtras().get("ActivityContent")
				.equals("ProductsFromAdLanding"))
		{
			GAUtils.trackPage("/mcom/advertisementproducts/{Ad Name}");
		}
	}

	private void trackAddToCartEvent(Product product)
	{
		// Sends the add-to-cart event under a category named for the source.
		if (getIntent().getExtras().get("ActivityContent")
				.equals("ProductsFromCategory"))
		{
			GAUtils.trackEvent("Browse Category",
					"Add to Cart", product.getSku(), -1L);
		}
		else
			if (getIntent().getExtras().get("ActivityContent")
					.equals("ProductsSearch"))
			{
				GAUtils.trackEvent("Search",
						"Add to Cart", product.getSku(), -1L);
			}
			else
				if (getIntent().getExtras().get("ActivityContent").equals("MyLists"))
				{
					GAUtils.trackEvent("My List",
							"Add to Cart", product.getSku(), -1L);
				}
				else
					if (getIntent().getExtras().get("ActivityContent").equals(
							"PastPurchases"))
					{
						GAUtils.trackEvent("Past Purchases",
								"Add to Cart", product.getSku(), -1L);
					}
					else
						if (getIntent().getExtras().get("ActivityContent").equals(
								"ProductsFromCategorySpecials"))
						{
							GAUtils.trackEvent("Browse Specials",
									"Add to Cart", product.getSku(), -1L);
						}
						else
							if (getIntent().getExtras().get("ActivityContent").equals(
									"ProductsFromAdLanding"))
							{
								GAUtils.trackEvent("Advertisement",
										"Add to Cart", product.getSku(), -1L);

								// Ad landing adds a tagged log entry with the store's pseudo-store
								// id, the query string, the ad origin and the product id.
								StringBuffer logBuffer = new StringBuffer();
								logBuffer = logBuffer
										.append("<PseudoStoreId>")
										.append(StoreManager.getInstance().getmCurrentStore().getPseudostoreId())
										.append("</PseudoStoreId>");
								logBuffer.append("<Keywords>").append(ProductManager.getInstance().getQueryString())
										.append("</Keywords>");
								logBuffer.append("<AdOrigin>").append(
										getIntent().getExtras().get("ad_origin"))
										.append("</AdOrigin>");
								logBuffer.append("<ProductId>").append(product.getId()).append("</ProductId>");

								// The new Exception's top stack frame is this method, so the log
								// gets this method's line number and name. Logging is switched by
								// the AdvertisedProductsLoggingEnabled config value.
								Exception e = new Exception();
								LogManager
										.getInstance()
										.logInfo(
												"",
												com.altario.CircularLibrary.p2g.business.BusinessConstants.LGM_EVENT_MCOMM_PLP_ADD,
												logBuffer,
												e.getStackTrace()[0].getLineNumber(),
												new StringBuffer(ProductListing.class.getSimpleName()).append(" ")
														.append(e.getStackTrace()[0].getMethodName()),
												ConfigurationManager
														.getInstance()
														.getAppConfigValueForKey(
																"AdvertisedProductsLoggingEnabled"));
							}
	}

	private void setEnableStateForViews(boolean enabled)
	{
		// While refine is open, two overlay layouts cover the ad area and the list, and the nav
		// bar is disabled. The ad overlay takes the ad layout's layout params so it covers the
		// same area.
		LinearLayout adsLayout = (LinearLayout) findViewById(R.id.browse_products_ads_transparent_view);
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.browse_products_list_transparent_view);

		if (enabled)
		{
			adsLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			DisplayUtils.setEnableDisableStateToView(navBarLayout, true);
		}
		else
		{
			adsLayout.setVisibility(View.VISIBLE);
			adsLayout.setLayoutParams(adLayout.getLayoutParams());
			listLayout.setVisibility(View.VISIBLE);
			DisplayUtils.setEnableDisableStateToView(navBarLayout, false);
		}
	}

}

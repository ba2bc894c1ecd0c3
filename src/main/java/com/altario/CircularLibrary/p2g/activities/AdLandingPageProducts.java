package com.altario.CircularLibrary.p2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.business.AdLandingPageProductsManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.p2g.gui.adapters.ProductListArrayAdapter;
import com.altario.CircularLibrary.p2g.gui.delegates.ProductRowDelegate;
import com.altario.CircularLibrary.p2g.gui.misc.ProductListViewHolder;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;

/**
 * An activity displayed when a user has tapped on an advertisement image.  It displays the AdLandingPageProducts
 * functionality in both a banner whose image is specified by the advertisement image and a Product List of the
 * AdLandingPageProducts with appropriate Buttons.
 */

public class AdLandingPageProducts extends P2GSlideMain implements ProductRowDelegate
{
	/**
	 * True while an ad image download is pending. It prevents a second download from starting.
	 */
	private boolean retrievingImage;
	private ImageView adImage;
	private ListView productList;
	private ProductListArrayAdapter adapter;
	private BroadcastReceiver adLandingProductsReadyReceiver;
	private IntentFilter adLandingProductsReadyFilter;
	private BroadcastReceiver adLandingProductsErrorReceiver;
	private IntentFilter adLandingProductsErrorFilter;
	
	// Last "add to list" button clicked, re-clicked after returning from sign in
	private Button addToListButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);
        titleTextView.setText(R.string.adLanding_title_text);
		
		adImage = (ImageView) findViewById(R.id.ad_landing_page_ad_image);
		productList = (ListView) findViewById(R.id.ad_landing_page_list);

		productList.setAdapter(adapter);
		productList.setOnScrollListener(adapter);
		productList.setItemsCanFocus(true);
		
		// Download and set asynchronously the ad image
		if (DataUtils.isNullOrEmpty(getIntent().getExtras().getString(ActivityConstants.AD_IMAGE_URL)))
		{
			adImage.setVisibility(View.GONE);
		}
		else
		{
			this.downloadAdImage();
		}

		// Get the AdLandingPageProducts
		ActivityUtil.showProgressDialog(this);
		this.requestAdLandingProductsList(getIntent().getExtras().getString(ActivityConstants.ACID));
	}

	/*
	 * Repeats a pending "add to list" action after sign in and reloads the ProductList adapter.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		GAUtils.trackPage("/planning/advertisementproducts/");
		// if we are coming from signin screen and the button "add to list" was clicked, re-do the action
		if(SignInManager.getInstance().isFromSignIn())
		{
			// The flag is cleared before the replay, so the remembered tap is repeated only once
			// per return from sign in.
			SignInManager.getInstance().setFromSignIn(false);
			if (addToListButton != null )
			{
				// The replay happens before the adapter below is rebuilt.
				addToListButton.performClick();
			}
		}
		
		// Rebuilt on every resume from a copy of the manager's current product list, replacing
		// whatever adapter was set before; the ready receiver's clear then never empties the
		// manager's own list when the reply came before this resume.
		adapter = new ProductListArrayAdapter(this, new ArrayList<Product>(AdLandingPageProductsManager.getInstance().getAdLandingProducts()), this);
		productList.setAdapter(adapter);
		productList.setOnScrollListener(adapter);
	}
	
	/**
	 * Attempts to fetch AdLandingPageProducts for the provided acid from the server.
	 * @param acid The advertisement id for the AdLandingPageProducts to be fetched.
	 */
	private void requestAdLandingProductsList(String acid)
	{
		// Only create this once per instantiation (in case we use it multiple times)
		if (adLandingProductsReadyReceiver == null)
		{
			// Create a new BroadcastReceiver for handling data ready event
			adLandingProductsReadyReceiver = new BroadcastReceiver()
			{
				/*
				 * Populates the ListView with the products included in the AdLandingPageProducts objects.
				 */
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Unregister for receiving data ready event
					ActivityUtil.unregisterBroadcastReceiver(context, adLandingProductsReadyReceiver);

					// Unregister for receiving data error event
					ActivityUtil.unregisterBroadcastReceiver(context, adLandingProductsErrorReceiver);

					// Redraw array adapter
					adapter.clear();
					
					// The adapter is refilled from the manager rather than from the intent,
					// because the broadcast carries no data that is read here.
					for (Product product : AdLandingPageProductsManager.getInstance().getAdLandingProducts())
					{
						adapter.add(product);
					}					
					
					adapter.notifyDataSetChanged();

					// Hide progress dialog
					ActivityUtil.hideProgressDialog(AdLandingPageProducts.this);
				}
			};
		}

		// Get IntentFilter for receiving data ready event
		if (adLandingProductsReadyFilter == null)
		{
			adLandingProductsReadyFilter = new IntentFilter(BusinessConstants.NTF_PLM_PRODUCTS_READY);
		}

		if (adLandingProductsErrorReceiver == null)
		{
			// Create a new BroadcastReceiver for handling data error event
			adLandingProductsErrorReceiver = new BroadcastReceiver()
			{

				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Unregister for receiving data ready event
					ActivityUtil.unregisterBroadcastReceiver(context, adLandingProductsReadyReceiver);

					// Unregister for receiving data error event
					ActivityUtil.unregisterBroadcastReceiver(context, adLandingProductsErrorReceiver);

					// Dismiss progress dialog
					ActivityUtil.hideProgressDialog(AdLandingPageProducts.this);

					// Show no-ads alert
					showNoAdsAlert();
				}
			};
		}

		// Get IntentFilter for receiving data error event
		if (adLandingProductsErrorFilter == null)
		{
			adLandingProductsErrorFilter = new IntentFilter(BusinessConstants.NTF_PLM_PRODUCTS_ERROR);
		}

		// Register receivers
		registerReceiver(adLandingProductsReadyReceiver, adLandingProductsReadyFilter);
		registerReceiver(adLandingProductsErrorReceiver, adLandingProductsErrorFilter);

		// show progress as we are about to make a service call
		ActivityUtil.showProgressDialog(this);

		// Call service to get Ad information
		String storeId;

		// Uses the store id saved in state unless it is empty; otherwise it falls back to the
		// app's default store.
		if (!ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId").equals(""))
		{
			storeId = ConfigurationManager.getInstance().getStateConfigValueForKey("StoreId");
		}
		else
		{
			storeId = ConfigurationManager.getInstance().getAppConfigValueForKey("DefaultStoreId");
		}
			
		AdLandingPageProductsManager.getInstance().requestAdLandingPageProducts(storeId, acid);
	}

	/**
	 * Asynchronously retrieves the advertisement image for the activity and sets it on the banner.
	 */
	private void downloadAdImage()
	{
		if (!retrievingImage)
		{
			// Create a controlled Handler object
			Handler productThumbnailHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// Check if image is available
					if (msg.what == 1 && msg.obj != null)
					{
						// Set image bitmap
						adImage.setImageBitmap((Bitmap) msg.obj);
						retrievingImage = false;
					}
					else if (msg.what == -1)
					{
						retrievingImage = false;
					}
				}
			};
			// Set before the download starts, so a repeated call in the meantime does nothing.
			retrievingImage = true;
			FileManager.getInstance().downloadImage(getIntent().getExtras().getString(ActivityConstants.AD_IMAGE_URL), productThumbnailHandler);
		}
	}

	@Override
	public String getMessage()
	{
		return getResources().getString(R.string.signInAlert_shoppingListItem);
	}
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.p2g_ad_landing_page_products_screen;
	}

	@Override
	public void onDestroy()
	{
		// Unregister receivers still waiting for the products reply
		ActivityUtil.unregisterBroadcastReceiver(this, adLandingProductsReadyReceiver);
		ActivityUtil.unregisterBroadcastReceiver(this, adLandingProductsErrorReceiver);
		super.onDestroy();
	}

	@Override
	public void buttonClicked(final ImageButton button, final ProductListViewHolder holder, final String section, final int position, final Product product)
	{
		if (button.getId() == R.id.productRow_plus_button)
		{			
			holder.productQuantityButtonsLayout.getQuantityHandler().handlePlusButtonClick(product, holder, false);
		}
		else if (button.getId() == R.id.productRow_minus_button)
		{			
			holder.productQuantityButtonsLayout.getQuantityHandler().handleMinusButtonClick(product, getResources().getString(
					R.string.shoppingList_otherSection), false, null, holder);
		}
	}


	@Override
	public void onScroll(AbsListView lw, final int pFirstVisibleItem, final int visibleItemCount, final int totalItemCount) {
	}

	@Override
	public void rowClicked(final int position, final String section, final Product product)
	{
		Intent productDetailsIntent = new Intent(this, ProductDetails.class);
        
		// Set bundle
        productDetailsIntent.putExtra(Product.class.getCanonicalName(), product.getIdMwg());
        productDetailsIntent.putExtra(ActivityConstants.POSITION, position);
        productDetailsIntent.putExtra(Product.class.getCanonicalName(), product.getIdMwg());
        productDetailsIntent.putExtra(ActivityConstants.AD_ORIGIN, getIntent().getExtras().getString(ActivityConstants.AD_ORIGIN));
        productDetailsIntent.putExtra(ProductDetails.FROM_AD_LANDING_PAGE, true);
        
		// Request code 1. ProductDetails gets FROM_AD_LANDING_PAGE and the ad origin, so it knows
		// it was opened from an ad.
		startActivityForResult(productDetailsIntent, 1);
		// Must come right after starting the activity, so the slide animation applies to this
		// transition.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void buttonAddToListClicked(final Button button, final ProductListViewHolder holder, String section, int position, Product product)
	{
		// Remember the button so the action can be repeated after sign in
		addToListButton = button;
		holder.productQuantityButtonsLayout.getQuantityHandler().handleAddToListClick(product, product.getCategoryId(), holder);
		
		// Log the add to list action
		String pseudoStoreId;
		// Logs the current store's pseudo store id, or the retailer default when no store is
		// selected.
		if(StoreManager.getInstance().getmCurrentStore()!=null)
		{
			pseudoStoreId=StoreManager.getInstance().getmCurrentStore().getPseudostoreId();
		}
		else
		{
			pseudoStoreId=ConfigurationManager.getInstance().getRetailerConfigValueForKey("DefaultPseudoStoreID");
		}
		
    	StringBuffer params= new StringBuffer();
    	params.append("<PseudoStoreId>").append(pseudoStoreId).append("</PseudoStoreId>");
    	// get() returns the raw extra. A missing key is appended as the text "null".
    	params.append("<AdCampaignID>").append(getIntent().getExtras().get(ActivityConstants.ACID)).append("</AdCampaignID>");
    	params.append("<AdOrigin>").append(getIntent().getExtras().get(ActivityConstants.AD_ORIGIN)).append("</AdOrigin>");
    	params.append("<ProductId>").append(product.getIdMwg()).append("</ProductId>");
    	// Frame 0 of this exception gives the line and method name written to the log.
    	Exception e = new Exception();
		LogManager.getInstance().logInfo(this.getString(R.string.logMessage_270002), BusinessConstants.LGM_EVENT_PLP_ADD, params,
										e.getStackTrace()[0].getLineNumber(),
										new StringBuffer(AdLandingPageProducts.class.getSimpleName()).append(" ").append(e.getStackTrace()[0].getMethodName()),
										ConfigurationManager.getInstance().getAppConfigValueForKey("AdvertisedProductsLoggingEnabled"));
	}
}

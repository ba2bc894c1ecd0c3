package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CategoryManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.s2g.gui.adapters.CategoryListArrayAdapter;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;

/**
 * Activity class that is used to display categories list at a given level.
 * root category list is displayed if this activity is called by clicking Special
 * or Category button in the top navigation menu
 * 
 */
public class CategoriesBrowse extends S2GSlideMain implements AdapterView.OnItemClickListener
{
	/**
	 * Compared case-insensitively against Category.getRelationToNext(). Any other value makes a
	 * click only cache and track the page.
	 */
	private static final String	SUBCATEGORIES		= "Subcategories";
	private static final String	PRODUCTS			= "Products";

	private ListView			categoriesList;
	private TextView			browseBarLevelName;

	private boolean				fromSpecials;
	private boolean				signInInProcess;
	private boolean				returnFromProducts;
	private StringBuilder		eventPath;
	private int					screenId;
	private IntentFilter		categoriesReadyFilter;
	private IntentFilter		categoriesErrorFilter;
	/**
	 * Holds the URL of the last request so that Retry in the error dialog resends the same
	 * request.
	 */
	private String				getCategoriesURL	= "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		categoriesList = (ListView) findViewById(R.id.browse_categories_category_list);
		categoriesList.setOnItemClickListener(this);

		// display the current category name on the navigation bar
		browseBarLevelName = (TextView) findViewById(R.id.title_bar_title_text);

		// A new instance always starts at the root level. onResume reads this value back, and
		// onItemClick sets it before opening a product listing.
		CategoryManager.getInstance().setLastScreenId(0);
		
		/*
		 * Clear previous categories storage before navigating between Specials and Categories
		 */
		CategoryManager.getInstance().clearPreviousCategories();
		
		// get the advert for this page
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.browse_categories_ad_layout);
		adLayout.addView(adView);
		
		// The ActivityContent extra must be "Categories" or "CategoriesSpecials". eventPath is
		// only assigned here, and onResume uses it.
		if (getIntent().getExtras().get("ActivityContent").equals("Categories"))
		{
			eventPath = new StringBuilder("/mcom/category");
			adPage = AdConstants.BROWSE_CATEGORIES_AD_PAGE_NUMBER;
		}
		else if (getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials"))
		{
			eventPath = new StringBuilder("/mcom/weeklyad");
			adPage = AdConstants.BROWSE_SPECIALS_AD_PAGE_NUMBER;
		}
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.s2g_categories_listing;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		this.registerBroadcastReceivers();

		// GA reporting
		GAUtils.trackPage(eventPath.toString());

		if (ServicesApiEntryManager.getInstance().isSignIn() == true)
		{
			/* Manage the flag in case the user logged-in from the Categories Browse page */
			ActivityUtil.showProgressDialog(this);
			// The sign-in flag is consumed once here, so a later resume does not act on it again.
			ServicesApiEntryManager.getInstance().setSignIn(false);
		}
		
		if (signInInProcess == false)
		{
			ActivityUtil.showProgressDialog(this);

			screenId = CategoryManager.getInstance().getLastScreenId();

			if (screenId == 0)
			{

				/*
				 * Screen id is 0 for the first page in each category, this is retrieved from the CategoryManager class
				 */
				if (getIntent().getExtras().get("ActivityContent").equals("Categories"))
				{
					browseBarLevelName.setText(this.getString(R.string.panelView_browseCategories_text));
					fromSpecials = false;
				}
				else if (getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials"))
				{
					browseBarLevelName.setText(this.getString(R.string.panelView_browseSpecials_text));
					fromSpecials = true;
				}

				if (CategoryManager.getInstance().getPreviousCategories(screenId) != null)
				{

					showCategories(CategoryManager.getInstance().getPreviousCategories(screenId));
				}
				else
				{
					// get the top level categories
					if (fromSpecials == false)
					{
						getCategoriesURL = DataUtils.getUrlFromSharedPreferences("categories");
						CategoryManager.getInstance().getCategories(new Object[] { DataUtils.getUrlFromSharedPreferences("categories"), fromSpecials });
					}
					else
					{
						getCategoriesURL = DataUtils.getUrlFromSharedPreferences("categories.special");
						CategoryManager.getInstance().getCategories(new Object[] { DataUtils.getUrlFromSharedPreferences("categories.special"), fromSpecials });
					}
				}
			}
			else
			{
				/*
				 * The last level of the event path is removed by the location of the last '/' character.
				 */

				if (returnFromProducts)
				{
					eventPath.delete(eventPath.lastIndexOf("/"), eventPath.length());
					returnFromProducts = false;
				}

				// The list for this level was cached in onItemClick before the product listing
				// opened, so no request is made.
				showCategories(CategoryManager.getInstance().getPreviousCategories(screenId));
			}
		}
	}

	/**
	 * Method that is used to handle category touch by triggering a show sub category or product list screen action.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		ArrayList<Category> categories = CategoryManager.getInstance().getCategoriesList();

		/*
		 * Put the categories keyed by the screen id in order to use it later if back button is pressed. So next time
		 * categories for the same level is displayed without making a request to the servers.
		 */

		CategoryManager.getInstance().setPreviousCategories(screenId, categories);

		// position indexes the manager's current list. That list must be the one bound to the
		// adapter, which is why onBackPressed also resets it with setCategoriesList.
		Category category = categories.get(position);

		// For example, "/mcom/category" becomes "/mcom/category/Dairy". Back and resume trim the
		// last "/" segment to keep the path in step with screenId.
		eventPath.append("/" + category.getCategoryName());

		GAUtils.trackPage(eventPath.toString());

		// Replace the current category Object within the Category Manager with the newly
		// selected object
		CategoryManager.getInstance().setCurrentCategory(category);

		// If sub categories exist for the selected category we show them, else we show the products for the category
		if (category.getRelationToNext().equalsIgnoreCase(SUBCATEGORIES))
		{
			// Incremented before the request so that handleGetCategoriesSuccessResponse sees
			// screenId > 0 and titles the bar with the category just chosen.
			screenId += 1;

			// Names are pushed per level so that onBackPressed can restore the parent's title.
			CategoryManager.getInstance().getPreviousCategoryNames().add(category.getCategoryName());

			/*
			 * We display the progress dialog because an asynchronous network operation request is executed.
			 */
			ActivityUtil.showProgressDialog(this);

			getCategoriesURL = category.getChildUrl();
			CategoryManager.getInstance().getCategories(new Object[] { category.getChildUrl(), fromSpecials });
			
			
		}
		else if (category.getRelationToNext().equalsIgnoreCase(PRODUCTS))
		{
			
			// Lets onResume, after returning from the product listing, show this level's cached
			// list instead of the root.
			CategoryManager.getInstance().setLastScreenId(screenId);
			returnFromProducts = screenId > 0;

			Bundle extras = new Bundle();

			extras.putString("Url", category.getChildUrl());
			
			extras.putString("GAEventPath", eventPath.toString());
			
			if (getIntent().getExtras().get("ActivityContent").equals("Categories"))
			{
				extras.putString("ActivityContent", "ProductsFromCategory");
			}
			else if (getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials"))
			{
				extras.putString("ActivityContent", "ProductsFromCategorySpecials");
			}

			ActivityUtil.navigate(this, ProductListing.class, false, extras, R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Backing out steps up one level inside the hierarchy. Only at the root does back fall
		// through to the slider handling.
		if (screenId > 0)
		{
			screenId -= 1;

			CategoryManager.getInstance().setLastScreenId(screenId);
			// Restores the list cached for the parent level and makes it the manager's current
			// list, so later clicks index into the rows actually shown.
			CategoryManager.getInstance().setCategoriesList(CategoryManager.getInstance().getPreviousCategories(screenId));

			if (screenId == 0)
			{
				// Set the title text depending on the fromSpecials flag
				if (fromSpecials == true)
				{
					browseBarLevelName.setText(this.getString(R.string.panelView_browseSpecials_text));
				}
				else
				{
					browseBarLevelName.setText(this.getString(R.string.panelView_browseCategories_text));
				}
			}
			else
			{
				// The last name is the level being left, so the parent's title is the
				// second-to-last. For example, with names [A, B], going back shows A and leaves
				// [A].
				if (CategoryManager.getInstance().getPreviousCategoryNames().size() > 1)
				{
					browseBarLevelName.setText(CategoryManager.getInstance().getPreviousCategoryNames().get(
							CategoryManager.getInstance().getPreviousCategoryNames().size() - 2));
					CategoryManager
							.getInstance()
							.getPreviousCategoryNames()
							.remove(CategoryManager.getInstance().getPreviousCategoryNames().size() - 1);
				}
				else if (CategoryManager.getInstance().getPreviousCategoryNames().size() == 1)
				{
					browseBarLevelName.setText(CategoryManager.getInstance().getPreviousCategoryNames().get(
							CategoryManager.getInstance().getPreviousCategoryNames().size() - 1));
					CategoryManager.getInstance().getPreviousCategoryNames().remove(0);
				}
			}

			showCategories(CategoryManager.getInstance().getCategoriesList());

			eventPath.delete(eventPath.lastIndexOf("/"), eventPath.length());
		}
		else if (isSliderOpened == true)
		{
			showP2GNavigationAlert();
		}
		else
		{
			sideSlideLayout.scroll();
		}
	}

	@Override
	protected void registerBroadcastReceivers()
	{
		// Receivers and filters are created once and reused on every resume. Only registration
		// repeats.
		if (successBroadcastReceiver == null)
		{
			successBroadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					handleGetCategoriesSuccessResponse();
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
					handleGetCategoriesErrorResponse(intent);
				}
			};
		}

		if (categoriesReadyFilter == null)
		{
			categoriesReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_CATEGORIES_READY);
		}

		if (categoriesErrorFilter == null)
		{
			categoriesErrorFilter = new IntentFilter(BusinessConstants.NTF_CM_CATEGORIES_ERROR);
		}

		registerReceiver(successBroadcastReceiver, categoriesReadyFilter);
		registerReceiver(errorBroadcastReceiver, categoriesErrorFilter);
	}

	

	/**
	 * Method that is used to handle the successful get categories response received from servers.
	 */
	private void handleGetCategoriesSuccessResponse()
	{
		// At the root the title was already set in onResume.
		if (screenId > 0)
		{
			browseBarLevelName.setText(CategoryManager.getInstance().getCurrentCategory().getCategoryName());
		}

		showCategories(CategoryManager.getInstance().getCategoriesList());

		signInInProcess = false;
	}

	/**
	 * Method that is used to handle the error get categories response received from servers. A dialog is displayed to
	 * retry or cancel.
	 * 
	 * @param intent
	 */
	private void handleGetCategoriesErrorResponse(Intent intent)
	{
		// A 204 code is shown as an empty listing, not an error. The list is hidden and a
		// no-content label shown, with no retry. When the extra is missing, -1 leads to the dialog
		// path.
		if (intent.getIntExtra("Error code", -1) == 204)
		{
			ActivityUtil.hideProgressDialog(this);

			TextView noContentLabel = (TextView) findViewById(R.id.browse_categories_no_content_label);

			categoriesList.setVisibility(android.view.View.GONE);

			noContentLabel.setVisibility(android.view.View.VISIBLE);

			if (getIntent().getExtras().get("ActivityContent").equals("Categories"))
			{
				noContentLabel.setText(getResources().getString(R.string.message_noCategories));
			}
			else if (getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials"))
			{
				noContentLabel.setText(getResources().getString(R.string.message_noSpecials));
			}
		}
		else
		{
			ActivityUtil.hideProgressDialog(this);

			signInInProcess = false;

			ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");

			// A missing server message falls back to the generic connection text, so the dialog
			// always has a message.
			if (errorMessage == null)
			{
				// No error message received from the server.
				errorMessage = new ErrorMessage();
				errorMessage.setText(getString(R.string.message_genericConnectionError));
			}

			/*
			 * Display the error dialog and retry if the user wants to load the categories again.
			 */
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorMessage.getText()).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							CategoryManager.getInstance().getCategories(new Object[] { getCategoriesURL, fromSpecials });
						}
					}).setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							if (screenId > 0)
							{
								CategoriesBrowse.this.onBackPressed();
							}
						}
					}).create().show();
		}
	}

	private void showCategories(ArrayList<Category> categories)
	{
		// A new adapter is bound on every call. Every load path ends here, which also hides the
		// progress dialog.
		CategoryListArrayAdapter adapter = new CategoryListArrayAdapter(this, R.layout.s2g_category_row, categories, fromSpecials);

		categoriesList.setAdapter(adapter);
		categoriesList.setVisibility(View.VISIBLE);
		findViewById(R.id.browse_categories_no_content_label).setVisibility(View.GONE);

		ActivityUtil.hideProgressDialog(this);
	}
}

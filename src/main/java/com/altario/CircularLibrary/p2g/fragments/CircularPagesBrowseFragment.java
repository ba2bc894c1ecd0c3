/*
 * Shows a selected circular as two linked pagers over a sliding panel. One pager shows full page
 * images and the other a strip of thumbnails, and the panel lists the current page's products.
 * onCreateView wires the views and asks SpecialsListManager for the pages. The pages-ready
 * receiver builds both adapters and requests the items of page 1, and the products-ready receiver
 * fills the list through a 500 ms timer. Selecting a page in either pager moves the other to the
 * same index, and sliding the panel swaps which pager is visible and resizes the current page
 * image. Tapping a product's area moves it to the top of the page's shared product list, and
 * collapsing the panel restores the original order.
 */
package com.altario.CircularLibrary.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.ViewTypeEnum;
import com.altario.CircularData.p2g.data.WSError;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.activities.CircularPageView;
import com.altario.CircularLibrary.p2g.activities.ProductDetails;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.SpecialsListManager;
import com.altario.CircularLibrary.p2g.gui.adapters.ProductListArrayAdapter;
import com.altario.CircularLibrary.p2g.gui.delegates.CoordinateProductDelegate;
import com.altario.CircularLibrary.p2g.gui.delegates.LayoutMeasureDelegate;
import com.altario.CircularLibrary.p2g.gui.delegates.ProductRowDelegate;
import com.altario.CircularLibrary.p2g.gui.misc.ProductListViewHolder;
import com.altario.CircularLibrary.p2g.gui.misc.SlidingUpPanelLayout;
import com.altario.CircularLibrary.p2g.gui.misc.TouchImageView;
import com.altario.CircularLibrary.p2g.gui.misc.ZoomOutPageTransformer;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CircularPagesBrowseFragment extends Fragment implements CoordinateProductDelegate, SlidingUpPanelLayout.PanelSlideListener, ProductRowDelegate, LayoutMeasureDelegate
{
	/**
	 * Thumbnail pager. It is hidden when the adapters are first set and shown again once the
	 * panel's slide offset settles at 0.
	 */
	private ViewPager circularPageMinimizedPager;
	private ListView circularItemsListView;
	private ViewPager circularPageFullPager;
	private Activity parentActivity;
	private TextView pageCountTextView;
	private TextView circularDateView;
	private SlidingUpPanelLayout slidingLayout;
	/**
	 * Adapter of the full page pager, built by the pages-ready receiver.
	 */
	private PagerAdapter adapter;
	/**
	 * Pages of the selected circular, null until the pages-ready broadcast arrives. Pager
	 * positions index straight into it, and getCount returns its size.
	 */
	private List<CircularPage> circularList;
	private ProductListArrayAdapter productListArrayAdapter;

	private BroadcastReceiver circularPagesSuccessReceiver;
	private BroadcastReceiver circularPagesErrorReceiver;
	private IntentFilter circularPagesSuccessFilter;
	private IntentFilter circularPagesErrorFilter;

	private BroadcastReceiver productsReadyReceiver;
	private BroadcastReceiver productsErrorReceiver;
	private IntentFilter productsReadyFilter;
	private IntentFilter productsErrorFilter;

	/**
	 * Products keyed by the page id written as a decimal string. The lists come from
	 * SpecialsListManager and are reordered in place by tappedImage, so any other holder of the
	 * same list sees the change.
	 */
	private Map<String, List<Product>> circularMap;
	/**
	 * Delays list display; a new Timer is made per schedule because a cancelled Timer cannot take
	 * new tasks.
	 */
	private Timer displayProductListTimer;
	private Button addToListButton;
	/**
	 * Built once by showRetryAlert and reused for every later error.
	 */
	private AlertDialog retryAlert;
	/**
	 * 0 means the last failure was an item download; any other value means the pages download
	 * failed.
	 */
	private int retryCallType;
	/**
	 * Current page image whose width onPanelSlide set last; page selection widens it back to the
	 * full layout width.
	 */
	private ImageView resizeView;
	/**
	 * Pixel width of the page image at a slide offset of 0.
	 */
	private int minWidth;
	private ProgressBar circularItemsSpinner;
	/**
	 * Index the tapped product had before it was moved to the front; reset to -1 once
	 * restoreProductListOrder puts it back.
	 */
	private int indexOfActiveProduct;
	/**
	 * Same list object as the circularMap entry of the page that was tapped, kept so the move can
	 * be undone.
	 */
	private List<Product> modifiedProducts;
	/**
	 * Created fresh each time the thumbnail pager is shown; applyVisualEffects does nothing while
	 * it is null.
	 */
	private ZoomOutPageTransformer pageTransformer;
	private ImageView handleIndicatorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The views are found inside this inflated root, and it is returned even when no circular
		// is selected.
		View fragmentRootView = inflater.inflate(R.layout.p2g_circular_full_page_view_pager, container, false);
		parentActivity = getActivity();
		minWidth=getResources().getDimensionPixelSize(R.dimen.circular_full_page_view_image_width);

		// May be null; every lookup further down is guarded by a null check or needs the map to
		// exist.
		circularMap = SpecialsListManager.getInstance().getCircularMap();
		// Receivers and filters must exist before registerReceivers passes them to the activity,
		// so this order cannot be swapped.
		initializeReceivers();
		registerReceivers();
		Circular selectedCircular = SpecialsListManager.getInstance().getSelectedCircular();

		// With no selected circular, no views are wired and no pages are requested.
		if (selectedCircular != null)
		{
			// A run that starts after the current time gets the preview suffix on its title.
			if (selectedCircular.getRunDate().getInternationalStartDate().after(new Date()))
			{
				((CircularPageView) parentActivity).setTitle(selectedCircular.getTitle() + " "
						+ getString(R.string.circular_pageView_fullPage_preview));
			}
			else
			{
				((CircularPageView) parentActivity).setTitle(selectedCircular.getTitle());
			}

			final RelativeLayout handleView = (RelativeLayout) fragmentRootView.findViewById(R.id.handle);
			handleIndicatorView=(ImageView)fragmentRootView.findViewById(R.id.handle_pull_image);
			slidingLayout = (SlidingUpPanelLayout) fragmentRootView.findViewById(R.id.sliding_layout);
			slidingLayout.setPanelSlideListener(this);
			slidingLayout.setDragView(handleView);
			slidingLayout.setDelegate(this);
			circularPageMinimizedPager = (ViewPager) fragmentRootView.findViewById(R.id.circular_minimized_page_pager);
			circularPageFullPager = (ViewPager) fragmentRootView.findViewById(R.id.circular_full_page_pager);

			// A negative margin equal to the display width minus the image width packs the pages
			// together. With a 1080 px display and a 300 px image the margin is -780, so each
			// thumbnail starts 300 px after the previous one.
			circularPageMinimizedPager.setPageMargin(-(DisplayUtils.getDisplayWidth(parentActivity) - getResources().getDimensionPixelSize(R.dimen.circular_full_page_view_image_width)));
			circularPageMinimizedPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int arg0)
				{
					// Passing false moves the full pager without a scroll animation.
					circularPageFullPager.setCurrentItem(arg0, false);

					if (resizeView != null)
					{
						ViewGroup.LayoutParams touchImageViewLayoutParams = resizeView.getLayoutParams();

						// Restores the full layout width if the last panel slide left this image
						// narrower than the layout.
						if (touchImageViewLayoutParams.width < slidingLayout.getLayoutWidth())
						{
							touchImageViewLayoutParams.width = slidingLayout.getLayoutWidth();
							resizeView.setLayoutParams(touchImageViewLayoutParams);
						}
					}

					// Highlight the background of the currently selected thumbnail
					for(int i = 0; i<circularPageMinimizedPager.getChildCount(); i++)
					{
						View child = circularPageMinimizedPager.getChildAt(i);
						RelativeLayout relativeLayout = (RelativeLayout) child.findViewById(R.id.circular_minimized_image_layout);
						// Each thumbnail layout carries its page position as an Integer tag, which
						// is what lets the loop match it to the current item.
						int position = (Integer) relativeLayout.getTag();

						if(position == circularPageMinimizedPager.getCurrentItem())
						{
							relativeLayout.setBackgroundColor(getResources().getColor(R.color.branded_TopNavigation_backgroundColor));
						}
						else
						{
							relativeLayout.setBackgroundColor(getResources().getColor(R.color.black));
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{
				}

				@Override
				public void onPageScrollStateChanged(int arg0)
				{
				}
			});

			circularPageFullPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int currentPageNumber)
				{
					// Keeps the thumbnail strip on the same index as the full pager.
					circularPageMinimizedPager.setCurrentItem(currentPageNumber, false);

					// Build.VERSION.SDK is a string, so it is parsed before being compared with
					// API level 13.
					if((circularPageMinimizedPager.getChildCount()) < 3 && Integer.valueOf(Build.VERSION.SDK)>=13)
					{
						applyVisualEffects();
					}
					updatePageCount();
					// The spinner stays up until showListViewWithDelay swaps it for the list.
					circularItemsListView.setVisibility(View.GONE);
					circularItemsSpinner.setVisibility(View.VISIBLE);

					// Cached pages are shown straight away. Otherwise any running item download is
					// cancelled and the page is requested 1-based, so position 0 asks for page 1.
					if (circularMap != null && circularMap.containsKey(Long.toString(circularList.get(currentPageNumber).getId())))
					{
						showListViewWithDelay(currentPageNumber);
					}
					else
					{
						SpecialsListManager.getInstance().cancelItemsDownload();
						SpecialsListManager.getInstance().getCircularItemsAsync(currentPageNumber + 1);
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{
				}

				@Override
				public void onPageScrollStateChanged(int arg0)
				{
				}
			});

			circularItemsListView = (ListView) fragmentRootView.findViewById(R.id.circular_page_view_item_list);
			circularItemsSpinner = (ProgressBar) fragmentRootView.findViewById(R.id.circular_page_view_item_list_spinner);
			circularDateView = (TextView) fragmentRootView.findViewById(R.id.handle_pull_availability_date_text);
			pageCountTextView = (TextView) fragmentRootView.findViewById(R.id.handle_pull_page_number);
			ActivityUtil.showProgressDialog(parentActivity);
			SpecialsListManager.getInstance().getCircularPages();
		}
		return fragmentRootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// After a sign-in started from this screen, the stored add-to-list button is clicked again
		// so the interrupted action completes.
		if (SignInManager.getInstance().isFromSignIn() && SignInManager.getInstance().isUserSignedIn())
		{
			SignInManager.getInstance().setFromSignIn(false);

			if (addToListButton != null)
			{
				addToListButton.performClick();
			}
		}

		// An existing adapter is rebuilt from the current page's list in the map; nothing changes
		// when that list is missing or empty.
		if (productListArrayAdapter != null)
		{
			List<Product> products = circularMap.get(Long.toString(circularList.get(circularPageFullPager.getCurrentItem()).getId()));

			if (products != null && !products.isEmpty())
			{
				productListArrayAdapter = new ProductListArrayAdapter(parentActivity, products, this);
				circularItemsListView.setAdapter(productListArrayAdapter);
				circularItemsListView.setOnScrollListener(productListArrayAdapter);
			}
		}

		registerReceivers();

		// A list display or item download cut short by a pause is started again.
		if (circularList != null && (productListArrayAdapter == null || circularItemsSpinner.getVisibility() == View.VISIBLE))
		{
			// Uses the same cached-or-download choice as the full pager's page change listener.
			int currentPageNumber = circularPageFullPager.getCurrentItem();

			if (circularMap != null && circularMap.containsKey(Long.toString(circularList.get(currentPageNumber).getId())))
			{
				showListViewWithDelay(currentPageNumber);
			}
			else
			{
				SpecialsListManager.getInstance().cancelItemsDownload();
				SpecialsListManager.getInstance().getCircularItemsAsync(currentPageNumber + 1);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Keeps broadcasts from reaching this fragment while it is paused.
		unregisterReceivers();

		// A scheduled list display is dropped; onResume starts it again if the spinner is still
		// showing.
		if (displayProductListTimer != null)
		{
			displayProductListTimer.cancel();
			displayProductListTimer.purge();
		}
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset)
	{
		ViewGroup.LayoutParams pagerLayoutParams = circularPageFullPager.getLayoutParams();
		// Interpolates the pager height between the panel's min and max heights. For a min of 200,
		// a max of 1000 and an offset of 0.5 the height is 600.
		pagerLayoutParams.height = (int) ((slidingLayout.getMaxHeight() - slidingLayout.getMinHeight()) * slideOffset + slidingLayout.getMinHeight());
		circularPageFullPager.setLayoutParams(pagerLayoutParams);

    	// At an offset of exactly 0 the swap to thumbnails waits 200 ms. It only happens if the
    	// thumbnail pager is still hidden, and it gets a new ZoomOutPageTransformer.
    	if(slideOffset==0.0f)
    	{
    		Handler panelSlideHandler = new Handler();
    		panelSlideHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(circularPageMinimizedPager.getVisibility()==View.GONE)
    		        {
	    		    	circularPageFullPager.setVisibility(View.GONE);
	    		    	circularPageMinimizedPager.setVisibility(View.VISIBLE);
	    		    	pageTransformer = new ZoomOutPageTransformer();
						circularPageMinimizedPager.setPageTransformer(true, pageTransformer);
					}
				}
			}, 200);
    	}
    	else if (circularPageFullPager.getVisibility() == View.GONE)
		{
				// Any non-zero offset brings back the full pager and takes the transformer off the
				// thumbnails.
				circularPageFullPager.setVisibility(View.VISIBLE);
				circularPageMinimizedPager.setVisibility(View.GONE);
				circularPageMinimizedPager.setPageTransformer(true, null);
		}

		for(int i = 0; i<circularPageFullPager.getChildCount(); i++)
		{
			View child = circularPageFullPager.getChildAt(i);
			TouchImageView imageView = (TouchImageView)child.findViewById(R.id.circular_full_page_image);
			// Each page image is tagged with its position, so only the current page is reset and
			// resized.
			int position=(Integer)imageView.getTag();

			if (position == circularPageFullPager.getCurrentItem())
			{
				imageView.resetDefaultImage();
				resizeView=imageView;
				ViewGroup.LayoutParams touchImageViewLayoutParams = imageView.getLayoutParams();
				// Width grows linearly from minWidth to the layout width. With minWidth 300, a
				// layout of 1080 and an offset of 0.5 the width is 690.
				touchImageViewLayoutParams.width = (int)((slidingLayout.getLayoutWidth()-minWidth)*slideOffset)+minWidth;
				imageView.setLayoutParams(touchImageViewLayoutParams);
			}
		}
	}

	@Override
	public void onPanelCollapsed(View panel)
	{
		// Page numbers are 1-based in the tracked path, and the circular title fills the name
		// placeholder.
		GAUtils.trackPage("/planning/circular/{circular name}/{page#}/"
				.replace("{page#}", Integer.toString(circularPageFullPager.getCurrentItem() + 1))
				.replace("{circular name}",
						SpecialsListManager.getInstance().getSelectedCircular().getTitle()));

		if(productListArrayAdapter != null)
		{
			// Puts the tapped product back before the list is redrawn and scrolled back to the
			// top.
			restoreProductListOrder();
			productListArrayAdapter.notifyDataSetChanged();
			circularItemsListView.setSelectionAfterHeaderView();
		}

		handleIndicatorView.setImageResource(R.drawable.brandable_pull_up_circular_list_view);
	}

	/**
	 * Instructions shown the first time the panel is expanded; the close area dismisses the
	 * dialog.
	 */
	private void showSecondaryOverlayInstructions()
	{
		final Dialog dialog = new Dialog(parentActivity, R.style.InstructionsOverlayTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.p2g_circular_page_view_instruction_secondary_overlay);
		dialog.show();
		RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.circular_overlay_instruction_layout_screen_close);
		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	/**
	 * Instructions shown on the first successful pages load, with the same close behaviour.
	 */
	private void showOverlayInstructions()
	{
		final Dialog dialog = new Dialog(parentActivity, R.style.InstructionsOverlayTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.p2g_circular_page_view_instruction_overlay_layout);

		dialog.show();
		RelativeLayout closeDialog = (RelativeLayout) dialog.findViewById(R.id.circular_overlay_instruction_layout_screen_close);
		closeDialog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onPanelExpanded(View panel)
	{
		GAUtils.trackPage("/planning/circular/{circular name}/listing/{page#}/"
				.replace("{page#}",	Integer.toString(circularPageFullPager.getCurrentItem() + 1))
				.replace("{circular name}", SpecialsListManager.getInstance().getSelectedCircular().getTitle()));

		handleIndicatorView.setImageResource(R.drawable.brandable_pull_down_circular_list_view);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);

		// The flag is stored right after showing the overlay, so it appears only while the
		// preference is unset. commit writes it synchronously.
		if (!preferences.getBoolean("item.Instructions", false))
		{
			showSecondaryOverlayInstructions();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("item.Instructions", true);
			editor.commit();
		}
	}

	@Override
	public void onPanelAnchored(View panel)
	{
	}

	/**
	 * Plus and minus buttons go to the row's quantity handler; clicks on any other button id are
	 * ignored.
	 */
	@Override
	public void buttonClicked(ImageButton button, ProductListViewHolder holder, String category, int index, Product product)
	{
		if (button.getId() == R.id.productRow_plus_button)
		{
			holder.productQuantityButtonsLayout.getQuantityHandler().handlePlusButtonClick(product, holder, false);
		}
		else if (button.getId() == R.id.productRow_minus_button)
		{
			holder.productQuantityButtonsLayout.getQuantityHandler().handleMinusButtonClick(product, product.getCategoryName(), false, null, holder);
		}
	}

	@Override
	public void buttonAddToListClicked(Button button, ProductListViewHolder holder, String category, int index, Product product)
	{
		GAUtils.trackEvent("Circular Page Listing", "Add to List", "", -1L);
		// Kept so onResume can click it again after the user signs in.
		addToListButton = button;
		holder.productQuantityButtonsLayout.getQuantityHandler().handleAddToListClick(product, product.getCategoryId(), holder);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void rowClicked(int index, String category, Product product)
	{
		// The details screen works on the current page's product list, which is handed over before
		// it starts.
		SpecialsListManager.getInstance().setmProductsList(
				circularMap.get(Long.toString(circularList.get(circularPageFullPager.getCurrentItem()).getId())));

		// Sends the product's id, its row index and the 1-based page number; the request code is
		// 1.
		Intent intent = new Intent(parentActivity, ProductDetails.class);
		intent.putExtra(Product.class.getCanonicalName(), product.getIdMwg());
		intent.putExtra("Position", index);
        intent.putExtra("page.number", circularPageFullPager.getCurrentItem()+1);
		startActivityForResult(intent, 1);
		parentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Hit-tests the tap against each product's area scaled by the page scale. With left 10, right
	 * 50 and scale 2, x must lie between 20 and 100. The first product that matches is used.
	 */
	@Override
	public void tappedImage(float posX, float posY, int index)
	{
		List<Product> list = circularMap.get(Long.toString(circularList.get(circularPageFullPager.getCurrentItem()).getId()));
		CircularPage page = circularList.get(circularPageFullPager.getCurrentItem());
			
		if(list!=null && page!=null)
		{
			for(int i=0; i<list.size(); i++)
			{
				Product product = list.get(i);
					
				if(posX >= product.getAreaCoordinates().getLeft()*page.getScale() &&
					posX <= product.getAreaCoordinates().getRight()*page.getScale() &&
					posY >= product.getAreaCoordinates().getTop()*page.getScale() &&
					posY <= product.getAreaCoordinates().getBottom()*page.getScale())
				{
					SpecialsListManager.getInstance().setTappedProduct(product);
					// Remembered so restoreProductListOrder can put the product back at its
					// original index.
					indexOfActiveProduct = i;

					// Move the tapped product to the top of the list; restored when the panel collapses
					if (circularMap.containsKey(Long.toString(circularList.get(circularPageFullPager.getCurrentItem()).getId())))
					{
						modifiedProducts = circularMap.get(Long.toString(circularList.get(circularPageFullPager.getCurrentItem()).getId()));
						// Removing first, then inserting the same product at index 0, moves it to
						// the front without changing the size of the list.
						modifiedProducts.remove(indexOfActiveProduct);
						modifiedProducts.add(0, SpecialsListManager.getInstance().getTappedProduct());

						if (productListArrayAdapter != null)
						{
							productListArrayAdapter.notifyDataSetChanged();
						}
					}

					// Expanding fires onPanelExpanded, which may show the item instructions.
					slidingLayout.expandPane();
					break;
				}
			}
		}
	}
	
	/**
	 * Tapping the thumbnail that is already selected collapses the panel; tapping any other
	 * thumbnail selects it.
	 */
	public void tappedImageForNext(int index)
	{
		if(circularPageMinimizedPager.getCurrentItem()==index)
		{
			slidingLayout.collapsePane();
		}
		else
		{
			circularPageMinimizedPager.setCurrentItem(index);	
		}
	}

	private void initializeReceivers()
	{
		// Each receiver and filter is created once, so later calls keep the same objects that
		// unregisterReceivers must match.
		if (circularPagesSuccessReceiver == null)
		{
			circularPagesSuccessReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					ActivityUtil.hideProgressDialog(parentActivity);
					// From here on circularList is set, so the adapters, page count and list
					// lookups can use it.
					circularList = SpecialsListManager.getInstance().getCircularPagesList();

					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);

					if (!preferences.getBoolean("fullPage.Instructions", false))
					{
						showOverlayInstructions();
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("fullPage.Instructions", true);
						editor.commit();
					}

					// Both pagers share the child fragment manager and differ only in their view
					// type; the thumbnails start hidden.
					adapter = new CircularPagesPagerAdapter(getChildFragmentManager(), ViewTypeEnum.NORMAL);
					PagerAdapter adapter2 = new CircularPagesPagerAdapter(getChildFragmentManager(), ViewTypeEnum.MINIMIZED);

					circularPageMinimizedPager.setAdapter(adapter2);
					circularPageMinimizedPager.setVisibility(View.GONE);
					circularPageFullPager.setAdapter(adapter);

					GAUtils.trackPage("/planning/circular/{circular name}/{page#}/"
							.replace("{page#}", Integer.toString(circularPageFullPager.getCurrentItem() + 1))
							.replace("{circular name}",
									SpecialsListManager.getInstance().getSelectedCircular().getTitle()));

					updatePageCount();
					// The start date is formatted in GMT as MM/dd/yy and the end date uses the run
					// date's short display form.
					circularDateView.setText(String.format(getResources().getString(R.string.circular_pageView_availabilityDate,
							DataUtils.getDateStringInGMTFromDate(SpecialsListManager.getInstance().getSelectedCircular().getRunDate().getInternationalStartDate(),
									"MM/dd/yy"),
							SpecialsListManager.getInstance().getSelectedCircular().getRunDate().getDisplayEndDateShort())));
					// The first page's items are requested as page 1.
					SpecialsListManager.getInstance().getCircularItems(1);
				}
			};
		}

		if (circularPagesErrorReceiver == null)
		{
			circularPagesErrorReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					ActivityUtil.hideProgressDialog(parentActivity);
					WSError wsError = (WSError) intent.getSerializableExtra("Error code");

					// Errors 400 and 404 get the pages message and every other code gets the
					// connection message. Call type 1 means Retry reloads the pages and OK leaves
					// the screen.
					if (wsError.getmErrorCode() == 400 || wsError.getmErrorCode() == 404)
					{
						showRetryAlert(DataUtils.getApplicationContext()
								.getString(R.string.circularPageView_pagesError_message), 1);
					}
					else
					{
						showRetryAlert(DataUtils.getApplicationContext()
								.getString(R.string.message_connectionError), 1);
					}
				}
			};
		}

		if (circularPagesSuccessFilter == null)
		{
			circularPagesSuccessFilter = new IntentFilter(
					BusinessConstants.NTF_SPM_CIRCULAR_PAGES_READY);
		}

		if (circularPagesErrorFilter == null)
		{
			circularPagesErrorFilter = new IntentFilter(
					BusinessConstants.NTF_SPM_CIRCULAR_PAGES_ERROR);
		}

		if (productsReadyReceiver == null)
		{
			productsReadyReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Always shows whichever page the full pager is on when the broadcast arrives.
					showListViewWithDelay(circularPageFullPager.getCurrentItem());
				}
			};
		}

		if (productsErrorReceiver == null)
		{
			productsErrorReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					WSError wsError = (WSError) intent.getSerializableExtra("Error code");

					// Call type 0 means Retry downloads the current page's items again and OK only
					// closes the dialog.
					if (wsError.getmErrorCode() == 400 || wsError.getmErrorCode() == 404)
					{
						showRetryAlert(DataUtils.getApplicationContext()
								.getString(R.string.message_circularPageItemsUnavailable), 0);
					}
					else
					{
						showRetryAlert(DataUtils.getApplicationContext()
								.getString(R.string.message_connectionError), 0);
					}

				}
			};
		}

		if (productsReadyFilter == null)
		{
			productsReadyFilter = new IntentFilter(
					BusinessConstants.NTF_SPM_PRODUCTS_READY);
		}

		if (productsErrorFilter == null)
		{
			productsErrorFilter = new IntentFilter(
					BusinessConstants.NTF_SPM_PRODUCTS_ERROR);
		}

	}

	/**
	 * Waits 500 ms before showing the list, and replaces any display still pending. The timer task
	 * runs off the UI thread, so the view changes are posted with runOnUiThread. isAdded stops the
	 * task once the fragment is detached.
	 */
	private void showListViewWithDelay(final int currentPageNumber)
	{
		if (displayProductListTimer != null)
		{
			displayProductListTimer.cancel();
			displayProductListTimer.purge();
		}

		displayProductListTimer = new Timer();
		displayProductListTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if (circularMap != null && circularList != null)
				{
					// Reads the page captured when the task was scheduled, while the page count
					// text uses the pager's current item.
					final List<Product> products = circularMap.get(Long.toString(circularList.get(currentPageNumber).getId()));

					if (products != null && isAdded())
					{
						productListArrayAdapter = new ProductListArrayAdapter(parentActivity, products, CircularPagesBrowseFragment.this);

						parentActivity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								circularItemsListView.setAdapter(productListArrayAdapter);
								circularItemsListView.setOnScrollListener(productListArrayAdapter);
								circularItemsListView.setVisibility(View.VISIBLE);
								circularItemsSpinner.setVisibility(View.GONE);

								// Appends the item count to the page count text, for example the
								// page number, the total pages and then the number of products.
								pageCountTextView.setText(String.format(getResources().getString(R.string.circular_pageView_pageListing_pageNumber),
										circularPageFullPager.getCurrentItem() + 1, circularList.size())
										+ " "
										+ String.format(getResources().getString(R.string.circular_pageView_pageListing_itemsNumber), products.size()));
							}
						});
					}
				}
			}
		}, 500);
	}

	/**
	 * Called from both onCreateView and onResume, each time with the same receiver objects.
	 */
	private void registerReceivers()
	{
		parentActivity.registerReceiver(circularPagesSuccessReceiver, circularPagesSuccessFilter);
		parentActivity.registerReceiver(circularPagesErrorReceiver, circularPagesErrorFilter);
		parentActivity.registerReceiver(productsReadyReceiver, productsReadyFilter);
		parentActivity.registerReceiver(productsErrorReceiver, productsErrorFilter);
	}

	/**
	 * Goes through ActivityUtil with the same receiver objects that registerReceivers passed in.
	 */
	private void unregisterReceivers()
	{
		ActivityUtil.unregisterBroadcastReceiver(parentActivity, circularPagesSuccessReceiver);
		ActivityUtil.unregisterBroadcastReceiver(parentActivity, circularPagesErrorReceiver);
		ActivityUtil.unregisterBroadcastReceiver(parentActivity, productsReadyReceiver);
		ActivityUtil.unregisterBroadcastReceiver(parentActivity, productsErrorReceiver);
	}

	/**
	 * Shows the 1-based current page and the total; circularList must already be loaded.
	 */
	private void updatePageCount()
	{
		pageCountTextView.setText(String.format(getResources().getString(R.string.circular_pageView_pageListing_pageNumber),
				circularPageFullPager.getCurrentItem() + 1, circularList.size()));
	}

	/**
	 * Creates a new CircularPageFragment for each position from circularList. The type decides
	 * whether it draws a full page or a thumbnail, and the page reports back to this fragment as
	 * its delegate.
	 */
	private class CircularPagesPagerAdapter extends FragmentStatePagerAdapter
	{
		private ViewTypeEnum type;

		public CircularPagesPagerAdapter(FragmentManager fm, ViewTypeEnum pagerType)
		{
			super(fm);
			type=pagerType;
		}

		@Override
		public Fragment getItem(int position)
		{
			CircularPageFragment circularPageFragment = new CircularPageFragment();
			circularPageFragment.setCircularPage(circularList.get(position));
			circularPageFragment.setType(type);
			circularPageFragment.setPosition(position);
			circularPageFragment.setDelegate(CircularPagesBrowseFragment.this);

			if(type == ViewTypeEnum.MINIMIZED)
			{
				Log.d("msg", "adpter minimed");
				// Thumbnails are given the currently selected index when they are created.
				circularPageFragment.setReferencePosition(circularPageMinimizedPager.getCurrentItem());
			}

			return circularPageFragment;
		}

		@Override
		public int getCount()
		{
			return circularList.size();
		}
	}

	private void showRetryAlert(String message, final int callType)
	{
		// The dialog is built on the first call and reused; later calls replace its message and
		// call type. It cannot be cancelled, so one of the two buttons must be chosen.
		retryCallType = callType;

		if (retryAlert == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity).setPositiveButton(
					R.string.retry, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// retryCallType is read when the button is pressed, so the latest
							// error decides what is retried.
							if (retryCallType == 0)
							{
								// Item pages are requested 1-based
								SpecialsListManager.getInstance().getCircularItems(circularPageFullPager.getCurrentItem() + 1);
							}
							else
							{
								ActivityUtil.showProgressDialog(parentActivity);
								SpecialsListManager.getInstance().getCircularPages();
							}
						}
					}).setNegativeButton(
					R.string.alert_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Only a failed pages load closes the screen; a failed item load just
							// closes the dialog.
							if (retryCallType != 0)
							{
								parentActivity.onBackPressed();
							}
						}
					}).setMessage(message).setCancelable(false);
			retryAlert = builder.create();
		}
		else
		{
			retryAlert.setMessage(message);
		}

		retryAlert.show();
	}

	private void restoreProductListOrder()
	{
		// Runs only while a moved product is outstanding, so a second collapse does not shift the
		// list again.
		if (SpecialsListManager.getInstance().getTappedProduct() != null && indexOfActiveProduct != -1)
		{
			// Undoes the move made in tappedImage. For [A,B,C,D] with C tapped at index 2 the list
			// is [C,A,B,D]; adding C at index 3 gives [C,A,B,C,D], and removing index 0 gives back
			// [A,B,C,D]. Removing first would need the index without the + 1.
			modifiedProducts.add(indexOfActiveProduct +1, SpecialsListManager.getInstance().getTappedProduct());
			modifiedProducts.remove(0);
			SpecialsListManager.getInstance().setTappedProduct(null);
			indexOfActiveProduct = -1;
		}
	}

    /**
     * Sets the thumbnail pager's height to the panel's min height; the minHeight argument is not
     * used.
     */
    @Override
    public void onMeasureCompleted(int minHeight)
    {
        LinearLayout.LayoutParams pagerLayoutParams = (LinearLayout.LayoutParams)circularPageMinimizedPager.getLayoutParams();
        pagerLayoutParams.height = slidingLayout.getMinHeight();
        circularPageMinimizedPager.setLayoutParams(pagerLayoutParams);
    }

	/**
	 * The selected thumbnail gets transformer position 0 and every other thumbnail position 1.
	 * Nothing happens until onPanelSlide has created a transformer.
	 */
	public void applyVisualEffects()
	{
		for(int i = 0; i<circularPageMinimizedPager.getChildCount(); i++)
		{
			View child = circularPageMinimizedPager.getChildAt(i);
			ImageView imageView = (ImageView)child.findViewById(R.id.circular_full_page_image);
			// Thumbnail children carry their position as a tag on the page image view, read here
			// as an Integer.
			int position=(Integer)imageView.getTag();
			
			if(position!=circularPageMinimizedPager.getCurrentItem())
			{
				if(pageTransformer!=null)
				{
					pageTransformer.transformPage(child, 1.0f);
				}
			}
			else
			{
				if(pageTransformer!=null)
				{
					pageTransformer.transformPage(child, 0.0f);
				}
			}
		}
	}
}

/*
 * Shows the weekly circular's categories in a list and can add a header pager of circular covers
 * above it, turned on by the "FeatureCircularPageEnabled" setting. onCreateView registers four
 * broadcast receivers before it requests circulars and categories from SpecialsListManager, so
 * that their ready and error broadcasts drive the UI: the pager is configured, categories are
 * listed, or labels and retry dialogs are shown. onPause unregisters the receivers and cancels the
 * category download. onResume registers them again and restarts the download if nothing has been
 * listed yet. Tapping a category stores a copy of it in SpecialsListManager and opens the Specials
 * activity.
 */
package com.altario.CircularLibrary.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.WSError;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.CircularPageView;
import com.altario.CircularLibrary.p2g.activities.P2GSlideMain;
import com.altario.CircularLibrary.p2g.activities.Specials;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.SpecialsListManager;
import com.altario.CircularLibrary.p2g.gui.adapters.CircularCategoriesAdapter;
import com.altario.CircularLibrary.p2g.gui.misc.ZoomOutPageTransformer;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the item click listener of its own category list, so onItemClick gets raw list
 * positions that include the header row.
 */
public class CircularCoverBrowseFragment extends Fragment implements AdapterView.OnItemClickListener
{
	/**
	 * Each filter is paired with the receiver in the same slot on the next line. All are built
	 * once in initializeReceivers and reused on every register and unregister cycle.
	 */
	private IntentFilter circularReadyFilter, circularErrorFilter, mCategoriesReadyFilter, mCategoriesErrorFilter;
	private BroadcastReceiver circularReadyReceiver, circularErrorReceiver, mCategoriesReadyReceiver, mCategoriesErrorReceiver;
	private ListView categoryListView;
	private View listHeaderView, listViewFooterView, fragmentRootView;
	private ImageButton leftSlideButton, rightSlideButton;
	private ViewPager pager;
	/**
	 * Gap in pixels kept between neighbouring cover pages when the negative page margin is
	 * computed.
	 */
	private final int PAGER_MARGIN = 10;
	private PagerAdapter pagerAdapter;
	private TextView circularTitle, circularDate;
	/**
	 * Backing list handed to the adapter. showCategories appends to it only the categories whose
	 * count is non-zero, and onItemClick indexes into it.
	 */
	private List<Category> categoryItems;
	private CircularCategoriesAdapter adapter;
	private AlertDialog retryAlert;
	private Resources resources;
	/**
	 * Set in onPause and consumed in onResume to decide whether an interrupted category download
	 * must be restarted.
	 */
	private boolean categoriesDownloadCancelled;
	
	/*
	 * Default empty constructor.
	 */
	public CircularCoverBrowseFragment()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragmentRootView = inflater.inflate(R.layout.p2g_circular_page_view_browse_circulars_fragment, container, false);
		categoryListView = (ListView)fragmentRootView.findViewById(R.id.circular_page_view_category_list);
		categoryItems = new ArrayList<Category>();
		resources = getResources();
		
		LinearLayout adLayout = (LinearLayout) fragmentRootView.findViewById(R.id.category_list_adlayout);
		// add banner ad dynamically to layout
		View adView = ((P2GSlideMain)this.getActivity()).getAdView();
		// The ad view is owned by the host activity, and adding a view that already has a parent
		// throws IllegalStateException, so it is attached only while it is detached.
		if (adView.getParent() == null)
		{
			adLayout.addView(adView);
		}
		
		// Receivers must exist before registerReceivers runs. Both happen before any download
		// starts, so no ready or error broadcast is missed.
		initializeReceivers();
		registerReceivers();
		
		if(ConfigurationManager.getInstance().getAppConfigValueForKey("FeatureCircularPageEnabled").equalsIgnoreCase(Boolean.toString(true)))
		{
			// This progress dialog is hidden by the circular ready or error receiver. When the
			// flag is set, the categories receiver therefore leaves it alone.
			ActivityUtil.showProgressDialog(this.getActivity());
			listHeaderView = inflater.inflate(R.layout.p2g_circular_page_view_list_header, null, false);
			leftSlideButton = (ImageButton)listHeaderView.findViewById(R.id.circular_left_slide);
			rightSlideButton = (ImageButton)listHeaderView.findViewById(R.id.circular_right_slide);
					
			listViewFooterView = inflater.inflate(R.layout.p2g_circular_page_view_list_footer, null, false);
			pager = (ViewPager) listHeaderView.findViewById(R.id.circular_page_view_pager);
			
			if(categoryListView.getHeaderViewsCount() == 0)
			{
				// Added before setAdapter is called below, which ListView requires on older
				// platform versions. Passing false makes the header unselectable, so taps on it do
				// not reach onItemClick.
				categoryListView.addHeaderView(listHeaderView, null, false);
			}
			// Nothing is returned here; the circular receivers registered above react to the ready
			// or error broadcast.
			SpecialsListManager.getInstance().getCirculars();	
			 		
			if(categoryListView.getFooterViewsCount() == 0)
			{
				categoryListView.addFooterView(listViewFooterView, null, false);
			}
		}
		
		// The adapter is also the list's scroll listener.
		if(adapter == null)
		{
			adapter = new CircularCategoriesAdapter(getActivity(), R.layout.p2g_category_row, categoryItems);
			categoryListView.setAdapter(adapter);
			categoryListView.setOnScrollListener(adapter);
			categoryListView.setOnItemClickListener(this);
		}
		
		// With the feature flag off, no dialog has been shown yet, so one is shown here. With it
		// on, the dialog from the circulars request already covers this download.
		if(SpecialsListManager.getInstance().isDownloadCategoriesNeeded())
		{			
			if(ConfigurationManager.getInstance().getAppConfigValueForKey("FeatureCircularPageEnabled").equalsIgnoreCase(Boolean.toString(false)))
			{
				ActivityUtil.showProgressDialog(this.getActivity());
			}
			
			SpecialsListManager.getInstance().startCategoriesDownloadAsync();
		}
		else
		{
			// Categories are already held by the manager, so they are listed immediately without
			// waiting for a broadcast.
			showCategories();
		}
			
		return fragmentRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		this.registerReceivers();
		
		if(categoriesDownloadCancelled)
		{
			categoriesDownloadCancelled = false;
			// The download is restarted only if nothing was listed before the pause and the
			// manager still reports that a download is needed.
			if(categoryItems.isEmpty() && SpecialsListManager.getInstance().isDownloadCategoriesNeeded())
			{
				SpecialsListManager.getInstance().startCategoriesDownloadAsync();
			}
		}
		
		((CircularPageView)this.getActivity()).setTitle(this.getString(R.string.mainWindow_tabBar_specialsText));
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		
		this.unregisterReceivers();
		
		// Receivers are already unregistered above, so a download finishing while paused would go
		// unseen; it is cancelled instead and started again in onResume.
		SpecialsListManager.getInstance().cancelCategoriesDownload();
		categoriesDownloadCancelled = true;
	}

	/**
	 * Converts the tapped row into an index into categoryItems. For example, with one header a tap
	 * at position 3 selects categoryItems.get(2), and "category_position" is sent as 1.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
	{
		// Clears any previously selected circular before the category selection is stored.
		SpecialsListManager.getInstance().setSelectedCircular(null);
		
		if(categoryListView.getHeaderViewsCount() != 0)
		{
			position -= categoryListView.getHeaderViewsCount();
		}
			
		GAUtils.trackEvent("Category Listing", "Categories", "", -1L);
		Intent intent = new Intent(this.getActivity(), Specials.class);
		// A fresh Category holding only the id, name and count is stored, not the list element
		// itself.
		Category category = new Category();
		
		category.setId(categoryItems.get(position).getId());
		category.setName(categoryItems.get(position).getName());
		category.setCount(categoryItems.get(position).getCount());
		
		intent.putExtra("category_position", (position - 1));
		SpecialsListManager.getInstance().setSelectedCategory(category);
		
		// Log parameters are built as tag-delimited name and category id fields.
		StringBuffer params = new StringBuffer();
		params.append("<Name>").append(category.getName()).append("</Name>");

		params.append("<CategoryId>").append(category.getId()).append("</CategoryId>");

		// Never thrown. Its top stack frame supplies this method's name and current line number
		// for the log entry.
		Exception ex = new Exception();
		LogManager.getInstance().logInfo(this.getString(R.string.logMessage_270028),
				 BusinessConstants.LGM_EVENT_CIRCULAR_PAGE_CATEGORY_SELECTED,
				 params,
				 ex.getStackTrace()[0].getLineNumber(),
				 new StringBuffer(CircularCoverBrowseFragment.class.getSimpleName()).append(" ").append(ex.getStackTrace()[0].getMethodName()),
				 ConfigurationManager.getInstance().getAppConfigValueForKey("CircularsLoggingEnabled"));
		
		// Opens the Specials screen with request code 1, then replaces the default transition with
		// a slide from the right.
		startActivityForResult(intent, 1);	
		this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Requires initializeReceivers to have run and the fragment to be attached, because the host
	 * activity does the registration.
	 */
	private void registerReceivers()
	{
		Activity hostActivity = this.getActivity();
		hostActivity.registerReceiver(circularReadyReceiver, circularReadyFilter);
		hostActivity.registerReceiver(circularErrorReceiver,circularErrorFilter);
		hostActivity.registerReceiver(mCategoriesReadyReceiver, mCategoriesReadyFilter);
		hostActivity.registerReceiver(mCategoriesErrorReceiver, mCategoriesErrorFilter);
	}
	
	private void unregisterReceivers()
	{
		Activity hostActivity = this.getActivity();
		
		ActivityUtil.unregisterBroadcastReceiver(hostActivity, circularReadyReceiver);
		ActivityUtil.unregisterBroadcastReceiver(hostActivity, circularErrorReceiver);
		ActivityUtil.unregisterBroadcastReceiver(hostActivity, mCategoriesReadyReceiver);
		ActivityUtil.unregisterBroadcastReceiver(hostActivity, mCategoriesErrorReceiver);
	}
	
	/**
	 * Each receiver and filter is created only when null, so the same instances are registered and
	 * unregistered across lifecycle calls.
	 */
	private void initializeReceivers()
	{
		if(circularReadyReceiver == null)
		{
			circularReadyReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent)
				{
					ActivityUtil.hideProgressDialog(CircularCoverBrowseFragment.this.getActivity());
					
					// The slide buttons are wired only when there is more than one circular. Their
					// visibility as the user moves is then handled by the page change listener.
					if(SpecialsListManager.getInstance().getCircularsList().size() > 1)
					{
						rightSlideButton.setVisibility(View.VISIBLE);
						
						leftSlideButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{
								int position = pager.getCurrentItem();
	
								// On the first page the left button does nothing.
								if(position != 0)
								{
									pager.setCurrentItem(position - 1);
								}
							}
						});
						rightSlideButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{
								int position = pager.getCurrentItem();
								// Stops at the last index. With 3 circulars, position 2 is not
								// less than 2, so the pager stays on the last page.
								if(position < SpecialsListManager.getInstance().getCircularsList().size() - 1)
								{
									pager.setCurrentItem(position + 1);
								}
							}
						});
					}
					
					
					// These views must be looked up before any updatePagerTitle call below,
					// because that method writes into them.
					circularTitle = (TextView)listHeaderView.findViewById(R.id.circular_page_view_title);
					circularDate = (TextView)listHeaderView.findViewById(R.id.circular_page_view_date);
					
					// negative margin so neighbouring pages peek in beside the current one
					int displayWidth = DisplayUtils.getDisplayWidth(CircularCoverBrowseFragment.this.getActivity());
					int imageWidth = resources.getDimensionPixelSize(R.dimen.circular_page_view_browse_image_width);
					// Pages overlap so that neighbouring covers show beside the current one. For
					// example, with a display width of 1080 and an image width of 600, the margin
					// is -(1080-600-10) = -470. If pages are as wide as the display, each page
					// starts 610 px after the previous one.
					pager.setPageMargin(-(displayWidth- imageWidth - PAGER_MARGIN));
					// Keeps two pages on each side alive, so the partly visible neighbours stay
					// drawn.
					pager.setOffscreenPageLimit(2);
					
					// page transition animation only on API level 13 and above
					if(Integer.valueOf(Build.VERSION.SDK)>=13)
					{
						pager.setPageTransformer(true, new ZoomOutPageTransformer());
					}
					
					// On down, move and up events, the pager's parent is told not to intercept, so
					// the list does not take horizontal swipes. Returning false lets the pager
					// handle the event itself.
					pager.setOnTouchListener(new View.OnTouchListener() 
					{
						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
						    final int act = event.getAction();
						    if((act == MotionEvent.ACTION_DOWN) ||
						    		(act == MotionEvent.ACTION_MOVE) ||
						    		(act == MotionEvent.ACTION_UP))
						    {
						        v.getParent().requestDisallowInterceptTouchEvent(true);
						    }
						    return false;
						}
					});
				
					// Updates the title and date for the selected circular and shows only the
					// useful slide buttons. The last page hides right and shows left, the first
					// page hides left and shows right, and any middle page shows both. With two
					// circulars, page 1 is treated as the last page.
					pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							updatePagerTitle((Circular) SpecialsListManager.getInstance().getCircularsList().get(position));
							if(position == SpecialsListManager.getInstance().getCircularsList().size() - 1)
							{
								if(rightSlideButton.getVisibility() == View.VISIBLE)
								{
									rightSlideButton.setVisibility(View.GONE);
								}
								if(leftSlideButton.getVisibility() == View.GONE)
								{
									leftSlideButton.setVisibility(View.VISIBLE);
								}
							}
							else if(position == 0)
							{
								if(leftSlideButton.getVisibility() == View.VISIBLE)
								{
									leftSlideButton.setVisibility(View.GONE);
								}
								if(rightSlideButton.getVisibility() == View.GONE)
								{
									rightSlideButton.setVisibility(View.VISIBLE);
								}
							}
							else
							{
								if(rightSlideButton.getVisibility() == View.GONE)
								{
									rightSlideButton.setVisibility(View.VISIBLE);
								}
								if(leftSlideButton.getVisibility() == View.GONE)
								{
									leftSlideButton.setVisibility(View.VISIBLE);
								}
							}
							
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
							
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
							
						}
					});
					
					// Zero circulars shows the no-circulars label. One or more shows the pager and
					// the first circular's title and date. The header text is the
					// multiple-circulars string only when there are two or more.
					switch (SpecialsListManager.getInstance().getCircularsList().size())
					{
						case 0:
							showNoCircularLabel(true);
							setCategoriesHeader(resources.getString(R.string.circular_pageView_categoriesHeader_singleCircular));
							break;
							
						case 1:
							showNoCircularLabel(false);
							setCategoriesHeader(resources.getString(R.string.circular_pageView_categoriesHeader_singleCircular));
							// update date and title
							updatePagerTitle((Circular) SpecialsListManager.getInstance().getCircularsList().get(0));
							break;
							
						default:
							showNoCircularLabel(false);
							setCategoriesHeader(resources.getString(R.string.circular_pageView_categoriesHeader_multipleCirculars));
							// update date and title
							updatePagerTitle((Circular) SpecialsListManager.getInstance().getCircularsList().get(0));
							break;
					}
					
					// The adapter is attached last, after the page margin, transformer and
					// listeners are set. Child fragments are used because the cover pages are
					// nested in this fragment.
					pagerAdapter = new CircularSlidePagerAdapter(getChildFragmentManager());
					pager.setAdapter(pagerAdapter);
				}
			};
		}
		
		if(circularErrorReceiver == null)
		{
			circularErrorReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					// On a circular error the pager is replaced by the no-circulars label, and the
					// category list stays usable.
					ActivityUtil.hideProgressDialog(CircularCoverBrowseFragment.this.getActivity());		
					showNoCircularLabel(true);
				}
			};
		}
		
		if(circularReadyFilter == null)
		{
			circularReadyFilter = new IntentFilter(BusinessConstants.NTF_SPM_CIRCULARS_READY);
		}
		
		if(circularErrorFilter == null)
		{
			circularErrorFilter = new IntentFilter(BusinessConstants.NTF_SPM_CIRCULARS_ERROR);
		}
		
		if(mCategoriesReadyReceiver == null)
		{
			mCategoriesReadyReceiver = new BroadcastReceiver(){

				@Override
				public void onReceive(Context context, Intent intent) 
				{
					// The dialog is hidden here only when the feature flag is off. When it is on,
					// the dialog belongs to the circulars request and the circular receivers hide
					// it.
					if(ConfigurationManager.getInstance().getAppConfigValueForKey("FeatureCircularPageEnabled").equalsIgnoreCase(Boolean.toString(false)))
					{
						ActivityUtil.hideProgressDialog(CircularCoverBrowseFragment.this.getActivity());
					}
					
					// An empty category cursor counts as failure. OK marks the download as needed
					// again and leaves the screen via back. Retry shows the progress dialog and
					// calls startCategoriesDownload, not the async variant.
					if(SpecialsListManager.getInstance().getmCategoryCursor().getCount() < 1)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(CircularCoverBrowseFragment.this.getActivity());
						builder.setMessage(R.string.message_getSpecialsError);
						builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								SpecialsListManager.getInstance().setDownloadCategoriesNeeded(true);
								CircularCoverBrowseFragment.this.getActivity().onBackPressed();
							}
						});
						builder.setNegativeButton(R.string.alert_retry, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								ActivityUtil.showProgressDialog(CircularCoverBrowseFragment.this.getActivity());
								SpecialsListManager.getInstance().startCategoriesDownload();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();		
					}
					else
					{
						showCategories();
					}
				}};
				
		}
		
		if(mCategoriesReadyFilter == null)
		{
			mCategoriesReadyFilter = new IntentFilter(BusinessConstants.NTF_SPM_CATEGORIES_READY);
		}
		
		if(mCategoriesErrorReceiver == null)
		{
			mCategoriesErrorReceiver = new BroadcastReceiver(){

				public void onReceive(Context context, Intent intent) 
				{
					// The loading footer is removed first so the list no longer looks like it is
					// loading.
					categoryListView.removeFooterView(listViewFooterView);
					
					// A callType of 1 makes the retry button restart the category download, not
					// the circulars request.
					int callType = 1;
					WSError error = (WSError) intent.getSerializableExtra("Error code");
	
					// HTTP 400 or 404 in the WSError read from the "Error code" extra gives the
					// categories-failed message. Any other code gives the connection-error
					// message.
					if (error.getmErrorCode() == 400 || error.getmErrorCode() == 404)
					{
						showRetryAlert(DataUtils.getApplicationContext().getString(R.string.message_getSpecialsCategoriesFailed), callType);
					}
					else
						showRetryAlert(DataUtils.getApplicationContext().getString(R.string.message_connectionErrorShoppingList), callType);				
				}};
		}
		
		if(mCategoriesErrorFilter == null)
		{
			mCategoriesErrorFilter = new IntentFilter(BusinessConstants.NTF_SPM_ERROR);
		}
	}
	
	/*
	 * Removes the loading footer and lists the categories that contain items.
	 */
	private void showCategories() 
	{		
		if(categoryListView.getFooterViewsCount() != 0)
		{
			categoryListView.removeFooterView(listViewFooterView);
		}
		
		for (Category category : SpecialsListManager.getInstance().getCategoryList()) 
		{									
			if (category.getCount() != 0)
			{
				categoryItems.add(category);
			}
		}
		
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();				
		}
	}

	/**
	 * Builds one dialog and reuses it. Later calls only replace the message, so the buttons keep
	 * acting on the callType passed when the dialog was first built: 0 re-requests circulars with
	 * a progress dialog, and any other value restarts the category download.
	 */
	private void showRetryAlert(String message, int callType)
	{
		if(retryAlert == null)
		{
			AlertDialog.Builder retryAlertBuilder = new AlertDialog.Builder(this.getActivity())
					.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() 
					{
						@Override	
						public void onClick(DialogInterface dialog, int which) 
						{
							if(callType == 0)
							{
								ActivityUtil.showProgressDialog(CircularCoverBrowseFragment.this.getActivity());
								SpecialsListManager.getInstance().getCirculars();			
							}
							else
							{
								SpecialsListManager.getInstance().startCategoriesDownload();
							}
						}
					}).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() 
					{
						@Override	
						public void onClick(DialogInterface dialog, int which) 
						{
							ActivityUtil.hideProgressDialog(CircularCoverBrowseFragment.this.getActivity());
						}
					}).setMessage(message).setCancelable(false);
	
			retryAlert = retryAlertBuilder.create();
		}
		else
		{
			retryAlert.setMessage(message);
		}
		
		retryAlert.show();
	}
	
	/**
	 * Exactly one of the pager and the no-circulars label is visible after this call.
	 */
	private void showNoCircularLabel(boolean show)
	{
		TextView noCircularsLabel = (TextView)listHeaderView.findViewById(R.id.circular_page_view_no_circulars);
		
		if(show)
		{
			pager.setVisibility(View.GONE);
			noCircularsLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			pager.setVisibility(View.VISIBLE);
			noCircularsLabel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The header text view is found in the fragment root layout, not in the list header view.
	 */
	private void setCategoriesHeader(String message)
	{
		TextView headerTextView = (TextView)fragmentRootView.findViewById(R.id.circular_page_view_browse_categories_header);
		headerTextView.setText(message);
	}
	
	private void updatePagerTitle(Circular circular)
	{
		circularTitle.setText(circular.getTitle());
		// getString fills the availability string with the start date, formatted in GMT as
		// MM/dd/yy, and the circular's short end date.
		circularDate.setText(String.format(resources.getString(R.string.circular_pageView_availabilityDate, DataUtils.getDateStringInGMTFromDate(circular.getRunDate().getInternationalStartDate(), "MM/dd/yy"), circular.getRunDate().getDisplayEndDateShort())));
	}
	
	/**
	 * A FragmentStatePagerAdapter keeps saved state rather than live fragments for pages that
	 * leave the offscreen limit. getItem builds a new cover fragment whenever a page is needed.
	 */
	private class CircularSlidePagerAdapter extends FragmentStatePagerAdapter
	{
		
		public CircularSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			// Each page gets its index and the shared pager.
			return new CircularCoverViewFragment(position, pager);
		}

		@Override
		public int getCount() {
			// return the total count of objects
			return SpecialsListManager.getInstance().getCircularsList().size();
		}
	}
}

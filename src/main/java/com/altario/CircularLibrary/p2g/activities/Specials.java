/*
 * Shows the products of one specials category in a list, fetched through the shared
 * SpecialsListManager singleton and delivered back by broadcast. onCreate shows a progress dialog
 * and calls requestProductsForSelectedCategory, which registers a ready receiver and an error
 * receiver before starting the service call. Whichever receiver fires first unregisters both, so
 * each request is answered once. The ready path builds the adapter and hides the dialog, while the
 * error path opens a retry alert. Row and button events from the adapter come back through the
 * ProductRowDelegate methods, and onResume rebuilds the list from the manager's products when the
 * screen returns.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.WSError;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.SpecialsListManager;
import com.altario.CircularLibrary.p2g.gui.adapters.ProductListArrayAdapter;
import com.altario.CircularLibrary.p2g.gui.delegates.ProductRowDelegate;
import com.altario.CircularLibrary.p2g.gui.misc.ProductListViewHolder;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;
import com.altario.CircularLibrary.util.GAUtils;

public class Specials extends P2GSlideMain implements ProductRowDelegate {

	private ListView productList;
	private Category selectedCategory;
	private ProductListArrayAdapter adapter;
	/**
	 * Receivers and filters are created on the first request and reused by every retry.
	 */
	private BroadcastReceiver productsReadyReceiver = null;
	private IntentFilter productsReadyFilter = null;
	private BroadcastReceiver productsErrorReceiver = null;
	private IntentFilter productsErrorFilter = null;
	/**
	 * Index of the last tapped row, saved by rowClicked so that onResume can scroll back to it
	 * after returning from the detail screen.
	 */
	private int position;
	/**
	 * Last add-to-list button pressed; onResume clicks it again after a sign-in so that the add
	 * which led to sign-in is carried out.
	 */
	private Button addToListButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		productList = ((ListView) findViewById(R.id.specials_list));
		productList.setItemsCanFocus(true);

		LinearLayout adLayout = ((LinearLayout) findViewById(R.id.specials_screen_ad_linear_layout));
		adLayout.addView(adView);

		selectedCategory = SpecialsListManager.getInstance().getSelectedCategory();
		
		// A null category leaves the title unset, and requestProductsForSelectedCategory then
		// makes no service call.
		if(selectedCategory != null)
			setTitle(selectedCategory.getName());

		// The dialog stays up until the ready receiver or the cancel button of the retry alert
		// hides it.
		ActivityUtil.showProgressDialog(this);

		SpecialsListManager.getInstance().selectedCategory(getIntent().getIntExtra("category_position", 0));
		requestProductsForSelectedCategory();
		adPage = AdConstants.CIRCULAR_AD_PAGE_NUMBER;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.p2g_specials_screen;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(selectedCategory != null) {
			// The category name goes through DataUtils.escapeCharsFromString with '&' before it
			// replaces the {Category} placeholder in the tracked page path.
			GAUtils.trackPage("/planning/circular/category/{Category}".replace("{Category}",DataUtils.escapeCharsFromString(selectedCategory.getName(),'&')));

			StringBuffer params = new StringBuffer();
			params.append("<Name>").append(Specials.class.getSimpleName()).append("</Name>");
			// The first stack frame of this exception is this method, which gives the line number
			// and method name passed to the page-load log entry.
			Exception ex = new Exception();
			LogManager.getInstance().logInfo(getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD,params,ex.getStackTrace()[0].getLineNumber(), new StringBuffer(Specials.class.getSimpleName()).append(" ").append(ex.getStackTrace()[0].getMethodName()),ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));

			// Returning from sign-in replays the remembered add-to-list click once; the flag is
			// cleared first so that a later resume does not repeat it.
			if (SignInManager.getInstance().isFromSignIn()) {
				SignInManager.getInstance().setFromSignIn(false);
				if (addToListButton != null)
					addToListButton.performClick();
			}

			// A non-empty shared list means products were already loaded, so the adapter is
			// rebuilt and the saved row position is restored; an empty list leaves the view to the
			// pending request.
			if (!SpecialsListManager.getInstance().getmProductsList().isEmpty()){
				adapter = new ProductListArrayAdapter(this,
						SpecialsListManager.getInstance().getmProductsList(),this);
				productList.setAdapter(adapter);
				productList.setOnScrollListener(adapter);
				productList.setSelection(position);
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Both receivers stay registered while the screen is away, so a result that comes then
		// still fills the list and hides the progress dialog; they are registered again only by
		// requestProductsForSelectedCategory.
		ActivityUtil.unregisterBroadcastReceiver(this, productsReadyReceiver);
		ActivityUtil.unregisterBroadcastReceiver(this, productsErrorReceiver);
		// Clearing the shared list keeps the next Specials screen from showing this category's
		// products in onResume before its own request answers.
		SpecialsListManager.getInstance().getmProductsList().clear();
	}

	private void requestProductsForSelectedCategory() {
		if (productsReadyReceiver == null) {

			productsReadyReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					adapter = new ProductListArrayAdapter(Specials.this,
							SpecialsListManager.getInstance()
							.getmProductsList(),Specials.this);

					productList.setAdapter(adapter);
					productList.setOnScrollListener(adapter);

					// Both receivers are unregistered on the first answer so that a later ready or
					// error broadcast is not handled for the same request.
					ActivityUtil.unregisterBroadcastReceiver(Specials.this,productsReadyReceiver);
					ActivityUtil.unregisterBroadcastReceiver(Specials.this,productsErrorReceiver);

					ActivityUtil.hideProgressDialog(Specials.this);
					adView.loadAd(ActivityUtil.getAdRequest(selectedCategory.getId(),false,-1,-1,-1));
				}
			};
		}

		if (productsErrorReceiver == null) {
			productsErrorReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					ActivityUtil.unregisterBroadcastReceiver(Specials.this,productsErrorReceiver);
					ActivityUtil.unregisterBroadcastReceiver(Specials.this,productsReadyReceiver);

					// The error arrives as a serialized WSError under the extra key "Error code".
					final WSError error = (WSError)intent.getSerializableExtra("Error code");
					// Codes 204, 400 and 404 show the specials-failed message; any other code, for
					// example 500, shows the connection error message, and the progress dialog
					// stays up behind the alert.
					if(error.getmErrorCode()==204 || error.getmErrorCode()==400 ||  error.getmErrorCode()==404 ){
						showRetryAlert(DataUtils.getApplicationContext().getString(R.string.message_getSpecialsCategoriesFailed));
					}else{
						showRetryAlert(DataUtils.getApplicationContext().getString(R.string.message_connectionErrorShoppingList));
					}

				}
			};
		}

		if (productsReadyFilter == null) {
			productsReadyFilter = new IntentFilter(
					BusinessConstants.NTF_SPM_PRODUCTS_READY);
		}

		if (productsErrorFilter == null) {
			productsErrorFilter = new IntentFilter(
					BusinessConstants.NTF_SPM_ERROR);
		}

		// Registering on every call lets a retry listen again after an earlier answer unregistered
		// both receivers.
		registerReceiver(productsReadyReceiver, productsReadyFilter);
		registerReceiver(productsErrorReceiver, productsErrorFilter);

		if(selectedCategory != null)
			SpecialsListManager.getInstance().getSpecialsFromService(
					selectedCategory.getId());

	}

	private void showRetryAlert(final String message) {
		// The alert cannot be dismissed by back or outside taps, so the user must pick retry,
		// which repeats the whole request while the progress dialog is still shown, or cancel,
		// which only hides the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setPositiveButton(R.string.retry,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				requestProductsForSelectedCategory();
			}
		})
		.setNegativeButton(R.string.alert_cancel,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				ActivityUtil.hideProgressDialog(Specials.this);
			}
		}).setMessage(message)
		.setCancelable(false);
		builder.create().show();
	}

	@Override
	public void buttonClicked(ImageButton button,
			ProductListViewHolder viewHolder, String category, int position,
			Product product) {
		// Plus and minus taps go to the row's quantity handler, with minus also passing the
		// category name; any other button id is ignored.
		if (button.getId() == R.id.productRow_plus_button) {
			viewHolder.productQuantityButtonsLayout
			.getQuantityHandler().handlePlusButtonClick(product,
					viewHolder,false);
		} else if (button.getId() == R.id.productRow_minus_button) {
			viewHolder.productQuantityButtonsLayout
			.getQuantityHandler().handleMinusButtonClick(product,selectedCategory.getName(),false,null,viewHolder);
		}
	}

	@Override
	public String getMessage() {
		return getResources().getString(R.string.signInAlert_shoppingListItem);
	}

	@Override
	public void rowClicked(int position, String category, Product product) {
		// The position is kept for the scroll restore in onResume and also sent as the "Position"
		// extra; the details screen starts with request code 1 and a right-to-left slide.
		this.position = position;
		Intent detailIntent = new Intent(this, ProductDetails.class);
		detailIntent.putExtra(Product.class.getCanonicalName(), product.getIdMwg());
		detailIntent.putExtra(ProductDetails.CATEGORY_MARKER, selectedCategory.getId());
		detailIntent.putExtra("Position", position);
		startActivityForResult(detailIntent,1);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void buttonAddToListClicked(Button button,
			ProductListViewHolder viewHolder, String category,
			int position, Product product) {
		GAUtils.trackEvent("Category Listing", "Add to List",
				"", -1L);
		addToListButton = button;
		viewHolder.productQuantityButtonsLayout
		.getQuantityHandler().handleAddToListClick(product,selectedCategory.getId(),viewHolder);

	}

	/**
	 * Nothing is done here because the adapter is set as the list's own scroll listener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Writes to the custom title bar text view; as a String overload it is picked over
	 * Activity.setTitle(CharSequence) for String arguments, so the window title is left unchanged.
	 */
	public void setTitle(String title) {
		TextView productTitle = (TextView) findViewById(R.id.title_bar_title_text);
		productTitle.setText(title);
	}

}

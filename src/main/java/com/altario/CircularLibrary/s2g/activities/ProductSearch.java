/*
 * Search screen that turns typed text into suggestion and product requests on the ProductManager
 * singleton, then routes the answers to other screens. Each keystroke restarts a 200 ms timer.
 * When the timer fires, a suggestions URL is sent, and the manager's reply arrives as a broadcast
 * that redraws the shared suggestions list shown by the adapter. Pressing search with at least
 * three characters, or tapping a suggestion, builds a products.search URL, keeps it in
 * getProductsURL, shows a progress dialog and requests products. The products-ready or
 * products-error broadcast then hides the dialog and opens product details, the product listing or
 * a retry alert. The list falls back to a "Can't find it?" entry whenever it is reset or comes
 * back empty, and tapping that entry opens UserDefined instead of searching.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CategoryManager;
import com.altario.CircularLibrary.s2g.business.ProductManager;
import com.altario.CircularLibrary.s2g.gui.adapters.SuggestionListAdapter;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ProductSearch extends S2GSlideMain implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	// UI elements
	private EditText productSearchTerm = null;

	// Timer to trigger method for getting suggestions.
	private Timer suggestionsTimer = new Timer();

	// Suggestions list adapter.
	private SuggestionListAdapter suggestionAdapter;

	// URL of calling product search service.
	private String getProductsURL = "";

	// Intent filters to receive intents triggered by the Product Manager when it finishes requesting suggestions or products.
	private IntentFilter suggestsReadyFilter, searchProductsReadyFilter, searchProductsErrorFilter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide the search button and the title bar.
		navBarSearchBtn.setVisibility(View.GONE);
		findViewById(R.id.title_bar).setVisibility(View.GONE);

		productSearchTerm = (EditText) findViewById(R.id.product_search_text);
		productSearchTerm.setVisibility(View.VISIBLE);
		productSearchTerm.setOnEditorActionListener(this);
		// Places the cursor after any text already in the box, so typing appends rather than
		// inserting at the start.
		productSearchTerm.setSelection(productSearchTerm.getText().length());


		// Setup the behavior of the text box used in the search.
		productSearchTerm.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after){ }

			// Method to request the suggestions for the search.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Call for suggestions.
				suggestionsTimer.cancel();
				// A java.util.Timer cannot schedule again after cancel(), so this discards the
				// lookup pending from the previous keystroke and a fresh Timer is made below;
				// typing "milk" quickly therefore sends one request, 200 ms after the "k".
				suggestionsTimer.purge();

				// Only a non-empty box schedules a lookup; clearing the box takes the else branch,
				// which resets the list to just the fallback entry without any request.
				if (productSearchTerm.length() > 0) {
					// The new timer is kept both in the field, so the next keystroke can cancel
					// it, and in a final local, so the task can stop its own timer after running.
					final Timer timer = new Timer();
					suggestionsTimer = timer;
					// Search for suggestions.
					suggestionsTimer.schedule(new TimerTask() {
						// Runs on the timer's background thread, not the UI thread; the reply
						// comes back later as the suggestions-ready broadcast.
						public void run() {
							StringBuilder url = new StringBuilder(DataUtils.getUrlFromSharedPreferences("products.suggest"));
							// Joins the query with '&' when the stored base already has a query
							// string and with '?' otherwise, then adds take=10. A base of /suggest
							// gives /suggest?q=<encoded term>&take=10, and /suggest?s=1 gives
							// /suggest?s=1&q=<encoded term>&take=10. The search URLs below are
							// built the same way.
							if (url.toString().contains("?")) {
								url.append("&q=").append(DataUtils.toUTF8EncodedString(productSearchTerm.getText().toString()));
								url.append("&take=");
							} else {
								url.append("?q=").append(DataUtils.toUTF8EncodedString(productSearchTerm.getText().toString()));
								url.append("&take=");
							}
							url.append(10);

							ProductManager.getInstance().getProductSuggestions(new Object[]{url.toString()});

							// Cancelling from inside its own task lets this timer's thread end
							// once the run finishes, since each timer carries only this one task.
							timer.cancel();
							timer.purge();
						}
					}, 200);
				} else {
					ProductManager.getInstance().getSuggestionsList().clear();
					// Always add the 'Can't find it?' suggestion.
					ProductManager.getInstance().getSuggestionsList().add("<u>Can't find it?</u>");
					suggestionAdapter.notifyDataSetChanged();
				}
			}

			public void afterTextChanged(Editable s) { }
		});

		// Setup listview for the suggestions.
		ListView suggestionsListView = (ListView)findViewById(R.id.product_search_suggestion_list);
		// The manager owns the suggestions list and the adapter is given that same list object, so
		// when the manager fills it, notifyDataSetChanged is enough to redraw the rows.
		ProductManager.getInstance().setSuggestionsList(new ArrayList<String>());
		// Always add the 'Can't find it?' suggestion.
		ProductManager.getInstance().getSuggestionsList().add("<u>Can't find it?</u>");
		suggestionAdapter = new SuggestionListAdapter(this, R.layout.s2g_category_row, ProductManager.getInstance().getSuggestionsList());
		suggestionsListView.setAdapter(suggestionAdapter);
		suggestionsListView.setOnItemClickListener(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Receivers are registered on each resume so suggestion and product broadcasts reach this
		// screen while it is visible.
		registerBroadcastReceivers();
		GAUtils.trackPage("/mcom/search");

		// Show keyboard.
		productSearchTerm.postDelayed(new Runnable() {

			public void run() {
				DisplayUtils.showSoftKeyboard(productSearchTerm, getApplicationContext());
			}

		}, 200L);

		// Moves the cursor to the end again, since the text may have changed while the screen was
		// away.
		productSearchTerm.setSelection(productSearchTerm.getText().length());
	}


	@Override
	protected int getLayoutResourceId() {
		return R.layout.s2g_product_search;
	}


	@Override
	public void onBackPressed() {
		// With the side menu open, back shows the navigation alert; with it closed, back moves the
		// slider instead of finishing the activity.
		if (isSliderOpened) {
			showP2GNavigationAlert();
		} else {
			sideSlideLayout.scroll();
		}
	}


	/**
	 * Method invoked when one of the suggested searches is clicked.
	 *
	 * @param adapterView AdapterView object that has been clicked.
	 * @param view Clicked view.
	 * @param position Position of the clicked view.
	 * @param id Row id of the clicked item.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Matches the row's text against the fallback entry: that row navigates to UserDefined,
		// and every other row runs a product search with its own text.
		if (ProductManager.getInstance().getSuggestionsList().get(position).equals("<u>Can't find it?</u>")) {
			ActivityUtil.navigate(this, UserDefined.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			// The chosen suggestion replaces the typed text, so the saved query string and the
			// listing URL rebuilt on success both use it.
			productSearchTerm.setText(adapterView.getAdapter().getItem(position).toString());
			StringBuilder url = new StringBuilder(DataUtils.getUrlFromSharedPreferences("products.search"));
			if (url.toString().contains("?")) {
				url.append("&q=").append(DataUtils.toUTF8EncodedString(adapterView.getAdapter().getItem(position).toString()));
				url.append("&take=");
			} else {
				url.append("?q=").append(DataUtils.toUTF8EncodedString(adapterView.getAdapter().getItem(position).toString()));
				url.append("&take=");
			}
			url.append(10);

			ProductManager.getInstance().setQueryString(productSearchTerm.getText().toString());
			// Sets a new empty Category and clears the manager's products before the request, so
			// the success handler counts only products from this search.
			CategoryManager.getInstance().setCurrentCategory(new Category());
			ProductManager.getInstance().clearProductsList();

			ActivityUtil.showProgressDialog(this);
			// Saved so the single-result details screen and the Retry button reuse this exact
			// request, including take=10.
			getProductsURL = url.toString();
			// The analytics path carries the raw, unencoded suggestion, e.g.
			// /mcom/search/typed/milk.
			String searchTerm = "/mcom/search/typed/{search term}".replace("{search term}", adapterView.getAdapter().getItem(position).toString());
			GAUtils.trackPage(searchTerm);
			// The result arrives as NTF_PM_PRODUCTS_READY or NTF_PM_PRODUCTS_ERROR and is handled
			// through the receivers registered below.
			ProductManager.getInstance().getProductsFromService(new Object[]{url.toString(), false});
		}
	}


	/**
	 * Product search.
	 */
	public boolean onEditorAction(TextView productTextViewSearch, int actionId, KeyEvent event) {
		// A null event comes from an IME action without a key event and is accepted; with a real
		// key event only the press-down half counts, so one Enter does not search twice.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				// Needs at least three characters after trimming: " ab " trims to "ab", length 2,
				// so the alert is shown and the box cleared, while "milk" passes. The untrimmed
				// text is still what goes into the URL and the query string.
				if (productSearchTerm.getText().toString().trim().length() >= 3) {
					StringBuilder url = new StringBuilder(DataUtils.getUrlFromSharedPreferences("products.search"));
					if (url.toString().contains("?")) {
						url.append("&q=").append(DataUtils.toUTF8EncodedString(productSearchTerm.getText().toString()));
						url.append("&take=");
					} else {
						url.append("?q=").append(DataUtils.toUTF8EncodedString(productSearchTerm.getText().toString()));
						url.append("&take=");
					}
					url.append(10);

					ProductManager.getInstance().setQueryString(productSearchTerm.getText().toString());
					CategoryManager.getInstance().setCurrentCategory(new Category());
					ProductManager.getInstance().clearProductsList();

					ActivityUtil.showProgressDialog(this);
					getProductsURL = url.toString();
					String searchTerm = "/mcom/search/typed/{search term}".replace("{search term}", productSearchTerm.getText().toString().trim());
					GAUtils.trackPage(searchTerm);
					ProductManager.getInstance().getProductsFromService(new Object[]{url.toString(), false});
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.message_searchKeywordTooShort)
							.setCancelable(false)
							.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) { dialog.dismiss(); }
							});
					AlertDialog alert = builder.create();
					alert.show();
					// Clearing the box also fires onTextChanged, which resets the suggestions to
					// the fallback entry.
					productSearchTerm.setText("");
				}
			}
		}
		// Returning true in every case consumes the action, even when no search ran.
		return true;
	}


	public void onScrollMenuVisible() {
		// Before scrolling, hide the keyboard if it's visible.
		DisplayUtils.hideSoftKeyboard(productSearchTerm, getApplicationContext());
		super.onScrollMenuVisible();
	}

	/**
	 * Register receivers for successful and failed events.
	 */
	@Override
	protected void registerBroadcastReceivers(){
		// Receivers and filters are built once and kept in fields, then registered again on each
		// call. The success receiver listens for suggestions-ready and products-ready, and the
		// error receiver listens for products-error.
		if (successBroadcastReceiver == null) {
			successBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(BusinessConstants.NTF_PM_PRODUCT_SUGGESTIONS_READY)) {
						handleSearchSuggestionsResponse();
					} else if (intent.getAction().equals(BusinessConstants.NTF_PM_PRODUCTS_READY)) {
						handleSearchProductsSuccessResponse();
					} else if (intent.getAction().equals(BusinessConstants.NTF_PM_PRODUCTS_ERROR)) {
						handleSearchProductsErrorResponse(intent);
					}
				}
			};
		}

		if (errorBroadcastReceiver == null) {
			errorBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(BusinessConstants.NTF_PM_PRODUCTS_ERROR)) {
						handleSearchProductsErrorResponse(intent);
					}
				}
			};
		}

		if (suggestsReadyFilter == null) {
			suggestsReadyFilter = new IntentFilter(BusinessConstants.NTF_PM_PRODUCT_SUGGESTIONS_READY);
		}

		if (searchProductsReadyFilter == null) {
			searchProductsReadyFilter = new IntentFilter(BusinessConstants.NTF_PM_PRODUCTS_READY);
		}

		if (searchProductsErrorFilter == null) {
			searchProductsErrorFilter = new IntentFilter(BusinessConstants.NTF_PM_PRODUCTS_ERROR);
		}

		// Start listening for suggestion and product responses.
		registerReceiver(successBroadcastReceiver, suggestsReadyFilter);
		registerReceiver(successBroadcastReceiver, searchProductsReadyFilter);
		registerReceiver(errorBroadcastReceiver, searchProductsErrorFilter);
	}


	/**
	 * Handles a suggestions response.
	 */
	private void handleSearchSuggestionsResponse() {
		// If the box was emptied while a request was in flight, the late response is dropped and
		// only the fallback entry is shown.
		if (productSearchTerm.length() > 0) {
			// A non-zero counter means suggestion calls are still pending, so intermediate replies
			// are not drawn and only the last one refreshes the list.
			if (ProductManager.getInstance().getSuggestionsCallsCounter() == 0) {
				// Refresh the suggestions once no more requests are pending.
				if (ProductManager.getInstance().getSuggestionsList().size() == 0) {
					// Always add the 'Can't find it?' suggestion.
					ProductManager.getInstance().getSuggestionsList().add("<u>Can't find it?</u>");
				}
				suggestionAdapter.notifyDataSetChanged();
			}
		} else {
			ProductManager.getInstance().getSuggestionsList().clear();
			// Always add the 'Can't find it?' suggestion.
			ProductManager.getInstance().getSuggestionsList().add("<u>Can't find it?</u>");
			suggestionAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Handles a successful search result.
	 */
	private void handleSearchProductsSuccessResponse() {
		ActivityUtil.hideProgressDialog(this);

		// Exactly one product opens its details directly at list index 0 with the saved request
		// URL; zero or several products go to the listing.
		if (ProductManager.getInstance().getProducts().size() == 1) {
			Bundle bundle = new Bundle();
			bundle.putInt("ProductListId", 0);
			bundle.putString("Url", getProductsURL);
			bundle.putString("ActivityContent", "ProductDetailsFromSearch");
			ActivityUtil.navigate(this, ProductDetailsFragmentActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			// The listing gets a fresh search URL built from the current box text without the take
			// parameter, e.g. /search?q=<encoded term>.
			StringBuilder url = new StringBuilder(DataUtils.getUrlFromSharedPreferences("products.search"));
			if (url.toString().contains("?")) {
				url.append("&q=").append(DataUtils.toUTF8EncodedString(productSearchTerm.getText().toString()));
			} else {
				url.append("?q=").append(DataUtils.toUTF8EncodedString(productSearchTerm.getText().toString()));
			}
			Bundle bundle = new Bundle();
			bundle.putString("Url", url.toString());
			bundle.putString("ActivityContent", "ProductsSearch");
			ActivityUtil.navigate(this, ProductListing.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}


	/**
	 * Handles a failed search result.
	 *
	 * @param intent Intent with the result from the service.
	 */
	private void handleSearchProductsErrorResponse(Intent intent) {
		// A missing extra reads as -1 and so takes the generic error path.
		int errorCode = intent.getIntExtra("Error code", -1);

		ActivityUtil.hideProgressDialog(this);
		// A 204 from the service means no matches, so the listing opens with no URL instead of an
		// error alert.
		if (errorCode == 204) { // No content response.
			Bundle bundle = new Bundle();
			bundle.putString("ActivityContent", "ProductsSearch");
			ActivityUtil.navigate(this, ProductListing.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			// Without a serialized ErrorMessage, the alert falls back to the generic connection
			// text.
			ErrorMessage error = (ErrorMessage) intent.getSerializableExtra("Error Message");
			if (error == null) {
				error = new ErrorMessage();
				error.setText(getString(R.string.message_genericConnectionError));
			}

			// Show the error alert.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(error.getText())
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_retry),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Retry the product search.
							dialog.dismiss();
							ActivityUtil.showProgressDialog(ProductSearch.this);
							// Retry resends the saved getProductsURL with the progress dialog
							// shown again; Cancel only closes the alert and leaves the user on
							// this screen.
							ProductManager.getInstance().getProductsFromService(new Object[]{getProductsURL, false});
						}
					})
					.setNegativeButton(getResources().getString(R.string.alert_cancel),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					.create().show();
		}
	}
}

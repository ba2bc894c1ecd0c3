/*
 * Shows the details of one Product: name, description, price or an offer status, a preview label,
 * validity dates, an image, and add, plus and minus quantity controls. onCreateView wires the
 * views into a ProductListViewHolder and picks what to show from the product's source, item type,
 * dates and list state. onClick passes taps to the QuantityHandler of the QuantityHandlerView
 * together with that holder. The holder shares the fragment's Timer, which onDestroy cancels.
 * onResume logs the page load and, after a sign-in detour, repeats the add-to-list tap for the
 * product that onClick stored in SpecialsListManager.
 */
package com.altario.CircularLibrary.p2g.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.activities.ProductDetails;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.SpecialsListManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.p2g.gui.misc.ProductListViewHolder;
import com.altario.CircularLibrary.p2g.gui.misc.QuantityHandlerView;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.Calendar;
import java.util.Timer;

/**
 * Views and flags are set once in onCreateView and the constructor, then read by onClick and
 * onResume, so those callbacks assume onCreateView has already run.
 */
public class ProductFragment extends Fragment implements View.OnClickListener {

	private Button addToListButton;
	private com.altario.CircularLibrary.p2g.gui.misc.QuantityHandlerView handlerView;
	private ProductListViewHolder holder;
	private Product product;
	private ImageView productImageView;
	private boolean fromShoppingList;
	private long fromCategoryId;
	private Button productQuantityButton;
	private boolean fromAdLandingPage;
	/**
	 * The same Timer is handed to the holder in onCreateView, so cancelling it in onDestroy also
	 * stops any work the holder scheduled on it.
	 */
	public Timer timer = new Timer();

	/**
	 * Leaves product null, so onCreateView binds none of the product views and onResume never
	 * replays a click.
	 */
	public ProductFragment() {
		super();
	}

	/**
	 * fromShoppingList selects which image and add-button path onCreateView takes,
	 * fromAdLandingPage turns on ad logging for add clicks, and fromCategoryId is passed on to the
	 * add-to-list handler.
	 */
	public ProductFragment(Product product, boolean fromShoppingList, boolean fromAdLandingPage, long fromCategoryId) {
		super();
		this.product = product;
		this.fromShoppingList = fromShoppingList;
		this.fromAdLandingPage = fromAdLandingPage;
		this.fromCategoryId = fromCategoryId;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.p2g_product_fragment_layout, container, false);
		TextView productName = (TextView) rootView.findViewById(R.id.productDetails_name);
		TextView productPrice = (TextView) rootView.findViewById(R.id.productDetails_price);
		TextView productDescription = (TextView) rootView.findViewById(R.id.productDetails_Description);
		TextView productDescriptionLabel = (TextView) rootView.findViewById(R.id.productDetails_saleInformation);
		TextView productPreviewLabel = (TextView) rootView.findViewById(R.id.productDetails_preview_label);
		TextView productPriceValidation = (TextView) rootView.findViewById(R.id.productDetails_price_validation);
		TextView productPriceLabel = (TextView) rootView.findViewById(R.id.productDetails_price_label);
		TextView productIsNotInStore = (TextView) rootView.findViewById(R.id.productDetails_product_is_not_in_store);
		ImageView productPreviewLabelShadow = (ImageView) rootView.findViewById(R.id.productDetails_label_shadow);

		ImageButton productMinusButton = (ImageButton) rootView.findViewById(R.id.product_details_minus_button);
		ImageButton productPlusButton = (ImageButton) rootView.findViewById(R.id.product_details_plus_button);
		handlerView = (QuantityHandlerView) rootView.findViewById(R.id.productRow_buttons);
		productImageView = (ImageView) rootView.findViewById(R.id.productDetails_productImage);
		productImageView = (ImageView) rootView.findViewById(R.id.productDetails_productImage);

		addToListButton = (Button) rootView.findViewById(R.id.productDetails_addToListButton);
		productQuantityButton = (Button) rootView.findViewById(R.id.product_details_qty_button);

		// The holder collects the four buttons so that the quantity handler can update them after
		// each add, plus or minus tap.
		holder = new ProductListViewHolder();
		// The holder's own Timer is replaced by the fragment's, so its thread is stopped here.
		holder.timer.cancel();
		holder.timer = timer;
		holder.productAddToListBtn = addToListButton;
		holder.productQuantityBtn = productQuantityButton;
		holder.productMinusBtn = productMinusButton;
		holder.productPlusBtn = productPlusButton;

		// With a null product, the layout is returned exactly as inflated, with no text, image or
		// listeners set.
		if (product != null) {
			if (DataUtils.isNullOrEmpty(product.getDescription())) {
				productDescriptionLabel.setVisibility(View.GONE);
			} else {
				productDescription.setText(product.getDescription());
			}
			// Item types 3 and 4 hide every price view and both quantity controls, while the add
			// button and the image still go through the steps below.
			if (product.getItemType() == 3 || product.getItemType() == 4) {
				productPrice.setVisibility(View.GONE);
				productPriceValidation.setVisibility(View.GONE);
				productPriceLabel.setVisibility(View.GONE);
				productIsNotInStore.setVisibility(View.GONE);
				productQuantityButton.setVisibility(View.GONE);
				handlerView.setVisibility(View.GONE);
			}
			// Off the shopping list, the stored copy of the product decides the add button; a
			// width of 0 collapses it and the dimension width shows it.
			if (!fromShoppingList) {
				Product auxiliary = ShoppingListManager.getInstance().getProductFromDataBase(product);
				if (auxiliary != null && SignInManager.getInstance().isUserSignedIn()) {
					// For example, with a product quantity of 0, a stored quantity of 2 and a
					// dirty bit of 0, the product takes quantity 2, the add button collapses and
					// the quantity button later shows "2"; with a dirty bit of 1 or 4, the button
					// stays at full width.
					if (product.getQuantity() == 0) {
						if ((auxiliary.getQuantity() == 0)
						        || (product.getDirtyBit() == 1 || product.getDirtyBit() == 4)) {
							addToListButton.getLayoutParams().width = getResources().getDimensionPixelSize(
							        R.dimen.product_details_add_to_list_width);
						} else {
							product.setQuantity(auxiliary.getQuantity());
							addToListButton.getLayoutParams().width = 0;
						}
					} else {
						addToListButton.getLayoutParams().width = 0;
					}
					// The stored idPig is copied onto this product whenever a stored copy exists
					// and the user is signed in, whatever the quantity.
					product.setIdPig(auxiliary.getIdPig());
				}
				// The image comes from, in order, the bitmap already on the product, a download
				// from its URL, or the coming-soon placeholder.
				if (product.getImage() != null) {
					productImageView.setImageBitmap(product.getImage());
				} else if (!DataUtils.isNullOrEmpty(product.getImageUrl())) {
					DownloadProductImageTask imageDownloader = new DownloadProductImageTask(product);
					imageDownloader.execute(product.getImageUrl());
				} else {
					productImageView.setImageResource(R.drawable.generic_image_coming_soon);
				}
			} else {
				// Items opened from the shopping list always collapse the add button and first
				// look for a cached file named after the last path part of the image URL.
				addToListButton.getLayoutParams().width = 0;
				Bitmap image = FileManager.getInstance().getLocalImage(
				        FileManager.getInstance().getLastPathComponent(product.getImageUrl()));
				if (image == null) {
					// This check is case-sensitive, unlike the source checks further down, so only
					// the exact text "Recipe" gets the ingredient placeholder here.
					if (product.getSource().equals("Recipe")) {
						productImageView.setImageResource(R.drawable.generic_image_recipe_ingredient);
					} else {
						// The placeholder is set right after the download starts and stays until
						// onPostExecute replaces it with a non-null bitmap.
						DownloadProductImageTask imageDownloader = new DownloadProductImageTask(product);
						imageDownloader.execute(product.getImageUrl());
						productImageView.setImageResource(R.drawable.generic_image_coming_soon);
					}
				} else {
					productImageView.setImageBitmap(image);
				}
			}

			productQuantityButton.setText(Integer.toString(product.getQuantity()));
			int disabledAlpha = 128;
			int enabledAlpha = 255;
			int maxQuantity = BusinessConstants.MAX_PRODUCT_QUANTITY;
			// Alpha 128 draws the plus button at about half opacity, and it is disabled once the
			// quantity reaches MAX_PRODUCT_QUANTITY.
			if (product.getQuantity() < maxQuantity) {
				productPlusButton.setAlpha(enabledAlpha);
				productPlusButton.setEnabled(true);
			} else {
				productPlusButton.setAlpha(disabledAlpha);
				productPlusButton.setEnabled(false);
			}

			addToListButton.setOnClickListener(this);
			productMinusButton.setOnClickListener(this);
			productPlusButton.setOnClickListener(this);

			productName.setText(product.getName());

			// Recipe, ShoppingApp and CustomerDefined items have no sale price, so their price
			// views are hidden; any other source goes through the date checks below.
			if (product.getSource().equalsIgnoreCase("Recipe")) {
				productPrice.setVisibility(View.GONE);
				productPriceLabel.setVisibility(View.GONE);
				productPreviewLabelShadow.setVisibility(View.GONE);
				productPreviewLabel.setVisibility(View.GONE);
			} else if (product.getSource().equalsIgnoreCase("ShoppingApp")) {
				productPrice.setVisibility(View.INVISIBLE);
				productPriceValidation.setVisibility(View.GONE);
				productPriceLabel.setVisibility(View.GONE);
				productPreviewLabel.setVisibility(View.GONE);
				productPreviewLabelShadow.setVisibility(View.GONE);
			} else if (product.getSource().equalsIgnoreCase("CustomerDefined")) {
				productPrice.setVisibility(View.INVISIBLE);
				productPriceLabel.setVisibility(View.GONE);
				productPriceValidation.setVisibility(View.GONE);
				productPreviewLabelShadow.setVisibility(View.GONE);
				productPreviewLabel.setVisibility(View.GONE);
			} else {
				// A current offer shows its price in red. If the offer is not current and both
				// price and description are empty, the not-in-store notice appears. Otherwise the
				// expired-offer text is shown in gray.
				if (isProductValid(product)) {
					productPrice.setText(product.getPrice());
					productPrice.setTextColor(getActivity().getResources().getColor(R.color.red));
				} else {
					if (DataUtils.isNullOrEmpty(product.getPrice())
					        && DataUtils.isNullOrEmpty(product.getDescription())) {
						productPrice.setVisibility(View.INVISIBLE);
						productPriceValidation.setVisibility(View.GONE);
						productPriceLabel.setVisibility(View.GONE);
						productIsNotInStore.setVisibility(View.VISIBLE);
					} else {
						productPrice.setText(R.string.retailerConfig_expiredOfferMessage);
						productPrice.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
						productPriceValidation.setVisibility(View.GONE);
						productPriceLabel.setVisibility(View.GONE);
					}
				}

				// A preview item narrows the name to a fixed width so that it leaves room for the
				// preview label and its shadow.
				if (isPreviewItem(product)) {
					productPreviewLabel.setVisibility(View.VISIBLE);
					productPreviewLabelShadow.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) productName
					        .getLayoutParams();
					params.width = getResources().getDimensionPixelSize(
					        R.dimen.product_details_title_price_layout_witdh);
					productName.setLayoutParams(params);

				} else {
					productPreviewLabel.setVisibility(View.GONE);
					productPreviewLabelShadow.setVisibility(View.GONE);
				}

				// With a circular selected, the validity line is hidden. Otherwise the
				// international date strings are used when at least one is present, and the Date
				// fields only when neither is.
				if (SpecialsListManager.getInstance().getSelectedCircular() != null) {
					productPriceLabel.setVisibility(View.GONE);
					productPriceValidation.setVisibility(View.GONE);
				} else if (!DataUtils.isNullOrEmpty(product.getInternationalDisplayEndDate())
				        || !DataUtils.isNullOrEmpty(product.getInternationalStartDate())) {
					productPriceValidation.setText(getResources().getString(
					        R.string.itemListScreen_pricesValidLabel_text,
					        DataUtils.getDateStringFromDate(
					                DataUtils.datefromString(product.getInternationalStartDate(),
					                        "yyyy-MM-dd HH:mm:ss z"), 3),
					        DataUtils.getDateStringFromDate(
					                DataUtils.datefromString(product.getInternationalDisplayEndDate(),
					                        "yyyy-MM-dd HH:mm:ss z"), 3)));
				} else if (product.getStartDate() != null || product.getEndDate() != null) {
					productPriceValidation.setText(getResources().getString(
					        R.string.itemListScreen_pricesValidLabel_text,
					        DataUtils.getDateStringFromDate(product.getStartDate(), "MM/dd/yy", null),
					        DataUtils.getDateStringFromDate(product.getEndDate(), "MM/dd/yy", null)));
				}
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The Exception is never thrown; its first stack frame supplies the line number and method
		// name that logInfo records.
		if (!getActivity().isFinishing()) {
			StringBuffer params = new StringBuffer();
			params.append("<Name>").append(ProductFragment.class.getSimpleName()).append("</Name>");
			Exception ex = new Exception();
			LogManager.getInstance().logInfo(
			        getString(R.string.logMessage_270006),
			        BusinessConstants.LGM_EVENT_PAGE_LOAD, params, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(
			                ProductFragment.class.getSimpleName()).append(" ").append(
			                ex.getStackTrace()[0].getMethodName()), ConfigurationManager.getInstance()
			                .getAppConfigValueForKey("GeneralLoggingEnabled"));
		}

		// When the user returns from sign-in and the product stored by onClick has this product's
		// idMwg, both flags are reset before the add tap is replayed, so the replay goes through
		// the normal onClick path.
		if (SignInManager.getInstance().isFromSignIn() && SpecialsListManager.getInstance().getSelectedProduct() != null
		        && product != null
		        && (product.getIdMwg() == SpecialsListManager.getInstance().getSelectedProduct().getIdMwg())) {
			SignInManager.getInstance().setFromSignIn(false);
			SpecialsListManager.getInstance().setSelectedProduct(null);
			addToListButton.performClick();
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling here stops both the fragment's and the holder's scheduled work, because they
		// share one Timer.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The add button is matched by reference, while plus and minus are matched by view id.
		if (v == addToListButton) {
			GAUtils.trackEvent("Product Detail", "Add to List", "", -1L);
			String pseudoStoreId;
			// The store id falls back to the retailer's DefaultPseudoStoreID when no current store
			// is set; it is only used in the ad-landing log below.
			if (StoreManager.getInstance().getmCurrentStore() != null) {
				pseudoStoreId = StoreManager.getInstance().getmCurrentStore().getPseudostoreId();
			} else {
				pseudoStoreId = ConfigurationManager.getInstance().getRetailerConfigValueForKey(
				        "DefaultPseudoStoreID");
			}
			if (fromAdLandingPage) {
				StringBuffer params = new StringBuffer();
				params.append("<PseudoStoreId>").append(pseudoStoreId).append("</PseudoStoreId>");
				// Reads the acid_key and ad_origin extras from the hosting activity's intent, so
				// that intent must carry extras when fromAdLandingPage is true.
				params.append("<AdCampaignID>").append(getActivity().getIntent().getExtras().get("acid_key"))
				        .append("</AdCampaignID>");
				params.append("<AdOrigin>").append(getActivity().getIntent().getExtras().get("ad_origin"))
				        .append("</AdOrigin>");
				params.append("<ProductId>").append(product.getIdMwg()).append("</ProductId>");
				Exception ex = new Exception();
				LogManager.getInstance().logInfo(
				        getString(R.string.logMessage_270002),
				        BusinessConstants.LGM_EVENT_PLP_ADD, params, ex.getStackTrace()[0].getLineNumber(),
				        new StringBuffer(ProductFragment.class.getSimpleName()).append(" ").append(
				                ex.getStackTrace()[0].getMethodName()),
				        ConfigurationManager.getInstance().getAppConfigValueForKey(
				                "AdvertisedProductsLoggingEnabled"));
			}
			// Storing the product here is what lets onResume recognise it after a sign-in detour
			// and repeat this tap.
			SpecialsListManager.getInstance().setSelectedProduct(product);
			handlerView.getQuantityHandler().handleAddToListClick(product, fromCategoryId, holder);
		} else if (v.getId() == R.id.product_details_plus_button) {
			if (fromShoppingList) {
				GAUtils.trackEvent("Shopping List", "Product Detail", "Quantity", -1L);
			} else {
				GAUtils.trackEvent("Product Detail", "Quantity", "", -1L);
			}
			handlerView.getQuantityHandler().handlePlusButtonClick(product, holder, fromShoppingList);
		} else if (v.getId() == R.id.product_details_minus_button) {
			// At a quantity of 1 or less, a shopping-list minus tap is tracked as a delete;
			// otherwise it is tracked as a quantity change.
			if (product.getQuantity() <= 1) {
				if (fromShoppingList) {
					GAUtils.trackEvent("Shopping List", "Product Detail", "Delete", -1L);
				} else {
					GAUtils.trackEvent("Product Detail", "Quantity", "", -1L);
				}
			} else {
				if (fromShoppingList) {
					GAUtils.trackEvent("Shopping List", "Product Detail", "Quantity", -1L);
				} else {
					GAUtils.trackEvent("Product Detail", "Quantity", "", -1L);
				}
			}
			// The hosting activity is cast to ProductDetails, so a minus tap needs that activity
			// as the host.
			handlerView.getQuantityHandler().handleMinusButtonClick(product,
			        ShoppingListManager.getInstance().getCategoryName(product.getCategoryId()), fromShoppingList,
			        (ProductDetails) getActivity(), holder);
		}
	}

	/**
	 * Returns true only when the end date parses and the current time is strictly before it. An
	 * international end-date string takes the place of getEndDate whenever it is non-empty, and an
	 * unparsable string counts as expired. An end time equal to now gives false.
	 */
	private boolean isProductValid(Product product) {
		boolean bval = true;
		if (!DataUtils.isNullOrEmpty(product.getInternationalEndDate())) {
			if ((DataUtils.datefromStringIgnoreTimeZone(product.getInternationalEndDate(),
			        "yyyy-MM-dd HH:mm:ss z") == null)
			        || ((Calendar.getInstance()).getTime() == null) || (!(Calendar.getInstance()).getTime().before(
			                DataUtils.datefromStringIgnoreTimeZone(product.getInternationalEndDate(),
			                        "yyyy-MM-dd HH:mm:ss z")))) {
				bval = false;
			}
		} else {
			if ((product.getEndDate() == null)
			        || (Calendar.getInstance()).getTime() == null || !(Calendar.getInstance()).getTime().before(
			                product.getEndDate())) {
				bval = false;
			}
		}
		return bval;
	}

	/**
	 * Returns true only when the start date is strictly in the future, using the same order of
	 * checks as isProductValid. For example, a start one hour ahead gives true and a start already
	 * passed gives false.
	 */
	private boolean isPreviewItem(Product product) {
		boolean bval = true;
		if (!DataUtils.isNullOrEmpty(product.getInternationalStartDate())) {
			if ((DataUtils.datefromStringIgnoreTimeZone(product.getInternationalStartDate(),
			        "yyyy-MM-dd HH:mm:ss z") == null)
			        || ((Calendar.getInstance()).getTime() == null) || (!(Calendar.getInstance()).getTime().before(
			                DataUtils.datefromStringIgnoreTimeZone(product.getInternationalStartDate(),
			                        "yyyy-MM-dd HH:mm:ss z")))) {
				bval = false;
			}
		} else {
			if ((product.getStartDate() == null)
			        || ((Calendar.getInstance()).getTime() == null) || !(Calendar.getInstance()).getTime().before(
			                product.getStartDate())) {
				bval = false;
			}
		}
		return bval;
	}

	/**
	 * Keeps its own product reference so that onPostExecute can name the cached file after that
	 * product's image URL.
	 */
	private class DownloadProductImageTask extends DownloadImageTask {
		Product product;

		private DownloadProductImageTask(Product product) {
			super();
			this.product = product;
		}

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result leaves the placeholder in place. Downloaded images are written to the
			// local cache only for shopping-list items, which matches where the shopping-list path
			// of onCreateView looks first.
			if (result != null) {
				if (fromShoppingList) {
					FileManager.getInstance().saveImage(result,
					        FileManager.getInstance().getLastPathComponent(product.getImageUrl()), true, false);
				}
				productImageView.setImageBitmap(result);
			}
		}
	}

}

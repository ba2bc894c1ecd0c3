/*
 * Builds one pager page that shows a single product and lets the user add it to the cart, change
 * its quantity, remove it or choose another size. onCreateView fills the views from the product's
 * own fields and flags, so a page rebuilt while a request is in flight shows the same spinners.
 * onClick changes the product and the cart map held by CartManager, then starts add, update or
 * delete requests through CartManager. Results come back as broadcasts: receivers registered in
 * onResume and unregistered in onPause update the page whose product has the same SKU. The
 * fromCart flag switches between in-cart behaviour (line-total spinner, immediate deletion) and
 * browsing behaviour (button animation, swapping the page's product in ProductManager's list).
 */
package com.altario.CircularLibrary.s2g.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.activities.ProductDetails;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.activities.ProductDetailsFragmentActivity;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.s2g.business.ProductManager;
import com.altario.CircularLibrary.s2g.gui.adapters.SizesArrayAdapter;
import com.altario.CircularLibrary.s2g.gui.misc.ResizeButtonAnimation;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick serves the add, plus, minus and size buttons, told apart by comparing the clicked
 * view with the stored button fields.
 */
public class ProductDetailsFragment extends Fragment implements OnClickListener {

	/**
	 * The add branch of onClick puts this same object into the cart map, so quantity and flag
	 * changes made here are also visible through the cart.
	 */
	private Product product;
	/**
	 * Notified after a size choice in browsing mode, so the pager rebuilds its pages from
	 * ProductManager's list.
	 */
	private FragmentStatePagerAdapter adapter;
	/**
	 * When true, quantity changes hide the line total behind a spinner, minus at quantity 1
	 * deletes at once, and size choices go through updateProductSize.
	 */
	private boolean fromCart;
	/**
	 * Index of this product in its category list of the cart map. It stays 0 when the product is
	 * not in the cart, and is found again before a removal by index.
	 */
	private int cartPosition = 0;
	/**
	 * Index of this page's entry in ProductManager's product list; a size choice in browsing mode
	 * replaces the entry at this index.
	 */
	private int position;
	
	/**
	 * The system recreates fragments through this constructor. After that, product, position,
	 * adapter and fromCart stay unset, and the page stays as inflated, with no listeners and no
	 * receivers.
	 */
	public ProductDetailsFragment(){
		
	}
	
	/**
	 * The values are kept only in fields and are not put into an arguments bundle, which is why
	 * re-creation through the empty constructor leaves them unset.
	 */
	public ProductDetailsFragment(Product product, int position, FragmentStatePagerAdapter adapter, boolean fromCart){
		this.product = product;
		this.position = position;
		this.adapter = adapter;
		this.fromCart = fromCart;
	}
	
	/**
	 * Each filter matches one action and is created on the first registerBroadcastReceivers call,
	 * then reused on later resumes.
	 */
	private IntentFilter productDetailsReadyFilter;
	private IntentFilter productDetailsErrorFilter;
	private IntentFilter productNutritionalReadyFilter;
	
	private IntentFilter addProductToCartReadyFilter;
	private IntentFilter addProductToCartErrorFilter;
	
	private IntentFilter updateProductReadyFilter;
	private IntentFilter updateProductErrorFilter;
	
	private IntentFilter deleteProductReadyFilter;
	private IntentFilter deleteProductErrorFilter;

	/**
	 * Created once and reused; the success receiver handles the five ready actions and the error
	 * receiver the four error actions, each dispatched by comparing the intent's action string.
	 */
	protected BroadcastReceiver errorBroadcastReceiver;
	protected BroadcastReceiver successBroadcastReceiver;
	
	/**
	 * Both flags make the labels and nutrition sections one-time per fragment: labels are appended
	 * as new views, so a second details broadcast would otherwise add duplicate rows.
	 */
	private boolean hasNutritionalInfoDisplayed;
	private boolean hasManufacturerInfoDisplayed;

	private Button productSizeButton;
	private ImageButton productPlusButton;
	private ImageButton productMinusButton;
	private Button productQuantityButton;
	private Button productAddToCartButton;
	private TextView productLineTotal;
	private ProgressBar productPriceProgress;
	private LinearLayout productAddUpdateBtnProgress;
	private LinearLayout productAddNotesLayout;
	private ViewGroup rootView;
	/**
	 * Replaced after each cancel because a cancelled Timer cannot schedule new tasks; its task
	 * runs on the timer's own thread, not the UI thread.
	 */
	public Timer timer = new Timer();
	private Resources resources;
	/**
	 * Holds the most recently built error dialog from either cart error handler.
	 */
	private AlertDialog alertDialog;
	/**
	 * Every view is looked up on each call, but listeners are attached only when a product is
	 * present.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the pager adds the returned view to its container itself.
		rootView = (ViewGroup) inflater.inflate(
				R.layout.s2g_view_pager_product_slide, container, false);
		// Kept in a field because the click handlers and label builder read dimensions and
		// integers after this method returns.
		resources = getResources();
		
		TextView productName = (TextView) rootView.findViewById(R.id.product_details_name);
		TextView productCurrentPrice = (TextView) rootView.findViewById(R.id.product_details_current_price);
		TextView productLineTotalTag = (TextView) rootView.findViewById(R.id.product_details_line_total_tag);
		TextView productRegularPrice = (TextView) rootView.findViewById(R.id.product_details_regular_price);
		TextView productSizeUnitPrice = (TextView) rootView.findViewById(R.id.product_details_size_and_unit_price);
		TextView productDescription = (TextView) rootView.findViewById(R.id.product_details_description);
		TextView productDescriptionTag = (TextView) rootView.findViewById(R.id.product_details_description_tag);
		TextView productSku = (TextView) rootView.findViewById(R.id.product_details_sku);
		TextView productSkuTag = (TextView) rootView.findViewById(R.id.product_details_sku_tag);
		TextView productSaleTag = (TextView) rootView.findViewById(R.id.product_details_sale_tag);
		TextView productSaleDescription1 = (TextView) rootView.findViewById(R.id.product_details_sale_description_1);
		TextView productSaleDescription2 = (TextView) rootView.findViewById(R.id.product_details_sale_description_2);
		TextView productSaleLimitText = (TextView) rootView.findViewById(R.id.product_details_sale_limit_text);
		TextView productSaleDateText = (TextView) rootView.findViewById(R.id.product_details_sale_date_text);
		ImageView productSaleImage = (ImageView) rootView.findViewById(R.id.product_details_sale_image);
		ImageView productImage = (ImageView) rootView.findViewById(R.id.product_details_image);
		EditText productAddNotesText = (EditText) rootView.findViewById(R.id.product_details_add_notes);
		LinearLayout productLineTotalLayout = (LinearLayout) rootView.findViewById(R.id.product_line_total_layout);
		RelativeLayout productRegularPriceLayout = (RelativeLayout) rootView.findViewById(R.id.product_details_regular_price_layout);
		
		
		ImageView productDivider1 = (ImageView) rootView.findViewById(R.id.product_details_divider_1);
		ImageView productDivider2 = (ImageView) rootView.findViewById(R.id.product_details_divider_2);
		ImageView productDivider3 = (ImageView) rootView.findViewById(R.id.product_details_divider_3);
	
		
		// Stored in a field, unlike most views here, because update, add and delete responses
		// toggle it against the price spinner.
		productLineTotal = (TextView) rootView.findViewById(R.id.product_details_line_total);
		
		productSizeButton = (Button) rootView.findViewById(R.id.product_details_size_button);
		productPlusButton = (ImageButton) rootView.findViewById(R.id.product_details_plus_button);
		productMinusButton = (ImageButton) rootView.findViewById(R.id.product_details_minus_button);
		productQuantityButton = (Button) rootView.findViewById(R.id.product_details_qty_button);
		productAddToCartButton = (Button) rootView.findViewById(R.id.product_details_add_to_cart_button);
		productAddUpdateBtnProgress = (LinearLayout) rootView.findViewById(R.id.product_details_add_update_button_progress);
		productAddNotesLayout = (LinearLayout) rootView.findViewById(R.id.product_details_add_notes_layout);
		productPriceProgress = (ProgressBar) rootView.findViewById(R.id.product_details_spinner);
		
		// All filling happens only with a product; without one the layout keeps its inflated
		// defaults.
		if(product!=null){
			// Brand and name are joined with one space, e.g. brand "B" and name "N" give "B N";
			// with only a brand the text is "B " with a trailing space, and with neither the name
			// view is hidden.
			StringBuilder productNameBuilder = new StringBuilder();
			if (!DataUtils.isNullOrEmpty(product.getBrand())) {
				productNameBuilder.append(product.getBrand()).append(" ");
			}
			if (!DataUtils.isNullOrEmpty(product.getName())) {
				productNameBuilder.append(product.getName());
			}
			if (!DataUtils.isNullOrEmpty(productNameBuilder.toString())) {
				productName.setText(productNameBuilder.toString());
			} else {
				productName.setVisibility(View.GONE);
			}
			// A bitmap already on the product is reused; otherwise a placeholder shows while the
			// "large" image link downloads, and ImageTask stores the result back on the product so
			// later pages built from it skip the download.
			if(product.getSmallImage() != null){
				productImage.setImageBitmap(product.getSmallImage());
			} else {
				productImage.setImageResource(R.drawable.generic_image_coming_soon);
				ImageTask imageTask= new ImageTask(product,productImage);
				FileManager.getInstance().executeDownLoadImageTask(imageTask,product.getImagesLinks().get("large"));
			}
			
			if (!DataUtils.isNullOrEmpty(product.getCurrentPrice())) {
				productCurrentPrice.setText(product.getCurrentPrice());
				// Sale items get the current price in red; the line total and its tag are coloured
				// the same way below.
				if(product.isOnSale()){
					productCurrentPrice.setTextColor(Color.RED);
				}
			} else {
				productCurrentPrice.setVisibility(View.GONE);
			}
			if (!DataUtils.isNullOrEmpty(product.getLineTotal())) {
				productLineTotal.setText(product.getLineTotal());
				if(product.isOnSale()){
					productLineTotalTag.setTextColor(Color.RED);
					productLineTotal.setTextColor(Color.RED);
				}
			} else {
				productLineTotalLayout.setVisibility(View.GONE);
			}	
			
			if(!DataUtils.isNullOrEmpty(product.getNote())){
				productAddNotesText.setText(product.getNote());
			}
			
			// The regular price appears struck through only when present and different from the
			// current price, so a product with equal prices shows a single price.
			if (!DataUtils.isNullOrEmpty(product.getRegularPrice()) && !product.getCurrentPrice().equals(product.getRegularPrice())) {
				productRegularPrice.setText(product.getRegularPrice());
				productRegularPrice.setPaintFlags(productRegularPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				productRegularPriceLayout.setVisibility(View.GONE);
			}
			if (!DataUtils.isNullOrEmpty(product.getDescription())) {
				productDescription.setText(product.getDescription());
			} else {
				productDescriptionTag.setVisibility(View.GONE);
				productDescription.setVisibility(View.GONE);
				productDivider2.setVisibility(View.GONE);
			}
			if (!DataUtils.isNullOrEmpty(product.getSku())) {
				productSku.setText(product.getSku());
			} else {
				productSku.setVisibility(View.GONE);
				productSkuTag.setVisibility(View.GONE);
				productDivider3.setVisibility(View.GONE);
			}
			if (!DataUtils.isNullOrEmpty(product.getSaleDescription1())) {
				productSaleDescription1.setText(product.getSaleDescription1());
			} else {
				productSaleDescription1.setVisibility(View.GONE);
			}
			if (!DataUtils.isNullOrEmpty(product.getSaleDescription2())) {
				productSaleDescription2.setText(product.getSaleDescription2());
			} else {
				productSaleDescription2.setVisibility(View.GONE);
			}
			if (!DataUtils.isNullOrEmpty(product.getSaleLimitText())) {
				productSaleLimitText.setText(product.getSaleLimitText());
			} else {
				productSaleLimitText.setVisibility(View.GONE);
			}
			if (!DataUtils.isNullOrEmpty(product.getSaleDateText())) {
				productSaleDateText.setText(product.getSaleDateText());
			} else {
				productSaleDateText.setVisibility(View.GONE);
			}

			// Products not on sale lose the sale image, tag, first divider and label shadow
			// together.
			if (!product.isOnSale()) {
				productSaleImage.setVisibility(View.GONE);
				productSaleTag.setVisibility(View.GONE);
				productDivider1.setVisibility(View.GONE);
				rootView.findViewById(R.id.productDetails_label_shadow).setVisibility(View.GONE);
			}
			
			// The updating flag is set by quantity and size changes while a cart request runs, so
			// a page rebuilt mid-request still shows the spinner instead of a stale line total.
			if(product.isUpdating()){
				productPriceProgress.setVisibility(View.VISIBLE);
				productLineTotal.setVisibility(View.GONE);
			} else {
				productPriceProgress.setVisibility(View.GONE);
				productLineTotal.setVisibility(View.VISIBLE);
			}
			// The add/update spinner stays visible while either an add or a size change is in
			// flight.
			if(!product.isAddingToCart()&&!product.isUpdatingSize()){
				productAddUpdateBtnProgress.setVisibility(View.GONE);
			} else {
				productAddUpdateBtnProgress.setVisibility(View.VISIBLE);
			}
			// Without size choices the size button is disabled and hidden, and the size and unit
			// price are shown as text instead, e.g. size "16 oz" and unit price "$0.25/oz" give
			// "16 oz  ($0.25/oz)" with two spaces.
			if(product.getSizes()==null || product.getSizes().isEmpty()){
				productSizeButton.setEnabled(false);
				productSizeButton.setVisibility(View.GONE);
				if(!DataUtils.isNullOrEmpty(product.getSize()) && !DataUtils.isNullOrEmpty(product.getCurrentUnitPrice())){
					productSizeUnitPrice.setText(product.getSize() + "  (" + product.getCurrentUnitPrice()+ ")");
				} else if(!DataUtils.isNullOrEmpty(product.getSize())){
					productSizeUnitPrice.setText(product.getSize());
				} else if(!DataUtils.isNullOrEmpty(product.getCurrentUnitPrice())){
					productSizeUnitPrice.setText(product.getCurrentUnitPrice());
				}
				if(product.isOnSale()){
					productSizeUnitPrice.setTextColor(Color.RED);
				}
				
				
			} else {
				// With size choices the button carries the current size when in stock; the plain
				// size text is hidden in both cases.
				if(product.isInStock()){
					productSizeButton.setText(product.getSize());
				} else {
					productSizeButton.setVisibility(View.GONE);
				}
				productSizeUnitPrice.setVisibility(View.GONE);
			}
			// This block is skipped while an add is in flight, so the add button keeps its layout
			// defaults until the add response collapses it.
			if(product.isInStock()){
				if (!product.isAddingToCart()) {
					productPlusButton.setVisibility(View.VISIBLE);
					productMinusButton.setVisibility(View.VISIBLE);
					productQuantityButton.setVisibility(View.VISIBLE);
					productAddToCartButton.setEnabled(true);
					productAddToCartButton.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
					productAddToCartButton.setText(getString(R.string.mcProductCell_quantityButton_default_text));
					
					
					// At quantity 0 the add button takes its full width and notes are hidden;
					// otherwise its width is 0 so the quantity controls take its place, and plus
					// is disabled and faded at the max_quantity resource value.
					if (product.getQuantity() == 0) {
						productAddToCartButton.getLayoutParams().width = resources
								.getDimensionPixelSize(R.dimen.product_details_add_to_list_width);
						productAddNotesLayout.setVisibility(View.GONE);

					} else {
						productAddToCartButton.getLayoutParams().width = 0;
						if (product.getQuantity() == getResources().getInteger(R.integer.max_quantity)) {
							productPlusButton.setEnabled(false);
							productPlusButton.getBackground().setAlpha(
									getResources().getInteger(R.integer.wash_alpha));
						} else {
							productPlusButton.setEnabled(true);
							productPlusButton.getBackground().setAlpha(
									getResources().getInteger(R.integer.max_alpha));
						}
					}
				}
			} else {
				productPlusButton.setVisibility(View.GONE);
				productMinusButton.setVisibility(View.GONE);
				productQuantityButton.setVisibility(View.GONE);
				productAddNotesLayout.setVisibility(View.GONE);
				productAddToCartButton.setEnabled(false);
				productAddToCartButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
				productAddToCartButton.getLayoutParams().width = resources
						.getDimensionPixelSize(R.dimen.product_details_add_to_list_width);
				productAddToCartButton.setText(getString(R.string.mcProductCell_quantityButton_outOfStock_text));
			}
			
				

				// The quantity text is set for every product, in or out of stock.
				productQuantityButton.setText(Integer.toString(product
						.getQuantity()));
				
			// contains and indexOf rely on Product.equals, so cartPosition is the index of the
			// first cart entry equal to this product in its category list.
			if(CartManager.getInstance().getCart().getCartProductsMap().containsKey(product.getCategory()) && CartManager.getInstance().getCart().getCartProductsMap().get(product.getCategory()).contains(product))
					cartPosition =CartManager.getInstance().getCart().getCartProductsMap().get(product.getCategory()).indexOf(product);
		}
		
		// A page re-created without its product stays as inflated, and nothing on it reacts.
		if(product == null){
			return rootView;
		}
		productAddToCartButton.setOnClickListener(this);
		productPlusButton.setOnClickListener(this);
		productMinusButton.setOnClickListener(this);
		productSizeButton.setOnClickListener(this);
		// Gaining focus forwards to the click listener, so the activity's editTextClicked runs
		// whether the notes field was tapped or reached by focus moving.
		productAddNotesText.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					v.performClick();
				}
			}
		});
		// The cast requires the hosting activity to be a ProductDetailsFragmentActivity; the same
		// holds for the navigation-bar progress accessed in onClick.
		productAddNotesText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((ProductDetailsFragmentActivity)getActivity()).editTextClicked((EditText) v);
			}	
		});
		return rootView;
	}

	 /**
	  * Receivers are registered only for pages with a product, matching the early return in
	  * onCreateView.
	  */
	 @Override
	public void onResume(){
			super.onResume();
			if (this.product != null) {
				registerBroadcastReceivers();
			}
			// The page path is the intent's GAEventPath extra plus "/" and the SKU, e.g.
			// "Specials/Dairy" and SKU "123" give "Specials/Dairy/123".
			if (getActivity().getIntent().hasExtra("GAEventPath") && this.product != null) {
				StringBuilder category = new StringBuilder((String)getActivity().getIntent().getExtras().get("GAEventPath"));
				category.append("/").append(this.product.getSku());
				GAUtils.trackPage(category.toString());
			}
	 }
		
	 
	/**
	 * Pairs with the registration in onResume so that an off-screen or paused page stops reacting
	 * to cart broadcasts.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterBroadcastReceivers();
	}
	
	

	/**
	 * Every branch first updates the local product and views, then sends a request through
	 * CartManager; the broadcast handlers below settle the views when the reply arrives.
	 */
	@Override
	public void onClick(View v) {
		if (v == productAddToCartButton) {
			trackAddToCartEvent();
			((ProductDetailsFragmentActivity)getActivity()).navBarCartBtnProgress.setVisibility(View.VISIBLE);
			// Quantity 1 and the adding flag are set before the request, so the page shows the new
			// state at once and a rebuilt page shows the spinner.
			this.product.setAddingToCart(true);
			productAddUpdateBtnProgress.setVisibility(View.VISIBLE);
			this.product.setQuantity(1);
			productQuantityButton.setText(Integer.toString(1));
			CartManager.getInstance().setCartSummaryInProgress(true);
			
			
			 // While a size update is in process the product is not put into the cart map here;
			 // otherwise it is appended to its category list, creating the list when the category
			 // is new.
			 if(!CartManager.getInstance().isUpdateSizeInProcess()){
					if(CartManager.getInstance().getCart().getCartProductsMap().containsKey(this.product.getCategory())){
						CartManager.getInstance().getCart().getCartProductsMap().get(this.product.getCategory()).add(this.product);
						
					} else {
						ArrayList<Product> sectionProducts= new ArrayList<Product>();
						sectionProducts.add(this.product);
						CartManager.getInstance().getCart().getCartProductsMap().put(this.product.getCategory(), sectionProducts);
					}	 
			 }
			 // The counter is raised before each add, update or delete request this page sends.
			 CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
			// The request arguments are the cart URL from shared preferences, the product, and the
			// quantity 1.
			CartManager.getInstance().addProductToCart(new Object[] {
					DataUtils.getUrlFromSharedPreferences("cart"),
					this.product, Integer.valueOf(1) });

		} else if (v == productMinusButton) {
			
			((ProductDetailsFragmentActivity)getActivity()).navBarCartBtnProgress.setVisibility(View.VISIBLE);
			CartManager.getInstance().setCartSummaryInProgress(true);

			// Above 2 the decrement is debounced; at exactly 2 the update goes out at once; at 1
			// the item is removed.
			if (this.product.getQuantity() > 2) {
				GAUtils.trackEvent("Shopping Cart",
						"Decrease Quantity", this.product.getSku(),-1L);
				this.product.setQuantity(this.product.getQuantity() - 1);
				productQuantityButton.setText(Integer.toString(this.product
						.getQuantity()));
				// Lowering the quantity below max_quantity re-enables the plus button that the
				// plus branch may have disabled.
				if(this.product.getQuantity() < getResources().getInteger(R.integer.max_quantity)){
					productPlusButton.setEnabled(true);
					productPlusButton.getBackground().setAlpha(
							getResources().getInteger(R.integer.max_alpha));
				}
				
				if(fromCart){
					this.product.setUpdating(true);
					productLineTotal.setVisibility(View.GONE);
					productPriceProgress.setVisibility(View.VISIBLE);
				}
				// A true flag means an earlier timer task already sent its update, so the flag is
				// cleared and the counter raised before a new one is scheduled.
				if(this.product.isLocallyUpdating()){
					this.product.setLocallyUpdating(false);
					CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
				}
				// Restart the delay so that quick taps end up in a single update request
				timer.cancel();
				timer.purge();
				timer = new Timer();
				// The task reads the quantity when it runs, so it sends the latest value, e.g.
				// quantity 5 tapped three times 200 ms apart goes 5, 4, 3, 2 and only one update
				// with 2 is sent.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						product.setLocallyUpdating(true);
						CartManager.getInstance().updateProduct(
								new Object[] {
										product.getLinks()
												.get("self"),
										product, product.getQuantity() });
					}
				}, 500);

			} else if(this.product.getQuantity() == 2){
				GAUtils.trackEvent("Shopping Cart",
						"Decrease Quantity", this.product.getSku(),-1L);
				this.product.setQuantity(this.product.getQuantity() - 1);
				productQuantityButton.setText(Integer.toString(this.product
						.getQuantity()));
				if(fromCart){
					this.product.setUpdating(true);
					productLineTotal.setVisibility(View.GONE);
					productPriceProgress.setVisibility(View.VISIBLE);
				}
				// Cancelling drops any pending debounced update so it cannot later send an older
				// quantity after this immediate one.
				timer.cancel();
				timer.purge();
				// If a timer task already sent an update the counter is raised; otherwise the flag
				// is set here, the same state a fired timer task leaves.
				if(this.product.isLocallyUpdating()){
					CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
				}
				else{
					this.product.setLocallyUpdating(true);
				}
				CartManager.getInstance().updateProduct(
						new Object[] {
								this.product.getLinks()
										.get("self"),
								this.product, this.product.getQuantity() });
			} else if(this.product.getQuantity() == 1){
				GAUtils.trackEvent("Shopping Cart",
						"Remove Item", this.product.getSku(),-1L);
				// From the cart the item is deleted at once and taken out of the local cart map
				// without waiting for the reply.
				if(fromCart){
					this.product.setQuantity(0);
				 	CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
					CartManager.getInstance().deleteProduct(
								new Object[] {
										this.product.getLinks().get("self"),
										this.product});
					// With more than one product in the category only this product is removed;
					// with one, the whole category key goes, so no empty list stays in the map.
					if(CartManager.getInstance().getCart().getCartProductsMap().get(this.product.getCategory()).size() > 1 ){
						// Found again here: removing another line since this page was built shifts the list.
						cartPosition = CartManager.getInstance().getCart().getCartProductsMap().get(this.product.getCategory()).indexOf(this.product);
						CartManager.getInstance().getCart().getCartProductsMap().get(this.product.getCategory()).remove(cartPosition);
					} else {
						CartManager.getInstance().getCart().getCartProductsMap().remove(this.product.getCategory());
					}
					// Clearing the detail fields and hasDetails means a later page for this
					// product starts without the old labels, manufacturer and nutrition data.
					this.product.setNutritional(null);
					this.product.setLabels(null);
					this.product.setManufacturerAddress(null);
					this.product.setManufacturerName(null);
					this.product.setManufacturerPhone(null);
					this.product.setHasDetails(false);
					// Only when the activity was opened from the cart is the page taken out of the
					// pager.
					if(getActivity().getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")){
						((ProductDetailsFragmentActivity)getActivity()).deleteProductsFromAdapter(this.product);
					}
					// allOutOfStock becomes true when no remaining cart product is in stock, which
					// includes an empty cart.
					boolean isInStock = false;
					for(String key: CartManager.getInstance().getCart().getCartProductsMap().keySet()){
						for(Product product: CartManager.getInstance().getCart().getCartProductsMap().get(key)){
							if(product.isInStock()){
								isInStock = true;
							}
						}
					}
					if(isInStock){
						CartManager.getInstance().getCart().setAllOutOfStock(false);
					} else {
						CartManager.getInstance().getCart().setAllOutOfStock(true);
					}
		    
				    
				} else {
					// In browsing mode the buttons are disabled while the add button grows back
					// over 500 ms, and the removal happens only when the animation ends.
					productAddToCartButton.setEnabled(false);
					productMinusButton.setEnabled(false);
					productPlusButton.setEnabled(false);
					ResizeButtonAnimation animation = new ResizeButtonAnimation(
							productAddToCartButton, resources.getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width));
					animation.setDuration(500);
					animation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							product.setQuantity(0);
							// Entries are matched by item key rather than equals, so any entry for
							// this size of the product is removed from its category list.
							for(int i=0;i<CartManager.getInstance().getCart().getCartProductsMap().get(product.getCategory()).size();i++){
								if(CartManager.getInstance().getCart().getCartProductsMap().get(product.getCategory()).get(i).getItemKey().equals(product.getItemKey())){
									CartManager.getInstance().getCart().getCartProductsMap().get(product.getCategory()).remove(i);
								};
							}
						 	CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
							CartManager.getInstance().deleteProduct(
										new Object[] {
												product.getLinks().get("self"),
												product});
							product.setNutritional(null);
							product.setLabels(null);
							product.setManufacturerAddress(null);
							product.setManufacturerName(null);
							product.setManufacturerPhone(null);
							product.setHasDetails(false);
						
							
							// When ProductManager recorded links for this item key on adding it to
							// the cart, those links are put back on the matching product in its
							// list, found through indexOf.
							if(ProductManager.getInstance().getProductsAddedToCart().containsKey(product.getItemKey()) && ProductManager.getInstance().getProducts() != null && !ProductManager.getInstance().getProducts().isEmpty()){
								ProductManager.getInstance().getProducts().get(ProductManager.getInstance().getProducts().indexOf(product)).setLinks(ProductManager.getInstance().getProductsAddedToCart().get(product.getItemKey()));
							}
							
							
							// The buttons disabled before the animation are re-enabled here, and
							// the notes row hides because the product is no longer in the cart.
							productAddToCartButton.setEnabled(true);
							productMinusButton.setEnabled(true);
							productPlusButton.setEnabled(true);
							productAddNotesLayout.setVisibility(View.GONE);
						}
					});
					productAddToCartButton.startAnimation(animation);
				}
			}
		} else if(v == productPlusButton){
			GAUtils.trackEvent("Shopping Cart",
					"Increase Quantity", this.product.getSku(),-1L);
			((ProductDetailsFragmentActivity)getActivity()).navBarCartBtnProgress.setVisibility(View.VISIBLE);
			CartManager.getInstance().setCartSummaryInProgress(true);
						// The quantity rises before any check, and reaching max_quantity disables
						// and fades the plus button so it cannot go higher.
						this.product.setQuantity(this.product.getQuantity() + 1);
			productQuantityButton.setText(Integer.toString(this.product
					.getQuantity()));
			if(this.product.getQuantity() == getResources().getInteger(R.integer.max_quantity)){
				productPlusButton.setEnabled(false);
				productPlusButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
			}
			if(fromCart){
				this.product.setUpdating(true);
				productLineTotal.setVisibility(View.GONE);
				productPriceProgress.setVisibility(View.VISIBLE);
			}
			// Same debounce as the minus branch: each tap cancels the pending task and schedules a
			// new one 500 ms later, so a burst of taps sends one update with the final quantity.
			if(this.product.isLocallyUpdating()){
				this.product.setLocallyUpdating(false);
				CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
			}
			// Restart the delay so that quick taps end up in a single update request
			timer.cancel();
			timer.purge();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					product.setLocallyUpdating(true);
					CartManager.getInstance().updateProduct(
							new Object[] {
									product.getLinks().get("self"),
									product, product.getQuantity() });
				}
			}, 500);
			
		} else if(v == productSizeButton){
			
			// In the cart the size list is a single-choice dialog of the sorted size names, with
			// the current size preselected.
			if(fromCart){
				final ArrayList<String> values = new ArrayList<String>(this.product.getSizes().keySet());
				Collections.sort(values);
				final ArrayAdapter<String> sizesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice,
						values);
	            sizesAdapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);
				new AlertDialog.Builder(getActivity()).setSingleChoiceItems(sizesAdapter, sizesAdapter.getPosition(product.getSize()),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For an item already in the cart the size change goes through
						// updateProductSize; with quantity 0 only the local size and item key
						// change, with no request.
						if(product.getQuantity()>0){
							((ProductDetailsFragmentActivity)getActivity()).navBarCartBtnProgress.setVisibility(View.VISIBLE);
							CartManager.getInstance().setCartSummaryInProgress(true);

							Log.d("msg", "visible 3");
							productAddUpdateBtnProgress.setVisibility(View.VISIBLE);
							if(fromCart){
								product.setUpdating(true);
								productLineTotal.setVisibility(View.GONE);
								productPriceProgress.setVisibility(View.VISIBLE);
							}
							product.setUpdatingSize(true);
							CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
							// The chosen row is read from the dialog's list view, and its item key
							// is looked up in the product's sizes map by the size name.
							updateProductSize(product, sizesAdapter.getItem(((AlertDialog) dialog).getListView().getCheckedItemPosition()),
									product.getSizes().get(sizesAdapter.getItem(((AlertDialog) dialog).getListView().getCheckedItemPosition())));
						} else {
							product.setSize(sizesAdapter.getItem(((AlertDialog) dialog).getListView().getCheckedItemPosition()));
							product.setItemKey(product.getSizes().get(sizesAdapter.getItem(((AlertDialog) dialog).getListView().getCheckedItemPosition())));
							productSizeButton.setText(product.getSize());
						}
						dialog.dismiss();
						
					}
				}).create().show();
				
				
				
			} else {
				// In browsing mode the choice does not send a request; it swaps which product
				// object the page shows.
				final ArrayList<String> values = new ArrayList<String>(this.product.getSizes().keySet());
				Collections.sort(values);
				final SizesArrayAdapter sizesAdapter = new SizesArrayAdapter(getActivity(), R.layout.s2g_size_row,values,
						this.product.getSizes(), this.product.getSize());
				new AlertDialog.Builder(getActivity()).setAdapter(sizesAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sizesAdapter.setSelectedItem(sizesAdapter
								.getSizesArray().get(which));
						
						// The first cart product whose item key equals the chosen size's key
						// replaces this page's entry in ProductManager's list, so its cart
						// quantity shows; once one is found later entries are skipped.
						boolean productFound= false;
						for(String section: CartManager.getInstance().getCart().getCartProductsMap().keySet()){
							for(Product cartProduct: CartManager.getInstance().getCart().getCartProductsMap().get(section)){
								if(!productFound){
									if(cartProduct.getItemKey().equals(product.getSizes().get(sizesAdapter.getSelectedItem()))){
										ProductManager.getInstance().getProducts().set(position ,cartProduct);
										productFound = true;
									}
								} else {
									break;
								}
							}
						}
						// With no cart match a copy of this product is made with the chosen size
						// and key and quantity 0, so the new page shows the add button.
						if(!productFound){
							Product weightProduct= new Product(product);
							weightProduct.setSize(sizesAdapter.getSelectedItem());
							weightProduct.setItemKey(product.getSizes().get(sizesAdapter.getSelectedItem()));
							weightProduct.setQuantity(0);
							ProductManager.getInstance().getProducts().set(position,weightProduct);
						}
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				}).create().show();
				
			}
		}
	}


	/**
	 * Called from onResume each time; receivers and filters are built once, but registration is
	 * repeated because onPause unregisters.
	 */
	private void registerBroadcastReceivers() {
		if (successBroadcastReceiver == null) {
			successBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							BusinessConstants.NTF_PM_PRODUCT_DETAILS_READY)) {
						handleProductDetailsReadyResponse();
					} else if (intent.getAction().equals(
							BusinessConstants.NTF_PM_PRODUCT_NUTRITIONAL_READY)) {
						handleProductNutritionalReadyResponse(intent);
					} else if (intent.getAction().equals(
							BusinessConstants.NTF_CM_ADD_PRODUCT_TO_CART_READY)) {
						handleAddToCartReadyResponse(intent);
					} else if (intent.getAction().equals(
							BusinessConstants.NTF_CM_UPDATE_PRODUCT_READY)) {
						handleUpdateCartSuccessResponse(intent);
					} else if (intent.getAction().equals(
							BusinessConstants.NTF_CM_DELETE_PRODUCT_READY)) {
						handleDeleteProductResponse(intent);
					}
				}
			};
		}
		if (errorBroadcastReceiver == null) {
			errorBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if(intent.getAction().equals(
							BusinessConstants.NTF_PM_PRODUCT_DETAILS_ERROR)){
						handleProductDetailsErrorResponse();
					} else if (intent.getAction().equals(
							BusinessConstants.NTF_CM_DELETE_PRODUCT_ERROR)){
						handleDeleteFromCartErrorResponse(intent);
					} else if(intent.getAction().equals(
							BusinessConstants.NTF_CM_UPDATE_PRODUCT_ERROR)){
						handleUpdateCartErrorResponse(intent);
					} else if(intent.getAction().equals(
							BusinessConstants.NTF_CM_ADD_PRODUCT_TO_CART_ERROR)){
						// CartManager has taken the product back out of the cart and cleared its
						// adding flag; the page drops that spinner and says why, as for an update.
						productAddUpdateBtnProgress.setVisibility(product.isAddingToCart() ? View.VISIBLE : View.GONE);
						handleUpdateCartErrorResponse(intent);
					} 
				
				}
			};
		}
		if (productDetailsReadyFilter == null) {
			productDetailsReadyFilter = new IntentFilter(
					BusinessConstants.NTF_PM_PRODUCT_DETAILS_READY);
		}
		if (productDetailsErrorFilter == null) {
			productDetailsErrorFilter = new IntentFilter(
					BusinessConstants.NTF_PM_PRODUCT_DETAILS_ERROR);
		}
		if (productNutritionalReadyFilter == null) {
			productNutritionalReadyFilter = new IntentFilter(
					BusinessConstants.NTF_PM_PRODUCT_NUTRITIONAL_READY);
		}
		if (addProductToCartReadyFilter == null) {
			addProductToCartReadyFilter = new IntentFilter(
					BusinessConstants.NTF_CM_ADD_PRODUCT_TO_CART_READY);
		}
		if (addProductToCartErrorFilter == null) {
			addProductToCartErrorFilter = new IntentFilter(
					BusinessConstants.NTF_CM_ADD_PRODUCT_TO_CART_ERROR);
		}
		if (updateProductReadyFilter == null) {
			updateProductReadyFilter = new IntentFilter(
					BusinessConstants.NTF_CM_UPDATE_PRODUCT_READY);
		}
		if (updateProductErrorFilter == null) {
			updateProductErrorFilter = new IntentFilter(
					BusinessConstants.NTF_CM_UPDATE_PRODUCT_ERROR);
		}
		if (deleteProductReadyFilter == null) {
			deleteProductReadyFilter = new IntentFilter(
					BusinessConstants.NTF_CM_DELETE_PRODUCT_READY);
		}
		if (deleteProductErrorFilter == null) {
			deleteProductErrorFilter = new IntentFilter(
					BusinessConstants.NTF_CM_DELETE_PRODUCT_ERROR);
		}
		// Each receiver is registered once per filter, so one receiver object handles several
		// actions.
		getActivity().registerReceiver(successBroadcastReceiver,
				productDetailsReadyFilter);
		getActivity().registerReceiver(errorBroadcastReceiver,
				productDetailsErrorFilter);
		getActivity().registerReceiver(successBroadcastReceiver,
				productNutritionalReadyFilter);

		getActivity().registerReceiver(successBroadcastReceiver,
				addProductToCartReadyFilter);
		getActivity().registerReceiver(errorBroadcastReceiver,
				addProductToCartErrorFilter);

		getActivity().registerReceiver(successBroadcastReceiver,
				updateProductReadyFilter);
		getActivity().registerReceiver(errorBroadcastReceiver,
				updateProductErrorFilter);
		getActivity().registerReceiver(successBroadcastReceiver,
				deleteProductReadyFilter);
		getActivity().registerReceiver(errorBroadcastReceiver,
				deleteProductErrorFilter);
	}

	/**
	 * Both receivers are unregistered through ActivityUtil, which onPause calls for every page,
	 * including pages without a product.
	 */
	private void unregisterBroadcastReceivers() {
		ActivityUtil.unregisterBroadcastReceiver(getActivity(),
				successBroadcastReceiver);
		ActivityUtil.unregisterBroadcastReceiver(getActivity(),
				errorBroadcastReceiver);
	}

	

	/**
	 * The "nutrition" link is preferred; without it the "product.nutrition.id" link is used, and
	 * the product travels with the request.
	 */
	private void getProductNutritional() {
		Object[] url;
		if(product.getLinks().containsKey("nutrition")){
			url = new Object[]{product.getLinks().get("nutrition"), product};
		} else {
			url = new Object[] {product.getLinks().get("product.nutrition.id"), product};
		}
		
		ProductManager.getInstance().getProductNutritional(url);
	}

	/**
	 * The sticky broadcast is removed first, so a page that registers later does not receive this
	 * reply again; only the page whose SKU matches, ignoring case, changes its views.
	 */
	private void handleAddToCartReadyResponse(Intent intent) {
		getActivity().removeStickyBroadcast(intent);
		Product extraProduct = (Product) intent.getSerializableExtra("ExtraProduct");
		if(extraProduct.getSku().equalsIgnoreCase(product.getSku())){
			if(fromCart){
				productPriceProgress.setVisibility(View.GONE);
				productLineTotal.setVisibility(View.VISIBLE);
				productLineTotal.setText(product.getLineTotal());
			}
			productAddUpdateBtnProgress.setVisibility(View.GONE);
			// The add button shrinks to width 0 over 500 ms, and the notes row appears only after
			// the animation ends.
			ResizeButtonAnimation animation = new ResizeButtonAnimation(
					productAddToCartButton, 0);
			animation.setDuration(500);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					productAddNotesLayout.setVisibility(View.VISIBLE);
				}
			});
			productAddToCartButton.startAnimation(animation);
		}
		
		
	}

	

	/**
	 * Only in-cart pages react, because only they swapped the line total for a spinner when the
	 * update began.
	 */
	private void handleUpdateCartSuccessResponse(Intent intent) {
		getActivity().removeStickyBroadcast(intent);
		Product extraProduct = (Product) intent.getSerializableExtra("ExtraProduct");
		if(fromCart && extraProduct.getSku().equalsIgnoreCase(product.getSku())){
			productPriceProgress.setVisibility(View.GONE);
			productLineTotal.setVisibility(View.VISIBLE);
			productLineTotal.setText(product.getLineTotal());
		}
		
	}

	/**
	 * Also used for add-to-cart errors; without an error message in the intent, a default cart
	 * update error text is shown.
	 */
	private void handleUpdateCartErrorResponse(Intent intent) {
		getActivity().removeStickyBroadcast(intent);
		Product extraProduct = (Product) intent.getSerializableExtra("ExtraProduct");
		if(extraProduct.getSku().equalsIgnoreCase(product.getSku())){
			if(fromCart){
				productPriceProgress.setVisibility(View.GONE);
				productLineTotal.setVisibility(View.VISIBLE);
			}
			ActivityUtil.hideProgressDialog(getActivity());
			ErrorMessage errorMessage = (ErrorMessage) intent
					.getSerializableExtra("Error Message");
			if (errorMessage == null) {
				errorMessage = new ErrorMessage();
				errorMessage.setText(getActivity().getString(R.string.message_cartUpdateError));
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			alertDialog = builder.create();

			// The OK listener is empty; AlertDialog's default dismissal on a button press closes
			// the dialog.
			if (!alertDialog.isShowing()) {
				alertDialog = builder
						.setMessage(errorMessage.getText())
						.setCancelable(false)
						.setPositiveButton(getString(R.string.alert_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										
									}
								}).create();

				alertDialog.show();
			}
		}
	
	}
	
	/**
	 * The old size and item key are stored in CartManager and the in-process flag set before the
	 * product is switched, then the old line is deleted through its self link; this method sends
	 * only the delete.
	 */
	public void updateProductSize(Product product, String size, String itemKey  ){
		CartManager.getInstance().setUpdatingProductSize(product.getSize());
		CartManager.getInstance().setUpdatingProductItemKey(product.getItemKey());
		CartManager.getInstance().setUpdateSizeInProcess(true);
		
		product.setSize(size);
		product.setItemKey(itemKey);
		productSizeButton.setText(product.getSize());
		
		
		CartManager.getInstance().deleteProduct(new Object[]{product.getLinks().get("self"), product});
	}
	
	/**
	 * Only the sticky broadcast is removed; the views were already updated when the delete was
	 * started in onClick.
	 */
	private void handleDeleteProductResponse(Intent intent) {
		getActivity().removeStickyBroadcast(intent);
		
		
		
		
	}
	
	/**
	 * The error is shown only when ProductManager holds a deleted cart product with the same SKU;
	 * without one, only the spinners on this page are reset.
	 */
	private void handleDeleteFromCartErrorResponse(Intent intent){
		getActivity().removeStickyBroadcast(intent);
		Product extraProduct = (Product) intent.getSerializableExtra("ExtraProduct");
		if(ProductManager.getInstance().getCartDeletedProduct()!=null ){
			if(extraProduct.getSku().equalsIgnoreCase(ProductManager.getInstance().getCartDeletedProduct().getSku())){
				// Pages from the cart put the product back into the pager, undoing the removal
				// done when the delete started.
				if(getActivity().getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")){
					((ProductDetailsFragmentActivity)getActivity()).reinsertProductIntoTheAdapter();
				} 
				productAddUpdateBtnProgress.setVisibility(View.GONE);
				ActivityUtil.hideProgressDialog(getActivity());
				ErrorMessage errorMessage = (ErrorMessage) intent
						.getSerializableExtra("Error Message");
				if (errorMessage == null) {
					errorMessage = new ErrorMessage();
					errorMessage.setText(getActivity().getString(R.string.message_cartUpdateError));
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				alertDialog = builder.create();

				if (!alertDialog.isShowing()) {
					alertDialog = builder
							.setMessage(errorMessage.getText())
							.setCancelable(false)
							.setPositiveButton(getString(R.string.alert_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									}).create();

					alertDialog.show();
				}
			}
		} else {
			productAddUpdateBtnProgress.setVisibility(View.GONE);
			if(fromCart){
				productLineTotal.setVisibility(View.VISIBLE);
				productPriceProgress.setVisibility(View.GONE);
			}
			
		}
	}
	/**
	 * ProductManager holds one details object, so the SKU check keeps other pages from taking data
	 * meant for a different product.
	 */
	private void handleProductDetailsReadyResponse() {
		if(product.getSku().equalsIgnoreCase(ProductManager.getInstance().getProductDetails().getSku())){
			product.setLabels(ProductManager.getInstance().getProductDetails().getLabels());
			product.setManufacturerName(ProductManager.getInstance().getProductDetails().getManufacturerName());
			product.setManufacturerAddress(ProductManager.getInstance().getProductDetails().getManufacturerAddress());
			product.setManufacturerPhone(ProductManager.getInstance().getProductDetails().getManufacturerPhone());
			product.setHasDetails(ProductManager.getInstance().getProductDetails().hasDetails());
		

			updateManufacturerInfoAndLabels(product);

			// Nutrition text already on the product is shown at once; with no nutrition links only
			// the fourth divider is shown; otherwise a nutrition request is sent.
			if (!DataUtils.isNullOrEmpty(product.getNutritional())) {
				updateNutritionalInfo(product);
			} else if ((DataUtils.isNullOrEmpty(product.getLinks().get("product.nutrition.id"))&& DataUtils.isNullOrEmpty(product.getLinks().get("nutrition")))
					|| (!DataUtils.isNullOrEmpty(product.getNutritional()))) {
				rootView.findViewById(R.id.product_details_divider_4)
						.setVisibility(View.VISIBLE);
			} else {
				getProductNutritional();
			}
		}
		
	}

	private void handleProductDetailsErrorResponse() {
	}

	/**
	 * The broadcast's product is used only for the SKU match; the text shown is whatever nutrition
	 * is already stored on this page's product.
	 */
	private void handleProductNutritionalReadyResponse(Intent intent) {
		Product nutritionalProduct = (Product)intent.getSerializableExtra("ExtraProductNutritional");
		if(product.getSku().equalsIgnoreCase(nutritionalProduct.getSku())){
		String nutritional = product.getNutritional();
		product.setNutritional(nutritional);
		if (!DataUtils.isNullOrEmpty(product.getNutritional())) {
			updateNutritionalInfo(product);
		}
		}
	}

	


	/**
	 * For each label the key and its value each get a TextView when not empty, with a 1 px high
	 * separator between entries, e.g. three labels get separators after the first and second only.
	 */
	private void updateManufacturerInfoAndLabels(Product product) {
		if (!hasManufacturerInfoDisplayed
				&& product.getLabels() != null && !product.getLabels().isEmpty()) {
			hasManufacturerInfoDisplayed = true;
			LinearLayout layout = (LinearLayout) rootView
					.findViewById(R.id.product_details_labels_layout);
			layout.setVisibility(View.VISIBLE);
			int itemNumber = 0;
			for (String key : product.getLabels().keySet()) {
				
				if(!DataUtils.isNullOrEmpty(key)){
					TextView labelTag = new TextView(getActivity());
					labelTag.setText(key);
					labelTag.setTextSize(resources.getInteger(R.integer.product_details_labelTag_textSize));
					layout.addView(labelTag);
				}
				if(!DataUtils.isNullOrEmpty(product.getLabels().get(key))){
					TextView labelText = new TextView(getActivity());
					labelText.setText(product.getLabels().get(key));
					labelText.setTextColor(Color.BLACK);
					layout.addView(labelText);
				}
				
				if (itemNumber < product.getLabels().size() - 1) {
					View separator = new View(getActivity());
					separator.setPadding(resources.getInteger(R.integer.product_details_separator_leftRightPadding), resources.getInteger(R.integer.product_details_separator_topBottomPadding), resources.getInteger(R.integer.product_details_separator_leftRightPadding), resources.getInteger(R.integer.product_details_separator_topBottomPadding));
					layout.addView(separator, new LayoutParams(
							LayoutParams.MATCH_PARENT, 1));
				}
				itemNumber++;
				
			}
			
			// The manufacturer heading appears when at least one of name, address or phone is
			// present, and each of those fields shows only when it has a value.
			if (!DataUtils.isNullOrEmpty(product.getManufacturerName())
					|| !DataUtils.isNullOrEmpty(product.getManufacturerAddress())
					|| !DataUtils.isNullOrEmpty(product.getManufacturerPhone())) {
				rootView.findViewById(R.id.product_details_manufacturer_info_tag)
						.setVisibility(View.VISIBLE);
			}
			if (!DataUtils.isNullOrEmpty(product.getManufacturerName())) {
				TextView manufacturerName = (TextView) rootView
						.findViewById(R.id.product_details_manufacturer_name);
				manufacturerName.setVisibility(View.VISIBLE);
				manufacturerName.setText(product.getManufacturerName());
			}

			if (!DataUtils.isNullOrEmpty(product.getManufacturerAddress())) {
				TextView manufacturerAddress = (TextView) rootView
						.findViewById(R.id.product_details_manufacturer_address);
				manufacturerAddress.setVisibility(View.VISIBLE);
				manufacturerAddress.setText(product.getManufacturerAddress());
			}
			if (!DataUtils.isNullOrEmpty(product.getManufacturerPhone())) {
				TextView manufacturerPhone = (TextView) rootView
						.findViewById(R.id.product_details_manufacturer_phone);
				manufacturerPhone.setVisibility(View.VISIBLE);
				manufacturerPhone.setText(product.getManufacturerPhone());
			}
		}
	}

	/**
	 * The nutrition HTML is loaded once with an empty base URL, and its frame becomes visible at
	 * the same time.
	 */
	private void updateNutritionalInfo(Product product) {
		if (!hasNutritionalInfoDisplayed) {
			hasNutritionalInfoDisplayed = true;
			RelativeLayout relativeLayout = (RelativeLayout) rootView
					.findViewById(R.id.product_details_nutritional_web_view_frame);
			relativeLayout.setVisibility(View.VISIBLE);
			WebView webView = (WebView) rootView
					.findViewById(R.id.product_details_nutritional_web_view);
			webView.loadDataWithBaseURL("", product.getNutritional(), "text/html",
					"UTF-8", "");
		}
	}
	
	/**
	 * Keeps the product and image view of the page that started the download so the result goes to
	 * both.
	 */
	private class ImageTask extends DownloadImageTask {
		private Product product;
		private ImageView v;
		private ImageTask(Product product,ImageView v) {
			this.product=product;
			this.v=v;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result leaves the placeholder image and the product's small image unset.
			if(result!=null){
				product.setSmallImage(result);
				v.setImageBitmap(product.getSmallImage());
			}
		}

	}
	
	/**
	 * The ActivityContent extra picks the analytics category: browsing by id, by SKU, from search,
	 * from specials or from an ad; SKU and search both map to "Search", and other values send no
	 * event.
	 */
	private void trackAddToCartEvent() {
		if (getActivity().getIntent().getExtras().get("ActivityContent").equals("ProductDetailsById")) {
			GAUtils.trackEvent("Browse Category", "Add to Cart", product.getSku(), -1L);
		} else if (getActivity().getIntent().getExtras().get("ActivityContent").equals("ProductDetailsBySku")) {
			GAUtils.trackEvent("Search", "Add to Cart", product.getSku(), -1L);
		} else if (getActivity().getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSearch")) {
			GAUtils.trackEvent("Search", "Add to Cart", product.getSku(), -1L);
		} else if (getActivity().getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSpecials")) {
			GAUtils.trackEvent("Browse Specials", "Add to Cart", product.getSku(), -1L);
		} else if (getActivity().getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromAdLandingPage")) {
			GAUtils.trackEvent("Advertisement", "Add to Cart", product.getSku(), -1L);

			// For ads an XML-like string with the pseudo-store id, query keywords, ad origin and
			// product id is also logged.
			StringBuffer buff = new StringBuffer();
			buff.append("<PseudoStoreId>");
			buff.append(StoreManager.getInstance().getmCurrentStore().getPseudostoreId());
			buff.append("</PseudoStoreId>");
			buff.append("<Keywords>");
			buff.append(ProductManager.getInstance().getQueryString());
			buff.append("</Keywords>");
			buff.append("<AdOrigin>");
			buff.append(getActivity().getIntent().getExtras().get("ad_origin"));
			buff.append("</AdOrigin>");
			buff.append("<ProductId>");
			buff.append(product.getId());
			buff.append("</ProductId>");
			// The new Exception's first stack frame gives this method's name and the line where
			// the Exception was created, which are passed to the log with the configuration flag
			// for advertised product logging.
			Exception e = new Exception();
			LogManager.getInstance().logInfo("", com.altario.CircularLibrary.p2g.business.BusinessConstants.LGM_EVENT_MCOMM_PLP_ADD, buff, e.getStackTrace()[0].getLineNumber(),
					new StringBuffer(ProductDetails.class.getSimpleName()).append(" ").append(e.getStackTrace()[0].getMethodName()),
					ConfigurationManager.getInstance().getAppConfigValueForKey("AdvertisedProductsLoggingEnabled"));
		}
	}
	
	
	
}
